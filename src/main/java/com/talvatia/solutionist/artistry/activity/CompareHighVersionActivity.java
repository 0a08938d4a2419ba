/*
 * Shows each CompareBundle's view as a page in a vertical pager and keeps a label list in step
 * with the current page. Once scrolling rests on a page, the other bundles are paused and that
 * page's bundle is resumed. Key presses and label clicks move the pager, wrapping past either end.
 * The camera's keys are turned off while the pager settles and turned back on when it is idle.
 */
package com.talvatia.solutionist.artistry.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MyPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.bundles.CompareBundle;
import com.talvatia.solutionist.artistry.utils.FixedSpeedScroller;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.talvatia.solutionist.artistry.utils.VerticalViewPager;

import java.lang.reflect.Field;

public class CompareHighVersionActivity extends CompareActivity {
	private VerticalViewPager mPager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.diagnosis_compare_activity);
		findViewById(R.id.btn_show_result).setVisibility(View.GONE);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initSubViews() {
		mPager = (VerticalViewPager) findViewById( R.id.diagnosis_pager );
		
		// swap the pager's scroller for one with a linear interpolator
		try {
			Field mScroller;
			// mScroller is a private field of ViewPager reached by reflection; if any step fails,
			// the exception is ignored and the pager keeps its default scroller.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new Interpolator() {

				@Override
				public float getInterpolation(float t) {
					// Returns the input unchanged, so scroll progress is linear in time.
					return t;
				}
				
			};
			FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext(), sInterpolator);
			
			mScroller.set(mPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		mPager.setAdapter(new DiagnosisAdapter());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				clearSelection();
				CompareBundle current = mItems[position];
				setSelection(current.getDiagnosisLabel(), true, false);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Zero offset and zero pixels mean the pager rests exactly on page arg0, so
				// bundles are paused and resumed only then.
				if ( arg1 == 0 && arg2 == 0 ) {
					CompareBundle current = mItems[arg0];
					for (CompareBundle item : mItems ) {
						if ( item == current ) continue;
						item.onPause();
					}
					current.onResume();
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.v("PAGE", "arg0 : " + arg0);
				LiteCamera mCamera = CameraData.getInstance().getCameraInstance();
				// Dragging leaves the key state as it is; only idle and settling change it.
				switch( arg0 ) {
				case ViewPager.SCROLL_STATE_IDLE:
					if ( mCamera != null ) {
						mCamera.setKeyEnable(true);
					}
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					if ( mCamera != null ) {
						mCamera.setKeyEnable(false);
					}
					break;
				}
			}
		});
	}
	
	@Override
	protected int clearSelection() {
		// Returns the index of the last label whose selection marker was visible before being
		// cleared, or -1 if none was.
		int ret = -1;
		for (int loop = 0; loop < mItems.length; loop++) {
			LinearLayout layout = mItems[loop].getDiagnosisLabel();
			if ( setSelection(layout, false, false) ) ret = loop;
		}

		return ret;
	}
	
	@Override
	protected boolean setSelection(View layout, boolean b, Boolean isUp) {
		CompareBundle tag = (CompareBundle) layout.getTag();
		View selection = layout.findViewById( R.id.selection );
		TextView tv = (TextView) layout.findViewById( R.id.name );
		boolean ret = false;
		// The result tells whether this label was selected before the call.
		if ( selection.getVisibility() == View.VISIBLE ) ret = true;
		selection.setVisibility( b ? View.VISIBLE : View.INVISIBLE );
		int selectionColor = 0;
		// Running type 1 or 2 uses the hair color for a selected label and any other type uses the
		// skin color; unselected labels get dark grey at 14sp, selected ones 24sp.
		switch (ConnectActivity.getRunningType(this)) {
		case 1:
		case 2:
			selectionColor = getResources().getColor(R.color.color_hair);
			break;
		default:
			selectionColor = getResources().getColor(R.color.color_skin);
			break;
		}
		tv.setTextColor(b ? selectionColor: Color.rgb(51, 51, 51));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, b ? 24 : 14);
		
		layout.findViewById(R.id.ic_complete).setVisibility(View.GONE);
		
		return ret;
	}
	
	@Override
	protected void setSelectionDirect(int index) {
		mPager.setCurrentItem(index);
	}
	
	@Override
	protected void onKeyDown() {
		int index = mPager.getCurrentItem() + 1;
		// Moving past the last page wraps to the first, e.g. with 3 pages index 3 becomes 0.
		if ( index > mPager.getAdapter().getCount() - 1 ) {
			index = 0;
		}
		mPager.setCurrentItem(index);
	}
	@Override
	protected void onKeyUp() {
		int index = mPager.getCurrentItem() - 1;
		// Moving before the first page wraps to the last, e.g. index -1 becomes 2 with 3 pages.
		if ( index < 0 ) {
			index = mPager.getAdapter().getCount() - 1;
		}
		mPager.setCurrentItem(index);

	}
	
	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraData.getInstance().isPreviewVisible();
				CompareBundle clickItem = (CompareBundle) v.getTag();
				mPager.setCurrentItem(clickItem.getIndex());
			}
		};
	}

	class DiagnosisAdapter extends MyPagerAdapter {
		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public Object instantiateItem(View collection, int arg1) {
			View item = mItems[arg1].getView();
			((ViewGroup)collection).addView(item);
			return item;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
			// A page leaving the pager also has its bundle paused.
			mItems[arg1].onPause();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (View) arg1;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// The progress dialog is dismissed each time the pager sets its primary page.
			Utils.dismissProgressDialog();
		}

		@Override
		public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed, so pages are rebuilt when the
		// adapter reports a data change.
		return POSITION_NONE;
		}
	}

	@Override
	protected CompareBundle getCurrentBundle() {
		return mItems[mPager.getCurrentItem()];
	}

}
