package com.lib.image;
import java.util.Arrays;

/**
 * Finds pores in a color image, outlines them on a half-size copy and stores their mean size in
 * m_SLevelPore.
 */
public class SkinAnalysis {
    /* Pore */
    private int m_nPrHTh = 30;
    private int m_nPrLTh = 70;
    /**
     * Labels of at most this many working-grid pixels are dropped before scoring.
     */
    private int m_nPrSize = 5;
    /**
     * Each kept pixel scores m_nPrWeight / 10, so 10 gives a factor of 1.
     */
    private int m_nPrWeight = 10;

    /**
     * Must be non-null when StartPore_PoreSize runs, since the result is written into it.
     */
    public SkinLevel m_SLevelPore;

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

}
