/*
 * Result of a firmware check for one device: the new version string, whether an upgrade applies,
 * and the download URL. Every field is mutable.
 */
package com.velrivik.tsmart.cloud.entity;

public class FirmwareUpdateVersion {
    private String deviceId;
    private String newVersion;
    /**
     * Read through isUpgrade. It defaults to false, so an object whose flag was never set reports
     * no upgrade.
     */
    private boolean upgrade;
    private String url;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
