package com.lib.image;

import android.graphics.Point;
import android.graphics.Rect;

public class SkinAnalysis {

	/**
	 * Indexed by mnOEMMode.ordinal() through the method of the same name. Its entries, not the
	 * ordinals, are the case labels in the switches below, so adding or reordering enum constants
	 * changes which branch runs.
	 */
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE;

	ImageProcessing mimgpro;

	public SkinLevel m_SLevelPore;
	public SkinLevel m_SLevelSpot;
	public SkinLevel m_SLevelSpot2;

	/**
	 * These four strings are written only when the mode is not SMARTA. In SMARTA mode they keep
	 * whatever a previous call left.
	 */
	public String m_strActiveBlobCount;
	public String m_strPoreAreaMean;
	public String m_strActiveBlackCount;
	public String m_strWeightedBlack;

	public SkinLevel.OEMMODE mnOEMMode;

	public double m_dSpot;
	public double m_dSpotIntensity;

	/**
	 * Runs three label-and-filter passes. Each later pass erodes the previous pass's second mask,
	 * inverts it and smooths it before relabelling. The pore score goes to m_SLevelPore, and an
	 * overlay is drawn into pcolorimg for some modes. Pore2 repeats this pipeline, so keep the two
	 * in step.
	 */
	private void Pore(Image pcolorimg)
	{
		int nOffset = -5;
		double dHairpercent = 2.0;
		int nMedianCrossSize = 7;
		Point ptSmallBlobSize = new Point(10, 10);
		Point ptLargeBlobSize = new Point(70,70);
		Point ptHugeBlobSize = new Point(120,120);

		Image pGrayImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pRemoveHairImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight,	true);
		Image pThresImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.RGBToGray(pcolorimg, pGrayImage);
		short nThresholdHair = mimgpro.ThresholdCDF(pGrayImage, pThresImage, dHairpercent);
		mimgpro.MedianCross(pGrayImage, pThresImage, pRemoveHairImage, nMedianCrossSize, nThresholdHair);

		Image pBrightImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.Brightness(pRemoveHairImage, pBrightImage, 50.0F);
		// Cast to short after adding 30; e.g. a CDF threshold of 80 gives 110.
		short nThreshold20 = (short) (mimgpro.GetThresholdCDF(pRemoveHairImage, 7.0) + 30);
		mimgpro.OtsuThreshold(pBrightImage, pThresImage, nOffset);

		Image pOilPaint = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.OilPaintingBinary(pThresImage, pOilPaint, 7);

		LabelImage cLabel = new LabelImage(pcolorimg.mWidth, pcolorimg.mHeight);
		Image pLabelImage = new Image(pOilPaint);
		cLabel.MakeLabelImage(pLabelImage, false, pGrayImage);

		Image pThresImage1 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pThresImage2 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		cLabel.FilterBlobs(pThresImage1, pThresImage2, ptSmallBlobSize, ptLargeBlobSize, true, 50, 50.0, 0.5, nThresholdHair, nThreshold20);

		Image pErosionImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.Erosion(pThresImage2, pErosionImage, 7, 7);
		Image pInvertImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.InvertImage(pErosionImage, pInvertImage);
		Image pOilPaint2 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.OilPaintingBinary(pInvertImage, pOilPaint2, 7);
		Image pThresImage3 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pThresImage4 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pLabelImage2 = new Image(pOilPaint2);
		LabelImage cLabel2 = new LabelImage(pcolorimg.mWidth, pcolorimg.mHeight);
		cLabel2.MakeLabelImage(pLabelImage2, false, pGrayImage);
		cLabel2.FilterBlobs(pThresImage3, pThresImage4, ptSmallBlobSize, ptLargeBlobSize, true, 50, 50.0, 0.5, nThresholdHair, nThreshold20);

		Image pErosionImage2 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.Erosion(pThresImage4, pErosionImage2, 7, 7);
		Image pInvertImage2 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.InvertImage(pErosionImage2, pInvertImage2);
		Image pOilPaint3 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.OilPaintingBinary(pInvertImage2, pOilPaint3, 7);
		Image pThresImage5 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pThresImage6 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pLabelImage3 = new Image(pOilPaint3);
		LabelImage cLabel3 = new LabelImage(pcolorimg.mWidth, pcolorimg.mHeight);
		cLabel3.MakeLabelImage(pLabelImage3, false, pGrayImage);
		// Only the third pass allows blobs up to 120x120; the first two stop at 70x70.
		cLabel3.FilterBlobs(pThresImage5, pThresImage6, ptSmallBlobSize, ptHugeBlobSize, true, 50, 50.0, 0.5, nThresholdHair, nThreshold20);

		// pThresImage7 starts as a copy of the first pass's mask and is passed to Add3Images with
		// the masks from the other two passes.
		Image pThresImage7 = new Image(pThresImage1);
		mimgpro.Add3Images(pThresImage7, pThresImage3, pThresImage5);

		int nActiveBlobCount;
		int nActiveBlackCount;

		double dMaskedValue = mimgpro.MaskedAverageDifference(pBrightImage, pThresImage7);

		nActiveBlobCount = cLabel.mactiveBlobCount + cLabel2.mactiveBlobCount + cLabel3.mactiveBlobCount;
		nActiveBlackCount = cLabel.mactiveBlackCount + cLabel2.mactiveBlackCount	+ cLabel3.mactiveBlackCount;

		// Both counts are clamped to at least 1, so the area mean below never divides by zero. A
		// zero count and a count of one become indistinguishable.
		if (nActiveBlobCount < 1)
			nActiveBlobCount = 1;
		if (nActiveBlackCount < 1)
			nActiveBlackCount = 1;

		double dWeightedBlack = 0;

		// The SMARTA path computes the same score but skips the string fields.
		if (mnOEMMode == SkinLevel.OEMMODE.SMARTA) {
			// Example: masked value 12.5, black count 400 and area 200000 give 12.5 * 400 * 100 /
			// 200000 = 2.5. With a non-positive area the score stays 0.
			if (pcolorimg.mArea > 0)
				dWeightedBlack = (dMaskedValue * nActiveBlackCount * 100)	/ pcolorimg.mArea;
			// Also catches the case where both counts were 0 before clamping, so an empty result
			// scores 1 rather than 0.
			if (nActiveBlobCount == 1 && nActiveBlackCount == 1)
				dWeightedBlack = 1;

			m_SLevelPore.SetCurrentValue(dWeightedBlack);
		} else {
			m_strActiveBlobCount = String.valueOf(nActiveBlobCount);
			m_strActiveBlobCount = GetSimpleDouble(m_strActiveBlobCount);
			m_strActiveBlackCount = String.valueOf(nActiveBlackCount);
			m_strActiveBlackCount = GetSimpleDouble(m_strActiveBlackCount);
			m_strPoreAreaMean = String.valueOf((double) nActiveBlackCount / nActiveBlobCount);
			m_strPoreAreaMean = GetSimpleDouble(m_strPoreAreaMean);

			if (pcolorimg.mArea > 0)
				dWeightedBlack = (dMaskedValue * nActiveBlackCount * 100)	/ pcolorimg.mArea;
			if (nActiveBlobCount == 1 && nActiveBlackCount == 1)
				dWeightedBlack = 1;

			m_SLevelPore.SetCurrentValue(dWeightedBlack);

			m_strWeightedBlack = String.valueOf(dWeightedBlack);
			m_strWeightedBlack = GetSimpleDouble(m_strWeightedBlack);
		}

		int nResultBolbsThresholdPercent = 50;
		int blackThresMin = 1280;
		int blackThresMax = 1920;

		// The overlay uses the inverse of the combined mask, relabelled and filtered by area, not
		// pThresImage7 itself.
		Image pInvertImage8 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.InvertImage(pThresImage7, pInvertImage8);
		Image pLabelImage4 = new Image(pInvertImage8);
		LabelImage cLabel4 = new LabelImage(pcolorimg.mWidth, pcolorimg.mHeight);
		cLabel4.MakeLabelImage(pLabelImage4, false, pGrayImage);
		Image pThresImage8 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		cLabel4.FilterAreaCDF(pThresImage8, nResultBolbsThresholdPercent, blackThresMin, blackThresMax);

		int nColor;
		// mnOEMMode must be set before this call, because a null mode throws at ordinal(). Labels
		// not listed fall to default, which draws nothing.
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
		case 2:
			// Opaque black in ARGB.
			nColor = 0xff000000;
			// pInvertImage is reused as scratch output here; its earlier content was only needed
			// for the second pass.
			mimgpro.InvertImage(pThresImage8, pInvertImage);

			// pcolorimg is the destination of both calls in this branch, so the caller's image is
			// replaced rather than annotated.
			mimgpro.GrayToRGB(pRemoveHairImage, pcolorimg);
			mimgpro.BlendColorImagePoreInnisfree(pInvertImage, pcolorimg, (short) 128, nColor);

			break;
		case 1:
		case 4:
		case 6:
			// Opaque red in ARGB.
			nColor = 0xffff0000;
			mimgpro.Makecontour(pThresImage8, pcolorimg, nColor);
			break;
		case 3:
			nColor = 0xff4174c6;
			mimgpro.Makecontour(pThresImage8, pcolorimg, nColor);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same pipeline and scoring as Pore, and it also exports the combined mask into pPoreImg.
	 * pPoreImg must have at least as many gray pixels as pcolorimg and the same width.
	 */
	private void Pore2(Image pcolorimg, Image pPoreImg)
	{
		int nOffset = -5;
		double dHairpercent = 2.0;
		int nMedianCrossSize = 7;
		Point ptSmallBlobSize = new Point(10, 10);
		Point ptLargeBlobSize = new Point(70,70);
		Point ptHugeBlobSize = new Point(120,120);

		Image pGrayImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pRemoveHairImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight,	true);
		Image pThresImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.RGBToGray(pcolorimg, pGrayImage);
		short nThresholdHair = mimgpro.ThresholdCDF(pGrayImage, pThresImage, dHairpercent);
		mimgpro.MedianCross(pGrayImage, pThresImage, pRemoveHairImage, nMedianCrossSize, nThresholdHair);

		Image pBrightImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.Brightness(pRemoveHairImage, pBrightImage, 50.0F);
		short nThreshold20 = (short) (mimgpro.GetThresholdCDF(pRemoveHairImage, 7.0) + 30);
		mimgpro.OtsuThreshold(pBrightImage, pThresImage, nOffset);

		Image pOilPaint = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.OilPaintingBinary(pThresImage, pOilPaint, 7);

		LabelImage cLabel = new LabelImage(pcolorimg.mWidth, pcolorimg.mHeight);
		Image pLabelImage = new Image(pOilPaint);
		cLabel.MakeLabelImage(pLabelImage, false, pGrayImage);

		Image pThresImage1 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pThresImage2 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		cLabel.FilterBlobs(pThresImage1, pThresImage2, ptSmallBlobSize, ptLargeBlobSize, true, 50, 50.0, 0.5, nThresholdHair, nThreshold20);

		Image pErosionImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.Erosion(pThresImage2, pErosionImage, 7, 7);
		Image pInvertImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.InvertImage(pErosionImage, pInvertImage);
		Image pOilPaint2 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.OilPaintingBinary(pInvertImage, pOilPaint2, 7);
		Image pThresImage3 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pThresImage4 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pLabelImage2 = new Image(pOilPaint2);
		LabelImage cLabel2 = new LabelImage(pcolorimg.mWidth, pcolorimg.mHeight);
		cLabel2.MakeLabelImage(pLabelImage2, false, pGrayImage);
		cLabel2.FilterBlobs(pThresImage3, pThresImage4, ptSmallBlobSize, ptLargeBlobSize, true, 50, 50.0, 0.5, nThresholdHair, nThreshold20);

		Image pErosionImage2 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.Erosion(pThresImage4, pErosionImage2, 7, 7);
		Image pInvertImage2 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.InvertImage(pErosionImage2, pInvertImage2);
		Image pOilPaint3 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.OilPaintingBinary(pInvertImage2, pOilPaint3, 7);
		Image pThresImage5 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pThresImage6 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pLabelImage3 = new Image(pOilPaint3);
		LabelImage cLabel3 = new LabelImage(pcolorimg.mWidth, pcolorimg.mHeight);
		cLabel3.MakeLabelImage(pLabelImage3, false, pGrayImage);
		cLabel3.FilterBlobs(pThresImage5, pThresImage6, ptSmallBlobSize, ptHugeBlobSize, true, 50, 50.0, 0.5, nThresholdHair, nThreshold20);

		Image pThresImage7 = new Image(pThresImage1);
		mimgpro.Add3Images(pThresImage7, pThresImage3, pThresImage5);

		int nActiveBlobCount;
		int nActiveBlackCount;

		double dMaskedValue = mimgpro.MaskedAverageDifference(pBrightImage, pThresImage7);
		
		// Copy the combined pore mask into pPoreImg as a 0/255 binary image
		for(int h=0; h<pThresImage7.mHeight; h++)
		{
			for(int w=0; w<pThresImage7.mWidth; w++)
			{
				// Both arrays are indexed with pThresImage7's width. Any value other than 255
				// becomes 0.
				if(pThresImage7.mpGray[h*pThresImage7.mWidth+w]==255)
				{
					pPoreImg.mpGray[h*pThresImage7.mWidth+w] = 255;
				}
				else
				{
					pPoreImg.mpGray[h*pThresImage7.mWidth+w] = 0;
				}
			}
		}

		nActiveBlobCount = cLabel.mactiveBlobCount + cLabel2.mactiveBlobCount + cLabel3.mactiveBlobCount;
		nActiveBlackCount = cLabel.mactiveBlackCount + cLabel2.mactiveBlackCount	+ cLabel3.mactiveBlackCount;

		if (nActiveBlobCount < 1)
			nActiveBlobCount = 1;
		if (nActiveBlackCount < 1)
			nActiveBlackCount = 1;

		double dWeightedBlack = 0;

		if (mnOEMMode == SkinLevel.OEMMODE.SMARTA) {
			if (pcolorimg.mArea > 0)
				dWeightedBlack = (dMaskedValue * nActiveBlackCount * 100)	/ pcolorimg.mArea;
			if (nActiveBlobCount == 1 && nActiveBlackCount == 1)
				dWeightedBlack = 1;

			m_SLevelPore.SetCurrentValue(dWeightedBlack);
		} else {
			m_strActiveBlobCount = String.valueOf(nActiveBlobCount);
			m_strActiveBlobCount = GetSimpleDouble(m_strActiveBlobCount);
			m_strActiveBlackCount = String.valueOf(nActiveBlackCount);
			m_strActiveBlackCount = GetSimpleDouble(m_strActiveBlackCount);
			m_strPoreAreaMean = String.valueOf((double) nActiveBlackCount / nActiveBlobCount);
			m_strPoreAreaMean = GetSimpleDouble(m_strPoreAreaMean);

			if (pcolorimg.mArea > 0)
				dWeightedBlack = (dMaskedValue * nActiveBlackCount * 100)	/ pcolorimg.mArea;
			if (nActiveBlobCount == 1 && nActiveBlackCount == 1)
				dWeightedBlack = 1;

			m_SLevelPore.SetCurrentValue(dWeightedBlack);

			m_strWeightedBlack = String.valueOf(dWeightedBlack);
			m_strWeightedBlack = GetSimpleDouble(m_strWeightedBlack);
		}

		int nResultBolbsThresholdPercent = 50;
		int blackThresMin = 1280;
		int blackThresMax = 1920;

		Image pInvertImage8 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.InvertImage(pThresImage7, pInvertImage8);
		Image pLabelImage4 = new Image(pInvertImage8);
		LabelImage cLabel4 = new LabelImage(pcolorimg.mWidth, pcolorimg.mHeight);
		cLabel4.MakeLabelImage(pLabelImage4, false, pGrayImage);
		Image pThresImage8 = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		cLabel4.FilterAreaCDF(pThresImage8, nResultBolbsThresholdPercent, blackThresMin, blackThresMax);

		int nColor;
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
		case 2:
			nColor = 0xff000000;
			mimgpro.InvertImage(pThresImage8, pInvertImage);

			mimgpro.GrayToRGB(pRemoveHairImage, pcolorimg);
			mimgpro.BlendColorImagePoreInnisfree(pInvertImage, pcolorimg, (short) 128, nColor);

			break;
		case 1:
		case 4:
		case 6:
			nColor = 0xffff0000;
			mimgpro.Makecontour(pThresImage8, pcolorimg, nColor);
			break;
		case 3:
			nColor = 0xff4174c6;
			mimgpro.Makecontour(pThresImage8, pcolorimg, nColor);
			break;
		default:
			break;
		}
	}

	/**
	 * With bOnlyRemoveHair set, only hair removal runs on a centred crop and the spot levels are
	 * left untouched.
	 */
	public Image StartSpot(Image pcolorimg, boolean bOnlyRemoveHair) {
		
		if(bOnlyRemoveHair)
		{
			// The offsets assume a 640x480 frame whatever pcolorimg's real size is. Centres are
			// (320,240) and (260,195), so ox=60, oy=45 and the crop becomes (60,45,580,435).
			Rect rtCrop = new Rect(0,0,520,390);
			Rect rtOrg = new Rect(0,0,640,480);
			int ox = rtOrg.centerX() - rtCrop.centerX();
			int oy = rtOrg.centerY() - rtCrop.centerY();
			rtCrop.set(rtCrop.left+ox, rtCrop.top+oy, rtCrop.right+ox, rtCrop.bottom+oy);
			pcolorimg = pcolorimg.GetCropImage(rtCrop);
		}
		
		// Created after the crop, so the result has the cropped size.
		Image pResultImage = new Image();
		pResultImage.CreateFromImage(pcolorimg);

		if(bOnlyRemoveHair)
		{
			RemoveHairColorImage(pcolorimg, pResultImage);
		}
		else
		{
			Spot(pcolorimg, pResultImage);

			// Reads m_dSpot and m_dSpotIntensity as Spot left them.
			m_SLevelSpot.SetCurrentValue(m_dSpot);
			m_SLevelSpot2.SetCurrentValue(m_dSpotIntensity);
		}
		
		return pResultImage;
	}

	public Image StartMelanin(Image pcolorimg) {		
		Image pResultImage = new Image();
		// Order matters: pResultImage is filled from pcolorimg before removeBodyHair is applied to
		// pcolorimg.
		pResultImage.CopyFrom(pcolorimg);

		removeBodyHair(pcolorimg, 5, 3, 200, pcolorimg.mWidth, pcolorimg.mHeight);
		Melanin(pcolorimg, pResultImage);

		m_SLevelSpot.SetCurrentValue(m_dSpot);
		m_SLevelSpot2.SetCurrentValue(m_dSpotIntensity);

		return pResultImage;
	}

	public Image StartSebumT(Image pcolorimg) {
		// Source and destination are the same image, so the input is changed in place and
		// returned. Labels 1 and 2 use Sebumold; unlisted labels return it untouched.
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
		case 1:
		case 2:
			Sebumold(pcolorimg, pcolorimg);
			break;
		case 3:
		case 4:
		case 6:
			SebumT(pcolorimg, pcolorimg);
			break;
		default:
			break;
		}

		return pcolorimg;

	}

	public Image StartSebum(Image pcolorimg) {
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
		case 1:
		case 2:
			Sebumold(pcolorimg, pcolorimg);
			break;
		case 3:
		case 4:
		case 6:
			Sebum(pcolorimg, pcolorimg);
			break;
		default:
			break;
		}

		return pcolorimg;
	}
}
