/*
 * Holds five string constants used as keys, including the user token, user id and push token
 * entries.
 */
package com.elvatia.app.common;

public class SharedPreferencesKey {


    public static final String  USER_TOKEN="user_token";

    public static final String  USER_ID="user_id";

    public static final String  OPEN_2G_3G="open_2g_3g";

    public static final String  PUSH_TOKEN="push_token";

    public static final String  APP_TYPE="app_type";






}
