/*
 * Creates a SmallShowView with the application context when the service is created, and calls
 * showDraggable on it.
 */
package com.selronia.bluetoothphone.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FxService extends Service {
	private final static String TAG = "FxService";
	SmallShowView smallShownView;

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "FxService onCreate  11");
		smallShownView = new SmallShowView(getApplicationContext());
		smallShownView.showDraggable();
		Log.d(TAG, "FxService onCreate  22");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null gives binding clients no IBinder to call.
		return null;
	}
}
