/*
 * Holds six public static, non-final int values that rise in declaration order; only the first two
 * are adjacent numbers.
 */
package app.resources3;

public abstract class LayoutRes {
    public static int layoutOne = 2131492960;
    public static int layoutTwo = 2131492961;
    public static int layoutThree = 2131492966;
    public static int layoutFour = 2131492973;
    public static int layoutFive = 2131492980;
    public static int layoutSix = 2131493040;
}
