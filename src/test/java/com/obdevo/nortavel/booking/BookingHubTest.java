package com.obdevo.nortavel.booking;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.BookingActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The booking hub: the channels of a travel application, and free booking. */
public class BookingHubTest extends BookingScreens {

    @Test
    public void byApplicationListsTheChannelsItsPayAccountsAllowForTheType() {
        BookingActivity hub = openHub(enterMain(), R.id.tv_hotel_booking, APPLY);
        waitUntil("the channels", () -> list(hub).getAdapter().getItemCount() > 0);
        System.out.println(shown(hub));
        System.out.println(rowTexts(list(hub)));
        assertEquals("深圳技术交流会", hub.toolbar.getSubtitle().toString());
        assertEquals(Arrays.asList("去订酒店 由商旅直连提供服务", "去订酒店 由携程商旅提供服务", "去订酒店 由携程企业商旅提供服务",
                "去订酒店 由行旅通提供服务"), rowTexts(list(hub)));
    }
}
