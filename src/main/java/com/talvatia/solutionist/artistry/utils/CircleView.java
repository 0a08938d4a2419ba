/*
 * Draws a circular progress ring around a TextView's own text. It first draws a full light-grey
 * ring, then an arc in the hint text colour that grows clockwise from the top by 3.6 degrees per
 * progress unit. For running types 1 and 2, the text colour is set from color_hair at
 * construction.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;

public class CircleView extends TextView {

    private float mProgress = 0;

    public CircleView(Context context) {
        super(context);
        initTextColor(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextColor(context);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTextColor(context);
    }

    private void initTextColor(Context context) {
        if (!isInEditMode()) {
            switch (ConnectActivity.getRunningType(context)) {
                case 1:
                case 2:
                    setTextColor(getResources().getColor(R.color.color_hair));
                    break;
            }
        }
    }

    /**
     * Only stores the value; the ring shows it at the next onDraw.
     */
    public void setProgress(float progress) {
        mProgress = progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The arc rectangle is inset by the 3-pixel stroke width so the stroke stays inside the
        // view bounds.
        int size = 3;
        RectF rectf = new RectF(size, size, getWidth() - size, getHeight() - size);

        Paint paint = new Paint();
        paint.setColor(Color.rgb(238, 238, 238));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(size);
        canvas.drawArc(rectf, mProgress * 3.6f, 360f, false, paint);


        Paint orange = new Paint();
        int c1 = getHintTextColors().getDefaultColor();

        orange.setColor(c1);
        orange.setStyle(Paint.Style.STROKE);
        orange.setAntiAlias(true);
        orange.setStrokeWidth(size);
        // The arc starts at -90 degrees, which is 12 o'clock. Example: progress 25 sweeps 90
        // degrees and ends at 3 o'clock, while 100 closes the circle.
        canvas.drawArc(rectf, -90f, (float) (3.6 * mProgress), false, orange);
    }
}
