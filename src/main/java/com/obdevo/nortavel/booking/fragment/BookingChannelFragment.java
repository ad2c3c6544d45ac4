/*
 * Shows a fixed list of booking options and, when a row is tapped, opens the booking screen chosen
 * by bookType and the row position. Channel URLs come from a JSON object stored under the key
 * "booking_channels". A tap uses the cached preference value when there is one. Otherwise it
 * fetches all online key values, opens the channel from the matching entry, and saves the fetched
 * list to preferences. openChannel sends each case either to CTripActivity with a start_type and
 * company id, to ShenZhouCar with the staff phone, or to SimpleWebPageActivity with a URL from
 * that JSON.
 */
package com.obdevo.nortavel.booking.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.activity.h5Booking.CTripActivity;
import com.obdevo.nortavel.booking.activity.h5Booking.ShenZhouCar;
import com.obdevo.nortavel.booking.adapter.BookTypeAdapter;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;
import com.obdevo.nortavel.view.decoration.DividerDecoration;
import com.obdevo.nortavel.web.SimpleWebPageActivity;

import java.util.ArrayList;

/**
 * 订票渠道fragment
 */
public class BookingChannelFragment extends BaseFragment {

    /**
     * Chooses both the adapter's mode and the top-level branch in openChannel; it stays 0 when no
     * arguments are given.
     */
    private int bookType;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private BookTypeAdapter adapter;


    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when "BOOK_TYPE" is absent, so a missing key behaves exactly like
            // type 0.
            bookType = bundle.getInt("BOOK_TYPE");
        }

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common);
        // Pull-to-refresh and load-more (below) are both turned off, so the list only shows what
        // the adapter is created with.
        refreshLayout.setEnabled(false);
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);

        recyclerView.addItemDecoration(new DividerDecoration(getActivity(),1,getResources().getDimensionPixelSize(R.dimen.common_layout_size_large),0));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setEnableLoad(false);
        // No list is passed here and none is set later in this fragment; the clicked position is
        // matched against fixed indexes in openChannel.
        adapter = new BookTypeAdapter(getActivity(), null, bookType);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int position) {
                // Taps that isNotFastClick rejects are dropped entirely, so no lookup, request or
                // launch happens for them.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    // 优先使用本地缓存的渠道配置，没有时再从网络获取
                    KeyValue keyValuePre = PreferenceUtils.getInstance(getActivity()).getKeyValue("booking_channels");
                    // The cached value is parsed fresh on every tap, and the same position is
                    // forwarded unchanged to openChannel.
                    if (keyValuePre != null) {
                        JsonObject jsonObject = gson.fromJson(keyValuePre.getValue(), JsonObject.class);
                        openChannel(position,jsonObject);
                    } else {
                        loadBookingChannels(position);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadBookingChannels(final int position) {
        // The request is added to subscriptions with the fragment's other requests; the tapped
        // position is captured so the launch can happen once the response arrives.
        subscriptions.add(NetUtils.getInstance(getActivity()).onlineKeyValues(new NetHandleSubscriber(handler, getActivity()) {
            @Override
            protected void onSuccess(JsonElement jsonElement) {
                ArrayList<KeyValue> keyValues = gson.fromJson(jsonElement, new TypeToken<ArrayList<KeyValue>>() {
                }.getType());
                // The key name is matched case-insensitively. If several entries match,
                // openChannel runs for each one. If none match, nothing opens, but the list is
                // still saved.
                for (KeyValue keyValue:keyValues) {
                    if ("booking_channels".equalsIgnoreCase(keyValue.getKeyName())) {
                        JsonObject jsonObject = gson.fromJson(keyValue.getValue(), JsonObject.class);
                        openChannel(position,jsonObject);
                    }
                }
                // The whole fetched list is saved, not just the matching entry, and this happens
                // only after the loop has launched any screen.
                PreferenceUtils.getInstance(getActivity()).setKeyValues(keyValues);
            }
        }));
    }

    /**
     * The intent first targets SimpleWebPageActivity; URL branches keep that target, and the other
     * branches replace it with setClass. A bookType outside 0–4, or bookType 0 with a position
     * outside 0–4, starts nothing.
     */
    private void openChannel(int position,JsonObject jsonObject) {
        Intent intent = new Intent(getActivity(), SimpleWebPageActivity.class);
        String url;
        switch (bookType) {
            case 0:
                switch (position) {
                    case 0:
                        // A current company is required, and then a non-empty staff phone; either
                        // gap shows a toast and returns without launching. bookType 4 repeats this
                        // same logic.
                        if (PreferenceUtils.getInstance(getActivity()).getCurrentCompany() != null) {
                            StaffInfo staff = PreferenceUtils.getInstance(getActivity()).getCurrentCompany().getStaff();
                            if (TextUtils.isEmpty(staff.getStaffUserPhone())) {
                                Toast.makeText(getActivity(), "请先完善公司资料中的手机号", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            intent.setClass(getActivity(), ShenZhouCar.class);
                            intent.putExtra("simple_data", staff.getStaffUserPhone());
                            startActivity(intent);
                        }else{
                            Toast.makeText(getActivity(), "请先加入公司", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    case 1:
                        intent.setClass(getActivity(), CTripActivity.class);
                        // Positions 1, 2 and 3 map to start_type 0, 1 and 2. Each passes the
                        // current company id as simple_data.
                        intent.putExtra("start_type",0);
                        intent.putExtra("simple_data",PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId());
                        startActivity(intent);
                        return;
                    case 2:
                        intent.setClass(getActivity(), CTripActivity.class);
                        intent.putExtra("start_type",1);
                        intent.putExtra("simple_data",PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId());
                        startActivity(intent);
                        return;
                    case 3:
                        intent.setClass(getActivity(), CTripActivity.class);
                        intent.putExtra("start_type",2);
                        intent.putExtra("simple_data",PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId());
                        startActivity(intent);
                        return;
                    case 4:
                        // Reads the "bus" string from the channel JSON and passes it as
                        // simple_data to the default web page screen.
                        url = jsonObject.get("bus").getAsString();
                        intent.putExtra("simple_data", url);
                        startActivity(intent);
                        return;
                }
                break;
            case 1:
                intent.setClass(getActivity(), CTripActivity.class);
                intent.putExtra("start_type",1);
                // Uses start_type 1, the same launch as bookType 0 with position 2.
                intent.putExtra("simple_data",PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId());
                startActivity(intent);
                return;
            case 2:
                // Same URL launch as the bus case, using the "flight" key.
                url = jsonObject.get("flight").getAsString();
                intent.putExtra("simple_data", url);
                startActivity(intent);
                return;
            case 3:
                // Same URL launch, using the "hotel" key.
                url = jsonObject.get("hotel").getAsString();
                intent.putExtra("simple_data", url);
                startActivity(intent);
                return;
            case 4:
                //专车
                if (PreferenceUtils.getInstance(getActivity()).getCurrentCompany() != null) {
                    StaffInfo staff = PreferenceUtils.getInstance(getActivity()).getCurrentCompany().getStaff();
                    if (TextUtils.isEmpty(staff.getStaffUserPhone())) {
                        Toast.makeText(getActivity(), "请先完善公司资料中的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setClass(getActivity(), ShenZhouCar.class);
                    intent.putExtra("simple_data", staff.getStaffUserPhone());
                    startActivity(intent);
                }else{
                    Toast.makeText(getActivity(), "请先加入公司", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

}
