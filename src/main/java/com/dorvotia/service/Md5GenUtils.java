package com.dorvotia.service;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a download's file: the MD5 of its URL plus the URL's extension.
 */
public class Md5GenUtils {

    /**
     * Lowercase hex MD5 of the URL.
     */
    public static String generator(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte into 0..255, so it prints as two hex digits; for
                // example, -1 gives "ff". The result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The Java platform always provides MD5 and UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Extension of the URL's last path segment, query and fragment left out, e.g. "mp4" or
     * "m3u8"; "mp4" when the segment has none.
     */
    public static String resolve(String url) {
        // For example, "/a/b.m3u8?x=1" becomes "/a/b.m3u8", with name "b.m3u8" and extension
        // "m3u8".
        String path = url.split("[?#]", 2)[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A trailing dot, as in "b.", counts as no extension.
        return dot < 0 || dot == name.length() - 1 ? "mp4" : name.substring(dot + 1);
    }
}
