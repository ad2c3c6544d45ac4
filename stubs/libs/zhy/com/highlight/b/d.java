// Stand-in for HighLight (not served): puts the tip above the highlight, left-aligned.
package zhy.com.highlight.b;

import android.graphics.RectF;
import android.view.Gravity;
import android.widget.FrameLayout;

public class d extends PosCallback {
    @Override
    public void place(RectF rect, FrameLayout.LayoutParams lp, int parentWidth, int parentHeight) {
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.leftMargin = (int) rect.left;
        lp.bottomMargin = (int) (parentHeight - rect.top);
    }
}
