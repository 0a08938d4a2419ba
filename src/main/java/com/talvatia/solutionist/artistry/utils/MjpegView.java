/*
 * Draws one JPEG frame per drawImage call onto a SurfaceView, stretched over the whole view. The
 * view registers itself as its holder's callback, but the callbacks do nothing. As a result, a
 * frame passed in before the surface exists gets a null canvas and is dropped. destRect is a
 * separate static helper that computes a centred rectangle (type 0) or an aspect-fit rectangle
 * (type 1) for a given display and bitmap size.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Calendar;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {
	
	private SurfaceHolder mHolder;
	
    public MjpegView(Context context) {
            super(context);
           
            init();
    }
    
    public MjpegView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
    }

    public MjpegView(Context context, AttributeSet attrs, int defstyle) {
            super(context, attrs, defstyle);
            init();
    }
    
    private void init() {
    	
    	mHolder = getHolder();
		mHolder.addCallback(this);
    }
    
    /**
     * Decodes with RGB_565 through Utils.decodeByteArray and draws the result synchronously on the
     * caller's thread. A null frame throws inside the try and is only printed, like any other
     * failure.
     */
    public void drawImage(byte[] frame) {
    	
		try {
			long tick, end;
			
			tick = Calendar.getInstance().getTimeInMillis();
			
	    	BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPreferQualityOverSpeed = false;
           
            Bitmap bm = Utils.decodeByteArray(frame, 0, frame.length,  options);
			
            end = Calendar.getInstance().getTimeInMillis();
            
            if (bm != null) {
	            Canvas canvas = mHolder.lockCanvas();
	            
	            if (canvas != null) {
	                 
	                Paint p = new Paint();                    
	                Rect rectSrc = new Rect(0, 0, bm.getWidth(), bm.getHeight());
	                // The destination covers the full view, so the frame's aspect ratio is not
	                // preserved.
	                Rect rectDest = new Rect(0, 0, getWidth(), getHeight());               
	
	                canvas.drawBitmap(bm, rectSrc, rectDest, p);
	                
	                mHolder.unlockCanvasAndPost(canvas);
	                
	                end = Calendar.getInstance().getTimeInMillis();
	            }
	            
	            // Recycled after every frame, whether or not it was drawn, so each call decodes a
	            // fresh bitmap.
	            bm.recycle();
            }
            
		} catch (Exception e) {
			 e.printStackTrace();
		}
    }
    
    /**
     * Type 0 centres the bitmap at its natural size: an 800x480 display with a 640x360 bitmap
     * gives (80,60,720,420). Type 1 fits the bitmap inside the display: ratio 1.777 gives a height
     * of 450, which is at most 480, so the rect is (0,15,800,465). Any other type returns null.
     */
    public static Rect destRect(int dispWidth, int dispHeight, int bmw, int bmh, int type) {

		Rect rectDest = null;
		
		switch (type) {
		case 0:
		{
			int tempx = (dispWidth / 2) - (bmw / 2);
			int tempy = (dispHeight / 2) - (bmh / 2);
		
			rectDest = new Rect(tempx, tempy, bmw+tempx, bmh+tempy);
			
			break;
		}
		
		case 1:
		{
			float BM_aspectRatio = (float) bmw / (float) bmh;
			
			int drawWidth = dispWidth;
			int drawHeight = (int) (dispWidth / BM_aspectRatio);
			
			// If scaling to full width overflows the height, the bitmap is scaled to full height
			// instead and the width is derived from the ratio.
			if (drawHeight > dispHeight) {
				drawHeight = dispHeight;
				drawWidth = (int) (dispHeight * BM_aspectRatio);
			}
			
			int tempx = (dispWidth / 2) - (drawWidth / 2);
			int tempy = (dispHeight / 2) - (drawHeight / 2);
		
			rectDest = new Rect(tempx, tempy, drawWidth+tempx, drawHeight+tempy);
			
			break;
		}
		}
		
		return rectDest;
		
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
