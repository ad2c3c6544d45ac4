/*
 * Shows a list of cabin fares for one flight, one row per supplier offer, via a ListView-style
 * BaseAdapter. Whenever a list is supplied, by the constructor or setItems, it is first sorted in
 * place by final price plus service fee, and every entry equal to the cheapest total is flagged as
 * lowest. getCount caps the visible rows at five until setShowAll(true). getView fills a recycled
 * ViewHolder row and forwards taps on the refund/baggage-rules link to the registered position
 * listener.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.model.CabinEntity;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SupplierPlaneAdapter extends BaseAdapter {

    private Context context;
    private List<CabinEntity> items;
    /**
     * False by default, so getCount shows at most five rows; setShowAll(true) shows every item.
     */
    private boolean showAll;
    private OnPositionClickListener listener;

    /**
     * Caches the row's child views so that a recycled row skips repeated findViewById lookups;
     * getView stores it as the view's tag.
     */
    public static class ViewHolder {

        private ImageView recommendIcon;
        private TextView priceView;
        private TextView servicePriceView;
        private ImageView lowestIcon;
        private TextView sellerView;
        private TextView bookView;

        private TextView seatTypeView;
        private TextView seatCountView;
        private TextView withdrawDetailView;
        private TextView protocolPriceView;

        public ViewHolder(View view) {
            recommendIcon = (ImageView) view.findViewById(R.id.iv_supplier_recommend);

            priceView = (TextView) view.findViewById(R.id.tv_supplier_plane_price);
            servicePriceView = (TextView) view.findViewById(R.id.tv_supplier_plane_service_price);
            lowestIcon = (ImageView) view.findViewById(R.id.iv_supplier_plane_price_lowest);
            sellerView = (TextView) view.findViewById(R.id.tv_supplier_plane_price_seller);

            bookView = (TextView) view.findViewById(R.id.tv_supplier_plane_price_book);

            seatTypeView = (TextView) view.findViewById(R.id.tv_supplier_plane_seat_type);
            seatCountView = (TextView) view.findViewById(R.id.tv_supplier_plane_seat_count);

            withdrawDetailView = (TextView) view.findViewById(R.id.tv_supplier_plane_withdraw_detail);
            protocolPriceView = (TextView) view.findViewById(R.id.tv_supplier_plane_protocol_price);
        }
    }

    /**
     * Receives the adapter position of the row whose rules link was tapped; getEntry(position)
     * turns it back into the CabinEntity.
     */
    public interface OnPositionClickListener {
        void onClick(int i);
    }

    /**
     * The caller's list is sorted and flagged in place and then kept by reference, so later
     * changes to that list, including clearItems, affect both sides.
     */
    public SupplierPlaneAdapter(Context context, List<CabinEntity> data) {
        this.context = context;
        sortAndMarkLowest(data);
        this.items = data;
    }

    /**
     * 排序并标记最低价
     */
    private void sortAndMarkLowest(List<CabinEntity> data) {
        // This guard is needed because data.get(0) below would fail on an empty list.
        if (CommonUtils.INSTANCE.isListEmpty(data))
            return;

        Collections.sort(data, new Comparator<CabinEntity>() {

            @Override
            public int compare(CabinEntity left, CabinEntity right) {
                // Sort key is final price plus service fee, with empty strings counting as 0; e.g.
                // 800 + 50 = 850 sorts after 830 + 0 = 830.
                float leftPrice = (TextUtils.isEmpty(left.getFinallyPrice()) ? 0 : Float.parseFloat(left.getFinallyPrice())) + (TextUtils.isEmpty(left.getServiceAmount()) ? 0 : Float.parseFloat(left.getServiceAmount()));
                float rightPrice = (TextUtils.isEmpty(right.getFinallyPrice()) ? 0 : Float.parseFloat(right.getFinallyPrice())) + (TextUtils.isEmpty(right.getServiceAmount()) ? 0 : Float.parseFloat(right.getServiceAmount()));
                return leftPrice == rightPrice ? 0 : leftPrice < rightPrice ? -1 : 1;
            }
        });

        // After the ascending sort the first entry holds the smallest total.
        CabinEntity lowest = data.get(0);
        float theLowest = (TextUtils.isEmpty(lowest.getFinallyPrice()) ? 0 : Float.parseFloat(lowest.getFinallyPrice())) + (TextUtils.isEmpty(lowest.getServiceAmount()) ? 0 : Float.parseFloat(lowest.getServiceAmount()));

        // Float equality means every entry tied with the minimum total is flagged, so several rows
        // can show the lowest-price marks.
        for (CabinEntity entity : data) {
            if (theLowest == ((TextUtils.isEmpty(entity.getFinallyPrice()) ? 0 : Float.parseFloat(entity.getFinallyPrice())) + (TextUtils.isEmpty(entity.getServiceAmount()) ? 0 : Float.parseFloat(entity.getServiceAmount()))))
                entity.setLowest(true);
        }
    }

    public CabinEntity getEntry(int position) {
        return items.get(position);
    }

    public List<CabinEntity> getItems() {
        return items;
    }

    public void setOnPositionClickListener(OnPositionClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<CabinEntity> items) {
        /**
         * 数据需要重新排序并打最低价标记
         */
        sortAndMarkLowest(items);
        // Stored only after sorting, so getView always sees the flagged, price-ordered list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list object itself rather than replacing it.
     */
    public void clearItems() {
        if (items != null)
            items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (CommonUtils.INSTANCE.isListEmpty(items))
            return 0;
        // With showAll off, eight items give a count of 5 and three items give 3.
        int size = items.size();
        //默认展示5条
        return showAll || size <= 5 ? size : 5;
    }

    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_supplier_plane_list, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Position is always below getCount, so the five-row cap never indexes past items.
        CabinEntity data = items.get(position);
        // Both marks are set in each branch because recycled rows keep whatever visibility a
        // previous entry left.
        if (data.isLowest()) {
            viewHolder.recommendIcon.setVisibility(View.VISIBLE);
            viewHolder.lowestIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recommendIcon.setVisibility(View.INVISIBLE);
            viewHolder.lowestIcon.setVisibility(View.GONE);
        }

        SpannableStringBuilder priceSpan = new SpannableStringBuilder("￥");
        // The final price is cut to an integer by the cast, so "1234.8" shows as ￥1234.
        priceSpan.append(String.format("%d", (int) (TextUtils.isEmpty(data.getFinallyPrice()) ? 0 : Float.parseFloat(data.getFinallyPrice()))));
        //￥缩小
        priceSpan.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour span covers the whole price including the ￥, and the bold span starts at
        // index 1 so only the digits are bold.
        int color = context.getResources().getColor(R.color.flight_price_color);
        priceSpan.setSpan(new ForegroundColorSpan(color), 0, priceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSpan.setSpan(new StyleSpan(Typeface.BOLD), 1, priceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //+号缩小，作为服务费连接符
        if (TextUtils.isEmpty(data.getServiceAmount()) || data.getServiceAmount().startsWith("0.0")) {
            /**
             * 没有服务费
             */
            viewHolder.servicePriceView.setVisibility(View.GONE);

            viewHolder.priceView.setText(priceSpan);
        } else {
            // The appended "+" is shrunk to half size by the span over its last character, and the
            // fee itself goes into the separate servicePriceView.
            priceSpan.append("+");
            priceSpan.setSpan(new RelativeSizeSpan(0.5f), priceSpan.length() - 1, priceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.priceView.setText(priceSpan);

            viewHolder.servicePriceView.setVisibility(View.VISIBLE);
            // The fee is shown with two decimals, e.g. "15" becomes ￥15.00.
            viewHolder.servicePriceView.setText("￥" + String.format("%.2f", Double.parseDouble(data.getServiceAmount())));
        }

        viewHolder.sellerView.setText(data.getSupplierName());

        /**
         * 折扣展示处理
         */
        int rate = !TextUtils.isEmpty(data.getDiscount()) ? Integer.parseInt(data.getDiscount()) : 0;
        // A discount of 100 is full fare, one below 100 is shown in tenths, e.g. 85 gives 8.5折,
        // and one above 100 is a multiple, e.g. 150 gives 1.5倍.
        if (100 == rate)
            viewHolder.seatTypeView.setText(data.getCabinGrade() + "全价");
        else if (100 > rate)
            viewHolder.seatTypeView.setText(data.getCabinGrade() + (Double.parseDouble(data.getDiscount()) / 10.0) + "折");
        else
            viewHolder.seatTypeView.setText(data.getCabinGrade() + (Double.parseDouble(data.getDiscount()) / 100.0) + "倍");

        // Seat counts containing ">9" are hidden; any other value, including an empty one, is
        // shown with the 张 suffix.
        if (!TextUtils.isEmpty(data.getSeating())
                && data.getSeating().contains(">9"))
            viewHolder.seatCountView.setVisibility(View.GONE);
        else {
            viewHolder.seatCountView.setText(data.getSeating() + "张");
            viewHolder.seatCountView.setVisibility(View.VISIBLE);
        }

        // The special flag text is shown as is; an empty flag hides the label so recycled rows
        // don't keep an old one.
        if (!TextUtils.isEmpty(data.getSpecialFlag())) {
            viewHolder.protocolPriceView.setVisibility(View.VISIBLE);
            viewHolder.protocolPriceView.setText(data.getSpecialFlag());
        } else
            viewHolder.protocolPriceView.setVisibility(View.GONE);

        /**
         * 退改签 免费行李额详情
         */
        viewHolder.withdrawDetailView.setText("退改&免费行李额规定 >");
        // The click handler is attached only if a listener was set before this row was bound, and
        // it reports the position captured when the row was filled.
        if (null != listener)
            viewHolder.withdrawDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(position);
                }
            });

        return view;
    }
}
