/*
 * Drives a hydration comparison screen. When the view resumes, it sets the date title and the
 * result text, then calls onAnimationEnd. That method hides the star rating, fills two
 * AramProgress bars (an age and skin-type standard, and the measured value), seeds the hydration
 * graph, and makes the graph area toggle the original and diagnosis flag on tap. While resumed, an
 * age-change broadcast repeats the same refresh through onReceive. Result text comes from
 * ResultStringUtil, keyed by getResultValue and the skin type stored in SharedData.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.CompareOneBundle;
import com.talvatia.solutionist.artistry.utils.AramProgress;
import com.talvatia.solutionist.artistry.utils.GraphView;
import com.talvatia.solutionist.artistry.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class MoistureCompareBundle extends CompareOneBundle implements View.OnClickListener {

    private final String TAG = "TTT";


    public MoistureCompareBundle(Activity activity, JSONObject customInfo) {
        super(activity, customInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All view work is skipped until a view exists, since every lookup below goes through
        // getView().
        if (getView() != null) {
            decodeAnalysisBottomTitle();

            // refreshRatingBar sets this same sub-title again inside onAnimationEnd, both times
            // from getResultTitle.
            TextView resultTitelTv = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
            resultTitelTv.setText(getResultTitle());
            Log.v("PR", "call onAnimationEnd, 7");
            // Called directly so that resuming refreshes the progress bars, text and graph without
            // waiting for an animation callback.
            onAnimationEnd();
        }
    }


    @Override
    public View createView(LayoutInflater inflater) {
        View v = super.createView(inflater);

        return v;
    }


    @Override
    public void onAnimationEnd() {
        Log.v("PR", "call onAnimationEnd in moisture, this : " + this);
        Log.v("PR", "call refreshProgress, 7");
        if (getView() != null) {
            doResultAnimation();
            refreshProgress(true, true);
            refreshRatingBar();
            refreshResultDescription();
            View tGraph = getView().findViewById(R.id.graph);
            // setOnClickListener replaces any earlier listener, so repeated resumes leave exactly
            // one click handler on the graph.
            tGraph.setOnClickListener(this);

        }
    }

    @Override
    public void doResultAnimation() {

        View v = getView();
        if (v != null) {
            RatingBar resultRatingBar = (RatingBar) v.findViewById(R.id.diagnosis_result_star);
            // If the layout has no rating bar, the margin is left as it is too.
            if (resultRatingBar != null) {
                resultRatingBar.setVisibility(View.GONE);
                View subTitle = v.findViewById(R.id.diagnosis_result_sub_title);
                // The cast requires the sub-title's parent to be a LinearLayout; any other parent
                // throws ClassCastException here.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) subTitle.getLayoutParams();


                lp.leftMargin = 0;
                subTitle.setLayoutParams(lp);


            }


        }

    }

    /**
     * Dereferences getView() without a check, so callers must only call this while a view exists.
     */
    private void invalidateGraph() {
        ViewGroup graph = (ViewGroup) getView().findViewById(R.id.graph);
        graph.invalidate();
    }

    @Override
    protected void decodeAnalysisBottomTitle() {
        if (getView() != null) {
            try {
                ((TextView) getView().findViewById(R.id.diagnosis_result_title))
                        .setText(getDiagnosisDate().split(" ")[0]);
            } catch (Exception e) {
                com.talvatia.solutionist.artistry.utils.Log.e("EX", e.toString(), e);
            }
        }
    }


    @Override
    protected String getResultTitle() {

        com.talvatia.solutionist.artistry.utils.Log.v("KP", "refresh title");
        ResultStringUtil mManager = new ResultStringUtil(getActivity());
        String hydration = mManager.getResultTitleHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));

        return hydration;
    }


    @Override
    protected void refreshRatingBar() {

        getResultValue();


        View v = getView();
        if (v != null) {
            TextView resultTitelTv = (TextView) v.findViewById(R.id.diagnosis_result_sub_title);
            resultTitelTv.setText(getResultTitle());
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
        // The only subscribed broadcast, which is why onReceive refreshes the age-based standard.
        String[] broadcasts = {"ACTION_AGE_CHANGED"};
        return broadcasts;
    }

    @Override
    public void refreshProgress(boolean doAnimation, boolean isAge) {
        Log.v("PR", "call refreshProgress, this : " + this);

        if (getView() != null) {

            if (isAge) {
                AramProgress ap = (AramProgress) getView().findViewById(R.id.moisture_ave);
                ap.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), doAnimation);
            }

            AramProgress ap = (AramProgress) getView().findViewById(R.id.moisture_value);
            ap.setProgress(getResultValue(), doAnimation);

            // A result of zero or below leaves the graph with its previous seed, so an empty
            // measurement does not draw a curve.
            if (getResultValue() > 0) {
                GraphView gv = (GraphView) getView().findViewById(R.id.hydration_graph);
                gv.setSeedValue(getResultValue());
                gv.invalidate();
                invalidateGraph();
            }


        }
    }

    @Override
    protected int getLayout() {
        return R.layout.moisture_compare_fragment;
    }


    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Moisture);
    }

    @Override
    public String getModeName() {
        return "Hydration";
    }

    /**
     * Hydration comparison uses no original, diagnosis or 3D image files; every file getter here
     * returns null, not an empty list.
     */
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
    public String getMode() {
        return "MODE_HYDRATION";
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    protected String getResultStringByStar(int n) {

        ResultStringUtil mManager = new ResultStringUtil(getActivity());
        String hydration = mManager.getResultBodyHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));


        Log.v("KP", "prev send, SharedData.getInstance().getAgeValue(): " + SharedData.getInstance().getAgeValue());
        return hydration;
    }

    @Override
    public int getResultIntByStar(int n) {

        // -1 when there is no result, otherwise a band index 0..2
        int hydration = getResultValue();

        // Traced: 0 gives -1, 39 gives 0, 40 and 59 give 1, and 60 or more gives 2. The star
        // argument n plays no part.
        if (hydration <= 0) {
            return -1;
        } else if (hydration < 40) {
            return 0;
        } else if (hydration < 60) {
            return 1;
        } else {
            return 2;
        }

    }

    @Override
    public String getJSONKeyName() {
        return "Hydration";
    }


    @Override
    protected Method getCurrentModelLevelMethod() {

        Method mResultGetter = null;

        try {

            Class<SkinDefineData> clz = SkinDefineData.class;
            mResultGetter = clz.getMethod("getHydrationLevel", int.class, int.class);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }

        return mResultGetter;
    }

    @Override
    protected void showOrgImage() {
        // Both show methods make the same layout visible; only the isOrgImageShow flag differs
        // between them.
        isOrgImageShow = true;
        View view = getView().findViewById(R.id.moisture_layout);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showDiagImage() {
        isOrgImageShow = false;
        View view = getView().findViewById(R.id.moisture_layout);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Each tap flips isOrgImageShow through the show methods; moisture_layout stays
            // visible either way.
            case R.id.graph:
                if (isOrgImageShow) {
                    showDiagImage();
                } else {
                    showOrgImage();
                }
                break;
        }
    }
}
