/*
 * Renders one mixed city-picker list in which each row is a located city (a JSON string), a
 * history or hot-city group holding a nested three-column grid, or a single city with an optional
 * letter header. getItemViewType maps each element's runtime type, and for MultiTypeCity its type
 * code, to view types 0–3. onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills it. Clicks from plain rows and from the nested grids all go to the one
 * OnCityClickListener. A city row shows its letter header only when getPositionForSection finds
 * that row to be the first with its letter.
 */
package com.obdevo.nortavel.booking.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortavel.dao.entity.City;
import com.google.gson.Gson;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.city.entity.MultiTypeCity;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.HanziToPinyin;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市列表适配器
 *
 *
 */
public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds String (located-city JSON), MultiTypeCity (history/hot groups) and City (ordinary
     * rows) elements; may be null, in which case getItemCount reports 0.
     */
    private ArrayList<Serializable> dataList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Every click path checks this for null, so with no listener set, taps on cities do nothing.
     */
    public OnCityClickListener clickListener;
    /**
     * Replaced on every bind of a history or hot row, so it only refers to the grid adapter
     * created most recently.
     */
    private HotCityAdapter cityAdapter;
    private HotCityAdapter defaultAdapter;

    public CityListAdapter(Context context, ArrayList<Serializable> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
        this.defaultAdapter = new HotCityAdapter(context, new ArrayList<Serializable>());
    }

    /**
     * Builds the string token by token: tokens of type 2 contribute their target, all others their
     * source text, and the result is uppercased. For example, tokens with targets "bei" and "jing"
     * give "BEIJING".
     */
    public static String toPinyin(String src) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(src);
        StringBuilder sb;
        sb = new StringBuilder();
        // A null or empty token list leaves the builder empty, so the method returns "".
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // 类型2为拼音
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * For a City row the value is the first character of what a_2.a returns for the first
     * character of toPinyin(pinyinName). It is widened to int so it can be compared with the
     * section argument of getPositionForSection.
     */
    public int getSectionLetter(int position) {
        Serializable item=getItem(position);
        String targetLetter="";
        if(item instanceof City){
            targetLetter=com.github.b.a.a_2.a(toPinyin(((City) item).getPinyinName()).charAt(0));

        }else {
        targetLetter=((City) item).getPinyinName().toUpperCase();

        }
        return targetLetter.charAt(0);
    }

    public void setClickListener(OnCityClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Stores the given list itself rather than a copy, then redraws every row.
     */
    public void setDataList(ArrayList<Serializable> dataList) {
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /*****
     * 返回首字母为指定字母的第一个城市的位置，没有时返回-1
     */
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        // Scans from the top and returns the first match, so each call costs up to one pass over
        // the list. onBindViewHolder calls it for every City row it binds. Rows that are not City
        // are skipped.
        for (int i = 0; i < getItemCount(); i++) {
            Serializable item = getItem(i);
            if (item instanceof City) {
                String pinyin = ((City) item).getPinyinName();
                // Uses the same derivation as getSectionLetter, so the letter computed for a row
                // and the letter searched for here always agree.
                int targetLetter= com.github.b.a.a_2.a(toPinyin(pinyin).charAt(0)).charAt(0);
                if (targetLetter == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Deprecated
    public Serializable getItem(int i) {
        if (dataList == null) {
            return null;
        }
        return dataList.get(i);
    }
    @Override
    public int getItemCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }
    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change when rows move.
        return i;
    }

    /**
     * Maps elements to view types. A String gives 0 (locate). A MultiTypeCity with type 0 gives 1
     * (history) and one with type 1 gives 2 (hot). A MultiTypeCity with type -1 or any other code,
     * a City, or any other element gives 3 (city row).
     */
    @Override
    public int getItemViewType(int position) {
        Serializable item = dataList.get(position);
        if (item instanceof MultiTypeCity) {
            int type = ((MultiTypeCity) item).getType();
            if (-1 == type) {
                return 3;
            } else if (type == 0) {
                return 1;
            } else if (type == 1) {
                return 2;
            }
        } else if (item instanceof City) {
            return 3;
        } else if (item instanceof String) {
            return 0;
        }
        return 3;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each branch first checks that the element matches the holder kind and returns without
        // touching the view if it does not.
        Serializable item = dataList.get(position);
        if (holder instanceof LocateViewHolder) {
            if (!(item instanceof String)) {
                return;
            }
            // 显示定位城市
            String locatedCityJson = (String) item;
            // The JSON is parsed again on every bind. The click listener captures the parsed City
            // and the position as it was at bind time.
            final City cityItem = new Gson().fromJson(locatedCityJson, City.class);
            ((LocateViewHolder) holder).cityView.setText(cityItem.getCityName());
            ((LocateViewHolder) holder).cityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != clickListener) {
                        clickListener.onCityClick(cityItem, position, cityItem.getCityName());
                    }
                }
            });

        } else if (holder instanceof HistoryViewHolder) {
            if (!(item instanceof MultiTypeCity)) {
                return;
            }
            MultiTypeCity multiTypeCity = (MultiTypeCity) item;
            // The title is only set when the type code is 0; getItemViewType sends only type-0
            // groups to this holder.
            if (multiTypeCity.getType() == 0) {
                ((HistoryViewHolder) holder).titleView.setVisibility(View.VISIBLE);
                ((HistoryViewHolder) holder).titleView.setText("历史");
            }
            // A fresh HotCityAdapter is built on each bind. Clicks from the grid are forwarded
            // with the grid's own position, not this list's position.
            if (!CommonUtils.INSTANCE.isListEmpty(multiTypeCity.getCities())) {
                cityAdapter = new HotCityAdapter(context, multiTypeCity.getCities());
                ((HistoryViewHolder) holder).gridView.setAdapter(cityAdapter);
                cityAdapter.setOnCityClickListener(new HotCityAdapter.OnCityClickListener() {
                    @Override
                    public void onCityClick(City city, int position, String cityName) {
                        if (null != clickListener) {
                            clickListener.onCityClick(city, position, cityName);
                        }
                    }
                });
            }else {
                ((HistoryViewHolder) holder).titleView.setVisibility(View.GONE);

            }
        } else if (holder instanceof HotCityViewHolder) {
            if (!(item instanceof MultiTypeCity)) {
                return;
            }
            MultiTypeCity multiTypeCity = (MultiTypeCity) item;
            if (1 == multiTypeCity.getType()) {
                ((HotCityViewHolder) holder).titleView.setVisibility(View.VISIBLE);
                ((HotCityViewHolder) holder).titleView.setText("热门");
            }
            // Mirrors the history branch: an empty city list hides the title, and otherwise a new
            // grid adapter is bound.
            if (CommonUtils.INSTANCE.isListEmpty( multiTypeCity.getCities())) {
                ((HotCityViewHolder) holder).titleView.setVisibility(View.GONE);

            }else {
                cityAdapter = new HotCityAdapter(context,  multiTypeCity.getCities());
                ((HotCityViewHolder) holder).gridView.setAdapter(cityAdapter);
                cityAdapter.setOnCityClickListener(new HotCityAdapter.OnCityClickListener() {
                    @Override
                    public void onCityClick(City city, int position, String cityName) {
                        if (null != clickListener) {
                            clickListener.onCityClick(city, position, cityName);
                        }
                    }
                });
            }

        } else if (holder instanceof ItemViewHolder) {
            if (!(item instanceof City)) {
                return;
            }
            final City cityItem = (City) item;
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.nameView.setText(cityItem.getCityName());
            // Shows the header only on the first row of its letter group. For example, if rows 5
            // and 6 both map to 'B' and row 5 is the first 'B', row 5 shows the header and row 6
            // hides it. The header text is the uppercased first character of pinyinName.
            if (position == getPositionForSection(getSectionLetter(position))) {
                itemHolder.letterView.setVisibility(View.VISIBLE);
                itemHolder.letterView.setText(cityItem.getPinyinName().substring(0, 1).toUpperCase());
            } else {
                itemHolder.letterView.setVisibility(View.GONE);
            }
            // Only the name view is clickable, not the header letter.
            itemHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCityClick(cityItem, position, cityItem.getCityName());
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 2 share one layout and differ only in holder class. Null is returned for any
        // other type, which getItemViewType never produces.
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.hotel_view_locate_city, parent, false);
            return new LocateViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.hotel_view_hot_city, parent, false);
            return new HistoryViewHolder(itemView);

        } else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.hotel_view_hot_city, parent, false);
            return new HotCityViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = inflater.inflate(R.layout.hotel_item_city_layout, parent, false);
            return new ItemViewHolder(itemView);
        }else return null;

    }

    /*****
     * 内容或标题的Item
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView letterView;
        TextView nameView;


        /**
         * letterView is the group header above the name; onBindViewHolder toggles its visibility.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.letterView = (TextView) itemView.findViewById(R.id.tv_item_city_listview_letter);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_item_city_listview_name);
        }
    }

    /*****
     * 热门城市
     */
    public class HotCityViewHolder extends RecyclerView.ViewHolder {
        RecyclerView gridView;
        TextView titleView;

        public HotCityViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.title_letter);
            this.gridView = (RecyclerView) itemView.findViewById(R.id.gridview_hot_city);
            // The three-column grid manager is set once, when the holder is created; the adapter
            // is attached later, at bind time.
            GridLayoutManager gridLayoutManager=  new GridLayoutManager(context,3);
            gridView.setLayoutManager( gridLayoutManager);

        }
    }

    /*****
     * 历史城市。可与热门城市共用布局
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        RecyclerView gridView;
        TextView titleView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.title_letter);
            // Uses the same ids as the hot-city holder because both are inflated from
            // hotel_view_hot_city.
            this.gridView = (RecyclerView) itemView.findViewById(R.id.gridview_hot_city);

            GridLayoutManager gridLayoutManager=  new GridLayoutManager(context,3);
            gridView.setLayoutManager( gridLayoutManager);
        }
    }
    /*****
     * 定位城市
     */
    public class LocateViewHolder extends RecyclerView.ViewHolder {
        private TextView cityView;

        public LocateViewHolder(View itemView) {
            super(itemView);
            cityView = (TextView) itemView.findViewById(R.id.tv_located_city);

            cityView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_click_common_withstroke));
        }
    }

    /*****
     * 点击城市回调接口
     */
    public interface OnCityClickListener {
        /**
         * Every call in this adapter passes the city name as the third argument.
         */
        void onCityClick(City city, int position, String letter);
    }


}
