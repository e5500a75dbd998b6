/*
 * Read-only pair of an integer id and a name; no constructor or setter here assigns them.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 商品分类
 */
public class Category {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
