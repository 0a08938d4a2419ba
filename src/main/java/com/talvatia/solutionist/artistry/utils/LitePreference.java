/*
 * Keeps app settings and device records in the private shared-preferences file "LITE" through
 * static helpers, each of which opens the file from the Context it is given. The saved-device list
 * and the current, previous and not-notified devices are stored as JSON text. That text comes from
 * DeviceInfo.toJSONObject and is read back through the DeviceInfo(JSONObject) constructor.
 * Analysis on/off flags are reached through a group-and-item table, and generic typed getters and
 * setters handle the other PrefKey keys. doPatchOldPreferenceData moves typed values from the
 * "Solutionist" file into "LITE" and then empties "Solutionist".
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talvatia.solutionist.artistry.base.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LitePreference {
	
	/**
	 * Holds the key names. Some stored strings differ from the constant names: USE_ACNE is stored
	 * as "USE_TROUBLE" and USE_ALGO as "USE_ALGORITHM". Changing a string means values saved under
	 * the old string are no longer found.
	 */
	public class PrefKey {
		public static final String SKIN_TYPE = "SKIN_TYPE";
		public static final String COLOR_FILTER = "COLOR_FILTER";
		public static final String RUNNING_MODE = "RUNNING_MODE";
		public static final String USE_HYDRATION = "USE_HYDRATION";
		public static final String USE_SEBUM = "USE_SEBUM";
		public static final String USE_PORE = "USE_PORE";
		public static final String USE_MELANIN = "USE_MELANIN";
		public static final String USE_ELASTICITY = "USE_ELASTICITY";
		public static final String USE_WRINKLE = "USE_WRINKLE";
		public static final String USE_ACNE = "USE_TROUBLE";
		public static final String USE_SENSITIVITY = "USE_SENSITIVITY";
		public static final String USE_ALGO = "USE_ALGORITHM";
		public static final String LANGUAGE = "LANGUAGE";
		public static final String SKIN_BG = "SKIN_BG";
		public static final String HAIR2_BG = "HAIR2_BG";
		public static final String HAIR3_BG = "HAIR3_BG";
		public static final String AUTO_ANALYSIS = "USE_AUTO_ANALYSIS";
		public static final String DEVICE_SLEEP = "DEVICE_SLEEP";
		public static final String USE_HAIR_LOSS_202 = "USE_HAIR_LOSS_202";
		public static final String USE_HAIR_SCALP_202 = "USE_HAIR_SCALP_202";
    	public static final String USE_HAIR_DENSITY_202 = "USE_HAIR_DENSITY_202";
    	public static final String USE_KERATIN_202 = "USE_KERATIN_202";
    	public static final String USE_EXPOSURE_SCALP_202 = "USE_EXPOSURE_SCALP_202";
		public static final String USE_HAIR_THICKNESS_202 = "USE_HAIR_THICKNESS_202";
		public static final String USE_HAIR_PORE_202 = "USE_HAIR_PORE_202";
		public static final String USE_HAIR_LOSS_203 = "USE_HAIR_LOSS_203";
    	public static final String USE_HAIR_PORE_203 = "USE_HAIR_PORE_203";
    	public static final String USE_HAIR_THICKNESS_203 = "USE_HAIR_THICKNESS_203";
		public static final String USE_CUTICLE_203 = "USE_CUTICLE_203";

		public static final String AUTO_DOWNLOAD = "AUTO_DOWNLOAD";
		/**
		 * Server addresses ("http://host:port"). None is set by default, so without one the
		 * activation and the update check fail as when the server cannot be reached.
		 */
		public static final String CERTIFICATION_SERVER = "CERTIFICATION_SERVER";
		public static final String UPDATE_SERVER = "UPDATE_SERVER";
		
		public static final String AUTO_UPDATE = "AUTO_UPDATE";
		public static final String SHOW_REMOTE = "SHOW_REMOTE";
		
		public static final String LANGUAGE_SELECTED = "LANGUAGE_SELECTED";
		
		public static final String QUESTION_EXPANDED = "QUESTION_EXPANDED";
        public static final String QUESTION_CHECKED_ID = "QUESTION_CHECKED_ID";

		public static final String DEVICE_HOST = "DEVICE_HOST";
		/**
		 * Joined with a fixed port number to form a key, for example "DEVICE_PORT_8080"; see
		 * getDevicePort.
		 */
		public static final String DEVICE_PORT_PREFIX = "DEVICE_PORT_";
	}
	
	/**
	 * Every helper opens this file, except doTestDummy and doPatchOldPreferenceData, which also
	 * write to "Solutionist".
	 */
	private static final String PREF_NAME = "LITE";
	
	private static final String KEY_DEVICES = "DEVICES";
	private static final String KEY_CURRENT_DEVICE = "CURRENT_DEVICE";
	private static final String KEY_NOT_NOTIFICATIONED_DEVICE = "NOT_NOTIFICATIONED_DEVICE";
	
	private static final String KEY_PREV_DEVICE = "PREV_DEVICE";
	
	/**
	 * The first index picks the group and the second picks the item. Row lengths differ (8, 7 and
	 * 4), so a pair that is valid in one row can throw ArrayIndexOutOfBoundsException in another;
	 * for example [2][5] is out of range.
	 */
	private static String mAnalysisMenuKeys[][] = {
			{
				PrefKey.USE_HYDRATION, PrefKey.USE_SEBUM, PrefKey.USE_PORE, PrefKey.USE_MELANIN,
				PrefKey.USE_ELASTICITY, PrefKey.USE_WRINKLE, PrefKey.USE_ACNE, PrefKey.USE_SENSITIVITY
			},
			{
				PrefKey.USE_HAIR_LOSS_202, PrefKey.USE_HAIR_SCALP_202, PrefKey.USE_HAIR_DENSITY_202,
				PrefKey.USE_KERATIN_202, PrefKey.USE_EXPOSURE_SCALP_202, PrefKey.USE_HAIR_THICKNESS_202,
				PrefKey.USE_HAIR_PORE_202
			},
			{
				PrefKey.USE_HAIR_LOSS_203, PrefKey.USE_HAIR_PORE_203, PrefKey.USE_HAIR_THICKNESS_203,
				PrefKey.USE_CUTICLE_203
			},
		};
	
	/**
	 * Removes every key in "LITE", including the device records; commit writes the change before
	 * returning.
	 */
	public static void clear(Context context) {

		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
		editor.apply();
	}
	
	/**
	 * Always returns a new list, which is empty when nothing is stored. If parsing fails partway,
	 * the stack trace is printed and the list keeps only the entries parsed before the failure.
	 */
	public static ArrayList<DeviceInfo> getDeviceInfoList(Context context) {
		
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		String entries = pref.getString(KEY_DEVICES, null);
		if (entries != null) {
			
			try {
				JSONArray array = new JSONArray(entries);
				
				for (int i=0;i<array.length();i++) {
					DeviceInfo devInfo = new DeviceInfo(array.getJSONObject(i));
					list.add(devInfo);
				}
				
			} catch (Exception e) {e.printStackTrace();}
		}
		
		return list;
	}
	
	/**
	 * A null list removes the key and writes nothing; an empty list stores "[]". The whole array
	 * is rebuilt and replaces the old text.
	 */
	public static void setDeviceInfoList(Context context, ArrayList<DeviceInfo> list) {
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Editor editor = pref.edit();
		editor.remove(KEY_DEVICES);
		
		JSONArray array = new JSONArray();
		
		if (list != null) {
			
			for (int i=0;i<list.size();i++) {
				
				DeviceInfo info = list.get(i);
				
				array.put(info.toJSONObject());
			}
			editor.putString(KEY_DEVICES, array.toString());
		}
		
		editor.commit();
		editor.apply();
	}
	
	/**
	 * Null removes the key, so getCurrentDevice returns null afterwards.
	 */
	public static void setCurrentDevice(Context context, DeviceInfo info) {
		
		Log.v("DEV","setCurrent, info : "+info);
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Editor editor = pref.edit();
		
		if (info == null) {
			editor.remove(KEY_CURRENT_DEVICE);
		} else {
			editor.putString(KEY_CURRENT_DEVICE, info.toJSONObject().toString());
		}
		
		editor.commit();
	}
	
	/**
	 * Returns null when the key is absent or when the stored text cannot be parsed; a parse error
	 * is logged under "DEVICE".
	 */
	public static DeviceInfo getCurrentDevice(Context context) {
		
		DeviceInfo info = null;
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Log.v("DEV","pref.contains(KEY_CURRENT_DEVICE) : "+pref.contains(KEY_CURRENT_DEVICE));
		
		if (!pref.contains(KEY_CURRENT_DEVICE)) return info;
		
		try {
			info = new DeviceInfo(new JSONObject(pref.getString(KEY_CURRENT_DEVICE, null)));
		} catch (Exception e) {Log.e("DEVICE", e.toString(),e);}
		
		return info;
	}


	/**
	 * Follows the same store-or-remove pattern as setCurrentDevice, but under its own key.
	 */
	public static void setNotNoticationedDevice(Context context, DeviceInfo info) {
		
		Log.v("DEV","setNotNoticationedDevice, info : "+info);
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Editor editor = pref.edit();
		
		if (info == null) {
			editor.remove(KEY_NOT_NOTIFICATIONED_DEVICE);
		} else {
			editor.putString(KEY_NOT_NOTIFICATIONED_DEVICE, info.toJSONObject().toString());
		}
		
		editor.commit();
	}
	
	/**
	 * Returns null when the key is absent or the stored JSON fails to parse.
	 */
	public static DeviceInfo getNotNoticationedDevice(Context context) {
		
		DeviceInfo info = null;
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Log.v("DEV","pref.contains(KEY_NOT_NOTIFICATIONED_DEVICE) : "+pref.contains(KEY_NOT_NOTIFICATIONED_DEVICE));
		
		if (!pref.contains(KEY_NOT_NOTIFICATIONED_DEVICE)) return info;
		
		try {
			info = new DeviceInfo(new JSONObject(pref.getString(KEY_NOT_NOTIFICATIONED_DEVICE, null)));
		} catch (Exception e) {Log.e("DEVICE", e.toString(),e);}
		
		return info;
	}
	
	/**
	 * Reads the whole list, appends, and writes it all back. There is no duplicate check, so
	 * adding the same device twice stores two entries.
	 */
	public static void addDeviceInfo(Context context, DeviceInfo info) {
		
		ArrayList<DeviceInfo> list = getDeviceInfoList(context);
		
		list.add(info);
		
		setDeviceInfoList(context, list);
	}	
	
	/**
	 * An out-of-range index leaves the entries unchanged but still rewrites them. With two saved
	 * devices, index 2 removes nothing. The returned list matches what was saved.
	 */
	public static ArrayList<DeviceInfo> removeDeviceInfo(Context context, int index) {
		
		ArrayList<DeviceInfo> list = getDeviceInfoList(context);
		
		if (index >= 0 && index < list.size()) {
			list.remove(index);
		}
		
		setDeviceInfoList(context, list);
		
		return list;
	}	
	
	/**
	 * type 1 maps to HAIR2_BG and type 2 to HAIR3_BG; any other value, such as 0 or -1, falls back
	 * to SKIN_BG. Returns null when unset.
	 */
	public static String getBackground(Context context, int type) {
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		String key = PrefKey.SKIN_BG;
		
		switch (type) {
		case 1:
			key = PrefKey.HAIR2_BG;
			break;
		case 2:
			key = PrefKey.HAIR3_BG;
			break;
		default:
			break;
		}
		
		return pref.getString(key, null);
	}
	
	/**
	 * Uses the same type-to-key mapping as getBackground. On the Android Editor, putString with a
	 * null path behaves like remove, so null clears the background.
	 */
	public static void setBackground(Context context, int type, String path) {
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Editor edit = pref.edit();
		
		String key = PrefKey.SKIN_BG;
		
		switch (type) {
		case 1:
			key = PrefKey.HAIR2_BG;
			break;
		case 2:
			key = PrefKey.HAIR3_BG;
			break;
		default:
			break;
		}
		
		edit.remove(key);
		edit.putString(key, path);
		edit.commit();
		edit.apply();
	}
	
	/**
	 * Defaults to true, so an item never set counts as enabled. For example, index 1 with subIndex
	 * 3 reads USE_KERATIN_202.
	 */
	public static boolean getUseAnalysis(Context context, final int index, final int subIndex) {
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return pref.getBoolean(mAnalysisMenuKeys[index][subIndex], true);
	}
	
	/**
	 * Both index arguments must be in range for mAnalysisMenuKeys.
	 */
	public static void setUseAnalysis(Context context, final int index, final int subIndex, boolean use) {
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Editor edit = pref.edit();
		edit.remove(mAnalysisMenuKeys[index][subIndex]);
		edit.putBoolean(mAnalysisMenuKeys[index][subIndex], use);
		
		edit.commit();
		edit.apply();
	}
	
	public static int getInt(Context context, String key, int defValue) {
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return pref.getInt(key, defValue);
	}
	
	/**
	 * The remove and put share one editor, so the new value is what gets stored. The same holds
	 * for setBoolean and setString.
	 */
	public static void setInt(Context context, String key, int value) {
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Editor edit = pref.edit();
		edit.remove(key);
		edit.putInt(key, value);
		edit.commit();
		edit.apply();
	}

	public static boolean getBoolean(Context context, String key, boolean isDefault) {
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return pref.getBoolean(key, isDefault);
	}
	
	public static void setBoolean(Context context, String key, boolean isValue) {
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Editor edit = pref.edit();
		edit.remove(key);
		edit.putBoolean(key, isValue);
		edit.commit();
		edit.apply();
	}

	public static String getString(Context context, String key, String defValue) {
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return pref.getString(key, defValue);
	}
	
	public static void setString(Context context, String key, String value) {
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Editor edit = pref.edit();
		edit.remove(key);
		edit.putString(key, value);
		edit.commit();
		edit.apply();
	}
	
	/**
	 * Clears "LITE" first, because a later clear would erase the values written here. AUTO_UPDATE
	 * and SHOW_REMOTE go into the "Solutionist" file rather than "LITE", so they reach "LITE" only
	 * through doPatchOldPreferenceData. The two devices are stored last.
	 */
	public static void	doTestDummy(Context context){
		
		clear(context);
		
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		
		list.add(new DeviceInfo("E1AHAEFBC00002P", 1, -1, null));
		list.add(new DeviceInfo("G1EKAEFBC000004", 1, -1, null));
		
		setBoolean(context, PrefKey.AUTO_DOWNLOAD, true);
		
		SharedPreferences pref =
				context.getSharedPreferences("Solutionist", Context.MODE_PRIVATE);
		
		Editor edit = pref.edit();
				
		edit.putBoolean(PrefKey.AUTO_UPDATE, true);
		edit.putBoolean(PrefKey.SHOW_REMOTE, false);
		edit.commit();
		edit.apply();
		
		setDeviceInfoList(context, list);
	}
	
	/**
	 * Copies only String, Integer and Boolean values, overwriting the same keys in "LITE". Values
	 * of other types, such as Long, Float or string sets, are not copied and are lost when the old
	 * file is cleared. Each copied value is committed separately. A second call finds nothing to
	 * copy.
	 */
	public static void doPatchOldPreferenceData(Context context) {
		
		SharedPreferences pref =
				context.getSharedPreferences("Solutionist", Context.MODE_PRIVATE);
		
		Map<String, ?> map = pref.getAll();
		
		Set<String> key = map.keySet();
		
		Iterator<String> iter = key.iterator();
		
		while (iter.hasNext()) {
			String k = iter.next();
			Object value = map.get(k);
			
			if (value != null) {
				if (value instanceof String)
					setString(context, k, (String)value);
				else if (value instanceof Integer)
					setInt(context, k, (Integer)value);
				else if (value instanceof Boolean)
					setBoolean(context, k, (Boolean)value);
			}
		}
		
		Editor edit = pref.edit();
		
		edit.clear();
		edit.commit();
		edit.apply();
	}
	
	/**
	 * Null removes the key, matching setCurrentDevice.
	 */
	public static void setPrevDevice(Context context, DeviceInfo info) {
		
		Log.v("DEV","setPrev, info : "+info);
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Editor editor = pref.edit();
		
		if (info == null) {
			editor.remove(KEY_PREV_DEVICE);
		} else {
			editor.putString(KEY_PREV_DEVICE, info.toJSONObject().toString());
		}
		
		editor.commit();
	}
	
	/**
	 * Returns null when the key is absent or the stored JSON does not parse.
	 */
	public static DeviceInfo getPrevDevice(Context context) {
		
		DeviceInfo info = null;
		
		SharedPreferences pref =
				context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Log.v("DEV","pref.contains(KEY_PREV_DEVICE) : "+pref.contains(KEY_PREV_DEVICE));
		
		if (!pref.contains(KEY_PREV_DEVICE)) return info;
		
		try {
			info = new DeviceInfo(new JSONObject(pref.getString(KEY_PREV_DEVICE, null)));
		} catch (Exception e) {Log.e("DEVICE", e.toString(),e);}
		
		return info;
	}

	/**
	 * The camera device's address. Its own AP gives it 192.168.1.1; DEVICE_HOST, and
	 * DEVICE_PORT_<fixed port> for its ports, point the app at a device elsewhere.
	 */
	public static String getDeviceHost(Context context) {
		return getString(context, PrefKey.DEVICE_HOST, "192.168.1.1");
	}

	/**
	 * The port that stands for one of the device's fixed ports (5000, 8080 or 80).
	 */
	public static int getDevicePort(Context context, int port) {
		// The key is the prefix plus the port; for 5000 that is "DEVICE_PORT_5000", which falls
		// back to 5000 when unset.
		return getInt(context, PrefKey.DEVICE_PORT_PREFIX + port, port);
	}

	/**
	 * "http://host:port" for one of the device's fixed ports, for example 8080 gives
	 * "http://192.168.1.1:8080".
	 */
	public static String getDeviceUrl(Context context, int port) {
		return "http://" + getDeviceHost(context) + ":" + getDevicePort(context, port);
	}
}
