/*
 * Shows a hotel on an AMap 2D map, lets the user switch between the hotel and their own position
 * or zoom, and passes the hotel's coordinates to an installed third-party map app for routing.
 * onCreate reads the HotelInfo from the launching intent, sets up the map and search services, and
 * places the hotel marker, whose icon is the info-window layout drawn into a bitmap. The position
 * comes from two paths. A one-shot client started by the location button drops its own marker, and
 * under the LocationSource contract the map calls activate and deactivate while fixes are
 * forwarded to its my-location layer.
 */
package com.obdevo.nortavel.booking.activity.sscl.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.route.RouteSearch;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.model.HotelInfo;
import com.obdevo.nortavel.booking.model.LocationInfo;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class HotelMapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, LocationSource {

    /**
     * Taken from mapView in initView; every camera, marker and listener call goes through it, so
     * it must be set before onStart runs.
     */
    private AMap aMap;
    private MapView mapView;
    private GeocodeSearch geocodeSearch;
    private RouteSearch routeSearch;

    /**
     * Holds whichever marker was added last, either the hotel marker or the position marker from
     * showLocationMarker.
     */
    private Marker hotelMarker;

    /**
     * Written by the one-shot listener in startLocating on each successful fix, and kept after the
     * client is destroyed.
     */
    private double latitude; //纬度
    private double longitude; //经度
    /**
     * Inflated once on first demand and then reused for every info window the map asks for.
     */
    private View infoWindowView;
    /**
     * Set by the map in activate and cleared in deactivate; onLocationChanged forwards fixes only
     * while it is non-null.
     */
    LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Created lazily in activate, and only when null, so repeated activate calls reuse one client
     * until deactivate nulls it.
     */
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    private Button locationButton, hotelLocationButton, zoomInButton, zoomOutButton;

    String logTag = "HotelMapActivity";
    /**
     * Replaced in onCreate by the extra from the launching intent; the empty default only covers
     * the time before that.
     */
    private HotelInfo hotelInfo = new HotelInfo();

    private boolean myLocationEnabled = false;

    /**
     * Measuring with UNSPECIFIED specs lets the view take its own wrap-content size, and layout at
     * the origin gives it those bounds so the drawing cache has something to render. The returned
     * bitmap is the view's own cache.
     */
    public static Bitmap viewToBitmap(View view) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private void initView(Bundle bundle) {

        toolbar.setBackgroundResource(R.color.transparent);
        toolbar.setTitleTextAppearance(this, R.style.TextAppearance_Title_Large);
        setTitle("", false);
        toolbar.setNavigationIcon(R.drawable.icon_check_in_back);

        toolbar.setBackgroundResource(R.color.transparent);
        toolbar.setTitleTextAppearance(this, R.style.TextAppearance_Title_Large);

        mapView = (MapView) findViewById(R.id.hotel_map_line); //地图
        // Later lifecycle forwarding to mapView (pause, resume, save, destroy) depends on this
        // first call.
        mapView.onCreate(bundle);//必须调用

        //定位在地图上放大缩小
        locationButton = (Button) findViewById(R.id.location);
        hotelLocationButton = (Button) findViewById(R.id.hotel_location);
        zoomInButton = (Button) findViewById(R.id.magnification);
        zoomOutButton = (Button) findViewById(R.id.resizing);
        locationButton.setOnClickListener(this);
        hotelLocationButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);

        //地图加载
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();// 获取地图的UiSetting
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_CENTER);

        // The camera first goes to zoom level 15, and the next line then asks for 6 more levels on
        // top of that.
        mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.moveCamera(CameraUpdateFactory.zoomBy(6));//缩放地图层级
        // Registering this activity as the location source makes the map call activate and
        // deactivate when the my-location layer is switched on or off.
        aMap.setLocationSource(this);// 设置定位监听
    }


    /**
     * Centres the camera on the hotel, then renders the info-window layout with the hotel's name
     * and address into a bitmap and uses it as the marker icon.
     */
    private void showHotelMarker(HotelInfo hotelInfo) {
        //设置可视角度
        CameraUpdate mUpdate;
        // 位置、缩放级别、倾斜度、方向
        CameraPosition cp = new CameraPosition(new LatLng(hotelInfo.getLat(), hotelInfo.getLon()), 15, 0, 0);
        mUpdate = CameraUpdateFactory.newCameraPosition(cp);//15：地图缩放级别
        aMap.moveCamera(mUpdate);
        //创建一个Marker框内容视图 将控件布局成图片
        View layoutMarker = ViewGroup.inflate(this, R.layout.map_info_window, null);
        TextView hotelName = (TextView) layoutMarker.findViewById(R.id.hotel_name_map);
        TextView hotelAddress = (TextView) layoutMarker.findViewById(R.id.tv_address_map);
        hotelName.setText(hotelInfo.getHotelName());
        hotelAddress.setText(hotelInfo.getAddress());
        // The marker icon is a static bitmap, so the text must be set before this call; later
        // changes to the views would not show on the marker.
        Bitmap viewBitmap = viewToBitmap(layoutMarker);

        //添加Marker
        BitmapDescriptorFactory.fromView(layoutMarker);
        MarkerOptions markerOptions = new MarkerOptions();
        // An anchor of (0.5, 1) pins the bottom centre of the bitmap to the hotel's coordinate, so
        // the card sits above the point.
        markerOptions
                .position(new LatLng(hotelInfo.getLat(), hotelInfo.getLon()))
                .anchor(0.5f, 1)
                .visible(true)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(viewBitmap))
                .zIndex(0.0f);
        hotelMarker = aMap.addMarker(markerOptions);
        // The info window is drawn by whichever adapter is installed at that moment; onStart
        // installs the custom one, and onStart runs after the call made from onCreate.
        hotelMarker.showInfoWindow();
    }


    /**
     * Centres the camera at zoom 15 on the given fix and adds a plain marker there; the options
     * set no icon.
     */
    private void showLocationMarker(LocationInfo locationInfo) {

        //设置可视角度
        CameraUpdate mUpdate;
        // 位置、缩放级别、倾斜度、方向
        CameraPosition cp = new CameraPosition(new LatLng(locationInfo.getLat(), locationInfo.getLon()), 15, 0, 0);
        mUpdate = CameraUpdateFactory.newCameraPosition(cp);//15：地图缩放级别
        aMap.moveCamera(mUpdate);


        //添加Marker
        LatLng latLng = new LatLng(locationInfo.getLat(), locationInfo.getLon());
        BitmapDescriptorFactory.fromResource(R.drawable.gps_point);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions
                .position(latLng)
                .anchor(0.5f, 1)
                .visible(true)
                .draggable(false)
                .zIndex(0.0f);
        // The reference in hotelMarker is replaced, and the previous marker stays on the map
        // unless it was cleared.
        hotelMarker = aMap.addMarker(markerOptions);
    }

    /**
     * 检查三方地图APP是否安装在手机上
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * 启动定位 */
    private void startLocating() {
        try {
            final AMapLocationClient aMapLocationClient = new AMapLocationClient(getApplicationContext());
            aMapLocationClient.setLocationListener(new AMapLocationListener() {

                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    Log.i(logTag, "aMapLocation==null:" + (aMapLocation == null));
                    if (aMapLocation != null) {
                        // An error code of 0 means a usable fix; any other code is only logged and
                        // no marker is placed.
                        if (aMapLocation.getErrorCode() == 0) {
                            Log.i(logTag, "aMapLocation:" + aMapLocation.getPoiName());
                            //获取经纬度
                            latitude = aMapLocation.getLatitude();
                            longitude = aMapLocation.getLongitude();
                            LocationInfo location = new LocationInfo();
                            location.setLat(latitude);
                            location.setLon(longitude);
                            showLocationMarker(location);
                        } else {
                            Log.i(logTag, "location Error, ErrCode:"
                                    + aMapLocation.getErrorCode() + ", errInfo:"
                                    + aMapLocation.getErrorInfo());
                        }
                    }
                    // The stop and destroy run whatever the callback's outcome, which makes each
                    // client single-use.
                    aMapLocationClient.stopLocation();
                    aMapLocationClient.onDestroy();
                }
            });

            aMapLocationClient.startLocation();
        } catch (Exception e) {
            Log.e("AMapLocationClient", "Error: " + e.getMessage());
        }
    }

    /**
     * 请求高德地图导航 */
    private void openAmapNavigation(Context mContext, String poiName, double lat, double lon) {
        try {
            Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=新疆和田&poiname="+poiName+"&lat="+lat+"&lon="+lon+"&dev=0");
            mContext.startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求百度地图导航（通过经纬度方式）
     *
     * @param mContext
     * @param poiName
     * @param lat
     * @param lon
     */
    private void openBaiduNavigation(Context mContext, String poiName, double lat, double lon) {
        try {
            // The intent: URI names the target scheme and package, so Intent.getIntent builds an
            // intent aimed at that one app.
            Intent intent = Intent.getIntent("intent://map/direction?destination=latlng:"+lat+","+lon+ "|name:"+poiName+
                    "&mode=driving&region=北京&src=新疆和田#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent); // 启动调用

        } catch (URISyntaxException e) {
            Log.e("intent", e.getMessage());
        }
    }

    /**
     * 初始化搜索服务
     */
    public void initSearchServices() {
        try {
            ServiceSettings.updatePrivacyShow(this, true, true);
            ServiceSettings.updatePrivacyAgree(this, true);
            routeSearch = new RouteSearch(this);
            //实例化GeocodeSearch对象
            geocodeSearch = new GeocodeSearch(this);

        } catch (AMapException e) {
            Log.e("GeocodeSearch", "Error: " + e.getMessage());
        }
    }
    /**
     * 请求腾讯地图
     * @param poiName 名字
     * @param lat 纬度
     * @param lon 经度
     */
    public void openTencentMapRoute(Context mContext, String poiName, double lat, double lon) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord=&to="+poiName+"&tocoord="+lat+","+lon+"&policy=0&referer=appName"));
        mContext.startActivity(intent);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

        this.locationChangedListener = onLocationChangedListener;
        try {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(this);
                locationOption = new AMapLocationClientOption();
                //设置定位监听
                locationClient.setLocationListener(this);
                //设置为高精度定位模式
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                locationClient.setLocationOption(locationOption);
                locationClient.startLocation();
            }
        } catch (Exception e) {
            Log.e("AMapLocationClient", "Error: " + e.getMessage());
        }
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // Nulling the field lets the next activate build a new client.
        locationClient = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location: //定位我的位置
                //点击显示定位或者刷新定位数据

                aMap.clear();
                // startLocating reports its fix later through its listener, which places the
                // position marker once the fix arrives.
                startLocating();
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);
                MyLocationStyle locationStyle = new MyLocationStyle();
                // LOCATION_TYPE_LOCATE places the position once and moves the camera to it, with
                // no continuous following.
                locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
                mapView.getMap().setMyLocationStyle(locationStyle);

                myLocationEnabled = true;

                aMap.getMapScreenMarkers().clear();
                locationStyle.myLocationIcon(bitmapDescriptor);
                aMap.setMyLocationEnabled(true);// 显示定位层
                locationStyle.showMyLocation(true);


                break;

            case R.id.hotel_location:
                // Adds the hotel marker again and moves the camera to it; this branch does not
                // clear the map first.
                myLocationEnabled = false;
                if (hotelInfo != null) {
                    showHotelMarker(hotelInfo);
                }
                break;

            case R.id.magnification: //放大
                CameraUpdate zoomIn = CameraUpdateFactory.zoomIn();
                // animateCamera moves by one zoom level with animation, unlike the instant
                // moveCamera used elsewhere.
                aMap.animateCamera(zoomIn);
                break;

            case R.id.resizing: //缩小
                CameraUpdate zoomOut = CameraUpdateFactory.zoomOut();
                aMap.animateCamera(zoomOut);
                break;

            default:
                break;

        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A window feature has to be requested before setContentView, which is why this runs ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hotel_map);
        // showHotelMarker below reads this object's fields directly, so the launching intent must
        // carry a HotelInfo under this key.
        hotelInfo = (HotelInfo) getIntent().getSerializableExtra(BookingHotelDetailActivity.detailDateKey);
        initView(bundle);
        initSearchServices();

        showHotelMarker(hotelInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view, then the location-source client if deactivate has not already
        // nulled it.
        mapView.onDestroy();
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    /**
     * 定位回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are forwarded only between activate and deactivate; one that arrives after
        // deactivate is dropped.
        if (locationChangedListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                // The map draws the error-free fix on its own my-location layer, apart from any
                // marker this activity adds.
                locationChangedListener.onLocationChanged(amapLocation);// 显示系统小蓝点

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("定位AmapErr", errText);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView needs its host's pause and resume passed on to stop and restart its rendering.
        mapView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the map view's state into the same bundle that initView later hands to
        // mapView.onCreate.
        mapView.onSaveInstanceState(bundle);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so each return to the foreground installs a new adapter and
        // listeners over the old ones.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            // 自定义infowindow视图
            @Override
            public View getInfoWindow(final Marker marker) {
                if (infoWindowView == null) {
                    infoWindowView = LayoutInflater.from(HotelMapActivity.this).inflate(R.layout.map_info_window, null);
                }

                // The click listener is attached again on each request because infoWindowView is
                // shared, and this ties the click to the marker that asked last.
                infoWindowView.findViewById(R.id.line).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(HotelMapActivity.this, "line"+marker.getId(), Toast.LENGTH_SHORT).show();
                    }
                });
                return infoWindowView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // getInfoWindow always returns a view, so this content hook never supplies
                // content.
                return null;
            }
        });

        // 点击Marker时按腾讯、百度、高德的顺序打开已安装的地图导航
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The check for com.baidu.BaiduMap runs first even when the com.tencent.map branch
                // wins. If none of the three packages is installed, the click opens nothing.
                boolean isBaiduInstalled = isPackageInstalled(HotelMapActivity.this, "com.baidu.BaiduMap");
                if (isPackageInstalled(HotelMapActivity.this, "com.tencent.map")) {
                    openTencentMapRoute(HotelMapActivity.this, hotelInfo.getHotelName(), hotelInfo.getLat(), hotelInfo.getLon());
                } else if (isBaiduInstalled) {
                    openBaiduNavigation(HotelMapActivity.this, hotelInfo.getHotelName(), hotelInfo.getLat(), hotelInfo.getLon());
                } else if (isPackageInstalled(HotelMapActivity.this, "com.autonavi.minimap")) {
                    openAmapNavigation(HotelMapActivity.this, hotelInfo.getHotelName(), hotelInfo.getLat(), hotelInfo.getLon());
                }


                // Returning false leaves the click unconsumed, so the map's default marker
                // handling runs after any external app is launched.
                return false;
            }
        });

        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Fires for a click on any marker's info window, with the same fixed message
                // whichever marker it belongs to.
                Toast.makeText(HotelMapActivity.this, "点击了我的地点", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
