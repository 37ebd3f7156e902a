/*
 * Holds public static int fields and two int arrays, all set by field initializers when the class
 * is first initialized. The arrays are shared mutable objects, so writing an element through any
 * reference changes it for every reader.
 */
package app.resources;

public abstract class StyleableIds {
    /**
     * The code fields run 25, 26, then 29 to 32, skipping 27 and 28.
     */
    public static int codeA = 25;
    public static int codeB = 26;
    public static int codeC = 29;
    public static int codeD = 30;
    public static int codeE = 31;
    public static int codeF = 32;
    /**
     * With no initializer, valueB holds the int default 0; the value fields span 0 to 24, skip 5,
     * 7 and 17, and repeat 1 and 2.
     */
    public static int valueB;
    public static int valueC = 1;
    public static int valueD = 2;
    public static int valueF = 1;
    public static int valueG = 2;
    public static int valueH = 3;
    public static int valueI = 4;
    public static int valueJ = 6;
    public static int valueK = 8;
    public static int valueL = 9;
    public static int valueM = 10;
    public static int valueN = 11;
    public static int valueO = 12;
    public static int valueP = 13;
    public static int valueQ = 14;
    public static int valueR = 15;
    public static int valueS = 16;
    public static int valueT = 18;
    public static int valueU = 19;
    public static int valueV = 20;
    public static int valueW = 21;
    public static int valueX = 22;
    public static int valueY = 23;
    public static int valueZ = 24;
    /**
     * Three entries, so valid indexes are 0 to 2.
     */
    public static int[] styleableIdsA = {16842754, 16842994, 16843087};
    /**
     * Holds 33 ascending entries with 2130969415 left out of the run, so valid indexes are 0 to
     * 32.
     */
    public static int[] styleableIdsE = {
            2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403,
            2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409,
            2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969416,
            2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422,
            2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428,
            2130969429, 2130969430, 2130969431
    };
}
