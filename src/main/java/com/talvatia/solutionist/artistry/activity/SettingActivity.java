/*
 * Settings screen that hosts six panels: general, analysis, recommended product, device
 * activation, about and color filter. Showing one panel through showItemView hides every other
 * one. initView rebuilds the whole layout from preferences and the current device, gating entries
 * by certification state, running type and sub-vendor. It then reopens the panel named by the
 * START_MODE intent extra, which setPrevMode writes before each rebuild. Device events arrive
 * through the Handler installed in onCreate and the camera listener registered in onResume, and
 * both end in setPrevMode followed by initView. Device text messages drive the sleep-timer row and
 * the Wi-Fi scan, and picked images and database files return through onActivityResult by request
 * code.
 */
package com.talvatia.solutionist.artistry.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.db.ExportTask;
import com.talvatia.solutionist.artistry.db.ImportTask;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.CameraListener;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.utils.ApInfo;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.SerialUtil;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.talvatia.solutionist.artistry.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Extends ConnectActivity and relies on inherited helpers such as isPhone, getRunningType,
 * setRunningType, getDeviceList, getSubVendor and getProductRootPath. The activity is also the
 * click handler for the layout entries dispatched in onClick.
 */
public class SettingActivity extends ConnectActivity implements View.OnClickListener {
	private static final String TAG = "TEST";

    /**
     * The six panel roots are looked up again on every initView, because setContentView there
     * replaces the whole view tree. References kept from before a rebuild point at detached views.
     */
    private View mGeneral = null;
    private View mAnalysis = null;
    private View mProduct = null;
    private View mDeviceActivation = null;
    private View mAbout = null;
    private View mColorFilter = null;
    
    /**
     * Holds one inflated row per entry of getDeviceList(), in the same order. A row index
     * therefore doubles as an index into that list for deletion and for the action buttons.
     */
    private View[] mDeviceInfoViewArray;
    
	/**
	 * Single progress dialog shared by showProgress, dismissProgress and the update methods.
	 * showProgress dismisses the old dialog before creating a new one.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * On phones the back key first closes whichever panel is open, checked in a fixed order, and
	 * returns to the entry list. Closing device activation also empties the Wi-Fi search list held
	 * in the general panel. With no panel open, the FROM_DINO extra decides between finishing and
	 * routing through the main-menu home entry.
	 */
	@Override
	public void onBackPressed() {
		if (isPhone()) {
			// When backUsedFromSlidingMenu returns true, the key counts as handled and no panel is
			// touched.
			if (backUsedFromSlidingMenu()) {
				return;
			}
			
			if (mGeneral.getVisibility() == View.VISIBLE) {
				showItemView(mGeneral, false, null);
				return;
			}

			if (mAnalysis.getVisibility() == View.VISIBLE) {
				showItemView(mAnalysis, false, null);
				return;
			}

			if (mProduct.getVisibility() == View.VISIBLE) {
				showItemView(mProduct, false, null);
				return;
			}

			if (mDeviceActivation.getVisibility() == View.VISIBLE) {
				showItemView(mDeviceActivation, false, null);
				LinearLayout list = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
				list.removeAllViews();
				return;
			}

			if (mAbout.getVisibility() == View.VISIBLE) {
				showItemView(mAbout, false, null);
				return;
			}
			
			if (mColorFilter.getVisibility() == View.VISIBLE) {
				showItemView(mColorFilter, false, null);
				return;
			}
		}
		if (getIntent().getBooleanExtra("FROM_DINO", false)) {
			finish();
		} else {
			onMainMenuClick(getMainMenuView().findViewById(R.id.main_menu_home));
		}
	}
	
	/**
	 * Returns the SSID of the current Wi-Fi link. It returns null when the manager is missing,
	 * Wi-Fi is off, or the link speed is not positive, which is treated here as not connected.
	 */
	private String getWifiName() {
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		if (wm == null || !wm.isWifiEnabled())	{
			return null;
		}
			
		WifiInfo conInfo = wm.getConnectionInfo();
		if (conInfo.getLinkSpeed() > 0)	{
			return conInfo.getSSID();
		}			
		return null;
	}

	/**
	 * Builds the UI first, then installs the handler. Messages are told apart only by their
	 * numeric what value, and obj carries the result.
	 */
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		initView();
		
		setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// For what 1000, a null obj shows a connection-failure toast. Any other obj must
				// be a Boolean and is forwarded to updateCheckUpdateButton.
				case 1000:
					if (msg.obj == null) {
						Toast.makeText(SettingActivity.this, R.string.ConnectionFail, Toast.LENGTH_SHORT).show();
					} else {
						updateCheckUpdateButton((Boolean) msg.obj);
					}
					break;
				// For what 1001, both outcomes call setPrevMode before initView so the rebuild
				// reopens the same panel. A null obj sets running type 3 and reports failure. A
				// non-null obj sets type 0, reports AuthDone and, on OK, shows the privacy manual
				// unless IS_MANUAL_OK is already true.
				case 1001:
					if (msg.obj == null) {
						setPrevMode();
						setRunningType(3);
						Log.v("CONNN", "call initView COMPLETE 1");
						initView();
						Utils.showMessageDialog(getActivity(), getString(R.string.ConnectionFail));
					} else {
						setPrevMode();
						
						DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
						setRunningType(0);

						Log.v("CONNN", "call initView COMPLETE 2");
						initView();
						
						Utils.showMessageDialog(SettingActivity.this, getString(R.string.AuthDone), getString(R.string.OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								boolean isManualOk = LitePreference.getBoolean(getActivity(), "IS_MANUAL_OK", false);
								if(!isManualOk)
									showPrivacyManual();
							}
						});
					}
					break;
				// For what 1003, obj is a Boolean or null. Null shows the no-recommended-product
				// message, true the download-complete message, and false the download-failed
				// message.
				case 1003:
					Boolean isComplete = (Boolean) msg.obj;
					if (isComplete == null) {
						Utils.showMessageDialog(SettingActivity.this, getResources().getString(R.string.NotExistRecommendProduct));
						
					} else {
						Utils.showMessageDialog(SettingActivity.this, getResources().getString(isComplete ? R.string.ProductDownloadCompleteMessage : R.string.RecommendProductDownloadFailed));
					}
					break;
				// For what 2000, the current device is re-read and the screen rebuilt. Running
				// type 0 is chosen only when a device is stored and its certification state is 1;
				// every other case, including no device, gets type 3.
				case 2000: {
					Log.i(TAG, "MSG_DEVICE_STATUS_CHANGED");
					CONNECTION_STATE state = LiteCamera.getConnectionState();
					DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
					Log.v("MSG", "state : " + state + ", getWifiName() : " + getWifiName() + ", info : " + info);
					if (info != null) {
						if (info.getCertificationState() == 1) {
							setPrevMode();
							setRunningType(0);
							Log.v("CONNN", "call initView COMPLETE 3");
							initView();
						} else {
							setPrevMode();
							setRunningType(3);
							Log.v("CONNN", "call initView COMPLETE 4");
							initView();
						}
					} else {
						setPrevMode();
						setRunningType(3);
						Log.v("CONNN", "call initView COMPLETE 5");
						initView();
					}
					break;
				}
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Recreates the whole screen and is called again after every device or certification change.
	 * All view lookups and listeners are redone here because setContentView discards the previous
	 * tree.
	 */
	protected void initView() {
		setContentView(R.layout.setting_activity);
		
		DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
		
        // The all-time privacy layout starts hidden. It is shown only for a certified current
        // device whose sub-vendor is Korea, Thai or an SEA vendor.
        View terAllTime = findViewById(R.id.privacy_manual_all_time_layout);
        terAllTime.setVisibility(View.GONE);
        
        if(info != null && info.getCertificationState() == 1) {
        	Log.v("VEN", "sub vendor :" + info.getSubVendor() + ", info : " + info);
	        if(("Korea").equals(info.getSubVendor()) || ("Thai").equals(info.getSubVendor()) || SerialUtil.isSEAVendor(info.getSubVendor())){
	        	terAllTime.setVisibility(View.VISIBLE);
	        }
        }
		
		Intent intent = getIntent();
		// START_MODE is read once and then removed from the intent. A later rebuild therefore
		// reopens a panel only if setPrevMode has written the extra again.
		int startMode = intent.getIntExtra("START_MODE", -1);
		intent.removeExtra("START_MODE");
		int runningType = getRunningType(getActivity());
		
		
		Log.v("CONNN", "initVIew, runningType : " + runningType);
		if (!isPhone()) {
			findViewById(R.id.main_menu_settings).setSelected(true);
		}

		// When opened with FROM_DINO, the main menu row is hidden; onBackPressed then finishes
		// instead of going home.
		if (getIntent().getBooleanExtra("FROM_DINO", false)) {
			View mainMenus = findViewById(R.id.main_menus);
			if (mainMenus != null) {
				mainMenus.setVisibility(View.GONE);
			}
		}
		
		mGeneral = findViewById(R.id.setting_general_layout);
		mAnalysis = findViewById(R.id.setting_analysis_layout);
		mProduct = findViewById(R.id.setting_product_layout);
		mDeviceActivation = findViewById(R.id.setting_device_activation_layout);
		mAbout = findViewById(R.id.setting_about_layout);
		mColorFilter = findViewById(R.id.setting_color_filter_layout);

		init();
		
		Log.i(TAG, "initView-1");
		if(info!=null){
			Log.i(TAG, "info.getSubVendor():"+info.getSubVendor());
			// The product entry is visible only for an SEA sub-vendor or when the inherited
			// getSubVendor() returns Thai. The privacy tests use the device's own sub-vendor
			// instead.
			if(((SerialUtil.isSEAVendor(info.getSubVendor())) || (getSubVendor().equals("Thai")))){
				findViewById(R.id.setting_product).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.setting_product).setVisibility(View.GONE);
			}
			
			View allTime = mGeneral.findViewById(R.id.privacy_manual_all_time_layout);
			if(allTime!=null){
				if(("Korea").equals(info.getSubVendor()) || ("Thai").equals(info.getSubVendor()) || SerialUtil.isSEAVendor(info.getSubVendor())){
					allTime.setVisibility(View.VISIBLE);
				} else {
					allTime.setVisibility(View.GONE);
				}
			}
		}
		// Running type 3 disables the general, analysis and product entries and hides the product
		// entry, even if the vendor check above showed it. Any other type enables all three.
		switch (runningType) {
			case 3: {
				findViewById(R.id.setting_general).setEnabled(false);
				findViewById(R.id.setting_analysis).setEnabled(false);
				findViewById(R.id.setting_product).setEnabled(false);
				findViewById(R.id.setting_product).setVisibility(View.GONE);
				break;
			}
			default: {
				findViewById(R.id.setting_general).setEnabled(true);
				findViewById(R.id.setting_analysis).setEnabled(true);
				findViewById(R.id.setting_product).setEnabled(true);
				break;
			}
		}
		
		// All three product sections start hidden. Only the sections matching the current model
		// type are shown below: HAIR shows both hair sections and FULL shows all three.
		View productSkin = mProduct.findViewById(R.id.product_skin);
		View productHair2 = mProduct.findViewById(R.id.product_hair2);
		View productHair3 = mProduct.findViewById(R.id.product_hair3);
		
		productSkin.setVisibility(View.GONE);
		productHair2.setVisibility(View.GONE);
		productHair3.setVisibility(View.GONE);
		
		// Runs after the running-type switch and overrides the product entry's enabled state.
		// Certified devices enable it; others enable it only when isUnknownDevice() is true. With
		// no current device, the state set by the switch stands.
		DeviceInfo current = LitePreference.getCurrentDevice(this);
		if (current != null) {
			switch(current.getCertificationState()) {
			case 1: {
				findViewById(R.id.setting_product).setEnabled(true);
				break;
			}
			default: {
				findViewById(R.id.setting_product).setEnabled(current.isUnknownDevice());
				break;
			}
			}
		
			switch (current.getModelType()) {
			case SKIN: {
				productSkin.setVisibility(View.VISIBLE);
				productHair2.setVisibility(View.GONE);
				productHair3.setVisibility(View.GONE);
				break;
			}
			case HAIR: {
				productSkin.setVisibility(View.GONE);
				productHair2.setVisibility(View.VISIBLE);
				productHair3.setVisibility(View.VISIBLE);
				break;
			}
			case HAIR2: {
				productSkin.setVisibility(View.GONE);
				productHair2.setVisibility(View.VISIBLE);
				productHair3.setVisibility(View.GONE);
				break;
			}
			case HAIR3: {
				productSkin.setVisibility(View.GONE);
				productHair2.setVisibility(View.GONE);
				productHair3.setVisibility(View.VISIBLE);
				break;
			}
			case FULL: {
				productSkin.setVisibility(View.VISIBLE);
				productHair2.setVisibility(View.VISIBLE);
				productHair3.setVisibility(View.VISIBLE);
				break;
			}
			}
		}
		
		Log.v("CONNN", "on initView, startMode : " + startMode);
		// A recorded start mode reopens its panel through onClick, which also loads the panel's
		// content. Under running type 3, the same type that disabled the other entries above,
		// every mode opens device activation. Modes 0 to 3 map to general, analysis, device
		// activation and about; other values open nothing.
		if (startMode >= 0) {
			if (runningType == 3) {
				onClick(findViewById(R.id.setting_device_activation));	
			} else {
				switch (startMode) {
					case 0: {
						onClick(findViewById(R.id.setting_general));
						break;
					}
					case 1: {
						onClick(findViewById(R.id.setting_analysis));
						break;
					}
					case 2: {
						onClick(findViewById(R.id.setting_device_activation));
						break;
					}
					case 3: {
						onClick(findViewById(R.id.setting_about));
						break;
					}
				}
			}
		} else {
			// Without a start mode, tablets open a default panel: device activation under type 3,
			// general otherwise. Phones stay on the entry list.
			if (!isPhone()) {
				switch (runningType) {
					case 3: {
						onClick(findViewById(R.id.setting_device_activation));
						break;
					}
					default: {
						onClick(findViewById(R.id.setting_general));
						break;
					}
				}
			}
		}
		
		if (isPhone()) {
			usePhoneMenu();
		}
	}
	
	/**
	 * On phones, each panel that has a setting_sub_head container receives an inflated header with
	 * its title and a close button. The close button is routed to onMainClick, whose btn_close
	 * case hides the visible panel. Each initView inflates a fresh layout, so headers are not
	 * added twice to the same container.
	 */
	private void init() {
		if (isPhone()) {
			Object[][] settingArray = new Object[][] {
				{ mGeneral, getString(R.string.GeneralSettings) },
				{ mAnalysis, getString(R.string.DiagnosisSettings) },
				{ mProduct, getString(R.string.RecommendProduct) },
				{ mDeviceActivation, getString(R.string.DeviceActivation) },
				{ mAbout, getString(R.string.About) },
				{ mColorFilter, getString(R.string.ScreenColorFilter) }
			};
			for (Object[] group : settingArray) {
				View layout = (View) group[0];
				String title = (String) group[1];
				ViewGroup headLayout = (ViewGroup) layout.findViewById(R.id.setting_sub_head);
				if (headLayout != null) {
					View head = getLayoutInflater().inflate(R.layout.setting_head, null);
					TextView titleView = (TextView) head.findViewById(R.id.setting_sub_title);
					View back = head.findViewById(R.id.btn_close);
					back.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onMainClick(v);
						}
					});
					titleView.setText(title);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					head.setLayoutParams(params);
					headLayout.addView(head);
				}
			}
		}
	}

	/**
	 * Saves the visible panel as START_MODE (general 0, analysis 1, device activation 2, about 3)
	 * so the next initView reopens it. The product and color-filter panels are not recorded. If
	 * none of the four is visible, any START_MODE already on the intent is left untouched.
	 */
	public void setPrevMode() {
		Intent intent = getIntent();
		if (mGeneral.getVisibility() == View.VISIBLE) {
			intent.putExtra("START_MODE", 0);
		} else if (mAnalysis.getVisibility() == View.VISIBLE) {
			intent.putExtra("START_MODE", 1);
		} else if (mDeviceActivation.getVisibility() == View.VISIBLE) {
			intent.putExtra("START_MODE", 2);
		} else if (mAbout.getVisibility() == View.VISIBLE) {
			intent.putExtra("START_MODE", 3);
		}
		setIntent(intent);
	}
	
	/**
	 * Request codes for the background and import pickers. The product picker uses request code 0
	 * instead, handled by the first case in onActivityResult.
	 */
	private final int SELECT_PHOTO_SKIN = 1000;
	private final int SELECT_PHOTO_HAIR202 = 1001;
	private final int SELECT_PHOTO_HAIR203 = 1002;
	private final int SELECT_IMPORT_DB = 1003;
	private int mSelectProductIndex = -1;
	/**
	 * Built on the first product-panel load and kept afterwards. A product's position in this list
	 * is the index stored as its image view's tag.
	 */
	private ArrayList<ProductInfo> mProductList = null;
	/**
	 * Each group/mode pair gets this many diagnosis levels, 0 to 2, which
	 * getProductDiagLevelString maps to name suffixes.
	 */
	private final int PRODUCT_DIAG_LEVEL_COUNT = 3;
	
	/**
	 * Holds the running loader so a new load can cancel the previous one first.
	 */
	AsyncTask<String, Object, String> mRecommendProductLoadTask = null;
	
	/**
	 * Does nothing unless the product panel is on screen; isShown also requires every ancestor to
	 * be visible. Builds the list once as group × mode × level, so a group with two modes
	 * contributes six entries. If the layout has the probe view for the current model type, it
	 * schedules the image loader 100 ms later on the UI thread.
	 */
	private void loadRecommendProductSetting() {
		Log.e(TAG, "loadRecommendProductSetting-1");
		if (mProduct == null || !mProduct.isShown()) {
			Log.e(TAG, "loadRecommendProductSetting-2");
			return;
		}
		
		if (mProductList == null) {
			Log.e(TAG, "loadRecommendProductSetting-3");
			mProductList = new ArrayList<ProductInfo>();
			for (int groupType = 0; groupType < Define.ProductGroup.toArray().length; groupType++) {
				for (int modeType = 0; modeType < Define.ProductMode.toArray(groupType).length; modeType++) {
					for (int diagLevel = 0; diagLevel < PRODUCT_DIAG_LEVEL_COUNT; diagLevel++) {
						ProductInfo info = new ProductInfo(groupType, modeType, diagLevel);
						mProductList.add(info);
					}
				}
			}
		}


		DeviceInfo current = LitePreference.getCurrentDevice(SettingActivity.this);
		if (current == null) {
			return;
		}
		
		View view = null;
		// The probe id depends on the model type. Hair models look for a hair section view, and
		// any other type, including SKIN and FULL, looks for the skin one. A null result means
		// that section is absent, and nothing is loaded.
		switch (current.getModelType()) {
		case HAIR: 
		case HAIR2: 
		{
			view = findViewById(R.id.hair2_hairlossstatus_good);
			break;
		}
		case HAIR3: 
		{
			view = findViewById(R.id.hair3_hairporestatus_good);
			break;
		}
		default: 
		{
			view = findViewById(R.id.skin_hydration_moisture);
			break;
		}
		}

		if (view != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startRecommendProductLoadTask();
				}
			}, 100);
		}
	}
	     
    /**
     * Asks any earlier loader to stop, with interruption, before starting a new pass over the same
     * image views.
     */
    private void startRecommendProductLoadTask() {
		if (mRecommendProductLoadTask != null) {
			mRecommendProductLoadTask.cancel(true);
			mRecommendProductLoadTask = null;
		}
		Log.v("PR", "startRecommend, mRecommendProductLoadTask : " + mRecommendProductLoadTask);
		mRecommendProductLoadTask = new AsyncTask<String, Object, String>() {
			private ProgressDialog mProgress = null;

			String productRootPath = null;
			
			@Override
			protected String doInBackground(String... params){
				ProductInfo info = mProductList.get(0);
				final ImageView view = (ImageView)findViewById(info.getImageResourceId(SettingActivity.this));
				
				int productListIndex = 0;
				for (int i = 0; i < mProductList.size(); i++) {
					productListIndex = i;
					
					try {
						info = mProductList.get(productListIndex);
						int resId = info.getImageResourceId(SettingActivity.this);
						
						Log.v("PR", "resId : " + resId);
						
						// getImageResourceId returns -1 when a name part is unknown, and such
						// products are skipped. An id name that the layout lacks yields 0 from
						// getIdentifier, which passes this test.
						if (resId < 0) {
							continue;
						}
						
						final ImageView view2 = (ImageView)findViewById(resId);
						
						String fileName = info.getImageFileName(SettingActivity.this);
					
						Log.v("PR", "fileName : " + fileName);
						String productRootPath = getProductRootPath();
						File root = new File(productRootPath);
						
						File file = new File(root, fileName);
					
						Log.v("PR", "file : " + file.toString());
						
						Bitmap bm = null;
						boolean isExist = file.exists();
						if(isExist) {
							File temp = new File(file.toString()+".thumb" );
							if (temp.exists()) {
								// 미리 만들어진 썸네일이 있는경우
								bm = Utils.decodeFile(temp.toString());
								Log.v("PA", "load thumb");
							} else {
								// View measurement belongs on the UI thread, so the width is
								// computed there through a FutureTask while this worker blocks on
								// get(). A view not yet laid out reports width 0 and is measured
								// unconstrained instead.
								FutureTask<Integer> widthTask = new FutureTask<Integer>(new Callable<Integer>() {
									@Override
									public Integer call() {
										int w = view2.getWidth();
										if (w == 0) {
											view2.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
											w = view2.getMeasuredWidth();
										}
										return w;
									}
								});
								runOnUiThread(widthTask);
								int width = widthTask.get();
								// A width still 0 after measuring falls back to 233, so the
								// downsampling branch below runs with a positive width.
								if (width == 0) {
									width = 233;
								}
								
								Log.v("WIDH", "width : " + width);
								//	처음 한번만 전체 원본을 읽어서 썸네일을 생성한다. (차후 부터는 썸네일을 로딩한다)
								if (width > 0) {
									// Two-pass decode: the bounds-only pass fills outWidth without
									// allocating pixels, then inSampleSize = outWidth / width
									// shrinks the real decode. For example, a 1400-pixel-wide
									// image for a 233-wide view gives 1400 / 233 = 6 by integer
									// division. BitmapFactory treats values of 1 or less, as with
									// images narrower than the view, as 1.
									BitmapFactory.Options options = new BitmapFactory.Options(); 
									options.inJustDecodeBounds = true;
									Utils.decodeFile(file.toString(), options);
									BitmapFactory.Options newOptions = new BitmapFactory.Options();
									newOptions.inSampleSize = options.outWidth / width;
									bm = Utils.decodeFile(file.toString(), newOptions);
									
									//	새로운 썸네일을 생성해서 저장한다.
									FileOutputStream fos = new FileOutputStream(file.toString()+".thumb");
									try {
										bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
										fos.flush();
									} finally {
										fos.close();
									}
								} else {
									bm = Utils.decodeFile(file.toString());
								}
							}
						} else {
	    						bm = Utils.decodeResource(getResources(), R.drawable.setting_product);
	    					}
	    					
						// Hands the view, bitmap, list size and index to onProgressUpdate, then
						// pauses the worker for 1 ms before the next item.
						publishProgress(view2, bm, mProductList.size(), productListIndex);
						Thread.sleep(1);
						
						// The tag holds the list index, which the click and long-click listeners
						// read back to find the ProductInfo.
						final int tagIndex = productListIndex;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
						view2.setTag(tagIndex);
						// A click opens the image picker through onProductClick only when a
						// current device exists and its download URL is empty; otherwise the click
						// does nothing.
						view2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DeviceInfo current = LitePreference.getCurrentDevice(SettingActivity.this);
								if(current!=null){
									if (TextUtils.isEmpty(current.getDownloadURL())) {
										onProductClick(v);
										return;
									}
								}
							}
						});
						
						// A long press offers Delete only when a current device has an empty
						// download URL and the product image file exists. Deleting puts back the
						// default drawable and removes the image file. Returning false leaves the
						// event unconsumed.
						view2.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(final View v) {
								DeviceInfo current = LitePreference.getCurrentDevice(SettingActivity.this);
								if(current!=null){
									if (TextUtils.isEmpty(current.getDownloadURL())) {
										final int productIndex = (Integer) v.getTag();
										ProductInfo info = mProductList.get(productIndex);
										
										String productRootPath = getProductRootPath();
										File root = new File(productRootPath);
										File file = new File(root, info.getImageFileName(SettingActivity.this));
										if (file.exists()) {
											AramDialog.getInstance().showDialog(
													new AlertDialog.Builder(SettingActivity.this)
													.setItems(new String[] { getString(R.string.Delete) }, 
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																	ProductInfo info = mProductList.get(productIndex);
																	String productRootPath = getProductRootPath();
																	File root = new File(productRootPath);
																	File file = new File(root, info.getImageFileName(SettingActivity.this));
																	ImageView iv = (ImageView) v;
																	Drawable d = iv.getDrawable();
																	if (d instanceof BitmapDrawable) {
																		Bitmap bm = ((BitmapDrawable) d).getBitmap();
																		iv.setImageResource(R.drawable.setting_product);
																	}
																	file.delete();
																}
															}
													).create());
										}
									}
								}
								return false;
							}
						});
							}
						});
					} catch (Exception e) {
						Log.e("PR", e.toString(), e);
					}
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (mProgress != null) {
					mProgress.dismiss();
				}
				mProgress = null;
			}
			
			// Makes sure the product root folder exists before the worker runs; mkdirs creates any
			// missing parent folders too.
			@Override
			protected void onPreExecute() {
				Log.v("PR", "onPre");
				productRootPath = getProductRootPath();
				if (!new File(productRootPath).exists()) {
					new File(productRootPath).mkdirs();
				}
			}
			
			@Override
			protected void onProgressUpdate(Object... obj) {
				final ImageView view = (ImageView) obj[0];
				view.setImageBitmap((Bitmap)obj[1]);
				final int total = ((Integer) obj[2]).intValue();
				final int count = ((Integer) obj[3]).intValue() + 1;
			}
		};
		
		mRecommendProductLoadTask.execute();
    }
	
	/**
	 * Acts only while the device-activation panel is visible. It rebuilds the device rows and
	 * wires the delete button, which stays disabled until a row's checkbox is ticked. It also
	 * shows the product-download area for a certified current device and applies the stored
	 * AUTO_DOWNLOAD flag, which defaults to true.
	 */
	public void loadDeviceActivationSetting() {
		if (mDeviceActivation != null && mDeviceActivation.getVisibility() == View.VISIBLE) {
			updateDeviceList();

			View btnDelete = mDeviceActivation.findViewById(R.id.setting_delete);
			btnDelete.setEnabled(false);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AramDialog.getInstance().showDialog(
							new AlertDialog.Builder(getActivity())
								.setMessage(R.string.AlertDeleteDeviceMessage)
								.setPositiveButton(R.string.OK,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Walks rows from last to first and maps each ticked
											// row to the device at the same index of
											// getDeviceList(), the list updateDeviceList used to
											// build the rows. Deleting the current device clears
											// both the current and previous device preferences, so
											// the recompute below falls to running type 3.
											if (mDeviceInfoViewArray != null) {
												ArrayList<DeviceInfo> infos = getDeviceList();
												ArrayList<DeviceInfo> removes = new ArrayList<DeviceInfo>();
												DeviceInfo current = LitePreference.getCurrentDevice(getActivity());
												for (int index = mDeviceInfoViewArray.length -1;index >= 0;index--) {
													CheckBox check = (CheckBox) mDeviceInfoViewArray[index].findViewById(R.id.check);
													if (check.isChecked()) {
														DeviceInfo remove = infos.get(index);
														removes.add(remove);
														//	장비가 현재 등록된 장비와 동일하다면, 설정에 등록된 장비 정보를 삭제한다.
														if (current != null && current.getOrgSerialNumber().equals(remove.getOrgSerialNumber())) {
															LitePreference.setCurrentDevice(getActivity(), null);
															LitePreference.setPrevDevice(getActivity(), null);
															current = null;
														}
													}
												}
												//	삭제되는 장비의 제품이미지 폴더를 삭제한다.
												for (DeviceInfo info : removes) {
													String orgSerial = info.getOrgSerialNumber();
													String productPath = getProductRootPath(orgSerial);
													File unzipFolder = new File(productPath);
													if (unzipFolder.exists()) {
														//	프로덕트 이미지파일이 존재하면 삭제한다.
														ZipUtils.deleteFolder(productPath);
													}
												}
												
												// removeAll drops every list element equal to a
												// selected device before the list is saved.
												infos.removeAll(removes);
												
												LitePreference.setDeviceInfoList(SettingActivity.this, infos);

												// The running type and main-menu settings icon
												// follow the new current device. A certified device
												// gives type 0, enabled entries and the skin icon;
												// an uncertified device or none gives type 3,
												// disabled entries and the inactive icon.
												// setPrevMode and initView then rebuild the screen
												// with device activation reopened.
												DeviceInfo newCurrent = LitePreference.getCurrentDevice(getActivity());
												if(newCurrent!=null){
													if (newCurrent.getCertificationState() == 1) {
														setRunningType(0);
														findViewById(R.id.setting_general).setEnabled(true);
														findViewById(R.id.setting_analysis).setEnabled(true);
														findViewById(R.id.setting_product).setEnabled(true);
														ImageView iv = (ImageView)(findViewById(R.id.main_menu_settings).findViewById(R.id.main_menu_setting_icon));
														iv.setImageResource(R.drawable.main_navi_settings_selected_skin);
													} else {
														setRunningType(3);
														findViewById(R.id.setting_general).setEnabled(false);
														findViewById(R.id.setting_analysis).setEnabled(false);
														findViewById(R.id.setting_product).setEnabled(false);
														ImageView iv = (ImageView)(findViewById(R.id.main_menu_settings).findViewById(R.id.main_menu_setting_icon));
														iv.setImageResource(R.drawable.main_navi_settings_selected_inactive);
													}
												}else{
													setRunningType(3);
													findViewById(R.id.setting_general).setEnabled(false);
													findViewById(R.id.setting_analysis).setEnabled(false);
													findViewById(R.id.setting_product).setEnabled(false);
													ImageView iv = (ImageView)(findViewById(R.id.main_menu_settings).findViewById(R.id.main_menu_setting_icon));
													iv.setImageResource(R.drawable.main_navi_settings_selected_inactive);
												}
												setPrevMode();
												initView();
												loadDeviceActivationSetting();
											}
										}
									})
								.setNegativeButton(R.string.Cancel, null)
								.create()
					);
				}
			});
			
			DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
			if(info != null) {
				if (info.getCertificationState() == 1) {
					View productDownload = mDeviceActivation.findViewById(R.id.product_download_container);
					productDownload.setVisibility(View.VISIBLE);
				}
			}
			
			boolean isAuto = LitePreference.getBoolean(this, "AUTO_DOWNLOAD", true);
			toggleAutoDownload(isAuto);
		}
	}
	
	/**
	 * The row whose view id equals the stored COLOR_FILTER value, by default the none row, gets
	 * the check icon and an accent color: hair color for running types 1 and 2, skin color
	 * otherwise. All other rows lose the icon and turn white. The preference stores a layout view
	 * id, not a color.
	 */
	private void loadColorFilter() {
		if (mColorFilter != null) {
			int currentColorFilter = LitePreference.getInt(this, "COLOR_FILTER", R.id.color_filter_none);
			final int[] filters = {
				R.id.color_filter_none,
				R.id.color_filter_red,
				R.id.color_filter_green,
				R.id.color_filter_blue,
				R.id.color_filter_red_greeen,
				R.id.color_filter_red_blue,
				R.id.color_filter_green_blue
			};
			for (int resId : filters) {
				View parent = mColorFilter.findViewById(resId);
				View checkedIcon = parent.findViewById(R.id.color_filter_checked_icon);
				TextView item = (TextView) parent.findViewById(R.id.color_filter_name);
				if (currentColorFilter == resId) {
					checkedIcon.setVisibility(View.VISIBLE);
					int id;
					switch (ConnectActivity.getRunningType(this)) {
						case 1:
						case 2: {
							id = R.color.color_hair;
							break;
						}
						default: {
							id = R.color.color_skin;
							break;
						}
					}
					item.setTextColor(getResources().getColor(id));
				} else {
					checkedIcon.setVisibility(View.GONE);
					item.setTextColor(Color.WHITE);
				}
			}
		}
	}
	
	/**
	 * Saves the tapped row's id, redraws the checks, then maps the id to a faint ARGB tint with
	 * alpha 10 of 255 for showColorFilter. The none row and any unknown id give 0. For example,
	 * the red-blue row yields Color.argb(10, 255, 0, 255).
	 */
	public void onColorFilterClick(View view) {
		int resId = view.getId();
		LitePreference.setInt(this, "COLOR_FILTER", resId);
		loadColorFilter();
		
		int color = 0;
		switch (resId) {
		case R.id.color_filter_none: {
			color = 0;
			break;
		}
		case R.id.color_filter_red: {
			color = Color.argb(10, 0xff, 0x00, 0x00);
			break;
		}
		case R.id.color_filter_green: {
			color = Color.argb(10, 0x00, 0xff, 0x00);
			break;
		}
		case R.id.color_filter_blue: {
			color = Color.argb(10, 0x00, 0x00, 0xff);
			break;
		}
		case R.id.color_filter_red_greeen: {
			color = Color.argb(10, 0xff, 0xff, 0x00);
			break;
		}
		case R.id.color_filter_red_blue: {
			color = Color.argb(10, 0xff, 0x00, 0xff);
			break;
		}
		case R.id.color_filter_green_blue: {
			color = Color.argb(10, 0x00, 0xff, 0xff);
			break;
		}
		}
		
		showColorFilter(color);
	}

	/**
	 * Rebuilds the device rows from getDeviceList(), with row i describing entry i. The current
	 * device is matched by original serial number. While the camera reports a Wi-Fi or USB
	 * connection, that device's checkbox is disabled so it cannot be ticked for deletion.
	 */
	private void updateDeviceList() {
		final ViewGroup layout = (ViewGroup) findViewById(R.id.layout_device_list);
		layout.removeAllViews();
		
		mDeviceInfoViewArray = new View[getDeviceList().size()];
		LayoutInflater inflater = getLayoutInflater();
		DeviceInfo current = LitePreference.getCurrentDevice(this);
		ArrayList<DeviceInfo> array = getDeviceList();
		Log.v("DEV", "array : " + array);
		
		for (int index = 0;index < array.size();index++) {
			final DeviceInfo info = array.get(index);
			mDeviceInfoViewArray[index] = inflater.inflate(R.layout.setting_device_item, null);

			CheckBox check = (CheckBox) mDeviceInfoViewArray[index].findViewById(R.id.check);
			
			//	장비를 USB/Wifi로 연결 중이면 해당 장비의 삭제 체크박스를 비활성화한다.
			if (current != null && current.getOrgSerialNumber().equals(info.getOrgSerialNumber())) {
				// From here on, current is the list's own entry, so the product-entry check at the
				// end reads the stored certification state.
				current = info;
				CONNECTION_STATE state = LiteCamera.getConnectionState();
				if (state == CONNECTION_STATE.CONNECTION_STATE_WIFI || state == CONNECTION_STATE.CONNECTION_STATE_USB) {
					check.setEnabled(false);
					check.setButtonDrawable(R.drawable.check_off_pressed);
				} else {
					check.setEnabled(true);
					check.setButtonDrawable(R.drawable.btn_checkbox);
				}
			}
			
			// Any checkbox change rescans every row and enables the delete button only while at
			// least one row is ticked.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					buttonView.playSoundEffect(SoundEffectConstants.CLICK);
					boolean isExistChecked = false;
					for (int index = mDeviceInfoViewArray.length -1;index >= 0;index--) {
						CheckBox check = (CheckBox) mDeviceInfoViewArray[index].findViewById(R.id.check);
						if (check.isChecked()) {
							isExistChecked = true;
							break;
						}
					}
					View btnDelete = mDeviceActivation.findViewById(R.id.setting_delete);
					btnDelete.setEnabled(isExistChecked);
				}
			});
			
			TextView title = (TextView) mDeviceInfoViewArray[index].findViewById(R.id.txt_title);
			TextView description = (TextView) mDeviceInfoViewArray[index].findViewById(R.id.txt_description);
			final TextView btnAction = (TextView) mDeviceInfoViewArray[index].findViewById(R.id.btn_action);
			
			// Unknown devices are titled with their serial only, and their action button gets no
			// click listener. Known devices show product, model and serial, for example
			// "P-M(123)".
			if (info.isUnknownDevice()) {
				title.setText(getResources().getString(R.string.UnknownDevice) + "(" + info.getOrgSerialNumber() + ")");
				btnAction.setTag(index);
				btnAction.setEnabled(false);
			} else {
				title.setText(info.getProduct() + "-" + info.getModel() + "(" + info.getOrgSerialNumber() + ")");
				btnAction.setEnabled(true);
				btnAction.setTag(index);
				// The listener re-reads the index from the tag and fetches the device fresh.
				// Certified devices get a confirmation before doProductDownload, whose index is
				// bounds-checked against the list at that moment. All other devices go to
				// doCertification.
				btnAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int clickIndex = (Integer) v.getTag();
						final DeviceInfo info = getDeviceList().get(clickIndex);
						
						switch (info.getCertificationState()) {
						case 1: {
							Utils.showYesNoDialog(SettingActivity.this, 
									getString(R.string.RecommendProductDownPopupMesssage),
									getString(R.string.OK),
									getString(R.string.Cancel), 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (clickIndex >= 0 && clickIndex < getDeviceList().size()) {
												doProductDownload(new Integer[] { clickIndex });
											}
										}
									}, null);
							break;
						}
						default: 
						{
							doCertification(new Integer[] { clickIndex });
							break;
						}
						}
					}
				});
			}
			
			StringBuilder sb = new StringBuilder();
			// The description starts from the certification state. State 0 and any unrecognized
			// state read AuthUndone with a GetAuth button. State 1 reads AuthDone with the
			// download button, which stays visible only for an SEA or Thai sub-vendor.
			switch (info.getCertificationState()) {
			case 0: {
				sb.append(getString(R.string.AuthUndone));
				btnAction.setEnabled(true);
				btnAction.setText(R.string.GetAuth);
				break;
			}
			case 1: {
				sb.append(getString(R.string.AuthDone));
				btnAction.setText(R.string.RecommendProductDownload);
				
				if(!SerialUtil.isSEAVendor(getSubVendor())&&!(getSubVendor().equals("Thai"))){
					btnAction.setVisibility(View.GONE);
				}
				
				break;
			}
			default: {
				sb.append(getString(R.string.AuthUndone));
				if (info.isUnknownDevice()) {
					btnAction.setEnabled(false);
				} else {
					btnAction.setEnabled(true);
				}
				btnAction.setText(R.string.GetAuth);
				break;
			}
			}
			// The current device's description gets a current-connection suffix while the camera
			// is on Wi-Fi or USB, and a last-connected suffix otherwise, and its text is white.
			// Other rows are drawn light gray.
			if (current != null && current.getOrgSerialNumber().equals(info.getOrgSerialNumber())) {
				CONNECTION_STATE state = LiteCamera.getConnectionState();
				if (state == CONNECTION_STATE.CONNECTION_STATE_WIFI || state == CONNECTION_STATE.CONNECTION_STATE_USB) {
					sb.append(" / " + getString(R.string.CurrentConnectDevice));
				} else {
					sb.append(" / " + getString(R.string.LastConnectDevice));
				}
				title.setTextColor(Color.rgb(0xff, 0xff, 0xff));
				description.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			} else {
				title.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
				description.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
			}
			description.setText(sb.toString());
			layout.addView(mDeviceInfoViewArray[index]);
		}
		
		// Applies the same product-entry rule as initView again, since the device list may have
		// changed since the last rebuild.
		if (current != null) {
			switch(current.getCertificationState()) {
			case 1: {
				findViewById(R.id.setting_product).setEnabled(true);
				break;
			}
			default: {
				findViewById(R.id.setting_product).setEnabled(current.isUnknownDevice());
				break;
			}
			}
		}
	}
	
	/**
	 * The three rows hold the skin, hair 202 and hair 203 checkbox ids. The row index is kept in
	 * each checkbox tag, and the column index is the item passed to getUseAnalysis and
	 * setUseAnalysis, so this order must match the stored flags.
	 */
	private int[][] mAnalysisMenus = new int[][] { 
			{ R.id.check_hydration, R.id.check_sebum, R.id.check_pore, R.id.check_melanin, R.id.check_elasticity, R.id.check_wrinkle, R.id.check_acne, R.id.check_sensitivity }, 
			{ R.id.check_hair_loss_status_202, R.id.check_scalp_status_202, R.id.check_hair_density_202, R.id.check_keratin_of_scalp_202, R.id.check_exposure_of_scalps_vessel_202, R.id.check_hair_thickness_202, R.id.check_hair_pore_status_202},
			{ R.id.check_hair_loss_status_203, R.id.check_hair_pore_status_203, R.id.check_hair_thickness_203, R.id.check_cuticle_status_203},
	};
	/**
	 * Prevents clearing the last enabled item in a row. On uncheck it counts the row's stored
	 * flags. A count of 1 is taken to mean this box is the last one, so a warning is shown and the
	 * box is re-checked; that re-check calls this listener again with isChecked true, which writes
	 * true. With hydration and sebum both on, unchecking sebum counts 2 and is saved.
	 */
	private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.playSoundEffect(SoundEffectConstants.CLICK);
			int typeIndex = (Integer) buttonView.getTag();
			for (int index = 0;index < mAnalysisMenus[typeIndex].length;index++) {
				if (buttonView.getId() == mAnalysisMenus[typeIndex][index]) {
					if (!isChecked) {
						int[] resIds = mAnalysisMenus[typeIndex];
						int count = 0;
						for (int loop = 0;loop < resIds.length;loop++) {
							if (LitePreference.getUseAnalysis(SettingActivity.this, typeIndex, loop)) {
								count++;
							}
						}
						Log.v("CC", "count : " + count);
						if (count == 1) {
							Toast.makeText(SettingActivity.this, R.string.SelectMenuWarning, Toast.LENGTH_SHORT).show();
							buttonView.setChecked(true);
							return;
						} else {
							LitePreference.setUseAnalysis(SettingActivity.this, typeIndex, index, isChecked);
						}
					} else {
						LitePreference.setUseAnalysis(SettingActivity.this, typeIndex, index, isChecked);
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Acts only while the analysis panel is visible. It picks hair-styled drawables for running
	 * types 1 and 2 and default ones otherwise. It then restores the skin-type toggle, every
	 * analysis checkbox, the algorithm/compare radio (compare when USE_ALGORITHM is unset) and the
	 * auto-analysis toggle (off by default).
	 */
	private void loadAnalysisSetting() {
		if (mAnalysis != null && mAnalysis.getVisibility() == View.VISIBLE) {
			int checkBoxButtonResourceId;
			int radioButtonResourceId;
			switch (getRunningType(this)) {
			case 1:
			case 2: {
				checkBoxButtonResourceId = R.drawable.btn_checkbox_hair;
				radioButtonResourceId = R.drawable.btn_radio_hair;
				break;
			}
			default: {
				checkBoxButtonResourceId = R.drawable.btn_checkbox;
				radioButtonResourceId = R.drawable.btn_radio;
				break;
			}
			}

			int skinType = LitePreference.getInt(this, "SKIN_TYPE", 0);
			toggleSkinType(skinType);
			
			for (int index = 0;index < mAnalysisMenus.length;index++) {
				for (int innerIndex = 0;innerIndex < mAnalysisMenus[index].length;innerIndex++) {
					CheckBox check = (CheckBox) mAnalysis.findViewById(mAnalysisMenus[index][innerIndex]);
					check.setButtonDrawable(checkBoxButtonResourceId);
					check.setTag(index);
					// The stored state is set before the listener is attached, so loading on a
					// fresh layout does not write preferences or play the click sound.
					check.setChecked(LitePreference.getUseAnalysis(this, index, innerIndex));
					check.setOnCheckedChangeListener(mAnalysisListener);
				}
			}
			
			RadioGroup analysisModeRadio = (RadioGroup) mAnalysis.findViewById(R.id.group_analysis_mode);
			RadioButton radioBtn = (RadioButton) analysisModeRadio.findViewById(R.id.radio_algorithm);
			radioBtn.setButtonDrawable(radioButtonResourceId);
			radioBtn = (RadioButton) analysisModeRadio.findViewById(R.id.radio_compare);
			radioBtn.setButtonDrawable(radioButtonResourceId);
			
			// The radio is checked before its listener is set, so restoring the stored mode writes
			// nothing.
			if (LitePreference.getBoolean(this, "USE_ALGORITHM", false)) {
				analysisModeRadio.check(R.id.radio_algorithm);
			} else {
				analysisModeRadio.check(R.id.radio_compare);
			}
			analysisModeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					group.playSoundEffect(SoundEffectConstants.CLICK);
					switch (checkedId) {
						case R.id.radio_algorithm: {
							LitePreference.setBoolean(SettingActivity.this, "USE_ALGORITHM", true);
							break;
						}
						case R.id.radio_compare: {
							LitePreference.setBoolean(SettingActivity.this, "USE_ALGORITHM", false);
							break;
						}
					}
				}
			});
			
			boolean isAuto = LitePreference.getBoolean(this, "USE_AUTO_ANALYSIS", false);
			toggleAutoAnalysis(isAuto);
			
			//	The sensitivity option is always shown.
			View sensitivity = mAnalysis.findViewById(R.id.check_sensitivity);
			sensitivity.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Redraws the skin-type toggle, and with isWrite also persists SKIN_TYPE. Value 1 highlights
	 * european with the right background. Any other value, including the default 0, highlights
	 * asian with the left background.
	 */
	private void toggleSkinType(int skinType) {
		toggleSkinType(skinType, false);
	}
	private void toggleSkinType(int skinType, boolean isWrite) {
		if (isWrite) {
			LitePreference.setInt(this, "SKIN_TYPE", skinType);
		}
		int bgLeftResourceId;
		int bgRightResourceId;
		switch (getRunningType(this)) {
		case 1:
		case 2: {
			bgLeftResourceId = R.drawable.toggle_left_on_skin;
			bgRightResourceId = R.drawable.toggle_right_on_skin;
			break;
		}
		default: {
			bgLeftResourceId = R.drawable.toggle_left_on_skin;
			bgRightResourceId = R.drawable.toggle_right_on_skin;
			break;
		}
		}
		
		View bg = mAnalysis.findViewById(R.id.toggle_skin_type);
		bg.setBackgroundResource(bgLeftResourceId);
		
		TextView asian = (TextView) mAnalysis.findViewById(R.id.setting_skin_type_asian);
		TextView european = (TextView) mAnalysis.findViewById(R.id.setting_skin_type_european);
		switch (skinType) {
		case 1: {
			asian.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
			european.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			bg.setBackgroundResource(bgRightResourceId);
			break;
		}
		default: {
			asian.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			european.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
			bg.setBackgroundResource(bgLeftResourceId);
			break;
		}
		}
	}
	
	private void toggleAutoAnalysis(boolean isAuto) {
		toggleAutoAnalysis(isAuto, false);
	}
	/**
	 * Same pattern for USE_AUTO_ANALYSIS: on highlights the on label with the left background; off
	 * highlights the off label with the right background.
	 */
	private void toggleAutoAnalysis(boolean isAuto, boolean isWrite) {
		if (isWrite) {
			LitePreference.setBoolean(this, "USE_AUTO_ANALYSIS", isAuto);
		}
		int bgLeftResourceId;
		int bgRightResourceId;
		switch (getRunningType(this)) {
		case 1:
		case 2: {
			bgLeftResourceId = R.drawable.toggle_left_on_skin;
			bgRightResourceId = R.drawable.toggle_right_on_skin;
			break;
		}
		default: {
			bgLeftResourceId = R.drawable.toggle_left_on_skin;
			bgRightResourceId = R.drawable.toggle_right_on_skin;
			break;
		}
		}
		
		View bg = mAnalysis.findViewById(R.id.toggle_auto_analysis);
		bg.setBackgroundResource(bgLeftResourceId);
		
		TextView on = (TextView) mAnalysis.findViewById(R.id.setting_auto_on);
		TextView off = (TextView) mAnalysis.findViewById(R.id.setting_auto_off);
		if (isAuto) {
			on.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			off.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
			bg.setBackgroundResource(bgLeftResourceId);
		} else {
			on.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
			off.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			bg.setBackgroundResource(bgRightResourceId);
		}
	}
	
	private void toggleAutoDownload(boolean isAuto) {
		toggleAutoDownload(isAuto, false);
	}
	
	/**
	 * Same pattern for AUTO_DOWNLOAD in the device-activation panel. isWrite is true only when
	 * called from the on/off labels in onClick.
	 */
	private void toggleAutoDownload(boolean isAuto, boolean isWrite) {
		if (isWrite) {
			LitePreference.setBoolean(this, "AUTO_DOWNLOAD", isAuto);
		}
		int bgLeftResourceId;
		int bgRightResourceId;
		switch (getRunningType(this)) {
		case 1:
		case 2: {
			bgLeftResourceId = R.drawable.toggle_left_on_skin;
			bgRightResourceId = R.drawable.toggle_right_on_skin;
			break;
		}
		default: {
			bgLeftResourceId = R.drawable.toggle_left_on_skin;
			bgRightResourceId = R.drawable.toggle_right_on_skin;
			break;
		}
		}
		
		View bg = mDeviceActivation.findViewById(R.id.toggle_auto_download);
		bg.setBackgroundResource(bgLeftResourceId);
		
		TextView on = (TextView) mDeviceActivation.findViewById(R.id.setting_auto_download_on);
		TextView off = (TextView) mDeviceActivation.findViewById(R.id.setting_auto_download_off);
		if (isAuto) {
			on.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			off.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
			bg.setBackgroundResource(bgLeftResourceId);
		} else {
			on.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
			off.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			bg.setBackgroundResource(bgRightResourceId);
		}
	}
	
	/**
	 * Acts only while the about panel is visible. It resets the update button label, shows the
	 * version and binds the AUTO_UPDATE checkbox, which defaults to true and uses inactive styling
	 * under running type 3. It also clears the version-info line until updateCheckUpdateButton
	 * fills it.
	 */
	private void loadAboutSetting() {
		if (mAbout != null && mAbout.getVisibility() == View.VISIBLE) {
			TextView updateBtn = (TextView) mAbout.findViewById(R.id.setting_check_update);
			if (updateBtn != null) {
				updateBtn.setText(getString(R.string.CheckUpdates));
			}
			
			TextView versionView = (TextView) mAbout.findViewById(R.id.txt_version);
			if (versionView != null) {
				try {
					PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
					// updateVersion at the end of this method overwrites this text with
					// getApplicationVersionString().
					versionView.setText("V" + info.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			int checkBoxButtonResourceId;
			switch (getRunningType(this)) {
			case 1:
			case 2: {
				checkBoxButtonResourceId = R.drawable.btn_checkbox_hair;
				break;
			}
			case 3: {
				checkBoxButtonResourceId = R.drawable.btn_checkbox_inactive;
				break;	
			}
			default: {
				checkBoxButtonResourceId = R.drawable.btn_checkbox;
				break;
			}
			}
			CheckBox checkAutoUpdate = (CheckBox) mAbout.findViewById(R.id.check_automatic_update);
			checkAutoUpdate.setButtonDrawable(checkBoxButtonResourceId);
			boolean isAutoUpdate = LitePreference.getBoolean(this, "AUTO_UPDATE", true);
			checkAutoUpdate.setChecked(isAutoUpdate);
			// A click listener rather than a check-change listener, so the setChecked call above
			// does not write the preference.
			checkAutoUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					LitePreference.setBoolean(SettingActivity.this, "AUTO_UPDATE", cb.isChecked());
				}
			});
			TextView versionInfoView = (TextView) mAbout.findViewById(R.id.txt_version_info);
			if (versionInfoView != null) {
				versionInfoView.setText("");
			}
			updateVersion();
		}
	}
	
	/**
	 * Runs whenever mGeneral exists, without a visibility test. It first requests poweroff_timer
	 * from a connected camera; the reply, handled in onMessageReceived, is what makes the
	 * sleep-timer row clickable. It then styles the dropdown arrows, wires the three background
	 * tiles, and refreshes language, sleep timer and backgrounds.
	 */
	private void loadGeneralSetting() {
		if (mGeneral != null) {
			LiteCamera camera = CameraData.getInstance().getCameraInstance();
			if (camera != null) {
				camera.doGetVar("poweroff_timer");
			}
			
			// The language dialog restarts the activity with IS_RELOAD_FROM_LANGUAGE, and the
			// general panel is forced visible again here.
			if (getIntent().getBooleanExtra("IS_RELOAD_FROM_LANGUAGE", false)) {
				mGeneral.setVisibility(View.VISIBLE);
			}
			
			int dropdownResourceId;
			switch (getRunningType(this)) {
				case 1:
				case 2: {
					dropdownResourceId = R.drawable.dropdown_arrow_hair;
					break;
				}
				default: {
					dropdownResourceId = R.drawable.dropdown_arrow_skin;
					break;
				}
			}
			int[] dropDowns = {
				R.id.img_dropdown_language,
				R.id.img_dropdown_device_sleep_timer
			};
			for (int index = 0;index < dropDowns.length;index++) {
				ImageView iv = (ImageView) mGeneral.findViewById(dropDowns[index]);
				iv.setImageResource(dropdownResourceId);
			}
			
			//	skin, hair2, hair3 에 대한 background image 선택 설정 
			{
				// Tags 0, 1 and 2 are the background slots used by getBackground and
				// setBackground, and mBgClickListener maps them to request codes.
				View skinBgSelectView = mGeneral.findViewById(R.id.img_background_skin);
				if (skinBgSelectView != null) {
					skinBgSelectView.setTag(0);
					skinBgSelectView.setOnClickListener(mBgClickListener);
					skinBgSelectView.setOnLongClickListener(mBgLongClickListener);
				}
		
				View hair2BgSelectView = mGeneral.findViewById(R.id.img_background_hair202);
				if (hair2BgSelectView != null) {
					hair2BgSelectView.setTag(1);
					hair2BgSelectView.setOnClickListener(mBgClickListener);
					hair2BgSelectView.setOnLongClickListener(mBgLongClickListener);
				}
		
				View hair3BgSelectView = mGeneral.findViewById(R.id.img_background_hair203);
				if (hair3BgSelectView != null) {
					hair3BgSelectView.setTag(2);
					hair3BgSelectView.setOnClickListener(mBgClickListener);
					hair3BgSelectView.setOnLongClickListener(mBgLongClickListener);
				}
			}
		
			updateLanguageSetting();
			updateDeviceSleepTimeSetting();
			updateHomeWindowBackgroundSetting(R.id.img_background_skin);
			updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
			updateHomeWindowBackgroundSetting(R.id.img_background_hair203);
		}
	}
	
	/**
	 * LANGUAGE indexes 0 to 9 must follow the item order of the language dialog in onClick. Any
	 * other index leaves the label as the layout set it.
	 */
	private void updateLanguageSetting() {
		int languageOrder = LitePreference.getInt(this, "LANGUAGE", 0);
		TextView langView = (TextView) mGeneral.findViewById(R.id.setting_language);
		switch (languageOrder) {
		case 0: {
			langView.setText(R.string.English);
			break;
		}
		case 1: {
			langView.setText(R.string.Korean);
			break;
		}
		case 2: {
			langView.setText(R.string.Thai);
			break;
		}
		case 3: {
			langView.setText(R.string.EnglishSEA);
			break;
		}
		case 4: {
			langView.setText(R.string.SimplifiedChineseSEA);
			break;
		}
		case 5: {
			langView.setText(R.string.EnglishANZ);
			break;
		}
		case 6: {
			langView.setText(R.string.Indonesia);
			break;
		}
		case 7: {
			langView.setText(R.string.BahasaMalaysia);
			break;
		}

		case 8: {
			langView.setText(R.string.Vietnam);
			break;
		}

		case 9: {
			langView.setText(R.string.HongKong);
			break;
		}

		}
	}

	/**
	 * Shows the stored DEVICE_SLEEP minutes (default 20) but leaves the row disabled until a
	 * poweroff_timer reply enables it. For example, 0 shows AlwaysOn, 45 shows 45 minutes, 60
	 * shows 1 hour and 120 shows 2 hours. Values of 60 and above are divided by 60 with
	 * truncation, so 90 shows as 1 hour.
	 */
	private void updateDeviceSleepTimeSetting() {
		boolean isConnectDevice = false;
		int interval = LitePreference.getInt(this, "DEVICE_SLEEP", 20);
		TextView tv = ((TextView) mGeneral.findViewById(R.id.setting_device_sleep_timer));
		
		if (interval == 0) {
			tv.setText(getString(R.string.AlwaysOn));
		} else if (interval < 60) {
			tv.setText(interval + " " + getString(R.string.Minutes));
		} else {
			int hour = interval / 60;
			if (hour == 1) {
				tv.setText(hour + " " + getString(R.string.Hour));	
			} else {
				tv.setText(hour + " " + getString(R.string.Hours));
			}
		}
		tv.setEnabled(isConnectDevice);
		tv.setClickable(isConnectDevice);
	}

	/**
	 * Maps the image view id to background slot 0, 1 or 2 and shows the stored image, or a default
	 * drawable when none is stored. For the hair slots, phones and tablets use different defaults.
	 * Any other id returns without change.
	 */
	private void updateHomeWindowBackgroundSetting(int imgViewId) {
		ImageView iv = (ImageView) mGeneral.findViewById(imgViewId);
		if (iv != null) {
			Log.v("LO", "imgViewId : " + imgViewId);
			
			String imagePath;
			switch (imgViewId) {
			case R.id.img_background_skin: {
				imagePath = LitePreference.getBackground(this, 0);
				break;
			}
			case R.id.img_background_hair202: {
				imagePath = LitePreference.getBackground(this, 1);
				break;
			}
			case R.id.img_background_hair203: {
				imagePath = LitePreference.getBackground(this, 2);
				break;
			}
			default:{
				return;
			}
			}
			
			if (imagePath == null) {
				Log.i(TAG, "image file is null -> load default images");
				switch (imgViewId) {
				case R.id.img_background_skin: {	
					imagePath = LitePreference.getBackground(this, 0);
					iv.setImageResource(R.drawable.home_bg);
					break;
				}
				case R.id.img_background_hair202: {
					imagePath = LitePreference.getBackground(this, 1);
					iv.setImageResource(isPhone() ? R.drawable.home_bg_hair : R.drawable.home_hair);
					break;
				}
				case R.id.img_background_hair203: {
					imagePath = LitePreference.getBackground(this, 2);
					iv.setImageResource(isPhone() ? R.drawable.home_bg_hair : R.drawable.home_hair);
					break;
				}
				}
			} else {
				Bitmap bm = getBitmapFromUri(imagePath);
				iv.setImageBitmap(bm);
			}
		}
	}
	
	/**
	 * The camera listener is registered again on each resume, so device callbacks reach this
	 * screen after returning from another activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setListener();
	}


	/**
	 * Copies in to out through NIO channels with one transferTo call sized to the input. Both
	 * channels are closed in finally, so a failure opening out still closes in.
	 */
	public static void copyFile(File in, File out) throws IOException {
		FileChannel inChannel = new FileInputStream(in).getChannel();  
		FileChannel outChannel = null;
		try {
			outChannel = new FileOutputStream(out).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			throw e;
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}

	/**
	 * The tapped view id is kept in mLastProduct so onActivityResult can find the matching
	 * ProductInfo when request 0 returns.
	 */
	public void onProductClick(View view) {
		Log.v("PR", "view : " + view);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		mLastProduct = view.getId();
		startActivityForResult(intent, 0); 
	}
	
	private int mLastProduct = -1;
	
	/**
	 * Only RESULT_OK results are handled. mLastProduct is reset after every result, so a cancelled
	 * pick cannot carry the id into a later one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Uri uri;
			switch (requestCode) {
				// Request 0 resolves mLastProduct back to its ProductInfo by comparing resource
				// ids. It copies the picked file into the product folder under that product's file
				// name, then builds and shows a thumbnail the same way the loader does. Without a
				// product list or a match, nothing is copied.
				case 0: {		//	mProduct
					uri = data.getData();
					if (uri != null) {
		           		ProductInfo info = null;
						final int viewResId = mLastProduct;
						if (mProductList == null) {
							break;
						}
						for (int loop = 0;loop < mProductList.size();loop++) {
							ProductInfo temp = mProductList.get(loop);
							int resId = temp.getImageResourceId(this);
							if (resId == viewResId) {
								info = temp;
								break;
							}
						}
						if (info == null) {
							break;
						}
						String productRootPath = getProductRootPath();
        				String imageFileName = info.getImageFileName(this);
        				File root = new File(productRootPath);
        				root.mkdirs();
        				File file = new File(root, imageFileName);
        				
        				try {
    						// The source path comes from the MediaStore DATA column of the picked
    						// URI. When the query returns no cursor, nothing is copied, and the
    						// view shows an image only if the file was already present.
    						Cursor c = MediaStore.Images.Media.query(getContentResolver(), uri, new String[] { MediaStore.Images.ImageColumns.DATA });
							if (c != null) {
								try {
									c.moveToFirst();
									String path = c.getString(0);
									copyFile(new File(path), file);
								} finally {
									c.close();
								}
							}
							
        					final ImageView view = (ImageView) findViewById(viewResId);
        					
        					if (file.exists()) {
        						int width = view.getWidth();
        						if (width == 0) {
        							view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        							width = view.getMeasuredWidth();
        						}
        						if (width == 0) {
        							width = 233;
        						}
        						Log.v("WIDH", "width : " + width);
        						if (width > 0) {
									BitmapFactory.Options options = new BitmapFactory.Options(); 
									options.inJustDecodeBounds = true;
									Utils.decodeFile(file.toString(), options);
									BitmapFactory.Options newOptions = new BitmapFactory.Options();
									newOptions.inSampleSize = options.outWidth / width;
									Bitmap bm = Utils.decodeFile(file.toString(), newOptions);
									FileOutputStream fos = new FileOutputStream(file.toString()+".thumb");
									try {
										bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
										fos.flush();
									} finally {
										fos.close();
									}
        							view.setImageBitmap(bm);
        						} else {
	        						view.setImageBitmap(Utils.decodeFile(file.toString()));
	        					}
        					} else {
        						view.setImageResource(R.drawable.setting_product);
        					}
        				} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				// Only the skin background is copied into the app folder as photo_skin and stored
				// as that file's URI. The hair backgrounds store the picker URI exactly as
				// returned.
				case SELECT_PHOTO_SKIN: {
					uri = data.getData();
					uri = copyUriToRoot(uri, "photo_skin");
					if (uri != null) {
						LitePreference.setBackground(this, 0, uri.toString());
						updateHomeWindowBackgroundSetting(R.id.img_background_skin);
					}
					break;
				}
				case SELECT_PHOTO_HAIR202: {
					LitePreference.setBackground(this, 1, data.getData().toString());
					updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
					break;
				}
				case SELECT_PHOTO_HAIR203: {
					LitePreference.setBackground(this, 2, data.getData().toString());
					updateHomeWindowBackgroundSetting(R.id.img_background_hair203);
					break;
				}
				// A database is accepted only if its version divided by 1000 is 2, meaning 2000 to
				// 2999. So 2005 is imported, while 1999 gives 1 and is rejected. The -1 returned
				// by getVersion on failure gives 0 and is rejected too.
				case SELECT_IMPORT_DB: {
					uri = data.getData();
					String path = getPathFromUri(uri);
					int version = getVersion(path);
					Log.v("DB", "version : " + version);
					// 버전에 따른 Db Import 제한...
					if ((version/1000) != 2) {
						AramDialog.getInstance().showDialog(
								new AlertDialog.Builder(getActivity())
								.setMessage(R.string.DoesntMatchDB)
								.setPositiveButton(R.string.OK, null)
								.create()
							);
					} else {
						importDatabase(path);
					}
					break;
				}
			}
		}
		mLastProduct = -1;
	}
	
	/**
	 * Returns the SQLite user version of the file, or -1 when it cannot be opened or read. The
	 * database is closed on both paths.
	 */
	public int getVersion(String dbPath) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			return db.getVersion();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return -1;
	}
	
	/**
	 * Decodes the URI to a bitmap and rewrites it as a quality-100 JPEG named toName in the
	 * external storage folder, replacing any file of that name. Returns a file URI, or null for a
	 * null bitmap or any write error; the caller then leaves the preference unchanged.
	 */
	private Uri copyUriToRoot(Uri uri, String toName) {
		Bitmap bm = getBitmapFromUri(uri);
		if (bm == null) {
			return null;
		}
		Uri uri1;
		try{
			File root = new File(Environment.getExternalStorageDirectory(), "/Artistry/Solutionist/");
			root.mkdirs();
			File f = new File(root, toName);
			FileOutputStream fos = new FileOutputStream(f);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			uri1 = Uri.fromFile(f);
		}catch(Exception e){
			uri1 = null;
			Log.e("FILE", e.toString(), e);
		}
		
		return uri1;
	}
	
	/**
	 * btn_close hides the first visible panel, in the same order onBackPressed uses. Other ids go
	 * to the inherited handler.
	 */
	@Override
	public void onMainClick(View view) {
		switch (view.getId()) {
			case R.id.btn_close: {
				if (mGeneral.getVisibility() == View.VISIBLE) {
					showItemView(mGeneral, false, view);
				} else if (mAnalysis.getVisibility() == View.VISIBLE) {
					showItemView(mAnalysis, false, view);
				} else if (mProduct.getVisibility() == View.VISIBLE) {
					showItemView(mProduct, false, view);
				} else if (mDeviceActivation.getVisibility() == View.VISIBLE) {
					showItemView(mDeviceActivation, false, view);
					LinearLayout list = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
					list.removeAllViews();
				} else if (mAbout.getVisibility() == View.VISIBLE) {
					showItemView(mAbout, false, view);
				} else if (mColorFilter.getVisibility() == View.VISIBLE) {
					showItemView(mColorFilter, false, view);
				}
				break;
			}
			default: {
				super.onMainClick(view);
				break;
			}
		}
	}
	
	/**
	 * Only onConnection and onMessageReceived do any work, and every callback returns false.
	 */
	@Override
	public void setListener() {
		CameraData.getInstance().setCameraListener(new CameraListener() {
			@Override
			public boolean onPreview(byte[] data) {
				return false;
			}

			@Override
			public boolean onShot(byte[] data) {
				return false;
			}

			@Override
			public boolean onConnection(final CONNECTION_STATE state) {
				Log.v("AP", "setting, state : " + state);
				LinearLayout list = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
				list.removeAllViews();
				
				int runningType = 3;
				DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
				
				if (info != null) {
					Log.v("CONNN", "info : " + info + ", isCer : " + info.getCertificationState());
					if (info.getCertificationState() == 1) {
						runningType = 0;
					} else {
						runningType = 3;
					}
				} else {
					runningType = 3;
				}

				final int finalRunning = runningType;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setRunningType(finalRunning);
						setPrevMode();
						
						Intent intent = getIntent();
						Log.v("CONNN", "set running type onConnection, finalRunning : " + finalRunning + ", prev mode : " + intent.getIntExtra("START_MODE", -1));
						Log.v("CONNN", "call initView onConnection");
						initView();
					}
				});
				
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
			public boolean onMessageReceived(String message) {
				Log.v("AP", "message : " + message);
				// Messages containing RSP_ERR are dropped before any other test.
				if (message.contains("RSP_ERR")) {
					return false;
				}
				// A poweroff_timer reply or request cancels the pending dismiss timer, closes open
				// dialogs, stores the third comma-separated field as DEVICE_SLEEP and enables the
				// sleep row. A message with fewer than three fields changes nothing more. A
				// non-numeric third field makes Integer.valueOf throw NumberFormatException.
				if (message.contains("RSP_VAR:poweroff_timer") || message.contains("REQ_VAR:poweroff_timer")) {
					if (mDismissTimer != null) {
						mDismissTimer.cancel();
						mDismissTimer = null;
					}
					
					Utils.dismissDialog();
					Utils.dismissProgressDialog();
					
					//	RSP_VAR:poweroff_timer,4480,30
					String[] infoStr = message.split(",");
					if (infoStr.length >= 3) {
						int interval = Integer.valueOf(infoStr[2]);
						LitePreference.setInt(getActivity(), "DEVICE_SLEEP", interval);
						TextView tv = (TextView) mGeneral.findViewById(R.id.setting_device_sleep_timer);
						
						if (interval == 0) {
							tv.setText(getString(R.string.AlwaysOn));
						} else if (interval < 60) {
							tv.setText(interval + " " + getString(R.string.Minutes));
						} else {
							int hour = interval / 60;
							if (hour == 1) {
								tv.setText(hour + " " + getString(R.string.Hour));	
							} else {
								tv.setText(hour + " " + getString(R.string.Hours));
							}
						}
						tv.setEnabled(true);
						tv.setClickable(true);
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String[] items = new String[] { 
										"20" + " " + getString(R.string.Minutes), 
										"1" + " " + getString(R.string.Hour), 
										"2" + " " + getString(R.string.Hours), 
										getString(R.string.AlwaysOn) 
								};
								AramDialog.getInstance().showDialog(
										new AlertDialog.Builder(getActivity())
										.setItems(items, 
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// The item index maps to minutes: 0 to 20, 1 to 60,
														// 2 to 120 and 3 to 0 for always on. Choosing the
														// third item sends SET_VAR:poweroff_timer,120.
														int interval = 20;
														switch (which) {
														case 0: {
															interval = 20;
															break;
														}
														case 1: {
															interval = 60;
															break;
														}
														case 2: {
															interval = 120;
															break;
														}
														case 3: {
															interval = 0;
															break;
														}
														}
														if (mDismissTimer != null) {
															mDismissTimer.cancel();
															mDismissTimer = null;
														}
														// A waiting spinner is shown, and a 500 ms timer
														// posts its dismissal to the handler. A
														// poweroff_timer message arriving first cancels the
														// timer and dismisses dialogs itself.
														Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
														mDismissTimer = new Timer();
														mDismissTimer.schedule(new TimerTask() {
															@Override
															public void run() {
																mDismissTimer = null;
																getHandler().post(new Runnable() {
																	@Override
																	public void run() {
																		Utils.dismissProgressDialog();		
																	}
																});
															}
														}, 500);
														LiteCamera camera = CameraData.getInstance().getCameraInstance();
														if (camera != null) {
															camera.doQuery(String.format("SET_VAR:poweroff_timer,%d", interval), false);
														}
													}
												}
										).create()
									);
								}
							});
						}
				} else if (message.contains("AP_COUNT:")) {
					// The AP_COUNT message triggers fetching the access-point list.
					message.substring(message.indexOf("AP_COUNT:") + "AP_COUNT:".length());
					getApList();
				} else if (message.contains("APINFO_RSP")) {
					// APINFO_RSP carries the SSID between "SSID:" and ",MAC"; without ",MAC",
					// indexOf gives -1 and substring throws. Rows whose ApInfo SSID matches get
					// the connected marker and an accent color: skin for running type 0, hair for
					// 1 and 2, unchanged for others. Other rows are reset to white.
					String ssid = message.substring(message.indexOf("SSID:") + "SSID:".length(), message.indexOf(",MAC"));
					LinearLayout list = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);

					for (int loop = 0;loop < list.getChildCount();loop++) {
						View item = list.getChildAt(loop);
						ApInfo info = (ApInfo) item.getTag();
						TextView name = (TextView) item.findViewById(R.id.ap_list_item_wifi_name);
						View lock = (View) item.findViewById(R.id.ap_list_item_wifi_lock);
						View connected = item.findViewById(R.id.ap_list_item_wifi_connected);
						ImageView power = (ImageView) item.findViewById(R.id.ap_list_item_wifi_power);
						Log.v("AP", "info.getSsid() : " + info.getSsid() + ", ssid : " + ssid);
						if ((info.getSsid()).equals(ssid)) {
							connected.setVisibility(View.VISIBLE);
							switch (getRunningType(SettingActivity.this)) {
							case 0: {
								name.setTextColor(getResources().getColor(R.color.color_skin));
								break;
							}
							case 1:
							case 2:
								name.setTextColor(getResources().getColor(R.color.color_hair));
								break;
							}
						} else {
							connected.setVisibility(View.GONE);
							name.setTextColor(Color.WHITE);
						}
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * After confirmation, sends SSID, password and encryption to the camera. Two seconds later it
	 * calls disconnectTest on whatever camera instance exists at that moment.
	 */
	public void showWifiConfirmDialog(final ApInfo info, final String password) {
		AramDialog.getInstance().showDialog(
				new AlertDialog.Builder(this)
						.setMessage(R.string.ConfirmWifiCombo)
						.setPositiveButton(R.string.OK, 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										LiteCamera camera = CameraData.getInstance().getCameraInstance();
										if (camera != null) {
											camera.sendWiFiInfo(info.getSsid(), password, info.getEncryption());
										}

										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												LiteCamera camera = CameraData.getInstance().getCameraInstance();
												if (camera != null) {
													camera.disconnectTest();
												}
											}
										}, 2000);
									}
								}
						)
						.setNegativeButton(R.string.Cancel, null)
						.create()
			);
	}
	
	/**
	 * Fetches aplist.txt from the device URL on port 80 in the background, parses it, and then
	 * sends APINFO_REQ so the connected network can be marked. Any failure yields null. The list
	 * is built only if mSearchWifi is still true, meaning the 10 s timeout in onClick has not
	 * already reported failure; the flag is cleared on every path.
	 */
	private void getApList() {
		new AsyncTask<Object, Object, ArrayList<ApInfo>>() {
			@Override
			protected void onPreExecute() {
				
			}
			
			@Override
			protected ArrayList<ApInfo> doInBackground(Object... params) {
				ArrayList<ApInfo> retList = null;
				
				try {
					URL url = new URL(LitePreference.getDeviceUrl(getActivity(), 80) + "/aplist.txt");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream is = conn.getInputStream();
					byte[] bytes = Utils.getBytesFromInputStream(is);
					String result = new String(bytes);
					retList = parseApList(result);
					LiteCamera camera = CameraData.getInstance().getCameraInstance();
					if (camera != null) {
						camera.doQuery("APINFO_REQ", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return retList;
			}
			
			@Override
			protected void onPostExecute(ArrayList<ApInfo> result) {
				try {
					dismissProgress();
					if (mSearchWifi) {
						mSearchWifi = false;
						if (result == null) {
							AramDialog.getInstance().showDialog(
									new AlertDialog.Builder(SettingActivity.this)
									.setMessage(R.string.Retry)
									.setNeutralButton(R.string.OK, null)
									.create()
								);
						} else {
							LayoutInflater inflater = getLayoutInflater();
							LinearLayout list = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
							list.removeAllViews();
							int margin = (int) Utils.getPxFromDip(SettingActivity.this, 10);
							
							for (final ApInfo info : result) {
								ViewGroup item = (ViewGroup) inflater.inflate(R.layout.ap_list_item, null);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								params.topMargin = margin;
								item.setLayoutParams(params);

								TextView name = (TextView) item.findViewById(R.id.ap_list_item_wifi_name);
								View lock = item.findViewById(R.id.ap_list_item_wifi_lock);
								ImageView power = (ImageView) item.findViewById(R.id.ap_list_item_wifi_power);

								name.setText(info.getSsid());
								lock.setVisibility("none".equals(info.getEncryption()) ? View.GONE : View.VISIBLE);
								// Signal quality is the number left after "/70" is stripped. Below
								// 18 shows one bar, 18 to 35 two, 36 to 53 three, and 54 or more
								// four; "40/70" becomes 40 and shows three bars. A non-numeric
								// value throws and is caught below, leaving the list partly built.
								int value = Integer.parseInt(info.getSignalQuality());
								if (value < 18) {
									power.setImageResource(R.drawable.setting_wifi_one);
								} else if (value < 36) {
									power.setImageResource(R.drawable.setting_wifi_two);
								} else if (value < 54) {
									power.setImageResource(R.drawable.setting_wifi_three);
								} else {
									power.setImageResource(R.drawable.setting_wifi_four);
								}

								item.setTag(info);
								item.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										final ApInfo info = (ApInfo) v.getTag();
										// Networks with encryption none skip the password prompt
										// and go straight to confirmation with the password "1".
										if ("none".equals(info.getEncryption())) {
											showWifiConfirmDialog(info, "1");
										} else {
											View view = getLayoutInflater().inflate(R.layout.setting_wifi_password_dialog, null);
											final EditText password = (EditText) view.findViewById(R.id.setting_wifi_password);
											// The password field starts at input type 129, and the
											// toggle swaps it between 129 and 128. The selection
											// range is saved and restored around the swap, and the
											// checkbox is checked while the type is 128.
											password.setInputType(129);
											final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
																		 .setTitle(R.string.InputPassword)
																		 .setView(view)
																		 .setPositiveButton(R.string.OK, 
																		 			 new DialogInterface.OnClickListener() {
																						@Override
																						public void onClick(DialogInterface dialog, int which) {
																							showWifiConfirmDialog(info, password.getText().toString());
																						}
																		  }
																		 )
																		 .setNegativeButton(R.string.Cancel, null)
																		 .create();
											// AlertDialog.getButton returns null until the dialog
											// has been shown, so this lookup must stay after
											// showDialog. OK starts disabled and is enabled once
											// the text has at least 8 characters.
											AramDialog.getInstance().showDialog(dialog);
											final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
											positive.setEnabled(false);
											
											final ViewGroup toggle = (ViewGroup) view.findViewById(R.id.setting_wifi_password_toggle_layout);
											toggle.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													CheckBox cb = (CheckBox) toggle.findViewById(R.id.setting_wifi_password_toggle);
													int start = password.getSelectionStart();
													int end = password.getSelectionEnd();
													if (password.getInputType() == 128) {
														password.setInputType(129);
														cb.setChecked(false);
													} else {
														password.setInputType(128);
														cb.setChecked(true);
													}
													password.setSelection(start, end);
												}
											});
											password.addTextChangedListener(new TextWatcher() {
												@Override
												public void onTextChanged(CharSequence s, int start, int before, int count) { }
												@Override
												public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
												@Override
												public void afterTextChanged(Editable s) {
													if (s.toString().length() >= 8) {
														positive.setEnabled(true);
													} else {
														positive.setEnabled(false);
													}
												}
											});
										}
									}
								});
								list.addView(item);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mSearchWifi = false;
			}
		}.execute(new Object());
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// A Korea sub-vendor gets its locale from getLocale; others use getPrivacyPopupLocale.
			// When a locale results, the base context's configuration is updated before
			// TermManualAllTimeActivity starts. Without a current device, the activity starts with
			// the locale unchanged.
			case R.id.privacy_manual_all_time:
				DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
				if(info!=null){
					Locale locale = null;
					if(info.getSubVendor().equals("Korea")){
						locale = getLocale(info.getSubVendor());
					}else{
						locale = getPrivacyPopupLocale();
					}
					if(locale!=null){
						Configuration config = getBaseContext().getResources().getConfiguration();
						config.locale = locale;
		
						getBaseContext().getResources().updateConfiguration(config, null);
					}
				}
				
				startActivity(new Intent(this, getMyClass(this, "TermManualAllTimeActivity")));
				overridePendingTransition(R.anim.topdownin, -1);
				break;
			case R.id.setting_check_update: {
				// The label doubles as state. Once updateCheckUpdateButton has set it to the
				// Download string, a tap opens the app's market details page; otherwise it calls
				// checkVersion.
				String text = ((TextView) view).getText().toString();
				if (text.equals(getString(R.string.Download))) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity(intent);
				} else {
					checkVersion();
				}
				break;
			}
			// The analysis, product, device-activation and about loaders return early unless their
			// panel is visible, so showItemView must run before each load.
			case R.id.setting_general: 
				showItemView(mGeneral, true, view);
				loadGeneralSetting();
				break;
			case R.id.setting_analysis: 
				showItemView(mAnalysis, true, view);
				loadAnalysisSetting();
				break;
			case R.id.setting_product: 
				showItemView(mProduct, true, view);
				loadRecommendProductSetting();
				break;
			case R.id.setting_device_activation: 
				showItemView(mDeviceActivation, true, view);
				loadDeviceActivationSetting();
				break;
			case R.id.setting_color_filter:
				showItemView(mColorFilter, true, view);
				loadColorFilter();
				break;
			case R.id.setting_about: 
				showItemView(mAbout, true, view);
				loadAboutSetting();
				break;
			case R.id.setting_skin_type_asian: 
				toggleSkinType(0, true);
				break;
			case R.id.setting_skin_type_european: 
				toggleSkinType(1, true);
				break;
			case R.id.setting_auto_on:
				toggleAutoAnalysis(true, true);
				break;
			case R.id.setting_auto_off: 
				toggleAutoAnalysis(false, true);
				break;
			case R.id.setting_auto_download_on: 
				toggleAutoDownload(true, true);
				break;
			case R.id.setting_auto_download_off: 
				toggleAutoDownload(false, true);
				break;
			// The dialog's item order defines LANGUAGE indexes 0 to 9, read back by
			// updateLanguageSetting. After setLanguage, the activity restarts itself with
			// IS_RELOAD_FROM_LANGUAGE and no transition animation.
			case R.id.setting_language: {
				
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
						.setItems(new String[] { getString(R.string.English), getString(R.string.Korean), getString(R.string.Thai), getString(R.string.EnglishSEA), getString(R.string.SimplifiedChineseSEA), getString(R.string.EnglishANZ), getString(R.string.Indonesia), getString(R.string.BahasaMalaysia), getString(R.string.Vietnam), getString(R.string.HongKong) }, 
								new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TextView langView = (TextView) mGeneral.findViewById(R.id.setting_language);
									switch (which) {
										case 0: {		// English
											langView.setText(getString(R.string.English));
											setLanguage(0);
											break;
										}
										case 1: {		// Korean
											langView.setText(getString(R.string.Korean));
											setLanguage(1);
											break;
										}
										case 2: {		// Thai
											langView.setText(getString(R.string.Thai));
											setLanguage(2);
											break;
										}
										case 3: {		// English SEA
											langView.setText(getString(R.string.EnglishSEA));
											setLanguage(3);
											break;
										}
										case 4: {		// Simplified Chinese SEA
											langView.setText(getString(R.string.SimplifiedChineseSEA));
											setLanguage(4);
											break;
										}
										case 5: {		// English ANZ
											langView.setText(getString(R.string.EnglishANZ));
											setLanguage(5);
											break;
										}
										case 6: {		// Indonesia
											langView.setText(getString(R.string.Indonesia));
											setLanguage(6);
											break;
										}
										case 7: {		// Bahasa Malaysia
											langView.setText(getString(R.string.BahasaMalaysia));
											setLanguage(7);
											break;
										}

										case 8: {		// Vietnam
											langView.setText(getString(R.string.Vietnam));
											setLanguage(8);
											break;
										}

										case 9: {		// Hong Kong
											langView.setText(getString(R.string.HongKong));
											setLanguage(9);
											break;
										}

									}
									startActivity(
											new Intent(SettingActivity.this, getMyClass(SettingActivity.this, "SettingActivity"))
													.putExtra("IS_RELOAD_FROM_LANGUAGE", true)
											);
									finish();
									overridePendingTransition(0, 0);
								}
							}
					).create()
				);
				break;
			}
			// Starts with ACTION_PICK for any type and switches to ACTION_GET_CONTENT from API 19
			// on. The result arrives under SELECT_IMPORT_DB.
			case R.id.setting_import_db: {
				Intent intent  = new Intent(Intent.ACTION_PICK);  
				intent.setType("*/*");
				if (Build.VERSION.SDK_INT >= 19) {
					intent.setAction(Intent.ACTION_GET_CONTENT);
				}
				startActivityForResult(intent, SELECT_IMPORT_DB);
				break;
			}
			case R.id.setting_export_db: {
				showExportDialog();
				break;
			}
			// mSearchWifi marks a search in progress. onPreExecute shows the spinner and posts a
			// 10 s timeout that reports Retry if the flag is still set. The worker only sends
			// APSCAN_REQ; the list itself arrives later through the AP_COUNT message and
			// getApList, which clears the flag.
			case R.id.setting_search_wifi: {
				new AsyncTask<Object, Object, Object>() {
					@Override
					protected void onPreExecute() {
						dismissProgress();
						mSearchWifi = true;
						showProgress(getString(R.string.Waiting), null, ProgressDialog.STYLE_SPINNER, null);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mSearchWifi) {
									mSearchWifi = false;
									try {
										dismissProgress();
										AramDialog.getInstance().showDialog(
												new AlertDialog.Builder(SettingActivity.this)
												.setMessage(R.string.Retry)
												.setNeutralButton(R.string.OK, null)
												.create()
											);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 10000);
					}

					@Override
					protected Object doInBackground(Object... params) {
						//	send
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						if (camera != null) {
							camera.doQuery("APSCAN_REQ", false);
						}
						return null;
					}
				}.execute(new Object());
				break;
			}
			// The security radio decides what OK needs. With none, the password is cleared and
			// disabled, and OK needs only an SSID. With WPA, WPA2 or WEP, OK stays disabled until
			// WifiWatcher sees both fields filled. The encryption names written on OK match those
			// parseApList produces, and an empty password is sent as "1".
			case R.id.setting_add_wifi: {
				final View wifiDialog = getLayoutInflater().inflate(R.layout.setting_wifi_add_dialog, null);
				
				final EditText ssid = (EditText) wifiDialog.findViewById(R.id.setting_wifi_add_ssid);
				final EditText password = (EditText) wifiDialog.findViewById(R.id.setting_wifi_add_password);
				password.setInputType(129);
				
				final ViewGroup toggle = (ViewGroup) wifiDialog.findViewById(R.id.setting_wifi_password_toggle_layout);
				toggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) toggle.findViewById(R.id.setting_wifi_password_toggle);
						if (password.getInputType() == 128) {
							int start = password.getSelectionStart();
							int end = password.getSelectionEnd();
							password.setInputType(129);
							password.setSelection(start, end);
							cb.setChecked(false);
						} else {
							int start = password.getSelectionStart();
							int end = password.getSelectionEnd();
							password.setInputType(128);
							password.setSelection(start, end);
							cb.setChecked(true);
						}
					}
				});
				// mSecurityGroup and mWifiInputDialog are fields because WifiWatcher and the radio
				// listener read them after this method has returned.
				mSecurityGroup = (RadioGroup) wifiDialog.findViewById(R.id.setting_wifi_add_security);
				mSecurityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						group.playSoundEffect(SoundEffectConstants.CLICK);
						Button positive = mWifiInputDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						View password = wifiDialog.findViewById(R.id.setting_wifi_add_password);
						switch (checkedId) {
							case R.id.setting_wifi_add_security_none: {
								password.setEnabled(false);
								toggle.setEnabled(false);
								((EditText)password).setText("");
								positive.setEnabled(ssid.getText().toString().length() > 0);
								break;
							}
							case R.id.setting_wifi_add_security_wpa:
							case R.id.setting_wifi_add_security_wpa2:
							case R.id.setting_wifi_add_security_wep: {
								password.setEnabled(true);
								toggle.setEnabled(true);
								positive.setEnabled(false);
								break;
							}
						}
					}
				});
				
				mWifiInputDialog = new AlertDialog.Builder(this)
										   .setView(wifiDialog)
										   .setPositiveButton(R.string.OK, 
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														ApInfo info = new ApInfo();
														info.setSsid(ssid.getText().toString());
														switch (mSecurityGroup.getCheckedRadioButtonId()) {
															case R.id.setting_wifi_add_security_none: {
																info.setEncryption("none");
																break;
															}
															case R.id.setting_wifi_add_security_wpa: {
																info.setEncryption("psk");
																break;
															}
															case R.id.setting_wifi_add_security_wpa2: {
																info.setEncryption("psk2");
																break;
															}
															case R.id.setting_wifi_add_security_wep: {
																info.setEncryption("wep");
																break;
															}
														}
														String pw = password.getText().toString();
														showWifiConfirmDialog(info, TextUtils.isEmpty(pw) ? "1" : pw);
													}
												}
										   )
										   .setNegativeButton(R.string.Cancel, null)
										   .create();
				ssid.addTextChangedListener(new WifiWatcher());
				password.addTextChangedListener(new WifiWatcher());
				AramDialog.getInstance().showDialog(mWifiInputDialog);
				// OK starts disabled; as above, getButton only returns the button once the dialog
				// has been shown.
				mWifiInputDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				break;
			}
		}
	}
	
	/**
	 * Proposes a file name and appends .db when it is missing, so "backup" becomes "backup.db" in
	 * the app folder on external storage. An existing file must be confirmed before ExportTask
	 * runs on that path. The dialog cannot be dismissed by back or outside taps.
	 */
	private void showExportDialog() {
		View view = getLayoutInflater().inflate(R.layout.setting_db_export_dialog, null);
		final EditText fileNameView = (EditText) view.findViewById(R.id.export_filename);
		fileNameView.setText("Artistry.db");
		fileNameView.selectAll();
		AlertDialog dialog = 
			new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton(R.string.OK, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String fileName = fileNameView.getText().toString();
								if (!fileName.endsWith(".db")) {
									fileName = fileName + ".db";
								}
								final File exportFile = new File(Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/" + fileName);
								if (exportFile.exists()) {
									Utils.showYesNoDialog(SettingActivity.this, 
											getResources().getString(R.string.DuplicateFilename),
											getResources().getString(R.string.OK), 
											getResources().getString(R.string.Cancel), 
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													ExportTask exportTask = new ExportTask(SettingActivity.this, exportFile.getAbsolutePath());
													exportTask.execute();
												}
											}
											, null
									);
								} else {
									ExportTask exportTask = new ExportTask(SettingActivity.this, exportFile.getAbsolutePath());
									exportTask.execute();
								}
							}
						}
				)
				.setNegativeButton(R.string.Cancel, null)
				.setCancelable(false)
				.create();
		AramDialog.getInstance().showDialog(dialog);
	}
	
	/**
	 * Receives a path that has passed the version check in onActivityResult and hands it to
	 * ImportTask.
	 */
	private void importDatabase(String dbPath) {
		ImportTask importTask = new ImportTask(this, dbPath);
		importTask.execute();
	}
	
	/**
	 * Re-evaluates the manual-network OK button on every text change. With security none, an SSID
	 * is enough; with the others, both SSID and password must be non-empty. With no radio checked,
	 * the button is left as it is.
	 */
	private class WifiWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void afterTextChanged(Editable s) {
			EditText ssid = (EditText) mWifiInputDialog.findViewById(R.id.setting_wifi_add_ssid);
			EditText password = (EditText) mWifiInputDialog.findViewById(R.id.setting_wifi_add_password);
			Button positive = mWifiInputDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			switch (mSecurityGroup.getCheckedRadioButtonId()) {
				case R.id.setting_wifi_add_security_none: {
					positive.setEnabled(ssid.getText().toString().length() > 0);
					break;
				}
				case R.id.setting_wifi_add_security_wpa:
				case R.id.setting_wifi_add_security_wpa2:
				case R.id.setting_wifi_add_security_wep: {
					positive.setEnabled(ssid.getText().toString().length() > 0 && password.getText().toString().length() > 0);
					break;
				}
			}
		}
	}
	
	private RadioGroup mSecurityGroup = null;
	private AlertDialog mWifiInputDialog = null;
	/**
	 * True from the start of a scan until either getApList shows the list or the 10 s timeout
	 * reports failure. Both test and clear it, so only the first of them reports.
	 */
	private boolean mSearchWifi = false;
	/**
	 * Parses the list line by line after removing every space. A Cell line starts a new ApInfo,
	 * ESSID sets its name without quotes, and Signal sets its quality. The Encryption line
	 * classifies security and adds the entry if its SSID is not unknown and passes isValidSsid;
	 * wpa2 is tested before wpa because "wpa2" contains "wpa". Each block must begin with a Cell
	 * line, and empty input gives an empty list.
	 */
	private ArrayList<ApInfo> parseApList(String str) {
		ArrayList<ApInfo> apInfoList = new ArrayList<ApInfo>();

		if (TextUtils.isEmpty(str)) {
			return apInfoList;
		}
		
		StringTokenizer strToken = new StringTokenizer(str, "\n");
		ApInfo apInfo = null;

		while (strToken.hasMoreTokens()) {
			String token = strToken.nextToken().replaceAll(" ", "");
			Log.e(TAG, "token:"+token);
			
			if (token.startsWith(KEY_CELL)) {
				apInfo = new ApInfo();
			} else if (token.startsWith(KEY_SSID)) {
				apInfo.setSsid(token.substring(KEY_SSID.length()).replaceAll("\\\"", ""));
			} else if (token.startsWith(KEY_ENCRYPTION)) {
				String encryption = token.substring(KEY_ENCRYPTION.length());
				if (encryption.toLowerCase().contains("wpa2")) {
					encryption = "psk2";
				} else if (encryption.toLowerCase().contains("wpa")) {
					encryption = "psk";
				} else if (encryption.toLowerCase().contains("wep")) {
					encryption = "wep";
				} else {
					encryption = "none";
				}
				apInfo.setEncryption(encryption);
				
				//	unknown 과 불법문자를 추가한 무선네트워크는 리스트에서 제외시킨다.
				if (!apInfo.getSsid().equals("unknown") && isValidSsid(apInfo.getSsid())) {
					apInfoList.add(apInfo);
				}
			} else if (token.startsWith(KEY_SIGNAL)) {
				// Quality is taken after the last "Quality:" with "/70" removed, so
				// "Quality:40/70" gives "40". An added entry is the same object, so a Signal line
				// after Encryption still updates it.
				apInfo.setSignalQuality(token.substring(token.lastIndexOf(KEY_QUALITY) + KEY_QUALITY.length()).replaceAll("/70", ""));
			}
		}
		
		for (ApInfo info : apInfoList) {
			Log.e(TAG, "info:"+info.toString());
		}
		
		return apInfoList;
	}
	
	//	Accepts only ASCII letters, digits and common symbols.
	private boolean isValidSsid(String str) {
		// The * quantifier accepts the empty string, so an empty SSID passes. Space is not in the
		// class, but parseApList has already removed spaces before this check.
		String p = "^[a-zA-Z0-9\\^\\(\\)\\{\\}\\[\\].,!#$%&@%*+/=?_`{|}~-]*$";
		Pattern pattern = Pattern.compile(p);
        Matcher match=pattern.matcher(str);
        Log.e(TAG, "str isMatched:"+match.matches());
        return match.matches();
	}
	
	//      AP : REQ : APSCAN_REQ
	//      AP : RSP : APSCAN_RSP
	//      SEA : REQ : AP_COUNT:
	//      SEA : RSP :
	//            Get AP List From (http://192.168.1.1/aplist.txt)
	//            Cell ...
	//            ESSID:
	//            Signal: ... Quality:NN/70
	//            Encryption:none
	//      AP : REQ : APINFO_REQ
	//      AP : RSP : APINFO_RSP : SSID:<ssid>,MAC...
	private final static String KEY_CELL = "Cell";
	private final static String KEY_SSID = "ESSID:";
	private final static String KEY_SIGNAL = "Signal:";
	private final static String KEY_QUALITY = "Quality:";
	private final static String KEY_ENCRYPTION = "Encryption:";
	
	/**
	 * Hides every other panel and resets all entry labels to a state list (dark gray enabled,
	 * light gray disabled) at 14sp. On tablets it then highlights the tapped entry at 24sp in a
	 * color chosen by running type: hair for 1 and 2, black for 3, skin otherwise. On phones the
	 * panel fades in or out instead. The target's visibility is set last.
	 */
	private void showItemView(View view, boolean isShow, View clickView) {
		Log.e(TAG, "showItemView");
		View[] views = new View[] { mGeneral, mAnalysis, mProduct, mDeviceActivation, mAbout, mColorFilter };
		for (View other : views) {
			if (view != other) {
				if (other.getVisibility() == View.VISIBLE) {
					other.setVisibility(View.GONE);
				}
			}
		}
		
		int animationResId;
		int visiblity;
		if (isShow) {
			animationResId = android.R.anim.fade_in;
			visiblity = View.VISIBLE;
		} else {
			animationResId = android.R.anim.fade_out;
			visiblity = View.GONE;
		}

		LinearLayout[] layouts = new LinearLayout[] {
			(LinearLayout) findViewById(R.id.setting_general),
			(LinearLayout) findViewById(R.id.setting_about),
			(LinearLayout) findViewById(R.id.setting_analysis),
			(LinearLayout) findViewById(R.id.setting_device_activation),
			(LinearLayout) findViewById(R.id.setting_product),
			(LinearLayout) findViewById(R.id.setting_color_filter)
		};
		for (LinearLayout layout: layouts) {
			TextView tv = (TextView) layout.findViewById(R.id.label_title);
			if (tv != null) {
				int[][] states = new int[][] {
					new int[] { android.R.attr.state_enabled },
					new int[] { -android.R.attr.state_enabled }
				};
				int[] colors = new int[] { Color.rgb(0x33, 0x33, 0x33), Color.rgb(0x9c, 0x9c, 0x9c) };
				ColorStateList list = new ColorStateList(states, colors);
				tv.setTextColor(list);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
		}
		
		if (!isPhone()) {
			LinearLayout[] layouts1 = new LinearLayout[] {
					(LinearLayout) findViewById(R.id.setting_general),
					(LinearLayout) findViewById(R.id.setting_about),
					(LinearLayout) findViewById(R.id.setting_analysis),
					(LinearLayout) findViewById(R.id.setting_device_activation),
					(LinearLayout) findViewById(R.id.setting_product),
					(LinearLayout) findViewById(R.id.setting_color_filter)
				};
				for (LinearLayout layout: layouts1) {
					TextView tv = (TextView) layout.findViewById(R.id.label_title);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
			if (isShow) {
				int selectedColor;
				switch (ConnectActivity.getRunningType(this)) {
					case 1: 
					case 2: {
						selectedColor = getResources().getColor(R.color.color_hair); 
						break;
					}
					case 3:{
						selectedColor = Color.rgb(0x00, 0x00, 0x00);
						break;
					}
					default: {
						selectedColor = getResources().getColor(R.color.color_skin);
						break;
					}
				}
				if (isShow && clickView != null) {
					TextView tv = (TextView) clickView.findViewById(R.id.label_title);
					tv.setTextColor(selectedColor);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				}
			}
		} else {
			Animation ani = AnimationUtils.loadAnimation(this, animationResId);
			view.setAnimation(ani);
			ani.start();
		}
		
		view.setVisibility(visiblity);
	}

	/**
	 * Runs after loadAboutSetting's own "V" text and replaces it with
	 * getApplicationVersionString().
	 */
	private void updateVersion() {
		TextView version = (TextView) mAbout.findViewById(R.id.txt_version);
		if (version != null) {
			String versionName = getApplicationVersionString();
			version.setText(versionName);
		}
	}
	
	/**
	 * result is unboxed, so it must not be null; handler message 1000 passes only non-null values.
	 * true shows the Download label and the update-available text, while false restores the
	 * check-updates label and the latest-installed text.
	 */
	protected void updateCheckUpdateButton(Boolean result) {
		TextView updateBtn = (TextView) mAbout.findViewById(R.id.setting_check_update);
		if (updateBtn != null) {
			if (result) {
				updateBtn.setText(R.string.Download);	
			} else {
				updateBtn.setText(getString(R.string.CheckUpdates));
			}
		}
		
		TextView versionInfoView = (TextView) mAbout.findViewById(R.id.txt_version_info);
		if (versionInfoView != null) {
			if (result) {
				versionInfoView.setText(getString(R.string.ExistUpdate));
			} else {
				versionInfoView.setText(getString(R.string.LastVersionInstalled));
			}
		}
	}
	
	/**
	 * Replaces any open progress dialog with a new one that cannot be cancelled. A button is added
	 * only when its label is non-empty.
	 */
	public void showProgress(String message, String button, int style, DialogInterface.OnClickListener onClickListener) {
		dismissProgress();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setProgressStyle(style);
		mProgressDialog.setCancelable(false);
		if (!TextUtils.isEmpty(button)) {
			mProgressDialog.setButton(button, onClickListener);
		}
		AramDialog.getInstance().showDialog(mProgressDialog);
	}
	
	protected void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * This and the next two update methods do nothing when no progress dialog is open.
	 */
	public void updateProgress(int progress) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress);
		}
	}
	
	public void updateMessage(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
		}
	}
	
	public void updateProgressMax(int max) {
		if (mProgressDialog != null) {
			mProgressDialog.setMax(max);	
		}
	}
	
	/**
	 * Opens the image picker with a request code chosen from the tile's tag: 0 for skin, 1 for
	 * hair 202, 2 for hair 203, and skin for any other value.
	 */
	private View.OnClickListener mBgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.PICK");
			intent.setType("image/*");
			int type = (Integer) view.getTag();
			int reqCode;
			switch (type) {
			case 0: {
				reqCode = SELECT_PHOTO_SKIN;
				break;
			}
			case 1: {
				reqCode = SELECT_PHOTO_HAIR202;
				break;
			}
			case 2: {
				reqCode = SELECT_PHOTO_HAIR203;
				break;
			}
			default: {
				reqCode = SELECT_PHOTO_SKIN;
				break;
			}
			}
			startActivityForResult(intent, reqCode);
		}
	};
	
	/**
	 * Offers Delete only when the slot has a stored background. Deleting clears the preference and
	 * redraws the slot's default image. Returning false leaves the long press unconsumed.
	 */
	private View.OnLongClickListener mBgLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			final int type = (Integer) view.getTag();
			String imagePath = LitePreference.getBackground(SettingActivity.this, type);
			if (imagePath != null) {
				Utils.showSelectDialog(SettingActivity.this, 
						new String[] {
							getString(R.string.Delete)
						}, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LitePreference.setBackground(SettingActivity.this, type, null);
								switch (type) {
								case 0: {
									updateHomeWindowBackgroundSetting(R.id.img_background_skin);
									break;
								}
								case 1: {
									updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
									break;
								}
								case 2: {
									updateHomeWindowBackgroundSetting(R.id.img_background_hair203);
									break;
								}
								}
							}
						}
				);
			}
			return false;
		}
	};
	
	/**
	 * Identifies one recommended-product slot by group, mode and diagnosis level. The same
	 * group_mode_suffix name serves as the layout view id and, after getProductRename, as the
	 * image file name in the product folder.
	 */
	public class ProductInfo {
		public int productGroupType;
		public int productModeType;
    	public int productDiagLevel;	//	점수범위 

    	public class Key {
    		public final static String PRODUCT_GROUP_TYPE = "grpType";
    		public final static String PRODUCT_MODE_TYPE = "imageModeType";
    		public final static String PRODUCT_DIAG_LEVEL = "imageDiagLev";
    	}
    	
        public ProductInfo(int productGroupType, int productModeType, int productDiagLevel) {
        	this.productGroupType = productGroupType;
        	this.productModeType = productModeType;
        	this.productDiagLevel = productDiagLevel;
        }
        
        /**
         * Returns -1 when the group, mode or level has no name. Otherwise it looks up the composed
         * id by name, which yields 0 if the layout has no such id.
         */
        public int getImageResourceId(Context context) {
        	int viewResourceId = -1;
        	String groupName = Define.ProductGroup.toString(productGroupType);
    		if (groupName == null) {
    			Log.i(TAG, "getImageResourceId, Unknown Product Group");
    			return viewResourceId;
    		}
    		
    		String modeName = Define.ProductMode.toString(productGroupType, productModeType);
			if (modeName == null) {
				Log.i(TAG, "getImageResourceId, Unknown Product Mode");
				return viewResourceId;
			}
			
			String postfix = getProductDiagLevelString();
			if (postfix == null) {
				Log.i(TAG, "getImageResourceId, Unknown Product Diagnosis Level : " + productDiagLevel);
				return viewResourceId;
			}
			
			
			String viewResourceIdName = String.format("%s_%s_%s", groupName, modeName, postfix);

			Log.i(TAG, "getImageResourceId, groupName : " + groupName + ", modeName : " + modeName + ", postfix : " + postfix + " -> ViewId : R.id." + viewResourceIdName);
			
			Resources resources = context.getResources();
        	viewResourceId = resources.getIdentifier(viewResourceIdName, "id", context.getPackageName());
        	return viewResourceId;
        }

        /**
         * Builds the same composed name and passes it through the outer activity's
         * getProductRename; the renamed value is what is returned. Returns null when any part has
         * no name.
         */
        public String getImageFileName(Context context) {
        	String productImageFileName = null;
        	String groupName = Define.ProductGroup.toString(productGroupType);
    		if (groupName == null) {
    			Log.i(TAG, "getImageFileName, Unknown Product Group");
    			return productImageFileName;
    		}
    		
    		String modeName = Define.ProductMode.toString(productGroupType, productModeType);
			if (modeName == null) {
				Log.i(TAG, "getImageFileName, Unknown Product Mode");
				return productImageFileName;
			}
			
			String postfix = getProductDiagLevelString();
			if (postfix == null) {
				Log.i(TAG, "getImageFileName, Unknown Product Diagnosis Level : " + productDiagLevel);
				return productImageFileName;
			}
			
			
			productImageFileName = String.format("%s_%s_%s", groupName, modeName, postfix);

			String rename = SettingActivity.this.getProductRename(productImageFileName);
			
			Log.i(TAG, "getImageFileName, groupName : " + groupName + ", modeName : " + modeName + ", postfix : " + postfix + " -> ImageFileName : " + productImageFileName
					+", rename : "+rename);
			return rename;
        }
        
        
        /**
         * Levels 0, 1 and 2 map to suffixes. Group 0 modes 0 to 2 use their own words; for
         * example, mode 2 gives oily, combination and dry. Every other group or mode uses good,
         * careneeded and intensivecare, and any other level gives null.
         */
        private String getProductDiagLevelString() {
        	String viewResourceIdString = null;
        	switch (productDiagLevel) {
        	case 0: {
        		viewResourceIdString = productGroupType == 0 && productModeType == 0 ? "moisture" : 
	        					   productGroupType == 0 && productModeType == 1 ? "high" :
	        					   productGroupType == 0 && productModeType == 2 ? "oily" : "good";
        		break;
        	}
        	case 1: {
	        	viewResourceIdString = productGroupType == 0 && productModeType == 0 ? "normal" : 
								   productGroupType == 0 && productModeType == 1 ? "normal" :
								   productGroupType == 0 && productModeType == 2 ? "combination" : "careneeded";
    			break;
        	}
        	case 2: {
        		viewResourceIdString = productGroupType == 0 && productModeType == 0 ? "dry" : 
								   productGroupType == 0 && productModeType == 1 ? "low" :
								   productGroupType == 0 && productModeType == 2 ? "dry" : "intensivecare";
        		break;
        	}
        	}
        	return viewResourceIdString;
        }

        @Override
        public String toString() {
        	return toJSONObject().toString(); 
        }

        /**
         * Writes the three fields under the Key names. A put failure is printed, and the partly
         * filled object is returned.
         */
        public JSONObject toJSONObject() {
        	JSONObject json = new JSONObject();
        	try {
        		json.put(Key.PRODUCT_GROUP_TYPE, productGroupType);
        		json.put(Key.PRODUCT_MODE_TYPE, productModeType);
        		json.put(Key.PRODUCT_DIAG_LEVEL, productDiagLevel);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	return json;
        }
        
        /**
         * Joins the values with commas, so {1, 2, 3} becomes "1,2,3". A null or empty array gives
         * null rather than an empty string.
         */
        private String arrayToString(int[] intArray) {
    		StringBuilder sb = new StringBuilder();
    		if (intArray != null && intArray.length != 0) {
    			for (int index = 0;index < intArray.length;index++) {
    				if (index != 0) {
    					sb.append(",");
    				}
    				sb.append("" + intArray[index]);
    			}
    			return sb.toString();
    		}
    		return null;
    	}
    	
    	private String arrayToString(String[] strArray) {
    		StringBuilder sb = new StringBuilder();
    		if (strArray != null && strArray.length != 0) {
    			for (int index = 0;index < strArray.length;index++) {
    				if (index != 0) {
    					sb.append(",");
    				}
    				sb.append(strArray[index]);
    			}
    			return sb.toString();
    		}
    		return null;
    	}
    }
	/**
	 * Posts the delayed disconnectTest after Wi-Fi credentials are sent.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Dismisses the waiting spinner after a sleep-timer change; a poweroff_timer message cancels
	 * it first.
	 */
	private Timer mDismissTimer = null;
}
