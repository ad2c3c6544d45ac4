/*
 * Shows a company's staff in a paged, pull-to-refresh list and returns the row the user taps to
 * the calling screen as the "delivery_entity" result. onCreate picks a mode from the "start_type"
 * and "simple_data" extras. Two modes show a list handed in through the intent and turn off
 * refresh, paging and search; the default mode either shows a supplied list or fetches 30-row
 * pages through StaffService.searchStaffs. The search view swaps the list for name-search results,
 * keeping a snapshot in savedStaffs and savedPage that back press or closing the search puts back.
 * The page, searching and loading fields are shared between the network callbacks and the UI
 * listeners.
 */
package com.obdevo.nortavel.staff.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.applyFor.adapter.StaffAdapter;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.staff.StaffService;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StaffListActivity extends BaseActivity {

	private SwipeRefreshLayout refreshLayout;
	private LoadMoreRecyclerView recyclerView;
	private StaffAdapter adapter;

	/**
	 * Rows placed ahead of the staff list: a section label string, plus in the default mode the
	 * stored history staff under their own label. They are put back each time page 0 is reloaded.
	 */
	private ArrayList<Serializable> headerStaffs;
	/**
	 * Snapshot of the adapter items taken when the search box gains focus; null means no snapshot
	 * is held. The restores in onClose and onBackPressed copy it and then set it back to null.
	 */
	private ArrayList<Serializable> savedStaffs;
	/**
	 * Value of page when the snapshot was taken, put back when search ends so load-more resumes
	 * where the full list stopped.
	 */
	private int savedPage;
	/**
	 * Mode from the "start_type" extra, -1 when the extra is absent; 3, and -1 together with the
	 * payee title, select the modes that use an intent-supplied list.
	 */
	private int startType;
	private Account accountInfo;

	private SearchView searchView;
	/**
	 * True from the first search-box focus until the search is closed; while set, load-more does
	 * nothing and back press restores the snapshot instead of leaving.
	 */
	private boolean searching = false;
	/**
	 * True only while a searchByName request is running; onClose skips the restore while it is
	 * set, because the reply is about to fill the list.
	 */
	private boolean loading = false;

	/**
	 * Read by onCreateOptionsMenu, which runs after onCreate, so the value chosen in onCreate
	 * decides whether the search item is shown.
	 */
	private boolean searchEnabled = true;

	private CharSequence originalTitle;

	/**
	 * Zero-based index of the last staff page requested; name searches also send it as their page
	 * index.
	 */
	private int page = 0;

	/**
	 * Requests one 30-row page of unlocked staff for the current company. The argument is the page
	 * sent to the server, while onSuccess checks the field; they agree because every caller passes
	 * the field itself or 0 while the field is 0.
	 */
	private void loadStaffs(int page) {
		JsonObject jsonObject = new JsonObject();
		String currentCompanyId = PreferenceUtils.getInstance(this).getCurrentCompanyId();
		jsonObject.addProperty("companyId", currentCompanyId);
		jsonObject.addProperty("authLocked", false);

		Observable<CommonBean> observable = NetUtils.getInstance(this).getRetrofit()
				.create(StaffService.class).searchStaffs(page, 30, jsonObject);
		Subscription subscription = observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(actionHandler, this) {

			@Override
			public void onError(Throwable e) {
				// Undoes the increment made by the load-more listener so the next scroll asks for
				// the same page again: page 2 is loaded, a scroll sets 3, the failure drops it
				// back to 2, and the next scroll requests 3 again.
				StaffListActivity.this.page--;
				super.onError(e);
			}

			@Override
			protected void onLogicError(int code, String regMessage, JsonElement content) {
				switch (code) {
					case 1001:
						// REQUEST_END is posted by hand because this branch does not call the
						// super handler.
						actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
						Toast.makeText(StaffListActivity.this,
								R.string.no_permission_get_staff_list,
								Toast.LENGTH_SHORT).show();
						break;
					case 2007:
						// the requested page, not the current field value
						if (page == 0) {
							// An empty first page leaves no old rows behind, headers included.
							adapter.clear();
							adapter.notifyDataSetChanged();
						}
						actionHandler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
						break;
					default:
						super.onLogicError(code, regMessage, content);
				}
			}

			@Override
			protected void onSuccess(JsonElement result) {
				JsonObject object = result.getAsJsonObject();
				// Rows come from the "content" array of the reply.
				ArrayList<StaffInfo> staffList = gson.fromJson(
						object.get("content"), new TypeToken<ArrayList<StaffInfo>>() {
						}.getType());
				// An empty or missing page changes nothing, so the rows already shown stay.
				if (!CommonUtils.INSTANCE.isListEmpty(staffList)) {
					if (StaffListActivity.this.page == 0) {
						adapter.clear();
						if (!CommonUtils.INSTANCE.isListEmpty(headerStaffs)) {
							// A fresh copy is passed so that later addAll calls cannot grow
							// headerStaffs itself if the adapter keeps the list it receives.
							adapter.setItems(new ArrayList<>(headerStaffs));
						}
					}
					adapter.addAll(staffList);
				}
			}
		});
		subscriptions.add(subscription);
	}

	/**
	 * Searches the current company's unlocked staff by name with a page size of 30. The results
	 * replace the list and come without the header rows.
	 */
	private void searchByName(String query) {
		// Set before the request so that the close listener, run when the submit handler collapses
		// the search view, knows not to restore the snapshot.
		loading = true;
		JsonObject jsonObject = new JsonObject();
		String currentCompanyId = PreferenceUtils.getInstance(this).getCurrentCompanyId();
		jsonObject.addProperty("companyId", currentCompanyId);
		jsonObject.addProperty("authLocked", false);
		jsonObject.addProperty("staffUserName", query);
		Subscription subscription = NetUtils.getInstance(this).getRetrofit().create(StaffService.class)
				.searchStaffs(page, 30, jsonObject)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new NetHandleSubscriber(actionHandler, this) {
					@Override
					public void onError(Throwable e) {
						loading = false;
						// Collapsing the view on submit already cleared searching through onClose,
						// so each callback sets it again to keep back press restoring the saved
						// list.
						searching = true;
						super.onError(e);
					}

					@Override
					protected void onSuccess(JsonElement result) {
						loading = false;
						JsonObject object = result.getAsJsonObject();
						ArrayList<StaffInfo> staffList = gson.fromJson(
								object.get("content"), new TypeToken<ArrayList<StaffInfo>>() {
								}.getType());
						// The only caller sets page to 0 just before calling, and load-more
						// returns early while searching, so each search clears the list here.
						if (StaffListActivity.this.page == 0) {
							adapter.clear();
						}
						adapter.addAll(staffList);
						searching = true;
					}

					@Override
					protected void onLogicError(int code, String regMessage, JsonElement content) {
						loading = false;
						searching = true;
						switch (code) {
							case 1001:
								actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
								Toast.makeText(StaffListActivity.this,
										R.string.no_permission_get_staff_list,
										Toast.LENGTH_SHORT).show();
								break;
							case 2007:
								// No match empties the list and shows a not-found toast; searching
								// stays true so back press still restores the saved list.
								adapter.clear();
								adapter.notifyDataSetChanged();
								actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
								Toast.makeText(StaffListActivity.this,
										R.string.related_staff_not_found,
										Toast.LENGTH_SHORT).show();
								break;
							default:
								super.onLogicError(code, regMessage, content);
						}
					}
				});
		subscriptions.add(subscription);
	}

	@Override
	public void onBackPressed() {
		// During a search, back restores the snapshot and title instead of leaving the screen.
		if (searching) {
			searching = false;
			ArrayList<Serializable> list = new ArrayList<>(savedStaffs);
			adapter.setItems(list);
			adapter.notifyDataSetChanged();
			page = savedPage;
			// setIconified(true) can run the close listener, which copies savedStaffs, so the
			// snapshot is set to null only after this call.
			searchView.setIconified(true);
			savedStaffs = null;
			setTitle(originalTitle);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_search);
		refreshLayout = (SwipeRefreshLayout) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
		recyclerView = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// 获取联系人列表
		headerStaffs = new ArrayList<>();
		// The adapter starts with no items; each mode below fills it.
		adapter = new StaffAdapter(null, this);
		recyclerView.setAdapter(adapter);
		startType = getIntent().getIntExtra("start_type", -1);

		String simpleData = getIntent().getStringExtra("simple_data");
		accountInfo = (Account) getIntent().getSerializableExtra("LIMIT_SOURCE_OTHER");
		if (!TextUtils.isEmpty(simpleData)) {
			setTitle(simpleData);
		} else {
			// Without a "simple_data" title, -1 and 3 get the choose-owner title and every other
			// type gets the company-contacts title.
			setTitle(startType == -1
					|| startType == 3
					? R.string.choose_owner : R.string.company_contacts);
		}
		// Captured after setTitle so the mode's title can be put back after a search has shown the
		// query as the title.
		originalTitle = getTitle();

		// Staff picked before for this company and start type, written by the default mode's click
		// listener through addCompanyStaff.
		ArrayList<StaffInfo> companyStaffs = PreferenceUtils.getInstance(this)
				.getCompanyStaffs(PreferenceUtils.getInstance(this).getCurrentCompanyId(),
						startType);

		if (startType == 3) {
			headerStaffs.add("出行人");
			refreshLayout.setEnabled(false);
			recyclerView.setEnableLoad(false);
		} else if (startType == -1
				&& "选择收款人".equals(simpleData)) {
			headerStaffs.add("收款人");
		} else {
			// The history label and its entries appear only when history exists; the contacts
			// label is added in every default-mode case.
			if (!CommonUtils.INSTANCE.isListEmpty(companyStaffs)) {
				headerStaffs.add("历史");
				headerStaffs.addAll(companyStaffs);
			}
			headerStaffs.add("联系人");
		}

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 0, which makes onSuccess rebuild the list with
				// the headers.
				page = 0;
				StaffListActivity.this.loadStaffs(page);
			}
		});

		recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {
			@Override
			public void onLoading() {
				// Searches are not paged, so the loading indicator is simply ended.
				if (searching) {
					recyclerView.loadSuccess();
					return;
				}
				// page stays 0 when nothing has been shown yet, so the first page is asked for
				// again; otherwise it advances, e.g. page 0 with rows shown becomes 1.
				if (page != 0 || adapter.getItemCount() != 0) {
					page++;
				}
				StaffListActivity.this.loadStaffs(page);
			}
		});

		if (startType == 3) {
			searchEnabled = false;
			// The rows arrive ready-made in the "delivery_entity_sub" extra and are appended after
			// the header label.
			ArrayList<Serializable> entities = (ArrayList<Serializable>) getIntent()
					.getSerializableExtra("delivery_entity_sub");
			adapter.setItems(headerStaffs);
			adapter.addAll(entities);
			adapter.setChildClickListener(new StaffAdapter.ChildClickListener() {
				@Override
				public void onClick(int position, @NonNull Serializable child, int viewType) {
					Traveller traveller = (Traveller) child;
					// Picking is refused with a toast when an account was passed in, its type
					// passes isAllowance and the traveller's source is 2; otherwise the traveller
					// is returned.
					if (accountInfo != null
							&& AccountUtils.INSTANCE.isAllowance(accountInfo.getAccountsType())
							&& 2 == traveller.getSource()) {
						Toast.makeText(StaffListActivity.this, "公司规定,外部人员无法报销补助",
								Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("delivery_entity", traveller);
					setResult(RESULT_OK, intent);
					finish();

				}
			});
		} else if (startType == -1
				&& "选择收款人".equals(simpleData)) {
			searchEnabled = false;
			ArrayList<Serializable> entities = (ArrayList<Serializable>) getIntent()
					.getSerializableExtra("delivery_entity_sub");
			adapter.setItems(headerStaffs);
			adapter.addAll(entities);
			adapter.setChildClickListener(new StaffAdapter.ChildClickListener() {
				@Override
				public void onClick(int position, @NonNull Serializable child, int viewType) {
					StaffInfo staffInfo = (StaffInfo) child;
					Intent intent = new Intent();
					intent.putExtra("delivery_entity", staffInfo);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			refreshLayout.setEnabled(false);
			recyclerView.setEnableLoad(false);
			return;
		} else {
			ArrayList<StaffInfo> staffList = (ArrayList<StaffInfo>)
					getIntent().getSerializableExtra("delivery_entity");
			// A non-empty "delivery_entity" list is shown as it is, without headers, and search,
			// refresh and paging are turned off; otherwise the first server page is fetched.
			if (!CommonUtils.INSTANCE.isListEmpty(staffList)) {
				searchEnabled = false;
				ArrayList<Serializable> list = new ArrayList<>();
				list.addAll(staffList);
				adapter.setItems(list);
				adapter.notifyDataSetChanged();
				refreshLayout.setEnabled(false);
				recyclerView.setEnableLoad(false);
			} else {
				loadStaffs(0);
			}
			adapter.setChildClickListener(new StaffAdapter.ChildClickListener() {
				@Override
				public void onClick(int position, @NonNull Serializable child, int viewType) {
					StaffInfo staffInfo = (StaffInfo) child;
					// The pick is stored under the same company id and start type that
					// getCompanyStaffs reads in onCreate, so it can appear in the history section
					// next time.
					PreferenceUtils.getInstance(StaffListActivity.this)
							.addCompanyStaff(PreferenceUtils
											.getInstance(StaffListActivity.this).getCurrentCompanyId(),
									staffInfo, startType);
					Intent intent = new Intent();
					intent.putExtra("delivery_entity", staffInfo);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.staff_list, menu);
		MenuItem item = menu.findItem(R.id.staff_search);
		item.setVisible(searchEnabled);

		searchView = (SearchView) item.getActionView();
		searchView.setQueryHint(getString(R.string.search_colleague));
		// Lets the expanded search view take the full toolbar width.
		searchView.setMaxWidth(Integer.MAX_VALUE);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves text changes to SearchView; searching happens only on
				// submit.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// searchByName runs before setIconified(true) so loading is already true when the
				// close listener fires, and the query is cleared first because SearchView calls
				// the close listener on collapse only when its text is empty. Returning true marks
				// the submit as handled here.
				page = 0;
				searchByName(query);
				setTitle(query);
				searchView.setQuery("", false);
				searchView.setIconified(true);
				return true;
			}
		});
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !searching) {
					// 保存在搜索之前的联系人
					if (savedStaffs == null) {
						savedStaffs = new ArrayList<>();
						if (adapter.getItems() != null) {
							savedStaffs.addAll(adapter.getItems());
						}
					}
					savedPage = page;
					adapter.clear();
					searching = true;
				}
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				searching = false;
				// While a search request is running, the restore is skipped and the snapshot kept
				// so the coming results are not overwritten.
				if (!loading) {
					// 还原之前保存的联系人
					ArrayList<Serializable> list = new ArrayList<>(savedStaffs);
					adapter.setItems(list);
					page = savedPage;
					savedStaffs = null;
					setTitle(originalTitle);
				}
				// Returning false lets SearchView carry out its default collapse.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onEndRequest() {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		// Ends the list's load-more state after every request, whether or not a spinner was
		// showing.
		recyclerView.loadSuccess();
	}

	@Override
	protected void onStartRequest(String text) {
		// The spinner is shown for every request, name searches included.
		refreshLayout.setRefreshing(true);
	}

}
