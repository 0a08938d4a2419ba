/*
 * Shows a hair-loss result as a front image and a temporal image side by side, with a star rating,
 * a class label and a hair-type line, on top of the sebum compare screen. One stored result
 * integer carries two values: setExtra splits it into a hair-loss class (mSelectedMainType) and a
 * sub type (mSelectedSubType), and the refresh methods read those fields along with
 * getResultValue. onAnimationEnd runs the refresh sequence and picks which image set is shown.
 * Image paths include the diagnosis date, so setExtra sets that date before it copies or writes
 * any file. The gender chosen in initView decides whether the hair-type line shows the woman type.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.SebumCompareBundle;
import com.talvatia.solutionist.artistry.utils.AramProgress;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class HairLossCompareBundle extends SebumCompareBundle {
    /**
     * Hair-loss class decoded from the score, normally 1 to 7; 0 means no result, and hasExtra,
     * refreshProgress and getCurrentModeLevel all treat 0 as empty.
     */
    private int mSelectedMainType = 0;
    /**
     * Sub type taken from the thousands part of the result; 1 to 5 map to the drawable codes tm,
     * to, tu, tc and tw, and to the hair-type strings in getTypeBySubSelect.
     */
    private int mSelectedSubType = 0;
    /**
     * Working selection for the type picker built in setMainTypeButton; icon clicks change only
     * these temp fields, never the committed class and sub type above.
     */
    private int mSelectedMainTypeTemp = 0;
    private int mSelectedSubTypeTemp = 0;
    /**
     * Last decoded front and temporal drawables, shared by the picker previews and by the
     * diagnosis files rebuilt in setExtra.
     */
    private Bitmap mSelectedLeftBitmap = null;
    private Bitmap mSelectedRightBitmap = null;

    /**
     * Indexed by class minus one, so class 3 gives "III"; the seven entries match the seven picker
     * icons.
     */
    private String mSelectedLatinNumber[] = {"I", "II", "III", "IV", "V", "VI", "VII"};

    /**
     * Returned by getOrgFileNames and getDIagFileNames; this class never adds to them.
     */
    private ArrayList<String> mOrgFileNames = new ArrayList<>();
    private ArrayList<String> mDiagFileNames = new ArrayList<>();

    /**
     * Starts as true and is reset in initView from the customer info or the shared user gender.
     */
    private boolean mIsFemale = true;

    public HairLossCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    protected void initView(View parent) {
        // A "gender" value of 1 in the customer info means female. If there is no customer info,
        // or getInt throws because the key is missing or not numeric, the SharedData gender string
        // is compared with "gender_female" instead.
        JSONObject obj = getCustomerInfo();
        if (obj == null) {
            mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
        } else {
            try {
                int gender = obj.getInt("gender");
                mIsFemale = (gender == 1);
            } catch (Exception e) {
                e.printStackTrace();
                mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
            }
        }


        // Gender is settled before the superclass builds the view.
        super.initView(parent);

        refreshBg();

        // Both lookups are null-checked because this mode shows no average bar or average dot.
        View ave = getView().findViewById(R.id.progress_ave);
        if (ave != null) {
            ave.setVisibility(View.GONE);
        }
        View average_dot_layout = getView().findViewById(R.id.average_dot_layout);
        if (average_dot_layout != null) {
            average_dot_layout.setVisibility(View.GONE);
        }

        // Hides the compare button in every case.
        notUseCompare();

        // Makes the star rating visible; doResultAnimation later fills it.
        RatingBar rb = (RatingBar) parent.findViewById(R.id.diagnosis_result_star);
        if (rb != null) {
            rb.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getResultIntByStar(int star) {
        int i = -1;
        switch (star) {
            case 1:
            case 2:
                i = 0;
                break;
            case 3:
                i = 1;
                break;
            case 4:
            case 5:
                i = 2;
                break;
            default:
                break;
        }
        return i;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.v("HD", "CameraData.getInstance().isHistoryMode() : "+CameraData.getInstance().isHistoryMode());
        // For a live diagnosis (not history mode), analysis is forced on every time the screen
        // resumes.
        if (!CameraData.getInstance().isHistoryMode()) {
            alwaysUseAnalysis();
        }
    }

    @Override
    protected String getLeftZoneName() {
        // Used as the zone suffix in history titles, for example "TakenImage (Front)".
        return getString(R.string.Front);
    }

    @Override
    protected String getRightZoneName() {
        return getString(R.string.Temporal);
    }

    @Override
    public void onAnimationEnd() {

        // refreshTitle may call initView first when previewU is still null, so it runs before the
        // other refresh steps that read views.
        refreshTitle();

        decodeAnalysisBottomTitle();

        refreshRatingBar();


        refreshResultDescription();

        refreshProgress(true, true);

        refreshImageToggleBtn(false);

        doResultAnimation();

        // The org/diag toggle is applied only when isOrgImageExist reports an original capture.
        if (isOrgImageExist()) {
            if (isOrgImageShow) {
                showOrgImage();
            } else {
                showDiagImage();
            }
        }
        Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : "+CameraData.getInstance().isHistoryMode());
        // In history mode the compare button is enabled once an extra record has been loaded.
        if (CameraData.getInstance().isHistoryMode()) {
            Log.v("BUNDLE", "getExtra : "+getExtra());
            if (getExtra() != null) {
                View compare = getView().findViewById(R.id.compare_btn);
                if (compare != null) {
                    compare.setEnabled(true);
                }
            }
        }

        Log.v("AS", "isOrgImageExist() ; " + isOrgImageExist());
        // History mode always ends on the diagnosis image, whatever the toggle says.
        if (CameraData.getInstance().isHistoryMode()) {
            showDiagImage();
        } else if (isOrgImageExist()) {
            if (isOrgImageShow) {
                showOrgImage();
            } else {
                showDiagImage();
            }
        }
        Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : "+CameraData.getInstance().isHistoryMode());
        if (CameraData.getInstance().isHistoryMode()) {
            Log.v("BUNDLE", "getExtra : "+getExtra());
            if (getExtra() != null) {
                View compare = getView().findViewById(R.id.compare_btn);
                if (compare != null) {
                    compare.setEnabled(true);
                }
            }
        }
    }


    @Override
    public void setExtra(JSONObject extra, String diagnosisDate) {
        try {
            setDiagnosisDate(diagnosisDate);

            setResultValue(extra.getInt("Result"));

            // ExValue is optional and read as a double.
            if(extra.has("ExValue")) {
                setExternResultValue(extra.getDouble("ExValue"));
            }

            // The lower three digits hold the score, the thousands hold the sub type
            mSelectedMainType = HairConverter.getHairLossClassRevertScore((getResultValue() % 1000));
            // Example: Result 3045 gives sub type 3 and passes score 45 to HairConverter to get
            // the class.
            mSelectedSubType = getResultValue() / 1000;

            // The first original image is copied into the dated front original file.
            if (extra.has("ImagePath")) {

                Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("ImagePath"), getLeftOrgFile());
            }
            // If the referenced diagnosis image is missing on disk, one is rebuilt from a drawable
            // chosen by the class and sub type decoded just above. Otherwise the stored file is
            // copied.
            if (extra.has("Result_Ext")) {
                File f = new File(getParentFromExtra() + "/" + extra.getString("Result_Ext"));
                if (!f.exists()) {
                    makeHairLossFrontDiagFile();
                } else
                Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("Result_Ext"), getLeftDiagFile());
                Log.v("FFFF","getParentFromExtra() + / + extra.getString(Define.JsonKey.RESULT_EXT) : "+getParentFromExtra() + "/" + extra.getString("Result_Ext"));
            }

            // Second original image goes to the dated temporal original file.
            if (extra.has("ImagePath2")) {
                Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("ImagePath2"), getRightOrgFile());
            }

            // Same missing-file fallback as the front, using the temporal drawable.
            if (extra.has("Result_Ext2")) {
                File f = new File(getParentFromExtra() + "/" + extra.getString("Result_Ext2"));
                if (!f.exists()) {
                    makeHairLossTemporalDiagFile();
                } else
                    Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("Result_Ext2"), getRightDiagFile());

            }
            Log.v("HL", "extra : "+extra);
            Log.v("HL", "getLeftOrgFile() : "+getLeftOrgFile());
        } catch (Exception e) {
            // Fields already set before a failure keep their new values.
            Log.e("HL", e.toString(), e);
        }
    }

    /**
     * The stored value (type and class) and the front and temporal images, under the names the
     * diagnosis screen gives them.
     */
    @Override
    public void shareResult() {
        SharedData.getInstance().setResultValue(getMode(), getResultValue());
        Utils.fileCopy(getLeftOrgFile(), Define.getOrgFile("HairLoss_front"));
        Utils.fileCopy(getLeftDiagFile(), Define.getDiagFile("HairLoss_front"));
        Utils.fileCopy(getRightOrgFile(), Define.getOrgFile("HairLoss_temporal"));
        Utils.fileCopy(getRightDiagFile(), Define.getDiagFile("HairLoss_temporal"));
    }

    /**
     * Builds the drawable name from the committed sub type and class; sub type 2 with class 4
     * gives "loss_to_4_front". It decodes that drawable and writes it as a quality-100 PNG to the
     * dated front diagnosis file. Write errors are only printed, and the stream is closed in
     * finally even when compress throws.
     */
    private void makeHairLossFrontDiagFile() {
        mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(),
                getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect(mSelectedSubType) + "_" + mSelectedMainType + "_front", "drawable",
                        getActivity().getPackageName()));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getLeftDiagFile());
            mSelectedLeftBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (Exception ignored) { }
            }
        }
    }

    /**
     * Same as the front version, but uses the "_temporal" drawable and writes to the dated
     * temporal diagnosis file.
     */
    private void makeHairLossTemporalDiagFile() {

        mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(),
                getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect(mSelectedSubType) + "_" + mSelectedMainType + "_temporal", "drawable",
                        getActivity().getPackageName()));

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getRightDiagFile());
            mSelectedRightBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (Exception ignored) { }
            }
        }
    }


    @Override
    public String getJSONKeyName() {
        // Same key as getModeName, the name for this mode's entry in JSON records.
        return "HairLoss";
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Adds nothing to the superclass view.
        View view = super.createView(inflater);

        return view;
    }


    private void removeAllBackground(View view) {
        // Clears the selection circle on the seven picker icons, loss_tw_1_icon to loss_tw_7_icon,
        // which are looked up by resource name.
        for (int loop = 1; loop <= 7; loop++) {
            view.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + loop + "_icon", "id",
                    getActivity().getPackageName())).setBackgroundDrawable(null);
        }
    }


    @Override
    public void doResultAnimation() {

        Log.v("HL", "call doResutlAni");
            // Sets the stars straight to the level from getCurrentModeLevel; a missing view or
            // rating bar leaves nothing changed.
            View parent = getView();
            if (parent != null) {
                RatingBar rb = (RatingBar) parent.findViewById(R.id.diagnosis_result_star);
                if (rb != null) {
                    int level = getCurrentModeLevel();
                    rb.setRating(level);
                }
            }


    }

    /**
     * Fills the class picker. It shows front and temporal previews for the temp class, its Latin
     * numeral and description, and wires seven icons whose drawables depend on the temp sub type.
     * The numeral lookup needs mSelectedMainTypeTemp between 1 and 7.
     */
    private void setMainTypeButton(final View view) {
        mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(),
                getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front", "drawable",
                        getActivity().getPackageName()));

        mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(),
                getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal", "drawable",
                        getActivity().getPackageName()));


        ((ImageView) view.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
        ((ImageView) view.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);

        // The first icon is highlighted here, but the loop below resets every icon's background,
        // so the final highlight follows mSelectedMainTypeTemp.
        removeAllBackground(view);

        ImageView firstIcon = (ImageView)view.findViewById(getActivity().getResources().getIdentifier("loss_tw_1_icon", "id",
                getActivity().getPackageName()));

        firstIcon.setBackgroundResource(R.drawable.hair_type_circle_selected);

        ((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);

        ((TextView) view.findViewById(R.id.selected_type_dec)).setText(
                getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string",
                        getActivity().getPackageName()));

        for (int loop = 1; loop <= 7; loop++) {
            // Copies the loop index into a final variable so each listener remembers its own class
            // number.
            final int current = loop;
            final ImageView icon = (ImageView) view.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + loop + "_icon", "id",
                    getActivity().getPackageName()));

            icon.setImageResource(getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + loop + "_icon", "drawable",
                    getActivity().getPackageName()));

            if (loop == mSelectedMainTypeTemp) {
                icon.setBackgroundResource(R.drawable.hair_type_circle_selected);
            } else {
                icon.setBackgroundDrawable(null);
            }

            // A click clears all highlights, marks the clicked icon and stores its class as the
            // temp selection. It then refreshes the numeral, the description and both previews
            // from that class.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAllBackground(view);
                    v.setBackgroundResource(R.drawable.hair_type_circle_selected);
                    mSelectedMainTypeTemp = current;
                    ((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
                    ((TextView) view.findViewById(R.id.selected_type_dec)).setText(
                            getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string",
                                    getActivity().getPackageName()));

                    mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(),
                            getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front", "drawable",
                                    getActivity().getPackageName()));

                    mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(),
                            getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal", "drawable",
                                    getActivity().getPackageName()));

                    ((ImageView) view.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
                    ((ImageView) view.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);
                }
            });
        }
    }


    /**
     * Reads the temp sub type. It maps only 1 to 4 and returns null for any other value, including
     * the default 0.
     */
    protected String getTypeFromSubSelect() {
        String type = null;
        switch (mSelectedSubTypeTemp) {
            case 1:
                type = "tm";
                break;
            case 2:
                type = "to";
                break;
            case 3:
                type = "tu";
                break;
            case 4:
                type = "tc";
                break;
        }

        return type;
    }

    /**
     * Same mapping for a given sub type, with 5 added as "tw"; other values return null.
     */
    protected String getTypeFromSubSelect(final int subType) {
        String type = null;
        switch (subType) {
            case 1:
                type = "tm";
                break;
            case 2:
                type = "to";
                break;
            case 3:
                type = "tu";
                break;
            case 4:
                type = "tc";
                break;
            case 5:
                type = "tw";
                break;
        }

        return type;
    }

    @Override
    protected boolean hasExtra() {
        // True once setExtra has decoded a nonzero class.
        return mSelectedMainType != 0;
    }

    @Override
    public void refreshTitle() {
        // Rebuilds the view fields if the preview references are not set yet.
        if (previewU == null) {
            initView(getView());
        }
        View parent = getView();
        TextView uTitleLabel = (TextView) parent.findViewById(R.id.uzone_guide);
        TextView tTitleLabel = (TextView) parent.findViewById(R.id.tzone_guide);

        // While the camera preview is visible, only the zone that owns the current preview is
        // labelled "Previewing".
        if (CameraData.getInstance().isPreviewVisible()) {
            if (currentPreview == previewU) {
                uTitleLabel.setText(R.string.Previewing);
            } else {
                tTitleLabel.setText(R.string.Previewing);
            }

        } else {
            int value = getResultValue() ;
            // Only the score part decides live titles; for example, 2037 leaves 37, which is
            // nonzero, so both zones read "Complete".
            value = value % 1000;
            Log.v("ANA", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode() + ", hasExtra() : " + hasExtra());
            if (CameraData.getInstance().isHistoryMode()) {
                // A history record shows the image kind plus the zone name; without a decoded
                // class both zones read "None".
                if (hasExtra()) {
                    if (isOrgImageShow) {
                        uTitleLabel.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
                        tTitleLabel.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
                    } else {
                        uTitleLabel.setText(getString(R.string.DiagnosisImage) + " (" + getLeftZoneName() + ")");
                        tTitleLabel.setText(getString(R.string.DiagnosisImage) + " (" + getRightZoneName() + ")");
                    }
                } else {
                    uTitleLabel.setText(R.string.None);
                    tTitleLabel.setText(R.string.None);
                }
            } else {
                if (value == 0) {
                    // A visible guide image means that zone is still waiting to be measured, so it
                    // shows the mode name plus "MeasurePoint".
                    if (sebumUguideImage.getVisibility() == View.VISIBLE) {
                        uTitleLabel.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
                    } else {
                        if (isOrgImageShow) {
                            uTitleLabel.setText(R.string.TakenImage);
                        } else {
                            uTitleLabel.setText(R.string.DiagnosisImage);
                        }
                    }

                    if (sebumTguideImage.getVisibility() == View.VISIBLE) {
                        tTitleLabel.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
                    } else {
                        if (isOrgImageShow) {
                            tTitleLabel.setText(R.string.TakenImage);
                        } else {
                            tTitleLabel.setText(R.string.DiagnosisImage);
                        }
                    }
                } else {
                    uTitleLabel.setText(R.string.Complete);
                    tTitleLabel.setText(R.string.Complete);
                }
            }
        }
    }


    @Override
    protected int getLayout() {
        return R.layout.hair_loss_compare_fragment;
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairLossStatus);
    }

    protected void notUseCompare() {
        // Hides the compare button; initView calls this.
        View compare = getView().findViewById(R.id.compare_btn);
        if (compare != null) {
            compare.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshProgress(boolean useAnimation, boolean refreshAve) {
        // Does nothing until a class has been decoded.
        if (mSelectedMainType != 0) {
            if (refreshAve) {
                AramProgress pb = (AramProgress) getView().findViewById(R.id.progress_ave);
                // The average bar gets the standard value for this mode, the user's age and the
                // user's skin type.
                pb.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), useAnimation);
            }
            AramProgress pb = (AramProgress) getView().findViewById(R.id.progress_value);


            int result = getResultValue();
            // The bar receives the raw score (0 to 999) while its label shows the class derived
            // from it, for example "Class 5". A class of 0 leaves the label empty.
            result = result % 1000;

            int value = HairConverter.getHairLossClassRevertScore(result);

            String text = "";
            if (value != 0)
                text = getString(R.string.Class) + " " + value;
            pb.setProgress(result, text, useAnimation);
        }
    }

    @Override
    protected void initProgress() {
        // Resets the value bar to zero with no label, and only when the view exists.
        View parent = getView();
        if (parent != null) {
            ((AramProgress) getView().findViewById(R.id.progress_value)).setProgress(0, "", true);
        }
    }


    @Override
    public String getModeName() {
        return "HairLoss";
    }

    @Override
    public String getMode() {
        // Passed as the mode key to SharedData and to SkinDefineData lookups.
        return "MODE_HAIR_LOSS";
    }



    @Override
    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }

    @Override
    public String getOrgFileName() {
        // Undated names built from the mode name, unlike the dated per-zone files below.
        return Define.getOrgFile(getModeName());
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    /**
     * Empty hook called from initView after the superclass view is built.
     */
    protected void refreshBg() { }

    protected boolean isFemail() {
        return mIsFemale;
    }

    @Override
    public int getCurrentModeLevel() {
        HairConverter converter = new HairConverter();
        converter.setMode(getMode());
        int level = 0;
        if (mSelectedMainType > 0) {
            level = HairConverter.getLevelHairLoss(mSelectedMainType - 1);
        } else {
            level = 0;
        }
        return level;
    }

    @Override
    public String getLenseType() {
        // Hair loss has no lens type.
        return null;
    }

    @Override
    protected String getResultStringByStar(int star) {
        Log.v("XX","startCount : "+star);
        String text;
        switch (star) {
            case 1:
                text = getString(R.string.HairLossLevel1);
                break;
            case 2:
                text = getString(R.string.HairLossLevel2);
                break;
            case 3:
                text = getString(R.string.HairLossLevel3);
                break;
            case 4:
                text = getString(R.string.HairLossLevel4);
                break;
            case 5:
                text = getString(R.string.HairLossLevel5);
                break;
            default:
                text = getString(R.string.HairLossDefault);
                break;
        }
        return text;
    }

    @Override
    protected String getResultTitle() {
        ResultStringUtil util =  new ResultStringUtil(getActivity());
        HairConverter converter = new HairConverter();
        converter.setMode(getMode());

        int value = getResultValue();


        String text;
        // Checks the whole result, not just the score: only a result of 0 asks for the no-result
        // title (-1), and any other result asks for the title of the decoded class.
        if (value == 0) {
            text = util.getResultTitleHairLoss(-1);
        } else {
            text = util.getResultTitleHairLoss(mSelectedMainType);
        }
        Log.v("HL", "value : "+value+", text : "+text);
        return text;
    }

    @Override
    protected void refreshRatingBar() {
        TextView ratingText = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
        ratingText.setText(getResultTitle());


        int result = getResultValue();
        result = result % 1000;
        TextView subTitleText = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
        // A zero score or a zero main type hides the sub result line.
        if (result == 0 || mSelectedMainType == 0) {
            subTitleText.setText("");
            subTitleText.setVisibility(View.GONE);
        } else {
            if (subTitleText != null) {
                // Example for a male record with sub type 1 and class 3: the HairTypeM text, a
                // newline, then "Class III (" plus the Class3Desc string and ")". Female records
                // use the woman type text on the first line.
                String type = getString(getActivity().getResources().getIdentifier("Class" + mSelectedMainType + "Desc", "string",
                            getActivity().getPackageName()));
                String text;
                if (isFemail()) {
                    text = getString(R.string.HairTypeWoman);
                } else {
                    text = getTypeBySubSelect();
                }
                text += "\n";

                text += getString(R.string.Class) + " " + mSelectedLatinNumber[mSelectedMainType - 1] + " ";
                text += "(" + type + ")";


                subTitleText.setVisibility(View.VISIBLE);
                subTitleText.setText(text);

            }

        }
    }

    /**
     * Uses the committed sub type, not the picker's temp value; values outside 1 to 5 give null.
     */
    private String getTypeBySubSelect() {
        String text = null;
        switch (mSelectedSubType) {
            case 1:
                text = getString(R.string.HairTypeM);
                break;
            case 2:
                text = getString(R.string.HairTypeO);
                break;
            case 3:
                text = getString(R.string.HairTypeU);
                break;
            case 4:
                text = getString(R.string.HairTypeComplex);
                break;
            case 5:
                text = getString(R.string.HairTypeWoman);
                break;
        }

        return text;
    }

    @Override
    protected String getLeftOrgFile() {
        // Adding the diagnosis date keeps each record's files apart; shareResult copies them to
        // undated names for the diagnosis screen.
        return Define.getOrgFile("HairLoss_front" + getDiagnosisDate());
    }

    @Override
    protected String getRightOrgFile() {
        // Temporal original capture, dated the same way as the front.
        return Define.getOrgFile("HairLoss_temporal" + getDiagnosisDate());
    }

    @Override
    protected String getLeftDiagFile() {
        // Front diagnosis image; setExtra fills it either by copying or by rebuilding from a
        // drawable.
        return Define.getDiagFile("HairLoss_front" + getDiagnosisDate());
    }

    @Override
    protected String getRightDiagFile() {
        // Temporal diagnosis image, filled the same two ways as the front.
        return Define.getDiagFile("HairLoss_temporal" + getDiagnosisDate());
    }

}
