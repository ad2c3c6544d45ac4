/*
 * Hosts ToolkitFragment as a standalone screen: it swaps the fragment into layout_replace and sets
 * the toolkit title. Because this host is not MainReplaceActivity, the fragment hides its own app
 * bar.
 */
package com.obdevo.nortavel.toolkit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.toolkit.ToolkitFragment;

public class ToolkitActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        ToolkitFragment fragment = new ToolkitFragment();
        replace(fragment, R.id.layout_replace);

        setTitle(getString(R.string.label_toolkit), true);

    }
}
