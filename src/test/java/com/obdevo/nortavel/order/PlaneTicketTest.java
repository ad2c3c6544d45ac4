/*
 * Tests refunding and changing a plane ticket from its detail screen, the checks each flow makes,
 * and the requests they leave in the server's store. The refund tests go through
 * OrderSingChangeActivity using chooseReason and confirm, check the validation toasts in order,
 * and read back the stored refundApply. A fare that forbids refunds keeps the user on the detail
 * screen. The change test walks through the date picker, the flight list, the supplier's cabins
 * and the confirm-and-pay screen, then reads changeApply. Another test starts the paying screen
 * directly with a flight on a different route. The private helpers work out where to touch the
 * calendar, find rows by their text and pick a reason from the popup.
 */
package com.obdevo.nortavel.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.ChooseBookingDateActivity;
import com.obdevo.nortavel.booking.activity.BookingOrderPayedActivity;
import com.obdevo.nortavel.booking.activity.sscl.plane.ChoosePlaneListActivity;
import com.obdevo.nortavel.booking.activity.sscl.plane.ChooseSupplierPlaneListActivity;
import com.obdevo.nortavel.booking.adapter.PlaneListAdapter;
import com.obdevo.nortavel.booking.adapter.SupplierPlaneAdapter;
import com.obdevo.nortavel.booking.model.CabinEntity;
import com.obdevo.nortavel.booking.model.Flight;
import com.obdevo.nortavel.order.activity.OrderActivity;
import com.obdevo.nortavel.order.activity.OrderDetailReplaceActivity;
import com.obdevo.nortavel.order.activity.OrderSingChangeActivity;
import com.obdevo.nortavel.order.activity.OrderSingChangedPayingActivity;
import com.obdevo.nortavel.order.model.ChangeReason;
import com.obdevo.nortavel.order.model.PlaneOrder;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.calendar.MonthView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refunding and changing a plane ticket from its order. */
public class PlaneTicketTest extends OrderScreens {

    /**
     * The SING_TYPE value that opens the change screen in refund mode when the test starts it
     * directly.
     */
    private static final int REFUND = 538446112;

    @Test
    public void refundAPlaneTicket() {
        OrderDetailReplaceActivity detail = openOrder(PLANE, "OP1001", OrderDetailReplaceActivity.class);
        tap(detail, R.id.bnt_book_back);
        // peekNextStartedActivity does not consume the intent, so next() can still take it once
        // the asynchronous check has started the refund screen.
        waitUntil("the refund check", () -> shadowOf(detail).peekNextStartedActivity() != null);
        OrderSingChangeActivity refund = next(detail, OrderSingChangeActivity.class);
        assertTrue(shownTexts(refund.getWindow().getDecorView()).containsAll(asList("我要退票",
                "北京/首都国际机场 - 上海/虹桥国际机场", "01月08日  周五", "张伟", "身份证  110101199001011234", "自愿退票",
                "非自愿退票", "提交退票")));
        // A reason, then the voluntary choice, then confirm: the same steps the validation test
        // below takes one at a time.
        chooseReason(refund, "行程取消");
        tap(refund, R.id.rb_sing_change_voluntarily);
        confirm(refund);
        waitUntil("the refund", () -> shadowOf(refund).peekNextStartedActivity() != null);
        next(refund, OrderActivity.class);
        assertEquals("退票成功", ShadowToast.getTextOfLatestToast());

        JsonObject order = stored("OP1001");
        assertEquals(4, order.get("orderState").getAsInt());
        JsonObject sent = order.getAsJsonObject("refundApply");
        assertEquals("781-2345678901", sent.get("ticketNum").getAsString());
        assertEquals("SUP-ZTE", sent.get("supplierId").getAsString());
        // The voluntary button is sent as Y, and the involuntary one as N in the next test.
        assertEquals("Y", sent.get("freewillFlag").getAsString());
        assertEquals("行程取消", sent.get("refundOrChangeReasonExplain").getAsString());
        // The reason is sent both as its text and as its number string; 行程取消 goes as "1" here and
        // 其他 as "4" below.
        assertEquals("1", sent.get("refundOrChangeReasonNumber").getAsString());
    }

    @Test
    public void aRefundNeedsTheVoluntaryChoiceAndForOtherReasonsAnExplanation() {
        enterMain();
        // The screen is started directly with the order read from the store through Gson, which
        // skips the detail screen and its checks.
        OrderSingChangeActivity refund = start(OrderSingChangeActivity.class, new Intent(app(), OrderSingChangeActivity.class)
                .putExtra("SING_TYPE", REFUND).putExtra("COMMON_ENTITY", order("OP1001", PlaneOrder.class)));
        chooseReason(refund, "其他");
        assertEquals(View.VISIBLE, refund.findViewById(R.id.ll_change_explain).getVisibility());
        // The voluntary choice is checked first; the explanation for 其他 is checked only after the
        // choice is made.
        confirm(refund);
        assertEquals("请选择是否自愿退票", ShadowToast.getTextOfLatestToast());
        tap(refund, R.id.rb_sing_change_involuntary);
        confirm(refund);
        assertEquals("请输入备注说明", ShadowToast.getTextOfLatestToast());
        // Neither rejected confirm reached the server.
        assertFalse(stored("OP1001").has("refundApply"));

        type(refund, R.id.et_change_explain, "客户会议取消");
        confirm(refund);
        waitUntil("the refund", () -> stored("OP1001").has("refundApply"));
        JsonObject sent = stored("OP1001").getAsJsonObject("refundApply");
        assertEquals("N", sent.get("freewillFlag").getAsString());
        assertEquals("客户会议取消", sent.get("refundOrChangeReasonExplain").getAsString());
        assertEquals("4", sent.get("refundOrChangeReasonNumber").getAsString());
    }

    @Test
    public void aFareThatForbidsRefundsIsNotRefunded() {
        OrderDetailReplaceActivity detail = openOrder(PLANE, "OP1003", OrderDetailReplaceActivity.class);
        tap(detail, R.id.bnt_book_back);
        waitUntil("the refund check", () -> "该订单无法退票".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The order stays in state 2 because the refusal comes before any request that would
        // change it.
        assertEquals(2, stored("OP1003").get("orderState").getAsInt());
    }

    @Test
    public void changeAPlaneTicketToAnotherFlightAndCabin() {
        OrderDetailReplaceActivity detail = openOrder(PLANE, "OP1001", OrderDetailReplaceActivity.class);
        tap(detail, R.id.btn_book_sing_change);
        OrderSingChangeActivity change = next(detail, OrderSingChangeActivity.class);
        List<String> texts = shownTexts(change.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(asList("我要改签", "改签原因", "张伟")));
        // with no reason chosen the screen says so and stays
        confirm(change);
        // With no reason chosen the screen only toasts and stays open; confirm still dismisses the
        // latest dialog.
        assertEquals("退改签原因不能为空", lastToast());
        assertFalse(change.isFinishing());
        chooseReason(change, "行程时间变更");
        confirm(change);

        // two days on, the ticket's route (北京 - 上海, any of their airports) offers three flights
        Calendar day = inTwoDays();
        ChoosePlaneListActivity flights = pickDay(next(change, ChooseBookingDateActivity.class), day);
        assertEquals("北京 - 上海", ((TextView) flights.findViewById(R.id.tv_booking_place)).getText().toString());
        // The list id comes from com.obdevo.zyrf.nortavel.R, not from the app's own R class.
        RecyclerView list = ((LoadMoreRecyclerView) flights.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common)).getRecyclerView();
        waitUntil("the flights", () -> list.getAdapter().getItemCount() > 0);
        List<String> numbers = new ArrayList<>();
        for (Flight flight : ((PlaneListAdapter) list.getAdapter()).getItems()) {
            numbers.add(flight.getFlightNum());
        }
        // The flights are sorted because only which flights are offered is checked, not the order
        // the list shows them in.
        Collections.sort(numbers);
        assertEquals(asList("CA1501", "HO1252", "MU5100"), numbers);
        tap(flightRow(list, "MU5100"));

        // its cabins as the ticket's supplier sells them, cheapest first
        ChooseSupplierPlaneListActivity cabins = next(flights, ChooseSupplierPlaneListActivity.class);
        ListView rows = cabins.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        SupplierPlaneAdapter adapter = (SupplierPlaneAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        pause(); // the screen asks for them half a second after it opens
        waitUntil("the cabins", () -> adapter.getItems() != null);
        List<String> offered = new ArrayList<>();
        for (CabinEntity cabin : adapter.getItems()) {
            offered.add(cabin.getCabin() + " " + cabin.getFinallyPrice() + " " + cabin.getSupplierId());
        }
        // Cheapest first: finallyPrice 870, 1050, 1240, 1860, all from SUP-ZTE, the supplier the
        // refund test found on this ticket.
        assertEquals(asList("M 870 SUP-ZTE", "B 1050 SUP-ZTE", "Y 1240 SUP-ZTE", "C 1860 SUP-ZTE"), offered);
        // performItemClick bypasses tap(), so the clock is moved on by hand to get past the tap
        // guard.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // Position 2 selects the Y cabin, as the cabinId checked at the end shows.
        rows.performItemClick(null, 2, 0);

        OrderSingChangedPayingActivity paying = next(cabins, OrderSingChangedPayingActivity.class);
        assertTrue(shownTexts(paying.getWindow().getDecorView()).containsAll(asList("改签确认", "07:00", "09:10", "张伟",
                "身份证  110101199001011234", "东方航空MU5100  |  波音737(中)  |  有餐饮")));
        tap(paying, R.id.tv_order_to_pay);
        waitUntil("the change", () -> shadowOf(paying).peekNextStartedActivity() != null);
        BookingOrderPayedActivity paid = next(paying, BookingOrderPayedActivity.class);
        assertTrue(shownTexts(paid.getWindow().getDecorView()).containsAll(asList("改签成功", "07:00", "张伟")));

        JsonObject order = stored("OP1001");
        assertEquals(7, order.get("orderState").getAsInt());
        JsonObject sent = order.getAsJsonObject("changeApply");
        // %tF formats the Calendar as yyyy-MM-dd, and the cabin id uses the same date with its
        // dashes removed.
        String date = String.format("%tF", day);
        // The fields are joined into one string, so a single assertion shows every differing field
        // in its message.
        assertEquals("MU5100 " + date + " CB-MU5100-" + date.replace("-", "") + "-Y-SUP-ZTE SUP-ZTE 781-2345678901 1 行程时间变更",
                String.join(" ", text(sent, "flightNum"), text(sent, "flightDate"), text(sent, "cabinId"), text(sent, "supplierId"),
                        text(sent, "ticketNum"), text(sent, "refundOrChangeReasonNumber"), text(sent, "refundOrChangeReasonExplain")));
    }

    @Test
    public void aChangeKeepsTheRoute() {
        enterMain();
        // CA1303 flies 北京 - 深圳, not the ticket's 北京 - 上海
        String date = String.format("%tF", inTwoDays());
        Gson gson = new Gson();
        // Gson's fromJson(String) is lenient, so these literals can use unquoted names and single
        // quotes.
        Flight flight = gson.fromJson("{flightNum: 'CA1303', airlineName: '中国国航', flightDate: '" + date + "', flightTime: '3小时25分',"
                + " takeOffCity: 'PEK', takeOffCityName: '北京', takeOffPortname: '首都国际机场', takeOffTime: '" + date + " 08:00:00',"
                + " toCity: 'SZX', toCityName: '深圳', landingPortName: '宝安国际机场', landingTime: '" + date + " 11:25:00',"
                + " adultAirportPrice: '50', adultFuelPrice: '60'}", Flight.class);
        CabinEntity cabin = gson.fromJson("{id: 'CB-CA1303-" + date.replace("-", "") + "-Y-SUP-ZTE', flightNum: 'CA1303', cabin: 'Y',"
                + " cabinGrade: '经济舱', finallyPrice: '2050', serviceAmount: '0.00', supplierId: 'SUP-ZTE'}", CabinEntity.class);
        OrderSingChangedPayingActivity paying = start(OrderSingChangedPayingActivity.class, new Intent(app(), OrderSingChangedPayingActivity.class)
                .putExtra("COMMON_ENTITY", cabin).putExtra("COMMON_DATA", flight).putExtra("COMMON_DATA_SUB", order("OP1001", PlaneOrder.class))
                .putExtra("COMMON_DATA_SUB2", gson.fromJson("{dictName: '行程时间变更', dictValue: '1'}", ChangeReason.class)));
        tap(paying, R.id.tv_order_to_pay);
        // The ticket's route is 北京 - 上海, so a flight to 深圳 is refused on the paying screen before
        // any changeApply is stored.
        waitUntil("the change check", () -> "机票不可改期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(paying).getNextStartedActivity());
        assertFalse(stored("OP1001").has("changeApply"));
    }

    /** The day after tomorrow in China, where the flights are. */
    private static Calendar inTwoDays() {
        // GMT+08 makes the day after tomorrow the same calendar day the flights use, whatever the
        // test machine's time zone.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        day.add(Calendar.DATE, 2);
        return day;
    }

    /** Taps the day in the date screen's calendar; returns the flight list it opens half a second later. */
    private static ChoosePlaneListActivity pickDay(ChooseBookingDateActivity dates, Calendar day) {
        RecyclerView months = dates.findViewById(R.id.dayPickerView);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        // This counts the months from now to the target day, matching the calendar's
        // one-item-per-month list. For example, if now is month 11 and the day falls in month 0 of
        // the next year, the position is 1*12 + 0 - 11 = 1.
        int position = (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        months.scrollToPosition(position);
        View root = months.getRootView();
        // The root is measured and laid out at a fixed size, so the month view has a real width
        // and height to compute the touch point from.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        MonthView month = (MonthView) ((ViewGroup) months.findViewHolderForAdapterPosition(position).itemView).getChildAt(1);
        assertEquals(day.get(Calendar.MONTH), month.getMonth());
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DATE, 1);
        // The cell index is the weekday offset of the 1st (Sunday 0) plus the day minus 1. A month
        // starting on Wednesday gives offset 3, so day 10 is cell 12: column 5, week row 1.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DATE) - 1;
        // The weeks are (offset + days + 6) / 7, a rounded-up division, plus one row for the
        // heading. With offset 3 and 31 days: 40 / 7 = 5, then 6 rows.
        float rowHeight = month.getHeight() / ((first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + first.getActualMaximum(Calendar.DATE) + 6) / 7 + 1f);
        // These are the centre of the cell's column and row, with y shifted one row down past the
        // heading; for cell 12, x = width/7*5.5 and y = rowHeight*2.5.
        float x = month.getWidth() / 7f * (cell % 7 + 0.5f), y = rowHeight * (cell / 7 + 1.5f);
        // A down and an up at the same point 10 ms apart make a tap on that day.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The flight list opens half a second after the tap, so time is let pass first.
        pause();
        return next(dates, ChoosePlaneListActivity.class);
    }

    /** The row of the list that shows the text. */
    private static View flightRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and idled first, so its view holder exists before its
            // texts are read.
            list.scrollToPosition(i);
            idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (String.join(" ", shownTexts(row)).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static String text(JsonObject object, String field) {
        return object.get(field).getAsString();
    }

    /** Picks a reason in the reason popup, once the server's reasons are there. */
    static void chooseReason(OrderSingChangeActivity screen, String reason) {
        // The reason field is tapped again on each poll, because the popup can open before the
        // server's reasons have arrived.
        waitUntil("the reasons", () -> {
            tap(screen, R.id.tv_sing_change_reason_type);
            return reasons().getAdapter().getItemCount() > 0;
        });
        RecyclerView reasons = reasons();
        for (int i = 0; i < reasons.getAdapter().getItemCount(); i++) {
            View row = reasons.findViewHolderForAdapterPosition(i).itemView;
            if (shownTexts(row).contains(reason)) {
                tap(row);
                return;
            }
        }
        throw new AssertionError("no reason " + reason);
    }

    private static RecyclerView reasons() {
        // The reason list is read from the app's most recent popup window.
        return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_reasons);
    }

    /** Next, then 我知道了 on the warning about checked-in tickets. */
    static void confirm(OrderSingChangeActivity screen) {
        tap(screen, R.id.btn_sing_next);
        // The warning is the most recent alert dialog, and its positive button is pressed whether
        // or not this tap produced a new one.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
