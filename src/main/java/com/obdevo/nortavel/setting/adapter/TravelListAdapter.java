/*
 * Lists travellers with a name, a type line, a source label and a source-based color, plus a
 * delete control. Rows come from BaseRecyclerAdapter's list and are cast to Traveller in bindItem.
 * Taps on the delete view pass the bound position to the TravelListClickListener given to the
 * constructor.
 */
package com.obdevo.nortavel.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.ArrayList;

public class TravelListAdapter extends BaseRecyclerAdapter {

    private TravelListClickListener listener;

    public TravelListAdapter(Context context, ArrayList<Traveller> items, TravelListClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    public TravelViewHolder createTravelHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_setting_travel_list, viewGroup, false);
        return new TravelViewHolder(view);
    }

    protected void bindTravelHolder(TravelViewHolder holder, final int position, final Traveller item) {
        // Slashes in the stored name become spaces, so LEE/ANN is shown as LEE ANN. The name must
        // be non-null.
        holder.titleView.setText(item.getName().replaceAll("/", " "));
        holder.subView.setText(CommonUtils.INSTANCE.createTypeString(item));
        // holder.itemView here is the holder's own field, the child view found by
        // view_item_setting_traveller_list, not the row root, so only that child gets the color.
        holder.itemView.setBackgroundResource(CommonUtils.INSTANCE.getTypeColor(item.getSource()));
        holder.typeView.setText(CommonUtils.INSTANCE.getTravellerType(item.getSource()));
        holder.typeView.setBackgroundResource(CommonUtils.INSTANCE.getTypeColor54(item.getSource()));
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the adapter position captured when the row was bound.
                listener.onClick(position);
            }
        });
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindTravelHolder((TravelViewHolder) holder, position, (Traveller) item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTravelHolder(parent, viewType);
    }


    public static class TravelViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subView;
        public TextView deleteView;
        public TextView typeView;
        /**
         * This field shadows RecyclerView.ViewHolder.itemView. Inside this holder the name refers
         * to the looked-up child view, while RecyclerView still uses the inherited root view.
         */
        public View itemView;

        public TravelViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_item_setting_traveller_list_title);
            subView = (TextView) view.findViewById(R.id.tv_item_setting_traveller_list_sub);
            deleteView = (TextView) view.findViewById(R.id.tv_item_setting_traveller_list_delete);
            typeView = (TextView) view.findViewById(R.id.tv_item_setting_traveller_list_type);
            itemView = view.findViewById(R.id.view_item_setting_traveller_list);
        }
    }

    public interface TravelListClickListener {
        void onClick(int position);
    }

}
