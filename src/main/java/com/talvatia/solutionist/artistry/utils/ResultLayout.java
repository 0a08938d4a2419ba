/*
 * Abstract LinearLayout for a result screen: subclasses expose their ResultView, take the user
 * JSON, result array and date-time text through setUserData, report the current date, and show
 * save and close buttons.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ResultLayout extends LinearLayout {

	public ResultLayout(Context context) {
		super(context);
	}
	
	public ResultLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public abstract ResultView getResultView();
	
	public abstract void	setUserData(JSONObject userInfo, JSONArray result, String datetime);
	
	public abstract String	getCurrentDate();
	
	public abstract void	showSaveAndCloseBtn();
}
