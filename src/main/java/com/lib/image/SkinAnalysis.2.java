package com.lib.image;

/**
 * This class holds one SkinLevel per measured item. SetFULLOEMMode fills in the mode, the series
 * and the ranges of the items that mode uses.
 */
public class SkinAnalysis {
    /**
     * Each constant combines a series prefix, which maps to SkinLevel.SERIESNAME, with an OEM,
     * which maps to SkinLevel.OEMMODE. APM_KIEL maps to OEMMODE.KIEL, while APM_KIEHLS maps to
     * OEMMODE.KIEHLS10.
     */
    public enum FULLOEMMODE {
        ASN_ARAM, ASN_SKINVIEW, ASN_INNISFREE, ASN_NIVEA, ASN_AMOS,
        APM_ARAM, APM_KERASKIN, APM_KIEL, ASN2_ARAM, APM_KIEHLS
    }

    /**
     * Both fields hold the result of the last SetFULLOEMMode call. ASN_ARAM, APM_ARAM and
     * ASN2_ARAM all map to OEMMODE.SMARTA, so only mnSeriesName tells them apart.
     */
    public SkinLevel.OEMMODE mnOEMMode;
    public SkinLevel.SERIESNAME mnSeriesName;

    public SkinLevel m_SLevelWrinkle;        // wrinkle
    public SkinLevel m_SLevelMelanin;        // melanin
    public SkinLevel m_SLevelSebum;        // sebum
    public SkinLevel m_SLevelSebumT;        // sebum T
    public SkinLevel m_SLevelTexture;        // texture
    public SkinLevel m_SLevelPore;        // pore
    public SkinLevel m_SLevelAcne;        // Acne
    /**
     * This field is distinct from m_SLevelRedness. APM_ARAM, APM_KIEHLS and ASN2_ARAM set this
     * one, and ASN_AMOS sets the other.
     */
    public SkinLevel m_SLevelScalpRedness;        // Redness
    /**
     * This field is distinct from m_SLevelKeratin. APM_ARAM, APM_KIEHLS and ASN2_ARAM set this
     * one, and ASN_AMOS sets the other.
     */
    public SkinLevel m_SLevelScalpKeratin;
    public SkinLevel m_SLevelHairDensity;        // HairDensity
    public SkinLevel m_SLevelHairThickness;        // HairThickness
    public SkinLevel m_SLevelHairCuticle;        // HairCuticle

    public SkinLevel m_SLevelSpot;            // spot
    public SkinLevel m_SLevelSpot2;        // spot2

    public SkinLevel m_SLevelRL2;            // RL2
    public SkinLevel m_SLevelMoisture;        // moisture
    public SkinLevel m_SLevelWPowder;        // wrinklePowder
    public SkinLevel m_SLevelKeratin;        // keratin
    /**
     * This field is separate from m_SLevelHairDensity and differs only in the case of one letter.
     * ASN_AMOS configures this one, while APM_ARAM, APM_KIEHLS and ASN2_ARAM configure
     * m_SLevelHairDensity, so results must be read from the field that matches the mode.
     */
    public SkinLevel m_SLevelHairdensity;    // Hair density
    public SkinLevel m_SLevelHemoglobin;    // hemoglobin
    public SkinLevel m_SLevelHairSebum;    // hair sebum
    public SkinLevel m_SLevelRedness;        // Redness
    public SkinLevel m_SLevelWrinkleNew;    // wrinkleNew

    // Sets the OEM mode, the series and the medium ranges of the levels used by the given mode.
    private void SetFULLOEMMode(FULLOEMMODE nOEMMode) {
        // A null nOEMMode throws NullPointerException here, because Java switches on an enum
        // through its ordinal. Every SkinLevel field that the chosen case touches must already be
        // non-null before this method runs, since this class never assigns those fields.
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
}
