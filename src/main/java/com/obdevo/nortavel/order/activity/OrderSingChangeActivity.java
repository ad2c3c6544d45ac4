/*
 * Lets the user refund or change a flight ticket from an order. onCreate builds the views, and
 * initData reads the PlaneOrder and the SING_TYPE mode from the intent, fills the trip and
 * passenger rows and starts loading the reason list for that mode. Tapping the reason row opens a
 * popup; picking a reason records selectedReason and selectedIndex. The next button shows a
 * warning dialog whose confirm action runs validateInput, which fills the shared requestParams
 * map, then posts the refund or opens ChooseBookingDateActivity. The rule link adds
 * PlaneRuleFragment, and the TrainRuleListener callbacks hide and show the next button.
 */
package com.obdevo.nortavel.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.ChooseBookingDateActivity;
import com.obdevo.nortavel.booking.model.FlightPassenger;
import com.obdevo.nortavel.booking.fragment.PlaneRuleFragment;
import com.obdevo.nortavel.booking.fragment.TrainRuleListener;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.order.adapter.ChangeReasonAdapter;
import com.obdevo.nortavel.order.model.ChangeReason;
import com.obdevo.nortavel.order.model.PlaneOrder;
import com.obdevo.nortavel.travel.TravelService;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PopMenuUtil;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.CustomerProgressDialog;
import com.obdevo.nortavel.view.decoration.CustomDividerDecoration;
import com.obdevo.nortavel.view.layoutmanager.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderSingChangeActivity extends BaseActivity implements View.OnClickListener, TrainRuleListener {

    private TextView travelTimeText;
    private TextView travelPlaceText;
    private TextView reasonTypeText, ticketRuleText;
    private TextView passengerNameText, passengerIdText;
    private TextView reasonLabel;

    private View tipView, toolbarLayout;
    /*选择改签原因*/
    private View popView;
    private RecyclerView reasonRecycler;

    private TextView popTitleText;
    private ChangeReasonAdapter reasonAdapter;
    private ArrayList<ChangeReason> reasonList;
    private Button nextButton;
    /*填写改签备注*/
    private EditText explainEdit;
    private LinearLayout explainLayout;
    /*退票业务选择的条件*/
    private LinearLayout requirementLayout;
    private RadioButton voluntaryRadio;
    private RadioButton involuntaryRadio;
    /*退改签业务的类型*/
    private int singType, selectedIndex = -1;
    /*传递的公共数据*/
    private PlaneOrder orderInfo;

    private CustomerProgressDialog progressDialog;

    private ChangeReason selectedReason;


    /**
     * Built in initData and completed by validateInput; it lives for the whole screen, so each
     * validation attempt overwrites the same keys instead of starting from an empty map.
     */
    private Map requestParams;

    /**
     * 请求原因列表，结果异步写入 reasonList，返回的是调用时的列表
     */
    private ArrayList loadReasons(String dictType) {
        // The response is delivered later on the main thread, so a caller that assigns the return
        // value (as initData does) first stores the old value and the callback then replaces it;
        // the adapter built in initReasonPopup keeps the old reference, which is why onClick
        // builds a new adapter before each popup.
        NetUtils.getInstance(this)
                .getRetrofit()
                .create(TravelService.class)
                .getSeatByDict(dictType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onSuccess(@Nullable JsonElement jsonElement) {
                        // A null body or a parse failure leaves reasonList as it was, so the popup
                        // then uses the earlier value, which is null on the first load.
                        if (jsonElement == null) return;
                        try {
                            Gson gson = new Gson();
                            reasonList = gson.fromJson(jsonElement, new TypeToken<List<ChangeReason>>() {
                            }.getType());
                        } catch (Exception e) {
                            Log.i("", "err: " + e.getMessage());
                        }
                    }
                });
        return reasonList;
    }

    /**
     * 信息提示
     */
    private void showMessageAndGoHome(String msg) {
        // The message goes to c.a at once, while the jump to MainReplaceActivity with the
        // ORDERLIST extra and the finish of this screen wait 2000 ms on actionHandler.
        c.a(msg);
        actionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OrderSingChangeActivity.this, MainReplaceActivity.class);
                intent.putExtra("ORDERLIST", "ORDERLIST");
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    private void initViews() {
        toolbarLayout = findViewById(R.id.ll_toolbar);
        tipView = findViewById(R.id.ll_sing_tip);
        travelTimeText = (TextView) findViewById(R.id.tv_sing_travell_time);
        travelPlaceText = (TextView) findViewById(R.id.tv_sing_travell_place);
        ticketRuleText = (TextView) findViewById(R.id.tv_plane_ticket_rule);
        ticketRuleText.setOnClickListener(this);

        explainLayout = (LinearLayout) findViewById(R.id.ll_change_explain);
        explainEdit = (EditText) findViewById(R.id.et_change_explain);
        requirementLayout = (LinearLayout) findViewById(R.id.ll_sing_change_requirement);
        voluntaryRadio = (RadioButton) findViewById(R.id.rb_sing_change_voluntarily);
        involuntaryRadio = (RadioButton) findViewById(R.id.rb_sing_change_involuntary);
        explainEdit = (EditText) findViewById(R.id.et_change_explain);
        reasonLabel = (TextView) findViewById(R.id.tv_sing_change_reason);
        reasonTypeText = (TextView) findViewById(R.id.tv_sing_change_reason_type);
        reasonTypeText.setOnClickListener(this);

        passengerNameText = (TextView) findViewById(R.id.tv_passager_name);
        passengerIdText = (TextView) findViewById(R.id.tv_passager_id);
        nextButton = (Button) findViewById(R.id.btn_sing_next);
        nextButton.setOnClickListener(this);
        // initData must run after every lookup above, since it writes to these views and builds
        // the reason popup.
        initData();
    }

    private void initData() {
        // The toolbar is made transparent over the top background and its elevation removed, and
        // tipView is raised to Z 2 so it draws above its neighbours.
        toolbarLayout.setBackgroundResource(R.drawable.ic_sing_change_top_bg);
        toolbar.setBackgroundResource(R.color.transparent);
        ViewCompat.setElevation(toolbar, 0);
        ViewCompat.setZ(tipView, 2);

        // Precondition: the launching intent carries a PlaneOrder under "COMMON_ENTITY"; the
        // order and its passenger are used below without checks. A missing cabin leaves out
        // supplierId.
        orderInfo = (PlaneOrder) getIntent().getSerializableExtra("COMMON_ENTITY");
        // A missing SING_TYPE defaults to 0, which takes the change branch; only 538446112 takes
        // the refund branch here and elsewhere in this class.
        singType = getIntent().getIntExtra("SING_TYPE", 0);

        //行程时间
        String dept = orderInfo.getDepatureTime();
        // Only a value with a space, meaning a date plus a time, is parsed with the yyyy-MM-dd
        // HH:mm:ss pattern; otherwise the time row is left untouched.
        String[] depts = dept.split(" ");
        if (depts.length > 1) {
            long time = DateUtils.getCustomTime(dept, "yyyy-MM-dd HH:mm:ss");
            String travellTime = DateUtils.getShortDateInCN(time) + "  " + DateUtils.getWeek2(time);
            travelTimeText.setText(travellTime);
        }
        //行程地点
        String travellPlace = orderInfo.getFromPlace() + " - " + orderInfo.getToPlace();
        travelPlaceText.setText(travellPlace);

        //改签原因
        reasonTypeText.setText("");
        //乘机人信息
        FlightPassenger flightPassager = orderInfo.getPassenger();
        String name = flightPassager.getPassengerName();
        passengerNameText.setText(name);
        // The id type is parsed with Integer.parseInt, so a null or non-numeric value throws
        // NumberFormatException here.
        String type = CommonUtils.INSTANCE.getTravellerIdType2(Integer.parseInt(flightPassager.getIdType()));
        String idNumber = type + "  " + flightPassager.getIdNumber();
        passengerIdText.setText(idNumber);

        /*退票*/
        if (singType == 538446112) {
            nextButton.setText(R.string.tip_sing_back_next);
            setTitle("我要退票");
            reasonLabel.setText("退票原因");
            reasonList = loadReasons("flight_refund_type");
            reasonTypeText.setHint("请选择退票原因");
            explainEdit.setHint("请输入退票说明");
            requirementLayout.setVisibility(View.VISIBLE);
        } else {
            reasonList = loadReasons("flight_change_type");
            reasonTypeText.setHint("请选择改签原因");
            explainEdit.setHint("请输入改签说明");
            nextButton.setText(R.string.tip_sing_change_next);
            requirementLayout.setVisibility(View.GONE);
            setTitle("我要改签");
            reasonLabel.setText("改签原因");
        }

        // Capacity 7 fits every key this class puts: the three below, the optional supplierId,
        // freewillFlag and the two reason keys from validateInput.
        requestParams = new HashMap(7);
        requestParams.put("orderNumber", orderInfo.getCustomId());
        requestParams.put("ticketNum", orderInfo.getTicketNum());
        requestParams.put("applyForId", orderInfo.getApplyId());
        if (orderInfo.getCabin() != null) {
            requestParams.put("supplierId", orderInfo.getCabin().getSupplierId());
        }

        progressDialog = new CustomerProgressDialog(this, R.drawable.ic_book_plane_loading);
        // Runs last so that singType is already set for the popup title.
        initReasonPopup();
    }

    /**
     * 初始化改签原因菜单
     */
    private void initReasonPopup() {
        popView = LayoutInflater.from(this).inflate(R.layout.pop_sing_change_reason, null);
        reasonRecycler = (RecyclerView)popView.findViewById(R.id.rv_reasons);
        popTitleText = (TextView) popView.findViewById(R.id.tv_pop_title);
        popTitleText.setText(singType == 538446112 ? "退票原因" : "改签原因");
        CustomDividerDecoration divider = new CustomDividerDecoration(1, ContextCompat.getColor(this, R.color.background_check_in));
        divider.setEnableFirst(true);
        reasonRecycler.addItemDecoration(divider);
        // reasonList still holds its value from before the request (null on creation), because
        // loadReasons has not delivered yet; onClick replaces this adapter before the popup is
        // shown.
        reasonAdapter = new ChangeReasonAdapter(this, reasonList);
        reasonAdapter.setSelectedPosition(selectedIndex);
        reasonAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                selectedIndex = position;
                onReasonSelected(position);
            }
        });
        reasonRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        reasonRecycler.setAdapter(reasonAdapter);


    }

    /**
     * 校验输入是否合法
     */
    private boolean validateInput() {

        //退票类型的处理
        if (requirementLayout.getVisibility() == View.VISIBLE) {
            // With neither radio checked submission stops; freewillFlag is written before the
            // reason checks, so it stays in requestParams even if a later check fails.
            if (!involuntaryRadio.isChecked() && !voluntaryRadio.isChecked()) {
                c.a("请选择是否自愿退票");
                return false;
            }

            if (voluntaryRadio.isChecked())
                requestParams.put("freewillFlag", "Y");
            else if (involuntaryRadio.isChecked())
                requestParams.put("freewillFlag", "N");
        }

        if (selectedReason == null) {
            c.a("退改签原因不能为空");
            return false;
        }

        // The choice rests on the text in the reason row, which onReasonSelected copied from
        // dictName; any name other than "其他" (other) is sent as it is with its dictValue.
        String reason = reasonTypeText.getText().toString().trim();

        if (!reason.equals("其他")) {
            requestParams.put("refundOrChangeReasonExplain", selectedReason.getDictName());
            requestParams.put("refundOrChangeReasonNumber", selectedReason.getDictValue());
            return true;
        }

        // Only the "其他" reason needs typed text; an empty or blank-only explanation is rejected,
        // and an accepted one replaces the reason name in refundOrChangeReasonExplain.
        String explain = explainEdit.getText().toString().trim();
        if (TextUtils.isEmpty(explain)) {
            c.a("请输入备注说明");
            return false;
        }

        requestParams.put("refundOrChangeReasonExplain", explain);
        // Writes the explanation into a copy of the chosen ChangeReason, so it travels in
        // COMMON_ENTITY_SUB to the next screen while the row in reasonList keeps its name.
        selectedReason = new Gson().fromJson(new Gson().toJson(selectedReason), ChangeReason.class);
        selectedReason.setDictName(explain);
        requestParams.put("refundOrChangeReasonNumber", selectedReason.getDictValue());

        return true;
    }

    /**
     * 显示机票退改服务详情
     */
    private void showFlightDetail() {
        // A new fragment is built from the order's flight and cabin on every tap and added over
        // fl_content on the back stack, so Back removes it; setCallback passes this activity,
        // whose onRuleShow and onRuleHide hide and show the next button.
        PlaneRuleFragment fragment = PlaneRuleFragment.newInstance(orderInfo.getFlight(), orderInfo.getCabin(), null, false);
        fragment.setCallback(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
        } else {
            fragmentTransaction.add(R.id.fl_content, fragment);
            fragmentTransaction.commit();
        }
    }

    private void submitRefund() {
        // A refund needs a ticket number; without one the request is never sent.
        if (CommonUtils.INSTANCE.isTextEmpty(orderInfo.getTicketNum())) {
            c.a("该订单暂时无法退票");
            return;
        }
        NetUtils.getInstance(this).submitZteRefund(requestParams, new CommonSubscriber(this, actionHandler) {
            @Override
            protected void onSuccess(JsonObject jsonObject) {

                // rc "0" opens OrderActivity and reports success, rc "1" shows the server's msg
                // and returns to the main screen after the delay, and any other rc does nothing.
                if ("0".equals(jsonObject.get("rc").getAsString())) {
                    Intent intent = new Intent(OrderSingChangeActivity.this, OrderActivity.class);
                    OrderSingChangeActivity.this.startActivity(intent);
                    c.a("退票成功");
                } else if ("1".equals(jsonObject.get("rc").getAsString())) {
                    showMessageAndGoHome(jsonObject.get("msg").getAsString());
                }
            }
        });
    }

    private void showReasonPopup() {
        // The popup is anchored to nextButton with Gravity.BOTTOM.
        PopMenuUtil.showPopMenu(popView, nextButton, null, Gravity.BOTTOM);
    }

    private void dismissReasonPopup() {
        PopMenuUtil.dismissPopMenu();
    }

    @Override
    public void onRuleShow() {
        nextButton.setVisibility(View.GONE);
    }

    public void onReasonSelected(int position) {
        // Closes the popup, moves the tick to the chosen row and shows the explanation field only
        // for "其他"; selectedReason is set last and holds the list's own object until validateInput
        // copies it.
        PopMenuUtil.dismissPopMenu();
        ChangeReason reason = (ChangeReason)reasonAdapter.getItem(position);
        reasonAdapter.setSelectedPosition(position);
        reasonTypeText.setText(reason.getDictName());
        String reasonStr = reasonTypeText.getText().toString().trim();
        explainLayout.setVisibility(reasonStr.equals("其他") ? View.VISIBLE : View.GONE);
        if (!nextButton.isEnabled())
            nextButton.setEnabled(true);
        selectedReason = reason;

    }

    @Override
    public void onRuleHide() {
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Clicks that RepeatedlyClickUtils reports as too quick are dropped for each view handled
        // below.
        if (!RepeatedlyClickUtils.isNotFastClick()) return;
        switch (view.getId()) {
            case R.id.tv_sing_change_reason_type:
                // With no list yet, another request starts; its result only appears on a later
                // tap, because the adapter below is built from reasonList as it stands now.
                if (reasonList == null) {
                    String reasonType = singType == 538446112 ? "flight_refund_type" : "flight_change_type";
                    reasonList = loadReasons(reasonType);
                }
                // A fresh adapter on each tap picks up a list that loadReasons has stored since
                // the last one, and selectedIndex restores the earlier tick.
                reasonAdapter = new ChangeReasonAdapter(this, reasonList);
                reasonAdapter.setSelectedPosition(selectedIndex);
                reasonAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        selectedIndex = position;
                        onReasonSelected(position);
                    }
                });
                reasonRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
                reasonRecycler.setAdapter(reasonAdapter);
                showReasonPopup();
                break;
            case R.id.btn_sing_next:
                // Each press first shows a warning that a passenger who has already checked in may
                // see the refund or change fail; validation and submission run only from its
                // positive button.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("温馨提示")
                        .setMessage("如果您已经值机，可能会导致退改签失败。")
                        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (validateInput()) {

                                    /*退票操作*/
                                    if (singType == 538446112) {
                                        submitRefund();
                                    } else {
                                        //跳转下一步
                                        // A change without a ticket number stops here with a
                                        // message.
                                        if (!CommonUtils.INSTANCE.isTextEmpty(orderInfo.getTicketNum())) {
                                            Intent intent = new Intent(OrderSingChangeActivity.this, ChooseBookingDateActivity.class);
                                            // The change flow continues with SING_TYPE 538446105,
                                            // the chosen reason (a copy carrying the typed text
                                            // for "其他") and the same order.
                                            intent.putExtra("SING_TYPE", 538446105);//改签
                                            intent.putExtra("COMMON_ENTITY_SUB", selectedReason);
                                            intent.putExtra("COMMON_ENTITY", orderInfo);
                                            startActivity(intent);
                                        } else {
                                            c.a("该订单暂时无法改签");
                                        }
                                    }
                                }
                            }
                        })
                        .setNegativeButton(null, null);
                builder.show();
                break;
            case R.id.tv_plane_ticket_rule:
                showFlightDetail();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sing_change);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The reason popup is closed through PopMenuUtil before the activity is torn down.
        dismissReasonPopup();
        super.onDestroy();
    }
}
