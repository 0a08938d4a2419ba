/*
 * Shows a hair image loaded from a file path, marks dark or edge pixels as hair, and measures hair
 * width along a line the user drags. LoadImage decodes the file into a mutable bitmap, copies its
 * pixels into an Image, fills a shared grayscale buffer and paints detected pixels black, choosing
 * one of four pipelines from m_bApm and m_bPl. A drag stores start and end points. On release they
 * are mapped to bitmap pixels and measurelength2 finds the shortest chord across dark pixels near
 * the line, traces both hair edges, stores the result in fields and sends a broadcast whose action
 * is m_sBroadcaseID. onDraw maps those bitmap points back onto the view, and callers read the
 * width with getDistance; measuring needs a successful load first, since it reads grayImage.
 */
package com.lib.image;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * An ImageView whose fields carry state between loading, touch handling, measuring and drawing.
 * Points in edge*, rst* and, once a finger is lifted, sp/ep are bitmap pixel coordinates, not view
 * coordinates.
 */
public class HairwidthView extends ImageView{
	/**
	 * Drag start point. It holds view coordinates while the finger is down, is replaced by bitmap
	 * coordinates on ACTION_UP, and is then clamped into the image by the measure methods.
	 */
	Point sp = new Point(0,0);
	Point ep = new Point(0,0);

	/**
	 * Hair width in bitmap pixels from the last measurement that got past its early returns.
	 */
	double distance;
	/**
	 * Ends of the two traced hair edge segments. Each starts as a single point at the center chord
	 * and grows during the edge walk in measurelength and measurelength2.
	 */
	Point edge1sp = new Point(0,0);
	Point edge1ep = new Point(0,0);
	Point edge2sp = new Point(0,0);
	Point edge2ep = new Point(0,0);
	
	/**
	 * Ends of the chord drawn in green as the measured width.
	 */
	Point rstsp = new Point(0,0);
	Point rstep = new Point(0,0);
	
	/**
	 * Bitmap size from the last successful load. It bounds all clamping and row-major indexing,
	 * where index = x + y*m_Width.
	 */
	int m_Width;
	int m_Height;
	
	/**
	 * These two flags select one of four pipelines in LoadImage. With the defaults (false, true),
	 * LoadImage darkens every pixel whose gray value is at most 70.
	 */
	boolean m_bApm=false;
	boolean m_bPl=true;
	
	/**
	 * Set only after a measurement completes; it makes onDraw draw the edge and result lines.
	 */
	boolean isResult = false;
	
	/**
	 * Samples along the dragged line. The measure methods refuse lines longer than 500 samples, so
	 * only the first 500 slots are filled.
	 */
	int arrayIntensity[] = new int[1000];
	int arrayX[] = new int[1000];
	int arrayY[] = new int[1000];
	
	//--------------
	int wx;
	/**
	 * wx/wy are view extents used by view2imagexy and image2viewxy for proportional scaling. They
	 * are set on ACTION_DOWN and in InitbyFilePath.
	 */
	int wy;
	//--------------
	
	//---BITMAP-----------------------------
	public Bitmap mOrgbmp = null;				// 원본 이미지
	/**
	 * ARGB pixels of the loaded bitmap before any marking; input to every color-to-gray
	 * conversion.
	 */
	Image originalimg = null;
	/**
	 * Gray buffer written by LoadImage and read by the measure methods. Detected pixels are forced
	 * low here, so the < 70 and > 70 tests used in measuring see them as hair.
	 */
	Image grayImage = null;
	
	public String m_sDiagnosisImage;
	
	/**
	 * Used as the Intent action broadcast after each finished measurement.
	 */
	public String m_sBroadcaseID;
	
	/**
	 * Threshold on median-filtered ring contrast in doHairDetection. LoadImage resets it to 40
	 * before each detection.
	 */
	private int m_nHairLThr = 40;
	/**
	 * SUSAN spread t passed to doSusanEdge. A neighbour darker by t scores 36 of 100, and one
	 * darker by 2t scores 0.
	 */
	private int m_nHairSThres = 3;
	/**
	 * Multiplied by 10, this gives doSusanEdge a maxNo of 950, above the 900 that n can reach.
	 * Every interior pixel therefore gets a response of at least 50.
	 */
	private int m_nHairSMaxNo = 95;
	/**
	 * Minimum normalized SUSAN response (0..255) for a pixel to be painted black and zeroed in the
	 * gray buffer.
	 */
	private int m_nHairLThres = 30;
	
	//-----------------------------////<!--touchview-----		
	public boolean mtouchline = false;
	
	//---------------
	
	private Context ctxt = null;
	
	/**
	 * Keeps the context in ctxt, which destroyDrawingCache clears.
	 */
	public HairwidthView(Context context) {
		super(context);
		ctxt = context;
	
	}

	//---------------
	public void onDraw(Canvas canvas) 
	{
		// The drawable is drawn first so the overlay lines appear on top. The live drag line uses
		// sp/ep directly, because they are still view coordinates while mtouchline is true.
		super.onDraw(canvas);
		
		Paint mPaint = new Paint();
		mPaint.setColor( 0xFF00FFFF );
		mPaint.setStrokeWidth(5);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		
		if( mtouchline == true )
		{
			canvas.drawLine(sp.x, sp.y, ep.x, ep.y, mPaint);
		}
		
		
		Paint mPaint2 = new Paint();
		
		mPaint2.setColor( 0xFFFF0000 );
		mPaint2.setStrokeWidth(2);
		
		
		Paint mPaint3 = new Paint();
		
		mPaint3.setColor( 0xFF00FF00 );
		mPaint3.setStrokeWidth(1);
		
		// Result points are bitmap pixels, so they go through the same matrix that places the
		// drawable. Without it the lines would drift whenever the image is scaled or padded.
		if(isResult == true)
		{
			float[] pts = { edge1sp.x, edge1sp.y, edge1ep.x, edge1ep.y,
					edge2sp.x, edge2sp.y, edge2ep.x, edge2ep.y, rstsp.x, rstsp.y, rstep.x, rstep.y };
			imageToViewMatrix().mapPoints(pts);
			// The two red lines are the traced hair edges; the green one is the measured chord.
			canvas.drawLine(pts[0], pts[1], pts[2], pts[3], mPaint2);
			canvas.drawLine(pts[4], pts[5], pts[6], pts[7], mPaint2);
			canvas.drawLine(pts[8], pts[9], pts[10], pts[11], mPaint3);
		}
	}//end of onDraw

	// Maps bitmap pixels to view coordinates, as the drawable is drawn.
	private Matrix imageToViewMatrix()
	{
		Matrix m = new Matrix(getImageMatrix());
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		return m;
	}

	//-----------------------------////<!--touchview-----		          
     
	public boolean onTouchEvent(MotionEvent mv)
	{
	     // Returns true for down, move and up, so the view keeps receiving the gesture. Every
	     // other action returns false.
	     boolean mbRtn = true;	      
	     int VCount;
	     VCount = mv.getAction();
	     
	     switch (VCount) 
	     {
	     case MotionEvent.ACTION_DOWN:
	    	 
	    	 // Records the view's right and bottom extents for the proportional view/image
	    	 // converters.
	    	 wx = getRight()-getRightPaddingOffset();
	    	 wy = getBottom()-getBottomPaddingOffset();
	    	 
	    	 // A fresh press starts a zero-length line at the touch point.
	    	 sp.x = ep.x = (int)mv.getX();
	    	 sp.y = ep.y = (int)mv.getY();
	    	 	    	 
	    	 mtouchline = true;  
			 invalidate();  
	    	 break;
	    	 
	     case MotionEvent.ACTION_MOVE:
	    	 ep.x = (int)mv.getX();
	    	 ep.y = (int)mv.getY();
	    	 
	    	 mtouchline = true;  
			 invalidate();     	
	    	 break;
	    	 
	     // Releasing ends the drag-line preview and measures along sp-ep. Touch coordinates are
	     // mapped to bitmap pixels first; measurelength2 clamps them to the image size.
	     case MotionEvent.ACTION_UP:
	    	 ep.x = (int)mv.getX();
	    	 ep.y = (int)mv.getY();
	    	 // If the matrix cannot be inverted, invert leaves inv as the identity and the points
	    	 // stay in view coordinates.
	    	 Matrix inv = new Matrix();
	    	 imageToViewMatrix().invert(inv);
	    	 float[] tpts = { sp.x, sp.y, ep.x, ep.y };
	    	 // For example, with the image drawn at 2x and no padding, a touch at (100, 40) maps
	    	 // to bitmap pixel (50, 20).
	    	 inv.mapPoints(tpts);
	    	 sp.x = (int)tpts[0];
	    	 sp.y = (int)tpts[1];
	    	 ep.x = (int)tpts[2];
	    	 ep.y = (int)tpts[3];
	    	 
	    	 // Cleared before measuring so that onDraw stops drawing sp/ep, which now hold bitmap
	    	 // coordinates.
	    	 mtouchline = false;  
			 
	    	 measurelength2();
	    	 invalidate();
	    	 break;
	    	 
	     default:
	    	 mbRtn = false;
	    	 break;
	     }//end of switch
	     
	    return mbRtn;
	}
	
	//-----------------------------------------------
	public void LoadImage(boolean bApm)
	{
		// Sets the pipeline flag read by the no-argument LoadImage, then loads.
		m_bApm = bApm;
		LoadImage();
	}
	
	/**
	 * If decoding fails, this only prints the stack trace and leaves mOrgbmp null. The previous
	 * originalimg and grayImage then stay in place.
	 */
	public void LoadImage()
	{

		Bitmap loadedImage = null;
		mOrgbmp = null;
		File imageFile = new File(m_sDiagnosisImage);
		Uri imageUri = Uri.fromFile(imageFile);
		try 
		{

			loadedImage = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);			
			// The copy is made mutable because setPixel below throws on an immutable bitmap. The
			// decoded original is recycled once copied.
			mOrgbmp = loadedImage.copy(loadedImage.getConfig(), true);
			loadedImage.recycle();

		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		// A failed load leaves mOrgbmp null, so nothing is processed.
		if (mOrgbmp != null)
		{
			m_Width = mOrgbmp.getWidth();
			m_Height = mOrgbmp.getHeight();
			
			// getPixels fills mpRGB row by row with stride mWidth, so pixel (x, y) sits at x +
			// y*width as ARGB. The loops extract r, g and b by shifting 16, 8 and 0 bits.
			originalimg = new Image(m_Width,m_Height,false);
			//image변수 설정
						
		      //색상변수
			mOrgbmp.getPixels(originalimg.mpRGB, 0, originalimg.mWidth,
		    		0, 0, originalimg.mWidth, originalimg.mHeight);
			
			grayImage = new Image(m_Width,m_Height,true);
			
				// With both flags true, doHairDetection runs in the background. With m_bApm alone
				// or neither flag, a median plus SUSAN edge path runs. With m_bPl alone, pixels
				// with gray <= 70 are darkened.
				if( m_bApm == true )
				{
					if( m_bPl == true )
					{
						// Of the four branches, only this one runs off the calling thread. mOrgbmp
						// and grayImage are written in doInBackground, and the bitmap is shown in
						// onPostExecute.
						new AsyncTask<Object, Object, Object>() {
				        	
							private ProgressDialog mProgressDialog = null;
							
							protected void onPreExecute() {

								
								mProgressDialog = ProgressDialog.show(HairwidthView.this.getContext(), 
				        			null, "analysis...");

				        	}
				        	
							@Override
							protected Object doInBackground(Object... arg0) {
				        			                	 
								//--------------------------
								short[] pgray = grayImage.mpGray;
								int[] lImage = new int[m_Width*m_Height];
								int i,j;
								int index;
								int r,g,b;
								
								// Restores the detection threshold used by doHairDetection before
								// every run.
								m_nHairLThr = 40;
								
								// Gray is truncated luma with weights 0.299/0.587/0.114. For
								// example, (200, 100, 50) gives 59.8 + 58.7 + 5.7 = 124.2, stored
								// as 124.
								for(j=0;j<m_Height;j++){
									for(i=0;i<m_Width;i++){
										index = i+j*m_Width;
										
										r=originalimg.mpRGB[index]>>16 & 0xff;
										g=originalimg.mpRGB[index]>>8 & 0xff;
										b=originalimg.mpRGB[index] & 0xff;
										//rgb->gray
										pgray[index]=(short)((0.299*r) + (0.587*g) + (0.114*b));
										
										//rgb->Y
										double dbY = (0.298912 * r + 0.586611 * g + 0.114478 * b) / 255.0;
										
										// L is CIE lightness of Y in 0..1, ranging 0..100; the
										// +16.0-16 cancels. For example, r=g=b=128 gives Y of
										// about 0.502, a cube root of about 0.795, and L of about
										// 76.
										double dbL=0.0;
										if( dbY > 0.008856 )
											dbL = 116*Math.pow(dbY,1.0/3.0)-16.0;  
										else
											dbL = 7.787*dbY*116 + 16.0-16;
										//Lab L
										lImage[index] = (int)dbL;
										
									}
								}
								
								boolean[] bHairImg = new boolean[m_Width*m_Height];
								// bHairImg is set true for pixels doHairDetection counts as hair.
								// It works from originalimg, not from pgray.
								doHairDetection(originalimg, bHairImg);
								
								//----------------------------------------------
								for(j=0;j<m_Height;j++){
									for(i=0;i<m_Width;i++){
										index = i+j*m_Width;
										
										// doHairDetection marks every pixel whose gray is below
										// 70. After this loop all such pixels end with gray at
										// most 40, and every unmarked pixel keeps gray 70 or more.
										if(bHairImg[index] == true)
										{
											mOrgbmp.setPixel(i, j, 0xFF000000);
											
											// Marked pixels above 200 become 40 rather than
											// 41..51, so marked gray stays within 0..40. For
											// example, 150 becomes 30.
											if(pgray[index] > 200)
											{
												pgray[index] = 40;
											}else
											{
												pgray[index] = (short)(pgray[index]/5);
											}
										}
									}
								}
							          
							    return null;
				           }
							
							protected void onPostExecute(Object result) 
							{
				           		
								// Shows the modified bitmap on the UI thread and closes the dialog
								// opened in onPreExecute.
								setImageBitmap(mOrgbmp);
								mProgressDialog.dismiss();
								mProgressDialog = null;
				           }
							
				        }.execute(new Object());
					}else{
						short[] _mimage = grayImage.mpGray;
						
						int[] lImage = new int[m_Width*m_Height];
						// temp buffer (for median image)
						int [] lImage2 = new int[m_Width*m_Height];
						int i,j;

						int r, g, b;
						int index;
						for(j=0; j<m_Height; j++)
						{
							for(i=0; i<m_Width; i++)
							{
								//--------------------------------------
								index = i+j*m_Width;
								
								r=originalimg.mpRGB[index]>>16 & 0xff;
								g=originalimg.mpRGB[index]>>8 & 0xff;
								b=originalimg.mpRGB[index] & 0xff;
								//rgb->gray
								_mimage[index]=(short)((0.299*r) + (0.587*g) + (0.114*b));			
								//-=-----------------------------------------------------------------------
								
								//rgb->Y
								double dbY = (0.298912 * r + 0.586611 * g + 0.114478 * b) / 255.0;
								
								double dbL=0.0;
								if( dbY > 0.008856 )
									dbL = 116*Math.pow(dbY,1.0/3.0)-16.0;  
								else
									dbL = 7.787*dbY*116 + 16.0-16;
								//Lab L
								lImage[index] = (int)dbL;

								//----------------------------------------------------------------------------
							}			
						}
						
						// lImage2 receives the median of L. doSusanEdge then overwrites it in
						// place with responses normalized to 0..255.
						doMedianFilter(lImage, lImage2, m_Width, m_Height);				
						doSusanEdge(lImage2, m_Width, m_Height, m_nHairSThres, m_nHairSMaxNo*10);
							
						//-------------------------
						//-------------------------
						
						
						for(j=0; j<m_Height; j++)
						{
							for(i=0; i<m_Width; i++)
							{
								index = i+j*m_Width;
								
								// Painted pixels get gray 0, the exact value measurelength3
								// searches for.
								if(lImage2[index] >= m_nHairLThres)
								{
									mOrgbmp.setPixel(i, j, 0xFF000000);
									
									_mimage[index]=(short)( 0 );
								}								
							}
						}

						setImageBitmap(mOrgbmp);
					}					
				}
				else
				{
					if( m_bPl == true )
					{
						short[] pgray = grayImage.mpGray;
						int i,j;
						int index;
						int r,g,b;
						
						for(j=0;j<m_Height;j++){
							for(i=0;i<m_Width;i++){
								
								index = i+j*m_Width;
								
								r=originalimg.mpRGB[index]>>16 & 0xff;
								g=originalimg.mpRGB[index]>>8 & 0xff;
								b=originalimg.mpRGB[index] & 0xff;

								pgray[index]=(short)((0.299*r) + (0.587*g) + (0.114*b));
								
								// Pixels at gray 70 or below turn black and drop to at most 14
								// (70/5), well under the measuring threshold of 70.
								if(pgray[index] <= 70 )
								{
									mOrgbmp.setPixel(i, j, 0xFF000000);
									pgray[index] = (short)(pgray[index]/5);
								}	
							}
						}
						setImageBitmap(mOrgbmp);
					}else{
    					// The same median, SUSAN and threshold path as the m_bApm-only branch.
    					short[] pgray = grayImage.mpGray;
						
    					// temp buffer (for lab L)
						int [] lImage = new int[m_Width*m_Height];
						// temp buffer (for median image)
						int [] lImage2 = new int[m_Width*m_Height];
						int i,j;

						int r, g, b;
						int index;
						//-----------------------------------------
						for(j=0; j<m_Height; j++)
						{
							for(i=0; i<m_Width; i++)
							{
								//--------------------------------------
								index = i+j*m_Width;
								
								r=originalimg.mpRGB[index]>>16 & 0xff;
								g=originalimg.mpRGB[index]>>8 & 0xff;
								b=originalimg.mpRGB[index] & 0xff;
								//rgb->gray
								pgray[index]=(short)((0.299*r) + (0.587*g) + (0.114*b));
								
								//rgb->Y
								double dbY = (0.298912 * r + 0.586611 * g + 0.114478 * b) / 255.0;
								
								double dbL=0.0;
								if( dbY > 0.008856 )
									dbL = 116*Math.pow(dbY,1.0/3.0)-16.0;  
								else
									dbL = 7.787*dbY*116 + 16.0-16;
								//Lab L
								lImage[index] = (int)dbL;
								
							}			
						}
						//median filter
						 doMedianFilter(lImage, lImage2, m_Width, m_Height);
						 
						//SUSAN edge filter
						doSusanEdge(lImage2, m_Width, m_Height, m_nHairSThres, m_nHairSMaxNo*10);
					
						//threshold
						for(j=0; j<m_Height; j++)
						{
							for(i=0; i<m_Width; i++)
							{
								//--------------------------
								index = i+j*m_Width;
								
								if(lImage2[index] >= m_nHairLThres)
								{
									mOrgbmp.setPixel(i, j, 0xFF000000);
									pgray[index] = 0;
								}								
							}
						}
						setImageBitmap(mOrgbmp);
					}
				}			
		
		} // if(mOrgbmp != null)
		
	}

	/**
	 * Returns the live buffer that the measure methods read, so changes made through it affect
	 * later measurements.
	 */
	public Image getGrayImage()
	{
		return grayImage;
	}
	
	//-----------------------------------
	//edge filter
	private void doSusanEdge(int[] gImage, int width, int height, int thres, int maxNo)
	{
		// Computes a SUSAN-style response for each interior pixel from its 3x3 neighbours,
		// normalizes it to 0..255 in gImage, then zeroes the one-pixel border. Inputs must lie
		// within 0..255 so that every difference can index bp.
		int i, j, p, q, k, n;
		// bp[d+255] scores the similarity for d = center - neighbour as 100*exp(-(d/thres)^6),
		// truncated. Negative d, a brighter neighbour, always scores 100. With thres 3, d = 2
		// scores 91, d = 3 scores 36 and d = 4 scores 0.
		int[] bp = new int[511];
		int intensity; 
		int max_r = -10000;
		int min_r = 10000;	
		int[] gImage2 = new int[width*height];		
	
		for(i=-255; i<256; i++) 
		{
			double temp = (double)(i)/(double)(thres);
			// These two lines turn temp into (i/thres)^2 and then into its cube, (i/thres)^6.
			temp *= temp;
	    	temp *= (temp*temp);
	    	temp = 100*Math.exp(-temp);
	    	bp[i+255] = (int)(temp);
		    if(i < 0)
		    	bp[i+255] = 100;			
		}
	
		for(j=1; j<height-1; j++) 
		{
		    for(i=1; i<width-1; i++) 
		    {
		    	// n starts at 100 for the center itself and each of the eight neighbours adds
		    	// 0..100, so n spans 100..900.
		    	n=100;
		    	intensity = gImage[i + j*width];						
		    		    	
		    	for(p=-1; p<=1; p++) 
		    	{
		    		for(q=-1; q<=1; q++) 
		    		{
		    			if( (p==0) && (q==0) )
		    				continue;

						k = intensity - gImage[i+p + (j+q)*width];
						n += bp[k + 255];
					} 
		    	}

		    	// Pixels with n above maxNo keep 0. With maxNo 950, a pixel whose neighbours are
		    	// all brighter has n = 900 and response 50, while one far brighter than every
		    	// neighbour has n = 100 and response 850.
		    	if(n <= maxNo)
		    		gImage2[i + j*width] = maxNo-n;
		    	
		    	// min_r and max_r come from interior pixels only; the zero border of gImage2 is
		    	// not included.
		    	if(max_r < gImage2[i + j*width])
		    		max_r = gImage2[i + j*width];
		    	
		    	if(min_r > gImage2[i + j*width])
		    		min_r = gImage2[i + j*width];		    	
	  		} 
		}			
			
		for(j=0; j<height; j++) 
		{
			for(i=0; i<width; i++) 
			{
				intensity = gImage2[i + j*width];
				// min_r maps to 0 and the divisor is max_r, not the range. For example, min 50,
				// max 850 and response 450 give 400*255/850 = 120. Border zeros come out negative
				// and are clamped just below.
				gImage[i + j*width] = (int)((intensity-min_r)*(255)/max_r);
				
				if(gImage[i + j*width] < 0)
					gImage[i + j*width] = 0;
			}
		}
	
		// Border rows and columns end at 0 whatever the normalization produced.
		for(i=0; i<width; i++) 
		{
			gImage[i + width*0] = 0;
			gImage[i + width*(height-1)] = 0;
		}
		
		for(j=0; j<height; j++) 
		{
			gImage[0 + j*width] = 0;
			gImage[width-1 + j*width] = 0;
	  }		
	}
	
	/**
	 * Marks a pixel as hair when its median-filtered ring contrast from makeHairImage reaches
	 * m_nHairLThr, or when its gray is below 70. presultImg needs nWidth*nHeight entries and is
	 * cleared first.
	 */
	private void doHairDetection(Image pcolorImg, boolean[] presultImg)
	{
		int nWidth = pcolorImg.mWidth;				
	    int nHeight = pcolorImg.mHeight;
	    
	    int[] pRGB = pcolorImg.mpRGB;
  		// temp buffer (for lab L)
		int [] lImage = new int[nWidth*nHeight];
		// temp buffer (for median image)
		int [] lImage2 = new int[nWidth*nHeight];

		int [] gImage = new int[nWidth*nHeight];
		int i,j;
		int r, g, b;
		int intensity,intensity2;
		int index;
		
		for(j=0; j<nHeight; j++)
		{
			for(i=0; i<nWidth; i++)
			{
				//--------------------------------------
				index = i+j*nWidth;

				r=pRGB[index]>>16 & 0xff;
				g=pRGB[index]>>8 & 0xff;
				b=pRGB[index] & 0xff;
				
				// gImage uses the same truncated luma as LoadImage's gray buffer, so this < 70
				// test matches the measuring threshold.
				intensity = (int)(0.299 * r + 0.587 * g + 0.114 * b);
				gImage[index] = intensity;
				//rgb->Y
				double dbY = (0.298912 * r + 0.586611 * g + 0.114478 * b) / 255.0;
				
				double dbL=0.0;
				if( dbY > 0.008856 )
					dbL = 116*Math.pow(dbY,1.0/3.0)-16.0;  
				else
					dbL = 7.787*dbY*116 + 16.0-16;
				//Lab L
				lImage[index] = (int)dbL;
			}			
		}
		
		// Replaces lImage in place with ring contrast over radius 30 before the median filter
		// smooths it.
		makeHairImage(lImage, nWidth, nHeight, 30);
					
		doMedianFilter(lImage, lImage2,nWidth, nHeight);
		
		Arrays.fill(presultImg, false);
		for(j=0; j<nHeight; j++)
		{
			for(i=0; i<nWidth; i++)
			{
				index = i+j*nWidth;
				
				intensity = lImage2[index];
				intensity2 = gImage[index];
					
				// With m_nHairLThr at 40, a pixel passes at an average ring brightness excess of 8
				// or more, since 8*5 = 40.
				if(intensity >= m_nHairLThr|| intensity2 < 70)
				{
					presultImg[index] =true;
				}
			}
		}
	}
	
	/**
	 * For each value below 70, averages how much brighter sampled points on a circle of radius
	 * interval are, then scales by 5 and caps at 255. Every other value becomes 0. The circle's
	 * offsets are found once from a disc mask and reused for every pixel.
	 */
	private void makeHairImage(int nImage[], int width, int height, int interval)
	{
		int i,j;
		int index;
		//--------------------------------
		int nMaskWidth = interval*2+1;
		// bMask marks the disc of radius interval on a (2*interval+1)-wide square, indexed
		// (i+interval) + (j+interval)*nMaskWidth. bMask2 later marks the disc's rim.
		boolean[] bMask = new boolean[nMaskWidth*nMaskWidth];
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];
		
	  	for(i=-interval; i<=interval; i++) 
	  	{
		    for(j=-interval; j<=interval; j++) 
		    {
		    	index = i+interval+(j+interval)*nMaskWidth;

		    	if( Math.sqrt((double)(i*i + j*j)) <= interval ) 
		    	{
		    		bMask[index] = true;			    		
		    	} 
		    	else 
		    	{
		    		bMask[index] = false;
		    	}
		    	
		    	bMask2[index] = false;
	   		} 
		}
	  	
	  	//------------마스크	  	
	  	int nCount=0;
	  	// The first four offsets are the axis extremes at full radius. The rim scan below misses
	  	// them because its range stops one short of interval.
	  	nMaskX[nCount] = interval;
	  	nMaskY[nCount++] = 0;
	  	nMaskX[nCount] = -interval;
	  	nMaskY[nCount++] = 0;
	  	nMaskX[nCount] = 0;
	  	nMaskY[nCount++] = interval;
	  	nMaskX[nCount] = 0;
	  	nMaskY[nCount++] = -interval;

	  	// Directions 0..3 are 4-connected steps and 4..7 are diagonals. The rim test uses all
	  	// eight, while the ordered walk uses only the first four.
	  	int[] dirX = new int[8];
	  	int[] dirY = new int[8];

	  	dirX[0] = -1;		dirY[0] = 0;
		dirX[1] = 0;		dirY[1] = -1;
		dirX[2] = 1;		dirY[2] = 0;
		dirX[3] = 0;		dirY[3] = 1;
		dirX[4] = 1;		dirY[4] = 1;
		dirX[5] = 1;		dirY[5] = -1;
		dirX[6] = -1;		dirY[6] = -1;
		dirX[7] = -1;		dirY[7] = 1;
	  	
	  	// collect the boundary points of the circular mask
	    for(i=-interval+1; i<=interval-1; i++) 
	    {
			for(j=-interval+1; j<=interval-1; j++) 
			{
				if( (i==0) && (j==0) ) continue;
				
				index = i+interval+(j+interval)*nMaskWidth;
				
				if(bMask[index] == false) continue;
				
				// A disc point lies on the rim when any of its eight neighbours falls outside the
				// disc. Neighbour indexes stay inside the grid because i and j stop one short of
				// its edge.
				boolean bTrue = false;
				
				for(int k=0 ;k<8 ; k++)
				{
					int index2 = i+dirX[k]+interval+
							(j+dirY[k]+interval)*nMaskWidth;
					
					if(bMask[index2] == false )
					{
						bTrue = true;
					}
				}
				if( bTrue )
				{
					// nMaskX/nMaskY end up holding the four axis points, followed by rim points in
					// scan order with j varying fastest.
					nMaskX[nCount] = i;
		  			nMaskY[nCount++] = j;

					bMask2[index] = true;
				}				
			}
   		}
	  	
	  	//------------
	  	//------------
	    int startPointX = interval-1;
	    int startPointY = 0;
	    		
	    // The walk records the rim in 4-connected order, starting at (interval-1, 0). Its arrays
	    // are sized for the rim points alone.
	    int[] nOrderPtX = new int[nCount-4];
	    int[] nOrderPtY = new int[nCount-4];    
	    int nCountOrder = 0;		
	    
    	int cPointX, cPointY;
    	cPointX = startPointX;		cPointY = startPointY;
    	
    	boolean bTrue = true;
    	
    	bMask2[cPointX+ interval + (cPointY+ interval)*nMaskWidth] = false;
    	
    	nOrderPtX[nCountOrder] = cPointX;	nOrderPtY[nCountOrder++] = cPointY;
    	// Each step moves to the first 4-neighbour still set in bMask2 and clears it. No point is
    	// visited twice, and the walk ends when no set neighbour remains.
    	while(bTrue) 
    	{
    		boolean bExist = false;
    		
    		for(int k=0; k<4; k++) 
    		{
    			index=dirX[k]+cPointX+interval+
    				 (dirY[k]+cPointY+interval)*nMaskWidth;
    			
    			if(bMask2[index] == false) continue;
    				
    			cPointX += dirX[k];		
    			cPointY += dirY[k];
				bMask2[cPointX + interval + (cPointY + interval)*nMaskWidth]= false;
    			
				bExist = true;
				
    			nOrderPtX[nCountOrder] = cPointX;	nOrderPtY[nCountOrder++] = cPointY;
    			break;
    		}
    		
    		if(bExist == false)
    		{
    			bTrue = false;
    		}
    	}//end of while(bTrue)    			   	
		
		//----------------------------------
			
		//=_=_=_=_=_=_=_=_=_=_=_=_=_=_==_=//
		int[] tImage = new int[width * height];
		// Neighbour reads use this copy, so values already rewritten in nImage during the pass
		// never feed later pixels.
		System.arraycopy(nImage, 0, tImage, 0, nImage.length);
		int nPCount = 0;
		int nSum = 0;
		
		for( j=0; j<height; j++)
		{
			for( i=0; i<width; i++)
			{				
				nSum = 0;
				nPCount=0;
				
				index = i + j*width;
				
				int intensity = tImage[index];
				
				// Only values under 70, on L's 0..100 scale, can score; brighter ones are set to
				// 0.
				if( intensity < 70)
				{
					// k steps by 2, so of the axis points only (interval, 0) and (0, interval) are
					// used, plus every other rim point in scan order.
					for(int k=0 ;k<nCount ;k+=2)
					{
						// Offsets landing outside the image are skipped, so pixels near the border
						// average fewer samples.
						if(	(nMaskX[k]+i<0) || (nMaskX[k]+i>=width) ||
							(nMaskY[k]+j<0) || (nMaskY[k]+j>=height))		
							continue;
						
						int nIndex = (nMaskX[k]+i) + (nMaskY[k]+j)*width;
						
						int rintensity = tImage[nIndex];
						
						rintensity = rintensity - intensity;
									
						// Only samples at least as bright as the center count. For example, center
						// 20 with samples 30, 50 and 10 gives (10 + 30)/2 = 20.
						if(rintensity >= 0)
						{
							nPCount++;						
						
							nSum += rintensity;
						}
					}
						
					if(nPCount==0)
						intensity = 0;
					else
						intensity = nSum/nPCount;
						
					// The stored value is the average contrast times 5, capped at 255. Average 10
					// gives 50 and average 60 gives 255. With no brighter neighbour the average is
					// 0, so the result is 0.
					if(intensity*5 >255)
					{
						nImage[index] = 255;
					}								
					else
						nImage[index] = intensity*5;
				}
				else
				{
					nImage[index] = 0;
				}			
			}
		}
		//----------------------------------
	}// end of makeHairImage
	
	/**
	 * Writes into rImage the median of each pixel's 3x3 window, clipped at the image edge. rImage
	 * must be a separate array, because neighbours are read from gImage while results are written.
	 */
	private void doMedianFilter(int[] gImage, int[] rImage, int width, int height)
	{
		int i, j, k, l;
		int count=0, index = 0;
		boolean bTrue;
		int value;
		int[] nValue = new int[9];	
		
		for(j=0; j<height; j++) 
		{
			for(i=0; i<width; i++) 
		    {
		    	count = 0;
		    	for(k=-1; k<=1; k++) 
		    	{
		    		for(l=-1; l<=1; l++) 
		    		{
		    			if(!((i+k>=0) && (i+k<width)))
		      				continue;

		    			if(!((j+l>=0) && (j+l<height)))
		      				continue;

		    			value = gImage[i+k + (j+l)*width];
		    				
		    			// Negative inputs are shifted up by 256, as if they were signed bytes.
		    			if(value < 0)
		    				value += 256;

		    			bTrue = true;
		    			
		    			// Insertion into descending order: the new value goes before the first
		    			// smaller stored value, or is appended. For example, 5, 1, 9 gives [9, 5,
		    			// 1].
		    			for(int m=0; m<count && bTrue; m++)
		    			{	
		    				if(value > nValue[m])
		    				{
		    					bTrue = false;
		    					index = m;
		    				}
		    			}	
		    			
		    			if(bTrue)
		    				nValue[count++] = value;
		    			else
		    			{
		    				for(int t=count-1; t>=index; t--)
		    					nValue[t+1] = nValue[t];
		    				nValue[index] = value;
		    				count++;
		    			}
		      		}
		    	}

		    	// count is 9 inside, 6 on an edge and 4 in a corner. Index count/2 is the true
		    	// median for 9, and the lower of the two middle values for 6 and 4.
		    	rImage[i + j*width] = nValue[count/2];
		  	}
		}		  
	}
	
//-----------------------------------------
	
	public void clearBitmap() {
		// The drawable is detached before its bitmap is recycled, so the view never draws a
		// recycled bitmap. Any exception from recycle is ignored.
		BitmapDrawable d = (BitmapDrawable) getDrawable();
		setImageDrawable(null);
		
		if (d != null && d instanceof BitmapDrawable) {
			try {
				d.getBitmap().recycle();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Sets m_bApm and keeps the current m_bPl.
	 */
	public void InitbyFilePath(String filepath, String broadcastID,boolean bApm)
	{
		m_bApm = bApm;
		InitbyFilePath(filepath,broadcastID);
	}
	
	/**
	 * Sets both pipeline flags before loading.
	 */
	public void InitbyFilePath(String filepath, String broadcastID,boolean bApm,boolean bPl)
	{
		m_bApm = bApm;
		m_bPl = bPl;
		InitbyFilePath(filepath,broadcastID);
	}
	
	/**
	 * Stores the path and broadcast action, loads the image, and records view extents for the
	 * proportional converters. Unlike ACTION_DOWN, wx/wy here include no padding offsets.
	 */
	public void InitbyFilePath(String filepath, String broadcastID)
	{
		m_sDiagnosisImage=filepath;
		m_sBroadcaseID = broadcastID;
		
		// Only an empty string selects the built-in default path. A null path reaches new
		// File(null), which throws NullPointerException.
		if( "".equals(m_sDiagnosisImage) )
		{
			m_sDiagnosisImage ="/sdcard/bluetooth/110407152319_M5L1_00.jpg";
		}
		
		LoadImage();
		
		// A failed load does not clear originalimg, so this check passes if any earlier load
		// succeeded.
		if( originalimg != null )
		{			
			invalidate();  
		}
		
		// If the view has not been laid out yet, both values are 0, and view2imagexy returns (0,
		// 0) until a touch updates them.
		wx = getRight();
		wy = getBottom();
		
		
	}

	/**
	 * Converts view to bitmap coordinates by scaling against wx/wy, ignoring the image matrix. The
	 * argument is first clamped in place to [0, wx-1] x [0, wy-1]. For example, bitmap width 640,
	 * wx 320 and v.x 100 give 200. It returns (0, 0) when wx or wy is 0.
	 */
	public Point view2imagexy(Point v)
	{
		Point i = new Point(0,0);    
		
		if( v.x < 0 )
			v.x = 0;
		else if( v.x >= wx )
			v.x = wx - 1;
		
		if( v.y < 0 )
			v.y = 0;
		else if( v.y >= wy )
			v.y = wy - 1;
		
		if( wx==0 || wy==0 )
			return i;
		
		i.x = (mOrgbmp.getWidth() * v.x ) / wx;
		i.y = (mOrgbmp.getHeight() * v.y )/ wy;
		
		return i;
	}
	
	/**
	 * The inverse of view2imagexy, with the same truncating division. For example, i.x 200 gives
	 * 320*200/640 = 100, and i.x 201 also gives 100. mOrgbmp must be non-null.
	 */
	public Point image2viewxy(Point i)
	{
		Point v = new Point(0,0);   
		
		if( mOrgbmp.getWidth()==0 || mOrgbmp.getHeight()==0 )
			return v;
		
		v.x = ( wx * i.x ) / mOrgbmp.getWidth();  
		v.y = ( wy * i.y ) / mOrgbmp.getHeight();
		
		return v;
	}
	
	
	//--------------------------
	// 드래그한 직선 위에서 가장 바깥쪽 모발 픽셀(gray 0) 사이의 거리를 측정
	//
	public void measurelength3()
	{
		// Reports the distance between the two outermost pixels with gray exactly 0 on the clamped
		// segment sp-ep, sampling one point per step along the longer axis. If the line has no
		// zero pixel, both ends stay at sp and ep, so the full line length is reported. The edge
		// segments are not touched here.
		isResult = false;
		
		if( mOrgbmp == null ){return;}
		 
		if( sp.x == ep.x && sp.y == ep.y )
		{
			return;
		}
		// IMAGE 에 대한 범위로 재조정..
		if( sp.x < 0 ) sp.x = 0;
		if( ep.x < 0 ) ep.x = 0;
		if( sp.y < 0 ) sp.y = 0;
		if( ep.y < 0 ) ep.y = 0;
		if( sp.x >= m_Width ) sp.x = m_Width-1;
		if( ep.x >= m_Width ) ep.x = m_Width-1;
		if( sp.y >= m_Height ) sp.y = m_Height-1;
		if( ep.y >= m_Height ) ep.y = m_Height-1;
		
		Point pt1 = new Point(sp.x,sp.y);
		Point pt2 = new Point(ep.x,ep.y);
		
		// for result value
		Point npt1 = new Point(sp.x,sp.y);
		Point npt2 = new Point(ep.x,ep.y);
		
		// In this branch maxx > minx, and in the other branch maxy > miny. For distinct points,
		// the slope divisors are therefore never zero.
		if(Math.abs(pt2.x - pt1.x) > Math.abs(pt2.y - pt1.y) )
		{
			int miny, maxy, minx, maxx;
			if( pt1.x < pt2.x )
			{
				// miny/maxy are the y values of the endpoints at minx/maxx, not the smaller and
				// larger y, so the slope can be negative.
				miny = pt1.y; maxy = pt2.y; minx = pt1.x; maxx = pt2.x;
			}else
			{
				miny = pt2.y; maxy = pt1.y; minx = pt2.x; maxx = pt1.x;
			}
			
			for( int x = minx; x<= maxx; x++ )
			{
				// For example, with endpoints (10, 5) and (20, 10), x = 14 gives y = 5/10*4 + 5 =
				// 7.
				int y = (int)((double)(maxy-miny)/(double)(maxx-minx)*(x-minx)+miny);
				
				int intensity = grayImage.mpGray[m_Width*y + x];

				// The forward scan keeps overwriting npt1, leaving it at the zero pixel farthest
				// from minx. The backward scan below leaves npt2 at the zero pixel nearest minx.
				if( intensity == 0 )
				{
					npt1.x = x;
					npt1.y = y;
				}				
			}
			
			for( int x = maxx; x>= minx; x-- )
			{
				int y = (int)((double)(maxy-miny)/(double)(maxx-minx)*(x-minx)+miny);
				
				int intensity = grayImage.mpGray[m_Width*y + x];

				if( intensity == 0 )
				{
					npt2.x = x;
					npt2.y = y;					
				}				
			}

		}else
		{
			int miny, maxy, minx, maxx;
			if( pt1.y < pt2.y )
			{
				miny = pt1.y; maxy = pt2.y; minx = pt1.x; maxx = pt2.x;
			}else
			{
				miny = pt2.y; maxy = pt1.y; minx = pt2.x; maxx = pt1.x;
			}
			
			for( int y = miny; y<= maxy; y++ )
			{								
				int x = (int)((double)(maxx-minx)/(double)(maxy-miny)*(y-miny)+minx);
				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				if( intensity == 0 )
				{
					npt1.x = x;
					npt1.y = y;					
				}
			}
			for( int y = maxy; y>= miny; y-- )
			{								
				int x = (int)((double)(maxx-minx)/(double)(maxy-miny)*(y-miny)+minx);
				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				if( intensity == 0 )
				{
					npt2.x = x;
					npt2.y = y;					
				}

			}

		}
		
			distance= Math.sqrt((npt1.x - npt2.x)*(npt1.x - npt2.x) + (npt1.y - npt2.y)*(npt1.y - npt2.y)); 
			// 선긋기 설정
			rstsp.x = npt1.x;
			rstsp.y = npt1.y;
			
			rstep.x = npt2.x;
			rstep.y = npt2.y;
			
			isResult = true;
			
			invalidate();  
			
			// Sent even when no zero pixel was found on the line.
			Intent intent = new Intent(m_sBroadcaseID);
			getContext().sendBroadcast(intent);	// 毛髮굵기 값을 계산 완료 했다고 알림
	}
	
	/**
	 * Chooses as the center the midpoint between the first and last samples with gray < 70. It
	 * tries chords through that center at 37 angles and keeps the shortest whose two ends each
	 * reach a pixel brighter than 70 within 30 steps. It then traces both hair edges, stores the
	 * result, repaints and broadcasts. It returns with no result if sp equals ep, if the line
	 * exceeds 500 samples, or if no angle finds both ends.
	 */
	public void measurelength2()
	{
		isResult = false;
		
		if( mOrgbmp == null ){return;}
		 
		if( sp.x == ep.x && sp.y == ep.y )
		{
			return;
		}
		// IMAGE 에 대한 범위로 재조정..
		if( sp.x < 0 ) sp.x = 0;
		if( ep.x < 0 ) ep.x = 0;
		if( sp.y < 0 ) sp.y = 0;
		if( ep.y < 0 ) ep.y = 0;
		if( sp.x >= m_Width ) sp.x = m_Width-1;
		if( ep.x >= m_Width ) ep.x = m_Width-1;
		if( sp.y >= m_Height ) sp.y = m_Height-1;
		if( ep.y >= m_Height ) ep.y = m_Height-1;
		
		Point pt1 = new Point(sp.x,sp.y);
		Point pt2 = new Point(ep.x,ep.y);
		
		int miny, minx;
		int k;
		
		if(Math.abs(pt2.x - pt1.x) > Math.abs(pt2.y - pt1.y) )
		{
			int maxy, maxx;
			if( pt1.x < pt2.x )
			{
				miny = pt1.y; maxy = pt2.y; minx = pt1.x; maxx = pt2.x;
			}else
			{
				miny = pt2.y; maxy = pt1.y; minx = pt2.x; maxx = pt1.x;
			}
			
			// Limits the samples to 500, which fits the 1000-slot arrays.
			if( (maxx - minx)+1 > 500 ) return;
			
			k = 0;			
			for( int x = minx; x<= maxx; x++ )
			{
				int y = (int)((double)(maxy-miny)/(double)(maxx-minx)*(x-minx)+miny);
				
				int intensity = grayImage.mpGray[m_Width*y + x];

				// Samples are stored from the minx (or miny) end, so array index follows position
				// along the line.
				arrayIntensity[k] = intensity;
				arrayX[k] = x;
				arrayY[k] = y;
				k++;
			}

		}else
		{
			int maxy, maxx;
			if( pt1.y < pt2.y )
			{
				miny = pt1.y; maxy = pt2.y; minx = pt1.x; maxx = pt2.x;
			}else
			{
				miny = pt2.y; maxy = pt1.y; minx = pt2.x; maxx = pt1.x;
			}
			
			if( (maxy - miny)+1 > 500 ) return;
			
			k = 0;
			for( int y = miny; y<= maxy; y++ )
			{								
				int x = (int)((double)(maxx-minx)/(double)(maxy-miny)*(y-miny)+minx);
				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				arrayIntensity[k] = intensity;
				arrayX[k] = x;
				arrayY[k] = y;
				k++;
			}

		}

		// If the line has no dark sample, these defaults make the center the middle of the whole
		// line.
		int sn = 0;
		int en = k-1;
		
		for( int i=0; i<k ;i++ )
		{
			if( arrayIntensity[i] < 70 )
			{
				sn = i;
				break;
			}
		}

		for( int i = k-1; i>=0 ; i-- )
		{
			if( arrayIntensity[i] < 70 )
			{	
				en = i;
				break;
			}			
		}

		// For example, dark samples first at index 12 and last at 20 give mn = 16. minx/miny are
		// then reused to hold this center point.
		int mn = (sn+en)/2;
				
		minx = arrayX[mn];
		miny = arrayY[mn];
		
		Point ipt1 = new Point(0,0);
		Point ipt2 = new Point(0,0);
		
		
		int mintheta = 0;
		double minDist = 10000;
		// Degrees-to-radians factor, close to pi/180.
		double DtoR = 0.01745328888888889;
		boolean isTrue = false;
		
		// Shallow angles from -45 to 45 in 5-degree steps. Each ray steps along x with y =
		// tan(theta)*(x - cx) + cy, up to 30 pixels each way.
		for( int theta = -45; theta<=45 ; theta+=5)
		{
			
			ipt1.x = 0;
			ipt1.y = 0;
			
			// These placeholders are read only when both bisTrue flags are set.
			ipt2.x = 500;
			ipt2.y = 500;

			boolean bisTrue1 = false;
			boolean bisTrue2 = false;
			
			
			
			// +x 방향
			for( int x=minx ; x < minx+30 ; x++ )
			{
				// Stepping stops at the left or right image side. y is clamped instead, so steep
				// rays slide along the top or bottom row.
				if( x<0 || x >=m_Width) break;
				int y = (int)(Math.tan( theta*DtoR)*(x-minx)+miny);
				if( y < 0 ) y = 0;
				if( y >= m_Height ) y = m_Height-1;
				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				if( intensity > 70)
				{
					ipt1.x = x;
					ipt1.y = y;
					bisTrue1 = true;
					break;
				}
			}
			
			for( int x=minx ; x >= minx-30 ; x-- )
			{
				if( x<0 || x >=m_Width) break;
				int y = (int)(Math.tan( theta*DtoR)*(x-minx)+miny);
				if( y < 0 ) y = 0;
				if( y >= m_Height ) y = m_Height-1;

				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				if( intensity > 70)
				{
					ipt2.x = x;
					ipt2.y = y;
					bisTrue2 = true;
					break;
				}				
			}
			
			// For example, ends at (105, 50) and (97, 52) give sqrt(64 + 4), about 8.25. The chord
			// is kept if it is shorter than every earlier one.
			if( bisTrue1 && bisTrue2)
			{
				double dist = Math.sqrt((ipt1.x - ipt2.x)*(ipt1.x - ipt2.x) + (ipt1.y - ipt2.y)*(ipt1.y - ipt2.y));

				if( dist < minDist )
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
		

		
		// The jump from -45 to 50 makes this loop cover -90..-50 and 50..90. Together with the
		// loop above, 37 angles are tried.
		for( int theta = -90; theta<=90 ; theta+=5)
		{
			if(theta == -45) theta = 50;
			
			ipt1.x = 0;
			ipt1.y = 0;
			
			ipt2.x = 500;
			ipt2.y = 500;

			boolean bisTrue1 = false;
			boolean bisTrue2 = false;
			
			
			
			// +y 방향
			for( int y=miny ; y < miny+30 ; y++ )
			{
				if( y<0 || y >=m_Height) break;
				
				int x = 0;
				
				// At ±90 the ray is vertical and x stays at the center. Other angles use x = (y -
				// cy)/tan(theta) + cx.
				if( theta == 90 || theta == -90 )
					x = minx;
				else
					x = (int)(1/Math.tan( theta*DtoR)*(y - miny)+minx);
				if( x < 0 ) x = 0;
				if( x >=m_Width) x = m_Width-1;
				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				if( intensity > 70)
				{
					ipt1.x = x;
					ipt1.y = y;
					bisTrue1 = true;
					break;
				}
			}
			
			for( int y=miny ; y >= miny-30 ; y-- )
			{
				if( y<0 || y >=m_Height) break;
				
				int x = 0;
				
				if( theta == 90 || theta == -90 )
					x = minx;
				else
					x = (int)(1/Math.tan( theta*DtoR)*(y - miny)+minx);
				if( x < 0 ) x = 0;
				if( x >=m_Width) x = m_Width-1;
				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				if( intensity > 70)
				{
					ipt2.x = x;
					ipt2.y = y;
					bisTrue2 = true;
					break;
				}				
			}
			
			if( bisTrue1 && bisTrue2)
			{
				double dist = Math.sqrt((ipt1.x - ipt2.x)*(ipt1.x - ipt2.x) + (ipt1.y - ipt2.y)*(ipt1.y - ipt2.y));

				if( dist < minDist )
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
	
		
		
		// pt1/pt2 hold the shortest chord and mintheta its angle. Without any chord, nothing is
		// stored, drawn or broadcast.
		if( isTrue )
		{
			// 선긋기 설정
				rstsp.x = pt1.x;
				rstsp.y = pt1.y;
				
				rstep.x = pt2.x;
				rstep.y = pt2.y;
				
				distance = minDist;
				
				int theta;
				
				// step along the perpendicular through the center and extend both hair edges
				for( int w=0; w<=20; w++)
				{
					// w = 0..10 gives k = 0, -1, ..., -10, and w = 11..20 gives k = 1..10. The
					// center therefore moves up to 10 steps each way along the hair.
					if( w<=10 ) k = -w;
					else
					{
						k =w-10;
					}
						
					// The walking direction is perpendicular to the chord, folded into -90..90.
					// For example, mintheta 10 gives 100, folded to -80, and mintheta -30 gives
					// 60.
					theta = mintheta + 90;	
					
					if( theta > 90 ) theta = theta - 180;
					
					int cx;
					int cy;
					
					if( Math.abs(theta) <=45)
					{
						cx = minx + k;
							
						cy = (int)(Math.tan( theta*DtoR)*(cx - minx)+miny);
						
						if( cx < 0 || cx >= m_Width ) 
						{
							// Setting w to 10 or 20 ends the current side. The loop's w++ then
							// starts the other side at k = 1, or ends the walk.
							if( w <=10 )
								w = 10;
							else
								w = 20;
							continue;
						}
							
						if( cy < 0 ) cy = 0;
						if( cy >= m_Height ) cy = m_Height-1;						
					}else
					{
						cy = miny + k;
						
						cx = (int)(1/Math.tan( theta*DtoR)*(cy - miny)+minx);
						
						if( cy < 0 || cy >= m_Height )
						{
							if( w <=10 )
								w = 10;
							else
								w = 20;
							continue;
						}
							
						if( cx < 0 ) cx = 0;
						if( cx >= m_Width ) cx = m_Width-1;						
					}

					int intensity = grayImage.mpGray[m_Width*cy + cx];
					
					// A step whose center leaves the dark region ends that side too.
					if (intensity > 70)
					{
						if( w <=10 )
							w = 10;
						else
							w = 20;
						continue;
					}
					
					// Each accepted step casts a new chord in the mintheta direction. If one end
					// finds no bright pixel, ipt1/ipt2 keep their previous values.
					theta = mintheta;
					
					int x;
					int y;
					
					if( Math.abs(theta) <=45)
					{
						for( x=cx ; x < cx+30 ; x++ )
						{
							y = (int)(Math.tan( theta*DtoR)*(x-cx)+cy);
							if( x <0 || x >=m_Width) break;
							if( y < 0 ) y = 0;
							if( y >= m_Height ) y = m_Height-1;
							
							intensity = grayImage.mpGray[m_Width*y + x];
							
							if( intensity > 70)
							{
								ipt1.x = x;
								ipt1.y = y;
								break;
							}
						}
						
						for( x=cx ; x >= cx-30 ; x-- )
						{
							y = (int)(Math.tan( theta*DtoR)*(x-cx)+cy);
							if( x <0 || x >=m_Width) break;
							if( y < 0 ) y = 0;
							if( y >= m_Height ) y = m_Height-1;
							
							intensity = grayImage.mpGray[m_Width*y + x];
							
							if( intensity > 70)
							{
								ipt2.x = x;
								ipt2.y = y;
								break;
							}
						}
					}else{
						for( y=cy ; y < cy+30 ; y++ )
						{
							if( theta == 90 || theta == -90 )
								x = cx;
							else
								x = (int)(1/Math.tan( theta*DtoR)*(y - cy)+cx);
							
							if( y <0 || y >=m_Height) break;
							if( x < 0 ) x = 0;
							if( x >=m_Width) x = m_Width-1;
							
							intensity = grayImage.mpGray[m_Width*y + x];
							
							if( intensity > 70)
							{
								ipt1.x = x;
								ipt1.y = y;
								break;
							}
						}
						
						for( y=cy ; y >= cy-30 ; y-- )
						{
							if( theta == 90 || theta == -90 )
								x = cx;
							else
								x = (int)(1/Math.tan( theta*DtoR)*(y - cy)+cx);
							if( y <0 || y >=m_Height) break;
							if( x < 0 ) x = 0;
							if( x >=m_Width) x = m_Width-1;
							
							intensity = grayImage.mpGray[m_Width*y + x];
							
							if( intensity > 70)
							{
								ipt2.x = x;
								ipt2.y = y;
								break;
							}
						}
					}
										
					// k = 0 seeds both edges as single points at the center chord's ends.
					if( k ==0 )
					{
						edge1sp.x = ipt1.x;
						edge1sp.y = ipt1.y;
						
						edge1ep.x = ipt1.x;
						edge1ep.y = ipt1.y;
						
						edge2sp.x = ipt2.x;
						edge2sp.y = ipt2.y;
						
						edge2ep.x = ipt2.x;
						edge2ep.y = ipt2.y;
						
					}else if( w <=10 )
					{
						
						int gap = 2;
						
						// A side grows only while both new ends stay within Manhattan distance 2
						// of the current edge ends. For example, (100, 50) to (101, 52) is 3,
						// which stops it.
						if( Math.abs(edge1sp.x - ipt1.x) +
							Math.abs(edge1sp.y - ipt1.y) > gap )
							w = 10;
						
						else if( Math.abs(edge2sp.x - ipt2.x) +
								Math.abs(edge2sp.y - ipt2.y) > gap )
							w = 10;
						else
						{
							edge1sp.x = ipt1.x;
							edge1sp.y = ipt1.y;
							
							edge2sp.x = ipt2.x;
							edge2sp.y = ipt2.y;
						}
					}else
					{						
						int gap = 2;
						
						if( Math.abs(edge1ep.x - ipt1.x) +
							Math.abs(edge1ep.y - ipt1.y) > gap )
							w = 20;
						
						else if( Math.abs(edge2ep.x - ipt2.x) +
								Math.abs(edge2ep.y - ipt2.y) > gap )							
							w = 20;
						
						else
						{
							edge1ep.x = ipt1.x;
							edge1ep.y = ipt1.y;
							
							edge2ep.x = ipt2.x;
							edge2ep.y = ipt2.y;
						}						
					}					
				}			
				isResult = true;				
				invalidate();				
				// The Intent carries no extras; receivers read the width through getDistance.
				Intent intent = new Intent(m_sBroadcaseID);
				getContext().sendBroadcast(intent);	// 毛髮굵기 값을 계산 완료 했다고 알림
		}
	}
	
	/**
	 * Same chord search and edge walk as measurelength2, but the center is the darkest sample on
	 * the line instead of the middle of the dark run.
	 */
	public void measurelength()
	{
		isResult = false;
		
		if( mOrgbmp == null ){return;}
		 
		if( sp.x == ep.x && sp.y == ep.y )
		{
			return;
		}
		// IMAGE 에 대한 범위로 재조정..
		if( sp.x < 0 ) sp.x = 0;
		if( ep.x < 0 ) ep.x = 0;
		if( sp.y < 0 ) sp.y = 0;
		if( ep.y < 0 ) ep.y = 0;
		if( sp.x >= m_Width ) sp.x = m_Width-1;
		if( ep.x >= m_Width ) ep.x = m_Width-1;
		if( sp.y >= m_Height ) sp.y = m_Height-1;
		if( ep.y >= m_Height ) ep.y = m_Height-1;
		
		Point pt1 = new Point(sp.x,sp.y);
		Point pt2 = new Point(ep.x,ep.y);
		
		int miny, minx;
		int k;
		
		if(Math.abs(pt2.x - pt1.x) > Math.abs(pt2.y - pt1.y) )
		{
			int maxy, maxx;
			if( pt1.x < pt2.x )
			{
				miny = pt1.y; maxy = pt2.y; minx = pt1.x; maxx = pt2.x;
			}else
			{
				miny = pt2.y; maxy = pt1.y; minx = pt2.x; maxx = pt1.x;
			}
			
			if( (maxx - minx)+1 > 500 ) return;
			
			k = 0;			
			for( int x = minx; x<= maxx; x++ )
			{
				int y = (int)((double)(maxy-miny)/(double)(maxx-minx)*(x-minx)+miny);
				
				int intensity = grayImage.mpGray[m_Width*y + x];

				arrayIntensity[k] = intensity;
				arrayX[k] = x;
				arrayY[k] = y;
				k++;
			}

		}else
		{
			int maxy, maxx;
			if( pt1.y < pt2.y )
			{
				miny = pt1.y; maxy = pt2.y; minx = pt1.x; maxx = pt2.x;
			}else
			{
				miny = pt2.y; maxy = pt1.y; minx = pt2.x; maxx = pt1.x;
			}
			
			if( (maxy - miny)+1 > 500 ) return;
			
			k = 0;
			for( int y = miny; y<= maxy; y++ )
			{								
				int x = (int)((double)(maxx-minx)/(double)(maxy-miny)*(y-miny)+minx);
				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				arrayIntensity[k] = intensity;
				arrayX[k] = x;
				arrayY[k] = y;
				k++;
			}

		}

		int minTone = 256;
		
		boolean isTrue = false;
		
		// Strict < keeps the earliest of equal minima, the one nearest the minx (or miny) end.
		// minTone starts at 256, so any gray value up to 255 can be taken.
		for( int i=0; i<k ;i++ )
		{
			if( minTone > arrayIntensity[i] )
			{
				minTone = arrayIntensity[i];
				minx = arrayX[i];
				miny = arrayY[i];
				
				isTrue = true;
			}
		}
		
		if( isTrue == false ) return;		
		
		

		
		Point ipt1 = new Point(0,0);
		Point ipt2 = new Point(0,0);
		
		
		int mintheta = 0;
		double minDist = 10000;
		double DtoR = 0.01745328888888889;
		isTrue = false;
		
		// From here on the steps match measurelength2, centered on the darkest sample.
		for( int theta = -45; theta<=45 ; theta+=5)
		{
			
			ipt1.x = 0;
			ipt1.y = 0;
			
			ipt2.x = 500;
			ipt2.y = 500;

			boolean bisTrue1 = false;
			boolean bisTrue2 = false;
			
			
			
			// +x 방향
			for( int x=minx ; x < minx+30 ; x++ )
			{
				if( x<0 || x >=m_Width) break;
				int y = (int)(Math.tan( theta*DtoR)*(x-minx)+miny);
				if( y < 0 ) y = 0;
				if( y >= m_Height ) y = m_Height-1;
				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				if( intensity > 70)
				{
					ipt1.x = x;
					ipt1.y = y;
					bisTrue1 = true;
					break;
				}
			}
			
			for( int x=minx ; x >= minx-30 ; x-- )
			{
				if( x<0 || x >=m_Width) break;
				int y = (int)(Math.tan( theta*DtoR)*(x-minx)+miny);
				if( y < 0 ) y = 0;
				if( y >= m_Height ) y = m_Height-1;

				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				if( intensity > 70)
				{
					ipt2.x = x;
					ipt2.y = y;
					bisTrue2 = true;
					break;
				}				
			}
			
			if( bisTrue1 && bisTrue2)
			{
				double dist = Math.sqrt((ipt1.x - ipt2.x)*(ipt1.x - ipt2.x) + (ipt1.y - ipt2.y)*(ipt1.y - ipt2.y));

				if( dist < minDist )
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
		

		
		for( int theta = -90; theta<=90 ; theta+=5)
		{
			if(theta == -45) theta = 50;
			
			ipt1.x = 0;
			ipt1.y = 0;
			
			ipt2.x = 500;
			ipt2.y = 500;

			boolean bisTrue1 = false;
			boolean bisTrue2 = false;
			
			
			
			// +y 방향
			for( int y=miny ; y < miny+30 ; y++ )
			{
				if( y<0 || y >=m_Height) break;
				
				int x = 0;
				
				if( theta == 90 || theta == -90 )
					x = minx;
				else
					x = (int)(1/Math.tan( theta*DtoR)*(y - miny)+minx);
				if( x < 0 ) x = 0;
				if( x >=m_Width) x = m_Width-1;
				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				if( intensity > 70)
				{
					ipt1.x = x;
					ipt1.y = y;
					bisTrue1 = true;
					break;
				}
			}
			
			for( int y=miny ; y >= miny-30 ; y-- )
			{
				if( y<0 || y >=m_Height) break;
				
				int x = 0;
				
				if( theta == 90 || theta == -90 )
					x = minx;
				else
					x = (int)(1/Math.tan( theta*DtoR)*(y - miny)+minx);
				if( x < 0 ) x = 0;
				if( x >=m_Width) x = m_Width-1;
				
				int intensity = grayImage.mpGray[m_Width*y + x];
				
				if( intensity > 70)
				{
					ipt2.x = x;
					ipt2.y = y;
					bisTrue2 = true;
					break;
				}				
			}
			
			if( bisTrue1 && bisTrue2)
			{
				double dist = Math.sqrt((ipt1.x - ipt2.x)*(ipt1.x - ipt2.x) + (ipt1.y - ipt2.y)*(ipt1.y - ipt2.y));

				if( dist < minDist )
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
	
		
		
		if( isTrue )
		{
			// 선긋기 설정
				rstsp.x = pt1.x;
				rstsp.y = pt1.y;
				
				rstep.x = pt2.x;
				rstep.y = pt2.y;
				
				distance = minDist;
				
				int theta;
				
				// step along the perpendicular through the center and extend both hair edges
				for( int w=0; w<=20; w++)
				{
					if( w<=10 ) k = -w;
					else
					{
						k =w-10;
					}
						
					theta = mintheta + 90;	
					
					if( theta > 90 ) theta = theta - 180;
					
					int cx;
					int cy;
					
					if( Math.abs(theta) <=45)
					{
						cx = minx + k;
							
						cy = (int)(Math.tan( theta*DtoR)*(cx - minx)+miny);
						
						if( cx < 0 || cx >= m_Width ) 
						{
							if( w <=10 )
								w = 10;
							else
								w = 20;
							continue;
						}
							
						if( cy < 0 ) cy = 0;
						if( cy >= m_Height ) cy = m_Height-1;						
					}else
					{
						cy = miny + k;
						
						cx = (int)(1/Math.tan( theta*DtoR)*(cy - miny)+minx);
						
						if( cy < 0 || cy >= m_Height )
						{
							if( w <=10 )
								w = 10;
							else
								w = 20;
							continue;
						}
							
						if( cx < 0 ) cx = 0;
						if( cx >= m_Width ) cx = m_Width-1;						
					}

					int intensity = grayImage.mpGray[m_Width*cy + cx];
					
					if (intensity > 70)
					{
						if( w <=10 )
							w = 10;
						else
							w = 20;
						continue;
					}
					
					theta = mintheta;
					
					int x;
					int y;
					
					if( Math.abs(theta) <=45)
					{
						for( x=cx ; x < cx+30 ; x++ )
						{
							y = (int)(Math.tan( theta*DtoR)*(x-cx)+cy);
							if( x <0 || x >=m_Width) break;
							if( y < 0 ) y = 0;
							if( y >= m_Height ) y = m_Height-1;
							
							intensity = grayImage.mpGray[m_Width*y + x];
							
							if( intensity > 70)
							{
								ipt1.x = x;
								ipt1.y = y;
								break;
							}
						}
						
						for( x=cx ; x >= cx-30 ; x-- )
						{
							y = (int)(Math.tan( theta*DtoR)*(x-cx)+cy);
							if( x <0 || x >=m_Width) break;
							if( y < 0 ) y = 0;
							if( y >= m_Height ) y = m_Height-1;
							
							intensity = grayImage.mpGray[m_Width*y + x];
							
							if( intensity > 70)
							{
								ipt2.x = x;
								ipt2.y = y;
								break;
							}
						}
					}else{
						for( y=cy ; y < cy+30 ; y++ )
						{
							if( theta == 90 || theta == -90 )
								x = cx;
							else
								x = (int)(1/Math.tan( theta*DtoR)*(y - cy)+cx);
							
							if( y <0 || y >=m_Height) break;
							if( x < 0 ) x = 0;
							if( x >=m_Width) x = m_Width-1;
							
							intensity = grayImage.mpGray[m_Width*y + x];
							
							if( intensity > 70)
							{
								ipt1.x = x;
								ipt1.y = y;
								break;
							}
						}
						
						for( y=cy ; y >= cy-30 ; y-- )
						{
							if( theta == 90 || theta == -90 )
								x = cx;
							else
								x = (int)(1/Math.tan( theta*DtoR)*(y - cy)+cx);
							if( y <0 || y >=m_Height) break;
							if( x < 0 ) x = 0;
							if( x >=m_Width) x = m_Width-1;
							
							intensity = grayImage.mpGray[m_Width*y + x];
							
							if( intensity > 70)
							{
								ipt2.x = x;
								ipt2.y = y;
								break;
							}
						}
					}
										
					if( k ==0 )
					{
						edge1sp.x = ipt1.x;
						edge1sp.y = ipt1.y;
						
						edge1ep.x = ipt1.x;
						edge1ep.y = ipt1.y;
						
						edge2sp.x = ipt2.x;
						edge2sp.y = ipt2.y;
						
						edge2ep.x = ipt2.x;
						edge2ep.y = ipt2.y;
						
					}else if( w <=10 )
					{
						
						int gap = 2;
						
						if( Math.abs(edge1sp.x - ipt1.x) +
							Math.abs(edge1sp.y - ipt1.y) > gap )
							w = 10;
						
						else if( Math.abs(edge2sp.x - ipt2.x) +
								Math.abs(edge2sp.y - ipt2.y) > gap )
							w = 10;
						else
						{
							edge1sp.x = ipt1.x;
							edge1sp.y = ipt1.y;
							
							edge2sp.x = ipt2.x;
							edge2sp.y = ipt2.y;
						}
					}else
					{						
						int gap = 2;
						
						if( Math.abs(edge1ep.x - ipt1.x) +
							Math.abs(edge1ep.y - ipt1.y) > gap )
							w = 20;
						
						else if( Math.abs(edge2ep.x - ipt2.x) +
								Math.abs(edge2ep.y - ipt2.y) > gap )							
							w = 20;
						
						else
						{
							edge1ep.x = ipt1.x;
							edge1ep.y = ipt1.y;
							
							edge2ep.x = ipt2.x;
							edge2ep.y = ipt2.y;
						}						
					}					
				}			
				isResult = true;				
				invalidate();				
				Intent intent = new Intent(m_sBroadcaseID);
				getContext().sendBroadcast(intent);	// 毛髮굵기 값을 계산 완료 했다고 알림
		}
	}
	
	/**
	 * Width in bitmap pixels, not view pixels.
	 */
	public double getDistance()
	{
		return distance;
	}
	/**
	 * Drops the context reference kept in ctxt before the base class clears the cache.
	 */
	@Override
	public void destroyDrawingCache() {
		ctxt = null;
		super.destroyDrawingCache();
	}
	
}//end of class
