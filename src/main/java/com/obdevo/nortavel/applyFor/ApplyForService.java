package com.obdevo.nortavel.applyFor;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.net.CommonBean;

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

/**
 * Retrofit相关请求接口
 */
public interface ApplyForService {

    /**
     * 此接口 是获取我的审批 申请的列表
     *
     * @param status        状态
     * @param page          页码
     * @param size          一页的条数
     * @param documentTypes 单据类型
     * @return 对应的List返回数据
     */
    @GET("rest/applyfor/findByApprovalState/{approvalState}")
    Observable<CommonBean> getList(@Path("approvalState") String status,
                                   @Query("page") int page,
                                   @Query("size") int size,
                                   @Query("documentType") String documentTypes);

    /**
     * 此接口 是获取岁某一个人申请的详解 也就是出差申请
     *
     * @param applyId 申请的id
     * @return 对应的Object数据
     */
    @GET("rest/applyfor/{applyId}")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> getByApplyId(@Path("applyId") String applyId);

    /**
     * 此接口是保存申请
     *
     * @param id       travellerIds 出行人ID
     * @param jsonData 申请对象
     * @return 成功失败信息
     */
    @Headers("Content-Type: application/json")
    @POST("rest/applyfor")
    Observable<CommonBean> save(@Query("travellerIds") String id, @Body ApplyForDocument jsonData);

    /**
     * 此接口是更新申请
     *
     * @param applyId  申请的id
     * @param id       travellerIds 出行人ID
     * @param jsonData 申请对象
     * @return 成功失败信息
     */
    @Headers("Content-Type: application/json")
    @PUT("rest/applyfor/{applyId}")
    Observable<CommonBean> update(@Path("applyId") String applyId, @Query("travellerIds") String id, @Body ApplyForDocument jsonData);

    /**
     * 此接口是删除申请
     *
     * @return 成功失败信息
     */
    @DELETE("rest/applyfor/{applyId}")
    Observable<CommonBean> delete(@Path("applyId") String id);

    /**
     * 此接口是提交出差申请
     */
    @GET("v3/applyFor/{applyId}/submit")
    Observable<CommonBean> submit(@Path("applyId") String applyId, @Query("target") String target);

    /**
     * 此接口是提交出差申请(不传target参数)
     */
    @GET("v3/applyFor/{applyId}/submit")
    Observable<CommonBean> submitFlat(@Path("applyId") String applyId);

    /**
     * 此接口是撤回出差申请
     */
    @GET("v3/applyFor/{applyId}/rollback")
    Observable<CommonBean> rollback(@Path("applyId") String applyId);

    /**
     * 出差申请打回/重新申请
     */
    @POST("v3/applyFor/{applyId}/apply")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> approval(@Path("applyId") String applyId, @Body JsonObject jsonData);

    /**
     * 此接口是上传附件
     */
    @Multipart
    @POST("v3/applyFor/{applyId}/upload")
    Observable<CommonBean> uploadAttachment(@Path("applyId") String applyId, @Part List<MultipartBody.Part> attachments);

    /**
     * 此接口是删除附件
     */
    @POST("v3/applyFor/{applyId}/attachment")
    Observable<CommonBean> deleteAttachment(@Path("applyId") String applyId, @Body JsonObject jsonparams);

    /**
     * 此接口是发送出差申请邮件
     */
    @GET("v3/applyFor/{applyId}/email/send")
    Observable<CommonBean> email(@Path("applyId") String applyId, @Query("to") String to);

    /**
     * 出差申请待办
     *
     * @param companyId  公司ID
     * @param executable 是否可执行
     * @param size       每页条数
     * @param page       页码
     */
    @GET("approval/todo/applyForm")
    Observable<CommonBean> getApplyCheckList(@Query("companyId") String companyId,
                                             @Query("executable") boolean executable,
                                             @Query("size") int size,
                                             @Query("page") int page);

    /**
     * 获得出差申请审批记录
     */
    @POST("approval/document/snapshot")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> snapshotApproval(@Body JsonObject param);

    /**
     * 操作记录提交服务器
     *
     * @param approvalForm 单据类型
     * @param applyId      单据ID
     * @param params       操作参数
     */
    @POST("platform/nortavel/activiti/approve/{documentType}/{id}")
    Observable<CommonBean> operatorApply(@Path("documentType") String approvalForm,
                                         @Path("id") String applyId,
                                         @Body HashMap<String, Object> params);
}
