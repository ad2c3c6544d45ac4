/*
 * Shows travel-policy entries as key/value rows and keeps its own list instead of using
 * BaseRecyclerAdapter. The key is the policy's display name. The value is either the seat list,
 * one seat per line, or the policy's plain value when there are no seats. The constructor stores
 * the given list reference, so later changes to that list appear once the adapter is notified.
 */
package com.obdevo.nortavel.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PolicyAdapter extends RecyclerView.Adapter {
    private List<AccountsPolicy> policies;
    private Context context;

    public PolicyAdapter(Context context, List<AccountsPolicy> policies) {
        this.policies = policies;
        this.context = context;
    }


    public PolicyViewHolder createPolicyHolder(ViewGroup viewGroup, int i) {
        return new PolicyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_profile_policy, viewGroup, false));
    }

    public void bindPolicyHolder(PolicyViewHolder holder, int position) {
        AccountsPolicy policy = policies.get(position);
        holder.keyView.setText(policy.getDisplayName());
        ArrayList<String> seats = policy.getSeatList();
        // When CommonUtils reports the seat list as empty, the policy value is shown through
        // String.valueOf. Otherwise that value is not shown.
        if (CommonUtils.INSTANCE.isListEmpty(seats)) {
            holder.valueView.setText(String.valueOf(policy.getValue()));
        } else {
            // The size argument is only an initial capacity. Each seat is followed by a newline,
            // so seats A and B give A, newline, B, newline, and the text ends with a line break.
            StringBuilder builder = new StringBuilder(seats.size());
            for (String str : seats) {
                builder.append(str).append("\n");
            }
            holder.valueView.setText(builder.toString());
        }

    }

    @Override
    public int getItemCount() {
        // The result always equals policies.size(), and the list must be non-null.
        return policies.size() > 0 ? policies.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPolicyHolder((PolicyAdapter.PolicyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPolicyHolder(parent, viewType);
    }

    public static class PolicyViewHolder extends RecyclerView.ViewHolder {
        public TextView keyView;
        public TextView valueView;

        public PolicyViewHolder(View itemView) {
            super(itemView);

            keyView = (TextView) itemView.findViewById(R.id.tv_profile_prolicy_key);
            valueView = (TextView) itemView.findViewById(R.id.tv_profile_prolicy_value);
        }
    }
}
