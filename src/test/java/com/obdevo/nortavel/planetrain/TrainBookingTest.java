package com.obdevo.nortavel.planetrain;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.BookingOrderPayedActivity;
import com.obdevo.nortavel.booking.activity.sscl.train.BookingTrainOrderActivity;
import com.obdevo.nortavel.booking.activity.sscl.train.BookingTrainTicketActivity;
import com.obdevo.nortavel.booking.activity.sscl.train.ChooseTrainListActivity;
import com.obdevo.nortavel.booking.activity.sscl.train.ChooseTrainSeatActivity;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.PlaneTrainRoutes;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Train booking in the in-app channel: search, train list, seat classes, stops, order, 12306 check, paid page. */
public class TrainBookingTest extends PlaneTrainScreens {

    /** The search form with the stations 北京西 and 深圳北 and the day it sets first (the application's, 2030-06-08). */
    BookingTrainTicketActivity form() {
        BookingTrainTicketActivity form = searchForm(R.id.tv_train_booking, BookingTrainTicketActivity.class);
        // Each pick hands the picker's result back to the form before the next starts, so the
        // departure station is set before the arrival picker opens.
        pick(form, R.id.tv_train_from_station, "北京西");
        pick(form, R.id.tv_train_to_station, "深圳北");
        return form;
    }

    static ChooseTrainListActivity search(BookingTrainTicketActivity form) {
        // The list is returned only after its rows have arrived, so callers can read rowTexts at
        // once.
        click(form, R.id.btn_train_search);
        ChooseTrainListActivity list = next(form, ChooseTrainListActivity.class);
        waitUntil("the trains", () -> list(list).getAdapter().getItemCount() > 0);
        return list;
    }

    /** The train list on Saturday 2030-06-08. */
    ChooseTrainListActivity trains() {
        BookingTrainTicketActivity form = form();
        // This pins the form's first day, Saturday, on which every later train and seat count
        // depends.
        assertEquals("06月08日  周六", text(form, R.id.tv_train_date));
        return search(form);
    }

    /** The seat classes of the train that day. */
    ChooseTrainSeatActivity seats(String trainNo) {
        ChooseTrainListActivity list = trains();
        tapRow(list(list), trainNo);
        return next(list, ChooseTrainSeatActivity.class);
    }

    /** The seat class rows, laid out. */
    static ListView seatRows(ChooseTrainSeatActivity seats) {
        // Seat classes sit in a plain ListView under the shared id from the other R package, not
        // in the RecyclerView that list() expects.
        return laidOut((ListView) seats.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common));
    }

    /** The order form of a G79 second-class seat, its booker's phone in. */
    BookingTrainOrderActivity orderForm() {
        ChooseTrainSeatActivity seats = seats("G79");
        ListView rows = seatRows(seats);
        pause();
        // Index 2 is the third row, 二等座 in the order the G71 test shows, and the order tests then
        // expect 二等座 in the stored order.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        BookingTrainOrderActivity form = next(seats, BookingTrainOrderActivity.class);
        // The booker's phone is filled in after the form opens, so non-empty text marks the form
        // as loaded.
        waitUntil("the booker's phone", () -> !text(form, R.id.tv_customer_phone_txt).isEmpty());
        return form;
    }

    /** Types the 12306 account and its password, submits and confirms. */
    static void submit(BookingTrainOrderActivity form, String account) {
        type(form, R.id.tv_customer_user_txt, account);
        // The password is the same for every account; the account decides the path: zhangwei2026
        // books at once, while zhangwei.rail must first pass the SMS code check.
        type(form, R.id.tv_customer_password_edtxt, "Rail2030");
        click(form, R.id.tv_order_to_pay);
        confirm();
    }

    static void waitForPaidPage(BookingTrainOrderActivity form) {
        // peek leaves the started intent in the queue, so next() can still read the paid page
        // afterwards.
        waitUntil("the booking", () -> shadowOf(form).peekNextStartedActivity() != null);
    }

    /** Trains (in the order shown) with the seats of each: "G79 商务座:5张 一等座:28张 二等座:有票". */
    static List<String> trainsAndSeats(ChooseTrainListActivity list) {
        List<String> trains = new ArrayList<>();
        for (String row : rowTexts(list(list))) {
            // Example: "10:00 北京西 G79 约8时50分 18:50 深圳北 ￥936.5起 商务座:5张 一等座:28张 二等座:有票" keeps the
            // third word and everything after "￥936.5起 ", giving "G79 商务座:5张 一等座:28张 二等座:有票"; for
            // K105 this gives "K105 暂无余票".
            trains.add(row.replaceAll("^\\S+ \\S+ (\\S+) .*￥\\S+起 (.*)$", "$1 $2"));
        }
        return trains;
    }

    @Test
    public void searchesTheTrainsBetweenTheStationsCitiesOnTheDayAsked() {
        BookingTrainTicketActivity form = form();
        // June 2030 begins on a Saturday, so pickDay taps cell 6 + 10 - 1 = 15: column 1 (Monday)
        // of the third week row.
        pickDay(form, R.id.tv_train_date, 10);
        assertEquals("06月10日  周一", text(form, R.id.tv_train_date));
        ChooseTrainListActivity list = search(form);
        assertEquals("北京西 - 深圳北", text(list, R.id.tv_booking_place));
        assertEquals("06月10日  周一", text(list, R.id.tv_booking_train_date));
        // Four trains show, and K105 is one of them even though it has no tickets.
        assertEquals("4趟列车", text(list, R.id.tv_booking_date));
        assertEquals(Arrays.asList(
                "08:00 北京西 G71 约9时12分 17:12 深圳北 ￥936.5起 商务座:2张 一等座:无票 二等座:有票",
                "10:00 北京西 G79 约8时50分 18:50 深圳北 ￥936.5起 商务座:5张 一等座:28张 二等座:有票",
                "11:00 北京西 K105 约25时25分 12:25 +1天 深圳 ￥253.5起 暂无余票",
                "20:25 北京西 D901 约12时33分 08:58 +1天 深圳北 ￥1067.0起 二等卧:40张 一等卧:8张"), rowTexts(list(list)));
    }

    @Test
    public void theListStepsThroughTheDaysAndSortsByTimeDurationOrTickets() {
        // on Sunday G79's business class is sold out
        for (int i = 0; i < 5; i++) {
            // Each copy of OT2001 is moved to G79 on Sunday. The five copies are what turn
            // Sunday's 商务座 to 无票 while Saturday keeps 5张. deepCopy leaves the stored original
            // unchanged.
            JsonObject sold = Store.first(server.store.array("orders"), "oid", "OT2001").deepCopy();
            sold.getAsJsonObject("train").addProperty("trainNo", "G79");
            sold.getAsJsonObject("train").addProperty("trainDate", "2030-06-09");
            sold.getAsJsonObject("trainSeat").addProperty("seatCode", "9");
            server.store.array("orders").add(sold);
        }
        ChooseTrainListActivity list = trains();
        click(list, R.id.tv_next_day);
        // The list already holds Saturday's rows, so the wait is for G79's seats to change rather
        // than for any rows to appear.
        waitUntil("Sunday's trains", () -> trainsAndSeats(list).get(1).equals("G79 商务座:无票 一等座:28张 二等座:有票"));
        // This runs main-looper tasks posted up to 400 ms ahead before the date label is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("06月09日  周日", text(list, R.id.tv_booking_train_date));
        click(list, R.id.tv_previous_day);
        waitUntil("Saturday's trains", () -> trainsAndSeats(list).get(1).equals("G79 商务座:5张 一等座:28张 二等座:有票"));

        click(list, R.id.rl_choose_train_time);
        tapRow(laidOut((RecyclerView) popup().findViewById(R.id.rv_train_type)), "最晚出发");
        // Latest departure first: D901 at 20:25, then K105 at 11:00, G79 at 10:00 and G71 at
        // 08:00.
        assertEquals(Arrays.asList("D901", "K105", "G79", "G71"), trainNumbers(list));
        click(list, R.id.rl_choose_train_time);
        tapRow(laidOut((RecyclerView) popup().findViewById(R.id.rv_train_type)), "耗时最短");
        // Shortest first: G79 takes 8h50, G71 9h12, D901 12h33 and K105 25h25.
        assertEquals(Arrays.asList("G79", "G71", "D901", "K105"), trainNumbers(list));
        click(list, R.id.rl_choose_train_time);
        tapRow(laidOut((RecyclerView) popup().findViewById(R.id.rv_train_type)), "最早出发");
        assertEquals(Arrays.asList("G71", "G79", "K105", "D901"), trainNumbers(list));
        click(list, R.id.rl_choose_train_ticket);
        // trains with tickets first, then as before
        assertEquals(Arrays.asList("G71", "G79", "D901", "K105"), trainNumbers(list));
        // A second tap turns the tickets sort off and brings back the earliest-departure order.
        click(list, R.id.rl_choose_train_ticket);
        assertEquals(Arrays.asList("G71", "G79", "K105", "D901"), trainNumbers(list));
    }

    /**
     * Keeps the train number, the first word of each trainsAndSeats entry.
     */
    private static List<String> trainNumbers(ChooseTrainListActivity list) {
        List<String> trains = new ArrayList<>();
        for (String train : trainsAndSeats(list)) {
            trains.add(train.split(" ")[0]);
        }
        return trains;
    }

    @Test
    public void theFiltersKeepTheCarTypeAndSeatClassChosen() {
        ChooseTrainListActivity list = trains();
        click(list, R.id.rl_choose_train_car);
        tapRow(laidOut((RecyclerView) popup().findViewById(R.id.rv_train_type)), "高铁动车(G/D/C)");
        // The G/D/C filter drops only K105, and the count label follows the filtered list.
        assertEquals(Arrays.asList("G71", "G79", "D901"), trainNumbers(list));
        assertEquals("3趟列车", text(list, R.id.tv_booking_date));

        click(list, R.id.rl_choose_train_others);
        View filters = popup();
        tapRow(laidOut((RecyclerView) filters.findViewById(R.id.rv_choose_plane_menu)), "坐席类别");
        tapRow(laidOut((RecyclerView) filters.findViewById(R.id.rv_choose_plane_menu_item)), "二等座");
        click(filters.findViewById(R.id.tv_choose_plane_sure));
        // The 二等座 filter also drops D901, whose seats are 二等卧 and 一等卧, so the car filter and the
        // seat filter apply together.
        assertEquals(Arrays.asList("G71", "G79"), trainNumbers(list));

        click(list, R.id.rl_choose_train_car);
        tapRow(laidOut((RecyclerView) popup().findViewById(R.id.rv_train_type)), "普快(K)");
        // no K train has second class
        assertEquals(0, list(list).getAdapter().getItemCount());
        // When no train is left, the count label is blank rather than "0趟列车".
        assertEquals("", text(list, R.id.tv_booking_date));
    }

    @Test
    public void aTrainShowsItsSeatClassesAndOnlyThoseWithTicketsBook() {
        ChooseTrainSeatActivity seats = seats("G71");
        assertEquals("G71", text(seats, R.id.tv_train_num));
        ListView rows = seatRows(seats);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(String.join(" ", shownTexts(rows.getChildAt(i))));
        }
        assertEquals(Arrays.asList("商务座 仅剩2张 ￥3079.0 预订", "一等座 无票 ￥1480.5 预订", "二等座 有票 ￥936.5 预订"), shown);
        pause();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // A class shown as 无票 starts nothing when tapped, and peek leaves the queue as it was.
        assertNull(shadowOf(seats).peekNextStartedActivity());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        BookingTrainOrderActivity form = next(seats, BookingTrainOrderActivity.class);
        // The order form takes its class, price and remaining count from the row tapped.
        assertEquals("商务座  ￥3079.0", text(form, R.id.tv_seat_price));
        assertEquals("余票2张", text(form, R.id.tv_train_ticket_rest));
    }

    @Test
    public void theTrainsStopsShowWithTheStretchBooked() {
        ChooseTrainSeatActivity seats = seats("D901");
        click(seats, R.id.iv_train_schdeule);
        // The stops come in a dialog fragment that is added later, so the test waits for its tag
        // before reading the dialog.
        waitUntil("the stops", () -> seats.getFragmentManager().findFragmentByTag("stopStationFragment") != null);
        Dialog dialog = ((DialogFragment) seats.getFragmentManager().findFragmentByTag("stopStationFragment")).getDialog();
        RecyclerView stops = laidOut((RecyclerView) dialog.findViewById(R.id.lr_train_stopstations));
        // The first stop has no arrival and the last has no departure; both show dashes where the
        // times and stop length would be.
        assertEquals(Arrays.asList("北京西 - - - - 20:25 - - - -", "石家庄 22:05 22:09 4分钟", "郑州东 00:25 00:31 6分钟", "武汉 03:10 03:16 6分钟",
                "长沙南 05:12 05:18 6分钟", "广州南 08:08 08:16 8分钟", "深圳北 08:58 - - - - - - - -"), rowTexts(stops));
    }

    @Test
    public void anOrderCarriesTheApplicationsTravellerTheSeatLetterAndThe12306Account() {
        BookingTrainOrderActivity form = orderForm();
        assertEquals("张伟", shownTexts(form.findViewById(R.id.rv_train_ticket_buyers)).get(0));
        RecyclerView letters = laidOut((RecyclerView) form.findViewById(R.id.rv_chooseseats));
        // Letter F is chosen, and the stored seat number ends in F. The stored total of 941.5 is
        // 5.0 above the 936.5 fare.
        click(letters.findViewById(R.id.im_seat_f));
        submit(form, "zhangwei2026");
        waitForPaidPage(form);
        next(form, BookingOrderPayedActivity.class);

        List<JsonObject> orders = newOrders();
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0);
        assertEquals("张伟 110101199001011234 G79 2030-06-08 二等座 05车01F zhangwei2026 941.5 出票中",
                String.join(" ", order.getAsJsonObject("passenger").get("passengerName").getAsString(),
                        order.getAsJsonObject("passenger").get("cardNum").getAsString(), order.get("number").getAsString(),
                        order.getAsJsonObject("train").get("trainDate").getAsString(), order.get("seat").getAsString(), order.get("seatNo").getAsString(),
                        order.get("account12306").getAsString(), order.get("total").getAsString(), order.get("status").getAsString()));
    }

    @Test
    public void aSeatLetterCheckedThenUncheckedIsNotSent() {
        BookingTrainOrderActivity form = orderForm();
        RecyclerView letters = laidOut((RecyclerView) form.findViewById(R.id.rv_chooseseats));
        click(letters.findViewById(R.id.im_seat_f));
        // A second tap clears the letter, so the order goes out with none and the server's seat
        // number ends in A.
        click(letters.findViewById(R.id.im_seat_f));
        submit(form, "zhangwei2026");
        waitForPaidPage(form);
        assertEquals("05车01A", newOrders().get(0).get("seatNo").getAsString());
    }

    @Test
    public void anOrderWithoutTravellersIsRefused() {
        // With the traveller removed before the flow, the order form opens with no passenger, and
        // tapping pay only shows a toast, with no confirm dialog.
        application().getAsJsonArray("travellers").remove(0);
        BookingTrainOrderActivity form = orderForm();
        type(form, R.id.tv_customer_user_txt, "zhangwei2026");
        type(form, R.id.tv_customer_password_edtxt, "Rail2030");
        click(form, R.id.tv_order_to_pay);
        assertEquals("请选择出行人", toast());
    }

    @Test
    public void aNoticeWithoutTextIsNotShown() {
        // The notice's value is JSON inside a JSON string, with orderSelectionPage set to null;
        // the list then hides the notice view.
        PreferenceUtils.getInstance(app()).setKeyValues(new Gson().fromJson("[{\"keyName\": \"orderPlatformNotice\","
                + " \"value\": \"{\\\"orderSelectionPage\\\": null}\"}]", new TypeToken<ArrayList<KeyValue>>() {}.getType()));
        assertEquals(View.GONE, trains().findViewById(R.id.tv_notification).getVisibility());
    }

    @Test
    public void aNew12306AccountIsVerifiedByTheSmsCode12306SendsItBeforeItsFirstTicket() {
        BookingTrainOrderActivity form = orderForm();
        // For an account that has not yet been verified, a code prompt appears instead of an
        // order.
        submit(form, "zhangwei.rail");
        Dialog dialog = codeDialog(null);
        assertEquals(0, newOrders().size());

        // the title leads to the SMS that asks 12306 for the code
        click(dialog.findViewById(R.id.title));
        Intent sms = shadowOf(form).getNextStartedActivity();
        assertEquals("12306 666", sms.getStringExtra("address") + " " + sms.getStringExtra("sms_body"));

        String code = server.area(PlaneTrainRoutes.class).smsCode("zhangwei.rail");
        ((android.widget.EditText) dialog.findViewById(R.id.edittext)).setText("000000".equals(code) ? "111111" : "000000");
        click(dialog.findViewById(R.id.dialog_confirm_sure));
        // Passing the first dialog makes the wait look for a different dialog, so it finds the
        // second prompt that follows the wrong code.
        Dialog again = codeDialog(dialog);
        assertEquals(0, newOrders().size());

        ((android.widget.EditText) again.findViewById(R.id.edittext)).setText(code);
        click(again.findViewById(R.id.dialog_confirm_sure));
        waitForPaidPage(form);
        // The correct code closes the prompt, and the order is stored under the new account.
        assertFalse(again.isShowing());
        assertEquals("zhangwei.rail", newOrders().get(0).get("account12306").getAsString());
    }

    /** Waits for a new dialog asking for the code (the progress dialog shows while the order is sent). */
    private static Dialog codeDialog(Dialog before) {
        // Only a dialog that differs from before, is showing and has a code field counts, which
        // skips the progress dialog. With before set to null, the first such dialog counts.
        waitUntil("the code asked for", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edittext) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void thePaidPageShowsTheTicketsBeingIssuedAndLeadsToTheOrders() {
        BookingTrainOrderActivity form = orderForm();
        submit(form, "zhangwei2026");
        waitForPaidPage(form);
        BookingOrderPayedActivity paid = next(form, BookingOrderPayedActivity.class);
        // The amount paid, ￥941.50, is the stored total, not the 936.5 seat price.
        assertEquals(Arrays.asList("支付成功", "￥941.50", "出票中", "正在出票中请耐心等待，稍后会短信及消息通知 若出票失败，票款将原路退回", "再订一张", "咨询客服",
                "查看订单", "北京西 - 深圳北", "G79  06月08日(周六)  10:00  发车", "乘车人", "张伟", "自己", "身份证 110101199001011234", "联系电话",
                "13800138000", "支付方式", "对公支付", "支付成功"), shown(paid));
        click(paid, R.id.tv_booking_order_list);
        // Page 1 is the train page; getNextStartedActivity takes the intent that the orders button
        // started.
        assertTrue(orderPage(shadowOf(paid).getNextStartedActivity(), 1).contains("张伟 出票中 北京西 - 深圳北 G79  高铁 出发时间：2030-06-08 10:00 合计：¥941.50"));
    }
}
