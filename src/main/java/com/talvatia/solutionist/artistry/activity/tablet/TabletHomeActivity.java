/*
 * Tablet home screen that keeps all inherited home behaviour and only supplies the home_activity
 * layout through getLayout.
 */
package com.talvatia.solutionist.artistry.activity.tablet;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.HomeActivity;

public class TabletHomeActivity extends HomeActivity {
	private static final String TAG = "TEST";
	
	protected int getLayout(){
		return R.layout.home_activity;
	}
}
