// Stand-in for the JPush SDK's JPushInterface: push is not available here; calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static final String REGISTRATION_ID = "jpush-standin-registration-id";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/**
	 * Returns the same fixed id at once, unlike JPush, which returns the id its push service
	 * assigned.
	 */
	public static String getRegistrationID(Context context) {
		return REGISTRATION_ID;
	}

	public static void clearAllNotifications(Context context) {
	}
}
