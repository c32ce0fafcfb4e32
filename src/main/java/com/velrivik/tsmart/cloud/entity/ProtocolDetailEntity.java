/*
 * Read-only holder of an id, an int type, a title and a URL; no field has a setter.
 */
package com.velrivik.tsmart.cloud.entity;

public class ProtocolDetailEntity {
    private String id;
    private int type;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
