/*
 * Checks each step of the app's start on its own: privacy consent, the guide's shortcut for
 * returning users, the splash image choice, login, password reset, registration, company data
 * loading, retries and the main screen's tabs. Each test sets up its case through AppTest's
 * helpers and the server fixture's store before the screen is started. It then asserts on the next
 * started activity, dialogs, toasts, preferences, the local cache or the requests the server
 * received. The private helpers at the end repeat the common steps: logging in up to the loading
 * screen, waiting for the retry popup, filling the pin form and counting requests.
 */
package com.obdevo.nortavel;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.applyFor.fragment.ApplyForTabFragment;
import com.obdevo.nortavel.dataLoading.DataLoadingActivity;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.guide.activity.GuidePageActivity;
import com.obdevo.nortavel.guide.activity.SplashActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.main.home.HomeFragment;
import com.obdevo.nortavel.order.list.OrderListFragment2;
import com.obdevo.nortavel.reimburse.expense.ReimburseViewPagerFragment;
import com.obdevo.nortavel.setting.activity.UpdateActivity;
import com.obdevo.nortavel.user.activity.LoginActivity;
import com.obdevo.nortavel.user.fragment.MineFragment;
import com.obdevo.nortavel.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import stubserver.Store;
import stubserver.UserRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the program: guide and consent, splash, login, password reset, company data loading and
 * the main screen's tabs. The way through all of them is ProgramStart.
 */
public class StartTest extends AppTest {

    @Test
    public void refusingThePrivacyTermsClosesTheApp() {
        GuidePageActivity guide = start(GuidePageActivity.class, new Intent(app(), GuidePageActivity.class));
        // The consent dialog is the latest one right after the guide starts. Cancelling it
        // finishes the guide, and the privacy flag in PreferenceUtils stays false.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(PreferenceUtils.getInstance(app()).isFirstPrivacyPolicy());
    }

    @Test
    public void aReturningUserGoesStraightToTheSplash() {
        // Sets the state that makes the guide finish at once, so the next activity it started must
        // be the splash.
        returningUser();
        GuidePageActivity guide = start(GuidePageActivity.class, new Intent(app(), GuidePageActivity.class));
        assertTrue(guide.isFinishing());
        next(guide, SplashActivity.class);
    }

    @Test
    public void splashShowsTheKeyValueImageClosestToTheScreenAndSkipGoesOnAtOnce() throws Exception {
        // Store.first returns the stored key value object itself, so setting its value here
        // changes what the server answers from now on.
        JsonObject splashes = Store.first(server.store.array("keyValues"), "keyName", "splashes");
        JsonArray urls = new JsonArray();
        urls.add("https://img.travel-app.example/splash_1920x1080.jpg");
        urls.add("https://img.travel-app.example/splash_2436x1125.jpg");
        urls.add("https://img.travel-app.example/splash_1334x750.jpg");
        splashes.addProperty("value", urls.toString());
        returningUser();
        // the first launch shows the default image and stores the key values for the next one
        SplashActivity first = start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        // No key values are stored before the first launch, so the skip button stays hidden.
        assertEquals(android.view.View.GONE, first.findViewById(R.id.iv_skip).getVisibility());
        waitUntil("the key values", () -> PreferenceUtils.getInstance(app()).getKeyValue("splashes") != null);

        SplashActivity splash = start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        // The chosen image is read from the private splashUrl field by reflection, so renaming
        // that field breaks this test.
        Field picked = SplashActivity.class.getDeclaredField("splashUrl");
        picked.setAccessible(true);
        // the screen is 1233 x 2673 pixels (2.17): 2436x1125 (2.17) is closer than 1920x1080 (1.78)
        assertEquals("https://img.travel-app.example/splash_2436x1125.jpg", picked.get(splash));
        assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.iv_skip).getVisibility());
        click(splash, R.id.iv_skip);
        next(splash, LoginActivity.class);
    }

    @Test
    public void aSplashKeyWithoutSizedImagesStillStarts() {
        // The only URL carries no size in its name. The test just requires that choosing among
        // such images neither fails nor blocks skipping to login.
        JsonArray urls = new JsonArray();
        urls.add("https://img.travel-app.example/splash.jpg");
        Store.first(server.store.array("keyValues"), "keyName", "splashes").addProperty("value", urls.toString());
        returningUser();
        start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        waitUntil("the key values", () -> PreferenceUtils.getInstance(app()).getKeyValue("splashes") != null);
        SplashActivity splash = start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        click(splash, R.id.iv_skip);
        next(splash, LoginActivity.class);
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnEmptyField() {
        returningUser();
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.et_login_username, USER);
        type(login, R.id.et_login_password, "");
        // With an empty password the login button stays disabled, so no request can be sent.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        type(login, R.id.et_login_password, "Wrong2026");
        click(login, R.id.btn_login);
        // The refusal arrives as a toast after the server answers. String.valueOf turns a missing
        // toast into "null", so the poll keeps waiting instead of throwing.
        waitUntil("the refusal", () -> "账号或密码错误,请检查".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // getNextStartedActivity also takes the intent off the queue; null means login started
        // nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionStopsTheLoginAtTheUpdateScreen() {
        // Replaces the android_update key value. The test waits until the splash has stored it, so
        // the login screen reads the new value and opens UpdateActivity before anything else.
        Store.first(server.store.array("keyValues"), "keyName", "android_update").addProperty("value", "{\"version\": 4307, \"url\": \"\"}");
        returningUser();
        SplashActivity splash = start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        waitUntil("the key values", () -> PreferenceUtils.getInstance(app()).getKeyValue("android_update") != null);
        click(splash, R.id.iv_skip);
        LoginActivity login = next(splash, LoginActivity.class);
        assertEquals(UpdateActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPasswordIsResetByMailOrByPhoneAndPin() {
        returningUser();
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        click(login, R.id.tv_forget);
        type(login, R.id.et_register_username, "lina@travel-app.example");
        click(login, R.id.btn_register);
        // The first reset goes by mail. The test waits until the server's user routes record a
        // mail to the address, then until the login form, recognised by its login button, is back.
        waitUntil("the mail", () -> server.area(UserRoutes.class).mailed("lina@travel-app.example"));
        waitUntil("the login form", () -> login.findViewById(R.id.btn_login) != null);

        click(login, R.id.tv_forget);
        sendWithPin(login, "13800138000", "Journey2027");
        // The phone reset changes USER's password on the server, so that phone number belongs to
        // USER's account in the server data.
        waitUntil("the reset", () -> "Journey2027".equals(server.auth.userByName(USER).get("password").getAsString()));
        waitUntil("the login form", () -> login.findViewById(R.id.btn_login) != null);
        // the login form comes back with the account that was reset
        assertEquals("13800138000", ((TextView) login.findViewById(R.id.et_login_username)).getText().toString());
    }

    @Test
    public void aNewUserRegistersByMailOrByPhoneAndPinWithThePasswordInTheBody() {
        returningUser();
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        click(login, R.id.tv_register);
        type(login, R.id.et_register_username, "zhaolei@travel-app.example");
        type(login, R.id.et_register_password, "Journey2027");
        click(login, R.id.btn_register);
        // Registering by mail creates the account in the server's auth store; the test polls
        // because the request is asynchronous.
        waitUntil("the mail account", () -> server.auth.userByName("zhaolei@travel-app.example") != null);
        waitUntil("the login form", () -> login.findViewById(R.id.btn_login) != null);

        click(login, R.id.tv_register);
        sendWithPin(login, "13300133000", "Journey2027");
        // the stand-in server takes a registration only as a form posted in the body
        waitUntil("the phone account", () -> server.auth.userByName("13300133000") != null);
        // The phone registration must carry the typed password, which the server stores unchanged.
        assertEquals("Journey2027", server.auth.userByName("13300133000").get("password").getAsString());
    }

    @Test
    public void theCompanyDataLandsInThePreferencesAndTheLocalCache() {
        enterMain();
        // After the data has loaded, the preferences hold both companies of the logged-in user,
        // the current company and the rates per currency and company.
        assertEquals(2, PreferenceUtils.getInstance(app()).getCompanies().size());
        assertEquals("北辰科技有限公司", PreferenceUtils.getInstance(app()).getCurrentCompany().getCompanyName());
        assertEquals(7.12, PreferenceUtils.getInstance(app()).getCompanyExchangeRate("USD", "C100").getRate(), 0.0001);
        CacheDatabaseHelper cache = CacheDatabaseHelper.getInstance(app());
        // Looks up the city package for company C100 by the city's region path.
        assertEquals("1", cache.findCityPackageId("C100", 0, "0,110000"));
        // 10-01 to 10-07 are the National Day holidays, and Saturday 10-10 is worked instead
        assertEquals(3, cache.countWorkDays(day(2026, 10, 1), day(2026, 10, 10)));
        // the check works in Beijing time and leaves the device's own zone as it was
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Right after loading, the work day table needs no new import.
            assertFalse(cache.needsWorkDayImport());
            assertEquals("America/New_York", TimeZone.getDefault().getID());
        } finally {
            // Restoring in finally keeps the changed default zone from leaking into later tests
            // when an assertion fails.
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void aCacheOfAnOldVersionIsUpgradedAndLooksUpNoIds() {
        // Creates the cache file at schema version 2 before the helper is used in this test, so
        // opening it runs the upgrade path, which must end at version 12.
        SQLiteDatabase old = app().openOrCreateDatabase("data_cache.db", 0, null);
        old.setVersion(2);
        old.close();
        CacheDatabaseHelper cache = CacheDatabaseHelper.getInstance(app());
        assertEquals(12, cache.getReadableDatabase().getVersion());
        // An empty id list gives an empty result rather than an error.
        assertTrue(cache.getAccountPoliciesByIds(new ArrayList<>()).isEmpty());
    }

    @Test
    public void aFailedRequestShowsTheRetryPopupAndRetryRecovers() {
        // dropNext makes the server fail the next request that matches this method and path. The
        // first company request fails, which brings up the retry popup.
        server.dropNext("GET /rest/company");
        DataLoadingActivity loading = loginUntilLoading();
        PopupWindow retry = waitForRetryPopup();
        retry.getContentView().findViewById(R.id.btn_retry).performClick();
        waitUntil("the main screen", () -> {
            runStartedServices();
            return shadowOf(loading).peekNextStartedActivity() != null;
        });
        next(loading, MainReplaceActivity.class);
    }

    @Test
    public void retryAfterAFailedRateSendsOnlyTheRequestsNotYetDone() {
        server.dropNext("GET /rest/company/exchangeRate");
        DataLoadingActivity loading = loginUntilLoading();
        waitForRetryPopup().getContentView().findViewById(R.id.btn_retry).performClick();
        waitUntil("the main screen", () -> {
            runStartedServices();
            return shadowOf(loading).peekNextStartedActivity() != null;
        });
        // Policies and city packages succeeded the first time and are not asked again. The failed
        // rate request is sent twice in all, once failing and once on retry, so the counts are 1,
        // 1 and 2.
        assertEquals(1, count("GET /rest/company/policy"));
        assertEquals(1, count("GET /rest/company/cityPackage"));
        assertEquals(2, count("GET /rest/company/exchangeRate"));
        assertNotNull(PreferenceUtils.getInstance(app()).getCompanyExchangeRate("USD", "C100"));
    }

    @Test
    public void aUserOfNoCompanyIsToldToCallTheService() {
        returningUser();
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // This account belongs to no company in the server data, so loading stops at a dialog and
        // starts no activity.
        type(login, R.id.et_login_username, "wangfang@travel-app.example");
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.btn_login);
        waitUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        DataLoadingActivity loading = next(login, DataLoadingActivity.class);
        waitUntil("the tip", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tip.findViewById(android.R.id.message)).getText().toString().startsWith("没有找到该公司"));
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void theMainScreenTabsShowTheirPages() {
        // Each tab button swaps the page shown in the main fragment, and the home button brings
        // the first page back.
        MainReplaceActivity main = enterMain();
        assertTrue(tab(main) instanceof HomeFragment);
        click(main, R.id.btn_order);
        assertTrue(tab(main) instanceof OrderListFragment2);
        click(main, R.id.btn_apply);
        assertTrue(tab(main) instanceof ApplyForTabFragment);
        click(main, R.id.btn_reimburse);
        assertTrue(tab(main) instanceof ReimburseViewPagerFragment);
        click(main, R.id.btn_mine);
        assertTrue(tab(main) instanceof MineFragment);
        click(main, R.id.btn_home);
        assertTrue(tab(main) instanceof HomeFragment);
    }

    private static Fragment tab(MainReplaceActivity main) {
        // Finds the tab page under the fragment tagged "main". It looks in that fragment's child
        // manager first and then in the manager holding it, because the page may be added to
        // either. If no fragment has the tag, this throws a NullPointerException.
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag("main");
        return tabs.getChildFragmentManager().findFragmentById(R.id.layout_replace_home) != null
                ? tabs.getChildFragmentManager().findFragmentById(R.id.layout_replace_home)
                : tabs.getFragmentManager().findFragmentById(R.id.layout_replace_home);
    }

    /** Fills the open phone form: asks for a pin, types it with the password and sends it. */
    private void sendWithPin(LoginActivity login, String phone, String password) {
        type(login, R.id.et_register_username, phone);
        click(login, R.id.btn_register_pin);
        // The pin is read back from the server's user routes once it has been issued, since the
        // test has no other way to receive it.
        waitUntil("the pin", () -> server.area(UserRoutes.class).lastPin(phone) != null);
        type(login, R.id.et_register_pin, server.area(UserRoutes.class).lastPin(phone));
        type(login, R.id.et_register_password, password);
        click(login, R.id.btn_register);
    }

    /**
     * Logs in as the standard returning user and returns the loading activity. Its start intent
     * has already been taken from the login's queue.
     */
    private DataLoadingActivity loginUntilLoading() {
        returningUser();
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.et_login_username, USER);
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.btn_login);
        waitUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, DataLoadingActivity.class);
    }

    private static PopupWindow waitForRetryPopup() {
        // Popup windows are tracked on the application's shadow. The poll waits until the latest
        // one is actually showing, not only created.
        waitUntil("the retry popup", () -> shadowOf(app()).getLatestPopupWindow() != null
                && shadowOf(app()).getLatestPopupWindow().isShowing());
        return shadowOf(app()).getLatestPopupWindow();
    }

    private int count(String request) {
        int count = 0;
        // Counts exact matches in the server's request log, whose entries look like "GET
        // /rest/company/policy".
        for (String served : server.requests()) {
            count += served.equals(request) ? 1 : 0;
        }
        return count;
    }

    private static long day(int year, int month, int day) {
        // Builds midnight in the default time zone: clear() zeroes the time fields, and month - 1
        // turns a month of 1 to 12 into Calendar's zero-based month, so a month of 10 is stored as
        // 9.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }
}
