/*
 * Last onboarding page: its single button starts SplashActivity, clears the first-use flag in
 * preferences, and finishes the activity hosting the guide.
 */
package com.obdevo.nortavel.guide.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.guide.activity.SplashActivity;
import com.obdevo.nortavel.utils.PreferenceUtils;

public class GuideFinishFragment extends BaseFragment {
    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guide_finish, container, false);
        rootView.findViewById(R.id.btn_guide_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SplashActivity.class));
                // Clearing the first-use flag is the only step in this fragment that ends
                // onboarding; finish() then takes the guide's host activity off the back stack, so
                // Back from the splash screen does not return here.
                PreferenceUtils.getInstance(getActivity())
                        .setFirstUse(false);
                getActivity().finish();
            }
        });
    }
}
