package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A third-party account bound to the user: type 1 QQ, 2 WeChat. */
public class ThirdUserInfo implements Parcelable {
    private int type;
    private String openId;
    private String nickname;

    public ThirdUserInfo() {
    }

    public int getType() {
        return type;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    protected ThirdUserInfo(Parcel in) {
        type = in.readInt();
        openId = in.readString();
        nickname = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(openId);
        dest.writeString(nickname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThirdUserInfo> CREATOR = new Creator<ThirdUserInfo>() {
        @Override
        public ThirdUserInfo createFromParcel(Parcel in) {
            return new ThirdUserInfo(in);
        }

        @Override
        public ThirdUserInfo[] newArray(int size) {
            return new ThirdUserInfo[size];
        }
    };
}
