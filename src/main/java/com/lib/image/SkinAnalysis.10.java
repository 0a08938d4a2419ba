package com.lib.image;

/**
 * Wrinkle analysis on a color image. m_SLevelWrinkle, m_SLevelWPowder and mimgpro are dereferenced
 * without checks, so they must be set before StartWrinkle_APM runs.
 */
public class SkinAnalysis {

	public String m_strWPowder;

	int[] m_Intensity = null;

	public SkinLevel m_SLevelWrinkle;
	public SkinLevel m_SLevelWPowder;

	ImageProcessing mimgpro;

	/**** 功能：皱纹分析 **** 分析项目 ：WrinkleAnalysis *****/
	public Image StartWrinkle_APM(Image pcolorimg, Image presultimg) {

		int nWidth = pcolorimg.mWidth;
		int nHeight = pcolorimg.mHeight;
		m_Intensity = new int[nWidth * nHeight];
		Image grayImage = new Image();
		grayImage.CreateImage(pcolorimg.mWidth, pcolorimg.mHeight, true);

		mimgpro.RGBToGray(pcolorimg, grayImage);

		int num, sum;
		int i, j, m, n, nv;

		// presultimg receives the color image, and detected line pixels are painted straight into
		// its mpRGB through pTempRGB. The method returns a different image built by doSkin3D.
		presultimg.CopyFrom(pcolorimg);
		int index;
		boolean[] bImage = new boolean[nWidth * nHeight];
		int[] iImage = new int[nWidth * nHeight];
		int[] iImage2 = new int[nWidth * nHeight];
		int[] iImage3 = new int[nWidth * nHeight];
		boolean[] bImageR = new boolean[nWidth * nHeight];
		int r, g;

		int[] pTempRGB = presultimg.mpRGB;
		short[] pPixels = grayImage.mpGray;

		// 按照阈值找出高光
		final int lightThreshold = 150;
		for (index = 0; index < pcolorimg.mArea; index++) {
			r = (pTempRGB[index] >> 16) & 0xFF;
			g = (pTempRGB[index] >> 8) & 0xFF;
			// A highlight is a gray value above 150 whose red and green differ by less than 50.
			if ((pPixels[index] > lightThreshold) && (Math.abs(r - g) < 50))
				bImage[index] = true;
			else
				bImage[index] = false;
		}

		// 局部阈值检测
		for (j = 5; j < nHeight; j += 10) {
			for (i = 5; i < nWidth; i += 10) {
				num = 0;
				sum = 0;
				for (m = -5; m <= 5; m++)
					for (n = -5; n <= 5; n++) {
						if ((i + m < nWidth) && (j + n < nHeight)) {
							sum += pPixels[(i + m) + (j + n) * nWidth];
							num++;
						}
					}
				for (m = -5; m <= 5; m++)
					for (n = -5; n <= 5; n++) {
						index = (i + m) + (j + n) * nWidth;
						if ((i + m < nWidth) && (j + n < nHeight)) {
							// Pixels more than 20 away from their window mean are marked in bImage
							// like highlights. The Sobel step skips them, and a pixel is only
							// tested as a line if a neighbour is marked.
							if (Math.abs(sum / num - pPixels[index]) > 20) {
								bImage[index] = true;
							}
						}
					}
			}
		}

		// clamp the gray values to the range 80..155
		final int LightThresold = 100;
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				// For example, gray 200 becomes 155 and gray 30 becomes 80.
				nv = pPixels[index] + LightThresold;
				if (nv > 255) {
					nv = 255;
				}
				nv -= LightThresold;
				nv -= 80;
				if (nv < 0) {
					nv = 0;
				}
				nv += 80;
				iImage2[index] = (short) nv;
			}
		}

		// morphology to eliminate the very small edges
		// corrosion
		int minV, maxV;

		// Erosion then dilation removes small bright specks, and the second dilation then erosion
		// fills small dark gaps. Each pass reads the buffer the previous pass wrote, so the order
		// of passes matters.
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				minV = 255;
				for (m = -1; m <= 1; m++)
					for (n = -1; n <= 1; n++) {
						if ((i + m >= 0) && (i + m < nWidth) && (j + n >= 0) && (j + n < nHeight)) {
							nv = iImage2[(i + m) + (j + n) * nWidth];
							if (nv < minV) {
								minV = nv;
							}
						}
					}
				iImage[j * nWidth + i] = minV;
			}
		}

		// expansion
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				maxV = 0;
				for (m = -1; m <= 1; m++)
					for (n = -1; n <= 1; n++) {
						if ((i + m >= 0) && (i + m < nWidth) && (j + n >= 0) && (j + n < nHeight)) {
							nv = iImage[(i + m) + (j + n) * nWidth];
							if (nv > maxV) {
								maxV = nv;
							}
						}
					}
				iImage2[j * nWidth + i] = maxV;
			}
		}

		// expansion second time
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				maxV = 0;
				for (m = -1; m <= 1; m++)
					for (n = -1; n <= 1; n++) {
						if ((i + m >= 0) && (i + m < nWidth) && (j + n >= 0) && (j + n < nHeight)) {
							nv = iImage2[(i + m) + (j + n) * nWidth];
							if (nv > maxV) {
								maxV = nv;
							}
						}
					}
				iImage[j * nWidth + i] = maxV;
			}
		}

		// corrosion second time
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				minV = 255;
				for (m = -1; m <= 1; m++)
					for (n = -1; n <= 1; n++) {
						if ((i + m >= 0) && (i + m < nWidth) && (j + n >= 0) && (j + n < nHeight)) {
							nv = iImage[(i + m) + (j + n) * nWidth];
							if (nv < minV) {
								minV = nv;
							}
						}
					}
				iImage2[j * nWidth + i] = minV;
			}
		}

		int[] pMask = {
				2, 7, 12, 7, 2,
				7, 31, 52, 31, 7,
				12, 52, 127, 52, 12,
				7, 31, 52, 31, 7,
				2, 7, 12, 7, 2
		};

		// blur to eliminate noises

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				sum = 0;
				num = 0;
				for (m = -2; m <= 2; m++)
					for (n = -2; n <= 2; n++) {
						if ((i + m >= 0) && (j + n >= 0) && (i + m < nWidth) && (j + n < nHeight)) {
							index = (i + m) + (j + n) * nWidth;
							nv = iImage2[index];
							sum += pMask[m + 2 + (n + 2) * 5] * nv;
							num += pMask[m + 2 + (n + 2) * 5];
						}
					}
				// Dividing by the weight actually summed, 571 in the interior, keeps edge pixels
				// from being darkened.
				iImage[j * nWidth + i] = sum / num;
			}
		}

		// get lines by sobel algorithm
		int[] SobelX = {
				-1, 0, 1,
				-2, 0, 2,
				-1, 0, 1 };

		int[] SobelY = {
				-1, -2, -1,
				0, 0, 0,
				1, 2, 1 };

		int sobelx, sobely;
		boolean bNoTest;
		boolean bCheckLight;

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				sobely = sobelx = 0;
				bNoTest = true;
				bCheckLight = false;
				for (m = -1; m <= 1; m++)
					for (n = -1; n <= 1; n++) {
						if ((i + m >= 0) && (j + n >= 0) && (i + m < nWidth) && (j + n < nHeight)) {
							index = (i + m) + (j + n) * nWidth;
							sobelx += iImage[index] * SobelX[m + 1 + (n + 1) * 3];
							sobely += iImage[index] * SobelY[m + 1 + (n + 1) * 3];
							if (bImage[index]) {
								bNoTest = false;
							}
							if (iImage[index] > 130) {
								bCheckLight = true;
							}
						}
					}

				int nResult = (int) Math.sqrt(sobelx * sobelx + sobely * sobely);
				if (nResult > 255)
					nResult = 255;
				index = i + j * nWidth;
				iImage3[index] = nResult;
				// From here iImage2 is a line flag: 1 for a line pixel, otherwise 0.
				iImage2[index] = 0;
				if (bImage[index])
					continue;
				if (bCheckLight && iImage[index] > 130)
					continue;
				if (bNoTest)
					nResult = 0;
				// A line pixel has a gradient above 15, is not marked in bImage, is not brighter
				// than 130, and has a bImage pixel in its 3x3 neighbourhood. Skipped pixels keep
				// bImageR false from allocation.
				if (nResult > 15) {
					pTempRGB[index] = 0xF0 << 24 | (80 << 16) | (80 << 8) | 80;
					iImage2[index] = 1;
					bImageR[index] = true;
				}
				else
					bImageR[index] = false;
			}
		}

		int LThresold;
		bNoTest = true;
		// Tries thresholds 85, 90, up to 110, and stops at the first one that finds a flat
		// (gradient below 20), dark pixel. If none does, bNoTest stays true and the region step
		// below is skipped.
		for (LThresold = 85; LThresold <= 110; LThresold += 5) {
			if (bNoTest == false)
				break;
			for (j = 0; j < nHeight; j++)
				for (i = 0; i < nWidth; i++) {
					index = i + j * nWidth;
					if (iImage3[index] < 20 && iImage[index] < LThresold) {
						iImage[index] = 255;
						bNoTest = false;
					}
					else
						iImage[index] = 0;
					iImage3[index] = iImage[index];
				}

			if (bNoTest == false) {
				for (j = 0; j < nHeight; j++)
					for (i = 0; i < nWidth; i++) {
						// Every background pixel clears its whole 5x5 neighbourhood, which shrinks
						// the dark areas.
						if (iImage3[j * nWidth + i] == 0) {
							for (m = -2; m <= 2; m++) // morphology
								for (n = -2; n <= 2; n++) {
									if ((i + m >= 0) && (j + n >= 0) && (i + m < nWidth) && (j + n < nHeight)) {
										iImage[(i + m) + (j + n) * nWidth] = 0;
									}
								}
						}
					}

				// get connect region
				boolean bEmpty = true;
				for (j = 0; j < nHeight; j++)
					for (i = 0; i < nWidth; i++) {
						index = i + j * nWidth;
						if (iImage[index] > 0)
							bEmpty = false;
						if (iImage[index] == 0)
							iImage[index] = -1;
						else
							iImage[index] = 0;
						bImage[index] = false;
					}

				// If shrinking removed everything, the unshrunk mask from iImage3 is used instead.
				if (bEmpty) {
					for (j = 0; j < nHeight; j++)
						for (i = 0; i < nWidth; i++) {
							index = i + j * nWidth;
							iImage[index] = iImage3[index];
							if (iImage[index] == 0)
								iImage[index] = -1;
							else
								iImage[index] = 0;
						}
				}
			}
		}

		// Only the first four offsets are read: left, up, right, down.
		int[] pressed = new int[8];
		pressed[0] = -1;
		pressed[1] = 0;
		pressed[2] = 1;
		pressed[3] = 0;
		pressed[4] = 1;
		pressed[5] = 1;
		pressed[6] = -1;
		pressed[7] = -1;
		int[] pressed2 = new int[8];
		pressed2[0] = 0;
		pressed2[1] = -1;
		pressed2[2] = 0;
		pressed2[3] = 1;
		pressed2[4] = 1;
		pressed2[5] = -1;
		pressed2[6] = -1;
		pressed2[7] = 1;

		// The queue is circular, so front and rear wrap to 0 at QueueLength. The fill ends when
		// rear catches up with front.
		int rear, front, QueueLength = 100000;
		int[] QueueX = new int[QueueLength];
		int[] QueueY = new int[QueueLength];
		int minx, maxx, miny, maxy;

		int nTestIndex = 1, cx, cy, count;
		if (bNoTest == false)
			for (j = 0; j < nHeight; j++)
				for (i = 0; i < nWidth; i++) {
					index = i + j * nWidth;
					if (iImage[index] == 0) {
						minx = maxx = i;
						miny = maxy = j;

						front = 0;
						rear = 0;
						count = 1;
						// 将原点放入队列中
						iImage[index] = nTestIndex;
						QueueX[front] = i;
						QueueY[front] = j;
						front++;
						if (front == QueueLength)
							front = 0;
						bNoTest = true;
						while (bNoTest) {
							cx = QueueX[rear];
							cy = QueueY[rear];
							rear++;
							if (rear == QueueLength)
								rear = 0;

							for (n = 0; n < 4; n++) {
								if ((cx + pressed[n] >= 0) && (cx + pressed[n] < nWidth)
										&& (cy + pressed2[n] >= 0) && (cy + pressed2[n] < nHeight)) {
									index = (cx + pressed[n]) + (cy + pressed2[n]) * nWidth;
									if (iImage[index] == 0) {
										count++;
										if (cx + pressed[n] < minx)
											minx = cx + pressed[n];
										if (cx + pressed[n] > maxx)
											maxx = cx + pressed[n];
										if (cy + pressed2[n] < miny)
											miny = cy + pressed2[n];
										if (cy + pressed2[n] > maxy)
											maxy = cy + pressed2[n];
										iImage[index] = nTestIndex;
										QueueX[front] = cx + pressed[n];
										QueueY[front] = cy + pressed2[n];
										front++;
										if (front == QueueLength)
											front = 0;
									}
								}
							}
							if (rear == front)
								bNoTest = false;
						}
						nTestIndex++;
						front = rear = 0;
						// Each dark region's box grows by 3 horizontally and 103 vertically. For
						// example, x 40..60 and y 200..210 become x 37..63 and y 97..313. Lines
						// inside these boxes are excluded.
						if (count > 1) {
							minx -= 3;
							miny -= 103;
							maxx += 3;
							maxy += 103;
							if (minx < 0)
								minx = 0;
							if (maxx >= nWidth)
								maxx = nWidth - 1;
							if (miny < 0)
								miny = 0;
							if (maxy >= nHeight)
								maxy = nHeight - 1;
							for (cx = minx; cx <= maxx; cx++)
								for (cy = miny; cy <= maxy; cy++) {
									bImage[cx + cy * nWidth] = true;
								}

						}
					}
				}

		// Excluded and border pixels get iImage2 = -1, and their line pixels are repainted gray
		// 128. nCount counts the remaining pixels. Afterwards iImage is 0 only for the remaining
		// line pixels, ready for labelling.
		int nCount = 0;
		for (j = 0; j < nHeight; j++)
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				if (bImage[index])
				{
					iImage[index] = 255;
					if (iImage2[index] == 1)
						pTempRGB[index] = (0xF0 << 24) | (128 << 16) | (128 << 8) | 128;
					iImage2[index] = -1;
				}
				else // eliminate boards
				{
					if (i == 0 || i == (nWidth - 1) || j == 0 || j == (nHeight - 1)) {
						iImage[index] = 0;
						if (iImage2[index] == 1)
							pTempRGB[index] = (0xF0 << 24) | (128 << 16) | (128 << 8) | 128;
						iImage2[index] = -1;
					}
					else
						iImage[index] = 0;
				}

				iImage[index] = -1;
				if (iImage2[index] >= 0) {
					nCount++;
					if (iImage2[index] > 0)
						iImage[index] = 0;
				}
			}

		// sum of region size times region extent over all line regions
		int nLineWeight = 0;
		nTestIndex = 1;
		front = rear = 0;
		for (j = 0; j < nHeight; j++)
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				if (iImage[index] == 0) {
					minx = maxx = i;
					miny = maxy = j;

					front = 0;
					rear = 0;
					count = 1;
					// 将原点放入队列中
					iImage[index] = nTestIndex;
					QueueX[front] = i;
					QueueY[front] = j;
					front++;
					if (front == QueueLength)
						front = 0;
					bNoTest = true;
					while (bNoTest) {
						cx = QueueX[rear];
						cy = QueueY[rear];
						rear++;
						if (rear == QueueLength)
							rear = 0;

						for (n = 0; n < 4; n++) {
							if ((cx + pressed[n] >= 0) && (cx + pressed[n] < nWidth)
									&& (cy + pressed2[n] >= 0) && (cy + pressed2[n] < nHeight)) {
								index = (cx + pressed[n]) + (cy + pressed2[n]) * nWidth;
								if (iImage[index] == 0) {
									count++;
									if (cx + pressed[n] < minx)
										minx = cx + pressed[n];
									if (cx + pressed[n] > maxx)
										maxx = cx + pressed[n];
									if (cy + pressed2[n] < miny)
										miny = cy + pressed2[n];
									if (cy + pressed2[n] > maxy)
										maxy = cy + pressed2[n];
									iImage[index] = nTestIndex;
									QueueX[front] = cx + pressed[n];
									QueueY[front] = cy + pressed2[n];
									front++;
									if (front == QueueLength)
										front = 0;
								}
							}
						}
						if (rear == front)
							bNoTest = false;
					}
					nTestIndex++;
					front = rear = 0;

					// The extent is the larger span. For example, 30 pixels spanning 25 by 4 add
					// 750.
					if (Math.abs(maxx - minx) > Math.abs(maxy - miny))
						nv = Math.abs(maxx - minx);
					else
						nv = Math.abs(maxy - miny);

					nLineWeight = nLineWeight + count * nv;
				}
			}

		double qualityLevel;
		if (nCount == 0)
			qualityLevel = 0.0001;
		else
			qualityLevel = 10 * Math.log10((double) (nLineWeight) / (double) (nCount)) + 10;

		m_strWPowder = GetSimpleDouble(String.valueOf(qualityLevel));
		m_SLevelWPowder.SetCurrentValue(qualityLevel);

		m_SLevelWrinkle.SetCurrentValue(qualityLevel);

		// 3D图像
		Image p3DImage = doSkin3D(pcolorimg, 7, 50, 50, false);

		// Line pixels found by the Sobel step are darkened by 10 in the returned image's gray
		// channel.
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				if (bImageR[index]) {
					p3DImage.mpGray[index] -= 10;
				}
			}
		}
		return p3DImage;
	}

}
