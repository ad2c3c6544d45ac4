/*
 * Shows hot cities as tappable name cells in a RecyclerView and reports taps through
 * OnCityClickListener. Each position holding a City gets its name, a background and a click
 * handler that passes the City, its position and its name to the listener. Any other item is shown
 * blank with no handler, so a recycled cell cannot keep an earlier city's text or click action.
 */
package com.obdevo.nortavel.booking.city;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavel.dao.entity.City;
import com.obdevo.nortavel.R;

import java.io.Serializable;
import java.util.List;

public class HotCityAdapter extends RecyclerView.Adapter {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 城市数据列表
     */
    private List<Serializable> items;

    /**
     * 城市点击回调监听器
     */
    public OnCityClickListener listener;

    /**
     * 创建HotCityAdapter
     *
     * @param context 上下文
     * @param items   城市列表数据
     */
    public HotCityAdapter(Context context, List<Serializable> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((CityViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items shift.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    public CityViewHolder createItemView(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the inflated view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.hotel_item_hot_city_gridview, parent, false);
        return new CityViewHolder(itemView);
    }

    /**
     * 填充列表子项数据
     *
     * @param holder   列表子项ViewHolder
     * @param position 列表子项位置
     */
    public void bindItemView(CityViewHolder holder, final int position) {
        Serializable item = items.get(position);
        if (item instanceof City) {
            final City stateZone = (City) item;
            holder.nameView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_click_common_withstroke));
            holder.nameView.setText(stateZone.getCityName());
            // 城市点击监听器
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    City stateZone = (City) item;
                    // The listener is read when the tap happens, so one set after binding still
                    // receives it; with no listener set, taps do nothing.
                    if (listener != null) {
                        listener.onCityClick(stateZone, position, stateZone.getCityName());
                    }
                }
            });
        } else {
            holder.nameView.setText(null);
            holder.container.setOnClickListener(null);
        }
    }

    /**
     * 设置城市列表点击回调监听器
     *
     * @param listener 城市列表点击回调监听器
     */
    public void setOnCityClickListener(OnCityClickListener listener) {
        this.listener = listener;
    }

    /**
     * 城市列表点击回调监听器
     */
    public interface OnCityClickListener {
        /**
         * name is the City's own city name at every call made by this adapter.
         */
        void onCityClick(City item, int position, String name);
    }

    /**
     * 城市列表点击单个子项对于View
     */
    public class CityViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        LinearLayout container;

        public CityViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_hot_city_name);
            container = (LinearLayout) itemView.findViewById(R.id.hotel_city_ll);
        }

    }

}
