/*
 * Extends DownLoadInfo with a duration text that DownLoadDao stores in the duration column, plus
 * two fields it never persists.
 */
package com.elvatia.app.database;

import com.dorvotia.assit.DownLoadInfo;

import java.io.Serializable;

public class DownLoadEntity extends DownLoadInfo implements Serializable {
	
	public String videoTime;
	public boolean isSelect; //是否被选中
	public String downtime; //下载时间
}
