/*
 * Family operations whose results arrive through HttpFormatCallback; each callback's type
 * argument, such as List<FamilyRoomEntity>, is the type the answer's data is read as.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;

import java.util.List;

/** The user's families: the list, the current one (kept across restarts), rooms, location, weather. */
public interface ITSmartFamily {
    FamilyEntity getCurrentFamily();

    void setCurrentFamilyId(String familyId);

    void getFamilyList(HttpFormatCallback<List<FamilyEntity>> callback);

    /**
     * The wildcard callback leaves the data type to whatever callback the caller passes.
     */
    void familyInviteAccept(String id, int type, HttpFormatCallback<?> callback);

    void getFamilyLocation(String familyId, HttpFormatCallback<FamilyLocation> callback);

    void getFamilyWeather(String familyId, HttpFormatCallback<WeatherEntity> callback);

    void getFamilyRoomList(String familyId, HttpFormatCallback<List<FamilyRoomEntity>> callback);
}
