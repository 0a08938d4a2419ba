package com.lib.image;

/**
 * Wrinkle analysis on a half-size copy of a colour image. Both passes return the recoloured
 * half-size image and store a wrinkle index in m_SLevelWrinkle.
 */
public class SkinAnalysis {

	/**
	 * APM and ASN2 turn on the removeNoise passes and swap in the field thresholds. Any other
	 * value, null included, keeps the built-in defaults.
	 */
	public SkinLevel.SERIESNAME mnSeriesName;
	
	/**
	 * m_nWrHTh and m_nWrLTh set the brightness clamp in both passes. The m_nWr2* values drive
	 * StartWrinkle_Thickness_Half2.
	 */
	private int				m_nWrHTh = 40;
    private int				m_nWrLTh = 20;
    private int				m_nWrWidth1 = 20;
    private int				m_nWrWidth2 = 10;
    private int				m_nWrRatio2 = 2;
    /**
     * At its initial 0, every term added to nWCount in StartWrinkle_Thickness_Half is 0, so that
     * pass reports an index of 0.
     */
    private int				m_nWrWeight = 0;
    private int				m_nWrTh = 35;
    private int				m_nWr2Th0 = 50;
    private int				m_nWr2Th1 = 20;
    private int				m_nWr2Th2 = 100;
    private int				m_nWr2Th3 = 30;
    private int				m_nWr2Weight1 = 10;
    private int				m_nWr2Weight2 = 20;
    private int				m_nWr2Weight3 = 12;
    private int				m_nWr2Weight4 = 130;
    private int				m_nWr2Color0 = 10;
    private int				m_nWr2Color1 = 10;
    private int				m_nWr2Color2 = 10;
	
	/**
	 * Must be assigned before either pass runs, because both end by calling SetCurrentValue on it.
	 */
	public SkinLevel			m_SLevelWrinkle;
	
	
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
}
