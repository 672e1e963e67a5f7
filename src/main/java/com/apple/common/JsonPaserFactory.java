package com.apple.common;

import com.apple.activity.BaseApplication;

/** 
 * 按请求类型取得解析实体并解析返回内容
 */
public class JsonPaserFactory {

	/** 
	 * A parse error is thrown on to BaseHttpHandler, which hands it to the callback's onFailure.
	 * @return the parsed entity, or null when the request type has no parser
	 */
	public static BaseEntity paserObj(String content, String type) throws Exception {
		// getHttpRes is null until BaseApplication.onCreate has run. The cast throws
		// ClassCastException if the parser for type is not a BaseEntity.
		BaseEntity entity = (BaseEntity) BaseApplication.getHttpRes().getPaser(type);
		if (entity != null) {
			entity.paser(content);
		}
		return entity;
	}
}
