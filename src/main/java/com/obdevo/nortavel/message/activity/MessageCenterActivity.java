/*
 * Lists the user's messages. On creation it loads cached messages from the local database, marks
 * them read, saves them back and shows them. Each resume fetches the server list, merges it into
 * the adapter and caches it. Tapping an item opens MessageDetailActivity with that message and
 * shows the row as read. The refresh layout cannot be pulled and serves only as a spinner between
 * onStartRequest and onEndRequest.
 */
package com.obdevo.nortavel.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.message.MessageService;
import com.obdevo.nortavel.message.adapter.MessageListAdapter;
import com.obdevo.nortavel.message.entity.Message2;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageCenterActivity extends BaseActivity {
    private LoadMoreRecyclerView recyclerView;
    private MessageListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        // Opening the center clears the message notify preference flag.
        PreferenceUtils.getInstance(this).setMessageNotify(false);
        refreshLayout = (SwipeRefreshLayout) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        // Pull to refresh is disabled, but setRefreshing can still show the spinner.
        refreshLayout.setEnabled(false);
        recyclerView = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.addItemDecoration(new DividerDecoration(this, 1,
                getResources().getDimensionPixelSize(R.dimen.common_layout_size_large), 0));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Loading more on scroll is off; the list only grows through addUniqueItems.
        recyclerView.setEnableLoad(false);

        // Starts without items; the adapter creates its list on the first addUniqueItems call.
        adapter = new MessageListAdapter(this, null);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    Message2 message = (Message2) adapter.getItem(position);
                    Intent intent = new Intent(MessageCenterActivity.this, MessageDetailActivity.class);
                    intent.putExtra("delivery_entity", message);
                    startActivity(intent);
                    // The row is set to read after the detail screen is started; that screen marks
                    // and saves its own copy as read when it arrives unread.
                    message.setRead(true);
                    adapter.updateItem(message);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Runs after the adapter exists, since it adds the cached messages to it. These read
        // copies stay in the list over equal messages fetched later, because addUniqueItems keeps
        // the first copy of each.
        markLocalMessagesRead();
    }

    private void markLocalMessagesRead() {
        ArrayList<Message2> data = CacheDatabaseHelper.getInstance(this).getMessages();
        for (Message2 message : data) {
            message.setRead(true);
        }
        CacheDatabaseHelper.getInstance(this).saveMessages(data);
        adapter.addUniqueItems(data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume refreshes the list on first show and each time the user comes back,
        // for example from a detail screen.
        requestMessages();
    }

    @Override
    protected void onStartRequest(String action) {
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void onEndRequest() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Also resets the recycler's loading state.
        recyclerView.loadSuccess();
    }

    private void requestMessages() {
        subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(MessageService.class)
                .getMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(actionHandler, this) {

                    @Override
                    protected void onLogicError(int code, String message, JsonElement data) {
                        // For code 2007 the default error handling runs only when the list is
                        // empty; when cached messages are shown, it is skipped.
                        if (code != 2007 || adapter.getItemCount() == 0) {
                            super.onLogicError(code, message, data);
                        }
                    }

                    @Override
                    protected void onSuccess(JsonElement data) {
                        ArrayList<Message2> messages = gson.fromJson(data, new TypeToken<ArrayList<Message2>>() {
                        }.getType());
                        // Merges the new messages and re-sorts the list; messages already shown
                        // are not duplicated.
                        adapter.addUniqueItems(messages);

                        // Caches the fetched list as it was received from the server.
                        CacheDatabaseHelper.getInstance(MessageCenterActivity.this).saveMessages(messages);
                    }
                }));
    }
}
