/*
 * Works in two steps. requestHighlight finds the adapter position of the key, scrolls there and
 * marks that row changed. onBindViewHolder then flashes the row when that position is bound.
 * highlightRequested turns true on the first successful request, and highlightPosition is reset on
 * the first matching bind, so neither the scroll nor the flash repeats. isHighlightRequested
 * exposes the flag for the fragment to save.
 */
package highlight;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The preference list's adapter that, once asked, scrolls to the row with a given key and
 * flashes it. The flash happens once per screen: the "requested" state is saved by the fragment
 * (key "android:preference_highlighted") and handed back on recreation.
 */
public class PreferenceHighlighter extends PreferenceGroupAdapter {
    private static final long FLASH_DURATION_MS = 1500L;
    private static final int FLASH_COLOR = Color.argb(0x55, 0x1F, 0x6F, 0xE5);

    private final String highlightKey;
    private boolean highlightRequested;
    private int highlightPosition = RecyclerView.NO_POSITION;

    public PreferenceHighlighter(PreferenceScreen preferenceScreen, String highlightKey, boolean alreadyHighlighted) {
        super(preferenceScreen);
        this.highlightKey = highlightKey;
        // Passing true, the restored state, makes requestHighlight do nothing from the start.
        this.highlightRequested = alreadyHighlighted;
    }

    public boolean isHighlightRequested() {
        return highlightRequested;
    }

    /**
     * Scrolls the list to the keyed row and flashes it. Does nothing without a key, when the key
     * is not in the list (yet), or when the highlight was already done.
     */
    public void requestHighlight(View root, RecyclerView listView) {
        if (highlightRequested || root == null || listView == null || TextUtils.isEmpty(highlightKey)) {
            return;
        }
        // A negative position means the key is not in the adapter yet; the request then stays
        // open, and a later call can still succeed.
        int position = getPreferenceAdapterPosition(highlightKey);
        if (position < 0) {
            return;
        }
        highlightRequested = true;
        highlightPosition = position;
        listView.smoothScrollToPosition(position);
        // notifyItemChanged forces a rebind even when the row is already on screen, which gives
        // onBindViewHolder its chance to flash it.
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position == highlightPosition) {
            // The position is cleared before flashing, so a later rebind of the same position,
            // such as after scrolling away and back, does not flash again.
            highlightPosition = RecyclerView.NO_POSITION;
            flash(holder.itemView);
        }
    }

    private void flash(View itemView) {
        // The original drawable is kept and restored at the end, because setBackgroundColor
        // replaces the background on every frame.
        Drawable original = itemView.getBackground();
        // Fades from FLASH_COLOR, at about one third opacity (0x55 of 0xFF), to fully transparent
        // over 1.5 s.
        ValueAnimator animator = ValueAnimator.ofArgb(FLASH_COLOR, Color.TRANSPARENT);
        animator.setDuration(FLASH_DURATION_MS);
        animator.addUpdateListener(a -> itemView.setBackgroundColor((int) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                itemView.setBackground(original);
            }
        });
        animator.start();
    }
}
