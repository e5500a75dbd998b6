/*
 * Read-only activity record whose fields have getters only. It is Serializable, so a whole
 * instance can be put into a Bundle. cost is whole yuan held in an int, and the four time fields
 * stay unparsed strings. ShowToString builds a debug text from twelve fields, leaving out
 * creatTime, description, picUrl and remark.
 */
package com.dorlatix.livingtribe.entity;

import java.io.Serializable;

/**
 * 活动
 */
public class Lohas implements Serializable {
    /** 活动 id（我的活动列表中为报名记录 id） */
    private int id;
    /** 我的活动列表中的活动 id */
    private int activityId;
    private String title;
    /** 活动类型：发布会、主题沙龙、旅行、会议 */
    private String type;
    /** 发起人 */
    private String originator;
    /** 活动地点 */
    private String location;
    /** 费用（元） */
    private int cost;
    /** 参加人数 */
    private int joinCount;
    private String beginTime;
    private String finishTime;
    /** 报名截止时间 */
    private String joinDeadline;
    /** 发布时间 */
    private String creatTime;
    private String description;
    private String picUrl;
    /** 分页列表第一项中为总条数 */
    private int remark;
    /** 支付状态：1 已支付，2 退款中 */
    private String flag;

    public int getId() {
        return id;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getOriginator() {
        return originator;
    }

    public String getLocation() {
        return location;
    }

    public int getCost() {
        return cost;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getJoinDeadline() {
        return joinDeadline;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public String getDescription() {
        return description;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getRemark() {
        return remark;
    }

    public String getFlag() {
        return flag;
    }

    /**
     * Strings are wrapped in single quotes and numbers are not. With id 3, activityId 0 and title
     * Run, the text starts Lohas{id=3, activityId=0, title='Run', and an unset string field shows
     * as 'null'.
     */
    public String ShowToString() {
        return "Lohas{id=" + id + ", activityId=" + activityId + ", title='" + title + "', type='" + type
                + "', originator='" + originator + "', location='" + location + "', cost=" + cost
                + ", joinCount=" + joinCount + ", beginTime='" + beginTime + "', finishTime='" + finishTime
                + "', joinDeadline='" + joinDeadline + "', flag='" + flag + "'}";
    }
}
