/*
 * Provides a two-level picker: a list of first-level items above a grid of second-level items.
 * Tapping a list row asks the SecondListProvider for that row's second-level items and loads them
 * into the second adapter. Tapping a grid cell records the cell and the first-level row it was
 * chosen under. Returning to that row checks the cell again, and other rows uncheck it. Both
 * adapters must be set before clicks are handled, and clicks that come too fast are dropped.
 */
package com.obdevo.nortavel.booking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdevo.nortavel.booking.adapter.BaseListAdapter;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import java.util.List;

public class DoubleGridView<FIRSTD, SECONDD> extends LinearLayout implements AdapterView.OnItemClickListener {

    private ListView lvFirst;
    private GridView lvSecond;
    /**
     * firstSelect is the current first-level row; secondSelect is the last chosen grid cell;
     * secondLastSelect is the first-level row it was chosen under, or -1 after an empty second
     * list.
     */
    private int firstSelect;
    private int secondSelect;
    private int secondLastSelect;
    private SecondListProvider<FIRSTD, SECONDD> secondProvider;
    private SelectionListener<FIRSTD, SECONDD> selectionListener;
    private BaseListAdapter<FIRSTD> firstAdapter;
    private BaseListAdapter<SECONDD> secondAdapter;

    public DoubleGridView(Context context) {
        super(context);
        init(context);
    }

    public DoubleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoubleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Inflating with this as root adds the layout's views directly into this LinearLayout, so
        // the findViewById calls below find them.
        inflate(context, R.layout.double_grid_list, this);
        lvFirst = (ListView) findViewById(R.id.lv_first);
        lvSecond = (GridView) findViewById(R.id.lv_second);
        // Single-choice mode lets setItemChecked move the one check mark instead of adding more.
        lvFirst.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvSecond.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvFirst.setOnItemClickListener(this);
        lvSecond.setOnItemClickListener(this);
    }

    public DoubleGridView<FIRSTD, SECONDD> setFirstAdapter(BaseListAdapter<FIRSTD> adapter) {
        firstAdapter = adapter;
        lvFirst.setAdapter(adapter);
        return this;
    }

    public DoubleGridView<FIRSTD, SECONDD> setSecondAdapter(BaseListAdapter<SECONDD> adapter) {
        secondAdapter = adapter;
        lvSecond.setAdapter(adapter);
        return this;
    }

    public DoubleGridView<FIRSTD, SECONDD> setSecondListProvider(SecondListProvider<FIRSTD, SECONDD> provider) {
        secondProvider = provider;
        return this;
    }

    public ListView getFirstListView() {
        return lvFirst;
    }

    public GridView getSecondListView() {
        return lvSecond;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Drops the click when RepeatedlyClickUtils reports it as too soon after the previous one.
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }

        if (firstAdapter == null || secondAdapter == null)
            return;

        if (parent == lvFirst) {
            this.firstSelect = position;
            if (secondProvider != null) {
                FIRSTD first = firstAdapter.getItem(position);
                List<SECONDD> secondList = secondProvider.getSecondList(first, position);
                secondAdapter.setItems(secondList);
                // An empty second list clears the remembered row, so no grid cell is checked for
                // it.
                if (CommonUtils.INSTANCE.isListEmpty(secondList)) {
                    secondLastSelect = -1;
                }
            }
            // For example, grid cell 2 chosen under row 1 sets secondSelect 2 and secondLastSelect
            // 1. Tapping row 3 then unchecks cell 2, and tapping row 1 again checks it.
            lvSecond.setItemChecked(secondSelect, secondLastSelect == position);
        } else if (parent == lvSecond) {
            this.secondSelect = position;
            this.secondLastSelect = firstSelect;
            if (selectionListener != null) {
                SECONDD second = secondAdapter.getItem(secondSelect);
                FIRSTD first = firstAdapter.getItem(secondLastSelect);
            }
        }
    }

    public interface SelectionListener<FIRSTD, SECONDD> {
    }

    public interface SecondListProvider<FIRSTD, SECONDD> {
        /**
         * Called with the tapped first-level item and its position; the returned list replaces the
         * grid's items.
         */
        List<SECONDD> getSecondList(FIRSTD first, int firstSelect);
    }
}
