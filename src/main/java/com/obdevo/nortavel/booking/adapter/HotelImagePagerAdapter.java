/*
 * Supplies the pages of the room photo gallery: each page is a new ImageView that Glide fills from
 * an image's big-picture URL. Positions wrap onto the image list so the pager seems endless, and
 * destroyed pages are removed from the container.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obdevo.nortavel.booking.model.HotelImage;

import java.util.List;

public class HotelImagePagerAdapter extends PagerAdapter {
    private List<HotelImage> images;
    private Context context;

    public HotelImagePagerAdapter(List<HotelImage> images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so instantiateItem is never asked for a page and
        // its modulo never divides by zero.
        if (images == null || images.isEmpty()) return 0;
        return Integer.MAX_VALUE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position wraps onto the list: position 7 with 3 images loads the image at index 1.
        String url = images.get(position % images.size()).getBigPicUrl();
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(url).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
