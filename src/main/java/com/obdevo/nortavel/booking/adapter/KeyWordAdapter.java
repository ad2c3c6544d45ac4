/*
 * Builds the keyword panel. Each row is the CategoryItem stored in an Integer-keyed map under the
 * row's position, shown as a title, an icon and a four-column grid of its entries drawn by a fresh
 * AreaAdapter. Grid clicks are relayed unchanged to the OnKeyWordClickListener. The "more" control
 * hands the category's whole list to the OnMoreClickListener, sorted first when it holds
 * SubwayLine objects. Because rows look up keys 0 to size-1, the map must be keyed that way.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.model.CategoryItem;
import com.obdevo.nortavel.booking.model.SubwayLine;
import com.obdevo.nortavel.booking.activity.sscl.hotel.BookingHotelListActivity;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 关键字列表的适配器
 */

public class KeyWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;

    /**
     * Set only when "more" is tapped, from the type of the category's first entry.
     */
    private boolean subwayMode;//首项是否为地铁线路
    private boolean showMore;//是否显示关键字布局
    private int maxCount = 8;
    private int minCount = 7;

    /**
     * Keyed by row position: the row at position 2 shows the entry stored under key 2.
     */
    private HashMap<Integer,CategoryItem> keywordMap;
    public OnKeyWordClickListener itemListener;
    public KeyWordAdapter(Context context){
        this.context = context;
    }
    public void setItemListener(final OnKeyWordClickListener listener){
        this.itemListener = listener;
    }
    public OnMoreClickListener listener;
    public void setListener(final OnMoreClickListener listener){
        this.listener = listener;
    }
    /**
     * A null map is ignored, so the previous map and row count stay in place.
     */
    public void setKeywords(HashMap<Integer,CategoryItem> keywordMap){
        if (keywordMap != null){
            this.keywordMap = keywordMap;
            notifyDataSetChanged();
        }
    }

    /**
     * Takes effect only on the next bind; nothing is notified here.
     */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    @Override
    public int getItemCount() {
        return keywordMap == null ? 0 : keywordMap.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        if (keywordMap !=null) {
            if (showMore){
                ((KeyWordViewHolder)holder).keywordLayout.setVisibility(View.VISIBLE);
            }else {
                ((KeyWordViewHolder)holder).keywordLayout.setVisibility(View.GONE);
            }
            if (keywordMap.size() > 0){
                CategoryItem items = keywordMap.get(position);
                // A category with no data hides its item layout but still binds title, icon and
                // handlers.
                if (items.getData().size()==0){
                    ((KeyWordViewHolder)holder).itemLayout.setVisibility(View.GONE);
                }else {
                    ((KeyWordViewHolder)holder).itemLayout.setVisibility(View.VISIBLE);
                }
                KeyWordViewHolder keyWordViewHolder = (KeyWordViewHolder) holder;
                keyWordViewHolder.titleView.setText(items.getTitle());
                keyWordViewHolder.iconView.setImageResource(items.getIcon());
                // A new grid adapter is made on every bind so a recycled row never shows the
                // previous category's cells; each grid still has AreaAdapter's fixed eight cells.
                AreaAdapter adapter = new AreaAdapter(context);
                keyWordViewHolder.recyclerView.setAdapter(adapter);
                adapter.setItems(items.getData());
                adapter.setListener(new AreaAdapter.OnAreaClickListener() {
                    @Override
                    public void onAreaClick(String name, String longitude, String latitude, String id, String idType) {
                        if (itemListener != null){
                            itemListener.onKeyWordClick(name,
                                    longitude, latitude,id,idType);
                        }
                    }
                });
                keyWordViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                keyWordViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //防止重复点击
                        if (RepeatedlyClickUtils.isNotFastClick()){
                            // The category is read again at tap time, so the list sent is the one
                            // in the map when tapped. The first entry decides the mode: a
                            // SubwayLine there means the list is passed to
                            // BookingHotelListActivity.sortSubwayLines before being handed on with
                            // subwayMode true.
                            CategoryItem items = keywordMap.get(position);
                            List nowList = items.getData();
                            Object obj = nowList.get(0);
                            subwayMode = (obj instanceof SubwayLine)?true:false;
                            if (subwayMode){
                                nowList = items.getData();
                                BookingHotelListActivity.sortSubwayLines(nowList);
                            }
                            listener.onMoreClick(subwayMode,nowList);
                        }

                    }
                });
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_keyword_layout,parent,false);
        return new KeyWordViewHolder(view);
    }

    public class KeyWordViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shown or hidden on each bind according to showMore.
         */
        private LinearLayout keywordLayout;
        private TextView titleView;//关键字名
        private ImageView iconView;//关键字图片
        private RecyclerView recyclerView;//关键字子项列表
        private TextView moreView;
        private LinearLayout itemLayout;
        private View spacer;//未使用
        public KeyWordViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.keyword_title);
            iconView = (ImageView)itemView.findViewById(R.id.keyword_title_icon);
            keywordLayout = (LinearLayout)itemView.findViewById(R.id.ll_keyword);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.keyword_item);
            moreView = (TextView)itemView.findViewById(R.id.down_more);
            spacer = itemView.findViewById(R.id.view_unoccupied);
            recyclerView = (RecyclerView)itemView.findViewById(R.id.keyword_recyclerview);
            // Four columns, so the eight cells of each grid fill two rows.
            recyclerView.setLayoutManager(new GridLayoutManager(context,4));
        }
    }

    public interface OnKeyWordClickListener{
        void onKeyWordClick(String name,String longitude,String latitude,String id,String idType);
    }

    /**
     * subwayMode tells the receiver whether the list holds SubwayLine objects.
     */
    public interface OnMoreClickListener{
        void onMoreClick(boolean subwayMode,List list);
    }
}
