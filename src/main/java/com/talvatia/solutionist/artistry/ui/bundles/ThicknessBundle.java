/*
 * Implements the hair-thickness measurement step. After a shot, runDiagnosis builds a dialog
 * around a GestureView that holds the original image, and the user places two points there. The
 * listener turns the distance between those points into a thickness using the subclass ratio.
 * Edits are kept in temporary points and a temporary thickness, and only OK copies them into the
 * committed fields. OK then turns the thickness into a capped score, saves a snapshot of the
 * gesture view as the diagnosis image and refreshes the result screen. A helper view is added to
 * the window manager while the dialog is open and removed on dismiss, and each preview first sends
 * a camera calibration query.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.talvatia.solutionist.artistry.widget.GestureView;

import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Subclasses supply the ratio that turns a measured distance into the millimetre value shown, and
 * the id of the gesture view inside the dialog layout.
 */
public abstract class ThicknessBundle extends HairDiagnosisBundle {
    private final String TAG = getClass().getSimpleName();
    /**
     * Size of the helper overlay, worked out once, on the first dialog, as a quarter of the
     * display width at a 4:3 aspect; 0 means not yet worked out. Example: a display 1280 px wide
     * gives 320 x 240.
     */
    private int mHelprtWidth = 0;
    private int mHelprtHeight = 0;
	private AlertDialog mDialog = null;
    /**
     * Endpoints of the last accepted measurement, passed to the gesture view so that a reopened
     * dialog shows them; the Temp pair holds the edits made in the open dialog.
     */
    private Point mLeft = null;
    private Point mRight = null;
    private Point mLeftTemp = null;
    private Point mRightTemp = null;
    /**
     * Set while the loading task runs, so a second request is ignored until the dialog is built.
     */
    private boolean mIsShowDialog = false;
    private View mHelperView = null;
    protected abstract double getDefaultRatio();
    /**
     * Accepted thickness in mm; the Temp copy is overwritten by every measurement callback and is
     * copied back only on OK.
     */
    private double mLastThickness = 0.0f;
    private double mLastThicknessTemp = 0.0f;
    /**
     * When true, startPreview asks the camera for the magnification calibration variable of the
     * current lens before the preview starts.
     */
    private static final boolean USE_CALIBRATION = true;
    private TextView mHairThickness = null;

    public ThicknessBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    protected String getResultStringByStar(int raringValue) {
        ResultStringUtil mResultStringUtil = new ResultStringUtil(getActivity());
        String str = mResultStringUtil.getResultBody(getMode(), getResultValue(), Integer.parseInt(getLenseType()),
                SharedData.getInstance().getSkinTypeValue(getActivity()));

        Log.v("PP", "getResultValue() : " + getResultValue() + ", str : " + str);
        return str;
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairThickness);
    }

    protected abstract int getGestureViewId();

    protected void refreshResultDescription() {
        super.refreshResultDescription();
        TextView subResult = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
        if (subResult != null) {
            // Left blank only when nothing has been measured and there is no score; otherwise it
            // shows the accepted thickness with three decimals, e.g. 0.0634 becomes "0.063 mm".
            if (mLastThickness == 0.0f && getResultValue() == 0) {
                subResult.setText("");
            } else {
                // 측정값이 소숫점 넷째자리에서 반올림
                subResult.setText(String.format(Locale.ENGLISH, "%.3f mm", mLastThickness * 1000 / 1000));
            }
        }
    }

    public String get3DFileName() {
        return null;
    }

    protected void initView(View bundleView) {
        super.initView(bundleView);
        notUseCompare();
    }

    protected String getConstModeName() {
        return "MODE_HAIR_THICKNESS";
    }

    @Override
    public String getJSONKeyName() {
        return "HairThickness";
    }

    @Override
    protected int getLED() {
        return 0;
    }

    @Override
    protected void startPreview() {
        if(USE_CALIBRATION) {
            // The query name includes the lens type, e.g. lens type "202" gives
            // GET_VAR:HAIR202_MAGCAL; with no camera, the preview starts without a query.
            LiteCamera camera = CameraData.getInstance().getCameraInstance();
            if(camera != null)
                camera.doQuery("GET_VAR:HAIR" + getLenseType() + "_MAGCAL", false);
        }
        super.startPreview();
    }

    @Override
    protected void runDiagnosis() {
        showAutoDialog();
    }

    public String getMode() {
        return "MODE_HAIR_THICKNESS";
    }

    /**
     * Clears the points of any earlier measurement before the base class handles the new image, so
     * the next dialog starts with no endpoints.
     */
    public boolean onShot(byte[] data) {
        clearResultValue();
        return super.onShot(data);
    }

    protected void clearResultValue() {
        mLeft = null;
        mRight = null;
        mLeftTemp = null;
        mRightTemp = null;

        super.clearResultValue();
    }

    /**
     * Keeps the thickness here as well, so refreshResultDescription can show it in millimetres.
     */
    protected void setExternResultValue(double thickness) {
        super.setExternResultValue(thickness);
        mLastThickness = thickness;
    }

    public String getModeName() {
        return "Thickness";
    }

    /**
     * Dismisses any open dialog first, then runs a task that prepares the gesture view in
     * doInBackground and builds and shows the dialog in onPostExecute.
     */
    private void showAutoDialog() {
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
        
        // A load already in progress takes priority; the flag is cleared at the end of
        // onPostExecute.
        if(mIsShowDialog == true)
            return;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.thickness_dialog, null);
        final GestureView gestureView = (GestureView) view.findViewById(getGestureViewId());
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                mIsShowDialog = true;
                Utils.showProgressDialog(getActivity(), getActivity().getString(R.string.Waiting));
            }

            @Override
            protected Object doInBackground(Object... params) {
                if (mHelprtWidth == 0) {
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    mHelprtWidth = wm.getDefaultDisplay().getWidth() / 4;
                    mHelprtHeight = (int) (((float) mHelprtWidth / 4.0f) * 3.0f);
                }

                // Marks the camera data as having a dialog open; the dismiss listener clears this
                // mark.
                CameraData.getInstance().setIsDialog(true);

                // Each dialog starts from the accepted thickness with no pending points, so Cancel
                // leaves the previous result as it was.
                mLeftTemp = null;
                mRightTemp = null;
                mLastThicknessTemp = mLastThickness;
                mHairThickness = (TextView) view.findViewById(R.id.thickness_length);
                mHelperView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.thickness_helper_view, null);
                
                gestureView.setVisibility(View.VISIBLE);
                gestureView.setHelperView(mHelperView);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                // Decodes the original shot as a mutable bitmap, which the gesture view receives
                // together with mThicknessListener for measurement callbacks.
                Bitmap bm = Utils.decodeFile(getOrgFileName(), options);

                gestureView.initBitmap(bm, mThicknessListener);
                // Every touch is passed to the gesture view and consumed.
                gestureView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ((GestureView) v).processTouch(event);
                        return true;
                    }
                });

                return null;
            }

            protected void onPostExecute(Object result) {
                Utils.dismissProgressDialog();

                // Shows the accepted endpoints, or none after a new shot, because clearResultValue
                // set them to null.
                gestureView.show(mLeft, mRight);
                
                // Layouts that contain the size dummy view have their own OK and Cancel buttons;
                // otherwise the dialog builder adds them. Both OK paths go through onDialogOk.
                View sizeDummy = view.findViewById(R.id.density_dialog_size_dummy);
                if (sizeDummy == null) {
                    mDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.HairThickness).setView(view).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDialogOk(gestureView);
                        }
                    }).setNegativeButton(R.string.Cancel, null).create();
                } else {
                    final View ok = view.findViewById(R.id.density_ok);
                    if (ok != null) {
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onDialogOk(gestureView);
                            }
                        });
                    }

                    View cancel = view.findViewById(R.id.density_cancel);
                    if (cancel != null) {
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                    }

                    mDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.HairThickness).setView(view).create();
                }

                // Back and outside touches can't cancel the dialog, so it closes only through its
                // buttons.
                mDialog.setCancelable(false);
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Whichever button closed the dialog, this removes the overlay added below
                        // and resets the dialog and camera-data state.
                        if(mHelperView != null) {
                            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                            wm.removeView(mHelperView);
                            mHelperView = null;
                        }

                        mDialog = null;
                        CameraData.getInstance().setIsDialog(false);
                    }
                });
                AramDialog.getInstance().showDialog(mDialog);
                
                // The helper overlay sits at the top-left corner, uses the size computed in
                // doInBackground, and is added after the dialog is shown, then hidden right away.
                WindowManager.LayoutParams mlp = new WindowManager.LayoutParams(mHelprtWidth, mHelprtHeight, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
                mlp.gravity = Gravity.TOP | Gravity.LEFT;
                
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                wm.addView(mHelperView, mlp);

                mHelperView.setVisibility(View.GONE);
                mIsShowDialog = false;
            }
        };

        task.execute(new Object());
    }

    /**
     * Copies the pending points and thickness before scoring, because calcThicknessResult reads
     * mLastThickness.
     */
    private void onDialogOk(GestureView gestureView) {
        Log.v("TK", "set onDialogOk");
        mLeft = mLeftTemp;
        mRight = mRightTemp;
        mLastThickness = mLastThicknessTemp;

        calcThicknessResult(gestureView);

        mDialog.dismiss();
        notifyDiagnosis();
    }

    protected Dialog getDiagnosisDialog() {
        return mDialog;
    }

    private void calcThicknessResult(View view) {
        HairConverter hairManager = new HairConverter();
        hairManager.setMode("MODE_HAIR_THICKNESS");
        // The thickness in mm times 1000 is truncated to an int and capped at 75 before scoring,
        // e.g. 0.0812 mm gives 81, which is capped to 75. The stored score is at least 1.
        int conInt = (int) (mLastThickness * 1000);
        if (conInt > 75) {
            conInt = 75;
        }
        int score = hairManager.getScore(conInt);
        setResultValue(Math.max(1, score));

        setExternResultValue(mLastThickness);
        // Captures the gesture view's drawing and writes it as a JPEG at quality 100 to the
        // diagnosis file; a write failure is only printed, and the refresh below still runs.
        view.buildDrawingCache();
        
        view.setWillNotDraw(false);
        Bitmap bm = view.getDrawingCache();
        view.setWillNotDraw(true);
        
        FileOutputStream out = null;
        try{
            out = new FileOutputStream(getDiagFileName());
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (out != null) {
                try { out.close(); } catch (Exception e) { e.printStackTrace(); }
            }
        }
        
       // Refreshes the result screen with the new score, image and thickness text, and enables the
       // compare button if the layout has one.
       doResultAnimation();

       showDiagImage();
       refreshRatingBar();
       refreshResultDescription();
       refreshProgress(true, false);
       refreshDiagnosisBtn();
       
       View compareBtn = getView().findViewById(R.id.compare_btn);
       if(compareBtn != null)
           compareBtn.setEnabled(true);
       
       notifyDiagnosis();
       alwaysUseAnalysis();
    }

    /**
     * Receives each distance the gesture view reports and updates only the temporary state and the
     * live label in the dialog.
     */
    private ThicknessListener mThicknessListener = new ThicknessListener() {

        private static final double DBMPP_1_DEAFULT = 0.002;
        private static final double DBMPP_2_DEAFULT = 0.0025;

        @Override
        public void onMeasurement(double distance, boolean auto, Point leftTemp, Point rightTemp) {
            // The points are copied, so later changes the gesture view makes to its own objects
            // don't alter the pending ones; a null left point clears both.
            if (leftTemp != null) {
                mLeftTemp = new Point(leftTemp.x, leftTemp.y);
                mRightTemp = new Point(rightTemp.x, rightTemp.y);
            } else {
                mLeftTemp = null;
                mRightTemp = null;
            }

            double ratio = getDefaultRatio();

            Log.v("TK", "ratio : " + ratio + ", distance : " + distance);
            // Thickness is distance times the subclass ratio. It is kept as a temporary value
            // that only OK commits to mLastThickness; Cancel leaves the committed value.
            double dbThickness = distance * ratio;

            // Example: a distance of 40 with a ratio of 0.002 gives 0.080, shown in the dialog as
            // "0.080" without a unit.
            mLastThicknessTemp = dbThickness;
            if(mHairThickness != null) {
                mHairThickness.setText(String.format(Locale.ENGLISH, "%.3f", mLastThicknessTemp * 1000 / 1000));
                Log.v("TT", "dbThickness : " + dbThickness);
            }
        }
        
        private double getDbmpp2() {
            return DBMPP_2_DEAFULT;
        }

        private double getDbmpp1() {
            return DBMPP_1_DEAFULT;
        }
    };

    /**
     * Callback the gesture view receives in initBitmap; its first argument arrives as the measured
     * distance, not yet as a thickness.
     */
    public interface ThicknessListener {

        void onMeasurement(double thickness, boolean auto, Point leftTemp, Point rightTemp);
    }

    /**
     * Scale from the captured image view's on-screen width to 640; e.g. a view 320 px wide gives
     * 2.0.
     */
    private double getRatio() {
        View view = getView().findViewById(R.id.captured_image);

        double width = view.getWidth();
        Log.v("PP", "width : " + width);
        return 640 / width;
    }
}
