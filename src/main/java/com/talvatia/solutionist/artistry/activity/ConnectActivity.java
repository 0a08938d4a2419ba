package com.talvatia.solutionist.artistry.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.ACameraListener;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.SoundManager;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.talvatia.solutionist.artistry.utils.ZipUtils;
import com.talvatia.solutionist.artistry.widget.ScreenFilterService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * Base of the app's screens: running type and language, the main menu (a side menu on phones),
 * and the camera device and server members that the screens share.
 */
public class ConnectActivity extends WakeLockActivity {
	private static final String TAG = "CONN";

	private static final int REQUEST_PRIVACY_MANUAL = 9001;

	/**
	 * Language codes in the order of MainActivity's language dialog; the stored LANGUAGE is an
	 * index into this.
	 */
	private static final String[] LANGUAGE_CODES = {
			Define.LanguageCode.ENGLISH, Define.LanguageCode.KOREA, Define.LanguageCode.THAILAND,
			Define.LanguageCode.ENGLISH_SEA, Define.LanguageCode.CHINESE_SIMPLE_SEA, Define.LanguageCode.ENGLISH_ANZ,
			Define.LanguageCode.INDONESIA, Define.LanguageCode.MALAY, Define.LanguageCode.VIETNAM,
			Define.LanguageCode.CHINESE_HONGKONG
	};

	private Handler mHandler = null;
	private View mSlidingMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLanguage();
		// The key and shutter sounds every screen plays.
		SoundManager.getInstance(getApplicationContext());
	}

	/**
	 * 0 skin, 1 hair II, 2 hair III, 3 no usable device (locked), stored as RUNNING_MODE. Unset
	 * means nothing has passed the device check yet, so 3.
	 */
	public static int getRunningType(Context context) {
		return LitePreference.getInt(context, LitePreference.PrefKey.RUNNING_MODE, 3);
	}

	protected void setRunningType(int type) {
		LitePreference.setInt(getActivity(), LitePreference.PrefKey.RUNNING_MODE, type);
	}

	/**
	 * The locale of a language index; a code such as "en_AU" gives language and country.
	 */
	static Locale getLanguageLocale(int index) {
		String[] code = LANGUAGE_CODES[index].split("_");
		return code.length > 1 ? new Locale(code[0], code[1]) : new Locale(code[0]);
	}

	/**
	 * Stores the language index and applies its locale.
	 */
	protected void setLanguage(int index) {
		LitePreference.setInt(getActivity(), LitePreference.PrefKey.LANGUAGE, index);
		applyLocale(getLanguageLocale(index));
	}

	/**
	 * Applies the stored language; before one is chosen the system locale stays.
	 */
	protected void setLanguage() {
		int index = LitePreference.getInt(getActivity(), LitePreference.PrefKey.LANGUAGE, -1);
		if (index >= 0 && index < LANGUAGE_CODES.length) {
			applyLocale(getLanguageLocale(index));
		}
	}

	@SuppressWarnings("deprecation")
	private void applyLocale(Locale locale) {
		Locale.setDefault(locale);
		Configuration config = getBaseContext().getResources().getConfiguration();
		config.setLocale(locale);
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * The locale of a sub-vendor's language.
	 */
	protected Locale getLocale(String subVendor) {
		switch (subVendor == null ? "" : subVendor) {
		case Define.SubVendorCode.KOREA:
			return getLanguageLocale(1);
		case Define.SubVendorCode.THAILAND:
			return getLanguageLocale(2);
		case Define.SubVendorCode.SINGAPORE:
		case Define.SubVendorCode.PHILIPPINES:
			return getLanguageLocale(3);
		case Define.SubVendorCode.CHINESE_SIMPLE:
			return getLanguageLocale(4);
		case Define.SubVendorCode.AUSTRALIA:
		case Define.SubVendorCode.NEWZEALAND:
			return getLanguageLocale(5);
		case Define.SubVendorCode.INDONESIA:
			return getLanguageLocale(6);
		case Define.SubVendorCode.MALAYSIA:
			return getLanguageLocale(7);
		case Define.SubVendorCode.VIETNAM:
			return getLanguageLocale(8);
		case Define.SubVendorCode.HONGKONG:
			return getLanguageLocale(9);
		default:
			return getLanguageLocale(0);
		}
	}

	/**
	 * The privacy popups follow the language the user chose.
	 */
	protected Locale getPrivacyPopupLocale() {
		return getLanguageLocale(LitePreference.getInt(getActivity(), LitePreference.PrefKey.LANGUAGE, 0));
	}

	protected Activity getActivity() {
		return this;
	}

	protected boolean isPhone() {
		return isPhone(this);
	}

	/**
	 * The current device's sub-vendor, "" without a device.
	 */
	protected String getSubVendor() {
		DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
		return info == null ? "" : info.getSubVendor();
	}

	/**
	 * Makes the folder with its parents; hideFromMedia adds a .nomedia file so that the media
	 * scanner leaves its images out of the gallery.
	 */
	public static void mkdirs(File dir, boolean hideFromMedia) {
		dir.mkdirs();
		if (hideFromMedia) {
			try {
				new File(dir, ".nomedia").createNewFile();
			} catch (IOException e) {
				Log.e(TAG, e.toString(), e);
			}
		}
	}

	protected void hideKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	protected Map<String, String> invertMap(HashMap<String, String> map) {
		Map<String, String> inverted = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			inverted.put(entry.getValue(), entry.getKey());
		}
		return inverted;
	}

	public static void setText(View parent, int resId, String text) {
		TextView tv = (TextView) parent.findViewById(resId);
		if (tv != null)
			tv.setText(text);
	}

	protected Bitmap getBitmapFromUri(String uri) {
		return getBitmapFromUri(Uri.parse(uri));
	}

	/**
	 * Null when the image cannot be read.
	 */
	protected Bitmap getBitmapFromUri(Uri uri) {
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
			return null;
		}
	}

	/**
	 * The file path of a file or media URI (its MediaStore DATA column). A URI that gives no path,
	 * as a documents provider's, is copied into the cache, and the copy's path is returned; null
	 * when it cannot be read.
	 */
	protected String getPathFromUri(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			if (column >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column);
			}
			cursor.close();
		}
		try {
			return path != null ? path : Utils.getUriToPath(this, uri);
		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
			return null;
		}
	}

	protected void setHandler(Handler handler) {
		mHandler = handler;
	}

	protected Handler getHandler() {
		return mHandler;
	}

	private void postResult(int what, Object obj) {
		if (mHandler != null) {
			mHandler.obtainMessage(what, obj).sendToTarget();
		}
	}

	/**
	 * Opens the terms screen; its OK stores IS_MANUAL_OK.
	 */
	protected void showPrivacyManual() {
		startActivityForResult(new Intent(this, getMyClass(this, "TermManualActivity")), REQUEST_PRIVACY_MANUAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PRIVACY_MANUAL && resultCode == RESULT_OK) {
			LitePreference.setBoolean(getActivity(), "IS_MANUAL_OK", true);
		}
	}

	protected boolean isGpsEnabled() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Shows this tablet's battery in the main menu: charging, empty, or one to four bars in the
	 * colours of the running type.
	 */
	protected void decodeBatteries() {
		ImageView iv = (ImageView) findViewById(R.id.menu_battery);
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (iv == null || battery == null) {
			return;
		}
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
		int type = getRunningType(this);
		int[] bars = type == 1 || type == 2
				? new int[] { R.drawable.ic_battery_1_hair, R.drawable.ic_battery_2_hair, R.drawable.ic_battery_3_hair, R.drawable.ic_battery_4_hair }
				: new int[] { R.drawable.ic_battery_1_skin, R.drawable.ic_battery_2_skin, R.drawable.ic_battery_3_skin, R.drawable.ic_battery_4_skin };
		if (battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_CHARGING) {
			iv.setImageResource(R.drawable.ic_battery_charge);
		} else if (level <= 5) {
			iv.setImageResource(R.drawable.ic_battery_empty_red);
		} else {
			iv.setImageResource(bars[Math.min(3, (level - 1) / 25)]);
		}
	}

	/**
	 * Starts the screen colour filter overlay in the given colour.
	 */
	protected void showColorFilter(int color) {
		startService(new Intent(this, ScreenFilterService.class).putExtra("COLOR", color));
	}

	protected String getApplicationVersionString() {
		try {
			return "V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// ---- Main menu (the layout main_menu, included as main_menus) ----

	public void onMainMenuClick(View view) {
		onMainMenuClick(view, null);
	}

	public void onMainMenuClick(View view, Intent intent) {
		onMainMenuClick(view.getId(), intent);
	}

	/**
	 * Opens the screen of a main menu item (its extras taken from intent). From Home the screen
	 * opens above Home; from any other screen it replaces that screen, and Home is brought back
	 * to the front. The item of the current screen does nothing, and so do Diagnosis and View in
	 * running type 3 (locked), as Home's MODE key.
	 */
	protected void onMainMenuClick(int id, Intent intent) {
		String name = null;
		boolean locked = getRunningType(this) == 3;
		switch (id) {
		case R.id.main_menu_home:
			name = "HomeActivity";
			break;
		case R.id.main_menu_crm:
			name = "CustomerListActivity";
			break;
		case R.id.main_menu_diagnosis:
			name = locked ? null : "DiagnosisActivity";
			break;
		case R.id.main_menu_view:
			name = locked ? null : "ViewActivity";
			break;
		case R.id.main_menu_settings:
			name = "SettingActivity";
			break;
		}
		backUsedFromSlidingMenu();
		if (name == null) {
			return;
		}
		Class<?> target = getMyClass(this, name);
		if (target == getClass()) {
			return;
		}
		Intent next = intent == null ? new Intent(this, target) : new Intent(intent).setClass(this, target);
		boolean fromHome = getMyClass(this, "HomeActivity").isInstance(this);
		if (id == R.id.main_menu_home) {
			next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		startActivity(next);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		if (!fromHome) {
			finish();
		}
	}

	/**
	 * Click handler of the screens' own bar buttons; here the phone's side menu button.
	 */
	public void onMainClick(View view) {
		if (view.getId() == R.id.toggle_menu_icon && mSlidingMenu != null) {
			mSlidingMenu.setVisibility(mSlidingMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	protected boolean isDiagMenuSelected() {
		View view = findViewById(R.id.main_menu_diagnosis);
		return view != null && view.isSelected();
	}

	public View getMainMenuView() {
		return findViewById(R.id.main_menus);
	}

	/**
	 * Phones: the screen's main menu moves into a side menu (layout menu) that the menu button
	 * opens. Call after each setContentView.
	 */
	protected void usePhoneMenu() {
		View inline = findViewById(R.id.main_menus);
		if (inline != null) {
			((ViewGroup) inline.getParent()).removeView(inline);
		}
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		View menu = getLayoutInflater().inflate(R.layout.menu, content, false);
		content.addView(menu);
		mSlidingMenu = menu.findViewById(R.id.toggle_menu_top);
	}

	protected View getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * Closes an open side menu; true when there was one to close.
	 */
	protected boolean backUsedFromSlidingMenu() {
		if (mSlidingMenu != null && mSlidingMenu.getVisibility() == View.VISIBLE) {
			mSlidingMenu.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	protected void toggleActionMenu(Context context, View anchor) {
		toggleActionMenu(context, anchor, (ViewGroup) findViewById(R.id.action_menu_group));
	}

	protected void hideActionMenu() {
		hideActionMenu(getWindow().getDecorView());
	}

	/**
	 * Offers the TextView children of actionMenu as a popup. Disabled ones appear grey (156, 156,
	 * 156) and disabled, and picking one calls performClick on the original view. If the group
	 * itself is visible, it is hidden instead.
	 */
	public static void toggleActionMenu(Context context, View anchor, final ViewGroup actionMenu) {
		if (actionMenu != null) {
			if (actionMenu.getVisibility() != View.VISIBLE) {
				PopupMenu menu = new PopupMenu(context, anchor);
				Menu m = menu.getMenu();
				for(int loop=0; loop < actionMenu.getChildCount(); ++loop)
				{
					final View view = actionMenu.getChildAt(loop);
					if(view instanceof TextView)
					{
						final TextView tv = (TextView)view;
						SpannableString s = new SpannableString(tv.getText());
						s.setSpan(new ForegroundColorSpan((view.isEnabled() ? tv.getTextColors().getDefaultColor() : Color.rgb(156, 156, 156))), 0, s.length(), 0);
						final MenuItem item = m.add(s);
						item.setEnabled(tv.isEnabled());
						item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								tv.performClick();
								return false;
							}
						});
					}
				}
				menu.show();
			} else {
				actionMenu.setVisibility(View.GONE);
			}
		}
	}

	public static void hideActionMenu(View parent) {
		View actionMenu = parent.findViewById(R.id.action_menu_group);
		if (actionMenu != null) {
			actionMenu.setVisibility(View.GONE);
		}
	}

	// ---- The camera device ----

	/**
	 * The screen in front, which shows the camera's connection state and dialogs.
	 */
	private static ConnectActivity sFront = null;

	/**
	 * The camera's device broadcasts, for the screen in front. It is registered with the camera,
	 * so none is lost while a screen starts; without a screen in front a new device is told about
	 * at the next resume.
	 */
	private static BroadcastReceiver sDeviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectActivity front = sFront;
			if (front == null) {
				return;
			}
			if ("ACTION_NEW_DEVICE_ATTACHED".equals(intent.getAction())) {
				front.doDeviceChange();
			} else {
				// A device of another company is not usable: Home comes back locked and says so.
				front.setRunningType(3);
				front.startActivity(new Intent(front, getMyClass(front, "HomeActivity"))
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.putExtra(front.getPackageName() + "." + Define.EXTRA_SHOW_INSUITABLE_DLG, true));
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		sFront = this;
		if (LitePreference.getNotNoticationedDevice(this) != null) {
			doDeviceChange();
		}
		if (CameraData.getInstance().getCameraInstance() != null) {
			setWifiIcon(LiteCamera.getConnectionState());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sFront == this) {
			sFront = null;
		}
	}

	/**
	 * Creates the camera once (its ping thread then connects whenever the tablet is on the
	 * device's Wi-Fi) with the root listener that hands its events on.
	 */
	protected void connectCamera() {
		CameraData data = CameraData.getInstance();
		if (data.getCameraInstance() == null) {
			LiteCamera camera = new LiteCamera(getApplicationContext());
			RootListener root = new RootListener(camera, getApplicationContext());
			data.setCameraInstance(camera);
			camera.setCameraListener(root);
			data.setCameraListenerRoot(root);
			IntentFilter filter = new IntentFilter("ACTION_NEW_DEVICE_ATTACHED");
			filter.addAction("ACTION_OTHER_DEVICE_ATTACHED");
			getApplicationContext().registerReceiver(sDeviceReceiver, filter);
		}
		setListener();
	}

	/**
	 * Stops the ping, closes the connection and drops the camera.
	 */
	protected void disconnectCamera() {
		CameraData data = CameraData.getInstance();
		LiteCamera camera = data.getCameraInstance();
		if (camera != null) {
			camera.clear();
			camera.removeCameraListener(data.getCameraRootListener());
			data.setCameraInstance(null);
			data.setCameraListenerRoot(null);
			getApplicationContext().unregisterReceiver(sDeviceReceiver);
		}
	}

	/**
	 * The Wi-Fi icons of the main menu and the on-screen remote: on (skin or hair colour) while
	 * connected, else off.
	 */
	protected void setWifiIcon(CONNECTION_STATE state) {
		int type = getRunningType(this);
		int res = state != CONNECTION_STATE.CONNECTION_STATE_WIFI && state != CONNECTION_STATE.CONNECTION_STATE_USB
				? R.drawable.ic_wifi_off : type == 1 || type == 2 ? R.drawable.ic_wifi_on_hair : R.drawable.ic_wifi_on_skin;
		for (int id : new int[] { R.id.main_menu_wifi, R.id.remote_ic_wifi }) {
			View icon = findViewById(id);
			if (icon instanceof ImageView) {
				((ImageView) icon).setImageResource(res);
			}
		}
	}

	/**
	 * Installs this screen's camera listener. Screens that take camera events override it; here
	 * none, so only keys reach the screen.
	 */
	public void setListener() {
		CameraData.getInstance().setCameraListener(null);
	}

	/**
	 * Called when a new device is attached: says so, with the activation hint while the device is
	 * not activated, once per device.
	 */
	protected void doDeviceChange() {
		DeviceInfo device = LitePreference.getNotNoticationedDevice(this);
		if (device != null) {
			String message = getString(R.string.DeviceConnectMessageAmway);
			if (device.getCertificationState() != 1) {
				message += "\n" + getString(R.string.DeviceRegistDescriptionAmway);
			}
			Utils.showMessageDialog(this, message);
			LitePreference.setNotNoticationedDevice(this, null);
		}
	}

	/**
	 * The on-screen remote (remote_control_layout): its buttons act as the device's buttons.
	 */
	public void onRemoteClick(View view) {
		onRemoteClick(view.getId());
	}

	protected void onRemoteClick(int viewId) {
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		KEY_ID key = null;
		switch (viewId) {
		case R.id.remote_btn_camera:
			key = KEY_ID.KEY_ID_MENU_CAMERA;
			break;
		case R.id.remote_btn_mode:
			key = KEY_ID.KEY_ID_MENU_MODE;
			break;
		case R.id.remote_btn_up:
			key = KEY_ID.KEY_ID_MENU_UP;
			break;
		case R.id.remote_btn_down:
			key = KEY_ID.KEY_ID_MENU_DOWN;
			break;
		}
		if (camera != null && key != null) {
			camera.onKey(key, KEY_STATE.KEY_STATE_UP);
		}
	}

	/**
	 * One device serves one tablet. A tablet that finds it taken (AAAAAA) waits; the tablet that
	 * holds it is asked (BBBBBB): Allow gives it up (CONNECT_REQ, then this tablet is disconnected
	 * by the other), Deny keeps it (DISCONNECT_REQ, then the other's connection fails). CCCCCC: the
	 * device takes no tablet.
	 */
	private void showConnectionDialog(CONNECTION_STATE state, boolean allowedByOther) {
		final LiteCamera camera = CameraData.getInstance().getCameraInstance();
		switch (state) {
		case CONNECTION_TRY_CONNECT_ALREADY_CONNECTED:
			Utils.showMessageDialog(this, getString(R.string.WaitConnectDifferentDevice));
			break;
		case CONNECTION_STATE_CONNECTION_REQ_FROM_OTHER_DEVICE:
			Utils.showYesNoDialog(this, getString(R.string.OtherDeviceConnectTryMessage), getString(R.string.Allow),
					getString(R.string.Deny), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							camera.disconnectPrevSocket();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							camera.disconnectCurrentSocket();
						}
					});
			break;
		case CONNECTION_STATE_CLEAN_BLOCK_MODE:
			Utils.showMessageDialog(this, getString(R.string.ConnectionDenied));
			break;
		case CONNECTION_STATE_CONNECT_FAILED:
			Utils.showMessageDialog(this, getString(R.string.ConnectByOtherDeviceCancel));
			break;
		case CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE:
			Utils.showMessageDialog(this, getString(R.string.DisconnectByOtherDevice));
			break;
		case CONNECTION_STATE_WIFI:
			if (allowedByOther) {
				Utils.showMessageDialog(this, getString(R.string.ConnectByOtherDeviceAllow));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The camera's one listener. Keys, on release, go to the registered key listeners, newest
	 * first, until one takes the key; every other event goes to the screen's camera listener.
	 * Connection changes also reach the screen in front, on the main thread.
	 */
	private static class RootListener implements ACameraListener {
		private final LiteCamera mCamera;
		private final Context mContext;
		private final Handler mHandler = new Handler();

		RootListener(LiteCamera camera, Context context) {
			mCamera = camera;
			mContext = context;
		}

		private ACameraListener screen() {
			return CameraData.getInstance().getCameraListener();
		}

		@Override
		public boolean onKey(KEY_ID keyId, KEY_STATE keyState) {
			if (keyState == KEY_STATE.KEY_STATE_UP) {
				for (ACameraListener listener : new ArrayList<ACameraListener>(CameraData.getInstance().getKeyListeners())) {
					if (listener.onKey(keyId, keyState)) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean onConnection(final CONNECTION_STATE state) {
			// After waiting for the other tablet, a connection means that it gave the device up.
			final boolean allowedByOther = state == CONNECTION_STATE.CONNECTION_STATE_WIFI
					&& mCamera.getPrevConnectionState() == CONNECTION_STATE.CONNECTION_TRY_CONNECT_ALREADY_CONNECTED;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ConnectActivity front = sFront;
					if (front != null) {
						front.setWifiIcon(state);
						front.showConnectionDialog(state, allowedByOther);
					}
				}
			});
			if (allowedByOther) {
				mContext.sendBroadcast(new Intent("CONNECT_ALLOW_BY_OTHER_DEVICE"));
			}
			ACameraListener screen = screen();
			return screen != null && screen.onConnection(state);
		}

		@Override
		public boolean onPreview(byte[] picture) {
			ACameraListener screen = screen();
			return screen != null && screen.onPreview(picture);
		}

		@Override
		public boolean onMessageReceived(String message) {
			ACameraListener screen = screen();
			return screen != null && screen.onMessageReceived(message);
		}

		@Override
		public boolean onShot(byte[] picture) {
			ACameraListener screen = screen();
			return screen != null && screen.onShot(picture);
		}

		@Override
		public boolean onIdle(int idleValue) {
			ACameraListener screen = screen();
			return screen != null && screen.onIdle(idleValue);
		}

		@Override
		public boolean onMoisture(int moistureValue) {
			ACameraListener screen = screen();
			return screen != null && screen.onMoisture(moistureValue);
		}

		@Override
		public boolean onDisconnection() {
			ACameraListener screen = screen();
			return screen != null && screen.onDisconnection();
		}

		@Override
		public boolean onPreviewReady() {
			ACameraListener screen = screen();
			return screen != null && screen.onPreviewReady();
		}

		@Override
		public boolean onPreviewFailed() {
			ACameraListener screen = screen();
			return screen != null && screen.onPreviewFailed();
		}
	}

	// ---- The servers: device activation, recommended products and the app update. Their
	// addresses are the settings CERTIFICATION_SERVER and UPDATE_SERVER; a download comes from
	// the device's DownURL. Each request runs on its own thread. ----

	/**
	 * Activates the devices at these rows of getDeviceList() with the certification server, a
	 * licence check that only the server can pass: its answer about each serial (Cer and what
	 * comes with it: Ver, Update, DownURL, SUB_VENDOR) is stored with the device. Posts 1001
	 * with the rows when every one was certified, or null.
	 */
	protected void doCertification(final Integer[] serials) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isCertified = true;
				for (Integer index : serials) {
					isCertified &= certify(index);
				}
				postResult(1001, isCertified ? serials : null);
			}
		}).start();
	}

	private boolean certify(int index) {
		String server = LitePreference.getString(getActivity(), LitePreference.PrefKey.CERTIFICATION_SERVER, null);
		DeviceInfo info = getDeviceList().get(index);
		if (server == null) {
			return false;
		}
		try {
			String serial = info.getOrgSerialNumber();
			JSONObject answer = new JSONObject(new String(readUrl(server + "/certification?serial=" + URLEncoder.encode(serial, "UTF-8")), "UTF-8"));
			if (!serial.equals(answer.getString(DeviceInfo.Key.SERAIL))) {
				return false;
			}
			JSONObject json = info.toJSONObject();
			for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
				String key = keys.next();
				json.put(key, answer.get(key));
			}
			info = new DeviceInfo(json);
			storeDevice(index, info);
		} catch (Exception e) {
			Log.e(TAG, "certification : " + e, e);
			return false;
		}
		return info.getCertificationState() == DeviceInfo.CertificationState.CertificationComplete;
	}

	/**
	 * Replaces the device at this row, and the current device when it is the same one.
	 */
	private void storeDevice(int index, DeviceInfo info) {
		ArrayList<DeviceInfo> list = getDeviceList();
		list.set(index, info);
		LitePreference.setDeviceInfoList(getActivity(), list);
		DeviceInfo current = LitePreference.getCurrentDevice(getActivity());
		if (current != null && current.getOrgSerialNumber().equals(info.getOrgSerialNumber())) {
			LitePreference.setCurrentDevice(getActivity(), info);
		}
	}

	/**
	 * Downloads the product package (a zip) of each certified device at these rows from its
	 * DownURL and unpacks it into the device's product folder, with a ".thumb" thumbnail beside
	 * each image. Posts 1003: true when every package was installed, false when one failed, null
	 * when none of the devices has products.
	 */
	protected void doProductDownload(final Integer[] serials) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Boolean isComplete = null;
				for (Integer index : serials) {
					DeviceInfo info = getDeviceList().get(index);
					if (TextUtils.isEmpty(info.getDownloadURL())) {
						continue;
					}
					boolean isDone = info.getCertificationState() == DeviceInfo.CertificationState.CertificationComplete
							&& downloadProduct(index, info);
					isComplete = (isComplete == null || isComplete) && isDone;
				}
				postResult(1003, isComplete);
			}
		}).start();
	}

	private boolean downloadProduct(int index, DeviceInfo info) {
		try {
			byte[] bytes = readUrl(info.getDownloadURL());
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes));
			ZipEntry entry = zip.getNextEntry();
			if (entry == null) {
				return false;
			}
			// The new package replaces the old one only once it has arrived.
			String path = getProductRootPath(info.getOrgSerialNumber());
			ZipUtils.deleteFolder(path);
			new File(path).mkdirs();
			for (; entry != null; entry = zip.getNextEntry()) {
				if (entry.isDirectory()) {
					continue;
				}
				File file = new File(path, new File(entry.getName()).getName());
				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					for (int length; (length = zip.read(buffer)) > 0;) {
						fos.write(buffer, 0, length);
					}
				} finally {
					fos.close();
				}
				writeThumbnail(file);
			}
			zip.close();
			info.setNeedUpdate(false);
			storeDevice(index, info);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "product download : " + e, e);
			return false;
		}
	}

	/**
	 * The thumbnail SettingActivity shows for a product image, about 233 px wide. Files that are
	 * no image get none.
	 */
	private static void writeThumbnail(File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.toString(), options);
		if (options.outWidth <= 0) {
			return;
		}
		BitmapFactory.Options sample = new BitmapFactory.Options();
		sample.inSampleSize = options.outWidth / 233;
		Bitmap bm = BitmapFactory.decodeFile(file.toString(), sample);
		FileOutputStream fos = new FileOutputStream(file + ".thumb");
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * Posts 1000: whether a newer version exists, or null when the server cannot be reached.
	 */
	protected void checkVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				postResult(1000, isNewerVersionOut());
			}
		}).start();
	}

	/**
	 * Asks the update server whether a newer version than this app's is out. Blocks.
	 */
	protected boolean isNeededUpdate() {
		return Boolean.TRUE.equals(isNewerVersionOut());
	}

	/**
	 * Compares the update server's answer to GET /version?package=<this app> with this app's
	 * versionName, number by number ("1.10" is newer than "1.9"); null when the server cannot be
	 * asked or answers no version.
	 */
	private Boolean isNewerVersionOut() {
		String server = LitePreference.getString(getActivity(), LitePreference.PrefKey.UPDATE_SERVER, null);
		if (server == null) {
			return null;
		}
		try {
			String[] last = new String(readUrl(server + "/version?package=" + getPackageName()), "UTF-8").trim().split("\\.");
			String[] own = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.");
			for (int i = 0; i < Math.max(last.length, own.length); i++) {
				int a = i < last.length ? Integer.parseInt(last[i]) : 0;
				int b = i < own.length ? Integer.parseInt(own[i]) : 0;
				if (a != b) {
					return a > b;
				}
			}
			return false;
		} catch (Exception e) {
			Log.e(TAG, "version : " + e, e);
			return null;
		}
	}

	private static byte[] readUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			return Utils.getBytesFromInputStream(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	protected ArrayList<DeviceInfo> getDeviceList() {
		return LitePreference.getDeviceInfoList(getActivity());
	}

	/**
	 * The product folder of the current device, or the common one without a device.
	 */
	protected String getProductRootPath() {
		DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
		return info == null ? Environment.getExternalStorageDirectory() + Define.ROOT_DIR + "Product/"
				: getProductRootPath(info.getOrgSerialNumber());
	}

	protected String getProductRootPath(String serial) {
		return Environment.getExternalStorageDirectory() + Define.ROOT_DIR + "Product/" + serial + "/";
	}

	/**
	 * SettingActivity's product slot "<group>_<mode>_<level>" (for example skin_hydration_moisture
	 * or hair2_hairlossstatus_good) to the file DiagnosisActivity shows for it:
	 * "product_<mode>[_202|_203]_<level index>", for example product_hydration_0 or
	 * product_hair_loss_202_0.
	 */
	protected String getProductRename(String name) {
		String[] parts = name.split("_");
		String mode = parts[1];
		for (String[] pair : PRODUCT_MODE_NAMES) {
			if (pair[0].equals(mode)) {
				mode = pair[1];
			}
		}
		int level = 0;
		while (!(" " + PRODUCT_LEVELS[level] + " ").contains(" " + parts[2] + " ")) {
			level++;
		}
		String lens = "hair2".equals(parts[0]) ? "_202" : "hair3".equals(parts[0]) ? "_203" : "";
		return "product_" + mode + lens + "_" + level;
	}

	/** Hair mode names of the product slots and of the product files; skin ones are the same. */
	private static final String[][] PRODUCT_MODE_NAMES = {
			{ "hairlossstatus", "hair_loss" }, { "scalpstatus", "hair_scalp_status" }, { "hairdensity", "hair_density" },
			{ "keratinofscalp", "hair_keratin_of_scalp" }, { "exposureofscalp", "hair_exposure_of_scalp" },
			{ "hairthickness", "hair_thickness" }, { "hairporestatus", "hair_pore_status" }, { "cuticlestatus", "hair_cuticle" }
	};

	/** The level words of the product slots, by level index. */
	private static final String[] PRODUCT_LEVELS = {
			"moisture high oily good", "normal combination careneeded", "dry low intensivecare"
	};
}
