package com.lib.image;

import android.graphics.Rect;
import java.util.Arrays;

/**
 * Holds the wrinkle results written by StartWrinkleFineNDeeper. mimgpro is never assigned in this
 * class, so it must be set before any method that uses it runs.
 */
public class SkinAnalysis {
	
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE;
	
	ImageProcessing mimgpro;
	
	// Hair Detection Parameters
	private int m_nHairLThr = 50;
	private int m_nHairGThr = 70;

	/**
	 * Must be non-null before StartWrinkleFineNDeeper runs, because its ordinal() picks the blend
	 * variant.
	 */
	public SkinLevel.OEMMODE mnOEMMode;
	
	/**
	 * These four levels must be set by the caller; StartWrinkleFineNDeeper writes into them
	 * without a null check.
	 */
	public SkinLevel m_SLevelWrinkle;
	public SkinLevel m_SLevelWPowder;
	public SkinLevel m_SLevelBOX;
	public SkinLevel m_SLevelRL2;
	
	public String m_strWPowder;
	public String m_strBox;
	public String m_strRL2;
	
	/**
	 * Marks hair pixels in presultImg. presultImg needs at least width*height entries, and it is
	 * fully cleared first, so earlier contents never survive.
	 */
	private void doHairDetection(Image pcolorImg, boolean []presultImg)
	{
		int interval = 15;

		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;

		// Narrow images use a shorter sampling distance for makeHairImage.
		if (nWidth < 600)
			interval = 10;

		int[] pRGB= pcolorImg.mpRGB;
		int[] lImage = new int[nWidth*nHeight];
		int[] lImage2 = new int[nWidth * nHeight];
		int[] gImage = new int[nWidth*nHeight];
		int r,g,b;
		int i,j,index;

		for( j = 0; j < nHeight; ++j)
		{
			for( i = 0; i < nWidth; ++i)
			{
				index = i + j*nWidth;
				r = (pRGB[index] >> 16) & 0x000000FF;
				g = (pRGB[index] >> 8) & 0x000000FF;
				b = pRGB[index] & 0x000000FF;
			
				// Calculate Gray
				gImage[index] = (int)((0.299 * r + 0.587 * g + 0.114 * b));

				// Calculate L Image	
				double dbL;
				double dbY, ky, fy;

				// CIE L* from luminance: white gives about 100, mid gray 128 gives about 76, black
				// gives 0.
				dbY =  0.298912 * r + 0.586611 * g + 0.114478 * b;

				dbY = dbY/255;

				ky = dbY; 

				if( ky > 0.008856 ){
					fy = 116.0 * Math.pow(ky , 0.3333333333333333);
				}else{
					fy = 7.787 * ky * 116.0 + 16.0 ;
				}

				dbL = fy - 16.0;

				lImage[index] = (int)(dbL);			
			}
		}
	
		// Apply Detection Algorithm
		makeHairImage(lImage, nWidth, nHeight, interval);
		// Median Filter
		doMedianFilter(lImage, lImage2, nWidth, nHeight);
		
		Arrays.fill(presultImg, false);
		int index1;
		
		// Mark each hair pixel and its 3x3 neighbourhood
		for(j = 0; j < nHeight; j++)
		{
			for(i = 0; i < nWidth; i++)
			{
				index = i + j * nWidth;
				// A pixel counts as hair if its filtered value reaches the L threshold or its gray
				// value is below 70.
				if ((lImage2[index] >= m_nHairLThr) || (gImage[index] < m_nHairGThr)){
					for(int m = -1;m <= 1;m++)
					{
						for(int n = -1;n <= 1;n++)
						{
							// Neighbours outside the image are skipped, so border pixels mark
							// fewer cells.
							if((i+m) >= 0 && (j+n) >= 0 && (i+m) < nWidth && (j+n) < nHeight)
							{
								index1 = (i+m) + (j+n)*nWidth;
								presultImg[index1] = true;
							}
						}
					}
				}
			}
		}
	}	
	
	
	/**
	 * Gray conversion, equalize and threshold, then erosion and same-gray cleanup, then a masked
	 * rank-order filter into pResultImage.
	 */
	public void RemoveHair(Image pcolorimg, Image pResultImage)
	{
		short nThreshold = 60;
		short nErosionThreshold = 80;
		int nROFthreshold = 35;

		Image pOrgImage = new Image();
		Image pEQImage = new Image();
		Image pThresImage = new Image();
		Image pSGBRemovedImage = new Image();
		Image pErosionImage = new Image();

		pOrgImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		pEQImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		pThresImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		pSGBRemovedImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		pErosionImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);

		//Equalize the histogram and threshold image
		mimgpro.RGBToGray(pcolorimg, pOrgImage);
		mimgpro.EqualizeHistogram(pEQImage);
		mimgpro.ThresholdImage(pEQImage, pThresImage, nThreshold);

		//Dilate and Manage the Same Gray Block
		mimgpro.ErosionThreshold(pThresImage, pErosionImage, 5, 5, pEQImage, nErosionThreshold);
		mimgpro.ReplaceSameGrayPixelBlock(pSGBRemovedImage, 0, 5, (short)255);
		
		//Perform Rank Order Filter
		mimgpro.MaskedRankOrderFilter(pOrgImage, pResultImage, pSGBRemovedImage, pEQImage, nROFthreshold, 7, 7);
	}

	public void RemoveHair2(Image pcolorimg, Image pResultImage)
	{
		double dHairpercent = 5;
		int nMedianCrossSize = 9;

		Image pGrayImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pThresImage = new Image();

		pGrayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		pThresImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);

		//Convert to gray and threshold by the cumulative distribution
		mimgpro.RGBToGray(pcolorimg, pGrayImage);
		int nThresholdHair = mimgpro.ThresholdCDF(pGrayImage, pThresImage, dHairpercent);

		//Median cross filter over the thresholded hair pixels
		mimgpro.MedianCross(pGrayImage, pThresImage, pResultImage, nMedianCrossSize, nThresholdHair);
	}

	// bodyHair Removal 
	private void removeBodyHair(Image pImage, int interval, int count, int thres, int width, int height)
	{
		int dirx[] = new int[8];
		int diry[] = new int[8];
		// The cast applies before the halving. For interval 15 this gives sqrt(450)=21.2, then 21,
		// then 10, so diagonal samples sit about 14 pixels away against 15 on the axes. For 5 the
		// diagonal offset is 3.
		int interval1 = (int)Math.sqrt(interval * interval + interval * interval) / 2;
		dirx[0] = 0		;				diry[0] = -interval;
		dirx[1] = interval;				diry[1] = 0;
		dirx[2] = 0;					diry[2] = interval;
		dirx[3] = -interval;			diry[3] = 0;
		dirx[4] = interval1;			diry[4] = -interval1;
		dirx[5] = interval1;			diry[5] = interval1;
		dirx[6] = -interval1;			diry[6] = interval1;
		dirx[7] = -interval1;			diry[7] = -interval1;

		Image gImage = new Image(width, height, true);
		mimgpro.RGBToGray(pImage, gImage);

		int[] pOriginRGB = pImage.mpRGB;
		short[] pGray = gImage.mpGray;

		int i, j, index, index2;
		int red, green, blue, avg, intensity, intensity1;
		int nCount, iCount;

		for (j = 0; j < height; j++)
		{
			for (i = 0; i < width; i++)
			{
				iCount = nCount = 0;
				red = green = blue = avg = 0;
				intensity = 0;

				index2 = i + j * width;
				// Gray decisions use the copy taken before the loop. Colours are read from the
				// array being rewritten, so neighbours above or to the left may already be
				// replaced.
				intensity = (int)(pGray[index2]);

				if (intensity < thres)
				{
					for (int k = 0; k < 8; k++)
					{
						if ((i + dirx[k] >= 0) && (i + dirx[k] < width) && (j + diry[k] >= 0) && (j + diry[k] < height))
						{
							index = (i + dirx[k]) + (j + diry[k])*width;
							intensity1 = pGray[index];

							// A neighbour less than 5 levels brighter counts as similarly dark and
							// adds nothing to the average.
							if (intensity + 5 > intensity1)
							{
								iCount++;
								continue;
							}
							nCount++;
							avg += intensity1;
                            red += (pOriginRGB[index] >> 16) & 0x000000FF;
							green += (pOriginRGB[index] >> 8) & 0x000000FF;
							blue += pOriginRGB[index] & 0x000000FF;
						}
					}
					// Replace only when few neighbours are similarly dark and at least one is
					// brighter, which also keeps the division from being by zero.
					if (iCount <= count && nCount > 0)
					{
						intensity = (int)(avg / nCount);
                        pOriginRGB[i + j * width] = Image.GetRGBValue((int)(red / nCount), (int)(green / nCount), (int)(blue / nCount));
					}
				}
			}
		}
	}

	private void removeBodyHair2(Image pImage, int width, int height)
	{
		int interval = 5;
		int thres = 200;
		int count = 4;

		int dirx[] = new int[8];
		int diry[] = new int[8];
		int interval1 = (int)Math.sqrt(interval * interval + interval * interval) / 2;
		dirx[0] = 0;					diry[0] = -interval;
		dirx[1] = interval;				diry[1] = 0;
		dirx[2] = 0;					diry[2] = interval;
		dirx[3] = -interval;			diry[3] = 0;
		dirx[4] = interval1;			diry[4] = -interval1;
		dirx[5] = interval1;			diry[5] = interval1;
		dirx[6] = -interval1;			diry[6] = interval1;
		dirx[7] = -interval1;			diry[7] = -interval1;

		Image gImage = new Image(width, height, true);
		mimgpro.RGBToGray(pImage, gImage);

		int[] gImage2 = new int[width * height];
		double dbL;
		double ky, fy;

		int[] pOriginRGB = pImage.mpRGB;
		int i, j, index, r, g, b;
		int red, green, blue, intensity, intensity1;
		int nCount, iCount, nLCount, nRedBlue, nL1, nL2;

		for (j = 0; j < height; j++)
		{
			for (i = 0; i < width; i++)
			{
				index = i + j * width;
				r = (pOriginRGB[index] >> 16) & 0x000000FF;
				g = (pOriginRGB[index] >> 8) & 0x000000FF;
				b = pOriginRGB[index] & 0x000000FF;

				// Same L* formula as in doHairDetection, giving about 0 to 100.
				ky = (double)(0.298912 * r + 0.586611 * g + 0.114478 * b) / 255.0;
				if (ky > 0.008856)
					fy = 116.0 * Math.pow(ky, 0.3333333333333333);
				else
					fy = 7.787 * ky * 116.0 + 16.0;
				dbL = fy - 16.0;

				gImage2[index] = (int)(dbL);
			}
		}


		short[] pGray = gImage.mpGray;

		for (j = 0; j < height; j++)
		{
			for (i = 0; i < width; i++)
			{
				iCount = nCount = nLCount = 0;
				red = green = blue = 0;
				intensity = 0;

				index = i + j * width;
				intensity = (int)(pGray[index]);

				if (intensity < thres)
				{

					r = (pOriginRGB[index] >> 16) & 0x000000FF;
					b = pOriginRGB[index] & 0x000000FF;
					nRedBlue = r - b;
					// Only dark pixels whose red exceeds blue by at most 50 are candidates.
					if (nRedBlue <= 50){
						nL1 = gImage2[index];

						for (int k = 0; k < 8; k++)
						{
							if ((i + dirx[k] >= 0) && (i + dirx[k] < width) && (j + diry[k] >= 0) && (j + diry[k] < height))
							{
								index = (i + dirx[k]) + (j + diry[k])*width;
								intensity1 = pGray[index];
								nL2 = gImage2[index];

								r = (pOriginRGB[index] >> 16) & 0x000000FF;
								g = (pOriginRGB[index] >> 8) & 0x000000FF;
								b = pOriginRGB[index] & 0x000000FF;

								if (intensity + 10 > intensity1)
								{
									iCount++;
								}
								else {
									nCount++;
									red += r;
									green += g;
									blue += b;
								}

								// adding on L channel
								if (nL1 < (nL2 - 5) && nL1 < 80 && intensity1 < 170){
									nLCount++;
									red += r;
									green += g;
									blue += b;
									nCount ++;
								}

							}
						}
						// nLCount > 3 implies nCount >= 4, since every L match also increments
						// nCount, so the division cannot be by zero.
						if ((iCount <= count && nCount > 0) || nLCount > 3){
							pOriginRGB[i + j * width] = Image.GetRGBValue((int)(red / nCount), (int)(green / nCount), (int)(blue / nCount));
						}
					}

				}
			}
		}
	}

	
	private void removeBodyHair5(int[] gImage, int interval, int count, int thres,  int intensity_dif,int iCountThres, int width, int height, boolean bIntens)
	{
		int dirx[] = new int[8];
		int diry[] = new int[8];
		int interval1 = (int)Math.sqrt(interval * interval + interval * interval) / 2;
		dirx[0] = 0;					diry[0] = -interval;
		dirx[1] = interval;				diry[1] = 0;
		dirx[2] = 0;					diry[2] = interval;
		dirx[3] = -interval;			diry[3] = 0;
		dirx[4] = interval1;			diry[4] = -interval1;
		dirx[5] = interval1;			diry[5] = interval1;
		dirx[6] = -interval1;			diry[6] = interval1;
		dirx[7] = -interval1;			diry[7] = -interval1;

		int index, index1, index2;
		int avg, intensity, intensity1;
		int iCount, nCount;
		
		// Decisions read this snapshot, so results do not depend on scan order. gImage.length must
		// not exceed width*height.
		int[] tImage = new int[width * height];
		System.arraycopy(gImage, 0, tImage, 0, gImage.length);
		for (int j = 0; j < height; j++)
		{
			for (int i = 0; i < width; i++)
			{
				index1 = i + j*width;
				avg = 0;
				intensity = tImage[index1];
				if (intensity < thres)
				{
					nCount = iCount = 0;
					for (int k1 = 0; k1 < 8; k1++)
					{
						if ((i + dirx[k1] >= 0) && (i + dirx[k1] < width) && (j + diry[k1] >= 0) && (j + diry[k1] < height))
						{
							index = (i + dirx[k1]) + (j + diry[k1])*width;
							intensity1 = tImage[index];

							if (intensity + intensity_dif > intensity1)
							{
								iCount++;
								continue;
							}
							nCount++;
							avg += intensity1;
						}
					}
					if (iCount <= iCountThres && nCount > 0)
					{
						intensity = (int)(avg / nCount);
						
						index2 = i + j * width;
						
						// bIntens chooses between the mean of the brighter neighbours and a fixed
						// value of 10.
						if( bIntens )
							gImage[index2] = intensity;
						else
							gImage[index2] = 10;
					}
				}
			}
		}
	}
	
	/**
	 * Unsharp mask, then a CDF threshold at 5 percent, erosion, and a colour median cross of size
	 * 9.
	 */
	public void RemoveHairColorImage(Image pcolorimg, Image pResultImage)
	{
		Image pGrayImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pUnsharpMFImage = new Image();
		Image pErosionImage = new Image();
		Image pThresImage = new Image();

		pUnsharpMFImage.CreateFromImage(pGrayImage);
		pErosionImage.CreateFromImage(pGrayImage);
		pThresImage.CreateFromImage(pGrayImage);

		mimgpro.RGBToGray(pcolorimg, pGrayImage);

		double dHairpercent = 5.0;
		int nMedianCrossSize = 9;
		float alpha = 0.9f;

		mimgpro.UnsharpMF(pGrayImage, pUnsharpMFImage, alpha);
		int nThreshold = mimgpro.ThresholdCDF(pUnsharpMFImage, pThresImage, dHairpercent);

		mimgpro.Erosion(pThresImage, pErosionImage, 3, 3);
		mimgpro.MedianCrossColor(pcolorimg, pErosionImage, pResultImage, nMedianCrossSize, nThreshold);
	}

	public void RemoveHairColorImage_Q(Image pcolorimg, Image pResultImage)
	{
		Image pGrayImage = new Image(pcolorimg.mWidth, pcolorimg.mHeight, true);
		Image pUnsharpMFImage = new Image();
		Image pErosionImage = new Image();
		Image pThresImage = new Image();

		pUnsharpMFImage.CreateFromImage(pGrayImage);
		pErosionImage.CreateFromImage(pGrayImage);
		pThresImage.CreateFromImage(pGrayImage);

		mimgpro.RGBToGray(pcolorimg, pGrayImage);

		double dHairpercent = 5.0;
		int nMedianCrossSize = 5;
		float alpha = 0.9f;

		mimgpro.UnsharpMF(pGrayImage, pUnsharpMFImage, alpha);
		int nThreshold = mimgpro.ThresholdCDF(pUnsharpMFImage, pThresImage, dHairpercent);

		mimgpro.Erosion(pThresImage, pErosionImage, 3, 3);

		int nWidth = pcolorimg.mWidth;
		int nHeight = pcolorimg.mHeight;
		// Integer halving, so an odd last column or row is dropped.
		int nQWidth = nWidth/2;

		// Half-size image, each pixel the mean of a 2x2 block
		Image pqcolorimg = new Image(nQWidth, nHeight/2, false);
		int red, green, blue;

		int[] pOriginRGB = pcolorimg.mpRGB;
		int[] pQuarterRGB = pqcolorimg.mpRGB;

		for(int j=0; j<nHeight/2; j++)
		{
			for(int i=0; i<nWidth/2; i++)
			{
                // Mean of the 2x2 block, truncated; for example 10, 11, 11, 11 gives 43/4 = 10.
                red =   ((short)((pOriginRGB[i*2+j*2*nWidth] >> 16)&0x000000FF)+(short)((pOriginRGB[i*2+1+j*2*nWidth] >> 16)&0x000000FF)+
                        ((short)((pOriginRGB[i*2+(j*2+1)*nWidth] >> 16)&0x000000FF)+(short)((pOriginRGB[i*2+1+(j*2+1)*nWidth] >> 16)&0x000000FF)))/4;

                green = ((short)((pOriginRGB[i*2+j*2*nWidth] >> 8)&0x000000FF)+(short)((pOriginRGB[i*2+1+j*2*nWidth] >> 8)&0x000000FF)+
                        ((short)((pOriginRGB[i*2+(j*2+1)*nWidth] >> 8)&0x000000FF)+(short)((pOriginRGB[i*2+1+(j*2+1)*nWidth] >> 8)&0x000000FF)))/4;

                blue =  ((short)(pOriginRGB[i*2+j*2*nWidth]&0x000000FF)+(short)(pOriginRGB[i*2+1+j*2*nWidth]&0x000000FF)+(
                        (short)(pOriginRGB[i*2+(j*2+1)*nWidth]&0x000000FF)+(short)(pOriginRGB[i*2+1+(j*2+1)*nWidth]&0x000000FF)))/4;

				pQuarterRGB[j* nQWidth  +i] = Image.GetRGBValue(red, green, blue);
			}
		}

		int[] pResultRGB = pResultImage.mpRGB;
		// The result starts as a full copy of the original, so pixels the quarter filter leaves
		// untouched keep their colour. pResultRGB must be at least as long as the original.
		System.arraycopy(pOriginRGB, 0, pResultRGB, 0, pOriginRGB.length);

		mimgpro.MedianCrossColor_Quarter(pqcolorimg, pErosionImage, pResultImage, nMedianCrossSize, nThreshold);

	}	
	
	/**
	 * The input is treated as a 640x480 frame regardless of its actual size.
	 */
	public Image StartWrinkleFineNDeeper(Image pcolorimg)
	{
		double fa = 0.7;
		short noffset = -15;
		Rect rtCrop, rtOrg;
		
		rtCrop = new Rect(0,0,520, 390 );
        rtOrg = new Rect(0,0,640, 480 );

		// Center the crop rectangle within the original frame
		int ox = rtOrg.centerX() - rtCrop.centerX();
		int oy = rtOrg.centerY() - rtCrop.centerY();
		// The offsets are 320-260=60 and 240-195=45, giving the crop Rect(60,45,580,435).
		rtCrop.set(rtCrop.left + ox, rtCrop.top + oy,rtCrop.right + ox, rtCrop.bottom + oy);
		
		Image image = pcolorimg.GetCropImage(rtCrop);
		
		Image pRemoveHairImage = new Image();
		Image pThresImage = new Image();

		pRemoveHairImage.CreateImage(image.mWidth, image.mHeight, true);
		pThresImage.CreateImage(image.mWidth, image.mHeight, true);

		RemoveHair(image, pRemoveHairImage);
				
		CrossShapedBinary(pRemoveHairImage, pThresImage);
		
		Rect rect = new Rect(0, 0, image.mWidth, image.mHeight);
		
		double dRL2 = GetFineWrinkle(pThresImage, rect);
		
		int nBoxCount = GetDeeperWrinkle(pThresImage, rect);

		// The first dRL2 is stored here, before it is overwritten below, so this must stay ahead
		// of the second measurement.
		m_strRL2 = GetSimpleDouble(String.valueOf(dRL2));
		m_strBox = GetSimpleDouble(String.valueOf(nBoxCount));

		m_SLevelRL2.SetCurrentValue(dRL2);
		m_SLevelBOX.SetCurrentValue(nBoxCount);

		Image pUnsharpMFImage = new Image();
		Image pBrightImage = new Image();
		Image pMedianFilter = new Image();
		Image pThresImage2 = new Image();
		
		pUnsharpMFImage.CreateImage(image.mWidth, image.mHeight, true);
		pBrightImage.CreateImage(image.mWidth, image.mHeight, true);
		pMedianFilter.CreateImage(image.mWidth, image.mHeight, true);
		pThresImage2.CreateImage(image.mWidth, image.mHeight, true);
		
		mimgpro.UnsharpMF(pRemoveHairImage, pUnsharpMFImage, (float)fa);
		mimgpro.Brightness(pUnsharpMFImage, pBrightImage, 50.0f);
		mimgpro.Median(pBrightImage, pMedianFilter, 3,3);
		
		short nThreshold = mimgpro.OtsuThreshold(pMedianFilter, pThresImage2, noffset);

		int eyeoffset;
				
		boolean bleft = true;

		// check eye position
		eyeoffset = 0;
		
        switch($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()])
		{			
			case 1:
			case 4:
			case 6:
				// nThreshold - noffset equals the Otsu result plus 15.
				bleft = mimgpro.BlendColorImageWrinkle(pMedianFilter, image,(short)(nThreshold - noffset));
				eyeoffset = image.mWidth/3;
				break;
			case 2:
                // The crop is overwritten with the hair-removed gray before blending, so the
                // returned image shows that version.
                mimgpro.GrayToRGB(pRemoveHairImage, image);
				bleft = mimgpro.BlendColorImageWrinkleInnisfree(pMedianFilter, image,(short)(nThreshold - noffset));
				eyeoffset = image.mWidth/3;
				break;		
			case 3:
				bleft = mimgpro.BlendColorImageWrinkleNivea(pMedianFilter, image,(short)(nThreshold - noffset));
				break;
			default:
				break;
		}

		// The eye side is excluded. For a crop 520 wide eyeoffset is 173, measuring columns 173 to
		// 520 or 0 to 347. When eyeoffset stays 0, the full width is measured.
		if(bleft) {
			Rect rect2 = new Rect(eyeoffset, 0, image.mWidth, image.mHeight);
			dRL2 = GetFineWrinkle(pThresImage2, rect2);
		} else {
			Rect rect2 = new Rect(0, 0, image.mWidth - eyeoffset, image.mHeight);
			dRL2 = GetFineWrinkle(pThresImage2, rect2);
		}
		
		m_strWPowder = GetSimpleDouble(String.valueOf(dRL2));
		
		m_SLevelWPowder.SetCurrentValue(dRL2);
		// Wrinkle and powder levels both receive the second, Otsu-based measurement.
		m_SLevelWrinkle.SetCurrentValue(dRL2);
		
		return image;
	}
}
