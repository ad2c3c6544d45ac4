package com.obdevo.nortavel.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;
import rx.functions.Func1;

/**
 * For onErrorResumeNext: a failed request goes on as a CommonBean, the one in the error body when the server
 * sent one, else one with rc 3000, so the chain can read rc instead of failing.
 */
public class RestErrorResume implements Func1<Throwable, Observable<CommonBean>> {

    @Override
    public Observable<CommonBean> call(Throwable throwable) {
        CommonBean bean = fromErrorBody(throwable);
        return Observable.just(bean != null ? bean : new CommonBean(3000));
    }

    /**
     * The CommonBean of an HTTP error's JSON body holding rc, else null.
     */
    static CommonBean fromErrorBody(Throwable throwable) {
        if (!(throwable instanceof HttpException) || ((HttpException) throwable).response() == null) {
            return null;
        }
        try {
            JsonObject body = new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), JsonObject.class);
            return body != null && body.has("rc") ? new Gson().fromJson(body, CommonBean.class) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
