/*
 * Carries a parsed QR code between components as a Parcelable. writeToParcel flattens common to
 * its type int and then writes payload as a nested parcelable, and CREATOR reads both back in that
 * same order.
 */
package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A scanned QR code (JSON): common.type says what it is (2 TV login, 3 family invite), payload its data. */
public class QRShareBean implements Parcelable {
    public Common common;
    public QRSharePayload payload;

    public static class Common {
        public int type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a missing common, so createFromParcel leaves common null in that case; a common
        // whose type is itself -1 also comes back as null.
        dest.writeInt(common == null ? -1 : common.type);
        dest.writeParcelable(payload, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QRShareBean> CREATOR = new Creator<QRShareBean>() {
        @Override
        public QRShareBean createFromParcel(Parcel in) {
            QRShareBean bean = new QRShareBean();
            int type = in.readInt();
            if (type != -1) {
                bean.common = new Common();
                bean.common.type = type;
            }
            bean.payload = in.readParcelable(QRSharePayload.class.getClassLoader());
            return bean;
        }

        @Override
        public QRShareBean[] newArray(int size) {
            return new QRShareBean[size];
        }
    };
}
