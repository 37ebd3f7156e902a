/*
 * Holds nineteen public static int fields set in a static block when the class is first
 * initialized; since the fields aren't final, any later assignment elsewhere changes the value
 * every reader sees.
 */
package app.resources;

public abstract class DimenIds {
    public static int dimenA;
    public static int dimenB;
    public static int dimenC;
    public static int dimenD;
    public static int dimenE;
    public static int dimenF;
    public static int dimenG;
    public static int dimenH;
    public static int dimenI;
    public static int dimenJ;
    public static int dimenK;
    public static int dimenL;
    public static int dimenM;
    public static int dimenN;
    public static int dimenO;
    public static int dimenP;
    public static int dimenQ;
    public static int dimenR;
    public static int dimenS;

    static {
        // Values rise by one from dimenA except where 2131166408 and 2131166417 are skipped, and
        // dimenS jumps far ahead, so a field's value isn't dimenA plus its position.
        dimenA = 2131166401;
        dimenB = 2131166402;
        dimenC = 2131166403;
        dimenD = 2131166404;
        dimenE = 2131166405;
        dimenF = 2131166406;
        dimenG = 2131166407;
        dimenH = 2131166409;
        dimenI = 2131166410;
        dimenJ = 2131166411;
        dimenK = 2131166412;
        dimenL = 2131166413;
        dimenM = 2131166414;
        dimenN = 2131166415;
        dimenO = 2131166416;
        dimenP = 2131166418;
        dimenQ = 2131166419;
        dimenR = 2131166420;
        dimenS = 2131167453;
    }
}
