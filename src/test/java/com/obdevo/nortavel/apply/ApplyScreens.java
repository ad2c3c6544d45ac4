package com.obdevo.nortavel.apply;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.fragment.ApplyForListFragment;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of travel applications, approvals and the pickers share: finding lists, rows and menus. */
abstract class ApplyScreens extends AppTest {

    static final String APPROVER = "lina@travel-app.example";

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
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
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

    static boolean refreshing(View root) {
        SwipeRefreshLayout layout = root.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        return layout != null && layout.isRefreshing();
    }

    /** The rows of a screen's or fragment's list (rv_refresh_common), laid out. */
    static RecyclerView rows(View root) {
        LoadMoreRecyclerView list = root.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        assertNotNull("no list", list);
        return laidOut(list.getRecyclerView());
    }

    static RecyclerView laidOut(RecyclerView recycler) {
        View root = recycler.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2673, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1233, 2673);
        return recycler;
    }

    /** The texts of each bound row, in order. */
    static List<String> rowTexts(RecyclerView recycler) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = holderAt(recycler, i);
            texts.add(String.join(" ", shownTexts(holder.itemView)));
        }
        return texts;
    }

    static RecyclerView.ViewHolder holderAt(RecyclerView recycler, int position) {
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            recycler.scrollToPosition(position);
            laidOut(recycler);
            holder = recycler.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("no row " + position, holder);
        return holder;
    }

    /** Taps the row whose texts contain the given text. */
    static void tapRow(RecyclerView recycler, String text) {
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = holderAt(recycler, i).itemView;
            if (String.join(" ", shownTexts(row)).contains(text)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rowTexts(recycler));
    }

    /** What a user's pull on the list does. */
    static void pullToRefresh(View root) {
        SwipeRefreshLayout layout = root.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Taps a menu item of the screen's toolbar. */
    static void menu(Activity activity, int id) {
        MenuItem item = shadowOf(activity).getOptionsMenu() == null ? null : shadowOf(activity).getOptionsMenu().findItem(id);
        activity.onOptionsItemSelected(item != null ? item : new RoboMenuItem(id));
        idle();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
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
        view.performClick();
        idle();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> type, android.content.Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    static FragmentActivity fragmentActivity(Activity activity) {
        return (FragmentActivity) activity;
    }
}
