package com.velrivik.base;

/** Answer of an AMapManager lookup, on the main thread. */
public interface AMapHttpCallback<T> {
    void onSuccess(T t);

    void onFailure(int errorCode, String info);
}
