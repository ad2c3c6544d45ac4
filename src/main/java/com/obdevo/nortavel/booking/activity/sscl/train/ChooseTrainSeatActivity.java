/*
 * Shows one train's times, stations and seat classes for a travel date, and lets the user move
 * that date a day back or forward, pick a date on another screen, view stop stations, or book a
 * seat. Intent extras supply trainInfo, which fillTrainInfo copies into the header views, the two
 * request maps and the seat adapter. Each date change rewrites the trainDate key of queryParams
 * and calls searchTrains, whose first returned train replaces trainInfo and goes back through
 * fillTrainInfo. The fields selectedDate, today and maxDate drive the enabled state of the
 * previous-day and next-day buttons. Tapping a bookable seat row fills seatOrder, and goToOrder
 * opens one of two booking screens depending on startType.
 */
package com.obdevo.nortavel.booking.activity.sscl.train;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.BookingService;
import com.obdevo.nortavel.booking.ChooseBookingDateActivity;
import com.obdevo.nortavel.booking.model.SeatOrder;
import com.obdevo.nortavel.booking.model.StopStation;
import com.obdevo.nortavel.booking.model.TrainInfo;
import com.obdevo.nortavel.booking.adapter.TrainSeatAdapter2;
import com.obdevo.nortavel.booking.fragment.TrainStopStationDialog;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonBeanSubscriber;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.order.model.TrainOrder;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.ColoredSwipe;
import com.obdevo.nortavel.view.CustomerProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * toolbar, subscriptions, actionHandler and gson are used below without being declared here, so
 * they are inherited from BaseActivity.
 */
public class ChooseTrainSeatActivity extends BaseActivity implements View.OnClickListener {

    private TextView startTimeText;
    private TextView durationText;
    private TextView endTimeText;
    private TextView overDayText;
    private ImageView scheduleIcon;
    private TextView startPlaceText;
    private TextView trainNumText;
    private TextView endPlaceText;

    private ImageView previousDayIcon;
    private TextView previousDayText;
    private LinearLayout previousDayLayout;

    private TextView curDayText;
    private ImageView curDayIcon;
    private LinearLayout curDayLayout;

    private TextView nextDayText;
    private ImageView nextDayIcon;
    private LinearLayout nextDayLayout;

    private CustomerProgressDialog progressDialog;
    private TrainStopStationDialog stopStationDialog;
    private TrainSeatAdapter2 seatAdapter;

    private ColoredSwipe refreshLayout;
    private ListView seatListView;
    private View tipView;

    /**
     * Null until a stop-station request succeeds; only searchStopStations assigns it.
     */
    private ArrayList<StopStation> stopStations;
    private TrainInfo trainInfo;
    private ApplyForDocument applyForDocument;
    private Order order;
    private SeatOrder seatOrder;
    /**
     * Compared with 1198401 in fillTrainInfo and goToOrder to choose between the order-based and
     * the application-based flow.
     */
    private int startType;
    /**
     * Body of every searchTrains call. fillTrainInfo sets all five keys, and each date change
     * overwrites only trainDate.
     */
    private Map<String, Object> queryParams;
    private Map<String, Object> stopStationParams;

    /**
     * Epoch milliseconds, first parsed from trainInfo's "yyyy-MM-dd" trainDate and then moved in
     * whole days of 86,400,000 ms.
     */
    private long selectedDate;
    private long today = System.currentTimeMillis();
    /**
     * Upper bound for next-day stepping: 30*24*3600 is 2,592,000 in int range, and the final 1000L
     * makes the product a long (2,592,000,000 ms, 30 days). initData may narrow it to the
     * application's end date.
     */
    private long maxDate = today + 30 * 24 * 3600 * 1000L;
    /**
     * Direction of the last day step; animateDate uses it to choose the upward or the downward
     * animation.
     */
    private boolean isNextDay;
    private float animationOffset;
    /**
     * Set and cleared by the listener in animateDate; a step that arrives while it is true updates
     * the data but plays no animation.
     */
    private boolean isAnimating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_train_seat);
        initViews();
    }

    private void initViews() {
        startTimeText = (TextView) findViewById(R.id.tv_train_start_time);
        durationText = (TextView) findViewById(R.id.tv_train_duration);
        endTimeText = (TextView) findViewById(R.id.tv_train_end_time);
        overDayText = (TextView) findViewById(R.id.tv_train_over_day);
        scheduleIcon = (ImageView) findViewById(R.id.iv_train_schdeule);
        startPlaceText = (TextView) findViewById(R.id.tv_train_start_place);
        trainNumText = (TextView) findViewById(R.id.tv_train_num);
        endPlaceText = (TextView) findViewById(R.id.tv_train_end_place);

        previousDayIcon = (ImageView) findViewById(R.id.iv_previous_day);
        previousDayText = (TextView) findViewById(R.id.tv_previous_day);
        previousDayLayout = (LinearLayout) findViewById(R.id.ll_previous_day);

        curDayText = (TextView) findViewById(R.id.tv_cur_day);
        curDayIcon = (ImageView) findViewById(R.id.iv_cur_day);
        curDayLayout = (LinearLayout) findViewById(R.id.ll_cur_day);

        nextDayText = (TextView) findViewById(R.id.tv_next_day);
        nextDayIcon = (ImageView) findViewById(R.id.iv_next_day);
        nextDayLayout = (LinearLayout) findViewById(R.id.ll_next_day);

        refreshLayout = (ColoredSwipe) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        seatListView = (ListView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        tipView = View.inflate(this, R.layout.layout_train_seat_tip, null);
        tipView.setPadding(2, 0, 2, 0);

        setListeners();
    }

    private void setListeners() {

        scheduleIcon.setOnClickListener(this);
        previousDayLayout.setOnClickListener(this);
        curDayLayout.setOnClickListener(this);
        nextDayLayout.setOnClickListener(this);

        toolbar.setBackgroundResource(R.color.transparent);

        // initData runs last in the onCreate → initViews → setListeners chain, because it writes
        // into the views found in initViews.
        initData();
    }

    private void initData() {

        // If the extra is missing, the default is 403836964, the same value goToOrder sends to
        // BookingTrainOrderActivity.
        startType = getIntent().getIntExtra("START_TYPE", 403836964);
        trainInfo = (TrainInfo) getIntent().getSerializableExtra("ENTITY");
        applyForDocument = (ApplyForDocument) getIntent().getSerializableExtra("ENTITY_SUB_APPLY");
        // The extra is cast to TrainOrder; if the extra holds any other type, the cast throws
        // ClassCastException.
        order = (TrainOrder) getIntent().getSerializableExtra("ENTITY_SUB_ORDER");

        setTitle(DateUtils.getShortDate(trainInfo.getTrainDate(), "yyyy-MM-dd", "MM月dd日") + "  " + DateUtils.getWeek2(DateUtils.getAccountTime(trainInfo.getTrainDate())), false);

        // Narrows the booking window only when the application allows fewer than 31 train days;
        // otherwise the 30-day default from today stays.
        if (applyForDocument != null && CommonUtils.INSTANCE.getTrainEffectDays(applyForDocument) < 31) {
            maxDate = applyForDocument.getApplyEndDate();
        }

        queryParams = new HashMap<>(7);
        stopStationParams = new HashMap<>(7);
        seatOrder = new SeatOrder();
        progressDialog = new CustomerProgressDialog(this, R.drawable.ic_book_train_loading);

        // The adapter starts without seats; fillTrainInfo supplies them.
        seatAdapter = new TrainSeatAdapter2(this, null);
        // The footer is added before setAdapter, because older platform versions reject header and
        // footer views added after an adapter is set. It is not selectable and stays invisible
        // until updateFooter decides to show it.
        seatListView.addFooterView(tipView, "tip", false);
        tipView.setVisibility(View.INVISIBLE);
        seatListView.setAdapter(seatAdapter);
        // Every data change or invalidation re-runs updateFooter, so the sleeper tip follows
        // whichever seat list is current.
        seatAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateFooter();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                updateFooter();
            }
        });
        seatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A disabled book button marks the row as not bookable, so the tap is ignored.
                if (!view.findViewById(R.id.tv_seat_book).isEnabled())
                    return;

                // Because the footer is not selectable, positions that reach here index the
                // adapter's seats.
                TrainInfo.TrainSeat trainSeat = seatAdapter.getSeat(position);
                seatOrder.setSeating(trainSeat.getSeatCode());
                seatOrder.setSeatingName(trainSeat.getSeatName());
                // The price computed from the seat is stored as a string.
                seatOrder.setTicketAmount(String.valueOf(CommonUtils.INSTANCE.getTrainSeatPrice(trainSeat)));
                seatOrder.setBookSeat(trainSeat);
                goToOrder();
            }
        });
        seatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh is allowed only while the list sits at its very top: the first
                // item must be position 0 and be either absent or flush at top 0. Otherwise the
                // swipe layout is disabled so the gesture scrolls the list.
                View firstItem = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (firstItem == null || firstItem.getTop() == 0)) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // fillTrainInfo must run first, because it sets selectedDate, which both state updates
        // compare against.
        fillTrainInfo();
        updatePreviousDayState(false);
        updateNextDayState(false);

        // Quiet prefetch: with show false, no progress dialog and no error message are shown.
        searchStopStations(false);

        // A pull re-queries with the current queryParams, so the refresh keeps the date chosen by
        // stepping or by the picker.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchTrains(queryParams);
            }
        });

    }

    private void fillTrainInfo() {

        // The application id comes from the order when startType is 1198401, and from the
        // application document otherwise.
        queryParams.put("applyForId", startType == 1198401 ? order.getApplyId() : applyForDocument.getApplyId());
        queryParams.put("fromStation", trainInfo.getFromStation());
        queryParams.put("toStation", trainInfo.getToStation());
        queryParams.put("trainDate", trainInfo.getTrainDate());
        queryParams.put("trainNo", trainInfo.getTrainNo());

        stopStationParams.put("trainNo", trainInfo.getTrainNo());
        stopStationParams.put("fromStation", trainInfo.getFromStation());
        stopStationParams.put("toStation", trainInfo.getToStation());
        stopStationParams.put("trainDate", trainInfo.getTrainDate());

        // Because searchTrains also calls this method, selectedDate is reset to the date of the
        // train the server returned.
        selectedDate = DateUtils.getCustomTime(trainInfo.getTrainDate(), "yyyy-MM-dd");

        startTimeText.setText(trainInfo.getFromTime());
        // runTimeSpan must be an integer string; otherwise parseInt throws NumberFormatException.
        durationText.setText(DateUtils.getHumanTime(Integer.parseInt(trainInfo.getRunTimeSpan())));
        endTimeText.setText(trainInfo.getToTime());

        long depDate = DateUtils.getCustomTime(trainInfo.getDepartureDate(), "yyyy-MM-dd HH:mm");
        long arvDate = DateUtils.getCustomTime(trainInfo.getArriveDate(), "yyyy-MM-dd HH:mm");
        // The arrival-day marker is shown only when departure and arrival fall on different
        // calendar days, with the day count taken from getTrainOverDays.
        if (!DateUtils.sameDay(depDate, arvDate)) {
            overDayText.setVisibility(View.VISIBLE);
            int overDay = CommonUtils.INSTANCE.getTrainOverDays(trainInfo);
            overDayText.setText(new StringBuilder("+").append(overDay).append("天"));
        } else {
            overDayText.setVisibility(View.GONE);
        }

        startPlaceText.setText(trainInfo.getFromStation());
        trainNumText.setText(trainInfo.getTrainNo());
        endPlaceText.setText(trainInfo.getToStation());

        curDayText.setText(DateUtils.getShortDate(trainInfo.getTrainDate(), "yyyy-MM-dd", "MM月dd日") + "  " + DateUtils.getWeek2(DateUtils.getAccountTime(trainInfo.getTrainDate())));

        ArrayList<TrainInfo.TrainSeat> seats = (ArrayList<TrainInfo.TrainSeat>) trainInfo.getSeats();
        seatAdapter.setSeats(seats);
    }

    /**
     * With enable false, the button is disabled and dimmed to 0.5 once selectedDate is no longer
     * after getYearMonthDay(today), and re-enabled at full alpha while it is after. For example,
     * when selectedDate is on today's day the button is disabled, and one day later it is enabled.
     * Passing true lets a disabled button turn on even when the two values are equal.
     */
    private void updatePreviousDayState(boolean enable) {
        if (enable && !previousDayText.isEnabled() && DateUtils.getYearMonthDay(today) <= selectedDate) {
            previousDayText.setEnabled(enable);
            previousDayLayout.setAlpha(1.0f);
        } else if (previousDayText.isEnabled() && DateUtils.getYearMonthDay(today) >= selectedDate) {
            previousDayText.setEnabled(enable);
            previousDayLayout.setAlpha(0.5f);
        } else if (!previousDayText.isEnabled() && DateUtils.getYearMonthDay(today) < selectedDate) {
            previousDayText.setEnabled(true);
            previousDayLayout.setAlpha(1.0f);
        }
    }

    /**
     * With enable false, the button is disabled and dimmed once selectedDate reaches
     * getYearMonthDay(maxDate), and re-enabled while selectedDate is before it. For example, with
     * the 30-day window, starting today the thirtieth next step reaches maxDate's day and disables
     * the button.
     */
    private void updateNextDayState(boolean enable) {
        if (enable && !nextDayText.isEnabled() && DateUtils.getYearMonthDay(maxDate) > selectedDate) {
            nextDayText.setEnabled(enable);
            nextDayLayout.setAlpha(1.0f);
        } else if (selectedDate >= DateUtils.getYearMonthDay(maxDate)) {
            nextDayText.setEnabled(enable);
            nextDayLayout.setAlpha(0.5f);
        } else if (!nextDayText.isEnabled()) {
            nextDayText.setEnabled(true);
            nextDayLayout.setAlpha(1.0f);
        }
    }


    private void updateFooter() {

        // With no seats the tip is removed entirely rather than left hanging under an empty list.
        if (seatAdapter.getCount() < 1) {
            if (seatListView.getFooterViewsCount() > 0) {
                seatListView.removeFooterView(tipView);
            }
            return;
        }

        // Only trains with sleeper seats get the tip; it is added again if an earlier empty or
        // sleeper-less list removed it.
        if (CommonUtils.INSTANCE.hasTrainSleeper(trainInfo)) {
            if (seatListView.getFooterViewsCount() < 1) {
                // A footer added here is not selectable, like the one added in initData.
                seatListView.addFooterView(tipView, "tip", false);
            }
            if (tipView.getVisibility() == View.INVISIBLE) {
                tipView.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (seatListView.getFooterViewsCount() > 0) {
            seatListView.removeFooterView(tipView);
        }
    }

    /**
     * 查询列车
     */
    private void searchTrains(Map<String, Object> params) {
        // The request runs on the io scheduler and its callbacks run on the main thread. The
        // subscription is kept in subscriptions. onStart shows the refresh spinner, and both
        // onCompleted and onException clear the spinner and any progress dialog.
        subscriptions.add(NetUtils.getInstance(this).getPlatformRetrofit().create(BookingService.class)
                .searchZiRuTrains(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, false, false) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onException(Throwable e) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        refreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(CommonBean requestResult) {

                        if (requestResult == null)
                            return;

                        int rc = requestResult.getRc();

                        // Only the first train in the returned list is used. An empty list leaves
                        // the current display untouched, and a nonzero rc or null data passes the
                        // server message to the display call.
                        if (rc == 0 && requestResult.getData() != null) {
                            ArrayList<TrainInfo> entityList = gson.fromJson(requestResult.getData(), new TypeToken<ArrayList<TrainInfo>>() {
                            }.getType());
                            if (!CommonUtils.INSTANCE.isListEmpty(entityList)) {
                                // Replacing trainInfo and refilling also rewrites every query key
                                // and selectedDate from the new train.
                                trainInfo = entityList.get(0);
                                fillTrainInfo();
                            }
                        } else {
                            com.coder.zzq.smartshow.a.c.a(requestResult.getMsg());
                        }
                    }
                }));
    }

    private void searchStopStations(final boolean show) {
        // Same request pattern as searchTrains. The show flag decides whether the progress dialog,
        // the stop-station dialog and server messages appear, so the prefetch from initData stays
        // silent.
        subscriptions.add(NetUtils.getInstance(this).getPlatformRetrofit().create(BookingService.class)
                .searchZiRuStopStation(stopStationParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonBeanSubscriber(this, actionHandler, false, false) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (progressDialog.isShowing() && show)
                            progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (progressDialog.isShowing() && show)
                            progressDialog.dismiss();
                    }

                    // Left empty, so an exception delivered here changes no UI; the dialog is
                    // dismissed only on onCompleted or onError.
                    @Override
                    public void onException(Throwable e) {
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!progressDialog.isShowing() && show)
                            progressDialog.show();
                    }

                    @Override
                    public void onSuccess(CommonBean requestResult) {

                        if (requestResult == null)
                            return;

                        int rc = requestResult.getRc();

                        if (rc == 0 && requestResult.getData() != null) {
                            // The list is always cached, but the dialog opens only for a
                            // user-triggered request.
                            stopStations = gson.fromJson(requestResult.getData(), new TypeToken<ArrayList<StopStation>>() {
                            }.getType());
                            if (show)
                                showStopStationDialog();
                            return;
                        }

                        if (show)
                            com.coder.zzq.smartshow.a.c.a(requestResult.getMsg());
                    }
                }));
    }

    /**
     * 查询动画
     */
    private void playNextAnimation() {
        // AnimationSet(false) keeps each child's own interpolator. All five children share the 300
        // ms duration and run together, so their vertical offsets add: at the start the offset is
        // animationOffset + 50 + 0, and at the end it is 50 - 100 + animationOffset. The text
        // therefore travels 100 pixels upward.
        AnimationSet animationSet = new AnimationSet(false);

        TranslateAnimation curOutAnim = new TranslateAnimation(0, 0, animationOffset, 50);
        AlphaAnimation aOutAnim = new AlphaAnimation(1.0f, 0.0f);
        TranslateAnimation inAnim = new TranslateAnimation(0, 0, 50, -100);

        TranslateAnimation inAnimB = new TranslateAnimation(0, 0, 0, animationOffset);
        AlphaAnimation aInAnim = new AlphaAnimation(0.0f, 1.0f);

        animationSet.addAnimation(curOutAnim);
        animationSet.addAnimation(aOutAnim);
        animationSet.addAnimation(inAnim);

        animationSet.addAnimation(inAnimB);
        animationSet.addAnimation(aInAnim);
        animationSet.setDuration(300);
        curDayText.startAnimation(animationSet);
    }

    /**
     * The mirror of playNextAnimation: the offsets sum from animationOffset - 50 at the start to
     * -50 + 100 + animationOffset at the end, so the text travels 100 pixels downward.
     */
    private void playPreviousAnimation() {
        AnimationSet animationSet = new AnimationSet(false);

        TranslateAnimation curOutAnim = new TranslateAnimation(0, 0, animationOffset, -50);
        AlphaAnimation aOutAnim = new AlphaAnimation(1.0f, 0.0f);
        TranslateAnimation inAnim = new TranslateAnimation(0, 0, -50, 100);

        TranslateAnimation inAnimB = new TranslateAnimation(0, 0, 0, animationOffset);
        AlphaAnimation aInAnim = new AlphaAnimation(0.0f, 1.0f);

        animationSet.addAnimation(curOutAnim);
        animationSet.addAnimation(aOutAnim);
        animationSet.addAnimation(inAnim);

        animationSet.addAnimation(inAnimB);
        animationSet.addAnimation(aInAnim);
        animationSet.setDuration(300);
        curDayText.startAnimation(animationSet);

    }

    private void animateDate(final long date) {

        // A step taken while an animation is running skips the animation; updateDate still sets
        // the title.
        if (isAnimating)
            return;

        if (isNextDay)
            playNextAnimation();
        else
            playPreviousAnimation();

        // The listener is attached to the animation just started on curDayText; if none is
        // attached, the label text is not changed here.
        Animation animation = curDayText.getAnimation();
        if (animation == null)
            return;

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // The label is set from selectedDate when the animation ends, so the text changes
                // after the motion finishes.
                curDayText.setText(DateUtils.getCustomDate(selectedDate, "MM月dd日") + "  " + DateUtils.getWeek2(selectedDate));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The title always updates at once, while the day label updates either at once or at the end
     * of the animation.
     */
    private void updateDate(long date, boolean animate) {
        if (!animate)
            curDayText.setText(DateUtils.getCustomDate(date, "MM月dd日") + "  " + DateUtils.getWeek2(date));
        else
            animateDate(date);
        setTitle(DateUtils.getCustomDate(date, "MM月dd日") + "  " + DateUtils.getWeek2(date), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {

            case Constant.StartResult.CHOOSE_DATE:
                // The picker returns the date as a string under "simple_data", which is converted
                // back to milliseconds.
                selectedDate = DateUtils.getAccountTime(data.getStringExtra("simple_data"));
                updateDate(selectedDate, false);
                queryParams.put("trainDate", DateUtils.getNidingFormat(selectedDate));
                searchTrains(queryParams);
                // Both states are recomputed with false because a picked date can jump anywhere in
                // the window.
                updatePreviousDayState(false);
                updateNextDayState(false);
                break;
        }
    }

    private void nextDay() {
        if (!nextDayText.isEnabled())
            return;
        isNextDay = true;
        // Adds one day (3600 * 24 * 1000 = 86,400,000 ms). The query, title and label all follow
        // the new value.
        selectedDate += 3600 * 24 * 1000L;
        updateDate(selectedDate, true);
        queryParams.put("trainDate", DateUtils.getNidingFormat(selectedDate));
        searchTrains(queryParams);
        // Passing true lets the previous-day button turn back on, because the date just moved
        // ahead of where it was.
        updatePreviousDayState(true);
        updateNextDayState(false);
    }

    private void previousDay() {
        if (!previousDayText.isEnabled())
            return;

        isNextDay = false;
        selectedDate -= 3600 * 24 * 1000L;
        updateDate(selectedDate, true);
        queryParams.put("trainDate", DateUtils.getNidingFormat(selectedDate));
        searchTrains(queryParams);
        // Passing true re-enables next-day after stepping back; previous-day is then recomputed
        // and disables itself once the date reaches today's day.
        updateNextDayState(true);
        updatePreviousDayState(false);
    }

    private void chooseBookingDate() {
        // The day limit and the application are passed so the picker can bound its range; the
        // choice returns through onActivityResult under CHOOSE_DATE.
        int limitDays = CommonUtils.INSTANCE.getTrainEffectDays(applyForDocument);
        Intent intent = new Intent(this, ChooseBookingDateActivity.class);
        intent.putExtra("simple_data", selectedDate);
        intent.putExtra("START_TYPE", 26302212);
        intent.putExtra("START_TYPE_LIMIT_DAYS", limitDays);
        intent.putExtra("APPLY_DATE", applyForDocument);
        startActivityForResult(intent, Constant.StartResult.CHOOSE_DATE);

    }

    /**
     * 停靠站
     */
    private void showStopStationDialog() {

        stopStationDialog = TrainStopStationDialog.newInstance(stopStations, trainInfo);
        stopStationDialog.show(getFragmentManager(), "stopStationFragment");

    }

    @Override
    public void onClick(View v) {
        // Routes the schedule icon to a visible stop-station query, the side buttons to day steps,
        // and the centre date to the date picker.
        int id = v.getId();

        if (R.id.iv_train_schdeule == id) {
            searchStopStations(true);
        } else if (R.id.ll_previous_day == id) {
            previousDay();
        } else if (R.id.ll_next_day == id) {
            nextDay();
        } else if (R.id.ll_cur_day == id) {
            chooseBookingDate();
        }
    }

    private void goToOrder() {

        // Drops a tap that RepeatedlyClickUtils reports as too quick after the previous one, so
        // one selection opens a single booking screen.
        if (!RepeatedlyClickUtils.isNotFastClick())
            return;

        Intent intent;

        // With startType 1198401, the original order, the chosen seat and the train go to the
        // paying screen. Otherwise a new booking receives the train, the seatOrder under the
        // ENTITY_SUB_APPLY key, and the application document.
        if (startType == 1198401) {
            intent = new Intent(this, BookingTrainOrderPayingActivity.class);
            intent.putExtra("START_TYPE", 1184037);
            intent.putExtra("ORDER_CHANGE_DATA", order);
            intent.putExtra("ORDER_CHANGE_SEAT", seatOrder);
            intent.putExtra("ORDER_CHANGE_TRAIN", trainInfo);
        } else {
            intent = new Intent(this, BookingTrainOrderActivity.class);
            intent.putExtra("START_TYPE", 403836964);
            intent.putExtra("ENTITY", trainInfo);
            intent.putExtra("ENTITY_SUB_APPLY", seatOrder);
            intent.putExtra("COMMENT_DATA_APPLY", applyForDocument);
        }
        startActivity(intent);

    }

}
