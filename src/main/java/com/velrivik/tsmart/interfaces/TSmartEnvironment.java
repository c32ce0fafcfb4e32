/*
 * Reads two string meta-data values once and serves them through static getters.
 */
package com.velrivik.tsmart.interfaces;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Cloud settings from the manifest meta-data: `com.velrivik.tsmart.host` (cloud base URL) and
 * `com.velrivik.tsmart.mqtt` (MQTT broker host:port). TSmartApi.init(Context) reads them.
 */
public class TSmartEnvironment {
    private static String host;
    private static String mqttHostPort;

    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // With no meta-data bundle, both fields keep their earlier values, which are null on
            // the first run; a key missing from the bundle sets that field to null.
            if (meta != null) {
                host = meta.getString("com.velrivik.tsmart.host");
                mqttHostPort = meta.getString("com.velrivik.tsmart.mqtt");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only printed; the fields stay as they were.
            e.printStackTrace();
        }
    }

    /** The cloud base URL, e.g. http://127.0.0.1:18080. */
    public static String getHost() {
        return host;
    }

    /** The MQTT broker as host:port, e.g. 127.0.0.1:18830. */
    public static String getMqttHostPort() {
        return mqttHostPort;
    }
}
