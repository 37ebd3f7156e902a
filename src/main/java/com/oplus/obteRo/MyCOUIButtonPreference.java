/*
 * A preference row whose layout holds a COUIButton. The constructor reads the text, text size and
 * two colors from XML attributes, and onBindViewHolder copies them to the button on each bind.
 * Each setter changes its field and calls notifyChanged only when the value differs, which makes
 * the list rebind the row. Button clicks go through one fixed listener that forwards to the
 * OnButtonClickListener set later.
 */
package com.oplus.obteRo;

import preferenceres.PreferenceAttrs;
import preferenceres.PreferenceStyles;
import preferenceres.PreferenceStyleables;
import preferenceres.PreferenceViewIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.preference.COUIButtonPreference;
import com.garberex.appcompat.preference.COUIPreference;

public class MyCOUIButtonPreference extends COUIPreference {
    private View.OnClickListener buttonClickListener;
    private COUIButtonPreference.OnButtonClickListener clickListener;
    private DisplayMetrics displayMetrics;
    private int drawableColor;
    private CharSequence text;
    private int textColor;
    private int textSize;

    public MyCOUIButtonPreference(Context context) {
        this(context, null);
    }

    /**
     * Defaults to the button preference style attribute, and the three-argument constructor to the
     * buttonPreference style resource, so XML inflation picks up the themed defaults.
     */
    public MyCOUIButtonPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, PreferenceAttrs.buttonPreferenceStyle);
    }

    public MyCOUIButtonPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, PreferenceStyles.buttonPreference);
    }

    public MyCOUIButtonPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // Created once per instance and reads clickListener at click time, so setClickListener
        // needs no rebind; with no listener set, the click is ignored.
        this.buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyCOUIButtonPreference.this.clickListener != null) {
                    MyCOUIButtonPreference.this.clickListener.onButtonClick();
                }
            }
        };
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, PreferenceStyleables.buttonPreference, defStyleAttr, defStyleRes);
        this.text = typedArray.getText(PreferenceStyleables.buttonPreferenceText);
        // Text size defaults to 14 when absent. Colors default to 0, which onBindViewHolder treats
        // as unset and skips, so the button keeps its own color and a color value of exactly 0 can
        // never be applied.
        this.textSize = typedArray.getInt(PreferenceStyleables.buttonPreferenceTextSize, 14);
        this.textColor = typedArray.getColor(PreferenceStyleables.buttonPreferenceTextColor, 0);
        this.drawableColor = typedArray.getColor(PreferenceStyleables.buttonPreferenceDrawableColor, 0);
        // Kept so the 150 dp maximum width can be converted to pixels at bind time.
        this.displayMetrics = context.getResources().getDisplayMetrics();
        typedArray.recycle();
    }

    public CharSequence getText() {
        return this.text;
    }

    public int getDrawableColor() {
        return this.drawableColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // A layout without this id binds as a plain COUIPreference.
        COUIButton button = (COUIButton) holder.findViewById(PreferenceViewIds.button);
        if (button != null) {
            button.setText(getText());
            button.setTextSize(getTextSize());
            if (getTextColor() != 0) {
                button.setTextColor(getTextColor());
            }
            if (getDrawableColor() != 0) {
                button.setDrawableColor(getDrawableColor());
            }
            button.setOnClickListener(this.buttonClickListener);
            // Caps the button at 150 dp (for example, 450 px at density 3.0) and cuts longer text
            // with an ellipsis at the end.
            button.setMaxWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150.0f, this.displayMetrics));
            button.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public int getTextSize() {
        return this.textSize;
    }

    /**
     * TextUtils.equals compares content and treats two nulls as equal, so setting equal text
     * causes no rebind.
     */
    public void setText(CharSequence charSequence) {
        if (!TextUtils.equals(charSequence, this.text)) {
            this.text = charSequence;
            notifyChanged();
        }
    }

    public void setDrawableColor(int color) {
        if (this.drawableColor != color) {
            this.drawableColor = color;
            notifyChanged();
        }
    }

    public void setClickListener(COUIButtonPreference.OnButtonClickListener listener) {
        this.clickListener = listener;
    }

    public void setTextColor(int color) {
        if (this.textColor != color) {
            this.textColor = color;
            notifyChanged();
        }
    }
}
