package com.obdevo.nortavel.booking;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.activity.ChooseApplyForActivity;
import com.obdevo.nortavel.booking.activity.BookingActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the booking tests share: the booking hub opened from a home entry with an application chosen, lists
 * and their rows, results handed back to the screen that asked, and the stand-in server's records.
 */
abstract class BookingScreens extends AppTest {

    /** The approved application (深圳技术交流会, 2030-06-07 to 06-12) of zhangwei in 北辰科技. */
    static final String APPLY = "A1003";

    /** The hotel screens pass their search along as sticky events, which outlive a test. */
    @Before
    public void clearStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The booking hub from a home entry, with the application chosen in the chooser it opens; the list of tab 0. */
    static BookingActivity openHub(MainReplaceActivity main, int entry, String applyId) {
        click(main, entry);
        BookingActivity hub = next(main, BookingActivity.class);
        Intent asked = shadowOf(hub).getNextStartedActivity();
        assertEquals(ChooseApplyForActivity.class.getName(), asked.getComponent().getClassName());
        ChooseApplyForActivity chooser = start(ChooseApplyForActivity.class, asked);
        RecyclerView applies = list(chooser);
        waitUntil("the approved applications", () -> applies.getAdapter().getItemCount() > 0);
        tapRow(applies, applyId);
        answer(hub, asked, chooser);
        return hub;
    }

    /** Hands the result the started screen set back to the screen that started it. */
    static void answer(Activity caller, Intent asked, Activity started) {
        assertEquals(true, started.isFinishing());
        shadowOf(caller).receiveResult(asked, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    /** The common list (rv_refresh_common) of a screen or page, laid out. */
    static RecyclerView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    static RecyclerView list(View root) {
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

    /** The texts of each row, in order. */
    static List<String> rowTexts(RecyclerView recycler) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            texts.add(String.join(" ", shownTexts(row(recycler, i))));
        }
        return texts;
    }

    static View row(RecyclerView recycler, int position) {
        laidOut(recycler);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            recycler.scrollToPosition(position);
            laidOut(recycler);
            holder = recycler.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Taps the row whose texts (or whose data, for rows that show none) contain the text. */
    static void tapRow(RecyclerView recycler, String text) {
        List<String> texts = rowTexts(recycler);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(text)) {
                click(row(recycler, i));
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts);
    }

    /** The first view under root that shows exactly this text. */
    static View viewWithText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString().trim())
                && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickText(Activity activity, String text) {
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text + " in " + shownTexts(activity.getWindow().getDecorView()), view);
        click(view);
    }

    static List<String> shown(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }

    JsonObject application(String applyId) {
        return Store.first(server.store.array("applications"), "applyId", applyId);
    }

    /** Starts a screen as its caller does, with the intent the caller sent. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
