/*
 * ViewHolder that caches child views by id, so each findViewById runs at most once per id per
 * holder when the result is non-null.
 */
package com.obdevo.nortavel.base;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> viewArray = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, @LayoutRes int resId) {
        // Passing parent gives the inflated view its layout params without attaching it;
        // RecyclerView attaches it later.
        super(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int resId) {
        View view = viewArray.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            viewArray.put(resId, view);
        }
        return (T) view;
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
