/*
 * Holds seventeen resource ids as public static int fields in ascending order.
 */
package app.res.ids;

public abstract class LayoutIds {
    /**
     * The value matches the hex in the name: 0x7f0c006f is 2131492975, and every field here shares
     * the 0x7f0c prefix, up to 0x7f0c00d7 at 2131493079.
     */
    public static int layout7f0c006f = 2131492975;
    public static int layout7f0c0070 = 2131492976;
    public static int layout7f0c007a = 2131492986;
    public static int layout7f0c007b = 2131492987;
    public static int layout7f0c007c = 2131492988;
    public static int layout7f0c007f = 2131492991;
    public static int layout7f0c0080 = 2131492992;
    public static int layout7f0c0081 = 2131492993;
    public static int layout7f0c0082 = 2131492994;
    public static int layout7f0c0083 = 2131492995;
    public static int layout7f0c008b = 2131493003;
    public static int layout7f0c008c = 2131493004;
    public static int layout7f0c0090 = 2131493008;
    public static int layout7f0c0091 = 2131493009;
    public static int layout7f0c00a7 = 2131493031;
    public static int layout7f0c00d6 = 2131493078;
    public static int layout7f0c00d7 = 2131493079;

    /**
     * The class is abstract, so this constructor runs only for a subclass.
     */
    public LayoutIds() {
        super();
    }
}
