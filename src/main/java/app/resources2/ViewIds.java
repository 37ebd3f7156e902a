/*
 * Holds one view resource ID in a mutable static int.
 */
package app.resources2;

public abstract class ViewIds {
    public static int viewResId = 2131296677;
}
