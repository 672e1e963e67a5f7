// Stand-in for the WeChat SDK's BaseResp: a response from WeChat with its error code, told apart by its type.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
