/*
 * Lets long-press drags reorder the non-empty slots of a DockAdapter, and reports an item dropped
 * on a separate target view by its adapter position. onSelectedChanged starts a drag by recording
 * the holder, raising its elevation and turning on the adapter's editing state. During the drag,
 * onChildDraw checks on each frame whether the dragged view's centre is near the cached target
 * bounds and updates overTarget, while onMove reorders slots. When the drag goes idle,
 * onSelectedChanged restores the view, passes the position to the callback if overTarget is set,
 * and clears the per-drag state; clearView then sets the elevation once more.
 */
package app.choose.ui;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppDragCallback extends ItemTouchHelper.Callback {
    public static final AppDragCallbackCompanion Companion = new AppDragCallbackCompanion(null);
    /**
     * Cleared at each drag start and end, so the target bounds are measured again for every drag.
     */
    private boolean boundsCached;
    private final Function1<? super Integer, ?> callback;
    /**
     * Holder of the drag in progress; it is set by the drag state change and cleared by the idle
     * one.
     */
    private RecyclerView.ViewHolder draggedHolder;
    private final DockAdapter adapter;
    /**
     * Target view bounds in the RecyclerView's coordinates, filled by cacheBounds.
     */
    private float origBottom;
    private float origLeft;
    private float origRight;
    private float origTop;
    /**
     * Set by onChildDraw while the dragged item overlaps the target, and read at idle to decide
     * whether the drop callback runs.
     */
    private boolean overTarget;
    private float originalElevation;
    /**
     * Sizes recorded at the last measurement; a change in any of them makes cacheBounds measure
     * again.
     */
    private int recyclerHeight;
    /**
     * Buffers reused for getLocationInWindow, so the per-frame checks allocate no arrays.
     */
    private final int[] recyclerLocation;
    private int recyclerWidth;
    private final View targetView;
    private int viewHeight;
    private final int[] viewLocation;
    private int viewWidth;

    public static final class AppDragCallbackCompanion {
        private AppDragCallbackCompanion() {
        }

        public AppDragCallbackCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * targetView may be null, and then overlap is never tracked and the drop callback never runs.
     * The adapter is checked for null before each use.
     */
    public AppDragCallback(DockAdapter dockAdapter, Function1<? super Integer, ?> onDropOnTarget, View targetView) {
        this.adapter = dockAdapter;
        this.callback = onDropOnTarget;
        this.targetView = targetView;
        this.recyclerLocation = new int[2];
        this.viewLocation = new int[2];
    }

    // Caches the target view's bounds relative to the RecyclerView until either size changes
    private final void cacheBounds(RecyclerView recyclerView) {
        View view = this.targetView;
        if (view == null) {
            return;
        }
        boolean recyclerResized = recyclerView.getWidth() != this.recyclerWidth || recyclerView.getHeight() != this.recyclerHeight;
        boolean targetResized = view.getWidth() != this.viewWidth || view.getHeight() != this.viewHeight;
        if (this.boundsCached && !recyclerResized && !targetResized) {
            return;
        }
        // Subtracting the window positions puts the target in the RecyclerView's coordinates, the
        // same space as a child's left and top. Example: a RecyclerView at window (0, 200) and a
        // 120 by 120 target at (100, 1500) give left 100, top 1300, right 220 and bottom 1420.
        recyclerView.getLocationInWindow(this.recyclerLocation);
        view.getLocationInWindow(this.viewLocation);
        int[] viewLoc = this.viewLocation;
        int targetX = viewLoc[0];
        int[] recyclerLoc = this.recyclerLocation;
        this.origLeft = targetX - recyclerLoc[0];
        this.origTop = viewLoc[1] - recyclerLoc[1];
        this.origRight = this.origLeft + view.getWidth();
        this.origBottom = this.origTop + view.getHeight();
        this.recyclerWidth = recyclerView.getWidth();
        this.recyclerHeight = recyclerView.getHeight();
        this.viewWidth = view.getWidth();
        this.viewHeight = view.getHeight();
        this.boundsCached = true;
    }

    /**
     * Animates the view's translation back to 0 on both axes over 300 ms, with an overshoot
     * tension of 1.5 and one animator per axis.
     */
    private final void settleView(RecyclerView.ViewHolder viewHolder) {
        View view = viewHolder.itemView;
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", translationX, 0.0f);
        animatorX.setDuration(300L);
        animatorX.setInterpolator(new OvershootInterpolator(1.5f));
        animatorX.start();
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", translationY, 0.0f);
        animatorY.setDuration(300L);
        animatorY.setInterpolator(new OvershootInterpolator(1.5f));
        animatorY.start();
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Idle: restores the dragged view's elevation and scale, then clears all
        // per-drag state. setDragging(false) is called only if a drag had actually started.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            if (this.draggedHolder != null) {
                DockAdapter dockAdapter = this.adapter;
                if (dockAdapter != null) {
                    dockAdapter.setDragging(false);
                }
            }
            DockAdapter dockAdapter = this.adapter;
            if (dockAdapter != null) {
                dockAdapter.setEditing(false);
            }
            RecyclerView.ViewHolder holder = this.draggedHolder;
            if (holder != null) {
                View view = holder.itemView;
                if (view != null) {
                    view.setElevation(this.originalElevation);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                }
            }
            // A drop over the target hands the item to the callback for removal. ItemTouchHelper
            // calls this before clearView, so the drop is handled here.
            if (this.overTarget && holder != null && this.callback != null) {
                // The position is read before draggedHolder is cleared. NO_POSITION means the
                // holder is no longer bound, and then no callback runs.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    this.callback.invoke(Integer.valueOf(position));
                }
            }
            this.draggedHolder = null;
            this.overTarget = false;
            this.boundsCached = false;
            return;
        }
        // Drag: the elevation is saved before it is raised by 8, so the idle branch can
        // restore it.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            this.draggedHolder = viewHolder;
            this.overTarget = false;
            this.boundsCached = false;
            DockAdapter dockAdapter = this.adapter;
            if (dockAdapter != null) {
                dockAdapter.setEditing(true);
            }
            if (viewHolder != null) {
                View view = viewHolder.itemView;
                if (view != null) {
                    this.originalElevation = view.getElevation();
                    // Any running view animation is cancelled and the scale is reset to 1, so the
                    // drag starts from a known state.
                    view.animate().cancel();
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    view.setElevation(this.originalElevation + 8.0f);
                }
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (this.overTarget) {
            settleView(viewHolder);
        }
        // Restores the elevation saved at drag start. overTarget is reset so the next drag begins
        // outside the target.
        viewHolder.itemView.setElevation(this.originalElevation);
        this.overTarget = false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Empty slots, and every slot when there is no adapter, get both flags as 0. Non-empty
        // slots get 48 as the first argument.
        if (this.adapter != null && !this.adapter.isEmptySlot(viewHolder.getBindingAdapterPosition())) {
            // makeMovementFlags takes the drag directions first and the swipe directions second.
            return ItemTouchHelper.Callback.makeMovementFlags(48, 0);
        }
        return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press starts a drag on any row whose movement flags are non-zero.
        return true;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Overlap is only tracked for an active drag with a target view.
        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG || viewHolder == null || this.targetView == null || !isCurrentlyActive) {
            return;
        }
        cacheBounds(recyclerView);
        View view = viewHolder.itemView;
        // The item's bounds are its layout position plus the drag offsets, which puts them in the
        // same coordinates as the cached target bounds.
        float left = view.getLeft() + dX;
        float right = view.getRight() + dX;
        float top = view.getTop() + dY;
        float bottom = view.getBottom() + dY;
        float targetCenterX = (this.origLeft + this.origRight) / 2f;
        float targetCenterY = (this.origTop + this.origBottom) / 2f;
        float distanceX = Math.abs(((left + right) / 2f) - targetCenterX);
        float distanceY = Math.abs(((top + bottom) / 2f) - targetCenterY);
        // Half the summed sizes, using integer division. Example: a 100-wide item and a 120-wide
        // target give 110, so centres 109 px apart overlap and centres 110 px apart do not.
        int width = (view.getWidth() + this.targetView.getWidth()) / 2;
        int height = (view.getHeight() + this.targetView.getHeight()) / 2;
        // The dragged item is over the target when the centres are closer than half the combined sizes
        boolean overlapping = distanceX < width && distanceY < height;
        if (overlapping != this.overTarget) {
            this.overTarget = overlapping;
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int bindingAdapterPosition = target.getBindingAdapterPosition();
        // Moving onto an empty slot is refused. Otherwise the adapter moves the item and true is
        // returned.
        if (this.adapter == null || this.adapter.isEmptySlot(bindingAdapterPosition)) {
            return false;
        }
        this.adapter.moveItem(viewHolder.getBindingAdapterPosition(), bindingAdapterPosition);
        // Returning true tells ItemTouchHelper that the move was applied, so it goes on tracking
        // the item at its new position.
        return true;
    }
}
