/*
 * Shows a list of CompanyItem entries through CommonRoundAdapter, with each entry's content string
 * as its text, and keeps a selected position that callers write and read back.
 */
package com.obdevo.nortavel.account.adapter;

import android.content.Context;

import com.obdevo.nortavel.company.config.CompanyItem;
import com.obdevo.nortavel.view.adapter.CommonRoundAdapter;

import java.util.List;

public class CompanyChoiceAdapter extends CommonRoundAdapter<CompanyItem> {
    /**
     * -1 stands for no selection. The value is only stored and is never checked against the item
     * count.
     */
    private int selectedPosition=-1;

    public CompanyChoiceAdapter(Context context, List<CompanyItem> items){
        super(context, items);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public String getStringItem(int position) {
        return getItem(position).getContent();
    }
}
