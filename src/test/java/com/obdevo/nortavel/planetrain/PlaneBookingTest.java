/*
 * Drives plane booking on the in-app channel against the stub server. It covers the search form,
 * the flight list's date strip, sorting and filters, a flight's cabins and fare rules, the order
 * form, the paid page, and two refused bookings. The helpers chain together: form fills the route,
 * search opens the list, flights checks the day is Saturday, cabins taps CA1303, orderForm taps
 * the first cabin, and submit confirms. The static overloads let a test join the chain from a list
 * it already holds on another day. Tests check both the shown texts and the orders the server
 * stores.
 */
package com.obdevo.nortavel.planetrain;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.BookingOrderPayedActivity;
import com.obdevo.nortavel.booking.activity.sscl.plane.BookingPlaneOrderActivity;
import com.obdevo.nortavel.booking.activity.sscl.plane.BookingPlaneTicketActivity;
import com.obdevo.nortavel.booking.activity.sscl.plane.ChoosePlaneListActivity;
import com.obdevo.nortavel.booking.activity.sscl.plane.ChooseSupplierPlaneListActivity;
import com.obdevo.nortavel.booking.adapter.PlaneDateAdapter;
import com.obdevo.nortavel.booking.model.CabinEntity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plane booking in the in-app channel: search, flight list, cabins, fare rules, order and the paid page. */
public class PlaneBookingTest extends PlaneTrainScreens {

    /** The plane channel books only against an application with a plane trip: A1003 gets one to Shenzhen. */
    @Before
    public void flyToShenzhen() {
        // The trip covers only 2030-06-08. A booking for 06-07 in the last test falls outside it
        // and is refused.
        application().getAsJsonArray("travels").add(JsonParser.parseString("{\"travelId\": \"T1003-2\", \"type\": 10, \"depart\": \"北京\","
                + " \"arrive\": \"深圳\", \"startTime\": \"2030-06-08 08:00:00\", \"endTime\": \"2030-06-08 12:00:00\", \"seatName\": \"经济舱\"}"));
    }

    /** The search form with the route 北京 - 深圳 and the day the form sets first (the application's, 2030-06-08). */
    BookingPlaneTicketActivity form() {
        // The form opens from the tv_plane_booking entry. The route is then picked through the
        // city pickers and not typed in.
        BookingPlaneTicketActivity form = searchForm(R.id.tv_plane_booking, BookingPlaneTicketActivity.class);
        pick(form, R.id.tv_plane_from_city, "北京");
        pick(form, R.id.tv_plane_to_city, "深圳");
        return form;
    }

    /** The flight list the form's search opens. */
    static ChoosePlaneListActivity search(BookingPlaneTicketActivity form) {
        click(form, R.id.btn_plane_search);
        ChoosePlaneListActivity list = next(form, ChoosePlaneListActivity.class);
        // Returning only once the adapter has rows lets callers read or tap flights at once.
        waitUntil("the flights", () -> list(list).getAdapter().getItemCount() > 0);
        return list;
    }

    /** The flight list on Saturday 2030-06-08. */
    ChoosePlaneListActivity flights() {
        BookingPlaneTicketActivity form = form();
        // The form writes the date with two spaces before the weekday, the list with one.
        assertEquals("06月08日  周六", text(form, R.id.tv_plane_date));
        return search(form);
    }

    /** The cabins of CA1303 on Saturday. */
    ChooseSupplierPlaneListActivity cabins() {
        return cabins(flights());
    }

    /** The cabins of CA1303 on the list's day. */
    static ChooseSupplierPlaneListActivity cabins(ChoosePlaneListActivity list) {
        tapRow(list(list), "CA1303");
        ChooseSupplierPlaneListActivity cabins = next(list, ChooseSupplierPlaneListActivity.class);
        pause(); // the screen asks for them half a second after it opens
        // The cabin list's id comes from com.obdevo.zyrf.nortavel.R, not the app's own R.
        ListView rows = cabins.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        // The adapter's count includes the trailing 查看更多舱位 row, so more than one means at least
        // one cabin has loaded.
        waitUntil("the cabins", () -> rows.getAdapter().getCount() > 1);
        return cabins;
    }

    /** The order form of CA1303's cheapest cabin on Saturday (M, ￥1440, sold by 中航信直连). */
    BookingPlaneOrderActivity orderForm() {
        return orderForm(cabins());
    }

    /** The order form of the cheapest cabin. */
    static BookingPlaneOrderActivity orderForm(ChooseSupplierPlaneListActivity cabins) {
        ListView rows = cabins.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        pause();
        // Position 0 is the first cabin row, CA1303's M cabin at ￥1440 from 中航信直连. The item view
        // may be null here.
        rows.performItemClick(null, 0, 0);
        BookingPlaneOrderActivity form = next(cabins, BookingPlaneOrderActivity.class);
        // A filled phone field shows the form has loaded the booker's details.
        waitUntil("the booker's phone", () -> !text(form, R.id.et_plane_order_phone).isEmpty());
        return form;
    }

    /** Submits the form and confirms. */
    static void submit(BookingPlaneOrderActivity form) {
        click(form, R.id.tv_plane_order_submit);
        confirm();
    }

    /**
     * Each row comes from the adapter's getView with no recycled view, so rows out of view are
     * read too. A null view gives "" to keep positions aligned with the adapter.
     */
    static List<String> cabinRows(ChooseSupplierPlaneListActivity cabins) {
        ListView rows = cabins.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // A row's texts are joined with single spaces, giving strings like "... 中航信直连 ￥1440
            // 预订".
            texts.add(row == null ? "" : String.join(" ", shownTexts(row)));
        }
        return texts;
    }

    @Test
    public void searchesTheFlightsOfTheRouteOnTheDayAsked() {
        BookingPlaneTicketActivity form = form();
        // Picking day 9 moves the form from its default Saturday to Sunday.
        pickDay(form, R.id.tv_plane_date, 9);
        assertEquals("06月09日  周日", text(form, R.id.tv_plane_date));
        ChoosePlaneListActivity list = search(form);
        assertEquals("北京 - 深圳", text(list, R.id.tv_booking_place));
        assertEquals("06月09日 周日", text(list, R.id.tv_booking_date));
        // each with the price of its cheapest cabin left; ZH9112 flies on Mondays, Wednesdays, Fridays and Sundays
        assertEquals(Arrays.asList(
                "08:00 首都国际机场T3 11:25 宝安国际机场T3 ￥1440起 经济舱 3张 中国国航CA1303  |  波音737(中)  |  有餐饮",
                "09:30 大兴国际机场 12:55 宝安国际机场T3 最低价 ￥1030起 经济舱 2张 南方航空CZ3152  |  空客320(中)  |  有餐饮",
                "14:00 首都国际机场T3 17:20 宝安国际机场T3 ￥1440起 经济舱 深圳航空ZH9108  |  空客321(中)  |  有餐饮",
                "19:40 首都国际机场T3 23:05 宝安国际机场T3 ￥1740起 经济舱 山东航空SC4651  |  波音737(中)  |  无餐饮  |  共享",
                "21:10 大兴国际机场 经停·武汉 01:40 +1天 宝安国际机场T3 最低价 ￥1030起 经济舱 5张 深圳航空ZH9112  |  空客320(中)  |  有餐饮"),
                rowTexts(list(list)));
    }

    @Test
    public void theDateStripAsksForAnotherDayAndTheListSortsByTimeOrPrice() {
        ChoosePlaneListActivity list = flights();
        // ZH9112 flies on Sundays, not on Saturdays
        assertEquals(4, list(list).getAdapter().getItemCount());
        RecyclerView dates = list.findViewById(R.id.choose_plane_date);
        // The strip's position after the selected day is Sunday the 9th, shown as the weekday 日
        // and day 09.
        View sunday = row(dates, ((PlaneDateAdapter) dates.getAdapter()).getSelectedPosition() + 1);
        assertEquals(Arrays.asList("日", "09"), shownTexts(sunday));
        click(sunday);
        // Tapping the strip reloads the list in place; the fifth flight appearing shows Sunday's
        // list has loaded.
        waitUntil("Sunday's flights", () -> list(list).getAdapter().getItemCount() == 5);
        assertEquals("06月09日 周日", text(list, R.id.tv_booking_date));

        click(list, R.id.rl_choose_plane_price);
        assertEquals("价格低到高", text(list, R.id.tv_choose_plane_select_price));
        // Price order keeps ties in departure order. CZ3152 (09:30) comes before ZH9112 (21:10) at
        // 1030, and CA1303 (08:00) before ZH9108 (14:00) at 1440.
        assertEquals(Arrays.asList("CZ3152 1030", "ZH9112 1030", "CA1303 1440", "ZH9108 1440", "SC4651 1740"), flightsAndPrices(list));
        click(list, R.id.rl_choose_plane_price);
        // A second tap reverses the price order, high to low. Ties still keep departure order.
        assertEquals(Arrays.asList("SC4651 1740", "CA1303 1440", "ZH9108 1440", "CZ3152 1030", "ZH9112 1030"), flightsAndPrices(list));
        click(list, R.id.rl_choose_plane_time);
        assertEquals("时间早到晚", text(list, R.id.tv_choose_plane_select_time));
        // Time order follows departure: 08:00, 09:30, 14:00, 19:40, 21:10.
        assertEquals(Arrays.asList("CA1303 1440", "CZ3152 1030", "ZH9108 1440", "SC4651 1740", "ZH9112 1030"), flightsAndPrices(list));
        click(list, R.id.rl_choose_plane_time);
        assertEquals("时间晚到早", text(list, R.id.tv_choose_plane_select_time));
        // A second time tap sorts late to early, so 21:10's ZH9112 leads.
        assertEquals("ZH9112 1030", flightsAndPrices(list).get(0));
    }

    private static List<String> flightsAndPrices(ChoosePlaneListActivity list) {
        List<String> flights = new ArrayList<>();
        for (String row : rowTexts(list(list))) {
            // The greedy leading .* keeps the last match of two letters or digits plus four
            // digits. For the row "...中国国航CA1303 | 波音737(中)..." that gives CA1303; 737 is too
            // short to match. The second pattern takes the digits between ￥ and 起, so this row
            // becomes "CA1303 1440".
            flights.add(row.replaceAll(".*([A-Z0-9]{2}\\d{4}).*", "$1") + " " + row.replaceAll(".*￥(\\d+)起.*", "$1"));
        }
        return flights;
    }

    @Test
    public void theFiltersKeepTheFlightsOfTheAirportsChosenAndCanHideSharedFlights() {
        ChoosePlaneListActivity list = flights();
        click(list, R.id.rl_choose_plane_select);
        View filters = popup();
        RecyclerView menu = filters.findViewById(R.id.rv_choose_plane_menu);
        RecyclerView options = filters.findViewById(R.id.rv_choose_plane_menu_item);
        // The popup's left menu picks the 机场 category, and its right list then offers the
        // airports.
        tapRow(laidOut(menu), "机场");
        tapRow(laidOut(options), "首都国际机场");
        // Checking cb_choose_plane_share hides shared flights.
        click(filters.findViewById(R.id.cb_choose_plane_share));
        click(filters.findViewById(R.id.tv_choose_plane_sure));
        // Of Saturday's Capital airport flights, CA1303, ZH9108 and SC4651, only SC4651 is marked
        // 共享. So two flights stay.
        assertEquals(Arrays.asList("CA1303", "ZH9108"), flightNumbers(list));

        click(list, R.id.rl_choose_plane_select);
        // Clearing unchecks the shared box as well as the airport. After confirming, all four
        // Saturday flights return.
        click(popup().findViewById(R.id.tv_choose_plane_clear));
        assertEquals(false, ((CheckBox) popup().findViewById(R.id.cb_choose_plane_share)).isChecked());
        click(popup().findViewById(R.id.tv_choose_plane_sure));
        assertEquals(Arrays.asList("CA1303", "CZ3152", "SC4651", "ZH9108"), flightNumbers(list));
    }

    private static List<String> flightNumbers(ChoosePlaneListActivity list) {
        List<String> flights = new ArrayList<>();
        for (String row : rowTexts(list(list))) {
            flights.add(row.replaceAll(".*([A-Z0-9]{2}\\d{4}).*", "$1"));
        }
        Collections.sort(flights); // the filter keeps no order of its own
        return flights;
    }

    @Test
    public void aFlightListsItsCabinsSupplierBySupplierCheapestFirst() {
        ChooseSupplierPlaneListActivity cabins = cabins();
        // 08:00 to 11:25 gives 3 hours 25 minutes.
        assertEquals("约3小时25分", text(cabins, R.id.tv_plane_total_time));
        List<String> shown = cabinRows(cabins);
        // Each fare appears once per supplier, and 差旅壹号's rows add a ￥20.00 fee. Only five cabins
        // show before the 查看更多舱位 row.
        assertEquals(Arrays.asList(
                "经济舱7.0折 3张 退改&免费行李额规定 > 中航信直连 ￥1440 预订",
                "经济舱7.0折 3张 退改&免费行李额规定 > 差旅壹号 ￥1440+ ￥20.00 预订",
                "经济舱8.5折 6张 退改&免费行李额规定 > 中航信直连 ￥1740 预订",
                "经济舱8.5折 6张 退改&免费行李额规定 > 差旅壹号 ￥1740+ ￥20.00 预订",
                "经济舱全价 退改&免费行李额规定 > 中航信直连 ￥2050 预订", "查看更多舱位"), shown);
        click(cabins, R.id.ll_layout_more_carbins);
        shown = cabinRows(cabins);
        // Expanding shows all ten cabin rows, with no 查看更多舱位 row left. The last is a 头等舱 at ￥5130
        // plus the fee.
        assertEquals(10, shown.size());
        assertEquals("头等舱2.5倍 4张 退改&免费行李额规定 > 差旅壹号 ￥5130+ ￥20.00 预订", shown.get(9));
    }

    @Test
    public void aCabinsFareRulesShowAndItsBookButtonOpensTheOrder() {
        ChooseSupplierPlaneListActivity cabins = cabins();
        ListView rows = cabins.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        // Laying out the list first makes getChildAt(0) return the first cabin's row.
        laidOut(rows);
        clickText(rows.getChildAt(0), "退改&免费行李额规定 >");
        View rules = cabins.findViewById(R.id.ll_supplier_rule_content);
        assertEquals(Arrays.asList("退改签及行李额规定", "退票规定", "起飞前2小时以前收取票面价10%退票费，2小时以内收取20%", "改期规定",
                "收取票面价5%变更费", "行李额规定", "20KG", "￥1440", "经济舱7.0折", "预订"), shownTexts(rules));
        // The booking button inside the rules panel opens the order for that same cabin, M.
        click(cabins, R.id.tv_pop_booking);
        BookingPlaneOrderActivity form = next(cabins, BookingPlaneOrderActivity.class);
        assertEquals("M", ((CabinEntity) form.getIntent().getSerializableExtra("COMMON_ENTITY")).getCabin());
        // Taxes of ￥110 are shown beside the ￥1440 fare.
        assertEquals("经济舱  ￥1440  机建+燃油 ￥110", text(form, R.id.tv_plane_order_cabin));
    }

    @Test
    public void anOrderIsPriceCheckedAndBookedForTheApplicationsTraveller() {
        BookingPlaneOrderActivity form = orderForm();
        assertEquals(Arrays.asList("张伟"), shownTexts(form.findViewById(R.id.rv_plane_order_passengers)).subList(0, 1));
        assertEquals("13800138000", text(form, R.id.et_plane_order_phone));
        // The total is fare plus taxes: 1440 + 110 = 1550.00.
        assertEquals("￥1550.00", text(form, R.id.tv_plane_order_total));
        submit(form);
        waitUntil("the booking", () -> shadowOf(form).peekNextStartedActivity() != null);
        next(form, BookingOrderPayedActivity.class);

        // Exactly one new order must be stored after one submit.
        List<JsonObject> orders = newOrders();
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0);
        // The stored order ties the traveller and staff id S1001 to application A1003, flight
        // CA1303 on the trip day, cabin M and supplier SUP-ZTE. Its total of 1550.0 matches the
        // form.
        assertEquals("张伟 S1001 A1003 CA1303 2030-06-08 M SUP-ZTE 1550.0",
                String.join(" ", order.getAsJsonObject("passenger").get("passengerName").getAsString(), order.get("customStaffId").getAsString(),
                        order.get("applyId").getAsString(), order.get("number").getAsString(),
                        order.getAsJsonObject("flight").get("flightDate").getAsString(), order.getAsJsonObject("cabin").get("cabin").getAsString(),
                        order.getAsJsonObject("cabin").get("supplierId").getAsString(), order.get("total").getAsString()));
    }

    @Test
    public void thePaidPageShowsTheTotalTheRulesAndLeadsToTheOrders() {
        BookingPlaneOrderActivity form = orderForm();
        submit(form);
        waitUntil("the booking", () -> shadowOf(form).peekNextStartedActivity() != null);
        BookingOrderPayedActivity paid = next(form, BookingOrderPayedActivity.class);
        assertEquals(Arrays.asList("支付成功", "￥1550.00", "出票中", "正在出票中请耐心等待，出票结果将以短信及消息通知", "再订一张", "联系客服", "订单列表",
                "北京", "08:00", "首都国际机场T3", "约3小时25分", "深圳", "11:25", "宝安国际机场T3", "中国国航CA1303  |  波音737(中)  |  有餐饮",
                "退改签规则 >", "乘机人", "张伟", "自己", "身份证 110101199001011234", "联系电话", "13800138000", "常用邮箱",
                "zhangwei@travel-app.example", "支付方式", "对公支付", "支付成功"), shown(paid));
        click(paid, R.id.tv_plane_ticket_rule);
        // The rules open in a view that may only appear later, so the test waits for its content.
        waitUntil("the rules", () -> paid.findViewById(R.id.tv_plane_ticket_back_content) != null);
        assertEquals("起飞前2小时以前收取票面价10%退票费，2小时以内收取20%", text(paid, R.id.tv_plane_ticket_back_content));
        // Back closes only the rules view, and the paid page stays open.
        paid.onBackPressed();
        idle();
        assertEquals(null, paid.findViewById(R.id.tv_plane_ticket_back_content));
        click(paid, R.id.tv_booking_order_list);
        // the order list on top of the main screen, which starts anew
        Intent orders = shadowOf(paid).getNextStartedActivity();
        assertEquals(MainReplaceActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(orderPage(orders, 0).contains("张伟 出票中 北京/首都国际机场 - 深圳/宝安国际机场 中国国航  CA1303 出发时间：2030-06-08 08:00 合计：¥1550.00"));
    }

    @Test
    public void aCabinSoldOutSinceTheSearchFailsThePriceCheckAndBooksNothing() {
        BookingPlaneOrderActivity form = orderForm();
        // the three seats left in CA1303's M cabin that day are sold meanwhile
        JsonObject sold = Store.first(server.store.array("orders"), "oid", "OP1001").deepCopy();
        sold.getAsJsonObject("flight").addProperty("flightNum", "CA1303");
        sold.getAsJsonObject("flight").addProperty("flightDate", "2030-06-08");
        sold.getAsJsonObject("cabin").addProperty("cabin", "M");
        for (int i = 0; i < 3; i++) {
            server.store.array("orders").add(sold.deepCopy());
        }
        submit(form);
        waitUntil("the price check", () -> "舱位价格已变化，请重新查询".equals(toast()));
        // A failed check stores no order.
        assertEquals(0, newOrders().size());
    }

    @Test
    public void aFlightOnADayOutsideTheApplicationIsRefusedWhenOrdered() {
        ChoosePlaneListActivity list = flights();
        RecyclerView dates = list.findViewById(R.id.choose_plane_date);
        // The strip's position before Saturday is Friday 06-07, outside the application's trip
        // day. ZH9112 also flies on Fridays, so five flights load.
        click(row(dates, ((PlaneDateAdapter) dates.getAdapter()).getSelectedPosition() - 1));
        waitUntil("Friday's flights", () -> text(list, R.id.tv_booking_date).equals("06月07日 周五") && list(list).getAdapter().getItemCount() == 5);
        BookingPlaneOrderActivity form = orderForm(cabins(list));
        submit(form);
        // The refusal comes only on submit; searching and opening the form for that day are
        // allowed.
        waitUntil("the refusal", () -> "出行日期不在出差申请单的行程期间内".equals(toast()));
        assertEquals(0, newOrders().size());
    }
}
