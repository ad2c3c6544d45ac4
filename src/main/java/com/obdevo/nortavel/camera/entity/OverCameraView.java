/*
 * Image view overlay for the camera preview that draws four green corner marks around a tapped
 * point and turns that tap into a camera focus and metering area. focusAt stores a 200 px square
 * around the touch point for onDraw, converts it to the camera's -1000..1000 area coordinates
 * using the screen size, and passes it to focusOnRect. Once a focus starts, the focusing flag
 * blocks further focus requests until setFoucuing(false) is called. clearFocusRect removes the
 * marks.
 */
package com.obdevo.nortavel.camera.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/*****
 * 相机预览界面的主题的UI覆盖层，包括前景的绘制等
 */
public class OverCameraView extends AppCompatImageView {

    private Paint paint;//画笔
    /**
     * Screen-space square last set by focusAt; null means no corners are drawn.
     */
    private Rect focusRect;
    private Context context;
    private boolean focusing;

    public OverCameraView(Context context) {
        // Delegates with null attributes and no default style, so initPaint also runs on this
        // path.
        this(context, null, 0);
    }

    public OverCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    //如果设置了focus区域参数则绘制，否则不绘制
    private void drawFocusCorners(Canvas canvas) {
        // Each corner is two bars 2 px thick and 22 px long lying just outside the square's edges;
        // for example, the bottom-left horizontal bar spans left-2..left+20 by bottom..bottom+2.
        if (focusRect != null) {


            /**
             * 绘制4个角
             */


            //画线时候，偏移量为0，所以有些地方看起来会有2个像素差距
            //drawRect方法是采用canvas坐标系
            //左边下方，从下往上
            canvas.drawRect(focusRect.left - 2, focusRect.bottom, focusRect.left + 20, focusRect.bottom + 2, paint);
            canvas.drawRect(focusRect.left - 2, focusRect.bottom - 20, focusRect.left, focusRect.bottom, paint);

            //左边上方 从上往下
            canvas.drawRect(focusRect.left - 2, focusRect.top - 2, focusRect.left + 20, focusRect.top, paint);
            canvas.drawRect(focusRect.left - 2, focusRect.top, focusRect.left, focusRect.top + 20, paint);

            //右边上方
            canvas.drawRect(focusRect.right - 20, focusRect.top - 2, focusRect.right + 2, focusRect.top, paint);
            canvas.drawRect(focusRect.right, focusRect.top, focusRect.right + 2, focusRect.top + 20, paint);

            //右边下方
            canvas.drawRect(focusRect.right - 20, focusRect.bottom, focusRect.right + 2, focusRect.bottom + 2, paint);
            canvas.drawRect(focusRect.right, focusRect.bottom - 20, focusRect.right + 2, focusRect.bottom, paint);

        }
    }

    //获取屏幕的宽度
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Default display width in pixels, which focusAt treats as the full range of the
        // horizontal axis.
        return display.getWidth();
    }

    //获取屏幕的高度

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }


    private void initPaint(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setColor(Color.GREEN);
        // STROKE with width 3 outlines each corner bar rather than filling it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    /*****
     * 取消聚焦框
     */

    public void clearFocusRect() {
        focusRect = null;
        // postInvalidate can be called from any thread and schedules onDraw, which then draws
        // nothing.
        postInvalidate();
    }


    public void focusAt(Camera camera, Camera.AutoFocusCallback autoFocusCallback, float x, float y) {


        focusRect = new Rect();
        // The square is 200 px on each side, centred on the touch point, and may extend past the
        // screen edge.
        focusRect.left = (int) (x - 100);
        focusRect.right = (int) (x + 100);
        focusRect.top = (int) (y - 100);
        focusRect.bottom = (int) (y + 100);


        //将屏幕坐标换算到相机聚焦区域的 -1000 ~ 1000 坐标系
        Rect focusArea = new Rect();
        // Worked example: on a 1080 px wide screen with x=540, left 440 maps to 880000/1080=814,
        // minus 1000 gives -186, and right 640 maps to 185.
        focusArea.left = focusRect.left * 2000 / getScreenWidth(context) - 1000;
        focusArea.top = focusRect.top * 2000 / getScreenHeight(context) - 1000;
        focusArea.right = focusRect.right * 2000 / getScreenWidth(context) - 1000;
        focusArea.bottom = focusRect.bottom * 2000 / getScreenHeight(context) - 1000;

        // Only the outer side of each edge is clamped: with x=50, left is -50, which maps to -1092
        // and becomes -1000.
        if (focusArea.left < -1000) {
            focusArea.left = -1000;
        }
        if (focusArea.top < -1000) {
            focusArea.top = -1000;
        }
        if (focusArea.right > 1000) {
            focusArea.right = 1000;
        }
        if (focusArea.bottom > 1000) {
            focusArea.bottom = 1000;
        }
        // Focus is requested before the redraw, so the corners are shown even if focusOnRect skips
        // or fails.
        focusOnRect(camera, autoFocusCallback, focusArea);

        postInvalidate();

    }


    //设置聚焦区域

    public void focusOnRect(Camera mCamera, Camera.AutoFocusCallback callback, Rect focusArea) {
        // Does nothing when no camera is given or a focus is already running; focusing is set only
        // after autoFocus returns without throwing.
        if (mCamera != null && !focusing) {
            try {
                List<Camera.Area> focusAreas = new ArrayList<>();
                // A single area with weight 1000 is used for both focus and metering.
                focusAreas.add(new Camera.Area(focusArea, 1000));
                Camera.Parameters p = mCamera.getParameters();
                p.setFocusAreas(focusAreas);
                p.setMeteringAreas(focusAreas);
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // Any running autofocus is cancelled before the new parameters are applied and a
                // new autofocus starts.
                mCamera.cancelAutoFocus();
                mCamera.setParameters(p);
                mCamera.autoFocus(callback);
                focusing = true;
            } catch (Exception e) {
                Log.e("设置相机参数异常", e.getMessage());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Corners are drawn before super.onDraw, so any image set on this view is painted over
        // them.
        drawFocusCorners(canvas);
        super.onDraw(canvas);
    }

    public void setFoucuing(boolean focusing) {
        this.focusing = focusing;
    }

}
