/*
 * Fills one row of a customer's hair diagnosis history. getDatabaseList loads the customer's
 * diagnosis list from DBHelper, getItemLayoutId picks the row layout, and decodeItem writes each
 * entry of that list into the row. All three branch on ConnectActivity.getRunningType, so the list
 * source, the layout and the set of reset bullets follow the same running type. Scalar results
 * become vertical bullet positions scaled by the row height, while hair loss and density results
 * become text.
 */
package com.talvatia.solutionist.artistry.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairCustomerLayout extends SkinCustomerLayout {

	public HairCustomerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HairCustomerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HairCustomerLayout(Context context) {
		super(context);
	}
	
	/**
	 * Roman numerals for hair loss classes 1 to 7; decodeItem indexes this array with the class
	 * minus one, so index 0 is class I.
	 */
	private String[] mSelectedLatinNumber = {"I","II","III","IV","V","VI","VII"};
	
	/**
	 * Type 1 reads getHair2DiagList and type 2 reads getHair3DiagList, both keyed by user_id. Any
	 * other running type returns null, and a missing user_id or any other exception yields an
	 * empty array instead.
	 */
	@Override
	protected JSONArray getDatabaseList() {
		JSONArray data = null;
		try {
			switch(ConnectActivity.getRunningType(getContext())) {
			case 1:
				data = DBHelper.getHair2DiagList(getContext(), getCustomerInfo().getInt("user_id"));
				break;
			case 2:
				data = DBHelper.getHair3DiagList(getContext(), getCustomerInfo().getInt("user_id"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = new JSONArray();
		}
		return data;
	}
	
	/**
	 * Unlike getDatabaseList, only type 1 is tested here, so every other running type gets the 203
	 * item layout, not just type 2.
	 */
	@Override
	protected int getItemLayoutId() {
		int runningType = ConnectActivity.getRunningType(getContext());
		Log.v("RR","runningType : " + runningType);
		return (runningType == 1) ? R.layout.hair_202_customer_diagnosis_item : R.layout.hair_203_customer_diagnosis_item;
	}

	/**
	 * Resets the row first so that any metric missing from diagList shows "-" or no bullet instead
	 * of what the view already held. It then walks every entry and dispatches on its Name; entries
	 * with other names are ignored.
	 */
	@Override
	protected void decodeItem(View convertView, JSONArray diagList, float height) {
		
		try {
			setText(convertView, R.id.hair_loss_type, "-");
			setText(convertView, R.id.hair_loss_class, "-");
			setText(convertView, R.id.density, "-");
			
			convertView.findViewById(R.id.hair_pore).findViewById(R.id.bullet).setVisibility(View.GONE);
			convertView.findViewById(R.id.thickness).findViewById(R.id.bullet).setVisibility(View.GONE);
			
			// Type 1 also resets the scalp status, keratin and exposure bullets, and type 2 resets
			// the cuticle bullet; pore and thickness are reset for both types.
			switch (ConnectActivity.getRunningType(getContext())) {
			case 1:
				convertView.findViewById(R.id.scalpstatus).findViewById(R.id.bullet).setVisibility(View.GONE);
				convertView.findViewById(R.id.keratin).findViewById(R.id.bullet).setVisibility(View.GONE);
				convertView.findViewById(R.id.exposure).findViewById(R.id.bullet).setVisibility(View.GONE);
				break;
			case 2:
				convertView.findViewById(R.id.cuticle).findViewById(R.id.bullet).setVisibility(View.GONE);
				break;
			}
			
			// gab is added to every bullet's top margin but stays 0, so each margin is simply
			// height/100 times Result.
			int gab = 0;
			for(int loop = 0 ; loop < diagList.length(); loop ++) {
				JSONObject diag = diagList.getJSONObject(loop);
				
				Log.v("CCXX", "diag : " + diag.toString(4));
				
				int res = 0;
				
				if(diag.getString("Name").equals("HairLoss")) {
					res = diag.getInt("Result");
					// Result packs the loss type in the thousands and the class score below them:
					// 3004 gives type 3 (HairTypeU) and value 4.
					int value = res % 1000;
					int type = res / 1000;
					Log.v("MFMF","type : " + type + ", value : " + value);
					setText(convertView, R.id.hair_loss_type, getTypeBySubSelect(type));
					// The converted class score must lie in 1 to 7. Any other score throws an
					// index exception, and the outer catch then skips all remaining entries.
					setText(convertView, R.id.hair_loss_class, getContext().getString(R.string.Class) + "\n" + mSelectedLatinNumber[HairConverter.getHairLossClassRevertScore(value)-1]);
				} else if(diag.getString("Name").equals("HairPoreStatus")) {
					res = diag.getInt("Result");
					View bullet = convertView.findViewById(R.id.hair_pore).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					// Result is read as a percentage of the row height: with height 200 and Result
					// 35, the top margin is 70.
					params.topMargin = (int)((height/100.f)*res) + gab;
					bullet.setLayoutParams(params);
				} else if(diag.getString("Name").equals("HairThickness")) {
					res = diag.getInt("Result");
					View bullet = convertView.findViewById(R.id.thickness).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)((height/100.f)*res) + gab;	
					bullet.setLayoutParams(params);
				} else if(diag.getString("Name").equals("Cuticle")) {
					res = diag.getInt("Result");
					View bullet = convertView.findViewById(R.id.cuticle).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)((height/100.f)*res) + gab;	
					bullet.setLayoutParams(params);
				} else if(diag.getString("Name").equals("HairDensity")) {
					res = diag.getInt("Result");
					// 노출모근수 (ExValue)
					double exValue = 0;
					if(diag.has("ExValue"))
						exValue = diag.getDouble("ExValue");
					Log.v("HD", "res : " + res + ", count : " + exValue);
					// A Result of 0 or below keeps the "-" placeholder, and exactly 100 shows a
					// count of 0. Other positive Results show ExValue rounded to a whole number,
					// so 42.6 prints as 43; 0 is used when ExValue is absent.
					if(res > 0) {
						if(res == 100) {
							setText(convertView, R.id.density, "0\n" + getContext().getString(R.string.DensityUnit));
						} else {
							setText(convertView, R.id.density, String.format("%.0f\n%s", exValue, getContext().getString(R.string.DensityUnit)));
						}
					}
				} 
				// 두피상태(Scalp Status)
				else if(diag.getString("Name").equals("ScalpStatus")) {
					res = diag.getInt("Result");
					View bullet = convertView.findViewById(R.id.scalpstatus).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)((height/100.f)*res) + gab;	
					bullet.setLayoutParams(params);
				} 
				// 모간각화도(Keratin of Scalp)
				else if(diag.getString("Name").equals("KeratinOfScalp")) {
					res = diag.getInt("Result");
					View bullet = convertView.findViewById(R.id.keratin).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)((height/100.f)*res) + gab;	
					bullet.setLayoutParams(params);
				} 
				// 노출모근수(Exposure of Scalp)
				else if(diag.getString("Name").equals("ExposureOfScalp")) {
					res = diag.getInt("Result");
					View bullet = convertView.findViewById(R.id.exposure).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)((height/100.f)*res) + gab;	
					bullet.setLayoutParams(params);
				} 
			}
			
		} catch(Exception e) {
			// Any JSON or view error ends the loop, so entries after the failing one are not
			// applied, while earlier ones stay on screen.
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the type digit taken from a HairLoss Result to its label string; values outside 1 to 5
	 * return null.
	 */
	private String getTypeBySubSelect(int mSelectedSubType) {
		String ret = null;
		switch(mSelectedSubType) {
		case 1: 
			ret = getContext().getString(R.string.HairTypeM); 
			break;
		case 2: 
			ret = getContext().getString(R.string.HairTypeO); 
			break;
		case 3: 
			ret = getContext().getString(R.string.HairTypeU); 
			break;
		case 4: 
			ret = getContext().getString(R.string.HairTypeComplex); 
			break;
		case 5: 
			ret = getContext().getString(R.string.HairTypeWoman); 
			break;
		}

		return ret;
	}
}
