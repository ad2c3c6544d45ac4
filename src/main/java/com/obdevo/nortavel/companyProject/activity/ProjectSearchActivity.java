/*
 * Lets the user pick a project before an apply-for document or a reimbursement is created, then
 * opens that document's screen or returns the choice to the caller. When the company has cached
 * projects, only those are fetched and shown. Otherwise the department project and the first page
 * of company projects are fetched together, and further pages load on scroll. A search box swaps
 * the list for keyword results: the list and page are saved on focus and restored by back or by
 * losing focus without a submit. pageNum, resultKeyword, isSearching and the saved list are shared
 * between the list loader, the search loader and the search-view listeners.
 */
package com.obdevo.nortavel.companyProject.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.ApplyForActivityReplace;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.applyFor.adapter.ProjectSearchCursorAdapter;
import com.obdevo.nortavel.applyFor.adapter.StaffAdapter;
import com.obdevo.nortavel.applyFor.event.ApplyForStatusEvent;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.companyProject.ProjectService;
import com.obdevo.nortavel.companyProject.projectlist.ProjectAdapter;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.RestErrorResume;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The activity stays open after starting a document screen for a chosen project. It finishes when
 * an ApplyForStatusEvent arrives through EventBus and hands that event's entities back as its
 * result.
 */
public class ProjectSearchActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private ProjectAdapter adapter;

    private SearchView searchView;

    /**
     * Copy of the adapter items taken when the search box gains focus. It is put back when the
     * search is left.
     */
    private ArrayList<Serializable> savedList;
    /**
     * Zero-based page of whichever list is showing, either company projects or search results.
     * Load-more increments it, and a failed request steps it back so the same page is asked for
     * again.
     */
    private int pageNum = 0;
    /**
     * Value of pageNum saved alongside savedList, restored with it.
     */
    private int savedPageNum = 0;
    /**
     * Set by any focus change of the search box and cleared after a successful search page. While
     * true, back restores the saved list instead of closing the screen.
     */
    private boolean isSearching = false;

    /**
     * Adapter rows in display order. Plain header strings are mixed with Project objects, which is
     * why the element type is Serializable.
     */
    private ArrayList<Serializable> listData;
    /**
     * Department project from the last department-project response. It is re-added on top whenever
     * page 0 rebuilds listData.
     */
    private Serializable departmentProject;
    private String documentType;

    /**
     * Entry point for filling the list. A company with cached projects shows only those, with
     * load-more turned off because the list is complete. Otherwise the paged list is loaded. With
     * no current company, selection is skipped and selectProject(null) runs.
     */
    private void loadProjects() {
        if (PreferenceUtils.getInstance(this).getCurrentCompany() != null) {
            ArrayList<Project> cachedProjects = PreferenceUtils.getInstance(this).getCachedProjects(PreferenceUtils.getInstance(this).getCurrentCompanyId());
            if (!CommonUtils.INSTANCE.isListEmpty(cachedProjects)) {

                recyclerView.setEnableLoad(false);

                // Joins the cached ids into one parameter: Arrays.toString gives "[p1, p2]", and
                // cutting the first and last character leaves "p1, p2".
                String[] array = new String[cachedProjects.size()];
                for (int i = 0; i < cachedProjects.size(); i++) {
                    array[i] = cachedProjects.get(i).getCpId();
                }
                String s = Arrays.toString(array);
                String projectIdStr = s.substring(1, s.length() - 1);
                //如果缓存项目的id都获取不到，则从项目列表中选择项目
                if (!TextUtils.isEmpty(projectIdStr)) {
                    // This branch replaces the adapter items with the returned projects only, with
                    // no header rows. Those projects are cached again for the current company.
                    subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(ProjectService.class).getProjectByCompanyIdAndProjectId(PreferenceUtils.getInstance(this).getCurrentCompanyId(), projectIdStr)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new NetHandleSubscriber(actionHandler, this) {
                                @Override
                                protected void onLogicError(int code, String errDetail, JsonElement data) {
                                    switch (code) {
                                        // Code 2007 is handled here with a toast and REQUEST_END,
                                        // so the refresh indicator still stops. All other codes go
                                        // to the base subscriber.
                                        case 2007:
                                            Toast.makeText(ProjectSearchActivity.this, R.string.project_by_id_invalid, Toast.LENGTH_SHORT).show();
                                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                            break;
                                        default:
                                            super.onLogicError(code, errDetail, data);
                                            break;
                                    }
                                }

                                @Override
                                protected void onSuccess(JsonElement data) {
                                    ArrayList<Project> content = gson.fromJson(data, new TypeToken<ArrayList<Project>>() {
                                    }.getType());
                                    adapter.setItems((ArrayList) content);
                                    adapter.notifyDataSetChanged();
                                    //缓存选择的项目
                                    if (content != null && content.size() > 0) {
                                        PreferenceUtils.getInstance(ProjectSearchActivity.this).addCachedProjects(PreferenceUtils.getInstance(ProjectSearchActivity.this).getCurrentCompanyId(), content);
                                    }
                                }
                            }));
                } else {

                    // Two chained requests: the department project first, then page 0 of the
                    // company's projects. RestErrorResume after each step lets a failed department
                    // lookup still go on to the project list.
                    subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(ProjectService.class).
                                    getDepartmentProjectById(PreferenceUtils.getInstance(this).getCurrentCompanyId())
                            .onErrorResumeNext(new RestErrorResume())
                            .flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                                @Override
                                public Observable<CommonBean> call(CommonBean commonBean) {
                                    // Runs inside flatMap, before the switch to the main thread.
                                    // It only adds the department header and project to listData
                                    // when they are not there yet, so a repeated load does not add
                                    // them twice.
                                    if (commonBean.getData() != null) {
                                        departmentProject = gson.
                                                fromJson(commonBean.getData(),
                                                new TypeToken<Project>() {
                                                }.getType());

                                        if (departmentProject != null && !listData.contains(departmentProject)) {

                                            listData.add("部门(非项目出差)");
                                            listData.add(departmentProject);

                                            ArrayList<Project> list = new ArrayList<Project>();
                                            list.add((Project) departmentProject);

                                            PreferenceUtils.getInstance(ProjectSearchActivity.this).addCachedProjects(PreferenceUtils.getInstance(ProjectSearchActivity.this).getCurrentCompanyId(), list);
                                        }
                                    }
                                    // Always page 0 here, because this branch does not page:
                                    // load-more was disabled above.
                                    return NetUtils.getInstance(ProjectSearchActivity.this).getRetrofit().create(ProjectService.class).
                                                    getProjects(PreferenceUtils.getInstance(ProjectSearchActivity.this).getCurrentCompanyId(), true, 0);
                                }
                            })
                            .onErrorResumeNext(new RestErrorResume())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new NetHandleSubscriber(actionHandler, this) {
                                @Override
                                protected void onLogicError(int code, String errDetail, JsonElement data) {
                                    switch (code) {
                                        case 2007:
                                            Toast.makeText(ProjectSearchActivity.this, R.string.project_by_id_invalid, Toast.LENGTH_SHORT).show();
                                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                            break;
                                        default:
                                            super.onLogicError(code, errDetail, data);
                                            break;
                                    }
                                }

                                @Override
                                protected void onSuccess(@Nullable JsonElement data) {
                                    // The project list comes wrapped in a paged object, so only
                                    // its "content" array is parsed. The header string goes in
                                    // before the projects.
                                    ArrayList<Project> content = gson.fromJson(data.getAsJsonObject().get("content"), new TypeToken<ArrayList<Project>>() {
                                    }.getType());

                                    listData.add("项目");
                                    listData.addAll(content);

                                    adapter.setItems(listData);
                                    adapter.notifyDataSetChanged();

                                    //缓存选择的项目
                                    if (content != null && content.size() > 0) {
                                        PreferenceUtils.getInstance(ProjectSearchActivity.this).addCachedProjects(PreferenceUtils.getInstance(ProjectSearchActivity.this).getCurrentCompanyId(), content);
                                    }
                                }
                            }));
                }
            } else {
                // Without a cache, paging is enabled and page 0 starts the list.
                recyclerView.setEnableLoad(true);
                loadProjectsPage(0);
            }
        } else {
            // No current company, so there is nothing to choose from and the activity goes
            // straight on with no project.
            selectProject(null);
        }
    }

    /**
     * Loads one page of company projects. Page 0 also fetches the department project and rebuilds
     * listData from scratch: department header and project, then the project header and the page.
     * Later pages go through the NetUtils helper and are appended to the adapter.
     */
    private void loadProjectsPage(final int page) {
        if (page == 0) {
            subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(ProjectService.class).
                            getDepartmentProjectById(PreferenceUtils.getInstance(this).getCurrentCompanyId())
                    .onErrorResumeNext(new RestErrorResume())
                    .flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                        @Override
                        public Observable<CommonBean> call(CommonBean commonBean) {

                            if (commonBean.getData() != null) {
                                departmentProject = gson.fromJson(commonBean.getData(),
                                        new TypeToken<Project>() {
                                        }.getType());

                                if (departmentProject != null && !listData.contains(departmentProject)) {
                                    listData.add("部门(非项目出差)");
                                    listData.add(departmentProject);
                                }
                            }
                            // The page argument is 0 in this branch, so this always asks for the
                            // first page.
                            return NetUtils.getInstance(ProjectSearchActivity.this).getRetrofit().create(ProjectService.class).
                                            getProjects(PreferenceUtils.getInstance(ProjectSearchActivity.this).getCurrentCompanyId(), true, page);
                        }
                    })
                    .onErrorResumeNext(new RestErrorResume())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetHandleSubscriber(actionHandler, this) {
                        @Override
                        public void onError(Throwable e) {
                            // The base handling runs first. Then the page counter steps back, so
                            // the next load-more asks for the page that failed, e.g. pageNum 3
                            // fails → 2 → the next scroll asks for 3 again.
                            super.onError(e);
                            if (pageNum != 0) {
                                pageNum--;
                            }
                        }

                        @Override
                        protected void onLogicError(int code, String errDetail, JsonElement data) {
                            switch (code) {
                                case 1001:
                                    actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                    Toast.makeText(ProjectSearchActivity.this, R.string.no_permission_get_project_list, Toast.LENGTH_SHORT).show();
                                    break;
                                // 2007 on page 0 empties the list and reports that nothing was
                                // found. On a later page it only reports the end. Either way
                                // RESULT_NO_MORE tells the list there is nothing further to load.
                                case 2007:
                                    if (page == 0) {
                                        adapter.setItems(null);
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(ProjectSearchActivity.this, R.string.project_not_found, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ProjectSearchActivity.this, R.string.no_more_project, Toast.LENGTH_SHORT).show();
                                    }
                                    actionHandler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                                    break;
                                default:
                                    super.onLogicError(code, errDetail, data);
                                    break;
                            }
                        }

                        @Override
                        protected void onSuccess(@Nullable JsonElement data) {
                            // A response with no "content" field ends here with a toast. The list
                            // is left as it was.
                            if (null == data.getAsJsonObject().get("content")) {
                                Toast.makeText(ProjectSearchActivity.this, R.string.no_more_project, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            ArrayList<Project> content = gson.fromJson(data.getAsJsonObject().get("content"), new TypeToken<ArrayList<Project>>() {
                            }.getType());

                            if (page != 0) {
                                adapter.addAll(content);
                            } else {

                                // listData is cleared before rebuilding, so a pull-to-refresh
                                // replaces the rows instead of adding to them. Because of the
                                // clear, the contains check below always passes when
                                // departmentProject is set.
                                listData.clear();

                                if (departmentProject != null && !listData.contains(departmentProject)) {
                                    listData.add("部门(非项目出差)");
                                    listData.add(departmentProject);
                                }

                                listData.add("项目");
                                listData.addAll(content);
                                adapter.setItems(listData);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }));
        } else {
            // Pages after the first skip the department lookup. A successful page is appended to
            // whatever the adapter already shows.
            subscriptions.add(NetUtils.getInstance(this).getProjects(page, PreferenceUtils.getInstance(this).getCurrentCompanyId(), new NetHandleSubscriber(actionHandler, this) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (pageNum != 0) {
                        pageNum--;
                    }
                }

                @Override
                protected void onLogicError(int code, String errDetail, JsonElement data) {
                    switch (code) {
                        case 1001:
                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            Toast.makeText(ProjectSearchActivity.this, R.string.no_permission_get_project_list, Toast.LENGTH_SHORT).show();
                            break;
                        case 2007:
                            if (page == 0) {
                                adapter.setItems(null);
                                adapter.notifyDataSetChanged();
                                Toast.makeText(ProjectSearchActivity.this, R.string.project_not_found, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ProjectSearchActivity.this, R.string.no_more_project, Toast.LENGTH_SHORT).show();
                            }
                            actionHandler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                            break;
                        default:
                            super.onLogicError(code, errDetail, data);
                            break;
                    }
                }

                @Override
                protected void onSuccess(JsonElement data) {
                    ArrayList<Project> content = gson.fromJson(data.getAsJsonObject().get("content"), new TypeToken<ArrayList<Project>>() {
                    }.getType());
                    if (page != 0) {
                        adapter.addAll(content);
                    } else {

                        listData.clear();

                        if (departmentProject != null && !listData.contains(departmentProject)) {
                            listData.add("部门(非项目出差)");
                            listData.add(departmentProject);
                        }

                        listData.add("项目");
                        listData.addAll(content);

                        adapter.setItems(listData);
                        adapter.notifyDataSetChanged();
                    }
                }
            }));
        }

    }

    /**
     * Chooses the target screen: 0 (the default) builds an apply-for document, any other value
     * builds a reimbursement.
     */
    private int startType;
    /**
     * Value 3 means the caller wants the choice returned with setResult instead of a new screen
     * being started. Defaults to -1.
     */
    private int justComplexDataType;

    /**
     * Builds the document for the chosen project, or a blank one when project is null, and puts it
     * in an Intent under "delivery_entity". The project itself travels as "delivery_entity_sub".
     * The current company's id and staff are the defaults; a project replaces them with its own
     * company and the staff id stored for that company.
     */
    private void selectProject(Project project) {
        Company company = PreferenceUtils.getInstance(this).getCurrentCompany();
        Intent intent = null;
        //判断跳转的类型
        if (startType == 0) {
            //申请单
            intent = new Intent(this, ApplyForActivityReplace.class);
            ApplyForDocument requestDocument = new ApplyForDocument();
            //设置默认申请人
            if (company != null) {
                requestDocument.setCompanyId(company.getCompanyId());
                requestDocument.setStaffId(company.getStaff().getStaffId());
            }
            //设置选择的项目
            if (project != null) {
                // The project's company can differ from the current one, so the staff id below is
                // looked up for the project's company.
                requestDocument.setCompanyId(project.getCompanyId());
                requestDocument.setProjectId(project.getCpId());
                requestDocument.setProjectName(project.getName());
                requestDocument.setProjectNum(project.getCode());
                requestDocument.setStaffId(PreferenceUtils.getInstance(this).getCompany(project.getCompanyId()).getStaff().getStaffId());
                //源数据
                intent.putExtra("delivery_entity_sub", project);
            }
            //默认申请时间为东八区的当天
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
            // Sets the default apply period to the whole current day, taken in GMT+08, from
            // 00:00:00 to 23:59:00.
            Calendar instance = Calendar.getInstance();
            instance.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            instance.set(Calendar.HOUR_OF_DAY, 0);
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.SECOND, 0);
            requestDocument.setApplyStartDate(instance.getTimeInMillis());
            instance.set(Calendar.HOUR_OF_DAY, 23);
            instance.set(Calendar.MINUTE, 59);
            instance.set(Calendar.SECOND, 0);
            requestDocument.setApplyEndDate(instance.getTimeInMillis());
            intent.putExtra("delivery_entity", requestDocument);
            // The incoming "document_type" extra is passed on only when the caller gave one.
            if (documentType != null) {
                intent.putExtra("document_type", documentType);
            }
        } else {
            //报销单
            intent = new Intent(this, ReimburseDetailActivityReplace.class);
            // Tells the reimbursement screen to open with start type 0.
            intent.putExtra("start_type", 0);
            Reimburse reimburse = new Reimburse();
            //设置默认申请人
            if (company != null) {
                reimburse.setCompanyId(company.getCompanyId());
                reimburse.setStaffId(company.getStaff().getStaffId());
            }
            reimburse.setReimburseCreateDate(System.currentTimeMillis());
            //设置选择的项目
            if (project != null) {
                reimburse.setCompanyId(project.getCompanyId());
                reimburse.setProjectId(project.getCpId());
                reimburse.setProjectName(project.getName());
                // The project code is stored as the reimbursement report name.
                reimburse.setReimburseReportName(project.getCode());
                reimburse.setStaffId(PreferenceUtils.getInstance(this).getCompany(project.getCompanyId()).getStaff().getStaffId());
                //源数据
                intent.putExtra("delivery_entity_sub", project);
            }
            //将基础数据回首
            if (null != getIntent()) {
                // The caller's "simple_data" extra is passed into the reimbursement as its
                // accounts.
                reimburse.setAccounts((ArrayList) getIntent().getSerializableExtra("simple_data"));
            }
            intent.putExtra("delivery_entity", reimburse);
        }
        // In result mode the Intent is returned to the caller and the activity always finishes.
        if (justComplexDataType == 3) {
            setResult(RESULT_OK, intent);
        } else {
            startActivity(intent);
            // With a project, this activity stays under the new screen and closes later in
            // onEvent. With no project it finishes right away, since there is no list to come back
            // to.
            if (project != null) {
                return;
            }
        }
        finish();
    }

    /**
     * Keyword just submitted. The focus-loss handler reads it to decide whether to restore the
     * saved list, then resets it to "".
     */
    private String searchKeyword;
    /**
     * Keyword of the submitted search whose results are shown, or null while the project list is shown.
     */
    private String resultKeyword;
    /**
     * Kept so its cursor can be closed when the menu is rebuilt and in onDestroy.
     */
    private ProjectSearchCursorAdapter suggestionAdapter;

    /**
     * Asks for page pageNum of the projects matching keyword and appends each result page to the
     * adapter. The adapter was cleared when the search box gained focus, so page 0 starts an empty
     * list.
     */
    private void searchProjects(String keyword) {
        subscriptions.add(NetUtils.getInstance(this).searchProject(PreferenceUtils.getInstance(this).getCurrentCompanyId(), keyword, pageNum, new NetHandleSubscriber(actionHandler, this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Same page rollback as in loadProjectsPage, so a failed search page is asked for
                // again on the next scroll.
                if (pageNum != 0) {
                    pageNum--;
                }
            }

            @Override
            protected void onLogicError(int code, String errDetail, JsonElement data) {
                switch (code) {
                    case 1001:
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        Toast.makeText(ProjectSearchActivity.this, R.string.no_permission_get_project_list, Toast.LENGTH_SHORT).show();
                        break;
                    // No match, or no further page, stops load-more and shows a not-found toast,
                    // even when earlier pages were shown.
                    case 2007:
                        actionHandler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                        Toast.makeText(ProjectSearchActivity.this, R.string.project_search_not_found, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        super.onLogicError(code, errDetail, data);
                        break;
                }
            }

            @Override
            protected void onSuccess(JsonElement data) {
                // Unlike the project list, the search response is parsed as a bare array of
                // projects.
                ArrayList<Project> content = gson.fromJson(data, new TypeToken<ArrayList<Project>>() {
                }.getType());
                adapter.addAll(content);
                // Clearing the flag after results arrive means a later back press goes to the
                // default back handling.
                isSearching = false;
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // Leaving a search restores the list and page saved on focus, drops the result keyword so
        // load-more pages the project list again, and collapses the search box.
        if (isSearching) {
            isSearching = false;
            resultKeyword = null;
            pageNum = savedPageNum;
            adapter.setItems(savedList);
            adapter.notifyDataSetChanged();
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_search);
        //获取启动方式
        startType = getIntent().getIntExtra("start_type", 0);
        // Reads the launch options. If "not_simple_data" is false, no project is needed and
        // selectProject(null) runs before any view is set up.
        justComplexDataType = getIntent().getIntExtra("just_complex_data", -1);
        boolean notSimpleData = getIntent().getBooleanExtra("not_simple_data", false);
        documentType = getIntent().getStringExtra("document_type");

        // In the other branch EventBus is registered before loading, so onEvent can close this
        // screen once the started document screen posts its status.
        if (!notSimpleData) {
            //不需要选择项目，直接跳转
            selectProject(null);
        } else {
            //需要选择项目
            //注册
            EventBus.getDefault().register(this);

            refreshLayout = (SwipeRefreshLayout) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Refreshing always returns to the project list: any search result mode is
                    // dropped and page 0 is loaded again.
                    resultKeyword = null;
                    pageNum = 0;
                    loadProjectsPage(0);
                }
            });
            recyclerView = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
            recyclerView.setOnLoadingListener(new LoadMoreRecyclerView.onLoadingMoreListener() {

                @Override
                public void onLoading() {
                    // Stays on page 0 only when page 0 has not filled the list yet. For example,
                    // pageNum 0 with rows shown becomes 1, while pageNum 0 with an empty list
                    // reloads page 0.
                    if (pageNum != 0 || adapter.getItemCount() != 0) {
                        pageNum++;
                    }
                    // Load-more continues the submitted search while its results are shown,
                    // otherwise the project list.
                    if (resultKeyword != null) {
                        searchProjects(resultKeyword);
                    } else {
                        loadProjectsPage(pageNum);
                    }
                }
            });
            adapter = new ProjectAdapter(this, null);
            recyclerView.setAdapter(adapter);
            // listData is created here, before loadProjects, since every loader writes into it.
            listData = new ArrayList<Serializable>(7);
            adapter.setChildClickListener(new StaffAdapter.ChildClickListener() {
                @Override
                public void onClick(int position, Serializable child, int viewType) {
                    // Ignores fast repeated taps. A project must be inside its travel period and
                    // enabled before it is picked; otherwise a toast explains why.
                    if (RepeatedlyClickUtils.isNotFastClick()) {
                        //点击的内容
                        Project project = (Project) adapter.getItem(position);
                        if (!adapter.isOutsideTravelPeriod(project)) {
                            if (project.isEnable()) {
                                //缓存选择的项目
                                ArrayList<Project> list = new ArrayList<Project>();
                                list.add(project);
                                // The picked project is added to the company's cache, so the next
                                // visit shows the cached list.
                                PreferenceUtils.getInstance(ProjectSearchActivity.this).addCachedProjects(PreferenceUtils.getInstance(ProjectSearchActivity.this).getCurrentCompanyId(), list);
                                // Result mode returns only the project and finishes. No document
                                // is built.
                                if (justComplexDataType == 3) {
                                    //finish
                                    Intent intent = new Intent();
                                    intent.putExtra("delivery_entity", project);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    selectProject(project);
                                }
                            } else {
                                Toast.makeText(ProjectSearchActivity.this, R.string.project_not_enable, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ProjectSearchActivity.this, R.string.project_not_in_available_date, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
            loadProjects();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project_search, menu);

        final MenuItem item = menu.findItem(R.id.project_search);

        searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.label_project_search));

        // Lets the expanded search view take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // onCreateOptionsMenu can run again, so the previous suggestion cursor is closed before a
        // new adapter replaces it.
        if (suggestionAdapter != null) {
            suggestionAdapter.changeCursor(null);
        }
        // Suggestions are keywords submitted before, read from the cache database for the current
        // company.
        final ProjectSearchCursorAdapter cursorAdapter = new ProjectSearchCursorAdapter
                (this, CacheDatabaseHelper.getInstance(this).queryProjects(PreferenceUtils.getInstance(this).getCurrentCompanyId()));
        suggestionAdapter = cursorAdapter;
        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence charSequence) {
                // Empty text shows every stored keyword for the company; other text uses the key
                // query.
                if (!TextUtils.isEmpty(charSequence)) {
                    return CacheDatabaseHelper.getInstance(ProjectSearchActivity.this).queryProjectsByKey(PreferenceUtils.getInstance(ProjectSearchActivity.this).getCurrentCompanyId(), charSequence.toString());
                } else {
                    return CacheDatabaseHelper.getInstance(ProjectSearchActivity.this).queryProjects(PreferenceUtils.getInstance(ProjectSearchActivity.this).getCurrentCompanyId());
                }
            }
        });
        searchView.setSuggestionsAdapter(cursorAdapter);

        //设置焦点改变监听，保存原来的列表
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus gain the current list and page are saved and the list is cleared for
                // results. On focus loss the page and the saved list are restored only if no
                // search was submitted.
                if (hasFocus) {
                    if (adapter.getItems() != null)
                        savedList = new ArrayList<Serializable>(adapter.getItems());
                    // Saving the page matters because searches reset pageNum to 0.
                    savedPageNum = pageNum;
                    // Clearing here gives the search results an empty list to be appended to.
                    adapter.clear();
                } else {
                    //如果不是搜索的界面恢复成原来的界面
                    if (TextUtils.isEmpty(searchKeyword)) {
                        //还原页数
                        pageNum = savedPageNum;
                        adapter.setItems(savedList);
                        adapter.notifyDataSetChanged();
                    }
                    // Reset after each focus loss, so only the focus loss caused by a submit keeps
                    // the result list.
                    searchKeyword = "";
                }
                // Set on both focus gain and loss, so back restores the saved list until a search
                // page succeeds.
                isSearching = true;
            }
        });

        //设置搜索框文本监听
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Keywords shorter than two characters, such as "a", are rejected with a toast and
                // nothing is searched.
                if (TextUtils.isEmpty(s) || s.length() < 2) {
                    Toast.makeText(ProjectSearchActivity.this, R.string.keyword_shortest_is_two, Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    //重置页码
                    pageNum = 0;
                    // searchKeyword is set before the view is collapsed below. Collapsing drops
                    // focus, and the focus handler then sees a keyword and keeps the cleared list
                    // for the results instead of restoring the old one.
                    searchKeyword = s;
                    resultKeyword = s;
                    searchProjects(s);
                    //重置searchView
                    searchView.setIconified(true);
                    // Clears the text without submitting it again.
                    searchView.setQuery("", false);
                    //输入关键字加入缓存数据库
                    CacheDatabaseHelper.getInstance(ProjectSearchActivity.this).insertProject(PreferenceUtils.getInstance(ProjectSearchActivity.this).getCurrentCompanyId(), s);
                    // The submitted keyword is shown as the screen title.
                    setTitle(s);
                    return true;
                }
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters the suggestion cursor on each change. Returning false leaves the default
                // SearchView handling in place.
                cursorAdapter.getFilter().filter(s);
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int i) {
                // Choosing a suggestion puts it in the box and submits it, which runs
                // onQueryTextSubmit with the same length check.
                searchView.setQuery(cursorAdapter.getKey(i), true);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the suggestion cursor and unregisters from EventBus when the activity is
        // destroyed.
        if (suggestionAdapter != null) {
            suggestionAdapter.changeCursor(null);
        }
        //反注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ends a request in the UI: hides the refresh spinner if shown and marks the load-more as
     * done, so it can fire again.
     */
    @Override
    protected void onEndRequest() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        recyclerView.loadSuccess();
    }

    /**
     * Posted when the started document screen reports its status. Its entity and reimbursement
     * become this activity's result, under the same keys used for the document and the project,
     * and the activity closes.
     */
    @Subscribe
    public void onEvent(ApplyForStatusEvent event) {
        //结束当前界面
        Intent intent = new Intent();
        intent.putExtra("delivery_entity", event.getEntity());
        intent.putExtra("delivery_entity_sub", event.getReimburse());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Same as onEndRequest, but marks the list as having no more pages, so scrolling stops asking
     * for more.
     */
    @Override
    protected void onNoMore() {
        super.onNoMore();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        recyclerView.loadNomore();
    }

    /**
     * Shows the refresh spinner for any request that starts, whether it is a first load, a refresh
     * or a load-more.
     */
    @Override
    protected void onStartRequest(String tag) {
        refreshLayout.setRefreshing(true);
    }

}
