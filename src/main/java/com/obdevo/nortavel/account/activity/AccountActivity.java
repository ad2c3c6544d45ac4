/*
 * Hosts the account list screen by inflating the shared single-fragment layout, placing an
 * AccountListFragment2 in its replace container, and setting the account title with the flag true.
 */
package com.obdevo.nortavel.account.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.edit.AccountListFragment2;
import com.obdevo.nortavel.base.BaseActivity;

public class AccountActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        replace(new AccountListFragment2(), R.id.layout_replace);
        setTitle(getString(R.string.label_account), true);
    }
}
