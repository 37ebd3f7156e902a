/*
 * Draws one rounded separator bar between the item at a DockBarAdapter's last index and the item
 * before it. getItemOffsets widens the gap before that item by twice the spacing plus the bar
 * width, and onDraw places the bar spacing pixels past the preceding item's right edge, or before
 * its left edge in right-to-left layouts, centred vertically on the separator item. Any other
 * adapter gets neither offset nor bar.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import res.Colors;
import res.Dimens;

public final class RoundedSeparatorDecoration extends RecyclerView.ItemDecoration {
    private final RectF bounds;
    private final float cornerRadius;
    private final int offset;
    private final Paint paint;
    /**
     * Width of the bar in pixels.
     */
    private final int sideOffset;
    private final int spacing;
    /**
     * Height of the bar in pixels.
     */
    private final int thickness;
    private final int color;
    /**
     * Reused on every draw instead of allocating a rectangle per frame.
     */
    private final Rect tempRect;

    public RoundedSeparatorDecoration(Context context, int spacing) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.spacing = spacing;
        this.sideOffset = context.getResources().getDimensionPixelSize(Dimens.separator_width);
        this.thickness = context.getResources().getDimensionPixelSize(Dimens.separator_height);
        this.cornerRadius = context.getResources().getDimension(Dimens.separator_corner_radius);
        this.color = context.getResources().getColor(Colors.separator_color, context.getTheme());
        // Anti-aliasing keeps the rounded corners smooth.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        this.paint = paint;
        this.tempRect = new Rect();
        this.bounds = new RectF();
        // Example: spacing 8 and a bar 2 px wide give an offset of 18, leaving 8 px on each side
        // of the bar.
        this.offset = spacing * 2 + sideOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(outRect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        RecyclerView.Adapter adapter = parent.getAdapter();
        DockBarAdapter dockBarAdapter = adapter instanceof DockBarAdapter ? (DockBarAdapter) adapter : null;
        if (dockBarAdapter == null) {
            return;
        }
        // Leaves room for the separator before the item at the separator index.
        if (parent.getChildAdapterPosition(view) == dockBarAdapter.getLastIndex()) {
            // In right-to-left layout the gap goes on the right, so it stays between the two items.
            if (parent.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                outRect.right = this.offset;
            } else {
                outRect.left = this.offset;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        RecyclerView.Adapter adapter = parent.getAdapter();
        DockBarAdapter dockBarAdapter = adapter instanceof DockBarAdapter ? (DockBarAdapter) adapter : null;
        if (dockBarAdapter == null) {
            return;
        }
        int lastIndex = dockBarAdapter.getLastIndex();
        // Nothing is drawn for index 0, where no item precedes the separator, or for an index not
        // below the item count.
        if (lastIndex <= 0 || lastIndex >= dockBarAdapter.getItemCount()) {
            return;
        }
        int childCount = parent.getChildCount();
        View view = null;
        View nextView = null;
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            int childAdapterPosition = parent.getChildAdapterPosition(childAt);
            if (childAdapterPosition == lastIndex - 1) {
                view = childAt;
            } else if (childAdapterPosition == lastIndex) {
                nextView = childAt;
            }
        }
        // Only attached children were scanned, so the bar is drawn only while both neighbouring
        // items are laid out.
        if (view == null) {
            return;
        }
        if (nextView == null) {
            return;
        }
        // Vertical centre of the separator item in parent coordinates; for example, top 10 and
        // height 40 give 30.
        int top = (nextView.getHeight() / 2) + nextView.getTop();
        if (parent.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // In right-to-left layout the bar ends spacing pixels left of the preceding item and
            // extends sideOffset further left.
            this.tempRect.right = view.getLeft() - this.spacing;
            Rect rect = this.tempRect;
            rect.left = rect.right - this.sideOffset;
        } else {
            this.tempRect.left = view.getRight() + this.spacing;
            Rect rect = this.tempRect;
            rect.right = rect.left + this.sideOffset;
        }
        // Integer halving: thickness 3 gives top − 1 to top + 1, a bar 2 px tall.
        this.tempRect.top = top - (this.thickness / 2);
        this.tempRect.bottom = top + (this.thickness / 2);
        // Copied into the RectF because drawRoundRect takes float bounds.
        this.bounds.set(this.tempRect);
        canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.paint);
    }
}
