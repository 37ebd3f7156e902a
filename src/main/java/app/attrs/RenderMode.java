/*
 * Chooses software or hardware rendering per mode; only AUTOMATIC depends on the arguments.
 */
package app.attrs;

public enum RenderMode {
    AUTOMATIC,
    HARDWARE,
    SOFTWARE;

    public boolean useSoftwareRendering(int apiLevel, boolean hasFlag, int level) {
        boolean fallback = false;
        switch (this) {
            case HARDWARE:
                return false;
            case SOFTWARE:
                return true;
            default:
                // For AUTOMATIC, any one of these checks gives true; e.g. apiLevel 26, no flag and
                // level 3 pass none and yield false.
                if (hasFlag && apiLevel < 28) {
                    return true;
                }
                if (level > 4) {
                    return true;
                }
                return apiLevel <= 25 ? true : fallback;
        }
    }
}
