// Stand-in for the Weibo SDK's WeiboException: the error type handed to WeiboAuthListener.onWeiboException.
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {
}
