/*
 * Shows the privacy agreement screen and returns RESULT_OK or RESULT_CANCELED to the caller
 * through its two buttons. The layout is the Korea version when no device is saved or the device's
 * sub-vendor is "Korea", and the global one otherwise. Each of the four radio buttons reports
 * changes to onCheckedChanged, which enables OK only while both "ok" choices are checked. On
 * tablets the window is resized to 90% of the display. finish hides the keyboard and plays a
 * slide-out animation.
 */
package com.talvatia.solutionist.artistry.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.utils.LitePreference;

public class PrivacyTermActivity extends ConnectActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "TEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
        if (info == null || info.getSubVendor().equals("Korea")) {
            setContentView(R.layout.privacy_agreement_korea);
        } else {
            setContentView(R.layout.privacy_agreement_global);
        }

        RadioButton firstOk = (RadioButton) findViewById(R.id.privacy_first_ok);
        RadioButton secondOk = (RadioButton) findViewById(R.id.privacy_second_ok);
        RadioButton firstCancel = (RadioButton) findViewById(R.id.privacy_first_cancel);
        RadioButton secondCancel = (RadioButton) findViewById(R.id.privacy_second_cancel);

        // The null checks let a layout that lacks one of the four buttons still load; that button
        // then does not update the OK state.
        if( firstOk!=null )firstOk.setOnCheckedChangeListener(this);
        if( secondOk!=null )secondOk.setOnCheckedChangeListener(this);
        if( firstCancel!=null )firstCancel.setOnCheckedChangeListener(this);
        if( secondCancel!=null )secondCancel.setOnCheckedChangeListener(this);
    }

    /**
     * The result is set before finish, so the caller sees OK or CANCELED; ids other than these two
     * do nothing.
     */
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.privacy_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.privacy_ok:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private void checkOkButton() {
        final RadioButton firstOk = (RadioButton) findViewById(R.id.privacy_first_ok);
        final RadioButton secondOk = (RadioButton) findViewById(R.id.privacy_second_ok);

        View ok = findViewById(R.id.privacy_ok);
        // Example: first ok and second ok checked enables OK; first ok with second cancel disables
        // it.
        if (firstOk.isChecked() && secondOk.isChecked()) {
            ok.setEnabled(true);
        } else {
            ok.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
        // Runs after super.finish(), so the downtopout exit animation replaces the default
        // transition.
        overridePendingTransition(-1, R.anim.downtopout);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isPhone()) {
            final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Example: a 1280×800 display gives a centred window of 1152×720; the cast to int
            // drops any fraction.
            final int width = (int) (display.getWidth() * 0.9);
            final int height = (int) (display.getHeight() * 0.9);
            final View view = getWindow().getDecorView();
            final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            lp.width = width;
            lp.height = height;
            getWindowManager().updateViewLayout(view, lp);
        }
    }

    protected void onAddedRunner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkOkButton();
    }
}
