/*
 * Provides an EditText that shows a clear icon at its right end while it has focus and holds text;
 * releasing a touch over the icon empties the field. init takes the right compound drawable, or a
 * fallback icon, gives it bounds, hides it, and registers the view as its own focus and text
 * listener. onFocusChange and onTextChanged then show or hide the icon from the text length, and
 * onTouchEvent tests the icon's area before passing the event on.
 */
package com.obdevo.nortavel.booking.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obdevo.nortavel.R;

/**
 * 带清除图标的输入框控件
 *
 *
 */
@SuppressLint("AppCompatCustomView")
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearIcon;

    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 of the compound drawables is the right one, so an icon set on the right in the
        // layout is used as the clear icon.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.chip_remove);
        }
        // setCompoundDrawables does not size drawables itself, so bounds are set here from the
        // intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // Registers this view as its own focus listener; a later outside call to
        // setOnFocusChangeListener would replace it and stop focus-driven icon updates.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 设置清除图标是否显示
     */
    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Passes the current left, top and bottom drawables back unchanged, so only the right slot
        // is toggled.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Horizontally the hit area lies between the total right padding edge and the
                // plain right padding. For example, width 300, totalPaddingRight 60 and
                // paddingRight 10 accept x from 241 to 289.
                int x = (int) event.getX();
                //判断触摸点是否在水平范围内
                boolean touchable = x > (getWidth() - getTotalPaddingRight())
                        && (x < (getWidth() - getPaddingRight()));
                //获取删除图标的边界，返回一个Rect对象
                Rect rect = clearIcon.getBounds();
                int iconHeight = rect.height();
                int y = (int) event.getY();
                // Assumes the icon is centred vertically. For example, height 100 and icon height
                // 40 give top 30, so y from 31 to 69 is accepted.
                int top = (getHeight() - iconHeight) / 2;
                //判断触摸点是否在删除图标的竖直范围内
                boolean touchable2 = y > top
                        && y < (top + iconHeight);
                if (touchable && touchable2) {
                    // Clearing the text fires onTextChanged, which hides the icon while focused;
                    // the event still goes to super afterwards.
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Kept so that onTextChanged only shows the icon while the field has focus.
        this.focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

}
