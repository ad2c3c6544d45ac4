/*
 * Tests the order detail screens by opening an order from the orders tab through the OrderScreens
 * helpers and checking the texts it shows. The plane test also covers copying the ticket number on
 * a long press, the dial intent built from the cached pay accounts, the rules panel, and a
 * pull-to-refresh after the server's store changes the order's state. The train tests check the
 * stop-station fragment, and check that an order stored without its seat still opens. The hotel
 * and car test opens partner orders into OrderDetailActivity and compares their whole text lists
 * in order.
 */
package com.obdevo.nortavel.order;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.PayAccount;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.order.activity.OrderDetailReplaceActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Order detail: plane and train (stop stations, rules), hotel and car; copying a ticket number; dialling the service. */
public class OrderDetailTest extends OrderScreens {

    @Test
    public void planeDetailCopiesTheTicketNumberDialsShowsTheRulesAndRefreshes() throws Exception {
        // openOrder waits until the pay accounts of company C100 are cached before it taps the
        // row, and the dial check below reads those same accounts.
        OrderDetailReplaceActivity detail = openOrder(PLANE, "OP1001", OrderDetailReplaceActivity.class);
        View screen = detail.getWindow().getDecorView();
        assertTrue(shownTexts(screen).toString(), shownTexts(screen).containsAll(asList("机票订单", "已出票", "￥1240.00",
                "订单号：SSCL2026120801", "退票", "改签", "CA1501  经济舱", "北京", "上海", "出发时间：2027-01-08 08:00",
                "票号： 781-2345678901", "张伟", "身份证  110101199001011234", "示例航旅")));
        // an order billed to the platform, not to the user: no expense entry from it
        assertEquals(View.GONE, detail.findViewById(R.id.fab_order_add_account).getVisibility());

        // The ticket number is copied on a long press, not on a tap, and both the clipboard text
        // and the toast are checked.
        detail.findViewById(R.id.tv_plane_ticket_num_order).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("781-2345678901", clipboard.getText().toString());
        assertEquals("已复制票号到剪切板", ShadowToast.getTextOfLatestToast());

        // the service number of the company's account with the order's supplier
        tap(detail, R.id.ll_plane_trip_bottom_order);
        // started() fails if the tap started no activity, so a missing dial intent fails here
        // rather than giving a null.
        Intent dial = started(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        String number = null;
        // The expected number comes from the cached accounts: the loop keeps the service number of
        // the last account whose package id is com.sscl. If no account matches, number stays null
        // and the assertion expects "tel:null".
        for (PayAccount account : PreferenceUtils.getInstance(app()).getPayAccount("C100")) {
            number = "com.sscl".equals(account.getPackageId()) ? account.getServiceTelphone() : number;
        }
        assertEquals("tel:" + number, dial.getDataString());

        // The plane and train screens use the same rule view id, and their rules render into
        // fl_order_content.
        tap(detail, R.id.tv_plane_ticket_rule);
        assertTrue(shownTexts(detail.findViewById(R.id.fl_order_content)).containsAll(asList(
                "起飞前2小时以前收取票面价10%退票费", "起飞前2小时以前收取票面价5%变更费", "20KG")));

        // refunded meanwhile: a refresh shows it, and the ticket has nothing left to do
        stored("OP1001").addProperty("orderState", 5);
        // Changing the store alone changes nothing on screen; only this pull makes the screen
        // fetch the order again.
        pullToRefresh(detail.findViewById(R.id.cs_order_info));
        waitUntil("the refreshed order", () -> shownTexts(screen).contains("已退票"));
        // Once the order shows state 5, the row holding refund and change is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_order_todo).getVisibility());
    }

    @Test
    public void trainDetailShowsTheStopStationsAndTheRules() {
        OrderDetailReplaceActivity detail = openOrder(TRAIN, "OT2001", OrderDetailReplaceActivity.class);
        List<String> texts = shownTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(asList("火车订单", "已出票", "订单号：ZR2026120901", "退票", "改签", "G1",
                "北京南", "上海虹桥", "09:00", "13:28", "约4时28分", "01-10  周日", "张伟", "二代身份证  110101199001011234",
                "二等座", "05车12F", "￥558.00")));

        detail.findViewById(R.id.tv_order_num_train).performLongClick();
        assertEquals("ZR2026120901", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        tap(detail, R.id.iv_train_schedule_order);
        // The stop stations appear in a fragment tagged stopStationFragment on the platform
        // fragment manager, so the wait polls for that tag.
        waitUntil("the stop stations", () -> detail.getFragmentManager().findFragmentByTag("stopStationFragment") != null);
        List<String> stops = shownTexts(detail.getFragmentManager().findFragmentByTag("stopStationFragment").getView());
        assertTrue(stops.toString(), stops.containsAll(asList("车站", "北京南", "09:00", "上海虹桥", "13:28")));

        tap(detail, R.id.tv_plane_ticket_rule);
        // The texts are joined so that the heading is found even when it is part of a longer text.
        assertTrue(String.join("", shownTexts(detail.findViewById(R.id.fl_order_content))).contains("改签规则"));
    }

    @Test
    public void aTrainOrderWithoutItsSeatStillShows() {
        // trainSeat is removed from the stored order before it is opened, so the screen reads an
        // order without that field and must still show the basics.
        stored("OT2001").remove("trainSeat");
        OrderDetailReplaceActivity detail = openOrder(TRAIN, "OT2001", OrderDetailReplaceActivity.class);
        assertTrue(shownTexts(detail.getWindow().getDecorView()).containsAll(asList("火车订单", "G1", "张伟")));
    }

    @Test
    public void hotelAndCarOrdersShowTheirCards() {
        MainReplaceActivity main = enterMain();
        click(main, R.id.btn_order);
        tap(rowView(page(main, HOTEL), "OH3001"));
        Activity hotel = next(main, OrderDetailActivity.class);
        // assertEquals on the full list checks both the texts and their order, so an added,
        // missing or moved text fails the test.
        assertEquals(asList("酒店订单", "全季酒店(上海虹桥枢纽店)", "1158.00", "高级大床", "→", "2 间夜", "张伟,1间房", "入住时间",
                "2027/01/10", "订单号", "HZ2026121001", "由 华住 提供", "预定时间 2026-12-10 15:48:20", "备注"),
                shownTexts(hotel.getWindow().getDecorView()));

        // The same main activity is reused, and page() switches its pager to the car tab.
        tap(rowView(page(main, CAR), "OC4002"));
        Activity car = next(main, OrderDetailActivity.class);
        assertEquals(asList("用车订单", "北京", "64.00", "北京市朝阳区望京SOHO", "→", "北京首都国际机场T2航站楼", "张伟", "上车时间",
                "2026/12/11", "订单号", "YG2026121102", "由 阳光出行 提供", "预定时间 2026-12-11 07:05:40", "备注"),
                shownTexts(car.getWindow().getDecorView()));
    }
}
