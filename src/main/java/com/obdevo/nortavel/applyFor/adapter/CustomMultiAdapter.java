/*
 * Shows a list of strings as rows the user can multi-select, and tracks the selection by position
 * in selectedItems. setCheckedItems seeds the selection from a list of values, and each bind sets
 * the row's CheckBox from that state. When a SelectionListener is set, toggling the checkbox or
 * tapping the row flips the stored state and passes the full checked list from getCheckedItems to
 * the listener. Without a listener, rows show their state but have no click handling.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public final class CustomMultiAdapter extends BaseRecyclerAdapter<String, CustomMultiAdapter.CustomMultiViewHolder> {

    public CustomMultiAdapter(Context context, ArrayList<String> list) {
        super(context, list);
        // The size is only a capacity hint; no positions are marked yet.
        selectedItems = new SparseBooleanArray(list.size());
    }

    // ------------------------------------------------
    //  Callback
    // ------------------------------------------------
    private SelectionListener selectionListener;

    /**
     * Maps position to checked flag; a missing position counts as unchecked.
     */
    private final SparseBooleanArray selectedItems;

    public interface SelectionListener {
        void onSelectionChanged(ArrayList<String> checked);
    }

    // ------------------------------------------------
    //  Public Methods
    // ------------------------------------------------
    public final SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public final void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Marks every position whose value appears in checked, so duplicate values are all marked.
     * Positions already marked stay marked, and no redraw is requested. Example: items [a, b, a]
     * with checked [a] mark positions 0 and 2.
     */
    public final void setCheckedItems(ArrayList<String> checked) {
        int i = 0;
        Iterator iterator = items.iterator();
        String item;
        while (iterator.hasNext()) {
            item = (String)iterator.next();
            int index = i++;
            if(checked.contains(item))
                selectedItems.put(index, true);
        }
    }

    /**
     * Walks selectedItems in ascending key order and keeps only true entries, so the result
     * follows list order; rows toggled back off leave false entries that are skipped.
     */
    public final ArrayList<String> getCheckedItems() {
        ArrayList items = new ArrayList();
        if(selectedItems.size() > 0) {
            int i = 0;
            for (; i < selectedItems.size(); ++i) {
                if(selectedItems.valueAt(i))
                    items.add(getItem(selectedItems.keyAt(i)));
            }
        }

        return items;
    }

    @Override
    protected void bindItem(CustomMultiViewHolder holder, final int position, String item) {
        ((TextView) holder.itemView.findViewById(R.id.tv_item_custom_multi)).setText(item);
        ((CheckBox) holder.itemView.findViewById(R.id.cb_item_custom_multi)).setOnCheckedChangeListener(null);
        ((CheckBox) holder.itemView.findViewById(R.id.cb_item_custom_multi)).setChecked(selectedItems.get(position, false));

        // Handlers are attached only when a listener exists, so rows bound before
        // setSelectionListener get none until they are bound again.
        if (selectionListener != null) {
            holder.itemView.setOnClickListener(new ItemClickListener(holder));
            ((CheckBox) holder.itemView.findViewById(R.id.cb_item_custom_multi)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Flips the stored flag instead of using checked, for the position captured at
                    // bind time.
                    CustomMultiAdapter.this.selectedItems.put(position, !CustomMultiAdapter.this.selectedItems.get(position, false));
                    CustomMultiAdapter.SelectionListener listener = CustomMultiAdapter.this.getSelectionListener();
                    listener.onSelectionChanged(CustomMultiAdapter.this.getCheckedItems());
                }
            });
        }
    }

    @Override
    public CustomMultiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_custom_multi, parent, false);
        return new CustomMultiAdapter.CustomMultiViewHolder(v);
    }

    // ------------------------------------------------
    //  Inner Classes
    // ------------------------------------------------
    public static final class CustomMultiViewHolder extends RecyclerView.ViewHolder {
        public CustomMultiViewHolder(View view) {
            super(view);
        }
    }
}
