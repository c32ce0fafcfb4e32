package com.velrivik.lib.httplib.http;

/** One HTTP request and, once done, its answer. */
public interface IHttpBaseTask {
    String getUrl();

    /** HTTP status of the answer, -1 before it or when none came. */
    int getResponseCode();

    /** The answer body, null before it. */
    String getResultContent();

    /** The answer, if it has not come yet, goes to no callback. */
    void cancel();

    boolean isCanceled();
}
