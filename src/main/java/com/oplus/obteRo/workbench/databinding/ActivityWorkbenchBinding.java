/*
 * Typed handle for the activity_workbench layout: it holds final references to the ten views that
 * layout exposes by id. The static inflate and bind overloads without a component pass the
 * library's default component on to the deprecated overloads. Those call ViewDataBinding with the
 * activity_workbench layout id, and the library then goes through the registered mapper to build
 * the concrete binding.
 */
package com.oplus.obteRo.workbench.databinding;

import res.LayoutRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.garberex.appcompat.textview.COUITextView;
import com.oplus.obteRo.workbench.main.TaskContainerView;

public abstract class ActivityWorkbenchBinding extends ViewDataBinding {
    /**
     * Each view field is assigned once, by the constructor, from the array a subclass collects
     * when it maps the inflated layout.
     */
    public final ConstraintLayout container;
    public final LinearLayout contentAppExit;
    public final COUICardListSelectedItemLayout dockBarContainer;
    public final ImageView imgAppExitIcon;
    public final FrameLayout loadingOverlay;
    public final ImageView loadingOverlayIcon;
    public final TaskContainerView mainContainer;
    public final COUITextView txtAppExit;
    public final COUIButton txtAppExitBtn;
    public final COUITextView txtAppExitMsg;

    /**
     * Whether the new root is attached to root depends on attachToRoot.
     */
    public static ActivityWorkbenchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and without attaching, so the caller adds the returned root view
     * itself.
     */
    public static ActivityWorkbenchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds an already inflated view. Its tag must match the activity_workbench tag, or the mapper
     * throws.
     */
    public static ActivityWorkbenchBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Arguments follow the field order, and each is stored exactly as passed.
     */
    protected ActivityWorkbenchBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout container, LinearLayout contentAppExit, COUICardListSelectedItemLayout dockBarContainer, ImageView imgAppExitIcon, FrameLayout loadingOverlay, ImageView loadingOverlayIcon, TaskContainerView mainContainer, COUITextView txtAppExit, COUIButton txtAppExitBtn, COUITextView txtAppExitMsg) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.contentAppExit = contentAppExit;
        this.dockBarContainer = dockBarContainer;
        this.imgAppExitIcon = imgAppExitIcon;
        this.loadingOverlay = loadingOverlay;
        this.loadingOverlayIcon = loadingOverlayIcon;
        this.mainContainer = mainContainer;
        this.txtAppExit = txtAppExit;
        this.txtAppExitBtn = txtAppExitBtn;
        this.txtAppExitMsg = txtAppExitMsg;
    }

    @Deprecated
    public static ActivityWorkbenchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Casts the result to this type, because the layout id passed here selects the workbench
        // binding.
        return (ActivityWorkbenchBinding) ViewDataBinding.inflateInternal(inflater, LayoutRes.activity_workbench, root, attachToRoot, component);
    }

    @Deprecated
    public static ActivityWorkbenchBinding inflate(LayoutInflater inflater, Object component) {
        return (ActivityWorkbenchBinding) ViewDataBinding.inflateInternal(inflater, LayoutRes.activity_workbench, null, false, component);
    }

    @Deprecated
    public static ActivityWorkbenchBinding bind(View view, Object component) {
        // Goes through ViewDataBinding.bind and then the mapper's tag check for
        // activity_workbench.
        return (ActivityWorkbenchBinding) bind(component, view, LayoutRes.activity_workbench);
    }
}
