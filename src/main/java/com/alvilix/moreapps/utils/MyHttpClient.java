/*
 * Sends every GET through one static AsyncHttpClient, so all callers share its settings; get only
 * forwards its arguments, and results arrive through the given response handler.
 */
package com.alvilix.moreapps.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One shared client for every request.
 */
public class MyHttpClient {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }
}
