/*
 * Mutable record for one comment. Every field has both a getter and a setter, so an instance can
 * be filled field by field as well as read. The author is stored as an integer userId with
 * nickname and avatar alongside, and time is kept as a raw string rather than parsed.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 评论
 */
public class Comment {
    private int id;
    private int userId;
    private String nickname;
    private String avatar;
    private String content;
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
