/*
 * Lists travellers for selection. Each row shows a display name, a source label with its color,
 * and a nested RecyclerView with that traveller's ID and phone details. bindTravelerHolder chooses
 * the name from the English, Chinese or combined name fields. It then builds a new
 * UseTravelInfoAdapter over the whole list with the row's position, so the nested list shows this
 * row's traveller. Taps on the row or on the nested row both report that position to the
 * UseTravelClickListener.
 */
package com.obdevo.nortavel.setting.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.ArrayList;

public class UseTravelListAdapter extends BaseRecyclerAdapter {

    private UseTravelClickListener listener;

    public UseTravelListAdapter(Context context, ArrayList<Traveller> items, UseTravelClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    public TravelerViewHolder createTravelerHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_use_travel_list, viewGroup, false);
        return new TravelerViewHolder(view);
    }

    protected void bindTravelerHolder(TravelerViewHolder holder, final int position, final Traveller item) {
        // The combined name is used only when all three split name fields are null. Slashes become
        // spaces, so LEE/ANN shows as LEE ANN.
        if (item.getEnFirstName() == null && item.getEnLastName() == null && item.getZhName() == null) {
            holder.nameView.setText(item.getName().replaceAll("/", " "));
        } else {
            // Clears text left over from a recycled row. A traveller whose split fields are all
            // empty, but not all null, therefore shows a blank name.
            holder.nameView.setText("");
            // When both English parts are present, the last name comes first and both are upper
            // case, so first name Ann and last name Lee show LEE ANN. A single part keeps a space
            // on the side of the missing one, giving a space then ANN, or LEE then a space.
            if (!TextUtils.isEmpty(item.getEnFirstName()) && !TextUtils.isEmpty(item.getEnLastName())) {
                holder.nameView.setText(item.getEnLastName().toUpperCase() + " " + item.getEnFirstName().toUpperCase());
            } else {
                if (!TextUtils.isEmpty(item.getEnFirstName())) {
                    holder.nameView.setText(" " + item.getEnFirstName().toUpperCase());
                } else if (!TextUtils.isEmpty(item.getEnLastName())) {
                    holder.nameView.setText(item.getEnLastName().toUpperCase() + " ");
                }
            }
            // a Chinese name, when present, takes precedence over the English one
            if (!TextUtils.isEmpty(item.getZhName())) {
                holder.nameView.setText(item.getZhName());
            }
        }
        // The source code chooses both the label text and its background color.
        holder.typeView.setText(CommonUtils.INSTANCE.getTravellerType(item.getSource()));
        holder.typeView.setBackgroundResource(CommonUtils.INSTANCE.getTypeColor54(item.getSource()));
        // A new nested adapter and layout manager are created on every bind. The inner adapter
        // gets the full list plus this position and reads the traveller from there.
        UseTravelInfoAdapter adapter = new UseTravelInfoAdapter(context, getItems(), position);
        holder.travelListView.setAdapter(adapter);
        holder.travelListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // The inner position is ignored and the outer row's position is reported, so a tap on the
        // nested details counts as a tap on this row.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                listener.onClick(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(position);
            }
        });
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        bindTravelerHolder((TravelerViewHolder) holder, position, (Traveller) item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTravelerHolder(parent, viewType);
    }


    public static class TravelerViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView typeView;
        public RecyclerView travelListView;

        public TravelerViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_item_setting_traveller_list_title);
            typeView = (TextView) view.findViewById(R.id.tv_item_setting_traveller_list_type);
            travelListView = (RecyclerView) view.findViewById(R.id.traveller_list_info);
        }
    }

    public interface UseTravelClickListener {
        void onClick(int position);
    }

}
