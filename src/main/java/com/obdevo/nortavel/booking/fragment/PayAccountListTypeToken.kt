/*
 * Carries the generic type ArrayList<PayAccount> so Gson can parse pay-account lists.
 */
package com.obdevo.nortavel.booking.fragment

import com.google.gson.reflect.TypeToken
import com.obdevo.nortavel.account.model.PayAccount

import java.util.ArrayList

internal class PayAccountListTypeToken : TypeToken<ArrayList<PayAccount>>()
