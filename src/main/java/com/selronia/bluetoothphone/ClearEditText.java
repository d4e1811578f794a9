/*
 * An EditText that adds nothing of its own and only passes the context and layout attributes to
 * its parent.
 */
package com.selronia.bluetoothphone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The contacts page's search box.
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
