/*
 * Shows a customer's skin diagnosis history by filling in three hooks from CustomerLayout: the
 * rows come from the database for the customer's user_id, each row uses one fixed item layout, and
 * decodeItem fills in a row's views. decodeItem first resets every field to a dash and hides every
 * bullet. It then walks the diagnosis array by each entry's Name, writing numeric results as text
 * and placing bullets vertically in proportion to their result. Once both U and T sebum values
 * have been seen, it classifies the sebum zones.
 */
package com.talvatia.solutionist.artistry.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinCustomerLayout extends CustomerLayout {

	public SkinCustomerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SkinCustomerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinCustomerLayout(Context context) {
		super(context);
	}

	@Override
	protected JSONArray getDatabaseList() {

		JSONArray jSkinDiag = null;

		try {
			// Any failure, including a customer record without user_id, is printed and replaced by
			// an empty array, so callers get an array rather than the exception.
			jSkinDiag = DBHelper.getSkinDiagList(getContext(), getCustomerInfo().getInt("user_id"));
		} catch (Exception e) {
			e.printStackTrace();
			jSkinDiag = new JSONArray();
		}

		return jSkinDiag;
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.skin_customer_diagnosis_item;
	}

	@Override
	protected void decodeItem(View view, JSONArray diags, float currentY) {

		try {			
			int uz = -1;
			int tz = -1;

			// These defaults come first, so any metric missing from diags keeps its dash and its
			// bullet stays hidden.
			setText(view, R.id.hydration, "-");
			setText(view, R.id.elasticity, "-");
			setText(view, R.id.uzone, "-");
			setText(view, R.id.tzone, "-");
			setText(view, R.id.utzone, "-");

			view.findViewById(R.id.pore).findViewById(R.id.bullet).setVisibility(View.GONE);
			view.findViewById(R.id.melanin).findViewById(R.id.bullet).setVisibility(View.GONE);
			view.findViewById(R.id.acne).findViewById(R.id.bullet).setVisibility(View.GONE);
			view.findViewById(R.id.wrinkle).findViewById(R.id.bullet).setVisibility(View.GONE);
			view.findViewById(R.id.sensitivity).findViewById(R.id.bullet).setVisibility(View.GONE);

			// min is added to every bullet margin below; at zero it shifts nothing.
			int min = 0;

			// A JSONException on any entry, such as a missing Name or Result, jumps to the catch
			// at the end. Entries after it are not drawn, while fields set before it keep their
			// values.
			for (int i = 0; i < diags.length(); i++) {
				JSONObject diag = diags.getJSONObject(i);

				int value = -1;

				Log.v("DIAG", "diag.getString(Define.JsonKey.NAME) : " + diag.getString("Name"));

				if(diag.getString("Name").equals("Hydration")) { // 유수분
					value = diag.getInt("Result");
					setText(view, R.id.hydration, value + "");
				} else if(diag.getString("Name").equals("Elasticity")) { // 탄력
					value = diag.getInt("Result");

					int age = getCustomerInfo().getInt("age");

					// The shown elasticity is the result adjusted by the customer's age through
					// getElasticityValue and truncated to int, not the raw Result.
					setText(view, R.id.elasticity, (int) getElasticityValue(value, age) + "");
				} else if ((diag.getString("Name").equals("Sebum_U"))) {
					// The U and T sebum entries are only stored here; they are combined after the
					// if-chain once both are known.
					uz = diag.getInt("Result");
				} else if ((diag.getString("Name").equals("Sebum_T"))) {
					tz = diag.getInt("Result");
				} else if(diag.getString("Name").equals("Pore")) { // 모공

					value = diag.getInt("Result");

					View bullet = view.findViewById(R.id.pore).findViewById(R.id.bullet);

					bullet.setVisibility(View.VISIBLE);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					// Result is taken as a percentage of currentY: with currentY 200 and a result
					// of 40, the bullet sits 80 px below its top.
					params.topMargin = (int) (currentY / 100f * value) + min;

					bullet.setLayoutParams(params);

				} else if(diag.getString("Name").equals("Melanin")) { // 멜라닌
					value = diag.getInt("Result");
					View bullet = view.findViewById(R.id.melanin).findViewById(R.id.bullet);

					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					params.topMargin = (int) (currentY / 100f * value) + min;

					bullet.setLayoutParams(params);
				} else if (diag.getString("Name").equals("Trouble")) {// 트러블
					value = diag.getInt("Result");
					View bullet = view.findViewById(R.id.acne).findViewById(R.id.bullet);

					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					params.topMargin = (int) (currentY / 100f * value) + min;

					bullet.setLayoutParams(params);
				} else if (diag.getString("Name").equals("Wrinkle")) { // 주름
					value = diag.getInt("Result");
					View bullet = view.findViewById(R.id.wrinkle).findViewById(R.id.bullet);

					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					params.topMargin = (int) (currentY / 100f * value) + min;

					bullet.setLayoutParams(params);
				} else if(diag.getString("Name").equals("Sensitivity")) { //민감성
					value = diag.getInt("Result");
					View bullet = view.findViewById(R.id.sensitivity).findViewById(R.id.bullet);

					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					params.topMargin = (int) (currentY / 100f * value) + min;

					bullet.setLayoutParams(params);
				}

				// This runs after every entry, so once both sebum values are positive the zone
				// texts are rewritten on each later iteration. A value of 0, or a missing entry,
				// leaves all three sebum fields at a dash.
				if (uz > 0 && tz > 0) {
					int remained = uz + tz;
					int abs = Math.abs(tz - uz);

					setText(view, R.id.uzone, uz + "");
					setText(view, R.id.tzone, tz + "");

					// remained is the U+T sum and abs is their gap. U 10 and T 15 give 25 and 5,
					// so Dry; U 60 and T 30 give 90 and 30, so Oily. A sum from 31 to 69, or above
					// 200, always gives Combination.
					if (remained <= 30 && remained >= 0) {
						if (abs <= 50)
							setText(view, R.id.utzone, getContext().getString(R.string.Dry));
						else
							setText(view, R.id.utzone, getContext().getString(R.string.Combination));
					} else if (remained >= 70 && remained <= 200) {
						if (abs <= 50)
							setText(view, R.id.utzone, getContext().getString(R.string.Oily));
						else
							setText(view, R.id.utzone, getContext().getString(R.string.Combination));
					} else {
						setText(view, R.id.utzone, getContext().getString(R.string.Combination));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
