/*
 * Sizes this RelativeLayout so it has the screen's height-to-width ratio when a background
 * drawable is set, and uses the normal RelativeLayout measuring when there is none.
 */
package com.talvatia.solutionist.artistry.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ScaleFillImageView extends RelativeLayout {

    public ScaleFillImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaleFillImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleFillImageView(Context context) {
        super(context);
    }

    /**
     * The height is the given width times the default display's height over its width. On a
     * 1080×1920 display with a 1080 px width spec, the scale is about 1.78 and the height is 1920.
     * The spec modes are not consulted.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getBackground();
        if (d != null) {
            WindowManager mng = (WindowManager) getContext().getSystemService("window");
            Display display = mng.getDefaultDisplay();
            float w = display.getWidth();
            float h = display.getHeight();
            float scale = h / w;
            float width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (scale * width);
            setMeasuredDimension((int) width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
