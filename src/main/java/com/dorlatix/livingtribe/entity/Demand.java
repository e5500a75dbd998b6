/*
 * Read-only record of one service demand; only getters are declared, so nothing in this class
 * assigns the fields. DemandDetailFragment formats price with NumberFormat, passes time through
 * TimeUtils, and prints status after a 状态： prefix.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 服务需求
 */
public class Demand {
    private String id;
    private String name;
    private double price;
    private String description;
    /** 联系人 */
    private String contacts;
    private String phone;
    /** 关注人数 */
    private int fans;
    /** 发布时间 */
    private String time;
    private String status;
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

    public String getDescription() {
        return description;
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

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public int getRemark() {
        return remark;
    }
}
