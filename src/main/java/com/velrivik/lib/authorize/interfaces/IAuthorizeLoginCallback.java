/*
 * Three outcomes of a sign-in: an account, an error code with message, or cancellation.
 */
package com.velrivik.lib.authorize.interfaces;

/**
 * Result of a third-party sign-in started with AuthorizePlatform.doAuthorize.
 */
public interface IAuthorizeLoginCallback {
    void onComplete(IUserInfo userInfo);

    void onError(int code, String msg);

    void onCancel();
}
