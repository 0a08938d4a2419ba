/*
 * Accumulates one connected pixel region: AddPoint grows the point list, a half-open bounding Rect
 * and gray min/max/sum, and the Check* filters test pixel count, rectangle size, shape or
 * image-border contact, clearing macitve when a blob fails. Every filter reads mrect and mptarray
 * as AddPoint built them, so all points must be added before any check. ResetBlob returns the
 * object to its empty state for reuse.
 */
package com.lib.image;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Vector;

public class Blob {
	public int mlabel = 0;
	public boolean macitve = true;
	public Vector<Point> mptarray = new Vector<Point>(); // point array of blob

	public Rect mrect = new Rect(0, 0, 0, 0);
	public int m_nGrayMin = 255;
	public int m_nGrayMax = 0;
	public double m_nGraySum = 0;

	/**
	 * Right and bottom are kept one past the last pixel, so a single point at (3,4) gives the rect
	 * (3,4,4,5); points already inside the rect skip the bounds update.
	 */
	public void AddPoint(Point pt, int nGray) {
		mptarray.add(pt);

		if (!mrect.contains(pt.x, pt.y)) {
			// The first point seeds the rect, because an empty rect contains no point and its zero
			// edges would otherwise be kept as bounds.
			if (mptarray.size() == 1) {
				macitve = true;
				mrect.set(pt.x, pt.y, pt.x + 1, pt.y + 1);

			} else {
				if (mrect.left > pt.x) {
					mrect.left = pt.x;
				} else if (mrect.right < pt.x + 1) {
					mrect.right = pt.x + 1;
				}
				if (mrect.top > pt.y) {
					mrect.top = pt.y;
				} else if (mrect.bottom < pt.y + 1) {
					mrect.bottom = pt.y + 1;
				}
			}
		}

		// A negative gray still adds the point to the count and rect but not to the stats, so
		// GetGrayAverage divides the sum by all points, sampled or not.
		if (nGray > -1) {
			if (m_nGrayMax < nGray)
				m_nGrayMax = nGray;
			if (m_nGrayMin > nGray)
				m_nGrayMin = nGray;
			m_nGraySum += nGray;
		}
	}

	public void ResetBlob() {
		mptarray.removeAllElements();
		mrect.setEmpty();
		mlabel = 0;
		macitve = false;
		m_nGrayMin = 255;
		m_nGrayMax = 0;
		m_nGraySum = 0;
	}

	/**
	 * With bAND either side at or below its limit fails the blob; otherwise both must be, e.g. a
	 * 5x20 rect with limits 10,10 fails only in bAND mode.
	 */
	public boolean CheckSizeSmall(int szFilterx, int szFiltery, boolean bAND) {
		boolean bResult = true;

		if (bAND) {
			if ((mrect.width() <= szFilterx) || (mrect.height() <= szFiltery)) {
				macitve = false;
				bResult = false;
			}
		} else {
			if ((mrect.width() <= szFilterx) && (mrect.height() <= szFiltery)) {
				macitve = false;
				bResult = false;
			}
		}
		return bResult;
	}

	// 0 : small ; 1 : big , 2: middle
	public int CheckSizeMinMax(Point szFilters, Point szFilterl, boolean bAND,
			int nAreaThreshold, short nGrayDetect) {
		// CheckSize runs first and clears macitve by itself, so a blob that fails on area but
		// reaches a large limit returns 1 while already inactive; only result 0 is deactivated
		// here.
		int nResultCode = 2;

		boolean bAreaPoor = CheckSize(nAreaThreshold);

		if (bAND) {
			if ((mrect.width() <= szFilters.x) || (mrect.height() <= szFilters.y)
					|| (mrect.width() >= szFilterl.x) || (mrect.height() >= szFilterl.y)
					|| (bAreaPoor == false)) {
				if ((mrect.width() >= szFilterl.x)
						|| (mrect.height() >= szFilterl.y)) {
					return 1;
				}
				macitve = false;
				return 0;
			}
		} else {
			// && binds tighter than ||, so this fails blobs that are small on both sides, large on
			// both sides, or below the area threshold.
			if ((mrect.width() <= szFilters.x) && (mrect.height() <= szFilters.y)
					|| (mrect.width() >= szFilterl.x)
					&& (mrect.height() >= szFilterl.y) || (bAreaPoor == false)) {
				if ((mrect.width() >= szFilterl.x)
						|| (mrect.height() >= szFilterl.y)) {
					return 1;
				}
				macitve = false;
				return 0;
			}
		}
		return nResultCode;
	}

	/**
	 * Area is the number of added points, not the rect's width times height.
	 */
	public boolean CheckSize(int nAreaThreshold) {
		boolean bResult = false;
		int nArea = mptarray.size();

		if (nArea < nAreaThreshold) {
			macitve = false;
		} else {
			bResult = true;
		}

		return bResult;
	}

	public boolean CheckGrayMin(short nGrayMin) {
		// Also requires at least 25 points, via CheckSize.
		return (m_nGrayMin <= nGrayMin) && CheckSize(25);
	}

	public boolean CheckShape(double dFullnessPercent, double dXYRatio) {
		int nDefaultShapeAreaPercent = 100;
		boolean bResult = true;

		int nArea = this.mptarray.size();
		double dFullness = this.GetFullness();
		// The short-to-long side ratio, in (0,1], so orientation does not matter.
		double dXYRMin = 1.0 * this.mrect.width() / this.mrect.height();
		if (dXYRMin > 1.0 * this.mrect.height() / this.mrect.width()) {
			dXYRMin = 1.0 * this.mrect.height() / this.mrect.width();
		}

		// Large, well-filled blobs bypass both thresholds: 400 points in a 20x40 rect give
		// 400*50*0.5/100 = 100, not above 100, so the fullness and ratio limits still apply.
		if (nArea * dFullness * dXYRMin / nDefaultShapeAreaPercent > nDefaultShapeAreaPercent) {
			bResult = true;
		} else if ((dFullness < dFullnessPercent) || (dXYRMin < dXYRatio)) {
			macitve = false;
			bResult = false;
		}
		return bResult;
	}

	public boolean IsBorderOfImage(Rect rtImg) {
		boolean bResult = false;

		// Edges compare as equal because both rects are half-open, matching GetImgRect's
		// (0,0,width,height).
		if ((rtImg.left == mrect.left) || (rtImg.top == mrect.top)
				|| (rtImg.right == mrect.right)
				|| (rtImg.bottom == mrect.bottom)) {
			macitve = false;
			bResult = true;
		}
		return bResult;
	}

	public double GetGrayAverage() {
		if (mptarray.size() < 1) {
			return 0;
		} else {
			return (1.0 * m_nGraySum / mptarray.size());
		}
	}

	public int GetBlackness() {
		// Darkness times pixel count, scaled down by 10: 20 pixels averaging 205 give (50*20)/10 =
		// 100.
		return (int) ((255 - GetGrayAverage()) * mptarray.size() / 10.0);
	}

	public double GetFullness() {
		// Percent of the bounding rect covered by points.
		return 100.0 * mptarray.size() / (mrect.width() * mrect.height());
	}
}
