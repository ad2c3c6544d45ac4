/*
 * Shows a flight cabin's refund, change and baggage rules with its price and discount, plus an
 * optional button that continues to ordering. Two factories fill one argument bundle: one for a
 * new booking with a travel application, the other for a reschedule carrying an order, a change
 * reason and an order type. onCreate unpacks the bundle, initView binds the views and calls
 * updatePolicyViews, and the book button picks the next activity by orderType. A TrainRuleListener
 * set before onCreate is told when the rules are shown and each time the view is destroyed.
 */
package com.obdevo.nortavel.booking.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.booking.model.CabinEntity;
import com.obdevo.nortavel.booking.model.Flight;
import com.obdevo.nortavel.booking.activity.sscl.plane.BookingPlaneOrderActivity;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.order.activity.OrderSingChangedPayingActivity;
import com.obdevo.nortavel.order.model.ChangeReason;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.order.model.PlaneOrder;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PlaneRuleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlaneRuleFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "PlaneRuleFragment";
    private TextView backPolicyView, changePolicyView, baggageContentView, priceView, discountView, bookButton, baggageLabelView;
    private CabinEntity bookingPolicy;
    private ImageView closeButton;
    private RelativeLayout baggageRequestLayout;
    private Flight bookingInfo;
    private View bookButtonContainer;
    /**
     * From ARG_PARAM4; applied to the button container by updateBookButtonVisibility.
     */
    private boolean showBookButton;
    private ApplyForDocument applyForEntity;
    /**
     * From ARG_PARAM5; onCreate reads it with a cast to PlaneOrder.
     */
    private Order commonDataSub;
    private ChangeReason orderEntity;
    /**
     * From ARG_PARAM6; it is 0 when the first factory is used, because that factory stores no
     * value.
     */
    private int orderType;
    private TrainRuleListener callback;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param bookingInfo
     * @param bookingPolicy
     * @param showBookButton
     * @return A new instance of fragment PlaneRuleFragment.
     */
    public static PlaneRuleFragment newInstance(Flight bookingInfo, CabinEntity bookingPolicy, ApplyForDocument applyForEntity, boolean showBookButton) {
        // Leaves ARG_PARAM5 to ARG_PARAM7 unset, so orderType reads 0 and the book button takes
        // the new-booking path.
        PlaneRuleFragment fragment = new PlaneRuleFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_PARAM1", bookingInfo);
        args.putSerializable("ARG_PARAM2", bookingPolicy);
        args.putSerializable("ARG_PARAM3", applyForEntity);
        args.putBoolean("ARG_PARAM4", showBookButton);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 改期使用
     *
     * @param bookingInfo
     * @param bookingPolicy
     * @param commonDataSub
     * @param showBookButton
     * @param orderType
     * @param orderEntity
     * @return
     */
    public static PlaneRuleFragment newInstance(Flight bookingInfo, CabinEntity bookingPolicy, Order commonDataSub, boolean showBookButton, int orderType, ChangeReason orderEntity) {
        // Stores no ARG_PARAM3, so applyForEntity stays null on the reschedule path.
        PlaneRuleFragment fragment = new PlaneRuleFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_PARAM1", bookingInfo);
        args.putSerializable("ARG_PARAM2", bookingPolicy);
        args.putBoolean("ARG_PARAM4", showBookButton);
        args.putSerializable("ARG_PARAM5", commonDataSub);
        args.putInt("ARG_PARAM6", orderType);
        args.putSerializable("ARG_PARAM7", orderEntity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears all five texts first, so a null policy or flight leaves blanks rather than stale
     * text.
     */
    private void updatePolicyViews() {
        backPolicyView.setText("");
        changePolicyView.setText("");
        baggageContentView.setText("");
        priceView.setText("");
        discountView.setText("");

        if (bookingPolicy == null || bookingInfo == null) {
            return;
        }

        // Empty refund or change text is shown as 无.
        backPolicyView.setText(TextUtils.isEmpty(bookingPolicy.getBackPolicy()) ? "无" : bookingPolicy.getBackPolicy());

        changePolicyView.setText(TextUtils.isEmpty(bookingPolicy.getChangePolicy()) ? "无" : bookingPolicy.getChangePolicy());

        // Without free-baggage text, the label, the content and the request row are all hidden;
        // this method never makes them visible again.
        if (!TextUtils.isEmpty(bookingPolicy.getFreeBaggage())) {
            baggageContentView.setText(bookingPolicy.getFreeBaggage());
        } else {
            baggageContentView.setVisibility(View.GONE);
            baggageLabelView.setVisibility(View.GONE);
            baggageRequestLayout.setVisibility(View.GONE);
        }

        // The price text must be non-empty and must not be the literal string null. The value is
        // truncated to whole units, so 1234.9 is shown as 1234 after the leading symbol, which is
        // drawn at half size.
        if (!TextUtils.isEmpty(bookingPolicy.getFinallyPrice()) && !"null".equals(bookingPolicy.getFinallyPrice())) {
            double price = Double.parseDouble(bookingPolicy.getFinallyPrice());
            SpannableString priceStr = new SpannableString("\uffe5" + String.format("%d", ((int) price)));
            priceStr.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(priceStr);
        }

        if (!TextUtils.isEmpty(bookingPolicy.getDiscount()) && !"null".equals(bookingPolicy.getDiscount())) {
            // Any discount text containing 100 is shown as full price. Otherwise the value is
            // divided by 10, so 85 becomes 8.5 followed by 折, after the cabin grade.
            if (bookingPolicy.getDiscount().contains("100")) {
                discountView.setText(bookingPolicy.getCabinGrade() + "全价");
            } else {
                discountView.setText(bookingPolicy.getCabinGrade() + Double.parseDouble(bookingPolicy.getDiscount()) / 10 + "折");
            }
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_booking_plane_rule, container, false);

        closeButton = (ImageView) rootView.findViewById(R.id.iv_pop_close);
        closeButton.setOnClickListener(this);

        backPolicyView = (TextView) rootView.findViewById(R.id.tv_plane_ticket_back_content);
        changePolicyView = (TextView) rootView.findViewById(R.id.tv_plane_ticket_change_content);
        baggageLabelView = (TextView) rootView.findViewById(R.id.tv_baggage);
        baggageRequestLayout = (RelativeLayout) rootView.findViewById(R.id.ll_baggage_request);
        baggageContentView = (TextView) rootView.findViewById(R.id.tv_baggage_content);

        priceView = (TextView) rootView.findViewById(R.id.tv_pop_booking_price);
        discountView = (TextView) rootView.findViewById(R.id.tv_pop_booking_seat_discount);

        bookButtonContainer = rootView.findViewById(R.id.ll_pop_booking);
        // Needs bookButtonContainer to be assigned just above, and showBookButton to be already
        // set by onCreate.
        updateBookButtonVisibility();

        bookButton = (TextView) rootView.findViewById(R.id.tv_pop_booking);
        // A tap on the rule content area closes the view, the same as the close icon.
        rootView.findViewById(R.id.ll_supplier_rule_content).setOnClickListener(this);
        bookButton.setOnClickListener(this);

        updatePolicyViews();
    }

    public void setCallback(TrainRuleListener callback) {
        this.callback = callback;
    }

    /**
     * Depends on initView having bound bookButtonContainer; before that, the container is null.
     */
    public void updateBookButtonVisibility() {
        bookButtonContainer.setVisibility(showBookButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_supplier_rule_content:
            case R.id.iv_pop_close:
                // Both close targets go back through the activity's back handling instead of
                // removing the fragment directly.
                getActivity().onBackPressed();
                break;
            case R.id.tv_pop_booking:
                Intent intent;
                // Only this orderType value, which the reschedule factory can supply, leads to the
                // changed-paying screen. Any other value, including the default 0, opens the
                // new-booking order screen with the travel application.
                if (orderType == 538446105) {
                    //改期
                    intent = new Intent(getActivity(), OrderSingChangedPayingActivity.class);

                    intent.putExtra("COMMON_DATA_SUB", commonDataSub);
                    intent.putExtra("COMMON_ENTITY", bookingPolicy);
                    intent.putExtra("COMMON_DATA", bookingInfo);
                    intent.putExtra("COMMON_DATA_SUB2", orderEntity);
                } else {
                    intent = new Intent(getActivity(), BookingPlaneOrderActivity.class);

                    intent.putExtra("COMMON_ENTITY", bookingPolicy);
                    intent.putExtra("COMMON_ENTITY_SUB", applyForEntity);
                    intent.putExtra("COMMON_DATA", bookingInfo);
                }

                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bookingInfo = (Flight) getArguments().getSerializable("ARG_PARAM1");
            bookingPolicy = (CabinEntity) getArguments().getSerializable("ARG_PARAM2");
            applyForEntity = (ApplyForDocument) getArguments().getSerializable("ARG_PARAM3");
            showBookButton = getArguments().getBoolean("ARG_PARAM4");
            // The stored Order is cast to PlaneOrder, so any other Order subtype passed to the
            // second factory throws ClassCastException here.
            commonDataSub = (PlaneOrder) getArguments().getSerializable("ARG_PARAM5");
            orderType = getArguments().getInt("ARG_PARAM6");
            orderEntity = (ChangeReason) getArguments().getSerializable("ARG_PARAM7");
        }

        // Fires only if setCallback was called before onCreate; a callback set later never gets
        // onRuleShow.
        if (callback != null) {
            callback.onRuleShow();
        }
    }

    @Override
    public void onDestroyView() {
        // Counterpart to onRuleShow, sent each time the view is torn down, before super runs.
        if (callback != null) {
            callback.onRuleHide();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
