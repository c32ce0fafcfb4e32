/*
 * Holds a product's set-up guide fields. productId and intro can be set, while image has only a
 * getter.
 */
package com.velrivik.tsmart.cloud.entity;

/** Set-up guide of a product: intro = its guide image URL. */
public class SetupNetEntity {
    private String productId;
    private String intro;
    private String image;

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
}
