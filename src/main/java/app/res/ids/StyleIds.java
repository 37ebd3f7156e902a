/*
 * Holds sixteen resource ids as public static int fields, all with the 0x7f13 prefix.
 */
package app.res.ids;

public abstract class StyleIds {
    public static int style7f1301b0 = 2131952048;
    /**
     * Out of numeric order: at 2131952217 this is the highest value, yet it precedes the run from
     * 7f13023b (2131952187) to 7f130257 (2131952215).
     */
    public static int style7f130259 = 2131952217;
    public static int style7f13023b = 2131952187;
    public static int style7f13023c = 2131952188;
    public static int style7f13023e = 2131952190;
    public static int style7f130240 = 2131952192;
    public static int style7f130242 = 2131952194;
    public static int style7f130243 = 2131952195;
    public static int style7f130244 = 2131952196;
    public static int style7f130247 = 2131952199;
    public static int style7f130249 = 2131952201;
    public static int style7f13024a = 2131952202;
    public static int style7f13024b = 2131952203;
    public static int style7f13024c = 2131952204;
    public static int style7f13024e = 2131952206;
    public static int style7f130257 = 2131952215;

    /**
     * Abstract, so this runs only when a subclass is constructed.
     */
    public StyleIds() {
        super();
    }
}
