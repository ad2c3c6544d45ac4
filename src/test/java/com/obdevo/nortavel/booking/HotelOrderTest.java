/*
 * Follows one hotel order from a product row of the detail screen through the order form, its
 * submission to the stub server, payment, the paid page and the order list. The stored order
 * object is read once after submission and asserted again after payment, so the state change is
 * seen in that same object. The second test submits the form with no arrival time chosen, and
 * checks that nothing is started or stored.
 */
package com.obdevo.nortavel.booking;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.BookingOrderPayedActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelCheckActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelDetailActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelPayment;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.order.activity.OrderActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering a room: the order form, the order, its payment, the paid page and the orders. */
@Config(shadows = ShadowAMapLocationClient.class, instrumentedPackages = "com.amap.api.location")
public class HotelOrderTest extends BookingScreens {

    /** The order form for the detail's product (of the first room type) at the position. */
    private static BookingHotelCheckActivity orderForm(BookingHotelDetailActivity detail, int product) {
        // The offset of one skips child 0, so product 0 is child 1 and product 1 is child 2;
        // tapping the row's picture area opens the order form.
        ExpandableListView rooms = detail.findViewById(R.id.hotel_detail_list);
        click(rooms.getChildAt(1 + product).findViewById(R.id.rl_pic));
        return next(detail, BookingHotelCheckActivity.class);
    }

    @Test
    public void ordersARoomPaysItAndShowsThePaidPageThenTheOrders() {
        BookingHotelCheckActivity form = orderForm(hotelDetail("北京国贸商务酒店"), 1);
        assertEquals("北京国贸商务酒店", ((TextView) form.findViewById(R.id.tv_check_hotel_name)).getText().toString());
        // The contact phone is already filled in before anything is typed.
        assertEquals("13800138000", ((TextView) form.findViewById(R.id.et_check_phone)).getText().toString());
        clickText(laidOut((RecyclerView) form.findViewById(R.id.rv_check_rooms)), "2间");
        clickText(laidOut((RecyclerView) form.findViewById(R.id.rv_check_time)), "20:00前");
        // Two rooms at ￥758 each give ￥1516.00, shown with two decimals.
        assertEquals("￥1516.00", ((TextView) form.findViewById(R.id.tv_check_total)).getText().toString());
        click(form, R.id.btn_check_submit);
        // Submission is asynchronous: the payment screen starts only after the server answers, so
        // the test waits for a started activity before it reads the store.
        waitUntil("the order", () -> shadowOf(form).peekNextStartedActivity() != null);

        JsonObject order = Store.first(server.store.array("orders"), "hotelName", "北京国贸商务酒店");
        // State 0 right after submission; the total is stored as a number and compared with no
        // tolerance.
        assertEquals(0, order.get("orderState").getAsInt());
        assertEquals(1516, order.get("total").getAsDouble(), 0);
        assertEquals("S1001", order.get("customStaffId").getAsString());
        BookingHotelPayment payment = next(form, BookingHotelPayment.class);
        assertTrue(shown(payment).toString(), shown(payment).containsAll(Arrays.asList("北京国贸商务酒店", "高级大床房", "1516.00", "13800138000")));

        click(payment, R.id.check_pay);
        waitUntil("the payment", payment::isFinishing);
        // The same order object now shows state 2, set by the payment.
        assertEquals(2, order.get("orderState").getAsInt());
        BookingOrderPayedActivity paid = next(payment, BookingOrderPayedActivity.class);
        // Besides the paid page, the payment screen starts the order list and then the main
        // screen, in that order.
        assertEquals(OrderActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainReplaceActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        List<String> shown = shown(paid);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("支付成功", "北京国贸商务酒店", "高级大床房", "1晚", "张伟", "13800138000")));
        assertEquals("￥1516.00", ((TextView) paid.findViewById(R.id.tv_order_payed_money)).getText().toString());

        click(paid, R.id.tv_booking_order_list);
        OrderActivity orders = next(paid, OrderActivity.class);
        assertEquals(MainReplaceActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        // The order list opens on page index 2.
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.vp_order_list)).getCurrentItem());
        waitUntil("the hotel orders", () -> shown(orders).containsAll(Arrays.asList("北京国贸商务酒店", "合计：¥1516.00")));
        List<String> listed = shown(orders);
        // In the shown texts, the status comes directly before the hotel name, so this order reads
        // "预订成功".
        assertEquals("预订成功", listed.get(listed.indexOf("北京国贸商务酒店") - 1));
    }

    @Test
    public void theOrderFormWantsAnArrivalTimeBeforeItOrders() {
        BookingHotelCheckActivity form = orderForm(hotelDetail("北京国贸商务酒店"), 0);
        click(form, R.id.btn_check_submit);
        // With no arrival time chosen, submitting shows the no-time toast.
        assertEquals(form.getString(R.string.hotel_check_no_time), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        // Store.first finds no order for the hotel, so nothing was sent to the server.
        assertEquals(null, Store.first(server.store.array("orders"), "hotelName", "北京国贸商务酒店"));
    }
}
