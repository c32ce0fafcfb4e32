/*
 * Keeps the logged-in user in memory and as JSON under "user" in the "tsmart_user" preferences,
 * and sends account requests to the cloud. The three login calls wrap their callbacks with
 * keepUser, so each answer goes through saveUser, which merges it with the kept user, stores it
 * and sets httpLogin. The getters read the kept user and give null, or a blank TBUser, when nobody
 * is logged in. logout clears this class and the family and device stores before sending its
 * request. The remaining methods only map arguments to named parameters for one get or post.
 */
package com.velrivik.tsmart.cloud;

import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.velrivik.base.HttpPageUICallback;
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity;
import com.velrivik.tsmart.cloud.entity.SetupNetEntity;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.cloud.entity.UserGuideData;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's account: login (kept in SharedPreferences across restarts, cleared by logout), token
 * refresh, protocols, guides, set-up help and messages.
 */
public class TSmartUser extends CloudApi {
    private static final String SP = "tsmart_user";
    /**
     * Null while nobody is logged in; every getter checks for that.
     */
    private TBUser user;
    /** True once a login answered in this run of the app. */
    private boolean httpLogin;

    public TSmartUser() {
        String json = prefs(SP).getString("user", null);
        // Only the user is restored here. httpLogin stays false until a login answers, so
        // isHttpLogin tells a restored login from one made in this run.
        user = json != null ? mGson.fromJson(json, TBUser.class) : null;
    }

    /** The logged-in user; a blank one when nobody is logged in. */
    public TBUser loginUser() {
        // A new blank object on each call, so changes made to it are not kept.
        return user != null ? user : new TBUser();
    }

    public String getToken() {
        return user != null ? user.getToken() : null;
    }

    public String getRefreshToken() {
        return user != null ? user.getRefreshToken() : null;
    }

    public String getUserId() {
        return user != null ? user.getUserId() : null;
    }

    public boolean isHttpLogin() {
        return httpLogin;
    }

    private void saveUser(TBUser newUser) {
        // Merging happens only when both users exist: at first login there is nothing to merge,
        // and at logout newUser is null. For example, with userId "u1" and refresh "r1" kept, an
        // answer holding only token "t2" is stored as "t2", "u1", "r1".
        if (user != null && newUser != null) {
            // A token refresh answers only the tokens: keep the rest of the known user.
            if (newUser.getUserId() == null) newUser.setUserId(user.getUserId());
            if (newUser.getRefreshToken() == null) newUser.setRefreshToken(user.getRefreshToken());
        }
        user = newUser;
        // Any non-null answer sets this, including a token refresh; logout sets it back to false.
        httpLogin = newUser != null;
        SharedPreferences.Editor editor = prefs(SP).edit();
        // The merged user is stored, so a restart restores the filled-in fields; for null the key
        // is removed, and the constructor then reads null.
        if (newUser != null) editor.putString("user", mGson.toJson(newUser));
        else editor.remove("user");
        editor.apply();
    }

    /** Passes a login answer on after keeping the user. */
    private HttpFormatCallback<TBUser> keepUser(HttpFormatCallback<TBUser> callback) {
        return HttpFormatCallback.then(TBUser.class, callback, this::saveUser);
    }

    public void appLogin2(String account, String password, HttpFormatCallback<TBUser> callback) {
        doJsonPost(HttpUrl.APP_LOGIN, params("account", account, "password", password), keepUser(callback));
    }

    public void thirdPartyLogin2(String openId, String token, int openType, String nickname, HttpFormatCallback<TBUser> callback) {
        doJsonPost(HttpUrl.THIRD_PARTY_LOGIN, params("openId", openId, "token", token, "openType", openType,
                "nickname", nickname), keepUser(callback));
    }

    /** Gets a new token with the kept refresh token. */
    public void appTokenLogin(HttpFormatCallback<TBUser> callback) {
        // getRefreshToken gives null when no user is kept, so call this only while a login is
        // kept.
        doJsonPost(HttpUrl.REFRESH_ACCESS_TOKEN, params("refreshToken", getRefreshToken()), keepUser(callback));
    }

    /** Clears the kept login and the current family at once, then tells the cloud. */
    public void logout(HttpFormatCallback<JsonObject> callback) {
        // Read before saveUser(null), after which getToken returns null; the old token then goes
        // into the Authorization header by hand.
        String token = getToken();
        // Local state is cleared before the request, so the app is logged out here even if the
        // cloud call fails.
        saveUser(null);
        // The family store is cleared too; otherwise the next login would start with this user's
        // family list and current family.
        TSmartApi.TSmartFamily().clear();
        TSmartApi.TSmartDevice().clear();
        Map<String, String> headers = new HashMap<>();
        headers.put(HttpBaseParam.PARAM_AUTHORIZATION, token);
        doJsonPostWithObject(HttpUrl.APP_LOGOUT, headers, params(), callback);
    }

    public void getProtocolList(HttpFormatCallback<List<ProtocolDetailEntity>> callback) {
        get(HttpUrl.GET_PROTOCOL_LIST, params(), callback);
    }

    /** What to check when binding failed (intro = its guide image URL). */
    public void getBindFailInfo(String productId, HttpFormatCallback<SetupNetEntity> callback) {
        get(HttpUrl.SETUP_NET_INFO_224, params("productId", productId), callback);
    }

    /** The product's set-up step (intro = its guide image URL). */
    public void getSetupNetInfo(String productId, HttpFormatCallback<SetupNetEntity> callback) {
        get(HttpUrl.SETUP_NET_INFO, params("productId", productId), callback);
    }

    /** data = the URL of the product's set-up help page. */
    public void setupNetHelp(String productId, HttpFormatCallback<String> callback) {
        get(HttpUrl.SETUP_NET_HELP, params("productId", productId), callback);
    }

    /** type: 1 QQ, 2 WeChat. */
    public void unbindThirdPartyAccount(int type, HttpFormatCallback<Object> callback) {
        post(HttpUrl.UNBIND_THIRD_PARTY_ACCOUNT, params("type", type), callback);
    }

    public void getUserGuideList(String productId, int pageIndex, int pageSize, HttpPageUICallback<UserGuideData> callback) {
        get(HttpUrl.GET_USER_GUIDE_LIST, params("productId", productId, "pageIndex", pageIndex, "pageSize", pageSize), callback);
    }

    /**
     * T is not bound here; the caller's callback decides the element type of the page.
     */
    public <T> void getSystemMessageList(int pageIndex, int pageSize, HttpPageUICallback<T> callback) {
        get(HttpUrl.SYSTEM_MESSAGE_LIST, params("pageIndex", pageIndex, "pageSize", pageSize), callback);
    }

    /** Logs a TV in with the code it shows as a QR code. */
    public void scanLoginTV(String inviteId, HttpFormatCallback<JsonObject> callback) {
        post(HttpUrl.SCAN_LOGIN_TV, params("inviteId", inviteId), callback);
    }
}
