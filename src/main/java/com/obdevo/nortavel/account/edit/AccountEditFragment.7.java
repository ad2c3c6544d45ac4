package com.obdevo.nortavel.account.edit;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.AccountService;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.adapter.ExceedReasonAdapter;
import com.obdevo.nortavel.account.adapter.TravellerAdapter;
import com.obdevo.nortavel.account.event.AccountEvent;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountCustomer;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.company.config.CompanyExchangeRate;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.ImageUtil;
import com.obdevo.nortavel.utils.MoneyUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.MoneyEditText;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Edit screen for one account. It decides between saving, updating, deleting and returning the
 * account locally, and reports the outcome through the activity result and an AccountEvent.
 */
public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {
    private TextInputLayout descriptionLayout;
    private TextInputLayout auditInfoLayout;
    private TextInputLayout arrivalCityLayout;
    private TextInputLayout auditNoteLayout;
    private TextInputLayout kilometresLayout;
    private TextInputLayout roadMoneyLayout;
    private TextInputLayout accountsMoneyLayout;
    private EditText accountsMoneyInput;
    private TextInputLayout cityLayout;
    private TextInputLayout startDateLayout;
    private TextInputLayout endDateLayout;
    private EditText endDateInput;
    public TextInputLayout amountLayout;
    private TextInputLayout payTypeLayout;
    private TextInputLayout exceedReasonLayout;
    private View currencyLayout;
    private TextInputLayout remarkLayout;
    private TextInputLayout auditRemarkLayout;
    private TextInputLayout dateLayout;
    private TextInputLayout cnyLayout;
    private EditText endTimeInput;
    private TextInputLayout rateLayout;
    private EditText exchangeRateInput;
    private TextInputLayout baseAmountLayout;
    private EditText baseAmountInput;
    private TextInputLayout cnyRateLayout;
    private EditText cnyRate;
    private TextInputLayout cnySumLayout;
    private EditText cnySum;
    private EditText staffNameEdit;
    private TextInputLayout remarkLayout2;
    private ExceedReasonAdapter exceedReasonAdapter;
    /**
     * 0 treats the account as new (see submit and clearHiddenFields), 1 saves only ids prefixed
     * "account_", and -1 returns the account without a request.
     */
    private int editMode;
    private Account account;
    /**
     * the account policy if got by request
     */
    private AccountsPolicy accountPolicy;
    /**
     * A non-zero value makes submit return the account to the caller instead of updating it,
     * unless editMode already chose a save.
     */
    private int mode;
    private MoneyEditText amountEdit;
    private EditText currencyInput;
    private TextInputLayout amountLayout2;
    private EditText startDataInput;
    private TextInputLayout endDataLayout;
    private EditText endDataInput;
    private RecyclerView travellerList;
    private TravellerAdapter travellerAdapter;
    private TextInputLayout invoiceTypeLayout;
    private TextInputLayout taxRateLayout;
    private TextInputLayout checkOutLayout;
    private RecyclerView arrivalList;
    /**
     * Holds both local files and remote attachments. isLocalFile tells them apart when building
     * the upload.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * when multi currency mode opened
     */
    private boolean multiCurrency = false;

    private void setupFormFields() {
        taxRateLayout.setVisibility(View.GONE);

        currencyLayout.setVisibility(View.GONE);

        invoiceTypeLayout.setVisibility(View.GONE);
        arrivalList.setVisibility(View.GONE);

        cnyLayout.setVisibility(View.VISIBLE);
        cnySumLayout.setVisibility(View.VISIBLE);
        cnySumLayout.setHint(getString(R.string.cny_currency_sum));

        // A policy takes precedence over the account. Only the account branch fills in the rate
        // and sum values, while the policy branch sets hints alone.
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
            // new BigDecimal(double) keeps the exact binary value, e.g. 0.1 becomes
            // 0.1000000000000000055..., so the shown text depends on formateBigDecimal's rounding.
            baseAmountInput.setText(MoneyUtils.formateBigDecimal(new BigDecimal(account.getAccountsSumMoney2())));
            cnySum.setText(MoneyUtils.formateBigDecimal(new BigDecimal(account.getAccountsSumMoney3())));
        }

        // account must be non-null here, even when the policy branch ran. A stored rate date is
        // shown, otherwise today's date.
        String timeOfExchangeRate = account.getTimeOfExchangeRate();
        if (!TextUtils.isEmpty(timeOfExchangeRate)) {
            String date = DateUtils.getRateDateDate(account.getTimeOfExchangeRate());
            endTimeInput.setText(date);
        } else {
            //取当前日期
            long time = System.currentTimeMillis();
            endTimeInput.setText(DateUtils.getLongAccountExchangeDate(time));
        }
    }

    /**
     * saves new or local accounts to the server, otherwise returns the account
     * to the caller or updates it
     */
    private void submit() {
        // && binds tighter than ||, so editMode 0 always saves as new, while editMode 1 saves only
        // when the id is non-empty and starts with "account_". Any other editMode 1 id goes on to
        // the branches below.
        if (editMode == 0 || editMode == 1 && !TextUtils.isEmpty(account.getAccountsId()) && account.getAccountsId().startsWith("account_")) {
            saveAccount();
        } else {
            // A non-zero mode hands the account back to the caller with no request. The result
            // carries start_type 0 and the posted event carries type 1.
            if (mode != 0 && account != null) {
                Intent accountIntent = new Intent();
                accountIntent.putExtra("delivery_entity", account);
                accountIntent.putExtra("start_type", 0);
                getActivity().setResult(Activity.RESULT_OK, accountIntent);
                getActivity().finish();
                EventBus.getDefault().post(new AccountEvent(account, 1));
            } else {
                // editMode -1 also returns the account locally. Every other remaining case is sent
                // to the server as an update.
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
        List<MultipartBody.Part> files = new ArrayList<>();
        ArrayList<Attachment> attachments = new ArrayList<>();
        // Iterates the field, not the local list of the same name. Local files become multipart
        // parts, and only remote attachments stay on the account.
        for (Attachment attachment : this.attachments) {
            if (attachment.isLocalFile()) {
                File file = new File(attachment.getUrl());
                ImageUtil.compressBmpToFile(file, 500, 500);//压缩
                // Every part is labelled image/jpeg whatever the file's real type.
                RequestBody photoRequestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody.Part files2 = MultipartBody.Part.createFormData("files", file.getName(), photoRequestBody);
                files.add(files2);
            } else {
                attachments.add(attachment);
            }
        }
        // The account's file list is replaced by the remote attachments only, so a local file is
        // never listed and sent as a part at the same time.
        account.setFileRepertories(attachments);

        JSONObject root = new JSONObject();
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
                        // Code 2007 sends message 1001 to the handler and shows account_not_found.
                        // Every other code gets the base class handling.
                        if (errcode == 2007) {
                            handler.sendEmptyMessage(1001);
                            Toast.makeText(getActivity(), R.string.account_not_found, Toast.LENGTH_SHORT).show();
                        } else {
                            super.onLogicError(errcode, msg, value);
                        }
                    }


                    @Override
                    protected void onSuccess(JsonElement jsonObject) {
                        // The account is replaced by the server's copy, so the result and the
                        // event carry what the server stored.
                        account = gson.fromJson(jsonObject, Account.class);
                        Intent accountIntent = new Intent();
                        accountIntent.putExtra("delivery_entity", account);
                        accountIntent.putExtra("start_type", 0);
                        getActivity().setResult(Activity.RESULT_OK, accountIntent);
                        getActivity().finish();
                        // Event type 0 marks a save, 1 an update or local return, and 4 a delete,
                        // matching start_type in the result intent.
                        EventBus.getDefault().post(new AccountEvent(account, 0));
                    }
                });
        CompanyExchangeRate.subscribe(subscription);
    }

    /**
     * update
     */
    private void updateAccount() {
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
        // Uses the same attachment split as saveAccount, but addresses the existing id.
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
                            handler.sendEmptyMessage(1001);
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
                        // start_type 1 marks an update, where a save uses 0.
                        accountIntent.putExtra("start_type", 1);
                        getActivity().setResult(Activity.RESULT_OK, accountIntent);
                        getActivity().finish();
                        EventBus.getDefault().post(new AccountEvent(account, 1));
                    }
                });
        CompanyExchangeRate.subscribe(subscription);
    }

    /**
     * finish this activity and return result
     */
    private void finishWithAccount() {
        Intent accountIntent = new Intent();
        accountIntent.putExtra("delivery_entity", account);
        accountIntent.putExtra("start_type", 1);
        getActivity().setResult(Activity.RESULT_OK, accountIntent);
        getActivity().finish();
        EventBus.getDefault().post(new AccountEvent(account, 1));
    }

    /**
     * On success nothing is parsed, so the result and event carry the account as it was before
     * deletion, with start_type 4.
     */
    private void deleteAccount() {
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
                            handler.sendEmptyMessage(1001);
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
        CompanyExchangeRate.subscribe(subscription);
    }

    /**
     * Produces the same result and event as a successful delete, but sends no request.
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
        // Only editMode 0 clears anything. Other modes keep every field as loaded.
        if (editMode == 0) {
            // An empty id marks the account as not yet on the server.
            if (!TextUtils.isEmpty(account.getAccountsId()))
                account.setAccountsId("");

            ((AccountCalculatorActivityReplace) getActivity()).sumEditText.setText("0");
            // The sum is read from amountEdit before the visible-field checks below change other
            // fields.
            account.setAccountsSumMoney(amountEdit.getMoney());//将底部计算值放进去
            if (remarkLayout2.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsRemarks())) //remark
                account.setAccountsRemarks("");

            if (roadMoneyLayout.getVisibility() == View.VISIBLE && account.getRoadMoney() > 0) //road money
                account.setRoadMoney(Double.valueOf("0"));

            if (auditNoteLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAuditInfo()))
                account.setAuditInfo("");

            if (remarkLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsDescription()))
                account.setAccountsDescription("");

            if (descriptionLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsDescription()))
                account.setAccountsDescription("");

            if (endDataLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsEndData())) {
                account.setAccountsEndData("");
                // Type 22 keeps its city when the end date is cleared. Every other type loses it.
                if (account.getAccountsType() != 22) {
                    account.setCity("");
                }
            }

            if (!TextUtils.isEmpty(account.getCurrency()))
                account.setCurrency("");

            if (auditRemarkLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAuditInfo())) {
                account.setAuditInfo("");
            }

            // The date is cleared only when it parses to a positive time. An unparsable date
            // stays.
            if (dateLayout.getVisibility() == View.VISIBLE && account.getAccountDate() != null && !TextUtils.isEmpty(account.getAccountDate()) && DateUtils.getLongTime(account.getAccountDate()) > 0) {
                account.setAccountDate("");
            }
            if (amountLayout2.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsStartData())) {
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
                // Allowance types also lose the account date when the start date row is visible.
                if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                    account.setAccountDate("");
                }
            }

            // This checks the on-screen end date text, not the stored field. Type 16 additionally
            // loses the account date.
            if (endDateLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(endDateInput.getText())) {
                account.setAccountsEndData("");
                if (account.getAccountsType() == 16) {
                    account.setAccountDate("");
                }
            }

            if (kilometresLayout.getVisibility() == View.VISIBLE && account.getAccountsKilometres() > 0) {
                account.setAccountsKilometres(0);
            }

            // When visible and positive, the money is re-read from the input. Double.valueOf
            // throws NumberFormatException on empty or non-numeric text.
            if (accountsMoneyLayout.getVisibility() == View.VISIBLE && account.getAccountsMoney() > 0) {
                account.setAccountsMoney(Double.valueOf(accountsMoneyInput.getText().toString()));
            }

            if (checkOutLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAccountsDescription())) {
                account.setAccountsDescription("");
            }
            //multicurrency
            if (multiCurrency) {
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
            // With a policy, its id is always cleared, and an allowance policy type also resets
            // the account type to 0.
            if (accountPolicy != null) {
                if (AccountUtils.INSTANCE.isAllowance(accountPolicy.getAccountsType())) {
                    account.setAccountsType(0);
                }
                account.setAccountPolicyId("");
            }

            if (exceedReasonLayout.getVisibility() == View.VISIBLE) {
                //当有selector的时候才有超标原因
                if (exceedReasonAdapter != null)
                    account.setExceedReasonId(null);
            }
            // A visible pay type row resets the account to non-corporate with an empty corporate
            // number.
            if (payTypeLayout.getVisibility() == View.VISIBLE) {
                account.setCorpAccounts(false);
                account.setCorpAccountsNum("");
            }
            if (auditInfoLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(account.getAuditInfo())) {
                account.setAuditInfo("");
            }

        }
    }

    /**
     * The first customer in the list decides which staff is shown. Cases that return early skip
     * the lookup at the end.
     */
    private void fillStaff() {
        AccountCustomer accountCustomer;
        if (CommonUtils.INSTANCE.isListEmpty(account.getCustomerList())) {
            accountCustomer = null;
        } else {
            accountCustomer = (AccountCustomer) account.getCustomerList().get(0);
        }
        StaffInfo staffInfo = PreferenceUtils.getInstance(getActivity()).getCurrentCompany().getStaff();
        if (null != accountCustomer) {
            // For an exception customer the traveller's name is shown, but the account is still
            // bound to the current staff.
            if (accountCustomer.isException()) {//异常
                Traveller traveller = accountCustomer.getTraveller();
                staffNameEdit.setText(traveller.getName());
                account.setStaffId(staffInfo.getStaffId());
                setStaffInfo(staffInfo);
                return;
            }

            // A customer belonging to another staff falls through to loadStaff.
            if (accountCustomer.getStaffId().equals(staffInfo.getStaffId())) {
                staffNameEdit.setText(staffInfo.getStaffUserName());
                account.setStaffId(staffInfo.getStaffId());
                setStaffInfo(staffInfo);
                return;
            }
        } else {
            // With no customers and no staff id, the current staff is assigned and added as the
            // customer.
            if (TextUtils.isEmpty(account.getStaffId())) {
                account.setStaffId(staffInfo.getStaffId());
                staffNameEdit.setText(staffInfo.getStaffUserName());
                AccountUtils.INSTANCE.setCustomer(account, staffInfo);
                setStaffInfo(staffInfo);
                return;
            }
            // With an oid, the current staff's name is shown without changing the account's staff
            // id.
            if (!TextUtils.isEmpty(account.getOid()) && staffInfo != null) {
                staffNameEdit.setText(staffInfo.getStaffUserName());
                setStaffInfo(staffInfo);
                return;
            }

        }

        //otherwise look up the staff by the account's staff id
        loadStaff(account.getStaffId());
    }
}
