/*
 * Validates allowance-type reimbursement accounts and collects human-readable tips per account id,
 * on top of the base AccountValidator checks. resolveCode first requires a non-city-transport
 * reimbursement to carry an applyId unless the current staff is an authorised boss, then caches
 * the policy list and defers to the superclass. getGroupedItems reloads the policies from the
 * Bundle and returns an empty map for an authorised-boss sender. Otherwise it runs the base checks
 * and then the city-transport check, which can end the run early. Each remaining allowance account
 * then goes through a policy lookup, checkSubsidy230, a company subsidy-mode switch, a
 * business-purpose check and span and work-day limits. The policies, staffId and endDate fields
 * carry state between these calls, so findPolicy sees whatever list was loaded last.
 */
package com.obdevo.nortavel.reimburse.config

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.obdevo.nortavel.R
import com.obdevo.nortavel.account.model.Account
import com.obdevo.nortavel.applyFor.model.ApplyForDocument
import com.obdevo.nortavel.base.ResultCodeResolver
import com.obdevo.nortavel.company.config.BusinessPurpose
import com.obdevo.nortavel.company.config.Company
import com.obdevo.nortavel.company.policy.AccountsPolicy
import com.obdevo.nortavel.db.CacheDatabaseHelper
import com.obdevo.nortavel.reimburse.model.Reimburse
import com.obdevo.nortavel.staff.model.StaffInfo
import com.obdevo.nortavel.utils.AccountUtils
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.Constant
import com.obdevo.nortavel.utils.DateUtils
import com.obdevo.nortavel.utils.PreferenceUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days

/**
 * 补助类账目的报销校验
 */
class ReimburseAllowanceChecker : AccountValidator() {

    /**
     * Filled by resolveCode only while still null, and replaced on every getGroupedItems call;
     * findPolicy returns null while it is null or empty.
     */
    private var policies: ArrayList<AccountsPolicy>? = null

    /**
     * staffId and endDate are overwritten by checkSubsidy230 before each traffic scan, so they
     * hold the values of the last allowance it processed.
     */
    private var staffId = ""
    private var endDate: Long? = null

    /**
     * Keeps in latestDate the latest accountDate among accounts whose type is in
     * ACCOUNT_TRAFFIC_230. The builder must hold a decimal long, and "-1" means nothing was found
     * yet.
     */
    private fun updateTrafficLastDate(account: Account, latestDate: StringBuilder) {
        for (type in Constant.ACCOUNT_TRAFFIC_230) {
            if (type == account.accountsType) {
                val lastTime = DateUtils.getLongTime(account.accountDate)
                // toLong throws NumberFormatException if the builder ever holds non-numeric text,
                // which is why callers seed it with "-1".
                val currentLatest = latestDate.toString().toLong()
                // Uses >= so the builder only grows; e.g. starting at "-1", a date of 500 makes it
                // "500", and a later 300 leaves it at "500".
                if (lastTime >= currentLatest) {
                    latestDate.replace(0, latestDate.length, "${DateUtils.getLongTime(account.accountDate)}")
                }
            }
        }
    }


    override fun resolveCode(bundle: Bundle, context: Context): Int {
        // The non-null casts throw if the "delivery_entity" entry is missing or of another type.
        val reimburse = bundle.getSerializable("delivery_entity") as Reimburse
        @Suppress("UNCHECKED_CAST")
        val staffs = bundle.getSerializable("simple_data") as ArrayList<StaffInfo>
        val pre = PreferenceUtils.getInstance(context)
        // The boss flag comes from the current company stored in preferences, not from the Bundle.
        val isAuthBoss = pre.currentCompany.getStaff().isAuthBoss()
        // Anything other than city transport needs a linked apply form. An authorised boss is
        // exempt from this requirement.
        if ("市内交通" != reimburse.actionType && TextUtils.isEmpty(reimburse.applyId)) {
            if (!isAuthBoss) {
                Toast.makeText(context, "根据公司政策，差旅费报销必须关联出差申请", Toast.LENGTH_SHORT).show()
                // Returning here skips both the policy caching below and every superclass check.
                return ResultCodeResolver.CODES.failedCode
            }
        }


        // Only the first call loads policies; later calls keep that list even when the Bundle
        // carries a different one.
        if (policies == null) {
            @Suppress("UNCHECKED_CAST")
            policies = bundle.getSerializable("policies") as ArrayList<AccountsPolicy>
        }
        return super.resolveCode(bundle, context)
    }

    /**
     * Returns the first policy, in list order, whose accountsPolicyId equals the account's id. It
     * returns null when the account has no policy id, when the list is null or empty, or when
     * nothing matches.
     */
    fun findPolicy(account: Account): AccountsPolicy? {
        //判断是否与政策有关联,先找出有关联的政策
        if (!TextUtils.isEmpty(account.accountPolicyId) && !CommonUtils.isListEmpty(policies)) {
            policies?.apply {
                val filterPolicies = ArrayList<AccountsPolicy>()
                for (policy in this)
                    if (policy.accountsPolicyId == account.accountPolicyId) {
                        filterPolicies.add(policy)
                    }
                //找到匹配政策
                for (policy in filterPolicies) {
                    // The loop exits on its first element, so only the earliest match is ever
                    // returned.
                    return policy
                }
            }
        }
        return null
    }

    /**
     * Checks the authorisation for lump-sum stay allowances, meaning a policy display name
     * containing "包干", of companyId "20010". Tips are added to groupedItems without duplicates and
     * shown as toasts when showToast is true. groupedItems must be non-null on every path that
     * adds a tip, because it is dereferenced with !!.
     */
    fun checkSubsidy230(bundle: Bundle, context: Context, accounts: ArrayList<Account>, accountPolicy: AccountsPolicy, allowance: Account, groupedItems: ArrayList<String>?, showToast: Boolean) {

        //特定公司补助验证
        val isSpecialCompany = !TextUtils.isEmpty(allowance.companyId) && "20010" == allowance.companyId

        //包干补助
        val isLumpSum = accountPolicy.displayName.contains("包干")

        // All three conditions must hold; any other allowance leaves groupedItems untouched.
        if (isLumpSum && allowance.accountsType == Constant.AccountType.ALLOWANCE_SUB_STAY && isSpecialCompany) {
            // A missing "sender" entry makes sender null, and then no check runs at all.
            val sender = bundle.getSerializable("sender") as StaffInfo?
            val applyFor = bundle.getSerializable("apply") as ApplyForDocument?

            if (sender != null) {
                //考虑时间
                val company = PreferenceUtils.getInstance(context).getCompany(sender.companyId)
                // A missing company or config yields null, which TextUtils.isEmpty treats as
                // empty, so the whole check is skipped.
                val start230 = company?.companyBasicConfig?.subsidy230EffectiveDate
                if (!TextUtils.isEmpty(start230)) {
                    val st = DateUtils.getAccountTime(start230)
                    // Allowances ending on or after the effective date need the authorisation;
                    // earlier ones only go through the traffic scan in the else branch.
                    if (allowance.accountsEndData.toLong() >= st) {//在生效日期后申请

                        if (sender.isAuthSubsidy230) {
                            // When DateUtils.getAccountTime yields -1 for the stored text, that
                            // text is parsed directly as a millisecond long instead. The same
                            // applies to the end bound below.
                            val start = if (DateUtils.getAccountTime(sender.authSubsidy230StartDate) == -1L) sender.authSubsidy230StartDate.toLong() else DateUtils.getAccountTime(sender.authSubsidy230StartDate)
                            val end = if (DateUtils.getAccountTime(sender.authSubsidy230EndDate) == -1L) sender.authSubsidy230EndDate.toLong() else DateUtils.getAccountTime(sender.authSubsidy230EndDate)
                            //在两个日期之外无权限
                            if (allowance.accountsStartData.toLong() < start || allowance.accountsEndData.toLong() > end) {
                                val tip = context.getString(R.string.rf_expense_230_grant_time_over)
                                if (!groupedItems!!.contains(tip))
                                    groupedItems.add(tip)
                                if (showToast) {
                                    Toast.makeText(context,R.string.rf_expense_230_grant_time_over,Toast.LENGTH_SHORT).show()
                                }
                                return
                            }


                            //找该日期前产生最近一条公共交通消费记录
                            val result = StringBuilder("-1")
                            staffId = allowance.staffId
                            endDate = allowance.accountsEndData.toLong()

                            // Only accounts belonging to the same staffId as the allowance are
                            // scanned.
                            if (!TextUtils.isEmpty(staffId) && endDate != null) {
                                for (other in accounts) {//只找出公共类的数据
                                    if (staffId == other.staffId) {
                                        updateTrafficLastDate(other, result)
                                    }
                                }
                                if ("-1" != result.toString()) {
                                    //与补助结束时间比较，结果未使用
                                    result.toString().toLong().compareTo(endDate!!)
                                }
                            }

                            // Adds the "·"-prefixed tip when an apply form came in the Bundle and
                            // it is not a long apply; a missing apply adds nothing.
                            if (applyFor != null && !applyFor.isLongApplyFor) {
                                val tip = "·${context.getString(R.string.rf_no_suitable_for_long_apply)}"
                                if (!groupedItems!!.contains(tip))
                                    groupedItems.add(tip)
                            }


                            // An authorised sender whose dates fit ends here, and the only
                            // possible tip is the apply-form one.
                            return
                        } else {
                            // An unauthorised sender after the effective date always gets this
                            // tip.
                            val tip = context.getString(R.string.rf_expense_230_no_grant)
                            if (!groupedItems!!.contains(tip))
                                groupedItems.add(tip)
                            if (showToast) {
                                Toast.makeText(context,R.string.rf_expense_230_no_grant,Toast.LENGTH_SHORT).show()
                            }

                            return

                        }
                    } else {//在生效日期前申请
                        //计算时间段中包含交通记录

                        val result = StringBuilder("-1")
                        staffId = allowance.staffId
                        endDate = allowance.accountsEndData.toLong()

                        if (!TextUtils.isEmpty(staffId) && endDate != null) {
                            for (other in accounts) {//只找出公共类的数据
                                if (staffId == other.staffId) {
                                    updateTrafficLastDate(other, result)
                                }
                            }
                            if ("-1" != result.toString()) {
                                //与补助结束时间比较，结果未使用
                                result.toString().toLong().compareTo(endDate!!)
                            }
                        }
                    }
                }
            }
        }
    }

    //校验市内交通支出
    protected fun checkDomesticTransport(expense: Reimburse?, accounts: List<Account>?, context: Context, bundle: Bundle, expenseItems: HashMap<String, ArrayList<String>>?, groupedItems: ArrayList<String>?, showToast: Boolean): Boolean {
        // Starts false and becomes true only for non-empty accounts of a "市内交通" reimbursement.
        // Each account can then clear it, so it stays true only if every account has an oid, a
        // city starting with its owner's workPlace, and type PENSONAL_CAR.
        var chcked = false
        //当费用申请单为市内交通时，入账原因所属人的工作归属地与当前账目消费城市一致，才可以保存
        if (!CommonUtils.isListEmpty(accounts) && "市内交通" == expense?.actionType) {
            @Suppress("UNCHECKED_CAST")
            val staffs = bundle.getSerializable("staffs") as ArrayList<StaffInfo>?
            chcked = true
            accounts!!.apply {
                for (account in this) {
                    // An empty oid marks an account that is not a car-service order, and it fails
                    // the check.
                    if (CommonUtils.isTextEmpty(account.oid)) {//非专车订单账目
                        val tips = "包含非专车订单账目"
                        if (groupedItems != null && !groupedItems.contains("·$tips")) {
                            groupedItems.add("·$tips")
                        }
                        if (showToast) {
                            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show()
                        }
                        chcked = false
                    } else {
                        val cacheCity = account.city
                        var staff: StaffInfo? = null
                        staffs?.apply {
                            // The owner is matched by AccountUtils.getStaffId. With no staffs list
                            // or no match, staff stays null and the template below renders "null",
                            // so the city must start with that text.
                            staff = this.firstOrNull { it.staffId == AccountUtils.getStaffId(account) }
                        }
                        if (cacheCity.startsWith("${staff?.workPlace}")) {
                            if (account.accountsType != Constant.AccountType.PENSONAL_CAR) {
                                chcked = false
                            }
                        } else {
                            val tips = "费用归属人的工作归属地与当前账目的消费城市不符"
                            if (groupedItems != null && !groupedItems.contains("·$tips")) {
                                groupedItems.add("·$tips")
                            }
                            if (showToast) {
                                Toast.makeText(context, tips, Toast.LENGTH_SHORT).show()
                            }
                            chcked = false
                        }
                    }
                    // Every processed account id is mapped to the same groupedItems list object
                    // once it is non-empty, so they all share one tip list.
                    if (!CommonUtils.isListEmpty(groupedItems) && groupedItems != null && expenseItems != null) {
                        expenseItems[account.accountsId] = groupedItems
                    }
                }
            }
        }
        return chcked
    }

    override fun getGroupedItems(bundle: Bundle, context: Context): HashMap<String, ArrayList<String>>? {
        @Suppress("UNCHECKED_CAST")
        policies = bundle.getSerializable("policies") as ArrayList<AccountsPolicy>
        @Suppress("UNCHECKED_CAST")
        val accounts = bundle.getSerializable("accounts") as ArrayList<Account>
        // A non-empty applyProcesses list later waives the ten-work-day limit.
        val isProcessNotEmpty = !CommonUtils.isListEmpty(bundle.getSerializable("applyProcesses") as ArrayList<*>?)
        val staff = bundle.getSerializable("sender") as StaffInfo?
        val businessPurposes = bundle.getSerializable("businessPurpose") as BusinessPurpose?
        val expense = bundle.getSerializable("reimburse") as Reimburse?
        staff?.apply {
            // An authorised-boss sender gets an empty map, so none of the checks below or in the
            // superclass run.
            if (isAuthBoss) {
                return HashMap(0)
            }
        }

        //先执行父类默认的校验
        val expenseItems = super.getGroupedItems(bundle, context)
        accounts.apply {
            if (!CommonUtils.isListEmpty(this)) {
                //市内交通校验通过时直接返回
                if (checkDomesticTransport(expense, accounts, context, bundle, expenseItems, ArrayList(), false)) {
                    return expenseItems
                }

                // Only allowance types go through the per-account checks; other accounts keep just
                // the base results.
                accounts.filter {
                    return@filter AccountUtils.isAllowance(it.accountsType)
                }.apply {
                    for (account in this) {
                        var thisPolicy = findPolicy(policies!!, account.accountPolicyId)
                        // An existing list is reused so new tips append to the base tips for that
                        // account; expenseItems must not be null here.
                        val groupedItems = if (expenseItems!!.containsKey(account.accountsId)) expenseItems[account.accountsId] else ArrayList()
                        //计算补助消费的时间范围是否超过一个月
                        val calendarDay = DateUtils.getCalendarDay(account.accountsStartData.toLong(), account.accountsEndData.toLong())
                        var isDeal = true//是否继续进行时间校验
                        thisPolicy?.apply {
                            //补助授权验证
                            checkSubsidy230(bundle, context, accounts, this, account, groupedItems, false)
                            val isSpecialCompany = !TextUtils.isEmpty(account.companyId) && "20010" == account.companyId


                            //包干补助
                            val isLumpSum = displayName.contains("包干")

                            //包干补助的单日行程，检查同一人的交通账目
                            if (isLumpSum && calendarDay == 1 && account.accountsType == Constant.AccountType.ALLOWANCE_SUB_STAY && isSpecialCompany) {
                                val matchAccounts = accounts.filter {
                                    // Collects the same owner's HOTEL-type accounts, matched
                                    // through AccountUtils.getStaffId on both sides.
                                    return@filter it.accountsType == Constant.AccountType.HOTEL && AccountUtils.getStaffId(account) == AccountUtils.getStaffId(it)
                                }

                                //补助日是否与交通行程衔接，结果未使用
                                if (!matchAccounts.isEmpty()) {
                                    var hasOpen = false
                                    for (traffic in matchAccounts) {
                                        // All dates are taken as local dates in the fixed
                                        // "Etc/GMT-8" zone, which in the tz database means UTC+8.
                                        val allowanceEndDay = DateTime.now().withZone(DateTimeZone.forID("Etc/GMT-8")).withMillis(account.accountsEndData.toLong()).toLocalDate()
                                        val startDay = DateTime.now().withZone(DateTimeZone.forID("Etc/GMT-8")).withMillis(traffic.accountsStartData.toLong()).toLocalDate()
                                        var endDay = DateTime.now().withZone(DateTimeZone.forID("Etc/GMT-8")).withMillis(traffic.accountsEndData.toLong()).toLocalDate()

                                        val daysDiffer = Days.daysBetween(startDay, endDay)
                                        //自动识别跨天的情况
                                        if (daysDiffer.days == 0) {
                                            // A same-day booking is treated as ending on the next
                                            // day.
                                            endDay = endDay.plusDays(1)
                                        }
                                        // Open when the allowance ends on the adjusted end day, or
                                        // exactly one day before the start. E.g. a booking on the
                                        // 5th becomes 5th–6th, so an allowance ending on the 6th
                                        // or the 4th matches.
                                        hasOpen = if (allowanceEndDay.isEqual(endDay)) true else if (allowanceEndDay.isBefore(startDay)) Days.daysBetween(allowanceEndDay, startDay).days == 1 else false
                                        if (hasOpen) {
                                            break
                                        }
                                    }
                                }
                            }

                            //按公司的补助模式决定是否继续校验
                            if (!TextUtils.isEmpty(account.companyId) && AccountUtils.isAllowance(account.accountsType)) {
                                val company: Company = PreferenceUtils.getInstance(context).getCompany(account.companyId)
                                // Without a basic config the later checks run; with one, they run
                                // only when subsidyMode is "BEFORE_TODAY".
                                isDeal = if (company.companyBasicConfig != null) company.companyBasicConfig.subsidyMode == "BEFORE_TODAY" else true
                            }

                            //校验出行事由
                            if (businessPurposes != null && !CommonUtils.isTextEmpty(businessPurposes.businessPurposesId)) {
                                //找出所需要的政策是否包含提交的事由
                                if (!CommonUtils.isListEmpty(businessPurposesIds) && !businessPurposesIds.contains(businessPurposes.businessPurposesId)) {
                                    val tip = context.getString(R.string.explain_allowance_no_account_type)
                                    if (!groupedItems!!.contains(tip))
                                        groupedItems.add(tip)
                                }
                            }
                        }

                        //不处理时，跳过属性检查
                        if (isDeal) {
                            // Flags spans above 32 as counted by DateUtils.getCalendarDay.
                            if (calendarDay > 32) {
                                val tip = context.getString(R.string.explain_allowance_over_31)
                                if (!groupedItems!!.contains(tip))
                                    groupedItems.add(tip)
                            }
                            //超过10天无法提交
                            val workDays = CacheDatabaseHelper.getInstance(context).countWorkDays(account.accountsEndData.toLong(), System.currentTimeMillis())
                            // The limit is waived when there are at most 10 work days, when
                            // applyProcesses is non-empty, or when auditInfo equals
                            // "800元/次国际经济舱补助". E.g. 11 work days with no process list and another
                            // auditInfo adds the tip.
                            if (!(workDays <= 10 || isProcessNotEmpty || (account.auditInfo != null && ("800元/次国际经济舱补助" == account.auditInfo)))) {
                                val tip = context.getString(R.string.explain_allowance_after_10_day)
                                if (!groupedItems!!.contains(tip))
                                    groupedItems.add(tip)
                            }
                        }
                        // Only non-empty tip lists are stored, so accounts without tips get no new
                        // entry.
                        if (groupedItems!!.size > 0) {
                            expenseItems[account.accountsId] = groupedItems
                        }
                    }
                }
            }
        }
        // The map can still hold the entries written by the superclass and the city-transport
        // check, even when no allowance account exists.
        return expenseItems
    }
}
