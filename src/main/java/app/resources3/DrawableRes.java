/*
 * Holds six public static, non-final int values; the last four are consecutive numbers, each one
 * above the previous.
 */
package app.resources3;

public abstract class DrawableRes {
    public static int drawableOne = 2131231419;
    public static int drawableTwo = 2131231440;
    public static int drawableThree = 2131231443;
    public static int drawableFour = 2131231444;
    public static int drawableFive = 2131231445;
    public static int drawableSix = 2131231446;
}
