/*
 * Checks an Account against two rules in order and returns the fail code for the first rule it
 * breaks, or the ok code if it breaks none. resolveCode is the ResultCodeResolver entry point: it
 * reads the account from a Bundle and runs the checks with no toasts and no policy. Callers that
 * want user feedback or a policy limit call validate directly.
 */
package com.obdevo.nortavel.account.validator

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.obdevo.nortavel.account.model.Account
import com.obdevo.nortavel.base.ResultCodeResolver
import com.obdevo.nortavel.company.policy.AccountsPolicy
import com.obdevo.nortavel.utils.AccountUtils
import com.obdevo.nortavel.utils.CommonUtils

abstract class AccountValidator : ResultCodeResolver {

    override fun resolveCode(bundle: Bundle, context: Context): Int {
        // The Bundle must hold an Account under "delivery_entity", or this cast throws. The null
        // policy is handed on unchanged to the allowance check.
        return validate(bundle.getSerializable("delivery_entity") as Account, context, false, null)
    }

    open fun validate(account: Account, context: Context, showToast: Boolean, policy: AccountsPolicy?): Int {
        //公司支付需要选择收款单位
        if (account.isCorpAccounts && CommonUtils.isTextEmpty(account.packageId)) {
            // Toasts are shown only when the caller asks for them, so the silent resolveCode path
            // returns just the code.
            if (showToast) Toast.makeText(context, "公司支付必须填写收款单位", Toast.LENGTH_SHORT).show()
            return ResultCodeResolver.CODES.failedCode
        }

        //补助超过标准
        if (AccountUtils.isAllowance(account.accountsType) && AccountUtils.isExceed(policy, account)) {
            if (showToast) Toast.makeText(context, "补助金额不能超过补助标准", Toast.LENGTH_SHORT).show()
            return ResultCodeResolver.CODES.failedCode
        }

        return ResultCodeResolver.CODES.okCode
    }
}
