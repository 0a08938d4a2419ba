/*
 * Compare-screen counterpart of the hair-pore-status diagnosis, built on HairCompareBundle. It
 * reuses the same mode key, result-text lookup and sample drawable naming as HairPoreBundle, but
 * it only reads the diagnosis file and never writes it. getLenseType chooses a lens code from the
 * connection's running type, and getCurrentModeLevel turns the stored score into a level through
 * HairConverter. The file-name lists and the level method are given as null.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class HairPoreCompareBundle extends HairCompareBundle {
	private final String TAG = getClass().getSimpleName();

	public HairPoreCompareBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}
	@Override
	public String getLenseType() {
		// 202 is the default, so running type 1 and any unlisted value yield "202", and only type
		// 2 yields "203". The code is returned as a decimal string.
		int type = 202;
		switch (ConnectActivity.getRunningType(getActivity())) {

			case 1:
			type =  202;
				break;

			case 2:
				type = 203;
				break;
		}
		return type+"";
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected void initView(View view) {
		// Adds nothing after the superclass setup. Unlike HairPoreBundle.initView, it does not
		// call notUseCompare.
		super.initView(view);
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
		// Index 0 is the category and index 1 the sample. Together with the score, they select the
		// body text for MODE_HAIR_PORE_STATUS.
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
	public String getMode() {
		return "MODE_HAIR_PORE_STATUS";
	}

	@Override
	public String getModeName() {
		return "HairPore";
	}

	@Override
	protected void showDiagImage() {
		isOrgImageShow = false;
		refreshImageToggleBtn(false);
		refreshTitle();
		refreshCaptureImage(getView(), getDiagFile());
	}


	/**
	 * In history mode with a selection, the sample drawable is decoded directly. For example, idx
	 * {1, 0} gives hair_sample_hair_pore_status_oily_1. Otherwise the bitmap is read from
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
		// A stored positive score with an existing original image in history mode is treated as
		// diagnosed without consulting the superclass.
		if (CameraData.getInstance().isHistoryMode() && getResultValue() > 0
				&& isOrgImageExist())
			return true;

		return super.isDiagnosised();
	}

	@Override
	public int getCurrentModeLevel() {
		HairConverter hc = new HairConverter();
		hc.setMode(getMode());
		int score = getResultValue();
		// The level comes from the static HairConverter.getLevelFromScore. A score of 0 or less
		// short-circuits to level 0 without calling it.
		int level = (score > 0) ? HairConverter.getLevelFromScore(score) : 0;

		return level;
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
	protected Method getCurrentModelLevelMethod() {
		return null;
	}
}
