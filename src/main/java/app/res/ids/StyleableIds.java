/*
 * Describes attribute tables: each int array lists resource ids in ascending order, and each int
 * index field gives one id's position within the array its name begins with. Arrays and index
 * fields are declared interleaved, but every initializer is a literal or an array of literals, so
 * static initialization order affects no value. All members are public, static and non-final, so
 * any code can replace an array, change its elements or change an index. Not every array position
 * has an index field.
 */
package app.res.ids;

// Arrays are named after their first attribute id; an index field is named
// "<array>_<attribute id>" and holds that attribute's position in the array.
public abstract class StyleableIds {
    /**
     * An index field whose two name halves match points at its array's first entry, and here each
     * such field is 0.
     */
    public static int styleable7f0401b9_7f0401b9 = 0;
    /**
     * Position 19 of styleable7f040063 holds 2130969666, which is 0x7f040442 as this name says.
     */
    public static int  styleable7f040063_7f040442 = 19;
    public static int styleable7f0401b9_7f0401c3 = 1;
    public static int styleable7f040063_7f040443 = 20;
    public static int styleable7f0401b9_7f0402d1 = 2;
    public static int styleable7f040063_7f0404bc = 21;
    /**
     * Worked check: styleable7f0401b9[3] is 2130969307, i.e. 0x7f0402db, matching this field's
     * second half.
     */
    public static int styleable7f0401b9_7f0402db = 3;
    public static int styleable7f040063_7f0404db = 22;
    public static int styleable7f040063_7f040509 = 23;
    public static int styleable7f0402e8_7f0402e8 = 0;
    public static int styleable7f040063_7f04051d = 25;
    public static int styleable7f040063_7f040694 = 26;
    public static int styleable7f04047b_7f04047b = 0;
    public static int styleable7f040063_7f040804 = 27;
    public static int styleable7f040264_7f040264 = 0;
    public static int styleable7f0403ba_7f0404e2 = 1;
    public static int styleable7f040264_7f0402bb = 1;
    public static int styleable7f0403ba_7f0404e3 = 2;
    public static int styleable7f0403ba_7f0404e4 = 3;
    public static int styleable7f040073_7f040073 = 0;
    public static int styleable7f0403ba_7f0404e5 = 4;
    public static int styleable7f040073_7f040504 = 1;
    public static int styleable7f0403ba_7f0407cd = 7;
    public static int styleable7f040073_7f040505 = 2;
    public static int styleable7f0403ba_7f0407ce = 8;
    public static int styleable7f040073_7f04069f = 3;
    public static int styleable7f0403ba_7f040808 = 9;
    public static int styleable7f040073_7f0406a0 = 4;
    public static int styleable7f0403ba_7f040809 = 10;
    public static int styleable7f040073_7f0406a1 = 5;
    public static int styleable7f0403ba_7f040815 = 11;
    public static int styleable7f0403bc_7f0403bc = 0;
    public static int styleable7f0406b2_7f0406b2 = 0;
    public static int styleable7f0403bc_7f0403bd = 1;
    public static int styleable7f0406b2_7f0406b3 = 1;
    public static int styleable7f0403bc_7f0407cc = 2;
    public static int styleable7f0406b2_7f0406b4 = 2;
    public static int styleable7f0402d2_7f0402d2 = 0;
    public static int styleable7f0403be_7f0403bf = 1;
    public static int styleable7f0402d2_7f0402d4 = 1;
    public static int styleable7f040266_7f040266 = 0;
    public static int styleable01010024_01010024 = 0;
    public static int styleable7f040266_7f0402d8 = 1;
    /**
     * Nine entries, every position 0 to 8 indexed; the first value 2130968674 is 0x7f040062, and
     * styleable7f040062_7f040064 = 1 points at 2130968676, i.e. 0x7f040064.
     */
    public static int[] styleable7f040062 = new int[]{2130968674, 2130968676, 2130968677, 2130969814, 2130969817, 2130969890, 2130970440, 2130970614, 2130970707};
    public static int styleable7f040062_7f040062 = 0;
    public static int styleable01010024_010100b2 = 1;
    public static int styleable7f040266_7f0402dc = 2;
    public static int styleable7f040062_7f040064 = 1;
    public static int styleable01010024_010101f8 = 2;
    public static int styleable7f040266_7f0403b5 = 3;
    public static int styleable7f040062_7f040065 = 2;
    public static int styleable01010024_7f0404b8 = 3;
    /**
     * Each single-entry array here has exactly one index field, and it is 0.
     */
    public static int[] styleable7f0404c0 = new int[]{2130969792};
    public static int styleable7f040062_7f0404d6 = 3;
    public static int styleable01010024_7f0405f5 = 4;
    public static int styleable7f0404c0_7f0404c0 = 0;
    public static int styleable7f040062_7f0404d9 = 4;
    public static int styleable01010024_7f040685 = 5;
    public static int[] styleable7f040332 = new int[]{2130969394};
    public static int styleable7f040062_7f040522 = 5;
    public static int[] styleable7f040861 = new int[]{2130970721};
    public static int styleable7f040332_7f040332 = 0;
    public static int styleable7f040062_7f040748 = 6;
    public static int styleable7f040861_7f040861 = 0;
    public static int styleable7f040062_7f0407f6 = 7;
    /**
     * Twenty-eight entries at positions 0 to 27; positions 6, 11 and 24 have no index field.
     */
    public static int[] styleable7f040063 = new int[]{2130968675, 2130969022, 2130969023, 2130969029, 2130969090, 2130969194, 2130969196, 2130969219, 2130969249, 2130969250, 2130969270, 2130969309, 2130969371, 2130969373, 2130969392, 2130969393, 2130969528, 2130969529, 2130969531, 2130969666, 2130969667, 2130969788, 2130969819, 2130969865, 2130969874, 2130969885, 2130970260, 2130970628};
    public static int styleable7f040062_7f040853 = 8;
    public static int styleable7f040063_7f040063 = 0;
    public static int styleable7f040063_7f0401be = 1;
    public static int[] styleable7f04067f = new int[]{2130970239};
    public static int styleable7f04067f_7f04067f = 0;
    public static int styleable7f040063_7f0401bf = 2;
    public static int styleable7f040063_7f0401c5 = 3;
    /**
     * Four consecutive ids, 0x7f0400bf to 0x7f0400c2, indexed 0 to 3.
     */
    public static int[] styleable7f0400bf = new int[]{2130968767, 2130968768, 2130968769, 2130968770};
    public static int styleable7f0400bf_7f0400bf = 0;
    public static int styleable7f040063_7f040202 = 4;
    public static int styleable7f0400bf_7f0400c0 = 1;
    public static int styleable7f040063_7f04026a = 5;
    public static int styleable7f0400bf_7f0400c1 = 2;
    public static int styleable7f040063_7f040283 = 7;
    public static int styleable7f0400bf_7f0400c2 = 3;
    public static int styleable7f040063_7f0402a1 = 8;
    public static int styleable7f040063_7f0402a2 = 9;
    /**
     * Three entries, positions 0 to 2 all indexed; the third, 2130970018, is 0x7f0405a2.
     */
    public static int[] styleable7f0401de = new int[]{2130969054, 2130969056, 2130970018};
    public static int styleable7f0401de_7f0401de = 0;
    public static int styleable7f040063_7f0402b6 = 10;
    public static int styleable7f0401de_7f0401e0 = 1;
    public static int styleable7f040063_7f04031b = 12;
    public static int styleable7f0401de_7f0405a2 = 2;
    public static int styleable7f040063_7f04031d = 13;
    public static int[] styleable7f0401e4 = new int[]{2130969060};
    public static int styleable7f040063_7f040330 = 14;
    public static int styleable7f0401e4_7f0401e4 = 0;
    public static int styleable7f040063_7f040331 = 15;
    public static int[] styleable7f0403e7 = new int[]{2130969575};
    public static int styleable7f040063_7f0403b8 = 16;
    public static int styleable7f0403e7_7f0403e7 = 0;
    public static int styleable7f040063_7f0403b9 = 17;
    /**
     * Four entries, each with an index field from 0 to 3.
     */
    public static int[] styleable7f0401b9 = new int[]{2130969017, 2130969027, 2130969297, 2130969307};
    public static int styleable7f040063_7f0403bb = 18;
    public static int[] styleable7f0402e8 = new int[]{2130969320};
    public static int[] styleable7f04047b = new int[]{2130969723};
    public static int[] styleable7f040264 = new int[]{2130969188, 2130969275};
    /**
     * Six entries, all indexed 0 to 5.
     */
    public static int[] styleable7f040073 = new int[]{2130968691, 2130969860, 2130969861, 2130970271, 2130970272, 2130970273};
    public static int[] styleable7f0403bc = new int[]{2130969532, 2130969533, 2130970572};
    public static int[] styleable7f0402d2 = new int[]{2130969298, 2130969300};
    /**
     * Framework ids, the 0x0101 values starting at 16842788, come before app ids because the order
     * is ascending; indices 0 to 5 cover all six positions alike.
     */
    public static int[] styleable01010024 = new int[]{16842788, 16842930, 16843256, 2130969784, 2130970101, 2130970245};
    /**
     * Twelve entries; index fields exist for positions 1 to 4 and 7 to 11 but not for 0, 5 or 6.
     */
    public static int[] styleable7f0403ba = new int[]{2130969530, 2130969826, 2130969827, 2130969828, 2130969829, 2130969872, 2130969883, 2130970573, 2130970574, 2130970632, 2130970633, 2130970645};
    public static int[] styleable7f0406b2 = new int[]{2130970290, 2130970291, 2130970292};
    /**
     * Only position 1, the id 0x7f0403bf, has an index field; position 0 holds 0x7f0403be.
     */
    public static int[] styleable7f0403be = new int[]{2130969534, 2130969535};
    /**
     * Last array declared; its four positions all have index fields, 0 to 3, though those fields
     * are declared well above it.
     */
    public static int[] styleable7f040266 = new int[]{2130969190, 2130969304, 2130969308, 2130969525};
}
