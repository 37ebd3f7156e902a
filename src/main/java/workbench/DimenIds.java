package workbench;

import com.oplus.obteRo.R;

/** Resource ids of the app chooser's dock slots (DockAdapter). */
public final class DimenIds {
    public static int emptySlotPadding = R.dimen.dock_slot_empty_padding;

    private DimenIds() {
    }
}
