/*
 * Holds one device's identity, placement, connection state and last known point values, and tells
 * observers when values change. Both notifyDataPointUpdate overloads feed each reported point into
 * apply. apply creates or updates the point's TBAttributeRec in pointDataMap, and mirrors it into
 * quickSwichConfigDataMap when that map already holds the key. Each call then notifies observers
 * once, even when points is null.
 */
package com.velrivik.tsmart.cloud.entity;

import com.google.gson.annotations.JsonAdapter;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.GsonTypeAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A device of the family. Observers are told whenever its point values change
 * (notifyDataPointUpdate). Gson reaches it through GsonTypeAdapter (Observable's own fields are not
 * part of it), also from a plain new Gson().
 */
@JsonAdapter(GsonTypeAdapter.ObservableAdapterFactory.class)
public class TBDevice extends Observable {
    private String deviceId;
    private String deviceUid;
    private String productId;
    private String productCode;
    private String deviceName;
    private String familyId;
    private String roomId;
    private String roomName;
    private String imagePath;
    private int lineType;
    private int online;
    private boolean meshOnline;
    private boolean onoff;
    private int unicastAddr;
    private String extAddr;
    private String gatewayUid;
    private TBGateway gateway;
    private String firmwareDownloadUrl;
    /**
     * ConcurrentHashMap rejects null keys, so apply's early return on a null key also keeps put
     * from throwing.
     */
    private Map<String, TBAttributeRec> pointDataMap = new ConcurrentHashMap<>();
    /**
     * Null until it is set. apply only refreshes keys already in it, so whoever sets the map
     * decides its keys and their order.
     */
    private LinkedHashMap<String, TBAttributeRec> quickSwichConfigDataMap;

    public TBDevice() {
    }

    public static TBDevice newTBDevice() {
        return new TBDevice();
    }

    /** Applies reported values keyed by point name (pointAttribute), then notifies the observers. */
    public void notifyDataPointUpdate(Map<String, TBAttribute> points) {
        if (points != null) {
            for (Map.Entry<String, TBAttribute> e : points.entrySet()) {
                // The name is used as the pointDataMap key as given, so it must match the key used
                // by earlier updates, or a separate record is created.
                apply(e.getKey(), e.getValue());
            }
        }
        // Without setChanged, notifyObservers delivers nothing. Calling both after the loop gives
        // observers one callback per batch.
        setChanged();
        notifyObservers();
    }

    /** Applies reported values matched by point index, then notifies the observers. */
    public void notifyDataPointUpdate(List<TBAttribute> points) {
        if (points != null) {
            for (TBAttribute attribute : points) {
                String key = null;
                // Looks for a record whose stored index equals the value from getI(). The first
                // match wins, and a null getI() never matches. Each point costs one pass over the
                // map.
                for (Map.Entry<String, TBAttributeRec> e : getPointDataMap().entrySet()) {
                    if (attribute.getI() != null && e.getValue().getPointIndex() == attribute.getI()) {
                        key = e.getKey();
                        break;
                    }
                }
                // An unmatched point is keyed by getN(), or else by the index as text: index 5
                // with no name becomes "5". If both are null, the key is "null".
                if (key == null) key = attribute.getN() != null ? attribute.getN() : String.valueOf(attribute.getI());
                apply(key, attribute);
            }
        }
        setChanged();
        notifyObservers();
    }

    /**
     * Index and type are overwritten only when supplied, so a partial update keeps the earlier
     * ones. The value is always replaced, and becomes null when none is given.
     */
    private void apply(String key, TBAttribute attribute) {
        if (key == null || attribute == null) return;
        TBAttributeRec rec = getPointDataMap().get(key);
        if (rec == null) {
            rec = new TBAttributeRec();
            getPointDataMap().put(key, rec);
        }
        if (attribute.getI() != null) rec.setPointIndex(attribute.getI());
        if (attribute.getT() != null) rec.setType(attribute.getT());
        Object v = attribute.getV();
        // Booleans become "1" or "0" so that getAsUnsignedShort can parse them as well. Other
        // values go through String.valueOf, e.g. 25.5 becomes "25.5".
        rec.setValue(v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v == null ? null : String.valueOf(v));
        // Stores the same record object as pointDataMap, so both maps then share it.
        if (quickSwichConfigDataMap != null && quickSwichConfigDataMap.containsKey(key)) {
            quickSwichConfigDataMap.put(key, rec);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    /** 1 = online (as MQTT reports it). */
    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    /**
     * Only 1 counts as online; every other number reads as offline.
     */
    public boolean isOnline() {
        return online == 1;
    }

    public boolean getMeshOnline() {
        return meshOnline;
    }

    public boolean isMeshOnline() {
        return meshOnline;
    }

    public void setMeshOnline(boolean meshOnline) {
        this.meshOnline = meshOnline;
    }

    public boolean getOnoff() {
        return onoff;
    }

    public void setOnoff(boolean onoff) {
        this.onoff = onoff;
    }

    public int getUnicastAddr() {
        return unicastAddr;
    }

    public void setUnicastAddr(int unicastAddr) {
        this.unicastAddr = unicastAddr;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public String getGatewayUid() {
        return gatewayUid;
    }

    public TBGateway getGateway() {
        return gateway;
    }

    public void setGateway(TBGateway gateway) {
        this.gateway = gateway;
    }

    public String getFirmwareDownloadUrl() {
        return firmwareDownloadUrl;
    }

    public Map<String, TBAttributeRec> getPointDataMap() {
        // Recreates an empty concurrent map when setPointDataMap(null) left the field null, so
        // callers always get a map.
        if (pointDataMap == null) pointDataMap = new ConcurrentHashMap<>();
        return pointDataMap;
    }

    public void setPointDataMap(Map<String, TBAttributeRec> pointDataMap) {
        // Later updates use the given map exactly as passed, whether it is concurrent or not.
        this.pointDataMap = pointDataMap;
    }

    public LinkedHashMap<String, TBAttributeRec> getQuickSwichConfigDataMap() {
        return quickSwichConfigDataMap;
    }

    public void setQuickSwichConfigDataMap(LinkedHashMap<String, TBAttributeRec> quickSwichConfigDataMap) {
        this.quickSwichConfigDataMap = quickSwichConfigDataMap;
    }
}
