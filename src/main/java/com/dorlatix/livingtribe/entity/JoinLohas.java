/*
 * Holds one integer id, readable only through its getter.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 发布活动的结果：新活动的 id
 */
public class JoinLohas {
    private int id;

    public int getId() {
        return id;
    }
}
