/*
 * Shows the elasticity comparison result screen. On resume, the date title and result sub-title
 * are filled first, then onAnimationEnd hides the star bar, sets the average and result
 * AramProgress gauges, feeds the elasticity graph, and makes the graph clickable. The only
 * registered broadcast, an age change, repeats the gauge, text and graph refresh but not the date
 * title. Every gauge and text value comes from getResultValue plus the age and skin type in
 * SharedData, and HydrateUtil.getElasticy maps raw values onto the gauge scale. Graph clicks flip
 * isOrgImageShow through showOrgImage and showDiagImage.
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
import com.talvatia.solutionist.artistry.base.HydrateUtil;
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

public class ElasticityCompareBundle extends CompareOneBundle implements
		View.OnClickListener {
	private final String TAG = "TTT";
	

	public ElasticityCompareBundle(Activity mActivity, JSONObject ProfileJson) {
		super(mActivity, ProfileJson);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (getView() != null) {
			// The date and sub-title are set before onAnimationEnd, so the texts are in place
			// before the gauges start animating.
			decodeAnalysisBottomTitle();
			TextView subTitle = (TextView) getView().findViewById(
					R.id.diagnosis_result_sub_title);
			subTitle.setText(getResultTitle());
			Log.v("PR", "call onAnimationEnd, 7");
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
		// The graph click listener is attached only here, so graph clicks do nothing until this
		// has run once with a live view.
		if (getView() != null) {
			doResultAnimation();
			refreshProgress(true, true);
			refreshRatingBar();
			refreshResultDescription();
			getView().findViewById(R.id.graph).setOnClickListener(this);
		}
	}

	@Override
	public void doResultAnimation() {
		View view = getView();
		if (view != null) {
			RatingBar bar = (RatingBar) view
					.findViewById(R.id.diagnosis_result_star);
			if (bar != null) {
				// The star rating is hidden for this mode, and the sub-title's left margin is
				// zeroed so the text starts where the bar used to be. The cast assumes the
				// sub-title sits inside a LinearLayout.
				bar.setVisibility(View.GONE);
				final View subTitle = view
						.findViewById(R.id.diagnosis_result_sub_title);

				LinearLayout.LayoutParams lp_subTitle = (LinearLayout.LayoutParams) subTitle
						.getLayoutParams();
				lp_subTitle.leftMargin = 0;
				subTitle.setLayoutParams(lp_subTitle);
			}
		}

	}

	private void invalidateGraph() {
		// getView is not checked here; onReceive and refreshProgress call this only on paths where
		// the view has already been used.
		ViewGroup graph = (ViewGroup) getView().findViewById(R.id.graph);
		graph.invalidate();
	}
	

	@Override
	protected void decodeAnalysisBottomTitle() {
		if (getView() != null) {
			try {
				TextView dateText = (TextView) getView().findViewById(
						R.id.diagnosis_result_title);

				// Keeps only the text before the first space, so any time part of the diagnosis
				// date is dropped. A null date or a missing view makes this throw, and the catch
				// below logs it instead.
				String date = getDiagnosisDate().split(" ")[0];
				dateText.setText(date);
			} catch (Exception e) {
				Log.e("EX", e.toString(), e);
			}
		}
	}
	

	@Override
	protected String getResultTitle() {
		Log.v("KP", "refresh title");
		ResultStringUtil str = new ResultStringUtil(getActivity());
		
		// The title text depends on the result value, the skin type and the age, which is why an
		// age-change broadcast refreshes it again.
		String title = str.getResultTitleElasticity(getResultValue(), SharedData.getInstance()
				.getSkinTypeValue(getActivity()), SharedData.getInstance()
				.getAgeValue());
		return title;
	}
	

	@Override
	protected void refreshRatingBar() {
		View v = getView();
		if (v != null) {
			final TextView subTitle = (TextView) v
					.findViewById(R.id.diagnosis_result_sub_title);
			// The star bar is hidden for this mode, so refreshing the "rating" only means
			// rewriting the sub-title.
			subTitle.setText(getResultTitle());
		}
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts received while the screen is not resumed are ignored. The onResume path then
		// redraws everything anyway.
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
		// The standard average, the mapped result and the texts all depend on age, so an age
		// change is the one event that needs a redraw.
		String[] list = { "ACTION_AGE_CHANGED" };
		return list;
	}

	/**
	 * 진행 상황을 갱신해 줌. true 라면 애니메이션 표현하도록 함.
	 */
	@Override
	public void refreshProgress(boolean useAnima, boolean refreshAvg) {
		Log.v("PR", "call refreshProgress, this : " + this);
		if (getView() != null) {

			if (refreshAvg) {
				AramProgress avg = (AramProgress) getView().findViewById(
						R.id.elasticity_ave);
				// The average gauge takes the standard value for this mode, age and skin type and
				// passes it through the same getElasticy mapping as the result. That puts both
				// gauges on one scale.
				avg.setProgress(HydrateUtil.getElasticy(
						SkinDefineData.getStandardValue(getMode(), SharedData
								.getInstance().getAgeValue(), SharedData
								.getInstance().getSkinTypeValue(getActivity())),
						SharedData.getInstance().getAgeValue()), useAnima);
			}

			AramProgress normal = (AramProgress) getView().findViewById(
					R.id.elasticity_value);
			int value = HydrateUtil.getElasticy(getResultValue(), SharedData
					.getInstance().getAgeValue());

			Log.v("KP", "progress getResultValue() : " + getResultValue()
					+ ", value : " + value
					+ ", SharedData.getInstance().getAgeValue() : "
					+ SharedData.getInstance().getAgeValue());
			normal.setProgress(value, useAnima);
			
			// Only a positive result seeds the graph. A zero or negative result leaves whatever
			// seed the graph already had.
			if (getResultValue() > 0) {
				GraphView ela = (GraphView) getView().findViewById(
						R.id.elasticity_graph);
				ela.setSeedValue(getResultValue());
				ela.invalidate();
				invalidateGraph();
			}
		}
	}
	

	@Override
	protected int getLayout() {
		return R.layout.elasticity_compare_fragment;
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
		return "MODE_ELASTICITY";
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public int getResultIntByStar(int value) {
		// The star tier comes from the mapped stored result, not from the value argument.
		// Examples: mapped 35 gives 0, mapped 50 gives 1, mapped 75 gives 2, and mapped 0 or below
		// gives -1.
		int result = HydrateUtil.getElasticy(getResultValue(), SharedData
				.getInstance().getAgeValue());
		if (result <= 0) { // 측정 안 한 경우 예외 처리
			return -1;
		}
		return result < 40 ? 0 : (result < 60 ? 1 : 2);
	}

	@Override
	public String getJSONKeyName() {
		return "Elasticity";
	}

	@Override
	protected Method getCurrentModelLevelMethod() {
		Method method = null;
		try {
			// Returns null after logging if the lookup fails, so callers receive null rather than
			// an exception.
			method = SkinDefineData.class.getMethod("getHydrationLevel",
					int.class, int.class);
		} catch (Exception e) {
			Log.e("LEVELMETHOD", e.toString(), e);
		}

		return method;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.graph:
			// Each tap switches between the two display states, using isOrgImageShow as the
			// current state.
			if(isOrgImageShow){
				showDiagImage();
			} else {
				showOrgImage();
			}
			break;
		}

	}

	@Override
	protected void showOrgImage() {
		isOrgImageShow  = true;
		getView().findViewById(R.id.elasticity_layout).setVisibility(View.VISIBLE);

	}

	@Override
	protected void showDiagImage() {
		isOrgImageShow  = false;
		getView().findViewById(R.id.elasticity_layout).setVisibility(View.VISIBLE);
	}

	@Override
	protected String getResultStringByStar(int star) {
		ResultStringUtil str = new ResultStringUtil(getActivity());
		
		// The body text is built from the result value, skin type and age. The star argument does
		// not change it.
		String subString = str.getResultBodyElasticity(getResultValue(), SharedData.getInstance()
				.getSkinTypeValue(getActivity()), SharedData.getInstance()
				.getAgeValue());
		return subString;
	}
}
