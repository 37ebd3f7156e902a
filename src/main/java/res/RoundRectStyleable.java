/*
 * Maps the declare-styleable array and its four attribute indexes onto fields for reading
 * TypedArray values in the view.
 */
package res;

import com.oplus.obteRo.R;

/** Attributes of common.widget.RoundRectView (declare-styleable RoundRectView). */
public final class RoundRectStyleable {
    public static int[] styleable = R.styleable.RoundRectView;
    public static int cornerRadius = R.styleable.RoundRectView_cornerRadius;
    public static int fillColor = R.styleable.RoundRectView_fillColor;
    public static int strokeColor = R.styleable.RoundRectView_strokeColor;
    public static int strokeWidth = R.styleable.RoundRectView_strokeWidth;

    private RoundRectStyleable() {
    }
}
