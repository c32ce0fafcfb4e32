/*
 * Plain entity for one push message, also parcelable so it can travel in an Intent or Bundle. The
 * order of fields in the Parcel is the contract: the constructor reads exactly the fields
 * writeToParcel writes, in the same order.
 */
package com.velrivik.messagecenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Body of a push message, and one entry of the message center's list.
 * msgType: 0 message center, 1 device (id is the device id), 2 web page (url).
 */
public class TBPushMessageBodyEntity implements Parcelable {
    private String id;
    private String title;
    private String text;
    private int msgType;
    /**
     * When non-empty, MessageCenterActivity opens it in a web page on tap.
     */
    private String url;
    /**
     * Creation time in epoch milliseconds, as MessageListAdapter formats it.
     */
    private long createTime;

    public TBPushMessageBodyEntity() {
    }

    /**
     * Reads must mirror writeToParcel field by field; a changed order or a missing field shifts
     * every later value.
     */
    protected TBPushMessageBodyEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        text = in.readString();
        msgType = in.readInt();
        url = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeInt(msgType);
        dest.writeString(url);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * Android rebuilds instances through this public static CREATOR; without it, unparcelling
     * fails.
     */
    public static final Creator<TBPushMessageBodyEntity> CREATOR = new Creator<TBPushMessageBodyEntity>() {
        @Override
        public TBPushMessageBodyEntity createFromParcel(Parcel in) {
            return new TBPushMessageBodyEntity(in);
        }

        @Override
        public TBPushMessageBodyEntity[] newArray(int size) {
            // Gives a null-filled array of the requested size.
            return new TBPushMessageBodyEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
