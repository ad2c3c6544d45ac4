// Stand-in for HighLight (not served): places a tip layout beside its highlighted rectangle.
package zhy.com.highlight.b;

import android.graphics.RectF;
import android.widget.FrameLayout;

public abstract class PosCallback {
    /** Sets the tip's gravity and margins in a parent of the given size. */
    public abstract void place(RectF rect, FrameLayout.LayoutParams lp, int parentWidth, int parentHeight);
}
