/*
 * Shows a list of explanation strings as one text row each; ReimburseAccountAdapter builds one for
 * each account row to fill that row's nested explanation list.
 */
package com.obdevo.nortavel.reimburse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;

import java.util.ArrayList;

public class ExplainAdapter extends BaseRecyclerAdapter {

    public ExplainAdapter(Context context, ArrayList<String> list) {
        super(context, list, false, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ExplainViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_expense_account_explain, parent, false);
        return new ExplainViewHolder(view);
    }


    @Override
    protected void bindItem(RecyclerView.ViewHolder rawHolder, int position, Object data) {
        bindHolder((ExplainViewHolder) rawHolder, position, (String) data);
    }

    protected void bindHolder(ExplainViewHolder holder, int position, String message) {
        // The row text is fetched by position from the adapter's own list and cast to
        // CharSequence, so every entry must be a String.
        holder.text.setText((CharSequence) getItem(position));
    }

    public static class ExplainViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public ExplainViewHolder(View view) {
            super(view);
            // The whole inflated row is cast to TextView, so the root view of the item layout must
            // be a TextView or construction throws ClassCastException.
            text = (TextView) view;
        }
    }

}
