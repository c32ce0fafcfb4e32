/*
 * Describes one device seen during a BLE scan: its address text, product code, whether it is
 * bound, and the raw service data wrapped in ParsedUuid. Both classes are Serializable, so a whole
 * BleEntity, nested service data included, can be serialized.
 */
package com.velrivik.tsmart.entity;

import java.io.Serializable;

/** A device in a BLE advert (BlePackageUtil.parseScanRecord); mac = 12 upper-case hex digits (extAddr). */
public class BleEntity implements Serializable {
    private String mac;
    private String productCode;
    /**
     * Plain flag set through setBind; nothing in this class derives it from the scan data.
     */
    private boolean isBind;
    private ParsedUuid parsedUuid;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public ParsedUuid getParsedUuid() {
        return parsedUuid;
    }

    public void setParsedUuid(ParsedUuid parsedUuid) {
        this.parsedUuid = parsedUuid;
    }

    public static class ParsedUuid implements Serializable {
        /**
         * Holds the array it was given, not a copy, so changes made by the caller show through
         * getServiceData.
         */
        private final byte[] serviceData;

        public ParsedUuid(byte[] serviceData) {
            this.serviceData = serviceData;
        }

        public byte[] getServiceData() {
            return serviceData;
        }
    }
}
