/*
 * Shows a small floating overlay built from the dialog_incoming_call_small layout and moves it as
 * a finger drags it. One LayoutParams object, filled in the constructor, is shared by all steps.
 * showSmallView adds the view with it only when mWMswitch is true. The touch listener set by
 * showDraggable edits its x and y and calls updateViewLayout.
 */
package com.selronia.bluetoothphone.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selronia.bluetoothphone.R;

public class SmallShowView extends View {
	Context context;
	WindowManager mWM;
	WindowManager.LayoutParams mWMParams;
	// 小窗口的容器
	FrameLayout smallView;
	// 大窗口的容器
	FrameLayout bigView;
	// 拒接按钮
	Button smallrejectbtn;

	// 记录悬浮框（小型悬浮框）的初始位置，和触屏的位置，处理2种状态冲突
	// 0：小型悬浮框的初始位置和触屏位置一样，1：小型悬浮框的初始位置和触屏位置有改变即视为拖动了悬浮框
	int tag = 0;
	// 悬浮窗口的初始位置
	int oldOffsetX, oldOffsetY;
	// 设置悬浮框(小型浮框)是否显示，true：显示，false：不显示（默认不显示）
	boolean mWMswitch = false;

	public SmallShowView(Context context) {
		super(context);

		this.context = context;
		if (mWMParams == null) {
			mWMParams = new WindowManager.LayoutParams();
		}
		mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// 设置window type
		mWMParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置Window flag
		mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWMParams.format = PixelFormat.TRANSLUCENT;
		mWMParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 最终居中显示
		mWMParams.gravity = Gravity.CENTER;

		LayoutInflater inflater = LayoutInflater.from(context);
		// 获取小型浮动窗口对应的View
		smallView = (FrameLayout) inflater.inflate(
				R.layout.dialog_incoming_call_small, null);

		// A transparent background lets only the inflated children show in the TRANSLUCENT window.
		smallView.setBackgroundColor(Color.TRANSPARENT);
	}

	public void showDraggable() {
		// 小窗口的拖动处理
		showSmallView();
		smallView.setOnTouchListener(new View.OnTouchListener() {
			int lastX;
			int lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取相对屏幕的坐标，以屏幕左上角为原点
				int action = event.getAction();
				// Raw screen coordinates are used because the window itself moves during a drag,
				// and view-relative coordinates would shift with it.
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();

				// While tag is 0, the current window position is saved as the start of a possible
				// drag. A drag that ends exactly where it started leaves tag at 1, so later
				// touches keep that older start.
				if (tag == 0) {
					oldOffsetX = mWMParams.x; // 悬浮窗的初始位置
					oldOffsetY = mWMParams.y;
				}

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastX = x;
					lastY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					// 按手指移动的距离更新悬浮窗位置，并实时刷新
					mWMParams.x += x - lastX;
					// E.g. a last raw point of (100,200) and a move to (130,190) shift the window
					// by +30 and -10.
					mWMParams.y += y - lastY;
					lastX = x;
					lastY = y;
					tag = 1;
					mWM.updateViewLayout(smallView, mWMParams);
					break;
				case MotionEvent.ACTION_UP:
					lastX = x;
					lastY = y;
					int newOffsetX = mWMParams.x; // 悬浮窗移动后的位置
					int newOffsetY = mWMParams.y;
					// 手指离开屏幕后，若位置相对初始位置有改变，则视为拖动结束，重置状态
					if (oldOffsetX != newOffsetX || oldOffsetY != newOffsetY) {
						tag = 0;
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
	}

	public void showSmallView() {
		if (mWMswitch == true) {
			mWMParams.width = 50;
			mWMParams.height = 50;
			// A failure from addView, such as the view already being attached, is caught here, and
			// updateViewLayout is then skipped.
			try {
				mWM.addView(smallView, mWMParams);
				mWM.updateViewLayout(smallView, mWMParams);
			} catch (Exception e) {
			}

		}

	}

}
