/*
 * Supplies thickness-specific values to the hair comparison screen: the lens type from the running
 * type, the mode and JSON key names, the result text, and a sub-result line with the thickness in
 * millimetres. The thickness set through setExternResultValue feeds the sub-result line, while the
 * score from getResultValue feeds the level. No model-level method and no file name lists are
 * supplied; those getters return null.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ThicknessCompareBundle extends HairCompareBundle
{
    private final String TAG = getClass().getSimpleName();
    private double mLastThickness = 0.0f;

	public ThicknessCompareBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	public String getLenseType() {
        // Running type 2 selects lens 203; type 1 and any other value keep 202.
        int lenseType = 202;
        int mode = ConnectActivity.getRunningType(getActivity());
        switch(mode) {
            case 1 :
                lenseType = 202;
                break;
            case 2 :
                lenseType = 203;
                break;
        }
        return "" + lenseType;
    }

    /**
     * The result text depends on the mode, the score, the lens type parsed as an integer, and the
     * stored skin type.
     */
    protected String getResultStringByStar(int raringValue) {
        ResultStringUtil mResultStringUtil = new ResultStringUtil(getActivity());
        String str = mResultStringUtil.getResultBody(getMode(), getResultValue(), Integer.parseInt(getLenseType()),
                SharedData.getInstance().getSkinTypeValue(getActivity()));

        Log.v("PP", "getResultValue() : " + getResultValue() + ", str : " + str);
        return str;
    }

	@Override
	public int getLayout() {
		// Logs the resource name of the base layout and returns the layout unchanged.
		int layout = super.getLayout();
		String name = getActivity().getResources().getResourceName(layout);
		Log.v("LA", "idName : " + name);
		return layout;
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.HairThickness);
	}

	protected void refreshResultDescription() {
        super.refreshResultDescription();
        TextView subResult = (TextView)getView().findViewById(R.id.diagnosis_result_sub_result);
        if(subResult != null)
        {
            // Unlike the measuring bundle, this one also hides the line when it is empty and shows
            // it again once a value exists.
            if(mLastThickness == 0.0f && getResultValue() == 0) {
                subResult.setText("");
                subResult.setVisibility(View.GONE);
            } else {
                // 측정값이 소숫점 넷째자리에서 반올림
                subResult.setText(String.format(Locale.ENGLISH, "%.3f mm", mLastThickness * 1000 / 1000));
                subResult.setVisibility(View.VISIBLE);
            }
        }
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	protected String getConstModeName() {
		return "MODE_HAIR_THICKNESS";
	}

	@Override
	public String getJSONKeyName() {
		return "HairThickness";
	}

	protected void initView(View data) {
		super.initView(data);
	}

	/**
	 * Keeps the thickness for refreshResultDescription.
	 */
	protected void setExternResultValue(double thickness) {
        super.setExternResultValue(thickness);
        mLastThickness = thickness;
    }

	@Override
	public String getMode() {
		return "MODE_HAIR_THICKNESS";
	}

	@Override
	public String getModeName() {
		return "Thickness";
	}

	@Override
	protected Method getCurrentModelLevelMethod() {
		return null;
	}

	@Override
	public int getCurrentModeLevel() {
		HairConverter hairCoverter = new HairConverter();
		hairCoverter.setMode(getMode());
		// A score of 0 or less means there is no result and gives level 0; otherwise the level
		// comes from the static HairConverter.getLevelFromScore.
		int score = getResultValue();
		return score > 0 ? HairConverter.getLevelFromScore(score) : 0;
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
