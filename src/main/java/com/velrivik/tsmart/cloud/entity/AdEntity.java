package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AdEntity implements Parcelable {
    private String title;
    private String linkPath;
    private String filePath;

    public AdEntity() {
    }

    public String getTitle() {
        return title;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getFilePath() {
        return filePath;
    }

    protected AdEntity(Parcel in) {
        title = in.readString();
        linkPath = in.readString();
        filePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(linkPath);
        dest.writeString(filePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdEntity> CREATOR = new Creator<AdEntity>() {
        @Override
        public AdEntity createFromParcel(Parcel in) {
            return new AdEntity(in);
        }

        @Override
        public AdEntity[] newArray(int size) {
            return new AdEntity[size];
        }
    };
}
