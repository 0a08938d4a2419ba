/*
 * Tablet settings screen that keeps the inherited settings behaviour and marks the main-menu
 * settings entry as selected once the screen is created.
 */
package com.talvatia.solutionist.artistry.activity.tablet;

import android.os.Bundle;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.SettingActivity;

public class TabletSettingActivity extends SettingActivity {
	private static final String TAG = "TEST";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.main_menu_settings).setSelected(true);
	}
	
}
