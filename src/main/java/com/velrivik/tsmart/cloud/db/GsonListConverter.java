/*
 * Turns a list property into JSON text for its column and back, using one shared Gson with
 * GsonTypeAdapter.FACTORY registered. Each list type gets a small subclass that fixes the Type,
 * because greenDAO builds converters through their no-arg constructor.
 */
package com.velrivik.tsmart.cloud.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.GsonTypeAdapter;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBProduct;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** Stores a list column of a greenDAO entity as JSON text. */
public abstract class GsonListConverter<T> implements PropertyConverter<List<T>, String> {
    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(GsonTypeAdapter.FACTORY).create();
    /**
     * The full generic list type; without it Gson would not know the element class and would give
     * untyped maps.
     */
    private final Type type;

    protected GsonListConverter(Type type) {
        this.type = type;
    }

    @Override
    public List<T> convertToEntityProperty(String databaseValue) {
        List<T> list = databaseValue == null ? null : GSON.<List<T>>fromJson(databaseValue, type);
        // A null column or the text "null" yields an empty list, never null. That list is written
        // back as "[]", so a null column becomes "[]" after one load and save.
        return list != null ? list : new ArrayList<>();
    }

    @Override
    public String convertToDatabaseValue(List<T> entityProperty) {
        return entityProperty == null ? null : GSON.toJson(entityProperty, type);
    }

    public static class ProductList extends GsonListConverter<TBProduct> {
        public ProductList() {
            super(new TypeToken<ArrayList<TBProduct>>() {
            }.getType());
        }
    }

    public static class DeviceList extends GsonListConverter<TBDevice> {
        public DeviceList() {
            super(new TypeToken<ArrayList<TBDevice>>() {
            }.getType());
        }
    }
}
