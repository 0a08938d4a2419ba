package com.talvatia.solutionist.artistry.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Base of every screen: keeps the screen on while a screen is in front, and picks the phone or
 * tablet variant of a screen.
 */
public class WakeLockActivity extends Activity {

	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * A screen whose smallest side is under 600dp is a phone.
	 */
	public static boolean isPhone(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
	}

	/**
	 * Maps a base screen name such as "HomeActivity" to the class that runs on this screen size:
	 * phone.Phone<name> on phones (PrivacyTermActivity has phone.PhoneTermPrivacyActivity),
	 * tablet.Tablet<name> for Home and Settings, the HighVersion or LowVersion variant for
	 * Diagnosis and Compare (the low one only where a ViewPager cannot transform its pages), and
	 * the class of that name otherwise. Classes are looked up by name.
	 */
	@SuppressWarnings("deprecation")
	public static Class<?> getMyClass(Context context, String name) {
		String className = name;
		if (isPhone(context)) {
			className = "phone." + ("PrivacyTermActivity".equals(name) ? "PhoneTermPrivacyActivity" : "Phone" + name);
		} else if ("HomeActivity".equals(name) || "SettingActivity".equals(name)) {
			className = "tablet.Tablet" + name;
		} else if ("DiagnosisActivity".equals(name) || "CompareActivity".equals(name)) {
			className = name.replace("Activity", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? "HighVersionActivity" : "LowVersionActivity");
		}
		try {
			return Class.forName(WakeLockActivity.class.getPackage().getName() + "." + className);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("No screen for " + name, e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
		}
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}
