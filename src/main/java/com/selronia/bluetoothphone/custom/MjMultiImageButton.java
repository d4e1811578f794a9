/*
 * An ImageButton that, while selected or pressed, paints a rounded rectangle behind its image in
 * the color from Utils.getBgColor. The corner radius comes from the rad attribute or setRadian.
 * The remaining overrides only call super.
 */
package com.selronia.bluetoothphone.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.utils.Utils;

public class MjMultiImageButton extends ImageButton {
	private static final boolean DBG = false;
	private static final String TAG = "MjMultiImageButton";

	private float mRadian = 0f;
	private RectF mRectF = new RectF();
	private Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MjMultiImageButton(
			Context ctx
			) {
		// This constructor reads no attributes, so the radius stays 0 and the corners stay square
		// until setRadian is called.
		super(ctx);
	}

	public MjMultiImageButton(
			Context ctx,
			AttributeSet attrs
			) {
		super(ctx, attrs);

		TypedArray a = ctx.obtainStyledAttributes(attrs,
				R.styleable.selronia);

		// corner radius of the selected/pressed background
		mRadian = Math.round(a.getDimension(R.styleable.selronia_rad, 0));

		a.recycle();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		return super.onCreateDrawableState(extraSpace);
	}

	@Override
	public void invalidateDrawable(Drawable dr) {
		super.invalidateDrawable(dr);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isSelected() || isPressed()) {
			// The rectangle covers the content area. E.g. a 100x80 button with 10-pixel padding on
			// each side gives an 80x60 rect, moved to (10,10) by the translate.
			mRectF.set(
				0,
				0,
				getWidth() - (getPaddingLeft() + getPaddingRight()),
				getHeight() - (getPaddingTop() + getPaddingBottom())
				);

			// The color is read on every draw, so a theme change shows on the next redraw.
			mBgPaint.setColor(Utils.getBgColor(getContext()));

			// save and restore keep the translation from shifting super.onDraw.
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			canvas.drawRoundRect(mRectF, mRadian, mRadian, mBgPaint);
			canvas.restore();
		}
		super.onDraw(canvas);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
	}

	public void setRadian(
			float radian
			) {
		this.mRadian = radian;
		invalidate();
	}
}
