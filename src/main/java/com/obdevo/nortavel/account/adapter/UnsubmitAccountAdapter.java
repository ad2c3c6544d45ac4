/*
 * Binds accounts to rows showing a title, subtitle, formatted amount, payment type and type icon,
 * with an optional multi-select mode. Selections live in a map keyed by account id, kept apart
 * from the item list, so they survive rebinds and duplicate ids collapse into one entry. A data
 * observer registered in the constructor strips other companies' accounts after each change
 * notification. bindItem greys rows according to selection or company match.
 */
package com.obdevo.nortavel.account.adapter;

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
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 未提交记账信息列表的Adapter
 */
public class UnsubmitAccountAdapter extends BaseRecyclerAdapter<Account, RecyclerView.ViewHolder> {

    /**
     * Selected accounts keyed by accountsId; selecting an account whose id is already present
     * replaces the stored entry.
     */
    private HashMap<String, Account> selectedMap = new HashMap<>();
    /**
     * 当前是否为多选状态，决定是否显示选中标记
     */
    private boolean selectMode = false;
    private boolean showDivider;
    /**
     * Overwritten by both constructors; the three-argument form passes false.
     */
    private boolean highlightBackground = true;
    /**
     * Read once from preferences at construction and never reassigned, so later company switches
     * do not reach this adapter.
     */
    private String companyId;

    public UnsubmitAccountAdapter(ArrayList<Account> items, Context context, boolean showDivider) {
        this(items, context, showDivider, false);
    }

    public UnsubmitAccountAdapter(ArrayList<Account> items, Context context, boolean showDivider, boolean hightlight) {
        super(context, items);
        this.showDivider = showDivider;
        this.highlightBackground = hightlight;
        this.companyId = PreferenceUtils.getInstance(context).getCurrentCompanyId();

        // Full changes, range changes, inserts and removals all re-run the company filter, so
        // items added through any of these notifications are filtered too.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                removeOtherCompanyItems();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                removeOtherCompanyItems();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                removeOtherCompanyItems();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                removeOtherCompanyItems();
            }
        });
    }

    /**
     * Removes accounts that belong to another company. An item stays when its company id is empty
     * while the current one is not, or when the two ids are equal. With current id c1, items with
     * c1 or an empty id stay and an item with c2 goes. The notifyDataSetChanged after a removal
     * triggers onChanged and a second pass, which removes nothing and so ends there.
     */
    private void removeOtherCompanyItems() {
        if (CommonUtils.INSTANCE.isListEmpty(items)) {
            return;
        }

        Iterator<Account> iterator = items.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            Account next = iterator.next();
            if (!((TextUtils.isEmpty(next.getCompanyId()) && !TextUtils.isEmpty(companyId)) || companyId.equals(next.getCompanyId()))) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(
                R.layout.layout_unsubmit_account_item, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position, Account data) {
        bindItem((ItemViewHolder) viewHolder, position, data);
    }

    protected void bindItem(ItemViewHolder viewHolder, int position, Account account) {
        String mainData = AccountUtils.INSTANCE.getItemMainData(account);

        // Main data made only of digits is treated as a string resource id; if parsing or the
        // lookup throws, the raw text is shown instead. An empty string passes the digit check but
        // fails parsing, so it too is shown as is.
        if (TextUtils.isDigitsOnly(mainData)) {
            try {
                int mainRes = Integer.valueOf(mainData);
                viewHolder.titleView.setText(mainRes);
            } catch (Exception e) {
                viewHolder.titleView.setText(mainData);
            }
        } else {
            viewHolder.titleView.setText(mainData);
        }

        viewHolder.subView.setText(AccountUtils.INSTANCE.getItemSubData(account));

        viewHolder.moneyView.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney()));

        viewHolder.payTypeView.setText(account.isCorpAccounts() ? R.string.offical_payment : R.string.personal_payment);

        // In select mode a selected row shows the check icon on grey; unselected rows fall through
        // to the normal icon and background.
        if (selectMode && isSelected(position)) {
            viewHolder.avatarView.setImageResource(R.drawable.item_check_circle);
            viewHolder.itemView.setBackgroundColor(Color.rgb(238, 238, 238));
        } else {
            // With highlighting on, rows whose company does not match are greyed. isCompanyMatched
            // is looser than the removal filter, because an empty id on either side counts as a
            // match.
            if (highlightBackground) {
                boolean selectable = isCompanyMatched(account);
                viewHolder.avatarView.setImageResource(AccountUtils.INSTANCE.getTypeImage(account));
                if (!selectable) {
                    viewHolder.itemView.setBackgroundColor(Color.rgb(238, 238, 238));
                } else {
                    viewHolder.itemView.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ripple_common_background, null));
                }
            } else {
                viewHolder.avatarView.setImageResource(AccountUtils.INSTANCE.getTypeImage(account));
                viewHolder.itemView.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ripple_common_background, null));
            }
        }

        viewHolder.lineView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds or removes by id, then rebinds every row; deselecting an account that was never
     * selected changes nothing but still redraws.
     */
    public void updateSelection(Account item, boolean selected) {
        if (selected) {
            selectedMap.put(item.getAccountsId(), item);
        } else if (selectedMap.containsKey(item.getAccountsId())) {
            selectedMap.remove(item.getAccountsId());
        }
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Looks up the account at that position and checks its id, so a selection follows the account
     * rather than the row index.
     */
    public boolean isSelected(int position) {
        Account account = getItem(position);
        return selectedMap.containsKey(account.getAccountsId());
    }

    public boolean isCompanyMatched(Account ac) {
        return TextUtils.isEmpty(companyId) || TextUtils.isEmpty(ac.getCompanyId()) || companyId.equals(ac.getCompanyId());
    }

    /**
     * Returns a new list of the map's values, in HashMap order rather than list order.
     */
    public ArrayList<Account> getSelectedAccounts() {
        return new ArrayList<>(selectedMap.values());
    }

    /**
     * Acts only in select mode. It always clears first, so selectAll(false) deselects everything
     * and selectAll(true) selects every current item.
     */
    public void selectAll(boolean selected) {
        if (selectMode) {
            selectedMap.clear();
            if (selected && getItemCount() != 0) {
                for (Account account : items) {
                    selectedMap.put(account.getAccountsId(), account);
                }
            }
            notifyDataSetChanged();
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subView;
        public TextView moneyView;
        public TextView payTypeView;
        public ImageView avatarView;
        public ImageView hotView;
        public View lineView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subView = (TextView) itemView.findViewById(R.id.tv_sub);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            hotView = (ImageView) itemView.findViewById(R.id.iv_hot);
            payTypeView = (TextView) itemView.findViewById(R.id.tv_pay_type);
            lineView = itemView.findViewById(R.id.line);
        }
    }
}
