/*
 * Abstract hair-pore-status diagnosis screen layered on HairDiagnosisBundle, where the result is
 * chosen by comparing against sample pictures rather than computed from the capture. runDiagnosis
 * builds eight labelled sample sets and starts a compare diagnosis. The pair from getSelectedIndex
 * then drives the result text and the images: index 0 is the category and index 1 is the sample
 * within it. After extras are applied or a diagnosis is notified, copyDiagFile writes the chosen
 * sample drawable to the diagnosis file as JPEG. showDiagImage later displays either that file or,
 * in history mode, the drawable itself.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HairPoreBundle extends HairDiagnosisBundle {
	private final String TAG = getClass().getSimpleName();

	public HairPoreBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	public void setExtras(JSONArray extras) {
		super.setExtras(extras);
		// Runs after the superclass has applied the extras, so the file is written from the
		// selection and score as they stand afterwards.
		copyDiagFile();
	}

	@Override
	public void notifyDiagnosis() {
		super.notifyDiagnosis();
		// Rewrites the diagnosis file each time a result is reported, so it tracks the latest
		// selection.
		copyDiagFile();
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		notUseCompare();
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.HairPoreStatus);
	}

	protected String getConstModeName() {
		return "MODE_HAIR_PORE_STATUS";
	}

	@Override
	protected String getResultStringByStar(int stars) {
		ResultStringUtil rsu = new ResultStringUtil(getActivity());
		// Index 0 is the category picked and index 1 the sample inside it. Both are passed with
		// the score to look up the body text under the same mode key that getMode returns.
		int idxMain = getSelectedIndex()[0];
		int idxSub = getSelectedIndex()[1];
		String result = rsu.getResultBodyByCompareIndex(
				"MODE_HAIR_PORE_STATUS", getResultValue(), idxMain,
				idxSub);

		return result;
	}

	@Override
	public String getJSONKeyName() {
		return "HairPoreStatus";
	}

	@Override
	protected void runDiagnosis() {
		Log.v("GGG", "runDiagnosis?");
		// Each Model takes a display string, a key and 5. The keys match, in order, the name
		// fragments that copyDiagFile and getDiagFile append for cases 0 to 7.
		Model goodModel = new Model(getString(R.string.Good),
				"good", 5);
		Model oilyModel = new Model(getString(R.string.Oily),
				"oily", 5);
		Model sensitiveModel = new Model(getString(R.string.Sensitivity),
				"sensitive", 5);
		Model dryModel = new Model(getString(R.string.Dry),
				"dry", 5);
		Model dandruffModel = new Model(getString(R.string.Dandruff),
				"dandruff", 5);
		Model seborrheaModel = new Model(getString(R.string.Seborrhea),
				"seborrhea", 5);
		Model inflammatoryModel = new Model(getString(R.string.Inflammation),
				"inflammatory", 5);
		Model hairlossModel = new Model(getString(R.string.HairLoss),
				"hair_sample_loss", 5);

		// The array order gives each category its position, with good first and hair loss last,
		// the same order as the switch cases in copyDiagFile. The name pattern combines the key
		// and a number in the same shape as the drawable names built there.
		Models models = new Models(new Model[] { goodModel, oilyModel,
				sensitiveModel, dryModel, dandruffModel, seborrheaModel,
				inflammatoryModel, hairlossModel },
				"hair_sample_hair_pore_status_%s_%d");
		CompareAnalysisView caView = new CompareAnalysisView(models, getActivity()
				.getString(R.string.HairPoreStatus));

		runCompareDiagnosis(getString(R.string.HairPoreStatus),
				"MODE_HAIR_PORE_STATUS", caView);

		alwaysUseAnalysis();
	}

	@Override
	public String getMode() {
		return "MODE_HAIR_PORE_STATUS";
	}

	@Override
	public String getModeName() {
		return "HairPore";
	}

	@Override
	protected void showDiagImage() {
		// Clears the original-image flag before refreshing, so the toggle button and title reflect
		// the diagnosis image rather than the capture.
		isOrgImageShow = false;
		refreshImageToggleBtn(false);
		refreshTitle();
		refreshCaptureImage(getView(), getDiagFile());
	}

	// Writes the sample image matching the selected result to the diagnosis file.
	private void copyDiagFile() {
		// A score of 0 or less means nothing has been chosen, so no file is written.
		if (getResultValue() > 0) {
			int[] idx = getSelectedIndex();
			if (idx == null)
				return;

			String assetName = "hair_sample_hair_pore_status_";
			// For an idx[0] outside 0 to 7, no category fragment is appended and the name ends up
			// as the prefix plus the number.
			switch (idx[0]) {
			case 0:
				assetName += "good_";
				break;
			case 1:
				assetName += "oily_";
				break;
			case 2:
				assetName += "sensitive_";
				break;
			case 3:
				assetName += "dry_";
				break;
			case 4:
				assetName += "dandruff_";
				break;
			case 5:
				assetName += "seborrhea_";
				break;
			case 6:
				assetName += "inflammatory_";
				break;
			case 7:
				assetName += "hair_sample_loss_";
				break;
			}
			// The sample index is zero-based but drawable names are one-based. For example, idx
			// {3, 2} gives hair_sample_hair_pore_status_dry_3.
			assetName += (idx[1] + 1);

			Resources res= getActivity().getResources();

			// Resolves the drawable by name at run time. Resources.getIdentifier returns 0 when no
			// drawable of that name exists.
			int resID = res.getIdentifier(assetName , "drawable", getActivity().getPackageName());

			Bitmap bitmap = Utils.decodeResource(res,resID);

			try {
				FileOutputStream out = new FileOutputStream(getDiagFileName());
				// The inner finally closes the stream even if compress throws. Any exception,
				// including an I/O failure, is only logged.
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
				// Frees the decoded pixels once they are on disk. This step is only reached when
				// writing succeeded.
				bitmap.recycle();
			} catch (Exception e) {
				Log.e("FILE", e.toString(), e);
			}
		}
	}

	/**
	 * In history mode with a selection, rebuilds the same drawable name as copyDiagFile and
	 * decodes the sample directly. Otherwise it reads the JPEG that copyDiagFile wrote at
	 * getDiagFileName.
	 */
	private Bitmap getDiagFile() {
		Bitmap bitmap = null;
		if (CameraData.getInstance().isHistoryMode()) {
			int[] idx = getSelectedIndex();
			if (idx != null) {
				String assetName = "hair_sample_hair_pore_status_";
				switch (idx[0]) {
				case 0:
					assetName += "good_";
					break;
				case 1:
					assetName += "oily_";
					break;
				case 2:
					assetName += "sensitive_";
					break;
				case 3:
					assetName += "dry_";
					break;
				case 4:
					assetName += "dandruff_";
					break;
				case 5:
					assetName += "seborrhea_";
					break;
				case 6:
					assetName += "inflammatory_";
					break;
				case 7:
					assetName += "hair_sample_loss_";
					break;
				}
				assetName += (idx[1] + 1);

				Resources res= getActivity().getResources();

				int resID = res.getIdentifier(assetName , "drawable", getActivity().getPackageName());
				bitmap = Utils.decodeResource(res,resID);
			} else {
				bitmap = Utils.decodeFile(getDiagFileName());
			}
		} else {
			bitmap = Utils.decodeFile(getDiagFileName());
		}

		return bitmap;
	}

	@Override
	public boolean isDiagnosised() {
		// In history mode, a stored positive score plus an existing original image counts as
		// diagnosed without asking the superclass.
		if (CameraData.getInstance().isHistoryMode() && getResultValue() > 0
				&& isOrgImageExist())
			return true;

		return super.isDiagnosised();
	}

}
