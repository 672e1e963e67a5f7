// Stand-in for the WeChat SDK's BaseReq: a request between the app and WeChat, told apart by its type.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
