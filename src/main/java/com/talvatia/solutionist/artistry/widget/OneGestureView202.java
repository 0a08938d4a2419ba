/*
 * Shows a photo as its background and measures the width of a dark strand in it. initBitmap
 * converts the bitmap to lightness, median-filters it and runs a SUSAN-style response, then paints
 * strong responses black in both the bitmap and the gray copy that all later measuring reads.
 * Touches are mapped from view pixels to a fixed 640x480 grid. A tap runs four short probe
 * segments through doMeasure(int, int, int, int) and keeps the shortest nonzero width, while a
 * touch-down near an endpoint of the first result starts a drag that moves that endpoint. Results
 * live in mResDatas and onDraw draws them scaled back to view pixels; doMeasure() reports the
 * first one to the listener. initBitmap must run before any touch or show call, because it sets
 * the bitmap, gray image, image size and listener that all of these read.
 */
package com.talvatia.solutionist.artistry.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvatia.solutionist.artistry.ui.bundles.ThicknessBundle;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.lib.image.Image;

import java.util.ArrayList;
import java.util.Arrays;

public class OneGestureView202 extends GestureView {

	int arrayIntensity[] = new int[500];
	int arrayX[] = new int[500];
	int arrayY[] = new int[500];

	private Point mTouch = null;
	private Paint mPaint = null;
	private Paint mCirclePaint = null;
	private Paint linePaint2 = null;
	private Paint linePaint3 = null;

	/**
	 * Last width found by doMeasure(int, int, int, int); it is written only when some angle finds
	 * both edges.
	 */
	private double distance = 0.0f;
	/**
	 * Bitmap shown as the background; initBitmap blackens its edge-response pixels in place, and
	 * doMeasure(int, int, int, int) returns null while it is unset.
	 */
	public Bitmap mOrgbmp = null;

	/**
	 * Luma copy that every measurement reads, with edge-response pixels zeroed; indexed as x + y *
	 * m_Width.
	 */
	private Image grayImage = null;
	private int m_Width = 0;
	private int m_Height = 0;
	
	private ThicknessBundle.ThicknessListener mThicknessListener = null;

	/**
	 * Thresholds for the image pass. m_nHairSThres is the SUSAN brightness step, m_nHairSMaxNo
	 * times 10 is its response ceiling, m_nHairLThres is the normalized response at or above which
	 * initBitmap blackens a pixel, and m_nHairLThr is the filtered contrast cutoff used by
	 * doHairDetection.
	 */
	private int m_nHairLThr = 40;
	private int m_nHairSThres = 3;
	private int m_nHairSMaxNo = 95;
	private int m_nHairLThres = 30;

	/**
	 * Optional view that receives a 180x120 crop of this view's drawing around the finger while an
	 * endpoint is dragged; it is hidden again on touch-up.
	 */
	private View mHelperView = null;
	
	private Point mTouchTest = null;
	
	/**
	 * Non-null only while an endpoint drag is in progress. It is set on touch-down when an
	 * endpoint of the first result lies in the hit box, and cleared on touch-up.
	 */
	private Point mTouchDownPoint = null;
	/**
	 * Refers to the very Point object inside the grabbed MeasureData (rstsp or rstep), so writing
	 * to it in onActionMove moves the stored endpoint itself.
	 */
	private Point mTouchDownMeasurePoint = null;
	private MeasureData mTouchDownMeasureData = null;
	
	/**
	 * Half-size, in grid pixels, of the touch-down hit box, and half-length of each probe segment
	 * run on a tap.
	 */
	private static final int TOUCH_RECT_GAB = 20;
	
	/**
	 * Size in view pixels of the magnifier crop handed to mHelperView.
	 */
	private static final int STROKE_VIEW_HELPER_SIZE_X = 180;
	private static final int STROKE_VIEW_HELPER_SIZE_Y = 120;

	/**
	 * One measurement in 640x480 grid coordinates. rstsp and rstep are the two edge hits across
	 * the strand and distance is the Euclidean distance between them. The edge1 and edge2 pairs
	 * are the extents along the strand over which each side edge stays continuous, as traced by
	 * doMeasure.
	 */
	class MeasureData {
		public Point edge1sp;
		public Point edge1ep;
		public Point edge2sp;
		public Point edge2ep;
		public Point rstsp;
		public Point rstep;
		public Double distance;

		public MeasureData() {
			edge1sp = new Point(0, 0);
			edge1ep = new Point(0, 0);
			edge2sp = new Point(0, 0);
			edge2ep = new Point(0, 0);
			rstsp = new Point(0, 0);
			rstep = new Point(0, 0);
			distance = 0.0;
		}
	}

	/**
	 * Stored results. onDraw draws every entry, but only the first is reported, hit-tested and
	 * dragged. A tap clears the list before adding its result, while show() appends without
	 * clearing.
	 */
	private ArrayList<MeasureData> mResDatas = new ArrayList<MeasureData>();

	Image originalimg = null;
	boolean isResult = false;

	public OneGestureView202(Context context) {
		super(context);
		init();
	}

	public OneGestureView202(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OneGestureView202(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * mCirclePaint is a translucent red (alpha 85 of 255) for the finger circle; linePaint2 draws
	 * the endpoint dots and linePaint3 the green line between them.
	 */
	private void init() {
		mPaint = new Paint();

		mPaint.setColor(Color.RED);

		mCirclePaint = new Paint();
		mCirclePaint.setColor(Color.argb(85, 255, 0, 0));

		linePaint2 = new Paint();

		linePaint2.setColor(Color.RED);
		linePaint2.setStrokeWidth(2);

		linePaint3 = new Paint();
		linePaint3.setColor(Color.GREEN);
		linePaint3.setStrokeWidth(1);
	}

	/**
	 * Keeps the bitmap and listener and builds grayImage. Each pixel's weighted gray goes into
	 * grayImage and its lightness L* (0 to 100) into lImage. For example, pure white gives Y of
	 * about 1.0 and L = 116 - 16 = 100, while black gives 0.
	 */
	@Override
	public void initBitmap(Bitmap bitmap, ThicknessBundle.ThicknessListener listener) {
		mOrgbmp = bitmap;
		mThicknessListener = listener;
		
		Image originalimg = null;

		m_Width = mOrgbmp.getWidth();
		m_Height = mOrgbmp.getHeight();

		originalimg = new Image(m_Width, m_Height, false);
		mOrgbmp.getPixels(originalimg.mpRGB, 0, originalimg.mWidth, 0, 0, originalimg.mWidth, originalimg.mHeight);

		grayImage = new Image(m_Width, m_Height, true);
		short[] gray = grayImage.mpGray;

		int[] lImage = new int[m_Width * m_Height];
		int[] lImage2 = new int[m_Width * m_Height];
		for (int j = 0; j < m_Height; j++) {
			for (int i = 0; i < m_Width; i++) {
				int r, g, b;
				int index = i + j * m_Width;

				r = (originalimg.mpRGB[index] >> 16) & 0xff;
				g = (originalimg.mpRGB[index] >> 8) & 0xff;
				b = originalimg.mpRGB[index] & 0xff;

				// Truncated luma; this is the value that doMeasure compares against 70.
				gray[index] = (short) (0.299 * r + 0.587 * g + 0.114 * b);

				double dbY;
				double dbL;

				dbY = (0.298912 * r + 0.586611 * g + 0.114478 * b);
				dbY /= 255.0;

				// Linear segment for very dark pixels: the +16 here and the shared -16 below
				// cancel, so L is about 903.3 * Y.
				if (dbY > 0.008856) {
					dbL = 116.0 * Math.pow(dbY, (1.0 / 3.0));
				} else {
					dbL = 116.0 * (7.787 * dbY);
					dbL += 16.0;
				}
				dbL -= 16.0;
				lImage[index] = (int) dbL;
			}
		}

		// The median runs first so that single-pixel noise does not trigger the edge response;
		// doSusanEdge then rewrites lImage2 in place with a response of roughly 0 to 255.
		doMedianFilter(lImage, lImage2, m_Width, m_Height);
		doSusanEdge(lImage2, m_Width, m_Height, m_nHairSThres, m_nHairSMaxNo * 10);

		for (int j = 0; j < m_Height; j++) {
			for (int i = 0; i < m_Width; i++) {
				int index = i + j * m_Width;
				// Pixels at or above m_nHairLThres are blackened in the bitmap and zeroed in
				// grayImage, so doMeasure treats them as dark and they widen the strand. setPixel
				// requires mOrgbmp to be a mutable bitmap.
				if (lImage2[index] >= m_nHairLThres) {
					mOrgbmp.setPixel(i, j, Color.BLACK);
					gray[index] = 0;
				}
			}
		}
	}

	/**
	 * Puts the processed bitmap in the background. When both points are given, stores them as a
	 * result with their straight-line distance and reports it; for example, (10,10) and (13,14)
	 * give 5. Since show() appends, an earlier result at index 0 stays the one reported.
	 */
	@Override
	public void show(Point left, Point right) {
		setBackgroundDrawable(new BitmapDrawable(mOrgbmp));
		
		Log.v("TK", "oneGesture202, left : " + left + ", right : " + right);
		
		if (left != null && right != null) {
			MeasureData res = new MeasureData();
			
			res.rstsp = new Point(left.x, left.y);
			res.rstep = new Point(right.x, right.y);
			
			res.distance = Math.sqrt((left.x - right.x) * (left.x - right.x) + (left.y - right.y) * (left.y - right.y));
			
			mResDatas.add(res);
			
			Log.v("TK", "mResDatas.len : " + mResDatas.size() + ", mResDatas.get(0) : " + String.valueOf(mResDatas.get(0)));
			Log.v("TK", "length : " + mResDatas.get(0).distance);
			
			doMeasure();
			invalidate();
		}
	}

	/**
	 * SUSAN-like response computed in place on gImage. Each interior pixel sums a similarity score
	 * for itself (a fixed 100) and for its 8 neighbours, and its response is maxNo minus that sum,
	 * so pixels unlike their neighbours score high. The result is then rescaled and the one-pixel
	 * border is set to 0.
	 */
	private void doSusanEdge(int[] gImage, int width, int height, int thres, int maxNo) {
		int[] bp = new int[511];
		int[] gImage2 = new int[width * height];

		// brightness similarity lookup table
		for (int i = -255; i < 256; i++) {
			// The similarity of a difference d (center minus neighbour) is 100 *
			// exp(-(d/thres)^6), truncated. With thres 3, d of 0 gives 100, d of 3 gives 36 and d
			// of 6 gives 0. A negative d, where the neighbour is brighter, is forced to 100, so
			// only neighbours darker than the center lower the sum.
			double temp = (double) i / thres;
			temp *= temp;

			temp = 100.0 * Math.exp(-(temp * (temp * temp)));
			bp[i + 255] = (int) temp;

			if (i < 0) {
				bp[i + 255] = 100;
			}
		}

		// Range of the response over interior pixels only; border entries of gImage2 stay 0 and
		// are not counted.
		int max_r = -10000;
		int min_r = 10000;

		for (int j = 1; j < height - 1; j++) {
			for (int i = 1; i < width - 1; i++) {
				int n = 100;
				int index = i + j * width;

				for (int p = -1; p <= 1; p++) {
					for (int q = -1; q <= 1; q++) {
						if (p != 0 || q != 0) {
							// k stays within -255..255, and so inside bp, as long as gImage holds
							// values in 0..255.
							int k = gImage[index] - gImage[(i + p) + (j + q) * width];
							n += bp[k + 255];
						}
					}
				}

				// With maxNo at 950 from initBitmap and n at most 900, this test holds and the
				// response is at least 50; a flat area (n = 900) gives exactly 50.
				if (n <= maxNo) {
					gImage2[index] = maxNo - n;
				}

				if (max_r < gImage2[index]) {
					max_r = gImage2[index];
				}

				if (min_r > gImage2[index]) {
					min_r = gImage2[index];
				}
			}
		}

		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int index = i + j * width;

				// Scales by max_r rather than by the range: with a minimum of 50 and a maximum of
				// 850, a response of 450 becomes (400 * 255) / 850 = 120. Border pixels come out
				// negative and are clamped to 0.
				gImage[index] = ((gImage2[index] - min_r) * 255) / max_r;

				if (gImage[index] < 0) {
					gImage[index] = 0;
				}
			}
		}
		// Forces the outer rows and columns to 0 so they never pass the threshold in initBitmap.
		for (int i = 0; i < width; i++) {
			gImage[width * 0 + i] = 0;
			gImage[width * (height - 1) + i] = 0;
		}

		for (int j = 0; j < height; j++) {
			gImage[j * width + 0] = 0;
			gImage[j * width + width - 1] = 0;
		}
	}

	/**
	 * 3x3 median from gImage into rImage, using only neighbours inside the image. Values are
	 * inserted into nValue in descending order and nValue[nCount / 2] is taken. Nine values give
	 * the true median, six on an edge give the 4th largest, and four in a corner give the 3rd
	 * largest.
	 */
	private void doMedianFilter(int[] gImage, int[] rImage, int width, int height) {
		int[] nValue = new int[9];
		int nCount;
		boolean isTrue;
		int kindex = 0;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				nCount = 0;
				for (int m = -1; m <= 1; m++) {
					for (int n = -1; n <= 1; n++) {
						if (i + m < 0 || i + m >= width || j + n < 0 || j + n >= height) {

						} else {
							int intensity = gImage[(i + m) + (j + n) * width];
							// Negative inputs are treated as wrapped bytes, so -10 becomes 246.
							if (intensity < 0) {
								intensity += 256;
							}

							isTrue = true;
							// Finds the first slot holding a smaller value; kindex is read only
							// when such a slot was found.
							for (int k = 0; k < nCount && isTrue; k++) {
								if (intensity > nValue[k]) {
									isTrue = false;
									kindex = k;
								}
							}

							if (!isTrue) {
								// Shifts the smaller values one slot right to make room; nValue
								// has 9 slots, matching the largest neighbourhood.
								for (int k = nCount - 1; k >= kindex; k--) {
									nValue[k + 1] = nValue[k];
								}

								nValue[kindex] = intensity;
								nCount++;
							} else {
								nValue[nCount++] = intensity;
							}
						}
					}
				}

				rImage[j * width + i] = nValue[nCount / 2];
			}
		}

	}

	/**
	 * Marks as strand in presultImg, which needs width * height entries, each pixel whose
	 * median-filtered ring contrast from makeHairImage reaches m_nHairLThr, or whose plain gray is
	 * below 70. Gray and lightness are computed from pcolorImg.mpRGB the same way initBitmap
	 * computes them.
	 */
	private void doHairDetection(Image pcolorImg, boolean[] presultImg) {
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight;

		int[] pRGB = pcolorImg.mpRGB;
		int[] lImage = new int[nWidth * nHeight];
		int[] lImage2 = new int[nWidth * nHeight];
		int[] gImage = new int[nWidth * nHeight];
		double dbY;
		double dbL;
		for (int j = 0; j < nHeight; j++) {
			for (int i = 0; i < nWidth; i++) {
				int r, g, b;
				int index = i + j * nWidth;

				r = (pRGB[index] >> 16) & 0xff;
				g = (pRGB[index] >> 8) & 0xff;
				b = pRGB[index] & 0xff;

				gImage[index] = (int) (0.299 * r + 0.587 * g + 0.114 * b);

				dbY = (0.298912 * r + 0.586611 * g + 0.114478 * b);
				dbY /= 255.0;

				if (dbY > 0.008856) {
					dbL = 116.0 * Math.pow(dbY, (1.0 / 3.0));
				} else {
					dbL = 116.0 * (7.787 * dbY);
					dbL += 16.0;
				}
				dbL -= 16.0;
				lImage[index] = (int) dbL;
			}
		}

		// Replaces lImage in place with the ring-contrast image before the median pass.
		makeHairImage(lImage, nWidth, nHeight, 30);

		doMedianFilter(lImage, lImage2, nWidth, nHeight);

		// Clears every entry first, so only pixels that pass the test below end up true.
		Arrays.fill(presultImg, false);

		for (int j = 0; j < nHeight; j++) {
			for (int i = 0; i < nWidth; i++) {
				int index = i + j * nWidth;

				int intensity = lImage2[index];
				int intensity2 = gImage[index];

				// makeHairImage writes 0 where L* was 70 or more and the contrast times 5, capped at
				// 255, elsewhere; the median filter smooths that before the threshold of 40.
				if (intensity >= m_nHairLThr || intensity2 < 70) {
					presultImg[index] = true;
				}
			}
		}
	}

	/**
	 * Rewrites nImage in place. Each pixel darker than 70 gets a contrast score against samples on
	 * a circle of radius interval around it, and brighter pixels get 0. The sample offsets are
	 * built first: the four axis points at full radius, then the points inside the disc that touch
	 * its outside through one of their 8 neighbours.
	 */
	private void makeHairImage(int[] nImage, int width, int height, int interval) {
		int nMaskWidth = interval * 2 + 1;
		boolean[] bMask = new boolean[nMaskWidth * nMaskWidth];
		boolean[] bMask2 = new boolean[nMaskWidth * nMaskWidth];
		int[] nMaskX = new int[nMaskWidth * nMaskWidth];
		int[] nMaskY = new int[nMaskWidth * nMaskWidth];
		int nCount = 0;
		for (int i = -interval; i <= interval; i++) {
			for (int j = -interval; j <= interval; j++) {
				int index = (i + interval) + (j + interval) * nMaskWidth;
				// The disc includes its boundary: with interval 30, (30, 0) is inside but (30, 1)
				// is not, since its distance is about 30.02.
				if (Math.sqrt(i * i + j * j) <= interval) {
					bMask[index] = true;
				} else
					bMask[index] = false;
				bMask2[index] = false;
			}
		}

		// The four axis points come first, so the k += 2 loop below samples (interval, 0) and (0,
		// interval) but not their opposites.
		nMaskX[nCount] = interval;
		nMaskY[nCount] = 0;
		nCount++;
		nMaskX[nCount] = -interval;
		nMaskY[nCount] = 0;
		nCount++;
		nMaskX[nCount] = 0;
		nMaskY[nCount] = interval;
		nCount++;
		nMaskX[nCount] = 0;
		nMaskY[nCount] = -interval;
		nCount++;

		// The first four directions are 4-connected steps used by the boundary walk; all eight are
		// used in the boundary test.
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
		boolean bTrue;
		// Only inner cells are tested, so adding any direction keeps the index inside the mask.
		// With interval 30, (29, 0) is a boundary point because its neighbour (30, 1) lies
		// outside.
		for (int i = -interval + 1; i <= interval - 1; i++) {
			for (int j = -interval + 1; j <= interval - 1; j++) {
				if (!(i == 0 && j == 0)) {
					int index = (i + interval) + (j + interval) * nMaskWidth;
					bTrue = false;
					if (bMask[index]) {
						for (int k = 0; k < 8; k++) {
							index = (dirX[k] + i + interval) + (dirY[k] + j + interval) * nMaskWidth;
							if (!bMask[index]) {
								bTrue = true;
							}
						}

						if (bTrue) {
							nMaskX[nCount] = i;
							nMaskY[nCount] = j;
							bMask2[(i + interval) + (j + interval) * nMaskWidth] = true;
							nCount++;
						}
					}
				}
			}
		}

		// Walks the boundary from (interval - 1, 0), stepping to any still-marked 4-connected
		// neighbour and unmarking it, and records the visiting order in nOrderPtX and nOrderPtY.
		// The walk stops when no marked neighbour is left. The arrays hold nCount - 4 entries, and
		// each boundary point is recorded at most once.
		int startPointX = interval - 1;
		int startPointY = 0;
		int cPointX = startPointX;
		int cPointY = startPointY;
		bTrue = true;
		bMask2[(cPointX + interval) + (startPointY + interval) * nMaskWidth] = false;
		int[] nOrderPtX = new int[nCount - 4];
		int[] nOrderPtY = new int[nCount - 4];
		int nCountOrder = 0;
		boolean bExist;
		nOrderPtX[nCountOrder] = cPointX;
		nOrderPtY[nCountOrder] = cPointY;
		nCountOrder++;
		while (bTrue) {
			bExist = false;
			for (int k = 0; k < 4; k++) {
				int index = (dirX[k] + cPointX + interval) + (dirY[k] + cPointY + interval) * nMaskWidth;
				if (bMask2[index]) {
					cPointX += dirX[k];
					cPointY += dirY[k];
					bMask2[(cPointX + interval) + (cPointY + interval) * nMaskWidth] = false;
					bExist = true;
					nOrderPtX[nCountOrder] = cPointX;
					nOrderPtY[nCountOrder] = cPointY;
					nCountOrder++;
					break;
				}
			}

			if (!bExist) {
				bTrue = false;
			}
		}

		// Reads come from this copy, so values already rewritten in nImage do not feed into later
		// pixels.
		int[] tImage = new int[width * height];
		System.arraycopy(nImage, 0, tImage, 0, nImage.length);

		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int nPCount = 0;
				int index = i + j * width;
				int nSum = 0;
				int k;
				int intensity = tImage[index];
				// Pixels of 70 or more become 0. Darker pixels get the mean non-negative
				// difference to the ring samples, times 5, capped at 255. For example, a mean of
				// 40 gives 200 and a mean of 60 gives 255.
				if (intensity < 70) {
					// Samples outside the image are skipped rather than clamped, so fewer samples
					// enter the mean near the border.
					for (k = 0; k < nCount; k += 2) {
						if (nMaskX[k] + i < 0 || nMaskX[k] + i >= width) {

						} else if (nMaskY[k] + j < 0 || nMaskY[k] + j >= height) {

						} else {
							int index2 = (nMaskX[k] + i) + (nMaskY[k] + j) * width;
							int intensity2 = tImage[index2];
							intensity2 -= intensity;
							if (intensity2 >= 0) {
								nPCount++;
								nSum += intensity2;
							}
						}
					}

					// A pixel with no usable sample, such as a dark pixel ringed only by darker
					// ones, scores 0.
					if (nPCount == 0) {
						intensity = 0;
					} else {
						intensity = nSum / nPCount;
					}

					if (intensity * 5 > 255) {
						nImage[index] = 255;
					} else {
						nImage[index] = intensity * 5;
					}

				} else {
					nImage[index] = 0;
				}
			}
		}

	}

	/**
	 * True once any result is stored; doMeasure() and touch-up use it to choose between reporting
	 * and clearing.
	 */
	public boolean isFill() {
		return mResDatas.size() > 0;
	}

	/**
	 * Drops all results and the finger circle, then reports a zero measurement with null endpoints
	 * to the listener.
	 */
	public void clear() {
		mTouch = null;
		mResDatas.clear();
		doMeasure();
		invalidate();
	}

	/**
	 * Actions other than down, up and move, such as cancel, are ignored.
	 */
	@Override
	public void processTouch(MotionEvent event) {

		Log.v("Gesture", "event : " + event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onActionDown(event);
			break;
		case MotionEvent.ACTION_UP:

			// Drops the magnifier image before the up handler hides the helper view.
			if (mHelperView != null)
				mHelperView.setBackgroundDrawable(null);

			onActionUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			onActionMove(event);
			break;
		}
	}

	/**
	 * Keeps the helper view's visibility in step with this view.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		if (mHelperView != null) {
			mHelperView.setVisibility(visibility);
		}
	}
	
	@Override
	public void setHelperView(View iv) {
		mHelperView = iv;
	}

	/**
	 * Maps the touch to the 640x480 grid using the visible size: on a view shown 1280 wide, a
	 * touch at x 640 maps to 320. When a result exists, an endpoint of the first result inside the
	 * box around that grid point is grabbed for dragging and the magnifier is filled. If neither
	 * endpoint is inside, any earlier grab is dropped.
	 */
	private void onActionDown(MotionEvent event) {

		Rect global = new Rect();
		getGlobalVisibleRect(global);

		float realX = (float)global.width();
		float realY = (float)global.height();

		int xx = (int) (event.getX() * (640F / realX));
		int yy = (int) (event.getY() * (480F / realY));
		
		mTouchTest = new Point((int)event.getX(), (int)event.getY());

		if (mResDatas.size() > 0) {
			
			MeasureData data = mResDatas.get(0);
			
			int rectsX, rectsY, recteX, recteY;

			rectsX = xx - TOUCH_RECT_GAB;
			rectsY = yy - TOUCH_RECT_GAB;
			recteX = xx + TOUCH_RECT_GAB;
			recteY = yy + TOUCH_RECT_GAB;

			Rect rect = new Rect(rectsX, rectsY, recteX, recteY);

			Log.v("TA", "rect : " + rect + ", measure sp : " + data.rstsp + ", measure ep : " + data.rstep);

			// Rect.contains treats the right and bottom edges as outside, so the box covers grid
			// offsets -20 to 19 from the touch; the start point wins when both ends are inside.
			if (rect.contains(data.rstsp.x, data.rstsp.y)) {
				mTouchDownPoint = new Point(xx, yy);
				mTouchDownMeasurePoint = data.rstsp;
				mTouchDownMeasureData = data;
			} else if (rect.contains(data.rstep.x, data.rstep.y)) {
				mTouchDownPoint = new Point(xx, yy);
				mTouchDownMeasurePoint = data.rstep;
				mTouchDownMeasureData = data;
			} else {
				mTouchDownPoint = null;
				mTouchDownMeasurePoint = null;
			}
			
			// Crops 180x120 view pixels centered on the finger, shifted to stay inside the view.
			// For a 720-wide view and a touch at x 700, the crop starts at 610 and is pulled back
			// to 540. The drawing cache is enabled only for this capture.
			if (mTouchDownPoint != null && mHelperView != null) {
				this.setDrawingCacheEnabled(true);
				Bitmap bm = getDrawingCache();
				if (bm != null) {
					int x = Math.max((int)event.getX() - (STROKE_VIEW_HELPER_SIZE_X / 2), 0);
					int y = Math.max((int)event.getY() - (STROKE_VIEW_HELPER_SIZE_Y / 2), 0);
					
					if (getWidth() - x < STROKE_VIEW_HELPER_SIZE_X) {
						x = getWidth() - STROKE_VIEW_HELPER_SIZE_X; 
					}
					
					if (getHeight() - y < STROKE_VIEW_HELPER_SIZE_Y) {
						y = getHeight() - STROKE_VIEW_HELPER_SIZE_Y; 
					}

					Bitmap crop = Bitmap.createBitmap(bm, x , y , STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);
					BitmapDrawable bd = new BitmapDrawable(crop);
					mHelperView.setBackgroundDrawable(bd);
				}
				this.setDrawingCacheEnabled(false);
			}
			
		}
		// Raw view coordinates, used only by onDraw for the 40-pixel circle.
		mTouch = new Point((int) event.getX(), (int) event.getY());
		invalidate();
	}
	
	/**
	 * While an endpoint is grabbed, refreshes the magnifier and moves the grabbed endpoint to the
	 * finger's grid position. It then recomputes that result's distance, reports it and hides the
	 * finger circle. Without a grab it only moves the circle.
	 */
	private void onActionMove(MotionEvent event) {

		
		if (mTouchDownPoint != null) {
			
			// Shows the helper and refreshes its crop the same way as on touch-down.
			if (mHelperView != null) {
				mHelperView.setVisibility(View.VISIBLE);
				this.setDrawingCacheEnabled(true);
				Bitmap bm = getDrawingCache();
				if (bm != null) {
					int x = Math.max((int)event.getX() - (STROKE_VIEW_HELPER_SIZE_X / 2), 0);
					int y = Math.max((int)event.getY() - (STROKE_VIEW_HELPER_SIZE_Y / 2), 0);
					
					if (getWidth() - x < STROKE_VIEW_HELPER_SIZE_X) {
						x = getWidth() - STROKE_VIEW_HELPER_SIZE_X; 
					}
					
					if (getHeight() - y < STROKE_VIEW_HELPER_SIZE_Y) {
						y = getHeight() - STROKE_VIEW_HELPER_SIZE_Y; 
					}

					Bitmap crop = Bitmap.createBitmap(bm, x , y , STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);
					BitmapDrawable bd = new BitmapDrawable(crop);
					mHelperView.setBackgroundDrawable(bd);
				}
				this.setDrawingCacheEnabled(false);
			}

			Rect global = new Rect();
			getGlobalVisibleRect(global);

			float realX = (float)global.width();
			float realY = (float)global.height();

			int x, y, xx, yy;
			
			int gabX = (int) event.getX();
			int gabY = (int) event.getY();

			xx = (int) (gabX * (640F / realX));
			yy = (int) (gabY * (480F / realY));

			x = xx;
			y = yy;
			// Writes through the shared Point, so the stored result changes without rerunning edge
			// detection, and its edge1 and edge2 fields keep their old values.
			mTouchDownMeasurePoint.x = x;
			mTouchDownMeasurePoint.y = y;

			Point ipt1 = mTouchDownMeasureData.rstep;
			Point ipt2 = mTouchDownMeasureData.rstsp;
			
			// One of these two endpoints was just moved; the width becomes their straight-line
			// distance.
			mTouchDownMeasureData.distance = Math.sqrt((ipt1.x - ipt2.x) * (ipt1.x - ipt2.x) + (ipt1.y - ipt2.y) * (ipt1.y - ipt2.y));
			
			Log.v("TA", "move, mTouchDownPoint : " + mTouchDownPoint + ", mTouchDownMeasurePoint : " + mTouchDownMeasurePoint);
			
			doMeasure();

			mTouch = null;
			
		} else { // 터치 다운한 곳이 측정 벡터 위에 있지 않으면.
			mTouch = new Point((int) event.getX(), (int) event.getY());
		}
		invalidate();
	}
	
	/**
	 * Picks the candidate with the smaller nonzero distance; a null or zero-distance candidate
	 * counts as missing, and ties keep data2. For example, 12.0 against 15.0 gives the 12.0
	 * candidate, and 0.0 against 15.0 gives the 15.0 one.
	 */
	private MeasureData measureCompare(MeasureData data1, MeasureData data2) {
		MeasureData res = data2;
		
		if (data1 != null) {
			if (res == null) {
				res = data1;
			} else {
				if (data1.distance != 0.0f) {
					if (res.distance == 0.0f) {
						res = data1;
					} else {
						if (data1.distance < res.distance) {
							res = data1;
						}
					}
				}
			}
		}
		
		return res;
	}

	/**
	 * Ends a drag, or else treats the touch as a tap. A tap clears any earlier result, maps the
	 * lift point to the grid and probes across the strand with four segments reaching 20 grid
	 * pixels each side of it: horizontal, vertical and the two diagonals. The shortest nonzero
	 * width is stored and reported; if no probe succeeds, a zero measurement is reported.
	 */
	private void onActionUp(MotionEvent event) {
		if (mHelperView != null)
			mHelperView.setVisibility(View.GONE);
		
		if (mTouchDownPoint != null) {
			mTouchDownPoint = null;
			mTouchDownMeasurePoint = null;
		} else {

			if (isFill()) {
				clear();
			}

			int x = (int) event.getX();
			int y = (int) event.getY();

			Rect global = new Rect();
			getGlobalVisibleRect(global);

			float realX = (float)global.width();
			float realY = (float)global.height();

			x = (int) (x * (640F / realX));
			y = (int) (y * (480F / realY));

			MeasureData res1 = doMeasure(x - TOUCH_RECT_GAB, x + TOUCH_RECT_GAB, y, y);
			MeasureData res2 = doMeasure(x, x, y - TOUCH_RECT_GAB, y + TOUCH_RECT_GAB);
			MeasureData res3 = doMeasure(x - TOUCH_RECT_GAB, x + TOUCH_RECT_GAB, y - TOUCH_RECT_GAB, y + TOUCH_RECT_GAB);
			// The fourth probe runs from lower left to upper right; doMeasure orders the endpoints
			// itself, so the direction does not matter.
			MeasureData res4 = doMeasure(x - TOUCH_RECT_GAB, x + TOUCH_RECT_GAB, y + TOUCH_RECT_GAB, y - TOUCH_RECT_GAB);
			
			MeasureData result = measureCompare(res1, res2);
			result = measureCompare(result, res3);
			result = measureCompare(result, res4);

			// Keeps out a null or zero-width winner, which occurs when no probe found two distinct
			// edges.
			if (result != null && result.distance > 0) {
				mResDatas.add(result);
			}

			doMeasure();
		}
		mTouch = null;

		invalidate();
	}

	/**
	 * Draws the finger circle in view pixels, then each result's endpoints as 2dp red dots joined
	 * by a green line, with grid coordinates scaled back by the visible size.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mTouch != null) {
			canvas.drawCircle((float) mTouch.x, (float) mTouch.y, 40.0f, mCirclePaint);
		}

		Rect global = new Rect();
		getGlobalVisibleRect(global);

		int realX = global.width();
		int realY = global.height();

		for (MeasureData data : mResDatas) {
			 canvas.drawCircle(getGlobalPosition(realX, data.rstsp.x, 640), getGlobalPosition(realY, data.rstsp.y, 480), Utils.getPxFromDip(getContext(), 2F), linePaint2);
			 canvas.drawCircle(getGlobalPosition(realX, data.rstep.x, 640), getGlobalPosition(realY, data.rstep.y, 480), Utils.getPxFromDip(getContext(), 2F), linePaint2);

			canvas.drawLine(getGlobalPosition(realX, data.rstsp.x, 640), getGlobalPosition(realY, data.rstsp.y, 480), getGlobalPosition(realX, data.rstep.x, 640),
					getGlobalPosition(realY, data.rstep.y, 480), linePaint3);
		}
	}

	/**
	 * Scales grid coordinate gab on an axis of xx grid units to a view coordinate on an axis of
	 * original pixels: with a 1280-pixel width, grid x 320 gives 1280 * 320 / 640 = 640.
	 */
	private int getGlobalPosition(int original, int gab, int xx) {
		return (int) (original * ((float)gab / xx));
	}

	/**
	 * Measures the strand crossed by the grid segment from (fromX, fromY) to (toX, toY). It
	 * samples grayImage along the segment and centers on the dark run. It then casts lines through
	 * that center at 37 angles and keeps the shortest one whose two sides both reach a pixel
	 * brighter than 70 within 30 pixels. It returns null without a bitmap, for a zero-length or
	 * over-500-sample segment, or when no angle finds both edges.
	 */
	private MeasureData doMeasure(int fromX, int toX, int fromY, int toY) {
		MeasureData data;
		data = null;
		if (mOrgbmp == null) {
			data = null;
			Log.v("TK", "return null 1");
			return data;
		}

		data = new MeasureData();
		Point sp = new Point(fromX, fromY);
		Point ep = new Point(toX, toY);

		// Zero length is tested before clamping, so a segment that only collapses after clamping
		// still runs.
		if (sp.x == ep.x && sp.y == ep.y) {
			data = null;
			Log.v("TK", "return null 2");
			return data;
		}

		int intensity;
		int maxy, miny, minx, maxx, midx;

		int theta;
		int x, y;

		// Clamps both ends into the bitmap, so the samples taken along the segment stay inside
		// grayImage.
		if (sp.x < 0)
			sp.x = 0;
		if (ep.x < 0)
			ep.x = 0;
		if (sp.y < 0)
			sp.y = 0;
		if (ep.y < 0)
			ep.y = 0;

		if (sp.x >= m_Width)
			sp.x = m_Width - 1;
		if (ep.x >= m_Width)
			ep.x = m_Width - 1;
		if (sp.y >= m_Height)
			sp.y = m_Height - 1;
		if (ep.y >= m_Height)
			ep.y = m_Height - 1;

		int index;
		int arrayIntensity[] = new int[500];
		int arrayX[] = new int[500];
		int arrayY[] = new int[500];

		int i, j;
		Point pt1, pt2, ipt1, ipt2;
		pt1 = new Point(sp.x, sp.y);
		pt2 = new Point(ep.x, ep.y);

		i = 0;
		// Steps one pixel along the longer axis and interpolates the other, so each column or row
		// is sampled once; for example, (0,0) to (10,4) gives 11 samples with y = 0.4 * x
		// truncated.
		if (Math.abs(pt2.x - pt1.x) > Math.abs(pt2.y - pt1.y)) {
			if (pt1.x < pt2.x) {
				minx = pt1.x;
				miny = pt1.y;
				maxx = pt2.x;
				maxy = pt2.y;
			} else {
				minx = pt2.x;
				miny = pt2.y;
				maxx = pt1.x;
				maxy = pt1.y;
			}
			// The 500 limit matches the sample arrays; probes from a tap have at most 41 samples.
			if (maxx - minx + 1 > 500) {
				data = null;
				Log.v("TK", "return null 3, maxx : " + maxx + ", minx : " + minx);
				return data;
			}
			for (x = minx; x <= maxx; x++) {
				y = (int) ((double) (maxy - miny) / (maxx - minx) * (x - minx) + (double) miny);
				index = x + y * m_Width;
				intensity = grayImage.mpGray[index];
				arrayIntensity[i] = intensity;
				arrayX[i] = x;
				arrayY[i] = y;
				i++;
			}
		} else {
			if (pt1.y < pt2.y) {
				minx = pt1.x;
				miny = pt1.y;
				maxx = pt2.x;
				maxy = pt2.y;
			} else {
				minx = pt2.x;
				miny = pt2.y;
				maxx = pt1.x;
				maxy = pt1.y;
			}
			if (maxy - miny + 1 > 500) {
				data = null;
				Log.v("TK", "return null 4");
				return data;
			}
			for (y = miny; y <= maxy; y++) {
				x = (int) ((double) (maxx - minx) / (maxy - miny) * (y - miny) + (double) minx);
				index = x + y * m_Width;
				intensity = grayImage.mpGray[index];
				arrayIntensity[i] = intensity;
				arrayX[i] = x;
				arrayY[i] = y;
				i++;
			}
		}

		int minindex, maxindex;

		minindex = 0;
		maxindex = i - 1;
		// Finds the first and last samples darker than 70, and the center is the middle of that
		// span. With no dark sample, the span is the whole segment. A gray of exactly 70 counts
		// neither as dark here nor as bright in the edge scans.
		for (j = 0; j < i; j++) {
			if (arrayIntensity[j] < 70) {
				minindex = j;
				break;
			}
		}

		for (j = i - 1; j >= 0; j--) {
			if (arrayIntensity[j] < 70) {
				maxindex = j;
				break;
			}
		}

		midx = (minindex + maxindex) / 2;

		minx = arrayX[midx];
		miny = arrayY[midx];

		ipt1 = new Point(0, 0);
		ipt2 = new Point(0, 0);

		int mintheta = 0;
		double mindistance = 10000;
		double dist;

		// Degrees to radians.
		double DtoR = 0.01745328888888889;
		boolean isTrue = false;
		boolean h1True, h2True;
		// Shallow angles: the line is walked in x, up to 29 pixels forward and 30 back from the
		// center, with y = tan(theta) * dx, and each side stops at its first pixel brighter than
		// 70. At theta 0, a strand from x 100 to 107 around center 104 gives hits at 108 and 99, a
		// width of 9. A bright center makes both sides hit at once, giving width 0.
		for (theta = -45; theta <= 45; theta += 5) {
			ipt1.x = 0;
			ipt1.y = 0;
			ipt2.x = 500;
			ipt2.y = 500;

			h1True = false;
			h2True = false;
			for (i = minx; i < minx + 30; i++) {
				if (i < 0 || i >= m_Width)
					break;
				y = (int) (Math.tan(theta * DtoR) * (i - minx) + (double) miny);
				if (y < 0)
					y = 0;
				if (y >= m_Height)
					y = m_Height - 1;

				index = i + y * m_Width;
				intensity = grayImage.mpGray[index];
				if (intensity > 70) {
					ipt1.x = i;
					ipt1.y = y;
					h1True = true;
					break;
				}
			}

			for (i = minx; i >= minx - 30; i--) {
				if (i < 0 || i >= m_Width)
					break;
				y = (int) (Math.tan(theta * DtoR) * (i - minx) + (double) miny);
				if (y < 0)
					y = 0;
				if (y >= m_Height)
					y = m_Height - 1;

				index = i + y * m_Width;
				intensity = grayImage.mpGray[index];
				if (intensity > 70) {
					ipt2.x = i;
					ipt2.y = y;
					h2True = true;
					break;
				}
			}

			if (h1True && h2True) {
				dist = Math.sqrt((ipt1.x - ipt2.x) * (ipt1.x - ipt2.x) + (ipt1.y - ipt2.y) * (ipt1.y - ipt2.y));

				if (dist < mindistance) {
					mindistance = dist;
					pt1.x = ipt1.x;
					pt1.y = ipt1.y;
					pt2.x = ipt2.x;
					pt2.y = ipt2.y;
					mintheta = theta;
				}

				isTrue = true;
			}
		}

		// Steep angles: -90 to -50 and 50 to 90, since reaching -45 jumps to 50. The line is
		// walked in y with x = dy / tan(theta), and at ±90 the center column is used directly.
		for (theta = -90; theta <= 90; theta += 5) {
			if (theta == -45)
				theta = 50;
			ipt1.x = 0;
			ipt1.y = 0;
			ipt2.x = 500;
			ipt2.y = 500;

			h1True = false;
			h2True = false;
			for (i = miny; i < miny + 30; i++) {
				if (i < 0 || i >= m_Height)
					break;

				if (theta == 90 || theta == -90) {
					x = minx;
				} else {
					x = (int) (1.0 / Math.tan(theta * DtoR) * (i - miny) + (double) minx);
				}

				if (x < 0)
					x = 0;
				if (x >= m_Width)
					x = m_Width - 1;

				index = x + i * m_Width;
				intensity = grayImage.mpGray[index];
				if (intensity > 70) {
					ipt1.x = x;
					ipt1.y = i;
					h1True = true;
					break;
				}
			}

			for (i = miny; i >= miny - 30; i--) {
				if (i < 0 || i >= m_Height)
					break;

				if (theta == 90 || theta == -90) {
					x = minx;
				} else {
					x = (int) (1.0 / Math.tan(theta * DtoR) * (i - miny) + (double) minx);
				}

				if (x < 0)
					x = 0;
				if (x >= m_Width)
					x = m_Width - 1;

				index = x + i * m_Width;
				intensity = grayImage.mpGray[index];

				if (intensity > 70) {
					ipt2.x = x;
					ipt2.y = i;
					h2True = true;
					break;
				}
			}

			if (h1True && h2True) {
				dist = Math.sqrt((ipt1.x - ipt2.x) * (ipt1.x - ipt2.x) + (ipt1.y - ipt2.y) * (ipt1.y - ipt2.y));
				if (dist < mindistance) {
					mindistance = dist;
					pt1.x = ipt1.x;
					pt1.y = ipt1.y;
					pt2.x = ipt2.x;
					pt2.y = ipt2.y;
					mintheta = theta;
				}
				isTrue = true;
			}
		}

		int k;
		// rstsp is the forward hit (right or lower) and rstep the backward one.
		if (isTrue) {
			data.rstsp.x = pt1.x;
			data.rstsp.y = pt1.y;
			data.rstep.x = pt2.x;
			data.rstep.y = pt2.y;
			distance = mindistance;

			// Traces the strand's side edges along its length. For k 0 to 10, j is 0, -1 ... -10;
			// for k 11 to 20, j is 1 ... 10. It steps from the center along the perpendicular of
			// the best angle and, at each point, rescans across the strand at the best angle.
			// Setting k to 10 or 20 ends that direction early.
			for (k = 0; k <= 20; k++) {
				if (k <= 10) {
					j = -k;
				} else {
					j = k - 10;
				}

				// Perpendicular of the best angle, folded into -90..90: a best angle of 30 gives
				// 120, which folds to -60.
				theta = mintheta + 90;
				if (theta > 90)
					theta = theta - 180;
				if (Math.abs(theta) <= 45) {
					x = minx + j;
					y = (int) (Math.tan(theta * DtoR) * (x - minx) + (double) miny);

					// Leaving the image ends that direction, while the other coordinate is clamped
					// instead.
					if (x < 0 || x >= m_Width) {
						if (k <= 10)
							k = 10;
						else
							k = 20;
						continue;
					}
					if (y < 0)
						y = 0;
					if (y >= m_Height)
						y = m_Height - 1;
				} else {
					y = miny + j;
					x = (int) (1.0 / Math.tan(theta * DtoR) * (y - miny) + (double) minx);

					if (y < 0 || y >= m_Height) {
						if (k <= 10)
							k = 10;
						else
							k = 20;
						continue;
					}
					if (x < 0)
						x = 0;
					if (x >= m_Width)
						x = m_Width - 1;
				}

				index = x + y * m_Width;
				intensity = grayImage.mpGray[index];

				// A bright point means the walk has left the strand. If this happens at the center
				// itself (k of 0), the edge fields are never seeded and stay at their zero start.
				if (intensity > 70) {
					if (k <= 10)
						k = 10;
					else
						k = 20;
					continue;
				}

				// Rescans at the best angle. ipt1 and ipt2 are not reset, so a side with no hit
				// within 30 pixels keeps its previous point.
				theta = mintheta;
				if (Math.abs(theta) <= 45) {
					for (i = x; i < x + 30; i++) {
						j = (int) (Math.tan(theta * DtoR) * (i - x) + (double) y);
						if (i < 0 || i >= m_Width)
							break;
						if (j < 0)
							j = 0;
						if (j >= m_Height)
							j = m_Height - 1;

						index = i + j * m_Width;
						intensity = grayImage.mpGray[index];
						if (intensity > 70) {
							ipt1.x = i;
							ipt1.y = j;
							break;
						}
					}

					for (i = x; i >= x - 30; i--) {
						j = (int) (Math.tan(theta * DtoR) * (i - x) + (double) y);
						if (i < 0 || i >= m_Width)
							break;

						if (j < 0)
							j = 0;
						if (j >= m_Height)
							j = m_Height - 1;

						index = i + j * m_Width;
						intensity = grayImage.mpGray[index];
						if (intensity > 70) {
							ipt2.x = i;
							ipt2.y = j;
							break;
						}
					}
				} else {
					for (j = y; j < y + 30; j++) {

						if (theta == 90 || theta == -90) {
							i = x;
						} else {
							i = (int) (1.0 / Math.tan(theta * DtoR) * (j - y) + (double) x);
						}

						if (j < 0 || j >= m_Height)
							break;

						if (i < 0)
							i = 0;
						if (i >= m_Width)
							i = m_Width - 1;

						index = i + j * m_Width;
						intensity = grayImage.mpGray[index];

						if (intensity > 70) {
							ipt1.x = i;
							ipt1.y = j;
							break;
						}
					}

					for (j = y; j >= y - 30; j--) {
						if (theta == 90 || theta == -90) {
							i = x;
						} else {
							i = (int) (1.0 / Math.tan(theta * DtoR) * (j - y) + (double) x);
						}

						if (j < 0 || j >= m_Height)
							break;
						if (i < 0)
							i = 0;
						if (i >= m_Width)
							i = m_Width - 1;

						index = i + j * m_Width;
						intensity = grayImage.mpGray[index];
						if (intensity > 70) {
							ipt2.x = i;
							ipt2.y = j;
							break;
						}
					}
				}

				// k of 0 seeds both ends. Later steps extend edge1sp and edge2sp on the negative
				// side, or edge1ep and edge2ep on the positive side, only while each edge hit
				// moves by at most 2 in Manhattan distance; for example, (40, 12) may move to (41,
				// 13) but not to (43, 12).
				if (k == 0) {
					data.edge1sp.x = ipt1.x;
					data.edge1sp.y = ipt1.y;
					data.edge1ep.x = ipt1.x;
					data.edge1ep.y = ipt1.y;
					data.edge2sp.x = ipt2.x;
					data.edge2sp.y = ipt2.y;
					data.edge2ep.x = ipt2.x;
					data.edge2ep.y = ipt2.y;
				} else if (k <= 10) {
					if ((Math.abs(data.edge1sp.x - ipt1.x) + Math.abs(data.edge1sp.y - ipt1.y)) <= 2
							&& (Math.abs(data.edge2sp.x - ipt2.x) + Math.abs(data.edge2sp.y - ipt2.y)) <= 2) {
						data.edge1sp.x = ipt1.x;
						data.edge1sp.y = ipt1.y;
						data.edge2sp.x = ipt2.x;
						data.edge2sp.y = ipt2.y;
					} else {
						k = 10;
					}
				} else {
					if ((Math.abs(data.edge1ep.x - ipt1.x) + Math.abs(data.edge1ep.y - ipt1.y)) <= 2
							&& (Math.abs(data.edge2ep.x - ipt2.x) + Math.abs(data.edge2ep.y - ipt2.y)) <= 2) {
						data.edge1ep.x = ipt1.x;
						data.edge1ep.y = ipt1.y;
						data.edge2ep.x = ipt2.x;
						data.edge2ep.y = ipt2.y;
					} else {
						k = 20;
					}
				}
			}
			// The reported width is the shortest cross line; edge tracing does not change it.
			data.distance = (double) distance;
		} else {
			Log.v("TK", "return null 5");
			data = null;
		}

		return data;
	}

	/**
	 * Reports the first result's width and endpoints to the listener, or 0.0 with null endpoints
	 * when there is none. The listener is used without a null check, so initBitmap must have set
	 * it first.
	 */
	@Override
	public void doMeasure() {
		Log.v("TEST", "mResDatas : " + mResDatas + ", mResDatas.size : " + mResDatas.size() + ", listener : " + mThicknessListener);
		if (this.isFill() && mResDatas.get(0) != null) {
			mThicknessListener.onMeasurement(mResDatas.get(0).distance, true, mResDatas.get(0).rstsp, mResDatas.get(0).rstep);
		} else {
			mThicknessListener.onMeasurement(0.0, true, null, null);
		}
	}

}
