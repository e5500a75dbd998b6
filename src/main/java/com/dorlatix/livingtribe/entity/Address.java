/*
 * Holds one delivery address as string fields with getters and setters, except isDefault, which
 * can only be read. It is Serializable, so a whole instance can be put in a Bundle or Intent
 * extra. toString joins province, city, area and detail address with no separators, so province
 * "P", city "C", area "A" and detail "D" give "PCAD".
 */
package com.dorlatix.livingtribe.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
    private String id;
    /** 联系人 */
    private String contact;
    private String contactPhone;
    private String province;
    private String city;
    /** 区/县 */
    private String area;
    private String detailAddress;
    private String zipCode;
    /** 是否默认地址："true" / "false" */
    private String isDefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getIsDefault() {
        return isDefault;
    }

    /**
     * 完整地址：省市区加详细地址
     */
    @Override
    public String toString() {
        // Plain concatenation means an unset field appears as the text null, for example "PnullAD"
        // when city is null.
        return province + city + area + detailAddress;
    }
}
