/*
 * Holds one color resource ID in a mutable static int.
 */
package app.resources2;

public abstract class ColorIds {
    public static int colorResId = 2130970294;
}
