/*
 * Shows travel segments, each with a type icon, a title and a subtitle. Hotels show the city, or a
 * prompt string when it is empty, and a date range. Transport shows depart--arrive, falls back to
 * the travel mode when both ends are empty, and adds a seat name for planes and trains. addItem,
 * updateItem and resetItems all sort items with Collections.sort, so the natural order of Travel
 * decides the row order. With deletable set, each row shows a delete icon that reports its
 * position to TravelDeleteListener.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.Travel;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;

public class TravelAdapter extends BaseRecyclerAdapter<Travel, TravelAdapter.TravelViewHolder> {
    private TravelDeleteListener deleteListener;
    /**
     * Fixed at construction; decides whether rows show the delete icon.
     */
    private boolean deletable;

    public TravelAdapter(Context context, ArrayList<Travel> trips, boolean deletable) {
        super(context, trips);
        this.deletable = deletable;
    }

    public TravelAdapter(Context context, ArrayList<Travel> trips) {
        this(context, trips, false);
    }

    public static class TravelViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public ImageView typeIcon, deleteIcon;

        public TravelViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_item_travel_main);
            subtitleText = (TextView) itemView.findViewById(R.id.tv_item_travel_sub);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_item_travel);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_item_travel_delete);
        }
    }

    @Override
    protected void bindItem(TravelViewHolder holder, int position, Travel travel) {
        //类型
        holder.typeIcon.setImageResource(AccountUtils.INSTANCE.getTypeImage(travel.getType()));
        if (travel.getType() == Constant.AccountType.HOTEL) {
            //酒店
            if (!TextUtils.isEmpty(travel.getCity())) {
                holder.titleText.setText(travel.getCity());
            } else {
                holder.titleText.setText(R.string.need_order_hotel);
            }
            holder.subtitleText.setText(DateUtils.getTravelRangeDate(travel.getStartTime(), travel.getEndTime()));

        } else {
            //交通工具

            StringBuilder titleStr = new StringBuilder();
            if (!TextUtils.isEmpty(travel.getDepart())) {
                titleStr.append(travel.getDepart());
            }
            titleStr.append("--");
            if (!TextUtils.isEmpty(travel.getArrive())) {
                titleStr.append(travel.getArrive());
            }
            // Drops the separator when one end is missing. Examples: A and B give "A--B"; only A
            // gives "A--", trimmed to "A"; only B gives "--B", trimmed to "B"; neither gives "--",
            // trimmed to empty.
            if (titleStr.indexOf("--") == 0) {
                titleStr.delete(0, 2);
            } else if (titleStr.indexOf("--") == titleStr.length() - 2) {
                titleStr.delete(titleStr.length() - 2, titleStr.length());
            }
            // Types other than the four listed below leave the title empty.
            if (TextUtils.isEmpty(titleStr)) {
                //没有起点、终点时显示交通方式
                switch (travel.getType()){
                    case Constant.AccountType.PLANE:
                        titleStr.append(context.getString(R.string.travel_by_plane));
                        break;
                    case Constant.AccountType.TRAIN:
                        titleStr.append(context.getString(R.string.travel_by_train));
                        break;
                    case Constant.AccountType.COACH:
                        titleStr.append(context.getString(R.string.travel_by_coach));
                        break;
                    case Constant.AccountType.SELF_DRIVING:
                        titleStr.append(context.getString(R.string.travel_by_self_drive));
                        break;
                }
            }

            // A seat name is appended after two spaces only for plane and train segments.
            if(travel.getType() == Constant.AccountType.PLANE && !TextUtils.isEmpty(travel.getSeatName())
                    || travel.getType() == Constant.AccountType.TRAIN && !TextUtils.isEmpty(travel.getSeatName()))
                titleStr.append("  ").append(travel.getSeatName());

            holder.titleText.setText(titleStr);
            // Transport rows show the start time as stored, with no date formatting.
            holder.subtitleText.setText(travel.getStartTime());
        }
    }

    @Override
    public void addItem(Travel travel) {
        // items is checked for null first because resetItems accepts null.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(travel);
        if (items != null) {
            // Re-sorting after each add can place the new row anywhere, so the whole list is
            // refreshed.
            Collections.sort(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void updateItem(Travel travel) {
        if (items == null) {
            items = new ArrayList<>();
        }
        int index;
        // indexOf matches by equals. When no equal element exists, nothing is replaced, but the
        // list is still re-sorted and every row refreshed.
        if ((index = items.indexOf(travel)) != -1) {
            items.set(index, travel);
        }
        if (items != null) {
            Collections.sort(items);
        }
        notifyItemRangeChanged(0, items.size());
    }

    @Override
    public void resetItems(ArrayList<Travel> travels) {
        // Keeps the caller's list and sorts it in place, so the caller's list order changes too;
        // null is accepted.
        items = travels;
        if(items != null){
            Collections.sort(items);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(TravelDeleteListener listener) {
        deleteListener = listener;
    }

    /**
     * Sets up the delete icon before handing the rest of the binding to super.
     */
    @Override
    public void onBindViewHolder(final TravelViewHolder holder, int position) {
        if (deletable) {
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        // The position is read at click time so it stays correct after rows move.
                        deleteListener.onClick(holder.getAdapterPosition());
                    }
                }
            });
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public TravelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TravelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_travel, parent, false));
    }

    /**
     * Receives the adapter position of the row whose delete icon was tapped.
     */
    public interface TravelDeleteListener {
        void onClick(int position);
    }
}
