/*
 * Builds one guide page in code rather than from a layout: an ImageView that fills its parent,
 * with a black background, showing the drawable whose resource id the caller passed under the
 * "Image" argument, stretched with FIT_XY.
 */
package com.obdevo.nortavel.guide.onboarding;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdevo.nortavel.base.BaseFragment;

public class GuideImageFragment extends BaseFragment {
    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The caller must attach an arguments Bundle holding an int under "Image". If no Bundle
        // was set, getArguments() returns null and reading it fails.
        rootView = new ImageView(getActivity());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(getResources().getColor(android.R.color.black));
        ((ImageView) rootView).setImageResource(getArguments().getInt("Image"));
        ((ImageView) rootView).setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
