package com.lib.image;

/**
 * Scalp analysis on packed colour pixels, with red in bits 16–23, green in 8–15 and blue in 0–7.
 * It marks reddened scalp and keratin, paints the marks into a colour image and stores a weighted
 * percentage in m_SLevelScalpRedness or m_SLevelScalpKeratin. mimgpro and both SkinLevel fields
 * are dereferenced without checks, so they must be set first. Pixels are indexed i + j × width
 * throughout.
 */
public class SkinAnalysis {

    /**
     * These are the L threshold and the two a* thresholds read by StartHairHemoglobin3.
     */
    private int m_nTL = 75;
    private int m_nTA = 5;
    private int m_nTA2 = 25;

    /**
     * Weights are divided by 10, so 10 means a factor of 1.0.
     */
    private int m_nHWeight = 10;
    private int m_nKeratinWeight = 10;
    private int m_nScalpRedWeight = 10;

    /**
     * These are the L and a* thresholds read by StartHairHemoglobin4.
     */
    private int m_nScalpRedL = 70;
    private int m_nScalpRedA1 = 15;
    private int m_nScalpRedA2 = 25;
    public SkinLevel.OEMMODE mnOEMMode;

    /**
     * Read only by StartKeratin3.
     */
    private int m_nKeratinTh3 = 30;
    private int m_nKeratinG = 230;

    public SkinLevel m_SLevelScalpRedness;
    public SkinLevel m_SLevelScalpKeratin;

    ImageProcessing mimgpro;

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


}
