/*
 * Callback for receiving the date selection once the user has finished choosing.
 */
package com.obdevo.nortavel.view.rangedate.listener;

import com.obdevo.nortavel.view.rangedate.model.SelectDateInfo;

/**
 * description: 选日期完成监听器
 */
public interface OnFinishSelectListener {
    void onFinishSelect(SelectDateInfo selectDateInfo);
}
