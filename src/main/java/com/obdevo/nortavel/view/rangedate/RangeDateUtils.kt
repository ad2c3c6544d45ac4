package com.obdevo.nortavel.view.rangedate

import com.obdevo.nortavel.view.rangedate.model.SelectDateInfo
import java.util.Calendar
import java.util.TimeZone

/**
 * Days of the range date picker, counted in China time (GMT+08).
 */
class RangeDateUtils {

    companion object {

        /** Midnight (GMT+08) of the day holding time. */
        fun startOfDay(time: Long): Long {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"))
            calendar.timeInMillis = time
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }

        /** Check-in today, check-out tomorrow. */
        fun getDefaultSelectDate(): SelectDateInfo {
            val today = startOfDay(System.currentTimeMillis())
            return SelectDateInfo(today, today + 24L * 60 * 60 * 1000, today)
        }
    }
}
