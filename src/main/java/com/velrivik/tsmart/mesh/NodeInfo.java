/*
 * Mutable record of a mesh node with a setter for every field.
 */
package com.velrivik.tsmart.mesh;

/**
 * A provisioned mesh node and its last status: onOff (-1 unreachable, 0 off, 1 on), lum and temp,
 * plus the keys made at provisioning (deviceKey, deviceUUID from the unprovisioned beacon).
 */
public class NodeInfo {
    private int meshAddress;
    /**
     * A new instance starts at 0, which reads as off rather than unreachable until setOnOff is
     * called.
     */
    private int onOff;
    private int lum;
    private int temp;
    /**
     * Both key arrays are stored and returned as the same objects, not copies, so a caller that
     * edits a returned array changes the node's keys.
     */
    private byte[] deviceKey;
    private byte[] deviceUUID;

    public int getMeshAddress() {
        return meshAddress;
    }

    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public int getLum() {
        return lum;
    }

    public void setLum(int lum) {
        this.lum = lum;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public byte[] getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(byte[] deviceKey) {
        this.deviceKey = deviceKey;
    }

    public byte[] getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(byte[] deviceUUID) {
        this.deviceUUID = deviceUUID;
    }
}
