/*
 * Drives the 申请 tab through whole user paths: the FAB, the trip-type dialog, the project search,
 * the form, the trip and hotel screens and the city picker. The screens are chained with open and
 * back from ApplyScreens, so each child must be finished and handed back before its parent sees
 * the result. After a save, the tests read the application from the server's store as JSON and
 * check its fields. Required-field refusals are proven by an unchanged request count, and edits by
 * the stored approval state, change history and process steps.
 */
package com.obdevo.nortavel.apply;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.ApplyForActivityReplace;
import com.obdevo.nortavel.applyFor.activity.ApplyForDetailActivity;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.travel.activity.TravelActivity;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a travel application from the 申请 tab, and editing it. */
public class ApplyFormTest extends ApplyScreens {

    /** 因公出行: project, reason, traveller (the applicant), a train trip between two cities, the dates; saved, it opens. */
    @Test
    public void createsABusinessTripApplication() {
        MainReplaceActivity main = enterMain();
        ApplyForActivityReplace form = startForm(main, "因公出行");
        // parentOf gives the activity recorded by open as the form's starter; for a business trip
        // that is the project search screen, kept to check later that the save finishes it.
        ProjectSearchActivity projects = (ProjectSearchActivity) parentOf(form);
        // The project tapped in startForm and the applicant as the default traveller are already
        // filled in before anything is typed.
        assertTrue(texts(form), texts(form).contains("华东客户拓展") && texts(form).contains("张伟"));

        tap(form, R.id.tv_apply_form_reason);
        // popupList reads the latest popup window, so it has to follow straight after the tap that
        // opens the reason drop-down.
        chooseInList(popupList(), "客户拜访");
        type(form, R.id.et_apply_form_txm, "上海客户年度回访");
        tap(form, R.id.tv_apply_form_end);
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The end day is computed in the GMT+08 zone, three days from today, and the same zone is
        // used for the check of the stored date; e.g. if today is day 100 there, the saved end
        // must fall on day 103.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        day.add(Calendar.DAY_OF_MONTH, 3);
        end.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the chosen date to the form; idle then runs the queued
        // main-looper work so the form shows it.
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        tap(form, R.id.tv_apply_form_add_traffic);
        TravelActivity trip = open(form, TravelActivity.class);
        tap(trip, R.id.rb_travel_train);
        type(trip, R.id.et_travel_seat, "二等座");
        tap(trip, R.id.tv_travel_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The typed seat must still be there after the date dialog has closed.
        assertEquals("二等座", ((EditText) trip.findViewById(R.id.et_travel_seat)).getText().toString());
        tap(trip, R.id.tv_travel_depart);
        pickCity(trip, "北京");
        tap(trip, R.id.tv_travel_arrive);
        pickCity(trip, "上海");
        // Save finishes the trip screen; only back hands its result to the form, which then lists
        // the two cities.
        menu(trip, R.id.simple_save);
        back(trip);
        assertTrue(texts(form), texts(form).contains("北京") && texts(form).contains("上海"));

        menu(form, R.id.apply_form_save);
        // The detail screen starts only after the save's network answer, hence openWhenStarted
        // rather than open.
        ApplyForDetailActivity detail = openWhenStarted(form, ApplyForDetailActivity.class);
        assertTrue(projects.isFinishing());

        // last() takes the final element of the applications array as the one just saved.
        JsonObject saved = last();
        assertEquals("上海客户年度回访", saved.get("txm").getAsString());
        assertEquals("客户拜访", saved.get("actionType").getAsString());
        assertEquals("C100-BP1", saved.get("businessPurposesId").getAsString());
        assertEquals("P101", saved.get("projectId").getAsString());
        assertEquals(-1, saved.get("approvalState").getAsInt());
        assertEquals("S1001", saved.getAsJsonArray("travellers").get(0).getAsJsonObject().get("bindId").getAsString());
        JsonObject travel = saved.getAsJsonArray("travels").get(0).getAsJsonObject();
        assertEquals(11, travel.get("type").getAsInt());
        // The three values are joined in one string so a failure shows all of them at once.
        assertEquals("北京 上海 0,310000", travel.get("depart").getAsString() + " " + travel.get("arrive").getAsString() + " " + travel.get("arriveDepthPath").getAsString());
        Calendar savedEnd = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        savedEnd.setTimeInMillis(saved.get("applyEndDate").getAsLong());
        // The stored end is the end of the chosen day: for day 103 the expected text is "103
        // 23:59", hour and minute read in GMT+08.
        assertEquals(day.get(Calendar.DAY_OF_YEAR) + " 23:59", savedEnd.get(Calendar.DAY_OF_YEAR) + " " + savedEnd.get(Calendar.HOUR_OF_DAY) + ":" + savedEnd.get(Calendar.MINUTE));
        // The detail screen fills in after its own load, so the test waits for the text.
        waitUntil("the application shown", () -> texts(detail).contains("上海客户年度回访"));
    }

    /** 因私出行 opens the form straight away, without project, purpose or amount; it is saved as a personal trip. */
    @Test
    public void createsAPersonalTripWithoutAProject() {
        // For 因私出行, startForm returns the form opened straight from the main screen, with no
        // project search in between.
        ApplyForActivityReplace form = startForm(enterMain(), "因私出行");
        assertEquals(View.GONE, form.findViewById(R.id.layout_apply_form_project).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.layout_apply_form_reason).getVisibility());
        type(form, R.id.et_apply_form_txm, "回家探亲");
        menu(form, R.id.apply_form_save);
        openWhenStarted(form, ApplyForDetailActivity.class);
        JsonObject saved = last();
        assertEquals("APPLY_PERSONAL_TRAVEL", saved.get("documentType").getAsString());
        assertEquals("因私出行", saved.get("actionType").getAsString());
        assertFalse(saved.has("projectId"));
    }

    /** Without personal trips in the company's settings the button goes straight to the projects, no dialog. */
    @Test
    public void withoutPersonalTripsTheButtonAsksForTheProject() {
        // The setting is changed in the store before enterMain, ahead of anything the screens
        // load.
        server.company("C100").getAsJsonObject("companyBasicConfig").addProperty("usePersonalApply", false);
        MainReplaceActivity main = enterMain();
        openApplyTab(main);
        tap(main, R.id.iv_create_expense);
        ProjectSearchActivity projects = open(main, ProjectSearchActivity.class);
        // The project search learns the document type only from the intent extra.
        assertEquals("APPLY_TRAVEL", projects.getIntent().getStringExtra("document_type"));
    }

    /** A form without purpose or without reason is refused with a word, and nothing is sent. */
    @Test
    public void refusesAnEmptyRequiredField() {
        ApplyForActivityReplace form = startForm(enterMain(), "因公出行");
        // Requests sent so far; the same count at the end proves neither refused save reached the
        // server.
        int sent = server.requests().size();
        type(form, R.id.et_apply_form_txm, "上海客户年度回访");
        menu(form, R.id.apply_form_save);
        assertEquals("请选择出差目的", lastToast());
        tap(form, R.id.tv_apply_form_reason);
        chooseInList(popupList(), "会议培训");
        // The second attempt has a purpose but a reason of blanks only, which is refused as if it
        // were empty.
        type(form, R.id.et_apply_form_txm, "  ");
        menu(form, R.id.apply_form_save);
        assertEquals("请填写出差事由", lastToast());
        assertEquals(sent, server.requests().size());
        assertFalse(form.isFinishing());
    }

    /** Edited from its detail screen, the application is stored and shown changed. */
    @Test
    public void editsAnApplicationLater() {
        // Tab 0 is the 未提交 list.
        ApplyForDetailActivity detail = openFromList(enterMain(), 0, "拜访上海客户");
        tap(detail, R.id.ll_apply_update);
        ApplyForActivityReplace form = open(detail, ApplyForActivityReplace.class);
        assertEquals("拜访上海客户", ((EditText) form.findViewById(R.id.et_apply_form_txm)).getText().toString());
        type(form, R.id.et_apply_form_txm, "拜访上海和苏州客户");
        menu(form, R.id.apply_form_save);
        // The form finishes after the update answer; back then gives its result to the detail
        // screen, which shows the new text.
        waitUntil("the update", form::isFinishing);
        back(form);
        waitUntil("the changed application", () -> texts(detail).contains("拜访上海和苏州客户"));
        assertEquals("拜访上海和苏州客户", stored("A1001").get("txm").getAsString());
        // An unsubmitted application stays at -1 after an edit.
        assertEquals(-1, stored("A1001").get("approvalState").getAsInt());
    }

    /** An approved application that is changed records what changed and goes back to its approver. */
    @Test
    public void editingAnApprovedApplicationRecordsTheChangeAndSubmitsItAgain() {
        // Tab 1 is the 已提交 list, where this one is approved.
        ApplyForDetailActivity detail = openFromList(enterMain(), 1, "深圳技术交流会");
        tap(detail, R.id.ll_apply_update);
        ApplyForActivityReplace form = open(detail, ApplyForActivityReplace.class);
        tap(form, R.id.tv_apply_form_add_hotel);
        TravelActivity hotel = open(form, TravelActivity.class);
        // A hotel entry needs only its city before it can be saved.
        tap(hotel, R.id.tv_travel_city);
        pickCity(hotel, "深圳");
        menu(hotel, R.id.simple_save);
        back(hotel);
        menu(form, R.id.apply_form_save);
        waitUntil("the update", form::isFinishing);
        back(form);
        // The state returns to 0 only after the server handles the update, so the test waits for
        // it.
        waitUntil("the application in approval again", () -> stored("A1003").get("approvalState").getAsInt() == 0);
        JsonObject history = stored("A1003").getAsJsonArray("documentChangeHistories").get(0).getAsJsonObject();
        assertTrue(history.toString(), history.getAsJsonArray("contentList").get(0).getAsString().startsWith("新增"));
        // Index 1 is the second process step, the one the edit added, pointed at S1002 with state
        // 0.
        JsonObject step = stored("A1003").getAsJsonArray("applyProcesses").get(1).getAsJsonObject();
        assertEquals("S1002 0", step.get("target").getAsString() + " " + step.get("state").getAsInt());
    }

    private JsonObject last() {
        // Taken as the newest because new applications are appended at the end of the array.
        return server.store.array("applications").get(server.store.array("applications").size() - 1).getAsJsonObject();
    }

    /** The FAB of the 申请 tab, the trip type dialog, and for a business trip the project. */
    private ApplyForActivityReplace startForm(MainReplaceActivity main, String tripType) {
        openApplyTab(main);
        tap(main, R.id.iv_create_expense);
        // The FAB shows the trip-type AlertDialog; chooseInList picks the item by text, and the
        // positive button confirms it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        chooseInList(dialog.getListView(), tripType);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the personal trip skips the project search; any other type goes through it.
        if (tripType.equals("因私出行")) {
            return open(main, ApplyForActivityReplace.class);
        }
        ProjectSearchActivity projects = open(main, ProjectSearchActivity.class);
        // The projects load over the network; tapRow before they arrive would find no row and
        // throw.
        waitUntil("the projects", () -> !refreshing(projects.getWindow().getDecorView())
                && rows(projects.getWindow().getDecorView()).getAdapter().getItemCount() > 0);
        tapRow(rows(projects.getWindow().getDecorView()), "华东客户拓展");
        // The form is started from the project search, so projects becomes its recorded parent.
        return open(projects, ApplyForActivityReplace.class);
    }

    /** The city screen: searched by name, the first match picked. */
    private void pickCity(android.app.Activity from, String city) {
        CityListReplace2 cities = open(from, CityListReplace2.class);
        // The first name found must be exactly the city asked for, since position 0 is what gets
        // clicked.
        assertEquals(city, searchCities(cities, city).get(0));
        pause();
        ((ListView) cities.findViewById(R.id.country_lvcountry)).performItemClick(null, 0, 0);
        idle();
        back(cities);
    }

}
