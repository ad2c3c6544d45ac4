package com.obdevo.nortavel.account.edit;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.adapter.TravellerAdapter;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.CurrencyExchange;
import com.obdevo.nortavel.base.OnItemClickListener;
import com.obdevo.nortavel.city.CityDBHelper;
import com.obdevo.nortavel.company.model.CityPackage;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.decoration.SpacingDecoration;
import java.util.ArrayList;
import java.util.HashSet;

public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {
    private Account account;
    private TravellerAdapter foodAdapter;
    private TextInputLayout cityLayout;
    private TextInputLayout allowanceLayout;
    private EditText allowancePolicyInput;
    private TextInputLayout startDateLayout;
    private TextInputLayout endDateLayout;
    public TextInputLayout amountLayout;
    private EditText remarkInput;
    private RecyclerView foodRecyclerView;
    private EditText departureEdit;
    private EditText arrivalEdit;
    private TravellerAdapter accountSelector;
    private RecyclerView arrivalList;
    private TravellerAdapter arrivalAdapter;

    private AccountsPolicy accountPolicy;
    private boolean multiCurrency = false;
    private View currencyLayout;
    private EditText currencyInput;
    private HashSet<CurrencyExchange> currencyExchanges;
    private EditText hotelEditText;
    private TextInputLayout descriptionLayout;
    private ArrayList<CityPackage> cityList;
    private String accountJson;

    /**
     * Looks up the policy by oid. On a hit the input shows name, value and currency separated by
     * spaces, e.g. value 150 gives "<name> 150 <currency>". On a miss accountPolicy is cleared but
     * the input keeps its previous text.
     */
    private void showExchangeRate(String accountsPolicyOid) {
        AccountsPolicy accountsPolicy =
                CacheDatabaseHelper.getInstance(getActivity()).findAccountPolicy(accountsPolicyOid);
        if (accountsPolicy != null) {
            accountPolicy = accountsPolicy;
            String s = accountPolicy.getDisplayName() + " "
                    + accountPolicy.getValue() + " "
                    + accountPolicy.getCurrency();
            allowancePolicyInput.setText(s);
        } else {
            accountPolicy = null;
        }
    }

    /**
     * Shows the fields for the account type. Branches only switch views on, apart from a few set
     * to GONE, so a view the matching branch does not touch keeps whatever visibility it already
     * had.
     */
    private void updateFieldVisibility() {
        //先显示币种选择
        currencyInput.setVisibility(View.VISIBLE);
        amountLayout.setVisibility(View.VISIBLE);
        //默认先设置可以修改
        currencyInput.setEnabled(true);
        // The allowance check runs before the numeric type checks, so an allowance type takes this
        // branch even if its number also appears below. Only the first matching branch applies.
        if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
            descriptionLayout.setVisibility(View.VISIBLE);
            cityLayout.setVisibility(View.VISIBLE);
            allowanceLayout.setVisibility(View.VISIBLE);
            startDateLayout.setVisibility(View.VISIBLE);
            endDateLayout.setVisibility(View.VISIBLE);

        } else if (account.getAccountsType() == 17 || account.getAccountsType() == 15) {
            remarkLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            foodRecyclerView.setVisibility(View.VISIBLE);
            cityLayout.setVisibility(View.VISIBLE);

            // Type 17 gets the other hint list, and every other type reaching here (15) gets the
            // food list.
            int travelTypeRID = account.getAccountsType() == 17 ? R.array.hint_other : R.array.hint_food;
            foodAdapter = new TravellerAdapter(getActivity(),
                    CommonUtils.INSTANCE.arrayToList(getResources().getStringArray(travelTypeRID)), account.getAccountsType());
            foodAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // Tapping a hint replaces the remark text rather than appending to it.
                    remarkInput.setText((CharSequence) foodAdapter.getItem(position));
                }
            });
            foodRecyclerView.setAdapter(foodAdapter);
            // Each call adds another decoration to the same RecyclerView, so running this method
            // again on one view widens the spacing again.
            foodRecyclerView
                    .addItemDecoration(new SpacingDecoration(0, getResources().getDimensionPixelOffset(R.dimen.common_padding_small), 0, 0, getResources().getDimensionPixelOffset(R.dimen.common_padding)));

            //住宿费
        } else if (account.getAccountsType() == 16) {
            taxDeductGroup.setVisibility(View.GONE);
            checkOutLayout.setVisibility(View.VISIBLE);
            arrivalCityLayout.setVisibility(View.VISIBLE);
            startDateLayout.setVisibility(View.VISIBLE);
            endDateLayout.setVisibility(View.VISIBLE);
            taxRateLayout.setVisibility(View.VISIBLE);

            arrivalList.setVisibility(View.VISIBLE);
            arrivalAdapter = new TravellerAdapter(getActivity(),
                    CommonUtils.INSTANCE.arrayToList(getResources().getStringArray(R.array.hint_hotel)), account.getAccountsType());
            arrivalAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    hotelEditText.setText((CharSequence) arrivalAdapter.getItem(position));
                }

            });
            arrivalList.setAdapter(arrivalAdapter);
            arrivalList
                    .addItemDecoration(new SpacingDecoration(0, getResources().getDimensionPixelOffset(R.dimen.common_padding_small), 0, 0, getResources().getDimensionPixelOffset(R.dimen.common_padding)));
        }
        //交通费
        else if (account.getAccountsType() == 13) {
            amountLayout2.setVisibility(View.VISIBLE);
            arrivalLayout.setVisibility(View.VISIBLE);
            auditNoteLayout.setVisibility(View.VISIBLE);
            cityLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            attachmentList2.setVisibility(View.VISIBLE);
            accountSelector = new TravellerAdapter(getActivity(),
                    CommonUtils.INSTANCE.arrayToList(getResources().getStringArray(R.array.hint_traffic)),
                    account.getAccountsType());
            accountSelector.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // The hint goes to whichever of departure or arrival has focus. If neither has
                    // focus, the tap does nothing.
                    if (departureEdit.isFocused()) {
                        departureEdit.setText((CharSequence) accountSelector.getItem(position));
                    } else if (arrivalEdit.isFocused()) {
                        arrivalEdit.setText((CharSequence) accountSelector.getItem(position));
                    }
                }
            });
            attachmentList2.setAdapter(accountSelector);
            attachmentList2
                    .addItemDecoration(new SpacingDecoration(0, getResources().getDimensionPixelOffset(R.dimen.common_padding_small), 0, 0, getResources().getDimensionPixelOffset(R.dimen.common_padding)));
        }
        else if (account.getAccountsType() == 12) {
            // These types use this fragment's onTouch on departure and arrival instead of a hint
            // list.
            departureEdit.setOnTouchListener(this);
            arrivalEdit.setOnTouchListener(this);
            amountLayout2.setVisibility(View.VISIBLE);
            arrivalLayout.setVisibility(View.VISIBLE);
            kilometresLayout.setVisibility(View.VISIBLE);
            roadMoneyLayout.setVisibility(View.VISIBLE);
            accountsMoneyLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
        }
        else if (account.getAccountsType() == 19 || account.getAccountsType() == 20 || account.getAccountsType() == 21 ||
                account.getAccountsType() == 22) {
            departureEdit.setOnTouchListener(this);
            arrivalEdit.setOnTouchListener(this);
            amountLayout2.setVisibility(View.VISIBLE);
            arrivalLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            auditRemarkLayout.setVisibility(View.VISIBLE);
        }
        else {
            departureEdit.setOnTouchListener(this);
            arrivalEdit.setOnTouchListener(this);
            amountLayout2.setVisibility(View.VISIBLE);
            arrivalLayout.setVisibility(View.VISIBLE);
            auditInfoLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);

            // An account counts as existing when it has an oid or is a corporate account. For
            // existing accounts the traffic number and ticket fields stay hidden whatever the
            // type.
            if (!TextUtils.isEmpty(account.getOid()) || account.isCorpAccounts()) {
                // 编辑状态
                trafficNoLayout.setVisibility(View.GONE);
                ticketLayout.setVisibility(View.GONE);
            } else {
                // 新建状态
                if (account.getAccountsType() == 14) {
                    // Undoes the VISIBLE set just above, so this type never shows audit info while
                    // being created.
                    auditInfoLayout.setVisibility(View.GONE);
                    taxDeductGroup.setVisibility(View.VISIBLE);
                    realNameLabel.setText("是否实名票*");
                    ticketLayout.setVisibility(View.VISIBLE);
                } else if (account.getAccountsType() == 9) {
                    taxDeductGroup.setVisibility(View.VISIBLE);
                    realNameLabel.setText("是否实名票*");
                    ticketLayout.setVisibility(View.VISIBLE);
                } else if (account.getAccountsType() == 10) {
                    trafficNoLayout.setVisibility(View.VISIBLE);
                    trafficNoLayout.setHint("航班号*");
                    ticketLayout.setVisibility(View.VISIBLE);
                } else if (account.getAccountsType() == 11) {
                    trafficNoLayout.setVisibility(View.VISIBLE);
                    trafficNoLayout.setHint("车次*");
                    ticketLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // 判断是否可以更改币种
        if (!TextUtils.isEmpty(account.getCompanyId())
                && PreferenceUtils.getInstance(getActivity())
                .getDefaultCompanyExchangeRate(account.getCompanyId())
                != null) {
            // Multi-currency is enabled only when the account has a company id and that company
            // has a stored default exchange rate.
            currencyLayout.setVisibility(View.VISIBLE);
            multiCurrency = true;
            // A new set replaces any earlier one, so after this block it holds exactly one entry,
            // built from the account.
            currencyExchanges = new HashSet<>();
            CurrencyExchange exchange = new CurrencyExchange();
            exchange.setCurrencyF(account.getCurrency());
            // An empty second currency falls back to the first, so the exchange then goes from a
            // currency to itself.
            exchange.setCurrencyT(
                    TextUtils.isEmpty(account.getCurrency2()) ? account.getCurrency() : account.getCurrency2());
            // Result and exchange both take the account's rate in its String.valueOf form.
            exchange.setResult(String.valueOf(account.getExchangeRate()));
            exchange.setExchange(String.valueOf(account.getExchangeRate()));
            currencyExchanges.add(exchange);
        } else {
            // Overrides the VISIBLE set at the top, so without a company rate the currency input
            // is hidden.
            currencyInput.setVisibility(View.GONE);
            currencyLayout.setVisibility(View.GONE);
            multiCurrency = false;
        }
    }

    private TextInputLayout arrivalCityLayout;
    private TextInputLayout dateLayout;
    private TextInputLayout arrivalLayout;
    private TextInputLayout remarkLayout;
    private TextInputLayout amountLayout2;
    private TextInputLayout auditNoteLayout;
    private TextInputLayout auditRemarkLayout;
    private TextInputLayout auditInfoLayout;
    private TextInputLayout kilometresLayout;
    private TextInputLayout roadMoneyLayout;
    private TextInputLayout accountsMoneyLayout;
    private TextInputLayout taxRateLayout;
    private TextInputLayout ticketLayout;
    private TextInputLayout checkOutLayout;
    private EditText extraInput;
    private TextInputLayout invoiceTypeLayout;
    private RecyclerView attachmentList2;
    private RadioGroup taxDeductGroup;
    private TextView realNameLabel;
    private TextInputLayout trafficNoLayout;

    /**
     * The city package list is loaded even when a saved id exists. Only the id falls back to the
     * city DB default.
     */
    private void loadCategoryData(String categories2) {
        // 获取第二部分行程科目已经保存的cityPackageId
        accountJson = CacheDatabaseHelper.getInstance(getActivity())
                .findCityPackageId(account.getCompanyId(),
                        account.getAccountsType(), categories2);
        // 根据categories2查找对应的二级科目
        cityList = (ArrayList) CacheDatabaseHelper.getInstance(getActivity())
                .findCityPackages(account.getCompanyId(), categories2);
        // 不存在已保存的cityPackageId时，使用cityDB中对应数据的默认值
        if (TextUtils.isEmpty(accountJson)) {
            // TextUtils.isEmpty treats null and "" alike, so both a missing row and a blank saved
            // id use the default.
            accountJson = CityDBHelper.getInstance(getActivity())
                    .getCategoryCityPackageIdByDepthPath(categories2);
        }
    }


}
