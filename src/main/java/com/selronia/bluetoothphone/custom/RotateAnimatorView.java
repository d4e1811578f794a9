/*
 * A plain view that spins or stops through two XML view animations and sizes itself from its
 * background. setRotated records the flag and starts the matching animation, which replaces any
 * animation already running. onMeasure follows the same rules as MultiImageSwitch but takes the
 * natural size from the background's intrinsic size.
 */
package com.selronia.bluetoothphone.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selronia.bluetoothphone.R;

public class RotateAnimatorView extends View{
	private Animation rotateAnimation, stopAnimation;
	private boolean mRotated = false;
	
	public RotateAnimatorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Both animations are loaded once here and reused on every setRotated call.
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
		stopAnimation = AnimationUtils.loadAnimation(context, R.anim.stop_animation);
	}
	
	public void setRotated(boolean rotate){
		// An animation starts on every call, even when the flag is unchanged, so a repeated call
		// restarts it from the beginning.
		mRotated = rotate;
		
		if(mRotated){
			startAnimation(rotateAnimation);
		} else{
			startAnimation(stopAnimation);
		}
	}
	
	public boolean isRotated(){
		return mRotated;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = 0, height = 0;
		
		// Without a background the natural size is 0, and the suggested minimum stands in unless
		// the spec is EXACTLY; AT_MOST then caps the result at the given size.
		if(getBackground() != null){
			width = getBackground().getIntrinsicWidth();
			height = getBackground().getIntrinsicHeight();
		}
		
		// Calculate width
		if(widthMode == MeasureSpec.EXACTLY){
			width = widthSize;
		} else{
			if(width == 0){
				width = getSuggestedMinimumWidth();
			}
			
			if(widthMode == MeasureSpec.AT_MOST){
				width = Math.min(width, widthSize);
			}
		}
				
		// Calculate height
		if(heightMode == MeasureSpec.EXACTLY){
			height = heightSize;
		} else{
			if(height == 0){
				height = getSuggestedMinimumHeight();
			}
			
			if(heightMode == MeasureSpec.AT_MOST){
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);	
	}
}
