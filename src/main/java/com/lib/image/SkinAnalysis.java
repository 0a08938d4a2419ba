package com.lib.image;

import android.graphics.Rect;

public class SkinAnalysis {
	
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

	private int m_nTL = 75;
    private int m_nTA = 5;
    private int m_nTA2 = 25;
    private float m_fTS = 1;
    private float m_fTR = 1;
    private float m_fTG = 1;
    private float m_fTB = 1;
    private int m_nTMelaninL = 78;
    private int m_nRDiff = 110;
    private int m_nDiffGB = 15;
    private int m_nDiffRB1 = 15;
    private int m_nDiffRB2 = 5;
    private int m_nWeight = 5;
    private int m_nTWhite = 100;
    private int m_nTRed = 100;
    private int m_nSize = 20;
    
    private int m_nHWeight = 10;
    private int m_nWrHTh = 40;
    private int m_nWrLTh = 20;
    private int m_nWrWidth1 = 20;
    private int m_nWrRatio1 = 5;
    private int m_nWrWidth2 = 10;
    private int m_nWrRatio2 = 2;
    private int m_nWrWeight = 0;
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
    private int m_nWr2Color0 = 10;
    private int m_nWr2Color1 = 10;
    private int m_nWr2Color2 = 10;
    
		// Keratin
	private int m_nKeratinTh1 = 5;
	private int m_nKeratinTh2 = 20;
	private int m_nKeratinWeight = 10;
		// Cuticle
	Image m_EdgeImage;
	private int m_nCuticleTh1 = 10;
	private int m_nCuticleTh2 = 10;
	private int m_nCuticleRemoveSize = 2;	//노이즈 제거시 블럭사이즈
	private int m_nCuticleRemoveDo = 1;		//노이즈 제거 빈도수
	private int m_nCuticleWeight = 10;
	
	private int m_nMelaninL = 75;
	private int m_nMelaninB1 = 90;
	private int m_nMelaninA = 10;
	private int m_nMelaninB2 = 40;
	private int m_nMelaninR1 = 1;
	private int m_nMelaninRL = 2;
	private int m_nMelaninW = 10;
	
	private int m_nHairLThr = 50;
	private int m_nHairGThr = 70;
	private int m_nScalpRedL = 70;
	private int m_nScalpRedA1 = 15;
	private int m_nScalpRedA2 = 25;
	private int m_nScalpRedWeight = 10;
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
    public String m_strActiveBlobCount;
    public String m_strPoreAreaMean;
    public String m_strWeightedBlack;
    public String m_strWwY;
    public String m_strL;
    public String m_sKeratin;
    public String m_sHemoglobin;
    public String m_sHairdensity;
    public String m_sSebum;
    public String m_sSebumT;
    public String m_strBox;
    public String m_strRL2;
    public String m_strWwXYSum;
    public String m_strWtY;
    public String m_strWcY;
    /**
     * Only these three strings start as ""; the other result strings stay null until assigned, so
     * readers must check for null.
     */
    public String m_strWtX = "";
    public String m_strWstdY = "";
    public String m_strWstdX = "";

    /**
     * Both spot values are 0.0 until a result is stored.
     */
    public double m_dSpot;
    public double m_dSpotIntensity;
    public String m_sSpot;
    public String m_sSpotIntensity;
    
    public SkinLevel.OEMMODE mnOEMMode;
    public SkinLevel.SERIESNAME mnSeriesName;
    
    public WrinkleResult mWrinkleRY = new WrinkleResult();
    public WrinkleResult mWrinkleRX = new WrinkleResult();
 
	/**
	 * Every level object exists from construction, so callers can read one before any analysis
	 * runs without a null check.
	 */
	public SkinLevel m_SLevelWrinkle = new SkinLevel();
	public SkinLevel m_SLevelMelanin = new SkinLevel();
	public SkinLevel m_SLevelSebum = new SkinLevel();
	public SkinLevel m_SLevelSebumT = new SkinLevel();
	public SkinLevel m_SLevelTexture = new SkinLevel();
	public SkinLevel m_SLevelPore = new SkinLevel();
	public SkinLevel m_SLevelAcne = new SkinLevel();
	public SkinLevel m_SLevelScalpRedness = new SkinLevel();
	public SkinLevel m_SLevelScalpKeratin = new SkinLevel();
	public SkinLevel m_SLevelHairDensity = new SkinLevel();
	public SkinLevel m_SLevelHairThickness = new SkinLevel();
	public SkinLevel m_SLevelHairCuticle = new SkinLevel();
	public SkinLevel m_SLevelSpot = new SkinLevel();
	public SkinLevel m_SLevelSpot2 = new SkinLevel();
	public SkinLevel m_SLevelRL2 = new SkinLevel();
	public SkinLevel m_SLevelBOX = new SkinLevel();
	public SkinLevel m_SLevelMoisture = new SkinLevel();
	public SkinLevel m_SLevelWPowder = new SkinLevel();
	public SkinLevel m_SLevelKeratin = new SkinLevel();
	public SkinLevel m_SLevelHairdensity = new SkinLevel();
	public SkinLevel m_SLevelHemoglobin = new SkinLevel();
	public SkinLevel m_SLevelHairSebum = new SkinLevel();
	public SkinLevel m_SLevelRedness = new SkinLevel();
	
	public SkinLevel m_SLevelWrinkleNew = new SkinLevel();
	public SkinLevel m_SLevelWrinkleThin = new SkinLevel();
	public SkinLevel m_SLevelWrinkleThick = new SkinLevel();

	ImageProcessing mimgpro = new ImageProcessing();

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
    
}
