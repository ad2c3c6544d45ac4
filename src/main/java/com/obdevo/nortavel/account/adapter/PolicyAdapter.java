/*
 * Lists plain strings, each shown as the text of a single-TextView row inflated from
 * layout_account_policy_item. setLetters swaps the whole list through resetItems, and getLetterAt
 * reads one row behind a bounds check.
 */
package com.obdevo.nortavel.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;

import java.util.ArrayList;

public class PolicyAdapter extends BaseRecyclerAdapter {

    public PolicyAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    public PolicyViewHolder createPolicyViewHolder(ViewGroup parent, int viewType) {
        return new PolicyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_account_policy_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPolicyViewHolder(parent, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        // Items must be Strings; any other type fails this cast.
        bindPolicy((PolicyViewHolder) holder, position, (String) item);
    }

    /**
     * Shows another letter index, e.g. when the tab changes; null empties it.
     */
    public void setLetters(ArrayList<String> letters) {
        resetItems(letters);
    }

    /**
     * The letter in the given slot, or null for a slot outside the index.
     */
    public String getLetterAt(int index) {
        // Checked against getItemCount, so -1 or an index equal to the count returns null instead
        // of reaching getItem.
        return index >= 0 && index < getItemCount() ? (String) getItem(index) : null;
    }

    protected void bindPolicy(PolicyViewHolder holder, int position, String policy) {
        holder.text.setText(policy);
    }

    public static class PolicyViewHolder extends RecyclerView.ViewHolder {

        public TextView text;

        public PolicyViewHolder(View itemView) {
            super(itemView);
            // The row's root view is itself the TextView.
            text = (TextView) itemView;
        }
    }
}
