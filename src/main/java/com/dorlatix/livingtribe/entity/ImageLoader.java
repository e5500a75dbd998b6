/*
 * Carries a single image address, readable through its one getter.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 启动页图片
 */
public class ImageLoader {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
