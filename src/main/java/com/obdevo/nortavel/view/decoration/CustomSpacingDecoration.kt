/*
 * Gives every item the same left, top, right and bottom space, and adds extra vertical space to
 * one chosen item, matched by adapter position on each getItemOffsets call.
 */
package com.obdevo.nortavel.view.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Blank space around every item, plus extraTop/extraBottom on the item at extraPosition (-1: the
 * last item).
 */
class CustomSpacingDecoration : RecyclerView.ItemDecoration() {

    var left = 0
    var top = 0
    var right = 0
    var bottom = 0
    var extraTop = 0
    var extraBottom = 0
    var extraPosition = -1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
        val position = parent.getChildAdapterPosition(view)
        // -1 resolves to the last position of this layout pass, e.g. 10 items give 9. With no
        // items it stays -1, which the NO_POSITION check keeps from matching.
        val extra = if (extraPosition == -1) state.itemCount - 1 else extraPosition
        if (position != RecyclerView.NO_POSITION && position == extra) {
            outRect.top += extraTop
            outRect.bottom += extraBottom
        }
    }
}
