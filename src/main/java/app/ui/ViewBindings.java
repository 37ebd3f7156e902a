/*
 * Static helpers for views: one sets or clears an ImageView's bitmap, the other hands a view
 * action with a delay to ViewActionUtils.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import util.ViewActionUtils;

public final class ViewBindings {
    public static final ViewBindings INSTANCE = new ViewBindings();

    private ViewBindings() {
    }

    public static final void setBitmap(ImageView imageView, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // A null bitmap clears the image rather than leaving the previous one shown.
            imageView.setImageDrawable(null);
        }
    }

    public static final void postDelayedAction(final View view, long delayMillis, final Function1 action) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The wrapper skips a null action and passes the view itself to the action; how
        // delayMillis is applied is up to ViewActionUtils.bindAction.
        ViewActionUtils.bindAction(view, delayMillis, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Function1 callback = action;
                if (callback != null) {
                    callback.invoke(view);
                }
                return Unit.INSTANCE;
            }
        });
    }
}
