/*
 * Progress view whose bar drawable is chosen only by the horizontal-layout flag.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry.R;

public class AveProgress extends AramProgress {

    public AveProgress(Context context) {
        super(context);
    }

    public AveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AveProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout editor always gets the horizontal drawable, as does any run with
     * Utils.USE_HORIZONTAL set; every other case gets the standard drawable.
     */
    @Override
    protected int getProgressResourceId() {
        if (isInEditMode() || Utils.USE_HORIZONTAL) {
            return R.drawable.progressbar_ave_horizontal;
        } else {
            return R.drawable.progressbar_ave;
        }
    }
}
