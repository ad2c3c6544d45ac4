/*
 * Adapter for the message list, built on BaseRecyclerAdapter with one row layout. Each row shows
 * an icon picked by type prefix and read state, the title, the text and a creation time read in
 * the GMT+08 zone. addUniqueItems replaces the base behaviour: it merges new messages without
 * duplicates and re-sorts the whole list before a full refresh.
 */
package com.obdevo.nortavel.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.message.entity.Message2;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.TimeZone;

public class MessageListAdapter extends BaseRecyclerAdapter {

    /**
     * items may be null; addUniqueItems creates the list on first use.
     */
    public MessageListAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder hold, int position, Object item) {
        // Every row uses MessageViewHolder, as onCreateViewHolder builds no other holder type.
        MessageViewHolder holder = (MessageViewHolder) hold;
        Message2 message = (Message2) item;
        bindMessage(holder, position, message);
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(itemView);
    }

    protected void bindMessage(MessageViewHolder holder, int position, Message2 message) {
        int res;
        // "BC_" and "SYS_" types have their own icon sets, and all other types, or none, share the
        // generic one.
        if (message.getType() != null && message.getType().startsWith("BC_")) {
            res = message.isRead() ? R.drawable.adv_message_read : R.drawable.adv_message_unread;
            holder.iconView.setImageResource(res);
        } else if (message.getType() != null && message.getType().startsWith("SYS_")) {
            res = message.isRead() ? R.drawable.system_message_read : R.drawable.system_message_unread;
            holder.iconView.setImageResource(res);
        } else {
            res = message.isRead() ? R.drawable.message_read : R.drawable.message_unread;
            holder.iconView.setImageResource(res);
        }

        holder.titleView.setText(message.getTitle());
        holder.subtitleView.setText(message.getText());
        holder.timeView.setText(formatMessageTime(message.getCreateTime()));
    }

    /**
     * Messages from today show only the time, older ones the date.
     */
    private String formatMessageTime(String timeStr){
        // The default time zone is GMT+08 only while this method runs, and the previous one is
        // restored afterwards.
        TimeZone previousDefault = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        try {
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            Calendar messageCalendar = Calendar.getInstance();
            messageCalendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));

            // Both calendars read their fields in GMT+08, so "today" is the GMT+08 day. A message
            // at 23:30 UTC counts as 07:30 on the next day there, and matches today only if the
            // current GMT+08 date is that next day.
            messageCalendar.setTimeInMillis(DateUtils.getLongTime(timeStr));

            // Year, month and day must all match; the same day of the month in another month or
            // year falls through to the date format.
            if (currentCalendar.get(Calendar.YEAR) == messageCalendar.get(Calendar.YEAR)
                    && currentCalendar.get(Calendar.MONTH) == messageCalendar.get(Calendar.MONTH)
                    && currentCalendar.get(Calendar.DAY_OF_MONTH) == messageCalendar.get(Calendar.DAY_OF_MONTH)){
                return DateUtils.formatTravelHourTime(messageCalendar.getTimeInMillis());
            }

            return DateUtils.getSimpleDate(messageCalendar.getTimeInMillis());
        } finally {
            TimeZone.setDefault(previousDefault);
        }
    }

    /**
     * Merges the new messages into the list without duplicates and keeps it sorted.
     */
    @Override
    public void addUniqueItems(ArrayList moreItems) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // A null batch leaves the list unchanged and skips the refresh, though the empty list has
        // already been created above.
        if (moreItems == null) {
            return;
        }
        // LinkedHashSet drops duplicates using Message2's equals and hashCode. Existing items are
        // added first, so for an equal pair the copy already in the list is kept and the new one
        // is discarded.
        LinkedHashSet set = new LinkedHashSet(items);
        for (Message2 item : ((ArrayList<Message2>) moreItems)) {
            set.add(item);
        }
        items = new ArrayList(set);
        // Sorting uses Message2's natural ordering, so Message2 must be Comparable; the set's
        // insertion order does not survive this step.
        Collections.sort(items);
        // The whole list is rebuilt, so a full refresh is needed rather than item-level
        // notifications.
        notifyDataSetChanged();
    }


    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView timeView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_sub);
            timeView = (TextView) itemView.findViewById(R.id.tv_right_main);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, since there is only one row layout.
        return createMessageViewHolder(parent, viewType);
    }
}
