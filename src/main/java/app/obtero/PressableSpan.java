/*
 * Clickable text span whose color reflects a pressed flag: updateDrawState paints the theme accent
 * color, blended with white at 0.7 while pressed, and never underlines. Subclasses supply onClick;
 * the movement method sets the flag and invalidates the view so the new color is drawn.
 */
package app.obtero;

import ui.ColorUtil;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import res.ThemeAttrs;

public abstract class PressableSpan extends ClickableSpan {

    private boolean pressed = false;
    private final Context context;

    public PressableSpan(Context context) {
        this.context = context;
    }

    public void clearPressed() {
        pressed = false;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public abstract void onClick(View view);

    @Override
    public void updateDrawState(TextPaint ds) {
        if (pressed) {
            int linkColor = ColorUtil.getAttrColor(context, ThemeAttrs.ACCENT_COLOR_ATTR, 2);
            ds.setColor(ColorUtils.blendColors(linkColor, Color.WHITE, 0.7f));
        } else {
            ds.setColor(ColorUtil.getAttrColor(context, ThemeAttrs.ACCENT_COLOR_ATTR, 2));
        }
        ds.setUnderlineText(false);
    }
}
