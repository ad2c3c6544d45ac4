// Stand-in for the SmartShow library (not served): the toast helper SmartToast; shows a plain android Toast.
package com.coder.zzq.smartshow.a;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class c {

    private c() {
    }

    /** Short toast. */
    public static void a(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    /** Long toast. */
    public static void b(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence msg, final int duration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityThread.currentApplication(), msg, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
