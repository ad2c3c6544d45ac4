/*
 * Binds a list of checkable submenu entries, each a CheckedTextView with a check mark shown when
 * the entry is checked. While binding, it keeps a running list of the checked entries. Entries
 * titled "不限" are never added to that list. The list is changed only as rows are bound, so it
 * reflects only entries that have been bound since their checked state last changed.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.model.ApproverCheckItem;

import java.util.ArrayList;

public class PlaneSubmenuAdapter2 extends BaseRecyclerAdapter<ApproverCheckItem, RecyclerView.ViewHolder> {

    private ArrayList<ApproverCheckItem> selectedItems;

    public PlaneSubmenuAdapter2(Context context, ArrayList<ApproverCheckItem> submenuList) {
        super(context, submenuList, true, false);
        // getItemCount() only sizes the initial capacity; the list starts empty and fills during
        // binding.
        selectedItems = new ArrayList<>(getItemCount());
    }

    public PlaneSubmenuViewHolder createSubmenuHolder(ViewGroup parent, int viewType) {
        return new PlaneSubmenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_plane_submenu, parent, false));
    }

    /**
     * Returns the live list that binding keeps changing, so callers see later additions and
     * removals.
     */
    public ArrayList<ApproverCheckItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, ApproverCheckItem data) {
        bindSubmenuItem((PlaneSubmenuViewHolder) holder, position, data);
    }

    protected void bindSubmenuItem(final PlaneSubmenuViewHolder holder, final int position, final ApproverCheckItem submenuItem) {
        // Both branches set text, checked state and check mark, so a recycled row never shows a
        // stale mark.
        if (submenuItem.isChecked()) {
            holder.checkedText.setText(submenuItem.getTitle());
            holder.checkedText.setChecked(true);
            holder.checkedText.setCheckMarkDrawable(context.getResources().getDrawable(R.drawable.ic_choose_plane_submenu_checked));
            if (!"不限".equals(submenuItem.getTitle())) {
                //加入选中集
                if (!selectedItems.contains(submenuItem)) {
                    selectedItems.add(submenuItem);
                }
            }
        } else {
            holder.checkedText.setText(submenuItem.getTitle());
            holder.checkedText.setChecked(false);
            holder.checkedText.setCheckMarkDrawable(null);
            // Unchecking removes the entry. Removing an entry that was never added, including a
            // "不限" entry, leaves the list unchanged.
            selectedItems.remove(submenuItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSubmenuHolder(parent, viewType);
    }

    public static class PlaneSubmenuViewHolder extends RecyclerView.ViewHolder {

        private CheckedTextView checkedText;

        public PlaneSubmenuViewHolder(View itemView) {
            super(itemView);
            checkedText = (CheckedTextView) itemView.findViewById(R.id.tv_choose_plane_submenu);
        }
    }

}
