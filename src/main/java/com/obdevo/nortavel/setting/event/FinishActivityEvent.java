package com.obdevo.nortavel.setting.event;

/**
 * Posted on EventBus to close the screens that listen for it.
 */
public class FinishActivityEvent {
}
