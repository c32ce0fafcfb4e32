/*
 * Turns each call into an HttpTask of the matching kind and starts it. fullUrl resolves the url
 * first, start chooses the pool or the calling thread, and the returned task can later give the
 * answer body.
 */
package com.velrivik.lib.httplib.manager;

import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.impl.HttpTask;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the requests on a background pool; answers reach the callbacks on the main looper. A url
 * that starts with "/" is taken relative to the base URL (TSmartApi.init sets it).
 */
public class HttpRequestManager {
    private static final HttpRequestManager INSTANCE = new HttpRequestManager();
    /**
     * At most four requests run at once; further ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private volatile String baseUrl = "";

    public static HttpRequestManager instance() {
        return INSTANCE;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl != null ? baseUrl : "";
    }

    /**
     * A plain concatenation: base B and "/x" give B followed by /x, and other urls, full ones
     * included, are used as given.
     */
    private String fullUrl(String url) {
        return url.startsWith("/") ? baseUrl + url : url;
    }

    /** async false runs the request on the calling thread (the answer still comes on the main looper). */
    private HttpTask start(HttpTask task, boolean async) {
        // The synchronous path blocks the caller until the answer is read. On the main thread
        // Android throws NetworkOnMainThreadException, which run reports as code -1.
        if (async) executor.execute(task);
        else task.run();
        return task;
    }

    public HttpTask doGet(Map<String, String> headers, String url, Map<String, Object> params, boolean async, HttpCallback callback) {
        return start(new HttpTask(HttpTask.GET, fullUrl(url), headers, params, null, callback), async);
    }

    public HttpTask doJsonPost(Map<String, String> headers, String url, String json, boolean async, HttpCallback callback) {
        return start(new HttpTask(HttpTask.JSON_POST, fullUrl(url), headers, null, json, callback), async);
    }

    /**
     * Multipart uploads always run on the pool.
     */
    public HttpTask doMultipartPost(Map<String, String> headers, String url, Map<String, Object> params, HttpCallback callback) {
        return start(new HttpTask(HttpTask.MULTIPART_POST, fullUrl(url), headers, params, null, callback), true);
    }
}
