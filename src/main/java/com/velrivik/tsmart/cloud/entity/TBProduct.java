/*
 * One product entry, and the element type of TBProductCategory's productList. It parcels through
 * JsonParcelable's JSON form, so it can be carried in an Intent.
 */
package com.velrivik.tsmart.cloud.entity;

public class TBProduct extends JsonParcelable {
    private String id;
    private String productCode;
    private String name;
    private String image;
    /**
     * An Integer, so a product without a lineType stays null rather than 0. Non-null values
     * compare with LineTypeEnum.getValue().
     */
    private Integer lineType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public Integer getLineType() {
        return lineType;
    }

    public void setLineType(Integer lineType) {
        this.lineType = lineType;
    }

    public static final Creator<TBProduct> CREATOR = new JsonCreator<>(TBProduct.class);
}
