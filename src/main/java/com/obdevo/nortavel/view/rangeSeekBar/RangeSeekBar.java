/*
 * Holds two values within MIN..MAX, with leftValue never above rightValue, and maps them to x
 * positions along a track inset by the thumb radius. On touch down onTouchEvent picks the nearer
 * thumb, and on each move it moves that thumb, clamped against the other. It reports start,
 * changes and stop to the listener. setProgress sets both values from code. onMeasure and onDraw
 * share one geometry: two text heights for the value labels, above the row of thumbs.
 */
package com.obdevo.nortavel.view.rangeSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * A bar with two thumbs choosing a range of 0-1000; each thumb shows its value above it in the
 * indicator format.
 */
public class RangeSeekBar extends View {

    private static final float MIN = 0;
    private static final float MAX = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineWidth;
    private final float textSize;
    private int progressColor = Color.parseColor("#1E6FD9");
    /**
     * Pattern used to format each thumb's label; "0" shows whole numbers.
     */
    private DecimalFormat indicatorFormat = new DecimalFormat("0");

    private float leftValue = MIN;
    private float rightValue = MAX;
    /** 0 none, 1 left, 2 right. */
    private int dragging;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = dp(10);
        lineWidth = dp(3);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setIndicatorTextDecimalFormat(String format) {
        indicatorFormat = new DecimalFormat(format);
        invalidate();
    }

    public void setProgress(float left, float right) {
        // Clamps left into MIN..MAX, then right into leftValue..MAX. E.g. (1200, 500) gives left
        // 1000 and right 1000.
        leftValue = Math.max(MIN, Math.min(left, MAX));
        rightValue = Math.max(leftValue, Math.min(right, MAX));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Two text heights for the label area, plus the thumb's diameter, plus vertical padding.
        int height = (int) (textSize * 2 + thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float lineStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineEnd() {
        // The track is inset by thumbRadius at both ends, so a thumb at MIN or MAX is drawn fully
        // inside the padding box.
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        // Linear map. E.g. a track from 20 to 520 puts value 250 at 20 + 500*250/1000 = 145.
        return lineStart() + (lineEnd() - lineStart()) * (value - MIN) / (MAX - MIN);
    }

    private float valueOf(float x) {
        // The ratio is clamped to 0..1 and rounded to a whole value. Math.max(1, ...) avoids
        // dividing by zero or a negative length on a very narrow view. E.g. x 145 on the track
        // above gives 250.
        float ratio = (x - lineStart()) / Math.max(1, lineEnd() - lineStart());
        return Math.round(MIN + Math.max(0, Math.min(1, ratio)) * (MAX - MIN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb row's centre lies below the two-text-height label area.
        float cy = getPaddingTop() + textSize * 2 + thumbRadius;
        paint.setStrokeWidth(lineWidth);
        paint.setColor(0xFFE0E0E0);
        canvas.drawLine(lineStart(), cy, lineEnd(), cy, paint);
        paint.setColor(progressColor);
        canvas.drawLine(xOf(leftValue), cy, xOf(rightValue), cy, paint);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (float value : new float[]{leftValue, rightValue}) {
            float x = xOf(value);
            paint.setColor(Color.WHITE);
            // A white fill hides the track under the thumb, then the outline is drawn in the
            // progress colour. The style goes back to FILL for the text and for the next frame.
            canvas.drawCircle(x, cy, thumbRadius, paint);
            paint.setColor(progressColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(x, cy, thumbRadius, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(indicatorFormat.format(value), x, getPaddingTop() + textSize * 1.5f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties, such as overlapping thumbs, go to the left thumb.
                dragging = Math.abs(x - xOf(leftValue)) <= Math.abs(x - xOf(rightValue)) ? 1 : 2;
                // Keeps parent scroll containers from taking over the gesture while a thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, dragging == 1);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    // Each thumb is capped by the other, which keeps left ≤ right.
                    leftValue = Math.min(valueOf(x), rightValue);
                } else if (dragging == 2) {
                    rightValue = Math.max(valueOf(x), leftValue);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, leftValue, rightValue, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean isLeft = dragging == 1;
                dragging = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    // A final change is reported with isFromUser false before onStopTrackingTouch.
                    listener.onRangeChanged(this, leftValue, rightValue, false);
                    listener.onStopTrackingTouch(this, isLeft);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
