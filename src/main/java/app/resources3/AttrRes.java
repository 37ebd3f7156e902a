/*
 * Holds five public static, non-final int values that any class can read or reassign.
 */
package app.resources3;

public abstract class AttrRes {
    public static int attrOne = 2130968576;
    public static int attrTwo = 2130968577;
    public static int attrThree = 2130969055;
    public static int attrFour = 2130969058;
    public static int attrFive = 2130969255;
}
