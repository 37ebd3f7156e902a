/*
 * View holder that inflates the dock bar item layout and binds a DockBarItemVM to it through the
 * generated data-binding class. Binding goes through the generic bind, which narrows the view
 * model before handing it to the binding.
 */
package app.ui;

import android.content.Context;
import android.view.ViewGroup;

import base.BaseBindingViewHolder;

import com.oplus.obteRo.common.mvvm.vm.BaseVM;
import com.oplus.obteRo.workbench.databinding.ItemDockBarBinding;
import com.oplus.obteRo.workbench.dockbar.DockBarItemVM;

import kotlin.jvm.internal.Intrinsics;

import res.LayoutRes;

public final class DockBarViewHolder extends BaseBindingViewHolder {
    public DockBarViewHolder(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.item_dock_bar;
    }

    protected void bindDockBarItem(DockBarItemVM data) {
        Intrinsics.checkNotNullParameter(data, "data");
        ((ItemDockBarBinding) getBinding()).setViewModel(data);
    }

    @Override
    public void bind(BaseVM vm) {
        // The cast means only DockBarItemVM instances can be bound; any other BaseVM throws
        // ClassCastException.
        bindDockBarItem((DockBarItemVM) vm);
    }
}
