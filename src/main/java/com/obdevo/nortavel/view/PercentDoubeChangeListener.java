package com.obdevo.nortavel.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a percent sign after the number typed into a rate field ("13" shows "13%", with the
 * cursor before the sign); a field left with only the sign is emptied.
 */
public class PercentDoubeChangeListener implements TextWatcher {

    private final EditText editText;
    private boolean changing;

    public PercentDoubeChangeListener(EditText editText, Context context) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (changing) {
            return;
        }
        changing = true;
        String number = s.toString().replace("%", "");
        String text = number.isEmpty() ? "" : number + "%";
        if (!text.equals(s.toString())) {
            editText.setText(text);
        }
        editText.setSelection(number.length());
        changing = false;
    }
}
