/*
 * Holds two resource ids, 2131034125 and 2131034131, as static int fields.
 */
package app.res.ids;

public abstract class AnimatorIds {
    public static int animator7f05000d = 2131034125;
    public static int animator7f050013 = 2131034131;

    public AnimatorIds() {
        super();
    }
}
