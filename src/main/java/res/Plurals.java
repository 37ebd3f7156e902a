/*
 * Holds one plurals id for the select hint.
 */
package res;

import com.oplus.obteRo.R;

/** Quantity texts of the app chooser. */
public final class Plurals {
    public static int selectAppHint = R.plurals.app_choose_select_hint;

    private Plurals() {
    }
}
