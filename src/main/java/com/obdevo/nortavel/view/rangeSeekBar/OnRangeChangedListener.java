package com.obdevo.nortavel.view.rangeSeekBar;

/**
 * Range changes of a RangeSeekBar. isFromUser is true while a thumb is dragged; setProgress and
 * the end of a drag report false.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
