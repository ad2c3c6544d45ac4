/*
 * Drives the home screen: it wires the shortcut entries, a looping notice banner, a to-do approval
 * list and a quick-check list, and refreshes them from the network. Setup runs in a set order.
 * onCreate builds the Gson with an Order deserializer and initView finds the views. onViewCreated
 * then attaches listeners, creates the banner adapter, builds both list adapters, fills the
 * company title and creates the auto-scroll task, and onResume starts every load. Requests are
 * added to subscriptions; those built here observe on the main thread except loadMessages, which
 * observes on an IO thread and posts its UI update through handler. The current company id kept in
 * PreferenceUtils scopes most requests, and switching company swaps in a fresh HomeFragment.
 */
package com.obdevo.nortavel.main.home;

import kotlin.collections.CollectionsKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.coder.zzq.smartshow.dialog.j;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.model.AccountType;
import com.obdevo.nortavel.account.model.PayAccount;
import com.obdevo.nortavel.applyFor.ApplyForActivityReplace;
import com.obdevo.nortavel.applyFor.activity.ApplyForDetailActivity;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.ApprovalSummary;
import com.obdevo.nortavel.banner.BannerItem;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.OnItemClickListener;
import com.obdevo.nortavel.booking.activity.BookingActivity;
import com.obdevo.nortavel.check.activitiy.CheckActivity;
import com.obdevo.nortavel.company.CompanyService;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.function.FunctionInfo;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.keyValue.OnlineKeyService;
import com.obdevo.nortavel.main.EnterGaodeCarActivity;
import com.obdevo.nortavel.main.HomeService;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.main.adapter.BannerAdapter;
import com.obdevo.nortavel.main.adapter.MainTodoAdapter;
import com.obdevo.nortavel.main.adapter.MainTodoAdapter2;
import com.obdevo.nortavel.message.MessageService;
import com.obdevo.nortavel.message.activity.MessageCenterActivity;
import com.obdevo.nortavel.message.event.MessageEvent;
import com.obdevo.nortavel.message.entity.Message2;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.RestErrorResume;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.net.subscriber.NetSubscriber;
import com.obdevo.nortavel.order.TimeoutOrderActivity;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.service.UpdateService;
import com.obdevo.nortavel.setting.event.FinishEvent;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.toolkit.activity.ToolkitActivity;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.OrderDeserialize;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.utils.pop.PopCommon;
import com.obdevo.nortavel.view.ColoredSwipe;
import com.obdevo.nortavel.view.DotLineIndicator;
import com.obdevo.nortavel.view.adapter.RoundAdapter;
import com.obdevo.nortavel.view.decoration.CustomDividerDecoration;
import com.obdevo.nortavel.view.decoration.CustomSpacingDecoration;
import com.obdevo.nortavel.web.JsWebPagerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Retrofit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements View.OnClickListener so the message icon, the four top entries and the four booking
 * views all route to the single onClick below, which switches on the view id.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleView;
    private ImageView messageIcon;
    private TextView applyEntry;
    private TextView accountEntry;
    private TextView expenseEntry;
    private TextView toolkitEntry;
    private FrameLayout noticeContainer;
    private ViewPager noticePager;
    private MagicIndicator noticeIndicator;
    private BannerAdapter bannerAdapter;
    private ColoredSwipe refreshLayout;
    private TextView planeBookingView;
    private TextView trainBookingView;
    private TextView carBookingView;
    private TextView hotelBookingView;

    /**
     * The to-do card holds items awaiting the user's approval; loadTodoList hides the card
     * whenever its list comes back empty.
     */
    private CardView todoCard;
    private MainTodoAdapter todoAdapter;
    private RecyclerView todoList;
    /**
     * The check card shows the records returned by recordList, with application documents placed
     * before reimbursements.
     */
    private CardView checkCard;
    private MainTodoAdapter2 checkAdapter;
    private RecyclerView checkList;

    private TextView gaodeCarView;

    /**
     * Both flags must be false before hideProgress or dismissProgressSafely stop the
     * pull-to-refresh spinner; isCheckLoading is raised while the check-list request is in flight.
     */
    private boolean isNoticeLoading = false;
    private boolean isCheckLoading = false;
    /**
     * Created once in initAutoScroll and posted on handler. Each run advances the pager one page
     * and reposts itself, so callers remove it before posting again; otherwise two copies would
     * advance the pager twice per period.
     */
    private Runnable autoScrollTask;
    /**
     * Delay between automatic banner advances in milliseconds, so 4000 gives one page every four
     * seconds while the task is scheduled.
     */
    private long autoScrollDelay = 4000L;

    /**
     * Builds both list adapters, their click handlers and item decorations. It runs from
     * onViewCreated and again from onActivityResult, so existing decorations are cleared first;
     * without that, each repeat call would stack another divider and spacing pair.
     */
    private void initAdapters() {
        // 待办列表
        todoAdapter = new MainTodoAdapter(getActivity(), null);
        // Raw Function1 listener for the not-checked action: it sets the check filter preference
        // and opens CheckActivity, while invoke only casts its argument to View and forwards it.
        todoAdapter.setOnNotCheckClickListener(new Function1() {
            public Unit onNotCheckClick(View view) {
                //错误上报
                reportError(view);

                PreferenceUtils.getInstance(getActivity()).setCheckFilter(true);
                Intent check = new Intent(getActivity(), CheckActivity.class);
                startActivity(check);
                return null;
            }

            @Override
            public Object invoke(Object o) {
                return onNotCheckClick((View) o);
            }
        });
        // Opens the detail screen for a to-do item. A null documentType, or one containing
        // REIMBURSE_TRAVEL, goes to the reimbursement detail; anything else goes to the
        // application detail, so APPLY_TRAVEL opens ApplyForDetailActivity.
        todoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Proceeds only when RepeatedlyClickUtils.isNotFastClick allows it; the same gate
                // wraps the other launch handlers in this class except the not-checked callback.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    ApprovalSummary summary = todoAdapter.getApplyItem(position);
                    // getApplyItem may return null for a position without an approval summary, and
                    // the tap is then ignored.
                    if (summary == null) {
                        return;
                    }
                    boolean isApplyFor = summary.getDocumentType() != null && !summary.getDocumentType().contains("REIMBURSE_TRAVEL");
                    Intent intent = new Intent(getActivity(), isApplyFor ? ApplyForDetailActivity.class : ReimburseDetailActivityReplace.class);
                    intent.putExtra("delivery_entity_check_history", false);
                    intent.putExtra("delivery_entity_check_agree", true);
                    // The history-check preference is cleared before launching, and the result
                    // returns through onActivityResult with request code 207, where RESULT_OK
                    // rebuilds and reloads the screen.
                    PreferenceUtils.getInstance(getActivity()).setHistoryCheck(false);
                    intent.putExtra("delivery_entity_check", summary);
                    intent.putExtra("start_type", 5);
                    startActivityForResult(intent, 207);
                }
            }
        });
        // Approval mode is switched on for the to-do adapter and off for the check adapter below.
        todoAdapter.setApprovalMode(true);
        todoList.setAdapter(todoAdapter);
        todoList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // One divider decoration is shared by both lists. Its thickness is the display density
        // truncated to an int, so a density of 2.75 gives a 2-pixel line. It is inset by
        // common_padding at both ends, with no line before the first item or after the last.
        CustomDividerDecoration drawableDecoration = new CustomDividerDecoration(1);
        // The spacing decoration, set with an extra bottom of common_padding and extra position
        // -1, is attached only to the check list.
        CustomSpacingDecoration spacingDecoration = new CustomSpacingDecoration();
        spacingDecoration.setExtraBottom(getResources().getDimensionPixelSize(R.dimen.common_padding));
        spacingDecoration.setExtraPosition(-1);
        DisplayMetrics metrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        drawableDecoration.setSize((int) metrics.density);
        drawableDecoration.setStart(getResources().getDimensionPixelSize(R.dimen.common_padding));
        drawableDecoration.setEnd(getResources().getDimensionPixelSize(R.dimen.common_padding));

        drawableDecoration.setEnableFirst(false);
        drawableDecoration.setEnableLast(false);
        while (checkList.getItemDecorationCount() > 0) {
            checkList.removeItemDecorationAt(0);
        }
        while (todoList.getItemDecorationCount() > 0) {
            todoList.removeItemDecorationAt(0);
        }
        checkList.addItemDecoration(drawableDecoration);
        checkList.addItemDecoration(spacingDecoration);
        todoList.addItemDecoration(drawableDecoration);
        ViewCompat.setNestedScrollingEnabled(todoList, false);

        // 快速审批列表
        checkAdapter = new MainTodoAdapter2(getActivity(), null);
        checkAdapter.setApprovalMode(false);
        // Opens the detail of a check-list entry. Anything that is not an ApplyForDocument is cast
        // to Reimburse, so the list must hold only those two types, as loadCheckList builds it.
        checkAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    Serializable entity = checkAdapter.getItemAt(position);
                    if (entity == null) {
                        return;
                    }
                    int requestCode;
                    String currentCompanyId = PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId();
                    String companyId;
                    boolean isApplyFor = false;
                    if (entity instanceof ApplyForDocument) {
                        isApplyFor = true;

                        companyId = ((ApplyForDocument) entity).getCompanyId();
                    } else {
                        companyId = ((Reimburse) entity).getCompanyId();
                    }
                    // The company guard only blocks when both ids are non-empty and differ. Entity
                    // company a against current company b shows a toast and stops, while an empty
                    // id on either side lets the tap through.
                    if (!TextUtils.isEmpty(companyId) && !TextUtils.isEmpty(currentCompanyId) && !companyId.equals(currentCompanyId)) {
                        Toast.makeText(getActivity(), isApplyFor ? "不是当前公司的出差申请" : "不是当前公司的报销单", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The request code follows the entity type, so onActivityResult receives
                    // APPLY_CHECK or EXPENSE_CHECK; any RESULT_OK reloads regardless of which one.
                    if (isApplyFor) {
                        requestCode = Constant.StartResult.APPLY_CHECK;
                    } else {
                        requestCode = Constant.StartResult.EXPENSE_CHECK;
                    }
                    Intent intent = new Intent(getActivity(), isApplyFor ? ApplyForDetailActivity.class : ReimburseDetailActivityReplace.class);
                    intent.putExtra("delivery_entity_check_agree", false);
                    intent.putExtra("delivery_entity", entity);
                    intent.putExtra("start_type", 2);
                    startActivityForResult(intent, requestCode);
                }
            }
        });
        checkList.setAdapter(checkAdapter);
        checkList.setLayoutManager(new LinearLayoutManager(getActivity()));

        ViewCompat.setNestedScrollingEnabled(checkList, false);
    }

    /*刷新头部View的标题栏*/
    private void refreshCompanyTitle() {
        // Reads the cached company list and sizes the title. It then either turns the title into a
        // company picker or falls back to the app name when there is no company. It also writes
        // the staff or user name into the activity's titleView, so the host must be
        // MainReplaceActivity.
        final ArrayList<Company> companies = PreferenceUtils.getInstance(getActivity()).getCompanies();
        final TextView titleText = titleView;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // If the window service is missing, metrics stays at zero and the max width becomes 0.
        // Otherwise 120 dp is taken off the screen width: on a 1080-pixel screen at density 3 that
        // is 1080 - 360 = 720 pixels.
        if (wm != null) {
            //获取屏幕尺寸
            wm.getDefaultDisplay().getMetrics(metrics);
        }

        //设定最大宽度
        titleText.setMaxWidth((int) (metrics.widthPixels - 120 * metrics.density));
        titleText.setVisibility(View.VISIBLE);
        //获取Home页头部View
        TextView staffNameView = ((MainReplaceActivity) getActivity()).titleView;
        // A non-empty list adds a drop-down arrow and a click listener to the title; a null or
        // empty list removes both and shows the app name.
        if (companies != null && companies.size() > 0) {
            //如果存在公司信息
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_white_18dp, 0);

            // companyNames keeps the same order as companies, so a position picked in the popup
            // indexes both lists.
            final ArrayList<String> companyNames = new ArrayList<>();
            Paint paint = titleText.getPaint();
            //最长名称
            float longestWidth = 0;
            for (int i = 0, len = companies.size(); i < len; i++) {
                //实体对象
                Company company = companies.get(i);
                //ArrayList<company>转ArrayList<companyName>
                companyNames.add(company.getCompanyName());
                //尺寸
                float textLength = paint.measureText(company.getCompanyName());
                longestWidth = longestWidth < textLength ? textLength : longestWidth;
            }
            //取出当前公司
            Company company = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();
            // When no current company is stored, the first company in the list is displayed.
            if (company == null) {
                //默认第1家
                company = companies.get(0);
            }
            //展示公司名字
            titleText.setText(company.getCompanyName());
            ((MainReplaceActivity) getActivity()).titleView.setText(company.getStaff().getStaffUserName());
            //获取员工照片
            String staffImageUrl = company.getStaff().getStaffImage();


            // Each tap builds a fresh RoundAdapter and PopCommon popup from companyNames and
            // anchors it to the title view.
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoundAdapter adapter = new RoundAdapter(getActivity(), companyNames.toArray(new String[companyNames.size()]));

                    new PopCommon(getActivity(), companyNames, new PopCommon.OnPopCommonListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking a company stores its id as current and updates the staff
                            // name from the newly current company. It then swaps a new
                            // HomeFragment into layout_replace_home, so every section reloads for
                            // that company.
                            titleText.setText(adapter.getItem(position));

                            PreferenceUtils.getInstance(getActivity()).setCurrentCompanyId(companies.get(position).getCompanyId());

                            //员工昵称
                            staffNameView.setText(PreferenceUtils.getInstance(getActivity()).getCurrentCompany().getStaff().getStaffUserName());

                            replaceFragment(new HomeFragment(), R.id.layout_replace_home);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    }).adapter(adapter).showPop(v);
                }
            });
        } else {
            //员工昵称
            String nickName = PreferenceUtils.getInstance(getActivity()).getUserinfo() == null ? "" : PreferenceUtils.getInstance(getActivity()).getUserinfo().getNickname();
            // Shows the user's nickname, or the fixed fallback text when the user info or nickname
            // is empty.
            staffNameView.setText(TextUtils.isEmpty(nickName) ? "随身差旅" : PreferenceUtils.getInstance(getActivity()).getUserinfo().getNickname());
            //没有公司信息
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleText.setOnClickListener(null);
            titleText.setText(R.string.app_name);
        }
    }

    /**
     * Only creates the runnable; nothing is posted here. setupNoticePager, onResume and the pager
     * touch listener schedule it, and the touch listener and onPause cancel it.
     */
    private void initAutoScroll() {
        autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // The page index keeps growing with each run; the page-change listener in
                // setupNoticePager maps it back to a dot using modulo the banner count.
                noticePager.setCurrentItem(noticePager.getCurrentItem() + 1);

                handler.postDelayed(autoScrollTask, autoScrollDelay);
            }
        };
    }

    /*消息获取 应用配置 待办 审批 账户信息*/
    private void loadAll() {
        //消息
        loadMessages();
        //更新应用配置信息
        loadAppConfigs();
        //待办
        loadTodoList();
        //快速审批
        loadCheckList();
        //加载支付列表
        loadPayAccounts();
        //加载账目类型
        loadAccountsType();
    }

    /*获取公司列表信息*/
    private void loadCompanies() {
        // Fetches the company list, caches it in PreferenceUtils and rebuilds the title from that
        // cache. In this class it is only called from onEvent(MessageEvent).
        subscriptions.add(NetUtils.getInstance(getActivity()).getCompanies(new NetHandleSubscriber(handler, getActivity(), false) {
            @Override
            protected void onSuccess(@Nullable JsonElement dataContent) {
                ArrayList<Company> companies = gson.fromJson(dataContent, new TypeToken<ArrayList<Company>>() {
                }.getType());
                PreferenceUtils.getInstance(getActivity()).setCompanies(companies);
                refreshCompanyTitle();
            }
        }));
    }

    /*加载消息*/
    private void loadMessages() {
        // Messages are observed on an IO thread, so saving them to the cache database stays off
        // the main thread. The icon change is posted to handler to run on the thread that handler
        // serves.
        MessageService messageService = NetUtils.getInstance(getActivity()).getRetrofit().create(MessageService.class);
        subscriptions.add(messageService.getMessage().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new NetSubscriber(getActivity()) {
            @Override
            protected void onSuccess(@Nullable JsonElement dataContent) {
                ArrayList<Message2> messages = gson.fromJson(dataContent, new TypeToken<ArrayList<Message2>>() {
                }.getType());
                CacheDatabaseHelper.getInstance(getActivity()).saveMessages(messages);
                // Any non-empty result sets the notify flag; an empty result leaves the flag as it
                // already was.
                if (!CommonUtils.INSTANCE.isListEmpty(messages)) {
                    PreferenceUtils.getInstance(getActivity()).setMessageNotify(true);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateMessageIcon();
                    }
                });
            }

            // Every error callback is overridden to do nothing, so a failed message fetch shows no
            // error and the icon keeps its cached state.
            @Override
            protected void onLogicError(int errorCode, String message, @Nullable JsonElement dataContent) {
                // Do nothing
            }

            @Override
            protected void onFatalError(int errorCode, String message, JsonElement dataContent, String status) {
                // Do nothing
            }

            @Override
            protected void onNetworkError(Throwable throwable) {
                // Do nothing
            }
        }));
    }

    /*营销广告信息*/
    private void loadBanners() {
        final Retrofit retrofit = NetUtils.getInstance(getActivity()).getRetrofit();
        // banners holds a single placeholder image item that is used only when the key-value
        // response has no data. Its url is set to empty, so tapping it opens nothing.
        final ArrayList<BannerItem> banners = new ArrayList<>();
        BannerItem item = new BannerItem();
        item.setType("image");
        banners.add(item);

        // Reads the notice_v2 key, with RestErrorResume applied through onErrorResumeNext before
        // the subscriber.
        subscriptions.add(retrofit.create(OnlineKeyService.class).getSingleKeyValue("notice_v2").onErrorResumeNext(new RestErrorResume())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(handler, getActivity()) {
            @Override
            protected void onSuccess(@Nullable JsonElement dataContent) {
                if (dataContent != null) {
                    KeyValue keyValue = gson.fromJson(dataContent, KeyValue.class);
                    // A disabled key returns before setupNoticePager, leaving the pager and
                    // adapter as they were.
                    if (!keyValue.isEnable()) {
                        return;
                    }
                    String value = keyValue.getValue();
                    // The value string must be a JSON array of objects; each element is cast to
                    // JSONObject and mapped to a BannerItem.
                    JSONArray array = JSONArray.parseArray(value);
                    ArrayList<BannerItem> data = new ArrayList<>(array.size());
                    for (int index = 0; index < array.size(); index++) {
                        BannerItem item;
                        item = JSONObject.toJavaObject((JSONObject) array.get(index), BannerItem.class);
                        data.add(item);
                    }
                    bannerAdapter.setBanners(data);
                    // An empty array still clears the adapter but skips pager setup, so no
                    // indicator or auto-scroll is configured for it.
                    if (data.size() <= 0) {
                        return;
                    }
                } else {
                    BannerItem item = banners.get(0);
                    item.setUrl("");
                    banners.set(0, item);
                    bannerAdapter.setBanners(banners);
                }
                setupNoticePager();
            }

        }));
    }

    /*营销广告 指示器设置*/
    private void setupNoticePager() {
        // Binds the indicator to the pager with one dot per banner. The dot styles use dp sizes
        // converted through UIUtil.dip2px, and the title views are empty padded views.
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                                       @Override
                                       public int getCount() {
                                           return bannerAdapter.getBannerCount();
                                       }

                                       @Override
                                       public IPagerIndicator getIndicator(Context context) {
                                           DotLineIndicator indicator = new DotLineIndicator(getActivity());
                                           indicator.setMode(2);
                                           indicator.setLineHeight(UIUtil.dip2px(getActivity(), 4));
                                           indicator.setLineWidth(UIUtil.dip2px(getActivity(), 12));
                                           indicator.setRoundRadius(UIUtil.dip2px(getActivity(), 2));
                                           indicator.setStartInterpolator(new AccelerateInterpolator());
                                           indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                                           indicator.setColors(Color.parseColor("#5fb2f4"));
                                           indicator.setDotRadius(UIUtil.dip2px(getActivity(), 2));
                                           indicator.setDotWidth(UIUtil.dip2px(getActivity(), 6));
                                           indicator.setDotHeight(UIUtil.dip2px(getActivity(), 4));
                                           return indicator;
                                       }

                                       @Override
                                       public IPagerTitleView getTitleView(final Context context, final int index) {
                                           ColorTransitionPagerTitleView titleView1 = new ColorTransitionPagerTitleView(getActivity());
                                           int padding = UIUtil.dip2px(getActivity(), 6);
                                           titleView1.setPadding(padding, 0, padding, 0);
                                           return titleView1;
                                       }
                                   }
        );
        // Old listeners are cleared first because this runs after every successful banner load.
        // The new listener reduces each page index modulo the banner count, so with 3 banners page
        // 301 selects dot 1.
        noticePager.clearOnPageChangeListeners();
        noticePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                noticeIndicator.onPageScrolled(i % bannerAdapter.getBannerCount(), v % bannerAdapter.getBannerCount(), i1);
            }

            @Override
            public void onPageSelected(int i) {
                noticeIndicator.onPageSelected(i % bannerAdapter.getBannerCount());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                noticeIndicator.onPageScrollStateChanged(i);
            }
        });

        noticeIndicator.setNavigator(commonNavigator);
        noticePager.setAdapter(bannerAdapter);
        // Starting at 100 times the count shows the first banner with room to swipe backwards: 3
        // banners start at page 300, and 300 % 3 = 0.
        noticePager.setCurrentItem(100 * bannerAdapter.getBannerCount(), false);
        if (bannerAdapter.getBannerCount() > 1) {
            // Only more than one banner gets touch handling and auto-scroll. Any action other than
            // ACTION_UP cancels the pending advance, and lifting the finger reschedules it;
            // returning false lets the pager still handle the gesture.
            noticePager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        handler.postDelayed(autoScrollTask, autoScrollDelay);
                    } else {
                        handler.removeCallbacks(autoScrollTask);
                    }
                    return false;
                }
            });
            // Removing before posting keeps a single pending advance even when setupNoticePager
            // runs again after a reload.
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, autoScrollDelay);
        }
    }

    /*更新应用配置信息*/
    private void loadAppConfigs() {
        //获取最新功能配置
        final Retrofit retrofit = NetUtils.getInstance(getActivity()).getRetrofit();

        // Queries the function configuration for the current company and reveals the booking
        // entries it names: orderFlight, orderTrain, orderHotel and orderCar map to plane, train,
        // hotel and car. Unknown identifiers are ignored, and this code only ever sets entries
        // visible, never hides them.
        subscriptions.add(retrofit.create(CompanyService.class).queryAppConfigs(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId())
                .onErrorResumeNext(new RestErrorResume()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(handler, getActivity()) {
            @Override
            protected void onSuccess(@Nullable JsonElement dataContent) {
                if (dataContent != null) {
                    ArrayList<FunctionInfo> functionInfos = gson.fromJson(dataContent, new TypeToken<ArrayList<FunctionInfo>>() {
                    }.getType());
                    if (functionInfos != null) {
                        for (FunctionInfo functionInfo : functionInfos) {
                            if ("orderFlight".equals(functionInfo.getFunctionIdentify())) {
                                planeBookingView.setVisibility(View.VISIBLE);
                            } else if ("orderTrain".equals(functionInfo.getFunctionIdentify())) {
                                trainBookingView.setVisibility(View.VISIBLE);
                            } else if ("orderHotel".equals(functionInfo.getFunctionIdentify())) {
                                hotelBookingView.setVisibility(View.VISIBLE);
                            } else if ("orderCar".equals(functionInfo.getFunctionIdentify())) {
                                carBookingView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }));
    }

    /*加载待办列表*/
    private void loadTodoList() {
        // With no current company id, no request is made and the to-do card is left unchanged.
        String companyId = PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId();
        if (CommonUtils.INSTANCE.isTextEmpty(companyId)) {
            return;
        }
        final HomeService homeService = NetUtils.getInstance(getActivity()).getRetrofit().create(HomeService.class);
        subscriptions.add(homeService.getTodo(companyId, 10, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NetHandleSubscriber(handler, getActivity(), false) {
                    @Override
                    protected void onSuccess(@Nullable JsonElement dataContent) {
                        // REQUEST_END is sent to handler before parsing, both here and on the 2007
                        // path below.
                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        ArrayList<ApprovalSummary> todos = new ArrayList<>();
                        JsonObject jsonObject;
                        if (dataContent != null) {
                            jsonObject = dataContent.getAsJsonObject();
                        } else {
                            jsonObject = null;
                        }
                        boolean hasReimburse;
                        boolean hasApplyForm;
                        // Both keys are optional. Reimbursement summaries are added before
                        // application summaries, and a null body yields an empty list that hides
                        // the card.
                        hasReimburse = jsonObject != null && jsonObject.has("reimburse");
                        hasApplyForm = jsonObject != null && jsonObject.has("applyForm");
                        if (hasReimburse) {
                            todos.addAll(gson.fromJson(jsonObject.get("reimburse"), new TypeToken<ArrayList<ApprovalSummary>>() {
                            }.getType()));
                        }
                        if (hasApplyForm) {
                            todos.addAll(gson.fromJson(jsonObject.get("applyForm"), new TypeToken<ArrayList<ApprovalSummary>>() {
                            }.getType()));
                        }
                        // Only the current company's own staff record is passed to addStaffs.
                        HashSet<StaffInfo> staffSet = new HashSet<>();
                        staffSet.add(PreferenceUtils.getInstance(getActivity()).getCurrentCompany().getStaff());
                        todoAdapter.resetItems(todos);
                        todoAdapter.addStaffs(new ArrayList<StaffInfo>(staffSet));

                        if (todoAdapter.getItems() != null && todoAdapter.getItems().size() > 0) {
                            todoCard.setVisibility(View.VISIBLE);
                        } else {
                            todoCard.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onLogicError(int errorCode, String message, JsonElement dataContent) {
                        // Error code 2007 is handled as an empty to-do list: the list is cleared
                        // and the card hidden. Other codes go to the default handling in
                        // NetHandleSubscriber.
                        if (errorCode == 2007) {
                            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            todoAdapter.resetItems(null);

                            todoCard.setVisibility(View.GONE);
                        } else {
                            super.onLogicError(errorCode, message, dataContent);
                        }
                    }
                }));
    }

    /**
     * Requests check records for the current company with fixed filter strings and the sort string
     * updatedAt,desc. isCheckLoading is true from onStart until onNext, a logic error or a network
     * error, which keeps the refresh spinner up until this request ends.
     */
    private void loadCheckList() {
        HomeService homeService = NetUtils.getInstance(getActivity()).getRetrofit().create(HomeService.class);
        subscriptions.add(homeService.recordList("-1,0,2", "-1,0,1,2,3",
                PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId(), 0, 10, "updatedAt,desc")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NetHandleSubscriber(handler, getActivity()) {
                    @Override
                    protected void onSuccess(@Nullable JsonElement dataContent) {
                        // The body is cast straight to JsonObject; a null body leaves the list
                        // empty and hides the card.
                        JsonObject jsonObject = (JsonObject) dataContent;
                        ArrayList<Serializable> todos = new ArrayList<>();

                        // A page is parsed only when it has totalElements above zero, and its
                        // content array is then deserialized. Applications go first and
                        // reimbursements second, so a response with 2 and 3 entries yields 5 rows
                        // in that order.
                        if (jsonObject != null && jsonObject.has("applyForPage")
                                && jsonObject.get("applyForPage").getAsJsonObject().has("totalElements")
                                && jsonObject.get("applyForPage").getAsJsonObject().get("totalElements").getAsInt() > 0) {
                            ArrayList<ApplyForDocument> check = gson.fromJson(jsonObject.get("applyForPage").getAsJsonObject().get("content"),
                                    new TypeToken<ArrayList<ApplyForDocument>>() {
                                    }.getType());
                            CollectionsKt.sorted(check);
                            todos.addAll(check);
                        }

                        if (jsonObject != null && jsonObject.has("reimbursePage")
                                && jsonObject.get("reimbursePage").getAsJsonObject().has("totalElements")
                                && jsonObject.get("reimbursePage").getAsJsonObject().get("totalElements").getAsInt() > 0) {
                            ArrayList<Reimburse> reimburse = gson.fromJson(jsonObject.get("reimbursePage").getAsJsonObject().get("content"),
                                    new TypeToken<ArrayList<Reimburse>>() {
                                    }.getType());
                            CollectionsKt.sorted(reimburse);
                            todos.addAll(reimburse);
                        }

                        checkAdapter.resetItems(todos);
                        // Card visibility follows whether any item is present after the reset.
                        checkAdapter.notifyDataSetChanged();
                        if (checkAdapter.getItems() != null && checkAdapter.getItems().size() > 0) {
                            checkCard.setVisibility(View.VISIBLE);
                        } else {
                            checkCard.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onStart() {
                        isCheckLoading = true;

                        super.onStart();
                    }

                    // onNext clears the flag before delegating to the base class.
                    @Override
                    public void onNext(CommonBean commonBean) {
                        isCheckLoading = false;

                        super.onNext(commonBean);
                    }

                    @Override
                    protected void onLogicError(int errorCode, String message, JsonElement dataContent) {
                        isCheckLoading = false;
                        // As in loadTodoList, 2007 empties the list and hides the card, but here
                        // without sending REQUEST_END.
                        if (errorCode == 2007) {
                            checkAdapter.resetItems(null);
                            checkCard.setVisibility(View.GONE);
                        } else {
                            super.onLogicError(errorCode, message, dataContent);
                        }
                    }

                    @Override
                    protected void onNetworkError(Throwable throwable) {
                        isCheckLoading = false;
                        super.onNetworkError(throwable);
                    }
                }));
    }

    /*更新信息图标维护*/
    private void updateMessageIcon() {
        // Shows the dotted icon when the notify preference is set or the cache database holds
        // unread messages, and the plain icon only when both are false.
        if (PreferenceUtils.getInstance(getActivity()).isMessageNotify() || CacheDatabaseHelper.getInstance(getActivity()).hasUnreadMessages()) {
            messageIcon.setImageResource(R.drawable.icon_main_message_dot_collapsed);
        } else {
            messageIcon.setImageResource(R.drawable.icon_main_message);
        }
    }

    /**
     * Caches pay accounts keyed by the company id of the first returned account; a null or empty
     * result leaves the cache untouched.
     */
    private void loadPayAccounts() {
        String companyId = PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId();
        if (CommonUtils.INSTANCE.isTextEmpty(companyId)) {
            return;
        }
        subscriptions.add(NetUtils.getInstance(getActivity()).getPayAccount(companyId, new NetHandleSubscriber(handler, getActivity(), false) {
            @Override
            protected void onSuccess(@Nullable JsonElement dataContent) {
                ArrayList<PayAccount> payAccounts = gson.fromJson(dataContent, new TypeToken<ArrayList<PayAccount>>() {
                }.getType());
                if (payAccounts != null && !payAccounts.isEmpty()) {
                    PreferenceUtils.getInstance(getActivity()).setPayAccount(payAccounts.get(0).getCompanyId(), payAccounts);
                }
            }
        }));
    }

    private void loadAccountsType() {
        // Caches account types without a company id. dataContent is read with getAsJsonArray, so
        // the response data must be a JSON array.
        subscriptions.add(NetUtils.getInstance(getActivity()).accountsType(new NetHandleSubscriber(handler, getActivity(), false) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            protected void onSuccess(JsonElement dataContent) {
                ArrayList<AccountType> list = gson.fromJson(dataContent.getAsJsonArray(), new TypeToken<ArrayList<AccountType>>() {
                }.getType());
                if (list != null) {
                    PreferenceUtils.getInstance(getActivity()).setAccountsType(list);
                }
            }
        }));
    }

    @Override
    protected void dismissProgressSafely() {
        // Stops the spinner only when it is running and neither loading flag is set; hideProgress
        // applies the same rule.
        if (refreshLayout != null && refreshLayout.isRefreshing() && !isNoticeLoading && !isCheckLoading) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and looks up every view. The host must be MainReplaceActivity,
        // because its support action bar and appBarLayout padding are set here. Shared click
        // listeners are attached later in onViewCreated.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((MainReplaceActivity) getActivity()).setSupportActionBar(toolbar);
        ((MainReplaceActivity) getActivity()).appBarLayout.setPadding(0, 0, 0, 0);


        titleView = rootView.findViewById(R.id.tv_title);
        titleView.setText("");
        //消息图标
        messageIcon = rootView.findViewById(R.id.iv_message_center);
        //我要申请
        applyEntry = rootView.findViewById(R.id.tv_top_apply_fragment_main);
        accountEntry = rootView.findViewById(R.id.tv_top_account_fragment_main);
        expenseEntry = rootView.findViewById(R.id.tv_top_expense_fragment_main);
        toolkitEntry = rootView.findViewById(R.id.tv_top_toolkit_fragment_main);
        noticeContainer = rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.layout_main_notice);
        noticePager = rootView.findViewById(R.id.vp_notice);
        noticeIndicator = rootView.findViewById(R.id.indicator_notice);
        refreshLayout = rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_main);

        planeBookingView = rootView.findViewById(R.id.tv_plane_booking);
        trainBookingView = rootView.findViewById(R.id.tv_train_booking);
        carBookingView = rootView.findViewById(R.id.tv_car_booking);
        hotelBookingView = rootView.findViewById(R.id.tv_hotel_booking);

        todoCard = rootView.findViewById(R.id.card_todo_fragment_main);
        todoList = rootView.findViewById(R.id.rv_todo_fragment_main);
        checkCard = rootView.findViewById(R.id.card_check_fragment_main);
        checkList = rootView.findViewById(R.id.rv_check_fragment_main);

        //高德打车
        gaodeCarView = rootView.findViewById(R.id.tv_gaodecar);
        // The car entry has its own listener and is not handled by onClick.
        gaodeCarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    Intent intent = new Intent(getActivity(), EnterGaodeCarActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    //模拟崩溃
    public void reportError(View view) {
        try {
            int number = 8 / 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void showProgressWithMessage(String message) {
        // The message is ignored. The spinner turns on only when it is not already showing and the
        // to-do adapter has items; otherwise it is switched off and its drawing cache and
        // animation are cleared.
        if (refreshLayout != null && !refreshLayout.isRefreshing() && todoAdapter.getItemCount() > 0) {
            refreshLayout.setRefreshing(true);
        } else {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    protected void hideProgress() {
        if (refreshLayout != null && refreshLayout.isRefreshing() && !isNoticeLoading && !isCheckLoading) {
            refreshLayout.setRefreshing(false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isNightTime() {
        // Uses the Asia/Shanghai clock regardless of the device zone. Night runs from after 23:30
        // through 05:59: 23:45 and 05:59 count as night, while 23:30 and 06:00 do not, since the
        // minute test is strictly greater than 30.
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        int hour, minute;
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        if ((hour == 23 && minute > 30) || (hour < 6)) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from any started activity rebuilds both adapters and reloads the sections in
        // loadAll; banners are not reloaded here.
        if (resultCode == Activity.RESULT_OK) {
            initAdapters();
            loadAll();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registration here pairs with unregistering in onDetach, so events reach the fragment for
        // its whole attached period.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // Builds an intent from the clicked view id and starts it at the end. Branches that show a
        // dialog or message return early, and an unknown id leaves intent null, so nothing
        // happens.
        if (RepeatedlyClickUtils.isNotFastClick()) {
            Intent intent = null;
            if (v.getId() == R.id.iv_message_center) {
                intent = new Intent(getActivity(), MessageCenterActivity.class);
            } else if (v.getId() == R.id.tv_plane_booking) {
                intent = new Intent(getActivity(), BookingActivity.class);
                intent.putExtra("BOOKING_TYPE", Order.Companion.getTYPE_PLANE());
            } else if (v.getId() == R.id.tv_train_booking) {
                // Train booking is refused while isNightTime is true, showing a message instead of
                // opening the booking screen.
                if (isNightTime()) {
                    com.coder.zzq.smartshow.a.c.a("北京时间23:30-06:00为12306系统维护时间，在此期间，如需办理购票、改签、或退票，请到铁路车站窗口办理，谢谢！");
                    return;
                }
                intent = new Intent(getActivity(), BookingActivity.class);
                intent.putExtra("BOOKING_TYPE", Order.Companion.getTYPE_TRAIN());
            } else if (v.getId() == R.id.tv_car_booking) {
                intent = new Intent(getActivity(), BookingActivity.class);
                intent.putExtra("BOOKING_TYPE", Order.Companion.getTYPE_TAXI());
            } else if (v.getId() == R.id.tv_hotel_booking) {
                intent = new Intent(getActivity(), BookingActivity.class);
                intent.putExtra("BOOKING_TYPE", Order.Companion.getTYPE_HOTEL());
            } else if (v.getId() == R.id.tv_top_account_fragment_main) {
                intent = new Intent(getActivity(), AccountCalculatorActivityReplace.class);
            } else if (v.getId() == R.id.tv_top_expense_fragment_main) {
                intent = new Intent(getActivity(), ProjectSearchActivity.class);
                intent.putExtra("start_type", 1);
            } else if (v.getId() == R.id.tv_top_apply_fragment_main) {
                // Applying needs a current company. Staff type 3 limits the options to the
                // private-trip label alone.
                final Company company = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();
                if (company == null) {
                    return;
                }
                final String[] travelType;
                if (company.getStaff().getStaffType() == 3) {
                    travelType = new String[]{"因私出行"};
                } else {
                    travelType = new String[]{"因私出行", "因公出行"};
                }
                // With personal applications enabled, a choice dialog is shown and the branch
                // returns. Its confirm callback decides by matching the selection's text with
                // contains, so the labels in travelType must equal the strings tested below.
                if (company.getCompanyBasicConfig().getUsePersonalApply()) {
                    new com.coder.zzq.smartshow.dialog.c()
                            .b("请选择出差类型")
                            .a(new int[]{0})
                            .b(3)
                            .d(R.color.colorPrimaryDark)
                            .a(0)
                            .a(true)
                            .a(travelType)
                            .a("确定", new com.coder.zzq.smartshow.dialog.e() {
                                @Override
                                public void a(j dialog, int position, Object object) {
                                    dialog.i();
                                    String typeString = Arrays.toString(((com.coder.zzq.smartshow.dialog.d) object).a());
                                    final String document_type = "document_type";
                                    // A private trip opens the application form directly with a
                                    // document covering today from 00:00:00 to 23:59:00 in GMT+08.
                                    // TimeZone.setDefault changes the default zone for the whole
                                    // process, not just this calendar.
                                    if (typeString.contains("因私出行")) {
                                        ApplyForDocument document = new ApplyForDocument();
                                        if (company != null) {
                                            document.setCompanyId(company.getCompanyId());
                                            document.setStaffId(company.getStaff().getStaffId());
                                        }
                                        //时区设为GMT+08
                                        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                                        calendar.set(Calendar.MINUTE, 0);
                                        calendar.set(Calendar.SECOND, 0);
                                        document.setApplyStartDate(calendar.getTimeInMillis());

                                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                                        calendar.set(Calendar.MINUTE, 59);
                                        calendar.set(Calendar.SECOND, 0);
                                        document.setApplyEndDate(calendar.getTimeInMillis());
                                        Intent intent = new Intent(getActivity(), ApplyForActivityReplace.class);
                                        intent.putExtra(document_type, "APPLY_PERSONAL_TRAVEL");
                                        intent.putExtra("delivery_entity", document);
                                        startActivity(intent);
                                    } else if (typeString.contains("因公出行")) {
                                        Intent intent = new Intent(getActivity(), ProjectSearchActivity.class);
                                        intent.putExtra(document_type, "APPLY_TRAVEL");
                                        intent.putExtra("start_type", 0);
                                        intent.putExtra("not_simple_data", true);
                                        startActivity(intent);
                                    }
                                }
                            }).c(getActivity());
                    return;
                }
                // Without personal applications, staff type 3 cannot apply at all and gets an
                // error message.
                if (company.getStaff().getStaffType() == 3) {
                    String errorMessage = "无法提交出差申请";
                    com.coder.zzq.smartshow.a.c.a(errorMessage);
                    return;
                }
                intent = new Intent(getActivity(), ProjectSearchActivity.class);
                intent.putExtra("document_type", "APPLY_TRAVEL");
                intent.putExtra("start_type", 0);
                intent.putExtra("not_simple_data", true);
            } else if (v.getId() == R.id.tv_top_toolkit_fragment_main) {
                intent = new Intent(getActivity(), ToolkitActivity.class);
            }
            if (intent == null) {
                return;
            }
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Gson used by every response parser in this class registers OrderDeserialize for
        // Order. setRetainInstance keeps this fragment instance across activity recreation.
        gson = new GsonBuilder()
                .registerTypeAdapter(Order.class, new OrderDeserialize())
                .create();

        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        onPrepareOptionsMenu(null);
        super.onDetach();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // A MessageEvent reloads the company list, which then refreshes the title.
        loadCompanies();
    }

    /**
     * A FinishEvent closes the host activity.
     */
    @Subscribe
    public void onEvent(FinishEvent event) {
        if (getActivity() != null) {
            getActivity().finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            }, 2000L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the spinner and clears its drawing state; auto-scroll is cancelled only while the
        // notice container is visible.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }

        if (noticeContainer.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(autoScrollTask);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads all sections plus banners. The message icon is updated at once from
        // cached state, before loadMessages returns. The auto-scroll restart uses the banner count
        // already held by the adapter.
        loadAll();
        loadBanners();
        updateMessageIcon();
        if (bannerAdapter.getBannerCount() > 1) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, autoScrollDelay);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageIcon.setOnClickListener(this);
        applyEntry.setOnClickListener(this);
        accountEntry.setOnClickListener(this);
        expenseEntry.setOnClickListener(this);
        toolkitEntry.setOnClickListener(this);
        planeBookingView.setOnClickListener(this);
        trainBookingView.setOnClickListener(this);
        carBookingView.setOnClickListener(this);
        hotelBookingView.setOnClickListener(this);

        // The banner adapter is created here, before initAdapters and before onResume reads its
        // count. A banner of type order, in any case, opens the timeout order screen; any other
        // type opens a web page only when its url is non-empty.
        bannerAdapter = new BannerAdapter(getActivity());
        bannerAdapter.setBannerClickListener(new BannerAdapter.BannerClickListener() {
            @Override
            public void onBannerClick(BannerItem item) {
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    if ("order".equalsIgnoreCase(item.getType())) {
                        Intent intent = new Intent(getActivity(), TimeoutOrderActivity.class);
                        startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(item.getUrl())) {
                            Intent intent = new Intent(getActivity(), JsWebPagerActivity.class);
                            intent.putExtra("COMMON_URL", item.getUrl());
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // Pull-to-refresh reloads every section except the banners.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAll();
            }
        });

        initAdapters();
        //升级标记未显示
        if (!PreferenceUtils.getInstance(getActivity()).isUpdateShowed()) {
            getActivity().startService(new Intent(getActivity(), UpdateService.class));
            PreferenceUtils.getInstance(getActivity()).setUpdateShowed(true);
        }

        //刷新公司名
        refreshCompanyTitle();
        // initAutoScroll runs last here; onResume follows onViewCreated, so autoScrollTask exists
        // before its first post.
        initAutoScroll();
    }
}
