/*
 * Questionnaire step in the diagnosis flow. It has no camera, LED, guide, rating or diagnosis
 * task, so those overrides return 0, null or false, or do nothing. createView inflates the layout
 * and builds the first three questions. ok_btn appends questions 4 to 17 and records the expansion
 * in a preference. Every answer checkbox reports to onChecked, which keeps a bitmask per question
 * and sets the result to 1 only when all 17 have at least one answer, and to 0 otherwise. The
 * result lives in the SharedData singleton, and btn_next hands control to the registered listener.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.talvatia.solutionist.artistry.widget.CheckBoxGroup;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuestionBundle extends DiagnosisBundle implements
		View.OnClickListener, CheckBoxGroup.OnCheckedListener {

	private final String TAG = getClass().getSimpleName();
	private View mContainer;
	private LayoutInflater mInflater;
	private ArrayList<CheckBoxGroup> checkboxGroupList;
	private OnNextBtnClickListener clickListener;
	/**
	 * One bitmask per question, where bit j is set while answer j is checked. initQuestion sizes
	 * it to the question count of 17.
	 */
	private int[] mSelected = null;

	public interface OnNextBtnClickListener {
		public void onClick();
	}

	public QuestionBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	public void setOnNextBtnClickListener(OnNextBtnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public String getJSONKeyName() {
		return "Question";
	}

	@Override
	protected int getLED() {
		return 0;
	}

	@Override
	protected int getGuideBgId() {
		return 0;
	}

	@Override
	protected void refreshGuideBg() {

	}

	@Override
	protected TextView getViewSubResultTitle() {
		return null;
	}

	@Override
	protected TextView getViewSubResult() {
		return null;
	}

	@Override
	protected TextView getViewSubResultText() {
		return null;
	}

	@Override
	protected RatingBar getViewResultStar() {
		return null;
	}

	@Override
	protected boolean onKeyCamera() {
		return false;
	}

	@Override
	public void refreshTitle() {
	}

	@Override
	protected void refreshRatingBar() {
	}

	@Override
	public int getCurrentModeLevel() {
		return 0;
	}

	@Override
	protected void decodeAnalysisBottomTitle() {
	}

	@Override
	public void refreshProgress(boolean animation, boolean result) {
	}

	@Override
	public String getMode() {
		return "MODE_QUESTION";
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Question);
	}

	@Override
	public String getModeName() {
		return "Question";
	}

	@Override
	protected void setResultValue(int value) {
		// The score is kept in SharedData, and getResultValue reads it back from the same place.
		SharedData.getInstance().setQuestionResultValue(value);
	}

	@Override
	public int getResultValue() {
		return SharedData.getInstance().getQuestionResultValue();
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
	public String get3DFileName() {
		return null;
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		return null;
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		return false;
	}

	@Override
	protected int getLayout() {
		return R.layout.question_fragment;
	}

	@Override
	protected int[] getCompareImages() {
		return null;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		mContainer = super.createView(inflater);
		mInflater = inflater;
		// The list must exist before initQuestion adds the first groups to it.
		checkboxGroupList = new ArrayList<CheckBoxGroup>();

		initQuestion(mContainer);

		return mContainer;
	}



	private void initQuestion(View view) {
		LinearLayout container = (LinearLayout) view
				.findViewById(R.id.question_container);

		view.findViewById(R.id.ok_btn).setOnClickListener(this);
		view.findViewById(R.id.move_top_btn).setOnClickListener(this);
		view.findViewById(R.id.btn_next).setOnClickListener(this);

		int[] questions = new int[] { R.string.Question1, R.string.Question2,
				R.string.Question3, R.string.Question4, R.string.Question5,
				R.string.Question6, R.string.Question7, R.string.Question8,
				R.string.Question9, R.string.Question10, R.string.Question11,
				R.string.Question12, R.string.Question13, R.string.Question14,
				R.string.Question15, R.string.Question16, R.string.Question17 };

		mSelected = new int[questions.length];

		int[] answer1 = new int[] {R.string.Answer1_1,R.string.Answer1_2,R.string.Answer1_3,R.string.Answer1_4
				,R.string.Answer1_5,R.string.Answer1_6,R.string.Answer1_7,R.string.Answer1_8};
		int[] answer2 = new int[] {R.string.Answer2_1,R.string.Answer2_2,R.string.Answer2_3,R.string.Answer2_4};

		TextView descLabel = (TextView) view
				.findViewById(R.id.question_desc_label);
		// The description is formatted with the total question count, 17, not with the three shown
		// at first.
		descLabel.setText(String.format(getString(R.string.QuestionDesc),
				questions.length));

		// Only the first three questions are shown until the list is expanded.
		for (int i = 0; i < 3; i++) {
			LinearLayout item = addQuestionItem(container,
					questions[i], questions.length, i);

			CheckBoxGroup checkBoxGroup = new CheckBoxGroup(getActivity());
			checkboxGroupList.add(checkBoxGroup);
			checkBoxGroup.setOrientation(LinearLayout.VERTICAL);

			// Questions 1 and 2 share the eight answers in answer1, and question 3 uses the four
			// in answer2.
			if(i == 0 || i ==1) {
				checkBoxGroup.setButtonResource(R.drawable.btn_checkbox);
				for (int j = 0; j < answer1.length; j++) {
					// Item ids are (question number) * 10 + answer index. For example, question
					// 2's fifth answer gives 24. onChecked recovers the answer with id % 10, so
					// this only decodes correctly while a question has at most ten answers.
					checkBoxGroup.addItem(getString(answer1[j]), (i + 1) * 10 + j);
				}
			} else if(i == 2){
				checkBoxGroup.setButtonResource(R.drawable.btn_checkbox);
				for (int j = 0; j < answer2.length; j++) {
					checkBoxGroup.addItem(getString(answer2[j]), (i + 1) * 10 + j);
				}
			}

			LinearLayout answerContainer = (LinearLayout) item
					.findViewById(R.id.answer_container);
			checkBoxGroup.setOnCheckedListener(QuestionBundle.this);
			answerContainer.addView(checkBoxGroup);
		}
	}

	private void addMoreQuestion() {
		LinearLayout container = (LinearLayout) mContainer
				.findViewById(R.id.question_container);
		int[] questions = new int[] { R.string.Question1, R.string.Question2,
				R.string.Question3, R.string.Question4, R.string.Question5,
				R.string.Question6, R.string.Question7, R.string.Question8,
				R.string.Question9, R.string.Question10, R.string.Question11,
				R.string.Question12, R.string.Question13, R.string.Question14,
				R.string.Question15, R.string.Question16, R.string.Question17 };

		int[] answer = new int[] { R.string.Answer1, R.string.Answer2,
				R.string.Answer3, R.string.Answer4 };

		// Starts at 3 so questions 1 to 3 from initQuestion are not added again. All later
		// questions use the same four generic answers. For example, question 4 gets ids 40 to 43.
		for (int i = 3; i < questions.length; i++) {
			LinearLayout item = addQuestionItem(container,
					questions[i], questions.length, i);

			CheckBoxGroup checkBoxGroup = new CheckBoxGroup(getActivity());
			checkboxGroupList.add(checkBoxGroup);
			checkBoxGroup.setOnCheckedListener(this);
			checkBoxGroup.setOrientation(LinearLayout.VERTICAL);
			checkBoxGroup.setButtonResource(R.drawable.btn_checkbox);

			for (int j = 0; j < answer.length; j++) {
				checkBoxGroup.addItem(getString(answer[j]), (i + 1) * 10 + j);
			}

			LinearLayout answerContainer = (LinearLayout) item
					.findViewById(R.id.answer_container);
			answerContainer.addView(checkBoxGroup);
		}
	}

	private LinearLayout addQuestionItem(LinearLayout container, int title,
			int count, int idx) {
		LinearLayout item = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.question_item, null);
		TextView titleTextView = (TextView) item.findViewById(R.id.title);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container
				.getLayoutParams();
		// Each item reuses the container's own layout params, with the top margin set from
		// Utils.getPxFromDip with 8.0.
		params.topMargin = (int) Utils.getPxFromDip(getActivity(), 8.0f);
		container.addView(item, params);

		titleTextView.setText(title);

		TextView index = (TextView) item.findViewById(R.id.index);
		// Shows the position out of the total, for example "(4 / 17)" for idx 3.
		index.setText(String.format("(%d / %d)", idx + 1, count));

		return item;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn: {
			// Stores that the full list was opened, then hides the prompt and reveals the
			// scroll-to-top and next buttons before adding the remaining questions.
			LitePreference.setBoolean(getActivity(), "QUESTION_EXPANDED",
					true);
			mContainer.findViewById(R.id.more_question_container).setVisibility(
					View.GONE);
			mContainer.findViewById(R.id.move_top_btn).setVisibility(
					View.VISIBLE);
			mContainer.findViewById(R.id.btn_next)
					.setVisibility(View.VISIBLE);
			addMoreQuestion();
		}
			break;

		case R.id.move_top_btn:
			resetScroll();
			break;

		case R.id.btn_next:
			// With no listener registered, the next button does nothing.
			if (clickListener != null)
				clickListener.onClick();
			break;
		}
	}

	public void resetScroll() {
		ScrollView sv = (ScrollView) mContainer.findViewById(R.id.scrollview);
		sv.scrollTo(0, 0);
	}

	@Override
	public void onChecked(boolean checked, int id) {
		// Fallback in case a check arrives before initQuestion created the array. The value 17
		// matches the question count.
		if(mSelected == null) mSelected = new int[17];

		// id encodes (question + 1) * 10 + answer; answers are kept as a bitmask per question
		int index = (id / 10) - 1;
		// For id 24, index is 1, bit is 4 and value is 0x10.
		int bit = id % 10;
		int value = 1 << bit;

		if (checked) {
			// OR sets only this answer's bit, and the AND with the complement clears only it.
			// Other answers to the same question are kept.
			mSelected[index] = mSelected[index] | value;
		} else {
			mSelected[index] = mSelected[index] & ~value;
		}

		String checkedText = String.format("id : %d, main : %d, sub : %d, conv : %x, selected : %x", id, index, bit, value, mSelected[index]);

		Log.v(TAG, "isChecked : " + checked + ", " + checkedText);

		// Any question with no answer makes the result 0. Before the list is expanded, questions 4
		// to 17 are still 0, so the result stays 0.
		for(int i=0; i<mSelected.length; i++) {
			if(mSelected[i] == 0) {
				setResultValue(0);
				notifyDiagnosis();
				return;
			}
		}

		// Reached only when every question has at least one checked answer. The result is 1, and
		// it is notified just as the 0 case is.
		setResultValue(1);
		notifyDiagnosis();
	}

	@Override
	public void onCleared() {
	}

}
