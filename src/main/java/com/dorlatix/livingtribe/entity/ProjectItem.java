/*
 * Immutable pair set only by its constructor: an int type and a display name, both read through
 * getters.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 圈子的子项
 */
public class ProjectItem {
    /** 子项编号，决定点击后打开的页面 */
    private int type;
    private String name;

    public ProjectItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
