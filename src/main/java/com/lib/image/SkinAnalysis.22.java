package com.lib.image;

// This file shows part of the SkinAnalysis class. It holds the image routines that build
// UV images and the line orientation image from an intensity grid.
public class SkinAnalysis {

	/**
	 * Each pixel becomes how much it exceeds the points on a circle of radius 15 around it, scaled
	 * to 0–255.
	 */
	private void makeUVImage(int[] nImage, int width, int height) {
		int x, y;
		int k;

		int interval = 15;
		int nMaskWidth = interval*2+1;
		boolean[] bMask = new boolean[nMaskWidth*nMaskWidth];
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];

		// mask
		for (x=-interval;x<=interval; x++) {
			for (y=-interval;y<=interval; y++) {
				k = x + interval + (y+interval)*nMaskWidth;	// 0 - nMaskWidth^2-1
				if (Math.sqrt(x*x + y*y) <= interval) {
					bMask[k] = true;
				}
				else {
					bMask[k] = false;
				}
				bMask2[k] = false;
			}
		}
		// the four extreme points of the circle come first
		int nCount = 0;
		nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
		nMaskX[nCount] = 0; nMaskY[nCount++] = -interval;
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

		// add the inner points that lie on the border of the circle
		boolean bTrue;
		// The scan stops one short of the radius so every 8-neighbour index stays inside the mask
		// grid. A point is on the border when it lies in the circle and some 8-neighbour does not.
		for (x=-interval+1;x<=interval-1; x++) {
			for (y=-interval+1;y<=interval-1; y++) {
				k = x+interval + (y+interval)*nMaskWidth;
				if (x == 0 && y == 0) {
				}
				else {
					if (bMask[k]) {
						bTrue = false;
						for (int i=0; i<8; i++) {
							int k1 = dirX[i]+x+interval + (dirY[i]+y+interval)*nMaskWidth;
							if (bMask[k1] == false) bTrue = true;
						}
						if (bTrue) {
							nMaskX[nCount] = x;
							nMaskY[nCount] = y;
							bMask2[k] = true;
							nCount++;
						}
					}
				}
			}
		}

		// follow the border points in order
		int cPointX = interval-1, cPointY = 0;
		bTrue = true;
		bMask2[cPointX+interval+(cPointY+interval)*nMaskWidth] = false;

		int[] nOrderPtX = new int[nCount-4];
		int[] nOrderPtY = new int[nCount-4];
		k = 0;
		nOrderPtX[k] = cPointX;
		nOrderPtY[k++] = cPointY;
		while (bTrue) {
			boolean bExist = false;
			for (int i=0; i<4; i++) {
				int kk = dirX[i]+cPointX+interval + (dirY[i]+cPointY+interval)*nMaskWidth;
				if (bMask2[kk] == true) {
					bExist = true;
					cPointX += dirX[i];
					cPointY += dirY[i];
					bMask2[cPointX+interval + (cPointY+interval)*nMaskWidth] = false;
					nOrderPtX[k] = cPointX;
					nOrderPtY[k++] = cPointY;
					break;
				}
			}
			if (bExist == false) bTrue = false;
		}


		// make intensity image
		int cnt = 0;
		int cnt1;
		int[] tImage = new int[width*height];
		// Neighbours are read from this copy because nImage is overwritten pixel by pixel.
		System.arraycopy(nImage, 0, tImage, 0, nImage.length);
		int nIntensity, t;

		for (y=0; y<height; y++) {
			for (x=0; x<width; x++) {
				k = x + y*width;
				cnt = 0;
				cnt1 = 0;
				nIntensity = 0;
				t = tImage[k];

				// Only ring points inside the image count in cnt. A neighbour of 0 adds nothing.
				// Any other neighbour adds the difference only when the centre exceeds it by 5 or
				// more.
				for (int m=0; m<nCount; m++) {
					if (x+nMaskX[m] < 0 || x+nMaskX[m] >= width
						|| y+nMaskY[m] < 0 || y+nMaskY[m] >= height) continue;
					int k1 = x+nMaskX[m] + (y+nMaskY[m])*width;

					int tmp = tImage[k1];
					cnt++;
					if (tmp != 0) tmp = t - tmp;
					if (tmp < 5)
						tmp = 0;
					else
						cnt1++;
					nIntensity += tmp;
				}

				// average over the points above the threshold; not used further
				int nAverage;
				if (cnt1 == 0)
					nAverage = 0;
				else
					nAverage = nIntensity / cnt1;

				// The mean difference is capped, scaled by 5 and capped again. A mean of 51 or
				// more gives 255; a mean of 8 gives 40.
				nIntensity /= cnt;
				if (nIntensity > 255) nIntensity = 255;
				if (nIntensity*5 > 255)
					nImage[k] = 255;
				else
					nImage[k] = nIntensity*5;
			}
		}
	}

	/**
	 * Works like makeUVImage, but with a radius given by the caller and half the ring points.
	 */
	private void makeUVImage2(int[] nImage, int width, int height, int interval) {
		int x, y;
		int k;

		int nMaskWidth = interval*2+1;
		boolean[] bMask = new boolean[nMaskWidth*nMaskWidth];
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];

		// mask
		for (x=-interval;x<=interval; x++) {
			for (y=-interval;y<=interval; y++) {
				k = x + interval + (y+interval)*nMaskWidth;	// 0 - nMaskWidth^2-1
				if (Math.sqrt(x*x + y*y) <= interval) {
					bMask[k] = true;
				}
				else {
					bMask[k] = false;
				}
				bMask2[k] = false;
			}
		}
		// the four extreme points of the circle come first
		int nCount = 0;
		nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
		nMaskX[nCount] = 0; nMaskY[nCount++] = -interval;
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

		// add the inner points that lie on the border of the circle
		boolean bTrue;
		for (x=-interval+1;x<=interval-1; x++) {
			for (y=-interval+1;y<=interval-1; y++) {
				k = x+interval + (y+interval)*nMaskWidth;
				if (x == 0 && y == 0) {
				}
				else {
					if (bMask[k]) {
						bTrue = false;
						for (int i=0; i<8; i++) {
							int k1 = dirX[i]+x+interval + (dirY[i]+y+interval)*nMaskWidth;
							if (bMask[k1] == false) bTrue = true;
						}
						if (bTrue) {
							nMaskX[nCount] = x;
							nMaskY[nCount] = y;
							bMask2[k] = true;
							nCount++;
						}
					}
				}
			}
		}

		// follow the border points in order
		int cPointX = interval-1, cPointY = 0;
		bTrue = true;
		bMask2[cPointX+interval+(cPointY+interval)*nMaskWidth] = false;

		int[] nOrderPtX = new int[nCount-4];
		int[] nOrderPtY = new int[nCount-4];
		k = 0;
		nOrderPtX[k] = cPointX;
		nOrderPtY[k++] = cPointY;
		while (bTrue) {
			boolean bExist = false;
			for (int i=0; i<4; i++) {
				int kk = dirX[i]+cPointX+interval + (dirY[i]+cPointY+interval)*nMaskWidth;
				if (bMask2[kk] == true) {
					bExist = true;
					cPointX += dirX[i];
					cPointY += dirY[i];
					bMask2[cPointX+interval + (cPointY+interval)*nMaskWidth] = false;
					nOrderPtX[k] = cPointX;
					nOrderPtY[k++] = cPointY;
					break;
				}
			}
			if (bExist == false) bTrue = false;
		}


		// make intensity image
		int cnt = 0;
		int cnt1;
		int[] tImage = new int[width*height];
		System.arraycopy(nImage, 0, tImage, 0, nImage.length);
		int nIntensity, t;

		for (y=0; y<height; y++) {
			for (x=0; x<width; x++) {
				k = x + y*width;
				cnt = 0;
				cnt1 = 0;
				nIntensity = 0;
				t = tImage[k];

				// Only every second ring point is sampled. Of the four extreme points, this keeps
				// (interval,0) and (0,interval).
				for (int m=0; m<nCount; m+=2) {
					if (x+nMaskX[m] < 0 || x+nMaskX[m] >= width
						|| y+nMaskY[m] < 0 || y+nMaskY[m] >= height) continue;
					int k1 = x+nMaskX[m] + (y+nMaskY[m])*width;

					int tmp = tImage[k1];
					cnt++;
					if (tmp != 0) tmp = t - tmp;
					if (tmp < 5)
						tmp = 0;
					else
						cnt1++;
					nIntensity += tmp;
				}

				// average over the points above the threshold; not used further
				int nAverage;
				if (cnt1 == 0)
					nAverage = 0;
				else
					nAverage = nIntensity / cnt1;

				nIntensity /= cnt;
				if (nIntensity > 255) nIntensity = 255;
				if (nIntensity*5 > 255)
					nImage[k] = 255;
				else
					nImage[k] = nIntensity*5;
			}
		}
	}

	/**
	 * Replaces each line in gImage with its orientation in degrees, found from its two end points;
	 * every other pixel becomes 255.
	 */
	private void makeLineOrientationImage(int[] gImage, int width, int height) {
		int[] dirx = new int[8];
		int[] diry = new int[8];
		dirx[0] = -1; diry[0] = 0;
		dirx[1] = -1; diry[1] = -1;
		dirx[2] = 0; diry[2] = -1;
		dirx[3] = 1; diry[3] = -1;
		dirx[4] = 1; diry[4] = 0;
		dirx[5] = 1; diry[5] = 1;
		dirx[6] = 0; diry[6] = 1;
		dirx[7] = -1; diry[7] = 1;

		int[] nImage = new int[width*height];
		int i, j;
		int index = 0;
		for (j=0;j<height; j++) {
			for(i=0;i<width; i++) {
				index = i + j*width;
				// Input codes: 255 marks an unlabelled line pixel (0), 100 an end point (-1), and
				// anything else is background (-2). gImage is then reset to 255, so only accepted
				// lines get an angle.
				if (gImage[index] == 255)
					nImage[index] = 0;
				else
					if (gImage[index] == 100)
						nImage[index] = -1;
					else
						nImage[index] = -2;
				gImage[index] = 255;
			}
		}

		int isTrue2k = 0;
		int[] queueListX = new int[width*3];
		int[] queueListY = new int[width*3];
		int k, k1;
		int label = 1;
		int pt1, pt2, pt3;
		int endPointNum = 0;
		int[] endPointsX = new int[2];
		int[] endPointsY = new int[2];
		double theta;
		// Degrees per radian.
		double RAD2DEG = 57.29579143313326;
		int start, end;
		end = 0;
		start = end;
		for (j=0; j<height; j++) {
			for (i=0; i<width; i++) {
				index = i + j*width;
				if (nImage[index] == 0) {
					nImage[index] = label;
					queueListX[end] = i;
					queueListY[end++] = j;
					endPointNum = 0;
					boolean isTrue = true;
					while (isTrue) {
						pt1 = queueListX[start];
						pt2 = queueListY[start++];
						
						boolean isTrue2 = false;
						for (k = 0; k < 8; k++) {
							if ((dirx[k]+pt1 >= 0) && (dirx[k]+pt1 < width)
								&& (diry[k]+pt2 >= 0) && (diry[k]+pt2 < height)) {
								index = dirx[k]+pt1+(diry[k]+pt2)*width;
								if (isTrue2 == true) {
									// Once an end point is found in direction 0–3 from this pixel,
									// the two listed directions are skipped for the rest of its
									// neighbour scan.
									if (isTrue2k == 0 && (k == 4 || k == 7)) continue;
									if (isTrue2k == 1 && (k == 4 || k == 5)) continue;
									if (isTrue2k == 2 && (k == 5 || k == 6)) continue;
									if (isTrue2k == 3 && (k == 6 || k == 7)) continue;
								}
								// An end point is a 100-pixel touching the component. Finding the
								// same one twice is undone below. A second, distinct one ends the
								// fill at once, leaving unqueued line pixels at 0, so the outer
								// scan later starts them as a new component.
								if (nImage[index] == -1) {		// out point
									isTrue2 = true;
									isTrue2k = k;
									endPointsX[endPointNum] = dirx[k] + pt1;
									endPointsY[endPointNum] = diry[k] + pt2;
									endPointNum++;
									if (endPointNum == 2 &&
										endPointsX[0] == endPointsX[1] &&
										endPointsY[0] == endPointsY[1]) {
										endPointNum--;
										isTrue2 = false;
									}
									if (endPointNum == 2) {
										isTrue = false;
										break;
									}
								}
								else
									if (nImage[index] == 0) {
										nImage[index] = label;
										queueListX[end] = dirx[k]+pt1;
										queueListY[end++] = diry[k]+pt2;
									}
							}
						}
						if (start == end) isTrue = false;
					}

					// With only one end point, the other end becomes the dequeued component pixel
					// with the largest city-block distance from it.
					if (endPointNum == 1) {
						pt1 = 0;
						pt2 = 0;
						pt3 = 0;
						for (k = 0; k < start; k++) {
							k1 = Math.abs(endPointsX[0]-queueListX[k]) + 
								Math.abs(endPointsY[0]-queueListY[k]);
							if (pt3 < k1) {
								pt3 = k1;
								pt1 = queueListX[k];
								pt2 = queueListY[k];
							}
						}
						endPointsX[1] = pt1;
						endPointsY[1] = pt2;
						endPointNum++;
					}

					// The angle is in degrees, always in [0,180), and 90 for a vertical line; y
					// grows downward. For example, ends (10,5) and (0,0) give atan(0.5) = 26.57,
					// stored as 26; ends (0,5) and (10,0) give -26.57 + 180, stored as 153.
					if (endPointNum == 2) {
						if (endPointsX[0] > endPointsX[1]) {
							theta = RAD2DEG*Math.atan((double)(endPointsY[0] - endPointsY[1])/(endPointsX[0]-endPointsX[1]));
							if (theta < 0) theta += 180;
						}
						else {
							if (endPointsX[0] == endPointsX[1]) {
								theta = 90;
							}
							else {
								theta = RAD2DEG*Math.atan((double)(endPointsY[1]-endPointsY[0])/(endPointsX[1]-endPointsX[0]));
								if (theta < 0) theta += 180;
							}
						}

						isTrue = true;
						// A component of at most 10 queued pixels gets no angle when its first end
						// has exactly one line neighbour and its second end has more than one.
						if (end <= 10) {
							pt1 = endPointsX[0];
							pt2 = endPointsY[0];
							k1 = 0;
							for (k = 0; k < 8; k++) {
								if ((dirx[k]+pt1 >= 0) && (dirx[k]+pt1 < width)
									&& (diry[k]+pt2 >= 0) && (diry[k]+pt2 < height)) {
									index = dirx[k]+pt1+(diry[k]+pt2)*width;
									if (nImage[index] >= 0) k1++;
								}
							}
							if (k1 == 1) {
								pt1 = endPointsX[1];
								pt2 = endPointsY[1];
								k1 = 0;
								for (k = 0; k < 8; k++) {
									if ((dirx[k]+pt1 >= 0) && (dirx[k]+pt1 < width)
										&& (diry[k]+pt2 >= 0) && (diry[k]+pt2 < height)) {
										index = dirx[k]+pt1+(diry[k]+pt2)*width;
										if (nImage[index] >= 0) k1++;
									}
								}
								if (k1 > 1) isTrue = false;
							}
						}

						if (isTrue) {
							// Every queued pixel gets the truncated angle, even one queued but not
							// yet dequeued, and so do both end points.
							for (k = 0; k < end; k++) {
								index = queueListX[k]+queueListY[k]*width;
								gImage[index] = (int)theta;
							}

							gImage[endPointsX[0]+endPointsY[0]*width] = (int)theta;
							gImage[endPointsX[1]+endPointsY[1]*width] = (int)theta;
						}
					}

					label++;
					// The queue is reused from index 0 for each component.
					start = 0;
					end = 0;
				}
			}
		}

	}
}
