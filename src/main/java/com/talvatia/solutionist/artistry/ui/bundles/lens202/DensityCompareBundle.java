/*
 * Serves as the comparison counterpart of the same hair density mode. It reports the same mode
 * name, JSON key, lens type and mode identifiers as DensityBundle, and it formats and scores the
 * stored results by the same rules. It opens no counting dialog. The stored density figure, which
 * is the marker sum times 5, drives the text. The base score, raised to 1 when that figure is
 * positive, drives the progress bar and the level. It also holds its own copy of the CountDots
 * marker view with the same geometry.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.HairCompareBundle;
import com.talvatia.solutionist.artistry.utils.AramProgress;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class DensityCompareBundle extends HairCompareBundle {
	private final String TAG = getClass().getSimpleName();
	
	public DensityCompareBundle(Activity activity, JSONObject customer) {
		super(activity, customer);
	}
	
	/* override */
	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.HairDensity);
	}
	
	/* override */
	@Override
	public String get3DFileName() {
		return null;
	}
	
	/* override */
	@Override
	protected void initView(View view) {
		super.initView(view);
	}
	
	/* override */
	@Override
	public String getJSONKeyName() {
		return "HairDensity";
	}
	
	/* override */
	@Override
	protected void refreshResultDescription() {
		super.refreshResultDescription();
		
		double dResult = getExternResultValue();
		TextView tvResult = (TextView)getView().findViewById(R.id.diagnosis_result_sub_result);
		if(tvResult != null) {
			if(dResult > 0) {
				tvResult.setText(String.format("%.0f %s", dResult, getString(R.string.DensityUnit)));
			} else if(getResultValue() == 100) {
				tvResult.setText("0 " + getString(R.string.DensityUnit));
			} else {
				tvResult.setText("");
			}
		}
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairCompareBundle#refreshProgress(boolean, boolean)
	 */
	@Override
	public void refreshProgress(boolean animation, boolean bAve) {
		// Does nothing until the view exists. With bAve set, it also fills the average bar with
		// the standard value for this mode at the shared age and skin type.
		Log.v("PR", "call refreshProgress, this : " + this);
		if(getView() != null) {
			
			if(bAve) {
				AramProgress apAve = (AramProgress)getView().findViewById(R.id.progress_ave);
				apAve.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), animation);
			}
			
			AramProgress ap = (AramProgress)getView().findViewById(R.id.progress_value);
			int nValue = getResultValue();
			Log.v("DE", "value : " + nValue);
			ap.setProgress(nValue, animation);
		}
		
	}
	
	/* override */
	@Override
	public int getResultValue() {
		int value = super.getResultValue();
		if(value == 0) {
			Log.v("DE", "getExternResultValue() : " + getExternResultValue() + ", getExternResultValue() > 0 : " + (getExternResultValue() > 0));
			if(getExternResultValue() > 0) {
				value = 1;
			}
		}
		return value;
	}
	
	/* override */
	@Override
	public int getCurrentModeLevel() {
		HairConverter converter = new HairConverter();
		converter.setMode(getMode());
		
		double result = getExternResultValue();
		
		int level = 0;
		if(getResultValue() == 100) {
			level = 1;
		} else if(result > 0) {
			level = HairConverter.getLevelFromScore(getResultValue());
		}
		
		return level;
	}
	
	/* override */
	@Override
	public String getLenseType() {
		return "202";
	}
	
	/*override*/
	@Override
	public String getMode() {
		return "MODE_HAIR_DENSITY";
	}
	
	/* Override */
	@Override
	public String getModeName() {
		return "Density";
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairCompareBundle#getCurrentModelLevelMethod()
	 */
	@Override
	protected Method getCurrentModelLevelMethod() {
		return null;
	}
	
	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}
	
	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}
	
	/**
	 * Marker view centred on (x, y) through its margins, with its value drawn as a coloured dot
	 * and a number above it. Values 1, 2 and 3 are red, blue and green.
	 */
	class CountDots extends ImageView {
		private Paint mPaint = null;
		private Paint mTextPaint = null;
		public int mCount = 0;
		public Point mPoint = null;
		
		public CountDots(Context context, int level, float x, float y) {
			super(context);
			mCount = level;
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
			params.leftMargin = (int)x - (WIDTH >> 1);
			params.topMargin = (int)y - (HEIGHT >> 1);
			
			setLayoutParams(params);
			
			mPaint = new Paint();
			mTextPaint = new Paint();
			mTextPaint.setTextSize(Utils.getPxFromDip(getActivity(), 22));
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setDither(true);
			mTextPaint.setAntiAlias(true);
			mTextPaint.setLinearText(true);
			mTextPaint.setStrokeWidth(2.0f);
			switch(mCount) {
			case 1 : 
				mPaint.setColor(Color.RED);
				mTextPaint.setColor(Color.RED);
				break;
			case 2 :
				mPaint.setColor(Color.BLUE);
				mTextPaint.setColor(Color.BLUE);
				break;
			case 3 :
				mPaint.setColor(Color.GREEN);
				mTextPaint.setColor(Color.GREEN);
				break;
			}
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			canvas.drawCircle(WIDTH >> 1, HEIGHT >> 1, Utils.getPxFromDip(getActivity(), 3), mPaint);
			canvas.drawText(""+mCount, WIDTH /2, HEIGHT / 2 - Utils.getPxFromDip(getActivity(), 7), mTextPaint);
		}
	}
	
	/**
	 * Marker size in pixels, from 50 dp and 70 dp, shared by the constructor and onDraw so layout
	 * and drawing line up.
	 */
	private final int WIDTH = (int)Utils.getPxFromDip(getActivity(), 50);
	private final int HEIGHT = (int)Utils.getPxFromDip(getActivity(), 70);
}
