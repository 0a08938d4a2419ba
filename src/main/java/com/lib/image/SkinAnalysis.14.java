package com.lib.image;

public class SkinAnalysis {

	public SkinLevel m_SLevelWrinkleNew;

	private void makeLocalNormImage(int[] gImage, int width, int height) {
		int nWidth = 640;
		int i,j;
		int interval = 15;
	
		// Integer scaling, e.g. width 640 gives 15 and width 320 gives 7.
		interval = interval * width / nWidth;
		int nhwidth = width / 2;
		int nhheight = height / 2;

		int gImage_half[] = new int[nhwidth * nhheight];
		int tImage_half[] = new int[nhwidth * nhheight];

		reSize_Linear(gImage, tImage_half, nhwidth,nhheight);
		doGaussian(tImage_half, gImage_half, nhwidth,nhheight);

		int value;


		int nMaskWidth = interval * 2 + 1;
		boolean bMask[] = new boolean[nMaskWidth*nMaskWidth];

		int nMaskX[] = new int[nMaskWidth*nMaskWidth];
		int nMaskY[] = new int[nMaskWidth*nMaskWidth];

		// ring of width 3 just inside the circle of radius interval
		for(i = -interval; i <= interval; i++)
		{
			for(j = -interval; j <=interval; j++)
			{
				int index = (i + interval) + ((j + interval)*nMaskWidth);

				if (Math.sqrt(i*i+j*j) <= interval)
				{
					if (Math.sqrt(i*i+j*j) <= interval-3)
					{
						bMask[index] = false;
					}
					else
					{
						bMask[index] = true;
					}
				}
				else
				{
					bMask[index] = false;
				}
			}
		}

		boolean bTrue;

		int nCount = 0;
		// Axial points at exactly distance interval lie on the ring, but the scan below excludes
		// the outermost row and column, so they are added here.
		nMaskX[nCount] = interval;	nMaskY[nCount] = 0;
		nCount++;
		nMaskX[nCount] = -interval;	nMaskY[nCount] = 0;
		nCount++;
		nMaskX[nCount] = 0;			nMaskY[nCount] = interval;
		nCount++;
		nMaskX[nCount] = 0;			nMaskY[nCount] = -interval;
		nCount++;

		int dirX[] = new int[8];
		int dirY[] = new int[8];
		dirX[0] = -1;	dirY[0] = 0;
		dirX[1] = 0;	dirY[1] = -1;
		dirX[2] = 1;	dirY[2] = 0;
		dirX[3] = 0;	dirY[3] = 1;
		dirX[4] = 1;	dirY[4] = 1;
		dirX[5] = 1;	dirY[5] = -1;
		dirX[6] = -1;	dirY[6] = -1;
		dirX[7] = -1;	dirY[7] = 1;
		

		// collect the border points of the ring as sampling offsets
		for(i = -interval + 1; i <= interval - 1; i++)
		{
			for(j = -interval + 1; j <= interval - 1; j++)
			{
				if (i == 0 && j == 0) continue;

				int index = (i + interval) + ((j + interval)*nMaskWidth);

				bTrue = false;
				if (!bMask[index])
				{
					continue;
				}
            
				// A ring point is kept only if some neighbour lies off the ring, i.e. it sits on
				// the ring's inner or outer edge.
				for(int k = 0; k < 8; k++)
				{
					int index2 = (dirX[k] + i + interval) + ((dirY[k] + j + interval)*nMaskWidth);
					if (!bMask[index2])
					{
						bTrue = true;
					}
				}
            
				if (bTrue)
				{
					nMaskX[nCount] = i;	nMaskY[nCount] = j;
					nCount++;
				}
			}
		}

		int nSum, nPCount;

		// Sampling must read the blurred values, not the averages written during this pass.
		System.arraycopy(gImage_half, 0, tImage_half, 0, gImage_half.length);

		for(j = 0; j < nhheight; j++)
		{
			for(i = 0; i < nhwidth; i++)
			{
				nSum = 0;
				nPCount = 0;
				value = tImage_half[j*nhwidth+i];
				if (value < 0) value+=256;

				for(int k = 0; k < nCount; k++)
				{
					if (nMaskX[k] + i >= 0 && nMaskX[k] + i < nhwidth &&
						nMaskY[k] + j >= 0 && nMaskY[k] + j < nhheight) 
					{
						int index = (nMaskX[k] + i) + (nMaskY[k] + j)*nhwidth;
						int mvalue = tImage_half[index];
						if (mvalue < 0 )mvalue+=256;
							nPCount++;
						nSum += mvalue;
					}
				}
				// nPCount must be non-zero, so at least one sample point has to fall inside the
				// half image.
				value = nSum/nPCount;
				if (value > 255) value = 255;
				if (value < 0 ) value = 0;
				gImage_half[j*nhwidth+i] = value;
			}
		}

		int value1, value2;
		for(j = 0; j < height; j++)
		{
			for(i = 0; i < width; i++)
			{
				value1 = gImage[j*width+i];
				value2 = gImage_half[i/2 + (j/2)*nhwidth];
				// Pixel minus local ring mean, centered on 120, e.g. 100 against a mean of 90
				// gives 130.
				value = value1 - value2 + 120;
				if (value > 255) value = 255;
				if (value < 0) value = 0;

				gImage[j*width+i] = value;
			}
		}
	}

	private void makeLocalNormImage5(int[] gImage, int width, int height) {	
		int i,j;

		int interval = 18;		

		int nhwidth = width / 2;
		int nhheight = height / 2;

		int gImage_half[] = new int[nhwidth * nhheight];
		int tImage_half[] = new int[nhwidth * nhheight];

		reSize_Linear(gImage, tImage_half, nhwidth,nhheight);
		doGaussian(tImage_half, gImage_half, nhwidth,nhheight);

		int value;


		// 37 = 2*18+1, and the ring covers radii above 15 up to 18.
		boolean bMask[] = new boolean[37*37];

		int nMaskX[] = new int[37*37];
		int nMaskY[] = new int[37*37];

		for(i = -interval; i <= interval; i++)
		{
			for(j = -interval; j <= interval; j++)
			{
				int index = (i + interval) + ((j + interval)*37);

				if (Math.sqrt(i*i+j*j) <= interval)
				{
					if (Math.sqrt(i*i+j*j) <= 15)
					{
						bMask[index] = false;
					}
					else
					{
						bMask[index] = true;
					}
				}
				else
				{
					bMask[index] = false;
				}
			}
		}

		boolean bTrue;

		int nCount = 0;
		nMaskX[nCount] = interval;	nMaskY[nCount] = 0;
		nCount++;
		nMaskX[nCount] = -interval;	nMaskY[nCount] = 0;
		nCount++;
		nMaskX[nCount] = 0;			nMaskY[nCount] = interval;
		nCount++;
		nMaskX[nCount] = 0;			nMaskY[nCount] = -interval;
		nCount++;

		int dirX[] = new int[8];
		int dirY[] = new int[8];
		dirX[0] = -1;	dirY[0] = 0;
		dirX[1] = 0;	dirY[1] = -1;
		dirX[2] = 1;	dirY[2] = 0;
		dirX[3] = 0;	dirY[3] = 1;
		dirX[4] = 1;	dirY[4] = 1;
		dirX[5] = 1;	dirY[5] = -1;
		dirX[6] = -1;	dirY[6] = -1;
		dirX[7] = -1;	dirY[7] = 1;
		

		for(i = -interval + 1; i <= interval - 1; i++)
		{
			for(j = -interval + 1; j <= interval - 1; j++)
			{
				if (i == 0 && j == 0) continue;

				int index = (i + interval) + ((j + interval)*37);

				bTrue = false;
				if (!bMask[index])
				{
					continue;
				}
            
				for(int k = 0; k < 8; k++)
				{
					int index2 = (dirX[k] + i + interval) + ((dirY[k] + j + interval)*37);
					if (!bMask[index2])
					{
						bTrue = true;
					}
				}
            
				if (bTrue)
				{
					nMaskX[nCount] = i;	nMaskY[nCount] = j;
					nCount++;
				}
			}
		}

		int nSum, nPCount,nWidth, nHeight;

		System.arraycopy(gImage_half, 0, tImage_half, 0, gImage_half.length);

		for(j = 0; j < nhheight; j++)
		{
			for(i = 0; i < nhwidth; i++)
			{
				nSum = 0;
				nPCount = 0;
				value = tImage_half[j*nhwidth+i];
				if (value < 0) value+=256;

				// sample points outside the image are clamped to the border
				for(int k = 0; k < nCount; k++)
				{				
					nWidth = 0;
					nHeight = 0;
					if(nMaskX[k] + i < 0) 					
						nWidth+=0;
					else if(nMaskX[k] + i >= nhwidth) 	
						nWidth+=(nhwidth-1);
					else 							
						nWidth+=nMaskX[k] + i;

					if(nMaskY[k] + j >= nhheight) 
						nHeight+=(nhheight-1)*nhwidth;
					else if(nMaskY[k] + j < 0) 	
						nHeight+=0;						
					else							
						nHeight+=(nMaskY[k] + j)*nhwidth;
						
					int index = nWidth + nHeight;

					int mvalue = tImage_half[index];
					nPCount++;
					nSum += mvalue;
				}
				value = nSum/nPCount;
				if (value > 255) value = 255;
				if (value < 0 ) value = 0;
				gImage_half[j*nhwidth+i] = value;
			}
		}

		int value1, value2;
		for(j = 0; j < height; j++)
		{
			for(i = 0; i < width; i++)
			{
				value1 = gImage[j*width+i];
				value2 = gImage_half[i/2 + (j/2)*nhwidth];
				value = value1 - value2 + 120;
				if (value > 255) value = 255;
				if (value < 0) value = 0;

				gImage[j*width+i] = value;
			}
		}		
	}

	private void doMedianFilter(int[] gImage, int[] rImage, int width, int height) {
		int i,j;
		int value, index;
		int kindex = 0;
		boolean isTrue;

		int nValue[] = new int[9];

		for(j = 0; j < height; j++)
		{
			for(i = 0; i < width; i++)
			{
				index = 0;
				for(int m = -1; m <= 1; m++)
				{
					for(int n = -1; n <= 1; n++)
					{
						if (i+m < 0) continue;
						if (i+m >= width) continue;
						if (j+n < 0) continue;
						if (j+n >= height) continue;

						value = gImage[(i+m)+((j+n)*width)];
						if(value < 0) value += 256;

						// insert into nValue, kept in descending order
						isTrue = true;
						// kindex is the first slot holding a smaller value, so equal values go
						// after existing ones.
						for(int k = 0; k < index && isTrue; k++)
						{
							if(value > nValue[k])
							{
								kindex = k;
								isTrue = false;
							}
						}

						if (!isTrue)
						{
							for(int k = (index-1); k >= kindex; k--)
							{
								nValue[k+1] = nValue[k];
							}
							nValue[kindex] = value;
							index++;
						}
						else
						{
							nValue[index++] = value;
						}
					}
				}

				// Borders have fewer than 9 samples (4 at corners, 6 on edges); with an even
				// count, index/2 picks the lower middle value.
				rImage[j*width+i] = nValue[index/2];
			}
		}
	}

	private void doGaussian(int[] gImage, int[] rImage, int width, int height) {
		int i,j,value,sum,num;

		int[][] Mask= new int[3][3];

		Mask[0][0] = 1; Mask[1][0] = 2;	Mask[2][0] = 1;
		Mask[0][1] = 2; Mask[1][1] = 4;	Mask[2][1] = 2;
		Mask[0][2] = 1; Mask[1][2] = 2;	Mask[2][2] = 1;
	
		for(j = 0; j < height; j++)
		{
			for(i = 0; i < width; i++)
			{
				sum = 0;
				num = 0;

				for(int m = -1; m <= 1; m++)
				{
					for(int n = -1; n <= 1; n++)
					{
						if (i+m < 0) continue;
						if (j+n < 0) continue;
						if (i+m >= width) continue;
						if (j+n >= height) continue;

						value = gImage[(i+m)+((j+n)*width)];
						// Adding 256 maps signed byte-style values back into 0..255.
						if (value < 0) value += 256;

						sum += Mask[m+1][n+1] * value;
						num += Mask[m+1][n+1];

					}
				}

				// The weights sum to 16 inside the image; at borders only the weights that were
				// used are summed, e.g. 9 at a corner, so the output stays normalized.
				rImage[i+j*width] = sum/num;
			}
		}
	}
	
	public Image StartWrinkle_Thickness(Image pcolorimg) {
		
		Image WrinkleImage;

		int nWidth = pcolorimg.mWidth;
		int nHeight = pcolorimg.mHeight;
	
		// Only 640x480 input is analysed; any other size returns the input object itself and
		// leaves m_SLevelWrinkleNew unchanged.
		if (nWidth != 640 || nHeight != 480) return WrinkleImage = pcolorimg;

		WrinkleImage = new Image();

		WrinkleImage.CopyFrom(pcolorimg);

		int gryImage[] = new int[nWidth*nHeight];
		int soImage[] = new int[nWidth*nHeight];
	
		//////////////  image preprocessing  ///////////////////
	
		int pTempRGB[] = pcolorimg.mpRGB;

		int hthreshold =  40;
		int lthreshold =  20;

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{
				double vmin, vmax,dbred,dbgreen,dbblue,dbs;
				int intensity;

				int index = i + j*nWidth;
				int red = pTempRGB[index]>>16 & 0xff;
				int green = pTempRGB[index]>>8 & 0xff; 
				int blue = pTempRGB[index] & 0xff;
				intensity = (int)(0.299*red + 0.587*green + 0.114*blue);

				///////////////////  global normalization ////////////												
				intensity += hthreshold;
				if(intensity > 255) intensity = 255;
				intensity = intensity - hthreshold - lthreshold;
				if(intensity < 0) intensity = 0;
				intensity = intensity + lthreshold;		

				gryImage[index] = intensity;
						
				dbred = red/255.0;
				dbgreen = green/255.0;
				dbblue = blue/255.0;		

				if(dbred > dbblue)	{
					if(dbred > dbgreen) vmax = dbred;
					else vmax = dbgreen;
				}
				else	{
					if(dbblue > dbgreen) vmax = dbblue;
					else vmax = dbgreen;
				}

				if(dbred < dbblue)	{
					if(dbred < dbgreen) vmin = dbred;
					else vmin = dbgreen;
				}
				else	{
					if(dbblue < dbgreen) vmin = dbblue;
					else vmin = dbgreen;
				}

				// HSL saturation. Pure black and pure white give 0/0, which is NaN, and the int
				// cast at 489 turns NaN into 0.
				if( (vmax+vmin)/2 < 0.5 ) dbs = (vmax - vmin)/(vmax + vmin);
				else dbs = (vmax - vmin)/(2-(vmax+vmin));

				soImage[index] = (int)(255.0*dbs);
			}
		}

		int gImage[] = new int[nWidth*nHeight];
		int sImage[] = new int[nWidth*nHeight];

		/////////////  wrinkle detection with different scales  /////////////

		/////////////////   patch based level detection       /////////////////

		System.arraycopy(gryImage, 0, gImage, 0,gryImage.length);
		makeWrinkle(gImage, 7, nWidth, nHeight, true);

		System.arraycopy(soImage, 0, sImage, 0,soImage.length);
		makeWrinkle(sImage, 7, nWidth, nHeight, false);	

		int thres_g = 10;
		int thres_s = 30;

		/////////////  A potential wrinkle pixel has both 'strong adaptive gradient' and 'low saturation'         ////////////
		int wcImage[] = new int[nWidth*nHeight];

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{
				int index = i + j*nWidth;				
				int intensity = gImage[index];
				int intensity2 = sImage[index];

				if(intensity >= thres_g && intensity2 < thres_s)
					wcImage[index] = 255;
				else
					wcImage[index] = 0;
			}
		}

		int wIndexImage[] = new int[nWidth*nHeight];
		int factor = 1;
		int width = nWidth/factor;
		int height = nHeight/factor;

		int goImage[] = new int[nWidth*nHeight];

		System.arraycopy(gryImage, 0, goImage, 0,gryImage.length);
		System.arraycopy(gryImage, 0, gImage, 0,gryImage.length);

		makeWrinkle(gImage, 3, width, height, false);

		int pResultRGB[] = WrinkleImage.mpRGB;

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{				
				int index = i + j*nWidth;		
				int index2 = (i/factor) + (j/factor)*width;	
				int intensity = gImage[index2];			

				if(intensity >= thres_g && wcImage[index] == 255)
				{
					pResultRGB[index] = Image.GetRGBValue(165,30,30);
					gryImage[index] = 50;
					wIndexImage[index] = 1;
				}
				else
				{
					gryImage[index] = 0;
					wIndexImage[index] = 0;
				}
			}
		}	

		
	
		factor = 2;
		width = nWidth/factor;
		height = nHeight/factor;

		int gImage2[] = new int[width*height];
		int goImage2[] = new int[width*height];
		int bImage2[] = new int[width*height];

		reSize_Linear(goImage, gImage2, width, height);	
		// gImage2 goes through makePyrWrinkle and sizeFilter before it is read as the detection
		// map, so the next level is built from the copy in goImage2.
		System.arraycopy(gImage2, 0, goImage2, 0,gImage2.length);
		makePyrWrinkle(gImage2, bImage2, 3, width, height);
		// The minimum size halves with each halving of resolution: 20, 10, 5.
		sizeFilter(bImage2, gImage2, 20, width, height );

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{				
				int index = i + j*nWidth;		
				int index2 = (i/factor) + (j/factor)*width;		
				int intensity = gImage2[index2];	

				if(intensity >= thres_g && wcImage[index] == 255)
				{
					pResultRGB[index] = Image.GetRGBValue(120,5,5);
					gryImage[index] = 100;
					wIndexImage[index] = 2;
				}
			}
		}

	
		factor = 4;
		width = nWidth/factor;
		height = nHeight/factor;

		int gImage3[] = new int[width*height];
		int goImage3[] = new int[width*height];
		int bImage3[] = new int[width*height];

		int pbImage[] = new int[width*height];
		int pgImage[] = new int[width*height];	

		reSize_Linear(goImage2, gImage3, width, height);	
		System.arraycopy(gImage3, 0, goImage3, 0,gImage3.length);
		System.arraycopy(gImage3, 0, pgImage, 0,gImage3.length);
		makePyrWrinkle(gImage3, bImage3, 3, width, height);
		sizeFilter(bImage3, gImage3, 10, width, height );
	
		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{				
				int index = i + j*nWidth;
				int index2 = (i/factor) + (j/factor)*width;
				int intensity = gImage3[index2];					

				if(intensity >= thres_g && wcImage[index] == 255)
				{
					// Later scales overwrite color and wIndexImage, so the coarsest scale that
					// hits a pixel decides its final level.
					pResultRGB[index] = Image.GetRGBValue(60,5,5);
					gryImage[index] = gryImage[index] + 1;	
					wIndexImage[index] = 4;
				}

				// pbImage marks quarter-scale hits without the saturation test from wcImage.
				if(intensity >= thres_g) pbImage[index2] = 255;
				else pbImage[index2] = 0;
			}			
		}

	
		factor = 8;

		width = nWidth/factor;
		height = nHeight/factor;	

		int gImage4[] = new int[width*height];
		int bImage4[] = new int[width*height];

		reSize_Linear(goImage3, gImage4, width, height);
		makePyrWrinkle(gImage4, bImage4, 3, width, height);
		sizeFilter(bImage4, gImage4, 5, width, height );	
	

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{				
				int index = i + j*nWidth;
				int index2 = (i/factor) + (j/factor)*width;
				int intensity = gImage4[index2];

				if(intensity >= thres_g && wcImage[index] == 255)
				{
					pResultRGB[index] = Image.GetRGBValue(0,0,0);
					gryImage[index] = gryImage[index] + 1;
					wIndexImage[index] = 8;
				}	

				// width is nWidth/8 here, so width*2 is the row length of the quarter-scale
				// pbImage; each eighth-scale hit marks the matching quarter-scale cell.
				if(intensity >= thres_g) pbImage[(i/4) + (j/4)*width*2] = 255;
			}
		}
		
		// Reset to quarter size to match pbImage before postWrinkle and before reading pboImage at
		// 683.
		width = nWidth/4;
		height = nHeight/4;
		

		int pboImage[] = new int[width*height];
		System.arraycopy(pbImage, 0, pboImage, 0,pbImage.length);
		postWrinkle(pboImage,pbImage,width, height);	

		int nWCount = 0, nWThickCount = 0, nWThinCount = 0;

		for(int j = 0; j < nHeight; j++)
		{
			for(int i = 0; i < nWidth; i++)
			{				
				int index = i + j*nWidth;		
				int index2 = (i/4) + (j/4)*width;						

				if(pboImage[index2] == 50)
				{
					// Codes in gryImage are 50 for scale 1 and 100 for scale 2, with 1 added for
					// each of scales 4 and 8. Here 1, 51 and 101 (one coarse hit) or 2, 52 and 102
					// (two) all match, so the pixel is first reset to the input color. The next
					// two checks then restore the finer-scale mark, so their order after this one
					// matters.
					if(gryImage[index]%50 == 1 || gryImage[index]%50 == 2)
					{
						pResultRGB[index] = pTempRGB[index];
						wIndexImage[index] = 0;
					}
					if(gryImage[index] == 51 || gryImage[index] == 52)
					{
						pResultRGB[index] = Image.GetRGBValue(165,30,30);	
						wIndexImage[index] = 1;	
					}
					if(gryImage[index] == 101 || gryImage[index] == 102)
					{
						pResultRGB[index] = Image.GetRGBValue(120,5,5);	
						wIndexImage[index] = 2;	
					}
				}

				// Levels weigh 1, 2, 4, 8 by scale, so coarse detections count more toward the
				// index.
				if(wIndexImage[index] != 0) nWCount+=wIndexImage[index];

				if(wIndexImage[index] == 8)
				{
					nWThickCount+=2;
				}
				else if(wIndexImage[index] == 4)
				{
					nWThickCount++;
				}

				if(wIndexImage[index] == 1) nWThinCount+=2;
				else if(wIndexImage[index] == 2) nWThinCount++;
				
			}
		}

		// Normalized by the pixel count, which is always 640*480 here; e.g. 1000 pixels at level 8
		// give 8000/307200 ≈ 0.026.
		double dbWrinkleIndex = (double)nWCount/(double)((double)nWidth*(double)nHeight);

		// m_SLevelWrinkleNew must be assigned before a 640x480 image is passed in.
		m_SLevelWrinkleNew.SetCurrentValue(dbWrinkleIndex);
		return WrinkleImage;
	}

}
