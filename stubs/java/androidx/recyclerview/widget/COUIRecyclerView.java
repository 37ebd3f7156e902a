// Stand-in for the vendor UI library's COUIRecyclerView (declared by the vendor in androidx's
// package): a RecyclerView; the stand-in adds no behaviour of its own.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class COUIRecyclerView extends RecyclerView {
    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
