/*
 * Inflates the subclass's layout in the constructor without attaching it to the parent. It exposes
 * the binding, its root view and a typed cast of the binding.
 */
package base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.obteRo.common.mvvm.vm.BaseVM;

/**
 * A list row built from a data-binding layout: the subclass names the layout and binds its view
 * model into the binding.
 */
public abstract class BaseBindingViewHolder {
    private final ViewDataBinding binding;

    public BaseBindingViewHolder(Context context, ViewGroup viewGroup) {
        // getLayoutId runs inside the superclass constructor, before the subclass fields are set,
        // so it must not depend on any of them.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutId(), viewGroup, false);
    }

    protected abstract int getLayoutId();

    public abstract void bind(BaseVM vm);

    public ViewDataBinding getBinding() {
        return binding;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewDataBinding> T binding() {
        // The cast is unchecked, so asking for the wrong binding type fails only where the result
        // is used, with a ClassCastException.
        return (T) binding;
    }

    public View getItemView() {
        return binding.getRoot();
    }
}
