/*
 * Retrofit declaration of the reimbursement HTTP API, covering saving, updating, listing,
 * deleting, account linking, submit and rollback, validation, attachments, email, scanning and
 * approval actions. Each method returns an RxJava Observable of the shared CommonBean wrapper, so
 * a request is sent only when the caller subscribes. Most paths are relative and resolve against
 * the Retrofit instance's base URL.
 */
package com.obdevo.nortavel.reimburse;

import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.reimburse.model.ReimburseDetail;

import java.util.HashMap;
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

public interface ReimburseService {

    @POST("rest/reimburse")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> save(@Body Reimburse reimburse);

    /**
     * Same as save, but it sends the detail model to the v2 path; update and updateV2 pair up the
     * same way.
     */
    @POST("rest/reimburse/v2")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> saveV2(@Body ReimburseDetail reimburse);

    /**
     * Sends the JSON array as the PUT body to this reimbursement's accounts path.
     */
    @PUT("rest/reimburse/{reimburseId}/accounts")
    Observable<CommonBean> relate(@Path("reimburseId") String reimburseId, @Body JsonArray jsonArray);

    /**
     * The boolean is written into the query as withAccounts=true or withAccounts=false.
     */
    @DELETE("rest/reimburse/{reimburseId}")
    Observable<CommonBean> delete(@Path("reimburseId") String reimburseId, @Query("withAccounts") boolean withAcciunts);

    /**
     * Retrofit binds parameters by annotation, so the body coming before the path id is fine.
     */
    @PUT("rest/reimburse/{reimburseId}")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> update(@Body Reimburse reimburse, @Path("reimburseId") String reimburseId);

    @PUT("rest/reimburse/v2/{reimburseId}")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> updateV2(@Body ReimburseDetail reimburse, @Path("reimburseId") String reimburseId);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null state drops that filter
     * from the URL. For example, approvalState "1", checkState null, page 0 and size 20 give
     * findByState?approvalState=1&page=0&size=20.
     */
    @GET("rest/reimburse/findByState")
    Observable<CommonBean> getExpenseList(@Query("approvalState") @Nullable String approvalState,
                                   @Query("checkState") @Nullable String checkState,
                                   @Query("page") int page,
                                   @Query("size") int size);

    @GET("rest/reimburse/{reimburseId}")
    Observable<CommonBean> getReimburse(@Path("reimburseId") String reimburseId);

    /**
     * submit and submitFlat hit the same GET path; submit only adds the target query parameter.
     */
    @GET("v3/reimburse/{reimburseId}/apply/submit")
    Observable<CommonBean> submit(@Path("reimburseId") String reimburseId, @Query("target") String target);

    @GET("v3/reimburse/{reimburseId}/apply/submit")
    Observable<CommonBean> submitFlat(@Path("reimburseId") String reimburseId);

    @GET("v3/reimburse/{reimburseId}/apply/rollback")
    Observable<CommonBean> rollback(@Path("reimburseId") String reimburseId);

    @GET("v3/reimburse/{reimburseId}/validator")
    Observable<CommonBean> check(@Path("reimburseId") String reimburseId);

    /**
     * Each MultipartBody.Part in the list is sent as its own part of the multipart body, so
     * callers build the parts, names included.
     */
    @Multipart
    @POST("v3/reimburse/{reimburseId}/upload")
    Observable<CommonBean> uploadAttachment(@Path("reimburseId") String reimburseId, @Part List<MultipartBody.Part> parts);

    /**
     * Uses POST with a JSON object body on the attachment path rather than DELETE.
     */
    @POST("v3/reimburse/{reimburseId}/attachment")
    Observable<CommonBean> deleteAttachment(@Path("reimburseId") String reimburseId, @Body JsonObject jsonObject);

    /**
     * The recipient account is passed as the "to" query parameter.
     */
    @GET("v3/reimburse/{reimburseId}/email/send")
    Observable<CommonBean> email(@Path("reimburseId") String reimburseId, @Query("to") String account);

    @POST("v3/reimburse/{reimburseId}/check/scan")
    Observable<CommonBean> scan(@Path("reimburseId") String reimburseId);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment the base URL has, unlike the relative paths elsewhere.
     */
    @POST("/approval/document/snapshot")
    Observable<CommonBean> reimburseSnapshot(@Body JsonObject jsonObject);

    @POST("v3/reimburse/{reimburseId}/apply")
    Observable<CommonBean> approval(@Path("reimburseId") String reimburseId, @Body JsonObject jsonObject);


    /**
     * @param documentType document type
     * @param id           documentId
     * @param map          body
     */
    @POST("platform/nortavel/activiti/approve/{documentType}/{id}")
    Observable<CommonBean> operatorExpense(@Path("documentType") String documentType,
                                    @Path("id") String id,
                                    @Body HashMap<String, Object> map);

    /**
     * Sends only exists and page as query parameters; no size is passed, unlike the other list
     * calls.
     */
    @GET("rest/reimburse/approvalProcess/findByState")
    Observable<CommonBean> getTodo(@Query("exists") boolean exists, @Query("page") int page);

    /**
     * 报销审批多人处理(待我处理)列表
     */
    @GET("approval/todo/reimburse")
    Observable<CommonBean> getExpenseCheckList(@Query("companyId") String companyId,
                                        @Query("executable") boolean executable,
                                        @Query("size") int size,
                                        @Query("page") int page);
}
