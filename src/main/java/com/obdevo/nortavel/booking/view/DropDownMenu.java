/*
 * Keeps two child rows in step: the tab row holds one TextView per provider entry and the panel
 * holds one page per entry, both in the same index order. The order of calls matters:
 * setMenuAdapter must run before any tab can exist or be clicked. openPosition is the only
 * selection state; openMenu sets it and closeMenu clears it. All three methods rely on tab i and
 * page i matching, and each tab child is cast to TextView.
 */
package com.obdevo.nortavel.booking.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevo.nortavel.booking.adapter.FilterPageProvider;

/**
 * A row of filter tabs over a drop-down panel. setMenuAdapter builds one tab and one page per
 * entry of the provider; a tab click opens its page below the tabs over a dimmed mask (the page
 * is set up again through the provider each time), a second click or a mask click closes it.
 * While closed, only the tab row takes space and touches below it pass through.
 */
public class DropDownMenu extends LinearLayout {

    private LinearLayout tabBar;
    private FrameLayout panel;
    private FilterPageProvider adapter;
    /**
     * -1 means no page is open; otherwise it is the index shared by the open tab and its page.
     */
    private int openPosition = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(Color.WHITE);
        // A fixed 44dp tab row; the panel added after it takes the rest of the height only while
        // it is visible.
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        panel = new FrameLayout(context);
        panel.setBackgroundColor(0x88000000);
        panel.setVisibility(GONE);
        // The listener sits on the whole panel, so a click on the dimmed area outside the open
        // page closes the menu.
        panel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMenuAdapter(FilterPageProvider adapter) {
        this.adapter = adapter;
        // Resets the state first, so a second call drops the old tabs and pages and starts closed.
        openPosition = -1;
        tabBar.removeAllViews();
        panel.removeAllViews();
        panel.setVisibility(GONE);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextColor(0xDE000000);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openPosition == position) {
                        closeMenu();
                    } else {
                        openMenu(position);
                    }
                }
            });
            // Zero width with weight 1 splits the row equally, e.g. four tabs each take a quarter.
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

            View page = adapter.getView(i, panel);
            // A clickable page consumes its own clicks, so taps inside it do not fall through to
            // the panel's close listener.
            page.setClickable(true);
            page.setVisibility(GONE);
            panel.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void openMenu(int position) {
        // Panel children and tab children are walked by the same index, so the provider's count
        // must match both; a missing tab would make the TextView lookup fail.
        for (int i = 0; i < panel.getChildCount(); i++) {
            panel.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
            ((TextView) tabBar.getChildAt(i)).setTextColor(i == position ? 0xFF1E6FD9 : 0xDE000000);
        }
        // Runs on every open, after visibility is set, so the page can refresh its content from
        // the provider's current state.
        adapter.setupView(position, panel.getChildAt(position));
        panel.setVisibility(VISIBLE);
        openPosition = position;
    }

    /**
     * position must be a valid tab index; there is no range check.
     */
    public void setTabText(int position, String text) {
        ((TextView) tabBar.getChildAt(position)).setText(text);
    }

    /**
     * Only the panel is hidden; the last page keeps its visibility until the next openMenu hides
     * every page but the chosen one.
     */
    public void closeMenu() {
        panel.setVisibility(GONE);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(0xDE000000);
        }
        openPosition = -1;
    }
}
