/*
 * Runs a measurement session: it builds the list of diagnosis bundles for the current running
 * type, routes device keys and touches to them, and opens or closes result and sample-compare
 * overlays through its own broadcasts ACTION_SHOW_RESULT and ACTION_SHOW_COMPARE. Customer data
 * arrives as a USER_INFO JSON string, either in the launching intent or from the customer list
 * screen. A DIAGNOSIS extra switches the screen to reviewing a saved record instead of measuring.
 * When the user leaves, unsaved measurements can be written to the database through
 * addDiagnosisJson, keyed by user_id. Overlay state is mirrored into CameraData's result-view
 * flag, which the key listener and the remote-controller handling read, while subclasses supply
 * selection, navigation and sub-view set-up through the abstract hooks.
 */
package com.talvatia.solutionist.artistry.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MyPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.CameraListener;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.ui.bundles.HairLossBundle;
import com.talvatia.solutionist.artistry.ui.bundles.QuestionBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.AcneBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.ElasticityBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.MelaninBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.MoistureBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.PoreBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.SebumBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.SensitivityBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.WrinkleBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.DensityBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.ExposureOfScalpsVesselBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.HairPore202Bundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.KeratinOfScalpBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.ScalpStatusBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.Thickness202Bundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens203.Cuticle203Bundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens203.HairPore203Bundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens203.Thickness203Bundle;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.CoverPageFactory;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.ResultLayout;
import com.talvatia.solutionist.artistry.utils.SerialUtil;
import com.talvatia.solutionist.artistry.utils.SoundManager;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must implement the selection, key and sub-view hooks declared below. onCreate
 * finishes its set-up first on a worker thread and then in a posted main-thread step, so mItems
 * stays null until that step runs initItemList.
 */
public abstract class DiagnosisActivity extends ConnectActivity {

	/**
	 * Extra keys read by ACTION_SHOW_COMPARE: the customer's image path, parallel arrays of
	 * drawable ids and titles for the sample pages, and the text placed before the compare title.
	 */
	public static final String KEY_ORG_FILE = "ORG_FILE";
	public static final String KEY_COMPARE_FILES = "COMPARE_FILES";
	public static final String KEY_COMPARE_NAMES = "COMPARE_NAMES";
	public static final String KEY_MODE_NAME = "MODE_NAME";
	/**
	 * Broadcast action, registered in onCreate, that makes the current camera receive a
	 * KEY_ID_MENU_CAMERA key-up as if the key had been pressed.
	 */
	public static final String CONNECT_ALLOW_BY_OTHER_DEVICE = "CONNECT_ALLOW_BY_OTHER_DEVICE";

	private static final String TAG = "TEST";
	/**
	 * Request codes for the customer list: CHOOSE saves the current measurements to the picked
	 * customer, CHANGE only swaps in the picked customer's info; both unmute keys on return.
	 */
	private static final int REQUEST_FOR_CHOOSE_CUSTOMER = 0;
	private static final int REQUEST_FOR_CHANGE_CUSTOMER = 1;
	/**
	 * Parallel arrays refilled by each opening ACTION_SHOW_COMPARE; MyAdapter takes its page count
	 * and page content from them, so index i of both arrays describes the same sample.
	 */
	private int[] mCompareResources = null;
	private String[] mCompareNames = null;
	/**
	 * Bundles in the order shown in the side list; each bundle's index is its position here, which
	 * setSelectionDirect and moveDiagnosis rely on when jumping to a result.
	 */
	protected DiagnosisBundle[] mItems = null;
	private JSONObject mCustomerInfo = null;
	/**
	 * Non-null only when a saved record was opened through the DIAGNOSIS extra; most branches
	 * treat that as review mode, where nothing new is saved.
	 */
	private JSONArray mDiagnosisInfo = null;
	private String mDiagnosisDate = null;
	/**
	 * The result layout built by the last ACTION_SHOW_RESULT; the email task reads its date from
	 * it, so emailing needs a result to have been shown first.
	 */
	private ResultLayout mCurrentResultLayout = null;

	/**
	 * One receiver handles the overlay, completion, camera and remote broadcasts. It is registered
	 * through plain registerReceiver, so onReceive runs on the main thread and may touch views
	 * directly.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored while the compare overlay is visible, so the two overlays never show
			// together. Each call rebuilds the result view from scratch and then toggles
			// result_layout, so a second broadcast while it is visible closes it.
			if("ACTION_SHOW_RESULT".equals(intent.getAction())){
				View compare = findViewById(R.id.compare_layout);
				if(compare == null || compare.getVisibility() != View.VISIBLE){
					RelativeLayout rl = (RelativeLayout)findViewById(R.id.result_layout);
					// Running type picks the result layout: 1 and 2 use the hair layouts, any
					// other value uses the skin layout. The same three-way split picks bundles in
					// initItemList and the database table in addDiagnosisJson.
					switch(getRunningType(DiagnosisActivity.this)){
					case 1:
						mCurrentResultLayout = (ResultLayout)getLayoutInflater().inflate(R.layout.hair_result2_layout, null);
						break;
					case 2:
						mCurrentResultLayout = (ResultLayout)getLayoutInflater().inflate(R.layout.hair_result3_layout, null);
						break;
					default:
						mCurrentResultLayout = (ResultLayout)getLayoutInflater().inflate(R.layout.skin_result_layout, null);
						break;
					}
					if(mCurrentResultLayout != null){
						mCurrentResultLayout.setUserData(getCustomerInfo(), getDiagnosisInfo(), mDiagnosisDate);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						mCurrentResultLayout.setLayoutParams(params);
						rl.removeAllViews();
						rl.addView(mCurrentResultLayout);
						mCurrentResultLayout.setVisibility(View.VISIBLE);

						// Save-and-close is offered only when the main diagnosis menu is selected,
						// the sub-vendor is Australia and there is measured data beyond the
						// question page.
						if(isDiagMenuSelected() && getSubVendor().equals("Australia") && SharedData.getInstance().hasDiagnosisDataWithoutQuestion()){
							View v = mCurrentResultLayout.findViewById(R.id.save_and_close);
							if(v != null){
								v.setVisibility(View.VISIBLE);
							}
							mCurrentResultLayout.showSaveAndCloseBtn();
						}

						// Closing hides both overlays, clears the result-view flag and restores
						// the remote only if an overlay made it INVISIBLE; a remote the user
						// switched off is GONE and stays that way.
						mCurrentResultLayout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								View cl = findViewById(R.id.compare_layout);
								cl.setVisibility(View.GONE);
								findViewById(R.id.result_layout).setVisibility(View.GONE);
								CameraData.getInstance().setResultView(false);
								View remote = findViewById(R.id.remote_controller);
								if(remote != null && remote.getVisibility() == View.INVISIBLE){
									remote.setVisibility(View.VISIBLE);
								}
							}
						});
						rl.invalidate();

						// The remote is hidden with INVISIBLE rather than GONE; that marks it as
						// hidden by an overlay, so every close path can tell it apart from a
						// remote turned off by REMOTE_CONTROLLER_OFF.
						View remote = findViewById(R.id.remote_controller);
						if(rl.getVisibility() == View.VISIBLE){
							rl.setVisibility(View.GONE);
							CameraData.getInstance().setResultView(false);
							if(remote != null && remote.getVisibility() == View.INVISIBLE){
								remote.setVisibility(View.VISIBLE);
							}
						}
						else{
							rl.setVisibility(View.VISIBLE);
							CameraData.getInstance().setResultView(true);
							if(remote != null && remote.getVisibility() == View.VISIBLE){
								remote.setVisibility(View.INVISIBLE);
							}
						}

						// POSITION comes from showDiagnosisResult(int). The default -1 leaves the
						// selection alone, while 0 or more jumps straight to the bundle at that
						// index, even when this broadcast closed the overlay.
						int position = intent.getIntExtra("POSITION", -1);
						if(position >= 0){
							setSelectionDirect(position);
						}
					}
				}
			}
			else if("ACTION_SHOW_COMPARE".equals(intent.getAction())){
				// Same pattern as the result branch: ignored while the result overlay is visible,
				// otherwise compare_layout is toggled open or closed.
				View result = findViewById(R.id.result_layout);
				View remote = findViewById(R.id.remote_controller);
				if(result == null || result.getVisibility() != View.VISIBLE){
					final View cl = findViewById(R.id.compare_layout);
					// The close listener is set again on every broadcast; setting a click listener
					// replaces the earlier one, so listeners do not pile up.
					cl.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							View view = findViewById(R.id.compare_layout);
							view.setVisibility(View.GONE);
							findViewById(R.id.result_layout).setVisibility(View.GONE);
							CameraData.getInstance().setResultView(false);
							View remote = findViewById(R.id.remote_controller);
							if(remote != null && remote.getVisibility() == View.INVISIBLE){
								remote.setVisibility(View.VISIBLE);
							}
						}
					});
					if(cl.getVisibility() == View.VISIBLE){
						cl.setVisibility(View.GONE);
						CameraData.getInstance().setResultView(false);
						if(remote != null && remote.getVisibility() == View.INVISIBLE){
							remote.setVisibility(View.VISIBLE);
						}
					}
					else{
						// The extras are read only when opening; a closing broadcast, such as the
						// bare one showDiagnosisResult sends while compare is open, carries none.
						String orgFile = intent.getStringExtra(KEY_ORG_FILE);
						mCompareResources = intent.getIntArrayExtra(KEY_COMPARE_FILES);
						mCompareNames = intent.getStringArrayExtra(KEY_COMPARE_NAMES);
						String modeName = intent.getStringExtra(KEY_MODE_NAME);

						((TextView)cl.findViewById(R.id.compare_mode_title)).setText(modeName + " " + getString(R.string.SampleCompare));
						((ImageView)cl.findViewById(R.id.compare_image_customer)).setImageBitmap(Utils.decodeFile(orgFile));

						// Page indicators follow the pager: position 0 lights the first, 1 the
						// second, and any later position lights the third.
						ViewPager pager = (ViewPager)cl.findViewById(R.id.compare_pager);
						pager.setPageMargin(0);
						pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								cl.findViewById(R.id.first_page).setEnabled(false);
								cl.findViewById(R.id.second_page).setEnabled(false);
								cl.findViewById(R.id.third_page).setEnabled(false);
								if(position == 0){
									cl.findViewById(R.id.first_page).setEnabled(true);
								}
								else if(position == 1){
									cl.findViewById(R.id.second_page).setEnabled(true);
								}
								else{
									cl.findViewById(R.id.third_page).setEnabled(true);
								}
							}

							@Override
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
						// A new adapter on each opening reloads the pages from the arrays just
						// read, and initPageImage resets the indicators to the first page.
						pager.setAdapter(new MyAdapter());
						initPageImage();

						cl.setVisibility(View.VISIBLE);
						CameraData.getInstance().setResultView(true);
						if(remote != null && remote.getVisibility() == View.VISIBLE){
							remote.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			else if("ACTION_DIAGNOSIS_COMPLETE".equals(intent.getAction())){
				// Sent after a measurement finishes: the result button is enabled when any data
				// exists, and each bundle's complete icon shows only when its result value is
				// above 0.
				boolean hasDiagnosisData = SharedData.getInstance().hasDiagnosisData();
				Log.v("RE", "hasDiagnosisData : " + hasDiagnosisData);
				findViewById(R.id.btn_show_result).setEnabled(hasDiagnosisData);

				for(DiagnosisBundle bundle : mItems){
					if(bundle.getResultValue() > 0){
						bundle.getDiagnosisLabel().findViewById(R.id.ic_complete).setVisibility(View.VISIBLE);
					}
					else{
						bundle.getDiagnosisLabel().findViewById(R.id.ic_complete).setVisibility(View.GONE);
					}
				}
			}
			else if(CONNECT_ALLOW_BY_OTHER_DEVICE.equals(intent.getAction())){
				// The key-up goes to the current camera instance; with no camera nothing happens.
				LiteCamera camera = CameraData.getInstance().getCameraInstance();
				if(camera != null){
					camera.onKey(KEY_ID.KEY_ID_MENU_CAMERA, KEY_STATE.KEY_STATE_UP);
				}
			}
			else if(intent.getAction().startsWith("REMOTE_CONTROLLER_")){
				// The on-screen remote: ON and OFF keep the choice as SHOW_REMOTE, HIDE hides it for
				// the question page. Under the result it stays hidden.
				boolean on = "REMOTE_CONTROLLER_ON".equals(intent.getAction());
				if(!"REMOTE_CONTROLLER_HIDE".equals(intent.getAction())){
					LitePreference.setBoolean(DiagnosisActivity.this, LitePreference.PrefKey.SHOW_REMOTE, on);
				}
				View remote = findViewById(R.id.remote_controller);
				if(remote != null && !CameraData.getInstance().isResultView()){
					remote.setVisibility(on ? View.VISIBLE : View.GONE);
				}
			}
		}
	};

	/**
	 * Shows the page indicators and lights only the first, matching the pager's start position
	 * after a new adapter is set.
	 */
	private void initPageImage() {
		View cl =  findViewById(R.id.compare_layout);

		cl.findViewById(R.id.pager_container).setVisibility(View.VISIBLE);
		cl.findViewById(R.id.first_page).setEnabled(true);
		cl.findViewById(R.id.second_page).setEnabled(false);
		cl.findViewById(R.id.third_page).setEnabled(false);
	}

	/**
	 * Hook for subclasses. When it returns true the key listener swallows every key with a click,
	 * and moveDiagnosis calls it after jumping; here it does nothing and returns false.
	 */
	protected boolean hideDiagnosisMenu(){
		return false;
	}

    /**
     * While Utils reports that the camera resolution is awaited, every touch is consumed; with no
     * live preview, touches pass through normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!Utils.isNowWaitingCamResolution()) {
            if (CameraData.getInstance().isPreviewVisible()) {
                // With the preview up only the finger-up is examined; down and move events reach
                // the final return true and are dropped. A finger-up inside the camera image, the
                // preview cancel button or the remote is replayed as a synthetic down followed by
                // the real up, so those views still receive a full click, while a finger-up
                // anywhere else is consumed.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    DiagnosisBundle bundle = getCurrentBundle();
                    if (bundle != null) {
                        View parent = bundle.getPreviewLayout();
                        if (parent != null) {
                            View v = parent.findViewById(R.id.camera_image);
                            View cv = parent.findViewById(R.id.preview_cancel_button);
                            if (v != null && cv != null) {
                                Rect r = new Rect();
                                Rect cr = new Rect();
                                v.getGlobalVisibleRect(r);
                                cv.getGlobalVisibleRect(cr);
                                int x = (int) ev.getX();
                                int y = (int) ev.getY();
                                if (r.contains(x, y) || cr.contains(x, y)) {
                                    // obtain copies the up event, so changing the copy's action to
                                    // ACTION_DOWN leaves ev unchanged for the second dispatch.
                                    MotionEvent down = MotionEvent.obtain(ev);
                                    down.setAction(MotionEvent.ACTION_DOWN);
                                    super.dispatchTouchEvent(down);
                                    return super.dispatchTouchEvent(ev);
                                }
                            }
                        }
                    }
                    // Second target: the on-screen remote stays usable while the preview blocks
                    // the rest of the screen.
                    View v = findViewById(R.id.remote_controller);
                    Log.e(TAG, "5");
                    if (v != null) {
                        v = (View) v;
                        if (v != null) {
                            Rect r = new Rect();
                            v.getGlobalVisibleRect(r);
                            int x = (int) ev.getX();
                            int y = (int) ev.getY();
                            if (r.contains(x, y)) {
                                MotionEvent down = MotionEvent.obtain(ev);
                                down.setAction(MotionEvent.ACTION_DOWN);
                                super.dispatchTouchEvent(down);
                                return super.dispatchTouchEvent(ev);
                            }
                        }
                    }
                    return true;
                }
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
        return true;
    }

	/**
	 * Starts true, so setGender(true) before any change does nothing; select_gender flips it.
	 */
	private boolean mIsFemailSelected = true;


	/**
	 * Adapter for the compare pager, using the View-based callbacks of the support pager adapter;
	 * pages are inflated on demand and removed when the pager drops them.
	 */
	protected class MyAdapter extends MyPagerAdapter{
		@Override
		public int getCount() {
			// The count comes from mCompareResources, so this adapter may only be attached after
			// ACTION_SHOW_COMPARE has filled the arrays.
			return mCompareResources.length;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager)pager).removeView((View)view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so matching is a
			// plain equality test.
			return view.equals(object);
		}

		/**
		 * Inflates one compare_item, fills its title and image from the arrays at the same
		 * position and adds it to the pager at that position.
		 */
		@Override
		public Object instantiateItem(View pager, int position) {
			View compare = getLayoutInflater().inflate(R.layout.compare_item, null);

			((TextView)compare.findViewById(R.id.compare_title)).setText(mCompareNames[position]);
		    ((ImageView)compare.findViewById(R.id.compare_image)).setImageResource(mCompareResources[position]);

			ViewPager curPager = (ViewPager)pager;;
			curPager.addView(compare, position);
			return compare;
		}
    }


	/**
	 * Display strings for the age and skin-type pickers, built lazily in onClick; mSkinTypes is
	 * also built on onCreate's worker thread because the skin-type label needs it.
	 */
	private String[] mAges = null;
	private String[] mSkinTypes = null;

	/**
	 * Created with the activity on the main thread; onCreate posts its view work through it from
	 * the worker thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Set only when the activity was started with FROM_DINO true; onDestroy uses it to know
	 * whether mDinoENdedReceiver was registered.
	 */
	private Intent mDinoplusIntent = null;

	/**
	 * Registered only for a FROM_DINO start; its end action closes any dialog and progress dialog
	 * and finishes the screen.
	 */
	private BroadcastReceiver mDinoENdedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.talvatia.solutionist.artistry.activity.diagnosis.end".equals(intent.getAction())){
				Utils.dismissDialog();
				Utils.dismissProgressDialog();
				DiagnosisActivity.this.finish();
			}
		}
	};

	/**
	 * True when the launching intent carried USER_INFO; leaving then returns to the customer list
	 * through finishToClient instead of the home menu.
	 */
	private boolean mIsCustomerFromCreate = false;

	/**
	 * Click handler for the layout's buttons. The picker arrays are built on first use and reused
	 * afterwards.
	 */
	public void onClick(View view){
		if(mAges == null){
			mAges = new String[]{
					getString(R.string.Age10),
					getString(R.string.Age20),
					getString(R.string.Age30),
					getString(R.string.Age40),
					getString(R.string.Age50),
					getString(R.string.Age60),
			};
		}
		if(mSkinTypes == null){
			mSkinTypes = new String[Define.SkinTypeResource.length];
			for(int loop = 0; loop < Define.SkinTypeResource.length; loop++){
				mSkinTypes[loop] = getString(Define.SkinTypeResource[loop]);
			}
		}
		switch(view.getId()){
		case R.id.select_skintype:
			// The chosen row is stored directly as the skin-type value, so it must line up with
			// Define.SkinTypeResource; only bundles whose isResumed is true are refreshed.
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
			.setItems(mSkinTypes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedData.getInstance().setSkinTypeValue(which);
					((TextView)findViewById(R.id.select_skintype)).setText(mSkinTypes[which]);

					for(DiagnosisBundle bundle : mItems){
						if(bundle.isResumed()){
							bundle.refreshAgeSkinType();
						}
					}
				}
			}).create());
			break;
		case R.id.select_age:
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
			.setItems(mAges, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Age is stored as ten times one more than the row: row 0 gives 10, row 2
					// gives 30 and the sixth row gives 60, matching the Age10 to Age60 labels.
					SharedData.getInstance().setAgeValue(10 * (which + 1));
					((TextView)findViewById(R.id.select_age)).setText(mAges[which]);

					for(DiagnosisBundle bundle : mItems){
						if(bundle.isResumed()){
							Log.v("PR", "call refreshProgress, 1");
							bundle.refreshAgeSkinType();
						}
					}
				}
			}).create());
			break;
		case R.id.select_gender:
			// Each press flips between female and male.
			setGender(!mIsFemailSelected);
			break;
		case R.id.btn_show_result:{
			// Ignored when no measurement exists, the same rule the key listener applies to the
			// mode key.
			boolean hasDiagnosisData = SharedData.getInstance().hasDiagnosisData();
			if(hasDiagnosisData){
				showDiagnosisResult();
			}
		}
			break;
		case R.id.send_email:{
			// Writes the result as an HTML file off the main thread, then hands it to a mail app;
			// the progress dialog spans both steps.
			new AsyncTask<Object, Object, String[]>(){
				@Override
				protected void onPreExecute() {
					Utils.showProgressDialog(DiagnosisActivity.this, getString(R.string.Waiting));
				}
				@Override
				protected String[] doInBackground(Object... params) {
					String title = null;
					File root = new File(Define.EMAIL_FOLDER);
					root.mkdirs();
					String receiver = null;
					// The date comes from the result layout last built by ACTION_SHOW_RESULT;
					// dashes become underscores and the text is cut to ten characters, so a
					// yyyy-MM-dd prefix becomes yyyy_MM_dd and any time part is dropped.
					String date = mCurrentResultLayout.getCurrentDate().replace('-', '_');
					if(date.length() > 10){
						date = date.substring(0, 10);
					}

					// Without customer info the file is named after Guest and no recipient is set;
					// a JSON error keeps whatever was read before it.
					String userName = "Guest";
					if(getCustomerInfo() != null){
						try{
							userName = getCustomerInfo().getString("name");
							receiver = getCustomerInfo().getString("email");
						}
						catch(Exception e){
							Log.e("NAME", e.toString(), e);
						}
					}

					// The user name is URL-encoded for the file name: a name of A B gives
					// EMAIL_FOLDER followed by A+B_, the date and .html.
					title = String.format("%s%s_%s.html", Define.EMAIL_FOLDER, URLEncoder.encode(userName), date);

					CoverPageFactory.exportHtmlFile(DiagnosisActivity.this, title, mCustomerInfo, date, getRunningType(DiagnosisActivity.this));

					// Returns the path and the recipient, which may be null, to onPostExecute.
					return new String[]{title, receiver};
				}
				protected void onPostExecute(String[] args){
					Utils.dismissProgressDialog();

					String fileName = args[0];
					String receiver = args[1];
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
					// EXTRA_EMAIL is added only for a non-empty address; otherwise the mail app
					// opens with no recipient filled in.
					if(TextUtils.isEmpty(receiver) == false){
						String[] tos = {receiver };  
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
					}
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
					File f = new File(fileName);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = null;

					// From Android N on, file URIs may not be passed to other apps, so a
					// FileProvider content URI with the authority package name plus .provider is
					// used; older versions use the plain file URI.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
						uri = FileProvider.getUriForFile(DiagnosisActivity.this, getPackageName() + ".provider", f);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
					else{
						uri = Uri.fromFile(f);
					}

					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
					// The message/rfc822 type limits the chooser to mail apps.
					emailIntent.setType("message/rfc822");
					startActivity(emailIntent);
				}
			}.execute(new Object());
		}
		break;
		case R.id.save_and_close:
			// Save-and-close follows the same path as pressing home, so onMainMenuClick's save
			// prompt applies.
			onMainMenuClick(findViewById(R.id.main_menu_home));
			break;
		case R.id.show_recommend_product:{
			Intent intent = new Intent(this, SolutionActivity.class);
			startActivity(intent);
		}
		}
	}

	/**
	 * Restores the remote only when an overlay hid it with INVISIBLE, leaving a remote the user
	 * turned off alone.
	 */
	private void refreshRemoteLayout(){
		View v = findViewById(R.id.remote_controller);
		if(v != null && v.getVisibility() == View.INVISIBLE){
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Back closes the topmost layer first: sliding menu, compare overlay, result overlay,
	 * diagnosis menu, live preview. Only when none of these is open does it leave the screen.
	 */
	@Override
	public void onBackPressed() {
		if(backUsedFromSlidingMenu() == false){
			View cl =  findViewById(R.id.compare_layout);
			View rl =  findViewById(R.id.result_layout);
			View dm =  findViewById(R.id.diagnosis_menus);

			if(cl != null && cl.getVisibility() == View.VISIBLE){
				cl.setVisibility(View.GONE);
				CameraData.getInstance().setResultView(false);

				refreshRemoteLayout();

				return;
			}

			if(rl != null && rl.isShown()){
				View v = findViewById(R.id.remote_controller);
				if(v != null && v.getVisibility() == View.INVISIBLE){
					v.setVisibility(View.VISIBLE);
				}
				rl.setVisibility(View.GONE);
				CameraData.getInstance().setResultView(false);
				return;
			}

			// The diagnosis menu is closed only when its toggle icon exists, because the arrow is
			// reset with it; without the icon back falls through to the next check.
			if(dm != null && dm.getVisibility() == View.VISIBLE){
				ImageView iv = (ImageView)findViewById(R.id.ic_action_diagnosis_menu_toggle);
				if(iv != null){
					iv.setImageResource(R.drawable.ic_action_arrow_down);
					dm.setVisibility(View.GONE);
					CameraData.getInstance().setResultView(false);
					return;
				}
			}

			// Back during a live preview stops it on each bundle whose isResumed is true and stays
			// on the screen.
			if(CameraData.getInstance().isPreviewVisible()){
				for(DiagnosisBundle bundle : mItems){
					if(bundle.isResumed()){
						bundle.stopPreview(false);
					}
				}
			}
			else{
				// Leaving: with a customer and a reviewed record nothing needs saving; with a
				// customer and new data the user is asked to save first; a guest goes through
				// onMainMenuClick, which has its own guest prompt.
				if(getCustomerInfo() != null){
					if(getDiagnosisInfo() != null){
						if(mIsCustomerFromCreate){
							finishToClient();
						}
						else{
							super.onMainMenuClick(findViewById(R.id.main_menu_home));
						}
					}
					else{
						boolean hasDiagnosisData = SharedData.getInstance().hasDiagnosisData();
						if(hasDiagnosisData){
							AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setMessage(R.string.SaveQuestionRegiteredUser).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// On Yes, a failed save keeps the screen open when the
									// customer has a user_id and real measurements exist, so data
									// is not dropped silently; any other outcome leaves as usual.
									boolean saved = false;
									try{
										saved = addDiagnosisJson(getCustomerInfo().getInt("user_id"));
									}
									catch(Exception e){
										e.printStackTrace();
									}
									if(!saved && getCustomerInfo().has("user_id") && SharedData.getInstance().hasDiagnosisDataWithoutQuestion()){
										Log.e("USER", "diagnosis data not saved, staying on screen");
										return;
									}
									if(mIsCustomerFromCreate){
										finishToClient();
									}
									else{
										DiagnosisActivity.super.onMainMenuClick(findViewById(R.id.main_menu_home));
									}
								}
							}).setNegativeButton(R.string.No, null).create());
						}
						else{
							if(mIsCustomerFromCreate){
								finishToClient();
							}
							else{
								super.onMainMenuClick(findViewById(R.id.main_menu_home));
							}
						}
					}
				}
				else{
					onMainMenuClick(findViewById(R.id.main_menu_home));
				}
			}
		}
	}

	protected JSONObject getCustomerInfo(){
		return mCustomerInfo;
	}

	protected JSONArray getDiagnosisInfo(){
		return mDiagnosisInfo;
	}

	/**
	 * Returns to the customer list with the current customer passed as USER_INFO, fading between
	 * screens; mCustomerInfo must be non-null here.
	 */
	protected void finishToClient(){
		startActivity(new Intent(this, getMyClass(this, "CustomerListActivity")).putExtra("USER_INFO", mCustomerInfo.toString()));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	/**
	 * Skips silently when the layout has no view with that id.
	 */
	private void setText(int resId, String text){
		TextView tv = (TextView)findViewById(resId);
		if(tv != null){
			tv.setText(text);
		}
	}

	/**
	 * No-op when the gender is unchanged. Otherwise it stores gender_female or gender_male in
	 * SharedData, swaps the toggle and default picture, and refreshes each bundle whose view
	 * exists; mItems may still be null early in onCreate.
	 */
	private void setGender(boolean isFemailSelected){
		if(this.mIsFemailSelected != isFemailSelected){
			this.mIsFemailSelected = isFemailSelected;
			SharedData.getInstance().setUserGender(mIsFemailSelected ? "gender_female" : "gender_male");
			findViewById(R.id.select_gender).setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
			((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);

			if(mItems != null){
				for(DiagnosisBundle bundle : mItems){
					if(bundle.getView() != null){
						bundle.refreshGender();
					}
				}
			}
		}
	}

	/**
	 * Copies the customer JSON into SharedData and the header views, then disables the gender, age
	 * and skin-type pickers so a saved customer's details are not edited here. Gender 1 means
	 * female. Any failure is logged and skips the remaining steps.
	 */
	private void decodeUserInfo(){
		try{
			String gender = getCustomerInfo().getString("gender");
			setGender("1".equals(gender));

			// Age falls back to 10 when the field is missing or not a number.
			int age = 10;
			if(getCustomerInfo() != null){
				try{
					age = getCustomerInfo().getInt("age");
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			SharedData.getInstance().setName(getCustomerInfo().getString("name"));
			SharedData.getInstance().setAgeValue(age);
			SharedData.getInstance().setSkinTypeValue(getCustomerInfo().getInt("skin_type"));

			findViewById(R.id.select_gender).setEnabled(false);
			setText(R.id.user_info_name, getCustomerInfo().getString("name"));
			String ageString = getCustomerInfo().getString("age");
			// The age label is looked up by resource name: an age of 30 looks up the string Age30.
			ageString = getString(getResources().getIdentifier("Age" + ageString, "string", getPackageName()));
			setText(R.id.select_age, ageString);
			setText(R.id.select_skintype, getString(Define.SkinTypeResource[getCustomerInfo().getInt("skin_type")]));
			findViewById(R.id.select_age).setEnabled(false);
			View v = findViewById(R.id.select_skintype);
			if(v != null){
				v.setEnabled(false);
			}
			final String img = getCustomerInfo().getString("profile_image_path");
			// A stored profile picture wins; otherwise gender 0 shows the male picture and any
			// other value the female one.
			if(!TextUtils.isEmpty(img)){
				((ImageView)findViewById(R.id.user_info_picture)).setImageBitmap(Utils.decodeFile(img));
			}
			else{
				if("0".equals(gender)){
					((ImageView)findViewById(R.id.user_info_picture)).setImageResource(R.drawable.user_info_male);
				}
				else{
					((ImageView)findViewById(R.id.user_info_picture)).setImageResource(R.drawable.user_info_female);
				}
			}
			Log.v("GF", "hide setting..");
			findViewById(R.id.ic_settings_small).setVisibility(View.GONE);
		}
		catch(Exception e){
			Log.e("AC", e.toString(), e);
		}
	}

	protected void setSelectedMainManu(int resId){
		findViewById(resId).setSelected(true);
	}

	/**
	 * Set-up runs in three stages: the intent is normalized here, a worker thread resets shared
	 * state and registers listeners, and a posted main-thread step builds the views. The progress
	 * dialog covers all of it and closes one second after the last stage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Log.v("DINO", "intent : " + intent);
		if(intent != null){
			boolean fromDino = false;
			// A FROM_DINO start carries the customer as separate extras; they are turned into the
			// same USER_INFO JSON string a normal start uses, so the rest of onCreate has a single
			// path.
			if(intent.hasExtra("FROM_DINO")){
				fromDino = intent.getBooleanExtra("FROM_DINO", false);
			}

			Log.e(TAG, "FROM_DINO:" + fromDino);

			if(fromDino){
				mDinoplusIntent = intent;

				// The main menu is hidden for this kind of start, and the end receiver is
				// registered so the starter can close the screen by broadcast.
				View mainMenus = findViewById(R.id.main_menus);
				if(mainMenus != null){
					mainMenus.setVisibility(View.GONE);
				}

				IntentFilter filter = new IntentFilter();
				filter.addAction("com.talvatia.solutionist.artistry.activity.diagnosis.end");
				registerReceiver(mDinoENdedReceiver, filter);

				Bundle b = intent.getExtras();
				Log.v("DINO", "bundle : " + b);
				Set<String> keys = b.keySet();
				for(String key : keys){
					Log.v("DINO", "key : " + key + ", value : " + b.getString(key));
				}
				// Gender is read from the extra named female; femail or female become 1 and any
				// other value 0, matching decodeUserInfo. Age defaults to 10 and skin type to 0.
				String gender = b.getString("female", "female");
				String age = b.getString("ageGroup", "10");
				String firstName = b.getString("firstName");
				String lastName = b.getString("lastName");
				String name = firstName + " " + lastName;
				String imageProfilePath = b.getString("profileImagePath");
				String email = b.getString("email");
				String skinType = b.getString("skinType", "0");
				JSONObject obj = new JSONObject();
				try{
					obj.put("gender", "femail".equals(gender) || "female".equals(gender) ? "1" : "0");
					obj.put("age", age);
					obj.put("first_name", firstName);
					obj.put("last_name", lastName);
					obj.put("name", name);
					obj.put("profile_image_path", imageProfilePath);
					obj.put("email", email);
					obj.put("skin_type", skinType);

					intent.putExtra("USER_INFO", obj.toString());

					// setIntent keeps the rewritten intent, so the worker thread's getIntent sees
					// USER_INFO.
					setIntent(intent);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));

		// Worker-thread stage: it resets data and registers listeners, and every view change is
		// posted back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.v("AC", "1");

				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// Results from any earlier session are cleared before the bundles are built.
				SharedData.getInstance().resetAllResult();

				if(mSkinTypes == null){
					mSkinTypes = new String[Define.SkinTypeResource.length];
					for(int loop = 0; loop < Define.SkinTypeResource.length; loop++){
						mSkinTypes[loop] = getString(Define.SkinTypeResource[loop]);
					}
				}

				// mIsCustomerFromCreate is set before parsing, so it stays true even when the JSON
				// fails to parse and mCustomerInfo stays null.
				if(getIntent().hasExtra("USER_INFO")){
					try{
						mIsCustomerFromCreate = true;
						mCustomerInfo = new JSONObject(getIntent().getStringExtra("USER_INFO"));
						Log.v("DINO", "has user info, getCustomerInfo() : " + getCustomerInfo());
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}

				// TEMP_DIR holds the session's working images; it is created if needed and
				// emptied, so files from an earlier session are not saved with new data.
				File f = new File(Define.TEMP_DIR);
				mkdirs(f, true);
				File[] lists = f.listFiles();
				for(File ff : lists){
					ff.delete();
				}

				// The overlay receiver is registered only here, so broadcasts sent before this
				// stage are not received; onDestroy unregisters it.
				IntentFilter filter = new IntentFilter();
				filter.addAction("ACTION_SHOW_RESULT");
				filter.addAction("ACTION_SHOW_COMPARE");
				filter.addAction("ACTION_DIAGNOSIS_COMPLETE");
				filter.addAction(CONNECT_ALLOW_BY_OTHER_DEVICE);
				filter.addAction("REMOTE_CONTROLLER_ON");
				filter.addAction("REMOTE_CONTROLLER_OFF");
				filter.addAction("REMOTE_CONTROLLER_HIDE");

				registerReceiver(mReceiver, filter);

				setKeyListener(true);

				// Same fallback as decodeUserInfo: age 10 unless the customer JSON has a numeric
				// age.
				int age = 10;
				if(getCustomerInfo() != null){
					try{
						age = getCustomerInfo().getInt("age");
					}
					catch(Exception e){
						Log.v("DINO", e.toString(), e);
					}

					try{
						SharedData.getInstance().setName(getCustomerInfo().getString("name"));
					}
					catch(Exception e){
						Log.v("DINO", e.toString(), e);
					}
				}

				SharedData.getInstance().setAgeValue(age);

				setListener();
				Log.v("AC", "2");

				// Main-thread stage. The DIAGNOSIS extra must be parsed before initItemList,
				// because its presence selects the full bundle list and history mode.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.v("AC", "3");
						findViewById(R.id.main_menu_diagnosis).setSelected(false);

						if(getIntent().hasExtra("DIAGNOSIS")){
							try{
								JSONObject diagnosis = new JSONObject(getIntent().getStringExtra("DIAGNOSIS"));
								mDiagnosisInfo = new JSONArray(diagnosis.getString("diagnosis_data"));
								mDiagnosisDate = diagnosis.getString("diagnosis_date");
								Log.v("REVIEW", "diagnosis : " + diagnosis.toString(4));
								Log.v("REVIEW", "getDiagnosisInfo() : " + getDiagnosisInfo());
							}
							catch(Exception e){
								e.printStackTrace();
							}
							// Review mode highlights the customer menu; a new session highlights
							// the diagnosis menu.
							setSelectedMainManu(R.id.main_menu_crm);
						}
						else{
							setSelectedMainManu(R.id.main_menu_diagnosis);
						}

						if(mItems == null){
							initItemList(getLayoutInflater());
						}

						// The saved skin-type index picks the label from mSkinTypes, which the
						// worker thread built before posting this step.
						int skinType = SharedData.getInstance().getSkinTypeValue(getActivity());

						((TextView)findViewById(R.id.select_skintype)).setText(mSkinTypes[skinType]);

						if(getCustomerInfo() != null){
							Log.v("DINO", "getCustomerInfo() : " + getCustomerInfo());
							decodeUserInfo();
						}
						else{
							View v = findViewById(R.id.ic_settings_small);
							if(v != null){
								v.setVisibility(View.VISIBLE);
							}

							// Without a customer, tapping the picture opens the customer list to
							// pick one; keys are muted with mEmptyKeyListener until it returns.
							findViewById(R.id.user_info_picture).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CameraData.getInstance().setKeyListener(mEmptyKeyListener);
									startActivityForResult(new Intent(DiagnosisActivity.this, WakeLockActivity.getMyClass(DiagnosisActivity.this, "CustomerListActivity")).putExtra("CHOOSE_CUSTOMER", true), REQUEST_FOR_CHANGE_CUSTOMER);
								}
							});
						}

						initSubViews();

						// With a customer the result button is enabled at once; in review mode a
						// back button appears and acts like the system back.
						if(getCustomerInfo() != null){
							findViewById(R.id.btn_show_result).setEnabled(true);

							if(getDiagnosisInfo() != null){
								View btnBack = findViewById(R.id.btn_back_to_diagnosis_list);
								btnBack.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										onBackPressed();
									}
								});
								btnBack.setVisibility(View.VISIBLE);
							}
						}

						Log.v("AC", "4");

						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Utils.dismissProgressDialog();
							}
						}, 1000);
					}
				});
			}
		}).start();

		Log.v("AC", "call onCreate");
	}

	/**
	 * A live preview is ended by passing the remote's down-button id to onRemoteClick before the
	 * activity pauses.
	 */
	@Override
	protected void onPause() {
		if(CameraData.getInstance().isPreviewVisible()){
			onRemoteClick(R.id.remote_btn_down);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered; the end receiver only when it was registered, with any
		// error there logged.
		unregisterReceiver(mReceiver);

		if(mDinoplusIntent != null){
			try{
				unregisterReceiver(mDinoENdedReceiver);
			}
			catch(Exception e){
				Log.e("DINO", e.toString(), e);
			}
		}

		// Pauses every bundle and removes the key listener added in onCreate, then clears the
		// result-view flag so the next screen starts with no overlay state.
		for(DiagnosisBundle bundle : mItems){
			bundle.onPause();
		}
		setKeyListener(false);

		CameraData.getInstance().setResultView(false);
	}

	/**
	 * Adds or removes this screen's listener on the shared CameraData; getKeyListener returns the
	 * same object each time, so removal matches the one added.
	 */
	public void setKeyListener(boolean listen){
		KeyListener listener = getKeyListener();
		if(listener != null){
			if(listen){
				CameraData.getInstance().setKeyListener(listener);
			}
			else{
				CameraData.getInstance().removeKeyListener(listener);
			}
		}
	}
	
	/**
	 * Review mode: the customer menu does nothing, the diagnosis menu stops the preview and starts
	 * a fresh diagnosis screen, and other menus go to the base class. Otherwise unsaved data
	 * beyond the question page brings up a save prompt before leaving.
	 */
	@Override
	public void onMainMenuClick(final View view) {
		if(getDiagnosisInfo() != null){
			switch(view.getId()){
			case R.id.main_menu_crm:
				break;
			case R.id.main_menu_diagnosis:{
				Class c = getMyClass(this, "DiagnosisActivity");
				CameraData.getInstance().stopPreview();
				startActivity(new Intent(this, c));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
				break;
			default:
				super.onMainMenuClick(view);
				break;
			}
		}
		else{
			boolean hasDiagnosisData = SharedData.getInstance().hasDiagnosisDataWithoutQuestion();
			Log.v("DINO", "hasDiagnosisData : " + hasDiagnosisData + ", mDinoplusIntent : " + mDinoplusIntent);
			if(hasDiagnosisData){
				if(getCustomerInfo() == null){
					// Guest with data gets three choices: register and save through the customer
					// list, with VIEW_ID naming the menu to continue to, leave without saving, or
					// stay.
					View dv = getLayoutInflater().inflate(R.layout.diagnosis_save_options, null);
					final AlertDialog dialog = new AlertDialog.Builder(this).setView(dv).create();
					dv.findViewById(R.id.save_as_register).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							CameraData.getInstance().setKeyListener(mEmptyKeyListener);
							startActivityForResult(new Intent(DiagnosisActivity.this, WakeLockActivity.getMyClass(DiagnosisActivity.this, "CustomerListActivity")).putExtra("VIEW_ID", view.getId()).putExtra("CHOOSE_CUSTOMER", true), REQUEST_FOR_CHOOSE_CUSTOMER);
						}
					});
					dv.findViewById(R.id.do_not_save).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							DiagnosisActivity.super.onMainMenuClick(view);
						}
					});
					dv.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					AramDialog.getInstance().showDialog(dialog);
				}
				else{
					// Known customer: OK saves to its user_id; if that fails while the customer
					// has a user_id the screen stays, otherwise the menu action goes ahead.
					AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setMessage(R.string.SaveQuestionRegiteredUser)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								boolean saved = false;
								try{
									int id = getCustomerInfo().getInt("user_id");
									saved = addDiagnosisJson(id);
								}
								catch(Exception e){
									e.printStackTrace();
								}
								if(!saved && getCustomerInfo().has("user_id")){
									Log.e("USER", "diagnosis data not saved, staying on screen");
									return;
								}
								DiagnosisActivity.super.onMainMenuClick(view);
							}
						})
						.setNegativeButton(R.string.Cancel, null)
						.create());
				}
			}
			else{
				super.onMainMenuClick(view);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Keys are unmuted whatever the result, because mEmptyKeyListener was added before both
		// requests.
		if(requestCode == REQUEST_FOR_CHANGE_CUSTOMER || requestCode == REQUEST_FOR_CHOOSE_CUSTOMER){
			CameraData.getInstance().removeKeyListener(mEmptyKeyListener);
		}
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode){
			case REQUEST_FOR_CHOOSE_CUSTOMER:{
				// user_id defaults to -1 and only positive ids are used, so a pick returning no id
				// does nothing more.
				final int userId = data.getIntExtra("user_id", -1);
				Log.v("USER", "userId : " + userId);
				if(userId > 0){
					// Skin mode saves at once; hair modes first compare the picked customer's
					// stored gender with the screen's gender.
					switch(getRunningType(this)){
					case 0:
						if(addDiagnosisJson(userId)){
							int viewId = data.getIntExtra("VIEW_ID", -1);
							switch(viewId){
							case R.id.main_menu_diagnosis:{
								Class c = getMyClass(this, "DiagnosisActivity");
								CameraData.getInstance().stopPreview();
								startActivity(new Intent(this, c));
								overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
								finish();
							}
							break;
							default:
								super.onMainMenuClick(findViewById(viewId));
								break;
							}
						}
						break;
					case 1:
					case 2:{
						JSONObject obj = DBHelper.getUser(this, userId);
						boolean isEqualsGender = true;
						try{
							// gender_female maps to 1 and anything else to 0, the same coding
							// stored with the customer; on any error the genders count as equal.
							String userGender = SharedData.getInstance().getUserGender().equals("gender_female") ? "1" : "0";
							String gender = obj.getString("gender");
							isEqualsGender = userGender.equals(gender);
							Log.v("HL", "gender : " + gender + ", userGender : " + userGender + ", SharedData.getInstance().getUserGender() : " + SharedData.getInstance().getUserGender());
						}
						catch(Exception e){
							e.printStackTrace();
						}
						// A gender mismatch matters only when hair loss was measured; then the
						// user must confirm before saving.
						if(hasHairLossData()){
							if(isEqualsGender){
								sendHairData(userId, data);
							}
							else{
								final int userIdFinal = userId;
								AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setMessage(R.string.ConflictGender)
										.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												sendHairData(userIdFinal, data);
											}
										})
										.setNegativeButton(R.string.Cancel, null)
										.create());
							}
						}
						else{
							sendHairData(userId, data);
						}
					}
						break;
					}
				}
			}
				break;
			case REQUEST_FOR_CHANGE_CUSTOMER:{
				// Change customer: the new USER_INFO replaces the current one, the header is
				// refilled and locked, the picture stops opening the list and each bundle receives
				// the new info.
				int userId = data.getIntExtra("user_id", -1);
				Log.v("USER", "userId : " + userId);
				if(userId > 0){
					try {
						mCustomerInfo = new JSONObject(data.getStringExtra("USER_INFO"));
						decodeUserInfo();
						findViewById(R.id.user_info_picture).setOnClickListener(null);
						findViewById(R.id.ic_settings_small).setVisibility(View.GONE);
						for(DiagnosisBundle bundle : mItems){
							bundle.setCustomerInfo(getCustomerInfo());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;
			}
		}
	}

	/**
	 * Saves to the picked customer and, only on success, continues to the menu stored in VIEW_ID:
	 * the diagnosis menu restarts the screen, any other id goes to the base class.
	 */
	private void sendHairData(int userIdFinal, Intent data){
		if(addDiagnosisJson(userIdFinal)){
			int viewId = data.getIntExtra("VIEW_ID", -1);
			switch(viewId){
			case R.id.main_menu_diagnosis:{
				Class c = getMyClass(this, "DiagnosisActivity");
				CameraData.getInstance().stopPreview();
				startActivity(new Intent(this, c));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
			break;
			default:
				super.onMainMenuClick(findViewById(viewId));
				break;
			}
		}
	}

	/**
	 * True only in hair modes 1 and 2 when the first HairLossBundle in mItems has a result above
	 * 0; the loop stops at that bundle either way.
	 */
	private boolean hasHairLossData(){
		boolean result = false;
		switch(getRunningType(DiagnosisActivity.this)){
		case 1:
		case 2:
			for(DiagnosisBundle bundle : mItems){
				if(bundle instanceof HairLossBundle){
					if(bundle.getResultValue() > 0){
						result = true;
					}
					break;
				}
			}
			break;
		}
		return result;
	}
	
	/**
	 * Collects every bundle's saved JSON rows into one flat array, using TEMP_DIR and no date;
	 * bundles returning null add nothing. Returns null if any step throws.
	 */
	public JSONArray getDiagnosisJson(){
		try{
			JSONArray array = new JSONArray();
			
			File parent = new File(Define.TEMP_DIR);
			
			for(DiagnosisBundle bundle : mItems){
				JSONArray item = bundle.getSavedJSON(parent, null);
				Log.v("USER", "item : " + item);
				if(item != null){
					for(int loop = 0; loop < item.length(); loop++){
						JSONObject atom = item.getJSONObject(loop);
						array.put(atom);
					}
				}
			}
			
			return array;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Saves the session to the customer with the given user_id. Returns true only if at least one
	 * row was collected and the database call for the running type succeeded.
	 */
	public boolean addDiagnosisJson(int userId){
		try{
			JSONObject customerInfo = null;
			// The customer is found by a linear search of the stored user list; if none matches,
			// customerInfo stays null and its next use throws, which the catch turns into false.
			JSONArray array = DBHelper.getUserList(this);
			for(int loop = 0; loop < array.length(); loop++){
				JSONObject temp = array.getJSONObject(loop);
				if(temp.getInt("user_id") == userId){
					customerInfo = temp;
					break;
				}
			}
			
			Log.v("USER", "customerInfo : " + customerInfo);
			
			JSONArray skinDiagnosis = new JSONArray();

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			// The yyyy-MM-dd HH:mm:ss timestamp loses its dashes and colons and its space becomes
			// an underscore, giving yyyyMMdd_HHmmss; it names the folder under the user's image
			// directory and is passed to each bundle.
			String date = dateFormat.format(new Date(System.currentTimeMillis())).replaceAll("-", "").replaceAll(":", "").replace(' ', '_');
			
			File parent = new File(Define.USER_IMAGE_DIR + customerInfo.getInt("user_id"), date);
			mkdirs(parent, false);

			for(DiagnosisBundle bundle : mItems){
				JSONArray item = bundle.getSavedJSON(parent, date);
				Log.v("USER", "item : " + item);
				if(item != null){
					for(int loop = 0; loop < item.length(); loop++){
						JSONObject atom = item.getJSONObject(loop);
						skinDiagnosis.put(atom);
					}
				}
			}
			
			// Running type 1 saves through addHair2Diagnosis, 2 through addHair3Diagnosis, and any
			// other value through addSkinDiagnosis.
			if(skinDiagnosis.length() > 0){
				switch(getRunningType(this)){
				case 1:{
					boolean result = DBHelper.addHair2Diagnosis(this, userId, skinDiagnosis);
					return result;
				}
				case 2:{
					boolean result = DBHelper.addHair3Diagnosis(this, userId, skinDiagnosis);
					return result;
				}
				default:{
					boolean result = DBHelper.addSkinDiagnosis(this, userId, skinDiagnosis);
					return result;
				}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Installed while the customer list is open; every key only plays a click and is reported as
	 * handled.
	 */
	private KeyListener mEmptyKeyListener = new KeyListener() {
		@Override
		public boolean onKey(KEY_ID keyId, KEY_STATE state) {
			SoundManager.playClick();
			return true;
		}
	};
	
	protected KeyListener mKeyListener = null;
	
	/**
	 * Created once and cached, so setKeyListener adds and removes the same instance.
	 */
	public KeyListener getKeyListener(){
		if(mKeyListener == null){
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state) {
					boolean result = false;
					Log.v("KEY", "onKey diagnosis activity\n" +
							"CameraData.getInstance().isDialog() : " + CameraData.getInstance().isDialog() + "\n" +
							"(CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) : " + (CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) + "\n" +
							"CameraData.getInstance().isKeyEnable() : " + CameraData.getInstance().isKeyEnable());
					// While a dialog is open every key is swallowed with a click.
					if(CameraData.getInstance().isDialog()){
						SoundManager.playClick();
						result = true;
					}
					else{
						boolean hasDiagnosisData = SharedData.getInstance().hasDiagnosisData();
						Log.v("MOVE", "hasDiagnosisData : " + hasDiagnosisData);
						if(hideDiagnosisMenu()){
							result = true;
							SoundManager.playClick();
						}
						else if (keyId == KEY_ID.KEY_ID_MENU_MODE) {
								// The mode key opens the result only when data exists, but is
								// consumed with a click either way.
								if (hasDiagnosisData) {
										showDiagnosisResult();
								}
								SoundManager.playClick();
								result = true;
						} else {
							if (CameraData.getInstance().isResultView()
									&& keyId == KEY_ID.KEY_ID_MENU_MODE) {
								for (DiagnosisBundle bundle : mItems) {
									if (bundle.getResultValue() > 0) {
										showDiagnosisResult();
										SoundManager.playClick();
										return true;
									}
								}
							}
							
							// On phones with the result overlay visible, up and down switch the
							// result pager to page 0 and page 1 instead of moving the selection.
							RelativeLayout rl = (RelativeLayout)findViewById(R.id.result_layout);
							switch (keyId) {
								case KEY_ID_MENU_UP:
									if(rl.getVisibility() ==  View.VISIBLE && isPhone()) {
										ViewPager vp = (ViewPager) rl
												.findViewById(R.id.result_view_pager);
										vp.setCurrentItem(0);
										SoundManager.playClick();
										return true;
									}
									break;
								case KEY_ID_MENU_DOWN:
									if (rl.getVisibility() ==  View.VISIBLE && isPhone()){
										ViewPager vp = (ViewPager) rl
												.findViewById(R.id.result_view_pager);
										vp.setCurrentItem(1);
										SoundManager.playClick();
										return true;
									}
									break;
							};

							// Otherwise up and down move through the bundles only while CameraData
							// allows keys; any other key is left unhandled.
							if(!CameraData.getInstance().isKeyEnable()){
								result = false;
							}
							else{
								switch(keyId){
								case KEY_ID_MENU_UP:
									onKeyUp();
									SoundManager.playClick();
									result = true;
									break;
								case KEY_ID_MENU_DOWN:
									onKeyDown();
									SoundManager.playClick();
									result = true;
									break;
								default:
									result = false;
									break;
								}
							}
						}
					}
					return result;
				}
			};
		}
		return mKeyListener;
	}
	
	/**
	 * Subclass hooks: onKeyUp and onKeyDown move between bundles, and the question page's next
	 * button also calls onKeyDown; setSelection selects a label and setSelectionDirect jumps to an
	 * index sent with ACTION_SHOW_RESULT.
	 */
	protected abstract void onKeyUp();
	protected abstract void onKeyDown();
	protected abstract boolean setSelection(View selected, boolean isItem, Boolean forcedAnim);
	protected abstract void setSelectionDirect(int position);
	protected abstract int clearSelection();
	
	/**
	 * Goes through broadcasts so the receiver's toggle logic is shared: with compare open it sends
	 * ACTION_SHOW_COMPARE, which closes it; otherwise ACTION_SHOW_RESULT with the bundle index,
	 * where -1 means no jump.
	 */
	protected void showDiagnosisResult(int position){
		View v = findViewById(R.id.compare_layout);
		View r = findViewById(R.id.result_layout);
		if(v != null && v.getVisibility() == View.VISIBLE){
			sendBroadcast(new Intent("ACTION_SHOW_COMPARE"));
		}
		else{
			sendBroadcast(new Intent("ACTION_SHOW_RESULT").putExtra("POSITION", position));
		}
	}

	protected void showDiagnosisResult(){
		showDiagnosisResult(-1);
	}

	/**
	 * Builds mItems. Review mode lists every bundle for the running type; a new session lists only
	 * those enabled by LitePreference.getUseAnalysis, and skin mode puts the question bundle
	 * first.
	 */
	protected void initItemList(LayoutInflater inflater){
		ArrayList<DiagnosisBundle> items = new ArrayList<DiagnosisBundle>();

		if(getDiagnosisInfo() != null){
			switch(getRunningType(this)){
			case 1:
				items.add(new HairLossBundle(this, getCustomerInfo()));
				items.add(new ScalpStatusBundle(this, getCustomerInfo()));
				items.add(new DensityBundle(this, getCustomerInfo()));
				items.add(new KeratinOfScalpBundle(this, getCustomerInfo()));
				items.add(new ExposureOfScalpsVesselBundle(this, getCustomerInfo()));
				items.add(new Thickness202Bundle(this, getCustomerInfo()));
				items.add(new HairPore202Bundle(this, getCustomerInfo()));
				break;
			case 2:
				items.add(new HairLossBundle(this, getCustomerInfo()));
				items.add(new HairPore203Bundle(this, getCustomerInfo()));
				items.add(new Thickness203Bundle(this, getCustomerInfo()));
				items.add(new Cuticle203Bundle(this, getCustomerInfo()));
				break;
			default:
				items.add(new MoistureBundle(this, getCustomerInfo()));
				items.add(new SebumBundle(this, getCustomerInfo()));
				items.add(new PoreBundle(this, getCustomerInfo()));
				items.add(new MelaninBundle(this, getCustomerInfo()));
				items.add(new ElasticityBundle(this, getCustomerInfo()));
				items.add(new WrinkleBundle(this, getCustomerInfo()));
				items.add(new AcneBundle(this, getCustomerInfo()));
				items.add(new SensitivityBundle(this, getCustomerInfo()));
				break;
			}
		}
		else{
			switch(getRunningType(this)){
			case 1:{
				// The second argument is the running type and the third a fixed position per
				// bundle; the list keeps this order, which becomes each bundle's index.
				if(LitePreference.getUseAnalysis(this, 1, 0)){
					items.add(new HairLossBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 1)){
					items.add(new ScalpStatusBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 2)){
					items.add(new DensityBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 3)){
					items.add(new KeratinOfScalpBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 4)){
					items.add(new ExposureOfScalpsVesselBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 5)){
					items.add(new Thickness202Bundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 1, 6)){
					items.add(new HairPore202Bundle(this, getCustomerInfo()));
				}
			}
				break;
			case 2:{
				if(LitePreference.getUseAnalysis(this, 2, 0)){
					items.add(new HairLossBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 2, 1)){
					items.add(new HairPore203Bundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 2, 2)){
					items.add(new Thickness203Bundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 2, 3)){
					items.add(new Cuticle203Bundle(this, getCustomerInfo()));
				}
			}
			break;
			default:{
				getSubVendor();
				// The question page's next button advances like the down key.
				QuestionBundle bundle = new QuestionBundle(this, getCustomerInfo());
				bundle.setOnNextBtnClickListener(new QuestionBundle.OnNextBtnClickListener() {
					@Override
					public void onClick() {
						onKeyDown();
					}
				});
				items.add(bundle);

				if(LitePreference.getUseAnalysis(this, 0, 0)){
					items.add(new MoistureBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 0, 1)){
					items.add(new SebumBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 0, 2)){
					items.add(new PoreBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 0, 3)){
					items.add(new MelaninBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 0, 4)){
					items.add(new ElasticityBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 0, 5)){
					items.add(new WrinkleBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 0, 6)){
					items.add(new AcneBundle(this, getCustomerInfo()));
				}
				if(LitePreference.getUseAnalysis(this, 0, 7)){
					items.add(new SensitivityBundle(this, getCustomerInfo()));
				}
			}
			break;
			}
		}

		// From here each bundle's position in the array is its index.
		mItems = items.toArray(new DiagnosisBundle[0]);

		LinearLayout list = (LinearLayout)findViewById(R.id.diagnosis_item_list);

		for(int loop = 0; loop < mItems.length; loop++){
			DiagnosisBundle bundle = mItems[loop];
			bundle.clearImageValues();
			// Review mode loads the saved record into each bundle and marks its label: no result
			// gives darker gray text and no complete icon, a result gives lighter gray text with
			// the icon.
			if(getDiagnosisInfo() != null){
				Log.v("HD", "set historymode true");
				CameraData.getInstance().setHistoryMode(true);
				bundle.setExtras(getDiagnosisInfo());
				bundle.setDiagnosisDate(mDiagnosisDate);
				
				View layout = bundle.getDiagnosisLabel();

				((TextView)layout.findViewById(R.id.name)).setTextColor(bundle.getResultValue() == 0 ? Color.rgb(51, 51, 51) : Color.rgb(153, 153, 153));
				layout.findViewById(R.id.ic_complete).setVisibility(bundle.getResultValue() == 0 ? View.GONE : View.VISIBLE);

				Log.v("PR", "call onAnimationEnd, 1");
			}
			else{
				Log.v("HD", "set historymode false");
				CameraData.getInstance().setHistoryMode(false);
			}
			// A failure in one bundle's onAnimationEnd is logged so the remaining bundles still
			// load.
			try{
				bundle.onAnimationEnd();
			}
			catch(Exception e){
				e.printStackTrace();
			}

			LinearLayout item = bundle.getDiagnosisLabel();

			bundle.setIndex(loop);
			
			list.addView(item);
			
			item.setOnClickListener(getDiagnosisItemClickListener());
		}

		// Selects the first label without forced animation, then lets the subclass set up its
		// sub-views; mItems must not be empty here.
		setSelection(mItems[0].getDiagnosisLabel(), true, false);
		
		initSubViews();
	}
	
	protected abstract View.OnClickListener getDiagnosisItemClickListener();
	protected abstract void initSubViews();

	/**
	 * Installs a camera listener that handles nothing: every callback returns false and a received
	 * message is only logged. It replaces any listener set earlier on CameraData.
	 */
	@Override
	public void setListener() {
		CameraListener listener = new CameraListener() {
			
			@Override
			public boolean onShot(byte[] data) {
				
				return false;
			}
			
			@Override
			public boolean onPreviewReady() {
				
				return false;
			}
			
			@Override
			public boolean onPreviewFailed() {
				
				return false;
			}
			
			@Override
			public boolean onPreview(byte[] data) {
				
				return false;
			}
			
			@Override
			public boolean onMessageReceived(String message) {
				Log.v("BT", "receive diagnosis");
				return false;
			}
			
			@Override
			public boolean onConnection(CONNECTION_STATE state) {
				
				return false;
			}
		};
		CameraData.getInstance().setCameraListener(listener);
	}
	
	protected abstract DiagnosisBundle getCurrentBundle();

	/**
	 * Check-box ids of the analysis menus, one row per running type 0, 1 and 2.
	 */
	private int[][] mAnalysisMenus = new int[][]{
		{
			R.id.check_hydration,
			R.id.check_sebum,
			R.id.check_pore,
			R.id.check_melanin,
			R.id.check_acne,
			R.id.check_wrinkle,
			R.id.check_sensitivity,
		},
		{
			R.id.check_hair_loss_status_202,
			R.id.check_scalp_status_202,
			R.id.check_hair_density_202,
			R.id.check_keratin_of_scalp_202,
			R.id.check_exposure_of_scalps_vessel_202,
			R.id.check_hair_thickness_202,
			R.id.check_hair_pore_status_202,
		},
		{
			R.id.check_hair_loss_status_203,
			R.id.check_hair_pore_status_203,
			R.id.check_hair_thickness_203,
			R.id.check_cuticle_status_203,
		},
	};
	/**
	 * The check box's tag must hold its row as an Integer; the listener finds the box's position
	 * in that row and only logs it.
	 */
	private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int typeIndex = (Integer) buttonView.getTag();

			for(int loop = 0; loop < mAnalysisMenus[typeIndex].length; loop++){
				if(buttonView.getId() == mAnalysisMenus[typeIndex][loop]){
					Log.i("TEST", "onCheckChanged, typeIndex : " + typeIndex + ", index : " + loop + ", isChecked : " + isChecked);
					break;
				}
			}
		}
	};

	/**
	 * Result item click: maps the view to a mode name, checks whether a bundle with that mode
	 * exists, and offers jumping to it, the product image, or both.
	 */
	public void onProductClick(final View view){
		int viewId = view.getId();

		String modeName = null;
		String subVendor = null;

		// Hair modes append 202 or 203 to product names; skin mode leaves it empty.
		String postFix = "";
		switch(getRunningType(this)){
		case 1:
			postFix = "202";
			break;
		case 2:
			postFix = "203";
			break;
		}

		boolean exception = false;

		switch(viewId){
		case R.id.result_hydration:
			modeName = "MODE_HYDRATION";
			// Outside the SEA vendors and Thai, hydration, pore, melanin, elasticity and wrinkle
			// offer only the jump, never a product.
			if(!SerialUtil.isSEAVendor(getSubVendor()) && !getSubVendor().equals("Thai")){
				exception = true;
			}
			break;
		case R.id.result_sebum:
			modeName = "MODE_SEBUM";
		break;
		case R.id.result_pore:
			modeName = "MODE_PORE";
			if(!SerialUtil.isSEAVendor(getSubVendor()) && !getSubVendor().equals("Thai")){
				exception = true;
			}
			break;
		case R.id.result_melanin:
			modeName = "MODE_MELANIN";
			if(!SerialUtil.isSEAVendor(getSubVendor()) && !getSubVendor().equals("Thai")){
				exception = true;
			}
		break;
		case R.id.result_elasticity:
			modeName = "MODE_ELASTICITY";
			if(!SerialUtil.isSEAVendor(getSubVendor()) && !getSubVendor().equals("Thai")){
				exception = true;
			}
			break;
		case R.id.result_wrinkle:
			modeName = "MODE_WRINKLE";
			if(!SerialUtil.isSEAVendor(getSubVendor()) && !getSubVendor().equals("Thai")){
				exception = true;
			}
			break;
		case R.id.result_acne:
			modeName = "MODE_TROUBLE";
			break;
		case R.id.result_sensitivity:
			modeName = "MODE_SENSITIVITY";
			break;
			case R.id.result_hairloss_status:
			case R.id.layout_hair_loss_top:
				modeName = "MODE_HAIR_LOSS";
				subVendor = "product_hair_loss_" + postFix;
				break;
			case R.id.result_hair_scalp_status:
				modeName = "MODE_HAIR_SCALP_STATUS";
				subVendor = "product_hair_scalp_status_" + postFix;
				break;
			case R.id.layout_hair_density_top:
			case R.id.result_hair_density:
				modeName = "MODE_HAIR_DENSITY";
				subVendor = "product_hair_density_" + postFix;
				break;
			case R.id.result_keratin_of_scalp:
				modeName = "MODE_HAIR_KERATIN_OF_SCALP";
				subVendor = "product_hair_keratin_of_scalp_" + postFix;
				break;
			case R.id.result_hair_exposure_of_scalp:
				modeName = "MODE_HAIR_EXPOSURE_OF_SCALP";
				subVendor = "product_hair_exposure_of_scalp_" + postFix;
				break;
			case R.id.result_hair_thickness:
				modeName = "MODE_HAIR_THICKNESS";
				subVendor = "product_hair_thickness_" + postFix;
				break;
			case R.id.result_hair_pore_status:
				modeName = "MODE_HAIR_PORE_STATUS";
				subVendor = "product_hair_pore_status_" + postFix;
				break;
			case R.id.result_cuticle:
				modeName = "MODE_HAIR_CUTICLE";
				subVendor = "product_hair_cuticle_" + postFix;
				break;
		}

		// An id not listed leaves modeName null, and no mode equals null, so no bundle is found.
		boolean bFindMode = false;
		for(int loop = 0; loop < mItems.length; loop++){
			DiagnosisBundle bundle = mItems[loop];

			Log.e(TAG, "modeName:" + modeName);
			Log.e(TAG, "bundle.getMode():" + bundle.getMode());

			if(bundle.getMode().equals(modeName)){
				bFindMode = true;
				break;
			}
		}

		Log.v("PEK", "onProduct, viewId : " + viewId);
		Log.e(TAG, "bFindMode:" + bFindMode);

		// Without the exception, a present mode offers jump and product, except MODE_TROUBLE on a
		// Korea device, which gets the jump only; a missing mode offers only the product, or
		// nothing in that Korea case. With the exception, only a present mode shows a dialog,
		// offering the jump.
		if(exception == false){
			DeviceInfo info = LitePreference.getCurrentDevice(getActivity());

			if(bFindMode){
				String[] items = null;

				if("MODE_TROUBLE".equals(modeName) && "Korea".equals(info.getSubVendor())){
					items = new String[]{
							getString(R.string.MoveDiagnosisScreen),
					};
				}
				else{
					items = new String[]{
							getString(R.string.MoveDiagnosisScreen),
							getString(R.string.ShowRecommendProduct),
					};
				}
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int viewId = view.getId();
						switch(which){
						case 0:
							moveDiagnosis(viewId);
							break;
						case 1:
							// SEA vendors and Thai get level-based images from the product folder;
							// the others get one fixed image per item.
							if(!SerialUtil.isSEAVendor(getSubVendor()) && !getSubVendor().equals("Thai")){
								peekProduct(viewId);
							}
							else{
								peekProductSEA(viewId);
							}
							break;
						}
					}
				}).create());
			}
			else if(!"MODE_TROUBLE".equals(modeName) || !"Korea".equals(info.getSubVendor())){
				String[] items = null;

				items = new String[]{
						getString(R.string.ShowRecommendProduct),
				};

				AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int viewId = view.getId();
						switch(which){
						case 0:
							if(!SerialUtil.isSEAVendor(getSubVendor()) && !getSubVendor().equals("Thai")){
								peekProduct(viewId);
							}
							else{
								peekProductSEA(viewId);
							}
							break;
						}
					}
				}).create());
			}
		}
		else{
			if(bFindMode){
				String[] items = null;

				items = new String[]{
						getString(R.string.MoveDiagnosisScreen),
				};

				AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int viewId = view.getId();
						switch(which){
						case 0:
							moveDiagnosis(viewId);
							break;
						}
					}
				}).create());
			}
		}
	}

	/**
	 * Finds the bundle whose mode starts with the mapped name, the last match winning, and opens
	 * the result at its index, then calls hideDiagnosisMenu; a missing mode opens nothing.
	 */
	private void moveDiagnosis(int viewId){
		String name = null;
		switch(viewId){
		case R.id.result_hydration:
			name = "MODE_HYDRATION";
			break;
		case R.id.result_sebum:
			name = "MODE_SEBUM";
		break;
		case R.id.result_pore:
			name = "MODE_PORE";
			break;
		case R.id.result_melanin:
			name = "MODE_MELANIN";
		break;
		case R.id.result_elasticity:
			name = "MODE_ELASTICITY";
			break;
		case R.id.result_wrinkle:
			name = "MODE_WRINKLE";
			break;
		case R.id.result_acne:
			name = "MODE_TROUBLE";
			break;
		case R.id.result_sensitivity:
			name = "MODE_SENSITIVITY";
			break;
		case R.id.result_hairloss_status:
		case R.id.layout_hair_loss_top:
			name = "MODE_HAIR_LOSS";
			break;
		case R.id.result_hair_scalp_status:
			name = "MODE_HAIR_SCALP_STATUS";
			break;
		case R.id.layout_hair_density_top:
		case R.id.result_hair_density:
			name = "MODE_HAIR_DENSITY";
			break;
		case R.id.result_keratin_of_scalp:
			name = "MODE_HAIR_KERATIN_OF_SCALP";
			break;
		case R.id.result_hair_exposure_of_scalp:
			name = "MODE_HAIR_EXPOSURE_OF_SCALP";
			break;
		case R.id.result_hair_thickness:
			name = "MODE_HAIR_THICKNESS";
			break;
		case R.id.result_hair_pore_status:
			name = "MODE_HAIR_PORE_STATUS";
			break;
		case R.id.result_cuticle:
			name = "MODE_HAIR_CUTICLE";
			break;
		}

		Log.v("MOVE", "name : " + name);
		
		int index = -1;
		for(DiagnosisBundle bundle : mItems){
			Log.v("MOVE", "bundle.getMode() : " + bundle.getMode());
			if(bundle.getMode().startsWith(name)){
				index = bundle.getIndex();
			}
		}
		if(index >= 0){
			showDiagnosisResult(index);
		}
		hideDiagnosisMenu();
	}
	
	/**
	 * Shows the product image for the item's current level. The file is name_value in the product
	 * root folder; with no matching bundle, or no such file, the logo image is shown.
	 */
	private void peekProductSEA(int viewId){
		Log.v("PEK", "viewId : " + viewId);
		String name = null;
		int value = -1;

		String modeName =null;

		String postFix = "";
		switch(getRunningType(this)){
			case 1:
				postFix = "202";
				break;
			case 2:
				postFix = "203";
				break;
		}

		switch(viewId){
			case R.id.result_hydration:
				modeName = "MODE_HYDRATION";
				name = "product_hydration";
				break;
			case R.id.result_sebum:
				modeName = "MODE_SEBUM";
				name = "product_sebum";
				break;
			case R.id.result_pore:
				modeName = "MODE_PORE";
				name = "product_pore";
				break;
			case R.id.result_melanin:
				modeName = "MODE_MELANIN";
				name = "product_melanin";
				break;
			case R.id.result_elasticity:
				modeName = "MODE_ELASTICITY";
				name = "product_elasticity";
				break;
			case R.id.result_wrinkle:
				modeName = "MODE_WRINKLE";
				name = "product_wrinkle";
				break;
			case R.id.result_acne:
				modeName = "MODE_TROUBLE";
				name = "product_acne";
				break;
			case R.id.result_sensitivity:
				modeName = "MODE_SENSITIVITY";
				name = "product_sensitivity";
				break;
			case R.id.result_hairloss_status:
			case R.id.layout_hair_loss_top:
				modeName = "MODE_HAIR_LOSS";
				name = "product_hair_loss_" + postFix;
				break;
			case R.id.result_hair_scalp_status:
				modeName = "MODE_HAIR_SCALP_STATUS";
				name = "product_hair_scalp_status_" + postFix;
				break;
			case R.id.layout_hair_density_top:
			case R.id.result_hair_density:
				modeName = "MODE_HAIR_DENSITY";
				name = "product_hair_density_" + postFix;
				break;
			case R.id.result_keratin_of_scalp:
				modeName = "MODE_HAIR_KERATIN_OF_SCALP";
				name = "product_hair_keratin_of_scalp_" + postFix;
				break;
			case R.id.result_hair_exposure_of_scalp:
				modeName = "MODE_HAIR_EXPOSURE_OF_SCALP";
				name = "product_hair_exposure_of_scalp_" + postFix;
				break;
			case R.id.result_hair_thickness:
				modeName = "MODE_HAIR_THICKNESS";
				name = "product_hair_thickness_" + postFix;
				break;
			case R.id.result_hair_pore_status:
				modeName = "MODE_HAIR_PORE_STATUS";
				name = "product_hair_pore_status_" + postFix;
				break;
			case R.id.result_cuticle:
				modeName = "MODE_HAIR_CUTICLE";
				name = "product_hair_cuticle_" + postFix;
				break;
		}

		Log.v("PEK", "modeName : " + modeName + ", name : " + name);
		
		for(int loop = 0; loop < mItems.length; loop++){
			DiagnosisBundle bundle = mItems[loop];
			if(bundle.getMode().equals(modeName)){
				// The bundle turns its current level into a value, -1 meaning none. Sebum keeps
				// that value; for other items 0 becomes 2, 1 stays 1 and 2 becomes 0.
				value = bundle.getResultIntByStar(bundle.getCurrentModeLevel());
				Log.v("PEK", "bundle.getCurrentModeLevel() : " + bundle.getCurrentModeLevel() + ", value : " + value);
				if(value >= 0 && viewId != R.id.result_sebum){
					// reverse the level order to get the product index
					value = 2 - value;
				}
				break;
			}
		}
		
		Log.v("PEK", "name : " + name + ", value : " + value);
		
		if(value == -1){
			switch(getRunningType(this)){
			case 1:
			case 2:
				name = Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/Product/solutions_logo.png";
				break;
			default:
				name = Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/Product/solutions_logo.png";
				break;
			}
			File f = new File(name);
			Intent intent = new Intent(Intent.ACTION_VIEW);

			Uri uri = null;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				uri = FileProvider.getUriForFile(DiagnosisActivity.this, getPackageName() + ".provider", f);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			else{
				uri = Uri.fromFile(f);
			}

			intent.setDataAndType(uri, "image/*");
			startActivity(intent);
		}
		else if(TextUtils.isEmpty(name) == false){
			try{
				String productRootPath = getProductRootPath();
				File root = new File(productRootPath);
				// Example: pore with value 2 opens product_pore_2 under the product root; hair
				// items carry the postfix, as in product_hair_loss_202_1.
				File f = new File(root, name + "_" + value);
				Log.v("NOI", "first, f : " + f + ", exist : " + f.exists());

				if(!f.exists()){
					switch(getRunningType(this)){
					case 1:
					case 2:
						name = Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/Product/solutions_logo.png";
						break;
					default:
						name = Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/Product/solutions_logo.png";
						break;
					}
					f = new File(name);
				}

				Log.v("NOI", "second, f : " + f + ", exist : " + f.exists());
				Log.v("NOI", "last, f : " + f + ", exist : " + f.exists());


				Uri uri = null;

				// Content URI on Android N and later, file URI before; on N and later the grant
				// flags let the viewer read the file.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					uri = FileProvider.getUriForFile(DiagnosisActivity.this, getPackageName() + ".provider", f);
				}
				else{
					uri = Uri.fromFile(f);
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}

				intent.setDataAndType(uri, "image/*");
				startActivity(intent);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Product images for other vendors: each item maps to one name, either an absolute file under
	 * the Product folder or a bare name, and any path that does not exist is replaced by the logo
	 * image.
	 */
	private void peekProduct(int viewId){
		Log.v("PEK", "viewId : " + viewId);
		String name = null;

		String postFix = "";
		switch(getRunningType(this)){
			case 1:
				postFix = "202";
				break;
			case 2:
				postFix = "203";
				break;
		}

		// Hydration and elasticity share one image name.
		switch(viewId){
			case R.id.result_hydration:
				name = "product_moisture_elasticy";
				break;
			case R.id.result_sebum:
				name = Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/Product/pore_cleansing_masque.png";
				break;
			case R.id.result_pore:
				name = "product_pore";
				break;
			case R.id.result_melanin:
				name = "product_melanin";
				break;
			case R.id.result_elasticity:
				name = "product_moisture_elasticy";
				break;
			case R.id.result_wrinkle:
				name = "product_wrinkle";
				break;
			case R.id.result_acne:
				name = Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/Product/anti_blemish.png";
				break;
			case R.id.result_sensitivity:
				name = Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/Product/moisture_intense_masque.png";
				break;
			case R.id.result_hairloss_status:
			case R.id.layout_hair_loss_top:
				name = "product_hair_loss_" + postFix;
				break;
			case R.id.layout_hair_density_top:
			case R.id.result_hair_density:
				name = "product_hair_density_" + postFix;
				break;
			case R.id.result_keratin_of_scalp:
				name = "product_hair_keratin_of_scalp_" + postFix;
				break;
			case R.id.result_hair_exposure_of_scalp:
				name = "product_hair_exposure_of_scalp_" + postFix;
				break;
			case R.id.result_hair_thickness:
				name = "product_hair_thickness_" + postFix;
				break;
			case R.id.result_hair_scalp_status:
				name = "product_hair_scalp_status_" + postFix;
				break;
			case R.id.result_hair_pore_status:
				name = "product_hair_pore_status_" + postFix;
				break;
			case R.id.result_cuticle:
				name = "product_hair_cuticle_" + postFix;
				break;
		}
		
		try{
			File f = new File(name);
			Log.v("NOI", "first, f : " + f + ", exist : " + f.exists());
			if(!f.exists()){
				switch(getRunningType(this)){
				case 1:
				case 2:
					name = Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/Product/solutions_logo.png";
					break;
				default:
					name = Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/Product/solutions_logo.png";
					break;
				}
				f = new File(name);
			}
			Log.v("NOI", "second, f : " + f + ", exist : " + f.exists());
			Intent intent = new Intent(Intent.ACTION_VIEW);

			Uri uri = null;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				uri = FileProvider.getUriForFile(DiagnosisActivity.this, getPackageName() + ".provider", f);
			}
			else{
				uri = Uri.fromFile(f);
			}

			intent.setDataAndType(uri, "image/*");
			startActivity(intent);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
