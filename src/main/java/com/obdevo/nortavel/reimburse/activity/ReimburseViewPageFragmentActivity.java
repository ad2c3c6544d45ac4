/*
 * Places ReimburseViewPagerFragment in the layout and posts again, as sticky, any String event
 * already delivered to hotelEventBus, so later sticky subscribers can still receive it.
 */
package com.obdevo.nortavel.reimburse.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.reimburse.expense.ReimburseViewPagerFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReimburseViewPageFragmentActivity extends BaseActivity {

    /**
     * Last non-null String delivered to hotelEventBus; null until one arrives.
     */
    private String hotelEvent;

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void hotelEventBus(String event) {
        if (event != null) {
            hotelEvent = event;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_fragment);
        replace(new ReimburseViewPagerFragment(), R.id.layout_replace);
        setTitle(getString(R.string.label_expense_title), true);
        // Only a value delivered before this point is posted again; one that arrives later is
        // stored but not posted.
        if (hotelEvent != null) {
            EventBus.getDefault().postSticky(hotelEvent);
        }
    }
}
