/*
 * Concrete dock bar item binding, which copies the view model's icon, name and click action onto
 * the item views. setViewModel sets dirty bit 1 and invalidateAll sets bit 2, and either one makes
 * executeBindings push the model's current values. Flags are read and cleared under the object
 * lock. The model is read outside it.
 */
package com.oplus.obteRo.workbench.databinding;

import res.BrId;
import res.ViewIds;

import app.ui.ViewBindings;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import kotlin.jvm.functions.Function1;

import com.oplus.obteRo.common.widget.RoundRectView;
import com.oplus.obteRo.workbench.dockbar.DockBarItemVM;

public class ItemDockBarBindingImpl extends ItemDockBarBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    private final ConstraintLayout mboundView0;

    static {
        // Only the selection line is found by id, in slot 2. The icon in slot 1 and the root in
        // slot 0 are found by their layout tags.
        sViewsWithIds.put(ViewIds.dock_bar_item_selection_line, 2);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public ItemDockBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 3 slots: the root, the icon and the selection line.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ItemDockBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RoundRectView) bindings[2], (ImageView) bindings[1]);
        this.mDirtyFlags = -1L;
        // Clears the layout tags on the icon and the root once they are mapped, so only the root
        // tag set by setRootTag remains.
        this.ivAppIcon.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 means everything is invalid. Bit 1 is reserved for a view model change made
            // through setViewModel.
            this.mDirtyFlags = 2L;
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
        long dirtyFlags;
        String name;
        Function1 clickAction;
        String description;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change arriving during binding
            // sets a new bit for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        DockBarItemVM viewModel = this.mViewModel;
        Bitmap icon = null;
        // Masking with 3 catches either bit. After construction the flags are 2, and 2 & 3 = 2 is
        // non-zero. After setViewModel they are at least 1, and 1 & 3 = 1, so either case binds.
        long dirtyFlags2 = dirtyFlags & 3;
        Function1 clickAction2 = null;
        if (dirtyFlags2 != 0) {
            // A null model leaves the icon, name and click action all null, and these nulls are
            // passed on to the views.
            if (viewModel != null) {
                icon = viewModel.getIcon();
                name = viewModel.getName();
                clickAction = viewModel.getClickAction();
            } else {
                name = null;
                clickAction = null;
            }
            clickAction2 = clickAction;
            // The item name serves as the content description for both the icon and the root.
            description = name;
        } else {
            description = null;
        }
        if (dirtyFlags2 != 0) {
            // Content descriptions are set only when the build SDK level is 4 or above.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                this.ivAppIcon.setContentDescription(description);
                this.mboundView0.setContentDescription(description);
            }
            ViewBindings.setBitmap(this.ivAppIcon, icon);
            // The click action is attached to the root with 50 as the delay argument.
            ViewBindings.postDelayedAction(this.mboundView0, 50L, clickAction2);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable id is accepted. Any other id returns false and changes
        // nothing.
        if (BrId.viewModel == variableId) {
            setViewModel((DockBarItemVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(DockBarItemVM viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Set under the lock so it merges with any bits already pending.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BrId.viewModel);
        // Schedules executeBindings instead of running it immediately.
        super.requestRebind();
    }
}
