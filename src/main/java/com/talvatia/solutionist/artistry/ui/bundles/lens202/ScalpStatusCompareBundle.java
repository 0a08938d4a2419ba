/*
 * Configures the lens-202 scalp-status comparison screen on top of HairCompareBundle. It supplies
 * the lens type, the mode key and display name, the result text and the diagnosis image. The
 * diagnosis image comes from the saved file when that file exists. In history mode without the
 * file, it falls back to a bundled sample drawable chosen by the selected main and sub index. The
 * class returns null for the 3D file, the level method and both file-name lists.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.bundles.HairCompareBundle;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class ScalpStatusCompareBundle extends HairCompareBundle {


    public ScalpStatusCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    protected void initView(View parent) {
        super.initView(parent);
    }


    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.ScalpStatus);
    }

    /**
     * Not marked as an override; returns the same mode key that getMode returns and that the
     * result lookup uses.
     */
    protected String getConstModeName() {
        return "MODE_HAIR_SCALP_STATUS";
    }

    /**
     * startCount plays no part here. Besides the selected index pair, the lookup also takes
     * getResultValue(), and element 0 and element 1 of getSelectedIndex() serve as main and sub.
     */
    @Override
    protected String getResultStringByStar(int startCount) {
        ResultStringUtil rsu = new ResultStringUtil(getActivity());
        int main = getSelectedIndex()[0];
        int sub = getSelectedIndex()[1];
        // The result text is looked up from the selected main/sub index
        String result = rsu.getResultBodyByCompareIndex("MODE_HAIR_SCALP_STATUS", getResultValue(), main, sub);
        return result;
    }

    @Override
    public String getJSONKeyName() {
        return "ScalpStatus";
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_SCALP_STATUS";
    }

    @Override
    public String getModeName() {
        return "ScalpStatus";
    }

    /**
     * Switches the view to the diagnosis image. The original-image flag and the toggle button are
     * turned off first, then the title and the captured image are refreshed with the bitmap from
     * getDiagFile.
     */
    @Override
    protected void showDiagImage() {
        isOrgImageShow = false;
        refreshImageToggleBtn(false);
        refreshTitle();
        refreshCaptureImage(getView(), getDiagFile());
    }

    /**
     * Chooses the diagnosis bitmap in three steps. It uses the file at getDiagFileName() if that
     * file exists. Otherwise, in history mode with a selected index, it uses a bundled drawable.
     * Failing both, it decodes the same path anyway.
     */
    private Bitmap getDiagFile() {
        Bitmap bm;
        File f = new File(getDiagFileName());

        if (f.exists()) {
            bm = Utils.decodeFile(getDiagFileName());
        } else {
            if (CameraData.getInstance().isHistoryMode()) {
                int[] index = getSelectedIndex();
                if (index == null) {
                    bm = Utils.decodeFile(getDiagFileName());
                } else {
                    // The resource name is this prefix, then a category taken from the main index,
                    // then the sub index plus one. Example: index {1, 2} gives
                    // hair_sample_scalp_status_oily_3.
                    String str = "hair_sample_scalp_status_";
                    switch (index[0]) {
                        case 0: // good
                            str += "good_";
                            break;
                        case 1: // oily
                            str += "oily_";
                            break;
                        case 2: // sensitive
                            str += "sensitive_";
                            break;
                        case 3: // dry
                            str += "dry_";
                            break;
                        case 4: // dandruff
                            str += "dandruff_";
                            break;
                        case 5: // seborrhea
                            str += "seborrhea_";
                            break;
                        case 6: // inflammatory
                            str += "inflammatory_";
                            break;
                        case 7: // hair loss
                            str += "hair_loss_";
                            break;
                    }

                    str += (index[1] + 1);

                    Log.v("SEQ", "str : " + str);

                    Resources resource = getActivity().getResources();
                    // getIdentifier resolves the built name among this app package's drawable
                    // resources at run time.
                    int resid = resource.getIdentifier(str, "drawable", getActivity().getPackageName());
                    bm = Utils.decodeResource(resource, resid);
                }
            } else {
                bm = Utils.decodeFile(getDiagFileName());
            }
        }
        return bm;
    }

    /**
     * In history mode, a positive result value plus an existing original image is enough to count
     * as diagnosed; every other case is left to the base class.
     */
    @Override
    public boolean isDiagnosised() {
        if (CameraData.getInstance().isHistoryMode() && getResultValue() > 0 && isOrgImageExist()) {
            return true;
        }
        return super.isDiagnosised();
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

}
