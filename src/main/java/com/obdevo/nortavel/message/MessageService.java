/*
 * Retrofit endpoint that fetches the user's messages as an RxJava Observable.
 */
package com.obdevo.nortavel.message;

import com.obdevo.nortavel.net.CommonBean;

import retrofit2.http.GET;

import rx.Observable;

public interface MessageService {

    @GET("v3/user/message")
    Observable<CommonBean> getMessage();
}
