/*
 * Implements BaseHttpClient on top of one shared AsyncHttpClient. Each method forwards its
 * arguments to the matching library call and wraps the callback in a new BaseHttpHandler that
 * carries the request type. getHupuHttpClient creates the single instance on first use, so every
 * request goes through the same client, and clearRequest can cancel all of them at once.
 */
package com.apple.http.impl;

import android.content.Context;

import com.apple.common.BaseHttpClient;
import com.apple.common.BaseHttpHandler;
import com.apple.common.HttpCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

public class AsyncHttpClientImpl implements BaseHttpClient {

    /**
     * Shared by every request made through the singleton, so its thread pool and settings apply to
     * all of them.
     */
    private AsyncHttpClient client = null;

    private static AsyncHttpClientImpl instance = null;

    private AsyncHttpClientImpl() {
        client = new AsyncHttpClient();
    }

    /**
     * @return the instance
     */
    public static AsyncHttpClientImpl getHupuHttpClient() {
        if (instance == null)
            instance = new AsyncHttpClientImpl();
        return instance;
    }

    @Override
    public void get(String reqType, String url, RequestParams mAsyncParams,
            HttpCallback response) {
        // This overload passes a null context, so these requests are not tied to any Context.
        client.get(null, url, mAsyncParams, new BaseHttpHandler(response, reqType));

    }

    @Override
    public void get(String reqType, Context context, String url,
            RequestParams mAsyncParams, HttpCallback callback) {
        client.get(context, url, mAsyncParams, new BaseHttpHandler(callback, reqType));
    }

    @Override
    public void post(String reqType, Context context, String url,RequestParams mAsyncParams,
            HttpCallback response) {
        client.post(context, url, mAsyncParams,new BaseHttpHandler(response, reqType));
    }

    @Override
    public void post(String reqType, Context context, String url,
            HttpEntity entity, String contentType, HttpCallback response) {
        client.post(context, url, entity, contentType, new BaseHttpHandler(response, reqType));
    }

    @Override
    public void post(String reqType, Context context, String url,
            Header[] headers, HttpEntity entity, String contentType,
            HttpCallback response) {
        client.post(context, url, headers, entity,contentType,new BaseHttpHandler(response, reqType));

    }
    /**
     * clear the all request
     */
    public void clearRequest(){
        // Passing true lets requests that are already running be interrupted, not just queued
        // ones.
        client.cancelAllRequests(true);
    }
}
