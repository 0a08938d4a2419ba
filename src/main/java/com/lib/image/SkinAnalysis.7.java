package com.lib.image;

/**
 * m_nTL, m_nTA and m_nTA2 are the lightness and a limits for the hemoglobin passes. m_nTMelaninL
 * is the lightness limit for StartNewMelanin, 3 and 4. m_nDiffGB, m_nDiffRB1 and m_nDiffRB2 are
 * channel-difference limits for 3 and 4. m_nWeight is added per pixel in StartNewMelanin and 3,
 * and m_nHWeight / 10 scales StartHemoglobin2. Results go to the two SkinLevel fields, which must
 * be assigned before any Start method runs.
 */
public class SkinAnalysis {
	/**
	 * @uml.property  name="mimgpro"
	 * @uml.associationEnd  
	 */
	ImageProcessing mimgpro;
	
	/**
	 * @uml.property  name="m_nTL"
	 */
	private int m_nTL = 75;//L
	/**
	 * @uml.property  name="m_nTA"
	 */
	private int m_nTA = 5;//a
	/**
	 * @uml.property  name="m_nTA2"
	 */
	private int m_nTA2 = 25;//a
	
	//melanin
	/**
	 * @uml.property  name="m_nTMelaninL"
	 */
	private int m_nTMelaninL = 78;
	/**
	 * @uml.property  name="m_nDiffGB"
	 */
	private int m_nDiffGB = 15;
	/**
	 * @uml.property  name="m_nDiffRB1"
	 */
	private int m_nDiffRB1 = 15;
	/**
	 * @uml.property  name="m_nDiffRB2"
	 */
	private int m_nDiffRB2 = 5;
	/**
	 * @uml.property  name="m_nWeight"
	 */
	private int m_nWeight = 5;

	/**
	 * @uml.property  name="m_nHWeight"
	 */
	private int m_nHWeight = 10;
	/**
	 * @uml.property  name="m_SLevelHemoglobin" multiplicity="(0 1)" dimension="1"
	 */
	public SkinLevel m_SLevelHemoglobin; // Hemoglobin Level Indicator
	/**
	 * @uml.property  name="m_SLevelMelanin" multiplicity="(0 1)" dimension="1"
	 */
	public SkinLevel m_SLevelMelanin; // Melanin Level Indicator

	/**
	 * Requires mimgpro to be set. Returns a gray image, half size when bHalf is true, normalised
	 * by local contrast, with dark isolated pixels filled from brighter neighbours and values
	 * limited to [nLThres, 255 - nHThres].
	 */
	private Image doSkin3D(Image pcolorImg, int interval, int nHThres, int nLThres, boolean bHalf) {
		int width = pcolorImg.mWidth;
		int height = pcolorImg.mHeight;
		Image pOrgGImage = new Image();
		Image pHalfGImage = new Image();

		pOrgGImage.CreateImage(width, height, true);
		mimgpro.RGBToGray(pcolorImg, pOrgGImage);

		int i, j;
		int nWidth = width;
		int nHeight = height;
		short[] OrgGImage;
		short[] grayImage;

		if (bHalf) {
			// Integer halving drops the last row or column of an odd-sized image, so the 2x2 reads
			// never pass the source bounds.
			nWidth = width / 2;
			nHeight = height / 2;

			pHalfGImage.CreateImage(nWidth, nHeight, true);

			OrgGImage = pOrgGImage.mpGray;
			grayImage = pHalfGImage.mpGray;

			// half-size gray image: average of each 2x2 block
			for (j = 0; j < nHeight; j++) {
				for (i = 0; i < nWidth; i++) {
					grayImage[j * nWidth + i] = (short) ((OrgGImage[i * 2 + j * 2 * width] + OrgGImage[i * 2 + 1 + j * 2 * width] + OrgGImage[i * 2 + (j * 2 + 1) * width] + OrgGImage[i * 2 + 1 + (j * 2 + 1) * width]) / 4);
				}
			}
		}
		else {
			grayImage = pOrgGImage.mpGray;
		}

		int[][] Mask = new int[3][3];

		int[] iImage = new int[nWidth * nHeight];
		int[] iImage2 = new int[nWidth * nHeight];
		int m, n, ret, bright;

		// 3x3 weighted smoothing mask
		Mask[0][0] = 1;
		Mask[1][0] = 2;
		Mask[2][0] = 1;
		Mask[0][1] = 2;
		Mask[1][1] = 4;
		Mask[2][1] = 2;
		Mask[0][2] = 1;
		Mask[1][2] = 2;
		Mask[2][2] = 1;

		// smoothed image
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				ret = 0;
				bright = 0;
				for (m = -1; m <= 1; m++) {
					for (n = -1; n <= 1; n++) {
						if (!((i + m < 0) || (j + n < 0) || (i + m >= nWidth) || (j + n >= nHeight))) {
							// Only in-range neighbours add to bright, so border averages stay
							// normalised: interior weights sum to 16, and a corner uses 4+2+2+1 =
							// 9.
							ret += grayImage[(i + m) + ((j + n) * nWidth)] * Mask[m + 1][n + 1];
							bright += Mask[m + 1][n + 1];
						}
					}
				}
				iImage[j * nWidth + i] = (int) (ret / bright);
			}
		}

		// subtract a part of the smoothed image
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++)
				iImage2[j * nWidth + i] = grayImage[j * nWidth + i] - iImage[j * nWidth + i] / 9;
		}

		// square root of the smoothed difference image
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				ret = 0;
				bright = 0;
				for (m = -1; m <= 1; m++) {
					for (n = -1; n <= 1; n++) {
						if (!((i + m < 0) || (j + n < 0) || (i + m >= nWidth) || (j + n >= nHeight))) {
							ret += iImage2[(i + m) + ((j + n) * nWidth)] * Mask[m + 1][n + 1];
							bright += Mask[m + 1][n + 1];
						}
					}
				}
				// A negative smoothed sum gives NaN from Math.sqrt, and the int cast turns NaN
				// into 0, which the next loop maps to an output of 0.
				iImage[j * nWidth + i] = (int) Math.sqrt((double) ret / bright);
			}
		}

		int temp;
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				// Output is the difference over its local spread, times 15: a difference of 30
				// over a spread of 10 gives 45.
				if (iImage[j * nWidth + i] > 0)
					temp = (int) ((double) iImage2[j * nWidth + i] / iImage[j * nWidth + i] * 15);
				else temp = 0;
				if (temp > 255) temp = 255;
				grayImage[j * nWidth + i] = (short) temp;
			}
		}

		// replace dark pixels surrounded mostly by brighter ones with the average of those neighbours
		int[] dirx = new int[8];
		int[] diry = new int[8];
		int ncount;
		int count;
		int cnt;
		int avg;
		int index;
		int index2;
		int center;
		int intens2;
		// The cast applies before the halving, so interval 10 gives (int)14.14 = 14, then 7. The
		// diagonal offsets (7,7) then sit about 9.9 pixels away, close to the axial distance.
		int ellipse = (int) Math.sqrt((double) (interval * interval + interval * interval)) / 2;

		dirx[0] = 0;
		diry[0] = -interval;
		dirx[1] = interval;
		diry[1] = 0;
		dirx[2] = 0;
		diry[2] = interval;
		dirx[3] = -interval;
		diry[3] = 0;

		dirx[4] = ellipse;
		diry[4] = -ellipse;
		dirx[5] = ellipse;
		diry[5] = ellipse;
		dirx[6] = -ellipse;
		diry[6] = ellipse;
		dirx[7] = -ellipse;
		diry[7] = -ellipse;

		final int thres = 200;
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				ncount = 0;
				count = ncount;
				avg = 0;
				center = grayImage[j * nWidth + i];

				// Pixels are replaced in place during the scan, so later pixels compare against
				// neighbours that may already have been filled in.
				if (center < thres) {
					for (cnt = 0; cnt < 8; cnt++) {
						if (!(dirx[cnt] + i < 0 || dirx[cnt] + i >= nWidth || diry[cnt] + j < 0 || diry[cnt] + j >= nHeight)) {
							index2 = j * nWidth + i + dirx[cnt] + nWidth * diry[cnt];

							intens2 = grayImage[index2];
							// A neighbour counts as brighter only when it exceeds the centre by at
							// least 15. A pixel with two or fewer non-brighter in-range neighbours
							// takes the mean of the brighter ones.
							if (center + 15 > intens2) {
								count++;
							}
							else {
								ncount++;
								avg += intens2;
							}
						}
					}

					if (count <= 2) {
						grayImage[j * nWidth + i] = (short) (avg / ncount);
					}
				}
			}
		}

		// limit the intensity to the range [nLThres, 255 - nHThres]
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = j * nWidth + i;
				temp = grayImage[index];
				// Adding nHThres before capping at 255 and removing it again caps at 255 -
				// nHThres. With nHThres 20 and nLThres 10, 250 becomes 235 and 5 becomes 10.
				temp += nHThres;
				if (temp > 255) temp = 255;
				temp -= nHThres;
				temp -= nLThres;
				if (temp < 0) temp = 0;
				temp += nLThres;
				grayImage[index] = (short) temp;
			}
		}

		// Without halving, every step worked on pOrgGImage's gray data, so that image is returned.
		if (bHalf == false) {
			pHalfGImage = pOrgGImage;
		}

		return pHalfGImage;
	}

	// Marks reddish areas in the result image and sets the hemoglobin level.
	private void StartHemoglobin(Image pcolorImg, Image pResultImg) {
		// Pixels that do not match keep whatever pResultImg already holds.
		int nCount = 0;
		double dbTL = m_nTL;

		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;
		int i, j;

		int[] gImage = new int[nWidth * nHeight];

		int index;
		int r, g, b;
		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				// Lab here uses Xn 0.981 and Yn 1.0, with the cube root above 0.008856 and the
				// linear segment below it. a is clamped to 0..255, so negative (greenish) a counts
				// as 0.
				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);

				// RGB->XYZ color space converter(double precision float value)
				final double Xn = 0.981;
				final double Yn = 1.0;

				final double EPSILON = 0.008856;

				double dbX = ((0.606881) * r + (0.173505) * g + (0.200336) * b) / (double) 255;
				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fx, fy;
				dbX /= Xn;
				dbY /= Yn;

				//XYZ->LAB color space converter(integer value)
				final int Amax = 255, Amin = 0;
				final double AA = 500;

				if (dbX > EPSILON)
					fx = Math.pow(dbX, 1.0 / 3) * 116;
				else
					fx = 7.787 * dbX * 116 + 16;

				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;
				double dbA = (AA * (fx - fy)) / (double) 116;
				int nA;
				if (dbA > Amax)
					nA = 255;
				else if (dbA < Amin)
					nA = 0;
				else
					nA = (int) (dbA);

				// sType: 1 = low L, 2 = high a, 3 = both
				int sType = 0;
				int intensity2 = 0;

				if (dbL < dbTL) {
					sType = 1;
				}
				else {
					sType = 0;
				}
				if (nA >= m_nTA) {
					intensity2 = (int) (nA * 1.5);
					if (sType == 1)
						sType = 3;
					else
						sType = 2;
				}
				else intensity2 = 0;

				// A low lightness alone (sType 1) leaves the pixel unmarked, so only the a
				// threshold decides marking here. For nA 40: intensity2 is 60, r becomes 210, g
				// and b drop by 60, nCount gains 13 and gImage is 200.
				if (sType == 2 || sType == 3) {
					g -= intensity2;
					b -= intensity2;
					if (b < 0) b = 0;
					if (g < 0) g = 0;
					r = intensity2 + 150;
					if (r > 255) r = 255;

					pResultImg.mpRGB[index] = Image.GetRGBValue(r, g, b);

					nCount += nA / 3;
					// nA * 5 is not capped here and reaches 1275 for nA 255. Only entries equal to
					// 255 after makeHbImage are painted and counted below.
					gImage[index] = nA * 5;
				}
				else {
					gImage[index] = 0;
				}
			}
		}

		makeHbImage(gImage, nWidth, nHeight);

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				if (gImage[index] == 255) {
					nCount += 15;
					pResultImg.mpRGB[index] = Image.GetRGBValue(255, 0, 0);
				}
			}
		}

		// The level is nCount per hundred pixels. An empty image gives 0.0 / 0, which is NaN.
		m_SLevelHemoglobin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}

	// Marks reddish areas in the result image and sets the weighted hemoglobin level.
	private void StartHemoglobin2(Image pcolorImg, Image pResultImg) {
		int nCount = 0;
		double dbTL = m_nTL;

		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;
		int i, j;

		int[] gImage = new int[nWidth * nHeight];

		int index;
		int r, g, b;

		// The default m_nHWeight of 10 gives a weight of 1.0, the same per-pixel amounts as
		// StartHemoglobin.
		float fWeight = (float) m_nHWeight / 10;

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);

				// RGB->XYZ color space converter(double precision float value)
				final double Xn = 0.981;
				final double Yn = 1.0;

				final double EPSILON = 0.008856;

				double dbX = ((0.606881) * r + (0.173505) * g + (0.200336) * b) / (double) 255;
				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fx, fy;
				dbX /= Xn;
				dbY /= Yn;

				//XYZ->LAB color space converter(integer value)
				final int Amax = 255, Amin = 0;
				final double AA = 500;

				if (dbX > EPSILON)
					fx = Math.pow(dbX, 1.0 / 3) * 116;
				else
					fx = 7.787 * dbX * 116 + 16;

				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;
				double dbA = (AA * (fx - fy)) / (double) 116;
				int nA;
				if (dbA > Amax)
					nA = 255;
				else if (dbA < Amin)
					nA = 0;
				else
					nA = (int) (dbA);

				// sType: 1 = low L, 2 = high a, 3 = both
				int sType = 0;
				int intensity2 = 0;

				// Bright pixels are marked once a reaches m_nTA. Dark ones (sType 1) need a of at
				// least m_nTA2, which turns them into sType 3.
				if (dbL < dbTL) {
					sType = 1;
				}
				else if (nA >= m_nTA) {

					intensity2 = nA * 2;
					sType = 2;
				}
				if (nA >= m_nTA2) {
					intensity2 = nA * 2;
					if (sType == 1)
						sType = 3;
					else
						sType = 2;
				}

				if (sType == 2 || sType == 3) {
					g -= intensity2;
					b -= intensity2;
					if (b < 0) b = 0;
					if (g < 0) g = 0;
					r = intensity2 + 150;
					if (r > 255) r = 255;

					pResultImg.mpRGB[index] = Image.GetRGBValue(r, g, b);

					// nA / 3 is truncated before weighting: nA 40 with m_nHWeight 15 gives 13 *
					// 1.5 = 19.5, stored as 19.
					nCount += (int) ((nA / 3) * fWeight);
					gImage[index] = nA * 5;
				}
				else {
					gImage[index] = 0;
				}
			}
		}

		makeHbImage(gImage, nWidth, nHeight);

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;
				if (gImage[index] == 255) {
					nCount += (int) (15 * fWeight);
					pResultImg.mpRGB[index] = Image.GetRGBValue(255, 0, 0);
				}
			}
		}

		m_SLevelHemoglobin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}

	// Darkens pixels below the melanin lightness threshold and sets the melanin level.
	private void StartNewMelanin(Image pcolorImg, Image pResultImg) {
		int nCount = 0;
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;
		int i, j;
		int index;
		int r, g, b;
		double dbTL = m_nTMelaninL;

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);
				int intensity1, intensity2;

				// RGB->XYZ color space converter(double precision float value)
				final double Yn = 1.0;

				final double EPSILON = 0.008856;

				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fy;
				dbY /= Yn;

				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;

				if (dbL < dbTL) {
					// Darkening grows with the distance below m_nTMelaninL. With the default 78,
					// dbL 70.4 gives (78 - 70) * 5 = 40 subtracted from each channel before the
					// proportional step.
					intensity1 = (m_nTMelaninL - ((int) dbL)) * 5;
					r -= intensity1;
					// The second step pulls a channel down further the darker it already is: r 100
					// loses 155 * 20 / 255 = 12.
					r = (int) (r - ((255 - r) * 20 / 255));
					g -= intensity1;
					g = (int) (g - (((255 - g) * 30) / 255));
					b -= intensity1;
					b = (int) (b - (((255 - b) * 30) / 255));
					if (r < 0) r = 0;
					if (g < 0) g = 0;
					if (b < 0) b = 0;

					pResultImg.mpRGB[index] = Image.GetRGBValue(r, g, b);

					// Distances under 5 count as they are, 5 to 9 count double past 5, and 10 and
					// up count five times past 10. A distance of 12 gives 25, so the pixel adds
					// m_nWeight + 25 = 30 with the default weight.
					intensity2 = m_nTMelaninL - ((int) dbL);
					if (intensity2 < 0) intensity2 = 0;
					else if (intensity2 < 5)
						;
					else if (intensity2 < 10) intensity2 = (intensity2 - 5) * 2 + 5;
					else intensity2 = (intensity2 - 10) * 5 + 15;

					nCount += m_nWeight + intensity2;
				}
			}
		}

		m_SLevelMelanin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}

	// Melanin detection using lightness, a value and the red component
	private void StartNewMelanin2(Image pcolorImg, Image pResultImg) {
		int nCount = 0, maxv, minv;
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;
		int[] pResultRGB = pResultImg.mpRGB;
		int i, j;
		int index;
		int r, g, b;

		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);
				int intensity2;

				// RGB->XYZ color space converter(double precision float value)
				final double Xn = 0.981;
				final double Yn = 1.0;

				final double EPSILON = 0.008856;

				double dbX = ((0.606881) * r + (0.173505) * g + (0.200336) * b) / (double) 255;
				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fx, fy;
				dbX /= Xn;
				dbY /= Yn;

				//XYZ->LAB color space converter(integer value)
				final int Amax = 255, Amin = 0;
				final double AA = 500;

				if (dbX > EPSILON)
					fx = Math.pow(dbX, 1.0 / 3) * 116;
				else
					fx = 7.787 * dbX * 116 + 16;

				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;
				double dbA = (AA * (fx - fy)) / (double) 116;
				int nA;

				if (dbA > Amax)
					nA = 255;
				else if (dbA < Amin)
					nA = 0;
				else
					nA = (int) (dbA);

				// This variant uses fixed limits (L 75, red 160) rather than m_nTMelaninL.
				if (dbL < 75 && r < 160) {
					intensity2 = 75 - ((int) dbL);
					// The weight steps up at the boundaries: 4 gives 18 but 5 gives 20, and 14
					// gives 56 but 15 gives 60.
					if (intensity2 < 0) intensity2 = 0;
					else if (intensity2 < 5)
						intensity2 = 10 + 2 * intensity2;
					else if (intensity2 < 15)
						intensity2 = 20 + 4 * (intensity2 - 5);
					else
						intensity2 = 60 + 4 * (intensity2 - 15);

					nCount += intensity2;
				}
				else {
					minv = g; maxv = b;
					if (b < g) { minv = b; maxv = g; }

					intensity2 = (r - minv);
					if (intensity2 < 0) intensity2 = 0;
					if (intensity2 > 255) intensity2 = 255;
					// With a under 3, any red excess over the smaller of g and b counts a tenth.
					// Otherwise the excess must reach 110 with r under 180, or exceed 100 with r
					// within 50 of the larger of g and b. For r 200, g 90, b 80 the excess is 120,
					// but r is 180 or more and r - 90 = 110, so nothing counts.
					if (nA < 3) {
						intensity2 /= 10;
						nCount += intensity2;
					}
					else if ((intensity2 >= 110 && r < 180) || (intensity2 > 100 && (r - maxv) < 50)) {
						intensity2 /= 10;
						nCount += intensity2;
					}
					else intensity2 = 0;
				}

				if (intensity2 > 0) {
					// The shade is five times the counted amount: a dark pixel with distance 8
					// counts 32 and is darkened by 160.
					intensity2 = intensity2 * 5;
					r -= intensity2;
					r = (int) (r - ((255 - r) * 20 / 255));
					g -= intensity2;
					g = (int) (g - (((255 - g) * 30) / 255));
					b -= intensity2;
					b = (int) (b - (((255 - b) * 30) / 255));
					if (r < 0) r = 0;
					if (g < 0) g = 0;
					if (b < 0) b = 0;

					pResultRGB[index] = Image.GetRGBValue(r, g, b);
				}
			}
		}

		m_SLevelMelanin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}

	//spot
	private void StartNewMelanin3(Image pcolorImg, Image pResultImg) {
		int nCount = 0;
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;

		int index;
		int r, g, b;


		int i, j;


		int[] pResultRGB = pResultImg.mpRGB;


		// spot when dark and (green-blue > m_nDiffGB or m_nDiffRB2 <= red-blue < m_nDiffRB1)
		double dbTL = m_nTMelaninL;


		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);
				int intensity1, intensity2;

				final double EPSILON = 0.008856;

				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fy;


				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;


				if (dbL < dbTL && ((g - b) > m_nDiffGB || ((r - b) < m_nDiffRB1 && (r - b) >= m_nDiffRB2))) {

					// Since dbL < m_nTMelaninL, intensity1 is at least 85 - 77 = 8 with the
					// default 78, so matched pixels drop by at least 16. dbL 60 gives 25, doubled
					// to 50, adding 55 to nCount with m_nWeight 5.
					intensity1 = ((85 - (int) dbL));

					intensity2 = intensity1 * 2;

					r -= intensity2;
					r = (int) (r - ((255 - r) * 20 / 255));
					g -= intensity2;
					g = (int) (g - (((255 - g) * 30) / 255));
					b -= intensity2;
					b = (int) (b - (((255 - b) * 30) / 255));
					// Red is reduced by intensity2 a second time, so spots lose more red than
					// green or blue.
					r = r - intensity2;

					if (r < 0) r = 0;
					if (g < 0) g = 0;
					if (b < 0) b = 0;

					nCount += m_nWeight + intensity2;


					pResultRGB[index] = Image.GetRGBValue(r, g, b);
				}
			}
		}

		m_SLevelMelanin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}

	// spot detection counting the matching pixels
	private void StartNewMelanin4(Image pcolorImg, Image pResultImg) {
		int nCount = 0;
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;
		int[] pRGB = pcolorImg.mpRGB;
		int i, j;
		int index;
		int r, g, b;
		// spot when dark and (green-blue > m_nDiffGB or m_nDiffRB2 <= red-blue < m_nDiffRB1)
		double dbTL = m_nTMelaninL;
		int[] pResultRGB = pResultImg.mpRGB;


		for (j = 0; j < nHeight; j++) {
			for (i = 0; i < nWidth; i++) {
				index = i + j * nWidth;

				r = (pRGB[index] >> 16) & 0xFF;
				g = (pRGB[index] >> 8) & 0xFF;
				b = (pRGB[index] & 0xFF);
				int intensity1, intensity2;

				// RGB->XYZ color space converter(double precision float value)
				final double EPSILON = 0.008856;

				double dbY = ((0.298912) * r + (0.586611) * g + (0.114478) * b) / (double) 255;

				double fy;


				if (dbY > EPSILON)
					fy = Math.pow(dbY, 1.0 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				double dbL = fy - 16.0;


				if (dbL < dbTL && ((g - b) > m_nDiffGB || ((r - b) < m_nDiffRB1 && (r - b) >= m_nDiffRB2))) {
					intensity1 = ((85 - (int) dbL));

					intensity2 = intensity1 * 2;

					r -= intensity2;
					r = (int) (r - ((255 - r) * 20 / 255));
					g -= intensity2;
					g = (int) (g - (((255 - g) * 30) / 255));
					b -= intensity2;
					b = (int) (b - (((255 - b) * 30) / 255));
					r = r - intensity2;

					if (r < 0) r = 0;
					if (g < 0) g = 0;
					if (b < 0) b = 0;

					// Each matching pixel counts once, so the level is the percentage of pixels
					// flagged as spots.
					++nCount;


					pResultRGB[index] = Image.GetRGBValue(r, g, b);
				}
			}
		}

		m_SLevelMelanin.SetCurrentValue(((double) nCount * 100) / (nWidth * nHeight));
	}
}
