package com.lanremex.laxasfit.network.bean;

/**
 * Every answer of the server: code "0" is success, else msg says what went wrong.
 */
public class BaseBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
