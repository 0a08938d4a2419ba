package com.lib.image;
import java.util.Arrays;

public class SkinAnalysis {

    public SkinLevel m_SLevelWrinkle;

    /*
     * Wrinkle analysis: downsizes the colour image, builds grey and saturation maps,
     * finds the dominant line orientations, marks the wrinkles on a copy of the image
     * and scores the wrinkle index.
     */
    private Image StartWrinkle_Thickness_New( Image pcolorimg, boolean b3D, Image p3DImage )
    {
        int hthreshold = 40;
        int lthreshold = 20;

        int i, j, index, index2;
        int factor = 2;
        int thres_g;
        // The result grid below assumes the half-size image is exactly twice this size, which
        // holds when the source width and height are multiples of 4.
        int nWidth = pcolorimg.mWidth/factor;
        int nHeight = pcolorimg.mHeight/factor;

        Image presizeColorimg2 = new Image(nWidth, nHeight, false);
        reSize_ColorLinear(pcolorimg, presizeColorimg2, nWidth, nHeight);

        nWidth = pcolorimg.mWidth/(factor*factor);
        nHeight = pcolorimg.mHeight/(factor*factor);
        Image presizeColorimg = new Image(nWidth, nHeight, false);
        reSize_ColorLinear(presizeColorimg2, presizeColorimg, nWidth, nHeight);

        Image WrinkleImage = new Image();
        WrinkleImage.CopyFrom(presizeColorimg2);

        int[] gryImage = new int[nWidth*nHeight];
        int[] soImage  = new int[nWidth*nHeight];

        int[] pTempRGB;
        pTempRGB  = presizeColorimg.mpRGB;

        int nred, ngreen, nblue, nintensity, nintensity2;
        for( j = 0 ; j < nHeight ; j++ )
        {
            for( i = 0 ; i < nWidth ; i++ )
            {
                index = i + j * nWidth;
                nred = (pTempRGB[index] >> 16) & 0xFF;
                ngreen = (pTempRGB[index] >> 8) & 0xFF;
                nblue = (pTempRGB[index]) & 0xFF;

                // The add-clamp-subtract steps limit grey to 20..215; for example 230 becomes 215
                // and 5 becomes 20.
                nintensity = (int)(0.299 * nred + 0.587 * ngreen + 0.114  * nblue );
                nintensity += hthreshold;
                if( nintensity > 255 )
                {
                    nintensity = 255;
                }
                nintensity -= hthreshold;
                nintensity -= lthreshold;
                if( nintensity < 0 )
                {
                    nintensity = 0;
                }
                nintensity += lthreshold;

                gryImage[index] = nintensity;

                double dbred, dbgreen, dbblue, dbs;
                double vmax, vmin;

                dbred = (double) nred / 255;
                dbgreen = (double) ngreen / 255;
                dbblue = (double) nblue / 255;

                if( dbred > dbblue )
                {
                    if( dbred > dbgreen )
                        vmax = dbred;
                    else vmax = dbgreen;
                }
                else
                {
                    if( dbblue > dbgreen )
                        vmax = dbblue;
                    else vmax = dbgreen;
                }
                if( dbred < dbblue )
                {
                    if( dbred < dbgreen )
                        vmin = dbred;
                    else vmin = dbgreen;
                }
                else
                {
                    if( dbblue < dbgreen )
                        vmin = dbblue;
                    else vmin = dbgreen;
                }

                // This is HSL saturation. For pure black or pure white it is 0/0 (NaN), which the
                // int cast turns into 0.
                if( (vmax+vmin)/2 < 0.5 )
                    dbs = (vmax-vmin) / (vmax + vmin);
                else
                    dbs = (vmax-vmin) / (2.0 - (vmax + vmin));
                nintensity = (int)(255*dbs);

                soImage[index] = nintensity;
            }
        }

        // 1st, Noise Remove
        removeNoise(gryImage, 2, true, 3, 180, nWidth, nHeight);
        removeNoise(gryImage, 1, false, 3, 160, nWidth, nHeight);
        removeNoise(gryImage, 2, false, 3, 130, nWidth, nHeight);

		int[] gImage  = new int[nWidth*nHeight];
        int[] sImage  = new int[nWidth*nHeight];        
		int[] goImage  = new int[nWidth*nHeight];
        int[] bImage  = new int[nWidth*nHeight];

		System.arraycopy(gryImage, 0, gImage, 0, gryImage.length);
		// goImage keeps the denoised grey map for the second pass, because gImage is read
		// afterwards as the makePyrWrinkle response.
		System.arraycopy(gryImage, 0, goImage, 0, gryImage.length);
        makePyrWrinkle(gImage,bImage,3,nWidth,nHeight);

		System.arraycopy(soImage, 0, sImage, 0, soImage.length);
		makeWrinkle(sImage, 2, nWidth, nHeight,false);

        // Wrinkle Candidate
        thres_g = 50;
        int thres_s;
        thres_s = 100;

        int[] wcImage  = new int[nWidth*nHeight];        

		for( j = 0 ; j < nHeight ; j++ ) {
			for( i = 0 ; i < nWidth ; i++ ) {
				index = i + j * nWidth;
			
				nintensity = gImage[index];
				nintensity2 = sImage[index];
								
				// A candidate has a strong grey response and low saturation.
				if( nintensity >= thres_g && nintensity2 < thres_s )
				{
					wcImage[index] = 255;
				}	
				else
				{
					wcImage[index] = 0;
				}
						
			}
		}
		
        int[] geImage  = new int[nWidth*nHeight];        
		System.arraycopy(wcImage, 0, geImage, 0, wcImage.length);        
		makeSkeletonImage(geImage,nWidth,nHeight);
		makeLineOrientationImage(geImage,nWidth,nHeight);
		int i_tmp, i_tmp2, sum;
		int[] histo_angle = new int[6];
		int n_angle, n_angle2;
		for( i = 0 ; i < 6 ; i++ )
		{
				histo_angle[i] = 0;
		}

		for( j = 0 ; j < nHeight ; j++ ) {
			for( i = 0 ; i < nWidth ; i++ ) {
				index = i + j * nWidth;
			
				nintensity = geImage[index];
				if( nintensity != 255 ) {
					// Bins are 60 degrees wide and overlap by 30, so each angle counts in two
					// bins. Bin 5 wraps: values below 30 are shifted by 180 to land in 150..209.
					// The value 255 is skipped.
					for( i_tmp=0;i_tmp<6;i_tmp++ )
					{
						if( i_tmp == 5 && nintensity < 30 )
							nintensity = nintensity + 180;
							
						if( nintensity >= i_tmp*30 && nintensity < (i_tmp+2)*30 )
							histo_angle[i_tmp]++;
					}
				}				
			}
		}

		boolean isTrue = false;
		sum = 0;
		int max, max2; 
		max = max2 = 0;
		n_angle = n_angle2 = 0;
		int avg = 0;

		for( i = 0 ; i < 6 ; i++ )
		{
			sum += histo_angle[i];
			// Keeps the two fullest bins. On a tie the earlier bin wins, and all-empty bins leave
			// both at 0.
			if( histo_angle[i] > max )
			{
				max2 = max;
				max = histo_angle[i];
				n_angle2 = n_angle;
				n_angle = i;
			}
			else if( histo_angle[i] > max2 )
			{
				max2 = histo_angle[i];
				n_angle2 = i;
			}
		}
		avg = sum/6;
		
		if( ((double)(max+max2)/sum) >= 0.5 )
			isTrue = true;
		
		int count = 0;
		for( i = 0 ; i < 6 ; i++ )
		{
			if( histo_angle[i] > avg )
				count++;
		}
		if( count <= 2 )
			isTrue = true;

		// Every pixel was counted twice, so this needs about 500 oriented pixels. It also covers
		// sum 0, where the ratio above is NaN.
		if( sum < 1000 )
			isTrue = false;
		// bImage is reused from here as the mask of the two dominant orientations.
		Arrays.fill(bImage, 0);

		if( isTrue )
		{
			for( j = 0 ; j < nHeight ; j++ ) {
				for( i = 0 ; i < nWidth ; i++ ) {
					index = i + j * nWidth;					
					nintensity = geImage[index];

					i_tmp = n_angle;
					if( i_tmp == 5 && nintensity < 30 )
						nintensity = nintensity + 180;
							
					// 255 never falls in a bin, because the highest bin ends at 210.
					if( nintensity >= i_tmp*30 && nintensity < (i_tmp+2)*30 )
						bImage[index] = 255;
					i_tmp2 = n_angle2;
					if( i_tmp2 == 5 && nintensity < 30 )
						nintensity = nintensity + 180;
							
					if( nintensity >= i_tmp2*30 && nintensity < (i_tmp2+2)*30 )
						bImage[index] = 255;

					if( bImage[index] == 255 )
					{
						// Neighbours marked ahead in scan order are themselves grown when reached,
						// so marks spread right and down along strong grey.
						for( int k_x = -1; k_x <= 1; k_x++ )
						{
							for( int k_y = -1; k_y <= 1; k_y++ )
							{
								if( i + k_x >= 0 && i + k_x < nWidth && j + k_y >= 0 && j + k_y < nHeight )
								{
									index2 = (i + k_x) + (j + k_y)*nWidth;
									if( gImage[index2] >= thres_g )
										bImage[index2] = 255;
								}
							}
						}
					}
				}
			}
		}
		
		// WrinkleResult Image
        int[] pResultRGB;		

        int[] wIndexImage  = new int[nWidth*nHeight];        
		Arrays.fill(wIndexImage, 0);
        int index3;
        pResultRGB = WrinkleImage.mpRGB;


		for( j = 0 ; j < nHeight*2 ; j++ ) {
			for( i = 0 ; i < nWidth*2 ; i++ ) {
				// Each quarter-size pixel is painted as a 2x2 block of the half-size image.
				index = i/2 + j/2 * nWidth;
                index3 = i + j * nWidth*2;
			

				if( bImage[index] == 255 && wcImage[index] != 0 )
				{
					pResultRGB[index3] = Image.GetRGBValue(255,80,27);//orange
					wIndexImage[index] = 1; //orange
				}

			}
		}

        // Make Wrinkle Image - Second
		factor = 2;
		// The second pass runs at one-eighth of the source size with a stricter grey threshold.
		thres_g = 60;
		int width = nWidth/factor;
		int height = nHeight/factor;
	
        int[] gImage2  = new int[width*height];
        int[] bImage2  = new int[width*height];
        int tempImage[] = new int[width*height];

		reSize_Linear(goImage,tempImage,width,height);
		doGaussian(tempImage,gImage2,width,height);
		makePyrWrinkle(gImage2,bImage2,3,width,height);

		sizeFilter(bImage2,gImage2,120,width,height);
		Arrays.fill(bImage2, 0);

		for( j = 0 ; j < nHeight ; j++ ) {
			for( i = 0 ; i < nWidth ; i++ ) {
				index = i + j * nWidth;
				index2 = i/factor + j/factor * width;
				
				nintensity = gImage2[index2];

				// One coarse pixel covers 2x2 quarter-size pixels, and any one candidate among
				// them marks it.
				if( nintensity >= thres_g && wcImage[index] == 255 )
					bImage2[index2] = 255;
			}
		}

		System.arraycopy(bImage2, 0, gImage2, 0, bImage2.length);
		sizeFilter(bImage2,gImage2,15,width,height);

		int nWCount = 0;
        short[] p3DGray = null;
        if( b3D )
        {
            p3DGray = p3DImage.mpGray;
        }        
		
		for( j = 0 ; j < nHeight*2 ; j++ ) {
			for( i = 0 ; i < nWidth*2 ; i++ ) {
				index = i/2 + j/2 * nWidth;
				index2 = i/2/factor + j/2/factor * width;
                index3 = i + j * nWidth*2;
		
				if( gImage2[index2] != 0 )
				{
					pResultRGB[index3] = Image.GetRGBValue(150,30,10);//dark red

					// Dark red overwrites orange, and its weight of 4 replaces the weight of 1.
					wIndexImage[index] = 4;//dark red
				}
				if( wIndexImage[index] != 0 ) 
				{
				    nWCount += wIndexImage[index];
                    // This runs four times per quarter-size pixel, so each marked entry drops by
                    // 40. The short value wraps if it goes below its range.
                    if( b3D ) p3DGray[index] -= 10;
				}
            }
        }
        
        
        // Each quarter pixel is summed four times. For example, on a 100x100 grid, 50 orange
        // pixels give 200/10000*100 = 2.0.
        double dbWrinkleIndex = ((double)nWCount/(nWidth*nHeight))*100.0;
        m_SLevelWrinkle.SetCurrentValue(dbWrinkleIndex);
        
        return WrinkleImage;
	}

}
