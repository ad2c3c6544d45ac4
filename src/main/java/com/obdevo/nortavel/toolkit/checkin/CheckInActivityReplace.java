/*
 * Shows a map of the user's position, turns that position into an address, and submits either a
 * plain check-in or a check-in carrying questionnaire answers; the company's report mode picks
 * which one. onCreate picks the layout from that mode and asks for location permission; initViews
 * runs only once permission is granted. The map's location source calls activate, whose client
 * fixes flow through onLocationChanged, requestAddress and onRegeocodeSearched into showLocation,
 * which stamps lastLocateTime. A timer calls activate every 180000 ms. A submit needs a fresh
 * address, and questionnaire answers travel as JSON in the record's remark.
 */
package com.obdevo.nortavel.toolkit.checkin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.JsonElement;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.config.ReportMode;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.staff.StaffService;
import com.obdevo.nortavel.toolkit.ToolkitOption;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.GPSUtils;
import com.obdevo.nortavel.utils.PermissionUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.KeyboardLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 签到页面，根据公司配置显示签到或问卷上报
 */
public class CheckInActivityReplace extends BaseActivity
        implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        AMapLocationListener,
        LocationSource, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * The check-in button exists only in the SIGN-mode layout, so initViews looks it up only in
     * that mode and it stays null otherwise.
     */
    private TextView checkInButton;
    /**
     * Loaded in onCreate before the layout is chosen; initViews and the check-in click reload it
     * from preferences only if it is still null.
     */
    private Company currentCompany;
    private MapView mapView;
    /**
     * Assigned only in initViews. It stays null until location permission has been granted.
     */
    private AMap aMap;
    /**
     * Created lazily by activate and destroyed and set to null by deactivate. A non-null value
     * means locating is running, so activate does nothing until deactivate has cleared it.
     */
    private AMapLocationClient locationClient;
    /** The client startLocationUpdates starts for the camera; released at destroy. */
    private AMapLocationClient cameraLocationClient;
    /**
     * Added in initViews with the gps_point icon and moved by showLocation to each address that is
     * shown.
     */
    private Marker marker;
    /**
     * Latest position from a location fix or a nearby-page pick, as the location client reports
     * it; the submit paths convert it to WGS-84 when it lies inside AMap's data area.
     */
    private double latitude;
    private double longitude;
    /**
     * Reverse-geocodes the current fix; results return to onRegeocodeSearched because this
     * activity is registered as its listener in initViews.
     */
    private GeocodeSearch geocodeSearch;
    /**
     * Empty text means no address has been resolved yet; onClick checks this before opening the
     * nearby page and before either submit.
     */
    private TextView locationText;
    /**
     * POIs from the last reverse-geocode result, handed to the nearby page; null until the first
     * result arrives.
     */
    private ArrayList<PoiItem> nearbyPois = null;
    private EditText remarkEdit;
    private TextView countText;
    private TextView companyText;
    /**
     * Milliseconds of the last showLocation call. While it is still 0, now minus 0 is far above
     * 180000, so any submit before the first address is rejected.
     */
    private long lastLocateTime;
    /**
     * Reports keyboard show and hide; initViews scrolls it so the remark field stays visible above
     * the keyboard.
     */
    private KeyboardLayout keyboardLayout;
    private View scrollView;
    /**
     * Calls activate every 180000 ms on the timer's own thread; onDestroy cancels it.
     */
    private Timer refreshTimer;
    /**
     * Present only in the questionnaire layout, where it replaces the check-in button.
     */
    private Button submitButton;

    //问题选项类型
    private RadioButton firstYes, firstNo, secondHealthy, secondFever, secondCough, secondFeverAndCough, secondOther,
            thirdNoVisit, thirdFever, thirdCough, thirdFeverAndCough, thirdOther, fourthNotClosed, fourthLockdownCity, fourthFengCun, fourthNoAccess,
            fourthConditionalAccess, fifthNoOrExpiration, fifthGoingOut, fifthGovernment, fifthDiagnosis, eleventhNoTrip, eleventhTravelToWorkPlace,
            eleventhNotGoToWork, twelfthTrainPasses, twelfthTransferFlight, twelfthTerritory,
            fifteenthYes, fifteenthNo, sixteenthVacation, sixteenthInSituIsolation, sixteenthCurrentResidence, sixteenthResidenceDuringWork, sixteenthTrainTickets,
            seventeenthYes, seventeenthOverseasOfficePartyA, seventeenthDomesticOfficePartyA, seventeenthOverseasOffice, seventeenthDomesticOffice,
            nineteenthYes, nineteenthNo;

    //问题题目类型
    private TextView firstQuestion, secondQuestion, thirdQuestion, fourthQuestion, fifthQuestion, sixthQuestion, seventhQuestion, eighthQuestion,
            ninthQuestion, tenthQuestion, eleventhQuestion, twelfthQuestion, thirteenthQuestion, fourteenthQuestion,
            fifteenthQuestion, sixteenthQuestion,
            seventeenthQuestion, eighteenthQuestion, nineteenthQuestion;

    //第13题多选项
    private CheckBox thirteenthTrain, thirteenthAircraft, thirteenthAutomobile, thirteenthShip, thirteenthOther;

    //第六题-第十题、十四、十七问题选项输入框
    private EditText sixthEdit, seventhEdit, eighthEdit, ninthEdit, tenthEdit, fourteenthEdit, seventeenthEdit;

    //问题选项回答
    private String firstAnswer, secondAnswer, fourthAnswer, fifteenthAnswer;

    /**
     * Filled by collectAnswers, which only appends, so it must be cleared after a failed attempt
     * or a later press would send duplicate entries.
     */
    private List<ToolkitOption> answers = new ArrayList<>();


    /**
     * 显示定位成功
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param address   地址
     */
    private void showLocation(double latitude, double longitude, String address) {
        // Centres the map on the point at zoom 15.9, moves the marker there, shows the address and
        // stamps the time that gates submission.
        LatLng location = new LatLng(latitude, longitude);
        // Animated, unlike the instant moveCamera jump used in startLocationUpdates.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                location, 15.9f));
        marker.setPosition(location);
        locationText.setText(address);
        // Both the questionnaire submit and the plain check-in compare this stamp with the 180000
        // ms window.
        lastLocateTime = System.currentTimeMillis();
    }

    /**
     * 请求地址
     *
     * @param point 需要逆地理编码的坐标
     */
    private void requestAddress(LatLonPoint point) {
        // Radius 300 around the point. Inside AMap's data area the point is sent as AMap (GCJ-02)
        // coordinates, elsewhere as GPS coordinates, the same test the submit paths use for
        // conversion.
        RegeocodeQuery query = new RegeocodeQuery(point, 300, CoordinateConverter
                .isAMapDataAvailable(point.getLatitude(), point.getLongitude()) ?
                GeocodeSearch.AMAP : GeocodeSearch.GPS);
        // Asynchronous: nothing comes back here, and the address arrives later in
        // onRegeocodeSearched.
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {
        // Both location permissions are checked together; if either is missing the whole request
        // path runs.
        if (!PermissionUtils.isGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // When the system says to explain first, the request is sent only from the positive
            // button of the explanation dialog; the other button gets a null listener.
            if (PermissionUtils.shouldRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionUtils.showRationale(this, getString(R.string.request_location_permission),
                        getString(R.string.request_location_permission_for_auto_location),
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CheckInActivityReplace.this, new String[]{
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION}, Constant.StartResult.PERMISSION_RESULT);
                            }
                        });
            } else {
                // No explanation needed: ask at once. The answer arrives in
                // onRequestPermissionsResult under PERMISSION_RESULT.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, Constant.StartResult.PERMISSION_RESULT);
            }

            // Returning here leaves the views, the map handle and the geocoder unset until the
            // grant arrives and initViews runs from the permission result.
            return;
        }

        // Permission already held: set up views and start the map's location source right away.
        initViews();
    }

    /**
     * 设置状态栏
     */
    @SuppressLint("InlinedApi")
    private void setupStatusBar() {
        // On 4.4 and above the status bar is made translucent by changing the window attributes
        // object in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // On the Lollipop branch this in-place change is not passed back through
            // setAttributes; only the Xiaomi/Redmi 4.4 branch reapplies it.
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lollipop and above also paint the status bar dark grey, RGB 33,33,33.
                getWindow().setStatusBarColor(Color.rgb(33, 33, 33));
            } else if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "redmi".equalsIgnoreCase(Build.MANUFACTURER)) {
                //小米/红米 android 4.4 下重新设置窗口属性
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                getWindow().setAttributes(layoutParams);
            }
        }
    }

    /**
     * 获取定位信息
     */
    private void startLocationUpdates() {
        // Starts a second location client whose only job is to centre the camera on the first good
        // fix. It does not touch latitude, longitude or the address; those come through activate
        // and onLocationChanged.
        try {
            AMapLocationClient client = new AMapLocationClient(getApplicationContext());
            // Kept in a field so onDestroy can stop and destroy it; nothing else refers to it.
            cameraLocationClient = client;
            client.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    // A null fix or a non-zero error code only produces a log line, so the camera
                    // stays where it was.
                    if (amapLocation != null) {
                        if (amapLocation.getErrorCode() == 0) {
                            Log.i("AMapLocationClient", "aMapLocation:" + amapLocation.getPoiName() + " " + amapLocation.getLongitude() + " " + amapLocation.getLatitude());
                            // Zoom 15 with tilt 0 and bearing 0, a jump without animation, before
                            // showLocation later animates to zoom 15.9.
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                                    new CameraPosition(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 15, 0, 0));
                            aMap.moveCamera(cameraUpdate);
                            // 初始化控制定位显示界面
                            LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                            MarkerOptions option = new MarkerOptions().position(latLng).anchor(0.5f, 1).visible(true).draggable(false).zIndex(0.0f);
                            //定位图标
                            BitmapDescriptor descriptor = BitmapDescriptorFactory
                                    .fromResource(R.drawable.gps_point);
                            // Location type 1 is applied to the map's my-location layer when the
                            // first good fix arrives.
                            MyLocationStyle myLocationStyle = new MyLocationStyle();
                            //表示定位一次,且将视角移动到地图中心点
                            myLocationStyle.myLocationType(1);
                            mapView.getMap().setMyLocationStyle(myLocationStyle);
                            //设置其背景图
                            myLocationStyle.myLocationIcon(descriptor);
                        } else {
                            Log.i("AMapLocationClient", "location Error, ErrCode:"
                                    + amapLocation.getErrorCode() + ", errInfo:"
                                    + amapLocation.getErrorInfo());
                        }
                    }
                }

            });
            // A new client has not started yet, so this check lets start run once.
            if (!client.isStarted()) {
                client.startLocation();
            }
        } catch (Exception e) {
            // Creation or start errors are only logged; the page still works, and the camera
            // simply is not centred by this path.
            Log.e("AMapLocationClient", "Error: " + e.getMessage());
        }
    }

    /**
     * 收集问卷答案，必答题为第1、2、4、5、11、15题，未填时提示并返回false
     */
    private boolean collectAnswers() {
        // Walks questions 1 to 19 in order and appends one ToolkitOption per answered question.
        // Index is the question number, name is the question text with lettered option texts, and
        // title is the chosen letter(s) or typed text. It stops at the first unanswered required
        // question, leaving entries already appended in answers, which the caller clears. Example:
        // answering 1 to 3 but not 4 leaves three entries and returns false.
        String toastContent = "";
        // Question 1 counts as answered when either button is checked.
        if (firstYes.isChecked() || firstNo.isChecked()) {
            ToolkitOption o1 = new ToolkitOption();
            o1.setIndex(1);
            // The name runs the question text straight into each labelled option, e.g. question
            // text, then "A." plus the yes text, then "B." plus the no text, with no separators.
            o1.setName(firstQuestion.getText().toString() + "A." + firstYes.getText() + "B." + firstNo.getText());
            // The answers for questions 1, 2, 4 and 15 are matched against button text that
            // onCheckedChanged stored, which is why only groups 1, 2, 4 and 15 register that
            // listener in initViews. A new question that relies on stored text must register its
            // group too. Any text other than the first option's maps to "B". The letter is not
            // written back into the stored text, so a second submit still reads the chosen option.
            o1.setTitle((firstAnswer.equals(firstYes.getText())) ? "A" : "B");
            answers.add(o1);
        } else {
            // Unanswered required question: the message naming it is passed to c.a and the method
            // returns false at once, so later questions are not read.
            toastContent = "你有未填选项，请填写必答题第1题";
            com.coder.zzq.smartshow.a.c.a(toastContent);
            return false;
        }

        // Question 2 is required; its letter comes from the text stored by onCheckedChanged.
        if (secondHealthy.isChecked() || secondFever.isChecked() || secondCough.isChecked() ||
                secondFeverAndCough.isChecked() || secondOther.isChecked()) {
            ToolkitOption o2 = new ToolkitOption();
            o2.setIndex(2);
            o2.setName(secondQuestion.getText().toString() + "A." + secondHealthy.getText() + "B." + secondFever.getText()
                    + "C." + secondCough.getText() + "D." + secondFeverAndCough.getText() + "E." + secondOther.getText());
            // The stored text is compared with each option in order A to D; anything else,
            // including the fifth option, becomes "E".
            o2.setTitle(secondAnswer.equals(secondHealthy.getText()) ? "A" : secondAnswer.equals(secondFever.getText()) ? "B"
                    : secondAnswer.equals(secondCough.getText()) ? "C" : secondAnswer.equals(secondFeverAndCough.getText()) ? "D" : "E");
            answers.add(o2);
        } else {
            toastContent = "你有未填选项，请填写必答题第2题";
            com.coder.zzq.smartshow.a.c.a(toastContent);
            return false;
        }

        // Question 3 is optional. Its group has no change listener, so the letter is read from
        // isChecked instead of stored text.
        if (thirdNoVisit.isChecked() || thirdFever.isChecked() || thirdCough.isChecked()
                || thirdFeverAndCough.isChecked() || thirdOther.isChecked()) {
            ToolkitOption o3 = new ToolkitOption();
            o3.setIndex(3);
            o3.setName(thirdQuestion.getText().toString() + "A." + thirdNoVisit.getText() + "B." + thirdFever.getText()
                    + "C." + thirdCough.getText() + "D." + thirdFeverAndCough.getText() + "E." + thirdOther.getText());
            // The first checked button in A to E order decides the letter.
            o3.setTitle(thirdNoVisit.isChecked() ? "A" : thirdFever.isChecked() ? "B" : thirdCough.isChecked() ? "C" : thirdFeverAndCough.isChecked() ? "D" : "E");
            answers.add(o3);
        }

        // Question 4 is required and resolved through stored text, the same way as question 2.
        if (fourthNotClosed.isChecked() || fourthLockdownCity.isChecked() || fourthFengCun.isChecked()
                || fourthNoAccess.isChecked() || fourthConditionalAccess.isChecked()) {
            ToolkitOption o4 = new ToolkitOption();
            o4.setIndex(4);
            o4.setName(fourthQuestion.getText().toString() + "A." + fourthNotClosed.getText() + "B." + fourthLockdownCity.getText()
                    + "C." + fourthFengCun.getText() + "D." + fourthNoAccess.getText() + "E." + fourthConditionalAccess.getText());
            o4.setTitle(fourthAnswer.equals(fourthNotClosed.getText()) ? "A" : fourthAnswer.equals(fourthLockdownCity.getText()) ? "B" : fourthAnswer.equals(fourthFengCun.getText()) ? "C" : fourthAnswer.equals(fourthNoAccess.getText()) ? "D" : "E");
            answers.add(o4);
        } else {
            toastContent = "你有未填选项，请填写必答题第4题";
            com.coder.zzq.smartshow.a.c.a(toastContent);
            return false;
        }

        // Question 5 is required but read with isChecked; only four options, so "D" is the
        // fallback.
        if (fifthNoOrExpiration.isChecked() || fifthGoingOut.isChecked() || fifthGovernment.isChecked() || fifthDiagnosis.isChecked()) {
            ToolkitOption o5 = new ToolkitOption();
            o5.setIndex(5);
            o5.setName(fifthQuestion.getText().toString() + "A." + fifthNoOrExpiration.getText() + "B." + fifthGoingOut.getText()
                    + "C." + fifthGovernment.getText() + "D." + fifthDiagnosis.getText());
            o5.setTitle(fifthNoOrExpiration.isChecked() ? "A" : fifthGoingOut.isChecked() ? "B" : fifthGovernment.isChecked() ? "C" : "D");
            answers.add(o5);
        } else {
            toastContent = "你有未填选项，请填写必答题第5题";
            com.coder.zzq.smartshow.a.c.a(toastContent);
            return false;
        }

        //第六到十题为选填，输入框不为空时才记录

        if ((sixthEdit.getText().toString() != null) && !sixthEdit.getText().toString().equals("")) {
            ToolkitOption o6 = new ToolkitOption();
            o6.setIndex(6);
            o6.setName(sixthQuestion.getText().toString());
            o6.setTitle(sixthEdit.getText().toString());
            answers.add(o6);
        }

        // Question 7: optional free text, same rule as question 6.
        if ((seventhEdit.getText().toString() != null) && !seventhEdit.getText().toString().equals("")) {
            ToolkitOption o7 = new ToolkitOption();
            o7.setIndex(7);
            o7.setName(seventhQuestion.getText().toString());
            o7.setTitle(seventhEdit.getText().toString());
            answers.add(o7);
        }

        // Question 8: optional free text, same rule.
        if ((eighthEdit.getText().toString() != null) && !eighthEdit.getText().toString().equals("")) {
            ToolkitOption o8 = new ToolkitOption();
            o8.setIndex(8);
            o8.setName(eighthQuestion.getText().toString());
            o8.setTitle(eighthEdit.getText().toString());
            answers.add(o8);
        }

        // Question 9: optional free text, same rule.
        if ((ninthEdit.getText().toString() != null) && !ninthEdit.getText().toString().equals("")) {
            ToolkitOption o9 = new ToolkitOption();
            o9.setIndex(9);
            o9.setName(ninthQuestion.getText().toString());
            o9.setTitle(ninthEdit.getText().toString());
            answers.add(o9);
        }

        // Question 10: optional free text, same rule.
        if ((tenthEdit.getText().toString() != null) && !tenthEdit.getText().toString().equals("")) {
            ToolkitOption o10 = new ToolkitOption();
            o10.setIndex(10);
            o10.setName(tenthQuestion.getText().toString());
            o10.setTitle(tenthEdit.getText().toString());
            answers.add(o10);
        }

        // Question 11 is required, read with isChecked, and "C" is the fallback letter.
        if (eleventhNoTrip.isChecked() || eleventhTravelToWorkPlace.isChecked() || eleventhNotGoToWork.isChecked()) {
            ToolkitOption o11 = new ToolkitOption();
            o11.setIndex(11);
            o11.setName(eleventhQuestion.getText().toString() + "A." + eleventhNoTrip.getText() + "B." + eleventhTravelToWorkPlace.getText()
                    + "C." + eleventhNotGoToWork.getText());
            o11.setTitle(eleventhNoTrip.isChecked() ? "A" : eleventhTravelToWorkPlace.isChecked() ? "B" : "C");
            answers.add(o11);
        } else {
            toastContent = "你有未填选项，请填写必答题第11题";
            com.coder.zzq.smartshow.a.c.a(toastContent);
            return false;
        }

        // 第12题选填
        if (twelfthTrainPasses.isChecked() || twelfthTransferFlight.isChecked() || twelfthTerritory.isChecked()) {
            // Question 12 is optional; the first checked button of A to C gives the letter, and
            // nothing is added when none is checked.
            ToolkitOption o12 = new ToolkitOption();
            o12.setIndex(12);
            o12.setName(twelfthQuestion.getText().toString() + "A." + twelfthTrainPasses.getText() + "B." + twelfthTransferFlight.getText()
                    + "C." + twelfthTerritory.getText());
            o12.setTitle(twelfthTrainPasses.isChecked() ? "A" : twelfthTransferFlight.isChecked() ? "B" : "C");
            answers.add(o12);
        }

        // 第13题多选，选填
        StringBuilder selectedItems = null;
        // Question 13 is optional multi-choice: every checked box adds its letter.
        if (thirteenthTrain.isChecked() || thirteenthAircraft.isChecked() || thirteenthAutomobile.isChecked() ||
                thirteenthShip.isChecked() || thirteenthOther.isChecked()) {
            ToolkitOption o13 = new ToolkitOption();
            o13.setIndex(13);
            o13.setName(thirteenthQuestion.getText().toString() + "A." + thirteenthTrain.getText() + "B." + thirteenthAircraft.getText()
                    + "C." + thirteenthAutomobile.getText() + "D." + thirteenthShip.getText() + "E." + thirteenthOther.getText());
            // Letters are appended in fixed A to E order whatever the click order. Example: train
            // and ship checked gives "AD".
            selectedItems = new StringBuilder();
            if (thirteenthTrain.isChecked()) {
                selectedItems.append("A");
            }
            if (thirteenthAircraft.isChecked()) {
                selectedItems.append("B");
            }
            if (thirteenthAutomobile.isChecked()) {
                selectedItems.append("C");
            }
            if (thirteenthShip.isChecked()) {
                selectedItems.append("D");
            }
            if (thirteenthOther.isChecked()) {
                selectedItems.append("E");
            }

            o13.setTitle(selectedItems.toString());
            answers.add(o13);
        }

        // Question 14 is optional free text with the same empty-text rule as questions 6 to 10.
        if (fourteenthEdit.getText().toString() != null && !fourteenthEdit.getText().toString().equals("")) {
            ToolkitOption o14 = new ToolkitOption();
            o14.setIndex(14);
            o14.setName(fourteenthQuestion.getText().toString());
            o14.setTitle(fourteenthEdit.getText().toString());
            answers.add(o14);
        }

        // Question 15 is required and matched against stored text; anything but the first option's
        // text maps to "B".
        if (fifteenthYes.isChecked() || fifteenthNo.isChecked()) {
            ToolkitOption o15 = new ToolkitOption();
            o15.setIndex(15);
            o15.setName(fifteenthQuestion.getText().toString() + "A." + fifteenthYes.getText() + "B." + fifteenthNo.getText());
            o15.setTitle(fifteenthAnswer.equals(fifteenthYes.getText()) ? "A" : "B");
            answers.add(o15);

        } else {
            toastContent = "你有未填选项，请填写必答题第15题";
            com.coder.zzq.smartshow.a.c.a(toastContent);
            return false;
        }

        // Question 16 is optional; the first checked of A to E gives the letter.
        if (sixteenthVacation.isChecked() || sixteenthInSituIsolation.isChecked() || sixteenthCurrentResidence.isChecked()
                || sixteenthResidenceDuringWork.isChecked() || sixteenthTrainTickets.isChecked()) {
            ToolkitOption o16 = new ToolkitOption();
            o16.setIndex(16);
            o16.setName(sixteenthQuestion.getText().toString() + "A." + sixteenthVacation.getText() + "B." + sixteenthInSituIsolation.getText()
                    + "C." + sixteenthCurrentResidence.getText() + "D." + sixteenthResidenceDuringWork.getText() + "E." + sixteenthTrainTickets.getText());
            o16.setTitle(sixteenthVacation.isChecked() ? "A" : sixteenthInSituIsolation.isChecked() ? "B" : sixteenthCurrentResidence.isChecked() ? "C" : sixteenthResidenceDuringWork.isChecked() ? "D" : "E");
            answers.add(o16);
        }


        // 第17题选填
        if ((seventeenthEdit.getText().toString() != null) && !seventeenthEdit.getText().toString().equals("")) {
            // Question 17 is the free-text field behind seventeenthEdit.
            ToolkitOption o17 = new ToolkitOption();
            o17.setIndex(17);
            o17.setName(seventeenthQuestion.getText().toString());
            o17.setTitle(seventeenthEdit.getText().toString());
            answers.add(o17);
        }

        // Entry 18 takes its question text from eighteenthQuestion and its options from the
        // seventeenth-named buttons, which initViews binds under the seventeenth_* ids.
        if (seventeenthYes.isChecked() || seventeenthOverseasOfficePartyA.isChecked() || seventeenthDomesticOfficePartyA.isChecked()
                || seventeenthOverseasOffice.isChecked() || seventeenthDomesticOffice.isChecked()) {
            ToolkitOption o18 = new ToolkitOption();
            o18.setIndex(18);
            o18.setName(eighteenthQuestion.getText().toString() + "A." + seventeenthYes.getText() + "B." + seventeenthOverseasOfficePartyA.getText()
                    + "C." + seventeenthDomesticOfficePartyA.getText() + "D." + seventeenthOverseasOffice.getText() + "E." + seventeenthDomesticOffice.getText());
            o18.setTitle(seventeenthYes.isChecked() ? "A" : seventeenthOverseasOfficePartyA.isChecked() ? "B" : seventeenthDomesticOfficePartyA.isChecked() ? "C" : seventeenthOverseasOffice.isChecked() ? "D" : "E");
            answers.add(o18);
        }

        // Question 19 is optional, read with isChecked, so no stored text is involved.
        if (nineteenthYes.isChecked() || nineteenthNo.isChecked()) {
            ToolkitOption o19 = new ToolkitOption();
            o19.setIndex(19);
            o19.setName(nineteenthQuestion.getText().toString() + "A." + nineteenthYes.getText() + "B." + nineteenthNo.getText());
            o19.setTitle(nineteenthYes.isChecked() ? "A" : "B");
            answers.add(o19);
        }
        // Reached only when all six required questions (1, 2, 4, 5, 11, 15) are answered. With
        // only those answered, answers gains exactly six entries; each optional answer adds one
        // more.
        return true;
    }


    /**
     * 初始化页面View
     */
    public void initViews() {

        // Normally already set by onCreate; reloading covers a null field before the mode check
        // below dereferences it.
        if (currentCompany == null) {
            currentCompany = PreferenceUtils.getInstance(this).getCurrentCompany();
        }

        // SIGN mode wires only the check-in button, and all questionnaire fields stay null.
        // collectAnswers is reached only from btn_submission, which is wired only in the other
        // branch.
        if (currentCompany.getCompanyBasicConfig().getLocalReportMode() == ReportMode.SIGN){
            checkInButton = (TextView) findViewById(R.id.btn_check_in);
            checkInButton.setOnClickListener(this);
        }else {
            // Questionnaire mode: the submit button and every question view are bound here, and
            // the answers are later read only from these fields.
            submitButton = (Button) findViewById(R.id.btn_submission);
            submitButton.setOnClickListener(this);

            //批量查找需要用到的Id
            // 第一题
            firstQuestion = (TextView) findViewById(R.id.first_question);
            RadioGroup g1 = (RadioGroup) findViewById(R.id.first_group);
            g1.setOnCheckedChangeListener(this);
            firstYes = (RadioButton) findViewById(R.id.first_yes);
            firstNo = (RadioButton) findViewById(R.id.first_no);

            // 第二题
            secondQuestion = (TextView) findViewById(R.id.second_question);
            RadioGroup g2 = (RadioGroup) findViewById(R.id.second_group);
            g2.setOnCheckedChangeListener(this);
            secondHealthy = (RadioButton) findViewById(R.id.second_healthy);
            secondFever = (RadioButton) findViewById(R.id.second_fever);
            secondCough = (RadioButton) findViewById(R.id.second_cough);
            secondFeverAndCough = (RadioButton) findViewById(R.id.second_fever_and_cough);
            secondOther = (RadioButton) findViewById(R.id.second_other);
            // 第三题
            thirdQuestion = (TextView) findViewById(R.id.third_question);
            thirdNoVisit = (RadioButton) findViewById(R.id.third_no_visit);
            thirdFever = (RadioButton) findViewById(R.id.third_fever);
            thirdCough = (RadioButton) findViewById(R.id.third_cough);
            thirdFeverAndCough = (RadioButton) findViewById(R.id.third_fever_and_cough);
            thirdOther = (RadioButton) findViewById(R.id.third_other);
            //第四题
            fourthQuestion = (TextView) findViewById(R.id.fourth_question);
            RadioGroup g4 = (RadioGroup) findViewById(R.id.fourth_group);
            g4.setOnCheckedChangeListener(this);
            fourthNotClosed = (RadioButton) findViewById(R.id.fourth_not_closed);
            fourthLockdownCity = (RadioButton) findViewById(R.id.fourth_lockdown_city);
            fourthFengCun = (RadioButton) findViewById(R.id.fourth_feng_cun);
            fourthNoAccess = (RadioButton) findViewById(R.id.fourth_no_access);
            fourthConditionalAccess = (RadioButton) findViewById(R.id.fourth_conditional_access);
            // 第五题
            fifthQuestion = (TextView) findViewById(R.id.fifth_question);
            fifthNoOrExpiration = (RadioButton) findViewById(R.id.fifth_no_or_expiration);
            fifthGoingOut = (RadioButton) findViewById(R.id.fifth_going_out_or_returning_home);
            fifthGovernment = (RadioButton) findViewById(R.id.fifth_government_or_medical);
            fifthDiagnosis = (RadioButton) findViewById(R.id.fifth_diagnosis);
            //第六题
            sixthQuestion = (TextView) findViewById(R.id.sixth_question);
            sixthEdit = (EditText) findViewById(R.id.sixth_edit);
            // 第七题
            seventhQuestion = (TextView) findViewById(R.id.seventh_question);
            seventhEdit = (EditText) findViewById(R.id.seventh_edit);
            // 第八题
            eighthQuestion = (TextView) findViewById(R.id.eighth_question);
            eighthEdit = (EditText) findViewById(R.id.eighth_edit);
            // 第九题
            ninthQuestion = (TextView) findViewById(R.id.ninth_question);
            ninthEdit = (EditText) findViewById(R.id.ninth_edit);
            // 第十题
            tenthQuestion = (TextView) findViewById(R.id.tenth_question);
            tenthEdit = (EditText) findViewById(R.id.tenth_edit);
            // 第十一题
            eleventhQuestion = (TextView) findViewById(R.id.eleventh_question);
            eleventhNoTrip = (RadioButton) findViewById(R.id.eleventh_no_trip);
            eleventhTravelToWorkPlace = (RadioButton) findViewById(R.id.eleventh_travel_to_work_place);
            eleventhNotGoToWork = (RadioButton) findViewById(R.id.eleventh_not_go_to_work_or_residence);
            // 第十二题
            twelfthQuestion = (TextView) findViewById(R.id.twelfth_question);
            twelfthTrainPasses = (RadioButton) findViewById(R.id.twelfth_train_passes);
            twelfthTransferFlight = (RadioButton) findViewById(R.id.twelfth_transfer_flight);
            twelfthTerritory = (RadioButton) findViewById(R.id.twelfth_territory);
            // 第十三题
            thirteenthQuestion = (TextView) findViewById(R.id.thirteenth_question);
            thirteenthTrain = (CheckBox) findViewById(R.id.thirteenth_train);
            thirteenthAircraft = (CheckBox) findViewById(R.id.thirteenth_aircraft);
            thirteenthAutomobile = (CheckBox) findViewById(R.id.thirteenth_automobile);
            thirteenthShip = (CheckBox) findViewById(R.id.thirteenth_ship);
            thirteenthOther = (CheckBox) findViewById(R.id.thirteenth_other);
            // 第十四题
            fourteenthQuestion = (TextView) findViewById(R.id.fourteenth_question);
            fourteenthEdit = (EditText) findViewById(R.id.fourteenth_edit);
            // 第十五题
            fifteenthQuestion = (TextView) findViewById(R.id.fifteenth_question);
            RadioGroup g15 = (RadioGroup) findViewById(R.id.fifteenth_group);
            g15.setOnCheckedChangeListener(this);
            fifteenthYes = (RadioButton) findViewById(R.id.fifteenth_yes);
            fifteenthNo = (RadioButton) findViewById(R.id.fifteenth_no);
            // 第十六题
            sixteenthQuestion = (TextView) findViewById(R.id.sixteenth_question);
            sixteenthVacation = (RadioButton) findViewById(R.id.sixteenth_vacation);
            sixteenthInSituIsolation = (RadioButton) findViewById(R.id.sixteenth_in_situ_isolation);
            sixteenthCurrentResidence = (RadioButton) findViewById(R.id.sixteenth_current_residence);
            sixteenthResidenceDuringWork = (RadioButton) findViewById(R.id.sixteenth_residence_during_work);
            sixteenthTrainTickets = (RadioButton) findViewById(R.id.sixteenth_train_tickets);
            // 第十七题
            seventeenthQuestion = (TextView) findViewById(R.id.seventeenth_question);
            seventeenthEdit = (EditText) findViewById(R.id.seventeenth_edit);
            // 第十八题
            eighteenthQuestion = (TextView) findViewById(R.id.eighteenth_question);
            seventeenthYes = (RadioButton) findViewById(R.id.seventeenth_yes);
            seventeenthOverseasOfficePartyA = (RadioButton) findViewById(R.id.seventeenth_overseas_office_party_a);
            seventeenthDomesticOfficePartyA = (RadioButton) findViewById(R.id.seventeenth_domestic_office_party_a);
            seventeenthOverseasOffice = (RadioButton) findViewById(R.id.seventeenth_overseas_office);
            seventeenthDomesticOffice = (RadioButton) findViewById(R.id.seventeenth_domestic_office);
            //第十九题
            nineteenthQuestion = (TextView) findViewById(R.id.nineteenth_question);
            nineteenthYes = (RadioButton) findViewById(R.id.nineteenth_yes);
            nineteenthNo = (RadioButton) findViewById(R.id.nineteenth_no);
        }



        //备注输入框
        remarkEdit = (EditText) findViewById(R.id.et_check_in);
        // From here on, views are bound in both modes, so both layouts must contain these ids.
        countText = (TextView) findViewById(R.id.tv_check_in_count);
        companyText = (TextView) findViewById(R.id.tv_check_in_company);
        keyboardLayout = (KeyboardLayout) findViewById(R.id.layout_check_in);
        //显示地点文本
        locationText = (TextView) findViewById(R.id.tv_check_in_location);
        scrollView = findViewById(R.id.sv);
        View nearbyPosition = findViewById(R.id.layout_check_in_report);
        // Opens the nearby-place picker; onClick refuses while no address is shown.
        nearbyPosition.setOnClickListener(this);
        View reset = findViewById(R.id.tv_check_in_reset);
        // Reset restarts locating through activate(null), which has effect only when no client is
        // running.
        reset.setOnClickListener(this);
        View history = findViewById(R.id.tv_check_in_history);
        history.setOnClickListener(this);
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows typed length over 45, e.g. 12 characters gives "12/45"; this code only
                // displays the count and does not limit input.
                int count = TextUtils.isEmpty(s) ? 0 : s.length();
                countText.setText(count + "/45");
            }
        });
        keyboardLayout.setKeyboardListener(new KeyboardLayout.KeyboardLayoutListener() {
            @Override
            public void onKeyboardStateChanged(boolean isActive, final int keyboardHeight) {
                // Scroll needed so the keyboard does not cover content: keyboard height minus the
                // scroll view's height minus the map height, floored at 0. Example: keyboard 800,
                // bottom 1800, Y 600, map 700 gives 800 − (1200 − 700) = 300 pixels.
                final int rest = (int) Math.max(0, keyboardHeight - ((scrollView.getBottom() - scrollView.getY()) - mapView.getHeight()));
                Log.v("TAG", "isActive = " + isActive + " & keyboardHeight = " + keyboardHeight + " && " + scrollView.getY() + " && " + scrollView.getBottom() + " && height = " + mapView.getHeight() + " && rest = " + rest);
                // The counter is visible only while the keyboard is up.
                countText.setVisibility(isActive ? View.VISIBLE : View.GONE);
                // The scroll is applied 100 ms after the callback, using rest as computed at
                // callback time; a hidden keyboard usually yields 0 and scrolls back.
                keyboardLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyboardLayout.scrollTo(0, rest);
                    }
                }, 100);
            }
        });
        // Reads the company name fresh from preferences rather than from currentCompany.
        companyText.setText("当前公司：" + PreferenceUtils.getInstance(this).getCurrentCompany().getCompanyName());
        // The map handle exists only after this point; the camera path in startLocationUpdates
        // uses it when its fix arrives.
        aMap = mapView.getMap();
        //关闭缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // Registering this activity as the location source makes the map call activate and
        // deactivate, which is how the main location client starts.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setLogoPosition(2);
        // Turning on the my-location layer makes the map ask its source for locations, leading to
        // activate.
        aMap.setMyLocationEnabled(true);
        marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
                .fromResource(R.drawable.gps_point)).draggable(false));

        // If the geocoder cannot be created the error is only logged and geocodeSearch stays null.
        try {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            Log.e("GeocodeSearch", "Error: " + e.getMessage());
        }
    }

    /**
     * Only reverse geocoding is requested, so forward-geocode results need no handling.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A good fix only updates the stored position and asks for its address; the map, marker
        // and timestamp change later, when the address arrives.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                requestAddress(new LatLonPoint(latitude, longitude));
            } else {
                // Failed fixes leave the previous position and address in place.
                Log.v("TAG", "locate failed " + aMapLocation.getErrorCode() + " -+ " + aMapLocation.getErrorInfo());
            }
        }

    }

    /**
     * The listener argument is ignored, so calls with null from the timer and reset behave like
     * the map's own call. A client is built only when none exists; otherwise the call does
     * nothing.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        try {
            if (locationClient == null) {
                // High-accuracy mode with addresses requested; fixes come to this activity's
                // onLocationChanged.
                locationClient = new AMapLocationClient(this);
                locationClient.setLocationListener(this);
                AMapLocationClientOption option = new AMapLocationClientOption();
                // 设置定位模式为Hight_Accuracy（高精度）模式
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setNeedAddress(true);
                // The client was just created, so this check lets start run once.
                if (!locationClient.isStarted()) {
                    locationClient.setLocationOption(option);
                    locationClient.startLocation();
                }
            }
        } catch (Exception e) {
            // Creation errors are only logged, and locationClient may be left set without having
            // started.
            Log.e("AMapLocationClient", "Error: " + e.getMessage());
        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client, then nulls it so the next activate builds a fresh one.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 从设置页返回
            case Constant.StartResult.PERMISSION_SETTING_RESULT:
                if (PermissionUtils.isGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    initViews();
                } else {
                    com.coder.zzq.smartshow.a.c.a("没有定位权限，请授予权限后再使用");
                    finish();
                }
                break;
            // A place picked on the nearby page replaces the located position. Because
            // showLocation stamps lastLocateTime, the pick opens a new 180000 ms submit window.
            case Constant.StartResult.NEARBY:
                if (resultCode == RESULT_OK) {
                    // The picked POI comes back under the same "delivery_entity" key used to send
                    // the list.
                    PoiItem item = data.getParcelableExtra("delivery_entity");
                    latitude = item.getLatLonPoint().getLatitude();
                    longitude = item.getLatLonPoint().getLongitude();
                    // The shown address is the POI snippet followed by its title with no
                    // separator.
                    showLocation(latitude, longitude, item.getSnippet() + item.getTitle());
                    // Stopping the client keeps later fixes from replacing the pick through
                    // onLocationChanged, until the timer or reset starts a new client.
                    deactivate();
                }
                break;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the text of the newly checked option for questions 1, 2, 4 and 15. A cleared
        // group reports -1, which matches no case, so the previous text stays.
        switch (checkedId) {
            case R.id.first_yes:
                firstAnswer = firstYes.getText().toString();
                break;
            case R.id.first_no:
                firstAnswer = firstNo.getText().toString();
                break;
            case R.id.second_healthy:
                secondAnswer = secondHealthy.getText().toString();
                break;
            case R.id.second_fever:
                secondAnswer = secondFever.getText().toString();
                break;
            case R.id.second_cough:
                secondAnswer = secondCough.getText().toString();
                break;
            case R.id.second_fever_and_cough:
                secondAnswer = secondFeverAndCough.getText().toString();
                break;
            case R.id.second_other:
                secondAnswer = secondOther.getText().toString();
                break;
            case R.id.fourth_not_closed:
                fourthAnswer = fourthNotClosed.getText().toString();
                break;
            case R.id.fourth_lockdown_city:
                fourthAnswer = fourthLockdownCity.getText().toString();
                break;
            case R.id.fourth_feng_cun:
                fourthAnswer = fourthFengCun.getText().toString();
                break;
            case R.id.fourth_no_access:
                fourthAnswer = fourthNoAccess.getText().toString();
                break;
            case R.id.fourth_conditional_access:
                fourthAnswer = fourthConditionalAccess.getText().toString();
                break;
            case R.id.fifteenth_yes:
                fifteenthAnswer = fifteenthYes.getText().toString();
                break;
            case R.id.fifteenth_no:
                fifteenthAnswer = fifteenthNo.getText().toString();
                break;

        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that come too soon after the last one are dropped before any branch runs.
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_check_in_report:
                // Without a shown address there may be no POI list for the nearby page yet.
                if (TextUtils.isEmpty(locationText.getText().toString())) {
                    com.coder.zzq.smartshow.a.c.a("定位未完成，请稍等");
                    return;
                }
                Intent toNearby = new Intent(this, CheckInNearbyActivity.class);
                // Sends the POIs from the last reverse geocode; this may be null if no result has
                // arrived.
                toNearby.putExtra("delivery_entity", nearbyPois);
                startActivityForResult(toNearby, Constant.StartResult.NEARBY);
                break;
            case R.id.btn_submission:
                if (!collectAnswers()) {// 没有选中全部必答选项的话，所有答案则被清空
                    answers.clear();
                } else {
                    // A submission needs an address shown within the last 180 * 1000 = 180000 ms
                    // (3 minutes). lastLocateTime is set only in showLocation, after a
                    // reverse-geocode result or a pick from the nearby page, never on a raw fix. A
                    // run of failed geocodes therefore blocks submission.
                    // A press stopped here empties the collected answers too, as an unanswered
                    // question does above, so the next press does not send them twice.
                    if (System.currentTimeMillis() - lastLocateTime > 180 * 1000) {
                        answers.clear();
                        com.coder.zzq.smartshow.a.c.a("正在刷新定位，请稍后签到");
                        return;
                    }
                    // The address shown on screen becomes the record's location name.
                    final String address = locationText.getText().toString();
                    if (TextUtils.isEmpty(address)) {
                        answers.clear();
                        com.coder.zzq.smartshow.a.c.a("定位未完成，请稍等");
                        return;
                    }
                    // The record is built from the stored company, coordinates, address and staff,
                    // mirroring the plain check-in path below.
                    final CheckInRecord record = new CheckInRecord();
                    Company company = PreferenceUtils.getInstance(this).getCurrentCompany();
                    record.setCompanyId(company.getCompanyId());
                    // Positions inside AMap's data area are treated as GCJ-02 and converted to
                    // WGS-84; gps[0] is latitude and gps[1] longitude. Positions outside are sent
                    // unchanged.
                    if (CoordinateConverter.isAMapDataAvailable(latitude, longitude)) {
                        double[] gps = GPSUtils.gcj02_To_Gps84(latitude, longitude);
                        record.setLat(gps[0]);
                        record.setLng(gps[1]);
                    } else {
                        record.setLat(latitude);
                        record.setLng(longitude);
                    }
                    record.setLocationName(address);
                    String content = remarkEdit.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        record.setRemark(content);
                    }
                    // The staff id comes from the company's current staff entry.
                    record.setStaffId(company.getStaff().getStaffId());
                    // 将答案以JSON写入备注字段
                    record.setRemark(JSONArray.parseArray(JSON.toJSONString(answers)).toJSONString());

                    // The request runs on the IO scheduler and its result is handled on the main
                    // thread; the subscription joins the activity's subscriptions.
                    subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(StaffService.class).checkIn(record)
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new NetHandleSubscriber(actionHandler, CheckInActivityReplace.this) {
                                @Override
                                protected void onSuccess(@Nullable JsonElement data) {
                                    com.coder.zzq.smartshow.a.c.a("提交成功");
                                    finish();
                                }

                                @Override
                                protected void onFatalError(int code, String message, JsonElement data, String show) {
                                    super.onFatalError(code, message, data, show);
                                    // Appending "" turns a null message into the text "null"
                                    // rather than passing null on.
                                    com.coder.zzq.smartshow.a.c.a(message + "");
                                    // Clearing lets the next press rebuild the list from the
                                    // current selections without duplicates.
                                    answers.clear();
                                }
                            }));
                }
                break;

            case R.id.tv_check_in_reset:
                // Restarts locating only if no location client is running at the moment.
                activate(null);
                break;
            case R.id.tv_check_in_history:
                startActivity(new Intent(this, CheckInHistoryActivity.class));
                break;
            case R.id.btn_check_in:
                // Same 180000 ms freshness rule as the questionnaire submit, but there are no
                // answers to clear.
                if (System.currentTimeMillis() - lastLocateTime > 180 * 1000) {
                    com.coder.zzq.smartshow.a.c.a("正在刷新定位，请稍后签到");
                    return;
                }
                final String address = locationText.getText().toString();
                if (TextUtils.isEmpty(address)) {
                    com.coder.zzq.smartshow.a.c.a("定位未完成，请稍等");
                    return;
                }
                final CheckInRecord record = new CheckInRecord();
                // Guard before the company is dereferenced for ids and report mode.
                if (currentCompany == null) {
                    currentCompany = PreferenceUtils.getInstance(this).getCurrentCompany();
                }
                record.setCompanyId(currentCompany.getCompanyId());
                if (CoordinateConverter.isAMapDataAvailable(latitude, longitude)) {
                    double[] gps = GPSUtils.gcj02_To_Gps84(latitude, longitude);
                    record.setLat(gps[0]);
                    record.setLng(gps[1]);
                } else {
                    record.setLat(latitude);
                    record.setLng(longitude);
                }
                record.setLocationName(address);
                String content = remarkEdit.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    record.setRemark(content);
                }
                record.setStaffId(currentCompany.getStaff().getStaffId());
                // This button is wired only in SIGN mode, so the check passes whenever this branch
                // runs with the same company.
                if (currentCompany.getCompanyBasicConfig().getLocalReportMode() == ReportMode.SIGN) {
                    subscriptions.add(NetUtils.getInstance(this).getRetrofit().create(StaffService.class).checkIn(record)
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new NetHandleSubscriber(actionHandler, CheckInActivityReplace.this) {
                                @Override
                                protected void onSuccess(@Nullable JsonElement data) {
                                    // Finishing after success closes the page; a failure is left
                                    // to NetHandleSubscriber's default handling.
                                    if (currentCompany.getCompanyBasicConfig().getLocalReportMode() == ReportMode.SIGN) {
                                        com.coder.zzq.smartshow.a.c.a("签到成功");
                                        finish();
                                    }
                                }
                            }));
                }
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The company must be read before setContentView because its report mode chooses the
        // layout.
        currentCompany = PreferenceUtils.getInstance(this).getCurrentCompany();
        // SIGN mode loads activity_check_sign; any other mode loads the questionnaire layout
        // activity_check_in.
        setContentView(currentCompany.getCompanyBasicConfig().getLocalReportMode() == ReportMode.SIGN ? R.layout.activity_check_sign: R.layout.activity_check_in);
        setupStatusBar();
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(),
                R.drawable.icon_check_in_back, null));
        mapView = (MapView) findViewById(R.id.map_check_in);
        // The map view must receive onCreate with the saved state; resume, pause, save and destroy
        // are forwarded in the lifecycle methods below.
        mapView.onCreate(savedInstanceState);
        // checkLocationPermission calls initViews once permission is granted, at once or from the
        // permission result.
        checkLocationPermission();
        // Runs whether or not permission has been granted yet; its fix is used only to move the
        // camera.
        startLocationUpdates();
        refreshTimer = new Timer();
        // The first run is after 180000 ms and then every 180000 ms, matching the age limit both
        // submit paths apply to lastLocateTime.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activate(null);
            }
        }, 180 * 1000, 180 * 1000);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled so it cannot call activate after the page is gone, then both
        // location clients are stopped.
        super.onDestroy();
        mapView.onDestroy();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        deactivate();
        if (cameraLocationClient != null) {
            cameraLocationClient.stopLocation();
            cameraLocationClient.onDestroy();
            cameraLocationClient = null;
        }
    }

    @Override
    public void onPause() {
        // Pausing stops the main location client. Locating restarts when activate is next called,
        // for example by the timer or the reset button.
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only a success code with an address updates the page; any other result leaves the old
        // address and timestamp in place.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null) {
                // The POIs are copied into an ArrayList, the type handed to the nearby page as an
                // intent extra.
                nearbyPois = new ArrayList<>(result.getRegeocodeAddress().getPois());
                // The point shown is the one sent in the query, so the marker matches the address
                // even if newer fixes have updated latitude and longitude since.
                showLocation(result.getRegeocodeQuery().getPoint().getLatitude(),
                        result.getRegeocodeQuery().getPoint().getLongitude(),
                        result.getRegeocodeAddress().getFormatAddress());
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 定位权限请求
            case Constant.StartResult.PERMISSION_RESULT:
                // Only the first result is checked. An empty result array, as from a cancelled
                // request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViews();
                } else {
                    // On denial the user is offered the settings page; the return is handled in
                    // onActivityResult under PERMISSION_SETTING_RESULT, and the other button
                    // closes the page.
                    PermissionUtils.showSetting(this, getString(R.string
                                    .request_location_permission),
                            getString(R.string.manul_offer_permission_for_auto_locate),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    com.coder.zzq.smartshow.a.c.a("没有定位权限，请授予权限后再使用");
                                    finish();
                                }
                            },
                            Constant.StartResult.PERMISSION_SETTING_RESULT);
                }
                break;
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the map view resumes with the activity; locating itself is not restarted
        // here.
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state into the bundle that onCreate later passes back to
        // it.
        mapView.onSaveInstanceState(outState);
    }
}
