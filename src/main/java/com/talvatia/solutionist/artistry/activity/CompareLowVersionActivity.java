/*
 * Shows one CompareBundle view at a time inside the contents container instead of using a pager.
 * Selecting a label adds its bundle's view, pauses and resumes the bundle, and plays an enter
 * animation whose direction depends on whether the new index is lower than the previous one.
 * Clearing a label pauses its bundle and removes its view. mCurrentLayout tracks the selected
 * label, and key presses step from it to the next or previous label, wrapping at the ends.
 */
package com.talvatia.solutionist.artistry.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.bundles.CompareBundle;
import com.talvatia.solutionist.artistry.utils.Log;

public class CompareLowVersionActivity extends CompareActivity {
	private View mCurrentLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.diagnosis_compare_low_versionactivity);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int clearSelection() {
		int ret = -1;
		for (int loop = 0; loop < mItems.length; loop++) {
			LinearLayout layout = mItems[loop].getDiagnosisLabel();
			if ( setSelection(layout, false, false) ) ret = loop;
		}

		return ret;
	}
	
	@Override
	protected boolean setSelection(View layout, boolean b, Boolean up) {
		// mCurrentLayout changes only on selection, so clearSelection leaves it pointing at the
		// previous label, which the key handlers rely on.
		if ( b ) mCurrentLayout = layout;
		CompareBundle tag = (CompareBundle) layout.getTag();
		View selection = layout.findViewById( R.id.selection );
		TextView tv = (TextView) layout.findViewById( R.id.name );
		
		boolean ret = false;
		if ( selection.getVisibility() == View.VISIBLE ) {
			ret = true;
		}
		selection.setVisibility( b ? View.VISIBLE : View.INVISIBLE );
		int selectionColor = 0;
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
		
		ViewGroup parent = (ViewGroup) findViewById( R.id.contents );
		if ( b ) {
			// With no direction, no animation is set, and onAnimationEnd is called right after
			// startAnim instead.
			if ( up == null ) {
				tag.setAnimation(0);
			}
			else {
				tag.setAnimation( up ? R.anim.topdownin : R.anim.downtopin);
			}
				
			parent.addView(tag.getView());
			// Pausing before resuming runs both callbacks even if the bundle was already active.
			tag.onPause();
			tag.onResume();
			tag.startAnim();
			if ( up == null ) {
				Log.v("PR", "call onAnimationEnd, 2");
				tag.onAnimationEnd();
			}
		}
		else {
			for ( int loop = 0; loop < parent.getChildCount(); loop++ ) {
				if ( parent.getChildAt(loop) == tag.getView() ) {
					tag.onPause();
					parent.removeView(tag.getView());
				}
			}
		}
		return ret;
	}
	
	@Override
	protected void setSelectionDirect(int index) {
		int prevIndex = clearSelection();
		CompareBundle clickItem = mItems[index];

		if ( prevIndex >= 0 ) {
			// A lower index than the previous selection enters with topdownin, e.g. going from 3
			// to 1; a higher one uses downtopin.
			setSelection(clickItem.getDiagnosisLabel(), true, clickItem.getIndex() < prevIndex);	
		}
		else {
			setSelection(clickItem.getDiagnosisLabel(), true, null);
		}
	}

	@Override
	protected void onKeyDown() {
		clearSelection();
		for (int loop = 0; loop < mItems.length; loop++) {
			CompareBundle clickItem = mItems[loop];
			LinearLayout label = clickItem.getDiagnosisLabel();
			if ( label == mCurrentLayout ) {
				// The next label enters with downtopin, and the last label wraps to the first.
				if ( loop == mItems.length -1 ) {
					setSelection(mItems[0].getDiagnosisLabel(), true, false);
				}
				else {
					setSelection(mItems[loop+1].getDiagnosisLabel(), true, false);
				}
				break;
			}
		}
	}
	
	@Override
	protected void onKeyUp() {
		clearSelection();
		for (int loop = 0; loop < mItems.length; loop++) {
			CompareBundle clickItem = mItems[loop];
			LinearLayout label = clickItem.getDiagnosisLabel();
			if ( label == mCurrentLayout ) {
				// The previous label enters with topdownin, and the first label wraps to the last.
				if ( loop == 0 ) {
					setSelection(mItems[mItems.length-1].getDiagnosisLabel(), true, true);
				}
				else {
					setSelection(mItems[loop-1].getDiagnosisLabel(), true, true);
				}
				break;
			}
		}
	}

	@Override
	protected void initSubViews() {
	}

	@Override
	protected CompareBundle getCurrentBundle() {
		// Relies on a label having been selected at least once, since mCurrentLayout starts out
		// null.
		CompareBundle ret = (CompareBundle) mCurrentLayout.getTag();
		return ret;
		
	}
	
	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraData.getInstance().isPreviewVisible();
				int prevIndex = clearSelection();
				CompareBundle clickItem = (CompareBundle) v.getTag();
				if ( prevIndex >= 0 ) {
					setSelection(v, true, clickItem.getIndex() < prevIndex);	
				}
				else {
					setSelection(v, true, null);
				}
			}
		};
	}
}
