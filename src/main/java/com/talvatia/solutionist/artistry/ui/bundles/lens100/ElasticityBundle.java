/*
 * Runs the elasticity screen, which measures skin through the camera's moisture sensor and shows
 * the result as a score, progress bars, text and a graph. A start tap or camera key calls
 * doMoisture when WIFI or USB is connected. Otherwise it pings the camera and sets
 * isCameraPreviewRequest, so that the later WIFI connection callback starts the measurement. The
 * camera listener first gets onIdle with a baseline and then onMoisture with a reading. It turns
 * the pair into a score of 1 to 100, stores it in SharedData and refreshes the views on the UI
 * thread. A 15-second Timer ends the attempt with a Retry message if no reading arrives, and each
 * finished graph is saved as a JPEG.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.apm.skin.diagnosis.HydrationDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.ACamera;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.base.HydrateUtil;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.ui.MoistureListener;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.AramProgress;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.SoundManager;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElasticityBundle extends DiagnosisBundle implements View.OnClickListener {
    /**
     * Pending-start flag, set when a ping is sent because the camera is not connected. Only the
     * WIFI branch of onConnection reads it: it starts the measurement once and then clears the
     * flag.
     */
    private boolean isCameraPreviewRequest = false;
    /**
     * Created on the first getKeyListener call and reused after that, so every caller gets the
     * same listener instance.
     */
    private KeyListener mKeyListener = null;
    /**
     * Watchdog for one measurement; startTimer sets it and stopTimer cancels it and sets it back
     * to null.
     */
    private Timer mTimer = null;
    private final String TAG = "TTT";
    /**
     * Result value at the last graph capture. It starts at -1, and setResultValue in this class
     * only stores 0 or 1 to 100, so the first layout pass always saves the graph.
     */
    private int mSavedResultValue = -1;

    /**
     * Hands the activity and customer JSON to the DiagnosisBundle base; no state of its own is set
     * here.
     */
    public ElasticityBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            String title = String.format("%s %s", getString(R.string.Elasticity), getString(R.string.Results));
            getViewResultTitle().setText(title);

            TextView ratingText = getViewSubResultTitle();
            ratingText.setText(getResultTitle());
            Log.v("PR", "call onAnimationEnd, 7");
            onAnimationEnd();
        }
    }

    @Override
    public JSONArray getSavedJSON(File expertFolder, String fragmentTag) {
        JSONArray jsonArray = null;
        if (getResultValue() != 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("DisplayName", getJSONKeyDisplayName());
                jsonObject.put("Name", getJSONKeyName());
                jsonObject.put("Result", getResultValue());
                jsonArray = new JSONArray().put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = super.createView(inflater);

        return view;
    }

    @Override
    public void onAnimationEnd() {
        Log.v("PR", "call onAnimationEnd in moisture, this : " + this);
        Log.v("PR", "call refreshProgress, 7");
        if (getView() != null) {
            refreshProgress(true, true);
            refreshRatingBar();
            refreshResultDescription();
            getView().findViewById(R.id.moisture_diagnosis_start).setOnClickListener(this);
            View star = getViewResultStar();
            if (star != null) star.setVisibility(View.GONE);

            if (CameraData.getInstance().isHistoryMode() && !hasExtra()) {
                ((TextView)getView().findViewById(R.id.diagnosis_state)).setText(R.string.None);
                ((ImageView)getView().findViewById(R.id.none_image)).setImageResource(R.drawable.empty_img);
                getView().findViewById(R.id.ic_camera_preview).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView() != null) {

        }
    }

    @Override
    public KeyListener getKeyListener() {
        if(mKeyListener == null) {
            mKeyListener = new KeyListener() {
                @Override
                public boolean onKey(KEY_ID key, KEY_STATE state) {
                    boolean processed = false;
                    if (!CameraData.getInstance().isResultView()) {
                        switch (key) {
                            case KEY_ID_MENU_UP:
                            case KEY_ID_MENU_DOWN:
                                processed = !CameraData.getInstance().isKeyEnable();
                                break;
                            case KEY_ID_MENU_CAMERA:
                                //if no wifi or usb connection, ping the camera or show the disconnect dialog
                                if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI &&
                                        ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
                                    if (!CameraData.getInstance().isPingProcessRunning()) {
                                        LiteCamera lc = CameraData.getInstance().getCameraInstance();
                                        if (lc != null) lc.makeCameraPing();
                                        isCameraPreviewRequest = true;
                                    } else {
                                        Utils.showDisconnectDialog(getActivity());
                                    }
                                    processed = true;
                                    break;
                                }

                                // Reached only when connected, since the branch above always
                                // breaks.
                                if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI ||
                                        ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
                                    if (CameraData.getInstance().isHistoryMode()) {
                                        SoundManager.playClick();
                                        processed = true;
                                        break;
                                    }

                                    View view = getView();
                                    if (view != null) {
                                        // Delegates to onClick, so the history-mode and
                                        // key-enabled checks live in one place.
                                        onClick(getView().findViewById(R.id.moisture_diagnosis_start));
                                    }
                                    processed = true;
                                }
                                break;
                        }
                    }
                    return processed;
                }
            };
        }
        return mKeyListener;
    }

    private void startTimer() {
        // Cancels any earlier watchdog first, so only one timeout can be pending at a time.
        stopTimer();
        final Timer timer = new Timer();
        mTimer = timer;
        // The task fires once after 15000 ms (15 seconds). It cancels its own Timer through the
        // captured local, which works even if mTimer has been replaced. Then, on the UI thread, it
        // clears the diagnosing flag, shows Retry and hides the progress dialog. onMoisture and a
        // disconnect both call stopTimer to stop this from running.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CameraData.getInstance().setHydrationDiagnosising(false);
                        TextView tv = (TextView)getView().findViewById(R.id.diagnosis_state);
                        tv.setText(R.string.Retry);
                        Toast.makeText(getActivity(), getString(R.string.Retry), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                });
            }
        }, 15000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Shows the graph and asks for a redraw. The capture waits for the next layout pass, because
     * the drawing cache is only correct once the view has been laid out with the new value.
     */
    private void invalidateGraph() {
        final LinearLayout view = (LinearLayout) getView().findViewById(R.id.graph);
        view.setVisibility(View.VISIBLE);
        view.invalidate();
        ViewTreeObserver vto = view.getViewTreeObserver(); vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Runs on the next layout pass only. Comparing against mSavedResultValue
                // writes the capture file only when the result has changed since the last save.
                if (getResultValue() != mSavedResultValue) {
                    saveGraph();
                }
            }
        });
    }

    /**
     * Records the value before capturing, so later layout passes with the same result skip saving.
     * The graph view is rendered through its drawing cache and written as a JPEG at quality 100.
     * Any failure is only logged, so the screen continues without a capture file.
     */
    private void saveGraph() {
        mSavedResultValue = getResultValue();
        LinearLayout view = (LinearLayout) getView().findViewById(R.id.graph);

        Log.v("GR", "save??");
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bm = view.getDrawingCache();

        // Creates the temp directory first so that opening the output stream does not fail on a
        // missing folder.
        File file = new File(Define.TEMP_DIR);
        file.mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(Define.ELASTICITY_GRAPH_CAPTURE_FILE);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (java.lang.Exception e) {
            Log.e("MK", e.toString(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (java.lang.Exception e) {
                    Log.e("MK", e.toString(), e);
                }
            }
        }

        // Releases the drawing cache once the bitmap has been compressed, so the next capture
        // rebuilds it from the current drawing.
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
    }

    @Override
    public void setListener() {
        MoistureListener listener = new MoistureListener() {
            // Baseline reading from the most recent onIdle, which each later onMoisture measures
            // against. It is 0 if onIdle has not run for this listener.
            private int idleValue;
            @Override
            public boolean onMoisture(int value) {
                Log.e(TAG, "moisture value:" + value);
                // Stops the watchdog before anything else, so the timeout message cannot overwrite
                // the outcome handled here.
                stopTimer();
                // -2 shows the TimeoutCheckMoisture message and -1 shows the InitError message.
                // Both clear the diagnosing flag, hide the progress dialog and return without
                // changing the stored result.
                if (value == -2) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CameraData.getInstance().setHydrationDiagnosising(false);
                            TextView tv = (TextView)getView().findViewById(R.id.diagnosis_state);
                            tv.setText(R.string.TimeoutCheckMoisture);
                            hideProgress();
                            Toast.makeText(getActivity(), getString(R.string.TimeoutCheckMoisture), Toast.LENGTH_LONG).show();
                        }
                    });
                    return true;
                } else if (value == -1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CameraData.getInstance().setHydrationDiagnosising(false);
                            TextView tv = (TextView)getView().findViewById(R.id.diagnosis_state);
                            hideProgress();
                            Toast.makeText(getActivity(), getString(R.string.InitError), Toast.LENGTH_LONG).show();
                        }
                    });
                    return true;
                }

                SoundManager.playNotify();
                CameraData.getInstance().getCameraVersion();

                // Each reading is divided by 1000 with integer truncation before subtracting. For
                // example, idle 20000 and value 12000 give 20 - 12 = 8, then 8 * 1.6875 = 13.5.
                // That gives send1 = 3.7 * 13.5^0.55 ≈ 15.5 and send2 = 3.2 * 13.5^0.77 ≈ 23.7,
                // which round to 39.
                double ratio1 = (double)(idleValue/1000 - value/1000);
                ratio1 *= 1.6875;
                double send1 = 3.7*Math.pow(ratio1, 0.55);
                double send2 = 3.2*Math.pow(ratio1, 0.77);

                // The score is capped at 100. A difference of 0 gives 0. A negative difference
                // makes Math.pow return NaN, and Math.round(NaN) is 0. Both cases are then raised
                // to 1, so a finished reading is never 0 and isDiagnosised becomes true.
                int hvalue = (int) Math.min(Math.round((send1+send2)), 100);
                if (hvalue == 0) hvalue = 1;
                setResultValue(hvalue);

                // Notifies first, then clears the diagnosing flag; the view updates follow on the
                // UI thread.
                notifyDiagnosis();
                CameraData.getInstance().setHydrationDiagnosising(false);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewPager vp = (ViewPager)getView().findViewById(R.id.diagnosis_result_pager);
                        if (vp != null) {
                            DeviceInfo deivceInfo = LitePreference.getCurrentDevice(getActivity());
                            // For a device whose sub-vendor is Australia, the result layer is
                            // hidden. The page control is shown only when isDiagnosised holds, and
                            // the pager adapter is refreshed to pick up the new value.
                            if (deivceInfo.getSubVendor().equals("Australia")) {
                                hideResultLayer();
                            }
                            ViewGroup vg = (ViewGroup)getView().findViewById(R.id.page_control);
                            vg.setVisibility(isDiagnosised() ? View.VISIBLE:View.INVISIBLE);
                            vp.getAdapter().notifyDataSetChanged();
                        }

                        refreshRatingBar();
                        Log.v("PR", "call refreshProgress, 9");
                        // The average bar is not redrawn here, because it depends only on age and
                        // skin type, not on the new reading.
                        refreshProgress(true, false);
                        refreshResultDescription();
                        hideProgress();
                        // Triggers the graph capture, which saves because the value differs from
                        // mSavedResultValue.
                        invalidateGraph();
                    }
                });

                return true;
            }

            @Override
            public boolean onIdle(int value) {
                Log.e(TAG, "onIdle value:" + value);
                idleValue = value;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(getString(R.string.TouchToSkin));
                    }
                });
                return true;
            }

            @Override
            public boolean onConnection(CONNECTION_STATE connectionState) {
                if (connectionState == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                    stopTimer();
                    CameraData.getInstance().setHydrationDiagnosising(false);
                } else if (connectionState == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isCameraPreviewRequest) {
                                CameraData.getInstance().setHydrationDiagnosising(true);
                                showProgress(getString(R.string.Waiting));
                                startTimer();
                                LiteCamera lc = CameraData.getInstance().getCameraInstance();
                                if (lc != null) lc.doMoisture();
                                isCameraPreviewRequest = false;
                            }
                        }
                    });
                } else if (connectionState == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CameraData.getInstance().isPreviewVisible()) stopPreview(false);
                        }
                    });

                }
                return false;
            }
        };
        CameraData.getInstance().setCameraListener(listener);
    }

    @Override
    protected String getResultTitle() {
        Log.v("KP", "refresh title");
        ResultStringUtil resultUtil = new ResultStringUtil(getActivity());

        String title = resultUtil.getResultTitleElasticity(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());
        if (TextUtils.isEmpty(title)) {

        }

        return title;
    }

    @Override
    public void refreshAgeSkinType() {
        super.refreshAgeSkinType();
        saveGraph();
    }

    @Override
    protected void refreshRatingBar() {
        View view = getView();
        if (view != null) {
            TextView ratingText = getViewSubResultTitle();
            ratingText.setText(getResultTitle());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.moisture_diagnosis_start:
                if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI ||
                        ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
                    if (!CameraData.getInstance().isHistoryMode() && CameraData.getInstance().isKeyEnable()) {

                        CameraData.getInstance().setHydrationDiagnosising(true);
                        showProgress(getString(R.string.Waiting));
                        startTimer();
                        LiteCamera lc = CameraData.getInstance().getCameraInstance();
                        if (lc != null) lc.doMoisture();
                    }
                } else {
                    if (!CameraData.getInstance().isPingProcessRunning()) {
                        LiteCamera lc = CameraData.getInstance().getCameraInstance();
                        if (lc != null) lc.makeCameraPing();
                        isCameraPreviewRequest = true;
                    } else {
                        Utils.showDisconnectDialog(getActivity());
                    }
                }
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isResumed()) {
            Log.v("PR", "call refreshProgress, 8");
            refreshProgress(true, true);
            refreshRatingBar();
            refreshResultDescription();
            invalidateGraph();
        }
    }

    @Override
    public String[] registBroadcastList() {
        return new String[] {"ACTION_AGE_CHANGED"};
    }

    @Override
    public void refreshProgress(boolean isAnimated, boolean average) {
        Log.v("PR", "call refreshProgress, this : " + this);
        if (getView() != null) {
            if (average) {
                AramProgress stable = (AramProgress) getView().findViewById(R.id.elasticy_ave);
                stable.setProgress(HydrateUtil.getElasticy(SkinDefineData.getStandardValue("MODE_HYDRATION", SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), SharedData.getInstance().getAgeValue()), isAnimated);
            }

            AramProgress elasticy = (AramProgress) getView().findViewById(R.id.elasticy_value);
            int value = HydrateUtil.getElasticy(getResultValue(), SharedData.getInstance().getAgeValue());
            Log.v("KP", "progress getResultValue() : " + getResultValue() + ", value : " + value + ", SharedData.getInstance().getAgeValue() : " + SharedData.getInstance().getAgeValue());
            elasticy.setProgress(value, isAnimated);
            if (getResultValue() > 0) {
                getView().findViewById(R.id.elasticy_graph).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.elasticy_graph).invalidate();
                invalidateGraph();
            }

        }
    }

    @Override
    protected int getLayout() {
        return R.layout.elasticity_fragment;
    }

    @Override
    protected void decodeAnalysisBottomTitle() {
        String title = String.format("%s %s", getString(R.string.Elasticity), getString(R.string.Results));
        getViewResultTitle().setText(title);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Elasticity);
    }

    @Override
    public String getModeName() {
        return "Elasticity";
    }

    @Override
    public int getResultValue() {
        return SharedData.getInstance().getElasticityIdleValue();
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    public String getOrgFileName() {
        return null;
    }

    @Override
    public String getDiagFileName() {
        return null;
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener onDiagnosisListener) {

        Log.e(TAG, "acneW: " + AlgoUtil.getAlgo("ACNE_W"));
        Log.e(TAG, "acneR: " + AlgoUtil.getAlgo("ACNE_R"));
        Log.e(TAG, "acneS: " + AlgoUtil.getAlgo("ACNE_S"));

        HydrationDiagnosisAsync hydrationDiagnosisAsync = new HydrationDiagnosisAsync(getActivity(), onDiagnosisListener);
        return hydrationDiagnosisAsync;
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        return false;
    }

    @Override
    public String getMode() {
        return "MODE_ELASTICITY";
    }

    @Override
    protected int[] getCompareImages() {

        return new int[0];
    }

    /**
     * Maps the difference t0 - tt to a factor. It is 3.0 up to 3000, drops by 0.1 for each further
     * 1000 up to 22000 and is 1.0 beyond that. For example, t0 = 20000 and tt = 12500 give a
     * difference of 7500, which falls in the up-to-8000 band and returns 2.5. A negative
     * difference returns 3.0.
     */
    private double getRatio(int t0, int tt) {
        int delta = t0-tt;
        if (delta <= 3000) {
            return 3.0;
        }
        else if (delta <= 4000) {
            return 2.9;
        }
        else if (delta <= 5000) {
            return 2.8;
        }
        else if (delta <= 6000) {
            return 2.7;
        }
        else if (delta <= 7000) {
            return 2.6;
        }
        else if (delta <= 8000) {
            return 2.5;
        }
        else if (delta <= 9000) {
            return 2.4;
        }
        else if (delta <= 10000) {
            return 2.3;
        }
        else if (delta <= 11000) {
            return 2.2;
        }
        else if (delta <= 12000) {
            return 2.1;
        }
        else if (delta <= 13000) {
            return 2.0;
        }
        else if (delta <= 14000) {
            return 1.9;
        }
        else if (delta <= 15000) {
            return 1.8;
        }
        else if (delta <= 16000) {
            return 1.7;
        }
        else if (delta <= 17000) {
            return 1.6;
        }
        else if (delta <= 18000) {
            return 1.5;
        }
        else if (delta <= 19000) {
            return 1.4;
        }
        else if (delta <= 20000) {
            return 1.3;
        }
        else if (delta <= 21000) {
            return 1.2;
        }
        else if (delta <= 22000) {
            return 1.1;
        }
        else {
            return 1.0;
        }
    }

    @Override
    protected int getGuideBgId() {
        return "gender_female".equals(SharedData.getInstance().getUserGender()) ? R.drawable.guide_moisture:R.drawable.guide_male_moisture;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    protected int getLED() {
        return 0;
    }

    @Override
    protected void clearResultValue() {
        setResultValue(0);
    }

    @Override
    protected void setResultValue(int value) {
        SharedData.getInstance().setElasticityIdleValue(value);
    }

    @Override
    protected String getResultStringByStar(int starCount) {
        ResultStringUtil resultUtil = new ResultStringUtil(getActivity());
        return resultUtil.getResultBodyElasticity(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());
    }

    @Override
    public int getResultIntByStar(int starCount) {
        int result = -1;
        int resultValue = getResultValue();
        if (resultValue > 0) {
            resultValue = HydrateUtil.getElasticy(resultValue, SharedData.getInstance().getAgeValue());
            int skinLevel = SkinDefineData.getSkinLevel("MODE_ELASTICITY", resultValue, SharedData.getInstance().getSkinTypeValue(getActivity()));
            Log.v("TITLE", "level : " + skinLevel);
            switch (skinLevel) {
                case 1:
                case 2:
                    result = 0;
                    break;
                case 3:
                    result = 1;
                    break;
                case 4:
                case 5:
                    result = 2;
                    break;
            }
        }

        return result;
    }

    @Override
    public String getJSONKeyName() {
        return "Elasticity";
    }

    @Override
    public int getCurrentModeLevel() {
        // Passes the raw stored result to the hydration level lookup, without the age conversion
        // used by getResultIntByStar.
        return SkinDefineData.getHydrationLevel(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    @Override
    public boolean isDiagnosised() {
        int result = getResultValue();
        return (result > 0);
    }
}
