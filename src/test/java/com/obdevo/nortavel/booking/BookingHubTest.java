/*
 * Checks which booking channels the hub lists when opened from the home hotel entry. The hub is
 * reached either through an application picked in its chooser or with the chooser dismissed. The
 * channels come from the stub server's stored data, which a test may change first, as the
 * project's payAccountLimit does here.
 */
package com.obdevo.nortavel.booking;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.BookingActivity;
import com.obdevo.nortavel.booking.fragment.BookingChannelFragment;
import com.obdevo.nortavel.web.SimpleWebPageActivity;

import org.junit.Test;

import java.util.Arrays;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The booking hub: the channels of a travel application, and free booking. */
public class BookingHubTest extends BookingScreens {

    @Test
    public void byApplicationListsTheChannelsItsPayAccountsAllowForTheType() {
        // The hub lists the channels for the picked application, and its toolbar subtitle shows
        // that application's reason.
        BookingActivity hub = openHub(enterMain(), R.id.tv_hotel_booking, APPLY);
        assertEquals(Arrays.asList("去订酒店 由商旅直连提供服务", "去订酒店 由携程商旅提供服务", "去订酒店 由携程企业商旅提供服务",
                "去订酒店 由行旅通提供服务"), rowTexts(channels(hub)));
        assertEquals("深圳技术交流会", hub.toolbar.getSubtitle().toString());
    }

    @Test
    public void theProjectsLimitKeepsOnlyTheChannelsItAllows() {
        JsonObject limit = new JsonObject();
        // A hotel limit naming two accounts cuts the four channels down to those two, still in the
        // same order.
        limit.add("hotel", JsonParser.parseString("[\"com.ctrip\", \"com.xinglutong\"]"));
        Store.first(server.store.array("projects"), "cpId", "P101").add("payAccountLimit", limit);
        BookingActivity hub = openHub(enterMain(), R.id.tv_hotel_booking, APPLY);
        assertEquals(Arrays.asList("去订酒店 由携程商旅提供服务", "去订酒店 由行旅通提供服务"), rowTexts(channels(hub)));
    }

    @Test
    public void withoutAnApplicationTheFreeTabOpensTheChannelOfTheKeyValues() {
        BookingActivity hub = openHubWithoutApplication(enterMain(), R.id.tv_hotel_booking);
        TabLayout tabs = hub.findViewById(R.id.tab);
        // With no application chosen, the hub opens on its second tab, index 1.
        assertEquals(1, tabs.getSelectedTabPosition());

        RecyclerView channels = list(page(hub, BookingChannelFragment.class));
        assertEquals(Arrays.asList("订酒店"), rowTexts(channels));
        tapRow(channels, "订酒店");
        // Tapping the channel starts the web page screen, with the page address passed in
        // simple_data.
        Intent web = shadowOf(hub).getNextStartedActivity();
        assertEquals(SimpleWebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.travel-app.example/booking/hotel/", web.getStringExtra("simple_data"));
    }
}
