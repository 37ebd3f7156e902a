/*
 * Holds view resource ids as public static ints that are not final, so other code reads them by
 * field name and can reassign them at run time.
 */
package resources;

/**
 * View resource ids.
 */
public abstract class ViewIds {

    /**
     * idUpperA to idUpperG run consecutively. idUpperH onward lies in a separate range with its
     * own gaps, after idUpperK and after idUpperM, so the ids can't be computed by offset.
     */
    public static int idUpperA = 2131296304;
    public static int idUpperB = 2131296305;
    public static int idUpperC = 2131296306;
    public static int idUpperD = 2131296307;
    public static int idUpperE = 2131296308;
    public static int idUpperF = 2131296309;
    public static int idUpperG = 2131296310;
    public static int idUpperH = 2131297047;
    public static int idUpperI = 2131297048;
    public static int idUpperJ = 2131297049;
    public static int idUpperK = 2131297050;
    public static int idUpperL = 2131297054;
    public static int idUpperM = 2131297055;
    public static int idUpperN = 2131297060;
    /**
     * The lower group is one unbroken run, each field one above the previous, from idLowerA to
     * idLowerZ, which ends exactly one below idUpperA.
     */
    public static int idLowerA = 2131296278;
    public static int idLowerB = 2131296279;
    public static int idLowerC = 2131296280;
    public static int idLowerD = 2131296281;
    public static int idLowerE = 2131296282;
    public static int idLowerF = 2131296283;
    public static int idLowerG = 2131296284;
    public static int idLowerH = 2131296285;
    public static int idLowerI = 2131296286;
    public static int idLowerJ = 2131296287;
    public static int idLowerK = 2131296288;
    public static int idLowerL = 2131296289;
    public static int idLowerM = 2131296290;
    public static int idLowerN = 2131296291;
    public static int idLowerO = 2131296292;
    public static int idLowerP = 2131296293;
    public static int idLowerQ = 2131296294;
    public static int idLowerR = 2131296295;
    public static int idLowerS = 2131296296;
    public static int idLowerT = 2131296297;
    public static int idLowerU = 2131296298;
    public static int idLowerV = 2131296299;
    public static int idLowerW = 2131296300;
    public static int idLowerX = 2131296301;
    public static int idLowerY = 2131296302;
    public static int idLowerZ = 2131296303;
}
