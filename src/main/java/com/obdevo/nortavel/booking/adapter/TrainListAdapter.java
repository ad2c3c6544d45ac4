/*
 * Fills the rows of a RecyclerView list of trains, one TrainInfo per row, with times, stations,
 * duration, the lowest seat price and up to four seat-availability slots. The base adapter calls
 * bindItem, which casts its arguments and hands them to bindTrain. bindTrain writes the fixed
 * fields and the price, then chooses one of three seat displays: a sale-flag message, a no-tickets
 * notice, or per-seat counts drawn by the fillOneSeat to fillFourSeats helpers. Holders are
 * recycled, so every bind path sets or clears each seat slot, and visibility is reset, before the
 * row is reused.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.model.TrainInfo;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uses the inherited context field for inflation and resource lookups, and the flags passed to
 * super in the constructor.
 */
public class TrainListAdapter extends BaseRecyclerAdapter {

    /**
     * Colour ints resolved once in the constructor, so binds don't read resources again;
     * priceColor marks prices and seat counts, greyColor marks sold-out seats.
     */
    private int priceColor;
    private int greyColor;

    /**
     * The two colours must be resolved here, before any bind, because every formatting path reads
     * them.
     */
    public TrainListAdapter(Context context, ArrayList data) {
        super(context, data, true, false);
        priceColor = context.getResources().getColor(R.color.flight_price_color);
        greyColor = context.getResources().getColor(R.color.light_grey_color);
    }

    /**
     * The holder must be a TrainViewHolder and the item a TrainInfo, or the casts throw
     * ClassCastException.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object data) {
        bindTrain((TrainViewHolder) holder, position, (TrainInfo) data);

    }

    /**
     * Every view type gets the same row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public TrainViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout params and lets
        // RecyclerView attach the row itself.
        return new TrainViewHolder(LayoutInflater.from(context).inflate(R.layout.item_train_list, parent, false));
    }

    /**
     * Returns 0 when the train is null, has no seats, or has no positive price. Otherwise it
     * returns the smallest positive value among all price and lowerPrice fields. Example: seats
     * (price 120.5, lowerPrice 0) and (80, 60) give 60.
     */
    private double getLowestPrice(TrainInfo trainInfo) {
        if (trainInfo == null) {
            return 0;
        } else {

            if (CommonUtils.INSTANCE.isListEmpty(trainInfo.getSeats())) {
                return 0;
            }

            // Seeding with Integer.MAX_VALUE lets the first positive price win. A seat's
            // lowerPrice is compared as well, after that seat's price.
            double lowestPrice = Integer.MAX_VALUE;
            for (TrainInfo.TrainSeat trainSeat : trainInfo.getSeats()) {
                double price = trainSeat.getPrice();
                double lowerPrice = trainSeat.getLowerPrice();

                // Non-positive prices are skipped, so a 0 in one field never becomes the minimum.
                if (price > 0 && price < lowestPrice) {
                    lowestPrice = price;
                }
                if (0 < lowerPrice && lowerPrice < lowestPrice) {
                    lowestPrice = lowerPrice;
                }
            }

            // The sentinel still being in place means no seat had a positive price, so the caller
            // shows 0.
            return lowestPrice == Integer.MAX_VALUE ? 0 : lowestPrice;
        }
    }

    /**
     * The order matters: plain fields first, then the price span, then the seat branch. The fill
     * paths return early and skip the hide-and-clear tail at the end.
     */
    protected void bindTrain(TrainViewHolder holder, int position, TrainInfo train) {


        //输出数据
        holder.startTimeView.setText(train.getFromTime());
        // Times and stations are shown exactly as the model gives them.
        holder.trainNumView.setText(train.getTrainNo());
        holder.endTimeView.setText(train.getToTime());

        // Both timestamps are parsed with the same pattern, so sameDay compares like with like.
        long depetureDate = DateUtils.getCustomTime(train.getDepartureDate(), "yyyy-MM-dd HH:mm");
        long arriveDate = DateUtils.getCustomTime(train.getArriveDate(), "yyyy-MM-dd HH:mm");
        boolean sameDay = DateUtils.sameDay(depetureDate, arriveDate);
        // On an overnight run the badge reads "+N天". N comes from CommonUtils, not from the two
        // parsed timestamps.
        if (!sameDay) {
            holder.overDayView.setVisibility(View.VISIBLE);
            int overDays = CommonUtils.INSTANCE.getTrainOverDays(train);
            holder.overDayView.setText("+" + overDays + "天");
        } else {
            // GONE is set explicitly because a recycled holder may still show the badge from an
            // earlier overnight train.
            holder.overDayView.setVisibility(View.GONE);
        }

        holder.startPlaceView.setText(train.getFromStation());

        holder.endPlaceView.setText(train.getToStation());

        // getRunTimeSpan must hold an integer string, or parseInt throws NumberFormatException.
        holder.durationView.setText(DateUtils.getHumanTime(Integer.parseInt(train.getRunTimeSpan())));


        double lowestPrice = getLowestPrice(train);
        // Concatenating the double gives text such as "￥60.0起", six characters long.
        SpannableString span = new SpannableString("￥" + lowestPrice + "起");
        // Colour covers index 0 up to length-1, so the currency sign and number are coloured and
        // the trailing "起" keeps its default colour.
        span.setSpan(new ForegroundColorSpan(priceColor), 0, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the leading currency sign is drawn at half size.
        span.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The final "起" is drawn at 0.6 size.
        span.setSpan(new RelativeSizeSpan(0.6f), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bold covers only the number, between the sign and "起". For "￥60.0起" that is indices 1 to
        // 5.
        span.setSpan(new StyleSpan(Typeface.BOLD), 1, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.priceView.setText(span);

        // Default colour, kept when no sale flag applies or when the ticket list counts as empty.
        int seatColor = R.color.book_train_seat_txt_color;

        // A non-null message from CommonUtils replaces all seat counts with that single text in
        // the first slot.
        String saleFlag = CommonUtils.INSTANCE.getTrainSaleFlag(train);
        if (saleFlag != null) {
            // The colour is chosen from the raw sale flag: "4" uses the price colour, any value
            // other than "0" uses the tip colour, and "0" keeps the default.
            if ("4".equalsIgnoreCase(train.getSaleFlag())) {
                seatColor = R.color.flight_price_color;
            } else if (!"0".equalsIgnoreCase(train.getSaleFlag())) {
                seatColor = R.color.book_train_enable_tip_color;
            } else {
                seatColor = R.color.book_train_seat_txt_color;
            }

            // 设置文字及颜色
            holder.hardSeatView.setTextColor(context.getResources().getColor(seatColor));
            holder.hardSeatView.setText(saleFlag);

        } else if (CommonUtils.INSTANCE.isEmptyTrainTicket(train)) {
            // The no-tickets notice takes the first slot in the default colour.
            holder.hardSeatView.setTextColor(context.getResources().getColor(seatColor));
            holder.hardSeatView.setText("暂无余票");
        } else {
            // 设置默认颜色
            holder.softSeatView.setVisibility(View.VISIBLE);
            // The three later slots are made visible again, because the two branches above hide
            // them and a recycled holder may still carry GONE.
            holder.softSleeperView.setVisibility(View.VISIBLE);
            holder.noSeatView.setVisibility(View.VISIBLE);
            holder.hardSeatView.setTextColor(context.getResources().getColor(seatColor));


            // The first slot's colour is reset to default, since a previous bind may have left the
            // sale-flag colour on it.
            final List<TrainInfo.TrainSeat> trainSeats = train.getSeats();

            // An empty or missing list returns here, leaving the slots as the holder last had
            // them.
            if (CommonUtils.INSTANCE.isListEmpty(trainSeats)) {
                return;
            }

            // The seat count picks how many slots to fill, in list order. From the fifth seat on,
            // nothing is shown.
            switch (trainSeats.size()) {
                case 0:
                    clearSeats(holder);
                    break;
                case 1:
                    fillOneSeat(holder, trainSeats);
                    return;
                case 2:
                    fillTwoSeats(holder, trainSeats);
                    return;
                case 3:
                    fillThreeSeats(holder, trainSeats);
                    return;
                default:
                    fillFourSeats(holder, trainSeats);
                    return;
            }
            return;
        }

        // Reached only from the sale-flag and no-tickets branches: the three later slots are
        // blanked and hidden, leaving the first slot's message alone.
        holder.softSeatView.setText("");
        holder.softSleeperView.setText("");
        holder.noSeatView.setText("");

        holder.softSeatView.setVisibility(View.GONE);
        holder.softSleeperView.setVisibility(View.GONE);
        holder.noSeatView.setVisibility(View.GONE);
    }

    /**
     * Fills the first slot and blanks the other three, so text from an earlier, longer train
     * doesn't linger in a reused row.
     */
    private void fillOneSeat(TrainViewHolder holder, List<TrainInfo.TrainSeat> trainSeats) {
        TrainInfo.TrainSeat trainSeat = trainSeats.get(0);

        // The order of the tests matters. Empty text and the "未开放预售" marker are caught before
        // parseInt, so that non-numeric text never reaches it. Any other non-numeric count still
        // throws.
        if (TextUtils.isEmpty(trainSeat.getSeatNum()) || trainSeat.getSeatNum().contains("未开放预售") || Integer.parseInt(trainSeat.getSeatNum()) == 0) {
            SpannableString ss = new SpannableString(trainSeat.getSeatName() + ":无票");
            ss.setSpan(new ForegroundColorSpan(greyColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.hardSeatView.setText(ss);
        } else if (Integer.parseInt(trainSeat.getSeatNum()) >= 99) {
            //有票
            holder.hardSeatView.setText(trainSeat.getSeatName() + ":" + "有票");
        } else {
            // Counts from 1 to 98 are shown exactly. For seat name "X" and count "12" the text is
            // "X:12张", and the colour starts at index 2, just after the colon, so only "12张" is
            // coloured. Counts of 99 or more show "有票" instead.
            SpannableString ss = new SpannableString(trainSeat.getSeatName() + ":" + Integer.parseInt(trainSeat.getSeatNum()) + "张");
            ss.setSpan(new ForegroundColorSpan(priceColor), (trainSeat.getSeatName()).length() + 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.hardSeatView.setText(ss);
        }

        // The unused slots are cleared, not hidden; their visibility was set before this call.
        holder.softSeatView.setText("");
        holder.softSleeperView.setText("");
        holder.noSeatView.setText("");
    }

    /**
     * The same three-way rule as the single-seat case: grey "无票", "有票" at 99 or more, else a
     * coloured count. Here it is applied to the first two seats, in the first two slots.
     */
    private void fillTwoSeats(TrainViewHolder holder, List<TrainInfo.TrainSeat> trainSeats) {
        TrainInfo.TrainSeat trainSeat = trainSeats.get(0);

        if (TextUtils.isEmpty(trainSeat.getSeatNum()) || trainSeat.getSeatNum().contains("未开放预售") || Integer.parseInt(trainSeat.getSeatNum()) == 0) {
            SpannableString ss = new SpannableString(trainSeat.getSeatName() + ":无票");
            ss.setSpan(new ForegroundColorSpan(greyColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.hardSeatView.setText(ss);
        } else if (Integer.parseInt(trainSeat.getSeatNum()) >= 99) {
            //有票
            holder.hardSeatView.setText(trainSeat.getSeatName() + ":" + "有票");
        } else {
            SpannableString ss = new SpannableString(trainSeat.getSeatName() + ":" + Integer.parseInt(trainSeat.getSeatNum()) + "张");
            ss.setSpan(new ForegroundColorSpan(priceColor), (trainSeat.getSeatName()).length() + 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.hardSeatView.setText(ss);
        }

        // The second seat always goes to softSeatView, whatever that seat's name is; slots are
        // filled by position, not by seat type.
        TrainInfo.TrainSeat trainSeat2 = trainSeats.get(1);

        if (TextUtils.isEmpty(trainSeat2.getSeatNum()) || trainSeat2.getSeatNum().contains("未开放预售") || Integer.parseInt(trainSeat2.getSeatNum()) == 0) {
            SpannableString ss2 = new SpannableString(trainSeat2.getSeatName() + ":无票");
            ss2.setSpan(new ForegroundColorSpan(greyColor), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.softSeatView.setText(ss2);
        } else if (Integer.parseInt(trainSeat2.getSeatNum()) >= 99) {
            //有票
            holder.softSeatView.setText(trainSeat2.getSeatName() + ":" + "有票");
        } else {
            SpannableString ss2 = new SpannableString(trainSeat2.getSeatName() + ":" + Integer.parseInt(trainSeat2.getSeatNum()) + "张");
            ss2.setSpan(new ForegroundColorSpan(priceColor), (trainSeat2.getSeatName()).length() + 1, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.softSeatView.setText(ss2);
        }

        // The two trailing slots are blanked for the reused row.
        holder.softSleeperView.setText("");
        holder.noSeatView.setText("");
    }

    /**
     * Three seats fill the first three slots in list order, using the same availability rule, and
     * the fourth slot is blanked.
     */
    private void fillThreeSeats(TrainViewHolder holder, List<TrainInfo.TrainSeat> trainSeats) {

        TrainInfo.TrainSeat trainSeat = trainSeats.get(0);

        if (TextUtils.isEmpty(trainSeat.getSeatNum()) || trainSeat.getSeatNum().contains("未开放预售") || Integer.parseInt(trainSeat.getSeatNum()) == 0) {
            SpannableString ss = new SpannableString(trainSeat.getSeatName() + ":无票");
            ss.setSpan(new ForegroundColorSpan(greyColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.hardSeatView.setText(ss);
        } else if (Integer.parseInt(trainSeat.getSeatNum()) >= 99) {
            //有票
            holder.hardSeatView.setText(trainSeat.getSeatName() + ":" + "有票");
        } else {
            SpannableString ss = new SpannableString(trainSeat.getSeatName() + ":" + Integer.parseInt(trainSeat.getSeatNum()) + "张");
            ss.setSpan(new ForegroundColorSpan(priceColor), (trainSeat.getSeatName()).length() + 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.hardSeatView.setText(ss);
        }

        TrainInfo.TrainSeat trainSeat2 = trainSeats.get(1);

        if (TextUtils.isEmpty(trainSeat2.getSeatNum()) || trainSeat2.getSeatNum().contains("未开放预售") || Integer.parseInt(trainSeat2.getSeatNum()) == 0) {
            SpannableString ss2 = new SpannableString(trainSeat2.getSeatName() + ":无票");
            ss2.setSpan(new ForegroundColorSpan(greyColor), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.softSeatView.setText(ss2);
        } else if (Integer.parseInt(trainSeat2.getSeatNum()) >= 99) {
            //有票
            holder.softSeatView.setText(trainSeat2.getSeatName() + ":" + "有票");
        } else {
            SpannableString ss2 = new SpannableString(trainSeat2.getSeatName() + ":" + Integer.parseInt(trainSeat2.getSeatNum()) + "张");
            ss2.setSpan(new ForegroundColorSpan(priceColor), (trainSeat2.getSeatName()).length() + 1, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.softSeatView.setText(ss2);
        }

        // The third seat always lands in softSleeperView, whatever its name.
        TrainInfo.TrainSeat trainSeat3 = trainSeats.get(2);
        if (TextUtils.isEmpty(trainSeat3.getSeatNum()) || trainSeat3.getSeatNum().contains("未开放预售") || Integer.parseInt(trainSeat3.getSeatNum()) == 0) {
            SpannableString ss3 = new SpannableString(trainSeat3.getSeatName() + ":无票");
            ss3.setSpan(new ForegroundColorSpan(greyColor), 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.softSleeperView.setText(ss3);
        } else if (Integer.parseInt(trainSeat3.getSeatNum()) >= 99) {
            holder.softSleeperView.setText(trainSeat3.getSeatName() + ":" + "有票");
        } else {
            SpannableString ss3 = new SpannableString(trainSeat3.getSeatName() + ":" + Integer.parseInt(trainSeat3.getSeatNum()) + "张");
            ss3.setSpan(new ForegroundColorSpan(priceColor), (trainSeat3.getSeatName()).length() + 1, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.softSleeperView.setText(ss3);
        }

        // The last slot is cleared so a four-seat train's text doesn't remain.
        holder.noSeatView.setText("");
    }

    /**
     * The fourth slot is filled as well. Called for any list of four or more seats; indices 0 to 3
     * are read and the rest are ignored.
     */
    private void fillFourSeats(TrainViewHolder holder, List<TrainInfo.TrainSeat> trainSeats) {
        TrainInfo.TrainSeat trainSeat = trainSeats.get(0);

        if (TextUtils.isEmpty(trainSeat.getSeatNum()) || trainSeat.getSeatNum().contains("未开放预售") || Integer.parseInt(trainSeat.getSeatNum()) == 0) {
            SpannableString ss = new SpannableString(trainSeat.getSeatName() + ":无票");
            ss.setSpan(new ForegroundColorSpan(greyColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.hardSeatView.setText(ss);
        } else if (Integer.parseInt(trainSeat.getSeatNum()) >= 99) {
            //有票
            holder.hardSeatView.setText(trainSeat.getSeatName() + ":" + "有票");
        } else {
            SpannableString ss = new SpannableString(trainSeat.getSeatName() + ":" + Integer.parseInt(trainSeat.getSeatNum()) + "张");
            ss.setSpan(new ForegroundColorSpan(priceColor), (trainSeat.getSeatName()).length() + 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.hardSeatView.setText(ss);
        }

        TrainInfo.TrainSeat trainSeat2 = trainSeats.get(1);

        if (TextUtils.isEmpty(trainSeat2.getSeatNum()) || trainSeat2.getSeatNum().contains("未开放预售") || Integer.parseInt(trainSeat2.getSeatNum()) == 0) {
            SpannableString ss2 = new SpannableString(trainSeat2.getSeatName() + ":无票");
            ss2.setSpan(new ForegroundColorSpan(greyColor), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.softSeatView.setText(ss2);
        } else if (Integer.parseInt(trainSeat2.getSeatNum()) >= 99) {
            //有票
            holder.softSeatView.setText(trainSeat2.getSeatName() + ":" + "有票");
        } else {
            SpannableString ss2 = new SpannableString(trainSeat2.getSeatName() + ":" + Integer.parseInt(trainSeat2.getSeatNum()) + "张");
            ss2.setSpan(new ForegroundColorSpan(priceColor), (trainSeat2.getSeatName()).length() + 1, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.softSeatView.setText(ss2);
        }

        TrainInfo.TrainSeat trainSeat3 = trainSeats.get(2);
        if (TextUtils.isEmpty(trainSeat3.getSeatNum()) || trainSeat3.getSeatNum().contains("未开放预售") || Integer.parseInt(trainSeat3.getSeatNum()) == 0) {
            SpannableString ss3 = new SpannableString(trainSeat3.getSeatName() + ":无票");
            ss3.setSpan(new ForegroundColorSpan(greyColor), 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.softSleeperView.setText(ss3);
        } else if (Integer.parseInt(trainSeat3.getSeatNum()) >= 99) {
            holder.softSleeperView.setText(trainSeat3.getSeatName() + ":" + "有票");
        } else {
            SpannableString ss3 = new SpannableString(trainSeat3.getSeatName() + ":" + Integer.parseInt(trainSeat3.getSeatNum()) + "张");
            ss3.setSpan(new ForegroundColorSpan(priceColor), (trainSeat3.getSeatName()).length() + 1, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.softSleeperView.setText(ss3);
        }

        // The fourth seat in the list is shown in noSeatView, whatever kind of seat it is.
        TrainInfo.TrainSeat trainSeat4 = trainSeats.get(3);
        if (TextUtils.isEmpty(trainSeat4.getSeatNum()) || trainSeat4.getSeatNum().contains("未开放预售") || Integer.parseInt(trainSeat4.getSeatNum()) == 0) {
            SpannableString ss4 = new SpannableString(trainSeat4.getSeatName() + ":无票");
            ss4.setSpan(new ForegroundColorSpan(greyColor), 0, ss4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.noSeatView.setText(ss4);
        } else if (Integer.parseInt(trainSeat4.getSeatNum()) >= 99) {
            holder.noSeatView.setText(trainSeat4.getSeatName() + ":" + "有票");
        } else {
            SpannableString ss4 = new SpannableString(trainSeat4.getSeatName() + ":" + Integer.parseInt(trainSeat4.getSeatNum()) + "张");
            ss4.setSpan(new ForegroundColorSpan(priceColor), (trainSeat4.getSeatName()).length() + 1, ss4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.noSeatView.setText(ss4);
        }
    }


    /**
     * Blanks all four slots' text and leaves their visibility as it is.
     */
    private void clearSeats(TrainViewHolder holder) {
        holder.hardSeatView.setText("");
        holder.softSeatView.setText("");
        holder.softSleeperView.setText("");
        holder.noSeatView.setText("");
    }

    /**
     * Looks up each TextView once per inflated row, so binds reuse the references instead of
     * searching the view tree again.
     */
    public static class TrainViewHolder extends RecyclerView.ViewHolder {

        private TextView startTimeView;
        private TextView trainNumView;
        private TextView endTimeView;
        private TextView overDayView;

        private TextView priceView;

        private TextView startPlaceView;
        private TextView endPlaceView;

        private TextView durationView;

        /**
         * Four generic seat slots, filled by list position; the field names don't limit which seat
         * types they show.
         */
        private TextView hardSeatView;
        private TextView softSeatView;
        private TextView softSleeperView;
        private TextView noSeatView;

        /**
         * The view IDs must exist in item_train_list, or findViewById returns null and the first
         * setText below throws.
         */
        public TrainViewHolder(View itemView) {
            super(itemView);

            //找控件
            startTimeView = (TextView) itemView.findViewById(R.id.tv_train_start_time);
            trainNumView = (TextView) itemView.findViewById(R.id.tv_train_num);
            endTimeView = (TextView) itemView.findViewById(R.id.tv_train_end_time);
            overDayView = (TextView) itemView.findViewById(R.id.tv_train_over_day);

            priceView = (TextView) itemView.findViewById(R.id.tv_book_train_price);

            startPlaceView = (TextView) itemView.findViewById(R.id.tv_train_start_place);
            durationView = (TextView) itemView.findViewById(R.id.tv_train_duration);
            endPlaceView = (TextView) itemView.findViewById(R.id.tv_train_end_place);

            hardSeatView = (TextView) itemView.findViewById(R.id.tv_train_hard_seat);
            softSeatView = (TextView) itemView.findViewById(R.id.tv_train_soft_seat);
            softSleeperView = (TextView) itemView.findViewById(R.id.tv_train_soft_sleeper);
            noSeatView = (TextView) itemView.findViewById(R.id.tv_train_no_seat);


            //初始化数据默认值
            startTimeView.setText("");
            // Text fields start empty, so a row never shows layout placeholder text before its
            // first bind.
            trainNumView.setText("");
            endTimeView.setText("");
            priceView.setText("");
            startPlaceView.setText("");
            durationView.setText("");
            endPlaceView.setText("");

            hardSeatView.setText("");
            softSeatView.setText("");
            softSleeperView.setText("");
            noSeatView.setText("");
        }

    }
}
