/*
 * Tests the paged order lists used both by the main screen's orders tab and by the separate 我的订单
 * screen. The first test reads the tab titles, the order ids on each page in newest-first order,
 * one row's texts and the entry badge. It also checks which detail activity a platform order and a
 * partner order open. The other two tests store thirty more plane tickets through book(), so the
 * plane list spans two pages of 30. With them, they check load-more on scroll, a refresh that
 * starts over at page one, the end-of-list toast, and that a page whose request failed is
 * requested again.
 */
package com.obdevo.nortavel.order;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.order.activity.OrderActivity;
import com.obdevo.nortavel.order.activity.OrderDetailReplaceActivity;
import com.obdevo.nortavel.order.model.Order;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The order lists: by type, platform and partner orders, refresh and more. */
public class OrderListTest extends OrderScreens {

    @Test
    public void ordersTabListsEachTypeNewestFirstAndOpensPlatformAndPartnerOrders() {
        MainReplaceActivity main = enterMain();
        click(main, R.id.btn_order);
        TabLayout tabs = main.findViewById(R.id.tab_order_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(asList("飞机", "火车", "酒店", "用车"), titles);

        RecyclerView planes = page(main, PLANE);
        // Order ids are read from the adapter, not from the rows, so this checks every loaded
        // order, including those off screen.
        assertEquals(asList("OP1004", "OP1003", "OP1001", "OP1002"), oids(planes));
        assertEquals(asList("张伟", "已出票", "北京/首都国际机场 - 上海/虹桥国际机场", "中国国航  CA1501", "出发时间：2027-01-08 08:00",
                "合计：¥1240.00"), row(planes, "OP1001"));
        // a billable order with no expense entry yet carries the entry badge
        assertEquals(View.VISIBLE, rowView(planes, "OP1002").findViewById(R.id.iv_item_order_list_account).getVisibility());
        assertEquals(View.GONE, rowView(planes, "OP1001").findViewById(R.id.iv_item_order_list_account).getVisibility());
        assertEquals(asList("OT2002", "OT2001", "OT2003"), oids(page(main, TRAIN)));
        assertEquals(asList("张伟", "已出票", "北京南 - 上海虹桥", "G1  高铁", "出发时间：2027-01-10 09:00", "合计：¥558.00"),
                row(page(main, TRAIN), "OT2001"));
        assertEquals(asList("OH3001", "OH3002"), oids(page(main, HOTEL)));
        assertEquals(asList("OC4002", "OC4001"), oids(page(main, CAR)));

        // a platform ticket opens the ticket's own detail; a partner's order the order card
        planes = page(main, PLANE);
        // page() moved the pager to other tabs above, so the plane page was fetched again before
        // this tap.
        tap(rowView(planes, "OP1001"));
        Intent platform = started(main);
        assertEquals(OrderDetailReplaceActivity.class.getName(), platform.getComponent().getClassName());
        // A platform order opens with START_TYPE 2 and the order under COMMON_ENTITY, while a
        // partner order carries it under delivery_entity instead.
        assertEquals(2, platform.getIntExtra("START_TYPE", -1));
        assertEquals("OP1001", ((Order) platform.getSerializableExtra("COMMON_ENTITY")).getOid());
        tap(rowView(planes, "OP1004"));
        Intent partner = started(main);
        assertEquals(OrderDetailActivity.class.getName(), partner.getComponent().getClassName());
        assertEquals("OP1004", ((Order) partner.getSerializableExtra("delivery_entity")).getOid());
    }

    @Test
    public void myOrdersLoadMorePagesAndRefresh() throws Exception {
        // thirty more tickets than the four: two pages (a page holds 30)
        for (int i = 0; i < 30; i++) {
            // %02d pads the index, giving OPN00 to OPN29 booked at 08:00 to 08:29, and the checks
            // below expect them ahead of the four existing tickets.
            book(String.format("OPN%02d", i), String.format("2026-12-16 08:%02d:00", i));
        }
        MainReplaceActivity main = enterMain();
        click(main, R.id.btn_mine);
        tap(main, R.id.ll_order_fragment_mine);
        OrderActivity orders = next(main, OrderActivity.class);
        assertTrue(shownTexts(orders.getWindow().getDecorView()).contains("我的订单"));
        RecyclerView planes = page(orders, PLANE);
        // The first page is full at 30 rows, all of them new; OPN29, booked last at 08:29, comes
        // first.
        assertEquals(30, planes.getAdapter().getItemCount());
        assertEquals("OPN29", oids(planes).get(0));

        // scrolling to the end loads the next page after them
        planes.scrollBy(0, 100000);
        // The second page adds the remaining four: 30 + 4 = 34, and positions 29 to 33 are OPN00
        // followed by the four older tickets.
        waitUntil("the next page", () -> planes.getAdapter().getItemCount() == 34);
        assertEquals(asList("OPN00", "OP1004", "OP1003", "OP1001", "OP1002"), oids(planes).subList(29, 34));

        // one more booked since: a refresh starts over from the first page, and more goes on from there
        book("OPN30", "2026-12-16 09:00:00");
        planes.scrollToPosition(0);
        pullToRefresh(refreshLayout(planes));
        // OPN30 at 09:00 is now the newest, so the refreshed first page starts with it and again
        // holds 30 rows, one of which is OPN00.
        waitUntil("the refreshed list", () -> oids(planes).get(0).equals("OPN30"));
        assertEquals(30, planes.getAdapter().getItemCount());
        planes.scrollBy(0, 100000);
        // More after the refresh continues from page one: 31 + 4 = 35, with OP1002 last at index
        // 34.
        waitUntil("the next page", () -> planes.getAdapter().getItemCount() == 35);
        assertEquals("OP1002", oids(planes).get(34));

        // and past the last one, the server has no more
        planes.scrollBy(0, 100000);
        // A request beyond the last page shows the toast and leaves the count at 35.
        waitUntil("the end of the list", () -> "没有找到相关订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(35, planes.getAdapter().getItemCount());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        for (int i = 0; i < 30; i++) {
            book(String.format("OPN%02d", i), String.format("2026-12-16 08:%02d:00", i));
        }
        MainReplaceActivity main = enterMain();
        click(main, R.id.btn_order);
        RecyclerView planes = page(main, PLANE);
        // The server fails only the next request matching orderType 2, which is the load-more the
        // following scroll triggers.
        server.dropNext("GET /rest/orderInfo/orderType/2/.*");
        planes.scrollBy(0, 100000);
        waitUntil("the failed page", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling up and back down triggers load-more again, and the expected rows 29 to 33 show
        // that the failed page was asked for again, not skipped.
        planes.scrollBy(0, -1000);
        planes.scrollBy(0, 100000);
        waitUntil("the next page", () -> planes.getAdapter().getItemCount() == 34);
        assertEquals(asList("OPN00", "OP1004", "OP1003", "OP1001", "OP1002"), oids(planes).subList(29, 34));
    }

    /** A plane ticket like OP1001, booked at the time given. */
    private void book(String oid, String time) {
        // deepCopy keeps the copy from sharing nested objects with OP1001, so renaming it cannot
        // alter OP1001 in the store.
        JsonObject order = stored("OP1001").deepCopy();
        order.addProperty("oid", oid);
        // Each copy gets its own customId, so no two tickets share an order number.
        order.addProperty("customId", "SSCL" + oid);
        order.addProperty("orderTime", time);
        server.store.array("orders").add(order);
    }
}
