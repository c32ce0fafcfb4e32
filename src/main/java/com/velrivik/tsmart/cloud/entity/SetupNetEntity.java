package com.velrivik.tsmart.cloud.entity;

/** Set-up guide of a product: the bind-fail intro (image URL) and help page. */
public class SetupNetEntity {
    private String productId;
    private String intro;
    private String image;
    private String helpUrl;

    public SetupNetEntity() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

}
