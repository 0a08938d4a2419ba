/*
 * Lets the user mark points on the captured picture inside a dialog, then turns the marks into a
 * density score and saves an annotated image. Each tap on the picture adds a CountDots marker that
 * carries the currently selected value of 1, 2 or 3. The sum of the marker values times 5 is the
 * density figure that is shown and scored through HairConverter. showDialog keeps a copy of the
 * marker list, and its dismiss listener restores that copy when the dialog was cancelled.
 * onDialogOk stores the score and the raw figure, draws the background and the markers into the
 * diagnosis image file, and refreshes the result views. onShot drops all markers and results when
 * a new picture is taken.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens202;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.AramProgress;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class DensityBundle extends HairDiagnosisBundle implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Value given to the next marker. The 1/2/3 buttons in onClick set it, and showDialog resets
	 * it to 1 each time the dialog opens.
	 */
	private int mSelectedCount = 1;
	
	/**
	 * Markers in the order they were placed, so undo can remove the last one. It is null after
	 * onShot until showDialog creates a new list.
	 */
	private ArrayList<CountDots> mCounts = null;
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP adds a marker, so a drag adds a single marker where the finger lifts.
			// Returning true for every event, DOWN included, is what makes the view receive the
			// later UP.
			switch(event.getAction()) {
			case MotionEvent.ACTION_UP :
				CountDots dot = new CountDots(getActivity(), mSelectedCount, (int)event.getX(), (int)event.getY());
				mBackground.addView(dot);
				mCounts.add(dot);
				doCount();
				getView().playSoundEffect(SoundEffectConstants.CLICK);
			}
			return true;
		}
	};
	
	/**
	 * Marker view of WIDTH by HEIGHT pixels. Its position lives only in its RelativeLayout
	 * margins, and onDialogOk reads those margins to redraw it.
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
			// Offsets by half the size so the view's centre sits on the touch point. For example,
			// WIDTH 100 px and x 300 give leftMargin 250.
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
			// Any value other than 1, 2 or 3 leaves both paints at their default colour.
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
			
			// Draws a 3 dp dot at the view centre, with the value's text baseline 7 dp above it.
			// onDialogOk repeats this exact geometry when it builds the saved image.
			canvas.drawCircle(WIDTH >> 1, HEIGHT >> 1, Utils.getPxFromDip(getActivity(), 3), mPaint);
			canvas.drawText(""+mCount, WIDTH /2, HEIGHT / 2 - Utils.getPxFromDip(getActivity(), 7), mTextPaint);
		}
	}
	
	public DensityBundle(Activity activity, JSONObject customer) {
		super(activity, customer);
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#getDiagnosisModeName(android.content.Context)
	 */
	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.HairDensity);
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#get3DFileName()
	 */
	@Override
	public String get3DFileName() {
		return null;
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#initView(android.view.View)
	 */
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		notUseCompare();
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#getJSONKeyName()
	 */
	@Override
	public String getJSONKeyName() {
		return "HairDensity";
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#runDiagnosis()
	 */
	@Override
	protected void runDiagnosis() {
		showDialog();
		alwaysUseAnalysis();
	}
	
	/**
	 * Selects only the button whose id matches and clears the selection on the other two.
	 */
	private void initSelectedIcon(int id) {
		int[] ids = new int[]{R.id.density_dialog_1, R.id.density_dialog_2, R.id.density_dialog_3};
		
		for(int i = 0; i < ids.length; i++) {
			View iv = mDensityView.findViewById(ids[i]);
			
			if(id == ids[i]) {
				iv.setSelected(true);
			} else {
				iv.setSelected(false);
			}
		}
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#refreshResultDescription()
	 */
	@Override
	protected void refreshResultDescription() {
		super.refreshResultDescription();
		
		double dResult = getExternResultValue();
		TextView tvResult = (TextView)getView().findViewById(R.id.diagnosis_result_sub_result);
		if(tvResult != null) {
			// A positive stored figure is printed with no decimals, so a marker sum of 12 stored
			// as 60 shows as "60" plus the unit. A score of 100 with no positive figure shows as
			// zero, and anything else shows blank.
			if(dResult > 0) {
				tvResult.setText(String.format("%.0f %s", dResult, getString(R.string.DensityUnit)));
			} else if(getResultValue() == 100) {
				tvResult.setText("0 " + getString(R.string.DensityUnit));
			} else {
				tvResult.setText("");
			}
		}
	}
	
	private Dialog mDialog = null;
	private View mDensityView = null;
	private RelativeLayout mBackground = null;
	private ArrayList<CountDots> mCopyDots = null;
	private boolean mIsCanceled = false;
	/**
	 * Marker size in pixels, from 50 dp and 70 dp. The on-screen views and the redraw in
	 * onDialogOk both use it, so the two always agree.
	 */
	private final int WIDTH = (int)Utils.getPxFromDip(getActivity(), 50);
	private final int HEIGHT = (int)Utils.getPxFromDip(getActivity(), 70);
	
	/**
	 * Sums the marker values rather than counting markers, so markers valued 1, 3 and 2 give 6.
	 * mCounts must be non-null.
	 */
	private int getCount() {
		int count = 0;
		for(CountDots cnt : mCounts) {
			count += cnt.mCount;
		}
		return count;
	}
	
	private void doCount() {
		TextView tv = (TextView)mDensityView.findViewById(R.id.density_count);
		int count = getCount();
		
		Spanned span = null;
		// Drops the first three characters of the colour string, so that an #AARRGGBB value leaves
		// only the RRGGBB digits needed by the HTML font tag.
		String colorString = getActivity().getResources().getString(R.color.color_hair).substring(3);
		// On a phone, the density and the total go into two text views. On other devices they
		// share one line. A sum of 6 shows 30 with the unit, then the total 6 with its count
		// label.
		if(ConnectActivity.isPhone(getActivity())) {
			span = Html.fromHtml(String.format("<font color='#" + colorString + "'>%d</font> %s ", count * 5, getString(R.string.DensityUnit)));
			
			TextView tvTotal = (TextView)mDensityView.findViewById(R.id.density_count_total);
			tvTotal.setText(Html.fromHtml(String.format("(%s <font color='#" + colorString + "'>%d</font> %s)", getString(R.string.Total), count, getString(R.string.EA))));
		} else {
			span = Html.fromHtml(String.format("<font color='#" + colorString + "'>%d</font> %s  (%s <font color='#" + colorString + "'>%d</font> %s)", count * 5, getString(R.string.DensityUnit), getString(R.string.Total), count, getString(R.string.EA)));
		}
		tv.setText(span);
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#onShot(byte[])
	 */
	@Override
	public boolean onShot(byte[] data) {
		// A new picture invalidates the old markers. A null list makes showDialog start empty, and
		// both results go back to 0.
		mCounts = null;
		setResultValue(0);
		setExternResultValue(0d);
		
		return super.onShot(data);
	}
	
	/**
	 * show analysis dialog
	 */
	private void showDialog() {
		// Closes any dialog still open before a new one is built. Only one dialog is tracked in
		// mDialog.
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		
		// This flag stays set while the dialog is open. The dismiss listener clears it.
		CameraData.getInstance().setIsDialog(true);
		
		mDensityView = getActivity().getLayoutInflater().inflate(R.layout.density_dialog, null);
		mBackground = (RelativeLayout)mDensityView.findViewById(R.id.img_picture);
		mBackground.setOnTouchListener(mTouchListener);
		// The dialog background is the original picture decoded from getOrgFileName. onDialogOk
		// draws this same drawable into the saved image.
		Bitmap bmpBackground = Utils.decodeFile(getOrgFileName());
		mBackground.setBackgroundDrawable(new BitmapDrawable(bmpBackground));
		
		if(mCounts == null) {
			mCounts = new ArrayList<DensityBundle.CountDots>();
		}
		
		// keep the dots as they were, so a cancel can restore them
		mCopyDots = new ArrayList<CountDots>();
		// The copy holds the same view objects, not clones. A restore after a cancel therefore
		// brings back the very markers that existed when the dialog opened.
		for(CountDots cd : mCounts) {
			mCopyDots.add(cd);
		}
		// Shows the total for any markers kept from an earlier confirmed dialog.
		doCount();
		
		int[] ids = new int[]{R.id.density_dialog_1, R.id.density_dialog_2, R.id.density_dialog_3};
		for(int id : ids) {
			ImageView iv = (ImageView)mDensityView.findViewById(id);
			iv.setOnClickListener(this);
		}
		mSelectedCount = 1;
		initSelectedIcon(R.id.density_dialog_1);
		
		mDensityView.findViewById(R.id.density_dialog_undo).setOnClickListener(this);
		mDensityView.findViewById(R.id.density_dialog_reset).setOnClickListener(this);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inMutable = true;
		
		Log.v("AK", "call diagnosis, mCounts.length : " + mCounts.size());
		// A marker kept from an earlier dialog may still be attached to that dialog's background.
		// A view can have only one parent, so it is detached before addView, which would otherwise
		// throw.
		for(CountDots dot : mCounts) {
			ViewParent vp = dot.getParent();
			Log.v("AK", "dot : " + dot + ", vp : " + vp);
			if(vp != null) {
				((ViewGroup)vp).removeView(dot);
			}
			
			mBackground.addView(dot);
		}
		
		// Phones get a full-screen dialog with the layout's own close and OK buttons. Close sets
		// mIsCanceled before dismissing, so the dismiss listener restores the copy.
		if(ConnectActivity.isPhone(getActivity())) {
			mDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
			mDialog.setContentView(mDensityView);
			mDensityView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIsCanceled = true;
					mDialog.dismiss();
				}
			});
			
			mDensityView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDialogOk();
					mDialog.dismiss();
					
				}
			});
		} else {
			// On other devices, a layout without the dummy view uses the AlertDialog's built-in OK
			// and Cancel buttons, which also dismiss the dialog. A layout that has the dummy view
			// uses its own density_ok and density_cancel buttons instead.
			View dummy = (View)mDensityView.findViewById(R.id.density_dialog_size_dummy);
			if(dummy == null) {
				mDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.HairDensity)
				.setView(mDensityView)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDialogOk();
					}
				
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDialogCancel();
					}
				})
				.create();
			} else {
				mDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.HairDensity)
				.setView(mDensityView)
				.create();
				
				View ok = (View)mDensityView.findViewById(R.id.density_ok);
				if(ok != null) {
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onDialogOk();
						}
					});
				}
				
				View cancel = (View)mDensityView.findViewById(R.id.density_cancel);
				if(cancel != null) {
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onDialogCancel();
							mDialog.dismiss();
						}
					});
				}
			}
			// Not cancelable, so the back key cannot close the dialog on these devices. Only the
			// OK and Cancel paths can close it.
			mDialog.setCancelable(false);
		}
		
		// A cancel, such as back on the phone dialog, also counts as a cancel, so the markers are
		// restored.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.v("AK", "onCancel call");
				mIsCanceled = true;
			}
		});
		
		// Every close ends here. It detaches all current markers from this dialog's background,
		// and after a cancel it replaces them with the copy taken at opening. The copy and the
		// flag are then reset for the next dialog. After OK the markers stay in mCounts and
		// reappear on the next opening.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog = null;
				
				for(CountDots dot : mCounts) {
					mBackground.removeView(dot);
				}
				
				if(mIsCanceled) {
					mCounts.clear();
					for(CountDots dot : mCopyDots) {
						mCounts.add(dot);
					}
				}
				Log.v("AK", "mIsCanceled : " + mIsCanceled + ", mCounts.leng : " + mCounts.size());
				
				mCopyDots.clear();
				mCopyDots = null;
				mIsCanceled = false;
				
				CameraData.getInstance().setIsDialog(false);
			}
		});
		AramDialog.getInstance().showDialog(mDialog);
	}
	
	private void onDialogCancel() {
		mIsCanceled = true;
	}
	
	/**
	 * Scores the marker sum times 5. For example, a sum of 6 gives 30, which goes to the
	 * converter. Any positive figure gets a score of at least 1, so marked points never read as a
	 * zero score.
	 */
	private void onDialogOk() {
		HairConverter converter = new HairConverter();
		converter.setMode("MODE_HAIR_DENSITY");
		int nResult = getCount() * 5;
        int score = converter.getScore(nResult);
        if(nResult > 0) {
        	score = Math.max(score, 1);
        }
        Log.v("HD", "score : " + score);
		
		setResultValue(score);
		setExternResultValue(nResult);
		
		for(CountDots dot: mCounts) {
			dot.setDrawingCacheEnabled(true);
		}
		mBackground.setDrawingCacheEnabled(true);
		Drawable d = mBackground.getBackground();
		// The bitmap matches the background view's size. The view sets its background's bounds to
		// that size, so the picture fills the canvas before the markers are drawn over it.
		Bitmap temp = Bitmap.createBitmap(mBackground.getWidth(), mBackground.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(temp);
		d.draw(canvas);
		
		// Redraws each marker at its margin offset, using the same centre, radius and text offset
		// as CountDots.onDraw.
		for(CountDots dot : mCounts) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) dot.getLayoutParams();
			canvas.drawCircle((WIDTH >> 1) + param.leftMargin, (HEIGHT >> 1) + param.topMargin, Utils.getPxFromDip(getActivity(), 3), dot.mPaint);
			canvas.drawText(""+dot.mCount, (WIDTH >> 1) + param.leftMargin, (HEIGHT >> 1) - Utils.getPxFromDip(getActivity(), 7) + param.topMargin, dot.mTextPaint);
		}
		
		// Scales to 640×480 whatever the view's aspect ratio.
		Bitmap bm = Bitmap.createScaledBitmap(temp, 640, 480, false);
		
		for(CountDots dot: mCounts) {
			dot.setDrawingCacheEnabled(false);
		}
		mBackground.setDrawingCacheEnabled(false);
		
		FileOutputStream fos = null;
		// Writes a quality-100 JPEG to getDiagFileName. A failure is only printed, and the result
		// refresh below still runs.
		try {
			fos = new FileOutputStream(getDiagFileName());
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		doResultAnimation();
		showDiagImage();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, false);
		refreshDiagnosisBtn();
		
		View view = (View)getView().findViewById(R.id.compare_btn);
		if(view != null) {
			view.setEnabled(true);
		}
		
		// Dismissing with mIsCanceled false keeps the confirmed markers in mCounts for the next
		// opening.
		mDialog.dismiss();
		notifyDiagnosis();
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#refreshProgress(boolean, boolean)
	 */
	@Override
	public void refreshProgress(boolean animation, boolean bAve) {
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
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#getResultValue()
	 */
	@Override
	public int getResultValue() {
		// Raises a base score of 0 to 1 whenever a positive density figure exists. This keeps it
		// consistent with the minimum score applied in onDialogOk.
		int value = super.getResultValue();
		if(value == 0) {
			Log.v("DE", "getExternResultValue() : " + getExternResultValue() + ", getExternResultValue() > 0 : " + (getExternResultValue() > 0));
			if(getExternResultValue() > 0) {
				value = 1;
			}
		}
		return value;
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#getCurrentModeLevel()
	 */
	@Override
	public int getCurrentModeLevel() {
		HairConverter converter = new HairConverter();
		converter.setMode(getMode());
		
		double result = getExternResultValue();
		
		int level = 0;
		// A score of 100 maps to level 1. A positive figure maps to HairConverter's level for the
		// score, and no figure maps to level 0.
		if(getResultValue() == 100) {
			level = 1;
		} else if(result > 0) {
			level = HairConverter.getLevelFromScore(getResultValue());
		}
		
		return level;
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#getDiagnosisDialog()
	 */
	@Override
	protected Dialog getDiagnosisDialog() {
		// Null whenever no dialog is open, because the dismiss listener clears it.
		return mDialog;
	}
	
	/**
	 * override method
	 */
	@Override
	public String getLenseType() {
		return "202";
	}
	
	/**
	 * override method
	 * @see com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle#getLED()
	 */
	@Override
	protected int getLED() {
		return 10;
	}

	/**
	 * override method
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The three value buttons only change the value used for later taps. Undo removes the most
		// recently placed marker, and reset removes all of them. Both then refresh the total.
		switch(v.getId()) {
		case R.id.density_dialog_1 :
			mSelectedCount = 1;
			initSelectedIcon(v.getId());
			break;
		case R.id.density_dialog_2 :
			mSelectedCount = 2;
			initSelectedIcon(v.getId());
			break;
		case R.id.density_dialog_3 :
			mSelectedCount = 3;
			initSelectedIcon(v.getId());
			break;
		case R.id.density_dialog_undo :
			// Undo on an empty list changes nothing but the total text.
			if(mCounts.size() > 0) {
				CountDots cd = mCounts.remove(mCounts.size() - 1);
				mBackground.removeView((cd));
			}
			doCount();
			break;
		case R.id.density_dialog_reset :
			for(CountDots cd : mCounts) {
				mBackground.removeView(cd);
			}
			mCounts.clear();
			doCount();
			break;
		}
	}
	
	/* override */
	@Override
	public String getMode() {
		return "MODE_HAIR_DENSITY";
	}
	
	@Override
	public String getModeName() {
		return "Density";
	}
}
