/*
 * Pager footer preference whose summary text starts with a tappable link that opens the phone
 * dialer with no number filled in. On each bind it rebuilds the span and colors it with the link
 * color, without an underline.
 */
package com.oplus.obteRo;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPagerFooterPreference;

import androidx.core.content.ContextCompat;

public class ObteRoPagerFooterPreference extends COUIPagerFooterPreference {

    public ObteRoPagerFooterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // If the layout has no summary view, binding leaves the footer's text unchanged.
        TextView viewByHolder = (TextView) holder.findViewById(android.R.id.summary);
        if (null != viewByHolder) {
            String wholeTXT = getContext().getString(R.string.coui_pager_footer_no_network_desc);
            SpannableString spanTXT = new SpannableString(wholeTXT);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // ACTION_DIAL with no data opens the dialer screen empty; the user still has
                    // to place the call.
                    Intent goTo = new Intent(Intent.ACTION_DIAL);
                    getContext().startActivity(goTo);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The draw state is overridden so the link uses the app's link color and shows
                    // no underline.
                    ds.setColor(ContextCompat.getColor(getContext(), ColorIds.linkText));
                    ds.setUnderlineText(false);
                }
            };
            // 前6个字符可点击，打开拨号界面
            spanTXT.setSpan(clickSpan, 0, Math.min(6, wholeTXT.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewByHolder.setText(spanTXT);
            viewByHolder.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight keeps a tap from painting a colored background behind the
            // link.
            viewByHolder.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }
    }
}
