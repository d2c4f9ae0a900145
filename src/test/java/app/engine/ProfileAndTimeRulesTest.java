/*
 * Checks two pure rules and one stored value: the time-left label, the avatar index wrap and the
 * country code fallback.
 */
package app.engine;

import static org.junit.Assert.assertEquals;

import core.ImpressionCounter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndTimeRulesTest {

    @Test
    public void timeLeftLabelShowsTheChosenUnitsAndSecondsNearTheEnd() {
        // 504600 seconds is 5 days (432000), 20 hours (72000) and 10 minutes (600), and the last
        // flag drops the seconds. 599 seconds with seconds on gives 9M 59S, and negative input
        // clamps to zero.
        assertEquals("5D 20H 10M", TimeUtils.formatDurationLabeled(504600, true, true, true, false));
        assertEquals("0D 0H 9M 59S", TimeUtils.formatDurationLabeled(599, true, true, true, true));
        assertEquals("0D 0H 0M 0S", TimeUtils.formatDurationLabeled(-5, true, true, true, true));
    }

    @Test
    public void avatarIndexWrapsAndCountryDefaultsToWW() {
        // Indices wrap over 34 avatars: 34 becomes 0 and -1 becomes 33.
        assertEquals(0, PlayerProfile.wrapAvatarIndex(34));
        assertEquals(33, PlayerProfile.wrapAvatarIndex(-1));
        PlayerProfile profile = new PlayerProfile(new ImpressionCounter(RuntimeEnvironment.getApplication()));
        assertEquals("WW", profile.getCountryCode());
        profile.setCountryCode("DE");
        assertEquals("DE", profile.getCountryCode());
        // An empty code falls back to WW, the same as a code never set.
        profile.setCountryCode("");
        assertEquals("WW", profile.getCountryCode());
    }
}
