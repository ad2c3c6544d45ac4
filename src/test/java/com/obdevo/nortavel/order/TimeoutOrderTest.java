/*
 * Checks that the home screen's red order notice opens the list of overdue orders and that a row
 * there opens that order's detail. The test first stores a copy of OP1002 dated now and gives
 * OC4001 an account id, so the list must leave both of them out. It then waits for the notice to
 * appear among the banner pages and taps it. It checks the list's order numbers, taps OP1002 and
 * reads the started detail intent.
 */
package com.obdevo.nortavel.order;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.order.activity.OrderDetailReplaceActivity;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.utils.DateUtils;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/** The orders overdue for an expense report, from the home banner. */
public class TimeoutOrderTest extends OrderScreens {

    @Test
    public void theOrderBannerListsTheOverdueCorporateOrders() {
        MainReplaceActivity main = enterMain();
        // booked today, so not overdue yet; and one whose expense entry has been made
        JsonObject fresh = stored("OP1002").deepCopy();
        fresh.addProperty("oid", "OP1009");
        fresh.addProperty("orderTime", DateUtils.getCustomDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        server.store.array("orders").add(fresh);
        stored("OC4001").addProperty("accountsId", "AC4001");

        AtomicReference<View> banner = new AtomicReference<>();
        // Each failed poll of orderBanner moves the pager one page on, so repeated polling walks
        // the banner pages until the red notice is among the pager's children.
        waitUntil("the order banner", () -> {
            banner.set(orderBanner(main.findViewById(R.id.vp_notice)));
            return banner.get() != null;
        });
        tap(banner.get());
        TimeoutOrderActivity overdue = next(main, TimeoutOrderActivity.class);
        RecyclerView list = overdue.findViewById(R.id.load_more_recycler);
        waitUntil("the overdue orders", () -> list.getAdapter().getItemCount() > 0);
        // The list holds the three older corporate orders; it leaves out OP1009 (dated now) and
        // OC4001 (now carrying an accountsId).
        assertEquals(asList("OH3002", "OP1002", "OT2003"), oids(list));

        tap(rowView(list, "OP1002"));
        Intent detail = started(overdue);
        assertEquals(OrderDetailReplaceActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("OP1002", ((Order) detail.getSerializableExtra("COMMON_ENTITY")).getOid());
    }

    /** The banner page drawn as an order notice (red text), if one is among the pages shown. */
    private static View orderBanner(ViewPager pager) {
        // A null pager skips the loop and returns null, so waitUntil just polls again. Only pages
        // the pager currently holds as children are searched.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.tv_banner_fragment_main);
            // The notice is recognised by its visible text drawn in holo_red_light, not by its
            // wording.
            if (text.getVisibility() == View.VISIBLE && text.getCurrentTextColor() == app().getResources().getColor(android.R.color.holo_red_light)) {
                return pager.getChildAt(i);
            }
        }
        if (pager != null) {
            // Switching pages without animation lets the next poll see the next page at once.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        }
        return null;
    }
}
