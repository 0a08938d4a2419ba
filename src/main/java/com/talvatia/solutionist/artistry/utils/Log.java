/*
 * Wraps android.util.Log so that each call is forwarded at the same level only while USE_LOG is
 * true. Setting that constant to false silences all logging routed through this class without
 * touching any call sites.
 */
package com.talvatia.solutionist.artistry.utils;

public final class Log {

	public final static boolean USE_LOG = true;
	
	public static void d(String tag, String log) {
		
		if (USE_LOG)
			android.util.Log.d(tag, log);
	}

	public static void i(String tag, String log) {
		
		if (USE_LOG)
			android.util.Log.i(tag, log);
	}
	
	public static void e(String tag, String log) {
		
		if (USE_LOG)
			android.util.Log.e(tag, log);
	}

	public static void v(String tag, String log) {
		
		if (USE_LOG)
			android.util.Log.v(tag, log);
	}

	public static void v(String tag, String log, Exception e) {
		
		if (USE_LOG)
			android.util.Log.v(tag, log, e);
	}
	
	public static void e(String tag, String log, Exception e) {
		
		if (USE_LOG)
			android.util.Log.e(tag, log, e);
	}

	public static void w(String tag, String log) {
		
		if (USE_LOG)
			android.util.Log.w(tag, log);
	}
}
