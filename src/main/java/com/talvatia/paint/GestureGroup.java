/*
 * Turns touch events into stroke views: each ACTION_DOWN adds a new GestureNew child that fills
 * the group, and each ACTION_MOVE is forwarded to the newest child. Every stroke view gets the
 * same capture canvas, which draws into one ARGB bitmap sized at the first layout and readable
 * through getCaptureBitmap. Stroke color and width come from a shared Pallet, with fixed defaults
 * when none is set. The full clear removes all strokes and also replaces the capture bitmap.
 */
package com.talvatia.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry.utils.Log;

public class GestureGroup extends RelativeLayout {
	private Bitmap mCaptureBitmap = null;
	private Canvas mCaptureCanvas = null;
	private Pallet mPallet = null;
	public GestureGroup(Context context) {
		super(context);
		
	}
	public GestureGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The bitmap is created only once, from the size at the first layout; later size changes
		// keep that first bitmap.
		if ( mCaptureBitmap == null ) {
			int width = getWidth();
			int height = getHeight();
			makeCaptureBitmap(width, height);
		}
		setDrawingCacheEnabled(true);
	}
	
	private void makeCaptureBitmap(int width, int height) {
		try {
			mCaptureBitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("TAG", "width : " +width +", height : " +height);
		mCaptureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCaptureCanvas = new Canvas( mCaptureBitmap );
		// Filling with fully transparent pixels leaves untouched areas of the capture see-through.
		mCaptureCanvas.drawARGB(0, 0, 0, 0);
	}
	public void touchEvent( MotionEvent e, boolean isPen ) {
		processEvent(e, isPen);
	}

	private boolean processEvent(MotionEvent e, boolean isPen) {
		boolean ret = true;
		switch(e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(e, isPen);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(e);
			break;
		default:
			ret = false;
			break;	
		}
		return ret;
	}

	private void touchDown(MotionEvent e, boolean isPen) {
		GestureNew g = new GestureNew(getContext());
		g.setCaptureCanvas(mCaptureCanvas);
		int pencolor = mPallet == null ? Color.RED  : mPallet.getPenColor();
		int penscale = mPallet == null ? 7 : mPallet.getPenScale();
		// pen strokes are opaque, brush strokes are translucent
		g.setGestureColor((isPen ? 0xff000000 : 0x55000000)|((pencolor<<8)>>>8));
		g.setGestureStrokeWidth(penscale);
		g.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(g);
		g.processEvent(e);
	}
	
	private void touchMove(MotionEvent e) {
		// Relies on the preceding ACTION_DOWN having added this stroke's view as the last child.
		GestureNew g = (GestureNew) this.getChildAt(this.getChildCount() - 1);
		g.processEvent(e);
	}

	public void clear(int duration) {
		GestureNew g = (GestureNew) this.getChildAt(this.getChildCount() - 1);
		if (g != null) {
			g.clear(false);
			this.removeView(g);
		}

	}
	
	public void clear() {
		for (int loop = 0; loop < this.getChildCount(); loop++) {
			GestureNew g = (GestureNew) this.getChildAt(loop);
			g.clear(false);
		}
		this.removeAllViews();
		// The capture bitmap is replaced by a new transparent one of the same size, discarding
		// what earlier strokes drew into it.
		if ( mCaptureBitmap != null ) {
			int width = mCaptureBitmap.getWidth();
			int height = mCaptureBitmap.getHeight();
			makeCaptureBitmap(width, height);
		}
	}

	public void erase() {
		if (this.getChildCount() != 0) {
			this.removeViewAt(this.getChildCount() - 1);
		}
	}
	
	public void setPallet( Pallet pallet ) {
		mPallet = pallet;
	}
	
	public Canvas getCaptureCanvas() {
		return mCaptureCanvas;
	}
	
	public Bitmap getCaptureBitmap() {
		return mCaptureBitmap;
	}

}
