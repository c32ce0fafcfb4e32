/*
 * Two results: a state code through onUpper and the firmware version list through onResult.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion;

import java.util.List;

/** Firmware check of a mesh node: onUpper(0) = an update is available, -1 = up to date, -2 = node unknown. */
public interface OnDeviceVersionCallback {
    void onUpper(int state);

    void onResult(List<FirmwareUpdateVersion> versions);
}
