/*
 * Supplies a SkinResultView with five hair measurements: scalp status, scalp keratin, scalp
 * exposure, hair thickness and pore status. It also supplies the hair colors for the dots and
 * their alpha variant. The id, score and level arrays are parallel, so entry k of each refers to
 * the same measurement, and they must keep the same order and length together.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;

public class HairResult2View extends SkinResultView {

	public HairResult2View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HairResult2View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HairResult2View(Context context) {
		super(context);
	}
	
	@Override
	protected int[] getClickIds() {
		return new int[] {R.id.result_hair_scalp_status, R.id.result_keratin_of_scalp, R.id.result_hair_exposure_of_scalp, R.id.result_hair_thickness, R.id.result_hair_pore_status};
	}
	
	@Override
	protected int[] getScores() {
		// Scores are read fresh from SharedData on each call, in the same order as the click ids.
		return new int[] {SharedData.getInstance().getResultValue("MODE_HAIR_SCALP_STATUS"),
				SharedData.getInstance().getResultValue("MODE_HAIR_KERATIN_OF_SCALP"),
				SharedData.getInstance().getResultValue("MODE_HAIR_EXPOSURE_OF_SCALP"),
				SharedData.getInstance().getResultValue("MODE_HAIR_THICKNESS"),
				SharedData.getInstance().getResultValue("MODE_HAIR_PORE_STATUS")
				};
	}

	@Override
	protected int[] getLevels() {
		// Each level comes from the same stored score that getScores returns, after the
		// converter's mode is set for that measurement; each setMode call must come before its
		// getLevelFromScore call.
		new HairConverter().setMode("MODE_HAIR_SCALP_STATUS");
		int value1 = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValue("MODE_HAIR_SCALP_STATUS"));
		new HairConverter().setMode("MODE_HAIR_KERATIN_OF_SCALP");
		int value2 = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValue("MODE_HAIR_KERATIN_OF_SCALP"));
		new HairConverter().setMode("MODE_HAIR_EXPOSURE_OF_SCALP");
		int value3 = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValue("MODE_HAIR_EXPOSURE_OF_SCALP"));
		new HairConverter().setMode("MODE_HAIR_THICKNESS");
		int value4 = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValue("MODE_HAIR_THICKNESS"));
		new HairConverter().setMode("MODE_HAIR_PORE_STATUS");
		int value5 = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValue("MODE_HAIR_PORE_STATUS"));
		return new int[] {value1, value2, value3, value4, value5};
	}
	
	@Override
	protected int getDotColor() {
		// Both colors are read from resources on each call: the solid hair color here and its
		// alpha variant below.
		return getResources().getColor(R.color.color_hair);
	}
	
	@Override
	protected int getAlphaColor() {
		return getResources().getColor(R.color.color_hair_alpha);
	}
}
