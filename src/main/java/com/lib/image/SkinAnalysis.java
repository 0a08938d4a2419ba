package com.lib.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_imgproc;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

public class SkinAnalysis {

	/**
	 * Each constant combines a series prefix, which maps to SkinLevel.SERIESNAME, with an OEM,
	 * which maps to SkinLevel.OEMMODE. APM_KIEL maps to OEMMODE.KIEL, while APM_KIEHLS maps to
	 * OEMMODE.KIEHLS10.
	 */
	public enum FULLOEMMODE {
        ASN_ARAM,
        ASN_SKINVIEW,
        ASN_INNISFREE,
        ASN_NIVEA,
        ASN_AMOS,
        APM_ARAM,
        APM_KERASKIN,
        APM_KIEL,
        ASN2_ARAM,
        APM_KIEHLS
	}

	// *** Method for hemoglobin ***//
	//L
	/**
	 * These are the L threshold and the two a* thresholds read by StartHairHemoglobin3.
	 *
	 * @uml.property  name="m_nTL"
	 */
	private int m_nTL = 75;
    //a
    /**
     * @uml.property  name="m_nTA"
     */
    private int m_nTA = 5;
    //a
    /**
     * @uml.property  name="m_nTA2"
     */
    private int m_nTA2 = 25;
    // Melanin 파라미터
    // Melanin Threshold Index
    private float m_fTS = 1;
    private float m_fTR = 1;
    private float m_fTG = 1;
    private float m_fTB = 1;
    // *** Method for melanin(new) ***//
    //melanin
    /**
     * @uml.property  name="m_nTMelaninL"
     */
    private int m_nTMelaninL = 78;
    private int m_nRDiff = 110;
    /**
     * @uml.property  name="m_nDiffGB"
     */
    private int m_nDiffGB = 15;
    /**
     * @uml.property  name="m_nDiffRB1"
     */
    private int m_nDiffRB1 = 15;
    /**
     * @uml.property  name="m_nDiffRB2"
     */
    private int m_nDiffRB2 = 5;
    //*** Melanin 5 ***//
    /**
     * @uml.property  name="m_nWeight"
     */
    private int m_nWeight = 5;
    // ** Method for acne ** //
    //UV 이미지의 white threshold
    /**
     * These three are used only by StartSkinUV_C, as the gray and red thresholds after
     * makeUVImage2 and the minimum blob size.
     */
    private int m_nTWhite = 100;
    //UV 이미지의 red threshold
    private int m_nTRed = 100;
    //UV 이미지의 size threshold for spot
    private int m_nSize = 20;

    /**
     * Weights are divided by 10, so 10 means a factor of 1.0.
     *
     * @uml.property  name="m_nHWeight"
     */
    private int m_nHWeight = 10;
    // WrinkleParam
    // 주름 검출 시 사용하는 Threshold
    /**
     * m_nWrHTh and m_nWrLTh set the brightness clamp in both passes. The m_nWr2* values drive
     * StartWrinkle_Thickness_Half2.
     */
    private int m_nWrHTh = 40;
    private int m_nWrLTh = 20;
    // 주름으로 판정하는 최소폭
    /**
     * Widths are in pixels of the half-size image; ratios are in tenths.
     */
    private int m_nWrWidth1 = 20;
    private int m_nWrRatio1 = 5;
    // 주름으로 판정하는 최소폭
    private int m_nWrWidth2 = 10;
    private int m_nWrRatio2 = 2;
    // 주름을 추가할 경우의 가중치
    /**
     * At its initial 0, every term added to nWCount in StartWrinkle_Thickness_Half is 0, so that
     * pass reports an index of 0.
     */
    private int m_nWrWeight = 0;
    // PoreParam
    /* Pore */
    // High Threshold
    /**
     * Sets the upper clamp of the gray image. With 30, gray values are capped at 255 - 30 = 225.
     */
    private int m_nPrHTh = 30;
    // Low Threshold
    /**
     * Sets the lower clamp of the gray image. With 70, gray values below 70 are raised to 70.
     */
    private int m_nPrLTh = 70;
    // Minimum pore size in pixels
    /**
     * Labels of at most this many working-grid pixels are dropped before scoring.
     *
     * Components with this many pixels or fewer, counted on the quarter-scale grid, are dropped.
     * The test is <=, so with 5 a pore needs at least 6 pixels.
     */
    private int m_nPrSize = 5;
    // Proportion Weight(x10)
    /**
     * Each kept pixel scores m_nPrWeight / 10, so 10 gives a factor of 1.
     *
     * The weight is in tenths: 10 scales each pore's pixel count by 1.0 and 15 by 1.5.
     */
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
    // 색상분포 R
    private int m_nWr2Color0 = 10;
    // 색상분포 G
    private int m_nWr2Color1 = 10;
    // 색상분포 B
    private int m_nWr2Color2 = 10;

	// Keratin
	// ** Method for dandruff(keratin) ** //
	/**
	 * Keratin: centre-minus-neighbour differences below Th1 add nothing, and averages below Th2
	 * become 0.
	 */
	private int m_nKeratinTh1 = 5;
	private int m_nKeratinTh2 = 20;
	private int m_nKeratinWeight = 10;

	// Cuticle
	Image m_EdgeImage;
	// ** Method for hair cuticle(keratin2) ** //
	// for thinwhite
	/**
	 * Cuticle thresholds, used the same way as the keratin pair.
	 */
	private int m_nCuticleTh1 = 10;
	// for thickwhite
	private int m_nCuticleTh2 = 10;
	//Remove
	//cuticle 제거 범위
	private int m_nCuticleRemoveSize = 2;	//노이즈 제거시 블럭사이즈
	//1이면 removeNoCuticle 수행
	/**
	 * Any value other than 1 skips removeNoCuticle.
	 */
	private int m_nCuticleRemoveDo = 1;		//노이즈 제거 빈도수
	//cuticle weight
	private int m_nCuticleWeight = 10;

	// ** Method for melanin2 ** //
	//============================== Private Global Variables ==============================================
	// 정상 피부와 명도의 경계(Lmax). 이 L 값보다 어두운 픽셀에 멜라닌 가중치 부여.
	private int m_nMelaninL = 75;
	// 정상 피부와 b 값의 경계(bmin(1)).
	private int m_nMelaninB1 = 90;
	// bmin(1) 보다 작은 픽셀 중 a 값이 이 값 이하인 픽셀에 멜라닌 가중치 부여.
	private int m_nMelaninA = 10;
	// 이 값보다 b 가 작은 픽셀은 a 값에 상관없이 멜라닌 후보.
	private int m_nMelaninB2 = 40;
	// 0 보다 크면 레퍼런스 이미지의 명도로 보정, 0 이면 보정 없음.
	/**
	 * Any value above 0 makes StartNewMelanin6 read prefImg.
	 */
	private int m_nMelaninR1 = 1;
	// 레퍼런스 평균 명도에 더하는 보정값.
	private int m_nMelaninRL = 2;
	// 멜라닌 최종 결과값에 곱하는 가중치(10 = 1.0배).
	private int m_nMelaninW = 10;

	// Hair Detection Parameters
	/**
	 * These are shared by doScalpRedness3, doScalpKeratin3 and doScalpKeratin4, so setting them in
	 * one affects the others.
	 */
	private int m_nHairLThr = 50;
	private int m_nHairGThr = 70;
	/**
	 * These are the L and a* thresholds read by StartHairHemoglobin4.
	 */
	private int m_nScalpRedL = 70;
	private int m_nScalpRedA1 = 15;
	private int m_nScalpRedA2 = 25;
	private int m_nScalpRedWeight = 10;
	/**
	 * Read only by StartKeratin3.
	 */
	private int m_nKeratinTh3 = 30;
	private int m_nKeratinG = 230;

	// Skin tone values measured at the cheek and the neck
	private int m_nSkinToneR_Cheek;
	private int m_nSkinToneG_Cheek;
	private int m_nSkinToneB_Cheek;
	private int m_nSkinToneH_Cheek;
	private int m_nSkinToneL_Cheek;
	private int m_nSkinToneLABA_Cheek;
	private int m_nSkinToneLABB_Cheek;
	private int m_nSkinToneMelanin_Cheek;
	private int m_nSkinToneHb_Cheek;
	private int m_nSkinToneR_Neck;
	private int m_nSkinToneG_Neck;
	private int m_nSkinToneB_Neck;
	private int m_nSkinToneH_Neck;
	private int m_nSkinToneL_Neck;
	private int m_nSkinToneLABA_Neck;
	private int m_nSkinToneLABB_Neck;
	private int m_nSkinToneMelanin_Neck;
	private int m_nSkinToneHb_Neck;

	/**
	 * Null until assigned; check before indexing.
	 */
	int[] m_Intensity = null;

    /**
     * Starts as an empty rectangle at the origin, so its width and height are 0 until a real image
     * area is assigned.
     */
    public Rect m_rtImage = new Rect(0, 0, 0, 0);

    public String m_strWPowder;
    public String m_strRedTone;
    public String m_strActiveBlackCount;
    /**
     * These four strings are written only when the mode is not SMARTA. In SMARTA mode they keep
     * whatever a previous call left.
     */
    public String m_strActiveBlobCount;
    public String m_strPoreAreaMean;
    public String m_strWeightedBlack;
    // 세로 주름 총 두께
    public String m_strWwY;
    public String m_strL;
    // 각질
    public String m_sKeratin;
    //측정식 결과 Text값
    // Hemoglobin
    public String m_sHemoglobin;
    public String m_sHairdensity;
    public String m_sSebum;
    public String m_sSebumT;
    public String m_strBox;
    public String m_strRL2;
    // 세로 + 가로 주름 두께 합
    public String m_strWwXYSum;
    // 세로 주름 강도 합
    public String m_strWtY;
    // 세로 주름 개수
    public String m_strWcY;

    /**
     * Only these three strings start as ""; the other result strings stay null until assigned, so
     * readers must check for null.
     */
    //
    // 가로 주름 강도 합
    public String m_strWtX = "";
    // 세로 주름 표준편차
    public String m_strWstdY = "";
    // 가로 주름 표준편차
    public String m_strWstdX = "";

    /**
     * Both spot values are 0.0 until a result is stored.
     */
    public double m_dSpot;
    public double m_dSpotIntensity;
    public String m_sSpot;
    public String m_sSpotIntensity;

    // The switches below select by the ordinal of these enums
    /**
     * Both fields hold the result of the last SetFULLOEMMode call. ASN_ARAM, APM_ARAM and
     * ASN2_ARAM all map to OEMMODE.SMARTA, so only mnSeriesName tells them apart.
     *
     * Its ordinal() picks the blend variant in StartWrinkleFineNDeeper.
     */
    public SkinLevel.OEMMODE mnOEMMode;
    /**
     * APM and ASN2 turn on the removeNoise passes and swap in the field thresholds. Any other
     * value, null included, keeps the built-in defaults.
     */
    public SkinLevel.SERIESNAME mnSeriesName;

    public WrinkleResult mWrinkleRY = new WrinkleResult();
    public WrinkleResult mWrinkleRX = new WrinkleResult();

	// wrinkle
	/**
	 * Every level object exists from construction, so callers can read one before any analysis
	 * runs without a null check.
	 *
	 * StartWrinkle_Thickness_Half and StartWrinkle_Thickness_Half2 both end by calling
	 * SetCurrentValue on it.
	 */
	public SkinLevel m_SLevelWrinkle = new SkinLevel();
	// melanin
	// Melanin Level Indicator
	// 멜라닌 정도(기미잡티)
	/**
	 * @uml.property  name="m_SLevelMelanin" multiplicity="(0 1)" dimension="1"
	 */
	public SkinLevel m_SLevelMelanin = new SkinLevel();
	// sebum
	public SkinLevel m_SLevelSebum = new SkinLevel();
	// sebum T
	public SkinLevel m_SLevelSebumT = new SkinLevel();
	// texture
	public SkinLevel m_SLevelTexture = new SkinLevel();
	// pore
	public SkinLevel m_SLevelPore = new SkinLevel();
	//skinlevel로 변환된 결과
	// Acne
	public SkinLevel m_SLevelAcne = new SkinLevel();
	// Redness
	/**
	 * This field is distinct from m_SLevelRedness. APM_ARAM, APM_KIEHLS and ASN2_ARAM set this
	 * one, and ASN_AMOS sets the other.
	 */
	public SkinLevel m_SLevelScalpRedness = new SkinLevel();
	/**
	 * This field is distinct from m_SLevelKeratin. APM_ARAM, APM_KIEHLS and ASN2_ARAM set this
	 * one, and ASN_AMOS sets the other.
	 */
	public SkinLevel m_SLevelScalpKeratin = new SkinLevel();
	// HairDensity
	public SkinLevel m_SLevelHairDensity = new SkinLevel();
	// HairThickness
	public SkinLevel m_SLevelHairThickness = new SkinLevel();
	// HairCuticle
	public SkinLevel m_SLevelHairCuticle = new SkinLevel();
	// spot
	public SkinLevel m_SLevelSpot = new SkinLevel();
	// spot2
	public SkinLevel m_SLevelSpot2 = new SkinLevel();
	// RL2
	public SkinLevel m_SLevelRL2 = new SkinLevel();
	public SkinLevel m_SLevelBOX = new SkinLevel();
	// moisture
	public SkinLevel m_SLevelMoisture = new SkinLevel();
	// wrinklePowder
	public SkinLevel m_SLevelWPowder = new SkinLevel();
	// keratin
	public SkinLevel m_SLevelKeratin = new SkinLevel();
	// Hair density
	/**
	 * This field is separate from m_SLevelHairDensity and differs only in the case of one letter.
	 * ASN_AMOS configures this one, while APM_ARAM, APM_KIEHLS and ASN2_ARAM configure
	 * m_SLevelHairDensity, so results must be read from the field that matches the mode.
	 */
	public SkinLevel m_SLevelHairdensity = new SkinLevel();
	// hemoglobin
	// Hemoglobin Level Indicator
	/**
	 * @uml.property  name="m_SLevelHemoglobin" multiplicity="(0 1)" dimension="1"
	 */
	public SkinLevel m_SLevelHemoglobin = new SkinLevel();
	// hair sebum
	public SkinLevel m_SLevelHairSebum = new SkinLevel();
	// Redness
	public SkinLevel m_SLevelRedness = new SkinLevel();

	// wrinkleNew
	public SkinLevel m_SLevelWrinkleNew = new SkinLevel();
	public SkinLevel m_SLevelWrinkleThin = new SkinLevel();
	public SkinLevel m_SLevelWrinkleThick = new SkinLevel();

	//============================== Private Global Object ==================================
	/**
	 * @uml.property  name="mimgpro"
	 * @uml.associationEnd  
	 */
	ImageProcessing mimgpro = new ImageProcessing();

	/// Evenness 자동 측정
	Image mpMelaninImage;
	Image mpHemoglobinImage;

	/**
	 * Both lookup images are built on every construction, whatever mode is passed, and before the
	 * mode is applied.
	 */
	public SkinAnalysis(FULLOEMMODE nOEMMode)
	{
		mpMelaninImage = new Image();
		mpMelaninImage.CreateMelaninImage();

		mpHemoglobinImage = new Image();
		mpHemoglobinImage.CreateHemoglobinImage();

		// Map the full OEM mode to the OEM mode and series name
		SetFULLOEMMode(nOEMMode);
		
	}

    /*
     * This class holds one SkinLevel per measured item. SetFULLOEMMode fills in the mode, the series
     * and the ranges of the items that mode uses.
     */
    // Sets the OEM mode, the series and the medium ranges of the levels used by the given mode.
    private void SetFULLOEMMode(FULLOEMMODE nOEMMode) {
        // A null nOEMMode throws NullPointerException here, because Java switches on an enum
        // through its ordinal. The SkinLevel fields that the cases touch are created by their
        // initializers, which run before the constructor calls this method.
        switch (nOEMMode) {
            case ASN_ARAM:
                // Both fields are assigned before any SetMedium call because every call passes
                // them as its last two arguments. Moving these lines below the calls would pass
                // the previous mode's values.
                mnOEMMode = SkinLevel.OEMMODE.SMARTA;
                mnSeriesName = SkinLevel.SERIESNAME.ASN;

                // Every SetMedium call in this method passes four ascending values starting at 0,
                // followed by a flag. The flag is true only for moisture, sebum, sebum T, hair
                // density, hair thickness and hair cuticle. The moisture values 0, 40, 65, 100
                // repeat in every case that sets moisture.
                m_SLevelMoisture.SetMedium(0., 40., 65., 100.,
                        true, SkinLevel.DiagMODE.dmMoisture,
                        SkinLevel.PMODE.pMoisture,
                        mnOEMMode, mnSeriesName);
                m_SLevelSebum.SetMedium(0., 4.2, 48.4, 100.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebum,
                        mnOEMMode, mnSeriesName);
                m_SLevelSebumT.SetMedium(0., 4.2, 48.4, 100.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebum,
                        mnOEMMode, mnSeriesName);
                m_SLevelWrinkle.SetMedium(0., 20., 27.8, 40.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pWPowder,
                        mnOEMMode, mnSeriesName);
                // In the ASN series, melanin uses DiagMODE.dmSpot, PMODE.pSpot2 and the same 0,
                // 75.7, 177.4, 300 values as m_SLevelSpot2. The APM and ASN2 modes use dmMelanin,
                // pMelanin and 0, 115, 550, 2000.
                m_SLevelMelanin.SetMedium(0., 75.7, 177.4, 300.,
                        false, SkinLevel.DiagMODE.dmSpot,
                        SkinLevel.PMODE.pSpot2,
                        mnOEMMode, mnSeriesName);
                m_SLevelRL2.SetMedium(0., 12.85, 15.07, 30.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pRL2,
                        mnOEMMode, mnSeriesName);
                m_SLevelWPowder.SetMedium(0., 20., 27.8, 40.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pWPowder,
                        mnOEMMode, mnSeriesName);
                m_SLevelPore.SetMedium(0., 47.8, 112.89, 300.,
                        false, SkinLevel.DiagMODE.dmPore,
                        SkinLevel.PMODE.pPore,
                        mnOEMMode, mnSeriesName);
                m_SLevelSpot.SetMedium(0., 3.61, 36.13, 100.,
                        false, SkinLevel.DiagMODE.dmSpot,
                        SkinLevel.PMODE.pSpot,
                        mnOEMMode, mnSeriesName);
                m_SLevelSpot2.SetMedium(0., 75.7, 177.4, 300.,
                        false, SkinLevel.DiagMODE.dmSpot,
                        SkinLevel.PMODE.pSpot2,
                        mnOEMMode, mnSeriesName);
                // WrinkleNew shares DiagMODE.dmWrinkle and PMODE.pWPowder with wrinkle and wrinkle
                // powder, but its second value is 18 instead of 20.
                m_SLevelWrinkleNew.SetMedium(0., 18., 27.8, 40.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pWPowder,
                        mnOEMMode, mnSeriesName);
                break;
            case ASN_SKINVIEW:
                // ASN_SKINVIEW and ASN_INNISFREE pass identical values for every level and differ
                // only in mnOEMMode. An edit meant for both has to be made in both cases.
                mnOEMMode = SkinLevel.OEMMODE.SKINVIEW;
                mnSeriesName = SkinLevel.SERIESNAME.ASN;

                m_SLevelMoisture.SetMedium(0., 40., 65., 100.,
                        true, SkinLevel.DiagMODE.dmMoisture,
                        SkinLevel.PMODE.pMoisture,
                        mnOEMMode, mnSeriesName);
                m_SLevelSebum.SetMedium(0., 2.89, 12.48, 100.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebum,
                        mnOEMMode, mnSeriesName);
                m_SLevelRL2.SetMedium(0., 10.9, 12.93, 30.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pRL2,
                        mnOEMMode, mnSeriesName);
                m_SLevelWPowder.SetMedium(0., 12.53, 14.84, 30.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pWPowder,
                        mnOEMMode, mnSeriesName);
                m_SLevelPore.SetMedium(0., 47.8, 112.89, 300.,
                        false, SkinLevel.DiagMODE.dmPore,
                        SkinLevel.PMODE.pPore,
                        mnOEMMode, mnSeriesName);
                m_SLevelSpot.SetMedium(0., 5.04, 40.38, 100.,
                        false, SkinLevel.DiagMODE.dmSpot,
                        SkinLevel.PMODE.pSpot,
                        mnOEMMode, mnSeriesName);
                m_SLevelSpot2.SetMedium(0., 75.7, 177.4, 300.,
                        false, SkinLevel.DiagMODE.dmSpot,
                        SkinLevel.PMODE.pSpot2,
                        mnOEMMode, mnSeriesName);
                break;
            case ASN_INNISFREE:
                mnOEMMode = SkinLevel.OEMMODE.INNISFREE;
                mnSeriesName = SkinLevel.SERIESNAME.ASN;

                m_SLevelMoisture.SetMedium(0., 40., 65., 100.,
                        true, SkinLevel.DiagMODE.dmMoisture,
                        SkinLevel.PMODE.pMoisture,
                        mnOEMMode, mnSeriesName);
                m_SLevelSebum.SetMedium(0., 2.89, 12.48, 100.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebum,
                        mnOEMMode, mnSeriesName);
                m_SLevelRL2.SetMedium(0., 10.9, 12.93, 30.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pRL2,
                        mnOEMMode, mnSeriesName);
                m_SLevelWPowder.SetMedium(0., 12.53, 14.84, 30.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pWPowder,
                        mnOEMMode, mnSeriesName);
                m_SLevelPore.SetMedium(0., 47.8, 112.89, 300.,
                        false, SkinLevel.DiagMODE.dmPore,
                        SkinLevel.PMODE.pPore,
                        mnOEMMode, mnSeriesName);
                m_SLevelSpot.SetMedium(0., 5.04, 40.38, 100.,
                        false, SkinLevel.DiagMODE.dmSpot,
                        SkinLevel.PMODE.pSpot,
                        mnOEMMode, mnSeriesName);
                m_SLevelSpot2.SetMedium(0., 75.7, 177.4, 300.,
                        false, SkinLevel.DiagMODE.dmSpot,
                        SkinLevel.PMODE.pSpot2,
                        mnOEMMode, mnSeriesName);
                break;
            case ASN_NIVEA:
                mnOEMMode = SkinLevel.OEMMODE.NIVEA;
                mnSeriesName = SkinLevel.SERIESNAME.ASN;

                m_SLevelMoisture.SetMedium(0., 40., 65., 100.,
                        true, SkinLevel.DiagMODE.dmMoisture,
                        SkinLevel.PMODE.pMoisture,
                        mnOEMMode, mnSeriesName);
                // NIVEA is the only ASN mode with a top of 50 for sebum, and sebum T matches it at
                // 0.27 and 4.56.
                m_SLevelSebum.SetMedium(0., 0.27, 4.56, 50.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebum,
                        mnOEMMode, mnSeriesName);
                m_SLevelSebumT.SetMedium(0., 0.27, 4.56, 50.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebumT,
                        mnOEMMode, mnSeriesName);
                m_SLevelRL2.SetMedium(0., 12.85, 15.07, 30.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pRL2,
                        mnOEMMode, mnSeriesName);
                m_SLevelWPowder.SetMedium(0., 12.87, 15.63, 30.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pWPowder,
                        mnOEMMode, mnSeriesName);
                m_SLevelPore.SetMedium(0., 47.8, 112.89, 300.,
                        false, SkinLevel.DiagMODE.dmPore,
                        SkinLevel.PMODE.pPore,
                        mnOEMMode, mnSeriesName);
                m_SLevelSpot.SetMedium(0., 3.61, 36.13, 100.,
                        false, SkinLevel.DiagMODE.dmSpot,
                        SkinLevel.PMODE.pSpot,
                        mnOEMMode, mnSeriesName);
                m_SLevelSpot2.SetMedium(0., 75.7, 177.4, 300.,
                        false, SkinLevel.DiagMODE.dmSpot,
                        SkinLevel.PMODE.pSpot2,
                        mnOEMMode, mnSeriesName);
                break;
            case ASN_AMOS:
                mnOEMMode = SkinLevel.OEMMODE.AMOS;
                mnSeriesName = SkinLevel.SERIESNAME.ASN;

                // This case sets only keratin, hair density, redness, hair thickness and hair
                // sebum. Moisture, sebum, wrinkle and the other levels keep whatever a previous
                // call left in them. The same holds for any level that a case below leaves out, so
                // switching modes does not reset unlisted levels.
                m_SLevelKeratin.SetMedium(0., 25.59, 34.13, 38.,
                        false, SkinLevel.DiagMODE.dmKeratin,
                        SkinLevel.PMODE.pKeratin,
                        mnOEMMode, mnSeriesName);
                m_SLevelHairdensity.SetMedium(0., 130., 250., 350.,
                        true, SkinLevel.DiagMODE.dmHairdensity,
                        SkinLevel.PMODE.pHairdensity,
                        mnOEMMode, mnSeriesName);
                m_SLevelRedness.SetMedium(0., 20.64, 104.77, 240.,
                        false, SkinLevel.DiagMODE.dmRedness,
                        SkinLevel.PMODE.pRedness,
                        mnOEMMode, mnSeriesName);
                m_SLevelHairThickness.SetMedium(0., 76.5, 97.5, 120.,
                        true, SkinLevel.DiagMODE.dmHairThickness,
                        SkinLevel.PMODE.pHairThickness,
                        mnOEMMode, mnSeriesName);
                m_SLevelHairSebum.SetMedium(0., 15., 35., 50.,
                        false, SkinLevel.DiagMODE.dmHairSebum,
                        SkinLevel.PMODE.pHairSebum,
                        mnOEMMode, mnSeriesName);
                break;
            case APM_ARAM:
            case APM_KIEHLS:
                // Only APM_ARAM and APM_KIEHLS reach this body, so exactly one branch always
                // assigns mnOEMMode. From here on the two modes share the series and every range.
                if (nOEMMode == FULLOEMMODE.APM_ARAM) mnOEMMode = SkinLevel.OEMMODE.SMARTA;
                else if (nOEMMode == FULLOEMMODE.APM_KIEHLS) mnOEMMode = SkinLevel.OEMMODE.KIEHLS10;

                mnSeriesName = SkinLevel.SERIESNAME.APM;

                m_SLevelMoisture.SetMedium(0., 40., 65., 100.,
                        true, SkinLevel.DiagMODE.dmMoisture,
                        SkinLevel.PMODE.pMoisture,
                        mnOEMMode, mnSeriesName);
                m_SLevelSebum.SetMedium(0., 4.2, 48.4, 100.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebum,
                        mnOEMMode, mnSeriesName);
                m_SLevelSebumT.SetMedium(0., 4.2, 48.4, 100.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebumT,
                        mnOEMMode, mnSeriesName);
                // The APM wrinkle level uses PMODE.pWrinkle with 350, 1500 and 4000, while the ASN
                // modes use pWPowder with 20, 27.8 and 40.
                m_SLevelWrinkle.SetMedium(0., 350., 1500., 4000.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pWrinkle,
                        mnOEMMode, mnSeriesName);
                m_SLevelMelanin.SetMedium(0., 115., 550., 2000.,
                        false, SkinLevel.DiagMODE.dmMelanin,
                        SkinLevel.PMODE.pMelanin,
                        mnOEMMode, mnSeriesName);
                m_SLevelPore.SetMedium(0., 27., 58., 500.,
                        false, SkinLevel.DiagMODE.dmPore,
                        SkinLevel.PMODE.pPore,
                        mnOEMMode, mnSeriesName);
                m_SLevelTexture.SetMedium(0., 12.85, 15.07, 30.,
                        false, SkinLevel.DiagMODE.dmTexture,
                        SkinLevel.PMODE.pTexture,
                        mnOEMMode, mnSeriesName);
                m_SLevelHemoglobin.SetMedium(0., 40., 220., 2000.,
                        false, SkinLevel.DiagMODE.dmHemoglobin,
                        SkinLevel.PMODE.pHemoglobin,
                        mnOEMMode, mnSeriesName);
                m_SLevelAcne.SetMedium(0., 1., 6.5, 30.,
                        false, SkinLevel.DiagMODE.dmAcne,
                        SkinLevel.PMODE.pAcne,
                        mnOEMMode, mnSeriesName);
                // Scalp redness and scalp keratin reuse DiagMODE.dmRedness and dmKeratin, but they
                // are stored in different fields from m_SLevelRedness and m_SLevelKeratin, which
                // ASN_AMOS sets.
                m_SLevelScalpRedness.SetMedium(0., 4.5, 40.4, 2000.,
                        false, SkinLevel.DiagMODE.dmRedness,
                        SkinLevel.PMODE.pRedness,
                        mnOEMMode, mnSeriesName);
                m_SLevelScalpKeratin.SetMedium(0., 1.01, 2.21, 20.,
                        false, SkinLevel.DiagMODE.dmKeratin,
                        SkinLevel.PMODE.pKeratin,
                        mnOEMMode, mnSeriesName);
                m_SLevelHairThickness.SetMedium(0., 76.5, 97.5, 120.,
                        true, SkinLevel.DiagMODE.dmHairThickness,
                        SkinLevel.PMODE.pHairThickness,
                        mnOEMMode, mnSeriesName);
                m_SLevelHairDensity.SetMedium(0., 130., 250., 350.,
                        true, SkinLevel.DiagMODE.dmHairdensity,
                        SkinLevel.PMODE.pHairdensity,
                        mnOEMMode, mnSeriesName);
                m_SLevelHairCuticle.SetMedium(0., 9., 18., 100.,
                        true, SkinLevel.DiagMODE.dmHairCuticle,
                        SkinLevel.PMODE.pHairCuticle,
                        mnOEMMode, mnSeriesName);
                break;
            case APM_KERASKIN:
                mnOEMMode = SkinLevel.OEMMODE.KERASKIN;
                mnSeriesName = SkinLevel.SERIESNAME.APM;

                m_SLevelMoisture.SetMedium(0., 40., 65., 100.,
                        true, SkinLevel.DiagMODE.dmMoisture,
                        SkinLevel.PMODE.pMoisture,
                        mnOEMMode, mnSeriesName);
                // KERASKIN is the only mode whose sebum and sebum T values differ: 2.89 and 10.48
                // against 2.46 and 10.61, both with a top of 50.
                m_SLevelSebum.SetMedium(0., 2.89, 10.48, 50.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebum,
                        mnOEMMode, mnSeriesName);
                m_SLevelSebumT.SetMedium(0., 2.46, 10.61, 50.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebumT,
                        mnOEMMode, mnSeriesName);

                m_SLevelWrinkle.SetMedium(0., 7.1, 21.5, 100.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pWrinkle,
                        mnOEMMode, mnSeriesName);
                m_SLevelMelanin.SetMedium(0., 60., 200., 600.,
                        false, SkinLevel.DiagMODE.dmMelanin,
                        SkinLevel.PMODE.pMelanin,
                        mnOEMMode, mnSeriesName);
                m_SLevelHemoglobin.SetMedium(0., 380., 670., 2000.,
                        false, SkinLevel.DiagMODE.dmHemoglobin,
                        SkinLevel.PMODE.pHemoglobin,
                        mnOEMMode, mnSeriesName);
                m_SLevelPore.SetMedium(0., 4.6, 11.25, 50.,
                        false, SkinLevel.DiagMODE.dmPore,
                        SkinLevel.PMODE.pPore,
                        mnOEMMode, mnSeriesName);
                m_SLevelTexture.SetMedium(0., 12.85, 15.07, 30.,
                        false, SkinLevel.DiagMODE.dmTexture,
                        SkinLevel.PMODE.pTexture,
                        mnOEMMode, mnSeriesName);
                m_SLevelAcne.SetMedium(0., 2.7, 6.1, 30.,
                        false, SkinLevel.DiagMODE.dmAcne,
                        SkinLevel.PMODE.pAcne,
                        mnOEMMode, mnSeriesName);
                m_SLevelRL2.SetMedium(0., 12.85, 15.07, 30.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pRL2,
                        mnOEMMode, mnSeriesName);
                m_SLevelWPowder.SetMedium(0., 5.46, 11.47, 15.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pWPowder,
                        mnOEMMode, mnSeriesName);
                m_SLevelSpot.SetMedium(0., 3.61, 36.13, 100.,
                        false, SkinLevel.DiagMODE.dmSpot,
                        SkinLevel.PMODE.pSpot,
                        mnOEMMode, mnSeriesName);
                m_SLevelSpot2.SetMedium(0., 75.7, 177.4, 300.,
                        false, SkinLevel.DiagMODE.dmSpot,
                        SkinLevel.PMODE.pSpot2,
                        mnOEMMode, mnSeriesName);
                break;
            // The first nine levels use the same values as APM_ARAM. Unlike that mode, this one
            // sets no scalp or hair levels.
            case APM_KIEL:
                mnOEMMode = SkinLevel.OEMMODE.KIEL;
                mnSeriesName = SkinLevel.SERIESNAME.APM;
                m_SLevelMoisture.SetMedium(0., 40., 65., 100.,
                        true, SkinLevel.DiagMODE.dmMoisture,
                        SkinLevel.PMODE.pMoisture,
                        mnOEMMode, mnSeriesName);
                m_SLevelSebum.SetMedium(0., 4.2, 48.4, 100.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebum,
                        mnOEMMode, mnSeriesName);
                m_SLevelSebumT.SetMedium(0., 4.2, 48.4, 100.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebumT,
                        mnOEMMode, mnSeriesName);
                m_SLevelWrinkle.SetMedium(0., 350., 1500., 4000.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pWrinkle,
                        mnOEMMode, mnSeriesName);
                m_SLevelMelanin.SetMedium(0., 115., 550., 2000.,
                        false, SkinLevel.DiagMODE.dmMelanin,
                        SkinLevel.PMODE.pMelanin,
                        mnOEMMode, mnSeriesName);
                m_SLevelPore.SetMedium(0., 27., 58., 500.,
                        false, SkinLevel.DiagMODE.dmPore,
                        SkinLevel.PMODE.pPore,
                        mnOEMMode, mnSeriesName);
                m_SLevelTexture.SetMedium(0., 12.85, 15.07, 30.,
                        false, SkinLevel.DiagMODE.dmTexture,
                        SkinLevel.PMODE.pTexture,
                        mnOEMMode, mnSeriesName);
                m_SLevelHemoglobin.SetMedium(0., 40., 220., 2000.,
                        false, SkinLevel.DiagMODE.dmHemoglobin,
                        SkinLevel.PMODE.pHemoglobin,
                        mnOEMMode, mnSeriesName);
                m_SLevelAcne.SetMedium(0., 1., 6.5, 30.,
                        false, SkinLevel.DiagMODE.dmAcne,
                        SkinLevel.PMODE.pAcne,
                        mnOEMMode, mnSeriesName);
                break;
            case ASN2_ARAM:
                mnOEMMode = SkinLevel.OEMMODE.SMARTA;
                mnSeriesName = SkinLevel.SERIESNAME.ASN2;

                m_SLevelMoisture.SetMedium(0., 40., 65., 100.,
                        true, SkinLevel.DiagMODE.dmMoisture,
                        SkinLevel.PMODE.pMoisture,
                        mnOEMMode, mnSeriesName);

                m_SLevelSebum.SetMedium(0., 4.2, 48.4, 100.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebum,
                        mnOEMMode, mnSeriesName);

                m_SLevelSebumT.SetMedium(0., 4.2, 48.4, 100.,
                        true, SkinLevel.DiagMODE.dmSebum,
                        SkinLevel.PMODE.pSebumT,
                        mnOEMMode, mnSeriesName);

                // The wrinkle values here are on a much larger scale than in the APM modes. For
                // example, the second value is 10000 against 350 there, and the top is 480000
                // against 4000, so these numbers cannot be copied between the two series.
                m_SLevelWrinkle.SetMedium(0., 10000., 60000., 480000.,
                        false, SkinLevel.DiagMODE.dmWrinkle,
                        SkinLevel.PMODE.pWrinkle,
                        mnOEMMode, mnSeriesName);

                m_SLevelMelanin.SetMedium(0., 115., 550., 2000.,
                        false, SkinLevel.DiagMODE.dmMelanin,
                        SkinLevel.PMODE.pMelanin,
                        mnOEMMode, mnSeriesName);

                m_SLevelPore.SetMedium(0., 27., 58., 500.,
                        false, SkinLevel.DiagMODE.dmPore,
                        SkinLevel.PMODE.pPore,
                        mnOEMMode, mnSeriesName);

                m_SLevelHemoglobin.SetMedium(0., 40., 220., 2000.,
                        false, SkinLevel.DiagMODE.dmHemoglobin,
                        SkinLevel.PMODE.pHemoglobin,
                        mnOEMMode, mnSeriesName);

                m_SLevelAcne.SetMedium(0., 1., 6.5, 30.,
                        false, SkinLevel.DiagMODE.dmAcne,
                        SkinLevel.PMODE.pAcne,
                        mnOEMMode, mnSeriesName);

                m_SLevelTexture.SetMedium(0., 12.85, 15.07, 30.,
                        false, SkinLevel.DiagMODE.dmTexture,
                        SkinLevel.PMODE.pTexture,
                        mnOEMMode, mnSeriesName);
                m_SLevelScalpRedness.SetMedium(0., 4.5, 40.4, 2000.,
                        false, SkinLevel.DiagMODE.dmRedness,
                        SkinLevel.PMODE.pRedness,
                        mnOEMMode, mnSeriesName);

                m_SLevelScalpKeratin.SetMedium(0., 1.01, 2.21, 20.,
                        false, SkinLevel.DiagMODE.dmKeratin,
                        SkinLevel.PMODE.pKeratin,
                        mnOEMMode, mnSeriesName);

                m_SLevelHairThickness.SetMedium(0., 76.5, 97.5, 120.,
                        true, SkinLevel.DiagMODE.dmHairThickness,
                        SkinLevel.PMODE.pHairThickness,
                        mnOEMMode, mnSeriesName);

                m_SLevelHairDensity.SetMedium(0., 130., 250., 350.,
                        true, SkinLevel.DiagMODE.dmHairdensity,
                        SkinLevel.PMODE.pHairdensity,
                        mnOEMMode, mnSeriesName);

                m_SLevelHairCuticle.SetMedium(0., 9., 18., 100.,
                        true, SkinLevel.DiagMODE.dmHairCuticle,
                        SkinLevel.PMODE.pHairCuticle,
                        mnOEMMode, mnSeriesName);
                break;
            // Every current FULLOEMMODE constant has its own case, so only a constant added later
            // ends up here. It changes nothing: mnOEMMode, mnSeriesName and every level keep their
            // previous values.
            default:
                break;
        }
    }

    /*
     * Holds the analysis thresholds as instance fields. The doSkin methods overwrite them before each
     * run, and the values stay for every later call on the same instance, so call order changes
     * results.
     */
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
			try
			{
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
			finally
			{
				fos.close();
			}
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

    /*
     * Holds tuning values as instance fields, so a value set by one do-method is used by later calls
     * that take no parameters. The constructor sets mnSeriesName and mnOEMMode through SetFULLOEMMode.
     */
	/**
	 * Only APM is handled here; the later melanin variants also accept ASN2.
	 */
	public void doSkinMelanin4(Image pcolorImg, Image pResultImg,  
			int nTL, int nDGB, int nDRB1, int nDRB2) {
		// 새로운 멜라닌 추출.
		
		switch (mnSeriesName) {
		case APM:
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
		
		switch (mnSeriesName) {
		case APM:
		case ASN2:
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
		
		switch (mnSeriesName) {
		case APM:
		case ASN2:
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
		
		switch (mnSeriesName) {
		case APM:
		case ASN2:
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
	
		switch (mnSeriesName) {
		case APM:
		case ASN2:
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
		
		switch (mnSeriesName) {
			case APM:
				pResultImg.CopyFrom(pcolorImg);
				// These reset the fields to their declared defaults, so values left by
				// doSkinHemoglobin3 or 4 do not leak in. ASN2 does not reset and uses whatever
				// values were last stored.
				m_nTL = 75;
				m_nTA = 5;
				m_nTA2 = 25;
				
				StartHemoglobin2(pcolorImg, pResultImg);
				break;
			case ASN2:
				pResultImg.CopyFrom(pcolorImg);
				StartHemoglobin(pcolorImg, pResultImg);
				break;
			default:
				pResultImg.CopyFrom(pcolorImg);
				break;
		}
	}

	public void doSkinHemoglobin2(Image pcolorImg, Image pResultImg, int nTL, int nTA) {
		
		switch (mnSeriesName) {
			case APM:
			case ASN2:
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
		
		switch (mnSeriesName) {
			case APM:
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
		
		switch (mnSeriesName) {
			case APM:
			case ASN2:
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

		// A fresh image of the input size is always returned. Only the b3D path for SMARTA and KERASKIN
		// passes it to reSize_3D; otherwise it is returned as created.
		Image p3DImage = new Image(pcolorImg.mWidth, pcolorImg.mHeight, false);

		switch (mnOEMMode) {
			case SMARTA:
			case KERASKIN:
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
		
		switch (mnOEMMode) {
			case SMARTA:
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
		
		switch (mnOEMMode) {
			case SMARTA:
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
		switch (mnOEMMode) {
			case SMARTA:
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
		switch (mnOEMMode) {
			case SMARTA:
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

    /*
     * Edge-map and skin-tone analysis. doSkinToneOneImage fills each cheek/neck pair according to
     * bCheek, and doPointsCorrection1 fills m_EdgeImage.
     */
    public void doAutoCal(Bitmap pcolorImg, Bitmap pResultImg)
    {		    	    	
    	long begint, endt;    	
        begint = System.currentTimeMillis();
        
        int nWidth = pcolorImg.getWidth();
        int nHeight = pcolorImg.getHeight();
        int[] gImage = new int[nWidth * nHeight];
        
        int[] gImage2 = new int[nWidth * nHeight];
        
        Bitmap bmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
              
        // 8-bit images: 4 channels for the bitmap, 3 for color, 1 for gray
        opencv_core.IplImage bmpImage = opencv_core.cvCreateImage(opencv_core.cvSize(nWidth, nHeight), opencv_core.IPL_DEPTH_8U, 4);
        opencv_core.IplImage srcImage = opencv_core.cvCreateImage(opencv_core.cvSize(nWidth, nHeight), opencv_core.IPL_DEPTH_8U, 3);
        opencv_core.IplImage hlsImage = opencv_core.cvCreateImage(opencv_core.cvSize(nWidth, nHeight), opencv_core.IPL_DEPTH_8U, 3);
        opencv_core.IplImage gryImage = opencv_core.cvCreateImage(opencv_core.cvSize(nWidth, nHeight), opencv_core.IPL_DEPTH_8U, 1);
        opencv_core.IplImage cannyImage = opencv_core.cvCreateImage(opencv_core.cvSize(nWidth, nHeight), opencv_core.IPL_DEPTH_8U, 1);
    	
        ByteBuffer sbuff = srcImage.getByteBuffer();
        
        for (int j = 0; j < nHeight; j++) { 
            for (int i = 0; i < nWidth; i++) {
            	int index = i + j * nWidth;
            	int red = (pcolorImg.getPixel(i, j) >> 16) & 0xFF;
                int green = (pcolorImg.getPixel(i, j) >> 8) & 0xFF;
                int blue = (pcolorImg.getPixel(i, j)) & 0xFF;
                
                // Bytes go in BGR order to match CV_BGR2HLS. Addressing by index * 3 needs rows of
                // exactly width * 3 bytes.
                sbuff.put((index * 3 + 2), (byte)red);
                sbuff.put((index * 3 + 1), (byte)green);
                sbuff.put((index * 3 + 0), (byte)blue);
            }
        }
            
        opencv_imgproc.cvCvtColor(srcImage, hlsImage, opencv_imgproc.CV_BGR2HLS);
        
        ByteBuffer hbuff = hlsImage.getByteBuffer();
        ByteBuffer gbuff = gryImage.getByteBuffer();
                
        // take the lightness channel of the HLS image
        for (int j = 0; j < nHeight; j++) { 
            for (int i = 0; i < nWidth; i++) {
            	int index = i + j * nWidth;
            	
            	// HLS stores H, L, S per pixel, so offset 1 is lightness.
            	gbuff.put((index), hbuff.get((index * 3 + 1)));
            }
        }
        
        // Both filters run in place on the lightness image that the Sobel step reads later.
        opencv_imgproc.cvSmooth(gryImage, gryImage, opencv_imgproc.CV_GAUSSIAN, 3);
        opencv_imgproc.cvSmooth(gryImage, gryImage, opencv_imgproc.CV_MEDIAN, 3);
        
        // Canny writes only 0 or 255, which is why later tests use == 0 and > 250.
        opencv_imgproc.cvCanny(gryImage, cannyImage, 50, 100, 3); 
        
        ByteBuffer cbuff = cannyImage.getByteBuffer();
                
        for (int j = 0; j < nHeight; j++) { 
            for (int i = 0; i < nWidth; i++) {
            	int index = i + j * nWidth;
            	
            	byte buff = cbuff.get((index));
            	// Java bytes are signed, so adding 256 restores 0..255.
            	int intensity = buff;
            	if (intensity < 0) intensity += 256;
            	
            	gImage2[index] = intensity;
            }
        }
        
        int[][] Mask_X, Mask_Y;
        int[] dirX2, dirY2;
        int nCount1, nCount2;
        int num, sum, sumx, sumy;
        int i, j, k, p, nx, ny, ptx, pty;
        boolean isStart, isTrue, wasEdge;
        
        // Sobel masks
        Mask_X = new int[3][3];
        Mask_Y = new int[3][3];
        
        Mask_X[0][0] = -1;
        Mask_X[1][0] = 0;
        Mask_X[2][0] = 1;
        Mask_X[0][1] = -2;
        Mask_X[1][1] = 0;
        Mask_X[2][1] = 2;
        Mask_X[0][2] = -1;
        Mask_X[1][2] = 0;
        Mask_X[2][2] = 1;
        
        Mask_Y[0][0] = -1;
        Mask_Y[1][0] = -2;
        Mask_Y[2][0] = -1;
        Mask_Y[0][1] = 0;
        Mask_Y[1][1] = 0;
        Mask_Y[2][1] = 0;
        Mask_Y[0][2] = 1;
        Mask_Y[1][2] = 2;
        Mask_Y[2][2] = 1;
        
        // the 8 neighbours, walked around the pixel
        dirX2 = new int[8];
        dirY2 = new int[8];
        
        dirX2[0] = -1;
        dirY2[0] = 0;
        dirX2[1] = -1;
        dirY2[1] = -1;
        dirX2[2] = 0;
        dirY2[2] = -1;
        dirX2[3] = 1;
        dirY2[3] = -1;
        dirX2[4] = 1;
        dirY2[4] = 0;
        dirX2[5] = 1;
        dirY2[5] = 1;
        dirX2[6] = 0;
        dirY2[6] = 1;
        dirX2[7] = -1;
        dirY2[7] = 1;
        
        int N = 0;
        
        // Both factors use pi to six decimals.
        double RtoD = 180.0/3.141592;
    	double DtoR = 3.141592/180.0;
        for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				
				num = sum = sumx = sumy = 0;
				
				int index = i + j * nWidth;
				
				if (cbuff.get(index) == 0) 
				{
					gImage[index] = 0;
					
					continue;
				}
				
				nCount1 = nCount2 = 0;
				isStart = isTrue = wasEdge = false;								
				
				// k runs to 8 so that k % 8 comes back to the first neighbour and closes the ring.
				// nCount2 counts separate runs of edge neighbours. nCount1 counts the first
				// neighbour twice when it is an edge.
				for (k = 0; k <= 8; k++) 
				{
					// Neighbours outside the image are skipped and leave wasEdge as it was.
					if ((i + dirX2[k % 8]) < 0 || (i + dirX2[k % 8]) >= nWidth || (j + dirY2[k % 8]) < 0 || (j + dirY2[k % 8]) >= nHeight)
						continue;
					
					int intensity = gbuff.get(i + dirX2[k % 8] + (j + dirY2[k % 8]) * nWidth);
            		if (intensity < 0) intensity += 256;
            		
            		int intens2 = cbuff.get(i + dirX2[k % 8] + (j + dirY2[k % 8]) * nWidth);
            		if (intens2 < 0) intens2 += 256;
            		
            		if (intens2 > 250)
					{
						if (k == 0) isStart = true;
						// If the run through neighbour 7 continues into the run that began at
						// neighbour 0, this cancels the extra count, so a wrapped run is counted
						// once.
						if (k == 8 && isStart) nCount2--;
						
						if (!wasEdge) nCount2++;
						
						wasEdge = true;
						
						nCount1++;
					}
					else wasEdge = false;
					
					// The wrap-around visit is kept out of the Sobel sums so that each neighbour
					// is weighted once.
					if (k < 8) {
						// The masks are indexed [dx + 1][dy + 1]. Both centre weights are 0, so
						// leaving out the centre pixel changes nothing.
						sumx += Mask_X[dirX2[k] + 1][dirY2[k] + 1] * intensity;
						sumy += Mask_Y[dirX2[k] + 1][dirY2[k] + 1] * intensity;
					
						num++;
						sum += intensity;
					}
				}
				
				int intensity = (int) Math.sqrt(sumx * sumx + sumy * sumy);
                
                if (intensity > 255) intensity = 255;
								
				// One run of at most two edge hits marks a line end. Only such pixels get an
				// angle, from atan of the Sobel sums, which lies in -90..90 degrees.
				if (intensity > 0 && nCount1 <= 2) {

					double dbint = 0;
					if (nCount2 == 1) {
						// A zero horizontal sum is taken as 90 degrees.
						if (sumx == 0) dbint = 90 * DtoR;
						else dbint = Math.atan((double) sumy / (double) sumx);
						
						isTrue = true;
					}
					
					// gImage holds whole degrees, and 0 for every pixel that is not a line end.
					gImage[index] = (int)(dbint * RtoD);
				} 
				else 
				{
					gImage[index] = 0;
					isTrue = false;
				}
				
				if (isTrue)
				{
					// Bins at 22.5 and 67.5 degrees pick the step (nx, ny) used to mark pixels on
					// both sides.
					if (gImage[index] >= -22.5 && gImage[index] < 22.5)
					{
						nx = 0;
						ny = 1;
					}
					else if (gImage[index] >= 22.5 && gImage[index] < 67.5) 
					{
						nx = -1;
						ny = 1;
					}
					else if (gImage[index] >= 67.5 || gImage[index] < -67.5) 
					{
						nx = 1;							
						ny = 0;
					}
					else
					{
						nx = 1;
						ny = 1;
					}
					
					// Marks up to N pixels each way with 150 and leaves pixels of 250 or more
					// alone. With N at 0 nothing is marked.
					for (p = 1; p <= N; p++)
					{
						ptx = i + nx * p;
						pty = j + ny * p;
						
						if (ptx >= 0 && ptx < nWidth && pty >= 0 && pty < nHeight)
						{
							intensity = gImage2[pty * nWidth + ptx];
							if (intensity < 0) intensity += 256;
	                		
		            		if (intensity < 250) gImage2[pty * nWidth + ptx] = 150;
						}
						
						ptx = i - nx * p;
						pty = j - ny * p;
						
						if (ptx < 0 || ptx >= nWidth || pty < 0 || pty >= nHeight)
							continue;
						
						intensity = gImage2[pty * nWidth + ptx];
						if (intensity < 0) intensity += 256;
                		
	            		if (intensity < 250) gImage2[pty * nWidth + ptx] = 150;						
					}
				}				
			}
        }
        
        // The saved picture is the Canny map. Four 8-bit channels match ARGB_8888 for
        // copyPixelsFromBuffer.
        opencv_imgproc.cvCvtColor(cannyImage, bmpImage, opencv_imgproc.CV_GRAY2RGBA);
        
        bmp.copyPixelsFromBuffer(bmpImage.getByteBuffer());
                                    
        endt = System.currentTimeMillis();
        String sResult = String.format("Time " + (double)((endt-begint)/1000.0));             
    
		String sResultSaveFile = "/sdcard/DemoTestImages/Temp/03CANNY_" + sResult + ".jpg";
		    
		try {
			File filedel = new File(sResultSaveFile);
			if (filedel.exists()) {
				filedel.delete();
			}
			
			Image.saveImage(bmp, 100, sResultSaveFile);
		} catch (IOException e) {
			// I/O errors are only printed, and the method still returns normally.
			e.printStackTrace();
		}
    }

    /**
     * Greys, smooths and scores the image, then keeps the 0..255 edge map in m_EdgeImage.
     * doPointsCorrection2 and doPointsCorrection3 read that map, so this must run first.
     */
    public void doPointsCorrection1(Image pcolorImg, int thres, int maxNo)
    {
    	
    	int i, j;
    	int nWidth = pcolorImg.mWidth;
    	int nHeight = pcolorImg.mHeight;
    	int index, red, green, blue, intensity;
    	int[] pRGB = pcolorImg.mpRGB;
    	int[] gImage = new int[nWidth * nHeight];
    	int[] gImage2 = new int[nWidth * nHeight];
    	
		m_EdgeImage = new Image();
		m_EdgeImage.CreateImage(nWidth, nHeight, true);
		
    	for (j = 0; j < nHeight; j++)
    	{
    		for (i = 0; i < nWidth; i++)
    		{
    			index = i + j * nWidth;    			

    			red = (pRGB[index] >> 16) & 0xFF;
                green = (pRGB[index] >> 8) & 0xFF;
                blue = (pRGB[index]) & 0xFF;
                
                // Uses BT.601 luma weights. For example, pure red 255 gives 76.
                intensity = (int) (0.299 * red + 0.587 * green + 0.114 * blue);
                gImage[index] = intensity;
    		}    		
    	}
    	
    	// The two filters pass the data between the arrays, so the smoothed result ends up in
    	// gImage, which doSusanEdge then overwrites.
    	doGaussian(gImage, gImage2, nWidth, nHeight);
    	doMedianFilter(gImage2, gImage, nWidth, nHeight);
    	
    	doSusanEdge(gImage, nWidth, nHeight, thres, maxNo);
    	
    	short[] edgeImage = m_EdgeImage.mpGray;
    	for (j = 0; j < nHeight; j++)
    	{
    		for (i = 0; i < nWidth; i++)
    		{
    			index = i + j * nWidth;

    			edgeImage[index] = (short)gImage[index];     			
    		}    		
    	}    	
    }

    public void doPointsCorrection2(int pt1x, int pt1y, int pt2x, int pt2y, int nSWidth)
    {
    	int i, j, index;
    	int nWidth = m_EdgeImage.mWidth;
    	int nHeight = m_EdgeImage.mHeight;
    	
    	int maxV, maxX, maxY;
    	short[] edgeImage = m_EdgeImage.mpGray;
    	
    	maxV = 0;
    	for (j = -nSWidth; j <= nSWidth; j++)
    	{
    		for (i = -nSWidth; i <= nSWidth; i++)
    		{
    			if (pt1x + i < 0 || pt1x + i >= nWidth || pt1y + j < 0 || pt1y + j >= nHeight)
					continue;
				
				index = (pt1x + i) + (pt1y + j) * nWidth;
				
				if (edgeImage[index] > maxV)
				{
					maxV = edgeImage[index];
					maxX = pt1x + i;
					maxY = pt1y + j;
				}
    		}
    	}
    	
    	maxV = 0;
    	for (j = -nSWidth; j <= nSWidth; j++)
    	{
    		for (i = -nSWidth; i <= nSWidth; i++)
    		{
    			if (pt2x + i < 0 || pt2x + i >= nWidth || pt2y + j < 0 || pt2y + j >= nHeight)
					continue;
				
				index = (pt2x + i) + (pt2y + j) * nWidth;
				
				if (edgeImage[index] > maxV)
				{
					maxV = edgeImage[index];
					maxX = pt2x + i;
					maxY = pt2y + j;
				}
    		}
    	}
    }

    /**
     * Moves each of the first nSize points to the strongest edge pixel in its (2 * nSWidth + 1)
     * square window, clipped to the image. nSWidth 2 gives a 5 by 5 window. A point with no pixel
     * above 0 stays put, and on a tie the first pixel found, top row first, wins.
     */
    public void doPointsCorrection3(int [] pt1x, int [] pt1y, int nSWidth, int nSize)
    {
    	int i, j, k, index;
    	int nWidth = m_EdgeImage.mWidth;
    	int nHeight = m_EdgeImage.mHeight;
    	
    	int maxV, maxX, maxY;
    	short[] edgeImage = m_EdgeImage.mpGray;
    	
    	// move each point to the strongest edge within its search window
    	for (k = 0; k < nSize; k++)
    	{
    		maxV = 0;
    		maxX = pt1x[k];
    		maxY = pt1y[k];
    		for (j = -nSWidth; j <= nSWidth; j++)
	    	{
	    		for (i = -nSWidth; i <= nSWidth; i++)
	    		{
	    			if (pt1x[k] + i < 0 || pt1x[k] + i >= nWidth || pt1y[k] + j < 0 || pt1y[k] + j >= nHeight)
						continue;
					
					index = (pt1x[k] + i) + (pt1y[k] + j) * nWidth;
					
					if (edgeImage[index] > maxV)
					{
						maxV = edgeImage[index];
						maxX = pt1x[k] + i;
						maxY = pt1y[k] + j;
					}
	    		}
	    	}
    		
    		pt1x[k] = maxX;
    		pt1y[k] = maxY;
    	}
    }

    /**
     * Replaces gImage in place with a 0..255 response. Input must be 0..255 so that each
     * difference indexes the 511-entry table.
     */
    private void doSusanEdge(int[] gImage, int width, int height, int thres, int maxNo)
    {    	
    	int n, k;
    	int p,q;
    	int i, j;
    	double temp;
    	int[] bp = new int[511];
    	
    	int[] gImage2 = new int[width * height];
    	
    	// brightness similarity lookup, indexed by difference + 255
    	for (i = -255; i < 256; i++)
    	{
    		temp = (double)i/thres;
    		temp *= temp;
    		
    		// 100 * exp(-(d/thres)^6). For example, d = 0 gives 100 and d = thres gives 36, and
    		// the value falls fast beyond that.
    		temp = 100*Math.exp(-(temp*(temp*temp)));
    		
    		bp[i + 255] = (int)temp;
    		
    		
    		// A negative difference, where the neighbour is brighter, always counts as fully
    		// similar.
    		if (i < 0) bp[i + 255] = 100;
    	}
    	
    	int max_r = -10000, min_r = 10000;
    	
    	int index;
    	
    	for (j = 1; j < height - 1; j++) 
    	{
            for (i = 1; i < width - 1; i++) 
            {
                // n starts at 100 for the centre itself, so it ranges over 100..900.
                n = 100;
                index = i + j * width;
                
                for (p = -1; p <= 1; p++) 
                {
                    for (q = -1; q <= 1; q++) 
                    {
                    	if (p == 0 && q == 0) { continue;}
                    	
                    	k = gImage[index] - gImage[(i + p) + (j + q) * width];
                    	
                        n += bp[k + 255];
                    }
                }
                
                // Only pixels with n at most maxNo respond, with maxNo - n. All others stay 0.
                if (n <= maxNo) 
                {
                	gImage2[index] = maxNo - n;
                }
                
                if (max_r < gImage2[index]) max_r = gImage2[index];
                if (min_r > gImage2[index]) min_r = gImage2[index];
            }
        }
    	
    	for (j = 0; j < height; j++) 
    	{
            for (i = 0; i < width; i++) 
            {
                index = i + j * width;
                
                // Scales by the largest response. min_r is 0 whenever some interior pixel has no
                // response. For example, max_r 400 and value 200 give 127.
                gImage[index] = (255*(gImage2[index]-min_r))/max_r;
                if (gImage[index] < 0) gImage[index] = 0;
            }
        }
    	
        // The one-pixel frame is never scored, so it is forced to 0.
        for (i = 0; i < width; i++) 
        {            
            gImage[i + width*0] = 0;
            gImage[i + width*(height-1)] = 0;
        }
        
        for (j = 0; j < height; j++) 
        {        	        	
            gImage[0 + j * width] = 0;
            gImage[width-1 + j * width] = 0;
        }
    }

    /**
     * Wraps by one turn into 0..360, then clamps to [min, max]. Only one 360 is added or taken
     * off. For example, -30 becomes 330, and with max 50 the result is 50.
     */
    private int getMaxMin(int value, int max, int min) {
		if (value < 0)
			value += 360;
		else if (value > 360)
			value -= 360;
		
		int max1;
		
		if (value > max)
			max1 = max;
		else if (value < min)
			max1 = min;
		else 
			max1 = value;		

		return max1;
	}

    /**
     * Scores the centred 300 by 300 crop into either the cheek or the neck fields. The image must
     * be at least 300 pixels in each direction.
     */
    private void doSkinToneOneImage(Image pcolorImg, boolean bCheek) {
		int i, j;
		
		int nCropW = 300;
		int nCropH = 300;
		
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		
		// centered crop window
		int nMinW = nWidth / 2 - nCropW / 2;
		int nMinH = nHeight / 2 - nCropH / 2;
		
		
		int nMelanin = 0;
		int red, green, blue;
		int nHb = 0;
		
		int rsum = 0;
		int gsum = 0;
		int bsum = 0;

		int index;
		double dbX, dbY, dbZ, dbL, dbA, dbB;
		int sType;
		int nA;

		// CIE L*a*b* conversion; the f() terms are kept scaled by 116
		if (bCheek) {
			for (j = nMinH; j < nMinH + nCropH; j++) {
				for (i = nMinW; i < nMinW + nCropW; i++) {
					index = i + j * nWidth;
					
					red = (pcolorImg.mpRGB[index] >> 16) & 0xFF;
	                green = (pcolorImg.mpRGB[index] >> 8) & 0xFF;
	                blue = (pcolorImg.mpRGB[index]) & 0xFF;
	                
					rsum += red;
					gsum += green;
					bsum += blue;				
					
					dbX = (0.606881 * red + 0.173505 * green + 0.200336 * blue) / 255;
					dbY = (0.298912 * red + 0.586611 * green + 0.114478 * blue) / 255;
					dbZ = (0.0 * red + 0.066097 * green + 1.116157 * blue) / 255;
										
					
					// X is divided by the white point. With f() scaled by 116, dbL = 116 f(Y) - 16
					// and dbA = 500 (f(X) - f(Y)). The low branch is 116 * (7.787 t + 16/116).
					dbX = dbX / 0.981;
					
					if(dbX > 0.008856)	dbX = Math.pow(dbX, 1.0/3.0)*116.0;
					else				dbX = 7.787*dbX*116.0 + 16.0;					
					if(dbY > 0.008856)	dbY = Math.pow(dbY, 1.0/3.0)*116.0;
					else				dbY = 7.787*dbY*116.0 + 16.0;
					
					dbL = dbY - 16.0;
					dbA = 500.0*(dbX - dbY)/116.0;
					
					if(dbA > 255.0) nA = 255;
					else if(dbA < 0) nA = 0;
					else nA = (int)dbA;
					
					// sType 1 is dark (L below 75), 2 is reddish (a at least 5) and 3 is both.
					// Type 3 goes to melanin when green exceeds blue and to Hb otherwise. Type 0
					// adds nothing.
					sType = 0;
					
					if (dbL < 75)
						sType = 1;
					
					if (nA >= 5)
					{
						if(sType == 1)	sType = 3;
						else			sType = 2;
					}
					
					if (sType == 1 || (sType == 3 && (green - blue) > 0))
					{
						// For example, L 60 adds 15 to melanin.
						int intensity = 75 - (int)(dbL);
						if(intensity < 0) intensity = 0;
						
						nMelanin += intensity;
						
					}
					else if (sType == 2 || (sType == 3 && (green - blue) <= 0))
					{
						nHb += nA;
						
					}								
				}
			}
			
			m_nSkinToneMelanin_Cheek = nMelanin;
			
			m_nSkinToneHb_Cheek = nHb;
		} else {
			for (j = nMinH; j < nMinH + nCropH; j++) {
				for (i = nMinW; i < nMinW + nCropW; i++) {
					index = i + j * nWidth;
					
					red = (pcolorImg.mpRGB[index] >> 16) & 0xFF;
	                green = (pcolorImg.mpRGB[index] >> 8) & 0xFF;
	                blue = (pcolorImg.mpRGB[index]) & 0xFF;
					
					
					rsum += red;
					gsum += green;
					bsum += blue;
					
					dbX = (0.606881 * red + 0.173505 * green + 0.200336 * blue) / 255;
					dbY = (0.298912 * red + 0.586611 * green + 0.114478 * blue) / 255;
					dbZ = (0.0 * red + 0.066097 * green + 1.116157 * blue) / 255;
										
					
					dbX = dbX / 0.981;
					
					if(dbX > 0.008856)	dbX = Math.pow(dbX, 1.0/3.0)*116.0;
					else				dbX = 7.787*dbX*116.0 + 16.0;					
					if(dbY > 0.008856)	dbY = Math.pow(dbY, 1.0/3.0)*116.0;
					else				dbY = 7.787*dbY*116.0 + 16.0;
					
					dbL = dbY - 16.0;
					dbA = 500.0*(dbX - dbY)/116.0;
					
					if(dbA > 255.0) nA = 255;
					else if(dbA < 0) nA = 0;
					else nA = (int)dbA;
					
					sType = 0;
					
					if (dbL < 75)
						sType = 1;
					
					if (nA >= 5)
					{
						if(sType == 1)	sType = 3;
						else			sType = 2;
					}
					
					if (sType == 1 || (sType == 3 && (green - blue) > 0))
					{
						int intensity = 75 - (int)(dbL);
						if(intensity < 0) intensity = 0;
						
						nMelanin += intensity;
						
					}
					else if (sType == 2 || (sType == 3 && (green - blue) <= 0))
					{
						nHb += nA;
						
					}								
				}
			}
			
			m_nSkinToneMelanin_Neck = nMelanin;
			
			m_nSkinToneHb_Neck = nHb;
		}

		// Integer mean over 90000 pixels. Every sum stays at or below 255 * 90000, well within
		// int.
		rsum /= (nCropH*nCropW);
		gsum /= (nCropH*nCropW);
		bsum /= (nCropH*nCropW);

		dbX = (0.606881 * rsum + 0.173505 * gsum + 0.200336 * bsum) / 255.0;
		dbY = (0.298912 * rsum + 0.586611 * gsum + 0.114478 * bsum) / 255.0;
		dbZ = (0.0 * rsum + 0.066097* gsum + 1.116157 * bsum) / 255.0;

		dbX = dbX / 0.981;
		dbY = dbY / 1.000;
		dbZ = dbZ / 1.182;

		if(dbX > 0.008856)	dbX = Math.pow(dbX, 1.0/3.0)*116.0;
		else				dbX = 7.787*dbX*116.0 + 16.0;					
		if(dbY > 0.008856)	dbY = Math.pow(dbY, 1.0/3.0)*116.0;
		else				dbY = 7.787*dbY*116.0 + 16.0;				
		if(dbZ > 0.008856)	dbZ = Math.pow(dbZ, 1.0/3.0)*116.0;					
		else				dbZ = 7.787*dbZ*116.0 + 16.0;

		dbL = dbY - 16.0;
		dbA = 500.0*(dbX - dbY)/116.0;
		dbB = 200.0*(dbY - dbZ)/116.0;						
		
		if (bCheek) {
			
			m_nSkinToneL_Cheek = (int) dbL;

			// Replacing zero avoids a division by zero. atan folds the hue into -90..90, so
			// opposite quadrants give the same angle. For example, a 10 and b 10 give 45.
			if(dbA == 0) dbA = 1e-07;

			m_nSkinToneH_Cheek = (int) (Math.atan(dbB/dbA)*180.0/3.141592);

			m_nSkinToneR_Cheek = rsum;
			m_nSkinToneG_Cheek = gsum;
			m_nSkinToneB_Cheek = bsum;

			m_nSkinToneLABA_Cheek = (int) dbA;
			m_nSkinToneLABB_Cheek = (int) dbB;
		} else {
			
			m_nSkinToneL_Neck = (int) dbL;

			if(dbA == 0) dbA = 1e-07;

			m_nSkinToneH_Neck = (int) (Math.atan(dbB/dbA)*180.0/3.141592);

			m_nSkinToneR_Neck = rsum;
			m_nSkinToneG_Neck = gsum;
			m_nSkinToneB_Neck = bsum;
			
			m_nSkinToneLABA_Neck = (int) dbA;
			m_nSkinToneLABB_Neck = (int) dbB;
		}
	}

    /*
     * m_nTL, m_nTA and m_nTA2 are the lightness and a limits for the hemoglobin passes. m_nTMelaninL
     * is the lightness limit for StartNewMelanin, 3 and 4. m_nDiffGB, m_nDiffRB1 and m_nDiffRB2 are
     * channel-difference limits for 3 and 4. m_nWeight is added per pixel in StartNewMelanin and 3,
     * and m_nHWeight / 10 scales StartHemoglobin2. Results go to the two SkinLevel fields.
     */
	/**
	 * Returns a gray image, half size when bHalf is true, normalised
	 * by local contrast, with dark isolated pixels filled from brighter neighbours and values
	 * limited to [nLThres, 255 - nHThres].
	 */
	private Image doSkin3D(Image pcolorImg, int interval, int nHThres, int nLThres, boolean bHalf) {
		int width = pcolorImg.mWidth;
		int height = pcolorImg.mHeight;
		Image pOrgGImage = new Image();
		Image pHalfGImage = new Image();

		pOrgGImage.CreateImage(width, height, true);
		mimgpro.RGBToGray(pcolorImg, pOrgGImage);

		int i, j;
		int nWidth = width;
		int nHeight = height;
		short[] OrgGImage;
		short[] grayImage;

		if (bHalf) {
			// Integer halving drops the last row or column of an odd-sized image, so the 2x2 reads
			// never pass the source bounds.
			nWidth = width / 2;
			nHeight = height / 2;

			pHalfGImage.CreateImage(nWidth, nHeight, true);

			OrgGImage = pOrgGImage.mpGray;
			grayImage = pHalfGImage.mpGray;

			// half-size gray image: average of each 2x2 block
			for (j = 0; j < nHeight; j++) {
				for (i = 0; i < nWidth; i++) {
					grayImage[j * nWidth + i] = (short) ((OrgGImage[i * 2 + j * 2 * width] + OrgGImage[i * 2 + 1 + j * 2 * width] + OrgGImage[i * 2 + (j * 2 + 1) * width] + OrgGImage[i * 2 + 1 + (j * 2 + 1) * width]) / 4);
				}
			}
		}
		else {
			grayImage = pOrgGImage.mpGray;
		}

		int[][] Mask = new int[3][3];

		int[] iImage = new int[nWidth * nHeight];
		int[] iImage2 = new int[nWidth * nHeight];
		int m, n, ret, bright;

		// 3x3 weighted smoothing mask
		Mask[0][0] = 1;
		Mask[1][0] = 2;
		Mask[2][0] = 1;
		Mask[0][1] = 2;
		Mask[1][1] = 4;
		Mask[2][1] = 2;
		Mask[0][2] = 1;
		Mask[1][2] = 2;
		Mask[2][2] = 1;

		// smoothed image
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				ret = 0;
				bright = 0;
				for (m = -1; m <= 1; m++) {
					for (n = -1; n <= 1; n++) {
						if (!((i + m < 0) || (j + n < 0) || (i + m >= nWidth) || (j + n >= nHeight))) {
							// Only in-range neighbours add to bright, so border averages stay
							// normalised: interior weights sum to 16, and a corner uses 4+2+2+1 =
							// 9.
							ret += grayImage[(i + m) + ((j + n) * nWidth)] * Mask[m + 1][n + 1];
							bright += Mask[m + 1][n + 1];
						}
					}
				}
				iImage[j * nWidth + i] = (int) (ret / bright);
			}
		}

		// subtract a part of the smoothed image
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++)
				iImage2[j * nWidth + i] = grayImage[j * nWidth + i] - iImage[j * nWidth + i] / 9;
		}

		// square root of the smoothed difference image
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				ret = 0;
				bright = 0;
				for (m = -1; m <= 1; m++) {
					for (n = -1; n <= 1; n++) {
						if (!((i + m < 0) || (j + n < 0) || (i + m >= nWidth) || (j + n >= nHeight))) {
							ret += iImage2[(i + m) + ((j + n) * nWidth)] * Mask[m + 1][n + 1];
							bright += Mask[m + 1][n + 1];
						}
					}
				}
				// A negative smoothed sum gives NaN from Math.sqrt, and the int cast turns NaN
				// into 0, which the next loop maps to an output of 0.
				iImage[j * nWidth + i] = (int) Math.sqrt((double) ret / bright);
			}
		}

		int temp;
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				// Output is the difference over its local spread, times 15: a difference of 30
				// over a spread of 10 gives 45.
				if (iImage[j * nWidth + i] > 0)
					temp = (int) ((double) iImage2[j * nWidth + i] / iImage[j * nWidth + i] * 15);
				else temp = 0;
				if (temp > 255) temp = 255;
				grayImage[j * nWidth + i] = (short) temp;
			}
		}

		// replace dark pixels surrounded mostly by brighter ones with the average of those neighbours
		int[] dirx = new int[8];
		int[] diry = new int[8];
		int ncount;
		int count;
		int cnt;
		int avg;
		int index;
		int index2;
		int center;
		int intens2;
		// The cast applies before the halving, so interval 10 gives (int)14.14 = 14, then 7. The
		// diagonal offsets (7,7) then sit about 9.9 pixels away, close to the axial distance.
		int ellipse = (int) Math.sqrt((double) (interval * interval + interval * interval)) / 2;

		dirx[0] = 0;
		diry[0] = -interval;
		dirx[1] = interval;
		diry[1] = 0;
		dirx[2] = 0;
		diry[2] = interval;
		dirx[3] = -interval;
		diry[3] = 0;

		dirx[4] = ellipse;
		diry[4] = -ellipse;
		dirx[5] = ellipse;
		diry[5] = ellipse;
		dirx[6] = -ellipse;
		diry[6] = ellipse;
		dirx[7] = -ellipse;
		diry[7] = -ellipse;

		final int thres = 200;
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				ncount = 0;
				count = ncount;
				avg = 0;
				center = grayImage[j * nWidth + i];

				// Pixels are replaced in place during the scan, so later pixels compare against
				// neighbours that may already have been filled in.
				if (center < thres) {
					for (cnt = 0; cnt < 8; cnt++) {
						if (!(dirx[cnt] + i < 0 || dirx[cnt] + i >= nWidth || diry[cnt] + j < 0 || diry[cnt] + j >= nHeight)) {
							index2 = j * nWidth + i + dirx[cnt] + nWidth * diry[cnt];

							intens2 = grayImage[index2];
							// A neighbour counts as brighter only when it exceeds the centre by at
							// least 15. A pixel with two or fewer non-brighter in-range neighbours
							// takes the mean of the brighter ones.
							if (center + 15 > intens2) {
								count++;
							}
							else {
								ncount++;
								avg += intens2;
							}
						}
					}

					if (count <= 2) {
						grayImage[j * nWidth + i] = (short) (avg / ncount);
					}
				}
			}
		}

		// limit the intensity to the range [nLThres, 255 - nHThres]
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = j * nWidth + i;
				temp = grayImage[index];
				// Adding nHThres before capping at 255 and removing it again caps at 255 -
				// nHThres. With nHThres 20 and nLThres 10, 250 becomes 235 and 5 becomes 10.
				temp += nHThres;
				if (temp > 255) temp = 255;
				temp -= nHThres;
				temp -= nLThres;
				if (temp < 0) temp = 0;
				temp += nLThres;
				grayImage[index] = (short) temp;
			}
		}

		// Without halving, every step worked on pOrgGImage's gray data, so that image is returned.
		if (bHalf == false) {
			pHalfGImage = pOrgGImage;
		}

		return pHalfGImage;
	}

	// Marks reddish areas in the result image and sets the hemoglobin level.
	private void StartHemoglobin(Image pcolorImg, Image pResultImg) {
		// Pixels that do not match keep whatever pResultImg already holds.
		int nCount = 0;
		double dbTL = m_nTL;

		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;
		int i, j;

		int[] gImage = new int[nWidth * nHeight];

		int index;
		int r, g, b;
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				// Lab here uses Xn 0.981 and Yn 1.0, with the cube root above 0.008856 and the
				// linear segment below it. a is clamped to 0..255, so negative (greenish) a counts
				// as 0.
				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);

				// RGB->XYZ color space converter(double precision float value)
				final double Xn = 0.981;
				final double Yn = 1.0;

				final double EPSILON = 0.008856;

				double dbX = ((0.606881) * r + (0.173505) * g + (0.200336) * b) / (double) 255;
				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fx, fy;
				dbX /= Xn;
				dbY /= Yn;

				//XYZ->LAB color space converter(integer value)
				final int Amax = 255, Amin = 0;
				final double AA = 500;

				if (dbX > EPSILON)
					fx = Math.pow(dbX, 1.0 / 3) * 116;
				else
					fx = 7.787 * dbX * 116 + 16;

				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;
				double dbA = (AA * (fx - fy)) / (double) 116;
				int nA;
				if (dbA > Amax)
					nA = 255;
				else if (dbA < Amin)
					nA = 0;
				else
					nA = (int) (dbA);

				// sType: 1 = low L, 2 = high a, 3 = both
				int sType = 0;
				int intensity2 = 0;

				if (dbL < dbTL) {
					sType = 1;
				}
				else {
					sType = 0;
				}
				if (nA >= m_nTA) {
					intensity2 = (int) (nA * 1.5);
					if (sType == 1)
						sType = 3;
					else
						sType = 2;
				}
				else intensity2 = 0;

				// A low lightness alone (sType 1) leaves the pixel unmarked, so only the a
				// threshold decides marking here. For nA 40: intensity2 is 60, r becomes 210, g
				// and b drop by 60, nCount gains 13 and gImage is 200.
				if (sType == 2 || sType == 3) {
					g -= intensity2;
					b -= intensity2;
					if (b < 0) b = 0;
					if (g < 0) g = 0;
					r = intensity2 + 150;
					if (r > 255) r = 255;

					pResultImg.mpRGB[index] = Image.GetRGBValue(r, g, b);

					nCount += nA / 3;
					// nA * 5 is not capped here and reaches 1275 for nA 255. Only entries equal to
					// 255 after makeHbImage are painted and counted below.
					gImage[index] = nA * 5;
				}
				else {
					gImage[index] = 0;
				}
			}
		}

		makeHbImage(gImage, nWidth, nHeight);

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				if (gImage[index] == 255) {
					nCount += 15;
					pResultImg.mpRGB[index] = Image.GetRGBValue(255, 0, 0);
				}
			}
		}

		// The level is nCount per hundred pixels. An empty image gives 0.0 / 0, which is NaN.
		m_SLevelHemoglobin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}

	// Marks reddish areas in the result image and sets the weighted hemoglobin level.
	private void StartHemoglobin2(Image pcolorImg, Image pResultImg) {
		int nCount = 0;
		double dbTL = m_nTL;

		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;
		int i, j;

		int[] gImage = new int[nWidth * nHeight];

		int index;
		int r, g, b;

		// The default m_nHWeight of 10 gives a weight of 1.0, the same per-pixel amounts as
		// StartHemoglobin.
		float fWeight = (float) m_nHWeight / 10;

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);

				// RGB->XYZ color space converter(double precision float value)
				final double Xn = 0.981;
				final double Yn = 1.0;

				final double EPSILON = 0.008856;

				double dbX = ((0.606881) * r + (0.173505) * g + (0.200336) * b) / (double) 255;
				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fx, fy;
				dbX /= Xn;
				dbY /= Yn;

				//XYZ->LAB color space converter(integer value)
				final int Amax = 255, Amin = 0;
				final double AA = 500;

				if (dbX > EPSILON)
					fx = Math.pow(dbX, 1.0 / 3) * 116;
				else
					fx = 7.787 * dbX * 116 + 16;

				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;
				double dbA = (AA * (fx - fy)) / (double) 116;
				int nA;
				if (dbA > Amax)
					nA = 255;
				else if (dbA < Amin)
					nA = 0;
				else
					nA = (int) (dbA);

				// sType: 1 = low L, 2 = high a, 3 = both
				int sType = 0;
				int intensity2 = 0;

				// Bright pixels are marked once a reaches m_nTA. Dark ones (sType 1) need a of at
				// least m_nTA2, which turns them into sType 3.
				if (dbL < dbTL) {
					sType = 1;
				}
				else if (nA >= m_nTA) {

					intensity2 = nA * 2;
					sType = 2;
				}
				if (nA >= m_nTA2) {
					intensity2 = nA * 2;
					if (sType == 1)
						sType = 3;
					else
						sType = 2;
				}

				if (sType == 2 || sType == 3) {
					g -= intensity2;
					b -= intensity2;
					if (b < 0) b = 0;
					if (g < 0) g = 0;
					r = intensity2 + 150;
					if (r > 255) r = 255;

					pResultImg.mpRGB[index] = Image.GetRGBValue(r, g, b);

					// nA / 3 is truncated before weighting: nA 40 with m_nHWeight 15 gives 13 *
					// 1.5 = 19.5, stored as 19.
					nCount += (int) ((nA / 3) * fWeight);
					gImage[index] = nA * 5;
				}
				else {
					gImage[index] = 0;
				}
			}
		}

		makeHbImage(gImage, nWidth, nHeight);

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				if (gImage[index] == 255) {
					nCount += (int) (15 * fWeight);
					pResultImg.mpRGB[index] = Image.GetRGBValue(255, 0, 0);
				}
			}
		}

		m_SLevelHemoglobin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}

	// Darkens pixels below the melanin lightness threshold and sets the melanin level.
	private void StartNewMelanin(Image pcolorImg, Image pResultImg) {
		int nCount = 0;
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;
		int i, j;
		int index;
		int r, g, b;
		double dbTL = m_nTMelaninL;

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);
				int intensity1, intensity2;

				// RGB->XYZ color space converter(double precision float value)
				final double Yn = 1.0;

				final double EPSILON = 0.008856;

				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fy;
				dbY /= Yn;

				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;

				if (dbL < dbTL) {
					// Darkening grows with the distance below m_nTMelaninL. With the default 78,
					// dbL 70.4 gives (78 - 70) * 5 = 40 subtracted from each channel before the
					// proportional step.
					intensity1 = (m_nTMelaninL - ((int) dbL)) * 5;
					r -= intensity1;
					// The second step pulls a channel down further the darker it already is: r 100
					// loses 155 * 20 / 255 = 12.
					r = (int) (r - ((255 - r) * 20 / 255));
					g -= intensity1;
					g = (int) (g - (((255 - g) * 30) / 255));
					b -= intensity1;
					b = (int) (b - (((255 - b) * 30) / 255));
					if (r < 0) r = 0;
					if (g < 0) g = 0;
					if (b < 0) b = 0;

					pResultImg.mpRGB[index] = Image.GetRGBValue(r, g, b);

					// Distances under 5 count as they are, 5 to 9 count double past 5, and 10 and
					// up count five times past 10. A distance of 12 gives 25, so the pixel adds
					// m_nWeight + 25 = 30 with the default weight.
					intensity2 = m_nTMelaninL - ((int) dbL);
					if (intensity2 < 0) intensity2 = 0;
					else if (intensity2 < 5)
						;
					else if (intensity2 < 10) intensity2 = (intensity2 - 5) * 2 + 5;
					else intensity2 = (intensity2 - 10) * 5 + 15;

					nCount += m_nWeight + intensity2;
				}
			}
		}

		m_SLevelMelanin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}

	// Melanin detection using lightness, a value and the red component
	private void StartNewMelanin2(Image pcolorImg, Image pResultImg) {
		int nCount = 0, maxv, minv;
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;
		int[] pResultRGB = pResultImg.mpRGB;
		int i, j;
		int index;
		int r, g, b;

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);
				int intensity2;

				// RGB->XYZ color space converter(double precision float value)
				final double Xn = 0.981;
				final double Yn = 1.0;

				final double EPSILON = 0.008856;

				double dbX = ((0.606881) * r + (0.173505) * g + (0.200336) * b) / (double) 255;
				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fx, fy;
				dbX /= Xn;
				dbY /= Yn;

				//XYZ->LAB color space converter(integer value)
				final int Amax = 255, Amin = 0;
				final double AA = 500;

				if (dbX > EPSILON)
					fx = Math.pow(dbX, 1.0 / 3) * 116;
				else
					fx = 7.787 * dbX * 116 + 16;

				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;
				double dbA = (AA * (fx - fy)) / (double) 116;
				int nA;

				if (dbA > Amax)
					nA = 255;
				else if (dbA < Amin)
					nA = 0;
				else
					nA = (int) (dbA);

				// This variant uses fixed limits (L 75, red 160) rather than m_nTMelaninL.
				if (dbL < 75 && r < 160) {
					intensity2 = 75 - ((int) dbL);
					// The weight steps up at the boundaries: 4 gives 18 but 5 gives 20, and 14
					// gives 56 but 15 gives 60.
					if (intensity2 < 0) intensity2 = 0;
					else if (intensity2 < 5)
						intensity2 = 10 + 2 * intensity2;
					else if (intensity2 < 15)
						intensity2 = 20 + 4 * (intensity2 - 5);
					else
						intensity2 = 60 + 4 * (intensity2 - 15);

					nCount += intensity2;
				}
				else {
					minv = g; maxv = b;
					if (b < g) { minv = b; maxv = g; }

					intensity2 = (r - minv);
					if (intensity2 < 0) intensity2 = 0;
					if (intensity2 > 255) intensity2 = 255;
					// With a under 3, any red excess over the smaller of g and b counts a tenth.
					// Otherwise the excess must reach 110 with r under 180, or exceed 100 with r
					// within 50 of the larger of g and b. For r 200, g 90, b 80 the excess is 120,
					// but r is 180 or more and r - 90 = 110, so nothing counts.
					if (nA < 3) {
						intensity2 /= 10;
						nCount += intensity2;
					}
					else if ((intensity2 >= 110 && r < 180) || (intensity2 > 100 && (r - maxv) < 50)) {
						intensity2 /= 10;
						nCount += intensity2;
					}
					else intensity2 = 0;
				}

				if (intensity2 > 0) {
					// The shade is five times the counted amount: a dark pixel with distance 8
					// counts 32 and is darkened by 160.
					intensity2 = intensity2 * 5;
					r -= intensity2;
					r = (int) (r - ((255 - r) * 20 / 255));
					g -= intensity2;
					g = (int) (g - (((255 - g) * 30) / 255));
					b -= intensity2;
					b = (int) (b - (((255 - b) * 30) / 255));
					if (r < 0) r = 0;
					if (g < 0) g = 0;
					if (b < 0) b = 0;

					pResultRGB[index] = Image.GetRGBValue(r, g, b);
				}
			}
		}

		m_SLevelMelanin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}

	//spot
	private void StartNewMelanin3(Image pcolorImg, Image pResultImg) {
		int nCount = 0;
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;

		int index;
		int r, g, b;

		int i, j;

		int[] pResultRGB = pResultImg.mpRGB;

		// spot when dark and (green-blue > m_nDiffGB or m_nDiffRB2 <= red-blue < m_nDiffRB1)
		double dbTL = m_nTMelaninL;

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);
				int intensity1, intensity2;

				final double EPSILON = 0.008856;

				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fy;

				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;

				if (dbL < dbTL && ((g - b) > m_nDiffGB || ((r - b) < m_nDiffRB1 && (r - b) >= m_nDiffRB2))) {

					// Since dbL < m_nTMelaninL, intensity1 is at least 85 - 77 = 8 with the
					// default 78, so matched pixels drop by at least 16. dbL 60 gives 25, doubled
					// to 50, adding 55 to nCount with m_nWeight 5.
					intensity1 = ((85 - (int) dbL));

					intensity2 = intensity1 * 2;

					r -= intensity2;
					r = (int) (r - ((255 - r) * 20 / 255));
					g -= intensity2;
					g = (int) (g - (((255 - g) * 30) / 255));
					b -= intensity2;
					b = (int) (b - (((255 - b) * 30) / 255));
					// Red is reduced by intensity2 a second time, so spots lose more red than
					// green or blue.
					r = r - intensity2;

					if (r < 0) r = 0;
					if (g < 0) g = 0;
					if (b < 0) b = 0;

					nCount += m_nWeight + intensity2;

					pResultRGB[index] = Image.GetRGBValue(r, g, b);
				}
			}
		}

		m_SLevelMelanin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}

	// spot detection counting the matching pixels
	private void StartNewMelanin4(Image pcolorImg, Image pResultImg) {
		int nCount = 0;
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;
		int i, j;
		int index;
		int r, g, b;
		// spot when dark and (green-blue > m_nDiffGB or m_nDiffRB2 <= red-blue < m_nDiffRB1)
		double dbTL = m_nTMelaninL;
		int[] pResultRGB = pResultImg.mpRGB;

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);
				int intensity1, intensity2;

				// RGB->XYZ color space converter(double precision float value)
				final double EPSILON = 0.008856;

				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fy;

				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;

				if (dbL < dbTL && ((g - b) > m_nDiffGB || ((r - b) < m_nDiffRB1 && (r - b) >= m_nDiffRB2))) {
					intensity1 = ((85 - (int) dbL));

					intensity2 = intensity1 * 2;

					r -= intensity2;
					r = (int) (r - ((255 - r) * 20 / 255));
					g -= intensity2;
					g = (int) (g - (((255 - g) * 30) / 255));
					b -= intensity2;
					b = (int) (b - (((255 - b) * 30) / 255));
					r = r - intensity2;

					if (r < 0) r = 0;
					if (g < 0) g = 0;
					if (b < 0) b = 0;

					// Each matching pixel counts once, so the level is the percentage of pixels
					// flagged as spots.
					++nCount;

					pResultRGB[index] = Image.GetRGBValue(r, g, b);
				}
			}
		}

		m_SLevelMelanin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}

    /*
     * Melanin scoring on a colour image and wrinkle scoring along lines of a grey image.
     */
	//++++++++++++++++++++++++++++++ 멜라닌 (기미잡티)++++++++++++++++++++++++
	// RGB 를 L*a*b* 로 변환하여 기미/잡티 영역(기준 L 이하, b<b1 이고 a<=a1 또는 b<b2)을 어둡게 표시하고
	// 멜라닌 강도의 합으로 멜라닌 정도를 구한다.
	private void StartNewMelanin5(Image pcolorImg,Image pResultImg)
	{
		int i, j;
		int nCount = 0; // 멜라닌 강도 합

		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;

		int rgbPixel,rgbRPixel,rgbGPixel,rgbBPixel;
		int resultPixel;

		int[] pRGB = pcolorImg.mpRGB;
		int[] pResultRGB = pResultImg.mpRGB;

		double dbX,dbY,dbL,dbA;

		for(j=0;j<nHeight;j++){
			for(i=0;i<nWidth;i++){
				// Set grid index
				int nGrid = i+j*nWidth;
				//
				rgbPixel  	  = pRGB[nGrid];
				rgbRPixel	  = (rgbPixel >> 16) & 0x000000FF;
				rgbGPixel	  = (rgbPixel >> 8) & 0x000000FF;
				rgbBPixel	  = (rgbPixel) & 0x000000FF;
				double dbXT = ((0.606881*rgbRPixel + 0.173505 * rgbGPixel + 0.200336 * rgbBPixel)/255.0);
				double dbYT = ((0.298912*rgbRPixel + 0.586611 * rgbGPixel + 0.114478 * rgbBPixel)/255.0);

				//-------------------------------------
				dbX = dbXT / 0.981;
				dbY = dbYT;

				// Both branches return 116 times the CIE Lab f(t), the linear one being
				// 116*(7.787t + 16/116). So L is dbY - 16, and a divides the difference by 116.
				// For white (255,255,255), L is about 100 and a is about 0.
				if( dbX > 0.008856)
					dbX = 116 * Math.pow(dbX,1.0/3.0);
				else
					dbX =(7.787 * dbX * 116 +16);

				if( dbY > 0.008856)
					dbY = 116 * Math.pow(dbY,1.0/3.0);
				else
					dbY = (7.787 * dbY * 116 +16);

				dbL = dbY - 16;

				dbA  = 500 * (dbX - dbY) / 116;
				//--------------------------------------
				int nL = (int) dbL; 
				int nA;
				// a is clamped to 0..255, so the a <= 0 test below catches every pixel whose a was
				// zero or negative.
				if( (int)dbA > 255)
					nA = 255;
				else if( (int) dbA < 0)
					nA = 0;
				else
					nA = (int) dbA;	

				int nIntensity = 0;
				if(nL < m_nMelaninL){
					if(nA <= 0) // a <= 0
					{
						nIntensity = m_nMelaninL - nL;
						if(nIntensity < 0 ) nIntensity = 0;
					}
					else if ( (rgbBPixel < m_nMelaninB1 && nA <= m_nMelaninA) || rgbBPixel < m_nMelaninB2 )
					{
						nIntensity = m_nMelaninL - nL;
						if(nIntensity < 0 ) nIntensity = 0;
					}
				}   

				// m_nMelaninL 값이 0 이면 명도 조건 없이 a, b 조건만으로 판단
				if((m_nMelaninL == 0) && (nA > 0)){
					if ( (rgbBPixel < m_nMelaninB1 && nA <= m_nMelaninA) || rgbBPixel < m_nMelaninB2 )
					{
						nIntensity = (75 - nL);
						if(nIntensity < 0 ) nIntensity = 0;
					}
				}   

				int rgbR = 0, rgbG = 0, rgbB = 0;
				rgbR = rgbRPixel;
				rgbG = rgbGPixel;
				rgbB = rgbBPixel;

				// The intensity is doubled before darkening and before being summed, so the score
				// uses twice the L distance.
				nIntensity = nIntensity * 2;

				// 모든 픽셀에 색조 보정을 적용하고 멜라닌 강도만큼 어둡게 한다.
				rgbR= rgbR-nIntensity;
				// This uses integer division: for rgbR 100 it takes 20*155/255 = 12, giving 88. A
				// channel at 255 is unchanged by this step.
				rgbR= rgbR- 20 * (255 - rgbR)/(255) ;
				rgbG= rgbG-nIntensity;
				rgbG= rgbG- 30 * (255 - rgbG)/(255) ;

				rgbB = rgbB-nIntensity;
				rgbB= rgbB- 30 * (255 - rgbB)/(255) ;

				rgbR= rgbR-nIntensity;

				if(rgbR < 0) rgbR = 0;
				if(rgbG < 0) rgbG = 0;
				if(rgbB < 0) rgbB = 0;

				nCount += nIntensity;

				resultPixel = Image.GetRGBValue(rgbR, rgbG, rgbB);
				pResultRGB[nGrid] = resultPixel;
			}// x
		}// y

		// 멜라닌 값 계산(멜라닌 강도 합 / 전체 픽셀 수)
		double dbWeight = m_nMelaninW / 10.0;
		// This is the mean doubled intensity times 100 and the weight. On 640x480 (307200 pixels),
		// an nCount of 614400 with weight 10 gives 200. An empty image gives NaN or infinity, not
		// an exception, since the division is done in double.
		m_SLevelMelanin.SetCurrentValue( nCount * 100.0 * dbWeight /( nWidth * nHeight ));
	}

	// 레퍼런스 이미지의 명도로 보정한 멜라닌 계산.
	private void StartNewMelanin6(Image pcolorImg,Image prefImg,Image pResultImg)
	{   
		int i, j;
		int nCount = 0; // 멜라닌 강도 합

		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int rgbPixel,rgbRPixel,rgbGPixel,rgbBPixel;
		int rgbRefPixel,rgbRefRPixel,rgbRefGPixel,rgbRefBPixel;

		int resultPixel;

		int[] pRGB = pcolorImg.mpRGB;

		int[] pRefRGB=null;
		int[] pResultRGB = pResultImg.mpRGB;

		double dbX,dbY,dbL,dbA;

		// -------------------------------------------
		int nRLRefColor=0;
		int nRefSumY = 0;
		//
		int nRLColor = 0;

		// Used only when m_nMelaninR1 > 0, where it is replaced by the reference mean.
		int nRLTColor=80;

		int[] pRYStatic = new int[nWidth * nHeight];

		if(m_nMelaninR1 > 0){
			// 레퍼런스 이미지의 픽셀별 명도와 평균 명도
			pRefRGB  	= prefImg.mpRGB;

			for(j=0;j<nHeight;j++){
				for(i=0;i<nWidth;i++){
					int nGrid = i+j*nWidth;
					//----for ref----- 
					rgbRefPixel 		= pRefRGB[nGrid];
					rgbRefRPixel		= (rgbRefPixel >> 16) & 0x000000FF;
					rgbRefGPixel		= (rgbRefPixel >> 8) & 0x000000FF;
					rgbRefBPixel		= (rgbRefPixel) & 0x000000FF;
					//--------------
					double dbYT = ((0.298912*rgbRefRPixel + 0.586611 * rgbRefGPixel + 0.114478 * rgbRefBPixel)/255.0);

					//-------------------------------------
					dbY = dbYT;

					if( dbY > 0.008856)
						dbY = 116 * Math.pow(dbY,1.0/3.0);
					else
						dbY = (7.787 * dbY * 116 +16);

					//-----------------------------------
					dbL = dbY - 16;

					nRLRefColor = (int)dbL; 

					pRYStatic[nGrid] = nRLRefColor;
					nRefSumY += nRLRefColor;
				}// x
			}// y
			// This is integer division, and an empty image throws ArithmeticException here. The
			// reference must have at least as many pixels as pcolorImg, because it is read with
			// the same index.
			nRefSumY = nRefSumY / (nWidth * nHeight);
			//
			nRLTColor = nRefSumY + m_nMelaninRL;
		}// if

		for(j=0;j<nHeight;j++){
			for(i=0;i<nWidth;i++){
				// Set grid index
				int nGrid = i+j*nWidth;

				if(m_nMelaninR1 > 0){
					nRLColor = pRYStatic[nGrid];
				}	
				//--------------------------------
				rgbPixel  	  = pRGB[nGrid];
				rgbRPixel	  = (rgbPixel >> 16) & 0x000000FF;
				rgbGPixel	  = (rgbPixel >> 8) & 0x000000FF;
				rgbBPixel	  = (rgbPixel) & 0x000000FF;
				double dbXT = ((0.606881*rgbRPixel + 0.173505 * rgbGPixel + 0.200336 * rgbBPixel)/255.0);
				double dbYT = ((0.298912*rgbRPixel + 0.586611 * rgbGPixel + 0.114478 * rgbBPixel)/255.0);

				//-------------------------------------
				int nLColor;
				int nAColor;
				dbX = dbXT / 0.981;
				dbY = dbYT;

				if( dbX > 0.008856)
					dbX = 116 * Math.pow(dbX,1.0/3.0);
				else
					dbX =(7.787 * dbX * 116 +16);

				if( dbY > 0.008856)
					dbY = 116 * Math.pow(dbY,1.0/3.0);
				else
					dbY = (7.787 * dbY * 116 +16);

				dbL = dbY - 16;

				dbA  = 500 * (dbX - dbY) / 116;
				//--------------------------------------
				if(m_nMelaninR1 > 0){
					// 레퍼런스 명도와의 차이만큼 명도 보정
					nLColor = (int) dbL + (nRLTColor - nRLColor); 
				} else
					nLColor = (int) dbL;

				if( (int)dbA > 255)
					nAColor = 255;
				else if( (int) dbA < 0)
					nAColor = 0;
				else
					nAColor = (int) dbA;	
				//--------------------------------------
				int nIntensity = 0;
				if(nLColor < m_nMelaninL){
					if(nAColor <= 0) // a <= 0
					{
						nIntensity = m_nMelaninL - nLColor;
						if(nIntensity < 0 ) nIntensity = 0;
					}
					else if ( (rgbBPixel < m_nMelaninB1 && nAColor <= m_nMelaninA) || rgbBPixel < m_nMelaninB2 )
					{
						nIntensity = m_nMelaninL - nLColor;
						if(nIntensity < 0 ) nIntensity = 0;
					}
				}   

				// m_nMelaninL 값이 0 이면 명도 조건 없이 a, b 조건만으로 판단
				if((m_nMelaninL == 0) && (nAColor > 0)){
					if ( (rgbBPixel < m_nMelaninB1 && nAColor <= m_nMelaninA) || rgbBPixel < m_nMelaninB2 )
					{
						nIntensity = (75 - nLColor);
						if(nIntensity < 0 ) nIntensity = 0;
					}
				}   

				int rgbR = 0, rgbG = 0, rgbB = 0;
				rgbR = rgbRPixel;
				rgbG = rgbGPixel;
				rgbB = rgbBPixel;

				nIntensity = nIntensity * 2;

				// 모든 픽셀에 색조 보정을 적용하고 멜라닌 강도만큼 어둡게 한다.
				rgbR= rgbR-nIntensity;
				rgbR= rgbR- 20 * (255 - rgbR)/(255) ;
				rgbG= rgbG-nIntensity;
				rgbG= rgbG- 30 * (255 - rgbG)/(255) ;

				rgbB = rgbB-nIntensity;
				rgbB= rgbB- 30 * (255 - rgbB)/(255) ;

				rgbR= rgbR-nIntensity;

				if(rgbR < 0) rgbR = 0;
				if(rgbG < 0) rgbG = 0;
				if(rgbB < 0) rgbB = 0;

				nCount += nIntensity;

				resultPixel = Image.GetRGBValue(rgbR, rgbG, rgbB);
				pResultRGB[nGrid] = resultPixel;
			}// x
		}// y

		// 멜라닌 값 계산(멜라닌 강도 합 / 전체 픽셀 수)
		double dbWeight = m_nMelaninW / 10.0;
		m_SLevelMelanin.SetCurrentValue( nCount * 100.0 * dbWeight /( nWidth * nHeight ));
	}

	//주름
	private void calcWrinkle(Image grayimg, Image resultimg, boolean bVertical)
	{
		short[] grayImage  = grayimg.mpGray;

		int width = grayimg.mWidth;
		int height = grayimg.mHeight;
		
		int[] nAvgSection = new int[16]; // 4x4 블록별 평균 농도

		int nAnalysisLineCount = 10; // 중심선 양쪽으로 분석할 라인 수
		int i,j,y,nIndex;
		int nAvgBG,nAvgTot,nAvgMin;
		int nGridIndex;
		
		// 이미지를 4x4 블록으로 나누어 분석
		int nC=4;
		int nMaxAvg = 0;
		int nMinAvg = 255;
		nAvgBG = 0;
		int nCX,nCY,x;
		// The block size ignores a 2-pixel border; at 520 wide each block is 129 columns. A width
		// or height under 6 makes the block 0, and the average below throws ArithmeticException.
		nCX = (width-2)/nC;
		nCY = (height-2)/nC;

		// 블록별 평균 농도 구하기
		for(x=0;x<nC;x++)
			for(y=0;y<nC;y++)
			{
				nAvgTot = 0;
			
				for(i=0;i<nCX;i++) //x+
					for(j=0;j<nCY;j++) //y+
					{
						nGridIndex = nCX * x + i +(nCY * y + j) * width;
						nAvgTot += grayImage[nGridIndex]; 
					}

				nAvgTot = nAvgTot / (nCX * nCY);
				// 밝기를 반전하여 농도로 사용
				nAvgTot = 255 - nAvgTot;
				
				nAvgSection[x*nC + y] = nAvgTot;
				nAvgBG += nAvgTot;
				
				if(nMinAvg > nAvgTot) nMinAvg = nAvgTot;
				if(nMaxAvg < nAvgTot) nMaxAvg = nAvgTot;
			}
		
		nAvgMin =  255;
		// If all 16 blocks are equal, nothing exceeds nMinAvg and the background stays 255. No
		// line pixel can exceed that by 10, so no wrinkle is found.
		for(nIndex=0; nIndex<16;nIndex++)
			// 최소값보다 큰 값 중 가장 작은 값(두 번째로 작은 값)을 배경 농도로 사용
			if(nAvgSection[nIndex] > nMinAvg && nAvgMin > nAvgSection[nIndex] ) nAvgMin = nAvgSection[nIndex];
		
		nAvgBG = nAvgMin;

		double nSumResult = 0;
		double nSumWa = 0,nSumWm = 0,nSumFreq = 0;
		int nSumCount = 0,nSumstd=0;
		int nMax = 0;
		
		int nSkip=0;
		for(i = 0 - nAnalysisLineCount ; i <= nAnalysisLineCount; i++){ // 중심선 포함 2N+1 개 라인
			
			WrinkleResult wrinkleR = new WrinkleResult();
			
			GetWrinkle2(grayimg, resultimg,i,nAnalysisLineCount,nAvgBG,bVertical, true,wrinkleR);

			if(wrinkleR.mbSkip){
				nSkip++;
			} else{		
			nSumResult += wrinkleR.mWResult;
			nSumWa += wrinkleR.mWaverage;
						
			nSumWm += wrinkleR.mWwidth;

			nSumFreq += wrinkleR.mWFreq;
			nSumCount += wrinkleR.mWcount;
			nSumstd += wrinkleR.mStd;
			if( wrinkleR.mWmax > nMax)nMax = wrinkleR.mWmax;
			}
		}
		
		// After the loop, i is nAnalysisLineCount + 1, so (i-1)*2+1 is the 2N+1 = 21 lines tried.
		// With 3 skipped lines nDiv is 18. The floor of 1 keeps an all-skipped direction from
		// dividing by zero.
		int nDiv = (i-1) * 2  + 1 - nSkip; // 건너뛴 라인을 제외한 라인 수
	if(nDiv <1) nDiv = 1;
		
		if(bVertical)
		{
		mWrinkleRY.mWResult = nSumResult/nDiv;
		mWrinkleRY.mWaverage = nSumWa/nDiv;
		mWrinkleRY.mWwidth = nSumWm / nDiv;
		mWrinkleRY.mWFreq = nSumFreq / nDiv;
		mWrinkleRY.mWcount = nSumCount / nDiv;
		mWrinkleRY.mStd = nSumstd / nDiv;
		mWrinkleRY.mWmax = nMax;
		}
		else
		{
		mWrinkleRX.mWResult = nSumResult/nDiv;
		mWrinkleRX.mWaverage = nSumWa/nDiv;
		mWrinkleRX.mWwidth = nSumWm / nDiv;
		mWrinkleRX.mWFreq = nSumFreq / nDiv;
		mWrinkleRX.mWcount = nSumCount / nDiv;
		mWrinkleRX.mStd = nSumstd / nDiv;
		mWrinkleRX.mWmax = nMax;
		}
	}

	private void GetWrinkle2(Image grayimg, Image resultimg,int nLine , int nAnalysisLineCount,int nMinAvg, boolean bVert,boolean bOnce,WrinkleResult wrinkleR)
	{		
		short[] grayImage  = grayimg.mpGray;
		short[] resultImage = resultimg.mpGray;

		int width = grayimg.mWidth;
		int height = grayimg.mHeight;
		
		// 640x480 기준 가로 100, 세로 50 의 여백을 분석에서 제외
		int nAnalysisMarginX=width*100/640;
		int nAnalysisMarginY=height*50/480;
		
		int nSTargetLine,nWidth,nMiddle,nTotGrid;
		int x,nAvgTot;
		
		int nCount=0;
		
		int nMax=0;
	
		boolean bSkip = false;
		
		if(!bVert){
			nWidth = width-nAnalysisMarginX*2;
			nSTargetLine=nAnalysisMarginX;
			nMiddle = height/2;
			// Lines are spread evenly from the margin to the opposite margin. At height 390 the
			// margin is 40 and the middle is 195, so nLine -10 gives row 40 and nLine 10 gives row
			// 350.
			nTotGrid = nMiddle + (int) (nLine * ( (1.0 * (nMiddle-nAnalysisMarginY)) / nAnalysisLineCount));
		} else 
		{
			// In vertical mode the analysis line is the column nTotGrid, scanned downward.
			nWidth = height-nAnalysisMarginY*2;
			
			nSTargetLine=nAnalysisMarginY;
			nMiddle = width/2;
			nTotGrid = nMiddle + (int) (nLine * ( (1.0 * (nMiddle-nAnalysisMarginX)) / nAnalysisLineCount));
		}
		
		if(nTotGrid==0) {
			nTotGrid=nMiddle;
		}
		
		int[] nPixel = new int[nWidth];
		int nTot=0;
		
		int nBlack;
		
		// 분석 라인의 농도(반전 밝기) 구하기
		for(x=0;x<nWidth;x++){
			if(!bVert)
				nBlack= (int) grayImage[nSTargetLine+x+nTotGrid*width];
			else
				nBlack= (int) grayImage[(nSTargetLine+x)*width+nTotGrid];
			nBlack=255-nBlack;
			nPixel[x] = nBlack;
			nTot+=nPixel[x];
		}
		
		nAvgTot= nTot/nWidth;
		
		// 배경 대비 농도 차이로 주름 구하기
		int nGapAvg = 0;
		int nTotGap = 0;
		int nKeep = 0;
		double nRSum = 0;
		double dbMaxWrinkle = 20;
		
		// A positive background from calcWrinkle replaces this line's own average. The nAvgTot
		// computed above is used only when nMinAvg is 0 or less.
		if(nMinAvg > 0) nAvgTot = nMinAvg;
		
		for(x=0;x<nWidth;x++){
			int nGap =  nPixel[x] - nAvgTot;
			nGapAvg += (nGap * nGap); // 표준편차용 제곱합
			// A pixel at least 10 darker than the background extends the current run and is
			// painted 255 in the result image.
			if( nGap >= 10){
				if(!bVert)
					resultImage[nSTargetLine+x+nTotGrid*width] = (short) 255;
				else
					resultImage[(nSTargetLine+x)*width+nTotGrid ] =(short)255;
			
				nKeep++;
			}else 
			{

				// Runs of 21 to 30 pixels are neither counted nor cause a skip.
				if( nKeep >= 2 && nKeep <= dbMaxWrinkle)
				{
					// 연속 길이가 2~20 이면 주름으로 카운팅
					nRSum+=nKeep;
					
					nCount ++;
				}else if( nKeep > 30)
				{
					// 너무 긴 연속 구간이 있으면 이 라인은 제외
					bSkip = true;
				}
				nKeep = 0;

			}
			if( nGap > nMax) nMax = nGap;
			if( nGap  >= 10)
				nTotGap+=nGap;

		}

	
		// The floor of 1 keeps mWFreq finite, so a line with no wrinkles still reports a count of
		// 1.
		if( nCount < 1) nCount = 1; 
		
		wrinkleR.mWcount = nCount;
		wrinkleR.mWwidth = nRSum;
		wrinkleR.mWFreq = 100.0 * nRSum/nCount;
		wrinkleR.mWaverage = nTotGap;
		wrinkleR.mWmax = nMax;
		wrinkleR.mbSkip = bSkip;
		double stddiv = 10.0*nGapAvg / nWidth;
		// An nAvgTot of 0 gives infinity or NaN here rather than an exception.
		wrinkleR.mStd = stddiv /nAvgTot ;

		// Example: 4 wrinkles totalling 24 pixels give 4*0.5 + 2.4 = 4.4.
		wrinkleR.mWResult = nCount * 0.5   + nRSum /10;
	}

	public Image StartWrinkle(Image pcolorimg, boolean bHairRemove, boolean bAllXY)
	{			
		mWrinkleRY=null;
		mWrinkleRX=null;
		mWrinkleRY = new WrinkleResult();
		mWrinkleRX = new WrinkleResult();

		Image pRemoveHairImage = new Image();
		Image pWrinkleImage = new Image();
		//1. 이미지 그레이(Gray) 변환
		pRemoveHairImage.CreateImage(pcolorimg.mWidth,pcolorimg.mHeight, true);
		if(bHairRemove) {
			RemoveHair(pcolorimg, pRemoveHairImage);
			} 
		else{
		 	mimgpro.RGBToGray(pcolorimg, pRemoveHairImage);
		}
			
			
			pWrinkleImage.CreateImage(pcolorimg.mWidth,pcolorimg.mHeight, true);
			
			calcWrinkle(pRemoveHairImage, pWrinkleImage, true);
			// Without bAllXY, mWrinkleRX is the fresh object created at the start of the call, so
			// the X strings come from fields calcWrinkle never set.
			if(bAllXY)
				calcWrinkle(pRemoveHairImage, pWrinkleImage, false);
			
			m_strWtY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWaverage));
			m_strWwY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth));
			m_strWcY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWcount));
			
			m_strWtX = GetSimpleDouble(String.valueOf(mWrinkleRX.mWaverage));
			m_strWstdY = GetSimpleDouble(String.valueOf(mWrinkleRY.mStd));
			m_strWstdX = GetSimpleDouble(String.valueOf(mWrinkleRX.mStd));
	
			// 640x480 의 중앙 520x390 영역을 잘라서 반환
			Rect rtCrop,rtOrg;
			// The crop is fixed to 640x480 whatever the input size. The offsets are 320-260 = 60
			// and 240-195 = 45, giving (60,45,580,435).
			rtCrop = new Rect(0,0,520,390);
			
			rtOrg = new Rect(0, 0, 640, 480);

			int ox = rtOrg.centerX() - rtCrop.centerX();
			int oy = rtOrg.centerY() - rtCrop.centerY();
			
			rtCrop.set(rtCrop.left+ox, rtCrop.top+oy, rtCrop.right+ox, rtCrop.bottom+oy);
			
			return pcolorimg.GetCropImage(rtCrop);
	}

	public Image StartWrinkleInnisfree(Image pcolorimg, boolean bHairRemove, boolean bAllXY, boolean bRemovePore)
	{			
		mWrinkleRY=null;
		mWrinkleRX=null;
		mWrinkleRY = new WrinkleResult();
		mWrinkleRX = new WrinkleResult();

		Image pRemoveHairImage = new Image();
		Image pWrinkleImage = new Image();
		
		// 640x480 의 중앙 520x390 영역을 잘라서 분석
		Rect rtCrop,rtOrg;
		rtCrop = new Rect(0,0,520,390);
		
		rtOrg = new Rect(0, 0, 640, 480);

			int ox = rtOrg.centerX() - rtCrop.centerX();
			int oy = rtOrg.centerY() - rtCrop.centerY();
			
			rtCrop.set(rtCrop.left+ox, rtCrop.top+oy, rtCrop.right+ox, rtCrop.bottom+oy);
			
			 // Analysis runs on the 520x390 crop, so the margins in GetWrinkle2 become 81 and 40.
			 Image pCropimages = pcolorimg.GetCropImage(rtCrop);
			 
		 pRemoveHairImage.CreateImage(pCropimages.mWidth,pCropimages.mHeight, true);

		
			if(bHairRemove) {
				RemoveHair(pCropimages, pRemoveHairImage);
				} 
			else{
			 	mimgpro.RGBToGray(pCropimages, pRemoveHairImage);
			 	if(bRemovePore)
			 			mimgpro.ReplaceImagePixel(pRemoveHairImage, pRemoveHairImage, (short) 0,(short) 255);
			}
			
			
			pWrinkleImage.CreateImage(pCropimages.mWidth,pCropimages.mHeight, true);
			calcWrinkle(pRemoveHairImage, pWrinkleImage, true);
			if(bAllXY)
				calcWrinkle(pRemoveHairImage, pWrinkleImage, false);
			
			m_strWtY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWaverage));
			m_strWwY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth));
			m_strWcY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWcount));
			
			m_strWtX = GetSimpleDouble(String.valueOf(mWrinkleRX.mWaverage));
			m_strWstdY = GetSimpleDouble(String.valueOf(mWrinkleRY.mStd));
			m_strWstdX = GetSimpleDouble(String.valueOf(mWrinkleRX.mStd));
			
			// m_strWwXYSum is set only by this method.
			m_strWwXYSum = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth + mWrinkleRX.mWwidth));
			
		return pCropimages;
	}

    /*
     * Holds the wrinkle results written by StartWrinkleFineNDeeper.
     */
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
		
        switch(mnOEMMode)
		{			
			case SKINVIEW:
			case SMARTA:
			case KERASKIN:
				// nThreshold - noffset equals the Otsu result plus 15.
				bleft = mimgpro.BlendColorImageWrinkle(pMedianFilter, image,(short)(nThreshold - noffset));
				eyeoffset = image.mWidth/3;
				break;
			case INNISFREE:
                // The crop is overwritten with the hair-removed gray before blending, so the
                // returned image shows that version.
                mimgpro.GrayToRGB(pRemoveHairImage, image);
				bleft = mimgpro.BlendColorImageWrinkleInnisfree(pMedianFilter, image,(short)(nThreshold - noffset));
				eyeoffset = image.mWidth/3;
				break;		
			case NIVEA:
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

    /*
     * Wrinkle analysis on a color image. StartWrinkle_APM writes m_SLevelWrinkle and m_SLevelWPowder.
     */
	/**** 功能：皱纹分析 **** 分析项目 ：WrinkleAnalysis *****/
	public Image StartWrinkle_APM(Image pcolorimg, Image presultimg) {

		int nWidth = pcolorimg.mWidth;
		int nHeight = pcolorimg.mHeight;
		m_Intensity = new int[nWidth * nHeight];
		Image grayImage = new Image();
		grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);

		mimgpro.RGBToGray(pcolorimg, grayImage);

		int num, sum;
		int i, j, m, n, nv;

		// presultimg receives the color image, and detected line pixels are painted straight into
		// its mpRGB through pTempRGB. The method returns a different image built by doSkin3D.
		presultimg.CopyFrom(pcolorimg);
		int index;
		boolean[] bImage = new boolean[nWidth * nHeight];
		int[] iImage = new int[nWidth * nHeight];
		int[] iImage2 = new int[nWidth * nHeight];
		int[] iImage3 = new int[nWidth * nHeight];
		boolean[] bImageR = new boolean[nWidth * nHeight];
		int r, g;

		int[] pTempRGB = presultimg.mpRGB;
		short[] pPixels = grayImage.mpGray;

		// 按照阈值找出高光
		final int lightThreshold = 150;
		for (index = 0; index < pcolorimg.mArea; index++) {
			r = (pTempRGB[index] >> 16) & 0xFF;
			g = (pTempRGB[index] >> 8) & 0xFF;
			// A highlight is a gray value above 150 whose red and green differ by less than 50.
			if ((pPixels[index] > lightThreshold) && (Math.abs(r - g) < 50))
				bImage[index] = true;
			else
				bImage[index] = false;
		}

		// 局部阈值检测
		for (j = 5; j < nHeight; j += 10) {
			for (i = 5; i < nWidth; i += 10) {
				num = 0;
				sum = 0;
				for (m = -5; m <= 5; m++)
					for (n = -5; n <= 5; n++) {
						if ((i + m < nWidth) && (j + n < nHeight)) {
							sum += pPixels[(i + m) + (j + n) * nWidth];
							num++;
						}
					}
				for (m = -5; m <= 5; m++)
					for (n = -5; n <= 5; n++) {
						index = (i + m) + (j + n) * nWidth;
						if ((i + m < nWidth) && (j + n < nHeight)) {
							// Pixels more than 20 away from their window mean are marked in bImage
							// like highlights. The Sobel step skips them, and a pixel is only
							// tested as a line if a neighbour is marked.
							if (Math.abs(sum / num - pPixels[index]) > 20) {
								bImage[index] = true;
							}
						}
					}
			}
		}

		// clamp the gray values to the range 80..155
		final int LightThresold = 100;
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				// For example, gray 200 becomes 155 and gray 30 becomes 80.
				nv = pPixels[index] + LightThresold;
				if (nv > 255) {
					nv = 255;
				}
				nv -= LightThresold;
				nv -= 80;
				if (nv < 0) {
					nv = 0;
				}
				nv += 80;
				iImage2[index] = (short) nv;
			}
		}

		// morphology to eliminate the very small edges
		// corrosion
		int minV, maxV;

		// Erosion then dilation removes small bright specks, and the second dilation then erosion
		// fills small dark gaps. Each pass reads the buffer the previous pass wrote, so the order
		// of passes matters.
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				minV = 255;
				for (m = -1; m <= 1; m++)
					for (n = -1; n <= 1; n++) {
						if ((i + m >= 0) && (i + m < nWidth) && (j + n >= 0) && (j + n < nHeight)) {
							nv = iImage2[(i + m) + (j + n) * nWidth];
							if (nv < minV) {
								minV = nv;
							}
						}
					}
				iImage[j * nWidth + i] = minV;
			}
		}

		// expansion
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				maxV = 0;
				for (m = -1; m <= 1; m++)
					for (n = -1; n <= 1; n++) {
						if ((i + m >= 0) && (i + m < nWidth) && (j + n >= 0) && (j + n < nHeight)) {
							nv = iImage[(i + m) + (j + n) * nWidth];
							if (nv > maxV) {
								maxV = nv;
							}
						}
					}
				iImage2[j * nWidth + i] = maxV;
			}
		}

		// expansion second time
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				maxV = 0;
				for (m = -1; m <= 1; m++)
					for (n = -1; n <= 1; n++) {
						if ((i + m >= 0) && (i + m < nWidth) && (j + n >= 0) && (j + n < nHeight)) {
							nv = iImage2[(i + m) + (j + n) * nWidth];
							if (nv > maxV) {
								maxV = nv;
							}
						}
					}
				iImage[j * nWidth + i] = maxV;
			}
		}

		// corrosion second time
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				minV = 255;
				for (m = -1; m <= 1; m++)
					for (n = -1; n <= 1; n++) {
						if ((i + m >= 0) && (i + m < nWidth) && (j + n >= 0) && (j + n < nHeight)) {
							nv = iImage[(i + m) + (j + n) * nWidth];
							if (nv < minV) {
								minV = nv;
							}
						}
					}
				iImage2[j * nWidth + i] = minV;
			}
		}

		int[] pMask = {
				2, 7, 12, 7, 2,
				7, 31, 52, 31, 7,
				12, 52, 127, 52, 12,
				7, 31, 52, 31, 7,
				2, 7, 12, 7, 2
		};

		// blur to eliminate noises

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				sum = 0;
				num = 0;
				for (m = -2; m <= 2; m++)
					for (n = -2; n <= 2; n++) {
						if ((i + m >= 0) && (j + n >= 0) && (i + m < nWidth) && (j + n < nHeight)) {
							index = (i + m) + (j + n) * nWidth;
							nv = iImage2[index];
							sum += pMask[m + 2 + (n + 2) * 5] * nv;
							num += pMask[m + 2 + (n + 2) * 5];
						}
					}
				// Dividing by the weight actually summed, 571 in the interior, keeps edge pixels
				// from being darkened.
				iImage[j * nWidth + i] = sum / num;
			}
		}

		// get lines by sobel algorithm
		int[] SobelX = {
				-1, 0, 1,
				-2, 0, 2,
				-1, 0, 1 };

		int[] SobelY = {
				-1, -2, -1,
				0, 0, 0,
				1, 2, 1 };

		int sobelx, sobely;
		boolean bNoTest;
		boolean bCheckLight;

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				sobely = sobelx = 0;
				bNoTest = true;
				bCheckLight = false;
				for (m = -1; m <= 1; m++)
					for (n = -1; n <= 1; n++) {
						if ((i + m >= 0) && (j + n >= 0) && (i + m < nWidth) && (j + n < nHeight)) {
							index = (i + m) + (j + n) * nWidth;
							sobelx += iImage[index] * SobelX[m + 1 + (n + 1) * 3];
							sobely += iImage[index] * SobelY[m + 1 + (n + 1) * 3];
							if (bImage[index]) {
								bNoTest = false;
							}
							if (iImage[index] > 130) {
								bCheckLight = true;
							}
						}
					}

				int nResult = (int) Math.sqrt(sobelx * sobelx + sobely * sobely);
				if (nResult > 255)
					nResult = 255;
				index = i + j * nWidth;
				iImage3[index] = nResult;
				// From here iImage2 is a line flag: 1 for a line pixel, otherwise 0.
				iImage2[index] = 0;
				if (bImage[index])
					continue;
				if (bCheckLight && iImage[index] > 130)
					continue;
				if (bNoTest)
					nResult = 0;
				// A line pixel has a gradient above 15, is not marked in bImage, is not brighter
				// than 130, and has a bImage pixel in its 3x3 neighbourhood. Skipped pixels keep
				// bImageR false from allocation.
				if (nResult > 15) {
					pTempRGB[index] = 0xF0 << 24 | (80 << 16) | (80 << 8) | 80;
					iImage2[index] = 1;
					bImageR[index] = true;
				}
				else
					bImageR[index] = false;
			}
		}

		int LThresold;
		bNoTest = true;
		// Tries thresholds 85, 90, up to 110, and stops at the first one that finds a flat
		// (gradient below 20), dark pixel. If none does, bNoTest stays true and the region step
		// below is skipped.
		for (LThresold = 85; LThresold <= 110; LThresold += 5) {
			if (bNoTest == false)
				break;
			for (j = 0; j < nHeight; j++)
				for (i = 0; i < nWidth; i++) {
					index = i + j * nWidth;
					if (iImage3[index] < 20 && iImage[index] < LThresold) {
						iImage[index] = 255;
						bNoTest = false;
					}
					else
						iImage[index] = 0;
					iImage3[index] = iImage[index];
				}

			if (bNoTest == false) {
				for (j = 0; j < nHeight; j++)
					for (i = 0; i < nWidth; i++) {
						// Every background pixel clears its whole 5x5 neighbourhood, which shrinks
						// the dark areas.
						if (iImage3[j * nWidth + i] == 0) {
							for (m = -2; m <= 2; m++) // morphology
								for (n = -2; n <= 2; n++) {
									if ((i + m >= 0) && (j + n >= 0) && (i + m < nWidth) && (j + n < nHeight)) {
										iImage[(i + m) + (j + n) * nWidth] = 0;
									}
								}
						}
					}

				// get connect region
				boolean bEmpty = true;
				for (j = 0; j < nHeight; j++)
					for (i = 0; i < nWidth; i++) {
						index = i + j * nWidth;
						if (iImage[index] > 0)
							bEmpty = false;
						if (iImage[index] == 0)
							iImage[index] = -1;
						else
							iImage[index] = 0;
						bImage[index] = false;
					}

				// If shrinking removed everything, the unshrunk mask from iImage3 is used instead.
				if (bEmpty) {
					for (j = 0; j < nHeight; j++)
						for (i = 0; i < nWidth; i++) {
							index = i + j * nWidth;
							iImage[index] = iImage3[index];
							if (iImage[index] == 0)
								iImage[index] = -1;
							else
								iImage[index] = 0;
						}
				}
			}
		}

		// Only the first four offsets are read: left, up, right, down.
		int[] pressed = new int[8];
		pressed[0] = -1;
		pressed[1] = 0;
		pressed[2] = 1;
		pressed[3] = 0;
		pressed[4] = 1;
		pressed[5] = 1;
		pressed[6] = -1;
		pressed[7] = -1;
		int[] pressed2 = new int[8];
		pressed2[0] = 0;
		pressed2[1] = -1;
		pressed2[2] = 0;
		pressed2[3] = 1;
		pressed2[4] = 1;
		pressed2[5] = -1;
		pressed2[6] = -1;
		pressed2[7] = 1;

		// The queue is circular, so front and rear wrap to 0 at QueueLength. The fill ends when
		// rear catches up with front.
		int rear, front, QueueLength = 100000;
		int[] QueueX = new int[QueueLength];
		int[] QueueY = new int[QueueLength];
		int minx, maxx, miny, maxy;

		int nTestIndex = 1, cx, cy, count;
		if (bNoTest == false)
			for (j = 0; j < nHeight; j++)
				for (i = 0; i < nWidth; i++) {
					index = i + j * nWidth;
					if (iImage[index] == 0) {
						minx = maxx = i;
						miny = maxy = j;

						front = 0;
						rear = 0;
						count = 1;
						// 将原点放入队列中
						iImage[index] = nTestIndex;
						QueueX[front] = i;
						QueueY[front] = j;
						front++;
						if (front == QueueLength)
							front = 0;
						bNoTest = true;
						while (bNoTest) {
							cx = QueueX[rear];
							cy = QueueY[rear];
							rear++;
							if (rear == QueueLength)
								rear = 0;

							for (n = 0; n < 4; n++) {
								if ((cx + pressed[n] >= 0) && (cx + pressed[n] < nWidth)
										&& (cy + pressed2[n] >= 0) && (cy + pressed2[n] < nHeight)) {
									index = (cx + pressed[n]) + (cy + pressed2[n]) * nWidth;
									if (iImage[index] == 0) {
										count++;
										if (cx + pressed[n] < minx)
											minx = cx + pressed[n];
										if (cx + pressed[n] > maxx)
											maxx = cx + pressed[n];
										if (cy + pressed2[n] < miny)
											miny = cy + pressed2[n];
										if (cy + pressed2[n] > maxy)
											maxy = cy + pressed2[n];
										iImage[index] = nTestIndex;
										QueueX[front] = cx + pressed[n];
										QueueY[front] = cy + pressed2[n];
										front++;
										if (front == QueueLength)
											front = 0;
									}
								}
							}
							if (rear == front)
								bNoTest = false;
						}
						nTestIndex++;
						front = rear = 0;
						// Each dark region's box grows by 3 horizontally and 103 vertically. For
						// example, x 40..60 and y 200..210 become x 37..63 and y 97..313. Lines
						// inside these boxes are excluded.
						if (count > 1) {
							minx -= 3;
							miny -= 103;
							maxx += 3;
							maxy += 103;
							if (minx < 0)
								minx = 0;
							if (maxx >= nWidth)
								maxx = nWidth - 1;
							if (miny < 0)
								miny = 0;
							if (maxy >= nHeight)
								maxy = nHeight - 1;
							for (cx = minx; cx <= maxx; cx++)
								for (cy = miny; cy <= maxy; cy++) {
									bImage[cx + cy * nWidth] = true;
								}

						}
					}
				}

		// Excluded and border pixels get iImage2 = -1, and their line pixels are repainted gray
		// 128. nCount counts the remaining pixels. Afterwards iImage is 0 only for the remaining
		// line pixels, ready for labelling.
		int nCount = 0;
		for (j = 0; j < nHeight; j++)
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				if (bImage[index])
				{
					iImage[index] = 255;
					if (iImage2[index] == 1)
						pTempRGB[index] = (0xF0 << 24) | (128 << 16) | (128 << 8) | 128;
					iImage2[index] = -1;
				}
				else // eliminate boards
				{
					if (i == 0 || i == (nWidth - 1) || j == 0 || j == (nHeight - 1)) {
						iImage[index] = 0;
						if (iImage2[index] == 1)
							pTempRGB[index] = (0xF0 << 24) | (128 << 16) | (128 << 8) | 128;
						iImage2[index] = -1;
					}
					else
						iImage[index] = 0;
				}

				iImage[index] = -1;
				if (iImage2[index] >= 0) {
					nCount++;
					if (iImage2[index] > 0)
						iImage[index] = 0;
				}
			}

		// sum of region size times region extent over all line regions
		int nLineWeight = 0;
		nTestIndex = 1;
		front = rear = 0;
		for (j = 0; j < nHeight; j++)
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				if (iImage[index] == 0) {
					minx = maxx = i;
					miny = maxy = j;

					front = 0;
					rear = 0;
					count = 1;
					// 将原点放入队列中
					iImage[index] = nTestIndex;
					QueueX[front] = i;
					QueueY[front] = j;
					front++;
					if (front == QueueLength)
						front = 0;
					bNoTest = true;
					while (bNoTest) {
						cx = QueueX[rear];
						cy = QueueY[rear];
						rear++;
						if (rear == QueueLength)
							rear = 0;

						for (n = 0; n < 4; n++) {
							if ((cx + pressed[n] >= 0) && (cx + pressed[n] < nWidth)
									&& (cy + pressed2[n] >= 0) && (cy + pressed2[n] < nHeight)) {
								index = (cx + pressed[n]) + (cy + pressed2[n]) * nWidth;
								if (iImage[index] == 0) {
									count++;
									if (cx + pressed[n] < minx)
										minx = cx + pressed[n];
									if (cx + pressed[n] > maxx)
										maxx = cx + pressed[n];
									if (cy + pressed2[n] < miny)
										miny = cy + pressed2[n];
									if (cy + pressed2[n] > maxy)
										maxy = cy + pressed2[n];
									iImage[index] = nTestIndex;
									QueueX[front] = cx + pressed[n];
									QueueY[front] = cy + pressed2[n];
									front++;
									if (front == QueueLength)
										front = 0;
								}
							}
						}
						if (rear == front)
							bNoTest = false;
					}
					nTestIndex++;
					front = rear = 0;

					// The extent is the larger span. For example, 30 pixels spanning 25 by 4 add
					// 750.
					if (Math.abs(maxx - minx) > Math.abs(maxy - miny))
						nv = Math.abs(maxx - minx);
					else
						nv = Math.abs(maxy - miny);

					nLineWeight = nLineWeight + count * nv;
				}
			}

		double qualityLevel;
		if (nCount == 0)
			qualityLevel = 0.0001;
		else
			qualityLevel = 10 * Math.log10((double) (nLineWeight) / (double) (nCount)) + 10;

		m_strWPowder = GetSimpleDouble(String.valueOf(qualityLevel));
		m_SLevelWPowder.SetCurrentValue(qualityLevel);

		m_SLevelWrinkle.SetCurrentValue(qualityLevel);

		// 3D图像
		Image p3DImage = doSkin3D(pcolorimg, 7, 50, 50, false);

		// Line pixels found by the Sobel step are darkened by 10 in the returned image's gray
		// channel.
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				if (bImageR[index]) {
					p3DImage.mpGray[index] -= 10;
				}
			}
		}
		return p3DImage;
	}

    /*
     * Wrinkle analysis: downsizes the colour image, builds grey and saturation maps,
     * finds the dominant line orientations, marks the wrinkles on a copy of the image
     * and scores the wrinkle index.
     */
    private Image StartWrinkle_Thickness_New( Image pcolorimg, boolean b3D, Image p3DImage )
    {
        int hthreshold = 40;
        int lthreshold = 20;

        int i, j, index, index2;
        int factor = 2;
        int thres_g;
        // The result grid below assumes the half-size image is exactly twice this size, which
        // holds when the source width and height are multiples of 4.
        int nWidth = pcolorimg.mWidth/factor;
        int nHeight = pcolorimg.mHeight/factor;

        Image presizeColorimg2 = new Image(nWidth, nHeight, false);
        reSize_ColorLinear(pcolorimg, presizeColorimg2, nWidth, nHeight);

        nWidth = pcolorimg.mWidth/(factor*factor);
        nHeight = pcolorimg.mHeight/(factor*factor);
        Image presizeColorimg = new Image(nWidth, nHeight, false);
        reSize_ColorLinear(presizeColorimg2, presizeColorimg, nWidth, nHeight);

        Image WrinkleImage = new Image();
        WrinkleImage.CopyFrom(presizeColorimg2);

        int[] gryImage = new int[nWidth*nHeight];
        int[] soImage  = new int[nWidth*nHeight];

        int[] pTempRGB;
        pTempRGB  = presizeColorimg.mpRGB;

        int nred, ngreen, nblue, nintensity, nintensity2;
        for( j = 0 ; j < nHeight ; j++ )
        {
            for( i = 0 ; i < nWidth ; i++ )
            {
                index = i + j * nWidth;
                nred = (pTempRGB[index] >> 16) & 0xFF;
                ngreen = (pTempRGB[index] >> 8) & 0xFF;
                nblue = (pTempRGB[index]) & 0xFF;

                // The add-clamp-subtract steps limit grey to 20..215; for example 230 becomes 215
                // and 5 becomes 20.
                nintensity = (int)(0.299 * nred + 0.587 * ngreen + 0.114  * nblue );
                nintensity += hthreshold;
                if( nintensity > 255 )
                {
                    nintensity = 255;
                }
                nintensity -= hthreshold;
                nintensity -= lthreshold;
                if( nintensity < 0 )
                {
                    nintensity = 0;
                }
                nintensity += lthreshold;

                gryImage[index] = nintensity;

                double dbred, dbgreen, dbblue, dbs;
                double vmax, vmin;

                dbred = (double) nred / 255;
                dbgreen = (double) ngreen / 255;
                dbblue = (double) nblue / 255;

                if( dbred > dbblue )
                {
                    if( dbred > dbgreen )
                        vmax = dbred;
                    else vmax = dbgreen;
                }
                else
                {
                    if( dbblue > dbgreen )
                        vmax = dbblue;
                    else vmax = dbgreen;
                }
                if( dbred < dbblue )
                {
                    if( dbred < dbgreen )
                        vmin = dbred;
                    else vmin = dbgreen;
                }
                else
                {
                    if( dbblue < dbgreen )
                        vmin = dbblue;
                    else vmin = dbgreen;
                }

                // This is HSL saturation. For pure black or pure white it is 0/0 (NaN), which the
                // int cast turns into 0.
                if( (vmax+vmin)/2 < 0.5 )
                    dbs = (vmax-vmin) / (vmax + vmin);
                else
                    dbs = (vmax-vmin) / (2.0 - (vmax + vmin));
                nintensity = (int)(255*dbs);

                soImage[index] = nintensity;
            }
        }

        // 1st, Noise Remove
        removeNoise(gryImage, 2, true, 3, 180, nWidth, nHeight);
        removeNoise(gryImage, 1, false, 3, 160, nWidth, nHeight);
        removeNoise(gryImage, 2, false, 3, 130, nWidth, nHeight);

		int[] gImage  = new int[nWidth*nHeight];
        int[] sImage  = new int[nWidth*nHeight];        
		int[] goImage  = new int[nWidth*nHeight];
        int[] bImage  = new int[nWidth*nHeight];

		System.arraycopy(gryImage, 0, gImage, 0, gryImage.length);
		// goImage keeps the denoised grey map for the second pass, because gImage is read
		// afterwards as the makePyrWrinkle response.
		System.arraycopy(gryImage, 0, goImage, 0, gryImage.length);
        makePyrWrinkle(gImage,bImage,3,nWidth,nHeight);

		System.arraycopy(soImage, 0, sImage, 0, soImage.length);
		makeWrinkle(sImage, 2, nWidth, nHeight,false);

        // Wrinkle Candidate
        thres_g = 50;
        int thres_s;
        thres_s = 100;

        int[] wcImage  = new int[nWidth*nHeight];        

		for( j = 0 ; j < nHeight ; j++ ) {
			for( i = 0 ; i < nWidth ; i++ ) {
				index = i + j * nWidth;
			
				nintensity = gImage[index];
				nintensity2 = sImage[index];
								
				// A candidate has a strong grey response and low saturation.
				if( nintensity >= thres_g && nintensity2 < thres_s )
				{
					wcImage[index] = 255;
				}	
				else
				{
					wcImage[index] = 0;
				}
						
			}
		}
		
        int[] geImage  = new int[nWidth*nHeight];        
		System.arraycopy(wcImage, 0, geImage, 0, wcImage.length);        
		makeSkeletonImage(geImage,nWidth,nHeight);
		makeLineOrientationImage(geImage,nWidth,nHeight);
		int i_tmp, i_tmp2, sum;
		int[] histo_angle = new int[6];
		int n_angle, n_angle2;
		for( i = 0 ; i < 6 ; i++ )
		{
				histo_angle[i] = 0;
		}

		for( j = 0 ; j < nHeight ; j++ ) {
			for( i = 0 ; i < nWidth ; i++ ) {
				index = i + j * nWidth;
			
				nintensity = geImage[index];
				if( nintensity != 255 ) {
					// Bins are 60 degrees wide and overlap by 30, so each angle counts in two
					// bins. Bin 5 wraps: values below 30 are shifted by 180 to land in 150..209.
					// The value 255 is skipped.
					for( i_tmp=0;i_tmp<6;i_tmp++ )
					{
						if( i_tmp == 5 && nintensity < 30 )
							nintensity = nintensity + 180;
							
						if( nintensity >= i_tmp*30 && nintensity < (i_tmp+2)*30 )
							histo_angle[i_tmp]++;
					}
				}				
			}
		}

		boolean isTrue = false;
		sum = 0;
		int max, max2; 
		max = max2 = 0;
		n_angle = n_angle2 = 0;
		int avg = 0;

		for( i = 0 ; i < 6 ; i++ )
		{
			sum += histo_angle[i];
			// Keeps the two fullest bins. On a tie the earlier bin wins, and all-empty bins leave
			// both at 0.
			if( histo_angle[i] > max )
			{
				max2 = max;
				max = histo_angle[i];
				n_angle2 = n_angle;
				n_angle = i;
			}
			else if( histo_angle[i] > max2 )
			{
				max2 = histo_angle[i];
				n_angle2 = i;
			}
		}
		avg = sum/6;
		
		if( ((double)(max+max2)/sum) >= 0.5 )
			isTrue = true;
		
		int count = 0;
		for( i = 0 ; i < 6 ; i++ )
		{
			if( histo_angle[i] > avg )
				count++;
		}
		if( count <= 2 )
			isTrue = true;

		// Every pixel was counted twice, so this needs about 500 oriented pixels. It also covers
		// sum 0, where the ratio above is NaN.
		if( sum < 1000 )
			isTrue = false;
		// bImage is reused from here as the mask of the two dominant orientations.
		Arrays.fill(bImage, 0);

		if( isTrue )
		{
			for( j = 0 ; j < nHeight ; j++ ) {
				for( i = 0 ; i < nWidth ; i++ ) {
					index = i + j * nWidth;					
					nintensity = geImage[index];

					i_tmp = n_angle;
					if( i_tmp == 5 && nintensity < 30 )
						nintensity = nintensity + 180;
							
					// 255 never falls in a bin, because the highest bin ends at 210.
					if( nintensity >= i_tmp*30 && nintensity < (i_tmp+2)*30 )
						bImage[index] = 255;
					i_tmp2 = n_angle2;
					if( i_tmp2 == 5 && nintensity < 30 )
						nintensity = nintensity + 180;
							
					if( nintensity >= i_tmp2*30 && nintensity < (i_tmp2+2)*30 )
						bImage[index] = 255;

					if( bImage[index] == 255 )
					{
						// Neighbours marked ahead in scan order are themselves grown when reached,
						// so marks spread right and down along strong grey.
						for( int k_x = -1; k_x <= 1; k_x++ )
						{
							for( int k_y = -1; k_y <= 1; k_y++ )
							{
								if( i + k_x >= 0 && i + k_x < nWidth && j + k_y >= 0 && j + k_y < nHeight )
								{
									index2 = (i + k_x) + (j + k_y)*nWidth;
									if( gImage[index2] >= thres_g )
										bImage[index2] = 255;
								}
							}
						}
					}
				}
			}
		}
		
		// WrinkleResult Image
        int[] pResultRGB;		

        int[] wIndexImage  = new int[nWidth*nHeight];        
		Arrays.fill(wIndexImage, 0);
        int index3;
        pResultRGB = WrinkleImage.mpRGB;

		for( j = 0 ; j < nHeight*2 ; j++ ) {
			for( i = 0 ; i < nWidth*2 ; i++ ) {
				// Each quarter-size pixel is painted as a 2x2 block of the half-size image.
				index = i/2 + j/2 * nWidth;
                index3 = i + j * nWidth*2;
			

				if( bImage[index] == 255 && wcImage[index] != 0 )
				{
					pResultRGB[index3] = Image.GetRGBValue(255,80,27);//orange
					wIndexImage[index] = 1; //orange
				}

			}
		}

        // Make Wrinkle Image - Second
		factor = 2;
		// The second pass runs at one-eighth of the source size with a stricter grey threshold.
		thres_g = 60;
		int width = nWidth/factor;
		int height = nHeight/factor;
	
        int[] gImage2  = new int[width*height];
        int[] bImage2  = new int[width*height];
        int tempImage[] = new int[width*height];

		reSize_Linear(goImage,tempImage,width,height);
		doGaussian(tempImage,gImage2,width,height);
		makePyrWrinkle(gImage2,bImage2,3,width,height);

		sizeFilter(bImage2,gImage2,120,width,height);
		Arrays.fill(bImage2, 0);

		for( j = 0 ; j < nHeight ; j++ ) {
			for( i = 0 ; i < nWidth ; i++ ) {
				index = i + j * nWidth;
				index2 = i/factor + j/factor * width;
				
				nintensity = gImage2[index2];

				// One coarse pixel covers 2x2 quarter-size pixels, and any one candidate among
				// them marks it.
				if( nintensity >= thres_g && wcImage[index] == 255 )
					bImage2[index2] = 255;
			}
		}

		System.arraycopy(bImage2, 0, gImage2, 0, bImage2.length);
		sizeFilter(bImage2,gImage2,15,width,height);

		int nWCount = 0;
        short[] p3DGray = null;
        if( b3D )
        {
            p3DGray = p3DImage.mpGray;
        }        
		
		for( j = 0 ; j < nHeight*2 ; j++ ) {
			for( i = 0 ; i < nWidth*2 ; i++ ) {
				index = i/2 + j/2 * nWidth;
				index2 = i/2/factor + j/2/factor * width;
                index3 = i + j * nWidth*2;
		
				if( gImage2[index2] != 0 )
				{
					pResultRGB[index3] = Image.GetRGBValue(150,30,10);//dark red

					// Dark red overwrites orange, and its weight of 4 replaces the weight of 1.
					wIndexImage[index] = 4;//dark red
				}
				if( wIndexImage[index] != 0 ) 
				{
				    nWCount += wIndexImage[index];
                    // This runs four times per quarter-size pixel, so each marked entry drops by
                    // 40. The short value wraps if it goes below its range.
                    if( b3D ) p3DGray[index] -= 10;
				}
            }
        }
        
        
        // Each quarter pixel is summed four times. For example, on a 100x100 grid, 50 orange
        // pixels give 200/10000*100 = 2.0.
        double dbWrinkleIndex = ((double)nWCount/(nWidth*nHeight))*100.0;
        m_SLevelWrinkle.SetCurrentValue(dbWrinkleIndex);
        
        return WrinkleImage;
	}

	/**
	 * Pixel coordinates of one label; size first counts pixels, then serves as the fill position.
	 *
	 * size first counts a label's pixels, then is reset and reused as the fill position in pointX
	 * and pointY.
	 */
	class CLabelInfo
	{
		int size;
		int[] pointX;
		int[] pointY;
		
		CLabelInfo()
		{
			size = 0;
			pointX = null;
			pointY = null;
		}
	}

    /**
     * Marks wrinkle candidates on a half-size copy of pcolorimg, returns that copy and stores the
     * wrinkle index in m_SLevelWrinkle.
     */
    private Image StartWrinkle_New_Half(Image pcolorimg, boolean b3D, Image p3DImage)
	{	
		// Color Image Copy
		int nWidth = pcolorimg.mWidth/2;
		int nHeight = pcolorimg.mHeight/2;
		
		Image presizeColorimg = new Image(nWidth, nHeight, false);
		reSize_ColorLinear(pcolorimg, presizeColorimg, nWidth, nHeight);
                		
		Image WrinkleImage = new Image(); 
		WrinkleImage.CopyFrom(presizeColorimg);		
		
		// Color Gray Image
		int         []gryImage = new int[nWidth*nHeight];
		int         []vsImage = new int[nWidth*nHeight];

		int []pTempRGB = presizeColorimg.mpRGB;
		int j = 0, i = 0, index = 0;
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;
				
				int red = (pTempRGB[index]>>16) & 0xff;
				int green = (pTempRGB[index]>>8) & 0xff;
				int blue = pTempRGB[index] & 0xff;
                
                // The weights sum to 1, so gray stays within 0..255.
                gryImage[index] = (int)(0.299*red + 0.587*green + 0.114*blue);
			}
		}
		// gryImage를 Smoothing
		removeBodyHair5(gryImage, 3, 5, 200, 5, 2, nWidth, nHeight, true);		

		// Intensity 높여서 Threshold        
		int hthreshold = m_nWrHTh;
		int lthreshold = m_nWrLTh;
		double dbs,vmin,vmax, dbred, dbgreen, dbblue;	
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;

                int red = (pTempRGB[index]>>16) & 0xff;
                int green = (pTempRGB[index]>>8) & 0xff;
                int blue = pTempRGB[index] & 0xff;
                
                dbred = (double)red/255.0;
                dbgreen = (double)green/255.0;
                dbblue = (double)blue/255.0;
                
                vmax = (dbred > dbblue)?((dbred > dbgreen)?dbred:dbgreen):((dbblue > dbgreen)?dbblue:dbgreen);
                vmin = (dbred < dbblue)?((dbred < dbgreen)?dbred:dbgreen):((dbblue < dbgreen)?dbblue:dbgreen);
                
                // HSL 채도
                dbs = (((vmax+vmin)/2.0)<0.5) ? (vmax-vmin)/(vmax+vmin) : (vmax-vmin)/(2.0-(vmax+vmin));
                
                // For pure black or pure white, vmax equals vmin and the divisor is 0, so dbs is
                // 0/0 = NaN. The int cast turns NaN into 0.
                int intensity = (int)(255*dbs);

				intensity = intensity + (100);
				if(intensity>255) intensity = 255;
				// Net effect caps saturation at 155. Example: 255 becomes 355, is clamped to 255
				// and ends as 155.
				intensity = intensity - (100);
                
				vsImage[index] = intensity; 

				intensity = gryImage[index] + hthreshold;
				if(intensity>255) intensity = 255;
				intensity = intensity - hthreshold - lthreshold;
				if(intensity<0) intensity = 0;
				// Net effect clamps gray to [lthreshold, 255-hthreshold], which is [20, 215] with
				// the defaults. Example: 5 becomes 20 and 230 becomes 215.
				intensity = intensity + lthreshold;

				gryImage[index] = intensity;
			}
		}
		
		// gryImage의 검출된 부분에 gray values
        removeNoise(gryImage, 3, true, 3, 180, nWidth, nHeight);
        removeNoise(gryImage, 2, false, 3, 160, nWidth, nHeight);
		
		makeLocalNormImage(gryImage, nWidth, nHeight);
		
        int             []rgImage = new int[nWidth*nHeight];	
        int             []wcImage = new int[nWidth*nHeight];	
        
		System.arraycopy(gryImage, 0, rgImage, 0, gryImage.length);        
		makeWrinkleImage3(rgImage, 5, nWidth, nHeight, false);

		removeBodyHair5(vsImage, 4, 4, 140, 10, 5, nWidth, nHeight, false);
		
		// gryimage threshold 값
		int thres = m_nWrTh;
		int thres_v = 20;

		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;

				int intensity = rgImage[index];
				int intensity2 = vsImage[index];

				// A pixel is kept only where capped saturation exceeds 20 and rgImage is at least
				// m_nWrTh.
				if(intensity2>thres_v)
				{
					if(intensity>=thres)
					{
						wcImage[index] = intensity;
					}
					else
					{
						wcImage[index] = 0;
					}
				}
				else
				{
					wcImage[index] = 0;
					rgImage[index] = 0;
				}
			}
		}
		// rgImage = Binary Image Extract

		int []is = new int[2];
		// histo_angle becomes int[6][nLabel], with one row per angle bin and one column per label.
		is[0] = 6;
        
		int []rtImage = new int[nWidth*nHeight];	
		System.arraycopy(wcImage, 0, rtImage, 0, wcImage.length);
		int nLabel = 0;
		int []nImage = new int[nWidth*nHeight];

		//세선화
		nLabel = postWrinkle5(rtImage, nImage, nWidth, nHeight);
		makeLineOrientationImage(rtImage, nWidth, nHeight);

		is[1] = nLabel;
		
		//Binary Image의 Label과 Orientation을계산
		int histo_angle[][] = (int[][])Array.newInstance(int.class, is);
		
		int maxIndex[] = new int[nLabel];
		int sumLabel[] = new int[nLabel];
		int labelAngle[] = new int[nLabel];
		int countLabel[] = new int[nLabel];
        
		int k = 0;
		for(k = 0;k<6;k++)
		{
			for(i = 0;i<nLabel;i++)
			{
				histo_angle[k][i] = 0;
			}
		}
		for(k = 1;k<nLabel;k++)
		{
			countLabel[k] = 0;			
		}
        
		// True means the pixel has not yet been reached by the label fill.
		boolean isndImage[] = new boolean[nWidth*nHeight];
		int ndImage[] = new int[nWidth*nHeight];
		
		final int ArraySize = nWidth*nHeight;
		int queueListX[] = new int[ArraySize];
		int queueListY[] = new int[ArraySize];
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;
				if(wcImage[index]!=0)
				{
					// Detected pixels start at 0, free to take a label; the rest start at -1,
					// which the fill never crosses. Skeleton pixels then get their label.
					ndImage[index] = 0;
				}
				else
				{
					ndImage[index] = -1;
				}
				int intensity = nImage[index];
				int intensity3 = rtImage[index];
				
				if(intensity>0)
				{
					for(k = 0;k<6;k++)
					{
						// The shift happens only on the last pass, so the earlier bins see the
						// unshifted angle.
						if(k==5 && intensity3<30)
						{
							intensity3 += 180;
						}
						
						// Bin k covers [30k, 30k+60), so the windows overlap by 30 and each
						// orientation counts in two bins. Bin 5 wraps: angles under 30 are shifted
						// by 180, so it covers 150..179 and 0..29. Example: 10 falls in bins 0 and
						// 5, and 45 in bins 0 and 1.
						if(intensity3>=(k*30) && intensity3<((k+2)*30) )
						{
							histo_angle[k][intensity]++;	//방향성 각 값을 히스토그램으로 작성
						}
					}

					countLabel[intensity]++;
					ndImage[index] = intensity;
				}
				isndImage[index] = true;
			}
		}
		
        
		//가장 많은 angle을 저장
		for(k = 1;k<nLabel;k++)
		{
			if(countLabel[k]!=0)
			{
				// Ties keep the lower bin, and labels with no pixels keep bin 0.
				int maxV = histo_angle[0][k];
				maxIndex[k] = 0;

				for(i = 1;i<6;i++)
				{
					if(maxV<histo_angle[i][k])
					{
						maxV = histo_angle[i][k];
						maxIndex[k] = i;
					}
				}
			}
		}
        
		// 8-neighbour offsets: the four axis neighbours first, then the diagonals.
		int dirX[] = new int[8];
		int dirY[] = new int[8];
		dirX[0] = -1;dirY[0] = 0;
		dirX[1] = 0;dirY[1] = -1;
		dirX[2] = 1;dirY[2] = 0;
		dirX[3] = 0;dirY[3] = 1;
		dirX[4] = 1;dirY[4] = 1;
		dirX[5] = 1;dirY[5] = -1;
		dirX[6] = -1;dirY[6] = -1;
		dirX[7] = -1;dirY[7] = 1;
        
		// 8방향 Queue 탐색으로 Label을 주변 검출 영역까지 확장
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;
                
				// Flood fill from each unvisited labelled pixel. It spreads the label into
				// detected pixels that have no label yet (ndImage 0). It also takes over adjacent
				// unvisited pixels of other labels, so touching labels merge into the one met
				// first in row-major order. Pixels at -1 stop the spread.
				if(ndImage[index]>0&&isndImage[index])
				{
					// Every pixel is marked visited before or when it is queued, so it enters the
					// queue at most once and the queue never outgrows nWidth*nHeight.
					isndImage[index] = false;
			
					int label = ndImage[index];
					int pointt = 0, pointb = 0;
					queueListX[pointb] = i;
					queueListY[pointb++] = j;
					boolean isTrue = true;
				
					while(isTrue)
					{
						int ptx = queueListX[pointt];
						int pty = queueListY[pointt++];
					
						for(k = 0;k<8;k++)
						{
							if(dirX[k]+ptx<0 || dirX[k]+ptx>=nWidth || dirY[k]+pty<0 || dirY[k]+pty>=nHeight )
								continue;
							
							// Reusing index is harmless because the outer loop recomputes it for
							// each pixel.
							index = (dirX[k]+ptx) + (dirY[k]+pty)*nWidth;
                            
							// Neighbouring skeleton pixels take the current label too, so the
							// second angle pass sees merged labels while maxIndex still comes from
							// the labels before merging.
							if(nImage[index]>0)
							{
								nImage[index] = label;
							}
							if(ndImage[index]==0)
							{
								ndImage[index] = label;
								queueListX[pointb] = dirX[k]+ptx;
								queueListY[pointb++] = dirY[k]+pty;
								isndImage[index] = false;
							}
							else if(ndImage[index]>0&&isndImage[index])
							{
								ndImage[index] = label;
								isndImage[index] = false;
								queueListX[pointb] = dirX[k]+ptx;
								queueListY[pointb++] = dirY[k]+pty;
							}
						}
                                    
						// The queue is empty once the read position catches up with the write
						// position.
						if(pointt==pointb) isTrue = false;

					}
				}
			}
		}
            
        CLabelInfo []wcLabel = new CLabelInfo[nLabel];
		for(int loop = 0;loop <nLabel;loop++)
		{
			wcLabel[loop] = new CLabelInfo();
		}
        
		for(k = 0;k<nLabel;k++)
		{
			countLabel[k] = 0;
			sumLabel[k] = 0;
		}
        
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;
		
				if(ndImage[index]>0)
				{
					// Counts pixels per final label. The count sizes the point arrays and is then
					// reset to serve as the fill position.
					wcLabel[ndImage[index]].size++;
				}

				int intensity = nImage[index];
				int intensity2 = rtImage[index];

				if(intensity>0)
				{
					// Only pixels inside the label's dominant window enter the mean. Wrapped
					// angles carry +180, so the mean can reach 180. Example: 170 and 10 in bin 5
					// become 170 and 190, with mean 180, folded to 0 below.
					if(maxIndex[intensity]==5 && intensity2<30)
					{
						intensity2 += 180;
					}
					if(intensity2>=(maxIndex[intensity]*30) && intensity2<((maxIndex[intensity]+2)*30))
					{
						sumLabel[intensity] += intensity2;
						countLabel[intensity]++;
					}
				}
			}
		}
        
		int ewidth[] = new int[nLabel];
		int eheight[] = new int[nLabel];
		int eminx[] = new int[nLabel];  
		int eminy[] = new int[nLabel];
		int emaxx[] = new int[nLabel];
		int emaxy[] = new int[nLabel];

		int ptX, ptY;
		for(k = 1;k<nLabel;k++)
		{
			if(wcLabel[k].size!=0)
			{
				wcLabel[k].pointX = new int[wcLabel[k].size];
				wcLabel[k].pointY = new int[wcLabel[k].size];
				
				// From here size is the write position; after the fill below it equals the pixel
				// count again.
				wcLabel[k].size = 0;

				// Bounds start inverted so the first pixel of the label sets all four.
				eminx[k] = nWidth;
				eminy[k] = nHeight;
				emaxx[k] = 0;
				emaxy[k] = 0;
			}
		}
		
		for(k = 1;k<nLabel;k++)
		{
			if(countLabel[k]!=0)
			{
				labelAngle[k] = sumLabel[k]/countLabel[k];

				if(maxIndex[k]==5 && labelAngle[k]>=180)
				{
					labelAngle[k] -=180;
				}

				// Brings the mean into [0, 180). Labels with no counted pixels keep angle 0.
				while(labelAngle[k]<0 || labelAngle[k]>=180)
				{
					if(labelAngle[k]<0)
					{
						labelAngle[k] += 180;			
					}
					else if(labelAngle[k]>=180)
					{
						labelAngle[k] -= 180;
					}
				}
			}
		}

		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;	
				int intensity = ndImage[index];
				if(intensity>0)
				{										
					ptX = i;
					ptY = j;
			
					wcLabel[intensity].pointX[wcLabel[intensity].size] = ptX;
					wcLabel[intensity].pointY[wcLabel[intensity].size++] = ptY;
					
					if(eminx[intensity]>ptX)
						eminx[intensity] = ptX;
					if(emaxx[intensity]<ptX)
					{										
						emaxx[intensity] = ptX;
					}
					if(eminy[intensity]>ptY)
					{										
						eminy[intensity] = ptY;
					}
					if(emaxy[intensity]<ptY)
					{										
						emaxy[intensity] = ptY;
					}
				}
			}
		}
        
		int pt1x, pt1y, pt2x, pt2y;
		int []iptX = new int[2];
		int []iptY = new int[2];
		int []ipttX = new int[2];
		int []ipttY = new int[2];
		int []iptbX = new int[2];
		int []iptbY = new int[2];
		int count = 0;
		boolean isTrue = false;
		// Radian <-> Degree 변환 계수
		double RtoD = 57.29579143313326;
		double DtoR = 0.01745328888888889;
		for(k = 1;k<nLabel;k++)
		{
			if(wcLabel[k].size==0) continue;
			
			int centerptX = (eminx[k] + emaxx[k])/2;
			int centerptY = (eminy[k] + emaxy[k])/2;
			
			// Between 45 and 135 degrees the axis is steep, so endpoints sit on the top and bottom
			// of the box and x is solved from the line through the box centre. Exactly 90 is
			// handled apart to avoid dividing by its tangent.
			if(labelAngle[k]>45 && labelAngle[k]<135)
			{
				pt1y = eminy[k];
				pt2y = emaxy[k];
			
				if(labelAngle[k]==90)
				{ 
					pt1x = centerptX;
					pt2x = centerptX;
				}
				else
				{
					double slope = Math.tan(labelAngle[k]*DtoR);
					pt1x = (int)((pt1y-centerptY)/slope)+centerptX;
					pt2x = (int)((pt2y-centerptY)/slope)+centerptX;
					if(pt1x<eminx[k]) pt1x = eminx[k];
					else if(pt1x>emaxx[k]) pt1x = emaxx[k];
					if(pt2x<eminx[k]) pt2x = eminx[k];
					else if(pt2x>emaxx[k]) pt2x = emaxx[k];
				}
			}
			else
			{
				double slope = Math.tan(labelAngle[k]*DtoR);
				pt1x = eminx[k];
				pt2x = emaxx[k];
				pt1y = (int)((pt1x-centerptX)*slope)+centerptY;
				pt2y = (int)((pt2x-centerptX)*slope)+centerptY;
				if(pt1y<eminy[k]) pt1y = eminy[k];
				else if(pt1y>emaxy[k]) pt1y = emaxy[k];
				if(pt2y<eminy[k]) pt2y = eminy[k];
				else if(pt2y>emaxy[k]) pt2y = emaxy[k];
			}

			// Points one tenth in from each end. Example: x from 0 to 100 gives 10 and 90.
			iptX[0] = (pt1x*9+pt2x)/10;
			iptY[0] = (pt1y*9+pt2y)/10;
			iptX[1] = (pt2x*9+pt1x)/10;
			iptY[1] = (pt2y*9+pt1y)/10;
			
			// 양 끝 근처 두 점에서 수직 방향으로 Label 경계를 찾아 중심점을 보정
			for(int p = 0;p<2;p++)
			{
				i = iptX[p];
				j = iptY[p];
			
				if(labelAngle[k]>45 && labelAngle[k]<135)
				{
					if(labelAngle[k]==90)
					{										
						ptY = j;					
						for(ptX = eminx[k];ptX<=emaxx[k];ptX++)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								ipttX[p] = ptX;
								ipttY[p] = ptY;						
								break;
							}
						}
						
						for(ptX = emaxx[k];ptX>=eminx[k];ptX--)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								iptbX[p] = ptX;
								iptbY[p] = ptY;						
								break;
							}
						}
					}
					else
					{
						double slope = Math.tan(labelAngle[k]*DtoR);
						double slopen = -1.0/slope;					
						for(ptX = eminx[k];ptX<=emaxx[k];ptX++)
						{
							ptY = (int)((ptX-i)*slopen)+j;
							if(ptY<eminy[k]) ptY = eminy[k];
							else if(ptY>emaxy[k]) ptY = emaxy[k];						
							isTrue = true;
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{								
								ipttX[p] = ptX;
								ipttY[p] = ptY;							
								isTrue = false;
								break;
							}
						}
						// When the perpendicular scan finds no pixel of the label, the point
						// itself is used for that side.
						if(isTrue)
						{						
							ipttX[p] = iptX[p];
							ipttY[p] = iptY[p];
						}
						for(ptX = emaxx[k];ptX>=eminx[k];ptX--)
						{
							ptY = (int)((ptX-i)*slopen)+j;
							if(ptY<eminy[k]) ptY = eminy[k];
							else if(ptY>emaxy[k]) ptY = emaxy[k];						
							isTrue = true;
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{								
								iptbX[p] = ptX;
								iptbY[p] = ptY;							
								isTrue = false;
								break;
							}
						}
						if(isTrue)
						{						
							iptbX[p] = iptX[p];
							iptbY[p] = iptY[p];
						}

					}
				}
				else
				{										
					double slope = Math.tan(labelAngle[k]*DtoR);
					if(labelAngle[k]==0)
					{
						ptX = i;					
						for(ptY = eminy[k];ptY<=emaxy[k];ptY++)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								ipttX[p] = ptX;
								ipttY[p] = ptY;						
								break;
							}
						}
					
						for(ptY = emaxy[k];ptY>=eminy[k];ptY--)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								iptbX[p] = ptX;
								iptbY[p] = ptY;						
								break;
							}
						}
					}
					else
					{										

						double slopen = -1.0/slope;
						
						isTrue = true;					
						for(ptY = eminy[k];ptY<=emaxy[k];ptY++)
						{					
							ptX = (int)((ptY-j)/slopen)+i;
							if(ptX<eminx[k]) ptX = eminx[k];
							else if(ptX>emaxx[k]) ptX = emaxx[k];
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								ipttX[p] = ptX;
								ipttY[p] = ptY;
								isTrue = false;
								break;
							}
						}
						if(isTrue)
						{
							ipttX[p] = iptX[p];
							ipttY[p] = iptY[p];
						}
					
						isTrue = true;
						for(ptY = emaxy[k];ptY>=eminy[k];ptY--)
						{
							ptX = (int)((ptY-j)/slopen)+i;
							if(ptX<eminx[k]) ptX = eminx[k];
							else if(ptX>emaxx[k]) ptX = emaxx[k];
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								iptbX[p] = ptX;
								iptbY[p] = ptY;						
								isTrue = false;
								break;
							}
						}
						if(isTrue)
						{
							iptbX[p] = iptX[p];
							iptbY[p] = iptY[p];
						}
					}
				}
			}
			
			// The midpoint of the two hits on each perpendicular lies on the label's centre line.
			// The angle is recomputed from these two points.
			iptX[0] = (ipttX[0] + iptbX[0])/2;
			iptY[0] = (ipttY[0] + iptbY[0])/2;

			iptX[1] = (ipttX[1] + iptbX[1])/2;
			iptY[1] = (ipttY[1] + iptbY[1])/2;

			if(iptX[0]==iptX[1])
			{
				labelAngle[k] = 90;
		    }
			else
			{
				// atan gives degrees in (-90, 90), truncated toward zero; negatives are moved into
				// [0, 180) below. Example: dy/dx = -1 gives -45, stored as 135.
				labelAngle[k] = (int)(Math.atan((double)(iptY[0]-iptY[1])/(double)(iptX[0]-iptX[1]))*RtoD);
			}
			if(labelAngle[k]>180)	labelAngle[k]-=180;
			else if(labelAngle[k]<0) labelAngle[k]+=180;
			
			int ptX1[] = new int[4];
			int ptY1[] = new int[4];
			
			// Endpoints of the main axis through the box centre, used for the length. For other
			// angles, the line's crossings with the left, top, right and bottom edges are computed
			// and two are chosen by comparing their y values.
			if(labelAngle[k]==0)
			{
				pt1x = eminx[k];
				pt2x = emaxx[k];
				pt2y = centerptY;
				pt1y = centerptY;
			}
			else if(labelAngle[k]==90)
			{
				pt2x = centerptX;
				pt1x = centerptX;
				pt1y = emaxy[k];
				pt2y = eminy[k];
			}
			else
			{
				double slope = Math.tan(labelAngle[k]*DtoR);
				double d = -1.0 / slope;
				ptX1[0] = eminx[k];
				ptY1[0] = (int)((ptX1[0]-centerptX)*slope)+centerptY;
				ptY1[1] = eminy[k];
				ptX1[1] = (int)((ptY1[1]-centerptY)/slope)+centerptX;
				ptX1[2] = emaxx[k];
				ptY1[2] = (int)((ptX1[2]-centerptX)*slope)+centerptY;
				ptY1[3] = emaxy[k];
				ptX1[3] = (int)((ptY1[3]-centerptY)/slope)+centerptX;
				if(ptY1[0]>ptY1[2])
				{
					if(ptY1[0]<ptY1[3])
					{							
						pt1x = ptX1[0];
						pt1y = ptY1[0];
					}
					else
					{							
						pt1x = ptX1[3];
						pt1y = ptY1[3];
					}
					if(ptY1[2]<ptY1[1])
					{							
						pt2x = ptX1[1];
						pt2y = ptY1[1];
					}
					else
					{							
						pt2x = ptX1[2];
						pt2y = ptY1[2];
					}
				}
				else
				{
					if(ptY1[2]<ptY1[3])
					{							
						pt1x = ptX1[2];
						pt1y = ptY1[2];
					}
					else
					{							
						pt1x = ptX1[3];
						pt1y = ptY1[3];
					}
					if(ptY1[0]<ptY1[1])
					{							
						pt2x = ptX1[1];
						pt2y = ptY1[1];
					}
					else
					{							
						pt2x = ptX1[0];
						pt2y = ptY1[0];
					}
				}
			}
			// 주축에 수직인 방향으로 Label의 최대 두께(top/bottom)를 계산
			int maxbottom = 0, maxtop = 0;
			// For each step along the axis, a perpendicular is scanned inward from each side of
			// the box. The first pixel of the label gives the distance from the axis on that side,
			// and the largest distance per side is kept.
			if(labelAngle[k]>45 && labelAngle[k]<135)
			{										
				if(labelAngle[k]==90)
				{
					for(ptY = pt2y;ptY<=pt1y;ptY++)
					{
						for(ptX = eminx[k];ptX<=centerptX;ptX++)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								count = centerptX-ptX;
							
								if(maxtop<count)
									maxtop = count;
								break;
							}
						}
					
						for(ptX = emaxx[k];ptX>=centerptX;ptX--)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								count = ptX-centerptX;
							
								if(maxbottom<count)
									maxbottom = count;
								break;
							}
						}
					}
				}
				else
				{
					double slope = Math.tan(labelAngle[k]*DtoR);
					double slopen = -1/slope;

					for(ptY = pt2y;ptY<=pt1y;ptY++)
					{
						ptX = (int)((ptY-centerptY)/slope)+centerptX;
					
						isTrue = true;
						for(ptX1[0] = eminx[k];ptX1[0]<=ptX;ptX1[0]++)
						{
							ptY1[0] = (int)((ptX1[0]-ptX)*slopen)+ptY;
							if(ptY1[0]<eminy[k]) ptY1[0] = eminy[k];
							else if(ptY1[0]>emaxy[k]) ptY1[0] = emaxy[k];
							if(ndImage[ptX1[0]+ptY1[0]*nWidth]!=k)
								continue;
							else
							{
								count = (int)Math.sqrt((ptX1[0]-ptX)*(ptX1[0]-ptX)+(ptY1[0]-ptY)*(ptY1[0]-ptY));
								
								if(maxtop<count)
									maxtop = count;
								isTrue = false;
								break;
							}
						}					
					
						isTrue = true;
						for(ptX1[0] = emaxx[k];ptX1[0]>=ptX;ptX1[0]--)
						{
							ptY1[0] = (int)((ptX1[0]-ptX)*slopen)+ptY;
							if(ptY1[0]<eminy[k]) ptY1[0] = eminy[k];
							else if(ptY1[0]>emaxy[k]) ptY1[0] = emaxy[k];
							if(ndImage[ptX1[0]+ptY1[0]*nWidth]!=k)
								continue;
							else
							{
								count = (int)Math.sqrt((ptX1[0]-ptX)*(ptX1[0]-ptX)+(ptY1[0]-ptY)*(ptY1[0]-ptY));
								
								if(maxbottom<count)
									maxbottom = count;
								isTrue = false;
								break;
							}
						}
					}
				}
			}
			else
			{								
				double slope = Math.tan(labelAngle[k]*DtoR);
				double slopen;
				if(labelAngle[k]!=0)
				{
					slopen = -1/slope;

					for(ptX = pt1x;ptX<=pt2x;ptX++)
					{
						ptY = (int)((ptX-centerptX)*slope)+centerptY;
						isTrue = true;
						for(ptY1[0] = eminy[k];ptY1[0]<=ptY;ptY1[0]++)
						{
					
							ptX1[0] = (int)((ptY1[0]-ptY)/slopen)+ptX;
							if(ptX1[0]<eminx[k]) ptX1[0] = eminx[k];
							else if(ptX1[0]>emaxx[k]) ptX1[0] = emaxx[k];

							if(ndImage[ptX1[0]+ptY1[0]*nWidth]!=k)
								continue;
							else
							{
								count = (int)Math.sqrt((ptX1[0]-ptX)*(ptX1[0]-ptX)+(ptY1[0]-ptY)*(ptY1[0]-ptY));
							
								if(maxtop<count)
									maxtop = count;
								isTrue = false;
								break;
							}
						}
						isTrue = true;
						for(ptY1[0] = emaxy[k];ptY1[0]>=ptY;ptY1[0]--)
						{
							ptX1[0] = (int)((ptY1[0]-ptY)/slopen)+ptX;
							if(ptX1[0]<eminx[k]) ptX1[0] = eminx[k];
							else if(ptX1[0]>emaxx[k]) ptX1[0] = emaxx[k];
							if(ndImage[ptX1[0]+ptY1[0]*nWidth]!=k)
								continue;
							else
							{
								count = (int)Math.sqrt((ptX1[0]-ptX)*(ptX1[0]-ptX)+(ptY1[0]-ptY)*(ptY1[0]-ptY));
							
								if(maxbottom<count)
									maxbottom = count;
								isTrue = false;
								break;
							}
						} 
					}
					if(labelAngle[k]<90)
					{
						int tempvalue = maxtop;
						maxtop = maxbottom;
						maxbottom = tempvalue;
					}
				}
				else
				{
					for(ptX = pt1x;ptX<=pt2x;ptX++)
					{
						ptX1[0] = ptX;					
						for(ptY = eminy[k];ptY<=centerptY;ptY++)
						{
							if(ndImage[ptX1[0]+ptY*nWidth]!=k)
								continue;
							else
							{
								count = centerptY-ptY;
							
								if(maxtop<count)
									maxtop = count;
								break;
							}
						}
						for(ptY = emaxy[k];ptY>=centerptY;ptY--)
						{
							if(ndImage[ptX1[0]+ptY*nWidth]!=k)
								continue;
							else
							{
								count = ptY-centerptY;
							
								if(maxbottom<count)
									maxbottom = count;
								break;
							}
						}
					}
				}
			}

			// Axis length, truncated. Example: endpoints (0,0) and (30,40) give 50.
			ewidth[k] = (int)Math.sqrt((pt2x-pt1x)*(pt2x-pt1x)+(pt2y-pt1y)*(pt2y-pt1y));
			eheight[k] = maxtop + maxbottom;
		}
        
		//////////////////////////////////////////////////////////////////////////
		// Width Ratio 값에 따른 Density 조절
		int nRCount3 = 0;
		double dRCount3 = 0;

		int []pResultRGB = WrinkleImage.mpRGB;
		short []p3DGray = null;
		
		// When b3D is true, p3DImage must be non-null and its mpGray must hold at least
		// nWidth*nHeight entries laid out with the half-size row width.
		if(b3D)
			p3DGray = p3DImage.mpGray;
		
		double dWrRatio1 = (double)m_nWrRatio1/10.0;
		double dWrRatio2 = (double)m_nWrRatio2/10.0;
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;

				int intensity = ndImage[index];
				if(intensity>0)
				{
					// A label with length 0 gives Infinity or NaN here; both width tests fail for
					// it, so it is never accepted.
					double dRatio = (double)eheight[intensity]/(double)ewidth[intensity];
					// Ratios are in tenths. Labels longer than 20 need thickness under half the
					// length; labels longer than 10 need under a fifth. Example: length 25 with
					// thickness 10 is accepted; length 15 with thickness 5 is not.
					if( (ewidth[intensity]>m_nWrWidth1 && dRatio<dWrRatio1) || (ewidth[intensity]>m_nWrWidth2 && dRatio<dWrRatio2) )
					{
						nRCount3++;	
						// Each accepted pixel adds 1 to nRCount3 and (m_nWrWeight-10)/10 through
						// dRCount3, so it contributes m_nWrWeight/10 to the index. Weight 0
						// contributes nothing; weight 10 contributes 1.
						dRCount3 += (m_nWrWeight-10);
						intensity = 30;
						
						if(b3D)
						{											
							// Accepted pixels are also lowered by 10 in the 3D gray plane at the
							// same half-size index.
							p3DGray[index] = (short)(p3DGray[index] - 10);
						}
					}
					else
					{
						intensity = 0;
					}
			
					int red = (pTempRGB[index]>>16) & 0xff;
                    int green = (pTempRGB[index]>>8) & 0xff;
                    int blue = pTempRGB[index] & 0xff;

					// Every labelled pixel has red capped at 205 and green and blue floored at 10.
					// Accepted pixels then lose 30 on each channel; rejected ones keep the capped
					// colour.
					if(red+50>255)	red = 205;
					if(green-10<0)	green = 10;
					if(blue-10<0)	blue = 10;

					red -= intensity;
					if(red<0) red = 0;
					green -= intensity;
					if(green<0) green = 0;
					blue -= intensity;
					if(blue<0) blue = 0;

					pResultRGB[index] = Image.GetRGBValue(red, green, blue);					
				}
			}
		}
				
		// Percentage over all half-size pixels. Example: 1000 pixels contributing 1 each in
		// 320x240 = 76800 pixels gives about 1.30.
		double dbWrinkleIndex = ((double)nRCount3 + (dRCount3/10)) / (double)(nWidth*nHeight) * 100;
		m_SLevelWrinkle.SetCurrentValue(dbWrinkleIndex);
		
		return WrinkleImage;
	}

    /*
     * Wrinkle analysis on a half-size copy of a colour image. Both passes return the recoloured
     * half-size image and store a wrinkle index in m_SLevelWrinkle.
     */
	/**
	 * Works at floor(width/2) x floor(height/2), so an odd last row or column is dropped. When b3D
	 * is true, p3DImage must be non-null and its mpGray must hold at least that many samples in
	 * the same row-major half-size grid; matching samples are lowered in place.
	 */
	public Image StartWrinkle_Thickness_Half(Image pcolorimg, boolean b3D, Image p3DImage)
    {
        //절반 곱하기로 생각하고 처리한다. 

        int nWidth = pcolorimg.mWidth / 2;
        int nHeight = pcolorimg.mHeight / 2;

        Image presizeColorimg = new Image(nWidth, nHeight, false);
        
        reSize_ColorLinear(pcolorimg, presizeColorimg, nWidth, nHeight);

        Image WrinkleImage = new Image();

        WrinkleImage.CopyFrom(presizeColorimg);

        int[] gryImage = new int[nWidth * nHeight];
        int[] soImage = new int[nWidth * nHeight];

        int i, j, intensity2;

        int nBright, red, blue, green, intensity, index, index2;
        double max, min;
        double s, l;
        double dbred, dbblue, dbgreen;

        int[] pTempRGB = presizeColorimg.mpRGB;
        int hthreshold = m_nWrHTh;
        int lthreshold = m_nWrLTh;
        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                red = (pTempRGB[index]>>16)&0xff;
                green = (pTempRGB[index] >>8)&0xff;
                blue = (pTempRGB[index])&0xff;
                // The add, clamp, subtract, clamp steps keep brightness within [lthreshold, 255 -
                // hthreshold], which is 20..215 with the defaults. Example: 250 -> 290 -> 255 ->
                // 195 -> 215; 5 -> 45 -> -15 -> 0 -> 20.
                nBright=(int)(0.299 *(double)red +0.587*(double)green +0.114*(double)blue);
                nBright += hthreshold;
                if (nBright > 255) nBright = 255;
                nBright = nBright - hthreshold - lthreshold;
                if (nBright < 0) nBright = 0;
                nBright += lthreshold;

                gryImage[index] = nBright;

                dbred = (double)red/(double)255;
                dbgreen = (double)green/(double)255;
                dbblue = (double)blue/(double)255;

                // " S(채도) 값 구하기
                // " Max(r,g,b) 구하고 Min(r,g,b) 구하기
                if (dbred > dbblue)
                {
                    if (dbred > dbgreen)
                    {
                        max = dbred;
                    }
                    else
                    {
                        max = dbgreen;
                    }
                }
                else
                {
                    if (dbblue > dbgreen)
                    {
                        max = dbblue;
                    }
                    else
                    {
                        max = dbgreen;
                    }
                }

                if (dbred < dbblue)
                {
                    if (dbred < dbgreen)
                    {
                        min = dbred;
                    }
                    else
                    {
                        min = dbgreen;
                    }
                }
                else
                {
                    if (dbblue < dbgreen)
                    {
                        min = dbblue;
                    }
                    else
                    {
                        min = dbgreen;
                    }
                }

                // l is max + min, twice the HSL lightness, hence the l / 2 test. Pure black (l =
                // 0) and pure white (l = 2) give 0.0 / 0.0 = NaN, and the int cast turns NaN into
                // 0 saturation.
                l = (max + min);

                if ((l / 2) < 0.5)
                    s = (max - min) / l;
                else
                    s = (max - min) / (2.0 - l);

                // " Monocolor Picture
                intensity2 = (int)(255.0 * s);

                soImage[index] = intensity2;
            }

        // The three removeNoise calls run in place on gryImage, and only for APM and ASN2.
        if (mnSeriesName == SkinLevel.SERIESNAME.APM || mnSeriesName == SkinLevel.SERIESNAME.ASN2)
        {
            removeNoise(gryImage, 3, true, 3, 180, nWidth, nHeight);
            removeNoise(gryImage, 2, false, 3, 160, nWidth, nHeight);
            removeNoise(gryImage, 3, false, 3, 130, nWidth, nHeight);
        }

        // gooImage receives the brightness after noise removal, before gryImage is reused as a
        // marker grid. The final scoring reads brightness from gooImage, so that copy must stay
        // ahead of the overwrite.
        int[] gooImage = new int[nWidth * nHeight];

        int[] pbImage;
        int[] gImage = new int[nWidth * nHeight];
        int[] sImage = new int[nWidth * nHeight];

        int width, height;

        System.arraycopy(gryImage, 0, gImage, 0, gryImage.length);

        makeWrinkle(gImage, 4, nWidth, nHeight, true);

        System.arraycopy(soImage, 0, sImage, 0, soImage.length);

        makeWrinkle(sImage, 4, nWidth, nHeight, false);

        // " ///////////////////////////////////////////////////////////
        // " 주름정보 추출
        // " ///////////////////////////////////////////////////////////

        System.arraycopy(gryImage, 0, gooImage, 0, gryImage.length);
        // " ///////////////////////////////////////////////////////////
        // " 잔주름, 점1 : 모낭, 점2 : 색소 제거
        // " ///////////////////////////////////////////////////////////
        int thres_g = 10;
        // Defaults 10 and 30 apply unless the series is APM or ASN2.
        int thres_s = 30;

        if (mnSeriesName == SkinLevel.SERIESNAME.APM || mnSeriesName == SkinLevel.SERIESNAME.ASN2)
        {
            thres_g = m_nWrTh;
            thres_s = m_nWrWidth1;
        }
        int[] wcImage = new int[nWidth * nHeight];
        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                intensity = gImage[index];
                intensity2 = sImage[index];
                // A pixel is a candidate only when the wrinkle response is strong and saturation
                // is low. Every later stage requires wcImage == 255.
                if ((intensity >= thres_g) && (intensity2 < thres_s))
                {
                    wcImage[index] = 255;
                }
                else
                {
                    wcImage[index] = 0;
                }
            }

        int[] wIndexImage = new int[nWidth * nHeight];

        // With far = 1, index2 equals index and width equals nWidth.
        int far = 1;

        width = nWidth / far;
        height = nHeight / far;

        int[] goImage = new int[nWidth * nHeight];

        System.arraycopy(gryImage, 0, goImage, 0, gryImage.length);

        // gImage is refilled from gryImage because the level-4 result is no longer needed once
        // wcImage is built.
        System.arraycopy(gryImage, 0, gImage, 0, gryImage.length);

        makeWrinkle(gImage, 3, width, height, false);

        // " ///////////////////////////////////////////////////////////
        // " 모낭 제거
        // " ///////////////////////////////////////////////////////////
        if (mnSeriesName == SkinLevel.SERIESNAME.APM || mnSeriesName == SkinLevel.SERIESNAME.ASN2)
        {
            // This threshold also gates both pyramid stages below.
            thres_g = m_nWrWidth2;
        }

        int[] pResultRGB = WrinkleImage.mpRGB;

        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                index2 = i / far + j / far * width;

                intensity = gImage[index2];

                // gryImage becomes a marker: 100 for a full-size hit, 0 otherwise. wIndexImage
                // stays 0 here, so only the pyramid stages can make a pixel drawable.
                if ((intensity >= thres_g) && (wcImage[index] == 255))
                {
                    gryImage[index] = 100;
                    wIndexImage[index] = 0;
                }
                else
                {
                    gryImage[index] = 0;
                    wIndexImage[index] = 0;
                }
            }

        int[] pbImage2;

        int[] gImage2;
        int[] goImage2;
        int[] bImage2;
        int[] bImage3;
        int[] gImage3;

        int[] pgImage;

        // 1/2 크기 피라미드 단계
        far = 2;
        // Each half-size cell covers a 2x2 block of full-size pixels.
        width = nWidth / far;
        height = nHeight / far;

        pbImage = new int[width * height];
        pgImage = new int[width * height];

        int[] tImage0 = new int[width * height];
        int[] tImage = new int[width * height];

        reSize_Linear(goImage, tImage0, width, height);

        doGaussian(tImage0, tImage, width, height);

        gImage2 = new int[width * height];
        goImage2 = new int[width * height];
        bImage2 = new int[width * height];
        System.arraycopy(tImage, 0, gImage2, 0, tImage.length);
        System.arraycopy(tImage, 0, goImage2, 0, tImage.length);
        System.arraycopy(tImage, 0, pgImage, 0, tImage.length);

        makePyrWrinkle(gImage2, bImage2, 3, width, height);

        sizeFilter(bImage2, gImage2, 10, width, height);

        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                index2 = i / far + j / far * width;

                intensity = gImage2[index2];

                if (intensity >= thres_g)
                {
                    if (wcImage[index] == 255)
                    {
                        // Adds 1 to the 0 or 100 marker.
                        gryImage[index]++;
                        wIndexImage[index] = 4;
                    }
                }

                // pbImage is the half-size mask given to the post-processing steps.
                if (intensity >= thres_g)
                    pbImage[index2] = 255;
                else
                    pbImage[index2] = 0;

            }

        // 1/4 크기 피라미드 단계
        int far2 = 4;
        // Each quarter-size cell covers a 4x4 block of full-size pixels.
        width = nWidth / far2;
        height = nHeight / far2;

        bImage3 = new int[width * height];
        gImage3 = new int[width * height];

        tImage0 = new int[width * height];

        reSize_Linear(goImage2, tImage0, width, height);

        doGaussian(tImage0, gImage3, width, height);

        makePyrWrinkle(gImage3, bImage3, 3, width, height);

        sizeFilter(bImage3, gImage3, 5, width, height);

        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                index2 = i / far2 + j / far2 * width;

                intensity = gImage3[index2];

                if (intensity >= thres_g)
                {
                    if (wcImage[index] == 255)
                    {
                        gryImage[index] += 1;
                        // Overwrites the 4 set by the half-size stage, so 32 means a quarter-size
                        // hit.
                        wIndexImage[index] = 32;
                    }
                }

                // Quarter-size hits are written into the half-size pbImage. This only sets 255 and
                // never clears a half-size hit.
                if (intensity >= thres_g)
                    pbImage[i / far + j / far * width * 2] = 255;

            }

        // width and height hold quarter-size values at this point. They are reset because the
        // post-processing and the half-size index below need the half-size stride.
        width = nWidth / 2;
        height = nHeight / 2;

        pbImage2 = new int[width * height];

        // Snapshot of the mask after both pyramid stages have written to it, taken before
        // post-processing.
        System.arraycopy(pbImage, 0, pbImage2, 0, pbImage.length);

        // "---------------------------------------------------------------------------"
        // " Post 1 : 고립된 부분 제거
        // "---------------------------------------------------------------------------"

        postWrinkle(pbImage2, pbImage, width, height);

        postWrinkle2(pbImage, width, height);

        int nWCount = 0;

        short[] p3DGray = null;
        
        // p3DImage is dereferenced only when b3D is true.
        if (b3D) p3DGray = p3DImage.mpGray;

        // m_nWrRatio2 = 2 gives an exponent of 2.2.
        double dExpo = 2.0 +  (double)m_nWrRatio2/(double)10;

        // 주름 픽셀을 어둡게 칠하고 주름 지수를 누적한다.
        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                index2 = i / 2 + j / 2 * width;
                // Pyramid markers are dropped unless the post-processed mask keeps this cell.
                // gryImage can only be 0, 1, 2, 100, 101 or 102 here.
                if (pbImage2[index2] == 50 || pbImage[index2] != 200)
                {
                    if (gryImage[index] % 50 == 1 || gryImage[index] % 50 == 2)
                    {
                        wIndexImage[index] = 0;
                    }

                    if (gryImage[index] == 101 || gryImage[index] == 102)
                    {
                        wIndexImage[index] = 0;
                    }
                }

                if (wIndexImage[index] == 0)
                    continue;

                index = i + j * nWidth;
                red = (pTempRGB[index] >> 16) & 0xff;
                green = (pTempRGB[index] >> 8) & 0xff;
                blue = (pTempRGB[index]) & 0xff;

                // Red is capped at 205 before darkening.
                if (red + 50 > 255)
                    red = 205;

                if (green - 10 < 0)
                    green = 10;

                if (blue - 10 < 0)
                    blue = 10;

                // Darker source pixels score higher. Values 15 and below are bucketed to 1, 2, 5
                // or 12. Without removeNoise, gooImage is 20..215, so intensity is at most 80.
                intensity = 100 - gooImage[index];

                if (intensity <= 0)
                    intensity = 1;
                else if (intensity <= 5)
                    intensity = 2;
                else if (intensity <= 10)
                    intensity = 5;
                else if (intensity <= 15)
                    intensity = 12;

                // Example: intensity 12 with weight 10 adds (int)(12^2.2) = 236.
                nWCount += (int)(Math.pow((double)intensity, dExpo) * (double)m_nWrWeight / (double)10);

                if (b3D)
                {
                    // short arithmetic with no floor; each drawn pixel lowers the 3D gray by 10.
                    p3DGray[index] -= 10;
                }

                // The pixel is darkened by the score plus 10. Example: 12 lowers each channel by
                // 22, floored at 0.
                intensity += 10;

                red -= intensity;
                if (red < 0)
                    red = 0;

                green -= intensity;
                if (green < 0)
                    green = 0;

                blue -= intensity;
                if (blue < 0)
                    blue = 0;
                    

                pResultRGB[index] = Image.GetRGBValue(red, green, blue);
            }

        // Count per pixel times 100. Example: 500 over 320 x 240 gives about 0.65. A zero-area
        // half image gives 0 / 0.0 = NaN.
        double dbWrinkleIndex = (double)nWCount / (double)(nWidth * nHeight) * 100;

        m_SLevelWrinkle.SetCurrentValue(dbWrinkleIndex);

        return WrinkleImage;
    }

	/**
	 * Same detection as StartWrinkle_Thickness_Half, but without mask post-processing. Colour and
	 * score come from the m_nWr2* fields; the same size and p3DImage preconditions apply.
	 */
	public Image StartWrinkle_Thickness_Half2(Image pcolorimg, boolean b3D, Image p3DImage)
    {
        //절반 곱하기로 생각하고 처리한다. 

        int nWidth = pcolorimg.mWidth / 2;
        int nHeight = pcolorimg.mHeight / 2;

        Image presizeColorimg = new Image(nWidth, nHeight, false);
        
        reSize_ColorLinear(pcolorimg, presizeColorimg, nWidth, nHeight);

        Image WrinkleImage = new Image();

        WrinkleImage.CopyFrom(presizeColorimg);

        int[] gryImage = new int[nWidth * nHeight];
        int[] soImage = new int[nWidth * nHeight];

        int i, j, intensity2;

        int nBright, red, blue, green, intensity, index, index2;
        double max, min;
        double s, l;
        double dbred, dbblue, dbgreen;

        int[] pTempRGB = presizeColorimg.mpRGB;
        int hthreshold = m_nWrHTh;
        int lthreshold = m_nWrLTh;
        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                red = (pTempRGB[index]>>16)&0xff;
                green = (pTempRGB[index] >>8)&0xff;
                blue = (pTempRGB[index])&0xff;
                nBright=(int)(0.299 *(double)red +0.587*(double)green +0.114*(double)blue);
                nBright += hthreshold;
                if (nBright > 255) nBright = 255;
                nBright = nBright - hthreshold - lthreshold;
                if (nBright < 0) nBright = 0;
                nBright += lthreshold;

                gryImage[index] = nBright;

                dbred = (double)red/(double)255;
                dbgreen = (double)green/(double)255;
                dbblue = (double)blue/(double)255;

                // " S(채도) 값 구하기
                // " Max(r,g,b) 구하고 Min(r,g,b) 구하기
                if (dbred > dbblue)
                {
                    if (dbred > dbgreen)
                    {
                        max = dbred;
                    }
                    else
                    {
                        max = dbgreen;
                    }
                }
                else
                {
                    if (dbblue > dbgreen)
                    {
                        max = dbblue;
                    }
                    else
                    {
                        max = dbgreen;
                    }
                }

                if (dbred < dbblue)
                {
                    if (dbred < dbgreen)
                    {
                        min = dbred;
                    }
                    else
                    {
                        min = dbgreen;
                    }
                }
                else
                {
                    if (dbblue < dbgreen)
                    {
                        min = dbblue;
                    }
                    else
                    {
                        min = dbgreen;
                    }
                }

                l = (max + min);

                if ((l / 2) < 0.5)
                    s = (max - min) / l;
                else
                    s = (max - min) / (2.0 - l);

                // " Monocolor Picture
                intensity2 = (int)(255.0 * s);

                soImage[index] = intensity2;
            }

        if (mnSeriesName == SkinLevel.SERIESNAME.APM || mnSeriesName == SkinLevel.SERIESNAME.ASN2)
        {
            removeNoise(gryImage, 3, true, 3, 180, nWidth, nHeight);
            removeNoise(gryImage, 2, false, 3, 160, nWidth, nHeight);
            removeNoise(gryImage, 3, false, 3, 130, nWidth, nHeight);
        }

        int[] gooImage = new int[nWidth * nHeight];

        int[] pbImage;
        int[] gImage = new int[nWidth * nHeight];
        int[] sImage = new int[nWidth * nHeight];

        int width, height;

        System.arraycopy(gryImage, 0, gImage, 0, gryImage.length);

        makeWrinkle(gImage, 4, nWidth, nHeight, true);

        System.arraycopy(soImage, 0, sImage, 0, soImage.length);

        makeWrinkle(sImage, 4, nWidth, nHeight, false);

        // " ///////////////////////////////////////////////////////////
        // " 주름정보 추출
        // " ///////////////////////////////////////////////////////////

        System.arraycopy(gryImage, 0, gooImage, 0, gryImage.length);
        // " ///////////////////////////////////////////////////////////
        // " 잔주름, 점1 : 모낭, 점2 : 색소 제거
        // " ///////////////////////////////////////////////////////////
        int thres_g = m_nWr2Th0;
        // Used for every series. Only thres_g is replaced later, for APM and ASN2.
        int thres_s = m_nWr2Th2;
        

        int[] wcImage = new int[nWidth * nHeight];
        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                intensity = gImage[index];
                intensity2 = sImage[index];
                if ((intensity >= thres_g) && (intensity2 < thres_s))
                {
                    wcImage[index] = 255;
                }
                else
                {
                    wcImage[index] = 0;
                }
            }

        int[] wIndexImage = new int[nWidth * nHeight];

        int far = 1;

        width = nWidth / far;
        height = nHeight / far;

        int[] goImage = new int[nWidth * nHeight];

        System.arraycopy(gryImage, 0, goImage, 0, gryImage.length);

        System.arraycopy(gryImage, 0, gImage, 0, gryImage.length);

        makeWrinkle(gImage, 3, width, height, false);

        // " ///////////////////////////////////////////////////////////
        // " 모낭 제거
        // " ///////////////////////////////////////////////////////////
        if (mnSeriesName == SkinLevel.SERIESNAME.APM || mnSeriesName == SkinLevel.SERIESNAME.ASN2)
        {
            // Other series keep m_nWr2Th0 (50) for the follicle stage and both pyramid stages.
            thres_g = m_nWr2Th1;
        }

        int[] pResultRGB = WrinkleImage.mpRGB;

        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                index2 = i / far + j / far * width;

                intensity = gImage[index2];

                if ((intensity >= thres_g) && (wcImage[index] == 255))
                {
                    gryImage[index] = 100;
                    wIndexImage[index] = 0;
                }
                else
                {
                    gryImage[index] = 0;
                    wIndexImage[index] = 0;
                }
            }

        int[] gImage2;
        int[] goImage2;
        int[] bImage2;
        int[] bImage3;
        int[] gImage3;

        int[] pgImage;

        // 1/2 크기 피라미드 단계
        far = 2;
        width = nWidth / far;
        height = nHeight / far;

        pbImage = new int[width * height];
        pgImage = new int[width * height];

        int[] tImage0 = new int[width * height];
        int[] tImage = new int[width * height];

        reSize_Linear(goImage, tImage0, width, height);

        doGaussian(tImage0, tImage, width, height);

        gImage2 = new int[width * height];
        goImage2 = new int[width * height];
        bImage2 = new int[width * height];
        System.arraycopy(tImage, 0, gImage2, 0, tImage.length);
        System.arraycopy(tImage, 0, goImage2, 0, tImage.length);
        System.arraycopy(tImage, 0, pgImage, 0, tImage.length);

        makePyrWrinkle(gImage2, bImage2, 3, width, height);

        sizeFilter(bImage2, gImage2, 10, width, height);

        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                index2 = i / far + j / far * width;

                intensity = gImage2[index2];

                if (intensity >= thres_g)
                {
                    if (wcImage[index] == 255)
                    {
                        gryImage[index]++;
                        wIndexImage[index] = 4;
                    }
                }

                if (intensity >= thres_g)
                    pbImage[index2] = 255;
                else
                    pbImage[index2] = 0;

            }

        // 1/4 크기 피라미드 단계
        int far2 = 4;
        width = nWidth / far2;
        height = nHeight / far2;

        bImage3 = new int[width * height];
        gImage3 = new int[width * height];

        tImage0 = new int[width * height];

        reSize_Linear(goImage2, tImage0, width, height);

        doGaussian(tImage0, gImage3, width, height);

        makePyrWrinkle(gImage3, bImage3, 3, width, height);

        sizeFilter(bImage3, gImage3, 5, width, height);

        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                index2 = i / far2 + j / far2 * width;

                intensity = gImage3[index2];

                if (intensity >= thres_g)
                {
                    if (wcImage[index] == 255)
                    {
                        gryImage[index] += 1;
                        wIndexImage[index] = 32;
                    }
                }

                if (intensity >= thres_g)
                    pbImage[i / far + j / far * width * 2] = 255;

            }

        int nWCount = 0;

        short[] p3DGray = null;
        
        if (b3D) p3DGray = p3DImage.mpGray;

        // m_nWr2Weight1 = 10 gives an exponent of 1.0, so the score grows linearly.
        double dExpo = (double)m_nWr2Weight1/(double)10;
        double dExpo2;

        // 주름 픽셀을 어둡게 칠하고 주름 지수를 누적한다.
        for (j = 0; j < nHeight; j++)
            for (i = 0; i < nWidth; i++)
            {
                index = i + j * nWidth;
                if (wIndexImage[index] == 0)
                    continue;

                red = (pTempRGB[index] >> 16) & 0xff;
                green = (pTempRGB[index] >> 8) & 0xff;
                blue = (pTempRGB[index]) & 0xff;

                if (red + 50 > 255)
                    red = 205;

                if (green - 10 < 0)
                    green = 10;

                if (blue - 10 < 0)
                    blue = 10;

                // Floored at 1 and capped at m_nWr2Th3. With defaults, intensity = 130 -
                // brightness, limited to 1..30.
                intensity = m_nWr2Weight4 - gooImage[index];

                if (intensity <= 0)
                    intensity = 1;

                if (intensity > m_nWr2Th3) intensity = m_nWr2Th3;

                // Below m_nWr2Weight3 (12) is the light case: +10 and factor 10. Otherwise it is
                // the strong case: +25 and factor 10 + 3 * m_nWr2Weight2 = 70.
                if (intensity < m_nWr2Weight3)
                {
                    intensity += 10;
                    dExpo2 = 10;
                    // m_nWr2Color0 == 0 paints a flat gray of m_nWr2Color2 instead of darkening.
                    // m_nWr2Color0 is also the darkening scale in the strong case.
                    if (m_nWr2Color0 == 0)
                    {
                        red = m_nWr2Color2;
                        green = red;
                        blue = red;
                    }
                    else
                    {
                        // Example: Color1 = 10 and intensity 15 lower each channel by 15.
                        red -= m_nWr2Color1* intensity/10;
                        if (red < 0)
                            red = 0;

                        green -= m_nWr2Color1 * intensity/10;
                        if (green < 0)
                            green = 0;

                        blue -= m_nWr2Color1 * intensity/10;
                        if (blue < 0)
                            blue = 0;
                    }
                }
                else
                {
                    intensity += 25;

                    dExpo2 = 10 + m_nWr2Weight2 * 3;

                    if (m_nWr2Color0 == 0)
                    {
                        blue = m_nWr2Color2;
                        green = blue;
                        red = blue;
                    }
                    else
                    {
                        red -= m_nWr2Color0 * intensity/10;
                        if (red < 0)
                            red = 0;

                        green -= m_nWr2Color0 * intensity/10;
                        if (green < 0)
                            green = 0;

                        blue -= m_nWr2Color0 * intensity/10;
                        if (blue < 0)
                            blue = 0;
                    }
                }

                // Colours use intensity after the +10 or +25 but before the remap below, so
                // reordering these steps changes both outputs.
                pResultRGB[index] = Image.GetRGBValue(red, green, blue);

                // Piecewise remap. After the offsets, the light case feeds 11..21 and the strong
                // case 37..55. Examples: 11 -> 10, 14 -> 15, 15 -> 17, 21 -> 29, 37 -> 61, 55 ->
                // 97.
                if (intensity <= 0)
                    intensity = 1;
                else if (intensity <= 6)
                    intensity = intensity / 2 + 1;
                else if (intensity <= 10)
                    intensity = intensity - 2;
                else if (intensity <= 14)
                    intensity = (intensity - 10) * 3 / 2 + 9;
                else
                    intensity = (intensity - 14) * 2 + 15;

                // Example: strong case 61 * 70 / 10 adds 427; light case 10 * 10 / 10 adds 10.
                nWCount += (int)(Math.pow((double)intensity, dExpo) * dExpo2 / (double)10);

                if (b3D)
                {
                    p3DGray[index] -= 10;
                }

            }

        double dbWrinkleIndex = (double)nWCount / (double)(nWidth * nHeight) * 100;

        m_SLevelWrinkle.SetCurrentValue(dbWrinkleIndex);

        return WrinkleImage;
    }

	private void makeLocalNormImage(int[] gImage, int width, int height) {
		int nWidth = 640;
		int i,j;
		int interval = 15;
	
		// Integer scaling, e.g. width 640 gives 15 and width 320 gives 7.
		interval = interval * width / nWidth;
		int nhwidth = width / 2;
		int nhheight = height / 2;

		int gImage_half[] = new int[nhwidth * nhheight];
		int tImage_half[] = new int[nhwidth * nhheight];

		reSize_Linear(gImage, tImage_half, nhwidth,nhheight);
		doGaussian(tImage_half, gImage_half, nhwidth,nhheight);

		int value;

		int nMaskWidth = interval * 2 + 1;
		boolean bMask[] = new boolean[nMaskWidth*nMaskWidth];

		int nMaskX[] = new int[nMaskWidth*nMaskWidth];
		int nMaskY[] = new int[nMaskWidth*nMaskWidth];

		// ring of width 3 just inside the circle of radius interval
		for(i = -interval; i <= interval; i++)
		{
			for(j = -interval; j <=interval; j++)
			{
				int index = (i + interval) + ((j + interval)*nMaskWidth);

				if (Math.sqrt(i*i+j*j) <= interval)
				{
					if (Math.sqrt(i*i+j*j) <= interval-3)
					{
						bMask[index] = false;
					}
					else
					{
						bMask[index] = true;
					}
				}
				else
				{
					bMask[index] = false;
				}
			}
		}

		boolean bTrue;

		int nCount = 0;
		// Axial points at exactly distance interval lie on the ring, but the scan below excludes
		// the outermost row and column, so they are added here.
		nMaskX[nCount] = interval;	nMaskY[nCount] = 0;
		nCount++;
		nMaskX[nCount] = -interval;	nMaskY[nCount] = 0;
		nCount++;
		nMaskX[nCount] = 0;			nMaskY[nCount] = interval;
		nCount++;
		nMaskX[nCount] = 0;			nMaskY[nCount] = -interval;
		nCount++;

		int dirX[] = new int[8];
		int dirY[] = new int[8];
		dirX[0] = -1;	dirY[0] = 0;
		dirX[1] = 0;	dirY[1] = -1;
		dirX[2] = 1;	dirY[2] = 0;
		dirX[3] = 0;	dirY[3] = 1;
		dirX[4] = 1;	dirY[4] = 1;
		dirX[5] = 1;	dirY[5] = -1;
		dirX[6] = -1;	dirY[6] = -1;
		dirX[7] = -1;	dirY[7] = 1;
		

		// collect the border points of the ring as sampling offsets
		for(i = -interval + 1; i <= interval - 1; i++)
		{
			for(j = -interval + 1; j <= interval - 1; j++)
			{
				if (i == 0 && j == 0) continue;

				int index = (i + interval) + ((j + interval)*nMaskWidth);

				bTrue = false;
				if (!bMask[index])
				{
					continue;
				}
            
				// A ring point is kept only if some neighbour lies off the ring, i.e. it sits on
				// the ring's inner or outer edge.
				for(int k = 0; k < 8; k++)
				{
					int index2 = (dirX[k] + i + interval) + ((dirY[k] + j + interval)*nMaskWidth);
					if (!bMask[index2])
					{
						bTrue = true;
					}
				}
            
				if (bTrue)
				{
					nMaskX[nCount] = i;	nMaskY[nCount] = j;
					nCount++;
				}
			}
		}

		int nSum, nPCount;

		// Sampling must read the blurred values, not the averages written during this pass.
		System.arraycopy(gImage_half, 0, tImage_half, 0, gImage_half.length);

		for(j = 0; j < nhheight; j++)
		{
			for(i = 0; i < nhwidth; i++)
			{
				nSum = 0;
				nPCount = 0;
				value = tImage_half[j*nhwidth+i];
				if (value < 0) value+=256;

				for(int k = 0; k < nCount; k++)
				{
					if (nMaskX[k] + i >= 0 && nMaskX[k] + i < nhwidth &&
						nMaskY[k] + j >= 0 && nMaskY[k] + j < nhheight) 
					{
						int index = (nMaskX[k] + i) + (nMaskY[k] + j)*nhwidth;
						int mvalue = tImage_half[index];
						if (mvalue < 0 )mvalue+=256;
							nPCount++;
						nSum += mvalue;
					}
				}
				// nPCount must be non-zero, so at least one sample point has to fall inside the
				// half image.
				value = nSum/nPCount;
				if (value > 255) value = 255;
				if (value < 0 ) value = 0;
				gImage_half[j*nhwidth+i] = value;
			}
		}

		int value1, value2;
		for(j = 0; j < height; j++)
		{
			for(i = 0; i < width; i++)
			{
				value1 = gImage[j*width+i];
				value2 = gImage_half[i/2 + (j/2)*nhwidth];
				// Pixel minus local ring mean, centered on 120, e.g. 100 against a mean of 90
				// gives 130.
				value = value1 - value2 + 120;
				if (value > 255) value = 255;
				if (value < 0) value = 0;

				gImage[j*width+i] = value;
			}
		}
	}

	private void makeLocalNormImage5(int[] gImage, int width, int height) {	
		int i,j;

		int interval = 18;		

		int nhwidth = width / 2;
		int nhheight = height / 2;

		int gImage_half[] = new int[nhwidth * nhheight];
		int tImage_half[] = new int[nhwidth * nhheight];

		reSize_Linear(gImage, tImage_half, nhwidth,nhheight);
		doGaussian(tImage_half, gImage_half, nhwidth,nhheight);

		int value;

		// 37 = 2*18+1, and the ring covers radii above 15 up to 18.
		boolean bMask[] = new boolean[37*37];

		int nMaskX[] = new int[37*37];
		int nMaskY[] = new int[37*37];

		for(i = -interval; i <= interval; i++)
		{
			for(j = -interval; j <= interval; j++)
			{
				int index = (i + interval) + ((j + interval)*37);

				if (Math.sqrt(i*i+j*j) <= interval)
				{
					if (Math.sqrt(i*i+j*j) <= 15)
					{
						bMask[index] = false;
					}
					else
					{
						bMask[index] = true;
					}
				}
				else
				{
					bMask[index] = false;
				}
			}
		}

		boolean bTrue;

		int nCount = 0;
		nMaskX[nCount] = interval;	nMaskY[nCount] = 0;
		nCount++;
		nMaskX[nCount] = -interval;	nMaskY[nCount] = 0;
		nCount++;
		nMaskX[nCount] = 0;			nMaskY[nCount] = interval;
		nCount++;
		nMaskX[nCount] = 0;			nMaskY[nCount] = -interval;
		nCount++;

		int dirX[] = new int[8];
		int dirY[] = new int[8];
		dirX[0] = -1;	dirY[0] = 0;
		dirX[1] = 0;	dirY[1] = -1;
		dirX[2] = 1;	dirY[2] = 0;
		dirX[3] = 0;	dirY[3] = 1;
		dirX[4] = 1;	dirY[4] = 1;
		dirX[5] = 1;	dirY[5] = -1;
		dirX[6] = -1;	dirY[6] = -1;
		dirX[7] = -1;	dirY[7] = 1;
		

		for(i = -interval + 1; i <= interval - 1; i++)
		{
			for(j = -interval + 1; j <= interval - 1; j++)
			{
				if (i == 0 && j == 0) continue;

				int index = (i + interval) + ((j + interval)*37);

				bTrue = false;
				if (!bMask[index])
				{
					continue;
				}
            
				for(int k = 0; k < 8; k++)
				{
					int index2 = (dirX[k] + i + interval) + ((dirY[k] + j + interval)*37);
					if (!bMask[index2])
					{
						bTrue = true;
					}
				}
            
				if (bTrue)
				{
					nMaskX[nCount] = i;	nMaskY[nCount] = j;
					nCount++;
				}
			}
		}

		int nSum, nPCount,nWidth, nHeight;

		System.arraycopy(gImage_half, 0, tImage_half, 0, gImage_half.length);

		for(j = 0; j < nhheight; j++)
		{
			for(i = 0; i < nhwidth; i++)
			{
				nSum = 0;
				nPCount = 0;
				value = tImage_half[j*nhwidth+i];
				if (value < 0) value+=256;

				// sample points outside the image are clamped to the border
				for(int k = 0; k < nCount; k++)
				{				
					nWidth = 0;
					nHeight = 0;
					if(nMaskX[k] + i < 0) 					
						nWidth+=0;
					else if(nMaskX[k] + i >= nhwidth) 	
						nWidth+=(nhwidth-1);
					else 							
						nWidth+=nMaskX[k] + i;

					if(nMaskY[k] + j >= nhheight) 
						nHeight+=(nhheight-1)*nhwidth;
					else if(nMaskY[k] + j < 0) 	
						nHeight+=0;						
					else							
						nHeight+=(nMaskY[k] + j)*nhwidth;
						
					int index = nWidth + nHeight;

					int mvalue = tImage_half[index];
					nPCount++;
					nSum += mvalue;
				}
				value = nSum/nPCount;
				if (value > 255) value = 255;
				if (value < 0 ) value = 0;
				gImage_half[j*nhwidth+i] = value;
			}
		}

		int value1, value2;
		for(j = 0; j < height; j++)
		{
			for(i = 0; i < width; i++)
			{
				value1 = gImage[j*width+i];
				value2 = gImage_half[i/2 + (j/2)*nhwidth];
				value = value1 - value2 + 120;
				if (value > 255) value = 255;
				if (value < 0) value = 0;

				gImage[j*width+i] = value;
			}
		}		
	}

	private void doMedianFilter(int[] gImage, int[] rImage, int width, int height) {
		int i,j;
		int value, index;
		int kindex = 0;
		boolean isTrue;

		int nValue[] = new int[9];

		for(j = 0; j < height; j++)
		{
			for(i = 0; i < width; i++)
			{
				index = 0;
				for(int m = -1; m <= 1; m++)
				{
					for(int n = -1; n <= 1; n++)
					{
						if (i+m < 0) continue;
						if (i+m >= width) continue;
						if (j+n < 0) continue;
						if (j+n >= height) continue;

						value = gImage[(i+m)+((j+n)*width)];
						if(value < 0) value += 256;

						// insert into nValue, kept in descending order
						isTrue = true;
						// kindex is the first slot holding a smaller value, so equal values go
						// after existing ones.
						for(int k = 0; k < index && isTrue; k++)
						{
							if(value > nValue[k])
							{
								kindex = k;
								isTrue = false;
							}
						}

						if (!isTrue)
						{
							for(int k = (index-1); k >= kindex; k--)
							{
								nValue[k+1] = nValue[k];
							}
							nValue[kindex] = value;
							index++;
						}
						else
						{
							nValue[index++] = value;
						}
					}
				}

				// Borders have fewer than 9 samples (4 at corners, 6 on edges); with an even
				// count, index/2 picks the lower middle value.
				rImage[j*width+i] = nValue[index/2];
			}
		}
	}

	private void doGaussian(int[] gImage, int[] rImage, int width, int height) {
		int i,j,value,sum,num;

		int[][] Mask= new int[3][3];

		Mask[0][0] = 1; Mask[1][0] = 2;	Mask[2][0] = 1;
		Mask[0][1] = 2; Mask[1][1] = 4;	Mask[2][1] = 2;
		Mask[0][2] = 1; Mask[1][2] = 2;	Mask[2][2] = 1;
	
		for(j = 0; j < height; j++)
		{
			for(i = 0; i < width; i++)
			{
				sum = 0;
				num = 0;

				for(int m = -1; m <= 1; m++)
				{
					for(int n = -1; n <= 1; n++)
					{
						if (i+m < 0) continue;
						if (j+n < 0) continue;
						if (i+m >= width) continue;
						if (j+n >= height) continue;

						value = gImage[(i+m)+((j+n)*width)];
						// Adding 256 maps signed byte-style values back into 0..255.
						if (value < 0) value += 256;

						sum += Mask[m+1][n+1] * value;
						num += Mask[m+1][n+1];

					}
				}

				// The weights sum to 16 inside the image; at borders only the weights that were
				// used are summed, e.g. 9 at a corner, so the output stays normalized.
				rImage[i+j*width] = sum/num;
			}
		}
	}

	public Image StartWrinkle_Thickness(Image pcolorimg) {
		
		Image WrinkleImage;

		int nWidth = pcolorimg.mWidth;
		int nHeight = pcolorimg.mHeight;
	
		// Only 640x480 input is analysed; any other size returns the input object itself and
		// leaves m_SLevelWrinkleNew unchanged.
		if (nWidth != 640 || nHeight != 480) return WrinkleImage = pcolorimg;

		WrinkleImage = new Image();

		WrinkleImage.CopyFrom(pcolorimg);

		int gryImage[] = new int[nWidth*nHeight];
		int soImage[] = new int[nWidth*nHeight];
	
		//////////////  image preprocessing  ///////////////////
	
		int pTempRGB[] = pcolorimg.mpRGB;

		int hthreshold =  40;
		int lthreshold =  20;

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{
				double vmin, vmax,dbred,dbgreen,dbblue,dbs;
				int intensity;

				int index = i + j*nWidth;
				int red = pTempRGB[index]>>16 & 0xff;
				int green = pTempRGB[index]>>8 & 0xff; 
				int blue = pTempRGB[index] & 0xff;
				intensity = (int)(0.299*red + 0.587*green + 0.114*blue);

				///////////////////  global normalization ////////////												
				intensity += hthreshold;
				if(intensity > 255) intensity = 255;
				intensity = intensity - hthreshold - lthreshold;
				if(intensity < 0) intensity = 0;
				intensity = intensity + lthreshold;		

				gryImage[index] = intensity;
						
				dbred = red/255.0;
				dbgreen = green/255.0;
				dbblue = blue/255.0;		

				if(dbred > dbblue)	{
					if(dbred > dbgreen) vmax = dbred;
					else vmax = dbgreen;
				}
				else	{
					if(dbblue > dbgreen) vmax = dbblue;
					else vmax = dbgreen;
				}

				if(dbred < dbblue)	{
					if(dbred < dbgreen) vmin = dbred;
					else vmin = dbgreen;
				}
				else	{
					if(dbblue < dbgreen) vmin = dbblue;
					else vmin = dbgreen;
				}

				// HSL saturation. Pure black and pure white give 0/0, which is NaN, and the int
				// cast at 489 turns NaN into 0.
				if( (vmax+vmin)/2 < 0.5 ) dbs = (vmax - vmin)/(vmax + vmin);
				else dbs = (vmax - vmin)/(2-(vmax+vmin));

				soImage[index] = (int)(255.0*dbs);
			}
		}

		int gImage[] = new int[nWidth*nHeight];
		int sImage[] = new int[nWidth*nHeight];

		/////////////  wrinkle detection with different scales  /////////////

		/////////////////   patch based level detection       /////////////////

		System.arraycopy(gryImage, 0, gImage, 0,gryImage.length);
		makeWrinkle(gImage, 7, nWidth, nHeight, true);

		System.arraycopy(soImage, 0, sImage, 0,soImage.length);
		makeWrinkle(sImage, 7, nWidth, nHeight, false);	

		int thres_g = 10;
		int thres_s = 30;

		/////////////  A potential wrinkle pixel has both 'strong adaptive gradient' and 'low saturation'         ////////////
		int wcImage[] = new int[nWidth*nHeight];

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{
				int index = i + j*nWidth;				
				int intensity = gImage[index];
				int intensity2 = sImage[index];

				if(intensity >= thres_g && intensity2 < thres_s)
					wcImage[index] = 255;
				else
					wcImage[index] = 0;
			}
		}

		int wIndexImage[] = new int[nWidth*nHeight];
		int factor = 1;
		int width = nWidth/factor;
		int height = nHeight/factor;

		int goImage[] = new int[nWidth*nHeight];

		System.arraycopy(gryImage, 0, goImage, 0,gryImage.length);
		System.arraycopy(gryImage, 0, gImage, 0,gryImage.length);

		makeWrinkle(gImage, 3, width, height, false);

		int pResultRGB[] = WrinkleImage.mpRGB;

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{				
				int index = i + j*nWidth;		
				int index2 = (i/factor) + (j/factor)*width;	
				int intensity = gImage[index2];			

				if(intensity >= thres_g && wcImage[index] == 255)
				{
					pResultRGB[index] = Image.GetRGBValue(165,30,30);
					gryImage[index] = 50;
					wIndexImage[index] = 1;
				}
				else
				{
					gryImage[index] = 0;
					wIndexImage[index] = 0;
				}
			}
		}	

		
	
		factor = 2;
		width = nWidth/factor;
		height = nHeight/factor;

		int gImage2[] = new int[width*height];
		int goImage2[] = new int[width*height];
		int bImage2[] = new int[width*height];

		reSize_Linear(goImage, gImage2, width, height);	
		// gImage2 goes through makePyrWrinkle and sizeFilter before it is read as the detection
		// map, so the next level is built from the copy in goImage2.
		System.arraycopy(gImage2, 0, goImage2, 0,gImage2.length);
		makePyrWrinkle(gImage2, bImage2, 3, width, height);
		// The minimum size halves with each halving of resolution: 20, 10, 5.
		sizeFilter(bImage2, gImage2, 20, width, height );

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{				
				int index = i + j*nWidth;		
				int index2 = (i/factor) + (j/factor)*width;		
				int intensity = gImage2[index2];	

				if(intensity >= thres_g && wcImage[index] == 255)
				{
					pResultRGB[index] = Image.GetRGBValue(120,5,5);
					gryImage[index] = 100;
					wIndexImage[index] = 2;
				}
			}
		}

	
		factor = 4;
		width = nWidth/factor;
		height = nHeight/factor;

		int gImage3[] = new int[width*height];
		int goImage3[] = new int[width*height];
		int bImage3[] = new int[width*height];

		int pbImage[] = new int[width*height];
		int pgImage[] = new int[width*height];	

		reSize_Linear(goImage2, gImage3, width, height);	
		System.arraycopy(gImage3, 0, goImage3, 0,gImage3.length);
		System.arraycopy(gImage3, 0, pgImage, 0,gImage3.length);
		makePyrWrinkle(gImage3, bImage3, 3, width, height);
		sizeFilter(bImage3, gImage3, 10, width, height );
	
		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{				
				int index = i + j*nWidth;
				int index2 = (i/factor) + (j/factor)*width;
				int intensity = gImage3[index2];					

				if(intensity >= thres_g && wcImage[index] == 255)
				{
					// Later scales overwrite color and wIndexImage, so the coarsest scale that
					// hits a pixel decides its final level.
					pResultRGB[index] = Image.GetRGBValue(60,5,5);
					gryImage[index] = gryImage[index] + 1;	
					wIndexImage[index] = 4;
				}

				// pbImage marks quarter-scale hits without the saturation test from wcImage.
				if(intensity >= thres_g) pbImage[index2] = 255;
				else pbImage[index2] = 0;
			}			
		}

	
		factor = 8;

		width = nWidth/factor;
		height = nHeight/factor;	

		int gImage4[] = new int[width*height];
		int bImage4[] = new int[width*height];

		reSize_Linear(goImage3, gImage4, width, height);
		makePyrWrinkle(gImage4, bImage4, 3, width, height);
		sizeFilter(bImage4, gImage4, 5, width, height );	
	

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{				
				int index = i + j*nWidth;
				int index2 = (i/factor) + (j/factor)*width;
				int intensity = gImage4[index2];

				if(intensity >= thres_g && wcImage[index] == 255)
				{
					pResultRGB[index] = Image.GetRGBValue(0,0,0);
					gryImage[index] = gryImage[index] + 1;
					wIndexImage[index] = 8;
				}	

				// width is nWidth/8 here, so width*2 is the row length of the quarter-scale
				// pbImage; each eighth-scale hit marks the matching quarter-scale cell.
				if(intensity >= thres_g) pbImage[(i/4) + (j/4)*width*2] = 255;
			}
		}
		
		// Reset to quarter size to match pbImage before postWrinkle and before reading pboImage at
		// 683.
		width = nWidth/4;
		height = nHeight/4;
		

		int pboImage[] = new int[width*height];
		System.arraycopy(pbImage, 0, pboImage, 0,pbImage.length);
		postWrinkle(pboImage,pbImage,width, height);	

		int nWCount = 0, nWThickCount = 0, nWThinCount = 0;

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{				
				int index = i + j*nWidth;		
				int index2 = (i/4) + (j/4)*width;						

				if(pboImage[index2] == 50)
				{
					// Codes in gryImage are 50 for scale 1 and 100 for scale 2, with 1 added for
					// each of scales 4 and 8. Here 1, 51 and 101 (one coarse hit) or 2, 52 and 102
					// (two) all match, so the pixel is first reset to the input color. The next
					// two checks then restore the finer-scale mark, so their order after this one
					// matters.
					if(gryImage[index]%50 == 1 || gryImage[index]%50 == 2)
					{
						pResultRGB[index] = pTempRGB[index];
						wIndexImage[index] = 0;
					}
					if(gryImage[index] == 51 || gryImage[index] == 52)
					{
						pResultRGB[index] = Image.GetRGBValue(165,30,30);	
						wIndexImage[index] = 1;	
					}
					if(gryImage[index] == 101 || gryImage[index] == 102)
					{
						pResultRGB[index] = Image.GetRGBValue(120,5,5);	
						wIndexImage[index] = 2;	
					}
				}

				// Levels weigh 1, 2, 4, 8 by scale, so coarse detections count more toward the
				// index.
				if(wIndexImage[index] != 0) nWCount+=wIndexImage[index];

				if(wIndexImage[index] == 8)
				{
					nWThickCount+=2;
				}
				else if(wIndexImage[index] == 4)
				{
					nWThickCount++;
				}

				if(wIndexImage[index] == 1) nWThinCount+=2;
				else if(wIndexImage[index] == 2) nWThinCount++;
				
			}
		}

		// Normalized by the pixel count, which is always 640*480 here; e.g. 1000 pixels at level 8
		// give 8000/307200 ≈ 0.026.
		double dbWrinkleIndex = (double)nWCount/(double)((double)nWidth*(double)nHeight);

		m_SLevelWrinkleNew.SetCurrentValue(dbWrinkleIndex);
		return WrinkleImage;
	}
	private void removeNoise(int[] sImage, int OFFSET, boolean CUTOFF, int NEIGHBOR,  int CUTOFF_VALUE, int width, int height)
	{
		int x, y;
		int dirx[] = new int[8], diry[] = new int[8];

		// Writing the relative direction array; the
		// first four directions are up, right, down and left.
		int OFFSET45 = (int)Math.sqrt(OFFSET*OFFSET+OFFSET*OFFSET)/2;

		dirx[0] = 0;  diry[0] = -OFFSET;
		dirx[1] = OFFSET;  diry[1] = 0;
		dirx[2] = 0; diry[2] = OFFSET;
		dirx[3] = -OFFSET; diry[3] = 0;
		dirx[4] = OFFSET45; diry[4] = -OFFSET45;
		dirx[5] = OFFSET45; diry[5] = OFFSET45;
		dirx[6] = -OFFSET45; diry[6] = OFFSET45;
		dirx[7] = -OFFSET45; diry[7] = -OFFSET45;

		for(y=0; y<height; y++)
		{
			for(x=0; x<width; x++)
			{
				int cc = 0, ccc = 0,sum=0, v = 0;
				int index = y*width+x;
				v = sImage[index];

				if((CUTOFF && v>CUTOFF_VALUE) || (!CUTOFF && v<CUTOFF_VALUE))
				{
					for(int k=0;k<8;k++)
					{
						if(dirx[k]+x<0 || dirx[k]+x >= width || diry[k]+y <0 || diry[k]+y >= height)
							continue;
						
						int nid = (dirx[k]+x)+(diry[k]+y)*width;
						int nv = sImage[nid];
						// Neighbours are read as unsigned bytes, so -1 becomes 255. The centre
						// value v is compared without this mapping.
						if(nv<0) nv = 256+nv;

						if(CUTOFF)
						{
							// A neighbour greater than v-5 counts as similar, and darker ones feed
							// the average.
							if(v-5 < nv)
								cc++;
							else
							{
								sum += nv;
								ccc++;
							}
						}
						else
						{
							// A neighbour counts as similar unless it is at least 10 above v, and
							// only those brighter ones are averaged.
							if(v+10> nv )
								cc++;
							else
							{
								sum += nv;
								ccc++;
							}
						}
					}
					// When at most NEIGHBOR neighbours are similar, the pixel becomes the mean of
					// the others. Out-of-image neighbours are skipped, so edge pixels are replaced
					// more readily.
					if(cc<=NEIGHBOR && ccc>0)
					{
						v = (sum / ccc);
						// Written in place, so pixels later in the scan see already smoothed
						// values.
						sImage[y*width+x] = v;
					}
				}

			}
		}		
	}

	/**
	 * gImage의 연결 영역을 라벨링하고,
	 * bImage 값이 있는 픽셀을 포함한 영역은 gImage에서 지운다.
	 * 
	 * @param gImage
	 * @param bImage
	 * @param width
	 * @param height
	 */
	private void removeNoCuticle(int[] gImage, int[] bImage, int width, int height)
	{
		// nImage holds -1 for background, 0 for unlabelled foreground and a positive label
		// otherwise.
		int[] nImage = new int[width * height];

		// Labeling
		int x, y;
		int size = width*height;
		int[] queueListX = new int[size];
		int[] queueListY = new int[size];
		int[] currentListX = new int[size];
		int[] currentListY = new int[size];

		int label_number = 1;
	
		int[] dirX = new int[8], dirY = new int[8];
		int ptx, pty;

		// Writing the relative direction array
		dirX[0] = -1;	dirY[0] = 0;
		dirX[1] = 0;	dirY[1] = -1;
		dirX[2] = 1;	dirY[2] = 0;
		dirX[3] = 0;	dirY[3] = 1;
		dirX[4] = 1;	dirY[4] = 1;
		dirX[5] = 1;	dirY[5] = -1;
		dirX[6] = -1;	dirY[6] = -1;
		dirX[7] = -1;	dirY[7] = 1;

		for(y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				int index = x + y*width;
				if(gImage[index] > 0 )
					nImage[index] = 0;
				else
					nImage[index] = -1;
			}
		}

		int end,last, start;
		start = end = 0;
		for(y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				int index = x + y*width;
				
				if (nImage[index] != 0) continue;
				
				nImage[index] = label_number;
				queueListX[end] = x;
				queueListY[end] = y;
				end++;						
				last = 0;
				currentListX[last] = x;
				currentListY[last] = y;
				last++;						
				boolean CUT = false;
				// The queue is circular over size slots, and each pixel is queued at most once, so
				// end never overtakes start.
				if (end == size) end = 0;
				boolean isTrue = true;
				while (isTrue)
				{
					ptx = queueListX[start];
					pty = queueListY[start];
					start++;
					if (start == size) start = 0;

					for (int k = 0; k < 8; k++)
					{
						if (dirX[k] + ptx < 0 || dirX[k] + ptx >= width
								|| dirY[k] + pty < 0 || dirY[k] + pty >= height)
							continue;
						index = (dirX[k] + ptx) + ((dirY[k] + pty)) * width;
						if (nImage[index] != 0) continue;
						
						nImage[index] = label_number;
						queueListX[end] = dirX[k] + ptx;
						queueListY[end] = dirY[k] + pty;
						end++;
						currentListX[last] = dirX[k] + ptx;
						currentListY[last] = dirY[k] + pty;
						last++;						
						if(bImage[index] != 0)
							CUT =true;
						
						if (end == size) end = 0;

					}
					if (start == end)
					{
						isTrue = false;
					}
				}
				label_number++;
				// The queue is empty here, so resetting both indices keeps it consistent for the
				// next component.
				end = 0;
				start = 0;
				
				if(CUT)
				{
					for(int z=0; z<last;z++)
					{
						int id = currentListX[z]+ currentListY[z]*width;
						gImage[id] = 0;
					}
				}
			}
		}
	}

	/**
	 * post-processing for wrinkle
	 * 라벨별로 가장 먼 점에서부터 거리 이미지를 만들고,
	 * 끝점에서부터 경로를 추적하여 주름 라인을 만든다.
	 * 분기점은 100, 라인은 255로 gImage에 표시하고, 남은 라벨을 다시 번호 매긴다.
	 * @param gImage
	 * @param lImage 새 라벨이 저장될 곳
	 * @param width
	 * @param height
	 * @return 새 라벨 수 + 1
	 */
	private int postWrinkle5(int[] gImage, int[] lImage, int width, int height)
	{
		int x,y;
		int dirX[],dirY[];
		
		int ArraySize = width*height;
		int[] queueListX = new int[ArraySize];
		int[] queueListY = new int[ArraySize];
		int label_number=1;
		int ptx, pty;
		
		int index;
				
		int[] nImage = new int[width * height];
	
		dirX = new int[56];
		dirY = new int[56];

		// Writing the relative direction array
		dirX[0] = -1;	dirY[0] = 0;
		dirX[1] = 0;	dirY[1] = -1;
		dirX[2] = 1;	dirY[2] = 0;
		dirX[3] = 0;	dirY[3] = 1;
		dirX[4] = 1;	dirY[4] = 1;
		dirX[5] = 1;	dirY[5] = -1;
		dirX[6] = -1;	dirY[6] = -1;
		dirX[7] = -1;	dirY[7] = 1;		
		
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(gImage[index]==0) nImage[index]=-1;
				else
					nImage[index] = 0;
			}
		

		int end,start;
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(nImage[index]==0)
				{
					start= end= 0;
					nImage[index] = label_number;
					queueListX[end] = x;
					queueListY[end] = y;
					end++;						
					boolean isTrue = true;
					while(isTrue)
					{
						ptx = queueListX[start];
						pty = queueListY[start];
						start++;
						for (int k=0;k<8;k++) 
						{
							if (dirX[k]+ptx<0 || dirX[k]+ptx>=width || dirY[k]+pty<0 || dirY[k]+pty>=height) continue;
							index = (dirX[k]+ptx)+(dirY[k]+pty)*width;
							if(nImage[index]==0)
							{
								nImage[index] = label_number;
								queueListX[end] = dirX[k] + ptx;
								queueListY[end] = dirY[k] + pty;
								end++;
							}
						}
						if(start==end)
						{	
							isTrue = false;
						}
					}
					// 15픽셀 미만의 작은 영역은 라벨에서 뺀다.
					if(end<15)						
					for(int k=0;k<end;k++)
					{
						index =  queueListX[k] + queueListY[k]*width;
						nImage[index] = 0;
					}
					
					label_number++;
				}
			}
		int[] tImage = new int[width*height];
		int[] bImage = new int[width*height];
		
		// The copy must be taken before the count pass zeroes gImage, because the path tracing
		// picks its steps by these original values.
		System.arraycopy(gImage, 0, bImage, 0, gImage.length);
		
		CLabelInfo labelInfo[] = new CLabelInfo[label_number];
		
		for(int i=0;i<label_number;i++)
			labelInfo[i] = new CLabelInfo();

		//라벨별 카운트 
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(nImage[index]>0) labelInfo[nImage[index]].size++;
				else
					nImage[index] = -1;
				gImage[index] = 0;

			}
		
		
		int olabel_number = label_number;

		// 라벨별 points 재정렬 초기화
		for(int l=1; l<label_number;l++)
		{
			if(labelInfo[l].size==0) continue;
			labelInfo[l].pointX = new int[labelInfo[l].size];
			labelInfo[l].pointY = new int[labelInfo[l].size];
			labelInfo[l].size = 0;
		}
		
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(nImage[index]>0) 
				{
					labelInfo[nImage[index]].pointX[labelInfo[nImage[index]].size] = x;
					labelInfo[nImage[index]].pointY[labelInfo[nImage[index]].size++] = y;
					tImage[index] = 0;
				}
				else
				{
					tImage[index] = -1;
				}
			}
		
		// 라벨별로 다른 점들과의 거리 합이 가장 큰 점을 시작점으로 정함
		start = end = 0;
		// Every pair of points is measured, so the cost grows with the square of the label size.
		for(int i=1;i<label_number;i++)
		{
			if(labelInfo[i].size==0) continue;

			int[] distance = new int[labelInfo[i].size];
			int maxdist=0, maxi=0;
					
			for(int k=0;k<labelInfo[i].size;k++)
			{
				distance[k] = 0;
				for(int j=0;j<labelInfo[i].size;j++)
				{
					if(j==k) continue;
					distance[k] +=  dist(labelInfo[i].pointX[k],labelInfo[i].pointY[k], labelInfo[i].pointX[j], labelInfo[i].pointY[j]);
				}
				if(maxdist<distance[k])
				{
					maxdist = distance[k] ;
					maxi = k;
				}
			}
			index = labelInfo[i].pointX[maxi] +  labelInfo[i].pointY[maxi]*width;
			tImage[index] = 1;
			
			// All seeds share one queue, but labels are disjoint 8-connected regions, so each
			// distance map grows only from its own seed. The seed holds 1 and each step adds 1.
			queueListX[end] = labelInfo[i].pointX[maxi];
			queueListY[end] = labelInfo[i].pointY[maxi]; 				
			end++;
		}

		// 시작점에서부터 거리 전파
		boolean isTrue;
		// The loop dequeues before testing for an empty queue, so it must not start when no label
		// survived.
		if(end==0) isTrue = false;
		else
			isTrue = true;
		
		while(isTrue)
		{
			ptx = queueListX[start];
			pty = queueListY[start];
			start ++;
			for(int k=0; k<8; k++)
			{
				if (dirX[k]+ptx<0 || dirX[k]+ptx>=width || dirY[k]+pty<0 || dirY[k]+pty>=height) continue;
				index = (dirX[k]+ptx)+(dirY[k]+pty)*width;
				if(tImage[index] == 0)
				{
					tImage[index] = tImage[pty*width+ptx]+1;
					queueListX[end] = ptx+dirX[k];
					queueListY[end] = pty+dirY[k];
					end++;
				}				
			}			
			if(start == end)
				isTrue = false;
		}

		// The first eight entries stay the 8-neighbours, and entries 8 to 55 widen the search to
		// offsets of up to 4 pixels.
		dirX[8]=-2; 	 dirY[8]=0;
		dirX[9]=0; 		 dirY[9]=-2;
		dirX[10]=2; 	 dirY[10]=0;
		dirX[11]=0; 	 dirY[11]=2;

		dirX[12]=-2; 	 dirY[12]=-1;
		dirX[13]=-1; 	 dirY[13]=-2;
		dirX[14]=2; 	 dirY[14]=-1;
		dirX[15]=1; 	 dirY[15]=-2;
		dirX[16]=2; 	 dirY[16]=1;
		dirX[17]=1; 	 dirY[17]=2;
		dirX[18]=-2; 	 dirY[18]=1;
		dirX[19]=-1; 	 dirY[19]=2;
		dirX[20]=-3; 	 dirY[20]=1;
		dirX[21]=-3; 	 dirY[21]=0;
		dirX[22]=-3; 	 dirY[22]=-1;
		dirX[23]=-1; 	 dirY[23]=-3;
		dirX[24]=0; 	 dirY[24]=-3;
		dirX[25]=1; 	 dirY[25]=-3;
		dirX[26]=-1; 	 dirY[26]=3;
		dirX[27]=0; 	 dirY[27]=3;
		dirX[28]=1; 	 dirY[28]=3;
		dirX[29]=3; 	 dirY[29]=-1;
		dirX[30]=3; 	 dirY[30]=0;
		dirX[31]=3; 	 dirY[31]=1;
		dirX[32]=2; 	 dirY[32]=-2;
		dirX[33]=2; 	 dirY[33]=2;
		dirX[34]=-2; 	 dirY[34]=2;
		dirX[35]=-2; 	 dirY[35]=-2;
		dirX[36]=-4; 	 dirY[36]=1;
		dirX[37]=-4; 	 dirY[37]=0;
		dirX[38]=-4; 	 dirY[38]=-1;
		dirX[39]=-1; 	 dirY[39]=-4;
		dirX[40]=0; 	 dirY[40]=-4;
		dirX[41]=1; 	 dirY[41]=-4;
		dirX[42]=-1; 	 dirY[42]=4;
		dirX[43]=0; 	 dirY[43]=4;
		dirX[44]=1; 	 dirY[44]=4;
		dirX[45]=4; 	 dirY[45]=-1;
		dirX[46]=4; 	 dirY[46]=0;
		dirX[47]=4; 	 dirY[47]=1;
		dirX[48]=3; 	 dirY[48]=-2;
		dirX[49]=3; 	 dirY[49]=2;
		dirX[50]=-3; 	 dirY[50]=2;
		dirX[51]=-3; 	 dirY[51]=-2;
		dirX[52]=2; 	 dirY[52]=-3;
		dirX[53]=2; 	 dirY[53]=3;
		dirX[54]=-2; 	 dirY[54]=3;
		dirX[55]=-2; 	 dirY[55]=-3;

		
		
		// rImage codes: 50 labelled, 100 corner, 80 consumed corner, 206 path, 186 branch, 255
		// seed.
		int[] rImage = new int[width*height];
		Arrays.fill(rImage, 0);
		
		for(y=0; y<height; y++)
		{
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				{
					if(tImage[index]>0)
					{
						rImage[index] = 50;
																
						int value = tImage[index];
						int labelid = nImage[index];
						// A pixel is a corner (100) when no pixel of its label within these
						// offsets lies farther from the seed. The seed itself becomes 255.
						boolean CORNER = true;
						for(int k=0;k<56 && CORNER; k++)
						{
							if (dirX[k]+x<0 || dirX[k]+x>=width || dirY[k]+y<0 || dirY[k]+y>=height) continue;
							int id = (dirX[k]+x)+(dirY[k]+y)*width;
							if(nImage[id]==labelid && tImage[id]> 0 && value < tImage[id])
								CORNER = false;
						}
						if(CORNER) rImage[y*width+x] = 100;
						if (tImage[index]==1)
							rImage[y*width+x] = 255;						
					}

				}
			}
		}
		// 끝점에서부터 시작점 쪽으로 경로 추적

		int[] pointListX=new int[8];
		int[] pointListY=new int[8];

		int cx,cy;
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(rImage[index]==100)
				{
					// Adjacent corner pixels are chained, marked 80, and replaced by their
					// centroid, rounded down.
					cx = x; cy = y;
					int count = 1;
					rImage[index] = 80;
					int rx = x, ry = y;
					for(int k=0; k<8; k++)
					{
						if (dirX[k]+rx<0 || dirX[k]+rx>=width || dirY[k]+ry<0 || dirY[k]+ry>=height) continue;
						index = rx+dirX[k]+(ry+dirY[k])*width;
						if(rImage[index]==100)
						{
							rImage[index] = 80;
							cx += dirX[k] + rx;
							cy += dirY[k] + ry;
							count++;
							rx += dirX[k];
							ry += dirY[k];
							k=0;
						}
					}
					if(count>0)
					{
						cx /= count;
						cy /= count;
						rImage[cy*width+cx]=206;
						gImage[cy*width+cx]=255;
					}
					isTrue = true;
					ptx = cx;
					pty = cy;
					// The walk descends the distance map from the first corner's value, one step
					// per pass, taking the neighbour brightest in bImage.
					int cvalue = tImage[x+y*width];
					while(isTrue)
					{
						count=0;
						for(int k=0;k<8;k++)
						{
							if (dirX[k]+ptx<0 || dirX[k]+ptx>=width || dirY[k]+pty<0 || dirY[k]+pty>=height) continue;
							int id = (dirX[k]+ptx)+(dirY[k]+pty)*width;
							if(tImage[id] == cvalue-1)
							{
								pointListX[count] = dirX[k]+ptx;
								pointListY[count] = dirY[k]+pty;
								count++;
							}
						}
						int maxi=0, max=0;
						for(int k=0;k<count;k++)
						{
							int bvalue = bImage[pointListX[k]+pointListY[k]*width];
							if(bvalue<0) bvalue = 256+bvalue;
							if(bvalue>max)
							{
								max = bvalue;
								maxi = k;
							}
						}
						// The step that meets a stop condition is still drawn. At cvalue 2 the
						// seed (value 1) gets marked, and a path reaching an earlier one re-marks
						// the shared pixel.
						if(cvalue == 2  || count==0 || rImage[pointListX[maxi]+pointListY[maxi]*width] == 206) isTrue = false;
						rImage[pointListX[maxi]+pointListY[maxi]*width] = 206;
						gImage[pointListX[maxi]+pointListY[maxi]*width] = 255;
						
						cvalue--; 
						ptx = pointListX[maxi];
						pty = pointListY[maxi];
					}
				}
			}

		// 분기점과 끝점을 찾아 표시함
		dirX = new int[8];
		dirY = new int[8];

		dirX[0]=-1; 	 dirY[0]=0;
		dirX[1]=-1; 	 dirY[1]=-1;
		dirX[2]=0; 	 dirY[2]=-1;
		dirX[3]=1; 	 dirY[3]=-1;
		dirX[4]=1; 	 dirY[4]=0;
		dirX[5]=1; 	 dirY[5]=1;
		dirX[6]=0; 	 dirY[6]=1;
		dirX[7]=-1; 	 dirY[7]=1;
		
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(rImage[index]==206)
				{
					//분기점 좌표
					int count = 0;
					int branchcount = 0;
					int branchcount2 = 0;
					boolean isMark = false;
					boolean Altb = false;
					boolean altb = false;
					boolean altb2 = false;
					for(int k=0;k<8;k++)
					{
						boolean isFirst = false;
						
						if (dirX[k]+x<0 || dirX[k]+x>=width || dirY[k]+y<0 || dirY[k]+y>=height) continue;
						int id = x+dirX[k]+(y+dirY[k])*width;
						if(rImage[id]==206)
						{
							if(isMark)
								isMark = false;
							else
							{
								branchcount++;
								isMark = true;
								if(k==7 && altb) branchcount--;
								if(k==0) altb = true;
							}
							if(Altb)
								Altb = false;
							else
							{
								branchcount2++;
								Altb = true;
								if(k==7 && altb2)  branchcount2--;
								if(k==0) altb2 = true;
																
							}
							pointListX[count] = x+dirX[k];
							pointListY[count] = y+dirY[k];
							count++;
							isFirst = true;
						}
						else
							isMark = false;
						
						if(rImage[id]==186)
						{
							if(Altb)
								Altb = false;
							else
							{
								Altb = true;
								branchcount2++;
								if(k==7 && altb2)  branchcount2--;
								
								if(k==0) altb2 = true;
							}
						}
						else
						{
							if(!isFirst) Altb = false;
							
						}
										
					}
					if(branchcount>2)
					{
						// Marking the pixel and its path neighbours 186 means pixels scanned later
						// no longer see them as 206, so the result depends on scan order.
						rImage[y*width+x] = 186;
						for(int k=0;k<count;k++)
							rImage[pointListX[k]+pointListY[k]*width] = 186;
						gImage[y*width+x] = 100;
					}
					else
					{
						// A single run of path or branch neighbours marks an end point.
						if(branchcount2==1)
						{
							gImage[y*width+x] = 100;
						}
					}

				}
			}
		
		//표시된 픽셀이 있는 label만 남기고 번호를 다시 매김
		boolean[] labelTable3 = new boolean[olabel_number];
		int[] labelTable2;
		for(int l=1; l<olabel_number; l++)
			labelTable3[l] = false;
		
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if((gImage[index]==100 || gImage[index]==255) && nImage[index]>0)
					labelTable3[nImage[index]] = true;
			}
		
		// Only labels owning a line (255) or point (100) pixel survive, renumbered from 1 in label
		// order. lImage gets the new label only on those pixels.
		int newlabel = 1;
		labelTable2 = new int[olabel_number];
		for(int l=1; l<olabel_number; l++)
		{
			if(labelTable3[l])
			{
				labelTable2[l] = newlabel++;
			}
		}
		
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if((gImage[index]==100 || gImage[index]==255) && nImage[index]>0)
					lImage[index] = labelTable2[nImage[index]];
				else
					lImage[index] = 0;
			}

		
		// One past the last new label, or 1 when nothing survived.
		return newlabel;
		
	}

    /*
     * Post-processing for binary wrinkle masks, where a non-zero pixel is foreground. Both methods
     * label 8-connected regions with a breadth-first search and rewrite each region's pixels with an
     * intensity code of 200, 150 or 50.
     */
	/**
	 * Recodes each region of gImage in place by size and thickness. Regions of 10 pixels or fewer
	 * are left unchanged.
	 */
	private void postWrinkle2(int[] gImage, int width, int height) {
		int i;
		int j;
		int ptx;
		int pty;
		int[] nImage = new int[width * height];
		int[] chamferImage2;
		int[] chamferImage;
		int nCount = 0;
		int label = 1;

		// The first four entries are the edge neighbours and the last four the diagonals. All
		// eight are used, so regions are 8-connected.
		int[] dirX = new int[8];
		int[] dirY = new int[8];
		dirX[0] = -1;
		dirY[0] = 0;
		dirX[1] = 0;
		dirY[1] = -1;
		dirX[2] = 1;
		dirY[2] = 0;
		dirX[3] = 0;
		dirY[3] = 1;
		dirX[4] = 1;
		dirY[4] = 1;
		dirX[5] = 1;
		dirY[5] = -1;
		dirX[6] = -1;
		dirY[6] = -1;
		dirX[7] = -1;
		dirY[7] = 1;

		// 初始化
		int ArraySize = width * height;

		int[] queueListX = new int[ArraySize];
		int[] queueListY = new int[ArraySize];
		int[] currentListX = new int[ArraySize];
		int[] currentListY = new int[ArraySize];
		chamferImage = new int[width * height];
		// Padded by one pixel on each side and left at 0, so a pixel on the image edge is treated
		// as lying next to background.
		chamferImage2 = new int[(width + 2) * (height + 2)];

		Arrays.fill(chamferImage2, 0);
		for (j = 0; j < height; j++) {
			for (i = 0; i < width; i++) {
				int index = i + j * width;
				if (gImage[index] != 0) {
					nImage[index] = 0;
					// 1000 acts as "not yet reached" and caps every distance at 1000.
					chamferImage2[i + 1 + (j + 1) * (width + 2)] = 1000;
				} else {
					nImage[index] = -1;
					chamferImage2[i + 1 + (j + 1) * (width + 2)] = 0;
				}
			}
		}
		// 首先向下进行遍歷
		for (j = 1; j <= height; j++) {
			for (i = 1; i <= width; i++) {
				// The forward and backward passes each take the minimum over all eight neighbours
				// at cost 1. Together they give each foreground pixel its chessboard distance to
				// the nearest background or padding pixel.
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (width + 2) * j] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (width + 2) * j] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[(j - 1) * (width + 2) + i] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[(j + 1) * (width + 2) + i] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (j - 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (j + 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (j - 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (j + 1) * (width + 2)] + 1));
			}
		}
		// 接下来往向上进行遍历
		for (j = height; j > 0; j--) {
			for (i = width; i > 0; i--) {
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (width + 2) * j] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (width + 2) * j] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[(j - 1) * (width + 2) + i] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[(j + 1) * (width + 2) + i] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (j - 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (j + 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (j - 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (j + 1) * (width + 2)] + 1));
				// Copied only after the backward pass, so chamferImage holds final distances
				// without the padding.
				chamferImage[i - 1 + (j - 1) * width] = chamferImage2[(width + 2) * j + i];
			}
		}
		int end = 0;
		int start = end;
		int Distthres = 200;
		int DistMinThres = 10;
		int minx;
		int miny;
		int maxx;
		int maxy;
		for (j = 0; j < height; j++) {
			for (i = 0; i < width; i++) {
				int index = i + j * width;
				if (nImage[index] == 0) {
					nImage[index] = label;
					queueListX[end] = i;
					queueListY[end] = j;
					end++;
					nCount = 0;
					currentListX[nCount] = i;
					currentListY[nCount] = j;
					nCount++;
					// Each pixel is enqueued at most once, so a queue of width*height entries
					// never overwrites unread items. It wraps to index 0 only when a region covers
					// the whole image.
					if (end == ArraySize)
						end = 0;

					boolean isTrue = true;
					while (isTrue) {
						ptx = queueListX[start];
						pty = queueListY[start];
						start++;
						if (start == ArraySize) {
							start = 0;
						}
						for (int k = 0; k < 8; k++) {
							if (dirX[k] + ptx >= 0 && dirX[k] + ptx < width && dirY[k] + pty >= 0 && dirY[k] + pty < height) {
								index = dirX[k] + ptx + (dirY[k] + pty) * width;
								if (nImage[index] == 0) {
									nImage[index] = label;
									queueListX[end] = dirX[k] + ptx;
									queueListY[end] = dirY[k] + pty;
									end++;
									currentListX[nCount] = dirX[k] + ptx;
									currentListY[nCount] = dirY[k] + pty;
									nCount++;
									if (end == ArraySize) {
										end = 0;
									}
								}
							}
						}
						if (start == end) {
							isTrue = false;
						}
					}
					label++;
					// The queue is empty after each region, so both indices restart at 0.
					end = 0;
					start = end;
					if (nCount > Distthres) {
						// 认为是纹理
						for (int k = 0; k < nCount; k++) {
							index = currentListX[k] + currentListY[k] * width;
							gImage[index] = 200;
						}
					} else if (nCount > DistMinThres) {
						// 认为是皱纹或者是纹理
						maxx = 0;
						maxy = 0;
						minx = width;
						miny = height;
						int maxCham = 0;
						for (int k = 0; k < nCount; k++) {
							index = currentListX[k] + currentListY[k] * width;
							if (chamferImage[index] > maxCham) {
								maxCham = chamferImage[index];
							}
							if (minx > currentListX[k])
								minx = currentListX[k];
							if (maxx < currentListX[k])
								maxx = currentListX[k];
							if (miny > currentListY[k])
								miny = currentListY[k];
							if (maxy < currentListY[k])
								maxy = currentListY[k];
						}
						int avgSize = (((maxx - minx + 1) + (maxy - miny + 1)) / 2);
						double avgRate = 0.2;
						// Integer division happens before the 0.2 factor. For example, 50 pixels
						// in a 20x10 box give sqrt 7 and avgSize 15. Then (7+15)/2 = 11, and
						// 11*0.2 truncates to 2.
						int ThreholdValue = (int) (((int) Math.sqrt(nCount) + avgSize) / 2 * avgRate);
						int intens = 150;
						// A region whose deepest pixel lies more than the threshold from
						// background counts as thick and gets 50; thinner regions get 150.
						if (maxCham > ThreholdValue) {
							intens = 50;
						}
						for (int k = 0; k < nCount; k++) {
							index = currentListX[k] + currentListY[k] * width;
							gImage[index] = intens;
						}
					}
				}
			}
		}
	}

	/**
	 * Regions come from pbImage > 0. Only pixels whose pboImage value is non-zero are counted and
	 * boxed, and qualifying regions are set to 50 in pboImage.
	 */
	private void postWrinkle(int[] pboImage, int[] pbImage, int width, int height) {
		int i;
		int j;
		int ptx = 0;
		int pty = 0;
		int[] nImage = new int[width * height];
		int ArraySize = width * height;
		int[] queueListX = new int[ArraySize];
		int[] queueListY = new int[ArraySize];
		int[] currentListX = new int[ArraySize];
		int[] currentListY = new int[ArraySize];
		int NumberOfPoints = 0;
		int label = 1;

		int[] dirX = new int[8];
		int[] dirY = new int[8];
		dirX[0] = -1;
		dirY[0] = 0;
		dirX[1] = 0;
		dirY[1] = -1;
		dirX[2] = 1;
		dirY[2] = 0;
		dirX[3] = 0;
		dirY[3] = 1;
		dirX[4] = 1;
		dirY[4] = 1;
		dirX[5] = 1;
		dirY[5] = -1;
		dirX[6] = -1;
		dirY[6] = -1;
		dirX[7] = -1;
		dirY[7] = 1;
		for (j = 0; j < height; j++) {
			for (i = 0; i < width; i++) {
				int index = i + j * width;
				if (pbImage[index] > 0) {
					nImage[index] = 0;
				} else {
					nImage[index] = -1;
				}
			}
		}

		int end = 0;
		int start = end;
		for (j = 0; j < height; j++) {
			for (i = 0; i < width; i++) {
				int index = i + j * width;
				if (nImage[index] == 0) {
					nImage[index] = label;
					queueListX[end] = i;
					queueListY[end] = j;
					end++;
					NumberOfPoints = 0;
					if (end == ArraySize) {
						end = 0;
					}

					boolean isTrue = true;
					int minx = width;
					int miny = height;
					int maxx = 0;
					int maxy = 0;
					while (isTrue) {
						ptx = queueListX[start];
						pty = queueListY[start];
						start++;
						if (start == ArraySize) {
							start = 0;
						}
						for (int k = 0; k < 8; k++) {
							if (dirX[k] + ptx >= 0 && dirX[k] + ptx < width && dirY[k] + pty >= 0 && dirY[k] + pty < height) {
								index = dirX[k] + ptx + (dirY[k] + pty) * width;
								if (nImage[index] == 0) {
									nImage[index] = label;
									queueListX[end] = dirX[k] + ptx;
									queueListY[end] = dirY[k] + pty;
									end++;
									// The seed pixel is never added here. If no pixel qualifies,
									// the box stays inverted, the spans go negative and the "< 8"
									// branch rejects the region.
									if (pboImage[index] != 0) {
										currentListX[NumberOfPoints] = dirX[k] + ptx;
										currentListY[NumberOfPoints] = dirY[k] + pty;
										if (currentListX[NumberOfPoints] < minx)
											minx = currentListX[NumberOfPoints];
										if (currentListX[NumberOfPoints] > maxx)
											maxx = currentListX[NumberOfPoints];
										if (currentListY[NumberOfPoints] < miny)
											miny = currentListY[NumberOfPoints];
										if (currentListY[NumberOfPoints] > maxy)
											maxy = currentListY[NumberOfPoints];
										NumberOfPoints++;
									}
									if (end == ArraySize) {
										end = 0;
									}
								}
							}
						}
						if (start == end) {
							isTrue = false;
						}
					}
					label++;

					end = 0;
					start = end;
					// Rejects regions spanning more than a third of the image, and regions under 8
					// pixels wide or tall.
					boolean isSizeUp = false;
					// 把大块的纤维组织滤掉：宽或高超过图像宽或高1/3的块太大了，滤掉
					if ((maxx - minx) * 3 > width || (maxy - miny) * 3 > height) {
						isSizeUp = false;
					} else if (((maxx - minx) < 8 || (maxy - miny) < 8)) {
						isSizeUp = false;
					} else if ((maxx - minx) >= 12 || (maxy - miny) >= 12 || (maxx - minx) * (maxy - miny) >= NumberOfPoints * 2) {
						// Marks a region only when it fills more than half its box and its aspect
						// ratio is between 0.4 and 2.5. For example, a 20x16 box with 200 points
						// has area 320 < 400 and ratio 1.25, so it is marked.
						if ((maxx - minx) * (maxy - miny) < NumberOfPoints * 2) {
							// maxy - miny is at least 8 here, so the division is never by zero.
							double ratio = (double) (maxx - minx) / (maxy - miny);
							if (ratio >= 0.4 && ratio <= 2.5)
								isSizeUp = true;
						}
					} else
						isSizeUp = false;
					if (isSizeUp) {
						for (int k = 0; k < NumberOfPoints; k++) {
							index = currentListX[k] + currentListY[k] * width;
							pboImage[index] = 50;
						}
					}
				}
			}
		}
	}

    /*
     * Finds pores in a color image, outlines them on a half-size copy and stores their mean size in
     * m_SLevelPore.
     */
    /**
     * Works on two grids: nWidth x nHeight (half the input) for the output, and nTempW x nTempH (a
     * further half) for detection. The returned image is nWidth x nHeight. When b3D is set,
     * p3DImage's gray buffer is darkened in place and must hold nWidth * nHeight entries.
     */
    private Image StartPore_PoreSize(Image pcolorimg, boolean b3D, Image p3DImage) {
        // presize
        int nWidth = pcolorimg.mWidth / 2;
        int nHeight = pcolorimg.mHeight / 2;
        Image presizeColorimg = new Image(nWidth, nHeight, false);

        reSize_ColorLinear(pcolorimg, presizeColorimg, nWidth, nHeight);

        Image PoreImage = new Image();
        PoreImage.CopyFrom(presizeColorimg);

        // threshold
        int[] gryImage = new int[nWidth * nHeight];
        int gray;
        int i, j, y;
        int r, g, b;

        int[] pTempRGB = presizeColorimg.mpRGB;
        int hthreshold = m_nPrHTh, lthreshold = m_nPrLTh;
        int index = 0;
        for (j = 0; j < nHeight; j++) {
            i = 0;
            index = j * nWidth;
            while (i < nWidth) {
                r = (pTempRGB[index] >> 16) & 0xff;
                g = (pTempRGB[index] >> 8) & 0xff;
                b = (pTempRGB[index]) & 0xff;
                // Worked example: luminance 50 gives 50+30-100 = -20, clamped to 0, plus 70 = 70.
                // Luminance 240 gives 270, capped at 255, minus 100 = 155, plus 70 = 225.
                // Luminances in between pass through unchanged.
                gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                gray += hthreshold;
                if (gray > 255)
                    gray = 255;
                gray = gray - hthreshold - lthreshold;
                if (gray < 0)
                    gray = 0;
                gray += lthreshold;
                gryImage[index] = gray;
                index++;
                i++;
            }
        }

        int nF = 2;
        int nTempW = (int) (nWidth / nF);
        int nTempH = (int) (nHeight / nF);

        int[] goImage = new int[nWidth * nHeight];
        int[] gImage = new int[nTempW * nTempH];
        int[] gImage2 = new int[nTempW * nTempH];
        int[] gImage3 = new int[nTempW * nTempH];

        // goImage keeps the clamped gray from before makePoreImage gets gryImage. The working grid
        // is built from this copy.
        System.arraycopy(gryImage, 0, goImage, 0, gryImage.length);
        makePoreImage(gryImage, 10, nWidth, nHeight, true);

        reSize_Linear(goImage, gImage2, nTempW, nTempH);

        doMedianFilter(gImage2, gImage, nTempW, nTempH);

        makePoreImage(gImage, 15, nTempW, nTempH, false);

        // gImage2 and gImage3 start as copies of gImage, so that the seed step below can erode
        // each of them differently.
        System.arraycopy(gImage, 0, gImage2, 0, gImage.length);
        System.arraycopy(gImage, 0, gImage3, 0, gImage.length);

        // Make Seeds
        int[] nImage = new int[nTempW * nTempH];
        int idx, idy, idx2, idy2;
        int linkerbody = 0;

        int[] dirX = new int[20];
        int[] dirY = new int[20];

        dirX[0] = -1;
        dirY[0] = 0;
        dirX[1] = 0;
        dirY[1] = -1;
        dirX[2] = 1;
        dirY[2] = 0;
        dirX[3] = 0;
        dirY[3] = 1;

        dirX[4] = 1;
        dirY[4] = 1;
        dirX[5] = 1;
        dirY[5] = -1;
        dirX[6] = -1;
        dirY[6] = -1;
        dirX[7] = -1;
        dirY[7] = 1;

        dirX[8] = -2;
        dirY[8] = 0;
        dirX[9] = 0;
        dirY[9] = -2;
        dirX[10] = 2;
        dirY[10] = 0;
        dirX[11] = 0;
        dirY[11] = 2;

        dirX[12] = -2;
        dirY[12] = -1;
        dirX[13] = -1;
        dirY[13] = -2;

        dirX[14] = 2;
        dirY[14] = -1;
        dirX[15] = 1;
        dirY[15] = -2;

        dirX[16] = 2;
        dirY[16] = 1;
        dirX[17] = 1;
        dirY[17] = 2;

        dirX[18] = -2;
        dirY[18] = 1;
        dirX[19] = -1;
        dirY[19] = 2;

        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                if (gImage[idx] == 0) {
                    // The first four offsets are the edge neighbours and the next four the
                    // diagonals. gImage2 therefore loses pixels that share an edge with
                    // background, while gImage3 loses any pixel touching background.
                    for (y = 0; y < 8; y++) {
                        if (
                                ((dirX[y] + i >= 0) && (dirX[y] + i < nTempW)) &&
                                        ((dirY[y] + j >= 0) && (dirY[y] + j < nTempH))) {
                            idy = (dirX[y] + i) + (dirY[y] + j) * nTempW;
                            gImage3[idy] = 0;
                            if (y < 4) {
                                gImage2[idy] = 0;
                            }
                        }
                    }

                    // nImage codes: -1 is background, 0 is foreground not yet labeled, and a
                    // positive value is a component label.
                    nImage[idx] = -1;
                } else {
                    nImage[idx] = 0;
                }

            }
        }

        int nCurlink = 0;
        int nChklink = 0;
        boolean bMerge = true;
        linkerbody = 1;
        // Shared by every flood below. Each pixel is queued at most once per flood, because it is
        // labeled when it is queued.
        int ArraySize = nTempW * nTempH / 2;
        // Queue for region merging
        int[] queueListX = new int[ArraySize];
        int[] queueListY = new int[ArraySize];

        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;

                // Seeds only from pixels that survived the edge erosion. The flood then takes in
                // every 8-connected foreground pixel with nImage 0, including eroded ones.
                if ((gImage2[idx] != 0) && (nImage[idx] == 0)) {
                    bMerge = true;
                    nImage[idx] = linkerbody;
                    queueListX[nCurlink] = i;
                    queueListY[nCurlink] = j;
                    nCurlink++;
                    if (gImage3[idx] == 0) {
                        bMerge = true;
                    } else {
                        bMerge = false;
                    }
                    boolean bEndSeed = true;
                    while (bEndSeed == true) {
                        int pi = queueListX[nChklink];
                        int pj = queueListY[nChklink];
                        nChklink++;

                        for (y = 0; y < 8; y++) {
                            if (
                                    ((dirX[y] + pi >= 0) && (dirX[y] + pi < nTempW)) &&
                                            ((dirY[y] + pj >= 0) && (dirY[y] + pj < nTempH))) {
                                idy = (dirX[y] + pi) + (dirY[y] + pj) * nTempW;
                                // bMerge stays true only if no pixel reached has a neighbour that
                                // survived the full 3x3 erosion. In that case the component is
                                // thin everywhere.
                                if (gImage3[idy] != 0) {
                                    bMerge = false;
                                }
                                if (nImage[idy] == 0) {

                                    nImage[idy] = linkerbody;
                                    queueListX[nCurlink] = (dirX[y] + pi);
                                    queueListY[nCurlink] = (dirY[y] + pj);
                                    nCurlink++;
                                }
                            }
                        }

                        if (nChklink == nCurlink) {
                            bEndSeed = false;
                        }
                    }

                    if (bMerge == true) {
                        int nStartX = nTempW, nStartY = nTempW;
                        int nEndX = 0, nEndY = 0;
                        int nBri = 0;

                        for (y = 0; y < nCurlink; y++) {
                            idx = queueListX[y] + queueListY[y] * nTempW;
                            // +500 flags a thin component for removal.
                            nImage[idx] += 500;

                            gray = gImage[idx];
                            if (gray > nBri) {
                                nBri = gray;
                            }

                            if (queueListX[y] < nStartX) {
                                nStartX = queueListX[y];
                            }
                            if (queueListX[y] > nEndX) {
                                nEndX = queueListX[y];
                            }
                            if (queueListY[y] < nStartY) {
                                nStartY = queueListY[y];
                            }
                            if (queueListY[y] > nEndY) {
                                nEndY = queueListY[y];
                            }
                        }

                        // Spans are max minus min, so a 5-pixel-wide blob has span 4. A thin blob
                        // with spans under 5 on both axes and peak gray 130 or more keeps its
                        // label.
                        if (nEndX - nStartX < 5 && nEndY - nStartY < 5 && nBri >= 130) {
                            for (y = 0; y < nCurlink; y++) {
                                idx = queueListX[y] + queueListY[y] * nTempW;
                                nImage[idx] -= 500;
                            }
                        }
                    }

                    linkerbody++;
                    // Reset so that the next component starts at the front of the shared queue.
                    nCurlink = 0;
                    nChklink = 0;
                }
            }
        }

        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                // Flagged thin components are cleared, and their nImage becomes 0, so nImage > 0
                // below means a kept component.
                if (nImage[idx] > 500) {
                    gImage2[idx] = 0;
                    nImage[idx] = 0;
                } else if (nImage[idx] > 0) { // merge완료된 seed
                    // Only nonzero-ness of gImage2 is read afterwards. The modulo just keeps the
                    // value nonzero (200..249).
                    gImage2[idx] = (nImage[idx] % 50) + 200;
                } else {
                    gImage2[idx] = 0;
                }
            }
        }

        int[] nMaxIntens = new int[linkerbody];
        int[] nMaxChamfer = new int[linkerbody];
        for (y = 0; y < linkerbody; y++) {
            nMaxIntens[y] = 0;
            nMaxChamfer[y] = 0;
        }
        // Padded by one pixel on every side, so neighbour reads need no bounds checks and the
        // image border counts as background.
        float[] chamferImg = new float[(nTempW + 2) * (nTempH + 2)];
        int[] chamferImg2 = new int[nTempW * nTempH];

        Arrays.fill(chamferImg, 0);
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                if (gImage2[idx] != 0) {
                    // 1000 marks foreground not yet reached. Both passes only lower it.
                    chamferImg[(i + 1) + (j + 1) * (nTempW + 2)] = 1000;
                } else {
                    chamferImg[(i + 1) + (j + 1) * (nTempW + 2)] = 0;
                }
            }
        }
        int nMid = 0;
        for (j = 1; j <= nTempH; j++) {
            for (i = 1; i <= nTempW; i++) {
                idx = i + (nTempW + 2) * j;

                // Forward pass of a chamfer distance transform: 1 for edge steps, 1.4 for diagonal
                // steps. A pixel whose only background neighbour is diagonal ends at 1.4.
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i - 1) + (nTempW + 2) * j] + 1);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i + 1) + (nTempW + 2) * j] + 1);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[i + (j - 1) * (nTempW + 2)] + 1);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[i + (j + 1) * (nTempW + 2)] + 1);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i - 1) + (j - 1) * (nTempW + 2)] + 1.4f);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i - 1) + (j + 1) * (nTempW + 2)] + 1.4f);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i + 1) + (j - 1) * (nTempW + 2)] + 1.4f);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i + 1) + (j + 1) * (nTempW + 2)] + 1.4f);

            }
        }
        for (j = nTempH; j > 0; j--) {
            for (i = nTempW; i > 0; i--) {
                idx = i + (nTempW + 2) * j;
                // Maps padded (i, j) back to the unpadded working grid.
                idy = (i - 1) + (j - 1) * nTempW;

                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i - 1) + (nTempW + 2) * j] + 1);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i + 1) + (nTempW + 2) * j] + 1);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[i + (j - 1) * (nTempW + 2)] + 1);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[i + (j + 1) * (nTempW + 2)] + 1);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i - 1) + (j - 1) * (nTempW + 2)] + 1.4f);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i - 1) + (j + 1) * (nTempW + 2)] + 1.4f);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i + 1) + (j - 1) * (nTempW + 2)] + 1.4f);
                chamferImg[idx] = Math.min(chamferImg[idx], chamferImg[(i + 1) + (j + 1) * (nTempW + 2)] + 1.4f);

                // Truncated, so a distance of 2.8 is stored as 2.
                chamferImg2[idy] = (int) chamferImg[idx];

                if (chamferImg[idx] > 0) {

                    gray = gImage[idy];
                    // The index is in range: chamfer > 0 only where gImage2 was nonzero, which
                    // holds only for labels 1..linkerbody-1.
                    if (gray > nMaxIntens[nImage[idy]]) {
                        nMaxIntens[nImage[idy]] = gray;
                    }

                    if (chamferImg2[idy] > nMaxChamfer[nImage[idy]]) {
                        nMaxChamfer[nImage[idy]] = chamferImg2[idy];
                    }
                }

                // gImage2(local maxima, x, y) -> 0

                gImage2[idy] = 0;

            }
        }

        int nLabel;
        int[] nImage2 = new int[nTempW * nTempH];
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;

                gray = gImage[idx];
                if (nImage[idx] > 0) {
                    if (gray >= nMaxIntens[nImage[idx]]) {
                        gImage2[idx] = 100;
                    }

                    // Components whose deepest pixel is under 2 from background get no
                    // distance-peak marker. A 200 here overrides the intensity marker 100.
                    if (nMaxChamfer[nImage[idx]] >= 2) {
                        if (chamferImg2[idx] >= nMaxChamfer[nImage[idx]]) {
                            gImage2[idx] = 200;
                        }
                    }
                }

                // nImage2 starts at -1 everywhere. The link step sets seed squares to 0, and the
                // growing step turns those into labels.
                nImage2[idx] = -1;
                gImage[idx] = 0;
            }
        }

        // Link
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;

                if (nImage[idx] > 0) {
                    if (gImage2[idx] != 0) { // local maxima
                        // Square half-width shrinks with depth. maxChamfer 5 gives range 2, a 5x5
                        // square, and maxChamfer 3 or less gives the marker pixel alone.
                        int range = nMaxChamfer[nImage[idx]] - 3;
                        if (range < 0)
                            range = 0;

                        for (idx2 = -range; idx2 <= range; idx2++) {
                            for (idy2 = -range; idy2 <= range; idy2++) {
                                if (
                                        (i + idx2 >= 0) && (i + idx2 < nTempW) && (j + idy2 >= 0) && (j + idy2 < nTempH)) {
                                    idy = (i + idx2) + (j + idy2) * nTempW;
                                    nImage2[idy] = 0;
                                    gImage[idy] = 100;
                                }
                            }
                        }
                    }
                }
                // Cleared so the merge-and-connect pass starts with no claims.
                gImage3[idx] = 0;
            }
        }

        // -------- region growing finish --------
        boolean[] bAvail = new boolean[nTempW * nTempH];

        nLabel = 1;
        nCurlink = 0;
        nChklink = 0;
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                // Growth only covers pixels the link step set to 0, so each label spans joined
                // seed squares.
                if (nImage2[idx] == 0) {
                    nMid = nImage[idx];
                    nImage2[idx] = nLabel;
                    queueListX[nCurlink] = i;
                    queueListY[nCurlink] = j;
                    nCurlink++;

                    boolean bEndSeed = true;
                    while (bEndSeed == true) {
                        int pi = queueListX[nChklink];
                        int pj = queueListY[nChklink];
                        nChklink++;

                        // All 20 offsets reach two pixels out, so seed squares separated by a
                        // one-pixel gap still join.
                        for (y = 0; y < 20; y++) {
                            if (
                                    ((dirX[y] + pi >= 0) && (dirX[y] + pi < nTempW)) &&
                                            ((dirY[y] + pj >= 0) && (dirY[y] + pj < nTempH))) {
                                idx = (dirX[y] + pi) + (dirY[y] + pj) * nTempW;
                                // Stays within the start pixel's component or within background
                                // and cleared pixels. Squares lying over another component's
                                // pixels are not joined.
                                if (nImage[idx] == nMid || nImage[idx] <= 0) {
                                    if (nImage2[idx] == 0) {

                                        nImage2[idx] = nLabel;
                                        queueListX[nCurlink] = (dirX[y] + pi);
                                        queueListY[nCurlink] = (dirY[y] + pj);
                                        nCurlink++;
                                    }
                                }
                            }
                        }

                        if (nChklink == nCurlink) {
                            bEndSeed = false;
                        }
                    }

                    nLabel++;
                    nCurlink = 0;
                    nChklink = 0;
                }
                bAvail[idx] = true;
            }
        }

        // -------- make pore surface finish --------
        // try merge region
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                if (nImage2[idx] > 0) {
                    // Any other label within a 9x9 window is tentatively absorbed into this
                    // pixel's label.
                    for (idx2 = -4; idx2 <= 4; idx2++) {
                        for (idy2 = -4; idy2 <= 4; idy2++) {
                            if (
                                    (i + idx2 >= 0) && (i + idx2 < nTempW) && (j + idy2 >= 0) && (j + idy2 < nTempH)) {
                                idy = (i + idx2) + (j + idy2) * nTempW;
                                if (nImage2[idy] > 0) {
                                    if (nImage2[idx] != nImage2[idy]) {
                                        nCurlink = 0;
                                        nChklink = 0;
                                        nMid = nImage2[idy];
                                        nImage2[idy] = nImage2[idx];
                                        queueListX[nCurlink] = i + idx2;
                                        queueListY[nCurlink] = j + idy2;
                                        nCurlink++;

                                        boolean bEndSeed = true;
                                        while (bEndSeed == true) {
                                            int pi = queueListX[nChklink];
                                            int pj = queueListY[nChklink];
                                            nChklink++;

                                            for (y = 0; y < 8; y++) {
                                                if (
                                                        ((dirX[y] + pi >= 0) && (dirX[y] + pi < nTempW)) &&
                                                                ((dirY[y] + pj >= 0) && (dirY[y] + pj < nTempH))) {
                                                    int idz = (dirX[y] + pi) + (dirY[y] + pj) * nTempW;
                                                    if (nImage2[idz] == nMid) {

                                                        nImage2[idz] = nImage2[idx];
                                                        queueListX[nCurlink] = (dirX[y] + pi);
                                                        queueListY[nCurlink] = (dirY[y] + pj);
                                                        nCurlink++;
                                                    }
                                                }
                                            }

                                            if (nChklink == nCurlink) {
                                                bEndSeed = false;
                                            }

                                        }

                                        // Regions of more than 60 pixels are restored to their old
                                        // label. Only smaller regions stay merged, e.g. 40 pixels
                                        // merge and 61 do not.
                                        if (nCurlink > 60) {
                                            for (y = 0; y < nCurlink; y++)
                                                nImage2[queueListX[y] + queueListY[y] * nTempW] = nMid;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // -------- merge and connect pore surface finish --------
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                if (nImage2[idx] > 0) {
                    for (idx2 = -2; idx2 <= 2; idx2++) {
                        for (idy2 = -2; idy2 <= 2; idy2++) {
                            if (
                                    (i + idx2 >= 0) && (i + idx2 < nTempW) && (j + idy2 >= 0) && (j + idy2 < nTempH)) {
                                idy = (i + idx2) + (j + idy2) * nTempW;

                                // nImage is -1 only for pixels that were background at the seed
                                // step. Cleared thin components (nImage 0) can still be claimed.
                                if (nImage[idy] >= 0) {
                                    gray = gImage3[idy];
                                    if (gray == 0) {
                                        gImage3[idy] = nImage2[idx];
                                    } else if (gray != nImage2[idx]) {
                                        bAvail[idy] = false;
                                        gImage3[idy] = 0;
                                    }
                                }
                            }
                        }
                    }
                    gImage[idx] = (nImage2[idx] % 100) + 100;
                } else {
                    gImage[idx] = 0;
                }
            }
        }

        // Dilation reads the gImage2 snapshot, so each pass grows labels by one pixel only,
        // without cascading. Where two labels meet, the last one scanned wins.
        System.arraycopy(gImage3, 0, gImage2, 0, gImage3.length);

        // dilation
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                if (gImage2[idx] != 0) {
                    for (idx2 = -1; idx2 <= 1; idx2++) {
                        for (idy2 = -1; idy2 <= 1; idy2++) {
                            if (
                                    (i + idx2 >= 0) && (i + idx2 < nTempW) && (j + idy2 >= 0) && (j + idy2 < nTempH)) {
                                if (gImage2[(i + idx2) + (j + idy2) * nTempW] == 0) {
                                    gImage3[(i + idx2) + (j + idy2) * nTempW] = gImage2[idx];
                                }
                            }
                        }
                    }
                }
            }
        }

        // erosion
        System.arraycopy(gImage3, 0, gImage2, 0, gImage3.length);

        // Erosion after dilation closes small gaps and holes inside each label.
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                if (gImage3[idx] == 0) {
                    for (idx2 = -1; idx2 <= 1; idx2++) {
                        for (idy2 = -1; idy2 <= 1; idy2++) {
                            if (
                                    (i + idx2 >= 0) && (i + idx2 < nTempW) && (j + idy2 >= 0) && (j + idy2 < nTempH)) {
                                if (gImage3[(i + idx2) + (j + idy2) * nTempW] != 0) {
                                    gImage2[(i + idx2) + (j + idy2) * nTempW] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        // gxThinning
        int[] dirx2 = new int[8];
        int[] diry2 = new int[8];

        dirx2[0] = -1;
        diry2[0] = 0;
        dirx2[1] = -1;
        diry2[1] = -1;
        dirx2[2] = 0;
        diry2[2] = -1;
        dirx2[3] = 1;
        diry2[3] = -1;
        dirx2[4] = 1;
        diry2[4] = 0;
        dirx2[5] = 1;
        diry2[5] = 1;
        dirx2[6] = 0;
        diry2[6] = 1;
        dirx2[7] = -1;
        diry2[7] = 1;

        // Thinning in place: removals affect pixels scanned later in the same pass. count2 counts
        // set neighbours, count1 counts runs of set neighbours.
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                if (gImage2[idx] != 0) {
                    int count1 = 0;
                    int count2 = 0;
                    boolean bChange = false;
                    int startcount = 100;

                    for (y = 0; y < 8; y++) {
                        if (
                                ((dirx2[y] + i >= 0) && (dirx2[y] + i < nTempW)) &&
                                        ((diry2[y] + j >= 0) && (diry2[y] + j < nTempH))) {
                            idy = (dirx2[y] + i) + (diry2[y] + j) * nTempW;

                            if ((gImage2[idy] != 0) && (bChange == false)) {
                                count1++;
                            }
                            if (gImage2[idy] != 0) {
                                if (startcount == 100) {
                                    startcount = y;
                                }

                                count2++;
                                bChange = true;

                                // A pixel touching a different label is cleared, which keeps
                                // neighbouring pores apart.
                                if (gImage2[idx] != gImage2[idy]) {
                                    gImage2[idx] = 0;
                                }
                                // When neighbours 0 and 7 are both set, the run that wraps around
                                // was counted twice, so the count is corrected here. Reaching y ==
                                // 7 requires the row below to be in range, so the read of
                                // neighbour 6 is in bounds.
                                if (y == 7 && startcount == 0) {
                                    if (count2 <= 2) {
                                        count1 = 1;
                                    } else if (count2 == 3) {
                                        if (count1 <= 2) {
                                            count1--;

                                            if (gImage2[(dirx2[6] + i) + (diry2[6] + j) * nTempW] != 0) {
                                                startcount = 6;
                                            } else {
                                                startcount = 7;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (gImage2[idy] != 0) {
                                    bChange = true;
                                } else {
                                    bChange = false;
                                }
                            }
                        }
                    }

                    // Isolated pixels and endpoints are removed. For example, a pixel with one set
                    // neighbour has count2 = 1 and count1 = 1. A single run of up to three whose
                    // first set neighbour is diagonal is also removed.
                    if (count2 <= 2 && count1 <= 1) {
                        gImage2[idx] = 0;
                    } else if (count2 <= 3 && count1 <= 1 && (startcount % 2) == 1) {
                        gImage2[idx] = 0;
                    }
                }
            }
        }

        // The same pass again, trimming endpoints exposed by the first.
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                if (gImage2[idx] != 0) {
                    int count1 = 0;
                    int count2 = 0;
                    boolean bChange = false;
                    int startcount = 100;

                    for (y = 0; y < 8; y++) {
                        if (
                                ((dirx2[y] + i >= 0) && (dirx2[y] + i < nTempW)) &&
                                        ((diry2[y] + j >= 0) && (diry2[y] + j < nTempH))) {
                            idy = (dirx2[y] + i) + (diry2[y] + j) * nTempW;

                            if ((gImage2[idy] != 0) && (bChange == false)) {
                                count1++;
                            }
                            if (gImage2[idy] != 0) {
                                if (startcount == 100) {
                                    startcount = y;
                                }

                                count2++;
                                bChange = true;

                                if (gImage2[idx] != gImage2[idy]) {
                                    gImage2[idx] = 0;
                                }
                                if (y == 7 && startcount == 0) {
                                    if (count2 <= 2) {
                                        count1 = 1;
                                    } else if (count2 == 3) {
                                        if (count1 <= 2) {
                                            count1--;

                                            if (gImage2[(dirx2[6] + i) + (diry2[6] + j) * nTempW] != 0) {
                                                startcount = 6;
                                            } else {
                                                startcount = 7;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (gImage2[idy] != 0) {
                                    bChange = true;
                                } else {
                                    bChange = false;
                                }
                            }
                        }
                    }

                    if (count2 <= 2 && count1 <= 1) {
                        gImage2[idx] = 0;
                    } else if (count2 <= 3 && count1 <= 1 && (startcount % 2) == 1) {
                        gImage2[idx] = 0;
                    }
                }
            }
        }

        // gxThinning for unfilled pore
        System.arraycopy(gImage2, 0, gImage3, 0, gImage2.length);
        // 3x3 erosion followed by dilation: strands too narrow to survive the erosion disappear.
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                if (gImage2[idx] == 0) {
                    for (idx2 = -1; idx2 <= 1; idx2++) {
                        for (idy2 = -1; idy2 <= 1; idy2++) {
                            if (
                                    (i + idx2 >= 0) && (i + idx2 < nTempW) && (j + idy2 >= 0) && (j + idy2 < nTempH)) {
                                if (0 != gImage2[(i + idx2) + (j + idy2) * nTempW]) {
                                    gImage3[(i + idx2) + (j + idy2) * nTempW] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        System.arraycopy(gImage3, 0, gImage2, 0, gImage3.length);
        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;
                if (gImage3[idx] != 0) {
                    for (idx2 = -1; idx2 <= 1; idx2++) {
                        for (idy2 = -1; idy2 <= 1; idy2++) {
                            if (
                                    (i + idx2 >= 0) && (i + idx2 < nTempW) && (j + idy2 >= 0) && (j + idy2 < nTempH)) {
                                if (0 == gImage3[(i + idx2) + (j + idy2) * nTempW]) {
                                    gImage2[(i + idx2) + (j + idy2) * nTempW] = gImage3[idx];
                                }
                            }
                        }
                    }
                }
            }
        }

        // gxLabeling and sizing pore
        int labelnum = 0;
        // Labels run from 1 to nLabel-1, and index 0 always stays 0.
        int[] countlabel = new int[nLabel];
        for (y = 0; y < nLabel; y++) {
            countlabel[y] = 0;
        }

        for (j = 0; j < nTempH; j++) {
            for (i = 0; i < nTempW; i++) {
                idx = i + j * nTempW;

                y = gImage2[idx];
                if (y > 0) {
                    countlabel[y]++;
                }
            }
        }

        for (y = 0; y < nLabel; y++) {
            // At m_nPrSize 5, a 5-pixel label is dropped and a 6-pixel one is kept.
            if (countlabel[y] <= m_nPrSize) {
                countlabel[y] = 0;
            }

            if (countlabel[y] > 0) {
                labelnum++;
            }
        }

        // make result pore image and sizing
        for (j = 0; j < nHeight; j++) {
            for (i = 0; i < nWidth; i++) {
                idx = i + j * nWidth;
                idx2 = (i / 2) + (j / 2) * nTempW;
                int pvalue = gImage2[idx2];
                if (pvalue > 0) {
                    if (countlabel[pvalue] <= m_nPrSize) {
                        goImage[idx] = 0;
                    } else {
                        goImage[idx] = pvalue;
                    }
                } else {
                    goImage[idx] = pvalue;
                }
            }
        }

        short[] p3DGray = null;
        if (b3D == true)
            p3DGray = p3DImage.mpGray;

        // make pore surface
        for (j = 0; j < nHeight; j++) {
            for (i = 0; i < nWidth; i++) {
                idx = i + j * nWidth;
                int pvalue = goImage[idx];

                if (pvalue == 0)
                    continue;

                for (idx2 = -1; idx2 <= 1; idx2++) {
                    for (idy2 = -1; idy2 <= 1; idy2++) {
                        if (
                                (i + idx2 >= 0) && (i + idx2 < nWidth) && (j + idy2 >= 0) && (j + idy2 < nHeight)) {
                            idy = (i + idx2) + (j + idy2) * nWidth;
                            // Only pixels on a label's boundary are colored. Neighbours outside
                            // the image are skipped, so the image edge does not draw an outline.
                            if (goImage[idy] != pvalue) {
                                PoreImage.mpRGB[idx] = Image.GetRGBValue(255, 30, 10);
                            }
                        }
                    }
                }
                // Applied once per labeled pixel, inside as well as on the outline. The compound
                // assignment narrows back to short.
                if (b3D == true)
                    p3DGray[idx] -= 10;
            }
        }

        double dbPoreIndex = 0;
        for (y = 0; y < nLabel; y++) {
            // With m_nPrWeight 10, each pixel counts 1.
            dbPoreIndex += (double) countlabel[y] * ((double) m_nPrWeight) / 10;
        }
        // Mean kept-label size in working-grid pixels. Labels of 8 and 12 pixels give 20 / 2 = 10.
        // With no label kept this is 0.0 / 0, which gives NaN.
        dbPoreIndex /= labelnum;

        m_SLevelPore.SetCurrentValue(dbPoreIndex);

        return PoreImage;
    }

    /*
     * Detects skin pores in a colour image and turns them into a score in m_SLevelPore and an image
     * with pore outlines drawn in red.
     */
	// Pore detection: shrinks the colour image, labels dark pore regions, filters and thins them,
	// then scores the result.
	private Image StartPore_PoreSize2(Image pcolorimg, boolean b3D, Image p3DImage)
	{	   	
	   	// Work happens at half size, and most steps at quarter size. For example, 1600x1200
	   	// becomes 800x600, then 400x300.
	   	int nWidth, nHeight;	   	
	   	nWidth 	= pcolorimg.mWidth/2;
    	nHeight = pcolorimg.mHeight/2;   	    	    	
    	
	      	
	   	Image presizeColorimg = new Image(nWidth, nHeight, false);	
    	reSize_ColorLinear(pcolorimg, presizeColorimg, nWidth, nHeight);
    	
    	Image PoreImage = new Image();
    	PoreImage.CopyFrom(presizeColorimg);   	    
        
        // Image Data
        int[] gryImage = new int [nWidth*nHeight];
        int[] pTempRGB = presizeColorimg.mpRGB;
        int hthreshold = m_nPrHTh/1;   // High threshold
        int lthreshold = m_nPrLTh/1;  // Low threshold 
        int i, j;
        int index;
        
        // RGB to gray, clamped between the thresholds
        for(j=0;j<nHeight;j++)
        	for(i=0;i<nWidth;i++)
        	{	        	   	        		
	        	index = i + j*nWidth;
	            int red   = (pTempRGB[index]>>16)&0xff;
	            int green = (pTempRGB[index]>>8)&0xff;
	            int blue  = (pTempRGB[index])&0xff;	            
	            
	            int intensity = (int)(0.299*(double)red+0.587*(double)green+0.114*(double)blue);
	            // Clamps gray to [lthreshold, 255 - hthreshold]. Values in between pass through
	            // unchanged. With 30/70: gray 50 -> 80 -> -20 -> 0 -> 70; gray 240 -> 255 -> 155
	            // -> 225; gray 120 -> 150 -> 50 -> 120.
	            intensity += hthreshold;
	            if(intensity>255) intensity=255;  
	            intensity = intensity - hthreshold - lthreshold;
	            if(intensity<0)	intensity = 0;
	            intensity += lthreshold;
	            	            
	            gryImage[index] = intensity;
        	}
        
        int sizeSclae = 2;
        int nreWidth, nreHeight;
        nreWidth = nWidth/sizeSclae;
        nreHeight = nHeight/sizeSclae;
        // goImage keeps the clamped gray image for the shrink below. Near the end it is reused as
        // the half-size label map.
        int[] goImage = new int [nWidth*nHeight];        
        int[] gImage = new int [nreWidth*nreHeight];
        int[] gImage2 = new int [nreWidth*nreHeight];
        int[] gImage3 = new int [nreWidth*nreHeight];

        System.arraycopy(gryImage, 0, goImage, 0, gryImage.length);        
        makePoreImage(gryImage, 10, nWidth, nHeight, true);                
        
        // Shrinks from the saved copy rather than from gryImage, which has already been passed to
        // makePoreImage.
        reSize_Linear(goImage, gImage2, nreWidth, nreHeight);        
        
        doMedianFilter(gImage2, gImage, nreWidth, nreHeight);
        
        makePoreImage(gImage, 15, nreWidth, nreHeight, false);
                       
        int nIndex, nIndex2;    	    
    	System.arraycopy(gImage, 0, gImage2, 0, gImage.length);
    	System.arraycopy(gImage, 0, gImage3, 0, gImage.length);
    	
    	int[] nImage;    	
    	int minx, miny, maxx, maxy; 
    	int nmaxI;
    	boolean isTrue, isTrue2;
    	
    	// Connected components
    	int m, n;
    	nImage = new int[nreWidth*nreHeight];        
    	
        // Offsets 0-3 are the 4-neighbours and 4-7 the diagonals. Offsets 8-19 are the rest of the
        // 5x5 square without its four corners. Loops use k<4, k<8 or k<20 to pick a neighbourhood.
        int[] dirX = new int[20];
    	int[] dirY = new int[20];    	
    	int ptx, pty, ptxnew, ptynew;
    	dirX[0] = -1;dirY[0] = 0;
    	dirX[1] = 0;dirY[1] = -1;
    	dirX[2] = 1;dirY[2] = 0;
    	dirX[3] = 0;dirY[3] = 1;
    	dirX[4] = 1;dirY[4] = 1;
    	dirX[5] = 1;dirY[5] = -1;
    	dirX[6] = -1;dirY[6] = -1;
    	dirX[7] = -1;dirY[7] = 1;    	
    	dirX[8] = -2;dirY[8] = 0;
    	dirX[9] = 0;  dirY[9] = -2;
    	dirX[10] = 2;  dirY[10] = 0;
    	dirX[11] = 0; dirY[11] = 2;
    	dirX[12] = -2;dirY[12] = -1;
    	dirX[13] = -1;dirY[13] = -2;
    	dirX[14] = 2;  dirY[14] = -1;
    	dirX[15] = 1; dirY[15] = -2;
    	dirX[16] = 2;  dirY[16] = 1;
    	dirX[17] = 1; dirY[17] = 2;    	
    	dirX[18] = -2; dirY[18] = 1;
    	dirX[19] = -1; dirY[19] = 2;    	
    	
    	// Background pixels get nImage = -1 and clear their neighbours in gImage2/gImage3
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			
    			// Each background pixel clears its 8 neighbours in gImage3 and its 4 neighbours in
    			// gImage2. This erodes the foreground twice. nImage marks background -1 and
    			// unlabelled foreground 0.
    			if(gImage[nIndex] == 0)
    			{
    				for(int k=0; k<8; k++)
        			{            				
        				if(dirX[k]+i>=0 && dirX[k]+i<nreWidth && dirY[k]+j>=0 && dirY[k]+j<nreHeight)
        				{
        					ptxnew = dirX[k]+i;
        					ptynew = dirY[k]+j;        					
        					gImage3[ptxnew + ptynew*nreWidth] = 0;
        					if(k<4)
        						gImage2[ptxnew + ptynew*nreWidth] = 0;
        				}
        			}                                        	
                    
                    nImage[nIndex] = -1;
    			}
    			else
    				nImage[nIndex] = 0;
    		}
    	}
    	
    	int label = 1; // Start
        int nArraySize = nreWidth*nreHeight/2;
        int[] queueListX = new int[nArraySize];
        int[] queueListY = new int[nArraySize];
        int qhead = 0;
        int qtail = 0;
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			
    			// A component is seeded only where it survives the 4-neighbour erosion. It then
    			// grows over all foreground with nImage 0, so the whole un-eroded region gets the
    			// label.
    			if(gImage2[nIndex] != 0 && nImage[nIndex]==0)
    			{
    				minx = miny = nreWidth;
    				maxx = maxy = 0;
    				nmaxI = 0;
    				isTrue2 = true; 
    				
    				nImage[nIndex] = label;
    		    	queueListX[qtail] = i;
    		    	queueListY[qtail] = j;
    		    	qtail++;
    		    	    
    		    	// isTrue2 stays true only if no pixel of the region, or of its
    		    	// 8-neighbourhood, survived the 8-neighbour erosion, meaning the region is
    		    	// everywhere too thin.
    		    	if(gImage3[nIndex]!=0) isTrue2=false;
    	        
    		    	isTrue = true;        	        
    	            while(isTrue)
    	            {
    	                ptx = queueListX[qhead];
    	                pty = queueListY[qhead];
    	                qhead = qhead + 1;
    	                
    	                for(int k=0; k<8; k++)
            			{            				
            				if(dirX[k]+ptx>=0 && dirX[k]+ptx<nreWidth && dirY[k]+pty>=0 && dirY[k]+pty<nreHeight)
            				{
            					ptxnew = dirX[k]+ptx;
            					ptynew = dirY[k]+pty;
            					nIndex = ptxnew + ptynew*nreWidth;
            					if(gImage3[nIndex]!=0) isTrue2=false;
            					
            					if(nImage[nIndex] == 0)
            					{
            						nImage[nIndex] = label;
                                    queueListX[qtail] = ptxnew;
                                    queueListY[qtail] = ptynew;
                                    qtail++; 
            					}        									
            				}
            			}               	               

    	                if(qhead==qtail)
    	                	isTrue = false;            	                
    	            }  
    	                        	        	            	        	        	            
    	            for(int k = 0; k<qtail; k++) {    	            	

    	                nIndex = queueListX[k]+queueListY[k]*nreWidth;
    	                
    	                // Adding 500 marks thin regions for removal. This relies on the labels
    	                // themselves staying at or below 500.
    	                if(isTrue2) 
    	                	nImage[nIndex] += 500;
    	                
    	                int nIntensity = gImage[nIndex];    	                
    	                if (nIntensity > nmaxI) {
    	                    nmaxI = nIntensity;
    	                }    	                
    	                
    	                if (queueListX[k] < minx) {
    	                    minx = queueListX[k];
    	                }
    	                if (queueListX[k] > maxx) {
    	                    maxx = queueListX[k];
    	                }
    	                if (queueListY[k] < miny) {
    	                    miny = queueListY[k];
    	                }
    	                if (queueListY[k] > maxy) {
    	                    maxy = queueListY[k];
    	                }    	                
    	            }  
    	            
    	            // Thin regions are kept anyway when they are small (bounding box under 5x5)
    	            // and bright (peak gray at least 130).
    	            if(isTrue2 && maxx - minx < 5 && maxy - miny < 5 && nmaxI >= 130)
    	            {
    	            	for(int k = 0; k<qtail; k++) {
        	                nIndex = queueListX[k]+queueListY[k]*nreWidth;
        	                nImage[nIndex] -= 500;
        	            }
    	            }
    	            
    	            // Regions touching the image edge get another +1000 and are always removed.
    	            if(minx <= 0 || miny <= 0 || maxx >= nreWidth-1 || maxy >= nreHeight-1)
    	            {
    	            	for(int k = 0; k<qtail; k++) {
        	                nIndex = queueListX[k]+queueListY[k]*nreWidth;
        	                nImage[nIndex] += 1000;
        	            }
    	            }
    	            
    	            //label change
    	            label++; 
    	            qhead = qtail = 0;    	            
    			}    		
    		}
    	}   	    	
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			// Removed regions reset nImage to 0, so later steps treat them as unlabelled
    			// foreground, not as background (-1).
    			if(nImage[nIndex] > 500)
    			{
    				gImage2[nIndex] = 0;
    				nImage[nIndex] = 0;
    			}
    			else if(nImage[nIndex] > 0)
    			{
    				// Any value from 200 to 249 marks a kept pixel. Only nonzero matters to the
    				// distance step.
    				gImage2[nIndex] = (nImage[nIndex]%50) + 200;
    			}
    			else
    				gImage2[nIndex] = 0;
    		}
    	}
    	
    	int[] nMaxIntens = new int[label]; 
    	int[] nMaxChamfer = new int[label];
    	    	
    	int k;
    	int sizex = nreWidth+2, sizey = nreHeight+2;    	
        
    	for(k=0; k<label; k++)
    	{
    		nMaxIntens[k] = 0;
    		nMaxChamfer[k] = 0;    		
    	}
    	
    	// The distance map has a one-pixel border of 0 so that i-1 and i+1 stay in range. The
    	// image edge then counts as background.
    	float[] chamferImg = new float [sizex*sizey];        
        int[] chamferImg2 = new int [nreWidth*nreHeight];            
        
        Arrays.fill(chamferImg, 0);    
        int nreIndex;
        
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			if(gImage2[nIndex] != 0)
    			{
    				nreIndex = (i+1) + (j+1)*sizex;
    				// 1000 means "not yet reached". Background starts at distance 0.
    				chamferImg[nreIndex] = 1000;
    			}
    			else
    			{
    				nreIndex = (i+1) + (j+1)*sizex;
    				chamferImg[nreIndex] = 0;    				
    			}
    		}
    	}
    	        
        // Chamfer distance, forward direction
    	for(j=1; j<=nreHeight; j++)
    	{
    		for(i=1; i<=nreWidth; i++)
    		{
    			nreIndex = i + sizex*(j);
    			
    			// Chamfer step: orthogonal neighbours cost 1 and diagonals 1.4. After the forward
    			// and backward passes, each kept pixel holds its approximate distance to the
    			// nearest background pixel.
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[i + sizex*(j-1)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[i + sizex*(j+1)]+1);						            			
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j-1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j+1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j-1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j+1)]+1.4f);    			
    		}
    	}
         	        
        // Chamfer distance, backward direction
    	for(j=nreHeight; j>0; j--)
    	{
    		for(i=nreWidth; i>0; i--)
    		{
    			nreIndex = i + sizex*(j);
    			nIndex = (i-1) + nreWidth*(j-1);
    			
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[i + sizex*(j-1)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[i + sizex*(j+1)]+1);						            			
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j-1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j+1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j-1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j+1)]+1.4f);            				
	        	
	        	// Only the backward pass has final distances, so the per-region maxima of gray and
	        	// distance are collected here. A distance above 0 implies a kept pixel, so nImage
	        	// is a valid label index.
	        	chamferImg2[nIndex] = (int)chamferImg[nreIndex];
	        	if (chamferImg[nreIndex] > 0) {
                    int nIntensity = gImage[nIndex];
                    if (nIntensity > nMaxIntens[nImage[nIndex]]) {
                        nMaxIntens[nImage[nIndex]] = nIntensity;
                    }

                    if(chamferImg2[nIndex] > nMaxChamfer[nImage[nIndex]]) {
                        nMaxChamfer[nImage[nIndex]] = chamferImg2[nIndex];
                    }
                }
	        	
	            gImage2[nIndex] = 0;
    		}
    	}
    	    	
    	int[] nImage2 = new int[nreWidth*nreHeight];
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			    			
    			int nIntensity = gImage[nIndex];
                if(nImage[nIndex] > 0) {
                	if (nIntensity >= nMaxIntens[nImage[nIndex]]) {
                		// Seed pixels: 100 marks the region's brightest pixels. 200 marks its
                		// deepest pixels, used only when the region is at least 2 deep.
                		gImage2[nIndex] = 100;
                    }

                	if (nMaxChamfer[nImage[nIndex]] >= 2 && chamferImg2[nIndex] >= nMaxChamfer[nImage[nIndex]]) {
                		gImage2[nIndex] = 200;
                    }
                }
                                
	            nImage2[nIndex] = -1;;
	            gImage[nIndex] = 0;	        
    		}
    	}
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			

	            if(nImage[nIndex] > 0 && gImage2[nIndex] != 0)
	            {
	                // Each seed clears a square whose half-size is the region depth minus 3. Depth
	                // 5 gives a 5x5 square; depth 3 or less gives a single pixel.
	                k = nMaxChamfer[nImage[nIndex]]-3;
	                if(k<0) k = 0;	                
                                      	
	                for(m=-k; m<=k; m++)
	                {	                	
	                	for(n=-k; n<=k; n++)
	                	{     
	                		if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
	                		{
	                			nIndex2 = (i+m) + (j+n)*nreWidth;
	                			nImage2[nIndex2] = 0;
	                			gImage[nIndex2] = 100;
	                		}	                		
	                	}
	                }	                	    			               
	                
	            }
	            gImage3[nIndex] = 0;
    		}
    	}
    	
    	int qhead2 = 0;
    	int qtail2 = 0;
    	
    	boolean[] bAvail = new boolean[nreWidth * nreHeight];
    	
    	label = 1 ;    	    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			// Second labelling runs over the seed squares (nImage2 == 0) using the 20-offset
    			// neighbourhood, so it bridges one-pixel gaps.
    			if(nImage2[nIndex] == 0)
    			{
    				int nOldLabel = nImage[nIndex];
    				
    				nImage2[nIndex] = label;
    		        queueListX[qtail2] = i;
    		        queueListY[qtail2] = j;
    		        qtail2++;		  

    		        isTrue = true;        	        
    	            while(isTrue)
    	            {
    	                ptx = queueListX[qhead2];
    	                pty = queueListY[qhead2];
    	                qhead2 = qhead2 + 1;
    	                
    	                for(k=0; k<20; k++)
            			{            				
            				if(dirX[k]+ptx>=0 && dirX[k]+ptx<nreWidth && dirY[k]+pty>=0 && dirY[k]+pty<nreHeight)
            				{
            					ptxnew = dirX[k]+ptx;
            					ptynew = dirY[k]+pty;
            					
            					nIndex = ptxnew + ptynew*nreWidth;
            					
            					// A square joins the growing label only if its first-pass region
            					// is the same as the seed's, or it was background or removed
            					// (nImage <= 0). This keeps squares from two separate regions
            					// apart.
            					if(nImage2[nIndex] == 0 && (nImage[nIndex] == nOldLabel || nImage[nIndex] <=0))
            					{
            						nImage2[nIndex] = label;
                                    queueListX[qtail2] = ptxnew;
                                    queueListY[qtail2] = ptynew;
                                    qtail2++; 
            					}        									
            				}                				
            			}               	               

    	                if(qhead2==qtail2)
    	                	isTrue = false;            	                
    	            }    	  

    	            qhead2 = qtail2 = 0;
    	            label++;	        				
    			}  
    			bAvail[nIndex] = true;
    		}
    	}
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(nImage2[nIndex] > 0)
    			{
    				// Any other label within a 9x9 window is relabelled to this one. The
    				// relabelling spreads only through the 8-connected pixels of that label that
    				// touch the found pixel.
    				for(m=-4; m<=4; m++)
    		        {
    					for(n=-4; n<=4; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {
    							nIndex = (i+m) + (j+n)*nreWidth;    							
    							
    							if(nImage2[nIndex] > 0 && nImage2[i+j*nreWidth] != nImage2[nIndex])
    							{
    								ptx = i+m;
    								pty = j+n;
    								qhead2 = 0;
    		                    	qtail2 = 0;
    		                    	int nOIndex2 = nImage2[nIndex];
    		                    	
    		                    	// The found pixel is relabelled first so that the flood starts
    		                    	// from it and does not requeue it.
    		                    	nImage2[nIndex] = nImage2[i+j*nreWidth];
    		                    	queueListX[qtail2] = ptx;
    		                        queueListY[qtail2] = pty;
    		                        qtail2++;		  
    	    		    		        isTrue = true;        	        
    	    		    	            while(isTrue)
    	    		    	            {
    	    		    	                ptx = queueListX[qhead2];
    	    		    	                pty = queueListY[qhead2];
    	    		    	                qhead2 = qhead2 + 1;
    	    		    	                
    	    		    	                for(k=0; k<8; k++)
    	    		            			{            				
    	    		            				if(dirX[k]+ptx>=0 && dirX[k]+ptx<nreWidth && dirY[k]+pty>=0 && dirY[k]+pty<nreHeight)
    	    		            				{
    	    		            					ptxnew = dirX[k]+ptx;
    	    		            					ptynew = dirY[k]+pty;      	    		            				
    	    		            					nIndex2 = ptxnew + ptynew*nreWidth;
    	    		            					
    	    		            					if(nImage2[nIndex2] == nOIndex2)
    	    		            					{
    	    		            						nImage2[nIndex2] = nImage2[i+j*nreWidth];
    	    		                                    queueListX[qtail2] = ptxnew;
    	    		                                    queueListY[qtail2] = ptynew;
    	    		                                    qtail2++; 
    	    		            					}   
    	    		            				}                				
    	    		            			}    	    		    	            	               
    
    	    		    	                if(qhead2==qtail2)
    	    		    	                	isTrue = false;            	                
    	    		    	            }
    	    		    	            
    	    		    	            // Large regions are not merged: restore their label
    	    		    	            if(qtail2>60) {
    	    		    	            	for(k=0; k<qtail2; k++) {
    	    		    	            		nIndex2 = queueListX[k] + queueListY[k]*nreWidth;
    	    		    	            		nImage2[nIndex2] = nOIndex2;
    	    		    	            	}
    	    		    	            }
    							}    							
    				        }
    			        }
    		        }    				
    			}    			    			
    		}
    	}
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(nImage2[nIndex] > 0)
    			{
    				for(m=-2; m<=2; m++)
    		        {
    					for(n=-2; n<=2; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {
    							nIndex2 = (i+m) + (j+n)*nreWidth;    							
    							
    							// Every label claims the 5x5 window of non-background pixels in
    							// gImage3. A pixel claimed by two different labels is reset to 0,
    							// which forms a dividing line.
    							if(nImage[nIndex2]>=0) {
    								int nOIndex2 = gImage3[nIndex2];
    								
    								if (nOIndex2 == 0)
    		                        {
    		                        	gImage3[nIndex2] = nImage2[nIndex];
    		                        }
    		                        else if (nOIndex2 != nImage2[nIndex])
    		                        {
    		                        	bAvail[nIndex2] = false; 
    		                        	gImage3[nIndex2] = 0;           
    		                        }
    							}                            
    				        }
    			        }
    		        }
    				
    				gImage[nIndex] = (nImage2[nIndex]%100 + 100);
    			}
    			else
    			{
    				gImage[nIndex] = 0;
    			}
    		}
    	}
    	
    	// One-pixel dilation followed by one-pixel erosion (a closing). It reads a snapshot and
    	// writes the other buffer, so a pixel's result does not depend on changes already made in
    	// the same pass. Where labels compete in the dilation, the last one in scan order wins.
    	System.arraycopy(gImage3, 0, gImage2, 0, gImage3.length);
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage2[nIndex] != 0)
    			{
    				for(m=-1; m<=1; m++)
    		        {
    					for(n=-1; n<=1; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {    				 
    							if(gImage2[(i+m)+(j+n)*nreWidth] == 0)
    		                    	gImage3[(i+m)+(j+n)*nreWidth] = gImage2[nIndex];
    				        }
    			        }
    		        }		
    			}    			
    		}
    	}
    	
    	System.arraycopy(gImage3, 0, gImage2, 0, gImage3.length);
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage3[nIndex] == 0)
    			{
    				for(m=-1; m<=1; m++)
    		        {
    					for(n=-1; n<=1; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {    				 
    							if(gImage3[(i+m)+(j+n)*nreWidth] != 0)
    		                    	gImage2[(i+m)+(j+n)*nreWidth] = 0;
    				        }
    			        }
    		        }		
    			}    			
    		}
    	}
    	
    	// The 8 neighbours in circular order starting left. Odd indices are the diagonals.
    	int[] dirx2 = new int[8];
    	int[] diry2 = new int[8];
    	dirx2[0] = -1;diry2[0] = 0;
    	dirx2[1] = -1; diry2[1] = -1;
    	dirx2[2] = 0; diry2[2] = -1;
    	dirx2[3] = 1; diry2[3] = -1;
    	dirx2[4] = 1; diry2[4] = 0;
    	dirx2[5] = 1; diry2[5] = 1;
    	dirx2[6] = 0; diry2[6] = 1;
    	dirx2[7] = -1; diry2[7] = 1;
    	
    	int count1, count2;
    	
    	// Thinning: remove end points and isolated boundary pixels (two passes)
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage2[nIndex] != 0)
    			{
    				// count1 counts the nonzero neighbours. count2 counts the runs of consecutive
    				// nonzero neighbours around the ring.
    				count1 = count2 = 0;
    				int startcount = 100;
    				isTrue = false;
    				for(k=0; k<8; k++)
    				{ 
    					if(dirx2[k]+i>=0&&dirx2[k]+i<nreWidth&&diry2[k]+j>=0&&diry2[k]+j<nreHeight)
                        {
    						int pptx = dirx2[k]+i;
    						int ppty = diry2[k]+j; 
    						nIndex2 = pptx + ppty*nreWidth;
    						if(gImage2[nIndex2]!=0)
    		                {
    		                    if(!isTrue) count2++;
    		                }
    		                
    		                if(gImage2[nIndex2]!=0)
    		                {
    		                	if(startcount == 100) startcount = k; 
    		                    count1++;
    		                    isTrue=true;
    		                    
    		                	// A pixel touching a different label is cleared at once, which
    		                	// keeps labels separated by at least one zero pixel.
    		                	if(gImage2[nIndex]!=gImage2[nIndex2])
    		                        gImage2[nIndex] = 0;  
    		                    
    		                    // If the run at index 7 continues the run that started at index 0,
    		                    // the two are one run. For neighbours 0, 1 and 7: count1 = 3,
    		                    // count2 drops from 2 to 1, and startcount moves to 6 or 7.
    		                    if(k == 7 && startcount==0)
    		                    {
    		                    	if(count1 <= 2)
    		                    	{
    		                    		count2=1;
    		                    	}
    		                    	else if(count1 == 3 && count2 <= 2)
    		                    	{
    		                    		count2--;
    		                    		if(gImage2[(dirx2[6]+i) + (diry2[6]+j)*nreWidth]!=0)
    		                    			startcount = 6;
    		                    		else
    		                    			startcount = 7;
    		                    	}
    		                    }
    		                }
    		                else if(gImage2[nIndex2]!=0)
    		                {
    		                    isTrue=true;
    		                }
    		                else
    		                {
    		                	isTrue = false;
    		                }
    					}
    					
    				}
    				
    				// Removes end points (at most 2 neighbours in one run), and 3-neighbour pixels
    				// whose run starts on a diagonal. Changes are made in place, so earlier
    				// removals affect later pixels in the same scan.
    				if(count1<=2 && count2<=1)
    	            {
    	                gImage2[nIndex] = 0;
    	            }
    	            else if(count1<=3 && count2<=1 && startcount%2 == 1)
    	            {
    	                gImage2[nIndex] = 0;
    	            }	                
    				
    			}    		
    		}                
    	}    	
    	
    	// A second, identical pass thins what the first one exposed.
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage2[nIndex] != 0)
    			{
    				count1 = count2 = 0;
    				int startcount = 100;
    				isTrue = false;
    				for(k=0; k<8; k++)
    				{   					
    					if(dirx2[k]+i>=0&&dirx2[k]+i<nreWidth&&diry2[k]+j>=0&&diry2[k]+j<nreHeight)
                        {
    						int pptx = dirx2[k]+i;
    						int ppty = diry2[k]+j; 
    						nIndex2 = pptx + ppty*nreWidth;
    						if(gImage2[nIndex2]!=0)
    		                {
    		                    if(!isTrue) count2++;
    		                }
    		                
    		                if(gImage2[nIndex2]!=0)
    		                {
    		                	if(startcount == 100) startcount = k; 
    		                    count1++;
    		                    isTrue=true;
    		                    
    		                	if(gImage2[nIndex]!=gImage2[nIndex2])
    		                        gImage2[nIndex] = 0;  
    		                    
    		                    if(k == 7 && startcount==0)
    		                    {
    		                    	if(count1 <= 2)
    		                    	{
    		                    		count2=1;
    		                    	}
    		                    	else if(count1 == 3 && count2 <= 2)
    		                    	{
    		                    		count2--;
    		                    		if(gImage2[(dirx2[6]+i) + (diry2[6]+j)*nreWidth]!=0)
    		                    			startcount = 6;
    		                    		else
    		                    			startcount = 7;
    		                    	}
    		                    }
    		                }
    		                else if(gImage2[nIndex2]!=0)
    		                {
    		                    isTrue=true;
    		                }
    		                else
    		                {
    		                	isTrue = false;
    		                }
    					}
    					
    				}
    				
    				if(count1<=2 && count2<=1)
    	            {
    	                gImage2[nIndex] = 0;
    	            }
    	            else if(count1<=3 && count2<=1 && startcount%2 == 1)
    	            {
    	                gImage2[nIndex] = 0;
    	            }	                
    				
    			}    		
    		}                
    	}    	    	
    	    	
    	// One-pixel erosion followed by one-pixel dilation (an opening). This drops one-pixel
    	// spurs left by the thinning.
    	System.arraycopy(gImage2, 0, gImage3, 0, gImage2.length);
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage2[nIndex] == 0)
    			{
    				for(m=-1; m<=1; m++)
    		        {
    					for(n=-1; n<=1; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {    				 
    							if(gImage2[(i+m)+(j+n)*nreWidth] != 0)
    		                    	gImage3[(i+m)+(j+n)*nreWidth] = 0;
    				        }
    			        }
    		        }		
    			}    			
    		}
    	}    	    	
    	
    	System.arraycopy(gImage3, 0, gImage2, 0, gImage3.length);
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage3[nIndex] != 0)
    			{
    				for(m=-1; m<=1; m++)
    		        {
    					for(n=-1; n<=1; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {    				 
    							if(gImage3[(i+m)+(j+n)*nreWidth] == 0)
    		                    	gImage2[(i+m)+(j+n)*nreWidth] = gImage3[nIndex];
    				        }
    			        }
    		        }		
    			}    			
    		}
    	}	
    	
    	// Count Label Remove
    	int nlabel = 0;
    	// Indexed by the second-pass labels, which are the values now stored in gImage2.
    	int[] countlabel = new int[label];
    	for(k=0; k<label; k++)
    	{
    		countlabel[k] = 0;
    	}
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;  
    			int nILabel = gImage2[nIndex];
    			if(nILabel > 0)
    				countlabel[nILabel]++;
    		}
    	}
    	
    	for(k=0; k<label; k++)
    	{
    		// Small labels are zeroed, so they count neither toward nlabel nor toward the score.
    		if(countlabel[k]<=m_nPrSize) countlabel[k] = 0;
    		if(countlabel[k]>0) nlabel++;
    	}
    	
    	
    	// Remove Pore
    	for(j=0; j<nHeight; j++)
    	{
    		for(i=0; i<nWidth; i++)
    		{
    			nIndex = i + j*nWidth;  
    			// Nearest-neighbour upscale from the quarter grid: each half-size pixel takes the
    			// label of the pixel at (i/2, j/2).
    			nIndex2 = i/sizeSclae + (j/sizeSclae)*nreWidth;
    			
    			int nILabel = gImage2[nIndex2];
    			if(nILabel>0)
    			{
    				if(countlabel[nILabel]<=m_nPrSize)
        			{
        				goImage[nIndex] = 0;
        			}
        			else
        			{
        				goImage[nIndex] = nILabel;
        			}
    			}
    			else 
    				goImage[nIndex] = nILabel;
    		}
    	}	    	    	    		
    	    	
    	short[] p3DGray = null;
	   	if (b3D)									
	   		p3DGray	= p3DImage.mpGray;
    	    	   	
	   	// Draw Pore Region
    	for(j=0; j<nHeight; j++)
    	{
    		for(i=0; i<nWidth; i++)
    		{
    			nIndex = i + j*nWidth;  
    			if(goImage[nIndex] != 0)
    			{
    				for(m=-1; m<=1; m++)
    		        {
    					for(n=-1; n<=1; n++)
    					{
    						if(i+m>=0 && i+m<nWidth&&j+n>=0&&j+n<nHeight)
                            {
    							nIndex2 = (i+m) + (j+n)*nWidth;
    							// A pixel is drawn when any in-bounds 8-neighbour has a different
    							// label. Regions touching the image edge get no outline along the
    							// edge.
    							if(goImage[nIndex2] != goImage[nIndex])
                            	{
    								PoreImage.mpRGB[nIndex] = Image.GetRGBValue(255,30,10);						
                            	}
            	    		}    						
    					}
    		        }
    				if( b3D)
	        		{		        			
	        			// Darkens every pore pixel in the 3D gray by 10. p3DImage is read only
	        			// when b3D is true.
	        			p3DGray[nIndex] -= 10;		        			
	        		}
    			}
    		}
    	}
    	    	    	
    	double dbPoreIndex = 0;
    	
		// Score = average kept pore area on the quarter grid, times the weight. With weight 10 and
		// pores of 8 and 12 pixels: (8 + 12) * 1.0 / 2 = 10.
		for (k=0; k<label; k++)												
			dbPoreIndex += (double)countlabel[k] * m_nPrWeight / 10.0;	

    	dbPoreIndex /= nlabel;
    	
    	m_SLevelPore.SetCurrentValue(dbPoreIndex);			
 	       	
    	return PoreImage;
	}

	/**
	 * Works on a half-size copy of pcolorimg and returns it with pore outlines painted. Stores the
	 * percentage of pore pixels in m_SLevelPore. When b3D is set, it lowers p3DImage's gray at
	 * pore pixels, so p3DImage must be non-null then.
	 */
	private Image StartPore_New(Image pcolorimg, boolean b3D, Image p3DImage){
		int nWidth = pcolorimg.mWidth / 2;
		int nHeight= pcolorimg.mHeight / 2;
		int nIndex = 0;
		Image presizeColorimg = new Image(nWidth,nHeight,false); //定义32位彩色ARGB图像
		reSize_ColorLinear(pcolorimg,presizeColorimg,nWidth,nHeight);
		
		Image PoreImage = new Image();
		PoreImage.CopyFrom(presizeColorimg);
		
		int[] gryImage = new int[nWidth*nHeight];
		int red,green,blue,intensity;
		int hthreshold = 100;
		int lthreshold = 20;
		int[] pTempRGB = presizeColorimg.mpRGB;
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				nIndex = i + j * nWidth;
				red   = (pTempRGB[nIndex] >> 16) & 0xFF;
				green = (pTempRGB[nIndex] >> 8) & 0xFF;
				blue  = pTempRGB[nIndex] & 0xFF;
				intensity = (int)(0.299 * red + 0.587 * green + 0.114 * blue);
				// Adding then removing hthreshold caps the gray at 155, and the lthreshold pair
				// floors it at 20: gray 200 gives 155, gray 10 gives 20.
				intensity += hthreshold;
				if(intensity > 255){
					intensity = 255;
				}
				intensity -= hthreshold;
				intensity -= lthreshold;
				if(intensity < 0){
					intensity = 0;
				}
				intensity += lthreshold;
				gryImage[nIndex] = intensity;
			}
		}
		
		int factor = 2;
		int width  = nWidth / factor;
		int height = nHeight / factor;
		
		int[] goImage    = new int[nWidth * nHeight];
		int[] gImage     = new int[width * height * 1];
		// goImage must be copied before the next call, which overwrites gryImage with the pore
		// score; after it, gryImage is 0 where no pore was kept, and the > 0 tests below rely on
		// that.
		System.arraycopy(gryImage, 0, goImage, 0, gryImage.length);
		makePoreImage(gryImage,10,nWidth,nHeight,true);//封装了大小毛孔的提取方法
		reSize_Linear(goImage,gImage,width,height);
		
		// The half-size pass uses binner false, so it scores contrast only, not darkness.
		makePoreImage(gImage,10,width,height,false);
		postPore(gImage,width,height);
		int[] tImage1 = new int[nWidth * nHeight];
		int[] tImage2 = new int[nWidth * nHeight];
		Arrays.fill(tImage1, 0);
		int thres = 100;
		int index = 0;
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				// Each full-size pixel reads its coarse cell: with factor 2, pixel (5,7) reads
				// cell (2,3).
				index = i / factor + j / factor * width;
				if (gImage[index] > thres){
					tImage1[j * nWidth + i] = 0xff;
					// A coarse hit grows into a 5x5 area, limited to pixels the full-size pass
					// also kept.
					for (int m = -2; m <= 2; m++){
						for (int n = -2; n <= 2; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								if (gryImage[i + m + (j + n) * nWidth] > 0){
									tImage1[i + m + (j + n) * nWidth] = 0xff;
								}
							}
						}
					}
				}
			}
		}
		
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				// Each coarse cell is written four times and keeps the value of the last pixel
				// visited in its 2x2 block.
				if (tImage1[j * nWidth + i] > 0){
					gImage[i / factor + j / factor * width] = 255;
				}
				else{
					gImage[i / factor + j / factor * width] = 0;
				}
			}
		}
		
		postPore(gImage, width, height);
		Arrays.fill(tImage1, 0);
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				index = i / factor + j / factor * width;
				if (gImage[index] > thres){
					tImage1[j * nWidth + i] = 0xff;
					for (int m = -2; m <= 2; m++){
						for (int n = -2; n <= 2; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								if (gryImage[i + m + (j + n) * nWidth] > 0){
									tImage1[i + m + (j + n) * nWidth] = 0xff;
								}
							}
						}
					}
				}
			}
		}
		
		// nCount is taken before the dilation and erosions, so the index ignores the morphology
		// below.
		int nCount = 0;
		Arrays.fill(tImage2, 0);
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				if (tImage1[j * nWidth + i] > 0){
					nCount++;
					for (int m = -1; m <= 1; m++){
						for (int n = -1; n <= 1; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								tImage2[i + m + (j + n) * nWidth] = 0xff;
							}
						}
					}
				}
			}
		}
		
		// erode
		System.arraycopy(tImage2, 0, tImage1, 0, tImage2.length);
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				if (tImage2[j * nWidth + i] == 0){
					for (int m = -1; m <= 1; m++){
						for (int n = -1; n <= 1; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								tImage1[i + m + (j + n) * nWidth] = 0;
							}
						}
					}
				}
			}
		}
		
		// With the dilation above, the first erosion closes small gaps; this erosion and the next
		// dilation drop specks smaller than 3x3.
		System.arraycopy(tImage1, 0, tImage2, 0, tImage1.length);
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				if (tImage1[j * nWidth + i] == 0){
					for (int m = -1; m <= 1; m++){
						for (int n = -1; n <= 1; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								tImage2[i + m + (j + n) * nWidth] = 0;
							}
						}
					}
				}
			}
		}
		
		// dilate
		System.arraycopy(tImage2, 0, tImage1, 0, tImage2.length);
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				if (tImage2[j * nWidth + i] > 0){
					for (int m = -1; m <= 1; m++){
						for (int n = -1; n <= 1; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								tImage1[i + m + (j + n) * nWidth] = 0xff;
							}
						}
					}
				}
			}
		}
		
		int nIndex2 = 0;
		double dbPoreIndex = 0;

		short[] p3DGray = null;
		if(b3D){
			p3DGray = p3DImage.mpGray;
		}

		// mark pore borders in the output image
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				nIndex2 = i + j * nWidth;
				if (tImage1[nIndex2] > 0){
					for (int m = -1; m <= 1; m++){
						for (int n = -1; n <= 1; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								// Only marked pixels with an unmarked in-image neighbour are
								// painted, so the image edge itself draws no outline.
								if (tImage1[i + m + (j + n) * nWidth] == 0){
									PoreImage.mpRGB[nIndex2] = Image.GetRGBValue(255,30,10);
								}
							}
						}
					}
					if (b3D){
						p3DGray[nIndex2] -= 10;
					}
				}
			}
		}
		
		// E.g. 1200 marked pixels in 200x150 gives 1200*100/30000 = 4.0.
		dbPoreIndex = nCount * 100.0 / (nWidth * nHeight);
		
		m_SLevelPore.SetCurrentValue(dbPoreIndex);
		return PoreImage;
	}

	/**
	 * Overwrites sImage (width*height values) with a pore score: mean excess brightness over a
	 * ring of radius interval, times 10, plus a darkness term when binner; scores under thres
	 * become 0.
	 */
	private void makePoreImage(int[] sImage, int interval, int width, int height, boolean binner) {

		int nMaskWidth = 2*interval+1;
		
		boolean[] bMask  = new boolean[nMaskWidth*nMaskWidth];
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];
		
		double dbDist = 0;
		int index = 0;
		
		// circular mask of radius interval
		for(int i = -interval; i <= interval; i++){
			for(int j = -interval; j <= interval; j++){
				index = i + interval + (j + interval) * nMaskWidth;
				
				dbDist = Math.sqrt(i * i + j * j);
				if(dbDist <= interval){
					bMask[index] = true;
				}
				else{
					bMask[index] = false;
				}
				bMask2[index] = false;
			}
		}
		
		int nCount = 0;
		// The four axis points at exactly radius interval lie outside the scan below, so they are
		// added by hand.
		nMaskX[nCount] = interval;
		nMaskY[nCount++] = 0;
		nMaskX[nCount] = -interval;
		nMaskY[nCount++] = 0;
		nMaskX[nCount] = 0;
		nMaskY[nCount++] = interval;
		nMaskX[nCount] = 0;
		nMaskY[nCount++] = -interval;
		
		int nIndex = 0;
		int nNeibourX[] = new int[8];
		int nNeibourY[] = new int[8];
		
		nNeibourX[0] = -1;
		nNeibourY[0] = 0;
		nNeibourX[1] = 0;
		nNeibourY[1] = -1;
		nNeibourX[2] = 1;
		nNeibourY[2] = 0;
		nNeibourX[3] = 0;
		nNeibourY[3] = 1;
		nNeibourX[4] = 1;
		nNeibourY[4] = 1;
		nNeibourX[5] = 1;
		nNeibourY[5] = -1;
		nNeibourX[6] = -1;
		nNeibourY[6] = -1;
		nNeibourX[7] = -1;
		nNeibourY[7] = 1;
		
		// collect the border points of the circular mask
		boolean bTrue = false;
		// The scan stays one step inside the mask square so the 8-neighbour lookups never leave
		// bMask.
		for (int i = -interval + 1; i <= interval - 1; i++){
			for (int j = -interval + 1; j <= interval - 1; j++){
				if (i == 0 && j == 0) continue;
				index = i + interval + (j + interval) * nMaskWidth;
				bTrue = false;
				
				if (bMask[index] == true){
					for (int k = 0; k < 8; k++){
						nIndex = nNeibourX[k] + i + interval + (nNeibourY[k] + j + interval) * nMaskWidth;
						if (bMask[nIndex] == false){
							bTrue = true;
						}
					}
					if (bTrue == true){
						nMaskX[nCount] = i;
						nMaskY[nCount++] = j;
						bMask2[index] = true;
					}
				}
			}
		}
		// trace the border in order
		int nPointX = interval - 1;
		int nPointY = 0;
		int nCPointX = nPointX;
		int nCPointY = nPointY;
		bTrue = true;
		bMask2[nCPointX + interval + (nCPointY + interval) * nMaskWidth] = false;
		int[] nOrderPtX = new int[nCount-4];
		int[] nOrderPtY = new int[nCount-4];
		int nCountOrder = 0;
		nOrderPtX[nCountOrder] = nCPointX;
		nOrderPtY[nCountOrder++] = nCPointY;
		
		while (bTrue == true){
			boolean bExist = false;
			
			for (int k = 0; k < 4; k++){
				nIndex = nNeibourX[k] + nCPointX + interval + (nNeibourY[k] + nCPointY + interval) * nMaskWidth;
				
				if (bMask2[nIndex] == true){
					nCPointX += nNeibourX[k];
					nCPointY += nNeibourY[k];
					bMask2[nCPointX + interval + (nCPointY + interval) * nMaskWidth] = false;
					bExist = true;
					nOrderPtX[nCountOrder] = nCPointX;
					nOrderPtY[nCountOrder++] = nCPointY;
					break;
				}
			}
			if (bExist == false){
				bTrue = false;
			}
		}
		
		// Reads come from this copy so scores already written to sImage do not feed later pixels.
		int[] tImage = new int[width * height];
		System.arraycopy(sImage, 0, tImage, 0, sImage.length);
		int thres = 100;
		if(mnSeriesName == SkinLevel.SERIESNAME.ASN2){
			thres = 75;
		}
			for(int j = 0;j < height;j++){
				for(int i = 0;i < width;i++){
					int nPCount = 0;
					int nSum = 0;
					int nCPoint = i + j * width;
					int nCValue = tImage[nCPoint];
					int nNValue = 0;
				
					for (int k = 0; k < nCount; k++){
						if(i + nMaskX[k] < 0 || i + nMaskX[k] >= width) continue;
						if(j + nMaskY[k] < 0 || j + nMaskY[k] >= height) continue;
						nIndex = i + nMaskX[k] + (j + nMaskY[k]) * width;
						nNValue = tImage[nIndex];
						nPCount++;
						// Only ring points brighter than the centre add to the sum.
						nNValue -= nCValue;
						if(nNValue < 0){
							nNValue = 0;
						}
						nSum += nNValue;
					}
				
					if(binner){
						if(nCValue > 180){
							nCValue = 0;
						}
						else{
							// E.g. centre 60 gives 60; a mean excess of 10 adds 100, for 160.
							nCValue = (180-nCValue)/2;
						}
					}
					else{
						nCValue = 0;
					}
					// nPCount is zero only when no ring offset lands inside the image; this
					// integer division then throws ArithmeticException.
					nCValue += nSum*10 / nPCount;
					if(nCValue > 255){
						nCValue = 255;
					}
					if(nCValue < thres){
						nCValue = 0;
					}
					sImage[nCPoint] = nCValue;
				}
			}
	}

	/**
	 * Marks pores in place. gImage is read as a mask (greater than 0 is foreground) and
	 * overwritten with level codes: 30, 60 and 90 for levels 1 to 3, plus 100 for level 4, 15 for
	 * pixels cleared near level 4 and 80 for rejected regions. Background pixels keep their input
	 * value.
	 */
	private void postPore(int gImage[], int iWidth, int iHeight)
	{
	
		int ncImage[] = new int[iWidth*iHeight];
		
		
		int deltaX[] = new int[8];
		int deltaY[] = new int[8];
        // The table order matters: entries 0 to 3 are the straight neighbours used for 4-connected
        // labelling, and entries 4 to 7 are the diagonals.
        deltaX[0]= -1; deltaY[0]=0;
        deltaX[1]=  0; deltaY[1]=-1;
        deltaX[2]=  +1; deltaY[2]= 0;
        deltaX[3]=  0; deltaY[3]=1;
        deltaX[4]=  +1; deltaY[4]=1;
        deltaX[5]=  +1; deltaY[5]=-1;
        deltaX[6]=  -1; deltaY[6]=-1;
        deltaX[7]=  -1; deltaY[7]=1;
        
		// The one-pixel border stays 0 and acts as background. Edge pixels therefore get a
		// distance of 1, and the passes need no bounds checks.
		float chamferImg[] = new float[(iWidth+2)*(iHeight+2)];
		int chamferImg2[] = new int [iWidth*iHeight];
		
		
		
    	Arrays.fill(chamferImg, 0);
    	// distance thresholds for the pore levels
    	float thr1 = 1.4f;
    	float thr2 = 2.4f;
    	int i,j;
    	for (j = 0 ; j < iHeight; j++){
    		
    		for (i = 0 ; i < iWidth; i++){
    			int index = i+j*iWidth;
    			if (gImage[index] > 0)
    	    		chamferImg[i+1+(j+1)*(iWidth+2)] = 1000;
    			else
    				chamferImg[i+1+(j+1)*(iWidth+2)] = 0;
    			
    		}
    		
    	}
    	
    	
    /* Forward pass. */
    	for (j = 1; j <= iHeight; j++) {
    	    for (i = 1; i <= iWidth; i++) {
    	    	int index = i+(iWidth+2)*j;
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i - 1 + (iWidth+2)*j] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i + 1 + (iWidth+2)*j] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i + (j - 1)*(iWidth+2)] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i + (j+1)*(iWidth+2)] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i - 1 + (j-1) * (iWidth+2)] + 1.4f);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i - 1 + (j+1) * (iWidth+2)] + 1.4f);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i + 1 + (j-1) * (iWidth+2)] + 1.4f);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i + 1 + (j+1) * (iWidth+2)] + 1.4f);
    	    }
    	}

    	/* Backward pass. */
    	for (j = iHeight; j > 0; j--) {
    	    for (i = iWidth; i > 0; i--) {
    	    	int index  = i+(iWidth+2)*j;
    	    	// This maps the padded position (i, j) back to (i-1, j-1) in the unpadded image.
    	    	int index2 = i-1+(j-1)*iWidth;
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+-1+(iWidth+2)*j] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+1+(iWidth+2)*j] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+(j-1)*(iWidth+2)] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+(j+1)*(iWidth+2)] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i-1+(j-1)*(iWidth+2)] + 1.4f);

    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i-1+(j+1)*(iWidth+2)] + 1.4f);

    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+1+(j-1)*(iWidth+2)] + 1.4f);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+1+(j+1)*(iWidth+2)] + 1.4f);
	    	    // Distances are sums of steps of 1 and 1.4. A distance of 1 or 1.4 gives level 1.
	    	    // A distance of 2 or 2.4 (one straight plus one diagonal step) gives level 2. A
	    	    // distance of 2.8 or more gives level 3.
	    	    if(chamferImg[index] > 0){
	    		      
	    			if(chamferImg[index] <= thr1){
	    	    	    ncImage[index2]=1;
	    	    	    gImage[index2]= 30;
	    	    		}
	    	    		else if(chamferImg[index] <= thr2 ){
	    	    	   	    ncImage[index2]=2;
	    	    	   	    gImage[index2]= 60;
 
	    	    		}
	    	    		else{
	    	    	    	ncImage[index2]=3;
	    	    	    	gImage[index2]=90;
	    	    	    	
	    	    	    	
	    	    	    }
	    		}
				else {
					
					ncImage[index2] = 0;
					
				}	

	    	    // The distance is truncated, so 1.4 becomes 1 and 2.4 becomes 2. These truncated
	    	    // values feed the maxChamfer test.
	    	    chamferImg2[index2] = (int)chamferImg[index];
    	  }
    	}
    	
	    
	    					
	    for(j=0;j<iHeight;j++){
	        for(i=0;i<iWidth;i++){
	        	int index = i+j*iWidth;
	    
	        	//!< mark the neighbours of level-3 dots
	        	if(ncImage[index]==3){
	                for(int m=-1;m<=1;m++){
	                    for(int n=-1;n<=1;n++){
	                        if(i+m>=0 && i+m<iWidth && j+n>=0 && j+n<iHeight){
	                        	if(ncImage[i+m+(j+n)*iWidth]>0){
	                        		int intensity = gImage[i+m+(j+n)*iWidth];
	                        		// The below-100 guard stops a pixel from getting the +100
	                        		// twice when several windows overlap it.
	                        		if(intensity < 100) {
	                        				intensity += 100;
	                        				gImage[i+m+(j+n)*iWidth] = intensity;
	                        				ncImage[i+m+(j+n)*iWidth] = 4;
	                        				
	                        			}
	                        	}
	                        }
	                    }
	                }
	            }
	        }
	    }
	    int x,y,ptx,pty;
    	int ArraySize = iWidth*iHeight;
        int queueListX[] = new int[ArraySize];
        int queueListY[] = new int[ArraySize];
        int currentListX[] = new int[ArraySize];
        int currentListY[] = new int[ArraySize];
      
        int label = 1;
        
        
	    int nImage[] = new int[iWidth*iHeight];
	    
	    // Pore dot marking
        for(y=0;y<iHeight;y++){
            for(x=0;x<iWidth;x++){
            	int index = x+y*iWidth;
                 // Levels 2, 3 and 4 form the islands.
                 if(ncImage[index]>= 2){
                     nImage[index]=0;
                 } else {
                     nImage[index]=-1;
                 }
            }
         }
         // start and end are shared by every region. They are reset after each region, once the
         // queue has emptied.
         int end = 0;
         int start = end;
	    for(y=0;y<iHeight;y++)
            for(x=0;x<iWidth;x++)
        {
        	int index = x+y*iWidth;
		//!< FIND ISLAND
        	if(nImage[index]==0){//!< unlabelled pixel
        		// A pixel is labelled before it is queued, so it is queued at most once and the
        		// queue never holds more than ArraySize entries. Labels start at 1, so they never
        		// clash with the 0 and -1 markers.
        		nImage[index]=label;

                queueListX[end]=x;//!< store adjacent pixels
                queueListY[end]=y;//!< store adjacent pixels
                end++;
		//!< draw pixels
		int rCount = 0;//!< region pixel count initialization
                    currentListX[rCount]=x;
                    currentListY[rCount]=y;
                    rCount++;
                    boolean isDelete = false;

                    // The queue is circular. The wrap keeps end inside the arrays.
                    if(end == ArraySize) end=0;
		    
                    boolean isTrue =true;
                    while(isTrue)//!< search active pixels
                    {
                                ptx=queueListX[start];
                                pty=queueListY[start];
                                start++;
                                if(start == ArraySize)start=0;
                                for(int k=0;k<8;k++)
                                {
                                    if(deltaX[k]+ptx>=0 && deltaX[k]+ptx<iWidth 
                                    && deltaY[k]+pty>=0 && deltaY[k]+pty<iHeight){

                    
                                		index = deltaX[k]+ptx+(deltaY[k]+pty)*iWidth;
                                       if(nImage[index]==0){//!< unlabelled pixel
                                            nImage[index]=label;

                                            
                                            queueListX[end]=deltaX[k]+ptx;//!< store adjacent pixels
                                            queueListY[end]=deltaY[k]+pty;//!< store adjacent pixels
                                            end++;
                						//!< draw pixels
                                            currentListX[rCount]=deltaX[k]+ptx;
                                            currentListY[rCount]=deltaY[k]+pty;
                                            rCount++;
						//!< === delete the region if a level-4 pixel is nearby ===
                                            for(int m=-3;m<=3;m++){
                                                for(int n=-3;n<=3;n++){
                                                	if( (deltaX[k]+ptx+m)>=0 && (deltaX[k]+ptx+m < iWidth ) 
                                                	 && (deltaY[k]+pty+n)>=0 && (deltaY[k]+pty+n)<iHeight ){
                               
                                                    	if(ncImage[(deltaX[k]+ptx+m)+(deltaY[k]+pty+n)*iWidth]==4) isDelete = true;
                                                	}
                                                }
                                            }

                                            if(end == ArraySize)end=0;
                                        }
                                    }
                                }
			//!< trace end
                                if(start == end) isTrue = false;
                            }
                            label++;
                            end = 0;
                            start = end;
                            //!< clear the region's pixels below level 4
                            if(isDelete) 
                            {

                                for( int k=0;k<rCount;k++)
                                {
                                	index = currentListX[k]+currentListY[k]*iWidth;

                                    // Level-4 pixels survive. Only the level-2 and level-3 pixels
                                    // of a region near level 4 are cleared.
                                    if(ncImage[index]<4){
                                        gImage[index]= 15;
                                        ncImage[index]=0;
                                    }
                                }

                            }
                            
                }
            }
	    
	    
	    
	    for(y=0;y<iHeight;y++)
            for(x=0;x<iWidth;x++)
        {
        	int index = x+y*iWidth;
        	// Each surviving level-2 pixel raises its 5x5 neighbourhood, itself included. A
        	// level-2 pixel already raised to 4 earlier in the scan does not spread.
        	if(ncImage[index]== 2){
        			
        			for(int m=-2;m<=2;m++){
        	                for(int n=-2;n<=2;n++){
        	                 
        	                    if(x+m>=0 && x+m<iWidth && y+n>=0 && y+n<iHeight ){
        	                    	int index2= x+m+(y+n)*iWidth;
        	                    	if(ncImage[index2]>0){
        	                    		int intensity = gImage[index2];
        	                    		if(intensity < 100) {
        	    	                    		intensity += 100;
        	    	                    		gImage[index2] = intensity;
        	    	                    		ncImage[index2] = 4;
        	    	                    		
        	    	                    	}
        	                    	}
        	                       
        	                        
        	                    }
        	                }
        	            }
        }
        	    
        }
        
        
        
        for(y=0;y<iHeight;y++){
            for(x=0;x<iWidth;x++){
            	int index = x+y*iWidth;
                 // After the level-2 spread, only level-4 pixels are labelled again.
                 if(ncImage[index]>= 4){
                     nImage[index]=0;
                 } else {
                     nImage[index]=-1;
                 }
            }
         }
	    
	    
	    
	    end = 0;
        start = end;

    for(y=0;y<iHeight;y++)
    	for(x=0;x<iWidth;x++)
    {
    	int index = x+y*iWidth;
    	if(nImage[index]==0){//!< unlabelled pixel
    		nImage[index]=label;

            queueListX[end]=x;//!< store adjacent pixels
            queueListY[end]=y;//!< store adjacent pixels
            end++;
    		//!< draw pixels
			int rCount = 0;//!< region pixel count initialization
                currentListX[rCount]=x;
                currentListY[rCount]=y;
                rCount++;
			boolean isDelete = false;

                if(end == ArraySize) end=0;
                boolean isTrue =true;
		    
                while(isTrue)//!< search active pixels
                {
                            ptx=queueListX[start];
                            pty=queueListY[start];
                            start++;
                            if(start == ArraySize)start=0;
                            // Only the first four delta entries are used, so this labelling is
                            // 4-connected. Those entries must stay left, up, right and down.
                            for(int k=0;k<4;k++)
                            {
                                if(deltaX[k]+ptx>=0 && deltaX[k]+ptx<iWidth 
                                && deltaY[k]+pty>=0 && deltaY[k]+pty<iHeight){

		                    
                                	index = deltaX[k]+ptx+(deltaY[k]+pty)*iWidth;
                                   if(nImage[index]==0){//!< unlabelled pixel
                                        nImage[index]=label;

                                        queueListX[end]=deltaX[k]+ptx;//!< store adjacent pixels
                                        queueListY[end]=deltaY[k]+pty;//!< store adjacent pixels
                                        end++;
						//!< draw pixels
                                        currentListX[rCount]=deltaX[k]+ptx;
                                        currentListY[rCount]=deltaY[k]+pty;
                                        rCount++;

                                        if(end == ArraySize)end=0;
                                    }
                                }
                            }
						//!< trace end
		                    if(start == end)
                                        isTrue = false;
                        }
                        label++;
                        end = 0;
                        start = end;
					//!< keep only regions that are large and not too elongated or thin
                        
                        if(!isDelete && rCount > 5)
                        {

                            int maxChamfer = 0;
                            float maxDiff = 0.0f;
                            int CenterX = 0;
                            int CenterY = 0;

                                for( int k=0;k<rCount;k++)
                                {
                                    CenterX += currentListX[k];
                                    CenterY += currentListY[k];
                                }

                            // The centroid is truncated to whole pixels.
                            CenterX /= rCount;
                            CenterY /= rCount;

                                for( int k=0;k<rCount;k++)
                                {
                                	index = currentListX[k]+currentListY[k]*iWidth;
                                    if(chamferImg2[index]> maxChamfer)
                                        maxChamfer = chamferImg2[index];

                                    float diff = 
                                    (float)Math.sqrt( (CenterX-currentListX[k])*(CenterX-currentListX[k])+ (CenterY-currentListY[k])*(CenterY-currentListY[k]) );
                                    if(diff > maxDiff)
                                        maxDiff = diff;
                                }

                            // A region is dropped only when both tests hold. Example: with rCount
                            // 9, sqrt gives 3 and (3+1)/2 gives 2, so the region goes if maxDiff
                            // is above 2.7 and no pixel has a truncated distance of 2 or more.
                            if(maxDiff+0.3f > Math.sqrt((float)rCount) && ((int)Math.sqrt((float)rCount)+1)/2 > maxChamfer) isDelete = true;
                        } else isDelete = true;

                        if(isDelete){
                           for( int k=0; k<rCount; k++)
                            {
                            	index = currentListX[k]+currentListY[k]*iWidth;
                                gImage[index] = 80;
                                ncImage[index]=0;
                            }
                        }
            
			
			
                        }
    
        }
	    
	    

	}

    /**
     * Labels 8-connected components of iImage greater than 0. In each component it counts the
     * pixels that are nonzero in oImage. If that count never exceeds nSize, those pixels are
     * zeroed in oImage.
     */
    private void sizeFilter(int iImage[], int oImage[], int nSize, int iWidth, int iHeight){
       
        int x, y;
        
        
       int dirX[] = new int[8];
       int dirY[] = new int[8];
       dirX[0]= -1; dirY[0]=0;
       dirX[1]=  0; dirY[1]=-1;
       dirX[2]=  +1; dirY[2]= 0;
       dirX[3]=  0; dirY[3]=1;
       dirX[4]=  +1; dirY[4]=1;
       dirX[5]=  +1; dirY[5]=-1;
       dirX[6]=  -1; dirY[6]=-1;
       dirX[7]=  -1; dirY[7]=1;

        int nImage[] = new int[iWidth*iHeight];
        
        int ArraySize = iWidth*iHeight;

        int queueListX[] = new int[ArraySize];
        int queueListY[] = new int[ArraySize];
        int currentListX[] = new int[ArraySize];
        int currentListY[] = new int[ArraySize];
        int label = 1;
               
        for(y=0;y<iHeight;y++){
            for(x=0;x<iWidth;x++){
            	int index = x+y*iWidth;
                 if(iImage[index]> 0){
                     nImage[index]=0;
                 } else {
                     nImage[index]=-1;
                 }
            }
         }
        int end = 0;
        int start = end;
       
        for(y=0;y<iHeight;y++)
        	for(x=0;x<iWidth;x++)
            {
        	int index = x+y*iWidth;
        	if(nImage[index]==0){//!< unlabelled pixel
            		nImage[index]=label;

                    queueListX[end]=x;//!< store adjacent pixels
                    queueListY[end]=y;//!< store adjacent pixels
                    end++;
            		//!< draw pixels
    			int rCount = 0;//!< region pixel count initialization
                    // The seed is listed and counted whether or not oImage is nonzero there, so it
                    // is zeroed too when the region is small.
                    currentListX[rCount]=x;
                    currentListY[rCount]=y;
                    rCount++;
    			// This stays true while the region is still small enough to be cleared.
    			boolean isSizeUp = true;
               
                    if(end == ArraySize) end=0;
                    boolean isTrue =true;
    		    
                while(isTrue)//!< search active iPixels
                {
                               int ptx=queueListX[start];
                               int pty=queueListY[start];
                               start++;
                                if(start == ArraySize)start=0;
                               for(int k=0;k<8;k++)
                               {
                                   if(dirX[k]+ptx>=0 && dirX[k]+ptx<iWidth 
                                   && dirY[k]+pty>=0 && dirY[k]+pty<iHeight){

    		                    
                                   		index = dirX[k]+ptx+(dirY[k]+pty)*iWidth;
                                          if(nImage[index]==0){//!< unlabelled pixel
                                           nImage[index]=label;

                                           queueListX[end]=dirX[k]+ptx;//!< store adjacent pixels
                                           queueListY[end]=dirY[k]+pty;//!< store adjacent pixels
                                           end++;
    						//!< draw pixels
                                           if(oImage[index] != 0){
                                        	   currentListX[rCount]=dirX[k]+ptx;
                                        	   currentListY[rCount]=dirY[k]+pty;
                                               rCount++;
                                           }

                                           // The check runs only when a neighbour is added. A lone
                                           // seed therefore always leaves isSizeUp true.
                                           if(rCount > nSize) isSizeUp = false;
                                       
                                           

                                           if(end == ArraySize)end=0;

                                       }

                                   }
                               }
    						//!< trace end
    		            
                                if(start == end) isTrue = false;
                           }
                            label++;
                            end = 0;
                          start = end;
                        
                        // regions with at most nSize marked pixels are cleared
                        if(isSizeUp){
                           for( int k=0; k<rCount; k++)
                            {
                               index = currentListX[k]+currentListY[k]*iWidth;
                               oImage[index] = 0;
                            }
                        }
             
    		
    		
                            }
        
            }
        
	}

        /**
         * Halves sImage, which is 2*iWidth wide, by averaging each 2x2 block. Integer division
         * truncates: 10, 11, 12 and 13 give 46/4 = 11.
         */
        private void reSize_Linear(int[] sImage , int rImage[], int iWidth, int iHeight) {
    		int swidth= iWidth*2;
    		int x,y;
    		int topLeft,topRight,bottomLeft,bottomRight;
    	
    		
    		for(y=0;y<iHeight;y++){
    			for(x=0;x<iWidth;x++){

    			 topLeft =sImage[(x*2)+ (y*2)*swidth];
                 topRight =sImage[(x*2)+1 +(y*2)*swidth];
                 bottomLeft =sImage[(x*2) + (y*2+1)*swidth];
                 bottomRight =sImage[(x*2)+1 + (y*2+1)*swidth];
                 rImage[y*iWidth+x] = (topLeft+topRight+bottomLeft+bottomRight)/4;
    		}
    		}
    	}

        /**
         * Nearest-neighbour doubling of a gray image iWidth/2 wide into grey RGB. Each source
         * pixel fills a 2x2 block.
         */
        private void reSize_3D (Image p3DImage,Image p3DImage2){
        	int iWidth = p3DImage.mWidth;
            int iHeight = p3DImage.mHeight;
            int swidth= iWidth/2;
            int i,j;

                

            for(j=0;j<iHeight;j++){
                for(i=0;i<iWidth;i++){

                    int Value = p3DImage2.mpGray[(i/2)+(j/2)*swidth];
                    p3DImage.mpRGB[j*iWidth+i] = Image.GetRGBValue(Value,Value,Value) ;

				}
			}

		
    	}

        /**
         * Same doubling as reSize_3D, but gray to gray.
         */
        private void reSize_3D_2 (Image p3DImage,Image p3DImage2){
        	int iWidth = p3DImage.mWidth;
            int iHeight = p3DImage.mHeight;
            int swidth= iWidth/2;
            int i,j;

                

            for(j=0;j<iHeight;j++){
                for(i=0;i<iWidth;i++){
                    p3DImage.mpGray[j*iWidth+i] = p3DImage2.mpGray[(i/2)+(j/2)*swidth];
				}
			}

		
    	}

        /**
         * Averages 2x2 blocks into an image half as wide. When the width or height is odd, the
         * last column or row is skipped.
         */
        private void reSize_3D_Reduce (Image p3DImage,Image p3DImage2){

        	int iWidth = p3DImage.mWidth;
            int iHeight = p3DImage.mHeight;
            int swidth= iWidth/2;
            int i,j;

                

            for(j=0;j<iHeight/2;j++){
                for(i=0;i<iWidth/2;i++){

                    int value = p3DImage.mpGray[(i*2)+(j*2)*iWidth];
                    value += p3DImage.mpGray[(i*2)+1 +(j*2)*iWidth];
                    value += p3DImage.mpGray[(i*2) + (j*2+1)*iWidth];
                    value = (value+p3DImage.mpGray[(i*2)+1 + (j*2+1)*iWidth]) / 4;
                    p3DImage2.mpGray[j*swidth+i] = (short) value;

				}
			}

		
    	}

        /**
         * Halves a packed RGB image by averaging each channel of a 2x2 block separately. This
         * keeps carries from spilling into the next channel. Bits above 23 are dropped.
         */
        private void reSize_ColorLinear ( Image sImage, Image rImage,int iWidth,int iHeight){

		  		  	

           int swidth= iWidth*2;
           int x,y;
           int blue1,blue2,blue3,blue4;
           int EXGB,SRGB,BRGB;
           int pORGB[] = sImage.mpRGB;
           int pRRGB[] = rImage.mpRGB;
   		
   		
   		for(y=0;y<iHeight;y++){
   			for(x=0;x<iWidth;x++){

   			    EXGB =pORGB[(x*2)+ (y*2)*swidth];
                 // Despite the names, BRGB sums bits 16 to 23 and SRGB sums bits 8 to 15.
                 BRGB = (EXGB>>16)&0xff;
                 SRGB = (EXGB>>8)&0xff;
                 blue1   = EXGB&0xff;

                  EXGB =pORGB[(x*2)+1 +(y*2)*swidth];
                 BRGB += (EXGB>>16)&0xff;
                 SRGB += (EXGB>>8)&0xff;
                 blue2  = EXGB&0xff;

                   EXGB =pORGB[(x*2) + (y*2+1)*swidth];
 
                 BRGB += (EXGB>>16)&0xff;
                 SRGB += (EXGB>>8)&0xff;
                 blue3  = EXGB&0xff;

                  EXGB =pORGB[(x*2)+1 + (y*2+1)*swidth];

                 BRGB += (EXGB>>16)&0xff;
                 SRGB  += (EXGB>>8)&0xff;
                 blue4   = EXGB&0xff;

               
                 
                 pRRGB[y*iWidth+x] = Image.GetRGBValue((BRGB)/4, (SRGB)/4 ,(blue1+blue2+blue3+blue4)/4);
   		}
   		}
    
   		
        }

    /*
     * Ring filters on a grey image held as int[] in row-major order, indexed x + y * width. Each
     * method compares a pixel with the border points of a disc around it.
     */
    /////////////////////////////////////////////////////////////////////////////////
    private void makeCuticleImage(int[] nImage, int width, int height)
    {
        // Radius 3 ring filter. Pixels of 200 or less are replaced by the clipped average
        // difference to their ring, and brighter pixels stay as they were.
        int interval;

        interval = 3;

        int nMaskWidth = interval * 2 + 1;
        boolean bMask[] = new boolean[nMaskWidth * nMaskWidth];
        boolean bMask2[] = new boolean[nMaskWidth * nMaskWidth];

        int nMaskX[] = new int[nMaskWidth * nMaskWidth];
        int nMaskY[] = new int[nMaskWidth * nMaskWidth];

        int x, y, z, i, k, nSum, nCount,nIndex,a,nPCount;

        for (x = -interval; x <= interval; x++)
        {
            for (y = -interval; y <= interval; y++)
            {
                z = (x + interval) + (y + interval) * nMaskWidth;
                // The disc holds the points within interval of the centre. For interval 3, (2, 2)
                // at 2.83 is inside and (3, 1) at 3.16 is outside.
                if (Math.sqrt((x * x + y * y)) <= interval)
                {
                    bMask[z] = true;
                }
                else
                {
                    bMask[z] = false;
                }
                bMask2[z] = false;
            }
        }

        nCount = 0;
        // The scan below never reaches the plus or minus interval rows and columns, so their
        // in-disc points are added here. They take slots 0 to 3.
        nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
        nMaskX[nCount] = 0; nMaskY[nCount++] = -interval;

        int dirX[] = new int[8];
        int dirY[] = new int[8];

        // Entries 0 to 3 are straight steps and 4 to 7 are diagonals. The border test uses all
        // eight and the trace uses only the first four.
        dirX[0] = -1; dirY[0] = 0;
        dirX[1] = 0; dirY[1] = -1;
        dirX[2] = 1; dirY[2] = 0;
        dirX[3] = 0; dirY[3] = 1;

        dirX[4] = 1; dirY[4] = 1;
        dirX[5] = 1; dirY[5] = -1;
        dirX[6] = -1; dirY[6] = -1;
        dirX[7] = -1; dirY[7] = 1;

        // collect the border points of the circular mask

        boolean bExist;

        for (x = -interval + 1; x <= 2; x++)
        {
            for (y = -interval + 1; y <= 2; y++)
            {
                if (x == 0 && y == 0) continue;
                i = (x + interval) + (y + interval) * nMaskWidth;
                bExist = false;
                // A border point is a disc point with at least one of its eight neighbours outside
                // the disc. For interval 3 these are the outer 16 points of the 5x5 block around
                // the centre.
                if (bMask[i])
                {
                    for (k = 0; k < 8; k++)
                    {
                        z = (dirX[k] + x + interval) + ((dirY[k] + y + interval) * nMaskWidth);
                        if (bMask[z] == false)
                        {
                            bExist = true;
                        }

                    }

                    if (bExist)
                    {
                        nMaskX[nCount]= x;
                        nMaskY[nCount++]= y;
                        bMask2[i] = true;
                    }
                }
            }
        }

        int cPointX, cPointY, startPointX, startPointY;
        bExist = true;
        startPointX = interval - 1;
        startPointY = 0;
        cPointX = startPointX;
        cPointY = startPointY;

        // (interval - 1, 0) is always a border point, because its neighbour (interval, 1) lies
        // sqrt(interval² + 1) from the centre, outside the disc. It is cleared first so the trace
        // cannot step back onto it.
        bMask2[(cPointX + interval) + (cPointY + interval) * nMaskWidth] = false;

        // trace the border points in order
        int nOrderPtX[] = new int[nCount - 4];
        // nCount - 4 is the number of border points found by the scan. Each point is cleared when
        // visited, so the trace can never write more than that. For interval 3 the scan finds the
        // outer 16 points of the 5x5 block, so nCount is 20 and these arrays hold 16.
        int nOrderPtY[] = new int[nCount - 4];
        int nCountOrder = 0;
        nOrderPtX[nCountOrder] =cPointX;
        nOrderPtY[nCountOrder++] = cPointY;

        while (bExist)
        {
            bExist = false;
            // The trace uses only the four straight neighbours and takes the first one still set,
            // in the order left, up, right, down. It stops when none is left.
            for (k = 0; k < 4; k++)
            {
                z = (dirX[k] + cPointX + interval) + ((dirY[k] + cPointY + interval) * nMaskWidth);
                if (!bMask2[z]) continue;
                bExist = true;
                cPointX += dirX[k]; cPointY += dirY[k];
                bMask2[(cPointX + interval) + ((cPointY + interval) * nMaskWidth)] = false;
                nOrderPtX[nCountOrder] =cPointX;
                nOrderPtY[nCountOrder++] = cPointY;

                break;
            }
        }

        int tImage[] = new int[width * height];
        // All reads go through this copy, so values written back to nImage never feed into later
        // pixels and the scan order does not matter. nImage must be no longer than width * height
        // or this copy throws. A shorter one leaves the rest of the copy at 0.
        System.arraycopy(nImage, 0, tImage, 0, nImage.length);

        for (y = 0; y < height; y++)
        {
            for (x = 0; x < width; x++)
            {
                i = x + (y * width);
                nSum = 0;
                nPCount = 0;

                z = tImage[i];

                for (k = 0; k < nCount; k++)
                {
                    // Ring points outside the image are skipped and not counted. If every ring
                    // point is outside, as on an image only a few pixels wide and high, nPCount
                    // stays 0 and the division below throws.
                    if ((nMaskX[k] + x) < 0 || (nMaskX[k] + x)>= width || (nMaskY[k] +y) < 0 || (nMaskY[k] + y)>= height) continue;
                    nIndex = (nMaskX[k] + x) + ((nMaskY[k] + y) * width);
                    a = tImage[nIndex];
                    nPCount++;

                    // A zero neighbour adds 0 but still counts toward the average. Any other
                    // neighbour gives centre minus neighbour, and results below the threshold,
                    // negatives included, are dropped to 0.
                    if (a != 0)
                    {
                        a = z - a;
                    }

                    if (a< m_nCuticleTh1) a= 0;
                    nSum += a;
                }

                // Pixels above 200 keep their input value.
                if (z <= 200)
                {
                    // With centre 120 and in-image ring values 80, 0, 115, 130, the terms are 40,
                    // 0, 0, 0. That gives 40 / 4 = 10, which is not below m_nCuticleTh2, so the
                    // pixel becomes 10.
                    z = nSum / nPCount;
                    if (z > 255) z = 255;

                    if (z < m_nCuticleTh2) z = 0;

                    nImage[i] = z;
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    private void makeHbImage(int sImage[], int width, int height)
    {
        // Radius 15 ring filter, applied in place. It only ever raises a pixel to 255.
        int interval;

        interval = 15;

        int nMaskWidth = interval * 2 + 1;
        boolean bMask[] = new boolean[nMaskWidth * nMaskWidth];
        boolean bMask2[] = new boolean[nMaskWidth * nMaskWidth];

        int nMaskX[] = new int[nMaskWidth * nMaskWidth];
        int nMaskY[] = new int[nMaskWidth * nMaskWidth];

        int x, y, z, i, k, nSum, nCount,nIndex,a,nPCount;

        for (x = -interval; x <= interval; x++)
        {
            for (y = -interval; y <= interval; y++)
            {
                z = (x + interval) + (y + interval) * nMaskWidth;
                if (Math.sqrt((x * x + y * y)) <= interval)
                {
                    bMask[z] = true;
                }
                else
                {
                    bMask[z] = false;
                }
                bMask2[z] = false;
            }
        }

        nCount = 0;
        nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
        nMaskX[nCount] = 0; nMaskY[nCount++] = -interval;

        int dirX[] = new int[8];
        int dirY[] = new int[8];

        dirX[0] = -1; dirY[0] = 0;
        dirX[1] = 0; dirY[1] = -1;
        dirX[2] = 1; dirY[2] = 0;
        dirX[3] = 0; dirY[3] = 1;

        dirX[4] = 1; dirY[4] = 1;
        dirX[5] = 1; dirY[5] = -1;
        dirX[6] = -1; dirY[6] = -1;
        dirX[7] = -1; dirY[7] = 1;

        // collect the border points of the circular mask

        boolean bExist;

        // 14 is interval - 1, for the same reason as in the cuticle method. It has to follow
        // interval.
        for (x = -interval + 1; x <= 14; x++)
        {
            for (y = -interval + 1; y <= 14; y++)
            {
                if (x == 0 && y == 0) continue;
                i = (x + interval) + (y + interval) * nMaskWidth;
                bExist = false;
                if (bMask[i])
                {
                    for (k = 0; k < 8; k++)
                    {
                        z = (dirX[k] + x + interval) + ((dirY[k] + y + interval) * nMaskWidth);
                        if (bMask[z] == false)
                        {
                            bExist = true;
                        }

                    }

                    if (bExist)
                    {
                        nMaskX[nCount] = x;
                        nMaskY[nCount++] = y;
                        bMask2[i] = true;
                    }
                }
            }
        }

        int cPointX, cPointY, startPointX, startPointY;
        bExist = true;
        startPointX = interval - 1;
        startPointY = 0;
        cPointX = startPointX;
        cPointY = startPointY;

        bMask2[(cPointX + interval) + (cPointY + interval) * nMaskWidth] = false;

        // trace the border points in order
        int nOrderPtX[] = new int[nCount - 4];
        int nOrderPtY[] = new int[nCount - 4];
        int nCountOrder = 0;
        nOrderPtX[nCountOrder] = cPointX;
        nOrderPtY[nCountOrder++] = cPointY;

        while (bExist)
        {
            bExist = false;
            for (k = 0; k < 4; k++)
            {
                z = (dirX[k] + cPointX + interval) + ((dirY[k] + cPointY + interval) * nMaskWidth);
                if (!bMask2[z]) continue;
                bExist = true;
                cPointX += dirX[k]; cPointY += dirY[k];
                bMask2[(cPointX + interval) + ((cPointY + interval) * nMaskWidth)] = false;
                nOrderPtX[nCountOrder] = cPointX;
                nOrderPtY[nCountOrder++] = cPointY;

                break;
            }
        }

        int tImage[] = new int[width * height];
        System.arraycopy(sImage, 0, tImage, 0, sImage.length);

        for (y = 0; y < height; y++)
        {
            for (x = 0; x < width; x++)
            {
                i = x + (y * width);
                nSum = 0;
                nPCount = 0;

                z = tImage[i];
                // Pixels below 60 keep their input value and skip the ring.
                if (z < 60) continue;

                for (k = 0; k < nCount; k++)
                {
                    if ((nMaskX[k] + x) < 0 || (nMaskX[k] + x) >= width || (nMaskY[k] + y) < 0 || (nMaskY[k] + y) >= height) continue;
                    nIndex = (nMaskX[k] + x) + ((nMaskY[k] + y) * width);
                    a = tImage[nIndex];
                    nPCount++;

                    if (a != 0)
                    {
                        a = z - a;

                    }

                    // The clip level here is the fixed value 5, not a field.
                    if (a < 5) a = 0;
                    nSum += a;
                }

                z = nSum / nPCount;
                if (z > 255) z = 255;

                // When the average is 20 or less the pixel is left as it was, so every output
                // pixel is either its input value or 255.
                if (z > 20)
                {

                    sImage[i] = 255;
                }

            }
        }
    }

    ///////////////////////////////////////////////////////////
    private void makeKeratinImage(int[] nImage, int width, int height)
    {
        // Radius 12 ring filter, applied to every pixel.
        int interval;

        interval = 12;

        int nMaskWidth = interval * 2 + 1;
        boolean bMask[] = new boolean[nMaskWidth * nMaskWidth];
        boolean bMask2[] = new boolean[nMaskWidth * nMaskWidth];

        int nMaskX[] = new int[nMaskWidth * nMaskWidth];
        int nMaskY[] = new int[nMaskWidth * nMaskWidth];

        int x, y, z, i, k, nSum, nCount, nIndex, a, nPCount;

        for (x = -interval; x <= interval; x++) {
            for (y = -interval; y <= interval; y++) {
                z = (x + interval) + (y + interval) * nMaskWidth;
                if (Math.sqrt((x * x + y * y)) <= interval) {
                    bMask[z] = true;
                } else {
                    bMask[z] = false;
                }
                bMask2[z] = false;
            }
        }

        nCount = 0;
        nMaskX[nCount] = interval;
        nMaskY[nCount++] = 0;
        nMaskX[nCount] = -interval;
        nMaskY[nCount++] = 0;
        nMaskX[nCount] = 0;
        nMaskY[nCount++] = interval;
        nMaskX[nCount] = 0;
        nMaskY[nCount++] = -interval;

        int dirX[] = new int[8];
        int dirY[] = new int[8];

        dirX[0] = -1;
        dirY[0] = 0;
        dirX[1] = 0;
        dirY[1] = -1;
        dirX[2] = 1;
        dirY[2] = 0;
        dirX[3] = 0;
        dirY[3] = 1;

        dirX[4] = 1;
        dirY[4] = 1;
        dirX[5] = 1;
        dirY[5] = -1;
        dirX[6] = -1;
        dirY[6] = -1;
        dirX[7] = -1;
        dirY[7] = 1;

        // collect the border points of the circular mask

        boolean bExist;

        // 11 is interval - 1, for the same reason as in the cuticle method. It has to follow
        // interval.
        for (x = -interval + 1; x <= 11; x++) {
            for (y = -interval + 1; y <= 11; y++) {
                if (x == 0 && y == 0) continue;
                i = (x + interval) + (y + interval) * nMaskWidth;
                bExist = false;
                if (bMask[i]) {
                    for (k = 0; k < 8; k++) {
                        z = (dirX[k] + x + interval) + ((dirY[k] + y + interval) * nMaskWidth);
                        if (bMask[z] == false) {
                            bExist = true;
                        }

                    }

                    if (bExist) {
                        nMaskX[nCount] = x;
                        nMaskY[nCount++] = y;
                        bMask2[i] = true;
                    }
                }
            }
        }

        int cPointX, cPointY, startPointX, startPointY;
        bExist = true;
        startPointX = interval - 1;
        startPointY = 0;
        cPointX = startPointX;
        cPointY = startPointY;

        bMask2[(cPointX + interval) + (cPointY + interval) * nMaskWidth] = false;

        // trace the border points in order
        int nOrderPtX[] = new int[nCount - 4];
        int nOrderPtY[] = new int[nCount - 4];
        int nCountOrder = 0;
        nOrderPtX[nCountOrder] = cPointX;
        nOrderPtY[nCountOrder++] = cPointY;

        while (bExist) {
            bExist = false;
            for (k = 0; k < 4; k++) {
                z = (dirX[k] + cPointX + interval) + ((dirY[k] + cPointY + interval) * nMaskWidth);
                if (!bMask2[z]) continue;
                bExist = true;
                cPointX += dirX[k];
                cPointY += dirY[k];
                bMask2[(cPointX + interval) + ((cPointY + interval) * nMaskWidth)] = false;
                nOrderPtX[nCountOrder] = cPointX;
                nOrderPtY[nCountOrder++] = cPointY;

                break;
            }
        }

        int tImage[] = new int[width * height];
        System.arraycopy(nImage, 0, tImage, 0, nImage.length);

        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                i = x + (y * width);
                nSum = 0;
                nPCount = 0;

                z = tImage[i];

                for (k = 0; k < nCount; k++) {
                    if ((nMaskX[k] + x) < 0 || (nMaskX[k] + x) >= width || (nMaskY[k] + y) < 0 || (nMaskY[k] + y) >= height)
                        continue;
                    nIndex = (nMaskX[k] + x) + ((nMaskY[k] + y) * width);
                    a = tImage[nIndex];
                    nPCount++;

                    if (a != 0) {
                        a = z - a;
                    }

                    if (a < m_nKeratinTh1) a = 0;
                    nSum += a;
                }

                // Unlike the cuticle method, every pixel is rewritten here.
                z = nSum / nPCount;
                if (z > 255) z = 255;

                if (z < m_nKeratinTh2) z = 0;

                nImage[i] = z;
            }
        }
    }

    private void makeHairImage(int nImage[],int width ,int height, int nTh)
    {
        int interval;

        interval = nTh;

        int nMaskWidth = interval * 2 + 1;
        boolean bMask[] = new boolean[nMaskWidth * nMaskWidth];
        boolean bMask2[] = new boolean[nMaskWidth * nMaskWidth];

        int nMaskX[] = new int[nMaskWidth * nMaskWidth];
        int nMaskY[] = new int[nMaskWidth * nMaskWidth];

        int x, y, z, i, k, nSum, nCount, nIndex, a, nPCount;

        for (x = -interval; x <= interval; x++)
        {
            for (y = -interval; y <= interval; y++)
            {
                z = (x + interval) + (y + interval) * nMaskWidth;
                if (Math.sqrt((x * x + y * y)) <= interval)
                {
                    bMask[z] = true;
                }
                else
                {
                    bMask[z] = false;
                }
                bMask2[z] = false;
            }
        }

        nCount = 0;
        nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
        nMaskX[nCount] = 0; nMaskY[nCount++] = -interval;

        int dirX[] = new int[8];
        int dirY[] = new int[8];

        dirX[0] = -1; dirY[0] = 0;
        dirX[1] = 0; dirY[1] = -1;
        dirX[2] = 1; dirY[2] = 0;
        dirX[3] = 0; dirY[3] = 1;

        dirX[4] = 1; dirY[4] = 1;
        dirX[5] = 1; dirY[5] = -1;
        dirX[6] = -1; dirY[6] = -1;
        dirX[7] = -1; dirY[7] = 1;

        // collect the border points of the circular mask

        boolean bExist;

        for (x = -interval + 1; x <= interval-1; x++)
        {
            for (y = -interval + 1; y <= interval-1; y++)
            {
                if (x == 0 && y == 0) continue;
                i = (x + interval) + (y + interval) * nMaskWidth;
                bExist = false;
                if (bMask[i])
                {
                    for (k = 0; k < 8; k++)
                    {
                        z = (dirX[k] + x + interval) + ((dirY[k] + y + interval) * nMaskWidth);
                        if (bMask[z] == false)
                        {
                            bExist = true;
                        }

                    }

                    if (bExist)
                    {
                        nMaskX[nCount] = x;
                        nMaskY[nCount++] = y;
                        bMask2[i] = true;
                    }
                }
            }
        }

        int cPointX, cPointY, startPointX, startPointY;
        bExist = true;
        startPointX = interval - 1;
        startPointY = 0;
        cPointX = startPointX;
        cPointY = startPointY;

        // 0 + interval equals cPointY + interval, because cPointY starts at 0.
        bMask2[cPointX + interval + (0+interval) * nMaskWidth] = false;

        // trace the border points in order
        int nOrderPtX[] = new int[nCount - 4];
        int nOrderPtY[] = new int[nCount - 4];
        int nCountOrder = 0;
        nOrderPtX[nCountOrder] = cPointX;
        nOrderPtY[nCountOrder++] = cPointY;

        while (bExist)
        {
            bExist = false;
            for (k = 0; k < 4; k++)
            {
                z = (dirX[k] + cPointX + interval) + ((dirY[k] + cPointY + interval) * nMaskWidth);
                if (!bMask2[z]) continue;
                bExist = true;
                cPointX += dirX[k]; cPointY += dirY[k];
                bMask2[(cPointX + interval) + ((cPointY + interval) * nMaskWidth)] = false;
                nOrderPtX[nCountOrder] = cPointX;
                nOrderPtY[nCountOrder++] = cPointY;

                break;
            }
        }

        int tImage[] = new int[width * height];
        System.arraycopy(nImage, 0, tImage, 0, nImage.length);

        for (y = 0; y < height; y++)
        {
            for (x = 0; x < width; x++)
            {
                i = x + (y * width);
                nSum = 0;
                nPCount = 0;

                z = tImage[i];

                // Pixels of 70 and above are set to 0.
                if(z<70) {

                    // Only every second ring point is used. That includes (interval, 0) and (0,
                    // interval) but not their opposites.
                    for (k = 0; k < nCount; k+=2)
                    {
                        if ((nMaskX[k] + x) < 0 || (nMaskX[k] + x) >= width || (nMaskY[k] + y) < 0 || (nMaskY[k] + y) >= height) continue;
                        nIndex = (nMaskX[k] + x) + ((nMaskY[k] + y) * width);
                        a = tImage[nIndex];

                        // The sign is the reverse of the other methods: neighbour minus centre.
                        // Neighbours darker than the centre are left out of the count, not added
                        // as 0.
                        a = a - z;
                        if(a<0) continue;

                        nPCount++;
                        nSum += a;

                    }

                    // This guards the division when no ring point passed.
                    if(nPCount==0)
                    {
                        z=0;
                    }
                    else {
                        z = (nSum / nPCount);
                    }

                    if((z*5)>255) {
                        nImage[i] = 255;
                    }
                    else
                    {
                        nImage[i] = z*5;
                    }

                }
                else
                {
                    nImage[i] = 0;
                }
            }
        }
    }

    // Image routines that build UV images and the line orientation image from an intensity grid.
	/**
	 * Each pixel becomes how much it exceeds the points on a circle of radius 15 around it, scaled
	 * to 0–255.
	 */
	private void makeUVImage(int[] nImage, int width, int height) {
		int x, y;
		int k;

		int interval = 15;
		int nMaskWidth = interval*2+1;
		boolean[] bMask = new boolean[nMaskWidth*nMaskWidth];
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];

		// mask
		for (x=-interval;x<=interval; x++) {
			for (y=-interval;y<=interval; y++) {
				k = x + interval + (y+interval)*nMaskWidth;	// 0 - nMaskWidth^2-1
				if (Math.sqrt(x*x + y*y) <= interval) {
					bMask[k] = true;
				}
				else {
					bMask[k] = false;
				}
				bMask2[k] = false;
			}
		}
		// the four extreme points of the circle come first
		int nCount = 0;
		nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
		nMaskX[nCount] = 0; nMaskY[nCount++] = -interval;
		int[] dirX = new int[8];
		int[] dirY = new int[8];
		dirX[0] = -1; dirY[0] = 0;
		dirX[1] = 0; dirY[1] = -1;
		dirX[2] = 1; dirY[2] = 0;
		dirX[3] = 0; dirY[3] = 1;
		dirX[4] = 1; dirY[4] = 1;
		dirX[5] = 1; dirY[5] = -1;
		dirX[6] = -1; dirY[6] = -1;
		dirX[7] = -1; dirY[7] = 1;

		// add the inner points that lie on the border of the circle
		boolean bTrue;
		// The scan stops one short of the radius so every 8-neighbour index stays inside the mask
		// grid. A point is on the border when it lies in the circle and some 8-neighbour does not.
		for (x=-interval+1;x<=interval-1; x++) {
			for (y=-interval+1;y<=interval-1; y++) {
				k = x+interval + (y+interval)*nMaskWidth;
				if (x == 0 && y == 0) {
				}
				else {
					if (bMask[k]) {
						bTrue = false;
						for (int i=0; i<8; i++) {
							int k1 = dirX[i]+x+interval + (dirY[i]+y+interval)*nMaskWidth;
							if (bMask[k1] == false) bTrue = true;
						}
						if (bTrue) {
							nMaskX[nCount] = x;
							nMaskY[nCount] = y;
							bMask2[k] = true;
							nCount++;
						}
					}
				}
			}
		}

		// follow the border points in order
		int cPointX = interval-1, cPointY = 0;
		bTrue = true;
		bMask2[cPointX+interval+(cPointY+interval)*nMaskWidth] = false;

		int[] nOrderPtX = new int[nCount-4];
		int[] nOrderPtY = new int[nCount-4];
		k = 0;
		nOrderPtX[k] = cPointX;
		nOrderPtY[k++] = cPointY;
		while (bTrue) {
			boolean bExist = false;
			for (int i=0; i<4; i++) {
				int kk = dirX[i]+cPointX+interval + (dirY[i]+cPointY+interval)*nMaskWidth;
				if (bMask2[kk] == true) {
					bExist = true;
					cPointX += dirX[i];
					cPointY += dirY[i];
					bMask2[cPointX+interval + (cPointY+interval)*nMaskWidth] = false;
					nOrderPtX[k] = cPointX;
					nOrderPtY[k++] = cPointY;
					break;
				}
			}
			if (bExist == false) bTrue = false;
		}

		// make intensity image
		int cnt = 0;
		int cnt1;
		int[] tImage = new int[width*height];
		// Neighbours are read from this copy because nImage is overwritten pixel by pixel.
		System.arraycopy(nImage, 0, tImage, 0, nImage.length);
		int nIntensity, t;

		for (y=0; y<height; y++) {
			for (x=0; x<width; x++) {
				k = x + y*width;
				cnt = 0;
				cnt1 = 0;
				nIntensity = 0;
				t = tImage[k];

				// Only ring points inside the image count in cnt. A neighbour of 0 adds nothing.
				// Any other neighbour adds the difference only when the centre exceeds it by 5 or
				// more.
				for (int m=0; m<nCount; m++) {
					if (x+nMaskX[m] < 0 || x+nMaskX[m] >= width
						|| y+nMaskY[m] < 0 || y+nMaskY[m] >= height) continue;
					int k1 = x+nMaskX[m] + (y+nMaskY[m])*width;

					int tmp = tImage[k1];
					cnt++;
					if (tmp != 0) tmp = t - tmp;
					if (tmp < 5)
						tmp = 0;
					else
						cnt1++;
					nIntensity += tmp;
				}

				// average over the points above the threshold; not used further
				int nAverage;
				if (cnt1 == 0)
					nAverage = 0;
				else
					nAverage = nIntensity / cnt1;

				// The mean difference is capped, scaled by 5 and capped again. A mean of 51 or
				// more gives 255; a mean of 8 gives 40.
				nIntensity /= cnt;
				if (nIntensity > 255) nIntensity = 255;
				if (nIntensity*5 > 255)
					nImage[k] = 255;
				else
					nImage[k] = nIntensity*5;
			}
		}
	}

	/**
	 * Works like makeUVImage, but with a radius given by the caller and half the ring points.
	 */
	private void makeUVImage2(int[] nImage, int width, int height, int interval) {
		int x, y;
		int k;

		int nMaskWidth = interval*2+1;
		boolean[] bMask = new boolean[nMaskWidth*nMaskWidth];
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];

		// mask
		for (x=-interval;x<=interval; x++) {
			for (y=-interval;y<=interval; y++) {
				k = x + interval + (y+interval)*nMaskWidth;	// 0 - nMaskWidth^2-1
				if (Math.sqrt(x*x + y*y) <= interval) {
					bMask[k] = true;
				}
				else {
					bMask[k] = false;
				}
				bMask2[k] = false;
			}
		}
		// the four extreme points of the circle come first
		int nCount = 0;
		nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
		nMaskX[nCount] = 0; nMaskY[nCount++] = -interval;
		int[] dirX = new int[8];
		int[] dirY = new int[8];
		dirX[0] = -1; dirY[0] = 0;
		dirX[1] = 0; dirY[1] = -1;
		dirX[2] = 1; dirY[2] = 0;
		dirX[3] = 0; dirY[3] = 1;
		dirX[4] = 1; dirY[4] = 1;
		dirX[5] = 1; dirY[5] = -1;
		dirX[6] = -1; dirY[6] = -1;
		dirX[7] = -1; dirY[7] = 1;

		// add the inner points that lie on the border of the circle
		boolean bTrue;
		for (x=-interval+1;x<=interval-1; x++) {
			for (y=-interval+1;y<=interval-1; y++) {
				k = x+interval + (y+interval)*nMaskWidth;
				if (x == 0 && y == 0) {
				}
				else {
					if (bMask[k]) {
						bTrue = false;
						for (int i=0; i<8; i++) {
							int k1 = dirX[i]+x+interval + (dirY[i]+y+interval)*nMaskWidth;
							if (bMask[k1] == false) bTrue = true;
						}
						if (bTrue) {
							nMaskX[nCount] = x;
							nMaskY[nCount] = y;
							bMask2[k] = true;
							nCount++;
						}
					}
				}
			}
		}

		// follow the border points in order
		int cPointX = interval-1, cPointY = 0;
		bTrue = true;
		bMask2[cPointX+interval+(cPointY+interval)*nMaskWidth] = false;

		int[] nOrderPtX = new int[nCount-4];
		int[] nOrderPtY = new int[nCount-4];
		k = 0;
		nOrderPtX[k] = cPointX;
		nOrderPtY[k++] = cPointY;
		while (bTrue) {
			boolean bExist = false;
			for (int i=0; i<4; i++) {
				int kk = dirX[i]+cPointX+interval + (dirY[i]+cPointY+interval)*nMaskWidth;
				if (bMask2[kk] == true) {
					bExist = true;
					cPointX += dirX[i];
					cPointY += dirY[i];
					bMask2[cPointX+interval + (cPointY+interval)*nMaskWidth] = false;
					nOrderPtX[k] = cPointX;
					nOrderPtY[k++] = cPointY;
					break;
				}
			}
			if (bExist == false) bTrue = false;
		}

		// make intensity image
		int cnt = 0;
		int cnt1;
		int[] tImage = new int[width*height];
		System.arraycopy(nImage, 0, tImage, 0, nImage.length);
		int nIntensity, t;

		for (y=0; y<height; y++) {
			for (x=0; x<width; x++) {
				k = x + y*width;
				cnt = 0;
				cnt1 = 0;
				nIntensity = 0;
				t = tImage[k];

				// Only every second ring point is sampled. Of the four extreme points, this keeps
				// (interval,0) and (0,interval).
				for (int m=0; m<nCount; m+=2) {
					if (x+nMaskX[m] < 0 || x+nMaskX[m] >= width
						|| y+nMaskY[m] < 0 || y+nMaskY[m] >= height) continue;
					int k1 = x+nMaskX[m] + (y+nMaskY[m])*width;

					int tmp = tImage[k1];
					cnt++;
					if (tmp != 0) tmp = t - tmp;
					if (tmp < 5)
						tmp = 0;
					else
						cnt1++;
					nIntensity += tmp;
				}

				// average over the points above the threshold; not used further
				int nAverage;
				if (cnt1 == 0)
					nAverage = 0;
				else
					nAverage = nIntensity / cnt1;

				nIntensity /= cnt;
				if (nIntensity > 255) nIntensity = 255;
				if (nIntensity*5 > 255)
					nImage[k] = 255;
				else
					nImage[k] = nIntensity*5;
			}
		}
	}

	/**
	 * Replaces each line in gImage with its orientation in degrees, found from its two end points;
	 * every other pixel becomes 255.
	 */
	private void makeLineOrientationImage(int[] gImage, int width, int height) {
		int[] dirx = new int[8];
		int[] diry = new int[8];
		dirx[0] = -1; diry[0] = 0;
		dirx[1] = -1; diry[1] = -1;
		dirx[2] = 0; diry[2] = -1;
		dirx[3] = 1; diry[3] = -1;
		dirx[4] = 1; diry[4] = 0;
		dirx[5] = 1; diry[5] = 1;
		dirx[6] = 0; diry[6] = 1;
		dirx[7] = -1; diry[7] = 1;

		int[] nImage = new int[width*height];
		int i, j;
		int index = 0;
		for (j=0;j<height; j++) {
			for(i=0;i<width; i++) {
				index = i + j*width;
				// Input codes: 255 marks an unlabelled line pixel (0), 100 an end point (-1), and
				// anything else is background (-2). gImage is then reset to 255, so only accepted
				// lines get an angle.
				if (gImage[index] == 255)
					nImage[index] = 0;
				else
					if (gImage[index] == 100)
						nImage[index] = -1;
					else
						nImage[index] = -2;
				gImage[index] = 255;
			}
		}

		int isTrue2k = 0;
		int[] queueListX = new int[width*3];
		int[] queueListY = new int[width*3];
		int k, k1;
		int label = 1;
		int pt1, pt2, pt3;
		int endPointNum = 0;
		int[] endPointsX = new int[2];
		int[] endPointsY = new int[2];
		double theta;
		// Degrees per radian.
		double RAD2DEG = 57.29579143313326;
		int start, end;
		end = 0;
		start = end;
		for (j=0; j<height; j++) {
			for (i=0; i<width; i++) {
				index = i + j*width;
				if (nImage[index] == 0) {
					nImage[index] = label;
					queueListX[end] = i;
					queueListY[end++] = j;
					endPointNum = 0;
					boolean isTrue = true;
					while (isTrue) {
						pt1 = queueListX[start];
						pt2 = queueListY[start++];
						
						boolean isTrue2 = false;
						for (k = 0; k < 8; k++) {
							if ((dirx[k]+pt1 >= 0) && (dirx[k]+pt1 < width)
								&& (diry[k]+pt2 >= 0) && (diry[k]+pt2 < height)) {
								index = dirx[k]+pt1+(diry[k]+pt2)*width;
								if (isTrue2 == true) {
									// Once an end point is found in direction 0–3 from this pixel,
									// the two listed directions are skipped for the rest of its
									// neighbour scan.
									if (isTrue2k == 0 && (k == 4 || k == 7)) continue;
									if (isTrue2k == 1 && (k == 4 || k == 5)) continue;
									if (isTrue2k == 2 && (k == 5 || k == 6)) continue;
									if (isTrue2k == 3 && (k == 6 || k == 7)) continue;
								}
								// An end point is a 100-pixel touching the component. Finding the
								// same one twice is undone below. A second, distinct one ends the
								// fill at once, leaving unqueued line pixels at 0, so the outer
								// scan later starts them as a new component.
								if (nImage[index] == -1) {		// out point
									isTrue2 = true;
									isTrue2k = k;
									endPointsX[endPointNum] = dirx[k] + pt1;
									endPointsY[endPointNum] = diry[k] + pt2;
									endPointNum++;
									if (endPointNum == 2 &&
										endPointsX[0] == endPointsX[1] &&
										endPointsY[0] == endPointsY[1]) {
										endPointNum--;
										isTrue2 = false;
									}
									if (endPointNum == 2) {
										isTrue = false;
										break;
									}
								}
								else
									if (nImage[index] == 0) {
										nImage[index] = label;
										queueListX[end] = dirx[k]+pt1;
										queueListY[end++] = diry[k]+pt2;
									}
							}
						}
						if (start == end) isTrue = false;
					}

					// With only one end point, the other end becomes the dequeued component pixel
					// with the largest city-block distance from it.
					if (endPointNum == 1) {
						pt1 = 0;
						pt2 = 0;
						pt3 = 0;
						for (k = 0; k < start; k++) {
							k1 = Math.abs(endPointsX[0]-queueListX[k]) + 
								Math.abs(endPointsY[0]-queueListY[k]);
							if (pt3 < k1) {
								pt3 = k1;
								pt1 = queueListX[k];
								pt2 = queueListY[k];
							}
						}
						endPointsX[1] = pt1;
						endPointsY[1] = pt2;
						endPointNum++;
					}

					// The angle is in degrees, always in [0,180), and 90 for a vertical line; y
					// grows downward. For example, ends (10,5) and (0,0) give atan(0.5) = 26.57,
					// stored as 26; ends (0,5) and (10,0) give -26.57 + 180, stored as 153.
					if (endPointNum == 2) {
						if (endPointsX[0] > endPointsX[1]) {
							theta = RAD2DEG*Math.atan((double)(endPointsY[0] - endPointsY[1])/(endPointsX[0]-endPointsX[1]));
							if (theta < 0) theta += 180;
						}
						else {
							if (endPointsX[0] == endPointsX[1]) {
								theta = 90;
							}
							else {
								theta = RAD2DEG*Math.atan((double)(endPointsY[1]-endPointsY[0])/(endPointsX[1]-endPointsX[0]));
								if (theta < 0) theta += 180;
							}
						}

						isTrue = true;
						// A component of at most 10 queued pixels gets no angle when its first end
						// has exactly one line neighbour and its second end has more than one.
						if (end <= 10) {
							pt1 = endPointsX[0];
							pt2 = endPointsY[0];
							k1 = 0;
							for (k = 0; k < 8; k++) {
								if ((dirx[k]+pt1 >= 0) && (dirx[k]+pt1 < width)
									&& (diry[k]+pt2 >= 0) && (diry[k]+pt2 < height)) {
									index = dirx[k]+pt1+(diry[k]+pt2)*width;
									if (nImage[index] >= 0) k1++;
								}
							}
							if (k1 == 1) {
								pt1 = endPointsX[1];
								pt2 = endPointsY[1];
								k1 = 0;
								for (k = 0; k < 8; k++) {
									if ((dirx[k]+pt1 >= 0) && (dirx[k]+pt1 < width)
										&& (diry[k]+pt2 >= 0) && (diry[k]+pt2 < height)) {
										index = dirx[k]+pt1+(diry[k]+pt2)*width;
										if (nImage[index] >= 0) k1++;
									}
								}
								if (k1 > 1) isTrue = false;
							}
						}

						if (isTrue) {
							// Every queued pixel gets the truncated angle, even one queued but not
							// yet dequeued, and so do both end points.
							for (k = 0; k < end; k++) {
								index = queueListX[k]+queueListY[k]*width;
								gImage[index] = (int)theta;
							}

							gImage[endPointsX[0]+endPointsY[0]*width] = (int)theta;
							gImage[endPointsX[1]+endPointsY[1]*width] = (int)theta;
						}
					}

					label++;
					// The queue is reused from index 0 for each component.
					start = 0;
					end = 0;
				}
			}
		}

	}
	private void makeSkeletonImage(int[] gImage, int width, int height) {
		int[] nImage;
		int[] chamferImage;
		int[] chamferImage2;
		int[] queueListX, queueListY;
		int ArraySize;
		int curPtX = 0, curPtY = 0;
		int dirx[] = new int[8];
		int diry[] = new int[8];
		int nCount, nCurLabel;
		int start, end;
		int p, k;
		boolean bDown1, bRight1, bUp2, bLeft2, bRight2, bLeft3;
		int i, j;
		int maxChamfer = 0;
		int index=0, index2=0, index3=0, index4=0, index5=0;
		boolean bBlob;
		int count, count2;
		boolean bLeft, bRight2_1, isTrue2;

		dirx[0] = -1;  diry[0] = 0;
		dirx[1] = -1;  diry[1] = -1;
		dirx[2] = 0;   diry[2] = -1;
		dirx[3] = 1;   diry[3] = -1;
		dirx[4] = 1;   diry[4] = 0;
		dirx[5] = 1;   diry[5] = 1;
		dirx[6] = 0;   diry[6] = 1;
		dirx[7] = -1;  diry[7] = 1;

		// Initialize
		nImage = new int[width*height];
		chamferImage = new int[width*height];
		// The one-pixel zero border lets the distance passes read i-1, i+1, j-1 and j+1 without
		// bounds checks, and it makes the image edge count as background.
		chamferImage2 = new int[(width+2)*(height+2)];
		Arrays.fill(chamferImage2, 0);

		for (j=0; j<height; j++) {
			for (i=0; i<width; i++) {
				index = i + j*width;
				
				if(gImage[index] > 0) {
					// 1000 stands in for "not yet reached". Foreground farther than 999 steps from
					// any background pixel keeps 1000.
					chamferImage2[i+1 + (j+1)*(width+2)] = 1000;
					nImage[index] = 0;
				} else nImage[index] = -1;
			}
		}

		// Chamfer distance, forward pass
		for (j=1; j<=height; j++) {
			for (i=1; i<=width; i++) {
				index = i + (width+2)*j;
				// City-block distance: a forward pass, then a backward pass, each taking the
				// minimum over the 4 neighbours plus 1. A 3-pixel-wide band ends up as 1,2,1
				// across its width.
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[(i-1)+(width+2)*j]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[(i+1)+(width+2)*j]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[i+(j-1)*(width+2)]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[i+(j+1)*(width+2)]+1);
			}
		}

		// Chamfer distance, backward pass
		for (j=height; j>0; j--) {
			for (i=width; i>0; i--) {
				index = i + (width+2)*j;
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[(i-1)+(width+2)*j]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[(i+1)+(width+2)*j]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[i+(j-1)*(width+2)]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[i+(j+1)*(width+2)]+1);
				// maxChamfer is only updated here, after both passes have settled the values. It
				// bounds the number of thinning layers.
				if(chamferImage2[index] > maxChamfer) maxChamfer = chamferImage2[index];
				chamferImage[(i-1) + (j-1)*width] = chamferImage2[index];
			}
		}

		// thin the lines layer by layer using the chamfer distance values
		for(p=1; p<=maxChamfer; p++) {
			for(j=0; j<height; j++) {
				for(i=0; i<width; i++) {
					index = i + j*width;

					// contours and edges의 두꼐를 1로하기 위한 algorithm
					// 두께가 2보다 크면 1로 만든다 
					if(chamferImage[index] > 0 && chamferImage[index]<= p) {
						count=0;
						bLeft2 = bUp2 = bRight2 = bLeft3 = false;
						bDown1 = bRight1 = false;
						for(k=0; k<8; k++) {
							if(dirx[k]+i>= 0 && dirx[k]+i < width && 
									diry[k]+j >= 0 && diry[k]+j < height) {
								index2 = dirx[k]+i + (diry[k]+j)*width;
								if(chamferImage[index2] > 0) {
									count++;
									if(k == 0) bDown1 = true;
									if(k%2 == 0) bRight1 = true;
									if(!bUp2) bUp2 = true;
									if(bRight2) bLeft2 = true;
								} else {
									if(bRight1) bRight1 = false;
									else {
										if(bUp2) bRight2 = true;
										if(bLeft2) bLeft3 = true;
									}
								}
							}
						}
						// Pixels with fewer than 3 foreground neighbours (line ends) and fully
						// surrounded pixels are never removed.
						if(count >= 3 && count <= 7) {
							if(!bLeft3 && (!bLeft2 || bDown1)) {
								gImage[index] = 0;
								chamferImage[index] = 0;
								nImage[index] = -1;
							}
						}
					}
				}
			}
		}

		// Group starting lines to label
		ArraySize = (width*height)/3;
		// 맨처음 얻어지는 pounts x-좌표, y-좌표
		queueListX = new int[ArraySize];
		queueListY = new int[ArraySize];

		nCurLabel = 1;
		start = end = 0;

		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index = i + j*width;

				if(nImage[index] == 0) {
					nImage[index] = nCurLabel;
					queueListX[end] = i;
					queueListY[end] = j;
					end++;
					nCount = 1;

					if (end == ArraySize) end = 0;

					bBlob = true;
					while(bBlob) { // 라인 점들을 구함
						curPtX = queueListX[start];
						curPtY = queueListY[start];
						start++;
						if(start == ArraySize) start = 0;

						for(k=0; k<8; k++) {
							if(dirx[k]+curPtX >= 0 && dirx[k]+curPtX < width && 
								diry[k]+curPtY >= 0 && diry[k]+curPtY < height) {
								index2 = dirx[k]+curPtX + 
												(diry[k]+curPtY)*width;
								if(nImage[index2] == 0) {
									nImage[index2] = nCurLabel;
									queueListX[end] = dirx[k]+curPtX;
									queueListY[end] = diry[k]+curPtY;
									end++;
									nCount++;

									// overlap 되지 않게 벡터 크기를 넘어가면 처음으로 돌림
									if(end==ArraySize)	end = 0;
								}
							}
						}
						// The line is finished when the read position catches up with the write
						// position.
						if(start==end) bBlob = false;
					}
					
					nCurLabel++;

					// 선의 길이가 5개 이하일 때 삭제한다
					if(nCount <= 5) {
						for(k=0; k<end; k++) {
							index3 = queueListX[k] + queueListY[k]*width;
							gImage[index3] = 20;
						}
					}
					
					// Resetting to 0 makes every line start at queue entry 0, which the short-line
					// loop above relies on.
					end = 0;
					start = end;
				}
			}
		}

		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index4 = i + j*width;
				// 시작 점만 deep으로 구성
				if(nImage[index4] > 0 && gImage[index4] != 20) {
					count = count2 = 0;
					bLeft = bRight2_1 = false;
					// count2 counts separate runs of labelled neighbours around the pixel. The
					// k==7 check merges a run that wraps from direction 7 back to 0. One run with
					// fewer than 3 neighbours is a line end; 3 or more runs is a junction. Both
					// get 100.
					for(k=0; k<8; k++) {
						if(dirx[k]+i>= 0 && dirx[k]+i < width && diry[k]+j >= 0 && diry[k]+j < height) {
							index5 = dirx[k]+i + (diry[k]+j)*width;
							if(nImage[index5] > 0) {
								count++;
								if(k==0) bLeft = true;
								if(!bRight2_1) {
									bRight2_1 = true;
									count2++;
								}
								if(k==7 && bLeft) count2--;
							} else if(bRight2_1) bRight2_1 = false;
						}
					}

					if((count2 == 1 && count < 3) || count2 >= 3) {
						gImage[index4] = 100;
					}
				}
			}
		}

		// 선과 선 사이의 간격을 줄이는 알고리즘
		// 선 가운데만 남김
		// 선이 가로와 세로 방향으로 붙어 있는 경우는 선이 거칠어진다(2 화소가 되는 경우가 있다)  
		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index = i + j*width;
				// deep가 100 인 부분
				if(gImage[index] == 100) {
					// A 100 point with no neighbour equal to exactly 255 is demoted to 40.
					isTrue2 = true;
					// 이 부분의 주변 점들이 흰 점이면 isTrue2 = false
					for(k=0; k<8; k++) {
						if(dirx[k]+i>= 0 && dirx[k]+i < width && diry[k]+j >= 0 && diry[k]+j < height) {
							index2 = dirx[k]+i + (diry[k]+j)*width;
							if(gImage[index2] == 255) isTrue2 = false;
						}
					}
					if(isTrue2) gImage[index] = 40;
				}
			}
		}

		index4 = 0;
		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index = i + j*width;

				if(gImage[index] == 100) {
					isTrue2 = true;
					count = count2 = 0;
					for(k=0; k<8; k++) {
						if(dirx[k]+i>= 0 && dirx[k]+i < width && diry[k]+j >= 0 && diry[k]+j < height) {
							index2 = dirx[k]+i + (diry[k]+j)*width;
							// Only the first neighbour equal to 100 is examined. count2 counts the
							// non-zero pixels around that neighbour, including this pixel itself.
							// Of the two, the point with fewer non-zero pixels around it keeps
							// 100.
							if(isTrue2 && gImage[index2] == 100) {
								isTrue2 = false;
								index4 = index2;
								count2 = 0;
								count++;
								// 2번째 이웃 점 중에 있으면 때어진 부분으로 판단한다
								for(p=0; p<8; p++) {
									if(dirx[k]+i+dirx[p]>= 0 && dirx[k]+i+dirx[p] < width && diry[k]+j+diry[p] >= 0 && diry[k]+j+diry[p] < height) {
										index3 = dirx[p]+i + dirx[k] + (diry[k]+j+diry[p])*width;
										if(gImage[index3] != 0) count2++;
									}
								} // for p=
							} else {
								if(gImage[index2] != 0) count++;
							}
						}
					}
					
					if(count > 0 && count2 > 0) {
						if(count >= count2) gImage[index4] = 40;
						else gImage[index] = 40;
					}
				}
			}
		}
	}

	private void makePyrWrinkle(int sImage[], int bImage[], int interval, int width, int height) {
		makeWrinkleImage(sImage, interval, width, height, false, true, bImage);
	}

	private void makeWrinkle(int sImage[], int interval, int width, int height, boolean binner) {
		makeWrinkleImage(sImage, interval, width, height, binner, false, null);
	}

	private void makeWrinkleImage(int[] sImage, int interval, int width, int height, boolean binner, boolean bPyr, int bImage[]) {
		int i, j, k, m, n;
		// Example: interval 3 gives a 7x7 grid. bMask is true where the offset lies within the
		// radius.
		int nMaskWidth = interval*2+1;
		// 원형마스크
		boolean[] bMask = new boolean[nMaskWidth*nMaskWidth];
		// 원형 마스크의 모든 경계점을 구한다
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		// 원형마스크중 경계점의 좌표
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];
		int nCount;
		int cPointX;	// circle back ground의 중심점이 아닌 경계점
		int cPointY;
		int dirX[] = new int[8];
		int dirY[] = new int[8];
		int index,index2;
		boolean bTrue=false;
		boolean bExist;
		int[] nOrderPtX;	// 이웃 점 순서대로 배열
		int[] nOrderPtY;
		int nCountOrder;
		int nPCount, nSum;
		int tImage[];
		int val;
		int dx;
		
		for(i=-interval; i<=interval; i++) {
			for(j=-interval; j<=interval; j++) {
				index = (i+interval) + ((j+interval)*nMaskWidth);
				// 원내부는 true, 아니면 false
				if(Math.sqrt(i*i+j*j) <= interval) bMask[index] = true;
				else bMask[index] = false;
				bMask2[index] = false;
			}
		}

		// 안에 있는 원형 점을 선택한다
		nCount = 0;
		// prepare pre-defined shifting pattern
		nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
		nMaskX[nCount] = 0; nMaskY[nCount++] = -interval; 

		dirX[0] = -1; dirY[0] = 0;
		dirX[1] = 0; dirY[1] = -1;
		dirX[2] = 1; dirY[2] = 0;
		dirX[3] = 0; dirY[3] = 1;

		dirX[4] = 1; dirY[4] = 1;
		dirX[5] = 1; dirY[5] = -1;
		dirX[6] = -1; dirY[6] = -1;
		dirX[7] = -1; dirY[7] = 1;

		// 원의 경계점 선정
		for(i=-interval+1; i<= interval-1; i++) {
			for(j=-interval+1; j<= interval-1; j++) {
				if(!(i==0 && j == 0)) {
					index = (i+interval) + ((j+interval)*nMaskWidth);
					bTrue = false;
					// 마스크의 경계일 때
					if(bMask[index]) {
						for(k=0; k<8; k++) {
							// interval을 더한 것은 탐색영역(mask)을 진짜 주소 영역으로 바꿈
							index2 = (dirX[k]+i+interval) + (dirY[k]+j+interval)*nMaskWidth;

							if(!bMask[index2]) bTrue = true;
						}

						if(bTrue) {
							nMaskX[nCount] = i; nMaskY[nCount++] = j;
							bMask2[index] = true;
						}
					}
				}
			}
		}

		// 경계선에 있는 부분을 차례대로 정렬한다 
		cPointX = interval-1; 
		cPointY = 0;

		bTrue = true;
		bMask2[(cPointX+interval)+((0+interval)*nMaskWidth)] = false;
		// Sized without the 4 axis points. If interval is 1, no boundary point is found, this
		// length is 0, and the write to nOrderPtX[0] throws. So interval must be at least 2.
		nOrderPtX = new int[nCount-4];
		nOrderPtY = new int[nCount-4];
		nCountOrder = 0;
		nOrderPtX[nCountOrder] = cPointX;
		nOrderPtY[nCountOrder++] = cPointY;

		// 원의 주변을 시계방향으로 순서 부여
		while(bTrue) {
			bExist = false;
			for(k=0; k<4; k++) {
				// 윈도우 안이지만 원의 경계이면
				index = (dirX[k]+cPointX+interval) + ((dirY[k]+cPointY+interval)*nMaskWidth);

				if(bMask2[index]) {
					cPointX += dirX[k];
					cPointY += dirY[k];
					bMask2[(cPointX+interval) + ((cPointY+interval)*nMaskWidth)] = false;
					bExist = true;
					nOrderPtX[nCountOrder] = cPointX;
					nOrderPtY[nCountOrder++] = cPointY;
					break;
				}
			}
			if(!bExist) bTrue = false;
		}

		tImage = new int[width*height];
		// Neighbours are read from this copy, so pixels already written to sImage do not affect
		// later ones. sImage must not be longer than width*height.
		System.arraycopy(sImage, 0, tImage, 0, sImage.length);
		
		// bImage is cleared here and then receives a 3x3 dilation of every non-zero output pixel.
		// It must hold width*height entries.
		if(bPyr) { for(i=0; i<bImage.length; i++) bImage[i] = 0; }

		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index = i+j*width;
				nSum = nPCount = 0;
				val = tImage[index];
				// The output depends only on ring points brighter than the centre. Darker ones add
				// nothing.
				for(k=0; k<nCount; k++) {
					if(nMaskX[k]+i >= 0 && nMaskX[k]+i < width
							&& nMaskY[k]+j >= 0 && nMaskY[k]+j < height ) {
						index2 = nMaskX[k]+i + (nMaskY[k]+j)*width;
						dx = tImage[index2];
						nPCount++;
						dx -= val; // Wrinkle Extraction
						if(dx < 0) dx = 0;
						nSum +=	dx;
					}
				}
				
				// With binner set, pixels darker than 180 get a base of half their darkness.
				// Example: val 100 gives (180-100)/2 = 40.
				val = binner ? val>180 ? 0:(180-val)/2: 0;
				
				// If no ring point lies inside the image, nPCount is 0 and this division throws
				// ArithmeticException. Example: 20 ring points in range summing to 60 add 60*10/20
				// = 30.
				val += (nSum*10/nPCount);
				// Results are capped at 255, and anything below 30 becomes 0.
				sImage[index] = val>255 ? 255:val<30 ? 0:val;
				
				if(bPyr && sImage[index] > 0) { for(m=-1; m<=1; m++) { for(n=-1; n<=1; n++) {
						if(!(i+m < 0 || i+m >= width ||
								j+n < 0 || j+n >= height))  bImage[(i+m)+(j+n)*width] = 255; 
				}}}
			}
		}
	}

	private void makeWrinkleImage3(int[] sImage, int interval, int width, int height, boolean binner) {
		int i, j, k;
		int nMaskWidth = interval*2+1;
		// 원형마스크
		boolean[] bMask = new boolean[nMaskWidth*nMaskWidth];
		// 원형 마스크의 모든 경계점을 구한다
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		// 원형마스크중 경계점의 좌표
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];
		int nCount;
		int cPointX;	// circle back ground의 중심점이 아닌 경계점
		int cPointY;
		int dirX[] = new int[8];
		int dirY[] = new int[8];
		int index,index2;
		boolean bTrue=false;
		boolean bExist;
		int[] nOrderPtX;	// 이웃 점 순서대로 배열
		int[] nOrderPtY;
		int nCountOrder;
		int nPCount, nSum;
		int tImage[];
		int val;
		int dx;
	
		for(i=-interval; i<=interval; i++) {
			for(j=-interval; j<=interval; j++) {
				index = (i+interval) + ((j+interval)*nMaskWidth);
				// 원내부는 true, 아니면 false
				if(Math.sqrt(i*i+j*j) <= interval) bMask[index] = true;
				else bMask[index] = false;
				bMask2[index] = false;
			}
		}

		// 안에 있는 원형 점을 선택한다
		nCount = 0;
		// prepare pre-defined shifting pattern
		nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
		nMaskX[nCount] = 0; nMaskY[nCount++] = -interval; 

		dirX[0] = -1; dirY[0] = 0;
		dirX[1] = 0; dirY[1] = -1;
		dirX[2] = 1; dirY[2] = 0;
		dirX[3] = 0; dirY[3] = 1;

		dirX[4] = 1; dirY[4] = 1;
		dirX[5] = 1; dirY[5] = -1;
		dirX[6] = -1; dirY[6] = -1;
		dirX[7] = -1; dirY[7] = 1;

		// 원의 경계점 선정
		for(i=-interval+1; i<= interval-1; i++) {
			for(j=-interval+1; j<= interval-1; j++) {
				if(!(i==0 && j == 0)) {
					index = (i+interval) + ((j+interval)*nMaskWidth);
					bTrue = false;
					// 마스크의 경계일 때
					if(bMask[index]) {
						for(k=0; k<8; k++) {
							// interval을 더한 것은 탐색영역(mask)을 진짜 주소 영역으로 바꿈
							index2 = (dirX[k]+i+interval) + (dirY[k]+j+interval)*nMaskWidth;

							if(!bMask[index2]) bTrue = true;
						}

						if(bTrue) {
							nMaskX[nCount] = i; nMaskY[nCount++] = j;
							bMask2[index] = true;
						}
					}
				}
			}
		}

		// 경계선에 있는 부분을 차례대로 정렬한다 
		cPointX = interval-1; 
		cPointY = 0;

		bTrue = true;
		bMask2[(cPointX+interval)+((0+interval)*nMaskWidth)] = false;
		nOrderPtX = new int[nCount-4];
		nOrderPtY = new int[nCount-4];
		nCountOrder = 0;
		nOrderPtX[nCountOrder] = cPointX;
		nOrderPtY[nCountOrder++] = cPointY;

		// 원의 주변을 시계방향으로 순서 부여
		while(bTrue) {
			bExist = false;
			for(k=0; k<4; k++) {
				// 윈도우 안이지만 원의 경계이면
				index = (dirX[k]+cPointX+interval) + ((dirY[k]+cPointY+interval)*nMaskWidth);

				if(bMask2[index]) {
					cPointX += dirX[k];
					cPointY += dirY[k];
					bMask2[(cPointX+interval) + ((cPointY+interval)*nMaskWidth)] = false;
					bExist = true;
					nOrderPtX[nCountOrder] = cPointX;
					nOrderPtY[nCountOrder++] = cPointY;
					break;
				}
			}
			if(!bExist) bTrue = false;
		}

		tImage = new int[width*height];
		System.arraycopy(sImage, 0, tImage, 0, sImage.length);

		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index = i+j*width;
				nSum = nPCount = 0;
				val = tImage[index];
				
				// Only pixels darker than 120 are processed; all others become 0. Unlike
				// makeWrinkleImage, there is no cutoff at 30.
				if(val < 120) {
					for(k=0; k<nCount; k++) {
						if(nMaskX[k]+i >= 0 && nMaskX[k]+i < width
								&& nMaskY[k]+j >= 0 && nMaskY[k]+j < height ) {
							index2 = nMaskX[k]+i + (nMaskY[k]+j)*width;
							dx = tImage[index2];
							nPCount++;
							dx -= val; // Wrinkle Extraction
							if(dx < 0) dx = 0;
							nSum +=	dx;
						}
					}
					val = binner ? val>180 ? 0:(180-val)/2: 0;
					val += (nSum*10/nPCount);
					sImage[index] = val>255 ? 255:val;
				} else sImage[index] = 0;
			}
		}
	}

	/*************************************************** 심부주름 ***************************************************/
	public Image StartWrinkle_ASN(Image pcolorimg)
	{
		//RGB TO Gray
		int nWidth = pcolorimg.mWidth;
		// Measures deep wrinkles from the gray image. Edge pixels are painted into pcolorimg's own
		// RGB buffer, and the score is stored in m_strWPowder and m_SLevelWPowder.
		int nHeight = pcolorimg.mHeight;

		m_Intensity = new int[nWidth * nHeight];

		Image grayImage = new Image();
		grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.RGBToGray(pcolorimg, grayImage);

		Image WrinkelImage = new Image();
		WrinkelImage.CopyFrom(pcolorimg);
		boolean[] bImage = new boolean[nWidth*nHeight];
		int[] iImage = new int[nWidth*nHeight];
		int[] iImage2 = new int[nWidth*nHeight];
		int[] iImage3 = new int[nWidth*nHeight];

		// Start Main Processing
		// 1. RGB TO BW
		// 제외 영역 찾기 시작
		int[] pTempRGB = pcolorimg.mpRGB;
		{
			short[] pPixels = grayImage.mpGray;

			for(int i = 0; i < pcolorimg.mArea; i ++)
			{
				int r = (pTempRGB[i] >> 16) & 0xff;	int g = (pTempRGB[i] >> 8) & 0xff;

				// Excludes very bright pixels, and dark pixels whose red and green are within 10
				// of each other.
				if(pPixels[i] > 200 || (pPixels[i] < 150 && Math.abs(r - g) < 10))
					bImage[i] = true;
				else
					bImage[i] = false;
			}

			// Scans 11x11 windows every 10 pixels, so neighbouring windows overlap by one pixel.
			// Any pixel more than 25 away from its window mean is excluded.
			for(int y = 5; y < nHeight; y += 10)
			{
				for(int x = 5; x < nWidth; x += 10)
				{
					int num = 0;
					int sum = 0;
					int cx,cy;

					for(cx = -5; cx <= 5; cx++)
					{
						for(cy = -5; cy <= 5; cy++)
						{
							if(x+cx >= nWidth || y+cy >= nHeight)
								continue;
							sum += pPixels[(y+cy)*nWidth + (x+cx)];
							num++;
						}
					}
					for(cx = -5; cx <= 5; cx++)
					{
						for(cy = -5; cy <= 5; cy++)
						{
							int id = (y+cy)*nWidth + (x+cx);

							if(x+cx >= nWidth || y+cy >= nHeight)
								continue;

							if(Math.abs(sum/num - pPixels[id]) > 25)
								bImage[id] = true;
						}
					}
				}
			}

			int[] histo = new int[256];
			int nMaxi = 0;
			int nMaxHisto = 0;

			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					int id = x + y * nWidth;
					if(!bImage[id])
						histo[pPixels[id]] ++;
				}
			}
			for(int i = 0; i < 256; i++)
			{
				if(histo[i] > nMaxHisto)
				{
					nMaxHisto = histo[i];
					nMaxi = i;
				}
			}

			// Every pixel brighter than the histogram mode minus 15 is excluded, so only skin
			// darker than the typical tone stays. If every pixel was already excluded, the
			// histogram is empty, the mode is 0 and the threshold -15 excludes everything.
			int thres = nMaxi - 15;

			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					int id = x + y * nWidth;
					if(pPixels[id] > thres)
						bImage[id] = true;
				}
			}

			for(int y = 0; y < nHeight; y++)
			{
				for(int x = 0; x < nWidth; x++)
				{
					int id = x + y *nWidth;

					// Clamps each gray value to 100..195. For example, 30 becomes 100, 230 becomes
					// 195 and 150 stays 150.
					int temp = pPixels[id] + 60;
					if( temp > 255 ) temp = 255;
					temp -= 60;

					temp -= 100;
					if(temp < 0) temp = 0;
					temp += 100;

					pPixels[id] = (short)temp;
				}
			}
		}
		{
			// 2. Gaussian
			Image pMedianFilter = new Image();
			pMedianFilter.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
			mimgpro.Median(grayImage, pMedianFilter,3,3);

			int[][] Mask = new int[5][5];
			short[] pPixels = pMedianFilter.mpGray;

			Mask[0][0] = 2; Mask[1][0] = 7;  Mask[2][0] = 12; Mask[3][0] = 7;  Mask[4][0] = 2;
			Mask[0][1] = 7; Mask[1][1] = 31; Mask[2][1] = 52; Mask[3][1] = 31; Mask[4][1] = 7;
			// The weights sum to 571. At the borders only the weights inside the image are summed,
			// so the result stays a weighted mean, and msum is never 0 because the centre is
			// always inside.
			Mask[0][2] = 12;Mask[1][2] = 52; Mask[2][2] = 127;Mask[3][2] = 52; Mask[4][2] = 12;
			Mask[0][3] = 7; Mask[1][3] = 31; Mask[2][3] = 52; Mask[3][3] = 31; Mask[4][3] = 7;
			Mask[0][4] = 2; Mask[1][4] = 7;  Mask[2][4] = 12; Mask[3][4] = 7;  Mask[4][4] = 2;

			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					int sum = 0;
					int msum = 0;
					for(int i = -2; i <= 2; i++)
					{
						for(int j = -2; j <= 2; j++)
						{
							if(x+i < 0 || y+j < 0 || x+i >= nWidth || y+j >= nHeight)
								continue;

							int nGray = pPixels[(x+i) + (y+j)*nWidth];
							// Adds 256 to negative values so they are read as unsigned bytes.
							if(nGray<0) nGray += (int)0x100;

							sum += nGray * Mask[i+2][j+2];
							msum += Mask[i+2][j+2];
						}
					}
					iImage[y*nWidth+x] = sum / msum;
				}
			}

			// 3. Sobel
			int[][] Mask_X = new int[3][3];
			int[][] Mask_Y = new int[3][3];

			Mask_X[0][0]= -1; Mask_X[1][0]= 0; Mask_X[2][0]= 1;
			Mask_X[0][1]= -2; Mask_X[1][1]= 0; Mask_X[2][1]= 2;
			Mask_X[0][2]= -1; Mask_X[1][2]= 0; Mask_X[2][2]= 1;

			Mask_Y[0][0]=-1; Mask_Y[1][0]=-2; Mask_Y[2][0]=-1;
			Mask_Y[0][1]= 0; Mask_Y[1][1]= 0; Mask_Y[2][1]= 0;
			Mask_Y[0][2]= 1; Mask_Y[1][2]= 2; Mask_Y[2][2]= 1;

			int nMaxX=-0x7ff,nMaxY=-0x7ff;
			int nMinX=0x7ff,nMinY=0x7ff;

			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					int sumx = 0, sumy = 0;
					boolean Edge = true;
					// start sobel
					for(int i = -1; i <= 1; i++)
					{
						for(int j = -1; j <= 1; j++)
						{
							if(x+i < 0 || y+j < 0 || x+i >= nWidth || y+j >= nHeight)
								continue;

							int nGray = iImage[(x+i) + (y+j)*nWidth];

							sumx += nGray * Mask_X[i+1][j+1];
							sumy += nGray * Mask_Y[i+1][j+1];

							// A single excluded pixel in the 3x3 window suppresses the edge at
							// this pixel.
							if( bImage[(x+i) + (y+j)*nWidth] ) Edge = false;//마스크내에 예외픽셀이 있다면 에지 false
						}
					}
					int sum = (int) Math.sqrt((double)(sumx * sumx + sumy * sumy) );

					if(sum > 255)
						sum = 255;

					iImage3[y*nWidth+x] = sum;

					iImage2[y*nWidth+x] = 0;

					if(bImage[x+y*nWidth] == false)
					{
						if(Edge == false) sum = 0;
						if(sum > 20)
						{
							// Marks the edge in the colour image. The gray copy was made earlier,
							// so later steps do not see this paint.
							pTempRGB[x + y * nWidth] = 0xF0505050;
							iImage2[x + y * nWidth] = 1;
						}
					}
				}
			}

			boolean bStop = true;

			// Tries thresholds 120, 125 and 130. It stops after the first one that selects any
			// flat, dark pixel, because that sets bStop to false.
			for( int thres = 120 ; thres <= 130 && bStop ; thres += 5)
			{
				for( int y = 0 ; y < nHeight; y ++)
				{
					for( int x = 0 ; x < nWidth ; x ++ )
					{
						int sum = iImage3[y*nWidth+x];
						if(sum < 20 && iImage[y*nWidth+x] < thres)
						{
							iImage[y*nWidth+x] = 255;
							bStop = false;
						}
						else
							iImage[y*nWidth+x] = 0;

						iImage3[y*nWidth+x] = iImage[y*nWidth+x];
					}
				}

				if(!bStop)
				{
					// Every unselected pixel clears its 5x5 neighbourhood. This erodes the
					// selected mask so that only solid flat areas survive.
					for(int y = 0; y < nHeight; y ++)
					{
						for(int x = 0; x < nWidth; x ++)
						{
							if(iImage3[x + y * nWidth] == 0)
							{
								for(int cx = -2; cx <= 2; cx++)
								{
									for(int cy = -2; cy <= 2; cy++)
									{
										if(x+cx < 0 || y+cy < 0 || x+cx >= nWidth || y+cy >= nHeight)
											continue;
										iImage[(y+cy) * nWidth + (x+cx)] = 0;
									}
								}
							}
						}
					}
					boolean bEmpty = true;

					for(int y = 0; y < nHeight; y ++)
						for(int x = 0; x < nWidth; x ++)
						{
							if(iImage[y*nWidth+x] > 0)
								bEmpty = false;

							if(iImage[y*nWidth+x] == 0 )
								iImage[y*nWidth+x] = -1;
							else
								iImage[y*nWidth+x] = 0;

							// The exclusion mask is discarded here. From now on bImage marks only
							// the boxes around the flat blobs found below.
							bImage[y*nWidth+x] = false;
						}

					// If erosion removed everything, falls back to the uneroded selection so there
					// is still something to label.
					if( bEmpty )
					{
						for(int y = 0; y < nHeight; y ++)
							for(int x = 0; x < nWidth; x ++)
							{
								iImage[y*nWidth+x] = iImage3[y*nWidth+x];
								if(iImage[y*nWidth+x] == 0 )
									iImage[y*nWidth+x] = -1;
								else
									iImage[y*nWidth+x] = 0;
							}
					}
				}
			}

			int nx[] = new int[8];
			int ny[] = new int[8];
			nx[0] = -1; ny[0] =  0;
			nx[1] =  0; ny[1] = -1;
			nx[2] =  1; ny[2] =  0;
			nx[3] =  0; ny[3] =  1;

			nx[4] =  1; ny[4] =  1;
			nx[5] =  1; ny[5] = -1;
			nx[6] = -1; ny[6] = -1;
			nx[7] = -1; ny[7] =  1;

			final int ArraySize = 100000;
			int[] queueListX = new int[ArraySize];
			int[] queueListY = new int[ArraySize];

			int nLabel = 1;

			if(bStop==false)
			{
				int Enqueue = 0;
				int Dequeue = 0;
				for( int y = 0 ; y < nHeight; y ++)
				{
					for( int x = 0 ; x < nWidth ; x ++ )
					{
						// Labels 4-connected regions, using only the first four offsets.
						if( iImage[x + y * nWidth] == 0 )
						{
							nMinX = nMaxX = x;
							nMinY = nMaxY = y;

							int nOnePixel = 1;

							iImage[x + y * nWidth] = nLabel;

							queueListX[Enqueue] = (x);
							queueListY[Enqueue] = (y);
							Enqueue ++;
							// The queues form a ring of 100000 entries. Indexes wrap to 0, and the
							// fill ends when both indexes meet, meaning the queue is empty.
							if( Enqueue == ArraySize ) Enqueue = 0;

							bStop = true;
							while((bStop))
							{
								int px = queueListX[Dequeue];
								int py = queueListY[Dequeue];
								Dequeue ++;
								if( Dequeue == ArraySize ) Dequeue = 0;

								for( int i = 0 ; i < 4 ; i ++ )
								{
									int ix = px + nx[i], iy = py + ny[i];
									if (( ix >= 0 ) && (ix < nWidth) && ( iy >= 0)&&(iy < nHeight ))
									{
										if(iImage[ix + iy * nWidth] == 0)
										{
											nOnePixel++;
											if(px + nx[i] < nMinX) nMinX = px + nx[i];
											if(px + nx[i] > nMaxX) nMaxX = px + nx[i];
											if(py + ny[i] < nMinY) nMinY = py + ny[i];
											if(py + ny[i] > nMaxY) nMaxY = py + ny[i];

											iImage[ix + iy * nWidth] = nLabel;
											queueListX[Enqueue] = (px+nx[i]);
											queueListY[Enqueue] = (py+ny[i]);
											Enqueue ++;
											if( Enqueue == ArraySize ) Enqueue = 0;
										}
									}
								}
								if( Enqueue == Dequeue ) bStop = false;
							}
							nLabel++;
							Dequeue = 0; Enqueue = 0;

							// Each blob larger than one pixel gets its bounding box, widened by 3
							// and clipped to the image, excluded from the edge count.
							if(nOnePixel > 1)
							{
								int margin = 3;
								nMinX -= margin;
								nMinY -= margin;
								nMaxX += margin;
								nMaxY += margin;

								if(nMinX < 0) nMinX = 0;
								if(nMaxX >= nWidth) nMaxX = nWidth - 1;
								if(nMinY < 0) nMinY = 0;
								if(nMaxY >= nHeight) nMaxY = nHeight - 1;

								for(int xx = nMinX; xx <= nMaxX; xx++)
									for(int yy = nMinY; yy <= nMaxY; yy++)
										bImage[yy*nWidth+xx] = true;
							}
						}
					}
				}
			}

			// 최종 처리

			int nBw = 0;

			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					int id = x + y * nWidth;
					if(bImage[id] == true)
					{
						iImage[id] = 255;
						if(iImage2[id] == 1)
						{
							pTempRGB[id] = 0xF0808080;
						}

						iImage2[id] = -1;
					}
					else
					{
						if(x == 0 || x == nWidth-1 || y == 0 || y == nHeight-1)
						{
							iImage[id] = 0;
							if(iImage2[id] == 1)
							{
								pTempRGB[id] = 0xF0808080;
							}

							iImage2[id] = -1;
						}
						else
						{
							iImage[id] = 0;
						}
					}

					iImage[id] = -1;

					// nBw counts every pixel outside the excluded boxes and the image border. Edge
					// pixels among them become 0, which seeds the second labeling.
					if(iImage2[id] >= 0)
					{
						nBw++;
						if(iImage2[id] > 0) iImage[id] = 0;
					}
				}
			}

			int nSum = 0;
			nLabel = 1;
			int Enqueue = 0, Dequeue = 0;
			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					if( iImage[x + y * nWidth] == 0 )
					{
						nMinX = nMaxX = x;
						nMinY = nMaxY = y;
						int nOnePixel = 1;

						iImage[x + y * nWidth] = nLabel;

						queueListX[Enqueue] = (x);
						queueListY[Enqueue] = (y);

						Enqueue ++;
						if( Enqueue == ArraySize ) Enqueue = 0;

						bStop = true;
						while((bStop))
						{
							int px = queueListX[Dequeue];
							int py = queueListY[Dequeue];

							Dequeue ++;
							if( Dequeue == ArraySize ) Dequeue = 0;

							for( int i = 0 ; i < 4 ; i ++ )
							{
								int ix = px + nx[i], iy = py + ny[i];
								if (( ix >= 0 ) && (ix < nWidth) && ( iy >= 0)&&(iy < nHeight ))
								{
									if(iImage[ix + iy * nWidth] == 0)
									{
										nOnePixel++;
										if(px + nx[i] < nMinX) nMinX = px + nx[i];
										if(px + nx[i] > nMaxX) nMaxX = px + nx[i];
										if(py + ny[i] < nMinY) nMinY = py + ny[i];
										if(py + ny[i] > nMaxY) nMaxY = py + ny[i];

										iImage[ix + iy * nWidth] = nLabel;

										queueListX[Enqueue] = (px+nx[i]);
										queueListY[Enqueue] = (py+ny[i]);

										Enqueue ++;
										if( Enqueue == ArraySize ) Enqueue = 0;
									}
								}
							}
							if( Enqueue == Dequeue )
							{
								bStop = false;
							}
						}
						nLabel++;

						Dequeue = 0; Enqueue = 0;
						int nWidth1 = Math.abs(nMaxX-nMinX), nHeight1 = Math.abs(nMaxY-nMinY);
						int thres;
						if( nWidth1 > nHeight1 )  thres = nWidth1;
						else thres = nHeight1;

						// Each edge component adds its size times its longer bounding-box side.
						// For example, a 20-pixel horizontal line spans 19 in x and adds 20*19 =
						// 380.
						nSum += nOnePixel * thres;
					}
				}
			}
			double dWrinkle = 0;
			if(nBw == 0)
				dWrinkle = 0;
			else
				dWrinkle = 10 * Math.log10((double)nSum / nBw) + 30;

			m_strWPowder = GetSimpleDouble("" + dWrinkle);
			m_SLevelWPowder.SetCurrentValue(dWrinkle);
		}
		return pcolorimg;
	}

	/***************************************************************************************************************/
	/********************************************* New Wrinkle Algorithm *******************************************/
	//F1 : Fine Wrinkle Distribution(다중) : 잔주름, 모공, 눈가, 이마...가장 기본
	//F2 : Deeper Wrinkle Distribution : 심부주름의 길이나 등으로 측정, 심부주름의 여부 알기
	/*************************************************************************************************************/
	private void CrossShapedBinary(Image grayimg, Image resultimg)
	{
		// Sets a pixel to 0 when it is below the mean of 14 samples plus 1, otherwise to 255. The
		// samples are the pixels 4, 6 and 7 away on each of the four arms, plus the centre counted
		// twice. The 7-pixel border is never written, which keeps every offset inside the image.
		short[] pPixels = grayimg.mpGray;
		short[] pResultPixels = resultimg.mpGray;

		int nwidth = grayimg.mWidth;
		int nheight = grayimg.mHeight;

		double dConstant = 1.0;

		for(int y = 7; y < nheight-7; y++)
		{
			for(int x = 7; x < nwidth-7; x++)
			{
				int index = x + y * nwidth;
				double dCrossSum = pPixels[index + 4] + pPixels[index + 6] + pPixels[index + 7] +
						pPixels[index - 4] + pPixels[index - 6] + pPixels[index -7] +
						pPixels[index + 4 * nwidth] + pPixels[index + 6 * nwidth] + pPixels[index + 7 * nwidth] +
						pPixels[index - 4 * nwidth] + pPixels[index - 6 * nwidth] + pPixels[index - 7 * nwidth] + pPixels[index] * 2;

				if(pPixels[index] < (dCrossSum / 14 + dConstant)) pResultPixels[index] = 0;
				else pResultPixels[index] = 255;
			}
		}
	}

	/**
	 * Averages the lengths of horizontal runs longer than 7 inside rect. A run starts at a 255
	 * pixel, grows with each following 0 and ends at the next 255. A run still open at the end of
	 * a row is dropped. Returns 0 when no run qualifies.
	 */
	private double GetFineWrinkle(Image grayimg, Rect rect)
	{
		int nRL2Threshold = 7;
		int nCrossShapedBinaryRadius = 7;

		// Shrinks the caller's Rect in place by 7 on every side.
		rect.left += nCrossShapedBinaryRadius; rect.top += nCrossShapedBinaryRadius;
		rect.right -= nCrossShapedBinaryRadius; rect.bottom -= nCrossShapedBinaryRadius;

		short[] pPixels = grayimg.mpGray;
		int nwidth = grayimg.mWidth;
		int nCurrentRunlength = 0;
		int nSum7Runlength = 0; int nCount7Runlength = 0;

		for(int y = rect.top; y < rect.bottom; y++)
		{
			boolean bRun = false;
			for(int x = rect.left; x < rect.right; x++)
			{
				int index = x + y *nwidth;
				if(bRun && pPixels[index] == 0) nCurrentRunlength++;
				else if(bRun && pPixels[index] == 255)
				{
					bRun = false;
					if(nCurrentRunlength > nRL2Threshold)
					{
						nCount7Runlength++;
						nSum7Runlength += nCurrentRunlength;
					}
				}
				else if(bRun == false && pPixels[index] == 255)
				{
					bRun = true;
					nCurrentRunlength = 1;
				}
			}
		}

		if(nCount7Runlength < 1) nCount7Runlength = 1;

		return (double)(1.0 * nSum7Runlength / nCount7Runlength);
	}

	/**
	 * Counts non-overlapping 9x9 boxes in which more than 9*9*60/100 = 48 of the 81 pixels are 0.
	 * The caller's Rect is shrunk in place by 7 on every side.
	 */
	private int GetDeeperWrinkle(Image grayimg, Rect rect)
	{
		int nBoxSize = 9;
		int nCrossShapedBinaryRadius = 7;

		rect.left += nCrossShapedBinaryRadius; rect.top += nCrossShapedBinaryRadius;
		rect.right -= nCrossShapedBinaryRadius; rect.bottom -= nCrossShapedBinaryRadius;

		short[] pPixels = grayimg.mpGray;
		int nwidth = grayimg.mWidth;
		int nBoxCount = 0;

		final int nBlackDotThreshold = nBoxSize * nBoxSize * 60 / 100;

		for(int y = rect.top; y < rect.bottom-nBoxSize; y += nBoxSize)
		{
			for(int x = rect.left; x < rect.right-nBoxSize; x += nBoxSize)
			{
				int nCurrentBlackDotSum = 0;

				for(int j = 0; j < nBoxSize; j++)
				{
					for(int i = 0; i < nBoxSize; i++)
					{
						if(pPixels[x + i + (y+j) * nwidth] == 0) nCurrentBlackDotSum++;
					}
				}

				if(nCurrentBlackDotSum > nBlackDotThreshold) nBoxCount++;
			}
		}

		return nBoxCount;
	}

	/********************************************************************************************************/
	public Image StartPore(Image pcolorimg)
	{
		// Crops a 520x390 area centred in a fixed 640x480 frame, whatever the input's size. Here
		// ox = 320-260 = 60 and oy = 240-195 = 45, giving (60,45)-(580,435).
		Rect rtCrop = new Rect(0, 0, 520, 390);
		Rect rtOrg = new Rect(0, 0, 640, 480);
		int ox = rtOrg.centerX() - rtCrop.centerX();
		int oy = rtOrg.centerY() - rtCrop.centerY();
		rtCrop.set(rtCrop.left + ox, rtCrop.top + oy, rtCrop.right + ox, rtCrop.bottom + oy);

		Image image = pcolorimg.GetCropImage(rtCrop);

		Pore(image);

		return image;
	}

	/**
	 * Runs Pore on the whole input without cropping and returns the same object.
	 */
	public Image StartPore_APM(Image pcolorimg)
	{
		Pore(pcolorimg);

		return pcolorimg;
	}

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
		// Labels not listed fall to default, which draws nothing.
		switch (mnOEMMode) {
		case INNISFREE:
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
		case SKINVIEW:
		case SMARTA:
		case KERASKIN:
			// Opaque red in ARGB.
			nColor = 0xffff0000;
			mimgpro.Makecontour(pThresImage8, pcolorimg, nColor);
			break;
		case NIVEA:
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
		switch (mnOEMMode) {
		case INNISFREE:
			nColor = 0xff000000;
			mimgpro.InvertImage(pThresImage8, pInvertImage);

			mimgpro.GrayToRGB(pRemoveHairImage, pcolorimg);
			mimgpro.BlendColorImagePoreInnisfree(pInvertImage, pcolorimg, (short) 128, nColor);

			break;
		case SKINVIEW:
		case SMARTA:
		case KERASKIN:
			nColor = 0xffff0000;
			mimgpro.Makecontour(pThresImage8, pcolorimg, nColor);
			break;
		case NIVEA:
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
		// returned. SKINVIEW and INNISFREE use Sebumold; unlisted modes return it untouched.
		switch (mnOEMMode) {
		case SKINVIEW:
		case INNISFREE:
			Sebumold(pcolorimg, pcolorimg);
			break;
		case NIVEA:
		case SMARTA:
		case KERASKIN:
			SebumT(pcolorimg, pcolorimg);
			break;
		default:
			break;
		}

		return pcolorimg;

	}

	public Image StartSebum(Image pcolorimg) {
		switch (mnOEMMode) {
		case SKINVIEW:
		case INNISFREE:
			Sebumold(pcolorimg, pcolorimg);
			break;
		case NIVEA:
		case SMARTA:
		case KERASKIN:
			Sebum(pcolorimg, pcolorimg);
			break;
		default:
			break;
		}

		return pcolorimg;
	}

	/**
	 * Start Skin Roughness Analysis
	 * */
	private Image StartRoughness(Image pcolorimg, boolean b3D, Image p3DImg){		
		int nCount = 0;
		int nWidth = pcolorimg.mWidth;
		int nHeight = pcolorimg.mHeight;				
		
		Image gImage = new Image(nWidth, nHeight, true);
		mimgpro.RGBToGray(pcolorimg, gImage);		
		short[] pGray = gImage.mpGray;

		int[][] Mask = new int[3][3];
		int[] iImage = new int[nWidth*nHeight]; 
		int[] iImage2 = new int[nWidth*nHeight];
		
		Mask[0][0] = 1; 	Mask[1][0] = 2; 	Mask[2][0] = 1;
		Mask[0][1] = 2; 	Mask[1][1] = 4; 	Mask[2][1] = 2;
		Mask[0][2] = 1; 	Mask[1][2] = 2; 	Mask[2][2] = 1;
		
		for(int j=0 ; j<nHeight ; j++){
			for(int i=0 ; i<nWidth ; i++){
				int sum = 0, num = 0;
				for(int m=-1 ; m<=1 ; m++ ){
					for(int n=-1 ; n<=1 ; n++ ){
						// Out-of-range neighbours are skipped, and num sums only the weights
						// actually used. A corner pixel is therefore divided by 9 instead of 16.
						if((i+m)<0 || (j+n)<0 || (i+m)>=nWidth || (j+n)>=nHeight);
						else {
							int index = (i+m) + (j+n)*nWidth; 
							sum += (pGray[index] * Mask[m+1][n+1]);
							num += Mask[m+1][n+1];
						}
					}
				}
				iImage[j*nWidth + i] = sum/num;
			}
		}
		
		for(int j=0 ; j<nHeight ; j++){
			for(int i=0 ; i<nWidth ; i++){
				int index = i + j*nWidth;
				// This keeps the gray value minus a ninth of the local weighted mean, so it can be
				// negative. For example, gray 90 with mean 90 gives 80.
				iImage2[index] = pGray[index] - (iImage[index]/9);						
			}
		}				
		
		for(int j=0 ; j<nHeight ; j++){
			for(int i=0 ; i<nWidth ; i++){
				int sum = 0, num = 0;
				for(int m=-1 ; m<=1 ; m++ ){
					for(int n=-1 ; n<=1 ; n++ ){
						if((i+m)<0 || (j+n)<0 || (i+m)>=nWidth || (j+n)>=nHeight);
						else {
							int index = (i+m) + (j+n)*nWidth; 
							sum += (iImage2[index] * Mask[m+1][n+1]);
							num += Mask[m+1][n+1];
						}
					}
				}				
				// This is the weighted mean of the residual, not of its square. When that mean is
				// negative, Math.sqrt returns NaN and the int cast gives 0, which the next loop
				// treats as zero intensity.
				iImage[j*nWidth + i] = (int)Math.sqrt((double)sum/num);
			}
		}
		
		
		for(int j=0 ; j<nHeight ; j++){
			for(int i=0 ; i<nWidth ; i++){
				int index = i + j*nWidth;
				int intensity = 0;
				if(iImage[index] > 0)
					intensity = (int)( (double)iImage2[index] / (double)iImage[index] * 15);
				if(intensity > 255) 
					intensity = 255;
				pGray[index] = (short)intensity;
			}
		}
				
		// Non-object noise removal
		int thres = 200;
		int interval = 15;
		int[] dirx = new int[8];
		int[] diry = new int[8]; 
		// (int)(sqrt(450)/2) is 10, so the diagonal probes sit 10 pixels along each axis, near the
		// 15-pixel reach of the straight ones.
		int interval2 = (int)( Math.sqrt( 15*15 +15*15)/2 );

		dirx[0] = 0; diry[0] = -interval;
		dirx[1] = interval; diry[1] = 0;
		dirx[2] = 0; diry[2] = interval;
		dirx[3] = -interval; diry[3] = 0;
		dirx[4] = interval2; diry[4] = -interval2;
		dirx[5] = interval2; diry[5] = interval2;
		dirx[6] = -interval2; diry[6] = interval2;
		dirx[7] = -interval2; diry[7] = -interval2;		

		for(int j=0 ; j<nHeight ; j++){
			for(int i=0 ; i<nWidth ; i++){
				int icount = 0, count = 0;
				int avg = 0;
				int index, intens2;
				int intensity = pGray[j*nWidth + i];

				if( intensity < thres ){
					for(int k=0 ; k<8 ; k++){
						if(dirx[k] + i < 0 || dirx[k] + i >= nWidth ||
								diry[k] + j < 0 || diry[k] + j >= nHeight) ;
						else{
							index = (dirx[k]+i) + (diry[k]+j)*nWidth;
							intens2 = pGray[index];
							// Negative values from the normalization are shifted up by 256 before
							// comparing.
							if(intens2 < 0)
								intens2 += 256;
							if( intensity + 15 > (int)intens2 )
								count++;
							else{
								icount++;
								avg += (int)intens2;
							}
						}						
					}

					// A pixel darker than 200 with at most two similar or darker probes is treated
					// as an isolated speck. It is replaced by the mean of its brighter probes.
					if(count <=2 ) 
						pGray[j*nWidth + i] = (short)(avg/icount);
				}
			}
		}
		int index, intensity;
		int hgap = 60, lgap = 30;
		for(int j=0 ; j<nHeight ; j++){
			for(int i=0 ; i<nWidth ; i++){
				index = i + j*nWidth;
				intensity = pGray[index];
				if(intensity<0)
					intensity+=256;
				
				intensity += hgap;
				if(intensity > 255 )
					intensity = 255;
				
				// Together with the adds and clamps around it, this clamps each value into
				// 30..195. For example, 10 becomes 30, 100 stays 100, and 220 becomes 195.
				intensity = intensity - hgap - lgap;				
				if(intensity < 0 )
					intensity = 0;
				
				intensity = intensity + lgap;
				
				iImage[index] = intensity;
			}
		}
		int[][] Mask5 = new int[5][5];
		Mask5[0][0] = 2; Mask5[1][0] = 7; Mask5[2][0] = 12; Mask5[3][0] = 7; Mask5[4][0] = 2; 
		Mask5[0][1] = 7; Mask5[1][1] = 31; Mask5[2][1] = 52; Mask5[3][1] = 31; Mask5[4][1] = 7; 
		Mask5[0][2] = 12; Mask5[1][2] = 52; Mask5[2][2] = 127; Mask5[3][2] = 52; Mask5[4][2] = 12; 
		Mask5[0][3] = 7; Mask5[1][3] = 31; Mask5[2][3] = 52; Mask5[3][3] = 31; Mask5[4][3] = 7; 
		Mask5[0][4] = 2; Mask5[1][4] = 7; Mask5[2][4] = 12; Mask5[3][4] = 7; Mask5[4][4] = 2; 		
				
		for(int j=0 ; j<nHeight ; j++){
			for(int i=0 ; i<nWidth ; i++){
				int sum = 0, num = 0;
				for(int m=-2 ; m<=2 ; m++ ){
					for(int n=-2 ; n<=2 ; n++ ){
						if((i+m)<0 || (j+n)<0 || (i+m)>=nWidth || (j+n)>=nHeight);
						else {
							int index2 = (i+m) + (j+n)*nWidth; 
							sum += (iImage[index2] * Mask5[m+2][n+2]);
							num += Mask5[m+2][n+2];
						}
					}
				}
				pGray[j*nWidth + i] = (short)(sum/num);
			}
		}		
				
		Image rImage = new Image(nWidth, nHeight, false);
		rImage.CopyFrom(pcolorimg);
		int[] pResultRGB = rImage.mpRGB;	
		
		int[][] Mask_X = new int[3][3]; //Sobel filter
		int[][] Mask_Y = new int[3][3]; //Sobel filter

		Mask_X[0][0] = -1; Mask_X[1][0] = 0; Mask_X[2][0] = 1;
		Mask_X[0][1] = -2; Mask_X[1][1] = 0; Mask_X[2][1] = 2;
		Mask_X[0][2] = -1; Mask_X[1][2] = 0; Mask_X[2][2] = 1;	

		Mask_Y[0][0] = -1; Mask_Y[1][0] = -2; Mask_Y[2][0] = -1;
		Mask_Y[0][1] = 0; Mask_Y[1][1] = 0; Mask_Y[2][1] = 0;
		Mask_Y[0][2] = 1; Mask_Y[1][2] = 2; Mask_Y[2][2] = 1;	
		
		int swidth = nWidth/2;
		for(int j=0 ; j<nHeight ; j++){
			for(int i=0 ; i<nWidth ; i++){
				int sumx = 0, sumy = 0;
				for(int m=-1 ; m<2 ; m++ ){
					for(int n=-1 ; n<2 ; n++ ){									
						if((i+m)<0 || (j+n)<0 || (i+m)>=nWidth || (j+n)>=nHeight);
						else {
							int index2 = (i+m) + (j+n)*nWidth; 
							intensity = pGray[index2]; 
							sumx += (Mask_X[m+1][n+1] * intensity) ;
							sumy += (Mask_Y[m+1][n+1] * intensity) ;
						}
					}
				}
				intensity = (int)Math.sqrt(sumx*sumx + sumy*sumy);

				if(intensity > 255)
					intensity = 255;
				if(intensity > 20) {
					nCount += intensity;				
					// Stronger edges are drawn darker. Magnitudes 21..255 map to shades 118..1.
					intensity = 128 - (int)(intensity/2);
					index = i+j*nWidth;
					pResultRGB[index] = Image.GetRGBValue(intensity, intensity, intensity);
					if(b3D){
						index =  i/2 + (j/2)*swidth;				
						// Each edge pixel lowers its half-resolution depth cell by 4. A cell
						// covers up to four full-size pixels, so it can drop by up to 16.
						p3DImg.mpGray[index] -= 1*4;
					}
				}
			}
		}
				
		// This is the sum of clamped edge magnitudes over edge pixels, divided by the full pixel
		// count.
		double dbRoughnessIndex = (double)nCount / (double)(nWidth*nHeight);
		m_SLevelTexture.SetCurrentValue(dbRoughnessIndex);		
				
		return rImage;
	}

	/**
	 * Start Hair density Analysis
	 * */
	public Image StartHairdensity(Image pcolorimg){
		Image grayImage = new Image();
		grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.RGBToGray(pcolorimg, grayImage);
		short [] pPixels = grayImage.mpGray;
		int [] pResultRGB = pcolorimg.mpRGB;
		
		double dSumHairdensity = 0;
		for(int x=0; x<pcolorimg.mArea;++x)
		{
			// Gray below 70 counts as hair. The input's own pixels are overwritten: 0 for hair,
			// and -1 (all bits set) otherwise.
			if(pPixels[x]<70)
			{
				pResultRGB[x]=0;
				dSumHairdensity++;
			}
			else
			{
				pResultRGB[x]=-1;
			}
		}					

		// Hair pixels per thousand. For example, 5000 dark pixels out of 100000 give 50.
		double dResult = 1000.0*dSumHairdensity/pcolorimg.mArea;
		// The SMARTA mode reports through m_SLevelHairDensity. Other modes use m_SLevelHairdensity
		// and also fill m_sHairdensity.
		if(mnOEMMode == SkinLevel.OEMMODE.SMARTA)
		{
			m_SLevelHairDensity.SetCurrentValue(dResult);
		}
		else
		{
			m_sHairdensity = GetSimpleDouble(String.valueOf(dResult));
			m_SLevelHairdensity.SetCurrentValue(dResult);
		}		
		return pcolorimg;
	}

	/**
	 * Start Hair density Analysis
	 * */
	private Image StartHairdensity2(Image pcolorimg, int nLThr){		
		
		int nWidth = pcolorimg.mWidth;
		int nHeight = pcolorimg.mHeight;		
		
		boolean[] bHairImg = new boolean[nWidth*nHeight];
		
		m_nHairLThr = nLThr;
		// The upper threshold is reset to 70 on every call, whatever it held before.
		m_nHairGThr = 70;
		
		doHairDetection(pcolorimg, bHairImg);		
			
		Image densityImage = new Image();
		densityImage.CopyFrom(pcolorimg);
		int nCount = 0;	
		int index;
		for(int j=0; j<nHeight; j++){
			for(int i=0; i<nWidth; i++){
				index = i + j*nWidth;
				if(bHairImg[index] == true){
					densityImage.mpRGB[index] = 0;	
					nCount++;
				}
				else{					
					densityImage.mpRGB[index] = -1;
				}
			}
		}
		
		double dResult = (nCount*1000.0)/(pcolorimg.mArea);
		
		m_SLevelHairDensity.SetCurrentValue(dResult);	
		
		return densityImage;
	}

	/**
	 * Start Skin UV2 Analysis
	 * Using Blob analysis 
	 **/
	private Image StartSkinUV2(Image pcolorimg){
		int nWidth = pcolorimg.mWidth;
		int nHeight = pcolorimg.mHeight;
		
		Image UvImage = new Image();
		UvImage.CopyFrom(pcolorimg);
				
		int[] pRGB = pcolorimg.mpRGB;
		int index;
		int r, g, b;

		int[] pGrayImg = new int[nWidth*nHeight];
		for(int j=0 ; j<nHeight ;j++){	
			for(int i=0 ; i<nWidth ;i++){		
				index = i + j*nWidth;
				r = (pRGB[index]>>16) & 0xff;
				g = (pRGB[index]>>8) & 0xff;
				b = (pRGB[index]) & 0xff;
				// Standard luma weights applied to the 8-bit R, G and B fields of each packed
				// pixel.
				pGrayImg[index] = (int)(0.299*r + 0.587*g + 0.114*b);	
			}
		}	
		
		makeUVImage(pGrayImg, nWidth, nHeight);	
		
		int[] nImage = new int[nWidth*nHeight];
		for(int j=0 ; j<nHeight ; j++){
			for(int i=0 ; i<nWidth ; i++){
				index = i + j*nWidth;				
				if(pGrayImg[index] > 100 )		
					nImage[index] = 0;
				else
					nImage[index] = -1;				
			}
		}		
		
		int[] dirX = new int[8];
		int[] dirY = new int[8];
		
		dirX[0] = -1; dirY[0] = 0;
		dirX[1] = 0; dirY[1] = -1;
		dirX[2] = 1; dirY[2] = 0;
		dirX[3] = 0; dirY[3] = 1;
		dirX[4] = 1; dirY[4] = 1;
		dirX[5] = 1; dirY[5] = -1;
		dirX[6] = -1; dirY[6] = -1;
		dirX[7] = -1; dirY[7] = 1;
		
		int ptx, pty;		
				
		// This is a ring buffer of half the image area, shared by every blob.
		int ArraySize = nWidth*nHeight/2;
		int[] queueListX = new int[ArraySize];
		int[] queueListY = new int[ArraySize];	
		
		int label = 1;
		int nHisto;
		double dbIndex = 0.0f;
		
		int[] nDHisto = new int[30];
		int nSubSize;
		int nCenterX, nCenterY, dist;
		int maxdist;
		boolean bOverTen;
		
		int start = 0;
		int end = 0;		
		
		for(int j=0 ; j<nHeight ;j++){	
			for(int i=0 ; i<nWidth ;i++){			
				
				index = i + j*nWidth;
				if(nImage[index] ==0){
					nHisto = 1;
					// Labels start at 1, so a visited pixel never equals 0 again. Background
					// pixels are -1 and are never enqueued.
					nImage[index] = label;	
					queueListX[end] = i; queueListY[end] = j; 
					end++; 
					if(end == ArraySize)  end = 0;					
					
					boolean isTrue = true;
					while(isTrue){
						ptx = queueListX[start]; pty = queueListY[start];						
						start++;						
						if(start == ArraySize) start = 0;
						for(int k=0 ; k<8 ; k++){
							if( dirX[k]+ptx<0 || dirX[k]+ptx>=nWidth || dirY[k]+pty<0 || dirY[k]+pty>=nHeight);
							else {
								index = (dirX[k]+ptx) + (dirY[k]+pty)*nWidth;
								if(nImage[index]==0) {
									nImage[index] = label;									
									queueListX[end] = dirX[k]+ptx ; queueListY[end] =  dirY[k]+pty ;
									end++; nHisto++;
									if(end == ArraySize)  end = 0;									
								}
							}
						}						
						// The queue is empty once start catches up with end, and the fill of this
						// blob is complete.
						if(start == end) 	isTrue = false;	
					}
					
					// Keep only compact, roughly round blobs
					if (nHisto > 20){							
						// Entries 0..end-1 are exactly this blob's pixels, because start and end
						// are reset to 0 for every blob. This holds only while a blob has fewer
						// than ArraySize pixels, since end wraps at ArraySize.
						nSubSize = end;
						nCenterX = 0; nCenterY = 0;
						// initialize dist histo
						for(int k=0 ; k<30 ; k++) nDHisto[k] = 0; 							
						
						for(int k=0 ; k<nSubSize ; k++){
							nCenterX += queueListX[k];
							nCenterY += queueListY[k];							
						}
						
						nCenterX /= nSubSize;
						nCenterY /= nSubSize;
						
						bOverTen = false;
						maxdist  = 0;
						isTrue = true;
						
						for(int k=0 ; k<nSubSize ; k++){
							dist = calcUDist(queueListX[k], queueListY[k], nCenterX, nCenterY );			
							if(dist > 15) isTrue = false;								
							// Distances are capped at 29 so they fit the 30-bin histogram.
							if(dist > 29) dist = 29;							
							nDHisto[dist]++; 										
							
							if(maxdist < dist) maxdist = dist;
							if(nDHisto[dist]>10) bOverTen = true;
						}
					
						// A blob is kept only if no pixel is more than 15 from its centroid. A
						// blob wider than 5 must also have some distance bin holding more than 10
						// pixels.
						if(maxdist > 5 && bOverTen == false)
							isTrue = false;
						
						
						if(isTrue == true){
							// Larger blobs weigh more than linearly. For example, a 100-pixel blob
							// adds about 398.
							dbIndex += Math.pow((double)(nHisto), 1.3);
							for(int k=0 ; k<nSubSize ; k++){
								index = queueListX[k] + queueListY[k]*nWidth; 
								UvImage.mpRGB[index] = Image.GetRGBValue(240, 229, 36);
							}
						}						
					}
					
					label++;
					start=0; end =0;
				}
			}
		}
				
		m_SLevelAcne.SetCurrentValue(100.0*dbIndex/(double)(nWidth*nHeight));
		
		return UvImage;		
	}

	/**
	 * Start Skin UV2 Analysis
	 * Using Blob analysis
	 * */
	private Image StartSkinUV2_C(Image pcolorimg){
		int nWidth = pcolorimg.mWidth;
		int nHeight = pcolorimg.mHeight;
		
		Image UvImage = new Image();
		UvImage.CopyFrom(pcolorimg);
				
		int[] pRGB = pcolorimg.mpRGB;
		int index;
		int r, g, b;

		int[] pGrayImg = new int[nWidth*nHeight];
		for(int j=0 ; j<nHeight ;j++){	
			for(int i=0 ; i<nWidth ;i++){		
				index = i + j*nWidth;
				r = (pRGB[index]>>16) & 0xff;
				g = (pRGB[index]>>8) & 0xff;
				b = (pRGB[index]) & 0xff;
				pGrayImg[index] = (int)(0.299*r + 0.587*g + 0.114*b);	
			}
		}	
		
		makeUVImage2(pGrayImg, nWidth, nHeight, 13);	
		
		int[] nImage = new int[nWidth*nHeight];
		for(int j=0 ; j<nHeight ; j++){
			for(int i=0 ; i<nWidth ; i++){
				index = i + j*nWidth;				
				if(pGrayImg[index] > m_nTWhite )		
					nImage[index] = 0;
				else
					nImage[index] = -1;				
			}
		}		
		
		// for Red Acne		
		for(int j=0 ; j<nHeight ;j++){	
			for(int i=0 ; i<nWidth ;i++){		
				index = i + j*nWidth;
				r = (pRGB[index]>>16) & 0xff;				
				// pGrayImg is reused for the red channel. The whiteness mask is already held in
				// nImage, so that step must come first.
				pGrayImg[index] = r;	
			}
		}	
		
		makeUVImage2(pGrayImg, nWidth, nHeight, 10);			
		
		for(int j=0 ; j<nHeight ; j++){
			for(int i=0 ; i<nWidth ; i++){
				index = i + j*nWidth;				
				// This only adds candidates and never clears one. The mask is the union of
				// bright-gray and strong-red pixels.
				if(pGrayImg[index] > m_nTRed )		
					nImage[index] = 0;				
			}
		}
		
		
		int[] dirX = new int[8];
		int[] dirY = new int[8];
		
		dirX[0] = -1; dirY[0] = 0;
		dirX[1] = 0; dirY[1] = -1;
		dirX[2] = 1; dirY[2] = 0;
		dirX[3] = 0; dirY[3] = 1;
		dirX[4] = 1; dirY[4] = 1;
		dirX[5] = 1; dirY[5] = -1;
		dirX[6] = -1; dirY[6] = -1;
		dirX[7] = -1; dirY[7] = 1;
		
		int ptx, pty;		
				
		int ArraySize = nWidth*nHeight/2;
		int[] queueListX = new int[ArraySize];
		int[] queueListY = new int[ArraySize];	
		
		int label = 1;
		int nHisto;		
		double dbIndex = 0.0f;
		
		int start = 0;
		int end = 0;		
		
		for(int j=0 ; j<nHeight ;j++){	
			for(int i=0 ; i<nWidth ;i++){			
				
				index = i + j*nWidth;
				if(nImage[index] ==0){
					nHisto = 1;
					nImage[index] = label;	
					queueListX[end] = i; queueListY[end] = j; 
					end++; 
					if(end == ArraySize)  end = 0;					
					
					boolean isTrue = true;
					while(isTrue){
						ptx = queueListX[start]; pty = queueListY[start];						
						start++;						
						if(start == ArraySize) start = 0;
						// Only the first four directions are used, so blobs here are 4-connected,
						// unlike the 8-connected fill in StartSkinUV2.
						for(int k=0 ; k<4 ; k++){
							if( dirX[k]+ptx<0 || dirX[k]+ptx>=nWidth || dirY[k]+pty<0 || dirY[k]+pty>=nHeight);
							else {
								index = (dirX[k]+ptx) + (dirY[k]+pty)*nWidth;
								if(nImage[index]==0) {
									nImage[index] = label;									
									queueListX[end] = dirX[k]+ptx ; queueListY[end] =  dirY[k]+pty ;
									end++; nHisto++;
									if(end == ArraySize)  end = 0;									
								}
							}
						}						
						if(start == end) 	isTrue = false;	
					}
					
					// Blobs of m_nSize pixels or fewer are ignored. With the default, that means
					// 20 or fewer.
					if(nHisto > m_nSize){											
						dbIndex += Math.pow((double)(nHisto), 1.3);
						for(int k=0 ; k<end ; k++){
							index = queueListX[k] + queueListY[k]*nWidth; 
							UvImage.mpRGB[index] = Image.GetRGBValue(240, 229, 36);
						}
					}				
								
					label++;
					start=0; end =0;
				}
			}
		}
		
		m_SLevelAcne.SetCurrentValue(100.0*dbIndex/(double)(nWidth*nHeight));
		
		return UvImage;		
	}

	//**
	//	Calculate a distance
	// */
	private int calcUDist(int x1, int y1, int x2, int y2){
		// Euclidean distance rounded to the nearest integer. For example, (0,0) to (3,4) gives 5,
		// and (0,0) to (1,1) gives 1.
		return (int)(Math.sqrt( (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2) ) + 0.5);
	}

	/**
	 * Chebyshev distance, the larger of the two axis differences. For example, (0,0) to (3,5)
	 * gives 5.
	 */
	private int dist(final int x1, final int y1, final int x2, final int y2) {	
		int maxvalue ;

		if ((int)Math.abs(x1-x2) > (int)Math.abs(y1-y2)) {
			maxvalue = (int)Math.abs(x1-x2); 
		} else {
			maxvalue = (int)Math.abs(y1-y2);
		}

		return maxvalue;
	}

    /*
     * Each analysis reports through the SkinLevel and string fields rather than its return value.
     */
    //UV 이미지를 처리
    private Image StartSkinUV(Image pcolorimg) {
        int nWidth = (int) pcolorimg.mWidth;
        int nHeight = (int) pcolorimg.mHeight;

        //UV 이미지 생성
        Image UvImage = new Image(); //결과 이미지		
        UvImage.CopyFrom(pcolorimg);

        int[] pRGB = pcolorimg.mpRGB;
        int[] pGrayImg = new int[nWidth * nHeight];
        int nIndex;
        int r, g, b;

        //Gray영상으로 변환
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                r = (pRGB[nIndex] >> 16) & 0xFF;
                g = (pRGB[nIndex] >> 8) & 0xFF;
                b = (pRGB[nIndex]) & 0xFF;

                // These are the standard luma weights. Packed pixels carry red in bits 16-23,
                // green in 8-15 and blue in 0-7.
                pGrayImg[nIndex] = (int) (r * 0.299 + g * 0.587 + b * 0.114);
            }
        }

        //UV이미지 생성
        makeUVImage(pGrayImg, nWidth, nHeight);

        //Blob분석용 이진화
        int[] nImage = new int[nWidth * nHeight];
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if (pGrayImg[nIndex] > 0)
                    nImage[nIndex] = 0;
                else
                    nImage[nIndex] = -1;
            }
        }

        //4방향 neighbor
        int[] dirX = new int[4];
        int[] dirY = new int[4];
        dirX[0] = -1;
        dirY[0] = 0;
        dirX[1] = 0;
        dirY[1] = -1;
        dirX[2] = 1;
        dirY[2] = 0;
        dirX[3] = 0;
        dirY[3] = 1;
        //Queue영역 할당
        int nNumData = nWidth * nHeight / 2;
        int[] queueListX = new int[nNumData];
        int[] queueListY = new int[nNumData];
        //qu 초기화
        int nEndQueue, nStartQueue;
        int ptx, pty;
        int nIndexN;
        boolean isTrue;
        int k;

        int nLabel = 1;
        int nCount = 0;
        double dbIndex = 0;
        nEndQueue = 0;
        nStartQueue = nEndQueue;
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                // 0 marks unvisited foreground and -1 background. A pixel is labeled before it is
                // enqueued, so it is never queued twice and belongs to the first blob that reaches
                // it.
                if (nImage[nIndex] == 0) {
                    nImage[nIndex] = nLabel;
                    //Put In
                    queueListX[nEndQueue] = i;
                    queueListY[nEndQueue] = j;
                    nEndQueue++;

                    nCount = 1;
                    if (nEndQueue == nNumData)
                        nEndQueue = 0;

                    isTrue = true;
                    while (isTrue) {
                        //Get Out
                        ptx = queueListX[nStartQueue];
                        pty = queueListY[nStartQueue];
                        nStartQueue++;
                        if (nStartQueue == nNumData)
                            nStartQueue = 0;
                        //cal
                        for (k = 0; k < 4; k++) {
                            if ((dirX[k] + ptx >= 0) && (dirX[k] + ptx < nWidth)
                                    && (dirY[k] + pty >= 0)
                                    && (dirY[k] + pty < nHeight)) {
                                nIndexN = (dirX[k] + ptx) + (dirY[k] + pty)
                                        * nWidth;
                                if (nImage[nIndexN] == 0) {
                                    nImage[nIndexN] = nLabel;
                                    //Put In
                                    queueListX[nEndQueue] = dirX[k] + ptx;
                                    queueListY[nEndQueue] = dirY[k] + pty;
                                    nEndQueue++;
                                    nCount++;
                                    if (nEndQueue == nNumData)
                                        nEndQueue = 0;
                                }
                            }
                        }
                        // The fill ends when the read index catches up with the write index,
                        // meaning no reachable foreground pixel is left.
                        if (nStartQueue == nEndQueue)
                            isTrue = false;
                    }

                    // The painting loop reads slots 0 to nEndQueue-1. The queue restarts at 0 for
                    // every blob, so those slots hold exactly this blob's pixels as long as the
                    // queue has not wrapped. This floor of 20 is fixed here and does not follow
                    // m_nSize.
                    if (nCount > 20) {
                        for (k = 0; k < nEndQueue; k++) {
                            nIndexN = queueListX[k] + queueListY[k] * nWidth;
                            UvImage.mpRGB[nIndexN] = Image.GetRGBValue(240, 229,
                                    36);
                        }

                        // Raising the size to 1.3 makes one large spot count more than several
                        // small ones of the same total area. A 100-pixel blob adds about 398,
                        // while four 25-pixel blobs add about 262.
                        dbIndex += Math.pow(nCount, 1.3);
                    }

                    nLabel++;
                    nEndQueue = 0;
                    nStartQueue = nEndQueue;
                }
            }
        }
	
        // For example, one 100-pixel blob on a 640x480 image gives 100*398/307200, about 0.13.
        m_SLevelAcne.SetCurrentValue(((double) (100.0 * dbIndex / (nWidth * nHeight))));

        return UvImage;
    }

    //UV 분석
    private Image StartSkinUV_C(Image pcolorimg) {
        int nWidth = (int) pcolorimg.mWidth;
        int nHeight = (int) pcolorimg.mHeight;

        //UV 이미지 생성
        Image UvImage = new Image(); //결과 이미지		
        UvImage.CopyFrom(pcolorimg);

        int[] pRGB = pcolorimg.mpRGB;
        int[] pGrayImg = new int[nWidth * nHeight];
        int nIndex;
        int r, g, b;

        //Gray영상으로 변환
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                r = (pRGB[nIndex] >> 16) & 0xFF;
                g = (pRGB[nIndex] >> 8) & 0xFF;
                b = (pRGB[nIndex]) & 0xFF;

                pGrayImg[nIndex] = (int) (r * 0.299 + g * 0.587 + b * 0.114);
            }
        }

        //UV이미지 생성
        makeUVImage2(pGrayImg, nWidth, nHeight, 12);

        //Blob분석용 이진화
        int[] nImage = new int[nWidth * nHeight];
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if (pGrayImg[nIndex] > m_nTWhite) {
                    nImage[nIndex] = 0;
                }
                else
                    nImage[nIndex] = -1;
            }
        }

        //R채널
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                r = (pRGB[nIndex] >> 16) & 0xFF;
                pGrayImg[nIndex] = r;
            }
        }
        makeUVImage2(pGrayImg, nWidth, nHeight, 10);

        //Blob분석용 이진화
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if (pGrayImg[nIndex] > m_nTRed) {
                    nImage[nIndex] = 0;
                }
            }
        }

        //4방향 neighbor
        int[] dirX = new int[4];
        int[] dirY = new int[4];
        dirX[0] = -1;
        dirY[0] = 0;
        dirX[1] = 0;
        dirY[1] = -1;
        dirX[2] = 1;
        dirY[2] = 0;
        dirX[3] = 0;
        dirY[3] = 1;
        //Queue영역 할당
        int nNumData = nWidth * nHeight;
        int[] queueListX = new int[nNumData];
        int[] queueListY = new int[nNumData];
        //qu 초기화
        int nEndQueue, nStartQueue;
        int ptx, pty;
        int nIndexN;
        boolean isTrue;
        int k;

        int nLabel = 1;
        int nCount;
        double dbIndex = 0;
        nEndQueue = 0;
        nStartQueue = nEndQueue;
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if (nImage[nIndex] == 0) {
                    nImage[nIndex] = nLabel;
                    //Put In
                    queueListX[nEndQueue] = i;
                    queueListY[nEndQueue] = j;
                    nEndQueue++;

                    nCount = 1;
                    if (nEndQueue == nNumData)
                        nEndQueue = 0;

                    isTrue = true;
                    while (isTrue) {
                        //Get Out
                        ptx = queueListX[nStartQueue];
                        pty = queueListY[nStartQueue];
                        nStartQueue++;
                        if (nStartQueue == nNumData)
                            nStartQueue = 0;
                        //cal
                        for (k = 0; k < 4; k++) {
                            if ((dirX[k] + ptx >= 0) && (dirX[k] + ptx < nWidth) && (dirY[k] + pty >= 0) && (dirY[k] + pty < nHeight)) {
                                nIndexN = (dirX[k] + ptx) + (dirY[k] + pty) * nWidth;
                                if (nImage[nIndexN] == 0) {
                                    nImage[nIndexN] = nLabel;
                                    //Put In
                                    queueListX[nEndQueue] = dirX[k] + ptx;
                                    queueListY[nEndQueue] = dirY[k] + pty;
                                    nEndQueue++;
                                    nCount++;
                                    if (nEndQueue == nNumData)
                                        nEndQueue = 0;
                                }
                            }
                        }
                        if (nStartQueue == nEndQueue)
                            isTrue = false;
                    }

                    // Unlike StartSkinUV, the size floor here is m_nSize. A blob must exceed it,
                    // so a blob of exactly m_nSize pixels is dropped.
                    if (nCount > m_nSize) {
                        for (k = 0; k < nEndQueue; k++) {
                            nIndexN = queueListX[k] + queueListY[k] * nWidth;
                            UvImage.mpRGB[nIndexN] = Image.GetRGBValue(240, 229, 36);
                        }

                        dbIndex += Math.pow(nCount, 1.3);
                    }

                    nLabel++;
                    nEndQueue = 0;
                    nStartQueue = nEndQueue;
                }
            }
        }

        m_SLevelAcne.SetCurrentValue (((double)(100.0 * dbIndex / (nWidth * nHeight))));

        return UvImage;
    }

    //헤모글로빈
    public Image StartHairHemoglobin(Image pcolorimg) {
        float fr,fg,fb;
        float angle;
        float h;
        int nr, ng, nb;
        double dResult = 0;
        double density = 0.0;

        // This is the input's own array, so the recoloring below changes pcolorimg itself.
        // grayImage is built first so HairArea sees the unmodified brightness.
        int[] pResultRGB = pcolorimg.mpRGB;

        int IMGOffset = 6;
        Image grayImage = new Image();
        grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);

        mimgpro.RGBToGray(pcolorimg, grayImage); // rgb to gray			 

        int nIndex;
        // IMGOffset 6 keeps the 11x11 HairArea window (hairoffset 5) inside the image, since
        // HairArea does no bounds checks.
        for (int j = IMGOffset; j < pcolorimg.mHeight-IMGOffset; j++) {
            for (int i = IMGOffset; i < (int)pcolorimg.mWidth-IMGOffset; i++) {
                nIndex = i + j * (int)pcolorimg.mWidth;
                fr = (float)(Image.GetRValue(pResultRGB[nIndex]) / 255.0);
                fg = (float)(Image.GetGValue(pResultRGB[nIndex]) / 255.0);
                fb = (float)(Image.GetBValue(pResultRGB[nIndex]) / 255.0);			

                // A gray pixel makes the hue denominator zero, so it is given hue 0 up front.
                if (fr == fg && fg == fb) {
                    h = 0.0f;
                } else {
                    angle = (float) ((fr - 0.5 * (fg) - 0.5 * (fb)) / Math.sqrt((fr - fg) * (fr - fg) + (fr - fb) * (fg - fb)));
                    // Rounding can push the ratio slightly outside [-1, 1], where acos returns
                    // NaN, so those cases map to 0 and 180 degrees. 57.29577951 converts radians
                    // to degrees.
                    if (angle >= 1)			
                        h = 0.0f;
                    else if (angle <= -1)
                        h = 180.0f;
                    else {
                        h = (float) Math.acos(angle);
                        h = (float) (h * 57.29577951);
                    }

                    // acos only covers 0 to 180 degrees, so hues with blue above green are
                    // mirrored into 180 to 360.
                    if (fb > fg)
                        h = (float)(360.0 - h);
                    if(h<0)
                        h += 360.0;
                }

                nr = Image.GetRValue(pResultRGB[nIndex]);
                ng = Image.GetGValue(pResultRGB[nIndex]);
                nb = Image.GetBValue(pResultRGB[nIndex]);	
		
                // Only reddish hues (60 degrees or less, or 270 or more) away from dark hair are
                // scored and recolored.
                if ((h>60 && h<270)||HairArea(grayImage.mpGray, i, j, 5, (int)pcolorimg.mWidth, (int)pcolorimg.mHeight)) {
                    // 색상 범위 밖이거나 머리카락 영역은 그대로 둔다
                }
                else
                {
                        int nFind = MatchHemoglobinColor(pResultRGB[nIndex]);
                        // Squaring makes strong matches dominate. A match of 2 adds 4 to density
                        // and shifts red by +20 and green and blue by -40 before MINMAX.
                        nFind = (int)(nFind *nFind);

                        if (nFind > 0) 
                            density = density + nFind;					
						
                        //PIXEL COLOR 변화
                        pResultRGB[nIndex] = Image.GetRGBValue(MINMAX((double)(nr + nFind * 5)),
												   MINMAX((double)(ng - nFind * 10)),
												   MINMAX((double)(nb - nFind * 10)));	
                }
            }
        }

       // Divided by the whole image area, not by the number of scored pixels.
       dResult = 100 * density / (pcolorimg.mArea);
		
        // SMARTA reports scalp redness only; other modes also fill the text value.
        if( mnOEMMode == SkinLevel.OEMMODE.SMARTA ){
            m_SLevelScalpRedness.SetCurrentValue(dResult);
        }
        else {
            m_SLevelRedness.SetCurrentValue(dResult);
            m_sHemoglobin = GetSimpleDouble(String.valueOf(dResult));
        }

        Image rImg = new Image();
        rImg.CopyFrom(pcolorimg);
        return  rImg ;
            
    }

    //헤모글로빈 영역을 출력하는 함수.
    public Image StartHairHemoglobin2(Image pcolorimg) {
        int nWidth = pcolorimg.mWidth;
        int nHeight = pcolorimg.mHeight;

        int nIndex;
        double dResult = 0;
        double density = 0.0;
        int[] pResultRGB = pcolorimg.mpRGB;

        int r, g, b;
        float h, fr, fg, fb;
        float angle;
        boolean[] bImage = new boolean[nWidth * nHeight];
        int[] pGrayImg = new int[nWidth * nHeight];
        int[] rgImage = new int[nWidth * nHeight];

        //Gray영상으로 변환 ( to gray image )
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                r = (pResultRGB[nIndex] >> 16) & 0xFF;
                g = (pResultRGB[nIndex] >> 8) & 0xFF;
                b = (pResultRGB[nIndex]) & 0xFF;
                rgImage[nIndex] = pGrayImg[nIndex] = (int) (r * 0.299 + g * 0.587 + b * 0.114);
            }
        }

        //LoclNorm 을 이용한 처리
        makeLocalNormImage5(rgImage, nWidth, nHeight);
        //masking image
        int offset = 5;

        //bImage 표시
        Arrays.fill(bImage, true);
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                r = pGrayImg[nIndex];
                g = rgImage[nIndex];
                // A dark pixel, or a moderately dark one that stays dark after local
                // normalisation, excludes the 11x11 square around it (offset 5).
                if (r < 70 || (g <= 110 && r < 120)) {
                    for (int m = -offset; m <= offset; m++) {
                        for (int n = -offset; n <= offset; n++) {
                            if (i + m >= 0 && j + n >= 0 && i + m < nWidth && j + n < nHeight)
                                bImage[i + m + (j + n) * nWidth] = false;
                        }
                    }
                }
            }
        }		
			
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if (bImage[nIndex]) {
                    r = (pResultRGB[nIndex] >> 16) & 0xFF;
                    g = (pResultRGB[nIndex] >> 8) & 0xFF;
                    b = (pResultRGB[nIndex]) & 0xFF;

                    fr = r / 255.0f;
                    fg = g / 255.0f;
                    fb = b / 255.0f;

                    //----------------- Hue     
                    angle = (float) ((fr - 0.5 * (fg) - 0.5 * (fb)) / Math.sqrt((fr - fg) * (fr - fg) + (fr - fb) * (fg - fb)));

                    if (angle >= 1.0f)
                        h = 0.0f;
                    else if (angle <= -1.0)
                        h = 180.0f;
                    else {
                        angle = (float) (Math.acos(angle));
                        h = 57.29578f * angle;
                    }

                    if (b > g)
                        h = 360.0f - h;
                    if (h < 0.0f)
                        h = h + 360.0f;

                    if ((h <= 60) || (h >= 270)) {
                        int nFind = MatchHemoglobinColor(pResultRGB[nIndex]);
                        nFind = (int) (nFind * nFind);

                        if (nFind > 0)
                            density = density + (double) nFind;
                        //PIXEL COLOR 변화
                        pResultRGB[nIndex] = Image.GetRGBValue(MINMAX((double) (r + nFind * 5)),
                                MINMAX((double) (g - nFind * 10)),
                                MINMAX((double) (b - nFind * 10)));
                    }
                }
            }
        }
			
        // The mask does not shrink the divisor, so the score is over the whole image.
        dResult = 100 * density / (pcolorimg.mArea);

        if( mnOEMMode == SkinLevel.OEMMODE.SMARTA ){
            m_SLevelScalpRedness.SetCurrentValue(dResult);
        }
        else{
            m_SLevelRedness.SetCurrentValue(dResult);
            m_sHemoglobin = GetSimpleDouble(String.valueOf(dResult));
        }

        Image rImg = new Image();
        rImg.CopyFrom(pcolorimg);
        return rImg;
    }

    /**
     * Returns true when any pixel in the (2*hairoffset+1) square around (i, j) is below 70, which
     * is 121 pixels for hairoffset 5. The caller must keep that square inside the image.
     */
    public boolean HairArea(short[] pPixels,
                            int i,
                            int j,
                            int hairoffset,
                            int w,
                            int h) {
        int idx = i + j*w;
        int ofs = hairoffset;
        for( int y =-ofs; y <= ofs; y++ ) {
            for( int x =-ofs; x <= ofs; x++ ) {
                if( pPixels[idx+x+y*w]<70 )
                    return true;
            }
        }
        return false;
    }

    //케라틴 분석
    public Image StartKeratinNOR(Image pcolorimg) {
        int nWidth = pcolorimg.mWidth;
        int nHeight = pcolorimg.mHeight;

        int nIndex;
        double mean = 0, stdv = 0;

        int IMGOffset = 10;
        Image grayImage = new Image();
        grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);

        mimgpro.RGBToGray(pcolorimg, grayImage); // rgb to gray			                                      
        Image KeratinImage = new Image();
        KeratinImage.CopyFrom(grayImage);

        double dSumKeratin = 0.0;

        int masksz = 3, masksw = 3;
        short[] pPixels = grayImage.mpGray;
        short[] pPixelsK = KeratinImage.mpGray;

        // IMGOffset 10 exceeds the window radius of 3, so every neighbor read stays inside the
        // image.
        for (int j = IMGOffset; j < nHeight - IMGOffset; j++) {
            for (int i = IMGOffset; i < nWidth - IMGOffset; i++) {
                nIndex = i + j * nWidth;
                // Values above 170 count as keratin and add 255, plus 1000 when no pixel in the
                // 7x7 window is below 170. A pixel inside a solid bright patch therefore adds
                // 1255.
                if (pPixels[nIndex] > 170) {
                    dSumKeratin += 255;
                    pPixelsK[nIndex] = 255;
                    int w = 1000;
                    for (int s1 = -masksw; s1 < masksw + 1; s1++) {
                        for (int s2 = -masksw; s2 < masksw + 1; s2++) {
                            if (pPixels[nIndex + s1 + s2 * nWidth] < 170) {
                                w = 0;
                                // Pushing both indices past the limit ends both loops at the first
                                // darker neighbor.
                                s1 = masksw + 1;
                                s2 = masksw + 1;
                            }
                        }
                    }
                    dSumKeratin += w;
                } else if (pPixels[nIndex] > 120) {
                    stdv = 0.0;
                    mean = 0;
                    int blackcnt = 0, mcnt = 0;
                    // 표준편차로 구한다. 밝기, 어둔정도, 디테일로.
                    for (int s1 = -masksz; s1 < masksz + 1; s1++) {
                        for (int s2 = -masksz; s2 < masksz + 1; s2++) {
                            if (pPixels[nIndex + s1 + s2 * nWidth] > 100) {
                                mean += pPixels[nIndex + s1 + s2 * nWidth];
                                mcnt++;
                            }
                        }
                    }
                    mean = mean / mcnt;
                    for (int s1 = -masksz; s1 < masksz + 1; s1++) {
                        for (int s2 = -masksz; s2 < masksz + 1; s2++) {
                            if (pPixels[nIndex + s1 + s2 * nWidth] > 100) {
                                stdv += (pPixels[nIndex + s1 + s2 * nWidth] - mean) * (pPixels[nIndex + s1 + s2 * nWidth] - mean);
                            } else {
                                blackcnt++;
                            }
                        }
                    }
                    stdv = Math.sqrt(stdv / mcnt);
                    // The pixel is scored only with contrast above 10 and no pixel of 100 or less
                    // in the window. For example, a value of 150 with stdv 12 adds 150/10 + 12 =
                    // 27, using integer division on the value.
                    if (stdv > 10 && blackcnt < 1) {
                        dSumKeratin += (pPixels[nIndex] / 10 + stdv);
                        pPixelsK[nIndex] = (short) (pPixels[nIndex] / 10 + stdv);
                    } else {
                        pPixelsK[nIndex] = 0;
                    }
                } else {
                    pPixelsK[nIndex] = 0;
                }
            }
        }
	
        // Scaled by 10 over the full image area, including the unscored border.
        double dKeratin = 10.0 * dSumKeratin / (nWidth * nHeight);
      
        m_sKeratin = GetSimpleDouble(String.valueOf(dKeratin));

        m_SLevelKeratin.SetCurrentValue(dKeratin);
   
        // The keratin map is written into pcolorimg, which is then returned.
        mimgpro.GrayToRGB(KeratinImage, pcolorimg);

        return pcolorimg;
    }

    //Hair cuticle
    private Image StartHaircuticle(Image pcolorImg, Image maskImg) {
        int nWidth = pcolorImg.mWidth;
        int nHeight = pcolorImg.mHeight;

        Image grayImage = new Image();
        grayImage.CreateImage(pcolorImg.mWidth, pcolorImg.mHeight, true);

        mimgpro.RGBToGray(pcolorImg, grayImage); // rgb to gray			                                      

        short[] pPixels = grayImage.mpGray;
        //mask 영역의 gray 값만 사용
        int nIndex;
        int[] nImage = new int[nWidth * nHeight];
        for (int j = 0; j < nHeight; j++) { 
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if (maskImg.mpGray[nIndex] > 0)
                    nImage[nIndex] = pPixels[nIndex];
                else
                    nImage[nIndex] = 0;
            }
        }

        // makeCuticleImage rewrites nImage in place; zero afterwards means no cuticle.
        makeCuticleImage(nImage, nWidth, nHeight);

        int[] bImage = new int[nWidth * nHeight];
        System.arraycopy(nImage, 0, bImage, 0, nImage.length);
		
        // Zeros are read from nImage, not bImage, so the erosion by a (2*m_nCuticleRemoveSize+1)
        // square (5x5 by default) does not feed on itself.
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = j * nWidth + i;
                if (nImage[nIndex] == 0) {
                    for (int m = -m_nCuticleRemoveSize; m <= m_nCuticleRemoveSize; m++) {
                        for (int n = -m_nCuticleRemoveSize; n <= m_nCuticleRemoveSize; n++) {
                            if (i + m >= 0 && i + m < nWidth && j +n >=0 && j+n < nHeight)
                                bImage[i + m + (j + n) * nWidth] = 0;
                        }
                    }
                }
            }
        }
        //남는것 만 남기기
        if (m_nCuticleRemoveDo == 1) {
            removeNoCuticle(nImage, bImage, nWidth, nHeight);
        }

        //결과 이미지		
        Image CuticleImg = new Image(); 
        CuticleImg.CopyFrom(pcolorImg);

        int nCount =0, nAllCount=0;
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                {
                    // Pixels outside the mask keep their original color.
                    if (maskImg.mpGray[nIndex] > 0) {
                        nAllCount++;
                        if (nImage[nIndex] != 0) {
                            nCount++;
                            CuticleImg.mpRGB[nIndex] = Image.GetRGBValue(255, 225, 240);
                        } else {
                            CuticleImg.mpRGB[nIndex] = Image.GetRGBValue(0, 0, 0);
                        }
                    }
                }
            }
        }

        if( mnOEMMode == SkinLevel.OEMMODE.SMARTA ){
            // This is the percentage of masked pixels left non-zero, scaled by
            // m_nCuticleWeight/10, so the default of 10 leaves it unscaled: 300 of 1200 gives 25.
            // An empty mask gives 0.0/0.0, which is NaN. Only SMARTA mode stores the value.
            m_SLevelHairCuticle.SetCurrentValue((double)nCount/(double)nAllCount *100.0 *m_nCuticleWeight / 10);
        }

        return CuticleImg;
    }

    /*
     * Scalp analysis on packed colour pixels, with red in bits 16–23, green in 8–15 and blue in 0–7.
     * It marks reddened scalp and keratin, paints the marks into a colour image and stores a weighted
     * percentage in m_SLevelScalpRedness or m_SLevelScalpKeratin. Pixels are indexed i + j × width
     * throughout.
     */
    /**
     * Marks reddish non-hair pixels in a new Image built from pcolorimg and returns it, storing
     * the redness score as a side effect.
     */
    private Image StartHairHemoglobin_APM(Image pcolorimg) {
        final int nWidth = pcolorimg.mWidth;
        final int nHeight = pcolorimg.mHeight;

        Image grayImage = new Image();
        grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
        mimgpro.RGBToGray(pcolorimg, grayImage);

        Image HbImage = new Image();
        HbImage.CopyFrom(pcolorimg);

        final short pPixels[] = grayImage.mpGray;
        int nIndex = 0;

        //get hair line
        int nImage[] = new int[nWidth * nHeight];

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                nImage[nIndex] = pPixels[nIndex];
            }
        }

        // Any pixel darker than 100 zeroes its whole 3x3 neighbourhood, clipped at the borders, so
        // hair grows by one pixel. Nonzero entries later mean the pixel was not masked. A gray
        // value of 0 is below 100, so it is always masked too.
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if ((pPixels[nIndex]) < 100) {
                    for (int m = -1; m <= 1; m++) {
                        for (int n = -1; n <= 1; n++) {
                            if ((i + m) >= 0 && (i + m) < nWidth && (j + n) >= 0 && (j + n) < nHeight) {
                                nImage[i + m + (j + n) * nWidth] = 0; //hair region
                            }
                        }
                    }
                }
            }
        }

        int red = 0, green = 0, blue = 0;

        int skinLevel = 0;
        int skinSeverity = 0;

        double x, y;
        double X, Y, L, aStar;
        int nAstar = 0;

        final int nRGB[] = pcolorimg.mpRGB;

        int nSum = 0;

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;

                if (nImage[nIndex] != 0) {
                    red = (nRGB[nIndex] >> 16) & 0xFF;
                    green = (nRGB[nIndex] >> 8) & 0xFF;
                    blue = nRGB[nIndex] & 0xFF;

                    // The X row of coefficients sums to 0.980722 and the Y row to 1.000001, so
                    // after the division below pure white gives x ≈ 1 and y ≈ 1, which means L ≈
                    // 100 and a* ≈ 0. Pure red (255,0,0) gives x ≈ 0.619, y ≈ 0.299, L ≈ 61.6 and
                    // a* ≈ 91.7.
                    x = (((double) red * 0.606881d) + ((double) green * 0.173505d) + ((double) blue * 0.200336d)) / 255.0d;
                    y = (((double) red * 0.298912d) + ((double) green * 0.586611d) + ((double) blue * 0.114478d)) / 255.0d;

                    x = x / 0.981d;

                    // This is the CIE L*a*b* f(t): a cube root above 0.008856 and a linear segment
                    // below it. Both branches are already multiplied by 116, which is why L
                    // subtracts 16 and a* divides by 116.
                    if (x > 0.008856) {
                        X = 116.0d * Math.pow(x, 1.0d / 3.0d);
                    } else {
                        X = (7.787d * x) * 116.0d + 16.0d;
                    }

                    if (y > 0.008856) {
                        Y = 116.0d * Math.pow(y, 1.0d / 3.0d);
                    } else {
                        Y = (7.787d * y) * 116.0d + 16.0d;
                    }

                    L = Y - 16.0d;
                    aStar = 500.0d * (X - Y) / 116.0d;

                    if (aStar > 255) {
                        nAstar = 255;
                    } else if (aStar < 0) {
                        nAstar = 0;
                    } else {
                        nAstar = (int) aStar;
                    }

                    skinLevel = 0;
                    skinSeverity = 0;

                    // The thresholds 75 and 5 are literals here, so m_nTL and m_nTA have no effect
                    // on this method.
                    if (L < 75) {
                        skinLevel = 1;
                    }

                    if (nAstar >= 5) {
                        // Severity is 5 × a*. For example, a* 20 lowers green and blue by 100 and
                        // sets red to 255 (200 + 100, clipped).
                        skinSeverity = nAstar * 5;
                        if (skinLevel == 1) {
                            skinLevel = 3;

                        } else {
                            skinLevel = 2;
                        }
                    }

                    // Level 3 pixels (dark and reddish) are recoloured only when green does not
                    // exceed blue; level 2 pixels always are. Only recoloured pixels add to nSum.
                    if (skinLevel == 2 || (skinLevel == 3 && (green - blue) <= 0)) {
                        green -= skinSeverity;
                        blue -= skinSeverity;

                        if (blue < 0) {
                            blue = 0;
                        }
                        if (green < 0) {
                            green = 0;
                        }

                        // Red is rebuilt from severity, not from the pixel's own red.
                        red = skinSeverity + 200;

                        if (red > 255) {
                            red = 255;
                        }

                        HbImage.mpRGB[nIndex] = Image.GetRGBValue(red, green, blue);
                        nSum += nAstar;
                    }
                }
            }
        }
        // The divisor is every pixel, hair included, so masking more hair lowers the score. With a
        // zero-sized image the double division gives NaN instead of throwing.
        m_SLevelScalpRedness.SetCurrentValue((nSum * 100.0d) / (nWidth * nHeight));

        return HbImage;
    }

    /**
     * Works like StartHairHemoglobin_APM but uses the configurable thresholds and weight, and
     * draws into pResultImg.
     */
    private void StartHairHemoglobin3(Image pcolorimg, Image pResultImg) {
        final int nWidth = pcolorimg.mWidth;
        final int nHeight = pcolorimg.mHeight;

        Image grayImage = new Image();
        grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
        mimgpro.RGBToGray(pcolorimg, grayImage);

        final short pPixels[] = grayImage.mpGray;
        int nIndex = 0;

        //get hair line
        int nImage[] = new int[nWidth * nHeight];

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                nImage[nIndex] = pPixels[nIndex];
            }
        }

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if ((pPixels[nIndex]) < 100) {
                    for (int m = -1; m <= 1; m++) {
                        for (int n = -1; n <= 1; n++) {
                            if ((i + m) >= 0 && (i + m) < nWidth && (j + n) >= 0 && (j + n) < nHeight) {
                                nImage[i + m + (j + n) * nWidth] = 0;
                            }
                        }
                    }
                }
            }
        }

        int red = 0, green = 0, blue = 0;

        int skinLevel = 0;
        int skinSeverity = 0;

        double x, y;
        double X, Y, L, aStar;
        int nAstar = 0;

        int nSum = 0;

        double TL = (double) m_nTL;

        final int nRGB[] = pcolorimg.mpRGB;

        int dbImage[] = new int[nWidth * nHeight];

        float fWeight = (float) m_nHWeight;
        fWeight /= 10.0f;

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;

                if (nImage[nIndex] != 0) {
                    red = (nRGB[nIndex] >> 16) & 0xFF;
                    green = (nRGB[nIndex] >> 8) & 0xFF;
                    blue = nRGB[nIndex] & 0xFF;

                    x = (((double) red * 0.606881d) + ((double) green * 0.173505d) + ((double) blue * 0.200336d)) / 255.0d;
                    y = (((double) red * 0.298912d) + ((double) green * 0.586611d) + ((double) blue * 0.114478d)) / 255.0d;

                    x = x / 0.981d;

                    if (x > 0.008856)
                        X = 116.0d * Math.pow(x, 1.0d / 3.0d);
                    else
                        X = (7.787d * x) * 116.0d + 16.0d;

                    if (y > 0.008856)
                        Y = 116.0d * Math.pow(y, 1.0d / 3.0d);
                    else
                        Y = (7.787d * y) * 116.0d + 16.0d;

                    L = Y - 16.0d;
                    aStar = 500.0d * (X - Y) / 116.0d;

                    if (aStar > 255)
                        nAstar = 255;
                    else if (aStar < 0)
                        nAstar = 0;
                    else
                        nAstar = (int) aStar;

                    skinLevel = 0;
                    skinSeverity = 0;

                    // Dark pixels (L below TL) can reach level 3 only through the second test, so
                    // they need a* of at least m_nTA2. Brighter pixels need only m_nTA.
                    if (L < TL) {
                        skinLevel = 1;

                    } else if (nAstar >= m_nTA) {

                        skinSeverity = nAstar * 2;
                        skinLevel = 2;
                    }

                    if (nAstar >= m_nTA2) {

                        skinSeverity = nAstar * 2;
                        if (skinLevel == 1) {
                            skinLevel = 3;
                        } else {
                            skinLevel = 2;
                        }
                    }

                    if (skinLevel == 2 || skinLevel == 3) {
                        green -= skinSeverity;
                        blue -= skinSeverity;

                        if (blue < 0) {
                            blue = 0;
                        }
                        if (green < 0) {
                            green = 0;
                        }

                        red = skinSeverity + 150;

                        if (red > 255) {
                            red = 255;
                        }

                        // Only marked pixels are written. pResultImg must already hold the base
                        // picture at the same size as pcolorimg.
                        pResultImg.mpRGB[nIndex] = Image.GetRGBValue(red, green, blue);
                        // nAstar / 3 is integer division done before weighting. For example,
                        // nAstar 26 with m_nHWeight 10 adds 8.
                        nSum += (int) (nAstar / 3 * fWeight);

                        // Hair pixels are never written here and keep the array's default of 0.
                        dbImage[nIndex] = nAstar * 5;

                    } else {
                        dbImage[nIndex] = 0;
                    }
                }
            }
        }

        // Only entries that makeHbImage leaves at exactly 255 are painted pure red. Each one adds
        // 15 × weight to nSum on top of its per-pixel amount above.
        makeHbImage(dbImage, nWidth, nHeight);

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if (dbImage[nIndex] == 255) {
                    nSum += (int) (15.0f * fWeight);
                    //painting red color
                    pResultImg.mpRGB[nIndex] = Image.GetRGBValue(255, 0, 0);
                }
            }
        }

        m_SLevelScalpRedness.SetCurrentValue((nSum * 100.0d) / (nWidth * nHeight));

    }

    /**
     * Redness check with its own thresholds and hair detector. The score is the weighted share of
     * marked pixels.
     */
    private void StartHairHemoglobin4(Image pcolorimg, Image pResultImg) {
        final int nWidth = pcolorimg.mWidth;
        final int nHeight = pcolorimg.mHeight;

        // Unlike the other redness methods, this uses the doHairDetection mask as is, without 3x3
        // growth.
        boolean[] bHairImg = new boolean[nWidth * nHeight];
        doHairDetection(pcolorimg, bHairImg);

        int red = 0, green = 0, blue = 0;

        int skinLevel = 0;
        int skinSeverity = 0;

        double x, y;
        double X, Y, L, aStar;
        int nAstar = 0;

        int nSum = 0;

        double TL = (double) m_nScalpRedL;

        final int nRGB[] = pcolorimg.mpRGB;

        int dbImage[] = new int[nWidth * nHeight];

        float fWeight = (float) m_nScalpRedWeight;
        fWeight /= 10.0f;

        for (int j = 0, nIndex = 0; j < nHeight; j++)
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if (bHairImg[nIndex]) {
                    dbImage[nIndex] = 0; //hair region
                } else {
                    //convert RGB to LAB
                    red = (nRGB[nIndex] >> 16) & 0xFF;
                    green = (nRGB[nIndex] >> 8) & 0xFF;
                    blue = nRGB[nIndex] & 0xFF;

                    x = (((double) red * 0.606881d) + ((double) green * 0.173505d) + ((double) blue * 0.200336d)) / 255.0d;
                    y = (((double) red * 0.298912d) + ((double) green * 0.586611d) + ((double) blue * 0.114478d)) / 255.0d;

                    x = x / 0.981d;

                    if (x > 0.008856)
                        X = 116.0d * Math.pow(x, 1.0d / 3.0d);
                    else
                        X = (7.787d * x) * 116.0d + 16.0d;

                    if (y > 0.008856)
                        Y = 116.0d * Math.pow(y, 1.0d / 3.0d);
                    else
                        Y = (7.787d * y) * 116.0d + 16.0d;

                    L = Y - 16.0d;
                    aStar = 500.0d * (X - Y) / 116.0d;

                    if (aStar > 255)
                        nAstar = 255;
                    else if (aStar < 0)
                        nAstar = 0;
                    else
                        nAstar = (int) aStar;

                    skinLevel = 0;
                    skinSeverity = 0;

                    if (L < TL) {
                        skinLevel = 1;

                    } else if (nAstar >= m_nScalpRedA1) {

                        skinSeverity = nAstar * 2;
                        skinLevel = 2;
                    }

                    if (nAstar >= m_nScalpRedA2) {

                        skinSeverity = nAstar * 2;
                        if (skinLevel == 1) {
                            skinLevel = 3;
                        } else {
                            skinLevel = 2;
                        }
                    }

                    if (skinLevel == 2 || skinLevel == 3) {
                        // Green and blue drop by 4 × nAstar here, twice the amount in
                        // StartHairHemoglobin3.
                        green -= skinSeverity * 2;
                        blue -= skinSeverity * 2;

                        if (blue < 0) {
                            blue = 0;
                        }
                        if (green < 0) {
                            green = 0;
                        }

                        red = skinSeverity + 200;

                        if (red > 255) {
                            red = 255;
                        }

                        pResultImg.mpRGB[nIndex] = Image.GetRGBValue(red, green, blue);
                        // nSum counts pixels rather than summing a*. The weight is applied once at
                        // the end, and the pure-red pixels painted after makeHbImage add nothing.
                        nSum++;

                        dbImage[nIndex] = nAstar * 5;

                    } else {
                        dbImage[nIndex] = 0;
                    }
                }
            }

        makeHbImage(dbImage, nWidth, nHeight);

        for (int j = 0, nIndex = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if (dbImage[nIndex] == 255) {
                    //painting red color
                    pResultImg.mpRGB[nIndex] = Image.GetRGBValue(255, 0, 0);
                }
            }
        }

        double dWeight2 = (double) m_nScalpRedWeight;
        dWeight2 /= 10.0d;

        // For example, 3000 marked pixels in 640x480 with weight 1.0 give 3000 × 100 / 307200 ≈
        // 0.98.
        m_SLevelScalpRedness.SetCurrentValue((nSum * 100.0d * dWeight2) / (nWidth * nHeight));

    }

    /**
     * Keratin check on a half-size copy, with hair masked by gray value below 100.
     */
    private Image StartKeratinAPM(Image pcolorimg) {
        // Integer halving drops an odd row or column, so 641x481 is analysed at 320x240.
        final int nWidth = pcolorimg.mWidth / 2;
        final int nHeight = pcolorimg.mHeight / 2;

        Image presizeColorimg = null;
        presizeColorimg = new Image(nWidth, nHeight, false);
        reSize_ColorLinear(pcolorimg, presizeColorimg, nWidth, nHeight);

        Image grayImage = new Image();
        grayImage.CreateImage(presizeColorimg.mWidth, presizeColorimg.mHeight, true);
        mimgpro.RGBToGray(presizeColorimg, grayImage);

        Image KeratinImage = new Image();
        KeratinImage.CopyFrom(presizeColorimg);

        final short pPixels[] = grayImage.mpGray;

        int nIndex = 0;

        //get hair line
        int nImage[] = new int[nWidth * nHeight];

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                nImage[nIndex] = pPixels[nIndex];
            }
        }

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;

                if ((pPixels[nIndex]) < 100) {
                    for (int m = -1; m <= 1; m++) {
                        for (int n = -1; n <= 1; n++) {
                            if ((i + m) >= 0 && (i + m) < nWidth && (j + n) >= 0 && (j + n) < nHeight) {
                                nImage[i + m + (j + n) * nWidth] = 0; //hair region
                            }
                        }
                    }
                }
            }
        }

        makeKeratinImage(nImage, nWidth, nHeight);

        int iSumKeratin = 0;

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                // Border pixels are never counted, yet the divisor below still includes them.
                if (i == 0 || j == 0 || i == nWidth - 1 || j == nHeight - 1) continue;

                nIndex = i + j * nWidth;

                if (nImage[nIndex] > 0) {
                    KeratinImage.mpRGB[nIndex] = Image.GetRGBValue(249, 249, 166);
                    iSumKeratin++;
                }
            }
        }
        double dWeight = (double) m_nKeratinWeight;
        dWeight /= 10.0d;

        // For example, 1000 keratin pixels at 320x240 with m_nKeratinWeight 10 give 1000 × 100 ×
        // 1.0 / 76800 ≈ 1.30.
        double dKeratin = ((double) iSumKeratin * 100.0d * dWeight) / ((double) nWidth * (double) nHeight);

        // The score is stored only in SMARTA mode, but the marked image is returned in every mode.
        if (mnOEMMode == SkinLevel.OEMMODE.SMARTA) {
            m_SLevelScalpKeratin.SetCurrentValue(dKeratin);
        }

        return KeratinImage;
    }

    /**
     * Same as StartKeratinAPM, but hair comes from doHairDetection instead of the gray threshold.
     */
    private Image StartKeratin2(Image pcolorimg) {
        final int nWidth = pcolorimg.mWidth / 2;
        final int nHeight = pcolorimg.mHeight / 2;

        Image presizeColorimg = null;
        presizeColorimg = new Image(nWidth, nHeight, false);
        reSize_ColorLinear(pcolorimg, presizeColorimg, nWidth, nHeight);

        Image grayImage = new Image();
        grayImage.CreateImage(presizeColorimg.mWidth, presizeColorimg.mHeight, true);
        mimgpro.RGBToGray(presizeColorimg, grayImage);

        Image KeratinImage = new Image();
        KeratinImage.CopyFrom(presizeColorimg);

        final short pPixels[] = grayImage.mpGray;

        int nIndex = 0;

        //get hair line

        boolean[] bHairImg = new boolean[nWidth * nHeight];

        int nImage[] = new int[nWidth * nHeight];

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                nImage[nIndex] = pPixels[nIndex];
            }
        }

        // Hair is detected on the halved image, so bHairImg matches nWidth x nHeight. Each hair
        // pixel then clears its 3x3 neighbourhood.
        doHairDetection(presizeColorimg, bHairImg);

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if (bHairImg[nIndex]) {
                    for (int m = -1; m <= 1; m++) {
                        for (int n = -1; n <= 1; n++) {
                            if ((i + m) >= 0 && (i + m) < nWidth && (j + n) >= 0 && (j + n) < nHeight) {
                                nImage[i + m + (j + n) * nWidth] = 0; //hair region
                            }
                        }
                    }
                }
            }
        }

        makeKeratinImage(nImage, nWidth, nHeight);

        int iSumKeratin = 0;

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                if (i == 0 || j == 0 || i == nWidth - 1 || j == nHeight - 1) continue;

                nIndex = i + j * nWidth;
                if (nImage[nIndex] > 0) {

                    KeratinImage.mpRGB[nIndex] = Image.GetRGBValue(249, 249, 166);

                    iSumKeratin++;
                }
            }
        }
        double dWeight = (double) m_nKeratinWeight;
        dWeight /= 10.0d;

        double dKeratin = ((double) iSumKeratin * 100.0d * dWeight) / ((double) nWidth * (double) nHeight);

        if (mnOEMMode == SkinLevel.OEMMODE.SMARTA) {
            m_SLevelScalpKeratin.SetCurrentValue(dKeratin);
        }

        return KeratinImage;
    }

    /**
     * Same as StartKeratin2, with a stricter counting rule that also uses the green channel.
     */
    private Image StartKeratin3(Image pcolorimg) {
        final int nWidth = pcolorimg.mWidth / 2;
        final int nHeight = pcolorimg.mHeight / 2;

        Image presizeColorimg = null;
        presizeColorimg = new Image(nWidth, nHeight, false);
        reSize_ColorLinear(pcolorimg, presizeColorimg, nWidth, nHeight);

        Image grayImage = new Image();
        grayImage.CreateImage(presizeColorimg.mWidth, presizeColorimg.mHeight, true);
        mimgpro.RGBToGray(presizeColorimg, grayImage);

        Image KeratinImage = new Image();
        KeratinImage.CopyFrom(presizeColorimg);

        final short pPixels[] = grayImage.mpGray;

        int nIndex = 0;

        //get hair line
        boolean[] bHairImg = new boolean[nWidth * nHeight];

        int nImage[] = new int[nWidth * nHeight];

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                nImage[nIndex] = pPixels[nIndex];
            }
        }

        doHairDetection(presizeColorimg, bHairImg);

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                nIndex = i + j * nWidth;
                if (bHairImg[nIndex]) {
                    for (int m = -1; m <= 1; m++) {
                        for (int n = -1; n <= 1; n++) {
                            if ((i + m) >= 0 && (i + m) < nWidth && (j + n) >= 0 && (j + n) < nHeight) {
                                nImage[i + m + (j + n) * nWidth] = 0; //hair region 은 0으로 세팅.. 모발을 제거
                            }
                        }
                    }
                }
            }
        }

        makeKeratinImage(nImage, nWidth, nHeight);

        int green = 0;
        int iSumKeratin = 0;

        final int[] pTempRGB = presizeColorimg.mpRGB;// 축소한 컬러 영상.. - 녹색 성분을 이용..

        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                if (i == 0 || j == 0 || i == nWidth - 1 || j == nHeight - 1) continue;
                nIndex = i + j * nWidth;
                green = (pTempRGB[nIndex] >> 8) & 0xFF;
                // A pixel counts when its green exceeds m_nKeratinG and its map value is positive,
                // or when its map value alone exceeds m_nKeratinTh3.
                if ((green > m_nKeratinG && nImage[nIndex] > 0) || nImage[nIndex] > m_nKeratinTh3) {
                    KeratinImage.mpRGB[nIndex] = Image.GetRGBValue(249, 249, 166);
                    iSumKeratin++;
                }
            }
        }

        double dWeight = (double) m_nKeratinWeight;
        dWeight /= 10.0d;

        double dKeratin = ((double) iSumKeratin * 100.0d * dWeight) / ((double) nWidth * (double) nHeight);

        if (mnOEMMode == SkinLevel.OEMMODE.SMARTA) {
            m_SLevelScalpKeratin.SetCurrentValue(dKeratin);
        }

        return KeratinImage;
    }

    /*
     * Each analysis stores results in public fields and SkinLevel objects.
     */
	//Keratin
	public Image StartKeratin(Image pcolorimg)
	{
		
		int nWidth,nHeight;
		int nArea,offset;
		nWidth = pcolorimg.mWidth;
		nHeight = pcolorimg.mHeight;
		nArea = nWidth*nHeight	;
		int[] nResult = new int[nWidth * nHeight];
		byte[] nResult2 = new byte[nWidth * nHeight];
		int i,j,m,n;
		
		//Sobel 
		Image grayImage = new Image();
		grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.RGBToGray(pcolorimg, grayImage);
		Image KeratinImage = new Image();
		KeratinImage.CopyFrom(pcolorimg);
		
		int iSumKeratin = 0;
		int sumx,sumy;
		int[][] maskX = new int[3][3];
		int[][] maskY = new int[3][3];
		
		maskX[0][0]=-3; maskX[1][0]=0; maskX[2][0]=3;
		maskX[0][1]=-10;maskX[1][1]=0; maskX[2][1]=10;
		maskX[0][2]=-3; maskX[1][2]=0; maskX[2][2]=3;
		
		maskY[0][0]=-3; maskY[1][0]=-10; maskY[2][0]=-3;
		maskY[0][1]=0;  maskY[1][1]=0;   maskY[2][1]=0;
		maskY[0][2]=3;  maskY[1][2]=10;  maskY[2][2]=3;
		
		short[] pPixels;
		pPixels = grayImage.mpGray;
		for(j = 0;j < nHeight;j++) //Sobel
	      for(i = 0;i < nWidth;i++)
	      {
	      	sumx = 0; sumy = 0;
	      	for(m = -1;m <= 1;m++)
	      	  for(n = -1;n <= 1;n++)
	      	  {
	      	  	if((i+m >= 0)&&(j+n >= 0)&&(i+m < nWidth)&&(j+n < nHeight))
	      	  	{
	      	  		offset = i+m+(j+n)*nWidth;
	      	  		sumx += pPixels[offset]*maskX[m+1][n+1];
	      	  		sumy += pPixels[offset]*maskY[m+1][n+1];
	      	  	}
	      	  }
	      	// Neighbours outside the image add nothing, so border pixels get partial sums. A
	      	// vertical step from 0 to 100 gives sumx = 100*(3+10+3) = 1600.
	      	nResult[j*nWidth+i] = (int)Math.sqrt(sumx*sumx+sumy*sumy);
	      	// Magnitudes at or below 180 count as no edge. Later steps only test for nonzero.
	      	if(nResult[j*nWidth+i] <= 180) nResult[j*nWidth+i] = 0; 
	      }
		
		int[] pTempRGB = pcolorimg.mpRGB;
			int rtemp,gtemp,btemp,maxminaverge;
		// mark pixels whose brightest channel reaches 130
		for(i = 0;i < pcolorimg.mArea;i++)
			{
				rtemp = (pTempRGB[i] >> 16) & 0xff;
    	    	gtemp = (pTempRGB[i] >> 8) & 0xff;
    	    	btemp = pTempRGB[i]    & 0xff;			
    	    	maxminaverge = Math.max(rtemp, gtemp);
    	    	maxminaverge = Math.max(maxminaverge, btemp);
    	    	if(maxminaverge < 130)
    	    		nResult2[i] = 0;
    	    	else
    	    		nResult2[i] = 1;
			}
		
		// clear a 5-pixel neighbourhood around dark pixels
    	for(j = 0;j < nHeight;j++)
  	      for(i = 0;i < nWidth;i++)   	    
  	      	if(pPixels[j*nWidth+i] < 100 )
  	      		for(m = -5;m <= 5;m++)
  	    	      for(n = -5;n <= 5;n++)
  	    	      {
  	    	      	if((i+m >= 0)&&(j+n >= 0)&&(i+m < nWidth)&&(j+n < nHeight))
  	    	      	{
  	    	      		offset = (i+m)+(j+n)*nWidth;
  	    	      		// A pixel with gray below 100 clears an 11x11 window, including bright
  	    	      		// pixels inside it.
  	    	      		nResult2[offset] = 0;
  	    	      	}
  	    	     }
    		
    	int[] histo = new int[256];
    	int thres = 0 ;
    	for(j = 0;j < nHeight;j++)
    		for(i = 0;i < nWidth;i++)
    		{
    			offset = i+j*nWidth;
    			if(nResult2[offset] != 0)
    			{
    				// Gray values must lie in 0..255 to index histo.
    				histo[pPixels[offset]]++;
    			}
    		}
    		
   	 // thres is the highest gray level held by more than 500 surviving pixels. If no level
   	 // qualifies it stays 0, so every surviving pixel counts as bright.
   	 for(j = 255;j >= 0;j--)
   	   if(histo[j] > 500)
   	   {
   	   	thres = j;
   	    break; 
   	   }
   	   
   	 //label Intensity
	m_Intensity = new int[nArea];
   	for(j = 0;j < nHeight;j++)
  	  for(i = 0;i < nWidth;i++)
  	  {
  	  	offset = i+j*nWidth;
  	  	
  	  	// Classes are 3 for bright with an edge, 2 for bright without, 1 for dim with an edge and
  	  	// 0 otherwise. In m_Intensity, 0 means an unlabelled candidate and -1 means background.
  	  	if(nResult2[offset] !=0)
  	  	{
    	  	if(pPixels[offset]>=thres)
    	  	{       
    	  		if(nResult[offset] != 0)
    	  			nResult2[offset] = 3;
    	  		else
    	  			nResult2[offset] = 2;
    	  	}
    	  	else
    	  	{
    	  		if(nResult[offset] != 0)
    	  			nResult2[offset] = 1;
    	  		else
    	  			nResult2[offset] = 0;
    	  	}
  	  	}
  	  	else
  	  		nResult2[offset] = 0;
  	  		
  	  	if(nResult2[offset] > 0)
  	  		m_Intensity[offset] = 0;
  	  	else
  	  		m_Intensity[offset] = -1;
  	   }
	    
	  //Picture Intensity label
	  int pt1x,pt1y,pt2x,pt2y;
		int k,ncount;
		boolean isTrue;
		int label = 1;
		int maxCount = 0,rlabel = 1;
		
		// start and end index a ring buffer and wrap to 0 at Qwidth.
		int Qwidth = 50000;
		int start = 0, end = 0;
		int[] queuex = new int[Qwidth];
  	int[] queuey = new int[Qwidth];

	    // This is a 4-connected flood fill numbering regions from 1, with ncount as the region
	    // size. rlabel ends as one more than the number of regions of 5 or more pixels, so index 0
	    // of the compact arrays is never used.
	    for(j = 0;j < nHeight;j++)
	        for(i = 0;i < nWidth;i++)
	        {
	            offset = i+j*nWidth;
	            if(m_Intensity[offset] == 0)
	            {                                                   
	                ncount = 1;
	                m_Intensity[offset] = label;
	                queuex[end] = i; queuey[end] = j;
	                end++; if(end == Qwidth) end = 0;
	       
	                isTrue = true;
	                while(isTrue)
	                {
                    pt2x = queuex[start];
                    pt2y = queuey[start];
                    start++; if(start == Qwidth) start = 0;
                    for(k = 0;k < 4;k++)
                    {
                    		if(k == 0)
                    		{                    		
    	              		pt1x = pt2x+1;  
    	              		pt1y = pt2y;
                    		}
	                    else if(k == 1)
	                    {
	                    		pt1x = pt2x;  
	                        pt1y = pt2y+1;
                    	}
                   	else if(k == 2)
                    {
                  		pt1x = pt2x-1;  
                      pt1y = pt2y;
                   	}
                   	else
                   	{
                  			pt1x = pt2x;  
                      	pt1y = pt2y-1;
                   	}
                    if((pt1x >= 0)&&(pt1y >= 0)&&(pt1x < nWidth)&&(pt1y < nHeight))
                      	if(m_Intensity[pt1x+pt1y*nWidth] == 0)
                      	{
                      			ncount++;
                      			m_Intensity[pt1x+pt1y*nWidth] = label;
                           	 
                            queuex[end] = pt1x; queuey[end] = pt1y;
                            end++; if(end == Qwidth) end = 0;
                      	}
                    }
                    
                    // The queue is empty once start catches up with end.
                    if(start == end) isTrue = false;
                  }
               label++;
               start = 0; end = 0;
               if(ncount > maxCount) maxCount = ncount;
               if(ncount >= 5)
               	 rlabel++;
            }
            
        }
        
        
        int[] arrayTempIntensity = new int[label];
        int[] arrayTempCount = new int[label];
        
        for(j = 0;j < label;j++)
        	arrayTempCount[j] = 0;
        	
        for(j = 0;j < nHeight;j++)
            for(i = 0;i < nWidth;i++)
            {
                offset = i+j*nWidth;
                k = m_Intensity[offset];
                if(k > 0)
                	arrayTempCount[k]++;
                
            }
            
        // Coordinate lists are kept per kept region, each sized by the largest region.
        int[][] arrayX = new int[rlabel][maxCount];
        int[][] arrayY = new int[rlabel][maxCount];
        int[] arrayCount = new int[rlabel];
        int[] arrayIntensity = new int[rlabel];
        
        rlabel = 1;
        
        for(j = 1;j < label;j++)
        {
        		// Small regions also get an entry, but it is never read because the fill pass
        		// below checks the count first.
        		arrayTempIntensity[j] = rlabel;
        		
        		if(arrayTempCount[j] >= 5)
        		{
	        			// This maps a compact index back to its original label.
	        			arrayIntensity[rlabel] = j;
  	    			arrayCount[rlabel] = 0;
  	    			
  	    			rlabel++;
        		}
        }
        
        for(j = 0;j < nHeight;j++)
            for(i = 0;i < nWidth;i++)
            {
            		offset = i+j*nWidth;
                k = m_Intensity[offset];
                
                if(k > 0)
                {
                	if(arrayTempCount[k] >= 5)
                	{
  	              	arrayX[arrayTempIntensity[k]][arrayCount[arrayTempIntensity[k]]] = i; 
  	              	arrayY[arrayTempIntensity[k]][arrayCount[arrayTempIntensity[k]]] = j;
  	              	arrayCount[arrayTempIntensity[k]]++;   
                  }              	  
                 }
                
            }
            
				int wnum,snum,pnum;
		    for(k = 1;k < rlabel;k++)
    			{
    					pnum = 0;wnum = 0;snum = 0;
    					for(i = 0;i < arrayCount[k];i++)
    					{
    						offset = arrayX[k][i]+arrayY[k][i]*nWidth;
    						// Every listed pixel still carries its own label here, because earlier
    						// rejections only reset pixels of their own region, so snum ends equal
    						// to arrayCount[k].
    						if(m_Intensity[offset] == arrayIntensity[k])
    						{
    							snum++;								
                    
              		  if(nResult2[offset] == 3)
              		  {   
              		  	wnum++;
                      pnum++;
                    }
                    else if(nResult2[offset] == 2)
                      pnum++;
                	  else if(nResult2[offset] == 1)
                	    	wnum++;
  							}
  						}
  						
  						// A region survives only with at least 5 pixels, edge pixels (class 1 or
  						// 3) making up at least 10% of it, and at least one edge and one bright
  						// pixel. For example, 3 edge pixels out of 40 gives 0.075 and the region
  						// is dropped. Dropped pixels become 0, which the output pass treats as
  						// background.
  						if(((snum<5)||((double)wnum/snum < 0.1))||((wnum==0)||(pnum==0)))
  						{
       			 	for(i = 0;i < arrayCount[k];i++)
       			 	{
          				offset = arrayX[k][i]+arrayY[k][i]*nWidth;
            			m_Intensity[offset] = 0;
        			}
  					}
     		}
		
		
    	//Output Image
    	for(j = 0;j < nHeight;j++)
			{
		  	for(i = 0;i < nWidth;i++)
		  	{
		  		// The one-pixel frame keeps the colour copied from the input.
		  		if(!((i == 0)||(j == 0)||(i == nWidth-1)||(j == nHeight-1)))
		  		{
		  		offset = i+j*nWidth;
		  		if(m_Intensity[offset] > 0)
		  		{
  	    			KeratinImage.mpRGB[offset] = -1;
  	    			iSumKeratin++;
  	    		}
  	    	else
  	    		KeratinImage.mpRGB[offset] = 0;
  	    	}
  		}
		}
		
		// A count of 0 would make log10 return negative infinity.
		if(iSumKeratin == 0) iSumKeratin = 1;
		
		// For 640x480 with 3072 keratin pixels: 30720/307200 = 0.1, and 10*log10(10)+20 = 30. A
		// single pixel gives about -4.87.
		double dKeratin = (double) (iSumKeratin*10) / (nWidth*nHeight);
		dKeratin = 10*Math.log10(dKeratin*100) + 20 ;
    	
    	// SMARTA only sets the scalp level and leaves m_sKeratin unchanged.
    	if(mnOEMMode == SkinLevel.OEMMODE.SMARTA)
    		m_SLevelScalpKeratin.SetCurrentValue(dKeratin);
    	else {
    		m_sKeratin = GetSimpleDouble(String.valueOf(dKeratin));
    		m_SLevelKeratin.SetCurrentValue(dKeratin);
    	}
    	
    	Image rImg = new Image();
    	rImg.CopyFrom(KeratinImage);
    	return rImg;
    	
	}

	//Sebum
	private double Sebumold(Image pcolorimg,Image presultcolorimg)
	{		
		// Thresholds read presultcolorimg's pixels, and pcolorimg only supplies the size. The
		// result image needs at least pcolorimg.mArea pixels. A zero-size image gives NaN.
		presultcolorimg.SetHSIFast(0, 100, 0);
		int rtmp,gtmp,btmp;
		int i,nSebumArea =0 ;
		int nSizeX = pcolorimg.mWidth;
		int nSizeY = pcolorimg.mHeight;	
		int[] pTempRGB;
		pTempRGB = presultcolorimg.mpRGB;
		int nbasevalue = 170;
		//RGB Threshold
		int nBKColor = -7696;
		for(i=0;i<pcolorimg.mArea;i++)
    	{
    	    rtmp = (pTempRGB[i] >> 16) & 0xff;
    	    gtmp = (pTempRGB[i] >> 8) & 0xff;
    	    btmp = pTempRGB[i] & 0xff;

    	    // Red must exceed both other channels by more than 170, so r is at least 171.
    	    if((rtmp > gtmp + nbasevalue)&&(rtmp > btmp + nbasevalue))
           	{
           		pTempRGB[i] = -65536;
           			nSebumArea ++;
          	}
          	else
          	    pTempRGB[i] = nBKColor;
    	}
		
		double nSebum;
		if(mnOEMMode == SkinLevel.OEMMODE.SMARTA)
			nSebum = (double) (100*nSebumArea)/(nSizeX*nSizeY);
		else
		{
			nSebum = (double) (100*nSebumArea)/(nSizeX*nSizeY);
			m_sSebum = GetSimpleDouble(String.valueOf(nSebum));
			m_SLevelSebum.SetCurrentValue(nSebum);
		}

		return nSebum;
	}

	  private double Sebum(Image pcolorimg,Image presultcolorimg)
    {       
    	double nSebum = 0;
    	 
    	switch(mnOEMMode)
    	 {	
        case NIVEA:
		    {
		    	nSebum = SebumCore(pcolorimg,presultcolorimg);
		    }
        	break;
        case SMARTA:
        {
		    	nSebum = SebumNew(pcolorimg,presultcolorimg);
        }
        	break;
        case KERASKIN:
        {
		    	nSebum = SebumCoreK(pcolorimg,presultcolorimg);
      }
       	break;
        default:
        	break;
    	 }
    	 
    	m_sSebum = GetSimpleDouble(String.valueOf(nSebum));
    	m_SLevelSebum.SetCurrentValue(nSebum);
    	
    	return nSebum;
    }

    private void SebumT(Image pcolorimg,Image presultcolorimg)
    {
    	double nSebum = 0;
    	 
    	switch(mnOEMMode)
    	 {	
        case NIVEA:
		    {
		    	nSebum = SebumCore(pcolorimg,presultcolorimg);
		    }
        	break;
        case SMARTA:
        {
		    	nSebum = SebumNew(pcolorimg,presultcolorimg);
        }
      	break;
        case KERASKIN:
        {
		    	nSebum = SebumCoreK(pcolorimg,presultcolorimg);
      }
       	break;
        default:
        	break;
    	 }
    	 
    	// This is the same as Sebum, but the T-zone fields are written.
    	m_sSebumT = GetSimpleDouble(String.valueOf(nSebum));
    	m_SLevelSebumT.SetCurrentValue(nSebum);
    }

		private double SebumCore(Image pcolorimg,Image presultcolorimg)
  	{
      	int rtmp,gtmp,btmp;
        int i,nSebumArea =0 ;
        int nSizeX = pcolorimg.mWidth;
        int nSizeY = pcolorimg.mHeight; 
        int[] pTempRGB;
        pTempRGB = presultcolorimg.mpRGB;
        
      	//RGB Threshold
        int nBKColor = -7696;
        for(i=0;i<pcolorimg.mArea;i++)
        {
      	    rtmp = (pTempRGB[i] >> 16) & 0xff;
      	    gtmp = (pTempRGB[i] >> 8) & 0xff;
      	    btmp = pTempRGB[i] & 0xff;
      	
      	    // For example, (200,100,120) is counted: 200>150, 100>80, 80>70.
      	    if((rtmp > 150)&&(rtmp - gtmp > 80)&&(rtmp - btmp > 70))
      	    {
      	    	pTempRGB[i] = -65536;
           		nSebumArea ++;
           }
      	   else
      	      pTempRGB[i] = nBKColor;
        }
        
   	    double nSebum;
   	    nSebum = (double) (100*nSebumArea)/(nSizeX*nSizeY);

        return nSebum;
  	}

  	private double SebumNew(Image pcolorimg,Image prsultcolorimg)
    {
        int rtmp,gtmp,btmp;
        int i,nSebumArea =0 ;
        int nSizeX = pcolorimg.mWidth;
        int nSizeY = pcolorimg.mHeight;
        
        int[] pTempRGB;
        pTempRGB = prsultcolorimg.mpRGB;
        
      	//RGB Threshold
        int nBKColor = -7696;
        for(i=0;i<pcolorimg.mArea;i++)
        {
            rtmp = (pTempRGB[i] >> 16) & 0xff;
            gtmp = (pTempRGB[i] >> 8) & 0xff;
            btmp = pTempRGB[i] & 0xff;
            // Integer halving is used. (230,100,120) gives 230-110 = 120 > 110 and is counted.
            if(rtmp - (gtmp+btmp)/2 > m_nRDiff)
            {
            	pTempRGB[i] = -65536;
            	nSebumArea ++;
           }
            else
                pTempRGB[i] = nBKColor;
        }       

        double nSebum = (double) (100*nSebumArea)/(nSizeX*nSizeY);
		return nSebum;
    }

    private double SebumCoreK(Image pcolorimg,Image prsultcolorimg)
    {
        int rtmp,gtmp,btmp;
        int i,nSebumArea =0 ;
        int nSizeX = pcolorimg.mWidth;
        int nSizeY = pcolorimg.mHeight;
        int[] pTempRGB;
        pTempRGB = prsultcolorimg.mpRGB;
      	
      	//RGB Threshold
        int nBKColor = -7696;
        for(i=0;i<pcolorimg.mArea;i++)
        {
            rtmp = (pTempRGB[i] >> 16) & 0xff;
            gtmp = (pTempRGB[i] >> 8) & 0xff;
            btmp = pTempRGB[i] & 0xff;
            // (220,130,110) passes red minus green (90>80) and red minus blue (110>100).
            if((rtmp - gtmp > 80)&&(rtmp - btmp > 100))
            {
            	pTempRGB[i] = -65536;
            	nSebumArea ++;
           }
            else
                pTempRGB[i] = nBKColor;
        }       

        double nSebum = (double) (100*nSebumArea)/(nSizeX*nSizeY);
		return nSebum;
    }

	private void Spot(Image pcolorimg,Image presultcolorimg) {
		// The erosion writes presultcolorimg, and the threshold then reads that image. Unmatched
		// pixels are left as they are.
		mimgpro.ErosionColor(pcolorimg,presultcolorimg,3,3);
		
		presultcolorimg.SetHSIFast(0, 100, 0);
		int rtmp,gtmp,btmp,nRedTon;
		int i,nCount = 0,nR,nSum=0;
		int nSizeX = pcolorimg.mWidth;
		int nSizeY = pcolorimg.mHeight;
		
		
		int[] pTempRGB;
		pTempRGB = presultcolorimg.mpRGB;
		
		//RGB Threshold
  	    for(i=0;i<pcolorimg.mArea;i++)
    	{
    		rtmp = (pTempRGB[i] >> 16) & 0xff;
    	    gtmp = (pTempRGB[i] >> 8) & 0xff;
    	    btmp = pTempRGB[i] & 0xff;
    	    nRedTon = Math.abs(gtmp - btmp);
    	    if((rtmp > gtmp+13)&&(rtmp > btmp+27)&&(nRedTon > 15)) {
           		// With r=200: 200+300*20/255 = 223.
           		nR = rtmp+(rtmp+100)*20/255;
           		// Alpha is forced opaque, and every channel is clamped to 0..255.
           		pTempRGB[i] = 0xff000000 | MINMAX(nR) << 16
            	| MINMAX(gtmp-(255-gtmp)*30/255) << 8
				| MINMAX(btmp-(255-btmp)*30/255);
				nCount ++;
				nSum += (int)(rtmp*2+gtmp/2+btmp/2);
           }       
        }   

        // This uses the real count before the divisor guard below.
        m_dSpot = 100.0*nCount/(nSizeX*nSizeY);
        if(nCount < 1)nCount = 1; 

        m_dSpotIntensity = 1.0*nSum/nCount;
		
        m_sSpot = GetSimpleDouble(String.valueOf(m_dSpot));
        m_sSpotIntensity = GetSimpleDouble(String.valueOf(m_dSpotIntensity)); 		
	}

    private void Melanin(Image pcolorimg, Image presultcolorimg) {
		int i, nCount = 0, nSum = 0, nfind;
		int nWidth, nHeight;
		int min, max;
		double tonedif;
		nWidth = pcolorimg.mWidth;
		nHeight = pcolorimg.mHeight;
		double rgdif,gbdif;

		int[] pTempRGB;
		pTempRGB = presultcolorimg.mpRGB;
		
		Image grayImage = new Image();
		grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.RGBToGray(pcolorimg, grayImage);
		short[] pPixels;
		pPixels = grayImage.mpGray;
		int[] pHistogram = new int[256];
		min = 0;
		max = 255;
		int width = grayImage.mWidth;
		int height = grayImage.mHeight;
		if (mimgpro.FindHistogram(pHistogram, pPixels, width, height)) {
			double[] histogramsum = new double[256];
			int sum = 0;
			// cumulative distribution: min at 5%, max at 70%
			for (i = 0; i < 256; i++) {
				sum += pHistogram[i];
				histogramsum[i] = sum * 1.0 / grayImage.mArea;
			}
			for (i = 0; i < 256; i++) {
				// Each level is the last one below its share, so after the increment it is the
				// first level reaching it. If FindHistogram fails, 0 and 255 give tonedif 50.
				if(histogramsum[i] < 0.05)
					min = i;
				if(histogramsum[i] < 0.70)
					max = i;
			}

			if (min < 255)
				min++;
			if (max < 255)
				max++;
		}

		for (i = 0; i < pcolorimg.mArea; i++) {
				nfind = MatchMelaninColor(pcolorimg.mpRGB[i]);
				if (nfind != 0){
					int r = (pcolorimg.mpRGB[i] >> 16) & 0xff;
					int g = (pcolorimg.mpRGB[i] >> 8) & 0xff;
					int b = pcolorimg.mpRGB[i] & 0xff;
					rgdif = r - g;
					gbdif = g - b;
					// Strongly red or very bright pixels are copied through and not counted.
					// r=150, g=100, b=90 gives 50 > 40 with r>125, so the pixel is kept.
					if((rgdif>gbdif*4 && r>125) || r>225)
							pTempRGB[i] = pcolorimg.mpRGB[i];
				else
					{
						nSum += nfind;
						nCount++;
						switch (mnOEMMode) {
						case SKINVIEW:
						case INNISFREE:
						case SMARTA: {
							// With nfind=1 and r=150: 165, then 165+265*20/255 = 185.
							r = r + (nfind * 15);
							r = r + (r + 100) * 20 / 255;
							if (r > 255)
								r = 255;
							g = g - (nfind * 10);
							g = g - (255 - g) * 30 / 255;
							if (g < 0)
								g = 0;
							b = b - (nfind * 10);
							b = b - (255 - b) * 30 / 255;
							if (b < 0)
								b = 0;

							pTempRGB[i] = Image.GetRGBValue(r, g, b);
						}
							break;
						case NIVEA: {
							pTempRGB[i] = -12487482;
						}
							break;
						case KERASKIN: {
							pTempRGB[i] = -263172016;
						}
							break;
						default:
							break;
						}
					}
				}
				else
					pTempRGB[i] = pcolorimg.mpRGB[i];
			}

			// For min 60 and max 160, 50*100/255 is about 19.6.
			tonedif = 50.0 * (max - min) / 255.0;
			m_dSpot = (nCount * 80.0) / (nWidth * nHeight) + tonedif;
			// nSum*100/(area) is integer division, so it truncates before tonedif is added.
			m_dSpotIntensity = (nSum * 100) / (nWidth * nHeight) + 3.0 * tonedif;
			m_sSpot = GetSimpleDouble(String.valueOf(m_dSpot));
			m_sSpotIntensity = GetSimpleDouble(String.valueOf(m_dSpotIntensity));
			m_SLevelMelanin.SetCurrentValue(m_dSpotIntensity);
	}

	/**
	 * This clamps to 0..255 and drops the fraction.
	 */
	private short MINMAX(double a) {
        if(a < 0)  a = 0;
        else if(a > 255)  a = 255;
        return (short)a;
    }

	  /**
	   * The result has two decimals, and the separator follows the default locale. "12.3456"
	   * becomes "12.35".
	   */
	  private String GetSimpleDouble(String sdValue) {
		String s = null;
    if(sdValue == "" || sdValue == null) s = "0";
    else {	
		DecimalFormat digformat = new DecimalFormat("0.00");
		double dvalue = Double.valueOf(sdValue);
		s = digformat.format(dvalue);
	}
		return s;

    }

    /**
     * Returns the mode ordinal of the lowest-scoring item, or 2 if no item scores 2 or lower. Ties
     * go to the first match in the order wrinkle, spot, pore, moisture, sebum. If an item scores
     * exactly 2, its ordinal is returned even though nMin never dropped.
     */
    public int GetManagementMode()
    {
        int nMin = 2; // 기본값은 2
        int sumlvwrinkle = m_SLevelRL2.GetSumLevel(m_SLevelRL2, m_SLevelWPowder);
        if( sumlvwrinkle < nMin && m_SLevelRL2.mbEnable) nMin = sumlvwrinkle;
        int sumlvspot = m_SLevelSpot.GetSumLevel(m_SLevelSpot, m_SLevelSpot2);
        if( sumlvspot < nMin && m_SLevelSpot.mbEnable) nMin = sumlvspot;
        if( m_SLevelPore.GetStandardLevel() < nMin && m_SLevelPore.mbEnable) nMin = m_SLevelPore.GetStandardLevel();
        // Moisture counts only when a measured value is present (mCurValue above zero), not by its
        // mbEnable flag. The second pass uses the same gate.
        if( m_SLevelMoisture.GetStandardLevel() < nMin && m_SLevelMoisture.mCurValue > 0.) nMin = m_SLevelMoisture.GetStandardLevel();
        if( m_SLevelSebum.GetStandardLevel() < nMin && m_SLevelSebum.mbEnable) nMin = m_SLevelSebum.GetStandardLevel();
        // 가장 낮은 레벨을 가진 항목의 모드를 반환한다.
        if( sumlvwrinkle == nMin && m_SLevelRL2.mbEnable) nMin = m_SLevelRL2.mnMode.ordinal();
        else if( sumlvspot == nMin && m_SLevelSpot.mbEnable) nMin = m_SLevelSpot.mnMode.ordinal();
        else if( m_SLevelPore.GetStandardLevel() == nMin && m_SLevelPore.mbEnable) nMin = m_SLevelPore.mnMode.ordinal();
        else if( m_SLevelMoisture.GetStandardLevel() == nMin && m_SLevelMoisture.mCurValue > 0.) nMin = m_SLevelMoisture.mnMode.ordinal();
        else if( m_SLevelSebum.GetStandardLevel() == nMin && m_SLevelSebum.mbEnable) nMin = m_SLevelSebum.mnMode.ordinal();
        return nMin;
    }

    /***********************************************************
     * 멜라닌 이미지 중 현재 색상이 어느 타입과 유사한지 판단한다.
     * @param rgb : 현재 색상
     * @return : 가장 유사한 색상의 타입
     *****************************************************************/
    private int MatchMelaninColor(int rgb) {
        int nFind = 0;
        float max = 0.f, temp;
        float pj[] = new float[6];

        // The input color is scaled by m_fTS and the per-channel factors before matching. These
        // are all 1.0 unless changed, and the hemoglobin match applies no scaling.
        pj[0] = Image.GetRValue(rgb) * m_fTS * m_fTR;
        pj[1] = Image.GetGValue(rgb) * m_fTS * m_fTG;
        pj[2] = Image.GetBValue(rgb) * m_fTS * m_fTB;
        pj[3] = Image.GetRValue(mpMelaninImage.mpRGB[0]);
        pj[4] = Image.GetGValue(mpMelaninImage.mpRGB[0]);
        pj[5] = Image.GetBValue(mpMelaninImage.mpRGB[0]);
        max = mimgpro.Projection(pj);
        // Scans the first mWidth pixels of the palette image as candidate colors. Index 0 is
        // scored above with Projection, and the rest are scored inline. Because the comparison is
        // strict, an earlier index wins a tie.
        for (int i = 1; i < mpMelaninImage.mWidth; ++i) {
            pj[3] = Image.GetRValue(mpMelaninImage.mpRGB[i]);
            pj[4] = Image.GetGValue(mpMelaninImage.mpRGB[i]);
            pj[5] = Image.GetBValue(mpMelaninImage.mpRGB[i]);

            // This is the length of the current color's projection onto the palette color's
            // direction: dot(color, palette) / |palette|. Brightness counts as well as hue.
            temp = (float) ((pj[0] * pj[3] + pj[1] * pj[4] + pj[2] * pj[5]) / Math.sqrt(pj[3] * pj[3] + pj[4] * pj[4] + pj[5] * pj[5]));
            if (max < temp) {
                max = temp;
                nFind = i;
            }
        }
        return nFind;
    }

    /***********************************************************
     * 헤모글로빈 이미지 중 현재 색상이 어느 타입과 유사한지 판단한다.
     * @param rgb : 현재 색상
     * @return : 가장 유사한 색상의 타입
     *****************************************************************/
    private int MatchHemoglobinColor(int rgb) {
        int nFind = 0;
        float max = 0.f, temp;
        float pj[] = new float[6];

        pj[0] = Image.GetRValue(rgb);
        pj[1] = Image.GetGValue(rgb);
        pj[2] = Image.GetBValue(rgb);
        pj[3] = Image.GetRValue(mpHemoglobinImage.mpRGB[0]);
        pj[4] = Image.GetGValue(mpHemoglobinImage.mpRGB[0]);
        pj[5] = Image.GetBValue(mpHemoglobinImage.mpRGB[0]);
        max = mimgpro.Projection(pj);
        for (int i = 1; i < mpHemoglobinImage.mWidth; ++i) {
            pj[3] = Image.GetRValue(mpHemoglobinImage.mpRGB[i]);
            pj[4] = Image.GetGValue(mpHemoglobinImage.mpRGB[i]);
            pj[5] = Image.GetBValue(mpHemoglobinImage.mpRGB[i]);

            temp = (float) ((pj[0] * pj[3] + pj[1] * pj[4] + pj[2] * pj[5]) / Math.sqrt(pj[3] * pj[3] + pj[4] * pj[4] + pj[5] * pj[5]));
            if (max < temp) {
                max = temp;
                nFind = i;
            }
        }
        return nFind;
    }

    /**
     * Identical to StartWrinkleRemovePore except that hair removal uses RemoveHair2 instead of
     * RemoveHair.
     */
    public Image StartEvenness(Image pcolorimg, boolean bHairRemove, boolean bAllXY, boolean bRemovePore) {
        // Both results are recreated on every call, so values from an earlier run never carry into
        // the strings below.
        mWrinkleRY = null;
        mWrinkleRX = null;

        mWrinkleRY = new WrinkleResult();
        mWrinkleRX = new WrinkleResult();
        Image pRemoveHairImage = new Image();
        Image pWrinkleImage = new Image();

        // Centers a 520x390 window in a 640x480 frame. The offsets are ox = 320 - 260 = 60 and oy
        // = 240 - 195 = 45, so the crop becomes (60, 45, 580, 435).
        Rect rtCrop = new Rect(0, 0, 520, 390);
        Rect rtOrg = new Rect(0, 0, 640, 480);
        int ox, oy;
        ox = rtOrg.centerX() - rtCrop.centerX();
        oy = rtOrg.centerY() - rtCrop.centerY();
        rtCrop.set(rtCrop.left + ox, rtCrop.top + oy, rtCrop.right + ox, rtCrop.bottom + oy);

        Image image = pcolorimg.GetCropImage(rtCrop);

        pRemoveHairImage.CreateImage(image.mWidth, image.mHeight, true);
        // bRemovePore only takes effect on the branch without hair removal. With bHairRemove set,
        // it is ignored here.
        if (bHairRemove) {
            // 헤어제거인 경우에는 Crop된 이미지를 전달한다.
            // Crop된 컬러 이미지를 전달해서 그 이미지로 RemoveHair를 한다.
            RemoveHair2(image, pRemoveHairImage);
        }
        else {
            // 헤어제거를 하지 않은 경우에는 전처리 맞추기만 한다.
            // 컬러img를 RGBToGray로 Grayimg로 전환, 반사처리를 한다.
            mimgpro.RGBToGray(image, pRemoveHairImage);
            if (bRemovePore)
                mimgpro.ReplaceImagePixel(pRemoveHairImage, pRemoveHairImage, (short) 0, (short) 255);
        }

        pWrinkleImage.CreateImage(image.mWidth, image.mHeight, true);
        // 주름 측정
        calcWrinkle(pRemoveHairImage, pWrinkleImage, true);
        // Without bAllXY, mWrinkleRX stays the fresh object made above. The X strings and the XY
        // width sum then use its initial values.
        if (bAllXY)
            calcWrinkle(pRemoveHairImage, pWrinkleImage, false);

        m_strWtY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWaverage));
        m_strWwY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth));
        m_strWcY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWcount));
        m_strWtX = GetSimpleDouble(String.valueOf(mWrinkleRX.mWaverage));

        m_strWstdY = GetSimpleDouble(String.valueOf(mWrinkleRY.mStd));
        m_strWstdX = GetSimpleDouble(String.valueOf(mWrinkleRX.mStd));

        m_strWwXYSum = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth + mWrinkleRX.mWwidth));
        // Returns the cropped color image, not the processed gray or wrinkle image.
        return image;
    }

    /********************************************
     * 주름 측정 실행 함수.
     * bRemovePore가 true이면 반사 부분을 제한한다.
     * bAllXY에 true를 넣으면 Y만이 아니라 X도 분석하고,
     * false를 넣으면 Y만 분석한다.
     * *******************************************/
    public Image StartWrinkleRemovePore(Image pcolorimg, boolean bHairRemove, boolean bAllXY, boolean bRemovePore) {
        mWrinkleRY = null;
        mWrinkleRX = null;

        mWrinkleRY = new WrinkleResult();
        mWrinkleRX = new WrinkleResult();
        Image pRemoveHairImage = new Image();
        Image pWrinkleImage = new Image();

        Rect rtCrop = new Rect(0, 0, 520, 390);
        Rect rtOrg = new Rect(0, 0, 640, 480);
        int ox, oy;
        ox = rtOrg.centerX() - rtCrop.centerX();
        oy = rtOrg.centerY() - rtCrop.centerY();
        rtCrop.set(rtCrop.left + ox, rtCrop.top + oy, rtCrop.right + ox, rtCrop.bottom + oy);

        Image image = pcolorimg.GetCropImage(rtCrop);

        pRemoveHairImage.CreateImage(image.mWidth, image.mHeight, true);
        if (bHairRemove) {
            // 헤어제거인 경우에는 Crop된 이미지를 전달한다.
            // Crop된 컬러 이미지를 전달해서 그 이미지로 RemoveHair를 한다.
            RemoveHair(image, pRemoveHairImage);
        }
        else {
            // 헤어제거를 하지 않은 경우에는 전처리 맞추기만 한다.
            // 컬러img를 RGBToGray로 Grayimg로 전환, 반사처리를 한다.
            mimgpro.RGBToGray(image, pRemoveHairImage);
            if (bRemovePore)
                mimgpro.ReplaceImagePixel(pRemoveHairImage, pRemoveHairImage, (short) 0, (short) 255);
        }

        pWrinkleImage.CreateImage(image.mWidth, image.mHeight, true);
        // 주름 측정
        calcWrinkle(pRemoveHairImage, pWrinkleImage, true);
        if (bAllXY)
            calcWrinkle(pRemoveHairImage, pWrinkleImage, false);

        m_strWtY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWaverage));
        m_strWwY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth));
        m_strWcY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWcount));
        m_strWtX = GetSimpleDouble(String.valueOf(mWrinkleRX.mWaverage));

        m_strWstdY = GetSimpleDouble(String.valueOf(mWrinkleRY.mStd));
        m_strWstdX = GetSimpleDouble(String.valueOf(mWrinkleRX.mStd));

        m_strWwXYSum = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth + mWrinkleRX.mWwidth));
        return image;
    }
}
