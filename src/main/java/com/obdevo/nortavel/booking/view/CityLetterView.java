/*
 * Draws a vertical index bar of evenly spaced letters and turns touches into letter selections.
 * setDataList fills the letters from HanziToPinyin.sortList of the cities, or with A–Z when the
 * list is empty. onDraw splits the height into one cell per letter. onTouchEvent maps the touch y
 * to a cell with the same split, reports a newly touched letter to the listener and shows it in
 * the optional hint view. Lifting the finger or a cancel clears the highlight, hides the hint and
 * makes the background transparent again.
 */
package com.obdevo.nortavel.booking.view;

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

import com.nortavel.dao.entity.City;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;

/*****
 * 可滑动的字母索引控件
 *
 *
 */
public class CityLetterView extends View {

    /**
     * Null until setDataList is called; until then nothing is drawn and touches are consumed
     * without effect.
     */
    private String[] letters;//A~Z
    private boolean touching = false;
    private OnLetterSlideListener slideListener;
    private TextView hintView;
    /**
     * Read once at construction and used to scale the letter text size.
     */
    private final float density = getContext().getResources().getDisplayMetrics().density;
    private Paint paint = new Paint();
    /**
     * -1 means no letter is highlighted; this value is restored on up or cancel.
     */
    private int selectedIndex = -1;

    public CityLetterView(Context context) {
        super(context);
    }

    public CityLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityLetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters != null && letters.length > 0) {
            // Integer division leaves any remainder of pixels unused at the bottom. For example, a
            // height of 520 with 26 letters gives cells of 20 px, and letter i has its baseline at
            // 20*(i+1).
            final int cellHeight = getHeight() / letters.length;
            final int viewWidth = getWidth();
            for (int i = 0; i < letters.length; i++) {
                paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setAntiAlias(true);
                // Text size is 8 + 9*density px; at density 2 that is 26 px.
                int textSize = (int) (8 + 9 * density);
                paint.setTextSize(textSize);
                String letter = letters[i];
                if (i == selectedIndex) {
                    paint.setColor(Color.parseColor("#99C60000"));
                    paint.setFakeBoldText(true);
                }
                float textX = viewWidth / 2 - paint.measureText(letter) / 2;
                canvas.drawText(letter, textX, cellHeight * i + cellHeight, paint);
                // Resetting after each letter stops the highlight colour and fake bold carrying
                // over, which is why colour, typeface and size are set again on every iteration.
                paint.reset();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (letters == null) {
            return true;
        }

        // Scales y by the same cell split that onDraw uses. For example, height 520, 26 letters
        // and y 105 give 105/520*26 = 5.25, so index 5 ("F" in the A–Z fallback). Branches ignore
        // indexes outside 0..length-1.
        int index = (int) (event.getY() / getHeight() * letters.length);
        int oldChoose = selectedIndex;

        switch (action) {
            // Lifting the finger or a cancel clears the selection and the hint. The break leads to a redraw.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0x00000000)); //设置透明
                touching = false;
                selectedIndex = -1;
                if (hintView != null) {
                    hintView.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                // Acts only when the index changed and a listener is set. With no listener, the
                // event is consumed without selecting anything.
                if (oldChoose != index && slideListener != null) {
                    if (index >= 0 && index < letters.length) {
                        slideListener.onLetterSelected(letters[index]);
                        selectedIndex = index;
                        if (hintView != null) {
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(letters[index]);
                        }
                    }
                    break;
                }
                // 选中项未变化时不重绘
                return true;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A press is handled exactly like a move, so the first touched letter is reported
                // at once.
                if (oldChoose != index && slideListener != null) {
                    if (index >= 0 && index < letters.length) {
                        slideListener.onLetterSelected(letters[index]);
                        selectedIndex = index;
                        if (hintView != null) {
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(letters[index]);
                        }
                    }
                    break;
                }
                return true;
            // Covers every other action. Here a selection is made even without a
            // listener.
            default:
                // This is the only place the sidebar background is applied; up and cancel return
                // it to transparent.
                setBackgroundResource(R.drawable.sidebar_background);
                if (oldChoose != index && index >= 0 && index < letters.length) {
                    if (slideListener != null) {
                        slideListener.onLetterSelected(letters[index]);
                    }
                    selectedIndex = index;
                    if (hintView != null) {
                        hintView.setVisibility(View.VISIBLE);
                        hintView.setText(letters[index]);
                    }
                    selectedIndex = index;
                    break;
                }
                return true;
        }
        // Reached only through a break, so the view is redrawn only when the touch ends or a
        // branch chose to break.
        invalidate();
        return true;
    }

    /**
     * 设置数据源
     */
    public void setDataList(List<City> cityList) {
        // cityList must be non-null because size() is called on it; an empty list falls back to
        // the fixed A–Z letters.
        if (cityList.size() > 0) {
            ArrayList<String> sortList = HanziToPinyin.getInstance().sortList(cityList);
            letters = new String[sortList.size()];
            sortList.toArray(letters);
        } else {
            String[] str = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                    "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
                    "X", "Y", "Z"};

            letters = str;
        }
        invalidate();
    }

    public void setOnSlidingListener(OnLetterSlideListener listener) {
        slideListener = listener;
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    /**滑动监听事件接口*/
    public interface OnLetterSlideListener {
        void onLetterSelected(String str);
    }
}
