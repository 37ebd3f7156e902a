/*
 * One static field holds the alert-dialog style id that dialog code reads.
 */
package theme;

import com.oplus.obteRo.R;

/** Theme of CardDialogActivity's dialogs. */
public abstract class DialogThemeRes {
    public static int dialogTheme = R.style.AppTheme_AlertDialog;
}
