// Stand-in for the vendor UI library's COUIPopupListWindow (com.garberex.appcompat.poplist): a
// popup menu of PopupListItems anchored to a view, here Android's ListPopupWindow with a list
// adapter that shows each item's icon and title and greys out the disabled ones.
package com.garberex.appcompat.poplist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class COUIPopupListWindow extends ListPopupWindow {
    private final Context context;
    private final List<PopupListItem> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();

    public COUIPopupListWindow(Context context) {
        super(context);
        this.context = context;
        setAdapter(adapter);
        setModal(true);
    }

    /** Sets the entries. */
    public void setItemList(List<PopupListItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /** The entries. */
    public List<PopupListItem> getItemList() {
        return items;
    }

    /** Whether a touch outside the popup dismisses it. */
    public void setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        setModal(dismissOnTouchOutside);
    }

    /** Shows the popup anchored to the view; with alignEnd it lines up with the view's end. */
    public void show(View anchor, boolean alignEnd) {
        setAnchorView(anchor);
        setContentWidth((int) (200 * context.getResources().getDisplayMetrics().density));
        setDropDownGravity(alignEnd ? Gravity.END : Gravity.START);
        show();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PopupListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return !items.get(position).isDisabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            PopupListItem item = items.get(position);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setCompoundDrawablePadding(pad);
            view.setText(item.getTitle());
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIconId(), 0, 0, 0);
            view.setEnabled(!item.isDisabled());
            view.setAlpha(item.isDisabled() ? 0.4f : 1f);
            return view;
        }
    }
}
