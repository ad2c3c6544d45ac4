/*
 * Builds a focusable popup holding a white list view, filled from the given strings through an
 * ArrayAdapter until adapter() swaps in another adapter. showPop sizes the popup to the anchor's
 * width when that width is known and drops it below the anchor. A row tap closes the popup and
 * then hands the tap to the listener. Every close, whether from a row tap or an outside touch,
 * also reaches the listener's onDismiss.
 */
package com.obdevo.nortavel.utils.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down list under an anchor view. The rows are the given texts unless another adapter is
 * set; a tap reports the row to the listener and closes the list.
 */
public class PopCommon {
    private final PopupWindow popupWindow;
    private final ListView listView;

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public PopCommon(Context context, List<String> items, final OnPopCommonListener listener) {
        listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    /**
     * Replaces the text rows, so tap positions then refer to this adapter's rows; the instance is
     * returned for chaining.
     */
    public PopCommon adapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
        return this;
    }

    public void showPop(View anchor) {
        if (anchor.getWidth() > 0) {
            popupWindow.setWidth(anchor.getWidth());
        }
        popupWindow.showAsDropDown(anchor);
    }

    public interface OnPopCommonListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);

        void onDismiss();
    }
}
