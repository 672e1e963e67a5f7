/*
 * Static wrapper over one private preferences file. init must run before any getter or setter,
 * because all of them use the field it sets.
 */
package com.apple.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 
 * 应用配置，保存在init指定的文件中
 */
public class MySharedPreferencesMgr {

	private static SharedPreferences mSp;

	public static void init(Context context, String fileName) {
		mSp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return mSp.getString(key, defValue);
	}

	public static void setString(String key, String value) {
		// commit writes synchronously, so the value has been stored by the time the setter
		// returns.
		mSp.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return mSp.getBoolean(key, defValue);
	}

	public static void setBoolean(String key, boolean value) {
		mSp.edit().putBoolean(key, value).commit();
	}
}
