/*
 * Adapts ApprovalSummary approval rows for a RecyclerView. Each row shows a sender and action
 * title, a subtitle with the date range and traveller count, a background chosen by whether the
 * row's company matches the current one, and an optional check box. setCheckable turns the check
 * boxes on or off for every row by redrawing the list. Ticks are stored per adapter position in
 * selectedItems, and each click rebuilds the ticked list with getSelectedItems and passes it to
 * the listener. resetItems drops all ticks before handing the new list to the base adapter,
 * because old positions would no longer point to the same rows.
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
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

/************************************************************************/
/*
 * 审批管理-出差申请列表
 */
/************************************************************************/
public class ApplyCheckAdapter extends BaseRecyclerAdapter {

    /**
     * Staff keyed by staff id; putStaffs keeps the first entry seen for an id and ignores later
     * ones with the same id.
     */
    private HashMap<String, StaffInfo> staffMap = new HashMap<>();
    /**
     * Tick state keyed by adapter position; a key can still be present with false after an untick,
     * so readers must check the value and not only the key.
     */
    SparseBooleanArray selectedItems = new SparseBooleanArray();
    public ApplyCheckAdapter.SelectionListener listener;
    private boolean checkable = false;

    public ApplyCheckAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    /**
     * The date range is added only when both dates are non-null, and it is followed by a tab; the
     * traveller count is added only when it is above zero, so an item with neither gives an empty
     * string.
     */
    private String buildTravelInfo(ApprovalSummary item) {
        StringBuilder builder = new StringBuilder();
        if (null != item.getApplyStartDate() && null != item.getApplyEndDate()) {
            String date = String.format("%s \uff5e %s", item.getApplyStartDate(), item.getApplyEndDate());
            builder.append(date);
            builder.append("\t");
        }
        if (item.getTravellerCount() > 0)
            builder.append(context.getString(R.string.format_traveller_num, item.getTravellerCount()));

        return builder.toString();
    }

    /**
     * SparseBooleanArray returns false for a position that was never ticked.
     */
    private boolean isChecked(int position) {
        return selectedItems.get(position);
    }

    private void setChecked(int position, boolean checked) {
        selectedItems.put(position, checked);
    }

    public ApplyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_apply_check, parent, false);
        return new ApplyViewHolder(itemView);
    }

    /**
     * Walks the stored keys in ascending order and keeps only those mapped to true, so the result
     * follows row order; each key is used as an index into items, which depends on ticks being
     * cleared whenever the list is replaced. Returns an empty list when nothing is ticked.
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
        // Casts to the concrete holder and model types, so every item must be an ApprovalSummary
        // and every holder must come from createItemViewHolder.
        bindItem((ApplyViewHolder) holder, position, (ApprovalSummary) item);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is set whenever check boxes are shown, and it reads the row's position at click
     * time. The current item's visibility is set further down.
     */
    protected void bindItem(final ApplyViewHolder holder, final int position, ApprovalSummary item) {
        // 设置通知CheckBox
        if (checkable)
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row that is being removed or is not yet laid out reports NO_POSITION; the
                    // click is ignored then so that no invalid key is stored.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Flips the tick first and then reports the whole current selection, not just
                    // the row that changed.
                    setChecked(pos, !isChecked(pos));
                    if (listener != null) {
                        listener.onSelectionChanged(getSelectedItems());
                    }
                }
            });

        // Read on every bind, so a change of current company shows on the next redraw. Because &&
        // binds tighter than ||, the ripple background is used when the item has no company id
        // while a current one is set, or when both ids are equal; for example, current "A" and
        // item "B" get the disabled colour.
        String companyId = PreferenceUtils.getInstance(context).getCurrentCompanyId();

        // 设置企业外邀差背景色
        if (TextUtils.isEmpty(item.getCompanyId()) && !TextUtils.isEmpty(companyId) || companyId.equals(item.getCompanyId()))
            holder.itemView.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ripple_common_background, null));
        else
            holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.one_disable, null));

        holder.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        holder.titleView.setText(buildSenderInfo(item));
        holder.subtitleView.setText(buildTravelInfo(item));

    }

    /**
     * Builds "sender--action"; the separator is added only together with a sender name, so a
     * missing sender gives just the action type and both missing give an empty string.
     */
    private String buildSenderInfo(ApprovalSummary item) {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(item.getSenderName())) {
            builder.append(item.getSenderName());

            builder.append("--");
        }

        if (!TextUtils.isEmpty(item.getActionType())) {
            builder.append(item.getActionType());
        }

        return builder.toString();
    }

    /**
     * notifyDataSetChanged rebinds every visible row so that the check-box visibility and click
     * listener follow the new flag; ticks already stored are kept.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    @Override
    public void resetItems(ArrayList items) {
        new ArrayList<StaffInfo>();
        if (!CommonUtils.INSTANCE.isListEmpty(items)) {
            for (Object obj : items) {
                ApprovalSummary summary = (ApprovalSummary) obj;
                if (!TextUtils.isEmpty(summary.getDocumentNum())) {
                    // 获取DcoumentNum，未使用
                    summary.getDocumentNum();
                }
            }
        }
        // selectedItems is cleared here, so ticked positions do not carry over to the new list.
        selectedItems.clear();
        super.resetItems(items);
    }

    public void addStaffs(ArrayList<StaffInfo> addStaffs) {
        putStaffs(addStaffs, true);
    }

    /**
     * refresh decides whether the list is redrawn; a null list adds nothing but still triggers a
     * redraw when refresh is true.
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
            putStaffs(staffInfos, false);
        }

        super.addUniqueItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so the holder is always an ApplyViewHolder, which the cast in bindItem relies
        // on.
        return createItemViewHolder(parent, viewType);
    }

    public static class ApplyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public CheckBox checkBox;

        /**
         * Looks up the title, subtitle and check box once per inflated row, so binding does not
         * search the view tree again.
         */
        public ApplyViewHolder(View itemView) {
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
        void onSelectionChanged(ArrayList<ApprovalSummary> selectedSummaryList);
    }
}
