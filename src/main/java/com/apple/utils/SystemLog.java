/*
 * Sends debug text to standard output or Android's log, at debug or error level, but only while
 * the public isDebug flag is true. Setting the flag to false silences every method; the tagless d
 * uses a fixed tag.
 */
package com.apple.utils;

import android.util.Log;

public class SystemLog {

    public static boolean isDebug=true;

    public static void p(String content){
        if(isDebug)System.out.println(content);
    }

    public static void d(String tag, int content) {
        if (isDebug)
            Log.d(tag, content + "");
    }
    public static void d(String tag, String content) {
        if (isDebug)
            Log.d(tag, content);
    }

    public static void e(String tag, int content) {
        if (isDebug)
            Log.e(tag, content + "");
    }

    public static void e(String tag, String content) {
        if (isDebug)
            Log.e(tag, content);
    }

    public static void d(String content) {
        if (isDebug)
            Log.d("HUPUAPP", content);
    }
}
