package com.lib.image;

import android.graphics.Rect;

/**
 * Melanin scoring on a colour image and wrinkle scoring along lines of a grey image.
 * m_SLevelMelanin must be set before melanin scoring, and mimgpro must be set before wrinkle
 * scoring without hair removal.
 */
public class SkinAnalysis {
	//============================== Private Global Variables ==============================================
	private int	m_nMelaninL		= 75; // 정상 피부와 명도의 경계(Lmax). 이 L 값보다 어두운 픽셀에 멜라닌 가중치 부여.
	private int m_nMelaninB1	= 90; // 정상 피부와 b 값의 경계(bmin(1)).
	private int m_nMelaninA		= 10; // bmin(1) 보다 작은 픽셀 중 a 값이 이 값 이하인 픽셀에 멜라닌 가중치 부여.
	private int m_nMelaninB2	= 40; // 이 값보다 b 가 작은 픽셀은 a 값에 상관없이 멜라닌 후보.
	/**
	 * Any value above 0 makes StartNewMelanin6 read prefImg.
	 */
	private int m_nMelaninR1	= 1; // 0 보다 크면 레퍼런스 이미지의 명도로 보정, 0 이면 보정 없음.
	private int m_nMelaninRL	= 2; // 레퍼런스 평균 명도에 더하는 보정값.
	private int m_nMelaninW		= 10; // 멜라닌 최종 결과값에 곱하는 가중치(10 = 1.0배).
	//
	public String m_strWtX = ""; 		// 가로 주름 강도 합
	public String m_strWtY; 			// 세로 주름 강도 합
	public String m_strWstdY = ""; 		// 세로 주름 표준편차
	public String m_strWstdX = ""; 		// 가로 주름 표준편차
	public String m_strWcY;				// 세로 주름 개수
	public String m_strWwY;				// 세로 주름 총 두께
	public String m_strWwXYSum;			// 세로 + 가로 주름 두께 합

	public WrinkleResult mWrinkleRY = null;
	public WrinkleResult mWrinkleRX = null;
	
	public SkinLevel m_SLevelMelanin; // 멜라닌 정도(기미잡티)
	
	//============================== Private Global Object ==================================
	ImageProcessing mimgpro;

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

}
