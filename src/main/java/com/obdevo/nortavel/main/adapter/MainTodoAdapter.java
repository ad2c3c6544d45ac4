/*
 * Lists approval summaries in a RecyclerView with one extra header row at position 0, shown only
 * while the list is non-empty. Every position is therefore one more than the list index:
 * getApplyItem, replaceItem and removeApproval all add or subtract that offset. bindItem draws the
 * header or an item row into the same holder type. The header hides most views and enlarges text,
 * keeping each view's first size in its tag, and item rows put those views back. approvalMode
 * picks the header label and its "more" tap, and it also decides whether an item's title comes
 * from its state or from the sender. Staff added through addStaff or addStaffs let getStaffById
 * pick the sender-name title. The base adapter's hooks (bindItem, updateItem, addItem, removeItem,
 * getItem, onCreateViewHolder) forward to the typed methods here.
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
import com.obdevo.nortavel.applyFor.model.ApprovalSummary;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MainTodoAdapter extends com.obdevo.nortavel.base.BaseRecyclerAdapter {
    /**
     * Staff keyed by staff id. The map is created on the first addStaff; until then getStaffById
     * finds nothing.
     */
    private HashMap<String, StaffInfo> staffsById;

    /**
     * When true, the header offers the "more" tap and item titles come from the sender instead of
     * the approval state.
     */
    private boolean approvalMode;

    public final Function1<View, Unit> getOnNotCheckClickListener() {
        return (Function1<View, Unit>) this.onNotCheckClickListener;
    }

    public final void setOnNotCheckClickListener(Function1<? super View, Unit> listener) {
        this.onNotCheckClickListener = listener;
    }

    public final void setApprovalMode(boolean approvalMode) {
        this.approvalMode = approvalMode;
    }

    /**
     * Returns null for a null or empty id, when no staff has been added yet, or when the id is
     * unknown. Otherwise it returns the stored StaffInfo.
     */
    public final StaffInfo getStaffById(String target) {
        StaffInfo staff = null;
        boolean isEmpty = target == null || target.length() == 0;
        if (!isEmpty) {
            Boolean contains = this.staffsById != null ? Boolean.valueOf(this.staffsById.containsKey(target)) : null;
            if (this.staffsById != null && Boolean.TRUE.equals(contains)) {
                HashMap<String, StaffInfo> map = this.staffsById;
                if (map != null) {
                    staff = map.get(target);
                }
            }
        }
        return staff;
    }

    /**
     * The new item goes first. The LinkedHashSet keeps insertion order and drops any later item
     * equal to it, so an item already present moves to the top instead of appearing twice. For
     * example, [A, B] plus B gives [B, A].
     */
    public void addAtTop(ApprovalSummary applyItem) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        linkedHashSet.add(applyItem);
        for (Object item : this.items) {
            linkedHashSet.add(item);
        }
        this.items = new ArrayList<>(linkedHashSet);
        notifyDataSetChanged();
    }

    /**
     * Here i is the adapter position, so i == 0 is always the header, and the item for any other i
     * is at list index i - 1.
     */
    protected void bindItem(final MainTodoViewHolder mainTodoViewHolder, int i, ApprovalSummary applyFormData) {
        // 第一行为标题栏
        if (i == 0) {
            ImageView mainTypeIcon = (mainTodoViewHolder == null || mainTodoViewHolder.itemView == null) ? null : (ImageView) mainTodoViewHolder.itemView.findViewById(R.id.iv_item_main_type);
            mainTypeIcon.setVisibility(View.GONE);
            TextView titleView = mainTodoViewHolder.itemView == null ? null : (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_title);
            titleView.setVisibility(View.GONE);
            TextView dateView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_date);
            dateView.setVisibility(View.GONE);
            TextView moneyView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_money);
            moneyView.setVisibility(View.GONE);
            TextView typeView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_type);
            typeView.setVisibility(View.GONE);
            ImageView rejectedIcon = (ImageView) mainTodoViewHolder.itemView.findViewById(R.id.iv_item_main_rejected);
            rejectedIcon.setVisibility(View.GONE);
            ImageView typeIcon = (ImageView) mainTodoViewHolder.itemView.findViewById(R.id.iv_item_type);
            typeIcon.setVisibility(View.GONE);
            if (this.approvalMode) {
                TextView subView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_sub);
                // The count leaves out the header row. For example, 3 summaries make
                // getItemCount() 4, so the label shows 3.
                subView.setText("待办审批(" + (getItemCount() - 1) + ")");
                moneyView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_money);
                moneyView.setVisibility(View.VISIBLE);
                moneyView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_money);
                moneyView.setTextColor(ResourcesCompat.getColor(this.context.getResources(), R.color.colorPrimary, null));
                // The layout's size is kept in the tag, for an item row that reuses this holder.
                if (moneyView.getTag() == null) {
                    moneyView.setTag(moneyView.getTextSize());
                }
                ((TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_money)).setTextSize(15.0f);
                moneyView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_money);
                moneyView.setText("更多 > ");
                ((TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_money)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (onNotCheckClickListener != null) {
                            // The listener receives the header's whole item view, not the tapped
                            // money view.
                            getOnNotCheckClickListener().invoke(mainTodoViewHolder.itemView);
                        }
                    }
                });
                mainTodoViewHolder.itemView.setEnabled(true);
            } else {
                TextView subView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_sub);
                subView.setText("我的单据(" + (getItemCount() - 1) + ")");
            }
            TextView subView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_sub);
            subView.setTextColor(ResourcesCompat.getColor(this.context.getResources(), R.color.home_text_main, null));
            if (subView.getTag() == null) {
                subView.setTag(subView.getTextSize());
            }
            ((TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_sub)).setTextSize(15.0f);
            // The header row is left disabled. Holders are recycled, so an item row must enable
            // itself again, as it does just below.
            mainTodoViewHolder.itemView.setEnabled(false);
            return;
        }
        if (mainTodoViewHolder != null && mainTodoViewHolder.itemView != null) {
            // This undoes the header's setEnabled(false) when the holder is reused for an item.
            mainTodoViewHolder.itemView.setEnabled(true);
        }
        TextView typeView = (mainTodoViewHolder == null || mainTodoViewHolder.itemView == null) ? null : (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_type);
        typeView.setVisibility(View.VISIBLE);
        // What the header hid, enlarged, recoloured or made tappable is set back for the item.
        mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_title).setVisibility(View.VISIBLE);
        mainTodoViewHolder.itemView.findViewById(R.id.iv_item_type).setVisibility(View.VISIBLE);
        mainTodoViewHolder.itemView.findViewById(R.id.iv_item_main_type).setVisibility(View.VISIBLE);
        TextView headerMoneyView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_money);
        headerMoneyView.setOnClickListener(null);
        headerMoneyView.setClickable(false);
        headerMoneyView.setTextColor(ResourcesCompat.getColor(this.context.getResources(), R.color.flight_price_color, null));
        if (headerMoneyView.getTag() instanceof Float) {
            // The tag holds the pixel size read before the header's first 15sp override, so the
            // item row goes back to the layout's size.
            headerMoneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) headerMoneyView.getTag());
        }
        TextView headerSubView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_sub);
        if (headerSubView.getTag() instanceof Float) {
            headerSubView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) headerSubView.getTag());
        }
        // Only travel-reimbursement documents show an amount. Every other type makes the money
        // view INVISIBLE, which keeps its space in the row, unlike GONE.
        String documentType = applyFormData != null ? applyFormData.getDocumentType() : null;
        if (documentType.contains("REIMBURSE_TRAVEL")) {
            ImageView typeIcon = mainTodoViewHolder.itemView == null ? null : (ImageView) mainTodoViewHolder.itemView.findViewById(R.id.iv_item_type);
            typeIcon.setImageResource(R.drawable.ic_fragment_main_expense_text_blue);
            TextView moneyView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_money);
            moneyView.setVisibility(View.VISIBLE);
            moneyView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_money);
            moneyView.setText(AccountUtils.INSTANCE.getSymbolMoney(applyFormData.getAmount()));
        } else {
            ImageView typeIcon = mainTodoViewHolder.itemView == null ? null : (ImageView) mainTodoViewHolder.itemView.findViewById(R.id.iv_item_type);
            typeIcon.setImageResource(R.drawable.ic_fragment_main_apply_text_blue);
            TextView moneyView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_money);
            moneyView.setVisibility(View.INVISIBLE);
        }
        typeView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_type);
        // The type view stays hidden for items, yet its colour is still chosen below.
        typeView.setVisibility(View.GONE);
        // 已设置为处理中颜色时不再使用默认颜色
        boolean stateColorSet = false;
        if (!this.approvalMode) {
            TextView titleView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_title);
            // This state title may be replaced just below by the check-state string.
            titleView.setText(CommonUtils.INSTANCE.getApprovalStateString(this.context, applyFormData.getState()));
            if (applyFormData.submitTime != null) {
                // The ISO-style "T" between date and time is turned into a space before DateUtils
                // formats the month and day.
                String submitTime = applyFormData.submitTime.replace("T", " ");
                if (submitTime != null) {
                    TextView dateView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_date);
                    dateView.setText(DateUtils.getDateMonthsDay(submitTime));
                    dateView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_date);
                    dateView.setVisibility(View.VISIBLE);
                }
            } else {
                TextView dateView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_date);
                dateView.setVisibility(View.GONE);
            }
            // Non-negative states of any type other than APPLY_TRAVEL use the check-state wording.
            // Only state 2 gets the processing colour and the red expense icon.
            if (applyFormData.getState() >= 0 && !applyFormData.getDocumentType().contains("APPLY_TRAVEL")) {
                titleView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_title);
                titleView.setText(CommonUtils.INSTANCE.getCheckStateString(this.context, applyFormData.getState()));
                if (applyFormData.getState() == 2) {
                    typeView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_type);
                    typeView.setTextColor(ResourcesCompat.getColor(this.context.getResources(), R.color.state_processing, null));
                    ((ImageView) mainTodoViewHolder.itemView.findViewById(R.id.iv_item_type)).setImageResource(R.drawable.ic_fragment_main_expense_text_red);
                    stateColorSet = true;
                }
            } else if (applyFormData.getState() == 2 || applyFormData.getState() == -1) {
                typeView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_type);
                typeView.setTextColor(ResourcesCompat.getColor(this.context.getResources(), R.color.state_processing, null));
                if (applyFormData.getDocumentType().contains("APPLY_TRAVEL")) {
                    ((ImageView) mainTodoViewHolder.itemView.findViewById(R.id.iv_item_type)).setImageResource(R.drawable.ic_fragment_main_apply_text_red);
                } else {
                    ((ImageView) mainTodoViewHolder.itemView.findViewById(R.id.iv_item_type)).setImageResource(R.drawable.ic_fragment_main_expense_text_red);
                }
                stateColorSet = true;
            }
        } else {
            TextView titleView;
            String title;
            // The sender name is shown only when the target id matches a staff entry that has been
            // added. Otherwise a fixed in-progress label is used.
            if (getStaffById(applyFormData.getTarget()) == null) {
                titleView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_title);
                title = "审批中";
            } else {
                titleView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_title);
                title = applyFormData.getSenderName();
            }
            titleView.setText(title);
            if (applyFormData.submitTime != null) {
                String submitTime = applyFormData.submitTime.replace("T", " ");
                if (submitTime != null) {
                    TextView dateView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_date);
                    dateView.setText(DateUtils.getDateMonthsDay(submitTime));
                    dateView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_date);
                    dateView.setVisibility(View.VISIBLE);
                }
            } else {
                TextView dateView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_date);
                dateView.setVisibility(View.GONE);
            }
        }
        // Rows that got no processing colour above take the default state colour, so a recycled
        // holder does not keep a red one.
        if (!stateColorSet) {
            typeView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_type);
            typeView.setTextColor(ResourcesCompat.getColor(this.context.getResources(), R.color.state_all_ready, null));
        }
        TextView subView = (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_sub);
        // On item rows the sub line shows the action type, in the normal sub-text colour instead
        // of the header's.
        subView.setText(applyFormData.getActionType());
        subView = mainTodoViewHolder.itemView == null ? null : (TextView) mainTodoViewHolder.itemView.findViewById(R.id.tv_item_main_sub);
        subView.setTextColor(ResourcesCompat.getColor(this.context.getResources(), R.color.text_main_sub, null));
    }

    public MainTodoViewHolder createTodoViewHolder(ViewGroup group, int i) {
        return new MainTodoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_main_todo, group, false));
    }

    // 有数据时多出一行标题栏
    @Override
    public int getItemCount() {
        // The base adapter's count. When it is zero, no header is drawn at all.
        int itemCount = super.getItemCount();
        if (itemCount == 0) {
            return 0;
        }
        return itemCount + 1;
    }

    /**
     * Adding a staff whose id is already present replaces the earlier entry.
     */
    public final void addStaff(StaffInfo staffInfo) {
        if (this.staffsById == null) {
            this.staffsById = new HashMap<>();
        }
        HashMap<String, StaffInfo> hashMap = this.staffsById;
        if (hashMap != null) {
            hashMap.put(staffInfo.getStaffId(), staffInfo);
        }
    }

    public ApprovalSummary getApplyItem(int position) {
        // The header position and an empty list both give null. For example, position 1 maps to
        // list index 0.
        if (getItemCount() == 0 || position == 0) {
            return null;
        }
        return (ApprovalSummary) super.getItem(position - 1);
    }

    /**
     * The match is found with equals, and the stored entry is replaced by the new instance. An
     * item that is not found is ignored and nothing is notified. The notified position is the list
     * index + 1, to skip the header.
     */
    public void replaceItem(ApprovalSummary approvalSummary) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        int indexOf = this.items.indexOf(approvalSummary);
        if (indexOf != -1) {
            this.items.set(indexOf, approvalSummary);
            notifyItemChanged(indexOf + 1);
        }
    }

    public void removeApproval(ApprovalSummary summary) {
        // The index is taken before the removal, because removing shifts the items after it.
        int indexOf = this.items != null ? this.items.indexOf(summary) : -1;
        if (this.items != null) {
            this.items.remove(summary);
        }
        if (indexOf != -1 && !this.items.isEmpty()) {
            // The +1 skips the header row, whose count is redrawn. An item that was not found, or
            // the last one (which takes the header with it), falls back to a full refresh.
            notifyItemRemoved(indexOf + 1);
            notifyItemChanged(0);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Null entries are skipped. The list itself must not be null, since it is iterated directly.
     */
    public final void addStaffs(ArrayList<StaffInfo> arrayList) {
        for (StaffInfo next : arrayList) {
            if (next != null) {
                addStaff(next);
            }
        }
    }

    public static final class MainTodoViewHolder extends RecyclerView.ViewHolder {
        public MainTodoViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Called by the header's "more" tap, and only in approval mode. It may stay null, in which
     * case the tap does nothing.
     */
    public Function1<? super View, Unit> onNotCheckClickListener;

    public MainTodoAdapter(Context context, ArrayList<ApprovalSummary> arrayList) {
        super(context, arrayList, true, false);
    }

    /**
     * The base class hands over untyped holders and items, so this casts them and passes them on
     * to the typed bindItem.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int i, Object obj) {
        bindItem((MainTodoViewHolder) viewHolder, i, (ApprovalSummary) obj);
    }

    @Override
    public void updateItem(Object obj) {
        replaceItem((ApprovalSummary) obj);
    }

    @Override
    public void addItem(Object obj) {
        // New items always go to the top of the list; see addAtTop.
        addAtTop((ApprovalSummary) obj);
    }

    @Override
    public void removeItem(Object obj) {
        removeApproval((ApprovalSummary) obj);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createTodoViewHolder(viewGroup, i);
    }

    @Override
    public Object getItem(int i) {
        // The header position gives null here as well, so callers of getItem must handle null.
        return getApplyItem(i);
    }
}
