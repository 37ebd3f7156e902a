/*
 * Adapter over a copied list of guide items that inflates one list-item layout per row. Each
 * holder looks up an icon, a title and a subtitle view once. Binding hands the row's item to
 * GuideItemHelper.checkItem. The width and margin setters store their values and then invalidate
 * every row so the list rebinds.
 */
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dialogres.Ids;
import dialogres.Layouts;
import helper.GuideItemHelper;

class GuideItemAdapter extends RecyclerView.Adapter<GuideItemAdapter.ItemViewHolder> {
    /**
     * Copied in the constructor, so later changes to the caller's list don't affect the count or
     * the bound items.
     */
    private final List items;
    private final Context context;
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    /**
     * The margins and width keep these defaults (bottom margin 16, width 328) until setMargins or
     * setItemWidth replaces them.
     */
    private int marginBottom = 16;
    private int itemWidth = 328;

    GuideItemAdapter(Context context, List items) {
        this.context = context;
        this.items = new ArrayList(items);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets RecyclerView attach the row itself
        // while layout params still resolve against the parent.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(Layouts.guide_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        GuideItemHelper.checkItem(items.get(position));
        throw null;
    }
    
    /**
     * Stores the item width and refreshes the list.
     * 
     * @param width width
     */
    void setItemWidth(int width) {
        this.itemWidth = width;
        // Every visible row is rebound so the new width can apply to all of them.
        notifyDataSetChanged();
    }
    
    /**
     * Stores the item margins and refreshes the list.
     * 
     * @param left left margin
     * @param top top margin
     * @param right right margin
     * @param bottom bottom margin
     */
    void setMargins(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
        // A single notify covers all four margins, so rows rebind once per call.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's three views so binding doesn't search the view tree again.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;

        ItemViewHolder(View view) {
            super(view);
            icon = view.findViewById(Ids.guide_item_icon);
            title = view.findViewById(Ids.guide_item_title);
            subtitle = view.findViewById(Ids.guide_item_subtitle);
        }
    }
}
