/*
 * Shows one order's details. initView inflates the layout, reads the order and a start type from
 * the fragment arguments, looks up every view and then calls bindOrder. bindOrder fills the fields
 * common to all orders (money, number, supplier, remark, booking time), then branches on the order
 * type and casts the order to the matching subclass to set the time label, time, title, places,
 * icon and sub line. The start type is read only by onPrepareOptionsMenu, to decide whether the
 * delete and save items are shown.
 */
package com.obdevo.nortavel.order.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.order.model.CarOrder;
import com.obdevo.nortavel.order.model.HotelOrder;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.order.model.PlaneOrder;
import com.obdevo.nortavel.order.model.TrainOrder;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.Locale;

public class OrderDetailFragment extends BaseFragment {

    /**
     * Filled from the arguments in initView; its runtime class must agree with getOrderType(),
     * because bindOrder casts 2 to PlaneOrder, 3 to HotelOrder, 4 to CarOrder and any other value
     * to TrainOrder.
     */
    private Order order;
    /**
     * Read only by onPrepareOptionsMenu: 0, 1 and 2 hide both menu items, and any other value
     * shows them.
     */
    private int startType;

    private TextView orderNumber;

    private TextView supplierView;

    private TextView timeLabel;
    private TextView timeView;
    private TextView dateView;
    private TextView moneyView;
    private TextView titleView;
    private TextView subView;
    private TextView thirdView;
    private TextView leftView;
    private TextView rightView;
    private TextView remarkView;

    private ImageView iconView;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);

        // Without this, onPrepareOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        // Uses the same delivery_entity key under which OrderListFragment hands an order to
        // OrderDetailActivity; getInt returns 0 when start_type is absent, which hides the menu
        // items.
        order = (Order) getArguments().getSerializable("delivery_entity");
        startType = getArguments().getInt("start_type");

        orderNumber = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_number);

        supplierView = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_supplier);

        timeLabel = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_time_show);
        timeView = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_time);
        dateView = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_date);
        moneyView = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_money);
        titleView = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_title);
        subView = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_sub);
        thirdView = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_third);
        leftView = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_left);
        rightView = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_right);
        remarkView = (TextView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.tv_order_remark);

        iconView = (ImageView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.iv_order);

        // Runs last because it writes to every view looked up above.
        bindOrder();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem itemDelete = menu.findItem(R.id.account_delete);
        MenuItem itemSave = menu.findItem(R.id.account_save);
        // Traced: 2 makes visible false and takes the else branch; 0 and 1 enter the switch but
        // still hide both items; a value such as 5 reaches default and shows both.
        boolean visible = startType != 2;
        if (visible) {
            switch (startType) {
                case 0:
                case 1:
                    itemDelete.setVisible(false);
                    itemSave.setVisible(false);
                    break;
                default:
                    itemDelete.setVisible(true);
                    itemSave.setVisible(true);
            }
        } else {
            itemSave.setVisible(false);
            itemDelete.setVisible(false);
        }
    }

    private void bindOrder() {
        moneyView.setText(AccountUtils.INSTANCE.getFormatMoney(order.getTotal()));
        orderNumber.setText(order.getCustomId());
        // The supplier name is resolved from the package id and wrapped in a fixed label.
        supplierView.setText(String.format("由 %s 提供", CommonUtils.INSTANCE.getSupplier(order.getPackageId())));

        remarkView.setText(order.getRemark());
        dateView.setText(String.format("预定时间 %s", order.getOrderTime()));

        switch (order.getOrderType()) {
            case 2:
                PlaneOrder plane = (PlaneOrder) order;
                timeLabel.setText("起飞时间");
                // Picks the first non-empty value among depatureTime2, depatureTime and the
                // booking time, then parses it to a long and formats it through DateUtils.
                timeView.setText(DateUtils.getCommonDate(DateUtils.getLongTime(TextUtils.isEmpty(plane.getDepatureTime2()) ?
                        (TextUtils.isEmpty(plane.getDepatureTime()) ? plane.getOrderTime() : plane.getDepatureTime()) :
                        plane.getDepatureTime2())));
                titleView.setText(plane.getNumber());
                leftView.setText(plane.getFromPlace());
                // setTextSize(float) is in sp, so plane and train places get 20sp; the hotel and
                // taxi branches pass pixel values with COMPLEX_UNIT_PX because getDimension
                // already returns pixels.
                leftView.setTextSize(20);
                rightView.setTextSize(20);
                rightView.setText(plane.getToPlace());
                iconView.setImageResource(R.drawable.order_plane);
                subView.setText(String.format("%s,%s", plane.getUserName(), plane.getShippingClassName()));
                // Only a plane order with a ticket number shows thirdView; the return skips the
                // GONE at the end, which every other path reaches.
                if (!TextUtils.isEmpty(plane.getTicketNum())) {
                    thirdView.setVisibility(View.VISIBLE);
                    thirdView.setText(CommonUtils.INSTANCE.getString(plane.getTicketNum()));
                    return;
                }
                break;
            case 3:
                HotelOrder hotel = (HotelOrder) order;
                timeLabel.setText("入住时间");
                // Falls back to the booking time when the hotel has no start time.
                timeView.setText(DateUtils.getCommonDate(DateUtils.getLongTime(TextUtils.isEmpty(hotel.getStartTime()) ? hotel.getOrderTime() : hotel.getStartTime())));
                leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_large));
                rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_large));
                titleView.setText(hotel.getHotelName());
                leftView.setText(CommonUtils.INSTANCE.roomType(hotel.getRoomType()));
                rightView.setText(CommonUtils.INSTANCE.hotelNights(hotel));
                iconView.setImageResource(R.drawable.order_hotel);
                // Locale.getDefault() makes %d follow the device locale when printing the room
                // count.
                subView.setText(String.format(Locale.getDefault(), "%s,%d间房", hotel.getUserName(), hotel.getRoomCount()));
                break;
            case 4:
                CarOrder taxi = (CarOrder) order;
                timeLabel.setText("上车时间");
                timeView.setText(DateUtils.getCommonDate(DateUtils.getLongTime(TextUtils.isEmpty(taxi.getStartTime()) ? taxi.getOrderTime() : taxi.getStartTime())));
                String start = CommonUtils.INSTANCE.similarStart(taxi.getFromPlace(), taxi.getToPlace());
                // When similarStart returns a non-empty string it becomes the title; otherwise the
                // city is shown.
                titleView.setText(TextUtils.isEmpty(start) ? taxi.getCity() : start);
                leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
                rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
                // With a non-empty start, each place keeps its first length - 1 - start.length()
                // characters: a 12-character place with a 4-character start shows its first 7; a
                // place shorter than start.length() + 1 makes substring throw.
                leftView.setText(TextUtils.isEmpty(start) ? taxi.getFromPlace() : taxi.getFromPlace().substring(0, taxi.getFromPlace().length() - 1 - start.length()));
                rightView.setText(TextUtils.isEmpty(start) ? taxi.getToPlace() : taxi.getToPlace().substring(0, taxi.getToPlace().length() - 1 - start.length()));
                iconView.setImageResource(R.drawable.order_taxi);
                subView.setText(taxi.getUserName());
                break;
            default:
                TrainOrder train = (TrainOrder) order;
                timeLabel.setText("发车时间");
                timeView.setText(DateUtils.getCommonDate(DateUtils.getLongTime(TextUtils.isEmpty(train.getDepatureTime()) ? train.getOrderTime() : train.getDepatureTime())));
                titleView.setText(train.getNumber());
                leftView.setTextSize(20);
                rightView.setTextSize(20);
                leftView.setText(train.getFromPlace());
                rightView.setText(train.getToPlace());
                iconView.setImageResource(R.drawable.order_train);
                subView.setText(String.format("%s,%s", train.getUserName(), train.getSeat()));
                break;
        }
        // Hides the third line on every path that reaches here, so it never keeps a visibility set
        // earlier.
        thirdView.setVisibility(View.GONE);
    }

    /**
     * Adds no items; onPrepareOptionsMenu only toggles account_delete and account_save by id.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
}
