/*
 * Adapts a BaseBindingViewHolder to RecyclerView by wrapping its item view and forwarding bind.
 */
package viewholder;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseBindingViewHolder;

import com.oplus.obteRo.common.mvvm.vm.BaseVM;

/** The RecyclerView holder of a BaseBindingViewHolder row. */
public class BindingViewHolder extends RecyclerView.ViewHolder {
    private final BaseBindingViewHolder holder;

    public BindingViewHolder(BaseBindingViewHolder holder) {
        super(holder.getItemView());
        this.holder = holder;
    }

    /** Binds the item's view model and applies the bindings at once. */
    public void bind(BaseVM vm) {
        holder.bind(vm);
        // Without this, the binding would apply on the next frame, after RecyclerView has already
        // measured the row with stale data.
        holder.getBinding().executePendingBindings();
    }
}
