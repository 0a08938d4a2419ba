package com.lib.image;

import java.util.Arrays;

/**
 * Post-processing for binary wrinkle masks, where a non-zero pixel is foreground. Both methods
 * label 8-connected regions with a breadth-first search and rewrite each region's pixels with an
 * intensity code of 200, 150 or 50.
 */
public class SkinAnalysis {

	/**
	 * Recodes each region of gImage in place by size and thickness. Regions of 10 pixels or fewer
	 * are left unchanged.
	 */
	private void postWrinkle2(int[] gImage, int width, int height) {
		int i;
		int j;
		int ptx;
		int pty;
		int[] nImage = new int[width * height];
		int[] chamferImage2;
		int[] chamferImage;
		int nCount = 0;
		int label = 1;

		// The first four entries are the edge neighbours and the last four the diagonals. All
		// eight are used, so regions are 8-connected.
		int[] dirX = new int[8];
		int[] dirY = new int[8];
		dirX[0] = -1;
		dirY[0] = 0;
		dirX[1] = 0;
		dirY[1] = -1;
		dirX[2] = 1;
		dirY[2] = 0;
		dirX[3] = 0;
		dirY[3] = 1;
		dirX[4] = 1;
		dirY[4] = 1;
		dirX[5] = 1;
		dirY[5] = -1;
		dirX[6] = -1;
		dirY[6] = -1;
		dirX[7] = -1;
		dirY[7] = 1;

		// 初始化
		int ArraySize = width * height;

		int[] queueListX = new int[ArraySize];
		int[] queueListY = new int[ArraySize];
		int[] currentListX = new int[ArraySize];
		int[] currentListY = new int[ArraySize];
		chamferImage = new int[width * height];
		// Padded by one pixel on each side and left at 0, so a pixel on the image edge is treated
		// as lying next to background.
		chamferImage2 = new int[(width + 2) * (height + 2)];

		Arrays.fill(chamferImage2, 0);
		for (j = 0; j < height; j++) {
			for (i = 0; i < width; i++) {
				int index = i + j * width;
				if (gImage[index] != 0) {
					nImage[index] = 0;
					// 1000 acts as "not yet reached" and caps every distance at 1000.
					chamferImage2[i + 1 + (j + 1) * (width + 2)] = 1000;
				} else {
					nImage[index] = -1;
					chamferImage2[i + 1 + (j + 1) * (width + 2)] = 0;
				}
			}
		}
		// 首先向下进行遍歷
		for (j = 1; j <= height; j++) {
			for (i = 1; i <= width; i++) {
				// The forward and backward passes each take the minimum over all eight neighbours
				// at cost 1. Together they give each foreground pixel its chessboard distance to
				// the nearest background or padding pixel.
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (width + 2) * j] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (width + 2) * j] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[(j - 1) * (width + 2) + i] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[(j + 1) * (width + 2) + i] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (j - 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (j + 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (j - 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (j + 1) * (width + 2)] + 1));
			}
		}
		// 接下来往向上进行遍历
		for (j = height; j > 0; j--) {
			for (i = width; i > 0; i--) {
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (width + 2) * j] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (width + 2) * j] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[(j - 1) * (width + 2) + i] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[(j + 1) * (width + 2) + i] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (j - 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i - 1 + (j + 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (j - 1) * (width + 2)] + 1));
				chamferImage2[(width + 2) * j + i] = Math.min(chamferImage2[(width + 2) * j + i], (chamferImage2[i + 1 + (j + 1) * (width + 2)] + 1));
				// Copied only after the backward pass, so chamferImage holds final distances
				// without the padding.
				chamferImage[i - 1 + (j - 1) * width] = chamferImage2[(width + 2) * j + i];
			}
		}
		int end = 0;
		int start = end;
		int Distthres = 200;
		int DistMinThres = 10;
		int minx;
		int miny;
		int maxx;
		int maxy;
		for (j = 0; j < height; j++) {
			for (i = 0; i < width; i++) {
				int index = i + j * width;
				if (nImage[index] == 0) {
					nImage[index] = label;
					queueListX[end] = i;
					queueListY[end] = j;
					end++;
					nCount = 0;
					currentListX[nCount] = i;
					currentListY[nCount] = j;
					nCount++;
					// Each pixel is enqueued at most once, so a queue of width*height entries
					// never overwrites unread items. It wraps to index 0 only when a region covers
					// the whole image.
					if (end == ArraySize)
						end = 0;

					boolean isTrue = true;
					while (isTrue) {
						ptx = queueListX[start];
						pty = queueListY[start];
						start++;
						if (start == ArraySize) {
							start = 0;
						}
						for (int k = 0; k < 8; k++) {
							if (dirX[k] + ptx >= 0 && dirX[k] + ptx < width && dirY[k] + pty >= 0 && dirY[k] + pty < height) {
								index = dirX[k] + ptx + (dirY[k] + pty) * width;
								if (nImage[index] == 0) {
									nImage[index] = label;
									queueListX[end] = dirX[k] + ptx;
									queueListY[end] = dirY[k] + pty;
									end++;
									currentListX[nCount] = dirX[k] + ptx;
									currentListY[nCount] = dirY[k] + pty;
									nCount++;
									if (end == ArraySize) {
										end = 0;
									}
								}
							}
						}
						if (start == end) {
							isTrue = false;
						}
					}
					label++;
					// The queue is empty after each region, so both indices restart at 0.
					end = 0;
					start = end;
					if (nCount > Distthres) {
						// 认为是纹理
						for (int k = 0; k < nCount; k++) {
							index = currentListX[k] + currentListY[k] * width;
							gImage[index] = 200;
						}
					} else if (nCount > DistMinThres) {
						// 认为是皱纹或者是纹理
						maxx = 0;
						maxy = 0;
						minx = width;
						miny = height;
						int maxCham = 0;
						for (int k = 0; k < nCount; k++) {
							index = currentListX[k] + currentListY[k] * width;
							if (chamferImage[index] > maxCham) {
								maxCham = chamferImage[index];
							}
							if (minx > currentListX[k])
								minx = currentListX[k];
							if (maxx < currentListX[k])
								maxx = currentListX[k];
							if (miny > currentListY[k])
								miny = currentListY[k];
							if (maxy < currentListY[k])
								maxy = currentListY[k];
						}
						int avgSize = (((maxx - minx + 1) + (maxy - miny + 1)) / 2);
						double avgRate = 0.2;
						// Integer division happens before the 0.2 factor. For example, 50 pixels
						// in a 20x10 box give sqrt 7 and avgSize 15. Then (7+15)/2 = 11, and
						// 11*0.2 truncates to 2.
						int ThreholdValue = (int) (((int) Math.sqrt(nCount) + avgSize) / 2 * avgRate);
						int intens = 150;
						// A region whose deepest pixel lies more than the threshold from
						// background counts as thick and gets 50; thinner regions get 150.
						if (maxCham > ThreholdValue) {
							intens = 50;
						}
						for (int k = 0; k < nCount; k++) {
							index = currentListX[k] + currentListY[k] * width;
							gImage[index] = intens;
						}
					}
				}
			}
		}
	}

	/**
	 * Regions come from pbImage > 0. Only pixels whose pboImage value is non-zero are counted and
	 * boxed, and qualifying regions are set to 50 in pboImage.
	 */
	private void postWrinkle(int[] pboImage, int[] pbImage, int width, int height) {
		int i;
		int j;
		int ptx = 0;
		int pty = 0;
		int[] nImage = new int[width * height];
		int ArraySize = width * height;
		int[] queueListX = new int[ArraySize];
		int[] queueListY = new int[ArraySize];
		int[] currentListX = new int[ArraySize];
		int[] currentListY = new int[ArraySize];
		int NumberOfPoints = 0;
		int label = 1;

		int[] dirX = new int[8];
		int[] dirY = new int[8];
		dirX[0] = -1;
		dirY[0] = 0;
		dirX[1] = 0;
		dirY[1] = -1;
		dirX[2] = 1;
		dirY[2] = 0;
		dirX[3] = 0;
		dirY[3] = 1;
		dirX[4] = 1;
		dirY[4] = 1;
		dirX[5] = 1;
		dirY[5] = -1;
		dirX[6] = -1;
		dirY[6] = -1;
		dirX[7] = -1;
		dirY[7] = 1;
		for (j = 0; j < height; j++) {
			for (i = 0; i < width; i++) {
				int index = i + j * width;
				if (pbImage[index] > 0) {
					nImage[index] = 0;
				} else {
					nImage[index] = -1;
				}
			}
		}

		int end = 0;
		int start = end;
		for (j = 0; j < height; j++) {
			for (i = 0; i < width; i++) {
				int index = i + j * width;
				if (nImage[index] == 0) {
					nImage[index] = label;
					queueListX[end] = i;
					queueListY[end] = j;
					end++;
					NumberOfPoints = 0;
					if (end == ArraySize) {
						end = 0;
					}

					boolean isTrue = true;
					int minx = width;
					int miny = height;
					int maxx = 0;
					int maxy = 0;
					while (isTrue) {
						ptx = queueListX[start];
						pty = queueListY[start];
						start++;
						if (start == ArraySize) {
							start = 0;
						}
						for (int k = 0; k < 8; k++) {
							if (dirX[k] + ptx >= 0 && dirX[k] + ptx < width && dirY[k] + pty >= 0 && dirY[k] + pty < height) {
								index = dirX[k] + ptx + (dirY[k] + pty) * width;
								if (nImage[index] == 0) {
									nImage[index] = label;
									queueListX[end] = dirX[k] + ptx;
									queueListY[end] = dirY[k] + pty;
									end++;
									// The seed pixel is never added here. If no pixel qualifies,
									// the box stays inverted, the spans go negative and the "< 8"
									// branch rejects the region.
									if (pboImage[index] != 0) {
										currentListX[NumberOfPoints] = dirX[k] + ptx;
										currentListY[NumberOfPoints] = dirY[k] + pty;
										if (currentListX[NumberOfPoints] < minx)
											minx = currentListX[NumberOfPoints];
										if (currentListX[NumberOfPoints] > maxx)
											maxx = currentListX[NumberOfPoints];
										if (currentListY[NumberOfPoints] < miny)
											miny = currentListY[NumberOfPoints];
										if (currentListY[NumberOfPoints] > maxy)
											maxy = currentListY[NumberOfPoints];
										NumberOfPoints++;
									}
									if (end == ArraySize) {
										end = 0;
									}
								}
							}
						}
						if (start == end) {
							isTrue = false;
						}
					}
					label++;

					end = 0;
					start = end;
					// Rejects regions spanning more than a third of the image, and regions under 8
					// pixels wide or tall.
					boolean isSizeUp = false;
					// 把大块的纤维组织滤掉：宽或高超过图像宽或高1/3的块太大了，滤掉
					if ((maxx - minx) * 3 > width || (maxy - miny) * 3 > height) {
						isSizeUp = false;
					} else if (((maxx - minx) < 8 || (maxy - miny) < 8)) {
						isSizeUp = false;
					} else if ((maxx - minx) >= 12 || (maxy - miny) >= 12 || (maxx - minx) * (maxy - miny) >= NumberOfPoints * 2) {
						// Marks a region only when it fills more than half its box and its aspect
						// ratio is between 0.4 and 2.5. For example, a 20x16 box with 200 points
						// has area 320 < 400 and ratio 1.25, so it is marked.
						if ((maxx - minx) * (maxy - miny) < NumberOfPoints * 2) {
							// maxy - miny is at least 8 here, so the division is never by zero.
							double ratio = (double) (maxx - minx) / (maxy - miny);
							if (ratio >= 0.4 && ratio <= 2.5)
								isSizeUp = true;
						}
					} else
						isSizeUp = false;
					if (isSizeUp) {
						for (int k = 0; k < NumberOfPoints; k++) {
							index = currentListX[k] + currentListY[k] * width;
							pboImage[index] = 50;
						}
					}
				}
			}
		}
	}
}
