/*
 * Stand-in for the maker's system back-stage service (com.selronia.proxy.backstage.
 * BackStageManager), which can't be had here. It logs each switch, under the tag
 * "BackStageManager".
 */
package com.selronia.proxy.backstage;

import android.util.Log;

public class BackStageManager {
    private static final String TAG = "BackStageManager";
    private static BackStageManager sInstance;

    public static synchronized BackStageManager getInstance() {
        if (sInstance == null) {
            sInstance = new BackStageManager();
        }
        return sInstance;
    }

    public void enableAdb(boolean on) {
        Log.i(TAG, "enableAdb(" + on + ")");
    }

    public void enableWifiAdb(boolean on) {
        Log.i(TAG, "enableWifiAdb(" + on + ")");
    }

    public void enableLog(boolean on) {
        Log.i(TAG, "enableLog(" + on + ")");
    }

    public void saveLogToExt() {
        Log.i(TAG, "saveLogToExt()");
    }

    public void startUpOriginSettings() {
        Log.i(TAG, "startUpOriginSettings()");
    }
}
