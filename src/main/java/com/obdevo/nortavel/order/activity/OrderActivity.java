/*
 * Hosts the order list: onCreate fills a container layout with OrderListFragment2, calls setTitle
 * with an empty string, and the activity subscribes to sticky Boolean events on the main thread.
 */
package com.obdevo.nortavel.order.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.order.list.OrderListFragment2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderActivity extends BaseActivity {

    private boolean stickyFlag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // Registration comes before the check below because EventBus hands the latest sticky
        // Boolean to hotelEventBus during register(), so stickyFlag already holds it when tested.
        EventBus.getDefault().register(this);
        replace(new OrderListFragment2(), R.id.layout_replace);
        setTitle("", false);

        if (stickyFlag) {
            EventBus.getDefault().postSticky(stickyFlag);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void hotelEventBus(Boolean flag) {
        this.stickyFlag = flag;
    }
}
