/*
 * Forces a 4:3 width-to-height shape on this LinearLayout when a background drawable is set, and
 * otherwise measures it like a normal LinearLayout.
 */
package com.talvatia.solutionist.artistry.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ScaleFillLinearLayout extends LinearLayout
{

    public ScaleFillLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ScaleFillLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScaleFillLinearLayout(Context context)
    {
        super(context);
    }

    /**
     * The height is always 0.75 of the width from the spec, so an 800 px width gives 600 px. Only
     * the background's presence is checked; its own size plays no part.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getBackground();
        if(d != null)
        {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = (int)(width * 0.75f);
            setMeasuredDimension(width, height);
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
