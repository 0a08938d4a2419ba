/*
 * Shows the privacy terms screen and reports the user's choice to the caller as RESULT_OK or
 * RESULT_CANCELED. Checking either agreement radio button re-runs checkOkButton, which enables the
 * OK button only while the agree option is checked. On non-phone devices the window is resized to
 * 90% of the display and centered.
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

public class TermManualActivity extends ConnectActivity implements CompoundButton.OnCheckedChangeListener {
	//Attributes
	private static final String TAG = "TEST";
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.privacy_manual_korea);
        // Both buttons trigger the check, so choosing cancel after agree disables OK again.
        RadioButton ok = (RadioButton) findViewById(R.id.privacy_first_ok);
        RadioButton cancel = (RadioButton) findViewById(R.id.privacy_first_cancel);
        if(ok != null)
            ok.setOnCheckedChangeListener(this);
        if(cancel != null)
            cancel.setOnCheckedChangeListener(this);
    }
	
	/**
	 * Sets the result before finishing, so the caller receives OK or cancel.
	 */
	public void onClick(View v) {
	    switch (v.getId()) {
	        case R.id.privacy_cancel: {
	            setResult(RESULT_CANCELED);
	            finish();
	            break;
	        }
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
            // For example, a 1280x800 display gives a 1152x720 window.
            int width = (int) (d.getWidth() * 0.9); // Display Width * 0.9
            int height = (int) (d.getHeight() * 0.9); // Display Height * 0.9

            View v = getWindow().getDecorView();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            lp.width = width;
            lp.height = height;
            // updateViewLayout applies the new size and centering to the already attached decor
            // view.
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
