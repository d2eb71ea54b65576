/*
 * The user's profile as sent to and from the server. UserInfoResponse decodes the JSON in its info
 * field into this bean with Gson, whose keys match these field names. Nickname and birthday are
 * strings; sex, stature, weight, institution and temperature are ints.
 */
package com.lanremex.laxasfit.network.bean;

public class UserInfoBean {
    private String nickname;
    private int sex;
    private String birthday;
    private int stature;
    private int weight;
    private int institution;
    private int temperature;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getStature() {
        return stature;
    }

    public void setStature(int stature) {
        this.stature = stature;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getInstitution() {
        return institution;
    }

    public void setInstitution(int institution) {
        this.institution = institution;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }
}
