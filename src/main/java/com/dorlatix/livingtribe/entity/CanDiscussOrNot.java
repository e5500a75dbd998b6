/*
 * Holds one flag saying whether a topic may be discussed. It has a no-argument constructor and a
 * setter so it can be filled field by field, and a toString for logging.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 话题讨论权限：是否可以讨论
 */

public class CanDiscussOrNot {

    /**
     * true表示可以，false表示不可以
     */
    private boolean canDiscuss;

    /**
     * Leaves canDiscuss at false, the boolean default, until the setter is called.
     */
    public CanDiscussOrNot() {}

    public CanDiscussOrNot(boolean canDiscuss) {
        this.canDiscuss = canDiscuss;
    }

    public boolean isCanDiscuss() {
        return canDiscuss;
    }

    public void setCanDiscuss(boolean canDiscuss) {
        this.canDiscuss = canDiscuss;
    }

    @Override
    public String toString() {
        return "CanDiscussOrNot{" +
                "canDiscuss=" + canDiscuss +
                '}';
    }
}
