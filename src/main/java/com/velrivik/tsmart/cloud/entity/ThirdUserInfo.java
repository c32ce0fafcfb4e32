/*
 * Describes one linked outside account by an integer type, an open id and a nickname; it has
 * getters only, so code can read a record but never change it after it is built.
 */
package com.velrivik.tsmart.cloud.entity;

/** A third-party account bound to the user: type 1 QQ, 2 WeChat. */
public class ThirdUserInfo extends JsonParcelable {
    private int type;
    private String openId;
    private String nickname;

    public int getType() {
        return type;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    public static final Creator<ThirdUserInfo> CREATOR = new JsonCreator<>(ThirdUserInfo.class);
}
