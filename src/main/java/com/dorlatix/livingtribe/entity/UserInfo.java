/*
 * Profile record for one user. id, phone and grade are read-only. nickname, name, sex, email and
 * avatar each have a setter, so those five can be changed on an existing instance without touching
 * the account fields.
 */
package com.dorlatix.livingtribe.entity;

/**
 * 用户信息
 */
public class UserInfo {
    private String id;
    /** 手机号，登录账号 */
    private String phone;
    private String nickname;
    /** 真实姓名 */
    private String name;
    private String sex;
    private String email;
    /** 会员等级 */
    private String grade;
    /** 头像地址 */
    private String avatar;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGrade() {
        return grade;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
