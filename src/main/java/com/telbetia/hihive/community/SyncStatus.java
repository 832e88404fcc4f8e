/*
 * Contact sync states, sent to JavaScript as their integer values.
 */
package com.telbetia.hihive.community;

enum SyncStatus {
    PENDING(0),
    SYNC(1),
    ADDED(2);

    private int value;
    SyncStatus(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
