/*
 * Callbacks that TrainRuleFragment sends when its rules panel is created and when its view is
 * destroyed.
 */
package com.obdevo.nortavel.booking.fragment;

/**
 * 火车规则页面显示/关闭回调
 */
public interface TrainRuleListener {

    void onRuleShow();

    void onRuleHide();
}
