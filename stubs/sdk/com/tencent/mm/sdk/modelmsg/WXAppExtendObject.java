// Stand-in for the WeChat SDK's WXAppExtendObject: app-defined info and a file path carried by a message.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject {
	public String extInfo;
	public String filePath;
}
