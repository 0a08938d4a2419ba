/*
 * Shows one or two decoded image files through an OpenGL renderer and turns finger drags into view
 * changes. Callers first pick files with InitbyIntent or InitbyFilePath. Both run LoadImage to
 * decode bitmaps into pixel images, then hand them to the renderer. Touch moves queue angle and
 * eye-distance updates onto the GL thread.
 */
package com.lib.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class OpenGLESView extends GLSurfaceView {   
    public String m_sDiagnosisImage;
    public String m_sDiagnosisImageR;
    
    private OpenGLESRenderer _renderer;
    private float _x;
    private float _y;
    
    private Bitmap mOrgbmp = null;
    private Bitmap mResbmp = null;
    
    Image originalimg = null;
    Image resultimg = null;
    
    public OpenGLESView(Context context ) {
        super(context);
        this._renderer = null;
        this._x = 0;
        this._y = 0;
        
        if (this._renderer == null) {
            this._renderer = new OpenGLESRenderer();
        }
        this.setRenderer(this._renderer);        
    }
    
    public void InitbyIntent(Intent i) {
        this.m_sDiagnosisImage = i.getStringExtra("Diag_file");
        // The intent supplies one path, so both decodes read the same file and only the original
        // image goes to the renderer.
        this.m_sDiagnosisImageR = this.m_sDiagnosisImage;
        this.LoadImage();
        if (originalimg != null) {
            this._renderer.setImage(originalimg);
        }
    }
    
    public void InitbyFilePath(String filepathO, String filepathR) {
        this.m_sDiagnosisImage = filepathO;
        this.m_sDiagnosisImageR = filepathR;
        this.LoadImage();
        if (originalimg != null) {
            this._renderer.setImage2(originalimg, resultimg);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Storing the press point makes the first move measure its offset from where the finger
        // landed.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            this._x = e.getX();
            this._y = e.getY();
        }
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: moving the finger 10 px right gives xdiff -10, so _eyeDist grows by 10.
            // Moving 5 px up gives ydiff 5, adding 5 to the X angle. The work is queued so the
            // renderer is changed on its own thread.
            final float xdiff = this._x - e.getX();
            final float ydiff = this._y - e.getY();
        
            // Vertical drag tilts the view, horizontal drag changes the eye distance
            queueEvent(new Runnable(){
                @Override
                public void run() {
                    if (_renderer != null) {
                        _renderer.setXAngle(_renderer.getXAngle() + ydiff);
                        _renderer._eyeDist -= xdiff;
                    }
                }});
            
            // Resetting the reference point makes each move apply only its step since the previous
            // event.
            this._x = e.getX();
            this._y = e.getY();
            
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }
    
    public void LoadImage() {
        mOrgbmp = BitmapFactory.decodeFile(m_sDiagnosisImage);
        mResbmp = BitmapFactory.decodeFile(m_sDiagnosisImageR);
        
        // If either file fails to decode, both images keep their earlier values, which are null
        // before any successful load.
        if (mOrgbmp != null && mResbmp != null) {
            originalimg = new Image(mOrgbmp.getWidth(), mOrgbmp.getHeight(), false);
            // Copies every pixel row by row, with the stride equal to the width, into the image's
            // ARGB int buffer.
            mOrgbmp.getPixels(originalimg.mpRGB, 0, originalimg.mWidth, 0, 0, originalimg.mWidth, originalimg.mHeight);
            resultimg = new Image(mResbmp.getWidth(), mResbmp.getHeight(), false);
            mResbmp.getPixels(resultimg.mpRGB, 0, resultimg.mWidth, 0, 0, resultimg.mWidth, resultimg.mHeight);
        }
    }
    
}
