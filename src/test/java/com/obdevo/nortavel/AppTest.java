package com.obdevo.nortavel;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.dataLoading.DataLoadingActivity;
import com.obdevo.nortavel.user.activity.LoginActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server (stubs/server) that the app is pointed at through the
 * nortavel.server setting, and drives the program's own screens as the program joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public abstract class AppTest {

    protected static final String USER = "zhangwei@travel-app.example";
    protected static final String PASSWORD = "Trip2026";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        resetSingletons();
        // made now, over this test's Application: a request an earlier test left in flight reads the preferences
        // through this singleton and would otherwise make it over that test's Application (and its stored login)
        PreferenceUtils.getInstance(app());
        server = StubServer.start(0);
        System.setProperty("nortavel.server", server.url());
        // what an Android device reports; the app's request header is built from it
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric Build/AP4A)");
        // a device in Beijing time, where the app's users are, whatever this machine's zone
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nortavel.server");
        resetSingletons();
    }

    /**
     * The app keeps singletons over the Application of a test; each test starts with none (and a new event bus,
     * since a test's screens are never destroyed and would stay subscribed), with no click remembered by the
     * double-click guard (whose clock, Robolectric's, starts again with each test), and with no storage folders
     * of an earlier test kept by the file provider (each test has its own). The databases the singletons hold are
     * closed first: Robolectric deletes a test's files after it, and one left open would be closed later by the
     * finalizer, in native code, under whatever test runs then.
     */
    private static void resetSingletons() {
        try {
            Field lastClick = Class.forName("com.obdevo.nortavel.utils.RepeatedlyClickUtils").getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.set(null, 0L);
            Field folders = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((java.util.Map<?, ?>) folders.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String[] holders = {"com.obdevo.nortavel.utils.PreferenceUtils", "com.obdevo.nortavel.net.NetUtils",
                "com.obdevo.nortavel.db.CacheDatabaseHelper", "com.obdevo.nortavel.city.CityDBHelper",
                "com.obdevo.nortavel.db.RealmHelper", "com.nortavel.dao.manager.DbManager",
                "com.obdevo.nortavel.city.CharacterParser", "org.greenrobot.eventbus.EventBus"};
        for (String name : holders) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && (field.getName().equals("instance") || field.getName().equals("INSTANCE")
                            || field.getName().equals("defaultInstance"))) {
                        field.setAccessible(true);
                        Object held = field.get(null);
                        if (held instanceof SQLiteOpenHelper) {
                            ((SQLiteOpenHelper) held).close();
                        } else if (held instanceof AbstractDaoMaster) {
                            ((AbstractDaoMaster) held).getDatabase().close();
                        }
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds; network answers arrive from other threads. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the services the app has asked to start, as the system would. */
    protected static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that from started last, checked for its type, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** A returning user: the guide and the privacy consent are behind them. */
    protected static void returningUser() {
        PreferenceUtils.getInstance(app()).setFirstUse(false);
        PreferenceUtils.getInstance(app()).setFirstPrivacyPolicy(true);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks as a user does, at least 0.6 s after the last click (the app drops quicker ones). */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        click(view);
    }

    protected static void click(View view) {
        pause();
        view.performClick();
        idle();
    }

    /** A user's pause between taps (the app drops taps that come within half a second). */
    protected static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first view of the type in the tree, or null. */
    protected static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view under root, visible down from root, that shows exactly this text (trimmed), or null. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Takes an item of the screen's toolbar menu that shows, after a user's pause. */
    protected static void menu(Activity activity, int id) {
        Toolbar toolbar = ((BaseActivity) activity).toolbar;
        activity.invalidateOptionsMenu();
        idle();
        MenuItem item = toolbar.getMenu().findItem(id);
        assertNotNull("no menu item " + activity.getResources().getResourceEntryName(id), item);
        assertTrue(activity.getResources().getResourceEntryName(id) + " is hidden", item.isVisible());
        pause();
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The view, with the window it is in measured and laid out on a phone's screen. */
    protected static <V extends View> V laidOut(V view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2673, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1233, 2673);
        return view;
    }

    /** The rows of a screen's or fragment's list (rv_refresh_common), laid out. */
    protected static RecyclerView rows(View root) {
        LoadMoreRecyclerView list = root.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        assertNotNull("no list", list);
        return laidOut(list.getRecyclerView());
    }

    /** A user's pull on the list: the layout shows that it refreshes and runs its refresh. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        idle();
    }

    /** The pages of a pager hosted in the activity's fragments of the host type: they are kept by the host's child manager. */
    protected static List<Fragment> pages(FragmentActivity activity, Class<? extends Fragment> host) {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (host.isInstance(fragment)) {
                pages.addAll(fragment.getChildFragmentManager().getFragments());
            }
        }
        return pages;
    }

    /** Whether the list under root (sr_refresh_common) still refreshes. */
    protected static boolean refreshing(View root) {
        SwipeRefreshLayout layout = root.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        return layout != null && layout.isRefreshing();
    }

    /** The texts of each row, in order; the list is scrolled back to its top. */
    protected static List<String> rowTexts(RecyclerView recycler) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            texts.add(String.join(" ", shownTexts(row(recycler, i))));
        }
        recycler.scrollToPosition(0);
        laidOut(recycler);
        return texts;
    }

    protected static View row(RecyclerView recycler, int position) {
        laidOut(recycler);
        return holderAt(recycler, position).itemView;
    }

    /** The holder bound at the position, scrolled to if need be. */
    protected static RecyclerView.ViewHolder holderAt(RecyclerView recycler, int position) {
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            recycler.scrollToPosition(position);
            laidOut(recycler);
            holder = recycler.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("no row " + position, holder);
        return holder;
    }

    /** Logs in through the login screen and the company data loading, as a user does; returns the main screen. */
    protected MainReplaceActivity enterMain() {
        return enterMain(USER);
    }

    /** The same, as another user the stand-in server holds (password PASSWORD). */
    protected MainReplaceActivity enterMain(String username) {
        returningUser();
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.et_login_username, username);
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.btn_login);
        waitUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        DataLoadingActivity loading = next(login, DataLoadingActivity.class);
        waitUntil("the company data", () -> {
            runStartedServices();
            return shadowOf(loading).peekNextStartedActivity() != null;
        });
        return next(loading, MainReplaceActivity.class);
    }

    /** The texts a screen shows, in layout order, for printing. */
    protected static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
