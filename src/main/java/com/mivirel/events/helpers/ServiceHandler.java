/*
 * Builds GET or JSON POST requests for a URL, adds the bearer header when a token is given, and
 * enqueues them on one shared OkHttp client. The caller's Callback later receives the response or
 * the failure.
 */
package com.mivirel.events.helpers;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asynchronous calls to the backend. The callback runs on an OkHttp thread, not the UI thread. A
 * non-null access token goes in the Authorization header as a bearer token.
 */
public class ServiceHandler {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One static client for every call lets requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void getApiResponse(String url, String token, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        addToken(builder, token);
        client.newCall(builder.build()).enqueue(callback);
    }

    public static void postApiResponse(String url, String json, String token, Callback callback) {
        // The body is sent as UTF-8 JSON text, exactly as the caller serialised it.
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        addToken(builder, token);
        client.newCall(builder.build()).enqueue(callback);
    }

    private static void addToken(Request.Builder builder, String token) {
        // A null token, as for anonymous use, sends the request without any Authorization header.
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
    }
}
