// Stand-in for Android-PickerView (not served): OptionsPickerBuilder.
package com.bigkoo.pickerview.b;

import android.content.Context;

import com.bigkoo.pickerview.d.e;
import com.bigkoo.pickerview.f.OptionsPickerView;

public class a {

    private final Context context;
    private final e listener;

    /**
     * Keeps only context and listener; the real builder also takes styling options.
     */
    public a(Context context, e listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Builds the picker. */
    public <T> OptionsPickerView<T> a() {
        return new OptionsPickerView<>(context, listener);
    }
}
