/*
 * Shows one saved diagnosis for side-by-side comparison, as an abstract bundle that subclasses
 * complete with their mode, mode name, JSON key, file names and a level method. setExtra takes the
 * saved JSON (result, optional extra value, selection index, relative image paths), stores the
 * values and copies the images from the customer's folder into temp files whose names
 * getOrgFileName and getDiagFileName derive from that same JSON. The constructor inflates the view
 * unless the device is a phone; otherwise createView must run before the refresh methods do
 * anything. onResume, animation end, setCustomerInfo and broadcasts all funnel into the same
 * refresh steps: title, progress bars, star rating, subtitle, description and the
 * original/diagnosis image toggle.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.Frag;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.utils.AramProgress;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CompareOneBundle extends Frag {

    /**
     * Null while no dialog is up; showProgress creates one and hideProgress dismisses it and sets
     * this back to null.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Secondary result read from the optional "ExValue" key; stays 0 when the key is absent.
     */
    private double mExternResultValue = 0;
    /**
     * -1 means no selection; shareResult publishes the pair only when the main index is 0 or more.
     */
    private int mSelectedMainIndex = -1, mSelectedSubIndex = -1;
    /**
     * Set only by alwaysUseAnalysis and never cleared; read through isAlwaysAnalysis.
     */
    private boolean mUseAlwaysAnalysis = false;

    private int mTag = 0;

    /**
     * Becomes true as soon as setExtra is called, even if reading the JSON fails later, and is
     * never reset.
     */
    private boolean mHasExtra = false;

    /**
     * The saved diagnosis JSON; while it is null both temp file names are null, so no image is
     * shown or shared.
     */
    private JSONObject mExtras = null;

    /**
     * Customer record; its "user_id" picks the folder that setExtra copies images from.
     */
    private JSONObject mCustomerInfo = null;

    /**
     * Date string of the saved diagnosis; the bottom title shows only the part before the first
     * space.
     */
    private String mDiagnosisDate = null;

    private KeyListener mKeyListener = null;

    /**
     * Selects which image is shown, true for the taken (original) image and false for the
     * diagnosis image; onAnimationEnd keeps this choice when it redraws.
     */
    public boolean isOrgImageShow = false;

    /**
     * Inflated layout, null until createView runs; most refresh methods return early while it is
     * null.
     */
    private View mView = null;

    /**
     * Animation resource id; 0 means none, and startAnim only runs for a value above 0.
     */
    private int mAnimId = 0;

    /**
     * Builds the view only on non-phone devices, but builds the diagnosis label on every device.
     */
    public CompareOneBundle(Activity activity, JSONObject customerInfo) {
        super(activity);
        mCustomerInfo = customerInfo;
        LayoutInflater inflater = activity.getLayoutInflater();
        if(!WakeLockActivity.isPhone(getActivity())){
            createView(inflater);
        }
        
        mDiagnosisLabel = (LinearLayout)inflater.inflate(R.layout.diagnosis_label, null);
        // Storing the bundle as the label's tag lets code that holds only the label get the bundle
        // back through getTag.
        mDiagnosisLabel.setTag(this);
        ((TextView)mDiagnosisLabel.findViewById(R.id.name)).setText(getDiagnosisModeName(inflater.getContext()));
        if (WakeLockActivity.isPhone(activity)) {
            ImageView selection = (ImageView)mDiagnosisLabel.findViewById(R.id.selection);
            String mode = "skin";
            // Running type 0 gives "skin", 1 or 2 gives "hair"; any other value keeps the "skin"
            // default set above.
            switch (ConnectActivity.getRunningType(getActivity())) {
            case 0:
                mode = "skin";
                break;
            case 1:
            case 2:
                mode = "hair";
                break;
            }
            // For example, with mode "hair" and a mode name "Pore" the name is
            // "ic_hair_pore_normal"; getIdentifier returns 0 when no drawable has that name.
            String resName = "ic_"+mode+"_"+getModeName().toLowerCase()+"_normal";
            int resId = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
            Log.v("MOM", "resName : " + resName + ", resId : " + resId);
            selection.setImageResource(resId);
        }
    }

    public abstract String getModeName();

    /**
     * Defaults to the JSON key name; a subclass can override it to show a different name.
     */
    public String getJSONKeyDisplayName() {
        return getJSONKeyName();
    }

    /**
     * Copies rather than moves: the source stays in place and a copy with the same file name goes
     * into targetPath. The returned path is relative to the user folder, e.g. source "/x/org.jpg"
     * with date "d1" gives "d1/org.jpg".
     */
    protected String moveToUserFolder(String source, File targetPath, String date) {
        File sourceFile = new File(source);
        File targetFile = new File(targetPath, sourceFile.getName());
        Log.v("FI", "source : " + sourceFile + ", tar : " + targetFile);
        Utils.fileCopy(sourceFile, targetFile);

        return date + "/" + sourceFile.getName();
    }

    protected void setExternResultValue(double Result) {
        mExternResultValue = Result;
    }

    public double getExternResultValue() {
        return mExternResultValue;
    }

    /**
     * Only the main index is logged; both values are kept as given with no range check.
     */
    protected void setSelectedIndex(int selectedMainIndex, int selectedSubIndex) {
        Log.v("CU", "call setSelected.. main : " + selectedMainIndex);
        mSelectedMainIndex = selectedMainIndex;
        mSelectedSubIndex = selectedSubIndex;
    }

    /**
     * Returns a new array each call, main index first; both entries are -1 if no selection was
     * ever set.
     */
    public int[] getSelectedIndex() {
        return new int[] {
                mSelectedMainIndex, mSelectedSubIndex
        };
    }

    /**
     * Returns null when the view has not been created.
     */
    public View getPreviewLayout() {
        View parent = getView();
        if (parent == null)
            return null;
        return parent.findViewById(R.id.diagnosis_start);
    }

    /**
     * Requires an existing view, since it looks the button up without a null check; the diagnosis
     * button is disabled in history mode.
     */
    protected void alwaysUseAnalysis() {
        mUseAlwaysAnalysis = true;
        
        View diagnosisBtn = getView().findViewById(R.id.diagnosis_btn);
        diagnosisBtn.setEnabled(!CameraData.getInstance().isHistoryMode());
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

    // check have Extra data or not.
    protected boolean hasExtra() {
        return mHasExtra;
    }

    protected JSONObject getExtra() {
        return mExtras;
    }

    protected JSONObject getCustomerInfo() {
        return mCustomerInfo;
    }

    /**
     * Calls onAnimationEnd so every widget redraws with the new customer record.
     */
    public void setCustomerInfo(JSONObject customerInfo) {
        mCustomerInfo = customerInfo;
        Log.v("PR", "call onAnimationEnd, 6");
        onAnimationEnd();
    }

    /**
     * The order matters: extras, date and flag are stored first, then "Result" is read. A missing
     * "Result" throws, the catch below skips all later steps, and the flag stays true without any
     * value or image being loaded.
     */
    protected void setExtra(JSONObject extras, String Date) {
        mExtras = extras;
        setDiagnosisDate(Date);
        mHasExtra = true;
        try {
            Log.v("EX", "this : " + this + ", item : " + mExtras.toString(4) + ", mExtras.getInt(Define.JsonKey.RESULT) : " + mExtras.getInt("Result"));
            setResultValue(mExtras.getInt("Result"));
            Log.v("EX", "getResultValue : " + getResultValue());
            if (mExtras.has("ExValue"))
                setExternResultValue(mExtras.getDouble("ExValue"));
            if (mExtras.has("Index")) {
                // "Index" holds "main,sub", e.g. "2,1" gives main 2 and sub 1; a value without a
                // comma throws inside the try and is only logged.
                String[] splits = mExtras.getString("Index").split(",");
                setSelectedIndex(Integer.parseInt(splits[0]), Integer.parseInt(splits[1]));
            }

            if (mExtras.has("ImagePath")) {
                // Source is the customer folder plus the stored relative path, e.g. "d1/org.jpg"
                // under user 7's folder; the target is the flattened temp name from
                // getOrgFileName.
                Utils.fileCopy(getParentFromExtra() + "/" + mExtras.getString("ImagePath"), getOrgFileName());
            }

            Log.v("EX", "5, getDiagFileName() : " + getDiagFileName() + ", getDiagFileName() : " + getDiagFileName());
            // Copies the diagnosis image the same way; both copies must be in place before
            // isDiagnosised or the image toggle reports them as present.
            if (mExtras.has("Result_Ext"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtras.getString("Result_Ext"), getDiagFileName());

        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
    }

    /**
     * Puts this diagnosis where the result screen and the e-mail report read one, as the
     * diagnosis screen keeps its own: the values in SharedData under this mode, the images as the
     * mode's temp files.
     */
    public void shareResult() {
        SharedData.getInstance().setResultValue(getMode(), getResultValue());
        SharedData.getInstance().setExternResultValue(getMode(), getExternResultValue());
        // The selection is published only when one was set, so a bundle without "Index" leaves the
        // shared value as it was.
        if (mSelectedMainIndex >= 0) {
            SharedData.getInstance().setSelectedIndex(getMode(), mSelectedMainIndex + "," + mSelectedSubIndex);
        }
        // Both names are null without extras, so nothing is copied before setExtra has run.
        if (getOrgFileName() != null) {
            Utils.fileCopy(getOrgFileName(), Define.getOrgFile(getModeName()));
        }
        if (getDiagFileName() != null) {
            Utils.fileCopy(getDiagFileName(), Define.getDiagFile(getModeName()));
        }
    }

    /**
     * Returns null when the customer record is null or has no "user_id"; the string concatenation
     * in setExtra then turns the null into the text "null".
     */
    protected File getParentFromExtra() {
        try {
            File parentFile = new File(Define.USER_IMAGE_DIR + mCustomerInfo.getInt("user_id"));
            Log.v("EXTR", "parentFile : " + parentFile);
            return parentFile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The first call creates the dialog and later calls only change its message. If showing fails,
     * the field stays null and the next call tries again.
     */
    public void showProgress(String msg) {
        if (mProgressDialog == null) {
            if (mProgressDialog == null) {
                try {
                    mProgressDialog = ProgressDialog.show(getActivity(), null, msg);
                } catch (Exception e) {
                    Log.e("DIALOG", e.toString(), e);
                }
            }
        } else if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
        }
    }

    /**
     * Redraws progress, stars, subtitle and description only while resumed; registBroadcastList
     * lists ACTION_AGE_CHANGED for this receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isResumed()) {
            Log.v("PR", "call refreshProgress, 3");
            refreshProgress(true,true);
            doResultAnimation();
            refreshRatingBar();
            refreshResultDescription();
        }
    }

    @Override
    public String[] registBroadcastList() {
        return new String[] {
            "ACTION_AGE_CHANGED"
        };
    }

    /**
     * Created once and reused. Its switch has only a default branch and it always returns false,
     * so no key is consumed here.
     */
    @Override
    public KeyListener getKeyListener() {
        if (mKeyListener == null) {
            mKeyListener = new KeyListener() {

                @Override
                public boolean onKey(KEY_ID keyId, KEY_STATE keyState) {
                    Log.v("KEY", "onKey bundle, CameraData.getInstance().isResultView() : " + CameraData.getInstance().isResultView());
                    if (!CameraData.getInstance().isResultView()) {
                        switch (keyId) {
                        default:
                            break;
                        }
                    }
                    return false;
                }

            };
        }
        return mKeyListener;
    }

    /**
     * Returns null here; a subclass can override it to supply a dialog.
     */
    protected Dialog getDiagnosisDialog() {
        return null;
    }

    public void hideProgress() {
        Log.v("MO", "call hideProgress");
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * A result above 0 shows which of the two images is on screen; a result of 0 or less shows the
     * None text. Expects the layout to contain diagnosis_state.
     */
    @Override
    public void refreshTitle() {
        View parent = getView();
        if (parent == null)
            return;
        TextView label = (TextView)parent.findViewById(R.id.diagnosis_state);
        Log.v("REVIEW", "lavel : " + label.getText().toString());
        Log.v("EX", "RefreshTitle, getResultValue() : " + getResultValue() + ", isOrg : " + isOrgImageShow);
        if (getResultValue() > 0) {
            if (isOrgImageShow)
                label.setText(getString(R.string.TakenImage));
            else
                label.setText(getString(R.string.DiagnosisImage));
        } else {
            label.setText(R.string.None);
        }
    }

    /**
     * Returns false on every path, including after loading the page. JavaScript and automatic
     * image loading are turned on before the page is set.
     */
    public boolean onPreviewWebview() {

        View parent = getView();
        if (parent == null)
            return false;
        View v = parent.findViewById(R.id.camera_image);
        if (!(v instanceof WebView))
            return false;

        WebView webView = (WebView)v;

        WebSettings set = webView.getSettings();
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setJavaScriptEnabled(true);

        // 이미지 자동 로딩 설정
        set.setLoadsImagesAutomatically(true);

        // 화면을 자동으로 셋팅할 지의 여부설정
        set.setLoadWithOverviewMode(true);
        // Links open inside the same WebView; the cover view is visible while a page loads and
        // hidden once it finishes.
        WebViewClient client = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v("FF", "onPageFinished");
                super.onPageFinished(view, url);
                getView().findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v("FF", "onPageStarted");
                super.onPageStarted(view, url, favicon);
                getView().findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            }
        };

        // The device URL on port 8080 becomes the base URL, so the relative img source
        // "/?action=stream" resolves against the device and fills a black page.
        String url = LitePreference.getDeviceUrl(getActivity(), 8080);
        webView.setWebViewClient(client);
        webView.loadDataWithBaseURL( url, "<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"" + "/?action=stream"
                + "\"  width=\"100%\" height=\"100%\" /></html>", "text/html", "utf-8", null);

        return false;
    }

    /**
     * The toggle button offers the diagnosis photo only when both images exist (isDiagnosised);
     * otherwise it offers the taken photo.
     */
    protected void showOrgImage() {
        isOrgImageShow = true;
        refreshImageToggleBtn(isDiagnosised());
        refreshTitle();
        refreshCaptureImage(getView(), getOrgFileName());
    }

    /**
     * Passing false always sets the button text to ShowTakenPhoto while the diagnosis image is
     * shown.
     */
    protected void showDiagImage() {
        isOrgImageShow = false;
        refreshImageToggleBtn(false);
        refreshTitle();
        refreshCaptureImage(getView(), getDiagFileName());
    }

    /**
     * A null bitmap selects the placeholder path: the empty image in history mode, the guide image
     * otherwise.
     */
    protected void refreshCaptureImage(View parent) {
        refreshCaptureImage(parent, (Bitmap)null);
    }

    /**
     * With a bitmap, it is shown on gray and the guide image is hidden. Without one, history mode
     * shows the empty_img placeholder (the ImageView must exist there) and live mode hides the
     * ImageView and shows the guide.
     */
    protected void refreshCaptureImage(View parent, Bitmap bitmap) {
        ImageView iv = (ImageView)parent.findViewById(R.id.captured_image);
        View guideImage = parent.findViewById(R.id.bg_image);
        if (bitmap != null) {
            if (iv != null) {
                iv.setImageBitmap(bitmap);
                iv.setBackgroundColor(Color.GRAY);
                iv.setVisibility(View.VISIBLE);
            }
            if (guideImage != null)
                guideImage.setVisibility(View.INVISIBLE);
        } else {
            if (CameraData.getInstance().isHistoryMode()) {
                iv.setImageResource(R.drawable.empty_img);
                iv.setVisibility(View.VISIBLE);
            } else {
                if (iv != null)
                    iv.setVisibility(View.GONE);
                if (guideImage != null) {
                    Log.v("SE", "visible here? 1");
                    guideImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Decodes only a file that exists; a null name or a missing file falls through with a null
     * bitmap to the placeholder case.
     */
    protected void refreshCaptureImage(View parent, String fileName) {
        File file = null;
        if (fileName != null) {
            file = new File(fileName);
        }

        Bitmap bitmap = null;
        if (file != null && file.exists()) {
            bitmap = Utils.decodeFile(fileName);
        }
        refreshCaptureImage(parent, bitmap);
    }

    public View getView() {
        return mView;
    }

    /**
     * Inflates at most once; later calls return the same view. The label text set here is title
     * plus MeasurePoint, and refreshTitle replaces it later.
     */
    public View createView(LayoutInflater mInflater){
        if(mView==null){
            int id = getLayout();
            Log.v("CM", "id : " + id + ", name : " + getActivity().getResources().getResourceName(id));
            mView = mInflater.inflate(getLayout(), null);
            initView(mView);
            TextView label = (TextView)mView.findViewById(R.id.diagnosis_state);
            if (label != null) {
                label.setText(getDiagnosisTitle(mInflater.getContext()) + " " + mInflater.getContext().getString(R.string.MeasurePoint));
            }
        }
        return mView;
    }

    /**
     * Tapping the captured image switches between the original and diagnosis images, except while
     * Utils reports it is waiting for the camera resolution.
     */
    protected void initView(View parent) {
        View toggle = parent.findViewById(R.id.captured_image);
        if (toggle != null) {
            toggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!Utils.isNowWaitingCamResolution()){
                        if (isOrgImageShow) {
                            showDiagImage();
                        } else {
                            showOrgImage();
                        }
                    }
                }
            });
        }
    }

    public void setAnimation(int animId) {
        mAnimId = animId;
    }

    /**
     * Needs mView to exist; when the animation ends, the listener from onCreateAnimation triggers
     * the full redraw in onAnimationEnd.
     */
    public void startAnim() {
        if (mAnimId > 0) {
            Animation anim = onCreateAnimation(mAnimId);
            mView.setAnimation(anim);
            anim.start();
        }
    }

    /**
     * Loads the animation resource and routes its end event to this bundle's onAnimationEnd; start
     * and repeat events are only logged.
     */
    public Animation onCreateAnimation(int nextAnim) {
        Animation anim = null;

        anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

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
                CompareOneBundle.this.onAnimationEnd();
            }
        });
        return anim;
    }

    protected void setDiagnosisDate(String diagnosisDate) {
        mDiagnosisDate = diagnosisDate;
    }

    protected String getDiagnosisDate() {
        return mDiagnosisDate;
    }

    /**
     * Shows the date part before the first space, e.g. "A B" shows "A"; a null date throws inside
     * the try and is only logged.
     */
    protected void decodeAnalysisBottomTitle() {
        if (getView() == null)
            return;
        try {
            ((TextView)getView().findViewById(R.id.diagnosis_result_title)).setText(getDiagnosisDate().split(" ")[0]);
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
    }

    /**
     * The central redraw. It needs the view, refreshes texts, stars and both progress bars, then
     * picks the image. If the original exists, the last chosen image is shown again; in history
     * mode without one, the placeholder is shown. In history mode the compare button is enabled
     * only when extras are present.
     */
    public void onAnimationEnd() {
        Log.v("PER", "onAnimationEnd, this : " + this);
        if (getView() != null) {
            refreshTitle();
            decodeAnalysisBottomTitle();
            doResultAnimation();
            refreshRatingBar();
            refreshResultDescription();

            Log.v("PR", "call refreshProgress, 2");
            refreshProgress(true,true);

            if (isOrgImageExist()) {
                if (isOrgImageShow)
                    showOrgImage();
                else
                    showDiagImage();
            } else if (CameraData.getInstance().isHistoryMode()) {
                refreshCaptureImage(getView());
            }

            Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
            if (CameraData.getInstance().isHistoryMode()) {
                Log.v("BUNDLE", "getExtra : " + getExtra());
                if (getExtra() != null) {
                    View compare = getView().findViewById(R.id.compare_btn);
                    if (compare != null)
                        compare.setEnabled(true);
                }
            }
        }
    }
    
    /**
     * Sets the subtitle and then runs the full redraw.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            decodeAnalysisBottomTitle();
            TextView ratingText = (TextView)getView().findViewById(R.id.diagnosis_result_sub_title);
            ratingText.setText(getResultTitle());
            
            onAnimationEnd();
        }
        
        // setSelected(true) lets a TextView with marquee ellipsizing scroll its text; the
        // sub-result is selected only when it has text.
        View resultText = mView.findViewById(R.id.diagnosis_result_sub_title);
        if (resultText != null) {
            resultText.setSelected(true);
        }
        
        TextView subResult = (TextView)mView.findViewById(R.id.diagnosis_result_sub_result);
        if (subResult != null) {
            if (subResult.getText().length() > 0) subResult.setSelected(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Runs the same steps as onReceive, without the resumed check.
     */
    public void refreshAgeSkinType() {
        refreshProgress(true,true);
        doResultAnimation();
        refreshRatingBar();
        refreshResultDescription();
    }

    /**
     * With flag true, the average bar shows the standard value that SkinDefineData gives for this
     * mode, the shared age and the skin type. The value bar always shows this bundle's result.
     */
    public void refreshProgress(boolean useAnimation, boolean flag) {
        Log.v("PR", "call refreshProgress, this : " + this);
        if (getView() == null)
            return;
        
        if ( flag ) {
            AramProgress pb = (AramProgress)getView().findViewById(R.id.progress_ave);   
            pb.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), useAnimation);
        }

        AramProgress pb = (AramProgress)getView().findViewById(R.id.progress_value);
        pb.setProgress(getResultValue(), useAnimation);
    }

    /**
     * The button is enabled only when the diagnosis temp file exists; a missing name or file
     * disables it.
     */
    protected void refreshImageToggleBtn(boolean showDiagnosisImage) {
        TextView toggleImageBtn = (TextView)getView().findViewById(R.id.toggle_img_btn);
        if (toggleImageBtn != null) {
            if (showDiagnosisImage)
                toggleImageBtn.setText(getString(R.string.ShowDiagnosisPhoto));
            else
                toggleImageBtn.setText(getString(R.string.ShowTakenPhoto));
        }
        String fileName = getDiagFileName();
        if (fileName != null && toggleImageBtn != null) {
            File diagFile = new File(fileName);
            if (diagFile != null && diagFile.exists()) {
                ((TextView)toggleImageBtn).setEnabled(true);
            } else {
                ((TextView)toggleImageBtn).setEnabled(false);
            }
        } else if (toggleImageBtn != null) {
            ((TextView)toggleImageBtn).setEnabled(false);
        }
    }

    /**
     * Returned as text and parsed with Integer.parseInt by both result-text methods, so an
     * override must return digits, such as "100" giving 100.
     */
    public String getLenseType() {
        return "100";

    }
    
    protected String getResultTitle(){
        ResultStringUtil util = new ResultStringUtil(getActivity());
        return util.getResultTitle(getMode(), getResultValue(), Integer.parseInt(getLenseType()),SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    /**
     * The star argument is not used; the body text comes from the mode, result value, lens type
     * and skin type, the same inputs as the title.
     */
    protected String getResultStringByStar(int star) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        return util.getResultBody(getMode(), getResultValue(), Integer.parseInt(getLenseType()),SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    public abstract ArrayList<String> getOrgFileNames();
    
    public abstract ArrayList<String> getDIagFileNames();
    
    public abstract String get3DFileName();
    
    /**
     * Sets the subtitle text, not a rating bar; doResultAnimation sets the stars.
     */
    protected void refreshRatingBar() {
        TextView ratingText = (TextView)getView().findViewById(R.id.diagnosis_result_sub_title);
        Log.v("RT", "this : " + this + ", getResultTitle() : " + getResultTitle() + ", ratingText : " + ratingText);
        ratingText.setText(getResultTitle());
    }

    /**
     * Maps 1 and 2 to 0, 3 to 1, and 4 and 5 to 2; e.g. 4 gives 2. Any other input, including 0,
     * gives -1.
     */
    public int getResultIntByStar(int intResult) {
        int result = -1;
        switch (intResult) {
        case 1:
            result = 0;
            break;

        case 2:
            result = 0;
            break;

        case 3:
            result = 1;
            break;

        case 4:
            result = 2;
            break;

        case 5:
            result = 2;
            break;
        }
        return result;
    }

    protected abstract Method getCurrentModelLevelMethod();

    /**
     * Invokes the subclass's Method on this with the result value and the skin type value. The
     * method must accept those two arguments and return an Integer; any failure, including a null
     * Method, is logged and gives -1.
     */
    protected int getCurrentModeLevel() {
        int level = -1;
        Method method = getCurrentModelLevelMethod();
        try {
            level = (Integer)method.invoke(this, getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }

        return level;
    }

    /**
     * The computed level is passed on, but getResultStringByStar ignores it, so the text depends
     * only on the values it reads itself. Any exception is printed and leaves the old text.
     */
    protected void refreshResultDescription() {
        if (getView() == null)
            return;
        try {
            TextView descriptionView = (TextView)getView().findViewById(R.id.diagnosis_result_text);

            int level = getCurrentModeLevel();
            String result = getResultStringByStar(level);
            Log.v("KK", "level : " + level + ", result : " + result);
            descriptionView.setText(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default layout; createView inflates whatever a subclass returns here.
     */
    protected int getLayout() {
        return R.layout.compare_one_layout;
    }

    public abstract String getMode();

    /**
     * Built in the constructor on every device, unlike mView.
     */
    private LinearLayout mDiagnosisLabel = null;

    public LinearLayout getDiagnosisLabel() {
        return mDiagnosisLabel;
    }

    public String getDiagnosisTitle(Context context) {
        return getDiagnosisModeName(context);
    }

    /**
     * Sets the star rating to the level from getCurrentModeLevel without any animation; it does
     * nothing when there is no view or no diagnosis_result_star.
     */
    public void doResultAnimation() {

        View parent = getView();
        getResultValue();
        if (parent == null)
            return;
        RatingBar rb = (RatingBar)parent.findViewById(R.id.diagnosis_result_star);
        if (rb != null) {
            int level = getCurrentModeLevel();
            rb.setRating(level);
        }
    }

    /**
     * @param mResultValue the mResultValue to set
     */
    protected final void setResultValue(int mResultValue) {
        this.mResultValue = mResultValue;
    }

    /**
     * 0 until setExtra reads "Result"; refreshTitle treats any value of 0 or less as no result.
     */
    private int mResultValue = 0;

    /**
     * @return the mResultValue
     */
    protected int getResultValue() {
        return mResultValue;
    }

    /**
     * Flattens separators so each saved path gets one temp file, e.g. "d1/org.jpg" gives TEMP_DIR
     * plus "d1_org.jpg". Returns null without extras or without "ImagePath".
     */
    public String getOrgFileName() {
        String orgFileName = null;
        try {
            if (mExtras != null)
                orgFileName = Define.TEMP_DIR + mExtras.getString("ImagePath").replace(File.separator, "_");
        } catch (JSONException e) {
            Log.e("FILE", e.toString(), e);
        }
        return orgFileName;
    }

    /**
     * Same flattening as getOrgFileName, for the "Result_Ext" path.
     */
    public String getDiagFileName() {
        String diagFileName = null;
        try {
            if (mExtras != null)
                diagFileName = Define.TEMP_DIR + mExtras.getString("Result_Ext").replace(File.separator, "_");            
        } catch (JSONException e) {
            Log.e("FILE", e.toString(), e);
        }
        return diagFileName;
    }

    public abstract String getJSONKeyName();

    public abstract String getDiagnosisModeName(Context context);

    /**
     * True only when both the diagnosis and the original temp files exist.
     */
    public boolean isDiagnosised() {
        String diagFileName = getDiagFileName();
        if (diagFileName == null)
            return false;
        File diagFile = new File(diagFileName);
        return diagFile.exists() && isOrgImageExist();
    }

    /**
     * A null file name makes the File constructor throw; the empty catch turns that into false.
     */
    public boolean isOrgImageExist() {
        boolean result = false;
        try {
            File orgFile = new File(getOrgFileName());
            if (orgFile.exists())
                result = true;
        } catch (Exception e) {

        }
        return result;
    }
    
    /**
     * Redraws both progress bars and then calls notifyDiagnosis, which this bundle inherits.
     */
    public void refreshGender() {
        Log.v("PR", "call refreshProgress, 5");
        refreshProgress(true,true);
        notifyDiagnosis();
    }
}
