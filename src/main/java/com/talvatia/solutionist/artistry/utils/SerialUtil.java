/*
 * isSEAVendor returns true only for an exact, case-sensitive match with one of eight listed region
 * names, so "Vietnam" matches but "vietnam" does not. Null or empty input gives false.
 */
package com.talvatia.solutionist.artistry.utils;

import android.text.TextUtils;

public class SerialUtil {
	
	public static boolean isSEAVendor(final String str) {
		
		return !TextUtils.isEmpty(str) && (str.equals("Malaysia") ||
					  					   str.equals("Singapore") ||
					  					   str.equals("Australia") ||
					  					   str.equals("NewZealand") ||
					  					   str.equals("Indonesia") ||
					  					   str.equals("Vietnam") ||
					  					   str.equals("Philippines") ||
					  					   str.equals("Hongkong"));
	}
}
