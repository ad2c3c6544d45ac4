/*
 * Shows an approval process as a vertical timeline in a RecyclerView, one row per ApprovalProcess
 * with an icon, a status label, the approver's real name and a time. BaseRecyclerAdapter calls
 * bindItem, which casts the holder and item and hands them to bindApprover. onCreateViewHolder
 * goes through createHolder to inflate the row layout. The connector lines above and below each
 * row are hidden at the two ends of the list, and resetItems swaps in a new list and redraws every
 * row.
 */
package com.obdevo.nortavel.reimburse.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.reimburse.model.ApprovalProcess;

import java.util.ArrayList;

public class ApproverAdapter extends BaseRecyclerAdapter {

  public ApproverAdapter(Context context, ArrayList items) {
    super(context, items);
  }

  public ApproverViewHolder createHolder(ViewGroup parent, int viewType) {
    return new ApproverViewHolder(LayoutInflater.from(context).inflate(R.layout.item_expense_approval_replace, parent, false));
  }

  @Override
  protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
    bindApprover((ApproverViewHolder) holder, position, (ApprovalProcess) item);
  }

  protected void bindApprover(final ApproverViewHolder holder, int position, ApprovalProcess item) {
    // Rows are recycled, so both line visibilities are set on every bind; with a single item, both
    // lines are hidden.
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

    // 1: passed, -1 / 2: denied, anything else: still in progress
    switch (item.getState()) {
      case 1: {
        holder.statusIcon.setImageResource(R.drawable.apply_status_pass);
        if (TextUtils.isEmpty(item.getContent())) {
          holder.statusView.setText("已通过");
          holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.state_passed));
          holder.nameView.setText(item.getRealName());
          // The end time is shown when present, otherwise the start time; the same choice repeats
          // in every branch.
          holder.timeView.setText(TextUtils.isEmpty(item.getEndTime()) ? item.getStartTime() : item.getEndTime());
        } else {
          // The label, two spaces and the opening parenthesis make five characters, so the spans
          // split at index 5. For a content of "ok" the text is 9 characters long: 0 to 5 takes
          // the passed color and 5 to 9, "(ok)", takes the time color.
          SpannableString content = new SpannableString("已通过  (" + item.getContent() + ")");
          content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.state_passed)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.txt_expense_approval_time_color)), 5, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          holder.statusView.setText(content);
          holder.nameView.setText(item.getRealName());
          holder.timeView.setText(TextUtils.isEmpty(item.getEndTime()) ? item.getStartTime() : item.getEndTime());
        }
        break;
      }
      case -1:
      case 2: {
        holder.statusIcon.setImageResource(R.drawable.apply_status_denied);
        // Restores the colors the layout had before any bind, since a recycled holder may still
        // carry the passed or in-progress color.
        holder.statusView.setTextColor(holder.defaultStatusColors);
        if (TextUtils.isEmpty(item.getContent())) {
          holder.statusView.setText("未通过");
          holder.nameView.setText(item.getRealName());
          holder.timeView.setText(TextUtils.isEmpty(item.getEndTime()) ? item.getStartTime() : item.getEndTime());
        } else {
          SpannableString content = new SpannableString("未通过  (" + item.getContent() + ")");
          // Only the parenthesised part from index 5 gets a span, so the label keeps the default
          // colors restored above.
          content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.txt_expense_approval_time_color)), 5, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          holder.statusView.setText(content);
          holder.nameView.setText(item.getRealName());
          holder.timeView.setText(TextUtils.isEmpty(item.getEndTime()) ? item.getStartTime() : item.getEndTime());
        }
        break;
      }
      // Any other state, including 0, shows the waiting icon and the in-progress label.
      default: {
        holder.statusIcon.setImageResource(R.drawable.apply_status_wait);
        holder.statusView.setText("审批中");
        holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.state_processing));
        holder.nameView.setText(item.getRealName());
        holder.timeView.setText(TextUtils.isEmpty(item.getEndTime()) ? item.getStartTime() : item.getEndTime());
        break;
      }
    }

  }

  @Override
  public void resetItems(ArrayList items) {
    // Takes the caller's list reference as it is; notifyDataSetChanged rebinds every row, so the
    // first and last line visibility is worked out again for the new size.
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  /**
   * Holds the row's views, looked up once per inflated row; the text views start empty so nothing
   * shows before the first bind.
   */
  public static class ApproverViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView statusView;
    private final ColorStateList defaultStatusColors;
    public TextView timeView;
    public ImageView statusIcon;
    public View topLine;
    public View bottomLine;

    public ApproverViewHolder(View view) {
      super(view);
      nameView = (TextView) view.findViewById(R.id.tv_item_approvaler_name);
      nameView.setText("");
      statusView = (TextView) view.findViewById(R.id.tv_item_approval_status);
      statusView.setText("");
      // Captured right after inflation, before bindApprover changes any color, so it holds the
      // layout's own text colors.
      defaultStatusColors = statusView.getTextColors();
      timeView = (TextView) view.findViewById(R.id.tv_item_approvaler_time);
      timeView.setText("");
      statusIcon = (ImageView) view.findViewById(com.obdevo.zyrf.nortavel.R.id.iv_item_approval);
      topLine = view.findViewById(R.id.item_line1);
      bottomLine = view.findViewById(R.id.item_line2);
    }

  }

}
