/*
 * Shows a list of titled sections, each holding its own four-column grid of entries drawn by a
 * nested CityListAdapter. setSectionMap supplies the ordered map from section key to entries. Each
 * bind looks up the key at its position, builds a fresh inner adapter for that section's entries,
 * and forwards taps upward with both the section index and the index within the section.
 * showExtend is passed down to the inner adapters, except for a fixed set of section keys.
 */
package com.obdevo.nortavel.city;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseAdapter;
import com.obdevo.nortavel.city.holder.CityItemViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CitySortAdapter extends BaseAdapter<Serializable, CityItemViewHolder> {
    /**
     * Snapshot of the map's keys in insertion order, so position n binds the n-th section added to
     * the map.
     */
    private ArrayList<Serializable> keySet;
    private LinkedHashMap<String, List<Serializable>> map;
    private Context mContext;
    private MultiTypeCityOnItemClickListener multiTypeOnItemClickListener;
    private boolean showExtend;


    public CitySortAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected CityItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new CityItemViewHolder(parent, R.layout.item_city_layout);
    }

    @Override
    protected void bindCustomViewHolder(CityItemViewHolder holder, final int parentPos) {
        // A new inner adapter is built on every bind, so no inner state survives when a section is
        // rebound.
        CityListAdapter adapter = new CityListAdapter(mContext);
        adapter.setShowExtend(showExtend);
        // setSectionMap must run before binding, since keySet and map are used unchecked. Keys are
        // read as Strings.
        if (keySet.get(parentPos) != null) {
            String key = (String) keySet.get(parentPos);
            // These section keys always show plain names, whatever showExtend is set to.
            if ("热门".equals(key) || "历史".equals(key) || "字母检索".equals(key))
                adapter.setShowExtend(false);
        }
        Serializable[] arr = new Serializable[map.values().size()];
        // The same section list goes both to the base data and to the list the inner adapter reads
        // when binding rows.
        adapter.setData(map.get(keySet.get(parentPos)));
        adapter.setCityData(map.get(keySet.get(parentPos)));
        holder.rvData.setLayoutManager(new GridLayoutManager(mContext, 4));
        holder.rvData.setAdapter(adapter);
        holder.tvTitle.setText((String) keySet.get(parentPos));
        adapter.setItemOnClickListener(new CityListAdapter.OnCitySortOnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, Serializable obj) {
                if (multiTypeOnItemClickListener != null) {
                    // parentPos is the section index, and pos is the index within that section's
                    // list.
                    multiTypeOnItemClickListener.onClick(parentPos, pos, obj);
                }


            }
        });
    }

    public MultiTypeCityOnItemClickListener getMultiTypeOnItemClickListener() {
        return multiTypeOnItemClickListener;
    }

    /**
     * Returns the first index whose entry, upper-cased, starts with the given character code, or
     * -1 if none does. Example: section 66 ('B') matches an entry "beijing". Every entry in data
     * must be a String because of the cast.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            if (((String) data.get(i)).toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        // There is no upper-casing here, so "beijing" gives 98, while getPositionForSection
        // compares upper-cased first characters.
        return ((String) data.get(position)).charAt(0);
    }


    public void setSectionMap(LinkedHashMap<String, List<Serializable>> map) {
        this.map = map;
        // Does not call notifyDataSetChanged, so the caller must refresh the list after replacing
        // the map.
        keySet = new ArrayList<>(this.map.keySet());
    }

    public void setMultiTypeOnItemClickListener(MultiTypeCityOnItemClickListener multiTypeOnItemClickListener) {
        this.multiTypeOnItemClickListener = multiTypeOnItemClickListener;
    }


    public void setShowExtend(boolean showExtend) {
        this.showExtend = showExtend;
    }


    interface MultiTypeCityOnItemClickListener {
        void onClick(int parentPos, int pos, Serializable obj);
    }
}
