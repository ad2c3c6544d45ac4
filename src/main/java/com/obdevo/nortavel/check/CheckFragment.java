/*
 * Hosts a tabbed ViewPager of approval lists and lets the user switch between a pending view and a
 * history view, turn batch selection on and off, and agree to or reject the selected items.
 * onAttach registers with EventBus, so a sticky String that was already posted reaches
 * hotelEventBus before the views are built, and initView can then read it as listType. initView
 * builds the views and decides historyMode and checkFilter from the resulting title text, then
 * writes both to preferences and to the pager adapter. The title popup and the batch checkbox
 * listeners keep those flags, the checkbox and the batch bar consistent. The agree and disagree
 * buttons open a CheckDialog, whose onAdviceDecided callback sends one approvalNew request per
 * item listed for the current tab.
 */
package com.obdevo.nortavel.check;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApprovalSummary;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.check.activitiy.CheckActivity;
import com.obdevo.nortavel.check.adapter.CheckPagerAdapter;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.utils.pop.PopCommon;
import com.obdevo.nortavel.view.CheckDialog;
import com.obdevo.nortavel.view.adapter.RoundAdapter;
import com.obdevo.nortavel.zxing.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as click listener for the two floating agree/disagree buttons and as the CheckDialog advice
 * listener that receives the user's decision.
 */
public class CheckFragment extends BaseFragment implements View.OnClickListener, CheckDialog.OnAdviceListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private CheckPagerAdapter pagerAdapter;
    /**
     * checkFilter means the pending-only list is shown and, together with the company setting,
     * gates batch approval; historyMode is true when the title shows the history string.
     */
    private boolean checkFilter, historyMode;
    /**
     * Bar in this fragment's layout that setBatchMode shows while batch selection is active.
     */
    public View batchLayout;
    /**
     * Borrowed from the host CheckActivity in initView, so its visibility, text and checked state
     * are shared with that activity.
     */
    public CheckBox batchCheckBox;



    /**
     * Keeps the bar, the checkbox caption and the adapter's batch flag in step; the caption
     * switches between an exit-multi-select text and a batch-approval text.
     */
    private void setBatchMode(boolean isBatch) {
        batchLayout.setVisibility(isBatch ? View.VISIBLE : View.GONE);
        batchCheckBox.setText(isBatch ? "退出多选" : "批量审批");
        pagerAdapter.setBatchMode(isBatch);
    }

    /**
     * An empty approvalId only shows a toast and sends no request; otherwise the request joins
     * subscriptions so it is tied to this fragment's subscription set.
     */
    private void approve(boolean agree, String advice, String approvalId) {
        if (CommonUtils.INSTANCE.isTextEmpty(approvalId)) {
            Toast.makeText(getContext(), "您已审批过或未提交您审批", Toast.LENGTH_SHORT).show();
        } else {
            subscriptions.add(NetUtils.getInstance(getActivity()).approvalNew(agree, advice, approvalId, new NetHandleSubscriber(handler, getActivity()) {
                @Override
                protected String getRequestString() {
                    return getString(R.string.message_approval);
                }

                @Override
                protected void onLogicError(int statusCode, String message, JsonElement data) {
                    // Status 1001 (no permission) and 2007 (apply not found) show their own toasts
                    // and send REQUEST_END themselves so the progress state still ends; any other
                    // status gets the default handling.
                    switch (statusCode) {
                        case 1001:
                            Toast.makeText(getActivity(), R.string.no_permission_approval_apply, Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            break;
                        case 2007:
                            Toast.makeText(getActivity(), R.string.apply_not_found, Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            break;
                        default:
                            super.onLogicError(statusCode, message, data);
                            break;
                    }
                }

                @Override
                protected void onSuccess(JsonElement data) {
                    // Each successful approval asks the pager adapter to refresh its pages.
                    pagerAdapter.notifyDataSetChanged();
                }
            }));
        }
    }


    /**
     * Unlike setBatchMode(false), this also makes the checkbox visible, but it does not uncheck
     * it.
     */
    private void resetBatchMode() {
        batchCheckBox.setVisibility(View.VISIBLE);
        batchLayout.setVisibility(View.GONE);
        batchCheckBox.setText("批量审批");
        pagerAdapter.setBatchMode(false);
    }

    /**
     * Null until a sticky String event arrives; while null, the stored filter preference picks the
     * title.
     */
    private String listType;

    {
        listType = null;
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //初始化View;
        rootView = inflater.inflate(R.layout.layout_common_with_tab_and_pager, container, false);
        AppBarLayout appBarLayout = ((AppBarLayout) rootView.findViewById(R.id.layout_toolbar_main));
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Inside MainReplaceActivity the fragment uses its own toolbar title and hides the
        // activity toolbar; elsewhere it hides its app bar and writes into the host's customTitle,
        // which starts as the pending title.
        if (getActivity() instanceof MainReplaceActivity) {
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            titleView.setPadding(DensityUtils.dpToPx(getActivity(), 14f), 0, 0, 10);
            toolbar.setTitle("");
            ((BaseActivity) getActivity()).toolbar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).toolbar.setTitle("");
        } else {
            appBarLayout.setVisibility(View.GONE);
            titleView = ((BaseActivity) getActivity()).customTitle;
            titleView.setText(R.string.not_check);
        }

        batchCheckBox = ((CheckActivity) getActivity()).batchCheckBox;
        batchLayout = rootView.findViewById(R.id.check_layout);

        rootView.findViewById(R.id.fab_agree).setOnClickListener(this);
        rootView.findViewById(R.id.fab_disagree).setOnClickListener(this);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_common);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_common);

        pagerAdapter = new CheckPagerAdapter(getChildFragmentManager());

        checkFilter = PreferenceUtils.getInstance(getActivity()).isCheckFilter();


        // The tabs are built from the adapter only after setAdapter, so setupWithViewPager must
        // follow it.
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(viewPager);

        titleView.setVisibility(View.VISIBLE);
        // Example: a listType containing both "REIM" and "SUBMIT" selects tab 1 and sets the
        // pending title; one containing neither keeps whatever title is already shown.
        if (listType != null) {
            if (listType.contains("APPLY")) {
                tabLayout.getTabAt(0).select();
            } else if (listType.contains("REIM")) {
                tabLayout.getTabAt(1).select();
            }

            if (listType.contains("SUBMIT")) {
                titleView.setText(R.string.not_check);
            }

        } else {
            titleView.setText(checkFilter ? R.string.not_check : R.string.history_check);
        }
        // The title text is the single source of both flags. A history title gives historyMode
        // true and checkFilter false, and any other text gives the reverse, so a stored filter of
        // false with no listType ends in history mode.
        if (titleView.getText().toString().equals(getContext().getString(R.string.history_check))) {
            historyMode = true;
            checkFilter = false;
        } else {
            checkFilter = true;
            historyMode = false;
        }

        // Persisted so that later screens and the pager adapter see the same mode.
        PreferenceUtils.getInstance(getActivity()).setHistoryCheck(historyMode);
        pagerAdapter.setHistoryMode(historyMode);
        pagerAdapter.setCheckFilter(checkFilter);
        final Company company = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();

        // Batch approval is offered only on the pending list of a company whose basic config
        // allows it.
        if (checkFilter && company.getCompanyBasicConfig().getAllowBatchApproval()) {
            batchCheckBox.setVisibility(View.VISIBLE);
        } else {
            batchCheckBox.setVisibility(View.GONE);
        }


        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    // The popup rows and the title text both come from the menu_check array, so
                    // row positions match the adapter items.
                    RoundAdapter adapter = new RoundAdapter(getActivity(), getResources().getStringArray(R.array.menu_check));
                    List list = Arrays.asList(getResources().getStringArray(R.array.menu_check));
                    new PopCommon(getActivity(), list, new PopCommon.OnPopCommonListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int flag, long id) {
                            titleView.setText(adapter.getItem(flag));

                            // Row 0 is the pending-only filter; every other row turns checkFilter
                            // off.
                            boolean pendingOnly = (flag == 0);
                            checkFilter = pendingOnly;
                            pagerAdapter.setCheckFilter(pendingOnly);

                            if (titleView.getText().toString().equals(getContext().getString(R.string.history_check))) {
                                historyMode = true;
                            } else {
                                historyMode = false;
                            }

                            // Outside history mode with batch allowed, the checkbox comes back in
                            // its default state. Otherwise it is hidden and unchecked; unchecking
                            // a checked box fires the checked-change listener below.
                            if (!historyMode && company.getCompanyBasicConfig().getAllowBatchApproval()) {
                                resetBatchMode();
                            } else {
                                batchCheckBox.setVisibility(View.GONE);
                                batchCheckBox.setChecked(false);
                                batchLayout.setVisibility(View.GONE);
                                setBatchMode(false);
                            }

                            PreferenceUtils.getInstance(getActivity()).setHistoryCheck(historyMode);
                            pagerAdapter.setHistoryMode(historyMode);

                            // Stored so that the next initView starts from the same filter.
                            PreferenceUtils.getInstance(getActivity()).setCheckFilter(pendingOnly);

                        }

                        @Override
                        public void onDismiss() {
                        }
                    }).adapter(adapter).showPop(v);
                }
            }
        });

        if (batchCheckBox != null) {
            // Any check change outside the pending, batch-allowed state hides the checkbox and bar
            // instead of entering batch mode.
            batchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggling batch mode needs checkFilter and the batch approval
                    // setting. Otherwise the checkbox and the bar are hidden.
                    if(checkFilter&&company.getCompanyBasicConfig().getAllowBatchApproval()) {
                        setBatchMode(isChecked);
                    }
                    else{
                        batchCheckBox.setVisibility(View.GONE);
                        batchLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        //跳转
        int type = -1;
        // A start_type of 73 selects tab 1. Because this runs after the listType handling, it
        // overrides any tab chosen there.
        if (getArguments() != null) {
            type = getArguments().getInt("start_type", -1);
        }
        switch (type) {
            case 73:
                tabLayout.getTabAt(1).select();
                break;
            default:

                break;
        }

    }

    /**
     * Sticky, main-thread subscriber; a null event leaves the current listType unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void hotelEventBus(String type) {
        if (type != null) {
            listType = type;
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the dialog only for a non-fast click while the current tab's list is non-empty; a
        // fast repeat click also falls into the else branch and shows the prompt toast.
        if (RepeatedlyClickUtils.isNotFastClick() && pagerAdapter.getItemList(tabLayout.getSelectedTabPosition()).size() != 0) {
            switch (v.getId()) {
                case R.id.fab_agree:
                    new CheckDialog(getActivity(), true, this).show();
                    break;
                case R.id.fab_disagree:
                    new CheckDialog(getActivity(), false, this).show();
                    break;

            }
        } else {

            // The prompt depends on the tab: tab 0 asks the user to pick an application, and other
            // tabs ask for a reimbursement form.
            if (tabLayout.getSelectedTabPosition() == 0) {
                Toast.makeText(getContext(), "请先选择出差申请", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "请先选择报销单", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Reads the current tab's list again at decision time, shows one agree or reject toast, then
     * sends a separate approve call for each item.
     */
    @Override
    public void onAdviceDecided(boolean agree, String advice) {
        //审批;
        ArrayList<ApprovalSummary> approvalSummaryArrayList = pagerAdapter.getItemList(tabLayout.getSelectedTabPosition());
        if (approvalSummaryArrayList != null && approvalSummaryArrayList.size() != 0) {
            if (agree) {
                Toast.makeText(getContext(), "您已同意", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "您已拒绝", Toast.LENGTH_SHORT).show();
            }
            for (ApprovalSummary approvalSummary : approvalSummaryArrayList) {
                approve(agree, advice, approvalSummary.getApprovalId());
            }

        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so a detached fragment stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }


}
