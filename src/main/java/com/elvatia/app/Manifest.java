/*
 * Holds the app's custom message permission name as a string constant.
 */
package com.elvatia.app;

public final class Manifest {
	
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.elvatia.app.permission.JPUSH_MESSAGE";
	}
}
