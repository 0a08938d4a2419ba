package com.talvatia.solutionist.artistry.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

/**
 * Base of the thickness measuring views. StrokeView already holds the touch, helper view, bitmap
 * and measure hooks; a GestureView adds show(), which draws a given pair of points.
 */
public abstract class GestureView extends StrokeView {
	public GestureView(Context context) {
		super(context);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void show(Point left, Point right);
}
