/*
 * Diagnoses hair cuticle status by having the user pick one of five sample categories instead of
 * measuring an image. runDiagnosis opens the compare view with those samples. Once a result
 * exists, copyDiagFile writes the chosen sample picture as the diagnosis file; it runs after
 * setExtras loads saved data and after each notifyDiagnosis. getDiagFile reads that file back, but
 * in history mode it rebuilds the picture from the sample drawable. The category index and variant
 * index from getSelectedIndex pick both the drawable and the result text.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CuticleBundle extends HairDiagnosisBundle {
    /**
     * Simple name of the runtime class, so a concrete subclass reports its own name.
     */
    private final String TAG = getClass().getSimpleName();

    public CuticleBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public void setExtras(JSONArray value) {
        super.setExtras(value);
        copyDiagFile();
    }

    @Override
    public void notifyDiagnosis() {
        super.notifyDiagnosis();
        copyDiagFile();
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.CuticleStatus);
    }

    protected String getConstModeName() {
         return "MODE_HAIR_CUTICLE";
    }
    @Override
    protected String getResultStringByStar(int star) {
        ResultStringUtil resultStringUtil = new ResultStringUtil(getActivity());
        int[] selected = getSelectedIndex();
        Log.v("CU", "selected[0] : " + selected[0] + ", selected[1] : " + selected[1]);
        return resultStringUtil.getResultBodyByCompareIndex("MODE_HAIR_CUTICLE", getResultValue(), selected[0], selected[1]);
    }

    @Override
    public String getJSONKeyName() {
        return "Cuticle";
    }

    @Override
    protected int getGuideBgId() {
        // Chooses the female or male guide background from the customer's gender.
        boolean isFemail = isFemail();
        Log.v("ZZ", "isFemail : " + isFemail);
        return isFemail() ? R.drawable.guide_female : R.drawable.guide_male;
    }

    @Override
    protected void runDiagnosis() {
        // Five categories with five samples each, in the index order that copyDiagFile and
        // getDiagFile expect for selected[0]. The keys "good" through "trchoclasia_split" match
        // the name fragments those methods build.
        DiagnosisBundle.Model[] arrayOfModel = new DiagnosisBundle.Model[5];
        arrayOfModel[0] = new DiagnosisBundle.Model(getString(R.string.Good), "good", 5);
        arrayOfModel[1] = new DiagnosisBundle.Model(getString(R.string.CuticleStatusSlightlyDamaged), "slightly_damaged", 5);
        arrayOfModel[2] = new DiagnosisBundle.Model(getString(R.string.CuticleStatusDamaged), "damaged", 5);
        arrayOfModel[3] = new DiagnosisBundle.Model(getString(R.string.CuticleStatusExtremelyDamaged), "extremely_damaged", 5);
        arrayOfModel[4] = new DiagnosisBundle.Model(getString(R.string.CuticleStatusTrichoclasia), "trchoclasia_split", 5);

        DiagnosisBundle.Models localModels = new DiagnosisBundle.Models(arrayOfModel, "hair_sample_cuticle_status_%s_%d");
        DiagnosisBundle.CompareAnalysisView mView = new DiagnosisBundle.CompareAnalysisView(localModels, getActivity().getString(R.string.CuticleStatus));
        runCompareDiagnosis(getString(R.string.CuticleStatus), "MODE_HAIR_CUTICLE", mView);

        // Marks this bundle so the analysis view is always used for this mode.
        alwaysUseAnalysis();
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_CUTICLE";
    }

    @Override
    public String getModeName() {
        return "Cuticle";
    }

    @Override
    protected void showDiagImage() {
        // Clears the original-image flag and the toggle before drawing, so the title and button
        // match the diagnosis picture shown next.
        isOrgImageShow = false;
        refreshImageToggleBtn(false);
        refreshTitle();
        refreshCaptureImage(getView(), getDiagFile());
    }

    private void copyDiagFile() {
        // A result value of 0 or less means nothing has been chosen yet, so no file is written.
        if (getResultValue() > 0) {
            int[] selected = getSelectedIndex();
            if (selected != null) {
                String fileName = "hair_sample_cuticle_status_";


                switch (selected[0]) {
                    case 0: {
                        fileName += "good_";
                    } break;
                    case 1: {
                        fileName += "slightly_damaged_";
                    } break;
                    case 2: {
                        fileName += "damaged_";
                    } break;
                    case 3: {
                        fileName += "extremely_damaged_";
                    } break;
                    case 4: {
                        fileName += "trchoclasia_split_";
                    } break;
                }

                // The variant index starts at zero but names start at 1. For example, selected =
                // {2, 0} gives "hair_sample_cuticle_status_damaged_1".
                fileName += (selected[1] + 1);
                Resources resources = getActivity().getResources();
                // getIdentifier returns 0 when no drawable has this name, for example when
                // selected[0] is outside 0 to 4 and no category fragment was appended.
                final int resourceId = resources.getIdentifier(fileName, "drawable", getActivity().getPackageName());
                Bitmap sample = Utils.decodeResource(resources, resourceId);

                try {
                    Log.v("FILE", "getDiagFileName() : " + getDiagFileName());
                    FileOutputStream out = new FileOutputStream(getDiagFileName());
                    try {
                        // Writes the sample as a JPEG at quality 100 and recycles it afterwards,
                        // since it is used only for this copy. The finally block closes the stream
                        // even when compress or flush throws.
                        sample.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        sample.recycle();
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    Log.e("FILE", e.toString(), e);
                }
            }
        }
    }

    private Bitmap getDiagFile() {
        Bitmap file;
        // In history mode the sample drawable is decoded directly from the saved selection. The
        // file on disk is used only when there is no selection or outside history mode.
        if (CameraData.getInstance().isHistoryMode()) {
            int[] selected = getSelectedIndex();
            if (selected != null) {
                String fileName = "hair_sample_cuticle_status_";


                switch (selected[0]) {
                    case 0: {
                        fileName += "good_";
                    } break;
                    case 1: {
                        fileName += "slightly_damaged_";
                    } break;
                    case 2: {
                        fileName += "damaged_";
                    } break;
                    case 3: {
                        fileName += "extremely_damaged_";
                    } break;
                    case 4: {
                        fileName += "trchoclasia_split_";
                    } break;
                }

                fileName += (selected[1] + 1);
                Resources resources = getActivity().getResources();
                final int resourceId = resources.getIdentifier(fileName, "drawable", getActivity().getPackageName());
                file = Utils.decodeResource(resources, resourceId);
            } else {
                file = Utils.decodeFile(getDiagFileName());
            }
        } else {
            file = Utils.decodeFile(getDiagFileName());
        }

        return file;
    }

    @Override
    public boolean isDiagnosised() {
        // In history mode, a positive result with an original image counts as diagnosed; every
        // other case is decided by the superclass.
        return CameraData.getInstance().isHistoryMode() && getResultValue() > 0 && isOrgImageExist() ? true : super.isDiagnosised();
    }
}
