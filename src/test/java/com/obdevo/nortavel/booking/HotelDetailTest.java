/*
 * Drives one hotel's detail screen against the stub server and checks the texts it shows. It then
 * follows three exits from the same detail activity: the room picture popup, the brief screen and
 * the map screen. The second test edits the server's stored hotel data before opening the screen,
 * so the change has to be made before hotelDetail is called.
 */
package com.obdevo.nortavel.booking;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonArray;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelBriefActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelDetailActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.HotelMapActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A hotel's detail: room types with their products, room pictures, the brief and the map. */
@Config(shadows = ShadowAMapLocationClient.class, instrumentedPackages = "com.amap.api.location")
public class HotelDetailTest extends BookingScreens {

    @Test
    public void showsTheRoomTypesWithProductsPicturesBriefAndMap() {
        BookingHotelDetailActivity detail = hotelDetail("北京国贸商务酒店");
        List<String> shown = shown(detail);
        // The texts are checked with containsAll, so their order and repeats do not matter; "￥688"
        // is listed twice, but one occurrence satisfies both.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("北京国贸商务酒店", "朝阳区建国门外大街1号", "五星级酒店 | 2010年1月1日开业",
                "96.00%好评", "距国贸地铁站约200米", "高级大床房", "38㎡", "￥688", "标准价", "无早", "￥688", "含早价", "双早", "￥758", "豪华双床房")));

        ExpandableListView rooms = detail.findViewById(R.id.hotel_detail_list);
        // Tapping the room area of child 1 opens a popup rather than a new activity, so the popup
        // is read from the application's latest popup window.
        click(rooms.getChildAt(1).findViewById(R.id.rl_room));
        View room = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals("高级大床房", ((android.widget.TextView) room.findViewById(R.id.title_rooms)).getText().toString());
        // One dot under the pager means the pager holds a single picture for this room type.
        assertEquals(1, ((ViewGroup) room.findViewById(R.id.ll_main_dot)).getChildCount());
        assertTrue(((ViewPager) room.findViewById(R.id.im_rooms)).getAdapter() != null);

        click(detail, R.id.hotel_detail_brief);
        BookingHotelBriefActivity brief = next(detail, BookingHotelBriefActivity.class);
        laidOut(brief.getWindow().getDecorView());
        assertTrue(shown(brief).toString(), shown(brief).containsAll(Arrays.asList("酒店位于长安街东段的国贸商圈，步行三分钟可达国贸地铁站，客房俯瞰CBD城市景观。",
                "免费WiFi,健身房,室内游泳池,行李寄存,商务中心", "距国贸地铁站约200米。距首都国际机场约28公里。")));
        clickText(brief, "联系酒店");
        // "联系酒店" starts a dial intent, not a call, with the hotel's number as a tel: URI.
        Intent dial = shadowOf(brief).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65051234", dial.getDataString());

        // The map is opened from the detail screen, not from the brief screen opened before it.
        click(detail, R.id.hotel_detail_surrounding);
        HotelMapActivity map = next(detail, HotelMapActivity.class);
        // Exactly one marker is on the map, and its position must match within 1e-6 degrees.
        List<Marker> markers = ((MapView) map.findViewById(R.id.hotel_map_line)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(39.9092, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(116.4598, markers.get(0).getPosition().longitude, 1e-6);
    }

    @Test
    public void aRoomWithoutPicturesIsStillListed() {
        // Replaces the first room's images with an empty array in the server's store, so the
        // detail screen is built from a room type that has no pictures.
        Store.first(server.store.object("booking-hotels").getAsJsonArray("hotels"), "hotelName", "北京国贸商务酒店")
                .getAsJsonArray("rooms").get(0).getAsJsonObject().add("images", new JsonArray());
        assertTrue(shown(hotelDetail("北京国贸商务酒店")).contains("高级大床房"));
    }
}
