/*
 * Typed handle for the fragment_dock_bar_view layout, exposing its single RecyclerView. The
 * inflate and bind overloads without a component fill in the default component and reach
 * ViewDataBinding with this layout's id.
 */
package com.oplus.obteRo.workbench.databinding;

import res.LayoutRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentDockBarViewBinding extends ViewDataBinding {
    /**
     * The only view this layout exposes to callers.
     */
    public final RecyclerView dockBarView;

    public static FragmentDockBarViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * No parent and not attached. The caller places the returned root.
     */
    public static FragmentDockBarViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDockBarViewBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    protected FragmentDockBarViewBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView dockBarView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dockBarView = dockBarView;
    }

    @Deprecated
    public static FragmentDockBarViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The layout id given here decides which binding the library builds, which makes the cast
        // valid.
        return (FragmentDockBarViewBinding) ViewDataBinding.inflateInternal(inflater, LayoutRes.fragment_dock_bar_view, root, attachToRoot, component);
    }

    @Deprecated
    public static FragmentDockBarViewBinding inflate(LayoutInflater inflater, Object component) {
        return (FragmentDockBarViewBinding) ViewDataBinding.inflateInternal(inflater, LayoutRes.fragment_dock_bar_view, null, false, component);
    }

    @Deprecated
    public static FragmentDockBarViewBinding bind(View view, Object component) {
        // The view's tag must be the fragment_dock_bar_view tag, or the mapper throws.
        return (FragmentDockBarViewBinding) bind(component, view, LayoutRes.fragment_dock_bar_view);
    }
}
