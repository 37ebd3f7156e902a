/*
 * Typed handle for the item_dock_bar layout: an app icon, a selection line and one bindable view
 * model. The concrete subclass implements setViewModel, stores the model in mViewModel and
 * schedules a rebind. The inflate and bind overloads without a component fill in the default
 * component and reach ViewDataBinding with this layout's id.
 */
package com.oplus.obteRo.workbench.databinding;

import res.LayoutRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.obteRo.common.widget.RoundRectView;
import com.oplus.obteRo.workbench.dockbar.DockBarItemVM;

public abstract class ItemDockBarBinding extends ViewDataBinding {
    public final RoundRectView dockBarItemSelectionLine;
    public final ImageView ivAppIcon;

    @Bindable
    protected DockBarItemVM mViewModel;

    /**
     * Implementations must also mark the binding dirty, or the views keep their old values.
     */
    public abstract void setViewModel(DockBarItemVM dockBarItemVM);

    public static ItemDockBarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemDockBarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemDockBarBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    protected ItemDockBarBinding(Object _bindingComponent, View _root, int _localFieldCount, RoundRectView dockBarItemSelectionLine, ImageView ivAppIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dockBarItemSelectionLine = dockBarItemSelectionLine;
        this.ivAppIcon = ivAppIcon;
    }

    /**
     * Returns the last model set, or null if none was set.
     */
    public DockBarItemVM getViewModel() {
        return this.mViewModel;
    }

    @Deprecated
    public static ItemDockBarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Casts to this type, because the layout id selects the dock bar item binding.
        return (ItemDockBarBinding) ViewDataBinding.inflateInternal(inflater, LayoutRes.item_dock_bar, root, attachToRoot, component);
    }

    @Deprecated
    public static ItemDockBarBinding inflate(LayoutInflater inflater, Object component) {
        return (ItemDockBarBinding) ViewDataBinding.inflateInternal(inflater, LayoutRes.item_dock_bar, null, false, component);
    }

    @Deprecated
    public static ItemDockBarBinding bind(View view, Object component) {
        // The view's tag must match the item_dock_bar tag, or the mapper throws.
        return (ItemDockBarBinding) bind(component, view, LayoutRes.item_dock_bar);
    }
}
