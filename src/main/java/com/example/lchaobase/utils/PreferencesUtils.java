/*
 * Reads and writes single string values in a named private SharedPreferences file; the write uses
 * commit, so it is saved synchronously before the method returns.
 */
package com.example.lchaobase.utils;

import android.content.Context;

/**
 * SharedPreferences读写
 */
public class PreferencesUtils {

	public static String getStringPreference(Context context, String fileName, String key, String defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setStringPreferences(Context context, String fileName, String key, String value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
