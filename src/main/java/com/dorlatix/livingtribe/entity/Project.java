/*
 * Describes a group for display: a title, a background colour string, the background image of the
 * first item, and a list of ProjectItem children. getTestData builds a fixed in-memory list of six
 * such groups. Each group has a hex colour, an empty first-item image, and items whose first entry
 * repeats the group title. The lead item carries the group number 1 to 6, and each sub-item
 * carries that number times ten plus a running index.
 */
package com.dorlatix.livingtribe.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子
 */
public class Project {
    /**
     * 圈子名字
     */
    private String title;
    /**
     * 背景颜色
     */
    private String bgColor;
    /**
     * 第一个 ProjectItem 的背景图
     */
    private String firstItemImg;
    /**
     * 项目子项列表
     */
    private List<ProjectItem> projectItemList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getFirstItemImg() {
        return firstItemImg;
    }

    public void setFirstItemImg(String firstItemImg) {
        this.firstItemImg = firstItemImg;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller show up in
     * this object.
     */
    public List<ProjectItem> getProjectItemList() {
        return projectItemList;
    }

    /**
     * Stores the given list reference as it is; getTestData passes a newly built list for each
     * group.
     */
    public void setProjectItemList(List<ProjectItem> projectItemList) {
        this.projectItemList = projectItemList;
    }

    /**
     * Builds new objects on every call, so a caller may change the result without affecting later
     * calls. The group order is fixed: 活动, 集市, 部落, 商机, 众筹, 农云圈.
     */
    public static List<Project> getTestData(){
        List<Project> projectList = new ArrayList<>();

        Project project1 = new Project();
        project1.setTitle("活动");
        project1.setBgColor("#ff5555");
        // Set to an empty string rather than left null, so each test group returns a non-null
        // firstItemImg.
        project1.setFirstItemImg("");
        List<ProjectItem> itemList1 = new ArrayList<>();
        // The lead item repeats the group title with number 1; the sub-items get 11 to 14, for
        // example 1 × 10 + 3 = 13 for 旅行.
        itemList1.add(new ProjectItem(1,"活动"));
        itemList1.add(new ProjectItem(11,"发布会"));
        itemList1.add(new ProjectItem(12,"主题沙龙"));
        itemList1.add(new ProjectItem(13,"旅行"));
        itemList1.add(new ProjectItem(14,"会议"));
        project1.setProjectItemList(itemList1);
        projectList.add(project1);


        Project project2 = new Project();
        project2.setTitle("集市");
        project2.setBgColor("#03a9e4");
        project2.setFirstItemImg("");
        List<ProjectItem> itemList2 = new ArrayList<>();
        // Same numbering as the first group: lead item 2, sub-items 21 to 23.
        itemList2.add(new ProjectItem(2,"集市"));
        itemList2.add(new ProjectItem(21,"在线交易"));
        itemList2.add(new ProjectItem(22,"物物交换"));
        itemList2.add(new ProjectItem(23,"服务交易"));
        project2.setProjectItemList(itemList2);
        projectList.add(project2);


        Project project3 = new Project();
        project3.setTitle("部落");
        project3.setBgColor("#7eb63d");
        project3.setFirstItemImg("");
        List<ProjectItem> itemList3 = new ArrayList<>();
        itemList3.add(new ProjectItem(3,"部落"));
        itemList3.add(new ProjectItem(31,"租赁"));
        itemList3.add(new ProjectItem(32,"农趣娱乐"));
        itemList3.add(new ProjectItem(33,"摄影"));
        itemList3.add(new ProjectItem(34,"健康"));
        project3.setProjectItemList(itemList3);
        projectList.add(project3);


        Project project4 = new Project();
        project4.setTitle("商机");
        project4.setBgColor("#c89b40");
        project4.setFirstItemImg("");
        List<ProjectItem> itemList4 = new ArrayList<>();
        itemList4.add(new ProjectItem(4,"商机"));
        itemList4.add(new ProjectItem(41,"项目合作"));
        itemList4.add(new ProjectItem(42,"个人风采"));
        itemList4.add(new ProjectItem(43,"企业形象"));
        project4.setProjectItemList(itemList4);
        projectList.add(project4);



        Project project5 = new Project();
        project5.setTitle("众筹");
        project5.setBgColor("#ba68c8");
        project5.setFirstItemImg("");
        List<ProjectItem> itemList5 = new ArrayList<>();
        itemList5.add(new ProjectItem(5,"众筹"));
        itemList5.add(new ProjectItem(51,"一亩三分"));
        itemList5.add(new ProjectItem(52,"美房"));
        itemList5.add(new ProjectItem(53,"房车"));
        itemList5.add(new ProjectItem(54,"体验"));
        project5.setProjectItemList(itemList5);
        projectList.add(project5);


        Project project6 = new Project();
        project6.setTitle("农云圈");
        project6.setBgColor("#6e511e");
        project6.setFirstItemImg("");
        List<ProjectItem> itemList6 = new ArrayList<>();
        // Last group, number 6; its sub-items run from 61 to 63.
        itemList6.add(new ProjectItem(6,"农云圈"));
        itemList6.add(new ProjectItem(61,"智慧树"));
        itemList6.add(new ProjectItem(62,"智慧棒"));
        itemList6.add(new ProjectItem(63,"三维空间"));
        project6.setProjectItemList(itemList6);
        projectList.add(project6);

        return projectList;
    }
}
