/*
 * Adds a day-span limit for allowance accounts on top of the parent validator's checks. The limit
 * applies only when the account's company id matches the fixed id and the subsidy-mode check
 * passes. In that case a longer span fails early; otherwise the parent decides.
 */
package com.obdevo.nortavel.account.validator;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.base.ResultCodeResolver;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

/**
 * Allowance accounts of company 20010 may span at most 31 days while the company's
 * subsidy mode is BEFORE_TODAY (or the company has no basic config).
 */
public final class AccountPresenterImpl extends AccountValidator {

    @Override
    public int validate(Account account, Context context, boolean alert, AccountsPolicy policy) {
        // Non-allowance accounts and a null policy skip straight to the parent check.
        if (AccountUtils.INSTANCE.isAllowance(account.getAccountsType()) && policy != null) {

            // Dates are held as numeric strings, and a non-numeric one makes parseLong throw
            // NumberFormatException.
            long startDate = Long.parseLong(account.getAccountsStartData());
            long endDate = Long.parseLong(account.getAccountsEndData());

            int day = DateUtils.getCalendarDay(startDate, endDate);

            boolean carryBackFlag = !TextUtils.isEmpty(account.getCompanyId()) && "20010".equals(account.getCompanyId());
            boolean monthFlag = true;
            if (!TextUtils.isEmpty(account.getCompanyId()) && AccountUtils.INSTANCE.isAllowance(account.getAccountsType())) {
                Company c = PreferenceUtils.getInstance(context).getCompany(account.getCompanyId());
                if (null != c.getCompanyBasicConfig()) {
                    String subsidyMode = c.getCompanyBasicConfig().getSubsidyMode();
                    monthFlag = "BEFORE_TODAY".equals(subsidyMode);
                }
            }

            if (carryBackFlag && monthFlag) {
                // A span of 31 days passes and 32 fails; with alert false the failure is returned
                // without a toast.
                if (day > 31) {
                    if (alert) {
                        Toast.makeText(context, "补贴不能提报31天以上", Toast.LENGTH_SHORT).show();
                    }
                    return ResultCodeResolver.CODES.getFailedCode();
                }
            }
        }

        // Passing accounts still face every parent check, so this override can only add failures.
        return super.validate(account, context, alert, policy);
    }

}
