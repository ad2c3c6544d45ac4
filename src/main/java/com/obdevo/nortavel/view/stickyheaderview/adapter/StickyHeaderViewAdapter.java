/*
 * Holds a list of DataBean rows and a registry of ViewBinders keyed by layout id. A row's layout
 * id is its view type, so the adapter inflates that layout and lets the matching binder create and
 * fill the holder. A binder must be registered for each layout the rows use before the list is
 * shown. Clicks on any row go to one listener, together with the clicked DataBean.
 */
package com.obdevo.nortavel.view.stickyheaderview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of section headers and rows (DataBean), each bound by the ViewBinder registered for its
 * layout.
 */
public class StickyHeaderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(DataBean data);
    }

    /**
     * This is the adapter's own list: the caller's list is copied in, so later changes to that
     * list only show after refresh.
     */
    private final List<DataBean> data = new ArrayList<>();
    /**
     * There is one binder per layout id, and registering a second binder for the same layout
     * replaces the first.
     */
    private final SparseArray<ViewBinder> binders = new SparseArray<>();
    private OnItemClickListener onItemClickListener;

    public StickyHeaderViewAdapter(List<? extends DataBean> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public StickyHeaderViewAdapter registerItemType(ViewBinder binder) {
        // The binder's layout id must equal the one its rows return from getItemLayoutId, or
        // onCreateViewHolder finds no binder for them.
        binders.put(binder.getItemLayoutId(this), binder);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces all the rows, and a null list leaves the adapter empty.
     */
    public void refresh(List<? extends DataBean> newData) {
        data.clear();
        if (newData != null) {
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    /** Empties the list; a given RecyclerView is scrolled back to the top. */
    public void clear(RecyclerView recyclerView) {
        data.clear();
        notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** Position of the first row equal to bean, -1 when none is. */
    public int getPosition(DataBean bean) {
        return data.indexOf(bean);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getItemLayoutId(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id itself, so it is inflated directly.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binders.get(viewType).provideViewHolder(itemView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DataBean bean = data.get(position);
        // The binder is looked up by the row's layout id, and its generic types are unchecked,
        // which is why the warning is suppressed.
        binders.get(getItemViewType(position)).bindView(this, holder, position, bean);
        // A new listener is set on each bind so that a recycled view reports the bean bound to it
        // now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
