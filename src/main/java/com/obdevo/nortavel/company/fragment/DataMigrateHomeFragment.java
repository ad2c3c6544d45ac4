/*
 * Shows the data-migration start screen; tapping the iv_data_migrate image swaps this fragment for
 * StepOneFragment in the layout_replace container, where the company, project and confirm steps
 * follow.
 */
package com.obdevo.nortavel.company.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;

public class DataMigrateHomeFragment extends BaseFragment {

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_data_migrate_home, container, false);

        //设置监听
        rootView.findViewById(R.id.iv_data_migrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // StepOneFragment and StepTwoFragment also replace into this same container id, so
                // each step takes the previous one's place.
                replaceFragment(new StepOneFragment(),R.id.layout_replace);
            }
        });

    }

}
