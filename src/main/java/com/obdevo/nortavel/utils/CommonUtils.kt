/*
 * Helpers that turn numeric and string codes into display text, colours and icons, pick records
 * out of lists, count trip days, parse money and card data, and wipe local data on logout. Most
 * lookups are `when` mappings that fall back to a default label or an empty string for unknown
 * codes. getState removes duplicate approval processes using the private compare and getOrder
 * before reducing them to one state, and getCheckState sorts the caller's list in place. The cache
 * lookups use CacheDatabaseHelper with the application instance. The three bank helpers each read
 * and parse the same asset JSON again on every call.
 */
package com.obdevo.nortavel.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.obdevo.nortavel.R
import com.obdevo.nortavel.account.model.Account
import com.obdevo.nortavel.applyFor.DocumentTimeComparator
import com.obdevo.nortavel.applyFor.model.ApplyForDocument
import com.obdevo.nortavel.applyFor.model.DictItem
import com.obdevo.nortavel.applyFor.model.Traveller
import com.obdevo.nortavel.base.ApprovalInfo
import com.obdevo.nortavel.base.CustomApplication
import com.obdevo.nortavel.booking.entity.AirportCity
import com.obdevo.nortavel.booking.model.TrainInfo
import com.obdevo.nortavel.booking.entity.TrainStation2
import com.obdevo.nortavel.db.CacheDatabaseHelper
import com.obdevo.nortavel.db.RealmHelper
import com.obdevo.nortavel.order.model.HotelOrder
import com.obdevo.nortavel.order.model.Order
import com.obdevo.nortavel.reimburse.model.ReimburseCheck
import com.obdevo.nortavel.setting.model.KeyValue
import com.obdevo.nortavel.staff.model.StaffInfo
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceType
import com.obdevo.nortavel.user.activity.LoginActivity
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.ParseException
import java.util.Collections
import java.util.Locale

object CommonUtils {

    /**
     * Keeps only the last four characters of idNumber and returns shorter ids whole. For example,
     * an id ending "1234" gives "1234", and "12" gives "12".
     */
    fun createIdLastFour(item: Traveller): String {
        var str = item.idNumber
        if (str.length > 4) {
            str = str.substring(str.length - 4)
        }
        return str
    }

    /**
     * Codes 1 to 3 give a document label alone. Every other code, 0 included, gets the ID-card
     * label plus the last four id characters in full-width parentheses, such as 身份证（5678）.
     */
    fun createTypeString(item: Traveller): String {
        val builder = StringBuilder()
        when (item.idType) {
            1 -> {
                builder.append("护照")
            }
            2 -> {
                builder.append("港澳通行证")
            }
            3 -> {
                builder.append("台湾通行证")
            }
            else -> {
                builder.append("身份证")
                        .append("（")
                        .append(createIdLastFour(item))
                        .append("）")
            }
        }
        return builder.toString()
    }

    /**
     * The list is ordered newest startTime first, so the result is the approvalId of the latest
     * process that targets staffId with state 0. It is null when the list is empty or nothing
     * matches, and TextUtils.equals treats two null strings as equal.
     */
    fun getApprovalId(staffId: String, processes: ArrayList<out ApprovalInfo>): String? {
        //构造一个降序的列表，用于筛选目标是自己，且状态为待审批的进程
        val process = processes.sortedByDescending { t ->
            t.startTime
        }.firstOrNull { t ->
            TextUtils.equals(t.target, staffId) && t.state == 0
        }
        return process?.approvalId
    }

    /**
     * DocumentTimeComparator sorts the caller's list in place, and the state of the element it
     * places last is returned. An empty list gives -2, which getCheckStateString shows with its
     * fallback text.
     */
    fun getCheckState(processes: ArrayList<ReimburseCheck>): Int {
        val state: Int
        if (!isListEmpty(processes)) {
            Collections.sort(processes, DocumentTimeComparator())
            state = processes[processes.size - 1].state
        } else {
            state = -2
        }
        return state
    }

    /**
     * Tie-break weight for compare: state 0 gives 1, state 2 gives 2, and any other state gives 0.
     */
    private fun getOrder(i: Int): Int {
        var res = 0
        when (i) {
            0 -> {
                res = 1
            }
            2 -> {
                res = 2
            }
        }
        return res
    }

    /**
     * Returns -1 for a null or empty list, and the raw state of a lone element. Otherwise it keeps
     * one winner per equal process, then reduces the survivors. Any 2 gives 2, else any 3 or 0
     * gives 0, else 1. For example, distinct processes with states [1, 0] give 0, and [1, 1] gives
     * 1.
     */
    fun getState(list: ArrayList<out ApprovalInfo>?): Int {
        var state = -1
        if (list != null && list.size > 0) {
            if (list.size == 1) {
                state = list[0].state
            } else {
                val approval = arrayListOf<ApprovalInfo>()
                list.forEach {
                    // contains and indexOf rely on ApprovalInfo.equals, so that equality decides
                    // which processes count as the same one.
                    if (approval.contains(it)) {
                        val another = approval.removeAt(approval.indexOf(it))
                        // The newcomer replaces the kept process only when compare ranks it
                        // strictly higher. On a tie the earlier process stays, re-added at the
                        // end.
                        if (!compare(it, another)) {
                            approval.add(another)
                        } else {
                            approval.add(it)
                        }
                    } else {
                        approval.add(it)
                    }
                }
                var flag = false
                approval.forEach {
                    if (it.state == 2) {
                        state = 2
                        // The inline forEach lets this return leave getState at once, skipping the
                        // flag logic below.
                        return state
                    } else if (it.state == 3 || it.state == 0) {
                        flag = true
                    }
                }
                state = if (flag) 0 else 1
            }
        }
        return state
    }

    /**
     * 比较流程优先级，返回true为left流程优先级高
     */
    private fun compare(left: ApprovalInfo, right: ApprovalInfo): Boolean {
        // The Gson round trip builds new ApprovalInfo objects, so filling in endTime below leaves
        // the caller's processes unchanged.
        val gson = Gson()
        val leftCache = gson.fromJson(gson.toJson(left),ApprovalInfo::class.java)
        val rightCache = gson.fromJson(gson.toJson(right),ApprovalInfo::class.java)
        // A process with no endTime is scored with its startTime twice, so both time terms still
        // contribute.
        if (TextUtils.isEmpty(leftCache.endTime)) leftCache.endTime = leftCache.startTime
        if (TextUtils.isEmpty(rightCache.endTime)) rightCache.endTime = rightCache.startTime
        // The score is the weight plus both parsed times. The time values dominate, so the weight
        // of 0 to 2 only changes the outcome when the summed times are within two units of each
        // other. With equal times, a state 2 process (weight 2) beats a state 0 one (weight 1).
        val num = getOrder(leftCache.state) + DateUtils.getLongTime(leftCache.startTime) + DateUtils.getLongTime(leftCache.endTime)
        val num1 = getOrder(rightCache.state) + DateUtils.getLongTime(rightCache.startTime) + DateUtils.getLongTime(rightCache.endTime)
        return num > num1
    }

    /**
     * Codes 1 to 5 have their own strings. Anything else, including 0 and the -2 from
     * getCheckState, shows the unscanned text.
     */
    fun getCheckStateString(context: Context, i: Int): String {
        var s = ""
        when (i) {
            1 -> {
                s = context.getString(R.string.state_check_processing)
            }
            2 -> {
                s = context.getString(R.string.state_approval_reject)
            }
            3 -> {
                s = context.getString(R.string.state_check_wait_paying)
            }
            4 -> {
                s = context.getString(R.string.state_check_complete)
            }
            5 -> {
                s = context.getString(R.string.state_check_absolute)
            }
            else -> {
                s = context.getString(R.string.state_check_unscaned)
            }
        }
        return s
    }

    /**
     * Matches getState's results: -1 means not submitted, 1 passed, 2 rejected. Every other value,
     * including 0 and 3, shows as under review.
     */
    fun getApprovalStateString(context: Context, i: Int): String {
        var s = ""
        when (i) {
            -1 -> {
                s = context.getString(R.string.state_not_submit)
            }
            2 -> {
                s = context.getString(R.string.state_approval_reject)
            }
            1 -> {
                s = context.getString(R.string.state_approval_passed)
            }
            else -> {
                s = context.getString(R.string.state_approval_checking)
            }
        }
        return s
    }

    /**
     * Unlisted codes fall back to state_check_unscaned, which is a different resource from the
     * bill_state_check_unscaned used for -1.
     */
    fun getBillStateString(context: Context, i: Int): String {
        var s = ""
        when (i) {
            -1 -> {
                s = context.getString(R.string.bill_state_check_unscaned)
            }
            0 -> {
                s = context.getString(R.string.bill_state_check_accepted)
            }
            15 -> {
                s = context.getString(R.string.bill_state_check_reject)
            }
            10 -> {
                s = context.getString(R.string.bill_state_check_share)
            }
            16 -> {
                s = context.getString(R.string.bill_state_check_wait_accounted)
            }
            20 -> {
                s = context.getString(R.string.bill_state_check_accounted)
            }
            30 -> {
                s = context.getString(R.string.bill_state_check_audit)
            }
            40 -> {
                s = context.getString(R.string.bill_state_check_checked)
            }
            50 -> {
                s = context.getString(R.string.bill_state_check_paying)
            }
            else -> {
                s = context.getString(R.string.state_check_unscaned)
            }
        }
        return s
    }

    /**
     * Turns null or "" into "" so callers always get a non-null string.
     */
    fun getString(s: String?): String {
        var res = ""
        if (!TextUtils.isEmpty(s)) {
            res = s!!
        }
        return res
    }

    /**
     * The reverse of getString: "" becomes null, and other values are returned unchanged.
     */
    fun getStringRaw(s: String?): String? {
        var res = s
        if (TextUtils.isEmpty(s)) {
            res = null
        }
        return res
    }

    /**
     * recreateMsg also uses this with JSON keys. A null or unrecognised supplier code gets the
     * default name.
     */
    fun getSupplier(s: String?): String {
        return when (s) {
            Order.SUPPLIER_CTRIP -> "携程"
            Order.SUPPLIER_CTRIP_BUSINESS -> "携程商旅"
            Order.SUPPLIER_SHOUGANG -> "首钢国旅"
            Order.SUPPLIER_XINGLUTONG -> "兴路通"
            Order.SUPPLIER_NIDING -> "你定旅行网"
            Order.SUPPLIER_SHENZHOU -> "神州专车"
            Order.SUPPLIER_SUNSHINE -> "阳光出行"
            Order.SUPPLIER_ZIRU -> "梓如"
            Order.SUPPLIER_TONGCHENG -> "同程商旅"
            Order.SUPPLIER_HUAZHU -> "华住"
            else -> "示例出行"
        }
    }

    /**
     * Any code not listed returns "", as do the hotel and train variants below.
     */
    fun getOrderState(i: Int): String {
        var s = ""
        when (i) {
            Order.PLANE_ISSUING -> {
                s = "出票中"
            }
            Order.PLANE_ISSUED -> {
                s = "已出票"
            }
            Order.PLANE_ISSUE_FAILED -> {
                s = "出票失败"
            }
            Order.PLANE_REFUNDING -> {
                s = "退票中"
            }
            Order.PLANE_REFUNDED -> {
                s = "已退票"
            }
            Order.PLANE_REFUND_FAILED -> {
                s = "退票失败"
            }
            Order.PLANE_CHANGING -> {
                s = "改签中"
            }
            Order.PLANE_CHANGED -> {
                s = "已改签"
            }
            Order.PLANE_CHANGE_FAILED -> {
                s = "改签失败"
            }
            Order.PLANE_COMPLETED -> {
                s = "已完成"
            }
        }
        return s
    }

    fun getHotelOrderState(i: Int): String {
        var s = ""
        when (i) {
            Order.HOTEL_ORDER_FAILED -> {
                s = "下单失败"
            }
            Order.HOTEL_WAIT_CONFIRM -> {
                s = "待确认"
            }
            Order.HOTEL_BOOKING -> {
                s = "预定中"
            }
            Order.HOTEL_BOOKED -> {
                s = "预订成功"
            }
            Order.HOTEL_BOOK_FAILED -> {
                s = "预订失败"
            }
            Order.HOTEL_CHECKED_OUT -> {
                s = "已离店"
            }
            Order.HOTEL_CANCELING -> {
                s = "订单取消处理中"
            }
            Order.HOTEL_CANCELED -> {
                s = "订单已取消"
            }
            Order.HOTEL_UNSUBSCRIBING -> {
                s = "退订处理中"
            }
            Order.HOTEL_UNSUBSCRIBED -> {
                s = "已退订"
            }
            Order.HOTEL_NO_SHOW -> {
                s = "未入住"
            }
        }
        return s
    }

    fun getTrainOrderState(i: Int): String {
        var s = ""
        when (i) {
            Order.TRAIN_ISSUING -> {
                s = "出票中"
            }
            Order.TRAIN_ISSUED -> {
                s = "已出票"
            }
            Order.TRAIN_ISSUE_FAILED -> {
                s = "出票失败"
            }
            Order.TRAIN_REFUNDING -> {
                s = "退票中"
            }
            Order.TRAIN_REFUNDED -> {
                s = "已退票"
            }
            Order.TRAIN_REFUND_FAILED -> {
                s = "退票失败"
            }
            Order.TRAIN_CHANGING -> {
                s = "改签中"
            }
            Order.TRAIN_CHANGED -> {
                s = "已改签"
            }
            Order.TRAIN_CHANGE_WAIT_CONFIRM -> {
                s = "待确认改签"
            }

            Order.TRAIN_SEAT_HOLDING -> {
                s = "占座中"
            }
            Order.TRAIN_SEAT_HOLD_FAILED -> {
                s = "占座失败"
            }
            Order.TRAIN_CANCELED -> {
                s = "已取消"
            }
            Order.TRAIN_WAIT_PAY -> {
                s = "待支付"
            }
        }
        return s
    }

    /**
     * Failed states get the failed icon, refunded or changed the closed icon, and issued or
     * completed the finished icon. Everything else, in-progress and unknown codes included, gets
     * the in-progress icon.
     */
    fun getOrderStateDrawble(i: Int): Int {
        return when (i) {
            Order.PLANE_ISSUE_FAILED, Order.PLANE_REFUND_FAILED, Order.PLANE_CHANGE_FAILED -> R.drawable.ic_ticket_out_failed
            Order.PLANE_REFUNDED, Order.PLANE_CHANGED -> R.drawable.ic_ticket_out_closed
            Order.PLANE_ISSUED, Order.PLANE_COMPLETED -> R.drawable.ic_ticket_out_finished
            else -> R.drawable.ic_ticket_outing
        }
    }

    /**
     * There is no completed branch here. Seat-hold failure counts as failed, and states such as
     * canceled or waiting for payment fall through to the in-progress icon.
     */
    fun getTrainOrderStateDrawble(i: Int): Int {
        return when (i) {
            Order.TRAIN_SEAT_HOLD_FAILED, Order.TRAIN_ISSUE_FAILED, Order.TRAIN_REFUND_FAILED -> R.drawable.ic_ticket_out_failed
            Order.TRAIN_REFUNDED, Order.TRAIN_CHANGED -> R.drawable.ic_ticket_out_closed
            Order.TRAIN_ISSUED -> R.drawable.ic_ticket_out_finished
            else -> R.drawable.ic_ticket_outing
        }
    }

    /**
     * Code 4 and any other unlisted value give "".
     */
    fun getStaffType(i: Int): String {
        var s = ""
        when (i) {
            0 -> s = "正式员工"
            1 -> s = "派遣员工"
            2 -> s = "实习生"
            3 -> s = "外包员工"
            5 -> s = "正式员工不打补助"
        }
        return s
    }

    /**
     * Inclusive day count of the application period. The Long division drops partial days before
     * the double conversion, so the result is whole days plus one. Spans of 0 and 36 hours give 1
     * and 2. An end before the start gives 0, as does a null document.
     */
    fun getPlaneEffectDays(document: ApplyForDocument?): Int {
        if (document != null) {
            val startTime = document.applyStartDate
            val endTime = document.applyEndDate
            val sub = endTime - startTime
            if (sub >= 0) {
                val day = (sub / 86400000L).toDouble()
                return Math.ceil(day + 1).toInt()
            }
        }
        return 0
    }

    /**
     * The same inclusive count, capped at 31. A 40-day span gives 31.
     */
    fun getTrainEffectDays(document: ApplyForDocument?): Int {
        if (document != null) {
            val startTime = document.applyStartDate
            val endTime = document.applyEndDate
            val sub = endTime - startTime
            if (sub >= 0) {
                val day = (sub / 86400000L).toDouble()
                val res = Math.ceil(day + 1).toInt()

                return if (res > 31) 31 else res
            }
        }
        return 0
    }

    /**
     * Only null or zero length count as empty, so a string of spaces is not empty.
     */
    fun isTextEmpty(sequence: CharSequence?): Boolean {
        if (sequence == null || sequence.length == 0) return true
        return false
    }

    /**
     * True when both are empty, false when only one is, and otherwise plain content equality.
     */
    fun stringEquals(left: String, right: String): Boolean {
        return (isTextEmpty(left) && isTextEmpty(right)) or (!isTextEmpty(left) && !isTextEmpty(right) && left == right)
    }

    /**
     * Any type that is not plane, train, self-driving or coach is labelled as hotel.
     */
    fun getTravelTypeString(i: Int): String {
        var s = ""
        when (i) {
            Constant.AccountType.PLANE -> s = "飞机"
            Constant.AccountType.TRAIN -> s = "火车"
            Constant.AccountType.SELF_DRIVING -> s = "自驾"
            Constant.AccountType.COACH -> s = "长途汽车"
            else -> s = "酒店"
        }
        return s
    }

    fun getPaymentType(i: Int): String {
        var s = ""
        when (i) {
            1 -> s = "公务卡"
            2 -> s = "冲借款"
            else -> s = "现金/个人卡"
        }
        return s
    }

    /**
     * The codes match getTypeColor: 1 is a colleague, 2 an outside person, and anything else the
     * user.
     */
    fun getTravellerType(i: Int): String {
        var s = ""
        when (i) {
            1 -> s = "同事"
            2 -> s = "外部人员"
            else -> s = "自己"
        }
        return s
    }

    /**
     * Same id-type codes as createTypeString, without the id suffix.
     */
    fun getTravellerIdType(i: Int): String {
        var s = ""
        when (i) {
            1 -> s = "护照"
            2 -> s = "港澳通行证"
            3 -> s = "台湾通行证"
            else -> s = "身份证"
        }
        return s
    }

    /**
     * A different scheme: 0 is the ID card, 1 the passport, and every other code "other".
     */
    fun getTravellerIdType2(i: Int): String {
        var s = ""
        when (i) {
            0 -> s = "身份证"
            1 -> s = "护照"
            else -> s = "其他"
        }
        return s
    }

    /**
     * Splits codes the same way as getTravellerIdType2, returning "0", "1" or "2" as strings.
     */
    fun getTravellerIdType3(i: Int): String {
        var s = ""
        when (i) {
            0 -> s = "0"
            1 -> s = "1"
            else -> s = "2"
        }
        return s
    }

    /**
     * Colour resource per traveller type. Codes other than 1 and 2 use the self colour.
     */
    fun getTypeColor(i: Int): Int {
        var color = R.color.traveller_self
        when (i) {
            1 -> {
                color = R.color.traveller_staff
            }
            2 -> {
                color = R.color.traveller_other
            }
        }
        return color
    }

    /**
     * Same mapping as getTypeColor, using the _54 colour variants.
     */
    fun getTypeColor54(i: Int): Int {
        var color = R.color.traveller_self_54
        when (i) {
            1 -> {
                color = R.color.traveller_staff_54
            }
            2 -> {
                color = R.color.traveller_other_54
            }
        }
        return color
    }

    /**
     * Tries the markers 区, then 市, then 省. For each, it takes both strings from their first
     * occurrence of the marker to the end and returns that suffix if it is identical in both. For
     * example, "朝阳区建国路" and "海淀区建国路" share "区建国路". It returns "" if either input is empty or no
     * level matches.
     */
    fun similarStart(s: String?, s1: String?): String {
        if (TextUtils.isEmpty(s)) return ""
        if (TextUtils.isEmpty(s1)) return ""
        var start: Int
        var start2: Int
        var s2: String
        var s3: String
        start = s!!.indexOf("区")
        start2 = s1!!.indexOf("区")
        if (start != -1 && start2 != -1) {
            s2 = s.substring(start, s.length)
            s3 = s1.substring(start2, s1.length)
            if (s2 == s3) {
                return s2
            }
        }
        start = s.indexOf("市")
        start2 = s1.indexOf("市")
        if (start != -1 && start2 != -1) {
            s2 = s.substring(start, s.length)
            s3 = s1.substring(start2, s1.length)
            if (s2 == s3) {
                return s2
            }
        }
        start = s.indexOf("省")
        start2 = s1.indexOf("省")
        if (start != -1 && start2 != -1) {
            s2 = s.substring(start, s.length)
            s3 = s1.substring(start2, s1.length)
            if (s2 == s3) {
                return s2
            }
        }
        return ""
    }

    /**
     * Replaces the system primary clip with plain text labelled title.
     */
    fun copyToClipBoard(context: Context, title: String, content: String) {
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.primaryClip = ClipData.newPlainText(title, content)
    }


    /**
     * Logout order: clear preferences, start LoginActivity with NEW_TASK|CLEAR_TASK so the
     * existing task stack is dropped, clear Realm, close and delete the cache database, then
     * finish this activity.
     */
    fun localLogout(context: Activity) {
        PreferenceUtils.getInstance(context).clear()
        context.startActivity(Intent(context, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // A Realm failure is swallowed so the database cleanup and finish still run.
        try {
            RealmHelper.getInstance().clearAll()
        } catch (e: Exception) {
            // 清理失败时忽略，继续退出
        }
        CacheDatabaseHelper.getInstance(context).close()
        // Deletes the helper's database by its own name after it has been closed.
        context.deleteDatabase(CacheDatabaseHelper.getInstance(context).getDatabaseName())
        // Also removes the data_cache.db file at its database path if it still exists.
        val dbFile = context.getDatabasePath("data_cache.db")
        if (dbFile != null && dbFile.exists()) {
            dbFile.delete()
        }
        context.finish()
    }

    fun isListEmpty(list: List<*>?): Boolean {
        return list == null || list.isEmpty()
    }

    /**
     * Reverse lookup from display name to dictValue using the first matching item. Returns null
     * for empty s, an empty list, or no match.
     */
    fun findStatusByDictName(s: String?, dictDatas: List<DictItem>): String? {
        if (isTextEmpty(s)) {
            return null
        }
        if (isListEmpty(dictDatas)) {
            return null
        }
        val item = dictDatas.firstOrNull { it.dictName == s }
        return item?.dictValue
    }

    /**
     * Linear search returning the first staff whose staffId equals s. Returns null for a null or
     * empty list or empty s.
     */
    fun getStaff(s: String?, list: ArrayList<StaffInfo>?): StaffInfo? {
        if (list == null || list.size <= 0 || isTextEmpty(s)) {
            return null
        }
        for (staff in list) {
            if (staff.staffId == s) {
                return staff
            }
        }
        return null
    }

    /**
     * Both dates are read with the "yyyy-MM-dd" pattern, and the difference is divided by
     * 86400000. Arriving the same day or the next day gives 1, and two days later gives 2. A null
     * train gives 0.
     */
    fun getTrainOverDays(trainInfo: TrainInfo?): Int {
        if (trainInfo != null) {
            val departureDate = DateUtils.getCustomTime(trainInfo.departureDate, "yyyy-MM-dd")
            val arriveDate = DateUtils.getCustomTime(trainInfo.arriveDate, "yyyy-MM-dd")
            val sub = arriveDate - departureDate
            val over = (sub / 86400000L).toInt()
            return if (over < 1) 1 else over
        }
        return 0
    }

    /**
     * "" or a lone "." gives 0.0, and unparsable text gives -1.0. DecimalFormat.parse reads the
     * leading number and ignores the rest, so "12.5abc" yields 12.5.
     */
    fun getMoney(s: String?): Double {
        var num = 0.0
        if (!TextUtils.isEmpty(s) && "." != s) {
            val format = DecimalFormat("####0.00")
            try {
                num = format.parse(s).toDouble()
            } catch (e: ParseException) {
                e.printStackTrace()
                num = -1.0
            }
        }
        return num
    }


    /**
     * Uses the application instance as context, so callers need no Activity. getTrainStationCached
     * works the same way.
     */
    fun getAirportCached(s: String?): AirportCity? {
        return CacheDatabaseHelper.getInstance(CustomApplication.instance).findAirportByCityName(s)
    }

    fun getTrainStationCached(s: String?): TrainStation2? {
        return CacheDatabaseHelper.getInstance(CustomApplication.instance).findTrainByName(s)
    }

    /**
     * Loads every cached airport only to test whether any exist. hasCachedTrainStation does the
     * same for stations.
     */
    fun hasCachedAirport(): Boolean {
        return !isListEmpty(CacheDatabaseHelper.getInstance(CustomApplication.instance).getAllAirports())
    }

    fun hasCachedTrainStation(): Boolean {
        return !isListEmpty(CacheDatabaseHelper.getInstance(CustomApplication.instance).getAllTrainStations())
    }

    /**
     * True when any seat name contains 卧. The return inside forEach exits at the first such seat.
     */
    fun hasTrainSleeper(trainInfo: TrainInfo?): Boolean {
        trainInfo?.seats?.filter { it.seatName.contains("卧") }?.forEach {
            return true
        }
        return false
    }

    /**
     * A null train or null seat list counts as no tickets, and so does an empty seat list because
     * all is true on an empty collection. Any other non-numeric seatNum makes toInt throw
     * NumberFormatException.
     */
    fun isEmptyTrainTicket(trainInfo: TrainInfo?): Boolean {
        // 所有座位均无票（无余票数、未开放预售或余票小于1）时视为无票
        return trainInfo?.seats?.all {
            isTextEmpty(it.seatNum) || it.seatNum.contains("未开放预售") || it.seatNum.toInt() < 1
        } ?: true
    }

    /**
     * URL-encodes as UTF-8, then turns each % into =, giving =XX escapes. For example, 张 becomes
     * "%E5%BC%A0" and then "=E5=BC=A0". Spaces come out as "+" from URLEncoder, and null or "" is
     * returned unchanged.
     */
    fun vCardEncode(s: String?): String? {
        if (!TextUtils.isEmpty(s)) {
            try {
                val encodeStr = URLEncoder.encode(s, "utf-8")
                val reg = Regex("%")
                return reg.replace(encodeStr, "=")
            } catch (e1: UnsupportedEncodingException) {
                e1.printStackTrace()
                return s
            }
        }
        return s
    }

    /**
     * Maps local id types 0, 1 and 2 to the train codes "1", "2" and "6". Every other value
     * becomes "7".
     */
    fun getIdTypeByTrain(i: Int): String {
        var s = ""
        when (i) {
            0 -> s = "1"
            1 -> s = "2"
            2 -> s = "6"
            else -> s = "7"
        }
        return s
    }

    /**
     * Reverse of getIdTypeByTrain for "1", "2" and "6". Any other code, "7" included, maps to 0.
     */
    fun getIdTypeNameByTrain(idType: String): Int {
        var i = 0
        when (idType) {
            "1" -> i = 0
            "2" -> i = 1
            "6" -> i = 2
            else -> i = 0
        }
        return i
    }

    /**
     * Display names for the local train id types 0 to 2, with "other" for the rest.
     */
    fun getIdTypeNameByTrain(i: Int): String {
        var s = ""
        when (i) {
            0 -> s = "身份证"
            1 -> s = "护照"
            2 -> s = "港澳通行证"
            else -> s = "其他"
        }
        return s
    }

    /**
     * Replaces every "/" with a space, so "ZHANG/SAN" becomes "ZHANG SAN".
     */
    fun getTravellerFormatName(name: String): String {
        val patten = Regex("/")
        return patten.replace(name, " ")
    }

    /**
     * Inserts "/" before the first space and keeps the space, so "ZHANG SAN" becomes "ZHANG/ SAN".
     * A name with no space is unchanged.
     */
    fun formatTravellerName(name: String): String {
        var result = name
        if (TextUtils.isEmpty(name)) {
            return result
        }
        val index = name.indexOf(" ")
        if (index != -1) {
            result = name.substring(0, index) + "/" + name.substring(index)
        }
        return result
    }

    /**
     * Uses price when it is positive, otherwise lowerPrice. A null seat gives 0.0.
     */
    fun getTrainSeatPrice(seat: TrainInfo.TrainSeat?): Double {
        if (seat == null) {
            return 0.0
        }
        if (seat.price > 0) {
            return seat.price.toDouble()
        }
        return seat.lowerPrice.toDouble()

    }

    /**
     * saleFlag "1" to "4" map to sale-notice texts. Any other flag, or a null train, gives null.
     */
    fun getTrainSaleFlag(trainInfo: TrainInfo?): String? {
        if (trainInfo == null) {
            return null
        }
        when (trainInfo.saleFlag) {
            "1" -> return "列车运行图调整，暂停发售"
            "2", "3" -> return "未开售"
            "4" -> return "列车停运"
        }
        return null
    }

    /**
     * An exact "普通房间" match (case-insensitive) is returned as is. Otherwise the text before the
     * first 房 is returned, so "大床房" gives "大床". Empty input or text without 房 gives the
     * no-room-type label.
     */
    fun roomType(s: String?): String {
        if (!TextUtils.isEmpty(s)) {
            if ("普通房间".equals(s, ignoreCase = true)) {
                return "普通房间"
            }
            val rs = "房"
            val index = s?.indexOf(rs)
            if (index != -1) {
                return s!!.substring(0, index!!)
            }
        }
        return "无房间类型"
    }

    /**
     * Only code 3003 rewrites the message. data must be an object keyed by supplier code, each
     * value holding rc and msg. One line is appended per supplier with rc of 300 or more, named
     * through getSupplier. Other codes return msg unchanged.
     */
    fun recreateMsg(i: Int, msg: String, data: JsonElement): String {
        var newMsg = msg
        when (i) {
            3003 -> {
                newMsg = "\n调用以下合作服务商接口失败：\n"
                val objects = data.asJsonObject
                if (objects.size() > 0) {
                    objects.entrySet().forEach { (channel, value) ->
                        val jsonObject = value.asJsonObject
                        val rc = jsonObject["rc"]
                        if (rc.asInt >= 300) {
                            newMsg += getSupplier(channel) + "：" + jsonObject["msg"].asString + "\n"
                        }
                    }
                }
            }
        }
        return newMsg
    }

    /**
     * With a null order, Formatter prints "null" in place of %d.
     */
    fun hotelNights(hotelOrder: HotelOrder?): String {
        return String.format(Locale.getDefault(), "%d 间夜", hotelOrder?.night)
    }

    /**
     * Collects accountsId values in list order. Returns null, not an empty array, for a null or
     * empty list.
     */
    fun getAccountsId(list: ArrayList<Account>?): JsonArray? {
        if (list != null && list.size > 0) {
            val accountIds = JsonArray()
            list.forEach {
                accountIds.add(it.accountsId)
            }
            return accountIds
        }
        return null
    }

    /**
     * Each asset entry becomes a KeyValue: key is bankName, value is the path
     * filesDir/bank_icon/BANK_<bankMark>.png. The file's existence is not checked.
     */
    fun getBankList(context: Context): ArrayList<KeyValue> {
        val bankList = ArrayList<KeyValue>()
        val markList = Gson().fromJson(FileUtils.readAssetsFile(context, "local_card_bin.json"), JsonArray::class.java)
        markList.forEach {
            val markItem = it.asJsonObject
            val keyValue = KeyValue()
            keyValue.key = markItem["bankName"].asString
            keyValue.value = context.filesDir.absolutePath + "/bank_icon/" +
                    "BANK_" + markItem["bankMark"].asString + ".png"
            bankList.add(keyValue)
        }
        return bankList
    }

    /**
     * Each bin field holds semicolon-separated prefixes. A prefix matches when the longer of num
     * and the prefix starts with the shorter, so partly typed numbers match too. For example,
     * "6222" matches prefix "622202". The first bank in file order wins, and "" is returned when
     * none matches.
     */
    fun getBankName(num: String, context: Context): String {
        val markList = Gson().fromJson(FileUtils.readAssetsFile(context, "local_card_bin.json"), JsonArray::class.java)
        markList.forEach {
            val markItem = it.asJsonObject
            val bin = markItem["bin"].asString
            // Drops empty segments left by trailing or doubled semicolons, so an empty prefix
            // cannot match every number.
            val array = bin.split(";".toRegex()).dropLastWhile { it.isEmpty() }.filter { !TextUtils.isEmpty(it) }
            array.forEach {
                if (if (num.length > it.length) num.startsWith(it) else it.startsWith(num)) {
                    return markItem["bankName"].asString
                }
            }
        }
        return ""
    }

    /**
     * Returns whatever Drawable.createFromPath yields for the first entry whose bankName equals
     * the argument, or null if no entry has that name.
     */
    fun getBankDrawableFromName(bankName: String, context: Context): Drawable? {
        val markList = Gson().fromJson(FileUtils.readAssetsFile(context, "local_card_bin.json"), JsonArray::class.java)
        markList.forEach {
            val markItem = it.asJsonObject
            if (bankName == markItem["bankName"].asString) {
                val bankMark = "BANK_${markItem["bankMark"].asString}"
                val path = "${context.filesDir.absolutePath}/bank_icon/$bankMark.png"
                return Drawable.createFromPath(path)
            }
        }
        return null
    }

    /**
     * Returns the first type whose maybe accepts the code. For 10-character codes, matches must
     * also contain the character at index 7, so "1234567890" checks "8". Returns null when the
     * list is empty or nothing fits.
     */
    fun getInvoice(invoices: ArrayList<InvoiceType>, invoiceCode: String): InvoiceType? {
        if (!isListEmpty(invoices)) {
            invoices.forEach {
                val invoice = when {
                    it.maybe(invoiceCode) -> when {
                        10 == invoiceCode.length -> {
                            when {
                                it.matches.contains(invoiceCode.substring(7, 8)) -> it
                                else -> null
                            }
                        }
                        else -> it
                    }
                    else -> null
                }
                if (invoice != null) {
                    return invoice
                }
            }
            return null
        }
        return null
    }


    /**
     * Null, empty and whitespace-only strings all give false.
     */
    fun isNotBlank(old: String?): Boolean = if (old != null) old.isNotBlank() else false

    /**
     * A null or empty array gives null. Otherwise a new ArrayList copies the array's elements.
     */
    fun arrayToList(ss: Array<String>?): ArrayList<String>? {
        return if (ss != null && ss.isNotEmpty()) ArrayList<String>(ss.asList()) else null
    }
}
