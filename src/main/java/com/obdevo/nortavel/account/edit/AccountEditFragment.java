/*
 * Edits one expense entry, the Account passed in the fragment arguments, inside
 * AccountCalculatorActivityReplace, whose amount and currency widgets it shares. createContentView
 * runs initViews, updateFieldVisibility, fillData and bindListeners in that order, because
 * fillData and validateAccount act only on layouts already made visible. Taps on picker fields go
 * through onTouch, which opens popups, date dialogs or activities whose results return in
 * onActivityResult and update the account, the chosen AccountsPolicy and the currency figures.
 * Saving runs validateAccount, which copies visible fields into the account, then
 * validateTrafficNo and submit, which calls the server or hands the account back and posts an
 * AccountEvent.
 */
package com.obdevo.nortavel.account.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.AccountService;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.activity.ChooseAccountPolicyActivity;
import com.obdevo.nortavel.account.activity.FlightAccountMoneyDetailInputActivity;
import com.obdevo.nortavel.account.activity.TrainAccountMoneyDetailInputActivity;
import com.obdevo.nortavel.account.adapter.AttachmentAdapter;
import com.obdevo.nortavel.account.adapter.CompanyChoiceAdapter;
import com.obdevo.nortavel.account.adapter.DictSpinnerAdapter;
import com.obdevo.nortavel.account.adapter.OptionSpinnerAdapter;
import com.obdevo.nortavel.account.adapter.TravellerAdapter;
import com.obdevo.nortavel.account.event.AccountEvent;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountCustomer;
import com.obdevo.nortavel.account.model.AccountDict;
import com.obdevo.nortavel.account.model.AccountType;
import com.obdevo.nortavel.account.model.Currency;
import com.obdevo.nortavel.account.model.CurrencyExchange;
import com.obdevo.nortavel.account.model.FlightMoneyDetail;
import com.obdevo.nortavel.account.model.PayAccount;
import com.obdevo.nortavel.account.model.TrainAccount;
import com.obdevo.nortavel.account.model.TrainMoneyDetail;
import com.obdevo.nortavel.account.validator.AccountPresenterImpl;
import com.obdevo.nortavel.account.validator.AccountValidator;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.OnItemClickListener;
import com.obdevo.nortavel.base.ResultCodeResolver;
import com.obdevo.nortavel.city.CityDBHelper;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.city.StateZone;
import com.obdevo.nortavel.company.config.BusinessPurpose;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.config.CompanyExchangeRate;
import com.obdevo.nortavel.company.config.CompanyItem;
import com.obdevo.nortavel.company.model.CityPackage;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.photo.PhotoViewActivity;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.staff.StaffService;
import com.obdevo.nortavel.staff.activity.StaffListActivity;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.thirdPart.ThirdPartService;
import com.obdevo.nortavel.travel.TravelService;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.CurrencyUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.FileUtils;
import com.obdevo.nortavel.utils.ImageUtil;
import com.obdevo.nortavel.utils.MoneyUtils;
import com.obdevo.nortavel.utils.PopMenuUtil;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.AllCapTransformationMethod;
import com.obdevo.nortavel.view.DecimalDigitsInputFilter;
import com.obdevo.nortavel.view.MoneyEditText;
import com.obdevo.nortavel.view.PercentDoubeChangeListener;
import com.obdevo.nortavel.view.adapter.CommonRoundAdapter;
import com.obdevo.nortavel.view.adapter.RoundAdapter;
import com.obdevo.nortavel.view.decoration.SpacingDecoration;
import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.greenrobot.eventbus.EventBus;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends BaseTakePhotoFragment, whose getTakePhoto and takeSuccess drive the attachment grid, and
 * acts as its own OnTouchListener so one onTouch method serves every picker field by view id. Most
 * widgets come in layout and input pairs. validateAccount checks and saves a pair only while its
 * layout is visible, so hiding a layout also keeps its value out of the saved entry.
 */
public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {

    // 金额、币种（宿主界面的控件）
    private MoneyEditText amountEdit;
    private EditText currencyInput;
    /**
     * Public, unlike the other widgets. Like amountEdit and currencyInput it is read from the host
     * activity, so this fragment has to be attached to an AccountCalculatorActivityReplace or the
     * casts in initViews fail.
     */
    public TextInputLayout amountLayout;

    // 机票
    private TextInputLayout departureLayout;// 出发地
    /**
     * Shows the departure place. fillData also writes a non-numeric accountsStartData here,
     * because the same account field holds either a start date in milliseconds or a departure
     * name.
     */
    private EditText departureEdit;
    private TextInputLayout arrivalLayout;// 到达地
    /**
     * Shows the arrival place. fillData writes a non-numeric accountsEndData here, and
     * validateAccount copies the text back into accountsEndData and, except for PENSONAL_CAR, into
     * the city.
     */
    private EditText arrivalEdit;
    /**
     * Horizontal row of quick-pick words, used only for LOCAL_TRAFFIC. A tap writes the word into
     * whichever of departureEdit and arrivalEdit has focus, and does nothing if neither has.
     */
    private RecyclerView trafficTravellerList;// 交通信息

    // 火车
    private TextInputLayout ticketLayout;// 车次/机次
    /**
     * Displayed in capitals through AllCapTransformationMethod. validateAccount stores the
     * trimmed, upper-cased text, so the saved ticket matches what the user saw.
     */
    private EditText ticketInput;
    private TextInputLayout invoiceTypeLayout;// 免税项目名称
    /**
     * Filled from accountItems, the dictionary list loadSeats fetches. For HOTEL, LOCAL_TRAFFIC
     * and PLANE the chosen name also decides whether taxRateLayout is shown.
     */
    private EditText invoiceTypeInput;
    private TextInputLayout taxRateLayout;// 应纳税率
    /**
     * Holds a whole-number percent with a trailing percent sign, such as "13%". validateAccount
     * turns it into 0.13, and updatePreTaxTotal reads it again for hotel entries.
     */
    private EditText taxRateInput;

    // 酒店
    private TextInputLayout hotelNameLayout;// 入住地
    /**
     * The hotel name; validateAccount writes it into accountsDescription, the same account field
     * the reason and description inputs use.
     */
    private EditText hotelEditText;
    /**
     * Quick-pick word row for HOTEL; a tap copies the word into hotelEditText. setupFormFields
     * hides it when the foreign conversion fields are shown.
     */
    private RecyclerView hotelTravellerList;// 住宿日
    /**
     * Shown for new COACH and SHIP entries. validateAccount then needs one of the two buttons
     * checked and stores taxDeduct from them; for other types the group does not take part in
     * validation.
     */
    private RadioGroup taxDeductGroup;// 抵扣/实报实销 check
    private RadioButton taxDeductYes;
    private RadioButton taxDeductNo;
    /**
     * Its text is replaced in updateFieldVisibility for COACH and SHIP, so the layout's own text
     * is only a default.
     */
    private TextView taxDeductLabel;// 抵扣/实报实销 label

    // 补贴
    private TextInputLayout descriptionLayout;
    private EditText descriptionInput;
    private TextInputLayout auditInfoLayout;
    /**
     * Seat class field. auditNoteInput, companyCar and this input all write account.auditInfo, and
     * validateAccount handles them in that order, so the last visible one wins.
     */
    private EditText auditInfoInput;// 补贴情况
    private TextInputLayout arrivalCityLayout;
    /**
     * Hotel city. Its tap uses the CHOOSE_CITY request like the city field, so onActivityResult
     * fills both inputs and account.depthPath together.
     */
    private EditText arrivalCityInput;// 到达地
    private TextInputLayout auditNoteLayout;
    /**
     * Filled from the R.array.local_types popup in onTouch and saved as account.auditInfo.
     */
    private EditText auditNoteInput;// 出差类型
    private TextInputLayout kilometresLayout;// 里程
    /**
     * Parsed with Double.valueOf in validateAccount into accountsKilometres; fillData shows the
     * stored value even when it is zero.
     */
    private EditText kilometresInput;
    private TextInputLayout roadMoneyLayout;// 路桥费
    /**
     * Parsed with Double.valueOf into roadMoney when its layout is visible.
     */
    private EditText roadMoneyInput;
    private TextInputLayout accountsMoneyLayout;// 汽油费
    /**
     * Parsed with Double.valueOf into accountsMoney when its layout is visible.
     */
    private EditText accountsMoneyInput;
    private TextInputLayout cityLayout;
    /**
     * City of the entry. A value counts only if account.depthPath was set by a CHOOSE_CITY result,
     * so typed text without a pick fails validation.
     */
    private EditText city;
    private TextInputLayout allowanceLayout;
    /**
     * Shows the chosen policy as display name, value and currency joined by spaces. Tapping opens
     * ChooseAccountPolicyActivity with policyList, and an empty value fails validation unless
     * isSubmitting is true.
     */
    private EditText allowancePolicyInput;// 补贴政策
    private TextInputLayout startDateLayout;
    /**
     * Displays the start date; the account stores it as milliseconds in accountsStartData, which
     * updateAllowance reads to count days.
     */
    private EditText startDateEdit;
    private TextInputLayout endDateLayout;
    /**
     * Displays the end date; the account stores it as milliseconds in accountsEndData.
     */
    private EditText endDateInput;
    //差旅补贴协议
    private LinearLayout agreementLayout;
    private TextView agreementLabel;
    /**
     * The listener in bindListeners turns agreementLabel black when checked and red when not,
     * matching the colours validateAccount sets.
     */
    private CheckBox subsidyCheckBox;        //补助协议台头勾选框
    private TextInputLayout exceedReasonLayout;
    /**
     * Filled from activePopup. A tap on its right-hand clear icon empties it and resets the
     * adapter selection to -1, which validateAccount saves as a null exceed reason id.
     */
    private EditText exceedReasonInput;// 超标说明

    // 公务接待
    private RecyclerView foodRecyclerView;
    private TextInputLayout reasonLayout;
    /**
     * Saved into accountsDescription by validateAccount for OTHER and FOOD entries.
     */
    private EditText reasonInput;// 事由

    // 私车公用
    private TextInputLayout companyCarLayout;
    /**
     * Shown for the company, customer, partner and personal car types; validateAccount saves it in
     * auditInfo and writes an empty string when it is blank.
     */
    private EditText companyCar;// 私车公用原因
    private TextInputLayout trafficNoLayout;
    /**
     * Flight or train number, labelled by updateFieldVisibility. For TRAIN its value goes into
     * trainAccount and validateTrafficNo checks it on the server before submitting.
     */
    private EditText trafficNoInput;// 出行信息

    // 海外
    private TextInputLayout dateLayout;
    /**
     * Shown as text and stored by validateAccount as a "yyyy-MM-dd HH:mm:ss" date parsed from the
     * "yy/MM/dd" display; a blank field stores the current time.
     */
    private EditText dateInput;// 日期
    private TextInputLayout rateDateLayout;
    /**
     * Date the exchange rate applies to. Its date dialog sets account.timeOfExchangeRate as well
     * as this text, and validateAccount reads the text again for hotel entries.
     */
    private EditText rateDateInput;

    // 汇率折算
    private TextInputLayout rateLayout;
    /**
     * Rate from the entry currency to the policy or company currency. Its watcher sets
     * baseAmountInput to amount times rate, for example 100 at 0.8 gives 80.
     */
    private EditText exchangeRateInput;// (汇率)比例
    private TextInputLayout baseAmountLayout;
    /**
     * Computed, not typed: a click only shows a toast. Holds amount times exchangeRateInput and
     * feeds cnySum.
     */
    private EditText baseAmountInput;// (汇率)基准币种金额
    private TextInputLayout cnyRateLayout;
    /**
     * Second rate, applied to the base amount. With a base of 80 and a rate of 7, its watcher sets
     * cnySum to 560.
     */
    private EditText cnyRate;// (人民币)比例
    private TextInputLayout cnySumLayout;
    /**
     * Computed result of the conversion chain, saved as accountsSumMoney3 for hotel entries.
     */
    private EditText cnySum;// (人民币)折算结果

    // 人民币多币种
    private View currencyLayout;
    private TextInputLayout exchangeLayout;
    /**
     * Amount in currency2. The amount watcher writes amount times the cached rate here, and its
     * own watcher derives companyAmountResultInput; the user may edit it only when the two
     * currencies differ.
     */
    private EditText companyAmountInput; //本位币金额
    private TextInputLayout convertedLayout;
    /**
     * The company's settlement currency; setCurrencyInfo sets it, and the amount watcher uses it
     * to look up the conversion pair.
     */
    private EditText currency2;// 公司结算币种
    private TextInputLayout convertedAmountLayout;
    /**
     * companyAmountInput times the company rate for currency2, or the same amount when no such
     * rate exists. Saved as accountsSumMoney3 when currencies differ.
     */
    private EditText companyAmountResultInput; //人民币金额
    private TextInputLayout currency3Layout;
    /**
     * Currency of the final amount, taken from the company's default exchange rate in
     * setCurrencyInfo.
     */
    private EditText currency3Input;// 差额货币

    // 备注
    private TextInputLayout remarkLayout;
    /**
     * Free remark. When the amount is zero for types outside the exempt list, validateAccount
     * needs it filled.
     */
    private EditText remarkInput;
    private TextInputLayout payTypeLayout;//支付类型
    /**
     * Shows one of the R.array.pay_types entries. validateAccount marks the entry corporate when
     * the text equals the pay_type_company string.
     */
    private EditText payTypeInput;//支付类型
    private TextInputLayout payAccountLayout;//公务卡、个人卡
    /**
     * Enabled only when the first pay type is chosen. While enabled it must not be empty, and a
     * pick stores the account's packageId and corpAccountsNum.
     */
    private EditText payAccountEdit;//公务卡、个人卡账号

    // 附件
    private View attachmentLayout;// 附件布局
    private RecyclerView attachmentList;
    /**
     * Shares the attachments list by reference, so every change to the list is followed by
     * notifyDataSetChanged.
     */
    private AttachmentAdapter attachmentAdapter;

    // 选择人
    private TextInputLayout ownerLayout;// 选择人
    /**
     * Name of the person the entry belongs to. Tapping opens StaffListActivity, in traveller mode
     * when applyItems exists.
     */
    private EditText staffNameEdit;

    /**
     * The three TravellerAdapters are made in updateFieldVisibility only for the types that show
     * their rows, so they stay null for other types.
     */
    private TravellerAdapter foodAdapter;
    private TravellerAdapter arrivalAdapter;
    private TravellerAdapter trafficTravellerAdapter;
    /**
     * Rebuilt from accountItems each time the invoice type field is tapped.
     */
    private DictSpinnerAdapter accountController;
    /**
     * Null unless the company has enabled exceed reasons for this account type; validateAccount
     * and clearHiddenFields skip the reason when it is null.
     */
    private CompanyChoiceAdapter exceedReasonAdapter;
    /**
     * The four date dialogs are created on first tap and reused, with only the shown date updated
     * on later taps.
     */
    private DatePickerDialog currentDatePicker;
    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;
    private DatePickerDialog bookingDatePicker;
    /**
     * Built once from the bundled currency.json asset and reused on later taps.
     */
    private ListPopupWindow currencyPopup;
    /**
     * Holds the travel-type popup for auditNoteInput, rebuilt on each tap.
     */
    private ListPopupWindow cityPopup;
    /**
     * Holds the invoice type popup built from accountItems.
     */
    private ListPopupWindow departPopup;
    /**
     * Holds the seat class popup for auditInfoInput, rebuilt on each tap.
     */
    private ListPopupWindow invoiceTypePopup;
    /**
     * Built by showPayAccountPopup and reused afterwards; a tap on the field toggles it.
     */
    private ListPopupWindow payAccountPopup;
    /**
     * Built once on the first tap of the pay type field.
     */
    private ListPopupWindow payTypePopup;
    private ListPopupWindow companyPopup;
    /**
     * Exceed reason popup, built in fillData only when the company has enabled reasons for this
     * account type.
     */
    private ListPopupWindow activePopup;

    // model
    private int editMode;
    /**
     * 是否可编辑
     */
    private boolean editable;
    /**
     * Read from "REIMBURSE_TYPE". When non-zero, submit hands the account back to the caller
     * instead of updating it on the server.
     */
    private int mode;
    /**
     * Current company from PreferenceUtils, read once in initViews. Its attachment limit sets the
     * attachment grid size and the minimum-attachment check.
     */
    private Company companyInfo;
    /**
     * The entry being edited. It is mutated in place by validateAccount, the pickers and the
     * watchers, and replaced by the server copy after a successful save or update.
     */
    private Account account;
    /**
     * Set in fillData to true when there is no current company. Then the allowance policy may stay
     * empty, and staff and exceed reason handling are skipped.
     */
    private boolean isSubmitting;   //当前是否是提交操作
    /**
     * Last staff passed to setStaffInfo; its reimburse policy id scopes the policy queries, and
     * isAuthBoss lets validateAccount pass despite a validator rejection.
     */
    private StaffInfo staff;
    /**
     * City package id from loadCategoryData, passed to both policy queries and to
     * ChooseAccountPolicyActivity.
     */
    private String accountJson;
    /**
     * the account policy if got by request
     */
    private AccountsPolicy accountPolicy;
    /**
     * Allowance policies for the current staff and city package, loaded by loadPolicyList.
     */
    private ArrayList<AccountsPolicy> policyList;
    /**
     * Non-null only when multiCurrency is true. It caches rates known so far, seeded with the
     * account's own rate and extended by loadExchangeRate, so findExchangeRate and the amount
     * watcher can convert without a request.
     */
    private HashSet<CurrencyExchange> currencyExchanges;
    /**
     * Passed unchanged to ChooseAccountPolicyActivity.
     */
    private BusinessPurpose businessPurpose;
    /**
     * City packages for the chosen city, loaded by loadCategoryData and checked in
     * isCityPackageMatched.
     */
    private ArrayList<CityPackage> cityList;
    /**
     * Invoice type dictionary entries. loadSeats fills it when its request returns, so it stays
     * null until then.
     */
    private ArrayList<AccountDict> accountItems;
    /**
     * Created empty in createContentView; validateAccount fills it for train entries and
     * validateTrafficNo sends it.
     */
    private TrainAccount trainAccount;

    /**
     * Holds both local files and remote attachments. isLocalFile tells them apart when building
     * the upload. This list backs attachmentAdapter. Change it in place and then notify the adapter.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * File name of the last camera shot, kept across recreation through onSaveInstanceState and
     * onViewStateRestored so takeSuccess can rebuild its path.
     */
    private String currentPhotoName = "";
    /**
     * When present, the owner picker lists these travellers and returns through CHOOSE_TRAVELLER
     * instead of CHOOSE_STAFF.
     */
    private ArrayList<Traveller> applyItems = null;

    /**
     * Final check in validateAccount; only its ok code counts as a pass.
     */
    private AccountValidator validator = new AccountPresenterImpl();

    /**
     * 科目是否为多币种
     */
    private boolean multiCurrency = false;
    /**
     * Set by startSupportActivity when the chosen currency has a company rate for this company.
     * Then the hotel rate and base amount fields may be left empty, and the watchers compute
     * cnySum straight from the amount.
     */
    private boolean currencyMatched = false;
    /**
     * Set by startSupportActivity. While true and the currency reads "CNY", the amount and cnyRate
     * watchers copy the amount into cnySum unchanged.
     */
    private boolean baseCurrencyCny = false;



    /**
     * Measures each "name/code" label with a paint of 14 times the display density, so on a
     * density of 3 the text is 42 pixels, and returns the widest as the currency popup width.
     */
    private int measureMaxTextWidth(ArrayList<Currency> currencyList) {
        DisplayMetrics metrics = new DisplayMetrics();
        Paint paint = new Paint();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float max = 0;
        paint.setTextSize(14 * metrics.density);

        float length;
        for (Currency currency: currencyList) {
            String currencyStr = currency.getName() + "/" + currency.getCode();
            length = paint.measureText(currencyStr);
            if (max <= length) {
                max = length;
            }
        }

        return (int) max;
    }
    /**
     * 根据补助类型转换文字
     * */
    private void setSubsidyType(int type, String mark) {
        // mark must not be null for ALLOWANCE_SUB_STAY, since contains is called on it. The label
        // text depends on whether mark contains the literal checked; other subsidy types hide the
        // row, which also removes the agreement check from validateAccount.
        if (type == Constant.AccountType.ALLOWANCE_SUB_STAY) {
            agreementLayout.setVisibility(View.VISIBLE);
            if (mark.contains("包干")) {
                agreementLabel.setText(getString(R.string.subsidy_promise_offer__meal_accommodation));
            } else {
                agreementLabel.setText(getString(R.string.subsidy_promise_offer_accommodation));
            }
        } else if (type == Constant.AccountType.ALLOWANCE_SUB_TRAFFIC) {//车辆
            agreementLayout.setVisibility(View.VISIBLE);
            agreementLabel.setText(getString(R.string.subsidy_promise_offer_car));
        } else {
            agreementLayout.setVisibility(View.GONE);
        }
    }

    // 车票号验证通过后再提交
    private void validateTrafficNo(TrainAccount account) {
        // The server check runs only for a visible traffic number on a non-corporate TRAIN entry;
        // every other case submits at once.
        if (trafficNoLayout.getVisibility() != View.VISIBLE || this.account.getAccountsType() != Constant.AccountType.TRAIN || this.account.isCorpAccounts()) {
            submit();
            return;
        }

        // The subscription is added to subscriptions so it can be released with the fragment.
        subscriptions.add(NetUtils.getInstance(getActivity()).getPlatformRetrofit()
                .create(AccountService.class)
                .trafficnoValidate(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber(getActivity(), handler) {
                    @Override
                    protected void onSuccess(JsonObject jsonObject) {
                        // A reply missing either key does nothing, so the entry is neither
                        // submitted nor reported.
                        if (!jsonObject.has("rc") || !jsonObject.has("msg")) {
                            return;
                        }

                        // rc 1 shows the server message and stops; rc 0 submits; any other value
                        // does nothing.
                        if (jsonObject.get("rc").getAsInt() == 1) {
                            Toast.makeText(AccountEditFragment.this.getActivity(), jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.get("rc").getAsInt() == 0) {
                            AccountEditFragment.this.submit();
                        }
                    }
                }));
    }

    private void setStaffInfo(StaffInfo staffInfo) {
        // Re-selecting the same staff returns early, so the policy is not reloaded.
        if (staff != null && staff.equals(staffInfo)) {
            return;
        }

        staff = staffInfo;

        //如果是补助，选择人后重新匹配补助
        if (AccountUtils.INSTANCE.isAllowance(this.account.getAccountsType())) {
            // loadPolicyList reads the new staff's reimburse policy id, so staff must be assigned
            // before this call.
            loadPolicyList();
            // Cleared so an old policy cannot survive; only a policy with the account's saved
            // policy id is picked again.
            accountPolicy = null;
            //清空上一次的补助
            if (!CommonUtils.INSTANCE.isListEmpty(policyList)) {
                for (AccountsPolicy policy: policyList) {
                    if (policy.getAccountsPolicyId().equals(account.getAccountPolicyId())) {
                        accountPolicy = policy;
                        break;
                    }
                }

                // With no matching policy the allowance text keeps its old value.
                if (accountPolicy == null) {
                    return;
                }
                allowancePolicyInput.setText(accountPolicy.getDisplayName() + " " + accountPolicy.getValue() + " " + accountPolicy.getCurrency());
            } else {
                allowancePolicyInput.setText("");
            }
            return;
        }
        // Non-allowance types take the first matching policy and reload the exchange rate for its
        // currency.
        selectPolicy();
    }

    private void setCurrencyInfo(String amount, String currency, String currency2) {
        // amount here is the rate text, not money. For example "0.5" becomes exchangeRate 0.5.
        account.setCurrency(currency);
        double money = AccountUtils.INSTANCE.parseFormatMoney(amount);
        account.setExchangeRate(money);
        account.setCurrency2(currency2);

        // currency2's company rate becomes exchangeRate2, and the company default rate supplies
        // currency3; missing values fall back to 1.0 and the entry's own currency.
        CompanyExchangeRate exchangeRate = PreferenceUtils.getInstance(getActivity()).getCompanyExchangeRate(currency2, account.getCompanyId());
        CompanyExchangeRate cnyRate = PreferenceUtils.getInstance(getActivity()).getDefaultCompanyExchangeRate(account.getCompanyId());

        if (cnyRate != null) {
            account.setCurrency3(cnyRate.getCurrency());
        } else {
            account.setCurrency3(account.getCurrency());
        }

        if (exchangeRate != null) {
            account.setExchangeRate2(exchangeRate.getRate());
        } else {
            account.setExchangeRate2(1.0);
        }

        this.currency2.setText(currency2);
        // companyAmountInput is editable only when the currencies differ and the form is editable,
        // since equal currencies give a fixed rate.
        companyAmountInput.setEnabled(!account.getCurrency().equals(account.getCurrency2()) && editable);
        currency3Input.setText(account.getCurrency3());

        currencyInput.setText(currency);
        // Product of rate and amount, for example 0.5 times 200 gives 100.0. Setting the text
        // fires the companyAmountInput watcher, which fills companyAmountResultInput.
        money = CurrencyUtils.multiply(money, amountEdit.getMoney());
        companyAmountInput.setText(String.valueOf(money));
        // Allowance entries then recompute their amount from the policy with the new rates.
        updateAllowance();
    }

    private boolean canApplyOnDates(AccountsPolicy policy, long checkIn, long checkOut) {
        // The check runs only when both date fields hold text; otherwise the policy is accepted.
        // The counts use the checkIn and checkOut arguments, not the field text.
        if (!TextUtils.isEmpty(startDateEdit.getText().toString()) && !TextUtils.isEmpty(endDateInput.getText().toString())) {
            int days = CacheDatabaseHelper.getInstance(getActivity()).countDays(checkIn, checkOut);
            int workDays = CacheDatabaseHelper.getInstance(getActivity()).countWorkDays(checkIn, checkOut);

            // applyState 1 needs every day to be a working day: 3 days with 2 working days fails.
            // applyState 2 needs none: any working day fails. Other states always pass.
            if (1 == policy.getApplyState() && workDays < days) {
                Toast.makeText(getActivity(), "非工作日不能选择该补助", Toast.LENGTH_SHORT).show();
                return false;
            } else if (2 == policy.getApplyState() && workDays > 0) {
                Toast.makeText(getActivity(), "工作日不能选择该补助", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }


    /**
     * Copies every visible field into account and checks it in one pass, so account is updated
     * even when the result is false. With showToast false most field errors stay hidden but still
     * fail the check. Returns true only if every check passes and the validator accepts the entry
     * or the staff is an auth boss.
     */
    private boolean validateAccount(boolean showToast) {
        // b only gathers the result. Every block still runs after a failure so all errors are
        // marked and the account receives every value.
        boolean b = true;
        if (TextUtils.isEmpty(account.getAccountsId())) {
            // The generated id must be set before the train block below, which only fills
            // trainAccount when the id is non-empty.
            account.setAccountsId("account_" + System.currentTimeMillis());
        }
        // The amount is copied first because the zero check, the currency amounts and the tax
        // figures below are derived from it.
        account.setAccountsSumMoney(amountEdit.getMoney());
        // These types may be saved with a zero amount and need no remark.
        if (account.getAccountsType() == Constant.AccountType.FOOD ||
                account.getAccountsType() == Constant.AccountType.HOTEL ||
                account.getAccountsType() == Constant.AccountType.OTHER ||
                account.getAccountsType() == Constant.AccountType.ALLOWANCE) {
            // 这些科目不校验金额为0的情况
        } else if (remarkLayout.getVisibility() == View.VISIBLE) {
            //其他情况
            if (amountEdit.getMoney() == 0) {
                // A zero amount needs the reason written in remarkInput, which is the field the
                // special remark layout saves as the remark.
                if (TextUtils.isEmpty(remarkInput.getText())) {
                    com.coder.zzq.smartshow.a.c.a("请在备注栏填写金额为0的原因");
                    // A single space turns the layout red without an error text; the other blocks
                    // use the same convention.
                    remarkLayout.setError(" ");
                    b = false;
                }
            } else {
                remarkLayout.setErrorEnabled(false);
                remarkLayout.setError("");
            }
        }
        //备注专门布局
        if (remarkLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(remarkInput.getText())) {
                account.setAccountsRemarks(remarkInput.getText().toString());
            } else {
                account.setAccountsRemarks("");
            }
        }
        //车补金额布局
        if (roadMoneyLayout.getVisibility() == View.VISIBLE) {
            // With showToast false the error mark is not set but the check still fails.
            if (TextUtils.isEmpty(roadMoneyInput.getText())) {
                if (showToast)
                    this.roadMoneyLayout.setError(" ");
                b = false;
            } else {
                roadMoneyLayout.setError("");
                account.setRoadMoney(Double.valueOf(roadMoneyInput.getText().toString()));
            }
        }
        //预算审批信息
        if (auditNoteLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(auditNoteInput.getText())) {
                if (showToast)
                    this.auditNoteLayout.setError(" ");
                b = false;
            } else {
                auditNoteLayout.setError("");
                account.setAuditInfo(auditNoteInput.getText().toString());
            }
        }

        // reasonLayout, descriptionLayout and hotelNameLayout all write the description, so if more
        // than one is visible the last one checked wins.
        if (reasonLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(reasonInput.getText())) {
                if (showToast)
                    this.reasonLayout.setError(" ");
                b = false;
            } else {
                reasonLayout.setError("");
                account.setAccountsDescription(reasonInput.getText().toString());
            }
        }
        if (descriptionLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(descriptionInput.getText())) {
                if (showToast)
                    this.descriptionLayout.setError(" ");
                b = false;
            } else {
                descriptionLayout.setError("");
                account.setAccountsDescription(descriptionInput.getText().toString());
            }
        }
        if (allowanceLayout.getVisibility() == View.VISIBLE) {
            // A blank policy passes while isSubmitting is true, that is when there is no current
            // company.
            if (TextUtils.isEmpty(allowancePolicyInput.getText()) && !isSubmitting) {
                if (showToast) {
                    allowanceLayout.setErrorEnabled(true);
                    allowanceLayout.setError(" ");
                }
                b = false;
            } else {
                allowanceLayout.setErrorEnabled(false);
            }
        }
        if (agreementLayout.getVisibility() == View.VISIBLE) {
            // The agreement is checked even when showToast is false; the failure is shown only by
            // the label colour.
            if (!subsidyCheckBox.isChecked()) {
                //没有勾选差旅补助台头协议，则标记为红色
                agreementLabel.setTextColor(android.graphics.Color.RED);
                b = false;
            } else {
                agreementLabel.setTextColor(android.graphics.Color.BLACK);
            }
        }

        if (arrivalLayout.getVisibility() == View.VISIBLE) {
            // Fails when the arrival is empty, or for PLANE, TRAIN and SHIP when no city was
            // picked (depthPath empty) while the stored end data is non-digit text.
            if (TextUtils.isEmpty(arrivalEdit.getText()) ||
                    (TextUtils.isEmpty(account.getDepthPath()) && !TextUtils.isEmpty(account.getAccountsEndData()) && !TextUtils.isDigitsOnly(account.getAccountsEndData()) && (account.getAccountsType() == Constant.AccountType.PLANE || account.getAccountsType() == Constant.AccountType.TRAIN || account.getAccountsType() == Constant.AccountType.SHIP))) {
                if (showToast)
                    this.arrivalLayout.setError(" ");
                b = false;
            } else {
                arrivalLayout.setError("");
                account.setAccountsEndData(arrivalEdit.getText().toString());
                // PENSONAL_CAR entries keep their own city; other types take the arrival as the
                // city.
                if (account.getAccountsType() != Constant.AccountType.PENSONAL_CAR)
                    account.setCity(arrivalEdit.getText().toString());
            }
        }
        // The currency is copied whether or not the currency widget is visible.
        account.setCurrency(currencyInput.getText().toString());
        if (companyCarLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(companyCar.getText())) {
                account.setAuditInfo(companyCar.getText().toString());
                companyCarLayout.setError("");
            } else {
                account.setAuditInfo("");
                if (showToast)
                    this.companyCarLayout.setError(" ");
                b = false;
            }
        }
        // A hidden or blank date field stores the current time, so accountDate is always set
        // before the train block uses it.
        if (dateLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(dateInput.getText())) {
                account.setAccountDate(DateUtils.getShortDate(dateInput.getText().toString(), "yy/MM/dd", "yyyy-MM-dd HH:mm:ss"));
            } else {
                account.setAccountDate(DateUtils.getLongDate(System.currentTimeMillis()));
            }
        } else {
            account.setAccountDate(DateUtils.getLongDate(System.currentTimeMillis()));
        }

        if (departureLayout.getVisibility() == View.VISIBLE) {
            // A departure counts only with departDepthPath from a CHOOSE_TRAVEL_DEPT result.
            if (TextUtils.isEmpty(departureEdit.getText())||TextUtils.isEmpty(account.getDepartDepthPath())) {
                if (showToast)
                    this.departureLayout.setError(" ");
                b = false;
            } else {
                departureLayout.setError("");
                account.setAccountsStartData(departureEdit.getText().toString());
            }
        }
        // The traffic number is required only for PLANE and TRAIN, even though the layout may show
        // for other types.
        if (trafficNoLayout.getVisibility() == View.VISIBLE) {
            if (account.getAccountsType() == Constant.AccountType.PLANE || account.getAccountsType() == Constant.AccountType.TRAIN) {
                if (TextUtils.isEmpty(trafficNoInput.getText())) {
                    if (showToast)
                        this.trafficNoLayout.setError(" ");
                    b = false;
                } else {
                    trafficNoLayout.setError(null);
                    account.setTrafficNo(trafficNoInput.getText().toString());
                }
                // trainAccount is filled only when every part is present; otherwise it keeps
                // earlier values. The date and departure saved above must already be on the
                // account, and the customer list needs at least one element.
                if (trafficNoLayout.getVisibility() == View.VISIBLE && account.getAccountsType() == Constant.AccountType.TRAIN && !account.isCorpAccounts() && !TextUtils.isEmpty(account.getAccountsId()) && account.getAccountDate() != null && !TextUtils.isEmpty(account.getAccountDate()) && !TextUtils.isEmpty(account.getAccountsStartData()) && !TextUtils.isEmpty(account.getAccountsEndData()) && !TextUtils.isEmpty(trafficNoInput.getText().toString()) && !TextUtils.isEmpty(account.getCustomerList().get(0).getStaffId()) && !TextUtils.isEmpty(staffNameEdit.getText().toString())) {
                    trainAccount.setAccountsId(account.getAccountsId());
                    // The train's departure time comes from accountDate, which the date block
                    // above wrote.
                    trainAccount.setDepartureTime(DateUtils.getLongTime(account.getAccountDate()));
                    trainAccount.setFromStation(account.getAccountsStartData());
                    trainAccount.setToStation(account.getAccountsEndData());
                    trainAccount.setTrainNo(trafficNoInput.getText().toString());
                    com.obdevo.nortavel.account.model.StaffInfo staffInfo = new com.obdevo.nortavel.account.model.StaffInfo();
                    staffInfo.setStaffId(account.getCustomerList().get(0).getStaffId());
                    staffInfo.setStaffUserName(staffNameEdit.getText().toString());
                    trainAccount.setStaff(staffInfo);
                }
            }
        }
        if (cityLayout.getVisibility() == View.VISIBLE) {
            // Like the departure, the city counts only if depthPath was set by a city pick.
            if (TextUtils.isEmpty(city.getText())||TextUtils.isEmpty(account.getDepthPath())) {
                if (showToast)
                    this.cityLayout.setError(" ");
                b = false;
            } else {
                cityLayout.setError("");
                account.setCity(city.getText().toString());
            }
        }
        if (arrivalCityLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(arrivalCityInput.getText())||TextUtils.isEmpty(account.getDepthPath())) {
                if (showToast) {
                    // Error display is enabled first so the mark shows even if an earlier call
                    // disabled it.
                    this.arrivalCityLayout.setErrorEnabled(true);
                    this.arrivalCityLayout.setError(" ");
                }
                b = false;
            } else {
                arrivalCityLayout.setError("");
                account.setCity(arrivalCityInput.getText().toString());
            }
        }
        //开始时间
        if (startDateLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(startDateEdit.getText())) {
                // The start is stored as milliseconds text, which updateAllowance and the end-date
                // check parse with Long.valueOf.
                account.setAccountsStartData(String.valueOf(DateUtils.getCommonTime(startDateEdit.getText().toString())));
                // The start is flagged only when an end exists and DateUtils.before(end, start)
                // returns 1.
                if (TextUtils.isEmpty(account.getAccountsEndData()) || 1 != DateUtils.before(Long.valueOf(account.getAccountsEndData()), Long.valueOf(account.getAccountsStartData()))) {
                    startDateLayout.setError("");
                } else {
                    startDateLayout.setError(" ");
                    b = false;
                }
            }
            // Allowance entries are dated by their start day.
            if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                account.setAccountDate(DateUtils.getShortDate(startDateEdit.getText().toString(), "yy/MM/dd", "yyyy-MM-dd HH:mm:ss"));
            }
        }

        if (endDateLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(endDateInput.getText())) {
                account.setAccountsEndData(String.valueOf(DateUtils.getCommonTime(endDateInput.getText().toString())));
                // Compares the new end with the stored start; the start must already be numeric
                // text here.
                if (1 != DateUtils.before(Long.valueOf(account.getAccountsEndData()), Long.valueOf(account.getAccountsStartData()))) {
                    endDateLayout.setError("");
                } else {
                    endDateLayout.setError(" ");
                    b = false;
                }
                // Hotel entries are dated by their end day.
                if (account.getAccountsType() == Constant.AccountType.HOTEL) {
                    account.setAccountDate(DateUtils.getShortDate(endDateInput.getText().toString(), "yy/MM/dd", "yyyy-MM-dd HH:mm:ss"));
                }
            } else {
                // A missing end date marks the layout but does not change b.
                endDateLayout.setError(" ");
            }
        }

        if (kilometresLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(kilometresInput.getText())) {
                if (showToast)
                    this.kilometresLayout.setError(" ");
                b = false;
            } else {
                kilometresLayout.setError("");
                account.setAccountsKilometres(Double.valueOf(kilometresInput.getText().toString()));
            }
        }

        if (accountsMoneyLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(accountsMoneyInput.getText())) {
                if (showToast)
                    this.accountsMoneyLayout.setError(" ");
                b = false;
            } else {
                accountsMoneyLayout.setError("");
                account.setAccountsMoney(Double.valueOf(accountsMoneyInput.getText().toString()));
            }
        }

        if (ownerLayout.getVisibility() == View.VISIBLE) {
            // The owner is required only when a current company exists.
            if (TextUtils.isEmpty(staffNameEdit.getText()) && PreferenceUtils.getInstance(getActivity()).getCurrentCompany() != null) {
                if (showToast)
                    this.ownerLayout.setError(" ");
                b = false;
            } else {
                ownerLayout.setError("");
            }
        }

        if (hotelNameLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(hotelEditText.getText())) {
                if (showToast)
                    this.hotelNameLayout.setError(" ");
                b = false;
            } else {
                hotelNameLayout.setError("");
                // Writes the same accountsDescription as the reason and description fields; the
                // hotel name is checked last, so it wins when visible.
                account.setAccountsDescription(hotelEditText.getText().toString());
            }
        }

        if (ticketLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(ticketInput.getText())) {
                if (showToast)
                    this.ticketLayout.setError(" ");
                b = false;
            } else {
                ticketLayout.setError("");
                account.setTicket(ticketInput.getText().toString().trim().toUpperCase());
            }
        }

        if (auditInfoLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(auditInfoInput.getText())) {
                if (showToast)
                    this.auditInfoLayout.setError(" ");
                b = false;
            } else {
                auditInfoLayout.setError("");
                account.setAuditInfo(auditInfoInput.getText().toString());
            }
        }

        if (invoiceTypeLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(invoiceTypeInput.getText())) {
                if (showToast) {
                    invoiceTypeLayout.setError(" ");
                }
                b = false;
            } else {
                invoiceTypeLayout.setError("");
                account.setInvoiceType(invoiceTypeInput.getText().toString());
            }
        }

        //发票税率
        if (taxRateLayout.getVisibility() == View.VISIBLE) {
            // Empty text or a lone "%" fails. The length limit counts the percent sign, so "13%"
            // passes while "100%" fails; "100" fails the 40 limit instead.
            if (taxRateInput.getText().toString().replaceAll("%", "").equals("") || taxRateInput.getText().toString().equals("%")) {
                if (showToast) {
                    taxRateLayout.setError(" ");
                }
                b = false;
            } else if (taxRateInput.getText().toString().length() > 3 || taxRateInput.getText().toString().length() < 0) {
                if (showToast) {
                    taxRateLayout.setError(" ");
                }
                Toast.makeText(getContext(), "发票税率请输入在1-40之间的整数", Toast.LENGTH_SHORT).show();
                b = false;
            } else if (Double.valueOf(taxRateInput.getText().toString().replaceAll("%", "")) > 40) {
                if (showToast) {
                    taxRateLayout.setError(" ");
                }
                Toast.makeText(getContext(), "发票税率请输入在1-40之间的整数", Toast.LENGTH_SHORT).show();
                b = false;
            } else {
                String s = taxRateInput.getText().toString().replaceAll("%", "");
                BigDecimal ratePercent = new BigDecimal(s);
                // Percent divided by 100, rounded half up to two places: "13%" gives 0.13 and "6"
                // gives 0.06.
                double taxRate = ratePercent.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                taxRateLayout.setError("");
                account.setTaxRate(taxRate);
            }
        }


        if (multiCurrency) {
            //多币种
            account.setCurrency2(currency2.getText().toString());
            account.setCurrency3(currency3Input.getText().toString());
            // Same currency: the second amount equals the first with rate 1, and the third uses
            // the company rate for currency2 when there is one. For example 100 at a company rate
            // of 7 gives 700.
            if (account.getCurrency().equals(account.getCurrency2())) {
                account.setAccountsSumMoney2(account.getAccountsSumMoney());
                account.setExchangeRate(1);
                //公司汇率中有该币种时使用公司汇率
                CompanyExchangeRate companyExchangeRate = PreferenceUtils.getInstance(getActivity()).getCompanyExchangeRate(account.getCurrency2(), account.getCompanyId());
                if (companyExchangeRate != null) {
                    account.setExchangeRate2(companyExchangeRate.getRate());
                    account.setAccountsSumMoney3(CurrencyUtils.multiply(account.getAccountsSumMoney2(), account.getExchangeRate2()));
                } else {
                    account.setExchangeRate2(1);
                    account.setAccountsSumMoney3(account.getAccountsSumMoney2());
                }
            } else {
                // Different currencies: the second amount comes from companyAmountInput and the
                // rate is derived from it, for example 700 over 100 gives 7.
                account.setAccountsSumMoney2(AccountUtils.INSTANCE.parseFormatMoney(companyAmountInput.getText().toString()));
                // Skipped for a zero amount to avoid dividing by zero; exchangeRate then keeps its
                // earlier value.
                if (account.getAccountsSumMoney() != 0) {
                    account.setExchangeRate(CurrencyUtils.divide(account.getAccountsSumMoney2(), account.getAccountsSumMoney()));
                }
                account.setAccountsSumMoney3(AccountUtils.INSTANCE.parseFormatMoney(companyAmountResultInput.getText().toString()));
            }
        } else {
            // Without multi-currency all three amounts are the entered amount and both rates are
            // 1.
            account.setCurrency2(account.getCurrency());
            account.setAccountsSumMoney2(account.getAccountsSumMoney());
            account.setExchangeRate(1);
            account.setCurrency3(account.getCurrency());
            account.setAccountsSumMoney3(account.getAccountsSumMoney());
            account.setExchangeRate2(1);
        }
        if (accountPolicy != null) {
            // An allowance policy can change the entry's type to the policy's own allowance type.
            if (AccountUtils.INSTANCE.isAllowance(accountPolicy.getAccountsType())) {
                account.setAccountsType(accountPolicy.getAccountsType());
            }
            account.setAccountPolicyId(accountPolicy.getAccountsPolicyId());
        }
        if (exceedReasonLayout.getVisibility() == View.VISIBLE && exceedReasonAdapter != null) {
            // -1 means no reason chosen, saved as a null id.
            if (exceedReasonAdapter.getSelectedPosition() != -1) {
                account.setExceedReasonId(exceedReasonAdapter.getItem(exceedReasonAdapter.getSelectedPosition()).getExceedReasonId());
            } else {
                account.setExceedReasonId(null);
            }
        }

        if (payTypeLayout.getVisibility() == View.VISIBLE) {
            //企业科目的添加
            account.setCorpAccounts(getString(R.string.pay_type_company).equals(payTypeInput.getText().toString()));
        }

        //支付方式
        if (payAccountEdit.isEnabled() && TextUtils.isEmpty(payAccountEdit.getText())) {
            payAccountLayout.setError(" ");
            b = false;
        } else {
            payAccountLayout.setError("");
        }


        if (account.getAccountsType() == Constant.AccountType.COACH || account.getAccountsType() == Constant.AccountType.SHIP) {
            // Neither button checked fails. Yes sets taxDeduct and derives the tax rate from the
            // configured account type; No only clears taxDeduct.
            if (!taxDeductYes.isChecked() && !taxDeductNo.isChecked()) {
                b = false;
                if (showToast) {
                    String btnStr = "";
                    if (account.getAccountsType() == Constant.AccountType.HOTEL) {
                        btnStr = "请选择是否增值税专票";
                    } else if (account.getAccountsType() == Constant.AccountType.COACH || account.getAccountsType() == Constant.AccountType.SHIP) {
                        btnStr = "请选择是否实名票";
                    }
                    Toast.makeText(getContext(), btnStr, Toast.LENGTH_SHORT).show();
                }
            } else if (!taxDeductNo.isChecked()) {
                account.setTaxDeduct(true);
                // Configured account types are indexed by their type code so the entry's type
                // finds its tax rate.
                List<AccountType> accountsTypes = PreferenceUtils.getInstance(getActivity()).getAccountsType();
                SparseArray<AccountType> accountTypeSparseArray = new SparseArray<>();
                for (int i = 0, len = accountsTypes.size(); i < len; i++) {
                    accountTypeSparseArray.put(accountsTypes.get(i).getType(), accountsTypes.get(i));
                }
                AccountType accountsType = accountTypeSparseArray.get(account.getAccountsType());
                if (accountsType != null && accountsType.getTaxRate() != null && accountsType.getTaxRate() != 0 && account.getTaxDeduct() != null && account.getTaxDeduct() == true) {
                    account.setTaxRate(accountsType.getTaxRate());
                    // Pre-tax total is sumMoney3 over one plus the rate, for example 109 at 0.09
                    // gives 100.
                    double preTaxTotal = account.getAccountsSumMoney3() / (accountsType.getTaxRate() + 1);
                    account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
                } else {
                    account.setTaxRate(0);
                    // With no configured rate the rate is 0 and the pre-tax total equals
                    // sumMoney3.
                    double preTaxTotal = account.getAccountsSumMoney3() / (account.getTaxRate() + 1);
                    account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
                }
            } else {
                account.setTaxDeduct(false);
            }
        } else {
            // Every type other than COACH and SHIP is saved with taxDeduct true.
            account.setTaxDeduct(true);
        }
        if (account.getAccountsType() == Constant.AccountType.HOTEL) {
            if (rateLayout.getVisibility() == View.VISIBLE) {
                // When the currency matched a company rate, an empty rate field is allowed; an
                // empty or "0" rate is stored as 1.
                if (TextUtils.isEmpty(exchangeRateInput.getText()) &&!currencyMatched) {
                    if (showToast) {
                        rateLayout.setError("  ");
                    }
                    b = false;
                } else {
                    rateLayout.setError("");
                    if (!TextUtils.isEmpty(exchangeRateInput.getText()) && !exchangeRateInput.getText().toString().equals("0")) {
                        account.setExchangeRate(MoneyUtils.formateExchangeRate(Double.valueOf(exchangeRateInput.getText().toString())));
                    } else {
                        account.setExchangeRate(1);
                    }
                }
            }
            if (baseAmountLayout.getVisibility() == View.VISIBLE) {
                // An empty or "0" base amount is stored as 0.
                if (TextUtils.isEmpty(baseAmountInput.getText()) && !currencyMatched) {
                    if (showToast) {
                        baseAmountLayout.setError("  ");
                    }
                    b = false;
                } else {
                    baseAmountLayout.setError("");
                    if (TextUtils.isEmpty(baseAmountInput.getText()) || baseAmountInput.getText().toString().equals("0")) {
                        account.setAccountsSumMoney2(0);
                    } else {
                        account.setAccountsSumMoney2(MoneyUtils.formate(new Double(baseAmountInput.getText().toString())));
                    }
                }
            }
            if (cnyRateLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(cnyRate.getText())) {
                    if (showToast) {
                        cnyRateLayout.setError("  ");
                    }
                    b = false;
                } else {
                    cnyRateLayout.setError("");
                    // An empty or "0" second rate is stored as 1.
                    if (TextUtils.isEmpty(cnyRate.getText()) || cnyRate.getText().toString().equals("0")) {
                        account.setExchangeRate2(1);
                    } else {
                        account.setExchangeRate2(MoneyUtils.formateExchangeRate(new Double(cnyRate.getText().toString())));
                    }
                }
            }
            if (cnySumLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(cnySum.getText())) {
                    if (showToast) {
                        cnySumLayout.setError("  ");
                    }
                    b = false;
                } else {
                    cnySumLayout.setError("");
                    account.setAccountsSumMoney3(MoneyUtils.formate(new Double(cnySum.getText().toString())));
                }
            }
            if (rateDateLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(rateDateInput.getText())) {
                    // A blank rate date stores the current time.
                    account.setTimeOfExchangeRate(DateUtils.getLongAccountExchangeDate(System.currentTimeMillis()));
                } else {
                    account.setTimeOfExchangeRate(DateUtils.getAccountExchangeDate(rateDateInput.getText().toString()));
                }
            }
        }
        //更新计算数据
        if (b) {
            // Runs only when every check passed, since it reads the values just copied into the
            // account.
            updatePreTaxTotal();
        }
        // The exceed check runs only on a user save, not on the silent refresh after a policy
        // pick.
        if (accountPolicy != null && showToast) {
            // Allowance entries never raise the exceed dialog. For others the dialog's confirm
            // calls validateTrafficNo directly, and b becomes false so the caller does not submit
            // a second time.
            if (b && AccountUtils.INSTANCE.isExceed(accountPolicy, account) && !AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                // 超标，不允许提交
                new AlertDialog.Builder(getActivity(), R.style.DialogStyle).setTitle(R.string.account_is_exceed).setMessage(R.string.account_is_exceed_continue_submit).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        validateTrafficNo(trainAccount);
                    }
                }).create().show();
                b = false;
            }
        }
        if (companyInfo != null) {
            if (companyInfo.getAccountMaxAttachments() != null && companyInfo.getAccountMaxAttachments() > 0) {
                // With a positive attachment limit at least one attachment is required, except for
                // corporate entries.
                if (attachments.size() == 0 && !account.isCorpAccounts()) {
                    if(showToast)
                        Toast.makeText(getContext(), "请上传附件", Toast.LENGTH_SHORT).show();
                    b = false;
                }
            }
        }
        if (b) {
            // The validator runs only after every local check passed.
            int result = validator.validate(account, getActivity(), showToast, this.accountPolicy);
            // The validator's ok code counts as a pass. An auth boss passes whatever the validator
            // returns, but still needs every check above to pass.
            if (result == ResultCodeResolver.CODES.getOkCode()) {
                return true;
            }
            if (staff != null && staff.isAuthBoss()) {
                return true;
            }
        }
        return false;
    }

// 机票


    /**
     * 根据字典code获取seat
     * @param parantCode
     */
    private ArrayList loadSeats(String parantCode) {
        // Asynchronous: the return value is whatever accountItems holds when called, and the field
        // is replaced when the reply arrives. Callers ignore the return value and read the field
        // later.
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

    /**
     * Starts no activity. It sets currencyMatched and baseCurrencyCny from the company's exchange
     * rates and recomputes baseAmountInput and cnySum for the chosen currency.
     */
    private void startSupportActivity(String selectedCurrencyCode, String companyId) {
        ArrayList<CompanyExchangeRate> companyExchangeRates = PreferenceUtils.getInstance(getActivity()).getCompanyExchangeRate();

            if(!CommonUtils.INSTANCE.isListEmpty(companyExchangeRates)){
                for (CompanyExchangeRate companyExchangeRate : companyExchangeRates) {
                    // Only rates of the given company count; rates of other companies leave both
                    // flags as they were.
                    if (companyExchangeRate.getCompanyId().equals(companyId)){
                    // The loop stops at the first rate for the chosen currency, so the flags
                    // reflect that rate or the last non-matching one before it.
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
                            // cnySum is base times cnyRate, for example 80 at 7 gives 560.
                            // baseAmountInput must already hold a number here.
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
                        // A non-matching rate resets both flags, so a match later in the list
                        // still wins because of the break.
                        baseCurrencyCny = false;
                        currencyMatched = false;
                    }
                }
            }
            // With no matching rate the same two products are computed from whatever rates were
            // typed.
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
        // The request body is {"select": [items]}, sent with the current company id.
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
                // The first staff in the reply fills the name and goes to setStaffInfo, which
                // reloads policies.
                staffNameEdit.setText(s.get(0).getStaffUserName());
                setStaffInfo(s.get(0));
            }
        });
        subscriptions.add(subscription);
    }

    /*获取汇率*/
    private void loadExchangeRate(final String from, final String to) {

        // Either currency missing means nothing is loaded and the current rates stay.
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return;
        }
        CurrencyExchange exchange = findExchangeRate(from, to);
        // Equal currencies need no lookup; the rate is "1".
        if (from.equals(to)) {
            setCurrencyInfo("1", from, to);
            return;
        }
        // Only a pair missing from the cache goes to the network.
        if (exchange == null) {
            Subscription subscription = NetUtils.getInstance(getActivity()).getRetrofit().create(ThirdPartService.class).getCurrency("", from, to).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber(getActivity(), handler) {
                        @Override
                        protected void onSuccess(JsonObject jsonObject) {

                            if (jsonObject.get("error_code").getAsInt() == 0) {
                                ArrayList<CurrencyExchange> currencyExchanges = gson.fromJson(jsonObject.get("result"), new TypeToken<ArrayList<CurrencyExchange>>() {
                                }.getType());
                                for (CurrencyExchange exchange : currencyExchanges) {
                                    // The cache exists only in multi-currency mode, so results are
                                    // kept only then.
                                    if (AccountEditFragment.this.currencyExchanges != null) {
                                        AccountEditFragment.this.currencyExchanges.add(exchange);
                                    }
                                    // The first result whose source currency equals from is
                                    // applied, and the loop stops.
                                    if (from.equals(exchange.getCurrencyF())) {
                                        setCurrencyInfo(exchange.getExchange(), from, to);
                                        return;
                                    }
                                }
                            } else {
                                // A non-zero error_code shows the reply's reason text.
                                String reason = jsonObject.get("reason").getAsString();
                                Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            subscriptions.add(subscription);
            return;
        }
        // A cached pair is applied without a request.
        setCurrencyInfo(exchange.getExchange(), from, to);

    }

    private CurrencyExchange findExchangeRate(String from, String to) {
        // Linear scan over the set; returns null when the cache is null or empty or the pair is
        // missing.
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
        amountEdit = ((AccountCalculatorActivityReplace) getActivity()).sumEditText;
        currencyInput = ( (AccountCalculatorActivityReplace) getActivity()).currencyEditText;
        amountLayout =  ( (AccountCalculatorActivityReplace) getActivity()).sumInputLayout;
        /*机票*/
        //航段
        departureLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_dept);
        departureEdit = (EditText) contentView.findViewById(R.id.et_account_dept);
        arrivalLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_arrive);
        arrivalEdit = (EditText) contentView.findViewById(R.id.et_account_arrive);
        //交通信息
        trafficTravellerList = (RecyclerView) contentView.findViewById(R.id.rv_account_traffic);
        trafficTravellerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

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
        hotelNameLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_hotel_name);
        hotelEditText = (EditText) contentView.findViewById(R.id.et_account_hotel_name);
        //入住日
        hotelTravellerList = (RecyclerView) contentView.findViewById(R.id.rv_account_hotel);
        hotelTravellerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        //抵扣/实报实销
        taxDeductGroup = (RadioGroup) contentView.findViewById(R.id.layout_tax_deduct);
        taxDeductYes = (RadioButton) contentView.findViewById(R.id.cb_tax_deduct_yes);
        taxDeductNo = (RadioButton) contentView.findViewById(R.id.cb_tax_deduct_no);
        taxDeductLabel = (TextView) contentView.findViewById(R.id.tv_tax_deduct_txt);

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
        roadMoneyInput = (EditText) contentView.findViewById(R.id.et_account_road);
        //汽油费
        accountsMoneyLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_oil);
        accountsMoneyInput = (EditText) contentView.findViewById(R.id.et_account_oil);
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
        agreementLayout = (LinearLayout) contentView.findViewById(R.id.layout_allowance_commitment);
        subsidyCheckBox = (CheckBox) contentView.findViewById(R.id.cb_allowance_commitment);
        agreementLabel = (TextView) contentView.findViewById(R.id.et_allowance_commitment);

        /*公务接待*/
        //事由
        reasonLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_reason);
        reasonInput = (EditText) contentView.findViewById(R.id.et_account_reason);
        //公务接待人员列表
        foodRecyclerView = (RecyclerView) contentView.findViewById(R.id.rv_account_reason);
        foodRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        /*私车公用*/
        //私车公用原因
        companyCarLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_company_car);
        companyCar = (EditText) contentView.findViewById(R.id.et_account_company_car);
        //出行人员
        trafficNoLayout = (TextInputLayout) contentView.findViewById(R.id.til_travel_information);
        trafficNoInput = (EditText) contentView.findViewById(R.id.et_travel_information);

        /*海外*/
        //日期
        dateLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_date);
        dateInput = (EditText) contentView.findViewById(R.id.et_account_date);
        rateDateLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_rate_date);
        rateDateInput = (EditText) contentView.findViewById(R.id.et_account_rate_date);
        //汇率
        rateLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_norm_rate);
        exchangeRateInput = (EditText) contentView.findViewById(R.id.et_account_norm_rate);
        // Both rate inputs get a DecimalDigitsInputFilter built with 4.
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
        remarkLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_remark);
        remarkInput = (EditText) contentView.findViewById(R.id.et_account_remark);
        payTypeLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_pay);
        payTypeInput = (EditText) contentView.findViewById(R.id.et_account_pay);
        payAccountLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_pay_account);
        payAccountEdit = (EditText) contentView.findViewById(R.id.et_account_pay_account);
        exceedReasonLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_exceed_reason);
        exceedReasonInput = (EditText) contentView.findViewById(R.id.et_account_exceed_reason);


        /*选择人*/
        ownerLayout = (TextInputLayout) contentView.findViewById(R.id.til_account_owner);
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
        // Read here before the adapter is built, since it supplies the attachment limit.
        companyInfo = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();
        if (companyInfo != null && companyInfo.getAccountMaxAttachments() != null && companyInfo.getAccountMaxAttachments() > 0) {
            attachmentLayout.setVisibility(View.VISIBLE);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }

        // editable is set in createContentView before initViews runs, so the adapter gets the
        // right mode. A missing limit gives 0.
        attachmentAdapter = new AttachmentAdapter(getActivity(), attachments, companyInfo != null && companyInfo.getAccountMaxAttachments() != null ? companyInfo.getAccountMaxAttachments() : 0, editable);
        attachmentList.setAdapter(attachmentAdapter);
    }


    private void showExchangeRate(String accountsPolicyOid) {
        // Loads the policy by id from the local cache and shows it as display name, value and
        // currency. A missing policy leaves accountPolicy null and the text unchanged.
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

    private void updateFieldVisibility() {
        //先显示币种选择
        currencyInput.setVisibility(View.VISIBLE);
        amountLayout.setVisibility(View.VISIBLE);
        //默认先设置可以修改
        currencyInput.setEnabled(true);
        // Each type shows its own layouts; anything not shown stays hidden, so validateAccount
        // neither requires nor saves it.
        if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
            descriptionLayout.setVisibility(View.VISIBLE);
            cityLayout.setVisibility(View.VISIBLE);
            allowanceLayout.setVisibility(View.VISIBLE);
            startDateLayout.setVisibility(View.VISIBLE);
            endDateLayout.setVisibility(View.VISIBLE);

        } else if (account.getAccountsType() == Constant.AccountType.OTHER || account.getAccountsType() == Constant.AccountType.FOOD) {
            reasonLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            foodRecyclerView.setVisibility(View.VISIBLE);
            cityLayout.setVisibility(View.VISIBLE);

            // OTHER and FOOD use different quick-pick arrays from resources.
            int travelTypeRID = account.getAccountsType() == Constant.AccountType.OTHER ? R.array.hint_other : R.array.hint_food;
            foodAdapter = new TravellerAdapter(getActivity(),
                    CommonUtils.INSTANCE.arrayToList(getResources().getStringArray(travelTypeRID)), account.getAccountsType());
            foodAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    reasonInput.setText((CharSequence) foodAdapter.getItem(position));
                }
            });
            foodRecyclerView.setAdapter(foodAdapter);
            foodRecyclerView
                    .addItemDecoration(new SpacingDecoration(0, getResources().getDimensionPixelOffset(R.dimen.common_padding_small), 0, 0, getResources().getDimensionPixelOffset(R.dimen.common_padding)));

            //住宿费
        } else if (account.getAccountsType() == Constant.AccountType.HOTEL) {
            // HOTEL hides the tax deduct radios; fillData sets their state from the invoice type
            // code instead.
            taxDeductGroup.setVisibility(View.GONE);
            hotelNameLayout.setVisibility(View.VISIBLE);
            arrivalCityLayout.setVisibility(View.VISIBLE);
            startDateLayout.setVisibility(View.VISIBLE);
            endDateLayout.setVisibility(View.VISIBLE);
            taxRateLayout.setVisibility(View.VISIBLE);

            hotelTravellerList.setVisibility(View.VISIBLE);
            arrivalAdapter = new TravellerAdapter(getActivity(),
                    CommonUtils.INSTANCE.arrayToList(getResources().getStringArray(R.array.hint_hotel)), account.getAccountsType());
            arrivalAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    hotelEditText.setText((CharSequence) arrivalAdapter.getItem(position));
                }

            });
            hotelTravellerList.setAdapter(arrivalAdapter);
            hotelTravellerList
                    .addItemDecoration(new SpacingDecoration(0, getResources().getDimensionPixelOffset(R.dimen.common_padding_small), 0, 0, getResources().getDimensionPixelOffset(R.dimen.common_padding)));
        }
        //交通费
        else if (account.getAccountsType() == Constant.AccountType.LOCAL_TRAFFIC) {
            departureLayout.setVisibility(View.VISIBLE);
            arrivalLayout.setVisibility(View.VISIBLE);
            auditNoteLayout.setVisibility(View.VISIBLE);
            cityLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            trafficTravellerList.setVisibility(View.VISIBLE);
            trafficTravellerAdapter = new TravellerAdapter(getActivity(),
                    CommonUtils.INSTANCE.arrayToList(getResources().getStringArray(R.array.hint_traffic)),
                    account.getAccountsType());
            trafficTravellerAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // The quick-pick goes to whichever place field has focus.
                    if (departureEdit.isFocused()) {
                        departureEdit.setText((CharSequence) trafficTravellerAdapter.getItem(position));
                    } else if (arrivalEdit.isFocused()) {
                        arrivalEdit.setText((CharSequence) trafficTravellerAdapter.getItem(position));
                    }
                }
            });
            trafficTravellerList.setAdapter(trafficTravellerAdapter);
            trafficTravellerList
                    .addItemDecoration(new SpacingDecoration(0, getResources().getDimensionPixelOffset(R.dimen.common_padding_small), 0, 0, getResources().getDimensionPixelOffset(R.dimen.common_padding)));
        }
        else if (account.getAccountsType() == Constant.AccountType.SELF_DRIVING) {
            // Car and self-driving types route place taps through onTouch, which opens the city
            // list.
            departureEdit.setOnTouchListener(this);
            arrivalEdit.setOnTouchListener(this);
            departureLayout.setVisibility(View.VISIBLE);
            arrivalLayout.setVisibility(View.VISIBLE);
            kilometresLayout.setVisibility(View.VISIBLE);
            roadMoneyLayout.setVisibility(View.VISIBLE);
            accountsMoneyLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
        }
        else if (account.getAccountsType() == Constant.AccountType.COMPANY_CAR || account.getAccountsType() == Constant.AccountType.CUSTOMER_CAR || account.getAccountsType() == Constant.AccountType.PARTER_CAR ||
                account.getAccountsType() == Constant.AccountType.PENSONAL_CAR) {
            departureEdit.setOnTouchListener(this);
            arrivalEdit.setOnTouchListener(this);
            departureLayout.setVisibility(View.VISIBLE);
            arrivalLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            companyCarLayout.setVisibility(View.VISIBLE);
        }
        else {
            // Covers PLANE, TRAIN, SHIP, COACH and any type not handled above.
            departureEdit.setOnTouchListener(this);
            arrivalEdit.setOnTouchListener(this);
            departureLayout.setVisibility(View.VISIBLE);
            arrivalLayout.setVisibility(View.VISIBLE);
            auditInfoLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);

            // Existing or corporate entries never show the traffic number or ticket fields.
            if (!TextUtils.isEmpty(account.getOid()) || account.isCorpAccounts()) {
                // 编辑状态
                trafficNoLayout.setVisibility(View.GONE);
                ticketLayout.setVisibility(View.GONE);
            } else {
                // 新建状态
                if (account.getAccountsType() == Constant.AccountType.COACH) {
                    auditInfoLayout.setVisibility(View.GONE);
                    taxDeductGroup.setVisibility(View.VISIBLE);
                    taxDeductLabel.setText("是否实名票*");
                    ticketLayout.setVisibility(View.VISIBLE);
                } else if (account.getAccountsType() == Constant.AccountType.SHIP) {
                    taxDeductGroup.setVisibility(View.VISIBLE);
                    taxDeductLabel.setText("是否实名票*");
                    ticketLayout.setVisibility(View.VISIBLE);
                } else if (account.getAccountsType() == Constant.AccountType.PLANE) {
                    trafficNoLayout.setVisibility(View.VISIBLE);
                    trafficNoLayout.setHint("航班号*");
                    ticketLayout.setVisibility(View.VISIBLE);
                } else if (account.getAccountsType() == Constant.AccountType.TRAIN) {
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
            currencyLayout.setVisibility(View.VISIBLE);
            multiCurrency = true;
            // The cache starts with the account's own rate from its currency to currency2, so the
            // amount watcher can convert before any request.
            currencyExchanges = new HashSet<>();
            CurrencyExchange exchange = new CurrencyExchange();
            exchange.setCurrencyF(account.getCurrency());
            exchange.setCurrencyT(
                    TextUtils.isEmpty(account.getCurrency2()) ? account.getCurrency() : account.getCurrency2());
            exchange.setResult(String.valueOf(account.getExchangeRate()));
            exchange.setExchange(String.valueOf(account.getExchangeRate()));
            currencyExchanges.add(exchange);
        } else {
            currencyInput.setVisibility(View.GONE);
            currencyLayout.setVisibility(View.GONE);
            multiCurrency = false;
        }
    }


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
            // Without a saved id the city database default for the path is used.
            accountJson = CityDBHelper.getInstance(getActivity())
                    .getCategoryCityPackageIdByDepthPath(categories2);
        }
    }


    /**
     * 禁止触摸的内部类
     * Consumes every touch by returning true, so the field never takes focus, opens the keyboard
     * or reaches a picker. Used for read-only display and for entries that came from an order or
     * invoice.
     */
    private class TouchBlocker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event, so the view's own click, focus and popup
            // handling never runs.
            // Returning true consumes every touch event, so a view given this listener ignores
            // taps, scrolls and its own click handling.
            return true;
        }
    }

    /**
     * 设置界面信息
     */
    private void fillData() {
        // The invoice type field shows for non-corporate PLANE and LOCAL_TRAFFIC and for every
        // HOTEL, TRAIN and COACH entry, and the dictionary is fetched at once so the popup has
        // data.
        if ((!account.isCorpAccounts() && (account.getAccountsType() == Constant.AccountType.PLANE || account.getAccountsType() == Constant.AccountType.LOCAL_TRAFFIC)) || account.getAccountsType() == Constant.AccountType.HOTEL || account.getAccountsType() == Constant.AccountType.TRAIN || account.getAccountsType() == Constant.AccountType.COACH) {
            invoiceTypeLayout.setVisibility(View.VISIBLE);
            loadSeats(AccountUtils.INSTANCE.getAccountDictType(account.getAccountsType()));
            if (!TextUtils.isEmpty(account.getInvoiceType())) {
                invoiceTypeInput.setText(account.getInvoiceType());
                if (account.getAccountsType() == Constant.AccountType.PLANE) {
                    if (account.getInvoiceType().equals("机票行程单")) {
                        taxRateLayout.setVisibility(View.GONE);
                    } else if (account.getInvoiceType().equals("航空电子发票")) {
                        taxRateLayout.setVisibility(View.VISIBLE);
                        // The rate is shown as a whole percent: 0.13 becomes "13%", and the cast
                        // drops any fraction.
                        taxRateInput.setText((int) (account.getTaxRate() * 100) + "%");
                    }
                } else if (account.getAccountsType() == Constant.AccountType.LOCAL_TRAFFIC) {
                    if (account.getInvoiceType().equals("出租车发票") || account.getInvoiceType().equals("客运汽车")) {
                        taxRateLayout.setVisibility(View.GONE);
                    }
                } else if (account.getAccountsType() == Constant.AccountType.HOTEL) {
                    taxRateLayout.setVisibility(View.VISIBLE);
                    taxRateInput.setText((int) (account.getTaxRate() * 100) + "%");
                }
            } else {
                // Without an invoice type no tax rate is shown.
                taxRateLayout.setVisibility(View.GONE);
            }
        }

        if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
            if (companyInfo != null && companyInfo.getCompanyBasicConfig() != null) {
                // Allowance amounts come from the policy; the company setting decides whether the
                // user may lower them.
                amountEdit.setEnabled(companyInfo.getCompanyBasicConfig().getEnableReduceSubsidy());
                currencyInput.setEnabled(false);
            }

            if (companyInfo != null && companyInfo.isReimburseSubsidyPromise()) {
                subsidyCheckBox.setChecked(true);
                setSubsidyType(account.getAccountsType(), account.getAuditInfo());
            }
        } else {
            amountEdit.setEnabled(editable && !AccountUtils.INSTANCE.isAllowance(account.getAccountsType()));
        }


        // As in setCurrencyInfo, the converted amount is editable only when the currencies differ.
        companyAmountInput.setEnabled(!account.getCurrency().equals(account.getCurrency2()) && editable);

        //设置companyId
        if (TextUtils.isEmpty(account.getCompanyId()) && !TextUtils.isEmpty(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId())) {
            account.setCompanyId(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId());
        }

        // 开始日期
        if (!TextUtils.isEmpty(account.getAccountsStartData())) {
            // Digits mean a start date in milliseconds; any other text is a departure place.
            if (TextUtils.isDigitsOnly(account.getAccountsStartData())) {
                startDateEdit.setText(DateUtils.getCommonDate(Long.valueOf(account.getAccountsStartData())));
            } else {
                departureEdit.setText(account.getAccountsStartData());
            }
        } else if (startDateLayout.getVisibility() == View.VISIBLE) {
            // A new entry with a visible start date defaults to now and saves it at once.
            long start = System.currentTimeMillis();
            startDateEdit.setText(DateUtils.getCommonDate(start));
            account.setAccountsStartData(String.valueOf(start));
        }

        // 结束日期
        if (!TextUtils.isEmpty(account.getAccountsEndData())) {
            if (TextUtils.isDigitsOnly(account.getAccountsEndData())) {
                endDateInput.setText(DateUtils.getCommonDate(Long.valueOf(account.getAccountsEndData())));
            } else {
                arrivalEdit.setText(account.getAccountsEndData());
            }
        } else if (endDateLayout.getVisibility() == View.VISIBLE) {
            // The default end is one day later: 24 times 60 times 60 times 1000 is 86,400,000 ms.
            long end = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
            endDateInput.setText(DateUtils.getCommonDate(end));
            account.setAccountsEndData(String.valueOf(end));
        }

        //坐席
        if (auditInfoLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAuditInfo())) {
                auditInfoInput.setText(account.getAuditInfo());
            } else {
                // Empty seat fields get a default class per type; types not listed stay empty.
                switch (account.getAccountsType()) {
                    case Constant.AccountType.SHIP:
                        auditInfoInput.setText(R.string.third_class);
                        break;
                    case Constant.AccountType.PLANE:
                        auditInfoInput.setText(R.string.economy_class);
                        break;
                    case Constant.AccountType.LOCAL_TRAFFIC:
                        auditInfoInput.setText(R.string.travel_type_car);
                        break;
                    case Constant.AccountType.TRAIN:
                        auditInfoInput.setText(R.string.train_hard_seat);
                        break;
                }
            }
        }

        // 项目/备注/说明
        if (descriptionLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAccountsDescription())) {
                descriptionInput.setText(account.getAccountsDescription());
            } else if (editMode == 2) {
                descriptionLayout.setVisibility(View.GONE);
            }
        }

        // 所在城市
        if (cityLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getCity())) {
                city.setText(account.getCity());
            } else if (editMode == 2) {
                cityLayout.setVisibility(View.GONE);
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
        if (arrivalCityLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getCity())) {
                arrivalCityInput.setText(account.getCity());
            } else if (TextUtils.isEmpty(account.getCity()) && account.getAccountsType() == Constant.AccountType.HOTEL && TextUtils.isEmpty(account.getOid()) && TextUtils.isEmpty(account.getInvoiceId())) {
                Toast.makeText(getContext(), "请先选择所在城市", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(getActivity(), CityListReplace2.class);
                intent.putExtra("start_type", 4);
                startActivityForResult(intent, Constant.StartResult.CHOOSE_CITY);
            } else if (editMode == 2) {
                arrivalCityLayout.setVisibility(View.GONE);
            }
        }

        // 币种
        if (currencyInput.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getCurrency())) {
                currencyInput.setText(account.getCurrency());
            } else {
                // Without a stored currency the default sample code is shown.
                currencyInput.setText(R.string.default_currency_code_sample);
            }
        }

        if (auditNoteLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAuditInfo())) {
                auditNoteInput.setText(account.getAuditInfo());
            }
        }

        //日期
        if (dateLayout.getVisibility() == View.VISIBLE) {
            long date;
            // A null date, or one DateUtils.getLongTime parses to 0 or -1, becomes now; the date
            // is then written back in long form.
            if (account.getAccountDate() == null || (DateUtils.getLongTime(account.getAccountDate()) == 0) || (DateUtils.getLongTime(account.getAccountDate()) == -1)) {
                date = System.currentTimeMillis();
            } else {
                date = DateUtils.getLongTime(account.getAccountDate());
            }
            dateInput.setText(DateUtils.getCommonDate(date));
            account.setAccountDate(DateUtils.getLongDate(date));
        }

        //酒店地点
        if (hotelNameLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAccountsDescription())) {
                hotelEditText.setText(account.getAccountsDescription());
            } else if (editMode == 2) {
                hotelNameLayout.setVisibility(View.GONE);
            }
        }

        //公里数
        if (kilometresLayout.getVisibility() == View.VISIBLE) {
            kilometresInput.setText(String.valueOf(account.getAccountsKilometres()));
        }

        //金钱
        if (accountsMoneyLayout.getVisibility() == View.VISIBLE) {
            accountsMoneyInput.setText(String.valueOf(account.getAccountsMoney()));
        }

        //支付方式
        if (payTypeLayout.getVisibility() == View.VISIBLE) {
            payTypeInput.setText(account.isCorpAccounts() ? R.string.pay_type_company : R.string.pay_type_personal);

            // A stored account number is shown by its cached name when a pay account with the same
            // packageId exists, otherwise as the raw number.
            if (!TextUtils.isEmpty(account.getCorpAccountsNum())) {
                Company company = PreferenceUtils.getInstance(getActivity()).getCompany(account.getCompanyId());
                if (company != null) {
                    ArrayList<PayAccount> payAccountList = PreferenceUtils.getInstance(getActivity()).getPayAccount(company.getCompanyId());
                    if (!CommonUtils.INSTANCE.isListEmpty(payAccountList)) {
                        for (PayAccount payAccount : payAccountList) {
                            if (payAccount.getPackageId().equals(account.getPackageId())) {
                                payAccountEdit.setText(payAccount.getName());
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(payAccountEdit.getText())) {
                            payAccountEdit.setText(account.getCorpAccountsNum());
                        }
                    } else {
                        payAccountEdit.setText(account.getCorpAccountsNum());
                    }
                } else {
                    payAccountEdit.setText(account.getCorpAccountsNum());
                }

                // A stored account number means company payment, so the field is enabled.
                payAccountEdit.setEnabled(true);
            } else if (editMode == 2) {
                payAccountLayout.setVisibility(View.GONE);
            } else {
                payAccountEdit.setEnabled(false);
            }
        }

        //项目/备注/说明
        if (reasonLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAccountsDescription())) {
                reasonInput.setText(account.getAccountsDescription());
            } else if (editMode == 2) {
                reasonLayout.setVisibility(View.GONE);
            }
        }

        //撤销原因
        if (companyCarLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAuditInfo())) {
                companyCar.setText(account.getAuditInfo());
            } else if (editMode == 2) {
                companyCarLayout.setVisibility(View.GONE);
            }
        }

        //公里补贴
        if (roadMoneyLayout.getVisibility() == View.VISIBLE) {
            roadMoneyInput.setText(String.valueOf(account.getRoadMoney()));
        }

        //备注
        if (remarkLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(account.getAccountsRemarks())) {
                remarkInput.setText(account.getAccountsRemarks());
            } else if (editMode == 2) {
                remarkLayout.setVisibility(View.GONE);
            }
        }

        //车次/航班号
        if (trafficNoLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getTrafficNo())) {
            trafficNoInput.setText(account.getTrafficNo());
        }


        //多币种
        if (multiCurrency) {
            currency2.setText(account.getCurrency2());
            companyAmountInput.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney2()));
            currency3Input.setText(account.getCurrency3());
            companyAmountResultInput.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney3()));
        }

        if (Constant.AccountType.HOTEL == account.getAccountsType()) {
            if (TextUtils.isEmpty(account.getOid()) && TextUtils.isEmpty(account.getInvoiceId())) {
                // New hotel entries show the entered amount; entries from an order or invoice show
                // the converted third amount. Either way the currency shown is currency3.
                amountEdit.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney()));
            } else {
                amountEdit.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney3()));
            }
            currencyInput.setText(account.getCurrency3());

            if (account.getInvoiceTypeCode() != null) {
                // Only invoice type code "01" sets taxDeduct true and shows the rate; any other
                // code sets it false.
                if (!account.getInvoiceTypeCode().equals("01")) {
                    account.setTaxDeduct(false);
                    taxDeductNo.setChecked(true);
                } else {
                    taxDeductYes.setChecked(true);
                    account.setTaxDeduct(true);
                    taxRateInput.setText((int) (account.getTaxRate() * 100) + "%");
                }
            } else {
                if (account.getTaxDeduct() != null) {
                    if (!account.getTaxDeduct()) {
                        taxDeductNo.setChecked(true);
                    } else {
                        taxRateInput.setText((int) (account.getTaxRate() * 100) + "%");
                    }
                }
            }


            // accountPolicy is still null here, since policies load later in this method, so
            // setupFormFields fills the rate fields from the account's stored values.
            if (TextUtils.isEmpty(account.getOid()) && TextUtils.isEmpty(account.getInvoiceId()) && account.getDepthPath() != null && !account.getDepthPath().startsWith("0")) {
                startSupportActivity(currencyInput.getText().toString(), account.getCompanyId());

                setupFormFields();
            } else {
                // The other hotel cases keep the domestic layout and hide the five conversion
                // fields.
                currencyLayout.setVisibility(View.VISIBLE);
                hotelTravellerList.setVisibility(View.VISIBLE);

                rateDateLayout.setVisibility(View.GONE);
                cnySumLayout.setVisibility(View.GONE);
                cnyRateLayout.setVisibility(View.GONE);
                rateLayout.setVisibility(View.GONE);
                baseAmountLayout.setVisibility(View.GONE);
            }
        }

        Company currentCompany = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();
        // Without a current company, staff, exceed reasons and payment are locked below.
        isSubmitting = currentCompany == null;
        if (!isSubmitting) {
            if (!TextUtils.isEmpty(account.getDepthPath())) {
                loadCategoryData(account.getDepthPath());
            }

            // fillStaff calls setStaffInfo, which may already choose a policy.
            fillStaff();
            //加载超标
            if (!CommonUtils.INSTANCE.isListEmpty(currentCompany.getExceedReasonList())) {
                ArrayList<CompanyItem> exceedList = new ArrayList<>();
                for (CompanyItem item : currentCompany.getExceedReasonList()) {
                    // Only enabled reasons for this entry's account type are offered.
                    if (item.isEnable() && item.getAccountsType() == account.getAccountsType()) {
                        exceedList.add(item);
                    }
                }


                if (exceedList.size() > 0) {
                    activePopup = new ListPopupWindow(getActivity());
                    activePopup.setVerticalOffset(-getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small));
                    activePopup.setAnchorView(exceedReasonInput);

                    exceedReasonAdapter = new CompanyChoiceAdapter(getActivity(), exceedList);
                    activePopup.setAdapter(exceedReasonAdapter);

                    activePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            activePopup.dismiss();
                            exceedReasonInput.setText(exceedReasonAdapter.getStringItem(position));
                            exceedReasonAdapter.setSelectedPosition(position);
                        }
                    });

                    //选择超规类型
                    if (!TextUtils.isEmpty(account.getExceedReasonId())) {
                        int selectedItem = -1;

                        // 找不到对应的超标原因时不选中任何项
                        for (int i = 0; i < exceedList.size(); i++) {
                            CompanyItem item = exceedList.get(i);
                            // Ids are compared ignoring case; with no match nothing is selected.
                            if (account.getExceedReasonId().equalsIgnoreCase(item.getExceedReasonId())) {
                                selectedItem = i;
                                break;
                            }
                        }

                        if (selectedItem != -1) {
                            CompanyItem item = exceedList.get(selectedItem);
                            exceedReasonInput.setText(item.getContent());
                            exceedReasonAdapter.setSelectedPosition(selectedItem);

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
            ownerLayout.setVisibility(View.GONE);
            exceedReasonLayout.setVisibility(View.GONE);
            payTypeLayout.setEnabled(false);
            payTypeInput.setEnabled(false);
            convertedLayout.setEnabled(false);
            currency2.setEnabled(false);
            payAccountLayout.setEnabled(false);
            payAccountEdit.setEnabled(false);
        }

        //不可编辑
        if (!TextUtils.isEmpty(account.getOid())) {
            invoiceTypeLayout.setVisibility(View.GONE);
            taxRateLayout.setVisibility(View.GONE);
            payTypeInput.setOnTouchListener(new TouchBlocker());
            payAccountEdit.setOnTouchListener(new TouchBlocker());
            dateInput.setOnTouchListener(new TouchBlocker());
            rateDateInput.setOnTouchListener(new TouchBlocker());
            amountEdit.setEnabled(false);
            currencyInput.setEnabled(false);

            companyAmountInput.setEnabled(false);
            currency2.setEnabled(false);

            // The tax radios are locked only when the account has a change record.
            if (account.getChange() != null) {
                taxDeductGroup.setClickable(false);
                taxDeductYes.setClickable(false);
                taxDeductNo.setClickable(false);
            }
            startDateEdit.setEnabled(false);
            endDateInput.setEnabled(false);
        }

        // A saved policy id loads that policy; otherwise allowance types load the list and others
        // take the first policy.
        if (!TextUtils.isEmpty(account.getAccountPolicyId())) {
            showExchangeRate(account.getAccountPolicyId());
        } else {
            if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                loadPolicyList();
            } else {
                selectPolicy();
            }
        }

        if (taxDeductGroup.getVisibility() == View.VISIBLE) {
            // With an invoice code the radios were set above; here "01" only fills the rate text.
            if (account.getTaxDeduct() != null && account.getInvoiceTypeCode() != null) {
                if (account.getInvoiceTypeCode().equals("01")) {
                    taxRateInput.setText((int) (account.getTaxRate() * 100) + "%");
                }
            } else {
//                无发票
                if (account.getTaxDeduct() != null) {
                    if (account.getTaxDeduct() == true) {
                        taxDeductNo.setChecked(false);
                        taxDeductYes.setChecked(true);
                    } else {
                        taxDeductYes.setChecked(false);
                        taxDeductNo.setChecked(true);
                    }
                }

            }
        }

        if (Constant.AccountType.HOTEL == account.getAccountsType()) {
            if (account.getTaxDeduct() != null) {
                if (account.getTaxDeduct()) {//是
                    //获取增值税率
                    if (!account.isCorpAccounts() && account.getInvoiceTypeCode() != null && account.getInvoiceTypeCode().equals("01")) {
                        taxDeductYes.setChecked(true);
                        taxRateInput.setText((int) (account.getTaxRate() * 100) + "%");
                    }
                }
            }
        }
        if (account != null && account.getFileRepertories() != null) {
            // Stored attachments are appended to the shared list and shown.
            attachments.addAll(account.getFileRepertories());
            attachmentAdapter.notifyDataSetChanged();
        }
    }


    private void bindListeners(){
        // Editable forms route picker fields to onTouch; read-only forms block every touch and
        // strip field backgrounds.
        if(editable) {

            // The amount opens the price detail activities only for PLANE and TRAIN.
            if (account.getAccountsType() == Constant.AccountType.PLANE || account.getAccountsType() == Constant.AccountType.TRAIN)
                amountEdit.setOnTouchListener(this);
            departureEdit.setOnTouchListener(this);
            city.setOnTouchListener(this);
            arrivalCityInput.setOnTouchListener(this);
            payTypeInput.setOnTouchListener(this);
            dateInput.setOnTouchListener(this);
            rateDateInput.setOnTouchListener(this);
            startDateEdit.setOnTouchListener(this);
            endDateInput.setOnTouchListener(this);
            allowancePolicyInput.setOnTouchListener(this);
            auditInfoInput.setOnTouchListener(this);
            auditNoteInput.setOnTouchListener(this);
            staffNameEdit.setOnTouchListener(this);
            payAccountEdit.setOnTouchListener(this);

            currencyInput.setOnTouchListener(this);

            exceedReasonInput.setOnTouchListener(this);

            invoiceTypeInput.setOnTouchListener(this);
            // Drop-down icon when empty, clear icon when filled; onTouch treats a tap on that icon
            // as clear.
            exceedReasonInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(exceedReasonInput.getText().toString().trim()) ? R.drawable.drop_down : R.drawable.input_clean, 0);
            exceedReasonInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (editable) {
                        exceedReasonInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(s) ? R.drawable.drop_down : R.drawable.input_clean, 0);
                    }
                }
            });

            /**
             * 汇率变化时
             * 1、回写原币金额至【汇率】旁边控件
             * 2、重新计算人民币金额
             */
            exchangeRateInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty rate resets the base to 0. Without a currency match cnySum becomes
                    // 0; with one it is the amount times cnyRate.
                    if (TextUtils.isEmpty(s.toString())) {
                        baseAmountInput.setText("0");
                        if (!currencyMatched) {
                            cnySum.setText("0");
                            return;
                        }
                        if (TextUtils.isEmpty(cnyRate.getText()))
                            return;
                        double _tempMoney = amountEdit.getMoney();
                        String rateString = cnyRate.getText().toString();
                        AccountUtils accountUtils = AccountUtils.INSTANCE;
                        double cny = accountUtils.parseFormatRateMoney(rateString);

                        cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(_tempMoney * cny)));
                    } else {

                        double _tempMoney = amountEdit.getMoney();
                        String rateString = s.toString();

                        AccountUtils accountUtils = AccountUtils.INSTANCE;
                        double rate = accountUtils.parseFormatRateMoney(rateString);
                        // With a rate, base equals amount times rate, for example 100 at 0.8 gives
                        // 80, and cnySum follows when cnyRate is set: 80 at 7 gives 560.
                        baseAmountInput.setText(MoneyUtils.formateBigDecimal(new BigDecimal(_tempMoney * rate)));//计算需要用到原币金额，所以先设置原币金额
                        if (TextUtils.isEmpty(cnyRate.getText()))
                            return ;
                        double amount = MoneyUtils.formate(new Double(baseAmountInput.getText().toString())); // 原币
                        double cny = accountUtils.parseFormatRateMoney(cnyRate.getText().toString());
                        cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(cny * amount)));
                    }
                }
            });

            /**
             * 人民币汇率
             */
            cnyRate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                AccountUtils accountUtils = AccountUtils.INSTANCE;
                // Copies the amount unchanged when the currency reads "CNY" and baseCurrencyCny is
                // set.
                if (baseCurrencyCny && currencyInput.getText().toString().equals("CNY")) {
                    cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(amountEdit.getMoney())));
                } else if (TextUtils.isEmpty(s.toString())) {
                    cnySum.setText("0");
                } else {
                    double rate = accountUtils.parseFormatRateMoney(s.toString());
                    // 外汇
                    if (!TextUtils.isEmpty(exchangeRateInput.getText())) {
                        double amount = Double.parseDouble(baseAmountInput.getText().toString()); // 原币
                        cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(amount * rate)));
                    } else {
                        if (!currencyMatched) {
                            cnySum.setText("0");
                        } else {
                            double _tempMoney = amountEdit.getMoney();
                            cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(_tempMoney * rate)));
                        }
                    }
                }
                }
            });
            cnySum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These fields are derived, so a click only explains that through a toast.
                    Toast.makeText(getContext(), cnySumLayout.getHint().toString() + "自动计算，不允许修改", Toast.LENGTH_SHORT).show();
                }
            });
            baseAmountInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(), baseAmountLayout.getHint().toString() + "自动计算，不允许修改", Toast.LENGTH_SHORT).show();
                }
            });

            // The tax radios become clickable again when the account already has a rate.
            if (account.getTaxRate() != 0) {
                taxDeductGroup.setClickable(true);
                taxDeductYes.setClickable(true);
                taxDeductNo.setClickable(true);
            }
            // An entry without start data starts with both radios clear.
            if (account.getAccountsStartData() == null) {
                this.taxDeductYes.setChecked(false);
                this.taxDeductNo.setChecked(false);
            } else if (account.getTaxDeduct() != null && account.getTaxDeduct()) {
                this.taxDeductNo.setChecked(false);
                this.taxDeductYes.setChecked(true);
            } else if (account.getTaxDeduct() != null && !account.getTaxDeduct()) {
                this.taxDeductYes.setChecked(false);
                this.taxDeductNo.setChecked(true);
            }
        }else {
            // One shared blocker consumes every touch on these fields.
            TouchBlocker blocker = new TouchBlocker(); //displaying only mode
            descriptionInput.setOnTouchListener(blocker);
            hotelEditText.setOnTouchListener(blocker);
            auditInfoInput.setOnTouchListener(blocker);
            currencyInput.setOnTouchListener(blocker);
            reasonInput.setOnTouchListener(blocker);
            accountsMoneyInput.setOnTouchListener(blocker);
            companyCar.setOnTouchListener(blocker);
            payTypeInput.setOnTouchListener(blocker);
            payAccountEdit.setOnTouchListener(blocker);
            remarkInput.setOnTouchListener(blocker);
            dateInput.setOnTouchListener(blocker);
            rateDateInput.setOnTouchListener(blocker);
            cnyRate.setOnTouchListener(blocker);
            exchangeRateInput.setOnTouchListener(blocker);
            cnySum.setOnTouchListener(blocker);
            baseAmountInput.setOnTouchListener(blocker);
            roadMoneyInput.setOnTouchListener(blocker);
            arrivalEdit.setOnTouchListener(blocker);
            departureEdit.setOnTouchListener(blocker);
            city.setOnTouchListener(blocker);
            startDateEdit.setOnTouchListener(blocker);
            endDateInput.setOnTouchListener(blocker);
            allowancePolicyInput.setOnTouchListener(blocker);
            staffNameEdit.setOnTouchListener(blocker);
            kilometresInput.setOnTouchListener(blocker);
            arrivalCityInput.setOnTouchListener(blocker);
            exceedReasonInput.setOnTouchListener(blocker);
            currencyInput.setOnTouchListener(blocker);
            auditNoteInput.setOnTouchListener(blocker);
            invoiceTypeInput.setOnTouchListener(blocker);
            taxRateInput.setOnTouchListener(blocker);
            exceedReasonInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            attachmentList.setVisibility(View.GONE);
            foodRecyclerView.setVisibility(View.GONE);
            trafficTravellerList.setVisibility(View.GONE);
            trafficNoInput.setOnTouchListener(blocker);
            trafficNoInput.setBackgroundDrawable(null);
            ticketInput.setOnTouchListener(blocker);
            ticketInput.setBackgroundDrawable(null);
            descriptionInput.setBackgroundDrawable(null);
            hotelEditText.setBackgroundDrawable(null);
            auditInfoInput.setBackgroundDrawable(null);
            currencyInput.setBackgroundDrawable(null);
            reasonInput.setBackgroundDrawable(null);
            accountsMoneyInput.setBackgroundDrawable(null);
            companyCar.setBackgroundDrawable(null);
            payTypeInput.setBackgroundDrawable(null);
            payAccountEdit.setBackgroundDrawable(null);
            remarkInput.setBackgroundDrawable(null);
            dateInput.setBackgroundDrawable(null);
            rateDateInput.setBackgroundDrawable(null);
            cnyRate.setBackgroundDrawable(null);
            exchangeRateInput.setBackgroundDrawable(null);
            cnySum.setBackgroundDrawable(null);
            baseAmountInput.setBackgroundDrawable(null);
            roadMoneyInput.setBackgroundDrawable(null);
            arrivalEdit.setBackgroundDrawable(null);
            departureEdit.setBackgroundDrawable(null);
            city.setBackgroundDrawable(null);
            startDateEdit.setBackgroundDrawable(null);
            endDateInput.setBackgroundDrawable(null);
            allowancePolicyInput.setBackgroundDrawable(null);
            invoiceTypeInput.setBackgroundDrawable(null);
            taxRateInput.setBackgroundDrawable(null);
            staffNameEdit.setBackgroundDrawable(null);
            kilometresInput.setBackgroundDrawable(null);
            arrivalCityInput.setBackgroundDrawable(null);
            exceedReasonInput.setBackgroundDrawable(null);
            companyAmountInput.setBackgroundDrawable(null);
            companyAmountResultInput.setBackgroundDrawable(null);
            currency2.setBackgroundDrawable(null);
            currency3Input.setBackgroundDrawable(null);
            payTypeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            payAccountEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            auditInfoInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            departureEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            allowancePolicyInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            invoiceTypeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            taxRateInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            auditNoteInput.setBackgroundDrawable(null);
            subsidyCheckBox.setClickable(false);
            taxDeductYes.setClickable(false);
            taxDeductNo.setClickable(false);
        }

        TextWatcher changeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getActivity() == null) {
                }
            }
        };
        descriptionInput.addTextChangedListener(changeWatcher);
        hotelEditText.addTextChangedListener(changeWatcher);
        auditInfoInput.addTextChangedListener(changeWatcher);
        currencyInput.addTextChangedListener(changeWatcher);
        reasonInput.addTextChangedListener(changeWatcher);
        accountsMoneyInput.addTextChangedListener(changeWatcher);
        companyCar.addTextChangedListener(changeWatcher);
        payTypeInput.addTextChangedListener(changeWatcher);
        payAccountEdit.addTextChangedListener(changeWatcher);
        remarkInput.addTextChangedListener(changeWatcher);
        dateInput.addTextChangedListener(changeWatcher);
        rateDateInput.addTextChangedListener(changeWatcher);
        cnyRate.addTextChangedListener(changeWatcher);
        exchangeRateInput.addTextChangedListener(changeWatcher);
        cnySum.addTextChangedListener(changeWatcher);
        baseAmountInput.addTextChangedListener(changeWatcher);
        auditNoteInput.addTextChangedListener(changeWatcher);
        roadMoneyInput.addTextChangedListener(changeWatcher);
        arrivalEdit.addTextChangedListener(changeWatcher);
        departureEdit.addTextChangedListener(changeWatcher);
        city.addTextChangedListener(changeWatcher);
        startDateEdit.addTextChangedListener(changeWatcher);
        endDateInput.addTextChangedListener(changeWatcher);
        allowancePolicyInput.addTextChangedListener(changeWatcher);
        staffNameEdit.addTextChangedListener(changeWatcher);
        kilometresInput.addTextChangedListener(changeWatcher);
        arrivalCityInput.addTextChangedListener(changeWatcher);
        ticketInput.addTextChangedListener(changeWatcher);
        invoiceTypeInput.addTextChangedListener(changeWatcher);
        taxRateInput.addTextChangedListener(changeWatcher);

        /**
         * 金额变化时，重新计算换算金额、原币金额及人民币金额
         */
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty amount zeroes all three derived fields.
                if (TextUtils.isEmpty(s)) {
                    companyAmountInput.setText("0");
                    baseAmountInput.setText("0");
                    cnySum.setText("0");
                    return;
                }
                AccountUtils accountUtils = AccountUtils.INSTANCE;
                double converted = accountUtils.parseFormatMoney(s.toString());
                // Converts with the cached pair from the entry currency to currency2, for example
                // 100 with a rate of 7 gives 700.0; without a pair the amount is copied.
                if (!currencyInput.getText().toString().equals(currency2.getText().toString())
                        && currencyExchanges != null) {
                    for (CurrencyExchange exchange : currencyExchanges) {
                        if (exchange.getCurrencyF().equals(currencyInput.getText().toString())
                                && exchange.getCurrencyT().equals(currency2.getText().toString())) {
                            converted = CurrencyUtils.multiply(converted, Double.valueOf(exchange.getExchange()));
                            break;
                        }
                    }
                }
                // Setting this text fires the companyAmountInput watcher, which recomputes the
                // final amount.
                companyAmountInput.setText(String.valueOf(converted));

                double amount = accountUtils.parseFormatMoney(s.toString());
                // The base amount follows only while the rate layout is visible; an empty rate
                // gives 0.
                if (rateLayout.getVisibility() == View.VISIBLE) {
                    String rateString = exchangeRateInput.getText().toString();
                    if (!TextUtils.isEmpty(rateString)) {
                        double rate = accountUtils.parseFormatRateMoney(rateString);
                        baseAmountInput.setText(MoneyUtils.formateBigDecimal(new BigDecimal(rate * amount)));
                    } else {
                        baseAmountInput.setText("0");
                    }
                }
                // Stops here unless the second-rate layout is visible.
                if (cnyRateLayout.getVisibility() != View.VISIBLE)
                    return;
                if (baseCurrencyCny && currencyInput.getText().toString().equals("CNY")) {
                    cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(amount)));
                } else if (!TextUtils.isEmpty(cnyRate.getText())) {
                    double rate = accountUtils.parseFormatRateMoney(cnyRate.getText().toString());
                    // 外汇
                    if (!TextUtils.isEmpty(exchangeRateInput.getText())) {
                        double baseAmount = Double.parseDouble(baseAmountInput.getText().toString()); // 原币
                        cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(baseAmount * rate)));
                    } else if (!currencyMatched) {
                        cnySum.setText("0");
                    } else {
                        double _tempMoney = amountEdit.getMoney();
                        cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(_tempMoney * rate)));
                    }
                } else {
                    cnySum.setText("0");
                }
            }
        });
        // Attached after the generic watchers, so it runs after them on each change.
        taxRateInput.addTextChangedListener(new PercentDoubeChangeListener(taxRateInput, getActivity()));

        /**
         * 换算金额变化时，按公司汇率计算公司币种金额
         */
        companyAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The result is the amount times the company rate for currency2, or the amount
                // itself when no rate is configured; empty input gives 0.
                if (TextUtils.isEmpty(s)) {
                    companyAmountResultInput.setText("0");
                } else {
                    double amount = AccountUtils.INSTANCE.parseFormatMoney(s.toString());
                    CompanyExchangeRate companyExchangeRate = PreferenceUtils.getInstance(getActivity())
                            .getCompanyExchangeRate(currency2.getText().toString(), account.getCompanyId());
                    double companyAmount = companyExchangeRate != null
                            ? CurrencyUtils.multiply(amount, companyExchangeRate.getRate()) : amount;
                    companyAmountResultInput.setText(String.valueOf(companyAmount));
                }
            }
        });

        if (!TextUtils.isEmpty(account.getInvoiceIdV2())) {
            account.setInvoiceIdV2(account.getInvoiceIdV2());
            if (!TextUtils.isEmpty(account.getDepartDepthPath())) {
                account.setDepartDepthPath(account.getDepartDepthPath());
            }
            if (!TextUtils.isEmpty(account.getDepthPath())) {
                account.setDepthPath(account.getDepthPath());
            }
            // Entries with an invoiceIdV2 show their stored audit info in the seat field, or clear
            // it.
            if (!TextUtils.isEmpty(account.getAuditInfo())) {
                auditInfoInput.setText(account.getAuditInfo());
            } else {
                auditInfoInput.setText("");
            }
        }

        // 来自订单或发票的记账不允许修改金额、币种等
        if (!TextUtils.isEmpty(account.getOid()) || !TextUtils.isEmpty(account.getInvoiceId())) {
            payTypeInput.setOnTouchListener(new TouchBlocker());
            payAccountEdit.setOnTouchListener(new TouchBlocker());
            dateInput.setOnTouchListener(new TouchBlocker());
            rateDateInput.setOnTouchListener(new TouchBlocker());
            amountEdit.setEnabled(false);
            currencyInput.setEnabled(false);
            companyAmountInput.setEnabled(false);
            currency2.setEnabled(false);
            taxDeductGroup.setClickable(false);
            invoiceTypeLayout.setVisibility(View.GONE);
            // Hotel entries still show their tax rate as a whole percent when it is not zero.
            if (account.getAccountsType() == Constant.AccountType.HOTEL) {
                taxRateLayout.setVisibility(View.VISIBLE);
                if (account.getTaxRate() != 0) {
                    int percent = (int) (account.getTaxRate() * 100.0);
                    taxRateInput.setText(percent + "%");
                }
            } else {
                taxRateLayout.setVisibility(View.GONE);
            }
            ArrayList<PayAccount> payAccounts = PreferenceUtils.getInstance(getActivity()).getPayAccount(account.getCompanyId());
            if (!CommonUtils.INSTANCE.isListEmpty(payAccounts)) {
                for (PayAccount payAccount : payAccounts) {
                    // The pay account name is taken from the cached list; with several matches the
                    // last one wins.
                    if (payAccount.getPackageId().equals(account.getPackageId())) {
                        payAccountEdit.setText(payAccount.getName());
                    }
                }
            }
        }

        subsidyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the label colour in step with validateAccount's agreement check.
                agreementLabel.setTextColor(isChecked ? Color.BLACK : Color.RED);
            }
        });

        attachmentAdapter.setListener(new AttachmentAdapter.OnAttachmentListener() {
            @Override
            public void onAddClick() {
                PopMenuUtil.showPopMenu(getActivity(), R.layout.dialog_comment_choose_attachment, contentView,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.tv_dialog_choose_cancell:
                                        PopMenuUtil.dismissPopMenu();
                                        return;
                                    case R.id.tv_dialog_choose_gallery: {
                                        PopMenuUtil.dismissPopMenu();
                                        int maxAttachments = companyInfo != null ? companyInfo.getAccountMaxAttachments().intValue() : 0;
                                        // Asks for at most the remaining slots, for example 2 when
                                        // the limit is 5 and 3 are attached.
                                        getTakePhoto().onPickMultiple(maxAttachments - attachments.size());
                                        return;
                                    }
                                    case R.id.tv_dialog_choose_photograph: {
                                        PopMenuUtil.dismissPopMenu();
                                        // The photo goes to a timestamped file in an sscl folder
                                        // under external storage; the name is remembered so
                                        // takeSuccess can find the file.
                                        currentPhotoName = System.currentTimeMillis() + ".jpg";
                                        File file = new File(Environment.getExternalStorageDirectory(), "/sscl/" + currentPhotoName);
                                        if (!file.getParentFile().exists()) {
                                            file.getParentFile().mkdirs();
                                        }
                                        Uri uri = Uri.fromFile(file);
                                        getTakePhoto().onPickFromCapture(uri);
                                        return;
                                    }
                                    default:
                                        return;
                                }
                            }
                        }, new int[]{R.id.tv_dialog_choose_photograph,
                                R.id.tv_dialog_choose_gallery,
                                R.id.tv_dialog_choose_cancell});
            }

            @Override
            public void onDeleteClick(int position) {
                // Removes from the shared list and redraws the grid.
                attachments.remove(position);
                attachmentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onImageClick(int position) {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                intent.putExtra("start_type", 0);
                // The attachment itself is passed to PhotoViewActivity.
                intent.putExtra("simple_data", (Serializable) attachments.get(position));
                startActivity(intent);
            }
        });
    }


    private void setupFormFields() {
        // Switches a hotel entry to the foreign layout: tax rate, invoice type, the multi-currency
        // block and the quick-pick row are hidden, and the conversion fields shown.
        taxRateLayout.setVisibility(View.GONE);

        currencyLayout.setVisibility(View.GONE);

        invoiceTypeLayout.setVisibility(View.GONE);
        hotelTravellerList.setVisibility(View.GONE);

        rateDateLayout.setVisibility(View.VISIBLE);
        cnySumLayout.setVisibility(View.VISIBLE);
        cnySumLayout.setHint(getString(R.string.cny_currency_sum));

        // With a policy, the hints name the policy currency and the values stay for the watchers
        // to compute.
        if (accountPolicy != null) {
            rateLayout.setVisibility(View.VISIBLE);
            baseAmountLayout.setVisibility(View.VISIBLE);
            cnyRateLayout.setVisibility(View.VISIBLE);
            rateLayout.setHint(getString(R.string.norm_rate, currencyInput.getText(), accountPolicy.getCurrency()));
            baseAmountLayout.setHint(getString(R.string.norm_currency_sum, currencyInput.getText(), accountPolicy.getCurrency()));
            cnyRateLayout.setHint(getString(R.string.cny_currency_rate, accountPolicy.getCurrency()));
        } else if (account != null) {
            rateLayout.setVisibility(View.VISIBLE);
            baseAmountLayout.setVisibility(View.VISIBLE);
            cnyRateLayout.setVisibility(View.VISIBLE);
            rateLayout.setHint(getString(R.string.norm_rate, account.getCurrency(), account.getCurrency2()));
            baseAmountLayout.setHint(getString(R.string.norm_currency_sum, account.getCurrency(), account.getCurrency2()));
            cnyRateLayout.setHint(getString(R.string.cny_currency_rate, account.getCurrency2()));

            exchangeRateInput.setText(MoneyUtils.formateRate(account.getExchangeRate()));
            cnyRate.setText(MoneyUtils.formateRate(account.getExchangeRate2()));
            baseAmountInput.setText(MoneyUtils.formateBigDecimal(new BigDecimal(account.getAccountsSumMoney2())));
            cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(account.getAccountsSumMoney3())));
        }

        // A stored rate time is shown; otherwise today's date is used.
        String timeOfExchangeRate = account.getTimeOfExchangeRate();
        if (!TextUtils.isEmpty(timeOfExchangeRate)) {
            String date = DateUtils.getRateDateDate(account.getTimeOfExchangeRate());
            rateDateInput.setText(date);
        } else {
            //取当前日期
            long time = System.currentTimeMillis();
            rateDateInput.setText(DateUtils.getLongAccountExchangeDate(time));
        }
    }

    /**
     * saves new or local accounts to the server, otherwise returns the account
     * to the caller or updates it
     */
    private void submit() {
        // The && binds before the ||: editMode 0, or editMode 1 with an id from validateAccount
        // (starting "account_"), creates the entry on the server.
        if (editMode == 0 || editMode == 1 && !TextUtils.isEmpty(account.getAccountsId()) && account.getAccountsId().startsWith("account_")) {
            saveAccount();
        } else {
            // A non-zero mode returns the account to the caller with start_type 0 and posts
            // AccountEvent 1, with no server call.
            if (mode != 0 && account != null) {
                Intent accountIntent = new Intent();
                accountIntent.putExtra("delivery_entity", account);
                accountIntent.putExtra("start_type", 0);
                getActivity().setResult(Activity.RESULT_OK, accountIntent);
                getActivity().finish();
                EventBus.getDefault().post(new AccountEvent(account, 1));
            } else {
                // editMode -1 returns the entry locally; other modes update it on the server.
                if (editMode == -1) {
                    finishWithAccount();
                } else {
                    updateAccount();
                }
            }
        }
    }

    /**
     * save new account to server
     */
    private void saveAccount() {
        // Local files are uploaded as "files" parts, while remote attachments stay in
        // fileRepertories; the local list shadows the field on purpose.
        List<MultipartBody.Part> files = new ArrayList<>();
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Attachment attachment : this.attachments) {
            if (attachment.isLocalFile()) {
                File file = new File(attachment.getUrl());
                // Each local image is compressed with 500 and 500 before upload.
                ImageUtil.compressBmpToFile(file, 500, 500);//压缩
                RequestBody photoRequestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody.Part files2 = MultipartBody.Part.createFormData("files", file.getName(), photoRequestBody);
                files.add(files2);
            } else {
                attachments.add(attachment);
            }
        }
        account.setFileRepertories(attachments);

        JSONObject root = new JSONObject();
        // The account is sent as JSON under the "account" key alongside the files.
        root.put("account", JSONObject.toJSON(account));
        Subscription subscription = NetUtils.getInstance(getActivity()).getRetrofit().create(AccountService.class).save(files, root)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(handler, getActivity()) {
                    @Override
                    protected String getRequestString() {
                        return getString(R.string.message_saving);
                    }

                    @Override
                    protected void onLogicError(int errcode, String msg, JsonElement value) {
                        // Error 2007 ends the loading state and shows the not-found message; other
                        // errors go to the default handler.
                        if (errcode == 2007) {
                            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            Toast.makeText(getActivity(), R.string.account_not_found, Toast.LENGTH_SHORT).show();
                        } else {
                            super.onLogicError(errcode, msg, value);
                        }
                    }


                    @Override
                    protected void onSuccess(JsonElement jsonObject) {
                        // The server copy replaces the account before it is returned with
                        // start_type 0 and AccountEvent 0.
                        account = gson.fromJson(jsonObject, Account.class);
                        Intent accountIntent = new Intent();
                        accountIntent.putExtra("delivery_entity", account);
                        accountIntent.putExtra("start_type", 0);
                        getActivity().setResult(Activity.RESULT_OK, accountIntent);
                        getActivity().finish();
                        EventBus.getDefault().post(new AccountEvent(account, 0));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * update
     */
    private void updateAccount() {
        // Builds the same upload as saveAccount but sends it to update with the entry id.
        List<MultipartBody.Part> files = new ArrayList<>();
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Attachment attachment : this.attachments) {
            if (attachment.isLocalFile()) {
                File file = new File(attachment.getUrl());
                ImageUtil.compressBmpToFile(file, 500, 500);//压缩
                RequestBody photoRequestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody.Part files2 = MultipartBody.Part.createFormData("files", file.getName(), photoRequestBody);
                files.add(files2);
            } else {
                attachments.add(attachment);
            }
        }
        account.setFileRepertories(attachments);

        JSONObject root = new JSONObject();
        root.put("account", JSONObject.toJSON(account));
        Subscription subscription = NetUtils.getInstance(getActivity()).getRetrofit().create(AccountService.class).update(account.getAccountsId(), files, root)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(handler, getActivity()) {
                    @Override
                    protected String getRequestString() {
                        return getString(R.string.message_updating);
                    }

                    @Override
                    protected void onLogicError(int errcode, String msg, JsonElement value) {
                        if (errcode == 2007) {
                            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            Toast.makeText(getActivity(), R.string.account_not_found, Toast.LENGTH_SHORT).show();
                        } else {
                            super.onLogicError(errcode, msg, value);
                        }
                    }

                    @Override
                    protected void onSuccess(JsonElement jsonObject) {
                        account = gson.fromJson(jsonObject, Account.class);

                        Intent accountIntent = new Intent();
                        accountIntent.putExtra("delivery_entity", account);
                        // An update returns start_type 1 and posts AccountEvent 1.
                        accountIntent.putExtra("start_type", 1);
                        getActivity().setResult(Activity.RESULT_OK, accountIntent);
                        getActivity().finish();
                        EventBus.getDefault().post(new AccountEvent(account, 1));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * finish this activity and return result
     */
    private void finishWithAccount() {
        // Returns the account unchanged with start_type 1, without any server call.
        Intent accountIntent = new Intent();
        accountIntent.putExtra("delivery_entity", account);
        accountIntent.putExtra("start_type", 1);
        getActivity().setResult(Activity.RESULT_OK, accountIntent);
        getActivity().finish();
        EventBus.getDefault().post(new AccountEvent(account, 1));
    }

    private void deleteAccount() {
        // Deletes by entry id; success returns the account with start_type 4 and AccountEvent 4.
        Subscription subscription = NetUtils.getInstance(getActivity()).getRetrofit().create(AccountService.class).delete(account.getAccountsId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(handler, getActivity()) {
                    @Override
                    protected String getRequestString() {
                        return getString(R.string.message_deleting);
                    }

                    @Override
                    protected void onLogicError(int errcode, String msg, JsonElement value) {
                        if (errcode == 2007) {
                            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            Toast.makeText(getActivity(), R.string.account_not_found, Toast.LENGTH_SHORT).show();
                        } else {
                            super.onLogicError(errcode, msg, value);
                        }
                    }

                    @Override
                    protected void onSuccess(JsonElement jsonObject) {
                        Intent accountIntent = new Intent();
                        accountIntent.putExtra("delivery_entity", account);
                        accountIntent.putExtra("start_type", 4);
                        getActivity().setResult(Activity.RESULT_OK, accountIntent);
                        getActivity().finish();
                        EventBus.getDefault().post(new AccountEvent(account, 4));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Same result as deleteAccount's success, without a server call; used for editMode -1.
     */
    @Deprecated
    private void finishAfterDelete() {
        Intent accountIntent = new Intent();
        accountIntent.putExtra("delivery_entity", account);
        accountIntent.putExtra("start_type", 4);
        getActivity().setResult(Activity.RESULT_OK, accountIntent);
        getActivity().finish();
        EventBus.getDefault().post(new AccountEvent(account, 4));
    }

    /**
     * clear the fields which isn't available now
     */
    private void clearHiddenFields() {
        // Only new entries are reset. The host amount is set to "0", which fires the amount
        // watcher and zeroes the derived fields.
        if (editMode == 0) {
            if (!TextUtils.isEmpty(account.getAccountsId()))
                account.setAccountsId("");

            ((AccountCalculatorActivityReplace) getActivity()).sumEditText.setText("0");
            // The amount is read after the reset, so it stores 0.
            account.setAccountsSumMoney(amountEdit.getMoney());//将底部计算值放进去
            if (remarkLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsRemarks())) //remark
                account.setAccountsRemarks("");

            if (roadMoneyLayout.getVisibility() == View.VISIBLE && account.getRoadMoney() > 0) //road money
                account.setRoadMoney(Double.valueOf("0"));

            if (auditNoteLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAuditInfo()))
                account.setAuditInfo("");

            if (reasonLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsDescription()))
                account.setAccountsDescription("");

            if (descriptionLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsDescription()))
                account.setAccountsDescription("");

            if (arrivalLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsEndData())) {
                account.setAccountsEndData("");
                if (account.getAccountsType() != Constant.AccountType.PENSONAL_CAR) {
                    account.setCity("");
                }
            }

            // The currency is cleared whether or not its widget is visible.
            if (!TextUtils.isEmpty(account.getCurrency()))
                account.setCurrency("");

            if (companyCarLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAuditInfo())) {
                account.setAuditInfo("");
            }

            if (dateLayout.getVisibility() == View.VISIBLE && account.getAccountDate() != null && !TextUtils.isEmpty(account.getAccountDate()) && DateUtils.getLongTime(account.getAccountDate()) > 0) {
                account.setAccountDate("");
            }
            if (departureLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsStartData())) {
                account.setAccountsStartData("");
            }
            if (cityLayout.getVisibility() == View.VISIBLE && (!TextUtils.isEmpty(account.getCity()) || !TextUtils.isEmpty(account.getDepthPath()))) {
                account.setCity("");
            }

            if (arrivalCityLayout.getVisibility() == View.VISIBLE && (!TextUtils.isEmpty(account.getCity()) || !TextUtils.isEmpty(account.getDepthPath()))) {
                account.setCity("");
            }

            if (startDateLayout.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(account.getAccountsStartData())) {
                    account.setAccountsStartData("");
                }
                if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                    account.setAccountDate("");
                }
            }

            if (endDateLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(endDateInput.getText())) {
                account.setAccountsEndData("");
                if (account.getAccountsType() == Constant.AccountType.HOTEL) {
                    account.setAccountDate("");
                }
            }

            if (kilometresLayout.getVisibility() == View.VISIBLE && account.getAccountsKilometres() > 0) {
                account.setAccountsKilometres(0);
            }

            if (accountsMoneyLayout.getVisibility() == View.VISIBLE && account.getAccountsMoney() > 0) {
                account.setAccountsMoney(Double.valueOf(accountsMoneyInput.getText().toString()));
            }

            if (hotelNameLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsDescription())) {
                account.setAccountsDescription("");
            }
            //multicurrency
            if (multiCurrency) {
                // Both branches clear the same currency fields and amounts.
                account.setCurrency2("");
                account.setCurrency3("");
                account.setAccountsSumMoney2(0);
                account.setExchangeRate(0);
                account.setExchangeRate2(0);
                account.setAccountsSumMoney3(0);
            } else {
                account.setCurrency2("");
                account.setAccountsSumMoney2(0);
                account.setExchangeRate(0);
                //第三币
                account.setCurrency3("");
                account.setAccountsSumMoney3(0);
                account.setExchangeRate2(0);

            }
            if (accountPolicy != null) {
                if (AccountUtils.INSTANCE.isAllowance(accountPolicy.getAccountsType())) {
                    // An allowance policy also resets the account type to 0.
                    account.setAccountsType(0);
                }
                account.setAccountPolicyId("");
            }

            if (exceedReasonLayout.getVisibility() == View.VISIBLE) {
                //当有selector的时候才有超标原因
                if (exceedReasonAdapter != null)
                    account.setExceedReasonId(null);
            }
            if (payTypeLayout.getVisibility() == View.VISIBLE) {
                account.setCorpAccounts(false);
                account.setCorpAccountsNum("");
            }
            if (auditInfoLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAuditInfo())) {
                account.setAuditInfo("");
            }

        }
    }

    private void fillStaff() {
        // Runs only when a current company exists, since its staff is read without a null check.
        AccountCustomer accountCustomer;
        if (CommonUtils.INSTANCE.isListEmpty(account.getCustomerList())) {
            accountCustomer = null;
        } else {
            accountCustomer = account.getCustomerList().get(0);
        }
        StaffInfo staffInfo = PreferenceUtils.getInstance(getActivity()).getCurrentCompany().getStaff();
        if (null != accountCustomer) {
            // An exception customer shows the traveller's name but is filed under the current
            // staff.
            if (accountCustomer.isException()) {//异常
                Traveller traveller = accountCustomer.getTraveller();
                staffNameEdit.setText(traveller.getName());
                account.setStaffId(staffInfo.getStaffId());
                setStaffInfo(staffInfo);
                return;
            }

            // A customer who is the current staff uses the cached profile.
            if (accountCustomer.getStaffId().equals(staffInfo.getStaffId())) {
                staffNameEdit.setText(staffInfo.getStaffUserName());
                account.setStaffId(staffInfo.getStaffId());
                setStaffInfo(staffInfo);
                return;
            }
        } else {
            // An entry with no customer and no staff id is assigned to the current staff, who
            // becomes its customer.
            if (TextUtils.isEmpty(account.getStaffId())) {
                account.setStaffId(staffInfo.getStaffId());
                staffNameEdit.setText(staffInfo.getStaffUserName());
                AccountUtils.INSTANCE.setCustomer(account, staffInfo);
                setStaffInfo(staffInfo);
                return;
            }
            // Order entries without a customer show the current staff.
            if (!TextUtils.isEmpty(account.getOid()) && staffInfo != null) {
                staffNameEdit.setText(staffInfo.getStaffUserName());
                setStaffInfo(staffInfo);
                return;
            }

        }

        //otherwise look up the staff by the account's staff id
        loadStaff(account.getStaffId());
    }


    /**
     * Computes the pre-tax total of the account from the tax rate configured for its account type.
     */
    private void updatePreTaxTotal() {
        // Configured account types are indexed by type code.
        List<AccountType> accountsType = PreferenceUtils.getInstance(getActivity()).getAccountsType();
        SparseArray<AccountType> accountTypeSparseArray = new SparseArray<>();
        for (int i = 0, len = accountsType.size(); i < len; i++) {
            AccountType type = accountsType.get(i);
            accountTypeSparseArray.put(type.getType(), accountsType.get(i));
        }
        // Entries from an order or invoice keep their pre-tax total.
        if (accountsType == null || accountsType.size() <= 0 || !TextUtils.isEmpty(account.getOid()) || !TextUtils.isEmpty(account.getInvoiceId())) {
            return;
        }
        // Only entries whose depthPath starts with "0", and whose departDepthPath is empty or also
        // starts with "0", are recomputed.
        if (TextUtils.isEmpty(account.getDepthPath()) || !account.getDepthPath().startsWith("0")) {
            return;
        }
        if (TextUtils.isEmpty(account.getDepartDepthPath()) || (!TextUtils.isEmpty(account.getDepartDepthPath()) && account.getDepartDepthPath().startsWith("0"))) {
            double preTaxTotal;
            if (account.getAccountsType() == Constant.AccountType.PLANE) {
                AccountType type = accountTypeSparseArray.get(Constant.AccountType.PLANE);
                // A missing or zero configured rate leaves the flight's totals as they are.
                if (type == null || type.getTaxRate() == 0) return;
                // For this invoice type the account keeps its own rate; the divisor below uses the
                // configured rate in every case.
                if ("航空电子发票".equals(account.getInvoiceType())) {
                    account.setTaxRate(account.getTaxRate());
                } else {
                    account.setTaxRate(type.getTaxRate());
                }
                // Only fare, fuel tax and change fee are taxed: 1000 plus 50 plus 40 over 1.09
                // gives 1000, plus a flight tax of 50 and other charges of 0 gives 1050.
                preTaxTotal = (account.getNetPrice() + account.getFlightOilTax() + account.getAlteration()) / (1 + type.getTaxRate()) +
                        account.getFlightTax() + account.getOtherPrice();
                account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
            } else if (account.getAccountsType() == Constant.AccountType.TRAIN) {
                AccountType type = accountTypeSparseArray.get(Constant.AccountType.TRAIN);
                if (type == null || type.getTaxRate() == 0) return;
                account.setTaxRate(type.getTaxRate());
                // Only the net price is taxed; service fee and change fee are added afterwards.
                preTaxTotal = (account.getNetPrice()) / (1 + type.getTaxRate()) + account.getService() + account.getAlteration();
                account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
            } else if (account.getAccountsType() == Constant.AccountType.HOTEL) { //差补
                // Corporate hotel entries are skipped.
                if (account.isCorpAccounts()) return;  //企业支付的不需要计算
                // The rate is read from the field: "6%" gives 0.06, so 106 becomes 100.
                String s = taxRateInput.getText().toString().replaceAll("%", "");
                if (!TextUtils.isEmpty(s)) {
                    BigDecimal taxRate = new BigDecimal(s).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
                    account.setTaxRate(taxRate.doubleValue());
                } else {
                    account.setTaxRate(0.0);
                }
                double sumMoney = account.getAccountsSumMoney3();
                preTaxTotal = sumMoney / (1 + account.getTaxRate());
                account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
            } else {
                // COACH or SHIP with No chosen: rate 0 and the pre-tax total equals the full
                // amount.
                if ((account.getAccountsType() == Constant.AccountType.COACH || account.getAccountsType() == Constant.AccountType.SHIP) &&
                        (account.getTaxDeduct() != null && !account.getTaxDeduct())) {
                    account.setTaxRate(0.0);
                    account.setPreTaxTotal(account.getAccountsSumMoney3());
                } else {
                    AccountType type = accountTypeSparseArray.get(account.getAccountsType());
                    // A missing or zero configured rate, or taxDeduct not true, gives rate 0 and
                    // the full amount.
                    if (type == null || type.getTaxRate() == null || type.getTaxRate() == 0 ||
                            (account.getTaxDeduct() == null || !account.getTaxDeduct())) {
                        account.setTaxRate(0.0);
                        double sumMoney = account.getAccountsSumMoney3();
                        preTaxTotal = sumMoney / (1 + account.getTaxRate());
                        account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
                        return;
                    }
                    account.setTaxRate(type.getTaxRate());
                    double sumMoney = account.getAccountsSumMoney3();
                    // Otherwise the amount is divided by one plus the configured rate.
                    preTaxTotal = sumMoney / (1 + type.getTaxRate());
                    account.setPreTaxTotal(MoneyUtils.formate(preTaxTotal));
                }
            }
        }
    }

    private void loadPolicyList() {
        // The true flag asks for the allowance policy list, scoped by the staff's reimburse policy
        // id and the city package.
        policyList = CacheDatabaseHelper.getInstance(getActivity()).getAccountPolicies(account.getAccountsType(),
                staff == null ? "" : staff.getReimbursePolicyId(), accountJson, true);
        // An empty list clears the policy and text, loads a rate of 1 for the entry currency, and
        // lets the user type the amount.
        if (CommonUtils.INSTANCE.isListEmpty(policyList)) {
            accountPolicy = null;
            allowancePolicyInput.setText("");
            loadExchangeRate(account.getCurrency(), account.getCurrency());
            amountEdit.setEnabled(true);
        }
    }

    private void selectPolicy() {
        ArrayList<com.obdevo.nortavel.company.policy.AccountsPolicy> allPolicy =
                CacheDatabaseHelper.getInstance(getActivity()).getAccountPolicies(account.getAccountsType(),
                        staff == null ? "" : staff.getReimbursePolicyId(), accountJson);
        // No policy means a rate of 1 for the entry currency.
        if (CommonUtils.INSTANCE.isListEmpty(allPolicy)) {
            accountPolicy = null;
            loadExchangeRate(account.getCurrency(), account.getCurrency());
        } else {
            // The first policy is used, and the rate is loaded from the entry currency to the
            // policy currency.
            accountPolicy = allPolicy.get(0);
            loadExchangeRate(account.getCurrency(), accountPolicy.getCurrency());
        }

    }


    private boolean isCityPackageMatched() {
        List<String> cityPackageIds = new ArrayList<>(7);
        // Without city packages any policy matches.
        if (!CommonUtils.INSTANCE.isListEmpty(cityList)) {
            for (com.obdevo.nortavel.company.model.CityPackage cityPackage : cityList) {
                // With no policy each package is skipped and the result is true.
                if (accountPolicy == null) {
                    continue;
                }
                if (TextUtils.isEmpty(cityPackage.getCityPackageId()) || null == cityPackage.getAccountTypes()) continue;
                for (int type : cityPackage.getAccountTypes()) {
                    // Gathers the packages that list the policy's type and matches the policy's
                    // package id against them.
                    if (type == accountPolicy.getAccountsType()) cityPackageIds.add(cityPackage.getCityPackageId());
                }
            }
            return accountPolicy == null || cityPackageIds.contains(accountPolicy.getCityPackageId());
        } else {
            return true;
        }
    }

    /******************************************************************补贴相关Start******************************************/
    private void updateAllowance() {
        // Non-allowance types and missing policies keep the typed amount.
        if (!AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
            return;
        }
        if (null == accountPolicy) {
            return;
        }

        String unitType = accountPolicy.getUnitType();
        switch (unitType) {
            // "ONCE" pays the policy value once; any other unit pays value times
            // DateUtils.getCalendarDay, for example 3 days at 100 give 300.
            case "ONCE":
                account.setAccountsSumMoney(accountPolicy.getValue());
                break;
            default: {
                long startDate, endDate;
                // The stored start and end are used when present; otherwise the field text is
                // parsed.
                if (TextUtils.isEmpty(account.getAccountsStartData())) {
                    startDate = DateUtils.getShortTime(startDateEdit.getText().toString());
                } else {
                    startDate = Long.valueOf(account.getAccountsStartData());
                }
                if (TextUtils.isEmpty(account.getAccountsEndData())) {
                    endDate = DateUtils.getShortTime(endDateInput.getText().toString());
                } else {
                    endDate = Long.valueOf(account.getAccountsEndData());
                }
                // An end before the start leaves the amount as it was.
                if (endDate >= startDate) {
                    int day = DateUtils.getCalendarDay(startDate, endDate);
                    account.setAccountsSumMoney(CurrencyUtils.multiply(day, accountPolicy.getValue()));
                }
            }
        }
        // A non-null, non-zero maximum caps the shown amount: 300 against a maximum of 250 shows
        // 250.
        amountEdit.setText(AccountUtils.INSTANCE.getFormatMoney((null != accountPolicy.getMaxStandard()) && (0.0D != accountPolicy.getMaxStandard()) && (account.getAccountsSumMoney() > accountPolicy.getMaxStandard()) ? accountPolicy.getMaxStandard() : account.getAccountsSumMoney()));
        // The second amount uses exchangeRate and the third exchangeRate2, the rates
        // setCurrencyInfo stored.
        account.setAccountsSumMoney2(CurrencyUtils.multiply(account.getAccountsSumMoney() * account.getExchangeRate()));
        companyAmountInput.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney2()));
        account.setAccountsSumMoney3(CurrencyUtils.multiply(account.getAccountsSumMoney2() * account.getExchangeRate2()));
        companyAmountResultInput.setText(AccountUtils.INSTANCE.getFormatMoney(account.getAccountsSumMoney3()));

    }
    /******************************************************************补贴相关End******************************************/

    private void showPayAccountPopup() {
        // Uses the cached list when there is one; otherwise fetches it, caches it and shows the
        // popup when the reply arrives.
        ArrayList<com.obdevo.nortavel.account.model.PayAccount> accountList =
                PreferenceUtils.getInstance(getActivity()).getPayAccount(account.getCompanyId());

        if (CommonUtils.INSTANCE.isListEmpty(accountList)) {
            subscriptions.add(NetUtils.getInstance(getActivity()).getPayAccount(account.getCompanyId(), new NetHandleSubscriber(handler, getActivity()) {

                @Override
                public void onError(Throwable e) {
                    // A failed request disables the field, so validateAccount stops requiring it.
                    super.onError(e);
                    payAccountEdit.setEnabled(false);
                }

                @Override
                protected void onLogicError(int errCode, String msg, JsonElement data) {
                    // 1001 and 2007 end the loading state and show their own messages; other codes
                    // use the default handling.
                    switch (errCode) {
                        case 1001:
                            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            Toast.makeText(getActivity(), R.string.no_permission_search_comany_account, Toast.LENGTH_SHORT).show();
                            break;
                        case 2007:
                            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            Toast.makeText(getActivity(), R.string.no_available_company_pay_account, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            super.onLogicError(errCode, msg, data);
                            break;
                    }

                }

                @Override
                protected void onSuccess(JsonElement data) {
                    ArrayList<com.obdevo.nortavel.account.model.PayAccount> accountList = gson.fromJson(data, new TypeToken<ArrayList<com.obdevo.nortavel.account.model.PayAccount>>() {
                    }.getType());
                    Iterator<com.obdevo.nortavel.account.model.PayAccount> iterator = accountList.iterator();
                    // Disabled or non-selectable accounts are removed before display.
                    while (iterator.hasNext()) {
                        com.obdevo.nortavel.account.model.PayAccount payAccount = iterator.next();
                        if (!payAccount.isEnable() || !payAccount.isSelectable()) {
                            iterator.remove();
                        }
                    }
                    payAccountPopup = new ListPopupWindow(getActivity());
                    final OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(getActivity(), accountList);
                    payAccountPopup.setVerticalOffset(-getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small));
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_login, null);
                    payAccountPopup.setBackgroundDrawable(drawable);
                    payAccountPopup.setAdapter(adapter);
                    payAccountPopup.setAnchorView(payAccountEdit);
                    payAccountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                             @Override
                                                             public void onDismiss() {
                                                                 // Closing the popup marks the field when nothing was
                                                                 // chosen.
                                                                 if (TextUtils.isEmpty(payAccountEdit.getText())) {
                                                                     payAccountLayout.setError(" ");
                                                                 } else {
                                                                     payAccountLayout.setError("");
                                                                 }
                                                             }
                                                         }
                    );
                    payAccountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            com.obdevo.nortavel.account.model.PayAccount item = adapter.getOption(position);
                            // The choice stores both packageId and the account number.
                            account.setPackageId(item.getPackageId());
                            account.setCorpAccountsNum(item.getAccount());
                            payAccountEdit.setText(item.getName());
                            payAccountPopup.dismiss();
                        }
                    });
                    payAccountPopup.show();

                    // The filtered list is cached per company for the next use.
                    PreferenceUtils.getInstance(getActivity()).setPayAccount(account.getCompanyId(), accountList);
                }
            }));
        } else {
            payAccountPopup = new ListPopupWindow(getActivity());
            Iterator<com.obdevo.nortavel.account.model.PayAccount> iterator = accountList.iterator();
            while (iterator.hasNext()) {
                com.obdevo.nortavel.account.model.PayAccount payAccount = iterator.next();
                // The cached list is filtered in place before display.
                if (!payAccount.isEnable() || !payAccount.isSelectable()) {
                    iterator.remove();
                }
            }
            final OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(getActivity(), accountList);
            payAccountPopup.setVerticalOffset(-getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small));
            Drawable drawable;
            drawable = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.selector_login, null);
            payAccountPopup.setBackgroundDrawable(drawable);
            payAccountPopup.setAdapter(adapter);
            payAccountPopup.setAnchorView(payAccountEdit);
            payAccountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    com.obdevo.nortavel.account.model.PayAccount item = adapter.getOption(position);
                    // Disabled accounts were filtered out above, so this branch mainly guards the
                    // popup.
                    if (item.isEnable()) {
                        account.setPackageId(item.getPackageId());
                        account.setCorpAccountsNum(item.getAccount());
                        payAccountEdit.setText(item.getName());
                    } else {
                        Toast.makeText(getActivity(), R.string.user_account_disable, Toast.LENGTH_SHORT).show();
                    }
                    payAccountPopup.dismiss();
                }
            });
            payAccountPopup.show();
        }
    }

    @Override
    protected void createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_account_edit, container, false);
        setHasOptionsMenu(true);
        Bundle arg = getArguments();
        // Missing arguments fall back to editMode 0.
        editMode = arg.getInt("start_type", 0);
        applyItems = (ArrayList<com.obdevo.nortavel.applyFor.model.Traveller>) arg.getSerializable("not_simple_data");
        businessPurpose = (com.obdevo.nortavel.company.config.BusinessPurpose) arg.getSerializable("businessPurpose");
        account = (Account) arg.getSerializable("delivery_entity");
        assert account != null;
        // editMode 2 is the only read-only mode.
        editable = editMode != 2;
        // Entries missing currency2 or currency3 start with both equal to the entry currency and
        // both amounts equal to the entry amount.
        if (TextUtils.isEmpty(account.getCurrency2()) || TextUtils.isEmpty(account.getCurrency3())) {
            account.setCurrency2(account.getCurrency());
            account.setAccountsSumMoney2(account.getAccountsSumMoney());
            account.setCurrency3(account.getCurrency());
            account.setAccountsSumMoney3(account.getAccountsSumMoney());
        }
        mode = arg.getInt("REIMBURSE_TYPE");
        // Created before the setup calls so validateAccount can fill it.
        trainAccount = new TrainAccount();

        // These four calls must stay in this order: views, then visibility, then values, then
        // listeners.
        initViews();

        updateFieldVisibility();

        fillData();

        bindListeners();
    }

    @Override
    public boolean dismissOpenPopup() {
        // Closes the first open popup and returns true; each call closes at most one.
        if (activePopup != null && activePopup.isShowing()) {
            activePopup.dismiss();
            return true;
        } else if (payAccountPopup != null && payAccountPopup.isShowing()) {
            payAccountPopup.dismiss();
            return true;
        } else if (departPopup != null && departPopup.isShowing()) {
            departPopup.dismiss();
            return true;
        } else if (invoiceTypePopup != null && invoiceTypePopup.isShowing()) {
            invoiceTypePopup.dismiss();
            return true;
        }else if (invoiceTypePopup != null && invoiceTypePopup.isShowing()) {
            invoiceTypePopup.dismiss();
            return true;
        } else if (cityPopup != null && cityPopup.isShowing()) {
            cityPopup.dismiss();
            return true;
        } else if (currencyPopup != null && currencyPopup.isShowing()) {
            currencyPopup.dismiss();
            return true;
        } else if (companyPopup != null && companyPopup.isShowing()) {
            companyPopup.dismiss();
            return true;
        }
        // With no popup open, a new entry's values are reset and a HOTEL entry closes its
        // activity.
        clearHiddenFields();
        if (account.getAccountsType() == Constant.AccountType.HOTEL){
            getActivity().finish();
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored here but still reach the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // CHOOSE_CITY is handled in this first switch, and every other request in the
                // second.
                case Constant.StartResult.CHOOSE_CITY:

                    String city = data.getStringExtra("simple_data");
                    StateZone stateZone = (StateZone) data.getSerializableExtra("delivery_entity");

                    // Writes depthPath and both city fields, since the city and hotel city inputs
                    // share this request.
                    account.setDepthPath(stateZone.getDepthPath());
                    this.city.setText(city);
                    arrivalCityInput.setText(city);

                    // For allowance entries a city whose packages do not include the policy's
                    // package ends handling here, before policies are reloaded.
                    if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType()) && !isCityPackageMatched()) { // 判断当前城市能否使用与原来城市同级的城市包
                        return;
                    }
                    // Policies depend on the city package, so they are reloaded for the new city
                    // when the entry has a company.
                    if (!TextUtils.isEmpty(account.getCompanyId())) {
                        loadCategoryData(stateZone.getDepthPath());

                        if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                            loadPolicyList();
                        } else {
                            selectPolicy();
                        }
                    }

                    if (account.getAccountsType() == Constant.AccountType.HOTEL && TextUtils.isEmpty(account.getOid())) {
                        if (TextUtils.isEmpty(account.getInvoiceId())) {
                            // A path starting with "0" restores the domestic hotel layout; any
                            // other path switches to the foreign conversion layout.
                            if (stateZone.getDepthPath().startsWith("0")) {
                                invoiceTypeLayout.setVisibility(View.VISIBLE);
                                currencyLayout.setVisibility(View.VISIBLE);
                                hotelTravellerList.setVisibility(View.VISIBLE);
                                rateDateLayout.setVisibility(View.GONE);
                                cnySumLayout.setVisibility(View.GONE);
                                rateLayout.setVisibility(View.GONE);
                                cnyRateLayout.setVisibility(View.GONE);
                                baseAmountLayout.setVisibility(View.GONE);
                                taxRateLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Without a policy for the city a dialog appears, and its first
                                // action dials the number in the customer service string resource.
                                if (accountPolicy == null) {
                                    com.kongzue.dialog.b.d.a((AppCompatActivity) getActivity(), "温馨提示", "该城市未配置报销政策，请联系客服人员", "010-55501234", "取消")
                                            .b(1).a(new com.kongzue.dialog.a.c() {
                                        @Override
                                        public boolean onClick(com.kongzue.dialog.util.a_2 baseDialog, View v) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_DIAL);
                                            intent.setData(Uri.parse(getString(R.string.zyrf_customer_service_tel)));
                                            startActivity(intent);
                                            return false;
                                        }
                                    }).b(new com.kongzue.dialog.a.c() {
                                        @Override
                                        public boolean onClick(com.kongzue.dialog.util.a_2 baseDialog, View v) {
                                            baseDialog.c();
                                            return false;
                                        }
                                    });
                                }
                                // Hints are set before the conversion runs here, the reverse of
                                // the order in fillData.
                                setupFormFields();
                                startSupportActivity(currencyInput.getText().toString(), account.getCompanyId());
                            }
                        }
                    }
                    break;
            }

            switch (requestCode) {
                case Constant.StartResult.CHOOSE_TRAVEL_DEPT:
                    String city = data.getStringExtra("simple_data");
                    StateZone stateZone = (StateZone) data.getSerializableExtra("delivery_entity");
                    // The depart path is what validateAccount checks; the text changes only for
                    // entries without an oid.
                    account.setDepartDepthPath(stateZone.getDepthPath());
                    if (TextUtils.isEmpty(account.getOid())) {
                        departureEdit.setText(city);
                    }
                    break;
                case Constant.StartResult.CHOOSE_TRAVEL_ARRIVE:
                    city = data.getStringExtra("simple_data");
                    stateZone = (StateZone) data.getSerializableExtra("delivery_entity");
                    // The arrival sets depthPath and reloads policies for the new city.
                    account.setDepthPath(stateZone.getDepthPath());
                    if (!TextUtils.isEmpty(account.getCompanyId())) {
                        loadCategoryData(stateZone.getDepthPath());
                        if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                            loadPolicyList();
                        } else {
                            selectPolicy();
                        }
                    }
                    if (TextUtils.isEmpty(account.getOid())) {
                        arrivalEdit.setText(city);
                    }
                    break;
                case Constant.StartResult.ACCOUNT_DETAIL_FLIGHT:
                    FlightMoneyDetail flightMoneyDetail = (FlightMoneyDetail) data.getSerializableExtra("priceDetail");
                    if (flightMoneyDetail != null) {
                        account.setNetPrice(flightMoneyDetail.getNetPrice());
                        account.setFlightTax(flightMoneyDetail.getFlightTax());
                        account.setFlightOilTax(flightMoneyDetail.getFlightOilTax());
                        account.setAlteration(flightMoneyDetail.getAlteration());
                        account.setOtherPrice(flightMoneyDetail.getOtherPrice());
                        // The amount is the sum of the five parts, for example 1000 plus 50, 50,
                        // 40 and 0 gives 1140; setting it fires the amount watcher.
                        double sum = flightMoneyDetail.getNetPrice() + flightMoneyDetail.getFlightTax() + flightMoneyDetail.getFlightOilTax() + flightMoneyDetail.getAlteration() + flightMoneyDetail.getOtherPrice();
                        amountEdit.setText(MoneyUtils.formate(sum) + "");
                    }
                    break;
                case Constant.StartResult.ACCOUNT_DETAIL_TRAIN:
                    TrainMoneyDetail trainMoneyDetail = (TrainMoneyDetail) data.getSerializableExtra("priceDetail");
                    if (trainMoneyDetail != null) {
                        account.setNetPrice(trainMoneyDetail.getNetPrice());
                        account.setService(trainMoneyDetail.getService());
                        account.setAlteration(trainMoneyDetail.getAlteration());
                        // Train amount is net price plus service fee plus change fee.
                        double sum = trainMoneyDetail.getNetPrice() + trainMoneyDetail.getService() + trainMoneyDetail.getAlteration();
                        amountEdit.setText(MoneyUtils.formate(sum) + "");
                    }
                    break;
                case Constant.StartResult.CHOOSE_STAFF:
                    StaffInfo staffInfo = (StaffInfo) data.getSerializableExtra("delivery_entity");
                    staffNameEdit.setText(staffInfo.getStaffUserName());
                    account.setStaffId(staffInfo.getStaffId());
                    AccountUtils.INSTANCE.setCustomer(account, staffInfo);
                    // A staff on the same reimburse policy keeps the current policy.
                    if (accountPolicy != null && accountPolicy.getReimbursePolicyId().equals(staffInfo.getReimbursePolicyId())) {
                        break;
                    }
                    // 员工绑定的报销政策改变，需要重置津贴类型政策
                    setStaffInfo(staffInfo);
                    // A new reimburse policy clears the chosen allowance, its subrule id and its
                    // text.
                    if (allowanceLayout.getVisibility() == View.VISIBLE) { // 判断津贴类型的政策是否需要被重置
                        allowancePolicyInput.setText("");
                        account.setSubruleId(""); // 员工变换了之后，使用的政策就是无效的了...
                        accountPolicy = null;
                    }
                    break;
                case Constant.StartResult.ALLOWANCE_TYPE:
                    AccountsPolicy outAccountsPolicy = (AccountsPolicy) data.getSerializableExtra("delivery_entity");
                    // Picking the same policy skips the date check and only refreshes validation.
                    if (accountPolicy == null || !accountPolicy.equals(outAccountsPolicy)) {
                        // A policy rejected by canApplyOnDates leaves the old choice and skips the
                        // refresh.
                        if (canApplyOnDates(outAccountsPolicy, DateUtils.getCommonTime(startDateEdit.getText().toString()), DateUtils.getCommonTime(endDateInput.getText().toString()))) {
                            accountPolicy = outAccountsPolicy;
                            if (accountPolicy != null && !CommonUtils.INSTANCE.isTextEmpty(accountPolicy.getAccountsTypeName())) {
                                descriptionInput.setText(accountPolicy.getAccountsTypeName());
                            } else {
                                descriptionInput.setText(R.string.default_allowance_name);
                            }

                            if (companyInfo != null && companyInfo.isReimburseSubsidyPromise()) {
                                subsidyCheckBox.setChecked(false);
                                setSubsidyType(accountPolicy.getAccountsType(), accountPolicy.getDisplayName());
                            }
                            allowancePolicyInput.setText(accountPolicy.getDisplayName() + " " + accountPolicy.getValue() + " " + accountPolicy.getCurrency());
                            account.setAuditInfo(accountPolicy.getDisplayName());
                            // Loads a rate of 1 for the policy currency, which also runs
                            // updateAllowance with the new policy.
                            loadExchangeRate(accountPolicy.getCurrency(), accountPolicy.getCurrency());
                        } else {
                            break;
                        }
                    }
                    // A silent validation copies the fields into the account and updates the marks
                    // without toasts or dialogs.
                    validateAccount(false);
                    break;
                case Constant.StartResult.CHOOSE_TRAVELLER: // 报账人
                    allowanceLayout.getVisibility();
                    Traveller traveller = (Traveller) data.getSerializableExtra("delivery_entity");
                    AccountCustomer customer = new AccountCustomer();
                    StaffInfo staffInfo2 = PreferenceUtils.getInstance(getActivity()).getCompany(account.getCompanyId()).getStaff();
                    // Source 2 travellers are filed as exception customers under the current
                    // staff; source 1 with a bindId loads the bound staff; all others use the
                    // current staff.
                    if (traveller.getSource() == 2) {
                        customer.setTraveller(traveller);
                        customer.setException(true);
                        customer.setStaffId(staffInfo2.getStaffId());

                        account.setStaffId(staffInfo2.getStaffId());
                        staffNameEdit.setText(traveller.getName());
                        setStaffInfo(staffInfo2);
                    } else if (!TextUtils.isEmpty(traveller.getBindId()) && traveller.getSource() == 1) {
                        customer.setStaffId(traveller.getBindId());
                        account.setStaffId(traveller.getBindId());
                        loadStaff(traveller.getBindId());
                    } else {
                        customer.setStaffId(staffInfo2.getStaffId());

                        account.setStaffId(staffInfo2.getStaffId());
                        staffNameEdit.setText(staffInfo2.getStaffUserName());
                        setStaffInfo(staffInfo2);
                    }
                    // The customer list is replaced by this single customer.
                    ArrayList<AccountCustomer> customerList = new ArrayList<>();
                    customerList.add(customer);
                    account.setCustomerList(customerList);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.account_save:
                // validateTrafficNo runs only after a full pass with toasts; the exceed dialog
                // calls it itself.
                if (validateAccount(true)) {
                    validateTrafficNo(trainAccount);
                }
                break;

            case R.id.account_delete:
                new AlertDialog.Builder(getActivity()).setTitle("提示")
                        .setMessage(String.format(getString(R.string.tip_to_delete), "账目"))
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Ids starting with "account_" were never saved, so confirming does
                        // nothing for them.
                        if (!account.getAccountsId().startsWith("account_")) {
                            if (editMode == -1) {
                                finishAfterDelete();
                            } else {
                                deleteAccount();
                            }
                        }
                    }
                }).create().show();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The menu is adjusted only while the host's viewPager is visible.
        if (((AccountCalculatorActivityReplace) getActivity()).viewPager.getVisibility() == View.VISIBLE) {


            MenuItem menuDelete = menu.findItem(R.id.account_delete);
            MenuItem menuSave = menu.findItem(R.id.account_save);
            if (editable) {
                switch (editMode) {
                    case 0:

                        // New entries show only save, always in the action bar.
                        menuDelete.setVisible(false);
                        menuSave.setVisible(true);
                        menuSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        return;
                    case -1:
                        menuDelete.setVisible(true);
                        break;
                    case 2:
                        menuDelete.setVisible(true);
                        break;
                    default:
                        break;
                }
                // Other editable modes show save; -1 and 2 also show delete.
                menuSave.setVisible(true);
            } else {
                menuSave.setVisible(false);
                menuDelete.setVisible(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Kept so a camera result delivered after recreation still finds its file.
            outState.putString("currentPhotoName", currentPhotoName);
        }

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // Acts only on ACTION_UP; a fast repeat tap is swallowed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ListPopupWindow popup;
            if (!RepeatedlyClickUtils.isNotFastClick())
                return true;
            switch (id) {
                // Opens the policy chooser with the loaded list, city package id, packages and
                // purpose.
                case R.id.et_account_allowance_type://出差补贴
                    Intent intent = new Intent(getActivity(), ChooseAccountPolicyActivity.class);
                    intent.putExtra("delivery_entity", policyList);
                    intent.putExtra("simple_data", accountJson);
                    intent.putExtra("CITY_PACKAGE", cityList);
                    intent.putExtra("businessPurpose", businessPurpose);
                    startActivityForResult(intent, Constant.StartResult.ALLOWANCE_TYPE);
                    break;
                case R.id.et_account_calculator_sum:
                    // Returning false lets the host amount field handle the touch normally when it
                    // is not a PLANE or TRAIN form.
                    if (!editable || !(account.getAccountsType() == Constant.AccountType.PLANE || account.getAccountsType() == Constant.AccountType.TRAIN))
                        return false;
                    Intent intentInput = new Intent();
                    intentInput.putExtra("simple_data", account);
                    if (getActivity() != null) {
                        switch (account.getAccountsType()) {
                            case Constant.AccountType.PLANE:
                                intentInput.setClass(getActivity(), FlightAccountMoneyDetailInputActivity.class);
                                startActivityForResult(intentInput, Constant.StartResult.ACCOUNT_DETAIL_FLIGHT);
                                break;
                            case Constant.AccountType.TRAIN:
                                intentInput.setClass(getActivity(), TrainAccountMoneyDetailInputActivity.class);
                                startActivityForResult(intentInput, Constant.StartResult.ACCOUNT_DETAIL_TRAIN);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case R.id.et_account_arrive:
                    intent = new Intent(getActivity(), CityListReplace2.class);
                    // The city list gets start_type 6 for PLANE, 2 for TRAIN and 4 for any other
                    // type; the city fields use the same mapping.
                    switch (account.getAccountsType()) {
                        case Constant.AccountType.PLANE:
                            intent.putExtra("start_type", 6);
                            break;
                        case Constant.AccountType.TRAIN:
                            intent.putExtra("start_type", 2);
                            break;
                        default:
                            intent.putExtra("start_type", 4);
                            break;
                    }
                    intent.putExtra("simple_data", account.getAccountsEndData());
                    startActivityForResult(intent, Constant.StartResult.CHOOSE_TRAVEL_ARRIVE);
                    break;
                case R.id.et_account_exceed_reason:
                    if (activePopup != null) {
                        // A touch within the icon width plus 20 pixels and the drawable padding
                        // from the right edge clears the reason instead of opening the list.
                        Drawable d[] = exceedReasonInput.getCompoundDrawables();
                        // a touch on the right-hand drawable clears the reason
                        if (d[2] != null && event.getX() <= exceedReasonInput.getRight()
                                && event.getX() >= (exceedReasonInput.getRight() - d[2].getIntrinsicWidth() - 20 - exceedReasonInput.getCompoundDrawablePadding())) {
                            exceedReasonInput.setText("");
                            exceedReasonAdapter.setSelectedPosition(-1);
                            break;
                        }
                        if (!activePopup.isShowing()) {
                            popup = activePopup;
                        } else {
                            activePopup.dismiss();
                            break;
                        }
                        popup.show();
                    }
                    break;
                case R.id.et_account_rate_date: {
                    // TimeZone.setDefault changes the default zone for the whole process, not only
                    // this calendar.
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    calendar.setTimeInMillis(DateUtils.getCommonTime(rateDateInput.getText().toString()));
                    if (bookingDatePicker == null) {
                        // The listener keeps the calendar captured when the dialog was first made;
                        // later taps only move the picker to the current text's date.
                        bookingDatePicker = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                calendar.set(year, monthOfYear, dayOfMonth);
                                // The exchange-rate date is read from rateDateInput and written
                                // back to it, together with the account's rate time.
                                account.setTimeOfExchangeRate(DateUtils.getLongAccountExchangeDate(calendar.getTimeInMillis()));
                                rateDateInput.setText(DateUtils.getCommonDate(calendar.getTimeInMillis()));
                                bookingDatePicker.dismiss();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    } else
                        bookingDatePicker.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    bookingDatePicker.show();
                    break;
                }
                case R.id.et_account_date: {
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    // The picker opens on the date parsed from the field.
                    calendar.setTimeInMillis(DateUtils.getCommonTime(dateInput.getText().toString()));
                    if (currentDatePicker == null) {
                        currentDatePicker = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                calendar.set(year, monthOfYear, dayOfMonth);
                                dateInput.setText(DateUtils.getCommonDate(calendar.getTimeInMillis()));
                                currentDatePicker.dismiss();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    } else
                        currentDatePicker.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    currentDatePicker.show();
                }
                break;
                case R.id.et_account_end: {
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    calendar.setTimeInMillis(DateUtils.getCommonTime(endDateInput.getText().toString()));
                    if (endDatePicker == null) {
                        endDatePicker = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                calendar.set(year, monthOfYear, dayOfMonth);

                                // The start comes from the field text, and the chosen range must
                                // suit the current policy before it is stored.
                                long start = DateUtils.getCommonTime(startDateEdit.getText().toString());
                                if (accountPolicy != null) {
                                    if (!canApplyOnDates(accountPolicy, start, calendar.getTimeInMillis())) {
                                        return;
                                    }
                                }

                                account.setAccountsEndData(String.valueOf(calendar.getTimeInMillis()));

                                // updateAllowance runs after the new end is stored, since it reads
                                // accountsEndData first.
                                updateAllowance();

                                endDateInput.setText(DateUtils.getCommonDate(calendar.getTimeInMillis()));
                                endDatePicker.dismiss();

                                // Allowance entries also take the end day as their entry date.
                                if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                                    account.setAccountDate(DateUtils.getLongDate(calendar.getTimeInMillis()));
                                }
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    } else
                        endDatePicker.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    endDatePicker.show();
                }
                break;
                case R.id.et_account_owner:
                    intent = new Intent(getActivity(), StaffListActivity.class);
                    // With applyItems the list works in traveller mode (start_type 3) and returns
                    // CHOOSE_TRAVELLER; otherwise it returns a staff as CHOOSE_STAFF.
                    if (applyItems != null) {
                        intent.putExtra("start_type", 3);
                        intent.putExtra("delivery_entity_sub", applyItems);
                        intent.putExtra("LIMIT_SOURCE_OTHER", account);
                        startActivityForResult(intent, Constant.StartResult.CHOOSE_TRAVELLER);
                    } else {
                        intent.putExtra("start_type", -1);
                        startActivityForResult(intent, Constant.StartResult.CHOOSE_STAFF);
                    }
                    break;
                case R.id.et_account_seats:
                    invoiceTypePopup = new ListPopupWindow(getActivity());
                    // Plane seats are the default for any type not listed.
                    int seats = R.array.plane_seats;
                    switch (account.getAccountsType()) {
                        case Constant.AccountType.PLANE:
                            seats = R.array.plane_seats;
                            break;
                        case Constant.AccountType.TRAIN:
                            seats = R.array.train_seats;
                            break;
                        case Constant.AccountType.SHIP:
                            seats = R.array.ship_seats;
                            break;
                    }
                    // Built anew on each tap, so the popup is never already showing.
                    final RoundAdapter adapter = new RoundAdapter(getActivity(), getResources().getStringArray(seats));
                    invoiceTypePopup.setVerticalOffset(-(getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small)));
                    invoiceTypePopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_login, null));
                    invoiceTypePopup.setAdapter(adapter);
                    invoiceTypePopup.setAnchorView(auditInfoInput);
                    invoiceTypePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            invoiceTypePopup.dismiss();
                            auditInfoInput.setText(adapter.getItem(position));
                        }
                    });
                    if (!invoiceTypePopup.isShowing()) {
                        popup = invoiceTypePopup;
                    } else {
                        invoiceTypePopup.dismiss();
                        break;
                    }
                    popup.show();
                    break;
                case R.id.et_account_dept:
                    intent = new Intent(getActivity(), CityListReplace2.class);
                    switch (account.getAccountsType()) {
                        case Constant.AccountType.PLANE:
                            intent.putExtra("start_type", 6);
                            break;
                        case Constant.AccountType.TRAIN:
                            intent.putExtra("start_type", 2);
                            break;
                        default:
                            intent.putExtra("start_type", 4);
                            break;
                    }
                    intent.putExtra("simple_data", account.getAccountsStartData());
                    startActivityForResult(intent, Constant.StartResult.CHOOSE_TRAVEL_DEPT);
                    break;
                case R.id.et_account_start:
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    calendar.setTimeInMillis(DateUtils.getCommonTime(startDateEdit.getText().toString()));
                    if (startDatePicker == null) {
                        startDatePicker = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                calendar.set(year, monthOfYear, dayOfMonth);

                                // As with the end date, the chosen range must suit the current
                                // policy before the start is stored.
                                long end = DateUtils.getCommonTime(endDateInput.getText().toString());
                                if (accountPolicy != null) {
                                    if (!canApplyOnDates(accountPolicy, calendar.getTimeInMillis(), end)) {
                                        return;
                                    }
                                }

                                account.setAccountsStartData(String.valueOf(calendar.getTimeInMillis()));

                                // updateAllowance runs after the new start is stored, so the day
                                // count uses it.
                                updateAllowance();

                                startDateEdit.setText(DateUtils.getCommonDate(calendar.getTimeInMillis()));
                                startDatePicker.dismiss();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    } else
                        startDatePicker.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    startDatePicker.show();
                    break;
                case R.id.et_account_travel_type:
                    cityPopup = new ListPopupWindow(getActivity());
                    // Two adapters are built from the same array; the listener reads auditAdapter,
                    // whose items match those shown.
                    final RoundAdapter auditAdapter = new RoundAdapter(getActivity(), getResources().getStringArray(R.array.local_types));
                    cityPopup.setVerticalOffset(-(getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small)));
                    cityPopup.setAdapter(new RoundAdapter(getActivity(), getResources().getStringArray(R.array.local_types)));
                    cityPopup.setAnchorView(auditNoteInput);
                    cityPopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_login, null));
                    cityPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            auditNoteInput.setText(auditAdapter.getItem(position));
                            cityPopup.dismiss();
                        }
                    });
                    if (!cityPopup.isShowing()) {
                        popup = cityPopup;
                    } else {
                        cityPopup.dismiss();
                        break;
                    }
                    popup.show();
                    break;
                case R.id.et_account_pay_account:
                    // An existing popup is toggled; otherwise showPayAccountPopup builds it.
                    if (payAccountPopup != null) {
                        if (payAccountPopup.isShowing()) {
                            payAccountPopup.dismiss();
                        } else {
                            payAccountPopup.show();
                        }
                    } else {
                        showPayAccountPopup();
                    }
                    break;
                case R.id.et_account_pay:
                    if (payTypePopup == null) {
                        payTypePopup = new ListPopupWindow(getActivity());
                        final RoundAdapter adapter2 = new RoundAdapter(getActivity(), getResources().getStringArray(R.array.pay_types));
                        payTypePopup.setVerticalOffset(-(getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small)));
                        payTypePopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_login, null));
                        payTypePopup.setAdapter(adapter2);
                        payTypePopup.setAnchorView(payTypeInput);
                        payTypePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                payTypeInput.setText(adapter2.getItem(position));
                                payTypePopup.dismiss();
                                // The first pay type enables the account field and opens its
                                // popup; any other clears the account number, package id and
                                // field.
                                if (position == 0) {
                                    payAccountEdit.setEnabled(true);
                                    if (payAccountPopup == null) {
                                        showPayAccountPopup();
                                    } else if (!payAccountPopup.isShowing()) {
                                        payAccountPopup.show();
                                    }
                                } else {
                                    // 若更改支付方式，清空对公账户
                                    account.setCorpAccountsNum("");
                                    payAccountEdit.setEnabled(false);
                                    payAccountEdit.setText("");
                                    account.setPackageId("");
                                }
                            }
                        });
                    }
                    if (!payTypePopup.isShowing()) {
                        popup = payTypePopup;
                    } else {
                        payTypePopup.dismiss();
                        break;
                    }
                    popup.show();

                    break;
                case R.id.et_account_currency:
                    if (currencyPopup == null) {
                        currencyPopup = new ListPopupWindow(getActivity());
                        // The currency list is read once from the bundled currency.json asset.
                        final ArrayList<Currency> currency = (ArrayList<Currency>) gson.fromJson(FileUtils.readAssetsFile(getActivity(), "currency.json"), new TypeToken<ArrayList<Currency>>() {
                        }.getType());
                        final CommonRoundAdapter<Currency> currencyAdapter = new CommonRoundAdapter<Currency>(getActivity(), currency) {
                            @Override
                            public String getStringItem(int position) {
                                return getItem(position).getName() + "/" + getItem(position).getCode();
                            }
                        };
                        currencyPopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_login, null));
                        // The popup is as wide as the widest "name/code" label.
                        currencyPopup.setContentWidth(measureMaxTextWidth(currency));
                        currencyPopup.setVerticalOffset(-(getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small)));
                        currencyPopup.setAnchorView(currencyInput);
                        currencyPopup.setAdapter(currencyAdapter);
                        currencyPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                currencyPopup.dismiss();
                                currencyInput.setText(currencyAdapter.getItem(position).getCode());
                                account.setCurrency(currencyAdapter.getItem(position).getCode());
                                // Only a new type-16 account, with an empty oid and invoice id
                                // and a non-null depth path that does not start with "0", takes
                                // this branch.
                                if (account.getAccountsType() == Constant.AccountType.HOTEL && TextUtils.isEmpty(account.getOid()) && TextUtils.isEmpty(account.getInvoiceId()) && account.getDepthPath() != null && !account.getDepthPath().startsWith("0")) {
                                    startSupportActivity(currencyInput.getText().toString(), account.getCompanyId());
                                    if (accountPolicy != null) {
                                        rateLayout.setHint(getString(R.string.norm_rate, currencyInput.getText(), accountPolicy.getCurrency()));
                                        baseAmountLayout.setHint(getString(R.string.norm_currency_sum, currencyInput.getText(), accountPolicy.getCurrency()));
                                    }
                                } else {
                                    // Other entries load the rate from the new currency to
                                    // currency2.
                                    loadExchangeRate(currencyAdapter.getItem(position).getCode(), currency2.getText().toString());
                                }
                            }
                        });
                    }
                    if (!currencyPopup.isShowing()) {
                        popup = currencyPopup;
                    } else {
                        currencyPopup.dismiss();
                        break;
                    }
                    popup.show();
                    break;
                case R.id.et_account_city:
                case R.id.et_account_hotel_city:
                    intent = new Intent(getActivity(), CityListReplace2.class);
                    switch (account.getAccountsType()) {
                        case Constant.AccountType.PLANE:
                            intent.putExtra("start_type", 6);
                            break;
                        case Constant.AccountType.TRAIN:
                            intent.putExtra("start_type", 2);
                            break;
                        default:
                            intent.putExtra("start_type", 4);
                            break;
                    }
                    intent.putExtra("simple_data", account.getCity());
                    startActivityForResult(intent, Constant.StartResult.CHOOSE_CITY);
                    break;
                case R.id.et_account_invoice_type:
                    // Without the dictionary the first tap only starts loading it and shows
                    // nothing.
                    if (accountItems == null && account != null && account.getAccountsType() != 0) {
                        loadSeats(AccountUtils.INSTANCE.getAccountDictType(account.getAccountsType()));
                    }
                    if (accountItems == null) {
                        break;
                    }
                    accountController = new DictSpinnerAdapter(getActivity(), accountItems);
                    departPopup = new ListPopupWindow(getActivity());
                    departPopup.setAnchorView(invoiceTypeInput);
                    departPopup.setAdapter(accountController);
                    departPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            departPopup.dismiss();
                            invoiceTypeInput.setText(accountItems.get(position).getDictName());
                            accountController.setSelectedPosition(position);
                            // HOTEL always shows the tax rate. For LOCAL_TRAFFIC the two names
                            // checked hide it, and others leave it as it was. For PLANE only the
                            // one name shows it.
                            if (account.getAccountsType() == Constant.AccountType.HOTEL) {
                                taxRateLayout.setVisibility(View.VISIBLE);
                            } else if (account.getAccountsType() == Constant.AccountType.LOCAL_TRAFFIC) {
                                if (accountItems.get(position).getDictName().equals("出租车发票") || accountItems.get(position).getDictName().equals("客运汽车")) {
                                    taxRateLayout.setVisibility(View.GONE);
                                }
                            } else if (account.getAccountsType() == Constant.AccountType.PLANE) {
                                if (accountItems.get(position).getDictName().equals("航空电子发票")) {
                                    taxRateLayout.setVisibility(View.VISIBLE);
                                } else {
                                    taxRateLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                    if (!departPopup.isShowing()) {
                        popup = departPopup;
                    } else {
                        departPopup.dismiss();
                        break;
                    }
                    popup.show();
                    break;
                default:
                    // Unhandled view ids still consume the touch.
                    return true;
            }
        }
        // Returning true consumes the touch, so the picker fields never open the keyboard.
        return true;
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the name saved in onSaveInstanceState.
            currentPhotoName = savedInstanceState.getString("currentPhotoName");
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Each returned image becomes a local attachment that saveAccount or updateAccount will
        // upload.
        if (result != null && result.getImages() != null) {
            for (TImage tImage : result.getImages()) {
                Attachment attachment = new Attachment();
                attachment.setLocalFile(true);
                // Camera shots saved in the app's own folder are stored under the remembered photo name
                if (tImage.getFromType() == TImage.FromType.CAMERA && tImage.getOriginalPath().contains("sscl")) {
                    attachment.setUrl(Environment.getExternalStorageDirectory().toString() + "/sscl/" + currentPhotoName);
                } else attachment.setUrl(tImage.getOriginalPath());
                attachments.add(attachment);
            }
            // One redraw after all images are added.
            attachmentAdapter.notifyDataSetChanged();
        }
    }
}
