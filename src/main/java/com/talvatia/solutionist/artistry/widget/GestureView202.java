/*
 * Lets the user tap two points on a bitmap and measures the width of a dark structure that crosses
 * the segment between them, then draws the result. initBitmap must run first. It builds a
 * grayscale copy and flags pixels that are either dark or dark spots with brighter surroundings,
 * using makeHairImage, doMedianFilter and doHairDetection. It paints those pixels black in the
 * bitmap and darkens them in the gray copy. Touch-up events fill mFirstTouch and mSecondTouch, and
 * the second one triggers measurelength3. That method finds the dark run on the segment, looks for
 * the shortest chord through its centre that reaches pixels brighter than 70 on both sides, traces
 * the two edges perpendicular to it, and reports the chord length through the listener in
 * doMeasure. onDraw renders the shared Point fields, and clear resets them.
 */
package com.talvatia.solutionist.artistry.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvatia.solutionist.artistry.ui.bundles.ThicknessBundle;
import com.talvatia.solutionist.artistry.utils.Log;
import com.lib.image.Image;

import java.util.Arrays;

public class GestureView202 extends GestureView
{	
	/**
	 * Sample buffers for measurelength3 hold the gray value and coordinates of each pixel along
	 * the tapped segment, one entry per step. Their size of 500 is why longer segments are
	 * rejected.
	 */
	int[] arrayIntensity = new int[500];
	int[] arrayX = new int[500];
	int[] arrayY = new int[500];
	/**
	 * Endpoints of the two traced edge lines and of the result chord. measurelength3 writes them,
	 * onDraw draws each pair whose start is non-null, and clear nulls them.
	 */
	Point	edge1sp = null;
	Point	edge1ep = null;
	Point	edge2sp = null;
	Point	edge2ep = null;
	Point	rstsp = null;
	Point	rstep = null;
	
	/**
	 * Tapped points in view coordinates; measurelength3 uses them directly as bitmap pixel
	 * coordinates after clamping.
	 */
	private Point mFirstTouch 					= null;
	private Point mSecondTouch 					= null;
	
	private Paint mPaint						= null;
	
	private Paint linePaint2 					= null;
	private Paint linePaint3 					= null;
	
	/**
	 * Length in pixels of the shortest chord from the last successful measurelength3; a
	 * measurement that stops early leaves it unchanged.
	 */
	private double distance 					= 0.0D;
	public  Bitmap mOrgbmp						= null;
	
	/**
	 * Grayscale copy built in initBitmap, with flagged pixels darkened; every threshold test in
	 * measurelength3 reads it.
	 */
	private Image grayImage 					= null;
	private int m_Width 						= 0;
	private int m_Height 						= 0;
	private ThicknessBundle.ThicknessListener mThicknessListener 		= null;
	
	/**
	 * Threshold on the median-filtered contrast value in doHairDetection.
	 */
	private int m_nHairLThr 					= 40;
	private int m_nHairSThres 					= 3;
	private int m_nHairSMaxNo 					= 95;
	/**
	 * Radius of the circular mask passed to makeHairImage.
	 */
	private int m_nHairLThres 					= 30;
	
	Image originalimg = null;
	
	/**
	 * measurelength3 sets this false on entry and true only when it reaches doMeasure.
	 */
	boolean isResult = false;
	
	public GestureView202(Context context)
	{
		super(context);
		
		init();	
	}
	
	public GestureView202(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}
	
	public GestureView202(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init();
	}
	
	/**
	 * Red for the touch dots, red at width 2 for the edge lines, green at width 1 for the result
	 * chord; every constructor calls this.
	 */
	private void init()
	{
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		
		linePaint2 = new Paint();
		linePaint2.setColor(Color.RED);
		linePaint2.setStrokeWidth(2);
		
		linePaint3 = new Paint();
		linePaint3.setColor(Color.GREEN);
		linePaint3.setStrokeWidth(1);
	}

	@Override
	public void setHelperView(View iv) 
	{
	}
	
	@Override
	public void initBitmap(Bitmap bitmap, ThicknessBundle.ThicknessListener listener) 
	{
		mOrgbmp = bitmap;
		
		mThicknessListener = listener;
		
		m_Width = mOrgbmp.getWidth();
		m_Height = mOrgbmp.getHeight();
		
		Image originalimg = new Image(m_Width, m_Height, false);
	
		// The row stride equals the width, so index = i + width*j in the loops below addresses the
		// same pixel.
		mOrgbmp.getPixels(originalimg.mpRGB, 0, originalimg.mWidth, 0, 0, originalimg.mWidth, originalimg.mHeight);		

		grayImage = new Image(m_Width, m_Height, true);	
		
		short[] gray = grayImage.mpGray;
		int[]   lImage = new int[m_Width * m_Height];
		
		double rval = 0.299;
		double gval = 0.587;
		double bval = 0.114;
		
		double ky = 0.0;
		double fy = 0.0;
		double dbY = 0.0;
		
		m_nHairLThr = 40;
		
		for (int j=0; j<m_Height; j++)
		{
			for (int i=0; i<m_Width; i++)
			{
				int index = i + m_Width*j;
				
				int red = ((int)(originalimg.mpRGB[index]>>16))&0xFF;
				int green = ((int)(originalimg.mpRGB[index]>>8))&0xFF;
				int blue  = ((int)(originalimg.mpRGB[index]))&0xFF;	
				
				// Luma weights; for example pure red 255 gives 0.299*255, stored as 76.
				gray[index] = (short) (rval*red + gval*green + bval*blue);

				// CIE L* lightness from the normalized luminance
				dbY = ((0.298912 * red) + (0.586611 * green) + (0.114478 * blue )) / 255.0 ;

		        ky = dbY; 

		        if ( ky > 0.008856 ) 
		        {
		            fy = Math.pow( (double)( ky ) , (double) (1.0 / 3.0 )) * 116.0;
		        } // if 
		        else
		        {
		            fy =  ( 7.787 * ky ) * 116.0 + 16.0;
		        } // else

		        for ( int x = 0 ; x < 1; x++)
		        {
		        	lImage[index] = (int)(fy - 16.0); 
		        }
			}
		}
		
		boolean[] bHairImg = new boolean[m_Width*m_Height];
		
		doHairDetection(originalimg, bHairImg);
		
		for (int j=0; j<m_Height; j++)
		{
			for (int i=0; i<m_Width; i++)
			{
				int index = i + m_Width*j;
								
				if (bHairImg[index])
				{
					// Flagged pixels turn black in the bitmap itself. In gray, values above 200
					// become 40 and the rest are divided by 5, so each flagged value ends at 40 or
					// less, below the 70 threshold in measurelength3. For example 150 becomes 30.
					mOrgbmp.setPixel(i, j, Color.BLACK);
					
					if (gray[index]>200)
					{
						gray[index] = 40;
					}
					else
					{
						gray[index] = (short) (gray[index]/5);
					}
				}				
			}
		}
	}	
	

	@Override
	public void show(Point left, Point right) 
	{
		// The background is set even when a point is null. The points are copied rather than kept,
		// and no measurement runs here, only a redraw.
		setBackgroundDrawable(new BitmapDrawable(mOrgbmp));
		
		if(left == null || right == null)
			return;
		
		mFirstTouch = new Point(left.x, left.y);
		mSecondTouch = new Point(right.x, right.y);
		
		invalidate();
	}
	
	/**
	 * Recomputes gray and L* per pixel, turns L* into a contrast map with makeHairImage, smooths
	 * it with a 3x3 median into lImage2, then flags pixels. presultImg needs width*height entries.
	 */
	private void doHairDetection(Image pcolorImg, boolean[]  presultImg)
	{
		int nWidth = pcolorImg.mWidth;
		int nHeight = pcolorImg.mHeight; 
		int index;
		
		int[] pRGB = pcolorImg.mpRGB;	
		
		int[]  lImage = new int[nWidth*nHeight];
		int[]  lImage2 = new int[nWidth*nHeight];
		int[]  gImage = new int[nWidth*nHeight];

		double rval = 0.299;
		double gval = 0.587;
		double bval = 0.114;

		double r, g, b;
		
		double ky = 0;
		double fy = 0;
		double dbY = 0;
		
		for (int j=0; j<nHeight; j++)
		{
			for (int i=0; i<nWidth; i++)
			{
				index = i + j*nWidth;

				r= (int)((pRGB[index]>>16)&0xFF);
				g= (int)((pRGB[index]>>8)&0xFF);
				b= (int)(pRGB[index]&0xFF);

				// Unsmoothed gray value, tested against 70 in the flagging loop.
				gImage[index] = (int) (rval*r + gval*g + bval*b);

				dbY = ((0.298912 * r) + (0.586611 * g) + (0.114478 * b)) / 255.0 ;

		        ky = dbY; 

		        // L* is 116*Y^(1/3) - 16 above the 0.008856 cutoff and the linear form below it.
		        // White gives Y of about 1.0, so L* is 100.
		        if ( ky > 0.008856 ) 
		        {
		            fy = Math.pow( (double)( ky ) , (double) (1.0 / 3.0 )) * 116.0;
		        } // if 
		        else
		        {
		            fy =  ( 7.787 * ky ) * 116.0 + 16.0;
		        } // else
		        
		        for ( int x = 0 ; x < 1; x++)
		        {
		            double dbL = ( fy - 16.0 );
		            lImage[index] = (int)dbL; 
		        }
			}
		}
		
		// makeHairImage overwrites lImage in place, so from here it holds contrast rather than
		// lightness.
		makeHairImage(lImage, nWidth, nHeight, m_nHairLThres);
		
		doMedianFilter(lImage, lImage2, nWidth, nHeight);
		
		// Only true values are written below, so every entry starts false.
		Arrays.fill(presultImg, false);
		
		int L, gval1;
		
		for (int j=0; j<nHeight; j++)
		{
			for (int i=0; i<nWidth; i++)
			{
				index = i + j*nWidth;
				
				L = lImage2[index];
				gval1 = gImage[index];
				
				// makeHairImage leaves 0 where L* was 70 or more and the contrast times 5, capped at
				// 255, elsewhere. So the L threshold marks the pixels whose filtered contrast
				// reaches it, and dark grey below 70 marks the rest.
				if ((L >= m_nHairLThr) || (gval1 < 70))
				{
					presultImg[index] = true;
				}				
			}
		}		
	}
	
	/**
	 * Turns a lightness image into a contrast map in place. interval is the mask radius; 30 gives
	 * a 61 by 61 mask.
	 */
	private void makeHairImage(int[] nImage, int width, int height, int interval)
	{
		int nMaskWidth = interval*2+1;
		
		boolean[] bMask = new boolean[nMaskWidth*nMaskWidth];
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];
		
		int index, nCount;
		
		// circular mask of the given radius
		for (int i=-interval; i<=interval; i++)
		{
			for (int j=-interval; j<=interval; j++)
			{
				index = (i+interval) + (j+interval)*nMaskWidth;
				
				// A point belongs to the circle when its distance from the centre is at most
				// interval. bMask2 starts all false and later marks boundary points.
				if (Math.sqrt(i*i + j*j) <= interval)
					bMask[index] = true;
				else
					bMask[index] = false;
				
				bMask2[index] = false;
			}
		}
		
		nCount = 0;
		
		// The four axis extremes go first because the boundary scan below covers only -interval+1
		// to interval-1 and would miss them.
		nMaskX[nCount] = interval;
		nMaskY[nCount++] = 0;
		nMaskX[nCount] = -interval;
		nMaskY[nCount++] = 0;
		nMaskX[nCount] = 0;
		nMaskY[nCount++] = interval;
		nMaskX[nCount] = 0;
		nMaskY[nCount++] = -interval;
		
		int index2;
		int[] dirX = new int[8];
		int[] dirY = new int[8];
		boolean bTrue;
		
		dirX[0] = -1; dirY[0] = 0;
		dirX[1] = 0; dirY[1] = -1;
		dirX[2] = 1; dirY[2] = 0;
		dirX[3] = 0; dirY[3] = 1;
		dirX[4] = 1; dirY[4] = 1;
		dirX[5] = 1; dirY[5] = -1;
		dirX[6] = -1; dirY[6] = -1;
		dirX[7] = -1; dirY[7] = 1;
		
		// collect the boundary points of the mask
		for (int i=-interval+1; i<=interval-1; i++)
		{
			for (int j=-interval+1; j<=interval-1; j++)
			{
				if (i==0 && j==0)
					continue;
				
				index = (i+interval) + (j+interval)*nMaskWidth;
				bTrue = false;
				
				if (bMask[index])
				{
					// A mask point counts as boundary if any of its 8 neighbours lies outside the
					// circle. The reduced scan range keeps every neighbour index inside the mask
					// arrays.
					for (int k=0; k<8; k++)
					{
						index2 = (i+dirX[k]+interval) + (j+dirY[k]+interval)*nMaskWidth;
						
						if (!bMask[index2])
							bTrue = true;
					}
					
					if (bTrue)
					{
						nMaskX[nCount] = i;
						nMaskY[nCount++] = j;
						bMask2[index] = true;
					}
				}
			}
		}
		
		// Walks the boundary from (interval-1, 0) through 4-connected neighbours still marked in
		// bMask2, clearing each one as it is visited and recording the order in nOrderPtX/Y. The
		// arrays hold nCount-4 entries, one per scanned boundary point. The walk ends when no
		// marked 4-neighbour remains.
		int startPointX = interval-1;
		int startPointY = 0;
		int cPointX = startPointX;
		int cPointY = startPointY;
		
		bTrue = true;
		
		bMask2[(cPointX+interval)+(cPointY+interval)*nMaskWidth] = false;
		
		int[] nOrderPtX = new int[nCount-4];
		int[] nOrderPtY = new int[nCount-4];
		
		int nCountOrder = 0;
		boolean bExist;
		nOrderPtX[nCountOrder] = cPointX;
		nOrderPtY[nCountOrder++] = cPointY;
		
		while(bTrue)
		{
			bExist = false;
			
			for (int k=0; k<4; k++)
			{
				index = (cPointX + dirX[k] + interval) + (cPointY + dirY[k] + interval)*nMaskWidth;
				
				if (bMask2[index])
				{
					cPointX += dirX[k];
					cPointY += dirY[k];
					
					bMask2[(cPointX+interval) + (cPointY+interval)*nMaskWidth] = false;
					bExist = true;
					nOrderPtX[nCountOrder] = cPointX;
					nOrderPtY[nCountOrder++] = cPointY;
					
					break;
				}
			}
			
			if (!bExist)
				bTrue = false;
		}
				
		int[] tImage = new int[width*height];
		
		// Contrast is read from this copy because nImage is overwritten pixel by pixel while
		// neighbours are still being read.
		System.arraycopy(nImage, 0, tImage, 0, nImage.length);
		
		int nPCount;
		int nSum;
		
		int g1, g2, gg, l;
		
		for (int j=0; j<height; j++)
		{
			for (int i=0; i<width; i++)
			{
				index = i + j*width;
				
				nSum = 0;
				
				nPCount = nSum;
				
				g1 = tImage[index];
				
				if (tImage[index] < 70)
				{
					// Compares a dark pixel with every other collected point of the radius-30
					// circle. It averages only the differences where the neighbour is not darker.
					// The result is scaled by 5 and capped at 255.
					for (int k=0; k<nCount; k+=2)
					{
						// Circle points that fall outside the image are skipped, so border pixels
						// average over fewer neighbours.
						if (nMaskX[k]+i >= 0 && nMaskX[k]+i < width && nMaskY[k]+j >= 0 && nMaskY[k]+j < height)
						{
							index2 = nMaskX[k]+i + (nMaskY[k]+j)*width;
							g2 = tImage[index2];
							
							gg = g2 - g1;
							if (gg >= 0)
							{
								nPCount++;
								nSum += gg;
							}
						}
					}
					
					// Integer average. For example, g1 = 20 with neighbours 50, 60 and 10 gives
					// differences 30 and 40, skipping 10. That averages to 35, and times 5 gives
					// 175.
					if (nPCount == 0)
						l = 0;
					else
						l = nSum/nPCount;
					
					if ((l*5) >255)
						nImage[index] = 255;
					else
						nImage[index] = l*5;
				}
				else
				{
					nImage[index] = 0;
				}
			}
		}
	}
	
	/**
	 * 3x3 median filter from gImage into rImage; at borders only in-image neighbours count. Values
	 * are kept in nValue in descending order by insertion: the first smaller entry is found and
	 * the entries after it shift right. The result is nValue[nCount/2], the fifth of 9 values. At
	 * a corner with 4 values, say 9, 7, 5, 3, index 2 picks 5.
	 */
	private void doMedianFilter(int[] gImage, int[] rImage, int width, int height)
	{
		int[] nValue = new int[9];
		int nCount, index;
		int kindex = 0;
		boolean isTrue;

		int k, g;
		
		for (int j=0; j<height; j++)
		{
			for (int i=0; i<width; i++)
			{
				nCount = 0;
				
				for (int m=-1; m<=1; m++)
				{
					for (int n=-1; n<=1; n++)
					{
						if ((i+m)<0 || (i+m)>=width)
							continue;
						
						if ((j+n)<0 || (j+n)>=height)
							continue;
						
						index = (i+m)+(j+n)*width;
						g = gImage[index];
						
						// Negative inputs are wrapped by 256; makeHairImage only produces 0 to
						// 255.
						if (g < 0)
							g += 256;
						
						isTrue = true;
						
						for (k=0; k<nCount && isTrue; k++)
						{
							if (g > nValue[k])
							{
								kindex = k;
								isTrue = false;
							}
						}
						
						if (!isTrue)
						{
							for (k=nCount-1; k>=kindex; k--)
							{
								nValue[k+1] = nValue[k];
							}
							nValue[kindex] = g;
							nCount++;
						}
						else
						{
							nValue[nCount++] = g;
						}
					}
				}				
				
				index = j*width + i;
				rImage[index] = nValue[nCount/2];
			}
		}
	}

	/**
	 * True once both points are set; onActionUp uses it to start a new pair.
	 */
	public boolean isFill() {
		return (mFirstTouch != null && mSecondTouch != null) ;
	}
	
	/**
	 * Also drops the traced lines, so onDraw shows nothing until the next tap.
	 */
	public void clear() 
	{
		mFirstTouch = null;
		mSecondTouch = null;
		edge1sp = null;
		edge1ep = null;
		edge2sp = null;
		edge2ep = null;
		rstsp = null;
		rstep = null;
		
		invalidate();
	}

	@Override
	public void processTouch(MotionEvent event) 
	{
		Log.v("Gesture","event : "+event);
		switch(event.getAction()) 
		{
			case MotionEvent.ACTION_UP:
				onActionUp(event);
			break;
		}		
	}
	
	/**
	 * A third tap clears the pair and becomes the new first point.
	 */
	private void onActionUp(MotionEvent event)
	{
		if(isFill())
			clear();
		
		Point temp = new Point((int)event.getX(), (int)event.getY());
		
		if(mFirstTouch == null)
		{
			mFirstTouch = temp;
			invalidate();
		}
		else if(mSecondTouch == null)
		{
			// The second tap must be more than 10 px from the first; a closer tap is ignored and
			// the first point stays.
			if(Math.sqrt(  Math.pow(Math.abs(mFirstTouch.x - temp.x), 2  ) + 
					Math.pow(Math.abs(mFirstTouch.y - temp.y), 2  ) ) > 10 )
			{
				mSecondTouch = temp;
				
				measurelength3();
				
				invalidate();
			}
		}	
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{	
		super.onDraw(canvas);
		
		if(mFirstTouch != null)
		{
			canvas.drawCircle( mFirstTouch.x, mFirstTouch.y, 3, mPaint );
		}
		
		if(mSecondTouch != null)
		{
			canvas.drawCircle( mSecondTouch.x, mSecondTouch.y, 3, mPaint );
		}
		
		Log.v("TT","edge1sp : "+edge1sp+", edge1ep : "+edge1ep);
		Log.v("TT","edge2sp : "+edge2sp+", edge2ep : "+edge2ep);
		Log.v("TT","rstsp : "+rstsp+", rstep : "+rstep);
		
		// measurelength3 creates each start and end point together, so a non-null start means the
		// end is set too.
		if(edge1sp!= null)
		{
			canvas.drawLine(edge1sp.x, edge1sp.y, edge1ep.x, edge1ep.y, linePaint2);
		}
		
		if(edge2sp!= null)
		{
			canvas.drawLine(edge2sp.x, edge2sp.y, edge2ep.x, edge2ep.y, linePaint2);
		}
		
		if(rstsp!= null)
		{
			canvas.drawLine(rstsp.x, rstsp.y, rstep.x, rstep.y, linePaint3);
		}
	}
	
	/**
	 * Measures across the dark run under the tapped segment and fills the result and edge points;
	 * on success it calls doMeasure. mFirstTouch and mSecondTouch must both be set.
	 */
	public void measurelength3()
	{
		isResult = false;
		
		if (mOrgbmp != null)
		{	
			Point	sp	= new Point(mFirstTouch.x, mFirstTouch.y);
			Point	ep	= new Point(mSecondTouch.x, mSecondTouch.y);
			
			if (sp.x == ep.x && sp.y == ep.y)
				return;
			
			// Clamps both endpoints into the bitmap so grayImage indexing stays in range.
			if (sp.x < 0 )
			sp.x = 0 ;
			if (ep.x < 0 )
			ep.x = 0 ;
			if (sp.y < 0 )
			sp.y = 0 ;
			if (ep.y < 0 )
			ep.y = 0 ;
			if (sp.x >= m_Width )
			sp.x = m_Width - 1;
			if (ep.x >= m_Width )
			ep.x = m_Width - 1;
			if (sp.y >= m_Height )
			sp.y = m_Height - 1;
			if (ep.y >= m_Height )
			ep.y = m_Height - 1 ;
			
			// From here on onDraw draws these points, and a return before the end leaves them at
			// (0,0) or partly filled.
			edge1sp = new Point(0, 0);
			edge1ep = new Point(0, 0);
			edge2sp = new Point(0, 0);
			edge2ep = new Point(0, 0);
			
			rstsp = new Point(0, 0);
			rstep = new Point(0, 0);
			
			int minx, maxx, miny, maxy;
			int x, y;
			int intensity;			
			int j;
			
			Point pt1 = new Point(sp.x, sp.y);
			Point pt2 = new Point(ep.x, ep.y);
			
			// Samples one pixel per step along the longer axis. The min and max names only order
			// the stepping axis; the other pair follows it, so its difference may be negative and
			// the slope keeps its sign. For example (10,20) to (20,25) steps x from 10 to 20, and
			// at x = 14, y = 5/10*4+20 = 22.
			if(Math.abs(pt2.x-pt1.x) > Math.abs(pt2.y-pt1.y))
			{
				if(pt1.x<pt2.x)
				{
					miny = pt1.y;
					 maxy = pt2.y;
					 minx = pt1.x;
					 maxx = pt2.x;
				}
				else
				{
					miny = pt2.y;
					 maxy = pt1.y;
					 minx = pt2.x;
					 maxx = pt1.x;
				}

				// More than 500 samples would not fit the buffers, so the measurement stops here.
				if((maxx-minx+1)>500)
					return;

				j = 0;
				for( x=minx ; x <= maxx ; x++)	
				{
					y = (int)((maxy-miny)/((double)(maxx-minx))*(x-minx)+miny);
					intensity = grayImage.mpGray[x+m_Width*y];
					arrayIntensity[j] = intensity;
					arrayX[j] = x;
					arrayY[j++] = y;
					
				}
			}
			else
			{
				if(pt1.y<pt2.y)
				{
					miny = pt1.y;
					 maxy = pt2.y;
					 minx = pt1.x;
					 maxx = pt2.x;
				}
				else
				{
					miny = pt2.y;
					 maxy = pt1.y;
					 minx = pt2.x;
					 maxx = pt1.x;
				}

				if((maxy-miny+1)>500)
					return;

				j = 0;
				for( y=miny ; y <= maxy ; y++)	
				{
					x = (int)((int)(maxx-minx)/((double)(maxy-miny))*(y-miny)+minx);
					intensity = grayImage.mpGray[x+m_Width*y];
					arrayIntensity[j] = intensity;
					arrayX[j] = x;
					arrayY[j++] = y;
				}
			}

			// index1 and index2 become the first and last samples with gray under 70. If there are
			// none they stay 0 and j-1, giving the middle of the segment. A dark run from 12 to 30
			// gives centre sample 21.
			int index1 = 0;
			int index2 = j-1;
			for( int i=0 ; i < j ; i++)	
			{
				intensity = arrayIntensity[i];
				if(intensity<70)
				{
					index1 = i;
					break;
				}
			}
			for( int i=j-1 ; i >= 0 ; i--)	
			{
				intensity = arrayIntensity[i];
				if(intensity<70)
				{
					index2 = i;
					break;
				}
			}
			int midIndex = (index1+index2)/2;
			// From here minx and miny hold the centre of the dark run, not a bounding box.
			minx = arrayX[midIndex];
			miny = arrayY[midIndex];
			int theta;
			Point ipt1 = new Point(0, 0);
			Point ipt2 = new Point(0, 0);
			boolean ch1, ch2;
			boolean isTrue = false;
			int mintheta = 0;
			double dist;
			// theta is in degrees and is scaled by DtoR before Math.tan.
			double DtoR = 0.01745328888888889;
			double minDist = 10000;
			int i;

			// For angles from -45 to 45 in steps of 5, steps x up to 30 pixels each way from the
			// centre along slope tan(theta) until a pixel brighter than 70. The shortest chord
			// with both ends found wins: its ends go to pt1 and pt2 and its angle to mintheta. A
			// walk stops at the left or right image edge, and y is clamped.
			for(theta=-45;theta<=45;theta+=5)
			{
				ipt1.x = 0;
				ipt1.y = 0;
				ipt2.x = 500;
				ipt2.y = 500;

				ch1 = false;
				ch2 = false;
				for(i=minx;i<minx+30;i++)
				{
					if(i<0 || i>=m_Width)
						break;

					y = (int)(Math.tan(theta*DtoR)*(i-minx)+miny);
					if(y<0) y=0;
					if(y>=m_Height) y=m_Height-1;
					intensity = grayImage.mpGray[i+m_Width*y];
					if(intensity>70)
					{
						ipt1.x = i;
						ipt1.y = y;
						ch1 = true;
						break;
					}
				}

				for(i=minx;i>=minx-30;i--)
				{
					if(i<0 || i>=m_Width)
						break;
					y = (int)(Math.tan(theta*DtoR)*(i-minx)+miny);
					if(y<0) y=0;
					if(y>=m_Height) y=m_Height-1;
					intensity = grayImage.mpGray[i+m_Width*y];
					if(intensity>70)
					{
						ipt2.x = i;
						ipt2.y = y;
						ch2 = true;
						break;
					}
				}
				if(ch1 && ch2)
				{
					dist = Math.sqrt((ipt1.x-ipt2.x)*(ipt1.x-ipt2.x) + (ipt1.y-ipt2.y)*(ipt1.y-ipt2.y));
					if(dist<minDist)
					{
						minDist = dist;
						pt1.x = ipt1.x;
						pt1.y = ipt1.y;
						pt2.x = ipt2.x;
						pt2.y = ipt2.y;
						mintheta = theta;
					}
					isTrue = true;
				}
			}

			for(theta=-90;theta<=90;theta+=5)
			{
				// Jumping from -45 to 50 leaves -90 to -50 and 50 to 90 for this loop, which steps
				// y and takes x from the cotangent. Together with the first loop, every 5-degree
				// direction from -90 to 90 is tried. At ±90, x stays on the centre column.
				if(theta==-45)
					theta=50;
				ipt1.x = 0;
				ipt1.y = 0;
				ipt2.x = 500;
				ipt2.y = 500;
				ch1 = false;
				ch2 = false;
				for(i=miny;i<miny+30;i++)
				{
					if(i<0 || i>=m_Height)
						break;
					if(theta==90 || theta==-90)
						x = minx;
					else
						x = (int)(1.0/Math.tan(theta*DtoR)*(i-miny)+minx);
					if(x<0) x=0;
					if(x>=m_Width) x=m_Width-1;
					intensity = grayImage.mpGray[x+m_Width*i];
					if(intensity>70)
					{
						ipt1.x = x;
						ipt1.y = i;
						ch1 = true;
						break;
					}
				}

				for(i=miny;i>=miny-30;i--)	
				{
					if(i<0 || i>=m_Height)
						break;

					if(theta==90 || theta==-90)
						x = minx;
					else
						x = (int)(1.0/Math.tan(theta*DtoR)*(i-miny)+minx);
					if(x<0) x=0;
					if(x>=m_Width) x=m_Width-1;
					intensity = grayImage.mpGray[x+m_Width*i];
					if(intensity>70)
					{
						ipt2.x = x;
						ipt2.y = i;
						ch2 = true;
						break;
					}
				}
				if(ch1 && ch2)
				{
					dist = Math.sqrt((ipt1.x-ipt2.x)*(ipt1.x-ipt2.x) + (ipt1.y-ipt2.y)*(ipt1.y-ipt2.y));
					if(dist<minDist)
					{
						minDist = dist;
						pt1.x = ipt1.x;
						pt1.y = ipt1.y;
						pt2.x = ipt2.x;
						pt2.y = ipt2.y;
						mintheta = theta;
					}
					isTrue = true;
				}
			}

			// isTrue means at least one direction reached bright pixels on both sides; otherwise
			// nothing is reported.
			if(isTrue)
			{
				rstsp.x = pt1.x;
				rstsp.y = pt1.y;
				rstep.x = pt2.x;
				rstep.y = pt2.y;
			
				distance = minDist;

				// walk perpendicular to the found direction to trace both edges
				for(j=0;j<=20;j++)
				{
					// j 0 is the centre. j 1 to 10 steps to offsets -1 to -10 for the edges' start
					// points, and 11 to 20 steps to offsets 1 to 10 for their end points. Setting
					// j to 10 or 20 and continuing ends that half.
					if(j<=10)
						i = -j;
					else
						i = j-10;
					// The perpendicular angle is folded into -90 to 90. For example mintheta 20
					// gives 110, which folds to -70 and so steps along y.
					theta = mintheta + 90;
					if(theta>90) theta = theta - 180;
					if(Math.abs(theta)<=45)
					{
						x = minx + i;
						y = (int)(Math.tan(theta*DtoR)*(x-minx)+miny);
						if(x<0 || x>=m_Width)
						{
							if(j<=10)
								j = 10;
							else
								j = 20;
							continue;
						}
						if(y<0) y=0;
						if(y>=m_Height) y=m_Height-1;
				 	}
					else
					{
						y = miny + i;	
						x = (int)(1.0/Math.tan(theta*DtoR)*(y-miny)+minx);
						if(y<0 || y>=m_Height)
						{
							if(j<=10)
								j = 10;
							else
								j = 20;
							continue;
						}
						if(x<0) x=0;
						if(x>=m_Width) x=m_Width-1;
					}
					
					intensity = grayImage.mpGray[x+m_Width*y];
					// A pixel brighter than 70 means the walk has left the dark structure, which
					// ends that half.
					if(intensity>70)
					{
						if(j<=10)
							j = 10;
						else
							j = 20;
						continue;
					}
					// Casts along mintheta up to 30 pixels each way from the offset point for the
					// first bright pixel, as in the search above. ipt1 and ipt2 are not reset, so
					// a side without a hit keeps its previous point.
					theta = mintheta;
					if(Math.abs(theta)<=45)
					{
						for(int p=x;p<x+30;p++)
						{
							int q = (int)(Math.tan(theta*DtoR)*(p-x)+y);
							if(p<0 || p>=m_Width) break;
							if(q<0) q=0;
							if(q>=m_Height) q=m_Height-1;
							intensity = grayImage.mpGray[p+m_Width*q];
							if(intensity>70)
							{
								ipt1.x = p;
								ipt1.y = q;
								break;
							}
						}
						for(int p=x;p>=x-30;p--)
						{
							int q = (int)(Math.tan(theta*DtoR)*(p-x)+y);
							if(p<0 || p>=m_Width) break;
							if(q<0) q=0;
							if(q>=m_Height) q=m_Height-1;
							intensity = grayImage.mpGray[p+m_Width*q];
							if(intensity>70)
							{
								ipt2.x = p;
								ipt2.y = q;
								break;
							}
						}
					}
					else
					{
						for(int q=y;q<y+30;q++)
						{
							int p = (int)(1/Math.tan(theta*DtoR)*(q-y)+x);
							if(theta==90 || theta==-90) p = x;
							if(q<0 || q>=m_Height) break;
							if(p<0) p=0 ;
							if(p>=m_Width) p=m_Width-1;
							intensity = grayImage.mpGray[p+m_Width*q];
							if(intensity>70)
							{
								ipt1.x = p;
								ipt1.y = q;
								break;
							}
						}
						for(int q=y;q>=y-30;q--)
						{
							int p = (int)(1/Math.tan(theta*DtoR)*(q-y)+x);
							if(theta==90 || theta==-90) p = x;
							if(q<0 || q>=m_Height) break;
							if(p<0) p=0 ;
							if(p>=m_Width) p=m_Width-1;
							intensity = grayImage.mpGray[p+m_Width*q];
							if(intensity>70)
							{
								ipt2.x = p;
								ipt2.y = q;
								break;
							}
						}                            
					}
					// The centre seeds both ends of both edges. Later samples move an end only
					// while each edge point shifts by at most 2 in Manhattan distance from the
					// last accepted one; otherwise that half stops. A move from (40,12) to (41,14)
					// is 3, which ends it.
					if(j==0) 
					{
						edge1sp.x = ipt1.x;
						edge1sp.y = ipt1.y;
						edge1ep.x = ipt1.x;
						edge1ep.y = ipt1.y;
	
						edge2sp.x = ipt2.x;
						edge2sp.y = ipt2.y;
						edge2ep.x = ipt2.x;
						edge2ep.y = ipt2.y;
					} 
					else if(j<=10) 
					{
						if((Math.abs(edge1sp.x-ipt1.x)+Math.abs(edge1sp.y-ipt1.y)>2) || (Math.abs(edge2sp.x-ipt2.x)+Math.abs(edge2sp.y-ipt2.y)>2))
						{
							j = 10;
							continue;
						}
						edge1sp.x = ipt1.x;
						edge1sp.y = ipt1.y;
	
						edge2sp.x = ipt2.x;
						edge2sp.y = ipt2.y;
					}
					else
					{
						if((Math.abs(edge1ep.x-ipt1.x)+Math.abs(edge1ep.y-ipt1.y)>2) || (Math.abs(edge2ep.x-ipt2.x)+Math.abs(edge2ep.y-ipt2.y)>2))
						{
							j = 20;
							continue;
						}
						edge1ep.x = ipt1.x;
						edge1ep.y = ipt1.y;
	
						edge2ep.x = ipt2.x;
						edge2ep.y = ipt2.y;
					}
				}
			}
			else
				return;
			
			isResult = true;
			
			doMeasure();
		}		
	}
	
	@Override
	public void doMeasure()
	{		
		mThicknessListener.onMeasurement(distance, true, mFirstTouch, mSecondTouch);
	}

	/**
	 * Latest measured chord length, or 0.0 before any successful measurement.
	 */
	public double getDistance()
	{
		return distance;
	}
}
