/*
 * Shows a four-column grid of expense account types for the host AccountCalculatorActivityReplace
 * and, once a type is picked, switches the host's views to a detail pager for an Account. The grid
 * is built from the current company's enabled type ids, sorted by Constant.ACCOUNT_SORT_TYPE, or
 * from a fixed list of fourteen types when that config is absent. A pick runs selectAccountType,
 * whose color animation calls showCalculator as it starts. showCalculator fills the Account with
 * defaults and swaps the grid for the pager, and a SignalEvent from EventBus reverses the swap
 * through onBack. The fields selectedType, accountEntity, editable and animating carry this state
 * between the steps, and every view change outside the grid is made on fields of the host
 * activity, so the fragment must be attached to that activity type.
 */
package com.obdevo.nortavel.account.edit;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.adapter.AccountDetailPagerAdapter;
import com.obdevo.nortavel.account.adapter.CalculatorAdapter;
import com.obdevo.nortavel.account.event.SignalEvent;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.AccountTypeItem;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.camera.CameraActivity;
import com.obdevo.nortavel.camera.entity.InvoiceOcr;
import com.obdevo.nortavel.company.config.BusinessPurpose;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceEntity;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PermissionUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.layoutmanager.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CalculatorFragment extends BaseFragment {
    /**
     * Set from the "account_calculator" argument; when non-null, initView tries to preselect the
     * PHOTOGRAPH type.
     */
    String calculatorType;
    /**
     * Set from the "from_account" argument; when non-null, tapping the PHOTOGRAPH cell opens
     * CameraActivity instead of selecting it.
     */
    String fromAccount;
    private RecyclerView calculatorList;

    /**
     * These three come from the fragment arguments and are handed to the detail pager adapter;
     * whether invoiceEntity or cameraEntity is non-null decides if the tab strip shows.
     */
    private InvoiceEntity invoiceEntity;
    private InvoiceOcr cameraEntity;
    private BusinessPurpose businessPurpose;
    /**
     * True from the start to the end of the color animation; selectAccountType ignores picks while
     * it is set, so a second tap within the 500 ms is dropped.
     */
    private boolean animating = false;
    /**
     * Index into accountTypeAdapter of the chosen type, -1 until something is chosen;
     * showCalculator refuses to continue while it is -1.
     */
    private int selectedType = -1;

    /**
     * Last keyboard state seen by the layout listener; it starts true, so the first change acted
     * on is the keyboard appearing.
     */
    private boolean keyboardHidden = true;
    private int keyboardOffset = 0;
    /**
     * True while the type grid is showing; showCalculator clears it, onBack sets it again, and
     * onPrepareOptionsMenu hides delete and save only while it is true.
     */
    private boolean editable = true;
    /**
     * The record being edited: read from the "delivery_entity" argument, created by showCalculator
     * when null, dropped by onBack. A non-empty invoice id on it means a pick neither animates nor
     * opens the pager, and showCalculator leaves its type, currencies and sum as they are.
     */
    private Account accountEntity;
    /**
     * Traveller list from the "not_simple_data" argument, passed to the pager adapter through
     * setApplyList.
     */
    private ArrayList<Traveller> notSimpleList = null;

    /**
     * Animates the host app bar from the old type's color to the new one over 500 ms and opens the
     * detail pager when the animation starts. selectedType is updated even when the account
     * already carries an invoice id; in that case no animation runs and showCalculator is not
     * called from here. accountTypeAdapter must already be set, since both colors are read from
     * its items.
     */
    private void selectAccountType(final int position) {
        if (animating) return;
        ValueAnimator valueAnimator;
        // With nothing chosen yet the start color is text_enable, the color onBack also resets the
        // app bar to. Otherwise it starts from the previously selected item's color, and because
        // onBack keeps selectedType, a pick after going back starts from the last chosen type's
        // color.
        if (selectedType == -1) {
            valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), ResourcesCompat.getColor(getResources(), R.color.text_enable, null), accountTypeAdapter.getItem(position).getColor());
        } else {
            valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), accountTypeAdapter.getItem(selectedType).getColor(), accountTypeAdapter.getItem(position).getColor());
        }
        // Assigned before the listeners fire because showCalculator, called from onAnimationStart,
        // reads selectedType to set the account type.
        selectedType = position;
        if (accountEntity == null || TextUtils.isEmpty(accountEntity.getInvoiceIdV2())) {
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    // The activity can be gone while frames still arrive, so each frame checks for
                    // null before touching the app bar.
                    AccountCalculatorActivityReplace accountAddActivity = ((AccountCalculatorActivityReplace) getActivity());
                    if (accountAddActivity == null) return;
                    accountAddActivity.appBarLayout.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The sum field's left icon switches to the new type's image, then the grid is
                    // swapped for the pager, so the pager appears while the color is still fading.
                    animating = true;
                    ((AccountCalculatorActivityReplace) getActivity()).sumEditText.setCompoundDrawablesWithIntrinsicBounds(
                            AccountUtils.INSTANCE.getSelectImage(accountTypeAdapter.getItem(position).getType()), 0, 0, 0);
                    showCalculator();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the end callback releases the guard; the cancel callback leaves
                    // animating unchanged.
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Appends items to accountTypeItems: first each enabled id in the order of
     * Constant.ACCOUNT_SORT_TYPE, then the remaining ids in HashSet iteration order, which is not
     * defined. Example: ids [FOOD, X, PLANE], with PLANE listed before FOOD in the sort order and
     * X not listed, give PLANE, FOOD, X. Ids that createAccountType has no case for yield null and
     * are skipped.
     */
    private void collectSortedTypes(ArrayList<Integer> accountTypeIds, ArrayList<AccountTypeItem> accountTypeItems) {
        //先按ACCOUNT_SORT_TYPE的顺序添加已启用的类型，剩余的类型随后添加
        Set<Integer> typesSet = new HashSet<>(accountTypeIds.size() / 2);
        // The set starts with every id, and each id placed by the sorted pass is removed, so the
        // second loop adds only ids that ACCOUNT_SORT_TYPE does not list.
        typesSet.addAll(accountTypeIds);
        for (int t : Constant.ACCOUNT_SORT_TYPE) {
            for (int q : accountTypeIds) {
                if (t != q) continue;
                AccountTypeItem accountType = createAccountType(q);
                if (accountType != null) accountTypeItems.add(accountType);
                typesSet.remove(q);
                break;
            }
        }
        for (int accountTypeId : typesSet) {
            AccountTypeItem accountType = createAccountType(accountTypeId);
            if (accountType != null) accountTypeItems.add(accountType);
        }
    }

    /**
     * Reads the arguments, builds the type list, optionally preselects the photo type, wires
     * clicks, and installs a keyboard watcher on the window. The types list is final because the
     * click listener indexes into it by adapter position.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void initView(LayoutInflater mInflater, @Nullable ViewGroup mContainer, @Nullable Bundle mSavedInstanceState) {
        setHasOptionsMenu(true);
        rootView = mInflater.inflate(R.layout.fragment_calculator_main, mContainer, false);
        notSimpleList = getArguments() == null ? null : (ArrayList<Traveller>) getArguments().getSerializable("not_simple_data");
        accountEntity = (Account) getArguments().getSerializable("delivery_entity");
        invoiceEntity = getArguments().getParcelable("delivery_entity_sub");
        cameraEntity = (InvoiceOcr) getArguments().getSerializable("delivery_entity_data");
        businessPurpose = (BusinessPurpose) getArguments().getSerializable("businessPurpose");
        calculatorType = getArguments().getString("account_calculator");

        fromAccount = getArguments().getString("from_account");
        getArguments().getString("finish");

        calculatorList = (RecyclerView) rootView.findViewById(R.id.rv_calculator);
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(getActivity(), 4);
        calculatorList.setLayoutManager(layoutManager);
        // Types come from the company's enabled-type map under the "REIMBURSE_TRAVEL" key; if any
        // link of that chain is null, the fixed list below is used instead.
        final Company company = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();
        final ArrayList<AccountTypeItem> types = new ArrayList<>();
        if (company != null && company.getCompanyBasicConfig() != null && company.getCompanyBasicConfig().getEnabledAccountTypes()
                != null && company.getCompanyBasicConfig().getEnabledAccountTypes().get("REIMBURSE_TRAVEL") != null) {
            ArrayList<Integer> accountTypeIds = company.getCompanyBasicConfig().getEnabledAccountTypes().get("REIMBURSE_TRAVEL");
            //对于常用的项目按照AccountType排序添加
            collectSortedTypes(accountTypeIds, types);
            //当拥有了拍照识票功能时，发起权限申请
            if (accountTypeIds.indexOf(Constant.AccountType.PHOTOGRAPH) != -1) {//23应该改成常量
                // Permission is asked only when the company enables the photo type, and at view
                // creation rather than on the first tap.
                requestCameraPermission();
            }
        } else {
            // Fallback list of fourteen types, each with a case in createAccountType, so none of
            // these items is null; PHOTOGRAPH is not among them.
            types.add(createAccountType(Constant.AccountType.PLANE));
            types.add(createAccountType(Constant.AccountType.TRAIN));
            types.add(createAccountType(Constant.AccountType.COACH));
            types.add(createAccountType(Constant.AccountType.SHIP));
            types.add(createAccountType(Constant.AccountType.COMPANY_CAR));
            types.add(createAccountType(Constant.AccountType.CUSTOMER_CAR));
            types.add(createAccountType(Constant.AccountType.PARTER_CAR));
            types.add(createAccountType(Constant.AccountType.PENSONAL_CAR));
            types.add(createAccountType(Constant.AccountType.LOCAL_TRAFFIC));
            types.add(createAccountType(Constant.AccountType.HOTEL));
            types.add(createAccountType(Constant.AccountType.ALLOWANCE));
            types.add(createAccountType(Constant.AccountType.SELF_DRIVING));
            types.add(createAccountType(Constant.AccountType.FOOD));
            types.add(createAccountType(Constant.AccountType.OTHER));
        }
        // The adapter must exist before the preselection below, since selectAccountType reads
        // colors from it.
        accountTypeAdapter = new CalculatorAdapter(getActivity(), types);
        if (calculatorType != null) {
            // Setting 0 first makes the preselection animate from the first item's color instead
            // of text_enable. With the fallback list no item is PHOTOGRAPH, so selectedType stays
            // 0, nothing animates and the sum field is not enabled.
            selectedType = 0;
            for (int i = 0; types.size() > i; i++) {
                if (types.get(i).getType() == Constant.AccountType.PHOTOGRAPH) {
                    selectAccountType(i);
                    ((AccountCalculatorActivityReplace) getActivity()).sumEditText.setEnabled(true);
                }
            }
        }
        accountTypeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Taps that come too soon after the previous one are dropped before any other
                // check.
                if (!RepeatedlyClickUtils.isNotFastClick()) {
                    return;
                }
                // From the account screen the photo cell launches the camera and never becomes the
                // selected type; without fromAccount it is selected like any other type.
                if (fromAccount != null && types.get(position).getType() == Constant.AccountType.PHOTOGRAPH) {
                    // The same three permissions that requestCameraPermission checks.
                    if (PermissionUtils.isGranted(getActivity(), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startActivity(new Intent(getContext(), CameraActivity.class));
                    } else {
                        // The text states that camera permission is not granted; the tap then ends
                        // without selecting anything.
                        com.coder.zzq.smartshow.a.c.a("未授予拍照权限，请检查权限列表");
                    }
                    return;
                }
                selectAccountType(position);
            }
        });
        calculatorList.setAdapter(accountTypeAdapter);
        final View decorView = getActivity().getWindow().getDecorView();
        // Fires on every global layout of the window, not only on keyboard changes, so it compares
        // with the stored state before touching the grid.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                      @Override
                                                                      public void onGlobalLayout() {
                                                                          Rect r = new Rect();
                                                                          decorView.getWindowVisibleDisplayFrame(r);
                                                                          int visibleHeight = r.bottom - r.top;
                                                                          // The keyboard counts as hidden when more than 80%
                                                                          // of the decor height is visible: 1700 of 2000 px
                                                                          // (0.85) counts as hidden, 1100 of 2000 (0.55) as
                                                                          // shown.
                                                                          boolean newKeyboardHidden = (double) visibleHeight / decorView.getHeight() > 0.8;
                                                                          int height = calculatorList.getMeasuredHeight();
                                                                          //当软键盘显示和隐藏有变化时才变更矩阵高度
                                                                          if (newKeyboardHidden != keyboardHidden) {
                                                                              keyboardHidden = newKeyboardHidden;
                                                                              FrameLayout.LayoutParams layoutParams;
                                                                              if (!keyboardHidden) {
                                                                                  // Grid height minus the room left above the
                                                                                  // keyboard, that room being the visible height less
                                                                                  // two common_layout_size plus one
                                                                                  // padding_status_bar. Example: grid 900, visible
                                                                                  // 1100, common_layout_size 112, padding_status_bar
                                                                                  // 48 gives 1100 - 224 + 48 = 924, so the offset is
                                                                                  // -24.
                                                                                  keyboardOffset = height - (visibleHeight - 2 * getResources().getDimensionPixelOffset(R.dimen.common_layout_size) + getResources().getDimensionPixelOffset(R.dimen.padding_status_bar));
                                                                                  layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                                                              } else {
                                                                                  layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                                                              }
                                                                              // Both states assign MATCH_PARENT width and height,
                                                                              // and requestLayout then remeasures the grid with
                                                                              // them.
                                                                              calculatorList.setLayoutParams(layoutParams);
                                                                              calculatorList.requestLayout();
                                                                          }
                                                                      }
                                                                  }
        );
    }

    /**
     * Does nothing once the camera and storage permissions are granted. The request code is 500;
     * ActivityCompat sends the result to the host activity, not to this fragment.
     */
    public void requestCameraPermission() {
        if (!PermissionUtils.isGranted(getActivity(), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // When a rationale is due, the request is made only from the click listener passed to
            // the rationale dialog, not right away.
            if (PermissionUtils.shouldRationale(getActivity(), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.showRationale(getActivity(), getString(R.string.request_location_permission), getString(R.string.request_location_permission_for_auto_location), null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Four permissions are requested, the three checked above plus
                                // MOUNT_UNMOUNT_FILESYSTEMS; both branches send the same list.
                                ActivityCompat.requestPermissions(getActivity(), new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
                                }, Constant.StartResult.PERMISSION_RESULT);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
                }, Constant.StartResult.PERMISSION_RESULT);
            }
        }
    }

    /**
     * Maps an account type id to its grid item of color, id and label; ids without a case return
     * null. COMPANY_CAR, CUSTOMER_CAR, PARTER_CAR, PENSONAL_CAR and PHOTOGRAPH all use
     * account_color_company_car, so the app bar shows no color change when moving between them.
     */
    private AccountTypeItem createAccountType(int accountType) {
        AccountTypeItem accountTypeItem = null;
        switch (accountType) {
            case Constant.AccountType.PLANE:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_plane, null), Constant.AccountType.PLANE, getString(R.string.type_plane));
                break;
            case Constant.AccountType.TRAIN:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_train, null), Constant.AccountType.TRAIN, getString(R.string.type_train));
                break;
            case Constant.AccountType.COACH:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_coach, null), Constant.AccountType.COACH, getString(R.string.type_coach));
                break;
            case Constant.AccountType.SHIP:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_ship, null), Constant.AccountType.SHIP, getString(R.string.type_ship));
                break;
            case Constant.AccountType.COMPANY_CAR:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_company_car, null), Constant.AccountType.COMPANY_CAR, getString(R.string.type_company_car));
                break;
            case Constant.AccountType.CUSTOMER_CAR:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_company_car, null), Constant.AccountType.CUSTOMER_CAR, getString(R.string.type_customer_car));
                break;
            case Constant.AccountType.PARTER_CAR:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_company_car, null), Constant.AccountType.PARTER_CAR, getString(R.string.type_parter_car));
                break;
            case Constant.AccountType.PENSONAL_CAR:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_company_car, null), Constant.AccountType.PENSONAL_CAR, getString(R.string.type_personal_car));
                break;
            case Constant.AccountType.SELF_DRIVING:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_self_driving, null), Constant.AccountType.SELF_DRIVING, getString(R.string.type_self_driving));
                break;
            case Constant.AccountType.LOCAL_TRAFFIC:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_local_traffic, null), Constant.AccountType.LOCAL_TRAFFIC, getString(R.string.type_local_traffic));
                break;
            case Constant.AccountType.HOTEL:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_stay, null), Constant.AccountType.HOTEL, getString(R.string.type_stay));
                break;
            case Constant.AccountType.ALLOWANCE:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_allowance, null), Constant.AccountType.ALLOWANCE, getString(R.string.type_allowance));
                break;
            case Constant.AccountType.FOOD:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_food, null), Constant.AccountType.FOOD, getString(R.string.type_food));
                break;
            case Constant.AccountType.OTHER:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_other, null), Constant.AccountType.OTHER, getString(R.string.type_other));
                break;
            case Constant.AccountType.PHOTOGRAPH:
                accountTypeItem = new AccountTypeItem(ResourcesCompat.getColor(getResources(), R.color.account_color_company_car, null), Constant.AccountType.PHOTOGRAPH, getString(R.string.type_photo_identification));
                break;
        }
        return accountTypeItem;
    }

    /**
     * Swaps the host from the type grid to the detail pager for accountEntity, or shows a toast
     * asking for a type while selectedType is -1. It runs both from the animation start and from
     * the account_forward menu item, so it can run again on an account it has already filled.
     */
    private void showCalculator() {
        if (selectedType != -1) {
            // Clearing editable before invalidateOptionsMenu below makes onPrepareOptionsMenu
            // leave delete and save as they are.
            editable = false;
            Company company = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();
            boolean isNew = false;
            // A fresh Account is made when none was passed in or onBack cleared it; isNew marks it
            // for the zero-sum rule below.
            if (accountEntity == null) {
                accountEntity = new Account();
                isNew = true;
            }
            //camera传来的发票已经设置好了，不需要去格式化了
            if (TextUtils.isEmpty(accountEntity.getInvoiceIdV2())) {
                // Type-related fields are reset so values from a previous type do not carry over:
                // both currencies become CNY, and audit info, start and end dates and policy id
                // are cleared.
                accountEntity.setCurrency2("CNY");
                accountEntity.setCurrency3("CNY");
                accountEntity.setAccountsType(accountTypeAdapter.getItem(selectedType).getType());
                accountEntity.setAuditInfo(null);
                accountEntity.setAccountsStartData(null);
                accountEntity.setAccountsEndData(null);
                accountEntity.setAccountPolicyId(null);
                // Only a new plane or train account starts at 0 and writes "0" into the sum field.
                // Every other case takes the amount already in the field, e.g. an existing hotel
                // account gets whatever getMoney returns.
                if (isNew && (accountEntity.getAccountsType() == Constant.AccountType.PLANE || accountEntity.getAccountsType() == Constant.AccountType.TRAIN)) {
                    accountEntity.setAccountsSumMoney(0.0);
                    ((AccountCalculatorActivityReplace) getActivity()).sumEditText.setText("0");
                } else
                    accountEntity.setAccountsSumMoney(((AccountCalculatorActivityReplace) getActivity()).sumEditText.getMoney());
            }
            // Sits outside the invoice-id check, so the company id is set on invoice-backed
            // accounts too.
            if (company != null) {
                accountEntity.setCompanyId(company.getCompanyId());
            }
            calculatorList.setVisibility(View.GONE);
            TabLayout tabLayout = ((AccountCalculatorActivityReplace) getActivity()).tabLayout;
            ViewPager viewPager = ((AccountCalculatorActivityReplace) getActivity()).viewPager;
            ((AccountCalculatorActivityReplace) getActivity()).sumInputLayout.setEnabled(false);
            // A new pager adapter is built on every call, so a repeated showCalculator replaces
            // the adapter rather than reusing it.
            AccountDetailPagerAdapter adapter = new AccountDetailPagerAdapter(getFragmentManager(), accountEntity, 0, null, businessPurpose);
            adapter.setApplyList(notSimpleList);
            adapter.setCameraData(cameraEntity);
            adapter.setInvoice(invoiceEntity);
            viewPager.setAdapter(adapter);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
            // The tab strip shows only when an invoice or camera entity came in; with neither, the
            // pager still shows, without tabs.
            if (invoiceEntity == null && cameraEntity == null) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setupWithViewPager(viewPager);
            }
            ((AccountCalculatorActivityReplace) getActivity()).replaceLayout.setVisibility(View.GONE);
            ((AccountCalculatorActivityReplace) getActivity()).sumInputLayout.setVisibility(View.VISIBLE);
            ((AccountCalculatorActivityReplace) getActivity()).sumEditText.setVisibility(View.VISIBLE);
            // Rebuilds the menu so onPrepareOptionsMenu sees editable as false.
            getActivity().invalidateOptionsMenu();
        } else {
            Toast.makeText(getActivity(), R.string.message_choose_account_type, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created in initView and read by selectAccountType and showCalculator through getItem with
     * selectedType as the index.
     */
    private CalculatorAdapter accountTypeAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDestroy; onBack receives SignalEvent only between the
        // two.
        EventBus.getDefault().register(this);
    }

    /**
     * Adds no items; the delete and save items are looked up by id in onPrepareOptionsMenu and
     * null-checked because they may be absent.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.account_forward) {
            showCalculator();
        }
        // Returns the superclass result even after handling account_forward.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // While the grid shows there is no opened account, so delete and save are hidden; once
        // editable is false they are left untouched here.
        if (editable) {
            MenuItem delete = menu.findItem(R.id.account_delete);
            MenuItem save = menu.findItem(R.id.account_save);
            if (delete != null)
                delete.setVisible(false);
            if (save != null)
                save.setVisible(false);
        }
    }

    /**
     * Reverses the view changes of showCalculator. Any SignalEvent on the default bus triggers it,
     * and its content is not read; with no thread mode given, it runs on the posting thread.
     */
    @Subscribe
    public void onBack(SignalEvent emptyEvent) {
        editable = true;
        calculatorList.setVisibility(View.VISIBLE);
        (((AccountCalculatorActivityReplace) getActivity()).viewPager).setVisibility(View.GONE);
        // Dropping the account makes the next showCalculator create a new one, so the plane and
        // train zero-sum rule applies again; selectedType is kept.
        accountEntity = null;
        ((AccountCalculatorActivityReplace) getActivity()).appBarLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.text_enable));
        ((AccountCalculatorActivityReplace) getActivity()).sumInputLayout.setVisibility(View.GONE);
        ((AccountCalculatorActivityReplace) getActivity()).currencyEditText.setVisibility(View.GONE);
        ((AccountCalculatorActivityReplace) getActivity()).sumEditText.setVisibility(View.GONE);
        ((AccountCalculatorActivityReplace) getActivity()).replaceLayout.setVisibility(View.VISIBLE);
        // Rebuilds the menu so onPrepareOptionsMenu hides delete and save again.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in onAttach.
        EventBus.getDefault().unregister(this);
    }
}
