/*
 * Lets any subclass be parcelled as a single string. writeToParcel serialises the whole object
 * with one shared Gson, and each subclass's JsonCreator reads that string back into the class it
 * was built with. Subclass fields must therefore be Gson-serialisable.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/** Parcelable through its JSON form (Gson names = field names), for the beans an Intent carries. */
public abstract class JsonParcelable implements Parcelable {
    private static final Gson GSON = new Gson();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson serialises the runtime class of this, so the subclass's fields are included.
        dest.writeString(GSON.toJson(this));
    }

    /** The CREATOR of a JsonParcelable bean. */
    public static class JsonCreator<T> implements Creator<T> {
        private final Class<T> type;

        public JsonCreator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel in) {
            // Gson builds an instance of type and fills it from the string; fields missing from
            // the JSON keep Gson's defaults.
            return GSON.fromJson(in.readString(), type);
        }

        @Override
        @SuppressWarnings("unchecked")
        public T[] newArray(int size) {
            // The unchecked cast holds because Array.newInstance creates an array whose component
            // type is exactly type.
            return (T[]) Array.newInstance(type, size);
        }
    }
}
