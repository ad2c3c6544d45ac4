/*
 * Hosts the application tabs: a ViewPager fed by ApplyStatePagerAdapter and linked to a TabLayout,
 * a create button, and toolbar handling that depends on the host activity. A sticky String event
 * received on registration sets hotelTag, which, like a start_type argument, makes initView select
 * the second tab. The create button leads to showTripTypeDialog, which reads the current Company
 * to decide which trip types are offered and which activity starts. ScrollEvents, such as those
 * ApplyForListFragment posts, schedule or cancel a delayed FAB_ACTION message and can post a
 * VisibleEvent back.
 */
package com.obdevo.nortavel.applyFor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.zzq.smartshow.dialog.c;
import com.coder.zzq.smartshow.dialog.d;
import com.coder.zzq.smartshow.dialog.e;
import com.coder.zzq.smartshow.dialog.j;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.ApplyForActivityReplace;
import com.obdevo.nortavel.applyFor.adapter.ApplyStatePagerAdapter;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.event.ScrollEvent;
import com.obdevo.nortavel.view.event.VisibleEvent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 出差申请Fragment
 */

public class ApplyForTabFragment extends BaseFragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView createButton;

    /**
     * Set from the sticky String event; any non-null value selects tab 1 in initView.
     */
    private String hotelTag;

    /**
     * Staff type 3 is offered only "因私出行", everyone else both "因私出行" and "因公出行"; with
     * usePersonalApply off, staff type 3 gets the "无法提交出差申请" message and others go straight to
     * ProjectSearchActivity.
     */
    private void showTripTypeDialog() {
        final PreferenceUtils pre = PreferenceUtils.getInstance(getActivity());
        final Company company = pre.getCurrentCompany();
        final String[] types;
        if (company.getStaff().getStaffType() == 3) {
            types = new String[]{"因私出行"};
        } else {
            types = new String[]{"因私出行", "因公出行"};
        }

        // With usePersonalApply on, the types array and a handler for "确定" are passed through the
        // call chain on c, which ends with c(getActivity()).
        if (company.getCompanyBasicConfig().getUsePersonalApply()) {
            ((c) ((c) new c()
                    .b("请选择出差类型"))
                    .a(new int[]{0})
                    .b(3)
                    .d(R.color.colorPrimaryDark)
                    .a(0)
                    .a(true)
                    .a(types)
                    .a("确定", new e() {
                        @Override
                        public void a(j dialog, int which, Object o) {
                            dialog.i();
                            d choice = (d) o;
                            String[] selectedItemNames = choice.a();
                            // The chosen names are joined with Arrays.toString and searched with
                            // contains, so when both labels are present, as in "[因私出行, 因公出行]", the
                            // private branch wins.
                            String list = Arrays.toString(selectedItemNames);
                            if (list.contains("因私出行")) {

                                // The private trip is prefilled with the company and staff ids and
                                // a one-day range for today.
                                ApplyForDocument delivery = new ApplyForDocument();
                                if (company != null) {
                                    delivery.setCompanyId(company.getCompanyId());
                                    delivery.setStaffId(company.getStaff().getStaffId());
                                }
                                // TimeZone.setDefault changes the default zone for the whole
                                // process, not just this calendar, before both dates are built.
                                TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                                Calendar calendarStart = Calendar.getInstance();
                                calendarStart.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                                // Only hour, minute and second are set, so milliseconds keep the
                                // current value: at 14:30:12.345 the start becomes 00:00:00.345
                                // and the end 23:59:00.345, both GMT+08.
                                calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                                calendarStart.set(Calendar.MINUTE, 0);
                                calendarStart.set(Calendar.SECOND, 0);
                                delivery.setApplyStartDate(calendarStart.getTimeInMillis());
                                //设置申请结束时间
                                TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                                Calendar calendarEnd = Calendar.getInstance();
                                calendarEnd.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                                calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
                                calendarEnd.set(Calendar.MINUTE, 59);
                                calendarEnd.set(Calendar.SECOND, 0);
                                delivery.setApplyEndDate(calendarEnd.getTimeInMillis());

                                // Private trips skip project search and open
                                // ApplyForActivityReplace with document_type APPLY_PERSONAL_TRAVEL
                                // and the prefilled document.
                                Intent intent = new Intent(getActivity(), ApplyForActivityReplace.class);
                                intent.putExtra("document_type", "APPLY_PERSONAL_TRAVEL");
                                intent.putExtra("delivery_entity", delivery);
                                startActivity(intent);

                            } else if (list.contains("因公出行")) {

                                // Business trips start in ProjectSearchActivity with the same
                                // extras as the path taken when usePersonalApply is off.
                                Intent intent = new Intent(getActivity(), ProjectSearchActivity.class);
                                intent.putExtra("document_type", "APPLY_TRAVEL");
                                intent.putExtra("start_type", 0);
                                intent.putExtra("not_simple_data", true);
                                startActivity(intent);
                            }


                        }
                    })).c(getActivity());
        } else {
            if (company.getStaff().getStaffType() == 3) {
                com.coder.zzq.smartshow.a.c.a("无法提交出差申请");
            } else {
                Intent intent = new Intent(getActivity(), ProjectSearchActivity.class);
                intent.putExtra("document_type", "APPLY_TRAVEL");
                intent.putExtra("start_type", 0);
                intent.putExtra("not_simple_data", true);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_common_with_tab_pager_and_floating, container, false);

        AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.layout_toolbar_main);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        // Inside MainReplaceActivity this fragment's own toolbar shows the title, the host toolbar
        // is hidden and the host app bar gets 45 pixels of top padding, since setPadding takes
        // pixels; in any other host this fragment's app bar is hidden.
        if (getActivity() instanceof MainReplaceActivity) {
            toolbar.setTitle("");
            title.setText(R.string.label_apply);
            ((BaseActivity) getActivity()).toolbar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).toolbar.setTitle("");

            ((MainReplaceActivity) getActivity()).appBarLayout.setPadding(0, 45, 0, 0);
        } else {
            appBarLayout.setVisibility(View.GONE);
        }
        createButton = (ImageView) rootView.findViewById(R.id.iv_create_expense);
        createButton.setVisibility(View.VISIBLE);
        createButton.setOnClickListener(this);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_common);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_common);

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        ApplyStatePagerAdapter pagerAdapter = new ApplyStatePagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // 传入了起始类型或收到酒店标记时，选中第二个标签
        int pageState = getArguments() == null ? -1 : getArguments().getInt("start_type", -1);
        // Any start_type other than -1, or any hotel tag, selects index 1; start_type 0 selects it
        // too, because only -1 means absent.
        if (pageState != -1 || hotelTag != null)
            tabLayout.getTabAt(1).select();
    }

    /**
     * Because the subscription is sticky, registering in onAttach delivers the last posted String
     * at once on the main thread, so hotelTag can already be set when initView checks it; a null
     * tag leaves it unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void hotelEventBus(String tag) {
        if (tag != null) {
            hotelTag = tag;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // 创建出差申请
            case R.id.iv_create_expense:
                showTripTypeDialog();
                break;
            default:
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ScrollEvent event) {

        // Only events whose isShow is true act: without cancel, FAB_ACTION is queued to arrive
        // 2000 ms later; with cancel, a VisibleEvent(false) is posted and any pending FAB_ACTION
        // is removed.
        if (event.isShow()) {
            if (!event.isCancel()) {
                handler.sendEmptyMessageDelayed(Constant.MessageCode.FAB_ACTION, 2000);
            } else {
                // ApplyForListFragment receives this VisibleEvent and clears scrollEventSent.
                EventBus.getDefault().post(new VisibleEvent(false));
                handler.removeMessages(Constant.MessageCode.FAB_ACTION);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();


    }
}
