/*
 * Static drawable ids for a dock slot: an empty slot in light and dark variants, and a remove
 * drawable in enabled and disabled forms.
 */
package workbench;

import com.oplus.obteRo.R;

/** Resource ids of the app chooser's dock slots (DockAdapter). */
public final class DrawableIds {
    public static int emptySlot = R.drawable.dock_slot_empty;
    public static int emptySlotDark = R.drawable.dock_slot_empty_dark;
    public static int remove = R.drawable.dock_slot_remove;
    public static int removeDisabled = R.drawable.dock_slot_remove_disabled;

    private DrawableIds() {
    }
}
