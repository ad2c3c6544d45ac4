package com.obdevo.nortavel.home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.applyFor.activity.ApplyForDetailActivity;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.ApprovalSummary;
import com.obdevo.nortavel.booking.activity.BookingActivity;
import com.obdevo.nortavel.booking.activity.h5Booking.GaoDeCarActivity;
import com.obdevo.nortavel.check.activitiy.CheckActivity;
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity;
import com.obdevo.nortavel.main.EnterGaodeCarActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.main.adapter.BannerAdapter;
import com.obdevo.nortavel.main.home.HomeFragment;
import com.obdevo.nortavel.message.activity.MessageCenterActivity;
import com.obdevo.nortavel.order.TimeoutOrderActivity;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.toolkit.activity.ToolkitActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.web.JsWebPagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: its dashboard, the company switch, the cards and the quick entries.
 */
public class HomeTest extends AppTest {

    /** An application in the shape of the stand-in server's applications; with a target, its approval step waits for that staff. */
    private void application(String id, String company, String staffId, int state, String updatedAt, String target, String actionType) {
        // A fixed base in epoch milliseconds with empty travellers and processes; only the fields
        // that vary per call are set below.
        JsonObject apply = JsonParser.parseString("{\"documentType\": \"APPLY_TRAVEL\", \"applyStartDate\": 1772352000000,"
                + " \"applyEndDate\": 1772697600000, \"applyMoney\": 3000, \"travellers\": [], \"applyProcesses\": []}").getAsJsonObject();
        apply.addProperty("applyId", id);
        apply.addProperty("companyId", company);
        apply.addProperty("staffId", staffId);
        // Only two users are mapped: S1002 belongs to U1002, and every other staff id, those of
        // C200 included, is attributed to U1001.
        apply.addProperty("userId", staffId.equals("S1002") ? "U1002" : "U1001");
        apply.addProperty("approvalState", state);
        apply.addProperty("actionType", actionType);
        apply.addProperty("createdAt", updatedAt);
        apply.addProperty("updatedAt", updatedAt);
        // With a target, a pending step (state 0) is added whose approvalId is "AP-" plus the
        // document id, e.g. AP-A1. This step is what puts A1 into the to-do card of S1001.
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
    }

    /** An expense report of zhangwei, in the stand-in server's shape. */
    private void reimburse(String id, String company, String staffId, int state, String updatedAt, String actionType) {
        // The amount 1280.5 is what the card shows as ¥1280.50.
        JsonObject report = JsonParser.parseString("{\"documentType\": \"REIMBURSE_TRAVEL\", \"reimburseMoney\": 1280.5,"
                + " \"approvalProcesses\": [], \"userId\": \"U1001\"}").getAsJsonObject();
        report.addProperty("reimburseId", id);
        // The number is derived from the id, e.g. NO-R1.
        report.addProperty("reimburseNum", "NO-" + id);
        report.addProperty("companyId", company);
        report.addProperty("staffId", staffId);
        report.addProperty("approvalState", state);
        report.addProperty("actionType", actionType);
        report.addProperty("createdAt", updatedAt);
        report.addProperty("updatedAt", updatedAt);
        server.store.array("reimburses").add(report);
    }

    private static HomeFragment home(MainReplaceActivity main) {
        // Found by its container id, so the fragment must already be attached when a helper is
        // called.
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_replace_home);
    }

    private static View view(MainReplaceActivity main, int id) {
        return home(main).getView().findViewById(id);
    }

    private static List<String> texts(MainReplaceActivity main, int id) {
        return shownTexts(view(main, id));
    }

    /** The row of a home card's list at the adapter position (0 is the card's header). */
    private static View row(MainReplaceActivity main, int list, int position) {
        // Only rows currently laid out have a view holder; a position outside them yields null and
        // the call fails.
        return ((RecyclerView) view(main, list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a view of the home tab; returns what it started. */
    private static Intent clickHome(MainReplaceActivity main, View view) {
        click(view);
        // getNextStartedActivity removes the intent it returns, so successive clicks each see only
        // their own start.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A1 awaits S1001's approval, A2 is the user's own with a step waiting on S1002, A3 belongs to
     * C200 with no step, and R1 is the user's expense report in C100. The wait requires both
     * cards, not just the first to fill.
     */
    private MainReplaceActivity homeWithCards() {
        application("A1", "C100", "S1002", 0, "2026-03-01 09:00:00", "S1001", "北京客户拜访");
        application("A2", "C100", "S1001", 0, "2026-03-02 10:00:00", "S1002", "深圳项目实施");
        application("A3", "C200", "S2001", 0, "2026-03-02 11:00:00", null, "南湖年度咨询");
        reimburse("R1", "C100", "S1001", 1, "2026-03-01 12:00:00", "上海出差报销");
        MainReplaceActivity main = enterMain();
        waitUntil("the cards", () -> view(main, R.id.card_todo_fragment_main).getVisibility() == View.VISIBLE
                && texts(main, R.id.card_check_fragment_main).contains("上海出差报销"));
        return main;
    }

    @Test
    public void dashboardShowsTheCurrentCompanysDataAndReloadsOnPullDown() {
        MainReplaceActivity main = homeWithCards();

        // The count is 1 because only A1 waits on the logged-in staff; A2 waits on someone else.
        // The name checked is that of A1's applicant.
        assertTrue(texts(main, R.id.card_todo_fragment_main).containsAll(Arrays.asList("待办审批(1)", "北京客户拜访", "李娜")));
        List<String> mine = texts(main, R.id.card_check_fragment_main);
        // The user's own card holds A2 and R1 of the current company C100, not A3 of C200.
        assertTrue(mine.containsAll(Arrays.asList("深圳项目实施", "上海出差报销", "¥1280.50")));
        assertFalse(mine.contains("南湖年度咨询"));
        // For C100, all four booking entries are shown.
        for (int id : new int[]{R.id.tv_plane_booking, R.id.tv_train_booking, R.id.tv_hotel_booking, R.id.tv_car_booking}) {
            assertEquals(View.VISIBLE, view(main, id).getVisibility());
        }
        ImageView dot = (ImageView) view(main, R.id.iv_message_center);
        PreferenceUtils prefs = PreferenceUtils.getInstance(app());
        // One wait covers several loads that finish independently: the unread dot drawable, the
        // banner adapter, and the account types and C100 pay accounts cached in preferences.
        waitUntil("the dot, the banners and the caches", () -> shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.icon_main_message_dot_collapsed
                && ((ViewPager) view(main, R.id.vp_notice)).getAdapter() != null
                && prefs.getAccountsType() != null && !prefs.getAccountsType().isEmpty() && prefs.getPayAccount("C100") != null);
        assertEquals(3, ((BannerAdapter) ((ViewPager) view(main, R.id.vp_notice)).getAdapter()).getBannerCount());
        assertTrue(texts(main, R.id.layout_main_notice).contains("三月起执行新的差旅标准"));
        // The caches mirror the server: every account type, and only the pay accounts of C100.
        assertEquals(server.store.array("accountTypes").size(), prefs.getAccountsType().size());
        assertEquals(Store.where(server.store.array("accountPayAccounts"), "companyId", "C100").size(), prefs.getPayAccount("C100").size());

        // pull down: what reached the server since shows
        application("A4", "C100", "S1002", 0, "2026-03-03 08:00:00", "S1001", "广州展会");
        pullToRefresh(home(main).getView().findViewById(R.id.sr_main));
        waitUntil("the new approval", () -> texts(main, R.id.card_todo_fragment_main).contains("待办审批(2)"));
        assertTrue(texts(main, R.id.card_todo_fragment_main).contains("广州展会"));
    }

    @Test
    public void switchingTheCompanyFromTheTitleReloadsTheDashboardForIt() {
        MainReplaceActivity main = homeWithCards();
        TextView title = (TextView) view(main, R.id.tv_title);
        assertEquals("北辰科技有限公司", title.getText().toString());
        click(title);
        // The company picker is a popup window outside the activity's view tree.
        // WindowManagerGlobal keeps each added root view in its private mViews list, so the last
        // entry is the newest window.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView companies = find(windows.get(windows.size() - 1), ListView.class);
        // Row 1 of the picker is C200, and performItemClick with position 1 selects it.
        assertEquals("南湖咨询有限公司", ((TextView) companies.getAdapter().getView(1, null, companies)).getText().toString());
        companies.performItemClick(companies.getChildAt(1), 1, 1);
        idle();

        // The current company id changes right after the pick, before the dashboard has reloaded.
        assertEquals("C200", PreferenceUtils.getInstance(app()).getCurrentCompanyId());
        // Both conditions come from C200's reload: its car entry and its own card showing A3.
        waitUntil("C200's entries", () -> view(main, R.id.tv_car_booking).getVisibility() == View.VISIBLE
                && texts(main, R.id.card_check_fragment_main).contains("南湖年度咨询"));
        assertEquals("南湖咨询有限公司", ((TextView) view(main, R.id.tv_title)).getText().toString());
        // For C200, the plane and train entries and the to-do card are hidden.
        assertEquals(View.GONE, view(main, R.id.tv_plane_booking).getVisibility());
        assertEquals(View.GONE, view(main, R.id.tv_train_booking).getVisibility());
        assertEquals(View.GONE, view(main, R.id.card_todo_fragment_main).getVisibility());
        assertFalse(texts(main, R.id.card_check_fragment_main).contains("深圳项目实施"));
    }

    /**
     * Only laid-out children are searched; matching on text avoids depending on the order of rows
     * in the card.
     */
    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void cardsOpenTheApprovalTheOwnDocumentOrTheApprovalsScreen() {
        MainReplaceActivity main = homeWithCards();

        // Row 1 is the first to-do item, below the header. It opens the approval with start_type 5
        // and the summary under delivery_entity_check.
        Intent approval = clickHome(main, row(main, R.id.rv_todo_fragment_main, 1));
        assertEquals(ApplyForDetailActivity.class.getName(), approval.getComponent().getClassName());
        assertEquals(5, approval.getIntExtra("start_type", -1));
        assertEquals("A1", ((ApprovalSummary) approval.getSerializableExtra("delivery_entity_check")).getDocumentId());

        RecyclerView own = (RecyclerView) view(main, R.id.rv_check_fragment_main);
        // The user's own documents open by kind: the report opens ReimburseDetailActivityReplace
        // with start_type 2, the application opens ApplyForDetailActivity with its
        // ApplyForDocument.
        Intent opened = clickHome(main, rowShowing(own, "上海出差报销"));
        assertEquals(ReimburseDetailActivityReplace.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("start_type", -1));
        assertEquals("R1", ((Reimburse) opened.getSerializableExtra("delivery_entity")).getReimburseId());
        opened = clickHome(main, rowShowing(own, "深圳项目实施"));
        assertEquals(ApplyForDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("A2", ((ApplyForDocument) opened.getSerializableExtra("delivery_entity")).getApplyId());

        // the list was loaded for C100; with another current company its documents are refused
        PreferenceUtils.getInstance(app()).setCurrentCompanyId("C200");
        // Only the preference changed, so the rows still belong to C100. The click compares them
        // with the current id, shows a toast and starts nothing, hence null.
        assertNull(clickHome(main, rowShowing(own, "上海出差报销")));
        assertEquals("不是当前公司的报销单", ShadowToast.getTextOfLatestToast());

        // The header's tv_item_main_money opens CheckActivity and turns the check filter
        // preference on.
        Intent more = clickHome(main, row(main, R.id.rv_todo_fragment_main, 0).findViewById(R.id.tv_item_main_money));
        assertEquals(CheckActivity.class.getName(), more.getComponent().getClassName());
        assertTrue(PreferenceUtils.getInstance(app()).isCheckFilter());
    }

    @Test
    public void quickEntriesStartTheirScreens() {
        MainReplaceActivity main = enterMain();
        waitUntil("the booking entries", () -> view(main, R.id.tv_car_booking).getVisibility() == View.VISIBLE);

        assertEquals(AccountCalculatorActivityReplace.class.getName(), clickHome(main, view(main, R.id.tv_top_account_fragment_main)).getComponent().getClassName());
        Intent expense = clickHome(main, view(main, R.id.tv_top_expense_fragment_main));
        assertEquals(ProjectSearchActivity.class.getName(), expense.getComponent().getClassName());
        assertEquals(1, expense.getIntExtra("start_type", -1));
        assertEquals(ToolkitActivity.class.getName(), clickHome(main, view(main, R.id.tv_top_toolkit_fragment_main)).getComponent().getClassName());
        assertEquals(MessageCenterActivity.class.getName(), clickHome(main, view(main, R.id.iv_message_center)).getComponent().getClassName());

        // Expected types come from Order's constants, so the test does not hard-code their values.
        int[][] bookings = {{R.id.tv_plane_booking, Order.Companion.getTYPE_PLANE()}, {R.id.tv_hotel_booking, Order.Companion.getTYPE_HOTEL()},
                {R.id.tv_car_booking, Order.Companion.getTYPE_TAXI()}};
        for (int[] booking : bookings) {
            Intent intent = clickHome(main, view(main, booking[0]));
            assertEquals(BookingActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(booking[1], intent.getIntExtra("BOOKING_TYPE", -1));
        }
        // train: refused in the 12306 night window (23:31-05:59 Beijing time), else booked
        boolean night = home(main).isNightTime();
        Intent train = clickHome(main, view(main, R.id.tv_train_booking));
        if (night) {
            assertNull(train);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("北京时间23:30-06:00为12306系统维护时间"));
        } else {
            assertEquals(Order.Companion.getTYPE_TRAIN(), train.getIntExtra("BOOKING_TYPE", -1));
        }
    }

    @Test
    public void theTaxiPageOpensAmapPagesFromItsTabsAndTypedAddress() {
        MainReplaceActivity main = enterMain();
        Intent intent = clickHome(main, view(main, R.id.tv_gaodecar));
        // The taxi page is built from the intent the home started, with its extras as sent.
        EnterGaodeCarActivity taxi = start(EnterGaodeCarActivity.class, intent);
        assertEquals("高德打车", taxi.getActionBar().getTitle());
        TabLayout tabs = taxi.findViewById(R.id.tab_layout);

        // Main looper time is advanced before each tab selection. Tab 1 starts GaoDeCarActivity
        // with a fixed COMMON_URL.
        idleFor600();
        tabs.getTabAt(1).select();
        Intent page = shadowOf(taxi).getNextStartedActivity();
        assertEquals(GaoDeCarActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://dache.amap.com/doctor#/", page.getStringExtra("COMMON_URL"));

        idleFor600();
        tabs.getTabAt(2).select();
        // Tab 2 starts nothing and shows an empty address field. The typed address is trimmed of
        // its spaces before it is passed on.
        assertEquals("", ((TextView) taxi.findViewById(R.id.et_url)).getText().toString());
        type(taxi, R.id.et_url, " https://dache.amap.com/sscl#/order ");
        click(find(taxi.getWindow().getDecorView(), android.widget.Button.class));
        assertEquals("https://dache.amap.com/sscl#/order", shadowOf(taxi).getNextStartedActivity().getStringExtra("COMMON_URL"));
    }

    private static void idleFor600() {
        // Advances the main looper clock by 600 ms, running every delayed post due by then.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    @Test
    public void aBannerOpensItsPageOrTheOverdueOrders() {
        MainReplaceActivity main = enterMain();
        waitUntil("the banners", () -> texts(main, R.id.layout_main_notice).contains("三月起执行新的差旅标准"));
        ViewPager pager = (ViewPager) view(main, R.id.vp_notice);

        // A banner with a link opens JsWebPagerActivity with that link; the overdue-orders banner
        // opens TimeoutOrderActivity.
        Intent page = clickHome(main, bannerShowing(pager, "三月起执行新的差旅标准"));
        assertEquals(JsWebPagerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.travel-app.example/news/2026-03", page.getStringExtra("COMMON_URL"));

        Intent orders = clickHome(main, bannerShowing(pager, "您有超时未报销的订单，请尽快处理"));
        assertEquals(TimeoutOrderActivity.class.getName(), orders.getComponent().getClassName());
    }

    private static View bannerShowing(ViewPager pager, String text) {
        // Searches only the pages the ViewPager has created as children; if none shows the text,
        // an AssertionError names it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (shownTexts(pager.getChildAt(i)).contains(text)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page shows " + text);
    }
}
