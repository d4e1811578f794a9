package com.selronia.bluetoothphone.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

/**
 * EditText whose cut, copy and select-all hooks below log the call and answer false.
 */
public class PhoneNumberEditText extends EditText {
	private static final String TAG = "PhoneNumberEditText";

	public PhoneNumberEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    boolean canCut() {
    	Log.d(TAG, "canCut()");
    	return false;
    }
    
    boolean canCopy() {
    	Log.d(TAG, "canCopy()");
    	return false;
    }
    
    boolean selectAllText() {
    	Log.d(TAG, "selectAllText()");
    	return false;
    }
}
