// Stand-in for Android-PickerView (not served): the date picker; a DatePicker in a dialog whose confirm hands on the chosen date.
package com.bigkoo.pickerview.f;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;

import com.bigkoo.pickerview.d.g;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private final g listener;

    public TimePickerView(Context context, g listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected AlertDialog createDialog() {
        // A plain DatePicker chooses only year, month and day; the real picker uses wheels with
        // optional time columns.
        final DatePicker picker = new DatePicker(context);
        return new AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Fields not set below keep the current time of day, so the returned
                        // Date's hour and minute come from the moment of confirming.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        listener.a(calendar.getTime(), picker);
                    }
                })
                .create();
    }
}
