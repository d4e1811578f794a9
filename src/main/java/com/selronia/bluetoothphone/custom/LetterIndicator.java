/*
 * Draws a horizontal strip split into equal cells, one per character of mLetters, and moves an
 * indicator drawable to the chosen cell. Cell width comes from the screen width minus fixed side
 * offsets, not from the view's own width. Only the length of mLetters is used, because this class
 * draws no characters. select moves the indicator without notifying anyone. touch, or a scroll or
 * tap passed through the gesture detector while enableClick is true, also reports the index to the
 * listener.
 */
package com.selronia.bluetoothphone.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.utils.Utils;

public class LetterIndicator extends ImageView {
	private static final String TAG = "LetterIndicator";
	private static final boolean DBG = false;
	private Context mContext;

	private float letterWidth = 29;
	private String mLetters = "";

	private Rect rectIndicator;
	private Drawable letterIndicator = null;
	private Drawable letterBox = null;
	private Drawable letterBar = null;
	private static final float leftOffset = 11f;
	private static final float rightOffset = 10f;

	private OnItemSelectedListener mOnItemSelectedListener;
	private boolean enableClick;
	private GestureDetector mGestureDetector;

	public LetterIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.selronia);
		enableClick = a.getBoolean(R.styleable.selronia_android_clickable, false);
		int boxId = a.getResourceId(R.styleable.selronia_letterBox, 0);
		int barId = a.getResourceId(R.styleable.selronia_letterBar, 0);
		int indicatorId = a.getResourceId(R.styleable.selronia_letterShade, 0);
		a.recycle();

		mGestureDetector = new GestureDetector(mContext, mOnGestureListener);

		// A missing attribute or an unresolvable id leaves the drawable null, and onDraw and
		// onMeasure then skip it.
		if (boxId != 0) {
			try {
				letterBox = mContext.getResources().getDrawable(boxId);
			} catch (Resources.NotFoundException ex) {
			}
		}

		if (barId != 0) {
			try {
				letterBar = mContext.getResources().getDrawable(barId);
			} catch (Resources.NotFoundException ex) {
			}
		}

		if (indicatorId != 0) {
			try {
				letterIndicator = mContext.getResources().getDrawable(
						indicatorId);
			} catch (Resources.NotFoundException ex) {
			}
		}

		setLetters("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		select(0);

	}

	public void setLetters(String letters) {
		float itemWidth = 0f;
		if (null == letters) {
			mLetters = "";
		} else {
			mLetters = letters;
		}

		// E.g. a 1080-pixel screen gives (1080 - 11 - 10) / 26 ≈ 40.7 pixels per cell. With no
		// letters this float division yields infinity rather than throwing, and no index then
		// passes the range checks.
		itemWidth = ((float) Utils.getScreenWidthPixels(mContext)
				- this.leftOffset - this.rightOffset) / mLetters.length();
		letterWidth = itemWidth;
	}

	public void select(int i) {
		// Indexes outside 0 to length - 1 are ignored and leave the indicator where it was.
		if (i < mLetters.length() && i >= 0 && i <= mLetters.length()) {
			float offset = leftOffset + letterWidth * i;
			int left = (int) offset;
			int right = (int) (Utils.getScreenWidthPixels(mContext) - offset - letterWidth);

			// Only left is read by onDraw. E.g. index 2 with 40.7-pixel cells gives left =
			// (int)(11 + 81.4) = 92.
			rectIndicator = new Rect(left, 0, right, 0);
			invalidate();
		}
	}

	public void touch(int i) {
		if (i < mLetters.length() && i >= 0 && i <= mLetters.length()) {
			float offset = leftOffset + letterWidth * i;
			int left = (int) offset;
			int right = (int) (Utils.getScreenWidthPixels(mContext) - offset - letterWidth);

			rectIndicator = new Rect(left, 0, right, 0);
			invalidate();

			if (mOnItemSelectedListener != null) {
				mOnItemSelectedListener.onItemSelected(i);
			}
		}
	}

	private void touch(float x) {
		int index = -1;
		// The cast truncates toward zero, so x = 5 with 40-pixel cells gives (5 - 11) / 40 =
		// -0.15, cast to 0, and the check below forces -1. Points past the last cell give an index
		// at or above the length, which is ignored.
		index = (int) ((x - this.leftOffset) / letterWidth);

		if (x < leftOffset) {
			index = -1;
		}

		touch(index);
	}

	private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector keep tracking the gesture, so scroll and
			// tap callbacks follow.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			touch(e2.getX());
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// This fires only after the double-tap timeout, so a tap selects a cell with a short
			// delay.
			touch(e.getX());
			return true;
		}

	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int calWidth = 0;
		int calHeight = 0;

		// largest intrinsic size of the available drawables
		if (letterBox != null) {
			calWidth = letterBox.getIntrinsicWidth();
			calHeight = letterBox.getIntrinsicHeight();
		}
		if (letterBar != null) {
			calWidth = Math.max(calWidth, letterBar.getIntrinsicWidth());
			calHeight = Math.max(calHeight, letterBar.getIntrinsicHeight());
		}
		if (letterIndicator != null) {
			calWidth = Math.max(calWidth, letterIndicator.getIntrinsicWidth());
			calHeight = Math.max(calHeight, letterIndicator.getIntrinsicHeight());
		}

		// EXACTLY takes the spec size. Otherwise the largest intrinsic size is used, with the
		// suggested minimum when it is 0, capped by an AT_MOST limit. E.g. a 600x40 box and a
		// 500x50 bar give 600x50, and an AT_MOST width of 480 gives 480x50.
		int w = calWidth;
		int h = calHeight;
		if (widthMode == MeasureSpec.EXACTLY) {
			w = widthSize;
		} else {
			if (w == 0) {
				w = getSuggestedMinimumWidth();
			}

			if (widthMode == MeasureSpec.AT_MOST) {
				w = Math.min(w, widthSize);
			}
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			h = heightSize;
		} else {
			if (h == 0) {
				h = getSuggestedMinimumHeight();
			}

			if (heightMode == MeasureSpec.AT_MOST) {
				h = Math.min(h, heightSize);
			}
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A drawable that was not set is skipped. The indicator is one cell wide from
		// rectIndicator.left and is drawn first, so the box and bar paint over it.
		if (letterIndicator != null) {
			letterIndicator.setBounds(rectIndicator.left, 0, rectIndicator.left
					+ (int) letterWidth, getHeight());
			letterIndicator.draw(canvas);
		}

		if (letterBox != null) {
			letterBox.setBounds(0, 0, getWidth(), getHeight());
			letterBox.draw(canvas);
		}

		if (letterBar != null) {
			letterBar.setBounds(0, 20, getWidth(), getHeight() - 19);
			letterBar.draw(canvas);
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees events only while enableClick is true. Its result is ORed in, so
		// either handler can consume the event.
		boolean result = super.dispatchTouchEvent(event);

		if (enableClick) {
			result |= mGestureDetector.onTouchEvent(event);
		}

		return result;
	}

	public void setLetterBoxResource(int resId) {
		try {
			// On a missing id the old drawable is kept and an error is logged. Only invalidate is
			// called, so the view is not re-measured for the new drawable's size.
			letterBox = mContext.getResources().getDrawable(resId);
			invalidate();
		} catch (Resources.NotFoundException ex) {
			Log.e(TAG, "There's not Letter Box id: " + resId);
		}
	}

	public void setLetterBarResource(int resId) {
		try {
			letterBar = mContext.getResources().getDrawable(resId);
			invalidate();
		} catch (Resources.NotFoundException ex) {
			Log.e(TAG, "There's not Letter Bar id: " + resId);
		}
	}

	public void setLetterIndicatorResource(int resId) {
		try {
			letterIndicator = mContext.getResources().getDrawable(resId);
			invalidate();
		} catch (Resources.NotFoundException ex) {
			Log.e(TAG, "There's not Letter Indicator id: " + resId);
		}
	}

	@Override
	public void setClickable(boolean able) {
		// Only switches whether dispatchTouchEvent feeds the gesture detector. View's own
		// clickable flag is left unchanged.
		this.enableClick = able;
	}

	public interface OnItemSelectedListener {
		void onItemSelected(int pos);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onClickListner) {
		// Setting a listener turns gesture handling on and null turns it off, overriding any
		// earlier setClickable.
		if (null == onClickListner) {
			this.enableClick = false;
		} else {
			this.enableClick = true;
		}

		this.mOnItemSelectedListener = onClickListner;
	}
}
