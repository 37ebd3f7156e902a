/*
 * Holds twenty-eight public static, non-final int values: two named by Greek letters, then
 * twenty-six named by number words.
 */
package app.resources3;

public abstract class IdRes {

    /**
     * idAlpha is exactly one above idTwentySix, and idBeta is larger than every other value in
     * this holder.
     */
    public static int idAlpha = 2131166205;
    public static int idBeta = 2131167381;

    /**
     * From idOne to idTwentySix the values strictly increase with the number word, but not by even
     * steps; from idFour to idFive, for example, the value jumps by two.
     */
    public static int idOne = 2131165627;
    public static int idTwo = 2131165628;
    public static int idThree = 2131165629;
    public static int idFour = 2131165630;
    public static int idFive = 2131165632;
    public static int idSix = 2131165633;
    public static int idSeven = 2131165634;
    public static int idEight = 2131165635;
    public static int idNine = 2131165636;
    public static int idTen = 2131165945;
    public static int idEleven = 2131165950;
    public static int idTwelve = 2131165954;
    public static int idThirteen = 2131165958;
    public static int idFourteen = 2131165960;
    public static int idFifteen = 2131165964;
    public static int idSixteen = 2131165965;
    public static int idSeventeen = 2131165969;
    public static int idEighteen = 2131165973;
    public static int idNineteen = 2131165974;
    public static int idTwenty = 2131165975;
    public static int idTwentyOne = 2131165980;
    public static int idTwentyTwo = 2131165981;
    public static int idTwentyThree = 2131165986;
    public static int idTwentyFour = 2131165989;
    public static int idTwentyFive = 2131166017;
    public static int idTwentySix = 2131166204;
}
