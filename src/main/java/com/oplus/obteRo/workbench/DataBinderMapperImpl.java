/*
 * Turns layout resource ids and root-view tags into the binding objects for this module's three
 * layouts, and hands any other layout to the four dependency mappers it lists. getDataBinder first
 * converts a layout resource id to a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. It
 * then checks that the root view's tag matches that layout's expected tag string before building
 * the matching binding implementation. getLayoutId and convertBrIdToString are the reverse
 * lookups: tag string to layout id, and numeric variable id to variable name.
 */
package com.oplus.obteRo.workbench;

import res.LayoutRes;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.obteRo.workbench.databinding.ActivityWorkbenchBindingImpl;
import com.oplus.obteRo.workbench.databinding.FragmentDockBarViewBindingImpl;
import com.oplus.obteRo.workbench.databinding.ItemDockBarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACTIVITYWORKBENCH = 1;
    private static final int LAYOUT_FRAGMENTDOCKBARVIEW = 2;
    private static final int LAYOUT_ITEMDOCKBAR = 3;
    /**
     * Keyed by layout resource id, holding 1 to 3. An unknown key reads back as 0, which is why
     * callers test for values of 0 or less.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.activity_workbench, LAYOUT_ACTIVITYWORKBENCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.fragment_dock_bar_view, LAYOUT_FRAGMENTDOCKBARVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.item_dock_bar, LAYOUT_ITEMDOCKBAR);
    }

    /**
     * Lookup from numeric variable id to name: 0 is "_all" and 1 is "viewModel".
     */
    private abstract static class BrNames {
        static final SparseArray namesByBrId = new SparseArray<>(2);

        static {
            namesByBrId.put(0, "_all");
            namesByBrId.put(1, "viewModel");
        }
    }

    /**
     * Lookup from root tag string to layout resource id, used by getLayoutId. Each tag has the
     * form "layout/<name>_0".
     */
    private abstract static class LayoutIds {
        static final HashMap idsByLayoutName = new HashMap<>(3);

        static {
            idsByLayoutName.put("layout/activity_workbench_0", Integer.valueOf(LayoutRes.activity_workbench));
            idsByLayoutName.put("layout/fragment_dock_bar_view_0", Integer.valueOf(LayoutRes.fragment_dock_bar_view));
            idsByLayoutName.put("layout/item_dock_bar_0", Integer.valueOf(LayoutRes.item_dock_bar));
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout this mapper does not own gives 0, so null is returned and another mapper from
        // collectDependencies can try it.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        // A tag is required before any tag comparison, even though the layout id already matched.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // For example, a view inflated from item_dock_bar must carry the tag
        // "layout/item_dock_bar_0" to get an ItemDockBarBindingImpl. Any other non-null tag throws
        // IllegalArgumentException, naming the tag received.
        switch (localizedLayoutId) {
            case LAYOUT_ACTIVITYWORKBENCH:
                if ("layout/activity_workbench_0".equals(tag)) {
                    return new ActivityWorkbenchBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_workbench is invalid. Received: " + tag);
            case LAYOUT_FRAGMENTDOCKBARVIEW:
                if ("layout/fragment_dock_bar_view_0".equals(tag)) {
                    return new FragmentDockBarViewBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_dock_bar_view is invalid. Received: " + tag);
            case LAYOUT_ITEMDOCKBAR:
                if ("layout/item_dock_bar_0".equals(tag)) {
                    return new ItemDockBarBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for item_dock_bar is invalid. Received: " + tag);
            default:
                return null;
        }
    }

    /**
     * Multi-root variant. It returns null for a null or empty array, for an unknown layout, or
     * when the first view already has a tag. It throws only when the layout is known and the first
     * view has no tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public List collectDependencies() {
        ArrayList result = new ArrayList(4);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.oplus.obteRo.common.DataBinderMapperImpl());
        result.add(new com.support.card.DataBinderMapperImpl());
        result.add(new com.support.component.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get gives null for any id other than 0 or 1.
        return (String) BrNames.namesByBrId.get(localId);
    }

    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // A null tag or an unregistered tag returns 0 instead of throwing.
        if (tag == null || (tmpVal = (Integer) LayoutIds.idsByLayoutName.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }
}
