/*
 * An EditText for amounts. Every constructor runs init, which sets a numeric keyboard with a
 * decimal point and installs DecimalDigitsInputFilter with 2. getMoney turns the trimmed text into
 * a double and falls back to 0.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * An amount input: decimal keyboard, at most two places after the point.
 */
public class MoneyEditText extends AppCompatEditText {

    public MoneyEditText(Context context) {
        super(context);
        init();
    }

    public MoneyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // setFilters replaces the whole filter array, so filters from XML attributes such as
        // maxLength no longer apply.
        setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
    }

    /** The amount typed, 0 when empty or not a number. */
    public double getMoney() {
        String text = getText() == null ? "" : getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // Text such as "." makes parseDouble throw, and the catch returns 0, the same as empty
            // text; "12." parses as 12.0.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
