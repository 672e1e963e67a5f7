package com.elvatia.app.view;

public class Utils {

	/** True when str is made of digits only. */
	public static boolean isNumeric(String str) {
		// The match must cover the whole string, so "" is false. Only ASCII digits count. A null
		// str throws.
		return str.matches("[0-9]+");
	}
}
