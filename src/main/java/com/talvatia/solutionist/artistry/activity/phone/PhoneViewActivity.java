/*
 * Phone variant of the view screen: it selects the view menu entry, supplies the paint layout and
 * its parent from the layout, and builds saved images by decoding picture file paths and drawing
 * them onto the given canvas through drawToCanvasIfNotNull.
 */
package com.talvatia.solutionist.artistry.activity.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.talvatia.paint.PaintLayout;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ViewActivity;
import com.talvatia.solutionist.artistry.utils.Utils;

public class PhoneViewActivity extends ViewActivity {
	
	private static final String TAG = "TEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usePhoneMenu();
        findViewById(R.id.main_menu_view).setSelected(true);
    }
	
	@Override
	protected PaintLayout getPaintLayout() {
		return (PaintLayout)findViewById(R.id.paint_layout);
	}

	@Override
	protected View getPaintParentLayout() {
		return findViewById(R.id.paint_layout_parent);
	}
	
	@Override
	protected void saveView1(Canvas canvas, String picture) {
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(picture), 0, 0);		
	}

	@Override
	protected void saveView2(Canvas canvas, String picture1, String picture2) {
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(picture1), 0, 0);
		// Each path is decoded separately, and each picture gets its own trailing arguments: 0, 0
		// for the first and 0, 1 for the second.
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(picture2), 0, 1);
	}
	
	@Override
	protected Bitmap createView2Bitmap() {
		Bitmap cover;    							
		// 640 by 960 pixels, room for two 640x480 images one above the other; RGB_565 takes 2
		// bytes per pixel and has no alpha, so the bitmap needs 1,228,800 bytes.
		cover = Bitmap.createBitmap(640*1, 480*2, Bitmap.Config.RGB_565);
		return cover;
	}
}
