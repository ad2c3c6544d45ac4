/*
 * Fills the store with 30 copies of A1001, each newer than the last, then checks the two tabs of
 * the 申请 list: the three rows of the submitted tab, paging of the unsubmitted tab as the end of
 * the list is reached, and pull-to-refresh. copyOf deep-copies a stored application under a new
 * id, time and reason and appends it to the applications array.
 */
package com.obdevo.nortavel.apply;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.applyFor.fragment.ApplyForListFragment;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My travel applications, in the 申请 tab of the main screen. */
public class ApplyListTest extends ApplyScreens {

    /** Two tabs (未提交 / 已提交) of the current company's applications; a pull reloads, the end of the list loads more. */
    @Test
    public void listsMyApplicationsInTwoTabsWithRefreshAndMore() {
        // i from 0 to 29 gives times 10:10 to 10:39 and ids A90 to A929, so 出差29 is the newest
        // copy.
        for (int i = 0; i < 30; i++) {
            copyOf("A1001", "A9" + i, "2026-12-02 10:" + (10 + i) + ":00", "出差" + i);
        }
        MainReplaceActivity main = enterMain();
        List<ApplyForListFragment> tabs = openApplyTab(main);
        View unsubmitted = tabs.get(0).getView();
        View submitted = tabs.get(1).getView();

        List<String> sent = rowTexts(rows(submitted));
        // The submitted tab holds exactly three applications.
        assertEquals(3, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("项目实施") && sent.get(0).contains("广州项目上线支持"));
        assertTrue(String.join("/", sent), String.join("/", sent).contains("深圳技术交流会"));

        // a page holds 30, the newest first; the other company's application (A2001, the newest) is dropped
        RecyclerView list = rows(unsubmitted);
        assertEquals(29, list.getAdapter().getItemCount());
        assertTrue(rowTexts(list).get(0).contains("出差29"));
        assertFalse(String.join("/", rowTexts(list)).contains("南京客户调研"));
        // Scrolling far past the end triggers loading of the next page.
        list.scrollBy(0, 100000);
        // 31 rows: the 30 copies plus A1001, which as the oldest sits last at index 30.
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 31);
        assertTrue(rowTexts(list).get(30).contains("拜访上海客户"));

        // Dated after every copy, so it must be the first row after the reload.
        copyOf("A1001", "A9100", "2026-12-16 08:00:00", "新加的申请");
        pullToRefresh(unsubmitted.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common));
        // The reload starts again from one page, so 29 rows are back although more applications
        // are stored.
        waitUntil("the reload", () -> !refreshing(unsubmitted) && list.getAdapter().getItemCount() == 29);
        assertTrue(rowTexts(rows(unsubmitted)).get(0).contains("新加的申请"));
    }

    private void copyOf(String applyId, String newId, String createdAt, String txm) {
        // deepCopy keeps the edits below off A1001 itself.
        JsonObject copy = stored(applyId).deepCopy();
        copy.addProperty("applyId", newId);
        copy.addProperty("createdAt", createdAt);
        copy.addProperty("txm", txm);
        server.store.array("applications").add(copy);
    }
}
