/*
 * Phone customer list. It installs the phone menu with the CRM entry marked only when
 * isSetListener returns true. The results-option button opens the customer layout's action menu
 * while that layout is visible, and the activity's own action menu otherwise.
 */
package com.talvatia.solutionist.artistry.activity.phone;

import android.os.Bundle;
import android.view.View;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.CustomerListActivity;
import com.talvatia.solutionist.artistry.ui.CustomerLayout;
import com.talvatia.solutionist.artistry.utils.Log;

public class PhoneCustomerListActivity extends CustomerListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("REC", "this");
		if (isSetListener()) {
			usePhoneMenu();
			findViewById(R.id.main_menu_crm).setSelected(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void goToMain() {
		// Going to main is done by passing the sliding menu's home entry to the main-menu click
		// handler.
		onMainMenuClick(getSlidingMenu().findViewById(R.id.main_menu_home));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ic_action_results_option:
				CustomerLayout layout = getCustomerLayout();
				if(layout != null && layout.getVisibility() == View.VISIBLE) {
					layout.toggleActionMenu(PhoneCustomerListActivity.this, view);
				} else {
					toggleActionMenu(PhoneCustomerListActivity.this, view);
				}
				break;
			default:
				// Every other click is handled by the base class first, and then the action menu
				// is hidden.
				super.onClick(view);
				hideActionMenu();
				break;
		}
	}
}
