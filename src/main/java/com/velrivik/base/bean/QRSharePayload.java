/*
 * Holds the details of an invitation (invite, family and product identifiers and names, a MAC
 * string and an int line type) as a mutable bean with plain getters and setters. It can be passed
 * between Android components as a Parcelable. writeToParcel flattens the eight fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order,
 * so the two lists must stay aligned.
 */
package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QRSharePayload implements Parcelable {

    private String inviteId;
    private String inviteName;
    private String familyName;
    private String familyId;
    private String productId;
    private String productCode;
    private String mac;
    /**
     * Stays 0 unless set, and travels as the last value in the parcel.
     */
    private int lineType;

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getInviteName() {
        return inviteName;
    }

    public void setInviteName(String inviteName) {
        this.inviteName = inviteName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    /**
     * Leaves every string null and lineType 0; callers fill the fields through the setters.
     */
    public QRSharePayload() {
    }

    @Override
    public int describeContents() {
        // Returning 0 means none of the fields carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must be read at the same position in the Parcel constructor, or every
        // later value lands in the wrong field.
        dest.writeString(this.inviteId);
        dest.writeString(this.inviteName);
        dest.writeString(this.familyName);
        dest.writeString(this.familyId);
        dest.writeString(this.productId);
        dest.writeString(this.productCode);
        dest.writeString(this.mac);
        dest.writeInt(this.lineType);
    }

    /**
     * A null written by writeString comes back as null, so unset fields survive the round trip.
     */
    protected QRSharePayload(Parcel in) {
        this.inviteId = in.readString();
        this.inviteName = in.readString();
        this.familyName = in.readString();
        this.familyId = in.readString();
        this.productId = in.readString();
        this.productCode = in.readString();
        this.mac = in.readString();
        this.lineType = in.readInt();
    }

    /**
     * Android finds this field by the exact name CREATOR to rebuild instances, so it must stay
     * public, static and so named.
     */
    public static final Parcelable.Creator<QRSharePayload> CREATOR = new Parcelable.Creator<QRSharePayload>() {
        @Override
        public QRSharePayload createFromParcel(Parcel source) {
            return new QRSharePayload(source);
        }

        @Override
        public QRSharePayload[] newArray(int size) {
            return new QRSharePayload[size];
        }
    };
}
