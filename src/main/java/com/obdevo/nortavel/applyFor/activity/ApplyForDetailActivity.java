/*
 * Shows one travel application with its approval history and runs the actions on it: reload,
 * submit for approval, approve or reject, roll back, delete, edit and create an expense. onCreate
 * reads the intent extras and initViews builds the views and adapters. loadApply fetches the
 * document and calls bindApplyInfo, which ends in updateOperateButtons to pick the toolbar colour
 * and the visible actions by startType and approval state. A submit runs onClick,
 * loadApproverList, showApproverDialog and submitApproval, then reloads with submitted set. Server
 * calls branch on whether the company uses new approval, and fields such as applyFor,
 * lineApproval, hasOrders and submitted carry state between these asynchronous steps.
 */
package com.obdevo.nortavel.applyFor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.ApplyForActivityReplace;
import com.obdevo.nortavel.applyFor.ApplyForService;
import com.obdevo.nortavel.applyFor.ApprovalOrderComparator;
import com.obdevo.nortavel.applyFor.SendEmailActivity;
import com.obdevo.nortavel.applyFor.adapter.ApprovalAdapter;
import com.obdevo.nortavel.applyFor.adapter.AttachmentEditAdapter;
import com.obdevo.nortavel.applyFor.adapter.CityMultiAdapter;
import com.obdevo.nortavel.applyFor.adapter.CustomParentAdapter;
import com.obdevo.nortavel.applyFor.adapter.TravelAdapter;
import com.obdevo.nortavel.applyFor.adapter.TravellerAdapter;
import com.obdevo.nortavel.applyFor.event.ApplyForActionEvent;
import com.obdevo.nortavel.applyFor.event.ApplyForFlagEvent;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.ApplyProcess;
import com.obdevo.nortavel.applyFor.model.ApprovalSummary;
import com.obdevo.nortavel.applyFor.model.DocumentChangeHistory;
import com.obdevo.nortavel.applyFor.model.FormField;
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.applyFor.model.Travel;
import com.obdevo.nortavel.approval.ApprovalService;
import com.obdevo.nortavel.approval.Flow;
import com.obdevo.nortavel.approval.LineMode;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.config.CompanyBasicConfig;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.RestErrorResume;
import com.obdevo.nortavel.net.interceptor.RequestAuthInterceptor;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.photo.PhotoViewActivity;
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.staff.StaffService;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.travel.activity.TravelActivity;
import com.obdevo.nortavel.traveller.activity.TravellerActivityReplace;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.CheckDialog;
import com.obdevo.nortavel.view.CheckerDialog;
import com.obdevo.nortavel.view.decoration.CustomSpacingDecoration;
import com.obdevo.nortavel.view.decoration.SpacingDecoration;
import com.obdevo.nortavel.view.layoutmanager.FullyLinearLayoutManager;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for every action view and for both floating-menu buttons, and as the
 * CheckDialog advice listener, whose decision goes straight to submitAdvice. Network work is
 * collected in the inherited subscriptions, and progress is reported through actionHandler
 * messages such as REQUEST_START and REQUEST_END.
 */
public class ApplyForDetailActivity extends BaseActivity implements View.OnClickListener, CheckDialog.OnAdviceListener {

    //公司预订模式为APPLY或POLICY时为true，此时只展示明细城市
    private boolean strictBookingMode;
    //是否展示是否创建机票一项
    private boolean createPlaneVisible;
    /***************************
     * 视图们-公共
     ***************************/
    //出差开始和结束日期
    private TextView endDateText;
    //项目
    private TextView projectText;
    //合计
    private TextView moneyText;
    //国内出差还是国际出差
    private TextView internationalText;
    //是否有签证
    private TextView visaYesText;
    //签证布局
    private View visaLayout;
    //签证单次或多次
    private TextView visaNumberText;
    //签证次数布局（如果是国内出差，则隐藏）
    private View visaNumberLayout;
    //备注
    private TextView remarkText;
    //出差人
    private TravellerAdapter travellerAdapter;
    //行程信息
    private RecyclerView travelRecycler;
    /**
     * Lists the document's travels. bindApplyInfo refills it on each bind, and a row tap opens
     * TravelActivity unless startType is -1.
     */
    private TravelAdapter travelAdapter;
    //明细城市信息
    private LinearLayout cityLayout;
    private RecyclerView cityRecycler;
    /**
     * Shows applyFor's destinations horizontally and read-only. Its parent cityLayout is hidden
     * whenever the destination list is null or empty, whatever the booking mode says.
     */
    private CityMultiAdapter cityAdapter;

    /***************************
     * 视图们-审核
     ***************************/
    //提交人信息
    private View submitterLayout;
    private TextView submitterText;
    private View fillView;
    //描述信息部分
    private View descriptionLayout;
    private TextView descriptionShowText;
    //审批流程
    private TextView approvalHeadText;
    /**
     * Holds the non-archived approval steps mixed with the later change histories. setShowAll
     * switches between all rows and a shortened list, driven by the expand control in onClick.
     */
    private ApprovalAdapter processAdapter;
    //审核记录
    private TextView checkHeadText;
    private RecyclerView checkRecycler;
    /**
     * Holds the archived approval steps plus the change histories older than the first archived
     * step's end time. Its header and divider are hidden when no archived step exists.
     */
    private ApprovalAdapter archivedAdapter;
    //是否已经创建机票
    private View createPlaneLayout;
    private TextView createPlaneText;
    //是否长时间出差
    private TextView createLongApplyText;
    //自定义属性
    private View customTitleView;
    private RecyclerView customRecycler;
    private CustomParentAdapter<FormField> customFieldAdapter;
    //金额和国内国际出差布局，个人出行时隐藏
    private View moneyLayout;
    private View internationalLayout;
    //分割线
    private View dividerView;
    //自定义属性分割线
    private View customDivider;
    /**
     * Toggled by handleMessage: one watched message code sets it and the other clears it.
     */
    private volatile boolean loading;

    /***************************
     * 视图们-操作
     ***************************/
    private View checkOperateLayout;
    //撤回
    private View checkRollbackLayout;
    //发送邮件
    private View checkEmailLayout;
    //提交申请单
    private View checkSendLayout;
    //编辑申请单
    private View updateLayout;
    //删除申请单
    private View deleteLayout;
    //创建报销单
    private View expenseLayout;
    //审批流程展开与收起
    private TextView moreText;
    private ImageView moreIcon;

    /***************************
     * 审核部分的加号点击浮层
     ***************************/
    private FloatingActionMenu checkMenu;
    private View approvalHeadLayout;
    private View moreLayout;
    private View headDivider;

    //从审核列表传递过来的审核数据
    private ApprovalSummary checkDocument;
    /**
     * In the approver view (startType 5) with state 0, true shows the agree/disagree floating menu
     * unless the saved history-checked preference is set.
     */
    private boolean checkAgree;
    //是否从历史审核进入
    private boolean checkHistory;
    //提交人
    private StaffInfo submitterStaff;
    /**
     * The document on screen. It is first taken from the intent, then replaced by each successful
     * loadApply. Submit, approve, rollback, delete, edit and expense all dereference it, so they
     * depend on it being set before the user can tap them.
     */
    private ApplyForDocument applyFor;
    /**
     * Read from the intent, with a default of 2. updateOperateButtons switches on it: -1, 0 and 1
     * show no actions, 2 shows the operate bar by state, 3 and 4 hide the submitter and the menu,
     * and 5 shows the submitter and the approval menu. A value of -1 also stops traveller and
     * travel rows from opening.
     */
    private int startType;
    private boolean simpleData;

    private TextView travelText;//行程
    private AttachmentEditAdapter attachmentAdapter;
    private RecyclerView attachmentRecycler;
    private View attachmentInfoLayout;
    /**
     * Resolved once in initViews, from applyFor's company id, or from the current company when no
     * document was passed. bindApplyInfo reads its booking mode.
     */
    private Company company;
    /**
     * Copied from the company in initViews. When it is false, bindApplyInfo never touches the
     * attachment section.
     */
    private boolean attachmentsAuth;//是否有附件权限

    //长时间出差布局
    private View authLongLayout;
    private boolean longApplyAuth;
    //出差申请类型
    private String documentType;
    // 个人出行项目名称
    private String projectName;
    //提交审批的时候是否要选择审批对象
    private boolean selectApprover = false;
    //固定审批流程，提交时无需选择审批人
    private boolean lineApproval = false;
    //是否刚提交了申请单
    private boolean submitted = false;
    /**
     * Kept as a field so that its own onSubmit callback can dismiss it after a non-empty
     * selection.
     */
    private CheckerDialog checkerDialog;

    //是否存在未提交的订单
    boolean hasOrders = false;

    /**
     * 加载申请单详情
     */
    private void loadApply() {
        // The id comes from applyFor when present, otherwise from checkDocument. applyFor takes
        // priority because it is refreshed by every successful load.
        String applyId = null;
        if (applyFor != null) {
            applyId = applyFor.getApplyId();
        }else if(checkDocument != null) {
            applyId = checkDocument.getDocumentId();
        }
        // doOnSubscribe posts REQUEST_START at subscription time, so progress shows before the
        // request leaves on the io thread. Results are observed on the main thread, because
        // binding touches views.
        subscriptions.add(NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(ApplyForService.class).getByApplyId(applyId).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_START);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(actionHandler, ApplyForDetailActivity.this) {
            @Override
            protected void onLogicError(int rc, String msg, JsonElement data) {
                // Codes 1001 and 2007 get their own toast and close the progress with REQUEST_END
                // themselves. Every other code goes to the base handler.
                switch (rc) {
                    case 1001:
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        Toast.makeText(ApplyForDetailActivity.this, R.string.no_permission_get_apply, Toast.LENGTH_SHORT).show();
                        break;
                    case 2007:
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                        Toast.makeText(ApplyForDetailActivity.this, R.string.apply_not_found, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        super.onLogicError(rc, msg, data);
                        break;
                }
            }

            @Override
            protected void onSuccess(JsonElement json) {
                // The document is parsed with the shared gson. fileRepertories is then parsed
                // again with an explicit ArrayList<Attachment> type and set on the document, so
                // the attachments come from that typed parse.
                JsonObject obj = json.getAsJsonObject();
                applyFor = gson.fromJson(obj, ApplyForDocument.class);
                if (obj.has("fileRepertories")) {
                    ArrayList<Attachment> attachments = gson.fromJson(obj.get("fileRepertories"), new TypeToken<ArrayList<Attachment>>() {}.getType());
                    applyFor.setFileRepertories(attachments);
                }
                // Runs only after a submit or an APPLY_CHECK return: the menu is rebuilt, event 6
                // goes out with the fresh document, and the flag is cleared so later reloads skip
                // this block.
                if (submitted) {
                    // 提交成功后重新获取，需要刷新菜单
                    invalidateOptionsMenu();
                    // 提交完成还原
                    submitted = false;
                    EventBus.getDefault().post(new ApplyForActionEvent(6, applyFor));
                    com.coder.zzq.smartshow.a.c.a("提交申请成功");
                }
                // Each successful load redraws the whole screen from the new document.
                bindApplyInfo();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // A tap too close to the previous one is dropped before any branch runs, so a double tap
        // cannot start two requests.
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;//重复点击
        }
        switch (v.getId()) {
            //审核同意和拒绝
            case R.id.fab_agree:
                new CheckDialog(this, true, this).show();
                break;
            case R.id.fab_disagree:
                new CheckDialog(this, false, this).show();
                break;
            case R.id.layout_apply_more:
                // The icon rotation holds the toggle state, and 180 means collapsed. Tapping while
                // collapsed rotates the icon to 0, shows all rows and sets the label to 收起;
                // tapping again collapses the list. The adapter is redrawn either way.
                if (moreIcon.getRotation() == 180) {
                    moreIcon.setRotation(0);
                    moreText.setText("收起");
                    processAdapter.setShowAll(true);
                } else {
                    moreIcon.setRotation(180);
                    moreText.setText("展开");
                    processAdapter.setShowAll(false);
                }
                processAdapter.notifyDataSetChanged();
                break;
            //提交申请单
            case R.id.layout_check_send:
                //提交期间禁用按钮，防止重复提交
                checkSendLayout.setEnabled(false);
                // A new attempt starts with no known orders. Several cancel and failure handlers
                // further down re-enable the send button.
                hasOrders = false;
                loadApproverList();
                break;
            case R.id.layout_check_rollback:
                //申请单撤回
                new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("提示").setMessage("撤回之后，所有的审批和审核记录都会被删除，而且无法恢复，确定还是要撤回吗？")
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A rolled-back document has state -1, and for start type 2
                            // updateOperateButtons shows the send button again, so the button is
                            // re-enabled here.
                            rollbackApply();
                            checkSendLayout.setEnabled(true);
                        }
                    }).setNegativeButton(R.string.cancel, null)
                    .show();
                break;
            //发送邮件
            case R.id.layout_check_email:
                openSendEmail();
                break;
            //编辑申请单
            case R.id.ll_apply_update:
                // The edit screen receives the current document, its type and start_type 1.
                Intent updateIntent = new Intent(this, ApplyForActivityReplace.class);
                updateIntent.putExtra("delivery_entity", applyFor);
                updateIntent.putExtra("document_type", documentType);
                updateIntent.putExtra("start_type", 1);
                // The request code depends on the state. An approved document (state 1) uses
                // APPLY_CHECK, whose RESULT_OK sets submitted before reloading; any other state
                // uses APPLY_DETAIL, which only reloads.
                startActivityForResult(updateIntent, applyFor.getApprovalState() != 1 ? Constant.StartResult.APPLY_DETAIL : Constant.StartResult.APPLY_CHECK);
                break;
            case R.id.ll_apply_delete:
                // Deletion needs confirmation. Only the positive button calls deleteApply, and
                // both buttons dismiss the dialog first.
                new android.app.AlertDialog.Builder(this)
                    .setTitle("提示").setMessage(String.format(getString(R.string.tip_to_delete), "出差申请"))
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteApply();
                        }
                    })
                    .create().show();
                break;
            // Creating an expense first checks the linked project online in createExpense before
            // any screen opens.
            case R.id.ll_apply_expense:
                //创建报销单
                createExpense();
                break;
        }
    }

    /**
     * Looks up every view, wires the click listeners and empty adapters, and resolves the company
     * and its feature flags. It must run after onCreate has read the intent, because the company
     * lookup uses applyFor; bindApplyInfo later fills what it creates.
     */
    private void initViews() {
        toolbar.setTitleTextAppearance(this, R.style.TextAppearance_Title_Sub);
        /***************************
         * 视图们-公共
         ***************************/
        submitterLayout = findViewById(R.id.layout_common_submitter);
        checkOperateLayout = findViewById(R.id.layout_check_operate);
        checkRollbackLayout = findViewById(R.id.layout_check_rollback);
        checkEmailLayout = findViewById(R.id.layout_check_email);
        checkSendLayout = findViewById(R.id.layout_check_send);
        updateLayout = findViewById(R.id.ll_apply_update);
        deleteLayout = findViewById(R.id.ll_apply_delete);
        expenseLayout = findViewById(R.id.ll_apply_expense);
        fillView = findViewById(R.id.view_fill);
        descriptionLayout = findViewById(R.id.layout_apply_description);

        //绑定点击事件
        checkRollbackLayout.setOnClickListener(ApplyForDetailActivity.this);
        checkEmailLayout.setOnClickListener(ApplyForDetailActivity.this);
        checkSendLayout.setOnClickListener(ApplyForDetailActivity.this);
        updateLayout.setOnClickListener(ApplyForDetailActivity.this);
        deleteLayout.setOnClickListener(ApplyForDetailActivity.this);
        expenseLayout.setOnClickListener(ApplyForDetailActivity.this);

        //开始和结束日期
        endDateText = (TextView) findViewById(R.id.tv_apply_end);
        //项目
        projectText = (TextView) findViewById(R.id.tv_apply_project);
        //合计
        moneyText = (TextView) findViewById(R.id.tv_apply_money);
        //国内出差还是国际出差
        internationalText = (TextView) findViewById(R.id.tv_apply_international);
        // 是否有签证
        visaYesText = (TextView) findViewById(R.id.tv_apply_visa_yes);
        //签证布局（如果是国内出差，则隐藏，否则显示）
        visaLayout = findViewById(R.id.layout_apply_visa);
        //签证次数布局
        visaNumberLayout = findViewById(R.id.layout_apply_visanumber);
        visaNumberText = (TextView) findViewById(R.id.tv_apply_visanumber_single);

        //备注
        remarkText = (TextView) findViewById(R.id.tv_apply_remark);
        //描述信息
        descriptionShowText = (TextView) findViewById(R.id.tv_apply_description_show);

        //行程信息
        travelText = (TextView) findViewById(R.id.tv_apply_travel);
        //提交人信息
        submitterText = (TextView) findViewById(R.id.tv_apply_submitter);
        /***************************
         * 视图们-审核
         ***************************/
        //审批流程
        approvalHeadText = (TextView) findViewById(R.id.tv_common_head_approval);
        approvalHeadText.setTextAppearance(this, R.style.TextAppearanceSubHint);
        headDivider = findViewById(R.id.common_head_divider);
        //审核记录
        checkHeadText = (TextView) findViewById(R.id.tv_common_head_check);
        checkHeadText.setText("历史审批");
        checkHeadText.setTextAppearance(this, R.style.TextAppearanceSubHint);
        RecyclerView approvalRecycler = (RecyclerView) findViewById(R.id.rv_common_head_approval);
        RecyclerView travellerRecycler = (RecyclerView) findViewById(R.id.rv_apply_traveller);
        travelRecycler = (RecyclerView) findViewById(R.id.rv_apply_travel);
        cityRecycler = (RecyclerView) findViewById(R.id.rv_apply_detailed_city);
        cityLayout = (LinearLayout) findViewById(R.id.layout_apply_detailed_city);
        checkRecycler = (RecyclerView) findViewById(R.id.rv_common_head_check);
        checkMenu = (FloatingActionMenu) findViewById(R.id.fam_check);

        // Nested scrolling is turned off on both approval lists, so scrolling is left to the
        // enclosing container.
        ViewCompat.setNestedScrollingEnabled(approvalRecycler, false);
        ViewCompat.setNestedScrollingEnabled(checkRecycler, false);
        approvalRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        checkRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        // Travellers and destinations scroll horizontally, with a small leading gap taken from
        // common_padding_small.
        travellerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager
                .HORIZONTAL, false));
        travellerRecycler.addItemDecoration(new SpacingDecoration(getResources()
                .getDimensionPixelOffset(R.dimen.common_padding_small), 0, 0, 0, 0));
        travelRecycler.setLayoutManager(new FullyLinearLayoutManager(this));

        cityAdapter = new CityMultiAdapter(this);
        cityRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager
                .HORIZONTAL, false));
        cityRecycler.addItemDecoration(new SpacingDecoration(getResources()
                .getDimensionPixelOffset(R.dimen.common_padding_small), 0, 0, 0, 0));
        cityRecycler.setAdapter(cityAdapter);
        // Destination chips are read-only on this screen. bindApplyInfo sets this again after
        // refilling the list.
        cityAdapter.setDeletable(false);

        createPlaneLayout = findViewById(R.id.layout_apply_create_plane);
        createPlaneText = (TextView) findViewById(R.id.tv_apply_create_plane);

        //自定义字段
        customTitleView = findViewById(R.id.tv_apply_custom);
        customRecycler = (RecyclerView) findViewById(R.id.rv_apply_custom);
        ViewCompat.setNestedScrollingEnabled(customRecycler, false);
        CustomSpacingDecoration decoration = new CustomSpacingDecoration();
        decoration.setTop(getResources().getDimensionPixelSize(R.dimen.common_padding_small));
        customRecycler.addItemDecoration(decoration);
        customRecycler.setLayoutManager(new LinearLayoutManager(this));

        dividerView = findViewById(R.id.divider);
        customDivider = findViewById(R.id.view_apply_custom);
        moreText = (TextView) findViewById(R.id.tv_apply_more);
        moreIcon = (ImageView) findViewById(R.id.iv_apply_more);
        approvalHeadLayout = findViewById(R.id.layout_common_head_approval);
        moreLayout = findViewById(R.id.layout_apply_more);
        //初始化审核操作动作
        findViewById(R.id.fab_agree).setOnClickListener(ApplyForDetailActivity.this);
        findViewById(R.id.fab_disagree).setOnClickListener(ApplyForDetailActivity.this);
        moreLayout.setOnClickListener(this);
        moneyLayout = findViewById(R.id.rlayout_detail_apply_money);
        internationalLayout = findViewById(R.id.rlayout_detail_apply_international);

        // All adapters start with no items. bindApplyInfo fills them with resetItems after each
        // load.
        processAdapter = new ApprovalAdapter(this, null);
        archivedAdapter = new ApprovalAdapter(this, null);
        approvalRecycler.setAdapter(processAdapter);
        checkRecycler.setAdapter(archivedAdapter);
        travelAdapter = new TravelAdapter(ApplyForDetailActivity.this, null);
        travelRecycler.setAdapter(travelAdapter);
        travellerAdapter = new TravellerAdapter(ApplyForDetailActivity.this, null, false);
        travellerRecycler.setAdapter(travellerAdapter);
        travellerAdapter.setOnItemClickListener(new TravellerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
              // startType -1 makes a traveller row inert. Any other start type opens the traveller
              // screen with start_type 2.
              if (startType != -1){
                Intent intent = new Intent(ApplyForDetailActivity.this, TravellerActivityReplace.class);
                intent.putExtra("delivery_entity", (Serializable) travellerAdapter.getItem(position));
                intent.putExtra("start_type", 2);
                startActivity(intent);
              }
            }
        });
        travelAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Travel rows also pass the fast-click guard. They then open TravelActivity with
                // start_type -1, the parent document, the international flag, and one of two codes
                // chosen by whether the travel is a hotel.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                  if (startType != -1) {
                    Intent intent = new Intent(ApplyForDetailActivity.this, TravelActivity.class);
                    intent.putExtra("delivery_entity", travelAdapter.getItem(position));
                    intent.putExtra("start_type", -1);
                    intent.putExtra("delivery_entity_sub", applyFor);
                    intent.putExtra("simple_data", travelAdapter.getItem(position).getType() != Constant.AccountType.HOTEL ? 81 : 82);
                    intent.putExtra("is_international", applyFor.isInternational());
                    startActivity(intent);
                  }
                }
            }
        });
        /***************************
         * 视图们-操作
         ***************************/

        attachmentInfoLayout = findViewById(R.id.ll_apply_attachment_info);
        // The company comes from the passed document when there is one, otherwise from the saved
        // current company id. When only checkDocument was passed, the current company is used.
        if (applyFor != null) {
            /***********************************
             * 初始化当前公司信息
             ******************************************/
            company = PreferenceUtils.getInstance(this).getCompany(applyFor.getCompanyId());
        } else {
            company = PreferenceUtils.getInstance(this).getCompany(PreferenceUtils.getInstance(this).getCurrentCompanyId());
        }
        // Both flags are read once here and are not refreshed when a later load changes the
        // document.
        attachmentsAuth = company.isAuthApplyForAttachments();// 公司附件权限设置
        longApplyAuth = company.isAuthLongApplyFor();// 公司长时间出差权限

        authLongLayout = findViewById(R.id.layout_apply_auth_long);
        // Hidden until bindApplyInfo decides from the document type whether the long-trip row
        // applies.
        authLongLayout.setVisibility(View.GONE);

        createLongApplyText = (TextView) findViewById(R.id.tv_apply_create_long_apply);

    }


    /**
     * Last step before submitting. A LINE flow submits with no approvers, and an empty candidate
     * list stops with a toast and re-enables the send button. Otherwise a CheckerDialog lets the
     * user pick approvers: cancelling re-enables the button, and submitting with nobody selected
     * keeps the dialog open with a toast.
     */
    private void showApproverDialog(ArrayList<StaffInfo> staffs) {
        //固定审批流程，不需要选择审批人，直接提交
        if (lineApproval) {
            submitApproval(null);
        } else if (CommonUtils.INSTANCE.isListEmpty(staffs)) {
            Toast.makeText(this, "未找到审批人，无法提交", Toast.LENGTH_SHORT).show();
            checkSendLayout.setEnabled(true);
            return;
        } else {
            //选择审批人员
            checkerDialog = new CheckerDialog(ApplyForDetailActivity.this, staffs, new CheckerDialog.OnSubmitListener() {
                @Override
                public void onCancel() {
                    checkSendLayout.setEnabled(true);
                }

                @Override
                public void onSubmit(ArrayList<StaffInfo> staffs) {
                    if (!CommonUtils.INSTANCE.isListEmpty(staffs)) {
                        checkerDialog.dismiss();
                        submitApproval(staffs);
                    } else {
                        Toast.makeText(ApplyForDetailActivity.this, "请至少选择一个审批人", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            checkerDialog.setSelectApprover(selectApprover);
            checkerDialog.show();
        }
    }


    /**
     * Sends the signed-in staff's agree or reject decision together with the advice text.
     * getApprovalId looks for this staff's step in the document's processes, and an empty result
     * stops with a toast. New-approval companies post to the process task, while others call the
     * legacy approvalNew with that id. On success the screen returns RESULT_OK with start_type 5
     * and the decision, then finishes.
     */
    private void submitAdvice(boolean isAgree, String advice) {
        String approvalId = CommonUtils.INSTANCE.getApprovalId(PreferenceUtils.getInstance(this).getCurrentCompany().getStaff().getStaffId(), applyFor.getApplyProcesses());
        if (CommonUtils.INSTANCE.isTextEmpty(approvalId)) {
            Toast.makeText(this, "您已审批过或未提交您审批", Toast.LENGTH_SHORT).show();
            return;
        }
        //如果开通了新审批
        Company currentCompany = PreferenceUtils.getInstance(this).getCurrentCompany();
        if (currentCompany != null && currentCompany.isNewApprovalUsable()) {
            // On the new path, a document with no processes sends nothing and shows no message.
            if (!CommonUtils.INSTANCE.isListEmpty(applyFor.getApplyProcesses())) {
                //审批的数据，按照开始时间倒序排列
                Collections.sort(applyFor.getApplyProcesses(), new Comparator<ApplyProcess>() {
                    @Override
                    public int compare(ApplyProcess o1, ApplyProcess o2) {
                        long substract = DateUtils.getLongTime(o1.getStartTime()) - DateUtils.getLongTime(o2.getStartTime());
                        if (substract > 0) {
                            return -1;
                        } else if (substract < 0) {
                            return 1;
                        }
                        return 0;
                    }
                });
                final StaffInfo staff = currentCompany.getStaff();
                // In that order, the first match is the newest step that targets this staff and
                // uses the new engine. The break stops after one request, and if nothing matches
                // no request is made.
                for (ApplyProcess applyProcess : applyFor.getApplyProcesses()) {
                    //审批人是当前用户
                    if (staff.getStaffId().equals(applyProcess.getTarget()) && applyProcess.isNewApprove()) {
                        // The request carries the process instance, the task, the advice text, and
                        // Y or N for the decision.
                        HashMap<String, Object> formData = new HashMap<>(5);
                        formData.put("procInsId", applyProcess.getProcInsId());
                        formData.put("via", "android");
                        formData.put("taskId", applyProcess.getTaskId());
                        formData.put("content", advice);
                        formData.put("flag", isAgree ? "Y" : "N");
                        subscriptions.add(NetUtils.getInstance(ApplyForDetailActivity.this).operatorApplyApprovalNew("applyFor", applyFor.getApplyId(), formData, new Subscriber<CommonBean>() {
                            @Override
                            public void onNext(CommonBean commonBean) {
                                // A zero rc closes the screen with the result. Any other rc shows
                                // the server message and leaves the screen open.
                                if (commonBean.getRc() == 0) {
                                    Intent data = new Intent();
                                    data.putExtra("simple_data", isAgree);
                                    data.putExtra("delivery_entity", applyFor);
                                    data.putExtra("start_type", 5);
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    Toast.makeText(ApplyForDetailActivity.this, commonBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCompleted() {
                                onEndRequest();
                            }

                            @Override
                            public void onError(Throwable e) {
                                onEndRequest();
                                Toast.makeText(ApplyForDetailActivity.this, R.string.default_response, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                onStartRequest(getString(R.string.message_approval));
                            }
                        }));
                        break;
                    }
                }
            }
        } else {
            // The legacy approval uses the approvalId found above. Its logic errors 1001 and 2007
            // get their own toasts.
            subscriptions.add(NetUtils.getInstance(ApplyForDetailActivity.this).approvalNew(isAgree, advice, approvalId, new NetHandleSubscriber(actionHandler, this) {
                @Override
                protected String getRequestString() {
                    return getString(R.string.message_approval);
                }

                @Override
                protected void onSuccess(JsonElement data) {
                    Intent intent = new Intent();
                    intent.putExtra("simple_data", isAgree);
                    intent.putExtra("delivery_entity", applyFor);
                    intent.putExtra("start_type", 5);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                protected void onLogicError(int rc, String msg, JsonElement data) {
                    switch (rc) {
                        case 1001:
                            Toast.makeText(ApplyForDetailActivity.this, R.string.no_permission_approval_apply, Toast.LENGTH_SHORT).show();
                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            break;
                        case 2007:
                            Toast.makeText(ApplyForDetailActivity.this, R.string.apply_not_found, Toast.LENGTH_SHORT).show();
                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            break;
                        default:
                            super.onLogicError(rc, msg, data);
                            break;
                    }
                }
            }));
        }


    }


    /**
     * 提交申请单
     */
    private void submitApproval(final ArrayList<StaffInfo> staffs) {
        // Collects the chosen approvers' staff ids. With null or empty input the array stays
        // empty, which is the case for LINE flows.
        JsonArray array = new JsonArray();
        if (!CommonUtils.INSTANCE.isListEmpty(staffs)) {
            for (StaffInfo staff : staffs) {
                array.add(staff.getStaffId());
            }
        }
        Company currentCompany = PreferenceUtils.getInstance(ApplyForDetailActivity.this).getCurrentCompany();
        // The new-approval path posts only the document id and does not use the approver array.
        // Success on either path sets submitted and reloads, so the reload posts event 6 and
        // rebuilds the menu. A non-zero rc or a transport error re-enables the send button.
        if (currentCompany != null && currentCompany.isNewApprovalUsable()) {
            subscriptions.add(NetUtils.getInstance(ApplyForDetailActivity.this).submitApprovalNew("applyFor", applyFor.getApplyId(), new Subscriber<CommonBean>() {
                @Override
                public void onNext(CommonBean commonBean) {
                    if (commonBean.getRc() == 0) {
                        submitted = true;
                        loadApply();
                    } else {
                        Toast.makeText(ApplyForDetailActivity.this, commonBean.getMsg(), Toast.LENGTH_SHORT).show();
                        checkSendLayout.setEnabled(true);
                    }
                }

                @Override
                public void onCompleted() {
                    actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(ApplyForDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                    checkSendLayout.setEnabled(true);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_START);
                }
            }));
        } else {
            // The legacy call sends the LINE flag, the document id and the approver ids. Codes
            // 2007, 2017 and 2020 get specific toasts, and the send button is re-enabled after any
            // logic error.
            subscriptions.add(NetUtils.getInstance(ApplyForDetailActivity.this).sendApproval(lineApproval, applyFor.getApplyId(), array, new NetHandleSubscriber(actionHandler, this) {
                @Override
                protected String getRequestString() {
                    return getString(R.string.message_submitting);
                }

                @Override
                protected void onSuccess(JsonElement data) {
                    submitted = true;
                    loadApply();
                }

                @Override
                protected void onLogicError(int rc, String msg, JsonElement data) {
                    switch (rc) {
                        case 2007:
                            Toast.makeText(ApplyForDetailActivity.this, R.string.apply_not_found_or_can_not_submit, Toast.LENGTH_SHORT).show();
                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            break;
                        case 2017:
                            Toast.makeText(ApplyForDetailActivity.this, R.string.apply_can_not_submit_with_state, Toast.LENGTH_SHORT).show();
                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            break;
                        case 2020:
                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            Toast.makeText(ApplyForDetailActivity.this, R.string.rc_2020, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            super.onLogicError(rc, msg, data);
                            break;
                    }
                    checkSendLayout.setEnabled(true);
                }
            }));
        }
    }

    /**
     * Redraws the screen from applyFor and the company settings in a fixed order: approval
     * history, operate buttons, booking-mode sections, basic fields, custom fields, travels and
     * travellers, attachments, the long-trip flag and the document-type sections. Later steps can
     * override visibility set earlier, for example for the travel list and the city section.
     */
    private void bindApplyInfo() {
        //审批过程，分为当前流程和历史记录
        if (CommonUtils.INSTANCE.isListEmpty(applyFor.getApplyProcesses())) {
            approvalHeadLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        } else {
            // State -1 also skips the approval section and leaves it as it was.
            if (applyFor != null && -1 != applyFor.getApprovalState()) {
                approvalHeadLayout.setVisibility(View.VISIBLE);
                ArrayList<ApplyProcess> nowProcess = new ArrayList<>();
                ArrayList<ApplyProcess> archivedProcess = new ArrayList<>();
                //审批流程-当前，审核记录-历史
                for (ApplyProcess applyProcess : applyFor.getApplyProcesses()) {
                    if (applyProcess.isArchived()) {
                        archivedProcess.add(applyProcess);
                    } else {
                        nowProcess.add(applyProcess);
                    }
                }

                if (CommonUtils.INSTANCE.isListEmpty(archivedProcess)) {
                    checkRecycler.setVisibility(View.GONE);
                    checkHeadText.setVisibility(View.GONE);
                    headDivider.setVisibility(View.GONE);
                } else {
                    checkHeadText.setVisibility(View.VISIBLE);
                    checkRecycler.setVisibility(View.VISIBLE);
                    headDivider.setVisibility(View.VISIBLE);
                }

                // Raw lists are used so that ApplyProcess and DocumentChangeHistory items can
                // share one list and be ordered together by ApprovalOrderComparator.
                ArrayList nowOrders = new ArrayList<>();
                nowOrders.addAll(nowProcess);

                ArrayList archivedOrders = new ArrayList<>();
                archivedOrders.addAll(archivedProcess);
                //将单据修改记录分别放入当前流程和历史记录
                if (!CommonUtils.INSTANCE.isListEmpty(applyFor.getDocumentChangeHistories())) {
                    if (!CommonUtils.INSTANCE.isListEmpty(archivedOrders)) {
                        //早于第一条历史审核完成时间的修改记录归入历史
                        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                        formatter = formatter.withZone(DateTimeZone.forID("Etc/GMT-8"));
                        //得到审核完成时间
                        DateTime endDateTime = DateTime.parse(archivedProcess.get(0).getEndTime(),formatter);
                        endDateTime.withZone(DateTimeZone.forID("Etc/GMT-8"));
                        for (DocumentChangeHistory history : applyFor.getDocumentChangeHistories()) {
                            DateTime historyDateTime = DateTime.parse(history.getTime(), formatter);
                            historyDateTime.withZone(DateTimeZone.forID("Etc/GMT-8"));
                            if (endDateTime.isAfter(historyDateTime)) {
                                archivedOrders.add(history);
                            }else{
                                nowOrders.add(history);
                            }
                        }
                    } else {
                        //没有历史记录，则全部放入当前流程
                        nowOrders.addAll(applyFor.getDocumentChangeHistories());
                    }
                }
                // After merging, both lists are sorted with the shared comparator and replace the
                // adapters' items.
                Collections.sort(nowOrders, new ApprovalOrderComparator());
                processAdapter.resetItems(nowOrders);
                // The expand control appears only when there are more than four rows: five current
                // items show it, four hide it.
                if (nowOrders.size() > 4) {
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    moreLayout.setVisibility(View.GONE);
                }

                Collections.sort(archivedOrders, new ApprovalOrderComparator());
                archivedAdapter.resetItems(archivedOrders);
            }
        }
        //更新操作按钮
        updateOperateButtons();

        //根据公司的预订模式，隐藏对应的数据显示
        if (company != null) {
            // Plane-creation row: an empty booking mode or OFF shows it, POLICY or APPLY hides it,
            // and any other value leaves it as it was.
            if (!TextUtils.isEmpty(company.getCompanyBasicConfig().getBookingStrictMode())) {
                if (!TextUtils.isEmpty(company.getCompanyBasicConfig().getBookingStrictMode())) {
                    if (company.getCompanyBasicConfig().getBookingStrictMode().equals("OFF")) {
                       createPlaneVisible = true;
                       createPlaneLayout.setVisibility(View.VISIBLE);
                    }else if (company.getCompanyBasicConfig().getBookingStrictMode().equals("POLICY") || company.getCompanyBasicConfig().getBookingStrictMode().equals("APPLY")){
                       createPlaneVisible = false;
                       createPlaneLayout.setVisibility(View.GONE);
                    }
                }
            }else{
              createPlaneVisible = true;
              createPlaneLayout.setVisibility(View.VISIBLE);
            }
            // APPLY or POLICY shows only the detailed cities and turns strict mode on. OFF or an
            // empty mode shows the travel list instead, and any other value changes nothing here.
            if (!TextUtils.isEmpty(company.getCompanyBasicConfig().getBookingStrictMode())) {
                //APPLY或POLICY模式只显示明细城市，不显示行程
                String mode = company.getCompanyBasicConfig().getBookingStrictMode();
                if (mode.equals("APPLY") || mode.equals("POLICY")) {
                    cityLayout.setVisibility(View.VISIBLE);
                    travelText.setVisibility(View.GONE);
                    travelRecycler.setVisibility(View.GONE);
                    strictBookingMode = true;
                } else if (mode.equals("OFF")){
                    cityLayout.setVisibility(View.GONE);
                    travelText.setVisibility(View.VISIBLE);
                    travelRecycler.setVisibility(View.VISIBLE);
                    strictBookingMode = false;
                }
            } else {
                cityLayout.setVisibility(View.GONE);
                travelText.setVisibility(View.VISIBLE);
                travelRecycler.setVisibility(View.VISIBLE);
                strictBookingMode = false;
            }
        }
        //判断是否需要显示明细城市
        if (applyFor.getDestinations() != null && applyFor.getDestinations().size() > 0) {
            cityAdapter.setItems(applyFor.getDestinations());
            cityAdapter.setDeletable(false);
        } else {
            cityLayout.setVisibility(View.GONE);
        }
        //设置标题和副标题
        setTitle(applyFor.getActionType());
        toolbar.setSubtitle(applyFor.getTxm());
        //出差日期
        endDateText.setText(DateUtils.getApplyRangeDate(applyFor.getApplyStartDate(), applyFor.getApplyEndDate()));
        // An empty project id shows the project-deleted label instead of a name.
        if (!TextUtils.isEmpty(applyFor.getProjectId())) {
            projectText.setText(applyFor.getProjectName());
        } else {
            projectText.setText(R.string.project_already_deleted);
        }
        //合计
        moneyText.setText(AccountUtils.INSTANCE.getFormatMoney(applyFor.getApplyMoney()));
        //国际出差
        internationalText.setText(applyFor.isInternational() ? "国际出差" : "国内出差");
        //签证单次或多次
        visaNumberText.setText(applyFor.isVisaNumber() ? "单次" : "多次");
        // Visa rows apply only to international trips, and for those the count row follows the
        // visa flag. Domestic trips hide both rows.
        if (applyFor.isInternational()) {
          if (applyFor.isVisa()) {
            visaYesText.setText("是");
            visaNumberLayout.setVisibility(View.VISIBLE);
          } else {
            visaYesText.setText("否");
            visaNumberLayout.setVisibility(View.GONE);
          }
        }else{
          //国内出差不显示签证
          visaLayout.setVisibility(View.GONE);
          visaNumberLayout.setVisibility(View.GONE);
        }
        //描述
        String description = TextUtils.isEmpty(applyFor.getDescription()) ? "" : applyFor.getDescription();
        remarkText.setText(description);
        // Compares measured widths to decide whether the filler view shows. Measured widths are 0
        // before the first layout pass, so on the bind from onCreate 0 + 0 < 0 is false and the
        // filler is hidden.
        int maxWidth = descriptionLayout.getMeasuredWidth();
        if (descriptionShowText.getMeasuredWidth() + remarkText.getMeasuredWidth() < maxWidth) {
            fillView.setVisibility(View.VISIBLE);
        } else {
            fillView.setVisibility(View.GONE);
        }
        //根据行程类型判断是否创建了机票
        boolean createdPlane = false;
        if (!CommonUtils.INSTANCE.isListEmpty(applyFor.getTravels())){
          for (Travel travel : applyFor.getTravels()){
            if (travel.getType() == Constant.AccountType.PLANE){
              createdPlane = true;
              break;
            }
          }
        }
        if (createdPlane){
            createPlaneText.setText("是");
        }else{
            createPlaneText.setText("否");
        }
        //判断是否有自定义
        if (CommonUtils.INSTANCE.isListEmpty(applyFor.getCustomFieldInstances())) {
            customTitleView.setVisibility(View.GONE);
            customRecycler.setVisibility(View.GONE);
            if (strictBookingMode){
                dividerView.setVisibility(View.VISIBLE);
            }else{
                dividerView.setVisibility(View.GONE);
            }
            customDivider.setVisibility(View.GONE);
        } else {
            customTitleView.setVisibility(View.VISIBLE);
            customRecycler.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            customFieldAdapter = new CustomParentAdapter<>(ApplyForDetailActivity.this, applyFor.getCustomFieldInstances());
            customRecycler.setAdapter(customFieldAdapter);
        }
        //行程信息
        travelAdapter.resetItems(applyFor.getTravels());
        travellerAdapter.resetItems(applyFor.getTravellers());

        //行程展示控制
        if (travelAdapter != null && travelAdapter.getItems() != null && travelAdapter.getItems().size() != 0 && !strictBookingMode) {
            travelText.setVisibility(View.VISIBLE);
            travelRecycler.setVisibility(View.VISIBLE);

        } else {
            travelText.setVisibility(View.GONE);
            travelRecycler.setVisibility(View.GONE);
        }

        //附件展示
        if (attachmentsAuth && applyFor!= null) {
            ArrayList<Attachment> attachments = applyFor.getFileRepertories();
            if (attachments != null && attachments.size() > 0) {
                attachmentInfoLayout.setVisibility(View.VISIBLE);
                attachmentRecycler = (RecyclerView) findViewById(R.id.rv_apply_attachment);
                attachmentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager
                        .HORIZONTAL, false));
                attachmentAdapter = new AttachmentEditAdapter(this, attachments);
                //不可编辑
                attachmentAdapter.setEditable(false);
                attachmentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        Intent intent = new Intent(ApplyForDetailActivity.this, PhotoViewActivity.class);
                        intent.putExtra("start_type", 4);
                        intent.putExtra("simple_data", attachmentAdapter.getItem(position));
                        startActivity(intent);
                    }
                });
                attachmentRecycler.setAdapter(attachmentAdapter);
            } else {
                if (attachmentInfoLayout.getVisibility() == View.VISIBLE) {
                    attachmentInfoLayout.setVisibility(View.GONE);
                }
            }
        }
        //是否长时间出差
        if (applyFor != null && applyFor.isLongApplyFor()) {
            createLongApplyText.setText("是");
        } else {
            createLongApplyText.setText("否");
        }

        // The server's document type takes priority and is stored in documentType.
        // APPLY_PERSONAL_TRAVEL shows the personal-travel label as the project and hides the
        // money, international and long-trip rows; any other type shows them. The intent value is
        // used only when the document has no type, and its personal branch acts only when
        // projectName is known.
        if (applyFor.getDocumentType() != null || documentType != null) {
            if (applyFor.getDocumentType() != null) {
                    documentType = applyFor.getDocumentType();
                    if (applyFor.getDocumentType().equals("APPLY_PERSONAL_TRAVEL")) {//个人出行
                        projectName = getString(R.string.personal_travel);
                        projectText.setText(projectName);
                        moneyLayout.setVisibility(View.GONE);
                        internationalLayout.setVisibility(View.GONE);
                        authLongLayout.setVisibility(View.GONE);
                    } else {//普通出差
                        moneyLayout.setVisibility(View.VISIBLE);
                        internationalLayout.setVisibility(View.VISIBLE);
                        authLongLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (documentType != null) {
                        if (documentType.equals("APPLY_PERSONAL_TRAVEL")) {//个人出行
                            if (projectName != null) {
                                projectText.setText(projectName);
                                moneyLayout.setVisibility(View.GONE);
                                internationalLayout.setVisibility(View.GONE);
                                authLongLayout.setVisibility(View.GONE);
                            }
                        } else {//普通出差
                            moneyLayout.setVisibility(View.VISIBLE);
                            internationalLayout.setVisibility(View.VISIBLE);
                            authLongLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
        }
    }

    /**
     * 更新操作按钮
     */
    private void updateOperateButtons() {
        // Colours the toolbar by approval state: -1 primary, 1 success, 2 rejected, anything else
        // processing. It then sets which sections and actions show for the current startType and
        // state, and finally asks for the options menu to be rebuilt.
        int approvalState = applyFor.getApprovalState();
        //根据审批状态设置颜色
        int colorRes;
        switch (approvalState) {
            case -1:
                colorRes = R.color.colorPrimary;
                break;
            case 1:
                colorRes = R.color.state_success;
                break;
            case 2:
                colorRes = R.color.state_rejected;
                break;
            default:
                colorRes = R.color.state_processing;
                break;
        }
        Resources resources = getResources();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(resources, colorRes, null));
        switch (startType) {
            // Start types -1, 0 and 1 show no submitter, no operate bar and no approval menu.
            case -1:
            case 0:
            case 1:
                submitterLayout.setVisibility(View.GONE);
                checkOperateLayout.setVisibility(View.GONE);
                checkMenu.setVisibility(View.GONE);
                break;
            // Start type 2 shows the operate bar according to the state. State 0 shows only
            // rollback, states -1 and 2 show send, edit and delete, and state 1 shows edit, email
            // and expense unless the document is personal travel.
            case 2:
                submitterLayout.setVisibility(View.GONE);
                checkMenu.setVisibility(View.GONE);
                switch (approvalState) {
                    case 1:
                        //个人出行的申请不显示操作栏
                        if (projectName != null && projectName.equals(getString(R.string.personal_travel))
                                && documentType != null && documentType.equals("APPLY_PERSONAL_TRAVEL")) {
                            checkOperateLayout.setVisibility(View.GONE);
                        } else {
                            checkOperateLayout.setVisibility(View.VISIBLE);
                            updateLayout.setVisibility(View.VISIBLE);
                            checkEmailLayout.setVisibility(View.VISIBLE);
                            expenseLayout.setVisibility(View.VISIBLE);
                            deleteLayout.setVisibility(View.GONE);
                            checkSendLayout.setVisibility(View.GONE);
                            checkRollbackLayout.setVisibility(View.GONE);
                        }
                        break;
                    case -1:
                    case 2:
                        checkOperateLayout.setVisibility(View.VISIBLE);
                        checkSendLayout.setVisibility(View.VISIBLE);
                        updateLayout.setVisibility(View.VISIBLE);
                        deleteLayout.setVisibility(View.VISIBLE);
                        checkEmailLayout.setVisibility(View.GONE);
                        checkRollbackLayout.setVisibility(View.GONE);
                        expenseLayout.setVisibility(View.GONE);
                        break;
                    case 0:
                        checkOperateLayout.setVisibility(View.VISIBLE);
                        checkRollbackLayout.setVisibility(View.VISIBLE);
                        checkSendLayout.setVisibility(View.GONE);
                        updateLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        checkEmailLayout.setVisibility(View.GONE);
                        expenseLayout.setVisibility(View.GONE);
                        break;
                }
                break;
            // Start types 3 and 4 hide the submitter and the menu and leave the operate bar as it
            // is.
            case 3:
            case 4:
                submitterLayout.setVisibility(View.GONE);
                checkMenu.setVisibility(View.GONE);
                break;
            case 5:
                // Submitter name precedence: first the staff passed in the intent, then the
                // document's staff, then its sender. If none of them has a name, the text is left
                // unchanged.
                if (submitterStaff != null) {
                    submitterText.setText(submitterStaff.getStaffUserName());
                } else if (applyFor == null) {
                    submitterLayout.setVisibility(View.GONE);
                } else if (applyFor.getStaff() != null && applyFor.getStaff().getStaffUserName() != null) {
                    submitterText.setText(applyFor.getStaff().getStaffUserName());
                } else if (applyFor.getSender() != null && applyFor.getSender().getStaffUserName() != null) {
                    submitterText.setText(applyFor.getSender().getStaffUserName());
                }
                checkOperateLayout.setVisibility(View.GONE);
                // Only state 0 shows the submitter. The agree/disagree menu appears when
                // checkAgree is true and the history-checked preference is false.
                switch (approvalState) {
                    case -1:
                        submitterLayout.setVisibility(View.GONE);
                        break;
                    case 0:
                        checkOperateLayout.setVisibility(View.GONE);
                        submitterLayout.setVisibility(View.VISIBLE);
                        PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(ApplyForDetailActivity.this);
                        boolean isConfirmed = preferenceUtils.isHistoryChecked();
                        if (checkAgree && !isConfirmed) {
                            checkMenu.setVisibility(View.VISIBLE);
                        } else {
                            checkMenu.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                    case 2:
                        checkOperateLayout.setVisibility(View.GONE);
                        submitterLayout.setVisibility(View.GONE);
                        checkMenu.setVisibility(View.GONE);
                        break;
                }
                break;
        }

        // Rebuilds the options menu so that it reflects the new state.
        invalidateOptionsMenu();
    }

    /**
     * Starts a submission. When the company sets a non-zero order-submit timeout, it first asks
     * the server for unsubmitted orders older than that window and stops with a toast if any
     * exist. After that, the new-approval path submits directly, while the legacy path loads the
     * approval flow and the candidate approvers and hands them to showApproverDialog. Without a
     * timeout, the same split happens immediately.
     */
    private void loadApproverList() {
        Company company = PreferenceUtils.getInstance(ApplyForDetailActivity.this).getCurrentCompany();
        //配置了订单提交超时天数时，先查询未提交的订单
        if (company != null) {
            CompanyBasicConfig config = company.getCompanyBasicConfig();
            if (config != null && config.getOrderSubmitTimeoutDays() != 0) {
                HashMap<String, String> options = new HashMap<>(7);
                JsonArray array = new JsonArray(1);
                JsonObject jsonObject = new JsonObject();
                // The single time-range object carries an endDate string, which DateUtils builds
                // in yyyy-MM-dd from the current time and the configured day count.
                jsonObject.addProperty("endDate", DateUtils.getDateReduce(System.currentTimeMillis(), "yyyy-MM-dd", config.getOrderSubmitTimeoutDays()));
                array.add(jsonObject);
                // The array is URL-encoded here and added with addEncodedQueryParameter, so OkHttp
                // does not encode it a second time.
                final String timeList = URLEncoder.encode(array.toString());
                // A separate OkHttp client is built for each call, with a 30 s connect timeout, a
                // 60 s read timeout, RequestAuthInterceptor and HostRedirectInterceptor, instead
                // of going through Retrofit.
                final okhttp3.OkHttpClient okHttpClient = new okhttp3.OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(new RequestAuthInterceptor(ApplyForDetailActivity.this))
                        .addInterceptor(new com.obdevo.nortavel.net.interceptor.HostRedirectInterceptor())
                        .build();
                // The query asks for the company's unsubmitted corporate-account orders, first
                // page, within the time range.
                final Request request = new okhttp3.Request.Builder()
                        .url(HttpUrl.get("https://api.travel.example/rest/orderInfo").newBuilder()
                                .addQueryParameter("companyId", company.getCompanyId())
                                .addQueryParameter("hasSubmitted", "0")
                                .addQueryParameter("isCorpAccounts", "1")
                                .addQueryParameter("page", "0")
                                .addQueryParameter("size", "2333")
                                .addQueryParameter("source", "1")
                                .addEncodedQueryParameter("timeRangeList", timeList)
                                .build())
                        .get()
                        .build();
                Observable<CommonBean> observable;
                NetHandleSubscriber subscriber;
                // Both branches wrap the same request in an Observable whose callback runs on
                // OkHttp's thread. The bean is emitted to the subscriber first, and the real
                // decisions follow inside the callback.
                if (company.isNewApprovalUsable()){
                    // 开通了新审批
                     observable = Observable.create(new Observable.OnSubscribe<CommonBean>() {
                        @Override
                        public void call(final Subscriber<? super CommonBean> subscriber) {
                            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    subscriber.onError(e);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body is read only when it is present and the subscriber
                                    // is still subscribed. Otherwise the callback does nothing
                                    // further.
                                    if (response.body() != null && !subscriber.isUnsubscribed()) {
                                        final CommonBean commonBean = gson.fromJson(response.body().string(), CommonBean.class);
                                        subscriber.onNext(commonBean);
                                        subscriber.onCompleted();
                                        // A document whose action type equals the personal-travel
                                        // label skips the order check and goes straight to
                                        // submission.
                                        if (!applyFor.getActionType().equals(getString(R.string.personal_travel))) {
                                        // rc 2007 is the answer when no order is found, not an error.
                                        if (commonBean != null && commonBean.getRc() != 0 && commonBean.getRc() != 2007 && Integer.parseInt("66CCFF", 16) != commonBean.getRc())
                                        {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //出错
                                                    Toast.makeText(ApplyForDetailActivity.this, commonBean.getMsg(), Toast.LENGTH_SHORT).show();
                                                    checkSendLayout.setEnabled(true);
                                                }
                                            });
                                            return;
                                        } else if (commonBean != null && commonBean.getData() != null) {
                                            JsonObject jsonObject = commonBean.getData().getAsJsonObject();
                                            JsonElement jsonElement = jsonObject.get("content");
                                            List<Order> orders = gson.fromJson(jsonElement, new TypeToken<List<Order>>() {
                                            }.getType());
                                            if (!CommonUtils.INSTANCE.isListEmpty(orders)) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(ApplyForDetailActivity.this, R.string.tip_submit_apply_has_orders, Toast.LENGTH_SHORT).show();
                                                        checkSendLayout.setEnabled(true);
                                                    }
                                                });
                                                return;
                                            }
                                        }
                                    }
                                        // On the new-approval path, submission is called from this
                                        // worker-thread callback once the body has been read, unless
                                        // unsubmitted orders were found above.
                                        submitApproval(null);
                                    }

                                }
                            });
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    // The callback does the work, so this subscriber's success handler is empty.
                    subscriber = new NetHandleSubscriber(actionHandler,this) {
                        @Override
                        protected void onSuccess(@Nullable JsonElement data) {
                            // 正常逻辑，不需要处理
                        }
                    };
                }else{
                    observable = Observable.create(new Observable.OnSubscribe<CommonBean>() {
                        @Override
                        public void call(final Subscriber<? super CommonBean> subscriber) {
                            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    subscriber.onError(e);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.body() != null && !subscriber.isUnsubscribed()) {
                                        CommonBean commonBean = gson.fromJson(response.body().string(), CommonBean.class);
                                        subscriber.onNext(commonBean);
                                        subscriber.onCompleted();
                                        // The legacy chain starts from the already-parsed bean. It
                                        // checks for orders, looks up the flow, fetches the
                                        // candidate approvers, and then shows the dialog on the
                                        // main thread.
                                        subscriptions.add(Observable.just(commonBean).flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                                            @Override
                                            public Observable<CommonBean> call(CommonBean commonBean) {
                                                if (!applyFor.getActionType().equals(getString(R.string.personal_travel))) {
                                                    if (commonBean != null && commonBean.getData() != null) {
                                                        JsonObject jsonObject = commonBean.getData().getAsJsonObject();
                                                        JsonElement jsonElement = jsonObject.get("content");
                                                        List<Order> orders = gson.fromJson(jsonElement, new TypeToken<List<Order>>() {
                                                        }.getType());
                                                        // Found orders set hasOrders on the main thread and
                                                        // end the chain empty, so no flow lookup or dialog
                                                        // follows.
                                                        if (!CommonUtils.INSTANCE.isListEmpty(orders)) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(ApplyForDetailActivity.this, R.string.tip_submit_apply_has_orders, Toast.LENGTH_SHORT).show();
                                                                    hasOrders = true;
                                                                    checkSendLayout.setEnabled(true);
                                                                }
                                                            });
                                                            //已有订单，不再继续
                                                            return Observable.empty();

                                                        }
                                                    }
                                                }
                                                // hasOrders is read here as well as set on the main
                                                // thread above. Each tap on send resets it to false.
                                                if (!hasOrders) {
                                                    return NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(ApprovalService.class).getFlow(applyFor.getApplyId());
                                                }
                                                return Observable.empty();
                                            }
                                        }).onErrorResumeNext(new RestErrorResume()).flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                                            @Override
                                            public Observable<CommonBean> call(CommonBean commonBean) {
                                                // The flow is parsed from data before the rc is
                                                // checked, so the branches below read it for every
                                                // response.
                                                Flow flow = gson.fromJson(commonBean.getData(), Flow.class);
                                                //根据审批流程模式获取可选的审批人
                                                if (commonBean.getRc() == 6737151 || (flow.getFlowMode() == LineMode.FREE && CommonUtils.INSTANCE.isListEmpty(flow.getApplyForAuditor()))) {
                                                    lineApproval = false;
                                                    selectApprover = false;
                                                    HashMap<String, String> options = new HashMap<>();
                                                    options.put("queryType", "auth");
                                                    options.put("authApproval", String.valueOf(true));
                                                    return NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(StaffService.class).getStaff(applyFor.getCompanyId(), 0, Constant.DEFAULT_PAGE_SIZE, options).map(new Func1<CommonBean, CommonBean>() {
                                                        @Override
                                                        public CommonBean call(CommonBean commonBean) {
                                                            CommonBean rs = new CommonBean();
                                                            rs.setRc(commonBean.getRc());
                                                            rs.setMsg(commonBean.getMsg());
                                                            JsonObject jsonObject = commonBean.getData().getAsJsonObject();
                                                            rs.setData(jsonObject.get("content"));
                                                            return rs;
                                                        }
                                                    });
                                                } else if (flow.getFlowMode() == LineMode.FREE) {
                                                    lineApproval = false;
                                                    selectApprover = false;
                                                    JsonObject params = new JsonObject();
                                                    JsonArray array = new JsonArray();
                                                    for (String approver : flow.getApplyForAuditor()) {
                                                        array.add(approver);
                                                    }
                                                    params.add("select", array);
                                                    return NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(StaffService.class).getStaffs(applyFor.getCompanyId(), params);
                                                } else if (commonBean.getRc() == 6737151 || (flow.getFlowMode() == LineMode.FREE_LINE && CommonUtils.INSTANCE.isListEmpty(flow.getApplyForAuditor()))) {
                                                    lineApproval = false;
                                                    selectApprover = true;
                                                    HashMap<String, String> options = new HashMap<>();
                                                    options.put("queryType", "auth");
                                                    options.put("authApproval", String.valueOf(true));
                                                    return NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(StaffService.class).getStaff(applyFor.getCompanyId(), 0, Constant.DEFAULT_PAGE_SIZE, options).map(new Func1<CommonBean, CommonBean>() {
                                                        @Override
                                                        public CommonBean call(CommonBean commonBean) {
                                                            CommonBean rs = new CommonBean();
                                                            rs.setRc(commonBean.getRc());
                                                            rs.setMsg(commonBean.getMsg());
                                                            JsonObject jsonObject = commonBean.getData().getAsJsonObject();
                                                            rs.setData(jsonObject.get("content"));
                                                            return rs;
                                                        }
                                                    });
                                                } else if (flow.getFlowMode() == LineMode.FREE_LINE) {
                                                    lineApproval = false;
                                                    selectApprover = true;
                                                    JsonObject params = new JsonObject();
                                                    JsonArray array = new JsonArray();
                                                    for (String approver : flow.getApplyForAuditor()) {
                                                        array.add(approver);
                                                    }
                                                    params.add("select", array);
                                                    return NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(StaffService.class).getStaffs(applyFor.getCompanyId(), params);
                                                } else if (flow.getFlowMode() == LineMode.LINE) {
                                                    //固定审批流程，直接提交审核
                                                    lineApproval = true;
                                                    selectApprover = false;
                                                    // An empty bean has null data, so Gson yields null
                                                    // staff in onSuccess, and showApproverDialog sees
                                                    // lineApproval and submits with no approvers.
                                                    return Observable.just(new CommonBean());
                                                }
                                                // Any other flow mode ends the chain with an error,
                                                // which the subscriber reports.
                                                return Observable.error(new NullPointerException());
                                            }
                                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(actionHandler, ApplyForDetailActivity.this) {
                                            @Override
                                            protected void onSuccess(@Nullable JsonElement data) {
                                                ArrayList<StaffInfo> staffs = gson.fromJson(data, new TypeToken<ArrayList<StaffInfo>>() {
                                                }.getType());
                                                showApproverDialog(staffs);
                                            }
                                        }));
                                    }
                                }
                            });
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    subscriber = new NetHandleSubscriber(actionHandler,this) {
                        @Override
                        protected void onSuccess(@Nullable JsonElement data) {
                            // 正常逻辑，不需要处理
                        }
                    };
                }
                // The subscription is tracked together with the activity's other subscriptions.
                // The return keeps the no-timeout code below from also running.
                subscriptions.add(observable.subscribe(subscriber));
                return;
            }
        }
        //开通了新审批直接提交，否则根据审批流程获取审批人
        if (company != null && company.isNewApprovalUsable()) {
            submitApproval(null);
        } else {
            subscriptions.add(NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(ApprovalService.class).getFlow(applyFor.getApplyId()).doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_START);
                }
            }).onErrorResumeNext(new RestErrorResume()).flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                @Override
                public Observable<CommonBean> call(CommonBean commonBean) {
                    Flow flow = gson.fromJson(commonBean.getData(), Flow.class);
                    //根据审批流程模式获取可选的审批人
                    if (commonBean.getRc() == 6737151 || (flow.getFlowMode() == LineMode.FREE && CommonUtils.INSTANCE.isListEmpty(flow.getApplyForAuditor()))) {
                        lineApproval = false;
                        HashMap<String, String> options = new HashMap<>();
                        options.put("queryType", "auth");
                        options.put("authApproval", String.valueOf(true));
                        return NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(StaffService.class).getStaff(applyFor.getCompanyId(), 0, Constant.DEFAULT_PAGE_SIZE, options).map(new Func1<CommonBean, CommonBean>() {
                            @Override
                            public CommonBean call(CommonBean commonBean) {
                                CommonBean rs = new CommonBean();
                                rs.setRc(commonBean.getRc());
                                rs.setMsg(commonBean.getMsg());
                                JsonObject jsonObject = commonBean.getData().getAsJsonObject();
                                rs.setData(jsonObject.get("content"));
                                return rs;
                            }
                        });
                    } else if (flow.getFlowMode() == LineMode.FREE) {
                        lineApproval = false;
                        JsonObject params = new JsonObject();
                        JsonArray array = new JsonArray();
                        for (String approver : flow.getApplyForAuditor()) {
                            array.add(approver);
                        }
                        params.add("select", array);
                        return NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(StaffService.class).getStaffs(applyFor.getCompanyId(), params);
                    } else if (flow.getFlowMode() == LineMode.LINE) {
                        //固定审批流程，直接提交审核
                        lineApproval = true;
                        return Observable.just(new CommonBean());
                    } else if (commonBean.getRc() == 6737151 || (flow.getFlowMode() == LineMode.FREE_LINE && CommonUtils.INSTANCE.isListEmpty(flow.getApplyForAuditor()))) {
                        lineApproval = false;
                        selectApprover = true;
                        HashMap<String, String> options = new HashMap<>();
                        options.put("queryType", "auth");
                        options.put("authApproval", String.valueOf(true));
                        return NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(StaffService.class).getStaff(applyFor.getCompanyId(), 0, Constant.DEFAULT_PAGE_SIZE, options).map(new Func1<CommonBean, CommonBean>() {
                            @Override
                            public CommonBean call(CommonBean commonBean) {
                                CommonBean rs = new CommonBean();
                                rs.setRc(commonBean.getRc());
                                rs.setMsg(commonBean.getMsg());
                                JsonObject jsonObject = commonBean.getData().getAsJsonObject();
                                rs.setData(jsonObject.get("content"));
                                return rs;
                            }
                        });
                    } else if (flow.getFlowMode() == LineMode.FREE_LINE) {
                        lineApproval = false;
                        selectApprover = true;
                        JsonObject params = new JsonObject();
                        JsonArray array = new JsonArray();
                        for (String approver : flow.getApplyForAuditor()) {
                            array.add(approver);
                        }
                        params.add("select", array);
                        return NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(StaffService.class).getStaffs(applyFor.getCompanyId(), params);
                    }
                    // Unknown flow modes end in an error.
                    return Observable.error(new NullPointerException());
                }
            }).onErrorResumeNext(new RestErrorResume()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(actionHandler, this) {
                @Override
                protected void onSuccess(@Nullable JsonElement data) {
                    ArrayList<StaffInfo> staffs = gson.fromJson(data, new TypeToken<ArrayList<StaffInfo>>() {
                    }.getType());
                    showApproverDialog(staffs);
                }
            }));
        }
    }


    /**
     * 创建报销单
     */
    private void createExpense() {
        // Looks up the document's project by company and project id. The first project returned
        // must be enabled and not past its end time; otherwise a toast gives the reason and no
        // expense screen opens. Example: an enabled project whose end time has already passed gets
        // the no-longer-available toast.
        subscriptions.add(NetUtils.getInstance(ApplyForDetailActivity.this).getProjectsById(new NetHandleSubscriber(actionHandler, ApplyForDetailActivity.this) {
                    @Override
                    protected void onSuccess(JsonElement data) {
                        ArrayList<Project> projects = gson.fromJson(data, new TypeToken<ArrayList<Project>>() {
                        }.getType());
                        Project project = projects.get(0);
                        //判断项目是否可用，时间是否可用
                        if (!project.isEnable() || DateUtils.getLongTime(project.getEndTime()) < System.currentTimeMillis()) {
                            if (project.isEnable()) {
                                Toast.makeText(ApplyForDetailActivity.this, "项目已不在可用时间，无法创建报销单", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ApplyForDetailActivity.this, "项目不可用，无法创建报销单", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // The expense screen starts with start_type 0, an expense built by
                        // newExpense, and the project.
                        Intent intent = new Intent(ApplyForDetailActivity.this, ReimburseDetailActivityReplace.class);
                        intent.putExtra("start_type", 0);
                        intent.putExtra("delivery_entity", applyFor.newExpense());
                        intent.putExtra("delivery_entity_sub", project);
                        startActivity(intent);
                    }

                    @Override
                    protected void onLogicError(int rc, String msg, JsonElement data) {
                        switch (rc) {
                            case 1001:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(ApplyForDetailActivity.this, R.string.no_permission_get_project_list, Toast.LENGTH_SHORT).show();
                                break;
                            // A missing project sends RESULT_NO_MORE rather than REQUEST_END
                            // before the toast.
                            case 2007:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE);
                                Toast.makeText(ApplyForDetailActivity.this, R.string.project_not_found, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                super.onLogicError(rc, msg, data);
                                break;
                        }
                    }
                }, applyFor.getCompanyId(), applyFor.getProjectId())
        );
    }

    /**
     * Two fixed message codes set and clear loading, and every message still reaches the base
     * handler afterwards.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1332754:
                loading = true;
                break;
            case 1332755:
                loading = false;
                break;
        }
        return super.handleMessage(msg);
    }

    private void openSendEmail() {
        // The email screen receives only the apply id.
        Intent intent = new Intent(ApplyForDetailActivity.this, SendEmailActivity.class);
        intent.putExtra("simple_data", applyFor.getApplyId());
        startActivity(intent);
    }

    /**
     * The document's process instance id picks the path: a non-empty id uses the new-approval
     * rollback, an empty one the legacy rollback. On success both clear the processes, set state
     * -1 and rebind locally without reloading. That hides the approval section, turns the toolbar
     * primary and shows send, edit and delete for start type 2, and then event 7 is posted.
     */
    private void rollbackApply() {
        //新审批流程与旧审批流程分别撤回
        if (!TextUtils.isEmpty(applyFor.getProcessInstanceId())) {
            // The new path sends the document kind key, the client name and the id.
            subscriptions.add(NetUtils.getInstance(ApplyForDetailActivity.this).rollBackApprovalNew("applyFor", "android", applyFor.getApplyId(), new Subscriber<CommonBean>() {
                @Override
                public void onNext(CommonBean commonBean) {
                    if (commonBean.getRc() == 0) {
                        applyFor.setApplyProcesses(null);
                        applyFor.setApprovalState(-1);
                        bindApplyInfo();
                        EventBus.getDefault().post(new ApplyForActionEvent(7, applyFor));
                    } else {
                        // A non-zero rc leaves the document untouched and only shows the message.
                        Toast.makeText(ApplyForDetailActivity.this, commonBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCompleted() {
                    onEndRequest();
                }

                @Override
                public void onError(Throwable e) {
                    onEndRequest();
                    Toast.makeText(ApplyForDetailActivity.this, R.string.default_response, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    onStartRequest(getString(R.string.message_rollbacking));
                }
            }));
        } else {
            // The legacy rollback shows its progress text through getRequestString and maps 2007
            // to its own toast.
            subscriptions.add(NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(ApprovalService.class).rollback(applyFor.getApplyId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(actionHandler, ApplyForDetailActivity.this) {
                @Override
                protected void onSuccess(JsonElement data) {
                    applyFor.setApplyProcesses(null);
                    applyFor.setApprovalState(-1);
                    bindApplyInfo();
                    EventBus.getDefault().post(new ApplyForActionEvent(7, applyFor));
                }

                @Override
                protected void onLogicError(int rc, String msg, JsonElement data) {
                    switch (rc) {
                        case 2007:
                            //申请单未找到或无法撤回
                            Toast.makeText(ApplyForDetailActivity.this, R.string.apply_not_found_or_can_not_rollback, Toast.LENGTH_SHORT).show();
                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                            break;
                        default:
                            super.onLogicError(rc, msg, data);
                            break;
                    }
                }

                @Override
                protected String getRequestString() {
                    return getString(R.string.message_rollbacking);
                }
            }));
        }
    }

    /**
     * Deletes the document on the server. On success it returns RESULT_OK with start_type 4 and
     * the document, finishes, and posts event 4.
     */
    private void deleteApply() {
        subscriptions.add(NetUtils.getInstance(ApplyForDetailActivity.this).getRetrofit().create(ApplyForService.class).delete(applyFor.getApplyId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetHandleSubscriber(actionHandler, ApplyForDetailActivity.this) {
            @Override
            protected String getRequestString() {
                return getString(R.string.message_deleting);
            }

            @Override
            protected void onSuccess(JsonElement data) {
                Intent intent = new Intent();
                intent.putExtra("delivery_entity", applyFor);
                intent.putExtra("start_type", 4);
                setResult(RESULT_OK, intent);
                finish();
                EventBus.getDefault().post(new ApplyForActionEvent(4, applyFor));
            }

            @Override
            protected void onLogicError(int rc, String msg, JsonElement data) {
                // For 2007 the not-found toast is shown, and then the base handler still runs, as
                // it does for every other code.
                if (rc == 2007) {
                    actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                    Toast.makeText(ApplyForDetailActivity.this, R.string.apply_not_found, Toast.LENGTH_SHORT).show();
                }
                super.onLogicError(rc, msg, data);
            }
        }));
    }

    /**
     * Only RESULT_OK triggers a reload. APPLY_CHECK also sets submitted, so the reload posts event
     * 6 and rebuilds the menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.StartResult.APPLY_CHECK:
                    submitted = true;
                    loadApply();
                    break;
                case Constant.StartResult.APPLY_DETAIL:
                    loadApply();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAdviceDecided(boolean decision, String advice) {
        submitAdvice(decision, advice);
    }

    /**
     * Any flag event whose flag is true reloads the document from the server.
     */
    @Subscribe
    public void onEvent(ApplyForFlagEvent event) {
        if (event.getFlag()) {
            loadApply();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The order matters. The intent extras are read before initViews, which needs applyFor for the
     * company lookup, and initViews runs before loadApply and bindApplyInfo because both touch the
     * views. A document passed in is bound at once, so its data shows while the reload runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_detail);
        EventBus.getDefault().register(this);
        // Without a start_type extra, the screen behaves as start type 2.
        startType = getIntent().getIntExtra("start_type", 2);
        // 审核数据
        checkDocument = (ApprovalSummary) getIntent().getSerializableExtra("delivery_entity_check");
        applyFor = (ApplyForDocument) getIntent().getSerializableExtra("delivery_entity");
        submitterStaff = (StaffInfo) getIntent().getSerializableExtra("delivery_entity_sub");
        checkHistory = getIntent().getBooleanExtra("delivery_entity_check_history", false);
        checkAgree = getIntent().getBooleanExtra("delivery_entity_check_agree", false);
        simpleData = getIntent().getBooleanExtra("simple_data", false);
        documentType = getIntent().getStringExtra("document_type");
        projectName = getIntent().getStringExtra("PROJECT_NAME");
        //初始化视图
        initViews();
        //拉取全部数据
        loadApply();
        //初始化视图绑定数据
        if (applyFor != null) {
            bindApplyInfo();
            //出差时间超过15天时提示
            if (startType == 5 && (applyFor.getApplyEndDate() - applyFor.getApplyStartDate()) / Constant.ONE_DAY >= 15L) {
                new android.support.v7.app.AlertDialog.Builder(ApplyForDetailActivity.this, R.style.DialogStyle)
                        .setTitle("长时间出差提示").setMessage("该出差申请出差时间超过15天")
                        .setNegativeButton(R.string.sure, null)
                        .show();
            }
        }
    }
}
