/*
 * An ImageView subclass with no behavior of its own; each of its three constructors passes its
 * arguments straight to the matching ImageView constructor.
 */
package com.talvatia.solutionist.artistry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StrokeViewPoint extends ImageView {
	public StrokeViewPoint(final Context context) {
		super(context);
	}

	public StrokeViewPoint(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public StrokeViewPoint(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
}
