package com.oplus.obteRo;

public abstract class AttrIds {
    public static int[] attrs = {2130970093};
    /**
     * Left at the default 0, the only valid index into the one-element attrs array.
     */
    public static int attrIndex;
    /** BottomFadingEdgeScrollView's styleable and the index of its max-height attribute. */
    public static int[] styleable = R.styleable.BottomFadingEdgeScrollView;
    public static int maxHeight = R.styleable.BottomFadingEdgeScrollView_fadingMaxHeight;
    /** Theme attributes of the supported-apps buttons (resolved with ColorUtil.getAttrColor). */
    public static int openTextColor = R.attr.supportAppOpenTextColor;
    public static int openButtonColor = R.attr.supportAppOpenButtonColor;
    public static int installTextColor = R.attr.supportAppInstallTextColor;
    public static int installButtonColor = R.attr.supportAppInstallButtonColor;
}
