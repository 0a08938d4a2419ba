/*
 * Converts a raw skin or hair reading into a standard score (1 to 99 with the default mnOffset of
 * 1), a coarse level, a 0..100 display value and short labels. The scoring rules come from three
 * settings: an OEM mode, a program mode and a series name. SetMedium stores those settings and the
 * low and high thresholds, SetCurrentValue stores the reading, and every getter derives its result
 * from mCurValue again on each call. Most OEM modes score by piecewise-linear interpolation over
 * an eleven-point breakpoint table, range10, which the range setter for the current program mode
 * rewrites together with the display anchors in rangeDisp; GetDisplayValue and GetAgeStandardValue
 * read those anchors afterwards. One OEM mode rounds that score up to tens, and the remaining one
 * uses a three-band linear map around mdMLow and mdMHigh. Two instances can be merged into a
 * summed level and score, and 3×3 tables turn a pair of levels into type and care labels.
 */
package com.lib.image;

import java.util.EnumSet;

/**
 * Each instance holds one measure's settings and reading, plus scratch tables that the scoring
 * methods overwrite as they run. SetMedium must come before the scoring getters: they switch on
 * mnOEMMode, the A10 path also switches on mnPMode, and a Java switch on a null enum throws
 * NullPointerException.
 */
public class SkinLevel {

    public DiagMODE mnMode;			//피부값 분류 타입
    OEMMODE mnOEMMode;				//OEM 타입
    /**
     * Selects which range setter GetStandardValueA10 runs and which age table GetAgeStandardValue
     * loads, and marks the sebum and T-zone pair in GetSumStandardValue. Unlike mnMode, it drives
     * the numbers rather than the labels.
     */
    public PMODE mnPMode;
    SERIESNAME mnSeriesName;		//스킨뷰 제품 타입

    public double mdMinReal = 0.0;	//실제값 최소
    public double mdMaxReal = 99.0;	//실제값 최대
    /**
     * GetStandardLevelD3 compares the raw reading with mdMLow and mdMHigh, and GetStandardValueA3
     * splits its scale at both. A3 divides by mdMLow - mdMinReal, by mdMHigh - mdMLow and by
     * mdMaxReal - mdMHigh, so the four bounds need to rise strictly.
     */
    public double mdMLow = 30.0;  	//기준 값 1 ,준표준화값 1
    public double mdMHigh = 70.0; 	//기준 값 2 ,준표준화값 2
    /**
     * Margin kept between a score and its band edges. LinearValue10 clamps to mnOffset..100 -
     * mnOffset, so an offset of 1 gives 1..99. GetStandardValueA3 maps each 33-wide band into band
     * + mnOffset..band + 33 - mnOffset, e.g. 34..65 for the middle band. AssertSLevelValue snaps
     * averages to 32, 34, 65 or 67.
     */
    public int mnOffset = 1;		//분류값 차이
    /**
     * When true, a higher reading means a higher level: GetStandardLevelD3 gives 0 below mdMLow
     * and 2 from mdMHigh up, and both Assert methods treat level 0 as the low band. When false,
     * both mappings are mirrored.
     */
    public boolean mbAsend = true;			//상승치 or 가중치

    /**
     * Raw reading scored by GetStandardValue, GetStandardLevel and GetDisplayValue. It is read
     * afresh on every call, so changing it changes all later results without any recompute step.
     */
    public double mCurValue = 0.0;	//현재상태

    public boolean mbEnable = false;	//사용유무

    /**
     * Eleven ascending breakpoints on the raw scale. Segment i, from range10[i] to range10[i+1],
     * maps linearly to the standard scores 10*i to 10*i+10, and the last segment to 90..99. The
     * range setters rewrite it, but some OEM or series combinations write nothing, and the array
     * then keeps the table from an earlier call.
     */
    private double[] range10 = new double[11];

    /**
     * Average raw readings per age decade, indexed by age / 10 capped at 10. The Set*AgeAvg
     * methods fill it, and it is scored through the same OEM route as a live reading.
     */
    private double[] ageavg = new double[11];

    /**
     * Display value at each tens boundary of the standard score; GetDisplayValue interpolates
     * between rangeDisp[score / 10] and the next entry. Most setters write 0, 10, ..., 100, so the
     * display equals the score, while some series overwrite it with a bent curve.
     */
    private int[] rangeDisp = new int[11];
    /**
     * Per-decade display values that GetAgeStandardValue returns as final results, with no
     * conversion, on the path its EnumSet check selects.
     */
    private int[] ageavgNew = new int[11];

    /**
     * Measure kind that only GetResultStringA reads, to pick a label set; five of its constants
     * have labels.
     */
    public static enum DiagMODE {
        dmMoisture,
        dmSebum,
        dmWrinkle,
        dmPore,
        dmMelanin,
        dmTexture,
        dmHemoglobin,
        dmAcne,
        dmSpot,
        dmKeratin,
        dmHairdensity,
        dmRedness,
        dmHairThickness,
        dmHairSebum,
        dmHairCuticle
    }

    /**
     * Program mode that picks the breakpoint and age tables. Several constants share a table:
     * pTexture and pRL2 use the roughness ranges, pWPowder the wrinkle ranges and pSpot2 the spot
     * ranges. pBox has no case in either switch.
     */
    public static enum PMODE {        // Program Mode
        pMoisture,
        pSebum,
        pSebumT,
        pWrinkle,
        pPore,
        pMelanin,
        pTexture,
        pHemoglobin,
        pAcne,
        pRL2,
        pWPowder,
        pSpot,
        pSpot2,
        pBox,
        pKeratin,
        pHairdensity,
        pRedness,
        pHairThickness,
        pHairSebum,
        pHairCuticle
    }

    /**
     * Selects the scoring route in GetStandardLevel, GetStandardValuebyOEMMode and GetSumLevel,
     * and which row each range and age setter writes. GetStandardLevel has a case for all eight
     * constants, while GetStandardValuebyOEMMode lists seven and sends the last declared constant
     * to its default.
     */
    public static enum OEMMODE {
        SKINVIEW,
        INNISFREE,
        NIVEA,
        SMARTA,
        AMOS,
        KERASKIN,
        KIEL,
        KIEHLS10
    }

    /**
     * Device series that several setters test with == to choose between alternative tables. A null
     * series matches none of those tests, and it counts as a series other than ASN in the != ASN
     * checks of GetAgeStandardValue.
     */
    public static enum SERIESNAME {
        ASN,
        APM,
        ASG,
        ATS,
        ASN2
    }

    public static enum NDIAGMODE {
        Sebum,
        Pore,
        PoreK,
        Melanin,
        Acne,
        Wrinkle,
        Sensitivity,
        Keratin,
        KeratinK,
        Redness
    }

    /**
     * Stores the thresholds and the three mode selectors in one step. It leaves mCurValue,
     * mnOffset and the tables alone, so the tables are rebuilt only when a scoring method next
     * runs.
     */
    public void SetMedium(double dMinReal, double dLow, double dHigh, double dMaxReal, boolean bAsend, DiagMODE nMode, PMODE nModeP, OEMMODE nOEMMode, SERIESNAME nSName) {
        mdMinReal = dMinReal;
        mdMaxReal = dMaxReal;
        mdMLow = dLow;
        mdMHigh = dHigh;
        mbAsend = bAsend;
        mnMode = nMode;
        mnPMode = nModeP;
        mnOEMMode = nOEMMode;
        mnSeriesName = nSName;
    }

    /**
     * Stores the reading and sets mbEnable, so mbEnable shows whether a reading has been given
     * since construction; no method in this class sets it back to false.
     */
    public void SetCurrentValue(double dCurrentValue) {
        mCurValue = dCurrentValue;
        mbEnable = true;
    }

    public double GetCurrentValue() {
        return mCurValue;
    }

    /**
     * Returns a coarse level whose range depends on the OEM mode. D3 gives 0..2 from the raw
     * reading; D5 gives 1..5, D6 gives 0..5 and D10 gives 1..10, all three from the standard
     * score. GetResultStringA has labels only for levels 0..2.
     */
    public int GetStandardLevel() {
        int nValue;
        // All eight constants have a case, so none of them reaches the default branch, and a null
        // mnOEMMode throws NullPointerException before any case is tested.
        switch (mnOEMMode) {
            case AMOS:
            case SKINVIEW:
                nValue = GetStandardLevelD3(mCurValue);
                break;
            case INNISFREE:
                nValue = GetStandardLevelD3(mCurValue);
                break;
            case NIVEA:
                nValue = GetStandardLevelD5(mCurValue);
                break;
            case SMARTA:
                nValue = GetStandardLevelD5(mCurValue);
                break;
            case KERASKIN:
                nValue = GetStandardLevelD6(mCurValue);
                break;
            case KIEL:
                nValue = GetStandardLevelD6(mCurValue);
                break;
            case KIEHLS10:
                nValue = GetStandardLevelD10();
                break;
            default:
                nValue = GetStandardLevelD5(mCurValue);
        }
        return nValue;
    }

    /**
     * Splits the standard score into ten steps of ten with inclusive upper bounds: scores up to 10
     * give 1 and 91..99 give 10. For example, 45 and 50 both give 5.
     */
    private int GetStandardLevelD10() {
        int level10;
        // The OEM mode that routes here has no case in GetStandardValuebyOEMMode, so this score
        // comes from GetStandardValueA3.
        int nStdValue = GetStandardValue();
        if (nStdValue <= 10) level10 = 1;
        else if (nStdValue <= 20) level10 = 2;
        else if (nStdValue <= 30) level10 = 3;
        else if (nStdValue <= 40) level10 = 4;
        else if (nStdValue <= 50) level10 = 5;
        else if (nStdValue <= 60) level10 = 6;
        else if (nStdValue <= 70) level10 = 7;
        else if (nStdValue <= 80) level10 = 8;
        else if (nStdValue <= 90) level10 = 9;
        else level10 = 10;
        return level10;
    }

    /**
     * Six levels, 0..5, from steps of 15 with inclusive upper bounds: 15 gives 0, 16 gives 1, 75
     * gives 4, and 76 or more gives 5. The level comes from GetStandardValue, which scores
     * mCurValue.
     */
    private int GetStandardLevelD6(double dRealValue) {
        int Level5;
        int nStdValue = GetStandardValue();
        if (nStdValue <= 15) Level5 = 0;
        else if (nStdValue <= 30) Level5 = 1;
        else if (nStdValue <= 45) Level5 = 2;
        else if (nStdValue <= 60) Level5 = 3;
        else if (nStdValue <= 75) Level5 = 4;
        else Level5 = 5;
        return Level5;
    }

    /**
     * Five levels, 1..5, from steps of 20 with inclusive bounds: 20 gives 1, 21 gives 2, and 81 or
     * more gives 5. The level comes from GetStandardValue, which scores mCurValue.
     */
    private int GetStandardLevelD5(double dRealValue) {
        int Level5;
        int nStdValue = GetStandardValue();
        if (nStdValue <= 20) Level5 = 1;
        else if (nStdValue <= 40) Level5 = 2;
        else if (nStdValue <= 60) Level5 = 3;
        else if (nStdValue <= 80) Level5 = 4;
        else Level5 = 5;
        return Level5;
    }

    /**
     * Three levels taken straight from the raw reading, without the standard score, by comparing
     * it with mdMLow and mdMHigh. With the defaults 30 and 70 in ascending order, 29.9 gives 0, 30
     * gives 1, 69.9 gives 1 and 70 gives 2.
     */
    private int GetStandardLevelD3(double dRealValue) {
        int Level3 = 0;
        if (mbAsend) {
            // The middle test is written as !(value >= mdMHigh), so a NaN reading, which fails
            // every comparison, lands in level 1 rather than at either end.
            if (dRealValue < mdMLow) Level3 = 0;
            else if (!(dRealValue >= mdMHigh)) Level3 = 1;
            else Level3 = 2;
        } else {
            // Descending order swaps only the ends: a reading below mdMLow is level 2 and one at
            // or above mdMHigh is level 0, while the middle band keeps 1.
            if (dRealValue < mdMLow) Level3 = 2;
            else if (!(dRealValue >= mdMHigh)) Level3 = 1;
            else Level3 = 0;
        }
        return Level3;
    }

    /**
     * Scores the stored reading. On the table routes each call reruns the range setup, which also
     * leaves rangeDisp ready for GetDisplayValue.
     */
    public int GetStandardValue() {
        return GetStandardValuebyOEMMode(mCurValue);
    }

    /**
     * Routes to one of three scorers. Six OEM modes use the breakpoint tables through
     * GetStandardValueA10, one rounds that result to tens through GetStandardValueD10, and the
     * remaining constant takes the default, the three-band map in GetStandardValueA3.
     * GetAgeStandardValue also calls this method with a stored average instead of mCurValue.
     */
    private int GetStandardValuebyOEMMode(double dValue) {
        int nValue;

        switch (mnOEMMode) {
            case AMOS:
            case SKINVIEW:
            case NIVEA:
            case SMARTA:
            case KERASKIN:
            case KIEL:
                nValue = GetStandardValueA10(dValue);
                break;
            case INNISFREE:
                nValue = GetStandardValueD10(dValue);
                break;
            // Reached by the one OEMMODE constant without a case. The A3 route runs no range
            // setter, so rangeDisp keeps whatever an earlier call wrote.
            default:
                nValue = GetStandardValueA3(dValue);
        }

        return nValue;
    }

    /**
     * Maps the standard score to a display value by linear interpolation between the rangeDisp
     * anchors at each tens boundary. GetStandardValue runs first, so on the table routes the
     * anchors read here are the ones just written for mnPMode.
     */
    public int GetDisplayValue() {
        int nDispValue;
        int nStdValue = GetStandardValue();
        // Example: score 45 gives index 4 and remainder 5. With anchors 40 and 50 the result is 40
        // + 10 * 5 / 10 = 45, and with the bent wrinkle anchors 25 and 31 it is 25 + 6 * 5 / 10 =
        // 28 after integer division. Scores of 100 or more return 100, which keeps index + 1
        // within the 11-entry array.
        int index = nStdValue / 10;
        int rValue = index * 10;
        if (index >= 10)
            nDispValue = 100;
        else
            nDispValue = rangeDisp[index] + ((rangeDisp[index + 1] - rangeDisp[index]) * (nStdValue - rValue) / 10);
        return nDispValue;
    }

    // Interpolates inside one range10 segment; -1 when the value lies above the segment
    private int LinearValue10(int nMin, int nMax, double dRealValue) {
        int nStdValue;
        // Segment number from the bounds: (0 + 10) / 20 = 0, (10 + 20) / 20 = 1, and so on up to
        // (90 + 99) / 20 = 9. Callers must therefore pass consecutive tens, as GetLinearValue10
        // does.
        int index = (nMin + nMax) / 20;
        double start = range10[index];
        double end = range10[index + 1];

        // Only the upper end is tested. The caller tries segments from the bottom, so a value that
        // gets this far is already at or above start, or below range10[0] in the first segment. A
        // reading exactly on a breakpoint belongs to the higher segment.
        if (dRealValue >= end)
            nStdValue = -1;
        else {
            // Example with the breakpoints 46.25 and 52.50 for segment 4: a reading of 50 gives 40
            // + 10 * 3.75 / 6.25 = 46, and the cast truncates toward zero.
            nStdValue = (int) (nMin + (nMax - nMin) * (dRealValue - start) / (end - start));
            // The clamp keeps results between mnOffset and 100 - mnOffset, so a reading below
            // range10[0], which interpolates to a negative score, is raised to mnOffset. While
            // mnOffset is non-negative, no clamped result equals -1, so the sentinel stays
            // distinct.
            if (nStdValue < mnOffset)
                nStdValue = mnOffset;
            if (nStdValue > 100 - mnOffset)
                nStdValue = 100 - mnOffset;
        }

        return nStdValue;
    }

    /**
     * Walks the ten segments from the bottom up and stops at the first one whose upper breakpoint
     * exceeds the reading. Example with the breakpoints 1.41, 2.02, 2.89, 4.15, 6.04: a reading of
     * 5.0 passes the first four segments and scores 40 + 10 * 0.85 / 1.89 = 44.
     */
    private int GetLinearValue10(double dRealValue) {
        int nStdValue = LinearValue10(0, 10, dRealValue);
        if (nStdValue <= -1) {
            nStdValue = LinearValue10(10, 20, dRealValue);
            if (nStdValue <= -1) {
                nStdValue = LinearValue10(20, 30, dRealValue);
                if (nStdValue <= -1) {
                    nStdValue = LinearValue10(30, 40, dRealValue);
                    if (nStdValue <= -1) {
                        nStdValue = LinearValue10(40, 50, dRealValue);
                        if (nStdValue <= -1) {
                            nStdValue = LinearValue10(50, 60, dRealValue);
                            if (nStdValue <= -1) {
                                nStdValue = LinearValue10(60, 70, dRealValue);
                                if (nStdValue <= -1) {
                                    nStdValue = LinearValue10(70, 80, dRealValue);
                                    if (nStdValue <= -1) {
                                        nStdValue = LinearValue10(80, 90, dRealValue);
                                        if (nStdValue <= -1) {
                                            // The last segment spans scores 90 to 99 rather than
                                            // 90 to 100, so inside it the interpolated score stays
                                            // below 99 before clamping.
                                            nStdValue = LinearValue10(90, 99, dRealValue);
                                            // A reading at or above range10[10] fails every
                                            // segment and is given 99.
                                            if (nStdValue < 0)
                                                nStdValue = 99;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return nStdValue;
    }

    /**
     * Loads moisture breakpoints for the current OEM mode. One case has an empty body and unlisted
     * modes write nothing, so range10 then keeps an earlier table. The display anchors are reset
     * to 0..100 in tens afterwards, whichever mode ran.
     */
    private void SetMoistureRangeA10() {
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;
                range10[1] = 13.33;
                range10[2] = 26.67;
                range10[3] = 40.00;
                range10[4] = 46.25;
                range10[5] = 52.50;
                range10[6] = 58.75;
                range10[7] = 65.00;
                range10[8] = 76.30;
                range10[9] = 87.60;
                range10[10] = 99.00;
                break;
            case NIVEA:
            case SMARTA:
            case KIEL:
                range10[0] = 0.0;
                range10[1] = 21.0;
                range10[2] = 28.0;
                range10[3] = 30.0;
                range10[4] = 32.0;
                range10[5] = 33.0;
                range10[6] = 35.0;
                range10[7] = 36.0;
                range10[8] = 37.0;
                range10[9] = 40.0;
                range10[10] = 73.0;
                break;
            case KERASKIN:
                range10[0] = 0.0;
                range10[1] = 10.0;
                range10[2] = 20.0;
                range10[3] = 30.0;
                range10[4] = 36.0;
                range10[5] = 44.0;
                range10[6] = 50.0;
                range10[7] = 56.0;
                range10[8] = 64.0;
                range10[9] = 80.0;
                range10[10] = 99.0;
                break;
            case KIEHLS10:
                break;
        }
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
    }

    /**
     * Loads sebum breakpoints. In the second table the first six breakpoints double from 1.05 up
     * to 33.6, so small readings spread over many scores. The display anchors are reset to tens
     * after the switch.
     */
    private void SetSebumRangeA10() {
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;
                range10[1] = 1.41;
                range10[2] = 2.02;
                range10[3] = 2.89;
                range10[4] = 4.15;
                range10[5] = 6.04;
                range10[6] = 8.78;
                range10[7] = 12.48;
                range10[8] = 18.50;
                range10[9] = 29.9;
                range10[10] = 91.58;
                break;
            case NIVEA:
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                range10[0] = 0.0;
                range10[1] = 1.05;
                range10[2] = 2.1;
                range10[3] = 4.2;
                range10[4] = 8.4;
                range10[5] = 16.8;
                range10[6] = 33.6;
                range10[7] = 48.4;
                range10[8] = 63.9;
                range10[9] = 79.4;
                range10[10] = 100.0;
                break;
            case KERASKIN:
                range10[0] = 0.0;
                range10[1] = 0.41;
                range10[2] = 1.02;
                range10[3] = 2.89;
                range10[4] = 3.15;
                range10[5] = 4.04;
                range10[6] = 5.78;
                range10[7] = 10.48;
                range10[8] = 18.50;
                range10[9] = 29.9;
                range10[10] = 91.58;
                break;
        }
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
    }

    /**
     * Same layout as SetSebumRangeA10, for the T-zone program mode. The first and last tables
     * share their first ten breakpoints and differ only in the top one, 77.84 against 91.58.
     */
    private void SetSebumTRangeA10() {
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;
                range10[1] = 1.20;
                range10[2] = 1.72;
                range10[3] = 2.46;
                range10[4] = 3.53;
                range10[5] = 5.13;
                range10[6] = 7.46;
                range10[7] = 10.61;
                range10[8] = 15.73;
                range10[9] = 25.42;
                range10[10] = 77.84;
                break;
            case NIVEA:
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                range10[0] = 0.0;
                range10[1] = 1.05;
                range10[2] = 2.1;
                range10[3] = 4.2;
                range10[4] = 8.4;
                range10[5] = 16.8;
                range10[6] = 33.6;
                range10[7] = 48.4;
                range10[8] = 63.9;
                range10[9] = 79.4;
                range10[10] = 100.0;
                break;
            case KERASKIN:
                range10[0] = 0.0;
                range10[1] = 1.20;
                range10[2] = 1.72;
                range10[3] = 2.46;
                range10[4] = 3.53;
                range10[5] = 5.13;
                range10[6] = 7.46;
                range10[7] = 10.61;
                range10[8] = 15.73;
                range10[9] = 25.42;
                range10[10] = 91.58;
                break;
        }
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
    }

    /**
     * Anchors are written before the switch so that the APM branch can replace them with its bent
     * curve; writing them after the switch would undo that override. Other series in the shared
     * case keep the plain tens.
     */
    private void SetWrinkleRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;
                range10[1] = 11.73;
                range10[2] = 12.44;
                range10[3] = 12.87;
                range10[4] = 13.38;
                range10[5] = 13.99;
                range10[6] = 14.72;
                range10[7] = 15.63;
                range10[8] = 16.63;
                range10[9] = 18.51;
                range10[10] = 25.00;
                break;
            case NIVEA:
                range10[0] = 0.0;
                range10[1] = 8.11;
                range10[2] = 10.44;
                range10[3] = 11.74;
                range10[4] = 13.07;
                range10[5] = 15.10;
                range10[6] = 16.66;
                range10[7] = 17.57;
                range10[8] = 18.58;
                range10[9] = 20.00;
                range10[10] = 22.00;
                break;
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                // Three series have tables here, and any other series, or a null one, leaves
                // range10 as it was.
                if (mnSeriesName == SERIESNAME.APM) {
                    range10[0] = 0.0;
                    range10[1] = 20.0;
                    range10[2] = 40.0;
                    range10[3] = 80.0;
                    range10[4] = 120.0;
                    range10[5] = 160.0;
                    range10[6] = 340.0;
                    range10[7] = 400.0;
                    range10[8] = 800.0;
                    range10[9] = 3000.0;
                    range10[10] = 10000.0;
                    // These anchors compress the lower scores and stretch the top: a score of 85
                    // displays as 60 + 20 * 5 / 10 = 70.
                    rangeDisp[0] = 0;
                    rangeDisp[1] = 5;
                    rangeDisp[2] = 10;
                    rangeDisp[3] = 17;
                    rangeDisp[4] = 25;
                    rangeDisp[5] = 31;
                    rangeDisp[6] = 38;
                    rangeDisp[7] = 49;
                    rangeDisp[8] = 60;
                    rangeDisp[9] = 80;
                    rangeDisp[10] = 100;
                } else if (mnSeriesName == SERIESNAME.ASN2) {
                    range10[0] = 0.0;
                    range10[1] = 50.0;
                    range10[2] = 100.0;
                    range10[3] = 200.0;
                    range10[4] = 300.0;
                    range10[5] = 450.0;
                    range10[6] = 600.0;
                    range10[7] = 1000.0;
                    range10[8] = 1400.0;
                    range10[9] = 2000.0;
                    range10[10] = 4000.0;
                } else if (mnSeriesName == SERIESNAME.ASN) {
                    range10[0] = 0.0;
                    range10[1] = 10;
                    range10[2] = 18.0;
                    range10[3] = 20.0;
                    range10[4] = 22.0;
                    range10[5] = 23.7;
                    range10[6] = 25.5;
                    range10[7] = 27.8;
                    range10[8] = 29.0;
                    range10[9] = 33.0;
                    range10[10] = 40.0;
                }
                break;
            case KERASKIN:
                range10[0] = 0.0;
                range10[1] = 11.51;
                range10[2] = 13.34;
                range10[3] = 15.05;
                range10[4] = 16.64;
                range10[5] = 17.71;
                range10[6] = 18.37;
                range10[7] = 19.01;
                range10[8] = 19.70;
                range10[9] = 21.67;
                range10[10] = 25.00;
                break;
        }
    }

    /**
     * Anchors are reset first for the same reason as in SetWrinkleRangeA10. OEM modes not listed
     * leave range10 unchanged.
     */
    private void SetRoughnessRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        // Reached for both pTexture and pRL2; OEM modes without a case keep the previous range10.
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
            case NIVEA:
                range10[0] = 0.0;
                range10[1] = 75.0;
                range10[2] = 98.42;
                range10[3] = 141.76;
                range10[4] = 168.33;
                range10[5] = 196.39;
                range10[6] = 223.49;
                range10[7] = 236.7;
                range10[8] = 264.18;
                range10[9] = 281.80;
                range10[10] = 350.00;
                break;
            case SMARTA:
            case KERASKIN:
                range10[0] = 0.0;
                range10[1] = 3.0;
                range10[2] = 7.0;
                range10[3] = 8.60;
                range10[4] = 10.00;
                range10[5] = 11.50;
                range10[6] = 12.00;
                range10[7] = 13.00;
                range10[8] = 15.00;
                range10[9] = 16.00;
                range10[10] = 25.00;
                break;
        }
    }

    /**
     * Loads pore breakpoints. In the shared case the APM and ASN2 series use one table, and every
     * other series, null included, falls to the else table, which has the same values as the
     * following case.
     */
    private void SetPoreRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;
                range10[1] = 9.0;
                range10[2] = 25.0;
                range10[3] = 47.80;
                range10[4] = 60.11;
                range10[5] = 75.29;
                range10[6] = 93.07;
                range10[7] = 112.89;
                range10[8] = 140.97;
                range10[9] = 171.07;
                range10[10] = 300.00;
                break;
            case NIVEA:
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                if (mnSeriesName == SERIESNAME.APM) {
                    range10[0] = 0.0;
                    range10[1] = 18.0;
                    range10[2] = 22.0;
                    range10[3] = 27.0;
                    range10[4] = 32.0;
                    range10[5] = 41.0;
                    range10[6] = 50.0;
                    range10[7] = 58.0;
                    range10[8] = 65.0;
                    range10[9] = 100.0;
                    range10[10] = 500.0;
                } else if (mnSeriesName == SERIESNAME.ASN2) {
                    range10[0] = 0.0;
                    range10[1] = 18.0;
                    range10[2] = 22.0;
                    range10[3] = 27.0;
                    range10[4] = 32.0;
                    range10[5] = 41.0;
                    range10[6] = 50.0;
                    range10[7] = 58.0;
                    range10[8] = 65.0;
                    range10[9] = 100.0;
                    range10[10] = 500.0;
                } else {
                    range10[0] = 0.0;
                    range10[1] = 1.4;
                    range10[2] = 3.73;
                    range10[3] = 4.60;
                    range10[4] = 6.80;
                    range10[5] = 7.77;
                    range10[6] = 9.01;
                    range10[7] = 11.25;
                    range10[8] = 13.27;
                    range10[9] = 15.75;
                    range10[10] = 50.0;
                }
                break;
            case KERASKIN:
                range10[0] = 0.0;
                range10[1] = 1.4;
                range10[2] = 3.73;
                range10[3] = 4.60;
                range10[4] = 6.80;
                range10[5] = 7.77;
                range10[6] = 9.01;
                range10[7] = 11.25;
                range10[8] = 13.27;
                range10[9] = 15.75;
                range10[10] = 50.0;
                break;
        }
    }

    /**
     * Serves both pSpot and pSpot2, and the anchors stay at plain tens for every OEM mode.
     */
    private void SetSpotRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;
                range10[1] = 18.82;
                range10[2] = 47.24;
                range10[3] = 73.65;
                range10[4] = 94.88;
                range10[5] = 112.88;
                range10[6] = 133.65;
                range10[7] = 159.24;
                range10[8] = 182.76;
                range10[9] = 201.24;
                range10[10] = 419.00;
                break;
            case NIVEA:
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                range10[0] = 0.0;
                range10[1] = 7.65;
                range10[2] = 9.24;
                range10[3] = 11.76;
                range10[4] = 18.76;
                range10[5] = 38.35;
                range10[6] = 81.06;
                range10[7] = 123.24;
                range10[8] = 168.53;
                range10[9] = 215.65;
                range10[10] = 356.24;
                break;
            case KERASKIN:
                range10[0] = 0.0;
                range10[1] = 11.76;
                range10[2] = 14.59;
                range10[3] = 19.41;
                range10[4] = 22.53;
                range10[5] = 29.65;
                range10[6] = 36.53;
                range10[7] = 45.34;
                range10[8] = 68.53;
                range10[9] = 85.65;
                range10[10] = 105.65;
                break;
        }
    }

    /**
     * Loads melanin breakpoints for the shared case and one other case only; other modes leave
     * range10 unchanged. The APM table starts with a first segment 0.2 wide, so readings under 0.2
     * map to scores 1 to 9.
     */
    private void SetMelaninRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        switch (mnOEMMode) {
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                if (mnSeriesName == SERIESNAME.APM) {
                    range10[0] = 0.0;
                    range10[1] = 0.2;
                    range10[2] = 0.5;
                    range10[3] = 1.5;
                    range10[4] = 3.0;
                    range10[5] = 6.0;
                    range10[6] = 10.0;
                    range10[7] = 15.0;
                    range10[8] = 20.0;
                    range10[9] = 30.0;
                    range10[10] = 2000.0;
                } else if (mnSeriesName == SERIESNAME.ASN2) {
                    range10[0] = 0.0;
                    range10[1] = 15.0;
                    range10[2] = 30.0;
                    range10[3] = 45.0;
                    range10[4] = 60.0;
                    range10[5] = 75.0;
                    range10[6] = 90.0;
                    range10[7] = 150.0;
                    range10[8] = 250.0;
                    range10[9] = 400.0;
                    range10[10] = 2000.0;
                } else {
                    range10[0] = 0.0;
                    range10[1] = 20.0;
                    range10[2] = 40.0;
                    range10[3] = 60.0;
                    range10[4] = 90.0;
                    range10[5] = 120.0;
                    range10[6] = 160.0;
                    range10[7] = 200.0;
                    range10[8] = 250.0;
                    range10[9] = 350.0;
                    range10[10] = 600.0;
                }
                break;
            case KERASKIN:
                range10[0] = 0.0;
                range10[1] = 11.76;
                range10[2] = 14.59;
                range10[3] = 19.41;
                range10[4] = 22.53;
                range10[5] = 29.65;
                range10[6] = 36.53;
                range10[7] = 45.34;
                range10[8] = 68.53;
                range10[9] = 85.65;
                range10[10] = 105.65;
                break;
        }
    }

    /**
     * In the shared case the anchors written above are replaced inside the branch, so a score of
     * 35 displays as 17 + 8 * 5 / 10 = 21. The other case keeps plain tens.
     */
    private void SetHemoglobinRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        switch (mnOEMMode) {
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                range10[0] = 0.0;
                range10[1] = 3.0;
                range10[2] = 5.0;
                range10[3] = 40.0;
                range10[4] = 80.0;
                range10[5] = 110.0;
                range10[6] = 150.0;
                range10[7] = 220.0;
                range10[8] = 300.0;
                range10[9] = 450.0;
                range10[10] = 2000.0;
                rangeDisp[0] = 0;
                rangeDisp[1] = 5;
                rangeDisp[2] = 10;
                rangeDisp[3] = 17;
                rangeDisp[4] = 25;
                rangeDisp[5] = 33;
                rangeDisp[6] = 40;
                rangeDisp[7] = 50;
                rangeDisp[8] = 60;
                rangeDisp[9] = 80;
                rangeDisp[10] = 100;
                break;
            case KERASKIN:
                range10[0] = 0.0;
                range10[1] = 190.0;
                range10[2] = 300.0;
                range10[3] = 380.0;
                range10[4] = 460.0;
                range10[5] = 515.0;
                range10[6] = 570.0;
                range10[7] = 670.0;
                range10[8] = 780.0;
                range10[9] = 900.0;
                range10[10] = 2000.0;
                break;
        }
    }

    /**
     * Chooses only by series, never by OEM mode. APM and ASN2 get the same breakpoints and the
     * same bent anchors, ASN keeps plain tens, and any other series leaves range10 unchanged.
     */
    private void SetKeratinRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        if (mnSeriesName == SERIESNAME.ASN) {
            range10[0] = 0.0;
            range10[1] = 15.45;
            range10[2] = 20.61;
            range10[3] = 25.59;
            range10[4] = 26.72;
            range10[5] = 28.26;
            range10[6] = 31.00;
            range10[7] = 34.13;
            range10[8] = 35.75;
            range10[9] = 36.63;
            range10[10] = 38.00;
        } else if (mnSeriesName == SERIESNAME.APM) {
            range10[0] = 0.0;
            range10[1] = 0.15;
            range10[2] = 0.55;
            range10[3] = 1.01;
            range10[4] = 1.2;
            range10[5] = 1.37;
            range10[6] = 1.8;
            range10[7] = 2.21;
            range10[8] = 2.6;
            range10[9] = 3.0;
            range10[10] = 20.0;
            rangeDisp[0] = 0;
            rangeDisp[1] = 7;
            rangeDisp[2] = 14;
            rangeDisp[3] = 22;
            rangeDisp[4] = 30;
            rangeDisp[5] = 40;
            rangeDisp[6] = 50;
            rangeDisp[7] = 60;
            rangeDisp[8] = 70;
            rangeDisp[9] = 85;
            rangeDisp[10] = 100;
        } else if (mnSeriesName == SERIESNAME.ASN2) {
            range10[0] = 0.0;
            range10[1] = 0.15;
            range10[2] = 0.55;
            range10[3] = 1.01;
            range10[4] = 1.2;
            range10[5] = 1.37;
            range10[6] = 1.8;
            range10[7] = 2.21;
            range10[8] = 2.6;
            range10[9] = 3.0;
            range10[10] = 20.0;
            rangeDisp[0] = 0;
            rangeDisp[1] = 7;
            rangeDisp[2] = 14;
            rangeDisp[3] = 22;
            rangeDisp[4] = 30;
            rangeDisp[5] = 40;
            rangeDisp[6] = 50;
            rangeDisp[7] = 60;
            rangeDisp[8] = 70;
            rangeDisp[9] = 85;
            rangeDisp[10] = 100;
        }
    }

    /**
     * Chooses only by series. ASN2 and APM share breakpoints, but only APM replaces the anchors,
     * so the same score can display differently: 25 shows as 25 for ASN2 but as 5 + 7 * 5 / 10 = 8
     * for APM.
     */
    private void SetAcneRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        if (mnSeriesName == SERIESNAME.ASN2) {
            range10[0] = 0.0;
            range10[1] = 0.20;
            range10[2] = 0.33;
            range10[3] = 1.00;
            range10[4] = 2.00;
            range10[5] = 3.50;
            range10[6] = 5.00;
            range10[7] = 6.50;
            range10[8] = 8.00;
            range10[9] = 10.00;
            range10[10] = 30.00;
        } else if (mnSeriesName == SERIESNAME.APM) {
            range10[0] = 0.0;
            range10[1] = 0.2;
            range10[2] = 0.33;
            range10[3] = 1.00;
            range10[4] = 2.00;
            range10[5] = 3.50;
            range10[6] = 5.00;
            range10[7] = 6.50;
            range10[8] = 8.00;
            range10[9] = 10.00;
            range10[10] = 30.0;
            rangeDisp[0] = 0;
            rangeDisp[1] = 3;
            rangeDisp[2] = 5;
            rangeDisp[3] = 12;
            rangeDisp[4] = 20;
            rangeDisp[5] = 35;
            rangeDisp[6] = 50;
            rangeDisp[7] = 58;
            rangeDisp[8] = 65;
            rangeDisp[9] = 83;
            rangeDisp[10] = 100;
        }
    }

    /**
     * Only two OEM modes have hair density breakpoints, spaced 30 apart from 70 to 310; other
     * modes leave range10 as it was.
     */
    private void SetHairdensityRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        switch (mnOEMMode) {
            case SMARTA:
            case AMOS:
                range10[0] = 0.0;
                range10[1] = 70.0;
                range10[2] = 100.0;
                range10[3] = 130.0;
                range10[4] = 160.0;
                range10[5] = 190.0;
                range10[6] = 220.0;
                range10[7] = 250.0;
                range10[8] = 280.0;
                range10[9] = 310.0;
                range10[10] = 350.0;
                break;
        }
    }

    /**
     * Chooses only by series. APM and ASN2 share both tables, ASN keeps plain anchors, and any
     * other series keeps the previous range10.
     */
    private void SetRednessRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        if (mnSeriesName == SERIESNAME.ASN) {
            range10[0] = 0.0;
            range10[1] = 2.26;
            range10[2] = 10.54;
            range10[3] = 20.64;
            range10[4] = 22.74;
            range10[5] = 46.10;
            range10[6] = 94.96;
            range10[7] = 104.77;
            range10[8] = 121.28;
            range10[9] = 158.55;
            range10[10] = 240.0;
        } else if (mnSeriesName == SERIESNAME.APM) {
            range10[0] = 0.0;
            range10[1] = 1.5;
            range10[2] = 3.7;
            range10[3] = 4.5;
            range10[4] = 11.5;
            range10[5] = 18.6;
            range10[6] = 29.5;
            range10[7] = 40.4;
            range10[8] = 48.0;
            range10[9] = 60.0;
            range10[10] = 100.0;
            rangeDisp[0] = 0;
            rangeDisp[1] = 7;
            rangeDisp[2] = 14;
            rangeDisp[3] = 22;
            rangeDisp[4] = 30;
            rangeDisp[5] = 40;
            rangeDisp[6] = 50;
            rangeDisp[7] = 60;
            rangeDisp[8] = 70;
            rangeDisp[9] = 85;
            rangeDisp[10] = 100;
        } else if (mnSeriesName == SERIESNAME.ASN2) {
            range10[0] = 0.0;
            range10[1] = 1.5;
            range10[2] = 3.7;
            range10[3] = 4.5;
            range10[4] = 11.5;
            range10[5] = 18.6;
            range10[6] = 29.5;
            range10[7] = 40.4;
            range10[8] = 48.0;
            range10[9] = 60.0;
            range10[10] = 100.0;
            rangeDisp[0] = 0;
            rangeDisp[1] = 7;
            rangeDisp[2] = 14;
            rangeDisp[3] = 22;
            rangeDisp[4] = 30;
            rangeDisp[5] = 40;
            rangeDisp[6] = 50;
            rangeDisp[7] = 60;
            rangeDisp[8] = 70;
            rangeDisp[9] = 85;
            rangeDisp[10] = 100;
        }
    }

    /**
     * Only two OEM modes write breakpoints here, but the anchors are reset for every mode.
     */
    private void SetHairThicknessRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        switch (mnOEMMode) {
            case SMARTA:
            case AMOS:
                range10[0] = 0.0;
                range10[1] = 46.30;
                range10[2] = 69.70;
                range10[3] = 76.50;
                range10[4] = 79.90;
                range10[5] = 84.30;
                range10[6] = 92.60;
                range10[7] = 97.50;
                range10[8] = 101.80;
                range10[9] = 108.20;
                range10[10] = 120.00;
                break;
        }
    }

    /**
     * Only one OEM mode has cuticle breakpoints. GetAgeStandardValue has no cuticle case, so the
     * age averages used for this program mode are whatever an earlier call loaded.
     */
    private void SetHairCuticleRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        switch (mnOEMMode) {
            case SMARTA:
                range10[0] = 0.0;
                range10[1] = 3.0;
                range10[2] = 6.0;
                range10[3] = 9.0;
                range10[4] = 12.0;
                range10[5] = 14.0;
                range10[6] = 16.0;
                range10[7] = 18.0;
                range10[8] = 19.0;
                range10[9] = 20.0;
                range10[10] = 100.0;
                break;
        }
    }

    /**
     * Breakpoints spaced 5 apart from 0 to 50 for two OEM modes, so a reading of 23 maps to 40 +
     * 10 * 3 / 5 = 46.
     */
    private void SetHairSebumRangeA10() {
        rangeDisp[0] = 0;
        rangeDisp[1] = 10;
        rangeDisp[2] = 20;
        rangeDisp[3] = 30;
        rangeDisp[4] = 40;
        rangeDisp[5] = 50;
        rangeDisp[6] = 60;
        rangeDisp[7] = 70;
        rangeDisp[8] = 80;
        rangeDisp[9] = 90;
        rangeDisp[10] = 100;
        switch (mnOEMMode) {
            case SMARTA:
            case AMOS:
                range10[0] = 0.0;
                range10[1] = 5.0;
                range10[2] = 10.0;
                range10[3] = 15.0;
                range10[4] = 20.0;
                range10[5] = 25.0;
                range10[6] = 30.0;
                range10[7] = 35.0;
                range10[8] = 40.0;
                range10[9] = 45.0;
                range10[10] = 50.0;
                break;
        }
    }

    /**
     * Loads the tables for mnPMode and then interpolates. The setter has to run first, because
     * GetLinearValue10 reads range10 and GetDisplayValue later reads the rangeDisp written here.
     * The tables are rebuilt on every call, even when the mode has not changed.
     */
    private int GetStandardValueA10(double dRealValue) {
        int nStdValue;

        // pBox has no case, so it is scored against whatever tables the previous call on this
        // instance left.
        switch (mnPMode) {
            case pMoisture:
                SetMoistureRangeA10();
                break;
            case pSebum:
                SetSebumRangeA10();
                break;
            case pSebumT:
                SetSebumTRangeA10();
                break;
            case pWrinkle:
                SetWrinkleRangeA10();
                break;
            case pPore:
                SetPoreRangeA10();
                break;
            case pMelanin:
                SetMelaninRangeA10();
                break;
            case pTexture:
            case pRL2:
                SetRoughnessRangeA10();
                break;
            case pHemoglobin:
                SetHemoglobinRangeA10();
                break;
            case pAcne:
                SetAcneRangeA10();
                break;
            case pWPowder:
                SetWrinkleRangeA10();
                break;
            case pSpot:
                SetSpotRangeA10();
                break;
            case pSpot2:
                SetSpotRangeA10();
                break;
            case pKeratin:
                SetKeratinRangeA10();
                break;
            case pHairdensity:
                SetHairdensityRangeA10();
                break;
            case pRedness:
                SetRednessRangeA10();
                break;
            case pHairThickness:
                SetHairThicknessRangeA10();
                break;
            case pHairSebum:
                SetHairSebumRangeA10();
                break;
            case pHairCuticle:
                SetHairCuticleRangeA10();
                break;
        }

        nStdValue = GetLinearValue10(dRealValue);
        return nStdValue;
    }

    /**
     * Returns the display value of the average reading for the age's decade, on the same 0..100
     * scale as GetDisplayValue. It uses one of two table kinds: per-decade display values returned
     * as they are, or per-decade raw averages that are scored through GetStandardValuebyOEMMode
     * and then interpolated on rangeDisp.
     */
    public int GetAgeStandardValue(int nAge) {

        switch (mnPMode) {
            case pMoisture:
                // The ready display table is chosen only for the single OEM mode tested here
                // combined with a series other than ASN, null included. Every other mode or series
                // loads raw averages.
                if (mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN)
                    SetMoistureAgeAvgNew();
                else
                    SetMoistureAgeAvg();
                break;
            case pSebum:
                if (mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN)
                    SetSebumAgeAvgNew();
                else
                    SetSebumAgeAvg();
                break;
            case pSebumT:
                if (mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN)
                    SetSebumAgeAvgNew();
                else
                    SetSebumTAgeAvg();
                break;
            case pWrinkle:
            case pWPowder:
                if (mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN)
                    SetWrinkleAgeAvgNew();
                else
                    SetWrinkleAgeAvg();
                break;
            case pPore:
                if (mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN)
                    SetPoreAgeAvgNew();
                else
                    SetPoreAgeAvg();
                break;
            case pTexture:
                SetTextureAgeAvg();
                break;
            case pMelanin:
                if (mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN)
                    SetMelaninAgeAvgNew();
                else
                    SetMelaninAgeAvg();
                break;
            case pHemoglobin:
                if (mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN)
                    SetHemoglobinAgeAvgNew();
                else
                    SetHemoglobinAgeAvg();
                break;
            case pAcne:
                if (mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN)
                    SetAcneAgeAvgNew();
                else
                    SetAcneAgeAvg();
                break;
            case pRL2:
                SetWrinkleAgeAvg();
                break;
            case pSpot:
                SetSpotAgeAvg();
                break;
            case pSpot2:
                SetSpotAgeAvg();
                break;
            case pKeratin:
                SetKeratinAgeAvg();
                break;
            case pHairdensity:
                SetHairdensityAgeAvg();
                break;
            case pRedness:
                SetRednessAgeAvg();
                break;
            case pHairThickness:
                SetHairThicknessAgeAvg();
                break;
            case pHairSebum:
                SetHairSebumAgeAvg();
                break;
        }

        int nStdValue;
        int nDispValue;
        // Decade index by integer division: 34 gives 3 and 109 gives 10. Ages of 110 or more are
        // capped at 10, and any negative age ends up at 0.
        int ageindex = nAge / 10;
        if (ageindex < 0)
            ageindex = 0;
        else if (ageindex > 10)
            ageindex = 10;
        // Returns the stored display value with no conversion, only for the PModes whose case
        // above fills ageavgNew. The others convert ageavg.
        if (mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN && EnumSet.of(PMODE.pMoisture, PMODE.pSebum,
                PMODE.pSebumT, PMODE.pWrinkle, PMODE.pWPowder, PMODE.pPore, PMODE.pMelanin, PMODE.pHemoglobin, PMODE.pAcne).contains(mnPMode))
            nDispValue = ageavgNew[ageindex];
        else {
            // On the table routes, scoring the average reruns the range setter, so rangeDisp is
            // read only after it has been rewritten for mnPMode. Doing the interpolation before
            // this call would use the anchors from a previous call.
            nStdValue = GetStandardValuebyOEMMode(ageavg[ageindex]);

            // Example: a raw hemoglobin average of 51.81 on the breakpoints 40 and 80 scores 30 +
            // 10 * 11.81 / 40 = 32, and the anchors 17 and 25 turn that into 17 + 8 * 2 / 10 = 18.
            int index = nStdValue / 10;
            int rValue = index * 10;
            if (index >= 10)
                nDispValue = 100;
            else
                nDispValue = rangeDisp[index] + ((rangeDisp[index + 1] - rangeDisp[index]) * (nStdValue - rValue) / 10);
        }

        return nDispValue;
    }

    /**
     * Maps the reading into three 33-point bands split at mdMLow and mdMHigh. Each band is linear
     * over its part of mdMinReal..mdMaxReal and kept mnOffset away from both of its edges. This
     * method ignores mbAsend and the breakpoint tables.
     */
    private int GetStandardValueA3(double dRealValue) {
        int nStdValue;
        double dCurrentValue = dRealValue;

        // The clamped copy feeds the formulas, so a reading outside mdMinReal..mdMaxReal lands on
        // the outer edge of its band. For example, 120 with the default maximum of 99 gives 98.
        if (dCurrentValue < mdMinReal) {
            dCurrentValue = mdMinReal;
        }
        if (dCurrentValue > mdMaxReal) {
            dCurrentValue = mdMaxReal;
        }

        // The band is chosen from the unclamped reading; the clamp only changes the position
        // inside that band.
        if (dRealValue < mdMLow) {
            // With the defaults 0, 30, 70, 99 and offset 1, a reading of 10 gives 10 * 31 / 30 + 1
            // = 11 after the cast truncates.
            nStdValue = (int) ((dCurrentValue - mdMinReal) * (33 - mnOffset * 2) / (mdMLow - mdMinReal) + mnOffset);
            if (nStdValue < mnOffset)
                nStdValue = mnOffset;
            else if (nStdValue > 33 - mnOffset)
                nStdValue = 33 - mnOffset;
        } else if (dRealValue < mdMHigh) {
            // With the defaults, a reading of 50 gives 20 * 31 / 40 + 34 = 49.
            nStdValue = (int) ((dCurrentValue - mdMLow) * (33 - mnOffset * 2) / (mdMHigh - mdMLow) + 33 + mnOffset);
            if (nStdValue < 33 + mnOffset)
                nStdValue = 33 + mnOffset;
            else if (nStdValue > 66 - mnOffset)
                nStdValue = 66 - mnOffset;
        } else {
            // With the defaults, a reading of 80 gives 10 * 31 / 29 + 67 = 77.
            nStdValue = (int) ((dCurrentValue - mdMHigh) * (33 - mnOffset * 2) / (mdMaxReal - mdMHigh) + 66 + mnOffset);
            if (nStdValue < 66 + mnOffset)
                nStdValue = 66 + mnOffset;
            else if (nStdValue > 99 - mnOffset)
                nStdValue = 99 - mnOffset;
        }

        return nStdValue;

    }

    /**
     * Scores through the breakpoint tables, then rounds up to fixed steps of ten, with 99 at the
     * top. For example, 5 gives 10, 25 gives 30, 35 gives 40, 59 gives 60, 60..65 give 70, and 90
     * or more gives 99. The cut points at 33 and 66 match the band edges used elsewhere, so 20..32
     * gives 30 rather than 40.
     */
    private int GetStandardValueD10(double dRealValue) {
        int nStdValue;

        nStdValue = GetStandardValueA10(dRealValue);

        if (nStdValue < 10) nStdValue = 10;
        else if (nStdValue < 20) nStdValue = 20;
        else if (nStdValue < 33) nStdValue = 30;
        else if (nStdValue < 40) nStdValue = 40;
        else if (nStdValue < 50) nStdValue = 50;
        else if (nStdValue < 60) nStdValue = 60;
        else if (nStdValue < 66) nStdValue = 70;
        else if (nStdValue < 80) nStdValue = 80;
        else if (nStdValue < 90) nStdValue = 90;
        else nStdValue = 99;
        return nStdValue;
    }

    /**
     * Picks a label by mnMode and a level of 0, 1 or 2; other modes and other levels give an empty
     * string. Because levels follow GetStandardLevelD3, whether a given reading gets the label for
     * 0 or for 2 depends on mbAsend.
     */
    public String GetResultStringA(int nLevel) {
        String sResult = "";

        switch (mnMode) {
            case dmMoisture:
                switch (nLevel) {
                    case 0:
                        sResult = "수분부족";
                        break;
                    case 1:
                        sResult = "수분보통";
                        break;
                    case 2:
                        sResult = "수분적당";
                        break;
                }
                break;
            case dmSebum:
                switch (nLevel) {
                    case 0:
                        sResult = "유분부족";
                        break;
                    case 1:
                        sResult = "유분보통";
                        break;
                    case 2:
                        sResult = "유분과다";
                        break;
                }
                break;
            case dmWrinkle:
                switch (nLevel) {
                    case 0:
                        sResult = "주름개선";
                        break;
                    case 1:
                        sResult = "주름보통";
                        break;
                    case 2:
                        sResult = "주름적음";
                        break;
                }
                break;
            case dmPore:
                switch (nLevel) {
                    case 0:
                        sResult = "피부결모공개선";
                        break;
                    case 1:
                        sResult = "피부결모공보통";
                        break;
                    case 2:
                        sResult = "피부결모공좋음";
                        break;
                }
                break;
            case dmSpot:
                switch (nLevel) {
                    case 0:
                        sResult = "기미,잡티개선";
                        break;
                    case 1:
                        sResult = "기미,잡티보통";
                        break;
                    case 2:
                        sResult = "기미,잡티적음";
                        break;
                }
                break;
        }
        return sResult;
    }

    /**
     * Combines GetStandardLevel with the labels. For OEM modes whose levels run above 2, those
     * higher levels give an empty string.
     */
    public String GetResultString() {
        return GetResultStringA(GetStandardLevel());
    }

    /**
     * Looks up a type label by [sebum level][moisture level], each 0..2. A level of 3 or more
     * gives an empty string, and so does a negative moisture level.
     */
    public String GetSkinType(int nSebumLevel, int nMoistureLevel) {
        String sSkinType = "";
        String[][] sType = new String[3][3];

        sType[2][2] = "지성";
        sType[1][2] = "중성";
        sType[0][2] = "중건성";
        sType[2][1] = "중지성";
        sType[1][1] = "중성";
        sType[0][1] = "중건성";
        sType[2][0] = "중지성";
        sType[1][0] = "건성";
        sType[0][0] = "건성";

        if (nMoistureLevel < 0)
            sSkinType = "";
        else if (nSebumLevel < 3 && nMoistureLevel < 3 && nMoistureLevel >= 0)
            sSkinType = sType[nSebumLevel][nMoistureLevel];

        return sSkinType;
    }

    /**
     * Same indexing and guards as GetSkinType, returning a care label from a parallel grid in
     * which [1][1] and [1][2] hold the same label.
     */
    public String GetSkinCare(int nSebumLevel, int nMoistureLevel) {
        String sSkinCare = "";
        String[][] sCare = new String[3][3];

        sCare[2][2] = "피지모공관리";
        sCare[1][2] = "유지관리";
        sCare[0][2] = "유분보충관리";
        sCare[2][1] = "유수분관리";
        sCare[1][1] = "유지관리";
        sCare[0][1] = "수분관리";
        sCare[2][0] = "유수분관리";
        sCare[1][0] = "보습관리";
        sCare[0][0] = "보습관리";

        if (nMoistureLevel < 0)
            sSkinCare = "";
        else if (nSebumLevel < 3 && nMoistureLevel < 3 && nMoistureLevel >= 0)
            sSkinCare = sCare[nSebumLevel][nMoistureLevel];

        return sSkinCare;
    }

    /**
     * Pushes an averaged score into the band its summed level requires, using the fixed values 30,
     * 40, 70 and 80, then floors anything below 99 to a multiple of ten. Ascending examples: level
     * 0 with 45 becomes 30, level 2 with 55 becomes 80, and level 1 with 47 is already in its band
     * and floors to 40. Levels outside 0..2 change nothing before the floor.
     */
    private int AssertSLevelValueD10(int nSLevel, int nSValue) {
        int nResValue = nSValue;
        if (mbAsend) {
            if (nSLevel == 0 && nSValue > 33)
                nResValue = 30;
            else if (nSLevel == 1 && nSValue <= 33)
                nResValue = 40;
            else if (nSLevel == 1 && nSValue > 66)
                nResValue = 70;
            else if (nSLevel == 2 && nSValue <= 66)
                nResValue = 80;
        } else {
            // Descending order swaps which level stands for the low band: level 2 is capped at 30
            // and level 0 is raised to 80.
            if (nSLevel == 2 && nSValue > 33)
                nResValue = 30;
            else if (nSLevel == 1 && nSValue <= 33)
                nResValue = 40;
            else if (nSLevel == 1 && nSValue > 66)
                nResValue = 70;
            else if (nSLevel == 0 && nSValue <= 66)
                nResValue = 80;
        }

        // 99 is left as it is, so the top score survives the floor.
        if (nResValue < 99)
            nResValue -= nResValue % 10;
        return nResValue;
    }

    /**
     * Like AssertSLevelValueD10, but it snaps to the band edges set by mnOffset and does not
     * round. With an offset of 1, level 0 with 40 becomes 32, level 1 with 30 becomes 34, level 1
     * with 70 becomes 65, and level 2 with 60 becomes 67. Levels above 2 match no branch and
     * return the average unchanged.
     */
    private int AssertSLevelValue(int nSLevel, int nSValue) {
        int nResValue = nSValue;

        if (mbAsend) {
            if (nSLevel == 0 && nSValue > 33)
                nResValue = 33 - mnOffset;
            else if (nSLevel == 1 && nSValue <= 33)
                nResValue = 33 + mnOffset;
            else if (nSLevel == 1 && nSValue > 66)
                nResValue = 66 - mnOffset;
            else if (nSLevel == 2 && nSValue <= 66)
                nResValue = 66 + mnOffset;
        } else {
            if (nSLevel == 2 && nSValue > 33)
                nResValue = 33 - mnOffset;
            else if (nSLevel == 1 && nSValue <= 33)
                nResValue = 33 + mnOffset;
            else if (nSLevel == 1 && nSValue > 66)
                nResValue = 66 - mnOffset;
            else if (nSLevel == 0 && nSValue <= 66)
                nResValue = 66 + mnOffset;
        }
        return nResValue;
    }

    /**
     * Encodes two 0..2 levels as one code, Lv1 * 3 + Lv2, so (2, 1) gives 7. Other inputs index
     * outside the 3×3 array and throw ArrayIndexOutOfBoundsException.
     */
    public int GetStandardSumLevelMode(int Lv1, int Lv2) {
        int[][] mode = new int[3][3];
        mode[0][0] = 0;
        mode[0][1] = 1;
        mode[0][2] = 2;
        mode[1][0] = 3;
        mode[1][1] = 4;
        mode[1][2] = 5;
        mode[2][0] = 6;
        mode[2][1] = 7;
        mode[2][2] = 8;
        return mode[Lv1][Lv2];
    }

    /**
     * Merges two 0..2 levels into one, symmetric in its inputs. Equal levels keep their value, 0
     * with 2 gives 1, 1 with 2 gives 2, and 0 with 1 gives 0. Inputs outside 0..2 throw
     * ArrayIndexOutOfBoundsException.
     */
    private int GetStandardSumLevel(int Lv1, int Lv2) {
        int[][] mode = new int[3][3];
        mode[0][0] = 0;
        mode[0][1] = 0;
        mode[0][2] = 1;
        mode[1][0] = 0;
        mode[1][1] = 1;
        mode[1][2] = 2;
        mode[2][0] = 1;
        mode[2][1] = 2;
        mode[2][2] = 2;
        return mode[Lv1][Lv2];
    }

    /**
     * Mean of the two levels rounded half up, which works for any level range: 3 and 4 give 4, 2
     * and 5 give 4, and 1 and 2 give 2.
     */
    private int GetStandardSumLevelK(int Lv1, int Lv2) {
        return (Lv1 + Lv2 + 1) / 2;
    }

    /**
     * Scores both instances with their own modes but picks the merge rule from this instance's
     * mnOEMMode, so the receiver need not be sl1 or sl2.
     */
    public int GetSumLevel(SkinLevel sl1, SkinLevel sl2) {
        int lv1 = sl1.GetStandardLevel();
        int lv2 = sl2.GetStandardLevel();
        int nValue;

        // The default table accepts only 0..2. Levels from D5, D6 or D10 modes must take the K rule.
        switch (mnOEMMode) {
            case NIVEA:
            case SMARTA:
            case KERASKIN:
            case KIEL:
            case KIEHLS10:
                nValue = GetStandardSumLevelK(lv1, lv2);
                break;
            default:
                nValue = GetStandardSumLevel(lv1, lv2);
        }
        return nValue;
    }

    /**
     * Returns a combined standard score for two instances. The sebum and T-zone pair, in that
     * order, is merged into three fixed bands. Any other pair is averaged and then pulled into the
     * band its summed level requires.
     */
    public int GetSumStandardValue(SkinLevel sl1, SkinLevel sl2) {
        int sumlv;
        int val1;
        int val2;
        int nValue;
        int avg;

        if (sl1.mnPMode == PMODE.pSebum && sl2.mnPMode == PMODE.pSebumT) {
            // Sebum and T-zone sebum are averaged and rescaled depending on which half each lies in
            int sebum = sl1.GetStandardValue();
            int sebumT = sl2.GetStandardValue();
            // For scores in 0..99 the three branches give disjoint ranges. When both are below 50
            // the result is 0..39, e.g. 40 and 30 give 35 * 39 / 49 = 27. When both are 50 or more
            // it is 60..99, e.g. 60 and 80 give 20 * 39 / 49 + 60 = 75. When one is on each side
            // it is 40..59, e.g. 30 and 70 give 25 * 19 / 49 + 40 = 49.
            avg = (sebum + sebumT) / 2;
            if (sebum < 50 && sebumT < 50)
                avg = avg * 39 / 49;
            else if (sebum >= 50 && sebumT >= 50)
                avg = (avg - 50) * 39 / 49 + 60;
            else
                avg = (avg - 25) * 19 / 49 + 40;
        } else {
            // The summed level follows the receiver's OEM mode, while the adjustment below follows
            // sl1's.
            sumlv = GetSumLevel(sl1, sl2);
            val1 = sl1.GetStandardValue();
            val2 = sl2.GetStandardValue();
            avg = (val1 + val2) / 2;
            // Only one OEM mode takes the rounded D10 adjustment, matching its rounded scoring
            // route. All other modes, including the default, snap to the offset band edges.
            switch (sl1.mnOEMMode) {
                case SKINVIEW:
                case NIVEA:
                case SMARTA:
                case KERASKIN:
                case KIEL:
                case KIEHLS10:
                    nValue = AssertSLevelValue(sumlv, avg);
                    break;
                case INNISFREE:
                    nValue = AssertSLevelValueD10(sumlv, avg);
                    break;
                default:
                    nValue = AssertSLevelValue(sumlv, avg);
            }

            avg = nValue;
        }

        return avg;
    }

    /**
     * Loads raw moisture averages per decade for four groups of OEM modes; other modes leave
     * ageavg as it was. Example: 33.00 on the breakpoints 32, 33, 35 sits at the start of the
     * sixth segment and scores 50, which plain anchors display as 50.
     */
    private void SetMoistureAgeAvg() {
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
            case KERASKIN:
                ageavg[2] = ageavg[1] = ageavg[0] = 53.2;
                ageavg[3] = 55.1;
                ageavg[4] = 55.1;
                ageavg[5] = 57.2;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 58.6;
                break;
            case NIVEA:
                ageavg[2] = ageavg[1] = ageavg[0] = 33.00;
                ageavg[3] = 33.00;
                ageavg[4] = 33.00;
                ageavg[5] = 34.00;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 35.00;
                break;
            case SMARTA:
                ageavg[1] = ageavg[0] = 34.00;
                ageavg[2] = 34.00;
                ageavg[3] = 34.00;
                ageavg[4] = 33.00;
                ageavg[5] = 33.00;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 33.00;
                break;
            case KIEL:
                ageavg[1] = ageavg[0] = 34.00;
                ageavg[2] = 34.00;
                ageavg[3] = 34.00;
                ageavg[4] = 33.00;
                ageavg[5] = 33.00;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 33.00;
                break;
        }
    }

    /**
     * Ready display values that GetAgeStandardValue returns directly, without scoring; decades
     * 0..2 show 55 and every later decade shows 50.
     */
    private void SetMoistureAgeAvgNew() {
        ageavgNew[2] = ageavgNew[1] = ageavgNew[0] = 55;
        ageavgNew[3] = 50;
        ageavgNew[4] = 50;
        ageavgNew[5] = ageavgNew[6] = ageavgNew[7] = ageavgNew[8] = ageavgNew[9] = ageavgNew[10] = 50;
    }

    /**
     * Display values shared by the sebum and T-zone program modes on the ready-table path.
     */
    private void SetSebumAgeAvgNew() {
        ageavgNew[2] = ageavgNew[1] = ageavgNew[0] = 61;
        ageavgNew[3] = 59;
        ageavgNew[4] = 59;
        ageavgNew[5] = 59;
        ageavgNew[6] = ageavgNew[7] = ageavgNew[8] = ageavgNew[9] = ageavgNew[10] = 58;
    }

    /**
     * Raw sebum averages. In the first group, 9.3 falls between the breakpoints 8.78 and 12.48 and
     * scores 60 + 10 * 0.52 / 3.70 = 61 on the breakpoint route.
     */
    private void SetSebumAgeAvg() {
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
            case KERASKIN:
                ageavg[2] = ageavg[1] = ageavg[0] = 9.3;
                ageavg[3] = 8.3;
                ageavg[4] = 8.3;
                ageavg[5] = 8.4;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 8.0;
                break;
            case NIVEA:
                ageavg[2] = ageavg[1] = ageavg[0] = 35.9;
                ageavg[3] = 32.4;
                ageavg[4] = 32.1;
                ageavg[5] = 32.0;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 30.2;
                break;
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                ageavg[2] = ageavg[1] = ageavg[0] = 35.9;
                ageavg[3] = 32.4;
                ageavg[4] = 32.1;
                ageavg[5] = 32.0;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 30.2;
                break;
        }
    }

    /**
     * Repeats the rows of SetSebumAgeAvg, so the T-zone age value differs from plain sebum only
     * through the breakpoints it is scored against.
     */
    private void SetSebumTAgeAvg() {
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
            case KERASKIN:
                ageavg[2] = ageavg[1] = ageavg[0] = 9.3;
                ageavg[3] = 8.3;
                ageavg[4] = 8.3;
                ageavg[5] = 8.4;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 8.0;
                break;
            case NIVEA:
                ageavg[2] = ageavg[1] = ageavg[0] = 35.9;
                ageavg[3] = 32.4;
                ageavg[4] = 32.1;
                ageavg[5] = 32.0;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 30.2;
                break;
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                ageavg[2] = ageavg[1] = ageavg[0] = 35.9;
                ageavg[3] = 32.4;
                ageavg[4] = 32.1;
                ageavg[5] = 32.0;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 30.2;
                break;
        }
    }

    /**
     * Ready wrinkle display values that rise with age from 5 to 42; pWPowder uses them too.
     */
    private void SetWrinkleAgeAvgNew() {
        ageavgNew[1] = ageavgNew[0] = 5;
        ageavgNew[2] = 8;
        ageavgNew[3] = 15;
        ageavgNew[4] = 32;
        ageavgNew[5] = 38;
        ageavgNew[6] = ageavgNew[7] = ageavgNew[8] = ageavgNew[9] = ageavgNew[10] = 42;
    }

    /**
     * Raw wrinkle averages, also loaded for pWPowder and pRL2. Example: 13.3 lies between 12.87
     * and 13.38 and scores 30 + 10 * 0.43 / 0.51 = 38. Series other than the three tested leave
     * ageavg unchanged.
     */
    private void SetWrinkleAgeAvg() {
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                ageavg[2] = ageavg[1] = ageavg[0] = 13.3;
                ageavg[3] = 13.9;
                ageavg[4] = 14.1;
                ageavg[5] = 14.3;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 15.00;
                break;
            case NIVEA:
                ageavg[2] = ageavg[1] = ageavg[0] = 12.86;
                ageavg[3] = 14.80;
                ageavg[4] = 15.34;
                ageavg[5] = 15.76;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 16.94;
                break;
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                if (mnSeriesName == SERIESNAME.APM) {
                    ageavg[2] = ageavg[1] = ageavg[0] = 5.86;
                    ageavg[3] = 9.10;
                    ageavg[4] = 9.30;
                    ageavg[5] = 9.6;
                    ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 10.60;
                } else if (mnSeriesName == SERIESNAME.ASN2) {
                    ageavg[2] = ageavg[1] = ageavg[0] = 42.02;
                    ageavg[3] = 59.49;
                    ageavg[4] = 63.96;
                    ageavg[5] = 67.52;
                    ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 78.08;
                } else if (mnSeriesName == SERIESNAME.ASN) {
                    ageavg[2] = ageavg[1] = ageavg[0] = 21.69;
                    ageavg[3] = 23.45;
                    ageavg[4] = 23.97;
                    ageavg[5] = 24.46;
                    ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 26.21;
                }
                break;
            case KERASKIN:
                ageavg[2] = ageavg[1] = ageavg[0] = 46.86;
                ageavg[3] = 63.64;
                ageavg[4] = 68.41;
                ageavg[5] = 72.79;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 86.31;
                break;
        }
    }

    /**
     * Raw texture averages for two groups of OEM modes; pTexture always loads these and has no
     * ready-table path.
     */
    private void SetTextureAgeAvg() {
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
            case NIVEA:
                ageavg[2] = ageavg[1] = ageavg[0] = 156.22;
                ageavg[3] = 187.22;
                ageavg[4] = 207.25;
                ageavg[5] = 219.90;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 224.29;
                break;
            case SMARTA:
                ageavg[2] = ageavg[1] = ageavg[0] = 9.36;
                ageavg[3] = 11.01;
                ageavg[4] = 11.7;
                ageavg[5] = 11.93;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 12.06;
                break;
        }
    }

    /**
     * Ready pore display values, flat at 32 from decade 5 on.
     */
    private void SetPoreAgeAvgNew() {
        ageavgNew[1] = ageavgNew[0] = 10;
        ageavgNew[2] = 20;
        ageavgNew[3] = 25;
        ageavgNew[4] = 30;
        ageavgNew[5] = 32;
        ageavgNew[6] = ageavgNew[7] = ageavgNew[8] = ageavgNew[9] = ageavgNew[10] = 32;
    }

    /**
     * Raw pore averages. In the shared case only APM has its own row, and every other series uses
     * the same row as the second group.
     */
    private void SetPoreAgeAvg() {
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                ageavg[2] = ageavg[1] = ageavg[0] = 84.5;
                ageavg[3] = 88.5;
                ageavg[4] = 87.2;
                ageavg[5] = 94.0;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 99.9;
                break;
            case NIVEA:
            case KERASKIN:
                ageavg[2] = ageavg[1] = ageavg[0] = 8.41;
                ageavg[3] = 8.69;
                ageavg[4] = 8.76;
                ageavg[5] = 9.12;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 9.78;
                break;
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                if (mnSeriesName == SERIESNAME.APM) {
                    ageavg[2] = ageavg[1] = ageavg[0] = 31.41;
                    ageavg[3] = 35.69;
                    ageavg[4] = 40.76;
                    ageavg[5] = 46.12;
                    ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 55.78;
                } else {
                    ageavg[2] = ageavg[1] = ageavg[0] = 8.41;
                    ageavg[3] = 8.69;
                    ageavg[4] = 8.76;
                    ageavg[5] = 9.12;
                    ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 9.78;
                }
                break;
        }
    }

    /**
     * Raw spot averages for pSpot and pSpot2; these program modes never use the ready table.
     */
    private void SetSpotAgeAvg() {
        switch (mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                ageavg[2] = ageavg[1] = ageavg[0] = 85.20;
                ageavg[3] = 107.00;
                ageavg[4] = 121.20;
                ageavg[5] = 130.90;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 135.20;
                break;
            case NIVEA:
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                ageavg[2] = ageavg[1] = ageavg[0] = 15.57;
                ageavg[3] = 31.95;
                ageavg[4] = 55.46;
                ageavg[5] = 75.41;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 83.61;
                break;
            case KERASKIN:
                ageavg[2] = ageavg[1] = ageavg[0] = 21.11;
                ageavg[3] = 27.32;
                ageavg[4] = 32.41;
                ageavg[5] = 35.62;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 37.06;
                break;
        }
    }

    /**
     * Ready acne display values, flat at 45 from decade 5 on.
     */
    private void SetAcneAgeAvgNew() {
        ageavgNew[1] = ageavgNew[0] = 5;
        ageavgNew[2] = 25;
        ageavgNew[3] = 33;
        ageavgNew[4] = 40;
        ageavgNew[5] = 45;
        ageavgNew[6] = ageavgNew[7] = ageavgNew[8] = ageavgNew[9] = ageavgNew[10] = 45;
    }

    /**
     * Raw acne averages, loaded for a single group of OEM modes only.
     */
    private void SetAcneAgeAvg() {
        switch (mnOEMMode) {
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                ageavg[2] = ageavg[1] = ageavg[0] = 1.35;
                ageavg[3] = 2.39;
                ageavg[4] = 3.31;
                ageavg[5] = 4.31;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 6.25;
                break;
        }
    }

    /**
     * Ready melanin display values rising from 10 to 48.
     */
    private void SetMelaninAgeAvgNew() {
        ageavgNew[1] = ageavgNew[0] = 10;
        ageavgNew[2] = 18;
        ageavgNew[3] = 25;
        ageavgNew[4] = 40;
        ageavgNew[5] = 45;
        ageavgNew[6] = ageavgNew[7] = ageavgNew[8] = ageavgNew[9] = ageavgNew[10] = 48;
    }

    /**
     * Raw melanin averages. The shared case splits by series, giving APM, ASN and all other
     * series, null included, a row each.
     */
    private void SetMelaninAgeAvg() {
        switch (mnOEMMode) {
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                if (mnSeriesName == SERIESNAME.APM) {
                    ageavg[2] = ageavg[1] = ageavg[0] = 75.35;
                    ageavg[3] = 82.39;
                    ageavg[4] = 96.61;
                    ageavg[5] = 106.81;
                    ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 115.61;
                } else if (mnSeriesName == SERIESNAME.ASN) {
                    ageavg[2] = ageavg[1] = ageavg[0] = 22.35;
                    ageavg[3] = 42.39;
                    ageavg[4] = 52.61;
                    ageavg[5] = 59.81;
                    ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 61.61;
                } else {
                    ageavg[2] = ageavg[1] = ageavg[0] = 19.35;
                    ageavg[3] = 28.39;
                    ageavg[4] = 34.61;
                    ageavg[5] = 38.81;
                    ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 40.61;
                }
                break;
        }
    }

    /**
     * Ready hemoglobin display values, flat at 20 from decade 5 on.
     */
    private void SetHemoglobinAgeAvgNew() {
        ageavgNew[1] = ageavgNew[0] = 5;
        ageavgNew[2] = 10;
        ageavgNew[3] = 15;
        ageavgNew[4] = 17;
        ageavgNew[5] = 20;
        ageavgNew[6] = ageavgNew[7] = ageavgNew[8] = ageavgNew[9] = ageavgNew[10] = 20;
    }

    /**
     * Raw hemoglobin averages for two groups. The second group's values are far larger, in line
     * with its breakpoints, which run from 190 to 900 below the top one.
     */
    private void SetHemoglobinAgeAvg() {
        switch (mnOEMMode) {
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                ageavg[2] = ageavg[1] = ageavg[0] = 51.81;
                ageavg[3] = 83.33;
                ageavg[4] = 123.14;
                ageavg[5] = 160.90;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 211.17;
                break;
            case KERASKIN:
                ageavg[2] = ageavg[1] = ageavg[0] = 408.81;
                ageavg[3] = 668.33;
                ageavg[4] = 850.14;
                ageavg[5] = 966.90;
                ageavg[6] = ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 1018.17;
                break;
        }
    }

    /**
     * This and the four age setters below load values for one OEM mode only, and decades 7..10
     * share a single value. Unlike the skin tables, their values fall over the later decades.
     */
    private void SetKeratinAgeAvg() {
        switch (mnOEMMode) {
            case AMOS:
                ageavg[2] = ageavg[1] = ageavg[0] = 21.54;
                ageavg[3] = 21.36;
                ageavg[4] = 21.81;
                ageavg[5] = 19.58;
                ageavg[6] = 17.36;
                ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 15.18;
                break;
        }
    }

    /**
     * Example: 260 lies between the breakpoints 250 and 280 and scores 70 + 10 * 10 / 30 = 73.
     */
    private void SetHairdensityAgeAvg() {
        switch (mnOEMMode) {
            case AMOS:
                ageavg[2] = ageavg[1] = ageavg[0] = 260.00;
                ageavg[3] = 250.00;
                ageavg[4] = 235.00;
                ageavg[5] = 220.00;
                ageavg[6] = 200.00;
                ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 130.00;
                break;
        }
    }

    /**
     * Redness averages peak in decade 4 and fall after it.
     */
    private void SetRednessAgeAvg() {
        switch (mnOEMMode) {
            case AMOS:
                ageavg[2] = ageavg[1] = ageavg[0] = 66.3;
                ageavg[3] = 78.03;
                ageavg[4] = 85.16;
                ageavg[5] = 75.48;
                ageavg[6] = 61.21;
                ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 57.30;
                break;
        }
    }

    private void SetHairThicknessAgeAvg() {
        switch (mnOEMMode) {
            case AMOS:
                ageavg[2] = ageavg[1] = ageavg[0] = 99.7;
                ageavg[3] = 94.6;
                ageavg[4] = 95.5;
                ageavg[5] = 87.6;
                ageavg[6] = 81.8;
                ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 76.3;
                break;
        }
    }

    /**
     * Hair sebum drops sharply at decade 6, and 8.46 holds for every later decade.
     */
    private void SetHairSebumAgeAvg() {
        switch (mnOEMMode) {
            case AMOS:
                ageavg[2] = ageavg[1] = ageavg[0] = 26.15;
                ageavg[3] = 29.81;
                ageavg[4] = 26.73;
                ageavg[5] = 23.14;
                ageavg[6] = 8.46;
                ageavg[7] = ageavg[8] = ageavg[9] = ageavg[10] = 8.46;
                break;
        }
    }
}
