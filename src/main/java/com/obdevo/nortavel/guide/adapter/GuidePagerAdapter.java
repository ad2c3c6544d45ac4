/*
 * Supplies the guide pager's pages: one GuideImageFragment per drawable id, passed under the
 * "Image" argument, followed by a GuideFinishFragment.
 */
package com.obdevo.nortavel.guide.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdevo.nortavel.guide.onboarding.GuideFinishFragment;
import com.obdevo.nortavel.guide.onboarding.GuideImageFragment;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {
    private int[] images;

    public GuidePagerAdapter(FragmentManager fm, int[] images) {
        super(fm);
        this.images = images;
    }

    @Override
    public int getCount() {
        // One extra page for the finish screen, so four images give five pages.
        return images.length + 1;
    }

    @Override
    public Fragment getItem(int position) {
        // Given getCount, only the last position falls past the images and gets the finish
        // fragment.
        if (position < images.length) {
            GuideImageFragment imageFragment = new GuideImageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("Image", images[position]);
            imageFragment.setArguments(bundle);
            return imageFragment;
        } else {
            return new GuideFinishFragment();
        }
    }
}
