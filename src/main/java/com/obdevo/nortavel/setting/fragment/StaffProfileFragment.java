/*
 * Shows one staff member's profile: work place, staff type, department, post, a summary of
 * authority flags, and the reimbursement policies for the staff's policy id, split into an
 * allowance list and an other-policies list. setStaff must be called before initView runs, because
 * initView reads the staff only once while building the view. If no staff is set, the text views
 * keep their layout defaults and no policies are loaded. After filling the views, initView also
 * builds a vCard string and an image URL from the staff and the cached company, and keeps them in
 * fields.
 */
package com.obdevo.nortavel.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.setting.adapter.PolicyAdapter;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.util.ArrayList;

/***
 * 员工 我的资料
 *
 */
public class StaffProfileFragment extends BaseFragment {

    /**
     * Filled once in initView from staff and never refreshed afterwards.
     */
    private TextView locationText;
    private TextView staffTypeText;
    private TextView departmentText;
    private TextView positionText;
    private TextView authorityText;
    private TextView policyTitleText;
    private TextView allowanceTitleText;

    /**
     * Wraps the policy list so the whole section can be hidden when it has no items.
     */
    private View policyLayout;
    private RecyclerView policyRecyclerView;

    private View allowanceLayout;
    private RecyclerView allowanceRecyclerView;

    /**
     * Created only when the matching list has items, so each adapter stays null otherwise.
     */
    private RecyclerView.Adapter policyAdapter;
    private RecyclerView.Adapter allowanceAdapter;

    /**
     * Set through setStaff before the view is built; initView returns with bare views when it is
     * null.
     */
    private StaffInfo staff;

    /**
     * 图片url
     */
    private String imageUrl;
    /**
     * 名片信息
     */
    private String vCard;

    /**
     * The views and layout managers must be set up before loadPolicies runs, because loadPolicies
     * attaches adapters to these RecyclerViews and hides their layouts.
     */
    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_travel_business, container, false);

        locationText = (TextView) rootView.findViewById(R.id.tv_profile_location);
        staffTypeText = (TextView) rootView.findViewById(R.id.tv_profile_pro);
        departmentText = (TextView) rootView.findViewById(R.id.tv_profile_dept);
        positionText = (TextView) rootView.findViewById(R.id.tv_profile_pos);
        authorityText = (TextView) rootView.findViewById(R.id.tv_profile_authority);
        policyTitleText = (TextView) rootView.findViewById(R.id.tv_profile_policy_title);
        allowanceTitleText = (TextView) rootView.findViewById(R.id.tv_profile_allowance_title);

        policyLayout = rootView.findViewById(R.id.layout_profile_policy);
        policyRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_profile_policy);
        allowanceLayout = rootView.findViewById(R.id.layout_profile_policy_allowance);
        allowanceRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_profile_policy_allowance);

        // A one-column grid lays items out as a plain vertical list; smooth scrollbar sizing is
        // turned off for both lists.
        GridLayoutManager policyLayoutManager = new GridLayoutManager(getContext(), 1);
        policyLayoutManager.setSmoothScrollbarEnabled(false);
        policyRecyclerView.setLayoutManager(policyLayoutManager);
        GridLayoutManager allowanceLayoutManager = new GridLayoutManager(getContext(), 1);
        allowanceLayoutManager.setSmoothScrollbarEnabled(false);
        allowanceRecyclerView.setLayoutManager(allowanceLayoutManager);

        if (staff != null) {
            // TextUtils.isEmpty treats null and "" alike, so a missing work place, department or
            // post shows its placeholder string instead of blank text.
            locationText.setText(TextUtils.isEmpty(staff.getWorkPlace()) ? getString(R.string.unfilled) : staff.getWorkPlace());
            staffTypeText.setText(CommonUtils.INSTANCE.getStaffType(staff.getStaffType()));
            departmentText.setText(TextUtils.isEmpty(staff.getStaffUserDepartment()) ? getString(R.string.no_department) : staff.getStaffUserDepartment());
            positionText.setText(TextUtils.isEmpty(staff.getStaffUserPost()) ? getString(R.string.no_position) : staff.getStaffUserPost());
            // describeAuthority never returns an empty string, so this line always shows text.
            authorityText.setText(describeAuthority(staff));
            loadPolicies(staff);
            // 缓存
            Company company = PreferenceUtils.getInstance(getContext()).getCompany(staff.getCompanyId());
            // The company is read from preferences by the staff's company id; buildVCard reads its
            // name.
            buildVCard(staff, company);
        }

    }

    /**
     * 组装名片信息
     */
    private void buildVCard(StaffInfo staffInfo, Company company) {
        // vCard 2.1 text. Name, company and title pass through vCardEncode because those fields
        // declare quoted-printable encoding, while phone and email are written as they are. N puts
        // the whole name in the first component, followed by four empty ones.
        vCard = "BEGIN:VCARD\n" +
                "VERSION:2.1\n" +
                "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + CommonUtils.INSTANCE.vCardEncode(staffInfo.getStaffUserName()) + ";;;;\n" +
                "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + CommonUtils.INSTANCE.vCardEncode(staffInfo.getStaffUserName()) + "\n" +
                "ORG;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + CommonUtils.INSTANCE.vCardEncode(company.getCompanyName()) + "\n" +
                "TITLE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + CommonUtils.INSTANCE.vCardEncode(staffInfo.getStaffUserPost()) + "\n" +
                "TEL;CELL:" + staffInfo.getStaffUserPhone() + "\n" +
                "EMAIL:" + staffInfo.getStaffUserEmail() + "\n" +
                "END:VCARD";
        // imageUrl is assigned only when the staff has an image path; otherwise it keeps its
        // earlier value, which is null on a new fragment.
        if (!TextUtils.isEmpty(staffInfo.getStaffImage())) {
            imageUrl = "https://" + "webapps.pek3a.qingstor.com" + "/" + staffInfo.getStaffImage();
        }

    }


    /**
     * Empty override, so this fragment adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    /**
     * Must be called before the view is created for the profile to be filled.
     */
    public void setStaff(StaffInfo staff) {
        this.staff = staff;
    }

    /**
     * Loads cached policies for the staff's reimburse policy id in the "CNY" currency, then splits
     * them so each returned policy lands in exactly one list. For example, if the cache returns A,
     * B, C and only B is an allowance type, the policy list shows A and C and the allowance list
     * shows B.
     */
    private void loadPolicies(StaffInfo staff) {
        ArrayList<AccountsPolicy> policies = CacheDatabaseHelper.getInstance(getContext()).getAccountPoliciesByCurrency(staff.getReimbursePolicyId(),
                "CNY",
                null, true);

        ArrayList<AccountsPolicy> allowancePolicies = new ArrayList<>();
        for (AccountsPolicy policy : policies) {
            if (AccountUtils.INSTANCE.isAllowance(policy.getAccountsType())) {
                allowancePolicies.add(policy);
            }
        }

        // The allowance items are removed after the loop rather than inside it, which avoids
        // changing the list while iterating over it.
        policies.removeAll(allowancePolicies);
        if (policies.size() > 0) {
            policyAdapter = new PolicyAdapter(getContext(), policies);
            policyRecyclerView.setAdapter(policyAdapter);

        } else {
            // An empty list hides its whole section, title included, instead of showing an empty
            // list.
            policyLayout.setVisibility(View.GONE);
        }

        if (allowancePolicies.size() > 0) {
            allowanceAdapter = new PolicyAdapter(getContext(), allowancePolicies);
            allowanceRecyclerView.setAdapter(allowanceAdapter);

        } else {
            allowanceLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Appends one string per true flag in a fixed order: approval, boss, check, creator, then hr.
     * For example, approval and check true gives the approval string followed by the check string.
     * If no flag is set, the "none" string is used, so the result is never empty.
     */
    private String describeAuthority(StaffInfo staff) {
        StringBuilder sb = new StringBuilder();
        if (staff.isAuthApproval()) {
            sb.append(getString(R.string.staff_authority_approval_dot));
        }
        if (staff.isAuthBoss()) {
            sb.append(getString(R.string.staff_authority_boss_dot));
        }
        if (staff.isAuthCheck()) {
            sb.append(getString(R.string.staff_authority_check_dot));
        }
        if (staff.isAuthCreator()) {
            sb.append(getString(R.string.staff_authority_creater_dot));
        }
        if (staff.isAuthHr()) {
            sb.append(getString(R.string.staff_authority_member_dot));
        }

        if (sb.length() == 0) {
            sb.append(getString(R.string.staff_authority_none_dot));
        }
        return sb.toString();
    }

}
