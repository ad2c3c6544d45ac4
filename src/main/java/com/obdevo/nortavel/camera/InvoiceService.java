/*
 * Declares Retrofit endpoints that return RxJava Observables: two invoice-library calls that parse
 * into CommonBean, and two OCR calls that return raw JsonObject. Paths starting with a slash
 * resolve from the host root, while the dbot paths resolve against the base URL's path.
 */
package com.obdevo.nortavel.camera;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.net.CommonBean;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * desc   : 关于扫描发票的接口控制中心
 *
 */
public interface InvoiceService {

    String  PATH_INVOICE                =     "/invoice";                          // 发票库 发票归类
    /**
     * Built from PATH_INVOICE, so it resolves to "/invoice/convert".
     */
    String  PATH_INVOICE_TO_ACCOUNT     =     PATH_INVOICE+"/convert";             // 发票库 发票转账目

    /*********************************************** other api **********************************************/
    @GET(PATH_INVOICE)  Observable<CommonBean> getInvoiceLibrary();
    @GET(PATH_INVOICE_TO_ACCOUNT)  Observable<CommonBean> getInvoiceToAccount();


    /*********************************************** ocr api **********************************************/
    // 获取扫描结果
    @GET("dbot/invoice/{invoiceId}")
    Observable<JsonObject> getInvoiceOCR(@Path("invoiceId") String invoiceId);

    /**
     * Sets the Content-Type header for the posted RequestBody.
     */
    @Headers("Content-Type: application/json")
    @POST("dbot/invoice/ocr")
    Observable<JsonObject> IdentifyOCR(@Body RequestBody body);
}
