package com.obdevo.nortavel.main

import com.obdevo.nortavel.net.CommonBean
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

/**
 * The home screen's cards: approvals waiting for the user, and the user's own documents.
 */
interface HomeService {

    /**
     * Documents waiting for the user's approval in one company; data holds the lists "reimburse",
     * "applyForm" (or "applyFor") and "otherTask".
     */
    @GET("approval/todo")
    fun getTodo(@Query("companyId") companyId: String,
                @Query("size") size: Int,
                @Query("page") page: Int): Observable<CommonBean>

    /**
     * The user's own applications and reimbursements in the given states (comma-separated); data
     * holds the pages "applyForPage" and "reimbursePage".
     */
    @GET("approval/record")
    fun recordList(@Query("applyForStates") applyForStates: String = "-1,0,2",
                   @Query("reimburseStates") reimburseStates: String = "-1,0,1,2,3",
                   @Query("companyId") companyId: String?,
                   @Query("page") page: Int = 0,
                   @Query("size") size: Int = 10,
                   @Query("sort") sort: String = "updatedAt,desc"): Observable<CommonBean>
}
