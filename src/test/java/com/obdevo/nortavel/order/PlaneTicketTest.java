package com.obdevo.nortavel.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.ChooseBookingDateActivity;
import com.obdevo.nortavel.booking.activity.BookingOrderPayedActivity;
import com.obdevo.nortavel.booking.model.CabinEntity;
import com.obdevo.nortavel.booking.model.Flight;
import com.obdevo.nortavel.order.activity.OrderActivity;
import com.obdevo.nortavel.order.activity.OrderDetailReplaceActivity;
import com.obdevo.nortavel.order.activity.OrderSingChangeActivity;
import com.obdevo.nortavel.order.activity.OrderSingChangedPayingActivity;
import com.obdevo.nortavel.order.model.ChangeReason;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.order.model.PlaneOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refunding and changing a plane ticket from its order. */
public class PlaneTicketTest extends OrderScreens {

    private static final int REFUND = 538446112, CHANGE = 538446105;

    @Test
    public void refundAPlaneTicket() {
        OrderDetailReplaceActivity detail = openOrder(PLANE, "OP1001", OrderDetailReplaceActivity.class);
        tap(detail, R.id.bnt_book_back);
        waitUntil("the refund check", () -> shadowOf(detail).peekNextStartedActivity() != null);
        OrderSingChangeActivity refund = next(detail, OrderSingChangeActivity.class);
        assertTrue(shownTexts(refund.getWindow().getDecorView()).containsAll(asList("我要退票",
                "北京/首都国际机场 - 上海/虹桥国际机场", "01月08日  周五", "张伟", "身份证  110101199001011234", "自愿退票",
                "非自愿退票", "提交退票")));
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
        assertEquals("Y", sent.get("freewillFlag").getAsString());
        assertEquals("行程取消", sent.get("refundOrChangeReasonExplain").getAsString());
        assertEquals("1", sent.get("refundOrChangeReasonNumber").getAsString());
    }

    @Test
    public void aRefundNeedsTheVoluntaryChoiceAndForOtherReasonsAnExplanation() {
        enterMain();
        OrderSingChangeActivity refund = start(OrderSingChangeActivity.class, new Intent(app(), OrderSingChangeActivity.class)
                .putExtra("SING_TYPE", REFUND).putExtra("COMMON_ENTITY", order("OP1001", PlaneOrder.class)));
        chooseReason(refund, "其他");
        assertEquals(View.VISIBLE, refund.findViewById(R.id.ll_change_explain).getVisibility());
        confirm(refund);
        assertEquals("请选择是否自愿退票", ShadowToast.getTextOfLatestToast());
        tap(refund, R.id.rb_sing_change_involuntary);
        confirm(refund);
        assertEquals("请输入备注说明", ShadowToast.getTextOfLatestToast());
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
        assertEquals(2, stored("OP1003").get("orderState").getAsInt());
    }

    @Test
    public void changeAPlaneTicketHandsTheReasonOnToTheNewDate() {
        OrderDetailReplaceActivity detail = openOrder(PLANE, "OP1001", OrderDetailReplaceActivity.class);
        tap(detail, R.id.btn_book_sing_change);
        OrderSingChangeActivity change = next(detail, OrderSingChangeActivity.class);
        List<String> texts = shownTexts(change.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(asList("我要改签", "改签原因", "张伟")));
        assertEquals(View.GONE, change.findViewById(R.id.ll_sing_change_requirement).getVisibility());
        chooseReason(change, "行程时间变更");
        confirm(change);

        // the flight screens (dates, flights, cabins) come next
        Intent dates = started(change);
        assertEquals(ChooseBookingDateActivity.class.getName(), dates.getComponent().getClassName());
        assertEquals(CHANGE, dates.getIntExtra("SING_TYPE", -1));
        assertEquals("OP1001", ((Order) dates.getSerializableExtra("COMMON_ENTITY")).getOid());
        ChangeReason reason = (ChangeReason) dates.getSerializableExtra("COMMON_ENTITY_SUB");
        assertEquals("行程时间变更", reason.getDictName());
        assertEquals("1", reason.getDictValue());
    }

    @Test
    public void confirmTheNewFlightAndCabin() {
        enterMain();
        OrderSingChangedPayingActivity paying = changeTo("PEK", "北京", "SHA", "上海");
        assertTrue(shownTexts(paying.getWindow().getDecorView()).containsAll(asList("改签确认", "08:30", "张伟", "身份证  110101199001011234")));
        tap(paying, R.id.tv_order_to_pay);
        waitUntil("the change", () -> shadowOf(paying).peekNextStartedActivity() != null);
        Intent done = started(paying);
        assertEquals(BookingOrderPayedActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(CHANGE, done.getIntExtra("START_TYPE", -1));

        JsonObject order = stored("OP1001");
        assertEquals(7, order.get("orderState").getAsInt());
        JsonObject sent = order.getAsJsonObject("changeApply");
        assertEquals("CA1519", sent.get("flightNum").getAsString());
        assertEquals("CB-CA1519-Y", sent.get("cabinId").getAsString());
        assertEquals("781-2345678901", sent.get("ticketNum").getAsString());
        assertEquals("1", sent.get("refundOrChangeReasonNumber").getAsString());
    }

    @Test
    public void aChangeKeepsTheRoute() {
        enterMain();
        OrderSingChangedPayingActivity paying = changeTo("PEK", "北京", "CAN", "广州");
        tap(paying, R.id.tv_order_to_pay);
        waitUntil("the change check", () -> "机票不可改期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(paying).getNextStartedActivity());
        assertFalse(stored("OP1001").has("changeApply"));
    }

    /** The change confirmation for OP1001, as the cabin list (or its fare rules) opens it for a new flight. */
    private OrderSingChangedPayingActivity changeTo(String from, String fromName, String to, String toName) {
        Gson gson = new Gson();
        Flight flight = gson.fromJson("{flightNum: 'CA1519', airlineName: '中国国航', flightDate: '2027-01-09',"
                + " flightTime: '2小时10分', takeOffCity: '" + from + "', takeOffCityName: '" + fromName + "',"
                + " takeOffPortname: '首都国际机场', takeOffTerminal: 'T3', takeOffTime: '2027-01-09 08:30', toCity: '" + to + "',"
                + " toCityName: '" + toName + "', landingPortName: '机场', landingTime: '2027-01-09 10:40', planeType: '波音737',"
                + " planeSize: '(中)', adultAirportPrice: '50', adultFuelPrice: '60'}", Flight.class);
        CabinEntity cabin = gson.fromJson("{id: 'CB-CA1519-Y', flightNum: 'CA1519', cabinGrade: '经济舱', finallyPrice: '1180',"
                + " serviceAmount: '0.00', supplierId: 'SUP-ZTE', supplierName: '示例航旅'}", CabinEntity.class);
        ChangeReason reason = gson.fromJson("{dictName: '行程时间变更', dictValue: '1'}", ChangeReason.class);
        return start(OrderSingChangedPayingActivity.class, new Intent(app(), OrderSingChangedPayingActivity.class)
                .putExtra("COMMON_ENTITY", cabin).putExtra("COMMON_DATA", flight)
                .putExtra("COMMON_DATA_SUB", order("OP1001", PlaneOrder.class)).putExtra("COMMON_DATA_SUB2", reason));
    }

    /** Picks a reason in the reason popup, once the server's reasons are there. */
    static void chooseReason(OrderSingChangeActivity screen, String reason) {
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
        return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_reasons);
    }

    /** Next, then 我知道了 on the warning about checked-in tickets. */
    static void confirm(OrderSingChangeActivity screen) {
        tap(screen, R.id.btn_sing_next);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
