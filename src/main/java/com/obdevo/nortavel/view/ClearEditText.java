/*
 * Gives the email input's right-hand icon two actions. A tap reports onClearClick when the field
 * has text and onAddClick when it is empty. A TextWatcher keeps isEmpty in step with the text
 * after every edit, and the parent's icon-tap callback reads that flag to pick the callback.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.obdevo.nortavel.R;

/**
 * 点击右侧图标时，根据是否有内容回调清除或添加
 */

public class ClearEditText extends CommonEmailInput {

    private static final String TAG = "ClearableEditText";
    private OnRightClickListener onRightClickListener;

    //缓存一个是否显示的判断类型避免出现增加清除导致的冲突
    private boolean isEmpty = true;//false表示现在有内容

    public ClearEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is refreshed after every edit and starts true, which matches an empty
                // field.
                boolean check = TextUtils.isEmpty(s);
                if (isEmpty != check) {
                    isEmpty = check;
                }
            }
        });

        setListener(new OnOptionClickListener() {
            @Override
            public void onOptionClick() {
                // Both callbacks are skipped when no OnRightClickListener is set.
                if (!isEmpty) {
                    if (onRightClickListener != null) onRightClickListener.onClearClick();
                } else {
                    if (onRightClickListener != null) onRightClickListener.onAddClick();
                }
            }
        });

        // A right drawable must be present, because the parent checks taps only when compound
        // drawable index 2 is non-null.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_back, 0);
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        this.onRightClickListener = listener;
    }

    public interface OnRightClickListener {
        void onClearClick();

        void onAddClick();
    }

}
