/*
 * Draws a switch from up to four stacked drawables and lets a tap, drag or fling flip its checked
 * state. Touches pass through onTouchEvent into a GestureDetector whose listener keeps the
 * finger's x in touchEnd. onTouchEvent sets pressed on down and clears it on up or cancel, and
 * then settles the gesture with switchResult for a tap or dragUpResult otherwise. onDraw reads
 * mChecked, pressed and touchEnd to place the top layer, either following the finger or parked at
 * one end. State changes from gestures and from setChecked are reported to the single registered
 * OnCheckedChangeListener.
 */
package com.selronia.bluetoothphone.custom;

import android.content.Context;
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.selronia.bluetoothphone.R;

public class MultiImageSwitch extends View {
	private static final String TAG = "MultiImageSwitch";
	private static final boolean DBG = false;
	
	/**
	 * Single listener slot: a later setOnCheckedChangeListener replaces the earlier one, and null
	 * stops notifications.
	 */
	private OnCheckedChangeListener mOnCheckedChangeListener;
	public static interface OnCheckedChangeListener{
		public void onCheckedChanged(View view, boolean isChecked);
	}
	
	/**
	 * Corner size from the rad attribute, rounded to whole pixels in the constructor; setRadian
	 * stores it as given.
	 */
	private float radian = 0;
	
	/**
	 * Insets read from the layout attributes or set by setPadding; they never reach View's own
	 * padding.
	 */
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;
	
	private String switchON = null, switchOFF = null;
	
	private Drawable bottomDrawable = null, middleDrawable = null,
			topDrawable = null, disableDrawable = null;

	/**
	 * Changed by the gesture settlers and setChecked, and read by onDraw to pick the drawable
	 * states and the knob position.
	 */
	private boolean mChecked = false;

	/**
	 * Mirror of View's enabled flag, kept in step by setEnabled and the attribute constructor;
	 * onTouchEvent ignores every touch while it is false.
	 */
	private boolean mEnabled = true;

	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while it is set, onDraw places the
	 * top layer at the finger instead of at an end.
	 */
	private boolean pressed = false;
	
	/**
	 * State sets handed to the drawables: checked goes to the bottom and middle layers when on,
	 * and released (empty) goes to them when off and to the disable layer while enabled.
	 */
	private static final int[] enabled = { android.R.attr.state_enabled };
	private static final int[] checked = { android.R.attr.state_checked };
	private static final int[] released = {};
	
	private Context mContext = null;

	private GestureDetector mGestureDetector = null;
	
	private Rect rect = new Rect();
	private RectF rectF = new RectF();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
	
	/**
	 * X positions in view pixels. Both are set on down; touchEnd then follows scroll or fling and
	 * is read when the gesture ends.
	 */
	private float touchStart, touchEnd;

	/**
	 * Fed by onTouchEvent through mGestureDetector; it keeps touchEnd current and settles taps.
	 */
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (DBG){Log.d(TAG, "onSingleTapUp(), touchStart = " + touchStart + ", touchEnd = " + touchEnd);}
			
			// A tap is settled with the looser thresholds of switchResult.
			switchResult(e.getX());
			return true;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			if (DBG){Log.d(TAG, "onShowPress()");}
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (DBG){Log.d(TAG, "onScroll(), touchStart = " + touchStart + ", touchEnd = " + e2.getX());}
			
			// Only the latest position matters and distanceX is ignored; invalidate lets the knob
			// follow the finger on each move.
			touchEnd = e2.getX();
			invalidate();
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			if (DBG){Log.d(TAG, "onLongPress()");}
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (DBG){Log.d(TAG, "onFling(), touchStart = " + touchStart + ", touchEnd = " + e2.getX());}
			
			// Projects the release point along the fling: a release at 50 with velocityX 1000
			// gives 150, which a view 120 pixels wide clamps to 120. dragUpResult reads this value
			// on ACTION_UP, whose invalidate does the redraw.
			touchEnd = e2.getX() + velocityX / 10;
			if(touchEnd < 0){
				touchEnd = 0;
			} else if(touchEnd > getWidth()){
				touchEnd = getWidth();
			}
			
			// Returning false means the detector does not report the up as handled, so
			// onTouchEvent settles it with dragUpResult.
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			if (DBG){Log.d(TAG, "onDown()");}
			
			// The end starts where the finger went down, so a press that never moves settles
			// there, not where an earlier gesture ended.
			touchStart = e.getX();
			touchEnd = touchStart;
			
			// Returning true makes onTouchEvent return true for ACTION_DOWN, which the view needs
			// in order to receive the rest of the gesture.
			return true;
		}
	};
	
	/**
	 * Built without attributes: there are no layers, and the paddings and corner are zero, so
	 * nothing is drawn and onMeasure falls back to the suggested minimum size.
	 */
	public MultiImageSwitch(Context context) {
		super(context);
		mContext = context;
		mGestureDetector = new GestureDetector(mContext, mGestureListener);
	}
	
	public MultiImageSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// android:enabled in the layout reaches View without passing through setEnabled.
		mEnabled = isEnabled();
		
		// A missing padding falls back to the default given here.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.selronia);
		// An unset attribute gives id 0, which skips that layer below.
		int bottomID = ta.getResourceId(R.styleable.selronia_bottomimage, 0);
		int middleID = ta.getResourceId(R.styleable.selronia_middleimage, 0);		
		int topID = ta.getResourceId(R.styleable.selronia_topimage, 0);
		int disableID = ta.getResourceId(R.styleable.selronia_disableimage, 0);
		
		radian = Math.round(ta.getDimension(R.styleable.selronia_rad, 0));
		
		paddingLeft = Math.round(ta.getDimension(R.styleable.selronia_paddingLeft, 2.0f));
		paddingTop = Math.round(ta.getDimension(R.styleable.selronia_paddingTop, 1.0f));
		paddingRight = Math.round(ta.getDimension(R.styleable.selronia_paddingRight, 3.0f));
		paddingBottom = Math.round(ta.getDimension(R.styleable.selronia_paddingBottom, 1.0f));
		
		ta.recycle();
		
		switchON = mContext.getResources().getString(R.string.switch_on);
		switchOFF = mContext.getResources().getString(R.string.switch_off);
		
		// Drops any background from the layout so that only the drawable layers are painted.
		setBackground(null);

		// A resource that can't be found is logged and leaves that layer null; drawing and
		// measuring skip null layers.
		if(bottomID != 0){
			try{
				bottomDrawable = mContext.getResources().getDrawable(bottomID);
			} catch (Resources.NotFoundException e){
				Log.e(TAG, "There's not bottom image");
			}
		}
		if(middleID != 0){
			try{
				middleDrawable = mContext.getResources().getDrawable(middleID);
			} catch (Resources.NotFoundException e){
				Log.e(TAG, "There's not middle image");
			}
		}
		if(topID != 0){
			try{
				topDrawable = mContext.getResources().getDrawable(topID);
			} catch (Resources.NotFoundException e){
				Log.e(TAG, "There's not top image");
			}
		}
		if(disableID != 0){
			try{
				disableDrawable = mContext.getResources().getDrawable(disableID);
			} catch (Resources.NotFoundException e){
				Log.e(TAG, "There's not top image");
			}
		}
		
		mGestureDetector = new GestureDetector(mContext, mGestureListener);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		// The natural size is the largest intrinsic width and height over the bottom, middle and
		// top layers; the disable layer does not count. For example, layers of 120x40 and 100x48
		// give 120x48, which an AT_MOST width of 100 trims to 100x48.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = 0, height = 0;
		
		if(bottomDrawable != null){
			width = bottomDrawable.getIntrinsicWidth();
			height = bottomDrawable.getIntrinsicHeight();
		}
		if(middleDrawable != null){
			width = Math.max(width, middleDrawable.getIntrinsicWidth());
			height = Math.max(height, middleDrawable.getIntrinsicHeight());
		}
		if(topDrawable != null){
			width = Math.max(width, topDrawable.getIntrinsicWidth());
			height = Math.max(height, topDrawable.getIntrinsicHeight());
		}
		
		// Calculate width
		if(widthMode == MeasureSpec.EXACTLY){
			width = widthSize;
		} else{
			// With no layers the natural size is 0, so the suggested minimum stands in;
			// UNSPECIFIED keeps the natural size unchanged.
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
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(DBG){
			Log.d(TAG, "onDraw(), isChecked = " + mChecked);
		}
		
		if(mChecked){
			rectF.set(0, 0, getWidth() - (paddingLeft + paddingRight), getHeight() - (paddingTop + paddingBottom));
			canvas.save();
			canvas.translate(paddingLeft, paddingTop);
			canvas.restore();
			
			textPaint.setColor(Color.WHITE);
		} else{
			textPaint.setColor(Color.BLACK);
		}
		
		
		// Layers are painted bottom, middle, top and then disable, each stretched to the full
		// view. Only bottom and middle take the checked state, so a selector there can change
		// their look.
		if(bottomDrawable != null){
			bottomDrawable.setState(mChecked ? checked : released);
			bottomDrawable.setBounds(0, 0, getWidth(), getHeight());
			bottomDrawable.draw(canvas);
		}
		
		if(middleDrawable != null){
			middleDrawable.setState(mChecked ? checked : released);
			middleDrawable.setBounds(0, 0, getWidth(), getHeight());
			middleDrawable.draw(canvas);
		}
		
		if(topDrawable != null){
			// The top layer is given no state; only its horizontal offset changes.
			topDrawable.setBounds(0, 0, getWidth(), getHeight());
			
			if(pressed){
				// Knob follows the finger, kept inside the track
				float btnX = 0;
				
				// While pressed, the offset depends on the current state: checked uses touchEnd
				// directly, and unchecked shifts it left by 54. The result is clamped to 0 ..
				// width - 62, so with a width of 120 an unchecked drag at x = 100 gives 46, and at
				// x = 130 it gives 76, trimmed to 58.
				if(mChecked){
					btnX = touchEnd;
				} else{
					btnX = touchEnd - (64 - 10);
				}
				
				if(btnX > getWidth() - (64 - 2)){
					btnX = getWidth() - (64 - 2);
				} 
				// The negated test also sends a NaN offset to 0.
				if(!(btnX > 0)){
					btnX = 0;
				}
								
				if(DBG){
					Log.d(TAG, "getWidth() = " + getWidth() + ", mChecked = " + mChecked + ", btnX = " + btnX);
				}
				// The canvas is moved instead of the bounds, and the reverse translate puts it
				// back before the disable layer is drawn.
				canvas.translate(btnX, 0);
				topDrawable.draw(canvas);
				canvas.translate(-btnX, 0);
			} else{
				// At rest the knob sits at width - 64 when checked and at 0 when unchecked.
				if(mChecked){
					canvas.translate(getWidth() - 64, 0);
					topDrawable.draw(canvas);
					canvas.translate(-(getWidth() - 64), 0);
				} else{
					topDrawable.draw(canvas);
				}
			}
		}
		
		
		// Draw disable image
		if(disableDrawable != null){
			// The disable layer gets state_enabled only while the switch is disabled, and an empty
			// set otherwise. Its bounds are 2 pixels larger and shifted by -1, so it overhangs
			// each edge by one pixel.
			disableDrawable.setState(mEnabled ? released : enabled);
			disableDrawable.setBounds(0, 0, getWidth() + 2, getHeight() + 2);
			canvas.translate(-1, -1);
			disableDrawable.draw(canvas);
			canvas.translate(1, 1);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motion) {
		// A disabled view returns false at once, so neither touchEnd nor pressed changes.
		if(!mEnabled){
			return false;
		}
		
		// The detector runs first so the listener has already updated touchEnd before the up or
		// cancel handling below reads it.
		boolean gestureDetect = mGestureDetector.onTouchEvent(motion);
		switch(motion.getAction()){
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			if(DBG){
				Log.d(TAG, "onTouchEvent(), ACTION_DOWN==" + gestureDetect);
			}
			break;
		case MotionEvent.ACTION_UP:
			pressed = false;
			if (DBG) {
				Log.d(TAG, "onTouchEvent(), ACTION_UP, gestureDetect = "	+ gestureDetect);
			}
			
			// onSingleTapUp is the only callback here that returns true on an up. A false result
			// therefore means a drag, fling or long press, which is settled with the stricter
			// thresholds of dragUpResult.
			if (!gestureDetect) {
				dragUpResult(touchEnd);
			}
			
			invalidate();
			break;
		// A cancelled gesture is settled like a drag, from the last touchEnd.
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			if(DBG){Log.d(TAG, "onTouchEvent(), ACTION_CANCEL");}
			
			dragUpResult(touchEnd);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return gestureDetect;
	}
	
	/**
	 * Settles a tap from x. When checked it turns off if x is left of 3/5 of the width; when
	 * unchecked it turns on if x is right of 2/5. With integer division a width of 100 gives 60
	 * and 40, so a tap at 50 toggles either state. The listener hears only real changes, and the
	 * caller's invalidate on ACTION_UP redraws.
	 */
	private void switchResult(float x){
		if(mChecked){
			if(x < getWidth()* 3 / 5){
				mChecked = false;
				if(mOnCheckedChangeListener != null){
					mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
				}
			}			
		} else{
			if(x > getWidth()* 2 / 5){
				mChecked = true;
				if(mOnCheckedChangeListener != null){
					mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
				}
			}
		}
	}
	
	/**
	 * Settles the end of a drag or fling with the thresholds swapped. With a width of 100, a
	 * checked switch turns off only below 40 and an unchecked one turns on only above 60; any
	 * point between keeps the state.
	 */
	private void dragUpResult(float x){
		if(mChecked){
			if(x < getWidth()* 2 / 5){
				mChecked = false;
				if(mOnCheckedChangeListener != null){
					mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
				}
			}			
		} else{
			if(x > getWidth()* 3 / 5){
				mChecked = true;
				if(mOnCheckedChangeListener != null){
					mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
				}
			}
		}
	}
	
	/**
	 * 是否被选中
	 */
	public boolean isChecked(){
		return mChecked;
	}
	
	/**
	 * 设置选择状态
	 */
	public void setChecked(boolean checked){
		// Unlike the gesture paths, this notifies the listener on every call, even when the value
		// is unchanged.
		mChecked = checked;
		invalidate();
		
		if(mOnCheckedChangeListener != null){
			mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled){
		// mEnabled is written before super so that any redraw triggered by the change already sees
		// the new value.
		mEnabled = enabled;
		super.setEnabled(enabled);
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		mOnCheckedChangeListener = onCheckedChangeListener;
	}
	
	/**
	 * Set the padding to a given dimension
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Stores the insets without calling View.setPadding, so the getPadding methods and layout
		// are unaffected; only a redraw is requested.
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		invalidate();
	}
	
	/**
	 * Set the bevel radian to a given dimension
	 */
	public void setRadian(float rad) {
		radian = rad;
		invalidate();
	}
}
