// Stand-in for the SmartShow library (not served): the dialog button click listener.
package com.coder.zzq.smartshow.dialog;

public interface e {
    /** Called on a button click with the dialog, the button and the dialog's result (a {@link d} for a choose list). */
    void a(j dialog, int which, Object result);
}
