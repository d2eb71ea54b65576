/*
 * A plain holder of the user's name, head image path, gender, height and weight for the sport
 * page. headImgPath and gender can be set but have no getters here. The int fields are 0 until
 * they are set.
 */
package com.lhzl.sportmodule.bean;

/**
 * The user as the sport page shows it.
 */
public class UserInfoBean {
    private String userName;
    private String headImgPath;
    private int gender;
    private int height;
    private int weight;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHeadImgPath(String headImgPath) {
        this.headImgPath = headImgPath;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
