package com.obdevo.nortavel.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.activity.ApplyForListActivity;
import com.obdevo.nortavel.check.activitiy.CheckActivity;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.message.activity.MessageCenterActivity;
import com.obdevo.nortavel.message.activity.MessageDetailActivity;
import com.obdevo.nortavel.message.entity.Message2;
import com.obdevo.nortavel.reimburse.activity.ReimburseViewPageFragmentActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.web.SimpleWebPageActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message center reached from the home tab: the list, the detail, invitations and the "see" links.
 */
public class MessageTest extends AppTest {

    /**
     * Set by openCenter and read by dotShown, so it is null until a test has opened the center.
     */
    private MainReplaceActivity main;

    /** A message the server holds for zhangwei. */
    private void message(String id, String type, String title, String url, String createTime) {
        // The body text is the title plus a full stop. Each message starts unread and belongs to
        // U1001.
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("userId", "U1001");
        message.addProperty("type", type);
        message.addProperty("title", title);
        message.addProperty("text", title + "。");
        message.addProperty("url", url);
        message.addProperty("createTime", createTime);
        message.addProperty("read", false);
        server.store.array("messages").add(message);
    }

    private ActivityController<MessageCenterActivity> openCenter() {
        main = enterMain();
        ImageView icon = main.findViewById(R.id.layout_replace_home).findViewById(R.id.iv_message_center);
        // The home must show unread messages before the center is opened, so the later checks
        // start from a known state.
        waitUntil("the unread dot", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_main_message_dot_collapsed);
        click(icon);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), intent.getComponent().getClassName());
        // Built through a controller rather than start, so a test can pause and resume the same
        // center later.
        ActivityController<MessageCenterActivity> center = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup();
        idle();
        return center;
    }

    private static View row(MessageCenterActivity center, String title) {
        // LoadMoreRecyclerView wraps the list. Only laid-out rows are searched, and the failure
        // message lists what is shown.
        RecyclerView list = ((com.obdevo.nortavel.view.LoadMoreRecyclerView) center.findViewById(R.id.rv_refresh_common)).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no message " + title + " in " + shownTexts(list));
    }

    private static MessageDetailActivity open(MessageCenterActivity center, String title) {
        click(row(center, title));
        return next(center, MessageDetailActivity.class);
    }

    /** Whether a home tab, opened again, shows the unread dot (after its own look for new messages). */
    private boolean dotShown(MainReplaceActivity main) {
        // The count before the click is the baseline. Waiting for a larger count ensures the icon
        // reflects the new answer, not the previous one.
        long asked = server.requests().stream().filter("GET /v3/user/message"::equals).count();
        click(main, R.id.btn_home);
        waitUntil("the home's look for messages", () -> server.requests().stream().filter("GET /v3/user/message"::equals).count() > asked);
        ImageView icon = main.findViewById(R.id.layout_replace_home).findViewById(R.id.iv_message_center);
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_main_message_dot_collapsed;
    }

    @Test
    public void theCenterListsTheServersMessagesAndKeepsReadMarksLocally() {
        ActivityController<MessageCenterActivity> controller = openCenter();
        MessageCenterActivity center = controller.get();
        List<String> shown = shownTexts(center.findViewById(R.id.rv_refresh_common));
        int mine = Store.where(server.store.array("messages"), "userId", "U1001").size();
        for (JsonObject message : Store.where(server.store.array("messages"), "userId", "U1001")) {
            assertTrue(shown.contains(message.get("title").getAsString()));
        }
        assertFalse(shown.contains("新的报销单待审批"));
        // Opening the center has already marked every cached message read, which is why the dot is
        // gone.
        for (Message2 message : CacheDatabaseHelper.getInstance(app()).getMessages()) {
            assertTrue(message.getTitle(), message.isRead());
        }
        assertFalse(dotShown(main));

        // a new message arrives: the center shows it unread when it comes back, and so does the home dot
        message("M9001", "SYS_NOTICE", "系统维护通知", null, "2026-03-03 08:00:00");
        // Pause and resume of the same controller make the center load again. The new message is
        // the only unread one, and the cache grows by one.
        controller.pause().resume();
        waitUntil("the new message", () -> shownTexts(center.findViewById(R.id.rv_refresh_common)).contains("系统维护通知"));
        ImageView icon = row(center, "系统维护通知").findViewById(R.id.iv_avatar);
        assertEquals(R.drawable.system_message_unread, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(mine + 1, CacheDatabaseHelper.getInstance(app()).getMessages().size());
        assertEquals(1, CacheDatabaseHelper.getInstance(app()).countUnreadMessages());
        assertTrue(dotShown(main));

        // opened again, the center marks what it keeps read
        Robolectric.buildActivity(MessageCenterActivity.class).setup();
        assertEquals(0, CacheDatabaseHelper.getInstance(app()).countUnreadMessages());
        assertFalse(dotShown(main));
    }

    @Test
    public void theDetailShowsTheTextOrTheMarkdownAsHtml() {
        MessageCenterActivity center = openCenter().get();

        // A plain message shows its text and hides the markdown WebView; its button reads 去看看.
        MessageDetailActivity text = open(center, "出差申请已审批");
        assertEquals("出差申请已审批", text.getTitle().toString());
        assertEquals("李娜已通过您的出差申请", ((TextView) text.findViewById(R.id.tv_message_third)).getText().toString());
        assertEquals(View.GONE, text.findViewById(R.id.markdown).getVisibility());
        assertEquals("去看看", ((TextView) text.findViewById(R.id.btn_message_see)).getText().toString());

        MessageDetailActivity markdown = open(center, "差旅政策更新");
        WebView page = markdown.findViewById(R.id.markdown);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, markdown.findViewById(R.id.layout_message_content).getVisibility());
        // getLastLoadData returns the HTML passed to loadData. A heading and a list item with bold
        // text show that the markdown was converted.
        String html = shadowOf(page).getLastLoadData().data;
        assertTrue(html, html.contains("<h1>差旅政策更新</h1>") && html.contains("<li><strong>一线城市</strong>住宿标准上调</li>"));
    }

    @Test
    public void aMessageWithoutATypeIsListedAndOpened() {
        // The type is null, yet the message must still be listed, and see opens
        // SimpleWebPageActivity.
        message("M9005", null, "无类型通知", "https://www.travel-app.example/news/2026-03", "2026-03-02 10:00:00");
        MessageDetailActivity detail = open(openCenter().get(), "无类型通知");
        assertEquals("无类型通知", detail.getTitle().toString());
        click(detail, R.id.btn_message_see);
        assertEquals(SimpleWebPageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInvitationIsRefusedOrAcceptedThroughTheServer() {
        // A copy of the first invitation under another staffPreId; the message's url names P3002,
        // so refusing answers the copy and not the original.
        JsonObject invitation = server.store.array("mainInvitations").get(0).getAsJsonObject().deepCopy();
        invitation.addProperty("staffPreId", "P3002");
        server.store.array("mainInvitations").add(invitation);
        message("M9002", "SYS_STAFF_INVITE", "再次邀请您加入", "activity://staff.join.invite?staffPreId=P3002", "2026-03-02 10:00:00");
        MessageCenterActivity center = openCenter().get();

        MessageDetailActivity refuse = open(center, "再次邀请您加入");
        // Invitations hide the see button and offer accept and reject instead.
        assertEquals(View.GONE, refuse.findViewById(R.id.btn_message_see).getVisibility());
        click(refuse, R.id.btn_message_reject);
        waitUntil("the refusal", refuse::isFinishing);
        // Refusing sets state 2 on the server's record and finishes the detail.
        assertEquals(2, invitation.get("state").getAsInt());

        MessageDetailActivity accept = open(center, "西岭设计有限公司邀请您加入");
        click(accept, R.id.btn_message_accept);
        // With a company already current, acceptance joins directly with a toast, and the staff
        // entry takes the invitation's department.
        waitUntil("the answer", () -> "已加入公司".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject company = server.company("C300");
        assertEquals("设计部", Store.first(company.getAsJsonArray("staffs"), "userId", "U1001").get("staffUserDepartment").getAsString());
        // the home tab hears of it and reloads the companies
        waitUntil("the companies", () -> PreferenceUtils.getInstance(app()).getCompany("C300") != null);
        // The detail stays open after accepting, so the same invitation can be answered again; the
        // server then reports it as no longer valid.
        assertFalse(accept.isFinishing());

        click(accept, R.id.btn_message_accept);
        waitUntil("the second answer", () -> "邀请已失效".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void seeOpensTheApplicationsTheExpenseReportsTheApprovalsOrTheWebPage() {
        message("M9003", "REPLY_REIMBURSE", "报销单已审批", "activity://reimburse", "2026-03-02 10:00:00");
        message("M9004", "SUBMIT_APPLY_TRAVEL", "新的出差申请待审批", "activity://check", "2026-03-02 10:01:00");
        MessageCenterActivity center = openCenter().get();

        // Each case holds the message title, the activity see must start, and the sticky event
        // expected. In the null case, no event is posted for a message with a link and no type.
        String[][] cases = {{"出差申请已审批", ApplyForListActivity.class.getName(), "REPLY_APPLY_TRAVEL"},
                {"报销单已审批", ReimburseViewPageFragmentActivity.class.getName(), "REPLY_REIMBURSE"},
                {"新的出差申请待审批", CheckActivity.class.getName(), "SUBMIT_APPLY_TRAVEL"},
                {"差旅政策更新", SimpleWebPageActivity.class.getName(), null}};
        for (String[] each : cases) {
            MessageDetailActivity detail = open(center, each[0]);
            click(detail, R.id.btn_message_see);
            Intent target = shadowOf(detail).getNextStartedActivity();
            assertEquals(each[0], each[1], target.getComponent().getClassName());
            // the screen opened learns the message type from a sticky event
            assertEquals(each[0], each[2], EventBus.getDefault().removeStickyEvent(String.class));
            // only the replies leave the message open
            assertEquals(each[0], each[2] == null || !each[2].startsWith("REPLY"), detail.isFinishing());
            if (each[2] == null) {
                // For the web case, the page is started from the sent intent and must load the
                // message's url in its WebView.
                SimpleWebPageActivity web = start(SimpleWebPageActivity.class, target);
                assertEquals("https://www.travel-app.example/news/2026-03", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
            }
        }
    }
}
