/*
 * Shows an adapter's items in a sideways row as high as the list and scrolls it by drag and fling.
 * The scroll position is just mFirst and mFirstLeft. fill() turns that position into children: it
 * recycles views scrolled out, asks the adapter for views scrolled in, clamps the row at both ends
 * and places the children. onLayout calls fill() after any rebuild, and moveBy() calls it for each
 * drag step and fling frame. Every touch event reaches a GestureDetector after the children have
 * seen it, and each change of scroll state goes once to an optional listener.
 */
package com.talvatia.solutionist.artistry.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its adapter's views side by side, each as high as the list, and scrolls
 * sideways by drag and fling. Only the visible views are kept; views that scroll out are handed
 * back to the adapter as convert views.
 */
public class HListView extends AdapterView<ListAdapter> {
	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	private ListAdapter mAdapter = null;
	/** Adapter position of the first child and the left edge of that child. */
	private int mFirst = 0;
	private int mFirstLeft = 0;
	/**
	 * Set by the adapter observer and by setSelection; the next onLayout then recycles every child
	 * and rebuilds the row from mFirst.
	 */
	private boolean mDataChanged = false;
	/** True while the current touch went to the list itself and not to a clickable child. */
	private boolean mOwnTouch = false;
	/**
	 * Scroller x already applied; every fling starts at x 0, so each frame moves by the new x
	 * minus this.
	 */
	private int mFlingX = 0;
	private OnScrollStateChangedListener mScrollListener = null;
	private OnScrollStateChangedListener.ScrollState mScrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
	/**
	 * Views taken out of the row, offered back to the adapter as convert views in the order they
	 * left; setAdapter clears it so no adapter gets another's views.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/**
	 * For a scroller at x 35 after 20, this moves by 15 and stores 35. It stops and reports idle
	 * once the scroller is done or moveBy says an end stopped the row.
	 */
	private final Runnable mFling = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset() && moveBy(mScroller.getCurrX() - mFlingX)) {
				mFlingX = mScroller.getCurrX();
				postOnAnimation(this);
			} else {
				mScroller.forceFinished(true);
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
			}
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				removeCallbacks(mFling);
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps the parent from taking the drag; distanceX is the previous x minus the
				// current one, so a finger moving left moves the content left.
				getParent().requestDisallowInterceptTouchEvent(true);
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				moveBy((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
				mFlingX = 0;
				// The velocity is negated because content follows the finger, against the scroll
				// offset; the wide bounds never clamp, so only moveBy returning false ends a fling
				// at a list end.
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
				postOnAnimation(mFling);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = indexAt(e);
				if (index >= 0) {
					int position = mFirst + index;
					performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int index = indexAt(e);
				OnItemLongClickListener listener = getOnItemLongClickListener();
				if (index >= 0 && listener != null) {
					int position = mFirst + index;
					listener.onItemLongClick(HListView.this, getChildAt(index), position, mAdapter.getItemId(position));
				}
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer goes first, so its later changes stop triggering layouts
		// here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		removeAllViewsInLayout();
		mRecycled.clear();
		mFirst = 0;
		mFirstLeft = 0;
		requestLayout();
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mScrollListener = listener;
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirst;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		mFirst = position;
		mFirstLeft = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Views are sized by the list's height, so a new size rebuilds them as a data change does.
		if (changed || mDataChanged) {
			while (getChildCount() > 0) {
				recycle(0);
			}
			// After the data shrinks, e.g. from 10 items to 3 with mFirst 5, the row restarts at
			// item 0.
			if (mFirst >= getCount()) {
				mFirst = 0;
				mFirstLeft = 0;
			}
			mDataChanged = false;
		}
		fill();
	}

	/**
	 * Scrolls the content dx pixels to the left (right for a negative dx). Returns false when an
	 * end of the list stopped it.
	 */
	private boolean moveBy(int dx) {
		// True if the first item changed or mFirstLeft landed exactly where asked; at item 0 with
		// mFirstLeft 0, a dx of -20 is clamped back to 0 instead of 20, so it returns false.
		int first = mFirst, firstLeft = mFirstLeft;
		mFirstLeft -= dx;
		fill();
		invalidate();
		return mFirst != first || mFirstLeft == firstLeft - dx;
	}

	/**
	 * Drops the children scrolled out, adds those scrolled in, keeps the list's ends at its
	 * edges and places the children side by side from mFirstLeft.
	 */
	private void fill() {
		int count = getCount(), width = getWidth();
		if (mAdapter == null || width == 0) {
			return;
		}
		// A first child ending at or left of 0 is gone: mFirstLeft -130 and a 100 wide child give
		// -30, and mFirst moves on by one.
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
			mFirstLeft += getChildAt(0).getMeasuredWidth();
			mFirst++;
			recycle(0);
		}
		// A gap on the left is filled with earlier items put in at index 0: mFirstLeft 40 and a
		// 100 wide item give -60.
		while (mFirstLeft > 0 && mFirst > 0) {
			mFirstLeft -= obtain(--mFirst, 0).getMeasuredWidth();
		}
		// Nothing precedes item 0, so its left edge may not pass the list's; this stops a drag at
		// the start.
		if (mFirst == 0 && mFirstLeft > 0) {
			mFirstLeft = 0;
		}
		int right = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		while (right < width && mFirst + getChildCount() < count) {
			right += obtain(mFirst + getChildCount(), -1).getMeasuredWidth();
		}
		if (right < width && (mFirst > 0 || mFirstLeft < 0)) {
			// The last item is in and leaves a gap: pull the content back to the right edge.
			mFirstLeft += width - right;
			// e.g. width 500, right 420 and mFirstLeft -100 give -20, and the second pass may
			// prepend items. A row already at item 0 on the left edge stays put, so a short list
			// keeps to the left.
			fill();
			return;
		}
		while (getChildCount() > 1 && right - getChildAt(getChildCount() - 1).getMeasuredWidth() >= width) {
			right -= getChildAt(getChildCount() - 1).getMeasuredWidth();
			recycle(getChildCount() - 1);
		}
		int x = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.isLayoutRequested()) {
				measureItem(child);
			}
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/**
	 * Index 0 prepends and -1 appends; the pool's oldest view, or null when it is empty, is the
	 * convert view. The view is measured at once because fill needs its width straight away.
	 */
	private View obtain(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		measureItem(child);
		return child;
	}

	private void measureItem(View child) {
		int width = child.getLayoutParams().width;
		// Only a positive width is taken exactly; WRAP_CONTENT, MATCH_PARENT and 0 let the view
		// choose. The height is always the list's.
		child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
	}

	private void recycle(int index) {
		mRecycled.add(getChildAt(index));
		removeViewsInLayout(index, 1);
	}

	private int indexAt(MotionEvent e) {
		// -1 also when x falls past the last child; edges are half-open, so a shared edge belongs
		// to the right-hand child.
		if (!mOwnTouch) {
			return -1;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
				return i;
			}
		}
		return -1;
	}

	private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mScrollListener != null) {
				mScrollListener.onScrollStateChanged(state);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Cleared before the children see the down; onTouchEvent sets it again only if no child
		// consumed that down.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mOwnTouch = false;
		}
		super.dispatchTouchEvent(event);
		// The detector gets every event whatever the children did, so a drag that starts on a
		// clickable child still scrolls.
		mGesture.onTouchEvent(event);
		int action = event.getActionMasked();
		// onFling runs from the detector on this same up, so a fling already set is left alone and
		// only a plain drag ends in idle.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
		return true;
	}

	/**
	 * Takes the touch from the children once it has become a drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// From a drag's first onScroll on, the events are taken from the children, which receive a
		// cancel.
		return mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mOwnTouch = true;
		}
		return true;
	}
}
