/*
 * Shows one message passed in the "delivery_entity" extra and offers actions based on its URL and
 * type. On creation it picks the icon, marks the message read in the local database, and renders
 * either plain title and text or its markdown as HTML in a WebView. An invitation URL shows accept
 * and reject buttons, which send a join answer through NetUtils. Any other URL shows a single see
 * button that opens a list, the check screen or a web page, depending on the type and URL. Before
 * it opens a list or the check screen, the type is posted as a sticky EventBus event.
 */
package com.obdevo.nortavel.message.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.activity.ApplyForListActivity;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.check.activitiy.CheckActivity;
import com.obdevo.nortavel.dataMigrate.DataMigrateActivity;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.message.entity.Message2;
import com.obdevo.nortavel.message.event.MessageEvent;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.reimburse.activity.ReimburseViewPageFragmentActivity;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.web.SimpleWebPageActivity;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.greenrobot.eventbus.EventBus;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
    private Message2 message;
    /**
     * Set only for invitation URLs. joinCompany sends it, and only the accept and reject buttons
     * shown in that case call joinCompany.
     */
    private String staffPreId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        // The message must be present, as the code below reads it without a null check.
        message = (Message2) getIntent().getSerializableExtra("delivery_entity");

        WebView markdownView = (WebView) findViewById(R.id.markdown);
        View contentLayout = findViewById(R.id.layout_message_content);

        ImageView messageIcon = (ImageView) findViewById(R.id.iv_message);
        TextView messageThirdText = (TextView) findViewById(R.id.tv_message_third);

        Button acceptButton = (Button) findViewById(R.id.btn_message_accept);
        Button rejectButton = (Button) findViewById(R.id.btn_message_reject);
        Button seeButton = (Button) findViewById(R.id.btn_message_see);

        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        seeButton.setOnClickListener(this);

        // Text autosizing needs API 19 (KITKAT), so older devices keep the default layout
        // algorithm; zoom is turned off in every case.
        markdownView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            markdownView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        markdownView.getSettings().setBuiltInZoomControls(false);
        markdownView.getSettings().setDisplayZoomControls(false);
        markdownView.getSettings().setSupportZoom(false);

        int res;
        // The icon is chosen before the message is marked read below, so a message opened unread
        // still shows its unread icon here. Types follow the same prefixes as the list: "BC_",
        // then "SYS_", then the generic set.
        if (message.getType() != null && message.getType().startsWith("BC_")) {
            res = message.isRead() ? R.drawable.adv_message_read : R.drawable.adv_message_unread;
            messageIcon.setImageResource(res);
        } else if (message.getType() != null && message.getType().startsWith("SYS_")) {
            res = message.isRead() ? R.drawable.system_message_read : R.drawable.system_message_unread;
            messageIcon.setImageResource(res);
        } else {
            res = message.isRead() ? R.drawable.message_read : R.drawable.message_unread;
            messageIcon.setImageResource(res);
        }

        // Only an unread message is written back, so reopening a read one does no database write.
        if (!message.isRead()) {
            message.setRead(true);
            CacheDatabaseHelper.getInstance(this).saveMessage(message);
        }
        String markdown = message.getMarkdown();
        if (TextUtils.isEmpty(markdown)) {
            contentLayout.setVisibility(View.VISIBLE);
            markdownView.setVisibility(View.GONE);
            setTitle(message.getTitle());
            toolbar.setSubtitle(message.getCreateTime());
            toolbar.setTitleTextAppearance(this, R.style.TextAppearance_Title_Sub);

            // Gson returns null for a null push string. The text therefore comes from the push
            // JSON's "text" field when present, and from the message text otherwise.
            JsonObject push = gson.fromJson(message.getPush(), JsonObject.class);
            messageThirdText.setText(push != null && push.has("text") ? push.get("text").getAsString() : message.getText());
        } else {
            contentLayout.setVisibility(View.GONE);
            markdownView.setVisibility(View.VISIBLE);

            Node astNode = Parser.builder().build().parse(markdown);
            HtmlRenderer.Builder renderer = HtmlRenderer.builder();
            // With HTML escaping off, raw HTML inside the markdown reaches the WebView as markup.
            renderer.escapeHtml(false);
            String html = renderer.build().render(astNode);

            // The MIME type carries the charset so that loadData decodes non-ASCII text as UTF-8.
            markdownView.loadData(html, "text/html; charset=UTF-8", "utf-8");
        }
        if (!TextUtils.isEmpty(message.getUrl())) {
            // invitations to join a company are answered with accept / reject
            if (message.getUrl().startsWith("activity://staff.join.invite?staffPreId=")) {
                // Accept and reject split the row with weight 1 each, using the full padding on
                // the outer edges and the small padding between them.
                LinearLayout.LayoutParams acceptLayoutParams = new LinearLayout.LayoutParams(acceptButton.getLayoutParams());
                acceptLayoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.common_padding), 0, getResources().getDimensionPixelOffset(R.dimen.common_padding_small), 0);
                acceptLayoutParams.weight = 1;
                acceptButton.setLayoutParams(acceptLayoutParams);
                acceptButton.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams rejectLayoutParams = new LinearLayout.LayoutParams(rejectButton.getLayoutParams());
                rejectLayoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.common_padding_small), 0, getResources().getDimensionPixelOffset(R.dimen.common_padding), 0);
                rejectLayoutParams.weight = 1;
                rejectButton.setLayoutParams(rejectLayoutParams);
                rejectButton.setVisibility(View.VISIBLE);
                seeButton.setVisibility(View.GONE);

                staffPreId = message.getUrl().replace("activity://staff.join.invite?staffPreId=", "");

            } else {
                acceptButton.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);

                // Any other URL gets a single see button that fills the row, with equal padding on
                // both sides.
                LinearLayout.LayoutParams seeLayoutParams = new LinearLayout.LayoutParams(seeButton.getLayoutParams());
                seeLayoutParams.weight = 1;
                seeLayoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.common_padding), 0, getResources().getDimensionPixelOffset(R.dimen.common_padding), 0);
                seeButton.setLayoutParams(seeLayoutParams);
                seeButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a URL there are no actions, so all three buttons are hidden.
            acceptButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            seeButton.setVisibility(View.GONE);
        }
        // Labels the see button by type. REPLY is checked first, so a type containing both REPLY
        // and SUBMIT gets the REPLY label; other types keep the label from the layout.
        if (message.getType() != null) {
            if (message.getType().contains("REPLY")) {
                seeButton.setText("去看看");
            } else if (message.getType().contains("SUBMIT")) {
                seeButton.setText("去处理");
            } else {
                return;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // All three buttons go through the same repeated-click check before any action.
        if (RepeatedlyClickUtils.isNotFastClick()) {
            boolean accept;
            switch (v.getId()) {
                case R.id.btn_message_accept:
                    accept = true;
                    joinCompany(accept);
                    break;
                case R.id.btn_message_reject:
                    accept = false;
                    joinCompany(accept);
                    break;
                case R.id.btn_message_see:
                    Intent intent = new Intent();
                    // A REPLY type opens the apply list for APPLY types or the reimbursement
                    // screen for REIM types, and nothing for others. This branch returns after
                    // startActivity without finish, so the detail screen stays under the opened
                    // one.
                    if (message.getType() != null && message.getType().contains("REPLY")) {
                        Class clz;
                        if (message.getType().contains("APPLY")) {
                            clz = ApplyForListActivity.class;
                        } else {
                            if (message.getType().contains("REIM")) {
                                clz = ReimburseViewPageFragmentActivity.class;
                            } else {
                                return;
                            }
                        }
                        intent.setClass(this, clz);
                        // Sticky posting keeps the type available to a subscriber that registers
                        // after the new activity starts.
                        EventBus.getDefault().postSticky(message.getType());
                        startActivity(intent);
                        return;
                    } else if (message.getType() != null && message.getType().contains("SUBMIT")) {
                        // A SUBMIT type with APPLY or REIM opens CheckActivity; it then falls
                        // through to the shared startActivity and finish below.
                        if (message.getType().contains("APPLY") || message.getType().contains("REIM")) {
                            intent.setClass(this, CheckActivity.class);
                            EventBus.getDefault().postSticky(message.getType());
                        } else {
                            return;
                        }
                    } else {
                        // Other types open the URL in SimpleWebPageActivity, but only when it
                        // starts with "http", which also covers https; anything else does nothing.
                        if (TextUtils.isEmpty(message.getUrl()) || !message.getUrl().startsWith("http")) {
                            return;
                        }
                        intent.setClass(this, SimpleWebPageActivity.class);
                        intent.putExtra("simple_data", message.getUrl());
                    }
                    // Unlike the REPLY branch, these paths close the detail screen after opening
                    // the next one.
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * Sends the accept or reject answer for staffPreId; the subscriber below handles the outcome.
     */
    private void joinCompany(boolean accept) {
        subscriptions.add(NetUtils.getInstance(MessageDetailActivity.this)
                .join(staffPreId, accept, new NetHandleSubscriber(actionHandler, MessageDetailActivity.this) {

                    @Override
                    protected void onLogicError(int code, String message, JsonElement data) {
                        // Code 2007 replaces the default error handling: REQUEST_END is sent to
                        // actionHandler so the request ends, and a not-found toast is shown.
                        if (code != 2007) {
                            super.onLogicError(code, message, data);
                        } else {
                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            Toast.makeText(MessageDetailActivity.this,
                                    R.string.join_company_request_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onSuccess(JsonElement data) {
                        // Accepting without a current company opens DataMigrateActivity with
                        // NEW_TASK and CLEAR_TASK, which first clears every activity in the task.
                        // Accepting with a company posts a MessageEvent, and the screen stays
                        // open. Rejecting just closes the screen.
                        if (accept) {
                            Toast.makeText(MessageDetailActivity.this,
                                    R.string.join_company_success, Toast.LENGTH_SHORT).show();
                            if (PreferenceUtils.getInstance(MessageDetailActivity.this).getCurrentCompany() == null) {
                                Intent intent = new Intent(MessageDetailActivity.this, DataMigrateActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                EventBus.getDefault().post(new MessageEvent());
                            }
                        } else {
                            finish();
                        }
                    }
                }));
    }
}
