/*
 * The intent supplies the cabin, the application, the flight and an optional date; the date is
 * taken from the extra or else from the flight, and it titles the screen. Passengers live in a
 * TravellerAdapter that is rebuilt whenever the list is replaced, and its item count drives the
 * total. The booker is the application's staff, found in the cached company staff or fetched once
 * and then cached. Submit checks the form, asks for confirmation, then runs a price check followed
 * by the order request. Only when both answer rc "0" does the paid page open and this form finish.
 */
package com.obdevo.nortavel.booking.activity.sscl.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.activity.BookingOrderPayedActivity;
import com.obdevo.nortavel.booking.adapter.TravellerAdapter;
import com.obdevo.nortavel.booking.model.CabinEntity;
import com.obdevo.nortavel.booking.model.Flight;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.traveller.activity.TravellerListActivity;
import com.obdevo.nortavel.utils.CheckUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plane order form for one cabin of one flight, booked against a travel application: passengers
 * (from the application or the traveller picker), the booker's phone and e-mail, the total. Submit
 * checks the cabin price (validateZtePrice), creates the order (submitZteOrder) and opens the paid
 * page. Extras: COMMON_ENTITY the CabinEntity, COMMON_ENTITY_SUB the ApplyForDocument, COMMON_DATA
 * the Flight, COMMON_DATA_SUB the flight date "yyyy-MM-dd" (optional).
 */
public class BookingPlaneOrderActivity extends BaseActivity implements View.OnClickListener {

    private CabinEntity cabin;
    private ApplyForDocument applyEntity;
    private Flight flight;
    /**
     * Held as "yyyy-MM-dd" and sent as flightDate in the price check.
     */
    private String flightDate;
    /**
     * Null until it is found in the cache or returned by the server; if still missing at submit,
     * it is built from the application's staff id.
     */
    private StaffInfo staffEntity;

    private RecyclerView passengersView;
    private TravellerAdapter travellerAdapter;
    private EditText phoneEdit, emailEdit;
    private TextView totalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_plane_order);

        cabin = (CabinEntity) getIntent().getSerializableExtra("COMMON_ENTITY");
        applyEntity = (ApplyForDocument) getIntent().getSerializableExtra("COMMON_ENTITY_SUB");
        flight = (Flight) getIntent().getSerializableExtra("COMMON_DATA");
        flightDate = getIntent().getStringExtra("COMMON_DATA_SUB");
        // An empty or missing extra falls back to the flight's own date.
        if (TextUtils.isEmpty(flightDate)) {
            flightDate = flight.getFlightDate();
        }
        // Parsed only to build the title from the month, day and week.
        long date = DateUtils.getCustomTime(flightDate, "yyyy-MM-dd");
        setTitle(DateUtils.getCustomDate(date, "MM月dd日") + "  " + DateUtils.getWeek2(date), true);

        ((TextView) findViewById(R.id.tv_start_place)).setText(flight.getTakeOffCityName());
        ((TextView) findViewById(R.id.tv_end_place)).setText(flight.getToCityName());
        ((TextView) findViewById(R.id.tv_plane_start_time)).setText(DateUtils.getTravelHour(flight.getTakeOffTime()));
        ((TextView) findViewById(R.id.tv_plane_end_time)).setText(DateUtils.getTravelHour(flight.getLandingTime()));
        ((TextView) findViewById(R.id.tv_start_air_place)).setText(flight.getTakeOffPortname());
        ((TextView) findViewById(R.id.tv_end_air_place)).setText(flight.getLandingPortName());
        ((TextView) findViewById(R.id.tv_plane_tip1)).setText((TextUtils.isEmpty(flight.getAirlineName()) ? "" : flight.getAirlineName())
                + flight.getFlightNum() + "  |  " + flight.getPlaneType() + flight.getPlaneSize());
        ((TextView) findViewById(R.id.tv_plane_order_cabin)).setText(cabin.getCabinGrade() + "  ￥" + cabin.getFinallyPrice()
                + "  机建+燃油 ￥" + (int) (parse(flight.getAdultAirportPrice()) + parse(flight.getAdultFuelPrice())));

        passengersView = (RecyclerView) findViewById(R.id.rv_plane_order_passengers);
        passengersView.setLayoutManager(new LinearLayoutManager(this));
        phoneEdit = (EditText) findViewById(R.id.et_plane_order_phone);
        emailEdit = (EditText) findViewById(R.id.et_plane_order_email);
        totalView = (TextView) findViewById(R.id.tv_plane_order_total);
        findViewById(R.id.btn_plane_order_passenger_add).setOnClickListener(this);
        findViewById(R.id.tv_plane_order_submit).setOnClickListener(this);

        // The adapter gets a copy of the application's travellers, so removing a passenger here
        // leaves applyEntity's list untouched. That untouched list is what the picker later
        // receives as delivery_entity_sub.
        setTravellers(applyEntity.getTravellers() == null ? new ArrayList<Traveller>() : new ArrayList<>(applyEntity.getTravellers()));
        loadBooker();
    }

    /**
     * Treats null, empty and the literal text "null" as 0, so a missing tax adds nothing; any
     * other non-numeric text throws NumberFormatException.
     */
    private static double parse(String number) {
        return TextUtils.isEmpty(number) || "null".equals(number) ? 0 : Double.parseDouble(number);
    }

    private void setTravellers(ArrayList<Traveller> travellers) {
        // A fresh adapter is made each time: when the picker returns, the whole list is replaced,
        // not merged.
        travellerAdapter = new TravellerAdapter(this, travellers);
        travellerAdapter.setDeleteListener(new TravellerAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Removing a row changes the item count, so the total is recomputed.
                travellerAdapter.removeItem(position);
                travellerAdapter.notifyDataSetChanged();
                updateTotal();
            }
        });
        passengersView.setAdapter(travellerAdapter);
        // Keeps the total in step with the new list.
        updateTotal();
    }

    /**
     * Per passenger: the cabin price, airport and fuel taxes, and the service amount.
     */
    private void updateTotal() {
        // For example, a cabin price of 800, airport 50, fuel 0 and service 20 give 870 per
        // passenger; three passengers show ￥2610.00.
        double single = parse(cabin.getFinallyPrice()) + parse(flight.getAdultAirportPrice())
                + parse(flight.getAdultFuelPrice()) + parse(cabin.getServiceAmount());
        SpannableString total = new SpannableString("￥" + String.format("%.2f", single * travellerAdapter.getItemCount()));
        // Only the first character, the yuan sign, is shrunk to half size.
        total.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalView.setText(total);
    }

    /**
     * The applicant is the booker: taken from the cached company staff, else asked from the server.
     */
    private void loadBooker() {
        // The cached staff of the application's company, searched by the application's staff id.
        ArrayList<StaffInfo> cached = PreferenceUtils.getInstance(this).getCompanyStaffs(applyEntity.getCompanyId());
        staffEntity = CommonUtils.INSTANCE.getStaff(applyEntity.getStaffId(), cached);
        if (staffEntity != null) {
            showBooker();
            return;
        }
        // Asks the server for just this one staff id, listed under "select".
        JsonObject param = new JsonObject();
        List<String> staffIds = new ArrayList<>(1);
        staffIds.add(applyEntity.getStaffId());
        param.add("select", gson.toJsonTree(staffIds));
        subscriptions.add(NetUtils.getInstance(this).getStaffs(applyEntity.getCompanyId(), param, new NetHandleSubscriber(actionHandler, this) {
            @Override
            protected void onSuccess(@Nullable JsonElement object) {
                ArrayList<StaffInfo> staffs = gson.fromJson(object, new TypeToken<ArrayList<StaffInfo>>() {
                }.getType());
                // An empty answer leaves staffEntity null and the fields blank; submit then builds
                // a minimal StaffInfo.
                if (!CommonUtils.INSTANCE.isListEmpty(staffs)) {
                    staffEntity = staffs.get(0);
                    // The staff is cached under the company id it came back with, so the next form
                    // finds it without a request.
                    PreferenceUtils.getInstance(BookingPlaneOrderActivity.this).addCompanyStaff(staffEntity.getCompanyId(), staffEntity);
                    showBooker();
                }
            }
        }));
    }

    private void showBooker() {
        phoneEdit.setText(staffEntity.getStaffUserPhone());
        emailEdit.setText(staffEntity.getStaffUserEmail());
    }

    private void submit() {
        final String phone = phoneEdit.getText().toString().trim();
        final String email = emailEdit.getText().toString().trim();
        // Passengers are checked first, then the phone; the e-mail is taken as typed, even when
        // empty.
        if (travellerAdapter.getItemCount() == 0) {
            Toast.makeText(this, String.format(getString(R.string.tip_select_info), "乘机人"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CheckUtils.isPhone(phone)) {
            Toast.makeText(this, R.string.error_phone_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // With no booker found, the StaffInfo carries only the application's staff id plus the
        // phone and e-mail set below.
        if (staffEntity == null) {
            staffEntity = new StaffInfo();
            staffEntity.setStaffId(applyEntity.getStaffId());
        }
        // What was typed replaces the booker's phone and e-mail, and these values are what
        // submitOrder sends.
        staffEntity.setStaffUserPhone(phone);
        staffEntity.setStaffUserEmail(email);
        // Nothing is sent until the user confirms; cancel only closes the dialog.
        new AlertDialog.Builder(this).setTitle("确定要预订吗？").setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                validatePrice();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    private void validatePrice() {
        Map<String, Object> params = new HashMap<>(12);
        // The price check names the application, supplier, flight, cabin and product, along with
        // the price the user saw.
        params.put("applyForId", applyEntity.getApplyId());
        params.put("supplierId", cabin.getSupplierId());
        params.put("airline", flight.getAirline());
        params.put("flightNum", flight.getFlightNum());
        params.put("flightDate", flightDate);
        params.put("takeOffPort", flight.getTakeOffPort());
        params.put("landingPort", flight.getLandingPort());
        params.put("cabin", cabin.getCabin());
        params.put("productType", cabin.getProductType());
        params.put("finallyPrice", cabin.getFinallyPrice());
        subscriptions.add(NetUtils.getInstance(this).validateZtePrice(params, new CommonSubscriber(this, actionHandler) {
            @Override
            protected void onSuccess(JsonObject object) {
                // rc "0" with data.flag "Y": the cabin is still sold at this price.
                if ("0".equals(object.get("rc").getAsString())) {
                    JsonObject data = object.getAsJsonObject("data");
                    if (data != null && data.has("flag") && "Y".equals(data.get("flag").getAsString())) {
                        submitOrder();
                    } else {
                        Toast.makeText(BookingPlaneOrderActivity.this, "舱位价格已变化，请重新查询", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For any other rc, the server's msg is shown and nothing is booked.
                    Toast.makeText(BookingPlaneOrderActivity.this, object.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    private void submitOrder() {
        JsonObject params = new JsonObject();
        params.addProperty("applyForId", applyEntity.getApplyId());
        params.addProperty("supplierId", cabin.getSupplierId());
        // Flight and cabin are sent as whole JSON trees, serialized with the shared gson.
        params.add("flight", gson.toJsonTree(flight));
        params.add("cabin", gson.toJsonTree(cabin));
        JsonArray passengers = new JsonArray();
        // getItems hands back untyped items, so each one is cast to Traveller.
        for (Object item : travellerAdapter.getItems()) {
            Traveller traveller = (Traveller) item;
            JsonObject passenger = new JsonObject();
            passenger.addProperty("passengerName", traveller.getName());
            // idType is sent as a string, as are all the other passenger fields.
            passenger.addProperty("idType", String.valueOf(traveller.getIdType()));
            passenger.addProperty("idNumber", traveller.getIdNumber());
            passenger.addProperty("passengerMobile", traveller.getPhone());
            passenger.addProperty("passengerEmail", traveller.getEmail());
            passengers.add(passenger);
        }
        params.add("passengers", passengers);
        // bookerNum carries the staff id.
        params.addProperty("bookerNum", staffEntity.getStaffId());
        params.addProperty("bookerName", staffEntity.getStaffUserName());
        params.addProperty("bookerMobile", staffEntity.getStaffUserPhone());
        params.addProperty("bookerEmail", staffEntity.getStaffUserEmail());
        subscriptions.add(NetUtils.getInstance(this).submitZteOrder(params, new CommonSubscriber(this, actionHandler) {
            @Override
            protected void onSuccess(JsonObject object) {
                // Only rc "0" counts as booked, and only then does the paid page open.
                if ("0".equals(object.get("rc").getAsString())) {
                    openOrderPayed();
                } else {
                    Toast.makeText(BookingPlaneOrderActivity.this, object.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    private void openOrderPayed() {
        Intent intent = new Intent(this, BookingOrderPayedActivity.class);
        // START_TYPE is -1 here. The other keys reuse this form's own extra names, with the booker
        // and the passengers added.
        intent.putExtra("START_TYPE", -1);
        intent.putExtra("COMMON_ENTITY", cabin);
        intent.putExtra("COMMON_ENTITY_SUB", applyEntity);
        intent.putExtra("COMMON_DATA", flight);
        intent.putExtra("COMMON_DATA_SUB", staffEntity);
        intent.putExtra("COMMON_DATA_SUB2", travellerAdapter.getItems());
        startActivity(intent);
        // This form finishes, so going back from the paid page does not return to an order that
        // was already placed.
        finish();
    }

    @Override
    public void onClick(View v) {
        // A tap that comes too soon after the previous one is ignored for both buttons.
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_plane_order_passenger_add:
                // The same picker and request code as the train order form.
                Intent intent = new Intent(this, TravellerListActivity.class);
                // The application's travellers go to the picker only when there are some. The
                // current passengers, the company id and the plane type always go.
                if (applyEntity.getTravellers() != null && applyEntity.getTravellers().size() != 0) {
                    intent.putExtra("delivery_entity_sub", applyEntity.getTravellers());
                }
                intent.putExtra("delivery_entity", travellerAdapter.getItems());
                intent.putExtra("simple_data", applyEntity.getCompanyId());
                intent.putExtra("FROM_TYPE", Order.Companion.getTYPE_PLANE());
                startActivityForResult(intent, Constant.StartResult.TRAVELLER_CHOOSE);
                break;
            case R.id.tv_plane_order_submit:
                submit();
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or missing data leaves the list unchanged; a returned
        // null list clears it.
        if (resultCode == RESULT_OK && requestCode == Constant.StartResult.TRAVELLER_CHOOSE && data != null) {
            ArrayList<Traveller> travellers = (ArrayList<Traveller>) data.getSerializableExtra("delivery_entity");
            setTravellers(travellers == null ? new ArrayList<Traveller>() : travellers);
        }
    }
}
