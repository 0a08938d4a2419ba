package com.lib.image;

import android.graphics.Bitmap;

import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_imgproc;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Edge-map and skin-tone analysis. doSkinToneOneImage fills each cheek/neck pair according to
 * bCheek, and doPointsCorrection1 fills m_EdgeImage.
 */
public class SkinAnalysis {
		
	Image m_EdgeImage;
    
    private int m_nSkinToneMelanin_Cheek;
    private int m_nSkinToneMelanin_Neck;
    
    private int m_nSkinToneHb_Cheek;
    private int m_nSkinToneHb_Neck;
    
    private int m_nSkinToneR_Cheek;
    private int m_nSkinToneR_Neck;
    private int m_nSkinToneG_Cheek;
    private int m_nSkinToneG_Neck;
    private int m_nSkinToneB_Cheek;
    private int m_nSkinToneB_Neck;
    
    private int m_nSkinToneL_Cheek;
    private int m_nSkinToneL_Neck;
    private int m_nSkinToneH_Cheek;
    private int m_nSkinToneH_Neck;
    
    private int m_nSkinToneLABA_Cheek;
    private int m_nSkinToneLABA_Neck;
    private int m_nSkinToneLABB_Cheek;
    private int m_nSkinToneLABB_Neck;
    
    public void doAutoCal(Bitmap pcolorImg, Bitmap pResultImg)
    {		    	    	
    	long begint, endt;    	
        begint = System.currentTimeMillis();
        
        int nWidth = pcolorImg.getWidth();
        int nHeight = pcolorImg.getHeight();
        int[] gImage = new int[nWidth * nHeight];
        
        int[] gImage2 = new int[nWidth * nHeight];
        
        Bitmap bmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
              
        // 8-bit images: 4 channels for the bitmap, 3 for color, 1 for gray
        opencv_core.IplImage bmpImage = opencv_core.cvCreateImage(opencv_core.cvSize(nWidth, nHeight), opencv_core.IPL_DEPTH_8U, 4);
        opencv_core.IplImage srcImage = opencv_core.cvCreateImage(opencv_core.cvSize(nWidth, nHeight), opencv_core.IPL_DEPTH_8U, 3);
        opencv_core.IplImage hlsImage = opencv_core.cvCreateImage(opencv_core.cvSize(nWidth, nHeight), opencv_core.IPL_DEPTH_8U, 3);
        opencv_core.IplImage gryImage = opencv_core.cvCreateImage(opencv_core.cvSize(nWidth, nHeight), opencv_core.IPL_DEPTH_8U, 1);
        opencv_core.IplImage cannyImage = opencv_core.cvCreateImage(opencv_core.cvSize(nWidth, nHeight), opencv_core.IPL_DEPTH_8U, 1);
    	
        ByteBuffer sbuff = srcImage.getByteBuffer();
        
        for (int j = 0; j < nHeight; j++) { 
            for (int i = 0; i < nWidth; i++) {
            	int index = i + j * nWidth;
            	int red = (pcolorImg.getPixel(i, j) >> 16) & 0xFF;
                int green = (pcolorImg.getPixel(i, j) >> 8) & 0xFF;
                int blue = (pcolorImg.getPixel(i, j)) & 0xFF;
                
                // Bytes go in BGR order to match CV_BGR2HLS. Addressing by index * 3 needs rows of
                // exactly width * 3 bytes.
                sbuff.put((index * 3 + 2), (byte)red);
                sbuff.put((index * 3 + 1), (byte)green);
                sbuff.put((index * 3 + 0), (byte)blue);
            }
        }
            
        opencv_imgproc.cvCvtColor(srcImage, hlsImage, opencv_imgproc.CV_BGR2HLS);
        
        ByteBuffer hbuff = hlsImage.getByteBuffer();
        ByteBuffer gbuff = gryImage.getByteBuffer();
                
        // take the lightness channel of the HLS image
        for (int j = 0; j < nHeight; j++) { 
            for (int i = 0; i < nWidth; i++) {
            	int index = i + j * nWidth;
            	
            	// HLS stores H, L, S per pixel, so offset 1 is lightness.
            	gbuff.put((index), hbuff.get((index * 3 + 1)));
            }
        }
        
        // Both filters run in place on the lightness image that the Sobel step reads later.
        opencv_imgproc.cvSmooth(gryImage, gryImage, opencv_imgproc.CV_GAUSSIAN, 3);
        opencv_imgproc.cvSmooth(gryImage, gryImage, opencv_imgproc.CV_MEDIAN, 3);
        
        // Canny writes only 0 or 255, which is why later tests use == 0 and > 250.
        opencv_imgproc.cvCanny(gryImage, cannyImage, 50, 100, 3); 
        
        ByteBuffer cbuff = cannyImage.getByteBuffer();
                
        for (int j = 0; j < nHeight; j++) { 
            for (int i = 0; i < nWidth; i++) {
            	int index = i + j * nWidth;
            	
            	byte buff = cbuff.get((index));
            	// Java bytes are signed, so adding 256 restores 0..255.
            	int intensity = buff;
            	if (intensity < 0) intensity += 256;
            	
            	gImage2[index] = intensity;
            }
        }
        
        int[][] Mask_X, Mask_Y;
        int[] dirX2, dirY2;
        int nCount1, nCount2;
        int num, sum, sumx, sumy;
        int i, j, k, p, nx, ny, ptx, pty;
        boolean isStart, isTrue, wasEdge;
        
        // Sobel masks
        Mask_X = new int[3][3];
        Mask_Y = new int[3][3];
        
        Mask_X[0][0] = -1;
        Mask_X[1][0] = 0;
        Mask_X[2][0] = 1;
        Mask_X[0][1] = -2;
        Mask_X[1][1] = 0;
        Mask_X[2][1] = 2;
        Mask_X[0][2] = -1;
        Mask_X[1][2] = 0;
        Mask_X[2][2] = 1;
        
        Mask_Y[0][0] = -1;
        Mask_Y[1][0] = -2;
        Mask_Y[2][0] = -1;
        Mask_Y[0][1] = 0;
        Mask_Y[1][1] = 0;
        Mask_Y[2][1] = 0;
        Mask_Y[0][2] = 1;
        Mask_Y[1][2] = 2;
        Mask_Y[2][2] = 1;
        
        // the 8 neighbours, walked around the pixel
        dirX2 = new int[8];
        dirY2 = new int[8];
        
        dirX2[0] = -1;
        dirY2[0] = 0;
        dirX2[1] = -1;
        dirY2[1] = -1;
        dirX2[2] = 0;
        dirY2[2] = -1;
        dirX2[3] = 1;
        dirY2[3] = -1;
        dirX2[4] = 1;
        dirY2[4] = 0;
        dirX2[5] = 1;
        dirY2[5] = 1;
        dirX2[6] = 0;
        dirY2[6] = 1;
        dirX2[7] = -1;
        dirY2[7] = 1;
        
        int N = 0;
        
        // Both factors use pi to six decimals.
        double RtoD = 180.0/3.141592;
    	double DtoR = 3.141592/180.0;
        for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				
				num = sum = sumx = sumy = 0;
				
				int index = i + j * nWidth;
				
				if (cbuff.get(index) == 0) 
				{
					gImage[index] = 0;
					
					continue;
				}
				
				nCount1 = nCount2 = 0;
				isStart = isTrue = wasEdge = false;								
				
				// k runs to 8 so that k % 8 comes back to the first neighbour and closes the ring.
				// nCount2 counts separate runs of edge neighbours. nCount1 counts the first
				// neighbour twice when it is an edge.
				for (k = 0; k <= 8; k++) 
				{
					// Neighbours outside the image are skipped and leave wasEdge as it was.
					if ((i + dirX2[k % 8]) < 0 || (i + dirX2[k % 8]) >= nWidth || (j + dirY2[k % 8]) < 0 || (j + dirY2[k % 8]) >= nHeight)
						continue;
					
					int intensity = gbuff.get(i + dirX2[k % 8] + (j + dirY2[k % 8]) * nWidth);
            		if (intensity < 0) intensity += 256;
            		
            		int intens2 = cbuff.get(i + dirX2[k % 8] + (j + dirY2[k % 8]) * nWidth);
            		if (intens2 < 0) intens2 += 256;
            		
            		if (intens2 > 250)
					{
						if (k == 0) isStart = true;
						// If the run through neighbour 7 continues into the run that began at
						// neighbour 0, this cancels the extra count, so a wrapped run is counted
						// once.
						if (k == 8 && isStart) nCount2--;
						
						if (!wasEdge) nCount2++;
						
						wasEdge = true;
						
						nCount1++;
					}
					else wasEdge = false;
					
					// The wrap-around visit is kept out of the Sobel sums so that each neighbour
					// is weighted once.
					if (k < 8) {
						// The masks are indexed [dx + 1][dy + 1]. Both centre weights are 0, so
						// leaving out the centre pixel changes nothing.
						sumx += Mask_X[dirX2[k] + 1][dirY2[k] + 1] * intensity;
						sumy += Mask_Y[dirX2[k] + 1][dirY2[k] + 1] * intensity;
					
						num++;
						sum += intensity;
					}
				}
				
				int intensity = (int) Math.sqrt(sumx * sumx + sumy * sumy);
                
                if (intensity > 255) intensity = 255;
								
				// One run of at most two edge hits marks a line end. Only such pixels get an
				// angle, from atan of the Sobel sums, which lies in -90..90 degrees.
				if (intensity > 0 && nCount1 <= 2) {

					double dbint = 0;
					if (nCount2 == 1) {
						// A zero horizontal sum is taken as 90 degrees.
						if (sumx == 0) dbint = 90 * DtoR;
						else dbint = Math.atan((double) sumy / (double) sumx);
						
						isTrue = true;
					}
					
					// gImage holds whole degrees, and 0 for every pixel that is not a line end.
					gImage[index] = (int)(dbint * RtoD);
				} 
				else 
				{
					gImage[index] = 0;
					isTrue = false;
				}
				
				if (isTrue)
				{
					// Bins at 22.5 and 67.5 degrees pick the step (nx, ny) used to mark pixels on
					// both sides.
					if (gImage[index] >= -22.5 && gImage[index] < 22.5)
					{
						nx = 0;
						ny = 1;
					}
					else if (gImage[index] >= 22.5 && gImage[index] < 67.5) 
					{
						nx = -1;
						ny = 1;
					}
					else if (gImage[index] >= 67.5 || gImage[index] < -67.5) 
					{
						nx = 1;							
						ny = 0;
					}
					else
					{
						nx = 1;
						ny = 1;
					}
					
					// Marks up to N pixels each way with 150 and leaves pixels of 250 or more
					// alone. With N at 0 nothing is marked.
					for (p = 1; p <= N; p++)
					{
						ptx = i + nx * p;
						pty = j + ny * p;
						
						if (ptx >= 0 && ptx < nWidth && pty >= 0 && pty < nHeight)
						{
							intensity = gImage2[pty * nWidth + ptx];
							if (intensity < 0) intensity += 256;
	                		
		            		if (intensity < 250) gImage2[pty * nWidth + ptx] = 150;
						}
						
						ptx = i - nx * p;
						pty = j - ny * p;
						
						if (ptx < 0 || ptx >= nWidth || pty < 0 || pty >= nHeight)
							continue;
						
						intensity = gImage2[pty * nWidth + ptx];
						if (intensity < 0) intensity += 256;
                		
	            		if (intensity < 250) gImage2[pty * nWidth + ptx] = 150;						
					}
				}				
			}
        }
        
        // The saved picture is the Canny map. Four 8-bit channels match ARGB_8888 for
        // copyPixelsFromBuffer.
        opencv_imgproc.cvCvtColor(cannyImage, bmpImage, opencv_imgproc.CV_GRAY2RGBA);
        
        bmp.copyPixelsFromBuffer(bmpImage.getByteBuffer());
                                    
        endt = System.currentTimeMillis();
        String sResult = String.format("Time " + (double)((endt-begint)/1000.0));             
    
		String sResultSaveFile = "/sdcard/DemoTestImages/Temp/03CANNY_" + sResult + ".jpg";
		    
		try {
			File filedel = new File(sResultSaveFile);
			if (filedel.exists()) {
				filedel.delete();
			}
			
			Image.saveImage(bmp, 100, sResultSaveFile);
		} catch (IOException e) {
			// I/O errors are only printed, and the method still returns normally.
			e.printStackTrace();
		}
    }
    
    /**
     * Greys, smooths and scores the image, then keeps the 0..255 edge map in m_EdgeImage.
     * doPointsCorrection2 and doPointsCorrection3 read that map, so this must run first.
     */
    public void doPointsCorrection1(Image pcolorImg, int thres, int maxNo)
    {
    	
    	int i, j;
    	int nWidth = pcolorImg.mWidth;
    	int nHeight = pcolorImg.mHeight;
    	int index, red, green, blue, intensity;
    	int[] pRGB = pcolorImg.mpRGB;
    	int[] gImage = new int[nWidth * nHeight];
    	int[] gImage2 = new int[nWidth * nHeight];
    	
		m_EdgeImage = new Image();
		m_EdgeImage.CreateImage(nWidth, nHeight, true);
		
    	for (j = 0; j < nHeight; j++)
    	{
    		for (i = 0; i < nWidth; i++)
    		{
    			index = i + j * nWidth;    			

    			red = (pRGB[index] >> 16) & 0xFF;
                green = (pRGB[index] >> 8) & 0xFF;
                blue = (pRGB[index]) & 0xFF;
                
                // Uses BT.601 luma weights. For example, pure red 255 gives 76.
                intensity = (int) (0.299 * red + 0.587 * green + 0.114 * blue);
                gImage[index] = intensity;
    		}    		
    	}
    	
    	// The two filters pass the data between the arrays, so the smoothed result ends up in
    	// gImage, which doSusanEdge then overwrites.
    	doGaussian(gImage, gImage2, nWidth, nHeight);
    	doMedianFilter(gImage2, gImage, nWidth, nHeight);
    	
    	doSusanEdge(gImage, nWidth, nHeight, thres, maxNo);
    	
    	short[] edgeImage = m_EdgeImage.mpGray;
    	for (j = 0; j < nHeight; j++)
    	{
    		for (i = 0; i < nWidth; i++)
    		{
    			index = i + j * nWidth;

    			edgeImage[index] = (short)gImage[index];     			
    		}    		
    	}    	
    }
    
    public void doPointsCorrection2(int pt1x, int pt1y, int pt2x, int pt2y, int nSWidth)
    {
    	int i, j, index;
    	int nWidth = m_EdgeImage.mWidth;
    	int nHeight = m_EdgeImage.mHeight;
    	
    	int maxV, maxX, maxY;
    	short[] edgeImage = m_EdgeImage.mpGray;
    	
    	maxV = 0;
    	for (j = -nSWidth; j <= nSWidth; j++)
    	{
    		for (i = -nSWidth; i <= nSWidth; i++)
    		{
    			if (pt1x + i < 0 || pt1x + i >= nWidth || pt1y + j < 0 || pt1y + j >= nHeight)
					continue;
				
				index = (pt1x + i) + (pt1y + j) * nWidth;
				
				if (edgeImage[index] > maxV)
				{
					maxV = edgeImage[index];
					maxX = pt1x + i;
					maxY = pt1y + j;
				}
    		}
    	}
    	
    	maxV = 0;
    	for (j = -nSWidth; j <= nSWidth; j++)
    	{
    		for (i = -nSWidth; i <= nSWidth; i++)
    		{
    			if (pt2x + i < 0 || pt2x + i >= nWidth || pt2y + j < 0 || pt2y + j >= nHeight)
					continue;
				
				index = (pt2x + i) + (pt2y + j) * nWidth;
				
				if (edgeImage[index] > maxV)
				{
					maxV = edgeImage[index];
					maxX = pt2x + i;
					maxY = pt2y + j;
				}
    		}
    	}
    }
    
    /**
     * Moves each of the first nSize points to the strongest edge pixel in its (2 * nSWidth + 1)
     * square window, clipped to the image. nSWidth 2 gives a 5 by 5 window. A point with no pixel
     * above 0 stays put, and on a tie the first pixel found, top row first, wins.
     */
    public void doPointsCorrection3(int [] pt1x, int [] pt1y, int nSWidth, int nSize)
    {
    	int i, j, k, index;
    	int nWidth = m_EdgeImage.mWidth;
    	int nHeight = m_EdgeImage.mHeight;
    	
    	int maxV, maxX, maxY;
    	short[] edgeImage = m_EdgeImage.mpGray;
    	
    	// move each point to the strongest edge within its search window
    	for (k = 0; k < nSize; k++)
    	{
    		maxV = 0;
    		maxX = pt1x[k];
    		maxY = pt1y[k];
    		for (j = -nSWidth; j <= nSWidth; j++)
	    	{
	    		for (i = -nSWidth; i <= nSWidth; i++)
	    		{
	    			if (pt1x[k] + i < 0 || pt1x[k] + i >= nWidth || pt1y[k] + j < 0 || pt1y[k] + j >= nHeight)
						continue;
					
					index = (pt1x[k] + i) + (pt1y[k] + j) * nWidth;
					
					if (edgeImage[index] > maxV)
					{
						maxV = edgeImage[index];
						maxX = pt1x[k] + i;
						maxY = pt1y[k] + j;
					}
	    		}
	    	}
    		
    		pt1x[k] = maxX;
    		pt1y[k] = maxY;
    	}
    }
    
    /**
     * Replaces gImage in place with a 0..255 response. Input must be 0..255 so that each
     * difference indexes the 511-entry table.
     */
    private void doSusanEdge(int[] gImage, int width, int height, int thres, int maxNo)
    {    	
    	int n, k;
    	int p,q;
    	int i, j;
    	double temp;
    	int[] bp = new int[511];
    	
    	int[] gImage2 = new int[width * height];
    	
    	// brightness similarity lookup, indexed by difference + 255
    	for (i = -255; i < 256; i++)
    	{
    		temp = (double)i/thres;
    		temp *= temp;
    		
    		// 100 * exp(-(d/thres)^6). For example, d = 0 gives 100 and d = thres gives 36, and
    		// the value falls fast beyond that.
    		temp = 100*Math.exp(-(temp*(temp*temp)));
    		
    		bp[i + 255] = (int)temp;
    		
    		
    		// A negative difference, where the neighbour is brighter, always counts as fully
    		// similar.
    		if (i < 0) bp[i + 255] = 100;
    	}
    	
    	int max_r = -10000, min_r = 10000;
    	
    	int index;
    	
    	for (j = 1; j < height - 1; j++) 
    	{
            for (i = 1; i < width - 1; i++) 
            {
                // n starts at 100 for the centre itself, so it ranges over 100..900.
                n = 100;
                index = i + j * width;
                
                for (p = -1; p <= 1; p++) 
                {
                    for (q = -1; q <= 1; q++) 
                    {
                    	if (p == 0 && q == 0) { continue;}
                    	
                    	k = gImage[index] - gImage[(i + p) + (j + q) * width];
                    	
                        n += bp[k + 255];
                    }
                }
                
                // Only pixels with n at most maxNo respond, with maxNo - n. All others stay 0.
                if (n <= maxNo) 
                {
                	gImage2[index] = maxNo - n;
                }
                
                if (max_r < gImage2[index]) max_r = gImage2[index];
                if (min_r > gImage2[index]) min_r = gImage2[index];
            }
        }
    	
    	for (j = 0; j < height; j++) 
    	{
            for (i = 0; i < width; i++) 
            {
                index = i + j * width;
                
                // Scales by the largest response. min_r is 0 whenever some interior pixel has no
                // response. For example, max_r 400 and value 200 give 127.
                gImage[index] = (255*(gImage2[index]-min_r))/max_r;
                if (gImage[index] < 0) gImage[index] = 0;
            }
        }
    	
        // The one-pixel frame is never scored, so it is forced to 0.
        for (i = 0; i < width; i++) 
        {            
            gImage[i + width*0] = 0;
            gImage[i + width*(height-1)] = 0;
        }
        
        for (j = 0; j < height; j++) 
        {        	        	
            gImage[0 + j * width] = 0;
            gImage[width-1 + j * width] = 0;
        }
    }
    
    
    /**
     * Wraps by one turn into 0..360, then clamps to [min, max]. Only one 360 is added or taken
     * off. For example, -30 becomes 330, and with max 50 the result is 50.
     */
    private int getMaxMin(int value, int max, int min) {
		if (value < 0)
			value += 360;
		else if (value > 360)
			value -= 360;
		
		int max1;
		
		if (value > max)
			max1 = max;
		else if (value < min)
			max1 = min;
		else 
			max1 = value;		

		return max1;
	}
	
    /**
     * Scores the centred 300 by 300 crop into either the cheek or the neck fields. The image must
     * be at least 300 pixels in each direction.
     */
    private void doSkinToneOneImage(Image pcolorImg, boolean bCheek) {
		int i, j;
		
		int nCropW = 300;
		int nCropH = 300;
		
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		
		// centered crop window
		int nMinW = nWidth / 2 - nCropW / 2;
		int nMinH = nHeight / 2 - nCropH / 2;
		
		
		int nMelanin = 0;
		int red, green, blue;
		int nHb = 0;
		
		int rsum = 0;
		int gsum = 0;
		int bsum = 0;

		int index;
		double dbX, dbY, dbZ, dbL, dbA, dbB;
		int sType;
		int nA;

		// CIE L*a*b* conversion; the f() terms are kept scaled by 116
		if (bCheek) {
			for (j = nMinH; j < nMinH + nCropH; j++) {
				for (i = nMinW; i < nMinW + nCropW; i++) {
					index = i + j * nWidth;
					
					red = (pcolorImg.mpRGB[index] >> 16) & 0xFF;
	                green = (pcolorImg.mpRGB[index] >> 8) & 0xFF;
	                blue = (pcolorImg.mpRGB[index]) & 0xFF;
	                
					rsum += red;
					gsum += green;
					bsum += blue;				
					
					dbX = (0.606881 * red + 0.173505 * green + 0.200336 * blue) / 255;
					dbY = (0.298912 * red + 0.586611 * green + 0.114478 * blue) / 255;
					dbZ = (0.0 * red + 0.066097 * green + 1.116157 * blue) / 255;
										
					
					// X is divided by the white point. With f() scaled by 116, dbL = 116 f(Y) - 16
					// and dbA = 500 (f(X) - f(Y)). The low branch is 116 * (7.787 t + 16/116).
					dbX = dbX / 0.981;
					
					if(dbX > 0.008856)	dbX = Math.pow(dbX, 1.0/3.0)*116.0;
					else				dbX = 7.787*dbX*116.0 + 16.0;					
					if(dbY > 0.008856)	dbY = Math.pow(dbY, 1.0/3.0)*116.0;
					else				dbY = 7.787*dbY*116.0 + 16.0;
					
					dbL = dbY - 16.0;
					dbA = 500.0*(dbX - dbY)/116.0;
					
					if(dbA > 255.0) nA = 255;
					else if(dbA < 0) nA = 0;
					else nA = (int)dbA;
					
					// sType 1 is dark (L below 75), 2 is reddish (a at least 5) and 3 is both.
					// Type 3 goes to melanin when green exceeds blue and to Hb otherwise. Type 0
					// adds nothing.
					sType = 0;
					
					if (dbL < 75)
						sType = 1;
					
					if (nA >= 5)
					{
						if(sType == 1)	sType = 3;
						else			sType = 2;
					}
					
					if (sType == 1 || (sType == 3 && (green - blue) > 0))
					{
						// For example, L 60 adds 15 to melanin.
						int intensity = 75 - (int)(dbL);
						if(intensity < 0) intensity = 0;
						
						nMelanin += intensity;
						
					}
					else if (sType == 2 || (sType == 3 && (green - blue) <= 0))
					{
						nHb += nA;
						
					}								
				}
			}
			
			m_nSkinToneMelanin_Cheek = nMelanin;
			
			m_nSkinToneHb_Cheek = nHb;
		} else {
			for (j = nMinH; j < nMinH + nCropH; j++) {
				for (i = nMinW; i < nMinW + nCropW; i++) {
					index = i + j * nWidth;
					
					red = (pcolorImg.mpRGB[index] >> 16) & 0xFF;
	                green = (pcolorImg.mpRGB[index] >> 8) & 0xFF;
	                blue = (pcolorImg.mpRGB[index]) & 0xFF;
					
					
					rsum += red;
					gsum += green;
					bsum += blue;
					
					dbX = (0.606881 * red + 0.173505 * green + 0.200336 * blue) / 255;
					dbY = (0.298912 * red + 0.586611 * green + 0.114478 * blue) / 255;
					dbZ = (0.0 * red + 0.066097 * green + 1.116157 * blue) / 255;
										
					
					dbX = dbX / 0.981;
					
					if(dbX > 0.008856)	dbX = Math.pow(dbX, 1.0/3.0)*116.0;
					else				dbX = 7.787*dbX*116.0 + 16.0;					
					if(dbY > 0.008856)	dbY = Math.pow(dbY, 1.0/3.0)*116.0;
					else				dbY = 7.787*dbY*116.0 + 16.0;
					
					dbL = dbY - 16.0;
					dbA = 500.0*(dbX - dbY)/116.0;
					
					if(dbA > 255.0) nA = 255;
					else if(dbA < 0) nA = 0;
					else nA = (int)dbA;
					
					sType = 0;
					
					if (dbL < 75)
						sType = 1;
					
					if (nA >= 5)
					{
						if(sType == 1)	sType = 3;
						else			sType = 2;
					}
					
					if (sType == 1 || (sType == 3 && (green - blue) > 0))
					{
						int intensity = 75 - (int)(dbL);
						if(intensity < 0) intensity = 0;
						
						nMelanin += intensity;
						
					}
					else if (sType == 2 || (sType == 3 && (green - blue) <= 0))
					{
						nHb += nA;
						
					}								
				}
			}
			
			m_nSkinToneMelanin_Neck = nMelanin;
			
			m_nSkinToneHb_Neck = nHb;
		}

		// Integer mean over 90000 pixels. Every sum stays at or below 255 * 90000, well within
		// int.
		rsum /= (nCropH*nCropW);
		gsum /= (nCropH*nCropW);
		bsum /= (nCropH*nCropW);


		dbX = (0.606881 * rsum + 0.173505 * gsum + 0.200336 * bsum) / 255.0;
		dbY = (0.298912 * rsum + 0.586611 * gsum + 0.114478 * bsum) / 255.0;
		dbZ = (0.0 * rsum + 0.066097* gsum + 1.116157 * bsum) / 255.0;


		dbX = dbX / 0.981;
		dbY = dbY / 1.000;
		dbZ = dbZ / 1.182;

		if(dbX > 0.008856)	dbX = Math.pow(dbX, 1.0/3.0)*116.0;
		else				dbX = 7.787*dbX*116.0 + 16.0;					
		if(dbY > 0.008856)	dbY = Math.pow(dbY, 1.0/3.0)*116.0;
		else				dbY = 7.787*dbY*116.0 + 16.0;				
		if(dbZ > 0.008856)	dbZ = Math.pow(dbZ, 1.0/3.0)*116.0;					
		else				dbZ = 7.787*dbZ*116.0 + 16.0;

		dbL = dbY - 16.0;
		dbA = 500.0*(dbX - dbY)/116.0;
		dbB = 200.0*(dbY - dbZ)/116.0;						
		
		if (bCheek) {
			
			m_nSkinToneL_Cheek = (int) dbL;

			// Replacing zero avoids a division by zero. atan folds the hue into -90..90, so
			// opposite quadrants give the same angle. For example, a 10 and b 10 give 45.
			if(dbA == 0) dbA = 1e-07;

			m_nSkinToneH_Cheek = (int) (Math.atan(dbB/dbA)*180.0/3.141592);

			m_nSkinToneR_Cheek = rsum;
			m_nSkinToneG_Cheek = gsum;
			m_nSkinToneB_Cheek = bsum;

			m_nSkinToneLABA_Cheek = (int) dbA;
			m_nSkinToneLABB_Cheek = (int) dbB;
		} else {
			
			m_nSkinToneL_Neck = (int) dbL;

			if(dbA == 0) dbA = 1e-07;

			m_nSkinToneH_Neck = (int) (Math.atan(dbB/dbA)*180.0/3.141592);

			m_nSkinToneR_Neck = rsum;
			m_nSkinToneG_Neck = gsum;
			m_nSkinToneB_Neck = bsum;
			
			m_nSkinToneLABA_Neck = (int) dbA;
			m_nSkinToneLABB_Neck = (int) dbB;
		}
	}
}
