/*
 * Draws the letters array as rows of equal height and turns a vertical touch into a row index.
 * Each change of row is reported once to the listener and to the optional text view. The field
 * choose links both parts: a touch sets it, onDraw paints that row yellow, and lifting the finger
 * resets it to -1 and hides the text view.
 */
package com.selronia.bluetoothphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter bar beside the contacts list. Touching it hands out the letter under the
 * finger, one of the literals in letters, and shows it in the text view given to it.
 */
public class SlideBar extends View {
    /** The 22 Hebrew letters in the order of the contact buckets, then A to Z and "#". */
    public static String[] letters = { "א", "ב", "ג", "ד", "ה", "ו", "ז", "ח", "ט", "י", "כ", "ל",
            "מ", "נ", "ס", "ע", "פ", "צ", "ק", "ר", "ש", "ת", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#" };

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice of the height: 49 letters on a 490-pixel bar give
        // 10-pixel rows with text 8 pixels tall.
        float singleHeight = (float) getHeight() / letters.length;
        paint.setTextSize(singleHeight * 0.8f);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.YELLOW : Color.WHITE);
            float xPos = getWidth() / 2f - paint.measureText(letters[i]) / 2;
            // The baseline sits a fifth of a row above the row's bottom, so with 10-pixel rows,
            // row 0 draws at y = 8.
            canvas.drawText(letters[i], xPos, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps the finger's y to a row by proportion: y = 245 on a 490-pixel bar gives 245 / 490 *
        // 49 = 24.5, truncated to 24. A finger dragged well past either end gives an index outside
        // 0..48, and the range check below ignores it.
        int c = (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < letters.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
