/*
 * Shows a list of change-history texts, each with a state label taken from its wording. The
 * constructor scans the texts once and pairs each with 删除, 新增 or 修改. bindItem then puts the label
 * and the text into the two TextViews of an item_change_history row.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ChangeHistoryAdapter extends BaseRecyclerAdapter<String, ChangeHistoryAdapter.ChangeHistoryViewHolder> {

    /**
     * Built once in the constructor, in the same order as the list, so index n holds the label and
     * the text for position n.
     */
    private final ArrayList<Pair<String, String>> pairs;

    public ChangeHistoryAdapter(Context context, ArrayList<String> list) {
        super(context, list);

        ArrayList arraylist;
        Iterator iterator;
        // The initial capacity is the list size; collectionSizeOrDefault uses 10 only for
        // iterables that are not collections.
        arraylist = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        iterator = list.iterator();
        while(iterator.hasNext()) {
            String s;
            String label;
            s = (String)iterator.next();
            // 按内容中的关键字区分删除、新增和修改
            // "删除" is checked before "新增", so a text containing both is labelled 删除. Text with
            // neither keyword is labelled 修改.
            if(StringsKt.contains(s, "删除", false)) {
                label = "删除";
            } else if(StringsKt.contains(s, "新增", false)) {
                label = "新增";
            } else {
                label = "修改";
            }
            arraylist.add(new Pair(label, s));
        }
        pairs = new ArrayList<Pair<String, String>>((Collection<Pair<String, String>>)(List<Pair<String, String>>)arraylist);
    }

    /**
     * Label and text are read from pairs by position rather than from item, so what is shown is
     * what the constructor computed.
     */
    @Override
    protected void bindItem(ChangeHistoryViewHolder holder, int position, String item) {
        ((TextView) holder.itemView.findViewById(R.id.tv_item_change_history_state)).setText(pairs.get(position).getFirst());
        ((TextView) holder.itemView.findViewById(R.id.tv_item_change_history_content)).setText(pairs.get(position).getSecond());
    }

    @Override
    public ChangeHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_change_history, parent, false);
        return new ChangeHistoryAdapter.ChangeHistoryViewHolder(v);
    }


    // ------------------------------------------------
    //  ViewHolders
    // ------------------------------------------------
    public static final class ChangeHistoryViewHolder extends RecyclerView.ViewHolder {
        public ChangeHistoryViewHolder(View view) {
            super(view);
        }
    }

}
