/*
 * Builds a fresh view for each page in instantiateItem and removes it in destroyItem; the view
 * itself is the page key that isViewFromObject compares. setItems swaps the list and calls
 * notifyDataSetChanged, and a tap on any page goes to the listener if one is set.
 */
package com.obdevo.nortavel.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.banner.BannerItem;

import java.util.ArrayList;

/**
 * Company notices as one-line text pages in an endless pager; positions are folded back onto the
 * list by modulo.
 */
public class CompanyNoticeAdapter extends PagerAdapter {

    private ArrayList<BannerItem> notices;
    private Context context;
    private OnNoticeClickListener listener;

    public CompanyNoticeAdapter(Context context) {
        this.context = context;
    }

    public ArrayList<BannerItem> getNotices() {
        return notices;
    }

    public void setItems(ArrayList<BannerItem> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    public void setListener(OnNoticeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Returning zero for a null or empty list keeps instantiateItem from running, where the
        // modulo would divide by zero.
        return notices == null || notices.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 notices, position 7 gives 7 % 3 = 1 and shows notices.get(1). notice is final so
        // the click listener below reports this page's item.
        final BannerItem notice = notices.get(position % notices.size());
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner_fragment_main, container, false);
        // The shared banner layout is used as text only: the image is hidden and the text view is
        // shown.
        view.findViewById(R.id.iv_banner_fragment_main).setVisibility(View.GONE);
        TextView textView = (TextView) view.findViewById(R.id.tv_banner_fragment_main);
        textView.setVisibility(View.VISIBLE);
        textView.setText(notice.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoticeClick(notice);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnNoticeClickListener {
        void onNoticeClick(BannerItem item);
    }
}
