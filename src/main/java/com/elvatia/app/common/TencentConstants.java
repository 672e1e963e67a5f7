/*
 * Holds the QQ app id as one static string constant.
 */
package com.elvatia.app.common;

public class TencentConstants {

    public static  final  String qqAppId="YOUR_QQ_APP_ID";

}
