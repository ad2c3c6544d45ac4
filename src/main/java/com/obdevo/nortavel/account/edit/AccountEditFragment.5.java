package com.obdevo.nortavel.account.edit;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.adapter.AttachmentAdapter;
import com.obdevo.nortavel.account.adapter.CompanyChoiceAdapter;
import com.obdevo.nortavel.account.adapter.TravellerAdapter;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.PayAccount;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.config.CompanyItem;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.MoneyEditText;
import java.util.ArrayList;

/**
 * 账单编辑界面
 */
public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {

    private RadioGroup radioGroup;
    private RadioButton radioYes;
    private RadioButton radioNo;
    private TextInputLayout deLayout;
    private EditText deInput;
    private TextInputLayout askLayout;
    private EditText askInput;
    private TextInputLayout arrivalLayout;
    private EditText arrivalInput2;
    private TextInputLayout withdrawReasonLayout;
    private EditText withdrawReasonInput;
    private TextInputLayout mKilometresHintLayout;
    private EditText kilometresInput;
    private TextInputLayout roadHintLayout;
    private EditText roadMoney;
    private TextInputLayout accountsMoneyLayout;
    private EditText accountsMoneyInput;
    private TextInputLayout companyLayout;
    private EditText cityInput;
    private TextInputLayout mCurrencyHintLayout2;
    private EditText currencyInput2;
    private TextInputLayout startDateLayout;
    private EditText startDateInput;
    private TextInputLayout endDateLayout;
    private EditText endDateInput;
    public TextInputLayout mAmountLayout;
    private EditText remarkInput2;
    private TextInputLayout payTypeLayout;//支付类型
    private EditText payTypeInput;//支付类型
    private TextInputLayout payAccountLayout;//公务卡、个人卡
    private EditText payAccountInput;//公务卡、个人卡账号
    private TextInputLayout exceedReasonLayout;
    private EditText exceedReasonInput;
    private View exchangePanel;
    private EditText companyAmount;
    private EditText company_currency;
    private EditText amount3Input;
    private EditText currency3;
    private AttachmentAdapter mAddedAdapter;
    private TextInputLayout mRemarkHintLayout;
    private EditText remarkInput;
    private TextInputLayout mCurrencyHintLayout3;
    private EditText auditInfoInput;
    private TextInputLayout traffic_no_hint_layout;
    private EditText traffic_no_edit;
    private TextInputLayout dateLayout;
    private EditText dateInput;
    private TextInputLayout cnyHintLayout;
    private EditText cnyInput;
    private TextInputLayout currencyRateHintLayout;
    private TextInputLayout rateHintLayout;
    private TextInputLayout cnyHintLayout4;
    private TextInputLayout cnyMoneyHintLayout;
    private CheckBox checkBox;
    private TextInputLayout tv_channge_recept_staff;
    private TextInputLayout mRemarkHintLayout2;
    private ListPopupWindow popup;
    private CompanyChoiceAdapter popupAdapter;
    private int editMode;
    private boolean isEdit; //判断是否可编辑，颜色是否置灰
    private Company companyInfo;
    private Account account;
    private boolean isSubmitting;
    private MoneyEditText moneyInput;
    private EditText currencyInput;
    private TextInputLayout moneyLayout;
    private EditText departureInput;
    private EditText arrivalInput;
    private TravellerAdapter travellerAdapter;
    private TextInputLayout ticketLayout;
    private EditText ticketInput;
    private TextInputLayout invoiceDetailLayout;
    private EditText invoiceTypeInput;
    private TextInputLayout mTaxRateLayout;
    private EditText tv_invoice_rate;
    private TextInputLayout hotelLayout;
    private EditText hotelName;
    private RecyclerView arrivalList;
    /**
     * This list backs mAddedAdapter. Change it in place and then notify the adapter.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private boolean multiCurrencyFlag = false;

    /**
     * 禁止触摸的内部类
     */
    private class TouchBlocker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event, so the view's own click, focus and popup
            // handling never runs.
            return true;
        }
    }

    /**
     * 设置界面信息
     */
    private void fillData() {
        if ((!account.isCorpAccounts() && (account.getAccountsType() == 10 || account.getAccountsType() == 13)) || account.getAccountsType() == 16 || account.getAccountsType() == 11 || account.getAccountsType() == 14) {
            invoiceDetailLayout.setVisibility(View.VISIBLE);
            loadSeats(AccountUtils.INSTANCE.getAccountDictType(account.getAccountsType()));
            if (!TextUtils.isEmpty(account.getInvoiceType())) {
                invoiceTypeInput.setText(account.getInvoiceType());
                if (account.getAccountsType() == 10) {
                    if (account.getInvoiceType().equals("机票行程单")) {
                        // For type 10, only these two invoice names change the tax rate row. Any
                        // other name leaves its visibility as it was, and the same holds for type
                        // 13 below.
                        mTaxRateLayout.setVisibility(View.GONE);
                    } else if (account.getInvoiceType().equals("航空电子发票")) {
                        mTaxRateLayout.setVisibility(View.VISIBLE);
                        // The rate is stored as a fraction, and the cast truncates toward zero:
                        // 0.06 gives "6%" and 0.065 also gives "6%".
                        tv_invoice_rate.setText((int) (account.getTaxRate() * 100) + "%");
                    }
                } else if (account.getAccountsType() == 13) {
                    if (account.getInvoiceType().equals("出租车发票") || account.getInvoiceType().equals("客运汽车")) {
                        mTaxRateLayout.setVisibility(View.GONE);
                    }
                } else if (account.getAccountsType() == 16) {
                    mTaxRateLayout.setVisibility(View.VISIBLE);
                    tv_invoice_rate.setText((int) (account.getTaxRate() * 100) + "%");
                }
            } else {
                mTaxRateLayout.setVisibility(View.GONE);
            }
        }

        if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
            if (companyInfo.getCompanyBasicConfig() != null) {
                // For allowances, company config decides whether the amount can be edited,
                // regardless of isEdit, and the currency is always locked. Nothing changes when
                // the config is null.
                moneyInput.setEnabled(companyInfo.getCompanyBasicConfig().getEnableReduceSubsidy());
                currencyInput.setEnabled(false);
            }

            if (companyInfo.isReimburseSubsidyPromise()) {
                checkBox.setChecked(true);
                setSubsidyType(account.getAccountsType(), account.getAuditInfo());
            }
        } else {
            moneyInput.setEnabled(isEdit && !AccountUtils.INSTANCE.isAllowance(account.getAccountsType()));
        }


        // The account currency must be non-null here. The second amount is editable only when the
        // two currencies differ and the form is editable.
        companyAmount.setEnabled(!account.getCurrency().equals(account.getCurrency2()) && isEdit);

        //设置companyId
        if (TextUtils.isEmpty(account.getCompanyId()) && !TextUtils.isEmpty(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId())) {
            account.setCompanyId(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId());
        }

        // 开始日期
        if (!TextUtils.isEmpty(account.getAccountsStartData())) {
            // The start field holds either epoch milliseconds or a place name. Digits-only text
            // goes to the date input, and anything else goes to the departure input. The end date
            // below follows the same rule, with arrivalInput.
            if (TextUtils.isDigitsOnly(account.getAccountsStartData())) {
                startDateInput.setText(DateUtils.getCommonDate(Long.valueOf(account.getAccountsStartData())));
            } else {
                departureInput.setText(account.getAccountsStartData());
            }
        } else if (startDateLayout.getVisibility() == View.VISIBLE) {
            // The default is written back to the account so that a save stores the date that is
            // shown.
            long start = System.currentTimeMillis();
            startDateInput.setText(DateUtils.getCommonDate(start));
            account.setAccountsStartData(String.valueOf(start));
        }

        // 结束日期
        if (!TextUtils.isEmpty(account.getAccountsEndData())) {
            if (TextUtils.isDigitsOnly(account.getAccountsEndData())) {
                endDateInput.setText(DateUtils.getCommonDate(Long.valueOf(account.getAccountsEndData())));
            } else {
                arrivalInput.setText(account.getAccountsEndData());
            }
        } else if (endDateLayout.getVisibility() == View.VISIBLE) {
            // The default end is one day after now: 24 * 60 * 60 * 1000 = 86,400,000 ms, which
            // still fits in an int before it is added to the long.
            long end = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
            endDateInput.setText(DateUtils.getCommonDate(end));
            account.setAccountsEndData(String.valueOf(end));
        }

        //坐席
        if (askLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAuditInfo())) {
                askInput.setText(account.getAuditInfo());
            } else {
                // A default seat is set only for types 9, 10, 13 and 11. Other types leave the
                // field empty.
                switch (account.getAccountsType()) {
                    case 9:
                        askInput.setText(R.string.third_class);
                        break;
                    case 10:
                        askInput.setText(R.string.economy_class);
                        break;
                    case 13:
                        askInput.setText(R.string.travel_type_car);
                        break;
                    case 11:
                        askInput.setText(R.string.train_hard_seat);
                        break;
                }
            }
        }

        // 项目/备注/说明
        if (deLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAccountsDescription())) {
                deInput.setText(account.getAccountsDescription());
            } else if (editMode == 2) {
                deLayout.setVisibility(View.GONE);
            }
        }

        // 所在城市
        if (companyLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getCity())) {
                cityInput.setText(account.getCity());
            } else if (editMode == 2) {
                companyLayout.setVisibility(View.GONE);
            }
        }

        // 交通工具
        if (ticketLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getTicket())) {
                ticketInput.setText(account.getTicket());
            } else if (editMode == 2) {
                ticketInput.setVisibility(View.GONE);
            }
        }

        // 目的地
        if (arrivalLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getCity())) {
                arrivalInput2.setText(account.getCity());
            } else if (TextUtils.isEmpty(account.getCity()) && account.getAccountsType() == 16 && TextUtils.isEmpty(account.getOid()) && TextUtils.isEmpty(account.getInvoiceId())) {
                Toast.makeText(getContext(), "请先选择所在城市", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(getActivity(), CityListReplace2.class);
                intent.putExtra("start_type", 4);
                startActivityForResult(intent, 205);
            } else if (editMode == 2) {
                arrivalLayout.setVisibility(View.GONE);
            }
        }

        // 币种
        if (currencyInput.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getCurrency())) {
                currencyInput.setText(account.getCurrency());
            } else {
                currencyInput.setText(R.string.default_currency_code_sample);
            }
        }

        if (mCurrencyHintLayout3.getVisibility() == View.VISIBLE) {
            // auditInfo is shown in several places: the seat field, this field and the withdraw
            // reason.
            if (!TextUtils.isEmpty(account.getAuditInfo())) {
                auditInfoInput.setText(account.getAuditInfo());
            }
        }

        //日期
        if (dateLayout.getVisibility() == View.VISIBLE) {
            long date;
            // A return of 0 or -1 from getLongTime counts as no date and falls back to now. The
            // chosen value is then written back in getLongDate form.
            if (account.getAccountDate() == null || (DateUtils.getLongTime(account.getAccountDate()) == 0) || (DateUtils.getLongTime(account.getAccountDate()) == -1)) {
                date = System.currentTimeMillis();
            } else {
                date = DateUtils.getLongTime(account.getAccountDate());
            }
            dateInput.setText(DateUtils.getCommonDate(date));
            account.setAccountDate(DateUtils.getLongDate(date));
        }

        //酒店地点
        if (hotelLayout.getVisibility() == View.VISIBLE) {
            // accountsDescription feeds the description, hotel and remark inputs.
            if (!TextUtils.isEmpty(account.getAccountsDescription())) {
                hotelName.setText(account.getAccountsDescription());
            } else if (editMode == 2) {
                hotelLayout.setVisibility(View.GONE);
            }
        }

        //公里数
        if (mKilometresHintLayout.getVisibility() == View.VISIBLE) {
            // Kilometres and road money are shown unformatted, unlike the amounts that go through
            // getFormatMoney.
            kilometresInput.setText(String.valueOf(account.getAccountsKilometres()));
        }

        //金钱
        if (accountsMoneyLayout.getVisibility() == View.VISIBLE) {
            accountsMoneyInput.setText(String.valueOf(account.getAccountsMoney()));
        }

        //支付方式
        if (payTypeLayout.getVisibility() == View.VISIBLE) {
            // The pay type label is derived only from isCorpAccounts.
            payTypeInput.setText(account.isCorpAccounts() ? R.string.pay_type_company : R.string.pay_type_personal);

            if (!TextUtils.isEmpty(account.getCorpAccountsNum())) {
                Company company = PreferenceUtils.getInstance(getActivity()).getCompany(account.getCompanyId());
                if (company != null) {
                    ArrayList<PayAccount> payAccountList = PreferenceUtils.getInstance(getActivity()).getPayAccount(company.getCompanyId());
                    if (!CommonUtils.INSTANCE.isListEmpty(payAccountList)) {
                        for (PayAccount payAccount : payAccountList) {
                            // The pay account is matched by packageId, not by account number. The
                            // raw number is shown when there is no company, no list or no match.
                            if (payAccount.getPackageId().equals(account.getPackageId())) {
                                payAccountInput.setText(payAccount.getName());
                                break;
                            }
                        }
                        // This fallback assumes the field was empty before the loop. Text left
                        // there from an earlier fill would suppress it.
                        if (TextUtils.isEmpty(payAccountInput.getText())) {
                            payAccountInput.setText(account.getCorpAccountsNum());
                        }
                    } else {
                        payAccountInput.setText(account.getCorpAccountsNum());
                    }
                } else {
                    payAccountInput.setText(account.getCorpAccountsNum());
                }

                payAccountInput.setEnabled(true);
            } else if (editMode == 2) {
                payAccountLayout.setVisibility(View.GONE);
            } else {
                payAccountInput.setEnabled(false);
            }
        }

        //项目/备注/说明
        if (mRemarkHintLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAccountsDescription())) {
                remarkInput.setText(account.getAccountsDescription());
            } else if (editMode == 2) {
                mRemarkHintLayout.setVisibility(View.GONE);
            }
        }

        //撤销原因
        if (withdrawReasonLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAuditInfo())) {
                withdrawReasonInput.setText(account.getAuditInfo());
            } else if (editMode == 2) {
                withdrawReasonLayout.setVisibility(View.GONE);
            }
        }

        //公里补贴
        if (roadHintLayout.getVisibility() == View.VISIBLE) {
            roadMoney.setText(String.valueOf(account.getRoadMoney()));
        }

        //备注
        if (mRemarkHintLayout2.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAccountsRemarks())) {
                remarkInput2.setText(account.getAccountsRemarks());
            } else if (editMode == 2) {
                mRemarkHintLayout2.setVisibility(View.GONE);
            }
        }

        //车次/航班号
        if (traffic_no_hint_layout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getTrafficNo())) {
            traffic_no_edit.setText(account.getTrafficNo());
        }


        //多币种
        if (multiCurrencyFlag) {
            // The second and third currency values are filled only in multi-currency mode.
            company_currency.setText(account.getCurrency2());
            companyAmount.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney2()));
            currency3.setText(account.getCurrency3());
            amount3Input.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney3()));
        }

        // For type 16, the amount comes from the plain sum only for new entries and from the third
        // sum otherwise. The currency is always currency3.
        if (16 == account.getAccountsType()) {
            if (TextUtils.isEmpty(account.getOid()) && TextUtils.isEmpty(account.getInvoiceId())) {
                moneyInput.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney()));
            } else {
                moneyInput.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney3()));
            }
            currencyInput.setText(account.getCurrency3());

            // When an invoice type code exists, it decides taxDeduct and overwrites the stored
            // value: "01" forces true and Yes, and any other code forces false and No. Without a
            // code, the stored taxDeduct is kept, and null leaves both radios untouched.
            if (account.getInvoiceTypeCode() != null) {
                if (!account.getInvoiceTypeCode().equals("01")) {
                    account.setTaxDeduct(false);
                    radioNo.setChecked(true);
                } else {
                    radioYes.setChecked(true);
                    account.setTaxDeduct(true);
                    tv_invoice_rate.setText((int) (account.getTaxRate() * 100) + "%");
                }
            } else {
                if (account.getTaxDeduct() != null) {
                    if (!account.getTaxDeduct()) {
                        radioNo.setChecked(true);
                    } else {
                        tv_invoice_rate.setText((int) (account.getTaxRate() * 100) + "%");
                    }
                }
            }


            // Only a new type 16 entry (no oid, no invoice id) whose depthPath does not start with
            // "0" goes to startSupportActivity. Every other type 16 entry shows the exchange panel
            // and hides the CNY and rate fields.
            if (TextUtils.isEmpty(account.getOid()) && TextUtils.isEmpty(account.getInvoiceId()) && account.getDepthPath() != null && !account.getDepthPath().startsWith("0")) {
                startSupportActivity(currencyInput.getText().toString(), account.getCompanyId());

                setupFormFields();
            } else {
                exchangePanel.setVisibility(View.VISIBLE);
                arrivalList.setVisibility(View.VISIBLE);

                cnyHintLayout.setVisibility(View.GONE);
                cnyMoneyHintLayout.setVisibility(View.GONE);
                currencyRateHintLayout.setVisibility(View.GONE);
                rateHintLayout.setVisibility(View.GONE);
                cnyHintLayout4.setVisibility(View.GONE);
            }
        }

        Company currentCompany = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();
        // isSubmitting is true exactly when no current company is stored. In that case the
        // exceed-reason and staff rows are hidden, and the pay fields are disabled.
        isSubmitting = currentCompany == null;
        if (!isSubmitting) {
            if (!TextUtils.isEmpty(account.getDepthPath())) {
                loadCategoryData(account.getDepthPath());
            }

            fillStaff();
            //加载超标
            if (!CommonUtils.INSTANCE.isListEmpty(currentCompany.getExceedReasonList())) {
                ArrayList<CompanyItem> exceedList = new ArrayList<>();
                for (CompanyItem item : currentCompany.getExceedReasonList()) {
                    // Only enabled reasons for this account's type are offered. If none remain,
                    // the popup is not built and the row is hidden.
                    if (item.isEnable() && item.getAccountsType() == account.getAccountsType()) {
                        exceedList.add(item);
                    }
                }


                if (exceedList.size() > 0) {
                    popup = new ListPopupWindow(getActivity());
                    // The negative offset raises the popup by the small layout size, so it
                    // overlaps the anchor.
                    popup.setVerticalOffset(-getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small));
                    popup.setAnchorView(exceedReasonInput);

                    popupAdapter = new CompanyChoiceAdapter(getActivity(), exceedList);
                    popup.setAdapter(popupAdapter);

                    popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            popup.dismiss();
                            exceedReasonInput.setText(popupAdapter.getStringItem(position));
                            popupAdapter.setSelectedPosition(position);
                        }
                    });

                    //选择超规类型
                    if (!TextUtils.isEmpty(account.getExceedReasonId())) {
                        int selectedItem = -1;

                        // 找不到对应的超标原因时不选中任何项
                        for (int i = 0; i < exceedList.size(); i++) {
                            CompanyItem item = exceedList.get(i);
                            // Ids are compared ignoring case. If nothing matches, nothing is
                            // selected and the field stays empty.
                            if (account.getExceedReasonId().equalsIgnoreCase(item.getExceedReasonId())) {
                                selectedItem = i;
                                break;
                            }
                        }

                        if (selectedItem != -1) {
                            CompanyItem item = exceedList.get(selectedItem);
                            exceedReasonInput.setText(item.getContent());
                            popupAdapter.setSelectedPosition(selectedItem);

                            if (!TextUtils.isEmpty(exceedReasonInput.getText().toString().trim())) {
                                exceedReasonInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getContext().getDrawable(R.drawable.input_clean));
                            }
                        }
                    } else if (editMode == 2) {
                        exceedReasonLayout.setVisibility(View.GONE);
                    }
                } else {
                    exceedReasonLayout.setVisibility(View.GONE);
                }
            } else {
                exceedReasonLayout.setVisibility(View.GONE);
            }
            //补贴类账单禁止修改支付方式
            if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                payTypeInput.setEnabled(false);
            }
        } else {
            //没有当前公司，则初始化为不可用状态
            tv_channge_recept_staff.setVisibility(View.GONE);
            exceedReasonLayout.setVisibility(View.GONE);
            payTypeLayout.setEnabled(false);
            payTypeInput.setEnabled(false);
            mCurrencyHintLayout2.setEnabled(false);
            currencyInput2.setEnabled(false);
            payAccountLayout.setEnabled(false);
            payAccountInput.setEnabled(false);
        }

        //不可编辑
        if (!TextUtils.isEmpty(account.getOid())) {
            invoiceDetailLayout.setVisibility(View.GONE);
            mTaxRateLayout.setVisibility(View.GONE);
            payTypeInput.setOnTouchListener(new TouchBlocker());
            payAccountInput.setOnTouchListener(new TouchBlocker());
            dateInput.setOnTouchListener(new TouchBlocker());
            cnyInput.setOnTouchListener(new TouchBlocker());
            moneyInput.setEnabled(false);
            currencyInput.setEnabled(false);

            companyAmount.setEnabled(false);
            company_currency.setEnabled(false);

            // The tax radios are locked only when getChange is non-null, so a read-only entry
            // without it can still toggle them.
            if (account.getChange() != null) {
                radioGroup.setClickable(false);
                radioYes.setClickable(false);
                radioNo.setClickable(false);
            }
            startDateInput.setEnabled(false);
            endDateInput.setEnabled(false);
        }

        // An existing policy id only shows its exchange rate. Otherwise allowances load the policy
        // list, and other types pick a policy.
        if (!TextUtils.isEmpty(account.getAccountPolicyId())) {
            showExchangeRate(account.getAccountPolicyId());
        } else {
            if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                loadPolicyList();
            } else {
                selectPolicy();
            }
        }

        if (radioGroup.getVisibility() == View.VISIBLE) {
            // When both taxDeduct and the code are present, the radios were already set above, and
            // only the "01" rate text is refreshed. Otherwise the radios follow taxDeduct alone.
            if (account.getTaxDeduct() != null && account.getInvoiceTypeCode() != null) {
                if (account.getInvoiceTypeCode().equals("01")) {
                    tv_invoice_rate.setText((int) (account.getTaxRate() * 100) + "%");
                }
            } else {
//                无发票
                if (account.getTaxDeduct() != null) {
                    if (account.getTaxDeduct() == true) {
                        radioNo.setChecked(false);
                        radioYes.setChecked(true);
                    } else {
                        radioYes.setChecked(false);
                        radioNo.setChecked(true);
                    }
                }

            }
        }

        if (16 == account.getAccountsType()) {
            if (account.getTaxDeduct() != null) {
                if (account.getTaxDeduct()) {//是
                    //获取增值税率
                    if (!account.isCorpAccounts() && account.getInvoiceTypeCode() != null && account.getInvoiceTypeCode().equals("01")) {
                        radioYes.setChecked(true);
                        tv_invoice_rate.setText((int) (account.getTaxRate() * 100) + "%");
                    }
                }
            }
        }
        if (account != null && account.getFileRepertories() != null) {
            // Attachments are appended, so calling fillData again adds the same files a second
            // time.
            attachments.addAll(account.getFileRepertories());
            mAddedAdapter.notifyDataSetChanged();
        }
    }
}
