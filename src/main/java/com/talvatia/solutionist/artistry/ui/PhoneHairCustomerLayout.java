/*
 * Shows a customer's hair diagnosis history on a phone screen. init wires the sort, info and close
 * buttons and fills the name fields, onClick toggles or hides the customer info panel, and
 * decodeItem fills each history row. getDatabaseList, getItemLayoutId and decodeItem all branch on
 * ConnectActivity.getRunningType, so the list source, row layout and reset bullets follow the same
 * running type. Unlike HairCustomerLayout, density appears as a bullet position rather than as
 * count text. The button clicks reach this class only after init has registered the listeners.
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneHairCustomerLayout extends CustomerLayout {

	public PhoneHairCustomerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhoneHairCustomerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhoneHairCustomerLayout(Context context) {
		super(context);
	}
	
	public void init(JSONObject customerInfo, HashMap<String, String> groupNames) {
		super.init(customerInfo, groupNames);
		
		if(!isInEditMode()) {
			// The sort-date button flips the sort direction before re-sorting, so each tap
			// reverses the list order.
			findViewById(R.id.sortdate).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reverseSortOption();
					doSortList();
				}
			});
			
			// The keys name, first_name and last_name must be present. A missing key throws, and
			// the catch then skips every later step in this block, including wiring both close
			// buttons.
			try {
				findViewById(R.id.btn_user_info).setOnClickListener(this);
				setText(R.id.registcustomer, customerInfo.getString("name"));
				setText(R.id.first_name_view, customerInfo.getString("first_name"));
				setText(R.id.last_name_view, customerInfo.getString("last_name"));
				
				findViewById(R.id.btn_close).setOnClickListener(this);
				// Both close buttons share the id R.id.btn_close, so a single case in onClick
				// handles either one.
				findViewById(R.id.customer_info).findViewById(R.id.btn_close).setOnClickListener(this);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Hides the customer info panel if it is showing and reports whether it did. A second call
	 * straight after returns false, because the panel is then GONE.
	 */
	@Override
	public boolean hasHideCustomerInfo() {
		boolean ret = false;
		View layoutCustomInfo = findViewById(R.id.customer_info);
		if(layoutCustomInfo.getVisibility() == View.VISIBLE) {
			ret = true;
			layoutCustomInfo.setVisibility(View.GONE);
		}
		return ret;
	}
	
	/**
	 * Same source choice as in HairCustomerLayout: types 1 and 2 pick the hair2 and hair3 lists,
	 * other types return null, and an exception returns an empty array.
	 */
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
	 * Every running type other than 1 gets the 203 layout.
	 */
	protected int getItemLayoutId() {
		return (ConnectActivity.getRunningType(getContext()) == 1) ? R.layout.hair_202_customer_diagnosis_item : R.layout.hair_203_customer_diagnosis_item;
	}
	
	public void onClick(View v) {
		View groupView = findViewById(R.id.customer_info);
		switch(v.getId()) {
		case R.id.btn_close:
			groupView.setVisibility(View.GONE);
			break;
		case R.id.btn_user_info:
			// The info button toggles the panel, while close only ever hides it.
			groupView.setVisibility((groupView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
			break;
		default:
			// Any other view id falls through to the parent's onClick.
			super.onClick(v);
			break;
		}
	}

	/**
	 * Roman numerals for classes 1 to 7, indexed by the class minus one.
	 */
	private String[] mSelectedLatinNumber = {"I","II","III","IV","V","VI","VII"};
	/**
	 * Only the two hair loss texts are reset to "-" here, since density is drawn as a bullet. Type
	 * 1 resets the density bullet along with the scalp status, keratin and exposure bullets.
	 */
	protected void decodeItem(View convertView, JSONArray diagList, float height) {
		try {
			setText(convertView, R.id.hair_loss_type, "-");
			setText(convertView, R.id.hair_loss_class, "-");
			
			convertView.findViewById(R.id.hair_pore).findViewById(R.id.bullet).setVisibility(View.GONE);
			convertView.findViewById(R.id.thickness).findViewById(R.id.bullet).setVisibility(View.GONE);
			
			switch (ConnectActivity.getRunningType(getContext())) {
			case 1:
				convertView.findViewById(R.id.scalpstatus).findViewById(R.id.bullet).setVisibility(View.GONE);
				convertView.findViewById(R.id.density).findViewById(R.id.bullet).setVisibility(View.GONE);
				convertView.findViewById(R.id.keratin).findViewById(R.id.bullet).setVisibility(View.GONE);
				convertView.findViewById(R.id.exposure).findViewById(R.id.bullet).setVisibility(View.GONE);
				break;
			case 2:
				convertView.findViewById(R.id.cuticle).findViewById(R.id.bullet).setVisibility(View.GONE);
				break;
			}
			
			// gab stays 0, so every topMargin is height/100 times Result: height 150 and Result 60
			// give 90.
			int gab = 0;
			for(int loop = 0 ; loop < diagList.length(); loop ++) {
				JSONObject diag = diagList.getJSONObject(loop);
				
				Log.v("CCXX", "diag : " + diag.toString(4));
				
				int res = 0;
				
				if(diag.getString("Name").equals("HairLoss")) {
					res = diag.getInt("Result");
					// Result 5002 splits into type 5 (HairTypeWoman) and value 2 for the class
					// lookup.
					int value = res % 1000;
					int type = res / 1000;
					Log.v("MFMF","type : " + type + ", value : " + value);
					setText(convertView, R.id.hair_loss_type, getTypeBySubSelect(type));
					// A converted score outside 1 to 7 throws, and the outer catch drops all later
					// entries.
					setText(convertView, R.id.hair_loss_class, getContext().getString(R.string.Class) + "\n" + mSelectedLatinNumber[HairConverter.getHairLossClassRevertScore(value)-1]);
				} else if(diag.getString("Name").equals("HairPoreStatus")) {
					res = diag.getInt("Result");
					View bullet = convertView.findViewById(R.id.hair_pore).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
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
					// The density bullet is shown for any running type, though only type 1 resets
					// it beforehand.
					View bullet = convertView.findViewById(R.id.density).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)((height/100.f)*res) + gab;	
					bullet.setLayoutParams(params);
				} 
				else if(diag.getString("Name").equals("ScalpStatus")) {
					res = diag.getInt("Result");
					View bullet = convertView.findViewById(R.id.scalpstatus).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)((height/100.f)*res) + gab;	
					bullet.setLayoutParams(params);
				} 
				else if(diag.getString("Name").equals("KeratinOfScalp")) {
					res = diag.getInt("Result");
					View bullet = convertView.findViewById(R.id.keratin).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)((height/100.f)*res) + gab;	
					bullet.setLayoutParams(params);
				} 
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
			// Any failure stops the loop; entries already applied stay visible.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for type digits outside 1 to 5.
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
