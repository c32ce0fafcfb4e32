/*
 * Read-only view of a signed-in account's open id, token and nickname.
 */
package com.velrivik.lib.authorize.interfaces;

/**
 * The account a third-party sign-in returns: what the cloud needs to log in with it.
 */
public interface IUserInfo {
    String getOpenId();

    String getToken();

    String getNickname();
}
