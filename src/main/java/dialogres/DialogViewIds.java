/*
 * Static fields with the R ids of the loading dialog's animation view and its text view.
 */
package dialogres;

import com.oplus.obteRo.R;

/** Views of the app chooser's loading dialog (layout dialog_app_choose_loading). */
public final class DialogViewIds {
    public static int loadingAnimation = R.id.loading_animation;
    public static int loadingText = R.id.loading_text;

    private DialogViewIds() {
    }
}
