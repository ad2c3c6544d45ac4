/*
 * Declares the Retrofit endpoints for invoice storage, invoice verification, currency lookup,
 * token retrieval and support feedback. Each method returns an RxJava Observable, and the HTTP
 * call is made only when that Observable is subscribed. Relative paths resolve against the base
 * URL of the Retrofit instance that creates this interface, and the app's own invoice endpoints
 * wrap their replies in CommonBean. Absolute URLs bypass that base URL and reach external
 * services, whose replies are left as raw Gson JsonObject trees for callers to read.
 */
package com.obdevo.nortavel.thirdPart;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceEntity;
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceUpdateEntity;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 功能：第三方查询服务
 */
public interface ThirdPartService {

    @GET("rest/invoice")
    Observable<CommonBean> getInvoices();

    //for ocr
    @POST("https://open.leshui365.com/api/ocrVatInfoForInvoice")
    Observable<JsonObject> checkImagByOCR(@Body Map<String, Object> body);

    @POST("https://open.leshui365.com/api/invoiceInfoForCom")
    Observable<JsonObject> checkInvoice(@Body JsonObject body);

    /**
     * Unlike the other own-server invoice calls, this one uses a v3 path and sends the code and
     * number as query parameters rather than as path segments.
     */
    @GET("v3/invoice/search")
    Observable<CommonBean> searchInvoice(@Query("invoiceDataCode") String invoiceDataCode, @Query("invoiceNumber") String invoiceNumber);

    @POST("https://open.leshui365.com/api/invoiceInfoByQRCode")
    Observable<JsonObject> checkInvoiceQR(@Body JsonObject body);

    /**
     * The explicit JSON content type goes with an object body, which Retrofit serializes through
     * its configured converter.
     */
    @Headers("Content-Type: application/json")
    @POST("rest/invoice")
    Observable<CommonBean> saveInvoice(@Body InvoiceEntity body);

    @Headers("Content-Type: application/json")
    @PUT("rest/invoice/{invoiceId}")
    Observable<CommonBean> updateInvoice(@Path("invoiceId") String invoiceId, @Body InvoiceUpdateEntity body);

    @GET("rest/invoice/{invoiceId}")
    Observable<CommonBean> getInvoice(@Path("invoiceId") String invoiceId);

    /**
     * Looks an invoice up by code and number, which are placed as two path segments, while
     * getInvoice above looks it up by its server id.
     */
    @GET("rest/invoice/find/{invoiceCode}/{invoiceNumber}")
    Observable<CommonBean> selectInvoice(@Path("invoiceCode") String invoiceCode, @Path("invoiceNumber") String invoiceNumber);

    @GET("https://www.leshui365.com/fapiao/servlet/webServlet")
    Observable<JsonObject> getInvoiceList(@Query("serviceName") String serviceName, @Query("methodName") String methodName, @Query("requestJson") String requestJson);

    /**
     * Overloads checkInvoice by parameter types and shares its URL with getInvoiceList; here
     * requestJson is a JsonObject, so Retrofit turns it into text when it builds the query string.
     */
    @GET("https://www.leshui365.com/fapiao/servlet/webServlet")
    Observable<JsonObject> checkInvoice(@Query("serviceName") String serviceName, @Query("methodName") String methodName, @Query("requestJson") JsonObject requestJson);

    //获取货币信息
    @GET("https://op.juhe.cn/onebox/exchange/currency")
    Observable<JsonObject> getCurrency(@Query("key") String key, @Query("from") String from, @Query("to") String to);

    //-------------乐税鉴权--------------
    @GET("https://open.leshui365.com/getToken?appKey=YOUR_APP_KEY&appSecret=YOUR_APP_SECRET")
    Observable<JsonObject> getToken();

    //-------------发送客服消息--------------
    @POST("https://support.example/apiv2/tickets.json")
    Observable<JsonObject> sendCustomerServiceFeedBack(@Header("Authorization") String token, @Body JsonObject body);

}
