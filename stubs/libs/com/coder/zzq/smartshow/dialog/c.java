// Stand-in for the SmartShow library (not served): ChooseListDialog; a support AlertDialog with a single-choice list and a confirm button.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

public class c extends j {

    private String title;
    private int[] defaultPositions = new int[0];
    private int checkColorRes;
    private boolean cancelOnTouchOutside;
    private String[] items = new String[0];
    private String confirmLabel;
    private e confirmListener;
    private int checked = -1;

    /** Title. */
    public c b(String title) {
        this.title = title;
        return this;
    }

    /** Items chosen when the dialog opens (this stand-in keeps the first one). */
    public c a(int[] positions) {
        this.defaultPositions = positions;
        return this;
    }

    /** Choose mode; this stand-in always offers one choice. */
    public c b(int mode) {
        return this;
    }

    /** Colour resource of the choice mark, used for the confirm button text. */
    public c d(int colorRes) {
        this.checkColorRes = colorRes;
        return this;
    }

    /** Item text gravity; the plain list keeps its own. */
    public c a(int gravity) {
        return this;
    }

    /** Whether a touch outside closes the dialog. */
    public c a(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        return this;
    }

    /** Items to choose from. */
    public c a(String[] items) {
        this.items = items;
        return this;
    }

    /** Confirm button; its listener gets a {@link d} with the chosen item names. */
    public c a(String label, e listener) {
        this.confirmLabel = label;
        this.confirmListener = listener;
        return this;
    }

    /** Shows the dialog in the activity. */
    public c c(Activity activity) {
        checked = defaultPositions != null && defaultPositions.length > 0 ? defaultPositions[0] : -1;
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        checked = which;
                    }
                })
                .setPositiveButton(confirmLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        String[] chosen = checked >= 0 && checked < items.length ? new String[]{items[checked]} : new String[0];
                        if (confirmListener != null) {
                            confirmListener.a(c.this, which, new d(chosen));
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        if (checkColorRes != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, checkColorRes));
        }
        return this;
    }
}
