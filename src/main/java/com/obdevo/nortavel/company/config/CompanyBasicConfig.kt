/*
 * Holds one company's basic settings as a serializable data class of read-only properties, where
 * most boolean switches default to off.
 */
package com.obdevo.nortavel.company.config

import java.io.Serializable

/**
 * Callers must pass invoiceApiConfig, localReportMode, maxApplyDays and maxInternationalApplyDays;
 * the other fields fall back to defaults, such as subsidyMode "BEFORE_TODAY" and
 * orderSubmitTimeoutDays 30. The two HashMap fields stay mutable, and copy() shares them between
 * instances. Java serialization succeeds only if every held value is serializable.
 */
data class CompanyBasicConfig(
    val reimburseSubmit: Boolean = true,
    /** 补助模式 */
    val subsidyMode: String? = "BEFORE_TODAY",
    /** 补助定时日期 */
    val subsidyBeforeTimestamp: String? = null,
    /** 商旅订单提交时限（天数） */
    val orderSubmitTimeoutDays: Int = 30,
    val enabledAccountTypes: HashMap<String, ArrayList<Int>>? = null,
    val invoiceApiConfig: HashMap<String, String>?,
    /** 2.3.0 补助规则的生效日期 */
    val subsidy230EffectiveDate: String? = null,
    /** 使用个人申请方式的开关 */
    val usePersonalApply: Boolean = false,
    /** 本地申请模式 */
    val localReportMode: ReportMode,
    /** 启用补助递减开关*/
    val enableReduceSubsidy: Boolean = false,
    /** 最大申请天数 */
    val maxApplyDays: Int,
    /** 最大国际申请天数 */
    val maxInternationalApplyDays: Int,
    /** 职场酒店预订是否需审批 */
    val workplaceHotelApproval: Boolean = false,
    /** 是否启用先审批 */
    val enableApprovalFirst: Boolean = false,
    /** 申请出差时间是否按城市包含 */
    val applyTripCityInclusive: Boolean = false,
    /** 是否严格判断员工供养补助 */
    val strictEmployeeDependencySubsidy: Boolean = false,
    /** 是否允许批量审批 */
    val allowBatchApproval: Boolean = false,
    /** 预订严格模式 */
    val bookingStrictMode: String? = null
) :
    Serializable {
}
