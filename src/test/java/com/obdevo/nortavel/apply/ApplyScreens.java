package com.obdevo.nortavel.apply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.activity.ApplyForDetailActivity;
import com.obdevo.nortavel.applyFor.fragment.ApplyForListFragment;
import com.obdevo.nortavel.applyFor.fragment.ApplyForTabFragment;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.city.StateZone;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of travel applications, approvals and the pickers share: finding lists, rows and menus. */
abstract class ApplyScreens extends AppTest {

    static final String APPROVER = "lina@travel-app.example";

    private final Map<Activity, Object[]> parents = new HashMap<>();

    /** The activity that from started last, shown; {@link #back} later hands its result to from. */
    <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T child = start(type, intent);
        parents.put(child, new Object[]{from, intent});
        return child;
    }

    /** Waits for the network answer that starts the screen, then opens it as {@link #open} does. */
    <T extends Activity> T openWhenStarted(Activity from, Class<T> type) {
        waitUntil(type.getSimpleName() + " started", () -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
        });
        return open(from, type);
    }

    /** The child has finished: its result goes to the activity that started it, as the system does. */
    void back(Activity child) {
        assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
        Object[] parent = parents.get(child);
        shadowOf((Activity) parent[0]).receiveResult((Intent) parent[1], shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    Activity parentOf(Activity child) {
        return (Activity) parents.get(child)[0];
    }

    /** A tap on a view of the screen, after a user's pause. */
    static void tap(Activity activity, int id) {
        pause();
        click(activity, id);
    }

    /** The application on the stand-in server. */
    JsonObject stored(String applyId) {
        return Store.first(server.store.array("applications"), "applyId", applyId);
    }

    /** The 申请 tab of the main screen, with both of its lists loaded. */
    static List<ApplyForListFragment> openApplyTab(MainReplaceActivity main) {
        click(main, R.id.btn_apply);
        List<ApplyForListFragment> lists = new ArrayList<>();
        waitUntil("both application lists", () -> {
            lists.clear();
            for (Fragment fragment : pages(main, ApplyForTabFragment.class)) {
                if (fragment instanceof ApplyForListFragment && fragment.getView() != null) {
                    lists.add((ApplyForListFragment) fragment);
                }
            }
            return lists.size() == 2 && !refreshing(lists.get(0).getView()) && !refreshing(lists.get(1).getView());
        });
        // the unsubmitted tab first
        lists.sort((a, b) -> Boolean.compare(a.getArguments().getBoolean("simple_data"), b.getArguments().getBoolean("simple_data")));
        return lists;
    }

    /** Taps the row whose texts contain the given text. */
    static void tapRow(RecyclerView recycler, String text) {
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = holderAt(recycler, i).itemView;
            if (String.join(" ", shownTexts(row)).contains(text)) {
                pause();
                (row.hasOnClickListeners() ? row : textView(row, text)).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rowTexts(recycler));
    }

    /** An application of my list (tab 0 未提交, 1 已提交), opened by a tap on its row. */
    ApplyForDetailActivity openFromList(MainReplaceActivity main, int tab, String text) {
        tapRow(rows(openApplyTab(main).get(tab).getView()), text);
        ApplyForDetailActivity detail = open(main, ApplyForDetailActivity.class);
        waitUntil("the application", () -> !detail.isFinishing() && server.requests().stream().anyMatch(r -> r.startsWith("GET /rest/applyfor/A")));
        idle();
        return detail;
    }

    /** Once the list is loaded, a search; the names found. */
    static List<String> searchCities(CityListReplace2 cities, String query) {
        ListView list = cities.findViewById(R.id.country_lvcountry);
        waitUntil("the cities", () -> list.getAdapter().getCount() > 20);
        int all = list.getAdapter().getCount();
        search(cities, R.id.search, query);
        waitUntil("the search", () -> list.getAdapter().getCount() < all);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof StateZone ? ((StateZone) item).getName() : String.valueOf(item));
        }
        return names;
    }

    static MenuItem menuItem(Activity activity, int id) {
        MenuItem item = ((BaseActivity) activity).toolbar.getMenu().findItem(id);
        assertNotNull("no menu item " + activity.getResources().getResourceEntryName(id), item);
        return item;
    }

    /** Types a query into the screen's search view and submits it. */
    static void search(Activity activity, int menuId, String query) {
        SearchView searchView = (SearchView) menuItem(activity, menuId).getActionView();
        searchView.setIconified(false);
        searchView.requestFocus();
        searchView.setQuery(query, true);
        idle();
    }

    /** Picks an item of the latest list dialog or popup list (by its text) and, for a dialog, confirms. */
    static void chooseInList(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                pause();
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the list");
    }

    static String texts(Activity activity) {
        return String.join(" | ", shownTexts(activity.getWindow().getDecorView()));
    }

    static String texts(Dialog dialog) {
        return String.join(" | ", shownTexts(dialog.getWindow().getDecorView()));
    }

    /** The button of the latest dialog that shows the given text. */
    static void tapInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + texts(dialog), view);
        pause();
        view.performClick();
        idle();
    }

    /** The text view of a row that shows the text (where a row takes taps on its text only). */
    static View textView(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list of the popup shown last (a drop-down list). */
    static ListView popupList() {
        return (ListView) find(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class);
    }
}
