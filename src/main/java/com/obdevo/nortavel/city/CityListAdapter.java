/*
 * Binds a mixed list of Serializable entries as single text rows of a city grid, and picks each
 * row's label by the entry's runtime type: StateZone, AirportCity, TrainStation2, City or a plain
 * String. The owner sets showExtend first, which chooses between bare names and names with a
 * smaller, tinted suffix. It then supplies the list through setCityData and registers the listener
 * that each row's name view reports to, with the row's position and entry.
 */
package com.obdevo.nortavel.city;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortavel.dao.entity.City;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseAdapter;
import com.obdevo.nortavel.booking.entity.AirportCity;
import com.obdevo.nortavel.booking.entity.TrainStation2;
import com.obdevo.nortavel.city.holder.CityItemViewHolder;

import java.io.Serializable;
import java.util.List;

public class CityListAdapter extends BaseAdapter<Serializable, CityItemViewHolder> {

    /**
     * Entries of mixed types. A recycled row whose entry matches none of the five handled types
     * keeps the text it was last bound with.
     */
    private List<Serializable> cityList;
    private OnCitySortOnItemClickListener onClickListener;
    /**
     * Read only at bind time, so a change through setShowExtend applies to rows bound afterwards.
     * Setting it does not refresh the list.
     */
    private boolean showExtend;

    public CityListAdapter(Context context) {
        super(context);
    }

    @Override
    protected CityItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new CityItemViewHolder(parent, R.layout.list_city_name);
    }

    @Override
    protected void bindCustomViewHolder(final CityItemViewHolder holder, final int position) {
        // Until a list has been set, no text is bound and no click listener is attached.
        if (cityList != null) {
            final Serializable obj = cityList.get(position);
            if (obj instanceof StateZone) {
                StateZone zone = (StateZone) obj;
                int index = -1;

                // index stays -1 when the depth name is empty or has no comma, and the row then
                // falls back to the bare name. Example: depth name "X,Y,Z" gives index 3, so the
                // row reads the zone name followed by "(X,Y)".
                if (!TextUtils.isEmpty(zone.getDepthName()))
                    index = zone.getDepthName().lastIndexOf(",");

                if (index != -1 && showExtend) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(zone.getName() + "(" + zone.getDepthName().substring(0, index) + ")");
                    // Both spans start at the end of the name, so only the bracketed suffix gets
                    // the color and the 12 size. The true flag makes that size
                    // density-independent.
                    ssb.setSpan(new ForegroundColorSpan(0x8A000000), zone.getName().length(), ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//设置颜色
                    ssb.setSpan(new AbsoluteSizeSpan(12, true), zone.getName().length(), ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.mCityName.setText(ssb);
                } else {
                    holder.mCityName.setText(zone.getName());
                }
            } else if (obj instanceof AirportCity) {
                AirportCity airportCity = (AirportCity) obj;
                if (!showExtend)
                    holder.mCityName.setText(airportCity.getCityName());
                else {
                    // The country goes in brackets after the city name and is styled the same way
                    // as the zone suffix.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(airportCity.getCityName() + "(" + airportCity.getCountry() + ")");
                    ssb.setSpan(new ForegroundColorSpan(0x8A000000), airportCity.getCityName().length(), ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//设置颜色
                    ssb.setSpan(new AbsoluteSizeSpan(12, true), airportCity.getCityName().length(), ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.mCityName.setText(ssb);
                }
            } else if (obj instanceof TrainStation2) {
                TrainStation2 trainStation2 = (TrainStation2) obj;
                if (!showExtend)
                    holder.mCityName.setText(trainStation2.getTrainName());
                else {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(trainStation2.getTrainName());
                    ssb.setSpan(new ForegroundColorSpan(0x8A000000), trainStation2.getTrainName().length(), ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//设置颜色
                    ssb.setSpan(new AbsoluteSizeSpan(12, true), trainStation2.getTrainName().length(), ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.mCityName.setText(ssb);
                }
            } else if (obj instanceof City) {
                City city = (City) obj;
                if (!showExtend)
                    holder.mCityName.setText(city.getCityName());
                else {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(city.getCityName());
                    ssb.setSpan(new ForegroundColorSpan(0x8A000000), city.getCityName().length(), ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//设置颜色
                    ssb.setSpan(new AbsoluteSizeSpan(12, true), city.getCityName().length(), ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.mCityName.setText(ssb);
                }
            } else if (obj instanceof String) {
                holder.mCityName.setText((String) obj);
            }
            // The listener captures the position and entry from this bind. onClickListener must be
            // set before any row is tapped, because it is called without a null check.
            holder.mCityName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onItemClick(holder.mCityName, position, obj);

                }
            });
        }
    }

    /**
     * Keeps the passed list itself rather than a copy and redraws every row. Later edits to that
     * list therefore show on the next bind.
     */
    public void setCityData(List<Serializable> cityList) {
        this.cityList = cityList;
        notifyDataSetChanged();
    }

    public void setItemOnClickListener(OnCitySortOnItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setShowExtend(boolean showExtend) {
        this.showExtend = showExtend;
    }

    public interface OnCitySortOnItemClickListener {
        void onItemClick(View v, int pos, Serializable obj);
    }

}
