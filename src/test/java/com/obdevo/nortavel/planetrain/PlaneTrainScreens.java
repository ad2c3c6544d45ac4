package com.obdevo.nortavel.planetrain;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.activity.ChooseApplyForActivity;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.ChooseBookingDateActivity;
import com.obdevo.nortavel.booking.activity.BookingActivity;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.city.entity.MultiTypeCity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.main.home.HomeFragment;
import com.obdevo.nortavel.order.activity.OrderActivity;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.calendar.DayPickerView;
import com.obdevo.nortavel.view.calendar.MonthView;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the plane and train tests share: the in-app channel's search form reached from a home entry through the
 * booking hub with the application A1003 chosen (张伟, 深圳技术交流会, 2030-06-08 to 06-12), the city and station
 * picker, lists and their rows, pop-ups, dialogs, and the orders the stand-in server stored.
 */
abstract class PlaneTrainScreens extends AppTest {

    static final String APPLY = "深圳技术交流会";

    /** The search form the channel "商旅直连" of the booking hub opens, from the home entry (plane or train). */
    <T extends Activity> T searchForm(int entry, Class<T> form) {
        MainReplaceActivity main = enterMain();
        BookingActivity hub;
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_replace_home);
        if (entry == R.id.tv_train_booking && home.isNightTime()) {
            // 12306 rests at night (Beijing time) and the entry refuses then: the hub opens as the entry opens it by day
            hub = start(BookingActivity.class, new Intent(main, BookingActivity.class).putExtra("BOOKING_TYPE", Order.Companion.getTYPE_TRAIN()));
        } else {
            click(main, entry);
            hub = next(main, BookingActivity.class);
        }
        Intent asked = shadowOf(hub).getNextStartedActivity();
        ChooseApplyForActivity chooser = start(ChooseApplyForActivity.class, asked);
        waitUntil("the approved applications", () -> list(chooser).getAdapter().getItemCount() > 0);
        tapRow(list(chooser), APPLY);
        answer(hub, asked, chooser);
        waitUntil("the channels", () -> list(hub).getAdapter().getItemCount() > 0);
        tapRow(list(hub), "商旅直连");
        return next(hub, form);
    }

    /** Picks a city (or station) in the picker the form's view opens, by searching for its name. */
    static void pick(Activity form, int view, String name) {
        click(form, view);
        Intent asked = shadowOf(form).getNextStartedActivity();
        CityListReplace2 picker = start(CityListReplace2.class, asked);
        // its places are read page by page, under a loading dialog, before a search can find them all
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the places", () -> {
            pause();
            return !loading.isShowing();
        });
        SearchView search = (SearchView) ((BaseActivity) picker).toolbar.getMenu().findItem(R.id.search).getActionView();
        search.setIconified(false);
        search.requestFocus();
        search.setQuery(name, true);
        ListView found = picker.findViewById(R.id.country_lvcountry);
        // the full list (opening with its hot cities) until the search's matches replace it
        waitUntil("the search for " + name, () -> found.getAdapter().getCount() > 0 && !(found.getAdapter().getItem(0) instanceof MultiTypeCity));
        pause();
        found.performItemClick(null, 0, 0);
        idle();
        answer(form, asked, picker);
        // the picker asked for the location permission on its way (a request nobody answers here)
        while (shadowOf(form).getNextStartedActivity() != null) {
            idle();
        }
    }

    /** Picks the day of the month the calendar the form's view opens shows (the application's, June 2030). */
    static void pickDay(Activity form, int view, int day) {
        click(form, view);
        Intent asked = shadowOf(form).getNextStartedActivity();
        ChooseBookingDateActivity calendar = start(ChooseBookingDateActivity.class, asked);
        ViewGroup june = (ViewGroup) laidOut((DayPickerView) calendar.findViewById(R.id.dayPickerView)).getChildAt(0);
        assertEquals("2030年6月", ((TextView) june.getChildAt(0)).getText().toString());
        MonthView month = (MonthView) june.getChildAt(1);
        Calendar first = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        first.clear();
        first.set(month.getYear(), month.getMonth(), 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // a row of weekdays, then a row a week
        float rowHeight = month.getHeight() / ((offset + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 + 1f);
        int cell = offset + day - 1;
        float x = month.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = rowHeight * (cell / 7 + 1.5f);
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        pause(); // the calendar answers half a second after the tap
        answer(form, asked, calendar);
    }

    /** Hands the result the started screen set back to the screen that started it. */
    static void answer(Activity caller, Intent asked, Activity started) {
        assertEquals(true, started.isFinishing());
        shadowOf(caller).receiveResult(asked, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    /** The common list (rv_refresh_common) of a screen, laid out. */
    static RecyclerView list(Activity activity) {
        LoadMoreRecyclerView list = activity.getWindow().getDecorView().findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        assertNotNull("no list", list);
        return laidOut(list.getRecyclerView());
    }

    /** Taps the first row whose texts contain the text. */
    static void tapRow(RecyclerView recycler, String text) {
        List<String> texts = rowTexts(recycler);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(text)) {
                click(row(recycler, i));
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts);
    }

    static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text + " in " + shownTexts(root), view);
        click(view);
    }

    static List<String> shown(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }

    /** The rows of a page of the orders screen the intent opens (飞机 0, 火车 1), once they have arrived. */
    static List<String> orderPage(Intent intent, int position) {
        OrderActivity orders = start(OrderActivity.class, intent);
        ViewPager pager = orders.findViewById(R.id.vp_order_list);
        pager.setCurrentItem(position, false);
        idle();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        RecyclerView list = page.getView().findViewById(R.id.load_more_recycler);
        waitUntil("the orders", () -> list.getAdapter().getItemCount() > 0);
        return rowTexts(laidOut(list));
    }

    /** The content of the pop-up shown last. */
    static View popup() {
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** Confirms in the dialog shown last. */
    static void confirm() {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        pause();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The orders being issued, oldest first: those booked in the test (the data file's are all issued). */
    List<JsonObject> newOrders() {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement order : server.store.array("orders")) {
            if (order.getAsJsonObject().get("orderState").getAsInt() == Order.Companion.getPLANE_ISSUING()) {
                orders.add(order.getAsJsonObject());
            }
        }
        return orders;
    }

    JsonObject application() {
        return Store.first(server.store.array("applications"), "applyId", "A1003");
    }

    /** Tickets carry the passenger's ID: A1003's traveller gets his. */
    @Before
    public void travellerCarriesHisId() {
        JsonObject traveller = application().getAsJsonArray("travellers").get(0).getAsJsonObject();
        traveller.addProperty("idType", 0);
        traveller.addProperty("idNumber", "110101199001011234");
    }
}
