package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred; two fingers zoom it up to four times and
 * one finger pans it, always keeping the image over the view.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4F;
	private final Matrix mMatrix = new Matrix();
	private final PointF mLast = new PointF();
	private final ScaleGestureDetector mScaleDetector;
	private Drawable mFitted = null;
	private float mZoom = 1F;
	private boolean mDragging = false;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1F / mZoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / mZoom));
				mZoom *= factor;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mFitted = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		// A new image, or a new view size, starts fitted and unzoomed.
		if (d != null && d != mFitted) {
			mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			mZoom = 1F;
			mFitted = d;
			setImageMatrix(mMatrix);
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		boolean oneFinger = event.getPointerCount() == 1;
		if (action == MotionEvent.ACTION_MOVE && oneFinger && mDragging) {
			mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
			keepInside();
		}
		// After a second finger, panning starts again from the next move.
		mDragging = oneFinger && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
		mLast.set(event.getX(), event.getY());
		return true;
	}

	/**
	 * Centres the image along an axis where it is smaller than the view, and leaves no gap at the
	 * edges along an axis where it is larger.
	 */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		mMatrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - start - end) / 2F;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
