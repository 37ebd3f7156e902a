/*
 * Drives a RecyclerView row of exactly four app slots backed by the caller's list, which is padded
 * with nulls so that each null marks an empty slot. addApp fills the first null, moveItem swaps
 * two filled slots, and removeItem shifts later apps left and re-pads; each is followed by the
 * matching change notification. Each DockViewHolder binds either an app icon with a remove button
 * or a placeholder. It reports its position to the shared callback when the item or its remove
 * button is tapped. Holders read the adapter's editing and singleSelection state at touch and bind
 * time, so a lone app is locked while single selection is on.
 */
package app.choose.ui;

import workbench.DimenIds;
import workbench.DrawableIds;
import workbench.LayoutRes;
import workbench.ViewIds;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.oplus.obteRo.workbench.appchoose.bean.AppInfo;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;
import com.oplus.obteRo.workbench.utils.CommonAnimUtil;

import display.DisplayUtils2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.List;

public final class DockAdapter extends RecyclerView.Adapter {
    public static final Companion Companion = new Companion(null);
    /**
     * Set by moveItem after each accepted swap; only setDragging clears it.
     */
    private boolean dragging;
    private boolean editing;
    private final Context context;
    private boolean singleSelection;
    /**
     * The caller's list itself, not a copy: padding, swaps and removals here change it in place,
     * so it must be mutable and accept null.
     */
    private final List items;
    private final Function1<? super Integer, Unit> clickListener;

    public DockAdapter(List selectedList, Context context, boolean singleSelection, Function1<? super Integer, Unit> onItemClick) {
        Intrinsics.checkNotNullParameter(selectedList, "selectedList");
        Intrinsics.checkNotNullParameter(onItemClick, "onItemClick");
        this.items = selectedList;
        this.context = context;
        this.singleSelection = singleSelection;
        this.clickListener = onItemClick;
    }

    /**
     * Appends nulls until four entries exist; a longer list is never trimmed. Example: [a] becomes
     * [a, null, null, null].
     */
    private final void fillEmptySlots() {
        while (this.items.size() < 4) {
            this.items.add(null);
        }
    }

    /**
     * Places the app in the first null among the four slots and refreshes only that slot. With [a,
     * b, null, null] it lands at index 2. With all four filled nothing changes, and there is no
     * check for an app already present, so one app can fill two slots.
     */
    public final void addApp(AppInfo appInfo) {
        Intrinsics.checkNotNullParameter(appInfo, "appInfo");
        fillEmptySlots();
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (this.items.get(i) == null) {
                this.items.set(i, appInfo);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Returns a new list without the nulls, so its size is the number of filled slots; bindApp
     * uses that count for the lock rule.
     */
    public final List getItems() {
        return CollectionsKt.filterNotNull(this.items);
    }

    @Override
    public int getItemCount() {
        // Fixed at four whatever the list holds, which is why binding guards indices past the list
        // end.
        return 4;
    }

    public final boolean isDragging() {
        return this.dragging;
    }

    public final boolean isEditing() {
        return this.editing;
    }

    /**
     * Indices outside the list count as empty, so callers need no separate range check.
     */
    public final boolean isEmptySlot(int i) {
        return i < 0 || i >= this.items.size() || this.items.get(i) == null;
    }

    /**
     * Only two filled slots may trade places, so placeholders never move. Example: moveItem(0, 1)
     * on [a, b, c, null] gives [b, a, c, null].
     */
    public final void moveItem(int from, int to) {
        if (isEmptySlot(from) || isEmptySlot(to)) {
            return;
        }
        Collections.swap(this.items, from, to);
        notifyItemMoved(from, to);
        this.dragging = true;
    }

    public void bindSlot(DockViewHolder dockViewHolder, int i) {
        Intrinsics.checkNotNullParameter(dockViewHolder, "holder");
        // A position past the list end binds as an empty slot.
        dockViewHolder.bindApp(i < this.items.size() ? (AppInfo) this.items.get(i) : null, this.context);
    }

    @Override
    public DockViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Pads before any holder exists, so positions 0 to 3 all have list entries when binding
        // starts.
        fillEmptySlots();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.dockItem, viewGroup, false);
        Intrinsics.checkNotNull(view);
        return new DockViewHolder(view, this, this.clickListener);
    }

    public final void removeItem(int i) {
        if (i < 0 || i >= this.items.size() || this.items.get(i) == null) {
            return;
        }
        // Later apps shift one slot left, then a null is appended so the list keeps four entries:
        // a removal at i and an insertion at the last slot.
        this.items.remove(i);
        fillEmptySlots();
        notifyItemRemoved(i);
        notifyItemInserted(getItemCount() - 1);
        // Rebinds every slot from i to the list end, because each shifted app now sits one
        // position lower. For example, removing at 1 from [a, b, c, null] leaves [a, c, null,
        // null] and rebinds positions 1 to 3.
        notifyItemRangeChanged(i, this.items.size() - i);
    }

    /**
     * Sends no notification; holders read the flag on every touch.
     */
    public final void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindSlot((DockViewHolder) viewHolder, i);
    }

    public final void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * Rebinds every slot so each holder recomputes whether its remove button is locked.
     */
    public final void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
        notifyDataSetChanged();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Shows one slot and forwards taps; its empty and singleItem flags come from the last bindApp
     * call and gate touch and click handling.
     */
    public static final class DockViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        private boolean empty;
        private boolean singleItem;
        private final DockAdapter adapter;
        private final Function1<? super Integer, Unit> clickCallback;
        private final RelativeLayout container;
        private final ImageView iconView;
        private final ImageView actionView;

        public DockViewHolder(View itemView, DockAdapter adapterRef, Function1<? super Integer, Unit> onItemClickCallback) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            Intrinsics.checkNotNullParameter(adapterRef, "adapter");
            Intrinsics.checkNotNullParameter(onItemClickCallback, "onItemClickCallback");
            this.adapter = adapterRef;
            this.clickCallback = onItemClickCallback;
            this.container = (RelativeLayout) itemView.findViewById(ViewIds.container);
            View icon = itemView.findViewById(ViewIds.icon);
            Intrinsics.checkNotNull(icon);
            this.iconView = (ImageView) icon;
            View action = itemView.findViewById(ViewIds.action);
            Intrinsics.checkNotNull(action);
            this.actionView = (ImageView) action;
            // When onTouch returns true the view's own touch handling does not run, so a locked
            // slot never produces a click.
            itemView.setOnTouchListener(this);
            itemView.setOnClickListener(view -> {
                dispatchItemClick(this, view);
            });
        }

        private static final void dispatchItemClick(DockViewHolder dockViewHolder, View view) {
            Intrinsics.checkNotNullParameter(dockViewHolder, "this$0");
            Intrinsics.checkNotNull(view);
            dockViewHolder.handleItemClick(view);
        }

        /**
         * Reports the slot's position through the same callback as a plain item tap, so the
         * callback receives only the position and cannot tell the two taps apart.
         */
        private static final void onRemoveClicked(DockViewHolder dockViewHolder, View view) {
            Intrinsics.checkNotNullParameter(dockViewHolder, "this$0");
            int bindingAdapterPosition = dockViewHolder.getBindingAdapterPosition();
            // NO_POSITION is seen while the holder is detached or an update is pending. Empty slots
            // never report.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION || dockViewHolder.empty) {
                return;
            }
            dockViewHolder.clickCallback.invoke(Integer.valueOf(bindingAdapterPosition));
        }

        /**
         * Applies the same position and empty-slot checks as the remove handler before invoking
         * the callback.
         */
        private final void handleItemClick(View view) {
            int bindingAdapterPosition = getBindingAdapterPosition();
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (!this.empty) {
                this.clickCallback.invoke(Integer.valueOf(bindingAdapterPosition));
            }
        }

        public final void bindApp(AppInfo appInfo, Context context) {
            // Null marks an empty slot: a placeholder chosen by dark mode, extra padding, a hidden
            // remove button and a disabled view.
            if (appInfo == null) {
                this.empty = true;
                int placeholder = context != null && DisplayUtils2.isDarkModeEnabled(context) ? DrawableIds.emptySlotDark : DrawableIds.emptySlot;
                this.iconView.setImageResource(placeholder);
                int padding = this.itemView.getResources().getDimensionPixelSize(DimenIds.emptySlotPadding);
                this.iconView.setPadding(padding, padding, padding, padding);
                this.actionView.setVisibility(View.GONE);
                this.itemView.setEnabled(false);
                return;
            }
            this.empty = false;
            Bitmap icon = appInfo.getIcon();
            // Without a stored bitmap, the icon is looked up by package and user; with a null
            // context it stays null and the image is cleared.
            if (icon == null) {
                icon = context != null
                        ? AppInfoUtils.INSTANCE.getActivityIcon(context, appInfo.getPackageName(), null, appInfo.getUserId())
                        : null;
            }
            this.iconView.setImageBitmap(icon);
            // Clears padding that a recycled holder may keep from the placeholder branch.
            this.iconView.setPadding(0, 0, 0, 0);
            // The only selected app cannot be removed while single selection is on
            boolean locked = this.adapter.getItems().size() == 1 && this.adapter.singleSelection;
            this.singleItem = locked;
            if (locked) {
                this.actionView.setImageResource(DrawableIds.removeDisabled);
                this.actionView.setEnabled(false);
                this.actionView.setClickable(false);
                this.actionView.setOnClickListener(null);
                this.itemView.setClickable(false);
            } else {
                this.actionView.setImageResource(DrawableIds.remove);
                this.actionView.setEnabled(true);
                this.actionView.setClickable(true);
                // Reinstalled on every bind because the locked branch clears the listener.
                this.actionView.setOnClickListener(view -> {
                    onRemoveClicked(this, view);
                });
                this.itemView.setClickable(true);
            }
            // Both branches end visible and enabled, undoing the empty-slot state a recycled
            // holder may carry.
            this.actionView.setVisibility(View.VISIBLE);
            this.itemView.setEnabled(true);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (this.singleItem) {
                return true;
            }
            if (this.adapter.isEditing()) {
                // Stops any running press animation and restores full scale, so a slot pressed as
                // editing starts does not keep a partial scale.
                this.itemView.animate().cancel();
                this.itemView.setScaleX(1.0f);
                this.itemView.setScaleY(1.0f);
                return false;
            }
            Integer action = motionEvent != null ? Integer.valueOf(motionEvent.getAction()) : null;
            // Empty slots get no press feedback.
            if (action != null && action.intValue() == MotionEvent.ACTION_DOWN) {
                if (!this.empty) {
                    View view2 = this.itemView;
                    Intrinsics.checkNotNullExpressionValue(view2, "itemView");
                    CommonAnimUtil.performPressAnim(view2).start();
                }
            } else if ((action != null && action.intValue() == MotionEvent.ACTION_UP) || (action != null && action.intValue() == MotionEvent.ACTION_CANCEL)) {
                // The release animation runs even for empty slots.
                View view3 = this.itemView;
                Intrinsics.checkNotNullExpressionValue(view3, "itemView");
                CommonAnimUtil.performCancelAnim(view3).start();
            }
            return false;
        }
    }
}
