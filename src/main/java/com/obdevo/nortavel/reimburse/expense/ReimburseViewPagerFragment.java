/*
 * Fragment that hosts the expense tabs: a toolbar, a TabLayout bound to a ViewPager backed by
 * ReimbursePagerAdapter2, and a floating create button. The fragment shows its own title bar only
 * inside MainReplaceActivity, where it hides the activity's shared toolbar. It is registered with
 * the default EventBus from attach to detach. A sticky String event or a start_type argument makes
 * it open on the second tab, and ScrollEvent messages schedule or cancel a delayed FAB_ACTION
 * message on the base class handler. Tapping the create button opens ProjectSearchActivity with
 * start_type 1.
 */
package com.obdevo.nortavel.reimburse.expense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.reimburse.adapter.ReimbursePagerAdapter2;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.event.ScrollEvent;
import com.obdevo.nortavel.view.event.VisibleEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReimburseViewPagerFragment extends BaseFragment implements View.OnClickListener {

    private static String TAG = "ReimburseViewPagerFragment";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView createExpenseButton;
    /**
     * Holds the last String delivered by the sticky subscription; initView only checks whether it
     * is set, never its content.
     */
    private String pendingEvent;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_common_with_tab_pager_and_floating, container, false);
        AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.layout_toolbar_main);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);

        // Inside MainReplaceActivity the fragment's title bar replaces the activity toolbar, which
        // is hidden and blanked, and the activity app bar gets 45 px of top padding; in any other
        // host the fragment's own app bar is hidden instead.
        if (getActivity() instanceof MainReplaceActivity) {
            tv_title.setText(R.string.label_expense_title);
            toolbar.setTitle("");
            ((BaseActivity) getActivity()).toolbar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).toolbar.setTitle("");
            ((MainReplaceActivity) getActivity()).appBarLayout.setPadding(0, 45, 0, 0);
        } else
            appBarLayout.setVisibility(View.GONE);

        createExpenseButton = (ImageView) rootView.findViewById(R.id.iv_create_expense);
        createExpenseButton.setVisibility(View.VISIBLE);
        createExpenseButton.setOnClickListener(this);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_common);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_common);

        viewPager.setAdapter(new ReimbursePagerAdapter2(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // A missing Bundle or a missing key both yield -1. Any other value, e.g. start_type 0,
        // selects tab index 1, as does a pending event recorded before this runs. getTabAt(1)
        // needs the adapter to provide at least two pages.
        int type = getArguments() == null ? -1 : getArguments().getInt("start_type", -1);
        if (type != -1 || pendingEvent != null) {
            tabLayout.getTabAt(1).select();
        }
    }

    /**
     * With sticky delivery, an event posted before registration in onAttach is still handed over
     * on register, so it can be recorded before initView builds the tabs; a null value leaves an
     * earlier one in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void hotelEventBus(String pendingEvent) {
        if (pendingEvent != null) {
            this.pendingEvent = pendingEvent;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach bound the period in which both subscriber
        // methods receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_create_expense) {
            // Clicks rejected by isNotFastClick are ignored before any Intent is built.
            if (!RepeatedlyClickUtils.isNotFastClick())
                return;
            Intent intent = new Intent(getActivity(), ProjectSearchActivity.class);
            // The search screen receives start_type 1; this fragment reads the same key from its
            // own arguments.
            intent.putExtra("start_type", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ScrollEvent event) {
        // Only events flagged as shown do anything. A non-cancel event queues FAB_ACTION to fire
        // after 2000 ms. A cancel event posts VisibleEvent(false) and removes any FAB_ACTION still
        // queued. Repeated non-cancel events each queue their own message, because nothing is
        // removed first.
        if (event.isShow()) {
            if (!event.isCancel()) {
                handler.sendEmptyMessageDelayed(Constant.MessageCode.FAB_ACTION, 2000L);
            } else {
                EventBus.getDefault().post(new VisibleEvent(false));
                handler.removeMessages(Constant.MessageCode.FAB_ACTION);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
