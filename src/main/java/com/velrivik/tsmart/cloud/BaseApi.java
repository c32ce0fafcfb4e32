/*
 * Builds and sends HTTP requests for subclasses through the HttpRequestManager instance, adding
 * common headers to each one. The narrower overloads fill in defaults: an empty map for a null
 * parameter map or body and, in the JSON-object and multipart paths, an authorization token when
 * TSmartApi has a current user. They then delegate to one of three methods that set Content-Type,
 * Accept-Language and App-Project-Id and issue the GET, JSON POST or multipart POST. The project
 * id is set only by loadProjectId, which reads it from the application's manifest meta-data, so a
 * subclass must call it before its requests carry that header.
 */
package com.velrivik.tsmart.cloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.lib.httplib.manager.HttpRequestManager;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.utils.AppLanguageUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseApi {
    /**
     * Serializes request bodies in the generic doJsonPostWithObject; other paths pass maps
     * straight to the manager.
     */
    protected Gson mGson = new Gson();
    /**
     * Stays null until loadProjectId finds the meta-data key; until then the App-Project-Id header
     * is put with a null value.
     */
    private String projectId;


    public HttpTask doGet(String url, Map<String, Object> pairsMap, HttpCallback callback) {
        return doGetWithHead(url, null, pairsMap, callback);
    }

    public HttpTask doGetWithHead(String url, Map<String, String> headers, Map<String, Object> pairsMap, HttpCallback callback) {
        Map<String, Object> requestParams = pairsMap != null ? pairsMap : new HashMap<>(0);
        // A caller's header map is written into, not copied, so after the call it also holds the
        // three headers below, and any of those keys it already had are overwritten.
        Map<String, String> requestHeaders = headers != null ? headers : new HashMap<>(0);
        requestHeaders.put("Content-Type", "application/json");
        requestHeaders.put("App-Project-Id", projectId);
        requestHeaders.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
        return HttpRequestManager.instance().doGet(requestHeaders, url, requestParams, true, callback);
    }

    /**
     * Passes null headers to the generic overload, so unlike doJsonPostWithObject this sends no
     * Authorization header even when a user is signed in.
     */
    public HttpTask doJsonPost(String url, Map<String, Object> pairsMap, HttpCallback callback) {
        Map<String, Object> requestParams = pairsMap != null ? pairsMap : new HashMap<>(0);
        return doJsonPostWithObject(url, null, requestParams, callback);
    }

    public HttpTask doJsonPostWithObject(String url, Map<String, Object> pairsMap, HttpCallback callback) {
        Map<String, Object> requestParams = pairsMap != null ? pairsMap : new HashMap<>(0);
        Map<String, String> requestHeader = new HashMap<>(0);
        // TSmartUser() is called twice; the token is read from the second call.
        if (TSmartApi.TSmartUser() != null)
            requestHeader.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        return doJsonPostWithObject(url, requestHeader, requestParams, callback);
    }

    public HttpTask doJsonPostWithObject(String url, Object obj, HttpCallback callback) {
        // A null body becomes an empty map, which Gson writes as {}, so the server always receives
        // a JSON object.
        Object requestParams = obj != null ? obj : new HashMap<>(0);
        Map<String, String> requestHeader = new HashMap<>(0);
        if (TSmartApi.TSmartUser() != null)
            requestHeader.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        return doJsonPostWithObject(url, requestHeader, requestParams, callback);
    }

    /**
     * The fixed headers are put after the caller's, so they win: a caller passing Content-Type
     * text/plain still sends application/json.
     */
    public <T> HttpTask doJsonPostWithObject(String url, Map<String, String> headers, T obj, HttpCallback callback) {
        Map<String, String> requestHeaders = headers != null ? headers : new HashMap<>(0);
        requestHeaders.put("Content-Type", "application/json");
        requestHeaders.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
        requestHeaders.put("App-Project-Id", projectId);
        return HttpRequestManager.instance().doJsonPost(requestHeaders, url, mGson.toJson(obj), true, callback);
    }

    public HttpTask doMultipartPostWithObject(String url, Map<String, Object> pairsMap, HttpCallback callback) {
        Map<String, Object> requestParams = pairsMap != null ? pairsMap : new HashMap<>(0);
        Map<String, String> requestHeader = new HashMap<>(0);
        if (TSmartApi.TSmartUser() != null)
            requestHeader.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        return doMultipartPostWithObject(url, requestHeader, requestParams, callback);
    }

    public HttpTask doMultipartPostWithObject(String url, Map<String, String> headers, Map<String, Object> pairsMap, HttpCallback callback) {
        Map<String, String> requestHeaders = headers != null ? headers : new HashMap<>(0);
        requestHeaders.put("Content-Type", "multipart/form-data");
        requestHeaders.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
        requestHeaders.put("App-Project-Id", projectId);
        // pairsMap is passed unchanged here; only the three-argument overload replaces null with
        // an empty map.
        return HttpRequestManager.instance().doMultipartPost(requestHeaders, url, pairsMap, callback);
    }

    /**
     * Reads the com.velrivik.tsmart.projectId meta-data of this application's own package. If that
     * key is absent, getString returns null and projectId becomes null; if the bundle itself is
     * null or the package lookup throws, projectId keeps its previous value.
     */
    protected void loadProjectId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null)
                projectId = appInfo.metaData.getString("com.velrivik.tsmart.projectId");
            else
                Logger.e("AndroidManifest.xml need to add: " +
                        "<application > " +
                        "<meta-data  android:name=\"APP_ID\"  android:value=\"xxxx\"/> " +
                        " </application>");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
