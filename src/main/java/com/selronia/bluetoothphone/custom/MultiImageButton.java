/*
 * A button View that draws up to three stacked images (bottom, middle, top) stretched over its
 * full bounds, then an optional text label centered inside its padding, then an optional overlay
 * image drawn last. The two-argument constructor reads images, text, color and padding from layout
 * attributes, and setters can replace them later. drawableStateChanged folds the pressed, selected
 * and activated flags into one fixed state set, applies it to each layer and resolves the text
 * color, then requests a redraw that onDraw fulfils. When the size is not exact, onMeasure uses
 * the largest intrinsic size among the three layers.
 */
package com.selronia.bluetoothphone.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selronia.bluetoothphone.R;

public class MultiImageButton extends View {
	private static final String TAG = "MultiImageButton";
	private static final boolean DBG = false;

	private Context mContext;

	/**
	 * Fixed state sets, one for each combination of pressed, selected and activated, shared by all
	 * instances and never modified; released is the empty set used when none of the flags apply.
	 */
	private static final int[] pressedselectedactivated = {
		android.R.attr.state_selected, 
		android.R.attr.state_pressed, 
		android.R.attr.state_activated};

	private static final int[] pressedselected = {
		android.R.attr.state_selected,
		android.R.attr.state_pressed};

	private static final int[] pressedactivated = {
		android.R.attr.state_pressed, 
		android.R.attr.state_activated};

	private static final int[] selectedactivated = {
		android.R.attr.state_selected, 
		android.R.attr.state_activated};

	private static final int[] pressed = {
		android.R.attr.state_pressed};

	private static final int[] selected = {
		android.R.attr.state_selected};

	private static final int[] activated = {
		android.R.attr.state_activated};

	/**
	 * onDraw gives disableDrawable this set only while mEnabled is false, and the empty released
	 * set otherwise.
	 */
	private static final int[] enabled = {
		android.R.attr.state_enabled};

	private static final int[] released = {};


	private float radian = 0f;

	private String buttonText = null;
	/**
	 * Text size in pixels; the two-argument constructor rounds the textSize dimension and uses 10
	 * when the attribute is absent.
	 */
	private float buttonTextSize = 10f;

	private Drawable bottomDrawable = null;
	private Drawable middleDrawable = null;
	private Drawable topDrawable = null;
	private Drawable disableDrawable = null;
	private ColorStateList fontColorStateList = null;
	/**
	 * Recomputed from fontColorStateList on each state change; it stays black while no color list
	 * is set.
	 */
	private int fontColor = Color.BLACK;
	private boolean mEnabled = true;

	/**
	 * These fields are separate from View's own padding: the setPadding override writes only here,
	 * and onDraw uses them to center the text.
	 */
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	/**
	 * Extra offsets added after the text has been centered.
	 */
	private int textPaddingLeft;
	private int textPaddingTop;

	/**
	 * Reused on every draw so that onDraw allocates nothing.
	 */
	private Rect rect = new Rect();
	private RectF rectF = new RectF();

	private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Reads no attributes, so no images are loaded, the paddings are 0 and the text size stays 10
	 * until setters are called.
	 */
	public MultiImageButton(Context context) {
		super(context);

		mContext = context;
	}

	public MultiImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		// android:enabled in the layout reaches View without passing through setEnabled.
		mEnabled = isEnabled();

		/* setting the defined attrs */
		TypedArray array = context.obtainStyledAttributes(attrs,	R.styleable.selronia);
		// Dimensions are rounded to whole pixels.
		int bottomID = array.getResourceId(R.styleable.selronia_bottomimage, 0);
		// A resource id of 0 means the attribute is absent, and the load for that layer is skipped
		// below.
		int middleID = array.getResourceId(R.styleable.selronia_middleimage, 0);
		int topID = array.getResourceId(R.styleable.selronia_topimage, 0);
		int disableID = array.getResourceId(R.styleable.selronia_disableimage, 0);
		int textColorId = array.getResourceId(R.styleable.selronia_android_textColor, 0);
		radian = Math.round(array.getDimension(R.styleable.selronia_rad, 0));
		buttonText = array.getString(R.styleable.selronia_android_text);
		buttonTextSize = Math.round(array.getDimension(R.styleable.selronia_android_textSize, 10f));
		paddingLeft = Math.round(array.getDimension(R.styleable.selronia_paddingLeft, 1f));
		paddingTop = Math.round(array.getDimension(R.styleable.selronia_paddingTop, 1f));
		paddingRight = Math.round(array.getDimension(R.styleable.selronia_paddingRight, 1f));
		// Defaults are 1 px on the left, top and right but 5 px at the bottom, so the label sits
		// slightly above the true center.
		paddingBottom = Math.round(array.getDimension(R.styleable.selronia_paddingBottom, 5f));
		textPaddingLeft = Math.round(array.getDimension(R.styleable.selronia_textPaddingLeft, 0));
		textPaddingTop = Math.round(array.getDimension(R.styleable.selronia_textPaddingTop, 0));
		// Called only after every value has been read, because the array cannot be used once it is
		// recycled.
		array.recycle();

		// Removes any background so that only the layered images show.
		setBackground(null);

		// A missing color resource is ignored, leaving the text black.
		if (textColorId != 0) {
			try {
				fontColorStateList = mContext.getResources().getColorStateList(textColorId);
			} catch (Resources.NotFoundException e) {
			}
		}

		// A missing image leaves that layer null, so it is neither drawn nor measured.
		if (bottomID != 0) {
			try {
				bottomDrawable = mContext.getResources().getDrawable(bottomID);
			} catch (Resources.NotFoundException e) {
			}
		}

		if (middleID != 0) {
			try {
				middleDrawable = mContext.getResources().getDrawable(middleID);
			} catch (Resources.NotFoundException e) {
			}
		}

		if (topID != 0) {
			try {
				topDrawable = mContext.getResources().getDrawable(topID);
			} catch (Resources.NotFoundException e) {
			}
		}

		// The overlay gets no state here; onDraw sets its state on every draw from mEnabled.
		if (disableID != 0) {
			try {
				disableDrawable = mContext.getResources().getDrawable(disableID);
			} catch (Resources.NotFoundException e) {
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Stored before calling super, which refreshes the drawable state and redraws, so the next
		// onDraw reads the new value.
		mEnabled = enabled;
		super.setEnabled(enabled);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		return super.onCreateDrawableState(extraSpace);
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		super.invalidateDrawable(drawable);
	}

	@Override
	protected void drawableStateChanged() {
		int[] state;
		// The tests go from three flags down to none, so the first match is the fullest
		// combination; for example, pressed and activated but not selected fails the first two
		// tests and picks pressedactivated.
		if (isPressed() && isSelected() && isActivated()) {
			state = pressedselectedactivated;
		} else if (isPressed() && isSelected()) {
			state = pressedselected;
		} else if (isPressed() && isActivated()) {
			state = pressedactivated;
		} else if (isSelected() && isActivated()) {
			state = selectedactivated;
		} else if (isPressed()) {
			state = pressed;
		} else if (isSelected()) {
			state = selected;
		} else if (isActivated()) {
			state = activated;
		} else {
			state = released;
		}

		if (bottomDrawable != null) {
			bottomDrawable.setState(state);
		}

		if (middleDrawable != null) {
			middleDrawable.setState(state);
		}

		if (topDrawable != null) {
			topDrawable.setState(state);
		}

		if (fontColorStateList != null) {
			// Black is the fallback when the list has no entry matching the chosen set.
			fontColor = fontColorStateList.getColorForState(state, Color.BLACK);
		}

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int w = 0;
		int h = 0;
		int dw = 0;
		int dh = 0;

		// dw and dh end as the largest intrinsic width and height over the layers present; the
		// overlay image is not counted.
		if (bottomDrawable != null) {
			dw = bottomDrawable.getIntrinsicWidth();
			dh = bottomDrawable.getIntrinsicHeight();
		}

		if (middleDrawable != null) {
			dw = Math.max(dw, middleDrawable.getIntrinsicWidth());
			dh = Math.max(dh, middleDrawable.getIntrinsicHeight());
		}

		if (topDrawable != null) {
			dw = Math.max(dw, topDrawable.getIntrinsicWidth());
			dh = Math.max(dh, topDrawable.getIntrinsicHeight());
		}

		// With layers of 120x80, an AT_MOST width of 100 gives w = 100 and UNSPECIFIED gives 120;
		// with no layers, the suggested minimum is used instead.
		if (widthMode == MeasureSpec.EXACTLY) {
			w = widthSize;
		} else {
			w = dw == 0 ? getSuggestedMinimumWidth() : dw;
			if (widthMode == MeasureSpec.AT_MOST) {
				w = Math.min(w, widthSize);
			}
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			h = heightSize;
		} else {
			h = dh == 0 ? getSuggestedMinimumHeight() : dh;
			if (heightMode == MeasureSpec.AT_MOST) {
				h = Math.min(h, heightSize);
			}
		}

		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isSelected() || isPressed()) {
			rectF.set(0, 0, getWidth() - (paddingLeft+paddingRight), getHeight() - (paddingTop+paddingBottom));
			canvas.save();
			canvas.translate(paddingLeft, paddingTop);
			canvas.restore();
		}

		// Layers are drawn bottom, middle, top, each covering the whole view, so each later layer
		// paints over the earlier ones.
		if (bottomDrawable != null) {
			bottomDrawable.setBounds(0, 0, getWidth(), getHeight());
			bottomDrawable.draw(canvas);
		}

		if (middleDrawable != null) {
			middleDrawable.setBounds(0, 0, getWidth(), getHeight());
			middleDrawable.draw(canvas);
		}

		if (topDrawable != null) {
			topDrawable.setBounds(0, 0, getWidth(), getHeight());
			topDrawable.draw(canvas);
		}

		// The empty check also protects getTextBounds, which reads the first character.
		if (buttonText != null && !buttonText.isEmpty()) {
			textPaint.setColor(fontColor);
			textPaint.setTextSize(buttonTextSize);

			// height of the first character is used to center the text vertically
			textPaint.getTextBounds(buttonText, 0, 1, rect);
			int width = (int) textPaint.measureText(buttonText);
			int height = rect.height();

			canvas.save();
			// Integer math: with a 200x80 view, paddings of 1,1,1,5, text 60 px wide and a glyph
			// 20 px high, x = (200+1-1-60)/2 = 70 and the baseline y = (80+1-5+17)/2 = 46, before
			// the text offsets are added.
			canvas.drawText(buttonText,
							(getMeasuredWidth()+paddingLeft-paddingRight-width)/2+textPaddingLeft,
							(getMeasuredHeight()+paddingTop-paddingBottom+(int)(height*0.85))/2+textPaddingTop,
							textPaint);
			canvas.restore();
		}

		// Drawn last, over the text; its bounds are 2 px larger and the canvas is shifted by -1,
		// so on a 200x80 view it spans -1..201 by -1..81, and the shift back restores the canvas.
		if (disableDrawable != null) {
			disableDrawable.setState(mEnabled ? released : enabled);
			disableDrawable.setBounds(0, 0, getWidth()+2, getHeight()+2);
			canvas.translate(-1, -1);
			disableDrawable.draw(canvas);
			canvas.translate(1, 1);
		}
	}

	/* Public method */
	public void setBottomImageResource (int resId) {
		// The new image gets no state until the next drawableStateChanged, and no new layout is
		// requested, so the measured size stays as it is; on failure the old image is kept and an
		// error is logged.
		try {
			bottomDrawable = mContext.getResources().getDrawable(resId);
			invalidate();
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "There's not bottom id: "+resId);
		}
	}

	public void setMiddleImageResource (int resId) {
		try {
			middleDrawable = mContext.getResources().getDrawable(resId);
			invalidate();
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "There's not middle id: "+resId);
		}
	}

	public void setTopImageResource (int resId) {
		try {
			topDrawable = mContext.getResources().getDrawable(resId);
			invalidate();
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "There's not top id: "+resId);
		}
	}

	public String getText () {
		return buttonText;
	}

	/**
	 * A null or empty text hides the label.
	 */
	public void setText (String text) {
		buttonText = text;
		invalidate();
	}

	/**
	 * The size is in pixels; zero or negative values are ignored, but the view still redraws.
	 */
	public void setTextSize (int size) {
		if (size > 0)
			buttonTextSize = size;
		invalidate();
	}
	
	public void setTextColorResource (int textColorId) {
		try {
			// Running drawableStateChanged resolves fontColor for the current state at once; on
			// failure the old list is kept.
			fontColorStateList = mContext.getResources().getColorStateList(textColorId);
		    drawableStateChanged();
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "There's not Text Color id: "+textColorId);
		}
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// super is not called, so View's own padding and onMeasure ignore these values; only the
		// text position changes.
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;

		invalidate();
	}

	public void setRadian (float r) {
		radian = r;
		invalidate();
	}
}
