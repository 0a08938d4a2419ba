/*
 * Phone variant of the manual term screen with an empty onAddedRunner override.
 */
package com.talvatia.solutionist.artistry.activity.phone;

import com.talvatia.solutionist.artistry.activity.TermManualActivity;

public class PhoneTermManualActivity extends TermManualActivity {

	private static final String TAG = "TEST";
	
	@Override
	protected void onAddedRunner() {
	}
}
