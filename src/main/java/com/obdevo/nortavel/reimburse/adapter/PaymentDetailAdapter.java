/*
 * Lists the payment rows of a reimbursement and checks them against the linked expense accounts.
 * Each row shows its amount, payee name and payment type. In delete mode a tap removes the row;
 * otherwise a row with a bank card can be expanded to show the bank and the card's last digits.
 * Payee names are resolved from relatedList, then staffList, then currentStaff, so each setter for
 * these rebinds every row. validatePayments reads accountList, so setAccountList must be called
 * first for any outcome other than the relate-account failure.
 */
package com.obdevo.nortavel.reimburse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountCustomer;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.reimburse.model.PaymentDetail;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class PaymentDetailAdapter extends BaseRecyclerAdapter<PaymentDetail, RecyclerView.ViewHolder> {
    /**
     * Expense accounts the payment rows must cover; read only by validatePayments.
     */
    private ArrayList<Account> accountList;
    private StaffInfo currentStaff;
    private ArrayList<Traveller> relatedList;
    /**
     * When true, every row shows a close icon and a tap removes it, and bank details are hidden.
     */
    private boolean deleteMode;
    private ArrayList<StaffInfo> staffList;
    /**
     * Expanded or collapsed flag per row, keyed by the position captured at bind time; a missing
     * entry reads as collapsed.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();


    public PaymentDetailAdapter(Context context, ArrayList<PaymentDetail> items) {
        super(context, items);
    }

    /**
     * 取字符串后4位
     */
    private String lastFourDigits(String str) {
        // Null or empty gives an empty string. "1234567890" gives "7890", and a string of four or
        // fewer characters such as "12" is returned whole.
        if (TextUtils.isEmpty(str)) return "";

        int len = str.length();
        return len <= 4 ? str : str.substring(len - 4);
    }

    /**
     * 取staff名字
     */
    private String getStaffName(String staffId) {
        if (TextUtils.isEmpty(staffId)) return "";

        // 1. 先在 relatedList 中查找：source 为 0 的同行人对应 currentStaff，其余按 bindId 匹配
        if (!CommonUtils.INSTANCE.isListEmpty(relatedList) && staffId != null && currentStaff != null) {
            // Computed once, outside the loop. A source-0 traveller stands for the current staff,
            // so it matches only when the requested id is the current staff's id; otherwise the
            // loop keeps going.
            boolean isCurrentStaff = currentStaff.getStaffId().equals(staffId);
            // The first matching traveller in list order wins, ahead of any staffList entry.
            for (Traveller traveller : relatedList) {
                if (traveller.getSource() == 0) {
                    if (isCurrentStaff) {
                        return currentStaff.getStaffUserName();
                    }
                } else if (!TextUtils.isEmpty(traveller.getBindId()) && traveller.getBindId().equals(staffId)) {
                    return traveller.getName(); // 在 relatedList 中找到了匹配的名字
                }
            }
        }

        // 2. 如果在 relatedList 中没有找到名字，检查 staffList
        if (!CommonUtils.INSTANCE.isListEmpty(staffList)) {
            // Only reached when no traveller matched, or when relatedList was empty or
            // currentStaff was null.
            for (StaffInfo staff : staffList) {
                if (staff.getStaffId().equals(staffId)) {
                    return staff.getStaffUserName();
                }
            }
        }

        // 3. 最后，如果都没有找到匹配的 staffId，返回 currentStaff 的名字
        return currentStaff == null ? "" : currentStaff.getStaffUserName();
    }


    public PaymentDetailHolder createHolder(ViewGroup parent, int viewType) {
        return new PaymentDetailHolder(LayoutInflater.from(context).inflate(R.layout.item_expense_payment_detail, parent, false));
    }

    public ArrayList<StaffInfo> getStaffList() {
        return staffList;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, PaymentDetail paymentDetail) {
        bindHolder((PaymentDetailHolder) holder, position, paymentDetail);
    }

    protected void bindHolder(final PaymentDetailHolder holder, final int position, final PaymentDetail paymentDetail) {
        // The sub line is built as payee name, " ·", payment type. Financially adjusted rows get
        // one more segment holding the adjusted amount.
        holder.moneyText.setText(AccountUtils.INSTANCE.getFormatMoney(paymentDetail.getSubtotal()));

        // 根据情况显示不同的文字
        if (paymentDetail.isFinancialAdjusted()) {
            holder.subText.setText(getStaffName(paymentDetail.getStaffId()) + " ·" + CommonUtils.INSTANCE.getPaymentType(paymentDetail.getType()) + " ·核定金额" + AccountUtils.INSTANCE.getFormatMoney(paymentDetail.getFinancialMoney()));
        } else {
            holder.subText.setText(getStaffName(paymentDetail.getStaffId()) + " ·" + CommonUtils.INSTANCE.getPaymentType(paymentDetail.getType()));
        }
        // Delete mode takes precedence over bank-card display: the card icon slot is reused for
        // the close icon, and the detail area is hidden.
        if (deleteMode) {
            holder.bankShowIcon.setImageResource(R.drawable.close);
            holder.bankShowIcon.setVisibility(View.VISIBLE);
            holder.markIcon.setVisibility(View.GONE);
            holder.bankLayout.setVisibility(View.GONE);
            holder.markLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the removed row is the one
                    // currently shown even after earlier removals shifted positions.
                    removeItem(holder.getAdapterPosition());
                }
            });
        } else {
            if (paymentDetail.getBankCard() != null) {
                holder.bankShowIcon.setVisibility(View.VISIBLE);
                holder.bankShowIcon.setImageResource(R.drawable.credit_card);
                // A row is expanded only after its mark area has been tapped; the default of false
                // keeps new rows collapsed.
                if (expandedStates.get(position, false)) {
                    // 显示详细布局内容
                    holder.markIcon.setVisibility(View.VISIBLE);
                    holder.bankLayout.setVisibility(View.VISIBLE);
                    holder.bankNameText.setText(paymentDetail.getBankCard() != null ? paymentDetail.getBankCard().getBankName() : "");
                    holder.bankNumberText.setText(paymentDetail.getBankCard() != null ? lastFourDigits(paymentDetail.getBankCard().getNumber()) : "");
                    if (paymentDetail.getBankCard() != null && !TextUtils.isEmpty(paymentDetail.getBankCard().getBankName())) {
                        holder.bankIcon.setImageDrawable(CommonUtils.INSTANCE.getBankDrawableFromName(paymentDetail.getBankCard().getBankName(), context));
                    } else {
                        holder.bankIcon.setImageDrawable(null);
                    }
                } else {
                    // 隐藏详细布局内容
                    holder.markIcon.setVisibility(View.GONE);
                    holder.bankLayout.setVisibility(View.GONE);
                }

                // The listener captures the bind-time position. Flipping the flag and calling
                // notifyItemChanged rebinds this row, so the branch above then shows or hides the
                // details.
                holder.markLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 切换隐藏显示状态
                        expandedStates.put(position, !expandedStates.get(position, false));
                        notifyItemChanged(position);
                    }
                });
            } else {
                // With no bank card the listener is cleared, so a recycled holder cannot keep a
                // toggle or delete listener from a previous row.
                holder.markLayout.setOnClickListener(null);
                holder.bankShowIcon.setVisibility(View.GONE);
                holder.bankLayout.setVisibility(View.GONE);
                holder.markIcon.setVisibility(View.GONE);
            }
        }
    }

    public void addPayment(PaymentDetail paymentDetail) {
        // Creates the list on first use; the new row goes at the end, and only that position is
        // announced.
        if (items == null) items = new ArrayList<>();

        items.add(paymentDetail);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void addItem(PaymentDetail paymentDetail) {
        // Routes the base class's add through addPayment, so both paths create the list when
        // needed.
        addPayment(paymentDetail);
    }

    public void addStaff(StaffInfo staffInfo) {
        // Any row's payee name may now resolve differently, so every row is rebound.
        if (staffList == null) staffList = new ArrayList<>();

        staffList.add(staffInfo);
        notifyDataSetChanged();
    }

    public void setCurrentStaff(StaffInfo currentStaff) {
        this.currentStaff = currentStaff;
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean deleteMode) {
        // Rebinds only when the mode actually changes.
        if (deleteMode != this.deleteMode) {
            this.deleteMode = deleteMode;
            notifyDataSetChanged();
        }
    }

    public void setRelatedList(ArrayList<Traveller> relatedList) {
        this.relatedList = relatedList;
        notifyDataSetChanged();
    }

    public void setStaffList(ArrayList<StaffInfo> staffList) {
        this.staffList = staffList;
        notifyDataSetChanged();
    }

    public StaffInfo findStaff(String staffId) {
        // Linear search returning the first staff with a matching id, or null when the list is
        // empty or holds no match.
        if (!CommonUtils.INSTANCE.isListEmpty(staffList)) {
            for (StaffInfo staff : staffList) {
                if (staff.getStaffId().equals(staffId)) return staff;
            }
        }

        return null;
    }

    public StaffInfo getCurrentStaff() {
        return currentStaff;
    }

    /**
     * 当前staffList中是否包含了staffId
     */
    public boolean containsStaff(String staffId) {
        // Same search as findStaff, returning true on the first hit.
        if (!CommonUtils.INSTANCE.isListEmpty(staffList)) {
            for (StaffInfo staff : staffList) {
                if (staff.getStaffId().equals(staffId)) return true;
            }
        }

        return false;
    }


    @Override
    public void removeItem(int index) {
        super.removeItem(index);
    }

    /**
     * Returns true when the rows may be submitted and false otherwise, passing a message to the
     * smartshow call on each failure. A non-null context replaces the stored one before any
     * message text is read.
     */
    public boolean validatePayments(boolean isPersonal, Context context) {
        if (null != context) this.context = context;

        // accountsSum totals the money of every personal (non-corporate) account;
        // allowanceAccounts totals allowance money per payee id.
        BigDecimal accountsSum = new BigDecimal(0);
        HashMap<String, BigDecimal> allowanceAccounts = new HashMap<>();
        boolean isPerson = false;

        if (!CommonUtils.INSTANCE.isListEmpty(accountList)) {
            for (Account account : accountList) {
                // Corporate accounts are skipped entirely and add nothing to either total.
                if (!account.isCorpAccounts()) {
                    // When isPersonal is set, any personal account without an oid, or of a type
                    // other than PENSONAL_CAR, fails the whole check at once.
                    if (isPersonal && (account.getOid() == null || account.getAccountsType() != Constant.AccountType.PENSONAL_CAR)) {
                        if (null != this.context)
                            com.coder.zzq.smartshow.a.c.a("包含非专车订单账目");
                        return false;
                    }
                    isPerson = true;
                    accountsSum = accountsSum.add(new BigDecimal(AccountUtils.INSTANCE.getAccountMoney(account)));
                    if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                        String customerId = null;
                        // An allowance's payee is the first customer's staffId, or the account's
                        // own staffId when it has no customers. Allowances with no payee id are
                        // not checked per person.
                        if (CommonUtils.INSTANCE.isListEmpty(account.getCustomerList())) {
                            if (!TextUtils.isEmpty(account.getStaffId()))
                                customerId = account.getStaffId();
                        } else {
                            AccountCustomer customer = account.getCustomerList().get(0);
                            customerId = customer.getStaffId();
                        }
                        if (!TextUtils.isEmpty(customerId)) {
                            // For example, two allowance accounts of 100 and 50 for the same payee
                            // give that payee 150.
                            allowanceAccounts.put(customerId, allowanceAccounts.containsKey(customerId) ? allowanceAccounts.get(customerId).add(new BigDecimal(AccountUtils.INSTANCE.getAccountMoney(account))) : new BigDecimal(AccountUtils.INSTANCE.getAccountMoney(account)));
                        }
                    }
                }
            }

            // True when sumPersonal over all accounts gives 0, so no personal money is owed even
            // if personal accounts exist.
            boolean onlyCorpAccounts = !(0 != AccountUtils.INSTANCE.sumPersonal(accountList));
            // Failing this means personal money is owed but no rows exist, which leads to the
            // pay-money-first message below.
            if (!CommonUtils.INSTANCE.isListEmpty(items) || !isPerson || onlyCorpAccounts) {
                BigDecimal realPaymentsSum = new BigDecimal(0);
                HashMap<String, BigDecimal> personalPayments = new HashMap<>();
                ArrayList<BigDecimal> paySubtotal = new ArrayList<>();

                // With only corporate accounts there is nothing to check, whatever rows are
                // present.
                if (!isPerson) return true;
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        PaymentDetail paymentDetail = getItem(i);
                        // A negative subtotal on any row fails at once.
                        if (paymentDetail.getSubtotal() < 0) {
                            com.coder.zzq.smartshow.a.c.a(this.context.getString(R.string.payment_incorrect));
                            return false;
                        }

                        // Rows are summed per staffId here and in total on the next lines.
                        BigDecimal realPersonalPayment = personalPayments.containsKey(paymentDetail.getStaffId()) ? personalPayments.get(paymentDetail.getStaffId()).add(new BigDecimal(paymentDetail.getSubtotal())) : new BigDecimal(paymentDetail.getSubtotal());
                        personalPayments.put(paymentDetail.getStaffId(), realPersonalPayment);

                        realPaymentsSum = realPaymentsSum.add(new BigDecimal(paymentDetail.getSubtotal()));
                        paySubtotal.add(new BigDecimal(paymentDetail.getSubtotal()));
                    }

                    // Both sums come from doubles and are rounded to 2 places HALF_UP; equals is
                    // scale-sensitive, so both sides are set to scale 2. Accounts of 100 and 50.5
                    // match rows of 120 and 30.5 (150.50 each), while rows of 120 and 30 give
                    // 150.00 and fail.
                    if (!accountsSum.setScale(2, BigDecimal.ROUND_HALF_UP).equals(realPaymentsSum.setScale(2, BigDecimal.ROUND_HALF_UP))) {
                        com.coder.zzq.smartshow.a.c.a(this.context.getString(R.string.payment_sum_incorrect));
                        return false;
                    }

                    int allowancePersonCount = allowanceAccounts.size();
                    if (allowancePersonCount > 0) {
                        for (String customerId : allowanceAccounts.keySet()) {
                            // Each allowance payee needs rows totalling at least their allowance.
                            // An allowance of 150 with rows of 100 for that payee fails, as does a
                            // payee with no row at all.
                            if (!personalPayments.containsKey(customerId) || personalPayments.get(customerId).compareTo(allowanceAccounts.get(customerId)) < 0) {
                                com.coder.zzq.smartshow.a.c.a(this.context.getString(R.string.personal_payment_less_than_allowance));
                                return false;
                            }
                        }
                    }
                } else {
                    if (!CommonUtils.INSTANCE.isListEmpty(items)) {
                        com.coder.zzq.smartshow.a.c.a("对公支付不需要填写支付金额");
                        return false;
                    }
                }

                // paySubtotal holds one value per row in row order, so index i writes back to the
                // same row.
                if (!CommonUtils.INSTANCE.isListEmpty(items)) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setSubtotal(paySubtotal.get(i).doubleValue());
                    }
                    return true;
                } else {
                    // With no rows and personal accounts present, the check passes only when no
                    // personal money is owed.
                    if (isPerson) {
                        if (onlyCorpAccounts) {
                            return true;
                        } else {
                            com.coder.zzq.smartshow.a.c.a(this.context.getString(R.string.input_pay_type));
                        }
                    }
                }
            } else {
                com.coder.zzq.smartshow.a.c.a(this.context.getString(R.string.input_pay_money_first));
            }
        } else {
            // No linked accounts at all fails with the relate-account message.
            com.coder.zzq.smartshow.a.c.a(this.context.getString(R.string.relate_account_first));
        }
        return false;
    }

    public ArrayList<Traveller> getRelatedList() {
        return relatedList;
    }

    public ArrayList<Account> getAccountList() {
        return accountList;
    }

    public void setAccountList(ArrayList<Account> accountList) {
        this.accountList = accountList;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class PaymentDetailHolder extends RecyclerView.ViewHolder {
        public View bankLayout, markLayout;
        public ImageView bankShowIcon, markIcon, bankIcon;
        public TextView bankNameText, bankNumberText, moneyText, subText;

        public PaymentDetailHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder; markLayout is the tap target for both toggling
            // and deleting.
            markLayout = itemView.findViewById(R.id.layout_item_expense_payment_mark);
            bankLayout = itemView.findViewById(R.id.layout_item_expense_payment_bank);
            moneyText = (TextView) itemView.findViewById(R.id.tv_item_expense_payment_money);
            subText = (TextView) itemView.findViewById(R.id.tv_item_expense_payment_sub);
            bankNameText = (TextView) itemView.findViewById(R.id.tv_item_expense_payment_bank_name);
            bankNumberText = (TextView) itemView.findViewById(R.id.tv_item_expense_payment_bank_number);
            bankIcon = (ImageView) itemView.findViewById(R.id.iv_item_expense_payment_bank);
            bankShowIcon = (ImageView) itemView.findViewById(R.id.iv_item_expense_payment_bank_show);
            markIcon = (ImageView) itemView.findViewById(R.id.iv_item_expense_payment_mark);
        }
    }
}
