/*
 * Opens each picker with a start intent, or for projects from the home entry, and waits for its
 * list to load from the stub server or local data. A test then taps a row by its text and checks
 * the result intent the picker sets or the screen it opens next. Some tests change stored fixtures
 * between taps to see how the picker reacts at the moment of the tap. The private helpers touch a
 * side-bar letter at its drawn position, using the bar's letters read by reflection, and pull
 * reasons or names out of list rows.
 */
package com.obdevo.nortavel.apply;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.ApplyForActivityReplace;
import com.obdevo.nortavel.applyFor.StateApplyActivity;
import com.obdevo.nortavel.applyFor.activity.ChooseApplyForActivity;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.city.SideBar;
import com.obdevo.nortavel.city.StateZone;
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.staff.activity.StaffListActivity;
import com.obdevo.nortavel.staff.model.StaffInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pickers: an application to book against or to link, a project, a colleague, a city. */
public class PickerTest extends ApplyScreens {

    /** Booking (start_type 3, as the booking screen asks): only approved business trips that have not ended. */
    @Test
    public void picksAnApplicationToBookAgainst() {
        enterMain();
        // start_type 3 puts the chooser in the mode the booking screen uses.
        ChooseApplyForActivity choose = start(ChooseApplyForActivity.class, new Intent(app(), ChooseApplyForActivity.class).putExtra("start_type", 3));
        waitUntil("the applications", () -> !refreshing(choose.getWindow().getDecorView()));
        assertEquals(Arrays.asList("深圳技术交流会"), contents(rows(choose.getWindow().getDecorView())));
        tapRow(rows(choose.getWindow().getDecorView()), "深圳技术交流会");
        // The tap alone finishes the chooser, and the picked document comes back as a Serializable
        // under delivery_entity.
        assertTrue(choose.isFinishing());
        assertEquals("A1003", ((ApplyForDocument) shadowOf(choose).getResultIntent().getSerializableExtra("delivery_entity")).getApplyId());
    }

    /** Expense report (simple_data "1"): an approved application is linked only while its project can be used. */
    @Test
    public void picksAnApprovedApplicationToLink() {
        enterMain();
        StateApplyActivity state = start(StateApplyActivity.class, new Intent(app(), StateApplyActivity.class).putExtra("simple_data", "1"));
        waitUntil("the applications", () -> !refreshing(state.getWindow().getDecorView()));
        // The order of the two reasons is part of the assertion.
        assertEquals(Arrays.asList("深圳技术交流会", "杭州客户回访"), contents(rows(state.getWindow().getDecorView())));

        // Disabling project P101 after the list has loaded shows the project is checked again on
        // the tap: the refusal toast appears and the screen stays open.
        Store.first(server.store.array("projects"), "cpId", "P101").addProperty("enable", false);
        tapRow(rows(state.getWindow().getDecorView()), "杭州客户回访");
        waitUntil("the refusal", () -> "出差申请项目不可用".equals(lastToast()));
        assertFalse(state.isFinishing());

        // Re-enabling the same project lets the same tap finish with A1004.
        Store.first(server.store.array("projects"), "cpId", "P101").addProperty("enable", true);
        tapRow(rows(state.getWindow().getDecorView()), "杭州客户回访");
        waitUntil("the choice", state::isFinishing);
        assertEquals("A1004", ((ApplyForDocument) shadowOf(state).getResultIntent().getSerializableExtra("delivery_entity")).getApplyId());
    }

    /** From the home screen's 出差申请 entry: the department, the projects (unusable ones marked), a search, the form. */
    @Test
    public void choosesAProjectWithSearch() {
        MainReplaceActivity main = enterMain();
        tap(main, R.id.tv_top_apply_fragment_main);
        // The entry opens a choice dialog. Picking the travel kind and confirming opens project
        // search.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        chooseInList(dialog.getListView(), "因公出行");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ProjectSearchActivity projects = open(main, ProjectSearchActivity.class);
        View screen = projects.getWindow().getDecorView();
        waitUntil("the projects", () -> !refreshing(screen) && rows(screen).getAdapter().getItemCount() > 0);
        // Joining every row text, headers included, lets one string comparison check the whole
        // list, its order and the out-of-period mark.
        String all = String.join("/", rowTexts(rows(screen)));
        // only enabled projects are asked for; one out of its period is shown so, and a tap on it does nothing
        assertEquals("部门(非项目出差)/研发部 DEPT-RD/项目/华东客户拓展 PRJ-2026-01/华南项目实施 PRJ-2026-02/智慧园区二期 PRJ-2025-11 不在有效期", all);
        tapRow(rows(screen), "智慧园区二期");
        // No started activity means the tap on the out-of-period project did nothing.
        assertEquals(null, shadowOf(projects).peekNextStartedActivity());

        search(projects, R.id.project_search, "华南");
        // Waiting for the search request as well as the refresh end keeps the assertion from
        // reading the unfiltered list.
        waitUntil("the search", () -> !refreshing(screen) && server.requests().stream().anyMatch(r -> r.startsWith("GET /rest/company/C100/project/search")));
        assertEquals(Arrays.asList("华南项目实施 PRJ-2026-02"), rowTexts(rows(screen)));
        tapRow(rows(screen), "华南项目实施");
        ApplyForActivityReplace form = open(projects, ApplyForActivityReplace.class);
        // The form opened from the pick already shows the chosen project's name.
        assertEquals("华南项目实施", ((TextView) form.findViewById(R.id.tv_apply_form_project)).getText().toString());
    }

    /** The company's contacts, searched by name; the one picked is returned and kept as history. */
    @Test
    public void choosesAColleagueWithNameSearch() {
        enterMain();
        // The same intent is reused below so the second screen runs in the same start_type 5 mode.
        Intent intent = new Intent(app(), StaffListActivity.class).putExtra("start_type", 5);
        StaffListActivity staff = start(StaffListActivity.class, intent);
        waitUntil("the colleagues", () -> !refreshing(staff.getWindow().getDecorView()));
        // names() drops everything after the first space and any trailing count, so headers and
        // names compare alone.
        assertEquals(Arrays.asList("联系人", "张伟", "李娜"), names(rows(staff.getWindow().getDecorView())));

        search(staff, R.id.staff_search, "李");
        // Waits for a second search post, the refresh's end and a single remaining row, so the
        // assertion reads the filtered list.
        waitUntil("the search", () -> server.requests().stream().filter(r -> r.startsWith("POST /v3/staff/search")).count() == 2
                && !refreshing(staff.getWindow().getDecorView()) && names(rows(staff.getWindow().getDecorView())).size() == 1);
        assertEquals(Arrays.asList("李娜"), names(rows(staff.getWindow().getDecorView())));
        tapRow(rows(staff.getWindow().getDecorView()), "李娜");
        assertEquals("S1002", ((StaffInfo) shadowOf(staff).getResultIntent().getSerializableExtra("delivery_entity")).getStaffId());

        StaffListActivity again = start(StaffListActivity.class, intent);
        waitUntil("the colleagues", () -> !refreshing(again.getWindow().getDecorView()));
        // After one pick, a history header with that colleague comes before the full contact list.
        assertEquals(Arrays.asList("历史", "李娜", "联系人", "张伟", "李娜"), names(rows(again.getWindow().getDecorView())));
    }

    /** A city from the local city data: the letter index jumps to its section; a search by initials finds it. */
    @Test
    public void choosesACityByItsLetterAndBySearch() {
        enterMain();
        Intent intent = new Intent(app(), CityListReplace2.class).putExtra("start_type", CityListReplace2.TYPE_NATIONAL);
        CityListReplace2 cities = start(CityListReplace2.class, intent);
        RecyclerView sections = cities.findViewById(R.id.list_cyclerview);
        // More than five index items means the sections have loaded before a letter is touched.
        waitUntil("the city index", () -> sections.getAdapter() != null && sections.getAdapter().getItemCount() > 5);

        touchLetter(cities, "H");
        // The first visible section after the touch must be H, which shows the side bar scrolled
        // the list to it.
        RecyclerView.ViewHolder first = holderAt(laidOut(sections),
                ((LinearLayoutManager) sections.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("H", ((TextView) first.itemView.findViewById(R.id.tv_city_section_title)).getText().toString());
        // Each section holds its own nested list of city rows.
        tapRow(laidOut((RecyclerView) first.itemView.findViewById(R.id.rv_city_section)), "杭州");
        assertTrue(cities.isFinishing());
        assertEquals("杭州", shadowOf(cities).getResultIntent().getStringExtra("simple_data"));
        // The zone's depth path travels in the result beside the city name.
        assertEquals("0,330000,330100", ((StateZone) shadowOf(cities).getResultIntent().getSerializableExtra("delivery_entity")).getDepthPath());

        // A fresh screen with the same intent checks that the initials bj find only one city.
        assertEquals(Arrays.asList("北京"), searchCities(start(CityListReplace2.class, intent), "bj"));
    }

    /** Airports and stations (start_type 3 and 2) come from the same local data, by city. */
    @Test
    public void choosesAnAirportOrAStation() {
        enterMain();
        CityListReplace2 airports = start(CityListReplace2.class, new Intent(app(), CityListReplace2.class)
                .putExtra("start_type", CityListReplace2.TYPE_NATIONAL_AIRPORT));
        assertEquals(Arrays.asList("上海"), searchCities(airports, "上海"));
        ListView found = airports.findViewById(R.id.country_lvcountry);
        pause();
        // Position 0 with a null view stands for a tap on the single search result.
        found.performItemClick(null, 0, 0);
        idle();
        assertTrue(airports.isFinishing());
        assertEquals("上海", shadowOf(airports).getResultIntent().getStringExtra("simple_data"));

        CityListReplace2 stations = start(CityListReplace2.class, new Intent(app(), CityListReplace2.class)
                .putExtra("start_type", CityListReplace2.TYPE_NATIONAL_TRAIN));
        // In station mode the same search gives the city and its station.
        assertEquals(Arrays.asList("上海", "上海虹桥"), searchCities(stations, "上海"));
    }

    /** A finger on the side bar's letter, as drawn. */
    private static void touchLetter(CityListReplace2 cities, String letter) {
        SideBar bar = cities.findViewById(R.id.sb_city_index);
        // Laying out the screen's list also lays out the side bar, whose height the touch position
        // below needs.
        laidOut(cities.findViewById(R.id.list_cyclerview));
        try {
            // The letters come from the bar's private data field, so the touch follows the order
            // the bar draws them in.
            Field data = SideBar.class.getDeclaredField("data");
            data.setAccessible(true);
            List<String> letters = Arrays.asList((String[]) data.get(bar));
            // Aims at the middle of the letter's band: with 27 letters on a 540 px bar and H at
            // index 8, y = 8.5 × 540 / 27 = 170.
            float y = (letters.indexOf(letter) + 0.5f) * bar.getHeight() / letters.size();
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point, 50 ms apart, make one tap.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test rather than silently touching nothing.
            throw new AssertionError(e);
        }
        idle();
    }

    /** The reason (txm) of each listed application. */
    private static List<String> contents(RecyclerView rows) {
        List<String> contents = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Reads the tv_item_common_sub text at every adapter position in order.
            contents.add(((TextView) holderAt(rows, i).itemView.findViewById(R.id.tv_item_common_sub)).getText().toString());
        }
        return contents;
    }

    /** The first text of each row: a header or a colleague's name. */
    private static List<String> names(RecyclerView rows) {
        List<String> names = new java.util.ArrayList<>();
        for (String row : rowTexts(rows)) {
            // Keeps the text before the first space and drops a trailing count in brackets, so a
            // header row reading 联系人(2) gives 联系人.
            names.add(row.split(" ")[0].replaceAll("\\(\\d+\\)$", ""));
        }
        return names;
    }
}
