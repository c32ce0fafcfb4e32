/*
 * One user guide entry as read-only strings: an id, a title that UserGuideListAdapter shows, and a
 * page URL.
 */
package com.velrivik.tsmart.cloud.entity;

public class UserGuideData {
    private String id;
    private String title;
    private String html5Url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getHtml5Url() {
        return html5Url;
    }
}
