/*
 * Read-only carousel entry: an integer id, an image address and its caption text, each reachable
 * only through a getter.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 首页轮播图
 */
public class HomeTopImage {
    private int id;
    /** 图片说明 */
    private String text;
    private String imgUrl;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
