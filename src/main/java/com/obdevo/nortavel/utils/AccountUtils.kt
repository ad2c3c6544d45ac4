/*
 * Maps integer account types to string and drawable resource ids, display text and invoice
 * dictionary keys, and computes money totals, policy overruns and list filters over Account
 * records. Codes from 1800 up count as allowance subtypes: getAccountType collapses them by
 * dividing by 100, and isAllowance recognises them by range. Every sum and money formatter reads
 * its amount through getAccountMoney, while isExceed compares accountsSumMoney2 against the policy
 * instead. Ownership comes from getStaffId, which prefers the first customer that either
 * setCustomer overload writes over the account's own staffId. The object keeps no state, so its
 * methods can be called in any order.
 */
package com.obdevo.nortavel.utils

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obdevo.nortavel.R
import com.obdevo.nortavel.account.model.Account
import com.obdevo.nortavel.account.model.AccountCustomer
import com.obdevo.nortavel.applyFor.model.Traveller
import com.obdevo.nortavel.company.policy.AccountsPolicy
import com.obdevo.nortavel.staff.model.StaffInfo
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.ParseException

object AccountUtils {

    // 18xx 的补贴子类型归为补贴大类
    fun getAccountType(type: Int): Int {
        // Integer division drops the last two digits, so 1801 becomes 18; any code at or above
        // 1800 is divided the same way, so 2500 would become 25.
        if (type >= 1800) return type / 100
        return type
    }

    fun isAllowance(type: Int): Boolean {
        // Only the 1800 to 1899 range counts here, so unlike getAccountType a code such as 1900 is
        // not treated as an allowance.
        return type == Constant.AccountType.ALLOWANCE || (type in 1800..1899)
    }

    fun isSubsidyCommitted(type: Int): Boolean {
        // Only the two codes 1801 and 1802 pass; 1800 and 1803 upward return false.
        return type in 1801..1802
    }

    /**
     * All four allowance subtypes share the generic allowance label, and any code not listed falls
     * back to type_other.
     */
    fun getType(type: Int): Int {
        return when (type) {
            Constant.AccountType.SHIP -> R.string.type_ship
            Constant.AccountType.PLANE -> R.string.type_plane
            Constant.AccountType.TRAIN -> R.string.type_train
            Constant.AccountType.FOOD -> R.string.type_food
            Constant.AccountType.HOTEL -> R.string.type_stay
            Constant.AccountType.SELF_DRIVING -> R.string.type_self_driving
            Constant.AccountType.LOCAL_TRAFFIC -> R.string.type_traffic
            Constant.AccountType.COACH -> R.string.type_coach
            Constant.AccountType.ALLOWANCE -> R.string.type_allowance
            Constant.AccountType.ALLOWANCE_SUB_FOOD, Constant.AccountType.ALLOWANCE_SUB_STAY, Constant.AccountType.ALLOWANCE_SUB_TRAFFIC, Constant.AccountType.ALLOWANCE_SUB_BUSINESS -> R.string.type_allowance
            Constant.AccountType.COMPANY_CAR -> R.string.type_company_car
            else -> R.string.type_other
        }
    }

    /**
     * The four car codes share one icon, and any code not listed, including the allowance codes,
     * gets the coins icon.
     */
    fun getTypeImage(type: Int): Int {
        return when (type) {
            Constant.AccountType.SHIP -> R.drawable.new_acct_ship
            Constant.AccountType.PLANE -> R.drawable.new_acct_airplane

            Constant.AccountType.TRAIN -> R.drawable.new_acct_train

            Constant.AccountType.FOOD -> R.drawable.new_acct_eat
            Constant.AccountType.HOTEL -> R.drawable.new_acct_hotel
            Constant.AccountType.OTHER -> R.drawable.new_acct_more
            Constant.AccountType.SELF_DRIVING -> R.drawable.new_acct_driver
            Constant.AccountType.LOCAL_TRAFFIC -> R.drawable.new_acct_subway
            Constant.AccountType.COACH -> R.drawable.new_acct_bus
            Constant.AccountType.COMPANY_CAR, Constant.AccountType.CUSTOMER_CAR, Constant.AccountType.PARTER_CAR, Constant.AccountType.PENSONAL_CAR -> R.drawable.new_acct_company_car
            Constant.AccountType.PHOTOGRAPH -> R.drawable.new_acct_camera
            else -> R.drawable.new_acct_coins
        }
    }

    /**
     * This mirrors getTypeImage with the selected-state drawables, except that PHOTOGRAPH has no
     * entry here and so gets the coins variant.
     */
    fun getSelectImage(type: Int): Int {
        return when (type) {
            Constant.AccountType.SHIP -> R.drawable.new_acct_select_ship
            Constant.AccountType.PLANE -> R.drawable.new_acct_select_airplane
            Constant.AccountType.TRAIN -> R.drawable.new_acct_select_train

            Constant.AccountType.FOOD -> R.drawable.new_acct_select_eat
            Constant.AccountType.HOTEL -> R.drawable.new_acct_select_hotel
            Constant.AccountType.OTHER -> R.drawable.new_acct_select_more
            Constant.AccountType.SELF_DRIVING -> R.drawable.new_acct_select_driver
            Constant.AccountType.LOCAL_TRAFFIC -> R.drawable.new_acct_select_subway
            Constant.AccountType.COACH -> R.drawable.new_acct_select_bus
            Constant.AccountType.COMPANY_CAR, Constant.AccountType.CUSTOMER_CAR, Constant.AccountType.PARTER_CAR, Constant.AccountType.PENSONAL_CAR -> R.drawable.new_acct_select_company_car
            else -> R.drawable.new_acct_select_coins
        }
    }

    /**
     * Any code other than the four subtypes, including ALLOWANCE itself, gets the normal allowance
     * name.
     */
    fun getAllowanceTypeName(type: Int): Int {
        return when (type) {
            Constant.AccountType.ALLOWANCE_SUB_FOOD -> R.string.allowance_name_food
            Constant.AccountType.ALLOWANCE_SUB_STAY -> R.string.allowance_name_stay
            Constant.AccountType.ALLOWANCE_SUB_TRAFFIC -> R.string.allowance_name_traffic
            Constant.AccountType.ALLOWANCE_SUB_BUSINESS -> R.string.allowance_name_business
            else -> R.string.allowance_name_normal
        }
    }

    /**
     * Names come back in argument order, one per type, with duplicates kept, and no types give an
     * empty array. The mapping differs from getType: ALLOWANCE gets allowance_name_normal, each
     * subtype gets its own name, LOCAL_TRAFFIC uses type_local_traffic, and unknown codes fall to
     * type_allowance.
     */
    fun getAccountTypeNames(context: Context, vararg types: Int): Array<String> {
        val names = types.mapTo(ArrayList(types.size)) {
            context.getString(when (it) {
                Constant.AccountType.SHIP -> R.string.type_ship
                Constant.AccountType.PLANE -> R.string.type_plane
                Constant.AccountType.TRAIN -> R.string.type_train
                Constant.AccountType.SELF_DRIVING -> R.string.type_self_driving
                Constant.AccountType.LOCAL_TRAFFIC -> R.string.type_local_traffic
                Constant.AccountType.COACH -> R.string.type_coach
                Constant.AccountType.FOOD -> R.string.type_food
                Constant.AccountType.HOTEL -> R.string.type_stay
                Constant.AccountType.OTHER -> R.string.type_other
                Constant.AccountType.ALLOWANCE -> R.string.allowance_name_normal
                Constant.AccountType.COMPANY_CAR -> R.string.type_company_car
                Constant.AccountType.ALLOWANCE_SUB_FOOD -> R.string.allowance_name_food
                Constant.AccountType.ALLOWANCE_SUB_STAY -> R.string.allowance_name_stay
                Constant.AccountType.ALLOWANCE_SUB_TRAFFIC -> R.string.allowance_name_traffic
                Constant.AccountType.ALLOWANCE_SUB_BUSINESS -> R.string.allowance_name_business
                else -> R.string.type_allowance
            })
        }
        return names.toTypedArray()
    }

    fun getRangeByType(staffId: String?, type: Int, list: ArrayList<Account>?)
            : JsonArray {
        // The result is never null; it stays empty when the list is null or empty, or when nothing
        // matches.
        val array = JsonArray()
        if (list != null && list.size > 0) {
            // The type must match exactly, so an 18xx subtype does not match ALLOWANCE. The owner
            // is resolved through getStaffId, so the first customer's id wins over the account's
            // own id.
            val collection = list.filterTo(ArrayList()) { it.accountsType == type && staffId == getStaffId(it) }
            collection.forEach { item ->
                val obj = JsonObject()
                // The start and end fields must hold numeric text, because toLong throws
                // NumberFormatException on anything else.
                obj.addProperty("startDate", DateUtils.getNidingFormat(item.accountsStartData.toLong()))
                obj.addProperty("endDate", DateUtils.getNidingFormat(item.accountsEndData.toLong()))
                array.add(obj)
            }
        }
        return array
    }

    /**
     * When isPersonalStaff is true, corporate accounts are dropped before the type and owner match
     * runs. The let returns the any result straight out of the function, and a null or empty list
     * gives false.
     */
    fun containsType(staffId: String?, type: Int, list: ArrayList<Account>?, isPersonalStaff: Boolean): Boolean {
        if (list != null && list.size > 0) {
            list.asSequence()
                    .filterNot { isPersonalStaff && it.isCorpAccounts }
                    .any { it.accountsType == type && staffId == getStaffId(it) }
                    .let { return it }
        }
        return false
    }

    /**
     * A null or empty list returns false rather than the vacuous true that all would give.
     * Otherwise the result is true only when every accountsType equals type.
     */
    fun allSameType(type: Int, list: ArrayList<Account>?): Boolean {
        if (list != null && list.size > 0) {
            val flag = list.any { it.accountsType != type }
            return !flag
        }
        return false
    }

    fun <T> arrayContains(array: ArrayList<T>?, obj: T): Boolean {
        // Membership uses equals, and a null or empty list is always false.
        return (array != null && array.size > 0 && array.contains(obj))
    }

    fun getFormatMoney(money: Double): String {
        // The pattern keeps at least one integer digit and exactly two decimals with no grouping.
        // For example 5.0 becomes "5.00" and 1234.567 becomes "1234.57" under DecimalFormat's
        // default half-even rounding. The decimal separator follows the default locale.
        return DecimalFormat("##0.00").format(money)
    }

    fun getFormatMoney(account: Account): String = getFormatMoney(getAccountMoney(account))

    fun sum(list: ArrayList<Account>?): Double {
        if (CommonUtils.isListEmpty(list)) return 0.0
        // Each amount goes through getAccountMoney, so the converted amount is used wherever
        // currency3 is set.
        return list!!.sumByDouble { getAccountMoney(it) }
    }

    fun sumPersonal(list: ArrayList<Account>?): Double {
        if (CommonUtils.isListEmpty(list)) return 0.0
        // Corporate accounts are excluded, which gives the same total as sumCorp with corporate
        // set to false.
        return list!!.filterNot { it.isCorpAccounts }.sumByDouble { getAccountMoney(it) }
    }

    fun sumCorp(list: ArrayList<Account>?, corporate: Boolean): Double {
        if (CommonUtils.isListEmpty(list)) return 0.0
        // This null guard smart-casts the list to non-null, so the filter below needs no !!.
        list ?: return 0.0
        val collection = list.filterTo(ArrayList()) {
            // A true corporate sums only corporate accounts, and false sums only personal ones.
            corporate && it.isCorpAccounts || !corporate && !it.isCorpAccounts
        }
        // With a corporate account of 100 and a personal account of 40, corporate set to true
        // gives 100 and false gives 40.
        return collection.sumByDouble { getAccountMoney(it) }
    }

    fun getAccountMoney(account: Account): Double {
        // TextUtils.isEmpty treats both null and "" as empty, so accountsSumMoney is used in
        // either case.
        return if (TextUtils.isEmpty(account.currency3)) {
            account.accountsSumMoney
        } else {
            account.accountsSumMoney3
        }
    }

    /**
     * A null policy or account, or any policyType other than 0 or 1, never counts as exceeding.
     */
    fun isExceed(policy: AccountsPolicy?, account: Account?): Boolean {
        if (policy != null && account != null) {
            when (policy.policyType) {
                0 -> {
                    // With no seat list, type 0 never exceeds. A non-null but empty list makes
                    // every account exceed, because arrayContains returns false for an empty list.
                    return policy.seatList != null
                            && !arrayContains(policy.seatList, account.auditInfo)
                }
                1 -> {
                    when (policy.unitType) {
                        "ONCE" -> {
                            // A one-time limit is a single comparison, so an amount exactly equal
                            // to the value does not exceed.
                            return CurrencyUtils.compareTo(account.accountsSumMoney2, policy.value) > 0
                        }
                        else -> {
                            // Any unitType other than "ONCE" is treated as a per-day limit scaled
                            // by the number of days.
                            val beginTime = account.accountsStartData.toLong()
                            val endTime = account.accountsEndData.toLong()
                            // Allowances are counted with getCalendarDay and every other type with
                            // getDurationDay.
                            val days = if (isAllowance(account.accountsType)) {
                                DateUtils.getCalendarDay(beginTime, endTime)
                            } else {
                                DateUtils.getDurationDay(beginTime, endTime)
                            }
                            // A zero-day span is raised to one so that a same-day expense still
                            // gets one day's limit. For example, a value of 300 gives a limit of
                            // 300 at 0 days and 900 at 3 days, and 900.01 then exceeds.
                            val realDay = if (days == 0) 1 else days
                            return CurrencyUtils.compareTo(account.accountsSumMoney2, CurrencyUtils.multiply(policy.value, realDay.toDouble())) > 0
                        }
                    }
                }
            }
        }
        return false
    }

    fun getType(account: Account): Int {
        return getType(account.accountsType)
    }

    fun getTypeImage(account: Account): Int {
        return getTypeImage(account.accountsType)
    }

    fun getUnit(unitType: String): String {
        // Any unit other than "ONCE", including unknown strings, shows the per-day text, which
        // matches how isExceed treats it.
        return when (unitType) {
            "ONCE" -> "一次性"
            else -> "每天"
        }
    }

    fun getProviderName(packageId: String): String {
        // Unknown package ids give an empty string.
        return when (packageId) {
            "com.ctrip" -> "携程"
            "com.szzc" -> "神州专车"
            "net.niding" -> "你定旅行网"
            else -> ""
        }
    }

    fun getExpenseTitle(account: Account): String {
        return when (account.accountsType) {
            Constant.AccountType.SHIP, Constant.AccountType.PLANE, Constant.AccountType.TRAIN, Constant.AccountType.SELF_DRIVING, Constant.AccountType.LOCAL_TRAFFIC, Constant.AccountType.COACH, Constant.AccountType.COMPANY_CAR, Constant.AccountType.CUSTOMER_CAR, Constant.AccountType.PARTER_CAR, Constant.AccountType.PENSONAL_CAR -> {
                // For transport and car types the start and end fields are shown raw, joined by
                // "--", without parsing.
                String.format("%s--%s", account.accountsStartData, account.accountsEndData)
            }

            Constant.AccountType.HOTEL -> {
                // Hotels parse both fields with toLong, so these must be numeric text.
                String.format("%s--%s", DateUtils.getSimpleDate(account.accountsStartData.toLong()), DateUtils.getSimpleDate(account.accountsEndData.toLong()))
            }

            else -> {
                account.accountsDescription
            }
        }
    }

    fun getLocation(account: Account): String? {
        return when (account.accountsType) {
            // Ticketed transport types return the end field as the location; self-driving, food
            // and other return null; every other type, including hotel and local traffic, returns
            // city.
            Constant.AccountType.SHIP, Constant.AccountType.PLANE, Constant.AccountType.TRAIN, Constant.AccountType.COACH -> account.accountsEndData
            Constant.AccountType.SELF_DRIVING, Constant.AccountType.FOOD, Constant.AccountType.OTHER -> null
            else -> account.city
        }
    }

    fun getHotelDay(account: Account): SpannableStringBuilder {
        val days = DateUtils.getDaysBetween(account.accountsStartData.toLong(), account.accountsEndData.toLong())
        // A zero-day stay shows as 0.5. The two branches are Int and Double, so the text reads
        // "已入住2天" or "已入住0.5天".
        val tempDay = if (days == 0) 0.5 else days
        val hotel = "已入住$tempDay" + "天"
        val builder = SpannableStringBuilder(hotel)
        // The span runs from index 3, just after the three-character prefix, to length - 1, so
        // only the number is styled and the final "天" is not. The size is 14 in dip units because
        // the second argument is true.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FF1E88E5")), 3, hotel.length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        builder.setSpan(AbsoluteSizeSpan(14, true), 3, hotel.length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return builder
    }

    fun getHotelMoney(account: Account): String {
        val days = DateUtils.getDaysBetween(account.accountsStartData.toLong(), account.accountsEndData.toLong())
        // Zero days are treated as one day, so the whole amount becomes the daily figure. This
        // reads accountsSumMoney3 whatever currency3 holds.
        val tempDay = if (days == 0) 1 else days
        // toString() keeps the decimal text the double prints, so 301.5 becomes 301.5, not a long
        // binary expansion. setScale(2) rounds that text half-even to two decimals.
        val money = BigDecimal(account.accountsSumMoney3.toString())
                .setScale(2, RoundingMode.HALF_EVEN)
        // divide with a rounding mode keeps the dividend's scale of 2. For example, 301.50 over 3
        // days gives "100.50/每天", and 100.00 over 3 days gives 33.33.
        val average = money.divide(BigDecimal.valueOf(tempDay.toLong()), RoundingMode.HALF_EVEN)
        return "$average/每天"
    }

    fun getItemMainData(account: Account): String {
        // Empty start text uses the description. Non-numeric start text shows "start--end".
        // All-digit start text prefers the description and falls back to auditInfo when the
        // description is empty.
        val data = when {
            !TextUtils.isEmpty(account.accountsStartData) -> when {
                !TextUtils.isDigitsOnly(account.accountsStartData) -> String.format("%s--%s", account.accountsStartData, account.accountsEndData)
                TextUtils.isEmpty(account.accountsDescription) -> account.auditInfo
                else -> account.accountsDescription
            }
            else -> account.accountsDescription
        }
        // When every source is empty, the fallback is the string form of getType's Int result.
        return if (TextUtils.isEmpty(data)) getType(account).toString() else data
    }

    fun getItemSubData(account: Account): String {
        try {
            // The branches follow the same start-text cases as getItemMainData: the account date
            // alone, the date range plus city, or the account date plus auditInfo.
            return if (TextUtils.isEmpty(account.accountsStartData)) {
                DateUtils.getAccountDATA(account.accountDate)
            } else if (TextUtils.isDigitsOnly(account.accountsStartData)) {
                String.format("%s %s", DateUtils.getAccountRangeDate(account.accountsStartData, account.accountsEndData)
                        , if (TextUtils.isEmpty(account.city)) "" else account.city)
            } else {
                String.format("%s %s", DateUtils.getAccountDATA(account.accountDate)
                        , (if (TextUtils.isEmpty(account.auditInfo)) "" else account.auditInfo))
            }
        } catch (e: Exception) {
            // Any exception from the date helpers is printed and the method returns "".
            e.printStackTrace()
        }
        return ""
    }

    fun parseFormatMoney(moneyStr: String): Double {
        return try {
            // A ParseException gives -1.0. parse reads the leading number and ignores trailing
            // text, so "12.5abc" gives 12.5, and the two-decimal pattern does not limit parsing,
            // so "3.14159" gives 3.14159.
            DecimalFormat("##0.00").parse(moneyStr).toDouble()
        } catch (e: ParseException) {
            e.printStackTrace()
            -1.0
        }
    }

    fun parseFormatRateMoney(moneyStr: String): Double {
        return try {
            // The four-decimal pattern shapes formatting only, so parsing the same text gives the
            // same number as parseFormatMoney.
            DecimalFormat("##0.0000").parse(moneyStr).toDouble()
        } catch (e: ParseException) {
            e.printStackTrace()
            -1.0
        }
    }

    fun getSymbolMoney(moneyStr: String): Double {
        return try {
            // The ¥ prefix is required: "¥12.50" parses to 12.5, while "12.50" without it throws
            // and returns -1.0.
            DecimalFormat("¥##0.00").parse(moneyStr).toDouble()
        } catch (e: ParseException) {
            e.printStackTrace()
            -1.0
        }
    }

    fun getSymbolMoney(money: Double): String {
        // For example, 12.5 formats as "¥12.50".
        return DecimalFormat("¥##0.00").format(money)
    }

    /**
     * 发票支持的类型：
     * 1. 机票
     * 2. 火车
     * 3. 长途汽车
     * 4. 酒店
     * 5. 打车
     */
    fun getAccountDictType(type: Int): String {
        // Any other type, including allowance codes, returns an empty key.
        return when (type) {
            Constant.AccountType.PLANE -> "invoice_type_flight"
            Constant.AccountType.HOTEL -> "invoice_type_hotel"
            Constant.AccountType.TRAIN -> "invoice_type_train"
            Constant.AccountType.COACH -> "invoice_type_longdistancebus"
            Constant.AccountType.LOCAL_TRAFFIC -> "invoice_type_taxi"
            else -> ""
        }
    }

    /**
     * A null staffInfo returns the account unchanged, even if it is null, and a null account
     * returns null. Otherwise the passed account is changed in place: its customerList is replaced
     * by one customer with the staff id, and the same instance is returned.
     */
    fun setCustomer(account: Account?, staffInfo: StaffInfo?): Account? {
        staffInfo ?: return account
        account ?: return null
        val list = ArrayList<AccountCustomer>()
        val customer = AccountCustomer()
        customer.staffId = staffInfo.staffId
        list.add(customer)
        account.customerList = list
        return account
    }

    //设置消费对象
    fun setCustomer(account: Account?, traveller: Traveller?, defaultStaffId: String) {
        // If either argument is null, the method returns without touching the account.
        traveller ?: return
        account ?: return

        val list = ArrayList<AccountCustomer>()
        val customer = AccountCustomer()
        // Source 1 uses the traveller's bindId; any other source uses defaultStaffId. Source 2
        // also flags the customer as an exception and keeps the traveller object.
        when (traveller.source) {
            1 -> {
                customer.staffId = traveller.bindId
            }
            else -> {
                customer.staffId = defaultStaffId
                if (traveller.source == 2) {
                    customer.exception = true
                    customer.traveller = traveller
                }
            }
        }
        list.add(customer)
        // Any earlier customer list is replaced by this single entry, so getStaffId will then read
        // this customer's id.
        account.customerList = list
    }

    fun getStaffId(account: Account): String {
        val customer = if (CommonUtils.isListEmpty(account.customerList)) null else {
            account.customerList[0]
        }
        // When the list has entries, the first customer's staffId is returned whatever it holds,
        // and account.staffId is used only when the list is empty.
        return if (customer != null) customer.staffId else account.staffId
    }

    // 从企业账目的备注中取出消费人
    fun getConsumer(account: Account): String {
        // Non-corporate accounts and empty remarks give "".
        if (account.isCorpAccounts) {
            if (!CommonUtils.isTextEmpty(account.accountsRemarks)) {
                // The pattern matches a parenthesised run of non-space characters that contains a
                // "-", "|" or "：" separator.
                val regex = Regex("""\([\w]*[.\w+]*[_\S+]*[-|：][\S]*\)""")
                val matchResult = regex.find(account.accountsRemarks)
                val string = matchResult?.groupValues?.get(0)
                // For "(abc-xyz)" the split gives "(abc" and "xyz)", and removing ")" returns
                // "xyz". With several separators only the second piece is kept, so "(a-b-c)" gives
                // "b". When nothing matches, the result is "".
                return string?.split(Regex("[-|：]"))?.get(1)?.replace(")", "") ?: ""
            }
        }
        return ""
    }
}
