/*
 * Hair compare screen base. After the parent view setup it applies the customer gender and hides
 * the average progress and dot views. It also turns the stored score into a level, giving level 0
 * when there is no positive score.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.view.View;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;

import org.json.JSONObject;

public abstract class HairCompareBundle extends CompareOneBundle {

	public HairCompareBundle( Activity activity, JSONObject customerInfo) {
		super( activity, customerInfo);
	}
	

	@Override
	protected void initView(View parent) {
		super.initView(parent);
		refreshGender();
		View ave = getView().findViewById(R.id.progress_ave);
		if( ave != null ) ave.setVisibility(View.GONE);
		View average_dot_layout = getView().findViewById(R.id.average_dot_layout);
		if( average_dot_layout != null ) average_dot_layout.setVisibility(View.GONE);
		
	}

	@Override
	public int getCurrentModeLevel() {
		HairConverter converter = new HairConverter();
		converter.setMode(getMode());
		int value = getResultValue();
		// For example, a score of 0 gives level 0 without calling HairConverter.
		return value > 0 ? HairConverter.getLevelFromScore(value) : 0;
	}
}
