/*
 * Forces a 4:3 width-to-height shape on this RelativeLayout when a background drawable is set, and
 * otherwise uses standard RelativeLayout measuring. Each measure pass logs the background it
 * found.
 */
package com.talvatia.solutionist.artistry.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry.utils.Log;

public class ScaleFillRelativeLayout extends RelativeLayout
{

    public ScaleFillRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ScaleFillRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScaleFillRelativeLayout(Context context)
    {
        super(context);
    }

    /**
     * With a background, an 800 px width spec gives a height of (int)(800 × 0.75) = 600. Only the
     * size part of the width spec is read, and the height spec is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getBackground();
        Log.v("RR", "d : " + d);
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
