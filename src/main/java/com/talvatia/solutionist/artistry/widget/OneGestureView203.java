/*
 * Measures hair thickness on a photo by touch. initBitmap turns the bitmap into gray and CIE
 * lightness values. It builds a ring-contrast map, median-filters it and thresholds it to mark
 * hair pixels, then paints those pixels black in the bitmap and sets them to 0 in the gray image.
 * When a touch lifts, the view point is mapped onto a 640x480 grid and four short probes are run
 * through it; the shortest non-zero span between outermost zero-gray pixels is stored and reported
 * to the thickness listener. onDraw scales that segment back onto the view, and initBitmap must
 * run before any touch because the probes read grayImage and the listener it stores.
 */
package com.talvatia.solutionist.artistry.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvatia.solutionist.artistry.ui.bundles.ThicknessBundle;
import com.talvatia.solutionist.artistry.utils.Log;
import com.lib.image.Image;

import java.util.ArrayList;
import java.util.Arrays;

public class OneGestureView203 extends GestureView {

    int[] arrayIntensity = new int[500];
    int[] arrayX = new int[500];
    int[] arrayY = new int[500];

    /**
     * Last down or move position in view coordinates; onDraw draws a circle there while it is
     * non-null.
     */
    private Point mTouch = null;
    private Paint mPaint = null;
    private Paint mCirclePaint = null;
    private Paint linePaint2 = null;
    private Paint linePaint3 = null;

    /**
     * Scratch value for the probe in doMeasure(int, int, int, int); each call overwrites it before
     * copying it into the result.
     */
    private double distance = 0;
    /**
     * Holds the very bitmap passed to initBitmap, so blacking out hair pixels changes the caller's
     * bitmap object too.
     */
    public Bitmap mOrgbmp = null;
    /**
     * After initBitmap, a value of 0 here marks a hair pixel; the probes look only for exact
     * zeros.
     */
    private Image grayImage = null;

    private int m_Width = 0;
    private int m_Height = 0;
    private ThicknessBundle.ThicknessListener mThicknessListener = null;
    /**
     * Cutoff applied in doHairDetection to the median-filtered contrast score (0..255) that
     * makeHairImage produces.
     */
    private int m_nHairLThr = 40;
    private int m_nHairSThres = 3;          // SUSAN 필터에서 색상의 차이 계산을 위한 기준값 
    private int m_nHairSMaxNo = 95;
    private int m_nHairLThres = 30;


    /**
     * onActionUp clears this list before it adds, so it holds at most one measurement.
     */
    private ArrayList<MeasureData> mResDatas = new ArrayList<MeasureData>();

	Image originalimg=null;
	boolean isResult=false;

    public OneGestureView203(Context context) {
        super(context);
        init();
    }

    public OneGestureView203(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OneGestureView203(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Solid red, translucent red (alpha 0x55) for the touch circle, red 2-pixel lines for the
        // edges and a green 1-pixel line for the measured span.
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mCirclePaint = new Paint();
        mCirclePaint.setColor(Color.argb(0x55, 0xff, 00, 00));
        linePaint2 = new Paint();
        linePaint2.setColor(Color.RED);
        linePaint2.setStrokeWidth(2);
        linePaint3 = new Paint();
        linePaint3.setColor(Color.GREEN); 
        linePaint3.setStrokeWidth(1);
    }

    @Override
    public void initBitmap(Bitmap bitmap,ThicknessBundle.ThicknessListener thicknessListener){
        mOrgbmp =  bitmap;
        mThicknessListener = thicknessListener;
      
        m_Width = mOrgbmp.getWidth();
        m_Height = mOrgbmp.getHeight();

        // Pixels are copied row by row with a stride of the width, so pixel (i, j) sits at index i
        // + width * j in every array here.
        Image originalimg = new Image(m_Width, m_Height, false);
        mOrgbmp.getPixels(originalimg.mpRGB, 0, originalimg.mWidth, 0, 0, originalimg.mWidth, originalimg.mHeight);
        grayImage = new Image(m_Width, m_Height, true);
        final short[] gray = grayImage.mpGray;
		int[] lImage=new int[m_Width*m_Height];
		int[] is=new int[m_Width*m_Height];


        for (int j = 0; j < m_Height; j++)
            for (int i = 0; i < m_Width; i++)
            {
                int index = i + m_Width * j;

                int red = (originalimg.mpRGB[index] >> 16) & 0xff;
                int green = (originalimg.mpRGB[index] >> 8) & 0xff;
                int blue = (originalimg.mpRGB[index]) & 0xff;
                // BT.601 luma weights, truncated to an integer; for example pure red (255, 0, 0)
                // gives 76.
                gray[index] = (short)((double)0.299000 * red + 0.587000 * green + 0.114000 * blue);
                // Same lightness formula as in doHairDetection; this per-pixel L value goes into
                // lImage.
                double dbY = (double)0.298912 * red + 0.586611 * green + 0.114478 * blue;

                dbY /= 255;

                double ky, fy;
                ky = dbY;
                if (ky > 0.008856)
                    fy = Math.pow(ky, (double)1/(double)3) * 116;
                else
                    fy = (double)7.787 * ky * 116 + 16;

                dbY = fy;

                double dbL;
                dbL =  dbY - (double)16.0;
                lImage[index]= (int) dbL ;
            }
    
        boolean[] bHairImg = new boolean[m_Width*m_Height];
        // Detection reads originalimg, which was copied before the blacking loop below, so it sees
        // the unmodified colours.
        doHairDetection(originalimg, bHairImg);

        // Black out detected hair pixels and darken them in the gray image
        for (int j = 0; j < m_Height; j++)
            for (int i = 0; i < m_Width; i++)
            {
                int index = i + m_Width * j;

                // doMeasure treats gray 0 as hair, so every hair pixel is set to 0 here.
                if (bHairImg[index])
                {
                    // Opaque black, so hair shows as black when show sets this bitmap as the
                    // background.
                    mOrgbmp.setPixel(i,j,0xff000000);
                    gray[index] = 0;
                }
            }
    }

   @Override
   public void show(Point start, Point end) {
       // The start and end points are ignored; this only displays the bitmap with hair blacked
       // out.
       setBackgroundDrawable(new BitmapDrawable(mOrgbmp));
   }

    /**
     * 모 발 분 할
     */
    private void doHairDetection(Image pcolorImg, boolean[] presultImg)
    {
        // Builds two per-pixel maps from the colour image: gray (gImage) and CIE lightness
        // (lImage), where L runs from 0 to 100.
        int nWidth = pcolorImg.mWidth;
    	int nHeight = pcolorImg.mHeight;
        int[] pRGB =pcolorImg.mpRGB;
		int[] lImage=new int[nWidth*nHeight];
		int[] lImage2=new int[nWidth*nHeight];
        int[] gImage= new int[nWidth*nHeight];

	      for (int j = 0; j < nHeight; j++) {
			for (int i = 0; i < nWidth; i++){
                int index = i + j * nWidth;

                int r =(pRGB[index]>>16)&0xff;
                int g =(pRGB[index]>>8)&0xff;
                int b =(pRGB[index]&0xff);

                gImage[index] =(int)(0.299 * r + 0.587 * g + 0.114 * b);

                double dbL, dbY;
                // Luminance Y in 0..1, then L = 116 * cbrt(Y) - 16, with the linear branch 903.3 *
                // Y for very dark pixels. Example: gray 255 gives L 100, gray 128 gives about 76,
                // and L 70 is reached near gray 104.
                dbY = 0.298912 * r + 0.586611 * g + 0.114478 * b;

                dbY /= 255;

                double ky, fy;
                ky = dbY;
                if (ky > 0.008856)
                    fy = Math.pow(ky, (double)1/(double)3) * 116;
                else
                    fy = 7.787 * ky * 116 + 16;

                dbY = fy;

               
                dbL =  dbY - 16;
                lImage[index]=(int) dbL ;
           }
      }

      // Replaces lImage in place with the contrast score, sampling a ring of radius 30 pixels.
      makeHairImage(lImage,nWidth,nHeight,30);
	  // A 3x3 median smooths the score into lImage2, removing isolated high or low scores.
	  doMedianFilter(lImage,lImage2,nWidth,nHeight);

      // Resets the output so that only pixels passing the test below end up true.
      Arrays.fill(presultImg,false);

      for (int j = 0; j < nHeight; j++)
	     for (int i = 0; i < nWidth; i++){
	         int index = i + j * nWidth;
             // makeHairImage leaves lImage at 0 where L was 70 or more, and at the contrast times
             // 5, capped at 255, elsewhere. The median-filtered map is tested against
             // m_nHairLThr (40).
             int L = lImage2[index];
	         int V = gImage[index];
		
	         // A pixel is hair when its smoothed score is 40 or more, or its gray value is below
	         // 70. Example: gray 90 whose ring samples are brighter by 10 on average scores 50 and
	         // is marked.
	         if (L >= m_nHairLThr ||  V< 70)
	         {
	               presultImg[index] = true;
	         }
	     }
    }

    /**
     * Builds a hair map from the lightness image by comparing dark pixels
     * with points on the outline of a circular mask of the given radius.
     */
    private void makeHairImage(int[] nImage, int width, int height, int interval)
    {
		// The mask is a square of side 2 * interval + 1; radius 30 gives 61x61. Cell (i, j) with i
		// and j in -interval..interval maps to index (i + interval) + (j + interval) * width.
		int nMaskWidth = 2*interval+1;
		boolean[] bMask = new boolean[nMaskWidth*nMaskWidth];
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
        int[] nMaskX = new int[nMaskWidth*nMaskWidth];
        int[] nMaskY = new int[nMaskWidth*nMaskWidth];
        int i,j,k;

     for(i= -interval; i<= interval; i++)
     {
         for(j= -interval; j<= interval; j++)
         {
             int index = i+interval + (j+interval) * nMaskWidth;
             // A cell belongs to the disc when its Euclidean distance from the centre is at most
             // the radius.
             if (Math.sqrt(i*i+j*j)<=interval)		
                 bMask[index] = true;
             else 
                 bMask[index] = false;
             bMask2[index] = false;
	      }
     }
	  int nCount = 0;
	  // The first four entries are the axis points at full radius, placed ahead of the boundary
	  // points collected below.
	  nMaskX[nCount]=interval;
	  nMaskY[nCount]=0;
      ++nCount;
	  nMaskX[nCount]=-interval;
	  nMaskY[nCount]=0;
      ++nCount;
	  nMaskX[nCount]=0;
	  nMaskY[nCount]=interval;
      ++nCount;
	  nMaskX[nCount]=0;
	  nMaskY[nCount]=-interval;
      ++nCount;
      // Entries 0 to 3 are the four orthogonal steps and 4 to 7 the diagonals. The boundary test
      // uses all eight; the walk uses only the first four.
      int[] dirX = new int[8];
      int[] dirY = new int[8];
	dirX[0]=-1; dirY[0]=0;
	dirX[1]=0; dirY[1]=-1;
	dirX[2]=1; dirY[2]=0;
	dirX[3]=0; dirY[3]=1;
	dirX[4]=1; dirY[4]=1;
	dirX[5]=1; dirY[5]=-1;
	dirX[6]=-1; dirY[6]=-1;
	dirX[7]=-1; dirY[7]=1;
      boolean bTrue;

	// Collect the boundary points of the circular mask
	for (i=-interval+1; i<=interval-1; i++)
		for (j=-interval+1; j<=interval-1; j++)
		{
			if (i == 0 && j == 0)	continue;

            int index = i+interval + (j+interval) * nMaskWidth;
			if (bMask[index])
			{
				bTrue = false;
				for(k=0; k<8; k++)
				{
					int index2 = i+dirX[k]+interval + (j+dirY[k]+interval) * nMaskWidth;
					if (!bMask[index2]) bTrue = true;
				}

				// A boundary point is inside the disc and has at least one of its eight neighbours
				// outside it; each one is flagged in bMask2 for the walk.
				if (bTrue)
				{
					nMaskX[nCount]=i;
					nMaskY[nCount]=j;
					nCount++;
					bMask2[index] = true;
				}
			}
		}
	// Walk along the boundary to order its points
	bTrue = true;
	int cPointX, cPointY, cPointMultiX, cPointMultiY;
	// The walk starts at (interval - 1, 0). That cell is a boundary point because its diagonal
	// neighbour (interval, 1) lies outside the disc.
	cPointX = interval -1;
	cPointY = 0;
    cPointMultiX = cPointX+interval;
    cPointMultiY = cPointY+interval;

	bMask2[cPointMultiX + cPointMultiY * nMaskWidth] = false;
	// Sized for the boundary points only, excluding the four axis points stored at the front of
	// nMaskX and nMaskY.
	int[] nOrderPtX = new int[nCount-4];
	int[] nOrderPtY = new int[nCount-4];
	int nCountOrder = 0;

	nOrderPtX[nCountOrder]=cPointX;
	nOrderPtY[nCountOrder]=cPointY;
	nCountOrder++;
	// Each step moves to the first still-flagged orthogonal neighbour and clears its flag. The
	// walk ends when no flagged neighbour is adjacent.
	while(bTrue)
	{
		boolean bExist = false;
		for(k =0;k<4;k++)
		{
			int index = cPointMultiX+dirX[k] + (cPointMultiY+dirY[k]) * nMaskWidth;
			if (bMask2[index] == false)	continue;
			bExist = true;
			cPointX = cPointX+dirX[k];
			cPointY = cPointY+dirY[k];

			cPointMultiX = cPointX+interval;
			cPointMultiY = cPointY+interval;

			bMask2[cPointMultiX + cPointMultiY * nMaskWidth] = false;
			nOrderPtX[nCountOrder]=cPointX;
			nOrderPtY[nCountOrder]=cPointY;
			nCountOrder++;
			break;
		}
		if (bExist == false)	bTrue = false;
	}

	  int[] tImage = new int[width*height];
      // Scores are read from this unmodified copy, so values already written into nImage never
      // feed the samples of later pixels.
      System.arraycopy(nImage,0,tImage,0,nImage.length);

	  for (j=0; j<height; j++)    
		  for (i=0; i<width; i++)
		  {
              int index = i+j*width;
			  int nAve=0;
			  int nLCount = 0;
               int intensity = tImage[index];
			  // Only pixels darker than L 70 are scored; brighter pixels get 0 and cannot become
			  // hair through the score.
			  if (intensity < 70)
			  {
				  // Stepping by 2 uses half the entries: the axis points (interval, 0) and (0,
				  // interval) plus every second boundary point. Samples that fall outside the
				  // image are skipped.
				  for (k=0; k<nCount; k+=2)
				  {
					  if (i+nMaskX[k]<0)		continue;
					  if (i+nMaskX[k]>=width)	continue;

					  if (j+nMaskY[k]<0)		continue;
					  if (j+nMaskY[k]>=height)	continue;

					  int index2 = i+nMaskX[k]+(j+nMaskY[k])*width;
                      int trgvalue = tImage[index2];
                      trgvalue -= intensity;
                      // Only samples at least as bright as the centre count, so the mean measures
                      // how much brighter the ring is than the pixel.
                      if (trgvalue>=0)
					  {
						  nLCount++;
						  nAve+=trgvalue;
					  }
				  }
				  int tLValue = 0;
				  if (nLCount==0) 	tLValue = 0;
				  else				tLValue = nAve/nLCount;

				  // The score is five times the mean of how much brighter the sampled points are,
				  // capped at 255. Example: mean 60 gives 255, mean 20 gives 100, and no brighter
				  // sample gives 0.
				  if (tLValue*5 > 255)	nImage[index] = 255;
				  else					nImage[index] = tLValue*5;
			  }
			  else							nImage[index] = 0;
		  }
    }

    /**
     * SUSAN edge detection on a gray image; the result is normalized to 0..255
     * and the image border is cleared.
     */
    private void doSusanEdge(int[] gImage, int width, int height, int thres, int maxNo)
    {
       // Lookup table indexed by difference + 255 for differences -255..255. Entry d holds 100 *
       // exp(-(d / thres)^6); with thres 3, a difference of 0 gives 100, 3 gives 36 and 6 gives 0.
       int[] bp=new int[511];
	   int[] gImage2=new int[width*height];
	  for (int i = -255; i < 256; i++)
	  { 
         double temp = (double) i / thres; 
         temp = temp * temp;                    
         temp = temp * temp * temp;             
         temp = 100.0 * Math.exp(-temp);
 		    bp[i+255] = (int) temp;                
	      // Negative differences, where the neighbour is brighter than the centre, always count as
	      // fully similar.
	      if (i < 0) bp[i+255] = 100;            
	  }

	  int max_r = -10000;
	  int min_r = 10000;
	
 	  // Only interior pixels are scored, so the 8 neighbours are always inside the image.
 	  for (int j = 1; j <height-1; j++)
	      for (int i = 1; i <width-1; i++)
	      {
              int index = i+j*width;
	          // n starts at 100 for the centre pixel itself, and each neighbour then adds its
	          // similarity from bp.
	          int n = 100;	          

	          for (int p = -1; p <= 1; p++)	  
	              for (int q = -1; q <= 1; q++)
	   	          {
                      if (p==0 && q==0) continue;
                      int k = gImage[index] - gImage[i+p+(j+q)*width];
                      n+=bp[k+255];
	   	          }

	          // A response is written only when n is at or below maxNo; otherwise the entry keeps
	          // its initial 0.
	          if (n <= maxNo)    gImage2[index] =maxNo - n;
              if (max_r<gImage2[index]) max_r = gImage2[index];
              if (min_r>gImage2[index]) min_r = gImage2[index];
	     }
 	  for (int j = 0; j <height; j++)
	      for (int i = 0; i <width; i++)
          {
              int index = i+j*width;
              // Subtracts min_r, scales by 255 / max_r and clamps negative results to 0. The
              // extremes are taken over interior pixels only.
              gImage[index] = (gImage2[index]-min_r)*255/max_r;
              if (gImage[index]<0) gImage[index] = 0;

          }
      

	  // The outer rows and columns are set to 0, since the loop above never scored them.
	  for (int i = 0; i <width; i++)
	  {  
		  gImage[i+0] = 0;
		  gImage[i+(height-1)*width] = 0;
	  }	

      for (int j = 0; j <height; j++)
	  {
		  gImage[0+j*width] = 0;
		  gImage[(width-1)+j*width] = 0;
	  }
    }

    /**
     * Writes the median of each pixel's 3x3 neighbourhood into rImage, using only the neighbours
     * that lie inside the image.
     */
    private void doMedianFilter(int[] gImage, int[] rImage, int width, int height)
    {
		int kindex=0;
      int[] nValue=new int[9];
	  int j=0;
	  int i=0;
	  int count=0,m,n;
	  for (j=0; j<height; j++)
		  for (i=0; i<width; i++)
		  {
			  count=0;
			  for (m=-1; m<=1; m++)
                  for (n = -1; n<=1; n++)
                  {
                      if (i+m<0)			continue;
                      if (i+m>=width)		continue;
                      if (j+n<0)			continue;
                      if (j+n>=height)	continue;

                      int index = i+m+(j+n)*width;
                      int value = gImage[index];
					  // Negative inputs are shifted up by 256 before sorting.
					  if(value<0)value+=256;
					
					int k;
                      boolean rb=true;
                      // Insert into nValue, kept in descending order
                      for (k = 0; k < count && rb; k++)
						  if (value > nValue[k])
						  {
							  rb = false;
							  kindex=k;
						  }

					  if(!rb)
					  {
						  for ( k = (count-1); k >= kindex; k--)
						  nValue[k+1] = nValue[k];
					  }
					  
					  if(!rb)
					  {
					    nValue[kindex] = value;
					    count++;
					  }else	
					  {
                        nValue[count] = value;
					    count++;
                      }
				
				   }
			  int index = j*width + i;
			  // Index count / 2 of the descending list. With 9 values this is the true median; at
			  // a corner with 4 values, for example 90, 50, 30, 10, it picks 30.
			  rImage[index] = nValue[count/2];

		  }
    }
        public boolean isFill() {
            // True when a measurement is stored.
            return mResDatas.size() > 0;
        }

    public void clear(){
        // Reports 0.0 to the listener through doMeasure() and redraws without the stored segment.
        mTouch = null;
        mResDatas.clear();
        doMeasure();
        invalidate();
    }

    @Override
    public void processTouch(MotionEvent event) {
        Log.v("Gesture", "event : " + event);
        // Down and move events only move the touch circle; lifting the finger runs the
        // measurement. Other actions are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp(event);
                break;
        }
    }

    private void onActionDown(MotionEvent event) {
        mTouch = new Point((int) event.getX(), (int) event.getY());
        invalidate();
    }

    /**
     * Returns the candidate with the smallest non-zero distance. Examples: base 12 with target 8
     * gives target, base 12 with target 0 gives base, base 0 with target 8 gives target, and a
     * null base gives target.
     */
    private MeasureData measureCompare(MeasureData base, MeasureData target) {
        if (base != null) {
            if (target == null)
                target = base;
            else if (base.distance != 0.0) {
                if (target.distance == 0.0)
                    target = base;
                else if (base.distance < target.distance)
                    target = base;
            }
        }

        return target;
    }

    private void onActionUp(MotionEvent event) {
        // A new touch replaces the previous measurement rather than adding to it.
        if (isFill())
            clear();

        int x = (int) event.getX();
        int y = (int) event.getY();

		final int TOUCH_PIXEL=20;
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        // Example: with a visible rect of 1280x960, a touch at (400, 300) becomes (200, 150) on
        // the 640x480 grid.
        float holderWidth = rect.width();
        float holderHeight = rect.height();
        // Map view coordinates onto the 640x480 image
        x = (int)(x * (640/holderWidth));
        y = (int)(y * (480/holderHeight));

        // Four probes through the touch point: horizontal and vertical ones 41 pixels long, and
        // two diagonals spanning 15 pixels each way (TOUCH_PIXEL * 0.75 truncates to 15).
        MeasureData resData1 = doMeasure(x - TOUCH_PIXEL, x + TOUCH_PIXEL, y, y);
        MeasureData resData2 = doMeasure(x, x, y - TOUCH_PIXEL , y + TOUCH_PIXEL);
        MeasureData resData3 = doMeasure(x - (int)(TOUCH_PIXEL*0.75), x + (int)(TOUCH_PIXEL*0.75), y - (int)(TOUCH_PIXEL*0.75), y + (int)(TOUCH_PIXEL*0.75));
        // The start lies below the touch point and the end above it, so this diagonal rises from
        // left to right.
        MeasureData resData4 = doMeasure(x - (int)(TOUCH_PIXEL*0.75), x + (int)(TOUCH_PIXEL*0.75), y + (int)(TOUCH_PIXEL*0.75), y - (int)(TOUCH_PIXEL*0.75));


        // Folding measureCompare over the four probes keeps the shortest non-zero span, which
        // approximates the hair's width across its direction.
        MeasureData result = measureCompare(resData1, resData2);
        result = measureCompare(result, resData3);
        result = measureCompare(result, resData4);

        // A probe that found no hair gives distance 0 and is not stored.
        if (result != null && result.distance > 0)
            mResDatas.add(result);

        // Sends the stored result, or 0.0 if nothing was kept, to the listener.
        doMeasure();

        mTouch = null;
        invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTouch != null) {
            // The 40-pixel radius is in view coordinates, so it does not scale with the image.
            canvas.drawCircle(mTouch.x, mTouch.y, 40, mCirclePaint);
        }

        // Stored points are in 640x480 image coordinates; map them back onto the view.
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        float scaleX = rect.width() / 640f;
        float scaleY = rect.height() / 480f;
        for (MeasureData measureData : mResDatas) {
            // Stored points are scaled from 640x480 back to the visible rect; the edge points are
            // drawn in red.
            canvas.drawLine((float) (measureData.edge1sp.x) * scaleX,
                    (float) (measureData.edge1sp.y) * scaleY,
                    (float) (measureData.edge1ep.x) * scaleX,
                    (float) (measureData.edge1ep.y) * scaleY, linePaint2);
            canvas.drawLine((float) (measureData.edge2sp.x) * scaleX,
                    (float) (measureData.edge2sp.y) * scaleY,
                    (float) (measureData.edge2ep.x) * scaleX,
                    (float) (measureData.edge2ep.y) * scaleY, linePaint2);
            // The measured span, between the outermost hair pixels found, is drawn in green.
            canvas.drawLine((float) (measureData.rstsp.x) * scaleX,
                    (float) (measureData.rstsp.y) * scaleY,
                    (float) (measureData.rstep.x) * scaleX,
                    (float) (measureData.rstep.y) * scaleY, linePaint3);
        }
    }

    private MeasureData doMeasure(int fromX, int toX, int fromY, int toY) {

            isResult = false;
        Log.v("FG","mOrgbmp : "+mOrgbmp);
        if (mOrgbmp == null) {
            return null;
        }

            // Negative ends are clamped to 0 before the zero-length test, so a probe squeezed
            // entirely past the left or top edge returns null.
            fromX = Math.max(0,fromX);
            fromY = Math.max(0, fromY);
            toX = Math.max(0, toX);
            toY = Math.max(0, toY);

            Log.v("FG","mOrgbmp.wid : " + mOrgbmp.getWidth() + "< he : " + mOrgbmp.getHeight());
            Log.v("FG","fromX : " + fromX + ", toX : " + toX + ", fromY : " + fromY + ", toY : " + toY);

            MeasureData measureData = new MeasureData();



        Point sp = new Point(fromX, fromY);
        Point ep = new Point(toX, toY);

        // A zero-length probe has no direction to scan, so no result is made.
        if (sp.x == ep.x
                && sp.y == ep.y)
            return null;


        if (sp.x < 0)
            sp.x = 0;
        if (ep.x < 0)
            ep.x = 0;
        if (sp.y < 0)
            sp.y = 0;
        if (ep.y < 0)
            ep.y = 0;

        // The upper clamp keeps every scanned index inside the image. It runs after the null test,
        // so probes past the right or bottom edge still reach the scan.
        if (sp.x >= m_Width)
            sp.x = m_Width - 1;
        if (ep.x >= m_Width)
            ep.x = m_Width - 1;
        if (sp.y >= m_Height)
            sp.y = m_Height - 1;
        if (ep.y >= m_Height)
            ep.y = m_Height - 1;

        Point p1 = new Point(sp.x, sp.y);
        Point p2 = new Point(ep.x, ep.y);
        Point pn1 = new Point(sp.x, sp.y);
        Point pn2 = new Point(ep.x, ep.y);

        int i;
        measureData.rstsp = new Point(0, 0);
        measureData.rstep = new Point(0, 0);
        // Find the outermost dark (hair) pixels along the line from both ends
        if (Math.abs(p2.x - p1.x) > Math.abs(p2.y - p1.y)) {
            if (p1.x < p2.x) {
                int miny = p1.y;
                int maxy = p2.y;
                int minx = p1.x;
                int maxx = p2.x;
                // pn1 is overwritten at every zero pixel, so it ends at the last hit in increasing
                // x. The reverse scan below leaves pn2 at the last hit in decreasing x. Example:
                // zeros at x 105 to 112 give pn1 (112, y), pn2 (105, y) and a distance of 7.
                for (i = minx; i <= maxx; i++) {
                    int y = (int) (((double) (maxy - miny) / (maxx - minx))
                            * (i - minx) + miny);
                    int index = m_Width*y+i;
                    int value = grayImage.mpGray[index];
                    if (value == 0){
                        pn1.x = i;
                        pn1.y = y;
                    }
                }

                for (i = maxx; i >= minx; i--) {
                    int y = (int) (((double) (maxy - miny) / (maxx - minx))
                            * (i - minx) + miny);
                    int index = m_Width*y+i;
                    int value = grayImage.mpGray[index];
                    if (value == 0){
                        pn2.x = i;
                        pn2.y = y;
                    }
                }
            } else {
                int miny = p2.y;
                int maxy = p1.y;
                int minx = p2.x;
                int maxx = p1.x;
                for (i = minx; i <= maxx; i++) {
                    int y = (int) (((double) (maxy - miny) / (maxx - minx))
                            * (i - minx) + miny);
                    int index = m_Width*y+i;
                    int value = grayImage.mpGray[index];
                    if (value == 0){
                        pn1.x = i;
                        pn1.y = y;
                    }
                }

                for (i = maxx; i >= minx; i--) {
                    int y = (int) (((double) (maxy - miny) / (maxx - minx))
                            * (i - minx) + miny);
                    int index = m_Width*y+i;
                    int value = grayImage.mpGray[index];
                    if (value == 0){
                        pn2.x = i;
                        pn2.y = y;
                    }
                }
            }
        }
        else {
            // Equal extents also come here, which is how the two diagonal probes are scanned.
            if(p1.y<p2.y) {
                int miny = p1.y;
                int maxy = p2.y;
                int minx = p1.x;
                int maxx = p2.x;
                for (i = miny; i <= maxy; i++)
                {
                    int x  = (int)(((double)(maxx-minx)/(maxy-miny))*(i-miny)+minx);
                int index = m_Width*i+x;
                int value = grayImage.mpGray[index];
                if( value ==0)
                {
                    pn1.x = x;
                    pn1.y = i;
                }
            }


                for (i = maxy; i >= miny; i--) {
                    int x = (int) (((double) (maxx - minx)
                            / (maxy - miny)) * (i - miny) + minx);
                    int index = m_Width * i + x;
                    int value = grayImage.mpGray[index];
                    if (value == 0) {
                        pn2.x = x;
                        pn2.y = i;
                    }
                }
            }
            else {
                // For the rising diagonal, p1 is the lower point. x is interpolated from p2.x at
                // miny to p1.x at maxy, so it falls as y rises.
                int miny = p2.y;
                int maxy = p1.y;
                int minx = p2.x;
                int maxx = p1.x;
                for (i = miny; i <= maxy; i++) {
                    int x = (int) (((double) (maxx - minx)
                            / (maxy - miny)) * (i - miny) + minx);
                    int index = m_Width * i + x;
                    int value = grayImage.mpGray[index];
                    if (value == 0) {
                        pn1.x = x;
                        pn1.y = i;
                    }
                }

                for (i = maxy; i >= miny; i--) {
                    int x  = (int)(((double)(maxx-minx)/(maxy-miny))*(i-miny)+minx);
                    int index = m_Width*i+x;
                    int value = grayImage.mpGray[index];
                    if( value ==0)
                    {
                        pn2.x = x;
                        pn2.y = i;
                    }
                }
            }
        }

        // If no pixel on the probe is 0, pn1 and pn2 keep the clamped endpoints, and distance is
        // set to 0, meaning no measurement.
        distance = Math.sqrt((pn1.x - pn2.x) * (pn1.x - pn2.x) + (pn1.y - pn2.y)
                *  (pn1.y - pn2.y));
        if (grayImage.mpGray[m_Width * pn1.y + pn1.x] != 0)
            distance = 0;

        measureData.rstsp.x = pn1.x;
        measureData.rstsp.y = pn1.y;
        measureData.rstep.x = pn2.x;
        measureData.rstep.y = pn2.y;
        // Distance in image pixels between the two hit centres, so a run of 8 zero pixels measures
        // 7.
        measureData.distance = distance;

            return measureData;
    }

    @Override
    public void doMeasure() {
        // Reports the stored measurement with its endpoints, or 0.0 and null points when none is
        // stored. It uses the listener stored by initBitmap.
        if (isFill() && mResDatas.get(0) != null) {
            mThicknessListener.onMeasurement(mResDatas.get(0).distance, true, mResDatas.get(0).rstsp,mResDatas.get(0).rstep);
        }else {
            mThicknessListener.onMeasurement(0.0, true,null,null);
        }
    }

    @Override
    public void setHelperView(View iv) {

    }
    /**
     * One probe result in 640x480 image coordinates. doMeasure(int, int, int, int) fills only
     * rstsp, rstep and distance, so the edge points keep their (0, 0) defaults.
     */
    class MeasureData {
        public Point edge1sp = new Point(0, 0);
        public Point edge1ep = new Point(0, 0);

        public Point edge2sp = new Point(0, 0);
        public Point edge2ep = new Point(0, 0);
        public Point rstsp = new Point(0, 0);
        public Point rstep = new Point(0, 0);
        public Double distance = 0.0;
    }
}
