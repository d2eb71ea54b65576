/*
 * One shared holder for the UserInfoBean the sport page shows. getUserInfo gives null until
 * setUserInfo is called, and each set replaces the previous user.
 */
package com.lhzl.sportmodule;

import com.lhzl.sportmodule.bean.UserInfoBean;

/**
 * Holds the user the sport page shows.
 */
public class SportConfigure {
    private static final SportConfigure instance = new SportConfigure();
    private UserInfoBean userInfo;

    public static SportConfigure getInstance() {
        return instance;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }
}
