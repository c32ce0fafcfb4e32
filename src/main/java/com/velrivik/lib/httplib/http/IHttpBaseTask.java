package com.velrivik.lib.httplib.http;

/** One HTTP request and, once done, its answer. */
public interface IHttpBaseTask {
    /** The answer body, null before it. */
    String getResultContent();
}
