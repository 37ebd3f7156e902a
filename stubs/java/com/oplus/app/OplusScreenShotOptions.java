// Stand-in for the vendor's OplusScreenShotOptions (com.oplus.app): what a task screenshot is to
// cover (scale, full display or not, task ids, source crop).
package com.oplus.app;

import android.graphics.Rect;

public class OplusScreenShotOptions {
    public float mScaleIndex = 1.0f;
    public boolean mFullDisplay;
    public int[] mTasks;
    public Rect mSourceCrop;
}
