/*
 * Renders a hotel's detail page as up to three fixed rows: position 0 is a brief card with an
 * embedded AMap 2D map, position 1 is the service list, and position 2 is the address and traffic
 * guide. The labels array only decides how many rows exist. The adapter is also the map's location
 * source. Enabling my-location makes the map call activate, which starts a location client. Each
 * successful fix triggers a reverse geocode of the hotel's own coordinates, and its result
 * animates the camera and marker there. The host supplies the saved map state and a dial listener
 * before binding, and calls deactivate to stop and release the client.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelDetailActivity;
import com.obdevo.nortavel.booking.activity.sscl.hotel.HotelMapActivity;
import com.obdevo.nortavel.booking.model.HotelInfo;
import com.obdevo.nortavel.booking.model.HotelInfo2;
import com.obdevo.nortavel.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelBriefAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, AMapLocationListener, LocationSource,GeocodeSearch.OnGeocodeSearchListener {

    String logTag = "BriefAdapter";
    /**
     * These are the view type ids. onBindViewHolder and onCreateViewHolder test the literal values
     * 1, 2 and 3, so renumbering these means changing those branches too.
     */
    private int TYPE_BRIEF = 1;
    private int TYPE_SERVICE = 2;
    private int TYPE_TRAFFIC = 3;

    private Context context;
    /**
     * The data is held as Serializable, but every use casts it to HotelInfo. The same object is
     * passed as an Intent extra when the map is tapped.
     */
    private Serializable data;
    private String[] labels;

    /**
     * This is handed to MapView.onCreate on the first bind of the brief row, so it must be set
     * before that bind.
     */
    private Bundle mapState;

    /**
     * map and marker are created on the first brief bind, and moveCameraTo uses both, so it must
     * not run before that bind.
     */
    private AMap map;
    private AMapLocationClient locationClient;
    private Marker marker;

    /**
     * These are the hotel coordinates. They are refreshed on each brief bind and each location
     * fix, and moveCameraTo reads them after reverse geocoding.
     */
    private double latitude, longitude;
    private GeocodeSearch geocodeSearch;
    /**
     * Holds the points of interest from the latest successful reverse geocode, replaced by a fresh
     * copy on each result.
     */
    private ArrayList<PoiItem> pois = null;
    private PhoneCallListener phoneListener;


    public HotelBriefAdapter(Context context, String[] labels, HotelInfo hotelInfo) {
        this.context = context;
        this.labels = labels;
        this.data = hotelInfo;
    }

    public void setMapState(Bundle mapState) {
        this.mapState = mapState;
    }

    public void setPhoneListener(PhoneCallListener phoneListener) {
        this.phoneListener = phoneListener;
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map calls this once setMyLocationEnabled(true) is set. The null check means repeated
        // calls reuse the running client instead of starting a second one. High-accuracy mode and
        // address lookup are requested before startLocation. Any exception is only logged, which
        // leaves the map with no location updates.
        try {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(context);
                locationClient.setLocationListener(this);
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setNeedAddress(true);
                locationClient.setLocationOption(option);
                locationClient.startLocation();
            }
        } catch (Exception e) {
            Log.e("TAG", "activate: " + e.getMessage());
        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client, then clears the field so a later activate builds a new
        // one.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public int getItemCount() {
        if (labels == null){
            return 0;
        }
        return labels.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 map to the brief, service and traffic types. Any other position
        // gets the default type 0, which onCreateViewHolder turns into a traffic holder and
        // onBindViewHolder leaves unbound.
        if (position == 0){
            return TYPE_BRIEF;
        }else if (position == 1){
            return TYPE_SERVICE;
        }else if (position == 2){
            return TYPE_TRAFFIC;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type  = getItemViewType(position);
        switch (type){
            case 1:
                BriefViewHolder briefViewHolder = (BriefViewHolder) holder;
                HotelInfo hotelInfo = (HotelInfo) this.data;
                // The open date is reformatted with a year-month-day Chinese pattern and then
                // suffixed with the opening word.
                String time = DateUtils.getCustomDate(hotelInfo.getOpenTime(), "yyyy年M月d日");
                briefViewHolder.openTimeTv.setText(time+"开业");
                briefViewHolder.roomCountTv.setText(hotelInfo.getRoomCount() + "套");
                briefViewHolder.nameTv.setText(hotelInfo.getHotelName());
                briefViewHolder.addressTv.setText(hotelInfo.getAddress());
                briefViewHolder.briefTv.setText(hotelInfo.getLongBrief());
                // The coordinates are stored before the mapCreated check, so they follow the
                // current hotel even when the map is already set up.
                latitude = hotelInfo.getLat();
                longitude = hotelInfo.getLon();

                // A holder's MapView is set up only once. Rebinding the same holder updates the
                // texts but keeps the map, marker and listeners from its first bind.
                if (briefViewHolder.mapCreated) {
                    break;
                }
                briefViewHolder.mapCreated = true;
                briefViewHolder.mapView.onCreate(mapState);

                map = briefViewHolder.mapView.getMap();
                map.getUiSettings().setZoomControlsEnabled(false);
                map.setLocationSource(this); //设置定位监听
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
                // Turning on my-location makes the map call activate on this adapter, which starts
                // location updates through the location source set above.
                map.setMyLocationEnabled(true);

                // The first camera position is centred on the hotel at zoom 15, with no tilt and
                // no bearing.
                CameraUpdate center = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 15, 0, 0));
                map.moveCamera(center);

                MarkerOptions markerOptions = new MarkerOptions();
                // Anchor (0.5, 1) puts the icon's bottom centre on the hotel position, so the tip
                // of the pin marks the spot.
                markerOptions.position(new LatLng(latitude, longitude))
                        .anchor(.5f, 1.f)
                        .visible(true)
                        .draggable(false)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_location))
                        .zIndex(0.f);
                marker = map.addMarker(markerOptions);
                marker.showInfoWindow();

                try {
                    // The privacy flags are set before GeocodeSearch is built. Its constructor
                    // declares AMapException; if it throws, the catch only logs it, and neither
                    // the geocoder nor the map tap handler gets set.
                    ServiceSettings.updatePrivacyShow(context, true, true);
                    ServiceSettings.updatePrivacyAgree(context, true);
                    geocodeSearch = new GeocodeSearch(context);
                    geocodeSearch.setOnGeocodeSearchListener(this);
                    map.setOnMapClickListener(new AMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            // Tapping the map opens the full map screen, passing the HotelInfo
                            // under the detailDateKey extra.
                            Intent intent = new Intent(context, HotelMapActivity.class);
                            intent.putExtra(BookingHotelDetailActivity.detailDateKey, hotelInfo);
                            context.startActivity(intent);
                        }
                    });
                } catch (AMapException e) {
                    Log.e("AMap", "Error: " + e.getMessage());
                }

                briefViewHolder.telTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dialing needs both a listener and a non-null phone. String.valueOf turns
                        // the phone value into the number that is passed on.
                        if (phoneListener != null && hotelInfo.getPhone() != null){
                            phoneListener.dial(String.valueOf(hotelInfo.getPhone()));
                        }
                    }
                });

                break;
            case 2:
                HotelInfo hotel = (HotelInfo) this.data;
                String basisServiceSet = hotel.getBasisServiceSet();
                // When the service text is null, the view keeps its layout text or the value from
                // an earlier bind of this holder.
                if (basisServiceSet != null) {
                    ServiceViewHolder serviceViewHolder = (ServiceViewHolder) holder;
                    serviceViewHolder.serviceTv.setText(basisServiceSet);
                }
                break;
            case 3:
                HotelInfo trafficHotel = (HotelInfo) this.data;
                // The address and the traffic guide are each set only when present, and the guide
                // also only when non-empty. Otherwise the view keeps its previous text.
                if (trafficHotel.getAddress() != null) {
                    TrafficViewHolder trafficViewHolder = (TrafficViewHolder) holder;
                    trafficViewHolder.addressTv.setText(trafficHotel.getAddress());
                }
                String trafficGuide = trafficHotel.getTrafficGuide();
                if (trafficGuide != null && !trafficGuide.equals("")) {
                    TrafficViewHolder trafficViewHolder = (TrafficViewHolder) holder;
                    trafficViewHolder.surroundingsTv.setText(trafficHotel.getTrafficGuide());
                }
                break;
        }
    }

    private void moveCameraTo(double lat, double lng, String address){
        LatLng location = new LatLng(lat, lng);
        // This zooms slightly closer than the first view (15.9 against 15) and moves the existing
        // marker instead of adding a new one.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15.9f));
        marker.setPosition(location);
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType 1 builds the brief layout, 2 builds the service layout, and every other value
        // builds the traffic layout.
        if (viewType == 1){
            View v = LayoutInflater.from(context).inflate(R.layout.hitel_brief_item, parent, false);
            holder = new BriefViewHolder(v);
        }else if (viewType == 2){
            View v = LayoutInflater.from(context).inflate(R.layout.hitel_service_item, parent, false);
            holder = new ServiceViewHolder(v);
        }else{
            View v = LayoutInflater.from(context).inflate(R.layout.hitel_traffic_item, parent, false);
            holder = new TrafficViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null){
            // On a successful fix the device position itself is not used. The hotel's coordinates
            // are read again from data and reverse geocoded. Failed fixes are only logged.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
                HotelInfo hotel = (HotelInfo) data;
                LatLonPoint point = new LatLonPoint(hotel.getLat(), hotel.getLon());
                latitude = hotel.getLat();
                longitude = hotel.getLon();
                reverseGeocode(point);
            }else{
                Log.v("TAG", "locate failed "+aMapLocation.getErrorCode() + " -+ "+aMapLocation.getErrorInfo());
            }
        }
    }

    private void reverseGeocode(LatLonPoint point) {
        // The query searches within 300 metres of the point. It uses AMap coordinates when AMap
        // data covers the point and GPS otherwise. The result arrives asynchronously in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(point, 300.f, CoordinateConverter.isAMapDataAvailable(point.getLatitude(), point.getLongitude()) ? GeocodeSearch.AMAP : GeocodeSearch.GPS);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int i) {
        // 1000 is AMap's search success code. Only then are the POIs copied and the camera moved
        // to the stored hotel coordinates.
        if (i == 1000 && result != null && result.getRegeocodeAddress() != null) {
            pois = new ArrayList<PoiItem>(result.getRegeocodeAddress().getPois());
            moveCameraTo(latitude, longitude, result.getRegeocodeAddress().getFormatAddress());
        }
    }

    public class BriefViewHolder extends RecyclerView.ViewHolder{

        private final MapView mapView;
        private final TextView nameTv;
        private final TextView telTv;
        private final TextView moreTv;
        private final TextView briefTv;
        private final TextView roomCountTv;
        private final TextView addressTv;
        private final TextView openTimeTv;
        /**
         * This is set on the first bind so that MapView.onCreate and the map setup run once per
         * holder.
         */
        private boolean mapCreated;

        public BriefViewHolder(View itemView) {
            super(itemView);
            mapView = itemView.findViewById(R.id.hotel_introduce_map);
            nameTv = itemView.findViewById(R.id.hotel_introduce_name);
            addressTv = itemView.findViewById(R.id.hotel_introduce_address);
            telTv = itemView.findViewById(R.id.hotel_introduce_tel);
            openTimeTv = itemView.findViewById(R.id.hotel_introduce_opentime);
            roomCountTv = itemView.findViewById(R.id.hotel_introduce_hotel_introduce_roomcount);
            moreTv = itemView.findViewById(R.id.hotel_introduce_more);
            briefTv = itemView.findViewById(R.id.hotel_introduce_brief);
        }
    }
    public class ServiceViewHolder extends RecyclerView.ViewHolder{
        private final TextView serviceTv;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            serviceTv = itemView.findViewById(R.id.hotel_introduce_service);
        }
    }
    public class TrafficViewHolder extends RecyclerView.ViewHolder{

        private final TextView trafficTv;
        private final TextView addressTv;
        private final TextView surroundingsTv;
        private final TextView surroundingsDetailTv;

        public TrafficViewHolder(View itemView) {
            super(itemView);
            trafficTv = itemView.findViewById(R.id.hotel_introduce_traffic_tv);
            addressTv = itemView.findViewById(R.id.hotel_introduce_traffic_address);
            surroundingsTv = itemView.findViewById(R.id.hotel_introduce_traffic_surroundings);
            surroundingsDetailTv = itemView.findViewById(R.id.hotel_introduce_traffic_surroundings_tv);
        }
    }

    /**
     * The host implements this to place the call; dial receives the hotel phone as a string.
     */
    public interface PhoneCallListener{
        void dial(String number);
    }
}
