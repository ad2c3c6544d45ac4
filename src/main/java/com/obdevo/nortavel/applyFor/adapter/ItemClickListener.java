/*
 * Forwards a tap on a multi-select row to that row's CheckBox through performClick, which toggles
 * it and fires its checked-change listener, so a tap on the row updates the selection the same way
 * as a tap on the checkbox.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.obdevo.nortavel.R;

final class ItemClickListener implements View.OnClickListener {
    final CustomMultiAdapter.CustomMultiViewHolder holder;

    @Override
    public final void onClick(View v) {
        View view = holder.itemView;
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.cb_item_custom_multi);
        checkBox.performClick();
    }

    ItemClickListener(CustomMultiAdapter.CustomMultiViewHolder holder) {
        this.holder = holder;
    }
}
