package com.obdevo.nortavel.approval;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.net.CommonBean;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 审批相关请求接口
 */
public interface ApprovalService {

    /**
     * 获取单据的审批流
     *
     * @param documentId 单据id
     */
    @GET("approval/flow/{documentId}")
    Observable<CommonBean> getFlow(@Path("documentId") String documentId);

    /**
     * 提交审批
     *
     * @param param {documentId, targetList}
     */
    @POST("approval/submit")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> submit(@Body JsonObject param);

    /**
     * 撤回审批
     *
     * @param documentId 单据id
     */
    @GET("approval/document/{documentId}/rollback")
    Observable<CommonBean> rollback(@Path("documentId") String documentId);

    /**
     * 审批（同意、拒绝）
     *
     * @param approvalId 审批记录id
     * @param param      {state 1同意 2拒绝, content}
     */
    @POST("approval/{approvalId}/apply")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> apply(@Path("approvalId") String approvalId, @Body JsonObject param);

    /**
     * 新审批流：提交审批
     *
     * @param documentType 单据类型
     * @param id           单据id
     */
    @POST("platform/nortavel/activiti/submit/{documentType}/{id}")
    Observable<CommonBean> submitNew(@Path("documentType") String documentType, @Path("id") String id);

    /**
     * 新审批流：撤回审批
     *
     * @param documentType 单据类型
     * @param via          来源
     * @param id           单据id
     */
    @POST("platform/nortavel/activiti/rollback/{documentType}/{via}/{id}")
    Observable<CommonBean> rollBackNew(@Path("documentType") String documentType, @Path("via") String via, @Path("id") String id);

    /**
     * 新增审批授权
     */
    @POST("approval/agent")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> insertAgent(@Body Agent agent);

    /**
     * 更新审批授权
     */
    @PUT("approval/agent/{agentContractId}")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> updateAgent(@Body Agent agent, @Path("agentContractId") String agentContractId);
}
