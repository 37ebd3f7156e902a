/*
 * Static fields that point at the app chooser's two dialog styles in R.
 */
package dialogres;

import com.oplus.obteRo.R;

/** Dialog themes of the app chooser. */
public final class DialogThemeRes {
    public static int alert = R.style.AppChooseAlertDialog;
    public static int loading = R.style.AppChooseLoadingDialog;

    private DialogThemeRes() {
    }
}
