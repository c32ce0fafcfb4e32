/*
 * Wraps the device endpoints and keeps the current family's devices in one list that survives
 * restarts. getDeviceList() switches that list to the cached devices of a new current family.
 * Whole-family and room pages go through keepDevices, and unbind and rename patch the list; each
 * of these then calls saveDeviceList(), which writes a copy to the database. The list object never
 * changes, so holders keep seeing updates.
 */
package com.velrivik.tsmart.cloud;

import com.google.gson.JsonObject;
import com.velrivik.base.HttpPageUICallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity;
import com.velrivik.tsmart.cloud.entity.DataPointEntity;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCache;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Devices of the current family: cloud calls, and the device list kept in memory (the same objects
 * the list screens show) and in greenDAO (DeviceListCache, one row per user and family).
 */
public class TSmartDevice extends CloudApi {
    /**
     * Always the same object, returned to callers; only its contents change.
     */
    private final List<TBDevice> deviceList = new CopyOnWriteArrayList<>();
    /**
     * The family the list belongs to. It is null until the list is first loaded and again after
     * clear().
     */
    private String listFamilyId;

    /** The current family's devices (last whole-family list, or its cache after a restart). */
    public List<TBDevice> getDeviceList() {
        FamilyEntity family = TSmartApi.TSmartFamily().getCurrentFamily();
        String familyId = family != null ? family.getId() : null;
        // A null current family keeps whatever the list holds. A switch from family A to B clears
        // the list, fills it from B's cache and sets listFamilyId to B; asking again for B then
        // leaves the list as it is.
        if (familyId != null && !familyId.equals(listFamilyId)) {
            deviceList.clear();
            deviceList.addAll(getDeviceListCache(TSmartApi.TSmartUser().getUserId(), familyId));
            listFamilyId = familyId;
        }
        return deviceList;
    }

    public TBDevice getDeviceByDeviceId(String deviceId) {
        for (TBDevice device : getDeviceList()) {
            // A device with a null id never matches, and a null deviceId argument finds nothing.
            if (device.getDeviceId() != null && device.getDeviceId().equals(deviceId)) return device;
        }
        return null;
    }

    public TBDevice getDeviceByDeviceUid(String deviceUid) {
        // Same search as by id, but on deviceUid; used where a call knows only the uid.
        for (TBDevice device : getDeviceList()) {
            if (device.getDeviceUid() != null && device.getDeviceUid().equals(deviceUid)) return device;
        }
        return null;
    }

    /** A new list holding the cached devices of the user in the family (empty when none). */
    public List<TBDevice> getDeviceListCache(String userId, String familyId) {
        List<DeviceListCache> rows = DaoManager.getInstance().getDaoSession().getDeviceListCacheDao().queryBuilder()
                .where(DeviceListCacheDao.Properties.UserId.eq(userId), DeviceListCacheDao.Properties.FamilyId.eq(familyId))
                .list();
        List<TBDevice> list = new ArrayList<>();
        // Only the first matching row is read. No row, or a row with a null list, gives an empty
        // list.
        if (!rows.isEmpty() && rows.get(0).getList() != null) list.addAll(rows.get(0).getList());
        return list;
    }

    private void saveDeviceList() {
        DeviceListCache cache = new DeviceListCache();
        cache.setUserId(TSmartApi.TSmartUser().getUserId());
        cache.setFamilyId(listFamilyId);
        // A copy is stored, so later changes to deviceList reach the database only through another
        // save.
        cache.setList(new ArrayList<>(deviceList));
        DaoManager.getInstance().getDaoSession().getDeviceListCacheDao().insertOrReplace(cache);
    }

    /** Forgets the in-memory list (logout). */
    void clear() {
        deviceList.clear();
        // Setting this to null makes the next getDeviceList reload the list from the cache.
        listFamilyId = null;
    }

    /** Keeps a page of the family's devices: the whole family replaces (page 1) or extends the list. */
    private void keepDevices(String familyId, String roomId, int pageIndex, List<TBDevice> devices) {
        // Brings listFamilyId up to the current family, so a page for any other family is ignored
        // and nothing is saved.
        getDeviceList();
        if (familyId == null || !familyId.equals(listFamilyId)) return;
        if (roomId == null) {
            // Page 1, or 0, of the whole family starts the list over.
            if (pageIndex <= 1) deviceList.clear();
            for (TBDevice device : devices) {
                TBDevice old = getDeviceByDeviceId(device.getDeviceId());
                // Removing and re-adding moves a repeated device to the end, so it never appears
                // twice. For example, a page 2 that brings device X again leaves one X, at the
                // end.
                if (old != null) deviceList.remove(old);
                deviceList.add(device);
            }
        } else {
            for (TBDevice device : devices) {
                TBDevice old = getDeviceByDeviceId(device.getDeviceId());
                // Room pages only refresh, in place, devices that are already known. New devices
                // are not added, and none are removed.
                if (old != null) deviceList.set(deviceList.indexOf(old), device);
            }
        }
        // The list is saved after every kept page, even an empty one.
        saveDeviceList();
    }

    /** A page {"total","list"} of the family's devices, in one room when roomId is given. */
    public void getFamilyDeviceList210(final String familyId, final String roomId, String keyword, final int pageIndex, int pageSize,
                                       final HttpPageUICallback<TBDevice> callback) {
        get(HttpUrl.FAMILY_DEVICE_LIST_2_1_0, params("familyId", familyId, "roomId", roomId, "keyword", keyword,
                "pageIndex", pageIndex, "pageSize", pageSize), new HttpPageUICallback<TBDevice>() {
            @Override
            public void onSuccess(IHttpBaseTask task, int total, List<TBDevice> devices) {
                // The list is updated before the caller hears about the page, so the callback
                // already sees the new state. The callback may be null.
                keepDevices(familyId, roomId, pageIndex, devices);
                if (callback != null) callback.onSuccess(task, total, devices);
            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String msg) {
                // A failed page leaves the kept list untouched.
                if (callback != null) callback.onFailure(task, code, msg);
            }
        });
    }

    public void getDeviceInfo_210(String deviceId, HttpFormatCallback<TBDevice> callback) {
        get(HttpUrl.DEVICE_INFO_2_1_0, params("deviceId", deviceId), callback);
    }

    /** Removes the device from the family; on success it also leaves the kept list. */
    public void deviceUnbind(String familyId, final String deviceUid, HttpFormatCallback<JsonObject> callback) {
        post(HttpUrl.DEVICE_UNBIND, params("familyId", familyId, "deviceUid", deviceUid), HttpFormatCallback.then(JsonObject.class, callback, result -> {
            // Looked up by uid, because this call receives no device id.
            TBDevice device = getDeviceByDeviceUid(deviceUid);
            if (device != null) {
                deviceList.remove(device);
                saveDeviceList();
            }
        }));
    }

    public void modifyDeviceName(String familyId, final String deviceId, final String deviceName, HttpFormatCallback<JsonObject> callback) {
        post(HttpUrl.MODIFY_DEVICE_NAME, params("familyId", familyId, "deviceId", deviceId, "deviceName", deviceName),
                HttpFormatCallback.then(JsonObject.class, callback, result -> {
                    TBDevice device = getDeviceByDeviceId(deviceId);
                    if (device != null) {
                        // Changes the kept object itself, so screens that hold it see the new
                        // name.
                        device.setDeviceName(deviceName);
                        saveDeviceList();
                    }
                }));
    }

    public void checkFirmwareVersion(String deviceId, HttpFormatCallback<List<FirmwareUpdateVersion>> callback) {
        get(HttpUrl.CHECK_FIRMWARE_VERSION, params("deviceId", deviceId), callback);
    }

    /** A page {"total","list"} of all data points of the product. */
    public void appAllPointList(String productId, HttpPageUICallback<DataPointEntity> callback) {
        get(HttpUrl.PRODUCT_APP_ALL_POINT_LIST, params("productId", productId), callback);
    }

    /** The device's points (pointMap by pointAttribute) and enum entries; type 1 = points for actions, 0 = for conditions. */
    public void deviceDataPointDetail224(String deviceId, int type, HttpFormatCallback<DataPointDetailEntity> callback) {
        get(HttpUrl.DEVICE_DATA_POINT_DETAIL_224, params("deviceId", deviceId, "type", type), callback);
    }

    public void getProductList(HttpFormatCallback<List<TBProductCategory>> callback) {
        get(HttpUrl.PRODUCT_LIST, params(), callback);
    }

    /** bleDirect: 1 when the device was bound straight over Bluetooth, else 0. */
    public void familyDeviceBind(String familyId, String roomId, String deviceUid, Double longitude, Double latitude, int bleDirect,
                                 HttpFormatCallback<JsonObject> callback) {
        // longitude and latitude may be null; params keeps them as null values.
        post(HttpUrl.FAMILY_DEVICE_BIND, params("familyId", familyId, "roomId", roomId, "deviceUid", deviceUid,
                "longitude", longitude, "latitude", latitude, "bleDirect", bleDirect), callback);
    }

    public void getPanelSelectedInfo(String productId, HttpFormatCallback<?> callback) {
        get(HttpUrl.PANEL_SELECTED_INFO_GET, params("productId", productId), callback);
    }

    public void getPanelSelectedInfoNonPreview(String productId, HttpFormatCallback<?> callback) {
        get(HttpUrl.PANEL_SELECTED_INFO_NON_PREVIEW_GET, params("productId", productId), callback);
    }

    /** Devices of the family that may join the group (data = list of devices). */
    public void groupAbleDeviceList(String familyId, String groupId, String abstractId, HttpFormatCallback<List<TBDevice>> callback) {
        get(HttpUrl.GROUP_ABLE_DEVICE_LIST, params("familyId", familyId, "groupId", groupId, "abstractId", abstractId), callback);
    }

    /** command: the JSON list of points [{i,t,v}] the timer sends at cron. */
    public void deviceTaskSave(String deviceId, String cron, String command, HttpFormatCallback<JsonObject> callback) {
        // cron and command are passed on as given; command is a JSON string, not a list.
        post(HttpUrl.DEVICE_TASK_SAVE, params("deviceId", deviceId, "cron", cron, "command", command), callback);
    }

    public void deviceTaskEdit(String id, String deviceId, String cron, String command, HttpFormatCallback<JsonObject> callback) {
        post(HttpUrl.DEVICE_TASK_EDIT, params("id", id, "deviceId", deviceId, "cron", cron, "command", command), callback);
    }

    public void deviceTaskDelete(String id, HttpFormatCallback<JsonObject> callback) {
        post(HttpUrl.DEVICE_TASK_DELETE, params("id", id), callback);
    }
}
