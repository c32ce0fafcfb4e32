package com.velrivik.tsmart.entity;

import java.io.Serializable;

/**
 * A device found in a BLE advert (BlePackageUtil.parseScanRecord): its own mac (12 upper-case hex
 * digits, the cloud's extAddr), product code, whether it is waiting to be bound, and for
 * unprovisioned mesh devices the mesh provisioning service data.
 */
public class BleEntity implements Serializable {
    private String mac;
    private String productCode;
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

    @Override
    public String toString() {
        return "BleEntity{mac=" + mac + ", productCode=" + productCode + ", isBind=" + isBind + "}";
    }

    /** A service-data element of the advert: the 16-bit service UUID and the data after it. */
    public static class ParsedUuid implements Serializable {
        private final String uuid;
        private final byte[] serviceData;

        public ParsedUuid(String uuid, byte[] serviceData) {
            this.uuid = uuid;
            this.serviceData = serviceData;
        }

        public String getUuid() {
            return uuid;
        }

        public byte[] getServiceData() {
            return serviceData;
        }
    }
}
