/*
 * An ImageView that shows a bitmap and lets the user lay a straight line on it, reporting half the
 * line's pixel length to a ThicknessListener. Touches arrive through processTouch, called from
 * outside rather than from onTouchEvent. A press starts a new line or grabs an endpoint, and each
 * move shifts that endpoint, reports the length and redraws. An optional helper view shows a 180
 * by 120 crop of this view's drawing around the finger and mirrors its visibility. The listener is
 * notified only once initBitmap has supplied it.
 */
package com.talvatia.solutionist.artistry.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry.ui.bundles.ThicknessBundle;
import com.talvatia.solutionist.artistry.utils.Log;

public class StrokeView extends ImageView {
	private Point							mFirstTouch				= null;
	private Point							mSecondTouch			= null;
	private Paint							mPaint					= null;
	private Paint							mDotPaint				= null;
	private ThicknessBundle.ThicknessListener	mThicknessListener		= null;
	private Bitmap							mBackgroundBitmap		= null;
	private View								mHelperView				= null;
	/**
	 * Event time of the last handled press or move, not only of the second endpoint; it drives the
	 * 300 ms guard.
	 */
	private long								mSecondTouchTime		= 0;
	/**
	 * Which endpoint a move drags: 1 the first, 2 the second, and 0 the second end of a freshly
	 * started line.
	 */
	private int								mTouchHolder			= 0;
	private final static int	STROKE_VIEW_HELPER_SIZE_X	= 180;
	private final static int	STROKE_VIEW_HELPER_SIZE_Y	= 120;

	public StrokeView(final Context context) {
		super(context);
		init();
	}

	public StrokeView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StrokeView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.GREEN);
		mPaint.setStrokeWidth(3F);
		mDotPaint = new Paint();
		mDotPaint.setColor(Color.RED);
	}

	@SuppressWarnings("deprecation")
	public void initBitmap(Bitmap bitmap, final ThicknessBundle.ThicknessListener thicknessListener) {
		mBackgroundBitmap = bitmap;
		setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));
		mThicknessListener = thicknessListener;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (mHelperView != null) {
			mHelperView.setVisibility(visibility);
		}
	}

	public void setHelperView(View iv) {
		mHelperView = iv;
	}

	/**
	 * True once a line exists, including a zero-length one left by a tap.
	 */
	public boolean isFill() {
		return mFirstTouch != null && mSecondTouch != null;
	}

	public void clear() {
		mFirstTouch = null;
		mSecondTouch = null;
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void processTouch(final MotionEvent event) {
		Point temp = new Point((int) event.getX(), (int) event.getY());

		// getAction is not masked, so the pointer-down and pointer-up actions of extra fingers
		// match no case and are ignored.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// With a line present, a press within 300 ms of the last press or move is ignored.
				// Otherwise a press within 60 px on both axes of the first endpoint grabs it, then
				// the second endpoint is tried, so the first wins where the boxes overlap. A press
				// elsewhere starts a new line at that point.
				if (mSecondTouch != null) {
					if ((event.getEventTime() - mSecondTouchTime) < 300) {
						return;
					}
					Rect rect1 = new Rect(mFirstTouch.x - 60, mFirstTouch.y - 60, mFirstTouch.x + 60, mFirstTouch.y + 60);
					Rect rect2 = new Rect(mSecondTouch.x - 60, mSecondTouch.y - 60, mSecondTouch.x + 60, mSecondTouch.y + 60);
					if (rect1.contains(temp.x, temp.y)) {
						mTouchHolder = 1;
					} else if (rect2.contains(temp.x, temp.y)) {
						mTouchHolder = 2;
					} else {
						mTouchHolder = 0;
						mFirstTouch = temp;
						mSecondTouch = temp;
					}
				} else {
					mFirstTouch = temp;
					mSecondTouch = temp;
				}

				mSecondTouchTime = event.getEventTime();
				invalidate();
				onActionMove(event);
				break;
			case MotionEvent.ACTION_MOVE:
				switch (mTouchHolder) {
					case 0:
						mSecondTouch = temp;
						break;
					case 1:
						mFirstTouch = temp;
						break;
					case 2:
						mSecondTouch = temp;
						break;
				}
				mSecondTouchTime = event.getEventTime();
				measurelength();
				invalidate();
				onActionMove(event);
				break;
			case MotionEvent.ACTION_UP:
				// Releasing hides the helper crop and returns to new-line mode.
				if (mHelperView != null) {
					mHelperView.setBackgroundDrawable(null);
				}
				mTouchHolder = 0;
				break;
		}
	}

	private void onActionMove(final MotionEvent event) {
		if (mHelperView != null) {
			setDrawingCacheEnabled(true);
			Bitmap bm = getDrawingCache();
			if (bm != null) {
				Log.v("Gesture", "bm : " + bm.getWidth() + ", height : " + bm.getHeight() + ", mHelperView.getWidth : " + mHelperView.getWidth() + ", height : " + mHelperView.getHeight());
				// Centers the crop on the finger and clamps it inside the view. Example: for a
				// width of 1080 and a touch at x 1050, x starts at 960; since 1080 - 960 < 180, it
				// moves to 900, so columns 900 to 1079 are copied.
				int x = Math.max((int) event.getX() - (STROKE_VIEW_HELPER_SIZE_X / 2), 0);
				int y = Math.max((int) event.getY() - (STROKE_VIEW_HELPER_SIZE_Y / 2), 0);

				if ((getWidth() - x) < STROKE_VIEW_HELPER_SIZE_X) {
					x = getWidth() - STROKE_VIEW_HELPER_SIZE_X;
				}
				if ((getHeight() - y) < STROKE_VIEW_HELPER_SIZE_Y) {
					y = getHeight() - STROKE_VIEW_HELPER_SIZE_Y;
				}
				Bitmap crop = Bitmap.createBitmap(bm, x, y, STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);
				mHelperView.setBackgroundDrawable(new BitmapDrawable(crop));
			}
			setDrawingCacheEnabled(false);
			if (bm != null) {
				bm.recycle();
			}
		}
	}

	private void measurelength() {
		if (mThicknessListener != null) {
			doMeasure();
		}
	}
	/**
	 * Public entry that reports the current length; it needs a listener and both endpoints,
	 * because it checks neither.
	 */
	public void doMeasure() {
		mThicknessListener.onMeasurement(getLength(mFirstTouch, mSecondTouch), false, mFirstTouch, mSecondTouch);
	}

	/**
	 * Example: (0,0) and (30,40) are 50 px apart, reported as 25.0.
	 */
	private double getLength(final Point p1, final Point p2) {
		double length;
		length = Math.sqrt(Math.pow((double) Math.abs(p1.x - p2.x), 2.0) + Math.pow((double) Math.abs(p1.y - p2.y), 2.0));
		return length / 2.0;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Only mFirstTouch is checked, since a press sets both endpoints together.
		if (mFirstTouch != null) {
			canvas.drawLine(mFirstTouch.x, mFirstTouch.y, mSecondTouch.x, mSecondTouch.y, mPaint);
			canvas.drawCircle(mFirstTouch.x, mFirstTouch.y, 1F, mDotPaint);
			canvas.drawCircle(mSecondTouch.x, mSecondTouch.y, 1F, mDotPaint);
		}
	}
}
