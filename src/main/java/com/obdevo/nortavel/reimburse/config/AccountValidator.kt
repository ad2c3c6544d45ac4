/*
 * Checks a reimbursement and its accounts before submission. resolveCode reads the Reimburse
 * stored under "delivery_entity" and stops at the first missing field, showing a toast and
 * returning failedCode. getGroupedItems reads the policies, accounts, staffs, sender and apply
 * document from the bundle. For each account it collects reason strings about owners,
 * apply-document travellers, dates, policy include and exclude types, currency, city, subsidy
 * rules and trip cities, and returns them keyed by accountsId. The private helpers cut
 * comma-separated depth paths to three levels, so account cities and travel cities compare at the
 * same depth. The apply document's start date may be moved forward during the scan, and later
 * accounts see that change.
 */
package com.obdevo.nortavel.reimburse.config

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.obdevo.nortavel.R
import com.obdevo.nortavel.account.model.Account
import com.obdevo.nortavel.applyFor.model.ApplyForDocument
import com.obdevo.nortavel.applyFor.model.Travel
import com.obdevo.nortavel.applyFor.model.Traveller
import com.obdevo.nortavel.base.ResultCodeResolver
import com.obdevo.nortavel.company.policy.AccountsPolicy
import com.obdevo.nortavel.reimburse.model.Reimburse
import com.obdevo.nortavel.staff.model.StaffInfo
import com.obdevo.nortavel.utils.AccountUtils
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.Constant
import com.obdevo.nortavel.utils.DateUtils
import com.obdevo.nortavel.utils.PreferenceUtils

/**
 * 提交报销单前的账目校验。
 */
open class AccountValidator : ReimburseConfigProvider() {

    /**
     * Keeps at most the first three comma-separated segments, so "a,b,c,d" becomes "a,b,c" while
     * "a,b" stays "a,b"; every city comparison below uses paths at this depth.
     */
    private fun truncateDepthPath(depthPath: String): String {
        return depthPath.split(",").take(3).joinToString(",")
    }

    /**
     * Returns null for no travels, otherwise every departure and arrival path. Duplicates are
     * removed before truncating, so two paths that differ only past the third segment both yield
     * the same truncated entry, and callers dedupe their matches themselves.
     */
    private fun buildTravelCityPaths(travels: List<Travel>): List<String>? {
        if (travels.isEmpty()) return null
        return travels
            .flatMap { listOf(it.departDepthPath, it.arriveDepthPath) }
            .distinct()
            .map { truncateDepthPath(it) }
    }

    /**
     * Returns null when the id or the list is empty, otherwise the first policy whose
     * accountsPolicyId equals the id, or null if none does.
     */
    protected fun findPolicy(policies: ArrayList<AccountsPolicy>, policyId: String?): AccountsPolicy? {
        if (TextUtils.isEmpty(policyId) || CommonUtils.isListEmpty(policies)) return null
        return policies.firstOrNull { it.accountsPolicyId == policyId }
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted, returning failedCode at
     * once; okCode means every check passed.
     */
    override fun resolveCode(bundle: Bundle, context: Context): Int {
        val reimburse = bundle.getSerializable("delivery_entity") as Reimburse
        if (TextUtils.isEmpty(reimburse.reimburseName)) {
            Toast.makeText(context, R.string.input_expense_name, Toast.LENGTH_SHORT).show()
            return ResultCodeResolver.CODES.failedCode
        } else if (TextUtils.isEmpty(reimburse.projectId) && !TextUtils.isEmpty(reimburse.companyId)) {
            // A project is required only when the reimbursement belongs to a company; a
            // reimbursement with no company and no project passes this step.
            Toast.makeText(context, R.string.choose_project_first, Toast.LENGTH_SHORT).show()
            return ResultCodeResolver.CODES.failedCode
        } else if (CommonUtils.isListEmpty(reimburse.accounts)) {
            Toast.makeText(context, R.string.relate_account_first, Toast.LENGTH_SHORT).show()
            return ResultCodeResolver.CODES.failedCode
        } else if (!TextUtils.isEmpty(reimburse.companyId)) {
            // Company reimbursements also need every account to name a staff owner and at least
            // one customer; the return inside forEach leaves resolveCode at the first account that
            // lacks either.
            reimburse.accounts.forEach {
                if (TextUtils.isEmpty(it.staffId) || CommonUtils.isListEmpty(it.customerList)) {
                    Toast.makeText(context, R.string.choose_account_owner_first, Toast.LENGTH_SHORT).show()
                    return ResultCodeResolver.CODES.failedCode
                }
            }
        }
        return ResultCodeResolver.CODES.okCode
    }

    /**
     * Returns an empty map for a sender with isAuthBoss and null when there are no accounts.
     * Otherwise it maps each accountsId to the distinct reasons found for that account, leaving
     * out accounts with no reasons or a null accountsId.
     */
    override fun getGroupedItems(bundle: Bundle, context: Context): HashMap<String, ArrayList<String>>? {
        val policies = bundle.getSerializable("policies") as ArrayList<AccountsPolicy>
        val accounts = bundle.getSerializable("accounts") as ArrayList<Account>
        val staffs = bundle.getSerializable("staffs") as ArrayList<StaffInfo>?
        val sender = bundle.getSerializable("sender") as StaffInfo?
        val apply = bundle.getSerializable("apply") as ApplyForDocument?
        val company = PreferenceUtils.getInstance(context).getCompany(apply?.companyId)
        // The company found from the apply document's companyId drives the approval-first,
        // strict-subsidy and trip-city checks, while per-account company rules use
        // account.companyId instead.
        if (sender != null && sender.isAuthBoss) {
            return HashMap(0)
        }
        if (!CommonUtils.isListEmpty(accounts)) {
            val groupedFeatures = HashMap<String, ArrayList<String>>()
            // Allowance accounts are gathered once here for the duplicate-allowance check further
            // down.
            val allowances = accounts.filter { AccountUtils.isAllowance(it.accountsType) }
            // Each reason is added only if it is not already in the list, so an account's list
            // holds each message once even when several rules produce the same text.
            accounts.forEach { account ->
                val features = ArrayList<String>()
                val staffId = AccountUtils.getStaffId(account)
                // start uses accountsStartData when it is non-empty and all digits, otherwise the
                // parsed accountDate; end is chosen the same way from accountsEndData.
                var start = if (!TextUtils.isEmpty(account.accountsStartData) && TextUtils.isDigitsOnly(account.accountsStartData)) {
                    account.accountsStartData.toLong()
                } else DateUtils.getLongTime(account.accountDate)
                val end = if (!TextUtils.isEmpty(account.accountsEndData) && TextUtils.isDigitsOnly(account.accountsEndData)) {
                    // A hotel spanning more than one day has its end moved back one day, e.g. a
                    // start on day 1 and an end on day 3 gives an end on day 2; a same-day hotel
                    // keeps its end.
                    if (account.accountsType == Constant.AccountType.HOTEL
                            && !DateUtils.sameDay(start, account.accountsEndData.toLong())) {
                        account.accountsEndData.toLong() - Constant.ONE_DAY
                    } else {
                        account.accountsEndData.toLong()
                    }
                } else {
                    DateUtils.getLongTime(account.accountDate)
                }
                // All apply-document checks below run only when an apply document with a traveller
                // list is present.
                if (apply != null && apply.travellers != null) {
                    // 申请单出行人中的申请人（source == 2）
                    val applicants = ArrayList<Traveller>(7)
                    // An account with no staff owner passes the owner check outright. Otherwise
                    // the applicants (source 2 travellers, without duplicates) are gathered, and
                    // the check passes if any traveller meets one of the or-ed conditions; each
                    // line is a separate alternative because && binds tighter than ||.
                    val checkTraveller = if (!TextUtils.isEmpty(staffId)) {
                        apply.travellers.forEach { traveller ->
                            if (traveller.source == 2 && !applicants.contains(traveller)) {
                                applicants.add(traveller)
                            }
                        }
                        apply.travellers.any { traveller ->
                            traveller.source == 0 && sender != null && staffId == sender.staffId
                                    //排除都是外部人员的情况（没有绑定staffId，bindId=null）
                                    || TextUtils.isEmpty(traveller.bindId) && TextUtils.isEmpty(staffId)
                                    || !TextUtils.isEmpty(traveller.bindId) && !TextUtils.isEmpty(staffId) && traveller.bindId == staffId
                                    || TextUtils.isEmpty(staffId) && sender != null && sender.staffId == traveller.bindId
                                    //存在用户自己没有申请单，但是他被添加到了审批单的出行人里，不需要校验
                                    || traveller.source == 2 && !TextUtils.isEmpty(staffId) && sender != null && sender.staffId == staffId
                        }
                    } else {
                        true
                    }
                    if (!checkTraveller) {
                        val reason = context.getString(R.string.explain_account_owner_choose_from_apply_traveller)
                        if (!features.contains(reason)) {
                            features.add(reason)
                        }
                    }
                    //当加入行程仅一人时，账目所属人姓名应当和行程出行人一致（新添加的外部人员除外）
                    if (!CommonUtils.isListEmpty(account.customerList)) {
                        // Each customer of the account is compared with the apply document's
                        // travellers; which rule applies depends on how many travellers there are
                        // and whether any applicants were gathered.
                        for (customer in account.customerList) {
                            // With exactly one traveller every branch breaks, so only the first
                            // customer is inspected. A sole applicant needs that customer to carry
                            // a traveller or be an exception, and a sole non-applicant traveller
                            // flags a customer that has a traveller and is also an exception.
                            if (apply.travellers.size == 1) {
                                val traveller = apply.travellers[0]
                                if (traveller.source == 2 && customer.traveller == null && !customer.isException) {
                                    val reason = context.getString(R.string.explain_account_owner_choose_from_apply_traveller)
                                    if (!features.contains(reason)) {
                                        features.add(reason)
                                    }
                                    break
                                } else if (traveller.source == 2) {
                                    break
                                } else {
                                    if (customer.traveller != null && customer.isException) {
                                        val reason = context.getString(R.string.explain_account_owner_choose_from_apply_traveller)
                                        if (!features.contains(reason)) {
                                            features.add(reason)
                                        }
                                    }
                                    break
                                }
                            } else if (apply.travellers.size > 1 && !CommonUtils.isListEmpty(applicants)) {
                                // Applicants are gathered only when the account has a staffId, so
                                // an account without one falls to the last branch even with
                                // several travellers. When every traveller is an applicant, a
                                // customer with neither a traveller nor the exception flag is
                                // reported.
                                if ((apply.travellers.size == applicants.size)
                                        //本次提交报销单包含了申请单所有的申请人
                                        && customer.traveller == null
                                        && !customer.isException
                                        //如果包含了除申请人外的其他出行人，必须指定账目所属人
                                ) {
                                    val reason = context.getString(R.string.explain_account_owner_choose_from_apply_traveller)
                                    if (!features.contains(reason)) {
                                        features.add(reason)
                                    }
                                    break
                                } else {
                                    // Otherwise a customer whose traveller matches no applicant's
                                    // travellerId is reported; a customer without a traveller
                                    // passes this branch and the loop moves on to the next
                                    // customer.
                                    var had = false
                                    applicants.forEach {
                                        if (it.source == 2 && customer.traveller != null && it.travellerId == customer.traveller.travellerId) {
                                            had = true
                                        }
                                    }
                                    if (customer.traveller != null && !had) {
                                        //当提交的报销单包含申请单外的出行人时，必须指定账目所属人，必须从申请单出行人中选择
                                        val reason = context.getString(R.string.explain_account_owner_choose_from_apply_traveller)
                                        if (!features.contains(reason)) {
                                            features.add(reason)
                                        }
                                        break
                                    }
                                }
                            } else {
                                // With no travellers, or several travellers but no gathered
                                // applicants, any customer that carries a traveller is reported.
                                if (customer.traveller != null) {
                                    val reason = context.getString(R.string.explain_account_owner_choose_from_apply_traveller)
                                    if (!features.contains(reason)) {
                                        features.add(reason)
                                    }
                                    break
                                }
                            }
                        }
                    }
                    // A plane account is reported when the apply document has no travels or none
                    // of its travels has the plane type.
                    if (account.accountsType == Constant.AccountType.PLANE
                            && (CommonUtils.isListEmpty(apply.travels) || apply.travels.all { it.type != Constant.AccountType.PLANE })) {
                        val reason = context.getString(R.string.explain_can_not_choose_plane_account_where_apply_no_plane_travel)
                        if (!features.contains(reason)) {
                            features.add(reason)
                        }
                    }
                    // With approval-first enabled and an approval time present, the apply start
                    // becomes the later of the approval time and the stored start. This writes
                    // into the apply object, so later accounts in the loop see the moved start;
                    // taking the later value again changes nothing.
                    if (company != null && company.companyBasicConfig.enableApprovalFirst && apply.approvalDateTime != null) {
                        apply.applyStartDate = if (DateUtils.getLongTime(apply.approvalDateTime) > apply.applyStartDate) {
                            DateUtils.getLongTime(apply.approvalDateTime)
                        } else {
                            apply.applyStartDate
                        }
                    }
                    // The window runs from the day of the apply start to the day after the apply
                    // end, e.g. an apply end on the 10th gives a bound on the 11th. The reason is
                    // added when coverApproval returns true for either the account's end point or
                    // its start point.
                    if (DateUtils.coverApproval(
                                    end,
                                    end,
                                    DateUtils.keepDayOnly(apply.applyStartDate),
                                    DateUtils.keepDayOnly(apply.applyEndDate + Constant.ONE_DAY)
                            )
                            || DateUtils.coverApproval(
                                    start,
                                    start,
                                    DateUtils.keepDayOnly(apply.applyStartDate),
                                    DateUtils.keepDayOnly(apply.applyEndDate + Constant.ONE_DAY)
                            )) {
                        // The message names the approval time only when approval-first is enabled
                        // and an approval time exists; otherwise the plain apply-time message is
                        // used.
                        val reason = if (apply.approvalDateTime != null
                                && company != null && company.companyBasicConfig.enableApprovalFirst) {
                            context.getString(
                                    R.string.explain_account_time_should_behind_approval_apply_time_limit,
                                    apply.approvalDateTime
                            )
                        } else {
                            context.getString(R.string.explain_account_time_should_behind_apply_time_limit)
                        }
                        if (!features.contains(reason)) {
                            features.add(reason)
                        }
                    }
                }
                // Policy checks run only for accounts tied to a policy id. An id with no matching
                // policy skips the exceed check and leaves the required-type list empty.
                if (!TextUtils.isEmpty(account.accountPolicyId)) {
                    val accountsPolicy = findPolicy(policies, account.accountPolicyId)
                    if (accountsPolicy != null && AccountUtils.isExceed(
                                    accountsPolicy,
                                    account
                            ) //超标
                            && TextUtils.isEmpty(account.exceedReasonId)) {
                        val reason = context.getString(R.string.explain_exceed_account_should_choose_exceed_reason)
                        if (!features.contains(reason)) {
                            features.add(reason)
                        }
                    }
                    // The policy's included types are copied, so removing matched types below
                    // leaves the policy's own list untouched.
                    var includeAccountsType = ArrayList<Int>()
                    if (accountsPolicy != null && accountsPolicy.includeAccountsType != null) {
                        includeAccountsType = ArrayList(accountsPolicy.includeAccountsType)
                    }
                    // Every account, the current one included, gets a range. Allowance and hotel
                    // ranges come straight from the numeric start and end strings, with the same
                    // one-day shortening for a multi-day hotel; other types use accountDate for
                    // both ends.
                    for (other in accounts) {
                        val otherStart: Long
                        val otherEnd: Long
                        if (AccountUtils.isAllowance(other.accountsType)) {//补助
                            otherStart = other.accountsStartData.toLong()
                            otherEnd = other.accountsEndData.toLong()
                        } else if (other.accountsType == Constant.AccountType.HOTEL) {
                            val st = other.accountsStartData.toLong()
                            val ed = other.accountsEndData.toLong()
                            otherStart = st
                            otherEnd = if (!DateUtils.sameDay(st, ed)) {
                                ed - Constant.ONE_DAY
                            } else {
                                ed
                            }
                        } else {
                            otherStart = DateUtils.getLongTime(other.accountDate)
                            otherEnd = DateUtils.getLongTime(other.accountDate)
                        }
                        // Only a different account (by equality) of the same staff owner whose
                        // range DateUtils.cover reports as overlapping counts toward the include
                        // and exclude rules.
                        val isOtherAccount = account != other
                        val sameStaffId = AccountUtils.getStaffId(other) == staffId
                        val cover = DateUtils.cover(start, end, otherStart, otherEnd)
                        if (isOtherAccount && sameStaffId && cover) {
                            // Each such account removes one occurrence of its type from the
                            // required list; remove drops only the first occurrence.
                            if (includeAccountsType.contains(other.accountsType)) {
                                includeAccountsType.remove(other.accountsType)
                            }
                            // An overlapping account whose type is among the policy's excluded
                            // types gives a conflict reason naming that type, with names joined by
                            // "、".
                            if (((accountsPolicy != null)
                                            && accountsPolicy.excludeAccountsType != null
                                            && AccountUtils.arrayContains(accountsPolicy.excludeAccountsType, other.accountsType))) {
                                val reason = context.getString(
                                        R.string.explain_include_conflict_account_type,
                                        AccountUtils.getAccountTypeNames(context, other.accountsType).joinToString("、")
                                )
                                if (!features.contains(reason)) {
                                    features.add(reason)
                                }
                            }
                        }
                    }
                    // Types still left after the scan had no overlapping account of the same
                    // owner, and they are listed together in one reason.
                    if (includeAccountsType.size > 0) {
                        val reason = context.getString(
                                R.string.explain_no_include_account_type,
                                AccountUtils.getAccountTypeNames(
                                        context,
                                        *includeAccountsType.toIntArray()
                                ).joinToString("、")
                        )
                        if (!features.contains(reason)) {
                            features.add(reason)
                        }
                    }
                }
                if (TextUtils.isEmpty(account.currency3)) {
                    // 币种为空，需要提示账目内容为空需要重新保存
                    val reason = context.getString(R.string.explain_save_account_again)
                    if (!features.contains(reason)) {
                        features.add(reason)
                    }
                }
                // Only allowances and the listed plane, train, ship, self-driving, local-traffic,
                // coach and hotel types need a depthPath; other types pass without one.
                if ((AccountUtils.isAllowance(account.accountsType) || account.accountsType == Constant.AccountType.PLANE
                        || account.accountsType == Constant.AccountType.TRAIN || account.accountsType == Constant.AccountType.SHIP ||
                        account.accountsType == Constant.AccountType.SELF_DRIVING ||
                        account.accountsType == Constant.AccountType.LOCAL_TRAFFIC ||
                        account.accountsType == Constant.AccountType.COACH ||
                        account.accountsType == Constant.AccountType.HOTEL)
                        && TextUtils.isEmpty(account.depthPath)) {
                    // 地点为空，需要返回账目所属城市
                    val reason = context.getString(R.string.explain_choose_city_again)
                    if (!features.contains(reason)) {
                        features.add(reason)
                    }
                }

                // Subsidy-mode and enabled-type rules come from the account's own company. They
                // are skipped when that company or its basic config is not found.
                if (!TextUtils.isEmpty(account.companyId)) {
                    val accountCompany = PreferenceUtils.getInstance(context).getCompany(account.companyId)
                    if (accountCompany != null && accountCompany.companyBasicConfig != null) {
                        if (AccountUtils.isAllowance(account.accountsType)) {//判断该账目是否为补助账目，需要对其进行相应的校验
                            // Unrecognised subsidy modes add nothing. AFTER_TIMESTAMP reports an
                            // allowance when DateUtils.inRange is false for the span from the
                            // configured timestamp to now against the allowance's start and end.
                            // The other two modes compare the allowance end with now or with the
                            // timestamp and report when DateUtils.before returns -1.
                            when (accountCompany.companyBasicConfig.subsidyMode) {
                                "AFTER_TIMESTAMP" -> {
                                    val timestamp = DateUtils.getLongTime(accountCompany.companyBasicConfig.subsidyBeforeTimestamp)
                                    val currentTimeMillis = System.currentTimeMillis()
                                    if (!DateUtils.inRange(timestamp, currentTimeMillis, account.accountsStartData.toLong(), account.accountsEndData.toLong())) {
                                        val reason = context.getString(R.string.format_allowance_not_in_range_can_not_submit, DateUtils.getNidingFormat(timestamp))
                                        if (!features.contains(reason)) {
                                            features.add(reason)
                                        }
                                    }
                                }
                                "BEFORE_TODAY" -> {
                                    val currentTimeMillis = System.currentTimeMillis()
                                    if (DateUtils.before(account.accountsEndData.toLong(), currentTimeMillis) == -1) {
                                        val reason = context.getString(R.string.allowance_after_today_can_not_submit)
                                        if (!features.contains(reason)) {
                                            features.add(reason)
                                        }
                                    }
                                }
                                "BEFORE_TIMESTAMP" -> {
                                    val timestamp = DateUtils.getLongTime(accountCompany.companyBasicConfig.subsidyBeforeTimestamp)
                                    if (DateUtils.before(account.accountsEndData.toLong(), timestamp) == -1) {
                                        val reason = context.getString(R.string.format_allowance_after_that_day_can_not_submit, DateUtils.getNidingFormat(timestamp))
                                        if (!features.contains(reason)) {
                                            features.add(reason)
                                        }
                                    }
                                }
                            }
                        }
                        // When the company lists enabled types under "REIMBURSE_TRAVEL", an
                        // account whose mapped type is not in that list gets a fixed reason
                        // string. A missing map or key means no restriction.
                        if (accountCompany.companyBasicConfig.enabledAccountTypes != null) {
                            if ((accountCompany.companyBasicConfig.enabledAccountTypes!!.get("REIMBURSE_TRAVEL") != null)) {
                                val allowedAccountTypeList = accountCompany.companyBasicConfig.enabledAccountTypes!!.get("REIMBURSE_TRAVEL")
                                if ((!allowedAccountTypeList!!.contains(AccountUtils.getAccountType(account.accountsType)))) {
                                    val reason = "·根据公司规定，不允许报销的账目类型"
                                    if (!features.contains(reason)) {
                                        features.add(reason)
                                    }
                                }
                            }
                        }

                    }
                }
                // An allowance that overlaps another allowance of the same type and the same staff
                // owner is reported as a duplicate; start and end are the values computed at the
                // top for this account.
                if (AccountUtils.isAllowance(account.accountsType)) {
                    allowances.forEach {
                        val otherStart = it.accountsStartData.toLong()
                        val otherEnd = it.accountsEndData.toLong()
                        if (account != it && AccountUtils.getStaffId(it) == staffId) {
                            val cover = DateUtils.cover(start, end, otherStart, otherEnd)
                            if (cover && account.accountsType == it.accountsType) {
                                val reason = context.getString(R.string.explain_allowance_duplicate)
                                if (!features.contains(reason)) {
                                    features.add(reason)
                                }
                            }
                        }
                    }
                    //补助账目属地与出差人属地相同的不可提交
                    if (company != null && company.companyBasicConfig.strictEmployeeDependencySubsidy) {
                        // Under strict subsidy dependency the staffs list must be present, since
                        // !! throws when it is null. An allowance whose city equals its owner's
                        // workPlace is reported.
                        staffs!!.forEach {
                            if (staffId == it.staffId) {
                                if (it.staffId == AccountUtils.getStaffId(account)) {
                                    // The account city is compared with the owner's workPlace.
                                    if (account.city.equals(it.workPlace)) {
                                        val reason = "·不能提交费用归属人的工作属地补助账目"
                                        if (!features.contains(reason)) {
                                            features.add(reason)
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                // Trip-city checks need the apply document's company and at least one travel.
                // Having at least one travel also keeps cityPaths non-null for the !! below.
                if (company != null && !CommonUtils.isListEmpty(apply?.travels)) {
                    val cityPaths = buildTravelCityPaths(apply!!.travels)
                    if (company.companyBasicConfig.applyTripCityInclusive
                            && !CommonUtils.isListEmpty(apply.travels)
                            && apply.travels != null) {
                        val departDepthPath = account.departDepthPath
                        val depthPath = account.depthPath
                        // Single-place types (food, hotel, other, allowance, local traffic) need a
                        // depthPath whose first three segments equal some travel city path; a null
                        // depthPath is reported directly.
                        if (account.accountsType == Constant.AccountType.FOOD
                                || account.accountsType == Constant.AccountType.HOTEL
                                || account.accountsType == Constant.AccountType.OTHER
                                || AccountUtils.isAllowance(account.accountsType)
                                || account.accountsType == Constant.AccountType.LOCAL_TRAFFIC) {
                            if (depthPath != null) {
                                val truncateDepthPath = truncateDepthPath(depthPath)
                                val nonNullCityPaths = cityPaths!!
                                // Filtering by equality leaves only copies of one path, so after
                                // distinct the size is 0 or 1, and anything but 1 means no travel
                                // city matched.
                                var match = nonNullCityPaths.filter { it == truncateDepthPath }
                                match = match.distinct()
                                if (match.size != 1) { //出现不在申请单内的城市中
                                    val reason = context.getString(R.string.explain_account_not_apply_travel_city)
                                    if (!features.contains(reason)) {
                                        features.add(reason)
                                    }
                                }
                            } else {
                                val reason = context.getString(R.string.explain_account_not_apply_travel_city)
                                if (!features.contains(reason)) {
                                    features.add(reason)
                                }
                            }
                        } else {
                            // Travel-type accounts are checked on both ends; if either path is
                            // null, no city rule applies.
                            if (departDepthPath != null && depthPath != null) {
                                val departPath = truncateDepthPath(departDepthPath)
                                val arrivePath = truncateDepthPath(depthPath)
                                val nonNullCityPaths = cityPaths!!
                                val match = nonNullCityPaths.filter { it == departPath || it == arrivePath }
                                val distinctMatch = match.distinct()
                                // When both ends truncate to the same city, one match is enough.
                                // Otherwise both must appear: e.g. depart "a,b,c,x" and arrive
                                // "a,b,d" need "a,b,c" and "a,b,d" among the travel paths.
                                if (truncateDepthPath(departDepthPath) == truncateDepthPath(depthPath)) {
                                    //出发城市和返回城市相同，匹配city有1个即可
                                    if (distinctMatch.size != 1) {
                                        val reason = context.getString(R.string.explain_account_not_apply_travel_city)
                                        if (!features.contains(reason)) {
                                            features.add(reason)
                                        }
                                    }
                                } else {
                                    if (distinctMatch.size != 2) {
                                        val reason = context.getString(R.string.explain_account_not_apply_travel_city)
                                        if (!features.contains(reason)) {
                                            features.add(reason)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (features.size > 0 && account.accountsId != null) {
                    groupedFeatures[account.accountsId] = features
                }
            }
            // Accounts that produced no reasons are absent, so an empty map means every account
            // passed.
            return groupedFeatures
        } else {
            return null
        }
    }
}
