package dialog;

import progress.ProgressCallbacks;

public final class DialogItemListener implements ProgressCallbacks.Listener {
    public final DialogHost host;
    public final int code;
    public final ProgressCallbacks listener;

    public DialogItemListener(DialogHost host, int code, DialogCallback callback, ProgressCallbacks listener) {
        this.host = host;
        this.code = code;
        this.listener = listener;
    }

    @Override
    public final void onItemSelected(int index) {
        // Forwards the chosen index, with the code given at construction, to
        // DialogHost.handleItemSelected.
        DialogHost.handleItemSelected(this.host, this.code, null, this.listener, index);
    }
}
