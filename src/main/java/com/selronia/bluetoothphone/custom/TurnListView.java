/*
 * Wraps a ListView and an ImageView bar inflated from turn_list_view. When page turning is on, the
 * bar acts as a scroll indicator, sized in proportion to the rows in view. Each scroll stores the
 * visible row count and posts LIST_SYNC; the handler then resizes the bar from the list's first
 * position and row count. Styled attributes supply the page-turn flag, the list divider and a
 * right margin on the list.
 */
package com.selronia.bluetoothphone.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selronia.bluetoothphone.R;

public class TurnListView extends FrameLayout {
    private static final boolean DBG    = true;
    private static final String TAG     = "TurnListView";
    private static final int LIST_SYNC  = 1;

    private Context mContext;
    private ListView mListView;
    private ImageView mScrollBar;
    /**
     * Made with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view, and bar layout runs on that thread.
     */
    private ListHandler listHandler;

    /**
     * Visible row count from the latest onScroll call. It stays 0 until the list first reports a
     * scroll, so a sync before then gives the bar a height of 0.
     */
    private int listVisibaleItemCount = 0;
    private int turnPadding = 0;
    /**
     * When false, relayoutScrollBar returns at once and leaves the bar's size unchanged.
     */
    private boolean mPageTurnable = false;

    // OnDragListener
    View.OnDragListener listDragListener = new View.OnDragListener() {
        public boolean onDrag(View v, DragEvent event) {
            return false;
        }
    };

    // OnScrollListener
    AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            listVisibaleItemCount = visibleItemCount;
            // The relayout is queued rather than done here, so it runs after the current scroll
            // callback returns. Several scrolls can queue several syncs; relayoutScrollBar skips
            // any that change nothing.
            listHandler.sendEmptyMessageDelayed(LIST_SYNC, 0);
        }
    };

    private class ListHandler extends Handler {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case LIST_SYNC:
                // The first position and the total are read from the list when the message is
                // handled, but the visible count is the one cached by the last onScroll.
                relayoutScrollBar(mListView.getFirstVisiblePosition(), getVisibleItemCount(), mListView.getCount());
                break;
            default:
                break;
            }
        }
    }

    public TurnListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(DBG) Log.i(TAG, "TurnListView");

        mContext = context;

        // Must exist before setPageTurnable below, which posts a LIST_SYNC through it.
        listHandler = new ListHandler();

        LayoutInflater.from(mContext).inflate(R.layout.turn_list_view, this);

        mListView = (ListView)findViewById(R.id.turn_list);
        mScrollBar = (ImageView)findViewById(R.id.turn_scroll_bar);

        // Reads pageTurnable (default false), the divider drawable, and turnPadding rounded to
        // whole pixels (default 0).
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.selronia);
        boolean pageTurnable = a.getBoolean(R.styleable.selronia_pageTurnable, false);
        Drawable d = a.getDrawable(R.styleable.selronia_android_divider);
        turnPadding = Math.round(a.getDimension(R.styleable.selronia_turnPadding, 0));
        a.recycle();

        setPageTurnable(pageTurnable);
        mListView.setDivider(d);
        // The cast requires the list's parent in turn_list_view to be a RelativeLayout. The margin
        // moves the list's right edge in by turnPadding pixels.
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
        llp.rightMargin = turnPadding;
        mListView.setLayoutParams(llp);

        mListView.setOnScrollListener(listScrollListener);
    }

    public void setNewTheme(int style) {
        if(DBG) Log.i(TAG, "setNewTheme() isDay == " + (R.style.DaytimeTheme == style));
    }

    /**
     * The scroll bar shows only while the list turns pages.
     */
    public void setPageTurnable(boolean turnable) {
        mPageTurnable = turnable;
        mScrollBar.setVisibility(turnable ? View.VISIBLE : View.GONE);
        // Queues a sync so that an enabled bar is sized at once instead of at the next scroll.
        listHandler.sendEmptyMessage(LIST_SYNC);
    }

    /**
     * Takes the background's intrinsic size unless a dimension is EXACTLY, falls back to the
     * suggested minimum when that size is 0, and caps it under AT_MOST. For example, a 400 px wide
     * background under AT_MOST 300 gives a width of 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if(null != getBackground()) {
            w = getBackground().getIntrinsicWidth();
            h = getBackground().getIntrinsicHeight();
        }

        if(widthSpecMode == MeasureSpec.EXACTLY) {
            w = widthSpecSize;
        } else {
            if(0 == w) { // no background set
                w = getSuggestedMinimumWidth();
            }
            if(widthSpecMode == MeasureSpec.AT_MOST) {
                w = Math.min(w, widthSpecSize);
            }
        }

        if(heightSpecMode == MeasureSpec.EXACTLY) {
            h = heightSpecSize;
        } else {
            if(0 == h) { // no background set
                h = getSuggestedMinimumHeight();
            }
            if(heightSpecMode == MeasureSpec.AT_MOST) {
                h = Math.min(h, heightSpecSize);
            }
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(w, widthSpecMode), MeasureSpec.makeMeasureSpec(h, heightSpecMode));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    private int getVisibleItemCount() {
        return listVisibaleItemCount;
    }

    /**
     * Sets the bar beside the rows in view, in proportion to the whole list: with 20 rows, rows
     * 5 to 9 in view and a list 400 px high, the bar is 100 px high from 100 px down.
     */
    private void relayoutScrollBar(int firstVisiblePostion, int visibleItemCount, int totalItemCount) {
        // Returning on an empty list also keeps the divisions below from dividing by zero.
        if (!mPageTurnable || totalItemCount <= 0) {
            return;
        }
        int height = mListView.getHeight();
        int top = height * firstVisiblePostion / totalItemCount;
        // The min keeps the bar no taller than the list if the cached visible count is larger than
        // the current total.
        int barHeight = height * Math.min(visibleItemCount, totalItemCount) / totalItemCount;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScrollBar.getLayoutParams();
        // Only a change is laid out: a new layout reports a scroll, which would come back here.
        if (lp.topMargin != top || lp.height != barHeight) {
            lp.topMargin = top;
            lp.height = barHeight;
            mScrollBar.setLayoutParams(lp);
        }
    }

    /**
     * Does nothing when the list has fewer rows than are in view. With 20 rows and rows 5 to 9 in
     * view, items 5 gives 9 + 5 = 14, which is under 20, so row 10 is selected. Items 12 gives 21,
     * so the last row, 19, is selected. Going back, items -3 selects row 2, items -6 falls to row
     * 0, and items 0 does nothing.
     */
    public void scrollByItems(int items) {
        if(mListView.getCount() >= getVisibleItemCount()) {
            if(items > 0) {
                if(mListView.getLastVisiblePosition()+items < mListView.getCount()) {
                    mListView.setSelection(mListView.getFirstVisiblePosition() + items);
                } else {
                    mListView.setSelection(mListView.getCount()-1);
                }
            } else if(items < 0){
                if(mListView.getFirstVisiblePosition()+items > 0) {
                    mListView.setSelection(mListView.getFirstVisiblePosition()+items);
                } else {
                    mListView.setSelection(0);
                }
            }
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mListView.setOnItemClickListener(l);
    }

    public void setOnTurnUpClickListener(OnClickListener l) {
    }

    public void setOnTurnDownClickListener(OnClickListener l) {
    }
}
