package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TBProduct implements Parcelable {
    private String id;
    private String productCode;
    private String name;
    private String image;
    private Integer lineType;

    public TBProduct() {
    }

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

    protected TBProduct(Parcel in) {
        id = in.readString();
        productCode = in.readString();
        name = in.readString();
        image = in.readString();
        lineType = (Integer) in.readValue(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(productCode);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeValue(lineType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TBProduct> CREATOR = new Creator<TBProduct>() {
        @Override
        public TBProduct createFromParcel(Parcel in) {
            return new TBProduct(in);
        }

        @Override
        public TBProduct[] newArray(int size) {
            return new TBProduct[size];
        }
    };
}
