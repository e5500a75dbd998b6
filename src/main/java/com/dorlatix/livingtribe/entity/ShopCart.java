/*
 * One cart line, Serializable so it fits in a Bundle. Fields are set through the full constructor
 * or left at their defaults by the empty one, and afterwards quantity is the only field with a
 * setter. userInfoId is stored but has no getter, and price is a float here, unlike Product's
 * double.
 */
package com.dorlatix.livingtribe.entity;

import java.io.Serializable;

/**
 * 购物车中的一项
 */
public class ShopCart implements Serializable {
    private int id;
    private int userInfoId;
    private int productId;
    private String productName;
    private String picUrl;
    private float price;
    private int quantity;
    /** 赠送积分 */
    private int points;
    private String createTime;

    /**
     * Needed as well, because declaring the nine-argument constructor removes Java's implicit
     * no-argument one.
     */
    public ShopCart() {
    }

    public ShopCart(int id, int userInfoId, int productId, String productName, String picUrl,
                    float price, int quantity, int points, String createTime) {
        this.id = id;
        this.userInfoId = userInfoId;
        this.productId = productId;
        this.productName = productName;
        this.picUrl = picUrl;
        this.price = price;
        this.quantity = quantity;
        this.points = points;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public float getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPoints() {
        return points;
    }

    public String getCreateTime() {
        return createTime;
    }
}
