package com.lib.image;

/**
 * Holds tuning values as instance fields, so a value set by one do-method is used by later calls
 * that take no parameters. mnSeriesName and mnOEMMode must be set before any do-method runs.
 */
public class SkinAnalysis {
	
	/**
	 * The switch cases in this class are values read from these tables by enum ordinal, not the
	 * ordinals themselves, so a case label cannot be matched to an enum constant by position.
	 */
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE;
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME;
	
	public SkinLevel.SERIESNAME mnSeriesName;
	public SkinLevel.OEMMODE mnOEMMode;
	
	// *** Method for hemoglobin ***//
	private int m_nTL = 75;
	private int m_nTA = 5;
	private int m_nTA2 = 25;
	
	// *** Method for melanin(new) ***//
	private int m_nTMelaninL = 78;
	private int m_nDiffGB = 15;
	private int m_nDiffRB1 = 15;
	private int m_nDiffRB2 = 5;
	
	//*** Melanin 5 ***//
	private int m_nWeight = 5;
	
	// ** Method for acne ** //
	private int m_nTWhite = 100;
	private int m_nTRed = 100;
	private int m_nSize = 20;
	private int m_nHWeight = 10;
	
	// ** Method for dandruff(keratin) ** //
	private int m_nKeratinTh1 = 5;
	private int m_nKeratinTh2 = 20;
	private int m_nKeratinWeight = 10;
	
	// ** Method for hair cuticle(keratin2) ** //
	private int m_nCuticleTh1 = 10; // for thinwhite
	private int m_nCuticleTh2 = 10; // for thickwhite
	private int m_nCuticleRemoveSize = 2;
	private int m_nCuticleRemoveDo = 1;
	private int m_nCuticleWeight = 10;

	// ** Method for melanin2 ** //
	private int m_nMelaninL = 75;
	private int m_nMelaninB1 = 90;
	private int m_nMelaninA = 10;
	private int m_nMelaninB2 = 40;
	private int m_nMelaninR1 = 1;
	private int m_nMelaninRL = 2;
	private int m_nMelaninW = 10;
	
	/**
	 * These are shared by doScalpRedness3, doScalpKeratin3 and doScalpKeratin4, so setting them in
	 * one affects the others.
	 */
	private int m_nHairLThr = 50;
	private int m_nHairGThr = 70;
	private int m_nScalpRedL = 70;
	private int m_nScalpRedA1 = 15;
	private int m_nScalpRedA2 = 25;
	private int m_nScalpRedWeight = 10;
	private int m_nKeratinTh3 = 30;
	private int m_nKeratinG = 230;
	
	
	/**
	 * Only case 2 is handled here; the later melanin variants also accept case 5.
	 */
	public void doSkinMelanin4(Image pcolorImg, Image pResultImg,  
			int nTL, int nDGB, int nDRB1, int nDRB2) {
		// 새로운 멜라닌 추출.
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
			// The copy is taken after removeBodyHair2, so any change it makes to pcolorImg is
			// carried into the result.
			removeBodyHair2(pcolorImg, pcolorImg.mWidth, pcolorImg.mHeight);
			pResultImg.CopyFrom(pcolorImg);
			m_nTMelaninL = nTL;
			m_nDiffGB = nDGB;
			m_nDiffRB1 = nDRB1;
			m_nDiffRB2 = nDRB2;
			
			StartNewMelanin3(pcolorImg, pResultImg);
			break;
		default:
			pResultImg.CopyFrom(pcolorImg);
			break;
		}
 	}
	
	public void doSkinMelanin5(Image pcolorImg, Image pResultImg,  
			int nTL, int nDGB, int nDRB1, int nDRB2, int nWeight) {
		// 새로운 멜라닌 추출.
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
		case 5:
			removeBodyHair2(pcolorImg, pcolorImg.mWidth, pcolorImg.mHeight);
			pResultImg.CopyFrom(pcolorImg);
			m_nTMelaninL = nTL;
			m_nDiffGB = nDGB;
			m_nDiffRB1 = nDRB1;
			m_nDiffRB2 = nDRB2;
			m_nWeight = nWeight;
			
			StartNewMelanin3(pcolorImg, pResultImg);
			break;
		default:
			pResultImg.CopyFrom(pcolorImg);
			break;
		}
 	}
	
	public void doSkinMelaninTest(Image pcolorImg, Image pResultImg,  
			int nTL, int nDGB, int nDRB1, int nDRB2, int nWeight) {
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
		case 5:
			removeBodyHair2(pcolorImg, pcolorImg.mWidth, pcolorImg.mHeight);
			pResultImg.CopyFrom(pcolorImg);
			m_nTMelaninL = nTL;
			m_nDiffGB = nDGB;
			m_nDiffRB1 = nDRB1;
			m_nDiffRB2 = nDRB2;
			m_nWeight = nWeight;
			
			StartNewMelanin4(pcolorImg, pResultImg);
			break;
		default:
			pResultImg.CopyFrom(pcolorImg);
			break;
		}
 	}
	
	public void doSkinMelanin6(Image pcolorImg, Image pResultImg,  
			int nTL, int nTB1, int nTA, int nTB2, int nTW) {
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
		case 5:
			removeBodyHair2(pcolorImg, pcolorImg.mWidth, pcolorImg.mHeight);
			pResultImg.CopyFrom(pcolorImg);

			m_nMelaninL = nTL;
			m_nMelaninB1 = nTB1;
			m_nMelaninA = nTA;
			m_nMelaninB2 = nTB2;
			m_nMelaninW = nTW;
			
			StartNewMelanin5(pcolorImg, pResultImg);
			break;
		default:
			pResultImg.CopyFrom(pcolorImg);
			break;
		}
 	}
	
	public void doSkinMelanin7(Image pcolorImg, Image refImg, Image pResultImg,  
			int nTL, int nTB1, int nTA, int nTB2, int nRef1, int nRefL, int nTW) {
	
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
		case 5:
			removeBodyHair2(pcolorImg, pcolorImg.mWidth, pcolorImg.mHeight);
			pResultImg.CopyFrom(pcolorImg);

			m_nMelaninL = nTL;
			m_nMelaninB1 = nTB1;
			m_nMelaninA = nTA;
			m_nMelaninB2 = nTB2;
			m_nMelaninR1 = nRef1;
			m_nMelaninRL = nRefL;
			m_nMelaninW = nTW;
			
			StartNewMelanin6(pcolorImg, refImg, pResultImg);
			break;
		default:
			pResultImg.CopyFrom(pcolorImg);
			break;
		}
 	}
	
	public void doSkinHemoglobin(Image pcolorImg, Image pResultImg) {
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
			case 2:
				pResultImg.CopyFrom(pcolorImg);
				// These reset the fields to their declared defaults, so values left by
				// doSkinHemoglobin3 or 4 do not leak in. Case 5 does not reset and uses whatever
				// values were last stored.
				m_nTL = 75;
				m_nTA = 5;
				m_nTA2 = 25;
				
				StartHemoglobin2(pcolorImg, pResultImg);
				break;
			case 5:
				pResultImg.CopyFrom(pcolorImg);
				StartHemoglobin(pcolorImg, pResultImg);
				break;
			default:
				pResultImg.CopyFrom(pcolorImg);
				break;
		}
	}
	
	public void doSkinHemoglobin2(Image pcolorImg, Image pResultImg, int nTL, int nTA) {
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
			case 2:
			case 5:
				pResultImg.CopyFrom(pcolorImg);
				m_nTL = nTL;
				m_nTA = nTA;
			
				StartHemoglobin(pcolorImg, pResultImg);
				break;
			default:
				pResultImg.CopyFrom(pcolorImg);
				break;
		}
	}
	
	public void doSkinHemoglobin3(Image pcolorImg, Image pResultImg, int nTL, int nTA, int nTA2) {
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
			case 2:
				pResultImg.CopyFrom(pcolorImg);
				m_nTL = nTL;
				m_nTA = nTA;
				m_nTA2 = nTA2;
				// The weight is forced back to its default here, unlike doSkinHemoglobin4, which
				// takes it as a parameter.
				m_nHWeight = 10;
				
				StartHemoglobin2(pcolorImg, pResultImg);
				break;
			default:
				pResultImg.CopyFrom(pcolorImg);
				break;
		}
	}
	
	public void doSkinHemoglobin4(Image pcolorImg, Image pResultImg, int nTL, int nTA, int nTA2, int nW) {
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
			case 2:
			case 5:
				pResultImg.CopyFrom(pcolorImg);
				m_nTL = nTL;
				m_nTA = nTA;
				m_nTA2 = nTA2;
				m_nHWeight = nW;
				
				StartHemoglobin2(pcolorImg, pResultImg);
				break;
			default:
				pResultImg.CopyFrom(pcolorImg);
				break;
		}
	}
	
	/**
	 * Returns the mean CIE L*a*b* a* value over all pixels. For a gray pixel (128,128,128),
	 * x/0.981 and y both come to about 0.502, so a is about 0. An empty image gives 0.0/0, which
	 * is NaN.
	 */
	public double getAColorMean(Image pcolorImg) {
		
		double dbX, dbY, dbA;
		double dbTA = 0;
		
		double fx, fy;

		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		
		int[] pRGB = pcolorImg.mpRGB;
		
		int r, g, b, index;
		
		for (int j = 0; j < nHeight; j++) {
			for (int i = 0; i < nWidth; i++) {
				
				// Pixels are row-major packed ints, so mpRGB must hold at least width*height
				// entries.
				index = i + (j * nWidth);
				
				// 이미지 RGB판독
				r = (pRGB[index] >> 16) & 0x000000FF;
				g = (pRGB[index] >> 8) & 0x000000FF;
				b = (pRGB[index]) & 0x000000FF;
				
				dbX = (0.606881 * r + 0.173505 * g + 0.200336 * b) / 255.0;
				dbY = (0.298912 * r + 0.586611 * g + 0.114478 * b) / 255.0;
				
				double kx = dbX / 0.981;
				double ky = dbY;
				
				// Standard Lab piecewise function: cube root above 0.008856, linear segment below.
				// fx and fy carry the 116 factor, and it is divided out again below.
				if (kx > 0.008856) {
					fx = 116 * Math.pow(kx, 1 / 3.0);
				}
					
				else {
					fx = 116 * (7.787 * kx + 16/116.0);
				}
					
				if (ky > 0.008856) {
					fy = 116 * Math.pow(ky, 1 / 3.0);
				}
					
				else {
					fy = 116 * (7.787 * ky + 16/116.0);
				}
				
				dbA = 500 * (fx - fy) / 116.0;
				
				dbTA += dbA;
			}
		}

		return dbTA / (nWidth * nHeight);
	}
	


	public Image doSkinTexture(Image pcolorImg, Image pResultImg, boolean b3D) {

		// A fresh image of the input size is always returned. Only the b3D path in cases 4 and 6
		// passes it to reSize_3D; otherwise it is returned as created.
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
			case 4:
			case 6:
			{
				Image tempImg;
				
				if(b3D){
					Image p3DImage2 = doSkin3D(pcolorImg, 8, 60, 140, true);

					tempImg = StartRoughness(pcolorImg, true, p3DImage2);
					// 3D 투명Mask사용한 Texture
					reSize_3D(p3DImage, p3DImage2);
					
					pResultImg.CopyFrom(tempImg);
				}
				else {
					tempImg = StartRoughness(pcolorImg, false, null);
					pResultImg.CopyFrom(tempImg);
				}
				
				break;
			}
			
			default:
				pResultImg.CopyFrom(pcolorImg);
				break;
		}
		
		return p3DImage;
	}

		
	public void doSkinAcne(Image pcolorImg, Image pResultImg) {

		// APM uses StartSkinUV2 and ASN2 uses StartSkinUV. Any other series gets an unchanged
		// copy.
		if (mnSeriesName == SkinLevel.SERIESNAME.APM) {
			Image tempImg = StartSkinUV2(pcolorImg);
			pResultImg.CopyFrom(tempImg);
		}
		else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
			Image tempImg = StartSkinUV(pcolorImg);
			pResultImg.CopyFrom(tempImg);
		}
		else {
			pResultImg.CopyFrom(pcolorImg);
		}


	}

	public void doSkinAcne_T(Image pcolorImg, Image pResultImg, int nTW, int nTR, int nTS) {

		// The thresholds are stored only for APM and ASN2, so for other series, earlier values
		// stay in place for later doSkinAcne calls.
		if (mnSeriesName == SkinLevel.SERIESNAME.APM) {
			m_nTWhite = nTW;
			m_nTRed = nTR;
			m_nSize = nTS;

			Image tempImg = StartSkinUV2_C (pcolorImg);

			pResultImg.CopyFrom(tempImg);

		}
		else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
			m_nTWhite = nTW;
			m_nTRed = nTR;
			m_nSize = nTS;
			
			Image tempImg = StartSkinUV_C(pcolorImg);
			pResultImg.CopyFrom(tempImg);
		}
		else {
			pResultImg.CopyFrom(pcolorImg);
		}

	}
	
	/**
	 * There is no else branch: for any other series pResultImg is left untouched, not copied from
	 * the input. The same holds for the scalp methods below.
	 */
	public void doScalpRedness(Image pcolorImg, Image pResultImg) {
		
		
		if (mnSeriesName == SkinLevel.SERIESNAME.ASN) {
			Image tempImg = StartHairHemoglobin2(pcolorImg);
			pResultImg.CopyFrom(tempImg);

		}
		else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2 || mnSeriesName == SkinLevel.SERIESNAME.APM) {
			Image tempImg = StartHairHemoglobin_APM(pcolorImg);
			pResultImg.CopyFrom(tempImg);
		}
	}
	
	public void doScalpRedness2(Image pcolorImg, Image pResultImg, int nTL, int nTA, int nTA2, int nW) {
		
		
		if (mnSeriesName == SkinLevel.SERIESNAME.ASN2 || mnSeriesName == SkinLevel.SERIESNAME.APM) {

			pResultImg.CopyFrom(pcolorImg);
			m_nTL = nTL;
			m_nTA = nTA;
			m_nTA2 = nTA2;
			m_nHWeight = nW;

			StartHairHemoglobin3(pcolorImg, pResultImg);

		}
	}
	
	public void doScalpRedness3(Image pcolorImg, Image pResultImg, int nL, int nA1, int nA2, int nW, int nHL, int nHG) {
		
		
		if (mnSeriesName == SkinLevel.SERIESNAME.ASN2 || mnSeriesName == SkinLevel.SERIESNAME.APM) {

			pResultImg.CopyFrom(pcolorImg);
			m_nScalpRedL = nL;
			m_nScalpRedA1 = nA1;
			m_nScalpRedA2 = nA2;
			m_nScalpRedWeight = nW;
			m_nHairLThr = nHL;
			m_nHairGThr = nHG;

			StartHairHemoglobin4(pcolorImg, pResultImg);

		}
	}
	
	
	public void doScalpKeratin(Image pcolorImg, Image pResultImg) {

		if (mnSeriesName == SkinLevel.SERIESNAME.ASN) {
			Image tempImg = StartKeratin(pcolorImg);
			pResultImg.CopyFrom(tempImg);
		}
		else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2 || mnSeriesName == SkinLevel.SERIESNAME.APM) {
			Image tempImg = StartKeratinAPM(pcolorImg);
			pResultImg.CopyFrom(tempImg);

		}
	}
	
	/**
	 * The stored thresholds remain in effect for later doScalpKeratin calls, which use
	 * StartKeratinAPM with no parameters.
	 */
	public void doScalpKeratin2(Image pcolorImg, Image pResultImg, int nTh1, int nTh2, int nW) {

		if ( mnSeriesName == SkinLevel.SERIESNAME.ASN2 || mnSeriesName == SkinLevel.SERIESNAME.APM) {
			m_nKeratinTh1 = nTh1;
			m_nKeratinTh2 = nTh2;
			m_nKeratinWeight = nW;
			
			Image tempImg = StartKeratinAPM(pcolorImg);
			pResultImg.CopyFrom(tempImg);

		}
	}
	
	
	/**
	 * This method applies only to ASN2, while doScalpKeratin4 applies only to APM.
	 */
	public void doScalpKeratin3(Image pcolorImg, Image pResultImg, int nTh1, int nTh2, int nW, int nHL, int nHG) {

		if ( mnSeriesName == SkinLevel.SERIESNAME.ASN2 ) {
	
			m_nKeratinTh1 = nTh1;
			m_nKeratinTh2 = nTh2;
			m_nKeratinWeight = nW;
			m_nHairLThr = nHL;
			m_nHairGThr = nHG;
			
			Image tempImg = StartKeratin2(pcolorImg);
			pResultImg.CopyFrom(tempImg);

		}
	}
	
	
	public void doScalpKeratin4(Image pcolorImg, Image pResultImg, int nTh1, int nTh2, int nTh3, int nG, int nW, int nHL, int nHG) {

		if ( mnSeriesName == SkinLevel.SERIESNAME.APM ) {
	
			m_nKeratinTh1 = nTh1;
			m_nKeratinTh2 = nTh2;
			m_nKeratinTh3 = nTh3;
			m_nKeratinG = nG;
			m_nKeratinWeight = nW;
			m_nHairLThr = nHL;
			m_nHairGThr = nHG;

			Image tempImg = StartKeratin3(pcolorImg);
			
			pResultImg.CopyFrom(tempImg);

		}
	}
	
	
	public void doHairDensity(Image pcolorImg, Image pResultImg) {
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
			case 4:
			{
				Image tempImg = StartHairdensity(pcolorImg);
				pResultImg.CopyFrom(tempImg);
				break;
			}
			default:
				pResultImg.CopyFrom(pcolorImg);
				break;
		}
	}
	
	/**
	 * nLThr is passed straight through and not stored, so it does not affect doHairDensity.
	 */
	public void doHairDensity2(Image pcolorImg, Image pResultImg, int nLThr) {
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
			case 4:
			{
				Image tempImg = StartHairdensity2(pcolorImg, nLThr);
				pResultImg.CopyFrom(tempImg);
				break;
			}
			default:
				pResultImg.CopyFrom(pcolorImg);
				break;
		}
	}
	
	
	/**
	 * Uses the cuticle fields as last set by doHairCuticle2, or their declared defaults.
	 */
	public void doHairCuticle(Image pcolorImg, Image maskImg, Image pResultImg) {
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
			case 4:
			{
				Image tempImg = StartHaircuticle(pcolorImg, maskImg);
				pResultImg.CopyFrom(tempImg);
				break;
			}
			default:
				pResultImg.CopyFrom(pcolorImg);
				break;
		}
	}
	
	public void doHairCuticle2(Image pcolorImg, Image maskImg, Image pResultImg, int nTh1, int nTh2, int nRSize, int nRDo, int nW) {
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
			case 4:
			{
				m_nCuticleTh1 = nTh1;
				m_nCuticleTh2 = nTh2;
				m_nCuticleRemoveSize = nRSize;
				m_nCuticleRemoveDo = nRDo;
				m_nCuticleWeight = nW;
				
				Image tempImg = StartHaircuticle(pcolorImg, maskImg);
				pResultImg.CopyFrom(tempImg);
				break;
			}
			default:
				pResultImg.CopyFrom(pcolorImg);
				break;
		}
	}
	
	
}
