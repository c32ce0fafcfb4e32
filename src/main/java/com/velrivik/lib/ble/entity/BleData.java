/*
 * Bytes paired with service and characteristic UUID strings. BleManager.send reads the UUIDs to
 * find where to write, and incoming notifications are delivered in this form. The setter and
 * getter keep the array itself, without copying.
 */
package com.velrivik.lib.ble.entity;

public class BleData {
    private String uuidServices;
    private String uuidCharacteristic;
    private byte[] data;

    public String getUuidServices() {
        return uuidServices;
    }

    public void setUuidServices(String uuidServices) {
        this.uuidServices = uuidServices;
    }

    public String getUuidCharacteristic() {
        return uuidCharacteristic;
    }

    public void setUuidCharacteristic(String uuidCharacteristic) {
        this.uuidCharacteristic = uuidCharacteristic;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
