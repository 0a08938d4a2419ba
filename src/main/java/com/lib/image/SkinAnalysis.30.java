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
        APM_KIEHLS,
        ;

    }

    ImageProcessing mimgpro;

    public String m_strWtX = "", m_strWtY;
    public String m_strWstdY = "", m_strWstdX = "";
    public String m_strWwY, m_strWcY;
    private float m_fTS = 1.0f, m_fTR = 1.0f, m_fTG = 1.0f, m_fTB = 1.0f;

    class CLabelInfo {
        int size;
        int[] pointX;
        int[] pointY;

        CLabelInfo() {
            size = 0;
            pointX = null;
            pointY = null;
        }
    }

    public WrinkleResult mWrinkleRY = null, mWrinkleRX = null;

    public SkinLevel m_SLevelSebum;
    public SkinLevel m_SLevelPore;
    public SkinLevel m_SLevelSpot;
    public SkinLevel m_SLevelSpot2;
    public SkinLevel m_SLevelRL2;
    public SkinLevel m_SLevelMoisture;
    public SkinLevel m_SLevelWPowder;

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

    /// Evenness 자동 측정

    Image mpMelaninImage;
    Image mpHemoglobinImage;
    public String m_strWwXYSum;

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
