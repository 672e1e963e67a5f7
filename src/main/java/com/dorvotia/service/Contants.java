/*
 * Preference key for the wifi-only download setting that DownloadManager.onCheckDown reads.
 */
package com.dorvotia.service;

public class Contants {
	public static final String is_wifi_down = "wifi_down";

}
