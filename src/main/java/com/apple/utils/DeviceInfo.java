/*
 * Reports the device's connectivity by asking the system connectivity service for the active
 * network.
 */
package com.apple.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 
 * 设备网络状态
 */
public class DeviceInfo {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which both checks treat as not connected and not
		// wifi.
		return cm.getActiveNetworkInfo();
	}

	/** 
	 * 当前网络是否已连接
	 */
	public static boolean isNetWorkEnable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** 
	 * 当前网络是否为wifi
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
