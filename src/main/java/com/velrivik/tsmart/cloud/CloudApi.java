/*
 * Base for the cloud API classes. Subclasses build parameter maps with params() and send them
 * through get() or post(), which hand them to BaseApi's request methods.
 */
package com.velrivik.tsmart.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.TSmartApi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common part of the cloud API classes: the project id from the manifest, GETs that carry the
 * user's token, parameter maps, and the app's SharedPreferences.
 */
public abstract class CloudApi extends BaseApi {
    protected CloudApi() {
        Context context = TSmartApi.getContext();
        // Without a context the project id is not loaded.
        if (context != null) loadProjectId(context);
    }

    /** Builds the request parameters from name, value pairs. */
    protected static Map<String, Object> params(Object... nameValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A trailing name with no value is dropped, so params("a", 1, "b") gives {a=1}. Insertion
        // order is kept, and null values stay in the map.
        for (int i = 0; i + 1 < nameValues.length; i += 2) map.put((String) nameValues[i], nameValues[i + 1]);
        return map;
    }

    /** GET with the query parameters and the logged-in user's token. */
    protected HttpTask get(String path, Map<String, Object> params, HttpCallback callback) {
        Map<String, String> headers = new HashMap<>();
        TSmartUser user = TSmartApi.TSmartUser();
        // Without a user, no authorization header is sent.
        if (user != null) headers.put(HttpBaseParam.PARAM_AUTHORIZATION, user.getToken());
        return doGetWithHead(path, headers, params, callback);
    }

    /** JSON POST of the parameters with the logged-in user's token. */
    protected HttpTask post(String path, Map<String, Object> params, HttpCallback callback) {
        return doJsonPostWithObject(path, params, callback);
    }

    protected static SharedPreferences prefs(String name) {
        // TSmartApi.getContext() must already be set; name selects the preferences file.
        return TSmartApi.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
