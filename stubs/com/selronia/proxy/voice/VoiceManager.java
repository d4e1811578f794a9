/*
 * Stand-in for the maker's speech service (com.selronia.proxy.voice.VoiceManager), which can't be
 * had here. It logs what it is asked to say, under the tag "VoiceManager".
 */
package com.selronia.proxy.voice;

import android.util.Log;

public class VoiceManager {
    private static final String TAG = "VoiceManager";
    private static VoiceManager sInstance;

    public static synchronized VoiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceManager();
        }
        return sInstance;
    }

    public void playOtherTTS(String text) {
        Log.i(TAG, "playOtherTTS(" + text + ")");
    }

    public void stopOtherSpeak() {
        Log.i(TAG, "stopOtherSpeak()");
    }
}
