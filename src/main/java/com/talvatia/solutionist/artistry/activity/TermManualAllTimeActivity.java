/*
 * Shows the privacy terms, choosing a layout from the stored device's sub-vendor and from whether
 * the caller asked for agree mode through KEY_IS_AGREE_MODE. Where the agree radio buttons exist,
 * the OK button is enabled only while agree is checked; outside agree mode the global layout hides
 * the agreement section and enables OK directly. The choice returns to the caller as RESULT_OK or
 * RESULT_CANCELED, and on non-phone devices the window takes 90% of the display, centered.
 */
package com.talvatia.solutionist.artistry.activity;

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

public class TermManualAllTimeActivity extends ConnectActivity implements CompoundButton.OnCheckedChangeListener {
	//Attributes
	private static final String TAG = "TEST";
	/**
	 * Intent extra key; when the extra is absent, agree mode defaults to false.
	 */
	public static final String KEY_IS_AGREE_MODE = "key_is_agree_mode";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		boolean isAgreeMode = getIntent().getBooleanExtra(KEY_IS_AGREE_MODE, false);

		DeviceInfo deviceInfo = LitePreference.getCurrentDevice(getActivity());
		// A stored device whose sub-vendor is not Korea gets the global layout; no stored device,
		// or a Korean one, falls through to the Korean layouts.
		if (deviceInfo != null && !deviceInfo.getSubVendor().equals("Korea")) {
			setContentView(R.layout.privacy_manual_global);
			// Reading-only view: the agreement choice and cancel button are hidden and OK is
			// enabled so the screen can still be closed.
			if (!isAgreeMode) {
				findViewById(R.id.privacy_first).setVisibility(View.GONE);
				findViewById(R.id.privacy_cancel).setVisibility(View.GONE);
				findViewById(R.id.privacy_ok).setEnabled(true);
			}
		} else {
			// Korean devices show the agreement layout in agree mode and the all-time layout
			// otherwise.
			if (isAgreeMode) {
				setContentView(R.layout.privacy_manual_korea);
			} else {
				setContentView(R.layout.privacy_manual_all_time);
			}
		}


        // Which layout was set decides whether these radio buttons exist, hence the null checks
        // before attaching the listener.
        RadioButton ok = (RadioButton) findViewById(R.id.privacy_first_ok);
        RadioButton cancle = (RadioButton) findViewById(R.id.privacy_first_cancel);
        if(ok != null)
            ok.setOnCheckedChangeListener(this);
        if(cancle != null)
            cancle.setOnCheckedChangeListener(this);

    }
	
	public void onClick(View v) {
	    switch (v.getId()) {
	        // Cancel
	        case R.id.privacy_cancel: {
	            // The result is set before finish so it reaches the caller.
	            setResult(RESULT_CANCELED);
	            finish();
	            break;
	        }
	        // Ok
	        case R.id.privacy_ok: {
	            setResult(RESULT_OK);
	            finish();
	            break;
	        }
	    }
	}

    private void checkOkButton() {
        RadioButton ok = (RadioButton) findViewById(R.id.privacy_first_ok);
        View ok_btn = findViewById(R.id.privacy_ok);

        // OK follows the agree button's checked state on every change of either radio button.
        if(ok.isChecked())
            ok_btn.setEnabled(true);
        else
           ok_btn.setEnabled(false);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void finish() {
		hideKeyboard();
		super.finish();
		// Plays downtopout as this screen's exit animation, after hiding the keyboard.
		overridePendingTransition(-1, R.anim.downtopout);
	}
	
	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isPhone()) {
            Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // For example, an 800x1280 display gives a 720x1152 window.
            int width = (int) (d.getWidth() * 0.9); // Display Width * 0.9
            int height = (int) (d.getHeight() * 0.9); // Display Height * 0.9

            View v = getWindow().getDecorView();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            lp.width = width;
            lp.height = height;
            getWindowManager().updateViewLayout(v, lp);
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
