// Stand-in for MagicIndicator (not served): LinePagerIndicator; a rounded line under the current title that moves with the pager (sizes in whole px, as its callers set them).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.b.a_2;

import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** Modes: 0 line as wide as the title, 1 as wide as its content, 2 of the line width, centred. */
    private int mode;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    /**
     * This stub has no setters for yOffset or xOffset, unlike LinePagerIndicator, so both offsets
     * stay 0.
     */
    private float yOffset;
    private int lineHeight;
    private float xOffset;
    private int lineWidth;
    private int roundRadius;
    private List<Integer> colors;
    private List<a_2> positions;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Truncating here differs from UIUtil.dip2px, which rounds: at density 1.5 the height is 4
        // px, not 5.
        lineHeight = (int) (3 * density);
        lineWidth = (int) (10 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        if (colors != null && !colors.isEmpty()) {
            // The colour jumps from one list entry to the next here. LinePagerIndicator blends the
            // current and next colours by positionOffset.
            paint.setColor(colors.get(Math.abs(position) % colors.size()));
        }
        a_2 current = net.lucode.hackware.magicindicator.a_2.a(positions, position);
        a_2 next = net.lucode.hackware.magicindicator.a_2.a(positions, position + 1);
        float left = lineLeft(current);
        float right = lineRight(current);
        lineRect.left = left + (lineLeft(next) - left) * startInterpolator.getInterpolation(positionOffset);
        lineRect.right = right + (lineRight(next) - right) * endInterpolator.getInterpolation(positionOffset);
        lineRect.top = getHeight() - lineHeight - yOffset;
        lineRect.bottom = getHeight() - yOffset;
        invalidate();
    }

    private float lineLeft(a_2 data) {
        if (mode == 0) return data.a + xOffset;
        if (mode == 1) return data.e + xOffset;
        return data.a + (data.a() - lineWidth) / 2f;
    }

    private float lineRight(a_2 data) {
        if (mode == 0) return data.c - xOffset;
        if (mode == 1) return data.g - xOffset;
        return data.a + (data.a() + lineWidth) / 2f;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<a_2> dataList) {
        positions = dataList;
    }

    public int getMode() {
        return mode;
    }

    /**
     * No mode is rejected here, unlike LinePagerIndicator, which throws for anything other than 0,
     * 1 or 2.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public float getYOffset() {
        return yOffset;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getXOffset() {
        return xOffset;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }
}
