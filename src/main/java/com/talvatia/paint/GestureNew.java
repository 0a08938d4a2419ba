package com.talvatia.paint;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * The framework's GestureOverlayView, fed one stroke by GestureGroup. Each moved segment is also
 * painted into the group's capture canvas, so the capture bitmap holds every stroke.
 */
public class GestureNew extends GestureOverlayView {
	private Canvas mCaptureCanvas = null;
	private final Paint mCapturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mX, mY;

	public GestureNew(Context context) {
		super(context);
		// The event GestureGroup passes on must not be turned into a cancel.
		setEventsInterceptionEnabled(false);
		mCapturePaint.setStyle(Paint.Style.STROKE);
		mCapturePaint.setStrokeCap(Paint.Cap.ROUND);
		mCapturePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	void setCaptureCanvas(Canvas canvas) {
		mCaptureCanvas = canvas;
	}

	@Override
	public void setGestureColor(int color) {
		super.setGestureColor(color);
		// Without gesture listeners the overlay only takes up its colour when a gesture is set.
		setGesture(new Gesture());
		mCapturePaint.setColor(color);
	}

	@Override
	public void setGestureStrokeWidth(float width) {
		super.setGestureStrokeWidth(width);
		mCapturePaint.setStrokeWidth(width);
	}

	void processEvent(MotionEvent e) {
		dispatchTouchEvent(e);
		if (mCaptureCanvas != null && e.getAction() == MotionEvent.ACTION_MOVE) {
			mCaptureCanvas.drawLine(mX, mY, e.getX(), e.getY(), mCapturePaint);
		}
		mX = e.getX();
		mY = e.getY();
	}
}
