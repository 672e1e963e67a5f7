/*
 * Base application that runs once per process. On creation it stores the subclass's request
 * configuration in a static field and reads the device ID, and from then on it is the shared
 * source of both. It also reports whether the app's process is in the foreground, and it offers
 * background and foreground hooks, the version name and an exit that ends the process.
 */
package com.apple.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.apple.common.BaseHttpRes;

import java.util.List;

/** 
 * Application基类
 */
public abstract class BaseApplication extends Application {

	/** 
	 * 请求地址与解析类，由子类提供
	 */
	private static BaseHttpRes mHttpRes;

	/** 
	 * 设备ID
	 */
	public String mDeviceId;

	/**
	 * Called once from onCreate, and what it returns is what getHttpRes hands to every caller
	 * afterwards.
	 */
	protected abstract BaseHttpRes initBaseHttpRes();

	/** 
	 * 解析工厂使用的BaseHttpRes
	 */
	public static BaseHttpRes getHttpRes() {
		// Null until onCreate has run, since the field is set nowhere else.
		return mHttpRes;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHttpRes = initBaseHttpRes();
		// ANDROID_ID from the secure settings; BaseActivity copies this value into its own field
		// in onCreate.
		mDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 
	 * 版本名称
	 */
	public String getVerName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup gives an empty string rather than an exception.
			return "";
		}
	}

	/** 
	 * 应用进程是否在前台
	 */
	public boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// null when the system reports no processes
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Only an entry for this package's process with importance exactly foreground counts,
			// so a visible but background process gives false.
			if (info.processName.equals(getPackageName())
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public void onBackground() {}

	public void onForeground() {}

	/** 
	 * 退出应用
	 */
	public void quit() {
		// Ends the current process at once, without finishing activities first.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
