/*
 * Exercises the hotel list of the located city: its drop-down filters and sort, swipe refresh,
 * paging, and the date and keyword screens it starts. Each test starts from beijing(), which
 * checks that the first search shows all six hotels. Every later action is one more search on the
 * stub server. hotelsAfter waits for that count, so each test passes the number of searches made
 * so far: 2 after one change, 3 after two, and so on.
 */
package com.obdevo.nortavel.booking;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelDateSelectActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelKeywordActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelListActivity;
import com.obdevo.nortavel.booking.view.DropDownMenu;
import com.obdevo.nortavel.booking.view.ThreeListView;
import com.obdevo.nortavel.view.rangeSeekBar.RangeSeekBar;
import com.obdevo.nortavel.view.rangedate.RangeDateView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubserver.BookingRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The hotel list: its filters and sort, refresh and more, and new dates or keywords. */
@Config(shadows = ShadowAMapLocationClient.class, instrumentedPackages = "com.amap.api.location")
public class HotelListTest extends BookingScreens {

    /**
     * The order of the first, unfiltered search; the refresh, paging, date and keyword tests
     * compare their results against it again.
     */
    private static final List<String> BEIJING = Arrays.asList("北京国贸商务酒店", "北京王府井精选酒店", "北京中关村智选假日酒店",
            "如家精选酒店(北京西站店)", "汉庭酒店(北京望京店)", "北京首都机场空港酒店");

    /** The list of all hotels of the located city (北京). */
    private BookingHotelListActivity beijing() {
        BookingHotelListActivity list = hotelList(locatedForm());
        assertEquals(BEIJING, hotelNames(list(list)));
        return list;
    }

    /** The hotels shown once the list has searched again (the searches the server got reached count). */
    private List<String> hotelsAfter(BookingHotelListActivity list, int searches) {
        // Both conditions are needed. The count proves that the new request reached the server,
        // and refreshing must also be over before the names are read.
        waitUntil("the new search", () -> searches().size() >= searches && !refreshing(list));
        return hotelNames(list(list));
    }

    private List<JsonObject> searches() {
        // The search bodies in arrival order, so get(0) is the first search and get(n) is search
        // n+1.
        return server.area(BookingRoutes.class).searches();
    }

    private static boolean refreshing(BookingHotelListActivity list) {
        return ((SwipeRefreshLayout) list.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common)).isRefreshing();
    }

    /** Opens the filter tab of the list's menu; its page. */
    private static View openFilter(BookingHotelListActivity list, String tab) {
        DropDownMenu menu = list.findViewById(R.id.dropDownMenu);
        clickText(menu, tab);
        // The menu's second child holds one page per tab. The first visible page is taken as the
        // one just opened, and an AssertionError is thrown if opening the tab left none visible.
        ViewGroup panel = (ViewGroup) menu.getChildAt(1);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i).getVisibility() == View.VISIBLE) {
                laidOut(list(list));
                return panel.getChildAt(i);
            }
        }
        throw new AssertionError("no open page");
    }

    /** Taps the item of the list view that shows the text. */
    private static void tapItem(ListView items, String text) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each item is built fresh from the adapter to read its text, because it may not exist
            // as a child yet; the cast assumes every item is a TextView.
            View item = items.getAdapter().getView(i, null, items);
            if (text.equals(((TextView) item).getText().toString())) {
                laidOut(items);
                pause();
                // The click goes to the child at the visible offset: with first visible position
                // 2, item 5 is child 3. The item must therefore be on screen after the layout
                // above.
                items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, items.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    public void filtersByDistrictAndPrice() {
        BookingHotelListActivity list = beijing();
        ViewGroup pages = (ViewGroup) ((DropDownMenu) list.findViewById(R.id.dropDownMenu)).getChildAt(1);
        // The menu's places are filled asynchronously; tapping before the first list of page 0
        // holds 8 entries could miss "行政区".
        waitUntil("the city's places in the menu", () -> ((ThreeListView<?, ?, ?>) pages.getChildAt(0)).getFirstListView().getAdapter().getCount() == 8);
        ThreeListView<?, ?, ?> area = (ThreeListView<?, ?, ?>) openFilter(list, "位置区域");
        tapItem(area.getFirstListView(), "行政区");
        tapItem(area.getSecondListView(), "朝阳区");
        // Search 2 is the district filter: only the two hotels in 朝阳区 remain.
        assertEquals(Arrays.asList("北京国贸商务酒店", "汉庭酒店(北京望京店)"), hotelsAfter(list, 2));

        View price = openFilter(list, "价格星级");
        // Moving the right thumb to 400 on the bar's 0 to 1000 scale and confirming makes search
        // 3, which leaves one of the two hotels.
        dragRightThumb(price.findViewById(R.id.range_seek_bar), 400);
        click(price.findViewById(R.id.tv_confirm));
        assertEquals(Arrays.asList("汉庭酒店(北京望京店)"), hotelsAfter(list, 3));
        // The third search still carries the district, so the price filter is added to the
        // district filter rather than replacing it.
        assertEquals("BJ-CY", searches().get(2).get("districtZoneId").getAsString());
    }

    @Test
    public void sortsByPriceLowestFirst() {
        BookingHotelListActivity list = beijing();
        View sort = openFilter(list, "推荐排序");
        tapItem((ListView) sort, "价格低到高");
        assertEquals(Arrays.asList("如家精选酒店(北京西站店)", "汉庭酒店(北京望京店)", "北京中关村智选假日酒店", "北京王府井精选酒店",
                "北京首都机场空港酒店", "北京国贸商务酒店"), hotelsAfter(list, 2));
        // The second search asks for ascending order, which matches the cheapest-first list above.
        assertEquals("ASC", searches().get(1).get("sortAscOrDesc").getAsString());
    }

    /** Drags the right thumb of the price bar to the value, as a finger does. */
    private static void dragRightThumb(RangeSeekBar bar, float value) {
        // 10 dp converted to pixels: with density 2 it is 20 px, so start and end sit 20 px inside
        // the padding.
        float thumb = 10 * bar.getResources().getDisplayMetrics().density;
        float start = bar.getPaddingLeft() + thumb;
        float end = bar.getWidth() - bar.getPaddingRight() - thumb;
        // A linear map of value onto the track: with start 40, end 540 and value 400, to = 40 +
        // 500 × 400 / 1000 = 240.
        float to = start + (end - start) * value / 1000;
        long now = SystemClock.uptimeMillis();
        // The finger goes down at the right end of the track to grab the right thumb, moves to
        // `to` and lifts there, with the events 50 ms apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, end, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 10, 0));
        idle();
    }

    @Test
    public void refreshReplacesTheHotelsAndMoreAsksForTheNextPage() throws ReflectiveOperationException {
        BookingHotelListActivity list = beijing();
        SwipeRefreshLayout swipe = list.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        pullToRefresh(swipe);
        assertEquals(BEIJING, hotelsAfter(list, 2));

        RecyclerView hotels = list(list);
        View root = hotels.getRootView();
        // The root is measured and laid out at a fixed size so that the RecyclerView has bounds
        // and rows for the scroll below to move through.
        root.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1233, 1200);
        // Scrolling far down reaches the end of the list and asks for more. The third search then
        // asks for page 2, and the same six names come back.
        hotels.scrollBy(0, 20000);
        assertEquals(BEIJING, hotelsAfter(list, 3));
        assertEquals(2, searches().get(2).get("pageNo").getAsInt());
        // a refresh after more starts again at the first page
        pullToRefresh(swipe);
        assertEquals(BEIJING, hotelsAfter(list, 4));
        assertEquals(1, searches().get(3).get("pageNo").getAsInt());
    }

    @Test
    public void newDatesSearchAgain() {
        BookingHotelListActivity list = beijing();
        click(list.findViewById(R.id.ll_data));
        Intent asked = shadowOf(list).getNextStartedActivity();
        BookingHotelDateSelectActivity dates = start(BookingHotelDateSelectActivity.class, asked);
        RangeDateView calendar = dates.findViewById(R.id.range_date_view);
        // Two months ahead in GMT+08, on days 3 and 5: a two-night stay picked by tapping both
        // days on the calendar.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        day.add(Calendar.MONTH, 2);
        day.set(Calendar.DAY_OF_MONTH, 3);
        tapDay(calendar, day);
        day.set(Calendar.DAY_OF_MONTH, 5);
        tapDay(calendar, day);
        answer(list, asked, dates);
        assertEquals(BEIJING, hotelsAfter(list, 2));
        // The search sends the month padded to two digits (month index 2 gives "03"), but the
        // label uses the bare number, such as "3月3日".
        String month = String.format("%02d", day.get(Calendar.MONTH) + 1);
        assertEquals(day.get(Calendar.YEAR) + "-" + month + "-03", searches().get(1).get("checkinDate").getAsString());
        assertEquals(day.get(Calendar.YEAR) + "-" + month + "-05", searches().get(1).get("checkoutDate").getAsString());
        assertEquals((day.get(Calendar.MONTH) + 1) + "月3日", ((TextView) list.findViewById(R.id.tv_date_in)).getText().toString());
    }

    @Test
    public void aNewKeywordSearchesAgain() {
        BookingHotelListActivity list = beijing();
        click(list.findViewById(R.id.et_search_text));
        Intent asked = shadowOf(list).getNextStartedActivity();
        BookingHotelKeywordActivity keywords = start(BookingHotelKeywordActivity.class, asked);
        type(keywords, R.id.et_search_text, "汉庭");
        RecyclerView found = loadMoreList(keywords, R.id.keyword_search_recyclerview);
        // Typing 汉庭 yields two keyword rows; the row reading exactly 汉庭 is tapped and its result
        // is passed back to the list.
        waitUntil("the keywords found", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 2);
        tapRow(found, "汉庭");
        answer(list, asked, keywords);
        assertEquals(Arrays.asList("汉庭酒店(北京望京店)"), hotelsAfter(list, 2));
        // After the new search, the list's search box shows the chosen keyword.
        assertEquals("汉庭", ((TextView) list.findViewById(R.id.et_search_text)).getText().toString());
    }
}
