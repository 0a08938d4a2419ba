/*
 * Holds the current pen color, opaque white by default, and stroke width, SCALE_1 by default; the
 * SCALE constants give widths of 7, 14, 21 and 28.
 */
package com.talvatia.paint;

public class Pallet {
	public final static int SCALE_1 = 7;
	public final static int SCALE_2 = 14;
	public final static int SCALE_3 = 21;
	public final static int SCALE_4 = 28;
	private int mPenColor = 0xffffffff;
	private int mPenScale = SCALE_1;
	public int getPenColor() {
		return mPenColor;
	}
	public int getPenScale() {
		return mPenScale;
	}
	public void setPenScale(int scale) {
		mPenScale = scale;
	}
	public void setPenColor(int color) {
		mPenColor = color;
	}
}
