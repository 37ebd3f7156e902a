/*
 * One static field holds a platform attribute id, which must be resolved against a theme before it
 * gives a value.
 */
package themeres;

/** Theme attributes read by the app chooser's window. */
public final class AttrRes {
    public static int windowBackground = android.R.attr.windowBackground;

    private AttrRes() {
    }
}
