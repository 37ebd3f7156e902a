/*
 * Holds two resource ids as public static, non-final int fields.
 */
package app.res.ids;

public abstract class StringIds {
    public static int string7f12002b = 2131886123;
    public static int string7f120079 = 2131886201;

    public StringIds() {
        super();
    }
}
