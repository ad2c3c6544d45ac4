package com.obdevo.nortavel.order.model

import java.io.Serializable

/**
 * Fields shared by every order; Gson fills them by name. Two orders are equal when they carry the
 * same oid, so a copy that came back through an Intent finds its row in a list.
 */
open class Order : Serializable {
    var orderType: Int = 0
    var orderPlatform: Boolean = false
    var orderState: Int = 0
    var oid: String? = null
    var companyId: String? = null
    var packageId: String? = null
    var customId: String? = null
    var corpAccounts: Boolean = false
    var corpAccountsName: String? = null
    var corpAccountsNum: String? = null
    var orderTime: String? = null
    var total: Double = 0.0
    var tax: Double = 0.0
    var taxRate: Double = 0.0
    var preTaxTotal: Double = 0.0
    var accountsId: String? = null
    var source: Int = 0
    var orderTypeCode: String? = null
    var orderTypeCodeName: String? = null
    var customStaffId: String? = null
    var phone: String? = null
    var applyId: String? = null
    var userName: String? = null
    var remark: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Order || oid == null) return false
        return oid == other.oid
    }

    override fun hashCode(): Int {
        return oid?.hashCode() ?: System.identityHashCode(this)
    }

    companion object {
        val TYPE_TRAIN = 1
        val TYPE_PLANE = 2
        val TYPE_HOTEL = 3
        val TYPE_TAXI = 4

        val PLANE_ISSUING = 1
        val PLANE_ISSUED = 2
        val PLANE_ISSUE_FAILED = 3
        val PLANE_REFUNDING = 4
        val PLANE_REFUNDED = 5
        val PLANE_REFUND_FAILED = 6
        val PLANE_CHANGING = 7
        val PLANE_CHANGED = 8
        val PLANE_CHANGE_FAILED = 9
        val PLANE_COMPLETED = 10
        val PLANE_STATE_REFUNDABLE = PLANE_ISSUED

        val TRAIN_WAIT_PAY = 0
        val TRAIN_ISSUING = 1
        val TRAIN_ISSUED = 2
        val TRAIN_ISSUE_FAILED = 3
        val TRAIN_REFUNDING = 4
        val TRAIN_REFUNDED = 5
        val TRAIN_REFUND_FAILED = 6
        val TRAIN_CHANGING = 7
        val TRAIN_CHANGED = 8
        val TRAIN_CHANGE_WAIT_CONFIRM = 9
        val TRAIN_SEAT_HOLDING = 10
        val TRAIN_SEAT_HOLD_FAILED = 11
        val TRAIN_CANCELED = 12
        val TRAIN_STATE_REFUNDABLE = TRAIN_ISSUED

        val STATE_IGNORE_LIST_CLICK = PLANE_ISSUING
        val STATE_SHOW_LIST_BUTTON = PLANE_ISSUE_FAILED

        val HOTEL_WAIT_CONFIRM = 0
        val HOTEL_BOOKING = 1
        val HOTEL_BOOKED = 2
        val HOTEL_BOOK_FAILED = 3
        val HOTEL_ORDER_FAILED = 4
        val HOTEL_CHECKED_OUT = 5
        val HOTEL_CANCELING = 6
        val HOTEL_CANCELED = 7
        val HOTEL_UNSUBSCRIBING = 8
        val HOTEL_UNSUBSCRIBED = 9
        val HOTEL_NO_SHOW = 10

        val PACKAGE_SSCL = "com.sscl"
        val PACKAGE_CTRIP = "com.ctrip"
        val PACKAGE_CTRIP_ALT = "com.ctrip2"
        val PACKAGE_CTRIP_BIZ = "com.ctripbiz"
        val PACKAGE_XINGLUTONG = "com.xinglutong"
        val PACKAGE_SGGL = "com.sggl"
        val PACKAGE_NIDING = "net.niding"
        val PACKAGE_SZZC = "com.szzc"
        val PACKAGE_SHENZHOU = PACKAGE_SZZC
        val PACKAGE_YGCX = "com.ygcx"
        val PACKAGE_ANTU = "com.antu"
        val PACKAGE_ZIRU = "com.ziru"
        val PACKAGE_HZ = "com.hz"
        val PACKAGE_TC = "com.tc"
        val PACKAGE_AIR_CHINA = "com.airchina"
        val PACKAGE_AIRHN = "com.airhn"
        val PACKAGE_AIRZX = "com.airzx"

        val hotelPackageId = PACKAGE_HZ
        val promotedPackageId = PACKAGE_SSCL

        val SUPPLIER_CTRIP = PACKAGE_CTRIP
        val SUPPLIER_CTRIP_BUSINESS = PACKAGE_CTRIP_BIZ
        val SUPPLIER_SHOUGANG = PACKAGE_SGGL
        val SUPPLIER_XINGLUTONG = PACKAGE_XINGLUTONG
        val SUPPLIER_NIDING = PACKAGE_NIDING
        val SUPPLIER_SHENZHOU = PACKAGE_SZZC
        val SUPPLIER_SUNSHINE = PACKAGE_YGCX
        val SUPPLIER_ZIRU = PACKAGE_ZIRU
        val SUPPLIER_TONGCHENG = PACKAGE_TC
        val SUPPLIER_HUAZHU = PACKAGE_HZ
    }
}
