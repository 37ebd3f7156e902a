/*
 * Holds a single resource id, 2131231552, as a public static int.
 */
package app.res.ids;

public abstract class MipmapIds {
    public static int mipmap7f080340 = 2131231552;

    public MipmapIds() {
        super();
    }
}
