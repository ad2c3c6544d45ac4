/*
 * Shows a list of hotels in a RecyclerView. Each row has a rounded photo, a styled name with a
 * star grade, a rating line, an area line and the lowest price. The list is held by reference;
 * addHotels grows it and clear empties it, and each notifies the view. bindHotel fills a
 * HotelViewHolder from the HotelInfo2 at the row position and sends row taps to a
 * HotelClickListener, with fast repeated taps filtered out.
 */
package com.obdevo.nortavel.booking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.model.HotelInfo2;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.CYTextView;
import com.obdevo.nortavel.view.GlideRoundTransform;

import java.util.ArrayList;

/**
 * 酒店相关内容适配器
 */
public class HotelListAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * The same list object the caller passed in, so clear and addHotels change the caller's list
     * too.
     */
    private ArrayList<HotelInfo2> hotels;
    public HotelListAdapter(Context context, ArrayList<HotelInfo2> hotels){
        this.context=context;
        this.hotels = hotels;
    }

    @SuppressLint("LongLogTag")
    public void clear() {
        if (hotels != null) {
            // Empties the list in place instead of replacing it, then redraws all rows.
            hotels.clear();
        }
        notifyDataSetChanged();
    }

    @SuppressLint("LongLogTag")
    public void addHotels(ArrayList<HotelInfo2> hotels) {
        // A null initial list is allowed, but a null argument makes addAll throw.
        if (this.hotels == null) {
            this.hotels = new ArrayList<>();
        }
        this.hotels.addAll(hotels);
        // The inserted range starts at the old size: 10 rows plus 5 new ones notify an insert of 5
        // items at index 10.
        notifyItemRangeInserted(this.hotels.size() - hotels.size(), hotels.size());

    }

    /**
     * Maps "0" to "5" to a grade label with two leading spaces. Any other string gives "", and
     * null throws because a switch on a null String does.
     */
    public static String starLabel(String num) {
        String strNum = "";
        switch (num) {
            case "0":
                strNum = "  经济型";
                break;
            case "1":
                strNum = "  一星级";
                break;
            case "2":
                strNum = "  二星级";
                break;
            case "3":
                strNum = "  三星级";
                break;
            case "4":
                strNum = "  四星级";
                break;
            case "5":
                strNum = "  五星级";
                break;
        }
        return strNum;
    }

    /**
     * 设置酒店选择监听
     */
    public HotelClickListener listener;

    public void setOnHotelClickListener(HotelClickListener listener) {
        this.listener = listener;
    }

    public interface HotelClickListener {
        void onHotelClick(HotelInfo2 h, int position);
    }

    @Override
    public int getItemCount() {
        return (hotels == null) ? 0 : hotels.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHotel((HotelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * dp与px转换
     */
    public int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28.0, giving 28.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 创建视图
     *
     * @param parent   viewGroup
     * @param viewType viewType
     * @return 酒店对象holder
     */
    public HotelViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.hotel_list_item, parent, false);
        return new HotelViewHolder(view);
    }

    /**
     * 绑定数据
     *
     * @param holder   RecyclerView.ViewHolder
     * @param position 当前item的位置
     */
    public void bindHotel(final HotelViewHolder holder, final int position) {
        // With a null list getItemCount is 0, so this guard matters only when bindHotel is called
        // directly.
        if (hotels != null) {
            final HotelInfo2 hotel = hotels.get(position);
            // Corners are rounded with a 10 dp radius, and memory caching is skipped for these
            // images.
            GlideRoundTransform glideRoundTransform = new GlideRoundTransform(context, dpToPx(context, 10));
            glideRoundTransform.setExceptCorner(false, false, false, false);
            com.bumptech.glide.Glide.with(context)
                    .load(hotel.getBigPicture()).centerCrop()
                    .skipMemoryCache(true)
                    .transform(glideRoundTransform)
                    .into(holder.pictureView);

            SpannableString spannableString;
            // A stars value of "0" falls back to the category code for the grade label. An empty
            // stars value shows the name with no grade.
            if (!TextUtils.isEmpty(hotel.getStars())) {
                String cls;
                if (!hotel.getStars().equals("0")) {
                    cls = hotel.getStars();
                } else {
                    cls = hotel.getCategory();
                }
                cls = starLabel(cls);
                // The text is the name, two spaces, then the label with its own two leading
                // spaces. Every span below splits this text at the end of the name.
                spannableString = new SpannableString(hotel.getHotelName() + "  " + cls);
            } else {
                spannableString = new SpannableString(hotel.getHotelName() + "  ");
            }
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context,
                    android.R.style.TextAppearance_Material);
            //设置加粗
            spannableString.setSpan(styleSpan, 0, hotel.getHotelName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Everything after the name, including the separating spaces and the grade, gets the
            // smaller gray style. The name gets bold, 1.1x size and black.
            spannableString.setSpan(textAppearanceSpan, hotel.getHotelName().length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan big = new RelativeSizeSpan(1.1f);
            RelativeSizeSpan small = new RelativeSizeSpan(0.8f);
            spannableString.setSpan(big, 0, hotel.getHotelName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(small, hotel.getHotelName().length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            StyleSpan share = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(share, 0, hotel.getHotelName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK),
                    0, hotel.getHotelName().length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), hotel.getHotelName().length(),
                    spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.nameView.setText(spannableString);
            // A null score or exactly "0.00%" shows the no-rating text.
            if (hotel.getScore() != null && !hotel.getScore().equals("0.00%")) {
                holder.categoryView.setText(hotel.getScore() + "好评");
            } else {
                holder.categoryView.setText("暂无评价");
            }
            // Visibility is reset on every bind because a recycled row may have been hidden for a
            // hotel without area names.
            holder.areaView.setVisibility(View.VISIBLE);
            // Joins district and business zone with " / " when both are present, shows whichever
            // one exists, and hides the line when neither does.
            if (hotel.getDistrictZoneName() != null && hotel.getBusinessZoneName() != null) {
                String area = hotel.getDistrictZoneName() + " / " + hotel.getBusinessZoneName();
                holder.areaView.setText(area);
            } else if (hotel.getDistrictZoneName() != null) {
                holder.areaView.setText(hotel.getDistrictZoneName());
            } else if (hotel.getBusinessZoneName() != null) {
                holder.areaView.setText(hotel.getBusinessZoneName());
            } else {
                holder.areaView.setVisibility(View.GONE);
            }
            holder.priceView.setText("￥" + hotel.getLowestPrice() + " ");
            holder.priceView.getPaint().setFakeBoldText(true);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap goes through only when RepeatedlyClickUtils.isNotFastClick returns
                    // true.
                    if (RepeatedlyClickUtils.isNotFastClick()) {
                        // Looks up the hotel by the position captured when this row was bound.
                        final HotelInfo2 h = hotels.get(position);
                        if (listener != null) {
                            listener.onHotelClick(h, position);
                        }
                    }
                }
            });
        }


    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    public static class HotelViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView pictureView;
        TextView scoreView;
        CYTextView nameView;
        TextView categoryView;
        TextView areaView;
        TextView districtView;
        TextView priceView;

        public HotelViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.ll_hotel_item);
            nameView = view.findViewById(R.id.hotel_name);
            priceView = view.findViewById(R.id.lowest_price);
            categoryView = view.findViewById(R.id.hotel_category);
            scoreView = view.findViewById(R.id.hotel_score);
            pictureView = view.findViewById(R.id.picture_im);
            districtView = view.findViewById(R.id.hotel_district_zone);
            areaView = view.findViewById(R.id.area_name);
        }
    }
}
