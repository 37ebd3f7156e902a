/*
 * Settings preference that shows the riding-mode description through a custom layout. When the
 * device check DeviceUtils.isSupportedNvId fails, binding fills the text view with a prefix plus a
 * description, and the description part is a tappable span that opens SupportAppActivity. Clicks
 * are throttled, and the span is replaced on each bind and released in onDetached.
 */
package com.oplus.obteRo;

import app.obtero.ClickThrottle;
import app.obtero.DeviceUtils;
import app.obtero.PressableLinkMovement;
import app.obtero.PressableSpan;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPreference;

import androidx.core.content.ContextCompat;

/**
 * 骑行模式描述信息偏好项，末尾的可点击文字打开支持应用页面
 */
public class ObteRoDescriptionPreference extends COUIPreference {

    private PressableSpan clickSpan;
    private static final String TAG = "ObteRoDescriptionPreference";

    public ObteRoDescriptionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_description);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // When the check passes, the layout's own text is left as it is and no span is attached.
        if (!DeviceUtils.isSupportedNvId()) {
            TextView viewByHolder = (TextView) holder.findViewById(R.id.id_view_dq);
            if (null != viewByHolder) {
                String wholeTXT = getContext().getString(R.string.pref_summary_prefix)
                        + getContext().getString(R.string.rider_mode_description_one);
                SpannableString spanTXT = new SpannableString(wholeTXT);

                // The span starts right after the prefix and runs to the end, so it covers exactly
                // the appended description; for example, a 5-character prefix and a 20-character
                // description give 5 to 25.
                int start = getContext().getString(R.string.pref_summary_prefix).length();
                int end = wholeTXT.length();
                // Each rebind builds a new span, so the old one has its pressed state cleared
                // first.
                if (clickSpan != null) {
                    clickSpan.clearPressed();
                }
                clickSpan = new PressableSpan(getContext()) {
                    @Override
                    public void onClick(View widget) {
                        // Clicks that ClickThrottle marks as too fast are ignored, so repeated
                        // taps do not open several support pages.
                        if (!ClickThrottle.isFastClickLong()) {
                            Log.d(TAG, "click query support app");
                            Intent intent = new Intent(ObteRoDescriptionPreference.this.getContext(), SupportAppActivity.class);
                            ObteRoDescriptionPreference.this.getContext().startActivity(intent);
                        }
                    }
                };
                spanTXT.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewByHolder.setText(spanTXT);
                viewByHolder.setMovementMethod(PressableLinkMovement.getInstance());
                // A transparent highlight keeps a tap from painting a colored background behind
                // the link.
                viewByHolder.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            }

        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // Releases the span when the preference leaves the hierarchy, so no pressed state remains
        // on it.
        if (clickSpan != null) {
            clickSpan.clearPressed();
            clickSpan = null;
        }
    }
}
