/*
 * Shows the signed-in user's name and department in a header card and opens a screen for each menu
 * row tapped. initView inflates the layout and binds the header views and rows. It then registers
 * the fragment itself as the single click listener for the card and all six rows, and calls
 * updateUserInfo to fill the header from stored preferences. onClick maps the tapped view's id to
 * an Intent and starts it, after RepeatedlyClickUtils has filtered out rapid repeat taps.
 */
package com.obdevo.nortavel.user.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountActivity;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.check.activitiy.CheckActivity;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.order.activity.OrderActivity;
import com.obdevo.nortavel.reimburse.activity.ReimburseViewPageFragmentActivity;
import com.obdevo.nortavel.setting.PersonalSettingActivityReplace;
import com.obdevo.nortavel.setting.activity.SettingActivity;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private Toolbar toolbar;

    private ImageView headImage;

    private TextView usernameText;

    private TextView departmentText;

    private ImageView nextIcon;

    private CardView personInfoCard;

    private LinearLayout accountLayout;

    private LinearLayout orderLayout;

    private LinearLayout expenseLayout;

    private LinearLayout approvalLayout;

    private LinearLayout serviceLayout;

    private LinearLayout settingLayout;

    private AppBarLayout appBarLayout;

    /**
     * Staff record of the saved current company, stored by updateUserInfo; it stays null when no
     * company is saved.
     */
    private StaffInfo staff;


    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);

        // Only a MainReplaceActivity host has its app bar padding zeroed; any other host activity
        // is left unchanged.
        if (getActivity() instanceof MainReplaceActivity) {
            ((MainReplaceActivity) getActivity()).appBarLayout.setPadding(0, 0, 0, 0);
        }
        headImage = (ImageView) rootView.findViewById(R.id.iv_head_fragment_mine);
        usernameText = (TextView) rootView.findViewById(R.id.tv_username_fragment_mine);
        departmentText = (TextView) rootView.findViewById(R.id.tv_department_fragment_mine);
        nextIcon = (ImageView) rootView.findViewById(R.id.iv_next_fragment_mine);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(" 我的");

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.layout_toolbar_main);

        personInfoCard = (CardView) rootView.findViewById(R.id.ll_person_info);


        accountLayout = (LinearLayout) rootView.findViewById(R.id.ll_account_fragment_mine);
        orderLayout = (LinearLayout) rootView.findViewById(R.id.ll_order_fragment_mine);
        expenseLayout = (LinearLayout) rootView.findViewById(R.id.ll_expense_fragment_mine);
        approvalLayout = (LinearLayout) rootView.findViewById(R.id.ll_approval_fragment_mine);
        serviceLayout = (LinearLayout) rootView.findViewById(R.id.ll_service_fragment_mine);
        settingLayout = (LinearLayout) rootView.findViewById(R.id.ll_setting_fragment_mine);

        // The card and the six rows share one listener, so onClick must tell them apart by view
        // id.
        personInfoCard.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        expenseLayout.setOnClickListener(this);
        approvalLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        // Called only after every view is bound, because updateUserInfo writes straight into
        // usernameText and departmentText.
        updateUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Taps that RepeatedlyClickUtils reports as too fast are dropped and no screen opens.
        if (RepeatedlyClickUtils.isNotFastClick()) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.ll_person_info:
                    intent = new Intent(getActivity(), PersonalSettingActivityReplace.class);
                    break;
                case R.id.ll_account_fragment_mine:
                    intent = new Intent(getActivity(), AccountActivity.class);
                    break;
                case R.id.ll_order_fragment_mine:
                    intent = new Intent(getActivity(), OrderActivity.class);
                    break;
                case R.id.ll_expense_fragment_mine:
                    intent = new Intent(getActivity(), ReimburseViewPageFragmentActivity.class);
                    break;
                case R.id.ll_approval_fragment_mine:
                    intent = new Intent(getActivity(), CheckActivity.class);
                    break;
                case R.id.ll_service_fragment_mine:
                    // The service row builds an implicit ACTION_DIAL intent whose data is the
                    // phone URI from the string resource, so the dialer opens with the number
                    // filled in but no call is placed.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    Uri data = Uri.parse(getResources().getString(R.string.zyrf_customer_service_tel));
                    intent.setData(data);
                    break;
                case R.id.ll_setting_fragment_mine:
                    intent = new Intent(getActivity(), SettingActivity.class);
                    break;
                // An unknown id returns before startActivity, so startActivity is never handed the
                // null intent.
                default:
                    return;
            }
            startActivity(intent);
        }
    }

    private void updateUserInfo() {

        // Whether a current company is saved decides which header is shown: its staff details, or
        // the account nickname when none is saved.
        Company company = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();
        if (company != null) {
            staff = company.getStaff();
            usernameText.setText(staff.getStaffUserName());
            // A null or empty department leaves departmentText as it was inflated.
            if (!TextUtils.isEmpty(staff.getStaffUserDepartment())) {
                // long department names are shown smaller and grey
                if (staff.getStaffUserDepartment().length() > 9) {
                    // The cut-off is strictly more than 9 characters: a 10-character department
                    // gets both spans over its whole length and is drawn at 0.7 of normal size in
                    // grey, while a 9-character one is set as plain text.
                    SpannableString spannableString = new SpannableString(staff.getStaffUserDepartment());
                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
                    spannableString.setSpan(sizeSpan, 0, staff.getStaffUserDepartment().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GRAY);
                    spannableString.setSpan(colorSpan, 0, staff.getStaffUserDepartment().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    departmentText.setText(spannableString);
                } else {
                    departmentText.setText(staff.getStaffUserDepartment());
                }
            }
        } else {
            // Without a company the nickname from stored user info is shown, and the department
            // line is cleared and removed from the layout with GONE so it takes no space.
            usernameText.setText(PreferenceUtils.getInstance(getActivity()).getUserinfo().getNickname());
            departmentText.setText("");
            departmentText.setVisibility(View.GONE);

        }

    }

}
