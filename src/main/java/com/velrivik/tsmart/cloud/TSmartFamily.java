/*
 * Holds the family list and the chosen family id in memory and in the "tsmart_family" preferences,
 * and sends family requests to the cloud. The constructor restores both values. getFamilyList
 * replaces the list with the cloud's answer and then stores the family that getCurrentFamily picks
 * as the current id. clear, which TSmartUser.logout calls, empties memory and preferences
 * together. The other methods only map ids to named parameters for one endpoint each.
 */
package com.velrivik.tsmart.cloud;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.ITSmartFamily;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's families. The last family list and the current family id are kept in
 * SharedPreferences, so the current family survives a restart.
 */
public class TSmartFamily extends CloudApi implements ITSmartFamily {
    private static final String SP = "tsmart_family";
    /**
     * Gson needs a Type object to parse a generic list, because List<FamilyEntity>.class cannot be
     * written; the anonymous TypeToken subclass keeps the element type. The same Type parses the
     * stored JSON and the cloud's answer.
     */
    private static final Type FAMILY_LIST = new TypeToken<List<FamilyEntity>>() {
    }.getType();
    private List<FamilyEntity> families;
    private String currentFamilyId;

    public TSmartFamily() {
        String json = prefs(SP).getString("families", null);
        // With nothing stored yet, the list starts empty rather than null, so getCurrentFamily can
        // loop over it before any cloud answer.
        families = json != null ? mGson.<List<FamilyEntity>>fromJson(json, FAMILY_LIST) : new ArrayList<FamilyEntity>();
        currentFamilyId = prefs(SP).getString("currentFamilyId", null);
    }

    /** The current family: the one chosen, else the first of the list; null before any list came. */
    @Override
    public FamilyEntity getCurrentFamily() {
        for (FamilyEntity family : families) {
            // currentFamilyId may be null or may name a family no longer in the list; equals then
            // never matches and the first family is returned. For example, with families "7" and
            // "9", current "9" gives the second, and current "3" or null gives the first.
            if (family.getId() != null && family.getId().equals(currentFamilyId)) return family;
        }
        return families.isEmpty() ? null : families.get(0);
    }

    @Override
    public void setCurrentFamilyId(String familyId) {
        currentFamilyId = familyId;
        // The field is set before the background write, so reads in this run see the new id at
        // once. A null id passed to putString removes the key, so the next start reads null.
        prefs(SP).edit().putString("currentFamilyId", familyId).apply();
    }

    /** Forgets the families (logout). */
    void clear() {
        families = new ArrayList<>();
        currentFamilyId = null;
        // Clearing the editor wipes both keys, so a TSmartFamily built after a restart starts with
        // no list and no choice.
        prefs(SP).edit().clear().apply();
    }

    @Override
    public void getFamilyList(HttpFormatCallback<List<FamilyEntity>> callback) {
        get(HttpUrl.FAMILY_LIST, params(), HttpFormatCallback.then(FAMILY_LIST, callback, list -> {
            // A null answer becomes an empty list, so getCurrentFamily and the stored JSON never
            // see null.
            families = list != null ? list : new ArrayList<FamilyEntity>();
            prefs(SP).edit().putString("families", mGson.toJson(families)).apply();
            FamilyEntity current = getCurrentFamily();
            // Writing the resolved id back replaces a kept id whose family has gone with the first
            // family's id, or with null when the list is empty.
            setCurrentFamilyId(current != null ? current.getId() : null);
        }));
    }

    /** type: 1 accept, 2 refuse the invitation id. */
    @Override
    public void familyInviteAccept(String id, int type, HttpFormatCallback<?> callback) {
        // type is passed on unchanged; nothing here checks that it is 1 or 2.
        post(HttpUrl.FAMILY_INVITE_ACCEPT, params("id", id, "type", type), callback);
    }

    @Override
    public void getFamilyLocation(String familyId, HttpFormatCallback<FamilyLocation> callback) {
        get(HttpUrl.FAMILY_LOCATION_GET, params("familyId", familyId), callback);
    }

    @Override
    public void getFamilyWeather(String familyId, HttpFormatCallback<WeatherEntity> callback) {
        get(HttpUrl.FAMILY_WEATHER_GET, params("familyId", familyId), callback);
    }

    @Override
    public void getFamilyRoomList(String familyId, HttpFormatCallback<List<FamilyRoomEntity>> callback) {
        get(HttpUrl.FAMILY_ROOM_LIST, params("familyId", familyId), callback);
    }

    /** Joins the family whose QR code carried inviteId. */
    public void familyQrCodeMemberAdd(String inviteId, HttpFormatCallback<JsonObject> callback) {
        post(HttpUrl.FAMILY_QR_CODE_MEMBER_ADD, params("inviteId", inviteId), callback);
    }
}
