/*
 * Shows the booking channels a travel application may use and opens the matching booking screen
 * when one is tapped. When the fragment gets an application with a company id, it reloads that
 * document from the server. It then fetches the project's pay-account limits and the company's pay
 * accounts, and turns each enabled account's available types into list entries. Entries are
 * filtered by the requested booking type and the project limits, sorted by type, and com.sscl
 * entries are moved to the front. A tap routes on the entry's type name and package id, and
 * results from booking screens or the application editor come back through onActivityResult.
 */
package com.obdevo.nortavel.booking.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import com.google.gson.JsonElement
import com.obdevo.nortavel.R
import com.obdevo.nortavel.booking.AccessPackage
import com.obdevo.nortavel.applyFor.ApplyForActivityReplace
import com.obdevo.nortavel.applyFor.event.ApplyForActionEvent
import com.obdevo.nortavel.applyFor.model.ApplyForDocument
import com.obdevo.nortavel.applyFor.model.Project
import com.obdevo.nortavel.account.model.PayAccount
import com.obdevo.nortavel.base.BaseFragment
import com.obdevo.nortavel.base.BaseRecyclerAdapter
import com.obdevo.nortavel.booking.adapter.BusinessItemAdapter
import com.obdevo.nortavel.booking.activity.h5Booking.AirzxActivity
import com.obdevo.nortavel.booking.activity.h5Booking.CTripActivity
import com.obdevo.nortavel.booking.activity.h5Booking.CTripBizActivity
import com.obdevo.nortavel.booking.activity.h5Booking.ShenZhouCar
import com.obdevo.nortavel.booking.activity.h5Booking.XingLuTongActivity
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelActivity
import com.obdevo.nortavel.booking.activity.sscl.plane.BookingPlaneTicketActivity
import com.obdevo.nortavel.booking.activity.sscl.train.BookingTrainTicketActivity
import com.obdevo.nortavel.company.CompanyService
import com.obdevo.nortavel.companyProject.ProjectService
import com.obdevo.nortavel.net.CommonBean
import com.obdevo.nortavel.net.NetUtils
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber
import com.obdevo.nortavel.order.model.Order
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.Constant
import com.obdevo.nortavel.utils.PreferenceUtils
import com.obdevo.nortavel.utils.RepeatedlyClickUtils
import com.obdevo.nortavel.view.LoadMoreRecyclerView
import com.obdevo.nortavel.view.decoration.DividerDecoration
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class BookingOptionFragment : BaseFragment() {

    /**
     * Allowed package ids per lower-case type name, taken from the project's payAccountLimit in
     * loadPayAccounts; while null, no entry is filtered out by project limits.
     */
    private var accessPackages: HashMap<String, ArrayList<String>>? = null
    /**
     * Application read from the arguments, replaced by the server copy in loadApply, and set to
     * null after the application editor returns RESULT_OK.
     */
    private var applyFor: ApplyForDocument? = null
    private lateinit var adapter: BusinessItemAdapter
    private var recyclerView: LoadMoreRecyclerView? = null
    /**
     * Booking type to show, read from BOOK_TYPE; 0, which Bundle.getInt also returns when the key
     * or the bundle is absent, keeps entries of every type.
     */
    private var bookType: Int = 0

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        val bundle = arguments
        if (bundle != null) {
            bookType = bundle.getInt("BOOK_TYPE")
            applyFor = bundle.getSerializable("delivery_entity") as ApplyForDocument?
        }

        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false)

        val swipeRefresh = rootView.findViewById<SwipeRefreshLayout>(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common)
        // Pull-to-refresh is turned off; the list is requested only once, from the end of
        // initView.
        swipeRefresh.isEnabled = false

        recyclerView = rootView.findViewById<LoadMoreRecyclerView>(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common)
        recyclerView?.addItemDecoration(DividerDecoration(activity, 1, resources.getDimensionPixelSize(R.dimen.common_layout_size_large), 0))
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        // All entries come from a single pay-account response, so there is no further page to
        // load.
        recyclerView?.setEnableLoad(false)

        // The adapter starts without items; loadPayAccounts fills it with addAllItems once
        // filtering and ordering are done.
        adapter = BusinessItemAdapter(activity, null)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onClick(position: Int) {
                // Taps that follow the previous one too quickly are ignored, so a double tap
                // cannot launch two booking screens.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    val businessPack = adapter.getItem(position) as AccessPackage?
                    val intent = Intent()

                    // Routing uses the upper-case type name set by getTypeName; each branch either
                    // fills the intent and falls through to startActivityForResult or returns
                    // without launching anything.
                    when (businessPack!!.access.uppercase(Locale.getDefault())) {
                        "PLANE" -> {
                            //10：飞机行程类型
                            if (!checkTravelOfType(Constant.AccountType.PLANE)) {
                                // checkTravelOfType has already shown the dialog offering to edit
                                // the application, so the tap ends here.
                                return
                            }
                            // Only plane bookings need a matching travel in the application; the
                            // train and hotel branches launch without that check.
                            if (businessPack.packageId == Order.PACKAGE_CTRIP) {
                                intent.setClass(activity, CTripActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                // CTrip and CTripBiz receive 0, 1 or 2 for plane, train or hotel
                                // under start_type, while XingLuTong and Airzx receive the
                                // Order.TYPE_* codes instead.
                                intent.putExtra("start_type", 0)
                            } else if (businessPack.packageId == Order.PACKAGE_CTRIP_BIZ) {
                                intent.setClass(activity, CTripBizActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                intent.putExtra("start_type", 0)
                            } else if (businessPack.packageId == Order.PACKAGE_XINGLUTONG) {
                                intent.setClass(activity, XingLuTongActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                intent.putExtra("start_type", Order.TYPE_PLANE)
                            } else if (businessPack.packageId == Order.PACKAGE_SSCL) {
                                intent.setClass(activity, BookingPlaneTicketActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                // The SSCL screens read their type under the upper-case key
                                // START_TYPE, not under start_type like the other screens.
                                intent.putExtra("START_TYPE", Order.TYPE_PLANE)
                            } else if (businessPack.packageId == Order.PACKAGE_AIRZX) {
                                intent.setClass(activity, AirzxActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                intent.putExtra("start_type", Order.TYPE_PLANE)
                            } else {
                                // A package id with no plane screen matched above launches
                                // nothing.
                                return
                            }
                        }
                        "TRAIN" -> {
                            if (businessPack.packageId == Order.PACKAGE_CTRIP) {
                                intent.setClass(activity, CTripActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                intent.putExtra("start_type", 1)
                            } else if (businessPack.packageId == Order.PACKAGE_CTRIP_BIZ) {
                                intent.setClass(activity, CTripBizActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                intent.putExtra("start_type", 1)
                            } else if (businessPack.packageId == Order.PACKAGE_XINGLUTONG) {
                                intent.setClass(activity, XingLuTongActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                intent.putExtra("start_type", Order.TYPE_TRAIN)
                            } else if (businessPack.packageId == Order.PACKAGE_SSCL) {
                                intent.setClass(activity, BookingTrainTicketActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                intent.putExtra("START_TYPE", Order.TYPE_TRAIN)
                            } else {
                                return
                            }
                        }
                        "HOTEL" -> {
                            if (businessPack.packageId == Order.PACKAGE_CTRIP) {
                                intent.setClass(activity, CTripActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                intent.putExtra("start_type", 2)
                            } else if (businessPack.packageId == Order.PACKAGE_CTRIP_BIZ) {
                                intent.setClass(activity, CTripBizActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                intent.putExtra("start_type", 2)
                            } else if (businessPack.packageId == Order.PACKAGE_XINGLUTONG) {
                                intent.setClass(activity, XingLuTongActivity::class.java)
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                                intent.putExtra("start_type", Order.TYPE_HOTEL)
                            } else if (businessPack.packageId == Order.PACKAGE_SSCL) {
                                intent.setClass(activity, BookingHotelActivity::class.java)
                                // The SSCL hotel screen gets the application only, with no start
                                // type extra.
                                intent.putExtra("delivery_entity", applyFor as Serializable?)
                            } else {
                                return
                            }
                        }
                        "TAXI" -> {
                            // Taxi booking is only offered through PACKAGE_SHENZHOU; any other
                            // taxi package ends the tap at the return below.
                            if (businessPack.packageId == Order.PACKAGE_SHENZHOU) {
                                //神州租车，需先有员工手机号
                                val company = PreferenceUtils.getInstance(activity).getCompany(applyFor?.companyId ?: businessPack.companyId)
                                if (TextUtils.isEmpty(company!!.staff.staffUserPhone)) {
                                    Toast.makeText(activity, R.string.complete_apply_company_staff_phone, Toast.LENGTH_SHORT).show()
                                    return
                                } else {
                                    //跳转
                                    intent.setClass(activity, ShenZhouCar::class.java)
                                    // This screen gets only the staff phone under simple_data and
                                    // is started without a request code, so it never reaches
                                    // onActivityResult.
                                    intent.putExtra("simple_data", company.staff.staffUserPhone)
                                    startActivity(intent)
                                    return
                                }
                            }
                            return
                        }
                        else -> return
                    }

                    // Every booking screen except the taxi one is started with the BOOKING request
                    // code, so its outcome is handled in onActivityResult.
                    startActivityForResult(intent, Constant.StartResult.BOOKING)

                }
            }
        })
        recyclerView?.adapter = adapter

        // Without an application carrying a company id, no request is made and the list stays
        // empty.
        if (applyFor != null && !TextUtils.isEmpty(applyFor!!.companyId)) {
            loadApply()
        }
    }

    /**
     * Returns true only when the application exists, has travels, and one of them has the given
     * type. On false the dialog is shown without waiting for the user, so the caller just drops
     * the tap; confirming opens the application editor with start_type 1, whose RESULT_OK is
     * handled under APPLY_DETAIL.
     */
    private fun checkTravelOfType(travelType: Int): Boolean {
        val result = applyFor?.takeIf { !CommonUtils.isListEmpty(it.travels) }?.travels?.any { it.type == travelType } == true
        if (!result) {
            AlertDialog.Builder(activity)
                    .setTitle(R.string.tips)
                    .setMessage(R.string.apply_no_plane_travel_for_booking)
                    .setPositiveButton(R.string.sure) { dialog, which ->
                        val intent = Intent(activity, ApplyForActivityReplace::class.java)
                        intent.putExtra("start_type", 1)
                        intent.putExtra("delivery_entity", applyFor as Serializable?)
                        startActivityForResult(intent, Constant.StartResult.APPLY_DETAIL)
                    }
                    .setNegativeButton(R.string.cancel, null).show()
        }
        return result
    }

    /**
     * Maps an Order type code to the upper-case name matched by the click handler; its lower-case
     * form is the key into accessPackages, and unknown codes give null.
     */
    private fun getTypeName(payAccountType: Int): String? {
        return when (payAccountType) {
            Order.TYPE_TRAIN -> "TRAIN"
            Order.TYPE_PLANE -> "PLANE"
            Order.TYPE_HOTEL -> "HOTEL"
            Order.TYPE_TAXI -> "TAXI"
            else -> null
        }
    }

    /**
     * 加载单据
     */
    private fun loadApply() {
        val netUtils = NetUtils.getInstance(activity)
        // The server copy of the application replaces the one from the arguments, so
        // loadPayAccounts reads its companyId and projectId; on success the progress from onStart
        // is left up and dismissed later by the pay-account subscriber.
        subscriptions.add(netUtils.getApply(applyFor!!.applyId, object : NetHandleSubscriber(handler, activity) {
            override fun onStart() {
                recyclerView?.setEmpty(getString(R.string.message_loading))
                showProgress()
            }

            override fun onSuccess(result: JsonElement?) {
                applyFor = gson.fromJson(result, ApplyForDocument::class.java)
                loadPayAccounts()
            }

            override fun onError(error: Throwable?) {
                dismissProgress()
                recyclerView?.setEmpty(getString(R.string.default_response))
            }
        }))
    }

    /**
     * 加载可用账户
     */
    private fun loadPayAccounts() {
        val netUtils = NetUtils.getInstance(activity)
        val projectService = netUtils.retrofit.create(ProjectService::class.java)
        // Two requests are chained: the project lookup runs first and its flatMap issues the
        // pay-account request for the same company, so the subscriber only sees the pay-account
        // response. Both run on the io scheduler and deliver on the main thread.
        subscriptions.add(projectService.getProjectByCompanyIdAndProjectId(applyFor!!.companyId, applyFor!!.projectId)
                .flatMap(object : Func1<CommonBean, Observable<CommonBean>> {
                    override fun call(result: CommonBean): Observable<CommonBean> {
                        val projects: ArrayList<Project> = gson.fromJson(result.data, ProjectListTypeToken().type)
                        // Only the first project in the response supplies the limits.
                        val project = projects[0]
                        // A project without payAccountLimit leaves accessPackages null, which
                        // turns off project filtering below.
                        accessPackages = project.payAccountLimit
                        return NetUtils.getInstance(activity).retrofit.create(CompanyService::class.java)
                                .getPayAccounts(applyFor!!.companyId)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : NetHandleSubscriber(handler, activity) {
                    override fun onStart() {
                        showProgress()
                    }

                    override fun onSuccess(result: JsonElement?) {
                        val payAccounts: ArrayList<PayAccount> = gson.fromJson(result, PayAccountListTypeToken().type)

                        val businessPacks = ArrayList<AccessPackage>()
                        // Each enabled account adds one entry per available type that passes both
                        // filters, so one account can appear several times under different types.
                        for (payAccount in payAccounts) {
                            if (payAccount.isEnable) {
                                val array = payAccount.availableType
                                if (array != null && array.size() > 0) {
                                    for (subElement in array) {
                                        val type = subElement.asInt
                                        //bookType 为 0 时不按类型过滤
                                        if (bookType == 0 || type == bookType) {
                                            val businessPack = AccessPackage()
                                            businessPack.companyId = payAccount.companyId
                                            businessPack.packageId = payAccount.packageId
                                            businessPack.type = type
                                            businessPack.access = getTypeName(type)
                                            businessPack.name = payAccount.name
                                            //对比工程配置
                                            if (accessPackages == null
                                                    || accessPackages!![businessPack.access.lowercase(Locale.ROOT)]?.contains(payAccount.packageId) == true) {
                                                businessPacks.add(businessPack)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        dismissProgress()
                        // An empty result takes the same path as logic error 2007, the company
                        // without a ticket contract.
                        if (CommonUtils.isListEmpty(businessPacks)) {
                            this.onLogicError(2007, "", null)
                            return
                        }
                        // The sort is stable, so entries of equal type keep the order in which the
                        // accounts arrived.
                        businessPacks.sortWith(BookingTypeComparator)
                        var i = 0
                        var front = 0
                        // Each "com.sscl" entry is swapped to the next front slot, so those
                        // entries come first in their type order. For example, [PLANE ctrip,
                        // PLANE sscl, TRAIN sscl] becomes [PLANE sscl, TRAIN sscl, PLANE ctrip].
                        for (ap in businessPacks) {
                            // Swaps only touch positions at or before the current index and
                            // ArrayList.set is not a structural change, so swapping while
                            // iterating neither moves unvisited entries nor throws
                            // ConcurrentModificationException.
                            if (ap.packageId == "com.sscl") {
                                Collections.swap(businessPacks, front++, i)
                            }
                            i++
                        }
                        adapter.addAllItems(businessPacks)
                    }

                    // Every logic error resets the empty text; code 2007 instead signals
                    // REQUEST_END, shows a toast and replaces the empty text with the no-contract
                    // message, while other codes go to the default handling.
                    override fun onLogicError(code: Int, msg: String, data: JsonElement?) {
                        dismissProgress()
                        recyclerView?.setEmpty(getString(R.string.default_response))
                        when (code) {
                            2007 -> {//公司没有合同
                                handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                                Toast.makeText(activity, R.string.company_no_ticket_contract, Toast.LENGTH_SHORT).show()
                                recyclerView?.setEmpty(getString(R.string.company_no_ticket_contract))
                            }
                            else -> super.onLogicError(code, msg, data)
                        }
                    }

                }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // After the application editor succeeds, the current document and the cached
                // application of the current company are cleared and ApplyForActionEvent(6, null)
                // is posted on the default EventBus.
                Constant.StartResult.APPLY_DETAIL -> {
                    //清除当前单据及缓存
                    applyFor = null
                    PreferenceUtils.getInstance(activity).setApplyCached(PreferenceUtils.getInstance(activity).currentCompanyId, null)
                    EventBus.getDefault().post(ApplyForActionEvent(6, null))
                }
                // A booking screen's result carries an int under simple_data, read as -1 when
                // absent, plus two strings, all passed on to handleRequestError.
                Constant.StartResult.BOOKING -> handleRequestError(data!!.getIntExtra("simple_data", -1),
                        data.getStringExtra("not_simple_data"), data.getStringExtra("just_complex_data"))
            }
        }
    }

}
