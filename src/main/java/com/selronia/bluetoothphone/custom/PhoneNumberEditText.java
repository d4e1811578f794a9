package com.selronia.bluetoothphone.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

/**
 * EditText whose cut, copy and select-all hooks below log the call and answer false. TextView's
 * own checks of those names can't be overridden from this package, so the menu items are
 * answered through the hooks in onTextContextMenuItem.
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

    @Override
    public boolean onTextContextMenuItem(int id) {
    	if (id == android.R.id.cut) return canCut() && super.onTextContextMenuItem(id);
    	if (id == android.R.id.copy) return canCopy() && super.onTextContextMenuItem(id);
    	if (id == android.R.id.selectAll) return selectAllText() && super.onTextContextMenuItem(id);
    	return super.onTextContextMenuItem(id);
    }
}
