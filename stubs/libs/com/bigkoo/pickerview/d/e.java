// Stand-in for Android-PickerView (not served): OnOptionsSelectListener.
package com.bigkoo.pickerview.d;

import android.view.View;

public interface e {
    void a(int options1, int options2, int options3, View v);
}
