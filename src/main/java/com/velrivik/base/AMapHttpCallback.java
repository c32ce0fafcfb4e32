/*
 * Delivers one asynchronous result: either the value, or an error code with its text.
 */
package com.velrivik.base;

public interface AMapHttpCallback<T> {
    void onSuccess(T t);

    void onFailure(int errorCode, String info);
}
