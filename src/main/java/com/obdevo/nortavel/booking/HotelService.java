package com.obdevo.nortavel.booking;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.booking.model.HotelDetailRequest;
import com.obdevo.nortavel.booking.model.HotelOrderRequest;
import com.obdevo.nortavel.booking.model.KeywordRequest;
import com.obdevo.nortavel.net.CommonBean;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 酒店接口
 */

public interface HotelService {
    /**
     * 城市列表
     */
    @POST("hotel/open/hotel/city/list")
    Observable<CommonBean> getHotelCities();

    /**
     * 城市商圈列表
     */
    @POST("hotel/open/hotelCityArea//{cityId}/query")
    Observable<CommonBean> getHotelCityArea(@Path("cityId") String cityId);

    /**
     * 酒店列表
     */
    @POST("hotel/open/hotel/list")
    Observable<CommonBean> getHotelList(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @Body JsonObject param);

    /**
     * 酒店详情
     */
    @Headers("Content-Type: application/json")
    @POST("hotel/open/hotelDetail/detail")
    Observable<CommonBean> getHotelDetail(@Body HotelDetailRequest request);

    /**
     * 热门关键字查询
     */
    @Headers("Content-Type: application/json")
    @POST("hotel/open/hotel/hotKeyword/{cityId}/load")
    Observable<CommonBean> getHotKeyWord(@Path("cityId") String cityId);

    /**
     * 热门关键字
     */
    @Headers("Content-Type: application/json")
    @POST("hotel/open/hotel/hotKeyword/query")
    Observable<CommonBean> getHotKeyWordQuery(@Body KeywordRequest request);

    /**
     * 订单申请（订票）
     */
    @Headers("Content-Type: application/json")
    @POST("hotel/open/hotel/order/apply")
    Observable<CommonBean> getOrderApply(@Body HotelOrderRequest request);

    /**
     * 订单预定
     */
    @Headers("Content-Type: application/json")
    @POST("hotel/open/hotel/order/reserve")
    Observable<CommonBean> getOrderReserve(@Body JsonObject request);

    //取消订单
    @Headers("Content-Type: application/json")
    @POST("hotel/open/hotel/order/cancel")
    Observable<CommonBean> getOrderCancel(@Body JsonObject request);

    //退订
    @POST("hotel/open/hotel/order/refund")
    Observable<CommonBean> getOrderRefund(@Body JsonObject request);
}
