/*
 * Concrete binding for the workbench activity layout. It collects ten views in one pass over the
 * inflated tree and hands them to the base class. The layout has no bound variables, so its
 * dirty-flag handling only clears a single pending bit when bindings run.
 */
package com.oplus.obteRo.workbench.databinding;

import res.ViewIds;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.garberex.appcompat.textview.COUITextView;
import com.oplus.obteRo.workbench.main.TaskContainerView;

public class ActivityWorkbenchBindingImpl extends ActivityWorkbenchBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. Slot 0 is the root, so the listed ids fill
     * slots 1 to 9.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;

    static {
        sViewsWithIds.put(ViewIds.main_container, 1);
        sViewsWithIds.put(ViewIds.loading_overlay, 2);
        sViewsWithIds.put(ViewIds.loading_overlay_icon, 3);
        sViewsWithIds.put(ViewIds.content_app_exit, 4);
        sViewsWithIds.put(ViewIds.img_app_exit_icon, 5);
        sViewsWithIds.put(ViewIds.txt_app_exit, 6);
        sViewsWithIds.put(ViewIds.txt_app_exit_msg, 7);
        sViewsWithIds.put(ViewIds.txt_app_exit_btn, 8);
        sViewsWithIds.put(ViewIds.dock_bar_container, 9);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public ActivityWorkbenchBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 10 slots: the root plus the nine ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ActivityWorkbenchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order decides which view each field gets. For example, slot 1 becomes mainContainer
        // and slot 9 becomes dockBarContainer, matching the id table.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (LinearLayout) bindings[4], (COUICardListSelectedItemLayout) bindings[9], (ImageView) bindings[5], (FrameLayout) bindings[2], (ImageView) bindings[3], (TaskContainerView) bindings[1], (COUITextView) bindings[6], (COUIButton) bindings[8], (COUITextView) bindings[7]);
        // invalidateAll below replaces this -1 with the single pending bit.
        this.mDirtyFlags = -1L;
        // Clears the layout tag on the root container after mapping, then setRootTag marks the
        // root as owned by this binding.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag this binding uses. It means a rebind is pending.
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound here. Running bindings only clears the pending bit, so
            // hasPendingBindings turns false.
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}
