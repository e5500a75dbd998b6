/*
 * Read-only record of one barter item; only getters are declared, so no code in this class assigns
 * the fields. BarterAboutFragment lists these and BarterDetailFragment shows one. Both load picUrl
 * through MyVolley.asyncImage and format price with the default-locale NumberFormat.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 易物的物品
 */
public class Goods {
    private String id;
    private String name;
    /** 价值 */
    private double price;
    /** 状态：上架中、已下架 */
    private String status;
    private String description;
    private String address;
    /** 联系人 */
    private String contacts;
    private String phone;
    /** 关注人数 */
    private int fans;
    /**
     * Kept as a raw string; the detail screen parses it with TimeUtils.datetimeToLong before
     * display.
     */
    private String createTime;
    private String picUrl;
    /** 分页列表第一项中为总条数 */
    private int remark;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getContacts() {
        return contacts;
    }

    public String getPhone() {
        return phone;
    }

    public int getFans() {
        return fans;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getRemark() {
        return remark;
    }
}
