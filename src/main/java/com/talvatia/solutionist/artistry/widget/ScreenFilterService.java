/*
 * A started service that keeps one full-screen overlay window tinted with the ARGB color passed in
 * the COLOR extra. The first command creates an ImageView and adds it to the WindowManager; later
 * commands only recolor that same view. onDestroy removes the view and clears the field. Binding
 * is not supported, as onBind returns null.
 */
package com.talvatia.solutionist.artistry.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry.utils.Log;

public class ScreenFilterService extends Service {
    /**
     * Holds the overlay after the first command; onDestroy removes and clears it.
     */
    private View    mColorFilterView    = null;

    @Override
    public IBinder onBind(final Intent intent) {
        Log.v("SF", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.v("SF", "onCreate");
    }

    @Override
    public void onDestroy() {
        if (mColorFilterView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(mColorFilterView);
            mColorFilterView = null;
        }
        super.onDestroy();
    }

    /**
     * Reached only on platforms that call onStart instead of onStartCommand. Because
     * onStartCommand is overridden without calling super, one start is never handled twice.
     */
    @Override
    public void onStart(final Intent intent, final int startId) {
        handleCommand(intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        handleCommand(intent);
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the overlay returns with the same color.
        return START_REDELIVER_INTENT;
    }

    private void handleCommand(final Intent intent) {
        Log.v("SF", "intent : " + intent);
        // A missing extra gives 0, which is fully transparent.
        int color = intent.getIntExtra("COLOR", 0);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        if (mColorFilterView != null) {
            mColorFilterView.setBackgroundColor(color);
        } else {
            try {
                mColorFilterView = new ImageView(getApplicationContext());
                mColorFilterView.setBackgroundColor(color);
            } catch (final Exception e) {
                Log.e("SYS", e.toString(), e);
            }
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // The overlay never takes focus or touches, so input reaches the windows beneath, and
            // it keeps the screen on while shown. TRANSLUCENT lets the color's alpha show the
            // content below.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            windowManager.addView(mColorFilterView, layoutParams);
        }
    }
}
