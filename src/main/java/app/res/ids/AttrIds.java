/*
 * Holds seventeen resource ids as public static int fields, each set from a literal.
 */
package app.res.ids;

// Field names carry the resource id in hex.
public abstract class AttrIds {
    /**
     * For instance 0x7f0401ba is 2130969018, as here; since the fields are not final they are not
     * compile-time constants, so they cannot label a switch case and any code may reassign them.
     */
    public static int attr7f0401ba = 2130969018;
    public static int attr7f0401db = 2130969051;
    public static int attr7f0401e5 = 2130969061;
    public static int attr7f0401e8 = 2130969064;
    public static int attr7f0402a8 = 2130969256;
    public static int attr7f0402ba = 2130969274;
    public static int attr7f0402c0 = 2130969280;
    public static int attr7f0402d3 = 2130969299;
    public static int attr7f0402da = 2130969306;
    public static int attr7f0402ee = 2130969326;
    public static int attr7f0402ef = 2130969327;
    public static int attr7f04031f = 2130969375;
    public static int attr7f040325 = 2130969381;
    public static int attr7f040327 = 2130969383;
    public static int attr7f04032a = 2130969386;
    public static int attr7f040333 = 2130969395;
    public static int attr7f040335 = 2130969397;

    public AttrIds() {
        super();
    }
}
