// Stand-in for Android-PickerView (not served): TimePickerBuilder.
package com.bigkoo.pickerview.b;

import android.content.Context;

import com.bigkoo.pickerview.d.g;
import com.bigkoo.pickerview.f.TimePickerView;

public class b {

    private final Context context;
    private final g listener;

    /**
     * Keeps only context and listener; the real builder also takes types and styling.
     */
    public b(Context context, g listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Builds the picker. */
    public TimePickerView a() {
        return new TimePickerView(context, listener);
    }
}
