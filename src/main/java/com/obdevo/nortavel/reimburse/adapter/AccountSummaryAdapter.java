/*
 * Turns a list of accounts into a short column of summary rows rather than one row per account.
 * Every change to the item list goes through an override that calls the base method and then
 * refreshSummary, which rebuilds the labels and amounts and redraws the list. Row count, labels
 * and bound values all come from summaryLabels and summaryValues, which share row positions, so no
 * account is bound directly. Rows reuse the staff info holder and layout.
 */
package com.obdevo.nortavel.reimburse.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.setting.adapter.StaffInfoAdapter;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.ArrayList;

public class AccountSummaryAdapter extends BaseRecyclerAdapter<Account, StaffInfoAdapter.StaffInfoViewHolder> {

    /**
     * Set only in the constructor; when it is non-null the first row shows its user name.
     */
    private StaffInfo staff;
    private ArrayList<String> summaryLabels;
    /**
     * Amount for each row, keyed by that row's position in summaryLabels so the two stay aligned.
     */
    private SparseArray<Double> summaryValues;

    public AccountSummaryAdapter(Context context, ArrayList<Account> items, StaffInfo staff) {
        super(context, items, true, false);
        this.staff = staff;
        refreshSummary();
    }

    @Override
    public void resetItems(ArrayList<Account> items) {
        super.resetItems(items);
        refreshSummary();
    }

    /**
     * Rebuilds both row collections from items in a fixed order: the 提交人 row if staff is set, then
     * the total, then the personal, company and 核定金额 rows only when a matching account exists.
     * Example: a company account of 100 and a private adjusted one of 50 with financial money 40
     * give total 150, 个人支付 50, 公司支付 100 and 核定金额 140.
     */
    private void refreshSummary() {
        summaryLabels = new ArrayList<>();
        summaryValues = new SparseArray<>();

        double totalAmount = 0;
        double corpAmount = 0;
        double privateAmount = 0;
        double adjustAmount = 0;
        boolean hasCorp = false;
        boolean hasPrivate = false;
        boolean hasAdjust = false;

        if (!CommonUtils.INSTANCE.isListEmpty(items)) {
            for (Account account : items) {
                totalAmount += AccountUtils.INSTANCE.getAccountMoney(account);
                if (account.isCorpAccounts()) {
                    if (!hasCorp) {
                        hasCorp = true;
                    }
                    corpAmount += AccountUtils.INSTANCE.getAccountMoney(account);
                } else {
                    if (!hasPrivate) {
                        hasPrivate = true;
                    }
                    privateAmount += AccountUtils.INSTANCE.getAccountMoney(account);
                }
                // The adjusted sum takes the financial amount of adjusted accounts and the normal
                // amount of the rest, but its row appears only if at least one account is
                // adjusted.
                if (account.isFinancialAdjusted()) {
                    adjustAmount += account.getFinancialMoney();
                    if (!hasAdjust) {
                        hasAdjust = true;
                    }
                } else {
                    adjustAmount += AccountUtils.INSTANCE.getAccountMoney(account);
                }
            }
        }

        if (staff != null) {
            // The 0 only keeps a value entry at this position, since bindSummaryRow shows the
            // staff name for this row.
            addSummaryRow("提交人", 0);
        }

        addSummaryRow("报销总额", totalAmount);
        if (hasPrivate) {
            addSummaryRow("个人支付", privateAmount);
        }
        if (hasCorp) {
            addSummaryRow("公司支付", corpAmount);
        }
        if (hasAdjust) {
            addSummaryRow("核定金额", adjustAmount);
        }
        // Redraws every row, because any item change can shift each amount and add or drop rows.
        notifyDataSetChanged();
    }

    private void addSummaryRow(String label, double value) {
        summaryLabels.add(label);
        // Stores the value under the index the label just received; the third label added gets key
        // 2.
        summaryValues.put(summaryLabels.size() - 1, value);
    }

    @Override
    protected void bindItem(StaffInfoAdapter.StaffInfoViewHolder holder, final int position, Account account) {
        bindSummaryRow(holder, position, account);
    }

    @Override
    public void addItem(Account account) {
        super.addItem(account);
        refreshSummary();
    }

    @Override
    public void removeItem(int position) {
        super.removeItem(position);
        refreshSummary();
    }

    @Override
    public void removeItems(ArrayList<Account> accounts) {
        super.removeItems(accounts);
        refreshSummary();
    }

    @Override
    public void updateItem(Account account) {
        super.updateItem(account);
        refreshSummary();
    }

    @Override
    public void setItem(int position, Account account) {
        super.setItem(position, account);
        refreshSummary();
    }

    // 列表行是汇总项，不对应具体账目
    @Override
    public Account getItem(int position) {
        return null;
    }

    @Override
    public void removeItem(Account account) {
        super.removeItem(account);
        refreshSummary();
    }

    /**
     * Draws from position alone and ignores the account. The 提交人 label is matched by its text, so
     * no amount row may reuse it; staff is non-null here because that row is only added when staff
     * is set.
     */
    protected void bindSummaryRow(StaffInfoAdapter.StaffInfoViewHolder holder, final int position, Account objects) {
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        String label = summaryLabels.get(position);
        if ("提交人".equals(label)) {
            holder.titleView.setText(label);
            holder.contentView.setText(staff.getStaffUserName());
        } else {
            holder.titleView.setText(label);
            holder.contentView.setText(AccountUtils.INSTANCE.getFormatMoney(summaryValues.get(position)));
        }
    }

    @Override
    public int getItemCount() {
        // summaryLabels stays null until the constructor's first refreshSummary call.
        if (summaryLabels == null) {
            return 0;
        }
        return summaryLabels.size();
    }

    @Override
    public StaffInfoAdapter.StaffInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StaffInfoAdapter.StaffInfoViewHolder holder = new StaffInfoAdapter.StaffInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_staff_info, parent, false));
        holder.itemView.setBackgroundDrawable(null);
        return holder;
    }
}
