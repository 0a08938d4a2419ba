/*
 * Shows two saved diagnoses of the same measurement side by side. The constructor picks a
 * CompareOneBundle subclass from the left record's "Name" and builds it twice through reflection,
 * once per record. Each side gets its record and time through setExtra. createView inflates the
 * container and adds both side views at equal width. Most lifecycle and refresh calls are passed
 * on to both sides, and many of them only after the container view exists. A separate label view,
 * tagged with this bundle, shows the diagnosis name and, on phones, an icon.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.Frag;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.AcneCompareBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.ElasticityCompareBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.MelaninCompareBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.MoistureCompareBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.PoreCompareBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.SebumCompareBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.SensitivityCompareBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.WrinkleCompareBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.DensityCompareBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.ExposureOfScalpsVesselCompareBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.KeratinOfScalpCompareBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.ScalpStatusCompareBundle;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.lang.reflect.Constructor;

import org.json.JSONObject;

public class CompareBundle extends Frag {

    /**
     * Set by alwaysUseAnalysis and read by isAlwaysAnalysis; nothing in this class sets it back to
     * false.
     */
    private boolean mUseAlwaysAnalysis = false;
    private ProgressDialog mProgressDialog = null;
    /**
     * Position given by the caller through setIndex and returned unchanged by getIndex.
     */
    private int mTag = 0;

    private boolean mHasExtra = true;
    private JSONObject mCustomerInfo = null;

    /**
     * Both sides are instances of the same class, made from one constructor, so mode names and
     * layouts match; getModeName and getDiagnosisModeName read only the left one.
     */
    private CompareOneBundle mLeft = null;
    private CompareOneBundle mRight = null;
    private KeyListener mKeyListener = null;

    public boolean isOrgImageShow = false;

    /**
     * Null until createView runs, and getView returns this field. Methods that check getView do
     * nothing to the sides before then.
     */
    private View mView = null;

    /**
     * Zero means no animation: startAnim only loads one when setAnimation has stored a positive
     * resource id.
     */
    private int mAnimId = 0;
    private LinearLayout mDiagnosisLabel = null;

    public CompareBundle(Activity activity, JSONObject customerInfo, JSONObject left, JSONObject right, String leftTime, String rightTime) {
        super(activity);

        mCustomerInfo = customerInfo;

        Constructor constructor = null;
        Class<?> c = null;
        try {
            // The left record decides the comparison type; the right record is assumed to share
            // it.
            String name = left.getString("Name");

            Log.v("EX", "name : " + name);

            Log.v("EX", "left : " + left.toString( 4 ));

            // Each known "Name" maps to one subclass, for example "Trouble" to AcneCompareBundle
            // and "ExposureOfScalp" to ExposureOfScalpsVesselCompareBundle.
            if ("Hydration".equals(name)) {
                c = MoistureCompareBundle.class;
            } else if ("Elasticity".equals(name)) {
                c = ElasticityCompareBundle.class;
            } else if ("Sebum".equals(name)) {
                c = SebumCompareBundle.class;
            } else if ("Pore".equals(name)) {
                c = PoreCompareBundle.class;
            } else if ("Melanin".equals(name)) {
                c = MelaninCompareBundle.class;
            } else if ("Wrinkle".equals(name)) {
                c = WrinkleCompareBundle.class;
            } else if ("Sensitivity".equals(name)) {
                c = SensitivityCompareBundle.class;
            } else if ("Trouble".equals(name)) {
                c = AcneCompareBundle.class;
            } else if ("HairLoss".equals(name)) {
                c = HairLossCompareBundle.class;
            } else if ("HairDensity".equals(name)) {
                c = DensityCompareBundle.class;
            } else if ("ScalpStatus".equals(name)) {
                c = ScalpStatusCompareBundle.class;
            } else if ("KeratinOfScalp".equals(name)) {
                c = KeratinOfScalpCompareBundle.class;
            } else if ("ExposureOfScalp".equals(name)) {
                c = ExposureOfScalpsVesselCompareBundle.class;
            } else if ("HairPoreStatus".equals(name)) {
                c = HairPoreCompareBundle.class;
            } else if ("HairThickness".equals(name)) {
                c = ThicknessCompareBundle.class;
            } else if ("Cuticle".equals(name)) {
                c = CuticleCompareBundle.class;
            }
            // getConstructor finds only a public (Activity, JSONObject) constructor. An unmatched
            // name leaves c null, so this call throws, the catch logs it, and constructor stays
            // null, so no sides are built.
            constructor = c.getConstructor(new Class<?>[]{Activity.class, JSONObject.class});
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }

        if( constructor != null ) {
            try {
                // Both sides receive the same customer; only the record and time passed to
                // setExtra differ.
                mLeft = (CompareOneBundle) constructor.newInstance(new Object[]{getActivity(), customerInfo} );
                mLeft.setExtra( left, leftTime );

                mRight = (CompareOneBundle) constructor.newInstance(new Object[]{getActivity(), customerInfo});
                mRight.setExtra( right, rightTime );
            } catch (Exception e) {
                Log.e("EX", e.toString(), e);
            }
        }
        LayoutInflater inflater = activity.getLayoutInflater();

        // On phones the container is not inflated here, so createView must be called before
        // forwarded refreshes reach the sides.
        if( !WakeLockActivity.isPhone(getActivity()) )
            createView(inflater);

        // Inflated without a parent; the tag lets whoever handles the label get back to this
        // bundle.
        mDiagnosisLabel = (LinearLayout)inflater.inflate(R.layout.diagnosis_label, null);
        mDiagnosisLabel.setTag(this);

        TextView text = (TextView) mDiagnosisLabel.findViewById(R.id.name);
        text.setText(mLeft.getDiagnosisModeName(inflater.getContext()));

        if (WakeLockActivity.isPhone(activity)) {
            ImageView selection = (ImageView) mDiagnosisLabel.findViewById(R.id.selection);
            String prefix = "skin";
            // Running type 0 gives "skin", 1 or 2 gives "hair", and any other value keeps the
            // default "skin".
            switch (ConnectActivity.getRunningType(getActivity())) {
                case 0:
                    prefix = "skin";
                    break;
                case 1:
                case 2:
                    prefix = "hair";
                    break;
                default:
                    break;
            }
            // For example, hair with mode name "Cuticle" gives "ic_hair_cuticle_normal".
            // getIdentifier returns 0 when no drawable has that name.
            String resName = "ic_" + prefix + "_" + mLeft.getModeName().toLowerCase() + "_normal";
            int resId = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
            Log.v("MOM", "resName : " + resName + ", resId : " + resId);
            selection.setImageResource(resId);
        }
    }

    protected void alwaysUseAnalysis() {
        mUseAlwaysAnalysis = true;
    }

    public String getModeName() {
        return mLeft.getModeName();
    }

    protected boolean isAlwaysAnalysis() {
        return mUseAlwaysAnalysis;
    }

    public void setIndex(int tag) {
        mTag = tag;
    }

    public int getIndex() {
        return mTag;
    }

    protected boolean hasExtra() {
        return mHasExtra;
    }

    protected JSONObject getCustomerInfo() {
        return mCustomerInfo;
    }

    /**
     * Replacing the customer hands it to both sides, and each side re-runs its onAnimationEnd, so
     * both refresh against the new customer.
     */
    public void setCustomerInfo( JSONObject customerInfo ) {
        mCustomerInfo = customerInfo;
        Log.v("PR", "call onAnimationEnd, 6");
        mLeft.setCustomerInfo(customerInfo);
        mRight.setCustomerInfo(customerInfo);
    }

    protected File getParentFromExtra() {
        File parentFile = null;
        try {
            // The folder is Define.USER_IMAGE_DIR with the customer's user_id appended. A missing
            // user_id prints the exception and returns null.
            parentFile = new File(Define.USER_IMAGE_DIR + mCustomerInfo.getInt("user_id"));
            Log.v("EXTR", "parentFile : " + parentFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentFile;
    }

    /**
     * The first call creates and shows the dialog. Later calls while it is still showing only
     * replace the message. hideProgress clears the field so the next call creates a new dialog.
     */
    public void showProgress(String message) {
        if( mProgressDialog == null ) {
            if( mProgressDialog == null ) {
                try {
                    mProgressDialog = ProgressDialog.show(getActivity(), null, message);
                } catch( Exception e ) {
                    Log.e( "DIALOG", e.toString(), e );
                }
            }
        } else if( mProgressDialog != null ) {
            mProgressDialog.setMessage(message);
        }
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        // Runs the same four refresh steps as refreshAgeSkinType, but only while the fragment is
        // resumed.
        if (isResumed()) {
            Log.v("PR", "call refreshProgress, 3");
            refreshProgress( true, true );
            doResultAnimation();
            refreshRatingBar();
            refreshResultDescription();
        }
    }

    @Override
    public String[] registBroadcastList() {
        // The only broadcast this bundle listens for, handled by onReceive.
        return new String[] { "ACTION_AGE_CHANGED" };
    }

    @Override
    public KeyListener getKeyListener() {
        if (mKeyListener == null) {
            // Created once and reused on later calls. It returns false for every key, so key
            // events are never consumed here.
            mKeyListener = new KeyListener() {

                @Override
                public boolean onKey(KEY_ID id, KEY_STATE state) {
                    Log.v("KEY", "onKey bundle, CameraData.getInstance().isResultView() : " + CameraData.getInstance().isResultView());
                    if (!CameraData.getInstance().isResultView()) {
                        switch (id) {
                        }
                    }
                    return false;
                }
            };
        }

        return mKeyListener;
    }

    protected Dialog getDiagnosisDialog() {
        return null;
    }

    public void hideProgress() {
        Log.v("MO", "call hideProgress");
        if( mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void refreshTitle() {
        View view = getView();
        if( view != null ) {
            mLeft.refreshTitle();
            mRight.refreshTitle();
        }
    }

    /**
     * Passing no bitmap shows the empty state that fits the current mode.
     */
    protected void refreshCaptureImage(View v) {
        refreshCaptureImage(v, (Bitmap) null);
    }

    /**
     * There are three outcomes. A bitmap is shown on gray with the background hidden and a refresh
     * icon. Without a bitmap in history mode, a placeholder image is shown. Otherwise the image is
     * hidden and a camera icon is shown. The capture button is hidden in history mode in every
     * case.
     */
    protected void refreshCaptureImage(View v, Bitmap bitmap) {
        ImageView capturedImage = (ImageView) v.findViewById(R.id.captured_image);
        ImageView button = (ImageView) v.findViewById(R.id.zone_capture_image);
        View bgImage = v.findViewById(R.id.bg_image);

        Log.v("CAP", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode() + ", captureGuide : " + button + ", this : " + this);

        if (CameraData.getInstance().isHistoryMode()) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
        }
        if (bitmap != null) {
            if( capturedImage != null ) {
                capturedImage.setImageBitmap(bitmap);
                capturedImage.setBackgroundColor(Color.GRAY);
                capturedImage.setVisibility(View.VISIBLE);
            }
            if( bgImage != null )
                bgImage.setVisibility(View.INVISIBLE);

            if( button != null ) {
                button.setImageResource(R.drawable.ic_refresh);
            }
        } else {
            if (CameraData.getInstance().isHistoryMode()) {
                capturedImage.setImageResource(R.drawable.empty_img);
                capturedImage.setVisibility(View.VISIBLE);
            } else {
                if( capturedImage != null )
                    capturedImage.setVisibility(View.GONE);
                if( bgImage != null ) {
                    Log.v("SE", "visible here? 1");
                    bgImage.setVisibility(View.VISIBLE);
                }
                if( button != null ) {
                    button.setImageResource(R.drawable.ic_camera_preview);
                }
            }
        }
    }

    /**
     * A null path or a file that does not exist leaves bitmap null, which falls into the no-bitmap
     * branch.
     */
    protected void refreshCaptureImage(View v, String path){
        File file = null;
        if (path!=null) {
            file = new File(path);
        }
        Bitmap bitmap = null;
        if(file!=null && file.exists()){
            bitmap = Utils.decodeFile(path);
        }
        refreshCaptureImage(v, bitmap);
    }

    public View getView() {
        return mView;
    }

    public View createView(LayoutInflater inflater) {
        // Builds only once; repeated calls return the same container without adding the sides
        // again.
        if( mView == null ) {
            mView = inflater.inflate(getLayout(), null);
            initView(mView);

            mLeft.createView( inflater );
            mRight.createView( inflater );

            DeviceInfo device = LitePreference.getCurrentDevice(getActivity());
            // When the device's sub-vendor is "Australia", both result areas are hidden. INVISIBLE
            // keeps the space they take, so the two columns stay aligned.
            if (device.getSubVendor().equals("Australia")) {
                mLeft.getView().findViewById(R.id.result_container).setVisibility(View.INVISIBLE);
                mRight.getView().findViewById(R.id.result_container).setVisibility(View.INVISIBLE);
            } else {
                mLeft.getView().findViewById(R.id.result_container).setVisibility(View.VISIBLE);
                mRight.getView().findViewById(R.id.result_container).setVisibility(View.VISIBLE);
            }

            LinearLayout layoutContainer = (LinearLayout) mView.findViewById(R.id.layout_container);

            // Width 0 with weight 1 on both sides splits the container's width equally between
            // them.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            mLeft.getView().setLayoutParams(lp);
            layoutContainer.addView(mLeft.getView());

            lp = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            // The right side gets a gap of 10 passed through Utils.getPxFromDip, applied as its
            // left margin.
            lp.leftMargin = (int) Utils.getPxFromDip(getActivity(), 10.0f);
            mRight.getView().setLayoutParams(lp);
            layoutContainer.addView(mRight.getView());
        }
        return mView;
    }

    protected void initView(View view) {
    }

    public void setAnimation(int animId) {
        mAnimId = animId;
    }

    /**
     * Needs mView to exist, and therefore createView to have run, before a positive mAnimId is
     * used.
     */
    public void startAnim() {
        if( mAnimId > 0 ) {
            Animation anim = onCreateAnimation(mAnimId);
            mView.setAnimation(anim);
            anim.start();
        }
    }

    /**
     * The listener sends the animation's end to onAnimationEnd, which passes it on to both sides.
     */
    public Animation onCreateAnimation( int nextAnim ) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("TEST", "Animation started.");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d("TEST", "Animation repeating.");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.v("PR", "call onAnimationEnd, 4");
                CompareBundle.this.onAnimationEnd();
            }
        });
        return anim;
    }


    public void onAnimationEnd() {
        Log.v("PER", "onAnimationEnd, this : " + this);
        if( getView() != null ) {
            mLeft.onAnimationEnd();
            mRight.onAnimationEnd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if( getView() != null ) {
            mLeft.onResume();
            mRight.onResume();
        }
    }

    @Override
    public void onPause() {
        // Unlike onResume, this forwards to the sides whether or not the view has been created.
        super.onPause();

        mLeft.onPause();
        mRight.onPause();
    }

    /**
     * Runs progress, result animation, rating bar and description in that order, the same sequence
     * onReceive runs.
     */
    public void refreshAgeSkinType() {
        refreshProgress(true, true);
        doResultAnimation();
        refreshRatingBar();
        refreshResultDescription();
    }

    /**
     * Both flags are passed through unchanged to each side.
     */
    public void refreshProgress(boolean useAnimation, boolean refreshAve) {
        Log.v("PR", "call refreshProgress, this : " + this);
        if( getView() != null ) {
            mLeft.refreshProgress(useAnimation, refreshAve );
            mRight.refreshProgress(useAnimation, refreshAve);
        }
    }


    protected void refreshRatingBar() {
        getView();
        mLeft.refreshRatingBar();
        mRight.refreshRatingBar();
    }

    protected void refreshResultDescription() {
        View view = getView();
        if( view != null ) {
            mLeft.refreshResultDescription();
            mRight.refreshResultDescription();
        }
    }


    protected int getLayout() {
        return R.layout.diagnosis_compare_fragment;
    }

    public LinearLayout getDiagnosisLabel() {
        return mDiagnosisLabel;
    }

    public void doResultAnimation() {
        mLeft.doResultAnimation();
        mRight.doResultAnimation();
    }

    /**
     * A comparison is always treated as diagnosed and as having an original image, since both
     * sides come from saved records.
     */
    public boolean isDiagnosised() {
        return true;
    }

    public boolean isOrgImageExist() {
        return true;
    }

    /**
     * Progress is refreshed first, then notifyDiagnosis runs.
     */
    public void refreshGender() {
        Log.v("PR", "call refreshProgress, 5");
        refreshProgress(true, true);
        notifyDiagnosis();
    }

    /**
     * Hands the side diagnosed on date (the left one when neither was) to the result screen and
     * the e-mail report, see CompareOneBundle.shareResult.
     */
    public void shareResult(String date) {
        (mRight.getDiagnosisDate() != null && mRight.getDiagnosisDate().equals(date) ? mRight : mLeft).shareResult();
    }

    /**
     * Reads only the left side; both sides share the same class.
     */
    public String getDiagnosisModeName(Context context){
        return mLeft.getDiagnosisModeName(context);
    }
}
