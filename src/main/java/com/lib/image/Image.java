/*
 * Holds a row-major pixel buffer, index y*mWidth+x, either as gray shorts or as packed 0xAARRGGBB
 * ints; mIsGray decides which array the operations read. The create and copy methods set size and
 * mode and allocate only the array for that mode, after which crop, mirror and HSI adjustment work
 * on it. Static helpers save an Android Bitmap to a file and pack or unpack color channels.
 */
package com.lib.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Image {
	public int mHeight, mWidth;
	public int mArea; // mHeight * mWidth
	public boolean mIsGray; // true : gray, false : RGB
	public int[] mpRGB;
	public short[] mpGray;

	public Image() {
		ResetImage();
	}

	public Image(int width, int height, boolean IsGray) {
		ResetImage();
		CreateImage(width, height, IsGray);
	}

	public Image(Image img) {
		ResetImage();
		CopyFrom(img);
	}

	/**
	 * Drops both buffers, so an image must be created or copied before pixel access.
	 */
	public void ResetImage() {
		mWidth = 0;
		mHeight = 0;
		mArea = (mWidth) * (mHeight);
		mIsGray = true;
		mpRGB = null;
		mpGray = null;
	}

	/**
	 * Allocates only the array for the chosen mode and leaves the other array as it was.
	 */
	public void CreateImage(int width, int height, boolean IsGray) {
		mWidth = width;
		mHeight = height;
		mArea = (mWidth) * (mHeight);
		mIsGray = IsGray;
		if (mIsGray == true) {
			mpGray = new short[mArea];
		} else {
			mpRGB = new int[mArea];
		}
	}
	
	/**
	 * Builds a fixed 9x1 RGB strip of preset colors, one per pixel.
	 */
	public void CreateMelaninImage()
	{
		mWidth = 9;
		mHeight = 1;
		mArea = (mWidth) * (mHeight);
		mIsGray = false;
		if (mIsGray == true) {
			mpGray = new short[mArea];
		} else {
			mpRGB = new int[mArea];
		}
		
		mpRGB[0]=0xFFDAD5D1;
		mpRGB[1]=0xFFC1C2B4;
		mpRGB[2]=0xFFBCB4A1;
		mpRGB[3]=0xFFBCBC71;
		mpRGB[4]=0xFFD5A088;
		mpRGB[5]=0xFF9D6F59;
		mpRGB[6]=0xFF795642;
		mpRGB[7]=0xFF4E351E;
		mpRGB[8]=0xFF38210B;
			
	}
	
	/**
	 * Same as the melanin strip, but 7 preset colors.
	 */
	public void CreateHemoglobinImage()
	{
		mWidth = 7;
		mHeight = 1;
		mArea = (mWidth) * (mHeight);
		mIsGray = false;
		if (mIsGray == true) {
			mpGray = new short[mArea];
		} else {
			mpRGB = new int[mArea];
		}
		
		mpRGB[0]=0xFFDAD5D1;
		mpRGB[1]=0xFFBCB4A1;
		mpRGB[2]=0xFFD5A088;
		mpRGB[3]=0xFF99684A;
		mpRGB[4]=0xFF8E7D8F;
		mpRGB[5]=0xFFFB25AF;
		mpRGB[6]=0xFFFF0000;		
			
	}
	
	/**
	 * Matches size and mode but leaves the new pixel buffer zero-filled; no pixels are copied.
	 */
	public void CreateFromImage(Image img) {
		mWidth = img.mWidth;
		mHeight = img.mHeight;
		mArea = (mWidth) * (mHeight);
		mIsGray = img.mIsGray;
		if (mIsGray == true) {
			mpGray = new short[mArea];
		} else {
			mpRGB = new int[mArea];
		}
	}

	/**
	 * Gives this image its own pixel array, copying as many elements as the source array holds.
	 */
	public void CopyFrom(Image img) {
		mWidth = img.mWidth;
		mHeight = img.mHeight;
		mArea = (mWidth) * (mHeight);
		mIsGray = img.mIsGray;

		if (mIsGray == true) {
			mpGray = new short[mArea];
			System.arraycopy(img.mpGray, 0, this.mpGray, 0, img.mpGray.length);
		} else {
			mpRGB = new int[mArea];
			System.arraycopy(img.mpRGB, 0, this.mpRGB, 0, img.mpRGB.length);
		}
	}
	public Image GetCropImage(Rect rtCrop) {
		Image cropimg = null;

		Rect rtimg = new Rect(0, 0, mWidth, mHeight);
		// A crop past the right or bottom edge returns this image itself, not a copy; the == test
		// compares against the freshly made rtimg, so a full-image rect is still copied.
		if ((rtCrop.bottom > mHeight) || (rtCrop.right > mWidth) || 
				(rtCrop == rtimg)) {
			cropimg = this;
			return cropimg;
		}

		cropimg = new Image();
		cropimg.CreateImage(rtCrop.width(), rtCrop.height(), this.mIsGray);
		
		int wCloneSize = rtCrop.width();
		
		if (cropimg.mIsGray == true) {
			// Each row is one arraycopy: crop (2,1,5,3) on a width-10 image reads row 0 from index
			// 12, 3 pixels long.
			for (int y = 0; y < rtCrop.height(); ++y) {
				System.arraycopy(this.mpGray, ((rtCrop.top + y) * mWidth) + rtCrop.left,
						cropimg.mpGray, y * wCloneSize, wCloneSize);
			}
		} else {
			for (int y = 0; y < rtCrop.height(); ++y) {
				System.arraycopy(this.mpRGB, ((rtCrop.top + y) * mWidth) + rtCrop.left,
						cropimg.mpRGB, y * wCloneSize, wCloneSize);
			}
		}
		return cropimg;
	}

	/**
	 * H : hue offset [-360, 360] , S : saturation offset [-100, 100] ,
	 * I : intensity offset [-100, 100]
	 */
	public void SetHSIFast(int H, int S, int I) {
		// Gray images and out-of-range offsets leave the pixels unchanged.
		if(mIsGray || H < -360.0 || H > 360.0 || S < -100 || S > 100 || I < -100 || I > 100)
		{
			return;
		}
		int i, s;
		float r, g, b, b1, h, sat, intn;

		for (i = 0; i < mArea; i++) {
			r = (float) ((mpRGB[i] >> 16 & 0xFF) / 255.0);
			g = (float) ((mpRGB[i] >> 8 & 0xFF) / 255.0);
			b1 = (float) ((mpRGB[i] & 0xFF) / 255.0);

			float min = 0;
			min = MIN3(r, g, b1);

			// black, white or grey
			if (r == g && g == b1) {
				h = 0;
				sat = 0;
				intn = r;
			} else {
				intn = (r + g + b1) / 3;
				sat = 1 - 3 / (r + g + b1) * min;

				float theta = (float) ((r - 0.5 * g - 0.5 * b1) / Math
						.sqrt((r - g) * (r - g) + (r - b1) * (g - b1)));
				// Float rounding can push theta outside acos's domain, so it is clamped to the 0
				// or 180 degree ends.
				if (theta >= 1) {
					h = 0;
				} else if (theta <= -1) {
					h = 180;
				} else {
					h = (float) Math.acos(theta);
					h = (float) (h * 57.29577951);
				}
				// acos yields only 0 to 180, so blue above green mirrors the hue into 180 to 360.
				if (b1 > g) {
					h = 360 - h;
				}
				if (h < 0) {
					h += 360;
				}
			}

			// add offset
			h = h + (H / 360.0f) * h;
			sat = sat + (S / 100.0f) * sat;
			intn = intn + (I / 100.0f) * intn;

			// Zero intensity writes 0, which also zeroes alpha.
			if (intn == 0) {
				mpRGB[i] = 0;
			} else if (sat == 0) {
				s = MINMAX(255 * intn);
				mpRGB[i] = 0xFF << 24 | s << 16 | s << 8 | s;
			} else {
				// Hue is split into three 120-degree sectors; in each, one channel is (1-sat)/3,
				// one comes from the cosine ratio and the last fills to 1, then all are scaled by
				// 3*intensity.
				intn = 3 * intn;
				if (h <= 120) {
					float ang1 = (float) (h * 0.017453293);
					float ang2 = (float) ((60.0 - h) * 0.017453293);
					b = (float) ((1.0 - sat) / 3);
					r = (float) ((1.0 + (sat * Math.cos(ang1) / Math.cos(ang2))) / 3);
					g = (float) (1.0 - r - b);
					r *= intn;
					g *= intn;
					b *= intn;
				} else if (h > 120 && h <= 240) {
					h -= 120;
					float ang1 = (float) (h * 0.017453293);
					float ang2 = (float) ((60.0 - h) * 0.017453293);
					r = (1 - sat) / 3;
					g = (float) ((1 + (sat * Math.cos(ang1) / Math.cos(ang2))) / 3);
					b = 1 - r - g;
					r *= intn;
					g *= intn;
					b *= intn;
				} else {
					h -= 240;
					float ang1 = (float) (h * 0.017453293);
					float ang2 = (float) ((60.0 - h) * 0.017453293);
					g = (1 - sat) / 3;
					b = (float) ((1 + (sat * Math.cos(ang1) / Math.cos(ang2))) / 3);
					r = 1 - g - b;
					r *= intn;
					g *= intn;
					b *= intn;
				}
				// Channels are truncated here and clamped by MINMAX before packing, so overshoot
				// saturates at 0 or 255.
				b1 = (int) (255 * b);
				g = (int) (255 * g);
				r = (int) (255 * r);
				mpRGB[i] = 0xFF << 24 | MINMAX(r) << 16 | MINMAX(g) << 8
						| MINMAX(b1);
			}
		}
	}

	public short MINMAX(double v) {
		// Clamps to 0..255, then the cast truncates any fraction.
		v = ((v < 0) ? ((0)) : ((v > 255) ? ((255)) : (v)));
		return (short) v;
	}

	public float MIN3(float r, float g, float b) {
		float min = 0;
		if (r < g) {
			if (r < b) {
				min = r;
			} else {
				min = b;
			}
		} else {
			if (g < b) {
				min = g;
			} else {
				min = b;
			}
		}
		return (float) (min);
	}

	public void GetImgRect(Rect rtImg) {
		// Fills the caller's rect; right and bottom are exclusive, one past the last pixel.
		rtImg.left = 0;
		rtImg.top = 0;
		rtImg.right = mWidth;
		rtImg.bottom = mHeight;
	}

	public static void saveImage(Bitmap bmp, int nQuality, String szPath)
			throws IOException {
		OutputStream os = new FileOutputStream(szPath);
		try {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			// The extension is matched case-insensitively; anything other than png is written as
			// JPEG.
			String szLowerCasePath = szPath.toLowerCase();
			if (szLowerCasePath.endsWith("jpg")
					|| szLowerCasePath.endsWith("jpeg")) {
				format = Bitmap.CompressFormat.JPEG;
			} else if (szLowerCasePath.endsWith("png")) {
				format = Bitmap.CompressFormat.PNG;
			}
			bmp.compress(format, nQuality, os);
		} finally {
			// Closing in finally releases the file even when compress throws.
			os.close();
		}
	}

	public void MirrorImage() {
		// Flips horizontally from a temporary copy, because in-place writes would overwrite pixels
		// still to be read; with width 4, x=0 takes old x=3. Gray images are left unchanged.
		if (mIsGray == false) {
			int[] pTemp = new int[mArea];
			System.arraycopy(this.mpRGB, 0, pTemp, 0, this.mpRGB.length);

			for (int y = 0; y < mHeight; ++y) {
				for (int x = 0; x < mWidth; ++x) {
					this.mpRGB[mWidth * y + x] = pTemp[mWidth - 1 - x + mWidth * y];
				}
			}
		}
	}

	public static int GetRGBValue(int r, int g, int b) {
		// Inputs are not masked, so each must be 0 to 255 or its bits spill into the neighbouring
		// channel.
		return (0xFF << 24 | r << 16 | g << 8 | b);
	}

	public static int GetRValue(int v) {
		return ((v >> 16) & 0xFF);
	}

	public static int GetGValue(int v) {
		return ((v >> 8) & 0xFF);
	}

	public static int GetBValue(int v) {
		return (v & 0xFF);
	}
}
