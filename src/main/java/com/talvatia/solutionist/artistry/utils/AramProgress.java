/*
 * Provides a progress view built from an inflated layout that holds a progress bar and a label.
 * Each subclass supplies the bar's drawable through getProgressResourceId. Every constructor runs
 * init, which inflates the layout, looks up the two child views and applies the drawable. In the
 * layout editor init does nothing, so both fields stay null there. The two setProgress methods
 * update the bar first and then the label.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.WakeLockActivity;

public abstract class AramProgress extends RelativeLayout {

    private ProgressBar mProgressBar = null;
    private TextView mTextView = null;

    public AramProgress(Context context) {
        super(context);
        init();
    }

    public AramProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AramProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            View layout = LayoutInflater.from(getContext()).inflate(R.layout.aram_progress, null);
            addView(layout);

            mProgressBar = (ProgressBar) findViewById(R.id.percent_progress);
            Drawable d = getResources().getDrawable(getProgressResourceId());
            mProgressBar.setProgressDrawable(d);

            mTextView = (TextView) findViewById(R.id.percent_text);
        }
    }

    /**
     * Called from the constructor through init, before subclass fields are initialised, so
     * implementations should not depend on those fields.
     */
    protected abstract int getProgressResourceId();

    /**
     * On phones useProgress is forced false, so the bar is set directly instead of through
     * Utils.setProgress. The label shows the number as text; for example, 42 becomes "42".
     */
    public void setProgress(int value, boolean useProgress) {
        if (WakeLockActivity.isPhone(getContext()))
            useProgress = false;

        if (useProgress)
            Utils.setProgress(mProgressBar, value);
        else
            mProgressBar.setProgress(value);
        Log.v("PR", "setProgress, value : " + value);
        mTextView.setText(value + "");
    }

    /**
     * Same as the numeric overload, except the label shows str instead of the value.
     */
    public void setProgress(int value, String str, boolean useProgress) {
        if (WakeLockActivity.isPhone(getContext()))
            useProgress = false;

        if (useProgress)
            Utils.setProgress(mProgressBar, value);
        else
            mProgressBar.setProgress(value);
        Log.v("PR", "setProgress, str : " + str);
        mTextView.setText(str);
    }
}
