/*
 * Feeds a ViewPager with banner pages that appear to loop without end: getCount reports
 * Integer.MAX_VALUE whenever there is at least one banner, and instantiateItem maps each position
 * back onto the list with a modulo. Each page is inflated from one layout holding both an image
 * and a text view, and the item's type decides which one is shown and how it is filled. Taps on a
 * page go to the BannerClickListener set through setBannerClickListener, if one is set. With no
 * banners the count is 0, so the pager never asks for a page.
 */
package com.obdevo.nortavel.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.banner.BannerItem;

import java.util.ArrayList;

/**
 * Banner的Adapter
 */
public class BannerAdapter extends PagerAdapter {

    /**
     * Stays null until setBanners is called; getBannerCount treats null as zero.
     */
    private ArrayList<BannerItem> banners;
    private Context context;
    private BannerClickListener bannerClickListener;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public int getBannerCount() {
        return banners == null ? 0 : banners.size();
    }

    public void setBannerClickListener(BannerClickListener listener) {
        bannerClickListener = listener;
    }

    public void setBanners(ArrayList<BannerItem> banners) {
        this.banners = banners;
        // This makes the pager ask for getCount again, so pages appear or vanish as the list turns
        // non-empty or empty.
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // 返回极大值，配合取模实现循环滚动
    @Override
    public int getCount() {
        return getBannerCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This wraps the very large pager position onto the list. For example, with 3 banners,
        // position 7 becomes 7 % 3 = 1.
        position = position % getBannerCount();
        final BannerItem banner = banners.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner_fragment_main, container, false);
        ImageView ivBanner = (ImageView) view.findViewById(R.id.iv_banner_fragment_main);
        // Both views start hidden, so only the one that matches the type is shown. A page with any
        // other type shows neither.
        ivBanner.setVisibility(View.GONE);
        TextView tvBanner = (TextView) view.findViewById(R.id.tv_banner_fragment_main);
        tvBanner.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerClickListener != null) {
                    bannerClickListener.onBannerClick(banner);
                }
            }
        });
        String type = banner.getType();
        if ("text".equals(type)) {
            tvBanner.setVisibility(View.VISIBLE);
            tvBanner.setText(banner.getContent());
        } else if ("image".equals(type)) {
            // The bundled drawable is used only when both the image and the url are empty.
            // Otherwise Glide loads getImage().
            ivBanner.setVisibility(View.VISIBLE);
            (TextUtils.isEmpty(banner.getImage()) && TextUtils.isEmpty(banner.getUrl())
                    ? Glide.with(context).load(Integer.valueOf(R.drawable.ic_fragment_main_banner))
                    : Glide.with(context).load(banner.getImage())).into(ivBanner);
        } else if ("order".equals(type)) {
            tvBanner.setVisibility(View.VISIBLE);
            tvBanner.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
            tvBanner.setText(banner.getContent());
        }
        // The view is added here and returned as the page key; destroyItem removes that same view.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is enough to match a page to
        // its key.
        return view == object;
    }

    public interface BannerClickListener {
        void onBannerClick(BannerItem item);
    }
}
