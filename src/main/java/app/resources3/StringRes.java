/*
 * Holds eleven public static, non-final int values; stringTwo through stringEleven run in steps of
 * one, while stringOne is well below them.
 */
package app.resources3;

public abstract class StringRes {
    public static int stringOne = 2131100375;
    /**
     * Because these ten values are consecutive, stringTwo plus an offset from 0 to 9 gives any of
     * them; for example, stringTwo + 3 equals stringFive.
     */
    public static int stringTwo = 2131100850;
    public static int stringThree = 2131100851;
    public static int stringFour = 2131100852;
    public static int stringFive = 2131100853;
    public static int stringSix = 2131100854;
    public static int stringSeven = 2131100855;
    public static int stringEight = 2131100856;
    public static int stringNine = 2131100857;
    public static int stringTen = 2131100858;
    public static int stringEleven = 2131100859;
}
