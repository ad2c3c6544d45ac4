/*
 * A Material labelled input that inflates its own layout and keeps the inner EditText. After every
 * text change it runs an optional CheckChangeListener to switch the error state on or off. The
 * text accessors and addTextChangedListener forward to that EditText, and the three nested
 * checkers adapt the CheckUtils password, email and phone checks to the listener interface.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.CheckUtils;

/**
 * 含有标题和输入内容的输入框，可设置输入内容的校验
 */

public class DefaultTextInput extends TextInputLayout {

    private static final String TAG = "DefaultTextInput";

    private CheckChangeListener listener;
    private EditText et;

    public DefaultTextInput(Context context) {
        super(context);
        // The layout inflated into this view must contain an EditText with the ID looked up next,
        // because every text method uses et.
        inflate(context, R.layout.smart_show_loading_dialog, this);
        et = (EditText) findViewById(R.id.fab_account_unsubmit_account_add);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A false result from checkSuccess turns the error state on, using a single space
                // so the error styling shows without message text. True turns it off. Nothing is
                // checked until a listener is set.
                if (listener != null) {
                    if (!listener.checkSuccess(s)) {
                        setErrorEnabled(true);
                        setError(" ");
                    } else {
                        setErrorEnabled(false);
                        setError("");
                    }
                }
            }
        });
    }

    /**
     * Watchers go on the inner EditText, so they run alongside the validation watcher added in the
     * constructor.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        et.addTextChangedListener(textWatcher);
    }

    public Editable getText() {
        return et.getText();
    }

    /**
     * Setting a checker does not check the current text. Validation first runs on the next edit,
     * and a setText call counts as one.
     */
    public void setCheckChangeListener(CheckChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the string resource into the inner field; this counts as an edit and triggers
     * validation.
     */
    public void setText(@StringRes int text) {
        et.setText(text);
    }

    public void setText(CharSequence text) {
        et.setText(text);
    }

    public interface CheckChangeListener {
        boolean checkSuccess(Editable editable);
    }

    /**
     * Passes the whole text to CheckUtils.checkPassword; EmailChecker and PhoneChecker below do
     * the same with isEmail and isPhone.
     */
    public static class PasswordChecker implements CheckChangeListener {
        @Override
        public boolean checkSuccess(Editable editable) {
            return CheckUtils.checkPassword(editable.toString());
        }
    }

    public static class EmailChecker implements CheckChangeListener {
        @Override
        public boolean checkSuccess(Editable editable) {
            return CheckUtils.isEmail(editable.toString());
        }
    }

    public static class PhoneChecker implements CheckChangeListener {
        @Override
        public boolean checkSuccess(Editable editable) {
            return CheckUtils.isPhone(editable.toString());
        }
    }

}
