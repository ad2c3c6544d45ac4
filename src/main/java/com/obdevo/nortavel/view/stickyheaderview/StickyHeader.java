/*
 * A list item for one letter section. It always reports itself as sticky and uses the header row
 * layout, so the adapter pins it while its section scrolls.
 */
package com.obdevo.nortavel.view.stickyheaderview;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.view.stickyheaderview.adapter.DataBean;
import com.obdevo.nortavel.view.stickyheaderview.adapter.StickyHeaderViewAdapter;

public class StickyHeader extends DataBean {
    private String letter;

    public StickyHeader()

    {}

    public StickyHeader(String letter)
    {
        this.letter = letter;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    /**
     * Two headers are equal when their letters match, so a list can find an existing section by
     * its letter; non-header objects use DataBean's equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StickyHeader)
        {
            return letter.equals(((StickyHeader) obj).letter);
        }
        return super.equals(obj);
    }

    /**
     * Every header returns true, which marks it as pinnable.
     */
    @Override
    public boolean shouldSticky() {
        return true;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_sticky_header;
    }
}
