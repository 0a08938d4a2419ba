/*
 * Runs the pore diagnosis. It builds the original, diagnosis and 3D file paths from the mode name
 * through Define, reads the four PORE tuning values from AlgoUtil, and starts a PoreDiagnosisAsync
 * with them. getDiagnosisTask only creates the task; executeDiagnosisTask then starts it. The
 * result is kept in SharedData's pore slot, read by getResultValue and written by setResultValue.
 * getCurrentModeLevel turns that result and the skin type into a level.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.PoreDiagnosisAsync;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class PoreBundle extends DiagnosisBundle {
    private final String TAG = getClass().getSimpleName();
    /**
     * Created empty in the constructor and returned as the same instances each time, so anything a
     * caller adds is seen by later callers.
     */
    private ArrayList<String> mOrgFileNames;
    private ArrayList<String> mDiagFileNames;

    public PoreBundle(Activity activity, JSONObject customInfo) {
        super(activity, customInfo);
        mOrgFileNames = new ArrayList<String>();
        mDiagFileNames = new ArrayList<String>();
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Pore);
    }

    @Override
    public String getModeName() {
        return "Pore";
    }

    @Override
    public int getResultValue() {
        return SharedData.getInstance().getPoreResultValue();
    }

    @Override
    protected int getGuideBgId() {
        // Only the exact "gender_female" value picks the female guide; any other value, including
        // null, picks the male guide.
        return "gender_female".equals(SharedData.getInstance().getUserGender()) ? R.drawable.guide_pore : R.drawable.guide_male_pore;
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
        return Define.getOrgFile(getModeName());
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        // The four tuning values are logged here and read again in executeDiagnosisTask.
        Log.e(TAG, "poreH: " + AlgoUtil.getAlgo("PORE_H"));
        Log.e(TAG, "poreL: " + AlgoUtil.getAlgo("PORE_L"));
        Log.e(TAG, "poreS: " + AlgoUtil.getAlgo("PORE_S"));
        Log.e(TAG, "poreW: " + AlgoUtil.getAlgo("PORE_W"));
        return new PoreDiagnosisAsync(getActivity(), listener);
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {

        // Arguments go in positional order: original, diagnosis and 3D paths, then the H, L, S and
        // W values as Integer objects. Reordering them changes what each varargs slot carries.
        task.execute(
                getOrgFileName(),
                getDiagFileName(),
                get3DFileName(),
                Integer.valueOf(AlgoUtil.getAlgo("PORE_H")),
                Integer.valueOf(AlgoUtil.getAlgo("PORE_L")),
                Integer.valueOf(AlgoUtil.getAlgo("PORE_S")),
                Integer.valueOf(AlgoUtil.getAlgo("PORE_W"))
        );
        // Reports success once execute has been called, whatever the task later produces.
        return true;
    }

    @Override
    public String getMode() {
        return "MODE_PORE";
    }

    @Override
    protected int[] getCompareImages() {
        return new int[]{
                R.drawable.sample_pore_good,
                R.drawable.sample_pore_normal,
                R.drawable.sample_pore_bad
        };

    }

    @Override
    public String get3DFileName() {
        return Define.get3DFile(getModeName());
    }

    @Override
    protected int getLED() {
        return 2;
    }

    @Override
    protected void setResultValue(int value) {
        SharedData.getInstance().setPoreResultValue(value);
    }

    @Override
    public String getJSONKeyName() {
        return "Pore";
    }

    @Override
    public int getCurrentModeLevel() {
        // The level comes from the stored pore result together with the skin type held in
        // SharedData.
        return SkinDefineData.getPoreLevel(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
    }
}
