/*
 * Opens partner channels from the booking hub and checks what each one's web view receives: a form
 * page with hidden fields for some partners, a URL with a token for others. Leaving a page asks
 * for confirmation, and confirming calls the server back. Some tests change the stored data first:
 * adding a flight, disabling a partner account, or enabling car booking. Those changes must come
 * before the hub or main screen is opened.
 */
package com.obdevo.nortavel.booking;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.BookingActivity;
import com.obdevo.nortavel.booking.activity.h5Booking.AirzxActivity;
import com.obdevo.nortavel.booking.activity.h5Booking.CTripActivity;
import com.obdevo.nortavel.booking.activity.h5Booking.CTripBizActivity;
import com.obdevo.nortavel.booking.activity.h5Booking.GaoDeCarActivity;
import com.obdevo.nortavel.booking.activity.h5Booking.ShenZhouCar;
import com.obdevo.nortavel.booking.activity.h5Booking.XingLuTongActivity;
import com.obdevo.nortavel.booking.fragment.BookingChannelFragment;
import com.obdevo.nortavel.main.EnterGaodeCarActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking at the partners' web pages: sign in through the server, load the page it gives, call back on leaving. */
public class PartnerBookingTest extends BookingScreens {

    /** The partner screen a channel row of the hub opens, once the server has signed the staff in. */
    private <T extends Activity> T openChannel(BookingActivity hub, String channel, Class<T> type) {
        tapRow(channels(hub), channel);
        T partner = next(hub, type);
        // The page loads only after the sign-in answer, so the helper waits until the web view was
        // given anything at all.
        waitUntil("the partner's page", () -> loaded(partner) != null);
        return partner;
    }

    /** What the screen's web view was given: the HTML or the URL. */
    private static String loaded(Activity partner) {
        WebView web = partner.findViewById(R.id.wv_common);
        // Content loaded with a base URL takes precedence over plain loadData, which takes
        // precedence over a loaded URL; when nothing was given the result is null.
        if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
            return shadowOf(web).getLastLoadDataWithBaseURL().data;
        }
        return shadowOf(web).getLastLoadData() != null ? shadowOf(web).getLastLoadData().data : shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void ctripSendsTheApplicationSignsInAndCallsBackOnLeaving() {
        CTripActivity ctrip = openChannel(openHub(enterMain(), R.id.tv_hotel_booking, APPLY), "由携程商旅提供服务", CTripActivity.class);
        // The application A1003 is sent to the partners before the page is built.
        assertTrue(server.requests().contains("GET /v3/applyFor/A1003/service/partners/send"));
        String page = loaded(ctrip);
        assertTrue(page, page.contains("action=\"https://ct.ctrip.travel-partner.example/m/SingleSignOn/H5SignInfo\""));
        // The hidden fields carry the start page, the company pay type and the application id.
        assertTrue(page, page.contains("name=\"InitPage\" value=\"HotelSearch\"") && page.contains("name=\"CorpPayType\" value=\"public\"")
                && page.contains("name=\"ApplyId\" value=\"A1003\""));

        // Back asks first; only after confirming is the callback for staff S1001 requested and the
        // screen finished.
        ctrip.onBackPressed();
        confirm();
        waitUntil("the call back", () -> server.requests().contains("GET /v3/order/service/ctrip/callback/S1001"));
        assertTrue(ctrip.isFinishing());
    }

    @Test
    public void ctripCorporateSignsInAtTheCorporatePageAndCallsBack() {
        CTripBizActivity ctrip = openChannel(openHub(enterMain(), R.id.tv_hotel_booking, APPLY), "由携程企业商旅提供服务", CTripBizActivity.class);
        // The corporate variant posts to its own sign-in path and calls back on its own route.
        assertTrue(loaded(ctrip), loaded(ctrip).contains("action=\"https://ct.ctrip.travel-partner.example/corp/SingleSignOn/H5SignInfo\""));

        ctrip.onBackPressed();
        confirm();
        waitUntil("the call back", () -> server.requests().contains("GET /v3/order/service/ctripCt/callback/S1001"));
    }

    @Test
    public void xingLuTongOpensThePageTheServerGivesForTheBookingType() {
        XingLuTongActivity partner = openChannel(openHub(enterMain(), R.id.tv_hotel_booking, APPLY), "由行旅通提供服务", XingLuTongActivity.class);
        // The token is generated, so only its prefix and digits are matched, together with
        // business type 3 and the application id.
        assertTrue(loaded(partner), loaded(partner).matches("https://h5\\.xltkj\\.travel-partner\\.example/login\\?token=XL\\d+&businessType=3&applyId=A1003"));
    }

    @Test
    public void airzxBooksThePlaneOfAnApplicationWithAFlight() {
        JsonObject flight = new JsonObject();
        flight.addProperty("travelId", "T1003-0");
        flight.addProperty("type", 10);
        flight.addProperty("depart", "北京");
        flight.addProperty("arrive", "深圳");
        // The flight is added to the stored application's travels before the hub is opened.
        application("A1003").getAsJsonArray("travels").add(flight);
        AirzxActivity partner = openChannel(openHub(enterMain(), R.id.tv_plane_booking, APPLY), "由中航差旅提供服务", AirzxActivity.class);
        assertTrue(loaded(partner), loaded(partner).contains("action=\"https://m.airzx.travel-partner.example/sso\"")
                && loaded(partner).contains("name=\"businessType\" value=\"2\""));
    }

    @Test
    public void aPlaneChannelNeedsAFlightInTheApplication() {
        BookingActivity hub = openHub(enterMain(), R.id.tv_plane_booking, APPLY);
        tapRow(channels(hub), "由中航差旅提供服务");
        // Without a flight, tapping the channel starts nothing; confirming the dialog opens the
        // application editor with start_type 1.
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
        confirm();
        Intent edit = shadowOf(hub).getNextStartedActivity();
        assertEquals("com.obdevo.nortavel.applyFor.ApplyForActivityReplace", edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("start_type", 0));
    }

    @Test
    public void shenZhouCarSignsTheStaffInWithTheirPhone() {
        BookingActivity hub = openHub(carEntry(), R.id.tv_car_booking, APPLY);
        tapRow(channels(hub), "由神州专车提供服务");
        ShenZhouCar car = next(hub, ShenZhouCar.class);
        // The staff phone is handed to the screen as the simple_data extra, and it comes back as
        // the mobile parameter of the sign-in URL.
        assertEquals("13800138000", car.getIntent().getStringExtra("simple_data"));
        waitUntil("the car page", () -> loaded(car) != null);
        assertTrue(loaded(car), loaded(car).matches("https://m\\.szzc\\.travel-partner\\.example/sso\\?token=SZ\\d+&mobile=13800138000"));
    }

    @Test
    public void aSignInNeedsTheCompanysContractWithThePartner() {
        // With the company's account for this package disabled, the screen still opens but shows
        // the refusal toast and loads nothing.
        Store.first(server.store.array("accountPayAccounts"), "packageId", "com.szzc").addProperty("enable", false);
        BookingActivity hub = openHubWithoutApplication(carEntry(), R.id.tv_car_booking);
        // Without an application, the car row is tapped in the channel fragment's list.
        tapRow(list(page(hub, BookingChannelFragment.class)), "预订专车");
        ShenZhouCar car = next(hub, ShenZhouCar.class);
        waitUntil("the refusal", () -> "公司没有神州专车的合同".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, loaded(car));
    }

    /** The main screen of a company whose app config enables car booking. */
    private MainReplaceActivity carEntry() {
        // Only configs of company C100 with function orderCar are enabled, and this happens before
        // enterMain so that the main screen is built with them.
        Store.where(server.store.array("mainAppConfigs"), "companyId", "C100").stream()
                .filter(config -> "orderCar".equals(config.get("functionIdentify").getAsString()))
                .forEach(config -> config.addProperty("enable", true));
        return enterMain();
    }

    @Test
    public void theAmapTaxiPageOpensFromHomeAndTalksToTheApp() throws Exception {
        MainReplaceActivity main = enterMain();
        click(main, R.id.tv_gaodecar);
        EnterGaodeCarActivity enter = next(main, EnterGaodeCarActivity.class);
        clickText(enter, "打开");
        GaoDeCarActivity taxi = next(enter, GaoDeCarActivity.class);
        WebView page = taxi.findViewById(R.id.amap);
        assertEquals("https://pre-dache.amap.com/sscl#/", shadowOf(page).getLastLoadedUrl());

        // The page's JavaScript bridge is fetched by name and called by reflection. setTitle takes
        // a JSON string and, once the looper has run, sets the action bar title.
        Object bridge = shadowOf(page).getJavascriptInterface("sqkbgdjsbridge");
        Method setTitle = bridge.getClass().getMethod("setTitle", String.class);
        setTitle.invoke(bridge, "{\"title\": \"确认呼叫\"}");
        idle();
        assertEquals("确认呼叫", taxi.getActionBar().getTitle().toString());
    }
}
