/*
 * The answer to login and renew; Gson fills the fields from keys of the same names, beside code
 * and msg, and NewLoginActivity stores them after sign-in.
 */
package com.lanremex.laxasfit.network.bean;

public class LoginBean extends BaseBean {
    private String authcode;
    private int expires_in;
    private String uid;
    private boolean is_new;

    public String getAuthcode() {
        return authcode;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public String getUid() {
        return uid;
    }

    public boolean isIs_new() {
        return is_new;
    }
}
