package com.dorvotia.listener;

/**
 * Value 5 is unused; Task only ever sets GOING, PAUSED, DONE and ERROR itself.
 */
public interface Download_State {

	/***
	 * 正常
	 */
	public static final int STATE_NORMAL = 0;
	/***
	 * 下载中
	 */
	public static final int DOWNLOAD_GOING = 1;
	/***
	 * 等待下载
	 */
	public static final int DOWNLOAD_WATING = 2;
	/***
	 * 下载暂停
	 */
	public static final int DOWNLOAD_PAUSED = 3;
	/***
	 * 下载完毕
	 */
	public static final int DOWNLOAD_DONE = 4;
	/***
	 * 下载删除
	 */
	public static final int DOWNLOAD_DELE = 6;
	/***
	 * 下载数量受限
	 */
	public static final int DOWNLOAD_LIMIT = 7;

	/***
	 * 下载链接出错
	 */
	public static final int DOWNLOAD_ERROR = 8;

	/***
	 * 存储空间不足
	 */
	public static final int DOWNLOAD_NOSPACE = 9;
}
