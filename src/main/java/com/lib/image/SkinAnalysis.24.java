package com.lib.image;
import android.graphics.Rect;
import java.lang.reflect.Array;

public class SkinAnalysis 
{
	ImageProcessing mimgpro;
	public String m_strWPowder;
	public SkinLevel m_SLevelWPowder;
	int[] m_Intensity = null;

	/*************************************************** 심부주름 ***************************************************/
	public Image StartWrinkle_ASN(Image pcolorimg)
	{
		//RGB TO Gray
		int nWidth = pcolorimg.mWidth;
		// Measures deep wrinkles from the gray image. Edge pixels are painted into pcolorimg's own
		// RGB buffer, and the score is stored in m_strWPowder and m_SLevelWPowder.
		int nHeight = pcolorimg.mHeight;

		m_Intensity = new int[nWidth * nHeight];

		Image grayImage = new Image();
		grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
		mimgpro.RGBToGray(pcolorimg, grayImage);

		Image WrinkelImage = new Image();
		WrinkelImage.CopyFrom(pcolorimg);
		boolean[] bImage = new boolean[nWidth*nHeight];
		int[] iImage = new int[nWidth*nHeight];
		int[] iImage2 = new int[nWidth*nHeight];
		int[] iImage3 = new int[nWidth*nHeight];

		// Start Main Processing
		// 1. RGB TO BW
		// 제외 영역 찾기 시작
		int[] pTempRGB = pcolorimg.mpRGB;
		{
			short[] pPixels = grayImage.mpGray;

			for(int i = 0; i < pcolorimg.mArea; i ++)
			{
				int r = (pTempRGB[i] >> 16) & 0xff;	int g = (pTempRGB[i] >> 8) & 0xff;

				// Excludes very bright pixels, and dark pixels whose red and green are within 10
				// of each other.
				if(pPixels[i] > 200 || (pPixels[i] < 150 && Math.abs(r - g) < 10))
					bImage[i] = true;
				else
					bImage[i] = false;
			}

			// Scans 11x11 windows every 10 pixels, so neighbouring windows overlap by one pixel.
			// Any pixel more than 25 away from its window mean is excluded.
			for(int y = 5; y < nHeight; y += 10)
			{
				for(int x = 5; x < nWidth; x += 10)
				{
					int num = 0;
					int sum = 0;
					int cx,cy;

					for(cx = -5; cx <= 5; cx++)
					{
						for(cy = -5; cy <= 5; cy++)
						{
							if(x+cx >= nWidth || y+cy >= nHeight)
								continue;
							sum += pPixels[(y+cy)*nWidth + (x+cx)];
							num++;
						}
					}
					for(cx = -5; cx <= 5; cx++)
					{
						for(cy = -5; cy <= 5; cy++)
						{
							int id = (y+cy)*nWidth + (x+cx);

							if(x+cx >= nWidth || y+cy >= nHeight)
								continue;

							if(Math.abs(sum/num - pPixels[id]) > 25)
								bImage[id] = true;
						}
					}
				}
			}

			int[] histo = new int[256];
			int nMaxi = 0;
			int nMaxHisto = 0;

			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					int id = x + y * nWidth;
					if(!bImage[id])
						histo[pPixels[id]] ++;
				}
			}
			for(int i = 0; i < 256; i++)
			{
				if(histo[i] > nMaxHisto)
				{
					nMaxHisto = histo[i];
					nMaxi = i;
				}
			}

			// Every pixel brighter than the histogram mode minus 15 is excluded, so only skin
			// darker than the typical tone stays. If every pixel was already excluded, the
			// histogram is empty, the mode is 0 and the threshold -15 excludes everything.
			int thres = nMaxi - 15;

			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					int id = x + y * nWidth;
					if(pPixels[id] > thres)
						bImage[id] = true;
				}
			}

			for(int y = 0; y < nHeight; y++)
			{
				for(int x = 0; x < nWidth; x++)
				{
					int id = x + y *nWidth;

					// Clamps each gray value to 100..195. For example, 30 becomes 100, 230 becomes
					// 195 and 150 stays 150.
					int temp = pPixels[id] + 60;
					if( temp > 255 ) temp = 255;
					temp -= 60;

					temp -= 100;
					if(temp < 0) temp = 0;
					temp += 100;

					pPixels[id] = (short)temp;
				}
			}
		}
		{
			// 2. Gaussian
			Image pMedianFilter = new Image();
			pMedianFilter.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);
			mimgpro.Median(grayImage, pMedianFilter,3,3);

			int[][] Mask = new int[5][5];
			short[] pPixels = pMedianFilter.mpGray;

			Mask[0][0] = 2; Mask[1][0] = 7;  Mask[2][0] = 12; Mask[3][0] = 7;  Mask[4][0] = 2;
			Mask[0][1] = 7; Mask[1][1] = 31; Mask[2][1] = 52; Mask[3][1] = 31; Mask[4][1] = 7;
			// The weights sum to 571. At the borders only the weights inside the image are summed,
			// so the result stays a weighted mean, and msum is never 0 because the centre is
			// always inside.
			Mask[0][2] = 12;Mask[1][2] = 52; Mask[2][2] = 127;Mask[3][2] = 52; Mask[4][2] = 12;
			Mask[0][3] = 7; Mask[1][3] = 31; Mask[2][3] = 52; Mask[3][3] = 31; Mask[4][3] = 7;
			Mask[0][4] = 2; Mask[1][4] = 7;  Mask[2][4] = 12; Mask[3][4] = 7;  Mask[4][4] = 2;

			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					int sum = 0;
					int msum = 0;
					for(int i = -2; i <= 2; i++)
					{
						for(int j = -2; j <= 2; j++)
						{
							if(x+i < 0 || y+j < 0 || x+i >= nWidth || y+j >= nHeight)
								continue;

							int nGray = pPixels[(x+i) + (y+j)*nWidth];
							// Adds 256 to negative values so they are read as unsigned bytes.
							if(nGray<0) nGray += (int)0x100;

							sum += nGray * Mask[i+2][j+2];
							msum += Mask[i+2][j+2];
						}
					}
					iImage[y*nWidth+x] = sum / msum;
				}
			}

			// 3. Sobel
			int[][] Mask_X = new int[3][3];
			int[][] Mask_Y = new int[3][3];

			Mask_X[0][0]= -1; Mask_X[1][0]= 0; Mask_X[2][0]= 1;
			Mask_X[0][1]= -2; Mask_X[1][1]= 0; Mask_X[2][1]= 2;
			Mask_X[0][2]= -1; Mask_X[1][2]= 0; Mask_X[2][2]= 1;

			Mask_Y[0][0]=-1; Mask_Y[1][0]=-2; Mask_Y[2][0]=-1;
			Mask_Y[0][1]= 0; Mask_Y[1][1]= 0; Mask_Y[2][1]= 0;
			Mask_Y[0][2]= 1; Mask_Y[1][2]= 2; Mask_Y[2][2]= 1;

			int nMaxX=-0x7ff,nMaxY=-0x7ff;
			int nMinX=0x7ff,nMinY=0x7ff;

			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					int sumx = 0, sumy = 0;
					boolean Edge = true;
					// start sobel
					for(int i = -1; i <= 1; i++)
					{
						for(int j = -1; j <= 1; j++)
						{
							if(x+i < 0 || y+j < 0 || x+i >= nWidth || y+j >= nHeight)
								continue;

							int nGray = iImage[(x+i) + (y+j)*nWidth];

							sumx += nGray * Mask_X[i+1][j+1];
							sumy += nGray * Mask_Y[i+1][j+1];

							// A single excluded pixel in the 3x3 window suppresses the edge at
							// this pixel.
							if( bImage[(x+i) + (y+j)*nWidth] ) Edge = false;//마스크내에 예외픽셀이 있다면 에지 false
						}
					}
					int sum = (int) Math.sqrt((double)(sumx * sumx + sumy * sumy) );

					if(sum > 255)
						sum = 255;

					iImage3[y*nWidth+x] = sum;

					iImage2[y*nWidth+x] = 0;

					if(bImage[x+y*nWidth] == false)
					{
						if(Edge == false) sum = 0;
						if(sum > 20)
						{
							// Marks the edge in the colour image. The gray copy was made earlier,
							// so later steps do not see this paint.
							pTempRGB[x + y * nWidth] = 0xF0505050;
							iImage2[x + y * nWidth] = 1;
						}
					}
				}
			}

			boolean bStop = true;

			// Tries thresholds 120, 125 and 130. It stops after the first one that selects any
			// flat, dark pixel, because that sets bStop to false.
			for( int thres = 120 ; thres <= 130 && bStop ; thres += 5)
			{
				for( int y = 0 ; y < nHeight; y ++)
				{
					for( int x = 0 ; x < nWidth ; x ++ )
					{
						int sum = iImage3[y*nWidth+x];
						if(sum < 20 && iImage[y*nWidth+x] < thres)
						{
							iImage[y*nWidth+x] = 255;
							bStop = false;
						}
						else
							iImage[y*nWidth+x] = 0;

						iImage3[y*nWidth+x] = iImage[y*nWidth+x];
					}
				}

				if(!bStop)
				{
					// Every unselected pixel clears its 5x5 neighbourhood. This erodes the
					// selected mask so that only solid flat areas survive.
					for(int y = 0; y < nHeight; y ++)
					{
						for(int x = 0; x < nWidth; x ++)
						{
							if(iImage3[x + y * nWidth] == 0)
							{
								for(int cx = -2; cx <= 2; cx++)
								{
									for(int cy = -2; cy <= 2; cy++)
									{
										if(x+cx < 0 || y+cy < 0 || x+cx >= nWidth || y+cy >= nHeight)
											continue;
										iImage[(y+cy) * nWidth + (x+cx)] = 0;
									}
								}
							}
						}
					}
					boolean bEmpty = true;

					for(int y = 0; y < nHeight; y ++)
						for(int x = 0; x < nWidth; x ++)
						{
							if(iImage[y*nWidth+x] > 0)
								bEmpty = false;

							if(iImage[y*nWidth+x] == 0 )
								iImage[y*nWidth+x] = -1;
							else
								iImage[y*nWidth+x] = 0;

							// The exclusion mask is discarded here. From now on bImage marks only
							// the boxes around the flat blobs found below.
							bImage[y*nWidth+x] = false;
						}

					// If erosion removed everything, falls back to the uneroded selection so there
					// is still something to label.
					if( bEmpty )
					{
						for(int y = 0; y < nHeight; y ++)
							for(int x = 0; x < nWidth; x ++)
							{
								iImage[y*nWidth+x] = iImage3[y*nWidth+x];
								if(iImage[y*nWidth+x] == 0 )
									iImage[y*nWidth+x] = -1;
								else
									iImage[y*nWidth+x] = 0;
							}
					}
				}
			}

			int nx[] = new int[8];
			int ny[] = new int[8];
			nx[0] = -1; ny[0] =  0;
			nx[1] =  0; ny[1] = -1;
			nx[2] =  1; ny[2] =  0;
			nx[3] =  0; ny[3] =  1;

			nx[4] =  1; ny[4] =  1;
			nx[5] =  1; ny[5] = -1;
			nx[6] = -1; ny[6] = -1;
			nx[7] = -1; ny[7] =  1;

			final int ArraySize = 100000;
			int[] queueListX = new int[ArraySize];
			int[] queueListY = new int[ArraySize];

			int nLabel = 1;

			if(bStop==false)
			{
				int Enqueue = 0;
				int Dequeue = 0;
				for( int y = 0 ; y < nHeight; y ++)
				{
					for( int x = 0 ; x < nWidth ; x ++ )
					{
						// Labels 4-connected regions, using only the first four offsets.
						if( iImage[x + y * nWidth] == 0 )
						{
							nMinX = nMaxX = x;
							nMinY = nMaxY = y;

							int nOnePixel = 1;

							iImage[x + y * nWidth] = nLabel;

							queueListX[Enqueue] = (x);
							queueListY[Enqueue] = (y);
							Enqueue ++;
							// The queues form a ring of 100000 entries. Indexes wrap to 0, and the
							// fill ends when both indexes meet, meaning the queue is empty.
							if( Enqueue == ArraySize ) Enqueue = 0;

							bStop = true;
							while((bStop))
							{
								int px = queueListX[Dequeue];
								int py = queueListY[Dequeue];
								Dequeue ++;
								if( Dequeue == ArraySize ) Dequeue = 0;

								for( int i = 0 ; i < 4 ; i ++ )
								{
									int ix = px + nx[i], iy = py + ny[i];
									if (( ix >= 0 ) && (ix < nWidth) && ( iy >= 0)&&(iy < nHeight ))
									{
										if(iImage[ix + iy * nWidth] == 0)
										{
											nOnePixel++;
											if(px + nx[i] < nMinX) nMinX = px + nx[i];
											if(px + nx[i] > nMaxX) nMaxX = px + nx[i];
											if(py + ny[i] < nMinY) nMinY = py + ny[i];
											if(py + ny[i] > nMaxY) nMaxY = py + ny[i];

											iImage[ix + iy * nWidth] = nLabel;
											queueListX[Enqueue] = (px+nx[i]);
											queueListY[Enqueue] = (py+ny[i]);
											Enqueue ++;
											if( Enqueue == ArraySize ) Enqueue = 0;
										}
									}
								}
								if( Enqueue == Dequeue ) bStop = false;
							}
							nLabel++;
							Dequeue = 0; Enqueue = 0;

							// Each blob larger than one pixel gets its bounding box, widened by 3
							// and clipped to the image, excluded from the edge count.
							if(nOnePixel > 1)
							{
								int margin = 3;
								nMinX -= margin;
								nMinY -= margin;
								nMaxX += margin;
								nMaxY += margin;

								if(nMinX < 0) nMinX = 0;
								if(nMaxX >= nWidth) nMaxX = nWidth - 1;
								if(nMinY < 0) nMinY = 0;
								if(nMaxY >= nHeight) nMaxY = nHeight - 1;

								for(int xx = nMinX; xx <= nMaxX; xx++)
									for(int yy = nMinY; yy <= nMaxY; yy++)
										bImage[yy*nWidth+xx] = true;
							}
						}
					}
				}
			}

			// 최종 처리

			int nBw = 0;

			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					int id = x + y * nWidth;
					if(bImage[id] == true)
					{
						iImage[id] = 255;
						if(iImage2[id] == 1)
						{
							pTempRGB[id] = 0xF0808080;
						}

						iImage2[id] = -1;
					}
					else
					{
						if(x == 0 || x == nWidth-1 || y == 0 || y == nHeight-1)
						{
							iImage[id] = 0;
							if(iImage2[id] == 1)
							{
								pTempRGB[id] = 0xF0808080;
							}

							iImage2[id] = -1;
						}
						else
						{
							iImage[id] = 0;
						}
					}

					iImage[id] = -1;

					// nBw counts every pixel outside the excluded boxes and the image border. Edge
					// pixels among them become 0, which seeds the second labeling.
					if(iImage2[id] >= 0)
					{
						nBw++;
						if(iImage2[id] > 0) iImage[id] = 0;
					}
				}
			}

			int nSum = 0;
			nLabel = 1;
			int Enqueue = 0, Dequeue = 0;
			for( int y = 0 ; y < nHeight; y ++)
			{
				for( int x = 0 ; x < nWidth ; x ++ )
				{
					if( iImage[x + y * nWidth] == 0 )
					{
						nMinX = nMaxX = x;
						nMinY = nMaxY = y;
						int nOnePixel = 1;

						iImage[x + y * nWidth] = nLabel;

						queueListX[Enqueue] = (x);
						queueListY[Enqueue] = (y);

						Enqueue ++;
						if( Enqueue == ArraySize ) Enqueue = 0;

						bStop = true;
						while((bStop))
						{
							int px = queueListX[Dequeue];
							int py = queueListY[Dequeue];

							Dequeue ++;
							if( Dequeue == ArraySize ) Dequeue = 0;

							for( int i = 0 ; i < 4 ; i ++ )
							{
								int ix = px + nx[i], iy = py + ny[i];
								if (( ix >= 0 ) && (ix < nWidth) && ( iy >= 0)&&(iy < nHeight ))
								{
									if(iImage[ix + iy * nWidth] == 0)
									{
										nOnePixel++;
										if(px + nx[i] < nMinX) nMinX = px + nx[i];
										if(px + nx[i] > nMaxX) nMaxX = px + nx[i];
										if(py + ny[i] < nMinY) nMinY = py + ny[i];
										if(py + ny[i] > nMaxY) nMaxY = py + ny[i];

										iImage[ix + iy * nWidth] = nLabel;

										queueListX[Enqueue] = (px+nx[i]);
										queueListY[Enqueue] = (py+ny[i]);

										Enqueue ++;
										if( Enqueue == ArraySize ) Enqueue = 0;
									}
								}
							}
							if( Enqueue == Dequeue )
							{
								bStop = false;
							}
						}
						nLabel++;

						Dequeue = 0; Enqueue = 0;
						int nWidth1 = Math.abs(nMaxX-nMinX), nHeight1 = Math.abs(nMaxY-nMinY);
						int thres;
						if( nWidth1 > nHeight1 )  thres = nWidth1;
						else thres = nHeight1;

						// Each edge component adds its size times its longer bounding-box side.
						// For example, a 20-pixel horizontal line spans 19 in x and adds 20*19 =
						// 380.
						nSum += nOnePixel * thres;
					}
				}
			}
			double dWrinkle = 0;
			if(nBw == 0)
				dWrinkle = 0;
			else
				dWrinkle = 10 * Math.log10((double)nSum / nBw) + 30;

			m_strWPowder = GetSimpleDouble("" + dWrinkle);
			m_SLevelWPowder.SetCurrentValue(dWrinkle);
		}
		return pcolorimg;
	}	
	/***************************************************************************************************************/


	/********************************************* New Wrinkle Algorithm *******************************************/
	//F1 : Fine Wrinkle Distribution(다중) : 잔주름, 모공, 눈가, 이마...가장 기본
	//F2 : Deeper Wrinkle Distribution : 심부주름의 길이나 등으로 측정, 심부주름의 여부 알기
	/*************************************************************************************************************/

	private void CrossShapedBinary(Image grayimg, Image resultimg)
	{
		// Sets a pixel to 0 when it is below the mean of 14 samples plus 1, otherwise to 255. The
		// samples are the pixels 4, 6 and 7 away on each of the four arms, plus the centre counted
		// twice. The 7-pixel border is never written, which keeps every offset inside the image.
		short[] pPixels = grayimg.mpGray;
		short[] pResultPixels = resultimg.mpGray;

		int nwidth = grayimg.mWidth;
		int nheight = grayimg.mHeight;

		double dConstant = 1.0;

		for(int y = 7; y < nheight-7; y++)
		{
			for(int x = 7; x < nwidth-7; x++)
			{
				int index = x + y * nwidth;
				double dCrossSum = pPixels[index + 4] + pPixels[index + 6] + pPixels[index + 7] +
						pPixels[index - 4] + pPixels[index - 6] + pPixels[index -7] +
						pPixels[index + 4 * nwidth] + pPixels[index + 6 * nwidth] + pPixels[index + 7 * nwidth] +
						pPixels[index - 4 * nwidth] + pPixels[index - 6 * nwidth] + pPixels[index - 7 * nwidth] + pPixels[index] * 2;

				if(pPixels[index] < (dCrossSum / 14 + dConstant)) pResultPixels[index] = 0;
				else pResultPixels[index] = 255;
			}
		}
	}

	/**
	 * Averages the lengths of horizontal runs longer than 7 inside rect. A run starts at a 255
	 * pixel, grows with each following 0 and ends at the next 255. A run still open at the end of
	 * a row is dropped. Returns 0 when no run qualifies.
	 */
	private double GetFineWrinkle(Image grayimg, Rect rect)
	{
		int nRL2Threshold = 7;
		int nCrossShapedBinaryRadius = 7;

		// Shrinks the caller's Rect in place by 7 on every side.
		rect.left += nCrossShapedBinaryRadius; rect.top += nCrossShapedBinaryRadius;
		rect.right -= nCrossShapedBinaryRadius; rect.bottom -= nCrossShapedBinaryRadius;

		short[] pPixels = grayimg.mpGray;
		int nwidth = grayimg.mWidth;
		int nCurrentRunlength = 0;
		int nSum7Runlength = 0; int nCount7Runlength = 0;

		for(int y = rect.top; y < rect.bottom; y++)
		{
			boolean bRun = false;
			for(int x = rect.left; x < rect.right; x++)
			{
				int index = x + y *nwidth;
				if(bRun && pPixels[index] == 0) nCurrentRunlength++;
				else if(bRun && pPixels[index] == 255)
				{
					bRun = false;
					if(nCurrentRunlength > nRL2Threshold)
					{
						nCount7Runlength++;
						nSum7Runlength += nCurrentRunlength;
					}
				}
				else if(bRun == false && pPixels[index] == 255)
				{
					bRun = true;
					nCurrentRunlength = 1;
				}
			}
		}

		if(nCount7Runlength < 1) nCount7Runlength = 1;

		return (double)(1.0 * nSum7Runlength / nCount7Runlength);
	}

	/**
	 * Counts non-overlapping 9x9 boxes in which more than 9*9*60/100 = 48 of the 81 pixels are 0.
	 * The caller's Rect is shrunk in place by 7 on every side.
	 */
	private int GetDeeperWrinkle(Image grayimg, Rect rect)
	{
		int nBoxSize = 9;
		int nCrossShapedBinaryRadius = 7;

		rect.left += nCrossShapedBinaryRadius; rect.top += nCrossShapedBinaryRadius;
		rect.right -= nCrossShapedBinaryRadius; rect.bottom -= nCrossShapedBinaryRadius;

		short[] pPixels = grayimg.mpGray;
		int nwidth = grayimg.mWidth;
		int nBoxCount = 0;

		final int nBlackDotThreshold = nBoxSize * nBoxSize * 60 / 100;

		for(int y = rect.top; y < rect.bottom-nBoxSize; y += nBoxSize)
		{
			for(int x = rect.left; x < rect.right-nBoxSize; x += nBoxSize)
			{
				int nCurrentBlackDotSum = 0;

				for(int j = 0; j < nBoxSize; j++)
				{
					for(int i = 0; i < nBoxSize; i++)
					{
						if(pPixels[x + i + (y+j) * nwidth] == 0) nCurrentBlackDotSum++;
					}
				}

				if(nCurrentBlackDotSum > nBlackDotThreshold) nBoxCount++;
			}
		}

		return nBoxCount;
	}

	/********************************************************************************************************/
	public Image StartPore(Image pcolorimg)
	{
		// Crops a 520x390 area centred in a fixed 640x480 frame, whatever the input's size. Here
		// ox = 320-260 = 60 and oy = 240-195 = 45, giving (60,45)-(580,435).
		Rect rtCrop = new Rect(0, 0, 520, 390);
		Rect rtOrg = new Rect(0, 0, 640, 480);
		int ox = rtOrg.centerX() - rtCrop.centerX();
		int oy = rtOrg.centerY() - rtCrop.centerY();
		rtCrop.set(rtCrop.left + ox, rtCrop.top + oy, rtCrop.right + ox, rtCrop.bottom + oy);

		Image image = pcolorimg.GetCropImage(rtCrop);

		Pore(image);

		return image;
	}

	/**
	 * Runs Pore on the whole input without cropping and returns the same object.
	 */
	public Image StartPore_APM(Image pcolorimg)
	{
		Pore(pcolorimg);


		return pcolorimg;
	}

}
