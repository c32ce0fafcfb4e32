/*
 * Unpacks a paged cloud answer into a total and a typed list of items, then hands both to an
 * overridable onSuccess.
 */
package com.velrivik.base;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.httplib.http.IHttpBaseTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud callback of one page: the answer's data {"total":N,"list":[...]} gives
 * onSuccess(task, total, list) with the list items turned into T; by default the list is posted to
 * the LiveData. Failure and loading work as in HttpUICallback.
 */
public class HttpPageUICallback<T> extends HttpUICallback<JsonObject> {
    private final MutableLiveData<List<T>> listLiveData;

    public HttpPageUICallback() {
        this(null);
    }

    public HttpPageUICallback(MutableLiveData<List<T>> liveData) {
        // The parent gets no LiveData; pages go to listLiveData instead.
        super(null);
        this.listLiveData = liveData;
    }

    @Override
    public final void onSuccess(IHttpBaseTask task, JsonObject page) {
        JsonElement total = page.get("total");
        JsonElement list = page.get("list");
        Type itemType = typeArgument(getClass(), HttpPageUICallback.class);
        // A missing or non-array list becomes an empty list, not null.
        List<T> items = list != null && list.isJsonArray()
                ? GSON.<List<T>>fromJson(list, TypeToken.getParameterized(ArrayList.class, itemType).getType())
                : new ArrayList<T>();
        // A missing or JSON-null total falls back to the number of items received; for example,
        // {"list":[a,b]} gives a total of 2.
        onSuccess(task, total != null && !total.isJsonNull() ? total.getAsInt() : items.size(), items);
    }

    public void onSuccess(IHttpBaseTask task, int total, List<T> list) {
        // The parent's LiveData is null, so this call only ends the loading; overrides should keep
        // it so the dialog still closes.
        super.onSuccess(task, null);
        if (listLiveData != null) listLiveData.postValue(list);
    }
}
