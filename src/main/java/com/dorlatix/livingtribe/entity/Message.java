/*
 * Record of one message. Every field is read-only except isRead, whose setter lets code change 0
 * to 1 on an existing instance.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 消息
 */
public class Message {
    private int id;
    private String title;
    private String type;
    private String content;
    /** 时间，格式 yy-MM-dd HH:mm:ss */
    private String time;
    /** 0 未读，1 已读 */
    private int isRead;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
