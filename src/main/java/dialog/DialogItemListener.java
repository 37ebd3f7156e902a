/*
 * Bridges item selection reported through ProgressCallbacks to DialogHost; the host, code,
 * callback and listener are fixed at construction, and each selection passes them with the chosen
 * index to the static handler.
 */
package dialog;

import progress.ProgressCallbacks;

public final class DialogItemListener implements ProgressCallbacks.Listener {
    public final DialogHost host;
    public final int code;
    public final DialogCallback callback;
    /**
     * This ProgressCallbacks instance is passed on unchanged with every selection, next to this
     * listener's own code and callback.
     */
    public final ProgressCallbacks listener;

    public DialogItemListener(DialogHost host, int code, DialogCallback callback, ProgressCallbacks listener) {
        this.host = host;
        this.code = code;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public final void onItemSelected(int index) {
        // Forwards the chosen index, with the code and callback given at construction, to
        // DialogHost.handleItemSelected.
        DialogHost.handleItemSelected(this.host, this.code, this.callback, this.listener, index);
    }
}
