/*
 * Pairs four int arrays with int fields that index into them: the fields declared after each array
 * count up from 0 to that array's length minus one.
 */
package app.resources3;

public abstract class StyleableRes {

    /**
     * The arrays are public, static and mutable, so writing an element through any reference
     * changes it for every reader of that array.
     */
    public static int[] styleableArrayA = new int[]{2130969092, 2130969218};

    public static int styleableB = 0;

    public static int styleableC = 1;

    public static int[] styleableArrayD = new int[]{
        2130969252, 2130969257, 2130970018
    };

    public static int styleableE = 0;

    public static int styleableF = 1;

    public static int styleableG = 2;

    /**
     * Worked example: styleableArrayH has ten entries, so styleableI through styleableR run from 0
     * to 9, and styleableArrayH[styleableM] is its fifth entry.
     */
    public static int[] styleableArrayH = new int[]{
        2130969201, 2130969215, 2130969216, 2130969217,
        2130969232, 2130969251, 2130969253, 2130969258,
        2130969315, 2130969494
    };

    public static int styleableI = 0;

    public static int styleableJ = 1;

    public static int styleableK = 2;

    public static int styleableL = 3;

    public static int styleableM = 4;

    public static int styleableN = 5;

    public static int styleableO = 6;

    public static int styleableP = 7;

    public static int styleableQ = 8;

    public static int styleableR = 9;

    /**
     * Three of these five values also appear in styleableArrayH, each at a different index than it
     * has here, so an index field from one group does not fit the other array.
     */
    public static int[] styleableArrayS = new int[]{
        2130969216, 2130969253, 2130969254, 2130969258, 2130969272
    };

    public static int styleableT = 0;

    public static int styleableU = 1;

    public static int styleableV = 2;

    public static int styleableW = 3;

    public static int styleableX = 4;
}
