package com.obdevo.nortavel.net;

import rx.Observable;
import rx.functions.Func1;

/**
 * For onErrorResumeNext: an HTTP error whose body is a CommonBean goes on as that bean, so its rc can be
 * read; any other failure stays an error.
 */
public class HttpErrorResume implements Func1<Throwable, Observable<CommonBean>> {

    @Override
    public Observable<CommonBean> call(Throwable throwable) {
        CommonBean bean = RestErrorResume.fromErrorBody(throwable);
        return bean != null ? Observable.just(bean) : Observable.<CommonBean>error(throwable);
    }
}
