/*
 * Read-only product record exposed only through getters. price is a double here, while ShopCart
 * keeps its own price as a float; points and saleCount are whole counts.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 商品
 */
public class Product {
    private int id;
    private String productName;
    private String picUrl;
    private double price;
    /** 赠送积分 */
    private int points;
    /** 购买人数 */
    private int saleCount;
    private String description;

    public int getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public double getPrice() {
        return price;
    }

    public int getPoints() {
        return points;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public String getDescription() {
        return description;
    }
}
