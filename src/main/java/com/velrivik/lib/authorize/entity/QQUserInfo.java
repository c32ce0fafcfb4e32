/*
 * Holds the three values of a QQ sign-in and returns them unchanged as an IUserInfo; the fields
 * are final, so the references never change after construction.
 */
package com.velrivik.lib.authorize.entity;

import com.velrivik.lib.authorize.interfaces.IUserInfo;

/**
 * Account returned by the QQ sign-in.
 */
public class QQUserInfo implements IUserInfo {
    private final String openId;
    private final String token;
    private final String nickname;

    /**
     * Null arguments are stored and returned as given.
     */
    public QQUserInfo(String openId, String token, String nickname) {
        this.openId = openId;
        this.token = token;
        this.nickname = nickname;
    }

    @Override
    public String getOpenId() {
        return openId;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getNickname() {
        return nickname;
    }
}
