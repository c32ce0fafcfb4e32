/*
 * One ad with its title, link and file path, read from JSON and passed between Android components
 * as a Parcelable.
 */
package com.velrivik.tsmart.cloud.entity;

public class AdEntity extends JsonParcelable {
    private String title;
    private String linkPath;
    private String filePath;

    public String getTitle() {
        return title;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Android builds Parcelables through this static CREATOR field.
     */
    public static final Creator<AdEntity> CREATOR = new JsonCreator<>(AdEntity.class);
}
