/*
 * Static dimension resource ids, not pixel values, so they still need resolving through the
 * resources.
 */
package workbench;

import com.oplus.obteRo.R;

/** Dimension ids of the workbench: the app chooser's dock slots (DockAdapter), the task container. */
public final class DimenIds {
    public static int emptySlotPadding = R.dimen.dock_slot_empty_padding;
    public static int TASK_CONTAINER_CORNER_RADIUS = R.dimen.task_container_corner_radius;

    private DimenIds() {
    }
}
