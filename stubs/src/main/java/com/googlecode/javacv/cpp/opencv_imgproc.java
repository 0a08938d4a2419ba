package com.googlecode.javacv.cpp;

import com.googlecode.javacv.cpp.opencv_core.IplImage;
import java.util.Arrays;

/**
 * Stand-in for JavaCV's opencv_imgproc (com.googlecode.javacv), which no registry serves here.
 * Written from its callers (SkinAnalysis.doAutoCal): only the calls they make, computed in plain
 * Java on 8-bit images, borders replicated.
 */
public class opencv_imgproc {
	public static final int CV_GRAY2RGBA = 9;
	public static final int CV_BGR2HLS = 52;
	public static final int CV_GAUSSIAN = 2;
	public static final int CV_MEDIAN = 3;
	private static final int[] GAUSS3 = {1, 2, 1, 2, 4, 2, 1, 2, 1};

	/** CV_BGR2HLS: 3 to 3 channels, H in 0..180 (degrees / 2), L and S in 0..255. CV_GRAY2RGBA: 1 to 4. */
	public static void cvCvtColor(IplImage src, IplImage dst, int code) {
		int n = src.width * src.height;
		for (int i = 0; i < n; i++) {
			if (code == CV_GRAY2RGBA) {
				int v = src.get(i);
				dst.set(i * 4, v);
				dst.set(i * 4 + 1, v);
				dst.set(i * 4 + 2, v);
				dst.set(i * 4 + 3, 255);
			} else if (code == CV_BGR2HLS) {
				float b = src.get(i * 3) / 255f, g = src.get(i * 3 + 1) / 255f, r = src.get(i * 3 + 2) / 255f;
				float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
				float l = (max + min) / 2, d = max - min, h = 0, s = 0;
				if (d > 0) {
					s = l < 0.5f ? d / (max + min) : d / (2 - max - min);
					if (max == r) h = 60 * (g - b) / d;
					else if (max == g) h = 120 + 60 * (b - r) / d;
					else h = 240 + 60 * (r - g) / d;
					if (h < 0) h += 360;
				}
				dst.set(i * 3, Math.round(h / 2));
				dst.set(i * 3 + 1, Math.round(l * 255));
				dst.set(i * 3 + 2, Math.round(s * 255));
			} else
				throw new IllegalArgumentException("conversion " + code);
		}
	}

	/** 3x3 smoothing of a one-channel image; src and dst may be the same image. */
	public static void cvSmooth(IplImage src, IplImage dst, int smoothtype, int size1) {
		if (size1 != 3 || (smoothtype != CV_GAUSSIAN && smoothtype != CV_MEDIAN))
			throw new IllegalArgumentException("smooth " + smoothtype + "/" + size1);
		int w = src.width, h = src.height;
		int[] out = new int[w * h], win = new int[9];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int sum = 0;
				for (int k = 0; k < 9; k++) {
					int v = at(src, x + k % 3 - 1, y + k / 3 - 1);
					win[k] = v;
					sum += v * GAUSS3[k];
				}
				if (smoothtype == CV_GAUSSIAN)
					out[x + y * w] = (sum + 8) / 16;
				else {
					Arrays.sort(win);
					out[x + y * w] = win[4];
				}
			}
		for (int i = 0; i < w * h; i++)
			dst.set(i, out[i]);
	}

	/** Canny edges with 3x3 Sobel gradients, |gx|+|gy| magnitude; dst gets 0 or 255. */
	public static void cvCanny(IplImage src, IplImage dst, double threshold1, double threshold2, int aperture_size) {
		int w = src.width, h = src.height;
		double low = Math.min(threshold1, threshold2), high = Math.max(threshold1, threshold2);
		int[] gx = new int[w * h], gy = new int[w * h], mag = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int i = x + y * w;
				gx[i] = at(src, x + 1, y - 1) + 2 * at(src, x + 1, y) + at(src, x + 1, y + 1)
						- at(src, x - 1, y - 1) - 2 * at(src, x - 1, y) - at(src, x - 1, y + 1);
				gy[i] = at(src, x - 1, y + 1) + 2 * at(src, x, y + 1) + at(src, x + 1, y + 1)
						- at(src, x - 1, y - 1) - 2 * at(src, x, y - 1) - at(src, x + 1, y - 1);
				mag[i] = Math.abs(gx[i]) + Math.abs(gy[i]);
			}
		// non-maximum suppression along the gradient direction (0, 45, 90 or 135 degrees)
		int[] state = new int[w * h]; // 0 none, 1 weak, 2 strong
		int[] stack = new int[w * h];
		int top = 0;
		for (int y = 1; y < h - 1; y++)
			for (int x = 1; x < w - 1; x++) {
				int i = x + y * w, m = mag[i];
				if (m <= low)
					continue;
				double ax = Math.abs(gx[i]), ay = Math.abs(gy[i]);
				int step;
				if (ay <= ax * 0.4142) step = 1;
				else if (ay >= ax * 2.4142) step = w;
				else step = (gx[i] ^ gy[i]) < 0 ? w - 1 : w + 1;
				if (m > mag[i - step] && m >= mag[i + step]) {
					state[i] = m > high ? 2 : 1;
					if (state[i] == 2)
						stack[top++] = i;
				}
			}
		// hysteresis: weak pixels joined to a strong one by 8-neighbours become edges
		while (top > 0) {
			int i = stack[--top];
			for (int dy = -w; dy <= w; dy += w)
				for (int dx = -1; dx <= 1; dx++) {
					int j = i + dy + dx;
					if (state[j] == 1) {
						state[j] = 2;
						stack[top++] = j;
					}
				}
		}
		for (int i = 0; i < w * h; i++)
			dst.set(i, state[i] == 2 ? 255 : 0);
	}

	private static int at(IplImage img, int x, int y) {
		x = Math.max(0, Math.min(img.width - 1, x));
		y = Math.max(0, Math.min(img.height - 1, y));
		return img.get(x + y * img.width);
	}
}
