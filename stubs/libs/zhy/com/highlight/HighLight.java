// Stand-in for HighLight (not served): a guide overlay on the activity's decor view; a mask with the highlighted shapes cut out and a tip layout beside each, shown all at once or one by one.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.a.a_2;
import zhy.com.highlight.b.PosCallback;
import zhy.com.highlight.c.LightShape;

public class HighLight {

    /** ViewPosInfo: one highlight; b is its rectangle in the decor view. */
    public static class e {
        public RectF b;
        int layoutId;
        PosCallback pos;
        LightShape shape;
    }

    private final Activity activity;
    private final List<e> infos = new ArrayList<>();
    private boolean autoRemove = true;
    private boolean oneByOne;
    private int maskColor = 0xCC000000;
    private a_2.d removeCallback;
    private a_2.a_3 clickCallback;
    private MaskView maskView;
    private int current;

    public HighLight(Context context) {
        this.activity = (Activity) context;
    }

    /** Whether a click on the mask removes it. */
    public HighLight a(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    /** Shows the highlights one by one, moving on with {@link #d()}. */
    public HighLight c() {
        this.oneByOne = true;
        return this;
    }

    public HighLight a(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    /** Calls back once the activity's views are laid out, so highlights can be measured and added. */
    public HighLight a(final a_2.b callback) {
        final View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.a();
            }
        });
        decor.requestLayout();
        return this;
    }

    public HighLight a(a_2.d callback) {
        this.removeCallback = callback;
        return this;
    }

    public HighLight a(a_2.a_3 callback) {
        this.clickCallback = callback;
        return this;
    }

    /** Highlights the view with this id (the int after the layout is not used by the stand-in). */
    public HighLight a(int viewId, int layoutId, int unused, PosCallback pos, LightShape shape) {
        return a(activity.findViewById(viewId), layoutId, unused, pos, shape);
    }

    /** Highlights a view (the int after the layout is not used by the stand-in). */
    public HighLight a(View view, int layoutId, int unused, PosCallback pos, LightShape shape) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return a(new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()),
                layoutId, unused, pos, shape);
    }

    /** Highlights a rectangle of the window (the int after the layout is not used by the stand-in). */
    public HighLight a(RectF rect, int layoutId, int unused, PosCallback pos, LightShape shape) {
        e info = new e();
        info.b = rect;
        info.layoutId = layoutId;
        info.pos = pos;
        info.shape = shape;
        infos.add(info);
        return this;
    }

    /** Shows a tip at the rectangle's top left, with no shape cut out. */
    public HighLight a(RectF rect, int layoutId) {
        return a(rect, layoutId, 0, null, null);
    }

    /** Shows the guide. */
    public void e() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new MaskView(activity);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoRemove) {
                    remove();
                }
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
            }
        });
        decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        current = 0;
        showTips();
    }

    /** Moves to the next highlight, removing the guide after the last one. */
    public void d() {
        if (maskView == null) {
            return;
        }
        current++;
        if (!oneByOne || current >= infos.size()) {
            remove();
        } else {
            showTips();
        }
    }

    private void remove() {
        if (maskView == null) {
            return;
        }
        ((ViewGroup) maskView.getParent()).removeView(maskView);
        maskView = null;
        if (removeCallback != null) {
            removeCallback.a();
        }
    }

    private List<e> shown() {
        if (!oneByOne) {
            return infos;
        }
        return current < infos.size() ? infos.subList(current, current + 1) : new ArrayList<e>();
    }

    private void showTips() {
        maskView.removeAllViews();
        View decor = activity.getWindow().getDecorView();
        for (e info : shown()) {
            View tip = LayoutInflater.from(activity).inflate(info.layoutId, maskView, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (info.pos != null) {
                info.pos.place(info.b, lp, decor.getWidth(), decor.getHeight());
            } else {
                lp.leftMargin = (int) info.b.left;
                lp.topMargin = (int) info.b.top;
            }
            maskView.addView(tip, lp);
        }
        maskView.invalidate();
    }

    private class MaskView extends FrameLayout {

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mask.eraseColor(maskColor);
            for (e info : shown()) {
                if (info.shape != null) {
                    info.shape.draw(mask, info);
                }
            }
            canvas.drawBitmap(mask, 0, 0, null);
            mask.recycle();
        }
    }
}
