package com.lib.image;
import java.text.DecimalFormat;

/**
 * Each analysis stores results in public fields and SkinLevel objects. mimgpro and the SkinLevel
 * fields used must be set before calling.
 */
public class SkinAnalysis {
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE;
	public double m_dSpot;
	public double m_dSpotIntensity;
	public String m_sKeratin;
	public String m_sSebum;
	public String m_sSebumT;
	public String m_sSpot;
	public String m_sSpotIntensity;
	public SkinLevel.OEMMODE mnOEMMode;
	private int m_nRDiff = 110;
	int[] m_Intensity = null;
	public SkinLevel m_SLevelMelanin;
	public SkinLevel m_SLevelSebum;
	public SkinLevel m_SLevelSebumT;
	public SkinLevel m_SLevelScalpKeratin;
	public SkinLevel m_SLevelKeratin;
	ImageProcessing mimgpro;

	//Keratin
	public Image StartKeratin(Image pcolorimg)
	{
		
		int nWidth,nHeight;
		int nArea,offset;
		nWidth = pcolorimg.mWidth;
		nHeight = pcolorimg.mHeight;
		nArea = nWidth*nHeight	;
		int[] nResult = new int[nWidth * nHeight];
		byte[] nResult2 = new byte[nWidth * nHeight];
		int i,j,m,n;
		
		//Sobel 
		Image grayImage = new Image();
		grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.RGBToGray(pcolorimg, grayImage);
		Image KeratinImage = new Image();
		KeratinImage.CopyFrom(pcolorimg);
		
		int iSumKeratin = 0;
		int sumx,sumy;
		int[][] maskX = new int[3][3];
		int[][] maskY = new int[3][3];
		
		maskX[0][0]=-3; maskX[1][0]=0; maskX[2][0]=3;
		maskX[0][1]=-10;maskX[1][1]=0; maskX[2][1]=10;
		maskX[0][2]=-3; maskX[1][2]=0; maskX[2][2]=3;
		
		maskY[0][0]=-3; maskY[1][0]=-10; maskY[2][0]=-3;
		maskY[0][1]=0;  maskY[1][1]=0;   maskY[2][1]=0;
		maskY[0][2]=3;  maskY[1][2]=10;  maskY[2][2]=3;
		
		short[] pPixels;
		pPixels = grayImage.mpGray;
		for(j = 0;j < nHeight;j++) //Sobel
	      for(i = 0;i < nWidth;i++)
	      {
	      	sumx = 0; sumy = 0;
	      	for(m = -1;m <= 1;m++)
	      	  for(n = -1;n <= 1;n++)
	      	  {
	      	  	if((i+m >= 0)&&(j+n >= 0)&&(i+m < nWidth)&&(j+n < nHeight))
	      	  	{
	      	  		offset = i+m+(j+n)*nWidth;
	      	  		sumx += pPixels[offset]*maskX[m+1][n+1];
	      	  		sumy += pPixels[offset]*maskY[m+1][n+1];
	      	  	}
	      	  }
	      	// Neighbours outside the image add nothing, so border pixels get partial sums. A
	      	// vertical step from 0 to 100 gives sumx = 100*(3+10+3) = 1600.
	      	nResult[j*nWidth+i] = (int)Math.sqrt(sumx*sumx+sumy*sumy);
	      	// Magnitudes at or below 180 count as no edge. Later steps only test for nonzero.
	      	if(nResult[j*nWidth+i] <= 180) nResult[j*nWidth+i] = 0; 
	      }
		
		int[] pTempRGB = pcolorimg.mpRGB;
			int rtemp,gtemp,btemp,maxminaverge;
		// mark pixels whose brightest channel reaches 130
		for(i = 0;i < pcolorimg.mArea;i++)
			{
				rtemp = (pTempRGB[i] >> 16) & 0xff;
    	    	gtemp = (pTempRGB[i] >> 8) & 0xff;
    	    	btemp = pTempRGB[i]    & 0xff;			
    	    	maxminaverge = Math.max(rtemp, gtemp);
    	    	maxminaverge = Math.max(maxminaverge, btemp);
    	    	if(maxminaverge < 130)
    	    		nResult2[i] = 0;
    	    	else
    	    		nResult2[i] = 1;
			}
		
		// clear a 5-pixel neighbourhood around dark pixels
    	for(j = 0;j < nHeight;j++)
  	      for(i = 0;i < nWidth;i++)   	    
  	      	if(pPixels[j*nWidth+i] < 100 )
  	      		for(m = -5;m <= 5;m++)
  	    	      for(n = -5;n <= 5;n++)
  	    	      {
  	    	      	if((i+m >= 0)&&(j+n >= 0)&&(i+m < nWidth)&&(j+n < nHeight))
  	    	      	{
  	    	      		offset = (i+m)+(j+n)*nWidth;
  	    	      		// A pixel with gray below 100 clears an 11x11 window, including bright
  	    	      		// pixels inside it.
  	    	      		nResult2[offset] = 0;
  	    	      	}
  	    	     }
    		
    	int[] histo = new int[256];
    	int thres = 0 ;
    	for(j = 0;j < nHeight;j++)
    		for(i = 0;i < nWidth;i++)
    		{
    			offset = i+j*nWidth;
    			if(nResult2[offset] != 0)
    			{
    				// Gray values must lie in 0..255 to index histo.
    				histo[pPixels[offset]]++;
    			}
    		}
    		
   	 // thres is the highest gray level held by more than 500 surviving pixels. If no level
   	 // qualifies it stays 0, so every surviving pixel counts as bright.
   	 for(j = 255;j >= 0;j--)
   	   if(histo[j] > 500)
   	   {
   	   	thres = j;
   	    break; 
   	   }
   	   
   	 //label Intensity
	m_Intensity = new int[nArea];
   	for(j = 0;j < nHeight;j++)
  	  for(i = 0;i < nWidth;i++)
  	  {
  	  	offset = i+j*nWidth;
  	  	
  	  	// Classes are 3 for bright with an edge, 2 for bright without, 1 for dim with an edge and
  	  	// 0 otherwise. In m_Intensity, 0 means an unlabelled candidate and -1 means background.
  	  	if(nResult2[offset] !=0)
  	  	{
    	  	if(pPixels[offset]>=thres)
    	  	{       
    	  		if(nResult[offset] != 0)
    	  			nResult2[offset] = 3;
    	  		else
    	  			nResult2[offset] = 2;
    	  	}
    	  	else
    	  	{
    	  		if(nResult[offset] != 0)
    	  			nResult2[offset] = 1;
    	  		else
    	  			nResult2[offset] = 0;
    	  	}
  	  	}
  	  	else
  	  		nResult2[offset] = 0;
  	  		
  	  	if(nResult2[offset] > 0)
  	  		m_Intensity[offset] = 0;
  	  	else
  	  		m_Intensity[offset] = -1;
  	   }
	    
	  //Picture Intensity label
	  int pt1x,pt1y,pt2x,pt2y;
		int k,ncount;
		boolean isTrue;
		int label = 1;
		int maxCount = 0,rlabel = 1;
		
		// start and end index a ring buffer and wrap to 0 at Qwidth.
		int Qwidth = 50000;
		int start = 0, end = 0;
		int[] queuex = new int[Qwidth];
  	int[] queuey = new int[Qwidth];

	    // This is a 4-connected flood fill numbering regions from 1, with ncount as the region
	    // size. rlabel ends as one more than the number of regions of 5 or more pixels, so index 0
	    // of the compact arrays is never used.
	    for(j = 0;j < nHeight;j++)
	        for(i = 0;i < nWidth;i++)
	        {
	            offset = i+j*nWidth;
	            if(m_Intensity[offset] == 0)
	            {                                                   
	                ncount = 1;
	                m_Intensity[offset] = label;
	                queuex[end] = i; queuey[end] = j;
	                end++; if(end == Qwidth) end = 0;
	       
	                isTrue = true;
	                while(isTrue)
	                {
                    pt2x = queuex[start];
                    pt2y = queuey[start];
                    start++; if(start == Qwidth) start = 0;
                    for(k = 0;k < 4;k++)
                    {
                    		if(k == 0)
                    		{                    		
    	              		pt1x = pt2x+1;  
    	              		pt1y = pt2y;
                    		}
	                    else if(k == 1)
	                    {
	                    		pt1x = pt2x;  
	                        pt1y = pt2y+1;
                    	}
                   	else if(k == 2)
                    {
                  		pt1x = pt2x-1;  
                      pt1y = pt2y;
                   	}
                   	else
                   	{
                  			pt1x = pt2x;  
                      	pt1y = pt2y-1;
                   	}
                    if((pt1x >= 0)&&(pt1y >= 0)&&(pt1x < nWidth)&&(pt1y < nHeight))
                      	if(m_Intensity[pt1x+pt1y*nWidth] == 0)
                      	{
                      			ncount++;
                      			m_Intensity[pt1x+pt1y*nWidth] = label;
                           	 
                            queuex[end] = pt1x; queuey[end] = pt1y;
                            end++; if(end == Qwidth) end = 0;
                      	}
                    }
                    
                    // The queue is empty once start catches up with end.
                    if(start == end) isTrue = false;
                  }
               label++;
               start = 0; end = 0;
               if(ncount > maxCount) maxCount = ncount;
               if(ncount >= 5)
               	 rlabel++;
            }
            
        }
        
        
        int[] arrayTempIntensity = new int[label];
        int[] arrayTempCount = new int[label];
        
        for(j = 0;j < label;j++)
        	arrayTempCount[j] = 0;
        	
        for(j = 0;j < nHeight;j++)
            for(i = 0;i < nWidth;i++)
            {
                offset = i+j*nWidth;
                k = m_Intensity[offset];
                if(k > 0)
                	arrayTempCount[k]++;
                
            }
            
        // Coordinate lists are kept per kept region, each sized by the largest region.
        int[][] arrayX = new int[rlabel][maxCount];
        int[][] arrayY = new int[rlabel][maxCount];
        int[] arrayCount = new int[rlabel];
        int[] arrayIntensity = new int[rlabel];
        
        rlabel = 1;
        
        for(j = 1;j < label;j++)
        {
        		// Small regions also get an entry, but it is never read because the fill pass
        		// below checks the count first.
        		arrayTempIntensity[j] = rlabel;
        		
        		if(arrayTempCount[j] >= 5)
        		{
	        			// This maps a compact index back to its original label.
	        			arrayIntensity[rlabel] = j;
  	    			arrayCount[rlabel] = 0;
  	    			
  	    			rlabel++;
        		}
        }
        
        for(j = 0;j < nHeight;j++)
            for(i = 0;i < nWidth;i++)
            {
            		offset = i+j*nWidth;
                k = m_Intensity[offset];
                
                if(k > 0)
                {
                	if(arrayTempCount[k] >= 5)
                	{
  	              	arrayX[arrayTempIntensity[k]][arrayCount[arrayTempIntensity[k]]] = i; 
  	              	arrayY[arrayTempIntensity[k]][arrayCount[arrayTempIntensity[k]]] = j;
  	              	arrayCount[arrayTempIntensity[k]]++;   
                  }              	  
                 }
                
            }
            
				int wnum,snum,pnum;
		    for(k = 1;k < rlabel;k++)
    			{
    					pnum = 0;wnum = 0;snum = 0;
    					for(i = 0;i < arrayCount[k];i++)
    					{
    						offset = arrayX[k][i]+arrayY[k][i]*nWidth;
    						// Every listed pixel still carries its own label here, because earlier
    						// rejections only reset pixels of their own region, so snum ends equal
    						// to arrayCount[k].
    						if(m_Intensity[offset] == arrayIntensity[k])
    						{
    							snum++;								
                    
              		  if(nResult2[offset] == 3)
              		  {   
              		  	wnum++;
                      pnum++;
                    }
                    else if(nResult2[offset] == 2)
                      pnum++;
                	  else if(nResult2[offset] == 1)
                	    	wnum++;
  							}
  						}
  						
  						// A region survives only with at least 5 pixels, edge pixels (class 1 or
  						// 3) making up at least 10% of it, and at least one edge and one bright
  						// pixel. For example, 3 edge pixels out of 40 gives 0.075 and the region
  						// is dropped. Dropped pixels become 0, which the output pass treats as
  						// background.
  						if(((snum<5)||((double)wnum/snum < 0.1))||((wnum==0)||(pnum==0)))
  						{
       			 	for(i = 0;i < arrayCount[k];i++)
       			 	{
          				offset = arrayX[k][i]+arrayY[k][i]*nWidth;
            			m_Intensity[offset] = 0;
        			}
  					}
     		}
		
		
    	//Output Image
    	for(j = 0;j < nHeight;j++)
			{
		  	for(i = 0;i < nWidth;i++)
		  	{
		  		// The one-pixel frame keeps the colour copied from the input.
		  		if(!((i == 0)||(j == 0)||(i == nWidth-1)||(j == nHeight-1)))
		  		{
		  		offset = i+j*nWidth;
		  		if(m_Intensity[offset] > 0)
		  		{
  	    			KeratinImage.mpRGB[offset] = -1;
  	    			iSumKeratin++;
  	    		}
  	    	else
  	    		KeratinImage.mpRGB[offset] = 0;
  	    	}
  		}
		}
		
		// A count of 0 would make log10 return negative infinity.
		if(iSumKeratin == 0) iSumKeratin = 1;
		
		// For 640x480 with 3072 keratin pixels: 30720/307200 = 0.1, and 10*log10(10)+20 = 30. A
		// single pixel gives about -4.87.
		double dKeratin = (double) (iSumKeratin*10) / (nWidth*nHeight);
		dKeratin = 10*Math.log10(dKeratin*100) + 20 ;
    	
    	// SMARTA only sets the scalp level and leaves m_sKeratin unchanged.
    	if(mnOEMMode == SkinLevel.OEMMODE.SMARTA)
    		m_SLevelScalpKeratin.SetCurrentValue(dKeratin);
    	else {
    		m_sKeratin = GetSimpleDouble(String.valueOf(dKeratin));
    		m_SLevelKeratin.SetCurrentValue(dKeratin);
    	}
    	
    	Image rImg = new Image();
    	rImg.CopyFrom(KeratinImage);
    	return rImg;
    	
	}
	
	//Sebum
	private double Sebumold(Image pcolorimg,Image presultcolorimg)
	{		
		// Thresholds read presultcolorimg's pixels, and pcolorimg only supplies the size. The
		// result image needs at least pcolorimg.mArea pixels. A zero-size image gives NaN.
		presultcolorimg.SetHSIFast(0, 100, 0);
		int rtmp,gtmp,btmp;
		int i,nSebumArea =0 ;
		int nSizeX = pcolorimg.mWidth;
		int nSizeY = pcolorimg.mHeight;	
		int[] pTempRGB;
		pTempRGB = presultcolorimg.mpRGB;
		int nbasevalue = 170;
		//RGB Threshold
		int nBKColor = -7696;
		for(i=0;i<pcolorimg.mArea;i++)
    	{
    	    rtmp = (pTempRGB[i] >> 16) & 0xff;
    	    gtmp = (pTempRGB[i] >> 8) & 0xff;
    	    btmp = pTempRGB[i] & 0xff;

    	    // Red must exceed both other channels by more than 170, so r is at least 171.
    	    if((rtmp > gtmp + nbasevalue)&&(rtmp > btmp + nbasevalue))
           	{
           		pTempRGB[i] = -65536;
           			nSebumArea ++;
          	}
          	else
          	    pTempRGB[i] = nBKColor;
    	}
		
		double nSebum;
		if(mnOEMMode == SkinLevel.OEMMODE.SMARTA)
			nSebum = (double) (100*nSebumArea)/(nSizeX*nSizeY);
		else
		{
			nSebum = (double) (100*nSebumArea)/(nSizeX*nSizeY);
			m_sSebum = GetSimpleDouble(String.valueOf(nSebum));
			m_SLevelSebum.SetCurrentValue(nSebum);
		}

		return nSebum;
	}
	
	  private double Sebum(Image pcolorimg,Image presultcolorimg)
    {       
    	double nSebum = 0;
    	 
    	// case numbers come from the OEM mode switch table
    	switch($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()])
    	 {	
        case 3:
		    {
		    	nSebum = SebumCore(pcolorimg,presultcolorimg);
		    }
        	break;
        case 4:
        {
		    	nSebum = SebumNew(pcolorimg,presultcolorimg);
        }
        	break;
        case 6:
        {
		    	nSebum = SebumCoreK(pcolorimg,presultcolorimg);
      }
       	break;
        default:
        	break;
    	 }
    	 
    	m_sSebum = GetSimpleDouble(String.valueOf(nSebum));
    	m_SLevelSebum.SetCurrentValue(nSebum);
    	
    	return nSebum;
    }
	
    private void SebumT(Image pcolorimg,Image presultcolorimg)
    {
    	double nSebum = 0;
    	 
    	// case numbers come from the OEM mode switch table
    	switch($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()])
    	 {	
        case 3:
		    {
		    	nSebum = SebumCore(pcolorimg,presultcolorimg);
		    }
        	break;
        case 4:
        {
		    	nSebum = SebumNew(pcolorimg,presultcolorimg);
        }
      	break;
        case 6:
        {
		    	nSebum = SebumCoreK(pcolorimg,presultcolorimg);
      }
       	break;
        default:
        	break;
    	 }
    	 
    	// This is the same as Sebum, but the T-zone fields are written.
    	m_sSebumT = GetSimpleDouble(String.valueOf(nSebum));
    	m_SLevelSebumT.SetCurrentValue(nSebum);
    }
    
		private double SebumCore(Image pcolorimg,Image presultcolorimg)
  	{
      	int rtmp,gtmp,btmp;
        int i,nSebumArea =0 ;
        int nSizeX = pcolorimg.mWidth;
        int nSizeY = pcolorimg.mHeight; 
        int[] pTempRGB;
        pTempRGB = presultcolorimg.mpRGB;
        
      	//RGB Threshold
        int nBKColor = -7696;
        for(i=0;i<pcolorimg.mArea;i++)
        {
      	    rtmp = (pTempRGB[i] >> 16) & 0xff;
      	    gtmp = (pTempRGB[i] >> 8) & 0xff;
      	    btmp = pTempRGB[i] & 0xff;
      	
      	    // For example, (200,100,120) is counted: 200>150, 100>80, 80>70.
      	    if((rtmp > 150)&&(rtmp - gtmp > 80)&&(rtmp - btmp > 70))
      	    {
      	    	pTempRGB[i] = -65536;
           		nSebumArea ++;
           }
      	   else
      	      pTempRGB[i] = nBKColor;
        }
        
   	    double nSebum;
   	    nSebum = (double) (100*nSebumArea)/(nSizeX*nSizeY);

        return nSebum;
  	}
  	
  	private double SebumNew(Image pcolorimg,Image prsultcolorimg)
    {
        int rtmp,gtmp,btmp;
        int i,nSebumArea =0 ;
        int nSizeX = pcolorimg.mWidth;
        int nSizeY = pcolorimg.mHeight;
        
        int[] pTempRGB;
        pTempRGB = prsultcolorimg.mpRGB;
        
      	//RGB Threshold
        int nBKColor = -7696;
        for(i=0;i<pcolorimg.mArea;i++)
        {
            rtmp = (pTempRGB[i] >> 16) & 0xff;
            gtmp = (pTempRGB[i] >> 8) & 0xff;
            btmp = pTempRGB[i] & 0xff;
            // Integer halving is used. (230,100,120) gives 230-110 = 120 > 110 and is counted.
            if(rtmp - (gtmp+btmp)/2 > m_nRDiff)
            {
            	pTempRGB[i] = -65536;
            	nSebumArea ++;
           }
            else
                pTempRGB[i] = nBKColor;
        }       

        double nSebum = (double) (100*nSebumArea)/(nSizeX*nSizeY);
		return nSebum;
    }
  	
    private double SebumCoreK(Image pcolorimg,Image prsultcolorimg)
    {
        int rtmp,gtmp,btmp;
        int i,nSebumArea =0 ;
        int nSizeX = pcolorimg.mWidth;
        int nSizeY = pcolorimg.mHeight;
        int[] pTempRGB;
        pTempRGB = prsultcolorimg.mpRGB;
      	
      	//RGB Threshold
        int nBKColor = -7696;
        for(i=0;i<pcolorimg.mArea;i++)
        {
            rtmp = (pTempRGB[i] >> 16) & 0xff;
            gtmp = (pTempRGB[i] >> 8) & 0xff;
            btmp = pTempRGB[i] & 0xff;
            // (220,130,110) passes red minus green (90>80) and red minus blue (110>100).
            if((rtmp - gtmp > 80)&&(rtmp - btmp > 100))
            {
            	pTempRGB[i] = -65536;
            	nSebumArea ++;
           }
            else
                pTempRGB[i] = nBKColor;
        }       

        double nSebum = (double) (100*nSebumArea)/(nSizeX*nSizeY);
		return nSebum;
    }	

	private void Spot(Image pcolorimg,Image presultcolorimg) {
		// The erosion writes presultcolorimg, and the threshold then reads that image. Unmatched
		// pixels are left as they are.
		mimgpro.ErosionColor(pcolorimg,presultcolorimg,3,3);
		
		presultcolorimg.SetHSIFast(0, 100, 0);
		int rtmp,gtmp,btmp,nRedTon;
		int i,nCount = 0,nR,nSum=0;
		int nSizeX = pcolorimg.mWidth;
		int nSizeY = pcolorimg.mHeight;
		
		
		int[] pTempRGB;
		pTempRGB = presultcolorimg.mpRGB;
		
		//RGB Threshold
  	    for(i=0;i<pcolorimg.mArea;i++)
    	{
    		rtmp = (pTempRGB[i] >> 16) & 0xff;
    	    gtmp = (pTempRGB[i] >> 8) & 0xff;
    	    btmp = pTempRGB[i] & 0xff;
    	    nRedTon = Math.abs(gtmp - btmp);
    	    if((rtmp > gtmp+13)&&(rtmp > btmp+27)&&(nRedTon > 15)) {
           		// With r=200: 200+300*20/255 = 223.
           		nR = rtmp+(rtmp+100)*20/255;
           		// Alpha is forced opaque, and every channel is clamped to 0..255.
           		pTempRGB[i] = 0xff000000 | MINMAX(nR) << 16
            	| MINMAX(gtmp-(255-gtmp)*30/255) << 8
				| MINMAX(btmp-(255-btmp)*30/255);
				nCount ++;
				nSum += (int)(rtmp*2+gtmp/2+btmp/2);
           }       
        }   

        // This uses the real count before the divisor guard below.
        m_dSpot = 100.0*nCount/(nSizeX*nSizeY);
        if(nCount < 1)nCount = 1; 

        m_dSpotIntensity = 1.0*nSum/nCount;
		
        m_sSpot = GetSimpleDouble(String.valueOf(m_dSpot));
        m_sSpotIntensity = GetSimpleDouble(String.valueOf(m_dSpotIntensity)); 		
	}
	
    private void Melanin(Image pcolorimg, Image presultcolorimg) {
		int i, nCount = 0, nSum = 0, nfind;
		int nWidth, nHeight;
		int min, max;
		double tonedif;
		nWidth = pcolorimg.mWidth;
		nHeight = pcolorimg.mHeight;
		double rgdif,gbdif;

		int[] pTempRGB;
		pTempRGB = presultcolorimg.mpRGB;
		
		Image grayImage = new Image();
		grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.RGBToGray(pcolorimg, grayImage);
		short[] pPixels;
		pPixels = grayImage.mpGray;
		int[] pHistogram = new int[256];
		min = 0;
		max = 255;
		int width = grayImage.mWidth;
		int height = grayImage.mHeight;
		if (mimgpro.FindHistogram(pHistogram, pPixels, width, height)) {
			double[] histogramsum = new double[256];
			int sum = 0;
			// cumulative distribution: min at 5%, max at 70%
			for (i = 0; i < 256; i++) {
				sum += pHistogram[i];
				histogramsum[i] = sum * 1.0 / grayImage.mArea;
			}
			for (i = 0; i < 256; i++) {
				// Each level is the last one below its share, so after the increment it is the
				// first level reaching it. If FindHistogram fails, 0 and 255 give tonedif 50.
				if(histogramsum[i] < 0.05)
					min = i;
				if(histogramsum[i] < 0.70)
					max = i;
			}

			if (min < 255)
				min++;
			if (max < 255)
				max++;
		}

		for (i = 0; i < pcolorimg.mArea; i++) {
				nfind = MatchMelaninColor(pcolorimg.mpRGB[i]);
				if (nfind != 0){
					int r = (pcolorimg.mpRGB[i] >> 16) & 0xff;
					int g = (pcolorimg.mpRGB[i] >> 8) & 0xff;
					int b = pcolorimg.mpRGB[i] & 0xff;
					rgdif = r - g;
					gbdif = g - b;
					// Strongly red or very bright pixels are copied through and not counted.
					// r=150, g=100, b=90 gives 50 > 40 with r>125, so the pixel is kept.
					if((rgdif>gbdif*4 && r>125) || r>225)
							pTempRGB[i] = pcolorimg.mpRGB[i];
				else
					{
						nSum += nfind;
						nCount++;
						// case numbers come from the OEM mode switch table
						switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
						case 1:
						case 2:
						case 4: {
							// With nfind=1 and r=150: 165, then 165+265*20/255 = 185.
							r = r + (nfind * 15);
							r = r + (r + 100) * 20 / 255;
							if (r > 255)
								r = 255;
							g = g - (nfind * 10);
							g = g - (255 - g) * 30 / 255;
							if (g < 0)
								g = 0;
							b = b - (nfind * 10);
							b = b - (255 - b) * 30 / 255;
							if (b < 0)
								b = 0;

							pTempRGB[i] = Image.GetRGBValue(r, g, b);
						}
							break;
						case 3: {
							pTempRGB[i] = -12487482;
						}
							break;
						case 6: {
							pTempRGB[i] = -263172016;
						}
							break;
						default:
							break;
						}
					}
				}
				else
					pTempRGB[i] = pcolorimg.mpRGB[i];
			}

			// For min 60 and max 160, 50*100/255 is about 19.6.
			tonedif = 50.0 * (max - min) / 255.0;
			m_dSpot = (nCount * 80.0) / (nWidth * nHeight) + tonedif;
			// nSum*100/(area) is integer division, so it truncates before tonedif is added.
			m_dSpotIntensity = (nSum * 100) / (nWidth * nHeight) + 3.0 * tonedif;
			m_sSpot = GetSimpleDouble(String.valueOf(m_dSpot));
			m_sSpotIntensity = GetSimpleDouble(String.valueOf(m_dSpotIntensity));
			m_SLevelMelanin.SetCurrentValue(m_dSpotIntensity);
	}	

	/**
	 * This clamps to 0..255 and drops the fraction.
	 */
	private short MINMAX(double a) {
        if(a < 0)  a = 0;
        else if(a > 255)  a = 255;
        return (short)a;
    }		
		
	  /**
	   * The result has two decimals, and the separator follows the default locale. "12.3456"
	   * becomes "12.35".
	   */
	  private String GetSimpleDouble(String sdValue) {
		String s = null;
    if(sdValue == "" || sdValue == null) s = "0";
    else {	
		DecimalFormat digformat = new DecimalFormat("0.00");
		double dvalue = Double.valueOf(sdValue);
		s = digformat.format(dvalue);
	}
		return s;

    }

}
