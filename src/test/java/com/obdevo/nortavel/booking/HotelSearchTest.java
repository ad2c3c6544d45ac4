/*
 * Tests the hotel search form: keywords from the keyword screen, stars from a popup, the city from
 * a searchable list, the stay from a calendar, and the search that the form then runs. Each child
 * screen is started from its parent, and its result is fed back with answer, using the intent that
 * parent started. keywords is shared by three tests. It hands back the intent through a
 * one-element array, because it already returns the keyword screen.
 */
package com.obdevo.nortavel.booking;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelDateSelectActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelKeywordActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelRetrieveActivity;
import com.obdevo.nortavel.booking.city.CityListChooseHotelActivity;
import com.obdevo.nortavel.view.rangedate.RangeDateView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hotel search form: city, stay, keyword, price and stars, and the search it starts. */
@Config(shadows = ShadowAMapLocationClient.class, instrumentedPackages = "com.amap.api.location")
public class HotelSearchTest extends BookingScreens {

    /** The keyword screen the form opens for its city, with the city's hot keywords shown. */
    private static BookingHotelKeywordActivity keywords(BookingHotelActivity form, Intent[] asked) {
        click(form, R.id.rl_keyword);
        asked[0] = shadowOf(form).getNextStartedActivity();
        // The located city is sent to the keyword screen as city_id "1".
        assertEquals("1", asked[0].getStringExtra("city_id"));
        BookingHotelKeywordActivity keywords = start(BookingHotelKeywordActivity.class, asked[0]);
        RecyclerView categories = loadMoreList(keywords, R.id.keyword_recyclerview);
        // Waits for all seven hot keyword categories, then lays out the list so that clicks can
        // find its rows.
        waitUntil("the hot keywords", () -> categories.getAdapter().getItemCount() == 7);
        laidOut(categories);
        return keywords;
    }

    @Test
    public void searchesTheLocatedCityWithAHotKeywordAndStars() {
        BookingHotelActivity form = locatedForm();
        Intent[] asked = new Intent[1];
        BookingHotelKeywordActivity keywords = keywords(form, asked);
        clickText(keywords, "国贸");
        answer(form, asked[0], keywords);
        assertEquals("国贸", ((TextView) form.findViewById(R.id.keyword_tv)).getText().toString());

        click(form, R.id.rl_price_star);
        // The price and star picker is a popup, read from the application's latest popup window.
        View stars = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((CheckBox) stars.findViewById(R.id.ch_luxury)).setChecked(true);
        click(stars.findViewById(R.id.tv_confirm));
        // The price label shows the checked box's own text, so the test compares against that text
        // instead of a copy.
        assertEquals(((CheckBox) stars.findViewById(R.id.ch_luxury)).getText().toString(),
                ((TextView) form.findViewById(R.id.price_tv)).getText().toString());

        // With keyword 国贸 and the luxury star, only one hotel is found.
        assertEquals(Arrays.asList("北京国贸商务酒店"), search(form));
    }

    @Test
    public void aSearchAroundMeKeepsTheHotelsWithin5KmNearestFirst() {
        BookingHotelActivity form = locatedForm();
        click(form, R.id.fl_location);
        // Locating fills the city line with a street address asynchronously; the search then
        // returns two hotels in the expected order.
        waitUntil("the address", () -> "北京市朝阳区建国门外大街国贸中心".equals(((TextView) form.findViewById(R.id.tv_city)).getText().toString()));
        assertEquals(Arrays.asList("北京国贸商务酒店", "北京王府井精选酒店"), search(form));
    }

    @Test
    public void theCityListFindsACityByPinyinAndRemembersIt() {
        BookingHotelActivity form = hotelForm();
        click(form, R.id.tv_city);
        Intent asked = shadowOf(form).getNextStartedActivity();
        CityListChooseHotelActivity cities = start(CityListChooseHotelActivity.class, asked);
        RecyclerView rows = ((RecyclerView) cities.findViewById(R.id.country_rv));
        // Rows arrive asynchronously; more than one row means the city list has been filled.
        waitUntil("the cities", () -> rows.getAdapter().getItemCount() > 1);
        assertTrue(shown(cities).containsAll(Arrays.asList("热门", "北京", "上海", "广州", "深圳", "杭州", "成都")));

        SearchView search = (SearchView) cities.toolbar.getMenu().findItem(R.id.search).getActionView();
        // Submitting the pinyin "hang" narrows the list to a single row, 杭州.
        search.setQuery("hang", true);
        waitUntil("the found cities", () -> rows.getAdapter().getItemCount() == 1);
        clickText(laidOut(rows), "杭州");
        answer(form, asked, cities);
        assertEquals("杭州", ((TextView) form.findViewById(R.id.tv_city)).getText().toString());

        click(form, R.id.tv_city);
        CityListChooseHotelActivity again = next(form, CityListChooseHotelActivity.class);
        RecyclerView rowsAgain = ((RecyclerView) again.findViewById(R.id.country_rv));
        // On the second opening there are more than two rows, and the second section row begins
        // with the history section holding 杭州.
        waitUntil("the cities", () -> rowsAgain.getAdapter().getItemCount() > 2);
        List<String> sections = rowTexts(rowsAgain).subList(0, 2);
        assertTrue(sections.toString(), sections.get(1).startsWith("历史 杭州"));
    }

    @Test
    public void theStayIsPickedOnTheCalendar() {
        BookingHotelActivity form = hotelForm();
        click(form, R.id.rl_day);
        Intent asked = shadowOf(form).getNextStartedActivity();
        BookingHotelDateSelectActivity dates = start(BookingHotelDateSelectActivity.class, asked);
        RangeDateView calendar = dates.findViewById(R.id.range_date_view);
        // One month ahead on days 10 and 13: 13 − 10 gives "3晚".
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 10);
        tapDay(calendar, day);
        day.set(Calendar.DAY_OF_MONTH, 13);
        tapDay(calendar, day);
        answer(form, asked, dates);
        // The day labels use the month number without padding, such as "5月10日".
        assertEquals((day.get(Calendar.MONTH) + 1) + "月10日", ((TextView) form.findViewById(R.id.tv_start_day)).getText().toString());
        assertEquals((day.get(Calendar.MONTH) + 1) + "月13日", ((TextView) form.findViewById(R.id.tv_end_day)).getText().toString());
        assertEquals("3晚", ((TextView) form.findViewById(R.id.tv_book_days)).getText().toString());
    }

    @Test
    public void aTypedKeywordIsLookedUpInTheCity() {
        BookingHotelActivity form = locatedForm();
        Intent[] asked = new Intent[1];
        BookingHotelKeywordActivity keywords = keywords(form, asked);
        type(keywords, R.id.et_search_text, "国贸");
        RecyclerView found = loadMoreList(keywords, R.id.keyword_search_recyclerview);
        waitUntil("the keywords found", () -> found.getAdapter() != null && found.getAdapter().getItemCount() > 0);
        // The typed 国贸 finds the hotel itself first, then two keyword rows named 国贸.
        assertEquals(Arrays.asList("北京国贸商务酒店", "国贸", "国贸"), rowTexts(laidOut(found)));
        tapRow(found, "北京国贸商务酒店");
        answer(form, asked[0], keywords);
        assertEquals("北京国贸商务酒店", ((TextView) form.findViewById(R.id.keyword_tv)).getText().toString());
        // Choosing the hotel's name as the keyword puts that hotel first in the search.
        assertEquals("北京国贸商务酒店", search(form).get(0));
    }

    @Test
    public void moreShowsTheWholeCategoryToPickFrom() {
        BookingHotelActivity form = locatedForm();
        Intent[] asked = new Intent[1];
        BookingHotelKeywordActivity keywords = keywords(form, asked);
        RecyclerView categories = loadMoreList(keywords, R.id.keyword_recyclerview);
        // Row 1 of the categories has a more control, which opens the whole category in a retrieve
        // screen; here it lists districts.
        click(row(categories, 1).findViewById(R.id.down_more));
        Intent more = shadowOf(keywords).getNextStartedActivity();
        BookingHotelRetrieveActivity districts = start(BookingHotelRetrieveActivity.class, more);
        RecyclerView all = laidOut((RecyclerView) districts.findViewById(R.id.keyword_list));
        assertEquals(Arrays.asList("朝阳区", "东城区", "海淀区", "丰台区", "顺义区"), rowTexts(all));
        tapRow(all, "顺义区");
        // Answering the district to the keyword screen finishes that screen, and the form then
        // shows 顺义区 with no separate answer.
        answer(keywords, more, districts);
        assertTrue(keywords.isFinishing());
        assertEquals("顺义区", ((TextView) form.findViewById(R.id.keyword_tv)).getText().toString());
        // A search by that district leaves only the airport hotel.
        assertEquals(Arrays.asList("北京首都机场空港酒店"), search(form));
    }
}
