/*
 * A greenDAO entity that stores one device list per user and family, with the whole list kept in a
 * single text column through GsonListConverter.DeviceList. Its key is always computed from userId
 * and familyId, so two caches for the same pair share one key.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import com.velrivik.tsmart.cloud.db.GsonListConverter;
import com.velrivik.tsmart.cloud.entity.TBDevice;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.ArrayList;
import java.util.List;

/** The last device list of one user in one family (one row per user and family). */
@Entity
public class DeviceListCache {
    /** userId + "_" + familyId, so insertOrReplace replaces the row of that user and family. */
    @Id
    private String id;
    private String userId;
    private String familyId;
    /**
     * Starts empty, but the constructor and setList accept null, and a null list leaves the LIST
     * column NULL when DeviceListCacheDao binds it.
     */
    @Convert(converter = GsonListConverter.DeviceList.class, columnType = String.class)
    private List<TBDevice> list = new ArrayList<>();

    public DeviceListCache(String id, String userId, String familyId, List<TBDevice> list) {
        this.id = id;
        this.userId = userId;
        this.familyId = familyId;
        this.list = list;
    }

    public DeviceListCache() {
    }

    /**
     * Ignores the stored id field and builds the key each time: userId "u1" and familyId "f9" give
     * "u1_f9", and a null userId gives "null_f9", so the result is never null.
     */
    public String getId() {
        return userId + "_" + familyId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public List<TBDevice> getList() {
        return list;
    }

    public void setList(List<TBDevice> list) {
        this.list = list;
    }
}
