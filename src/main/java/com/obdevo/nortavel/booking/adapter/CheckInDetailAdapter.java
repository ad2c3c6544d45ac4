/*
 * Lists one row per night of a hotel stay from a BreakfastInfo list. Each row shows the price day
 * with a breakfast label, then the unit price next to the room count. roomCount is set from
 * outside, and setRoomCount doesn't notify, so callers must refresh the list for a new count to
 * appear. A null list gives an empty list.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.entity.BreakfastInfo;

import java.util.List;

public class CheckInDetailAdapter extends RecyclerView.Adapter {

    private List<BreakfastInfo> breakfastList;
    private Context context;
    private int selectedIndex;
    private int roomCount;

    public int getRoomCount() {
        return roomCount;
    }

    public CheckInDetailAdapter(Context context, List<BreakfastInfo> list) {
        this.breakfastList = list;
        this.context = context;
    }

    public CheckInViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.hotel_check_in_detail_layout, parent, false);
        return new CheckInViewHolder(v);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void bindHolder(CheckInViewHolder holder, int position) {
        int breakfastNum = breakfastList.get(position).getBreakfastNum();
        // The numeric breakfast code is turned into a label by describeBreakfast before it is
        // joined to the day.
        String breakfastStr = describeBreakfast(breakfastNum);

        holder.dateView.setText(breakfastList.get(position).getPriceDay()+"  "+ breakfastStr);
        // The unit price and the room count are shown side by side and are not multiplied here.
        // For example, 2 rooms reads as the price followed by "x  2间".
        holder.roomsView.setText("￥ "+breakfastList.get(position).getPrice()+" x  " + roomCount + "间");
    }

    /**
     * Maps a breakfast code to a label using fixed sets. 0 gives the no-breakfast label. 1, 11 to
     * 13, 39 and 40 give the single label. 2 and 21 to 23 give the double label. 3 and 31 to 33
     * give the triple label. 4, 35, 44 and 45 give the four label. Any other code above 4, such as
     * 5 or 36, gets the many label, and negative codes fall through to the generic included label.
     * Order matters: 35 is tested as four before the "> 4" catch-all.
     */
    private String describeBreakfast(int breakfastNum) {
        String breakfastStr;
        if (breakfastNum == 0) breakfastStr = "无早";
        else if (breakfastNum == 1
                || breakfastNum == 11
                || breakfastNum == 12
                || breakfastNum == 13
                || (breakfastNum == 39)
                || (breakfastNum == 40)) breakfastStr = "单早";
        else if (breakfastNum == 2
                || breakfastNum == 21
                || breakfastNum == 22
                || breakfastNum == 23) breakfastStr = "双早";
        else if (breakfastNum == 3
                || breakfastNum == 31
                || breakfastNum == 32
                || breakfastNum == 33) breakfastStr = "三早";
        else if (breakfastNum == 4
                || breakfastNum == 35
                || breakfastNum == 44
                || breakfastNum == 45) breakfastStr = "四早";
        else if (breakfastNum > 4) breakfastStr = "多早";
        else breakfastStr = "含早";
        return breakfastStr;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound and bindHolder never reads it.
        if (breakfastList != null){
            return breakfastList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CheckInViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class CheckInViewHolder extends RecyclerView.ViewHolder{

        private TextView dateView;
        private TextView roomsView;

        public CheckInViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_check_date_and_breakfast);
            roomsView = itemView.findViewById(R.id.tv_rooms_count_and_price);
        }

    }
}
