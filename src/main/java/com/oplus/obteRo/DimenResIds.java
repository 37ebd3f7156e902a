/*
 * Holds fixed dimension resource ids that must equal the packaged resource values.
 */
package com.oplus.obteRo;

public abstract class DimenResIds {
    public static int floatBallSize = 2131165328;
    public static int floatBallEdgeMargin = 2131165329;
    public static int floatBallDefaultOffset = 2131166610;
}
