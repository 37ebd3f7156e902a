/*
 * Holds one public static int, set when the class initializes.
 */
package app.resources;

public abstract class ColorIds {
    public static int colorIdA;

    static {
        colorIdA = 2131100193;
    }
}
