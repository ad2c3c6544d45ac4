/*
 * Shows a paged, pull-to-refresh list of travel applies fetched from the network, keeps only those
 * whose end date has not passed, and lets the user pick one. Three places share the page field:
 * load-more advances it, refresh resets it to 0, and a failed request steps it back. A pick from
 * another company is refused. Otherwise the apply is passed to BookingActivity or returned to the
 * caller as the activity result, and the activity finishes.
 */
package com.obdevo.nortavel.applyFor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.adapter.ApplyForAdapter;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.activity.BookingActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;

import java.util.ArrayList;

public class ChooseApplyForActivity extends BaseActivity {

	private LoadMoreRecyclerView recyclerView;
	private ApplyForAdapter adapter;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Index of the last requested page, with 0 as the first; the listeners below and the request's
	 * error callback both read and write it.
	 */
	private int page;

	private void showNoApplyAndFinish() {
		Toast.makeText(this, R.string.no_available_apply, Toast.LENGTH_SHORT)
				.show();
		ChooseApplyForActivity.this.finish();
	}

	/**
	 * The page parameter shadows the field, so onSuccess decides between append and replace from
	 * the requested page, while onError adjusts the field.
	 */
	private void loadApplyList(final int page) {
		subscriptions.add(NetUtils.getInstance(this)
				.applyList("1", page, "APPLY_TRAVEL",
						new NetHandleSubscriber(actionHandler,
								this) {

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								// Undoes the increment made by load-more so the same page is asked
								// for again next time; page 0 is left as it is.
								if (ChooseApplyForActivity.this.page != 0) {
									ChooseApplyForActivity.this.page--;
								}
							}

							@Override
							protected void onSuccess(JsonElement body) {
								JsonObject jsonObject = body.getAsJsonObject();
								ArrayList<ApplyForDocument> collection = new Gson().fromJson(jsonObject.get("content"),
										new TypeToken<ArrayList<ApplyForDocument>>(){}.getType());
								if (collection != null) {
									long currentDate = DateUtils.getAccountTime(
											DateUtils.getAccountDate(System.currentTimeMillis()));
									// only applies that have not ended yet can be chosen
									ArrayList<ApplyForDocument> filteredApplies = new ArrayList<>();
									for (ApplyForDocument applyForDocument : collection) {
										// An apply whose end date equals the current value is
										// still kept.
										if (currentDate <= applyForDocument.getApplyEndDate()) {
											filteredApplies.add(applyForDocument);
										}
									}
									// Later pages go to addUniqueItems even when filtering left
									// the list empty.
									if (page != 0) {
										adapter.addUniqueItems(filteredApplies);
										return;
									}
									if (!CommonUtils.INSTANCE.isListEmpty(filteredApplies)) {
										adapter.resetItems(filteredApplies);
										return;
									}
								}
								// Reached when the response has no content list, or when the first
								// page has no apply left after filtering; either way the user gets
								// a toast and the screen closes.
								showNoApplyAndFinish();
							}
						}));
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_apply);
		// This is -1 when the caller passed no start_type extra, and it chooses below between
		// opening BookingActivity and returning a result.
		final int startType = getIntent().getIntExtra("start_type", -1);

		adapter = new ApplyForAdapter(ChooseApplyForActivity.this, null);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				if (RepeatedlyClickUtils.isNotFastClick()) {
					ApplyForDocument applyForDocument = adapter.getItem(position);
					String currentCompany = PreferenceUtils.getInstance(ChooseApplyForActivity.this)
							.getCurrentCompanyId();
					// The pick is blocked only when both company ids are known and differ; a
					// missing id on either side lets it through.
					if (!TextUtils.isEmpty(applyForDocument.getCompanyId()) && !TextUtils.isEmpty(currentCompany)
							&& !applyForDocument.getCompanyId().equals(currentCompany)) {
						Toast.makeText(ChooseApplyForActivity.this, R.string.apply_not_belongs_to_current_company, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (startType == -1) {
						Intent intent =  new Intent(ChooseApplyForActivity.this, BookingActivity.class);
						intent.putExtra("delivery_entity", applyForDocument);
						startActivity(intent);
					} else {
						Intent data = new Intent();
						data.putExtra("delivery_entity", applyForDocument);
						setResult(RESULT_OK, data);
					}
					ChooseApplyForActivity.this.finish();
				}
			}
		});
		recyclerView = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
		recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
			@Override
			public void onLoading() {
				// Stays on page 0 while the list is still empty, so a load-more before any items
				// arrived asks for page 0 again; after page 0 has filled the list, page becomes 1.
				if (page != 0 || adapter.getItemCount() != 0) {
					page++;
				}
				loadApplyList(page);
			}
		});
		recyclerView.setEmpty(getString(R.string.no_time_and_state_available_apply));
		recyclerView.setAdapter(adapter);
		refreshLayout = (SwipeRefreshLayout) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 0;
				loadApplyList(0);
			}
		});
		loadApplyList(0);
	}

	@Override
	protected void onEndRequest() {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		recyclerView.loadSuccess();
	}

	@Override
	protected void onNoMore() {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		recyclerView.loadNomore();
	}

	@Override
	protected void onStartRequest(String requestUrl) {
		refreshLayout.setRefreshing(true);
	}
}
