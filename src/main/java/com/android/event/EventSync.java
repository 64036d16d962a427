package com.android.event;

/**
 * Posted after each server list sync; success is false when no valid list came back.
 */
public class EventSync {
    public boolean success;

    public EventSync(boolean success) {
        this.success = success;
    }
}
