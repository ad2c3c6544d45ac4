/*
 * Abstract callback whose two hooks do nothing unless a subclass overrides one of them.
 */
package com.coder.zzq.smartshow.a;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 回调
 */
public abstract class b {
    public void a(View view) {

    }

    public void a(LinearLayout parentContainer, TextView textView) {

    }
}
