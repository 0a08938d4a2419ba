package com.lib.image;
import java.util.Arrays;

/**
 * Each analysis reports through the SkinLevel and string fields rather than its return value. The
 * matching SkinLevel, and mimgpro where it is called, must be set before use.
 */
public class SkinAnalysis {

    public SkinLevel.OEMMODE mnOEMMode;

    //측정식 결과 Text값	
    public String  m_sHemoglobin;       // Hemoglobin
    public String  m_sKeratin;		    // 각질	

    /**
     * These three are used only by StartSkinUV_C, as the gray and red thresholds after
     * makeUVImage2 and the minimum blob size.
     */
    private int m_nTWhite=100;              //UV 이미지의 white threshold 	
    private int m_nTRed=100;	            //UV 이미지의 red threshold	
    private int m_nSize=20;		        //UV 이미지의 size threshold for spot 	

    //Remove	
    private int m_nCuticleRemoveSize=2;	//cuticle 제거 범위 	
    /**
     * Any value other than 1 skips removeNoCuticle.
     */
    private int m_nCuticleRemoveDo=1;  	//1이면 removeNoCuticle 수행	
    private int m_nCuticleWeight=10;    //cuticle weight	
    //skinlevel로 변환된 결과
    public SkinLevel m_SLevelAcne;
    public SkinLevel m_SLevelScalpRedness;
    public SkinLevel m_SLevelHairCuticle;
    public SkinLevel	m_SLevelKeratin;
    public SkinLevel m_SLevelRedness;
    
    ImageProcessing mimgpro;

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

}
