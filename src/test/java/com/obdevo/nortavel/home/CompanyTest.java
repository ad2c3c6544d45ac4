package com.obdevo.nortavel.home;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortavel.dao.manager.DbManager;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.company.CreateCompanyActivity;
import com.obdevo.nortavel.company.InputStaffInfoActivity;
import com.obdevo.nortavel.company.JoinCompanyActivity;
import com.obdevo.nortavel.dataLoading.DataLoadingActivity;
import com.obdevo.nortavel.guide.GuideHomeActivity;
import com.obdevo.nortavel.dataMigrate.DataMigrateActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.message.activity.MessageDetailActivity;
import com.obdevo.nortavel.message.entity.Message2;
import com.obdevo.nortavel.service.UpdateService;
import com.obdevo.nortavel.setting.activity.UpdateActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Companies: moving personal data into a company project after accepting an invitation, the guide to create or
 * join a company, and the background services the start launches.
 */
public class CompanyTest extends AppTest {

    /**
     * Login passed to enterMain by the tests about a user without a company; the records these
     * tests seed for that user carry userId U1003.
     */
    private static final String WANGFANG = "wangfang@travel-app.example";

    /** The activity started last from anywhere in the app (services start theirs on the application). */
    private static String lastStarted() {
        // Peeking leaves the intent queued, so a later getNextStartedActivity or next(...) still
        // finds it. Asking the application's shadow rather than an activity's also catches starts
        // made by services.
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        // An empty string when nothing was started lets callers compare with equals without a null
        // check, so a waitUntil on it just keeps polling.
        return intent == null ? "" : intent.getComponent().getClassName();
    }

    /**
     * Without a current company, accepting an invitation leads through DataMigrateActivity. The
     * personal account record must end up carrying C300, its project and the staff id the server
     * created for the user, and the app must then switch its current company to C300.
     */
    @Test
    public void acceptingAnInvitationWithoutACompanyMovesThePersonalDataIntoAProject() {
        // The pending invitation (state 0) that the accept button answers; its staffPreId is the
        // one named in the message's url below, which is how the server finds it.
        server.store.array("mainInvitations").add(JsonParser.parseString("{\"staffPreId\": \"P3101\", \"companyId\": \"C300\","
                + " \"userId\": \"U1003\", \"staffUserName\": \"王芳\", \"staffUserDepartment\": \"设计部\", \"staffUserPost\": \"设计师\", \"state\": 0}"));
        // C300's only project, so the project step has a single choice to show.
        server.store.array("projects").add(JsonParser.parseString("{\"cpId\": \"P301\", \"companyId\": \"C300\", \"name\": \"西岭园区设计\","
                + " \"code\": \"PRJ-301\", \"enable\": true, \"startTime\": \"2026-01-01 00:00:00\", \"endTime\": \"2031-12-31 23:59:59\"}"));
        // Kept as a live reference: the server edits this same object, so the test can poll it for
        // the companyId it gains without querying the store again.
        JsonObject personal = JsonParser.parseString("{\"accountsId\": \"A9301\", \"userId\": \"U1003\", \"accountsType\": 13,"
                + " \"accountDate\": \"2026-12-01 08:40:00\", \"accountsSumMoney\": 35.0, \"currency\": \"CNY\"}").getAsJsonObject();
        server.store.array("accounts").add(personal);
        // a user of no company who has been here before goes on to the main screen without one
        PreferenceUtils.getInstance(app()).setFirstLogin(false);
        MainReplaceActivity main = enterMain(WANGFANG);
        // Precondition: no company is current before accepting, which is what sends the acceptance
        // into the migration rather than a direct join.
        assertEquals(null, PreferenceUtils.getInstance(app()).getCurrentCompany());

        // Built by Gson from JSON so its fields are set as a server message would be; it reaches
        // the detail screen as the serializable extra under delivery_entity.
        Message2 invitation = new com.google.gson.Gson().fromJson("{\"id\": \"M9301\", \"userId\": \"U1003\", \"type\": \"SYS_STAFF_INVITE\","
                + " \"title\": \"西岭设计有限公司邀请您加入\", \"text\": \"邀请您加入\", \"createTime\": \"2026-03-02 09:30:00\","
                + " \"url\": \"activity://staff.join.invite?staffPreId=P3101\", \"read\": false}", Message2.class);
        MessageDetailActivity detail = start(MessageDetailActivity.class, new Intent(main, MessageDetailActivity.class).putExtra("delivery_entity", invitation));
        click(detail, R.id.btn_message_accept);
        // The accept answer arrives asynchronously; waiting for a started activity keeps next from
        // running before the migration screen has been requested.
        waitUntil("the answer", () -> shadowOf(detail).peekNextStartedActivity() != null);
        DataMigrateActivity migrate = next(detail, DataMigrateActivity.class);
        click(migrate, R.id.iv_data_migrate);
        // one company and one project: the steps go on by themselves to the last one
        waitUntil("the project", () -> migrate.findViewById(R.id.tv_step_project) != null);
        assertTrue(shownTexts(migrate.findViewById(R.id.layout_replace)).contains("西岭园区设计"));
        menu(migrate, R.id.data_migrate_save);
        DataLoadingActivity loading = next(migrate, DataLoadingActivity.class);
        // The migration is a background request; the live record is polled until the server has
        // stamped it.
        waitUntil("the migration", () -> personal.has("companyId"));
        assertEquals("C300", personal.get("companyId").getAsString());
        assertEquals("P301", personal.get("projectId").getAsString());
        // The staff id written into the account must be that of the staff entry acceptance added
        // for U1003 to C300's staff list.
        assertEquals(Store.first(server.company("C300").getAsJsonArray("staffs"), "userId", "U1003").get("staffId"), personal.get("staffId"));
        String staffId = "\"staffId\":" + personal.get("staffId");
        // Counts occurrences by splitting the serialized companies on the exact key-value text.
        // With limit -1, trailing empty pieces are kept, so n occurrences always give n+1 pieces.
        // One occurrence, as in "a" + id + "b", splits into 2 pieces; minus 1 gives 1. So no other
        // staff in any company holds the same id.
        assertEquals(staffId + " is another staff's too", 1, server.store.array("companies").toString().split(staffId, -1).length - 1);
        // the screen shows the count for 2 s, then loads the company data
        waitUntil("the company data", () -> {
            // The main looper advances in 500 ms slices, so four polls cover the countdown.
            // runStartedServices lets the loading services queued in the meantime make their
            // requests.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            runStartedServices();
            return shadowOf(loading).peekNextStartedActivity() != null;
        });
        next(loading, MainReplaceActivity.class);
        // Once loading ends, the current company preference holds C300's company object, not only
        // its id.
        assertEquals("C300", PreferenceUtils.getInstance(app()).getCurrentCompany().getCompanyId());
    }

    /**
     * The data service compares the server's status dictionary with the status kept in preferences
     * and downloads the hotel cities when they differ.
     */
    @Test
    public void theHotelCitiesAreRefreshedWhenTheServersStatusChanges() {
        enterMain();
        // Services queued by the start do nothing until drained here.
        runStartedServices();
        JsonArray cities = server.store.object("booking-hotels").getAsJsonArray("cities");
        // The kept status takes the value the server's dictionary holds for hotel cities. It is
        // only stored after the download, so waiting on it means the cities are saved.
        waitUntil("the hotel cities", () -> "2026-12-01".equals(PreferenceUtils.getInstance(app()).getHotelCityStatus()));
        // Every city from the server becomes one row of the HotelCity table.
        assertEquals(cities.size(), DbManager.getSession().getHotelCityDao().count());
        String first = cities.get(0).getAsJsonObject().get("cityName").getAsString();
        // Querying by name shows the first city is stored once, not duplicated.
        assertEquals(1, DbManager.getSession().getHotelCityDao().queryBuilder()
                .where(com.nortavel.dao.HotelCityDao.Properties.CityName.eq(first)).count());

        // a dictionary that names no hotel-city status differs from the one kept too
        DbManager.getSession().getHotelCityDao().deleteAll();
        // With the rows deleted first, the count can only reach cities.size() again through a
        // fresh download.
        JsonArray status = server.store.object("dicts").getAsJsonArray("system_data_status");
        status.remove(Store.first(status, "dictName", "data_status_hotel_city"));
        // Starting DataService directly repeats the status check without restarting the app; its
        // work again waits for runStartedServices.
        app().startService(new Intent(app(), com.obdevo.nortavel.service.DataService.class));
        runStartedServices();
        waitUntil("the hotel cities again", () -> DbManager.getSession().getHotelCityDao().count() == cities.size());
    }

    /**
     * The home starts UpdateService, which reads the android_update key value and offers the
     * update by starting UpdateActivity with the value's description.
     */
    @Test
    public void theHomeOffersTheUpdateTheServerNames() {
        enterMain();
        // Set before the home is started again, so the check the new home queues reads this value.
        Store.first(server.store.array("keyValues"), "keyName", "android_update")
                .addProperty("value", "{\"version\": 4307, \"versionName\": \"4.3.7\", \"description\": \"修复已知问题\", \"url\": \"\"}");
        PreferenceUtils.getInstance(app()).setUpdateShowed(false);
        // Drains the activities queued by entering main, idling between takes, so lastStarted
        // later sees only what the update check starts.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A fresh home whose start queues its services again, the update check among them.
        start(MainReplaceActivity.class, new Intent(app(), MainReplaceActivity.class));
        Intent service;
        // Discards each queued service ahead of UpdateService, so runStartedServices starts with
        // the update check. The assertion fails if the queue empties before UpdateService appears.
        do {
            service = shadowOf(app()).peekNextStartedService();
            assertTrue("the home started no update check", service != null);
            if (!service.getComponent().getClassName().equals(UpdateService.class.getName())) {
                shadowOf(app()).getNextStartedService();
            }
        } while (!service.getComponent().getClassName().equals(UpdateService.class.getName()));
        runStartedServices();
        // lastStarted asks the application, because the service starts UpdateActivity there rather
        // than from an activity.
        waitUntil("the offer", () -> lastStarted().equals(UpdateActivity.class.getName()));
        UpdateActivity update = start(UpdateActivity.class, shadowOf(app()).getNextStartedActivity());
        assertTrue(shownTexts(update.getWindow().getDecorView()).contains("修复已知问题"));
    }

    @Test
    public void theGuideJoinsACompanyByItsCodeOrLeavesTheCreationToCustomerService() {
        // nothing in the code starts the guide; it is opened as its buttons imply: after the login of a user of no company
        PreferenceUtils.getInstance(app()).setFirstLogin(false);
        enterMain(WANGFANG);
        GuideHomeActivity guide = start(GuideHomeActivity.class, new Intent(app(), GuideHomeActivity.class));
        // tv_invoice_result_seller_addr is the guide's button that leads to JoinCompanyActivity,
        // as next checks.
        click(guide, R.id.tv_invoice_result_seller_addr);
        JoinCompanyActivity join = next(guide, JoinCompanyActivity.class);
        // An unknown code first: the search answers with a toast and the screen stays open for a
        // second try.
        type(join, R.id.et_join_company_code, "C999");
        click(join, R.id.btn_join_company_search);
        waitUntil("the search", () -> "没有找到该公司".equals(ShadowToast.getTextOfLatestToast()));
        type(join, R.id.et_join_company_code, "C300");
        click(join, R.id.btn_join_company_search);
        // A known code opens the staff form once the lookup answers.
        waitUntil("the company", () -> shadowOf(join).peekNextStartedActivity() != null);
        InputStaffInfoActivity staff = next(join, InputStaffInfoActivity.class);
        // The form comes prefilled with the found company's name and the user's name, so only
        // phone and department are typed.
        assertEquals("西岭设计有限公司", ((TextView) staff.findViewById(R.id.tv_input_staff_company)).getText().toString());
        assertEquals("王芳", ((TextView) staff.findViewById(R.id.et_input_staff_name)).getText().toString());
        type(staff, R.id.et_input_staff_phone, "13700137000");
        type(staff, R.id.et_input_staff_department, "设计部");
        menu(staff, R.id.simple_save);
        // Saving posts the join request and finishes the form. The request is then found among the
        // server's companyJoins by userId.
        waitUntil("the request", staff::isFinishing);
        JsonObject request = Store.first(server.store.array("companyJoins"), "userId", "U1003");
        assertEquals("C300", request.get("companyId").getAsString());
        assertEquals("设计部", request.get("staffUserDepartment").getAsString());
        assertEquals(DataLoadingActivity.class.getName(), shadowOf(staff).getNextStartedActivity().getComponent().getClassName());
        // After the request, DataLoadingActivity starts and both the join and the guide screens
        // finish, so back does not lead to them.
        assertTrue(join.isFinishing() && guide.isFinishing());

        // A second form from the same intent sends the same request again; the server refuses it
        // and the answer is a toast.
        InputStaffInfoActivity again = start(InputStaffInfoActivity.class, new Intent(staff.getIntent()));
        type(again, R.id.et_input_staff_phone, "13700137000");
        menu(again, R.id.simple_save);
        waitUntil("the refusal", () -> "您已是该公司员工".equals(ShadowToast.getTextOfLatestToast()));

        GuideHomeActivity guide2 = start(GuideHomeActivity.class, new Intent(app(), GuideHomeActivity.class));
        // tv_invoice_result_seller_tax_code is the guide's other button, leading to
        // CreateCompanyActivity. Its done button only starts data loading and finishes the guide;
        // nothing is sent to the server.
        click(guide2, R.id.tv_invoice_result_seller_tax_code);
        CreateCompanyActivity create = next(guide2, CreateCompanyActivity.class);
        click(create, R.id.btn_create_company_done);
        assertEquals(DataLoadingActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide2.isFinishing());
    }
}
