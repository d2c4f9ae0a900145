/*
 * Time helpers: the current Unix time in whole seconds, and a labelled countdown string.
 */
package app.engine;

public class TimeUtils {

    public static long nowSeconds() {
        // Integer division drops the milliseconds.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Time left as labelled parts, largest first, one for each flag set: 504600 seconds with days,
     * hours and minutes gives "5D 20H 10M". A unit that is not shown leaves its time to the next
     * shown one; negative times count as zero.
     */
    public static String formatDurationLabeled(long seconds, boolean days, boolean hours, boolean minutes, boolean secs) {
        long rest = Math.max(0, seconds);
        long[] units = {86400, 3600, 60, 1};
        boolean[] shown = {days, hours, minutes, secs};
        String[] labels = {"D", "H", "M", "S"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < units.length; i++) {
            // A hidden unit is skipped and its time stays in rest, so 90000 seconds with only
            // hours and minutes gives "25H 0M"; with no flag set the result is an empty string.
            if (!shown[i]) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(rest / units[i]).append(labels[i]);
            rest %= units[i];
        }
        return sb.toString();
    }
}
