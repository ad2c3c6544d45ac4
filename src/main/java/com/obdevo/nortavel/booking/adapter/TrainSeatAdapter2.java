/*
 * Lists the seat classes of one train for a ListView, each row with the seat name, a ticket-count
 * label, a price and a booking button that is enabled only when tickets remain. setSeats swaps the
 * whole list and refreshes; getSeat and getCount treat a null or empty list as having no seats.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.model.TrainInfo.TrainSeat;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.List;

/**
 *
 * 火车票 座位列表适配器
 */
public class TrainSeatAdapter2 extends BaseAdapter{
    private Context context;
    private List<TrainSeat> seats;
    private int greyColor;
    private int priceColor;

    public TrainSeatAdapter2(Context context, List<TrainSeat> seats) {
        this.context = context;
        this.seats = seats;
        greyColor = context.getResources().getColor(R.color.light_grey_color);
        priceColor = context.getResources().getColor(R.color.flight_price_color);
    }


    /**
     * Returns null for a null or empty list; otherwise the position must be in range, as it goes
     * straight to List.get.
     */
    public TrainSeat getSeat(int position) {
        if (!CommonUtils.INSTANCE.isListEmpty(seats)) {
            return seats.get(position);
        }
        return null;
    }

    /**
     * Replaces the list reference and asks the ListView to rebind every row.
     */
    public void setSeats(List<TrainSeat> seats) {
        this.seats = seats;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CommonUtils.INSTANCE.isListEmpty(seats) ? 0 : seats.size();
    }

    @Override
    public Object getItem(int position) {
        return getSeat(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SeatViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_train_seat_list, parent, false);
            holder = new SeatViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (SeatViewHolder) convertView.getTag();
        }
        // getView is only asked for positions below getCount, so the list is non-empty here.
        TrainSeat trainSeat = seats.get(position);
        holder.nameView.setText(trainSeat.getSeatName());
        //座位数量
        if (TextUtils.isEmpty(trainSeat.getSeatNum()) || trainSeat.getSeatNum().contains(
                "未开放预售") || Integer.parseInt(trainSeat.getSeatNum()) == 0) {
            //无票
            SpannableString countText = new SpannableString("\u65e0\u7968");
            // Reached when the count is empty, contains the not-yet-on-sale marker text, or parses
            // to zero; the checks run in that order so empty or marker text is caught before
            // Integer.parseInt sees it. The whole label is greyed and booking is disabled.
            countText.setSpan(new ForegroundColorSpan(greyColor), 0, countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.countView.setText(countText);
            holder.bookButton.setEnabled(false);
        }else {
            // 99 or more shows a plain availability label; fewer shows the exact count in the
            // price colour, so a count of 12 gives a coloured label built around 12.
            if (Integer.parseInt(trainSeat.getSeatNum()) >= 99) {
                holder.countView.setText("有票");
            }else {
                SpannableString countText = new SpannableString("仅剩"+Integer.parseInt(trainSeat.getSeatNum())+"张");
                countText.setSpan(new ForegroundColorSpan(priceColor), 0, countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.countView.setText(countText);
            }
            // Re-enabled in every branch with tickets, since a recycled row may have been disabled
            // by a sold-out seat.
            holder.bookButton.setEnabled(true);
        }
        SpannableString priceText = new SpannableString("￥"+trainSeat.getPrice());
        // Only the first character, the currency sign, is drawn at half size; for a price of 350
        // just the sign before 350 shrinks.
        priceText.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.priceView.setText(priceText);
        return convertView;
    }


     public static class SeatViewHolder {
        public TextView nameView;
        public TextView countView;
        public TextView priceView;
        public TextView bookButton;
         public SeatViewHolder(View v) {
             nameView = (TextView) v.findViewById(R.id.tv_train_seat_name);
             countView = (TextView) v.findViewById(R.id.tv_train_seat_count);
             priceView = (TextView) v.findViewById(R.id.tv_train_seat_price);
             bookButton = (TextView) v.findViewById(R.id.tv_seat_book);
             nameView.setText("");
             countView.setText("");
             priceView.setText("");
         }
    }

}
