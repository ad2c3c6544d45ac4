/*
 * Lets the user pick a hotel search keyword for a city. On open it fetches hot keywords grouped
 * into seven categories, and while text is typed it queries matching keywords instead, switching
 * which of two lists is visible. onCreate builds the views, reads the "keyword_title" and
 * "city_id" extras (which starts the hot-keyword request), then wires the listeners. When a title
 * was passed, onStart copies it into the search box, and that text change starts the first search.
 * Every way of choosing a keyword closes the screen, most of them by setting RESULT_OK with a
 * HotelKeyword under "keyword_data", while some also post the text as a sticky EventBus event.
 */
package com.obdevo.nortavel.booking.activity.sscl.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.HotelService;
import com.obdevo.nortavel.booking.model.CategoryItem;
import com.obdevo.nortavel.booking.model.KeywordRequest;
import com.obdevo.nortavel.booking.model.HotKeywordData;
import com.obdevo.nortavel.booking.model.HotelKeyword;
import com.obdevo.nortavel.booking.adapter.KeyWordAdapter;
import com.obdevo.nortavel.booking.adapter.RetrieveSecondaryAdapter;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonBeanSubscriber;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 关键字
 */
public class BookingHotelKeywordActivity extends BaseActivity {

    private KeyWordAdapter keyWordAdapter;
    /**
     * Shows search results; it is attached to searchRecyclerView only when a search response
     * arrives while keywordPicked is false.
     */
    private RetrieveSecondaryAdapter retrieveSecondaryAdapter;
    private EditText searchEditText;
    private ImageView backIcon;
    private ImageView cancelIcon;

    private LoadMoreRecyclerView keywordRecyclerView;
    private LoadMoreRecyclerView searchRecyclerView;

    /**
     * Keys 0 to 6 each hold one category; every reload puts the same seven keys again, so repeated
     * fetches replace entries instead of adding more.
     */
    private HashMap<Integer, CategoryItem> categoryItems;
    private View searchBarLayout;
    /**
     * Set only from search responses that arrive after keywordPicked became true, holding the last
     * result whose type is "3" or "1".
     */
    private HotelKeyword selectedItem;

    private String TAG = BookingHotelKeywordActivity.class.getSimpleName();
    /**
     * Starts false and becomes true only when a hot keyword is tapped; it decides whether a later
     * search response fills the result list or only updates selectedItem.
     */
    private boolean keywordPicked;
    /**
     * Prefill text from the "keyword_title" extra; when it is null, onStart leaves the search box
     * alone.
     */
    private String keywordTitle;
    /**
     * City id from the "city_id" extra; hot keywords are fetched only when it is non-null, but
     * searches are built with it even when it is null.
     */
    private String cityId;
    public static String PANEL_ISSUBWAY_EXTRA = "panel_issubway";
    public static String PANEL_DATA_EXTRA = "panel_DATA";

    /**
     * Last parsed search response, replaced as a whole by each successful search.
     */
    private ArrayList<HotelKeyword> keywordList;
    private Subscription searchSubscription;

    /**
     * Collections are created here, before onCreate runs, so the callbacks can use keywordList and
     * categoryItems without null checks.
     */
    public BookingHotelKeywordActivity() {
        keywordPicked = false;
        keywordList = new ArrayList<>();
        categoryItems = new HashMap<>();
    }

    /**
     * Called from initViews and again every time the search box is cleared, so each clear re-reads
     * both extras and issues a fresh hot-keyword request.
     */
    private void loadIntentExtras(){
        keywordTitle = getIntent().getStringExtra("keyword_title");
        cityId = getIntent().getStringExtra("city_id");
        if (cityId != null){
            loadHotKeywords(cityId);
        }

    }


    /**
     * 输入关键字 搜索数据
     */
    private void searchKeyword(String keyword) {
        // The query pairs the current cityId with the typed text, which afterTextChanged passes in
        // untrimmed.
        final KeywordRequest keywords = new KeywordRequest();
        keywords.setCityId(cityId);
        keywords.setKeyword(keyword);
        // Every non-empty text change sends one request and cancels the previous one. The
        // subscription is kept in subscriptions.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        searchSubscription = NetUtils.getInstance(this).getHotelPlatformRetrofit()
                .create(HotelService.class).getHotKeyWordQuery(keywords)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, true, false) {
                    @Override
                    public void onSuccess(CommonBean commonBean) {

                    }

                    @Override
                    public void onException(Throwable throwable) {

                    }

                    @Override
                    public void onNext(CommonBean commonBean) {
                        // A response without data shows the no-more-data placeholder; a non-zero
                        // rc with data leaves the screen unchanged.
                        if (commonBean.getData() == null){
                            searchRecyclerView.setEmpty("暂无更多数据");
                            return;
                        }
                        if (commonBean.getRc() == 0) {
                            // The data field is parsed as a JSON array of HotelKeyword and
                            // replaces keywordList.
                            keywordList = gson.fromJson(commonBean.getData(), new TypeToken<ArrayList<HotelKeyword>>(){}.getType());
                            // Before any hot keyword was picked, results go to the secondary
                            // adapter, which is reattached to the search list on every response.
                            if (keywordPicked == false) {
                                retrieveSecondaryAdapter.setParents(keywordList);
                                searchRecyclerView.setAdapter(retrieveSecondaryAdapter);
                                retrieveSecondaryAdapter.notifyDataSetChanged();
                                return;
                            }
                            // After a pick nothing is shown; the loop keeps overwriting
                            // selectedItem, so the last entry of type "3" or "1" wins, e.g. items
                            // typed 1, 2, 3 leave the third one selected.
                            if (keywordList.size() > 0) {
                                for (int i = 0; i < keywordList.size(); i++) {
                                    if (keywordList.get(i).getType().equals("3") || keywordList.get(i).getType().equals("1")){
                                        selectedItem = keywordList.get(i);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Toast toast;
                        // HTTP failures put the status code in the toast, e.g. a 500 response
                        // gives a message ending in 500; any other throwable gets the generic
                        // network message.
                        if (throwable instanceof HttpException){
                            int code = ((HttpException) throwable).code();
                            toast = Toast.makeText(BookingHotelKeywordActivity.this, "请求服务器失败！错误代码："+code, Toast.LENGTH_SHORT);

                        }else {
                            toast = Toast.makeText(BookingHotelKeywordActivity.this, "数据加载失败，请检查网络后退出重新尝试", Toast.LENGTH_SHORT);
                        }
                        toast.show();
                        searchRecyclerView.setEmpty(getString(R.string.default_response));
                    }
                });
        subscriptions.add(searchSubscription);
    }

    /**
     * Order matters: the adapters exist before bindListeners registers their listeners, and the
     * recycler views are found before loadIntentExtras because the hot-keyword request's onStart
     * writes to keywordRecyclerView.
     */
    protected void initViews(){
        retrieveSecondaryAdapter = new RetrieveSecondaryAdapter(this);
        keyWordAdapter = new KeyWordAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        searchRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.keyword_search_recyclerview);
        // Each list gets its own LinearLayoutManager, since one layout manager cannot be attached
        // to two RecyclerViews.
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        keywordRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.keyword_recyclerview);
        keywordRecyclerView.setLayoutManager(linearLayoutManager);

        keywordRecyclerView.setAdapter(keyWordAdapter);
        // The hot-keyword list starts visible; after this the text watcher alone switches the two
        // lists.
        keywordRecyclerView.setVisibility(View.VISIBLE);

        searchBarLayout = findViewById(R.id.tab_layout_search);
        searchEditText = (EditText) searchBarLayout.findViewById(R.id.et_search_text);
        backIcon = (ImageView) searchBarLayout.findViewById(R.id.back_title_icon);
        cancelIcon = (ImageView) searchBarLayout.findViewById(R.id.keyword_cancel_im);
        loadIntentExtras();
        bindListeners();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_keyword);
        initViews();
    }

    /**
     * 获取热门关键字接口
     */
    private void loadHotKeywords(String cityId) {
        // The subscription goes into subscriptions without being kept in a field, so unlike
        // searches a new load does not cancel an earlier one.
        subscriptions.add(NetUtils.getInstance(this).getHotelPlatformRetrofit()
                .create(HotelService.class).getHotKeyWord(cityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, true, false) {

                    @Override
                    public void onCompleted() {
                        onEndRequest();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Before the request runs, the list shows a loading placeholder and
                        // onStartRequest receives the same message; onCompleted, onSuccess and
                        // onError each call onEndRequest.
                        keywordRecyclerView.setEmpty(getString(R.string.message_loading));
                        onStartRequest(getString(R.string.message_loading));
                    }

                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        onEndRequest();
                        

                    }

                    @Override
                    public void onNext(CommonBean commonBean) {
                         if (commonBean.getData() == null){
                             keywordRecyclerView.setEmpty("暂无更多数据");
                             return;
                         }
                        if (commonBean.getRc() == 0) {
                            // Data is parsed as one HotKeywordData object, whose per-category
                            // lists feed the seven CategoryItem entries, each paired with a
                            // drawable and a label.
                            HotKeywordData  hotKeywordData = gson.fromJson(commonBean.getData(), new TypeToken<HotKeywordData>(){}.getType());
                            if (hotKeywordData != null) {
                                categoryItems.put(0, new CategoryItem(R.drawable.keyword_subway, "地铁站", hotKeywordData.getSUBWAY()));
                                categoryItems.put(1, new CategoryItem(R.drawable.keyword_title_icon, "地区", hotKeywordData.getDISTRICT()));
                                categoryItems.put(2, new CategoryItem(R.drawable.aircraft, "机场", hotKeywordData.getAIRPORT()));
                                categoryItems.put(3, new CategoryItem(R.drawable.landmark, "地标", hotKeywordData.getTRADE()));
                                categoryItems.put(4, new CategoryItem(R.drawable.aircraft, "汽车站", hotKeywordData.getBUS()));
                                categoryItems.put(5, new CategoryItem(R.drawable.scenic_spot, "火车站", hotKeywordData.getTRAIN()));
                                categoryItems.put(6, new CategoryItem(R.drawable.trading_area, "商圈", hotKeywordData.getBRAND()));
                                keyWordAdapter.setShowMore(true);
                                keyWordAdapter.setKeywords(categoryItems);
                                keyWordAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-zero rc shows the default response text instead of the
                            // categories.
                            keywordRecyclerView.setEmpty(getString(R.string.default_response));
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        onEndRequest();
                        keywordRecyclerView.setEmpty(getString(R.string.default_response));
                    }
                }));
    }

    private void bindListeners(){
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                searchEditText.setHint("关键字/位置/品牌/酒店名");
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME_NULL action id submits, which Android reports for an Enter key
                // press when no specific IME action applies; other editor actions do nothing here.
                if (i == EditorInfo.IME_NULL){
                    EventBus.getDefault().postSticky(searchEditText.getText().toString().trim());
                    // Free text is returned as a HotelKeyword that carries only a name, with no
                    // id, type or coordinates.
                    HotelKeyword hotelKeyword = new HotelKeyword();
                    hotelKeyword.setName(searchEditText.getText().toString().trim());
                    Intent backIntent = new Intent();
                    backIntent.putExtra("keyword_data", hotelKeyword);
                    setResult(RESULT_OK, backIntent);
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                    finish();
                }
                // Returning false leaves the event unconsumed, so the framework's default handling
                // still runs.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Cleared text puts the hot-keyword list back. keywordTitle is set to "" and then
                // re-read from the "keyword_title" extra by loadIntentExtras, which also refetches
                // hot keywords when a city id exists.
                if (editable.length() == 0 && editable.toString().equals("")){
                    keywordTitle = editable.toString();
                    searchEditText.setHint(" 关键字/酒店/位置/名牌");
                    cancelIcon.setVisibility(View.GONE);
                    keywordRecyclerView.setVisibility(View.VISIBLE);
                    searchRecyclerView.setVisibility(View.GONE);
                    loadIntentExtras();

                }else {
                    if (!editable.toString().equals("")) {
                        // Any non-empty text shows the cancel icon, sends the search and switches
                        // to the search list.
                        cancelIcon.setVisibility(View.VISIBLE);
                        searchKeyword(editable.toString());
                        keywordRecyclerView.setVisibility(View.GONE);
                        searchRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Clearing the Editable fires afterTextChanged with empty text, which hides the cancel
        // icon and brings the hot-keyword list back.
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.getText().clear();
            }
        });
        keyWordAdapter.setListener(new KeyWordAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(boolean subwayMode, List data) {
                Intent retrieveIntent = new Intent(BookingHotelKeywordActivity.this, BookingHotelRetrieveActivity.class);
                // The adapter's subwayMode flag is passed on as the subway flag of the retrieve
                // screen.
                retrieveIntent.putExtra(BookingHotelRetrieveActivity.twoLevelListKey, subwayMode);
                retrieveIntent.putExtra(BookingHotelRetrieveActivity.itemDataKey, (Serializable) data);
                // Request code 0 is matched in onActivityResult, which closes this screen too when
                // the retrieve screen reports a keyword.
                startActivityForResult(retrieveIntent, 0);
                
            }
        });

        keyWordAdapter.setItemListener(new KeyWordAdapter.OnKeyWordClickListener() {
            @Override
            public void onKeyWordClick(String keyword, String lon, String lat, String id, String type) {
                // The flag is set before the result is built, so any search response still
                // arriving afterwards only updates selectedItem.
                keywordPicked = true;
                // The keyword text reaches other code only through this sticky event; the returned
                // HotelKeyword carries coordinates, id and type but no name.
                EventBus.getDefault().postSticky(keyword);
                HotelKeyword item = new HotelKeyword();
                // Coordinates are copied only as a pair: if either lat or lon is null, neither is
                // set.
                if (lat != null && lon != null){
                    item.setLat(lat);
                    item.setLon(lon);
                }
                if (id != null){
                    item.setId(id);
                }

                if (type != null){
                    item.setIdType(type);
                }
                Intent backIntent = new Intent();
                backIntent.putExtra("keyword_data", item);
                setResult(RESULT_OK, backIntent);
                finish();

            }
        });

        retrieveSecondaryAdapter.setListener(new RetrieveSecondaryAdapter.OnSecondaryClickListener() {
            @Override
            public void onParentClick(List data, int Position, HotelKeyword item) {
               // A search result is returned as the tapped HotelKeyword itself, with no EventBus
               // post.
               Intent backIntent = new Intent();
                backIntent.putExtra("keyword_data", item);
                setResult(RESULT_OK, backIntent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent is ignored, so a retrieve screen closed without data keeps this one
        // open.
        if (data != null) {
            switch (resultCode) {
                case RESULT_OK:
                    switch (requestCode) {
                        case 0:
                            int previewKeyWord = data.getIntExtra("KeyWord", -1);
                            // The "KeyWord" int extra defaults to -1; any other value means a
                            // keyword was chosen on the retrieve screen, so this screen closes as
                            // well.
                            if (previewKeyWord != -1) {
                                finish();
                            }
                            break;
                    }
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from the retrieve screen; the title is written
        // back only while the box is empty, and setText fires the text watcher, so a non-empty
        // title starts a search at once.
        if (keywordTitle != null && searchEditText.getText().length() == 0){
            searchEditText.setText(keywordTitle);
            // The cursor goes to the end, e.g. a 4-character title leaves the selection at index
            // 4, and the soft keyboard is requested visible.
            searchEditText.setSelection(keywordTitle.length());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back posts the current trimmed text as a sticky event; no result is set, so
        // the caller receives RESULT_CANCELED.
        EventBus.getDefault().postSticky(searchEditText.getText().toString().trim());
        finish();
    }
}
