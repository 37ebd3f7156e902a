/*
 * Holds one public static int, set when the class initializes.
 */
package app.resources;

public abstract class IntegerIds {
    public static int integerIdA;

    static {
        integerIdA = 2130969415;
    }
}
