/*
 * Has no lookup from a number to a constant, so code holding a lineType number compares it with
 * getValue().
 */
package com.velrivik.tsmart.cloud.entity;

/** How a product reaches the cloud; `value` is the product's `lineType` number from the cloud. */
public enum LineTypeEnum {
    WIFI(1),
    BLUETOOTH(2),
    HONEYCOMB(3),
    NB(4),
    WIFI_BLUETOOTH(5),
    BLE_SIG_MESH(6),
    WIFI_BLE_SIG_MESH(7),
    BLE(8);

    private final int value;

    LineTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
