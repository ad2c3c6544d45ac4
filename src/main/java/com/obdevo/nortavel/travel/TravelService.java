package com.obdevo.nortavel.travel;

import com.obdevo.nortavel.net.CommonBean;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Travel dictionaries (seat classes, change reasons, data status) on the api host.
 */
public interface TravelService {

    /**
     * The items of one dictionary, e.g. "system_data_status".
     */
    @GET("rest/dict/{dictType}")
    Observable<CommonBean> getSeatByDict(@Path("dictType") String dictType);
}
