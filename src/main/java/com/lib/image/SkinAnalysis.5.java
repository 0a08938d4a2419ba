package com.lib.image;

import android.graphics.Color;
import java.util.HashMap;

public class SkinAnalysis
{
    public SkinLevel.OEMMODE mnOEMMode;
    public SkinLevel.SERIESNAME mnSeriesName;
	
	private int m_nSkinToneR_Cheek, m_nSkinToneG_Cheek, m_nSkinToneB_Cheek;
	private int m_nSkinToneH_Cheek, m_nSkinToneL_Cheek;
	private int m_nSkinToneLABA_Cheek, m_nSkinToneLABB_Cheek;
	private int m_nSkinToneHb_Cheek, m_nSkinToneMelanin_Cheek;
	
	private int m_nSkinToneR_Neck, m_nSkinToneG_Neck, m_nSkinToneB_Neck;
	private int m_nSkinToneH_Neck, m_nSkinToneL_Neck;
	private int m_nSkinToneLABA_Neck, m_nSkinToneLABB_Neck;
	private int m_nSkinToneHb_Neck, m_nSkinToneMelanin_Neck;


	public HashMap<String, Object> getAlgoParameter(SkinLevel.NDIAGMODE nMode, int nValue, boolean bDefault)
	{
		HashMap<String, Object> Output = new HashMap<String, Object>();
		int nTemp1;

		// Every case below relies on this clamp to 0..99, so 150 - nValue stays in 51..150 and 100
		// - nValue in 1..100.
		if(nValue < 0)
			nValue = 0;
		else if(nValue >= 100)
			nValue = 99;
		
		// cases follow the declaration order of SkinLevel.NDIAGMODE
		switch(nMode.ordinal()) {
		case 0:
			if(bDefault) {
				// If the series is neither APM nor ASN2, series-dependent keys are left out of the
				// map.
				if(mnSeriesName == SkinLevel.SERIESNAME.APM)
					Output.put("R", 99);
				else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2)
					Output.put("R", 88);
			} else {
				nTemp1 = 150 - nValue;
				Output.put("R", nTemp1);
			}
			break;
		case 1:
		case 2:
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				Output.put("H", 91);
				Output.put("L", 85);
			} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				Output.put("H", 108);
				Output.put("L", 106);
			}
			// S is set only for Pore (3) and PoreK (4).
			if(nMode == SkinLevel.NDIAGMODE.Pore)
				Output.put("S", 3);
			else if(nMode == SkinLevel.NDIAGMODE.PoreK)
				Output.put("S", 4);
			if(bDefault) {
				Output.put("W", 8);
			} else {
				nTemp1 = nValue;
				// W is kept in 1..30, e.g. 50 gives 30.
				if(nTemp1 < 1) nTemp1 = 1;
				else if(nTemp1 > 30) nTemp1 = 30;
				Output.put("W", nTemp1);
			}
			break;
		case 3:
			if(bDefault) 
				Output.put("L", 80);
			else
				Output.put("L", nValue);
			Output.put("B1", 90);
			Output.put("A", 10);
			Output.put("B2", 40);
			Output.put("R1", 1);
			Output.put("RL", 3);
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				Output.put("W", 10);
			} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				Output.put("W", 50);
			}
			break;
		case 4:
			if(bDefault) {
				Output.put("W", 100);
				if(mnSeriesName == SkinLevel.SERIESNAME.APM)
					Output.put("R", 79);
				else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2)
					Output.put("R", 100);
			} else {
				Output.put("W", 150 - nValue);
				
				// For APM, R runs 21 below W, e.g. nValue 50 gives W 100 and R 79.
				if(mnSeriesName == SkinLevel.SERIESNAME.APM)
					Output.put("R", 129 - nValue);
				else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2)
					Output.put("R", 150 - nValue);
			}
			Output.put("S", 39);
			break;
		case 5:
			Output.put("H", 70);
			Output.put("L", 40);
			Output.put("T0", 60);
			Output.put("T1", 30);
			Output.put("T2", 100);
			Output.put("T3", 100);
			if(bDefault) {
				if(mnSeriesName == SkinLevel.SERIESNAME.APM)
					Output.put("W1", 15);
				else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2)
					Output.put("W1", 8);
			} else {
				nTemp1 = nValue;
				if(nTemp1 < 1)
					nTemp1 = 1;
				else if(nTemp1 > 40)
					nTemp1 = 40;
				Output.put("W1", nTemp1);
			}
			Output.put("W2", 30);
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				Output.put("W3", 10);
			} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				Output.put("W3", 5);
			}
			// W4 is only present for ASN2.
			if(mnSeriesName == SkinLevel.SERIESNAME.ASN2)
				Output.put("W4", 30);
			Output.put("C0", 10);
			Output.put("C1", 20);
			Output.put("C2", 10);
			break;
		case 6:
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				Output.put("L", 75);
			} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				Output.put("L", 70);
			}
			if(bDefault) {
				if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
					Output.put("A", 12);
				} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
					Output.put("A", 15);
				}
			} else {
				Output.put("A", 100 - nValue);
			}
			Output.put("A2", 25);
			Output.put("W", 10);
			break;
		case 7:
		case 8:
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				Output.put("TH1", 0);
			} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				Output.put("TH1", 5);
			}
			if(bDefault) {
				if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
					Output.put("TH2", 15);
				} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
					Output.put("TH2", 20);
				}
			} else {
				Output.put("TH2", 100 - nValue);
			}
			// TH3 and G are only present for APM.
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				Output.put("TH3", 0);
				Output.put("G", 200);
			}
			Output.put("W", 10);
			
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				Output.put("HL", 60);
			} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				Output.put("HL", 50);
			}
			Output.put("HG", 70);
			break;
		case 9:
			Output.put("L", 70);
			if(bDefault)
				Output.put("A1", 10);
			else {
				// nValue 30 gives 70, capped to 50; nValue 80 gives 20.
				nTemp1 = 100 - nValue;
				if(nTemp1 < 0) nTemp1 = 0;
				else if(nTemp1 > 50) nTemp1 = 50;
				Output.put("A1", nTemp1);
			}
			Output.put("A2", 25);
			Output.put("W", 10);
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				Output.put("HL", 60);
			} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				Output.put("HL", 50);
			}
			Output.put("HG", 70);
			break;
		default:
			break;
		}
		return Output;
	}

	/**
	 * Returns the slider value that reproduces the bDefault output of getAlgoParameter: passing it
	 * with bDefault false gives the same map, e.g. APM mode 0 gives 51 and 150 - 51 = 99.
	 */
	public int getDefaultSimpleValue(SkinLevel.NDIAGMODE nMode) {
		int nValue = 0;
		
		// cases follow the declaration order of SkinLevel.NDIAGMODE
		switch(nMode.ordinal()) {
		case 0:
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				nValue = 51;
			} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				nValue = 62;
			}
			break;
		case 1:
		case 2:
			nValue = 8;
			break;
		case 3:
			nValue = 80;
			break;
		case 4:
			nValue = 50;
			break;
		case 5:
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				nValue = 15;
			} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				nValue = 8;
			}
			break;
		case 6:
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				nValue = 88;
			} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				nValue = 85;
			}
			break;
		case 7:
		case 8:
			if(mnSeriesName == SkinLevel.SERIESNAME.APM) {
				nValue = 85;
			} else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				nValue = 80;
			}
			break;
		case 9:
			nValue = 90;
			break;
		default:
			break;
		}
		return nValue;
	}
	
	/**
	 * Same as passing bDefault false, so nValue always drives the result.
	 */
	public HashMap<String, Object> getAlgoParameter(SkinLevel.NDIAGMODE nMode, int nValue)
	{
		return getAlgoParameter(nMode, nValue, false);
	}

	public HashMap<String, Object> doSkinTone(Image pCheekImg, Image pNeckImg)
	{
		HashMap<String, Object> Output = new HashMap<String, Object>();
		int nTemp1, nTemp2, nTemp3, nTemp4;

		// cases follow the declaration order of SkinLevel.OEMMODE
		switch(mnOEMMode.ordinal()) {
		// Only this OEM mode fills the map; any other mode returns it empty.
		case 3:
			// The cheek image is passed with true and the neck with false; the per-region fields
			// read below must hold that run's values.
			doSkinToneOneImage(pCheekImg, true);
			doSkinToneOneImage(pNeckImg, false);
			SkinLevel slevel_Melanin = new SkinLevel();
			SkinLevel slevel_Hemoglobin = new SkinLevel();
			slevel_Melanin.SetMedium(0, 15, 50, 500, false, SkinLevel.DiagMODE.dmMelanin, SkinLevel.PMODE.pMelanin, mnOEMMode, mnSeriesName);
			slevel_Hemoglobin.SetMedium(0, 300, 1300, 3000, false, SkinLevel.DiagMODE.dmHemoglobin, SkinLevel.PMODE.pHemoglobin, mnOEMMode, mnSeriesName);
			
			// Cheek and neck are summed, then scaled by 50 / 90000, e.g. a sum of 18000 gives
			// 10.0.
			slevel_Melanin.SetCurrentValue((m_nSkinToneMelanin_Cheek + m_nSkinToneMelanin_Neck) * 50.0 / 90000.0);
			slevel_Hemoglobin.SetCurrentValue((m_nSkinToneHb_Cheek + m_nSkinToneHb_Neck) * 50.0 / 90000.0);
			
			nTemp1 = (m_nSkinToneH_Cheek + m_nSkinToneH_Neck) / 2;
			nTemp2 = (m_nSkinToneL_Cheek + m_nSkinToneL_Neck) / 2;
			
			// Clamps the averaged hue to 50..93 and rescales it to 0..99, e.g. 71 gives 21 * 99 /
			// 43 = 48.
			nTemp1 = (getMaxMin(nTemp1, 93, 50) - 50) * 99 / 43;

			// Clamps L to 56..98 and rescales it to 0..99, e.g. 77 gives 21 * 99 / 42 = 49.
			nTemp2 = (getMaxMin(nTemp2, 98, 56) - 56) * 99 / 42;

			Output.put("Hue", nTemp1);
			Output.put("L", nTemp2);
			
			Output.put("Hue1", (getMaxMin(m_nSkinToneH_Cheek, 93, 50) - 50) * 99 / 43);
			Output.put("L1", (getMaxMin(m_nSkinToneL_Cheek, 98, 56) - 56) * 99 / 42);
			
			// Raw averages, truncated by integer division, without the 0..99 rescaling.
			Output.put("OriginHue", (m_nSkinToneH_Cheek + m_nSkinToneH_Neck) / 2);
			Output.put("OriginL", (m_nSkinToneL_Cheek + m_nSkinToneL_Neck) / 2);
			Output.put("OriginA", (m_nSkinToneLABA_Cheek + m_nSkinToneLABA_Neck) / 2);
			Output.put("OriginB", (m_nSkinToneLABB_Cheek + m_nSkinToneLABB_Neck) / 2);
			Output.put("OriginHue1", m_nSkinToneH_Cheek);
			Output.put("OriginL1", m_nSkinToneL_Cheek);
			Output.put("OriginA1", m_nSkinToneLABA_Cheek);
			Output.put("OriginB1", m_nSkinToneLABB_Cheek);
			
			// Graph values are clamped only, not rescaled: L to 65..85, hue to 50..80.
			nTemp1 = getMaxMin(m_nSkinToneL_Cheek, 85, 65);
			nTemp2 = getMaxMin((m_nSkinToneL_Cheek + m_nSkinToneL_Neck) / 2, 85, 65);
			nTemp3 = getMaxMin(m_nSkinToneH_Cheek, 80, 50);
			nTemp4 = getMaxMin((m_nSkinToneH_Cheek + m_nSkinToneH_Neck) / 2, 80, 50);
			Output.put("GraphHue1", nTemp3);
			Output.put("GraphHue2", nTemp4);
			Output.put("GraphL1", nTemp1);
			Output.put("GraphL2", nTemp2);

			Output.put("Melanin", slevel_Melanin.GetStandardValue());
			Output.put("Hemoglobin", slevel_Hemoglobin.GetStandardValue());
			
			Output.put("RGB", Color.rgb((m_nSkinToneR_Cheek+m_nSkinToneR_Neck)/2, (m_nSkinToneG_Cheek+m_nSkinToneG_Neck)/2, (m_nSkinToneB_Cheek+m_nSkinToneB_Neck)/2 ));
			
			Output.put("RGBR", (m_nSkinToneR_Cheek+m_nSkinToneR_Neck)/2);
			Output.put("RGBG", (m_nSkinToneG_Cheek+m_nSkinToneG_Neck)/2);
			Output.put("RGBB", (m_nSkinToneB_Cheek+m_nSkinToneB_Neck)/2);
			
			Output.put("RGBR1", m_nSkinToneR_Cheek);
			Output.put("RGBG1", m_nSkinToneG_Cheek);
			Output.put("RGBB1", m_nSkinToneB_Cheek);
			
			break;
		default:
			break;
		}
		
		return Output;
	}
	
	public HashMap<String, Object> convertRGBtoHLAB(int nR, int nG, int nB)
	{
		HashMap<String, Object> Output = new HashMap<String, Object>();
		int nTemp1, nTemp2, nTemp3, nTemp4;	
		double dbX, dbY, dbZ;
		double dbL, dbA, dbB;	
		double kx, ky, kz;
		double k1 = 116, k2 = 0.3333333333333333, k3 = 16, k4 = 0.008856;
		double k5 = 7.787, k6 = 500, k7 = 0.981, k8 = 255;
		
		dbX = ((0.606881*nR) + 0.173505*nG + 0.200336*nB)/k8;
		dbY = ((0.298912*nR) + 0.586611*nG + 0.114478*nB)/k8;
		dbZ = ((0.066097*nG) + (1.116157*nB))/k8;

		// Divides X and Z by reference values 0.981 and 1.182 before the CIELAB f(t) step; Y is
		// used as is.
		kx = dbX/k7;
		ky = dbY;
		kz = dbZ/1.182;
		
		// Above 0.008856 the cube root is used, below it the linear segment; both results are
		// already multiplied by 116, hence the division by k1 below.
		if(kx > k4) {
			kx = Math.pow(kx, k2);
			kx = k1 * kx;
		 } else {
			kx = (k5 * kx);
			kx = k1 * kx + k3;
		 }

		if(ky > k4) {
			ky = Math.pow(ky, k2) * k1;
		 } else {
			ky = k5 * ky;
			ky = k1 * ky + k3;
		 }
			
		if(kz > k4) {
			kz = Math.pow(kz, k2) * k1;
		 } else {
			kz = k5 * kz;
			kz = k1 * kz + k3;
		 }

		dbA = k6 * (kx - ky) / k1;

		dbB = 200 * (ky - kz)/k1;

		dbL = ky - k3;

		// Casts truncate toward zero, e.g. -3.7 becomes -3.
		nTemp1 = (int)dbL;
		nTemp2 = (int)dbA;
		nTemp3 = (int)dbB;

		// atan of B/A only spans -90..90 degrees; when A is 0 the ratio is infinite (giving ±90)
		// or NaN (giving 0 after the cast).
		nTemp4 = (int)(Math.atan(dbB/dbA) * 180.0/3.141592);

		Output.put("Hue", nTemp4);
		Output.put("L", nTemp1);
		Output.put("A", nTemp2);
		Output.put("B", nTemp3);

		return Output;
	}
		
	public int calcBlackEye(Image pcolorImg, Image pResultImg, int nTL, int nW)
	{
		int j, i, tmpWidth, tmpHeight, idx;
		int nTemp1 = 0, nCnt = 0;
		double dbL, dbY, ky, fy;	
		int nR, nG, nB;
		int nAvr;

		// nW is a divisor in the counting loop below.
		if(nW == 0)
			return -1;
		
		// The result keeps the source pixels; only those outside the band around the average are
		// recoloured.
		pResultImg.CopyFrom(pcolorImg);
		
		int nSUM;
		tmpWidth = pcolorImg.mWidth;
		tmpHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;
		int[] pIntLImage = new int[tmpWidth*tmpHeight];
		nSUM = 0;
		for(j = 0; j < tmpHeight; j++) {
			for(i = 0; i < tmpWidth; i++) {
				idx = i + tmpWidth*j;
				nR = (pRGB[idx] >> 16) & 0xff;
				nG = (pRGB[idx] >> 8) & 0xff;
				nB = (pRGB[idx]) & 0xff;
				
				// Same L computation as convertRGBtoHLAB, applied per pixel.
				dbY = ((0.298912*nR) + 0.586611*nG + 0.114478*nB)/255.0;
				ky = dbY;
				if(ky > 0.008856)
					fy = Math.pow(ky, 0.3333333333333333) * 116.0;
				else
					fy = 7.787*ky*116.0 + 16.0;
				dbL = fy - 16.0;

				nTemp1 = (int)dbL;

				nSUM += nTemp1;
				
				pIntLImage[idx] = nTemp1;	
			}
		}

		// Integer average, truncated.
		nAvr = nSUM / (tmpWidth * tmpHeight);
		for(j = 0; j < tmpHeight; j++) {
			for(i = 0; i < tmpWidth; i++) {
				idx = i + tmpWidth*j;
				
				nTemp1 = pIntLImage[idx];
				// Darker pixels are painted blue and brighter ones red; each adds its distance
				// past the band divided by nW, e.g. average 60, nTL 10, nW 5, L 38 adds (50 - 38)
				// / 5 = 2.
				if(nTemp1 < nAvr - nTL) {
					pResultImg.mpRGB[idx] = Image.GetRGBValue(0, 0, 255);
					nCnt += (nAvr - nTL - nTemp1)/nW;
				}
				if(nTemp1 > nAvr + nTL) {
					pResultImg.mpRGB[idx] = Image.GetRGBValue(255, 0, 0);
					nCnt += (nTemp1 - (nAvr + nTL))/nW;
				}
			}
		}
		return nCnt;
	}
}
