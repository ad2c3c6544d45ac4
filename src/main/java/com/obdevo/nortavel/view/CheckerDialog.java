/*
 * Shows a non-cancellable alert dialog that lists staff in a RecyclerView through CheckerAdapter
 * and reports the choice through OnSubmitListener. The constructor builds the whole view.
 * setSelectApprover(true) must be called afterwards to fill the adapter with one unchecked
 * ApproverCheckItem per staff member, and only in that mode do checkbox clicks change anything. In
 * that mode each checked item's getType holds its order, and checking and unchecking keep the
 * checked items numbered 1..n with no gaps. Submit hands the adapter's getSelectedStaffs result to
 * the listener, and Cancel calls onCancel and then dismisses.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.adapter.CheckerAdapter;
import com.obdevo.nortavel.booking.model.ApproverCheckItem;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.ArrayList;

public class CheckerDialog extends AlertDialog {

    private OnSubmitListener listener;
    private CheckerAdapter adapter;
    private ArrayList<StaffInfo> staffsList;
    /**
     * Set only by setSelectApprover; while it is false the click listener ignores every checkbox
     * change.
     */
    private boolean selectApproverModel;

    public CheckerDialog(@NonNull final Context context, ArrayList<StaffInfo> staffs, OnSubmitListener listener) {
        super(context);
        setCancelable(false);
        //首先声明一个adapter用于加载数据
        adapter = new CheckerAdapter(context, staffs);
        //声明一个回调接口来获取用户选择的内容
        this.listener = listener;
        //声明一个根布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_checker, null);
        //声明一个对员工数量判断的变量
        boolean isMore = CommonUtils.INSTANCE.isListEmpty(staffs) || staffs.size() < 3 ? false : true;
        //声明rv，上下两根分割线
        View lineTop = view.findViewById(R.id.line_checker_top), lineBottom = view.findViewById(R.id.line_checker_bottom);
        RecyclerView rvChecker = (RecyclerView) view.findViewById(R.id.rv_dialog_checker);
        //声明一个RecyclerView的布局管理器，如果员工数量大于2人，则显示到些许可以滑动，否则不充满屏幕
        rvChecker.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                // isMore is captured once at construction, so later changes to the list do not
                // switch scrolling on or off.
                return isMore;
            }
        });
        //在员工数量不多的情况下，不设置分割线
        if (!isMore) {
            // With a null, empty or short list, for example two staff, scrolling is off, both
            // divider lines are hidden and a small bottom padding is added; three or more staff
            // keep the lines and scroll.
            lineTop.setVisibility(View.GONE);
            lineBottom.setVisibility(View.GONE);
            rvChecker.setPadding(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.common_padding_small));
        }
        if (staffs != null) {
            // staffsList keeps the constructor list so checkboxData can rebuild the selections
            // from it later.
            staffsList = staffs;
        }
        adapter.setOnItemClickListener(new CheckerAdapter.CheckBoxChangeListener() {
            @Override
            public void onCheckBoxChanged(int position) {
                if (selectApproverModel) {
                    SparseArray<ApproverCheckItem> selections = adapter.getBookingSelections();
                    int type = 0;
                    //如果是选择审批人模式，则为了避免跳跃的现象需要加一些处理的方法
                    //第一种情况是取消审批人，则遍历删除其顺序，保证后面的不出现跳跃现象
                    if (selections.get(position).isChecked()) {
                        // Unchecking moves every checked item whose order is above the removed one
                        // down by one: orders A=1, B=2, C=3 and unchecking A give B=1, C=2. The
                        // loop reads keys 0..size-1, which match the keys checkboxData creates,
                        // and the unchecked item keeps its old type value.
                        selections.get(position).setChecked(false);
                        for (int i = 0; i < selections.size(); i++) {
                            if (selections.get(i).isChecked()
                                    && selections.get(i).getType() > selections.get(position).getType()) {
                                selections.get(i).setType(selections.get(i).getType() - 1);
                            }
                        }
                    } else {
                        //而选择审批人则首先获取当前选择的人数
                        for (int i = 0; i < selections.size(); i++) {
                            // Checking gives the new item the number already checked plus one, so
                            // with B=1 and C=2, checking A again makes A=3.
                            if (selections.get(i).isChecked()) {
                                type++;
                            }
                        }
                        //如果选择的人没有超过总人数，则最多再选择一个
                        if (type < adapter.getBookingSelections().size()) {
                            selections.get(position).setChecked(true);
                            selections.get(position).setType(type + 1);
                        }
                    }
                    // Redraws every row because a single change can renumber several items.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        rvChecker.setAdapter(adapter);
        setView(view);
        setTitle("选择审批人");
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is optional; without one, Cancel only dismisses.
                if (CheckerDialog.this.listener != null) CheckerDialog.this.listener.onCancel();
                dismiss();
            }
        });
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Submit does not call dismiss itself; an AlertDialog button closes the dialog
                // after its click handler runs.
                if (CheckerDialog.this.listener != null) CheckerDialog.this.listener.onSubmit(adapter.getSelectedStaffs());
            }
        });
    }

    /**
     * Builds one ApproverCheckItem per staff member, keyed by index 0..size-1, each with type 0,
     * the staff user name and unchecked. It replaces the adapter's selections, which discards any
     * earlier order.
     */
    private void checkboxData(ArrayList<StaffInfo> list) {
        SparseArray<ApproverCheckItem> checks = new SparseArray<>();
        for (int i = 0; i < list.size(); i++) {
            checks.put(i, new ApproverCheckItem(0, list.get(i).getStaffUserName(), false));
        }
        adapter.setBookingSelections(checks);
    }

    /**
     * Call after construction. Turning the mode on rebuilds the selections from staffsList, so
     * calling it again with true clears every choice. Turning it off keeps the existing selections
     * but stops click handling.
     */
    public void setSelectApprover(boolean selectApprover) {
        this.selectApproverModel = selectApprover;
        adapter.setEditable(selectApprover);
        if (selectApprover) checkboxData(staffsList);
    }

    /**
     * onSubmit receives the adapter's selected staff when Submit is pressed; onCancel runs before
     * the dialog dismisses on Cancel.
     */
    public interface OnSubmitListener {
        void onSubmit(ArrayList<StaffInfo> staffs);

        void onCancel();
    }

}
