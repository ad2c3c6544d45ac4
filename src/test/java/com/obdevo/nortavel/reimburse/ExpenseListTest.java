package com.obdevo.nortavel.reimburse;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace;
import com.obdevo.nortavel.reimburse.expense.ExpenseListFragment;
import com.obdevo.nortavel.reimburse.expense.ReimburseViewPagerFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My expense reports, in the 报销 tab of the main screen. */
public class ExpenseListTest extends ReimburseScreens {

    /** 未提交 / 已提交 tabs, newest first, 30 a page; the end of the list loads more, a pull reloads, a tap opens one. */
    @Test
    public void listsMyReportsInTwoTabsWithRefreshAndMore() {
        JsonObject otherCompany = report("南湖的报销", -1);
        otherCompany.addProperty("companyId", "C200");
        JsonObject oldest = report("最早的报销", -1);
        account("A5001", 120.5, false, oldest);
        account("A5002", 80, true, oldest);
        for (int i = 0; i < 30; i++) {
            report("报销" + i, -1);
        }
        report("审批中的报销", 0);
        report("已通过的报销", 1);

        MainReplaceActivity main = enterMain();
        List<View> tabs = openReimburseTab(main);
        RecyclerView unsubmitted = rows(tabs.get(0));
        RecyclerView submitted = rows(tabs.get(1));

        List<String> sent = rowTexts(submitted);
        assertEquals(2, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("已通过的报销") && sent.get(0).contains("华东客户拓展"));

        assertEquals(30, unsubmitted.getAdapter().getItemCount());
        assertTrue(rowTexts(unsubmitted).get(0).contains("报销29"));
        scrollToEnd(unsubmitted);
        waitUntil("the second page", () -> unsubmitted.getAdapter().getItemCount() == 31);
        // the other company's report is dropped; the oldest one's sum is worked out by the server from its entries
        String last = rowTexts(unsubmitted).get(30);
        assertTrue(last, last.contains("最早的报销") && last.contains("¥200.50"));
        assertFalse(String.join("/", rowTexts(unsubmitted)).contains("南湖的报销"));

        report("新建的报销", -1);
        pullToRefresh(tabs.get(0).findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common));
        waitUntil("the reload", () -> !refreshing(tabs.get(0)) && rowTexts(rows(tabs.get(0))).get(0).contains("新建的报销"));
        assertEquals(30, unsubmitted.getAdapter().getItemCount());
        // after the reload the end of the list asks for the second page again, not a later one
        scrollToEnd(unsubmitted);
        waitUntil("the second page after the reload", () -> unsubmitted.getAdapter().getItemCount() == 32);

        tapRow(rows(tabs.get(0)), "新建的报销", 0);
        ReimburseDetailActivityReplace detail = loaded(next(main, ReimburseDetailActivityReplace.class));
        assertEquals("新建的报销", pager(detail).getReimburse().getReimburseName());
    }

    /** A user's swipe from the top of the list to its end. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        laidOut(list).scrollBy(0, 100000);
        idle();
    }

    /** The 报销 tab of the main screen, with both lists loaded: 未提交 first. */
    static List<View> openReimburseTab(MainReplaceActivity main) {
        click(main, R.id.btn_reimburse);
        List<ExpenseListFragment> lists = new ArrayList<>();
        waitUntil("both report lists", () -> {
            lists.clear();
            for (Fragment fragment : pages(main, ReimburseViewPagerFragment.class)) {
                if (fragment instanceof ExpenseListFragment && fragment.getView() != null) {
                    lists.add((ExpenseListFragment) fragment);
                }
            }
            return lists.size() == 2 && !refreshing(lists.get(0).getView()) && !refreshing(lists.get(1).getView());
        });
        lists.sort((a, b) -> Boolean.compare(a.getArguments().getBoolean("simple_data"), b.getArguments().getBoolean("simple_data")));
        List<View> views = new ArrayList<>();
        for (ExpenseListFragment list : lists) {
            views.add(list.getView());
        }
        return views;
    }
}
