/*
 * Supplies the hair-specific data for a SkinResultView result graph: four clickable item ids and
 * the matching scores and levels, each array in the order hair loss, pore status, thickness,
 * cuticle, plus the hair colors. Scores come from SharedData, and levels come from one
 * HairConverter whose mode is switched before each lookup.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;

public class HairResult3View extends SkinResultView
{
	public HairResult3View(Context context)
	{
		super(context);
	}
	
	public HairResult3View(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public HairResult3View(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected int[] getClickIds()
	{
		return new int[]{R.id.result_hairloss_status, R.id.result_hair_pore_status, R.id.result_hair_thickness, R.id.result_cuticle};
	}

	@Override
	protected int getViewMargin(boolean isHtml)
	{
		// Depends only on phone versus tablet; isHtml is not used.
		return ConnectActivity.isPhone(getContext()) ? 80 : 100;
	}

	@Override
	protected int[] getScores()
	{
		// Only the hair loss value carries a sub type in its thousands part, so only it is reduced
		// mod 1000.
		int hairloss = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS")%1000;
		return new int[]{hairloss, SharedData.getInstance().getResultValue("MODE_HAIR_PORE_STATUS"), SharedData.getInstance().getResultValue("MODE_HAIR_THICKNESS"), SharedData.getInstance().getResultValue("MODE_HAIR_CUTICLE")};
	}

	@Override
	protected int[] getLevels()
	{
		HairConverter converter = new HairConverter();
		converter.setMode("MODE_HAIR_LOSS");
		
		int hairlossLevel = 0;
		// The hair loss level comes from the class, not the score: class n gives
		// getLevelHairLoss(n - 1), and no class leaves level 0.
		int main = converter.getHairLossClassRevertScore(SharedData.getInstance().getResultValue("MODE_HAIR_LOSS")%1000);
		if (main > 0)
			hairlossLevel = converter.getLevelHairLoss(main - 1);
		
		// Each setMode selects the scale used by the following getLevelFromScore call, so the
		// order of mode and lookup matters.
		converter.setMode("MODE_HAIR_PORE_STATUS");
		int hairPoreLevel = converter.getLevelFromScore(SharedData.getInstance().getResultValue("MODE_HAIR_PORE_STATUS"));
		converter.setMode("MODE_HAIR_THICKNESS");
		int thicknessLevel = converter.getLevelFromScore(SharedData.getInstance().getResultValue("MODE_HAIR_THICKNESS"));
		converter.setMode("MODE_HAIR_CUTICLE");
		int cuticleLevel = converter.getLevelFromScore(SharedData.getInstance().getResultValue("MODE_HAIR_CUTICLE"));
		
		return new int[]{hairlossLevel, hairPoreLevel, thicknessLevel, cuticleLevel};
	}
	

	@Override
	protected int getDotColor()
	{
		return getResources().getColor(R.color.color_hair);
	}
	
	@Override
	protected int getAlphaColor()
	{
		return getResources().getColor(R.color.color_hair_alpha);
	}
	@Override
	protected int getDivide()
	{
		return 10;
	}
}
