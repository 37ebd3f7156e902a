/*
 * Holds forty-one resource ids as public static int fields, all with the 0x7f09 prefix, grouped by
 * blank lines; within each group values ascend.
 */
package app.res.ids;

/**
 * With no constructor declared, Java gives it a default one, and being abstract it can only be
 * instantiated through a subclass.
 */
public abstract class ViewIds {

    /**
     * The first group, 7f0901a4 through 7f09036f, holds the highest values and precedes every
     * lower one that follows.
     */
    public static int view7f0901a4= 2131296676;
    public static int view7f0901af = 2131296687;
    public static int view7f0901d3 = 2131296723;
    public static int view7f0901f3 = 2131296755;
    public static int view7f09027e = 2131296894;
    public static int view7f090287 = 2131296903;
    public static int view7f0902d5 = 2131296981;
    public static int view7f090305 = 2131297029;
    public static int view7f090310 = 2131297040;
    public static int view7f090311 = 2131297041;
    public static int view7f09032e = 2131297070;
    public static int view7f09032f = 2131297071;
    public static int view7f090330 = 2131297072;
    public static int view7f090347 = 2131297095;
    public static int view7f09036f = 2131297135;

    /**
     * Lowest value in the class: 0x7f090011 is 2131296273.
     */
    public static int view7f090011 = 2131296273;

    public static int view7f090068 = 2131296360;
    public static int view7f09006b = 2131296363;
    public static int view7f09006c = 2131296364;
    public static int view7f09006d = 2131296365;
    public static int view7f090098 = 2131296408;
    public static int view7f0900a1 = 2131296417;
    public static int view7f0900a9 = 2131296425;

    public static int view7f0900cd = 2131296461;

    /**
     * The final group runs from 2131296463 up to 2131296662, just below the first group's lowest
     * value, 2131296676.
     */
    public static int view7f0900cf = 2131296463;
    public static int view7f0900e7 = 2131296487;
    public static int view7f0900ea = 2131296490;
    public static int view7f0900eb = 2131296491;
    public static int view7f0900f1 = 2131296497;
    public static int view7f0900f2 = 2131296498;
    public static int view7f0900f3 = 2131296499;
    public static int view7f0900f7 = 2131296503;
    public static int view7f0900f8 = 2131296504;
    public static int view7f0900f9 = 2131296505;
    public static int view7f0900fa = 2131296506;
    public static int view7f090127 = 2131296551;
    public static int view7f09013e = 2131296574;
    public static int view7f090186 = 2131296646;
    public static int view7f090189 = 2131296649;
    public static int view7f090195 = 2131296661;
    public static int view7f090196 = 2131296662;




}
