/*
 * Measures a thickness along a line the user marks on an image. initBitmap turns the supplied
 * bitmap into lightness values and median-filters them. It then scores each pixel with a
 * SUSAN-style neighbour comparison and paints pixels at or above a threshold black in both the
 * bitmap and a gray copy, so a gray value of 0 is treated as an edge. Taps are mapped into a fixed
 * 640 by 480 frame; two taps more than 10 units apart trigger measurelength3, which walks the line
 * between them and keeps the outermost edge pixels as endpoints rstsp and rstep. Those endpoints
 * can be dragged while an optional helper view shows a crop, and measurements, drags and clears
 * are reported through doMeasure to the listener set in initBitmap, which must run first.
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
import com.talvatia.solutionist.artistry.utils.Utils;
import com.lib.image.Image;

/**
 * The Class GestureView203.
 */
public class GestureView203 extends GestureView
{
	/** The array intensity. */
	int[] arrayIntensity =new int[500];
	
	/** The array x. */
	int[] arrayX=new int[500];
	
	/** The array y. */
	int[] arrayY=new int[500];

	/** The point edge1sp. */
	Point edge1sp = null;
	
	/** The point edge1ep. */
	Point edge1ep = null;
	
	/** The point edge2sp. */
	Point edge2sp = null;
	
	/** The point edge2ep. */
	Point edge2ep = null;
	
	/** The point rstsp. */
	Point rstsp = null;
	
	/** The point rstep. */
	Point rstep = null;
	
	/** The first touch point. */
	private Point mFirstTouch = null;

	/** The second touch point. */
	private Point mSecondTouch = null;
	
	/** The paint. */
	private Paint mPaint = null;
	
	/** The line paint2. */
	private Paint linePaint2 = null;
	
	/** The line paint3. */
	private Paint linePaint3 = null;
	
	/** The distance to measured. */
	private double distance = 0;
	
	/** The helper view. */
	private View mHelperView = null;
	
	/** The touch test. */
	private Point mTouchTest = null;
	
	/** The Constant STROKE_VIEW_HELPER_SIZE_X. */
	private static final int STROKE_VIEW_HELPER_SIZE_X = 180;
	
	/** The Constant STROKE_VIEW_HELPER_SIZE_Y. */
	private static final int STROKE_VIEW_HELPER_SIZE_Y = 120;
	
	/** The Constant TOUCH_RECT_GAB. */
	private static final int TOUCH_RECT_GAB = 20;
	
	/** The touch down point. */
	private Point mTouchDownPoint = null;
	
	/** The touch down measure point. */
	private Point mTouchDownMeasurePoint = null;

	/** The m bmp. */
	public Bitmap mOrgbmp = null;
	
	/** The original image. */
	Image originalimg = null;
	
	/** The gray image. */
	private Image grayImage = null;

	/** The m Width. */
	private int m_Width = 0;
	
	/** The m Height. */
	private int m_Height = 0;
	
	/** The isResult. */
	boolean isResult = false;


	/** The thickness listener. */
	private ThicknessBundle.ThicknessListener mThicknessListener = null;


	public GestureView203(Context context)
	{
		// Each constructor calls init after super, so the paints exist before anything is drawn.
		super(context);

		init();
	}
	
	/**
	 * Instantiates a new gesture view.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */

	public GestureView203(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	/**
	 * Instantiates a new gesture view.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */

	public GestureView203(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inits the.
	 */
	private void init()
	{
		// Red fill for tap markers and result dots, a 2-pixel red stroke for the dots and a
		// 1-pixel green stroke for the line between result endpoints.
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		linePaint2 = new Paint();
		linePaint2.setColor(Color.RED);
		linePaint2.setStrokeWidth(2);
		linePaint3 = new Paint();
		linePaint3.setColor(Color.GREEN);
		linePaint3.setStrokeWidth(1);
	}


	// 받아온 비트맵 파일을 처리함
	@Override
	public void initBitmap ( Bitmap bitmap, ThicknessBundle.ThicknessListener thicknessListener) {
		// The bitmap is kept and later changed in place by setPixel, which needs a mutable bitmap;
		// show uses it as the background, so the black edge marks become visible.
		mOrgbmp = bitmap;
		mThicknessListener = thicknessListener;

		m_Width = mOrgbmp.getWidth();
		m_Height = mOrgbmp.getHeight();

		// A local Image receives the ARGB pixels row by row with a stride equal to the width, so
		// pixel (i, j) sits at i + width * j.
		Image originalimg = new Image(m_Width, m_Height, false);
		mOrgbmp.getPixels(originalimg.mpRGB, 0, originalimg.mWidth,
				0, 0, originalimg.mWidth, originalimg.mHeight);

		grayImage = new Image(m_Width, m_Height, true);
		short[] gray = grayImage.mpGray;
		int[] lImage = new int[m_Width * m_Height];
		int[] lImage2 = new int[m_Width * m_Height];

		for (int j = 0; j < m_Height; j++) {
			for (int i = 0; i < m_Width; i++) {
				int index = i + m_Width * j;
				int red = (originalimg.mpRGB[index] >> 16) & 0xFF;
				int green = (originalimg.mpRGB[index] >> 8) & 0xFF;
				int blue = (originalimg.mpRGB[index]) & 0xFF;
				// Gray uses the common 0.299/0.587/0.114 weights and is kept only so
				// measurelength3 can look for zeros along the tapped line.
				gray[index] = (short) (0.299 * red + 0.587 * green + 0.114 * blue);
				double dbY;
				double fy;
				// Lightness follows the CIE L* form: cube root above 0.008856, linear below, times
				// 116, minus 16, giving about 0 to 100. White gives dbY near 1, fy near 116, value
				// 100; black takes the linear branch, fy = 16, value 0.
				dbY = 0.298912 * red + 0.586611 * green + 0.114478 * blue;

				dbY = dbY / 255;
				if (dbY > 0.008856)
					fy = Math.pow(dbY, (double) 1 / 3) * 116;
				else
					fy = 7.787 * dbY * 116 + 16;

				lImage[index] = (int) (fy - 16);
			}
		}

		// Median Filter
		doMedianFilter(lImage, lImage2, m_Width, m_Height);
		// Graident ( Susan Edge )
		doSusanEdge(lImage2, m_Width, m_Height, m_nHairSThres, m_nHairSMaxNo * 10 );

		// 경계 값이 임계값 이상인 픽셀을 검은색으로 처리해줌.
		for (int j = 0; j < m_Height; j++) {
			// Order matters: the median filter wrote lImage2 from lImage, then doSusanEdge
			// overwrote lImage2 in place with edge strength scaled to 0..255 and a zero border,
			// which this loop compares with m_nHairLThres (30).
			for (int i = 0; i < m_Width; i++) {
				int index = i + m_Width * j;
				if (lImage2[index] >=  m_nHairLThres) {
					// Blackening marks the edge on screen and in gray, where measurelength3 reads
					// 0 as an edge; a pixel that was already black also reads 0.
					mOrgbmp.setPixel( i ,j, Color.BLACK);
					gray[index] = 0;
				}
			}
		}

	}
	// 비트맵 출력해줌(기본코드)
	@Override
	public void show(Point first, Point second) {
		// The background is set even without points, so show(null, null) just displays the marked
		// bitmap.
		setBackgroundDrawable(new BitmapDrawable(mOrgbmp));
		if (first == null || second == null)
			return;

		this.mFirstTouch = first;
		this.mSecondTouch = second;

		// This straight tap-to-tap distance is replaced inside measurelength3, which reports its
		// result; doMeasure then reports the same values again.
		distance = Math.sqrt((mFirstTouch.x-mSecondTouch.x)*(mFirstTouch.x-mSecondTouch.x) +
					(mFirstTouch.y-mSecondTouch.y)*(mFirstTouch.y-mSecondTouch.y) );

		measurelength3();
		doMeasure();
		invalidate();
	}

	private int m_nHairLThr = 40;
	/**
	 * Brightness-difference scale for the SUSAN lookup: a neighbour 2 darker than the centre keeps
	 * 91 of 100, 3 darker keeps 36, 4 or more darker keeps 0.
	 */
	private int m_nHairSThres = 3;
	/**
	 * Multiplied by 10 before use, giving 950, above the 900 a pixel can score, so every interior
	 * pixel gets a response.
	 */
	private int m_nHairSMaxNo = 95;
	/**
	 * Cut-off on the 0..255 scaled response; pixels at or above it become black edges.
	 */
	private int m_nHairLThres = 30;

	// 엣지 히스토그램 적용
	private void doSusanEdge(int[] gImage, int width, int height, int thres, int maxNo) {
		// bp maps a difference k in -255..255, stored at k + 255, to a similarity of 0..100: 100 *
		// exp(-(k/thres)^6) for k >= 0 and a fixed 100 when k is negative, so only neighbours
		// darker than the centre lower the count.
		int bp[] = new int[511];
		double temp;
		int lImage2[] = new int[(width) * (height)];

		for (int i = -255; i < 256; i++) {
			temp = ((double) (i) / thres);
			temp = temp * temp;
			temp = temp * temp * temp;
			temp = (100 * Math.exp(-temp));
			bp[i + 255] = (int) temp;
			if (i < 0)
				bp[i + 255] = 100;
		}

		int max_r = -10000;
		int min_r = 10000;
		for (int j = 1; j < height - 1; j++) {
			for (int i = 1; i < width - 1; i++) {
				// n starts at 100 for the centre and adds up to 100 per neighbour, so it ranges
				// from 100 to 900. With maxNo 950, a flat area gives a response of 50 and a pixel
				// above eight much darker neighbours gives 850.
				int n = 100;
				int index = i + j * width;
				for (int p = -1; p <= 1; p++) {
					for (int q = -1; q <= 1; q++) {
						if (p == 0 && q == 0)
							continue;

						// With the 0..100 lightness input used here, k stays well inside the
						// table.
						int k = gImage[index] - gImage[i + p + (j + q) * width];
						n += bp[k + 255];
					}
				}
				if (n <= maxNo)
					lImage2[index] = maxNo - n;
				// Min and max cover interior pixels only; border entries stay 0 and are zeroed
				// again below.
				if (max_r < lImage2[index])
					max_r = lImage2[index];
				if (min_r > lImage2[index])
					min_r = lImage2[index];

			}
		}
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int index = i + j * width;
				// Values are shifted by min_r and divided by max_r: with min 50 and max 850, a
				// response of 850 becomes 800 * 255 / 850 = 240. Border zeros go negative here and
				// are clamped to 0.
				gImage[index] = (lImage2[index] - min_r) * 255 / max_r;
				if (gImage[index] < 0)
					gImage[index] = 0;
			}
		}
		// Outer rows and columns are zeroed because the 3x3 comparison never visited them.
		for (int i = 0; i < width; i++) {
			gImage[width * 0 + i] = 0;
			gImage[width * (height - 1) + i] = 0;
		}
		for (int j = 0; j < height; j++) {
			gImage[j * width + 0] = 0;
			gImage[width - 1 + j * width] = 0;
		}
	}

	// 중간값 필터로 잡음을 제거해줌.
	private void doMedianFilter(int[] gImage, int[] rImage, int width,
			int height) {
		// For each pixel the in-bounds 3x3 neighbours (4 at corners, 6 on sides, 9 inside) are
		// insertion-sorted into nValue in descending order and the middle entry goes to rImage;
		// gImage is only read.
		int kindex = 0, intensity;
		int[] nValue = new int[9];
		int idx = 0;
		boolean isTrue;

		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				// --- 3 x 3 사이즈
				int count = 0;
				for (int m = -1; m <= 1; m++) {
					for (int n = -1; n <= 1; n++) {
						if (i + m < 0 || i + m >= width || j + n < 0
								|| j + n >= height)
							continue;
						intensity = gImage[i + m + (j + n) * width];
						if (intensity < 0)
							intensity += 256;

						isTrue = true;
						// Finds the first slot holding a smaller value; if there is none, the new
						// value is appended at the end.
						for (idx = 0; idx < count && isTrue; idx++) {
							if (intensity > nValue[idx]) {
								isTrue = false;
								kindex = idx;
							}
						}
						if (!isTrue) {
							for (idx = count - 1; idx >= kindex; idx--)
								nValue[idx + 1] = nValue[idx];
							nValue[kindex] = intensity;
							count++;
						} else {
							nValue[count++] = intensity;
						}
					}
				}

				// count / 2 picks index 4 of 9 inside the image; at a corner, descending [9, 7, 5,
				// 3] gives index 2, value 5.
				rImage[j * width + i] = nValue[count / 2];
			}
		}

	}

	/**
	 * Checks if is fill.
	 *
	 * @return true, if is fill
	 */
	public boolean isFill()
	{
		// True only when both taps are set; onDraw uses it to hide tap markers and onActionUp to
		// start a new measurement.
		if (mFirstTouch == null || mSecondTouch == null)
			return false;
		return true;
	}

	/**
	 * Clear.
	 */
	public void clear()
	{
		// Resets all points and the distance, then reports distance 0 with null endpoints, so the
		// listener from initBitmap must already be set.
		mFirstTouch = null;
		mSecondTouch = null;

		edge1sp = null;
		edge1ep = null;
		edge2sp = null;
		edge2ep = null;
		rstsp = null;
		rstep = null;
		distance = 0;

		doMeasure();
		invalidate();
	}

	@Override
	public void setVisibility(int visibility)
	{
		// The helper view follows this view's visibility.
		super.setVisibility(visibility);

		if( mHelperView != null)
		{
			mHelperView.setVisibility(visibility);
		}
	}

	/* (non-Javadoc)
	 * @see com.talvatia.solutionist.artistry.widget.GestureView#setHelperView(android.view.View)
	 */
	@Override
	public void setHelperView(View iv)
	{
		mHelperView = iv;
	}

	/* (non-Javadoc)
	 * @see com.talvatia.solutionist.artistry.widget.GestureView#processTouch(android.view.MotionEvent)
	 */
	@Override
	public void processTouch(MotionEvent event)
	{
		Log.v("Gesture", "event : " + event);
		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				onActionDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onActionMove(event);
				break;
			case MotionEvent.ACTION_UP:
				// On lift the helper's crop is dropped before onActionUp hides it; actions other
				// than down, move and up are ignored.
				if( mHelperView != null)
				{
					mHelperView.setBackgroundDrawable( null);
				}
				onActionUp(event);
				break;
		}
	}

	/**
	 * On action down.
	 *
	 * @param event the event
	 */
	private void onActionDown(MotionEvent event)
	{
		Rect rect = new Rect();
		getGlobalVisibleRect(rect);

		float realX = rect.width();
		float realY = rect.height();
		// Touches are converted to the 640 by 480 frame the points are stored in: on a view 1280
		// pixels wide, a touch at x = 320 maps to 160.
		int xx = (int) ( event.getX() * (640f / realX) );
		int yy = (int) ( event.getY() * (480f / realY) );

		mTouchTest = new Point((int) event.getX(),(int) event.getY());

		// Dragging is possible only once measurelength3 has produced result endpoints.
		if( rstsp != null && rstep != null)
		{
			int rectsX = xx - TOUCH_RECT_GAB;
			int rectsY = yy - TOUCH_RECT_GAB;
			int recteX = xx + TOUCH_RECT_GAB;
			int recteY = yy + TOUCH_RECT_GAB;

			// A 40 by 40 box in frame units around the touch; the start point wins if both
			// endpoints lie inside.
			rect = new Rect(rectsX,rectsY,recteX,recteY);

			if( rect.contains(rstsp.x,rstsp.y))
			{
				mTouchDownPoint = new Point(xx,yy);
				// mTouchDownMeasurePoint is the same Point object as rstsp or rstep, so
				// onActionMove moves the drawn endpoint by writing into it.
				mTouchDownMeasurePoint = rstsp;
			}
			else if( rect.contains(rstep.x,rstep.y))
			{
				mTouchDownPoint = new Point(xx,yy);
				mTouchDownMeasurePoint = rstep;
			}
			else
			{
				mTouchDownPoint = null;
				mTouchDownMeasurePoint = null;
			}

			if( mTouchDownPoint != null && mHelperView != null)
			{
				//---------------------------------------------------------
				//------------ Capture UI image
				mHelperView.setVisibility(View.VISIBLE);
				// The drawing cache gives a snapshot of this view to crop for the helper.
				setDrawingCacheEnabled( true );
				Bitmap bm = getDrawingCache();

				if ( bm != null ) {
					// The 180 by 120 crop is centred on the touch in view pixels and pushed back
					// inside the view: on a 1080-wide view a touch at 1050 gives x = 960, and
					// since only 120 pixels remain, x becomes 900.
					int x = Math.max( (int)event.getX() - STROKE_VIEW_HELPER_SIZE_X/2, 0 );
					int y = Math.max( (int)event.getY() - STROKE_VIEW_HELPER_SIZE_Y/2, 0 );

					if( getWidth() - x < STROKE_VIEW_HELPER_SIZE_X)
						x = getWidth() - STROKE_VIEW_HELPER_SIZE_X;
					if( getHeight() - y < STROKE_VIEW_HELPER_SIZE_Y)
						y = getHeight()- STROKE_VIEW_HELPER_SIZE_Y;

					Bitmap crop = Bitmap.createBitmap( bm, x, y, STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);
					mHelperView.setBackgroundDrawable( new BitmapDrawable( crop ));
				}
				setDrawingCacheEnabled( false );
			}
		}

		invalidate();
	}


	/**
	 * On action move.
	 *
	 * @param event the event
	 */
	private void onActionMove(MotionEvent event)
	{
		// Acts only during an endpoint drag started in onActionDown.
		if( mTouchDownPoint != null)
		{
			if( mHelperView != null)
			{
				//---------------------------------------------------------
				//------------ Capture UI image
				mHelperView.setVisibility(View.VISIBLE);
				setDrawingCacheEnabled( true );
				Bitmap bm = getDrawingCache();

				if ( bm != null ) {
					int x = Math.max( (int)event.getX() - STROKE_VIEW_HELPER_SIZE_X/2, 0 );
					int y = Math.max( (int)event.getY() - STROKE_VIEW_HELPER_SIZE_Y/2, 0 );

					if( getWidth() - x < STROKE_VIEW_HELPER_SIZE_X)
						x = getWidth() - STROKE_VIEW_HELPER_SIZE_X;
					if( getHeight() - y < STROKE_VIEW_HELPER_SIZE_Y)
						y = getHeight()- STROKE_VIEW_HELPER_SIZE_Y;

					Bitmap crop = Bitmap.createBitmap( bm, x, y, STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);
					mHelperView.setBackgroundDrawable( new BitmapDrawable( crop ));
				}
				setDrawingCacheEnabled( false );
			}

			Rect rect = new Rect();
			getGlobalVisibleRect(rect);
			float realX = rect.width();
			float realY = rect.height();
			int gabX = (int)event.getX();
			int gabY = (int)event.getY();

			// The new position is not clamped to the bitmap or snapped to an edge; it is written
			// straight into the shared endpoint.
			int x = (int) ( gabX * (640f / realX) );
			int y = (int) ( gabY * (480f / realY) );

			mTouchDownMeasurePoint.x = x;
			mTouchDownMeasurePoint.y = y;

			// 측정 값 다시 계산
			this.distance = Math.sqrt((rstep.x-rstsp.x)*(rstep.x-rstsp.x) +
					(rstep.y-rstsp.y)*(rstep.y-rstsp.y) );
			// The distance now comes from the dragged endpoints and is reported on every move.
			doMeasure();
		}
		invalidate();

	}

	/**
	 * On action up.
	 *
	 * @param event the event
	 */
	private void onActionUp(MotionEvent event)
	{
		if( mHelperView != null)
		{
			mHelperView.setVisibility(View.GONE);
		}

		// A lift after a drag only ends the drag; otherwise the lift counts as a tap.
		if( mTouchDownPoint != null )
		{
			mTouchDownPoint = null;
			mTouchDownMeasurePoint = null;
		}
		else
		{
			// A tap after a finished measurement clears it, which reports the clear to the
			// listener, and becomes the new first point.
			if( isFill())
				clear();

			int x = (int) event.getX();
			int y = (int) event.getY();

			Rect rect = new Rect();
			getGlobalVisibleRect(rect);
			float realX = rect.width();
			float realY = rect.height();

			Log.v("GLO", "x : " + x + ", y : " + y + ", realX : " + realX + ", realy : " +
					realY + ", calc x : " + (x * (640f / realX)) + ", calc y : " + (y * (480f / realY)));

			x = (int) ( x * (640f / realX) );
			y = (int) ( y * (480f / realY) );

			Point temp = new Point(x,y);
			if( mFirstTouch == null )
			{
				mFirstTouch = temp;
				invalidate();
			}
			else
			{
				if( mSecondTouch == null )
				{
					// A tap that is too close is dropped without feedback, and the first point
					// stays set.
					double dblDistance = Math.sqrt(Math.pow(Math.abs( mFirstTouch.x - temp.x),2) +
										Math.pow(Math.abs( mFirstTouch.y - temp.y),2));
					// 첫 포인터를 선택하고 10 pixel 이상 일경우에만 넣음. / first point 와의 거리가 10px 이상 생기도록 처리한다.

					if( dblDistance > 10.0d)
					{
						mSecondTouch = temp;
						// measurelength3 also reports its result through doMeasure.
						measurelength3();
						invalidate();
					}
				}
			}
		}
	}

	/**
	 * Gets the global position.
	 *
	 * @param original the original
	 * @param gab the gab
	 * @param xx the xx
	 * @return the global position
	 */
	private int getGlobalPosition(int original, int gab, int xx)
	{
		// Inverse of the touch mapping, original * gab / xx: frame x = 160 on a 1280-wide view
		// draws at 320.
		return (int)( original * ( (float) gab / xx));
	}


	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Rect rect = new Rect();
		getGlobalVisibleRect(rect);
		int realX = rect.width();
		int realY = rect.height();

		// Tap markers show only while the second tap is pending; after that the result line takes
		// their place.
		if( !isFill())
		{
			// Draw a circle
			if( mFirstTouch != null)
			{
				canvas.drawCircle(
						getGlobalPosition(realX,mFirstTouch.x,640),
						getGlobalPosition(realY,mFirstTouch.y,480), 5,
						mPaint);
			}

			if( mSecondTouch != null)
			{
				canvas.drawCircle(
						getGlobalPosition(realX,mSecondTouch.x,640),
						getGlobalPosition(realY,mSecondTouch.y,480), 5,
						mPaint);
			}
		}

		Log.v("TT","edge1sp : " + edge1sp + ", edge1ep : " + edge1ep);
		Log.v("TT","edge2sp : " + edge2sp + ", edge2ep : " + edge2ep);
		Log.v("TT","rstsp : " + rstsp + ", rstep : " + rstep);

		//---------------------------------------------------------------------
		// 경계 부분이 화면에 보이도록 처리한다.
		//----------------------------------------------------------------------
		if( rstsp != null )
		{
			// rstep is non-null whenever rstsp is, because measurelength3 creates both and clear
			// nulls both.
			canvas.drawCircle(
					getGlobalPosition(realX,rstsp.x,640),
					getGlobalPosition(realY,rstsp.y,480),
					Utils.getPxFromDip(getContext(),2f), linePaint2 );

			canvas.drawCircle(
					getGlobalPosition(realX,rstep.x,640),
					getGlobalPosition(realY,rstep.y,480),
					Utils.getPxFromDip(getContext(),2f), linePaint2 );


			canvas.drawLine(	getGlobalPosition(realX,rstsp.x,640),
								getGlobalPosition(realY,rstsp.y,480),
								getGlobalPosition(realX,rstep.x,640),
								getGlobalPosition(realY,rstep.y,480),
								linePaint3);
		}

	}

	// 여기서 정확하게 라인을 측정
	public void measurelength3() {

		// isResult stays false until the endpoints are filled in below.
		isResult = false;
		int miny, maxy, minx, maxx, x, y, intensity;
		if (mOrgbmp == null)
			return;

		// Both taps must be non-null and grayImage must be built by initBitmap; only the bitmap is
		// checked.
		Point sp = new Point(mFirstTouch.x, mFirstTouch.y);
		Point ep = new Point(mSecondTouch.x, mSecondTouch.y);

		// Equal taps would leave no direction to walk, so the method returns with no result and no
		// report.
		if (sp.x == ep.x && sp.y == ep.y)
			return;

		// Clamping both ends keeps every interpolated pixel between them inside the bitmap.
		if (sp.x < 0)
			sp.x = 0;
		if (ep.x < 0)
			ep.x = 0;
		if (sp.y < 0)
			sp.y = 0;
		if (ep.y < 0)
			ep.y = 0;
		if (sp.x >= m_Width)
			sp.x = m_Width - 1;
		if (ep.x >= m_Width)
			ep.x = m_Width - 1;
		if (sp.y >= m_Height)
			sp.y = m_Height - 1;
		if (ep.y >= m_Height)
			ep.y = m_Height - 1;

		Point pt1 = new Point(sp.x, sp.y);
		Point pt2 = new Point(ep.x, ep.y);
		Point npt1 = new Point(sp.x, sp.y);
		Point npt2 = new Point(ep.x, ep.y);

		// New Points are created, so a Point held by an earlier drag no longer changes the result.
		rstsp = new Point(0, 0);
		rstep = new Point(0, 0);

		// Walking the longer axis visits one pixel per step without gaps: sp = (100, 50) and ep =
		// (200, 70) walk x from 100 to 200, and at x = 150, y = 20 / 100 * 50 + 50 = 60.
		if (Math.abs(pt2.x - pt1.x) > Math.abs(pt2.y - pt1.y)) {


			if (pt1.x < pt2.x) {
				// miny and maxy hold the y of the lower-x and higher-x end, not necessarily the
				// smaller and larger y.
				miny = pt1.y;
				maxy = pt2.y;
				minx = pt1.x;
				maxx = pt2.x;
			} else {
				miny = pt2.y;
				maxy = pt1.y;
				minx = pt2.x;
				maxx = pt1.x;
			}

			// Each zero gray pixel overwrites npt1, so after this upward pass npt1 is the edge
			// pixel nearest the higher-x end.
			for (x = minx; x <= maxx; x++) {
				y = (int) ((double) (maxy - miny) / (maxx - minx) * (x - minx) + miny);
				intensity = grayImage.mpGray[m_Width * y + x];

				if (intensity == 0) {
					npt1.x = x;
					npt1.y = y;
				}
			}

			// The downward pass leaves npt2 at the edge pixel nearest the lower-x end; if no edge
			// pixel is found, both keep the clamped tap points.
			for (x = maxx; x >= minx; x--) {

				y = (int) ((double) (maxy - miny) / (maxx - minx) * (x - minx) + miny);
				intensity = grayImage.mpGray[m_Width * y + x];

				if (intensity == 0) {
					npt2.x = x;
					npt2.y = y;
				}
			}
		}

		// Y 축 방향으로 경계를 찾을 때를 처리.
		else {


			if (pt1.y < pt2.y) {
				miny = pt1.y;
				maxy = pt2.y;
				minx = pt1.x;
				maxx = pt2.x;
			} else {
				miny = pt2.y;
				maxy = pt1.y;
				minx = pt2.x;
				maxx = pt1.x;
			}

			 // The same two passes run along y, with minx and maxx holding the x of the lower-y
			 // and higher-y end.
			 for (y = miny; y <= maxy; y++) {
				x = (int) ((double) (maxx - minx) / (maxy - miny) * (y - miny) + minx);
				intensity = grayImage.mpGray[m_Width * y + x];

				if (intensity == 0) {
					npt1.x = x;
					npt1.y = y;
				}
			}

			for (y = maxy; y >= miny; y--) {

				x = (int) ((double) (maxx - minx) / (maxy - miny) * (y - miny) + minx);
				intensity = grayImage.mpGray[m_Width * y + x];

				if (intensity == 0) {
					npt2.x = x;
					npt2.y = y;
				}
			}
		}

		// Distance in bitmap pixels between the outermost edge pixels found on the line.
		distance = Math.sqrt((npt1.x-npt2.x)*(npt1.x-npt2.x) + (npt1.y-npt2.y)*(npt1.y-npt2.y) );

		rstsp.x = npt1.x;
		rstsp.y = npt1.y;
		rstep.x = npt2.x;
		rstep.y = npt2.y;

		isResult = true;

		doMeasure();

	}

	// 측정 결과를 리스너에 전달
	@Override
	public void doMeasure() {

		// Reports the distance, a fixed true flag and the current endpoints, which are null after
		// clear; the listener must have been set by initBitmap.
		mThicknessListener.onMeasurement(distance, true, rstsp, rstep);

	}

	public double getDistance ( )
	{
		// Latest value from a measurement, a drag or a clear.
		return distance;
	}

}
