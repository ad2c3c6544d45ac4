/*
 * Turns each Flight into one row of a flight results list. bindPlaneItem fills the row in a fixed
 * series of steps: the lowest-price tag, the departure time, and a direct-or-stopover indicator.
 * It then fills the arrival time with a next-day label, a styled price, the airports with
 * terminals, the cabin and seats left, the airline logo loaded by Glide, and a one-line tip.
 * Several fields treat the literal text "null" the same as an empty value. Every branch sets
 * visibility both ways because row views are recycled.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.GsonBuilder;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.model.Flight;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaneListAdapter extends BaseRecyclerAdapter<Flight, RecyclerView.ViewHolder> {

    private GsonBuilder gsonBuilder;

    public PlaneListAdapter(Context context, ArrayList<Flight> planeList) {
        super(context, planeList, true, false);
        gsonBuilder = new GsonBuilder();
    }

    public PlaneListViewHolder createPlaneHolder(ViewGroup parent, int viewType) {
        return new PlaneListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_plane_list, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position, Flight data) {
        bindPlaneItem((PlaneListViewHolder) holder, position, data);
    }

    protected void bindPlaneItem(final PlaneListViewHolder holder, final int position, final Flight planeItem) {
        // The tag appears only when a price exists and the flight is flagged lowest. INVISIBLE
        // keeps its space, so the row layout does not shift.
        if (TextUtils.isEmpty(planeItem.getPriceFare()) || !planeItem.isLowestPrice()) {
            holder.lowestPriceView.setVisibility(View.INVISIBLE);
        } else {
            holder.lowestPriceView.setVisibility(View.VISIBLE);
        }
        holder.startTimeView.setText(DateUtils.getPlaneHour(planeItem.getTakeOffTime()));
        // An empty or "0" stop count means a direct flight: the plain path logo shows and the stop
        // name and second divider are removed.
        if (TextUtils.isEmpty(planeItem.getStops()) || "0".equals(planeItem.getStops())) {
            holder.logoView.setVisibility(View.VISIBLE);
            holder.airportView.setVisibility(View.GONE);
            holder.secondDividerView.setVisibility(View.GONE);
        } else {
            holder.logoView.setVisibility(View.GONE);
            holder.airportView.setVisibility(View.VISIBLE);
            holder.secondDividerView.setVisibility(View.VISIBLE);
            List<Flight.FlightStop> stopDesc = planeItem.getStopDesc();
            // Only the first stop is named. A name that is empty or the text "null" falls back to
            // the bare stopover word, and otherwise it is joined with a middle dot.
            if (!CommonUtils.INSTANCE.isListEmpty(stopDesc)) {
                if (stopDesc.size() > 0) {
                    Flight.FlightStop flightStop = stopDesc.get(0);
                    if ("null".equals(flightStop.getName()) || TextUtils.isEmpty(flightStop.getName()) || flightStop.getName().length() <= 0) {
                        holder.airportView.setText("经停");
                    } else {
                        holder.airportView.setText("经停·" + flightStop.getName());
                    }
                }
            }
        }
        // Both times are compared as calendar days after parsing with the same pattern. A landing
        // on a later day shows the arrival label; a same-day landing hides it but keeps its space.
        if (!DateUtils.sameDay(DateUtils.getCustomTime(planeItem.getTakeOffTime(), "yyyy-MM-dd HH:mm"), DateUtils.getCustomTime(planeItem.getLandingTime(), "yyyy-MM-dd HH:mm"))) {
            String travelHour = DateUtils.getTravelHour(planeItem.getLandingTime());
            SpannableString ss = new SpannableString(travelHour);
            ss.setSpan(new ForegroundColorSpan(Color.GRAY), travelHour.trim().length(), ss.toString().trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.endTimeView.setText(ss);
            holder.endTimeLabel.setVisibility(View.VISIBLE);
        } else {
            holder.endTimeView.setText(DateUtils.getTravelHour(planeItem.getLandingTime()));
            holder.endTimeLabel.setVisibility(View.INVISIBLE);
        }
        // The yen sign is shrunk to 70% and coloured like the price, so the three pieces read as
        // one price.
        SpannableString flightSymbol = new SpannableString("\uffe5");
        flightSymbol.setSpan(new RelativeSizeSpan(0.7f), 0, flightSymbol.toString().trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int flightPriceColor = context.getResources().getColor(R.color.flight_price_color);
        flightSymbol.setSpan(new ForegroundColorSpan(flightPriceColor), 0, flightSymbol.toString().trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The price must parse as a float, and empty or null input shows as 0. The fraction is
        // truncated, so 1234.9 shows as "1234".
        float flightPrice = TextUtils.isEmpty(planeItem.getPriceFare()) ? 0f : Float.parseFloat(planeItem.getPriceFare());
        SpannableString flightPriceText = new SpannableString(String.format("%d", (int) flightPrice));
        flightPriceText.setSpan(new StyleSpan(Typeface.BOLD), 0, flightPriceText.toString().trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        flightPriceText.setSpan(new ForegroundColorSpan(flightPriceColor), 0, flightPriceText.toString().trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int flightDescColor = context.getResources().getColor(R.color.traveller_en_surname);
        SpannableString flightPriceDesc = new SpannableString("起");
        // The suffix gets the surname colour and 70% size. TextUtils.concat below keeps each
        // piece's spans in the combined text.
        flightPriceDesc.setSpan(new ForegroundColorSpan(flightDescColor), 0, flightPriceDesc.toString().trim().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        flightPriceDesc.setSpan(new RelativeSizeSpan(0.7f), 0, flightPriceDesc.toString().trim().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.priceView.setText(TextUtils.concat(flightSymbol, flightPriceText, flightPriceDesc));
        // Terminals are appended with no separator, so a port name followed by "T2" shows as the
        // name with "T2" directly after it. An empty terminal or the text "null" shows the port
        // name alone.
        if (TextUtils.isEmpty(planeItem.getTakeOffTerminal()) || "null".equals(planeItem.getTakeOffTerminal())) {
            holder.startPlaceView.setText(planeItem.getTakeOffPortname());
        } else {
            holder.startPlaceView.setText(planeItem.getTakeOffPortname() + planeItem.getTakeOffTerminal());
        }
        if (CommonUtils.INSTANCE.isTextEmpty(planeItem.getToTerminal()) || "null".equals(planeItem.getToTerminal())) {
            holder.endPlaceView.setText(planeItem.getLandingPortName());
        } else {
            holder.endPlaceView.setText(planeItem.getLandingPortName() + planeItem.getToTerminal());
        }
        // 座位等级
        holder.seatTypeView.setText(planeItem.getCabinName());
        // 剩余座位
        if (!planeItem.getSeating().contains(">9")) {
            holder.seatRestView.setVisibility(View.VISIBLE);
            holder.seatRestView.setText(planeItem.getSeating() + "张");
        } else {
            holder.seatRestView.setVisibility(View.GONE);
        }
        // 航空公司logo
        Glide.with(context).load(planeItem.getFlightImg()).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(holder.companyLogoView);
        // 航班机型Tip
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Without an airline name only the flight number is shown. The segments are joined with "
        // |  ", and a missing meal value reads as no meals.
        ssb.append(TextUtils.isEmpty(planeItem.getAirlineName()) ? planeItem.getFlightNum() : planeItem.getAirlineName() + planeItem.getFlightNum());
        ssb.append("  |  ");
        ssb.append(planeItem.getPlaneType() + planeItem.getPlaneSize());
        ssb.append("  |  ");
        ssb.append(TextUtils.isEmpty(planeItem.getMeal()) ? "无餐饮" : "有餐饮");
        int tipDefaultColor = context.getResources().getColor(R.color.plane_list_item_tv_color);
        // With a non-empty flag, "Y".contains(flag) is true only for exactly "Y". Other flights
        // colour the whole tip with the default colour.
        if (TextUtils.isEmpty(planeItem.getShareFlag()) || !"Y".contains(planeItem.getShareFlag())) { //共享标识
            ssb.setSpan(new ForegroundColorSpan(tipDefaultColor), 0, ssb.toString().trim().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            ssb.append("  |  ");
            ssb.append("共享");
            // With the share word appended, the last two characters are that word. The default
            // colour stops two characters before the end, and the special colour covers those two,
            // so only the share marker stands out.
            int end = ssb.toString().trim().length();
            ssb.setSpan(new ForegroundColorSpan(tipDefaultColor), 0, ssb.toString().trim().length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int tipSpecialColor = context.getResources().getColor(R.color.flight_price_color);
            ssb.setSpan(new ForegroundColorSpan(tipSpecialColor), end - 2, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        holder.tipView.setText(ssb);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlaneHolder(parent, viewType);
    }

    public static class PlaneListViewHolder extends RecyclerView.ViewHolder {

        private TextView lowestPriceView;
        private TextView startTimeView;
        private TextView endTimeView;
        private TextView endTimeLabel;
        private ImageView logoView;
        private TextView airportView;
        private ImageView secondDividerView;
        private TextView priceView;
        private TextView startPlaceView;
        private TextView endPlaceView;
        private TextView seatTypeView;
        private TextView seatRestView;
        private ImageView companyLogoView;
        private TextView tipView;
        private View firstDividerView;

        public PlaneListViewHolder(View itemView) {
            super(itemView);
            lowestPriceView = (TextView) itemView.findViewById(R.id.tv_plane_price_lowest);
            startTimeView = (TextView) itemView.findViewById(R.id.tv_plane_start_time);
            endTimeView = (TextView) itemView.findViewById(R.id.tv_plane_end_time);
            endTimeLabel = (TextView) itemView.findViewById(R.id.tv_plane_end_time_lable);
            logoView = (ImageView) itemView.findViewById(R.id.iv_plane_path_logo);
            airportView = (TextView) itemView.findViewById(R.id.iv_plane_path_airport);
            secondDividerView = (ImageView) itemView.findViewById(R.id.iv_plane_path_divider2);
            priceView = (TextView) itemView.findViewById(R.id.tv_plane_price);
            startPlaceView = (TextView) itemView.findViewById(R.id.tv_plane_start_place);
            endPlaceView = (TextView) itemView.findViewById(R.id.tv_plane_end_place);
            seatTypeView = (TextView) itemView.findViewById(R.id.tv_plane_seat_type);
            seatRestView = (TextView) itemView.findViewById(R.id.tv_plane_seat_rest);
            companyLogoView = (ImageView) itemView.findViewById(R.id.iv_plane_company);
            tipView = (TextView) itemView.findViewById(R.id.tv_plane_tip);
            firstDividerView = itemView.findViewById(R.id.tv_plane_path_divider1);
            // Forces this one view to draw in software instead of on the hardware-accelerated
            // path.
            firstDividerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

}
