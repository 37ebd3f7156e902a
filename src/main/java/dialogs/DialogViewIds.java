package dialogs;

/** Views inside the alert dialog's window. */
public abstract class DialogViewIds {
    /** The dialog's icon (the AppCompat alert dialog uses the platform id). */
    public static int icon = android.R.id.icon;
}
