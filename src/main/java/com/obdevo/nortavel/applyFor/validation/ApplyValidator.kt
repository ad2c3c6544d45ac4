/*
 * Checks an application document taken from a Bundle before it goes further, and stops at the
 * first rule that fails by showing a short toast and returning the failed code; if every rule
 * passes it returns the OK code. The rules run in a fixed order: travellers are present for a
 * company application, the start date is not after the end date, a project is chosen unless the
 * type is "APPLY_PERSONAL_TRAVEL", and, when the company's bookingStrictMode is "OFF", at least
 * one travel entry is not a HOTEL.
 */
package com.obdevo.nortavel.applyFor.validation

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.obdevo.nortavel.R
import com.obdevo.nortavel.applyFor.model.ApplyForDocument
import com.obdevo.nortavel.base.ResultCodeResolver
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.Constant
import com.obdevo.nortavel.utils.PreferenceUtils

open class ApplyValidator : ResultCodeResolver {
    override fun resolveCode(bundle: Bundle, context: Context): Int {
        // The cast throws if the bundle holds nothing, or something other than an
        // ApplyForDocument, under "delivery_entity".
        val objDelivery = bundle.getSerializable("delivery_entity") as ApplyForDocument
        val applyType = bundle.getString("document_type")

        // 校验公出出差人
        if (!TextUtils.isEmpty(objDelivery.companyId) && (objDelivery.travellers == null || objDelivery.travellers.size == 0)) {
            // Reached only when companyId is set and travellers is null or empty, so an
            // application with no companyId skips this rule.
            Toast.makeText(context, R.string.choose_at_least_one_traveller, Toast.LENGTH_SHORT).show()
            return ResultCodeResolver.CODES.getFailedCode()
        }
        // 校验公出开始日期和截至日期
        if (objDelivery.applyStartDate > objDelivery.applyEndDate) {
            // Equal start and end dates pass, and only a start later than the end fails.
            Toast.makeText(context, R.string.start_should_not_later_than_end, Toast.LENGTH_SHORT).show()
            return ResultCodeResolver.CODES.getFailedCode()
        }
        // 校验公出是否选择项目
        if (applyType != "APPLY_PERSONAL_TRAVEL" && !TextUtils.isEmpty(objDelivery.companyId) && TextUtils.isEmpty(objDelivery.projectId)) {
            // Personal-travel applications and applications with no companyId both skip the
            // project rule.
            Toast.makeText(context, R.string.choose_project_first, Toast.LENGTH_SHORT).show()
            return ResultCodeResolver.CODES.getFailedCode()
        }

        // 预订严格模式为 OFF 时，校验公出是否添加了交通行程
        val company = PreferenceUtils.getInstance(context).getCompany(objDelivery.companyId)
        // The travel rules below run only when the company is found in preferences and its mode is
        // exactly "OFF". A missing company or any other mode skips them.
        if (company != null && !TextUtils.isEmpty(company.companyBasicConfig.bookingStrictMode) && company.companyBasicConfig.bookingStrictMode == "OFF") {
            if (CommonUtils.isListEmpty(objDelivery.travels)) {
                Toast.makeText(context, R.string.apply_should_have_at_least_one_traffic_travel, Toast.LENGTH_SHORT).show()
                return ResultCodeResolver.CODES.getFailedCode()
            }
            // 遍历列表，判断是否至少有一个事件类型不等于 16，没有则提示
            if (objDelivery.travels.none { event -> event.type != Constant.AccountType.HOTEL }) {
                Toast.makeText(context, R.string.apply_should_have_at_least_one_traffic_travel, Toast.LENGTH_SHORT).show()
                return ResultCodeResolver.CODES.getFailedCode()
            }
        }
        return ResultCodeResolver.CODES.getOkCode()
    }
}
