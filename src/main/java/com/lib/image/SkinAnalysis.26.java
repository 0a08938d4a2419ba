package com.lib.image;

public class SkinAnalysis {
	
	public String m_sHairdensity;

	public SkinLevel.OEMMODE mnOEMMode;	
	
	private int  m_nTWhite = 100;
	private int m_nTRed = 100;
	private int m_nSize = 20;	
	private int m_nHairLThr = 50;
	private int m_nHairGThr = 70;	
	
	public SkinLevel m_SLevelTexture;
	public SkinLevel m_SLevelAcne;
	public SkinLevel m_SLevelHairDensity;
	public SkinLevel m_SLevelHairdensity;
	ImageProcessing mimgpro;
	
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
	

}
