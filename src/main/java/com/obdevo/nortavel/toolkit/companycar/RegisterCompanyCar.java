/*
 * Collects an order number, car plate, city, start place and end place for a company car, then
 * saves them and opens CompanyCarQRCode with them as JSON. On start the fields are refilled from
 * the last saved entry. Only when no entry exists does it check location permission, read the last
 * known location and reverse-geocode it on an I/O thread into a city from the local city database.
 * The create button is enabled only while all five fields are non-empty, and touching the city
 * field opens a city picker whose result is written back into that field.
 */
package com.obdevo.nortavel.toolkit.companycar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.city.CityDBHelper;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.city.StateZone;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PermissionUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RegisterCompanyCar extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener {

    private EditText orderNumInput;
    private EditText carNumInput;
    private EditText cityInput;
    private EditText startInput;
    private EditText endInput;

    private Button createButton;

    /**
     * Cache of cities read from CityDBHelper by lookupCityByLocation; it starts empty and keeps
     * growing across lookups on the I/O thread.
     */
    private List<StateZone> zones = new ArrayList<>(7);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_company_car);
        initViews();
    }

    private void initViews() {
        orderNumInput = (EditText) findViewById(R.id.et_toolkit_car_order_num);
        carNumInput = (EditText) findViewById(R.id.et_toolkit_car_num);
        cityInput = (EditText) findViewById(R.id.et_toolkit_car_city);
        startInput = (EditText) findViewById(R.id.et_toolkit_car_start);
        endInput = (EditText) findViewById(R.id.et_toolkit_car_end);

        createButton = (Button) findViewById(R.id.btn_create_qrcode);

        // Text watchers are registered before restoreHistory, so the restored text triggers
        // afterTextChanged and the button state matches the refilled fields.
        cityInput.setOnTouchListener(this);
        orderNumInput.addTextChangedListener(this);
        carNumInput.addTextChangedListener(this);
        cityInput.addTextChangedListener(this);
        startInput.addTextChangedListener(this);
        endInput.addTextChangedListener(this);
        createButton.setOnClickListener(this);

        restoreHistory();
    }

    private void lookupCityByLocation(final Location location) {
        subscriptions.add(Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                // A null location, an empty geocoder result or an IOException all end in onError,
                // which the subscriber below ignores, leaving the city field unchanged.
                if (location != null) {
                    Geocoder coder = new Geocoder(RegisterCompanyCar.this);
                    List<Address> results = null;
                    try {
                        // Only one address is requested; its locality is preferred, and the
                        // administrative area is used when the locality is empty.
                        results = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                        if (!CommonUtils.INSTANCE.isListEmpty(results)) {
                            Address foundAddr = results.get(0);
                            subscriber.onNext(TextUtils.isEmpty(foundAddr.getLocality()) ?
                                    foundAddr.getAdminArea() : foundAddr.getLocality());

                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                subscriber.onError(null);
            }
        }).flatMap(new Func1<String, Observable<StateZone>>() {

            @Override
            public Observable<StateZone> call(String s) {
                ArrayList<StateZone> result;

                // 查询所有地点
                int offset = 0;
                // Pages through getCities by advancing the offset by 200 and stops at the first
                // empty page.
                while (true) {
                    result = CityDBHelper.getInstance(RegisterCompanyCar.this).getCities(true, offset);
                    if (CommonUtils.INSTANCE.isListEmpty(result)) {
                        break;
                    }

                    // A page is appended only when some of its cities are not already cached,
                    // which keeps a repeated lookup from adding a fully cached page again.
                    if (!zones.containsAll(result)) {
                        zones.addAll(result);
                    }
                    offset += 200;
                }

                // The geocoded name matches either exactly or after every 市 and 县 character is
                // removed, so a name with such a suffix can still match a bare zone name; the
                // first match in cache order wins.
                for (StateZone zone : zones) {
                    if (zone.getName().equals(s) || s.replaceAll("市", "").replaceAll("县", "").equals(zone.getName())) {
                        return Observable.just(zone);
                    }
                }

                return null;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StateZone>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(StateZone o) {
                        showZone(o);
                    }

                    // A null zone is ignored, so the field keeps any text it already has.
                    private void showZone(StateZone zone) {
                        if (zone != null) {
                            cityInput.setText(zone.getName());
                        }
                    }
                }));
    }

    private void restoreHistory() {
        toolbar.setBackgroundResource(android.R.color.transparent);
        setTitle("");

        // The history object is the one createQRCode saved, and each of its five keys is read back
        // into the matching field.
        JsonObject history = PreferenceUtils.getInstance(this).getToolkitCompanyCarHistory();
        if (history != null) {
            String orderNum = history.get("customId").getAsString();
            orderNumInput.setText(orderNum);

            String carNum = history.get("remark").getAsString();
            carNumInput.setText(carNum);

            String city = history.get("city").getAsString();
            cityInput.setText(city);

            String start = history.get("fromPlace").getAsString();
            startInput.setText(start);

            String end = history.get("toPlace").getAsString();
            endInput.setText(end);

        } else {
            // Location lookup runs only when there is no saved entry, so a restored city is not
            // replaced by a geocoded one.
            checkLocationPermission();
        }
    }

    private void checkLocationPermission() {

        // When permission is missing, the request either follows a rationale dialog or is made
        // directly; the outcome arrives in onRequestPermissionsResult, which starts
        // getLastLocation on a grant.
        if (!PermissionUtils.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (PermissionUtils.shouldRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionUtils.showRationale(this,
                        getString(R.string.request_location_permission),
                        getString(R.string.request_location_permission_for_auto_location),
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(RegisterCompanyCar.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        Constant.StartResult.PERMISSION_RESULT);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(RegisterCompanyCar.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        Constant.StartResult.PERMISSION_RESULT);
            }
        } else {
            getLastLocation();
        }
    }

    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // 获取位置服务
        LocationManager locationManager;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, and the network provider only when GPS has no cached fix; both may
        // return null, which lookupCityByLocation turns into an ignored error.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        lookupCityByLocation(location);
    }

    private void createQRCode() {

        JsonObject entity = new JsonObject();
        entity.addProperty("customId", orderNumInput.getText().toString());
        entity.addProperty("remark", carNumInput.getText().toString());
        entity.addProperty("city", cityInput.getText().toString());
        entity.addProperty("fromPlace", startInput.getText().toString());
        entity.addProperty("toPlace", endInput.getText().toString());

        // 保存为记录
        PreferenceUtils.getInstance(this).setToolkitCompanyCarHistory(entity);

        Intent intent = new Intent(this, CompanyCarQRCode.class);
        // CompanyCarQRCode parses this string back into a JsonObject from the same extra key.
        intent.putExtra("ENTITY", entity.toString());
        startActivity(intent);
    }

    private void updateButtonState() {
        if (TextUtils.isEmpty(orderNumInput.getText()) ||
                TextUtils.isEmpty(carNumInput.getText()) ||
                TextUtils.isEmpty(cityInput.getText()) ||
                TextUtils.isEmpty(startInput.getText()) ||
                TextUtils.isEmpty(endInput.getText())) {
            // When a field is empty and the button is already disabled, nothing is changed.
            if (!createButton.isEnabled()) {
                return;
            }

            createButton.setEnabled(false);
        } else {
            createButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every watched field passes through here, so a single check of all five fields covers any
        // edit.
        updateButtonState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because exactly one permission is requested; a denial
        // leaves the city field empty for manual entry or the picker.
        if (requestCode == Constant.StartResult.PERMISSION_RESULT && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLastLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // city picked in CityListReplace2
                case Constant.StartResult.CHOOSE_CITY:
                    if (null != data) {
                        // setText on the city field fires the text watcher, so picking a city can
                        // enable the create button.
                        String city = data.getStringExtra("simple_data");
                        cityInput.setText(city);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_qrcode:
                createQRCode();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Only the lift of a touch on the city field opens CityListReplace2 with start_type 4,
            // and returning true consumes that touch; every other touch falls through to false and
            // default handling.
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.et_toolkit_car_city:
                        Intent intent = new Intent(RegisterCompanyCar.this, CityListReplace2.class);
                        intent.putExtra("start_type", 4);
                        startActivityForResult(intent, Constant.StartResult.CHOOSE_CITY);
                        return true;
                }
        }
        return false;
    }
}
