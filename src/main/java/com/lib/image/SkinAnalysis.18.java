package com.lib.image;
import java.util.Arrays;

/**
 * Detects skin pores in a colour image and turns them into a score in m_SLevelPore and an image
 * with pore outlines drawn in red.
 */
public class SkinAnalysis {
	
	/**
	 * Sets the upper clamp of the gray image. With 30, gray values are capped at 255 - 30 = 225.
	 */
	private int m_nPrHTh	= 30; 	// High Threshold
	/**
	 * Sets the lower clamp of the gray image. With 70, gray values below 70 are raised to 70.
	 */
	private int m_nPrLTh	= 70;   	// Low Threshold	
	/**
	 * Components with this many pixels or fewer, counted on the quarter-scale grid, are dropped.
	 * The test is <=, so with 5 a pore needs at least 6 pixels.
	 */
	private int m_nPrSize  = 5; 	// Minimum pore size in pixels
	/**
	 * The weight is in tenths: 10 scales each pore's pixel count by 1.0 and 15 by 1.5.
	 */
	private int m_nPrWeight = 10; // Proportion Weight(x10)
	
	/**
	 * Must be set before pore detection runs, because the score is written through it without a
	 * null check.
	 */
	public  SkinLevel 		m_SLevelPore;	
	
	// Pore detection: shrinks the colour image, labels dark pore regions, filters and thins them,
	// then scores the result.
	private Image StartPore_PoreSize2(Image pcolorimg, boolean b3D, Image p3DImage)
	{	   	
	   	// Work happens at half size, and most steps at quarter size. For example, 1600x1200
	   	// becomes 800x600, then 400x300.
	   	int nWidth, nHeight;	   	
	   	nWidth 	= pcolorimg.mWidth/2;
    	nHeight = pcolorimg.mHeight/2;   	    	    	
    	
	      	
	   	Image presizeColorimg = new Image(nWidth, nHeight, false);	
    	reSize_ColorLinear(pcolorimg, presizeColorimg, nWidth, nHeight);
    	
    	Image PoreImage = new Image();
    	PoreImage.CopyFrom(presizeColorimg);   	    
        
        // Image Data
        int[] gryImage = new int [nWidth*nHeight];
        int[] pTempRGB = presizeColorimg.mpRGB;
        int hthreshold = m_nPrHTh/1;   // High threshold
        int lthreshold = m_nPrLTh/1;  // Low threshold 
        int i, j;
        int index;
        
        // RGB to gray, clamped between the thresholds
        for(j=0;j<nHeight;j++)
        	for(i=0;i<nWidth;i++)
        	{	        	   	        		
	        	index = i + j*nWidth;
	            int red   = (pTempRGB[index]>>16)&0xff;
	            int green = (pTempRGB[index]>>8)&0xff;
	            int blue  = (pTempRGB[index])&0xff;	            
	            
	            int intensity = (int)(0.299*(double)red+0.587*(double)green+0.114*(double)blue);
	            // Clamps gray to [lthreshold, 255 - hthreshold]. Values in between pass through
	            // unchanged. With 30/70: gray 50 -> 80 -> -20 -> 0 -> 70; gray 240 -> 255 -> 155
	            // -> 225; gray 120 -> 150 -> 50 -> 120.
	            intensity += hthreshold;
	            if(intensity>255) intensity=255;  
	            intensity = intensity - hthreshold - lthreshold;
	            if(intensity<0)	intensity = 0;
	            intensity += lthreshold;
	            	            
	            gryImage[index] = intensity;
        	}
        
        int sizeSclae = 2;
        int nreWidth, nreHeight;
        nreWidth = nWidth/sizeSclae;
        nreHeight = nHeight/sizeSclae;
        // goImage keeps the clamped gray image for the shrink below. Near the end it is reused as
        // the half-size label map.
        int[] goImage = new int [nWidth*nHeight];        
        int[] gImage = new int [nreWidth*nreHeight];
        int[] gImage2 = new int [nreWidth*nreHeight];
        int[] gImage3 = new int [nreWidth*nreHeight];

        System.arraycopy(gryImage, 0, goImage, 0, gryImage.length);        
        makePoreImage(gryImage, 10, nWidth, nHeight, true);                
        
        // Shrinks from the saved copy rather than from gryImage, which has already been passed to
        // makePoreImage.
        reSize_Linear(goImage, gImage2, nreWidth, nreHeight);        
        
        doMedianFilter(gImage2, gImage, nreWidth, nreHeight);
        
        makePoreImage(gImage, 15, nreWidth, nreHeight, false);
                       
        int nIndex, nIndex2;    	    
    	System.arraycopy(gImage, 0, gImage2, 0, gImage.length);
    	System.arraycopy(gImage, 0, gImage3, 0, gImage.length);
    	
    	int[] nImage;    	
    	int minx, miny, maxx, maxy; 
    	int nmaxI;
    	boolean isTrue, isTrue2;
    	
    	// Connected components
    	int m, n;
    	nImage = new int[nreWidth*nreHeight];        
    	
        // Offsets 0-3 are the 4-neighbours and 4-7 the diagonals. Offsets 8-19 are the rest of the
        // 5x5 square without its four corners. Loops use k<4, k<8 or k<20 to pick a neighbourhood.
        int[] dirX = new int[20];
    	int[] dirY = new int[20];    	
    	int ptx, pty, ptxnew, ptynew;
    	dirX[0] = -1;dirY[0] = 0;
    	dirX[1] = 0;dirY[1] = -1;
    	dirX[2] = 1;dirY[2] = 0;
    	dirX[3] = 0;dirY[3] = 1;
    	dirX[4] = 1;dirY[4] = 1;
    	dirX[5] = 1;dirY[5] = -1;
    	dirX[6] = -1;dirY[6] = -1;
    	dirX[7] = -1;dirY[7] = 1;    	
    	dirX[8] = -2;dirY[8] = 0;
    	dirX[9] = 0;  dirY[9] = -2;
    	dirX[10] = 2;  dirY[10] = 0;
    	dirX[11] = 0; dirY[11] = 2;
    	dirX[12] = -2;dirY[12] = -1;
    	dirX[13] = -1;dirY[13] = -2;
    	dirX[14] = 2;  dirY[14] = -1;
    	dirX[15] = 1; dirY[15] = -2;
    	dirX[16] = 2;  dirY[16] = 1;
    	dirX[17] = 1; dirY[17] = 2;    	
    	dirX[18] = -2; dirY[18] = 1;
    	dirX[19] = -1; dirY[19] = 2;    	
    	
    	// Background pixels get nImage = -1 and clear their neighbours in gImage2/gImage3
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			
    			// Each background pixel clears its 8 neighbours in gImage3 and its 4 neighbours in
    			// gImage2. This erodes the foreground twice. nImage marks background -1 and
    			// unlabelled foreground 0.
    			if(gImage[nIndex] == 0)
    			{
    				for(int k=0; k<8; k++)
        			{            				
        				if(dirX[k]+i>=0 && dirX[k]+i<nreWidth && dirY[k]+j>=0 && dirY[k]+j<nreHeight)
        				{
        					ptxnew = dirX[k]+i;
        					ptynew = dirY[k]+j;        					
        					gImage3[ptxnew + ptynew*nreWidth] = 0;
        					if(k<4)
        						gImage2[ptxnew + ptynew*nreWidth] = 0;
        				}
        			}                                        	
                    
                    nImage[nIndex] = -1;
    			}
    			else
    				nImage[nIndex] = 0;
    		}
    	}
    	
    	int label = 1; // Start
        int nArraySize = nreWidth*nreHeight/2;
        int[] queueListX = new int[nArraySize];
        int[] queueListY = new int[nArraySize];
        int qhead = 0;
        int qtail = 0;
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			
    			// A component is seeded only where it survives the 4-neighbour erosion. It then
    			// grows over all foreground with nImage 0, so the whole un-eroded region gets the
    			// label.
    			if(gImage2[nIndex] != 0 && nImage[nIndex]==0)
    			{
    				minx = miny = nreWidth;
    				maxx = maxy = 0;
    				nmaxI = 0;
    				isTrue2 = true; 
    				
    				nImage[nIndex] = label;
    		    	queueListX[qtail] = i;
    		    	queueListY[qtail] = j;
    		    	qtail++;
    		    	    
    		    	// isTrue2 stays true only if no pixel of the region, or of its
    		    	// 8-neighbourhood, survived the 8-neighbour erosion, meaning the region is
    		    	// everywhere too thin.
    		    	if(gImage3[nIndex]!=0) isTrue2=false;
    	        
    		    	isTrue = true;        	        
    	            while(isTrue)
    	            {
    	                ptx = queueListX[qhead];
    	                pty = queueListY[qhead];
    	                qhead = qhead + 1;
    	                
    	                for(int k=0; k<8; k++)
            			{            				
            				if(dirX[k]+ptx>=0 && dirX[k]+ptx<nreWidth && dirY[k]+pty>=0 && dirY[k]+pty<nreHeight)
            				{
            					ptxnew = dirX[k]+ptx;
            					ptynew = dirY[k]+pty;
            					nIndex = ptxnew + ptynew*nreWidth;
            					if(gImage3[nIndex]!=0) isTrue2=false;
            					
            					if(nImage[nIndex] == 0)
            					{
            						nImage[nIndex] = label;
                                    queueListX[qtail] = ptxnew;
                                    queueListY[qtail] = ptynew;
                                    qtail++; 
            					}        									
            				}
            			}               	               

    	                if(qhead==qtail)
    	                	isTrue = false;            	                
    	            }  
    	                        	        	            	        	        	            
    	            for(int k = 0; k<qtail; k++) {    	            	

    	                nIndex = queueListX[k]+queueListY[k]*nreWidth;
    	                
    	                // Adding 500 marks thin regions for removal. This relies on the labels
    	                // themselves staying at or below 500.
    	                if(isTrue2) 
    	                	nImage[nIndex] += 500;
    	                
    	                int nIntensity = gImage[nIndex];    	                
    	                if (nIntensity > nmaxI) {
    	                    nmaxI = nIntensity;
    	                }    	                
    	                
    	                if (queueListX[k] < minx) {
    	                    minx = queueListX[k];
    	                }
    	                if (queueListX[k] > maxx) {
    	                    maxx = queueListX[k];
    	                }
    	                if (queueListY[k] < miny) {
    	                    miny = queueListY[k];
    	                }
    	                if (queueListY[k] > maxy) {
    	                    maxy = queueListY[k];
    	                }    	                
    	            }  
    	            
    	            // Thin regions are kept anyway when they are small (bounding box under 5x5)
    	            // and bright (peak gray at least 130).
    	            if(isTrue2 && maxx - minx < 5 && maxy - miny < 5 && nmaxI >= 130)
    	            {
    	            	for(int k = 0; k<qtail; k++) {
        	                nIndex = queueListX[k]+queueListY[k]*nreWidth;
        	                nImage[nIndex] -= 500;
        	            }
    	            }
    	            
    	            // Regions touching the image edge get another +1000 and are always removed.
    	            if(minx <= 0 || miny <= 0 || maxx >= nreWidth-1 || maxy >= nreHeight-1)
    	            {
    	            	for(int k = 0; k<qtail; k++) {
        	                nIndex = queueListX[k]+queueListY[k]*nreWidth;
        	                nImage[nIndex] += 1000;
        	            }
    	            }
    	            
    	            //label change
    	            label++; 
    	            qhead = qtail = 0;    	            
    			}    		
    		}
    	}   	    	
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			// Removed regions reset nImage to 0, so later steps treat them as unlabelled
    			// foreground, not as background (-1).
    			if(nImage[nIndex] > 500)
    			{
    				gImage2[nIndex] = 0;
    				nImage[nIndex] = 0;
    			}
    			else if(nImage[nIndex] > 0)
    			{
    				// Any value from 200 to 249 marks a kept pixel. Only nonzero matters to the
    				// distance step.
    				gImage2[nIndex] = (nImage[nIndex]%50) + 200;
    			}
    			else
    				gImage2[nIndex] = 0;
    		}
    	}
    	
    	int[] nMaxIntens = new int[label]; 
    	int[] nMaxChamfer = new int[label];
    	    	
    	int k;
    	int sizex = nreWidth+2, sizey = nreHeight+2;    	
        
    	for(k=0; k<label; k++)
    	{
    		nMaxIntens[k] = 0;
    		nMaxChamfer[k] = 0;    		
    	}
    	
    	// The distance map has a one-pixel border of 0 so that i-1 and i+1 stay in range. The
    	// image edge then counts as background.
    	float[] chamferImg = new float [sizex*sizey];        
        int[] chamferImg2 = new int [nreWidth*nreHeight];            
        
        Arrays.fill(chamferImg, 0);    
        int nreIndex;
        
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			if(gImage2[nIndex] != 0)
    			{
    				nreIndex = (i+1) + (j+1)*sizex;
    				// 1000 means "not yet reached". Background starts at distance 0.
    				chamferImg[nreIndex] = 1000;
    			}
    			else
    			{
    				nreIndex = (i+1) + (j+1)*sizex;
    				chamferImg[nreIndex] = 0;    				
    			}
    		}
    	}
    	        
        // Chamfer distance, forward direction
    	for(j=1; j<=nreHeight; j++)
    	{
    		for(i=1; i<=nreWidth; i++)
    		{
    			nreIndex = i + sizex*(j);
    			
    			// Chamfer step: orthogonal neighbours cost 1 and diagonals 1.4. After the forward
    			// and backward passes, each kept pixel holds its approximate distance to the
    			// nearest background pixel.
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[i + sizex*(j-1)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[i + sizex*(j+1)]+1);						            			
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j-1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j+1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j-1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j+1)]+1.4f);    			
    		}
    	}
         	        
        // Chamfer distance, backward direction
    	for(j=nreHeight; j>0; j--)
    	{
    		for(i=nreWidth; i>0; i--)
    		{
    			nreIndex = i + sizex*(j);
    			nIndex = (i-1) + nreWidth*(j-1);
    			
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[i + sizex*(j-1)]+1);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[i + sizex*(j+1)]+1);						            			
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j-1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i-1) + sizex*(j+1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j-1)]+1.4f);
    			chamferImg[nreIndex] = Math.min(chamferImg[nreIndex], chamferImg[(i+1) + sizex*(j+1)]+1.4f);            				
	        	
	        	// Only the backward pass has final distances, so the per-region maxima of gray and
	        	// distance are collected here. A distance above 0 implies a kept pixel, so nImage
	        	// is a valid label index.
	        	chamferImg2[nIndex] = (int)chamferImg[nreIndex];
	        	if (chamferImg[nreIndex] > 0) {
                    int nIntensity = gImage[nIndex];
                    if (nIntensity > nMaxIntens[nImage[nIndex]]) {
                        nMaxIntens[nImage[nIndex]] = nIntensity;
                    }

                    if(chamferImg2[nIndex] > nMaxChamfer[nImage[nIndex]]) {
                        nMaxChamfer[nImage[nIndex]] = chamferImg2[nIndex];
                    }
                }
	        	
	            gImage2[nIndex] = 0;
    		}
    	}
    	    	
    	int[] nImage2 = new int[nreWidth*nreHeight];
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			    			
    			int nIntensity = gImage[nIndex];
                if(nImage[nIndex] > 0) {
                	if (nIntensity >= nMaxIntens[nImage[nIndex]]) {
                		// Seed pixels: 100 marks the region's brightest pixels. 200 marks its
                		// deepest pixels, used only when the region is at least 2 deep.
                		gImage2[nIndex] = 100;
                    }

                	if (nMaxChamfer[nImage[nIndex]] >= 2 && chamferImg2[nIndex] >= nMaxChamfer[nImage[nIndex]]) {
                		gImage2[nIndex] = 200;
                    }
                }
                                
	            nImage2[nIndex] = -1;;
	            gImage[nIndex] = 0;	        
    		}
    	}
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			

	            if(nImage[nIndex] > 0 && gImage2[nIndex] != 0)
	            {
	                // Each seed clears a square whose half-size is the region depth minus 3. Depth
	                // 5 gives a 5x5 square; depth 3 or less gives a single pixel.
	                k = nMaxChamfer[nImage[nIndex]]-3;
	                if(k<0) k = 0;	                
                                      	
	                for(m=-k; m<=k; m++)
	                {	                	
	                	for(n=-k; n<=k; n++)
	                	{     
	                		if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
	                		{
	                			nIndex2 = (i+m) + (j+n)*nreWidth;
	                			nImage2[nIndex2] = 0;
	                			gImage[nIndex2] = 100;
	                		}	                		
	                	}
	                }	                	    			               
	                
	            }
	            gImage3[nIndex] = 0;
    		}
    	}
    	
    	int qhead2 = 0;
    	int qtail2 = 0;
    	
    	boolean[] bAvail = new boolean[nreWidth * nreHeight];
    	
    	label = 1 ;    	    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;
    			// Second labelling runs over the seed squares (nImage2 == 0) using the 20-offset
    			// neighbourhood, so it bridges one-pixel gaps.
    			if(nImage2[nIndex] == 0)
    			{
    				int nOldLabel = nImage[nIndex];
    				
    				nImage2[nIndex] = label;
    		        queueListX[qtail2] = i;
    		        queueListY[qtail2] = j;
    		        qtail2++;		  

    		        isTrue = true;        	        
    	            while(isTrue)
    	            {
    	                ptx = queueListX[qhead2];
    	                pty = queueListY[qhead2];
    	                qhead2 = qhead2 + 1;
    	                
    	                for(k=0; k<20; k++)
            			{            				
            				if(dirX[k]+ptx>=0 && dirX[k]+ptx<nreWidth && dirY[k]+pty>=0 && dirY[k]+pty<nreHeight)
            				{
            					ptxnew = dirX[k]+ptx;
            					ptynew = dirY[k]+pty;
            					
            					nIndex = ptxnew + ptynew*nreWidth;
            					
            					// A square joins the growing label only if its first-pass region
            					// is the same as the seed's, or it was background or removed
            					// (nImage <= 0). This keeps squares from two separate regions
            					// apart.
            					if(nImage2[nIndex] == 0 && (nImage[nIndex] == nOldLabel || nImage[nIndex] <=0))
            					{
            						nImage2[nIndex] = label;
                                    queueListX[qtail2] = ptxnew;
                                    queueListY[qtail2] = ptynew;
                                    qtail2++; 
            					}        									
            				}                				
            			}               	               

    	                if(qhead2==qtail2)
    	                	isTrue = false;            	                
    	            }    	  

    	            qhead2 = qtail2 = 0;
    	            label++;	        				
    			}  
    			bAvail[nIndex] = true;
    		}
    	}
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(nImage2[nIndex] > 0)
    			{
    				// Any other label within a 9x9 window is relabelled to this one. The
    				// relabelling spreads only through the 8-connected pixels of that label that
    				// touch the found pixel.
    				for(m=-4; m<=4; m++)
    		        {
    					for(n=-4; n<=4; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {
    							nIndex = (i+m) + (j+n)*nreWidth;    							
    							
    							if(nImage2[nIndex] > 0 && nImage2[i+j*nreWidth] != nImage2[nIndex])
    							{
    								ptx = i+m;
    								pty = j+n;
    								qhead2 = 0;
    		                    	qtail2 = 0;
    		                    	int nOIndex2 = nImage2[nIndex];
    		                    	
    		                    	// The found pixel is relabelled first so that the flood starts
    		                    	// from it and does not requeue it.
    		                    	nImage2[nIndex] = nImage2[i+j*nreWidth];
    		                    	queueListX[qtail2] = ptx;
    		                        queueListY[qtail2] = pty;
    		                        qtail2++;		  
    	    		    		        isTrue = true;        	        
    	    		    	            while(isTrue)
    	    		    	            {
    	    		    	                ptx = queueListX[qhead2];
    	    		    	                pty = queueListY[qhead2];
    	    		    	                qhead2 = qhead2 + 1;
    	    		    	                
    	    		    	                for(k=0; k<8; k++)
    	    		            			{            				
    	    		            				if(dirX[k]+ptx>=0 && dirX[k]+ptx<nreWidth && dirY[k]+pty>=0 && dirY[k]+pty<nreHeight)
    	    		            				{
    	    		            					ptxnew = dirX[k]+ptx;
    	    		            					ptynew = dirY[k]+pty;      	    		            				
    	    		            					nIndex2 = ptxnew + ptynew*nreWidth;
    	    		            					
    	    		            					if(nImage2[nIndex2] == nOIndex2)
    	    		            					{
    	    		            						nImage2[nIndex2] = nImage2[i+j*nreWidth];
    	    		                                    queueListX[qtail2] = ptxnew;
    	    		                                    queueListY[qtail2] = ptynew;
    	    		                                    qtail2++; 
    	    		            					}   
    	    		            				}                				
    	    		            			}    	    		    	            	               
    
    	    		    	                if(qhead2==qtail2)
    	    		    	                	isTrue = false;            	                
    	    		    	            }
    	    		    	            
    	    		    	            // Large regions are not merged: restore their label
    	    		    	            if(qtail2>60) {
    	    		    	            	for(k=0; k<qtail2; k++) {
    	    		    	            		nIndex2 = queueListX[k] + queueListY[k]*nreWidth;
    	    		    	            		nImage2[nIndex2] = nOIndex2;
    	    		    	            	}
    	    		    	            }
    							}    							
    				        }
    			        }
    		        }    				
    			}    			    			
    		}
    	}
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(nImage2[nIndex] > 0)
    			{
    				for(m=-2; m<=2; m++)
    		        {
    					for(n=-2; n<=2; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {
    							nIndex2 = (i+m) + (j+n)*nreWidth;    							
    							
    							// Every label claims the 5x5 window of non-background pixels in
    							// gImage3. A pixel claimed by two different labels is reset to 0,
    							// which forms a dividing line.
    							if(nImage[nIndex2]>=0) {
    								int nOIndex2 = gImage3[nIndex2];
    								
    								if (nOIndex2 == 0)
    		                        {
    		                        	gImage3[nIndex2] = nImage2[nIndex];
    		                        }
    		                        else if (nOIndex2 != nImage2[nIndex])
    		                        {
    		                        	bAvail[nIndex2] = false; 
    		                        	gImage3[nIndex2] = 0;           
    		                        }
    							}                            
    				        }
    			        }
    		        }
    				
    				gImage[nIndex] = (nImage2[nIndex]%100 + 100);
    			}
    			else
    			{
    				gImage[nIndex] = 0;
    			}
    		}
    	}
    	
    	// One-pixel dilation followed by one-pixel erosion (a closing). It reads a snapshot and
    	// writes the other buffer, so a pixel's result does not depend on changes already made in
    	// the same pass. Where labels compete in the dilation, the last one in scan order wins.
    	System.arraycopy(gImage3, 0, gImage2, 0, gImage3.length);
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage2[nIndex] != 0)
    			{
    				for(m=-1; m<=1; m++)
    		        {
    					for(n=-1; n<=1; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {    				 
    							if(gImage2[(i+m)+(j+n)*nreWidth] == 0)
    		                    	gImage3[(i+m)+(j+n)*nreWidth] = gImage2[nIndex];
    				        }
    			        }
    		        }		
    			}    			
    		}
    	}
    	
    	System.arraycopy(gImage3, 0, gImage2, 0, gImage3.length);
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage3[nIndex] == 0)
    			{
    				for(m=-1; m<=1; m++)
    		        {
    					for(n=-1; n<=1; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {    				 
    							if(gImage3[(i+m)+(j+n)*nreWidth] != 0)
    		                    	gImage2[(i+m)+(j+n)*nreWidth] = 0;
    				        }
    			        }
    		        }		
    			}    			
    		}
    	}
    	
    	// The 8 neighbours in circular order starting left. Odd indices are the diagonals.
    	int[] dirx2 = new int[8];
    	int[] diry2 = new int[8];
    	dirx2[0] = -1;diry2[0] = 0;
    	dirx2[1] = -1; diry2[1] = -1;
    	dirx2[2] = 0; diry2[2] = -1;
    	dirx2[3] = 1; diry2[3] = -1;
    	dirx2[4] = 1; diry2[4] = 0;
    	dirx2[5] = 1; diry2[5] = 1;
    	dirx2[6] = 0; diry2[6] = 1;
    	dirx2[7] = -1; diry2[7] = 1;
    	
    	int count1, count2;
    	
    	// Thinning: remove end points and isolated boundary pixels (two passes)
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage2[nIndex] != 0)
    			{
    				// count1 counts the nonzero neighbours. count2 counts the runs of consecutive
    				// nonzero neighbours around the ring.
    				count1 = count2 = 0;
    				int startcount = 100;
    				isTrue = false;
    				for(k=0; k<8; k++)
    				{ 
    					if(dirx2[k]+i>=0&&dirx2[k]+i<nreWidth&&diry2[k]+j>=0&&diry2[k]+j<nreHeight)
                        {
    						int pptx = dirx2[k]+i;
    						int ppty = diry2[k]+j; 
    						nIndex2 = pptx + ppty*nreWidth;
    						if(gImage2[nIndex2]!=0)
    		                {
    		                    if(!isTrue) count2++;
    		                }
    		                
    		                if(gImage2[nIndex2]!=0)
    		                {
    		                	if(startcount == 100) startcount = k; 
    		                    count1++;
    		                    isTrue=true;
    		                    
    		                	// A pixel touching a different label is cleared at once, which
    		                	// keeps labels separated by at least one zero pixel.
    		                	if(gImage2[nIndex]!=gImage2[nIndex2])
    		                        gImage2[nIndex] = 0;  
    		                    
    		                    // If the run at index 7 continues the run that started at index 0,
    		                    // the two are one run. For neighbours 0, 1 and 7: count1 = 3,
    		                    // count2 drops from 2 to 1, and startcount moves to 6 or 7.
    		                    if(k == 7 && startcount==0)
    		                    {
    		                    	if(count1 <= 2)
    		                    	{
    		                    		count2=1;
    		                    	}
    		                    	else if(count1 == 3 && count2 <= 2)
    		                    	{
    		                    		count2--;
    		                    		if(gImage2[(dirx2[6]+i) + (diry2[6]+j)*nreWidth]!=0)
    		                    			startcount = 6;
    		                    		else
    		                    			startcount = 7;
    		                    	}
    		                    }
    		                }
    		                else if(gImage2[nIndex2]!=0)
    		                {
    		                    isTrue=true;
    		                }
    		                else
    		                {
    		                	isTrue = false;
    		                }
    					}
    					
    				}
    				
    				// Removes end points (at most 2 neighbours in one run), and 3-neighbour pixels
    				// whose run starts on a diagonal. Changes are made in place, so earlier
    				// removals affect later pixels in the same scan.
    				if(count1<=2 && count2<=1)
    	            {
    	                gImage2[nIndex] = 0;
    	            }
    	            else if(count1<=3 && count2<=1 && startcount%2 == 1)
    	            {
    	                gImage2[nIndex] = 0;
    	            }	                
    				
    			}    		
    		}                
    	}    	
    	
    	// A second, identical pass thins what the first one exposed.
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage2[nIndex] != 0)
    			{
    				count1 = count2 = 0;
    				int startcount = 100;
    				isTrue = false;
    				for(k=0; k<8; k++)
    				{   					
    					if(dirx2[k]+i>=0&&dirx2[k]+i<nreWidth&&diry2[k]+j>=0&&diry2[k]+j<nreHeight)
                        {
    						int pptx = dirx2[k]+i;
    						int ppty = diry2[k]+j; 
    						nIndex2 = pptx + ppty*nreWidth;
    						if(gImage2[nIndex2]!=0)
    		                {
    		                    if(!isTrue) count2++;
    		                }
    		                
    		                if(gImage2[nIndex2]!=0)
    		                {
    		                	if(startcount == 100) startcount = k; 
    		                    count1++;
    		                    isTrue=true;
    		                    
    		                	if(gImage2[nIndex]!=gImage2[nIndex2])
    		                        gImage2[nIndex] = 0;  
    		                    
    		                    if(k == 7 && startcount==0)
    		                    {
    		                    	if(count1 <= 2)
    		                    	{
    		                    		count2=1;
    		                    	}
    		                    	else if(count1 == 3 && count2 <= 2)
    		                    	{
    		                    		count2--;
    		                    		if(gImage2[(dirx2[6]+i) + (diry2[6]+j)*nreWidth]!=0)
    		                    			startcount = 6;
    		                    		else
    		                    			startcount = 7;
    		                    	}
    		                    }
    		                }
    		                else if(gImage2[nIndex2]!=0)
    		                {
    		                    isTrue=true;
    		                }
    		                else
    		                {
    		                	isTrue = false;
    		                }
    					}
    					
    				}
    				
    				if(count1<=2 && count2<=1)
    	            {
    	                gImage2[nIndex] = 0;
    	            }
    	            else if(count1<=3 && count2<=1 && startcount%2 == 1)
    	            {
    	                gImage2[nIndex] = 0;
    	            }	                
    				
    			}    		
    		}                
    	}    	    	
    	    	
    	// One-pixel erosion followed by one-pixel dilation (an opening). This drops one-pixel
    	// spurs left by the thinning.
    	System.arraycopy(gImage2, 0, gImage3, 0, gImage2.length);
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage2[nIndex] == 0)
    			{
    				for(m=-1; m<=1; m++)
    		        {
    					for(n=-1; n<=1; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {    				 
    							if(gImage2[(i+m)+(j+n)*nreWidth] != 0)
    		                    	gImage3[(i+m)+(j+n)*nreWidth] = 0;
    				        }
    			        }
    		        }		
    			}    			
    		}
    	}    	    	
    	
    	System.arraycopy(gImage3, 0, gImage2, 0, gImage3.length);
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;    			
    			
    			if(gImage3[nIndex] != 0)
    			{
    				for(m=-1; m<=1; m++)
    		        {
    					for(n=-1; n<=1; n++)
    			        {
    						if(i+m>=0&&i+m<nreWidth&&j+n>=0&&j+n<nreHeight)
    				        {    				 
    							if(gImage3[(i+m)+(j+n)*nreWidth] == 0)
    		                    	gImage2[(i+m)+(j+n)*nreWidth] = gImage3[nIndex];
    				        }
    			        }
    		        }		
    			}    			
    		}
    	}	
    	
    	// Count Label Remove
    	int nlabel = 0;
    	// Indexed by the second-pass labels, which are the values now stored in gImage2.
    	int[] countlabel = new int[label];
    	for(k=0; k<label; k++)
    	{
    		countlabel[k] = 0;
    	}
    	
    	for(j=0; j<nreHeight; j++)
    	{
    		for(i=0; i<nreWidth; i++)
    		{
    			nIndex = i + j*nreWidth;  
    			int nILabel = gImage2[nIndex];
    			if(nILabel > 0)
    				countlabel[nILabel]++;
    		}
    	}
    	
    	for(k=0; k<label; k++)
    	{
    		// Small labels are zeroed, so they count neither toward nlabel nor toward the score.
    		if(countlabel[k]<=m_nPrSize) countlabel[k] = 0;
    		if(countlabel[k]>0) nlabel++;
    	}
    	
    	
    	// Remove Pore
    	for(j=0; j<nHeight; j++)
    	{
    		for(i=0; i<nWidth; i++)
    		{
    			nIndex = i + j*nWidth;  
    			// Nearest-neighbour upscale from the quarter grid: each half-size pixel takes the
    			// label of the pixel at (i/2, j/2).
    			nIndex2 = i/sizeSclae + (j/sizeSclae)*nreWidth;
    			
    			int nILabel = gImage2[nIndex2];
    			if(nILabel>0)
    			{
    				if(countlabel[nILabel]<=m_nPrSize)
        			{
        				goImage[nIndex] = 0;
        			}
        			else
        			{
        				goImage[nIndex] = nILabel;
        			}
    			}
    			else 
    				goImage[nIndex] = nILabel;
    		}
    	}	    	    	    		
    	    	
    	short[] p3DGray = null;
	   	if (b3D)									
	   		p3DGray	= p3DImage.mpGray;
    	    	   	
	   	// Draw Pore Region
    	for(j=0; j<nHeight; j++)
    	{
    		for(i=0; i<nWidth; i++)
    		{
    			nIndex = i + j*nWidth;  
    			if(goImage[nIndex] != 0)
    			{
    				for(m=-1; m<=1; m++)
    		        {
    					for(n=-1; n<=1; n++)
    					{
    						if(i+m>=0 && i+m<nWidth&&j+n>=0&&j+n<nHeight)
                            {
    							nIndex2 = (i+m) + (j+n)*nWidth;
    							// A pixel is drawn when any in-bounds 8-neighbour has a different
    							// label. Regions touching the image edge get no outline along the
    							// edge.
    							if(goImage[nIndex2] != goImage[nIndex])
                            	{
    								PoreImage.mpRGB[nIndex] = Image.GetRGBValue(255,30,10);						
                            	}
            	    		}    						
    					}
    		        }
    				if( b3D)
	        		{		        			
	        			// Darkens every pore pixel in the 3D gray by 10. p3DImage is read only
	        			// when b3D is true.
	        			p3DGray[nIndex] -= 10;		        			
	        		}
    			}
    		}
    	}
    	    	    	
    	double dbPoreIndex = 0;
    	
		// Score = average kept pore area on the quarter grid, times the weight. With weight 10 and
		// pores of 8 and 12 pixels: (8 + 12) * 1.0 / 2 = 10.
		for (k=0; k<label; k++)												
			dbPoreIndex += (double)countlabel[k] * m_nPrWeight / 10.0;	

    	dbPoreIndex /= nlabel;
    	
    	m_SLevelPore.SetCurrentValue(dbPoreIndex);			
 	       	
    	return PoreImage;
	}	   
}
