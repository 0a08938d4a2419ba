/*
 * Shows one image file full screen in a TouchImageView, with the path taken from the FILE_NAME
 * intent extra and decoded through Utils.decodeFile. A KeyListener is added to CameraData in
 * onCreate and removed in onDestroy, so it stays registered through pause and resume for the
 * activity's whole life. Camera keys only play a click sound; the cancel button closes the screen.
 */
package com.talvatia.solutionist.artistry.activity;

import android.os.Bundle;
import android.view.View;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.SoundManager;
import com.talvatia.solutionist.artistry.utils.TouchImageView;
import com.talvatia.solutionist.artistry.utils.Utils;

public class ZoomImageActivity extends ConnectActivity {
    /**
     * Built once by getKeyListener, so the instance removed in onDestroy is the one added in
     * onCreate.
     */
    protected KeyListener mKeyListener = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zoom_image_activity);

        TouchImageView iv = (TouchImageView) findViewById(R.id.zoom_image_view);
        String fileName = getIntent().getStringExtra("FILE_NAME");
        iv.setImageBitmap(Utils.decodeFile(fileName));

        setKeyListener(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate rather than onPause, so the listener stays added
        // while another screen covers this one.
        setKeyListener(false);
    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.preview_cancel_button: {

                finish();
                break;
            }

        }
    }

    /**
     * Listen keys
     *
     * @param activate
     *            [true: listen , false: ignore]
     */
    public void setKeyListener(boolean activate) {
        KeyListener keyListener = getKeyListener();

        if (null != keyListener) {
            if (activate) {
                CameraData.getInstance().setKeyListener(keyListener);
            } else {
                CameraData.getInstance().removeKeyListener(keyListener);
            }
        }
    }

    /**
     * Make KeyListener (plays a click sound for every key)
     */
    public KeyListener getKeyListener() {
        if (null == mKeyListener) {
            mKeyListener = new KeyListener() {
                @Override
                public boolean onKey(KEY_ID key, KEY_STATE state) {

                    Log.v("PA", "onKey, keyId : " + key + ", state : " + state);

                    // No key closes or changes the view; every key, in any state, only plays the
                    // click and returns true.
                    SoundManager.playClick();



                    return true;
                }

            };
        }
        return mKeyListener;
    }
}
