/*
 * Lets the user pick a day on a drop-down calendar and lists the company's check-in records for
 * that day, with the staff who made them. onCreate wires up the title, the calendar and the month
 * arrows, fixes the time zone and shows today. Each date change runs updateDateViews, which loads
 * the records, hands them to the adapter, then fetches the matching staff in a chained request.
 * animateCalendar slides the calendar and rotates the title arrow. The expanded and animating
 * fields are shared between the title click, the date click and the animator callbacks.
 */
package com.obdevo.nortavel.toolkit.companycheckin

import android.animation.Animator
import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.obdevo.nortavel.R
import com.obdevo.nortavel.base.BaseActivity
import com.obdevo.nortavel.net.NetUtils
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber
import com.obdevo.nortavel.staff.model.StaffInfo as Staff
import com.obdevo.nortavel.staff.StaffService
import com.obdevo.nortavel.toolkit.checkin.CheckInRecord
import com.obdevo.nortavel.utils.DateUtils
import com.obdevo.nortavel.utils.PreferenceUtils
import com.obdevo.nortavel.view.calendar.OnCalendarClickListener
import com.obdevo.nortavel.view.decoration.CustomSpacingDecoration
import kotlinx.android.synthetic.main.activity_check_in_overview.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class CheckInOverviewActivity : BaseActivity() {
    
    /**
     * Whether the calendar should be open. The title toggles it, and picking a date forces it to
     * false.
     */
    private var expanded = false
    /**
     * True while a slide runs, so further toggles are ignored until the animation ends or is
     * cancelled.
     */
    private var animating = false
    private lateinit var calendar: Calendar
    private var selectedDate: Long = -1
    private lateinit var adapter: CheckInOverviewAdapter
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.activity_check_in_overview)
    
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        
        customTitle.visibility = View.VISIBLE
    
        customTitle.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.common_padding_small)
        customTitle.text = "请选择查询日期"
        
        iv_title.visibility = View.VISIBLE
        iv_title.setImageResource(R.drawable.arrow_bottom)
        // 180 degrees matches the collapsed state; opening rotates it toward 360.
        iv_title.rotation = 180f
        
        // 点击标题展开或收起日历
        layout_title.setOnClickListener {
            if (animating) return@setOnClickListener
            expanded = !expanded
            animateCalendar(expanded)
        }
        
        calendar_check_overview.setOnCalendarClickListener(object : OnCalendarClickListener {
            override fun onPageChange(year: Int, month: Int, day: Int) {
            }

            override fun onClickDate(year: Int, month: Int, day: Int) {
                // Moves the shared calendar to the tapped day, so the month arrows step from it
                // afterwards.
                calendar.set(year, month, day)
                selectedDate = calendar.timeInMillis
                
                expanded = false
                animateCalendar(expanded)
                
                updateDateViews(selectedDate)
            }
        })
        
        iv_check_overview_left.setOnClickListener {
            // Calendar.add clamps the day to the new month, so 31 March minus one month gives the
            // last day of February. Only the month view and label move; selectedDate and the list
            // stay until a date is tapped.
            calendar.add(Calendar.MONTH, -1)
            calendar_check_overview.currentMonthView.jumpToDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    
            tv_calendar.text = DateUtils.getCustomDate(calendar.timeInMillis, "yyyy年M月")
        }
    
        iv_check_overview_right.setOnClickListener {
            calendar.add(Calendar.MONTH, 1)
            calendar_check_overview.currentMonthView.jumpToDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            
            tv_calendar.text = DateUtils.getCustomDate(calendar.timeInMillis, "yyyy年M月")
        }
        
        // 先默认查询今天的数据
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"))
        // The default zone set above applies process-wide, so any later code that uses the default
        // zone works in GMT+08. The listeners above use calendar but only fire after onCreate
        // returns, by which point it is assigned.
        calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("GMT+08")
        selectedDate = calendar.timeInMillis
        
        adapter = CheckInOverviewAdapter(this, null)
        
        val spacingDecoration = CustomSpacingDecoration()
        spacingDecoration.extraTop = resources.getDimensionPixelSize(R.dimen.strange_padding)
        spacingDecoration.extraPosition = 0
        spacingDecoration.bottom = resources.getDimensionPixelSize(R.dimen.common_padding_small)
        
        // 设置内容控件属性
        rv_refresh_common.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.background_check_in, null))
        rv_refresh_common.setEmptyView(R.layout.layout_empty_check_in_overview)
        rv_refresh_common.adapter = adapter
        rv_refresh_common.layoutManager = LinearLayoutManager(this)
        rv_refresh_common.addItemDecoration(spacingDecoration)
        rv_refresh_common.setEnableLoad(false)
        
        // Pull-to-refresh is disabled; the spinner is driven only by onStartRequest and
        // onEndRequest.
        sr_refresh_common.isEnabled = false
        
        updateDateViews(selectedDate)
    }
    
    private fun updateDateViews(selectedDate: Long) {
        tv_calendar.text = DateUtils.getCustomDate(selectedDate, "yyyy年M月")
    
        customTitle.text = DateUtils.getCustomDate(selectedDate, "yyyy年MM月dd日")
        
        // 查询历史打卡信息
        val accountDate = DateUtils.getAccountDate(selectedDate)
        val companyId = PreferenceUtils.getInstance(this).currentCompanyId
        // Start and end are the same account date, so a single day is requested. Records are shown
        // as soon as they parse, posted with runOnUiThread because flatMap runs before observeOn
        // switches threads. The staff request then asks for the distinct staff ids, so ids 5, 5, 9
        // fetch staff 5 and 9.
        subscriptions.add(NetUtils.getInstance(this).retrofit.create(StaffService::class.java).companyCheckInHistory(companyId, accountDate, accountDate)
            // 获取人员信息
            .flatMap {
                val checkIns = gson.fromJson<ArrayList<CheckInRecord>>(it.data.asJsonObject.get("content"), object : TypeToken<ArrayList<CheckInRecord>>() {}.type)
                runOnUiThread { adapter.setItems(checkIns) }
                NetUtils.getInstance(this@CheckInOverviewActivity).retrofit.create(StaffService::class.java).getStaffs(companyId, NetUtils.simpleBatchParam("select", checkIns.map { it.staffId }.distinct()))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : NetHandleSubscriber(actionHandler, this){
                override fun onSuccess(data: JsonElement?) {
                    val staffs = gson.fromJson<ArrayList<Staff>>(data, object : TypeToken<ArrayList<Staff>>() {}.type)
                    // Only staff arrive here; the records were already set inside flatMap.
                    adapter.setStaffs(staffs)
                }
            }))
    }
    
    private fun animateCalendar(show: Boolean) {
        if (animating) return
        
        // 每次打开先设置布局都可见状态
        layout_calendar.visibility = View.VISIBLE
        
        var calendarHeight = layout_calendar.height
        
        // A translationY of 0 means the calendar has not been pushed off screen yet. It is
        // measured with unspecified constraints to get a height before layout, then placed one
        // height above its slot.
        if (show && layout_calendar.translationY == 0f) {
            layout_calendar.measure(0, 0)
            calendarHeight = layout_calendar.measuredHeight
            layout_calendar.translationY = -calendarHeight.toFloat()
        }
        
        val valueAnimator = ValueAnimator()
        // The value runs from 0 to 1 when opening and from 1 to 0 when closing, over 300 ms.
        valueAnimator.setObjectValues(*(if (show) arrayOf(0f, 1f) else arrayOf(1f, 0f)))
        val durationTime: Long = 300
        valueAnimator.duration = durationTime
        valueAnimator.setEvaluator(FloatEvaluator())
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }
            
            override fun onAnimationEnd(p0: Animator?) {
                animating = false
                
                // The mask appears when opening starts and disappears only after closing finishes.
                if (!show) {
                    mask_check_overview.visibility = View.GONE
                }
                
                layout_calendar.visibility = if (show) View.VISIBLE else View.GONE
            }
            
            override fun onAnimationCancel(p0: Animator?) {
                animating = false
            }
            
            override fun onAnimationStart(p0: Animator?) {
                animating = true
                
                if (show) {
                    mask_check_overview.visibility = View.VISIBLE
                }
            }
        })
            
        // Copied into a val so the local listener class can capture it.
        val calendarHeightFinal = calendarHeight
        
        class RotateArrowUpdateListener : ValueAnimator(), ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                // The arrow turns from 180 degrees at value 0 to 360 at value 1.
                iv_title.rotation = 180 + (animation?.animatedValue as Float * 180)
                // translationY = height * value - height. With a height of 600, value 0 gives -600
                // (hidden above), 0.5 gives -300 and 1 gives 0 (in place).
                layout_calendar.translationY = (calendarHeightFinal * (animation.animatedValue as Float)) - calendarHeightFinal
            }

        }
        valueAnimator.addUpdateListener(RotateArrowUpdateListener())
        
        valueAnimator.start()
    }
    
    override fun onStartRequest(uniqueId: String?) {
        sr_refresh_common.isRefreshing = true
    }
    
    override fun onEndRequest() {
        sr_refresh_common.isRefreshing = false
    }
    
    override fun onNoMore() {
        super.onNoMore()
        
        // Clears the list when the base class reports that there is no more data.
        adapter.resetItems(null)
    }
    
}
