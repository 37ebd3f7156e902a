// Stand-in for the vendor UI library's alert-dialog builder (com.garberex.appcompat.dialog), built
// on AndroidX AlertDialog.Builder. Only the members the app calls. They return this builder, and so
// do the overridden setters that a caller chains one of them after.
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {

    private AlertDialog dialog;
    private boolean emphasizePositive;
    private boolean canceledOnTouchOutside = true;
    private int windowAnimationStyle;
    private CharSequence message;
    private CharSequence description;

    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** A context themed first with {@code themeResId}, then with the dialog style {@code dialogStyleResId}. */
    public static Context createThemedContext(Context context, int themeResId, int dialogStyleResId) {
        return new ContextThemeWrapper(new ContextThemeWrapper(context, themeResId), dialogStyleResId);
    }

    /** Title from a string resource. */
    @Override
    public COUIAlertDialogBuilder setTitle(int titleResId) {
        super.setTitle(titleResId);
        return this;
    }

    /** Dialog icon. */
    @Override
    public COUIAlertDialogBuilder setIcon(Drawable icon) {
        super.setIcon(icon);
        return this;
    }

    /** Positive button; {@code emphasize} shows its label in bold. */
    public COUIAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener, boolean emphasize) {
        setPositiveButton(text, listener);
        this.emphasizePositive = emphasize;
        return this;
    }

    /** Whether a touch outside the dialog dismisses it; every caller sets it before create()/show(). */
    public COUIAlertDialogBuilder setCanceledOnTouchOutside(boolean cancelOnTouchOutside) {
        this.canceledOnTouchOutside = cancelOnTouchOutside;
        return this;
    }

    /** Window animation style of the dialog. */
    public COUIAlertDialogBuilder setWindowAnimStyle(int animationStyleResId) {
        this.windowAnimationStyle = animationStyleResId;
        return this;
    }

    /**
     * Once the dialog is shown (its buttons exist), shows the positive button's label in bold if
     * setPositiveButton asked for it.
     */
    public void applyPositiveButtonStyle() {
        if (dialog == null) {
            return;
        }
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null && emphasizePositive) {
            positive.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /** A second text, shown below the message. */
    public COUIAlertDialogBuilder setDescription(CharSequence description) {
        this.description = description;
        return this;
    }

    @Override
    public AlertDialog create() {
        if (description != null) {
            super.setMessage(message == null ? description : TextUtils.concat(message, "\n\n", description));
        }
        dialog = super.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (windowAnimationStyle != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(windowAnimationStyle);
        }
        return dialog;
    }

    @Override
    public AlertDialog show() {
        AlertDialog shown = create();
        shown.show();
        applyPositiveButtonStyle();
        return shown;
    }

    @Override
    public COUIAlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        super.setMessage(message);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }
}
