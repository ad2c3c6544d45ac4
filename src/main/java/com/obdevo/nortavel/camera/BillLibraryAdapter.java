/*
 * Shows accounts in a RecyclerView list and keeps a multi-select set keyed by account id. The
 * constructor reads the current company id from preferences and registers a data observer. On
 * change, insert and remove notifications, that observer drops rows whose company differs. Rows
 * are inflated in createBillViewHolder and filled by bindItem through bindAccountItem. Selection
 * is changed by setAccountSelected or selectAll and read back through isItemSelected and
 * getSelectedAccounts, and each change asks for a full refresh that also reruns the pruning.
 */
package com.obdevo.nortavel.camera;

import android.content.Context;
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
import java.util.Set;

/**
 * 账单库列表适配器
 */
public class BillLibraryAdapter extends BaseRecyclerAdapter<Account, RecyclerView.ViewHolder> {
    //是否显示底线
    private boolean showLine;
    //使用map进行判断
    private HashMap<String, Account> selectedAccounts = new HashMap<>();
    //是否是编辑模式
    private boolean editMode = false;
    private boolean enableSelect = true;
    /**
     * Read once in the constructor; while it is empty, removeOtherCompanyItems drops nothing.
     */
    private String companyId; // 当前的登录的公司id

    /**
     * Delegates with enableSelect set to false.
     */
    public BillLibraryAdapter(ArrayList<Account> items, Context context, boolean showLine) {
        this(items, context, showLine, false);
    }

    public BillLibraryAdapter(ArrayList<Account> items, Context context, boolean showLine, boolean enableSelect) {
        super(context, items);
        this.showLine = showLine;
        this.enableSelect = enableSelect;
        companyId = PreferenceUtils.getInstance(context).getCurrentCompanyId();

        //数据变化时移除其它公司的账目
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
                // Counts rows before pruning so a drop can be detected: if the list holds 10 rows
                // after an insert and 2 belong to another company, the count falls to 8 and a full
                // refresh is issued so the views match the shorter list. That refresh reaches
                // onChanged and prunes again, finding nothing more to drop.
                int count = getItemCount();
                removeOtherCompanyItems();
                if (getItemCount() != count) {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                removeOtherCompanyItems();
            }
        });
    }

    /**
     * 删除其它公司的item
     */
    private void removeOtherCompanyItems(){
        if(!CommonUtils.INSTANCE.isListEmpty(items)){
            for (Iterator<Account> iterator = items.iterator(); iterator.hasNext(); ){
                Account account = iterator.next();
                // A row is dropped only when both company ids are non-empty and differ, so rows
                // without a company id stay. Removing through the iterator lets the list shrink
                // inside the loop without a ConcurrentModificationException.
                if (!TextUtils.isEmpty(companyId) && !TextUtils.isEmpty(account.getCompanyId()) && !companyId.equals(account.getCompanyId())) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBillViewHolder(parent, viewType);
    }

    public BillViewHolder createBillViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.layout_bill_library_item, parent, false);
        return new BillViewHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Account o) {
        BillViewHolder vh = (BillViewHolder) holder;
        bindAccountItem(vh, position, o);
    }

    /**
     * Keyed by getAccountsId, so two accounts sharing an id occupy one entry, and deselecting
     * either one removes that entry.
     */
    public void setAccountSelected(Account account, boolean selected) {
        if (selected) {
            selectedAccounts.put(account.getAccountsId(), account);
        } else if (selectedAccounts.containsKey(account.getAccountsId())) {
            selectedAccounts.remove(account.getAccountsId());
        }

        // The full refresh also reaches the observer's onChanged, which prunes other-company rows
        // again.
        notifyDataSetChanged();
    }

    protected void bindAccountItem(BillViewHolder holder, int position, Account item) {
        AccountUtils accountUtils = AccountUtils.INSTANCE;
        //标题为纯数字时按字符串资源id处理
        String title = accountUtils.getItemMainData(item);
        // A title made only of digits is taken as a string resource id. If parsing overflows an
        // int (for example 3000000000) or the id does not resolve, the exception is caught and the
        // digits are shown as text.
        if (TextUtils.isDigitsOnly(title)) {
            try {
                holder.title.setText(Integer.valueOf(title));
            } catch (Exception e) {
                holder.title.setText(title);
            }
        } else {
            holder.title.setText(title);
        }

        //子标题
        holder.subtitle.setText(accountUtils.getItemSubData(item));

        //金额
        holder.money.setText(accountUtils.getFormatMoney(item.getAccountsSumMoney()));

        // 通过的公司支付
        holder.payType.setText(item.isCorpAccounts() ? R.string.offical_payment :
                R.string.personal_payment);

        // showLine is fixed at construction, so every row gets the same divider visibility.
        holder.line.setVisibility(showLine ? View.VISIBLE : View.GONE);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Resolves the row at this adapter position, then checks its id against the selection map.
     */
    public boolean isItemSelected(int position) {
        Account account = getItem(position);
        return selectedAccounts.containsKey(account.getAccountsId());

    }

    public ArrayList<Account> getSelectedAccounts() {
        Set<String> set = selectedAccounts.keySet();
        // Builds a new list on each call; its order follows HashMap iteration, not the order of
        // selection.
        ArrayList<Account> selected = new ArrayList<>();
        for (String key : set) {
            selected.add(selectedAccounts.get(key));
        }
        return selected;
    }

    public void selectAll(boolean isSelected) {
        // Does nothing outside edit mode. The map is cleared first, so selectAll(false) deselects
        // everything and selectAll(true) replaces the selection with every current row.
        if (editMode) {
            selectedAccounts.clear();
            if (isSelected && getItemCount() != 0) {
                for (Account account : items) {
                    selectedAccounts.put(account.getAccountsId(), account);
                }
            }
            notifyDataSetChanged();
        }
    }

    public static class BillViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;
        public TextView money;
        public ImageView avatar;

        public ImageView hotFlag;
        public TextView payType;
        public View line;

        /**
         * Looks up the child views once when a row is inflated, so binding only has to set their
         * content.
         */
        public BillViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subtitle = (TextView) itemView.findViewById(R.id.tv_sub);
            money = (TextView) itemView.findViewById(R.id.tv_money);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);

            hotFlag = (ImageView) itemView.findViewById(R.id.iv_hot);
            payType = (TextView) itemView.findViewById(R.id.tv_pay_type);
            line = itemView.findViewById(R.id.line);
        }
    }
}
