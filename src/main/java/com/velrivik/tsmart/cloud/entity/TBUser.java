/*
 * Holds a user id with its token and refresh token as plain mutable strings; nothing here checks
 * or ties the two tokens together, so callers keep them in step themselves.
 */
package com.velrivik.tsmart.cloud.entity;

public class TBUser {
    private String userId;
    private String token;
    private String refreshToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
