/*
 * Renders an image as a lit 3D heightmap with OpenGL ES 1.x, with gray intensity as vertex height
 * and the color image as vertex color. setImage or setImage2 must run before onSurfaceCreated,
 * because InitHeightMap there reads mGrayImg and clears marrVertexArray, which both of them
 * create. InitHeightMap builds one triangle-strip VertexArray per STEP_SIZE column step, and
 * onDrawFrame places the camera, applies the two angles and draws those strips in the same order.
 */
package com.lib.image;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLESRenderer implements GLSurfaceView.Renderer {
    private float _xAngle = -140.0f;
    private float _yAngle = 270.0f;
    /**
     * Camera x position passed to gluLookAt; the terrain is centered on the origin.
     */
    public float _eyeDist = -850.0f;
    /**
     * Pixel spacing between heightmap vertices along both image axes.
     */
    private int STEP_SIZE = 2;
    /**
     * Every strip has the same number of row steps, so the count left by the last strip built
     * serves all strips when drawing.
     */
    private int vertexcount = 0;
    private Image mImg = null;
    private Image mGrayImg = null;
    public Vector<VertexArray> marrVertexArray;

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Set the background color to black ( rgba ).
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        float[] ambientlight = {0.4f,0.4f,0.4f,1};
        float[] diffuselight = {0.8f,0.8f,0.8f,1};
        // A w of 1 makes LIGHT0 a positional light.
        float[] light0pos = {50,-150,50,1};

        gl.glLightfv(GL10.GL_LIGHT0,GL10.GL_AMBIENT, ambientlight, 0);
        gl.glLightfv(GL10.GL_LIGHT0,GL10.GL_DIFFUSE, diffuselight, 0);
        gl.glLightfv(GL10.GL_LIGHT0,GL10.GL_POSITION,light0pos,0);
        gl.glEnable(GL10.GL_LIGHT0);

        gl.glClearColor(0,0,0,1); //bgcolor
        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_COLOR_MATERIAL);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDepthFunc(GL10.GL_LEQUAL);

        // Setup the arrays ready to construct the triangles / heightmap.
        InitHeightMap();
    }



    /**
     * The far plane of 5000 lies beyond the default eye distance of 850.
     */
    public void onSurfaceChanged(GL10 gl, int _width, int _height)
    {
        gl.glViewport(0, 0, _width, _height);

        // Make sure height isn't 0 (avoid divide by zero).
        if ( _height > 0 && _width > 0 )
        {
            float aspect_ratio = (float)_width/_height;

            // Set the projection matrix to be the current matrix.
            gl.glMatrixMode( GL10.GL_PROJECTION);

            // Reset the matrix to identity.
            gl.glLoadIdentity();

            // Set up the perspective projection with the screen's aspect ratio.
            GLU.gluPerspective( gl, 45.0f, aspect_ratio, .10f, 5000.0f);

            // Set the Model View Matrix.
            gl.glMatrixMode( GL10.GL_MODELVIEW );
            gl.glLoadIdentity();
        }
    }

    public void setXAngle(float angle)
    {
        _xAngle = angle;
    }
    public float getXAngle()
    {
        return _xAngle;
    }
    public void setYAngle(float angle)
    {
        _yAngle = angle;
    }
    public float getYAngle()
    {
        return _yAngle;
    }

    /**
     * Heights come from the gray conversion of img and colors from img itself.
     */
    public void setImage(Image img)
    {
        ImageProcessing ip = new ImageProcessing();

        mImg = img;
        int width = (int) mImg.mWidth;
        int height = (int) mImg.mHeight;
        mGrayImg = new Image(width,height, true);
        ip.RGBToGray(mImg,mGrayImg);
        marrVertexArray = new Vector<VertexArray>();
    }
    /**
     * Heights come from imgR's red channel and colors from imgO.
     */
    public void setImage2(Image imgO, Image imgR)
    {
        mImg = imgO;
        int width = (int) imgR.mWidth;
        int height = (int) imgR.mHeight;
        mGrayImg = new Image(width,height, true);
        int intense;
        // Use the red channel of imgR as the height source
        for(int i=0;i<imgR.mArea;i++)
        {
            intense=(imgR.mpRGB[i]>>16)&0xff;
            mGrayImg.mpGray[i] = (short)intense;
        }
        marrVertexArray = new Vector<VertexArray>();
    }

    public void onDrawFrame(GL10 gl)
    {
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // Eye at (_eyeDist, 0, 1.4) looking toward (0, 0, 4.6) with z up; the rotations then turn
        // the terrain about y and then z.
        GLU.gluLookAt(gl, _eyeDist, 0, 1.4f, 0.0f, 0.0f, 4.6f, 0.0f, 0.0f, 1.0f);

        gl.glRotatef(_xAngle, 0, 1.0f, 0);
        gl.glRotatef(_yAngle, 0, 0, 1.0f);

        // Finally we can now render the terrain to the screen.
        RenderHeightMap(gl);
    }

    private void InitHeightMap() // Build one vertex strip per column step of the heightmap
    {
        int X = 0;
        marrVertexArray.removeAllElements();
        // Stops one step short of the edge because each strip also reads column X+STEP_SIZE; width
        // 640 gives X = 0, 2, ..., 636, or 319 strips.
        for (X = 0; X < mGrayImg.mWidth - STEP_SIZE; X+=STEP_SIZE)
        {
            VertexArray varr = new VertexArray();
            InitHeightMapX(X,varr);
            marrVertexArray.add(varr);
        }
    }
    private void InitHeightMapX(int X, VertexArray varr) // Build the vertex and color buffers of the strip at column X
    {
        if (mGrayImg != null)
        {
            int		x, y, z, col;
            int		nCount;
            short vertices[] = new short[4*3];
            float colors[] = new float[4*4];

            // Capacity in vertices, 4 per row step: height 480 gives 962, while the loop writes
            // 239 steps of 4 = 956.
            nCount = 4*(mGrayImg.mHeight+1)/STEP_SIZE;

            // Direct native-order buffers for GL client arrays: 3 shorts of 2 bytes per vertex,
            // and below 4 floats of 4 bytes per color.
            varr.vbb = ByteBuffer.allocateDirect(nCount * 2 * 3);
            varr.vbb.order(ByteOrder.nativeOrder());
            varr.vertexBuffer = varr.vbb.asShortBuffer();

            varr.cbb = ByteBuffer.allocateDirect(nCount * 4 * 4);
            varr.cbb.order(ByteOrder.nativeOrder());
            varr.colorBuffer = varr.cbb.asFloatBuffer();

            vertexcount = 0;
            for ( int Y = 0; Y < (mGrayImg.mHeight - STEP_SIZE); Y+=STEP_SIZE )
            {
                // Each step appends (X,Y), (X,Y+S), (X+S,Y), (X+S,Y+S); image rows become z,
                // height becomes y, and x and z are shifted by half the size to center the
                // terrain.
                x = X;
                y = Height(X, Y );
                z = Y;
                col = mImg.mpRGB[z*mImg.mWidth+x];
                // Dividing by 256 maps 255 to just under 1.0.
                colors[0] = (float)((col>>16)&0x000000ff)/256.0f;
                colors[1] = (float)((col>>8)&0x000000ff)/256.0f;
                colors[2] = (float)(col&0x000000ff)/256.0f;
                colors[3] = 1.0f;
                vertices[0] = (short)(x-(mGrayImg.mWidth/2));vertices[1] = (short)y;vertices[2] = (short)(z-(mGrayImg.mHeight/2));

                x = X;
                y = Height(X, Y+STEP_SIZE );
                z = Y+STEP_SIZE;
                col = mImg.mpRGB[z*mImg.mWidth+x];
                colors[4] = (float)((col>>16)&0x000000ff)/256.0f;
                colors[5] = (float)((col>>8)&0x000000ff)/256.0f;
                colors[6] = (float)(col&0x000000ff)/256.0f;
                colors[7] = 1.0f;
                vertices[3] = (short)(x-(mGrayImg.mWidth/2));vertices[4] = (short)y;vertices[5] = (short)(z-(mGrayImg.mHeight/2));

                x = X+STEP_SIZE;
                y = Height(X+STEP_SIZE, Y );
                z = Y;
                col = mImg.mpRGB[z*mImg.mWidth+x];
                colors[8] = (float)((col>>16)&0x000000ff)/256.0f;
                colors[9] = (float)((col>>8)&0x000000ff)/256.0f;
                colors[10] = (float)(col&0x000000ff)/256.0f;
                colors[11] = 1.0f;
                vertices[6] = (short)(x-(mGrayImg.mWidth/2));vertices[7] = (short)y;vertices[8] = (short)(z-(mGrayImg.mHeight/2));

                x = X+STEP_SIZE;
                y = Height(X+STEP_SIZE, Y+STEP_SIZE );
                z = Y+STEP_SIZE;
                col = mImg.mpRGB[z*mImg.mWidth+x];
                colors[12] = (float)((col>>16)&0x000000ff)/256.0f;
                colors[13] = (float)((col>>8)&0x000000ff)/256.0f;
                colors[14] = (float)(col&0x000000ff)/256.0f;
                colors[15] = 1.0f;
                vertices[9] = (short)(x-(mGrayImg.mWidth/2));vertices[10] = (short)y;vertices[11] = (short)(z-(mGrayImg.mHeight/2));

                vertexcount += 4;
                varr.vertexBuffer.put(vertices);
                varr.colorBuffer.put(colors);
            }
            // Rewinds so glVertexPointer and glColorPointer read from the first vertex.
            varr.vertexBuffer.position(0);
            varr.colorBuffer.position(0);
        }
    }
    /**
     * Coordinates wrap modulo the gray image size, and values are squeezed toward 130..200: the
     * distance below 130 is cut to a fifth and above 200 to a hundredth, so 30 gives 110, 0 gives
     * 104 and 250 gives 200.
     */
    private int Height(int X, int Y) // This returns the height from a height map index
    {
        int		x, y;
        int		nd;

        if (mGrayImg == null)
        {
            nd = 0;
        }
        else
        {
            x = X % mGrayImg.mWidth;
            y = Y % mGrayImg.mHeight;

            nd = mGrayImg.mpGray[y*(mGrayImg.mWidth)+x];
            if ( nd < 0) nd += 256;
            int nthresholdh = 200;
            int nthresholdl = 130;
            if ( nd < nthresholdl )	nd = nthresholdl + (nd - nthresholdl)/5;
            else if ( nd > nthresholdh ) nd = nthresholdh + (nd - nthresholdh)/100;
        }
        return nd;
    }
    private void RenderHeightMap(GL10 gl)
    {
        VertexArray varr;

        // Enable the vertex and color array states.
        gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
        gl.glEnableClientState( GL10.GL_COLOR_ARRAY);
        int index = 0;
        // Same stepping as InitHeightMap, so index matches the strip built for this X.
        for ( int X = 0; X < (mGrayImg.mWidth - STEP_SIZE); X+=STEP_SIZE )
        {
            // Get a pointer to the vertex array buffer.
            varr = marrVertexArray.get(index);

            // Point to the vertex buffer.
            if (vertexcount>0)
            {
                gl.glVertexPointer( 3, GL10.GL_SHORT, 0, varr.vertexBuffer );
                gl.glColorPointer(4, GL10.GL_FLOAT, 0,  varr.colorBuffer);
                gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, vertexcount );
            }
            index++;
        }
        gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
        gl.glDisableClientState( GL10.GL_COLOR_ARRAY );
    }
}
