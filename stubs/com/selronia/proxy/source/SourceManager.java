/*
 * Stand-in for the maker's host-state service (com.selronia.proxy.source.SourceManager), which
 * can't be had here. The host device state starts at 0, an ordinary state.
 */
package com.selronia.proxy.source;

public class SourceManager {
    private static SourceManager sInstance;
    private int mHostDeviceState = 0;

    public static synchronized SourceManager getInstance() {
        if (sInstance == null) {
            sInstance = new SourceManager();
        }
        return sInstance;
    }

    public int getHostDeviceState() {
        return mHostDeviceState;
    }
}
