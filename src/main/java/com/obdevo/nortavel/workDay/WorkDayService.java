package com.obdevo.nortavel.workDay;

import com.obdevo.nortavel.net.CommonBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The work day calendar (holidays and shifted work days) on the api host.
 */
public interface WorkDayService {

    /**
     * Days from start to end, both given as yyyy-MM-dd and included; each item has localDate and
     * workDay.
     */
    @GET("rest/workDay")
    Observable<CommonBean> getWorkday(@Query("start") String start, @Query("end") String end);
}
