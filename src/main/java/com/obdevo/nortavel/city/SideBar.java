/*
 * Draws a vertical strip of index labels and turns touches on it into label selections.
 * setDataList fills the labels, either with sorted strings from HanziToPinyin or with a fixed A–Z
 * plus "#" list. onDraw splits the height evenly among the labels and highlights the chosen one.
 * dispatchTouchEvent maps the touch height to a label index, reports each change to the registered
 * listener, shows the label in an optional hint TextView, and clears the selection when the touch
 * ends.
 */
package com.obdevo.nortavel.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.HanziToPinyin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表右侧字母
 */
public class SideBar extends View {
    private static final float GESTURE_THRESHOLD_DIP = 9.0f;
    private String[] data;
    /**
     * Index of the highlighted label. -1 means none, and onDraw then highlights no label.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;
    /**
     * Pixels per dp, used to scale the label text size.
     */
    private final float scale = getContext().getResources().getDisplayMetrics().density;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 重写这个方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setDataList has supplied labels.
        if (data == null || data.length <= 0)
            return;
        super.onDraw(canvas);

        int height = getHeight(); // 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division: a height of 540 with 27 labels gives 20 px per label, and any
        // remainder is left unused at the bottom.
        int singleHeight = height / data.length; // 获取每一个字母的高度

        for (int i = 0; i < data.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            paint.setTypeface(Typeface.DEFAULT_BOLD); // 字体：加粗，正体，斜体，粗斜体
            paint.setAntiAlias(true); // 设置画笔为抗锯齿
            // With density 2.0 this is (int)(9*2+8.5) = 26 px. Every property is set again on each
            // pass because reset at the end of the loop clears them.
            paint.setTextSize((int) (GESTURE_THRESHOLD_DIP * scale + 8.5f));

            // 选中的状态
            if (i == choose) {
                paint.setColor(Color.parseColor("#99C60000"));
                paint.setFakeBoldText(true); // 设置是否为粗体文字
            }

            //避免出现的位置都是在同一水平上
            float xPos = width / 2 - paint.measureText(data[i]) / 2;
            // The baseline sits at the bottom of the label's slot. With 20 px slots, label 0 is
            // drawn at 20 and label 1 at 40.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(data[i], xPos, yPos, paint);
            paint.reset();// 重置画笔
        }
    }

    /**
     * 重写这个方法
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;

        if (data == null || data.length <= 0)
            return true;

        // Example: y of 100 on a 540 px view with 27 labels gives (int)(5.0) = 5. Indexes outside
        // the label range are ignored below.
        final int c = (int) (y / getHeight() * data.length);// 点击y坐标所占总高度的比例*data数组的长度就等于点击的字母索引.

        switch (action) {
            // On release or cancel the highlight, selection and hint view are cleared.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0));
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(R.drawable.sidebar_background);
                // Only a change of index notifies, so dragging within one label's slot fires once.
                // Release resets choose to -1, so the same label fires again on the next touch.
                if (oldChoose != c) {
                    if (c >= 0 && c < data.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(data[c]);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(data[c]);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }

                        choose = c;
                        invalidate();
                    }
                }

                break;
        }
        // Every event is consumed, even when there are no labels, so the view keeps receiving the
        // rest of the gesture.
        return true;
    }

    /**
     * 向外公开的方法
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public void setDataList(List<Serializable> data) {
        // data must not be null. An empty list falls back to the 27 fixed labels.
        if (data.size() > 0) {
            ArrayList<String> arrayList = HanziToPinyin.getInstance().sortList(data);
            this.data = new String[arrayList.size()];
            arrayList.toArray(this.data);
        } else {
            this.data = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                    "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
                    "X", "Y", "Z", "#"};
        }
        // Redraws with the new labels. choose is not reset here, so an old index can stay
        // highlighted.
        invalidate();
    }

    /**
     * 接口
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * 设置显示当前字母的提示框
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

}
