/*
 * Signals a request to add an account; type has no setter or constructor, so it stays 0.
 */
package com.obdevo.nortavel.account.event;

/**
 * 在不同模块添加添加账目事件
 */

public class AddAccountEvent {
    private int type;

    public int getType() {
        return type;
    }
}
