/*
 * Holds the bound band's MAC, name and bound flag. SharePreferenceDevice saves it as Gson JSON,
 * which is keyed by these field names, so renaming a field changes the saved keys.
 */
package com.lanremex.laxasfit.sharedpreferences;

/**
 * The band the app is bound to.
 */
public class DeviceBean {
    private String mMac;
    private String mName;
    private boolean bandle;

    public DeviceBean(String mac, String name, boolean bandle) {
        this.mMac = mac;
        this.mName = name;
        this.bandle = bandle;
    }

    public String getmMac() {
        return mMac;
    }

    public boolean isBandle() {
        return bandle;
    }

    public void setBandle(boolean bandle) {
        this.bandle = bandle;
    }
}
