/*
 * Base view for result graphics. Each onDraw outside edit mode lets the subclass draw through
 * onDrawPhone with the phone flag and isCapture set to false, then calls capture. capture renders
 * drawPolygonResult onto a white 580x400 bitmap and writes it as a quality-100 JPEG to
 * Define.RESULT_GRAPH_CAPTURE_FILE. It then deletes bm.jpg, crop.jpg and last.jpg from the
 * external storage root, so the capture file is rewritten on every redraw.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry.ui.Define;

import java.io.File;
import java.io.FileOutputStream;

public abstract class ResultView extends LinearLayout {
	
	public ResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(final Canvas canvas) {
    	
    	// Returning here skips both drawing and capture, so the layout editor never writes files.
    	if (isInEditMode())
			return;
    	
    	if (canvas != null) {
    		
    		super.onDraw(canvas);
    		
    		onDrawPhone(canvas, WakeLockActivity.isPhone(getContext()), false);
    	}
    	
    	// Runs even when canvas is null, so a capture is produced on every onDraw call.
    	capture();
    }
    
    /**
     * Receives the target width and height; capture passes 580 and 400.
     */
    protected abstract void drawPolygonResult(Canvas canvas, float w, float h);
    
    protected abstract void onDrawPhone(Canvas canvas, final boolean phone, final boolean isCapture);
    
    public void capture() {
    	
    	try {
	    	Bitmap bm = Bitmap.createBitmap(580, 400, Bitmap.Config.ARGB_8888);
	    	Canvas c = new Canvas(bm);
	    	
	    	c.drawColor(Color.WHITE);
	    	
	    	drawPolygonResult(c, 580, 400);
	    	
	    	// The inner finally closes the stream even if compress fails, and the outer one
	    	// recycles the bitmap even if the file cannot be opened. The exception still reaches
	    	// the outer catch, so the deletions below are skipped.
	    	try {
	    		FileOutputStream fos = new FileOutputStream(Define.RESULT_GRAPH_CAPTURE_FILE);
	    		
	    		try {
	    			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	    			
	    			fos.flush();
	    		} finally {
	    			fos.close();
	    		}
	    	} finally {
	    		bm.recycle();
	    	}
	    	bm = null;
	    	
	    	// File.delete returns false without throwing when the file does not exist.
	    	File f = new File(Environment.getExternalStorageDirectory() + "/bm.jpg");
	    	f.delete();
	    	f = null;
	    	
	    	f = new File(Environment.getExternalStorageDirectory() + "/crop.jpg");
	    	f.delete();
	    	f = null;
	    	
	    	f = new File(Environment.getExternalStorageDirectory() + "/last.jpg");
	    	f.delete();
	    	f = null;
    	}
    	catch (Exception e) {
    		Log.e("RESULT", e.toString(), e);
    	}
    }

    /**
     * Returns 60 on a phone and 30 otherwise, judged by ConnectActivity.isPhone, whereas onDraw
     * uses WakeLockActivity.isPhone.
     */
    protected int getDivide() {
    	
    	return ConnectActivity.isPhone(getContext()) ? 60 : 30;
    }
    
    /**
     * Failures are logged under "SAVE"; the stream is closed in finally even if compress throws.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
		
		try {
			FileOutputStream fos = new FileOutputStream(path);
			try {
				bitmap.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			
		} catch (Exception e ) {Log.e("SAVE", e.toString(),e);}
	}
    
}
