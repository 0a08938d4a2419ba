/*
 * Fills a hair-analysis result screen from diagnosis values held in SharedData and from optional
 * user JSON. setUserData stores the user, the diagnosis data and the date. Each time the layout
 * becomes visible it refreshes everything: the hair-loss and density texts, their circular
 * progress views, the user picture, age, gender label and date. On phones the circle and graph
 * sections are inflated separately in init and shown as the two pages of a ViewPager built on
 * first visibility, so their views are looked up through mCircleView or mResultView rather than
 * this layout. Hair-loss results pack a subtype into the thousands digit and a score into the
 * lower three digits.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairResult2Layout extends ResultLayout {

	/**
	 * Null means an unregistered user: gender, age and name then come from SharedData and fixed
	 * strings.
	 */
	private JSONObject mCurrentUser = null;
	private JSONArray mDiagnosisData = null;
	private String mDiagnosisDate = null;

	/**
	 * Inflated only on phones and kept detached until the pager's instantiateItem adds them; both
	 * stay null on tablets and in edit mode.
	 */
	private LinearLayout mResultView = null;
	private LinearLayout mCircleView = null;
	
	private ViewPager mViewPager = null;

	public HairResult2Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HairResult2Layout(Context context) {
		super(context);
		init();
	}
	
	/**
	 * setWillNotDraw(false) lets this layout's own drawing run; ViewGroups skip it by default.
	 */
	private void init() {
		if(!isInEditMode()) {
			if(WakeLockActivity.isPhone(getContext())) {
				mResultView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.hair_result2_graph_layout, null);
				mCircleView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.hair_result2_circle_layout, null);
			}
			setWillNotDraw(false);
		}
	}

	/**
	 * Indexed by hair-loss class minus one, so a class must be between 1 and 7.
	 */
	private String[] mSelectedLatinNumber = { "I", "II", "III", "IV", "V", "VI", "VII" };

	@Override
	public void setUserData(JSONObject currentUser, JSONArray diagnosisData,
			String diagnosisDate) {
		mCurrentUser = currentUser;
		mDiagnosisData = diagnosisData;
		mDiagnosisDate = diagnosisDate;
		
		// An empty date falls back to today as a zero-padded year-month-day string; the month gets
		// +1 because Calendar months start at 0.
		if (TextUtils.isEmpty(mDiagnosisDate)) {
			Calendar cal = Calendar.getInstance();
			mDiagnosisDate = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		}
	}

	@Override
	public ResultView getResultView() {
		// On phones the result view lives in the separately inflated graph page, so it is looked
		// up there rather than in this layout.
		if(WakeLockActivity.isPhone(getContext())) {
			return (ResultView) mResultView.findViewById(R.id.result_view);
		}
		return (ResultView) findViewById(R.id.result_view);
	}

	@Override
	public void showSaveAndCloseBtn() {
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		Log.v("GGG", "visivility : " + visibility);
		// All content is refreshed on every change to VISIBLE; any other visibility value only
		// goes to the superclass.
		if(visibility == View.VISIBLE) {
			boolean isPhone = WakeLockActivity.isPhone(getContext());
			if(isPhone)  {
				// Without the inflated pages, as in edit mode on a phone, nothing is refreshed.
				if(mResultView == null) return;
				ResultView resultView = (ResultView) mResultView.findViewById(R.id.result_view);
				resultView.capture();

				// The pager, its adapter and its listener are built once, and later visibility
				// changes reuse them.
				if(mViewPager == null) {
					mViewPager = (ViewPager)findViewById(R.id.result_view_pager);
					mViewPager.setAdapter(new PagerAdapter() {
						@Override
						public boolean isViewFromObject(View view, Object object) {
							return view == object;
						}
						
						@Override
						public int getCount() {
							return 2;
						}
						
						@Override
						public Object instantiateItem(ViewGroup container, int position) {
							View view;
							if(position == 0) {
								view = mCircleView;
							} else {
								view = mResultView;
							}
							mViewPager.addView(view, position);
							return view;
						}
					});
					
					mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int index) {
							LinearLayout pageControl = (LinearLayout)findViewById(R.id.page_control);
							for(int i=0; i<pageControl.getChildCount(); i++) {
								ImageView img = (ImageView) pageControl.getChildAt(i);
								img.setImageResource(R.drawable.page_cotrol_gray);
							}
							ImageView img = (ImageView) pageControl.getChildAt(index);
							img.setImageResource(R.drawable.page_control_normal);
						}
						
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}
						
						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
				}
			}
			
			getHairLossResultText();
			getHairDensityResultText();
			
			refreshHairLossProgress();
			refreshHairDensityProgress();
			
			ImageView gender_image = (ImageView) findViewById(R.id.result_layout_user_info_picture);
			// Gender codes are strings: "0" means male, and anything else, including the default
			// "1", means female.
			String gender = "1";
			if (mCurrentUser == null) {
				if(SharedData.getInstance().getUserGender().equals("gender_male")) {
					gender = "0";
					gender_image.setImageResource(R.drawable.user_info_male);
				} else {
					gender = "1";
					gender_image.setImageResource(R.drawable.user_info_female);
				}
				
				if(gender.equals("0")) {
					gender_image.setImageResource(R.drawable.user_info_male);
				} else {
					gender_image.setImageResource(R.drawable.user_info_female);
				}
			} else {
				try {
					gender = mCurrentUser.getString("gender");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A nonempty profile_image_path is decoded into the picture. A missing key or any
				// exception while loading falls back to the gender drawable.
				try {
					String profile_img_path = mCurrentUser
							.getString("profile_image_path");
					if (TextUtils.isEmpty(profile_img_path)) {
						if(gender.equals("0")) {
							gender_image.setImageResource(R.drawable.user_info_male);
						} else {
							gender_image.setImageResource(R.drawable.user_info_female);
						}
					} else {
						gender_image.setImageBitmap(Utils.decodeFile(profile_img_path));
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(gender.equals("0")) {
						gender_image.setImageResource(R.drawable.user_info_male);
					} else {
						gender_image.setImageResource(R.drawable.user_info_female);
					}
				}
			}
			
			Log.v("USER", "userGender : " + gender);
			String age = null;
			String name = null;
			if (mCurrentUser == null) {
				age = "" + SharedData.getInstance().getAgeValue();
				// The age number selects a string resource named Age followed by that number; for
				// example, age 30 looks up Age30.
				age = getContext().getString(getResources().getIdentifier(
						"Age" + age, "string", getContext().getPackageName()));
				name = getContext().getString(R.string.UnregisteredUser);
			} else {
				try {
					age = mCurrentUser.getString("age");
					age = getContext().getString(getResources().getIdentifier(
							"Age" + age, "string", getContext().getPackageName()));
					name = mCurrentUser.getString("name");
				} catch (Exception e) {
					e.printStackTrace();
					age = "" + SharedData.getInstance().getAgeValue();
					age = getContext().getString(getResources().getIdentifier(
							"Age" + age, "string", getContext().getPackageName()));
					name = getContext().getString(R.string.UnregisteredUser);
				}
			}
			
			TextView txtAge = (TextView) findViewById(R.id.result_layout_age_info);
			TextView txtGender = (TextView) findViewById(R.id.result_layout_gender_info);
			txtAge.setText(age);
			txtGender.setText( gender.equals("0") ? getContext().getString(R.string.GenderMale) : getContext().getString(R.string.GenderFemale));
			
			TextView txtDiagnosisDate = (TextView) findViewById(R.id.result_layout_date);
			Calendar cal = Calendar.getInstance();
			// Only the text before the first space is shown, so a stored date-time displays as
			// just its date.
			txtDiagnosisDate.setText(mDiagnosisDate.split(" ")[0]);
						
			// On tablets the result view is part of this layout and is redrawn here; on phones it
			// was captured above instead.
			if(!isPhone) {
				View resultView = findViewById(R.id.result_view);
				resultView.invalidate();
			}
		}
	}
	
	private void refreshHairLossProgress() {
		View parentView = this;
		if(WakeLockActivity.isPhone(getContext())) {
			parentView = mCircleView;
		}
		CircleView moisture = (CircleView) parentView.findViewById(R.id.result_progress_hair_loss);
		TextView clazz = (TextView) parentView.findViewById(R.id.result_layout_hair_loss_class);
		
		int hairloss_result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
		// Drops the subtype's thousands digit; for example, 3045 becomes 45.
		hairloss_result %= 1000;
		
		int mainType = HairConverter.getHairLossClassRevertScore(hairloss_result);

		// A class of 0 or less means no result: the circle is left blank and the label reads None.
		if (mainType > 0) {
			moisture.setText(new StringBuilder().append(
					mSelectedLatinNumber[mainType - 1]).append("\n").toString());
			moisture.setProgress(hairloss_result);
			clazz.setText("\n" + getContext().getString(R.string.Class));
		} else {
			moisture.setText("");
			clazz.setText(R.string.None);
		}
		moisture.invalidate();
		Log.v("DEB", "hairloss : " + hairloss_result);
    }
	
	private void refreshHairDensityProgress() {
		View parentView = this;
		if(WakeLockActivity.isPhone(getContext())) {
			parentView = mCircleView;
		}
		CircleView moisture = (CircleView) parentView.findViewById(R.id.result_progress_hair_density);
		int count = SharedData.getInstance().getResultValue("MODE_HAIR_DENSITY");
		double score = (double) SharedData.getInstance().getExternResultValue("MODE_HAIR_DENSITY");
		
		// Progress is shown only when both the extern value and the stored count are positive. It
		// is 101 minus the count, so a count of 30 fills to 71, and a smaller count fills more.
		if(score > 0 && count > 0) {
			moisture.setProgress(101 - count);
		} else {
			moisture.setProgress(0f);
		}
		moisture.invalidate();
    }
	
	private void getHairDensityResultText() {
		View parentView = this;
		if(WakeLockActivity.isPhone(getContext())) {
			parentView = mCircleView;
		}
		TextView hair_density_result = (TextView) parentView.findViewById(R.id.result_progress_hair_density);
		TextView hair_density_result_body = (TextView) parentView.findViewById(R.id.result_hair_density);
		double count = SharedData.getInstance().getExternResultValue("MODE_HAIR_DENSITY");
		int result = SharedData.getInstance().getResultValue("MODE_HAIR_DENSITY");

		Log.v("PK", "count : " + count + ", result : " + result);
		// Shows the extern value rounded to a whole number, followed by a newline; for example,
		// 42.6 shows as 43.
		hair_density_result.setText(String.format("%.0f\n", count));
		// setMode is called on a fresh converter right before each static getLevelFromScore call,
		// here and in the hair-loss text; keep that pairing and order.
		new HairConverter().setMode("MODE_HAIR_DENSITY");
		int level = HairConverter.getLevelFromScore(result);
		String result_body = new ResultStringUtil(getContext()).getResultBodyByLevel("MODE_HAIR_DENSITY", level);
		hair_density_result_body.setText(result_body);
	}
	
	private void getHairLossResultText() {
		View parentView = this;
		if(WakeLockActivity.isPhone(getContext())) {
			parentView = mCircleView;
		}
		TextView hairloss_result = (TextView) parentView.findViewById(R.id.result_hairloss_result_text);
        TextView hairloss_result_body = (TextView) parentView.findViewById(R.id.result_hairloss_status);
		int result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
		result %= 1000;

		Log.v("GGG", "result : " + result);
		// A score of 0 in the lower three digits hides the headline and shows the default body
		// text.
		if(result == 0) {
			hairloss_result.setVisibility(View.GONE);
			hairloss_result_body.setText(R.string.HairLossDefault);
		} else {
			hairloss_result.setVisibility(View.VISIBLE);
			// The full value is read again so the thousands digit is still there for subType; for
			// example, 2037 gives score 37 and subType 2.
			result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
			new HairConverter().setMode("MODE_HAIR_LOSS");
			int level = HairConverter.getLevelFromScore(result % 1000);
			int mainType = HairConverter.getHairLossClassRevertScore(result % 1000);
			int subType = result / 1000;

			Log.v("GGG", "mSelectedMainType : " + mainType + ", mSelectedSubType : " + subType + ", result : " + result + ", level : " + level);
			if (result != 0) {
				ResultStringUtil rsu = new ResultStringUtil(getContext());

				// The class description comes from the string resource named Class, then the class
				// number, then Desc; for example, class 3 reads Class3Desc.
				String className = getContext().getString(getContext().getResources().getIdentifier(
						"Class" + mainType + "Desc", "string",
						getContext().getPackageName()));
				String status = "";
				// The status reads "type | Class N (description)", and subtype 5 uses the woman
				// pattern name.
				if(subType == 5) {
					status = getContext().getString(R.string.HairTypeWoman);
				} else {
					status = getTypeBySubSelect(subType);
				}
				status += " | ";
				status += (getContext().getString(R.string.Class));
				status += " ";
				status += (mSelectedLatinNumber[mainType - 1]);
				status += " " + "(" + className + ")";
				
				// On tablets the status gets a leading colon separator.
				if(WakeLockActivity.isPhone(getContext())) {
					hairloss_result.setText(status);
				} else {
					hairloss_result.setText(" : " + status);
				}
				hairloss_result_body.setText(rsu.getResultBodyByLevel(
						"MODE_HAIR_LOSS", level));
			}
		}
		
	}
	
	/**
	 * Maps the thousands digit of the hair-loss result to a pattern name: 1 M, 2 O, 3 U, 4 complex
	 * and 5 woman; any other value returns null.
	 */
	private String getTypeBySubSelect(int resultIndex) {
		String status = null;
		switch(resultIndex) {
		case 1:
			status = getContext().getString(R.string.HairTypeM);
			break;
		case 2:
			status = getContext().getString(R.string.HairTypeO);
			break;
		case 3:
			status = getContext().getString(R.string.HairTypeU);
			break;
		case 4:
			status = getContext().getString(R.string.HairTypeComplex);
			break;
		case 5:
			status = getContext().getString(R.string.HairTypeWoman);
			break;
		}
		return status;
	}
	
	@Override
	public String getCurrentDate() {
		return mDiagnosisDate;
	}
}
