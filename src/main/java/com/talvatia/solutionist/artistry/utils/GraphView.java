/*
 * Draws a line chart on an ImageView: a 0 to 100 vertical scale with dashed gridlines every 10,
 * six age columns along the bottom, a standard curve built from per-age values of
 * getStandardValue, and a colored dot at the user's age placed by getCustomerValue. Subclasses
 * supply those two values. onDraw renders the chart on screen with no title and no padding.
 * saveGraph renders the same chart with a title and GRAPH_PADDING onto a gray bitmap and writes it
 * as a JPEG.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;

import java.io.File;
import java.io.FileOutputStream;

abstract public class GraphView extends ImageView {

	/**
	 * Stays -1 until setSeedValue is called; subclasses read it through getSeedValue.
	 */
	private int mSeedValue = -1;
	
	public GraphView(Context context) {
		super(context);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSeedValue(int value) {
		mSeedValue = value;
	}

	protected int getSeedValue() {
		return mSeedValue;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// On screen there is no title and no padding, so the plot starts at the top-left edge.
		drawGraph(canvas, "", getWidth(), getHeight(), 0);
	}

	static final int GRAPH_PADDING = 20;

	/**
	 * A zero or negative width returns before anything is drawn, for example before layout has
	 * measured the view.
	 */
	private void drawGraph(Canvas canvas, String title, final int w, final int h, final int padding) {
		if(w <= 0) {
			return;
		}
		int base = 0;
		if (!TextUtils.isEmpty(title)) {
			// A title shifts every element down by 50 px, and the title's baseline sits at that
			// offset.
			base += 50;
			Paint titleFont = new Paint();
			titleFont.setAntiAlias(true);
			titleFont.setTextAlign(Paint.Align.CENTER);
			titleFont.setColor(Color.WHITE);
			titleFont.setTextSize(24);
			titleFont.setSubpixelText(true);
			canvas.drawText(title, w / 2, base, titleFont);
		}
		Paint white = new Paint();
		white.setAntiAlias(true);
		white.setColor(Color.WHITE);
		white.setTextSize(12);
		white.setSubpixelText(true);
		Paint fgPaintSel = new Paint();
		fgPaintSel.setAntiAlias(true);
		fgPaintSel.setColor(Color.WHITE);
		fgPaintSel.setStyle(Paint.Style.STROKE);
		fgPaintSel.setPathEffect(new DashPathEffect(new float[] { 8, 4 }, 0));

		// Height is split into 24 steps so the 11 scale labels, spaced two steps apart, fit; width
		// is split into 7 columns for the six age ticks plus margin. Example: h 480, padding 0 and
		// no title give baseJump 20, with labels at y 40 through 440.
		int baseJump = (h - padding - base) / 24;
		int weekJump = (w - padding) / 7;
		
		float yStartPoint = baseJump * 2 - white.getTextSize() + base;
		float xStartPoint = padding + 30;
		float xEndPoint = w - 30 - padding;
		float yEndPoint = h - baseJump * 2 - padding/2 - white.getTextSize();
		
		int i = 0;
		// Labels run from 100 down to 0 in steps of 10, with i from 1 to 11, so label k sits at
		// 2*baseJump*k. The 0 row gets no dashed line; the solid x axis is drawn close to it
		// instead.
		for (int j = 100; j >= 0; j -= 10) {
			i++;
			canvas.drawText(String.format("%3d", j), padding + 0,
					baseJump * 2 * i + base, white);
			if (j != 0) {
				canvas.drawLine(xStartPoint, baseJump * 2 * i + base, w - padding,
						baseJump * 2 * i + base, fgPaintSel);
			}
		}
		int startPointY = baseJump * 2 + base;
		int endPointY = (int) yEndPoint;
		int height = endPointY - startPointY;
		
		canvas.drawLine(xStartPoint, yStartPoint, xStartPoint, yEndPoint, white);
		canvas.drawLine(xStartPoint, yEndPoint, xEndPoint, yEndPoint, white);

		i = 0;
		// Pixels per score point between the 100 row and the x axis. A value v is drawn at
		// startPointY + (100 - v) * gab, so higher values sit higher on screen. In the example
		// above, height 388 gives gab 3.88, and v 75 lands at y 137.
		float gab = (float) height / 100f;
		int skinType = 0;
		// In the layout editor SharedData is not queried, and skin type 0 is used.
		if(!isInEditMode()) {
			skinType = SharedData.getInstance().getSkinTypeValue(getContext());
		}
		// Ages 10 to 60 in steps of 10 map to columns i 1 to 6, at x = weekJump*i.
		for (int j = 10; j < 70; j += 10) {
			i++;
			canvas.drawLine(weekJump * i, yEndPoint,
					weekJump * i, baseJump + yEndPoint - white.getTextSize(),
					white);

			canvas.drawText(Utils.getAgeUnit(getContext(), j), weekJump
					* i - white.getTextSize(), baseJump + yEndPoint, white);
			// Each segment joins the previous age's standard value to this age's value, so the
			// first column gets only a tick and a label.
			if (j != 10) {
				canvas.drawLine(weekJump * (i - 1), startPointY + (100-getStandardValue(j-10, skinType)) * gab, weekJump * i, startPointY + (100-getStandardValue(j, skinType)) * gab, white);
			}
			
			int ageValue = SharedData.getInstance().getAgeValue();

			// The dot is drawn only when the stored age equals this column's age exactly. An age
			// outside 10 to 60, or one that is not a multiple of 10, shows no dot.
			if (ageValue == j) {
				Paint user = new Paint();
				user.setColor(getResources().getColor(R.color.color_skin));
				int value = 100 - getCustomerValue();
				Log.v("GG", "custom : " + value + ", gab * custom : " + gab * value + ", graphTop + (gab * custom) : " + (startPointY + value * gab));
				canvas.drawCircle(weekJump * i,
						startPointY + value * gab, 10,
						user);
			}
		}
	}

	abstract protected int getStandardValue(int j, int skinType);

	abstract protected int getCustomerValue();

	public void saveGraph(String title, int width, int height, String path) {
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bm);
		
	    // Gray background, because every element of the chart is drawn in white.
	    canvas.drawColor(Color.parseColor("#999999"));
		drawGraph(canvas, title, width, height, GRAPH_PADDING);

		File root = new File(Define.TEMP_DIR);
		root.mkdirs();

		// Exceptions from opening or writing the file are logged rather than thrown, and the
		// bitmap is recycled afterward either way.
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				// JPEG at quality 100; the stream is closed in finally even if compress throws.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("MK", e.toString(), e);
		}

		if(null != bm) {
			bm.recycle();
		}
	}
}
