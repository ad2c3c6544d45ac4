/*
 * Lists reimbursement bills for the company stored in preferences, each with a status label or
 * icon. A bill belongs when its company id equals the current one, or when it has none while a
 * current one is set, and this same test appears in three places. An observer prunes failing bills
 * from the backing list after every change notification, creating a view holder prunes again, and
 * binding greys out any failing bill it still meets. Binding fills the texts from the bill, then
 * picks the state display from the approval state and the numeric bill state.
 */
package com.obdevo.nortavel.reimburse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ExpenseListAdapter extends BaseRecyclerAdapter<Reimburse, ExpenseListAdapter.ExpenseViewHolder> {

    public ExpenseListAdapter(Context context, ArrayList<Reimburse> items) {
        super(context, items);

        // Any change notification runs the company filter again, so the backing list is pruned
        // after every update; a pruning tells the list of the rows it took out.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                removeForeignCompanyItems();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                removeForeignCompanyItems();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                removeForeignCompanyItems();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                removeForeignCompanyItems();
            }
        });
    }

    /**
     * Removes from the backing list every item that fails the company rule; an empty list is left
     * as is. After a removal the whole list is notified once, and that pass finds nothing more.
     */
    private void removeForeignCompanyItems() {
        if (!CommonUtils.INSTANCE.isListEmpty(items)) {
            // Size before pruning; comparing it afterwards tells whether anything was removed and
            // a notification is due.
            int size = items.size();
            Iterator<Reimburse> iterator = items.iterator();
            // Read from preferences on each pass, so a change of current company takes effect at
            // the next notification.
            String companyId = PreferenceUtils.getInstance(context).getCurrentCompanyId();
            while (iterator.hasNext()) {
                Reimburse reimburse = iterator.next();
                // Kept when the bill has no company id but a current one is set, or when the ids
                // match under TextUtils.equals, which also counts two nulls as equal. Example:
                // current id "a" keeps bills with "a" or an empty id and drops one with "b".
                if ((TextUtils.isEmpty(reimburse.getCompanyId()) && !(TextUtils.isEmpty(companyId)))
                        || TextUtils.equals(companyId, reimburse.getCompanyId())) {
                    continue;
                } else {
                    // Removing through the iterator is what lets the loop drop elements from the
                    // list without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
            if (items.size() != size) {
                // Sent once for the whole batch rather than per removed row, since the removed
                // rows can be scattered through the list.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void bindItem(ExpenseViewHolder holder, int position, Reimburse reimburse) {
        bindExpenseItem(holder, position, reimburse);
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same keep rule as removeForeignCompanyItems, applied whenever a holder is created;
        // rows dropped here get no change notification.
        if (!CommonUtils.INSTANCE.isListEmpty(items)) {
            String companyId = PreferenceUtils.getInstance(context).getCurrentCompanyId();
            Iterator<Reimburse> iterator = items.iterator();
            Reimburse reimburse;
            while (iterator.hasNext()) {
                reimburse = iterator.next();
                if ((TextUtils.isEmpty(reimburse.getCompanyId()) && !(TextUtils.isEmpty(companyId)))
                        || TextUtils.equals(companyId, reimburse.getCompanyId())) {
                    continue;
                } else {
                    iterator.remove();
                }
            }
        }
        return new ExpenseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_expense, parent, false));
    }

    protected void bindExpenseItem(ExpenseViewHolder holder, final int position, final Reimburse reimburse) {
        // The keep rule once more, choosing between the ripple background with normal text colours
        // and a flat disabled background with muted colours for a bill that fails it.
        String companyId = PreferenceUtils.getInstance(context).getCurrentCompanyId();
        if ((TextUtils.isEmpty(reimburse.getCompanyId()) && !(TextUtils.isEmpty(companyId)))
                || TextUtils.equals(companyId, reimburse.getCompanyId())) {
            holder.itemView.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ripple_common_background, null));
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.menu_text, null));
            holder.subtitleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.menu_text, null));
            holder.amountView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.menu_text, null));
        } else {
            holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.one_disable, null));
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.menu_text_sub, null));
            holder.subtitleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.menu_text_sub, null));
            holder.amountView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.menu_text_sub, null));
        }
        holder.titleView.setText(reimburse.getReimburseName());
        // The subtitle is always hidden; the project goes in subView, falling back to the personal
        // project string when the bill has no project name.
        holder.subtitleView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(reimburse.getProjectName())) {
            holder.subView.setText(R.string.personal_project);
        } else {
            holder.subView.setText(reimburse.getProjectName());
        }
        holder.thirdView.setText(reimburse.getReimburseNum());
        holder.amountView.setText(AccountUtils.INSTANCE.getSymbolMoney(reimburse.getReimburseMoney()));

        //设置报销状态
        if (reimburse.getBillState() == null) {
            // With no bill state, approval state -1 hides the text label and the icon; any other
            // value shows only the icon.
            if (reimburse.getApprovalState() == -1) {
                holder.stateView.setVisibility(View.GONE);
                holder.stateIconView.setVisibility(View.GONE);
            } else {
                holder.stateView.setVisibility(View.GONE);
                holder.stateIconView.setVisibility(View.VISIBLE);
                // Approval 0 and 3 both show the waiting icon, 1 the passed one and 2 the denied
                // one; any other value leaves whatever image the recycled holder already had.
                switch (reimburse.getApprovalState()) {
                    case 0:
                        holder.stateIconView.setImageResource(R.drawable.apply_status_wait);
                        break;
                    case 1:
                        holder.stateIconView.setImageResource(R.drawable.apply_status_pass);
                        break;
                    case 2:
                        holder.stateIconView.setImageResource(R.drawable.apply_status_denied);
                        break;
                    case 3:
                        holder.stateIconView.setImageResource(R.drawable.apply_status_wait);
                        break;
                }
            }
        } else {
            // Since && binds tighter than ||, both views are hidden only when approval and bill
            // state are both -2 or both -1; a mixed pair such as approval -1 with bill 20 falls
            // through to the later branches.
            if (reimburse.getApprovalState() == -2 && (Integer.parseInt(reimburse.getBillState()) == -2)
                    || reimburse.getApprovalState() == -1 && Integer.parseInt(reimburse.getBillState()) == -1) {
                holder.stateView.setVisibility(View.GONE);
                holder.stateIconView.setVisibility(View.GONE);
            } else if (reimburse.getBillState() != null
                    && reimburse.getApprovalState() == 1) {

                // Approved bills show the bill state as white text on a coloured background with
                // the icon hidden, unless the switch below changes that.
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setTextColor(Color.WHITE);
                holder.stateIconView.setVisibility(View.GONE);

                switch (Integer.parseInt(reimburse.getBillState())) {
                    // Bill state -1 swaps back to the waiting icon in place of a text label.
                    case -1:
                        holder.stateView.setVisibility(View.GONE);
                        holder.stateIconView.setVisibility(View.VISIBLE);
                        holder.stateIconView.setImageResource(R.drawable.apply_status_wait);
                        break;
                    // 10 and 0 use the processing background, 16, 20, 30, 40 and 50 the success
                    // one, and 15 the failed one; other codes keep the label visible with the text
                    // and background left from the holder's previous binding.
                    case 10:
                        holder.stateView.setText(R.string.bill_state_check_share);
                        holder.stateView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_state_processing));
                        break;
                    case 0:
                        holder.stateView.setText(R.string.bill_state_check_accepted);
                        holder.stateView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_state_processing));
                        break;
                    case 16:
                        holder.stateView.setText(R.string.bill_state_check_wait_accounted);
                        holder.stateView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_state_success));
                        break;
                    case 20:
                        holder.stateView.setText(R.string.bill_state_check_accounted);
                        holder.stateView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_state_success));
                        break;
                    case 30:
                        holder.stateView.setText(R.string.bill_state_check_audit);
                        holder.stateView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_state_success));
                        break;
                    case 40:
                        holder.stateView.setText(R.string.bill_state_check_checked);
                        holder.stateView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_state_success));
                        break;
                    case 50:
                        holder.stateView.setText(R.string.bill_state_check_paying);
                        holder.stateView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_state_success));
                        break;
                    case 15:
                        holder.stateView.setText(R.string.bill_state_check_reject);
                        holder.stateView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_state_failed));
                        break;
                }
            } else if (reimburse.getApprovalState() == -1) {
                // Reached with approval -1 and a bill state other than -1; only the text label is
                // hidden, and the icon keeps the visibility this holder had before.
                holder.stateView.setVisibility(View.GONE);
            } else {
                // The remaining approval states, with a non-null bill state, use the same icon
                // mapping as the null bill state case.
                holder.stateView.setVisibility(View.GONE);
                holder.stateIconView.setVisibility(View.VISIBLE);
                switch (reimburse.getApprovalState()) {
                    case 0:
                        holder.stateIconView.setImageResource(R.drawable.apply_status_wait);
                        break;
                    case 1:
                        holder.stateIconView.setImageResource(R.drawable.apply_status_pass);
                        break;
                    case 2:
                        holder.stateIconView.setImageResource(R.drawable.apply_status_denied);
                        break;
                    case 3:
                        holder.stateIconView.setImageResource(R.drawable.apply_status_wait);
                        break;
                }
            }
        }
    }

    /**
     * Holds the seven views of item_expense, found once when the holder is built so that binding
     * needs no view lookups.
     */
    public static class ExpenseViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView subView;
        public TextView thirdView;
        public TextView amountView;
        public TextView stateView;
        public ImageView stateIconView;

        public ExpenseViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_item_common_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_item_common_subtitle);
            subView = (TextView) itemView.findViewById(R.id.tv_item_common_sub);
            thirdView = (TextView) itemView.findViewById(R.id.tv_item_common_third);
            amountView = (TextView) itemView.findViewById(R.id.tv_item_common);
            stateView = (TextView) itemView.findViewById(R.id.tv_item_state_common);
            stateIconView = (ImageView) itemView.findViewById(R.id.iv_item_state);
        }
    }
}
