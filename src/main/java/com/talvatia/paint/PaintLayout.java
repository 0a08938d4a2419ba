/*
 * Wires buttons in a parent view to a gesture group: one button toggles drawing mode, eight pick a
 * pen color, and one clears all strokes. While drawing mode is on, a touch listener on the group
 * forwards every event to it as a pen stroke; when it is off, the listener is removed. This layout
 * and its gesture group share one Pallet object, so a color picked here is read by the group when
 * the next stroke starts. initView must run before the other methods, since it finds the gesture
 * group and registers the clicks.
 */
package com.talvatia.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry.R;

public class PaintLayout extends RelativeLayout implements View.OnClickListener {
	public interface PenModeChangedListener {
		void onPenModeChanged(boolean isDrawMode);
	}

	private Pallet mPallet = null;
	private GestureGroup mGestureGroup = null;
	private View mParentView = null;
	
    private final int SCREEN_NORMAL = 0;
    private final int SCREEN_PEN    = 1;
    private final int SCREEN_BRUSH  = 2;
    
    private int mScreenStatus = SCREEN_NORMAL;
    private PenModeChangedListener mListener;
	public PaintLayout(Context context, AttributeSet attr) {
		super(context, attr);
		mPallet = new Pallet();
		mPallet.setPenColor(Color.RED);
	}
	
	public void initView(View parentView, PenModeChangedListener listener) {
		mParentView = parentView;
		// mParentView has to be set first, because removeAllDraw looks up the gesture group inside
		// it and stores it in mGestureGroup.
		removeAllDraw();
		parentView.findViewById(R.id.btn_penmode).setOnClickListener(this);
		parentView.findViewById(R.id.color_red).setOnClickListener(this);
		parentView.findViewById(R.id.color_yellow).setOnClickListener(this);
		parentView.findViewById(R.id.color_green).setOnClickListener(this);
		parentView.findViewById(R.id.color_cyan).setOnClickListener(this);
		parentView.findViewById(R.id.color_blue).setOnClickListener(this);
		parentView.findViewById(R.id.color_pink).setOnClickListener(this);
		parentView.findViewById(R.id.color_black).setOnClickListener(this);
		parentView.findViewById(R.id.color_white).setOnClickListener(this);
		parentView.findViewById(R.id.btn_remove).setOnClickListener(this);
		
		mGestureGroup.setPallet(mPallet);
		setPenModeChangedListener(listener);
	}
	
	public void removeAllDraw() {
		mGestureGroup = (GestureGroup) mParentView.findViewById(R.id.gestures_group);
		mGestureGroup.removeAllViews();
	}
	
	public Bitmap getCaptureBitmap() {
		if ( mGestureGroup == null ) {
			return null;
		}
		return mGestureGroup.getCaptureBitmap();
	}
	
	private void registerTouchListener() {
		mGestureGroup.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent e) {
				boolean ret = true;
				// Returning false in normal mode leaves the event unconsumed; in drawing modes it
				// is consumed, and the boolean tells the group whether the stroke is a pen stroke.
				switch( mScreenStatus ) {
				case SCREEN_NORMAL:
					ret = false;
					break;
				case SCREEN_PEN:
				case SCREEN_BRUSH:
					mGestureGroup.touchEvent(e, mScreenStatus == SCREEN_PEN);
					break;
				}
				return ret;
			}
		});
	}

	public void setPenModeChangedListener(PenModeChangedListener listener) {
		this.mListener = listener;
	}
	
	public void setPallet(Pallet p) {
		mPallet = p;
		mGestureGroup.setPallet(mPallet);
	}
	
	public void clearGesture() {
		if (mGestureGroup != null)
			mGestureGroup.clear();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch( id ) {
		case R.id.btn_penmode:
			// The button's selected state flips on every press, mirroring the toggle between
			// normal and pen mode below.
			view.setSelected(!view.isSelected());
			switch( mScreenStatus ) {
			case SCREEN_NORMAL:
				if (mListener != null) {
					mListener.onPenModeChanged(true);
				}
				((ImageView)view).setScaleType(ImageView.ScaleType.CENTER);
				mScreenStatus = SCREEN_PEN;
				registerTouchListener();
				break;
			default:
				if (mListener != null) {
					mListener.onPenModeChanged(false);
				}
				((ImageView)view).setScaleType(ImageView.ScaleType.CENTER);
				mScreenStatus = SCREEN_NORMAL;
				// Removing the listener stops strokes from being drawn while in normal mode.
				mGestureGroup.setOnTouchListener(null);
				break;
			}
			break;
		case R.id.btn_remove:
			mGestureGroup.clear();
			break;
		case R.id.color_red:
			// Each color button highlights itself and sets an opaque color in the shared Pallet;
			// strokes already drawn keep their color.
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(0xffff0000);
			break;
		case R.id.color_yellow:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(0xffffff00);
			break;
		case R.id.color_green:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(0xff00ff00);
			break;
		case R.id.color_cyan:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(0xff00ffff);
			break;
		case R.id.color_blue:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(0xff0000ff);
			break;
		case R.id.color_pink:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(0xffff00ff);
			break;
		case R.id.color_black:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(0xff000000);
			break;
		case R.id.color_white:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(0xffffffff);
			break;
		default:
			break;
		}
	}
	
	private void setSelectColorBtn(int id) {
		int[] btnIDS = {
			R.id.color_red,
			R.id.color_yellow,
			R.id.color_green,
			R.id.color_cyan,
			R.id.color_blue,
			R.id.color_pink,
			R.id.color_black,
			R.id.color_white,
		};
		
		for (int loop = 0; loop < btnIDS.length; loop++) {
			// Every color button loses its highlight first, so only the pressed one shows the
			// selected background.
			mParentView.findViewById(btnIDS[loop]).setBackgroundDrawable(null);
		}
		mParentView.findViewById(id).setBackgroundResource(R.drawable.color_selected);
	}
	
	public boolean isPenMode() {
		// Reports drawing mode from the gesture group's visibility, not from mScreenStatus.
		return mGestureGroup != null && mGestureGroup.getVisibility() == View.VISIBLE;			
	}
}
