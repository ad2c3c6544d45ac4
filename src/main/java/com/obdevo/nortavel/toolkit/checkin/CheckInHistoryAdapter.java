/*
 * Shows one day's check-in records as a list with an extra date header row in front. getItemCount
 * adds one row to the base count, and getRecord maps adapter positions back to data indices so
 * that the header and the first record row both read the first record. bindRecord chooses header
 * or record styling by position. HistoryGroupAdapter nests one of these per day and ignores clicks
 * on position 0.
 */
package com.obdevo.nortavel.toolkit.checkin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.ArrayList;

/**
 * Function: 单日签到记录列表，首行显示日期
 */
public class CheckInHistoryAdapter extends BaseRecyclerAdapter {

    public CheckInHistoryAdapter(Context context, ArrayList data) {
        super(context, data);
    }

    // 位置0为日期头，与位置1同对应第一条记录
    public CheckInRecord getRecord(int position) {
        if (getItemCount() == 0) return null;
        return (CheckInRecord) super.getItem(position < 2 ? 0 : position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    public HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_check_in_history, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object data) {
        bindRecord((HistoryViewHolder) holder, position, (CheckInRecord) data);
    }

    protected void bindRecord(HistoryViewHolder viewHolder, int position, CheckInRecord data) {

        // The header formats the first record's time as day, slash, month. Span 0–2 covers the
        // two-digit day (bold, 18sp, about 54% black) and span 2–5 covers the slash and month
        // (14sp, about 38% black), e.g. "07" and "/03" in "07/03月".
        if (position == 0) {
            viewHolder.locationView.setVisibility(View.GONE);
            SpannableStringBuilder spannable = new SpannableStringBuilder(
                    DateUtils.getCustomDate(DateUtils.getLongTime(data.getSignTime()), "dd/MM月"));
            spannable.setSpan(new ForegroundColorSpan(0x8A000000),
                    0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(18, true),
                    0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD),
                    0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(0x61000000),
                    2, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(14, true),
                    2, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            viewHolder.dateView.setText(spannable);
            // The header row is marked disabled; the record branch sets enabled again because
            // holders are reused between header and record rows.
            viewHolder.itemView.setEnabled(false);
        } else {
            // Every attribute the header branch changes, such as location visibility and the
            // enabled state, is set again here because a recycled holder may have shown the header
            // before.
            viewHolder.itemView.setPadding(0, 0, 0, 0);
            viewHolder.dateView.setText(DateUtils.getCustomDate(DateUtils.getLongTime(data.getSignTime()), "HH:mm"));
            viewHolder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            viewHolder.dateView.setTextColor(Color.parseColor("#8A000000"));//0x8A000000
            viewHolder.locationView.setText(data.getLocationName());
            viewHolder.locationView.setVisibility(View.VISIBLE);
            viewHolder.dateView.setTypeface(viewHolder.dateView.getTypeface(), Typeface.BOLD);
            viewHolder.itemView.setEnabled(true);
        }

        // Only the first record row sits flush under the header; the header and the later rows get
        // the common top padding.
        if (position == 1) {
            viewHolder.itemView.setPadding(0, 0, 0, 0);
        } else {
            viewHolder.itemView.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.common_padding), 0, 0);
        }

        // Only the last row hides its divider. For a day with one record, the header shows a
        // divider and the record does not.
        viewHolder.dividerView.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public int getItemCount() {
        //第一条数据显示签到日期
        if (super.getItemCount() == 0) return 0;
        // The extra row is added only when there is data, so an empty day shows no rows at all
        // rather than a lone header.
        return super.getItemCount() + 1;
    }

    /**
     * Holds the three views of item_check_in_history; dateView serves as the header title or as
     * the record's time, depending on position.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;
        public TextView locationView;
        public View dividerView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_item_check_in_history_title);
            locationView = (TextView) itemView.findViewById(R.id.tv_item_check_in_history_sub);
            dividerView = itemView.findViewById(R.id.line_item_check_in_history);
        }

    }

}
