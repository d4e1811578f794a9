/*
 * An EditText that paints a rounded highlight in the color from Utils.getBgColor while it is
 * pressed or activated, then up to three layered images stretched over its bounds, then the normal
 * EditText content on top. The images, the highlight padding and the corner radius come from
 * layout attributes. drawableStateChanged builds a state set from the pressed and activated flags
 * for the layers before passing on to EditText.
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
import android.widget.EditText;

import com.selronia.bluetoothphone.R;
import com.selronia.bluetoothphone.utils.Utils;

public class MultiImageEditText extends EditText {
    private static final String TAG = "MultiImageEditText";
    private static final boolean DBG = false;

    private Context mContext;

    private Drawable bottomDrawable = null;
    private Drawable middleDrawable = null;
    private Drawable topDrawable = null;

    /**
     * These insets apply only to the highlight and are separate from EditText's own text padding.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private float radian = 0f;

    /**
     * Attribute ids that are combined into a new state array on each state change.
     */
    private static final int activated = android.R.attr.state_activated;
    private static final int pressed = android.R.attr.state_pressed;

    private RectF rectF = new RectF();

    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        /* setting the defined attrs */
        TypedArray array = context.obtainStyledAttributes(attrs,    R.styleable.selronia);
        int bottomID = array.getResourceId(R.styleable.selronia_bottomimage, 0);
        int middleID = array.getResourceId(R.styleable.selronia_middleimage, 0);
        int topID = array.getResourceId(R.styleable.selronia_topimage, 0);
        // Corner radius of the highlight, rounded to whole pixels.
        radian = Math.round(array.getDimension(R.styleable.selronia_rad, 0));

        paddingLeft = Math.round(array.getDimension(R.styleable.selronia_paddingLeft, 1f));
        paddingTop = Math.round(array.getDimension(R.styleable.selronia_paddingTop, 1f));
        paddingRight = Math.round(array.getDimension(R.styleable.selronia_paddingRight, 1f));
        // Defaults are 1 px on three sides and 5 px at the bottom.
        paddingBottom = Math.round(array.getDimension(R.styleable.selronia_paddingBottom, 5f));

        array.recycle();

        // A missing resource leaves that layer null without logging.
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
    }

    @Override
    protected void drawableStateChanged() {
        int[] state;
        // Pressed and activated together is tested first; otherwise a set with one flag or an
        // empty set is chosen.
        if (isPressed() && isActivated()) {
            state = new int[]{pressed, activated};
        } else if (isPressed()) {
            state = new int[]{pressed};
        } else if (isActivated()) {
            state = new int[]{activated};
        } else {
            state = new int[]{};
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

        invalidate();
        // Called after the layers are updated, so EditText also refreshes its own drawables.
        super.drawableStateChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In a 300x60 view with paddings of 1,1,1,5, the highlight is a 298x54 rounded rect drawn
        // at (1,1), leaving a 5 px gap at the bottom; the color is read again on every draw.
        if (isPressed() || isActivated()) {
            rectF.set(0, 0, getWidth() - (paddingLeft+paddingRight), getHeight() - (paddingTop+paddingBottom));
            //pressed bg using round rect
            bgPaint.setColor(Utils.getBgColor(mContext));
            canvas.save();
            canvas.translate(paddingLeft, paddingTop);
            canvas.drawRoundRect(rectF, radian, radian, bgPaint);
            canvas.restore();
        }

        // The layers are drawn over the highlight, each covering the full view.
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

        // Drawn last so that the text and cursor appear above the images.
        super.onDraw(canvas);
    }
}
