package com.obdevo.nortavel.booking;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortavel.dao.manager.DbManager;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.activity.ChooseApplyForActivity;
import com.obdevo.nortavel.booking.activity.BookingActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelDetailActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelListActivity;
import com.obdevo.nortavel.booking.fragment.BookingFragment;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.rangedate.RangeDateView;

import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the booking tests share: the booking hub opened from a home entry (with or without an application), the
 * hotel screens reached from its in-app channel, lists and their rows, taps by the text shown, and results handed
 * back to the screen that asked.
 */
abstract class BookingScreens extends AppTest {

    /** The approved application A1003 of zhangwei in 北辰科技, 2030-06-08 to 06-12 (as the chooser shows it). */
    static final String APPLY = "深圳技术交流会";

    /** The booking hub from a home entry, with the application (by its reason) chosen in the chooser it opens. */
    static BookingActivity openHub(MainReplaceActivity main, int entry, String reason) {
        click(main, entry);
        BookingActivity hub = next(main, BookingActivity.class);
        Intent asked = shadowOf(hub).getNextStartedActivity();
        assertEquals(ChooseApplyForActivity.class.getName(), asked.getComponent().getClassName());
        ChooseApplyForActivity chooser = start(ChooseApplyForActivity.class, asked);
        RecyclerView applies = list(chooser);
        waitUntil("the approved applications", () -> applies.getAdapter().getItemCount() > 0);
        tapRow(applies, reason);
        answer(hub, asked, chooser);
        return hub;
    }

    /** The hotel search form, from the hub's in-app channel, once the hotel cities have come to the device. */
    BookingHotelActivity hotelForm() {
        MainReplaceActivity main = enterMain();
        runStartedServices();
        waitUntil("the hotel cities", () -> DbManager.getSession().getHotelCityDao().count() > 0);
        BookingActivity hub = openHub(main, R.id.tv_hotel_booking, APPLY);
        tapRow(channels(hub), "由商旅直连提供服务");
        return next(hub, BookingHotelActivity.class);
    }

    /** The form with the city located (北京, where the device is; the test class uses ShadowAMapLocationClient). */
    BookingHotelActivity locatedForm() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BookingHotelActivity form = hotelForm();
        TextView city = form.findViewById(R.id.tv_city);
        waitUntil("the located city", () -> "北京".equals(city.getText().toString()));
        return form;
    }

    /** The hotels the list shows for the form's search. */
    static List<String> search(BookingHotelActivity form) {
        return hotelNames(list(hotelList(form)));
    }

    /** The hotel list the form's search opens, with its first page shown. */
    static BookingHotelListActivity hotelList(BookingHotelActivity form) {
        click(form, R.id.btn_search);
        BookingHotelListActivity list = next(form, BookingHotelListActivity.class);
        waitUntil("the hotels", () -> list(list).getAdapter().getItemCount() > 0);
        return list;
    }

    /** The detail of a hotel of the located city's list, with its rooms shown. */
    BookingHotelDetailActivity hotelDetail(String name) {
        BookingHotelListActivity list = hotelList(locatedForm());
        tapRow(list(list), name);
        BookingHotelDetailActivity detail = next(list, BookingHotelDetailActivity.class);
        ExpandableListView rooms = detail.findViewById(R.id.hotel_detail_list);
        waitUntil("the rooms", () -> rooms.getExpandableListAdapter().getGroupCount() > 0);
        laidOut(detail.getWindow().getDecorView());
        return detail;
    }

    static List<String> hotelNames(RecyclerView hotels) {
        List<String> names = rowTexts(hotels);
        names.replaceAll(row -> row.substring(0, row.indexOf(' ')));
        return names;
    }

    /** Taps the day of the month under the month's title on the calendar. */
    static void tapDay(RangeDateView calendar, Calendar day) {
        String month = day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月";
        List<String> cells = rowTexts(laidOut(calendar));
        int from = cells.indexOf(month);
        click(row(calendar, from + cells.subList(from, cells.size()).indexOf(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))));
    }

    /** The channels the hub lists for its application, once they have come. */
    static RecyclerView channels(BookingActivity hub) {
        waitUntil("the channels", () -> list(hub).getAdapter().getItemCount() > 0);
        return list(hub);
    }

    /** The booking hub from a home entry, with the chooser it opens left without a choice. */
    static BookingActivity openHubWithoutApplication(MainReplaceActivity main, int entry) {
        click(main, entry);
        BookingActivity hub = next(main, BookingActivity.class);
        Intent asked = shadowOf(hub).getNextStartedActivity();
        ChooseApplyForActivity chooser = start(ChooseApplyForActivity.class, asked);
        chooser.onBackPressed();
        answer(hub, asked, chooser);
        return hub;
    }

    /** Hands the result the started screen set back to the screen that started it. */
    static void answer(Activity caller, Intent asked, Activity started) {
        assertEquals(true, started.isFinishing());
        shadowOf(caller).receiveResult(asked, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    /** The common list (rv_refresh_common) of a screen or page, laid out. */
    static RecyclerView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    static RecyclerView list(View root) {
        LoadMoreRecyclerView list = root.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        assertNotNull("no list", list);
        return laidOut(list.getRecyclerView());
    }

    /** A screen's LoadMoreRecyclerView's list, by its id. */
    static RecyclerView loadMoreList(Activity activity, int id) {
        return ((LoadMoreRecyclerView) activity.findViewById(id)).getRecyclerView();
    }

    /** Taps the row that shows exactly the text, else the first whose texts contain it. */
    static void tapRow(RecyclerView recycler, String text) {
        List<String> texts = rowTexts(recycler);
        int found = texts.indexOf(text);
        for (int i = 0; i < texts.size() && found < 0; i++) {
            found = texts.get(i).contains(text) ? i : -1;
        }
        if (found < 0) {
            throw new AssertionError("no row with " + text + " in " + texts);
        }
        click(clickable(row(recycler, found)));
    }

    /** The view itself if it takes clicks, else its first descendant that does. */
    static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view that shows the text, or the nearest of its parents that takes clicks. */
    static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text + " in " + shownTexts(root), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Takes the positive button of the dialog shown last. */
    static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static List<String> shown(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }

    JsonObject application(String applyId) {
        return Store.first(server.store.array("applications"), "applyId", applyId);
    }

    /** The view of the booking pager's page (fragment) of this type, kept by BookingFragment's child manager. */
    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : pages(activity, BookingFragment.class)) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
