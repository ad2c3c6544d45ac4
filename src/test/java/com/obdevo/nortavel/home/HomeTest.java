package com.obdevo.nortavel.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.main.adapter.BannerAdapter;
import com.obdevo.nortavel.main.home.HomeFragment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: its dashboard, the company switch, the cards and the quick entries.
 */
public class HomeTest extends AppTest {

    /** A document of issue 4's shape (an application) in the state given, with an open approval step for target. */
    private JsonObject application(String id, String company, String staffId, String userId, int state, String updatedAt, String target) {
        JsonObject apply = JsonParser.parseString("{\"documentType\": \"APPLY_TRAVEL\", \"actionType\": \"北京客户拜访\","
                + " \"applyStartDate\": 1772352000000, \"applyEndDate\": 1772697600000, \"applyMoney\": 3000,"
                + " \"travellers\": [], \"applyProcesses\": []}").getAsJsonObject();
        apply.addProperty("applyId", id);
        apply.addProperty("companyId", company);
        apply.addProperty("staffId", staffId);
        apply.addProperty("userId", userId);
        apply.addProperty("approvalState", state);
        apply.addProperty("createdAt", updatedAt);
        apply.addProperty("updatedAt", updatedAt);
        if (target != null) {
            JsonObject step = new JsonObject();
            step.addProperty("approvalId", "AP-" + id);
            step.addProperty("documentId", id);
            step.addProperty("target", target);
            step.addProperty("state", 0);
            step.addProperty("startTime", updatedAt);
            apply.getAsJsonArray("applyProcesses").add(step);
        }
        server.store.array("applications").add(apply);
        return apply;
    }

    /** An expense report of issue 5's shape. */
    private JsonObject reimburse(String id, String company, String staffId, int state, String updatedAt) {
        JsonObject report = JsonParser.parseString("{\"documentType\": \"REIMBURSE_TRAVEL\", \"actionType\": \"上海出差报销\","
                + " \"reimburseMoney\": 1280.5, \"approvalProcesses\": []}").getAsJsonObject();
        report.addProperty("reimburseId", id);
        report.addProperty("reimburseNum", "NO-" + id);
        report.addProperty("companyId", company);
        report.addProperty("staffId", staffId);
        report.addProperty("userId", "U1001");
        report.addProperty("approvalState", state);
        report.addProperty("createdAt", updatedAt);
        report.addProperty("updatedAt", updatedAt);
        server.store.array("reimburses").add(report);
        return report;
    }

    private static HomeFragment home(MainReplaceActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_replace_home);
    }

    private static List<String> texts(MainReplaceActivity main, int id) {
        return shownTexts(main.findViewById(id));
    }

    private static int visible(MainReplaceActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void dashboardShowsTheCurrentCompanysMessagesEntriesCardsAndBanners() throws Exception {
        application("A1", "C100", "S1002", "U1002", 0, "2026-03-01 09:00:00", "S1001");
        application("A2", "C100", "S1001", "U1001", 0, "2026-03-02 10:00:00", "S1002");
        application("A3", "C200", "S2001", "U1001", 0, "2026-03-02 11:00:00", null);
        reimburse("R1", "C100", "S1001", 1, "2026-03-01 12:00:00");

        MainReplaceActivity main = enterMain();
        waitUntil("the cards", () -> visible(main, R.id.card_todo_fragment_main) == View.VISIBLE
                && visible(main, R.id.card_check_fragment_main) == View.VISIBLE);
        System.out.println("== home: " + shownTexts(main.getWindow().getDecorView()));

        assertTrue(texts(main, R.id.card_todo_fragment_main).containsAll(java.util.Arrays.asList("待办审批(1)", "北京客户拜访")));
        assertTrue(texts(main, R.id.card_check_fragment_main).contains("我的单据(2)"));
        assertEquals(View.VISIBLE, visible(main, R.id.tv_plane_booking));
        assertEquals(View.VISIBLE, visible(main, R.id.tv_train_booking));
        assertEquals(View.VISIBLE, visible(main, R.id.tv_hotel_booking));
        assertEquals(View.GONE, visible(main, R.id.tv_car_booking));
        ImageView dot = main.findViewById(R.id.iv_message_center);
        assertEquals(R.drawable.icon_main_message_dot_collapsed, shadowOf(dot.getDrawable()).getCreatedFromResId());
        assertEquals(3, ((BannerAdapter) ((ViewPager) main.findViewById(R.id.vp_notice)).getAdapter()).getBannerCount());
    }
}
