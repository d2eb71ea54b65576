package com.lanremex.laxasfit;

import com.lanremex.laxasfit.sharedpreferences.SpUtils;

/**
 * What the app knows of the band's firmware and the user's tasks.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private boolean performUnbind = false;
    private boolean is5610TypeAndDFU = false;
    private String otaUniqueCode = "";
    private int otaVersion = 0;
    private int show_tips = 0;
    private long limitTime = 0;

    public static AppConfig getInstance() {
        return instance;
    }

    public boolean isPerformUnbind() {
        return performUnbind;
    }

    public boolean isIs5610TypeAndDFU() {
        return is5610TypeAndDFU;
    }

    public void setIs5610TypeAndDFU(boolean is5610TypeAndDFU) {
        this.is5610TypeAndDFU = is5610TypeAndDFU;
    }

    public String getOtaUniqueCode() {
        return otaUniqueCode;
    }

    public int getOtaVersion() {
        return otaVersion;
    }

    /**
     * The band's firmware version and OTA code, from its OTA-info answer.
     */
    public void setOtaInfo(int otaVersion, String otaUniqueCode) {
        this.otaVersion = otaVersion;
        this.otaUniqueCode = otaUniqueCode;
    }

    public String getFirmwareUrl() {
        return (String) SpUtils.getData("key_firmware_url", "");
    }

    /**
     * The newer firmware the server offers; its address is kept across starts.
     */
    public void setFirmware(String firmwareUrl, int show_tips) {
        SpUtils.saveData("key_firmware_url", firmwareUrl);
        this.show_tips = show_tips;
    }

    public int getShow_tips() {
        return show_tips;
    }

    /**
     * The time the app last came to the front.
     */
    public void addLimitTime(long time) {
        limitTime = time;
    }

    /**
     * A task can still be received until it is set "1".
     */
    public boolean isTaskReceive(String id) {
        return !"1".equals(SpUtils.getData("key_task_" + id, ""));
    }

    public void setTask(String id, String state) {
        SpUtils.saveData("key_task_" + id, state);
    }
}
