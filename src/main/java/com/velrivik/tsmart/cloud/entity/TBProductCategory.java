/*
 * greenDAO entity for a product category: a String primary key, a type name, and the product list.
 * The list is stored in one text column through GsonListConverter.ProductList, and
 * TBProductCategoryDao reads and writes the row.
 */
package com.velrivik.tsmart.cloud.entity;

import com.velrivik.tsmart.cloud.db.GsonListConverter;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.ArrayList;
import java.util.List;

/** A product category with its products; cached in greenDAO (TBProductCategoryDao). */
@Entity
public class TBProductCategory {
    /**
     * Must be set before inserting. The DAO never generates it; after an insert it hands back this
     * same value as the key.
     */
    @Id
    private String id;
    private String typeName;
    @Convert(converter = GsonListConverter.ProductList.class, columnType = String.class)
    private List<TBProduct> productList = new ArrayList<>();

    /**
     * TBProductCategoryDao.readEntity calls this with the row's columns in order. It keeps
     * whatever list the converter returned, as given.
     */
    public TBProductCategory(String id, String typeName, List<TBProduct> productList) {
        this.id = id;
        this.typeName = typeName;
        this.productList = productList;
    }

    public TBProductCategory() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<TBProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<TBProduct> productList) {
        this.productList = productList;
    }
}
