/*
 * Shows the hair loss diagnosis result screen. setUserData stores the user record, the diagnosis
 * array and the date, using today's date when the given one is empty. Each switch to VISIBLE then
 * fills the class ring, the result text, the picture, age, gender and date. On phones the ring
 * page and the graph page are inflated separately and shown as two ViewPager pages with a dot
 * indicator; on tablets every view is found in this layout itself. The hair loss value is read
 * from SharedData, where value mod 1000 is the score and value / 1000 is the sub type.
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

public class HairResult3Layout extends ResultLayout
{
	
	/**
	 * User record from setUserData; when null, gender and age come from SharedData instead.
	 */
	private JSONObject mCurrentUser = null;
	private JSONArray mDiagnosisData = null;
	private String mDiagnosisDate = null;

	/**
	 * Phone-only graph page and ring page, inflated with no parent in init and attached by the
	 * pager adapter; both stay null on tablets and in edit mode.
	 */
	private LinearLayout mResultView = null;
	private LinearLayout mCircleView = null;
	private ViewPager mViewPager = null;
	/**
	 * Roman numerals indexed by hair loss class minus one, so only classes 1 to 7 have a label.
	 */
	private String[] mSelectedLatinNumber = {"I", "II", "III", "IV", "V", "VI", "VII"};
	
	public HairResult3Layout(Context context)
	{
		super(context);
		init();
	}
	
	public HairResult3Layout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		// Edit-mode previews return here, so they never get the phone pages.
		if (isInEditMode())
			return;
		
		if(WakeLockActivity.isPhone(getContext()))
		{
			mResultView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hair_result3_graph_layout, null);
			mCircleView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hair_result3_circle_layout, null);
			
			Log.v("H3", "mResultView : " + mResultView);
		}
		
		// Clears the skip-drawing flag so that onDraw is called for this ViewGroup.
		setWillNotDraw(false);
	}
	
	@Override
	public void setUserData(JSONObject currentUser, JSONArray diagnosisData, String diagnosisDate)
	{
		mCurrentUser = currentUser;
		mDiagnosisData = diagnosisData;
		mDiagnosisDate = diagnosisDate;
		
		// A null or empty date is replaced with the current date, zero-padded as year-month-day.
		if (TextUtils.isEmpty(mDiagnosisDate))
		{
			Calendar cal = java.util.Calendar.getInstance();
			// Calendar months count from zero, hence the + 1.
			mDiagnosisDate = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH));
		}
	}
	
	@Override
	public ResultView getResultView()
	{
		// Phones look for the graph inside the separately inflated graph page, tablets inside this
		// layout.
		ResultView scrollview = WakeLockActivity.isPhone(getContext()) ? (ResultView) mResultView.findViewById(R.id.result_view) : (ResultView)findViewById(R.id.result_view);
		return scrollview;
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		Log.v("GGG", "visivility : " + visibility);
		// Everything below reruns on every switch to VISIBLE, after the superclass has applied the
		// visibility.
		if (visibility == View.VISIBLE)
		{
			boolean isPhone = WakeLockActivity.isPhone(getContext());
			if (isPhone)
			{
				// On a phone, mResultView is null only when init skipped inflation in edit mode.
				if(mResultView == null)
					return;
				
				((ResultView)mResultView.findViewById(R.id.result_view)).capture();
				
				// The adapter and page listener are created once, the first time the layout
				// becomes visible on a phone.
				if (mViewPager == null)
				{
					mViewPager = (ViewPager)findViewById(R.id.result_view_pager);
					mViewPager.setAdapter(new PagerAdapter()
					{
						@Override
						public boolean isViewFromObject(View arg0, Object arg1)
						{
							return arg0 == arg1;
						}
						
						@Override
						public int getCount()
						{
							// Page 0 is the ring view and page 1 the graph view.
							return 2;
						}
						
						@Override
						public Object instantiateItem(ViewGroup container, int position)
						{
							View view = position == 0 ? mCircleView : mResultView;
							// Adds the page at its own index so child order follows page order;
							// isViewFromObject then matches by identity.
							mViewPager.addView(view, position);
							
							return view;
						}
					});
					
					mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
					{
						@Override
						public void onPageSelected(int arg0)
						{
							// Greys every dot, then highlights the selected page's dot, so
							// page_control needs at least two image children.
							LinearLayout parent = (LinearLayout)findViewById(R.id.page_control);
							for (int loop = 0;loop < parent.getChildCount();loop++)
							{
								((ImageView)parent.getChildAt(loop)).setImageResource(R.drawable.page_cotrol_gray);
							}
							
							((ImageView)parent.getChildAt(arg0)).setImageResource(R.drawable.page_control_normal);
						}
						
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2)
						{
						}
						
						@Override
						public void onPageScrollStateChanged(int arg0)
						{
						}
					});
				}
			}
			
			getHydrationElasticityResultText();
			refreshHairLossProgress();
			
			ImageView gender = (ImageView)findViewById(R.id.result_layout_user_info_picture);
			// Gender code "0" means male and any other value female; the default is female.
			String userGender = "1";
			if (mCurrentUser == null)
			{
				if (SharedData.getInstance().getUserGender().equals("gender_male"))
				{
					userGender = "0";
					gender.setImageResource(R.drawable.user_info_male);
				}
				else
				{
					userGender = "1";
					gender.setImageResource(R.drawable.user_info_female);
				}

				if (userGender.equals("0"))
					gender.setImageResource(R.drawable.user_info_male);
				else
					gender.setImageResource(R.drawable.user_info_female);
			}
			else
			{
				// A missing gender key keeps the default "1".
				try { userGender = mCurrentUser.getString("gender"); }
				catch (Exception e) { e.printStackTrace(); }
				
				try
				{
					// A non-empty profile image path is shown instead of the gender icon; an empty
					// path, a missing key or any exception falls back to the icon.
					final String file = mCurrentUser.getString("profile_image_path");
					if (TextUtils.isEmpty(file))
					{
						if (userGender.equals("0"))
							gender.setImageResource(R.drawable.user_info_male);
						else
							gender.setImageResource(R.drawable.user_info_female);
					}
					else
					{
						gender.setImageBitmap(Utils.decodeFile(file));
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					if (userGender.equals("0"))
						gender.setImageResource(R.drawable.user_info_male);
					else
						gender.setImageResource(R.drawable.user_info_female);
				}
			}
			
	
			Log.v("USER", "userGender : " + userGender);
			
			String age;
			if (mCurrentUser == null)
			{
				age = "" + SharedData.getInstance().getAgeValue();
				// The age text is a string resource named "Age" plus the stored age value,
				// resolved by name at run time.
				age = getContext().getString(getResources().getIdentifier("Age" + age, "string", getContext().getPackageName()));
				String userName = getContext().getString(R.string.UnregisteredUser);
			}
			else
			{
				try
				{
					age = "" + mCurrentUser.getString("age");
					age = getContext().getString(getResources().getIdentifier("Age" + age, "string", getContext().getPackageName()));
					String userName = mCurrentUser.getString("name");
				}
				catch (Exception e)
				{
					// Any failure reading the user's age falls back to the age in SharedData.
					e.printStackTrace();
					age = "" + SharedData.getInstance().getAgeValue();
					age = getContext().getString(getResources().getIdentifier("Age" + age, "string", getContext().getPackageName()));
					
					String userName = getContext().getString(R.string.UnregisteredUser);
				}
			}
			
			TextView ageInfo = (TextView)findViewById(R.id.result_layout_age_info);
			TextView genderInfo = (TextView)findViewById(R.id.result_layout_gender_info);
			ageInfo.setText(age);
			genderInfo.setText(userGender.equals("0") ? getContext().getString(R.string.GenderMale) : getContext().getString(R.string.GenderFemale));
			TextView date = (TextView)findViewById(R.id.result_layout_date);
			Calendar cal = java.util.Calendar.getInstance();
			// Keeps only the text before the first space, so a date-time value shows just its
			// date.
			date.setText(mDiagnosisDate.split(" ")[0]);
			
			if (!isPhone)
			{
				// On tablets the graph lives in this layout and is redrawn here.
				findViewById(R.id.result_view).invalidate();
			}
		}
	}
	
	/**
	 * Fills the hair loss ring from the stored value mod 1000 and its class from HairConverter. A
	 * stored 2045 gives score 45 as the progress, and a class of 3 would show "III" with the Class
	 * label. A class of 0 or less clears the ring and shows the None label.
	 */
	private void refreshHairLossProgress()
	{
		View parent = WakeLockActivity.isPhone(getContext()) ? mCircleView : HairResult3Layout.this;
		
		CircleView moisture = (CircleView)parent.findViewById(R.id.result_progress_hair_loss);
		TextView classView = (TextView)parent.findViewById(R.id.result_layout_hair_loss_class);
		int hairloss = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
		hairloss = hairloss % 1000;
		
		int main = HairConverter.getHairLossClassRevertScore(hairloss);
		
		if (main > 0)
		{
			moisture.setText(mSelectedLatinNumber[main - 1] + "\n");
			moisture.setProgress(hairloss);
			classView.setText("\n" + getContext().getString(R.string.Class));
		}
		else
		{
			moisture.setProgress(0f);
			moisture.setText("");
			classView.setText(R.string.None);
		}
		
		moisture.invalidate();
		Log.v("DEB", "hairloss : " + hairloss);
	}
	
	/**
	 * Fills the hair loss heading and body text in the ring page on phones, or in this layout on
	 * tablets. A score of 0 hides the heading and shows the default body. Otherwise the heading
	 * reads "type | Class numeral (class description)", and the body comes from ResultStringUtil
	 * by level.
	 */
	private void getHydrationElasticityResultText()
	{
		View parent = WakeLockActivity.isPhone(getContext()) ? mCircleView : HairResult3Layout.this;
		TextView hairlossResult = (TextView)parent.findViewById(R.id.result_hairloss_result_text);
		TextView hairlossResultBody = (TextView)parent.findViewById(R.id.result_moisture_elasticy_result_text);
		int result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
		result = result % 1000;
		Log.v("GGG", "result : " + result);
		if (result == 0)
		{
			hairlossResult.setVisibility(View.GONE);
			hairlossResultBody.setText(R.string.HairLossDefault);
		}
		else
		{
			hairlossResult.setVisibility(View.VISIBLE);
			
			result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
			HairConverter converter = new HairConverter();
			converter.setMode("MODE_HAIR_LOSS");
			int level = converter.getLevelFromScore(result % 1000);
			
			int mSelectedMainType = converter.getHairLossClassRevertScore(result % 1000);
			// For a stored 3045: the score is 45 for the level and class, and the sub type is 3.
			int mSelectedSubType = result / 1000;
			
			Log.v("GGG", "mSelectedMainType : " + mSelectedMainType + ", mSelectedSubType : " + mSelectedSubType + ", result : " + result + ", level : " + level);
			if (result != 0)
			{
				ResultStringUtil rsu = new ResultStringUtil(getContext());
				// The class description resource is looked up by the name "Class" + class +
				// "Desc".
				String type = getContext().getString(getContext().getResources().getIdentifier("Class" + mSelectedMainType + "Desc", "string", getContext().getPackageName()));
				
				String text;
				if (mSelectedSubType == 5)
					text = getContext().getString(R.string.HairTypeWoman);
				else
					text = getTypeBySubSelect(mSelectedSubType);
				
				text += " | ";
				text += getContext().getString(R.string.Class) + " " + mSelectedLatinNumber[mSelectedMainType - 1] + " " + "(" + type + ")";
				if (WakeLockActivity.isPhone(getContext()))
					hairlossResult.setText(text);
				else
					hairlossResult.setText(" : " + text);
				
				hairlossResultBody.setText(rsu.getResultBodyByLevel("MODE_HAIR_LOSS", level));
			}
		}
	}
	
	/**
	 * Maps sub types 1 to 5 to their hair type labels and returns null for any other value.
	 */
	private String getTypeBySubSelect(int mSelectedSubType)
	{
		String type = null;
		
		switch(mSelectedSubType)
		{
			case 1:
				type = getContext().getString(R.string.HairTypeM);
				break;
				
			case 2:
				type = getContext().getString(R.string.HairTypeO);
				break;
				
			case 3:
				type = getContext().getString(R.string.HairTypeU);
				break;
				
			case 4:
				type = getContext().getString(R.string.HairTypeComplex);
				break;
			
			case 5:
				type = getContext().getString(R.string.HairTypeWoman);
				break;
		}
		
		return type;
	}
	
	/**
	 * Picks a text by hair loss score band: 0 or less gives the default, below 40 the first, below
	 * 60 the second, and anything else the third; 45 falls in the second.
	 */
	private String getHydrationDescriptionResultText()
	{
		String str;
		int hairloss = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
		hairloss = hairloss % 1000;
		if (hairloss <= 0)
			str = getContext().getString(R.string.ResultMoistureDefault);
		else if (hairloss < 40)
			str = getContext().getString(R.string.HydrationResult1);
		else if (hairloss < 60)
			str = getContext().getString(R.string.HydrationResult2);
		else
			str = getContext().getString(R.string.HydrationResult3);
		
		return str;
	}
	
	@Override
	public String getCurrentDate()
	{
		// Null until setUserData is called; afterwards it is the given date, or today's date if
		// the given one was empty.
		return mDiagnosisDate;
	}

	@Override
	public void showSaveAndCloseBtn()
	{
	}

}
