// Stand-in for Android-PickerView (not served): the options picker; a single-choice list in a dialog whose confirm hands on the chosen index.
package com.bigkoo.pickerview.f;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bigkoo.pickerview.d.e;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final e listener;
    private List<T> items = new ArrayList<>();
    private int selected;

    public OptionsPickerView(Context context, e listener) {
        super(context);
        this.listener = listener;
    }

    /** The options. */
    public void a(List<T> items) {
        this.items = items;
    }

    @Override
    protected AlertDialog createDialog() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        // Shows one list of options in an AlertDialog; the real picker shows linked wheels, by
        // default inside the activity's own views.
        return new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        selected = which;
                    }
                })
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Always passes 0 for the second and third options, where the real picker
                        // gives its linked wheels' positions.
                        listener.a(selected, 0, 0, null);
                    }
                })
                .create();
    }
}
