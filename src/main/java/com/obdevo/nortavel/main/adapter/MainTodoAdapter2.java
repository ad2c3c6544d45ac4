/*
 * Shows a list of apply-for documents and reimbursements in a RecyclerView, with a header row
 * above them that shows the item count. Items live in the base class's list. getItemCount adds one
 * row for the header and getItemAt shifts positions down by one, so every notify call here adds
 * one to the list index. bindItem either draws the header or sets text, colors and icons for the
 * item's type. The approvalMode flag chooses whether a row's title is the submitter's name, looked
 * up in a staff map filled through addStaff, or the document's state text.
 */
package com.obdevo.nortavel.main.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public final class MainTodoAdapter2 extends BaseRecyclerAdapter<Serializable, MainTodoAdapter2.TodoViewHolder> {

    /**
     * Keyed by staff id and created lazily by the first addStaff call. Until then it is null,
     * which findStaffById has to allow for.
     */
    private HashMap<String, StaffInfo> staffMap;
    /**
     * Picks the header title and whether item rows show the submitter's name or the document
     * state. It is only read during binding.
     */
    private boolean approvalMode;

    public MainTodoAdapter2(Context context, ArrayList items) {
        // The list handed over here becomes the base class's items field, which addItem,
        // updateItem and removeItem later edit or replace.
        super(context, items, true, false);
    }

    /**
     * Returns null for a null or empty id, a map not yet created, or an unknown id.
     * Boolean.TRUE.equals turns the null from a missing map into a miss, so there is no unboxing
     * error.
     */
    public final StaffInfo findStaffById(String staffId) {
        return ((staffId == null || staffId.length() == 0) || !Boolean.TRUE.equals(staffMap != null ? staffMap.containsKey(staffId) : null)) ? null : staffMap.get(staffId);
    }

    @Override
    public Serializable getItem(int position) {
        // Routes every caller of getItem through the header offset, so position 0 yields null
        // instead of the first list item.
        return getItemAt(position);
    }

    // Position 0 is the header row, so list items are shifted by one.
    public Serializable getItemAt(int position) {
        // For example, position 3 returns list index 2. An empty adapter returns null for any
        // position.
        return (getItemCount() == 0 || position == 0) ? null : super.getItem(position - 1);
    }

    @Override
    public TodoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TodoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_todo, parent, false));
    }

    @Override
    protected void bindItem(TodoViewHolder holder, int position, Serializable item) {
        // The count shown is getItemCount() - 1, the number of real items. For example, 5 items
        // give 6 rows and the header shows 5.
        if (position == 0) {
            // Header row: only shows the section title with the item count.
            ImageView iv_item_main_type = holder != null && holder.itemView != null ? (ImageView) holder.itemView.findViewById(R.id.iv_item_main_type) : null;
            iv_item_main_type.setVisibility(View.GONE);
            TextView tv_item_main_title = holder.itemView != null ? (TextView) holder.itemView.findViewById(R.id.tv_item_main_title) : null;
            tv_item_main_title.setVisibility(View.GONE);
            TextView tv_item_main_date = (TextView) holder.itemView.findViewById(R.id.tv_item_main_date);
            tv_item_main_date.setVisibility(View.GONE);
            TextView tv_item_main_money = (TextView) holder.itemView.findViewById(R.id.tv_item_main_money);
            tv_item_main_money.setVisibility(View.GONE);
            TextView tv_item_main_type = (TextView) holder.itemView.findViewById(R.id.tv_item_main_type);
            tv_item_main_type.setVisibility(View.GONE);
            ImageView iv_item_main_rejected = (ImageView) holder.itemView.findViewById(R.id.iv_item_main_rejected);
            iv_item_main_rejected.setVisibility(View.GONE);
            ImageView iv_item_type = (ImageView) holder.itemView.findViewById(R.id.iv_item_type);
            iv_item_type.setVisibility(View.GONE);

            if (approvalMode) {
                ((TextView) holder.itemView.findViewById(R.id.tv_item_main_sub))
                        .setText("待办审批(" + (getItemCount() - 1) + ')');
            } else {
                ((TextView) holder.itemView.findViewById(R.id.tv_item_main_sub))
                        .setText("我的单据(" + (getItemCount() - 1) + ')');
            }
            ((TextView) holder.itemView.findViewById(R.id.tv_item_main_sub))
                    .setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.home_text_main, null));
            TextView tv_item_main_sub = (TextView) holder.itemView.findViewById(R.id.tv_item_main_sub);
            // The sub text's original size in pixels is stored in the tag only once, before the
            // 15sp override. Item rows can then restore it when this view is recycled. A second
            // header bind must not overwrite the stored size with 15sp.
            if (tv_item_main_sub.getTag() == null) {
                tv_item_main_sub.setTag(tv_item_main_sub.getTextSize());
            }
            tv_item_main_sub.setTextSize(15);
            // The header row is disabled, so it does not react like an item row.
            holder.itemView.setEnabled(false);
            return;
        } else {
            // A recycled holder may have been the header, which left it disabled.
            if (holder != null && holder.itemView != null)
                holder.itemView.setEnabled(true);
        }

        // Shows again the views that a recycled header hid. The money view is set in each type
        // branch instead: invisible for apply-for documents, visible for reimbursements. The sub
        // text color is reset after the branches, replacing the header's color.
        TextView tv_item_main_type = holder != null && holder.itemView != null ? (TextView) holder.itemView.findViewById(R.id.tv_item_main_type) : null;
        tv_item_main_type.setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.tv_item_main_title).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.tv_item_main_date).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.iv_item_type).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.iv_item_main_type).setVisibility(View.VISIBLE);
        Object subTextSize = holder.itemView.findViewById(R.id.tv_item_main_sub).getTag();
        // getTextSize returns a float in pixels, boxed to Float when stored as a tag. It must be
        // restored with COMPLEX_UNIT_PX, or it would be read as sp and scaled again.
        if (subTextSize instanceof Float) {
            ((TextView) holder.itemView.findViewById(R.id.tv_item_main_sub)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) subTextSize);
        }
        // The blue icon is set first on every bind, so a red icon left on a recycled view does not
        // carry over. The red icon only replaces it for the states checked below.
        if (item instanceof ApplyForDocument) {
            (holder.itemView != null ? (ImageView) holder.itemView.findViewById(R.id.iv_item_type) : null)
                    .setImageResource(R.drawable.ic_fragment_main_apply_text_blue);
            ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type)).setText("申");
            ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type)).setVisibility(View.GONE);

            // In approval mode the title is the submitter's name when that staff member has been
            // added. Otherwise it is a fixed placeholder text. The date comes from updatedAt.
            if (approvalMode) {
                ApplyForDocument applyForDocument = (ApplyForDocument) item;
                if (findStaffById(applyForDocument.getStaffId()) == null) {
                    ((TextView) holder.itemView.findViewById(R.id.tv_item_main_title))
                            .setText("审批中");
                } else {
                    // This second lookup cannot be null here, because the check above already
                    // found the id.
                    StaffInfo staff = findStaffById(applyForDocument.getStaffId());
                    ((TextView) holder.itemView.findViewById(R.id.tv_item_main_title))
                            .setText(staff != null ? staff.getStaffUserName() : null);
                }
                ((TextView) holder.itemView.findViewById(R.id.tv_item_main_date))
                        .setText(DateUtils.calculateDay(DateUtils.getLongTime(applyForDocument.getUpdatedAt())));
                ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type)).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.state_all_ready, null));
            } else {
                ((TextView) holder.itemView.findViewById(R.id.tv_item_main_title))
                        .setText(CommonUtils.INSTANCE.getApprovalStateString(context, ((ApplyForDocument) item).getApprovalState()));
                ((TextView) holder.itemView.findViewById(R.id.tv_item_main_date))
                        .setText(DateUtils.calculateDay(DateUtils.getLongTime(((ApplyForDocument) item).getUpdatedAt())));
                // Approval states 2 and -1 get the processing color and the red icon. Every other
                // state keeps the blue icon and the all-ready color.
                if (((ApplyForDocument) item).getApprovalState() == 2
                        || ((ApplyForDocument) item).getApprovalState() == -1) {
                    ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type)).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.state_processing, null));
                    (holder.itemView != null ? (ImageView) holder.itemView.findViewById(R.id.iv_item_type) : null)
                            .setImageResource(R.drawable.ic_fragment_main_apply_text_red);
                } else {
                    ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type)).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.state_all_ready, null));
                }
            }
            ((TextView) holder.itemView.findViewById(R.id.tv_item_main_sub)).setText(((ApplyForDocument) item).getActionType());
            ((TextView) holder.itemView.findViewById(R.id.tv_item_main_money)).setVisibility(View.INVISIBLE);
        } else if (item instanceof Reimburse) {
            (holder.itemView != null ? (ImageView) holder.itemView.findViewById(R.id.iv_item_type) : null)
                    .setImageResource(R.drawable.ic_fragment_main_expense_text_blue);
            ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type))
                    .setText("报");
            ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type)).setVisibility(View.GONE);

            // Same as the apply-for branch, except that the date comes from createdAt rather than
            // updatedAt.
            if (approvalMode) {
                Reimburse reimburse = (Reimburse) item;
                if (findStaffById(reimburse.getStaffId()) == null) {
                    ((TextView) holder.itemView.findViewById(R.id.tv_item_main_title))
                            .setText("审批中");
                } else {
                    StaffInfo staff = findStaffById(reimburse.getStaffId());
                    ((TextView) holder.itemView.findViewById(R.id.tv_item_main_title))
                            .setText(staff != null ? staff.getStaffUserName() : null);
                }
                ((TextView) holder.itemView.findViewById(R.id.tv_item_main_date))
                        .setText(DateUtils.calculateDay(DateUtils.getLongTime(reimburse.getCreatedAt())));
                ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type)).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.state_all_ready, null));
            } else {
                // The bill state wins over the approval state only when it is present and the
                // approval state is 1. The bill state is a string and must parse as an integer,
                // because Integer.parseInt throws otherwise.
                if (((Reimburse) item).getBillState() != null && ((Reimburse) item).getApprovalState() == 1) {
                    ((TextView) holder.itemView.findViewById(R.id.tv_item_main_title))
                            .setText(CommonUtils.INSTANCE.getBillStateString(context, Integer.parseInt(((Reimburse) item).getBillState())));

                    // Bill state 15 gets the processing color and the red icon. Other bill states
                    // keep the blue icon.
                    if (Integer.parseInt(((Reimburse) item).getBillState()) == 15) {
                        ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type)).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.state_processing, null));
                        (holder.itemView != null ? (ImageView) holder.itemView.findViewById(R.id.iv_item_type) : null)
                                .setImageResource(R.drawable.ic_fragment_main_expense_text_red);
                    } else {
                        ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type)).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.state_all_ready, null));
                    }
                } else {
                    // Without a usable bill state, the row falls back to the approval-state rules
                    // used for apply-for documents.
                    if (((Reimburse) item).getApprovalState() == 2
                            || ((Reimburse) item).getApprovalState() == -1) {
                        ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type)).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.state_processing, null));
                        (holder.itemView != null ? (ImageView) holder.itemView.findViewById(R.id.iv_item_type) : null)
                                .setImageResource(R.drawable.ic_fragment_main_expense_text_red);
                    } else {
                        ((TextView) holder.itemView.findViewById(R.id.tv_item_main_type)).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.state_all_ready, null));
                    }

                    ((TextView) holder.itemView.findViewById(R.id.tv_item_main_title))
                            .setText(CommonUtils.INSTANCE.getApprovalStateString(context, ((Reimburse) item).getApprovalState()));
                }
                ((TextView) holder.itemView.findViewById(R.id.tv_item_main_date))
                        .setText(DateUtils.calculateDay(DateUtils.getLongTime(((Reimburse) item).getCreatedAt())));
            }
            ((TextView) holder.itemView.findViewById(R.id.tv_item_main_money)).setVisibility(View.VISIBLE);
            ((TextView) holder.itemView.findViewById(R.id.tv_item_main_money)).setText(AccountUtils.INSTANCE.getSymbolMoney(((Reimburse) item).getReimburseMoney()));
            ((TextView) holder.itemView.findViewById(R.id.tv_item_main_sub)).setText(((Reimburse) item).getActionType());
        }

        ((holder.itemView != null ? (TextView) holder.itemView.findViewById(R.id.tv_item_main_sub) : null))
                .setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_main_sub, null));
    }

    /**
     * A staff member whose id is already present replaces the old entry. Nothing is notified, so
     * new names appear only when rows are bound again. The argument must be non-null.
     */
    public final void addStaff(StaffInfo staff) {
        if (staffMap == null) {
            staffMap = new HashMap<>();
        }
        if (staffMap != null) {
            StaffInfo staffInfo = staffMap.put(staff.getStaffId(), staff);
        }
    }

    /**
     * Null entries in the list are skipped.
     */
    public final void addStaffList(ArrayList<StaffInfo> staffList) {
        for (StaffInfo staff : staffList) {
            if (staff != null) {
                addStaff(staff);
            }
        }
    }

    // Puts the new item first, keeping the order of the rest without duplicates.
    @Override
    public void addItem(Serializable serializable) {
        // Lets the first insertion work when the list was never set.
        if (items == null) {
            items = new ArrayList();
        }
        // The LinkedHashSet drops duplicates by equals and hashCode, and the new item goes in
        // first. An item already in the list therefore moves to the front. For example, [A, B, C]
        // with B added gives [B, A, C].
        LinkedHashSet tempSet = new LinkedHashSet();
        tempSet.add(serializable);
        for (Serializable temp : items) {
            tempSet.add(temp);
        }
        // This replaces the list object instead of editing it, so any outside reference to the old
        // list stops following the adapter.
        items = new ArrayList(tempSet);
        // Row count, positions and the header title count may all change, so the whole list is
        // refreshed.
        notifyDataSetChanged();
    }

    @Override
    public void updateItem(Serializable serializable) {
        if (items == null) {
            items = new ArrayList();
        }
        // indexOf matches by equals, so a fresh copy equal to the stored item takes its place. An
        // item not in the list is ignored.
        int index = items.indexOf(serializable);
        if (index != -1) {
            items.set(index, serializable);
            // Adds one for the header. The item count does not change, so the header needs no
            // refresh.
            notifyItemChanged(index + 1);
        }
    }

    @Override
    public void removeItem(Serializable serializable) {
        // Index is taken before removal, because it is needed for the notification. When the item
        // is not found or the list becomes empty, the whole list is refreshed instead.
        int index = items != null ? items.indexOf(serializable) : -1;
        if (items != null) {
            items.remove(serializable);
        }
        // When items is null, index is -1, so this short-circuits before isEmpty is reached.
        if (index != -1 && !items.isEmpty()) {
            // For example, removing list index 2 removes row 3. Row 0 is then refreshed so the
            // header count drops by one.
            notifyItemRemoved(index + 1);
            notifyItemChanged(0);
        } else {
            // An emptied list also takes this path, because getItemCount becomes 0 and the header
            // row goes away too.
            notifyDataSetChanged();
        }
    }

    // One extra row for the header when there are items.
    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // For example, 4 items give 5 rows. Zero items give 0, so an empty list shows no lone
        // header.
        return count != 0 ? count + 1 : 0;
    }

    public final void setApprovalMode(boolean approvalMode) {
        // Does not refresh. The new mode applies at the next bind, so callers must notify for rows
        // already shown.
        this.approvalMode = approvalMode;
    }

    /**
     * Holds no view references, so every bind looks its views up with findViewById.
     */
    public static final class TodoViewHolder extends RecyclerView.ViewHolder {
        public TodoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
