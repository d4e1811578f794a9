/*
 * Shows one of two images, taken from the src and srcnight attributes, depending on the theme. Day
 * shows the day image over the Utils background color, and night shows the night image on a
 * transparent background. The choice is made at construction from Utils.isDayTheme and again in
 * setNewTheme from a theme resource id.
 */
package com.selronia.bluetoothphone.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.utils.Utils;

public class SelroniaImageView extends ImageView {
	private static final String TAG = "SelroniaImageView";
	private Context mContext;

	private Drawable dayDrawable;
	private Drawable nightDrawable;

	public SelroniaImageView(Context context) {
		// No attributes are read here, so both drawables stay null and setNewTheme clears the
		// image.
		super(context);
		this.mContext = context;
	}

	public SelroniaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Clears any background from XML before the theme color is applied below.
		setBackground(null);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.selronia);
		int daySrc = a.getResourceId(R.styleable.selronia_src, 0);
		int nightSrc = a.getResourceId(R.styleable.selronia_srcnight, 0);
		a.recycle();

		// A missing resource leaves that drawable null, and setImageDrawable(null) then shows no
		// image.
		if (daySrc != 0) {
			try {
				dayDrawable = mContext.getResources().getDrawable(daySrc);
			} catch (Resources.NotFoundException e) {
			}
		}

		if (nightSrc != 0) {
			try {
				nightDrawable = mContext.getResources().getDrawable(nightSrc);
			} catch (Resources.NotFoundException e) {
			}
		}

		if (Utils.isDayTheme(mContext)) {
			setBackgroundColor(Utils.getBgColor(mContext));
			setImageDrawable(dayDrawable);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
			setImageDrawable(nightDrawable);
		}
	}

	public void setNewTheme(int resId) {
		final boolean isDay = (R.style.DaytimeTheme == resId);
		Log.i(TAG, "setNewTheme() isDay == " + isDay);

		if (isDay) {
			setBackgroundColor(Utils.getBgColor(mContext));
			setImageDrawable(dayDrawable);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
			setImageDrawable(nightDrawable);
		}
		invalidate();
	}

}
