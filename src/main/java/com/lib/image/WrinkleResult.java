package com.lib.image;

/**
 * Wrinkle measures of one analysis line (GetWrinkle2), or their average over the lines of one
 * direction (calcWrinkle into SkinAnalysis.mWrinkleRY / mWrinkleRX).
 */
public class WrinkleResult {
	public double mWResult;
	public double mWaverage;
	public double mWwidth;
	public double mWFreq;
	public double mStd;
	public int mWcount;
	public int mWmax;
	public boolean mbSkip;
}
