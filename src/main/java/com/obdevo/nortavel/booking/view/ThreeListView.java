/*
 * Three equal-width single-choice ListViews share one click handler that tells them apart by
 * identity. firstSelect and secondSelect remember the last clicked rows, so later clicks in the
 * second and third lists read those remembered positions rather than the lists' checked state. The
 * adapters must be set before any data or click arrives, because setFirstData, setSecondData and
 * onItemClick use them without null checks. Each provider or the listener is optional: without
 * one, its step is skipped, but the selection index is still recorded.
 */
package com.obdevo.nortavel.booking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdevo.nortavel.booking.adapter.BaseListAdapter;

import java.util.List;

/**
 * A three-level picker in three side-by-side lists: picking a row of the first list loads the
 * second through secondLevelProvider, picking a row of the second loads the third through
 * thirdLevelProvider, and picking a row of the third reports all three levels to
 * thirdItemListener. Built after DoubleGridView.
 */
public class ThreeListView<FIRSTD, SECONDD, THIRDD> extends LinearLayout implements AdapterView.OnItemClickListener {

    private ListView lvFirst;
    private ListView lvSecond;
    private ListView lvThird;
    /**
     * Row last clicked in the first list; it starts at 0, so a click in the second list before any
     * first-list click reads row 0.
     */
    private int firstSelect;
    /**
     * Row last clicked in the second list; read only when a row of the third list is clicked.
     */
    private int secondSelect;
    private BaseListAdapter<FIRSTD> firstAdapter;
    private BaseListAdapter<SECONDD> secondAdapter;
    private BaseListAdapter<THIRDD> thirdAdapter;
    private SecondLevelProvider<FIRSTD, SECONDD, THIRDD> secondLevelProvider;
    private ThirdLevelProvider<FIRSTD, SECONDD, THIRDD> thirdLevelProvider;
    private ThirdItemListener<FIRSTD, SECONDD, THIRDD> thirdItemListener;

    public ThreeListView(Context context) {
        this(context, null);
    }

    public ThreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        lvFirst = addList(context);
        lvSecond = addList(context);
        lvThird = addList(context);
    }

    private ListView addList(Context context) {
        ListView listView = new ListView(context);
        // Single choice keeps the clicked row checked in each list, independently of the other
        // lists.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // One listener serves all three lists; onItemClick works out the level from which list was
        // clicked.
        listView.setOnItemClickListener(this);
        addView(listView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return listView;
    }

    /**
     * Each setter returns this, so the view can be configured in one chained expression.
     */
    public ThreeListView<FIRSTD, SECONDD, THIRDD> setFirstAdapter(BaseListAdapter<FIRSTD> adapter) {
        firstAdapter = adapter;
        lvFirst.setAdapter(adapter);
        return this;
    }

    public ThreeListView<FIRSTD, SECONDD, THIRDD> setSecondAdapter(BaseListAdapter<SECONDD> adapter) {
        secondAdapter = adapter;
        lvSecond.setAdapter(adapter);
        return this;
    }

    public ThreeListView<FIRSTD, SECONDD, THIRDD> setThirdAdapter(BaseListAdapter<THIRDD> adapter) {
        thirdAdapter = adapter;
        lvThird.setAdapter(adapter);
        return this;
    }

    public ThreeListView<FIRSTD, SECONDD, THIRDD> setSecondLevelProvider(SecondLevelProvider<FIRSTD, SECONDD, THIRDD> provider) {
        secondLevelProvider = provider;
        return this;
    }

    public ThreeListView<FIRSTD, SECONDD, THIRDD> setThirdLevelProvider(ThirdLevelProvider<FIRSTD, SECONDD, THIRDD> provider) {
        thirdLevelProvider = provider;
        return this;
    }

    public ThreeListView<FIRSTD, SECONDD, THIRDD> setThirdItemListener(ThirdItemListener<FIRSTD, SECONDD, THIRDD> listener) {
        thirdItemListener = listener;
        return this;
    }

    /**
     * Fills the first list and checks row checkedPosition (-1 checks none).
     */
    public void setFirstData(List<FIRSTD> data, int checkedPosition) {
        firstAdapter.setItems(data);
        // With -1 nothing is checked here, and any earlier check in the list stays as it was;
        // firstSelect is not touched and changes only on a click.
        if (checkedPosition != -1) {
            lvFirst.setItemChecked(checkedPosition, true);
        }
    }

    /**
     * Fills the second list and checks row checkedPosition (-1 checks none).
     */
    public void setSecondData(List<SECONDD> data, int checkedPosition) {
        secondAdapter.setItems(data);
        // As in setFirstData, secondSelect is not updated here.
        if (checkedPosition != -1) {
            lvSecond.setItemChecked(checkedPosition, true);
        }
    }

    public ListView getFirstListView() {
        return lvFirst;
    }

    public ListView getSecondListView() {
        return lvSecond;
    }

    public ListView getThirdListView() {
        return lvThird;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Compares list identity, so the three ListView fields must be the same objects that were
        // added in the constructor.
        if (parent == lvFirst) {
            firstSelect = position;
            if (secondLevelProvider != null) {
                // The second list gets the new rows, and its old check is cleared so it cannot
                // point at an unrelated row. The third adapter is given null, because its rows
                // belonged to the previous first-level choice.
                secondAdapter.setItems(secondLevelProvider.provideSecondLevel(firstAdapter.getItem(position), position));
                lvSecond.clearChoices();
                thirdAdapter.setItems(null);
            }
        } else if (parent == lvSecond) {
            secondSelect = position;
            if (thirdLevelProvider != null) {
                // The parent item comes from the remembered firstSelect, not from the first list's
                // checked row.
                thirdAdapter.setItems(thirdLevelProvider.provideThirdLevel(firstAdapter.getItem(firstSelect), secondAdapter.getItem(position), position));
                lvThird.clearChoices();
            }
        } else if (parent == lvThird) {
            if (thirdItemListener != null) {
                // Reports the items at the remembered first and second positions together with the
                // clicked third row; each adapter must still hold rows at those positions.
                thirdItemListener.onThirdItemClick(firstAdapter.getItem(firstSelect), secondAdapter.getItem(secondSelect), thirdAdapter.getItem(position));
            }
        }
    }

    /**
     * position is the clicked row of the first list; the returned list becomes the second list's
     * rows.
     */
    public interface SecondLevelProvider<FIRSTD, SECONDD, THIRDD> {
        List<SECONDD> provideSecondLevel(FIRSTD parent, int position);
    }

    public interface ThirdLevelProvider<FIRSTD, SECONDD, THIRDD> {
        /**
         * Gets the remembered first-level item and the clicked second-level item with its row; the
         * returned list becomes the third list's rows.
         */
        List<THIRDD> provideThirdLevel(FIRSTD parent, SECONDD item, int position);
    }

    public interface ThirdItemListener<FIRSTD, SECONDD, THIRDD> {
        /**
         * Called only for clicks in the third list, and only when a listener is set.
         */
        void onThirdItemClick(FIRSTD parent, SECONDD child, THIRDD item);
    }
}
