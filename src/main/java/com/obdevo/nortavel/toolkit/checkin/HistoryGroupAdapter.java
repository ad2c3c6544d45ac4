/*
 * Shows check-in history grouped by day. The adapter's own items are Long date keys into
 * recordsByDate, and each group row is a bare RecyclerView hosting a CheckInHistoryAdapter for
 * that day. setRecordsByDate has to be called before binding, and the record listener has to be
 * set before groups bind, since bindGroup wraps it only when present. A click on a record is
 * passed up as its CheckInRecord; a click on the date header is dropped.
 */
package com.obdevo.nortavel.toolkit.checkin;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.view.layoutmanager.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Function: 按日期分组的签到记录列表，每组内嵌一个记录列表
 */
public class HistoryGroupAdapter extends BaseRecyclerAdapter {

    private OnRecordClickListener recordClickListener;
    /**
     * Each Long item in the adapter's data must be a key here with a non-null list, since
     * bindGroup reads and sorts that list directly.
     */
    private HashMap<Long, ArrayList<CheckInRecord>> recordsByDate;

    public HistoryGroupAdapter(Context context, ArrayList data) {
        super(context, data);
    }

    /**
     * This overload takes a record listener, separate from the base position listener; it is read
     * only when a group is bound.
     */
    public void setOnItemClickListener(OnRecordClickListener clickListener) {
        this.recordClickListener = clickListener;
    }

    public void setRecordsByDate(HashMap<Long, ArrayList<CheckInRecord>> recordsByDate) {
        this.recordsByDate = recordsByDate;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position, Object data) {
        bindGroup((GroupViewHolder) viewHolder, position, (Long) data);
    }

    protected void bindGroup(GroupViewHolder holder, int position, Long date) {
        ArrayList<CheckInRecord> records = recordsByDate.get(date);
        // Sorts the map's own list in place, newest first, so the nested adapter's header and
        // first row show this day's latest record.
        Collections.sort(records);
        // A new nested adapter and layout manager are created on every bind, so a recycled group
        // row fully drops the previous day's list.
        final CheckInHistoryAdapter historyAdapter = new CheckInHistoryAdapter(context, records);
        holder.recyclerView.setAdapter(historyAdapter);
        holder.recyclerView.setLayoutManager(new FullyLinearLayoutManager(context));
        if (recordClickListener != null) {
            historyAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // 位置0为日期头，不响应点击
                    if (position != 0)
                        recordClickListener.onClick(historyAdapter.getRecord(position));
                }
            });
        }

        holder.recyclerView.setBackgroundResource(R.drawable.shape_main_background_full);
        ViewCompat.setElevation(holder.recyclerView, context.getResources().getDimension(R.dimen.default_elevation));

    }

    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        // The group row has no layout file; the RecyclerView itself is the item view, and
        // GroupViewHolder casts it back.
        RecyclerView recyclerView = new RecyclerView(context);
        return new GroupViewHolder(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
        }

    }

    public interface OnRecordClickListener {
        void onClick(CheckInRecord item);
    }
}
