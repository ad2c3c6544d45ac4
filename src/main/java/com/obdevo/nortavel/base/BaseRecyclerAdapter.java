/*
 * Generic RecyclerView adapter holding an ArrayList of items and leaving view binding to
 * subclasses through bindItem. Most mutators create the list on first use and fire the matching
 * notify call; appendItem and setItems change the list without notifying. onBindViewHolder wires
 * click and long-click callbacks, adjusts top padding so the first row gets extra space, then
 * calls bindItem. prependItem and addUniqueItems drop duplicates through a LinkedHashSet, so they
 * depend on the element type's equals and hashCode.
 */
package com.obdevo.nortavel.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected ArrayList<T> items;
    protected com.obdevo.nortavel.base.OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private boolean clickEnabled = true;//是否对item的点击事件进行一次封装

    private boolean paddingEnabled = true;//是否添加默认的padding，保持每个item的间隔一致
    private int firstItemTopPadding = -1;//默认的item首项上层的padding
    private int defaultTopPadding = -1;//普通item的上层padding

    /**
     * Click wrapping and padding are both on by default.
     */
    public BaseRecyclerAdapter(Context context, ArrayList<T> items) {
        this(context, items, true, true);
    }

    public BaseRecyclerAdapter(Context context, ArrayList<T> items, boolean clickEnabled, boolean paddingEnabled) {
        this.context = context;
        // The list is stored without copying, so changes the caller makes to it later need a
        // notify call from them.
        this.items = items;
        this.clickEnabled = clickEnabled;
        this.paddingEnabled = paddingEnabled;
    }

    public void setItem(int position, T item) {
        if (items == null)
            items = new ArrayList<>();
        // set requires an existing index, so a list created empty just above throws
        // IndexOutOfBoundsException.
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected abstract void bindItem(VH vh, int position, T item);

    public void setOnItemClickListener(com.obdevo.nortavel.base.OnItemClickListener listener) {
        clickListener = listener;
    }

    public void updateItem(T item) {
        if (items == null)
            items = new ArrayList<>();
        // Matches by equals, so the item replaces the first element equal to it; nothing happens
        // if none is equal.
        int index = items.indexOf(item);
        if (index != -1) {
            items.set(index, item);
            notifyItemChanged(index);
        }
    }

    public void resetItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public void addItem(T item) {
        if (items == null)
            items = new ArrayList<>();
        items.add(item);
        // The new element is last, so its index is size - 1.
        notifyItemInserted(items.size() - 1);
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void removeItem(int position) {
        if (items == null)
            items = new ArrayList<>();
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void prependItem(T item) {
        if (items == null)
            items = new ArrayList<>();
        // Putting the new item first means an existing equal item is dropped in its favour and the
        // duplicate moves to the front, e.g. [A, B, C] prepend B' equal to B gives [B', A, C]. A
        // new list object replaces the old one.
        LinkedHashSet<T> set = new LinkedHashSet<>();
        set.add(item);
        for (T t : items)
            set.add(t);
        items = new ArrayList<>(set);
        notifyDataSetChanged();
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 直接添加进list
     */
    public void appendItem(T item) {
        if (items == null)
            items = new ArrayList<>();
        // Callers must notify the adapter themselves.
        items.add(item);
    }

    public void addUniqueItems(ArrayList<T> items) {
        if (this.items == null)
            this.items = new ArrayList<>();
        if (items == null)
            return;
        // Existing items keep their position and instance and incoming equal items are dropped,
        // e.g. [A, B] plus [B', C] gives [A, B, C].
        LinkedHashSet<T> set = new LinkedHashSet<T>(this.items);
        for (T t : items)
            set.add(t);
        this.items = new ArrayList<>(set);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        if (items != null)
            items.remove(item);
        // The full refresh runs even when nothing was removed.
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public int indexOfItem(T item) {
        // Returns -1 both for an empty list and for an item not present.
        return CommonUtils.INSTANCE.isListEmpty(items) ? -1 : items.indexOf(item);
    }

    public void addAllItems(ArrayList<T> items) {
        if (this.items == null)
            this.items = new ArrayList<>();
        int size = this.items.size();
        this.items.addAll(items);
        // Range starts at the old size, e.g. 3 existing plus 2 added notifies positions 3 and 4.
        notifyItemRangeInserted(size, items.size());
    }

    public void removeItems(ArrayList<T> items) {
        if (this.items == null)
            this.items = new ArrayList<T>();
        // removeAll drops every element equal to any element of the argument.
        this.items.removeAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        if (clickEnabled) {
            // The position is read at click time with getAdapterPosition rather than captured, so
            // it stays right after inserts or removals that shift rows without rebinding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null)
                        longClickListener.onItemLongClick(holder.getAdapterPosition());
                    // Returning true consumes the long press, so the normal click does not fire
                    // after it.
                    return true;
                }
            });
        }
        if (paddingEnabled) {//当外部设定需要padding时，针对默认值进行padding设定
            // Captured once from the first bound view and reused for every row afterwards,
            // including views whose own top padding differs.
            if (defaultTopPadding == -1)
                defaultTopPadding = holder.itemView.getPaddingTop();
            if (holder.getAdapterPosition() == 0) {//当处于第一项时，padding使用首项padding参数
                if (firstItemTopPadding == -1)
                    firstItemTopPadding = defaultTopPadding + context.getResources().getDimensionPixelSize(R.dimen.common_padding_small);
                holder.itemView.setPadding(holder.itemView.getPaddingLeft(), firstItemTopPadding, holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
            } else {
                // Needed because a recycled view that was row 0 would otherwise keep the larger
                // padding.
                holder.itemView.setPadding(holder.itemView.getPaddingLeft(), defaultTopPadding, holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
            }
        }
        // getItem throws for a position outside the list, so position must be valid for the
        // current items.
        T item = getItem(position);
        bindItem(holder, position, item);
    }

    public interface OnItemClickListener extends com.obdevo.nortavel.base.OnItemClickListener {
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
