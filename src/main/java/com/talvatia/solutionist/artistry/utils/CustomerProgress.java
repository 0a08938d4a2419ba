/*
 * Progress view whose bar drawable is chosen by orientation and by the app's running type.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;

public class CustomerProgress extends AramProgress {

    public CustomerProgress(Context context) {
        super(context);
    }

    public CustomerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Running type 0 maps to the skin drawable and any other type to the hair drawable, in both
     * the horizontal and the standard layout. The layout editor, where the running type is not
     * read, gets the horizontal skin drawable.
     */
    @Override
    protected int getProgressResourceId() {
        int resId = 0;
        if (isInEditMode()) {
            resId = R.drawable.progressbar_customer_horizontal_skin;
        } else if (Utils.USE_HORIZONTAL) {
            if (ConnectActivity.getRunningType(getContext()) != 0)
                resId = R.drawable.progressbar_customer_horizontal_hair;
            else
                resId = R.drawable.progressbar_customer_horizontal_skin;
        } else {
            if (ConnectActivity.getRunningType(getContext()) == 0)
                resId = R.drawable.progressbar_customer_skin;
            else
                resId = R.drawable.progressbar_customer_hair;
        }
        return resId;
    }
}
