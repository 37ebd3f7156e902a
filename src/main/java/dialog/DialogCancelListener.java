/*
 * Bridges Android's cancel event to DialogHost, so this one listener carries the host, request
 * code and callback that the static cancel handler needs but that the cancel event itself does not
 * supply.
 */
package dialog;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogHost host;
    public final int code;
    public final DialogCallback callback;

    public DialogCancelListener(DialogHost host, int code, DialogCallback callback) {
        this.host = host;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Hands the stored code, callback and the cancelled dialog to DialogHost.handleCancel.
        DialogHost.handleCancel(this.host, this.code, this.callback, dialog);
    }
}
