package com.obdevo.nortavel.account.edit;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.adapter.AttachmentAdapter;
import com.obdevo.nortavel.account.model.AccountDict;
import com.obdevo.nortavel.account.model.CurrencyExchange;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.config.CompanyExchangeRate;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.staff.StaffService;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.thirdPart.ThirdPartService;
import com.obdevo.nortavel.travel.TravelService;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.MoneyUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.AllCapTransformationMethod;
import com.obdevo.nortavel.view.DecimalDigitsInputFilter;
import com.obdevo.nortavel.view.MoneyEditText;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private TextInputLayout descriptionLayout;
    private EditText descriptionInput;
    private ArrayList<AccountDict> accountItems;
    public TextInputLayout amountLayout;
    private TextInputLayout startDateLayout;
    private EditText startDateEdit;
    private TextInputLayout endDateLayout;
    private EditText endDateInput;
    private LinearLayout allowanceCommitmentLayout;
    private CheckBox subsidyCheckBox;
    private TextView agreementLabel;
    private TextInputLayout payAccountLayout;
    private EditText payAccountEdit;
    private TextInputLayout payTypeLayout;
    private EditText payTypeInput;

// 机票
    private TextInputLayout departureLayout;// 出发地
    private EditText departureEdit;
    private TextInputLayout arrivalLayout;// 到达地
    private EditText arrivalEdit;
    private RecyclerView trafficList;// 交通信息

    // 火车
    private TextInputLayout ticketLayout;// 车次/机次
    private EditText ticketInput;
    private TextInputLayout invoiceTypeLayout;// 免税项目名称
    private EditText invoiceTypeInput;
    private TextInputLayout taxRateLayout;// 应纳税率
    private EditText taxRateInput;

    // 酒店
    private TextInputLayout checkOutLayout;// 入住地
    private EditText hotelEditText;
    private RecyclerView arrivalList;// 住宿日
    private RadioGroup taxDeductGroup;// 抵扣/实报实销 check
    private RadioButton taxDeductYes;
    private RadioButton taxDeductNo;
    private TextView realNameLabel;// 抵扣/实报实销 label

    // 补贴
    private TextInputLayout auditInfoLayout;
    private EditText auditInfoInput;// 补贴情况
    private TextInputLayout arrivalCityLayout;
    private EditText arrivalCityInput;// 到达地
    private TextInputLayout auditNoteLayout;
    private EditText auditNoteInput;// 出差类型
    private TextInputLayout kilometresLayout;// 里程
    private EditText kilometresInput;
    private TextInputLayout roadMoneyLayout;// 路桥费
    private EditText destinationInput;
    private TextInputLayout accountsMoneyLayout;// 汽油费
    private EditText oilInput;
    private TextInputLayout cityLayout;
    private EditText city;
    private TextInputLayout allowanceLayout;
    private EditText allowancePolicyInput;// 补贴政策
    private TextInputLayout exceedReasonLayout;
    private EditText categoryInput;// 超标说明

    // 公务接待
    private RecyclerView foodRecyclerView;
    private TextInputLayout remarkLayout;
    private EditText remarkInput;// 事由

    // 私车公用
    private TextInputLayout auditRemarkLayout;
    private EditText companyCar;// 私车公用原因
    private TextInputLayout trafficNoLayout;
    private EditText trafficNoInput;// 出行信息

    // 海外
    private TextInputLayout dateLayout;
    private EditText dateInput;// 日期
    private TextInputLayout cnyLayout;
    private EditText endTimeInput;

    // 汇率折算
    private TextInputLayout rateLayout;
    private EditText exchangeRateInput;// (汇率)比例
    private TextInputLayout baseAmountLayout;
    private EditText baseAmountInput;// (汇率)基准币种金额
    private TextInputLayout cnyRateLayout;
    private EditText cnyRate;// (人民币)比例
    private TextInputLayout cnySumLayout;
    private EditText cnySum;// (人民币)折算结果

    // 人民币多币种
    private MoneyEditText amountEdit;
    private EditText currencyInput;
    private View currencyLayout;
    private TextInputLayout exchangeLayout;
    private EditText companyAmountInput;// 公司结算币金额
    private TextInputLayout convertedLayout;
    private EditText currency2;// 公司结算币种
    private TextInputLayout convertedAmountLayout;
    private EditText companyAmountResultInput;// 差额金额及币种
    private TextInputLayout currency3Layout;
    private EditText currency3Input;// 差额货币

    // 备注
    private TextInputLayout remarkLayout2;
    private EditText addressInput;

    // 附件
    private View attachmentLayout;// 附件布局
    private RecyclerView attachmentList;
    private AttachmentAdapter attachmentAdapter;

    // 选择人
    private TextInputLayout companyFieldLayout;// 选择人
    private EditText staffNameEdit;

    private boolean currencyMatched = false;
    private boolean baseCurrencyCny = false;

    // model
    private boolean editable;
    private Company companyInfo;
    private HashSet<CurrencyExchange> currencyExchanges;

    /**
     * 根据字典code获取seat
     * @param parantCode
     */
    private ArrayList loadSeats(String parantCode) {
        NetUtils.getInstance(getActivity()).getRetrofit().create(TravelService.class).getSeatByDict(parantCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(handler, getActivity()) {
            @Override
            protected void onSuccess(@Nullable JsonElement result) {
                if (result==null){
                    return;
                }
                accountItems = gson.fromJson(result, new TypeToken<ArrayList<AccountDict>>() {
                }.getType());
            }
        });
        return accountItems;
    }

    private void startSupportActivity(String selectedCurrencyCode, String companyId) {
        ArrayList<CompanyExchangeRate> companyExchangeRates = PreferenceUtils.getInstance(getActivity()).getCompanyExchangeRate();

            if(!CommonUtils.INSTANCE.isListEmpty(companyExchangeRates)){
                for (CompanyExchangeRate companyExchangeRate : companyExchangeRates) {
                    if (companyExchangeRate.getCompanyId().equals(companyId)){
                    if (companyExchangeRate.getCurrency().equals(selectedCurrencyCode)) {
                        currencyMatched = true;
                        if (companyExchangeRate.getCurrency().equals("") && selectedCurrencyCode.equals(companyExchangeRate.getCurrency())) {
                            baseCurrencyCny = true;
                            double money = amountEdit.getMoney();
                            cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(money)));
                        } else {
                            // 根据公司自己填写的汇率，计算“基准币种金额”
                            if (!TextUtils.isEmpty(exchangeRateInput.getText())) {
                                double money = amountEdit.getMoney();
                                double formateRateMoney = AccountUtils.INSTANCE.parseFormatRateMoney(exchangeRateInput.getText().toString());
                                baseAmountInput.setText(MoneyUtils.formateBigDecimal(new BigDecimal(money * formateRateMoney)));
                            }
                            if (!TextUtils.isEmpty(cnyRate.getText())) {
                                if (currencyMatched) {
                                    double baseMoney = MoneyUtils.formate(new Double(baseAmountInput.getText().toString()));
                                    double formateRateMoney = AccountUtils.INSTANCE.parseFormatRateMoney(cnyRate.getText().toString());
                                    cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(baseMoney * formateRateMoney)));
                                } else {
                                    double baseMoney = MoneyUtils.formate(new Double(baseAmountInput.getText().toString()));
                                    double formateRateMoney = AccountUtils.INSTANCE.parseFormatRateMoney(cnyRate.getText().toString());
                                    cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(baseMoney * formateRateMoney)));
                                }
                            }
                        }
                        break;
                    } else if (companyExchangeRate.getCurrency().equals("") && selectedCurrencyCode.equals(companyExchangeRate.getCurrency())) {
                        baseCurrencyCny = true;
                        currencyMatched = false;
                        break;
                    } else {
                        baseCurrencyCny = false;
                        currencyMatched = false;
                    }
                }
            }
            if (!currencyMatched && !baseCurrencyCny) {
                if (!TextUtils.isEmpty(exchangeRateInput.getText())) {
                    double money = amountEdit.getMoney();
                    double formateExchangeRate = AccountUtils.INSTANCE.parseFormatRateMoney(exchangeRateInput.getText().toString());
                    baseAmountInput.setText(MoneyUtils.formateBigDecimal(new BigDecimal(money * formateExchangeRate)));
                }
                if (!TextUtils.isEmpty(cnyRate.getText())) {
                    double baseMoney = MoneyUtils.formate(new Double(baseAmountInput.getText().toString()));
                    double formateRateMoney = AccountUtils.INSTANCE.parseFormatRateMoney(cnyRate.getText().toString());
                    cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(baseMoney * formateRateMoney)));
                }
            }

        }
    }

    /*处理员工信息*/
    private void loadStaff(String items) {
        JsonObject jsonObj = new JsonObject();
        JsonArray select = new JsonArray();
        select.add(items);
        jsonObj.add("select", select);
        Subscription subscription = NetUtils.getInstance(getActivity()).getRetrofit().create(StaffService.class).getStaffs(PreferenceUtils.getInstance(getActivity())
                .getCurrentCompanyId(), jsonObj).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(handler, getActivity()) {
            @Override
            protected void onSuccess(JsonElement jsonObject) {
                ArrayList<StaffInfo> s = gson.fromJson(jsonObject, new TypeToken<ArrayList<StaffInfo>>() {
                }.getType());
                staffNameEdit.setText(s.get(0).getStaffUserName());
                setStaffInfo(s.get(0));
            }
        });
        subscriptions.add(subscription);
    }

    /*获取汇率*/
    private void loadExchangeRate(final String from, final String to) {

        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return;
        }
        CurrencyExchange exchange = findExchangeRate(from, to);
        if (from.equals(to)) {
            setCurrencyInfo("", from, to);
            return;
        }
        if (exchange == null) {
            Subscription subscription = NetUtils.getInstance(getActivity()).getRetrofit().create(ThirdPartService.class).getCurrency("", from, to).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber(getActivity(), handler) {
                        @Override
                        protected void onSuccess(JsonObject jsonObject) {

                            if (jsonObject.get("error_code").getAsInt() == 0) {
                                ArrayList<CurrencyExchange> currencyExchanges = gson.fromJson(jsonObject.get("result"), new TypeToken<ArrayList<CurrencyExchange>>() {
                                }.getType());
                                for (CurrencyExchange exchange : currencyExchanges) {
                                    AccountEditFragment.this.currencyExchanges.add(exchange);
                                    if (from.equals(exchange.getCurrencyF())) {
                                        setCurrencyInfo(exchange.getExchange(), from, to);
                                        return;
                                    }
                                }
                            } else {
                                String reason = jsonObject.get("reason").getAsString();
                                Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            subscriptions.add(subscription);
            return;
        }
        setCurrencyInfo(exchange.getExchange(), from, to);

    }

    private CurrencyExchange findExchangeRate(String from, String to) {
        if (currencyExchanges != null && currencyExchanges.size() > 0) {
            for (CurrencyExchange exchange : currencyExchanges) {
                if (exchange.getCurrencyF().equals(from) && exchange.getCurrencyT().equals(to)) {
                    return exchange;
                }
            }
        }

        return null;
    }

    private void initViews() {
       /*人民币多币种*/
        amountEdit = ((AccountCalculatorActivityReplace) getActivity()).c;
        currencyInput = ( (AccountCalculatorActivityReplace) getActivity()).d;
        amountLayout =  ( (AccountCalculatorActivityReplace) getActivity()).b;
        /*机票*/
        //航段
        departureLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_dept);
        departureEdit = (EditText) contentView.findViewById(R.id.et_account_dept);
        arrivalLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_arrive);
        arrivalEdit = (EditText) contentView.findViewById(R.id.et_account_arrive);
        //交通信息
        trafficList = (RecyclerView) contentView.findViewById(R.id.rv_account_traffic);
        trafficList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        /*火车*/
        //车次
        ticketLayout = (TextInputLayout) contentView.findViewById(R.id.layout_train_ticket);
        ticketInput = (EditText) contentView.findViewById(R.id.et_train_ticket);
        ticketInput.setTransformationMethod(new AllCapTransformationMethod());
        //免税项目名称
        invoiceTypeLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_invoice_type);
        invoiceTypeInput = (EditText) contentView.findViewById(R.id.et_account_invoice_type);
        //应纳税率
        taxRateLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_invoice_tax);
        taxRateInput = (EditText) contentView.findViewById(R.id.et_account_invoice_tax);

        /*酒店*/
        //入住地
        checkOutLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_hotel_name);
        hotelEditText = (EditText) contentView.findViewById(R.id.et_account_hotel_name);
        //入住日
        arrivalList = (RecyclerView) contentView.findViewById(R.id.rv_account_hotel);
        arrivalList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        //抵扣/实报实销
        taxDeductGroup = (RadioGroup) contentView.findViewById(R.id.layout_tax_deduct);
        taxDeductYes = (RadioButton) contentView.findViewById(R.id.cb_tax_deduct_yes);
        taxDeductNo = (RadioButton) contentView.findViewById(R.id.cb_tax_deduct_no);
        realNameLabel = (TextView) contentView.findViewById(R.id.tv_tax_deduct_txt);

        /*津贴*/
        //津贴标准
        descriptionLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_allowance_name);
        descriptionInput = (EditText) contentView.findViewById(R.id.et_account_allowance_name);
        //补贴情况
        auditInfoLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_seats);
        auditInfoInput = (EditText) contentView.findViewById(R.id.et_account_seats);
        //到达地
        arrivalCityLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_hotel_city);
        arrivalCityInput = (EditText) contentView.findViewById(R.id.et_account_hotel_city);
        //出差类型
        auditNoteLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_travel_type);
        auditNoteInput = (EditText) contentView.findViewById(R.id.et_account_travel_type);
        //里程
        kilometresLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_mile);
        kilometresInput = (EditText) contentView.findViewById(R.id.et_account_mile);
        //路桥费
        roadMoneyLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_road);
        destinationInput = (EditText) contentView.findViewById(R.id.et_account_road);
        //汽油费
        accountsMoneyLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_oil);
        oilInput = (EditText) contentView.findViewById(R.id.et_account_oil);
        //城市
        cityLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_city);
        city = (EditText) contentView.findViewById(R.id.et_account_city);
        //补贴政策
        allowanceLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_allowance_type);
        allowancePolicyInput = (EditText) contentView.findViewById(R.id.et_account_allowance_type);
        //开始时间
        startDateLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_start);
        startDateEdit = (EditText) contentView.findViewById(R.id.et_account_start);
        //结束时间
        endDateLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_end);
        endDateInput = (EditText) contentView.findViewById(R.id.et_account_end);
        //补贴承诺
        allowanceCommitmentLayout = (LinearLayout) contentView.findViewById(R.id.layout_allowance_commitment);
        subsidyCheckBox = (CheckBox) contentView.findViewById(R.id.cb_allowance_commitment);
        agreementLabel = (TextView) contentView.findViewById(R.id.et_allowance_commitment);

        /*公务接待*/
        //事由
        remarkLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_reason);
        remarkInput = (EditText) contentView.findViewById(R.id.et_account_reason);
        //公务接待人员列表
        foodRecyclerView = (RecyclerView) contentView.findViewById(R.id.rv_account_reason);
        foodRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        /*私车公用*/
        //私车公用原因
        auditRemarkLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_company_car);
        companyCar = (EditText) contentView.findViewById(R.id.et_account_company_car);
        //出行人员
        trafficNoLayout = (TextInputLayout) contentView.findViewById(R.id.til_travel_information);
        trafficNoInput = (EditText) contentView.findViewById(R.id.et_travel_information);

        /*海外*/
        //日期
        dateLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_date);
        dateInput = (EditText) contentView.findViewById(R.id.et_account_date);
        cnyLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_rate_date);
        endTimeInput = (EditText) contentView.findViewById(R.id.et_account_rate_date);
        //汇率
        rateLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_norm_rate);
        exchangeRateInput = (EditText) contentView.findViewById(R.id.et_account_norm_rate);
        exchangeRateInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(4)});
        //基准币种金额
        baseAmountLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_norm_currency_sum);
        baseAmountInput = (EditText) contentView.findViewById(R.id.et_account_currency_sum);
        //人民币
        cnyRateLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_cny_currency_rate);
        cnyRate = (EditText) contentView.findViewById(R.id.et_account_cny_currency_rate);
        cnyRate.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(4)});
        cnySumLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_cny_currency_sum);
        cnySum = (EditText) contentView.findViewById(R.id.et_account_cny_currency_sum);


        /*备注*/
        remarkLayout2 = (TextInputLayout) contentView.findViewById(R.id.til_account_remark);
        addressInput = (EditText) contentView.findViewById(R.id.et_account_remark);
        payTypeLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_pay);
        payTypeInput = (EditText) contentView.findViewById(R.id.et_account_pay);
        payAccountLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_pay_account);
        payAccountEdit = (EditText) contentView.findViewById(R.id.et_account_pay_account);
        exceedReasonLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_exceed_reason);
        categoryInput = (EditText) contentView.findViewById(R.id.et_account_exceed_reason);


        /*选择人*/
        companyFieldLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_owner);
        staffNameEdit = (EditText) contentView.findViewById(R.id.et_account_owner);



        /*(通用)多币种*/
        currencyLayout = contentView.findViewById(R.id.layout_account_currency);
        exchangeLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_money2);
        companyAmountInput = (EditText) contentView.findViewById(R.id.et_account_money2);
        convertedLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_currency2);
        currency2 = (EditText) contentView.findViewById(R.id.et_account_currency2);
        convertedAmountLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_money3);
        companyAmountResultInput = (EditText) contentView.findViewById(R.id.et_account_money3);
        currency3Layout = (TextInputLayout) contentView.findViewById(R.id.til_account_currency3);
        currency3Input = (EditText) contentView.findViewById(R.id.et_account_currency3);

        /*(通用)(可多次添加)附件*/
        attachmentLayout = contentView.findViewById(R.id.layout_account_attachment);
        attachmentList = (RecyclerView) contentView.findViewById(R.id.rv_account_attachment);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        attachmentList.setLayoutManager(manager);
        companyInfo = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();
        if (companyInfo != null && companyInfo.getAccountMaxAttachments() > 0) {
            attachmentLayout.setVisibility(View.VISIBLE);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }

        attachmentAdapter = new AttachmentAdapter(getActivity(), attachments, companyInfo != null ? companyInfo.getAccountMaxAttachments() : 0, editable);
        attachmentList.setAdapter(attachmentAdapter);
    }
}
