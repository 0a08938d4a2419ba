/*
 * Shows the diagnosis items as pages of a vertical pager, with one page per entry of mItems. Keys,
 * label clicks and setSelectionDirect all move the pager with setCurrentItem. The page-change
 * listener then unfocuses every label and focuses the new page's label. Once a scroll has fully
 * landed, it resumes that page's bundle and pauses all the others. It also turns the camera's key
 * input off while the pager settles and back on when it goes idle.
 */
package com.talvatia.solutionist.artistry.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MyPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.ui.bundles.QuestionBundle;
import com.talvatia.solutionist.artistry.utils.FixedSpeedScroller;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.VerticalViewPager;

import java.lang.reflect.Field;

public class DiagnosisHighVersionActivity extends DiagnosisActivity {

    private static final String TAG = DiagnosisHighVersionActivity.class.getSimpleName();
	
	/**
	 * Stays null until initSubViews looks it up from the layout.
	 */
	private VerticalViewPager mPager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("AC", "call high create");
		setContentView(R.layout.diagnosis_activity);
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void initSubViews() {
		mPager = (VerticalViewPager)findViewById(R.id.diagnosis_pager);
        // Swap the pager's private scroller via reflection to control the paging speed
        try {
            Field mScroller = null;
            // If the field lookup or the assignment throws, the error is only logged and the pager
            // keeps its own scroller, so paging still works at the default speed.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            // The identity interpolator makes scroll progress linear in time, so a page moves at a
            // constant rate instead of easing in and out.
            FixedSpeedScroller fixScroll = new FixedSpeedScroller(mPager.getContext() , new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return input;
                }
            });
            mScroller.set(mPager, fixScroll);
        }
        catch (Exception e) {
            Log.e("AC", e.toString(), e);
        }
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
                Log.e(TAG, "onPageSelected:"+arg0);
                // Every label is reset to unfocused first, so only the selected page's label ends
                // up highlighted.
                clearSelection();
                DiagnosisBundle bundle = mItems[arg0];
                setSelection(bundle.getDiagnosisLabel(), true, false);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// An offset of 0 together with 0 pixels means page arg0 sits exactly in place, so
				// the bundles are switched only after the scroll has landed.
				if(arg1 == 0 && arg2 == 0) {
					DiagnosisBundle currentBundle = mItems[arg0];
					for(DiagnosisBundle bundle: mItems) {
						if(bundle == currentBundle) continue;
						bundle.onPause();
					}
					currentBundle.onResume();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.v("PAGE", "arg0 : " + arg0);
				// The camera instance can be null, so both branches check it. The dragging state
				// leaves key input as it was.
				LiteCamera camera = CameraData.getInstance().getCameraInstance();
				switch(arg0) {
				case ViewPager.SCROLL_STATE_IDLE:
				    if(camera != null) camera.setKeyEnable(true);
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
                    if (camera != null) camera.setKeyEnable(false);
					break;
				}
			}
		});
		// With the limit equal to the item count, the pager keeps every page attached instead of
		// destroying pages that are off screen.
		mPager.setOffscreenPageLimit(mItems.length);
		mPager.setAdapter(new DiagnosisAdapter());
		mPager.setCurrentItem(0);
	}
	@Override
	protected int clearSelection() {
        // Returns the index of the last label whose focus icon was visible before clearing. For
        // example, if item 2 was focused it returns 2; if none was focused it returns -1.
        int realIndex = -1;
        for (int loop = 0; loop < mItems.length; loop++) {
            LinearLayout layout = mItems[loop].getDiagnosisLabel();
            boolean isDiagonosis = setSelection(layout, false, false);
            if (isDiagonosis) realIndex = loop;
        }
        return realIndex;
	}
	@Override
	protected boolean setSelection(View view, boolean focus, Boolean isUp) {
        DiagnosisBundle bundle = (DiagnosisBundle) view.getTag();
        // A non-zero result value marks the item as diagnosed: it gets grey (153) unfocused text
        // and the completion icon, while undiagnosed items get darker (51) text.
        boolean isDiagnosis = bundle.getResultValue() != 0 ? true : false;

        View focusIcon = (View) view.findViewById(R.id.selection);
        TextView name = (TextView) view.findViewById(R.id.name);
        boolean isDiagnosed_prev = (focusIcon.getVisibility() == View.VISIBLE);

        focusIcon.setVisibility(focus ? View.VISIBLE : View.INVISIBLE);
        // Running types 1 and 2 take the hair colour; every other type takes the skin colour.
        int type = ConnectActivity.getRunningType(this);
        int selectColor;
        switch (type) {
            case 1:
            case 2:
                selectColor = getResources().getColor(R.color.color_hair);
                break;
            default:
                selectColor = getResources().getColor(R.color.color_skin);
                break;
        }
        name.setTextColor(focus ? selectColor : (isDiagnosis ? Color.rgb(153, 153, 153) : Color.rgb(51, 51, 51)));
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so a focused label is 24sp and an unfocused one is
        // 14sp.
        name.setTextSize(2, focus ? 24 : 14);
        view.findViewById(R.id.ic_complete).setVisibility(isDiagnosis ? View.VISIBLE : View.GONE);

        // The preference defaults to true when unset. The broadcast is sent on every call,
        // including each unfocus done by clearSelection.
        boolean isVisibleController = LitePreference.getBoolean(getApplicationContext(), "SHOW_REMOTE", true);
        if (bundle instanceof QuestionBundle) {
            getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_HIDE"));
            ((QuestionBundle) bundle).resetScroll();
        } else {
            if (isVisibleController)
                getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_ON"));
            else
                getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_OFF"));
        }
        return isDiagnosed_prev;
    }

    @Override
    protected void setSelectionDirect(int index) {
        mPager.setCurrentItem(index);
    }

    @Override
    protected void onKeyDown() {
        int index = mPager.getCurrentItem() + 1;
        // Wraps forward: with 5 pages at index 4, index 5 is past the last page, so it becomes 0.
        if (index > mPager.getAdapter().getCount() - 1) index = 0;
        mPager.setCurrentItem(index);
    }

    @Override
    protected void onKeyUp() {
        int index = mPager.getCurrentItem() - 1;
        // Wraps backward: from page 0 it goes to the last page, count - 1.
        if (index < 0) index = mPager.getAdapter().getCount() - 1;
        mPager.setCurrentItem(index);
    }

    @Override
    protected View.OnClickListener getDiagnosisItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview of the page being left is stopped before the pager moves.
                if (CameraData.getInstance().isPreviewVisible())
                    getCurrentBundle().stopPreview(false);
                DiagnosisBundle bundle = (DiagnosisBundle) v.getTag();
                // Treats the bundle's index as its page position, so getIndex must match its slot
                // in mItems.
                mPager.setCurrentItem(bundle.getIndex());
            }
        };
    }

    @Override
    protected DiagnosisBundle getCurrentBundle() {
        DiagnosisBundle bundle = mItems[mPager.getCurrentItem()];
        return bundle;
    }

	/**
	 * Each page is the bundle's own view, so the object returned for a page is that view and
	 * isViewFromObject is a plain identity check.
	 */
	class DiagnosisAdapter extends MyPagerAdapter {
		@Override
		public int getCount() {
			return mItems.length;
		}
		@Override
		public Object instantiateItem(View collection, int position) {
			View view = mItems[position].getView();
			((ViewGroup) collection).addView(view);
			return view;
		}
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
			// A page leaving the pager also has its bundle paused.
			DiagnosisBundle bundle = mItems[arg1];
			bundle.onPause();
		}
		@Override
		public void finishUpdate(View arg0) {}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View arg0) {}
		@Override
		public boolean isViewFromObject(View o, Object object) {
			return o == ((View)object);
		}
		@Override
	    public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on a data-set change, so
			// all pages are rebuilt.
			return POSITION_NONE;
		}
		@Override
	    public void setPrimaryItem(ViewGroup container, int position, Object object) {}
	}
	
	
}
