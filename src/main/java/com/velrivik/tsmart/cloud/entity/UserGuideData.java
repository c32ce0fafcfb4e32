package com.velrivik.tsmart.cloud.entity;

public class UserGuideData {
    private String id;
    private String title;
    private String html5Url;

    public UserGuideData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtml5Url() {
        return html5Url;
    }

    public void setHtml5Url(String html5Url) {
        this.html5Url = html5Url;
    }

}
