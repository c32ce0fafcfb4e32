/*
 * Two fixed instances, each tied to one logcat tag, are handed out by the static getters. The
 * private constructor means no other tag can exist. i writes a message at info level under the
 * instance's tag.
 */
package com.velrivik.tsmart.utils;

import android.util.Log;

/** Two log channels: debugLog() for set-up steps, commLog() for device communication. */
public class MyLogger {
    private static final MyLogger DEBUG = new MyLogger("TSmart-debug");
    private static final MyLogger COMM = new MyLogger("TSmart-comm");
    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static MyLogger debugLog() {
        return DEBUG;
    }

    public static MyLogger commLog() {
        return COMM;
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }
}
