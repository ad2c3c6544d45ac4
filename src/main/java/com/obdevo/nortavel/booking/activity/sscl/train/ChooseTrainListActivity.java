/*
 * Lists the trains found between two stations on one date, and lets the user move the date, sort,
 * filter and open a train's seat choice. Setup runs in a fixed chain: onCreate, initViews,
 * initFilterMenu, initListeners, initFilterData, initData, then loadTrains. Every date change or
 * refresh goes back through searchTrains. Each successful search replaces the full list in trains,
 * then reapplies the car type, station and seat filters into the adapter. Sorting and the ticket
 * mode then reorder the adapter's items in place. The filter popup keeps its state in shared
 * lists, and after a first confirm it records additions and removals so that cancel can undo them.
 */
package com.obdevo.nortavel.booking.activity.sscl.train;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.BookingService;
import com.obdevo.nortavel.booking.ChooseBookingDateActivity;
import com.obdevo.nortavel.booking.model.ApproverCheckItem;
import com.obdevo.nortavel.booking.model.TrainInfo;
import com.obdevo.nortavel.booking.adapter.PlaneInfoAdapter;
import com.obdevo.nortavel.booking.adapter.PlaneSubmenuAdapter;
import com.obdevo.nortavel.booking.adapter.PlaneSubmenuAdapter2;
import com.obdevo.nortavel.booking.adapter.SingleChangeReasonAdapter;
import com.obdevo.nortavel.booking.adapter.TrainListAdapter;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonBeanSubscriber;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.order.model.TrainOrder;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PopMenuUtil;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.ColoredSwipe;
import com.obdevo.nortavel.view.CustomerProgressDialog;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;
import com.obdevo.nortavel.view.layoutmanager.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Taps on the date controls, the four bottom tabs and the filter popup buttons all arrive through
 * onClick; taps on list items arrive through the adapters' own listeners.
 */
public class ChooseTrainListActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvPlace;// 出发和到达地点
    private TextView tvTrainCount;// 一共有多少车次
    private TextView tvTrainDate;// 列车出发日期
    private TextView tvServiceRule, tvPreviousDay, tvNextDay;// 服务说明,前一天,后一天
    private LoadMoreRecyclerView rvTrains;// 刷新列表
    private ColoredSwipe swipeLayout;
    private View ivTimeCircle;
    private TextView tvSelectTime;// 时间筛选
    private View carTypeCircle;
    private TextView tvCarType;
    private View othersCircle;
    private TextView tvOthers;// 其他：车次、席别、发车
    private View ticketCircle;
    private TextView tvTicket;// 车票动态
    private LinearLayout layoutDate, llPreviousDay, llNextDay;// 日期、上一天、下一天
    private RelativeLayout rlTime, rlCar, rlOthers, rlTicket;// 时间、车型、其他、车票动态

    private View startTypeView, carTypeView, filterView, sharePassView;// 出发时间菜单、车型菜单、筛选菜单、共享/经停栏
    private RecyclerView rvTrainType;// 车次类型
    private TextView tvMenuCancel, tvMenuClear, tvMenuSure;// 取消、清空、确定
    private RelativeLayout rlMenuTitle;
    private RecyclerView rvMenuSelected;// 选中的筛选条件
    private CheckBox cbShare, cbPassStop;
    private LinearLayout llSharePass;
    private LinearLayout llBottom;// 底部导航栏
    private View menuDivider;
    private RecyclerView rvMenu, rvMenuItem;// 筛选条件的列表

    // 出发时间、车型的菜单项
    private ArrayList<ApproverCheckItem> startTypeItems, carTypeItems;
    private RelativeLayout rlTitle;// 标题
    private boolean isDateAnimating, filterConfirmed, hasSelectedFilters;// 日期动画是否进行中、筛选是否已确认、是否存在已选筛选项
    /**
     * Request body for every search. initData fills fromStation, toStation, trainDate and
     * applyForId, and the date handlers only rewrite trainDate before searching again.
     */
    private HashMap<String, Object> searchParams;
    private TrainListAdapter trainAdapter;
    /**
     * 2,592,000,000 ms is 30 × 86,400,000, so by default the next-day limit is 30 days after the
     * activity was created. initData and loadApply may move endDate to the apply document's end
     * date.
     */
    private long trainDate, startDate = System.currentTimeMillis(), endDate = startDate + 2592000000L;// 日期、起始日期，截止日期
    /**
     * Vertical offset the date label has in the layout, read once in initData; both day-change
     * animations are built around this offset.
     */
    private float dateTranslationY;
    private ArrayList<TrainInfo> trains, ticketBackup;// 车次数据、车票动态筛选前的备份
    private SingleChangeReasonAdapter typeAdapter;
    private String fromStation, toStation;// 出发地点、目的地点
    private int startType;// 启动类型（预定，改签）

    // 筛选条件
    private PlaneInfoAdapter menuAdapter;
    private PlaneSubmenuAdapter2 submenuAdapter;
    private PlaneSubmenuAdapter selectedAdapter;
    /**
     * Index of the checked first-level filter entry; it starts at 0 and the menu click listener
     * updates it.
     */
    private int menuPosition;
    /**
     * stationItems and seatItems cache the submenu lists, each with its "不限" entry at index 0. The
     * backup lists are snapshots taken by backupFilters for cancelFilter. selectedItems is the
     * data given to the selected-options strip. addedItems and removedItems hold the changes made
     * since the last confirm and are filled only while filterConfirmed is true.
     */
    private ArrayList<ApproverCheckItem> stationItems, stationBackup, seatItems, seatBackup, menuItems, submenuSelectedBackup, selectedItems, selectedBackup, addedItems, removedItems;
    /**
     * Car type entry that filterByConditions reads; initCarTypes resets it to the all-types entry
     * and selectTrainType sets it from the popup.
     */
    private ApproverCheckItem selectedCarType;
    /**
     * Options that are in both addedItems and removedItems, computed by revertFilterChanges and
     * reused by cancelFilter.
     */
    private Set<ApproverCheckItem> conflictItems;
    /**
     * First-level entry whose dot may need clearing; it is set while options are removed or a kind
     * is reset, and read in onSubmenuItemClick and refreshMenuState.
     */
    private ApproverCheckItem lastMenuItem;

    private TextView tvCancel, tvClear, tvSure;// 取消，清空，确定
    private RecyclerView rvFilterMenu, rvFilterSubmenu, rvFilterSelected;// 车次类型（一级菜单），车次类型下的筛选条件（二级菜单），过滤条件
    private ApplyForDocument applyDocument;
    private Order order;
    private boolean isTitleAnimating, isBottomAnimating;// 标题的动画显示，底栏的动画显示
    private boolean highSpeedOnly, isNextDay;// 只看高铁动车，日期是否向后切换
    private CustomerProgressDialog progressDialog;
    /**
     * Count of successful searches; while it is 0, the next result rebuilds the car type menu.
     * Date changes reset it to 0 only when the current list is empty.
     */
    private int searchCount;

    /**
     * Titles of the first-level filter entries; showSubmenu picks the station or seat submenu by
     * comparing an entry's title with these strings.
     */
    private static final String[] FILTER_TITLES = new String[]{"选择车站", "坐席类别"};
    /**
     * Item types: 0 for departure-time sort entries and 1 for car type entries. selectTrainType
     * uses type 0 to tell the two popups apart.
     */
    private static final int[] TRAIN_MENU_TYPES = new int[]{0, 1, 2};
    /**
     * Filter item types, 0 for station and 1 for seat. Each type also equals the index of its
     * first-level entry, which the code relies on in menuAdapter.getItem(type) and
     * notifyItemChanged(type).
     */
    private static final int[] FILTER_TYPES = new int[]{0, 1};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_train_list);

        // Views, listeners, filter state and intent data are all set up from here, and initData
        // ends by starting the first search.
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.layout_head);
        // The action bar title is hidden and the up arrow shown; the route and date are drawn in
        // the views found below instead.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tvPlace = (TextView) findViewById(R.id.tv_booking_place);
        tvTrainCount = (TextView) findViewById(R.id.tv_booking_date);
        tvServiceRule = (TextView) findViewById(com.obdevo.zyrf.nortavel.R.id.tv_service_rule);

        rlTitle = (RelativeLayout) findViewById(R.id.rl_title_content);
        llPreviousDay = (LinearLayout) findViewById(R.id.ll_previous_day);
        tvPreviousDay = (TextView) findViewById(R.id.tv_previous_day);
        layoutDate = (LinearLayout) findViewById(R.id.layout_date);
        tvTrainDate = (TextView) findViewById(R.id.tv_booking_train_date);
        llNextDay = (LinearLayout) findViewById(R.id.ll_next_day);
        tvNextDay = (TextView) findViewById(R.id.tv_next_day);

        TextView tvNotification = (TextView) findViewById(R.id.tv_notification);
        // The stored notice is a JSON string. Only a non-null, non-empty orderSelectionPage member
        // shows the banner; every other case, including a missing preference or key, hides it.
        KeyValue sp = PreferenceUtils.getInstance(this).getKeyValue("orderPlatformNotice");
        if (sp != null && !TextUtils.isEmpty(sp.getValue())) {
            JsonObject jsObj = new Gson().fromJson(sp.getValue(), JsonObject.class);
            if (jsObj != null && jsObj.has("orderSelectionPage") && !jsObj.get("orderSelectionPage").isJsonNull() && !TextUtils.isEmpty(jsObj.get("orderSelectionPage").getAsString())) {
                tvNotification.setVisibility(View.VISIBLE);
                tvNotification.setText(jsObj.get("orderSelectionPage").getAsString());
            } else {
                tvNotification.setVisibility(View.GONE);
            }
        } else {
            tvNotification.setVisibility(View.GONE);
        }

        swipeLayout = (ColoredSwipe) findViewById(R.id.layout_data);
        rvTrains = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);

        ivTimeCircle = findViewById(R.id.iv_choose_train_circle_time);
        tvSelectTime = (TextView) findViewById(R.id.tv_choose_train_select_time);
        carTypeCircle = findViewById(R.id.view_choose_train_circle);
        tvCarType = (TextView) findViewById(R.id.tv_choose_train_select_cartype);
        othersCircle = findViewById(R.id.iv_choose_train_circle_others);
        tvOthers = (TextView) findViewById(R.id.tv_choose_train_sortby_others);
        ticketCircle = findViewById(R.id.iv_choose_train_circle_ticket);
        tvTicket = (TextView) findViewById(R.id.tv_choose_train_ticket);
        rlTime = (RelativeLayout) findViewById(R.id.rl_choose_train_time);
        rlCar = (RelativeLayout) findViewById(R.id.rl_choose_train_car);
        rlOthers = (RelativeLayout) findViewById(R.id.rl_choose_train_others);
        rlTicket = (RelativeLayout) findViewById(R.id.rl_choose_train_ticket);

        startTypeView = View.inflate(this, R.layout.item_train_start_type, null);
        // One inflated layout serves both the departure-time popup and the car type popup;
        // showTypeMenu swaps the items in typeAdapter before showing it.
        carTypeView = startTypeView;
        rvTrainType = (RecyclerView) startTypeView.findViewById(R.id.rv_train_type);

        filterView = View.inflate(this, R.layout.pop_choose_plane_info, null);
        tvMenuCancel = (TextView) filterView.findViewById(R.id.tv_choose_plane_cancel);
        tvMenuClear = (TextView) filterView.findViewById(R.id.tv_choose_plane_clear);
        tvMenuSure = (TextView) filterView.findViewById(R.id.tv_choose_plane_sure);
        rlMenuTitle = (RelativeLayout) filterView.findViewById(R.id.rl_choose_plane_title);
        rvMenuSelected = (RecyclerView) filterView.findViewById(R.id.rv_choose_plane_selected_info);
        llSharePass = (LinearLayout) filterView.findViewById(R.id.ll_choose_plane_share_pass);
        cbShare = (CheckBox) filterView.findViewById(R.id.cb_choose_plane_share);
        cbPassStop = (CheckBox) filterView.findViewById(R.id.cb_choose_plane_pass_stop);
        menuDivider = filterView.findViewById(R.id.view_divider);
        rvMenu = (RecyclerView) filterView.findViewById(R.id.rv_choose_plane_menu);
        rvMenuItem = (RecyclerView) filterView.findViewById(R.id.rv_choose_plane_menu_item);

        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);

        // initFilterMenu must run before initListeners, because initListeners ends in
        // initFilterData, which attaches adapters to the RecyclerViews found in initFilterMenu.
        initFilterMenu();
        initListeners();
    }

    //------------------------------------------------------初始化相关方法---------------------------------------------------------------------
    private void initFilterMenu() {
        // 筛选条件的菜单
        filterView = LayoutInflater.from(this).inflate(R.layout.pop_choose_plane_info, null);
        // The filter popup shown by showFilterMenu is the layout inflated just above. Its cancel,
        // clear and confirm buttons go to onClick, which calls cancelFilter, clearFilters and
        // confirmFilter.
        tvCancel = (TextView) filterView.findViewById(R.id.tv_choose_plane_cancel);
        tvCancel.setOnClickListener(this);
        tvClear = (TextView) filterView.findViewById(R.id.tv_choose_plane_clear);
        tvClear.setOnClickListener(this);
        tvSure = (TextView) filterView.findViewById(R.id.tv_choose_plane_sure);
        tvSure.setOnClickListener(this);
        sharePassView = filterView.findViewById(R.id.ll_choose_plane_share_pass);
        // The share and stop-over row of this layout is hidden for trains, and nothing here shows
        // it again.
        sharePassView.setVisibility(View.GONE);
        rvFilterMenu = (RecyclerView) filterView.findViewById(R.id.rv_choose_plane_menu);
        // The left column holds the first-level entries and the right column holds the options of
        // the checked entry.
        rvFilterMenu.setLayoutManager(new FullyLinearLayoutManager(this));
        rvFilterSubmenu = (RecyclerView) filterView.findViewById(R.id.rv_choose_plane_menu_item);
        rvFilterSubmenu.setLayoutManager(new FullyLinearLayoutManager(this));
        rvFilterSelected = (RecyclerView) filterView.findViewById(R.id.rv_choose_plane_selected_info);
        // Horizontal strip of chosen options; the observer in initFilterData shows it only while
        // it has items.
        rvFilterSelected.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // 设置分割线
        DividerDecoration divider = new DividerDecoration(this, 1);
        divider.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.background_check_in)));
        rvFilterSubmenu.addItemDecoration(divider);
    }

    /**
     * 初始化视图控件
     */
    private void initListeners() {
        layoutDate.setOnClickListener(this);
        tvPreviousDay.setOnClickListener(this);
        tvNextDay.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        rlCar.setOnClickListener(this);
        rlOthers.setOnClickListener(this);
        rlTicket.setOnClickListener(this);

        tvServiceRule.setVisibility(View.GONE);// 先隐藏
        rvTrains.setEmpty("");// 初始化提示
        // Hides the title block and the bottom bar while the list content moves up, and brings
        // them back when it moves down. Nothing happens while either bar is animating, or once the
        // list cannot scroll further down. Frames moved directly by a finger drag are ignored by
        // the dy checks.
        rvTrains.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isTitleAnimating || isBottomAnimating) {
                    return;
                }

                if (!recyclerView.canScrollVertically(1)) {
                    return;
                }

                // dy > 0 means the content moves up. Each bar slides out by its own height, and
                // only if it is currently VISIBLE.
                if (dy > 0 && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 隐藏
                    if (rlTitle.getVisibility() == View.VISIBLE) {
                        rlTitle.animate().translationY(-rlTitle.getHeight()).setInterpolator(new LinearInterpolator()).setDuration(200).start();
                    }

                    if (llBottom.getVisibility() == View.VISIBLE) {
                        llBottom.animate().translationY(llBottom.getHeight()).setDuration(200).start();
                    }
                } else if (dy < 0 && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 显示
                    if (rlTitle.getVisibility() == View.GONE) {
                        rlTitle.animate().translationY(0).setInterpolator(new LinearInterpolator()).setDuration(200).start();
                    }
                    if (llBottom.getVisibility() == View.GONE) {
                        llBottom.animate().translationY(0).setDuration(200).start();
                    }
                }

                // The visibility flags are what the checks above read, so the listeners flip them:
                // the title flips when its animation starts, the bottom bar when its animation
                // ends. Example: the title is VISIBLE and the user scrolls down, so it slides up
                // and becomes GONE; a later upward scroll passes the GONE check and slides it
                // back.
                ViewPropertyAnimator titleAnimator = rlTitle.animate();
                if (null != titleAnimator) {
                    titleAnimator.setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            isTitleAnimating = true;
                            // The toolbar gets a small elevation only while the title block is
                            // moving.
                            ViewCompat.setElevation(toolbar, 2);
                            rlTitle.setVisibility(rlTitle.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isTitleAnimating = false;
                            ViewCompat.setElevation(toolbar, 0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            isTitleAnimating = false;
                            ViewCompat.setElevation(toolbar, 0);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                ViewPropertyAnimator bottomAnimator = llBottom.animate();
                if (null != bottomAnimator) {
                    bottomAnimator.setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            isBottomAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isBottomAnimating = false;
                            llBottom.setVisibility(llBottom.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            isBottomAnimating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        });
        rvTrains.setLayoutManager(new LinearLayoutManager(this));
        carTypeCircle.setVisibility(View.GONE);// 车次类型筛选
        othersCircle.setVisibility(View.GONE);// 过滤筛选条件
        ticketCircle.setVisibility(View.GONE);// 车票动态筛选

        // 车次类型（一级菜单栏）
        rvTrainType.setLayoutManager(new FullyLinearLayoutManager(this));

        // 页头的控件
        tvMenuCancel.setOnClickListener(this);
        tvMenuClear.setOnClickListener(this);
        tvMenuSure.setOnClickListener(this);
        rlMenuTitle.setVisibility(View.GONE);
        rvMenuSelected.setVisibility(View.GONE);
        cbShare.setVisibility(View.GONE);
        cbPassStop.setVisibility(View.GONE);
        llSharePass.setVisibility(View.GONE);

        // 初始化选择菜单列表
        rvMenu.setLayoutManager(new LinearLayoutManager(this));
        rvMenuItem.setLayoutManager(new LinearLayoutManager(this));

        // 取消阴影
        ViewCompat.setElevation(toolbar, 0);
        tvTrainCount.setTextSize(12);
        rvTrains.setBackgroundResource(R.color.background_check_in);
        // Pull-to-refresh repeats the current query, so it reloads whatever date was last written
        // into searchParams.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchTrains(searchParams);
            }
        });

        // The filter adapters are created before initData starts the first search, whose result is
        // filtered through them.
        initFilterData();
        initData();
    }

    /**
     * 过滤规则初始化
     */
    private void initFilterData() {
        // Builds the two first-level entries from FILTER_TITLES and FILTER_TYPES; entry 0 starts
        // checked and menuPosition points at it.
        int size = FILTER_TITLES.length;
        menuItems = new ArrayList<>(size);
        ApproverCheckItem item;
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                item = new ApproverCheckItem(FILTER_TYPES[i], FILTER_TITLES[i], true);
                menuPosition = i;
            } else {
                item = new ApproverCheckItem(FILTER_TYPES[i], FILTER_TITLES[i]);
            }
            menuItems.add(item);
        }
        // The adapter receives a new list that holds the same item objects as menuItems.
        menuAdapter = new PlaneInfoAdapter(this, new ArrayList<>(menuItems));
        rvFilterMenu.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Tapping the entry that is already checked does nothing. Otherwise the check
                // moves, both rows redraw, and the right column is emptied and refilled for the
                // newly checked entry from its cache or from trains.
                if (menuPosition != position) {// 处理其他的菜单
                    ApproverCheckItem temp = menuAdapter.getItem(position);
                    temp.setChecked(true);
                    temp = menuAdapter.getItem(menuPosition);
                    temp.setChecked(false);

                    menuAdapter.notifyItemChanged(menuPosition);
                    menuAdapter.notifyItemChanged(position);
                    menuPosition = position;
                    submenuAdapter.clear();
                    submenuAdapter.getSelectedItems().clear();
                    showCheckedSubmenu(menuAdapter.getItems());
                }
            }
        });

        // Starts empty; showCheckedSubmenu fills it once trains has data.
        submenuAdapter = new PlaneSubmenuAdapter2(this, null);
        rvFilterSubmenu.setAdapter(submenuAdapter);
        submenuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                ApproverCheckItem item = submenuAdapter.getItem(position);
                onSubmenuItemClick(position, item);
            }
        });

        // 已选的项目类型
        selectedItems = new ArrayList<>(7);
        addedItems = new ArrayList<>(7);// 记录新选中的项
        removedItems = new ArrayList<>(7);// 记录取消选中的项
        // selectedItems is passed in as the strip's data.
        selectedAdapter = new PlaneSubmenuAdapter(this, selectedItems);
        rvFilterSelected.setAdapter(selectedAdapter);
        // Keeps three things in step with whether the strip has items: its visibility, the clear
        // button's colour and hasSelectedFilters. hasSelectedFilters becomes true only when the
        // strip turns visible, and false whenever the strip empties.
        selectedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (CommonUtils.INSTANCE.isListEmpty(selectedAdapter.getItems())) {
                    rvFilterSelected.setVisibility(View.GONE);
                    tvClear.setTextColor(ContextCompat.getColor(ChooseTrainListActivity.this, R.color.flight_txt_color));
                    hasSelectedFilters = false;
                } else {
                    if (rvFilterSelected.getVisibility() == View.GONE) {
                        rvFilterSelected.setVisibility(View.VISIBLE);
                        tvClear.setTextColor(ContextCompat.getColor(ChooseTrainListActivity.this, R.color.colorPrimary));
                        hasSelectedFilters = true;
                    }
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if (CommonUtils.INSTANCE.isListEmpty(selectedAdapter.getItems())) {
                    rvFilterSelected.setVisibility(View.GONE);
                    tvClear.setTextColor(ContextCompat.getColor(ChooseTrainListActivity.this, R.color.flight_txt_color));
                    hasSelectedFilters = false;
                } else {
                    if (rvFilterSelected.getVisibility() == View.GONE) {
                        rvFilterSelected.setVisibility(View.VISIBLE);
                        tvClear.setTextColor(ContextCompat.getColor(ChooseTrainListActivity.this, R.color.colorPrimary));
                        hasSelectedFilters = true;
                    }
                }
                // A newly inserted option marks its first-level entry with a dot; the entry is
                // found by the option's type, which equals its index.
                ApproverCheckItem insertedItem = selectedAdapter.getItem(positionStart);
                ApproverCheckItem menuItem = menuAdapter.getItem(insertedItem.getType());
                if (!menuItem.isSubChecked()) {
                    menuItem.setSubChecked(true);
                }
                menuAdapter.notifyItemChanged(insertedItem.getType());
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                if (CommonUtils.INSTANCE.isListEmpty(selectedAdapter.getItems())) {
                    rvFilterSelected.setVisibility(View.GONE);
                    tvClear.setTextColor(ContextCompat.getColor(ChooseTrainListActivity.this, R.color.flight_txt_color));
                    hasSelectedFilters = false;
                } else {
                    if (rvFilterSelected.getVisibility() == View.GONE) {
                        rvFilterSelected.setVisibility(View.VISIBLE);
                        tvClear.setTextColor(ContextCompat.getColor(ChooseTrainListActivity.this, R.color.colorPrimary));
                        hasSelectedFilters = true;
                    }
                }
            }
        });
        // Tapping an option in the strip removes it the same way as unchecking it in the submenu.
        selectedAdapter.setOnItemClickListener(new PlaneSubmenuAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, ApproverCheckItem menuItem) {
                removeSelectedItem(position, menuItem);
            }
        });
        // The strip stays hidden until the first option is added.
        rvFilterSelected.setVisibility(View.GONE);
    }

    /**
     * 接受上一个页面传递的数据
     */
    private void initData() {
        // Reads the intent extras: start type, the two stations, the high-speed-only flag, and the
        // date (defaulting to now). It also reads an apply document or an order, depending on the
        // start type.
        startType = getIntent().getIntExtra("START_TYPE", 0);
        fromStation = getIntent().getStringExtra("SIMPLE_DATA");
        toStation = getIntent().getStringExtra("SIMPLE_DATA_SUB");
        highSpeedOnly = getIntent().getBooleanExtra("SIMPLE_DATA_SUB2", false);
        trainDate = getIntent().getLongExtra("SIMPLE_DATA_THIRD", startDate);
        applyDocument = (ApplyForDocument) getIntent().getSerializableExtra("SIMPLE_ENTITY");
        order = (TrainOrder) getIntent().getSerializableExtra("SIMPLE_ENTITY_SUB");

        // 列车出发类型
        startTypeItems = new ArrayList<>(3);
        // Departure-time sort entries come from a string array, all of type 0, with the first
        // checked. selectTrainType writes the chosen title into tvSelectTime, which sortTrains
        // compares against.
        String[] deptType = getResources().getStringArray(R.array.train_start_type);
        for (String type : deptType) {
            startTypeItems.add(new ApproverCheckItem(TRAIN_MENU_TYPES[0], type, false));
        }
        startTypeItems.get(0).setChecked(true);

        // 数据请求
        searchParams = new HashMap<>(3);

        // trainDate is sent in the format returned by DateUtils.getNidingFormat; every date change
        // rewrites this key.
        searchParams.put("fromStation", fromStation);
        searchParams.put("toStation", toStation);
        searchParams.put("trainDate", DateUtils.getNidingFormat(trainDate));
        // With start type 1198401, the apply id comes from the order and the apply document is
        // fetched separately. With any other start type it is read from applyDocument, which must
        // then be present.
        if (startType == 1198401) {
            searchParams.put("applyForId", order.getApplyId());
            loadApply();
        } else {
            searchParams.put("applyForId", applyDocument.getApplyId());
        }

        // Read here, before any day-change animation has run, so later animations use the layout's
        // own offset.
        dateTranslationY = tvTrainDate.getTranslationY();
        trainAdapter = new TrainListAdapter(this, null);
        rvTrains.setAdapter(trainAdapter);
        trainAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Ignores taps that follow another one too quickly.
                if (!RepeatedlyClickUtils.isNotFastClick()) {
                    return;
                }

                // 进入添加车票界面
                TrainInfo train = (TrainInfo) trainAdapter.getItem(position);
                Intent intent;
                // Start type 0 opens seat choice for the apply document, passing start type
                // 403836964. Start type 1198401 passes the order instead. Any other start type
                // makes the tap do nothing.
                if (startType == 0) {
                    intent = new Intent(ChooseTrainListActivity.this, ChooseTrainSeatActivity.class);
                    intent.putExtra("START_TYPE", 403836964);
                    intent.putExtra("ENTITY", train);
                    intent.putExtra("ENTITY_SUB_APPLY", applyDocument);
                } else if (startType == 1198401) {
                    intent = new Intent(ChooseTrainListActivity.this, ChooseTrainSeatActivity.class);
                    intent.putExtra("START_TYPE", 1198401);
                    intent.putExtra("ENTITY", train);
                    intent.putExtra("ENTITY_SUB_ORDER", order);
                } else {
                    return;
                }

                startActivity(intent);
            }
        });

        // One adapter serves both type popups; a click on it selects a sort order or a car type.
        typeAdapter = new SingleChangeReasonAdapter(this, null);
        rvTrainType.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                selectTrainType(position);
            }
        });

        progressDialog = new CustomerProgressDialog(this, R.drawable.ic_book_train_loading);
        // When the apply document's train effect days are under 31, the next-day limit becomes its
        // end date instead of the 30-day default. For start type 1198401 the document may not be
        // here yet, and loadApply repeats this check when it arrives.
        if (null != applyDocument && CommonUtils.INSTANCE.getTrainEffectDays(applyDocument) < 31) {// 默认查询窗口期以内的车次
            endDate = applyDocument.getApplyEndDate();
        }
        loadTrains();
    }

    private void loadApply() {
        // 被改签的订单，需要请求一下单据
        subscriptions.add(NetUtils.getInstance(this).getApply(order.getApplyId(), new CommonBeanSubscriber(this, actionHandler, true, false) {
            @Override
            public void onSuccess(CommonBean t) {
                applyDocument = gson.fromJson(t.getData(), ApplyForDocument.class);
                if (null != applyDocument && CommonUtils.INSTANCE.getTrainEffectDays(applyDocument) < 31) {
                    endDate = applyDocument.getApplyEndDate();
                    updateNextDayButton(false);
                }
            }

            @Override
            public void onException(Throwable e) {
            }
        }));
    }

    /**
     * 初始化数据,城际查询
     */
    private void loadTrains() {
        // Shows the route and clears the count. When opened for high-speed trains only, it labels
        // the car type tab and shows its dot before any result arrives.
        tvPlace.setText(fromStation + " - " + toStation);
        tvTrainCount.setText("");
        if (highSpeedOnly) {
            tvCarType.setText("高铁动车(G/D/C)");
            carTypeCircle.setVisibility(View.VISIBLE);
        }
        swipeLayout.setRefreshing(true);
        searchTrains(searchParams);

        // The starting date text and both day buttons are set without animation.
        showDate(trainDate, false);
        updatePreviousDayButton(false);
        updateNextDayButton(false);
    }

    /**
     * 车次动态查询,数据请求
     */
    private void searchTrains(HashMap<String, Object> params) {
        // Turns the swipe spinner off at once; the progress dialog opened in onStart shows loading
        // instead.
        swipeLayout.setRefreshing(false);
        // The request runs on the IO scheduler and results come back on the main thread, so the
        // callbacks below may touch views.
        subscriptions.add(NetUtils.getInstance(this).getPlatformRetrofit().create(BookingService.class)
                .searchZiRuTrains(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, true, false) {

                    @Override
                    public void onSuccess(CommonBean t) {
                        if (t != null) {
                            // The data is parsed as a list of TrainInfo and shown unfiltered
                            // first; the count set here is then overwritten by filterTrains below.
                            ArrayList<TrainInfo> trainList = gson.fromJson(t.getData(), new TypeToken<ArrayList<TrainInfo>>() {
                            }.getType());
                            trainAdapter.resetItems(trainList);

                            if (CommonUtils.INSTANCE.isListEmpty(trainList)) {
                                tvTrainCount.setText("");
                                rvTrains.setEmpty("未查询到车次信息");
                            } else {
                                tvTrainCount.setText(trainAdapter.getItemCount() + "趟列车");
                            }

                            if (!CommonUtils.INSTANCE.isListEmpty(trains)) {
                                trains.clear();
                            }

                            // trains keeps its own copy of the full result, which
                            // filterByConditions, initCarTypes and showSubmenu read; a null result
                            // becomes an empty list.
                            trains = null == trainList ? new ArrayList<TrainInfo>() : new ArrayList<TrainInfo>(trainList);

                            // 当第一次查询的时候，查询一下车次类型
                            if (searchCount == 0) {
                                // The car type menu is built from the first result; searchCount
                                // rises even when initCarTypes returns early on an empty list.
                                initCarTypes();
                            }
                            searchCount++;

                            // 保持当前与上一页的一致
                            if (othersCircle.getVisibility() == View.VISIBLE) {
                                // Both branches filter through filterByConditions. With the others
                                // id, it also shows or hides the others dot according to
                                // selectedItems, so a new day keeps the previous filters.
                                filterTrains(R.id.rl_choose_train_others);
                            } else {
                                filterTrains(R.id.rl_choose_train_car);
                            }

                            // A "无数据返回" message gets a fixed no-trains toast, rc 0 stays silent,
                            // and any other rc shows the server's message. The list has already
                            // been reset by this point.
                            if ("无数据返回".equalsIgnoreCase(t.getMsg())) {
                                Toast.makeText(context, "未查询到车次信息", Toast.LENGTH_SHORT).show();
                            } else if (t.getRc() == 0) {
                                // 已经处理
                            } else {// 提示错误信息
                                Toast.makeText(context, t.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onException(Throwable e) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors close the dialog here because in RxJava onCompleted does not
                        // follow onError. If the list is empty, it then shows the no-trains hint.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (CommonUtils.INSTANCE.isListEmpty(trainAdapter.getItems())) {
                            rvTrains.setEmpty("未查询到车次信息");
                            tvTrainCount.setText("");
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onStart() {
                        // The count text shows the loading string until results arrive, and the
                        // dialog is opened only if it is not already showing.
                        tvTrainCount.setText(getString(R.string.message_loading));
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        super.onStart();
                    }
                }));
    }
    //------------------------------------------------------初始化相关方法---------------------------------------------------------------------

    //------------------------------------------------------动画处理逻辑---------------------------------------------------------------------

    /**
     * 动画执行
     */
    private void playPreviousDayAnimation() {
        // AnimationSet(false) lets each child keep its own interpolator. setDuration on the set
        // gives all five children the same 300 ms, and none has a start offset, so they run
        // together and their effects combine. Summing the three translations gives a start of
        // dateTranslationY − 50 and an end of dateTranslationY + 50, so the label travels downward
        // while the two alphas are multiplied.
        AnimationSet set = new AnimationSet(false);
        TranslateAnimation itemAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dateTranslationY, Animation.ABSOLUTE, -50);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);// 1,0表示先开始，后消失
        TranslateAnimation itemAnim2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -50, Animation.ABSOLUTE, 100);
        TranslateAnimation itemAnim3 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dateTranslationY);
        AlphaAnimation alphaAnim2 = new AlphaAnimation(0, 1);// 0,1表示先不显示后显示出来
        set.addAnimation(itemAnim);
        set.addAnimation(alphaAnim);
        set.addAnimation(itemAnim2);
        set.addAnimation(itemAnim3);
        set.addAnimation(alphaAnim2);
        set.setDuration(300);
        tvTrainDate.startAnimation(set);
    }

    /**
     * 动画执行
     */
    private void playNextDayAnimation() {
        // Mirror of the previous-day set: the summed translations go from dateTranslationY + 50 to
        // dateTranslationY − 50, so the label travels upward.
        AnimationSet set = new AnimationSet(false);
        TranslateAnimation itemAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dateTranslationY, Animation.ABSOLUTE, 50);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);// 1,0表示先开始，后消失
        TranslateAnimation itemAnim2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 50, Animation.ABSOLUTE, -100);
        TranslateAnimation itemAnim3 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dateTranslationY);
        AlphaAnimation alphaAnim2 = new AlphaAnimation(0, 1);// 0,1表示先不显示后显示出来
        set.addAnimation(itemAnim);
        set.addAnimation(alphaAnim);
        set.addAnimation(itemAnim2);
        set.addAnimation(itemAnim3);
        set.addAnimation(alphaAnim2);
        set.setDuration(300);
        tvTrainDate.startAnimation(set);
    }

    /**
     * 显示筛选菜单
     */
    private void showFilterMenu() {
        // Shows the filter popup anchored below the others tab.
        PopMenuUtil.showPopMenu(filterView, rlOthers, null, Gravity.BOTTOM);
    }

    /**
     * 显示出发时间或车型的菜单
     *
     * @param viewId 点击的控件
     */
    private void showTypeMenu(int viewId) {
        // Both popups share startTypeView, so its list is reset each time: departure-time entries
        // for the time tab, car type entries otherwise.
        View view;
        RelativeLayout anchor;
        if (R.id.rl_choose_train_time == viewId) {
            typeAdapter.resetItems(startTypeItems);
            view = startTypeView;
            anchor = rlTime;
        } else {
            typeAdapter.resetItems(carTypeItems);
            view = carTypeView;
            anchor = rlCar;
        }
        PopMenuUtil.showPopMenu(view, anchor, null, Gravity.BOTTOM);
    }
    //------------------------------------------------------动画处理逻辑---------------------------------------------------------------------

    //------------------------------------------------------日期业务逻辑---------------------------------------------------------------------

    /**
     * 修改顶部刷新列表TextView的日期
     *
     * @param millis
     */
    private void showDate(long millis, boolean isAnim) {
        // Without animation the text changes at once; with animation, animateDate changes it only
        // when the animation ends. The text is the month and day plus the week string from
        // DateUtils.getWeek2.
        if (!isAnim) {
            tvTrainDate.setText(DateUtils.getCustomDate(millis, "MM月dd日") + "  " + DateUtils.getWeek2(millis));
            return;
        }

        animateDate(millis);
    }

    /**
     * 动画处理日期效果
     *
     * @param millis
     */
    private void animateDate(final long millis) {
        // A second call while the label is still animating is ignored here.
        if (isDateAnimating) {
            return;
        }

        // isNextDay, set by nextDay and previousDay, picks the direction of the movement.
        if (isNextDay) {
            playNextDayAnimation();
        } else {
            playPreviousDayAnimation();
        }

        // startAnimation only schedules the set, so a listener attached right after still sees its
        // start. The new date is written when the animation ends.
        Animation animation = tvTrainDate.getAnimation();
        if (null != animation) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isDateAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isDateAnimating = false;
                    tvTrainDate.setText(DateUtils.getCustomDate(millis, "MM月dd日") + "  " + DateUtils.getWeek2(millis));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }

    /**
     * 设置日期操作按钮的状态
     *
     * @param enable
     */
    private void updateNextDayButton(boolean enable) {// 后一天
        // Three cases for the next-day button. First: if asked to enable while disabled and the
        // end day is still after trainDate, it is enabled at full alpha. Second: if trainDate has
        // reached the end day, it takes the passed state and is dimmed to 50%. Otherwise an
        // enabled button is left untouched and a disabled one is enabled. Example: when nextDay
        // lands on the end day, the call with false disables and dims it.
        float alpha = 1.0f;
        if (enable && !tvNextDay.isEnabled() && DateUtils.getYearMonthDay(endDate) > trainDate) {
            tvNextDay.setEnabled(enable);
        } else if (trainDate >= DateUtils.getYearMonthDay(endDate)) {
            tvNextDay.setEnabled(enable);
            alpha = 0.5f;
        } else {
            if (tvNextDay.isEnabled()) {
                return;
            }
            tvNextDay.setEnabled(true);
        }
        llNextDay.setAlpha(alpha);
    }

    /**
     * Same three cases for the previous-day button, checked against the start day, except that the
     * dimming case also requires the button to be enabled. Example: when previousDay lands on the
     * start day, the call with false disables and dims it. A later nextDay calls this with true,
     * which enables it again at full alpha.
     */
    private void updatePreviousDayButton(boolean enable) {// 前一天
        float alpha = 1.0f;
        if (enable && !tvPreviousDay.isEnabled() && DateUtils.getYearMonthDay(startDate) <= trainDate) {
            tvPreviousDay.setEnabled(enable);
        } else if (tvPreviousDay.isEnabled() && DateUtils.getYearMonthDay(startDate) >= trainDate) {
            tvPreviousDay.setEnabled(enable);
            alpha = 0.5f;
        } else {
            if (tvPreviousDay.isEnabled()) {
                return;
            }
            tvPreviousDay.setEnabled(true);
        }
        llPreviousDay.setAlpha(alpha);
    }

    /**
     * 日期操作，后一天
     */
    private void nextDay() {
        // A dimmed button is also disabled, so taps beyond the limit stop here.
        if (!tvNextDay.isEnabled()) {
            return;
        }

        isNextDay = true;
        // Moves forward by exactly 86,400,000 ms. The date is then shown animated, written into
        // searchParams and searched again.
        trainDate += 24 * 60 * 60 * 1000;
        showDate(trainDate, true);
        searchParams.put("trainDate", DateUtils.getNidingFormat(trainDate));
        // An empty list means the last result gave initCarTypes nothing to build from, so the
        // counter is reset to build the car type menu from the new result.
        if (trainAdapter.getItemCount() < 1) {
            searchCount = 0;
        }
        searchTrains(searchParams);

        // After a forward step, the previous-day button is asked to enable and the next-day button
        // is re-checked against endDate.
        updatePreviousDayButton(true);
        updateNextDayButton(false);
    }

    /**
     * 日期操作，前一天
     */
    private void previousDay() {
        if (!tvPreviousDay.isEnabled()) {
            return;
        }

        isNextDay = false;
        // Mirror of nextDay: one day back, then the next-day button is asked to enable and the
        // previous-day button is re-checked against startDate.
        trainDate -= 24 * 60 * 60 * 1000;
        showDate(trainDate, true);
        searchParams.put("trainDate", DateUtils.getNidingFormat(trainDate));
        if (trainAdapter.getItemCount() < 1) {
            searchCount = 0;
        }
        searchTrains(searchParams);

        updateNextDayButton(true);
        updatePreviousDayButton(false);
    }
    //------------------------------------------------------日期业务逻辑---------------------------------------------------------------------

    //------------------------------------------------------数据排序与过滤逻辑---------------------------------------------------------------------

    /**
     * 设置车次类型
     */
    private void initCarTypes() {
        // Builds the car type popup from the trains in the result. Each train number falls into
        // the first matching slot: containing G, D or C; then starting with Z or containing KT or
        // T; then containing K or PK; otherwise other. Example: "K1234" lands in slot 2 and "Z19"
        // in slot 1. Empty slots are dropped, so only types that are present are offered.
        if (CommonUtils.INSTANCE.isListEmpty(trains)) {
            return;
        }

        String[] trainTypes = getResources().getStringArray(R.array.train_car_type);
        ApproverCheckItem[] trainTypeItems = new ApproverCheckItem[4];
        // The all-types entry, trainTypes[0], is created checked and becomes the current car type;
        // it is inserted at index 0 after the nulls are removed.
        ApproverCheckItem defaultTrain = new ApproverCheckItem(TRAIN_MENU_TYPES[1], trainTypes[0], true);
        selectedCarType = defaultTrain;
        for (TrainInfo trainInfo : trains) {
            String trainNo = trainInfo.getTrainNo();
            if (trainNo.contains("G") || trainNo.contains("D") || trainNo.contains("C")) {
                trainTypeItems[0] = new ApproverCheckItem(TRAIN_MENU_TYPES[1], trainTypes[1]);
            } else if (trainNo.startsWith("Z") || trainNo.contains("KT") || trainNo.contains("T")) {
                trainTypeItems[1] = new ApproverCheckItem(TRAIN_MENU_TYPES[1], trainTypes[2]);
            } else if (trainNo.contains("K") || trainNo.contains("PK")) {
                trainTypeItems[2] = new ApproverCheckItem(TRAIN_MENU_TYPES[1], trainTypes[3]);
            } else {
                trainTypeItems[3] = new ApproverCheckItem(TRAIN_MENU_TYPES[1], trainTypes[4]);
            }
        }

        if (!CommonUtils.INSTANCE.isListEmpty(carTypeItems)) {
            carTypeItems.clear();
            carTypeItems = null;
        }
        carTypeItems = new ArrayList<>(Arrays.asList(trainTypeItems));
        // Arrays.asList keeps the four slots in fixed order, so removing every null leaves the
        // present types in that order.
        carTypeItems.removeAll(Collections.singleton(null));

        // 第一项为默认选中的车型
        carTypeItems.add(0, defaultTrain);

        // Also builds the submenu of the checked first-level entry, now that trains has data.
        showCheckedSubmenu(menuItems);

        // 处理点击高铁动车进入的页面
        if (highSpeedOnly) {
            // When opened for high-speed trains, the first entry whose title is contained in
            // trainTypes[1] becomes the checked car type, and the list is filtered by it. If no
            // entry matches, a toast says so and the tab label reverts to all types.
            boolean enableHighSpeedTrain = false;
            int index = 0;
            for (int i = 0, size = carTypeItems.size(); i < size; i++) {
                if (trainTypes[1].contains(carTypeItems.get(i).getTitle())) {
                    enableHighSpeedTrain = true;
                    index = i;
                    selectedCarType = carTypeItems.get(i);
                    break;
                }
            }

            if (enableHighSpeedTrain) {
                carTypeItems.get(0).setChecked(false);
                carTypeItems.get(index).setChecked(true);
                filterByConditions(R.id.rl_choose_train_car);
            } else {
                Toast.makeText(this, "暂无高铁动车,显示全部车次", Toast.LENGTH_SHORT).show();
                tvCarType.setText("全部车型");
                carTypeCircle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理对应的筛选条件下的规则
     *
     * @param list 数据集合
     */
    private void showCheckedSubmenu(ArrayList<ApproverCheckItem> list) {
        // Shows the submenu of the first checked entry in the list; if no entry is checked,
        // nothing changes.
        for (int i = 0; i < list.size(); i++) {
            ApproverCheckItem temp = list.get(i);
            if (temp.isChecked()) {
                showSubmenu(temp);
                break;
            }
        }
    }

    /**
     * 根据不同的筛选条件显示对应的子数据集合
     *
     * @param temp 选项
     */
    private void showSubmenu(ApproverCheckItem temp) {
        // Station submenu: a non-empty cache is shown as it is. Otherwise, once trains has data,
        // the list is built with a checked "不限" first, then every departure city, departure
        // station, arrival city and arrival station. A HashSet removes duplicates, so the order
        // follows the set and entries merge only as far as ApproverCheckItem's equality allows.
        if (FILTER_TITLES[0].equals(temp.getTitle())) {
            if (!CommonUtils.INSTANCE.isListEmpty(stationItems)) {
                submenuAdapter.clear();
                submenuAdapter.resetItems(stationItems);
                return;
            }

            // With no trains, the cache stays empty and the submenu keeps whatever it showed
            // before.
            if (CommonUtils.INSTANCE.isListEmpty(trains)) {
                return;
            }

            if (null == stationItems) {
                stationItems = new ArrayList<>(7);
            }

            // 不限
            ApproverCheckItem item = new ApproverCheckItem(FILTER_TYPES[0], "不限", true);
            stationItems.add(item);

            Set<ApproverCheckItem> hashSet = new HashSet<>(7);
            ApproverCheckItem cityItem;
            for (TrainInfo info : trains) {
                cityItem = new ApproverCheckItem(FILTER_TYPES[0], info.getFromCity());
                hashSet.add(cityItem);
                cityItem = new ApproverCheckItem(FILTER_TYPES[0], info.getFromStation());
                hashSet.add(cityItem);
                cityItem = new ApproverCheckItem(FILTER_TYPES[0], info.getToCity());
                hashSet.add(cityItem);
                cityItem = new ApproverCheckItem(FILTER_TYPES[0], info.getToStation());
                hashSet.add(cityItem);
            }
            stationItems.addAll(hashSet);
            submenuAdapter.clear();
            submenuAdapter.resetItems(stationItems);
        } else if (FILTER_TITLES[1].equals(temp.getTitle())) {
            // Seat submenu: same caching and "不限" head, followed by each seat name found across
            // all trains; trains with no seats add nothing.
            if (!CommonUtils.INSTANCE.isListEmpty(seatItems)) {
                submenuAdapter.clear();
                submenuAdapter.resetItems(seatItems);
                return;
            }

            if (CommonUtils.INSTANCE.isListEmpty(trains)) {
                return;
            }

            if (null == seatItems) {
                seatItems = new ArrayList<>(7);
            }

            Set<ApproverCheckItem> seatSet = new HashSet<>(7);

            // 不限
            ApproverCheckItem item = new ApproverCheckItem(FILTER_TYPES[1], "不限", true);
            seatItems.add(item);

            for (TrainInfo info : trains) {
                List<TrainInfo.TrainSeat> seats = info.getSeats();
                if (CommonUtils.INSTANCE.isListEmpty(seats)) {
                    continue;
                }

                for (TrainInfo.TrainSeat seat : seats) {
                    seatSet.add(new ApproverCheckItem(FILTER_TYPES[1], seat.getSeatName()));
                }
            }
            seatItems.addAll(seatSet);
            submenuAdapter.clear();
            submenuAdapter.resetItems(seatItems);
        }
    }

    /**
     * 根据点击的工具栏项排序或过滤车次
     *
     * @param viewId 点击的控件
     */
    private void filterTrains(int viewId) {
        // Dispatches on the tab id. The list fetched here is the adapter's current items, so the
        // ticket backup and the default sort act on what is shown.
        ArrayList<TrainInfo> list = trainAdapter.getItems();
        if (R.id.rl_choose_train_time == viewId) {
            sortTrains();
        } else if (R.id.rl_choose_train_car == viewId || R.id.rl_choose_train_others == viewId) {
            filterByConditions(viewId);
        } else if (R.id.rl_choose_train_ticket == viewId) {
            // The ticket tab toggles. Turning it on saves a copy of the current order in
            // ticketBackup and moves sold-out trains to the end; turning it off shows that copy
            // again.
            if (ticketCircle.getVisibility() == View.GONE) {
                ticketCircle.setVisibility(View.VISIBLE);
                if (null != ticketBackup) {
                    ticketBackup.clear();
                    ticketBackup = null;
                }
                ticketBackup = new ArrayList<>(list);
                sortByTickets();
            } else {
                ticketCircle.setVisibility(View.GONE);
                trainAdapter.resetItems(new ArrayList<>(ticketBackup));
            }
        } else {
            if (CommonUtils.INSTANCE.isListEmpty(list)) {
                return;
            }

            // Any other id sorts by departure time, earliest first.
            Collections.sort(list, new Comparator<TrainInfo>() {
                @Override
                public int compare(TrainInfo o1, TrainInfo o2) {
                    long l1 = DateUtils.getLongTime(o1.getDepartureDate());
                    long l2 = DateUtils.getLongTime(o2.getDepartureDate());
                    return (int) (l1 - l2);
                }
            });
            trainAdapter.notifyDataSetChanged();
        }

        // The count reflects the adapter's items after the change; when there are none, the
        // no-trains hint is shown instead.
        if (trainAdapter.getItemCount() > 0) {
            tvTrainCount.setText(trainAdapter.getItemCount() + "趟列车");
            return;
        }
        tvTrainCount.setText("");
        rvTrains.setEmpty("未查询到车次信息");
    }

    /**
     * 按车型、车站、坐席过滤车次，取各条件结果的交集
     *
     * @param viewId 点击的控件
     */
    private void filterByConditions(int viewId) {
        // Builds one candidate list per condition from the full trains list, not from what is
        // currently shown.
        ArrayList<TrainInfo> carTypeList = new ArrayList<>(7);
        ArrayList<TrainInfo> stationList = new ArrayList<>(7);
        ArrayList<TrainInfo> seatList = new ArrayList<>(7);
        // Car type match: the all-types title keeps every train. Otherwise, since && binds tighter
        // than ||, a train passes if any one pair holds: title has "G/D/C" and the number has G, D
        // or C; title has "T/Z" and the number has Z, T or KT; title has K and the number has K;
        // or title has "其他车型" and the number has none of those letters. Example: "高铁动车(G/D/C)"
        // keeps "G101" and drops "K5".
        if (selectedCarType != null) {
            if (selectedCarType.getTitle().contains("全部车型")) {
                carTypeList.addAll(trains);
            } else {
                for (TrainInfo info : trains) {
                    String trainNo = info.getTrainNo();
                    String title = selectedCarType.getTitle();
                    if (title.contains("G/D/C")
                            && (trainNo.contains("G") || trainNo.contains("D") || trainNo.contains("C"))
                            || title.contains("T/Z")
                            && (trainNo.contains("Z") || trainNo.contains("T") || trainNo.contains("KT"))
                            || title.contains("K") && trainNo.contains("K")
                            || title.contains("其他车型") && !trainNo.contains("G") && !trainNo.contains("D")
                            && !trainNo.contains("C") && !trainNo.contains("Z") && !trainNo.contains("KT")
                            && !trainNo.contains("K") && !trainNo.contains("T")) {
                        carTypeList.add(info);
                    }
                }
            }
        }

        if (!CommonUtils.INSTANCE.isListEmpty(selectedItems)) {
            // Station options keep trains whose departure or arrival city or station equals the
            // option's title; seat options keep trains that offer that seat name. Within each kind
            // the matches add up, and each train is listed once.
            if (R.id.rl_choose_train_others == viewId && othersCircle.getVisibility() == View.GONE) {
                othersCircle.setVisibility(View.VISIBLE);
            }
            for (ApproverCheckItem item : selectedItems) {
                for (TrainInfo info : trains) {
                    // The option's type picks its test: type 0 compares names and continues, so
                    // seat names are checked only for the other type.
                    if (FILTER_TYPES[0] == item.getType()) {
                        if ((info.getFromCity().equals(item.getTitle()) || info.getToCity().equals(item.getTitle())
                                || info.getFromStation().equals(item.getTitle())
                                || info.getToStation().equals(item.getTitle())) && !stationList.contains(info)) {
                            stationList.add(info);
                        }
                        continue;
                    }

                    List<TrainInfo.TrainSeat> seats = info.getSeats();
                    if (!CommonUtils.INSTANCE.isListEmpty(seats)) {
                        for (TrainInfo.TrainSeat seat : seats) {
                            if (seat.getSeatName().equals(item.getTitle()) && !seatList.contains(info)) {
                                seatList.add(info);
                            }
                        }
                    }
                }
            }
        } else if (R.id.rl_choose_train_others == viewId && othersCircle.getVisibility() == View.VISIBLE) {
            // With no options chosen, applying from the others tab clears its dot.
            othersCircle.setVisibility(View.GONE);
        }

        // Intersection across kinds: start from the union, then keep only trains found in each
        // non-empty list. An empty list imposes no limit, whether nothing was chosen or nothing
        // matched. Example: car types {A, B, C}, stations {B, C, D}, seats empty gives {B, C}.
        Set<TrainInfo> result = new HashSet<>(7);
        result.addAll(carTypeList);
        result.addAll(stationList);
        result.addAll(seatList);
        if (!CommonUtils.INSTANCE.isListEmpty(carTypeList)) {
            result.retainAll(carTypeList);
        }
        if (!CommonUtils.INSTANCE.isListEmpty(stationList)) {
            result.retainAll(stationList);
        }
        if (!CommonUtils.INSTANCE.isListEmpty(seatList)) {
            result.retainAll(seatList);
        }
        // The set has no order, so the result is re-sorted by the current sort label. When ticket
        // mode is on, the ticket order is re-applied over a fresh backup.
        trainAdapter.resetItems(new ArrayList<>(result));
        sortTrains();
        if (ticketCircle.getVisibility() == View.VISIBLE) {
            ticketBackup = new ArrayList<>(trainAdapter.getItems());
            sortByTickets();
        }
    }

    /**
     * 按出发时间或运行时长排序
     */
    private void sortTrains() {
        ArrayList<TrainInfo> list = trainAdapter.getItems();
        if (CommonUtils.INSTANCE.isListEmpty(list)) {
            return;
        }

        // The sort rule is chosen by the time tab's label text. "最早出发" sorts by departure
        // ascending and "最晚出发" descending. Any other text sorts by run time, parsed as a double
        // with the shortest first, so each runTimeSpan must parse as a number.
        String type = tvSelectTime.getText().toString();
        Comparator<TrainInfo> comparator = null;
        if ("最早出发".equals(type)) {
            comparator = new Comparator<TrainInfo>() {
                @Override
                public int compare(TrainInfo o1, TrainInfo o2) {
                    long l1 = DateUtils.getLongTime(o1.getDepartureDate());
                    long l2 = DateUtils.getLongTime(o2.getDepartureDate());
                    return (int) (l1 - l2);
                }
            };
        } else if ("最晚出发".equals(type)) {
            comparator = new Comparator<TrainInfo>() {
                @Override
                public int compare(TrainInfo o1, TrainInfo o2) {
                    long l1 = DateUtils.getLongTime(o1.getDepartureDate());
                    long l2 = DateUtils.getLongTime(o2.getDepartureDate());
                    return (int) (l2 - l1);
                }
            };
        } else {
            comparator = new Comparator<TrainInfo>() {
                @Override
                public int compare(TrainInfo o1, TrainInfo o2) {
                    double time1 = Double.parseDouble(o1.getRunTimeSpan());
                    double time2 = Double.parseDouble(o2.getRunTimeSpan());
                    return Double.compare(time1, time2);
                }
            };
        }

        // The list is sorted in place, then the adapter is told that everything changed.
        Collections.sort(list, comparator);
        trainAdapter.notifyDataSetChanged();
    }

    /**
     * 车票动态 ---> 有票的列车排在前面
     */
    private void sortByTickets() {
        ArrayList<TrainInfo> list = trainAdapter.getItems();
        if (CommonUtils.INSTANCE.isListEmpty(list)) {
            return;
        }

        // Trains without seat data, or whose counted seats sum to less than 1, are taken out and
        // appended after the others, each group keeping its order. Seat counts that are empty or
        // contain "未开放预售" are skipped; any other count must parse as an int. Example: counts "5"
        // and "未开放预售" give 5, so the train stays; a single "0" moves it down.
        int ticketVolume = 0;
        ArrayList<TrainInfo> arrayList = new ArrayList<>(7);
        List<TrainInfo.TrainSeat> mSeats;
        for (Iterator<TrainInfo> iterator = list.iterator(); iterator.hasNext(); ) {
            TrainInfo infos = iterator.next();
            mSeats = infos.getSeats();
            if (CommonUtils.INSTANCE.isListEmpty(mSeats)) {
                arrayList.add(infos);
                iterator.remove();
                continue;
            }


            for (TrainInfo.TrainSeat seat : mSeats) {
                if (CommonUtils.INSTANCE.isTextEmpty(seat.getSeatNum()) || seat.getSeatNum().contains("未开放预售")) {
                    continue;
                }

                ticketVolume = ticketVolume + Integer.parseInt(seat.getSeatNum());
            }


            // 该列车静态座位存在，没有余票
            if (ticketVolume < 1) {
                arrayList.add(infos);
                iterator.remove();
            } else {
                ticketVolume = 0;
            }
        }

        list.addAll(arrayList);
        trainAdapter.notifyDataSetChanged();
    }
    //------------------------------------------------------数据排序与过滤逻辑---------------------------------------------------------------------

    //------------------------------------------------------筛选条件逻辑---------------------------------------------------------------------

    /**
     * 移除已选的筛选项
     *
     * @param position 已选栏中的位置
     * @param item     选择的子菜单条目
     */
    private void removeSelectedItem(int position, ApproverCheckItem item) {
        // Finds the option's row by title in the cached list of its kind and unchecks it. If the
        // row is index 0, "不限", nothing more happens. Any other row is also taken out of the strip
        // and recorded as removed after a confirm, then the submenu and first-level dots are
        // refreshed.
        int type = item.getType();
        ArrayList<ApproverCheckItem> checkItems = null;
        boolean isEquals = false;
        ApproverCheckItem temp;
        int count = 0;
        int size;
        if (FILTER_TYPES[0] == type) {
            checkItems = stationItems;
            count = 0;
            size = stationItems.size();

            for (; count < size; count++) {
                temp = checkItems.get(count);
                if (temp.getTitle().equals(item.getTitle())) {
                    isEquals = true;
                    break;
                }
            }
        } else if (FILTER_TYPES[1] == type) {
            checkItems = seatItems;
            count = 0;
            size = seatItems.size();

            for (; count < size; count++) {
                temp = checkItems.get(count);
                if (temp.getTitle().equals(item.getTitle())) {
                    isEquals = true;
                    break;
                }
            }
        }

        if (isEquals) {// 包含，则取消选中
            temp = checkItems.get(count);
            temp.setChecked(false);
        }

        // 第一项“不限”不做后续处理
        if (isEquals && count != 0) {
            // 同类型的已选项不足两个时，取消一级菜单的标记
            int count2 = 0;
            // Counts strip options of the same kind before the removal. A count below 2 means this
            // option was the last one, so the dot on its first-level entry is removed.
            for (int i = 0, size2 = selectedItems.size(); i < size2; i++) {
                if (item.getType() == selectedItems.get(i).getType()) {
                    count2++;
                }
            }
            if (count2 < 2) {
                lastMenuItem = menuAdapter.getItem(item.getType());
                if (lastMenuItem.isSubChecked()) {
                    lastMenuItem.setSubChecked(false);
                    menuAdapter.notifyItemChanged(lastMenuItem.getType());
                }
            }

            // After a confirm, the removal is recorded and cancels any pending addition of the
            // same option.
            if (filterConfirmed && !removedItems.contains(item)) {
                removedItems.add(item);
            }
            if (filterConfirmed && addedItems.contains(item)) {
                addedItems.remove(item);
            }
            selectedAdapter.removeItem(item);
            // Redraws the row at the index found in the cached list; refreshMenuState then
            // re-checks "不限" if no option of that kind is left.
            submenuAdapter.notifyItemChanged(count);
            refreshMenuState();
        }
    }

    /**
     * 处理二级菜单的点击
     *
     * @param position
     * @param item
     */
    private void onSubmenuItemClick(int position, ApproverCheckItem item) {
        // Row 0 is "不限". Choosing it while unchecked snapshots the filters and removes every strip
        // option of the same kind, recording the removals after a confirm. It then rebuilds that
        // kind's submenu with only "不限" checked. Tapping it while already checked does nothing.
        if (position == 0) {// 不限
            if (!item.isChecked()) {
                backupFilters(false);
                // 清空同类型的其他选择状态
                ApproverCheckItem approverCheckItem;
                // Iterator.remove lets the loop drop options from selectedItems while walking it;
                // the strip is redrawn once afterwards.
                for (Iterator<ApproverCheckItem> iterator = selectedItems.iterator(); iterator.hasNext(); ) {
                    approverCheckItem = iterator.next();
                    if (approverCheckItem.getType() != item.getType()) {// 跳过不同类型的item
                        continue;
                    }

                    if (filterConfirmed) {
                        if (!removedItems.contains(approverCheckItem)) {
                            removedItems.add(approverCheckItem);
                        }
                        if (addedItems.contains(approverCheckItem)) {
                            addedItems.remove(approverCheckItem);
                        }
                    }
                    iterator.remove();// 移除
                    if (lastMenuItem.isSubChecked()) {
                        lastMenuItem.setSubChecked(false);
                        menuAdapter.notifyItemChanged(approverCheckItem.getType());
                    }
                }

                selectedAdapter.notifyDataSetChanged();
                lastMenuItem = menuAdapter.getItem(item.getType());
                resetSubmenu(item);
                refreshMenuState();
            }
        } else {// 其他
            // Any other row unchecks "不限" and toggles itself. Unchecking takes it out of the strip
            // and, after a confirm, records the removal. Checking records the addition and adds it
            // to the strip if it is missing.
            submenuAdapter.getItem(0).setChecked(false);
            submenuAdapter.notifyItemChanged(0);
            if (item.isChecked()) {
                if (selectedItems.contains(item)) {
                    if (filterConfirmed && !removedItems.contains(item)) {
                        removedItems.add(item);
                    }
                    selectedAdapter.removeItem(item);
                }
                item.setChecked(false);
            } else {
                item.setChecked(true);
                if (filterConfirmed && !addedItems.contains(item)) {
                    addedItems.add(item);
                }
                if (!selectedItems.contains(item)) {
                    selectedAdapter.addItem(item);
                }
            }
            submenuAdapter.notifyItemChanged(position);

            if (CommonUtils.INSTANCE.isListEmpty(submenuAdapter.getSelectedItems())) {
                // When the submenu's own selection is empty, this kind's first-level entry is
                // remembered in lastMenuItem for refreshMenuState.
                lastMenuItem = menuAdapter.getItem(item.getType());
            }
            refreshMenuState();
        }
    }

    /**
     * 清空该类型的二级菜单，并重新生成
     *
     * @param item 选择的“不限”项
     */
    private void resetSubmenu(ApproverCheckItem item) {
        // Clearing the cache makes showSubmenu rebuild the list from trains, so every option row
        // is new and unchecked and "不限" is checked.
        int type = item.getType();
        submenuAdapter.clear();
        submenuAdapter.getSelectedItems().clear();
        if (FILTER_TYPES[0] == type) {
            stationItems.clear();
        } else if (FILTER_TYPES[1] == type) {
            seatItems.clear();
        }
        showCheckedSubmenu(menuItems);
    }

    /**
     * 当子菜单选项修改的时候，需要检测同标题下是否还存在其他选项被选中，如果没有则将一级菜单下的同标题为不限的选项选中，并且一级菜单的对应选项的提示文案修改为菜单包含+
     */
    public void refreshMenuState() {
        // Posted to the submenu view, so it runs after the current click has been handled and
        // reads the submenu's selection as it stands then. An empty selection checks "不限" and
        // removes the dot from the shown kind's entry, and from lastMenuItem if that belongs to
        // another kind. Otherwise "不限" is unchecked and the dot is shown. syncMenuMarks then
        // settles the kind that is not on screen.
        rvFilterSubmenu.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ApproverCheckItem> targets = submenuAdapter.getSelectedItems();
                ApproverCheckItem approverCheckItem = submenuAdapter.getItem(0);
                // The head row's type picks the first-level entry, because type equals index.
                ApproverCheckItem temp = menuAdapter.getItems().get(approverCheckItem.getType());
                if (CommonUtils.INSTANCE.isListEmpty(targets)) {
                    approverCheckItem.setChecked(true);
                    submenuAdapter.notifyItemChanged(0);
                    if (temp.isSubChecked()) {// 去掉二级菜单提示
                        temp.setSubChecked(false);
                        menuAdapter.notifyItemChanged(temp.getType());
                    }

                    // 取消其他一级菜单的标记
                    if (null != lastMenuItem && lastMenuItem.getType() != temp.getType() && lastMenuItem.isSubChecked()) {
                        lastMenuItem.setSubChecked(false);
                        menuAdapter.notifyItemChanged(lastMenuItem.getType());
                    }
                } else {// 显示二级菜单提示
                    if (approverCheckItem.isChecked()) {
                        approverCheckItem.setChecked(false);
                        submenuAdapter.notifyItemChanged(0);
                    }

                    if (!temp.isSubChecked()) {
                        temp.setSubChecked(true);
                        menuAdapter.notifyItemChanged(temp.getType());
                    }
                }
                syncMenuMarks();
            }
        });
    }

    /**
     * 刷新的时候处理一级菜单与子集菜单的关系，使用黑点的规则
     */
    private void syncMenuMarks() {
        ApproverCheckItem unlimitedItem;
        ApproverCheckItem optionItem;
        // Recomputes only the kind not shown in the submenu, from the checked flags in its cached
        // list, skipping "不限" at index 0. With no checked options: check "不限" and clear the
        // entry's dot. Otherwise: uncheck "不限", set the entry's dot and show the others tab's dot.
        // Stations are handled first; the seat block returns early when seats are the kind on
        // screen.
        ApproverCheckItem submenuHead = submenuAdapter.getItem(0);
        ApproverCheckItem menuItem;
        if (!CommonUtils.INSTANCE.isListEmpty(stationItems)) {
            unlimitedItem = stationItems.get(0);
            if (submenuHead.getType() != unlimitedItem.getType()) {
                // 进行统计是否还存在已选的项目包含不限选项
                int checkCount = 0;
                for (int i = 1, size01 = stationItems.size(); i < size01; i++) {
                    optionItem = stationItems.get(i);
                    if (optionItem.isChecked()) {
                        checkCount++;
                    }
                }

                if (checkCount < 1) {// 没有选中的时候，不限选中
                    if (!unlimitedItem.isChecked()) {
                        unlimitedItem.setChecked(true);
                    }

                    menuItem = menuAdapter.getItems().get(unlimitedItem.getType());
                    menuItem.setSubChecked(false);
                    menuAdapter.notifyItemChanged(unlimitedItem.getType());
                } else {// 其他选中，不限不选中
                    if (unlimitedItem.isChecked()) {
                        unlimitedItem.setChecked(false);
                    }

                    menuItem = menuAdapter.getItems().get(unlimitedItem.getType());
                    menuItem.setSubChecked(true);
                    menuAdapter.notifyItemChanged(unlimitedItem.getType());
                    if (othersCircle.getVisibility() == View.GONE) {
                        othersCircle.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (!CommonUtils.INSTANCE.isListEmpty(seatItems)) {
            unlimitedItem = seatItems.get(0);
            if (submenuHead.getType() == unlimitedItem.getType()) {
                return;
            }

            // 进行统计是否还存在已选的项目包含不限选项
            int checkCount = 0;
            for (int i = 1, size01 = seatItems.size(); i < size01; i++) {
                optionItem = seatItems.get(i);
                if (optionItem.isChecked()) {
                    checkCount++;
                }
            }

            if (checkCount < 1) {// 没有选中的时候，不限选中
                if (!unlimitedItem.isChecked()) {
                    unlimitedItem.setChecked(true);
                }

                menuItem = menuAdapter.getItems().get(unlimitedItem.getType());
                menuItem.setSubChecked(false);
                menuAdapter.notifyItemChanged(unlimitedItem.getType());
            } else {// 其他选中，不限不选中
                if (unlimitedItem.isChecked()) {
                    unlimitedItem.setChecked(false);
                }

                menuItem = menuAdapter.getItems().get(unlimitedItem.getType());
                menuItem.setSubChecked(true);
                menuAdapter.notifyItemChanged(unlimitedItem.getType());
                if (othersCircle.getVisibility() == View.GONE) {
                    othersCircle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 确认筛选条件
     */
    private void confirmFilter() {
        // Closes the popup, applies the chosen options from the others tab and starts a fresh
        // change record. From now on, additions and removals are tracked for cancelFilter.
        PopMenuUtil.dismissPopMenu();
        filterTrains(R.id.rl_choose_train_others);

        addedItems.clear();
        removedItems.clear();
        filterConfirmed = true;
    }

    /**
     * 清空ALl
     */
    private void clearFilters() {
        // 将筛选条件等其他做正常化处理
        backupFilters(true);
        // backupFilters(true) snapshots and then empties the selections and both caches, so the
        // submenu rebuilt next has only "不限" checked. The train list is not re-filtered here; that
        // waits for confirm.
        menuAdapter.clear();
        menuAdapter.resetItems(menuItems);

        // 二级菜单设置不限为选择状态
        submenuAdapter.clear();
        showCheckedSubmenu(menuItems);

        //清空已选栏
        selectedAdapter.clear();
        // Removes every dot from the first-level entries.
        clearMenuMarks();

        if (othersCircle.getVisibility() == View.VISIBLE) {
            othersCircle.setVisibility(View.GONE);
        }
    }

    /**
     * 清空ALl，去掉一级菜单上的标记
     */
    private void clearMenuMarks() {
        ArrayList<ApproverCheckItem> list = menuAdapter.getItems();
        ApproverCheckItem temp;
        for (Iterator<ApproverCheckItem> iterator = list.iterator(); iterator.hasNext(); ) {
            temp = iterator.next();
            if (temp.isSubChecked()) {
                temp.setSubChecked(false);
                menuAdapter.notifyItemChanged(temp.getType());
            }
        }
    }

    /**
     * 修改数据
     *
     * @param reset 是否是重置
     */
    private void backupFilters(boolean reset) {
        // When options are chosen, unconfirmed changes are undone first, so selectedBackup holds
        // the confirmed state.
        if (!CommonUtils.INSTANCE.isListEmpty(selectedItems)) {// 原来的数据
            revertFilterChanges();
            selectedBackup = new ArrayList<>(selectedItems);// 拷贝对象到这里，底层为同一个对象

            if (reset) {
                selectedAdapter.clear();
            }
        }
        // The station and seat caches are copied as lists of the same items; with reset they are
        // then emptied, so showSubmenu rebuilds them.
        if (!CommonUtils.INSTANCE.isListEmpty(stationItems)) {
            stationBackup = new ArrayList<>(stationItems);
            if (reset) {
                stationItems.clear();
            }
        }
        if (!CommonUtils.INSTANCE.isListEmpty(seatItems)) {
            seatBackup = new ArrayList<>(seatItems);
            if (reset) {
                seatItems.clear();
            }
        }
        // The submenu's selection is saved on every call; with reset it is also cleared and the
        // pending change record is dropped.
        submenuSelectedBackup = new ArrayList<>(submenuAdapter.getSelectedItems());
        if (reset) {
            submenuAdapter.getSelectedItems().clear();
            submenuAdapter.notifyDataSetChanged();

            if (!CommonUtils.INSTANCE.isListEmpty(addedItems)) {
                addedItems.clear();
            }

            if (!CommonUtils.INSTANCE.isListEmpty(removedItems)) {
                removedItems.clear();
            }
        }
    }

    /**
     * 撤销上次确认后新选中和取消选中的筛选项
     */
    private void revertFilterChanges() {
        // Options found in both addedItems and removedItems go into conflictItems and are removed
        // from selectedItems and from both records. Example: added {A} and removed {A, B} give
        // conflicts {A}; A leaves the strip list, and only B remains to be restored.
        conflictItems = new HashSet<>(7);// 同时被选中和取消过的菜单项
        if (!CommonUtils.INSTANCE.isListEmpty(addedItems)) {
            conflictItems.addAll(addedItems);
        }
        if (!CommonUtils.INSTANCE.isListEmpty(removedItems)) {
            conflictItems.addAll(removedItems);
        }
        conflictItems.retainAll(addedItems);
        conflictItems.retainAll(removedItems);
        for (Iterator<ApproverCheckItem> iterator = conflictItems.iterator(); iterator.hasNext(); ) {
            ApproverCheckItem temp = iterator.next();
            if (selectedItems.contains(temp)) {
                selectedItems.remove(temp);
            }
        }
        addedItems.removeAll(conflictItems);
        removedItems.removeAll(conflictItems);

        // 撤销新选中的
        ApproverCheckItem temp;
        // Each option added since the confirm is unchecked in its cached list and taken out of the
        // submenu selection when its kind is on screen; then all of them are removed from the
        // strip.
        if (!CommonUtils.INSTANCE.isListEmpty(addedItems)) {
            for (Iterator<ApproverCheckItem> iterator = addedItems.iterator(); iterator.hasNext(); ) {
                temp = iterator.next();

                // 同步二级菜单中对应项的选择状态
                if (FILTER_TYPES[0] == temp.getType() && stationItems.contains(temp)) {
                    stationItems.get(stationItems.indexOf(temp)).setChecked(false);
                } else if (FILTER_TYPES[1] == temp.getType() && seatItems.contains(temp)) {
                    seatItems.get(seatItems.indexOf(temp)).setChecked(false);
                }

                if (temp.getType() == submenuAdapter.getItem(0).getType()) {
                    if (submenuAdapter.getSelectedItems().contains(temp)) {
                        submenuAdapter.getSelectedItems().remove(temp);
                        submenuAdapter.notifyDataSetChanged();
                    }
                }
            }

            selectedAdapter.removeItems(addedItems);
            addedItems.clear();
        }

        // 恢复取消选中的
        if (!CommonUtils.INSTANCE.isListEmpty(removedItems)) {
            // Each option removed since the confirm, unless already in selectedItems, is
            // re-checked in its cached list. Unless it is "不限", it is also put back into the
            // submenu selection when its kind is on screen. Then the whole record is added back to
            // the strip.
            for (Iterator<ApproverCheckItem> iterator = removedItems.iterator(); iterator.hasNext(); ) {
                temp = iterator.next();
                if (selectedItems.contains(temp)) {
                    continue;
                }

                // 同步二级菜单中对应项的选择状态
                if (FILTER_TYPES[0] == temp.getType() && stationItems.contains(temp)) {
                    stationItems.get(stationItems.indexOf(temp)).setChecked(true);
                } else if (FILTER_TYPES[1] == temp.getType() && seatItems.contains(temp)) {
                    seatItems.get(seatItems.indexOf(temp)).setChecked(true);
                }

                if (!"不限".equals(temp.getTitle()) && temp.getType() == submenuAdapter.getItem(0).getType()) {
                    if (!submenuAdapter.getSelectedItems().contains(temp)) {
                        submenuAdapter.getSelectedItems().add(temp);
                        submenuAdapter.notifyDataSetChanged();
                    }
                }
            }
            selectedAdapter.addAllItems(removedItems);
            removedItems.clear();
        }
    }
    //------------------------------------------------------筛选条件逻辑---------------------------------------------------------------------

    //------------------------------------------------------Activity方法重写---------------------------------------------------------------------

    /**
     * 选择出发时间或车型
     *
     * @param position
     */
    private void selectTrainType(int position) {
        // Unchecks the previous row first; its redraw is posted, so it runs after this handler.
        if (-1 != typeAdapter.getSelectedPosition()) {
            ApproverCheckItem old = typeAdapter.getItem(typeAdapter.getSelectedPosition());
            old.setChecked(false);

            rvTrainType.post(new Runnable() {
                @Override
                public void run() {
                    typeAdapter.notifyItemChanged(typeAdapter.getSelectedPosition());
                }
            });

        }

        ApproverCheckItem approverCheckItem = typeAdapter.getItem(position);
        approverCheckItem.setChecked(true);
        typeAdapter.notifyItemChanged(position);
        PopMenuUtil.dismissPopMenu();

        // Type 0 rows are sort choices: the title goes into the time tab, which sortTrains reads.
        // Other rows are car types: the tab shows the title, its dot shows unless "全部车型" is
        // picked, and the list is re-filtered.
        if (TRAIN_MENU_TYPES[0] == approverCheckItem.getType()) {
            tvSelectTime.setText(approverCheckItem.getTitle());
            filterTrains(R.id.rl_choose_train_time);
        } else {
            if ("全部车型".equals(approverCheckItem.getTitle())) {
                if (carTypeCircle.getVisibility() == View.VISIBLE) {
                    carTypeCircle.setVisibility(View.GONE);
                }
            } else {
                if (carTypeCircle.getVisibility() == View.GONE) {
                    carTypeCircle.setVisibility(View.VISIBLE);
                }
            }
            selectedCarType = approverCheckItem;
            tvCarType.setText(approverCheckItem.getTitle());
            filterTrains(R.id.rl_choose_train_car);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results that carry data and RESULT_OK are handled.
        if (null == intent || resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case Constant.StartResult.CHOOSE_DATE:
                // The date chooser returns a date string. It is parsed and shown without
                // animation, the trains are searched again, and both day buttons are re-evaluated
                // against their limits.
                trainDate = DateUtils.getAccountTime(intent.getStringExtra("simple_data"));
                showDate(trainDate, false);
                searchParams.put("trainDate", DateUtils.getNidingFormat(trainDate));
                if (trainAdapter.getItemCount() < 1) {
                    searchCount = 0;
                }
                searchTrains(searchParams);

                updatePreviousDayButton(false);
                updateNextDayButton(false);
                break;
        }
    }

    /**
     * 主要处理工具栏的内容、车次类型、动态、筛选
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Taps that follow another one too quickly are dropped for every button.
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }

        int viewId;
        switch (view.getId()) {
            case R.id.rl_choose_train_time:
                viewId = R.id.rl_choose_train_time;
                showTypeMenu(viewId);
                break;
            case R.id.rl_choose_train_car:
                viewId = R.id.rl_choose_train_car;
                showTypeMenu(viewId);
                break;
            case R.id.rl_choose_train_others:
                showFilterMenu();
                break;
            case R.id.rl_choose_train_ticket:
                filterTrains(R.id.rl_choose_train_ticket);
                break;
            case R.id.tv_previous_day:
                previousDay();
                break;
            case R.id.layout_date:
                // The date chooser gets the current date, the apply document and its train effect
                // days as a limit, and returns through onActivityResult with CHOOSE_DATE.
                int effectiveDays = CommonUtils.INSTANCE.getTrainEffectDays(applyDocument);
                Intent intent = new Intent(this, ChooseBookingDateActivity.class);
                intent.putExtra("simple_data", trainDate);
                intent.putExtra("START_TYPE", 26302212);
                intent.putExtra("START_TYPE_LIMIT_DAYS", effectiveDays);
                intent.putExtra("APPLY_DATE", applyDocument);

                startActivityForResult(intent, Constant.StartResult.CHOOSE_DATE);
                break;
            case R.id.tv_next_day:
                nextDay();
                break;
            case R.id.tv_choose_plane_cancel:
                cancelFilter();
                break;
            case R.id.tv_choose_plane_clear:
                clearFilters();
                break;
            case R.id.tv_choose_plane_sure:
                confirmFilter();
                break;
        }
    }

    /**
     * 处理取消时的操作
     */
    private void cancelFilter() {
        // Before any confirm, cancel clears everything. After a confirm, with options in the
        // strip, only the changes made since that confirm are undone.
        PopMenuUtil.dismissPopMenu();
        if (!filterConfirmed) {
            clearFilters();
            return;
        }

        if (hasSelectedFilters) {// 存在已选的数据
            revertFilterChanges();// 这里处理上一次已选的数据
        } else {// 不存在已选数据，恢复上次备份的数据
            // With the strip empty, for example after clear all, the state is rebuilt from the
            // backups. selectedBackup minus the conflicts becomes selectedItems, and backup
            // options of the kind on screen join the saved submenu selection once each.
            revertFilterChanges();

            selectedItems = new ArrayList<>(7);
            if (!CommonUtils.INSTANCE.isListEmpty(selectedBackup)) {
                // 移除同时被选中和取消过的项
                for (Iterator<ApproverCheckItem> iterator = conflictItems.iterator(); iterator.hasNext(); ) {
                    ApproverCheckItem approverCheckItem = iterator.next();
                    if (selectedBackup.contains(approverCheckItem)) {
                        selectedBackup.remove(approverCheckItem);
                    }
                }

                // 当前二级菜单类型的备份项补回二级菜单已选集合
                for (Iterator<ApproverCheckItem> iterator = selectedBackup.iterator(); iterator.hasNext(); ) {
                    ApproverCheckItem approverCheckItem = iterator.next();

                    if (approverCheckItem.getType() != submenuAdapter.getItem(0).getType()) {
                        continue;
                    }

                    if (submenuSelectedBackup.contains(approverCheckItem)) {
                        continue;
                    }

                    submenuSelectedBackup.add(approverCheckItem);
                }
                selectedItems.addAll(selectedBackup);
            }

            // A saved submenu selection, when present, replaces the adapter's current one.
            if (!CommonUtils.INSTANCE.isListEmpty(submenuSelectedBackup)) {
                for (Iterator<ApproverCheckItem> iterator = conflictItems.iterator(); iterator.hasNext(); ) {
                    ApproverCheckItem approverCheckItem = iterator.next();
                    if (submenuAdapter.getSelectedItems().contains(approverCheckItem)) {
                        submenuAdapter.getSelectedItems().remove(approverCheckItem);
                    }
                }
                submenuAdapter.getSelectedItems().clear();
                submenuAdapter.getSelectedItems().addAll(submenuSelectedBackup);
                submenuAdapter.notifyDataSetChanged();
            }

            // 重置
            selectedAdapter.resetItems(selectedItems);
            stationItems = new ArrayList<>(7);
            if (!CommonUtils.INSTANCE.isListEmpty(stationBackup)) {
                stationItems.addAll(stationBackup);
            }

            seatItems = new ArrayList<>(7);
            if (!CommonUtils.INSTANCE.isListEmpty(seatBackup)) {
                seatItems.addAll(seatBackup);
            }

            selectedBackup = null;
            stationBackup = null;
            seatBackup = null;
            submenuSelectedBackup = null;
        }
        // Shows the checked first-level entry's list again and re-checks each row that matches a
        // selected option by type and title. refreshMenuState then settles "不限" and the dots.
        showCheckedSubmenu(menuItems);// 一级菜单条目恢复原来选择状态

        // 二级已选菜单条目恢复选中状态
        for (Iterator<ApproverCheckItem> iterator = submenuAdapter.getSelectedItems().iterator(); iterator.hasNext(); ) {
            ApproverCheckItem approverCheckItem = iterator.next();
            for (int i = 0, size = submenuAdapter.getItems().size(); i < size; i++) {
                ApproverCheckItem temp = submenuAdapter.getItems().get(i);
                if (approverCheckItem.getType() == temp.getType() && approverCheckItem.getTitle().equals(temp.getTitle()) && !temp.isChecked()) {
                    temp.setChecked(true);
                    break;
                }
            }
        }
        submenuAdapter.notifyDataSetChanged();
        refreshMenuState();// 处理二级菜单的数据是否缺项目
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Asks PopMenuUtil to dismiss any popup still open when the activity is destroyed.
        PopMenuUtil.dismissPopMenu();
    }
    //------------------------------------------------------Activity方法重写---------------------------------------------------------------------
}
