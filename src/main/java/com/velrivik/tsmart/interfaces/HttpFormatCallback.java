/*
 * Turns a raw HTTP body into a typed result or an error. onHttpSuccess parses the envelope and
 * checks the code, parseData converts the data member to the type from dataType, and dataType
 * comes from typeArgument, which walks the subclass chain with resolve to find what T was bound
 * to. Transport failures and bad envelopes end in the same onFailure, so a caller handles one
 * error path.
 */
package com.velrivik.tsmart.interfaces;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.GsonTypeAdapter;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the cloud's answer {"code":200,"msg":"","data":...}: code 200 gives onSuccess with `data`
 * turned into T (the subclass's type argument); any other code, or no answer, gives
 * onFailure(task, code, msg).
 */
public abstract class HttpFormatCallback<T> extends HttpCallback<T> {
    public static final int CODE_SUCCESS = 200;
    /**
     * Shared by all callbacks; the factory from GsonTypeAdapter applies to every conversion in
     * parseData.
     */
    protected static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(GsonTypeAdapter.FACTORY).create();

    public abstract void onSuccess(IHttpBaseTask task, T t);

    public abstract void onFailure(IHttpBaseTask task, int code, String msg);

    @Override
    public void onHttpSuccess(IHttpBaseTask task, String body) {
        int code;
        String msg;
        JsonElement data;
        try {
            // A body that is not JSON, or is JSON but not an object, such as [1,2], throws here
            // and ends in the Bad answer failure.
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            // A missing or null code becomes -1, which is not 200, so the answer goes to onFailure
            // with whatever msg held.
            code = root.has("code") && !root.get("code").isJsonNull() ? root.get("code").getAsInt() : -1;
            msg = root.has("msg") && !root.get("msg").isJsonNull() ? root.get("msg").getAsString() : "";
            data = root.get("data");
        } catch (RuntimeException e) {
            onFailure(task, -1, "Bad answer: " + e.getMessage());
            return;
        }
        if (code != CODE_SUCCESS) {
            onFailure(task, code, msg);
            return;
        }
        T result;
        try {
            result = parseData(data);
        } catch (RuntimeException e) {
            onFailure(task, -1, "Bad data: " + e.getMessage());
            return;
        }
        // onSuccess runs outside both try blocks, so an exception thrown by the subclass's own
        // handler propagates instead of turning into a failure callback.
        onSuccess(task, result);
    }

    @Override
    public void onHttpFailure(IHttpBaseTask task, int code, String msg) {
        // The code is passed through unchanged; a null msg becomes an empty string, so onFailure
        // never sees null.
        onFailure(task, code, msg != null ? msg : "");
    }

    /** The type `data` is read as: the subclass's type argument. */
    protected Type dataType() {
        // For new HttpFormatCallback<List<FamilyEntity>>() {...} this gives List<FamilyEntity>; a
        // subclass that leaves T unbound gets Object.
        return typeArgument(getClass(), HttpFormatCallback.class);
    }

    /** Work done with a success answer before its callback gets it. */
    public interface Then<T> {
        void accept(T t);
    }

    /** Reads `data` as type; a success goes first to first, then (like a failure) to callback, if any. */
    public static <T> HttpFormatCallback<T> then(final Type type, final HttpFormatCallback<T> callback, final Then<T> first) {
        return new HttpFormatCallback<T>() {
            @Override
            protected Type dataType() {
                return type;
            }

            @Override
            public void onSuccess(IHttpBaseTask task, T t) {
                // Called without a null check, so first is required; if it throws, callback is not
                // told.
                first.accept(t);
                if (callback != null) callback.onSuccess(task, t);
            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String msg) {
                if (callback != null) callback.onFailure(task, code, msg);
            }
        };
    }

    @SuppressWarnings("unchecked")
    protected T parseData(JsonElement data) {
        Type type = dataType();
        // A String target takes a primitive as its text, so 5 becomes "5", and anything else as
        // raw JSON, so {"a":1} becomes that text.
        if (type == String.class) {
            if (data == null || data.isJsonNull()) return null;
            return (T) (data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        // A JsonObject target never gets null: missing, null or non-object data, such as an array,
        // becomes an empty object.
        if (type == JsonObject.class && (data == null || !data.isJsonObject())) return (T) new JsonObject();
        if (data == null || data.isJsonNull()) return null;
        return (T) GSON.fromJson(data, type);
    }

    /** The actual type given to declaring's (first) type parameter by the class c. */
    public static Type typeArgument(Class<?> c, Class<?> declaring) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        // Climbs superclasses only, recording at each step what the parent's type parameters were
        // bound to, each resolved against the bindings already found.
        while (c != null && c != declaring) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Class<?> raw = (Class<?>) ((ParameterizedType) sup).getRawType();
                Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                // Example: B extends A<String> binds A's X to String; then A<X> extends
                // HttpFormatCallback<List<X>> binds T to List<String>.
                for (int i = 0; i < vars.length; i++) bound.put(vars[i], resolve(args[i], bound));
                c = raw;
            } else {
                // A class that never reaches declaring ends at Object, whose superclass is null,
                // and the result is then Object.
                c = (Class<?>) sup;
            }
        }
        return resolve(declaring.getTypeParameters()[0], bound);
    }

    private static Type resolve(Type t, Map<TypeVariable<?>, Type> bound) {
        if (t instanceof TypeVariable) {
            Type r = bound.get(t);
            return r != null ? r : Object.class;
        }
        // ? extends Foo resolves to Foo; ? super Foo has Object as its upper bound and resolves to
        // Object.
        if (t instanceof WildcardType) return resolve(((WildcardType) t).getUpperBounds()[0], bound);
        if (t instanceof GenericArrayType) {
            return TypeToken.getArray(resolve(((GenericArrayType) t).getGenericComponentType(), bound)).getType();
        }
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments().clone();
            for (int i = 0; i < args.length; i++) args[i] = resolve(args[i], bound);
            return TypeToken.getParameterized(((ParameterizedType) t).getRawType(), args).getType();
        }
        return t;
    }
}
