/*
 * Only sets activity_use_travellers as its content view and adds no behaviour of its own beyond
 * BaseActivity.
 */
package com.obdevo.nortavel.traveller.activity;

import android.os.Bundle;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;

public class UseTravellersFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_travellers);
    }
}
