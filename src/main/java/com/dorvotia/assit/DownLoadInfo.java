/*
 * Mutable record of one download, shared between the Task that downloads it and the listeners
 * DownloadManager notifies. Fields are public and unsynchronized, and thrid is the key
 * DownloadManager matches tasks on.
 */
package com.dorvotia.assit;

public class DownLoadInfo {
	public int id ;
	/** 文件下载地址 **/
    public String url ;
    /** 文件已下载大小 **/
    public int currentBytes = 0 ;
    /** 文件总大小 **/
    public int totalBytes ;
    public double downSpeed = 0 ;

	public double scale ;

	public int state ;

	/** 0x1为m3u8规则列表 **/
	public int isM3u8 = 0 ;

	/** 当前下载的Index **/
	public int curM3u8Index ;

	/** 列表总共个数 **/
	public int m3u8Count ;
	/**
	 * downMsg传递给界面的提示信息
	 * savePath  文件的存储地址
	 * downUrl      下载图片的地址
	 * group    未使用
	 * thrid   下载唯一标识
	 * title   文件名
	 * cover     预留字段
	 */
    public String downMsg,savePath,downUrl,group,title,cover;
    public int thrid;
	public DownLoadInfo() {
	}
    /**
     * Fills every field except id, scale and the m3u8 fields, which keep their defaults until Task
     * sets them.
     */
    public DownLoadInfo(String url, int currentBytes,
			int totalBytes, int state, String savePath,
			String downUrl, double downSpeed, String downMsg,
			String group, int thrid,String title,String cover) {
		this.url = url;
		this.currentBytes = currentBytes;
		this.totalBytes = totalBytes;
		this.state = state;
		this.savePath = savePath;
		this.downUrl = downUrl;
		this.downSpeed = downSpeed;
		this.downMsg = downMsg;

		this.group = group;
		this.thrid = thrid;
		this.title = title;
		this.cover = cover;
	}
	
}
