package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scanned QR code (JSON): {@code common.type} says what it is (2 = TV login, 3 = family invite,
 * others = a device to bind) and {@code payload} carries its data.
 */
public class QRShareBean implements Parcelable {
    private Common common;
    private QRSharePayload payload;

    public static class Common implements Parcelable {
        private int type;

        public Common() {
        }

        protected Common(Parcel in) {
            type = in.readInt();
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Common> CREATOR = new Creator<Common>() {
            @Override
            public Common createFromParcel(Parcel in) {
                return new Common(in);
            }

            @Override
            public Common[] newArray(int size) {
                return new Common[size];
            }
        };
    }

    public QRShareBean() {
    }

    protected QRShareBean(Parcel in) {
        common = in.readParcelable(Common.class.getClassLoader());
        payload = in.readParcelable(QRSharePayload.class.getClassLoader());
    }

    public Common getCommon() {
        return common;
    }

    public void setCommon(Common common) {
        this.common = common;
    }

    public QRSharePayload getPayload() {
        return payload;
    }

    public void setPayload(QRSharePayload payload) {
        this.payload = payload;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(common, flags);
        dest.writeParcelable(payload, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QRShareBean> CREATOR = new Creator<QRShareBean>() {
        @Override
        public QRShareBean createFromParcel(Parcel in) {
            return new QRShareBean(in);
        }

        @Override
        public QRShareBean[] newArray(int size) {
            return new QRShareBean[size];
        }
    };
}
