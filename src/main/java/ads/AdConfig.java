/*
 * Holds the ad settings and the prioritised interstitial and rewarded unit lists, starting from
 * built-in defaults and one placeholder unit per list. loadAdConfig replaces them from the JSON
 * stored under "ads_config", choosing one entry of its sessionsData array by the active-day count
 * from SessionTracker, so the tracker must already hold that count when it runs. The two unit
 * lists are rebuilt so that a later duplicate of an id replaces the earlier one, and are then
 * ordered by descending priority. Any parse or lookup failure is logged and ends loading, keeping
 * whatever values were already set.
 */
package ads;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import app.engine.ErrorReporter;
import core.ImpressionCounter;

public class AdConfig {
    public int bannerActive = 1;
    public int bannerStartDelay = 10;
    public int bannerMinLevel = 1;
    public int interMinLevel = 10;
    public int rewardMinLevel = 4;
    public int nativeMinLevel = 1;
    public int interGap = 90;
    public int interLoadGap = 35;
    public int rewardGap = 0;
    public int rewardLoadGap = 0;
    public int nativeGap = 0;
    public int nativeLoadGap = 10;
    public String bannerUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public String nativeUnitId = "";

    // interstitial and rewarded ad units, sorted by descending priority
    public ArrayList interUnits;
    public ArrayList rewardUnits;

    private SessionTracker sessions;
    private ImpressionCounter prefs;

    /**
     * Each list starts with one placeholder unit of priority 0 and network 0, which stays until
     * loadAdConfig gets far enough to clear that list.
     */
    public AdConfig(ImpressionCounter store, SessionTracker sessions) {
        interUnits = new ArrayList();
        rewardUnits = new ArrayList();
        this.prefs = store;
        this.sessions = sessions;
        interUnits.add(new AdUnitEntry("YOUR_INTERSTITIAL_AD_UNIT_ID", 0, 0));
        rewardUnits.add(new AdUnitEntry("YOUR_REWARDED_AD_UNIT_ID", 0, 0));
    }

    /**
     * Subtracting priorities puts higher priorities first: priorities 3 and 7 give 7 - 3 = 4 > 0,
     * so the 7 entry sorts ahead.
     */
    private static int compareIntersDesc(AdUnitEntry a, AdUnitEntry b) {
        return b.priority - a.priority;
    }

    private static int compareRewardsDesc(AdUnitEntry a, AdUnitEntry b) {
        return b.priority - a.priority;
    }

    public void loadAdConfig() {
        try {
            String jsonData = prefs.getString("ads_config");
            JSONObject root = new JSONObject(jsonData);
            JSONArray sessionsData = root.getJSONArray("sessionsData");
            int days = sessions.getActiveDays();
            JSONObject best = null;
            JSONObject generic = null;
            // Any real entry beats these start values unless its maxSession is 100000000 or more
            // (never taken as best) or negative (never taken as fallback). Example: with 5 active
            // days and maxSession values 3, 7 and 10, best is 7; with 12 active days none reaches
            // it, so the fallback is 10.
            int bestMax = 100000000;
            int genericMax = -1;
            // prefer the smallest maxSession not below the active days, else the largest one below them
            for (int i = 0; i < sessionsData.length(); i++) {
                JSONObject entry = sessionsData.getJSONObject(i);
                int maxSession = entry.getInt("maxSession");
                if (maxSession < days && maxSession > genericMax) {
                    generic = entry;
                    genericMax = maxSession;
                }
                if (maxSession >= days && maxSession < bestMax) {
                    best = entry;
                    bestMax = maxSession;
                }
            }
            JSONObject data = best;
            // If sessionsData is empty, data stays null and the first getInt below throws, which
            // the catch logs.
            if (best == null) {
                data = generic;
            }
            bannerStartDelay = data.getInt("bannerStartDelay");
            bannerActive = data.getInt("bannerActive");
            bannerMinLevel = data.getInt("bannerMinLevel");
            interMinLevel = data.getInt("interMinLevel");
            rewardMinLevel = data.getInt("rewardMinLevel");
            nativeMinLevel = data.getInt("nativeMinLevel");
            interGap = data.getInt("interGap");
            interLoadGap = data.getInt("interLoadGap");
            rewardGap = data.getInt("rewardGap");
            rewardLoadGap = data.getInt("rewardLoadGap");
            nativeGap = data.getInt("nativeGap");
            nativeLoadGap = data.getInt("nativeLoadGap");
            bannerUnitId = data.getJSONObject("adsUnits").getString("banner");
            nativeUnitId = data.getJSONObject("adsUnits").getString("native");
            int u;
            // A failure after this clear leaves the list empty or only partly filled.
            interUnits.clear();
            JSONArray inters = data.getJSONObject("adsUnits").getJSONArray("inters");
            for (u = 0; u < inters.length(); u++) {
                JSONObject unit = inters.getJSONObject(u);
                int priority = unit.getInt("priority");
                String id = unit.getString("id");
                // drop an earlier entry with the same id
                for (int k = 0; k < interUnits.size(); k++) {
                    if (((AdUnitEntry) interUnits.get(k)).id.equals(id)) {
                        interUnits.remove(k);
                        break;
                    }
                }
                // Interstitial entries carry network 0, and only rewarded entries read networkid.
                // A replaced id moves to the position of its later occurrence, so among equal
                // priorities it sorts after entries listed between its two occurrences.
                interUnits.add(new AdUnitEntry(id, priority, 0));
            }
            Collections.sort(interUnits, (a, b) -> compareIntersDesc((AdUnitEntry) a, (AdUnitEntry) b));
            rewardUnits.clear();
            JSONArray rewards = data.getJSONObject("adsUnits").getJSONArray("rewards");
            for (u = 0; u < rewards.length(); u++) {
                JSONObject unit = rewards.getJSONObject(u);
                int priority = unit.getInt("priority");
                String id = unit.getString("id");
                int networkId = unit.getInt("networkid");
                // drop an earlier entry with the same id
                for (int k = 0; k < rewardUnits.size(); k++) {
                    if (((AdUnitEntry) rewardUnits.get(k)).id.equals(id)) {
                        rewardUnits.remove(k);
                        break;
                    }
                }
                rewardUnits.add(new AdUnitEntry(id, priority, networkId));
            }
            // Each list is sorted once its duplicates are removed. Collections.sort is stable, so
            // equal priorities keep their JSON order.
            Collections.sort(rewardUnits, (a, b) -> compareRewardsDesc((AdUnitEntry) a, (AdUnitEntry) b));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
}
