/*
 * Builds the tabbed order pages in initView and listens on EventBus, from onCreate to onDestroy,
 * for a sticky Boolean that selects the hotel page. A sticky event is delivered at registration,
 * before the view exists, so the flag is kept in hotelPending and applied by whichever of initView
 * and onHotelOrderEvent finds the pager ready.
 */
package com.obdevo.nortavel.order.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.order.adapter.OrderPagerAdapter;
import com.obdevo.nortavel.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The orders tab: one page per order type (plane, train, hotel, car) under tabs. When the company
 * filters orders by source, the pages list the billable source. A sticky true, posted after a
 * hotel payment, opens the hotel page.
 */
public class OrderListFragment2 extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private boolean hotelPending;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_list2, container, false);
        View titleBar = rootView.findViewById(R.id.tv_order_list_title);
        // Inside the main screen the fragment shows its own title bar; hosted elsewhere, it hides
        // it and titles the host activity instead.
        if (getActivity() instanceof MainReplaceActivity) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
            getActivity().setTitle(R.string.title_order_list);
        }
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_order_list);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_order_list);
        OrderPagerAdapter adapter = new OrderPagerAdapter(getChildFragmentManager(), false);
        // The source filter setting is read once, so a change shows only when the view is rebuilt.
        adapter.setLocked(PreferenceUtils.getInstance(getActivity()).isOrderFilerSource());
        viewPager.setAdapter(adapter);
        // Keeps the other three pages alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        if (hotelPending) {
            // Index 2 is the hotel page, the third of plane, train, hotel and car.
            viewPager.setCurrentItem(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onHotelOrderEvent(Boolean flag) {
        // Removing the sticky event means it opens the hotel page once, not again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(flag);
        // A false event also clears the pending flag, so a later initView does not move to the
        // hotel page.
        hotelPending = flag;
        // viewPager is still null when the event arrives during registration in onCreate; initView
        // then applies the flag.
        if (flag && viewPager != null) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
