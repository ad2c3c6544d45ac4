/*
 * Declares the order HTTP endpoints as a Retrofit interface. Each method returns an RxJava
 * Observable<CommonBean>, and the request is made when that Observable is subscribed. Paged
 * listings take page and size as query parameters and orderType as a byte path segment. The
 * WithSource variants add a source path segment.
 */
package com.obdevo.nortavel.order;

import support.ClassMarker;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.net.CommonBean;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

@ClassMarker
public interface OrderService {
    /**
     * Every map entry becomes a query parameter. This method and rangeOrder differ only in their
     * path.
     */
    @GET("rest/orderInfo")
    Observable<CommonBean> applyRelativeOrder(@QueryMap HashMap<String, Object> conditions);

    /**
     * Its path ends in "noAccount", while getUnlinkedOrderWithSource uses "nonAccount". The two
     * literals differ, so change them separately.
     */
    @GET("rest/orderInfo/findByType/{orderType}/noAccount")
    Observable<CommonBean> getUnlinkedOrder(@Path("orderType") byte orderType, @Query("page") int page, @Query("size") int size);

    @GET("rest/orderInfo/orderType/{orderType}/source/{source}/nonAccount")
    Observable<CommonBean> getUnlinkedOrderWithSource(@Path("orderType") byte orderType, @Path("source") int source, @Query("page") int page, @Query("size") int size);

    @GET("rest/orderInfo/findByType/{orderType}")
    Observable<CommonBean> getOrder(@Path("orderType") byte orderType, @Query("page") int page, @Query("size") int size);

    @GET("rest/orderInfo/orderType/{orderType}/source/{source}")
    Observable<CommonBean> getOrderWithSource(@Path("orderType") byte orderType, @Path("source") int source, @Query("page") int page, @Query("size") int size);

    @GET("rest/orderInfo/findAll")
    Observable<CommonBean> rangeOrder(@QueryMap HashMap<String, Object> conditions);

    @GET("rest/orderInfo/{oid}")
    Observable<CommonBean> orderInfo(@Path("oid") String oid);

    /**
     * Form-encoded, so the three fields are sent in the POST body rather than the URL.
     */
    @FormUrlEncoded
    @POST("v3/order/service/ctrip/search")
    Observable<CommonBean> searchCTrip(@Field("startTime") String startTime, @Field("endTime") String endTime, @Field("companyId") String companyId);

    /**
     * driverUserId fills the path, and jsonObject is sent as the raw request body.
     */
    @POST("v3/companyCar/{driverUserId}/save")
    Observable<CommonBean> createCompanyCarOrder(@Path("driverUserId") String driverUserId, @Body JsonObject jsonObject);

}
