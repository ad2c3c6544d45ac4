/*
 * Binds Account rows into a RecyclerView with the draft item layout and keeps the list limited to
 * accounts of the company id stored in preferences. The constructor reads that id once and
 * registers an observer on the adapter itself. After that, every notify call runs
 * removeForeignAccounts over the shared items list, which drops other-company accounts and
 * notifies again only if it removed any. bindItem hands each row to bindAccount, which fills
 * title, description, money and payment type, then picks the icon and background from selection
 * state and the markOtherCompany flag.
 */
package com.obdevo.nortavel.account.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @Description:带有草稿标记的AccountAdapter
 */
public class DraftAccountAdapter extends BaseRecyclerAdapter<Account, RecyclerView.ViewHolder> {
    /**
     * Read in bindAccount to show or hide each row's lineView.
     */
    private boolean showLine;
    /**
     * Keyed by accountsId; isSelected looks rows up here by id, so two rows sharing an accountsId
     * are both treated as selected.
     */
    private HashMap<String, Account> selectedAccounts = new HashMap<>();
    private String companyId;
    private boolean selectionMode = false;
    /**
     * Every constructor ends in the four-argument one, which overwrites this initial true; the two
     * shorter constructors pass false.
     */
    private boolean markOtherCompany = true;

    /**
     * Shorthand for no underline and markOtherCompany false, so every item gets the plain ripple
     * background.
     */
    public DraftAccountAdapter(ArrayList<Account> items, Context context) {
        this(items, context, false);
    }

    /**
     * Keeps markOtherCompany false, so only the underline is chosen here.
     */
    public DraftAccountAdapter(ArrayList<Account> items, Context context, boolean showLine) {
        this(items, context, showLine, false);
    }

    /**
     * @param items      item集合
     * @param context
     * @param showLine   item是否显示下划线
     * @param markOtherCompany 是否以灰色背景标出非当前公司的账目
     */
    public DraftAccountAdapter(ArrayList<Account> items, Context context, boolean showLine, boolean markOtherCompany) {
        super(context, items);
        this.showLine = showLine;
        this.markOtherCompany = markOtherCompany;

        // Read only here, so a company change after construction leaves filtering and grey marking
        // on the old id.
        companyId = PreferenceUtils.getInstance(context).getCurrentCompanyId();

        // After every notify call the list is filtered again. A filter that removed accounts
        // notifies the whole list once; that pass removes nothing, so it goes no further.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                removeForeignAccounts();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                removeForeignAccounts();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                removeForeignAccounts();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                removeForeignAccounts();
            }
        });
    }

    /**
     * Removes entries through the list's own iterator; calling remove on the list inside this loop
     * would make the next iterator step throw ConcurrentModificationException.
     */
    private void removeForeignAccounts() {
        if(!CommonUtils.INSTANCE.isListEmpty(items)){
            int size = items.size();
            for (Iterator<Account> iterator = items.iterator(); iterator.hasNext();) {
                Account account = iterator.next();
                // Keeps an account whose companyId equals the current one, or that has no
                // companyId while a current id exists. With current id C1, accounts with C1 or an
                // empty id stay and an account with C2 is removed.
                if ((TextUtils.isEmpty(account.getCompanyId()) && !TextUtils.isEmpty(companyId)) || companyId.equals(account.getCompanyId())) {
                    continue;
                } else {
                    // Remove the current element from the iterator and the list.
                    iterator.remove();
                }
            }
            // Notifying only on a size change is what ends the chain; an unconditional notify
            // would call the observer, which would notify again without end.
            if (items.size() != size) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * viewType is ignored, so every row gets a DraftViewHolder; the cast in bindItem relies on
     * this.
     */
    public DraftViewHolder createDraftViewHolder(ViewGroup parent, int viewType) {
        return new DraftViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_draft_account_item, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Account item) {
        bindAccount((DraftViewHolder) holder, position, item);
    }

    protected void bindAccount(DraftViewHolder holder, int position, Account account) {
        //数据绑定
        //标题
        String title = AccountUtils.INSTANCE.getItemMainData(account);
        // A title made only of digits is tried as a string resource id: for "12", setText(12)
        // looks up resource 12. If no such resource exists or the digits overflow an int, the
        // exception is caught and the raw text is shown. An empty title also passes isDigitsOnly,
        // fails in Integer.valueOf, and falls to setText with the empty string.
        if (TextUtils.isDigitsOnly(title)) {
            try {
                //title是整数
                int titleRes = Integer.valueOf(title);
                holder.titleView.setText(titleRes);
            } catch (Exception e) {
                holder.titleView.setText(title);
            }
        } else {
            holder.titleView.setText(title);
        }

        //数据描述
        holder.subView.setText(AccountUtils.INSTANCE.getItemSubData(account));

        //金额
        holder.moneyView.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney()));

        //支付方式
        holder.payTypeView.setText(account.isCorpAccounts() ? R.string.offical_payment : R.string.personal_payment);
        // Selected rows in selection mode get the check icon and a flat grey 238,238,238
        // background. Every branch below sets both the icon and the background, so a recycled
        // holder never keeps a previous row's check mark or colour.
        if ((selectionMode && isSelected(position))) {//该条目被选中
            holder.iconView.setImageResource(R.drawable.item_check_circle);
            holder.itemView.setBackgroundColor(Color.rgb(238, 238, 238));
        } else {//未被选中
            // With markOtherCompany, accounts of another company get a flat grey background instead of
            // the ripple drawable.
            if (markOtherCompany) {
                // isCompanyAccount treats an empty current id or an empty account id as a match,
                // so only a non-empty account id that differs from the current one turns the row
                // grey.
                boolean isCompanyAccount = isCompanyAccount(account);

                holder.iconView.setImageResource(AccountUtils.INSTANCE.getTypeImage(account));

                if (!isCompanyAccount) {
                    holder.itemView.setBackgroundColor(Color.rgb(238, 238, 238));
                } else {
                    Drawable foreground = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ripple_common_background, null);
                    holder.itemView.setBackgroundDrawable(foreground);
                }
            } else {
                holder.iconView.setImageResource(AccountUtils.INSTANCE.getTypeImage(account));
                Drawable foreground = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ripple_common_background, null);
                holder.itemView.setBackgroundDrawable(foreground);
            }
        }

        // Set on every bind, like the background, so recycled rows follow showLine.
        holder.lineView.setVisibility(showLine ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs a position valid for getItem; the answer depends only on whether that account's
     * accountsId is a key of selectedAccounts.
     */
    public boolean isSelected(int position) {
        Account account = getItem(position);
        return selectedAccounts.containsKey(account.getAccountsId());
    }

    /**
     * True when there is no current company, the account has no company, or both ids are equal.
     * Example: with current C1, an account with C2 gives false; with an empty current id, any
     * account gives true.
     */
    public boolean isCompanyAccount(Account account) {
        return TextUtils.isEmpty(companyId) || TextUtils.isEmpty(account.getCompanyId()) || companyId.equals(account.getCompanyId());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDraftViewHolder(parent, viewType);
    }

    /**
     * Finds each child view once per inflated row, so later binds do not repeat findViewById.
     */
    public static class DraftViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, subView, moneyView, payTypeView;
        public ImageView iconView, hotView;
        public View lineView;

        public DraftViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subView = (TextView) itemView.findViewById(R.id.tv_sub);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            iconView = (ImageView) itemView.findViewById(R.id.iv_avatar);


            hotView = (ImageView) itemView.findViewById(R.id.iv_hot);

            payTypeView = (TextView) itemView.findViewById(R.id.tv_pay_type);

            lineView = itemView.findViewById(R.id.line);
        }
    }
}
