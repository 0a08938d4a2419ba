/*
 * Shows the guide_pore drawable scaled to fit the device's default display while keeping its
 * aspect ratio. On every measure pass the resource is decoded again, a best-fit rectangle is
 * computed from the display size rather than the view's own size, and only that rectangle's width
 * and height are used. The bitmap is scaled to that size and set as the image.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry.R;

public class MyImageView extends ImageView {
	
    public MyImageView(Context context) {
    	
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
    	
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
    	
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Runs on every measure pass, so the resource is decoded and scaled again each time layout
        // measures this view.
        fitSize();
    }

    public void fitSize() {
    	
    	int w = getWidth();
    	int h = getHeight();
        
        Bitmap bm = Utils.decodeResource(getResources(), R.drawable.guide_pore);
        
        if (bm != null) {
         
        	Rect rectDest = calcBestFit(bm.getWidth(), bm.getHeight());
        	
        	int scaleWidth = rectDest.width();
        	int scaleHeight = rectDest.height();
        
        	// A zero or negative fit size shows the unscaled decode instead.
        	if (scaleWidth > 0 && scaleHeight > 0) {
        		Bitmap copy = Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, false);
        		// The original is recycled only after the scaled copy has been created from it.
        		bm.recycle();
        		bm = null;
        		
        		setImageBitmap(copy);
        	}
        	else {
                setImageBitmap(bm);
        	}
        }
    }
    
    /**
     * With a 1080x1920 display and an 800x600 bitmap (ratio 1.333), the height is 1080/1.333 =
     * 810, which fits in 1920. The result is (0,555,1080,1365), and fitSize uses just the 1080x810
     * size.
     */
    private Rect calcBestFit(int bmw, int bmh) {
    	
	  	Rect rectDest;
	  	
	  	int dispWidth, dispHeight;
	  	
	  	int tempx, tempy, drawWidth, drawHeight;
	  	
	  	float BM_aspectRatio = (float) bmw / (float) bmh;
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			
		dispWidth = wm.getDefaultDisplay().getWidth();
		dispHeight = wm.getDefaultDisplay().getHeight();
	
		drawWidth = dispWidth;
		drawHeight = (int) (dispWidth / BM_aspectRatio);
		
		if (drawHeight > dispHeight) {
			drawHeight = dispHeight;
			drawWidth = (int) (dispHeight * BM_aspectRatio);
		}
			
		tempx = (dispWidth / 2) - (drawWidth / 2);
		tempy = (dispHeight / 2) - (drawHeight / 2);
			
		rectDest = new Rect(tempx, tempy, drawWidth+tempx, drawHeight+tempy);
			
		return rectDest;
    }
}
