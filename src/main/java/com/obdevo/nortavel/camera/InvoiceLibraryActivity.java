package com.obdevo.nortavel.camera;

import android.os.Bundle;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;

/**
 * 发票库页面
 */

public class InvoiceLibraryActivity extends BaseActivity {
    /**
     * The fragment goes into R.id.layout_replace, which exists only after setContentView, so that
     * call must come first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_library);

        replace(new AccountListFragment(), R.id.layout_replace);
        setTitle(getString(R.string.label_invoice_library), true);
    }
}
