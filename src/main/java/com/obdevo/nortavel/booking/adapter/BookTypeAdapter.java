/*
 * Shows a fixed menu of booking entries, each a title and an icon, in a RecyclerView built on
 * BaseRecyclerAdapter. The type given to the constructor decides everything shown. Type 0 lists
 * five entries chosen by row position, and any other type gives a single row whose content depends
 * only on the type. Binding runs from onBindViewHolder through bindHolder into the base class.
 * bindItem is the override that receives the item, and it forwards to bindTypeItem, which ignores
 * the item and sets text and icon from type and position.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * 预订类型
 */
public class BookTypeAdapter extends BaseRecyclerAdapter {
    /**
     * Selects the menu: 0 is the full five-entry menu and 1 to 4 are single entries. It is set
     * once in the constructor and never changed.
     */
    private int type;

    public BookTypeAdapter(Context context, ArrayList<String> itemList, int type) {
        super(context, itemList);
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // The count comes from type alone, not from the size of itemList. Type 0 always shows 5
        // rows and every other type shows 1 row, whatever list the caller passes.
        if (type == 0) {
            return 5;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createHolder only ever produces BookTypeViewHolder instances.
        bindHolder((BookTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindTypeItem((BookTypeViewHolder) holder, position, (String) item);
    }

    public BookTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_book_person_item, parent, false);
        return new BookTypeViewHolder(view);
    }

    public void bindHolder(final BookTypeViewHolder holder, final int position) {
        // Defers to the base adapter's binding instead of binding here; the per-row content is set
        // in bindTypeItem.
        super.onBindViewHolder(holder, position);
    }

    protected void bindTypeItem(final BookTypeViewHolder holder, final int position, String item) {

        // Text and icon depend only on type and position, and the item argument is unused. For
        // example, type 0 at position 2 gets the train entry, and type 1 gets that same train
        // entry. A type outside 0 to 4 matches no case and leaves the holder's views as they were
        // inflated or last bound.
        switch (type) {
            case 0: {
                // Positions 0 to 4 cover every row that getItemCount allows for type 0.
                switch (position) {
                    case 0: {
                        holder.titleView.setText("预订专车");
                        holder.iconView.setImageResource(R.drawable.subway);
                        break;
                    }
                    case 1: {
                        holder.titleView.setText("订机票");
                        holder.iconView.setImageResource(R.drawable.airplane);
                        break;
                    }
                    case 2: {
                        holder.titleView.setText("订火车票");
                        holder.iconView.setImageResource(R.drawable.train);
                        break;
                    }
                    case 3: {
                        holder.titleView.setText("订酒店");
                        holder.iconView.setImageResource(R.drawable.hotel);
                        break;
                    }
                    case 4:
                        holder.titleView.setText("长途客车");
                        holder.iconView.setImageResource(R.drawable.bus);
                        break;
                }
                break;
            }
            case 1: {
                //火车
                holder.titleView.setText("订火车票");
                holder.iconView.setImageResource(R.drawable.train);
                break;
            }
            case 2: {
                //机票
                holder.titleView.setText("订机票");
                holder.iconView.setImageResource(R.drawable.airplane);
                break;
            }
            case 3: {
                // 酒店
                holder.titleView.setText("订酒店");
                holder.iconView.setImageResource(R.drawable.hotel);
                break;
            }
            case 4: {
                //专车
                holder.titleView.setText("预订专车");
                holder.iconView.setImageResource(R.drawable.subway);
                break;
            }
        }
    }

    /**
     * Caches the title and icon views of one row so binding doesn't repeat findViewById.
     */
    public static class BookTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public BookTypeViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            iconView = (ImageView) view.findViewById(R.id.iv_avatar);
        }
    }
}
