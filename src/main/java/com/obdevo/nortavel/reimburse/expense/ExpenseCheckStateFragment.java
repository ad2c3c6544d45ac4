/*
 * Shows the approval state of the Reimburse passed in the "delivery_entity" argument. Unarchived
 * approval processes go to the approver list and archived ones to the history list; bill logs go
 * to the check list. A section's title and divider are hidden when it has nothing to show.
 */
package com.obdevo.nortavel.reimburse.expense;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.reimburse.adapter.ApprovalRecordAdapter;
import com.obdevo.nortavel.reimburse.adapter.ApproverAdapter;
import com.obdevo.nortavel.reimburse.model.ApprovalProcess;
import com.obdevo.nortavel.reimburse.model.BillLog;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.ArrayList;

public class ExpenseCheckStateFragment extends BaseFragment {

    private TextView tvApproval, tvCheck, tvApprovalHistory;
    private RecyclerView rvApproval, rvCheck, rvApprovalHistory;
    private View dividerOne, dividerTwo;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Reimburse reimburse = (Reimburse) getArguments()
                .getSerializable("delivery_entity");
        assert reimburse != null;
        rootView = inflater.inflate(R.layout.fragment_expense_check_state, container, false);
        tvApproval = rootView.findViewById(R.id.tv_expense_approval);
        tvApprovalHistory = rootView.findViewById(R.id.tv_expense_approval_history);
        tvCheck = rootView.findViewById(R.id.tv_expense_check);
        rvApproval = rootView.findViewById(R.id.rv_expense_approval);
        rvApprovalHistory = rootView.findViewById(R.id.rv_expense_approval_history);
        rvCheck = rootView.findViewById(R.id.rv_expense_check);
        dividerOne = rootView.findViewById(R.id.view_divider);
        dividerOne.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dividerTwo = rootView.findViewById(R.id.view_divider2);
        dividerTwo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Without any approval processes, both approval titles and the second divider are hidden,
        // and no adapter is set on the approval lists.
        if (CommonUtils.INSTANCE.isListEmpty(reimburse.getApprovalProcesses())) {
            tvApproval.setVisibility(View.GONE);
            tvApprovalHistory.setVisibility(View.GONE);
            dividerTwo.setVisibility(View.GONE);
        } else {
            //没有状态 待审批， 或者 待审批+已审批，要有已审批
            ArrayList<ApprovalProcess> list = new ArrayList<>();
            ArrayList<ApprovalProcess> history = new ArrayList<>();
            // Each process goes into exactly one list, chosen by isArchived, and keeps its
            // original order.
            for (ApprovalProcess approvalProcess : reimburse.getApprovalProcesses()) {
                if (approvalProcess.isArchived()) {
                    history.add(approvalProcess);
                } else {
                    list.add(approvalProcess);
                }
            }
            rvApproval.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvApproval.setAdapter(new ApproverAdapter(getActivity(), list));
            // The current approver list is always bound once processes exist, even when all of
            // them are archived; only the history section can be hidden here.
            if (CommonUtils.INSTANCE.isListEmpty(history)) {
                tvApprovalHistory.setVisibility(View.GONE);
                dividerTwo.setVisibility(View.GONE);
            } else {
                rvApprovalHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvApprovalHistory.setAdapter(new ApproverAdapter(getActivity(), history));
            }
         }

        // Bill logs are shown when there is at least one entry; otherwise the check title and the
        // first divider are hidden.
        if (reimburse.getBillLogs() != null && reimburse.getBillLogs().size() >= 1) {
            ArrayList<BillLog> list = reimburse.getBillLogs();
            rvCheck.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvCheck.setAdapter(new ApprovalRecordAdapter(getActivity(), list));
        } else {
            tvCheck.setVisibility(View.GONE);
            dividerOne.setVisibility(View.GONE);
        }
    }

}
