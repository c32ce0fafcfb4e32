package com.velrivik.lib.ble.entity;

import android.bluetooth.BluetoothDevice;

/** One scan result: the remote device, its address, signal strength and raw advert bytes. */
public class BleDevice {
    private final transient BluetoothDevice device;
    private final String mac;
    private final String name;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, String name, int rssi, byte[] scanRecord) {
        this.device = device;
        this.mac = device.getAddress();
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
