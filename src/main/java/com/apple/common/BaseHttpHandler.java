/*
 * Turns the async HTTP library's byte-level response events into HttpCallback calls. On success,
 * the body is decoded with the handler's charset, passed with the request type to
 * JsonPaserFactory.paserObj, and then handed to the callback with the parsed result. On failure,
 * the error and the decoded body are forwarded. The request type given at construction goes with
 * every callback, so one callback can tell apart several requests.
 */
package com.apple.common;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public class BaseHttpHandler extends AsyncHttpResponseHandler {

    private HttpCallback response;
    /**
     * Request type; it is passed to the parser and echoed to the callback.
     */
    final String mType;
    public BaseHttpHandler(HttpCallback response,String type) {
        this.response = response;
        this.mType = type;
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onSuccess(int status, Header[] headers, byte[] data) {
        if (response != null) {
            // Any exception from decoding, parsing or the callback itself is handed to the
            // callback's onFailure.
            try {
                String content = getResponseString(data, getCharset());
                Log.i("HU", "handle==content=" + content
                        + "headers.length=" + mType);
                BaseEntity obj=JsonPaserFactory.paserObj(content, mType);
                response.onSuccess(content,obj,mType);
            } catch (Exception e) {
                e.printStackTrace();
                // The body is decoded again here because content from the try block is out of
                // scope.
                response.onFailure(e, getResponseString(data, getCharset()), mType);
            }

        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            byte[] responseBody, Throwable error) {
        if (response != null) {
            final String content=getResponseString(responseBody,
                    getCharset());
            response.onFailure(error,content,mType);
        }
    }

    /**
     * Returns null when the bytes are null or the charset name is unsupported, so callbacks must
     * accept a null body.
     */
    public static String getResponseString(byte[] stringBytes, String charset) {
        try {
            String ret = stringBytes == null ? null : new String(stringBytes,
                    charset);
            // strip a leading byte order mark
            if (ret != null && ret.startsWith("\uFEFF")) {
                return ret.substring(1);
            }
            return ret;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

}
