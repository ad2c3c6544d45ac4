/*
 * Error callback for Rx chains that logs the throwable at error level.
 */
package com.obdevo.nortavel.user.fragment

import android.util.Log
import rx.functions.Action1

internal object LogErrorAction : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        Log.e("TAG", "onError ==>", throwable)
    }
}
