/*
 * Reuses the hair pore diagnosis unchanged except for lens type 202 and LED number 13.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens202;

import android.app.Activity;

import com.talvatia.solutionist.artistry.ui.bundles.HairPoreBundle;

import org.json.JSONObject;

public class HairPore202Bundle extends HairPoreBundle {

	public HairPore202Bundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	public String getLenseType() {
		return "202";
	}

	@Override
	protected int getLED() {
		return 13;
	}
}
