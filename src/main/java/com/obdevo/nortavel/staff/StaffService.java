/*
 * Declares the staff, invitation, attendance check-in and reimbursement-rule HTTP endpoints as a
 * Retrofit interface. Each method returns an RxJava Observable of CommonBean, so the request runs
 * only when a caller subscribes, and the caller picks the threads. Path segments come from the
 * @Path arguments, flags and paging from @Query arguments, and bodies from the @Body object
 * through the converter the Retrofit instance was built with. StaffListActivity pages through
 * staff with searchStaffs, always asking for pages of 30.
 */
package com.obdevo.nortavel.staff;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.toolkit.checkin.CheckInRecord;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface StaffService {

    /**
     * The staff ids travel as a JSON object in the request body rather than in the URL, with the
     * JSON content type set explicitly.
     */
    @POST("rest/company/{companyId}/staff/batch")
    @SuppressWarnings("unused")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> getStaffs(@Path("companyId") String companyId, @Body JsonObject manageCompanyStaffIds);

    /**
     * One endpoint serves both answers to an invitation; the choice is sent as the isAccept query
     * flag.
     */
    @GET("v3/staff/invitation/{staffPreId}")
    Observable<CommonBean> join(@Path("staffPreId") String staffPreId, @Query("isAccept") boolean isAccept);

    /**
     * safeMode is sent as a query parameter while the changed fields go in the JSON body.
     */
    @PUT("rest/staff/{staffId}")
    @SuppressWarnings("unused")
    Observable<CommonBean> update(@Path("staffId") String staffId, @Query("safeMode") boolean safeMode,
                              @Body JsonObject object);

    /**
     * The whole CheckInRecord is serialized as the request body.
     */
    @POST("rest/signHistory")
    @SuppressWarnings("unused")
    @Headers("Content-Type: application/json")
    Observable<CommonBean> checkIn(@Body CheckInRecord checkIn);

    /**
     * 考勤查询
     *
     * @param startSignDate 查询起始时间
     * @param endSignDate 查询结束时间
     */
    @SuppressWarnings("unused")
    @GET("rest/signHistory/signTimeRange?size=2000")
    Observable<CommonBean> checkInHistory(@Query("startSignDate") String startSignDate,
                                      @Query("endSignDate") String endSignDate);

    /**
     * 员工考勤记录查询
     */
    @GET("rest/signHistory/companyId/{companyId}")
    @SuppressWarnings("unused")
    Observable<CommonBean> companyCheckInHistory(@Path("companyId") String companyId,
                                             @Query("startSignDate") String startSignDate,
                                             @Query("endSignDate") String endSignDate);

    /**
     * 根据名称查询员工(带分页的)
     */
    @GET("rest/company/{companyId}/staff/staffUserName/{staffUserName}")
    @Headers("Content-Type: text/plain")
    Observable<CommonBean> getStaffByName(
            @Path("companyId") String companyId, @Path("staffUserName") String staffUserName,
            @Query("page") int page);

    /**
     * page and size are fixed query parameters, and each entry of condition becomes one more query
     * parameter on the same URL.
     */
    @GET("rest/company/{companyId}/staff")
    @Headers("Content-Type: text/plain")
    Observable<CommonBean> getStaff(@Path("companyId") String companyId,
                                @Query("page") int page,
                                @Query("size") int size,
                                @QueryMap Map<String, String> condition);

    /**
     * staffIds is a single query value, so several ids have to be combined into that one string by
     * the caller.
     */
    @GET("v3/staff/reimburseRule/findByStaffIds")
    Observable<CommonBean> staffPolicies(@Query("staffIds") String staffIds);


    /**
     * 根据更为详细的条件查询员工(带分页的)
     */
    @POST("v3/staff/search")
    Observable<CommonBean> searchStaffs(@Query("page") int pageIndex,
                                    @Query("size") int pageSize,
                                    @Body JsonObject condition);
}
