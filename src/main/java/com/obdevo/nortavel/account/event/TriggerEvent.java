package com.obdevo.nortavel.account.event;

/**
 * 不携带数据的事件
 */

public class TriggerEvent {
}
