/*
 * Builds a small list of traffic types, each a numeric code paired with an icon, and shows them as
 * icon-and-title rows in an AdapterView. The constructor fills the list in a fixed order and
 * addApplyType may append more entries. getView turns each code into a title through
 * AccountUtils.getType, and getTypeCode maps a chosen position back to its code.
 */
package com.obdevo.nortavel.account.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.AccountUtils;

import java.util.ArrayList;

/**
 * @Description: 交通类型adapter
 */
public class TrafficTypeAdapter extends BaseAdapter {
    private ArrayList<TrafficType> trafficTypes = new ArrayList<>();
    private Context context;

    /**
     * Order fixes the positions: with showAirplane true the codes are 10, 11, 14, so position 0 is
     * 10; with false they are 11, 14, so position 0 is 11.
     */
    public TrafficTypeAdapter(Context context, boolean showAirplane) {
        this.context = context;
        if (showAirplane) {
            trafficTypes.add(new TrafficType(10, R.drawable.airplane));
        }
        trafficTypes.add(new TrafficType(11, R.drawable.train));
        trafficTypes.add(new TrafficType(14, R.drawable.bus));
    }

    public TrafficType getTrafficType(int position) {
        return trafficTypes.get(position);
    }

    /**
     * Appends one entry per call: code 12 when applyType is exactly APPLY_PERSONAL_TRAVEL, and 19
     * for any other value including null. It does not notify observers, so a list already on
     * screen shows the new entry only after notifyDataSetChanged.
     */
    public void addApplyType(String applyType) {
        if (applyType != null && applyType.equals("APPLY_PERSONAL_TRAVEL")) {
            trafficTypes.add(new TrafficType(12, R.drawable.driver));
        } else {
            trafficTypes.add(new TrafficType(19, R.drawable.new_acct_company_car));
        }
    }

    /**
     * Reads the code straight from the list; a position at or past getCount throws
     * IndexOutOfBoundsException.
     */
    public int getTypeCode(int position) {
        return trafficTypes.get(position).type;
    }

    @Override
    public int getCount() {
        return trafficTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return getTrafficType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrafficViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_traffic_type, parent, false);
            viewHolder = new TrafficViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TrafficViewHolder) convertView.getTag();
        }

        TrafficType trafficType = getTrafficType(position);

        viewHolder.iconView.setImageResource(trafficType.iconRes);
        // The value from getType is used as a string resource id for context.getString.
        viewHolder.titleView.setText(context.getString(AccountUtils.INSTANCE.getType(trafficType.type)));

        return convertView;
    }

    private static class TrafficViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public TrafficViewHolder(View itemView) {
            iconView = (ImageView) itemView.findViewById(R.id.iv_item_spinner);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_traffic_title);
        }
    }

    /**
     * Holds a code and its icon; the package-private constructor lets only classes in this package
     * create entries.
     */
    public static class TrafficType {
        /**
         * 交通类型代码，由AccountUtils.getType转换为名称
         */
        public int type;
        @DrawableRes
        public int iconRes;

        TrafficType(int type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }
    }
}
