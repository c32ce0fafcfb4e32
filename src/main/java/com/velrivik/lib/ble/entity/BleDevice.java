/*
 * A fixed pair of a found device and its advert bytes, made by BleManager for each scan result.
 */
package com.velrivik.lib.ble.entity;

import android.bluetooth.BluetoothDevice;

/** One scan result: the remote device and its raw advert bytes. */
public class BleDevice {
    private final BluetoothDevice device;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * The hardware address; BleManager.connect also accepts this string.
     */
    public String getMac() {
        return device.getAddress();
    }

    /**
     * Null when the scan result had no record.
     */
    public byte[] getScanRecord() {
        return scanRecord;
    }
}
