/*
 * A TextView that paints a rounded highlight and up to three stacked drawables behind its text.
 * drawableStateChanged reduces the view's pressed and activated flags to a state set and pushes it
 * to the layers. onDraw fills the rounded rectangle in the colour from Utils.getBgColor when
 * either flag is set. It then draws the bottom, middle and top layers over the full view before
 * TextView draws the text. The setters replace a layer at runtime.
 */
package com.selronia.bluetoothphone.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.utils.Utils;

public class MultiImageTextView extends TextView {
	private static final String TAG = "MultiImageTextView";
	private static final boolean DBG = false;
	
	private Drawable bottomDrawable = null, middleDrawable = null,
			topDrawable = null;
	
	/**
	 * Corner size rounded from the rad attribute, used for both radii of the highlight.
	 */
	private float radian = 0;
	/**
	 * Insets of the highlight only; setPadding writes these instead of TextView's padding, so the
	 * text keeps the View padding.
	 */
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;
	
	private Context mContext = null;
	private RectF rectF = new RectF();
	private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Attribute ids combined into the state sets built in drawableStateChanged.
	 */
	private static final int activated = android.R.attr.state_activated;
	private static final int pressed = android.R.attr.state_pressed;
	
	public MultiImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// Uses the same attributes as MultiImageSwitch, with padding defaults of 1, 1, 1
		// and 5. Missing resources are skipped silently unless DBG is set.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.selronia);
		int bottomID = ta.getResourceId(R.styleable.selronia_bottomimage, 0);
		int middleID = ta.getResourceId(R.styleable.selronia_middleimage, 0);		
		int topID = ta.getResourceId(R.styleable.selronia_topimage, 0);
		radian = Math.round(ta.getDimension(R.styleable.selronia_rad, 0));
		
		paddingLeft = Math.round(ta.getDimension(R.styleable.selronia_paddingLeft, 1.0f));
		paddingTop = Math.round(ta.getDimension(R.styleable.selronia_paddingTop, 1.0f));
		paddingRight = Math.round(ta.getDimension(R.styleable.selronia_paddingRight, 1.0f));
		paddingBottom = Math.round(ta.getDimension(R.styleable.selronia_paddingBottom, 5.0f));
		
		ta.recycle();
		
		if(bottomID != 0){
			try{
				bottomDrawable = mContext.getResources().getDrawable(bottomID);
			} catch (Resources.NotFoundException e){
				if(DBG){Log.e(TAG, "There's not bottom image");}
			}
		}
		if(middleID != 0){
			try{
				middleDrawable = mContext.getResources().getDrawable(middleID);
			} catch (Resources.NotFoundException e){
				if(DBG){Log.e(TAG, "There's not middle image");}
			}
		}
		if(topID != 0){
			try{
				topDrawable = mContext.getResources().getDrawable(topID);
			} catch (Resources.NotFoundException e){
				if(DBG){Log.e(TAG, "There's not top image");}
			}
		}
	}
	@Override
	protected void drawableStateChanged() {
		// Only pressed and activated reach the layers, and focus, enabled and any other state are
		// dropped; when neither flag is set, the set is empty.
		int state[] = null;
		
		if(isPressed() && isActivated()){
			state = new int[]{pressed, activated};
		} else if(isPressed()){
			state = new int[]{pressed};
		} else if(isActivated()){
			state = new int[]{activated};
		} else{
			state = new int[]{};
		}
		
		if(bottomDrawable != null){
			bottomDrawable.setState(state);
		}
		if(middleDrawable != null){
			middleDrawable.setState(state);
		}
		if(topDrawable != null){
			topDrawable.setState(state);
		}
		
		// The redraw repaints the highlight, whose test in onDraw reads the same two flags.
		invalidate();
		super.drawableStateChanged();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(DBG){
			Log.d(TAG, "onDraw(), pressed = " + isPressed() + " , activated = " + isActivated());
		}
		
		// Example: a 100x40 view with the default paddings 1, 1, 1 and 5 gets a 98x34 rectangle
		// drawn at (1,1).
		if(isPressed() || isActivated()){
			rectF.set(0, 0, getWidth() - (paddingLeft + paddingRight), getHeight() - (paddingTop + paddingBottom));
			// The colour is fetched on every draw, so a change in what Utils.getBgColor returns
			// shows at the next redraw.
			bgPaint.setColor(Utils.getBgColor(mContext));
			canvas.save();
			canvas.translate(paddingLeft, paddingTop);
			canvas.drawRoundRect(rectF, radian, radian, bgPaint);
			canvas.restore();
		}
		
		if(bottomDrawable != null){
			bottomDrawable.setBounds(0, 0, getWidth(), getHeight());
			bottomDrawable.draw(canvas);
		}
		
		if(middleDrawable != null){
			middleDrawable.setBounds(0, 0, getWidth(), getHeight());
			middleDrawable.draw(canvas);
		}
		
		if(topDrawable != null){
			topDrawable.setBounds(0, 0, getWidth(), getHeight());
			topDrawable.draw(canvas);
		}
			
		// super is called last so the text lands on top of every layer.
		super.onDraw(canvas);
	}
	
	/**
	 * A missing id is logged and the current layer is kept. A new layer keeps its default state
	 * until drawableStateChanged next runs; the middle and top setters behave the same way.
	 */
	public void setBottomImageResource(int id){
		try{
			bottomDrawable = mContext.getResources().getDrawable(id);
			invalidate();
		} catch (Resources.NotFoundException e){
			Log.e(TAG, "There's not bottom id: " + id);
		}
	}
	
	public void setMiddleImageResource(int id){
		try{
			middleDrawable = mContext.getResources().getDrawable(id);
			invalidate();
		} catch (Resources.NotFoundException e){
			Log.e(TAG, "There's not middle id: " + id);
		}
	}
	
	public void setTopImageResource(int id){
		try{
			topDrawable = mContext.getResources().getDrawable(id);
			invalidate();
		} catch (Resources.NotFoundException e){
			Log.e(TAG, "There's not top id: " + id);
		}
	}
	
	/**
	 * Set the padding to a given dimension
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Moves only the highlight inset; TextView's own padding is unchanged and no layout pass
		// is requested.
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		invalidate();
	}
}
