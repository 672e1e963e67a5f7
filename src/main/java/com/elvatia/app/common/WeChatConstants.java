/*
 * Holds the WeChat app id, app secret, OAuth state and requested scope as static string constants.
 */
package com.elvatia.app.common;

/**
 * 常量参数
 */
public class WeChatConstants {

    public static final String WX_APP_ID="YOUR_WX_APP_ID";

    public static final String APP_SECRET="YOUR_WX_APP_SECRET";

    /**
     * Sent as the OAuth state.
     */
    public static final String STATE ="elvatia_app";

    public static final String SCOPE="snsapi_userinfo";





}
