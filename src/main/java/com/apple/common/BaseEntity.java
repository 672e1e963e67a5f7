package com.apple.common;

/** 
 * 返回数据实体基类，由JsonPaserFactory创建后解析返回内容
 */
public abstract class BaseEntity {

	/** 
	 * 解析返回的JSON文本
	 * @param data 
	 */
	public abstract void paser(String data) throws Exception;
}
