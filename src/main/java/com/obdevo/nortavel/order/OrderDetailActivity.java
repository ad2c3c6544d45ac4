package com.obdevo.nortavel.order;

import android.os.Bundle;
import android.view.Menu;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.order.list.OrderDetailFragment;
import com.obdevo.nortavel.order.model.Order;

/**
 * Detail of an order that OrderDetailReplaceActivity does not handle: hotel and car orders and
 * partner (non-platform) orders, given as "delivery_entity". The card is OrderDetailFragment; its
 * account menu items stay hidden here (start type 0).
 */
public class OrderDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Order order = (Order) getIntent().getSerializableExtra("delivery_entity");
        setTitle(getTitleRes(order.getOrderType()), true);

        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("delivery_entity", order);
        bundle.putInt("start_type", 0);
        fragment.setArguments(bundle);
        replace(fragment, R.id.layout_replace);
    }

    private int getTitleRes(int orderType) {
        if (orderType == Order.Companion.getTYPE_PLANE()) {
            return R.string.title_order_plane;
        } else if (orderType == Order.Companion.getTYPE_HOTEL()) {
            return R.string.title_order_hotel;
        } else if (orderType == Order.Companion.getTYPE_TAXI()) {
            return R.string.title_order_car;
        }
        return R.string.title_order_train;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // OrderDetailFragment looks up the account items when the menu is prepared.
        getMenuInflater().inflate(R.menu.order_detail, menu);
        return true;
    }
}
