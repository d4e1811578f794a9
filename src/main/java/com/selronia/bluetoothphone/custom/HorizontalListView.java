/*
 * Lays adapter views side by side in a LinearLayout inside a HorizontalScrollView, and rebuilds
 * every child from the adapter whenever the adapter, its data or the selection changes. mSelected
 * is the shared state: rebuild marks that child as selected, a click on any child calls
 * setSelection, and the data observer drops the selection when the data shrinks past it. After
 * each rebuild and each scroll, the scroll listener gets the first visible index, the number of
 * children that overlap the viewport and the total count.
 */
package com.selronia.bluetoothphone.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.selronia.bluetoothphone.R;

/**
 * A row of adapter views that scrolls sideways. A tapped or set item becomes the selected one,
 * and the rows are rebuilt so that they show the selection.
 */
public class HorizontalListView extends FrameLayout {
	private HorizontalScrollView mScrollView;
	private LinearLayout mList;
	private ListAdapter mAdapter;
	/**
	 * -1 means no selection. A value at or above getCount is reset to -1 when the data changes.
	 */
	private int mSelected = -1;
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
	private OnScrollListener mOnScrollListener;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Example: with item 5 selected and the data shrinking to 3 items, the selection
			// becomes -1 before the rows are rebuilt.
			if (mSelected >= getCount()) {
				mSelected = -1;
			}
			rebuild();
		}
	};

	public interface OnScrollListener {
		void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.horizontal_list_view, this);
		mScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_container);
		mList = (LinearLayout) findViewById(R.id.horizontal_list);
		mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				reportScroll();
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter so that its changes stop rebuilding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		mSelected = -1;
		rebuild();
	}

	private void rebuild() {
		mList.removeAllViews();
		for (int i = 0; i < getCount(); i++) {
			final int position = i;
			// No convert view is passed, so each rebuild asks the adapter for new views and drops
			// the old ones.
			View child = mAdapter.getView(i, null, mList);
			child.setSelected(i == mSelected);
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelection(position);
				}
			});
			if (child.getLayoutParams() == null) {
				// A view inflated without a parent fills the row's height.
				child.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			mList.addView(child);
		}
		reportScroll();
	}

	/** The first item whose right edge is past the left edge of the view. */
	private int getFirstVisiblePosition() {
		int x = mScrollView.getScrollX();
		for (int i = 0; i < mList.getChildCount(); i++) {
			if (mList.getChildAt(i).getRight() > x) {
				return i;
			}
		}
		// With no children, or with every child left of the scroll position, the first index is 0.
		return 0;
	}

	private void reportScroll() {
		if (mOnScrollListener == null) {
			return;
		}
		int first = getFirstVisiblePosition();
		int right = mScrollView.getScrollX() + mScrollView.getWidth();
		int visible = 0;
		// Counts from the first visible child while each child's left edge is before the
		// viewport's right edge. Example: scrolled to 100 in a 300-wide view with 120-wide
		// children, child 0 (right edge 120) is first, and children starting at 0, 120, 240 and
		// 360 are all before 400, so 4 are visible.
		for (int i = first; i < mList.getChildCount() && mList.getChildAt(i).getLeft() < right; i++) {
			visible++;
		}
		mOnScrollListener.onScroll(first, visible, getCount());
	}

	public void setSelection(int position) {
		// Out-of-range positions are ignored, and with no adapter every position is out of range.
		if (position < 0 || position >= getCount()) {
			return;
		}
		mSelected = position;
		if (mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onItemSelected(null, mList.getChildAt(position), position, position);
		}
		rebuild();
		final View child = mList.getChildAt(position);
		// Posting puts off reading the new child's left edge until after this call returns,
		// because a child just added has not been laid out yet.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(child.getLeft(), 0);
			}
		});
	}

	public int getSelectedItemPosition() {
		return mSelected;
	}

	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public void scroll(int dx) {
		mScrollView.smoothScrollBy(dx, 0);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}
}
