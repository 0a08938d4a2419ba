/*
 * Shows a skin diagnosis result screen: acne, T-zone and U-zone sebum, and sensitivity scores,
 * plus the user's photo, age, gender and the diagnosis date. All scores are read from the
 * SharedData singleton each time the view becomes visible. The user record and date come from
 * setUserData, which should run before that. On phones the results sit in two separately inflated
 * layouts, a circle page and a graph page, shown through a two-page ViewPager built on first
 * display. On other devices the same view ids are looked up in this layout's own tree. Every
 * refresh helper picks its parent view by the same phone check.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinResultLayout extends ResultLayout {

    private static final String TAG = SkinResultLayout.class.getSimpleName();

    /**
     * Set only by setUserData; when null the user is treated as unregistered and gender and age
     * come from SharedData instead.
     */
    private JSONObject mCurrentUser = null;
    private JSONArray mDiagnosisData = null;
    private String mDiagnosisDate = null;

    /**
     * Phone-only pages, inflated with no parent and attached only when the pager instantiates
     * them; both stay null on other devices.
     */
    private LinearLayout mResultView = null;
    private LinearLayout mCircleView = null;

    /**
     * Created lazily on the first VISIBLE call on a phone, so the adapter and page listener are
     * installed only once.
     */
    private ViewPager mViewPager = null;

    public SkinResultLayout(Context context) {
        super(context);
        init();
    }   

    public SkinResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns early in the layout editor so no inflation or device check runs in previews.
     * setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw.
     */
    private void init() {
        Log.v("RRR", "call init");

        if(isInEditMode())
            return;

        if(WakeLockActivity.isPhone(getContext())){
            mResultView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.skin_result_graph_layout, null);
            mCircleView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.skin_result_circle_layout, null);
        }

        setWillNotDraw(false);
    }

    @Override
    public void setUserData(JSONObject currentUser, JSONArray diagnosisData, String diagnosisDate) {
        mCurrentUser = currentUser;
        mDiagnosisData = diagnosisData;
        mDiagnosisDate = diagnosisDate;

        if(TextUtils.isEmpty(mDiagnosisDate)) {
            Calendar cal = Calendar.getInstance();

            mDiagnosisDate = String.format("%04d-%02d-%02d",
                                      cal.get(Calendar.YEAR),
                                      cal.get(Calendar.MONTH) + 1,
                                      cal.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public ResultView getResultView(){
        // On phones the result view is searched in the detached graph page, which this layout's
        // own tree does not contain. Elsewhere it is searched in this layout itself.
        return WakeLockActivity.isPhone(getContext())
            ?  (ResultView) mResultView.findViewById(R.id.result_view)
            : (ResultView) findViewById(R.id.result_view);
    }

    @Override
    public void setVisibility(int visibility) {
        // Runs the base visibility change first; every refresh below happens only for VISIBLE, so
        // hiding the view does no work.
        super.setVisibility(visibility);

        if(visibility == View.VISIBLE) {

            boolean isPhone = WakeLockActivity.isPhone(getContext());

            if(isPhone){

                // Without the inflated graph page there is nothing to show on a phone, so the
                // whole refresh, including the texts below, is skipped. Otherwise the graph's
                // ResultView is captured before the pager is set up.
                if(mResultView == null)
                    return;

                ((ResultView) mResultView.findViewById(R.id.result_view)).capture();      

                // The pager, its adapter and its listener are built once and reused on later
                // displays.
                if(mViewPager == null){
                    mViewPager = (ViewPager)findViewById(R.id.result_view_pager);

                    // Two pages: position 0 is the circle layout and position 1 is the graph
                    // layout. Each page's key object is the view itself, so isViewFromObject
                    // compares identity.
                    mViewPager.setAdapter(new PagerAdapter() {

                        @Override
                        public boolean isViewFromObject(View arg0, Object arg1) {
                            return arg0 == arg1;
                        }

                        @Override
                        public int getCount() {
                            return 2;
                        }

                        @Override
                        public Object instantiateItem(ViewGroup container, int position) {
                            View view = null;

                            if(position == 0)
                                view = mCircleView;
                            else
                                view = mResultView;

                            // The page view is added straight into the pager at its position
                            // index, and that same view is returned as the key.
                            mViewPager.addView(view, position);

                            return view;
                        }
                    });

                    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int pageNumber) {
                            // page_control holds one ImageView indicator per page. All indicators
                            // are reset to page_control_skin, then the selected one gets
                            // page_control_normal. For example, pageNumber 1 marks the second
                            // child.
                            LinearLayout root = (LinearLayout)findViewById(R.id.page_control);

                            for(int loop = 0; loop < root.getChildCount(); loop++) {
                                ImageView iv = (ImageView)root.getChildAt(loop);
                                iv.setImageResource(R.drawable.page_control_skin);
                            }

                            ImageView iv = (ImageView)root.getChildAt(pageNumber);
                            iv.setImageResource(R.drawable.page_control_normal);
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) { }

                        @Override
                        public void onPageScrollStateChanged(int arg0) { }
                    });
                }
            }

        
            // Each helper reads its scores from SharedData on its own and writes into the circle
            // page on phones or this layout elsewhere, so their order does not change the result.
            getAcneResultText();

            getSebumResultText();

            getSensitivityResultText();

            refreshRecommendBtn();

            refreshProgress();

            Locale locale = getContext().getResources().getConfiguration().locale;

            ImageView imageView = (ImageView)findViewById(R.id.result_layout_user_info_picture);
            // Gender is coded as "0" for male and "1" for female, and defaults to female until a
            // source says otherwise.
            String userGender = "1";

            if(mCurrentUser == null) {
                // An unregistered user's gender comes from the SharedData string, where only
                // "gender_male" maps to male.
                if(SharedData.getInstance().getUserGender().equals("gender_male")) {
                    userGender = "0";
                    if(imageView != null)
                        imageView.setImageResource(R.drawable.user_info_male);
                }
                else {
                    userGender = "1";
                    if(imageView != null)
                        imageView.setImageResource(R.drawable.user_info_female);
                }
            } else {
                try {
                    // A missing or unreadable "gender" key leaves the female default in place.
                    userGender = mCurrentUser.getString("gender");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // An empty profile_image_path picks the gender drawable; otherwise the file is
                    // decoded. Any exception in this block also falls back to the gender drawable.
                    String profilePicPath = mCurrentUser.getString("profile_image_path");
                    if(TextUtils.isEmpty(profilePicPath)) {
                        if(userGender.equals("0")) {
                            if(imageView != null)
                                imageView.setImageResource(R.drawable.user_info_male);
                        } else {
                            if(imageView != null)
                                imageView.setImageResource(R.drawable.user_info_female);
                        }
                    } else {
                        Bitmap bm = Utils.decodeFile(profilePicPath);
                        if(imageView != null)
                            imageView.setImageBitmap(bm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if(userGender.equals("0")) {
                        if(imageView != null)
                            imageView.setImageResource(R.drawable.user_info_male);
                    } else {
                        if(imageView != null)
                            imageView.setImageResource(R.drawable.user_info_female);
                    }
                }
            }

            Log.v("USER", "userGender : " + userGender + ", mCurrentUser : " + mCurrentUser);
            // The age value selects a string resource by name, "Age" plus the value. For example,
            // 3 resolves the resource named Age3. The result of
            // getString(R.string.UnregisteredUser) is not kept.
            String ageString = "";
            if(mCurrentUser == null) {
                ageString = "" + SharedData.getInstance().getAgeValue();
                ageString = getContext().getString(getResources().getIdentifier("Age" + ageString, "string",	
                        getContext().getPackageName()));
                getContext().getString(R.string.UnregisteredUser);	
            } else {
                try {
                    // If reading "age" or "name" fails, or the Age resource lookup throws, the
                    // catch below uses the SharedData age instead.
                    ageString = "" + mCurrentUser.getString("age");
                    ageString = getContext().getString(getResources().getIdentifier("Age" + ageString, "string",
                            getContext().getPackageName()));

                    String userName = mCurrentUser.getString("name");
                } catch (Exception e) {
                    e.printStackTrace();

                    ageString = "" + SharedData.getInstance().getAgeValue();
                    ageString = getContext().getString(getResources().getIdentifier("Age" + ageString, "string",
                            getContext().getPackageName()));
                    getContext().getString(R.string.UnregisteredUser);
                }
            }

            TextView tvAgeInfo = (TextView)findViewById(R.id.result_layout_age_info);
            TextView tvGenderInfo = (TextView)findViewById(R.id.result_layout_gender_info);
            tvAgeInfo.setText(ageString);
            // Only "0" shows the male label; "1" and any other value show the female label.
            tvGenderInfo.setText(userGender.equals("0")?getContext().getString(R.string.GenderMale):getContext().getString(R.string.GenderFemale));

            TextView tvDate = (TextView)findViewById(R.id.result_layout_date);
            // Only the text before the first space is shown, which drops a time part if the stored
            // date has one. The generated fallback date has no space, so it is shown whole.
            tvDate.setText(mDiagnosisDate.split(" ")[0]);

            // Other devices keep the result view inside this layout and just redraw it; phones
            // captured it earlier instead.
            if(!isPhone)
                findViewById(R.id.result_view).invalidate();
        }
    }
    
    private void refreshRecommendBtn(){
        // On phones the recommend button lives in the graph page, so that page is searched rather
        // than this layout.
        View parent =(WakeLockActivity.isPhone(getContext())) ? mResultView : this;
        
        Button recommendedBtn = (Button)parent.findViewById(R.id.show_recommend_product);
        
        DeviceInfo info = LitePreference.getCurrentDevice(getContext());
        // The button is hidden for SEA vendors and the "Thai" sub-vendor. Hiding is separate from
        // the enabled state set below, and nothing here sets it visible again.
        if(SerialUtil.isSEAVendor(info.getSubVendor()) || info.getSubVendor().equals("Thai")) {
            recommendedBtn.setVisibility(View.GONE);
        }
        
        int hydrationResult = SharedData.getInstance().getHydrationResultValue();
        int sebumTResult = SharedData.getInstance().getSebumTResultValue();
        int sebumUResult = SharedData.getInstance().getSebumUResultValue();
        int poreResult = SharedData.getInstance().getPoreResultValue();
        int melaninResult = SharedData.getInstance().getMelaninResultValue();
        // Elasticity uses the idle value, unlike the other scores, which use result values.
        int elasticityResult = SharedData.getInstance().getElasticityIdleValue();
        int acneResult = SharedData.getInstance().getAcneResultValue();
        int wrinkleResult = SharedData.getInstance().getWrinkleResultValue();
        int sensitivityResult = SharedData.getInstance().getSensitivityResultValue();
        
        // A score of 0 means that measurement has no result. The button is enabled only when all
        // nine scores are non-zero.
        if (hydrationResult==0||sebumTResult==0||sebumUResult==0||poreResult==0
                ||melaninResult==0||elasticityResult==0||acneResult==0||wrinkleResult==0
                ||sensitivityResult==0){
            recommendedBtn.setEnabled(false);
        }else{
            recommendedBtn.setEnabled(true);
        }
    }
    
    private void refreshProgress(){
        // Progress circles are on the circle page on phones. Each circle gets its score and is
        // invalidated so it redraws with the new value.
        View parent =(WakeLockActivity.isPhone(getContext())) ? mCircleView : this;

        CircleView mAcneCircle = (CircleView) parent.findViewById(R.id.result_progress_acne);
        CircleView mTzoneCircle = (CircleView) parent.findViewById(R.id.result_progress_tzone);
        CircleView mUzoneCircle = (CircleView) parent.findViewById(R.id.result_progress_uzone);
        CircleView mSensitivityCircle = (CircleView) parent.findViewById(R.id.result_progress_sensitivity);

        int value = SharedData.getInstance().getAcneResultValue();
        mAcneCircle.setProgress(value);
        mAcneCircle.invalidate();

        mTzoneCircle.setProgress(SharedData.getInstance().getSebumTResultValue());
        mUzoneCircle.setProgress(SharedData.getInstance().getSebumUResultValue());
        mTzoneCircle.invalidate();
        mUzoneCircle.invalidate();

        mSensitivityCircle.setProgress(SharedData.getInstance().getSensitivityResultValue());
        mSensitivityCircle.invalidate();
    }
    
    private void getAcneResultText() {

        // A score of 0 shows the default acne text and hides the title and colon.
        View parent =(WakeLockActivity.isPhone(getContext())) ? mCircleView : this;

        double acneValue =   SharedData.getInstance().getAcneResultValue();

        TextView acneResultTitle =
            (TextView) parent.findViewById(R.id.result_acne_result_title);

        TextView acneResult =
            (TextView) parent.findViewById(R.id.result_acne_result_text);

        // Views hidden in this branch are set back to VISIBLE when a non-zero score is shown.
        if( acneValue == 0){

            
            parent.findViewById(R.id.acne_colon).setVisibility(View.INVISIBLE);
            acneResultTitle.setVisibility(View.INVISIBLE);
            acneResult.setText(R.string.AcneResultDefault);

        } else {

            ResultStringUtil rsu = new ResultStringUtil(getContext());

            // Body and title come from ResultStringUtil in "MODE_TROUBLE" mode. The score is cast
            // to int and passed with a scale of 100 and the current skin type.
            String resultText = rsu.getResultBody("MODE_TROUBLE", (int)acneValue, 100
                    , SharedData.getInstance().getSkinTypeValue(getContext()));
            acneResult.setText(resultText);

            String resultTitleText = rsu.getResultTitle("MODE_TROUBLE",(int) acneValue, 100
                    , SharedData.getInstance().getSkinTypeValue(getContext()));
            acneResultTitle.setText(resultTitleText);
            parent.findViewById(R.id.acne_colon).setVisibility(View.VISIBLE);
            acneResultTitle.setVisibility(View.VISIBLE);
        }           
    }

    private void getSebumResultText() {
        View parent =(WakeLockActivity.isPhone(getContext())) ? mCircleView : this;

        int tValue = SharedData.getInstance().getSebumTResultValue();
        int uValue = SharedData.getInstance().getSebumUResultValue();

        TextView sebumTResult =
            (TextView) parent.findViewById(R.id.result_tzone_result_text);
        TextView sebumUResult =
            (TextView) parent.findViewById(R.id.result_uzone_result_text);
        TextView sebumTUResult =
            (TextView) parent.findViewById(R.id.result_utzone_result_text);

        // Both zones must be measured: if either score is 0, the numbers, the skin-type text and
        // their colons are hidden. The texts are still filled in below.
        if(tValue==0||uValue==0){
            parent.findViewById(R.id.sebum_u_colon).setVisibility(View.INVISIBLE);
            parent.findViewById(R.id.sebum_t_colon).setVisibility(View.INVISIBLE);
            parent.findViewById(R.id.skintype_colon).setVisibility(View.INVISIBLE);

            sebumUResult.setVisibility(View.INVISIBLE);
            sebumTResult.setVisibility(View.INVISIBLE);
            sebumTUResult.setVisibility(View.INVISIBLE);
        } else {
            parent.findViewById(R.id.sebum_u_colon).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.sebum_t_colon).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.skintype_colon).setVisibility(View.VISIBLE);

            sebumUResult.setVisibility(View.VISIBLE);
            sebumTResult.setVisibility(View.VISIBLE);
            sebumTUResult.setVisibility(View.VISIBLE);
        }

        sebumTResult.setText(""+tValue);
        sebumUResult.setText(""+uValue);
        // The skin-type label and description both derive from the same sum and gap thresholds in
        // the two helpers below.
        sebumTUResult.setText(""+getSebumResult());

        TextView sebumResult =
            (TextView) parent.findViewById(R.id.result_sebum_result_text);

        sebumResult.setText(getSebumDescriptionResultText());
    }

    private void getSensitivityResultText() {
        View parent =(WakeLockActivity.isPhone(getContext())) ? mCircleView : this;

        double sensitivityValue = SharedData.getInstance().getSensitivityResultValue();

        TextView sensitivityResultTitle =
            (TextView) parent.findViewById(R.id.result_sensitivity_result_text);

        TextView sensitivityResult =
            (TextView) parent.findViewById(R.id.result_sensitivity_text);

        if( sensitivityValue == 0){

            
            parent.findViewById(R.id.sensitivity_colon).setVisibility(View.INVISIBLE);
            sensitivityResultTitle.setVisibility(View.INVISIBLE);
            sensitivityResult.setText(R.string.HemoglobinResultDefault);

        } else {

            ResultStringUtil rsu = new ResultStringUtil(getContext());
            
            String resultText = rsu.getResultBody("MODE_SENSITIVITY", (int)sensitivityValue, 100
                    , SharedData.getInstance().getSkinTypeValue(getContext()));
            sensitivityResult.setText(resultText);

            String resultTitleText = rsu.getResultTitle("MODE_SENSITIVITY",(int) sensitivityValue, 100
                    , SharedData.getInstance().getSkinTypeValue(getContext()));
            sensitivityResultTitle.setText(resultTitleText);
            parent.findViewById(R.id.sensitivity_colon).setVisibility(View.VISIBLE);
            sensitivityResultTitle.setVisibility(View.VISIBLE);
        }     
    }

    /**
     * Classifies skin type from the T-zone plus U-zone sum and their absolute gap. A sum of 0
     * gives None. A sum of 1 to 30 gives Dry when the gap is at most 50; with non-negative scores
     * that sum cannot have a larger gap. A sum of 70 to 200 gives Oily when the gap is at most 50,
     * otherwise Combination. Every other sum, including 31 to 69 and above 200, gives Combination.
     * For example, T=10 and U=15 (sum 25) is Dry, T=60 and U=80 (sum 140, gap 20) is Oily, and
     * T=20 and U=25 (sum 45) is Combination.
     */
    private String getSebumResult() {
        int tValue = SharedData.getInstance().getSebumTResultValue();
        int uValue = SharedData.getInstance().getSebumUResultValue();
        int sebumValue = tValue + uValue;      
        int minus = Math.abs(tValue-uValue);

        if(sebumValue == 0) {
            return getContext().getString(R.string.None);
        } else if(sebumValue > 0 && sebumValue <= 30) {

            if(minus<=50){
                return  getContext().getString(R.string.Dry);
            }else{
                return getContext().getString(R.string.Combination);
            }

        }else if(sebumValue >= 70 && sebumValue <= 200) {

            if(minus<=50){
                return  getContext().getString(R.string.Oily);
            }else{
                return getContext().getString(R.string.Combination);
            }
        } else {
            return getContext().getString(R.string.Combination);
        }
    }
    
    /**
     * Uses exactly the same thresholds as getSebumResult so the description always matches the
     * label. A sum of 0 returns the generic sebum summary. Change both methods together.
     */
    private String getSebumDescriptionResultText() {
        int tValue = SharedData.getInstance().getSebumTResultValue();
        int uValue = SharedData.getInstance().getSebumUResultValue();
        int sebumValue = tValue + uValue;      
        int minus = Math.abs(tValue-uValue);

        if(sebumValue == 0) {
            return getContext().getString(R.string.SummarySebumDescription);

        } else if(sebumValue > 0 && sebumValue <= 30) {

            if(minus<=50){

                return getContext().getString(R.string.SebumDryDescription)  ;
            }else{
                return getContext().getString(R.string.SebumCombinationDescription) ;
            }

        }else if(sebumValue >= 70 && sebumValue <= 200) {

            if(minus<=50){

                return getContext().getString(R.string.SebumOilyDescription) ;
            }else{

                return getContext().getString(R.string.SebumCombinationDescription);
            }

        } else {
            return getContext().getString(R.string.SebumCombinationDescription);
        }
    }

    @Override
    public String getCurrentDate() {
        // Holds the date passed to setUserData or the generated yyyy-MM-dd fallback, so it may
        // include a time part.
        return mDiagnosisDate;
    }

    @Override
    public void showSaveAndCloseBtn() {
        // Only the phone graph page carries the save-and-close control. On other devices
        // mResultView is null and nothing changes.
        if(mResultView != null){
            View v = mResultView.findViewById(R.id.save_and_close);
            if(v != null)
                v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        
        // Skips drawing in the layout editor, matching the early return in init.
        if(isInEditMode())
            return;
        
        super.onDraw(canvas);
    }

}
