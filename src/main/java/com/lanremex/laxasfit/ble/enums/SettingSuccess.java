package com.lanremex.laxasfit.ble.enums;

/**
 * The setting the band acknowledged, by its command key (01 01 … 01 05).
 */
public enum SettingSuccess {
    PROFILE, USER_NAME, HEART, PHOTO, MSG_PUSH
}
