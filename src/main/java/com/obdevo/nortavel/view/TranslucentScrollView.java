/*
 * Two behaviours share this view. onScrollChanged maps the scroll offset to an alpha for
 * transView's background. onTouchEvent stretches zoomView by rewriting its layout height while a
 * pull at the top goes on. Without setTransView no fading happens. Without setPullZoomView touches
 * go straight to NestedScrollView.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page under a TranslucentToolBar: as it scrolls over the zoom view (its header) the bar's
 * background fades from transparent to the trans colour, and the listener gets the alpha (0-255).
 * Pulling down at the top stretches the header, which springs back on release.
 */
public class TranslucentScrollView extends NestedScrollView {

    public interface TranslucentChangedListener {
        void onTranslucentChanged(int alpha);
    }

    private TranslucentChangedListener translucentChangedListener;
    private View transView;
    private int transColor = Color.WHITE;
    private View zoomView;
    /**
     * This is zoomView's height when the current pull began, and it is restored on release.
     */
    private int zoomViewHeight;
    /**
     * This is the Y of the first move at the top of the scroll; -1 means no pull is in progress.
     */
    private float pullStartY = -1;

    public TranslucentScrollView(Context context) {
        super(context);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTranslucentChangedListener(TranslucentChangedListener listener) {
        this.translucentChangedListener = listener;
    }

    public void setTransView(View transView) {
        this.transView = transView;
    }

    public void setTransColor(int transColor) {
        this.transColor = transColor;
    }

    public void setPullZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (transView == null) {
            return;
        }
        // The fade runs over the header height minus the bar height, for example 600 - 150 = 450
        // px of scrolling. A missing or shorter header gives a range of 0 or less and a fully
        // opaque bar.
        int range = (zoomView != null ? zoomView.getHeight() : 0) - transView.getHeight();
        // With a range of 450, t = 225 gives 225 * 255 / 450 = 127. A t past 450 is clamped to
        // 255, and a negative t is clamped to 0.
        int alpha = range <= 0 ? 255 : Math.min(255, Math.max(0, t * 255 / range));
        // Only the red, green and blue of transColor are used; its own alpha is replaced by the
        // computed one.
        transView.setBackgroundColor(Color.argb(alpha, Color.red(transColor), Color.green(transColor), Color.blue(transColor)));
        if (translucentChangedListener != null) {
            translucentChangedListener.onTranslucentChanged(alpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0) {
                        // The first move at scroll position 0 fixes the start point and the base
                        // height for this pull.
                        if (pullStartY < 0) {
                            pullStartY = ev.getY();
                            zoomViewHeight = zoomView.getHeight();
                        }
                        // The finger distance is halved, so dragging 200 px down stretches the
                        // header by 100 px.
                        int pull = (int) ((ev.getY() - pullStartY) / 2);
                        if (pull > 0) {
                            setZoomHeight(zoomViewHeight + pull);
                            // Consuming the event keeps NestedScrollView from scrolling while the
                            // header stretches. An upward drag (pull of 0 or less) falls through
                            // to normal scrolling.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The height captured at the start is restored and the marker reset, so the
                    // next pull measures from new values.
                    if (pullStartY >= 0) {
                        setZoomHeight(zoomViewHeight);
                        pullStartY = -1;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setZoomHeight(int height) {
        ViewGroup.LayoutParams params = zoomView.getLayoutParams();
        params.height = height;
        zoomView.setLayoutParams(params);
    }
}
