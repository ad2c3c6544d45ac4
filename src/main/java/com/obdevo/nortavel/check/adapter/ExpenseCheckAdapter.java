/*
 * Adapts ApprovalSummary expense rows for a RecyclerView. Each row shows a title from the sender
 * and action type, a subtitle with the submit time and formatted amount, a background chosen by
 * company match, and a check box shown only while checkable. A click flips a per-position tick in
 * selectedItems and sends the rebuilt selection to the listener. resetItems clears the ticks
 * before the base adapter takes the new list.
 */
package com.obdevo.nortavel.check.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApprovalSummary;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

/************************************************************************/
/*
 * 审批管理-报销单列表
 */
/************************************************************************/
public class ExpenseCheckAdapter extends BaseRecyclerAdapter {

    /**
     * Called after every tick change with the full selection; when it is null, clicks only update
     * the ticks.
     */
    public ExpenseCheckAdapter.SelectionListener listener;
    /**
     * Staff keyed by staff id; putStaffs keeps the first entry for an id and ignores later
     * duplicates.
     */
    private HashMap<String, StaffInfo> staffMap = new HashMap<>();
    /**
     * Selection by adapter position. Unticking stores false, and this map is cleared when
     * items are reset.
     */
    SparseBooleanArray selectedItems = new SparseBooleanArray();
    private boolean checkable = false;

    public ExpenseCheckAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    /**
     * Positions never ticked read as false.
     */
    private boolean isChecked(int position) {
        return selectedItems.get(position);
    }

    private void setChecked(int position, boolean checked) {
        selectedItems.put(position, checked);
    }

    public ExpenseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_apply_check, parent, false);
        return new ExpenseViewHolder(itemView);
    }

    /**
     * Iterates the stored keys in ascending order and keeps those mapped to true, using each key
     * as an index into items; returns an empty list when nothing is ticked.
     */
    public ArrayList<ApprovalSummary> getSelectedItems() {
        ArrayList selectedSummaryList = new ArrayList<>();
        if (selectedItems != null && selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                int key = selectedItems.keyAt(i);
                if (selectedItems.get(key, false)) {
                    selectedSummaryList.add(items.get(key));
                }
            }
        }
        return selectedSummaryList;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        // Casts to the concrete types, so items must be ApprovalSummary and holders must come from
        // createItemViewHolder.
        bindItem((ExpenseViewHolder) holder, position, (ApprovalSummary) item);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The click listener is attached on every bind; the current item's check-box visibility is
     * set further down. The title is only the action type when target is empty or
     * sender name is null, and otherwise "sender--action".
     */
    protected void bindItem(final ExpenseViewHolder holder, final int position, ApprovalSummary item) {
        // 设置通知CheckBox
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips the tick for the position this row was bound at, then reports the
                    // whole selection.
                    setChecked(position, !isChecked(position));

                    if (listener != null) {
                        listener.onSelectionChanged(getSelectedItems());
                    }

                }
            });

        // Read on every bind. Because && binds tighter than ||, rows get the ripple background
        // when the item has no company id while a current one is set, or when both ids are equal;
        // every other row gets the disabled colour.
        String companyId = PreferenceUtils.getInstance(context).getCurrentCompanyId();

        // 设置企业外邀差背景色
        if (TextUtils.isEmpty(item.getCompanyId()) && !TextUtils.isEmpty(companyId) || companyId.equals(item.getCompanyId()))
            holder.itemView.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ripple_common_background, null));
        else
            holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.one_disable, null));

        // 设置主要字符内容
        if (TextUtils.isEmpty(item.getTarget()) || null == item.getSenderName())
            holder.titleView.setText(item.getActionType());
        else
            holder.titleView.setText(item.getSenderName() + "--" + item.getActionType());

        // 设置通知选择Checkbox
        if (checkable)
            holder.checkBox.setVisibility(View.VISIBLE);
        else
            holder.checkBox.setVisibility(View.GONE);

        // 设置消去T和Amount
        if (item.submitTime != null) {
            // Every "T" is replaced by a space, turning a date'T'time string into "date time". The
            // subtitle is cleared when submitTime is null.
            String submitTime = item.submitTime.replace("T", " ");
            // Fills format_expense_check with the cleaned time and the amount formatted by
            // AccountUtils.
            if (null != submitTime)
                holder.subtitleView.setText(context.getString(R.string.format_expense_check, submitTime, AccountUtils.INSTANCE.getFormatMoney(item.getAmount())));
        } else {
            // Cleared explicitly because holders are reused; without this, a recycled row would
            // keep the previous item's subtitle.
            holder.subtitleView.setText("");
        }
    }

    /**
     * Redraws all rows so that check-box visibility follows the flag; stored ticks are kept.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    @Override
    public void resetItems(ArrayList items) {
        ArrayList<StaffInfo> staffInfos = new ArrayList<>();
        if (!CommonUtils.INSTANCE.isListEmpty(items)) {
            addStaffs(staffInfos);
        }

        // Ticks are keyed by position, so they are dropped before the new list replaces the old
        // one; otherwise getSelectedItems would return whatever rows now sit at the old positions.
        selectedItems.clear();
        super.resetItems(items);
    }

    public void addStaffs(ArrayList<StaffInfo> addStaffs) {
        putStaffs(addStaffs, true);
    }

    /**
     * refresh decides whether the list is redrawn; a null list adds nothing but still redraws when
     * refresh is true.
     */
    private void putStaffs(ArrayList<StaffInfo> list, boolean refresh) {
        if (null != list) {
            for (StaffInfo info : list) {
                if (!staffMap.containsKey(info.getStaffId())) {
                    staffMap.put(info.getStaffId(), info);
                }
            }
        }
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void addUniqueItems(ArrayList items) {
        ArrayList<StaffInfo> staffInfos = new ArrayList<>();
        if (!CommonUtils.INSTANCE.isListEmpty(items)) {
            addStaffs(staffInfos);
        }

        super.addUniqueItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so the holder is always an ExpenseViewHolder, as the cast in bindItem expects.
        return createItemViewHolder(parent, viewType);
    }

    public static class ExpenseViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public CheckBox checkBox;

        /**
         * Finds the three views once per inflated row; the ids are the same ones used by the
         * application list's row layout.
         */
        public ExpenseViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_apply_check_main);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_apply_check_sub);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
        }
    }

    /**
     * Receives a freshly built list of every ticked summary after each check-box click.
     */
    public interface SelectionListener {
        void onSelectionChanged(ArrayList<ApprovalSummary> selectedItemList);
    }

}
