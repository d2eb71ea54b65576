/*
 * Gson fills it from the app/version and firmware/config answers. RequestUtils compares version
 * with the band's OTA version and keeps url and show_tips when it is higher.
 */
package com.lanremex.laxasfit.network.bean;

/**
 * The newest app or firmware version the server has.
 */
public class VersionBean extends BaseBean {
    private int version;
    private String version_name;
    private String url;
    private int show_tips;

    public int getVersion() {
        return version;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getUrl() {
        return url;
    }

    public int getShow_tips() {
        return show_tips;
    }
}
