/*
 * Shows popup windows while holding at most one in a static field: create() dismisses whatever is
 * showing before making the next, and each window's dismiss listener clears the field when that
 * window closes. dismissPopMenu lets any screen close the current menu without keeping its own
 * reference.
 */
package com.obdevo.nortavel.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * One pop-up menu at a time: a chooser sliding in at the bottom of the screen, or a content view
 * dropped below an anchor.
 */
public class PopMenuUtil {

    /**
     * The window now on screen, or null; it is set only in create() and cleared by dismissPopMenu
     * or by the window's own dismiss.
     */
    private static PopupWindow popupWindow;

    /**
     * Inflates layoutRes, sets listener on the views with the given ids and shows it at the bottom
     * of parent's window.
     */
    public static PopupWindow showPopMenu(Context context, int layoutRes, View parent,
                                          View.OnClickListener listener, int... ids) {
        // Inflated without a parent, so the root's layout params are not applied; the window size
        // comes from create().
        View contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        for (int id : ids) {
            View view = contentView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
        PopupWindow window = create(contentView, ViewGroup.LayoutParams.MATCH_PARENT);
        // Gravity.BOTTOM with zero offsets on parent's window puts the full-width menu against the
        // bottom edge.
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return window;
    }

    /** Shows contentView below anchor, aligned by gravity. */
    public static PopupWindow showPopMenu(View contentView, View anchor,
                                          PopupWindow.OnDismissListener dismissListener, int gravity) {
        PopupWindow window = create(contentView, ViewGroup.LayoutParams.MATCH_PARENT);
        // Replaces the listener set in create(), so dismissListener runs on each dismiss along
        // with the field reset.
        setDismissListener(window, dismissListener);
        window.showAsDropDown(anchor, 0, 0, gravity);
        return window;
    }

    public static void dismissPopMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    private static PopupWindow create(View contentView, int width) {
        dismissPopMenu();
        // The last argument makes the window focusable, so it takes key and touch input, including
        // the back key that closes it.
        popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set and outside touchable on, a touch outside the window dismisses it;
        // transparent keeps the content's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        setDismissListener(popupWindow, null);
        return popupWindow;
    }

    private static void setDismissListener(final PopupWindow window,
                                           final PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Identity check: a window dismissed after a newer one took the field leaves the
                // newer one in place.
                if (popupWindow == window) {
                    popupWindow = null;
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }
}
