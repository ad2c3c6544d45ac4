package com.obdevo.nortavel.view.rangedate.listener;

import android.view.View;

import com.obdevo.nortavel.view.rangedate.model.DayInfo;

/**
 * description: 天点击监听器
 */
public interface OnClickDayListener {
    /**
     * 选中天的时候回调
     */
    void onClickDay(View view, DayInfo dayInfo);
}
