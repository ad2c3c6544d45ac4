/*
 * Lets the user pick a check-in location from nearby places. It receives a list of PoiItem in the
 * "delivery_entity" extra, shows them in a list beside an AMap 2D map, and returns the chosen one
 * under the same key. onCreate preselects the first place and puts the marker there; each row
 * click moves the selection, marker and camera through moveMarkerTo; the button sets RESULT_OK and
 * finishes. The MapView gets onCreate, onResume, onPause, onDestroy and onSaveInstanceState
 * forwarded from the activity.
 */
package com.obdevo.nortavel.toolkit.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.view.decoration.CustomDividerDecoration;

import java.util.ArrayList;

/**
 * Function: 签到周围位置展示；
 */
public class CheckInNearbyActivity extends BaseActivity {

    private MapView mapView;
    private AMap aMap;
    private NearbyPoiAdapter poiAdapter;
    /**
     * A single marker, created once in onCreate and moved for every selection rather than
     * recreated.
     */
    private Marker locationMarker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_in_nearby);

        //初始化地图控件
        mapView = (MapView) findViewById(R.id.map_check_in_nearby);
        // The map view receives its own onCreate with the saved state, in line with the other
        // lifecycle calls forwarded below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        //实例化地图定位点
        locationMarker = aMap.addMarker(new MarkerOptions().icon(
                BitmapDescriptorFactory.fromResource(R.drawable.gps_point)).draggable(false).anchor(0.5f, 0.5f));
        //隐藏地图上缩放控件
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //地图Logo显示在右下方
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);

        //获取签到位置数据
        ArrayList<PoiItem> poiItems = (ArrayList) getIntent().getSerializableExtra("delivery_entity");
        //列表初始化
        poiAdapter = new NearbyPoiAdapter(CheckInNearbyActivity.this, poiItems);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_check_in_nearby);
        recyclerView.setAdapter(poiAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(CheckInNearbyActivity.this));
        //分割线
        //声明获取屏幕信息类
        DisplayMetrics metrics = new DisplayMetrics();
        //获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        CustomDividerDecoration decoration = new CustomDividerDecoration(1, 0xffe0e0e0);
        decoration.setStartOffset(getResources().getDimensionPixelSize(R.dimen.common_padding));
        decoration.setEndOffset(getResources().getDimensionPixelSize(R.dimen.common_padding));
        // Size is set to the screen density truncated to int, which is one dp in pixels: a density
        // of 2.0 gives 2 and 1.5 gives 1.
        decoration.setSize((int) metrics.density);
        decoration.setEnableFirst(true);
        decoration.setEnableLast(false);
        recyclerView.addItemDecoration(decoration);

        // The caller must pass at least one place, because the first one is read here to preselect
        // it and place the marker.
        poiAdapter.setSelectedPosition(0);
        moveMarkerTo(poiItems.get(0).getLatLonPoint());

        poiAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                poiAdapter.setSelectedPosition(position);
                // The adapter adds no header rows, so the clicked position indexes the same
                // PoiItem whose check mark was just set.
                moveMarkerTo(((PoiItem) poiAdapter.getItem(position)).getLatLonPoint());
            }
        });

        //选择签到位置
        findViewById(R.id.fab_check_in_nearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Position 0 is preselected in onCreate, so a PoiItem is sent back even if the
                // user never taps a row.
                intent.putExtra("delivery_entity", poiAdapter.getSelectedItem());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * 移动地址图标到指定位置
     */
    private void moveMarkerTo(LatLonPoint point) {
        LatLng location = new LatLng(point.getLatitude(), point.getLongitude());
        locationMarker.setPosition(location);

        // The zoom jumps to level 17 at once and only the centre is animated, so every selection
        // ends at the same zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        // 移动地图中心到指定位置
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(location));
    }

    /**
     * 同步地图控件状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its own state in the same bundle that later reaches onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 同步地图控件生命周期
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 同步地图控件生命周期
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 同步地图控件生命周期
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

}
