/*
 * Abstract base for reimbursement configuration: subclasses must supply items grouped under string
 * keys from a Bundle and Context, while the result-code check from ResultCodeResolver is fixed to
 * the OK code.
 */
package com.obdevo.nortavel.reimburse.config;

import android.content.Context;
import android.os.Bundle;

import com.obdevo.nortavel.base.ResultCodeResolver;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ReimburseConfigProvider implements ResultCodeResolver {
    public abstract HashMap<String, ArrayList<String>> getGroupedItems(Bundle bundle, Context context);

    /**
     * Always returns the resolver's default code.
     */
    @Override
    public int resolveCode(Bundle bundle, Context context) {
        return ResultCodeResolver.CODES.getOkCode();

    }
}
