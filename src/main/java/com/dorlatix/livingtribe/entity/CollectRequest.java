/*
 * Carries one string flag for a favorite request; the one-argument constructor stores its argument
 * as that flag.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 收藏请求
 */

public class CollectRequest {
    /**
     * 是否收藏
     */
    String isFavor;

    public CollectRequest() {}

    public CollectRequest(String collectrequest) {
        this.isFavor = collectrequest;
    }

    public String getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(String isFavor) {
        this.isFavor = isFavor;
    }

}
