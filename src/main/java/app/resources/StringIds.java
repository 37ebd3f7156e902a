/*
 * Holds two public static ints, set when the class initializes.
 */
package app.resources;

public abstract class StringIds {
    public static int stringIdA;
    public static int stringIdB;

    static {
        stringIdA = 2131952124;
        stringIdB = 2131952428;
    }
}
