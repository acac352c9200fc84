/*
 * Sends blocking GET and POST requests through one OkHttp client held by this Spring bean. Each
 * call returns the raw Response, which the caller must close to free its connection.
 */
package com.obravex.sysframework.utils.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.springframework.stereotype.Component;

/**
 * $Description: HTTPS请求, 共用一个OkHttpClient.
 **/
@Component
public class HttpsUtil {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();

    public Response get(String url) throws IOException {
        // execute() throws only on a network failure; HTTP error statuses come back as a normal
        // Response.
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    /**
     * POST with an empty body.
     */
    public Response post(String url) throws IOException {
        // A null media type sends no Content-Type header.
        return post(url, RequestBody.create(null, new byte[0]));
    }

    public Response post(String url, String json) throws IOException {
        return post(url, RequestBody.create(JSON, json));
    }

    private Response post(String url, RequestBody body) throws IOException {
        return client.newCall(new Request.Builder().url(url).post(body).build()).execute();
    }
}
