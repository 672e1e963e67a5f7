/*
 * Declares the HTTP calls the app can make: GET with query parameters, and POST with form
 * parameters or with a raw entity, content type and optional headers. Each call takes a request
 * type string and reports its outcome through an HttpCallback.
 */
package com.apple.common;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

public interface BaseHttpClient {

    public void get(String reqType, String url, RequestParams mAsyncParams,
            HttpCallback response);
    
    public void post(String reqType,Context context,String url,RequestParams mAsyncParams, HttpCallback response);
    
    public void post(String reqType,Context context,String url,Header[] headers, HttpEntity entity,String contentType,HttpCallback response);
    
    public void get(String reqType,Context context,String url,RequestParams mAsyncParams, HttpCallback response);
    
    public void post(String reqType,Context context,String url,HttpEntity entity,String contentType, HttpCallback response);
    
}
