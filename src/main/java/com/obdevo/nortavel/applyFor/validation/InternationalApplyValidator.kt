/*
 * Adds international rules in front of ApplyValidator. For an international application, the end
 * must fall within six months of the start, and every traveller must have idType 1. A failure
 * shows a toast and returns the failed code. Otherwise, and for every non-international
 * application, the result comes from the parent's checks.
 */
package com.obdevo.nortavel.applyFor.validation

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.obdevo.nortavel.R
import com.obdevo.nortavel.applyFor.model.ApplyForDocument
import com.obdevo.nortavel.base.ResultCodeResolver
import java.util.Calendar
import java.util.TimeZone

/**
 * 国际出差校验器，校验出差时间是否在六个月内、出差人证件是否为护照，其余交给父类校验
 * */
class InternationalApplyValidator : ApplyValidator() {
    override fun resolveCode(bundle: Bundle, context: Context): Int {
        val objDelivery = bundle.getSerializable("delivery_entity") as ApplyForDocument
        val calendar = Calendar.getInstance()
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"))
        calendar.setTimeInMillis(objDelivery.applyStartDate)
        // Adding three months twice clamps the day at each step. For example, a start of 30 Nov
        // gives 28 Feb and then 28 May, where a single six-month add would give 30 May. The time
        // of day is kept.
        calendar.add(Calendar.MONTH, 3)
        calendar.add(Calendar.MONTH, 3)
        //如果是国际出差，时间必须在六个月内
        if (objDelivery.isInternational && objDelivery.applyEndDate > calendar.timeInMillis) {
            val tip = Toast.makeText(context, R.string.international_travel_time_should_within_six_months, Toast.LENGTH_SHORT)
            tip.show()
            return ResultCodeResolver.CODES.getFailedCode()
        }
        //证件校验，国际出差必须为护照
        if (objDelivery.isInternational) {
            // The expression is true when travellers is null, empty, or all idType 1. Those cases
            // go on to the parent, which still rejects missing travellers for a company
            // application.
            if (objDelivery.travellers?.all { it.idType == 1 } != false) {
                return super.resolveCode(bundle, context)
            } else {
                val tip = Toast.makeText(context, "国际出差证件应选择护照", Toast.LENGTH_SHORT)
                tip.show()
                return ResultCodeResolver.CODES.getFailedCode()

            }
        }
        return super.resolveCode(bundle, context)

    }
}
