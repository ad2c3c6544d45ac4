/*
 * Runs the home screen of the older main activity, filling it from several network requests: a
 * rotating notice banner, a to-do list, an approval list, messages, pay accounts and the company
 * list. loadOrShowGuide, called on every onResume, either fills sample data for a first-run
 * highlight guide or goes straight to loadNotices and refreshAll. Results land in two
 * MainTodoAdapter2 lists and a CompanyNoticeAdapter. One data observer on both lists shows or
 * hides their cards and the empty text. Scroll events slide a collapsed title bar and the floating
 * action menu in and out. Each lookup goes through the cached findViewById, and onViewCreated must
 * run before any load, because it assigns the lateinit notice views, the adapters and the
 * auto-scroll runnable.
 */
package com.obdevo.nortavel.main.deprecated


import android.animation.Animator
import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.ListPopupWindow
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.obdevo.nortavel.R
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace
import com.obdevo.nortavel.account.model.PayAccount
import com.obdevo.nortavel.applyFor.activity.ApplyForDetailActivity
import com.obdevo.nortavel.applyFor.model.ApplyForDocument as Apply
import com.obdevo.nortavel.banner.BannerItem
import com.obdevo.nortavel.base.BaseActivity
import com.obdevo.nortavel.base.BaseFragment
import com.obdevo.nortavel.base.OnItemClickListener
import com.obdevo.nortavel.booking.fragment.BookingFragment
import com.obdevo.nortavel.company.CompanyService
import com.obdevo.nortavel.company.config.Company
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity
import com.obdevo.nortavel.db.CacheDatabaseHelper
import com.obdevo.nortavel.keyValue.KeyValue
import com.obdevo.nortavel.keyValue.OnlineKeyService
import com.obdevo.nortavel.main.HomeService
import com.obdevo.nortavel.main.adapter.CompanyNoticeAdapter
import com.obdevo.nortavel.main.adapter.MainTodoAdapter2
import com.obdevo.nortavel.main.entity.OtherTask
import com.obdevo.nortavel.message.MessageService
import com.obdevo.nortavel.message.activity.MessageCenterActivity
import com.obdevo.nortavel.message.entity.Message2 as Message
import com.obdevo.nortavel.message.event.MessageEvent
import com.obdevo.nortavel.net.CommonBean
import com.obdevo.nortavel.net.NetUtils
import com.obdevo.nortavel.net.RestErrorResume
import com.obdevo.nortavel.net.interceptor.RequestAuthInterceptor
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber
import com.obdevo.nortavel.net.subscriber.NetSubscriber
import com.obdevo.nortavel.order.TimeoutOrderActivity
import com.obdevo.nortavel.order.list.OrderListFragment2
import com.obdevo.nortavel.order.model.Order
import com.obdevo.nortavel.reimburse.activity.ReimburseDetailActivityReplace
import com.obdevo.nortavel.reimburse.model.Reimburse
import com.obdevo.nortavel.service.UpdateService
import com.obdevo.nortavel.setting.event.ExitEvent
import com.obdevo.nortavel.staff.model.StaffInfo
import com.obdevo.nortavel.toolkit.ToolkitFragment
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.Constant
import com.obdevo.nortavel.utils.DateUtils
import com.obdevo.nortavel.utils.OrderDeserialize
import com.obdevo.nortavel.utils.PreferenceUtils
import com.obdevo.nortavel.view.ColoredSwipe
import com.obdevo.nortavel.view.DotLineIndicator
import com.obdevo.nortavel.view.StickyScrollView
import com.obdevo.nortavel.view.adapter.RoundAdapter
import com.obdevo.nortavel.view.decoration.CustomDividerDecoration
import com.obdevo.nortavel.view.decoration.CustomSpacingDecoration
import com.obdevo.nortavel.web.JsWebPagerActivity
import com.obdevo.nortavel.web.SimpleWebPageActivity
import com.obdevo.nortavel.zxing.DensityUtils

import java.io.IOException
import java.io.Serializable
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Retrofit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import zhy.com.highlight.HighLight

class MainFragment : BaseFragment(), View.OnClickListener {

    /**
     * Shows the record list built by loadRecordList: applications and reimbursements, applications
     * first. Its item clicks open the matching detail screen.
     */
    private var todoAdapter: MainTodoAdapter2? = null
    private var checkAdapter: MainTodoAdapter2? = null

    private var highLight: HighLight? = null

    /**
     * Both flags keep the pull-to-refresh spinner turning. hideProgress and dismissProgressSafely
     * stop it only when both flags are false. loadTodoList sets isTodoLoading in onStart and
     * clears it on a result or an error.
     */
    private var isDataLoading = false
    private var isTodoLoading = false

    /**
     * True while the floating action menu's slide animation runs. showFabMenu and hideFabMenu
     * return at once while it is set, so quick scroll changes do not restart the animation
     * halfway.
     */
    private var isAnimating = false

    /**
     * Overdue orders parsed in loadNotices. The order banner click and the ll_star_1 click pass
     * them as a Serializable extra to TimeoutOrderActivity. They stay null until a timeout query
     * succeeds.
     */
    private var timeoutOrders: ArrayList<Order>? = null

    /**
     * Moves the notice pager one page forward and then posts itself again after autoScrollDelay.
     * It is assigned at the end of onViewCreated and must be removed from handler to stop the
     * loop.
     */
    private lateinit var autoScrollRunnable: Runnable

    private lateinit var noticeAdapter: CompanyNoticeAdapter
    private lateinit var noticeIndicator: MagicIndicator
    private lateinit var noticePager: ViewPager

    /**
     * Distance in pixels that the collapsed bar travels. It is set once in onViewCreated from the
     * measured heights of the collapsed layout and the title layout. The bar animations multiply
     * it by a fraction between -1 and 0.
     */
    private var collapsedHeight = 0

    /**
     * Set at the start of a collapsed-bar animation and cleared when it ends or is cancelled.
     * While it is set, showCollapsedBar and hideCollapsedBar do nothing, so the two animations
     * never overlap.
     */
    private var isAnimationLocked = false

    /**
     * Milliseconds between automatic notice page changes. The same delay applies after a finger
     * lifts from the pager.
     */
    private val autoScrollDelay: Long = 4000

    /**
     * Views found by id, created on first use and emptied in onDestroyView. Without that clearing,
     * a recreated view would still get views from the old hierarchy.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Builds the query for unsubmitted corporate orders older than the company's submit timeout.
     * The request runs on the calling thread. Without a timeout setting, or when the request
     * fails, the Observable carries CommonBean.RC_NONE, and loadNotices adds no timeout banner
     * for that code.
     */
    private fun fetchTimeoutCount(retrofit: Retrofit): Observable<CommonBean> {
        val company = PreferenceUtils.getInstance(activity).currentCompany

        // 计算偏移量天数
        if (company != null && company.companyBasicConfig.orderSubmitTimeoutDays > 0) {
            // Worked example: with orderSubmitTimeoutDays = 3, the calendar starts at today with
            // the time cut off by DateUtils.keepDayOnly, then moves back 3 days.
            // DateUtils.getAccountDate formats that day as the upper bound for the query.
            val timeoutDays = company.companyBasicConfig.orderSubmitTimeoutDays
            val offset = -timeoutDays
            // The default time zone of the whole process is switched only while the date is
            // worked out, and then restored.
            val defaultZone = TimeZone.getDefault()
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"))
            val calendar = Calendar.getInstance()
            calendar.timeZone = TimeZone.getTimeZone("GMT+08")
            calendar.timeInMillis = DateUtils.keepDayOnly(System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_YEAR, offset)
            val offsetDate = DateUtils.getAccountDate(calendar.timeInMillis)
            TimeZone.setDefault(defaultZone)
            // The bound is sent as a one-element JSON array, [{"endDate": <date>}], URL-encoded by
            // hand. It is added with addEncodedQueryParameter so that OkHttp does not encode it a
            // second time.
            val timeRange = JsonArray()
            val timeObject = JsonObject()
            timeObject.addProperty("endDate", offsetDate)
            timeRange.add(timeObject)
            val timeEncoded = URLEncoder.encode(timeRange.toString())
            val builder = HttpUrl.get("https://api.travel.example/rest/orderInfo/findAll").newBuilder()
            builder.addQueryParameter("companyId", company.companyId)
            builder.addQueryParameter("hasSubmitted", "false")
            builder.addQueryParameter("isCorpAccounts", "true")
            builder.addQueryParameter("source", "1")
            builder.addQueryParameter("size", "2333")
            builder.addQueryParameter("source", "1")
            builder.addQueryParameter("page", "0")
            builder.addQueryParameter("size", "100")
            builder.addEncodedQueryParameter("timeRangeList", timeEncoded)
            val request = Request.Builder().url(builder.build()).get().build()
            // This is a separate client built for this one call, not the shared Retrofit instance.
            // Authentication headers come only from RequestAuthInterceptor, and the read timeout
            // of 60 seconds allows for a large result.
            val client = OkHttpClient
                    .Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(RequestAuthInterceptor(context))
                    .build()
            // execute() blocks until the response arrives, so this method holds up whichever
            // thread runs the loadNotices stage that calls it.
            try {
                val response = client.newCall(request).execute()
                val body = response.body()
                // The body is parsed only on an HTTP success. A body that parses to null, a failed
                // status or an IOException all fall through to the RC_NONE result below, so
                // loadNotices shows no order banner.
                if (response.isSuccessful && body != null) {
                    val bean = gson.fromJson<CommonBean>(body.string(), CommonBean::class.java)
                    if (bean != null) {
                        return Observable.just(bean)
                    }
                } else {
                    response.close()
                }
            } catch (e: IOException) {
            }
        }

        return Observable.just(CommonBean(CommonBean.RC_NONE))
    }

    /**
     * Slides the floating action menu back to its resting place over 200 ms. The scroll listener
     * calls this when the content scrolls up or stays still.
     */
    private fun showFabMenu() {
        if (isAnimating) {
            return
        }

        findViewById<FloatingActionMenu>(R.id.fam_main).animate().setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                isAnimating = false
            }

            override fun onAnimationStart(animation: Animator?) {
                isAnimating = true
            }
        }).translationY(0F).setDuration(200).start()
    }

    /**
     * Slides the floating action menu down by its own height, which moves it out of sight at the
     * bottom edge. The scroll listener calls this when scrollY grows. setListener replaces the
     * listener on the view's shared animator each time.
     */
    private fun hideFabMenu() {
        if (isAnimating) {
            return
        }

        findViewById<FloatingActionMenu>(R.id.fam_main).animate().setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                isAnimating = false
            }

            override fun onAnimationStart(animation: Animator?) {
                isAnimating = true
            }
        }).translationY(findViewById<FloatingActionMenu>(R.id.fam_main).height.toFloat()).setDuration(200).start()
    }

    /**
     * Fetches the current company's pay accounts and stores them in preferences. Nothing is
     * requested when no company is selected.
     */
    private fun loadPayAccounts() {
        val companyId = PreferenceUtils.getInstance(activity).currentCompanyId

        if (!CommonUtils.isTextEmpty(companyId)) {
            subscriptions.add(NetUtils.getInstance(activity)
                    .getPayAccount(companyId, object : NetHandleSubscriber(handler, activity, false) {
                        override fun onSuccess(data: JsonElement?) {
                            val accounts = gson.fromJson<ArrayList<PayAccount>>(data, object : TypeToken<ArrayList<PayAccount>>() {}.type)
                            // The list is stored under the first account's company id, so an
                            // empty response stores nothing.
                            if (accounts.isNotEmpty()) {
                                PreferenceUtils.getInstance(activity).setPayAccount(accounts[0].companyId, accounts)
                            }
                        }

                    }))
        }
    }

    private fun loadRecordList() {
        val retrofit = NetUtils.getInstance(activity).retrofit
        val service = retrofit.create(HomeService::class.java)
        val companyId = PreferenceUtils.getInstance(activity).currentCompanyId

        subscriptions.add(service
                .recordList(companyId = companyId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : NetHandleSubscriber(handler, activity) {
                    // Only rc 2007 is handled here: it ends the request and empties the list.
                    // Every other logic error goes to the default handling of NetHandleSubscriber.
                    override fun onLogicError(rc: Int, msg: String?, data: JsonElement?) {
                        if (rc == 2007) {
                            handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                            todoAdapter?.resetItems(null)
                        } else {
                            super.onLogicError(rc, msg, data)
                        }
                    }

                    override fun onSuccess(element: JsonElement?) {
                        val data = element?.asJsonObject
                        val list: ArrayList<Serializable> = ArrayList()
                        // A page is read only when it exists and its totalElements is above zero.
                        // For example, applyForPage with totalElements 0 adds nothing, even when
                        // content is present. Each page's content is sorted by the element type's
                        // natural order before it is appended.
                        if (data!!.has("applyForPage") && data.get("applyForPage").asJsonObject.has("totalElements") && data.get("applyForPage").asJsonObject.get("totalElements").asInt > 0) {
                            val applyList = gson.fromJson<ArrayList<Apply>>(data.get("applyForPage")?.asJsonObject?.get("content"), object : TypeToken<ArrayList<Apply>>() {}.type)
                            list.addAll(ArrayList(applyList.sorted()))
                        }
                        if (data.has("reimbursePage") && data.get("reimbursePage").asJsonObject.has("totalElements") && data.get("reimbursePage").asJsonObject.get("totalElements").asInt > 0) {
                            val reimburseList = gson.fromJson<ArrayList<Reimburse>>(data["reimbursePage"]?.asJsonObject?.get("content"), object : TypeToken<ArrayList<Reimburse>>() {}.type)
                            list.addAll(ArrayList(reimburseList.sorted()))
                        }
                        // resetItems replaces the whole list, so the record list always matches
                        // the latest response and never piles up across refreshes.
                        todoAdapter?.resetItems(list)
                    }
                }))
    }

    /**
     * Makes the collapsed title bar visible and slides it down from above over 400 ms. It returns
     * at once while another bar animation holds the lock or the bar is already visible.
     */
    private fun showCollapsedBar() {
        if (isAnimationLocked) {
            return
        }

        val view = findViewById<LinearLayout>(R.id.layout_main_collapsed)
        if (view.visibility == View.VISIBLE) {
            return
        }

        // Visibility is set before the animation starts, so the first frame, at translationY =
        // -collapsedHeight, is already laid out and drawn off the top.
        findViewById<LinearLayout>(R.id.layout_main_collapsed).visibility = View.VISIBLE

        val animator = ValueAnimator()
        // The animated value runs from -1 to 0. With collapsedHeight = 150, the bar starts at
        // translationY -150 and ends at 0.
        animator.setObjectValues(-1f, 0f)
        animator.duration = 400
        animator.setEvaluator(FloatEvaluator())
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                setAnimationLocked(false)
            }

            override fun onAnimationCancel(animation: Animator?) {
                setAnimationLocked(false)
            }

            override fun onAnimationStart(animation: Animator?) {
                setAnimationLocked(true)

                // At the start, the activity's check-in history view loses its elevation so it
                // sits flat under the bar. hideCollapsedBar gives the elevation back.
                ViewCompat.setElevation((activity as MainActivityDeprecated).getCheckInHistoryView(), 0f)
            }
        })

        class ShowAnimatorUpdater : ValueAnimator(), ValueAnimator.AnimatorUpdateListener {

            override fun onAnimationUpdate(animation: ValueAnimator?) {
                // Each frame's translation is the current fraction times getCollapsedHeight(). For
                // example, -0.5 gives -75 with a height of 150.
                val translationY = getCollapsedHeight() * (animation?.animatedValue as Float)
                findViewById<LinearLayout>(R.id.layout_main_collapsed).translationY = translationY
            }

        }

        animator.addUpdateListener(ShowAnimatorUpdater())
        animator.start()
    }

    /**
     * The reverse of showCollapsedBar. It slides the bar from 0 up to -collapsedHeight over 400
     * ms, then removes it from layout. It does nothing when the bar is already gone or the lock is
     * held.
     */
    private fun hideCollapsedBar() {
        if (isAnimationLocked) {
            return
        }

        val view = findViewById<LinearLayout>(R.id.layout_main_collapsed)
        if (view.visibility == View.GONE) {
            return
        }

        val animator = ValueAnimator()
        animator.setObjectValues(0f, -1f)
        animator.duration = 400
        animator.setEvaluator(FloatEvaluator())
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                setAnimationLocked(false)
                // The bar is hidden only when the animation ends. Hiding it earlier would cut the
                // slide off.
                findViewById<LinearLayout>(R.id.layout_main_collapsed).visibility = View.GONE

                // The check-in history view gets back the elevation that initView gave it, taken
                // from design_fab_size_normal. This happens on cancel as well, so an interrupted
                // hide never leaves the view flat.
                ViewCompat.setElevation((activity as MainActivityDeprecated).getCheckInHistoryView(), resources.getDimension(R.dimen.design_fab_size_normal))
            }

            override fun onAnimationCancel(animation: Animator?) {
                setAnimationLocked(false)

                ViewCompat.setElevation((activity as MainActivityDeprecated).getCheckInHistoryView(), resources.getDimension(R.dimen.design_fab_size_normal))
            }

            override fun onAnimationStart(animation: Animator?) {
                setAnimationLocked(true)
            }
        })

        class HideAnimatorUpdater : ValueAnimator(), ValueAnimator.AnimatorUpdateListener {

            override fun onAnimationUpdate(animation: ValueAnimator?) {
                val translationY = getCollapsedHeight() * (animation?.animatedValue as Float)
                findViewById<LinearLayout>(R.id.layout_main_collapsed).translationY = translationY
            }

        }

        animator.addUpdateListener(HideAnimatorUpdater())
        animator.start()
    }

    /**
     * Builds the notice banner from three requests in order, adding to one local list: an optional
     * system notice from the online key "notice", an optional overdue-order banner from
     * fetchTimeoutCount, and the company's notices. So the system notice comes first, then the
     * order banner, then company notices. RestErrorResume follows each stage, so a failed stage
     * shows up as a bean with RC_NONE. A new list is created on each call, so repeated calls do
     * not duplicate banners.
     */
    private fun loadNotices() {
        val retrofit = NetUtils.getInstance(activity).retrofit
        val notices = ArrayList<BannerItem>()

        subscriptions.add(retrofit
                .create(OnlineKeyService::class.java)
                .getSingleKeyValue("notice")
                .onErrorResumeNext(RestErrorResume())
                .flatMap { bean ->
                    if (bean.rc != CommonBean.RC_NONE) {
                        val value = gson.fromJson<KeyValue>(bean.data, KeyValue::class.java)
                        // The key's value is itself a JSON string holding title and url. The
                        // companyNoticeId "_system" tells this entry apart from the "_order"
                        // banner in the click listener.
                        if (value.isEnable) {
                            val obj = gson.fromJson<JsonObject>(value.value, JsonObject::class.java)
                            val notice = BannerItem()
                            notice.companyNoticeId = "_system"
                            notice.title = obj.get("title").asString
                            notice.url = obj.get("url").asString
                            notices.add(notice)
                        }
                    }

                    // The key-value result is not passed on. The next stage sees only the timeout
                    // query's bean.
                    return@flatMap fetchTimeoutCount(retrofit)
                }
                .onErrorResumeNext(RestErrorResume())
                .flatMap { bean ->
                    if (bean.rc != CommonBean.RC_NONE) {
                        // Overdue orders are read from the page's content using the gson from
                        // onCreate, which has OrderDeserialize registered. The banner title
                        // formats their count. With 4 orders the title is
                        // format_main_order_timeout with 4.
                        timeoutOrders = gson.fromJson<ArrayList<Order>>(bean.data?.asJsonObject?.get("content"), object : TypeToken<ArrayList<Order>>() {}.type)
                        val orderItem = BannerItem()
                        orderItem.companyNoticeId = "_order"
                        orderItem.title = resources.getString(R.string.format_main_order_timeout, timeoutOrders?.size)
                        notices.add(orderItem)
                    }

                    val company = PreferenceUtils.getInstance(context).currentCompany

                    // Without a current company, the last stage sends an RC_NONE bean in place of
                    // the notice request. The banner then holds only what the first two stages
                    // added.
                    return@flatMap if (company != null) {
                        retrofit
                                .create(CompanyService::class.java)
                                .getNotices(company.companyId, true, 100)
                                .map { noticeBean ->
                                    // the notices come wrapped in a page object
                                    val page = noticeBean.data
                                    // The server returns a page object. Only its content array is
                                    // passed on, so onSuccess can parse data straight into a
                                    // BannerItem list.
                                    if (page != null && page.isJsonObject) {
                                        noticeBean.data = page.asJsonObject.get("content")
                                    }
                                    noticeBean
                                }
                    } else {
                        Observable.just(CommonBean(CommonBean.RC_NONE))
                    }
                }
                .onErrorResumeNext(RestErrorResume())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetHandleSubscriber(handler, activity) {
                    // This runs on the main thread. It adds the company notices to the items from
                    // the earlier stages, then shows or hides the banner card.
                    override fun onSuccess(data: JsonElement?) {
                        if (data != null) {
                            val companyNoticeList = gson.fromJson<ArrayList<BannerItem>>(data, object : TypeToken<ArrayList<BannerItem>>() {}.type)
                            notices.addAll(companyNoticeList)
                        }

                        // With banners, the card appears and the expanded card below it gets an
                        // 8dp top margin. Without any, the card is hidden and the margin becomes
                        // 10dp. The margin is set again on every load.
                        if (notices.size > 0) {
                            val view = findViewById<CardView>(R.id.layout_main_notice)
                            view.visibility = View.VISIBLE
                            findViewById<CardView>(R.id.layout_main_expanded).layoutParams = run {
                                val layoutParams = findViewById<CardView>(R.id.layout_main_expanded).layoutParams as ViewGroup.MarginLayoutParams
                                layoutParams.topMargin = UIUtil.dip2px(activity, 8.0)
                                layoutParams
                            }

                            noticeAdapter.setItems(notices)
                            setupNoticePager()
                        } else {
                            val view = findViewById<CardView>(R.id.layout_main_notice)
                            view.visibility = View.GONE
                            findViewById<CardView>(R.id.layout_main_expanded).layoutParams = run {
                                val layoutParams = findViewById<CardView>(R.id.layout_main_expanded).layoutParams as ViewGroup.MarginLayoutParams
                                layoutParams.topMargin = UIUtil.dip2px(activity, 10.0)
                                layoutParams
                            }
                        }
                    }
                })
        )
    }

    /**
     * Connects the notice ViewPager to the MagicIndicator and starts automatic page changes. It
     * must run after noticeAdapter.setItems, because every count here comes from
     * noticeAdapter.notices and is force-unwrapped.
     */
    private fun setupNoticePager() {
        val adapter = CommonNavigator(activity)
        adapter.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return noticeAdapter.notices!!.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = DotLineIndicator(activity)
                indicator.mode = 2
                indicator.lineHeight = UIUtil.dip2px(activity, 4.0)
                indicator.lineWidth = UIUtil.dip2px(activity, 12.0)
                indicator.roundRadius = UIUtil.dip2px(activity, 2.0)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#5fb2f4"))
                indicator.dotRadius = UIUtil.dip2px(activity, 2.0).toFloat()
                indicator.dotWidth = UIUtil.dip2px(activity, 6.0).toFloat()
                indicator.dotHeight = UIUtil.dip2px(activity, 4.0).toFloat()
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(activity)
                val padding = UIUtil.dip2px(activity, 6.0)
                titleView.setPadding(padding, 0, padding, 0)
                return titleView
            }
        }

        // Earlier listeners are removed first. Each call to this method would otherwise add one
        // more listener forwarding the same events.
        noticePager.clearOnPageChangeListeners()
        noticePager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                noticeIndicator.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Pager positions are reduced modulo the notice count before they reach the
                // indicator. With 3 notices, page 301 shows as indicator index 1.
                noticeIndicator.onPageScrolled(position % noticeAdapter.notices!!.size,
                        positionOffset % noticeAdapter.notices!!.size, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                noticeIndicator.onPageSelected(position % noticeAdapter.notices!!.size)
            }

        })
        noticeIndicator.navigator = adapter

        noticePager.adapter = noticeAdapter
        // The pager starts at 100 times the count, which is index 0 modulo the count. With 3
        // notices it opens on item 300 and the indicator shows index 0.
        noticePager.setCurrentItem(100 * noticeAdapter.notices!!.size, false)
        // A single notice gets no touch handling and no automatic scrolling.
        if (noticeAdapter.notices!!.size > 1) {
            noticePager.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    // Any touch other than a lift stops automatic scrolling. The lift posts the
                    // runnable again after the full delay, so a page never changes under the
                    // user's finger. Returning false lets the pager still take the swipe.
                    if (event.action != MotionEvent.ACTION_UP) {
                        handler.removeCallbacks(autoScrollRunnable)
                    } else {
                        handler.postDelayed(autoScrollRunnable, autoScrollDelay)
                    }

                    return false
                }

            })

            // Removing before posting keeps only one copy of the runnable queued. Each copy
            // reposts itself, so a second copy would double the page-change rate.
            handler.removeCallbacks(autoScrollRunnable)
            handler.postDelayed(autoScrollRunnable, autoScrollDelay)
        }
    }

    /**
     * Loads the first page of 20 to-do entries for the current company and gives them to
     * checkAdapter. It does nothing when no company is selected. The isTodoLoading flag tracks the
     * request, so the refresh spinner stays on until this result or an error arrives.
     */
    private fun loadTodoList() {
        val companyId = PreferenceUtils.getInstance(activity).currentCompanyId
        if (CommonUtils.isTextEmpty(companyId)) {
            return
        }

        val pageSize = 20
        val retrofit = NetUtils.getInstance(activity).retrofit
        val service = retrofit.create(HomeService::class.java)
        subscriptions.add(service.getTodo(companyId, pageSize, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : NetHandleSubscriber(handler, activity, false) {

                    // The flag is set before super.onStart, so the spinner logic already sees the
                    // request as running.
                    override fun onStart() {
                        isTodoLoading = true
                        super.onStart()
                    }

                    // The flag is cleared before super.onNext, which calls onSuccess or
                    // onLogicError. That way hideProgress, reached through REQUEST_END, sees the
                    // request as finished.
                    override fun onNext(bean: CommonBean?) {
                        isTodoLoading = false
                        super.onNext(bean)
                    }

                    override fun onNetworkError(throwable: Throwable?) {
                        isTodoLoading = false
                        super.onNetworkError(throwable)
                    }

                    override fun onLogicError(rc: Int, msg: String?, data: JsonElement?) {
                        isTodoLoading = false
                        super.onLogicError(rc, msg, data)
                    }

                    // Each section is read only if its key is in the response. A missing key skips
                    // that list, and it does not clear other lists.
                    override fun onSuccess(element: JsonElement?) {
                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)

                        val items: ArrayList<Serializable> = ArrayList()
                        val data = element?.asJsonObject
                        // Staff from the entries are collected in a HashSet, so the same person,
                        // by StaffInfo's own equality, goes to the adapter once.
                        val flows = HashSet<StaffInfo>()
                        var reimburseEnable = false
                        var applyForEnable = false
                        var otherEnable = false
                        if (data != null && data.has("reimburse")) {
                            reimburseEnable = true
                        }
                        if (data != null && data.has("applyFor")) {
                            applyForEnable = true
                        }
                        if (data != null && data.has("otherTask")) {
                            otherEnable = true
                        }

                        if (reimburseEnable) {
                            val reimburseList = gson.fromJson<ArrayList<Reimburse>>(data?.get("reimburse"), object : TypeToken<ArrayList<Reimburse>>() {}.type)
                            // Reimbursements are kept only when their companyId equals the current
                            // company id. An empty current id drops all of them. Applications
                            // below are filtered the same way.
                            val reimburses: List<Reimburse> = reimburseList.filter { item ->
                                val currentCompanyId = PreferenceUtils.getInstance(activity).currentCompanyId
                                !TextUtils.isEmpty(currentCompanyId) && (currentCompanyId == item.companyId)
                            }
                            items.addAll(reimburses)
                            reimburseList.filter { !TextUtils.isEmpty(it.staffId) }.forEach { flows.add(it.staff) }
                        }

                        if (applyForEnable) {
                            val applyForList = gson.fromJson<ArrayList<Apply>>(data?.get("applyFor"), object : TypeToken<ArrayList<Apply>>() {}.type)
                            val applies = applyForList.filter { item ->
                                val currentCompanyId = PreferenceUtils.getInstance(activity).currentCompanyId
                                !TextUtils.isEmpty(currentCompanyId) && (currentCompanyId == item.companyId)
                            }.toMutableList()
                            items.addAll(applies)
                            applies.filter { !TextUtils.isEmpty(it.staffId) }.forEach { item ->
                                flows.add(item.staff)
                            }
                        }

                        if (otherEnable) {
                            val otherList = gson.fromJson<ArrayList<OtherTask>>(data?.get("otherTask"), object : TypeToken<ArrayList<OtherTask>>() {}.type)
                            // Other tasks are added without any company filter. They appear after
                            // the reimbursements and applications.
                            items.addAll(otherList)
                        }

                        val company = PreferenceUtils.getInstance(activity).currentCompany
                        // The current company's staff is always added, so the staff list is never
                        // empty after a successful load.
                        flows.add(company.staff)
                        // Items are replaced first and staff added second. addStaffList adds to
                        // the adapter after its items have been reset.
                        checkAdapter?.resetItems(items)
                        checkAdapter?.addStaffList(ArrayList(flows))
                    }
                }))
    }

    /**
     * Sets up the activity's title as a company picker when the user belongs to at least one
     * company. Otherwise it shows the app name and the user's nickname. It runs from onViewCreated
     * and again after loadCompanies stores a fresh company list.
     */
    private fun setupCompanySwitcher() {
        val companies = PreferenceUtils.getInstance(activity).companies
        val content = (activity as MainActivityDeprecated).customTitle
        val displayMetrics = DisplayMetrics()
        (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)
        // Title width limit: screen width minus 120dp. On a 1080px wide screen with density 3.0,
        // this is 1080 - 360 = 720px. The popup width below is capped at the same value.
        val context = (displayMetrics.widthPixels - 120 * displayMetrics.density).toInt()
        content.maxWidth = context
        content.visibility = View.VISIBLE

        val username = (activity as MainActivityDeprecated).userNameView

        if (companies != null && companies.size > 0) {
            content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_book_plane_loading, 0)
            val companyNames = ArrayList<String>()
            var width = 0f
            val textPaint = content.paint
            // Finds the widest company name in the title's paint, so the popup fits the longest
            // entry.
            for (i in companies.indices) {
                val company = companies[i]
                companyNames.add(company.companyName)
                val newLength = textPaint.measureText(company.companyName)
                if (width > newLength) {
                    continue
                }
                width = newLength
            }
            // With no current company stored, the first company in the list is shown.
            var company = PreferenceUtils.getInstance(activity).currentCompany
            if (company == null) {
                company = companies[0]
            }
            content.text = company!!.companyName
            val staff = company.staff
            username.text = staff.staffUserName
            val adapter = RoundAdapter<String>(activity, companyNames.toTypedArray())
            val compoundDrawables = content.compoundDrawables
            // The end drawable set above adds its width to the measured text width. For example, a
            // widest name of 400px and a 48px drawable give a popup of 448px, unless that is more
            // than the limit.
            if (compoundDrawables[2] != null) {
                val drawable = compoundDrawables[2]
                val bounds = drawable!!.bounds
                val drawableWidth = bounds.right - bounds.left
                width += drawableWidth.toFloat()
            }
            val popupWindow = ListPopupWindow(activity)
            popupWindow.anchorView = content
            popupWindow.setAdapter(adapter)
            popupWindow.verticalOffset = -resources.getDimensionPixelOffset(R.dimen.corner_radius_16)
            popupWindow.setContentWidth(if (width > context) context else width.toInt())
            popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(resources, R.drawable.smart_show_single_choose, null))
            popupWindow.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    content.text = adapter.getItem(position)
                    // The picked position indexes both the adapter and companies, which line up
                    // because companyNames was filled in list order. The new company id is saved
                    // first, so currentCompany, read next, already returns the new company.
                    PreferenceUtils.getInstance(activity).setCurrentCompanyId(companies[position].companyId)
                    val currentCompany = PreferenceUtils.getInstance(activity).currentCompany
                    val currentStaff = currentCompany!!.staff
                    username.text = currentStaff.staffUserName
                    popupWindow.dismiss()
                    // The fragment is swapped for a new MainFragment, so every list and the banner
                    // load again for the new company.
                    replaceFragment(MainFragment(), com.obdevo.zyrf.nortavel.R.id.ll_traveller_hkandam_pass)
                }
            })
            content.setOnClickListener {
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                } else {
                    popupWindow.show()
                }
            }
        } else {
            // With no companies, the name line shows the stored nickname, or the fixed app title
            // string when there is no user info or the nickname is empty.
            val nickname = if (PreferenceUtils.getInstance(activity).userinfo == null) {
                ""
            } else {
                PreferenceUtils.getInstance(activity).userinfo.nickname
            }
            username.text = if (TextUtils.isEmpty(nickname))
                "随身差旅"
            else
                PreferenceUtils.getInstance(activity).userinfo.nickname
            content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            content.setOnClickListener(null)
            content.setText(R.string.app_name)
        }
    }

    /**
     * Fetches messages, caches them in the local database and updates the message icons. Both
     * subscription and observation use the io scheduler, so the database write stays off the main
     * thread. Only the icon change is posted through handler. Every error callback is overridden
     * empty, so a failure changes nothing on screen.
     */
    private fun loadMessages() {
        val retrofit = NetUtils.getInstance(activity).retrofit
        val service = retrofit.create(MessageService::class.java)
        subscriptions.add(service.message
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : NetSubscriber(activity) {
                    override fun onSuccess(data: JsonElement?) {
                        val messages = gson.fromJson<ArrayList<Message>>(data, object : TypeToken<ArrayList<Message>>() {}.type)
                        // The messages are saved before the notify flag is set. updateMessageIcon,
                        // posted below, then sees both the flag and any unread rows in the
                        // database.
                        CacheDatabaseHelper.getInstance(activity).saveMessages(messages)
                        if (!CommonUtils.isListEmpty(messages)) {
                            PreferenceUtils.getInstance(activity).setMessageNotify(true)
                        }

                        handler.post(object : Runnable {
                            override fun run() {
                                updateMessageIcon()
                            }

                        })
                    }

                    override fun onLogicError(rc: Int, msg: String, data: JsonElement?) {

                    }

                    override fun onFatalError(rc: Int, msg: String, data: JsonElement, requestId: String) {

                    }

                    override fun onNetworkError(throwable: Throwable) {

                    }

                }))
    }

    /**
     * On the first run, this shows a multi-step highlight guide over sample data and starts the
     * real loads only when the guide finishes. Later runs go straight to loadNotices and
     * refreshAll. onResume calls this, so every return to the screen reloads all data.
     */
    private fun loadOrShowGuide() {
        if (!PreferenceUtils.getInstance(activity).isMainGuideShowed) {
            // Sample banners and a sample staff entry are shown before the guide is built, so the
            // screen already has content under the highlighted areas.
            fillSampleData()
            highLight = HighLight(activity)
                    .a(false).c()
                    .a(ResourcesCompat.getColor(resources, R.color.book_plane_service_txt_color, null))
                    .a(object : zhy.com.highlight.a.a_2.b {
                        override fun a() {
                            val dm = DisplayMetrics()
                            activity.windowManager.defaultDisplay.getMetrics(dm)
                            val controller = highLight
                                    ?.a(
                                            RectF(DensityUtils.dp2px(activity, 11f).toFloat(), DensityUtils.dp2px(activity, 35f).toFloat(), DensityUtils.dp2px(activity, 45f).toFloat(), DensityUtils.dp2px(activity, 67f).toFloat()),
                                            R.layout.pop_choose_plane_info, 69, zhy.com.highlight.b.b(), zhy.com.highlight.c.b())
                                    ?.a(
                                            R.id.tv_traveller_plane, R.layout.pop_hotel_price_star,
                                            72, zhy.com.highlight.b.b(), zhy.com.highlight.c.c())
                                    ?.a(
                                            RectF(DensityUtils.dp2px(activity, 12f).toFloat(), DensityUtils.dp2px(activity, 90f).toFloat(), dm.widthPixels.toFloat() - DensityUtils.dp2px(activity, 12f), DensityUtils.dp2px(activity, 140f).toFloat()),
                                            R.layout.popup_window_bottom_layout,
                                            71, zhy.com.highlight.b.b(), zhy.com.highlight.c.c())
                                    ?.a(
                                            RectF(DensityUtils.dp2px(activity, 12f).toFloat(), DensityUtils.dp2px(activity, 250f).toFloat(), dm.widthPixels.toFloat() - DensityUtils.dp2px(activity, 12f), DensityUtils.dp2px(activity, 380f).toFloat()),
                                            R.layout.rangedate_item_select_day_title,
                                            71, zhy.com.highlight.b.b(), zhy.com.highlight.c.c())
                                    ?.a(
                                            RectF(DensityUtils.dp2px(activity, 12f).toFloat(), DensityUtils.dp2px(activity, 390f).toFloat(), dm.widthPixels.toFloat() - DensityUtils.dp2px(activity, 12f),
                                                    if (dm.heightPixels.toFloat() <= DensityUtils.dp2px(activity, 520f)) dm.heightPixels.toFloat() else DensityUtils.dp2px(activity, 520f).toFloat()),
                                            R.layout.rangedate_item_select_placeholder,
                                            71, zhy.com.highlight.b.d(), zhy.com.highlight.c.c())
                                    ?.a(
                                            findViewById<FloatingActionMenu>(R.id.fam_main).menuIconView, R.layout.pop_sing_change_reason,
                                            72, zhy.com.highlight.b.c(), zhy.com.highlight.c.b())
                                    ?.a(
                                            RectF(DensityUtils.dp2px(activity, 16f).toFloat(),
                                                    (dm.heightPixels - DensityUtils.dp2px(activity, 48f)).toFloat(),
                                                    0f, 0f), R.layout.pager_navigator_layout_no_scroll)
                            controller!!.e()
                        }
                    })
                    .a(object : zhy.com.highlight.a.a_2.d {
                        // When the guide finishes, the shown flag is stored first, so the next
                        // onResume skips the guide. Then the sample lists are cleared and real
                        // data loads.
                        override fun a() {
                            PreferenceUtils.getInstance(activity).setMainGuideShowed()
                            resetAdapters()
                            loadNotices()

                            refreshAll()
                        }
                    }).a(object : zhy.com.highlight.a.a_2.a_3 {
                        override fun onClick() {
                            highLight?.d()
                        }
                    })
        } else {
            // loadNotices runs outside refreshAll, so pull-to-refresh does not reload the banner.
            // Only a resume does.
            loadNotices()
            refreshAll()
        }
    }

    /**
     * Clears the sample data from fillSampleData out of both lists and leaves the notice card
     * visible until loadNotices decides its state.
     */
    private fun resetAdapters() {
        findViewById<CardView>(R.id.layout_main_notice).visibility = View.VISIBLE

        checkAdapter?.resetItems(null)
        todoAdapter?.resetItems(null)
    }

    /**
     * Puts two sample banners with the same "_system" and "_order" ids as real ones into the
     * notice pager, and adds a sample staff entry to both lists. Only these reach the screen.
     */
    private fun fillSampleData() {
        val sampleNotices = ArrayList<BannerItem>()

        val systemNotice = BannerItem()
        systemNotice.companyNoticeId = "_system"
        systemNotice.title = "服务器停机维护将在14:30进行"
        sampleNotices.add(systemNotice)

        val orderNotice = BannerItem()
        orderNotice.companyNoticeId = "_order"
        orderNotice.title = resources.getString(R.string.format_main_order_timeout, 5)
        sampleNotices.add(orderNotice)

        findViewById<CardView>(R.id.layout_main_notice).visibility = View.VISIBLE
        noticeAdapter.setItems(sampleNotices)
        setupNoticePager()

        val staff = StaffInfo()
        staff.companyId = "随身差旅"
        staff.staffUserName = "出差人员"
        staff.staffId = "出差人员"
        checkAdapter?.addItem(staff)
        todoAdapter?.addItem(staff)

        val applyForDocument = Apply()
        applyForDocument.staffId = "出差人员"
        applyForDocument.updatedAt = "2018-04-03 10:30:00"
        applyForDocument.approvalState = 0
        applyForDocument.actionType = "市场开拓"

        val reimburse = Reimburse()
        reimburse.staffId = "出差人员"
        reimburse.createdAt = "2018-04-03 10:30:00"
        reimburse.approvalState = -1
        reimburse.actionType = "市场开拓"
        reimburse.reimburseMoney = 50000.0
    }

    /**
     * Fetches every company of the user, stores the list in preferences and rebuilds the title
     * picker from it. The MessageEvent handler triggers this.
     */
    private fun loadCompanies() {
        subscriptions.add(NetUtils.getInstance(activity).getCompanies(object : NetHandleSubscriber(handler, activity, false) {
            override fun onSuccess(element: JsonElement?) {
                val companies = gson.fromJson<ArrayList<Company>>(element, object : TypeToken<ArrayList<Company>>() {}.type)
                PreferenceUtils.getInstance(activity).setCompanies(companies)
                setupCompanySwitcher()
            }
        }))
    }

    /**
     * Looks a view up in the fragment's view and caches it; yields null while there is no view.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        // A null result is stored but is looked up again on the next call, so a view that is not
        // there yet is found once it exists.
        if (cached == null) {
            val root = view ?: return cached as T
            cached = root.findViewById(id)
            viewCache!![id] = cached
        }
        return cached as T
    }

    /**
     * Stops the refresh spinner only when it is turning and no tracked load is still running. A
     * call with one load still pending leaves it on.
     */
    override fun dismissProgressSafely() {
        val refreshLayout: ColoredSwipe? = findViewById(R.id.sr_main)
        if (refreshLayout != null && refreshLayout.isRefreshing && !isDataLoading && !isTodoLoading) {
            refreshLayout.isRefreshing = false
        }
    }

    /**
     * Inflates the fragment's layout into rootView and clears the activity title. It raises the
     * check-in history view to the design_fab_size_normal elevation, which hideCollapsedBar later
     * restores.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        rootView = inflater.inflate(R.layout.item_banner_fragment_main, container, false)

        val targetRaise = resources.getDimension(R.dimen.design_fab_size_normal)
        (activity as BaseActivity).setTitle("", false)
        ViewCompat.setElevation((activity as MainActivityDeprecated).getCheckInHistoryView(), targetRaise)
        (activity as MainActivityDeprecated).getCheckInHistoryView().setBackgroundResource(R.color.common_text_color_white)
    }

    /**
     * Uses the pull-to-refresh spinner as the progress display and ignores the message text. If
     * the refresh layout is not found, nothing happens.
     */
    override fun showProgressWithMessage(message: String?) {
        val refreshLayout: ColoredSwipe? = findViewById(R.id.sr_main)
        if (refreshLayout != null && !refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = true
        }
    }

    /**
     * Called by both bar animations. They start with true and end or cancel with false.
     */
    fun setAnimationLocked(locked: Boolean) {
        isAnimationLocked = locked
    }

    /**
     * Same rule as dismissProgressSafely: the spinner stops only when both loading flags are
     * false.
     */
    override fun hideProgress() {
        val refreshLayout: ColoredSwipe? = findViewById(R.id.sr_main)
        if (refreshLayout != null && refreshLayout.isRefreshing && !isDataLoading && !isTodoLoading) {
            refreshLayout.isRefreshing = false
        }
    }

    /**
     * Empties both lists right away, then starts the four network loads, which run at the same
     * time. The lists fill again as each response arrives. The notice banner is not part of this
     * refresh.
     */
    fun refreshAll() {
        todoAdapter?.items?.clear()
        checkAdapter?.items?.clear()

        loadRecordList()
        loadTodoList()
        loadMessages()
        loadPayAccounts()
    }

    /**
     * Used by the collapsed-bar update listeners. Its value stays 0 until onViewCreated measures
     * it.
     */
    fun getCollapsedHeight(): Int {
        return collapsedHeight
    }

    /**
     * Chooses the message icons: the icon_more pair when the notify flag is set or the cache holds
     * unread messages, and the default icons otherwise. It is called on resume and after
     * loadMessages.
     */
    fun updateMessageIcon() {
        if (PreferenceUtils.getInstance(activity).isMessageNotify || CacheDatabaseHelper.getInstance(activity).hasUnreadMessages()) {
            findViewById<TextView>(R.id.tv_main_message).setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.icon_more_white, 0, 0)
            findViewById<ImageView>(R.id.iv_main_message).setImageResource(R.drawable.icon_more)
        } else {
            findViewById<TextView>(R.id.tv_main_message).setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.icon_notification_small, 0, 0)
            findViewById<ImageView>(R.id.iv_main_message).setImageResource(R.drawable.icon_mine_tab_enabled)
        }
    }

    /**
     * Only the map is emptied. A later lookup creates a new cache entry from the current view.
     */
    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    /**
     * Registration here pairs with the unregister in onDetach. Events are delivered only while the
     * fragment is attached to its activity.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * Ids of the first three groups choose a fragment that replaces this one at the end. All other
     * handled ids start an activity and return early. Booking and the order list first drop the
     * check-in history view's elevation to 0. Some actions close the floating action menu before
     * they leave.
     */
    override fun onClick(v: View?) {
        val fragment: BaseFragment
        when (v?.id) {
            null -> return
            R.id.tv_train_service_tel, R.id.layout_end_time -> {
                ViewCompat.setElevation((activity as MainActivityDeprecated).getCheckInHistoryView(), 0f)
                fragment = BookingFragment()
            }
            R.id.tv_train_start_time, R.id.layout_expense_payer_name -> fragment = ToolkitFragment()
            R.id.layout_expense_pay, R.id.tv_train_start_place_order -> {
                ViewCompat.setElevation((activity as MainActivityDeprecated).getCheckInHistoryView(), 0f)
                fragment = OrderListFragment2()
            }
            R.id.tv_train_soft_sleeper, R.id.layout_expense_appbar -> {
                val intent = Intent(activity, MessageCenterActivity::class.java)
                startActivity(intent)
                return
            }
            R.id.hotel_check_person_phone_tv -> {
                findViewById<FloatingActionMenu>(R.id.fam_main).close(true)
                val intent = Intent(activity, AccountCalculatorActivityReplace::class.java)
                startActivity(intent)
                return
            }
            R.id.hotel_detail_recycler -> {
                findViewById<FloatingActionMenu>(R.id.fam_main).close(true)
                val intent = Intent(activity, ProjectSearchActivity::class.java)
                intent.putExtra("start_type", 1)
                startActivity(intent)
                return
            }
            R.id.hotel_detail_commen -> {
                findViewById<FloatingActionMenu>(R.id.fam_main).close(true)
                val intent = Intent(activity, ProjectSearchActivity::class.java)
                intent.putExtra("start_type", 0)
                intent.putExtra("not_simple_data", true)
                startActivity(intent)
                return
            }
            R.id.ll_star_1 -> {
                val intent = Intent(activity, TimeoutOrderActivity::class.java)
                intent.putExtra("simple_data", timeoutOrders as Serializable?)
                startActivity(intent)
                return
            }
            else -> return
        }

        // Reached only for the fragment branches, because every other branch has returned before
        // this point.
        replaceFragment(fragment, com.obdevo.zyrf.nortavel.R.id.ll_traveller_hkandam_pass)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The gson field is replaced before any load. Every Order parsed here, such as
        // timeoutOrders, goes through OrderDeserialize.
        gson = GsonBuilder().registerTypeAdapter(Order::class.java, OrderDeserialize()).create()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater!!.inflate(R.menu.staff_list, menu)
    }

    /**
     * The cached views belong to the destroyed hierarchy, so the cache is emptied here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A MessageEvent reloads the company list, and that rebuilds the company picker.
     */
    @Subscribe
    fun onEvent(event: MessageEvent) {
        loadCompanies()
    }

    /**
     * Finishes the host activity. If the fragment has no activity at that moment, a second try is
     * posted 2000 ms later.
     */
    @Subscribe
    fun onEvent(event: ExitEvent) {
        if (activity != null) {
            activity.finish()
        } else {
            handler.postDelayed(object : Runnable {
                override fun run() {
                    activity.finish()
                }
            }, 2000)
        }
    }

    /**
     * The tvTitle item dials the booking service number from resources. Every item then goes on to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        when (id) {
            R.id.tvTitle -> {
                val intent = Intent()
                intent.action = Intent.ACTION_DIAL
                intent.data = Uri.parse(getString(R.string.booking_service_tel))
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stops and clears the refresh spinner and takes away the title's left padding, which onResume
     * adds back.
     */
    override fun onPause() {
        super.onPause()

        if (findViewById<ColoredSwipe>(R.id.sr_main) != null) {
            findViewById<ColoredSwipe>(R.id.sr_main).isRefreshing = false
            findViewById<ColoredSwipe>(R.id.sr_main).destroyDrawingCache()
            findViewById<ColoredSwipe>(R.id.sr_main).clearAnimation()
        }

        if (activity != null) {
            (activity as MainActivityDeprecated).customTitle.setPadding(DensityUtils.dp2px(activity, 0f), 0, 0, 0)
        }

        // Automatic banner scrolling stops only while the notice card is visible. setupNoticePager
        // starts it again on the next load.
        if (findViewById<CardView>(R.id.layout_main_notice).visibility == View.VISIBLE) {
            handler.removeCallbacks(autoScrollRunnable)
        }
    }

    /**
     * Updates the message icon, then runs the guide or the full reload. The title's left padding
     * becomes 14dp, undoing onPause.
     */
    override fun onResume() {
        super.onResume()

        updateMessageIcon()
        loadOrShowGuide()
        if (activity != null) {
            (activity as MainActivityDeprecated).customTitle.setPadding(DensityUtils.dp2px(activity, 14f), 0, 0, 0)
        }
    }

    /**
     * Creates the adapters and attaches them to the two RecyclerViews, sets the scroll, click and
     * refresh listeners, and finds the notice pager and indicator. Everything assigned here,
     * including autoScrollRunnable, must exist before onResume starts any load.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        todoAdapter = MainTodoAdapter2(activity, null)
        noticeAdapter = CompanyNoticeAdapter(activity)
        noticeAdapter.setListener(object : CompanyNoticeAdapter.OnNoticeClickListener {
            // Banners with id "_order" open the overdue order list. Any other banner opens a web
            // page only when it has a url. The "_system" banner is handled through its url as
            // well.
            override fun onNoticeClick(item: BannerItem) {
                if (item.companyNoticeId == "_order") {
                    val intent = Intent(activity, TimeoutOrderActivity::class.java)
                    intent.putExtra("simple_data", timeoutOrders as Serializable?)
                    startActivity(intent)
                } else if (!CommonUtils.isTextEmpty(item.url)) {
                    val intent = Intent(activity, SimpleWebPageActivity::class.java)
                    intent.putExtra("simple_data", item.url)
                    startActivity(intent)
                }
            }

        })
        checkAdapter = MainTodoAdapter2(activity, null)
        // One observer serves both adapters. Any change to either list runs onChanged, which shows
        // each card only when its list has items and shows the empty text only when both cards are
        // hidden.
        val listener: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()

                if (todoAdapter?.items != null && !todoAdapter?.items!!.isEmpty()) {
                    findViewById<CardView>(R.id.card_main_todo).visibility = View.VISIBLE
                } else {
                    findViewById<CardView>(R.id.card_main_todo).visibility = View.GONE
                }

                if (checkAdapter?.items != null && !checkAdapter?.items!!.isEmpty()) {
                    findViewById<CardView>(R.id.card_main_check).visibility = View.VISIBLE
                } else {
                    findViewById<CardView>(R.id.card_main_check).visibility = View.GONE
                }

                // The empty text depends on the visibility just set for both cards. For example,
                // an empty list with a two-item approval list hides the empty text.
                if (findViewById<CardView>(R.id.card_main_check).visibility != View.VISIBLE
                        && findViewById<CardView>(R.id.card_main_todo).visibility != View.VISIBLE) {
                    findViewById<TextView>(R.id.tv_main_empty).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_main_empty).visibility = View.GONE
                }
            }

            // Every range change is passed to onChanged, so the cards follow any update, including
            // single items added by fillSampleData.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                super.onItemRangeChanged(positionStart, itemCount)
                onChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                super.onItemRangeChanged(positionStart, itemCount, payload)
                onChanged()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                onChanged()
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount)
                onChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                onChanged()
            }
        }
        todoAdapter?.registerAdapterDataObserver(listener)
        checkAdapter?.registerAdapterDataObserver(listener)
        checkAdapter?.setApprovalMode(false)
        findViewById<RecyclerView>(R.id.rv_main_check).adapter = checkAdapter
        findViewById<RecyclerView>(R.id.rv_main_check).layoutManager = LinearLayoutManager(activity)
        // The same divider and spacing instances are added to both RecyclerViews. A change to
        // either one affects both lists.
        val dividerItemDecoration = CustomDividerDecoration(LinearLayoutManager.VERTICAL)
        val spacingItemDecoration = CustomSpacingDecoration()
        spacingItemDecoration.extraBottom = resources.getDimensionPixelSize(R.dimen.corner_radius_20)
        spacingItemDecoration.extraPosition = -1
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        // The divider is one density unit thick in pixels. With a density of 3.0 that is 3px,
        // about 1dp.
        dividerItemDecoration.setSize(metrics.density.toInt())
        dividerItemDecoration.setStart(resources.getDimensionPixelSize(R.dimen.corner_radius_20))
        dividerItemDecoration.setEnd(resources.getDimensionPixelSize(R.dimen.corner_radius_20))
        dividerItemDecoration.setEnableFirst(false)
        dividerItemDecoration.setEnableLast(false)
        findViewById<RecyclerView>(R.id.rv_main_check).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.rv_main_check).addItemDecoration(spacingItemDecoration)
        findViewById<RecyclerView>(R.id.rv_main_todo).adapter = todoAdapter
        findViewById<RecyclerView>(R.id.rv_main_todo).layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.rv_main_todo).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.rv_main_todo).addItemDecoration(spacingItemDecoration)

        // Both lists sit inside the scroll view. With nested scrolling off, the outer view does
        // all the scrolling and gets the scroll events that drive the bars.
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.rv_main_todo), false)
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.rv_main_check), false)

        setupCompanySwitcher()

        // 更新service
        if (!PreferenceUtils.getInstance(activity).isUpdateShowed) {
            // The update service starts once per install, and the flag is saved right after it
            // starts.
            activity.startService(Intent(activity, UpdateService::class.java))
            PreferenceUtils.getInstance(activity).setUpdateShowed(true)
        }

        // 计算正常状态下的高度
        findViewById<LinearLayout>(R.id.layout_main_collapsed).measure(0, 0)
        // collapsedHeight is the collapsed bar's height plus the title's height. The bar was
        // measured with unspecified constraints, because it may be gone and not yet laid out.
        collapsedHeight = findViewById<LinearLayout>(R.id.layout_main_collapsed).measuredHeight + findViewById<LinearLayout>(R.id.layout_main_title).measuredHeight

        // On each scroll, the bar is chosen by how much of the expanded card is still on screen,
        // and the action menu by the direction of the scroll.
        findViewById<StickyScrollView>(R.id.layout_main_scroll).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                var rect = Rect()
                //get the visible region(and its location on screen) by rind view or its ancestors
                findViewById<CardView>(R.id.layout_main_expanded).getGlobalVisibleRect(rect)
                // The bar stays hidden while the expanded card shows more than collapsedHeight
                // pixels and its bottom is on screen. For example, with collapsedHeight 150, a
                // visible part 300 tall hides the bar and one 120 tall shows it.
                if (rect.bottom - rect.top > collapsedHeight && rect.bottom > 0) {
                    hideCollapsedBar()
                } else {
                    showCollapsedBar()
                }

                // Scrolling down, with a growing scrollY, hides the action menu. An equal or
                // smaller scrollY shows it.
                if (oldScrollY < scrollY) {
                    hideFabMenu()
                } else {
                    showFabMenu()
                }
            }

        })

        // Opens a record's detail screen. Each item is treated as an Apply unless it is one, and
        // as a Reimburse otherwise.
        todoAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(position: Int) {
                val item = todoAdapter?.getItem(position) ?: return

                val companyId = PreferenceUtils.getInstance(activity).currentCompanyId
                val isApply = item is Apply
                var entityCompanyId = if (isApply)
                    (item as Apply).companyId
                else
                    (item as Reimburse).companyId

                // A record from another company is not opened, and a toast says so. The check runs
                // only when both ids are set, so a record or user without a company id passes.
                if(!TextUtils.isEmpty(entityCompanyId) && !TextUtils.isEmpty(companyId) && entityCompanyId != companyId) {
                    if (isApply) {
                        Toast.makeText(activity, "不是当前公司的出差申请", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(activity, "不是当前公司的报销单", Toast.LENGTH_SHORT).show()
                    }
                    return
                }

                val intent: Intent
                intent = if(isApply) {
                    Intent(activity, ApplyForDetailActivity::class.java)
                } else {
                    Intent(activity, ReimburseDetailActivityReplace::class.java)
                }

                intent.putExtra("delivery_entity", item)
                intent.putExtra("start_type", 2)
                // start_type 2 and request code 207 mark the screen as opened from this record
                // list.
                startActivityForResult(intent, 207)
            }

        })
        // Opens an approval item. Other tasks open their detail URL in the JS web page, and
        // applications and reimbursements use the same company check as the record list.
        checkAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(position: Int) {
                val item = checkAdapter?.getItem(position) ?: return

                if (item is OtherTask) {
                    val intent = Intent(activity, JsWebPagerActivity::class.java)
                    intent.putExtra("COMMON_URL", (item as OtherTask).getDetailPageURL())
                    startActivity(intent)
                    return
                }

                val companyId = PreferenceUtils.getInstance(activity).currentCompanyId
                val isApply = item is Apply
                val entityCompanyId = if (isApply)
                    (item as Apply).companyId
                else
                    (item as Reimburse).companyId
                if(!TextUtils.isEmpty(entityCompanyId) && !TextUtils.isEmpty(companyId) && entityCompanyId != companyId) {
                    if (isApply) {
                        Toast.makeText(activity, "不是当前公司的出差申请", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(activity, "不是当前公司的报销单", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val intent: Intent
                intent = if (isApply) {
                    Intent(activity, ApplyForDetailActivity::class.java)
                } else {
                    Intent(activity, ReimburseDetailActivityReplace::class.java)
                }

                intent.putExtra("delivery_entity", item)
                intent.putExtra("start_type", 5)
                // start_type 5 and a separate request code for each type mark the screen as opened
                // from the approval list.
                startActivityForResult(intent, if (isApply) Constant.StartResult.APPLY_CHECK else Constant.StartResult.EXPENSE_CHECK)
            }

        })

        // Refresh layout
        val refreshLayout = findViewById<ColoredSwipe>(R.id.sr_main)
        // Pull-to-refresh reloads the four lists through refreshAll, but not the notice banner.
        refreshLayout.setOnRefreshListener {
            refreshAll()
        }

        findViewById<FloatingActionButton>(R.id.fab_account).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_expense).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_apply).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_main_booking).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_main_weather).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_main_scan).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_main_message).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_main_booking).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_main_weather).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_main_scan).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_main_message).setOnClickListener(this)
        findViewById<CardView>(R.id.layout_main_order).setOnClickListener(this)
        // The pager and indicator come straight from rootView. setupNoticePager depends on both,
        // and it is called only from loads that start after this method.
        noticePager = rootView.findViewById(R.id.vp_notice) as ViewPager
        noticeIndicator = rootView.findViewById(R.id.iv_plane_schedule_order) as MagicIndicator

        // Each run moves one page forward and schedules the next run, so one post starts an
        // endless loop that runs until handler.removeCallbacks is called.
        autoScrollRunnable = object : Runnable {
            override fun run() {
                noticePager.setCurrentItem(noticePager.currentItem + 1)
                handler.postDelayed(this, autoScrollDelay)
            }
        }
    }
}
