/*
 * Retrofit declaration of the booking HTTP calls, where each method maps to one GET or POST.
 * Placeholders such as {staffId}, {oid}, {companyId} or {applyId} are filled from the @Path
 * arguments, and bodies are built from a JsonObject, a Map or a form field map. Each call returns
 * an RxJava Observable that sends its request only when subscribed. The response is decoded as a
 * CommonBean, a JsonObject or a String, depending on the method. The calls cover partner logins
 * and callbacks, train orders with changes and refunds, and flight search, validation, ordering,
 * refunds and changes.
 */
package com.obdevo.nortavel.booking;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.net.CommonBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface BookingService {

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path
     * segment of the base URL, unlike the relative paths used by most calls here.
     */
    @POST("/v3/bee2c/staff/{staffId}/login")
    Observable<CommonBean> sgglLogin(@Path("staffId") String staffId, @Body JsonObject content);

    /**
     * Each map entry becomes a top-level field of the serialized request body, with keys passed
     * through as given.
     */
    @POST("platform/open/v1/train/orderApply")
    Observable<CommonBean> submitZiRuTrainOrder(@Body Map<String, Object> content);


    /**
     * A GET sends no body, so the staff id placed in the path is the only input.
     */
    @GET("v3/order/service/ctrip/callback/{staffId}")
    Observable<CommonBean> callback(@Path("staffId") String staffId);

    @GET("v3/order/service/ctripCt/callback/{staffId}")
    Observable<CommonBean> bizCallback(@Path("staffId") String staffId);

    /**
     * Form-encoded, so each map entry is sent as a name=value field in the body, and the response
     * is returned as a String instead of being decoded into CommonBean.
     */
    @FormUrlEncoded
    @POST("v3/ctrip/ctripCtH5/login")
    Observable<String> ctripBizLogin(@FieldMap HashMap<String, String> paramsMap);

    /**
     * Same form-encoded shape and String result as ctripBizLogin, but posted to a different path.
     */
    @FormUrlEncoded
    @POST("v3/ctrip/ctripAll/login")
    Observable<String> ctripLogin(@FieldMap HashMap<String, String> paramsMap);

    @POST("v3/xltkj/staff/{staffId}/login")
    Observable<CommonBean> xltkjLogin(@Path("staffId") String staffId, @Body JsonObject content);

    /**
     * The leading slash means this GET also resolves from the host root, not from the base URL's
     * path.
     */
    @GET("/v3/szzc/staffId/{staffId}/freeLogin")
    Observable<CommonBean> szzcLogin(@Path("staffId") String staffId);

    /**
     * Retrofit URL-encodes the oid before inserting it into the path, because encoded is not set.
     */
    @GET("v3/order/service/ctrip/reload/{oid}")
    Observable<CommonBean> refresh(@Path("oid") String oid);

    @GET("v3/company/{companyId}/service/ctrip/requestToken")
    Observable<CommonBean> getTickets(@Path("companyId") String companyId);

    @GET("v3/applyFor/{applyId}/service/partners/send")
    Observable<CommonBean> send(@Path("applyId") String applyId);
    //火车票改签
    @POST("platform/open/v1/train/ticketChange")
    Observable<CommonBean> changeZiRuTrainOrder(@Body Map<String, Object> content);
    //火车票退票
    @POST("platform/open/v1/train/ticketRefund")
    Observable<CommonBean> refundZiRuTrainOrder(@Body Map<String, Object> content);
    //航班查询
    @POST("platform/open/v1/flight")
    Observable<CommonBean> searchZteFlights(@Body Map content);
    //获取机场
    @POST("platform/open/v1/flight/airport/list")
    Observable<JsonObject> getAirPorts();
    //验证航班价格舱位
    @POST("platform/open/v1/flightOrder/cabin/validate")
    Observable<JsonObject> validateZtePrice(@Body Map content);
    //提交订单
    @POST("platform/open/v1/flightOrder/order/create")
    Observable<JsonObject> submitZteOrder(@Body JsonObject content);
    //退票校验
    @POST("platform/open/v1/flight/ticket/refunds/refundCheck")
    Observable<JsonObject> validateZteRefund(@Body Map content);
    //提交退票
    @POST("platform/open/v1/flight/ticket/refunds/refundApply")
    Observable<JsonObject> submitZteRefund(@Body Map content);

    //获取舱位信息
    @POST("platform/open/v1/flight/cabins")
    Observable<CommonBean> searchZteCabins(@Body Map content);

    //验证改签
    @POST("platform/open/v1/flight/ticket/changes/changeApplyCheck")
    Observable<JsonObject> validateZteSingChange(@Body Map content);

    //提交改签
    @POST("platform/open/v1/flight/ticket/changes/changeApply")
    Observable<JsonObject> submitZteSingChange(@Body Map content);
    //航变查询
    @POST("platform/open/v1/flight/ticket/changes/flightChgSearch")
    Observable<JsonObject> searchZteSingChanges(@Body Map content);
    //航变查询舱位
    @POST("platform/open/v1/flight/ticket/changes/flightCabinChgSearch")
    Observable<JsonObject> searchZteSingChangeCarbins(@Body Map content);

    //查询火车票
    @POST("platform/open/v1/train/tickets")
    Observable<CommonBean> searchZiRuTrains(@Body Map<String,Object> content);
    //查询火车票经停站
    @POST("platform/open/v1/train/stopStations")
    Observable<CommonBean> searchZiRuStopStation(@Body Map<String,Object> content);
    //查询火车站
    @POST("/platform/open/v1/train/station/list")
    Observable<CommonBean> getTrainStations();
    //获取航班改签规则

    @POST("platform/open/v1/flight/rules")
    Observable<CommonBean> searchZteFlightRules(@Body  Map<String,Object> content);

    /**
     * The leading slash resolves from the host root, and like the Ctrip logins this call returns a
     * raw String.
     */
    @POST("/v3/airzx/staff/login")
    Observable<String> zhxLogin(@Body JsonObject content);

}
