package com.lib.image;

import android.graphics.Bitmap;
import java.io.FileOutputStream;

/**
 * Holds the analysis thresholds as instance fields. The doSkin methods overwrite them before each
 * run, and the values stay for every later call on the same instance, so call order changes
 * results.
 */
public class SkinAnalysis 
{
	// The switches below select by the ordinal of these enums
	public SkinLevel.OEMMODE mnOEMMode;
	public SkinLevel.SERIESNAME mnSeriesName;
	public SkinLevel m_SLevelSebum;
	public SkinLevel m_SLevelSebumT;
	
	// Melanin 파라미터
	private float m_fTS = 1.0f;	// Melanin Threshold Index
	private float m_fTR = 1.0f;
	private float m_fTG = 1.0f;
	private float m_fTB = 1.0f;
	
	private int m_nTMelaninL = 78;
	private int m_nRDiff = 110;

	private int m_nDiffGB = 15;
	private int m_nDiffRB1 = 15;
	private int m_nDiffRB2 = 5;

	// WrinkleParam
	private int m_nWrHTh = 40;
	private int m_nWrLTh = 20;
	private int m_nWrWidth1 = 20;
	private int m_nWrRatio1 = 5;
	private int m_nWrWidth2 = 10;
	private int m_nWrRatio2 = 2;
	private int m_nWrWeight = 0;
	
	// PoreParam
	private int m_nPrHTh = 30;
	private int m_nPrLTh = 70;
	private int m_nPrSize = 5;
	private int m_nPrWeight = 10;
	
	private int m_nWrTh = 35;
	private int m_nWr2Th0 = 50;
	private int m_nWr2Th1 = 20;
	private int m_nWr2Th2 = 100;
	private int m_nWr2Th3 = 30;
	private int m_nWr2Weight1 = 10;
	private int m_nWr2Weight2 = 20;
	private int m_nWr2Weight3 = 12;
	private int m_nWr2Weight4 = 130;
	private int m_nWr2Color0 = 10;// 색상분포 R
	private int m_nWr2Color1 = 10;// 색상분포 G
	private int m_nWr2Color2 = 10;// 색상분포 B
	

	public Image doSkinWrinkle(Image pcolorImg, Image pResultImg, boolean b3D)
	{
		Image tempImg = null;
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		// Cases are ordinals, so inserting or reordering OEMMODE constants silently moves modes to
		// other branches.
		switch(mnOEMMode.ordinal())
		{
			case 3:
				if (b3D)
				{
					Image p3DImage2 = doSkin3D(pcolorImg, 4, 50, 50, true);
					// Only threshold and weight are reset here. Widths and ratios keep whatever
					// doSkinWrinkle2 last stored.
					m_nWrTh = 35;
					m_nWrHTh = 40;
					m_nWrLTh = 20;
					m_nWrWeight = 10;
					if(mnSeriesName == SkinLevel.SERIESNAME.APM)					
						tempImg = StartWrinkle_New_Half(pcolorImg, true, p3DImage2);
					else
						tempImg = StartWrinkle_Thickness_Half(pcolorImg, true, p3DImage2);
					// p3DImage is filled only in 3D branches. Otherwise the method returns it as
					// constructed, sized like pcolorImg.
					reSize_3D(p3DImage, p3DImage2);					
				}
				else
				{
					tempImg = StartWrinkle_Thickness_Half(pcolorImg, false, null);
				}
				pResultImg.CopyFrom(tempImg);
				break;
			case 5:
				tempImg = StartWrinkleFineNDeeper(pcolorImg);
				pResultImg.CopyFrom(tempImg);

				// This mode computes the 3D image even when b3D is false.
				Image p3DImage2 = doSkin3D(pcolorImg, 4, 50, 50, true);
				reSize_3D(p3DImage, p3DImage2);
				break;
			default:
				pResultImg.CopyFrom(pcolorImg);
		}
		
		return p3DImage;
	}
	
	public Image doSkinWrinkle2(Image pcolorImg, Image pResultImg, boolean b3D, int nTh, int nHTh, int nLTh, int nWidth1, int nRatio1, int nWidth2, int nRatio2, int nWeight)
	{
		Image tempImg = null;
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		switch(mnOEMMode.ordinal())
		{
			case 3:
				if (b3D)
				{
					Image p3DImage2 = doSkin3D(pcolorImg, 4, 50, 50, true);
					// These stay in effect for later doSkinWrinkle calls, whose mode 3 path does
					// not reset widths or ratios.
					m_nWrTh = nTh;
					m_nWrHTh = nHTh;
					m_nWrLTh = nLTh;
					m_nWrWidth1 = nWidth1;
					m_nWrRatio1 = nRatio1;
					m_nWrWidth2 = nWidth2;
					m_nWrRatio2 = nRatio2;
					m_nWrWeight = nWeight;
					tempImg = StartWrinkle_Thickness_Half(pcolorImg, true, p3DImage2);
					reSize_3D(p3DImage, p3DImage2);
				}
				else
				{
					tempImg = StartWrinkle_Thickness_Half(pcolorImg, false, null);
				}
				pResultImg.CopyFrom(tempImg);
				break;
			default:
				pResultImg.CopyFrom(pcolorImg);
		}

		return p3DImage;
	}

	public Image doSkinWrinkle3(Image pcolorImg, Image pResultImg, boolean b3D, int nHTh, int nLTh, int nTh1, int nTh2, int nTh3, int nWeight1, int nWeight2, int nWeight3)
	{
		Image tempImg = null;
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		switch(mnOEMMode.ordinal())
		{
			case 3:
				if (b3D)
				{
					Image p3DImage2 = doSkin3D(pcolorImg, 4, 50, 50, true);
					m_nWrHTh = nHTh;
					m_nWrLTh = nLTh;
					m_nWr2Th1 = nTh1;
					m_nWr2Th2 = nTh2;
					m_nWr2Th3 = nTh3;
					m_nWr2Weight1 = nWeight1;
					m_nWr2Weight2 = nWeight2;
					m_nWr2Weight3 = nWeight3;
					tempImg = StartWrinkle_Thickness_Half2(pcolorImg, true, p3DImage2);
					reSize_3D(p3DImage, p3DImage2);
				}
				else
				{
					// Without 3D this uses the older Half path, not Half2, so the Th and Weight
					// arguments have no effect.
					tempImg = StartWrinkle_Thickness_Half(pcolorImg, false, null);
				}
				pResultImg.CopyFrom(tempImg);
				break;
			default:
				pResultImg.CopyFrom(pcolorImg);
		}

		return p3DImage;
	}

	public Image doSkinWrinkle4(Image pcolorImg, Image pResultImg, boolean b3D, int nHTh, int nLTh, int nTh0, int nTh1, int nTh2, int nTh3, int nWeight1, int nWeight2, int nWeight3)
	{
		Image tempImg = null;
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		switch(mnOEMMode.ordinal())
		{
			case 3:
			// Mode 6 shares mode 3's path only in this variant.
			case 6:
				if (b3D)
				{
					Image p3DImage2 = doSkin3D(pcolorImg, 4, 50, 50, true);
					m_nWrHTh = nHTh;
					m_nWrLTh = nLTh;
					m_nWr2Th0 = nTh0;
					m_nWr2Th1 = nTh1;
					m_nWr2Th2 = nTh2;
					m_nWr2Th3 = nTh3;
					m_nWr2Weight1 = nWeight1;
					m_nWr2Weight2 = nWeight2;
					m_nWr2Weight3 = nWeight3;
					tempImg = StartWrinkle_Thickness_Half2(pcolorImg, true, p3DImage2);
					reSize_3D(p3DImage, p3DImage2);
				}
				else
				{
					tempImg = StartWrinkle_Thickness_Half(pcolorImg, false, null);
				}
				pResultImg.CopyFrom(tempImg);
				break;
			default:
				pResultImg.CopyFrom(pcolorImg);
		}

		return p3DImage;
	}

	public Image doSkinWrinkle5(Image pcolorImg, Image pResultImg, boolean b3D, int nHTh, int nLTh, int nTh0, int nTh1, int nTh2, int nTh3, int nWeight1, int nWeight2, int nWeight3, int nColor0, int nColor1, int nColor2)
	{
		Image tempImg = null;
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		// This variant switches on the series ordinal, not the OEM mode, so mnOEMMode has no
		// effect here.
		switch(mnSeriesName.ordinal())
		{
			case 1:
			case 4:
				if (b3D)
				{
					Image p3DImage2 = doSkin3D(pcolorImg, 4, 50, 50, true);
					m_nWrHTh = nHTh;
					m_nWrLTh = nLTh;
					m_nWr2Th0 = nTh0;
					m_nWr2Th1 = nTh1;
					m_nWr2Th2 = nTh2;
					m_nWr2Th3 = nTh3;
					m_nWr2Weight1 = nWeight1;
					m_nWr2Weight2 = nWeight2;
					m_nWr2Weight3 = nWeight3;
					// The fourth weight is fixed by series here. APM gets 130 and the other
					// matched series get 120.
					if (mnSeriesName == SkinLevel.SERIESNAME.APM)
						m_nWr2Weight4 = 130;
					else
						m_nWr2Weight4 = 120;
					m_nWr2Color0 = nColor0;
					m_nWr2Color1 = nColor1;
					m_nWr2Color2 = nColor2;
					tempImg = StartWrinkle_Thickness_Half2(pcolorImg, true, p3DImage2);
					reSize_3D(p3DImage, p3DImage2);
				}
				else
				{
					tempImg = StartWrinkle_Thickness_Half(pcolorImg, false, null);
				}
				pResultImg.CopyFrom(tempImg);
				break;
			default:
				pResultImg.CopyFrom(pcolorImg);
		}

		return p3DImage;
	}

	public Image doSkinWrinkle6(Image pcolorImg, Image pResultImg, boolean b3D, int nHTh, int nLTh, int nTh0, int nTh1, int nTh2, int nTh3, int nWeight1, int nWeight2, int nWeight3, int nWeight4, int nColor0, int nColor1, int nColor2)
	{
		Image tempImg = null;
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		switch(mnSeriesName.ordinal())
		{
			case 1:
			case 4:
				if (b3D)
				{
					Image p3DImage2 = doSkin3D(pcolorImg, 4, 50, 50, true);
					m_nWrHTh = nHTh;
					m_nWrLTh = nLTh;
					m_nWr2Th0 = nTh0;
					m_nWr2Th1 = nTh1;
					m_nWr2Th2 = nTh2;
					m_nWr2Th3 = nTh3;
					m_nWr2Weight1 = nWeight1;
					m_nWr2Weight2 = nWeight2;
					m_nWr2Weight3 = nWeight3;
					// The argument is an offset from 100. For example, nWeight4 = 30 gives 130,
					// the APM value used by doSkinWrinkle5.
					m_nWr2Weight4 = 100 + nWeight4;
					m_nWr2Color0 = nColor0;
					m_nWr2Color1 = nColor1;
					m_nWr2Color2 = nColor2;
					tempImg = StartWrinkle_Thickness_Half2(pcolorImg, true, p3DImage2);
					reSize_3D(p3DImage, p3DImage2);
				}
				else
				{
					tempImg = StartWrinkle_Thickness_Half(pcolorImg, false, null);
				}
				pResultImg.CopyFrom(tempImg);
				break;
			default:
				pResultImg.CopyFrom(pcolorImg);
		}

		return p3DImage;
	}

	// Writes the image as JPEG; gray images are expanded to RGB first
	private void saveImage(Image image, String fileName)
	{
		int[] resource = null;
		if (image.mpRGB != null)
		{
			resource = image.mpRGB;
		}
		else if (image.mpGray != null)
		{
			// Each gray level is repeated into R, G and B, so the JPEG looks gray.
			short[] gray = image.mpGray;
			int len = gray.length;
			resource = new int[len];
			for (int loop = 0; loop < len; loop++)
			{
				short value = gray[loop];
				resource[loop] = Image.GetRGBValue(value, value, value);
			}
		}

		Bitmap bm = Bitmap.createBitmap(resource, image.mWidth, image.mHeight, Bitmap.Config.ARGB_8888);
		try
		{
			FileOutputStream fos = new FileOutputStream(fileName);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void doSkinSebum(Image pcolorImg, Image pResultImg, boolean bUZone)
	{
		double dbSebumIndex = 0;
		
		// Copying first means an unmatched mode leaves an unmarked copy of the source as the
		// result.
		pResultImg.CopyFrom(pcolorImg);
		
		switch(mnOEMMode.ordinal())
		{
		case 0:
		case 1:
			dbSebumIndex = Sebumold(pcolorImg, pResultImg);
			break;
		case 2:
			dbSebumIndex = SebumCore(pcolorImg, pResultImg);
			break;
		case 5:
			dbSebumIndex = SebumCoreK(pcolorImg, pResultImg);
			break;
		case 3:
			dbSebumIndex = SebumNew(pcolorImg, pResultImg);
			break;
		}
			
		// Modes without a case store an index of 0 into the chosen level.
		if(bUZone)
			m_SLevelSebum.SetCurrentValue(dbSebumIndex);
		else
			m_SLevelSebumT.SetCurrentValue(dbSebumIndex);
	}

	public void doSkinSebum2(Image pcolorImg, Image pResultImg, boolean bUZone, int rDiff)
	{
		double dbSebumIndex = 0;

		pResultImg.CopyFrom(pcolorImg);

		switch(mnSeriesName.ordinal())
		{
			case 1:
			case 4:
				// rDiff is stored only for matched series and remains for later SebumNew calls
				// from doSkinSebum.
				m_nRDiff = rDiff;
				dbSebumIndex = SebumNew(pcolorImg, pResultImg);
				break;
		}

		if(bUZone)
			m_SLevelSebum.SetCurrentValue(dbSebumIndex);
		else
			m_SLevelSebumT.SetCurrentValue(dbSebumIndex);
	}
	
	public Image doSkinPore(Image pcolorImg, Image pResultImg, boolean b3D)
	{
		Image tempImg = null;
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		// There is no default case. For other modes pResultImg is left untouched, unlike the
		// wrinkle methods, which copy the source.
		switch(mnOEMMode.ordinal())
		{
			case 3:
				if (b3D)
				{
					Image p3DImage2 = doSkin3D(pcolorImg, 8, 60, 140, true);
					// These reset the pore thresholds, but m_nPrSize keeps its last value from
					// doSkinPore2 to 4.
					m_nPrHTh = 30;
					m_nPrLTh = 70;
					m_nPrWeight = 10;

					if (mnSeriesName == SkinLevel.SERIESNAME.APM)
						tempImg = StartPore_PoreSize(pcolorImg, true, p3DImage2);
					else
						tempImg = StartPore_New(pcolorImg, true, p3DImage2);
					reSize_3D(p3DImage, p3DImage2);
				}
				else
				{
					tempImg = StartPore_New(pcolorImg, false, null);
				}
				pResultImg.CopyFrom(tempImg);
				break;
			case 5:
				if (b3D)
				{
					Image p3DImage2 = doSkin3D(pcolorImg, 8, 60, 140, true);
					tempImg = StartPore_New(pcolorImg, true, p3DImage2);
					reSize_3D(p3DImage, p3DImage2);
				}
				else
				{
					tempImg = StartPore_New(pcolorImg, false, null);
				}
				pResultImg.CopyFrom(tempImg);
				break;
		}

		return p3DImage;
	}
	
	public Image doSkinPore2(Image pcolorImg, Image pResultImg, boolean b3D, int nHTh, int nLTh, int nWeight)
	{
		Image tempImg = null;
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		switch(mnOEMMode.ordinal())
		{
			case 3:
			case 6:
				if (b3D)
				{
					Image p3DImage2 = doSkin3D(pcolorImg, 8, 60, 140, true);
					m_nPrHTh = nHTh;
					m_nPrLTh = nLTh;
					// A size of 0 is stored here, while doSkinPore3 and 4 scale theirs.
					m_nPrSize = 0;
					m_nPrWeight = nWeight;
					tempImg = StartPore_PoreSize(pcolorImg, true, p3DImage2);
					reSize_3D(p3DImage, p3DImage2);
				}
				else
				{
					tempImg = StartPore_New(pcolorImg, false, null);
				}
				pResultImg.CopyFrom(tempImg);
				break;
		}

		return p3DImage;
	}

	public Image doSkinPore3(Image pcolorImg, Image pResultImg, boolean b3D, int nHTh, int nLTh, int nPSize, int nWeight)
	{
		Image tempImg = null;
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		switch(mnOEMMode.ordinal())
		{
			case 3:
			case 6:
				if (b3D)
				{
					Image p3DImage2 = doSkin3D(pcolorImg, 8, 60, 140, true);
					m_nPrHTh = nHTh;
					m_nPrLTh = nLTh;
					// The argument is in steps of 5. For example, nPSize = 3 stores 15.
					m_nPrSize = nPSize * 5;
					m_nPrWeight = nWeight;
					tempImg = StartPore_PoreSize(pcolorImg, true, p3DImage2);
					reSize_3D(p3DImage, p3DImage2);
				}
				else
				{
					tempImg = StartPore_New(pcolorImg, false, null);
				}
				pResultImg.CopyFrom(tempImg);
				break;
		}

		return p3DImage;
	}

	public Image doSkinPore4(Image pcolorImg, Image pResultImg, boolean b3D, int nHTh, int nLTh, int nPSize, int nWeight)
	{
		Image tempImg = null;
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		// This switches on the series ordinal, unlike doSkinPore2 and 3.
		switch(mnSeriesName.ordinal())
		{
			case 1:
			case 4:
				if (b3D)
				{
					Image p3DImage2 = doSkin3D(pcolorImg, 8, 60, 140, true);
					m_nPrHTh = nHTh;
					m_nPrLTh = nLTh;
					m_nPrSize = nPSize * 5;
					m_nPrWeight = nWeight;
					tempImg = StartPore_PoreSize2(pcolorImg, true, p3DImage2);
					reSize_3D(p3DImage, p3DImage2);
				}
				else
				{
					tempImg = StartPore_New(pcolorImg, false, null);
				}
				pResultImg.CopyFrom(tempImg);
				break;
		}

		return p3DImage;
	}

	public void doSkinMelanin(Image pcolorImg, Image pResultImg)
	{	
		switch(mnSeriesName.ordinal())
		{
		case 0:
			// The copy follows removeBodyHair, so pResultImg starts from pcolorImg as it stands
			// after that call.
			removeBodyHair(pcolorImg, 5, 3, 200, pcolorImg.mWidth, pcolorImg.mHeight);
			pResultImg.CopyFrom(pcolorImg);
			Melanin(pcolorImg, pResultImg);
			break;
			
			
		case 1:
			
			// For series 1, KERASKIN keeps the Melanin path. Other modes use removeBodyHair2 and
			// StartNewMelanin3.
			if (mnOEMMode == SkinLevel.OEMMODE.KERASKIN )
			{
				removeBodyHair(pcolorImg, 5, 3, 200, pcolorImg.mWidth, pcolorImg.mHeight);
				pResultImg.CopyFrom(pcolorImg);
				Melanin(pcolorImg, pResultImg);
			}
			else 
			{
				removeBodyHair2(pcolorImg, pcolorImg.mWidth, pcolorImg.mHeight);
				pResultImg.CopyFrom(pcolorImg);
				
				// These are reset on every call, overriding any earlier values.
				m_nTMelaninL = 85;
				m_nDiffGB = 15;
				m_nDiffRB1 = 15;
				m_nDiffRB2 = 5;				
				StartNewMelanin3(pcolorImg, pResultImg);
			}
			break;
		case 4:
			removeBodyHair(pcolorImg, 5, 3, 200, pcolorImg.mWidth, pcolorImg.mHeight);
			pResultImg.CopyFrom(pcolorImg);
			// This fixes the level at 80, replacing a value set through doSkinMelanin3.
			m_nTMelaninL = 80;
			StartNewMelanin(pcolorImg, pResultImg);
			break;		
		default:
			pResultImg.CopyFrom(pcolorImg);
		}
	}
	
	public void doSkinMelanin2(Image pcolorImg, Image pResultImg, float fTS, float fTR, float fTG, float fTB)
	{
		switch(mnSeriesName.ordinal())
		{
		case 1:
			removeBodyHair(pcolorImg, 5, 3, 200, pcolorImg.mWidth, pcolorImg.mHeight);
			pResultImg.CopyFrom(pcolorImg);

			// Outside KERASKIN the result is only the hair-removed copy. The float thresholds are
			// stored only on this path.
			if (mnOEMMode == SkinLevel.OEMMODE.KERASKIN )
			{
				m_fTS = fTS;
				m_fTR = fTR;
				m_fTG = fTG;
				m_fTB = fTB;
				Melanin(pcolorImg, pResultImg);
			}
			break;
		default:
			pResultImg.CopyFrom(pcolorImg);
		}
	}

	public void doSkinMelanin3(Image pcolorImg, Image pResultImg, int nTL)
	{
		switch(mnSeriesName.ordinal())
		{
		case 1:
		case 4:
			removeBodyHair(pcolorImg, 5, 3, 200, pcolorImg.mWidth, pcolorImg.mHeight);
			pResultImg.CopyFrom(pcolorImg);

			// This stays in effect until doSkinMelanin resets it for series 1 or 4.
			m_nTMelaninL = nTL;
			StartNewMelanin(pcolorImg, pResultImg);
			break;
		default:
			pResultImg.CopyFrom(pcolorImg);
		}
	}

}
