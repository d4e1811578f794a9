/*
 * Stand-in for the maker's CAN bus service (com.selronia.proxy.can.CanManager), a device that
 * can't be had here. It logs every frame it is asked to send, under the tag "CanManager".
 */
package com.selronia.proxy.can;

import android.util.Log;

public class CanManager {
    private static final String TAG = "CanManager";
    private static CanManager sInstance;

    public static synchronized CanManager getInstance() {
        if (sInstance == null) {
            sInstance = new CanManager();
        }
        return sInstance;
    }

    public void sendBTstate(int state, int audio, int a2dp, int mute, int signal, int reserved, int battery) {
        Log.i(TAG, "sendBTstate(" + state + "," + audio + "," + a2dp + "," + mute + "," + signal + ","
                + reserved + "," + battery + ")");
    }

    public void sendDeviceName(int type, String name) {
        Log.i(TAG, "sendDeviceName(" + type + "," + name + ")");
    }

    public void sendCarrierName(int type, String name) {
        Log.i(TAG, "sendCarrierName(" + type + "," + name + ")");
    }

    public void sendCallnub(int type, int line, String number, String name) {
        Log.i(TAG, "sendCallnub(" + type + "," + line + "," + number + "," + name + ")");
    }
}
