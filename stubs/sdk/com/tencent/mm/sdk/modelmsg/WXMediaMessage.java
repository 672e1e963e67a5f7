// Stand-in for the WeChat SDK's WXMediaMessage: a message's description and media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String description;
	public Object mediaObject;
}
