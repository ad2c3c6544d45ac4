/*
 * A pager indicator that draws the parent's moving line plus one small rounded dot per position
 * entry along the bottom edge. onPositionDataProvide stores the position entries. Each
 * onPageScrolled call then recomputes the line rectangle, its blended colour and the dot
 * rectangles from those entries and invalidates the view. onDraw only paints what that step left
 * in dotLists and lineRect, so dots appear only after position data has arrived and a scroll
 * callback has run.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.b.a_2;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 在线条指示器下方为每个位置绘制一个圆点
 */
public final class DotLineIndicator extends LinePagerIndicator {

    /**
     * Rebuilt from scratch on every scroll callback, with one entry per position item.
     */
    private final ArrayList<RectF> dotLists;
    private final RectF lineRect;

    private final Paint dotPaint;
    private final Paint mPaint;

    private List<? extends a_2> list;
    /**
     * Dot width, height and radius start at 3 px. The setters only store values, so a new width,
     * height or colour takes effect at the next onPageScrolled and a new radius at the next draw.
     */
    private float dotRadius;
    private float dotWidth;
    private float dotHeight;
    private int dotColor;

    public final int getDotColor() {
        return this.dotColor;
    }

    public final float getDotHeight() {
        return this.dotHeight;
    }

    public final float getDotRadius() {
        return this.dotRadius;
    }

    public final float getDotWidth() {
        return this.dotWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without position data no dots are drawn. The line is still painted from lineRect, which
        // stays empty until a scroll callback fills it.
        if (this.list != null) {
            for (RectF dot : this.dotLists) {
                canvas.drawRoundRect(dot, this.dotRadius, this.dotRadius, this.dotPaint);
            }
        }

        canvas.drawRoundRect(this.lineRect, this.getRoundRadius(), this.getRoundRadius(), this.mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.list != null) {
            List<? extends a_2> positions = this.list;

            // A missing or empty list leaves the previous rectangles and colours in place.
            if (!positions.isEmpty()) {
                if (this.getColors() != null && this.getColors().size() > 0) {
                    List<Integer> colors = this.getColors();
                    // Colour indices wrap around the list size: with three colours, position 4
                    // uses index 1 and the next position index 2. The two colours and
                    // positionOffset are passed to a_2.a, and its result becomes the line paint's
                    // colour.
                    Integer currentColor = colors.get(Math.abs(position) % colors.size());
                    Integer nextColor = colors.get(Math.abs(position + 1) % colors.size());
                    int blendColor = net.lucode.hackware.magicindicator.buildins.a_2.a(positionOffset, currentColor, nextColor);
                    this.mPaint.setColor(blendColor);
                }

                a_2 current = net.lucode.hackware.magicindicator.a_2.a((List) positions, position);
                a_2 next = net.lucode.hackware.magicindicator.a_2.a((List) positions, position + 1);
                float leftX;
                float nextLeftX;
                float rightX;
                float nextRightX;
                // The mode picks the line's edges. Mode 0 takes the a and c fields of the two
                // entries and mode 1 the e and g fields, each pulled inward by getXOffset. Any
                // other mode builds a line exactly getLineWidth() wide, centred on a plus half of
                // a(): a 100, a() 80 and width 40 give 120..160.
                switch (this.getMode()) {
                    case 0:
                        leftX = current.a + this.getXOffset();
                        nextLeftX = next.a + this.getXOffset();
                        rightX = current.c - this.getXOffset();
                        nextRightX = next.c - this.getXOffset();
                        break;
                    case 1:
                        leftX = current.e + this.getXOffset();
                        nextLeftX = next.e + this.getXOffset();
                        rightX = current.g - this.getXOffset();
                        nextRightX = next.g - this.getXOffset();
                        break;
                    default:
                        leftX = current.a + (current.a() - this.getLineWidth()) / 2;
                        nextLeftX = next.a + (next.a() - this.getLineWidth()) / 2;
                        rightX = current.a + (current.a() + this.getLineWidth()) / 2;
                        nextRightX = next.a + (next.a() + this.getLineWidth()) / 2;
                }

                // Each edge moves from the current entry toward the next by its own interpolated
                // fraction of positionOffset: leftX 100, nextLeftX 300 and an interpolated 0.5
                // give left 200.
                this.lineRect.left = leftX + (nextLeftX - leftX) * this.getStartInterpolator().getInterpolation(positionOffset);
                this.lineRect.right = rightX + (nextRightX - rightX) * this.getEndInterpolator().getInterpolation(positionOffset);
                // The line sits yOffset above the bottom: height 40, line height 6 and yOffset 2
                // give top 32 and bottom 38.
                this.lineRect.top = (float) this.getHeight() - this.getLineHeight() - this.getYOffset();
                this.lineRect.bottom = (float) this.getHeight() - this.getYOffset();
                // A negative left or top is clamped to 0.
                if (this.lineRect.left < (float) 0) {
                    this.lineRect.left = (float) 0;
                }

                if (this.lineRect.top < (float) 0) {
                    this.lineRect.top = (float) 0;
                }

                // A right edge beyond the view width plus the line width is shifted back by the
                // width. Its left edge also moves back if it is past the width, and otherwise
                // snaps to 0. With width 1000 and line width 50, right 1100 becomes 100 and left
                // 1040 becomes 40.
                if (this.lineRect.right > (float) this.getWidth() + this.getLineWidth()) {
                    this.lineRect.right = this.lineRect.right - (float) this.getWidth();
                    if (this.lineRect.left > (float) this.getWidth()) {
                        this.lineRect.left = this.lineRect.left - (float) this.getWidth();
                    } else {
                        this.lineRect.left = (float) 0;
                    }
                }

                this.dotPaint.setColor(this.dotColor);
                this.dotLists.clear();

                // Each entry's dot is dotWidth wide, centred on a plus half of a(), and sits flush
                // with the bottom edge: a 100, a() 80 and width 3 give 138.5..141.5.
                for (a_2 item : positions) {
                    RectF dotRect = new RectF();
                    dotRect.left = item.a + (item.a() - this.dotWidth) / 2;
                    dotRect.right = item.a + (item.a() + this.dotWidth) / 2;
                    dotRect.top = (float) this.getHeight() - this.dotHeight;
                    dotRect.bottom = (float) this.getHeight();
                    this.dotLists.add(dotRect);
                }

                // Requests a redraw so onDraw paints the new rectangles.
                this.invalidate();
            }
        }

    }

    @Override
    public void onPositionDataProvide(List dataList) {
        // Passes the data to the parent first, then keeps the same list for the dot and line
        // calculations.
        super.onPositionDataProvide(dataList);
        this.list = dataList;
    }

    public final void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    public final void setDotHeight(float dotHeight) {
        this.dotHeight = dotHeight;
    }

    public final void setDotRadius(float dotRadius) {
        this.dotRadius = dotRadius;
    }

    public final void setDotWidth(float dotWidth) {
        this.dotWidth = dotWidth;
    }

    public DotLineIndicator(Context context) {
        super(context);
        this.dotRadius = (float) 3;
        this.dotWidth = (float) 3;
        this.dotHeight = (float) 3;
        this.dotColor = Color.parseColor("#17000000");
        this.dotLists = new ArrayList<>();
        this.lineRect = new RectF();
        this.dotPaint = new Paint();
        // Both paints start with default settings. dotPaint takes dotColor on each scroll
        // callback, and mPaint changes colour only when getColors() is non-empty.
        this.mPaint = new Paint();
    }
}
