/*
 * Holds a single public static, non-final int value in an abstract holder.
 */
package app.resources3;

public abstract class StyleRes {
    public static int styleOne = 2131886166;
}
