/*
 * Lists travel applications of one approval state, taken from the simple_data extra, with
 * pull-to-refresh and load-more paging. loadApplyList requests a page of APPLY_TRAVEL documents
 * and either replaces or extends the adapter, while the BaseActivity request hooks drive the
 * refresh spinner and the load-more footer. Tapping an item checks its company against the current
 * one, then fetches its project. The document is returned as a RESULT_OK result only when the
 * project is enabled and inside its time window.
 */
package com.obdevo.nortavel.applyFor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.adapter.ApplyForAdapter;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;

import java.util.ArrayList;

public class StateApplyActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private ApplyForAdapter listAdapter;

    /**
     * Zero-based page last requested; refresh resets it to 0 and load-more advances it.
     */
    private int pageIndex;
    private String approvalState;
    /**
     * Set before each user-driven reload so the next 2007 reply shows the empty-list message once.
     * The initial load leaves it false, so an empty first page only signals no more data.
     */
    private boolean showEmptyMessage = false;

    @Override
    protected void onStartRequest(String message) {
        // The spinner shows for every request, including load-more pages.
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void onEndRequest() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Every finished request also ends the list's loading state through loadSuccess.
        recyclerView.loadSuccess();
    }

    @Override
    protected void onNoMore() {
        // When there is no more data, the footer goes to its no-more state and the spinner stops.
        recyclerView.loadNomore();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_apply);

        approvalState = getIntent().getStringExtra("simple_data");

        // The adapter starts with no items; loadApplyList fills it.
        listAdapter = new ApplyForAdapter(this, null);
        listAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                ApplyForDocument applyForDocument = listAdapter.getItem(position);
                // Documents of another company are refused before any project lookup.
                if (!PreferenceUtils.getInstance(StateApplyActivity.this).getCurrentCompanyId().equals(applyForDocument.getCompanyId())) {
                    Toast.makeText(StateApplyActivity.this, R.string.choose_current_company_apply, Toast.LENGTH_SHORT).show();
                    return;
                }
                checkProjectAndReturn(applyForDocument);
            }
        });

        recyclerView = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        refreshLayout = (SwipeRefreshLayout) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        recyclerView.setAdapter(listAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(
                this,
                LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showEmptyMessage = true;
                // Refresh restarts from page 0, so the adapter is replaced rather than extended.
                pageIndex = 0;
                loadApplyList(0);
            }
        });

        recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
            @Override
            public void onLoading() {
                showEmptyMessage = true;
                // The page advances except on an empty first page. With pageIndex 0 and 20 items
                // the next call asks for page 1, but with pageIndex 0 and no items it asks for
                // page 0 again.
                if (pageIndex != 0 || listAdapter.getItemCount() != 0) {
                    pageIndex++;
                }
                loadApplyList(pageIndex);
            }
        });

        loadApplyList(0);
    }

    private void checkProjectAndReturn(final ApplyForDocument applyForDocument) {
        subscriptions.add(
                NetUtils.getInstance(this).getProjectsById(
                        new NetHandleSubscriber(actionHandler, this) {
                            @Override
                            protected void onSuccess(@Nullable JsonElement data) {
                                // Only the first project of the response is checked.
                                Project project = ((ArrayList<Project>) gson.fromJson(data, new TypeToken<ArrayList<Project>>() {
                                }.getType())).get(0);
                                long now = System.currentTimeMillis();
                                // Both bounds are inclusive, so a project ending at exactly the
                                // current time still passes.
                                if (project.isEnable()
                                        && now >= DateUtils.getLongTime(project.getStartTime())
                                        && now <= DateUtils.getLongTime(project.getEndTime())) {
                                    Intent result = new Intent();
                                    result.putExtra("delivery_entity", applyForDocument);
                                    setResult(RESULT_OK, result);
                                    finish();
                                } else if (project.isEnable()) {
                                    Toast.makeText(StateApplyActivity.this, "出差申请项目已不在可用时间", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(StateApplyActivity.this, "出差申请项目不可用", Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        applyForDocument.getCompanyId(),
                        applyForDocument.getProjectId()));
    }

    /**
     * The content array of the response is parsed; page 0 replaces the adapter items and later
     * pages are merged through addUniqueItems.
     */
    private void loadApplyList(final int page) {
        subscriptions.add(NetUtils.getInstance(this).applyList(
                approvalState,
                page, "APPLY_TRAVEL",
                new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onSuccess(JsonElement data) {
                        JsonObject jsonObject = data.getAsJsonObject();
                        ArrayList<ApplyForDocument> applyForDocuments = new Gson().fromJson(jsonObject.get("content"), new TypeToken<ArrayList<ApplyForDocument>>() {
                        }.getType());
                        if (page != 0) {
                            listAdapter.addUniqueItems(applyForDocuments);
                        } else {
                            listAdapter.resetItems(applyForDocuments);
                        }
                    }

                    @Override
                    protected void onLogicError(int code, String msg, JsonElement data) {
                        // For code 2007, page 0 clears the list. Then either the empty message is
                        // shown once through the base handler, or no-more is signalled without a
                        // message.
                        if (code == 2007) {
                            if (page == 0) {
                                listAdapter.resetItems(null);
                            }
                            if (showEmptyMessage) {
                                showEmptyMessage = false;
                                msg = getString(R.string.apply_list_empty);
                            } else {
                                actionHandler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                                return;
                            }
                        }

                        // Other codes, and 2007 with the empty message substituted, take the base
                        // handling.
                        super.onLogicError(code, msg, data);
                    }
                }
        ));
    }
}
