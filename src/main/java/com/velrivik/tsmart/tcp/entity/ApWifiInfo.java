/*
 * Parcelable pair of network name and password, so it can travel in an Intent or Bundle.
 */
package com.velrivik.tsmart.tcp.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Wi-Fi network (name and password) a device is to join during setup.
 */
public class ApWifiInfo implements Parcelable {
    private String ssid;
    private String pwd;

    public ApWifiInfo(String ssid, String pwd) {
        this.ssid = ssid;
        this.pwd = pwd;
    }

    /**
     * Reads in the same order that writeToParcel writes, ssid then pwd; changing the order on one
     * side only would swap the two values.
     */
    protected ApWifiInfo(Parcel in) {
        ssid = in.readString();
        pwd = in.readString();
    }

    public String getSsid() {
        return ssid;
    }

    public String getPwd() {
        return pwd;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(pwd);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<ApWifiInfo> CREATOR = new Creator<ApWifiInfo>() {
        @Override
        public ApWifiInfo createFromParcel(Parcel in) {
            return new ApWifiInfo(in);
        }

        @Override
        public ApWifiInfo[] newArray(int size) {
            return new ApWifiInfo[size];
        }
    };
}
