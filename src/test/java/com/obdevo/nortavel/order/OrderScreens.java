package com.obdevo.nortavel.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.order.adapter.OrderAdapter;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the order tests share: the orders screen's pages (飞机 0, 火车 1, 酒店 2, 用车 3), opening an order from
 * them, taps past the app's double-tap guard, and the orders the stand-in server holds.
 */
abstract class OrderScreens extends AppTest {

    static final int PLANE = 0, TRAIN = 1, HOTEL = 2, CAR = 3;

    /** The guard drops taps within 500 ms of the last one by the (shared, static) clock of earlier tests. */
    @Before
    public void clearTapGuard() throws ReflectiveOperationException {
        Field last = RepeatedlyClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** A tap as a user makes it, a moment after the last one. */
    static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        tap(view);
    }

    /** The list of the orders screen's page at the tab position, once its orders have arrived. */
    static RecyclerView page(Activity host, int position) {
        ViewPager pager = host.findViewById(R.id.vp_order_list);
        pager.setCurrentItem(position, false);
        idle();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        RecyclerView list = page.getView().findViewById(R.id.load_more_recycler);
        waitUntil("the orders of page " + position, () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    static SwipeRefreshLayout refreshLayout(RecyclerView list) {
        View view = list;
        while (!(view instanceof SwipeRefreshLayout)) {
            view = (View) view.getParent();
        }
        return (SwipeRefreshLayout) view;
    }

    static List<String> oids(RecyclerView list) {
        List<String> oids = new ArrayList<>();
        OrderAdapter<?> adapter = (OrderAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            oids.add(adapter.getItem(i).getOid());
        }
        return oids;
    }

    /** The texts of the row that shows the order. */
    static List<String> row(RecyclerView list, String oid) {
        return shownTexts(rowView(list, oid));
    }

    static View rowView(RecyclerView list, String oid) {
        int position = oids(list).indexOf(oid);
        if (position < 0) {
            fail(oid + " is not listed: " + oids(list));
        }
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs in, opens the 订单 tab and taps the order on the page; returns the detail screen it opens. */
    <T extends Activity> T openOrder(int position, String oid, Class<T> screen) {
        Activity main = enterMain();
        // the home page caches the company's pay accounts, whose service numbers the order screens dial
        waitUntil("the pay accounts", () -> PreferenceUtils.getInstance(app()).getPayAccount("C100") != null);
        click(main, R.id.btn_order);
        tap(rowView(page(main, position), oid));
        return next(main, screen);
    }

    /** The order as the stand-in server holds it now. */
    JsonObject stored(String oid) {
        return Store.first(server.store.array("orders"), "oid", oid);
    }

    /** The order as the app reads it (the class its type names). */
    <T extends Order> T order(String oid, Class<T> type) {
        return new Gson().fromJson(stored(oid), type);
    }

    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        return intent;
    }
}
