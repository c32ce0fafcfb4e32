/*
 * Serializes Observable subclasses by reflection instead of through Gson's default binding. The
 * factory hands an ObservableAdapter to every Observable subclass. The adapter collects the
 * non-static, non-transient fields from the class up to Observable, and both directions use that
 * list. Each field value is converted by the same Gson according to the field's generic type.
 */
package com.velrivik.tsmart;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Lets Gson write and read beans that extend java.util.Observable (TBDevice): only the fields
 * declared below Observable are used, by their own names.
 */
public class GsonTypeAdapter {
    public static final TypeAdapterFactory FACTORY = new ObservableAdapterFactory();

    /** Also named by TBDevice's @JsonAdapter, so a plain new Gson() writes and reads it too. */
    public static class ObservableAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            // Returning null tells Gson to try its other factories. Observable itself is left out
            // because it would have no fields.
            if (!Observable.class.isAssignableFrom(raw) || raw == Observable.class) return null;
            return (TypeAdapter<T>) new ObservableAdapter(gson, raw);
        }
    }

    private static class ObservableAdapter extends TypeAdapter<Object> {
        private final Gson gson;
        private final Class<?> raw;
        private final List<Field> fields = new ArrayList<>();

        ObservableAdapter(Gson gson, Class<?> raw) {
            this.gson = gson;
            this.raw = raw;
            // Stops at Observable, so its own fields are never written or read. The subclass's
            // fields come first, then those of its superclasses.
            for (Class<?> c = raw; c != Observable.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
                    // Needed so that private bean fields can be read and set.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            JsonObject obj = new JsonObject();
            try {
                for (Field f : fields) {
                    Object v = f.get(value);
                    // Fields whose value is null are left out of the JSON.
                    if (v != null) obj.add(f.getName(), gson.toJsonTree(v, f.getGenericType()));
                }
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
            gson.toJson(obj, out);
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            JsonElement el = JsonParser.parseReader(in);
            // Any non-object value, including JSON null or an array, reads as null.
            if (el == null || !el.isJsonObject()) return null;
            JsonObject obj = el.getAsJsonObject();
            try {
                // raw needs a no-argument constructor that can be called here; otherwise the
                // reflective error comes out as an IOException.
                Object value = raw.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    JsonElement v = obj.get(f.getName());
                    // A missing or null key leaves the field with the value the constructor gave
                    // it.
                    if (v != null && !v.isJsonNull()) f.set(value, gson.fromJson(v, f.getGenericType()));
                }
                return value;
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
    }
}
