/*
 * Draws a chip in layers: a background whose width moves between a collapsed and an expanded size,
 * ripple and stroke layers, an optional leading icon, text, an optional close icon and a hover
 * highlight, all painted in that order by draw. Widths add up paddings, icon space and measured
 * text, are clamped to the minimum and maximum dimensions, and are rebuilt by
 * updateSizeAndInvalidate whenever an input changes. Two spring animations run a progress value
 * from 0 to 10000. One grows the close icon and background and slides the text; the other blends
 * unchecked and checked colours. State changes pick colours from the checked and enabled flags and
 * report tint, typeface, text shift and size to a weakly held delegate.
 */
package com.garberex.appcompat.chip;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.BoringLayout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.text.BidiFormatter;

import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearance;
import com.oplus.graphics.OplusPathAdapter;

import animproperty.FloatProperty;
import chipres.ChipDimen;
import chipres.ChipStyleable;
import effect.ChipInvalidator;
import effect.ChipRipple;
import effect.ChipStroke;
import hover.HoverHelper;
import hoverstyle.ShapeDefaults;
import hoverstyle.StyleDefaults;
import app.logging.DebugLog;
import shapemode.PathMode;
import shapepath.PathRenderer;
import springanim.AnimationBase;
import springanim.SpringAnimator;
import springanim.SpringConfig;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Serves as the callback of its child icons, re-raising their invalidate and schedule requests as
 * its own. It is also the invalidator handed to the ripple layers.
 */
public class ChipDrawable extends Drawable implements Drawable.Callback, TextDrawableHelper.TextDrawableDelegate, ChipInvalidator {

	/**
	 * Evaluated once at class load; when false, debugPaint stays null and drawDebugLines draws
	 * nothing.
	 */
	private static final boolean DEBUG = DebugLog.debugEnabled || DebugLog.isLoggable("COUIChipDrawable", Log.DEBUG);
	/**
	 * Used as the starting state of a new chip, and by the disabled-colour setters, which treat a
	 * state that does not match it as disabled.
	 */
	private static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
	/**
	 * Reused by every baseline computation so drawing allocates nothing; drawDebugLines reads it
	 * after calculateTextAlignment has refilled it.
	 */
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	private final PointF textPosition = new PointF();
	/**
	 * Scratch rectangle shared by the draw and calculate helpers. Each helper overwrites it, so
	 * its contents hold only until the next helper runs; calculateTextAlignment relies on drawText
	 * having just filled it with the text rect.
	 */
	private final RectF chipRect = new RectF();
	/**
	 * Holds the close-icon ripple rectangle inside drawCloseIcon.
	 */
	private final RectF auxRect = new RectF();
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Single path reused by both shaped background modes. It is also handed to the path adapter in
	 * PathShape, and drawSmoothRoundRect clips to it after the adapter has added its shape.
	 */
	private final Path path = new Path();
	private final PathShape shape;
	private final TextDrawableHelper textHelper;
	/**
	 * Pixel offsets read from resources; only calculateHoverBounds uses them, to place the hover
	 * highlight beside the text or icon.
	 */
	private final int textStartOffset;
	private final int textTopOffset;
	private final ChipRipple rippleDrawable;
	private final ChipStroke strokeDrawable;
	private final ChipRipple closeRippleDrawable;
	private TextAppearance uncheckedTextAppearance;
	private TextAppearance checkedTextAppearance;
	private CharSequence text;
	private TextUtils.TruncateAt truncateAt;
	private Context context;
	private float textStartPadding;
	private float textEndPadding;
	private float chipStartPadding;
	private float chipEndPadding;
	private float iconStartPadding;
	private float iconTextSpacing;
	private float iconEndPadding;
	private float closeIconStartPadding;
	private float closeIconSize;
	private float closeIconTouchSize;
	/**
	 * One background colour for each combination of checked and enabled. updateState copies one of
	 * them into fillColor, or TintAnimation blends the two enabled ones.
	 */
	private int chipBackgroundColor;
	private int checkedBackgroundColor;
	private int disabledBackgroundColor;
	private int checkedDisabledBackgroundColor;
	/**
	 * Colour actually painted by the shaped backgrounds. It is always derived, either from the
	 * four colours above or from a tint animation step.
	 */
	private int fillColor;
	/**
	 * Tint colours follow the same four-way scheme; the current one is passed through applyTint to
	 * the delegate and to the text appearances.
	 */
	private int tintColor;
	private int checkedTintColor;
	private int disabledTintColor;
	private int checkedDisabledTintColor;
	private int currentTintColor;
	/**
	 * Enabled icons use iconTint or checkedIconTint, and disabled icons use secondary or
	 * checkedSecondary. The chosen colour is currentIconTintColor, which is applied only when
	 * iconTintable is set.
	 */
	private int iconTintColor;
	private int checkedIconTintColor;
	private int secondaryColor;
	private int checkedSecondaryColor;
	private int currentIconTintColor;
	/**
	 * Width with the close icon counted while it is visible or animating, clamped to the dimension
	 * limits; getIntrinsicWidth returns it.
	 */
	private int measuredWidth;
	private int minDimension;
	private int maxDimension;
	private int styleAttr;
	/**
	 * Cap on the measured text width. The attribute default is Integer.MAX_VALUE, so text is
	 * uncapped unless a value is set.
	 */
	private int maxTextWidth;
	private Paint debugPaint;
	/**
	 * A negative value, which is the attribute default of -1, means fully rounded: half the
	 * shorter side of the rect being drawn.
	 */
	private float cornerRadius;
	private float chipMinHeight;
	/**
	 * Zero or negative falls back to the chip icon's intrinsic size.
	 */
	private float iconSize;
	/**
	 * Chip width without and with close-icon space. Both stay at -1 until updateSize first runs.
	 */
	private float collapsedWidth;
	private float expandedWidth;
	/**
	 * Width of the background as currently drawn. -1 marks it stale, and the close icon animation
	 * writes intermediate values into it while it runs.
	 */
	private float cachedMinSize;
	/**
	 * Horizontal shift applied to the text while the close icon animates, so the text slides from
	 * its old centred place instead of jumping; the animation's end listener resets it to zero.
	 */
	private float textTranslateX;
	private float textTranslateY;
	/**
	 * Offset of the centred text from the start edge without the close icon (startInset) and with
	 * it (endInset); the rtl variants measure from the opposite edge. All are -1 until
	 * calculateInsets runs.
	 */
	private float startInset;
	private float endInset;
	private float rtlStartInset;
	private float rtlEndInset;
	private ChipDrawable.CloseIconAnimation closeIconAnimation;
	/**
	 * Held weakly so the drawable does not keep its host reachable; every notification calls get()
	 * and checks the result first.
	 */
	private WeakReference<ChipDrawable.ChipDelegate> delegateRef;
	private boolean checkable;
	private boolean checked;
	private boolean iconTintable;
	private boolean chipIconEnabled;
	/**
	 * When non-null, it replaces the shaped fill entirely and is drawn over the full bounds.
	 */
	private Drawable backgroundDrawable;
	/**
	 * Placeholder colour drawables until initAttributes replaces them with the themed drawables,
	 * which may be null.
	 */
	private Drawable chipIcon;
	private Drawable closeIcon;
	private CharSequence contentDescription;
	private boolean closeIconEnabled;
	private boolean textEnabled;
	/**
	 * Below 255, draw renders every layer into one offscreen layer at this alpha.
	 */
	private int alpha;
	/**
	 * State of the close icon, kept apart from the chip's own drawable state. The close ripple and
	 * the stateful close icon follow it.
	 */
	private int[] stateSet;
	/**
	 * Created lazily on the first check change while the chip is enabled and visible. From then
	 * on, check changes spring through it instead of switching colours at once.
	 */
	private ChipDrawable.TintAnimation tintAnimation;
	/**
	 * Created on the first call to setHoverEnabled(true).
	 */
	private HoverHelper hoverRipple;
	private boolean hoverEnabled;

	/**
	 * The order matters here. setState runs before the ripple, stroke and close ripple exist,
	 * which is why updateState null-checks them, and initAttributes runs last so theme values
	 * overwrite the defaults set here.
	 */
	private ChipDrawable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		debugPaint = null;
		collapsedWidth = -1.0F;
		expandedWidth = -1.0F;
		cachedMinSize = -1.0F;
		textTranslateX = 0.0F;
		textTranslateY = 0.0F;
		startInset = -1.0F;
		endInset = -1.0F;
		rtlStartInset = -1.0F;
		rtlEndInset = -1.0F;
		tintAnimation = null;
		closeIconAnimation = null;
		backgroundDrawable = null;
		chipIcon = new ColorDrawable(Color.GREEN);
		closeIcon = new ColorDrawable(Color.BLACK);
		checkable = false;
		checked = false;
		iconTintable = false;
		chipIconEnabled = true;
		measuredWidth = 0;
		minDimension = 0;
		maxDimension = Integer.MAX_VALUE;
		alpha = 255;
		hoverRipple = null;
		// An empty reference rather than null lets every caller use get() without first checking
		// the reference itself.
		delegateRef = new WeakReference<>(null);
		this.context = context;
		textHelper = new TextDrawableHelper(this);
		textHelper.getTextPaint().density = context.getResources().getDisplayMetrics().density;
		text = "";
		debugPaint = DEBUG ? new Paint(Paint.ANTI_ALIAS_FLAG) : null;
		if (debugPaint != null) {
			debugPaint.setStyle(Paint.Style.STROKE);
		}

		// Both the chip state and the close-icon state start as just enabled. setStateSet does not
		// reach updateState at this point because the close icon is not enabled yet; setState
		// reaches it through onStateChange when the new state differs from the drawable's current
		// one.
		int[] initialState = ENABLED_STATE_SET;
		setStateSet(initialState);
		setState(initialState);
		shape = new PathShape();
		setTextEnabled(true);
		rippleDrawable = new ChipRipple(context, 0);
		strokeDrawable = new ChipStroke(context);
		rippleDrawable.setInvalidator(this);
		strokeDrawable.setOwner(this);
		closeRippleDrawable = new ChipRipple(context, 1);
		closeRippleDrawable.setInvalidator(this);
		textStartOffset = context.getResources().getDimensionPixelOffset(ChipDimen.textStartOffset);
		textTopOffset = context.getResources().getDimensionPixelOffset(ChipDimen.textTopOffset);
		initAttributes(attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Produces the full-height strip at the end edge (right in LTR, left in RTL) that covers the
	 * close icon and its two paddings, or an empty rect when the icon is hidden. Example: start
	 * padding 4, size 16 and end padding 8 on a right edge of 200 give a left of 172.
	 */
	private void calculateCloseIconTouchRect(Rect bounds, RectF outRect) {
		outRect.setEmpty();
		if (isCloseIconVisible()) {
			float width = closeIconStartPadding + getCloseIconSize() + iconEndPadding;
			if (!isRtl()) {
				outRect.left = (outRect.right = bounds.right) - width;
			} else {
				int left = bounds.left;
				outRect.left = left;
				outRect.right = left + width;
			}

			outRect.top = bounds.top;
			outRect.bottom = bounds.bottom;
		}
	}

	/**
	 * When the drawable does not draw its own text and the delegate is a TextView, the width comes
	 * from that view's text. Text that BoringLayout accepts uses its metrics, and any other text
	 * uses the widest line of an unbounded StaticLayout. Otherwise the text helper measures the
	 * drawable's own text. Every path caps the result at maxTextWidth.
	 */
	private float measureTextWidth() {
		ChipDrawable.ChipDelegate delegate = delegateRef.get();
		if (!isTextEnabled() && delegate instanceof TextView) {
			TextView textView = (TextView) delegate;
			if (TextUtils.isEmpty(textView.getText())) {
				return 0.0F;
			}

			BoringLayout.Metrics metrics = BoringLayout.isBoring(textView.getText(), textView.getPaint());
			if (metrics != null) {
				return Math.min((float) metrics.width, (float) maxTextWidth);
			}

			return Math.min(measureTextViewWidth(textView), maxTextWidth);
		}

		return Math.min(textHelper.getTextWidth(getText().toString()), maxTextWidth);
	}

	/**
	 * Places the hover highlight just past the end of the text rect, or past the chip icon when
	 * there is no text, offset by textStartOffset, with its size taken from the hover helper. The
	 * top is the fixed textTopOffset, not an offset from bounds.top. With neither text nor a
	 * visible icon, the rect is left empty.
	 */
	private void calculateHoverBounds(Rect bounds, RectF outRect) {
		if (isHoverEnabled()) {
			outRect.setEmpty();
			int width = hoverRipple.getEdgeWidth(1, 0);
			int height = hoverRipple.getEdgeHeight(1);
			if (!TextUtils.isEmpty(text)) {
				calculateTextRect(bounds, outRect);
			} else {
				if (!isChipIconVisible()) {
					return;
				}

				calculateChipIconRect(bounds, outRect);
			}

			if (!isRtl()) {
				outRect.right = (outRect.left = outRect.right + textStartOffset) + width;
			} else {
				outRect.left = (outRect.right = outRect.left - textStartOffset) - width;
			}

			outRect.bottom = (outRect.top = textTopOffset) + height;
		}

	}

	/**
	 * Start space is the icon space (or the chip start padding when there is no icon) plus the
	 * text start padding. End space is the close-icon space while the icon shows or animates
	 * (otherwise the chip end padding) plus the text end padding.
	 */
	private void calculateTextRect(Rect bounds, RectF outRect) {
		outRect.setEmpty();
		if (text != null) {
			float textWidth = textHelper.getTextPaint().measureText(getText().toString());
			float startOffset = (isChipIconVisible() ? getIconSpace() : chipStartPadding) + textStartPadding;
			float endOffset = (!isCloseIconVisible() && !isAnimatingCloseIcon() ? chipEndPadding : getCloseIconSpace()) + textEndPadding;
			// Extra room is split equally so the rect hugs the centred text. Example: width 200,
			// start 30, end 20 and text 100 leave 50, so start becomes 55, end becomes 45 and the
			// rect is 100 wide.
			if (!TextUtils.isEmpty(getText().toString()) && bounds.width() - endOffset - startOffset > textWidth) {
				float extra = (bounds.width() - endOffset - startOffset - textWidth) / 2.0F;
				startOffset += extra;
				endOffset += extra;
			}

			// In RTL the start and end spaces swap sides.
			if (!isRtl()) {
				outRect.left = bounds.left + startOffset;
				outRect.right = bounds.right - endOffset;
			} else {
				outRect.left = bounds.left + endOffset;
				outRect.right = bounds.right - startOffset;
			}

			outRect.top = bounds.top;
			outRect.bottom = bounds.bottom;
		}

	}

	/**
	 * Returns the midpoint of ascent and descent relative to the baseline. Subtracting it from the
	 * vertical centre puts the middle of the glyphs on the centre line. Example: ascent -20 and
	 * descent 6 give -7, so the baseline sits 7 px below the centre.
	 */
	private float getTextBaseline() {
		textHelper.getTextPaint().getFontMetrics(fontMetrics);
		return (fontMetrics.descent + fontMetrics.ascent) / 2.0F;
	}

	/**
	 * Smooth-corner mode: the adapter adds its rounded rect to the shared path, which is then used
	 * as a clip and flooded with the fill colour. save and restore keep the clip from affecting
	 * later layers.
	 */
	private void drawSmoothRoundRect(Canvas canvas, float radius) {
		canvas.save();
		path.reset();
		OplusPathAdapter adapter = shape.getPathAdapter();
		adapter.addSmoothRoundRect(chipRect.left, chipRect.top, chipRect.right, chipRect.bottom, radius, radius, Path.Direction.CCW);
		canvas.clipPath(path);
		canvas.drawColor(fillPaint.getColor());
		canvas.restore();
	}

	/**
	 * The only way to build the drawable, since the constructor is private.
	 */
	public static ChipDrawable create(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		return new ChipDrawable(context, attrs, defStyleAttr, defStyleRes);
	}

	private void drawChipBackground(Canvas canvas, Rect bounds) {
		// -1 marks the cached width as stale. It is refilled from the close icon's current
		// visibility: expandedWidth when shown, collapsedWidth when hidden.
		if (cachedMinSize == -1.0F) {
			cachedMinSize = isCloseIconVisible() ? expandedWidth : collapsedWidth;
		}

		// A supplied background drawable skips the width animation and the shape modes.
		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(bounds);
			backgroundDrawable.draw(canvas);
		} else {
			fillPaint.setColor(fillColor);
			// When a close icon drawable exists, the fill covers only cachedMinSize from the start
			// edge, so it can grow and shrink with the close icon animation. Without one, it fills
			// the bounds.
			if (closeIcon != null) {
				if (!isRtl()) {
					chipRect.set(bounds.left, bounds.top, bounds.left + cachedMinSize, bounds.bottom);
				} else {
					chipRect.set(bounds.right - cachedMinSize, bounds.top, bounds.right, bounds.bottom);
				}
			} else {
				chipRect.set(bounds);
			}

			float radius = cornerRadius;
			// The negated comparison also catches NaN, so only a non-negative radius is used as
			// given. Example: a 120 x 32 rect with a negative radius gets 16.
			if (!(radius >= 0.0F)) {
				radius = Math.min(chipRect.width(), chipRect.height()) / 2.0F;
			}

			// The shape mode is fixed when PathShape is built. Mode 0 fills a PathRenderer
			// outline, mode 1 uses the adapter's smooth rect, and any other value draws a plain
			// round rect.
			int shapeType = shape.getShapeType();
			switch (shapeType) {
				case 0:
					drawPathBackground(canvas, radius);
					break;
				case 1:
					drawSmoothRoundRect(canvas, radius);
					break;
				default:
					drawRoundRect(canvas, radius);
			}
		}

	}

	/**
	 * The canvas is translated to the icon rect and the icon is drawn at its own origin, with its
	 * size truncated to whole pixels; the translation is undone by hand instead of with save and
	 * restore.
	 */
	private void drawChipIcon(Canvas canvas, Rect bounds) {
		if (isChipIconVisible()) {
			calculateChipIconRect(bounds, chipRect);
			float left = chipRect.left;
			float top = chipRect.top;
			canvas.translate(left, top);
			chipIcon.setBounds(0, 0, (int) chipRect.width(), (int) chipRect.height());
			// The tint is set just before each draw, so a colour changed by the tint animation
			// shows on the next frame.
			if (iconTintable) {
				chipIcon.setTint(currentIconTintColor);
			}
			chipIcon.draw(canvas);
			canvas.translate(-left, -top);
		}

	}

	/**
	 * Runs while the icon is visible and also while it animates out. Without an animation, alpha
	 * and scale are both full.
	 */
	private void drawCloseIcon(Canvas canvas, Rect bounds) {
		if (isCloseIconVisible() || isAnimatingCloseIcon()) {
			// Fraction drives alpha from 0 to 255 and, through getScale, size from 0.3 to 1.0.
			float fraction = closeIconAnimation != null ? closeIconAnimation.getFraction() : 1.0F;
			float scale = closeIconAnimation != null ? closeIconAnimation.getScale() : 1.0F;
			calculateCloseIconRect(bounds, chipRect);
			float left = chipRect.left;
			float top = chipRect.top;
			// Places the icon relative to the animated background width. At full width
			// (cachedMinSize equal to expandedWidth) it lands on the centre of its rect, and each
			// pixel of missing width moves it half a pixel toward the start. Example:
			// expandedWidth 120 with cachedMinSize 80 shifts it 20 px toward the start.
			float widthStart = chipRect.centerX() - expandedWidth / 2.0F;
			float centerX = (isRtl() ? expandedWidth - cachedMinSize / 2.0F : cachedMinSize / 2.0F) + widthStart - left;
			// Vertical inset that keeps the scaled icon centred in the rect height, truncated to
			// whole pixels.
			float offsetY = (float) ((int) (chipRect.height() * (1.0F - scale) / 2.0F));
			canvas.translate(left, top);
			closeIcon.setAlpha((int) (fraction * 255.0F));
			closeIcon.setBounds((int) (centerX - chipRect.width() * scale / 2.0F), (int) offsetY, (int) (chipRect.width() * scale / 2.0F + centerX), (int) (offsetY + chipRect.height() * scale));
			// The close ripple is a square of closeIconTouchSize, scaled like the icon and centred
			// on it. Corner radii of half its size make it round.
			auxRect.set(centerX - closeIconTouchSize * scale / 2.0F, chipRect.height() / 2.0F - closeIconTouchSize * scale / 2.0F, centerX + closeIconTouchSize * scale / 2.0F, chipRect.height() / 2.0F + closeIconTouchSize * scale / 2.0F);
			closeRippleDrawable.setCorners(auxRect, auxRect.width() / 2.0F, auxRect.height() / 2.0F);
			// The ripple is drawn before the icon so it sits behind the icon.
			closeRippleDrawable.draw(canvas);
			closeIcon.draw(canvas);
			canvas.translate(-left, -top);
		}

	}

	private boolean isRtl() {
		return DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Outlines the bounds and icon rects in translucent black and the close-icon touch strip in
	 * translucent red, then draws a line at each font metric around the text baseline and one at
	 * the centre.
	 */
	private void drawDebugLines(Canvas canvas, Rect bounds) {
		if (debugPaint != null) {
			debugPaint.setColor(ColorUtils.setAlphaComponent(Color.BLACK, 127));
			canvas.drawRect(bounds, debugPaint);
			if (isChipIconVisible()) {
				calculateChipIconRect(bounds, chipRect);
				canvas.drawRect(chipRect, debugPaint);
			}

			if (isCloseIconVisible() || isAnimatingCloseIcon()) {
				calculateCloseIconRect(bounds, chipRect);
				canvas.drawRect(chipRect, debugPaint);
			}

			debugPaint.setColor(ColorUtils.setAlphaComponent(Color.RED, 127));
			calculateCloseIconTouchRect(bounds, chipRect);
			canvas.drawRect(chipRect, debugPaint);
			if (text != null) {
				// Refreshes fontMetrics through getTextBaseline, so the metric lines match the
				// current text paint.
				calculateTextAlignment(bounds, textPosition);
				canvas.drawLine(bounds.left, fontMetrics.top + textPosition.y, bounds.right, fontMetrics.top + textPosition.y, debugPaint);
				canvas.drawLine(bounds.left, fontMetrics.ascent + textPosition.y, bounds.right, fontMetrics.ascent + textPosition.y, debugPaint);
				canvas.drawLine(bounds.left, fontMetrics.descent + textPosition.y, bounds.right, fontMetrics.descent + textPosition.y, debugPaint);
				canvas.drawLine(bounds.left, fontMetrics.bottom + textPosition.y, bounds.right, fontMetrics.bottom + textPosition.y, debugPaint);
				canvas.drawLine(bounds.left, fontMetrics.leading + textPosition.y, bounds.right, fontMetrics.leading + textPosition.y, debugPaint);
				debugPaint.setColor(ColorUtils.setAlphaComponent(Color.BLACK, 127));
				canvas.drawLine(bounds.left, bounds.exactCenterY(), bounds.right, bounds.exactCenterY(), debugPaint);
			}
		}

	}

	/**
	 * Draws only after setHoverEnabled has created the helper; the bounds are recomputed every
	 * frame in the scratch rect.
	 */
	private void drawHover(Canvas canvas, Rect bounds) {
		if (hoverEnabled && hoverRipple != null) {
			calculateHoverBounds(bounds, chipRect);
			hoverRipple.drawRipple(canvas, 1, 1, chipRect);
		}

	}

	/**
	 * The style attribute from XML takes precedence, and defStyleAttr is used only when XML gives
	 * none. Setters are used where they keep related state in sync; other fields are written
	 * directly, and the closing onTextSizeChange recomputes sizes once everything has been read.
	 */
	private void initAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		if (attrs != null) {
			styleAttr = attrs.getStyleAttribute();
		}

		if (styleAttr == 0) {
			styleAttr = defStyleAttr;
		}

		TypedArray array = context.obtainStyledAttributes(attrs, ChipStyleable.ChipDrawable, defStyleAttr, defStyleRes);
		setCheckable(array.getBoolean(ChipStyleable.checkable, false));
		// Written directly after setCheckable, so a chip styled as checked but not checkable still
		// starts out checked.
		checked = array.getBoolean(ChipStyleable.checked, false);
		chipBackgroundColor = array.getColor(ChipStyleable.backgroundColor, 0);
		checkedBackgroundColor = array.getColor(ChipStyleable.checkedBackgroundColor, 0);
		disabledBackgroundColor = array.getColor(ChipStyleable.disabledBackgroundColor, 0);
		checkedDisabledBackgroundColor = array.getColor(ChipStyleable.checkedDisabledBackgroundColor, 0);
		// Icon tinting defaults to on when the attribute is absent.
		iconTintable = array.getBoolean(ChipStyleable.iconTintable, true);
		iconTintColor = array.getColor(ChipStyleable.iconTint, 0);
		checkedIconTintColor = array.getColor(ChipStyleable.checkedIconTint, 0);
		secondaryColor = array.getColor(ChipStyleable.secondaryColor, 0);
		checkedSecondaryColor = array.getColor(ChipStyleable.checkedSecondaryColor, 0);
		tintColor = array.getColor(ChipStyleable.tint, 0);
		checkedTintColor = array.getColor(ChipStyleable.checkedTint, 0);
		disabledTintColor = array.getColor(ChipStyleable.disabledTint, 0);
		checkedDisabledTintColor = array.getColor(ChipStyleable.checkedDisabledTint, 0);
		// Defaults of Integer.MAX_VALUE here and for maxDimension leave text and width unbounded
		// unless a value is set.
		maxTextWidth = array.getDimensionPixelSize(ChipStyleable.maxTextWidth, Integer.MAX_VALUE);
		chipMinHeight = array.getDimension(ChipStyleable.chipMinHeight, 0.0F);
		minDimension = array.getDimensionPixelSize(ChipStyleable.minDimension, 0);
		maxDimension = array.getDimensionPixelSize(ChipStyleable.maxDimension, Integer.MAX_VALUE);
		chipStartPadding = array.getDimension(ChipStyleable.chipStartPadding, 0.0F);
		chipEndPadding = array.getDimension(ChipStyleable.chipEndPadding, 0.0F);
		cornerRadius = array.getDimension(ChipStyleable.cornerRadius, -1.0F);
		chipIcon = array.getDrawable(ChipStyleable.chipIcon);
		// Defaults to false and overrides the constructor's true, so a themed chip icon stays
		// hidden unless this attribute is also set.
		chipIconEnabled = array.getBoolean(ChipStyleable.chipIconEnabled, false);
		iconSize = array.getDimension(ChipStyleable.iconSize, -1.0F);
		iconStartPadding = array.getDimension(ChipStyleable.iconStartPadding, 0.0F);
		iconTextSpacing = array.getDimension(ChipStyleable.iconTextSpacing, 0.0F);
		text = array.getText(ChipStyleable.text);
		if (text == null) {
			text = "";
		}

		textStartPadding = array.getDimension(ChipStyleable.textStartPadding, 0.0F);
		textEndPadding = array.getDimension(ChipStyleable.textEndPadding, 0.0F);
		// The unchecked appearance is read first so that its size can serve as the default text
		// size; setTextSize then pushes that size into both appearances and into the paint.
		setTextAppearance(MaterialResources.getTextAppearance(context, array, ChipStyleable.textAppearance));
		setCheckedTextAppearance(MaterialResources.getTextAppearance(context, array, ChipStyleable.checkedTextAppearance));
		setTextSize(array.getDimension(ChipStyleable.textSize, uncheckedTextAppearance != null ? uncheckedTextAppearance.getTextSize() : 0.0F));
		// Values 1, 2 and 3 select start, middle and end truncation. Any other value leaves
		// truncateAt null, so over-long text is clipped without an ellipsis.
		int ellipsize = array.getInt(ChipStyleable.truncateAt, 0);
		switch (ellipsize) {
			case 1:
				setTruncateAt(TextUtils.TruncateAt.START);
				break;
			case 2:
				setTruncateAt(TextUtils.TruncateAt.MIDDLE);
				break;
			case 3:
				setTruncateAt(TextUtils.TruncateAt.END);
		}

		// Close-icon values are read after setTextSize has already measured, so the final
		// onTextSizeChange is needed to include them in the sizes.
		closeIcon = array.getDrawable(ChipStyleable.closeIcon);
		closeIconEnabled = array.getBoolean(ChipStyleable.closeIconEnabled, false);
		closeIconSize = array.getDimension(ChipStyleable.closeIconSize, 0.0F);
		iconEndPadding = array.getDimension(ChipStyleable.iconEndPadding, 0.0F);
		closeIconStartPadding = array.getDimension(ChipStyleable.closeIconStartPadding, 0.0F);
		closeIconTouchSize = array.getDimensionPixelSize(ChipStyleable.closeIconTouchSize, 0);
		onTextSizeChange();
		array.recycle();
	}

	private void drawRoundRect(Canvas canvas, float radius) {
		canvas.drawRoundRect(chipRect, radius, radius, fillPaint);
	}

	/**
	 * Lays the text out with unlimited width, so lines break only at explicit line breaks, and
	 * returns the widest line; null or empty text gives 0.
	 */
	private float measureTextViewWidth(TextView textView) {
		CharSequence value = textView.getText();
		float maxWidth = 0.0F;
		if (value != null && !TextUtils.isEmpty(textView.getText().toString())) {
			StaticLayout layout = StaticLayout.Builder.obtain(textView.getText(), 0, textView.getText().length(), textView.getPaint(), Integer.MAX_VALUE).build();

			for (int line = 0; line < layout.getLineCount(); ++line) {
				float lineWidth = layout.getLineWidth(line);
				if (lineWidth > maxWidth) {
					maxWidth = lineWidth;
				}
			}
		}

		return maxWidth;
	}

	/**
	 * Default shape mode: PathRenderer is given the reset path, chipRect and the radius, and the
	 * resulting path is filled.
	 */
	private void drawPathBackground(Canvas canvas, float radius) {
		canvas.save();
		path.reset();
		shape.applyCornerRadius(radius);
		canvas.drawPath(path, fillPaint);
		canvas.restore();
	}

	/**
	 * Detaches a replaced or hidden icon so that its invalidations no longer reach this drawable.
	 */
	private void clearDrawableCallback(Drawable drawable) {
		if (drawable != null) {
			drawable.setCallback(null);
		}

	}

	/**
	 * Uses the same rect as the background, including the animated cachedMinSize width, so the
	 * ripple and stroke line up with the fill. The default radius is half the shorter side of the
	 * full bounds; bounds of 120 x 32 give 16.
	 */
	private void drawRipple(Canvas canvas, Rect bounds) {
		float radius = cornerRadius;
		if (!(radius >= 0.0F)) {
			radius = Math.min(bounds.width(), bounds.height()) / 2.0F;
		}

		if (backgroundDrawable != null) {
			chipRect.set(bounds);
		} else if (closeIcon != null) {
			if (!isRtl()) {
				chipRect.set(bounds.left, bounds.top, bounds.left + cachedMinSize, bounds.bottom);
			} else {
				chipRect.set(bounds.right - cachedMinSize, bounds.top, bounds.right, bounds.bottom);
			}
		} else {
			chipRect.set(bounds);
		}

		// The ripple is drawn before the stroke, so the outline stays visible above it.
		rippleDrawable.setCorners(chipRect, radius, radius);
		strokeDrawable.setCorners(chipRect, radius, radius);
		rippleDrawable.draw(canvas);
		strokeDrawable.draw(canvas);
	}

	/**
	 * Works out where centred text starts without the close icon (startInset) and with it
	 * (endInset). Their difference is the text shift used while the close icon animates. Example:
	 * collapsedWidth 100, icon space 20, text paddings 0, end padding 10 and text 50 give 70 available
	 * and startInset 20 + 10 = 30.
	 */
	private void calculateInsets(int width) {
		float textWidth = measureTextWidth();
		float availableWithoutClose = collapsedWidth - (isChipIconVisible() ? getIconSpace() : chipStartPadding) - textStartPadding - textEndPadding - chipEndPadding;
		// When a close icon drawable exists, its full space counts even while the icon is hidden,
		// because this is the expanded layout.
		float availableWithClose = expandedWidth - (isChipIconVisible() ? getIconSpace() : chipStartPadding) - textStartPadding - textEndPadding - (closeIcon != null ? iconEndPadding + closeIconSize + closeIconStartPadding : chipEndPadding);
		startInset = (isChipIconVisible() ? getIconSpace() : chipStartPadding) + textStartPadding + Math.max(availableWithoutClose - textWidth, 0.0F) / 2.0F;
		endInset = (isChipIconVisible() ? getIconSpace() : chipStartPadding) + textStartPadding + Math.max(availableWithClose - textWidth, 0.0F) / 2.0F;
		// The RTL insets measure from the other edge: width minus text minus the LTR inset, but
		// never less than chipEndPadding. Example: width 120, text 50 and startInset 30 give 40.
		float remaining = width - textWidth;
		rtlStartInset = Math.max(chipEndPadding, remaining - startInset);
		rtlEndInset = Math.max(chipEndPadding, remaining - endInset);
	}

	/**
	 * Text is clipped to the text rect, and ellipsized when a truncation mode is set, only when
	 * its measured width exceeds the rect. The animation shift is applied by translating the
	 * canvas.
	 */
	private void drawText(Canvas canvas, Rect bounds) {
		if (text != null) {
			calculateTextRect(bounds, chipRect);
			Paint.Align align = calculateTextAlignment(bounds, textPosition);
			if (textHelper.getTextAppearance() != null) {
				// Passes the drawable state into the text paint so that a state-dependent text
				// colour resolves before drawing.
				textHelper.getTextPaint().drawableState = getState();
				textHelper.updateTextPaintDrawState(context);
			}

			textHelper.getTextPaint().setTextAlign(align);
			// Both widths are rounded, so a difference under half a pixel does not turn on
			// clipping.
			int textWidth = Math.round(measureTextWidth());
			int rectWidth = Math.round(chipRect.width());
			int saveCount = 0;
			boolean clip = textWidth > rectWidth;

			if (clip) {
				saveCount = canvas.save();
				canvas.clipRect(chipRect);
			}

			CharSequence drawnText = text;
			if (clip && truncateAt != null) {
				drawnText = TextUtils.ellipsize(drawnText, textHelper.getTextPaint(), chipRect.width(), truncateAt);
			}

			canvas.translate(textTranslateX, textTranslateY);
			canvas.drawText(drawnText, 0, drawnText.length(), textPosition.x, textPosition.y, textHelper.getTextPaint());
			// In the clipped case, restoreToCount undoes both the clip and the translation;
			// otherwise the translation is reversed by hand.
			if (clip) {
				canvas.restoreToCount(saveCount);
			} else {
				canvas.translate(-textTranslateX, -textTranslateY);
			}
		}

	}

	/**
	 * Stores the shift that drawText applies and reports it to the delegate, if one is still
	 * referenced.
	 */
	private void setTextTranslation(float translateX, float translateY) {
		textTranslateX = translateX;
		textTranslateY = translateY;
		ChipDrawable.ChipDelegate delegate = delegateRef.get();
		if (delegate != null) {
			delegate.onTranslationChanged(translateX, translateY);
		}

	}

	/**
	 * Recomputes the collapsed and expanded widths, then the current width, whose end part is
	 * close-icon space while the icon is visible or animating, and finally the text insets for
	 * that width. Each width is rounded, raised to minDimension and then lowered to maxDimension,
	 * so the maximum wins if the limits conflict. Example: 37.6 with a minimum of 48 gives 48.
	 */
	private void updateSize() {
		updateCollapsedWidth();
		updateExpandedWidth();
		measuredWidth = Math.min(Math.max(Math.round((isChipIconVisible() ? getIconSpace() : chipStartPadding) + textStartPadding + measureTextWidth() + textEndPadding + (!isCloseIconVisible() && !isAnimatingCloseIcon() ? chipEndPadding : getCloseIconSpace())), minDimension), maxDimension);
		calculateInsets(measuredWidth);
	}

	/**
	 * Keeps float noise between two insets from starting a text shift.
	 */
	private boolean isNearlyEqual(float first, float second) {
		return Math.abs(first - second) < 1.0E-8F;
	}

	/**
	 * Width with no close icon: start space, text and text paddings, then the chip end padding.
	 */
	private void updateCollapsedWidth() {
		collapsedWidth = Math.min(Math.max(Math.round((isChipIconVisible() ? getIconSpace() : chipStartPadding) + textStartPadding + measureTextWidth() + textEndPadding + chipEndPadding), minDimension), maxDimension);
	}

	/**
	 * Handles the chip state and the close-icon state together. Colours are chosen next: while the
	 * chip is enabled and visible, a check change springs through TintAnimation. Otherwise the
	 * colour for the current checked and enabled pair is set at once and any tint spring is
	 * parked. Child drawables are then refreshed, the text appearance is swapped on a check
	 * change, and checked is updated. Always returns true.
	 */
	private boolean updateState(int[] chipState, int[] closeIconState) {
		boolean closeIconFocused = false;
		boolean closeIconHovered = false;
		// Stops scanning once both flags have been found.
		for (int state : closeIconState) {
			if (closeIconFocused && closeIconHovered) {
				break;
			}

			if (state == android.R.attr.state_hovered) {
				closeIconHovered = true;
			} else if (state == android.R.attr.state_focused) {
				closeIconFocused = true;
			}
		}

		// Sized to the whole input; only the first count slots are filled, and the trailing zeros
		// are read by Android state matching as the end of the set.
		int[] filteredState = new int[chipState.length];
		boolean enabled = false;
		boolean isChecked = false;
		int count = 0;
		for (int state : chipState) {
			if (state == android.R.attr.state_checked) {
				isChecked = true;
			} else if (state == android.R.attr.state_enabled) {
				enabled = true;
			}

			// Focus and hover held by the close icon are left out of the chip's own state
			if ((!closeIconFocused || state != android.R.attr.state_focused) && (!closeIconHovered || state != android.R.attr.state_hovered)) {
				filteredState[count++] = state;
			}
		}

		super.onStateChange(filteredState);
		if (enabled && isVisible()) {
			// The first check change creates the animation with its progress at the target end.
			// After that, every change while enabled and visible springs toward 0 for unchecked or
			// 10000 for checked.
			if (isChecked != checked && tintAnimation == null) {
				tintAnimation = new TintAnimation();
				tintAnimation.setProgress(isChecked ? 10000.0F : 0.0F);
			}

			if (tintAnimation != null) {
				tintAnimation.getAnimator().animateToFinalPosition(!isChecked ? 0.0F : 10000.0F);
			} else {
				fillColor = isChecked ? checkedBackgroundColor : chipBackgroundColor;
				currentTintColor = isChecked ? checkedTintColor : tintColor;
				currentIconTintColor = isChecked ? checkedIconTintColor : iconTintColor;
				applyTint(currentTintColor);
			}
		} else {
			// When the chip is disabled or hidden, any tint spring is stopped and parked at the
			// end for the current check state with zero velocity, so it rests there when the chip
			// is later enabled.
			if (tintAnimation != null) {
				tintAnimation.getAnimator().cancel();
				tintAnimation.getAnimator().setPosition(!isChecked ? 0.0F : 10000.0F);
				tintAnimation.getAnimator().setVelocity(0.0F);
			}

			// Disabled icons use the secondary colours, not the icon tints.
			if (enabled) {
				fillColor = isChecked ? checkedBackgroundColor : chipBackgroundColor;
				currentTintColor = isChecked ? checkedTintColor : tintColor;
				currentIconTintColor = isChecked ? checkedIconTintColor : iconTintColor;
			} else {
				fillColor = isChecked ? checkedDisabledBackgroundColor : disabledBackgroundColor;
				currentTintColor = isChecked ? checkedDisabledTintColor : disabledTintColor;
				currentIconTintColor = isChecked ? checkedSecondaryColor : secondaryColor;
			}

			applyTint(currentTintColor);
		}

		// Null checks are needed because the constructor's setState reaches this method before
		// these layers exist.
		if (rippleDrawable != null) {
			rippleDrawable.setState(filteredState);
		}

		if (strokeDrawable != null) {
			strokeDrawable.setState(filteredState);
		}

		if (closeRippleDrawable != null) {
			// The close ripple receives the unfiltered close-icon state.
			closeRippleDrawable.setState(closeIconState);
		}

		// Re-adopting enabled icons on every state change keeps their callback, direction, level,
		// visibility and state in step with the chip.
		if (chipIconEnabled) {
			initDrawable(chipIcon);
		}

		if (closeIconEnabled) {
			initDrawable(closeIcon);
		}

		// The appearance is swapped only on a real check change, and only when the target is not
		// already the helper's appearance; the delegate then learns the new typeface.
		if (isChecked != checked) {
			if (isChecked && checkedTextAppearance != null && checkedTextAppearance != textHelper.getTextAppearance()) {
				textHelper.setTextAppearance(checkedTextAppearance, context);
				updateTextAppearance();
			} else if (!isChecked && uncheckedTextAppearance != textHelper.getTextAppearance()) {
				textHelper.setTextAppearance(uncheckedTextAppearance, context);
				updateTextAppearance();
			}
		}

		// Updated last so that every comparison above sees the previous value.
		checked = isChecked;
		return true;
	}

	/**
	 * Whenever a close icon drawable exists, its space is used even if the icon is currently
	 * disabled, so the show animation has a width to grow toward.
	 */
	private void updateExpandedWidth() {
		expandedWidth = Math.min(Math.max(Math.round((isChipIconVisible() ? getIconSpace() : chipStartPadding) + textStartPadding + measureTextWidth() + textEndPadding + (closeIcon != null ? iconEndPadding + closeIconSize + closeIconStartPadding : chipEndPadding)), minDimension), maxDimension);
	}

	/**
	 * With no explicit size, returns the icon's intrinsic height capped at the chip's intrinsic
	 * height. With no icon, the non-positive size itself is returned.
	 */
	private float getIconHeight() {
		float size = iconSize;
		if (size <= 0.0F) {
			Drawable icon = chipIcon;
			if (icon != null) {
				return Math.min(icon.getIntrinsicHeight(), getIntrinsicHeight());
			}
		}

		return size;
	}

	/**
	 * Same fallback as getIconHeight, without the cap.
	 */
	private float getIconWidth() {
		float size = iconSize;
		if (size <= 0.0F) {
			Drawable icon = chipIcon;
			if (icon != null) {
				return icon.getIntrinsicWidth();
			}
		}

		return size;
	}

	/**
	 * Adopts a child: this drawable becomes its callback and passes on its layout direction, level
	 * and visibility.
	 */
	private void initDrawable(Drawable drawable) {
		if (drawable == null) {
			return;
		}

		drawable.setCallback(this);
		DrawableCompat.setLayoutDirection(drawable, DrawableCompat.getLayoutDirection(this));
		drawable.setLevel(getLevel());
		drawable.setVisible(isVisible(), false);
		// The chip icon follows the chip's own state, while the close icon follows the separate
		// close-icon state set.
		if (drawable == chipIcon && drawable.isStateful()) {
			drawable.setState(getState());
		}

		if (drawable == closeIcon && drawable.isStateful()) {
			drawable.setState(getStateSet());
		}
	}

	/**
	 * The icon sits iconStartPadding in from the start edge and is centred vertically. Example:
	 * bounds 40 high with an icon 16 high give top 12 and bottom 28.
	 */
	private void calculateChipIconRect(Rect bounds, RectF outRect) {
		outRect.setEmpty();
		if (isChipIconVisible()) {
			float startPadding = iconStartPadding;
			float iconWidth = getIconWidth();
			if (!isRtl()) {
				outRect.right = (outRect.left = bounds.left + startPadding) + iconWidth;
			} else {
				outRect.left = (outRect.right = bounds.right - startPadding) - iconWidth;
			}

			float iconHeight = getIconHeight();
			outRect.bottom = (outRect.top = bounds.exactCenterY() - iconHeight / 2.0F) + iconHeight;
		}

	}

	/**
	 * A square of closeIconSize, set closeIconStartPadding in from the end edge and centred
	 * vertically. Unlike the touch strip, it still exists while the icon animates out.
	 */
	private void calculateCloseIconRect(Rect bounds, RectF outRect) {
		outRect.setEmpty();
		if (isCloseIconVisible() || isAnimatingCloseIcon()) {
			float padding = closeIconStartPadding;
			if (!isRtl()) {
				outRect.left = (outRect.right = bounds.right - padding) - closeIconSize;
			} else {
				outRect.right = (outRect.left = bounds.left + padding) + closeIconSize;
			}

			float centerY = bounds.exactCenterY();
			outRect.bottom = (outRect.top = centerY - closeIconSize / 2.0F) + closeIconSize;
		}

	}

	public float getTextStartPadding() {
		return textStartPadding;
	}

	/**
	 * Always stored as the unchecked appearance, but applied to the helper only when the chip is
	 * not both checkable and checked.
	 */
	public void setTextAppearance(TextAppearance appearance) {
		if (!isCheckable() || !checked) {
			textHelper.setTextAppearance(appearance, context);
		}

		uncheckedTextAppearance = appearance;
	}

	/**
	 * Total horizontal room taken by the close icon: its start padding, its size and its end
	 * padding.
	 */
	float getCloseIconSpace() {
		return iconEndPadding + closeIconSize + closeIconStartPadding;
	}

	/**
	 * Layout setters compare first, so setting the same value again does nothing; a change redraws
	 * and recomputes sizes.
	 */
	public void setTextEndPadding(float padding) {
		if (textEndPadding != padding) {
			textEndPadding = padding;
			invalidateSelf();
			updateSizeAndInvalidate();
		}

	}

	public int getBackgroundColor() {
		return chipBackgroundColor;
	}

	public void setMaxTextWidth(int width) {
		if (maxTextWidth != width) {
			maxTextWidth = width;
			invalidateSelf();
			updateSizeAndInvalidate();
		}

	}

	public int getIconTintColor() {
		return iconTintColor;
	}

	/**
	 * Writes the size into both stored appearances and into the live paint, so swapping
	 * appearances on a check change keeps the size. The cached text width is then marked stale and
	 * sizes are recomputed.
	 */
	public void setTextSize(float size) {
		if (uncheckedTextAppearance != null) {
			uncheckedTextAppearance.setTextSize(size);
		}

		if (checkedTextAppearance != null) {
			checkedTextAppearance.setTextSize(size);
		}

		textHelper.getTextPaint().setTextSize(size);
		textHelper.setTextWidthDirty(true);
		onTextSizeChange();
	}

	public int getDisabledBackgroundColor() {
		return disabledBackgroundColor;
	}

	public void setTextStartPadding(float padding) {
		if (textStartPadding != padding) {
			textStartPadding = padding;
			invalidateSelf();
			updateSizeAndInvalidate();
		}

	}

	/**
	 * In LTR the text is left-aligned from chipRect's left; in RTL it is right-aligned from
	 * chipRect's right. chipRect must therefore already hold the text rect. The y value is the
	 * baseline that centres the glyphs vertically.
	 */
	Paint.Align calculateTextAlignment(Rect bounds, PointF outPoint) {
		Paint.Align align = Paint.Align.LEFT;
		outPoint.set(0.0F, 0.0F);
		if (text != null) {
			if (!isRtl()) {
				outPoint.x = bounds.left + chipRect.left;
			} else {
				outPoint.x = chipRect.right;
				align = Paint.Align.RIGHT;
			}

			outPoint.y = bounds.centerY() - getTextBaseline();
		}

		return align;
	}

	public int getSecondaryColor() {
		return secondaryColor;
	}

	public void setRippleEnabled(boolean enabled) {
		if (enabled) {
			rippleDrawable.show();
		} else {
			rippleDrawable.hide();
		}

	}

	public int getDisabledTintColor() {
		return disabledTintColor;
	}

	/**
	 * Colour setters store the value and repaint at once only when it is the colour currently
	 * shown and no tint spring is running: here, while the chip is unchecked. Otherwise the next
	 * updateState or animation step picks it up.
	 */
	public void setBackgroundColor(int color) {
		if (chipBackgroundColor != color) {
			chipBackgroundColor = color;
			if (!checked && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				fillColor = chipBackgroundColor;
				invalidateSelf();
			}
		}

	}

	/**
	 * True whenever the close animation's progress is above 0, which includes the time a hidden
	 * icon is still shrinking; during that time it keeps its space and keeps drawing.
	 */
	boolean isAnimatingCloseIcon() {
		return closeIconAnimation != null && closeIconAnimation.getFraction() > 0.0F;
	}

	public int getTintColor() {
		return tintColor;
	}

	public void setIconTintColor(int color) {
		if (iconTintColor != color) {
			iconTintColor = color;
			if (!checked && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				currentIconTintColor = iconTintColor;
				invalidateSelf();
			}
		}

	}

	public boolean isCheckable() {
		return checkable;
	}

	/**
	 * Applied at once only while the chip is unchecked and its state does not match enabled.
	 */
	public void setDisabledBackgroundColor(int color) {
		if (disabledBackgroundColor != color) {
			disabledBackgroundColor = color;
			if (!checked && !StateSet.stateSetMatches(ENABLED_STATE_SET, getState()) && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				fillColor = disabledBackgroundColor;
				invalidateSelf();
			}
		}

	}

	public boolean shouldClipChip() {
		return true;
	}

	public void setSecondaryColor(int color) {
		if (secondaryColor != color) {
			secondaryColor = color;
			if (!checked && !StateSet.stateSetMatches(ENABLED_STATE_SET, getState()) && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				currentIconTintColor = secondaryColor;
				invalidateSelf();
			}
		}

	}

	public boolean isCloseIconEnabled() {
		return closeIconEnabled;
	}

	public void setDisabledTintColor(int color) {
		if (disabledTintColor != color) {
			disabledTintColor = color;
			if (!checked && !StateSet.stateSetMatches(ENABLED_STATE_SET, getState()) && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				currentTintColor = disabledTintColor;
				invalidateSelf();
			}
		}

	}

	public void setTintColor(int color) {
		if (tintColor != color) {
			tintColor = color;
			if (!checked && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				currentTintColor = tintColor;
				invalidateSelf();
			}
		}

	}

	public boolean isHoverEnabled() {
		return hoverEnabled;
	}

	public boolean isTextEnabled() {
		return textEnabled;
	}

	/**
	 * Counts as visible only when the icon is both enabled and non-null. Sizing and drawing use
	 * these checks rather than the flags alone.
	 */
	final boolean isChipIconVisible() {
		return chipIconEnabled && chipIcon != null;
	}

	final boolean isCloseIconVisible() {
		return closeIconEnabled && closeIcon != null;
	}

	/**
	 * Sends the tint to the delegate and, while text drawing is on, sets it as the text colour of
	 * both appearances, so text in either check state uses it.
	 */
	protected void applyTint(int color) {
		ChipDrawable.ChipDelegate delegate = delegateRef.get();
		if (delegate != null) {
			delegate.onTintChanged(color);
		}

		if (textEnabled) {
			if (uncheckedTextAppearance != null) {
				uncheckedTextAppearance.setTextColor(ColorStateList.valueOf(color));
			}

			if (checkedTextAppearance != null) {
				checkedTextAppearance.setTextColor(ColorStateList.valueOf(color));
			}
		}

		invalidateSelf();
	}

	/**
	 * Reports the active appearance's font to the delegate.
	 */
	protected void updateTextAppearance() {
		ChipDrawable.ChipDelegate delegate = delegateRef.get();
		if (delegate != null && textHelper.getTextAppearance() != null) {
			delegate.onTypefaceChanged(textHelper.getTextAppearance().getFont(context));
		}

	}

	/**
	 * Only recomputes sizes and notifies; callers invalidate separately.
	 */
	protected void updateSizeAndInvalidate() {
		updateSize();
		// While the close spring runs, it owns cachedMinSize; otherwise the width is marked stale
		// for the next background draw.
		if (closeIconAnimation == null || !closeIconAnimation.getAnimator().isRunning()) {
			cachedMinSize = -1.0F;
		}

		ChipDrawable.ChipDelegate delegate = delegateRef.get();
		if (delegate != null) {
			delegate.onChipSizeChanged();
		}

	}

	public int getCheckedBackgroundColor() {
		return checkedBackgroundColor;
	}

	public int getCheckedIconTintColor() {
		return checkedIconTintColor;
	}

	/**
	 * Turning checkable off also clears checked, while turning it on leaves checked unchanged. No
	 * redraw or appearance change happens here.
	 */
	public void setCheckable(boolean checkable) {
		if (this.checkable != checkable) {
			this.checkable = checkable;
			if (!checkable && checked) {
				checked = false;
			}

		}
	}

	public int getCheckedDisabledBackgroundColor() {
		return checkedDisabledBackgroundColor;
	}

	public void setCheckedBackgroundColor(int color) {
		if (checkedBackgroundColor != color) {
			checkedBackgroundColor = color;
			if (checked && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				fillColor = checkedBackgroundColor;
				invalidateSelf();
			}
		}

	}

	public int getCheckedSecondaryColor() {
		return checkedSecondaryColor;
	}

	public void setCheckedIconTintColor(int color) {
		if (checkedIconTintColor != color) {
			checkedIconTintColor = color;
			if (checked && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				currentIconTintColor = checkedIconTintColor;
				invalidateSelf();
			}
		}

	}

	public int getCheckedDisabledTintColor() {
		return checkedDisabledTintColor;
	}

	public void setCheckedDisabledBackgroundColor(int color) {
		if (checkedDisabledBackgroundColor != color) {
			checkedDisabledBackgroundColor = color;
			if (checked && !StateSet.stateSetMatches(ENABLED_STATE_SET, getState()) && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				fillColor = checkedDisabledBackgroundColor;
				invalidateSelf();
			}
		}

	}

	public TextAppearance getCheckedTextAppearance() {
		return checkedTextAppearance;
	}

	public void setCheckedSecondaryColor(int color) {
		if (checkedSecondaryColor != color) {
			checkedSecondaryColor = color;
			if (checked && !StateSet.stateSetMatches(ENABLED_STATE_SET, getState()) && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				currentIconTintColor = checkedSecondaryColor;
				invalidateSelf();
			}
		}

	}

	public int getCheckedTintColor() {
		return checkedTintColor;
	}

	public void setCheckedDisabledTintColor(int color) {
		if (checkedDisabledTintColor != color) {
			checkedDisabledTintColor = color;
			if (checked && !StateSet.stateSetMatches(ENABLED_STATE_SET, getState()) && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				currentTintColor = checkedDisabledTintColor;
				invalidateSelf();
			}
		}

	}

	/**
	 * Called back by the layers that were given this drawable through setInvalidator.
	 */
	@Override
	public void invalidateChip() {
		invalidateSelf();
	}

	public float getCornerRadius() {
		return cornerRadius;
	}

	/**
	 * Mirrors setTextAppearance: applied to the helper only while the chip is both checkable and
	 * checked.
	 */
	public void setCheckedTextAppearance(TextAppearance appearance) {
		if (isCheckable() && checked) {
			textHelper.setTextAppearance(appearance, context);
		}

		checkedTextAppearance = appearance;
	}

	public Drawable getChipIconDrawable() {
		Drawable icon = chipIcon;
		return icon != null ? DrawableCompat.unwrap(icon) : null;
	}

	public void setCheckedTintColor(int color) {
		if (checkedTintColor != color) {
			checkedTintColor = color;
			if (checked && (tintAnimation == null || !tintAnimation.getAnimator().isRunning())) {
				currentTintColor = checkedTintColor;
				invalidateSelf();
			}
		}

	}

	public float getIconTextSpacing() {
		return iconTextSpacing;
	}

	/**
	 * Any negative value selects fully rounded corners; no size recomputation is needed.
	 */
	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidateSelf();
	}

	public float getIconSize() {
		return iconSize;
	}

	public void setChipEndPadding(float padding) {
		if (chipEndPadding != padding) {
			chipEndPadding = padding;
			invalidateSelf();
			updateSizeAndInvalidate();
		}

	}

	/**
	 * Skips empty bounds and zero alpha. The background must be drawn first because it refreshes
	 * cachedMinSize, which the ripple and the close icon then read.
	 */
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (!bounds.isEmpty() && getAlpha() != 0) {
			int currentAlpha = alpha;
			// A partial alpha draws every layer into one offscreen layer, so overlapping layers
			// fade as a whole; the restore below uses the same alpha test.
			int saveCount = currentAlpha < 255.0F ? CanvasCompat.saveLayerAlpha(canvas, bounds.left, bounds.top, bounds.right, bounds.bottom, currentAlpha) : 0;
			drawChipBackground(canvas, bounds);
			drawRipple(canvas, bounds);
			drawChipIcon(canvas, bounds);
			if (textEnabled) {
				drawText(canvas, bounds);
			}
			drawCloseIcon(canvas, bounds);
			drawHover(canvas, bounds);
			drawDebugLines(canvas, bounds);
			if (alpha < 255.0F) {
				canvas.restoreToCount(saveCount);
			}
		}
	}

	public float getIconStartPadding() {
		return iconStartPadding;
	}

	/**
	 * The old icon is detached and the new one adopted, then onStateChange re-runs colour and
	 * child-state setup.
	 */
	public void setChipIcon(Drawable icon) {
		Drawable oldIcon = chipIcon;
		if (oldIcon != icon) {
			float oldSpace = getIconSpace();
			chipIcon = icon;
			float newSpace = getIconSpace();
			clearDrawableCallback(oldIcon);
			initDrawable(chipIcon);
			onStateChange(getState());
			// Sizes are recomputed only when the icon space changes, so swapping in an icon of the
			// same width costs no relayout.
			if (oldSpace != newSpace) {
				updateSizeAndInvalidate();
			}
		}

	}

	public float getChipMinHeight() {
		return chipMinHeight;
	}

	public void setIconTextSpacing(float spacing) {
		if (iconTextSpacing != spacing) {
			iconTextSpacing = spacing;
			invalidateSelf();
			updateSizeAndInvalidate();
		}

	}

	public float getChipStartPadding() {
		return chipStartPadding;
	}

	/**
	 * Recomputes sizes only when a visible icon's space actually changes.
	 */
	public void setIconSize(float size) {
		if (iconSize != size) {
			float oldSpace = getIconSpace();
			iconSize = size;
			float newSpace = getIconSpace();
			invalidateSelf();
			if (isChipIconVisible() && oldSpace != newSpace) {
				updateSizeAndInvalidate();
			}
		}

	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	/**
	 * The minimum height doubles as the intrinsic height, truncated to an int.
	 */
	@Override
	public int getIntrinsicHeight() {
		return (int) chipMinHeight;
	}

	/**
	 * Recomputes every size on each call, so the width returned always matches the current text
	 * and icons.
	 */
	@Override
	public int getIntrinsicWidth() {
		updateSize();
		return measuredWidth;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public Drawable getCloseIconDrawable() {
		Drawable icon = closeIcon;
		return icon != null ? DrawableCompat.unwrap(icon) : null;
	}

	public void setIconStartPadding(float padding) {
		if (iconStartPadding != padding) {
			iconStartPadding = padding;
			invalidateSelf();
			updateSizeAndInvalidate();
		}

	}

	public CharSequence getContentDescription() {
		return contentDescription;
	}

	/**
	 * Only a change in effective visibility matters; enabling with a null icon just stores the
	 * flag.
	 */
	public void setChipIconEnabled(boolean enabled) {
		if (chipIconEnabled != enabled) {
			boolean wasVisible = isChipIconVisible();
			chipIconEnabled = enabled;
			boolean nowVisible = isChipIconVisible();
			if (wasVisible != nowVisible) {
				if (nowVisible) {
					initDrawable(chipIcon);
				} else {
					clearDrawableCallback(chipIcon);
				}

				invalidateSelf();
				updateSizeAndInvalidate();
			}
		}

	}

	/**
	 * Child invalidations are re-raised for the whole chip, since the children draw inside its
	 * bounds.
	 */
	@Override
	public void invalidateDrawable(Drawable drawable) {
		Drawable.Callback callback = getCallback();
		if (callback != null) {
			callback.invalidateDrawable(this);
		}
	}

	/**
	 * Always stateful, so the host keeps delivering state changes, which drive the colours even
	 * when no child is stateful.
	 */
	@Override
	public boolean isStateful() {
		return true;
	}

	public float getCloseIconStartPadding() {
		return closeIconStartPadding;
	}

	public void setChipMinHeight(float height) {
		if (chipMinHeight != height) {
			chipMinHeight = height;
			invalidateSelf();
			updateSizeAndInvalidate();
		}

	}

	public float getCloseIconSize() {
		return closeIconSize;
	}

	public void setChipStartPadding(float padding) {
		if (chipStartPadding != padding) {
			chipStartPadding = padding;
			invalidateSelf();
			updateSizeAndInvalidate();
		}

	}

	public float getIconEndPadding() {
		return iconEndPadding;
	}

	public void setCloseIcon(Drawable icon) {
		Drawable oldIcon = closeIcon;
		if (oldIcon != icon) {
			float oldSpace = getCloseIconSpace();
			closeIcon = icon;
			float newSpace = getCloseIconSpace();
			clearDrawableCallback(oldIcon);
			initDrawable(closeIcon);
			onStateChange(getState());
			if (oldSpace != newSpace) {
				updateSizeAndInvalidate();
			}
		}

	}

	public int[] getStateSet() {
		return stateSet;
	}

	/**
	 * A non-null value is stored wrapped for bidirectional text.
	 */
	public void setContentDescription(CharSequence description) {
		if (contentDescription != description) {
			contentDescription = description == null ? null : BidiFormatter.getInstance().unicodeWrap(description);
			invalidateSelf();
		}

	}

	/**
	 * Starts from the close-icon strip and grows it evenly until each side is at least
	 * closeIconTouchSize. Example: a strip 28 wide with a touch size of 48 widens by 10 on each
	 * side. outRect is left untouched when the close icon is hidden.
	 */
	public void getCloseIconTouchBounds(RectF outRect) {
		if (!isCloseIconVisible()) {
			return;
		}

		calculateCloseIconTouchRect(getBounds(), outRect);
		if (outRect.width() < closeIconTouchSize) {
			float extra = (closeIconTouchSize - outRect.width()) / 2.0F;
			outRect.left -= extra;
			outRect.right += extra;
		}

		if (outRect.height() < closeIconTouchSize) {
			float extra = (closeIconTouchSize - outRect.height()) / 2.0F;
			outRect.top -= extra;
			outRect.bottom += extra;
		}

	}

	/**
	 * Sizes are recomputed only while the close icon shows or animates; otherwise the padding is
	 * stored for later.
	 */
	public void setCloseIconStartPadding(float padding) {
		if (closeIconStartPadding != padding) {
			closeIconStartPadding = padding;
			if (isCloseIconVisible() || isAnimatingCloseIcon()) {
				invalidateSelf();
				updateSizeAndInvalidate();
			}
		}

	}

	/**
	 * Recomputes sizes only when a visible close icon's space changes.
	 */
	public void setCloseIconSize(float size) {
		if (closeIconSize != size) {
			float oldSpace = getCloseIconSpace();
			closeIconSize = size;
			float newSpace = getCloseIconSpace();
			invalidateSelf();
			if (isCloseIconVisible() && oldSpace != newSpace) {
				updateSizeAndInvalidate();
			}
		}

	}

	/**
	 * Passes the direction to the background and visible icons, and redraws if any of them
	 * reported a change.
	 */
	@Override
	public boolean onLayoutDirectionChanged(int layoutDirection) {
		boolean changed = super.onLayoutDirectionChanged(layoutDirection);
		if (backgroundDrawable != null) {
			changed |= DrawableCompat.setLayoutDirection(backgroundDrawable, layoutDirection);
		}

		if (isChipIconVisible()) {
			changed |= DrawableCompat.setLayoutDirection(chipIcon, layoutDirection);
		}

		if (isCloseIconVisible()) {
			changed |= DrawableCompat.setLayoutDirection(closeIcon, layoutDirection);
		}

		if (changed) {
			invalidateSelf();
		}

		return true;
	}

	/**
	 * Passes the level to the same children and reports whether any of them, or this drawable,
	 * changed.
	 */
	@Override
	protected boolean onLevelChange(int level) {
		boolean changed = super.onLevelChange(level);
		if (backgroundDrawable != null) {
			changed |= backgroundDrawable.setLevel(level);
		}

		if (isChipIconVisible()) {
			changed |= chipIcon.setLevel(level);
		}

		if (isCloseIconVisible()) {
			changed |= closeIcon.setLevel(level);
		}

		if (changed) {
			invalidateSelf();
		}

		return changed;
	}

	/**
	 * Pairs the new chip state with the stored close-icon state so that both are processed
	 * together.
	 */
	@Override
	public boolean onStateChange(int[] state) {
		return updateState(state, getStateSet());
	}

	/**
	 * Called when the text size changes; recomputes sizes and redraws.
	 */
	@Override
	public void onTextSizeChange() {
		updateSizeAndInvalidate();
		invalidateSelf();
	}

	public void setIconEndPadding(float padding) {
		if (iconEndPadding != padding) {
			iconEndPadding = padding;
			if (isCloseIconVisible() || isAnimatingCloseIcon()) {
				invalidateSelf();
				updateSizeAndInvalidate();
			}
		}

	}

	/**
	 * Same formula as measuredWidth, except that close-icon space counts only while the icon is
	 * visible, not while it animates out. outSize needs at least two slots: width first, then
	 * intrinsic height.
	 */
	void measureChipSize(int[] outSize) {
		outSize[0] = Math.min(Math.max(Math.round((isChipIconVisible() ? getIconSpace() : chipStartPadding) + textStartPadding + measureTextWidth() + textEndPadding + (isCloseIconVisible() ? getCloseIconSpace() : chipEndPadding)), minDimension), maxDimension);
		outSize[1] = getIntrinsicHeight();
	}

	/**
	 * Stores the close-icon state. It re-runs updateState with the current chip state only when
	 * the set differs and the close icon is visible, and returns false in every other case.
	 */
	public final boolean setStateSet(int[] stateSet) {
		if (!Arrays.equals(this.stateSet, stateSet)) {
			this.stateSet = stateSet;
			if (isCloseIconVisible()) {
				return updateState(getState(), stateSet);
			}
		}

		return false;
	}

	public TextUtils.TruncateAt getTruncateAt() {
		return truncateAt;
	}

	/**
	 * While the close icon is neither shown nor animating, its ripple is reset instead of being
	 * shown or hidden.
	 */
	public void setCloseRippleEnabled(boolean enabled) {
		if (!isCloseIconVisible() && !isAnimatingCloseIcon()) {
			if (!isAnimatingCloseIcon()) {
				closeRippleDrawable.reset();
			}
		} else if (enabled) {
			closeRippleDrawable.show();
		} else {
			closeRippleDrawable.hide();
		}

	}

	float getRtlStartInset() {
		return rtlStartInset;
	}

	/**
	 * Animated by default.
	 */
	public void setCloseIconVisible(boolean visible) {
		setCloseIconVisibleAnimated(visible, true);
	}

	@Override
	public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
		Drawable.Callback callback = getCallback();
		if (callback != null) {
			callback.scheduleDrawable(this, runnable, when);
		}

	}

	@Override
	public void setAlpha(int alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			invalidateSelf();
		}

	}

	@Override
	public void setColorFilter(ColorFilter filter) {
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		boolean changed = super.setVisible(visible, restart);
		if (backgroundDrawable != null) {
			changed |= backgroundDrawable.setVisible(visible, restart);
		}

		if (isChipIconVisible()) {
			changed |= chipIcon.setVisible(visible, restart);
		}

		if (isCloseIconVisible()) {
			changed |= closeIcon.setVisible(visible, restart);
		}

		if (changed) {
			invalidateSelf();
		}

		return changed;
	}

	float getRtlEndInset() {
		return rtlEndInset;
	}

	/**
	 * Acts only when the enabled flag changes; a change with a null close icon stores the flag and
	 * resizes nothing.
	 */
	public void setCloseIconVisibleAnimated(boolean visible, boolean animated) {
		if (closeIconEnabled != visible) {
			boolean wasVisible = isCloseIconVisible();
			closeIconEnabled = visible;
			boolean nowVisible = isCloseIconVisible();
			boolean visibilityChanged = wasVisible != nowVisible;

			// The spring is created the first time the icon is shown and then drives progress
			// toward 10000 or 0, with each step updating cachedMinSize. If no spring exists yet
			// when hiding, the width jumps straight to collapsedWidth.
			if (animated) {
				if (closeIconAnimation == null && visible) {
					closeIconAnimation = new ChipDrawable.CloseIconAnimation();
				}

				if (visibilityChanged) {
					if (nowVisible) {
						if (closeIconAnimation != null) {
							closeIconAnimation.getAnimator().animateToFinalPosition(10000.0F);
						} else {
							cachedMinSize = expandedWidth;
						}
					} else if (closeIconAnimation != null) {
						closeIconAnimation.getAnimator().animateToFinalPosition(0.0F);
					} else {
						cachedMinSize = collapsedWidth;
					}

					invalidateSelf();
					// When the widths differ, sizes are recomputed and the text is shifted back by
					// the inset difference so it starts from its old place. The animation's
					// setProgress then shrinks that shift to zero. Example: insets of 30 and 20
					// give a 10 px shift.
					if (expandedWidth != collapsedWidth) {
						updateSizeAndInvalidate();
						if (closeIconEnabled && !isRtl() && !isNearlyEqual(startInset, endInset)) {
							setTextTranslation((float) ((int) (startInset - endInset)), 0.0F);
						} else if (closeIconEnabled && isRtl() && !isNearlyEqual(rtlStartInset, rtlEndInset)) {
							setTextTranslation((float) ((int) (rtlStartInset - rtlEndInset)), 0.0F);
						}
					}
				}
			} else if (visibilityChanged) {
				if (nowVisible) {
					cachedMinSize = expandedWidth;
				} else {
					cachedMinSize = collapsedWidth;
				}

				invalidateSelf();
				if (expandedWidth != collapsedWidth) {
					updateSizeAndInvalidate();
				}
			}

			// Without a host callback, nothing else resizes the drawable, so it sets its own
			// bounds to the intrinsic size.
			if (getCallback() == null) {
				setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
			}

		}
	}

	float getStartInset() {
		return startInset;
	}

	/**
	 * Replaces the reference; passing null clears the delegate.
	 */
	public void setDelegate(ChipDrawable.ChipDelegate delegate) {
		delegateRef = new WeakReference<>(delegate);
	}

	@Override
	public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
		Drawable.Callback callback = getCallback();
		if (callback != null) {
			callback.unscheduleDrawable(this, runnable);
		}

	}

	float getEndInset() {
		return endInset;
	}

	/**
	 * Takes effect at the next draw; null turns off ellipsizing.
	 */
	public void setTruncateAt(TextUtils.TruncateAt truncateAt) {
		this.truncateAt = truncateAt;
	}

	public CharSequence getText() {
		return text;
	}

	/**
	 * Stored only; takes effect at the next size recomputation.
	 */
	public void setMaxDimension(int dimension) {
		maxDimension = dimension;
	}

	public TextAppearance getUncheckedTextAppearance() {
		return uncheckedTextAppearance;
	}

	/**
	 * When off, draw skips the text and measureTextWidth measures a TextView delegate's text
	 * instead.
	 */
	public final void setTextEnabled(boolean enabled) {
		if (textEnabled != enabled) {
			textEnabled = enabled;
			invalidateSelf();
		}

	}

	/**
	 * Zero when the icon is hidden; callers then use chipStartPadding instead.
	 */
	float getIconSpace() {
		return isChipIconVisible() ? iconStartPadding + getIconWidth() + iconTextSpacing : 0.0F;
	}

	public float getTextEndPadding() {
		return textEndPadding;
	}

	/**
	 * The hover helper is created on the first enable and kept when hover is turned off.
	 */
	public void setHoverEnabled(boolean enabled) {
		hoverEnabled = enabled;
		if (enabled && hoverRipple == null) {
			hoverRipple = new HoverHelper(context, (AttributeSet) null, ShapeDefaults.DEFAULT, 0, StyleDefaults.DEFAULT);
		}

		invalidateSelf();
	}

	public int getMaxTextWidth() {
		return maxTextWidth;
	}

	/**
	 * Null becomes empty text, and equal text is ignored. Any other text marks the cached width
	 * stale and recomputes sizes.
	 */
	public void setText(CharSequence value) {
		if (value == null) {
			value = "";
		}

		if (!TextUtils.equals(text, value)) {
			text = value;
			textHelper.setTextWidthDirty(true);
			invalidateSelf();
			updateSizeAndInvalidate();
		}

	}

	/**
	 * Host callbacks; each is invoked only while the weakly held delegate is still reachable.
	 */
	public interface ChipDelegate {
		void onTintChanged(int color);

		void onTranslationChanged(float translateX, float translateY);

		void onTypefaceChanged(Typeface typeface);

		void onChipSizeChanged();
	}

	/**
	 * Spring on the close-icon progress, starting at 0.
	 */
	final class CloseIconAnimation extends ChipDrawable.ChipAnimation {
		CloseIconAnimation() {
			super("CloseIconAnimation");
			SpringConfig config = new SpringConfig();
			config.setStartValue(0.0F);
			config.setDampingRatio(0.3F);
			animator = new SpringAnimator(this, property);
			animator.setSpring(config);
			// The end listener clears the text shift whether the spring settled or was cancelled.
			animator.addEndListener((animation, canceled, value, velocity) -> onAnimationEnd(animation, canceled, value, velocity));
		}

		private void onAnimationEnd(AnimationBase animation, boolean canceled, float value, float velocity) {
			ChipDrawable.this.setTextTranslation(0.0F, 0.0F);
		}

		@Override
		protected void setProgress(float value) {
			super.setProgress(value);
			// Blends the background width from collapsedWidth at fraction 0 to expandedWidth at fraction 1.
			// With collapsedWidth 80 and expandedWidth 120, a fraction of 0.5 gives 100.
			ChipDrawable.this.cachedMinSize = (ChipDrawable.this.expandedWidth - ChipDrawable.this.collapsedWidth) * this.getFraction() + ChipDrawable.this.collapsedWidth;
			// The text shift shrinks from the full inset difference at fraction 0 to nothing at
			// fraction 1.
			if (!ChipDrawable.this.isRtl() && ChipDrawable.this.startInset != ChipDrawable.this.endInset) {
				ChipDrawable.this.setTextTranslation((float) ((int) (ChipDrawable.this.startInset - ChipDrawable.this.endInset)) * (1.0F - this.getFraction()), 0.0F);
			} else if (ChipDrawable.this.isRtl() && ChipDrawable.this.rtlStartInset != ChipDrawable.this.rtlEndInset) {
				ChipDrawable.this.setTextTranslation((float) ((int) (ChipDrawable.this.rtlStartInset - ChipDrawable.this.rtlEndInset)) * (1.0F - this.getFraction()), 0.0F);
			}

			// When progress lands exactly on 0, sizes are recomputed for the collapsed layout.
			if (value == 0.0F) {
				ChipDrawable.this.updateSizeAndInvalidate();
			}

			ChipDrawable.this.invalidateSelf();
		}

		/**
		 * Maps fraction 0 to 1 onto scale 0.3 to 1.0; for example, 0.5 gives 0.65.
		 */
		public float getScale() {
			return this.getFraction() * 0.7F + 0.3F;
		}
	}

	/**
	 * Each step blends the background, icon tint and tint between their unchecked and checked
	 * enabled colours by the fraction, so disabled colours never take part in the blend.
	 */
	final class TintAnimation extends ChipDrawable.ChipAnimation {
		TintAnimation() {
			super("TintAnimation");
			SpringConfig config = new SpringConfig();
			config.setStartValue(0.0F);
			config.setDampingRatio(0.3F);
			animator = new SpringAnimator(this, property);
			animator.setSpring(config);
		}

		@Override
		protected void setProgress(float value) {
			super.setProgress(value);
			ArgbEvaluator argbEvaluator = ChipDrawable.ChipAnimation.evaluator;
			ChipDrawable.this.fillColor = (Integer) argbEvaluator.evaluate(this.getFraction(), ChipDrawable.this.chipBackgroundColor, ChipDrawable.this.checkedBackgroundColor);
			ChipDrawable.this.currentIconTintColor = (Integer) argbEvaluator.evaluate(this.getFraction(), ChipDrawable.this.iconTintColor, ChipDrawable.this.checkedIconTintColor);
			ChipDrawable.this.currentTintColor = (Integer) argbEvaluator.evaluate(this.getFraction(), ChipDrawable.this.tintColor, ChipDrawable.this.checkedTintColor);
			ChipDrawable.this.applyTint(ChipDrawable.this.currentTintColor);
			ChipDrawable.this.invalidateSelf();
		}
	}

	/**
	 * The shape mode is read once per drawable. The path adapter is built only for mode 1, which
	 * is also the only mode that reaches drawSmoothRoundRect.
	 */
	private final class PathShape {
		private OplusPathAdapter pathAdapter = null;
		private final int shapeType = PathMode.getMode();

		PathShape() {
			if (shapeType == 1) {
				pathAdapter = new OplusPathAdapter(path, shapeType);
			}

		}

		OplusPathAdapter getPathAdapter() {
			return pathAdapter;
		}

		int getShapeType() {
			return shapeType;
		}

		void applyCornerRadius(float radius) {
			PathRenderer.applyCornerRadius(path, chipRect, radius);
		}
	}

	/**
	 * Exposes progress to the spring animator through a FloatProperty: the animator reads getValue
	 * and writes through setProgress, which subclasses override to apply each step.
	 */
	abstract static class ChipAnimation {
		/**
		 * One evaluator shared by all instances; ArgbEvaluator blends each colour channel
		 * separately.
		 */
		static final ArgbEvaluator evaluator = new ArgbEvaluator();
		final String name;
		final FloatProperty<ChipDrawable.ChipAnimation> property;
		SpringAnimator animator;
		float progress = 0.0F;

		ChipAnimation(String name) {
			this.name = name;
			property = new FloatProperty<ChipDrawable.ChipAnimation>(name) {
				@Override
				public float readValue(ChipDrawable.ChipAnimation animation) {
					return animation.getValue();
				}

				@Override
				public void writeValue(ChipDrawable.ChipAnimation animation, float value) {
					animation.setProgress(value);
				}
			};
		}

		SpringAnimator getAnimator() {
			return animator;
		}

		// Progress runs from 0 to 10000
		protected float getFraction() {
			return this.progress / 10000.0F;
		}

		protected float getValue() {
			return this.progress;
		}

		/**
		 * Only stores the value. Subclasses call it first, so getFraction reflects the new value
		 * before they use it.
		 */
		protected void setProgress(float value) {
			this.progress = value;
		}
	}
}
