/*
 * Drives the train order screens through two refunds and one change of ticket. Each test checks
 * the stub server's stored order at the end. refundScreen and confirm carry the steps both refunds
 * share: open the order's detail, tap 退票, tap the refund button and accept the alert. child finds
 * a list row by its shown text for the change path's train and seat lists. Every test waits for
 * the next started activity before reading the stored order, so the request has finished by then.
 */
package com.obdevo.nortavel.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.BookingOrderPayedActivity;
import com.obdevo.nortavel.booking.activity.sscl.train.BookingTrainOrderPayingActivity;
import com.obdevo.nortavel.booking.activity.sscl.train.ChooseTrainListActivity;
import com.obdevo.nortavel.booking.activity.sscl.train.ChooseTrainSeatActivity;
import com.obdevo.nortavel.booking.model.SeatOrder;
import com.obdevo.nortavel.booking.model.TrainInfo;
import com.obdevo.nortavel.booking.view.CustomEditTextDialog;
import com.obdevo.nortavel.order.activity.OrderActivity;
import com.obdevo.nortavel.order.activity.OrderDetailReplaceActivity;
import com.obdevo.nortavel.order.activity.OrderTrainRefundActivity;
import com.obdevo.nortavel.order.model.TrainOrder;
import com.obdevo.nortavel.utils.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refunding (with 12306's verification code when asked) and changing a train ticket from its order. */
public class TrainTicketTest extends OrderScreens {

    @Test
    public void refundATrainTicket() {
        OrderTrainRefundActivity refund = refundScreen("OT2001");
        // The refund screen lists the passenger's name, ID number, seat, ticket amount and the
        // ￥5.0 fee before anything is sent.
        assertTrue(shownTexts(refund.getWindow().getDecorView()).containsAll(asList("申请退票", "张伟", "110101199001011234",
                "05车12F", "553.0", "￥5.0")));
        confirm(refund);
        waitUntil("the refund", () -> shadowOf(refund).peekNextStartedActivity() != null);
        next(refund, OrderActivity.class);
        JsonObject order = stored("OT2001");
        // State 4 with 退票中 marks a refund in progress. OT2001 needs no code, so the stored
        // refundApply has no verificationCode.
        assertEquals(4, order.get("orderState").getAsInt());
        assertEquals("退票中", order.get("status").getAsString());
        assertFalse(order.getAsJsonObject("refundApply").has("verificationCode"));
    }

    @Test
    public void aTicketOfA12306AccountIsRefundedWithTheCodeTheServerAsksFor() {
        OrderTrainRefundActivity refund = refundScreen("OT2002");
        confirm(refund);
        // For OT2002 the server asks for a code, so a code dialog opens instead of the next
        // screen, and nothing is stored yet.
        waitUntil("the code dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomEditTextDialog);
        Dialog code = ShadowDialog.getLatestDialog();
        assertFalse(stored("OT2002").has("refundApply"));

        // the title opens a text message to 12306 that asks for the code
        code.findViewById(R.id.title).performClick();
        Intent sms = started(refund);
        // The SMS intent carries the recipient in "address" and the text in "sms_body".
        assertEquals("12306", sms.getStringExtra("address"));
        assertEquals("666", sms.getStringExtra("sms_body"));

        // Confirming with the field empty only shows the 请填写验证码 toast and keeps the dialog open.
        code.findViewById(R.id.dialog_confirm_sure).performClick();
        idle();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isShowing());

        ((EditText) code.findViewById(R.id.edittext)).setText("385210");
        code.findViewById(R.id.dialog_confirm_sure).performClick();
        // With a code filled in, the refund goes through and the typed code is stored in
        // refundApply.
        waitUntil("the refund", () -> shadowOf(refund).peekNextStartedActivity() != null);
        next(refund, OrderActivity.class);
        JsonObject order = stored("OT2002");
        assertEquals(4, order.get("orderState").getAsInt());
        assertEquals("385210", order.getAsJsonObject("refundApply").get("verificationCode").getAsString());
    }

    @Test
    public void changeATrainTicketToANewTrainAndSeat() {
        OrderDetailReplaceActivity detail = openOrder(TRAIN, "OT2001", OrderDetailReplaceActivity.class);
        tap(detail, R.id.btn_book_sing_change);
        // peekNextStartedActivity leaves the intent queued, so next() below can still take it.
        Intent search = shadowOf(detail).peekNextStartedActivity();
        // The search starts from the order's own departure station, arrival station and departure
        // time in milliseconds, and carries the order itself.
        assertEquals("北京南", search.getStringExtra("SIMPLE_DATA"));
        assertEquals("上海虹桥", search.getStringExtra("SIMPLE_DATA_SUB"));
        assertEquals(DateUtils.getLongTime("2027-01-10 09:00:00"), search.getLongExtra("SIMPLE_DATA_THIRD", -1));
        assertEquals("OT2001", ((TrainOrder) search.getSerializableExtra("SIMPLE_ENTITY_SUB")).getOid());

        // the day's trains and a train's seats (the booking area's screens), then the change to confirm
        ChooseTrainListActivity trains = next(detail, ChooseTrainListActivity.class);
        RecyclerView list = trains.findViewById(R.id.load_more_recycler);
        waitUntil("the trains", () -> list.getAdapter().getItemCount() > 0);
        // G7 must be laid out as a row, because child only looks at current children.
        tap(child(list, "G7"));
        ChooseTrainSeatActivity seats = next(trains, ChooseTrainSeatActivity.class);
        ListView seatList = seats.findViewById(R.id.rv_refresh_common);
        waitUntil("the seats", () -> seatList.getChildCount() > 0);
        View secondClass = child(seatList, "二等座");
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // The item click goes through the ListView with the row's own position, as a user's tap
        // would.
        seatList.performItemClick(secondClass, seatList.getPositionForView(secondClass), 0);
        BookingTrainOrderPayingActivity confirmation = next(seats, BookingTrainOrderPayingActivity.class);
        // The chosen train reaches the confirmation screen in the ORDER_CHANGE_TRAIN extra; the
        // chosen seat travels in ORDER_CHANGE_SEAT.
        TrainInfo train = (TrainInfo) confirmation.getIntent().getSerializableExtra("ORDER_CHANGE_TRAIN");
        assertEquals("G7", train.getTrainNo());

        tap(confirmation, R.id.tv_confirm_train_changing);
        // The change is sent only after the alert's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the change", () -> shadowOf(confirmation).peekNextStartedActivity() != null);
        Intent done = started(confirmation);
        assertEquals(BookingOrderPayedActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(1198401, done.getIntExtra("START_TYPE", -1));

        JsonObject stored = stored("OT2001");
        // State 7 with 改签中 marks a change in progress. changeApply must hold the ids of the train
        // and seat taken from the confirmation screen's intent.
        assertEquals(7, stored.get("orderState").getAsInt());
        assertEquals("改签中", stored.get("status").getAsString());
        assertEquals(train.getId(), stored.getAsJsonObject("changeApply").get("trainId").getAsString());
        assertEquals(((SeatOrder) confirmation.getIntent().getSerializableExtra("ORDER_CHANGE_SEAT")).getBookSeat().getId(),
                stored.getAsJsonObject("changeApply").get("trainSeatId").getAsString());
    }

    /** The shown row (child view) of a list that shows the text. */
    private static View child(ViewGroup list, String text) {
        // Only laid-out children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Throwing AssertionError makes a missing row fail the test with the text it looked for.
        throw new AssertionError("no row shows " + text);
    }

    /** From the orders tab to the order's detail, then 退票. */
    private OrderTrainRefundActivity refundScreen(String oid) {
        OrderDetailReplaceActivity detail = openOrder(TRAIN, oid, OrderDetailReplaceActivity.class);
        // bnt_book_back is the detail screen's 退票 button.
        tap(detail, R.id.bnt_book_back);
        return next(detail, OrderTrainRefundActivity.class);
    }

    private static void confirm(OrderTrainRefundActivity refund) {
        // The first tap only raises the confirmation alert. The positive button sends the request,
        // and idle() runs the queued work so the result or dialog can appear.
        tap(refund, R.id.tv_confirm_train_refund);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
