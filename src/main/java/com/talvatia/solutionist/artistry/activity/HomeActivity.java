/*
 * Base home screen for the app's activities. On creation it warns when GPS is off, connects the
 * camera, and on a launcher start runs a one-time app-update check and re-runs certification for
 * certified devices. It also empties the temp folder, refreshes the wrinkle algorithm file from
 * the bundled asset, migrates old user image folders once, and builds the layout for the stored
 * running type. Subclasses supply the layout through getLayout, and initView remembers which mode
 * icons are visible so that onChangeClick can rebuild with the same flags. The handler installed
 * in doCheckAutoUpdate receives certification results (1001) and update completion (1003). Camera
 * keys reach the screen through a cached KeyListener that is registered in onResume and removed in
 * onPause.
 */
package com.talvatia.solutionist.artistry.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HomeActivity extends ConnectActivity {
	
	/**
	 * Request code passed with the store page intent in doCheckAutoUpdate.
	 */
	private int REQUEST_CODE_APP_UPDATE = 1000;
	
	/**
	 * Kept in a field so that an earlier popup is dismissed before a new one is built.
	 */
	private AlertDialog mGpsInfoPopup = null;
	
	/**
	 * Static, so it outlives a single activity instance; onCreate sets it from the FROM_LAUNCHER
	 * preference and doCheckAutoUpdate clears it after its check.
	 */
	private static boolean mIsFirst = true;
	/**
	 * Static copy of the current device, taken at each onCreate.
	 */
	private static DeviceInfo mLastDevice = null;
	
	/**
	 * Visibility flags of the three mode icons from the last initView call; initView() with no
	 * arguments reuses them.
	 */
	private boolean mShowSkin = true;
	private boolean mShowHair2 = true;
	private boolean mShowHair3 = true;
	
	private static final String TAG = "TEST";
	
	private KeyListener mKeyListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The GPS notice cannot be cancelled, so it must be closed with OK; any earlier instance
		// is dismissed first so the field holds only one.
		if(!isGpsEnabled()){
			if(mGpsInfoPopup != null){
				mGpsInfoPopup.dismiss();
				mGpsInfoPopup = null;
			}
			mGpsInfoPopup = new AlertDialog.Builder(HomeActivity.this).setCancelable(false)
            .setMessage(R.string.GpsEnableMessage)
            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
	        	@Override
	        	public void onClick(DialogInterface dialog, int which) {
	        		mGpsInfoPopup.dismiss();
	        	}
            }).create();
			mGpsInfoPopup.show();
		}
		
		if(mLastDevice != null){
			DeviceInfo current = LitePreference.getCurrentDevice(HomeActivity.this);
			if(current != null){
				Log.v("UPD", "current : " + current.getOrgSerialNumber());
				if(!current.getOrgSerialNumber().equals(current.getOrgSerialNumber())){
					mIsFirst = true;	
				}
			}
		}
		else {
			mIsFirst = true;
		}
		
		// FROM_LAUNCHER decides mIsFirst and reads true when never stored; clearing it straight
		// away means only the first onCreate after it is set counts as a launcher start.
		mIsFirst = LitePreference.getBoolean(HomeActivity.this, "FROM_LAUNCHER", true);
		LitePreference.setBoolean(HomeActivity.this, "FROM_LAUNCHER", false);
		
		mLastDevice = LitePreference.getCurrentDevice(HomeActivity.this);
		
		// The preference reads above run before super.onCreate, and the camera connection follows
		// it.
		super.onCreate(savedInstanceState);
		
		connectCamera();
		
		// Copied before doCheckAutoUpdate sets mIsFirst to false; reading mIsFirst afterwards
		// would always give false and the auto download would never run.
		boolean fromLauncher = mIsFirst;
		doCheckAutoUpdate();
		if(fromLauncher){
			doCheckAutoDownload();
		}
		
		// clean temporary folder
		File tempDir = new File(Define.TEMP_DIR);
		
		mkdirs(tempDir, true);
		
		// Each entry of the temp folder is deleted on every creation; File.delete fails on a
		// non-empty subfolder, so only plain files and empty folders go, and a null listing skips
		// the loop.
		File[] lists = tempDir.listFiles();
		if(lists != null){
			for(File file : lists){
				file.delete();
			}
		}
		// remake algorithm folder
		File algoDir = new File(Define.ALGO_DIR);
		mkdirs(algoDir, false);
		
		doCheckFolderRenamed();
		
		// replace algo_wrinkle.dat with the bundled asset unless its WRINKLE_H is 1
		try {
			File algo = new File(Define.ALGO_DIR + "algo_wrinkle.dat");
			if(algo.exists()){
				
				// The stored file is JSON; unparsable content or a missing WRINKLE_H or WRINKLE_W1
				// key throws here and is only logged, which leaves the file in place.
				try {
					FileInputStream fis = new FileInputStream(algo);
					
					String www = new String(Utils.getBytesFromInputStream(fis));
					
					JSONObject obj = new JSONObject(www);
					
					int h = obj.getInt("WRINKLE_H");
					int w1 = obj.getInt("WRINKLE_W1");
					boolean deleted = false;
					
					Log.v("WI", "h : " + h + ", w1 : " + w1);
					
					// For example, a stored WRINKLE_H of 2 deletes the file so the block below
					// copies the asset in, while a value of 1 keeps it.
					switch (h) {
					case 1:
						break;
					default:
						deleted = algo.delete();
						Log.v("WI", "deleted : " + deleted);					
						algo = new File(Define.ALGO_DIR + "algo_wrinkle.dat");

						break;
					}
				} 
				catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
			
			// Runs when the file never existed or was just deleted; the asset is parsed before
			// writing, so an asset without WRINKLE_H throws to the outer catch and nothing is
			// written.
			if(!algo.exists()){
				InputStream as = getAssets().open("algo_wrinkle.dat");
        		
        		int size = as.available();
                byte[] bytes = new byte[size];
                 
                as.read(bytes);
                as.close();
				
				String www = new String(bytes);
                
                JSONObject obj = new JSONObject(www);
                Log.v("WI", "new, h : " + obj.getInt("WRINKLE_H"));
                
                FileOutputStream fos = new FileOutputStream(algo);
                try {
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
			}
		} 
		catch (Exception e1) {
			e1.printStackTrace();
		}
        
		setByRunningType();
					
		showInsuitableDlg();
		
	}
	
	/**
	 * 0 shows the skin icon alone, 3 shows none. A hair mode (1, 2) kept from the last start is
	 * built as after the mode choice from skin mode (onChangeClick rebuilds with the same flags).
	 */
	public void setByRunningType(){
		Log.v("WI", "running tpye : " + HomeActivity.getRunningType(getActivity()));
        // A type outside 0 to 3 calls no initView, so setContentView is never reached for it.
        switch(HomeActivity.getRunningType(getActivity())){
        case 0:
        case 1:
        case 2:
        	initView(true, false, false);
        	break;
        case 3:
        	initView(false, false, false);
        	break;
        }
	}
	
	@SuppressWarnings("deprecation")
	protected void showInsuitableDlg(){
        
        // show the unsuitable-device notice when the intent asks for it
        Intent intent = getIntent();
        // Only the presence of the extra matters, not its value; both listeners are empty, so the
        // dialog simply closes.
        final boolean isHasExtra = intent.hasExtra(getPackageName() + "." + "extra_show_insuitable_dlg");
        if(isHasExtra){
        	Utils.showMessageDialog(this, getString(R.string.InsuitableDevice), getString(R.string.OK), new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {				
    			}
    		}, new DialogInterface.OnDismissListener() {
    			
    			@Override
    			public void onDismiss(DialogInterface dialog) {
    				
    			}
    		});
        }
	}
	
	private void doCheckFolderRenamed(){
		// The migration runs until onPostExecute stores IS_FOLDER_RENAMED as true; that also
		// happens when the loop stopped on an exception, so it is not retried.
		boolean isFolderRenamed = LitePreference.getBoolean(getActivity(), "IS_FOLDER_RENAMED", false);
		if(!isFolderRenamed){
			AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>(){
				@Override
				protected void onPreExecute() {
					Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
				}
				
				@Override
				protected Object doInBackground(Object... params) {
					try{
						
						JSONArray array = DBHelper.getUserList(getActivity());
						for(int loop = 0 ; loop < array.length() ; loop++){
							JSONObject obj = array.getJSONObject(loop);
							
							String diagFolder = obj.getString("customer_dir_path");
							Log.v("FOLDER", "diagFolder : " + diagFolder);
							if(!TextUtils.isEmpty(diagFolder)){
								String regDate = obj.getString("registered_date");
								// Removes each '-' and ':' and turns the space into '_', so a
								// stored "1-2 3:4" becomes "12_34", which is appended after the
								// URL-encoded name and an underscore to form the old folder path.
								regDate = regDate.replaceAll("-", "");
								regDate = regDate.replaceAll(":", "");
								regDate = regDate.replace(' ', '_');
								
								File parentFile = new File(Define.USER_IMAGE_DIR + URLEncoder.encode(obj.getString("name")) + "_" + regDate + "/");
								// When the old folder exists it is renamed to the user_id; for
								// example, user 7 gets USER_IMAGE_DIR + "7".
								if(parentFile.exists()){
									parentFile.renameTo(new File(Define.USER_IMAGE_DIR + obj.getInt("user_id")));
								}
								
								
								// The record is rewritten with its own fields and an empty string
								// in the position after group_id, whether or not a folder was
								// renamed; any missing field throws to the catch and skips the
								// remaining users.
								DBHelper.updateUserInfo(getActivity(), obj.getInt("user_id"), 
										obj.getString("profile_image_path"), obj.getString("first_name"), 
										obj.getString("last_name"), obj.getString("name"), obj.getInt("age"), 
										obj.getInt("gender"), obj.getString("email"), obj.getString("memo"), 										
										obj.getInt("group_id"), "", obj.getInt("skin_type"));
							}
						}
						
					}
					catch (Exception e) {
						Log.e("DB", e.toString(), e);
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					Utils.dismissProgressDialog();
					LitePreference.setBoolean(getActivity(), "IS_FOLDER_RENAMED", true);
				}
			};
			
			// doInBackground never reads its params.
			task.execute(new Object());
		}
	}
	
	
	/**
	 * Layout resource id that each initView call sets as the content view.
	 */
	protected abstract int getLayout();
	
	protected void initView(){
		// Rebuilds with the flags stored by the last initView, so a mode change keeps the same
		// icon visibility.
		initView(mShowSkin, mShowHair2, mShowHair3);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void initView(boolean showSkin, boolean showHair2, boolean showHair3) {
		
		mShowSkin = showSkin;
		mShowHair2 = showHair2;
		mShowHair3 = showHair3;
		
		Log.v("HOME", "setContentView, getLayout() : " + getLayout());
		// Each call inflates the whole layout again, replacing the views from earlier calls.
		setContentView(getLayout());
		
		if(isPhone()){
			usePhoneMenu();
		}
		
		ImageView imgSkinIcon = new ImageView(this);
		ImageView imgHair2Icon = new ImageView(this);
		ImageView imgHair3Icon = new ImageView(this);
		
		Log.v("SERI", "getRunningType(this) : " + getRunningType(this));
		
		// Picks the highlighted image for the current type; type 3 or any other value leaves all
		// three images unset.
		switch(getRunningType(this)){
        case 0:
        	imgSkinIcon.setImageResource(R.drawable.home_skin_icon_selected);
        	imgHair2Icon.setImageResource(R.drawable.home_hair2_icon);
			imgHair3Icon.setImageResource(R.drawable.home_hair3_icon);
			break;
        case 1:
        	imgSkinIcon.setImageResource(R.drawable.home_skin_icon);			
			imgHair2Icon.setImageResource(R.drawable.home_hair_silver_3ea_selected);
			imgHair3Icon.setImageResource(R.drawable.home_hair3_icon);
			break;
        case 2:
			imgSkinIcon.setImageResource(R.drawable.home_skin_icon);			
			imgHair2Icon.setImageResource(R.drawable.home_hair2_icon);
			imgHair3Icon.setImageResource(R.drawable.home_hair_silver_selected);
			
			break;
        }
		
		// The ids let onChangeClick map a clicked icon to running type 0, 1 or 2; only the two
		// hair icons get click listeners here.
		imgSkinIcon.setId(R.id.home_skin_icon);
		
		imgHair2Icon.setId(R.id.home_hair2_icon);
		imgHair3Icon.setId(R.id.home_hair3_icon);
		
		imgHair2Icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangeClick(v);
			}
		});
		imgHair3Icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangeClick(v);
			}
		});
		
		imgSkinIcon.setVisibility(showSkin ? View.VISIBLE : View.GONE);
		
		imgHair2Icon.setVisibility(showHair2 ? View.VISIBLE : View.GONE);
		imgHair3Icon.setVisibility(showHair3 ? View.VISIBLE : View.GONE);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)Utils.getPxFromDip(this, 50);
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.leftMargin = (int)Utils.getPxFromDip(this, 50);
		
		applybackgroundImages();
		
		View view = findViewById(R.id.main_menu_home);
		if(view != null){
			view.setSelected(true);
		}
		
		try {
			// The version label shows this package's versionName; a failed lookup is only logged,
			// and the label keeps whatever the layout gives it.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			
			TextView txtVersion = (TextView)findViewById(R.id.version);
			txtVersion.setText(pInfo.versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		decodeBatteries();
		
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		// The Wi-Fi icon is set from the shared connection state only when a camera instance
		// exists.
		if(camera != null){
			setWifiIcon(LiteCamera.getConnectionState());
		}
	}
	
	private void applybackgroundImages(){
		ImageView iv = (ImageView)findViewById(R.id.home_bg_image);
		Log.v("home", "iv : " + iv);
		if(iv != null){
			// The background is chosen per running type from preferences; on null the bundled
			// defaults, stretched with FIT_XY, are used.
			String imagePath = LitePreference.getBackground(this, getRunningType(this));
			Log.v("home", "imagePath : " + imagePath);
			if(imagePath == null){
		        iv.setScaleType(ImageView.ScaleType.FIT_XY);
				
				Log.i(TAG, "image file is null -> load default images");
				// Types 1 and 2 use the hair image; other types get a black color on phones and
				// the home_bg image otherwise.
				switch (getRunningType(this)) {
				case 1:
					iv.setImageResource(isPhone() ? R.drawable.home_bg_hair : R.drawable.home_hair);
					break;
				
				case 2:
					iv.setImageResource(isPhone() ? R.drawable.home_bg_hair : R.drawable.home_hair);
					break;
				
				default:					
					if(isPhone()){
						iv.setBackgroundColor(getResources().getColor(R.color.black));
					}
					else {
						iv.setImageResource(isPhone() ? R.drawable.home_bg : R.drawable.home_bg);
					}
					break;
				}
			}
			else {
				// A stored image is scaled with FIT_CENTER, which keeps its aspect ratio.
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				Bitmap bm = getBitmapFromUri(imagePath);
				iv.setImageDrawable( new BitmapDrawable(bm) );
			}
		}
	}
	
	/**
	 * With AUTO_DOWNLOAD on (the default), asks the certification server again about the stored
	 * devices that are certified; its answer is stored as Settings' activation stores it, and its
	 * 1001 reaches the handler that doCheckAutoUpdate installs, which offers their products.
	 */
	private void doCheckAutoDownload(){
		if(!LitePreference.getBoolean(getActivity(), LitePreference.PrefKey.AUTO_DOWNLOAD, true)){
			return;
		}
		ArrayList<Integer> rows = new ArrayList<Integer>();
		// rows collects list positions, not serial numbers: with certified devices at positions 0
		// and 2 of three, doCertification gets {0, 2}, and no certified device means no call.
		ArrayList<DeviceInfo> deviceList = getDeviceList();
		for(int loop = 0 ; loop < deviceList.size() ; loop++){
			if(deviceList.get(loop).getCertificationState() == DeviceInfo.CertificationState.CertificationComplete){
				rows.add(loop);
			}
		}
		if(!rows.isEmpty()){
			doCertification(rows.toArray(new Integer[rows.size()]));
		}
	}
	
	@SuppressWarnings("deprecation")
	private void doCheckAutoUpdate(){
				
		Log.v("UPD", "mIsFirst : " + mIsFirst + ", LitePreference.getBoolean(HomeActivity.this, PrefKey.AUTO_UPDATE, true) :  "  + LitePreference.getBoolean(HomeActivity.this, "AUTO_UPDATE", true));
		// Only a call with mIsFirst set runs the check, and it clears the flag at once so a
		// recreation in the same process does not ask again.
		if(mIsFirst){
			mIsFirst = false;
			
			// AUTO_UPDATE defaults to true; isNeededUpdate runs off the UI thread, and only a true
			// result shows the dialog.
			if(LitePreference.getBoolean(HomeActivity.this, "AUTO_UPDATE", true)){
				AsyncTask<Object, Object, Boolean> upadteTask = new AsyncTask<Object, Object, Boolean>(){
					
					@Override
					protected Boolean doInBackground(Object... params) {
						return isNeededUpdate();
					}
					
					@Override
					protected void onPostExecute(Boolean res) {
						Log.v("MAR", "res : " + res);
						
						//Automatically Update Feature
						if(res != null && res){
							AramDialog.getInstance().showDialog(new AlertDialog.Builder(HomeActivity.this)
								.setMessage(getString(R.string.ProgressUpdate))
								.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										// OK opens this package's store page through the market
										// scheme; Cancel just closes.
										intent.setData(Uri.parse("market://details?id="+getPackageName()));
										startActivityForResult(intent, REQUEST_CODE_APP_UPDATE);
									}
								}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								}).create());
						}
					}
				};
				upadteTask.execute(new Object());
			}
		}
		
		// The handler is installed on every onCreate, whatever mIsFirst is.
		setHandler(new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1001:
					// msg.obj must be an Integer array; a null one returns without calling
					// super.handleMessage.
					Integer[] serials = (Integer[])msg.obj;
					if(serials != null){
						ArrayList<DeviceInfo> deviceList = getDeviceList();
						// Walks the first serials.length entries of getDeviceList by position; the
						// first one that needs an update shows a single prompt, the break ends the
						// walk, and OK passes the whole array to doProductDownload.
						for(int loop = 0 ; loop < serials.length ; loop++){
							DeviceInfo info = deviceList.get(loop);
							if(info.isNeedUpdate()){
								Log.v("UPD", "here?");
								
								Utils.showYesNoDialog(HomeActivity.this, getResources().getString(R.string.ProductDownloadPopup), 
										getResources().getString(R.string.OK), getResources().getString(R.string.Cancel), 
										new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												doProductDownload(serials);
											}
										}, null);
								break;
							}
						}
					}
					else {
						return;
					}
					break;
					
				case 1003:
					Utils.showMessageDialog(HomeActivity.this, getResources().getString(R.string.UpdateComplete));
					break;
				}
				super.handleMessage(msg);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registering here and removing in onPause means camera keys reach only the screen in
		// front.
		setKeyListener(true);
		
		boolean isManualOk = LitePreference.getBoolean(getActivity(), "IS_MANUAL_OK", false);
		// The privacy manual shows on every resume until IS_MANUAL_OK is stored as true.
		if(!isManualOk){
			showPrivacyManual();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		setKeyListener(false);
	}
	
	public void setKeyListener(boolean listen){
		
		// The same cached listener is used to add and to remove, so the removal matches the
		// registered instance.
		KeyListener listener = getKeyListener();
		if(listener != null){
			
			if(listen){
				CameraData.getInstance().setKeyListener(listener);
			}
			else {
				CameraData.getInstance().removeKeyListener(listener);
			}
		}
	}
	
	public void onChangeClick (View view) {
		// An id outside the three icons leaves the running type unchanged but still rebuilds the
		// view.
		switch(view.getId()){
		case R.id.home_skin_icon:
			setRunningType(0);
			break;
		case R.id.home_hair2_icon:
			setRunningType(1);
			break;
		case R.id.home_hair3_icon:
			setRunningType(2);
			break;
		}
		
		initView();
	};
	
	public KeyListener getKeyListener(){
		// Created once per activity and reused afterwards.
		if(mKeyListener == null){
			mKeyListener = new KeyListener(){
				
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state) {
					// the mode key opens the diagnosis menu
					if(CameraData.getInstance().isKeyEnable() && HomeActivity.getRunningType(getActivity()) != 3){
						switch(keyId){
						case KEY_ID_MENU_MODE:
							onMainMenuClick(findViewById(R.id.main_menu_diagnosis));
							break;
						}
					}
					return false;
				}
			};
		}
		return mKeyListener;
	}
}
