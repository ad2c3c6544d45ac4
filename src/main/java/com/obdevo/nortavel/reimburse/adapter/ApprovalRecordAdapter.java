/*
 * Shows a bill's approval history as a timeline list, where each BillLog row gets the approver's
 * name, a coloured status line with optional remarks, and a timestamp. Records are sorted with
 * DocumentTimeComparator when the adapter is built and again on every resetItems call. resetItems
 * also drops rows whose step label is contained in a fixed marker text. bindItem casts the holder
 * made by onCreateViewHolder to ApprovalHolder; bindHolder sets the connector lines by position
 * and then hands the record to bindRecord, which fills the text and icon.
 */
package com.obdevo.nortavel.reimburse.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.DocumentTimeComparator;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.reimburse.model.BillLog;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ApprovalRecordAdapter extends BaseRecyclerAdapter<BillLog, RecyclerView.ViewHolder> {

    public ApprovalRecordAdapter(Context context, ArrayList<BillLog> items) {
        super(context, items);
        // Sorts the list held by the base class in the order DocumentTimeComparator defines, so
        // rows appear in time order from the very first bind.
        Collections.sort(this.items,new DocumentTimeComparator());
    }

    private void bindRecord(ApprovalHolder holder, BillLog record) {
        // The updater's name is preferred; when updateBy is null or empty, the creator's name is
        // shown instead.
        String approverName = record.getUpdateBy();
        holder.approverNameText.setText(TextUtils.isEmpty(approverName) ? record.getCreateBy() :
                approverName);

        SpannableStringBuilder stBuilder = new SpannableStringBuilder();
        stBuilder.append(record.getBillStepF() + "    ");
        // The status label is followed by four spaces, and len is the length with those spaces
        // trimmed. For a 4-character label the text is 8 long and len is 4, so the status colour
        // covers indices 0 to 4 only.
        int len = stBuilder.toString().trim().length();

        ForegroundColorSpan statusColorSpan;
        // Step code "15" gets the denied icon and the rejected colour; a null step or any other
        // code gets the passed styling. The null check comes first so equals is never called on
        // null.
        if(record.getBillStep()!=null&&record.getBillStep().equals("15")) {
            holder.approvalIcon.setImageResource(R.drawable.apply_status_denied);
            statusColorSpan=new ForegroundColorSpan(context.getResources().getColor(R.color.state_rejected));
        }else {
            holder.approvalIcon.setImageResource(R.drawable.apply_status_pass);
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.state_passed));
            statusColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.state_passed));
        }
        // INCLUSIVE_EXCLUSIVE lets the colour grow with text inserted at the start, but not with
        // text appended after the label.
        stBuilder.setSpan(statusColorSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Remarks are appended in parentheses and coloured from len to the end, so this span also
        // covers the four separator spaces. In the 4-character example it runs from index 4 to the
        // new length.
        if (record.getRemarks() != null) {
            stBuilder.append("(" + record.getRemarks() + ")");
            stBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_expense_approval_time_color)), len, stBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        holder.statusText.setText(stBuilder);
        // The timestamp comes from updatedAt when present, otherwise from createdAt. Either one
        // must be a numeric string, or Long.parseLong throws.
        holder.timeText.setText(record.getUpdatedAt() == null ? DateUtils.getLongDate(Long.parseLong(record.getCreatedAt())) : DateUtils.getLongDate(Long.parseLong(record.getUpdatedAt())));
    }

    public ApprovalHolder createHolder(ViewGroup parent, int viewType) {
        return new ApprovalHolder(LayoutInflater.from(context).inflate(R.layout.item_expense_approval_replace, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int i, BillLog document) {
        bindHolder((ApprovalHolder) holder, i, document);
    }

    protected void bindHolder(ApprovalHolder holder, int position, BillLog document) {
        // The first row hides its upper connector and the last row hides its lower one, so a
        // single-row list hides both. INVISIBLE keeps each view's space in the layout.
        if (position == 0) {
            holder.topLine.setVisibility(View.INVISIBLE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }

        if (position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        bindRecord(holder, document);
    }
    @Override
    public void resetItems(ArrayList<BillLog> items) {
        // The given list becomes the adapter's list and is then filtered and sorted in place, so
        // the caller's list object changes too.
        this.items = items;
        // Filtering runs only with two or more records, so a lone record is never removed even
        // when it matches.
        if(items.size()>1) {
            Iterator<BillLog> iterator = items.iterator();
            while (iterator.hasNext()) {
                // A record is dropped when its step label is a substring of the fixed marker text,
                // not the other way round.
                if ("已发邮件".contains(iterator.next().getBillStepF())) {
                    iterator.remove();
                }
            }
        }
        Collections.sort(this.items,new DocumentTimeComparator());
        // A full refresh is needed because removal and sorting can move every row.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public static class ApprovalHolder extends RecyclerView.ViewHolder {
        public View topLine, bottomLine;
        public TextView approverNameText, statusText, timeText;
        public ImageView approvalIcon;

        public ApprovalHolder(View itemView) {
            super(itemView);

            // Each text view is cleared when the holder is created, before any record is bound to
            // it.
            approverNameText = (TextView) itemView.findViewById(R.id.tv_item_approvaler_name);
            approverNameText.setText("");
            statusText = (TextView) itemView.findViewById(R.id.tv_item_approval_status);
            statusText.setText("");
            timeText = (TextView) itemView.findViewById(R.id.tv_item_approvaler_time);
            timeText.setText("");
            approvalIcon = (ImageView) itemView.findViewById(com.obdevo.zyrf.nortavel.R.id.iv_item_approval);
            topLine = itemView.findViewById(R.id.item_line1);
            bottomLine = itemView.findViewById(R.id.item_line2);
        }
    }
}
