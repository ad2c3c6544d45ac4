/*
 * Shows a list of account policies (allowance types), lets the user pick one and returns it to the
 * caller as "delivery_entity" with RESULT_OK. Policies come from the intent and are filtered by
 * business purpose and city packages; when none arrive, they are fetched from the server, cached,
 * and the page is recreated with them. The policies are split into two tabs by currency, sorted
 * and grouped under letter headers, and a side list of those letters scrolls the main list when
 * touched. A search merges both tabs and filters them on a background task, and the back key
 * restores the list of the selected tab.
 */
package com.obdevo.nortavel.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.adapter.PolicyAdapter;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.city.CharacterParser;
import com.obdevo.nortavel.company.CompanyService;
import com.obdevo.nortavel.company.model.CityPackage;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.company.config.BusinessPurpose;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.view.decoration.CustomDividerDecoration;
import com.obdevo.nortavel.view.layoutmanager.ScrollToTopManager;
import com.obdevo.nortavel.view.stickyheaderview.ContentBinder;
import com.obdevo.nortavel.view.stickyheaderview.HeaderBinder;
import com.obdevo.nortavel.view.stickyheaderview.StickyHeader;
import com.obdevo.nortavel.view.stickyheaderview.StickyPolicy;
import com.obdevo.nortavel.view.stickyheaderview.adapter.DataBean;
import com.obdevo.nortavel.view.stickyheaderview.adapter.StickyHeaderViewAdapter;
import com.obdevo.nortavel.zxing.DensityUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChooseAccountPolicyActivity extends BaseActivity {

    /**
     * Adapter of the main list; its rows are StickyHeader and StickyPolicy beans, and it is
     * refreshed with whichever list the tab or search selects.
     */
    private StickyHeaderViewAdapter headerAdapter;
    /**
     * Receives the current search keyword, and is reset to an empty string when the search is
     * cleared with the back key.
     */
    private ContentBinder contentBinder;
    /**
     * Adapter of the side letter list; its letters must match the headers in the rows currently
     * shown in headerAdapter.
     */
    private PolicyAdapter listAdapter;
    /**
     * Rows of headers and policies for each tab, with the letters of their headers; all four are
     * built only when policies is non-empty and otherwise stay null.
     */
    private ArrayList<DataBean> domesticData;
    private ArrayList<DataBean> internationalData;
    private ArrayList<String> domesticLetters;
    private ArrayList<String> internationalLetters;
    private SearchView mSearchView;
    private MenuItem mSearchMenuItem;
    private TabLayout tabLayout;
    private EditText editText;
    private TextView tvLetter;
    private BusinessPurpose businessPurpose;
    /**
     * 0 selects the first (domestic) tab and 1 the second; it decides which list is restored after
     * a search ends.
     */
    private int selectTabIndex = 0;//默认选择国内tab
    private ArrayList<AccountsPolicy> policies;

    /**
     * Set on the first focus of the action-bar SearchView so the list is cleared only once, and
     * reset on close or back.
     */
    private boolean isSearchListenerSet = false;//搜索框是否已展开
    /**
     * Set by every performSearch call, even with an empty keyword, and reset only by the back key;
     * onClose restores the tab list only while it is false.
     */
    private boolean isSearch = false;//是否已执行搜索
    private List<CityPackage> cityPackages;

    private void submitInput() {
        // The side letters are cleared because search results carry no headers to scroll to.
        listAdapter.setLetters(null);
        performSearch(editText.getText().toString());
        editText.clearFocus();
        closeSoftInput();
    }

    /**
     * With text, both tabs are merged into one list and filtered off the main thread; with empty
     * text, the selected tab's list and letters come back and the tabs are shown again.
     */
    private void performSearch(String keyword) {
        isSearch = true;
        ArrayList<DataBean> items = new ArrayList<>();
        if (!TextUtils.isEmpty(keyword)) {
            tabLayout.setVisibility(View.GONE);
            // The keyword is lowercased with the default locale. Display names are lowercased the
            // same way before comparing.
            keyword = keyword.toLowerCase(Locale.getDefault());
            // The merged list holds headers too; PolicySearchTask skips them, and results keep
            // domestic rows ahead of international ones.
            if (!CommonUtils.INSTANCE.isListEmpty(domesticData)) {
                items.addAll(domesticData);
            }
            if (!CommonUtils.INSTANCE.isListEmpty(internationalData)) {
                items.addAll(internationalData);
            }
            new PolicySearchTask(keyword, items).execute();
        } else {
            if (selectTabIndex == 1) {
                headerAdapter.refresh(internationalData);
                listAdapter.setLetters(internationalLetters);
            } else {
                headerAdapter.refresh(domesticData);
                listAdapter.setLetters(domesticLetters);
            }
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The key first leaves search mode when the field has text or focus; only a second press
        // with an empty, unfocused field closes the page.
        if (!TextUtils.isEmpty(editText.getText()) || editText.isFocused()) {
            isSearchListenerSet = false;
            isSearch = false;
            contentBinder.setKey("");

            if (selectTabIndex == 1) {
                headerAdapter.refresh(internationalData);
                listAdapter.setLetters(internationalLetters);
            } else {
                headerAdapter.refresh(domesticData);
                listAdapter.setLetters(domesticLetters);
            }
            mSearchView.setIconified(true);
            this.setTitle(R.string.choose_allowance);
            tabLayout.setVisibility(View.VISIBLE);
            editText.setText("");
            editText.clearFocus();
            closeSoftInput();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_account_policy);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_choose_account_policy);
        // Rows of the layout passed to setDisableType get no divider, and the first and last
        // dividers are off; the rest are 1dp high and inset by common_padding on both ends.
        recyclerView.setLayoutManager(new ScrollToTopManager(this));

        //设置间隔
        CustomDividerDecoration dividerDecoration = new CustomDividerDecoration(LinearLayoutManager.VERTICAL);
        dividerDecoration.setSize(DensityUtils.dpToPx(this, 1.0F));
        dividerDecoration.setEnableFirst(false);
        dividerDecoration.setEnableLast(false);
        dividerDecoration.setStart(getResources().getDimensionPixelSize(R.dimen.common_padding));
        dividerDecoration.setEnd(getResources().getDimensionPixelSize(R.dimen.common_padding));
        dividerDecoration.setDisableType(R.layout.item_sticky_header);
        recyclerView.addItemDecoration(dividerDecoration);

        // Side list of group letters; touches on it scroll the main list to the matching header.
        final RecyclerView target = (RecyclerView) findViewById(R.id.rv_choose_account_policy_target);
        target.setLayoutManager(new LinearLayoutManager(this));

        // Floating letter shown while the finger is on the side list.
        tvLetter = (TextView) findViewById(R.id.tv_choose_account_policy);

        tabLayout = (TabLayout) findViewById(R.id.tab);
        // Tabs are added in this order, so position 0 is domestic and 1 is international.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.domestic));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.international));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTabIndex = tab.getPosition();
                if (selectTabIndex == 0) {
                    headerAdapter.refresh(domesticData);
                    listAdapter.setLetters(domesticLetters);
                } else {
                    headerAdapter.refresh(internationalData);
                    listAdapter.setLetters(internationalLetters);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The shadow covers the page while the field has focus; tapping it acts as the back key,
        // which leaves search mode.
        final View fakeShadow = findViewById(R.id.view_fake_shadow);
        fakeShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        editText = (EditText) findViewById(R.id.et_choose_allowance);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key of the soft keyboard is consumed; other actions return false
                // so the default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitInput();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.iv_choose_account_policy_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInput();
            }
        });

        final ImageView back = (ImageView) findViewById(R.id.iv_choose_account_policy_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The hint, its color and the back icon switch between search mode (close icon)
                // and normal mode (back arrow).
                if (hasFocus) {
                    fakeShadow.setVisibility(View.VISIBLE);
                    editText.setHint(R.string.hint_search_by_keyword);
                    editText.setHintTextColor(ResourcesCompat.getColor(getResources(), R.color.black_18, null));
                    back.setImageResource(R.drawable.close);
                } else {
                    fakeShadow.setVisibility(View.GONE);
                    editText.setHint(R.string.subsidy_type);
                    editText.setHintTextColor(ResourcesCompat.getColor(getResources(), R.color.black_87, null));
                    back.setImageResource(R.drawable.icon_back_grey);
                }
            }
        });

        Intent intent = getIntent();
        // The policy list from the intent is filtered in place below, so the removed entries are
        // gone from that list object.
        policies = (ArrayList<AccountsPolicy>) intent.getSerializableExtra("delivery_entity");
        businessPurpose = (BusinessPurpose) intent.getSerializableExtra("businessPurpose");//出差目的
        cityPackages = (List<CityPackage>) intent.getSerializableExtra("CITY_PACKAGE");//出差目的地城市包

        if (!CommonUtils.INSTANCE.isListEmpty(policies)) {
            List<String> packageIds = new ArrayList<>(7);
            if (!CommonUtils.INSTANCE.isListEmpty(cityPackages)) {
                for (CityPackage cityPackage : cityPackages) {
                    if (!TextUtils.isEmpty(cityPackage.getCityPackageId())) {
                        packageIds.add(cityPackage.getCityPackageId());
                    }
                }
            }
            //根据出差目的和城市包筛选津贴类型
            Iterator<AccountsPolicy> policyIterator = policies.iterator();
            while (policyIterator.hasNext()) {
                AccountsPolicy policy = policyIterator.next();
                // A policy is kept only if selectable, if no purpose applies or it lists the
                // purpose or no purposes, and if no package ids apply or it has no package or a
                // listed one; e.g. purpose "P1" and a policy listing only "P2" removes it.
                if (policy.isSelectable() &&
                        (businessPurpose == null || CommonUtils.INSTANCE.isTextEmpty(businessPurpose.getBusinessPurposesId())
                                || CommonUtils.INSTANCE.isListEmpty(policy.getBusinessPurposesIds()) || policy.getBusinessPurposesIds().contains(businessPurpose.getBusinessPurposesId()))
                        && (CommonUtils.INSTANCE.isListEmpty(packageIds) || TextUtils.isEmpty(policy.getCityPackageId())
                        || packageIds.contains(policy.getCityPackageId()))) {
                    continue;
                } else {
                    policyIterator.remove();
                }
            }
        } else {
            //从服务器获取津贴标准
            NetUtils netUtils = NetUtils.getInstance(this);
            CompanyService service = netUtils.getRetrofit().create(CompanyService.class);
            // The request runs on the io scheduler and its reply is handled on the main thread;
            // meanwhile this pass of onCreate builds the page with the empty policies.
            subscriptions.add(service.companyPolicies().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(actionHandler, this, false) {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                protected void onSuccess(JsonElement asJsonObject) {
                    Type type = new TypeToken<ArrayList<AccountsPolicy>>() {
                    }.getType();
                    // The array under "accountPolicyList" is cached locally and then replaces
                    // policies. The lists were built from the empty list before this reply, so
                    // the page is created again with the fetched policies in its intent.
                    ArrayList<AccountsPolicy> localPolicies = ChooseAccountPolicyActivity.this.gson.fromJson(asJsonObject.getAsJsonObject().get("accountPolicyList"), type);
                    CacheDatabaseHelper.getInstance(ChooseAccountPolicyActivity.this).saveAccountPolicies(localPolicies);//更新本地数据
                    policies = localPolicies;
                    // When isListEmpty reports the reply empty, the page is not recreated and the
                    // lists below stay unbuilt.
                    if (!CommonUtils.INSTANCE.isListEmpty(localPolicies)) {
                        getIntent().putExtra("delivery_entity", localPolicies);
                        recreate();
                    }
                }
            }));
        }

        if (!CommonUtils.INSTANCE.isListEmpty(policies)) {
            domesticData = new ArrayList<>();
            internationalData = new ArrayList<>();
            domesticLetters = new ArrayList<>();
            internationalLetters = new ArrayList<>();
            ArrayList<AccountsPolicy> domesticTmp = new ArrayList<>();
            ArrayList<AccountsPolicy> internationalTmp = new ArrayList<>();
            for (AccountsPolicy policy : policies) {
                // A policy whose currency equals this string goes to the domestic tab; any other
                // currency, including null, goes to international.
                if (getString(R.string.default_currency_code_sample).equals(policy.getCurrency())) {
                    domesticTmp.add(policy);
                } else {
                    internationalTmp.add(policy);
                }
            }
            ArrayList<StickyPolicy> stickyPolicies = new ArrayList<>();
            ArrayList<StickyPolicy> internationalStickyPolicies = new ArrayList<>();
            if (!CommonUtils.INSTANCE.isListEmpty(domesticTmp)) {
                // The natural order of AccountsPolicy is applied first; Collections.sort is
                // stable, so the following sort by letter keeps that order among entries with the
                // same letter.
                Collections.sort(domesticTmp);
                for (AccountsPolicy policy : domesticTmp) {
                    stickyPolicies.add(new StickyPolicy(policy, CharacterParser.getInstance().getSellingHead(policy.getDisplayName())));
                }
                Collections.sort(stickyPolicies, new Comparator<StickyPolicy>() {
                    @Override
                    public int compare(StickyPolicy lhs, StickyPolicy rhs) {
                        // Letters are compared by raw char code, so uppercase letters sort before
                        // lowercase ones (e.g. 'B' is 66 and 'a' is 97).
                        return lhs.getLetter().charAt(0) - rhs.getLetter().charAt(0);
                    }
                });
            }
            if (!CommonUtils.INSTANCE.isListEmpty(internationalTmp)) {
                Collections.sort(internationalTmp);
                for (AccountsPolicy policy : internationalTmp) {
                    internationalStickyPolicies.add(new StickyPolicy(policy, CharacterParser.getInstance().getSellingHead(policy.getDisplayName())));
                }
                Collections.sort(internationalStickyPolicies, new Comparator<StickyPolicy>() {
                    @Override
                    public int compare(StickyPolicy lhs, StickyPolicy rhs) {
                        return lhs.getLetter().charAt(0) - rhs.getLetter().charAt(0);
                    }
                });
            }
            // Starting from an empty string makes the first policy always open a header.
            String lastLetter = "";
            if (!CommonUtils.INSTANCE.isListEmpty(stickyPolicies)) {
                for (StickyPolicy policy : stickyPolicies) {
                    String letter = policy.getLetter().substring(0, 1).toUpperCase();
                    // A header is added only where the uppercased letter changes from the previous
                    // row; e.g. letters a, a, b give [A, p1, p2, B, p3] and letters [A, B].
                    if (!lastLetter.equals(letter)) {
                        domesticData.add(new StickyHeader(letter));
                        domesticLetters.add(letter);
                        lastLetter = letter;
                    }
                    domesticData.add(policy);
                }
            }

            lastLetter = "";
            if (!CommonUtils.INSTANCE.isListEmpty(internationalStickyPolicies)) {
                for (StickyPolicy policy : internationalStickyPolicies) {
                    String letter = policy.getLetter().substring(0, 1).toUpperCase();
                    if (!lastLetter.equals(letter)) {
                        internationalData.add(new StickyHeader(letter));
                        internationalLetters.add(letter);
                        lastLetter = letter;
                    }
                    internationalData.add(policy);
                }
            }
        }

        // Starts with the domestic letters to match the default tab.
        listAdapter = new PolicyAdapter(this, domesticLetters);
        target.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                float y = e.getY();
                // The touch height maps to a letter slot; e.g. a 500px list with 20 letters and y
                // = 130 gives 130 / 500 * 20 = 5.2, so index 5.
                int index = (int) (y / target.getHeight() * listAdapter.getItemCount());
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    tvLetter.setVisibility(View.GONE);
                } else {
                    // Index 0 never shows the bubble, though the list below still scrolls to the
                    // first letter.
                    if (index > 0) {
                        tvLetter.setVisibility(View.VISIBLE);
                        tvLetter.setText(listAdapter.getLetterAt(index));
                    }
                }

                // This lookup runs for every event, ACTION_UP included, and the list scrolls only
                // when a header built from that letter is found.
                int pos = headerAdapter.getPosition(new StickyHeader(listAdapter.getLetterAt(index)));
                if (pos != -1) {
                    recyclerView.smoothScrollToPosition(pos);
                }
                // False leaves the events to the side list, so its own touch handling is not taken
                // over.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        target.setAdapter(listAdapter);

        contentBinder = new ContentBinder("");
        headerAdapter = new StickyHeaderViewAdapter(domesticData)
                .registerItemType(new HeaderBinder())
                .registerItemType(contentBinder);

        // Only policy rows return a result; taps on headers are ignored.
        headerAdapter.setOnItemClickListener(new StickyHeaderViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DataBean data) {
                if (data instanceof StickyPolicy) {
                    Intent intent = new Intent();
                    intent.putExtra("delivery_entity", ((StickyPolicy) data).getAccountPolicy());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        recyclerView.setAdapter(headerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.staff_list, menu);
        mSearchMenuItem = menu.findItem(R.id.staff_search);
        mSearchView = (SearchView) mSearchMenuItem.getActionView();
        mSearchView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        mSearchView.setQueryHint(getString(R.string.allowance_name_food));
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        // A submit runs the search, then empties and collapses the SearchView; typing alone
        // changes nothing, as onQueryTextChange returns false.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                performSearch(keyword);
                mSearchView.setQuery("", false);
                mSearchView.setIconified(true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        //搜索框获得焦点时清空列表
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !isSearchListenerSet) {
                    // The list is emptied once per opening of the SearchView, when it first takes
                    // focus.
                    headerAdapter.clear(null);
                    isSearchListenerSet = true;
                    mSearchView.setBackgroundColor(Color.WHITE);
                }
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                isSearchListenerSet = false;
                if (!isSearch) {
                    if (selectTabIndex == 1) {
                        headerAdapter.refresh(internationalData);
                        listAdapter.setLetters(internationalLetters);
                    } else {
                        headerAdapter.refresh(domesticData);
                        listAdapter.setLetters(domesticLetters);
                    }

                    ChooseAccountPolicyActivity.this.setTitle(R.string.search_allowance);
                }
                // False lets the SearchView go on with its default clearing and closing.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Filters the merged rows off the main thread, and shows the matches on the main thread when
     * done.
     */
    private class PolicySearchTask extends AsyncTask<Void, Void, ArrayList<? extends DataBean>> {

        private String keyword;
        private ArrayList<DataBean> items;

        public PolicySearchTask(String keyword, ArrayList<DataBean> items) {
            this.keyword = keyword;
            this.items = items;
        }

        @Override
        protected ArrayList<? extends DataBean> doInBackground(Void... voids) {
            ArrayList<DataBean> result = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                DataBean dataBean = items.get(i);
                // Header rows are dropped here, so the result holds only policies.
                if (dataBean instanceof StickyPolicy) {
                    StickyPolicy policy = (StickyPolicy) dataBean;
                    String name = policy.getAccountPolicy().getDisplayName().toLowerCase(Locale.getDefault());

                    // A name matches if it contains the keyword or lies inside it; e.g. keyword
                    // "meal allowance" matches the name "meal", and an empty name matches any
                    // keyword.
                    if (name.contains(keyword) || keyword.contains(name)) {
                        result.add(policy);
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends DataBean> result) {
            super.onPostExecute(result);
            // The key is set before the refresh so the new rows are bound with it.
            contentBinder.setKey(keyword);
            headerAdapter.refresh(result);
        }
    }
}
