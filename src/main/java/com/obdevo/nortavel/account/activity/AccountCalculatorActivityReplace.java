/*
 * Shows one account entry either as a single CalculatorFragment in the replace container or as a
 * tabbed detail pager. onCreate binds the views and calls initData, which reads the intent extras.
 * With no account, or with an account_calculator extra, initData hosts the fragment at once.
 * Otherwise it finds the linked order or invoice, fetching it over the network when the intent
 * lacks it. Both fetch callbacks and the direct path end in showOrderEntity, which builds the
 * pager, fills the sum field and tints the app bar by account type. The fields startType,
 * reimburseType and accountEntity, together with the pager's visibility, then decide which actions
 * onPrepareOptionsMenu shows and what onBackPressed does.
 */
package com.obdevo.nortavel.account.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.adapter.AccountDetailPagerAdapter;
import com.obdevo.nortavel.account.edit.CalculatorFragment;
import com.obdevo.nortavel.account.event.SignalEvent;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.camera.entity.InvoiceOcr;
import com.obdevo.nortavel.company.config.BusinessPurpose;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.order.model.CarOrder;
import com.obdevo.nortavel.order.model.HotelOrder;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.order.model.PlaneOrder;
import com.obdevo.nortavel.order.model.TrainOrder;
import com.obdevo.nortavel.thirdPart.ThirdPartService;
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceEntity;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.view.MoneyEditText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountCalculatorActivityReplace extends BaseActivity {

    public AppBarLayout appBarLayout;
    public TextInputLayout sumInputLayout;
    public MoneyEditText sumEditText;
    public TabLayout tabLayout;
    public View replaceLayout;
    public ViewPager viewPager;
    public AccountDetailPagerAdapter calculatorAdapter;
    /**
     * Account passed in the intent under delivery_entity; null means a new entry and sends
     * initData down the plain calculator path.
     */
    public Account accountEntity;
    public EditText currencyEditText;
    /**
     * Invoice for the account, taken from the intent's delivery_entity_sub parcel or filled by
     * loadInvoice. When it is set with start type 0, showOrderEntity shows the calculator fragment
     * instead of the pager.
     */
    private InvoiceEntity invoiceEntity;
    private InvoiceOcr cameraData;
    private ArrayList<Traveller> notSimpleData;
    /**
     * Read from start_type only when an account is given. Values 0 and 1 allow editing the sum.
     * Value 0 also routes invoice or camera data to the calculator fragment and turns back presses
     * into a SignalEvent. Value 1 shows delete on the first page of a linked account.
     */
    private int startType;
    private BusinessPurpose businessPurpose;

    /**
     * Read from REIMBURSE_TYPE and passed on to the pager adapter; the value 8 keeps
     * onPrepareOptionsMenu from switching delete on.
     */
    private int reimburseType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_replace);
        setTitle("");

        appBarLayout = (AppBarLayout) findViewById(R.id.layout_appbar_calculator);

        sumInputLayout = (TextInputLayout) findViewById(R.id.til_account_calculator_sum);
        sumEditText = (MoneyEditText) findViewById(R.id.et_account_calculator_sum);
        // Moves the cursor to the end of an existing amount whenever the field gains focus, so
        // typing appends to it.
        sumEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(sumEditText.getText()))
                    sumEditText.setSelection(sumEditText.getText().length());
            }
        });

        currencyEditText = (EditText) findViewById(R.id.et_account_currency);
        currencyEditText.setVisibility(View.GONE);

        tabLayout = (TabLayout) findViewById(R.id.tab_account_calculator);

        replaceLayout = findViewById(R.id.layout_replace);

        viewPager = (ViewPager) findViewById(R.id.vp_account_calculator);

        // initData runs after every view is bound, since each branch it takes touches the sum
        // field, the replace container or the pager.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_calculator, menu);
        // Save starts hidden; onPrepareOptionsMenu sets the final visibility of save, forward and
        // delete each time the menu is prepared.
        menu.findItem(R.id.account_save).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem forward = menu.findItem(R.id.account_forward);
        MenuItem save = menu.findItem(R.id.account_save);
        MenuItem delete = menu.findItem(R.id.account_delete);
        if (forward != null && save != null) {
            // With the pager hidden the calculator fragment is showing, and all three actions are
            // hidden.
            if (viewPager.getVisibility() == View.VISIBLE) {
                if (accountEntity != null) {
                    // An account linked by order id, invoice id or invoice V2 id hides forward and
                    // save. Delete shows on page 0 when start type is 1, and hides on page 1 or
                    // whenever reimburse type is not 8. For example, page 0 with start type 0 and
                    // reimburse type 8 matches neither branch, so delete keeps whatever visibility
                    // it already had.
                    if (!TextUtils.isEmpty(accountEntity.getOid()) || !TextUtils.isEmpty(accountEntity.getInvoiceId()) || !TextUtils.isEmpty(accountEntity.getInvoiceIdV2()) ) {
                        if (viewPager.getCurrentItem() == 0 && startType == 1) {
                            delete.setVisible(true);
                        } else if (viewPager.getCurrentItem() == 1 || reimburseType != 8) {
                            delete.setVisible(false);
                        }
                        forward.setVisible(false);
                        save.setVisible(false);
                    } else {
                        // An account with none of these ids shows save, and also delete unless
                        // reimburse type is 8; with type 8, delete is left as it was.
                        forward.setVisible(false);
                        save.setVisible(true);
                        if (reimburseType != 8)
                            delete.setVisible(true);
                    }
                } else {
                    // When no account is loaded the actions follow the same rule as an unlinked
                    // account.
                    forward.setVisible(false);
                    save.setVisible(true);
                    if (reimburseType != 8)
                        delete.setVisible(true);
                }
            } else {
                forward.setVisible(false);
                save.setVisible(false);
                delete.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Decides from the intent how the account is shown. Each branch either commits a
     * CalculatorFragment, starts a fetch whose callback calls showOrderEntity, or calls
     * showOrderEntity directly.
     */
    private void initData() {
        accountEntity = (Account) getIntent().getSerializableExtra("delivery_entity");
        cameraData = (InvoiceOcr) getIntent().getSerializableExtra("delivery_entity_data");
        notSimpleData = (ArrayList<Traveller>) getIntent().getSerializableExtra("not_simple_data");
        businessPurpose = (BusinessPurpose) getIntent().getSerializableExtra("businessPurpose");
        String accountCalculator = getIntent().getStringExtra("account_calculator");
        String finish = getIntent().getStringExtra("finish");
        // With no account the sum field is hidden and a blank calculator marked from_account goes
        // into the replace container. The pager is never set up on this path, so
        // onPrepareOptionsMenu hides every action.
        if (accountEntity == null) {
            sumInputLayout.setVisibility(View.GONE);
            Fragment calculatorFragment = new CalculatorFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("not_simple_data", notSimpleData);
            bundle.putSerializable("businessPurpose", businessPurpose);
            if (accountCalculator != null) {
                bundle.putString("account_calculator", accountCalculator);
            }
            bundle.putString("from_account", "from_account");
            bundle.putString("finish", finish);
            calculatorFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_replace, calculatorFragment).commit();
            return;
        } else {
            // Start type and reimburse type are read only when an account exists; otherwise both
            // stay 0.
            startType = getIntent().getIntExtra("start_type", 0);
            reimburseType = getIntent().getIntExtra("REIMBURSE_TYPE", 0);
            sumInputLayout.setVisibility(View.VISIBLE);
            // An account_calculator extra sends the account straight to the calculator fragment
            // with its start type and invoice, skipping any order or invoice lookup. On this path
            // the sub entity is read only as an invoice parcel.
            if (accountCalculator != null) {
                invoiceEntity = getIntent().getParcelableExtra("delivery_entity_sub");
                Fragment calculatorFragment = new CalculatorFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("delivery_entity", accountEntity);
                bundle.putInt("start_type", startType);
                bundle.putParcelable("delivery_entity_sub", invoiceEntity);
                bundle.putSerializable("businessPurpose", businessPurpose);
                bundle.putString("account_calculator", accountCalculator);
                bundle.putString("finish", finish);
                calculatorFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_replace, calculatorFragment).commit();
                return;
            }
            // delivery_entity_sub is first read as an Order; only when that yields null is the
            // same key read again as an invoice parcel.
            Order order = (Order) getIntent().getSerializableExtra("delivery_entity_sub");
            if (order == null) {
                invoiceEntity = getIntent().getParcelableExtra("delivery_entity_sub");
            }
            // An order id shows the tabs and then either uses the order from the intent or fetches
            // it. In both cases showOrderEntity runs with that order, in the fetch case only after
            // the response arrives.
            if (!TextUtils.isEmpty(accountEntity.getOid())) {
                tabLayout.setVisibility(View.VISIBLE);
                //显示订单信息
                if (order == null) {
                    loadOrderInfo();
                    return;
                } else {
                    showOrderEntity(order);
                    return;
                }
            } else if (!TextUtils.isEmpty(accountEntity.getInvoiceId())) {
                if (invoiceEntity == null) {
                    loadInvoice();
                    return;
                }
            }
        }
        // Reached for accounts with neither id, or with an invoice id whose invoice came in the
        // intent.
        showOrderEntity(null);
    }

    private void showOrderEntity(Order order) {
        // An invoice with start type 0 shows a read-only sum above the calculator fragment and
        // returns early. The pager therefore stays hidden, and so do the menu actions.
        if (invoiceEntity != null && startType == 0) {
            sumEditText.setText(String.valueOf(accountEntity.getAccountsSumMoney()));
            sumEditText.setEnabled(false);
            Fragment calculatorFragment = new CalculatorFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("delivery_entity", accountEntity);
            bundle.putParcelable("delivery_entity_sub", invoiceEntity);
            bundle.putSerializable("businessPurpose", businessPurpose);
            bundle.putString("finish", "finish");
            calculatorFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_replace, calculatorFragment).commit();
            return;
        } else if (cameraData != null && startType == 0) {
            Fragment calculatorFragment = new CalculatorFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("delivery_entity", accountEntity);
            bundle.putSerializable("delivery_entity_data", cameraData);
            bundle.putSerializable("businessPurpose", businessPurpose);
            bundle.putString("finish", "finish");
            calculatorFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_replace, calculatorFragment).commit();
        }
        // From here the pager takes over. The adapter gets the account, start type, order and
        // purpose in its constructor, then reimburse type, traveller list, invoice and camera data
        // through setters, before it is attached.
        viewPager.setVisibility(View.VISIBLE);
        calculatorAdapter = new AccountDetailPagerAdapter(getSupportFragmentManager(), accountEntity, startType, order, businessPurpose);
        calculatorAdapter.setReimburseType(reimburseType);
        calculatorAdapter.setApplyList(notSimpleData);
        calculatorAdapter.setInvoice(invoiceEntity);
        calculatorAdapter.setCameraData(cameraData);
        viewPager.setAdapter(calculatorAdapter);

        // Tabs show when any linked data exists; invoiceIdV2 only needs to be non-null here,
        // unlike the emptiness checks used elsewhere.
        if (order != null || invoiceEntity != null || cameraData != null || (accountEntity.getInvoiceIdV2() != null)) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        // Binding the tabs after setAdapter lets them take their titles from the adapter just
        // attached.
        tabLayout.setupWithViewPager(viewPager);

        sumEditText.setCompoundDrawablesWithIntrinsicBounds(AccountUtils.INSTANCE.getSelectImage(accountEntity.getAccountsType()), 0, 0, 0);
        sumEditText.setText(String.valueOf(accountEntity.getAccountsSumMoney()));

        replaceLayout.setVisibility(View.GONE);
        sumInputLayout.setEnabled(false);

        // The sum stays editable only for start types 0 and 1, and only when the order id or the
        // invoice id is empty. For example, start type 1 with an order id and no invoice id is
        // editable, but with both ids set it is not.
        sumEditText.setEnabled((startType == 0 || startType == 1)
                && (TextUtils.isEmpty(accountEntity.getOid()) || TextUtils.isEmpty(accountEntity.getInvoiceId())));

        // Each account type maps to its own app bar color. The four car types share the
        // company-car color, and any other type falls back to the allowance color.
        int appbarColor = 0;
        switch (accountEntity.getAccountsType()) {
            case Constant.AccountType.SHIP:
                appbarColor = getResources().getColor(R.color.account_color_ship);
                break;
            case Constant.AccountType.PLANE:
                appbarColor = getResources().getColor(R.color.account_color_plane);
                break;
            case Constant.AccountType.TRAIN:
                appbarColor = getResources().getColor(R.color.account_color_train);
                break;
            case Constant.AccountType.SELF_DRIVING:
                appbarColor = getResources().getColor(R.color.account_color_self_driving);
                break;
            case Constant.AccountType.LOCAL_TRAFFIC:
                appbarColor = getResources().getColor(R.color.account_color_local_traffic);
                break;
            case Constant.AccountType.COACH:
                appbarColor = getResources().getColor(R.color.account_color_coach);
                break;
            case Constant.AccountType.FOOD:
                appbarColor = getResources().getColor(R.color.account_color_food);
                break;
            case Constant.AccountType.HOTEL:
                appbarColor = getResources().getColor(R.color.account_color_stay);
                break;
            case Constant.AccountType.OTHER:
                appbarColor = getResources().getColor(R.color.account_color_other);
                break;
            case Constant.AccountType.COMPANY_CAR:
            case Constant.AccountType.CUSTOMER_CAR:
            case Constant.AccountType.PARTER_CAR:
            case Constant.AccountType.PENSONAL_CAR:
                appbarColor = getResources().getColor(R.color.account_color_company_car);
                break;
            default:
                appbarColor = getResources().getColor(R.color.account_color_allowance);
        }
        setAppBarColor(appbarColor);
    }

    /**
     * Fetches the order for the account's order id and parses it into the concrete order class
     * chosen by orderType before passing it to showOrderEntity.
     */
    private void loadOrderInfo() {
        subscriptions.add(
                NetUtils.getInstance(this).orderInfo(accountEntity.getOid(), new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onSuccess(JsonElement response) {
                        // orderType picks the model class: 2 is plane, 3 hotel, 4 car, and any
                        // other value train. For example, a response with orderType 3 is parsed as
                        // a HotelOrder.
                        int orderType = response.getAsJsonObject().get("orderType").getAsByte();
                        Order order;
                        switch (orderType) {
                            case 2:
                                order = AccountCalculatorActivityReplace.this.gson.fromJson(response, PlaneOrder.class);
                                break;
                            case 3:
                                order = AccountCalculatorActivityReplace.this.gson.fromJson(response, HotelOrder.class);
                                break;
                            case 4:
                                order = AccountCalculatorActivityReplace.this.gson.fromJson(response, CarOrder.class);
                                break;
                            default:
                                order = AccountCalculatorActivityReplace.this.gson.fromJson(response, TrainOrder.class);
                                break;
                        }
                        showOrderEntity(order);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        AccountCalculatorActivityReplace.this.finish();
                    }
                })
        );
    }

    /**
     * 下载Invoice信息
     */
    private void loadInvoice() {
        // Fetches the invoice for the account's invoice id on the io scheduler and delivers the
        // result on the main thread, where views can be updated. The subscription is kept in
        // subscriptions.
        subscriptions.add(NetUtils.getInstance(this)
                .getRetrofit()
                .create(ThirdPartService.class)
                .getInvoice(accountEntity.getInvoiceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onSuccess(@Nullable JsonElement response) {
                        // The parsed invoice is stored before showOrderEntity runs, so that call
                        // can pick the calculator branch for start type 0 or otherwise hand the
                        // invoice to the pager adapter.
                        invoiceEntity = AccountCalculatorActivityReplace.this.gson.fromJson(response, InvoiceEntity.class);
                        showOrderEntity(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        AccountCalculatorActivityReplace.this.finish();
                    }
                }));
    }

    /**
     * Called from showOrderEntity with a resolved color value, not a resource id.
     */
    public void setAppBarColor(int appbarColor) {
        appBarLayout.setBackgroundColor(appbarColor);
    }

    @Override
    public void onBackPressed() {
        // When any Checkable fragment returns true from dismissOpenPopup, that fragment handles the back
        // press and the activity does nothing more.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!CommonUtils.INSTANCE.isListEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof Checkable) {
                    if (((Checkable) fragment).dismissOpenPopup()) {
                        return;
                    }
                }
            }
        }

        // A tabless pager opened with start type 0 turns back into a SignalEvent for
        // subscribers instead of closing.
        if (tabLayout.getVisibility() == View.GONE && startType == 0 && viewPager.getVisibility() == View.VISIBLE) {
            EventBus.getDefault().post(new SignalEvent());
        } else
            super.onBackPressed();
    }

}
