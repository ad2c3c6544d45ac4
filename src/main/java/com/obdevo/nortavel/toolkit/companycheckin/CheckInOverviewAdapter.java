/*
 * Recycler adapter that lists check-in records, each row showing a staff avatar label, staff name,
 * sign time and location name. Records come from the base adapter's data list. Staff details are
 * looked up by each record's staff id in a map that setStaffs builds and replaces. Rows bound
 * before setStaffs, or whose id is missing from the map, get null label and name text.
 */
package com.obdevo.nortavel.toolkit.companycheckin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.toolkit.checkin.CheckInRecord;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public final class CheckInOverviewAdapter extends BaseRecyclerAdapter {
    public static final class CheckInOverviewHolder extends RecyclerView.ViewHolder {
        public CheckInOverviewHolder(View view) {
            super(view);
        }
    }

    /**
     * Maps staff id to staff; it stays null until setStaffs is called.
     */
    private HashMap<String, StaffInfo> staffMap;

    public CheckInOverviewAdapter(Context context, ArrayList data) {
        super(context, data);
    }

    /**
     * Short name shown in the avatar: first two letters of a latin name, else the last two characters.
     */
    private final String getSnapName(StaffInfo staff) {
        if (staff == null) {
            return null;
        }

        String name = staff.getStaffUserName();
        // The pattern is searched anywhere in the name, so a single latin letter is enough to take
        // the first two characters: "ab1" gives "ab", while a three-character name with no latin
        // letter gives its last two.
        if (Pattern.compile("[a-zA-Z]+").matcher(name).find()) {
            if (name.length() <= 2) {
                return name;
            }
            return name.substring(0, 2);
        } else if (name.length() <= 2) {
            return name;
        } else {
            return name.substring(name.length() - 2);
        }
    }

    public CheckInOverviewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_check_overview, parent, false);
        return new CheckInOverviewHolder(itemView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, Object data) {
        bindOverviewItem((CheckInOverviewHolder) holder, position, (CheckInRecord) data);
    }

    protected void bindOverviewItem(CheckInOverviewHolder holder, int position, CheckInRecord checkIn) {
        HashMap<String, StaffInfo> map = this.staffMap;
        StaffInfo staff = map != null ? map.get(checkIn.getStaffId()) : null;
        View itemView = holder.itemView;

        ((TextView) itemView.findViewById(R.id.tv_item_check_overview_snap)).setText(getSnapName(staff));

        String staffName = staff != null ? staff.getStaffUserName() : null;
        ((TextView) itemView.findViewById(R.id.tv_item_check_overview_name)).setText(staffName);

        ((TextView) itemView.findViewById(R.id.tv_item_check_overview_time)).setText(DateUtils.getTravelHour(checkIn.getSignTime()));

        ((TextView) itemView.findViewById(R.id.tv_item_check_overview_addr)).setText(checkIn.getLocationName());
    }

    public final void setStaffs(ArrayList<StaffInfo> staffs) {
        Iterable<StaffInfo> listIterable = staffs;
        // Initial capacity is derived from the list size through Kotlin's mapCapacity and raised
        // to at least 16.
        Map result = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(listIterable, 10)), 16));

        Iterator iterator = listIterable.iterator();
        while (iterator.hasNext()) {
            StaffInfo element = (StaffInfo) iterator.next();
            // A later staff with a duplicate id replaces the earlier one.
            result.put(element.getStaffId(), element);
        }

        // The entries are copied into a new HashMap that replaces the old one, then every row is
        // rebound so that names appear for rows bound earlier.
        this.staffMap = new HashMap<String, StaffInfo>(result);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creation is delegated to createItemHolder, so each row inflates item_check_overview.
        return createItemHolder(parent, viewType);
    }
}
