/*
 * Encodes bytes as Base64 text by passing the call straight to the platform encoder.
 */
package com.apple.utils;

/** 
 * Base64编码，交给android.util.Base64
 */
public class Base64 {

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
