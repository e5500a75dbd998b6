/*
 * Only a getter reads id; nothing in this class sets it.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 发布易物的结果：新物品的 id
 */
public class BarterId {
    private String id;

    public String getId() {
        return id;
    }
}
