/*
 * Retrofit endpoints returning RxJava Observables: one fetches every key-value entry, the other
 * fetches a single entry by name. Both responses are wrapped in CommonBean.
 */
package com.obdevo.nortavel.keyValue;

import com.obdevo.nortavel.net.CommonBean;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface OnlineKeyService {

    @GET("rest/keyValue")
    Observable<CommonBean> getKeyValue();

    @GET("rest/keyValue/{keyName}")
    Observable<CommonBean> getSingleKeyValue(@Path("keyName") String keyName);
}
