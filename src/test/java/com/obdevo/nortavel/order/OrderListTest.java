package com.obdevo.nortavel.order;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.order.activity.OrderActivity;
import com.obdevo.nortavel.order.activity.OrderDetailReplaceActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The order lists: by type, platform and partner orders, refresh and more. */
public class OrderListTest extends OrderScreens {

    @Test
    public void ordersTabListsEachTypeAndOpensPlatformAndPartnerOrders() {
        MainReplaceActivity main = enterMain();
        click(main, R.id.btn_order);
        TabLayout tabs = main.findViewById(R.id.tab_order_list);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + tabs.getTabAt(i).getText());
        }
        for (int type = PLANE; type <= CAR; type++) {
            RecyclerView list = page(main, type);
            System.out.println("page " + type + ": " + oids(list));
            for (String oid : oids(list)) {
                System.out.println("  " + oid + ": " + row(list, oid));
            }
        }
        RecyclerView planes = page(main, PLANE);
        tap(rowView(planes, "OP1001"));
        next(main, OrderDetailReplaceActivity.class);
        tap(rowView(planes, "OP1004"));
        next(main, OrderDetailActivity.class);
    }
}
