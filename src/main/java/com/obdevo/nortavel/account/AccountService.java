package com.obdevo.nortavel.account;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.TrainAccount;
import com.obdevo.nortavel.net.CommonBean;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 账目接口
 */
public interface AccountService {

    /**
     * Pages of my entries; data is {content: [Account...]}.
     */
    @GET("rest/accounts")
    Observable<CommonBean> getAccounts(@Query("reimbursed") boolean reimbursed,
                                       @Query("page") int page,
                                       @Query("size") int size);

    /**
     * My entries whose date lies between startDate and endDate (yyyy-MM-dd, both included); rc 2012
     * when the range is too long.
     */
    @GET("rest/accounts/findByDate")
    Observable<CommonBean> accountByDate(@Query("startDate") String startDate,
                                         @Query("endDate") String endDate,
                                         @Query("page") int page,
                                         @Query("size") int size);

    /**
     * New entry with its photos: parts "files" (images) and "account" ({"account": Account}).
     */
    @Multipart
    @POST("rest/accounts")
    Observable<CommonBean> save(@Part List<MultipartBody.Part> files, @Part("account") JSONObject root);

    @POST("rest/accounts/copy")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> save(@Body Account account);

    @Multipart
    @PUT("rest/accounts/{accountsId}")
    Observable<CommonBean> update(@Path("accountsId") String accountsId,
                                  @Part List<MultipartBody.Part> files,
                                  @Part("account") JSONObject root);

    @DELETE("rest/accounts/{accountsId}")
    Observable<CommonBean> delete(@Path("accountsId") String accountsId);

    /**
     * The company's expense types with their tax rates; data is [AccountType...].
     */
    @GET("rest/accounts/types")
    Observable<CommonBean> accountsType();

    /**
     * Checks a personal train ticket (platform host): rc 0 it may be saved, rc 1 refused with msg.
     */
    @POST("platform/open/v1/train/trafficNo/validate")
    @Headers("Content-Type: application/json")
    Observable<JsonObject> trafficnoValidate(@Body TrainAccount account);
}
