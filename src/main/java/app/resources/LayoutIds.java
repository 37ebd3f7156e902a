/*
 * Holds two public static ints, set when the class initializes.
 */
package app.resources;

public abstract class LayoutIds {
    public static int layoutIdA;
    public static int layoutIdB;

    static {
        layoutIdA = 2131493044;
        layoutIdB = 2131493045;
    }
}
