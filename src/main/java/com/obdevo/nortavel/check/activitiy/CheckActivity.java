/*
 * Screen that shows the approval list: it loads its layout, exposes the title bar's batch-approval
 * checkbox as a public field, and puts a CheckFragment into the replace container.
 */
package com.obdevo.nortavel.check.activitiy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CheckBox;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.check.CheckFragment;

/**
 * 审批管理：承载CheckFragment，标题栏中有批量审批的选择框
 */
public class CheckActivity extends BaseActivity {

    public CheckBox batchCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        setTitle("", true);
        customTitle.setVisibility(android.view.View.VISIBLE);
        batchCheckBox = (CheckBox) findViewById(R.id.cb_check_batch);
        CheckFragment fragment = new CheckFragment();
        // The fragment receives the activity's intent extras unchanged as its arguments.
        fragment.setArguments(getIntent().getExtras());
        replace(fragment, R.id.layout_replace);
    }
}
