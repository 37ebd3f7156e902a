/*
 * Holds the app's alert dialog theme id from R in one static field.
 */
package dialogs;

import com.oplus.obteRo.R;

public abstract class DialogStyles {
    public static int alertDialogTheme = R.style.AppTheme_AlertDialog;
}
