/*
 * Holds three public static, non-final int values in an abstract holder.
 */
package app.resources3;

public abstract class DimenRes {
    public static int dimenOne = 2131952034;
    public static int dimenTwo = 2131952050;
    public static int dimenThree = 2131952058;
}
