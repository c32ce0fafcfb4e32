package com.velrivik.lib.httplib.base;

import com.velrivik.lib.httplib.http.IHttpBaseTask;

/**
 * Answer of one HTTP request, called on the main looper. T is the type the subclass turns the
 * body into.
 */
public abstract class HttpCallback<T> {
    /** The server answered with an HTTP 2xx status; the body is task.getResultContent(). */
    public abstract void onHttpSuccess(IHttpBaseTask task, String body);

    /** A non-2xx HTTP status (code = the status), or -1 when no answer came (msg = the reason). */
    public abstract void onHttpFailure(IHttpBaseTask task, int code, String msg);
}
