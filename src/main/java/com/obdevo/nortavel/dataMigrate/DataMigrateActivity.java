package com.obdevo.nortavel.dataMigrate;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.fragment.DataMigrateHomeFragment;

public class DataMigrateActivity extends BaseActivity{
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_fragment_activity);

        // The fragment fills the layout_replace container of simple_fragment_activity.
        replace(new DataMigrateHomeFragment(), R.id.layout_replace);

        // setElevation exists only from API 21, so API 21 itself is included and also
        // loses the toolbar shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }
    }
}
