/*
 * Flat-map step that ignores the incoming response and replaces it with the user-info request from
 * the given UserService, so chained calls run in order.
 */
package com.obdevo.nortavel.user.fragment

import com.obdevo.nortavel.net.CommonBean
import com.obdevo.nortavel.user.UserService
import rx.Observable
import rx.functions.Func1

internal class FetchUserInfoAction(private val userService: UserService) : Func1<CommonBean, Observable<CommonBean>> {
    override fun call(response: CommonBean): Observable<CommonBean> {
        return userService.getUserInfo()
    }
}
