package com.oplus.obteRo;

/**
 * Dimension resource ids kept as literals. They must match the packaged resources.
 */
public abstract class DimenResIds {
    public static int smallMarginId = 2131165328;
    public static int mediumMarginId = 2131165329;
    public static int largeMarginId = 2131166610;
}
