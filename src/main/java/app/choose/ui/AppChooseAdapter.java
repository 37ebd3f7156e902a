/*
 * Shows apps grouped under category headers in a RecyclerView and lets the user pick apps, with at
 * most four selected at once. buildItems flattens the categories into header and app rows. The
 * item count, view types and binding each rebuild that flat list from the current categories. Each
 * app row is bound with whether its unique id is in the selected set. Tapping an unselected row
 * dims it, marks it clicked and passes its AppInfo to the onItemClick function. The owner replaces
 * the categories or selected ids through updateData or updateSelection, and each of these rebinds
 * every row.
 */
package app.choose.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.textview.COUITextView;
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo;
import com.oplus.obteRo.workbench.utils.AnimationInterpolators;
import com.oplus.obteRo.workbench.utils.CommonAnimUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import res.R;

public final class AppChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final AppChooseAdapterCompanion Companion = new AppChooseAdapterCompanion(null);
    private final Function1<? super AppInfo, ?> onItemClick;
    private List<CategoryItem> categories;
    /**
     * Ids of chosen apps, matched against AppInfo.getUniqueId. The adapter never adds to this set
     * itself, so the four-app limit counts whatever set was last passed in.
     */
    private Set<String> selectedIds;
    private final Context context;
    /**
     * Weak reference to the last limit toast, so a later tap can cancel it without the adapter
     * keeping the toast alive; it stays null until the first toast.
     */
    private WeakReference<Toast> toastRef = null;

    public static final class AppChooseAdapterCompanion {
        private AppChooseAdapterCompanion() {
        }

        public AppChooseAdapterCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Row holder for one app: bind sets up its look and listeners, selectApp runs on tap, and
     * onTouch plays press feedback while the row can still be selected.
     */
    public static final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        public static final AppViewHolderCompanion Companion = new AppViewHolderCompanion(null);
        private final AppChooseAdapter adapter;
        private final ImageView checkView;
        /**
         * True once the row is selected, either through bind or through a tap. It blocks repeat
         * taps and press animations until the row is bound again as unselected.
         */
        private boolean clicked;
        private final ImageView iconView;
        private final COUITextView nameView;
        private final Function1<? super AppInfo, ?> onItemClickCallback;

        public static final class AppViewHolderCompanion {
            private AppViewHolderCompanion() {
            }

            public AppViewHolderCompanion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }
        }

        /**
         * The item layout must contain app_icon, app_name and app_check. requireNonNull throws
         * when the holder is created if any of them is missing, not later at bind time.
         */
        public AppViewHolder(View view, AppChooseAdapter adapter, Function1<? super AppInfo, ?> onItemClickCallback) {
            super(view);
            this.adapter = adapter;
            this.onItemClickCallback = onItemClickCallback;
            View icon = view.findViewById(R.id.app_icon);
            Objects.requireNonNull(icon);
            this.iconView = (ImageView) icon;
            View name = view.findViewById(R.id.app_name);
            Objects.requireNonNull(name);
            this.nameView = (COUITextView) name;
            View check = view.findViewById(R.id.app_check);
            Objects.requireNonNull(check);
            this.checkView = (ImageView) check;
        }

        private static final void onItemClicked(AppViewHolder holder, AppInfo appInfo, Context context, View view) {
            holder.selectApp(appInfo, context);
        }

        /**
         * Taps are ignored while clicked is set. When four ids are already selected, for example
         * {a, b, c, d}, a fifth tap only shows the toast and never reaches the callback.
         */
        private final void selectApp(AppInfo appInfo, Context context) {
            if (this.clicked) {
                return;
            }
            // At most four apps can be selected
            if (AppChooseAdapter.getSelectedIds(this.adapter).size() >= 4) {
                this.adapter.showLimitToast(context);
                return;
            }
            // clicked and the disabled state are set before the callback runs. A disabled view
            // performs no click, so a second tap during the 340 ms fade is dropped.
            this.clicked = true;
            this.itemView.setEnabled(false);
            // This matches the look bind gives a selected item.
            this.checkView.setVisibility(View.GONE);
            ViewPropertyAnimator animate = this.itemView.animate();
            animate.alpha(0.3f);
            animate.setDuration(340L);
            animate.setInterpolator(AnimationInterpolators.INSTANCE.getDecelerateInterpolator());
            animate.start();
            // The callback runs at once while the fade continues. Later binds see a changed
            // selection only after the owner calls updateSelection or updateData.
            this.onItemClickCallback.invoke(appInfo);
        }

        /**
         * Holders are reused for different apps, so every call resets clicked, the enabled state,
         * check visibility and alpha from selected. Both listeners are also replaced, so that they
         * capture the new appInfo.
         */
        public final void bind(final AppInfo appInfo, boolean selected, final Context context) {
            this.clicked = selected;
            this.itemView.setEnabled(!selected);
            if (selected) {
                this.checkView.setVisibility(View.GONE);
                this.itemView.setAlpha(0.3f);
            } else {
                this.checkView.setVisibility(View.VISIBLE);
                this.itemView.setAlpha(1.0f);
            }
            this.iconView.setImageBitmap(appInfo.getIcon());
            this.nameView.setText(appInfo.getName());
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppChooseAdapter.AppViewHolder.onItemClicked(AppChooseAdapter.AppViewHolder.this, appInfo, context, view);
                }
            });
            this.itemView.setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Integer action;
            if (!this.clicked) {
                if (motionEvent != null) {
                    action = Integer.valueOf(motionEvent.getAction());
                } else {
                    action = null;
                }
                if (action != null && action.intValue() == 0) {
                    View itemView = this.itemView;
                    CommonAnimUtil.performPressAnim(itemView).start();
                } else if ((action != null && action.intValue() == 1) || (action != null && action.intValue() == 3)) {
                    View itemView2 = this.itemView;
                    CommonAnimUtil.performCancelAnim(itemView2).start();
                }
            }
            return false;
        }
    }

    /**
     * Pairs a header title with its apps. equals and hashCode both use the two fields, and the
     * hash weights the title by 31.
     */
    public static final class CategoryItem {
        private final List<AppInfo> appList;
        private final String categoryName;

        public CategoryItem(String categoryName, List<AppInfo> appList) {
            this.categoryName = categoryName;
            this.appList = appList;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CategoryItem)) {
                return false;
            }
            CategoryItem categoryItem = (CategoryItem) obj;
            if (Objects.equals(this.categoryName, categoryItem.categoryName) && Objects.equals(this.appList, categoryItem.appList)) {
                return true;
            }
            return false;
        }

        public final List<AppInfo> getAppList() {
            return this.appList;
        }

        public final String getCategoryName() {
            return this.categoryName;
        }

        public int hashCode() {
            return this.appList.hashCode() + (this.categoryName.hashCode() * 31);
        }

        public String toString() {
            return "CategoryItem(categoryName=" + this.categoryName + ", appList=" + this.appList + ")";
        }
    }

    /**
     * The inflated view itself is cast to TextView, so the root of the header layout must be a
     * TextView or construction throws ClassCastException.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public HeaderViewHolder(View view) {
            super(view);
            this.textView = (TextView) view;
        }

        public final TextView getTextView() {
            return this.textView;
        }
    }

    public AppChooseAdapter(List<CategoryItem> categoryData, Set<String> selectedAppIds, Context context, Function1<? super AppInfo, ?> onItemClick) {
        this.categories = categoryData;
        this.selectedIds = selectedAppIds;
        this.context = context;
        this.onItemClick = onItemClick;
    }

    // Flattens the categories into (view type, item) pairs: 0 = header, 1 = app
    private final List<Pair<Integer, Object>> buildItems() {
        // Example: category A with two apps and category B with one give [header A, app, app,
        // header B, app]. That is five rows, and position 3 is a header.
        ArrayList items = new ArrayList();
        for (CategoryItem categoryItem : this.categories) {
            items.add(new Pair(0, categoryItem.getCategoryName()));
            for (AppInfo appInfo : categoryItem.getAppList()) {
                items.add(new Pair(1, appInfo));
            }
        }
        return items;
    }

    public static final Set getSelectedIds(AppChooseAdapter appChooseAdapter) {
        return appChooseAdapter.selectedIds;
    }

    /**
     * Cancelling the previous toast stops repeated taps from queueing toasts. The limit 4 is
     * passed both as the plural count and as the format argument.
     */
    public final void showLimitToast(Context context) {
        if (context == null) {
            return;
        }
        WeakReference<Toast> weakReference = this.toastRef;
        if (weakReference != null) {
            Toast toast = weakReference.get();
            if (toast != null) {
                toast.cancel();
            }
        }
        Toast toast = Toast.makeText(context, context.getResources().getQuantityString(R.plurals.app_limit_message, 4, Integer.valueOf(4)), Toast.LENGTH_SHORT);
        toast.show();
        this.toastRef = new WeakReference<>(toast);
    }

    @Override
    public int getItemCount() {
        // The count includes header rows and is rebuilt from the current categories on each call.
        return buildItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        List<Pair<Integer, Object>> buildItems = buildItems();
        // Positions past the end fall back to the app type 1.
        if (position < buildItems.size()) {
            return buildItems.get(position).getFirst().intValue();
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<Pair<Integer, Object>> buildItems = buildItems();
        if (position >= buildItems.size()) {
            return;
        }
        if (holder instanceof HeaderViewHolder) {
            Object item = buildItems.get(position).getSecond();
            // A header row whose item is not a String shows empty text.
            String str = item instanceof String ? (String) item : null;
            if (str == null) {
                str = "";
            }
            ((HeaderViewHolder) holder).getTextView().setText(str);
            return;
        }
        if (holder instanceof AppViewHolder) {
            Object item = buildItems.get(position).getSecond();
            // A row whose item is not an AppInfo is skipped, and the holder keeps its previous
            // content.
            AppInfo appInfo = item instanceof AppInfo ? (AppInfo) item : null;
            if (appInfo == null) {
                return;
            }
            ((AppViewHolder) holder).bind(appInfo, this.selectedIds.contains(appInfo.getUniqueId()), this.context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 0 gets a header. Every other type, including the fallback 1, gets an app
        // holder that shares this adapter and onItemClick.
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_header, parent, false);
            Objects.requireNonNull(headerView);
            return new HeaderViewHolder(headerView);
        }
        View appView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        Objects.requireNonNull(appView);
        return new AppViewHolder(appView, this, this.onItemClick);
    }

    /**
     * Both references are stored as given. notifyDataSetChanged rebinds every row, so rows dimmed
     * by a tap are reset to match the new set.
     */
    public final void updateData(List<CategoryItem> newCategoryData, Set<String> newSelectedAppIds) {
        this.selectedIds = newSelectedAppIds;
        this.categories = newCategoryData;
        notifyDataSetChanged();
    }

    /**
     * Keeps the categories and replaces only the selected set. A tapped app stays dimmed after the
     * rebind only if its id is in the new set.
     */
    public final void updateSelection(Set<String> newSelectedAppIds) {
        this.selectedIds = newSelectedAppIds;
        notifyDataSetChanged();
    }
}
