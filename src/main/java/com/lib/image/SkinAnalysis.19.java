package com.lib.image;
import java.util.Arrays;

public class SkinAnalysis {
	public SkinLevel.SERIESNAME mnSeriesName;
	
	public SkinLevel m_SLevelPore;
	
	/**
	 * Works on a half-size copy of pcolorimg and returns it with pore outlines painted. Stores the
	 * percentage of pore pixels in m_SLevelPore. When b3D is set, it lowers p3DImage's gray at
	 * pore pixels, so p3DImage must be non-null then.
	 */
	private Image StartPore_New(Image pcolorimg, boolean b3D, Image p3DImage){
		int nWidth = pcolorimg.mWidth / 2;
		int nHeight= pcolorimg.mHeight / 2;
		int nIndex = 0;
		Image presizeColorimg = new Image(nWidth,nHeight,false); //定义32位彩色ARGB图像
		reSize_ColorLinear(pcolorimg,presizeColorimg,nWidth,nHeight);
		
		Image PoreImage = new Image();
		PoreImage.CopyFrom(presizeColorimg);
		
		int[] gryImage = new int[nWidth*nHeight];
		int red,green,blue,intensity;
		int hthreshold = 100;
		int lthreshold = 20;
		int[] pTempRGB = presizeColorimg.mpRGB;
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				nIndex = i + j * nWidth;
				red   = (pTempRGB[nIndex] >> 16) & 0xFF;
				green = (pTempRGB[nIndex] >> 8) & 0xFF;
				blue  = pTempRGB[nIndex] & 0xFF;
				intensity = (int)(0.299 * red + 0.587 * green + 0.114 * blue);
				// Adding then removing hthreshold caps the gray at 155, and the lthreshold pair
				// floors it at 20: gray 200 gives 155, gray 10 gives 20.
				intensity += hthreshold;
				if(intensity > 255){
					intensity = 255;
				}
				intensity -= hthreshold;
				intensity -= lthreshold;
				if(intensity < 0){
					intensity = 0;
				}
				intensity += lthreshold;
				gryImage[nIndex] = intensity;
			}
		}
		
		int factor = 2;
		int width  = nWidth / factor;
		int height = nHeight / factor;
		
		int[] goImage    = new int[nWidth * nHeight];
		int[] gImage     = new int[width * height * 1];
		// goImage must be copied before the next call, which overwrites gryImage with the pore
		// score; after it, gryImage is 0 where no pore was kept, and the > 0 tests below rely on
		// that.
		System.arraycopy(gryImage, 0, goImage, 0, gryImage.length);
		makePoreImage(gryImage,10,nWidth,nHeight,true);//封装了大小毛孔的提取方法
		reSize_Linear(goImage,gImage,width,height);
		
		// The half-size pass uses binner false, so it scores contrast only, not darkness.
		makePoreImage(gImage,10,width,height,false);
		postPore(gImage,width,height);
		int[] tImage1 = new int[nWidth * nHeight];
		int[] tImage2 = new int[nWidth * nHeight];
		Arrays.fill(tImage1, 0);
		int thres = 100;
		int index = 0;
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				// Each full-size pixel reads its coarse cell: with factor 2, pixel (5,7) reads
				// cell (2,3).
				index = i / factor + j / factor * width;
				if (gImage[index] > thres){
					tImage1[j * nWidth + i] = 0xff;
					// A coarse hit grows into a 5x5 area, limited to pixels the full-size pass
					// also kept.
					for (int m = -2; m <= 2; m++){
						for (int n = -2; n <= 2; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								if (gryImage[i + m + (j + n) * nWidth] > 0){
									tImage1[i + m + (j + n) * nWidth] = 0xff;
								}
							}
						}
					}
				}
			}
		}
		
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				// Each coarse cell is written four times and keeps the value of the last pixel
				// visited in its 2x2 block.
				if (tImage1[j * nWidth + i] > 0){
					gImage[i / factor + j / factor * width] = 255;
				}
				else{
					gImage[i / factor + j / factor * width] = 0;
				}
			}
		}
		
		postPore(gImage, width, height);
		Arrays.fill(tImage1, 0);
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				index = i / factor + j / factor * width;
				if (gImage[index] > thres){
					tImage1[j * nWidth + i] = 0xff;
					for (int m = -2; m <= 2; m++){
						for (int n = -2; n <= 2; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								if (gryImage[i + m + (j + n) * nWidth] > 0){
									tImage1[i + m + (j + n) * nWidth] = 0xff;
								}
							}
						}
					}
				}
			}
		}
		
		// nCount is taken before the dilation and erosions, so the index ignores the morphology
		// below.
		int nCount = 0;
		Arrays.fill(tImage2, 0);
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				if (tImage1[j * nWidth + i] > 0){
					nCount++;
					for (int m = -1; m <= 1; m++){
						for (int n = -1; n <= 1; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								tImage2[i + m + (j + n) * nWidth] = 0xff;
							}
						}
					}
				}
			}
		}
		
		// erode
		System.arraycopy(tImage2, 0, tImage1, 0, tImage2.length);
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				if (tImage2[j * nWidth + i] == 0){
					for (int m = -1; m <= 1; m++){
						for (int n = -1; n <= 1; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								tImage1[i + m + (j + n) * nWidth] = 0;
							}
						}
					}
				}
			}
		}
		
		// With the dilation above, the first erosion closes small gaps; this erosion and the next
		// dilation drop specks smaller than 3x3.
		System.arraycopy(tImage1, 0, tImage2, 0, tImage1.length);
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				if (tImage1[j * nWidth + i] == 0){
					for (int m = -1; m <= 1; m++){
						for (int n = -1; n <= 1; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								tImage2[i + m + (j + n) * nWidth] = 0;
							}
						}
					}
				}
			}
		}
		
		// dilate
		System.arraycopy(tImage2, 0, tImage1, 0, tImage2.length);
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				if (tImage2[j * nWidth + i] > 0){
					for (int m = -1; m <= 1; m++){
						for (int n = -1; n <= 1; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								tImage1[i + m + (j + n) * nWidth] = 0xff;
							}
						}
					}
				}
			}
		}
		
		int nIndex2 = 0;
		double dbPoreIndex = 0;

		short[] p3DGray = null;
		if(b3D){
			p3DGray = p3DImage.mpGray;
		}

		// mark pore borders in the output image
		for (int j = 0; j < nHeight; j++){
			for (int i = 0; i < nWidth; i++){
				nIndex2 = i + j * nWidth;
				if (tImage1[nIndex2] > 0){
					for (int m = -1; m <= 1; m++){
						for (int n = -1; n <= 1; n++){
							if (i + m >= 0 && i + m < nWidth && j + n >= 0 && j + n < nHeight){
								// Only marked pixels with an unmarked in-image neighbour are
								// painted, so the image edge itself draws no outline.
								if (tImage1[i + m + (j + n) * nWidth] == 0){
									PoreImage.mpRGB[nIndex2] = Image.GetRGBValue(255,30,10);
								}
							}
						}
					}
					if (b3D){
						p3DGray[nIndex2] -= 10;
					}
				}
			}
		}
		
		// E.g. 1200 marked pixels in 200x150 gives 1200*100/30000 = 4.0.
		dbPoreIndex = nCount * 100.0 / (nWidth * nHeight);
		
		// m_SLevelPore must be assigned before this runs.
		m_SLevelPore.SetCurrentValue(dbPoreIndex);
		return PoreImage;
	}	
	
	/**
	 * Overwrites sImage (width*height values) with a pore score: mean excess brightness over a
	 * ring of radius interval, times 10, plus a darkness term when binner; scores under thres
	 * become 0.
	 */
	private void makePoreImage(int[] sImage, int interval, int width, int height, boolean binner) {

		int nMaskWidth = 2*interval+1;
		
		boolean[] bMask  = new boolean[nMaskWidth*nMaskWidth];
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];
		
		double dbDist = 0;
		int index = 0;
		
		// circular mask of radius interval
		for(int i = -interval; i <= interval; i++){
			for(int j = -interval; j <= interval; j++){
				index = i + interval + (j + interval) * nMaskWidth;
				
				dbDist = Math.sqrt(i * i + j * j);
				if(dbDist <= interval){
					bMask[index] = true;
				}
				else{
					bMask[index] = false;
				}
				bMask2[index] = false;
			}
		}
		
		int nCount = 0;
		// The four axis points at exactly radius interval lie outside the scan below, so they are
		// added by hand.
		nMaskX[nCount] = interval;
		nMaskY[nCount++] = 0;
		nMaskX[nCount] = -interval;
		nMaskY[nCount++] = 0;
		nMaskX[nCount] = 0;
		nMaskY[nCount++] = interval;
		nMaskX[nCount] = 0;
		nMaskY[nCount++] = -interval;
		
		int nIndex = 0;
		int nNeibourX[] = new int[8];
		int nNeibourY[] = new int[8];
		
		nNeibourX[0] = -1;
		nNeibourY[0] = 0;
		nNeibourX[1] = 0;
		nNeibourY[1] = -1;
		nNeibourX[2] = 1;
		nNeibourY[2] = 0;
		nNeibourX[3] = 0;
		nNeibourY[3] = 1;
		nNeibourX[4] = 1;
		nNeibourY[4] = 1;
		nNeibourX[5] = 1;
		nNeibourY[5] = -1;
		nNeibourX[6] = -1;
		nNeibourY[6] = -1;
		nNeibourX[7] = -1;
		nNeibourY[7] = 1;
		
		// collect the border points of the circular mask
		boolean bTrue = false;
		// The scan stays one step inside the mask square so the 8-neighbour lookups never leave
		// bMask.
		for (int i = -interval + 1; i <= interval - 1; i++){
			for (int j = -interval + 1; j <= interval - 1; j++){
				if (i == 0 && j == 0) continue;
				index = i + interval + (j + interval) * nMaskWidth;
				bTrue = false;
				
				if (bMask[index] == true){
					for (int k = 0; k < 8; k++){
						nIndex = nNeibourX[k] + i + interval + (nNeibourY[k] + j + interval) * nMaskWidth;
						if (bMask[nIndex] == false){
							bTrue = true;
						}
					}
					if (bTrue == true){
						nMaskX[nCount] = i;
						nMaskY[nCount++] = j;
						bMask2[index] = true;
					}
				}
			}
		}
		// trace the border in order
		int nPointX = interval - 1;
		int nPointY = 0;
		int nCPointX = nPointX;
		int nCPointY = nPointY;
		bTrue = true;
		bMask2[nCPointX + interval + (nCPointY + interval) * nMaskWidth] = false;
		int[] nOrderPtX = new int[nCount-4];
		int[] nOrderPtY = new int[nCount-4];
		int nCountOrder = 0;
		nOrderPtX[nCountOrder] = nCPointX;
		nOrderPtY[nCountOrder++] = nCPointY;
		
		while (bTrue == true){
			boolean bExist = false;
			
			for (int k = 0; k < 4; k++){
				nIndex = nNeibourX[k] + nCPointX + interval + (nNeibourY[k] + nCPointY + interval) * nMaskWidth;
				
				if (bMask2[nIndex] == true){
					nCPointX += nNeibourX[k];
					nCPointY += nNeibourY[k];
					bMask2[nCPointX + interval + (nCPointY + interval) * nMaskWidth] = false;
					bExist = true;
					nOrderPtX[nCountOrder] = nCPointX;
					nOrderPtY[nCountOrder++] = nCPointY;
					break;
				}
			}
			if (bExist == false){
				bTrue = false;
			}
		}
		
		// Reads come from this copy so scores already written to sImage do not feed later pixels.
		int[] tImage = new int[width * height];
		System.arraycopy(sImage, 0, tImage, 0, sImage.length);
		int thres = 100;
		if(mnSeriesName == SkinLevel.SERIESNAME.ASN2){
			thres = 75;
		}
			for(int j = 0;j < height;j++){
				for(int i = 0;i < width;i++){
					int nPCount = 0;
					int nSum = 0;
					int nCPoint = i + j * width;
					int nCValue = tImage[nCPoint];
					int nNValue = 0;
				
					for (int k = 0; k < nCount; k++){
						if(i + nMaskX[k] < 0 || i + nMaskX[k] >= width) continue;
						if(j + nMaskY[k] < 0 || j + nMaskY[k] >= height) continue;
						nIndex = i + nMaskX[k] + (j + nMaskY[k]) * width;
						nNValue = tImage[nIndex];
						nPCount++;
						// Only ring points brighter than the centre add to the sum.
						nNValue -= nCValue;
						if(nNValue < 0){
							nNValue = 0;
						}
						nSum += nNValue;
					}
				
					if(binner){
						if(nCValue > 180){
							nCValue = 0;
						}
						else{
							// E.g. centre 60 gives 60; a mean excess of 10 adds 100, for 160.
							nCValue = (180-nCValue)/2;
						}
					}
					else{
						nCValue = 0;
					}
					// nPCount is zero only when no ring offset lands inside the image; this
					// integer division then throws ArithmeticException.
					nCValue += nSum*10 / nPCount;
					if(nCValue > 255){
						nCValue = 255;
					}
					if(nCValue < thres){
						nCValue = 0;
					}
					sImage[nCPoint] = nCValue;
				}
			}
	}

}
