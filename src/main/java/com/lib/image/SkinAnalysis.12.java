package com.lib.image;
import java.lang.reflect.Array;

public class SkinAnalysis {
    /**
     * Pixel coordinates of one label; size first counts pixels, then serves as the fill position.
     */
    class CLabelInfo {
        int     size = 0;
        int     []pointX = null;
        int     []pointY = null;            
    }
	private int m_nWrHTh = 40;			// 주름 검출 시 사용하는 Threshold
	private int m_nWrLTh = 20;
	/**
	 * Widths are in pixels of the half-size image; ratios are in tenths.
	 */
	private int m_nWrWidth1 = 20;		// 주름으로 판정하는 최소폭
	private int m_nWrRatio1 = 5;
	private int m_nWrWidth2 = 10;		// 주름으로 판정하는 최소폭
	private int m_nWrRatio2 = 2;
	private int m_nWrWeight = 0;		// 주름을 추가할 경우의 가중치
	private int m_nWrTh = 35;
    public SkinLevel m_SLevelWrinkle;

    /**
     * Marks wrinkle candidates on a half-size copy of pcolorimg, returns that copy and stores the
     * wrinkle index in m_SLevelWrinkle.
     */
    private Image StartWrinkle_New_Half(Image pcolorimg, boolean b3D, Image p3DImage)
	{	
		// Color Image Copy
		int nWidth = pcolorimg.mWidth/2;
		int nHeight = pcolorimg.mHeight/2;
		
		Image presizeColorimg = new Image(nWidth, nHeight, false);
		reSize_ColorLinear(pcolorimg, presizeColorimg, nWidth, nHeight);
                		
		Image WrinkleImage = new Image(); 
		WrinkleImage.CopyFrom(presizeColorimg);		
		
		// Color Gray Image
		int         []gryImage = new int[nWidth*nHeight];
		int         []vsImage = new int[nWidth*nHeight];

		int []pTempRGB = presizeColorimg.mpRGB;
		int j = 0, i = 0, index = 0;
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;
				
				int red = (pTempRGB[index]>>16) & 0xff;
				int green = (pTempRGB[index]>>8) & 0xff;
				int blue = pTempRGB[index] & 0xff;
                
                // The weights sum to 1, so gray stays within 0..255.
                gryImage[index] = (int)(0.299*red + 0.587*green + 0.114*blue);
			}
		}
		// gryImage를 Smoothing
		removeBodyHair5(gryImage, 3, 5, 200, 5, 2, nWidth, nHeight, true);		

		// Intensity 높여서 Threshold        
		int hthreshold = m_nWrHTh;
		int lthreshold = m_nWrLTh;
		double dbs,vmin,vmax, dbred, dbgreen, dbblue;	
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;

                int red = (pTempRGB[index]>>16) & 0xff;
                int green = (pTempRGB[index]>>8) & 0xff;
                int blue = pTempRGB[index] & 0xff;
                
                dbred = (double)red/255.0;
                dbgreen = (double)green/255.0;
                dbblue = (double)blue/255.0;
                
                vmax = (dbred > dbblue)?((dbred > dbgreen)?dbred:dbgreen):((dbblue > dbgreen)?dbblue:dbgreen);
                vmin = (dbred < dbblue)?((dbred < dbgreen)?dbred:dbgreen):((dbblue < dbgreen)?dbblue:dbgreen);
                
                // HSL 채도
                dbs = (((vmax+vmin)/2.0)<0.5) ? (vmax-vmin)/(vmax+vmin) : (vmax-vmin)/(2.0-(vmax+vmin));
                
                // For pure black or pure white, vmax equals vmin and the divisor is 0, so dbs is
                // 0/0 = NaN. The int cast turns NaN into 0.
                int intensity = (int)(255*dbs);

				intensity = intensity + (100);
				if(intensity>255) intensity = 255;
				// Net effect caps saturation at 155. Example: 255 becomes 355, is clamped to 255
				// and ends as 155.
				intensity = intensity - (100);
                
				vsImage[index] = intensity; 

				intensity = gryImage[index] + hthreshold;
				if(intensity>255) intensity = 255;
				intensity = intensity - hthreshold - lthreshold;
				if(intensity<0) intensity = 0;
				// Net effect clamps gray to [lthreshold, 255-hthreshold], which is [20, 215] with
				// the defaults. Example: 5 becomes 20 and 230 becomes 215.
				intensity = intensity + lthreshold;

				gryImage[index] = intensity;
			}
		}
		
		// gryImage의 검출된 부분에 gray values
        removeNoise(gryImage, 3, true, 3, 180, nWidth, nHeight);
        removeNoise(gryImage, 2, false, 3, 160, nWidth, nHeight);
		
		makeLocalNormImage(gryImage, nWidth, nHeight);
		
        int             []rgImage = new int[nWidth*nHeight];	
        int             []wcImage = new int[nWidth*nHeight];	
        
		System.arraycopy(gryImage, 0, rgImage, 0, gryImage.length);        
		makeWrinkleImage3(rgImage, 5, nWidth, nHeight, false);

		removeBodyHair5(vsImage, 4, 4, 140, 10, 5, nWidth, nHeight, false);
		
		// gryimage threshold 값
		int thres = m_nWrTh;
		int thres_v = 20;

		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;

				int intensity = rgImage[index];
				int intensity2 = vsImage[index];

				// A pixel is kept only where capped saturation exceeds 20 and rgImage is at least
				// m_nWrTh.
				if(intensity2>thres_v)
				{
					if(intensity>=thres)
					{
						wcImage[index] = intensity;
					}
					else
					{
						wcImage[index] = 0;
					}
				}
				else
				{
					wcImage[index] = 0;
					rgImage[index] = 0;
				}
			}
		}
		// rgImage = Binary Image Extract

		int []is = new int[2];
		// histo_angle becomes int[6][nLabel], with one row per angle bin and one column per label.
		is[0] = 6;
        
		int []rtImage = new int[nWidth*nHeight];	
		System.arraycopy(wcImage, 0, rtImage, 0, wcImage.length);
		int nLabel = 0;
		int []nImage = new int[nWidth*nHeight];

		//세선화
		nLabel = postWrinkle5(rtImage, nImage, nWidth, nHeight);
		makeLineOrientationImage(rtImage, nWidth, nHeight);

		is[1] = nLabel;
		
		//Binary Image의 Label과 Orientation을계산
		int histo_angle[][] = (int[][])Array.newInstance(int.class, is);
		
		int maxIndex[] = new int[nLabel];
		int sumLabel[] = new int[nLabel];
		int labelAngle[] = new int[nLabel];
		int countLabel[] = new int[nLabel];
        
		int k = 0;
		for(k = 0;k<6;k++)
		{
			for(i = 0;i<nLabel;i++)
			{
				histo_angle[k][i] = 0;
			}
		}
		for(k = 1;k<nLabel;k++)
		{
			countLabel[k] = 0;			
		}
        
		// True means the pixel has not yet been reached by the label fill.
		boolean isndImage[] = new boolean[nWidth*nHeight];
		int ndImage[] = new int[nWidth*nHeight];
		
		final int ArraySize = nWidth*nHeight;
		int queueListX[] = new int[ArraySize];
		int queueListY[] = new int[ArraySize];
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;
				if(wcImage[index]!=0)
				{
					// Detected pixels start at 0, free to take a label; the rest start at -1,
					// which the fill never crosses. Skeleton pixels then get their label.
					ndImage[index] = 0;
				}
				else
				{
					ndImage[index] = -1;
				}
				int intensity = nImage[index];
				int intensity3 = rtImage[index];
				
				if(intensity>0)
				{
					for(k = 0;k<6;k++)
					{
						// The shift happens only on the last pass, so the earlier bins see the
						// unshifted angle.
						if(k==5 && intensity3<30)
						{
							intensity3 += 180;
						}
						
						// Bin k covers [30k, 30k+60), so the windows overlap by 30 and each
						// orientation counts in two bins. Bin 5 wraps: angles under 30 are shifted
						// by 180, so it covers 150..179 and 0..29. Example: 10 falls in bins 0 and
						// 5, and 45 in bins 0 and 1.
						if(intensity3>=(k*30) && intensity3<((k+2)*30) )
						{
							histo_angle[k][intensity]++;	//방향성 각 값을 히스토그램으로 작성
						}
					}

					countLabel[intensity]++;
					ndImage[index] = intensity;
				}
				isndImage[index] = true;
			}
		}
		
        
		//가장 많은 angle을 저장
		for(k = 1;k<nLabel;k++)
		{
			if(countLabel[k]!=0)
			{
				// Ties keep the lower bin, and labels with no pixels keep bin 0.
				int maxV = histo_angle[0][k];
				maxIndex[k] = 0;

				for(i = 1;i<6;i++)
				{
					if(maxV<histo_angle[i][k])
					{
						maxV = histo_angle[i][k];
						maxIndex[k] = i;
					}
				}
			}
		}
        
		// 8-neighbour offsets: the four axis neighbours first, then the diagonals.
		int dirX[] = new int[8];
		int dirY[] = new int[8];
		dirX[0] = -1;dirY[0] = 0;
		dirX[1] = 0;dirY[1] = -1;
		dirX[2] = 1;dirY[2] = 0;
		dirX[3] = 0;dirY[3] = 1;
		dirX[4] = 1;dirY[4] = 1;
		dirX[5] = 1;dirY[5] = -1;
		dirX[6] = -1;dirY[6] = -1;
		dirX[7] = -1;dirY[7] = 1;
        
		// 8방향 Queue 탐색으로 Label을 주변 검출 영역까지 확장
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;
                
				// Flood fill from each unvisited labelled pixel. It spreads the label into
				// detected pixels that have no label yet (ndImage 0). It also takes over adjacent
				// unvisited pixels of other labels, so touching labels merge into the one met
				// first in row-major order. Pixels at -1 stop the spread.
				if(ndImage[index]>0&&isndImage[index])
				{
					// Every pixel is marked visited before or when it is queued, so it enters the
					// queue at most once and the queue never outgrows nWidth*nHeight.
					isndImage[index] = false;
			
					int label = ndImage[index];
					int pointt = 0, pointb = 0;
					queueListX[pointb] = i;
					queueListY[pointb++] = j;
					boolean isTrue = true;
				
					while(isTrue)
					{
						int ptx = queueListX[pointt];
						int pty = queueListY[pointt++];
					
						for(k = 0;k<8;k++)
						{
							if(dirX[k]+ptx<0 || dirX[k]+ptx>=nWidth || dirY[k]+pty<0 || dirY[k]+pty>=nHeight )
								continue;
							
							// Reusing index is harmless because the outer loop recomputes it for
							// each pixel.
							index = (dirX[k]+ptx) + (dirY[k]+pty)*nWidth;
                            
							// Neighbouring skeleton pixels take the current label too, so the
							// second angle pass sees merged labels while maxIndex still comes from
							// the labels before merging.
							if(nImage[index]>0)
							{
								nImage[index] = label;
							}
							if(ndImage[index]==0)
							{
								ndImage[index] = label;
								queueListX[pointb] = dirX[k]+ptx;
								queueListY[pointb++] = dirY[k]+pty;
								isndImage[index] = false;
							}
							else if(ndImage[index]>0&&isndImage[index])
							{
								ndImage[index] = label;
								isndImage[index] = false;
								queueListX[pointb] = dirX[k]+ptx;
								queueListY[pointb++] = dirY[k]+pty;
							}
						}
                                    
						// The queue is empty once the read position catches up with the write
						// position.
						if(pointt==pointb) isTrue = false;

					}
				}
			}
		}
            
        CLabelInfo []wcLabel = new CLabelInfo[nLabel];
		for(int loop = 0;loop <nLabel;loop++)
		{
			wcLabel[loop] = new CLabelInfo();
		}
        
		for(k = 0;k<nLabel;k++)
		{
			countLabel[k] = 0;
			sumLabel[k] = 0;
		}
        
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;
		
				if(ndImage[index]>0)
				{
					// Counts pixels per final label. The count sizes the point arrays and is then
					// reset to serve as the fill position.
					wcLabel[ndImage[index]].size++;
				}

				int intensity = nImage[index];
				int intensity2 = rtImage[index];

				if(intensity>0)
				{
					// Only pixels inside the label's dominant window enter the mean. Wrapped
					// angles carry +180, so the mean can reach 180. Example: 170 and 10 in bin 5
					// become 170 and 190, with mean 180, folded to 0 below.
					if(maxIndex[intensity]==5 && intensity2<30)
					{
						intensity2 += 180;
					}
					if(intensity2>=(maxIndex[intensity]*30) && intensity2<((maxIndex[intensity]+2)*30))
					{
						sumLabel[intensity] += intensity2;
						countLabel[intensity]++;
					}
				}
			}
		}
        
		int ewidth[] = new int[nLabel];
		int eheight[] = new int[nLabel];
		int eminx[] = new int[nLabel];  
		int eminy[] = new int[nLabel];
		int emaxx[] = new int[nLabel];
		int emaxy[] = new int[nLabel];

		int ptX, ptY;
		for(k = 1;k<nLabel;k++)
		{
			if(wcLabel[k].size!=0)
			{
				wcLabel[k].pointX = new int[wcLabel[k].size];
				wcLabel[k].pointY = new int[wcLabel[k].size];
				
				// From here size is the write position; after the fill below it equals the pixel
				// count again.
				wcLabel[k].size = 0;

				// Bounds start inverted so the first pixel of the label sets all four.
				eminx[k] = nWidth;
				eminy[k] = nHeight;
				emaxx[k] = 0;
				emaxy[k] = 0;
			}
		}
		
		for(k = 1;k<nLabel;k++)
		{
			if(countLabel[k]!=0)
			{
				labelAngle[k] = sumLabel[k]/countLabel[k];

				if(maxIndex[k]==5 && labelAngle[k]>=180)
				{
					labelAngle[k] -=180;
				}

				// Brings the mean into [0, 180). Labels with no counted pixels keep angle 0.
				while(labelAngle[k]<0 || labelAngle[k]>=180)
				{
					if(labelAngle[k]<0)
					{
						labelAngle[k] += 180;			
					}
					else if(labelAngle[k]>=180)
					{
						labelAngle[k] -= 180;
					}
				}
			}
		}

		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;	
				int intensity = ndImage[index];
				if(intensity>0)
				{										
					ptX = i;
					ptY = j;
			
					wcLabel[intensity].pointX[wcLabel[intensity].size] = ptX;
					wcLabel[intensity].pointY[wcLabel[intensity].size++] = ptY;
					
					if(eminx[intensity]>ptX)
						eminx[intensity] = ptX;
					if(emaxx[intensity]<ptX)
					{										
						emaxx[intensity] = ptX;
					}
					if(eminy[intensity]>ptY)
					{										
						eminy[intensity] = ptY;
					}
					if(emaxy[intensity]<ptY)
					{										
						emaxy[intensity] = ptY;
					}
				}
			}
		}
        
		int pt1x, pt1y, pt2x, pt2y;
		int []iptX = new int[2];
		int []iptY = new int[2];
		int []ipttX = new int[2];
		int []ipttY = new int[2];
		int []iptbX = new int[2];
		int []iptbY = new int[2];
		int count = 0;
		boolean isTrue = false;
		// Radian <-> Degree 변환 계수
		double RtoD = 57.29579143313326;
		double DtoR = 0.01745328888888889;
		for(k = 1;k<nLabel;k++)
		{
			if(wcLabel[k].size==0) continue;
			
			int centerptX = (eminx[k] + emaxx[k])/2;
			int centerptY = (eminy[k] + emaxy[k])/2;
			
			// Between 45 and 135 degrees the axis is steep, so endpoints sit on the top and bottom
			// of the box and x is solved from the line through the box centre. Exactly 90 is
			// handled apart to avoid dividing by its tangent.
			if(labelAngle[k]>45 && labelAngle[k]<135)
			{
				pt1y = eminy[k];
				pt2y = emaxy[k];
			
				if(labelAngle[k]==90)
				{ 
					pt1x = centerptX;
					pt2x = centerptX;
				}
				else
				{
					double slope = Math.tan(labelAngle[k]*DtoR);
					pt1x = (int)((pt1y-centerptY)/slope)+centerptX;
					pt2x = (int)((pt2y-centerptY)/slope)+centerptX;
					if(pt1x<eminx[k]) pt1x = eminx[k];
					else if(pt1x>emaxx[k]) pt1x = emaxx[k];
					if(pt2x<eminx[k]) pt2x = eminx[k];
					else if(pt2x>emaxx[k]) pt2x = emaxx[k];
				}
			}
			else
			{
				double slope = Math.tan(labelAngle[k]*DtoR);
				pt1x = eminx[k];
				pt2x = emaxx[k];
				pt1y = (int)((pt1x-centerptX)*slope)+centerptY;
				pt2y = (int)((pt2x-centerptX)*slope)+centerptY;
				if(pt1y<eminy[k]) pt1y = eminy[k];
				else if(pt1y>emaxy[k]) pt1y = emaxy[k];
				if(pt2y<eminy[k]) pt2y = eminy[k];
				else if(pt2y>emaxy[k]) pt2y = emaxy[k];
			}

			// Points one tenth in from each end. Example: x from 0 to 100 gives 10 and 90.
			iptX[0] = (pt1x*9+pt2x)/10;
			iptY[0] = (pt1y*9+pt2y)/10;
			iptX[1] = (pt2x*9+pt1x)/10;
			iptY[1] = (pt2y*9+pt1y)/10;
			
			// 양 끝 근처 두 점에서 수직 방향으로 Label 경계를 찾아 중심점을 보정
			for(int p = 0;p<2;p++)
			{
				i = iptX[p];
				j = iptY[p];
			
				if(labelAngle[k]>45 && labelAngle[k]<135)
				{
					if(labelAngle[k]==90)
					{										
						ptY = j;					
						for(ptX = eminx[k];ptX<=emaxx[k];ptX++)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								ipttX[p] = ptX;
								ipttY[p] = ptY;						
								break;
							}
						}
						
						for(ptX = emaxx[k];ptX>=eminx[k];ptX--)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								iptbX[p] = ptX;
								iptbY[p] = ptY;						
								break;
							}
						}
					}
					else
					{
						double slope = Math.tan(labelAngle[k]*DtoR);
						double slopen = -1.0/slope;					
						for(ptX = eminx[k];ptX<=emaxx[k];ptX++)
						{
							ptY = (int)((ptX-i)*slopen)+j;
							if(ptY<eminy[k]) ptY = eminy[k];
							else if(ptY>emaxy[k]) ptY = emaxy[k];						
							isTrue = true;
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{								
								ipttX[p] = ptX;
								ipttY[p] = ptY;							
								isTrue = false;
								break;
							}
						}
						// When the perpendicular scan finds no pixel of the label, the point
						// itself is used for that side.
						if(isTrue)
						{						
							ipttX[p] = iptX[p];
							ipttY[p] = iptY[p];
						}
						for(ptX = emaxx[k];ptX>=eminx[k];ptX--)
						{
							ptY = (int)((ptX-i)*slopen)+j;
							if(ptY<eminy[k]) ptY = eminy[k];
							else if(ptY>emaxy[k]) ptY = emaxy[k];						
							isTrue = true;
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{								
								iptbX[p] = ptX;
								iptbY[p] = ptY;							
								isTrue = false;
								break;
							}
						}
						if(isTrue)
						{						
							iptbX[p] = iptX[p];
							iptbY[p] = iptY[p];
						}

					}
				}
				else
				{										
					double slope = Math.tan(labelAngle[k]*DtoR);
					if(labelAngle[k]==0)
					{
						ptX = i;					
						for(ptY = eminy[k];ptY<=emaxy[k];ptY++)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								ipttX[p] = ptX;
								ipttY[p] = ptY;						
								break;
							}
						}
					
						for(ptY = emaxy[k];ptY>=eminy[k];ptY--)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								iptbX[p] = ptX;
								iptbY[p] = ptY;						
								break;
							}
						}
					}
					else
					{										

						double slopen = -1.0/slope;
						
						isTrue = true;					
						for(ptY = eminy[k];ptY<=emaxy[k];ptY++)
						{					
							ptX = (int)((ptY-j)/slopen)+i;
							if(ptX<eminx[k]) ptX = eminx[k];
							else if(ptX>emaxx[k]) ptX = emaxx[k];
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								ipttX[p] = ptX;
								ipttY[p] = ptY;
								isTrue = false;
								break;
							}
						}
						if(isTrue)
						{
							ipttX[p] = iptX[p];
							ipttY[p] = iptY[p];
						}
					
						isTrue = true;
						for(ptY = emaxy[k];ptY>=eminy[k];ptY--)
						{
							ptX = (int)((ptY-j)/slopen)+i;
							if(ptX<eminx[k]) ptX = eminx[k];
							else if(ptX>emaxx[k]) ptX = emaxx[k];
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								iptbX[p] = ptX;
								iptbY[p] = ptY;						
								isTrue = false;
								break;
							}
						}
						if(isTrue)
						{
							iptbX[p] = iptX[p];
							iptbY[p] = iptY[p];
						}
					}
				}
			}
			
			// The midpoint of the two hits on each perpendicular lies on the label's centre line.
			// The angle is recomputed from these two points.
			iptX[0] = (ipttX[0] + iptbX[0])/2;
			iptY[0] = (ipttY[0] + iptbY[0])/2;

			iptX[1] = (ipttX[1] + iptbX[1])/2;
			iptY[1] = (ipttY[1] + iptbY[1])/2;

			if(iptX[0]==iptX[1])
			{
				labelAngle[k] = 90;
		    }
			else
			{
				// atan gives degrees in (-90, 90), truncated toward zero; negatives are moved into
				// [0, 180) below. Example: dy/dx = -1 gives -45, stored as 135.
				labelAngle[k] = (int)(Math.atan((double)(iptY[0]-iptY[1])/(double)(iptX[0]-iptX[1]))*RtoD);
			}
			if(labelAngle[k]>180)	labelAngle[k]-=180;
			else if(labelAngle[k]<0) labelAngle[k]+=180;
			
			int ptX1[] = new int[4];
			int ptY1[] = new int[4];
			
			// Endpoints of the main axis through the box centre, used for the length. For other
			// angles, the line's crossings with the left, top, right and bottom edges are computed
			// and two are chosen by comparing their y values.
			if(labelAngle[k]==0)
			{
				pt1x = eminx[k];
				pt2x = emaxx[k];
				pt2y = centerptY;
				pt1y = centerptY;
			}
			else if(labelAngle[k]==90)
			{
				pt2x = centerptX;
				pt1x = centerptX;
				pt1y = emaxy[k];
				pt2y = eminy[k];
			}
			else
			{
				double slope = Math.tan(labelAngle[k]*DtoR);
				double d = -1.0 / slope;
				ptX1[0] = eminx[k];
				ptY1[0] = (int)((ptX1[0]-centerptX)*slope)+centerptY;
				ptY1[1] = eminy[k];
				ptX1[1] = (int)((ptY1[1]-centerptY)/slope)+centerptX;
				ptX1[2] = emaxx[k];
				ptY1[2] = (int)((ptX1[2]-centerptX)*slope)+centerptY;
				ptY1[3] = emaxy[k];
				ptX1[3] = (int)((ptY1[3]-centerptY)/slope)+centerptX;
				if(ptY1[0]>ptY1[2])
				{
					if(ptY1[0]<ptY1[3])
					{							
						pt1x = ptX1[0];
						pt1y = ptY1[0];
					}
					else
					{							
						pt1x = ptX1[3];
						pt1y = ptY1[3];
					}
					if(ptY1[2]<ptY1[1])
					{							
						pt2x = ptX1[1];
						pt2y = ptY1[1];
					}
					else
					{							
						pt2x = ptX1[2];
						pt2y = ptY1[2];
					}
				}
				else
				{
					if(ptY1[2]<ptY1[3])
					{							
						pt1x = ptX1[2];
						pt1y = ptY1[2];
					}
					else
					{							
						pt1x = ptX1[3];
						pt1y = ptY1[3];
					}
					if(ptY1[0]<ptY1[1])
					{							
						pt2x = ptX1[1];
						pt2y = ptY1[1];
					}
					else
					{							
						pt2x = ptX1[0];
						pt2y = ptY1[0];
					}
				}
			}
			// 주축에 수직인 방향으로 Label의 최대 두께(top/bottom)를 계산
			int maxbottom = 0, maxtop = 0;
			// For each step along the axis, a perpendicular is scanned inward from each side of
			// the box. The first pixel of the label gives the distance from the axis on that side,
			// and the largest distance per side is kept.
			if(labelAngle[k]>45 && labelAngle[k]<135)
			{										
				if(labelAngle[k]==90)
				{
					for(ptY = pt2y;ptY<=pt1y;ptY++)
					{
						for(ptX = eminx[k];ptX<=centerptX;ptX++)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								count = centerptX-ptX;
							
								if(maxtop<count)
									maxtop = count;
								break;
							}
						}
					
						for(ptX = emaxx[k];ptX>=centerptX;ptX--)
						{
							if(ndImage[ptX+ptY*nWidth]!=k)
								continue;
							else
							{
								count = ptX-centerptX;
							
								if(maxbottom<count)
									maxbottom = count;
								break;
							}
						}
					}
				}
				else
				{
					double slope = Math.tan(labelAngle[k]*DtoR);
					double slopen = -1/slope;

					for(ptY = pt2y;ptY<=pt1y;ptY++)
					{
						ptX = (int)((ptY-centerptY)/slope)+centerptX;
					
						isTrue = true;
						for(ptX1[0] = eminx[k];ptX1[0]<=ptX;ptX1[0]++)
						{
							ptY1[0] = (int)((ptX1[0]-ptX)*slopen)+ptY;
							if(ptY1[0]<eminy[k]) ptY1[0] = eminy[k];
							else if(ptY1[0]>emaxy[k]) ptY1[0] = emaxy[k];
							if(ndImage[ptX1[0]+ptY1[0]*nWidth]!=k)
								continue;
							else
							{
								count = (int)Math.sqrt((ptX1[0]-ptX)*(ptX1[0]-ptX)+(ptY1[0]-ptY)*(ptY1[0]-ptY));
								
								if(maxtop<count)
									maxtop = count;
								isTrue = false;
								break;
							}
						}					
					
						isTrue = true;
						for(ptX1[0] = emaxx[k];ptX1[0]>=ptX;ptX1[0]--)
						{
							ptY1[0] = (int)((ptX1[0]-ptX)*slopen)+ptY;
							if(ptY1[0]<eminy[k]) ptY1[0] = eminy[k];
							else if(ptY1[0]>emaxy[k]) ptY1[0] = emaxy[k];
							if(ndImage[ptX1[0]+ptY1[0]*nWidth]!=k)
								continue;
							else
							{
								count = (int)Math.sqrt((ptX1[0]-ptX)*(ptX1[0]-ptX)+(ptY1[0]-ptY)*(ptY1[0]-ptY));
								
								if(maxbottom<count)
									maxbottom = count;
								isTrue = false;
								break;
							}
						}
					}
				}
			}
			else
			{								
				double slope = Math.tan(labelAngle[k]*DtoR);
				double slopen;
				if(labelAngle[k]!=0)
				{
					slopen = -1/slope;

					for(ptX = pt1x;ptX<=pt2x;ptX++)
					{
						ptY = (int)((ptX-centerptX)*slope)+centerptY;
						isTrue = true;
						for(ptY1[0] = eminy[k];ptY1[0]<=ptY;ptY1[0]++)
						{
					
							ptX1[0] = (int)((ptY1[0]-ptY)/slopen)+ptX;
							if(ptX1[0]<eminx[k]) ptX1[0] = eminx[k];
							else if(ptX1[0]>emaxx[k]) ptX1[0] = emaxx[k];

							if(ndImage[ptX1[0]+ptY1[0]*nWidth]!=k)
								continue;
							else
							{
								count = (int)Math.sqrt((ptX1[0]-ptX)*(ptX1[0]-ptX)+(ptY1[0]-ptY)*(ptY1[0]-ptY));
							
								if(maxtop<count)
									maxtop = count;
								isTrue = false;
								break;
							}
						}
						isTrue = true;
						for(ptY1[0] = emaxy[k];ptY1[0]>=ptY;ptY1[0]--)
						{
							ptX1[0] = (int)((ptY1[0]-ptY)/slopen)+ptX;
							if(ptX1[0]<eminx[k]) ptX1[0] = eminx[k];
							else if(ptX1[0]>emaxx[k]) ptX1[0] = emaxx[k];
							if(ndImage[ptX1[0]+ptY1[0]*nWidth]!=k)
								continue;
							else
							{
								count = (int)Math.sqrt((ptX1[0]-ptX)*(ptX1[0]-ptX)+(ptY1[0]-ptY)*(ptY1[0]-ptY));
							
								if(maxbottom<count)
									maxbottom = count;
								isTrue = false;
								break;
							}
						} 
					}
					if(labelAngle[k]<90)
					{
						int tempvalue = maxtop;
						maxtop = maxbottom;
						maxbottom = tempvalue;
					}
				}
				else
				{
					for(ptX = pt1x;ptX<=pt2x;ptX++)
					{
						ptX1[0] = ptX;					
						for(ptY = eminy[k];ptY<=centerptY;ptY++)
						{
							if(ndImage[ptX1[0]+ptY*nWidth]!=k)
								continue;
							else
							{
								count = centerptY-ptY;
							
								if(maxtop<count)
									maxtop = count;
								break;
							}
						}
						for(ptY = emaxy[k];ptY>=centerptY;ptY--)
						{
							if(ndImage[ptX1[0]+ptY*nWidth]!=k)
								continue;
							else
							{
								count = ptY-centerptY;
							
								if(maxbottom<count)
									maxbottom = count;
								break;
							}
						}
					}
				}
			}

			// Axis length, truncated. Example: endpoints (0,0) and (30,40) give 50.
			ewidth[k] = (int)Math.sqrt((pt2x-pt1x)*(pt2x-pt1x)+(pt2y-pt1y)*(pt2y-pt1y));
			eheight[k] = maxtop + maxbottom;
		}
        
		//////////////////////////////////////////////////////////////////////////
		// Width Ratio 값에 따른 Density 조절
		int nRCount3 = 0;
		double dRCount3 = 0;

		int []pResultRGB = WrinkleImage.mpRGB;
		short []p3DGray = null;
		
		// When b3D is true, p3DImage must be non-null and its mpGray must hold at least
		// nWidth*nHeight entries laid out with the half-size row width.
		if(b3D)
			p3DGray = p3DImage.mpGray;
		
		double dWrRatio1 = (double)m_nWrRatio1/10.0;
		double dWrRatio2 = (double)m_nWrRatio2/10.0;
		for(j = 0;j<nHeight;j++)
		{
			for(i = 0;i<nWidth;i++)
			{
				index = i+j*nWidth;

				int intensity = ndImage[index];
				if(intensity>0)
				{
					// A label with length 0 gives Infinity or NaN here; both width tests fail for
					// it, so it is never accepted.
					double dRatio = (double)eheight[intensity]/(double)ewidth[intensity];
					// Ratios are in tenths. Labels longer than 20 need thickness under half the
					// length; labels longer than 10 need under a fifth. Example: length 25 with
					// thickness 10 is accepted; length 15 with thickness 5 is not.
					if( (ewidth[intensity]>m_nWrWidth1 && dRatio<dWrRatio1) || (ewidth[intensity]>m_nWrWidth2 && dRatio<dWrRatio2) )
					{
						nRCount3++;	
						// Each accepted pixel adds 1 to nRCount3 and (m_nWrWeight-10)/10 through
						// dRCount3, so it contributes m_nWrWeight/10 to the index. Weight 0
						// contributes nothing; weight 10 contributes 1.
						dRCount3 += (m_nWrWeight-10);
						intensity = 30;
						
						if(b3D)
						{											
							// Accepted pixels are also lowered by 10 in the 3D gray plane at the
							// same half-size index.
							p3DGray[index] = (short)(p3DGray[index] - 10);
						}
					}
					else
					{
						intensity = 0;
					}
			
					int red = (pTempRGB[index]>>16) & 0xff;
                    int green = (pTempRGB[index]>>8) & 0xff;
                    int blue = pTempRGB[index] & 0xff;

					// Every labelled pixel has red capped at 205 and green and blue floored at 10.
					// Accepted pixels then lose 30 on each channel; rejected ones keep the capped
					// colour.
					if(red+50>255)	red = 205;
					if(green-10<0)	green = 10;
					if(blue-10<0)	blue = 10;

					red -= intensity;
					if(red<0) red = 0;
					green -= intensity;
					if(green<0) green = 0;
					blue -= intensity;
					if(blue<0) blue = 0;

					pResultRGB[index] = Image.GetRGBValue(red, green, blue);					
				}
			}
		}
				
		// Percentage over all half-size pixels. Example: 1000 pixels contributing 1 each in
		// 320x240 = 76800 pixels gives about 1.30.
		double dbWrinkleIndex = ((double)nRCount3 + (dRCount3/10)) / (double)(nWidth*nHeight) * 100;
		// m_SLevelWrinkle must be assigned before this method runs.
		m_SLevelWrinkle.SetCurrentValue(dbWrinkleIndex);
		
		return WrinkleImage;
	}
}
