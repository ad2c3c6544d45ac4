/*
 * Binds the "key" column of a cursor to search-result rows and returns it for a position through
 * getKey.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;

public class ProjectSearchCursorAdapter extends CursorAdapter {
    public ProjectSearchCursorAdapter(Context context, Cursor cursor) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content changes.
        super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_project_search, parent, false);
    }

    /**
     * The row's root view is cast to TextView, so item_project_search must have a TextView as its
     * root.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(cursor.getColumnIndex("key")));
    }

    /**
     * Returns null when getItem yields no cursor for the position.
     */
    public String getKey(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return cursor != null ? cursor.getString(cursor.getColumnIndex("key")) : null;
    }
}
