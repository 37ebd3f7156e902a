/*
 * Holds thirteen public static, non-final int values, each larger than the one declared before it.
 */
package app.resources3;

public abstract class MenuRes {

    public static int menuOne = 2131296398;

    public static int menuTwo = 2131296421;

    /**
     * menuThree and menuFour are the only pair of adjacent values in this holder.
     */
    public static int menuThree = 2131296436;

    public static int menuFour = 2131296437;

    public static int menuFive = 2131296492;

    public static int menuSix = 2131296532;

    public static int menuSeven = 2131296574;

    public static int menuEight = 2131296669;

    public static int menuNine = 2131296682;

    public static int menuTen = 2131296717;

    public static int menuEleven = 2131296982;

    public static int menuTwelve = 2131297074;

    public static int menuThirteen = 2131297088;

}
