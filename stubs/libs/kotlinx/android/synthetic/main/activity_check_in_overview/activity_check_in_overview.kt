// Stand-in for the kotlin-android-extensions synthetic views of layout activity_check_in_overview (the plug-in does not run here): each id the code uses, found with findViewById.
package kotlinx.android.synthetic.main.activity_check_in_overview

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdevo.nortavel.view.LoadMoreRecyclerView
import com.obdevo.nortavel.view.calendar.MonthCalendarView
import com.obdevo.nortavel.R

/**
 * Each access runs findViewById again in this stub, unlike the kotlin-android-extensions plug-in,
 * which caches found views per activity.
 */
val Activity.layout_title: View get() = findViewById(R.id.layout_title)
val Activity.iv_title: ImageView get() = findViewById(R.id.iv_title)
val Activity.calendar_check_overview: MonthCalendarView get() = findViewById(R.id.calendar_check_overview)
val Activity.iv_check_overview_left: ImageView get() = findViewById(R.id.iv_check_overview_left)
val Activity.iv_check_overview_right: ImageView get() = findViewById(R.id.iv_check_overview_right)
val Activity.tv_calendar: TextView get() = findViewById(R.id.tv_calendar)
val Activity.layout_calendar: View get() = findViewById(R.id.layout_calendar)
val Activity.mask_check_overview: View get() = findViewById(R.id.mask_check_overview)
val Activity.rv_refresh_common: LoadMoreRecyclerView get() = findViewById(R.id.rv_refresh_common)
val Activity.sr_refresh_common: SwipeRefreshLayout get() = findViewById(R.id.sr_refresh_common)
